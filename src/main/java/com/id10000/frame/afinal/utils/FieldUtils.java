package com.id10000.frame.afinal.utils;

import com.id10000.frame.afinal.annotation.sqlite.Id;
import com.id10000.frame.afinal.annotation.sqlite.ManyToOne;
import com.id10000.frame.afinal.annotation.sqlite.OneToMany;
import com.id10000.frame.afinal.annotation.sqlite.Property;
import com.id10000.frame.afinal.annotation.sqlite.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*** 实体字段工具：列名、是否入库、取值与赋值
 */
public class FieldUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 字段对应的列名：@Id / @Property 指定的 column，否则为字段名
     */
    public static String getColumnByField(Field field) {
        Id id = field.getAnnotation(Id.class);
        if (id != null && id.column().trim().length() != 0) {
            return id.column();
        }
        Property property = field.getAnnotation(Property.class);
        if (property != null && property.column().trim().length() != 0) {
            return property.column();
        }
        ManyToOne manyToOne = field.getAnnotation(ManyToOne.class);
        if (manyToOne != null && manyToOne.column().trim().length() != 0) {
            return manyToOne.column();
        }
        return field.getName();
    }

    /**
     * @Property 指定的列默认值，没有则为 null
     */
    public static String getPropertyDefaultValue(Field field) {
        Property property = field.getAnnotation(Property.class);
        if (property != null && property.defaultValue().trim().length() != 0) {
            return property.defaultValue();
        }
        return null;
    }

    public static boolean isTransient(Field field) {
        return field.getAnnotation(Transient.class) != null;
    }

    public static boolean isManyToOne(Field field) {
        return field.getAnnotation(ManyToOne.class) != null;
    }

    public static boolean isOneToMany(Field field) {
        return field.getAnnotation(OneToMany.class) != null;
    }

    /**
     * 是否为可以存入数据库的字段：非静态、非 @Transient、非一对多，且为基本数据类型
     */
    public static boolean isColumnField(Field field) {
        if (Modifier.isStatic(field.getModifiers()) || isTransient(field) || isOneToMany(field)) {
            return false;
        }
        return isBaseDateType(field.getType());
    }

    /**
     * 是否为基本的数据类型（数据库可存）
     */
    public static boolean isBaseDateType(Class<?> clazz) {
        return clazz.equals(String.class) || clazz.equals(Integer.class) || clazz.equals(int.class)
                || clazz.equals(Long.class) || clazz.equals(long.class)
                || clazz.equals(Short.class) || clazz.equals(short.class)
                || clazz.equals(Byte.class) || clazz.equals(byte.class)
                || clazz.equals(Float.class) || clazz.equals(float.class)
                || clazz.equals(Double.class) || clazz.equals(double.class)
                || clazz.equals(Boolean.class) || clazz.equals(boolean.class)
                || clazz.equals(Character.class) || clazz.equals(char.class)
                || clazz.equals(Date.class) || clazz.equals(java.sql.Date.class)
                || clazz.equals(byte[].class);
    }

    public static Object getFieldValue(Object entity, Field field) {
        try {
            field.setAccessible(true);
            return field.get(entity);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 把数据库读出的值（Long、Double、String、byte[] 或 null）按字段类型赋给实体
     */
    public static void setFieldValue(Object entity, Field field, Object value) {
        try {
            field.setAccessible(true);
            Class<?> type = field.getType();
            if (value == null) {
                if (!type.isPrimitive()) {
                    field.set(entity, null);
                }
                return;
            }
            if (type == String.class) {
                field.set(entity, value instanceof byte[] ? new String((byte[]) value) : value.toString());
            } else if (type == int.class || type == Integer.class) {
                field.set(entity, (int) toLong(value));
            } else if (type == long.class || type == Long.class) {
                field.set(entity, toLong(value));
            } else if (type == short.class || type == Short.class) {
                field.set(entity, (short) toLong(value));
            } else if (type == byte.class || type == Byte.class) {
                field.set(entity, (byte) toLong(value));
            } else if (type == float.class || type == Float.class) {
                field.set(entity, (float) toDouble(value));
            } else if (type == double.class || type == Double.class) {
                field.set(entity, toDouble(value));
            } else if (type == boolean.class || type == Boolean.class) {
                String s = value.toString();
                field.set(entity, "1".equals(s) || "true".equalsIgnoreCase(s));
            } else if (type == char.class || type == Character.class) {
                String s = value.toString();
                if (s.length() > 0) {
                    field.set(entity, s.charAt(0));
                }
            } else if (type == Date.class) {
                field.set(entity, stringToDateTime(value.toString()));
            } else if (type == java.sql.Date.class) {
                Date d = stringToDateTime(value.toString());
                field.set(entity, d == null ? null : new java.sql.Date(d.getTime()));
            } else if (type == byte[].class) {
                field.set(entity, value instanceof byte[] ? value : value.toString().getBytes());
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 转成可以绑定到 SQL 的值：boolean 存 1/0，日期存 yyyy-MM-dd HH:mm:ss
     */
    public static Object toDbValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format((Date) value);
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    private static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String s = value.toString().trim();
        if (s.length() == 0) {
            return 0;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(s);
        }
    }

    private static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        String s = value.toString().trim();
        return s.length() == 0 ? 0 : Double.parseDouble(s);
    }

    public static Date stringToDateTime(String strDate) {
        if (strDate != null) {
            try {
                return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
