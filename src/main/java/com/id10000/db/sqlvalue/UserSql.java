/*
 * Builds SQL text for userTB. Most methods update one or two columns of the row with the matching
 * uid; the others read the main page index or the most recently logged-in user.
 */
package com.id10000.db.sqlvalue;

public class UserSql {
    private static UserSql userSql;
    
    public static UserSql getInstance(){
        if(userSql == null){
            userSql = new UserSql();
        }
        return userSql;
    }
    
    public String findMainPageIndex (String uid){
        String sql = "select mainPageIndex from userTB where uid= '"+uid+"'";
        return sql;
        
    }
    
    public String findLastUser(){
        // Picks the row with the latest logintime; when several rows share that time, any one of
        // them may come back.
        String sql = "select uid,tel,password,header,hdurl,phoneLogin,onlinestatus from userTB order by logintime desc limit 1";
        return sql;
    }
    
    public String updateMainPageIndex (String uid , String mainPageIndex){
        // mainPageIndex is placed without quotes, so it must already be numeric text such as 2.
        String sql = "update userTB set mainPageIndex="+mainPageIndex + " where uid='"+uid+"'";
        return sql;
    }
    
    public String removeCoid (String uid){
        // Sets both coid and branchid to 0 together.
        String sql = "update userTB set coid=0,branchid=0 where uid='"+uid+"'";
        return sql;
    }
    
    public String updateSync_id (String sync_id,String uid){
        // The arguments come as sync_id then uid, the reverse of the other methods here.
        String sql = "update userTB set sync_id='"+sync_id+"' where uid='"+uid+"'";
        return sql;
    }
    
    public String updateCoid(String uid,long coid,long branchid){
        String sql = "update userTB set coid="+coid+",branchid="+branchid+" where uid='"+uid+"'";
        return sql;
    }
    
    public String updateBranchid(String uid,long branchid){
    	String sql = "update userTB set branchid="+branchid+" where uid='"+uid+"'";
    	return sql;
    }
    
    public String updateMst(String uid,int mst){
        // mst is written inside quotes as text, unlike the other int columns in this class.
        String sql = "update userTB set mst ='"+mst+"' where uid='"+uid+"'";
        return sql;
    }
    
    public String updateOnlinestatus(String uid,int onlinestatus){
        String sql = "update userTB set onlinestatus ="+onlinestatus+" where uid='"+uid+"'";
        return sql;
    }
    
    public String updateAccess(String uid,int access){
        String sql = "update userTB set access ="+access+" where uid='"+uid+"'";
        return sql;
    }
    
    public String updateTel(String uid,String tel){
        String sql = "update userTB set tel ='"+tel+"' where uid='"+uid+"'";
        return sql;
    }

    public String updateMinepublic(String uid,String minepublic){
        String sql = "update userTB set minepublic ='"+minepublic+"' where uid='"+uid+"'";
        return sql;
    }
}
