/*
 * Reads a server-configuration response and stores one UrlConfigEntity per address for the
 * account. A section tag such as service, file_server or send sets a numeric type, which each
 * following element inherits. Service and file_server elements become full URLs; the other
 * sections become host and port pairs. On the closing xml tag with code 0, the parsed list
 * replaces all stored rows for the uid in one transaction, is passed to the application's
 * updateConfig, and the method reports true.
 */
package com.id10000.httpCallback;

import com.id10000.PhoneApplication;
import com.id10000.db.entity.UrlConfigEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetCfgResp {

	private String code;
	private String msg;
	private FinalDb db;
	private String uid;
	private String http;
	private String api;

	public GetCfgResp(String uid, FinalDb db) {
		this.uid = uid;
		this.db = db;
		http = PhoneApplication.getInstance().http;
		api = PhoneApplication.getInstance().api;
		if (!StringUtils.isNotEmpty(http)) {
			http = "http://";
		}
		if (!StringUtils.isNotEmpty(api)) {
			api = "/api2";
		}
	}

	public boolean httpCallBack(XmlPullParser parser) {
		List<UrlConfigEntity> uclist = new ArrayList<UrlConfigEntity>();
		int type = 0;
		UrlConfigEntity uc = null;
		try {
			while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if ("code".equals(tempName)) {
						setCode(parser.nextText());
					}
					if ("msg".equals(tempName)) {
						setMsg(parser.nextText());
					}
					// Every start tag other than element passes through this chain, including code
					// and msg, so those tags also reset type to 0.
					if ("service".equals(tempName)) {
						type = 1;
					} else if ("file_server".equals(tempName)) {
						type = 2;
					} else if ("send".equals(tempName)) {
						type = 3;
					} else if ("new_recive".equals(tempName)) {
						type = 4;
					} else if ("weather".equals(tempName)) {
						type = 5;
					} else if ("udpfile".equals(tempName)) {
						type = 6;
					}else if("p2p_server".equals(tempName)){
						type=7;
					} else if (!"element".equals(tempName)) {
						// an element keeps the type of its enclosing tag
						type = 0;
					}
					if ("element".equals(tempName)) {
						if (type == 1) {
							uc = new UrlConfigEntity();
							uc.setUid(uid);
							uc.setUrl(http + parser.nextText() + api);
							uc.setType(1);
						} else if (type == 2) {
							uc = new UrlConfigEntity();
							uc.setUid(uid);
							uc.setUrl(http + parser.nextText());
							uc.setType(2);
						} else if (type == 3) {
							// The text must split into exactly two parts: "host:8080" gives ip
							// "host" and port "8080". Text with no colon, or with several colons,
							// leaves uc null, and the element is skipped.
							String[] s = parser.nextText().split(":");
							if (s.length == 2) {
								uc = new UrlConfigEntity();
								uc.setUid(uid);
								uc.setIp(s[0]);
								uc.setPort(s[1]);
								uc.setType(3);
							}

						} else if (type == 4) {
							String[] s = parser.nextText().split(":");
							if (s.length == 2) {
								uc = new UrlConfigEntity();
								uc.setUid(uid);
								uc.setIp(s[0]);
								uc.setPort(s[1]);
								uc.setType(4);
							}

						} else if (type == 5) {
							String[] s = parser.nextText().split(":");
							if (s.length == 2) {

								uc = new UrlConfigEntity();
								uc.setUid(uid);
								uc.setIp(s[0]);
								uc.setPort(s[1]);
								uc.setType(5);
							}
						} else if (type == 6) {
							String[] s = parser.nextText().split(":");
							if (s.length == 2) {
								uc = new UrlConfigEntity();
								uc.setUid(uid);
								uc.setIp(s[0]);
								uc.setPort(s[1]);
								uc.setType(6);
							}
						}else if(type==7){
							String[] s = parser.nextText().split(":");
							if (s.length == 2) {
								uc = new UrlConfigEntity();
								uc.setUid(uid);
								uc.setIp(s[0]);
								uc.setPort(s[1]);
								uc.setType(7);
							}
						} else {
							uc = null;
						}

					}
				}

				if (parser.getEventType() == XmlPullParser.END_TAG) {

					// nextText leaves the parser on the element's end tag while tempName still
					// says element, so a built entry is added in this same pass of the loop.
					if ("element".equals(tempName)) {
						if (uc != null) {
							uclist.add(uc);
							uc = null;
						}
					}

					if ("xml".equals(tempName)) {
						if (StringUtils.isNotEmpty(getCode()) && "0".equals(getCode())) {

							// With an empty list the stored rows are kept, yet success is still
							// reported.
							if (uclist.size() > 0) {
								try {
									db.beginTransaction();
									db.deleteByWhere(UrlConfigEntity.class, "uid='" + uid + "'");
									for (UrlConfigEntity e : uclist) {
										db.save(e);
									}
									db.setTransactionSuccessful();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									db.endTransaction();
								}
								// Called after the transaction has ended, whether or not the save
								// succeeded.
								PhoneApplication.getInstance().updateConfig(uclist);
							}
							return true;
						}
					}
				}

				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when code is not 0, when the document ends first, or when parsing throws.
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
