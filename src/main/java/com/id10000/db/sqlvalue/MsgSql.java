/*
 * Builds SQL text for msgTB, where every query is first filtered by uid. The methods page and
 * count a conversation, find the highest msgid or record_id for code 203 or 207 rows, and update
 * delivery status, targets and ids. String arguments pass through escape before they are quoted,
 * numbers are appended as they are, and a guids list goes in unquoted. The methods only return
 * text and the caller runs it.
 */
package com.id10000.db.sqlvalue;

import com.id10000.frame.common.StringUtils;

public class MsgSql {
    private static MsgSql msgSql;

    public static MsgSql getInstance() {
        if (msgSql == null) {
            msgSql = new MsgSql();
        }
        return msgSql;
    }

    public String count(String uid, String fid, String code) {
        String sql = "select count(id) as count from msgTB where uid='" + escape(uid) + "' and fid ='" + escape(fid) + "' and code = '"
                + escape(code) + "'";

        return sql;
    }

    /**
     * start is a row offset, not a page number: start 40 and pageCount 20 return rows 41 to 60,
     * oldest first, with record_id breaking ties in createtime.
     */
    public String pageMsg(String uid, String fid, String code, int start, int pageCount) {
        String sql = "select * from msgTB where uid='" + escape(uid) + "'  and fid='" + escape(fid) + "' and code = '" + escape(code)
                + "' order by createtime,record_id asc limit " + start + "," + pageCount;
        return sql;
    }

    public String unViewMsg(String uid, String fid, String code, long maxId) {
        // Only rows whose id is greater than maxId match, so passing the largest id already read
        // returns just the rows after it.
        String sql = "select * from msgTB where uid='" + escape(uid) + "' and fid='" + escape(fid) + "' and code = '" + escape(code) + "' and id>" + maxId;
        return sql;
    }

    public String updateAcceptSuccess(String uid, int msgid, String success) {
        // uid goes into both the uid and the dstid conditions, so only messages addressed to the
        // local user change.
        String sql = "update msgTB set success = '" + escape(success) + "' where uid='" + escape(uid) + "' and dstid ='" + escape(uid) + "' and msgid="
                + msgid;
        return sql;
    }

    public String countMsgByMsgId(String uid, int msgid, String srcid, String dstid) {

        String sql = "select count(id) as count from msgTB where uid='" + escape(uid) + "' and srcid='" + escape(srcid)
                + "' and dstid='" + escape(dstid) + "' and msgid=" + msgid + "  ";

        return sql;
    }

    public String countMsgByMsgIdRrMinMsgId(String uid, int msgid, String dstid) {

        // Returns one row from two scalar subqueries. count is the number of rows in the
        // conversation with fid equal to dstid that carry this msgid. msgid is the smallest msgid
        // in that conversation, or null if there is none.
        String sql = " select (select count(id)  from msgTB where uid='" + escape(uid)
                + "' and fid='" + escape(dstid) + "' and msgid=" + msgid + ") as count , (select min(msgid)  from msgTB where uid='"
                + escape(uid) + "' and fid='" + escape(dstid) + "' ) as msgid";
        return sql;
    }

    public String countMsgByMsgId(String uid, int msgid, String fid) {
        // Unlike the four-argument countMsgByMsgId, the count column has no alias, so read it by
        // position rather than by the name count.
        String sql = " select count(id)  from msgTB where uid='" + escape(uid) + "' and fid='" + escape(fid)
                + "' and msgid=" + msgid + "";
        return sql;
    }

    public String updateFailToLoad(long id) {
        return "update msgTB set success='load' where id=" + id;
    }

    public String updateFailToSuccess(long id) {
        return "update msgTB set success='true' where id=" + id;
    }

    public String updateRecordMsg(String target, String filesize, String success, long id) {
        // When StringUtils.isNotEmpty(success) is false, the success column is left out of the SET
        // list and keeps its value; only target and filesize change.
        return StringUtils.isNotEmpty(success) ? "update msgTB set target='" + escape(target) + "',filesize='" + escape(filesize) + "',success='"
                + escape(success) + "' where id=" + id : "update msgTB set target='" + escape(target) + "',filesize='" + escape(filesize)
                + "' where id=" + id;
    }

    public String updateSuccessMsg(String success, long id) {
        return "update msgTB set success='" + escape(success) + "' where id=" + id;
    }

    public String getMaxMsgIdByFid(String uid, String fid) {

        // srcid equal to fid keeps only messages that fid sent, and the result is null when no
        // such row has a msgid.
        String sql = "select max(msgid) as msgid from msgTB where uid='" + escape(uid) + "' and fid='" + escape(fid) + "' and srcid='" + escape(fid)
                + "' and code='203' and msgid is not null";

        return sql;
    }

    /**
     * 获取code为207的最大msgid
     * 
     * @param uid
     * @param fid
     * @return
     */
    public String getDiscMaxMsgIdByFid(String uid, String fid) {

        // There is no srcid filter here, so code 207 rows from any sender in the conversation
        // count toward the maximum.
        String sql = "select max(msgid) as msgid from msgTB where uid='" + escape(uid) + "' and fid='" + escape(fid) + "' and code='207' "
                + "and msgid is not null ";

        return sql;
    }

    public String getCountMsgidByMsgid(String uid, String fid, int msgid) {

        // Counts rows from fid whose msgid is strictly above the given one: msgid 10 counts 11 and
        // up, not 10.
        String sql = "select count(id) as count from msgTB where uid='" + escape(uid) + "' and fid='" + escape(fid) + "' and srcid='" + escape(fid)
                + "' and code='203' and msgid >" + msgid;

        return sql;
    }

    public String getCountDiscMsgidByMsgid(String uid, String fid, int msgid) {

        String sql = "select count(id) as count from msgTB where uid='" + escape(uid) + "' and fid='" + escape(fid) + "' and srcid='" + escape(fid)
                + "' and code='207' and msgid >" + msgid;

        return sql;
    }




    public String getMaxMsgId(String uid) {

        // Takes the newest code 203 row not sent by uid, ordered by createtime and then msgid, and
        // returns at most one msgid, which may be null.
        String sql = "select msgid from msgTB where uid='" + escape(uid) + "' and code='203' and srcid !='" + escape(uid)
                + "' order by createtime desc,msgid desc LIMIT 0,1";
        return sql;
    }

    public String getMaxMsgId2(String uid) {

        // Unlike getMaxMsgId, this includes messages sent by uid, skips rows with a null msgid and
        // returns the whole row.
        String sql = "select * from msgTB where uid='" + escape(uid) + "' and code='203' and msgid is not null order by createtime desc,msgid desc LIMIT 0,1";
        return sql;
    }

    /**
     * code = 207 获取最新的msgid
     * 
     * @param uid
     * @return
     */
    public String getDiscMsgid(String uid) {
        String sql = "select msgid from msgTB where uid='" + escape(uid) + "' and code='207' and msgid is not null "
                + "order by createtime  desc,msgid desc LIMIT 0,1";

        return sql;
    }

    public String findPhotoPath(String uid, String fid, String code) {
        // group by filepath folds rows that share an image file into one, so repeated sends of the
        // same file appear once.
        String sql = "select filepath,imaHeght,imaWidth from msgTB where uid='" + escape(uid) + "' and fid ='" + escape(fid) + "' and code='"
                + escape(code) + "' and type='1' group by filepath order by createtime,msgid asc";
        return sql;
    }

    public String updateSendloadToFail(String uid) {
        return "update msgTB set success = 'false' where uid='" + escape(uid) + "' and srcid ='" + escape(uid) + "' and success='load'";
    }

    public String updateSendloadToFail(String uid, String guids) {
        // guids is inserted as it is inside the parentheses, so the caller passes already quoted,
        // comma-separated values such as 'g1','g2'.
        return "update msgTB set success = 'false' where uid='" + escape(uid) + "' and guid in (" + guids + ") and success='load'";
    }

    public String updateMsgTarget(String uid, String guid, String target) {
        return "update msgTB set target='" + escape(target) + "' where uid='" + escape(uid) + "' and guid='" + escape(guid) + "'";
    }
    
    /**
	 * 获取会话中最大的record_id
	 * @param uid
	 * @param fid
	 * @return
	 */
	public String getMaxRecordIdByFid(String uid, String fid) {

		String sql =  "select max(record_id) as record_id from msgTB where uid=" + "'" + escape(uid)
				+ "'" + " and fid=" + "'" + escape(fid) + "'"
				+ "  and code='203' and record_id is not null";
		return sql;
	}
	
	/**
	 * 按record_id统计会话消息数,用于判断消息是否存在
	 * @param uid  当前用户
	 * @param srcid
	 * @param dstid
	 */
	public String countMsgByRecord_id(String uid, String srcid, String dstid, String code, int record_id) {
		
		// sender, receiver, code and record_id must all be equal, so the same record_id from
		// another sender counts as a different message.
		String sql = "select count(id) as count from msgTB where uid=" + "'" + escape(uid) + "'"
		+ " and srcid=" + "'" + escape(srcid) + "'" +" and dstid=" + "'" + escape(dstid) 
		+ "'" +" and code=" + "'" + escape(code) + "'"  +" and record_id=" + record_id + "  ";
		
		return sql;
	}

	public String updateMsgRecordId(String type, String uid, String srcid, String dstid, int voteid, int msgid, int record_id) {
		// Rows are chosen by sender, receiver, type and voteid, and every matching row gets the
		// same msgid and record_id.
		String sql = "update msgTB set msgid=" + msgid + ", record_id = " + record_id + " where uid=" + "'" + escape(uid) + "'"
		 + " and srcid=" + "'" + escape(srcid) + "'" +" and dstid=" + "'" + escape(dstid) 
		 + "'" +" and type=" + "'" + escape(type) + "'" +" and voteid=" + voteid;
		return sql;
	}

	/**
	 * Doubles each single quote so the value stays one SQL string literal; for example, it's
	 * becomes it''s. A null comes back as null, and Java concatenation then writes the text null
	 * between the quotes.
	 */
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
