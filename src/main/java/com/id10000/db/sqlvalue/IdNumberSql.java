/*
 * Builds SQL text for paging through IdNumberTB and for counting its rows.
 */
package com.id10000.db.sqlvalue;

public class IdNumberSql {
    
    private static IdNumberSql idNumberSql;
    
    public static IdNumberSql getInstance(){
        if(idNumberSql == null){
            idNumberSql = new IdNumberSql();
        }
        return idNumberSql;
    }
    
    public String findIdNumberTBPage(int pageSize, int pageInt){
        // pageInt is zero-based: pageSize 20 and pageInt 2 give Limit 20 Offset 40, which is rows
        // 41 to 60.
        String sql = "select * from IdNumberTB Limit " + pageSize +" Offset " + String.valueOf(pageInt * pageSize);
        
        return sql;
    }
    
    public String findIdNumberTBCount(){
        String sql = "select count(id) as count from IdNumberTB";
        return sql;
    }

}
