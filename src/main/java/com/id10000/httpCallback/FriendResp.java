/*
 * Parses the friend-list response and merges it into the local database for one account. Each
 * element block becomes a FriendEntity tagged with that account's uid, and numeric friend ids are
 * collected into a comma list. At the closing xml tag, inside a lock and a single transaction, the
 * matching stored friends are read and deleted. They are then written back with a relationship
 * type chosen from their old type and the server's delete flag. Message-view rows are removed or
 * refreshed, online state goes into the application-wide map, and the response time is saved to
 * preferences.
 */
package com.id10000.httpCallback;

import com.id10000.PhoneApplication;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.net.data.resp.HttpConnectionCallback;
import com.id10000.ui.friendlist.entity.FriendIsonlineEntity;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class FriendResp implements HttpConnectionCallback {

	private String code;
	private String msg;
	private List<FriendEntity> friendEntityList;
	/**
	 * Lock object for the merge. Being per instance, it only serialises calls made on the same
	 * FriendResp.
	 */
	private Object object = new Object();
	private FinalDb db;
	/**
	 * Comma-separated numeric friend ids, e.g. 101 then 205 gives "101,205". It is placed directly
	 * inside the SQL in-lists below.
	 */
	private StringBuffer fids = new StringBuffer();
	private String uid;
	/**
	 * Counts the ids written so far, so that the first one gets no leading comma. It is reset and
	 * reused for the removal list during the merge.
	 */
	private int uCount = 0;
	/**
	 * Server time from the time tag. It is stored under the preference key getUserFirendList2 plus
	 * uid, only after the transaction is marked successful.
	 */
	private String time = "";

	public FriendResp(String uid, FinalDb db) {
		this.uid = uid;
		this.db = db;
		friendEntityList = new ArrayList<FriendEntity>();
	}

	@Override
	public void httpCallBack(XmlPullParser parser) {
		FriendEntity friendEntity = null;
		try {
			while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if ("code".equals(tempName)) {
						setCode(parser.nextText());
					} else if ("msg".equals(tempName)) {
						setMsg(parser.nextText());
					} else if ("time".equals(tempName)) {
						time = parser.nextText();
					} else if ("element".equals(tempName)) {
						if (friendEntity == null) {
							friendEntity = new FriendEntity();
							friendEntity.setUid(uid);
						}
					} else if ("fid".equals(tempName)) {
						friendEntity.setFid(parser.nextText());
						// Non-numeric ids stay on the entity, but they are left out of the in-list
						// and skipped later in the merge.
						if (StringUtils.isNumeric(friendEntity.getFid())) {
							if (uCount == 0) {
								fids.append(friendEntity.getFid());
							} else {
								fids.append(",").append(friendEntity.getFid());
							}
							uCount++;
						}
					} else if ("markname".equals(tempName)) {
						friendEntity.setDescription(parser.nextText());
					} else if ("nickname".equals(tempName)) {
						friendEntity.setNickname(parser.nextText());
					} else if ("gid".equals(tempName)) {
						friendEntity.setGid(parser.nextText());
					} else if ("tel".equals(tempName)) {
						friendEntity.setMobile(parser.nextText());
					} else if ("tel1".equals(tempName)) {
						friendEntity.setTel(parser.nextText());
					} else if ("fview".equals(tempName)) {
						friendEntity.setFview(parser.nextText());
					}else if ("sign".equals(tempName)) {
						friendEntity.setSign(parser.nextText());
					}else if ("header".equals(tempName)) {
						friendEntity.setHeader(parser.nextText());
					} else if ("hdurl".equals(tempName)) {
						friendEntity.setHdurl(parser.nextText());
					} else if ("coid".equals(tempName)) {
						String p = parser.nextText();
						if (StringUtils.isNumeric(p)) {
							friendEntity.setCoid(Long.parseLong(p));
						}
					} else if ("isonline".equals(tempName)) {
						friendEntity.setIsonline(Integer.parseInt(parser.nextText()));
					} else if ("platform".equals(tempName)) {
						friendEntity.setPlatform(parser.nextText());
					} else if ("growth_cnt".equals(tempName)) {
						String p = parser.nextText();
						if (StringUtils.isNumeric(p)) {
							friendEntity.setGrowth_cnt(Integer.parseInt(p));
						}
					} else if ("delete_firend".equals(tempName)) {
						// A value of 1 marks the friend as removed on the server side; the merge
						// reads it back through getDelete_user.
						String delete_firend = parser.nextText();
						if (StringUtils.isNumeric(delete_firend)) {
							friendEntity.setDelete_user(Integer.parseInt(delete_firend));
						}
					}
				}
				if (parser.getEventType() == XmlPullParser.END_TAG) {

					if ("element".equals(tempName)) {
						if (friendEntity != null) {
							friendEntityList.add(friendEntity);
							friendEntity = null;
						}
					}

					if ("xml".equals(tempName)) {
						synchronized (object) {
							try {
								// Nothing is written when no element block was parsed, so an empty
								// response leaves the stored friends untouched.
								if (friendEntityList != null && friendEntityList.size() > 0) {
									// 存入数据库
									try {
										db.beginTransaction();
										// Existing rows are read in the transaction, before they are
										// deleted, so their type can decide what is saved back.
										List<FriendEntity> list = db.findAllByWhere(FriendEntity.class, "uid = '" + uid + "' and type in('1','2','3','5') and fid in("+fids.toString()+")");
										List<MsgViewEntity> mvlist = db.findAllByWhere(MsgViewEntity.class,
												"uid = '" + uid + "' and type in('1','2','3','5') and fid in("+fids.toString()+")");
										// After this delete, only the rows saved back below
										// remain, so a stored friend that is not re-saved drops
										// out of the table.
										db.deleteByWhere(FriendEntity.class, "uid='" + uid + "' and type in('1','2','3','5') and fid in ("+fids+")");
										StringBuffer sb=new StringBuffer();
										// From here uCount counts the ids appended to sb, which
										// are the friends flagged as deleted.
										uCount=0;
										boolean hasThisF;
										for (FriendEntity t : friendEntityList) {
											hasThisF=false;
											if (StringUtils.isNumeric(t.getFid())) {
												FriendIsonlineEntity friendIsonlineEntity=new FriendIsonlineEntity();
												friendIsonlineEntity.setFid(t.getFid());
												friendIsonlineEntity.setIsonline(t.getIsonline());
												friendIsonlineEntity.setPlatform(t.getPlatform());
												// Online state is published to the shared map before
												// the database merge, even for friends flagged as
												// deleted.
												PhoneApplication.getInstance().getFriendIsonlineMap().put(t.getFid(), friendIsonlineEntity);
												for (FriendEntity e : list) {
													if (t.getFid().equals(e.getFid())) {	
														hasThisF=true;
														// Deleted on the server: stored types 1 and 3 are
														// saved back as 1. Stored types 2 and 5 are not
														// saved at all, so the delete above removes them.
														if(t.getDelete_user()==1){
															if (uCount == 0) {
																sb.append(t.getFid());
															} else {
																sb.append(",").append(t.getFid());
															}
															if ("1".equals(e.getType()) || "3".equals(e.getType())) {
																e.setType("1");
																db.save(e);
															}
															uCount++;
														}else{
															// Example: stored type 1 or 3 becomes 3, stored 2 or
															// 5 becomes 2. The server's profile fields then
															// overwrite the stored ones before saving.
															if ("1".equals(e.getType()) || "3".equals(e.getType())) {
																// 互为好友
																e.setType("3");
															} else {
																// 对方为好友
																e.setType("2");
															}
															e.setDescription(t.getDescription());
															e.setNickname(t.getNickname());
															e.setGid(t.getGid());
															e.setFview(t.getFview());
															e.setSign(t.getSign());
															e.setHeader(t.getHeader());
															e.setHdurl(t.getHdurl());
															e.setCoid(t.getCoid());
															e.setTel(t.getTel());
															e.setMobile(t.getMobile());
															e.setIsonline(t.getIsonline());
															e.setPlatform(t.getPlatform());
															e.setGrowth_cnt(t.getGrowth_cnt());
															StringUtils.setPinyin(e);
															db.save(e);
														}
														break;
													}
												}
												// A friend that was not stored before is inserted as
												// type 2, unless it carries the delete flag, in
												// which case nothing is written.
												if(!hasThisF){
													if(t.getDelete_user()!=1){
														t.setType("2");
														StringUtils.setPinyin(t);
														db.save(t);
													}
												}
											}
										}							
										// Removes message-view rows only for the friends in sb,
										// that is, those flagged as deleted.
										db.deleteByWhere(MsgViewEntity.class, "uid='" + uid + "'  and type in('1','2','3','5') and fid in ("+sb.toString()+")");		
										// list holds the stored rows as changed by the loop above,
										// so their new type, name and avatar flow into the
										// matching message-view row. A row whose uid equals its
										// fid keeps its name and type and only gets the online
										// flag.
										for (FriendEntity e : list) {
											if(mvlist!=null&&mvlist.size()>0){
												for (MsgViewEntity mv:mvlist) {
														if (mv.getFid().equals(e.getFid())) {
															if (!mv.getUid().equals(mv.getFid())) {
																mv.setType(e.getType());
																mv.setName(StringUtils.getUsername(e));
																mv.setHdurl(e.getHdurl());
																mv.setHead(e.getHeader());
															}
															mv.setIsonline(e.getIsonline());
															db.update(mv);
															break;
														}														
												}
											}
										}						
										list.clear();
										mvlist.clear();
										// Clearing friendEntityList lets the same instance parse
										// another response without merging the old entries again.
										friendEntityList.clear();
										db.setTransactionSuccessful();
										StringUtils.setPrefsString("getUserFirendList" + 2 + uid, time);
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										// Runs on both success and failure, so the transaction is
										// always ended, even when an exception is caught above.
										db.endTransaction();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<FriendEntity> getFriendEntityList() {
		return friendEntityList;
	}

	public void setFriendEntityList(List<FriendEntity> friendEntityList) {
		this.friendEntityList = friendEntityList;
	}

}
