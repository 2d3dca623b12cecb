/*
 * Parses the list of company join requests into FriendAddEntity rows of type 1 for the account and
 * saves them. The string result tells the caller what happened. It is "1" when code is 0 and
 * entries were saved, and "2" when code is 0 but none came back. Otherwise it is null, after msg
 * is shown as a short toast.
 */
package com.id10000.httpCallback;

import android.widget.Toast;

import com.id10000.db.entity.FriendAddEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetCoJoinResp {

	private String code;
	private String msg;
	private List<FriendAddEntity> list = new ArrayList<FriendAddEntity>();
	private String uid;
	/**
	 * When true, the stored type-1 rows for the uid are deleted before the new ones are saved, so
	 * the list is replaced. When false, the new rows are added beside the old ones.
	 */
	private boolean down;
	private FinalDb db;

	public GetCoJoinResp(String uid, boolean down, FinalDb db) {
		this.uid = uid;
		this.down = down;
		this.db = db;
	}

	public String httpCallBack(XmlPullParser parser) {
		FriendAddEntity entity = null;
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
					if ("element".equals(tempName)) {
						if (entity == null) {
							entity = new FriendAddEntity();
							entity.setUid(uid);
							entity.setType("1");
						}
					}

					if ("uid".equals(tempName)) {
						entity.setFid(parser.nextText());
					}

					if ("coid".equals(tempName)) {
						String p = parser.nextText();
						if (StringUtils.isNumeric(p)) {
							entity.setCoid(Long.parseLong(p));
						}
					}
					if ("apply".equals(tempName)) {
						String p = parser.nextText();
						// Server apply values map 0 to state 3, while 1 and 2 map to themselves.
						// Any other value leaves the state unset.
						if ("0".equals(p)) {
							entity.setState("3");
						}
						if ("1".equals(p)) {
							entity.setState("1");
						}
						if ("2".equals(p)) {
							entity.setState("2");
						}
					}

					if ("explain".equals(tempName)) {
						entity.setApplytext(parser.nextText());
					}

					if ("reason".equals(tempName)) {
						entity.setRefusetext(parser.nextText());
					}

					if ("header".equals(tempName)) {
						entity.setHeader(parser.nextText());
					}

					if ("hdurl".equals(tempName)) {
						entity.setHdurl(parser.nextText());
					}

					if ("nickname".equals(tempName)) {
						entity.setNickname(parser.nextText());
					}

				}

				if (parser.getEventType() == XmlPullParser.END_TAG) {

					if ("element".equals(tempName)) {
						if (entity != null) {
							list.add(entity);
							entity = null;
						}
					}

					if ("xml".equals(tempName)) {
						if (StringUtils.isNotEmpty(getCode()) && "0".equals(getCode())) {
							if (list.size() > 0) {
								try {
									if (down) {
										// Deletes and saves run one by one. An exception stops the
										// remaining saves but is swallowed, and "1" is still
										// returned.
										db.deleteByWhere(FriendAddEntity.class, "uid='" + uid + "' and type='1'");
									}
									for (FriendAddEntity e : list) {
										db.save(e);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return "1";
							} else {
								return "2";
							}
						} else {
							// A nonzero code does not return here. The walk continues to the end
							// of the document, and the method then yields null.
							if (StringUtils.isNotEmpty(getMsg())) {
								UIUtil.toastByText(getMsg(), Toast.LENGTH_SHORT);
							}
						}
					}
				}

				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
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
