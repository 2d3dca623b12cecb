/*
 * Builds the query for one page of a user's type 1 rows in pay_noticeTB.
 */
package com.id10000.db.sqlvalue;

public class PayNoticeSql {
    private static PayNoticeSql payNoticeSql;
    
    public static PayNoticeSql getInstance() {
        if (payNoticeSql == null) {
            payNoticeSql = new PayNoticeSql();
        }
        return payNoticeSql;
    }
    
    /**
     * 分页查询type为1的支付通知
     */
    public String findPayNoticePage(String uid,int start, int pageCount) {
        
        // Sorted newest createtime first, so start 0 and pageCount 10 return the ten latest rows.
        String sql = "select * from pay_noticeTB where uid='"+uid+"' and type=1 order by createtime desc limit "+start+","+pageCount;
        return sql;
        
    }
}
