/*
 * Parses a service's profile from an XML reply and stores it in the local database through
 * FinalDb. Child elements of the first data element fill a FriendEntity of type "11", while a time
 * element yields a NetEntity that records the reply's time for this request URL. At the closing
 * xml tag, code "3" or "0" upserts the friend row keyed by uid, fid and type and refreshes the
 * message view, and code "0" also upserts the NetEntity. Any other outcome returns false.
 */
package com.id10000.httpCallback.service;

import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.NetEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.net.URI;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 服务信息回调处理
 *
 */
public class ServiceInfoResponse {
	private String code;
	private String msg;
	/**
	 * Built from the time element and only saved on the code "0" path.
	 */
	private NetEntity netEntity;
	private FinalDb db;
	public ServiceInfoResponse(FinalDb db) {
		super();
		this.db = db;
	}

	/**
	 * Quotes a value for the hand-built where clauses by doubling single quotes, so O'Neil becomes
	 * 'O''Neil'. Null becomes the bare NULL keyword, and fid=NULL matches no row in SQL, so a
	 * missing id leads to a save instead of an update.
	 */
	private static String toSqlLiteral(String value) {
		if (value == null) {
			return "NULL";
		}
		return "'" + value.replace("'", "''") + "'";
	}

	public boolean httpCallBack(XmlPullParser parser) {
		FriendEntity entity = null;
		try {

			while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if("code".equals(tempName)){
						setCode(parser.nextText());
					}
					if("msg".equals(tempName)){
						setMsg(parser.nextText());
					}
					if("time".equals(tempName)){

						netEntity = new NetEntity();
						netEntity.setUid(StringUtils.getUid());
						netEntity.setUrl(URI.getRequestUrl(URI.Address.GETSERVICEINFO));
						netEntity.setState(parser.nextText());
					}
					// Only the first data element creates the entity. The id, name and other
					// branches assume it already exists, so such a tag seen earlier throws and the
					// method returns false.
					if ("data".equals(tempName)&&entity==null) {
						entity = new FriendEntity();
						entity.setUid(StringUtils.getUid());
						entity.setType("11");
					}
					if ("id".equals(tempName)){
						entity.setFid(parser.nextText());
					}
					if("name".equals(tempName)){
						entity.setNickname(parser.nextText());
					}
					if("description".equals(tempName)){
						entity.setDescription(parser.nextText());
					}
					if("head".equals(tempName)){
						entity.setHdurl(parser.nextText());
					}
					if("menu".equals(tempName)){
						entity.setSign(parser.nextText());
					}
				}
				if (parser.getEventType() == XmlPullParser.END_TAG) {
					if("xml".equals(tempName)){
					    // Code "3" overwrites the stored sign only with a non-empty value and
					    // never touches the NetEntity record.
					    if ("3".equals(getCode())) {
							if (entity!=null) {
								List<FriendEntity> list = db.findAllByWhere(FriendEntity.class, "uid='" + StringUtils.getUid() + "' and fid=" + toSqlLiteral(entity.getFid()) + " and type='11'");
								if (list != null && list.size() > 0) {
									FriendEntity f = list.get(0);
									// For the row with fid "1" the stored nickname, description
									// and head URL are kept; only the time stamp and sign change.
									if (!"1".equals(f.getFid())) {
										f.setNickname(entity.getNickname());
										f.setDescription(entity.getDescription());
										f.setHdurl(entity.getHdurl());
									}
									f.setAddtime(System.currentTimeMillis() + "");
									if (StringUtils.isNotEmpty(entity.getSign())) {
										f.setSign(entity.getSign());
									}
									db.update(f);
								} else {
									entity.setAddtime(System.currentTimeMillis() + "");
									db.save(entity);
								}
								// Pushes the new name and head URL into the message view for every
								// service except fid "1".
								if (!"1".equals(entity.getFid())) {
									SqlInfo sqlInfo = new SqlInfo();
									sqlInfo.setSql(MsgViewSql.getInstance().updateNameOnline(StringUtils.getUid(), entity.getFid(), "11", entity.getNickname(), entity.getHdurl(), entity.getHeader(), 1));
									db.exeSqlInfo(sqlInfo);
								}
								return true;
							}
						}else if("0".equals(getCode())){
							if (entity!=null){
								List<FriendEntity> list = db.findAllByWhere(FriendEntity.class, "uid='" + StringUtils.getUid() + "' and fid=" + toSqlLiteral(entity.getFid()) + " and type='11'");
								if (list != null && list.size() > 0) {
									FriendEntity f = list.get(0);
									if (!"1".equals(f.getFid())) {
										f.setNickname(entity.getNickname());
										f.setDescription(entity.getDescription());
										f.setHdurl(entity.getHdurl());
									}
									f.setAddtime(System.currentTimeMillis() + "");
									f.setSign(entity.getSign());
									db.update(f);
								} else {
									entity.setShownotice("false");
									entity.setAddtime(System.currentTimeMillis() + "");
									db.save(entity);
								}
								if (!"1".equals(entity.getFid())) {
									SqlInfo sqlInfo = new SqlInfo();
									sqlInfo.setSql(MsgViewSql.getInstance().updateNameOnline(StringUtils.getUid(), entity.getFid(), "11", entity.getNickname(), entity.getHdurl(), entity.getHeader(), 1));
									db.exeSqlInfo(sqlInfo);
								}

								if (netEntity != null) {
									List<NetEntity> netlist = db.findAllByWhere(NetEntity.class, "uid ='" + StringUtils.getUid() + "' and url='"
											+ URI.getRequestUrl(URI.Address.GETSERVICEINFO) + "'");
									if (netlist != null && netlist.size() > 0) {
										// Copying the existing row's id makes update rewrite the
										// first matching row instead of adding another.
										netEntity.setId(netlist.get(0).getId());
										db.update(netEntity);
									} else {
										db.save(netEntity);
									}
								}
								return true;
							}
						}
					}
				}
				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}

}
