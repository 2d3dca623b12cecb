package com.id10000.frame.afinal.db.sqlite;

import android.text.TextUtils;

import com.id10000.frame.afinal.annotation.sqlite.Index;
import com.id10000.frame.afinal.db.table.Id;
import com.id10000.frame.afinal.db.table.KeyValue;
import com.id10000.frame.afinal.db.table.Property;
import com.id10000.frame.afinal.db.table.TableInfo;
import com.id10000.frame.afinal.exception.DbException;
import com.id10000.frame.afinal.utils.FieldUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/*** 由实体类生成 SQL 语句，值都以绑定参数传入
 */
public class SqlBuilder {

    /**
     * 插入语句的列与值：自增长（整数）主键不写入，字符串主键写入；值为 null 的列取 @Property 的默认值，没有则不写
     */
    public static List<KeyValue> getSaveKeyValueListByEntity(Object entity) {
        List<KeyValue> keyValueList = new ArrayList<KeyValue>();
        TableInfo table = TableInfo.get(entity.getClass());
        Object idvalue = table.getId().getValue(entity);
        if (!isAutoIncrement(table.getId()) && idvalue != null) {
            keyValueList.add(new KeyValue(table.getId().getColumn(), FieldUtils.toDbValue(idvalue)));
        }
        for (Property property : table.propertyMap.values()) {
            KeyValue kv = property2KeyValue(property, entity);
            if (kv != null) {
                keyValueList.add(kv);
            }
        }
        return keyValueList;
    }

    public static SqlInfo buildInsertSql(Object entity) {
        List<KeyValue> keyValueList = getSaveKeyValueListByEntity(entity);
        StringBuffer strSQL = new StringBuffer();
        SqlInfo sqlInfo = null;
        if (keyValueList != null && keyValueList.size() > 0) {
            sqlInfo = new SqlInfo();
            strSQL.append("INSERT INTO ");
            strSQL.append(TableInfo.get(entity.getClass()).getTableName());
            strSQL.append(" (");
            for (KeyValue kv : keyValueList) {
                strSQL.append(kv.getKey()).append(",");
                sqlInfo.addValue(kv.getValue());
            }
            strSQL.deleteCharAt(strSQL.length() - 1);
            strSQL.append(") VALUES ( ");
            int length = keyValueList.size();
            for (int i = 0; i < length; i++) {
                strSQL.append("?,");
            }
            strSQL.deleteCharAt(strSQL.length() - 1);
            strSQL.append(")");
            sqlInfo.setSql(strSQL.toString());
        }
        return sqlInfo;
    }

    private static String getDeleteSqlBytableName(String tableName) {
        return "DELETE FROM " + tableName;
    }

    public static SqlInfo buildDeleteSql(Object entity) {
        TableInfo table = TableInfo.get(entity.getClass());
        Id id = table.getId();
        Object idvalue = id.getValue(entity);
        if (idvalue == null) {
            throw new DbException("getDeleteSQL:" + entity.getClass() + " id value is null");
        }
        StringBuffer strSQL = new StringBuffer(getDeleteSqlBytableName(table.getTableName()));
        strSQL.append(" WHERE ").append(id.getColumn()).append("=?");
        SqlInfo sqlInfo = new SqlInfo();
        sqlInfo.setSql(strSQL.toString());
        sqlInfo.addValue(idvalue);
        return sqlInfo;
    }

    public static SqlInfo buildDeleteSql(Class<?> clazz, Object idValue) {
        TableInfo table = TableInfo.get(clazz);
        Id id = table.getId();
        if (null == idValue) {
            throw new DbException("getDeleteSQL:idValue is null");
        }
        StringBuffer strSQL = new StringBuffer(getDeleteSqlBytableName(table.getTableName()));
        strSQL.append(" WHERE ").append(id.getColumn()).append("=?");
        SqlInfo sqlInfo = new SqlInfo();
        sqlInfo.setSql(strSQL.toString());
        sqlInfo.addValue(idValue);
        return sqlInfo;
    }

    /**
     * 按条件删除，条件为空时删除全部
     */
    public static String buildDeleteSql(Class<?> clazz, String strWhere) {
        TableInfo table = TableInfo.get(clazz);
        StringBuffer strSQL = new StringBuffer(getDeleteSqlBytableName(table.getTableName()));
        if (!TextUtils.isEmpty(strWhere)) {
            strSQL.append(" WHERE ");
            strSQL.append(strWhere);
        }
        return strSQL.toString();
    }

    private static String getSelectSqlByTableName(String tableName) {
        return new StringBuffer("SELECT * FROM ").append(tableName).toString();
    }

    public static SqlInfo getSelectSqlAsSqlInfo(Class<?> clazz, Object idValue) {
        TableInfo table = TableInfo.get(clazz);
        StringBuffer strSQL = new StringBuffer(getSelectSqlByTableName(table.getTableName()));
        strSQL.append(" WHERE ").append(table.getId().getColumn()).append("=?");
        SqlInfo sqlInfo = new SqlInfo();
        sqlInfo.setSql(strSQL.toString());
        sqlInfo.addValue(idValue);
        return sqlInfo;
    }

    public static String getSelectSQL(Class<?> clazz) {
        return getSelectSqlByTableName(TableInfo.get(clazz).getTableName());
    }

    public static String getSelectSQLByWhere(Class<?> clazz, String strWhere) {
        TableInfo table = TableInfo.get(clazz);
        StringBuffer strSQL = new StringBuffer(getSelectSqlByTableName(table.getTableName()));
        if (!TextUtils.isEmpty(strWhere)) {
            strSQL.append(" WHERE ").append(strWhere);
        }
        return strSQL.toString();
    }

    /**
     * 按主键更新：值为 null 的列不更新（有默认值的写默认值）
     */
    public static SqlInfo getUpdateSqlAsSqlInfo(Object entity) {
        TableInfo table = TableInfo.get(entity.getClass());
        Object idvalue = table.getId().getValue(entity);
        if (null == idvalue) {
            throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
        }
        List<KeyValue> keyValueList = getUpdateKeyValueList(table, entity);
        if (keyValueList.size() == 0) {
            return null;
        }
        SqlInfo sqlInfo = new SqlInfo();
        StringBuffer strSQL = new StringBuffer("UPDATE ");
        strSQL.append(table.getTableName());
        strSQL.append(" SET ");
        for (KeyValue kv : keyValueList) {
            strSQL.append(kv.getKey()).append("=?,");
            sqlInfo.addValue(kv.getValue());
        }
        strSQL.deleteCharAt(strSQL.length() - 1);
        strSQL.append(" WHERE ").append(table.getId().getColumn()).append("=?");
        sqlInfo.addValue(idvalue);
        sqlInfo.setSql(strSQL.toString());
        return sqlInfo;
    }

    /**
     * 按条件更新：主键不更新，值为 null 的列不更新
     */
    public static SqlInfo getUpdateSqlAsSqlInfo(Object entity, String strWhere) {
        TableInfo table = TableInfo.get(entity.getClass());
        List<KeyValue> keyValueList = getUpdateKeyValueList(table, entity);
        if (keyValueList.size() == 0) {
            return null;
        }
        SqlInfo sqlInfo = new SqlInfo();
        StringBuffer strSQL = new StringBuffer("UPDATE ");
        strSQL.append(table.getTableName());
        strSQL.append(" SET ");
        for (KeyValue kv : keyValueList) {
            strSQL.append(kv.getKey()).append("=?,");
            sqlInfo.addValue(kv.getValue());
        }
        strSQL.deleteCharAt(strSQL.length() - 1);
        if (!TextUtils.isEmpty(strWhere)) {
            strSQL.append(" WHERE ").append(strWhere);
        }
        sqlInfo.setSql(strSQL.toString());
        return sqlInfo;
    }

    private static List<KeyValue> getUpdateKeyValueList(TableInfo table, Object entity) {
        List<KeyValue> keyValueList = new ArrayList<KeyValue>();
        for (Property property : table.propertyMap.values()) {
            KeyValue kv = property2KeyValue(property, entity);
            if (kv != null) {
                keyValueList.add(kv);
            }
        }
        return keyValueList;
    }

    /**
     * 建表语句：整数主键为自增长，数值列 INTEGER / REAL，字符串列 TEXT，有默认值的带 DEFAULT
     */
    public static String getCreatTableSQL(Class<?> clazz) {
        TableInfo table = TableInfo.get(clazz);
        Id id = table.getId();
        StringBuffer strSQL = new StringBuffer();
        strSQL.append("CREATE TABLE IF NOT EXISTS ");
        strSQL.append(table.getTableName());
        strSQL.append(" ( ");
        if (isAutoIncrement(id)) {
            strSQL.append("\"").append(id.getColumn()).append("\"    INTEGER PRIMARY KEY AUTOINCREMENT,");
        } else {
            strSQL.append("\"").append(id.getColumn()).append("\"    TEXT PRIMARY KEY,");
        }
        Collection<Property> propertys = table.propertyMap.values();
        for (Property property : propertys) {
            strSQL.append("\"").append(property.getColumn()).append("\"");
            String type = getColumnType(property.getDataType());
            if (type != null) {
                strSQL.append(" ").append(type);
            }
            if (property.getDefaultValue() != null) {
                strSQL.append(" DEFAULT ").append(quote(property));
            }
            strSQL.append(",");
        }
        strSQL.deleteCharAt(strSQL.length() - 1);
        strSQL.append(" )");
        return strSQL.toString();
    }

    /**
     * 有 @Index 注解的列的建索引语句
     */
    public static List<String> getCreatIndexSQL(Class<?> clazz) {
        TableInfo table = TableInfo.get(clazz);
        List<String> sqls = new ArrayList<String>();
        for (Property property : table.propertyMap.values()) {
            if (property.getField().getAnnotation(Index.class) != null) {
                sqls.add("CREATE INDEX IF NOT EXISTS " + table.getTableName() + "_" + property.getColumn()
                        + "_idx ON " + table.getTableName() + "(" + property.getColumn() + ")");
            }
        }
        return sqls;
    }

    private static String quote(Property property) {
        String value = property.getDefaultValue();
        String type = getColumnType(property.getDataType());
        if ("TEXT".equals(type) || type == null) {
            return "'" + value.replace("'", "''") + "'";
        }
        try {
            Double.parseDouble(value);
            return value;
        } catch (NumberFormatException e) {
            return "'" + value.replace("'", "''") + "'";
        }
    }

    private static String getColumnType(Class<?> dataType) {
        if (dataType == int.class || dataType == Integer.class || dataType == long.class || dataType == Long.class
                || dataType == short.class || dataType == Short.class || dataType == byte.class || dataType == Byte.class) {
            return "INTEGER";
        } else if (dataType == float.class || dataType == Float.class || dataType == double.class || dataType == Double.class) {
            return "REAL";
        } else if (dataType == boolean.class || dataType == Boolean.class) {
            return "NUMERIC";
        } else if (dataType == String.class || dataType == char.class || dataType == Character.class
                || dataType == Date.class || dataType == java.sql.Date.class) {
            return "TEXT";
        } else if (dataType == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static boolean isAutoIncrement(Id id) {
        Class<?> primaryClazz = id.getDataType();
        return primaryClazz == int.class || primaryClazz == Integer.class
                || primaryClazz == long.class || primaryClazz == Long.class;
    }

    private static KeyValue property2KeyValue(Property property, Object entity) {
        Object value = property.getValue(entity);
        if (value != null) {
            return new KeyValue(property.getColumn(), FieldUtils.toDbValue(value));
        }
        if (property.getDefaultValue() != null) {
            return new KeyValue(property.getColumn(), property.getDefaultValue());
        }
        return null;
    }
}
