/*
 * Builds SQL text for msg_viewTB, whose rows are keyed by uid, fid and type. Each row carries the
 * unread counters unview and unview2, the last content and time, a state, a guid and a sort value.
 * Updates clear or set the counters, refresh the last content and display details, retype type 3
 * rows, change the send state, and raise a row with to_up or lower it with cancel_to_up.
 * Identifiers pass through escape, while content, name and hdurl go through
 * SqlMakerUtil.filterSql.
 */
package com.id10000.db.sqlvalue;

import com.id10000.frame.common.SqlMakerUtil;

public class MsgViewSql {
    private static MsgViewSql msgViewSql;
    
    public static MsgViewSql getInstance(){
        if(msgViewSql == null){
            msgViewSql = new MsgViewSql();
        }
        return msgViewSql;
    }
    
    private static String escape(String value) {
        // Doubles single quotes so a value stays one string literal. A null stays null and then
        // appears as the text null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }
    
    public  String selectMsgViewL(String uid){
      // Keeps the user's own row (fid equal to uid) and any row with a type, and group by folds
      // duplicates of uid, fid and type into one. Rows raised by to_up come first, then the
      // newest, up to 50 rows.
      String sql = "select * from msg_viewTB where uid='" + escape(uid)+"' and (fid='"+escape(uid)+"' or type is not null) group by uid,fid,type order by sort desc,time desc limit 50";
      return sql;
    }
    
    public String getWhereBySelectOne1(String uid,String fid,String type){
    	// Returns only the body of a WHERE clause with its ordering, not a full statement, so the
    	// caller supplies the select and the table around it.
    	String sql = "uid='" + escape(uid) + "' and fid='" + escape(fid) + "' and type='" + escape(type)+"' order by time desc";
    	return sql;
    }
    public String getWhereBySelectOne2(String uid,String fid){
    	// Matches types 1, 2, 3 and 5 for this friend, newest first; any other type is left out.
    	String sql = "uid='" + escape(uid) + "' and fid='" + escape(fid)+"'" + " and type in ('1','2','3','5') order by time desc";
    	return sql;
    }
    
    
    public String getSqlByCountOne1(String uid,String fid,String type){
    	// Full-statement form of getWhereBySelectOne1 that returns only the id column.
    	String sql = "select id from  msg_viewTB where uid='" + escape(uid) + "' and fid='" + escape(fid) + "' and type='" + escape(type)+"' order by time desc";
    	return sql;
    }
    
    public String getSqlCountOne2(String uid,String fid ){
    	String sql = "select id from  msg_viewTB where uid='" + escape(uid) + "' and fid='" + escape(fid) + "'" + " and type in ('1','2','3','5') order by time desc";
    	return sql;
    }
    
    public String updateHasView(String uid,String fid,String type){
        // Clears both unread counters for one conversation.
        String sql = "update msg_viewTB set unview=0,unview2=0 where uid='" + escape(uid) + "' and fid='" + escape(fid) + "' and type='" + escape(type) + "'";
        return sql;
    }
    
    public String updateHasView(String uid,String fid,String type,int unview){
        // Sets both counters to the same value; passing 0 acts like the three-argument form.
        String sql = "update msg_viewTB set unview=" + unview + ",unview2=" + unview + " where uid='" + escape(uid) + "' and fid='" + escape(fid) + "' and type='" + escape(type) + "'";
        return sql;
    }
    
    public String updateHasView(String uid,String fid,String type,int state,String content,long time,String guid){
    	String sql = "update msg_viewTB set unview=0," +
    			"unview2=0,state=" + state +  " ,content='" + SqlMakerUtil.filterSql(content)+ "',guid='"+escape(guid)+"',time="+time+" where uid='"+escape(uid)+"' and fid='"+escape(fid)+"' and type='"+escape(type)+"'";
    	return sql;
    }
    
    public String updateHasView(String uid,String fid,String type,int state,String content){
    	String sql = "update msg_viewTB set unview=0," +
    			"unview2=0,state=" + state +  " ,content='" + SqlMakerUtil.filterSql(content)+ "',guid='"+System.currentTimeMillis()+"' where uid='"+escape(uid)+"' and fid='"+escape(fid)+"' and type='"+escape(type)+"'";
    	return sql;
    }
    
    
    public String updateHasViewF(String uid,String fid){
        // Friend form that clears the counters across types 1, 2, 3 and 5 for fid at once.
        String sql = "update msg_viewTB set unview=0,unview2=0 where uid='" + escape(uid) + "' and fid='" + escape(fid) + "'" + " and type in ('1','2','3','5')";
        return sql;
    }
    
    public String updateHasViewF(String uid,String fid,int unview){
        String sql = "update msg_viewTB set unview=" + unview +",unview2=" + unview + " where uid='" + escape(uid) + "' and fid='" + escape(fid) + "'" + " and type in ('1','2','3','5')";
        return sql;
    }
    
    
    public String updateHasView2(String uid){
        // Clears only unview2 on every row of the user; unview keeps its value.
        String sql = "update msg_viewTB set unview2=0 where uid='" + escape(uid) + "'";
        return sql;
    }
    
    public String selectUnview(String uid,String fid,String type){
        String sql = "select unview from msg_viewTB where uid='" + escape(uid) + "' and fid='" + escape(fid) + "' and type='" + escape(type) + "'";
        return sql;
    }
    
    public String selectContentByState(String uid,String fid,String type,int state){
        String sql = "select content from msg_viewTB where uid='"+escape(uid)+"' and fid='"+escape(fid)+"' and type='"+escape(type)+"' and state="+state;
        return sql;
    }
    
    public String deleteUnFMsg(String uid){
        String sql = "delete from  msg_viewTB where uid='" + escape(uid) + "' and fid not in " +
		  "(select fid from friendTB where uid='" + escape(uid) + "')";
        return sql;
    }
    
    public String updateContent(String uid,String fid,String type,String content,long createtime){
        // Updates content and time without touching the unread counters.
        String sql = "update msg_viewTB set content='" + SqlMakerUtil.filterSql(content) + "' , time=" +createtime+ " where uid='" + escape(uid) + "' and fid='" + escape(fid) + "' and type='" + escape(type) + "'";
    	return sql;
    }
    
    public String updateHasViewContent(String uid,String fid,String type,String content,String guid,int state,long createtime){
        String sql = "update msg_viewTB set content='" + SqlMakerUtil.filterSql(content) + "', time=" +createtime+ ",unview=0,unview2=0,"
        		+ "guid='"+escape(guid)+"',state="+state+" where uid='" + escape(uid) + "' and fid='" + escape(fid) + "' and type='" + escape(type) + "'";
    	return sql;
    }
    
    public String updateNameOnline(String uid,String fid,String type,String name,String hdurl,String head,int isonline){
        // Refreshes the display details of one conversation, with isonline written as a number.
        String sql = "update msg_viewTB set name='" + SqlMakerUtil.filterSql(name) + "',hdurl='" + SqlMakerUtil.filterSql(hdurl) + "',head='"+escape(head)+"', isonline=" + isonline + " where uid='" + escape(uid) + "' and fid='" + escape(fid) + "' and type='" + escape(type) + "'";
    	return sql;
    }
    
    public String updateName(String uid,String fid,String type,String name){
        String sql = "update msg_viewTB set name='" + SqlMakerUtil.filterSql(name) + "' where uid='" + escape(uid) + "' and fid='" + escape(fid) + "' and type='" + escape(type) + "'";
    	return sql;
    }
    
    public String updateHead(String uid,String fid,String type,String hdurl,String head){
        String sql = "update msg_viewTB set hdurl='" + SqlMakerUtil.filterSql(hdurl) + "',head='"+escape(head)+"'  where uid='" + escape(uid) + "' and fid='" + escape(fid) + "' and type='" + escape(type) + "'";
    	return sql;
    }
    
    public String updateNameOnline2(String uid,String fid,String name,String hdurl,String head,int isonline){
        // Same refresh, applied to types 1, 2, 3 and 5 at once.
        String sql = "update msg_viewTB set name='" + SqlMakerUtil.filterSql(name) + "',hdurl='" + SqlMakerUtil.filterSql(hdurl) + "',head='"+escape(head)+"', isonline=" + isonline + " where uid='" + escape(uid) + "' and fid='" + escape(fid) + "'" + " and type in ('1','2','3','5')";
    	return sql;
    }
    
    public String updateNameByFid(String uid,String fid,String type,String name){
        String sql = "update msg_viewTB set name='" + SqlMakerUtil.filterSql(name) + "' where uid='" + escape(uid) + "' and fid='" + escape(fid) + "' and type='" + escape(type) + "'";
    	return sql;
    }
    public String updateNameByFid2(String uid,String fid,String name){
        String sql = "update msg_viewTB set name='" + SqlMakerUtil.filterSql(name) + "' where uid='" + escape(uid) + "' and fid='" + escape(fid) + "'" + " and type in ('1','2','3','5')";
    	return sql;
    }

    
    public String update3To2(String uid){
        // Converts all of the user's type 3 rows to type 2; update3To1 does the same with type 1.
        String sql = "update msg_viewTB set type='2' where uid='" + escape(uid) + "' and type='3'";
        return sql;
    }
    
    public String update3To1(String uid){
        String sql = "update msg_viewTB set type='1' where uid='" + escape(uid) + "' and type='3'";
        return sql;
    }
    
    public String updateF3To2(String uid,String fid){
        String sql = "update msg_viewTB set type='2' where uid='" + escape(uid) + "' and fid='" + escape(fid) + "' and type='3'";
        return sql;
    }
    
    public String updateF3To1(String uid,String fid){
        String sql = "update msg_viewTB set type='1' where uid='" + escape(uid) + "' and fid='" + escape(fid) + "' and type='3'";
        return sql;
    }
    
    public String updateAllF3To2(String uid,String notinFid){
        // notinFid is inserted as it is, so the caller passes quoted, comma-separated fids; rows
        // for those friends keep type 3.
        String sql = "update msg_viewTB set type='2' where uid='" + escape(uid) + "' and type='3' and fid not in ("+notinFid+")";
        return sql;
    }
    
    public String updateAllF3To1(String uid,String notinFid){
        String sql = "update msg_viewTB set type='1' where uid='" + escape(uid) + "' and type='3' and fid not in ("+notinFid+")";
        return sql;
    }
    
    public String updateState(String guid,int state){
        // Matches by guid alone, across all users.
        String sql = "update msg_viewTB set state=" +state+ " where guid='" + escape(guid) + "'";
        return sql;
    }

    
    public String updateSendloadToFail(String uid){
        // Moves every row of uid that is in state 1 to state 2.
        String sql = "update msg_viewTB set state=2 where uid='" + escape(uid) + "' and state=1";
        return sql;
    }
    
    public String updateSendloadToFail(String uid,String guids){
        // guids goes in unquoted, as in updateAllF3To2, and only rows still in state 1 change.
        String sql = "update msg_viewTB set state=2 where uid='" + escape(uid) + "' and guid in ("+ guids +") and state=1";
        return sql;
    }
    
    
    public String updateHasViewContent(String uid,String fid,String type,String content,long createtime){
        String sql = "update msg_viewTB set unview=0,unview2=0,content='"+SqlMakerUtil.filterSql(content)+"',time="+createtime+" where uid='"+escape(uid)+"' and fid='"+escape(fid)+"' and type='"+escape(type)+"'";
        return sql;
    }
    
    public String updateAllHasView(String uid){
        // Clears both counters on every conversation of uid.
        String sql = "update msg_viewTB set unview=0,unview2=0 where uid='"+escape(uid)+"'";
        return sql;
    }
    
    public String to_up(String uid,String fid,String type) {
		// The subquery takes the largest sort among all of uid's rows, counting null as 0, and
		// adds one. With sorts 0, 3 and null the row gets 4, which puts it first in
		// selectMsgViewL.
		String sql = "update msg_viewTB set sort=(select max(ifnull(sort,0)) + 1 from msg_viewTB where uid='"+escape(uid)+"') where uid='"+escape(uid)+"' and fid='"+escape(fid)+"' and type='"+escape(type)+"'";
		return sql;
    }
	
    public String cancel_to_up(String uid,String fid,String type){
		// Setting sort to 0 puts the row back among the rows ordered only by time in
		// selectMsgViewL.
		String sql = "update msg_viewTB set sort=0 where uid='"+escape(uid)+"' and fid='"+escape(fid)+"' and type='"+escape(type)+"'";
		return sql;
    	
    } 
}
