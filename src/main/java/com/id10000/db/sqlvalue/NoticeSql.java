/*
 * Builds SQL text for noticeTB. It counts a user's notices, per friend and type or only the unread
 * ones, marks them read, and pages type 2 and type 3 notices. A notice is unread while hasview is
 * '0' and read once hasview is '1'.
 */
package com.id10000.db.sqlvalue;

public class NoticeSql {
    private static NoticeSql noticeSql;
    
    public static NoticeSql getInstance() {
        if (noticeSql == null) {
            noticeSql = new NoticeSql();
        }
        
        
        return noticeSql;
    }
    
    /**
     * 查询某个好友的通知数量
     */
    public String findCount(String uid,String fid,String type) {
        
        String sql = "select count(id) as count from noticeTB where uid= '"+uid+"' and fid='"+ fid +"' and type='"+type + "'";
        return sql;
        
    }

    /**
     * 获取未读的记录数
     */
    public String findUnviewCount(String uid) {
        
        String sql = "select count(id) as unviewCount from noticeTB where uid= '"+uid+"' and hasview='0'";
        return sql;
        
    }
    
    public String findUnviewCount(String uid,String fid,String type) {
        
        String sql = "select count(id) as unviewCount from noticeTB where uid= '"+uid+"' and fid='"+ fid +"' and type='"+type + "' and hasview='0'";
        return sql;
        
    }
    
    public String updateUnviewCount(String uid,String fid,String type) {
        
        // Sets hasview to '1' on all notices for this friend and type in one statement.
        String sql = "update noticeTB set hasview='1' where uid='"+uid+"' and fid='"+fid+"' and type='"+type+"'";
        return sql;
        
    }
    
    public String updateFidType1(){
        // There is no uid condition, so the type 1 notices of every user get fid '14'.
        String sql = "update noticeTB set fid='14' where type='1'";
        return sql;
    }
    
	
	public String updateHasview(long id){
		
		String sql = "update noticeTB set hasview='1' where id=" + id;
		return sql;
	}
    
    /**
     * 分页查询type为2的系统消息
     * @param uid:当前用户uid
     * @return
     */
    public String pageServiceMsgflush(String uid,String fid,int start,int offset) {
        // start is a row offset and offset is the row count: start 20 and offset 10 return the
        // 21st to 30th notices, newest id first. Rows without a servicetype are excluded.
        String sql = "select * from noticeTB where uid= '"+uid+"' and fid='"+fid+"' and type='"+2+"' "
                + "and servicetype is not null order by id desc limit "+start+","+offset;
        return sql;
    }
    
    
    /**
     * 分页查询type为3的系统消息
     * @param uid:当前用户uid
     * @return
     */
    public String pageConoMsgflush(String uid,String fid,int start,int offset) {
        // Same paging as pageServiceMsgflush, but for type '3'.
        String sql = "select * from noticeTB where uid= '"+uid+"' and fid='"+fid+"' and type='"+3+"' "
                + "and servicetype is not null order by id desc limit "+start+","+offset;
        return sql;
    }
}
