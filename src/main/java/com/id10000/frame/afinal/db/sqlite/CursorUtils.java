package com.id10000.frame.afinal.db.sqlite;

import android.database.Cursor;

import com.id10000.frame.afinal.db.table.Property;
import com.id10000.frame.afinal.db.table.TableInfo;

/*** 把 Cursor 的当前行转成实体或 DbModel
 */
public class CursorUtils {

    public static <T> T getEntity(Cursor cursor, Class<T> clazz) {
        if (cursor == null) {
            return null;
        }
        try {
            TableInfo table = TableInfo.get(clazz);
            T entity = clazz.newInstance();
            int columnCount = cursor.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                String column = cursor.getColumnName(i);
                Property property = table.getProperty(column);
                if (property == null && column.equalsIgnoreCase(table.getId().getColumn())) {
                    property = table.getId();
                }
                if (property != null) {
                    property.setValue(entity, getValue(cursor, i));
                }
            }
            return entity;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static DbModel getDbModel(Cursor cursor) {
        if (cursor == null || cursor.getColumnCount() <= 0) {
            return null;
        }
        DbModel model = new DbModel();
        int columnCount = cursor.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            model.set(cursor.getColumnName(i), getValue(cursor, i));
        }
        return model;
    }

    private static Object getValue(Cursor cursor, int index) {
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_NULL:
                return null;
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(index);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(index);
            case Cursor.FIELD_TYPE_BLOB:
                return cursor.getBlob(index);
            default:
                return cursor.getString(index);
        }
    }
}
