package com.id10000.frame.afinal.db.table;

import com.id10000.frame.afinal.utils.FieldUtils;

import java.lang.reflect.Field;

/*** 实体的一个成员变量与数据库表的一列
 */
public class Property {

    private String fieldName;
    private String column;
    private String defaultValue;
    private Class<?> dataType;
    private Field field;

    public Object getValue(Object entity) {
        if (entity == null || field == null) {
            return null;
        }
        return FieldUtils.getFieldValue(entity, field);
    }

    public void setValue(Object entity, Object value) {
        if (entity != null && field != null) {
            FieldUtils.setFieldValue(entity, field, value);
        }
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Class<?> getDataType() {
        return dataType;
    }

    public void setDataType(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }
}
