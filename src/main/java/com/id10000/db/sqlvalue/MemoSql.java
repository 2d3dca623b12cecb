/*
 * Builds the query for the latest update_time among a user's MemoTB rows with state 0.
 */
package com.id10000.db.sqlvalue;

/** 备忘sql */
public class MemoSql {
    
    private static MemoSql memoSql;
    
    public static MemoSql getInstance() {
        if (memoSql == null) {
            memoSql = new MemoSql();
        }
        return memoSql;
    }
    
    /** 获取最大时间 */
    public String getMaxTime(String uid){
        
        // Returns one row, and time is null when no row matches.
        String sql =  "select MAX(update_time) as time  from MemoTB where uid=" + "'" + uid + "'" + " and state=0";
        
        return sql;
    }

}
