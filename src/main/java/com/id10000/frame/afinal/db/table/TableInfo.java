package com.id10000.frame.afinal.db.table;

import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.exception.DbException;
import com.id10000.frame.afinal.utils.FieldUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/*** 实体类对应的表信息：表名、主键和各列。按类缓存
 */
public class TableInfo {

    private static final HashMap<String, TableInfo> tableInfoMap = new HashMap<String, TableInfo>();

    private String className;
    private String tableName;
    private Id id;
    /**
     * 列名 -> 列（不含主键），按字段声明顺序
     */
    public final HashMap<String, Property> propertyMap = new LinkedHashMap<String, Property>();
    /**
     * 小写列名 -> 列，查询结果的列名大小写与声明不同时使用
     */
    private final HashMap<String, Property> lowerCaseMap = new HashMap<String, Property>();

    /**
     * 表是否已确认存在于数据库中
     */
    private boolean checkDatabese;

    private TableInfo() {
    }

    public static TableInfo get(Class<?> clazz) {
        if (clazz == null) {
            throw new DbException("table info get error,because the clazz is null");
        }
        synchronized (tableInfoMap) {
            TableInfo tableInfo = tableInfoMap.get(clazz.getName());
            if (tableInfo == null) {
                tableInfo = new TableInfo();
                tableInfo.setTableName(getTableName(clazz));
                tableInfo.setClassName(clazz.getName());

                Field idField = getPrimaryKeyField(clazz);
                if (idField == null) {
                    throw new DbException("the class[" + clazz + "]'s idField is null , \n you can define _id,id property or use annotation @id to solution this exception");
                }
                Id id = new Id();
                id.setColumn(FieldUtils.getColumnByField(idField));
                id.setFieldName(idField.getName());
                id.setDataType(idField.getType());
                id.setField(idField);
                tableInfo.setId(id);

                for (Field field : clazz.getDeclaredFields()) {
                    if (field.equals(idField) || !FieldUtils.isColumnField(field)) {
                        continue;
                    }
                    Property property = new Property();
                    property.setColumn(FieldUtils.getColumnByField(field));
                    property.setFieldName(field.getName());
                    property.setDataType(field.getType());
                    property.setDefaultValue(FieldUtils.getPropertyDefaultValue(field));
                    property.setField(field);
                    tableInfo.propertyMap.put(property.getColumn(), property);
                    tableInfo.lowerCaseMap.put(property.getColumn().toLowerCase(Locale.US), property);
                }
                tableInfoMap.put(clazz.getName(), tableInfo);
            }
            return tableInfo;
        }
    }

    public static TableInfo get(String className) {
        try {
            return get(Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new DbException(e);
        }
    }

    /**
     * 表名：@Table 的 name，否则为类的全名（点换成下划线）
     */
    private static String getTableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        if (table == null || table.name().trim().length() == 0) {
            return clazz.getName().replace('.', '_');
        }
        return table.name();
    }

    /**
     * 主键字段：有 @Id 注解的字段，否则为名为 id 或 _id 的字段
     */
    private static Field getPrimaryKeyField(Class<?> clazz) {
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            if (field.getAnnotation(com.id10000.frame.afinal.annotation.sqlite.Id.class) != null) {
                return field;
            }
        }
        for (Field field : fields) {
            if ("id".equals(field.getName()) || "_id".equals(field.getName())) {
                return field;
            }
        }
        return null;
    }

    /**
     * 按列名找列（先精确，再忽略大小写），主键列不在其中
     */
    public Property getProperty(String column) {
        Property property = propertyMap.get(column);
        if (property == null && column != null) {
            property = lowerCaseMap.get(column.toLowerCase(Locale.US));
        }
        return property;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Id getId() {
        return id;
    }

    public void setId(Id id) {
        this.id = id;
    }

    public boolean isCheckDatabese() {
        return checkDatabese;
    }

    public void setCheckDatabese(boolean checkDatabese) {
        this.checkDatabese = checkDatabese;
    }
}
