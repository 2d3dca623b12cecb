package com.id10000.frame.afinal.db.sqlite;

import java.util.HashMap;

/*** 一行查询结果：列名 -> 值。数值读取时 NULL 当作 0，与 Cursor 一致
 */
public class DbModel {

    private HashMap<String, Object> dataMap = new HashMap<String, Object>();

    public Object get(String column) {
        return dataMap.get(column);
    }

    public String getString(String column) {
        Object value = get(column);
        return value == null ? null : String.valueOf(value);
    }

    public int getInt(String column) {
        return (int) getLong(column);
    }

    public long getLong(String column) {
        Object value = get(column);
        if (value == null) {
            return 0;
        }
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

    public boolean getBoolean(String column) {
        String s = getString(column);
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public double getDouble(String column) {
        Object value = get(column);
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        String s = value.toString().trim();
        return s.length() == 0 ? 0 : Double.parseDouble(s);
    }

    public float getFloat(String column) {
        return (float) getDouble(column);
    }

    public void set(String key, Object value) {
        dataMap.put(key, value);
    }

    public HashMap<String, Object> getDataMap() {
        return dataMap;
    }
}
