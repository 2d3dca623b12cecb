/*
 * Turns an XML login response, read through an XmlPullParser, into local state: session fields,
 * the user row, company branches, groups, discussion entries and per-friend online flags.
 * httpCallBack walks the events once. A section's start tag opens a buffer or flag, each later
 * start tag goes to the matching accept_ method, and the section's end tag hands the finished
 * buffer to a do_ method. The stored user found by the five-argument constructor, together with
 * sessionUser, mst, cst and tel, is shared by these steps, so do_user must run before the closing
 * xml tag reads userEntity. At that closing tag the user row and preferences are saved and the
 * session is published to PhoneApplication; unless the activity redirects, fixed system contacts
 * are seeded and cached avatars are preloaded.
 */
package com.id10000.httpCallback.login;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.SessionUser;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.entity.CompanyNotice;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.GroupEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.entity.NoticeEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.bitmap.decode.BitmapDecoder;
import com.id10000.frame.bitmap.entity.BitmapSize;
import com.id10000.frame.common.CharacterParser;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.xutils.util.IOUtils;
import com.id10000.ui.LoginActivity;
import com.id10000.ui.friendlist.entity.FriendIsonlineEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Values read while parsing stay on the instance, so a second parse on the same object keeps
 * earlier mst, cst, tel and sync values for any tag the new response leaves out.
 */
public class LoginResp {

	/**
	 * Used for every read and write. The one-argument constructor sets only this field, leaving
	 * uid, password, activity and userEntity null.
	 */
	private FinalDb db;
	private String uid;
	private String password;
	/**
	 * Login status chosen by the caller. do_user writes it as the user row's onlinestatus, and it
	 * becomes the isonline value of the user's own entry in the online map when mst is at least 6.
	 */
	private int isonline;
	/**
	 * The stored row for uid found by the constructor, or the new row saved by do_user. It stays
	 * null until one of those happens, and httpCallBack returns it.
	 */
	private UserEntity userEntity;
	/**
	 * Starts empty, so a response without a tel tag writes "" rather than null into the user row.
	 */
	private String tel = "";

	/**
	 * May be null. In that case the closing xml tag skips the view update, the notice seeding and
	 * the avatar preload.
	 */
	private LoginActivity activity;

	/**
	 * Shared loader. generateMemoryHead reads its disk cache and fills its memory cache.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public LoginResp(FinalDb db) {
		this.db = db;
	}

	/**
	 * Besides storing the login inputs, it loads the existing user row for uid and keeps the first
	 * match. With no match, userEntity stays null and do_user later inserts a new row.
	 */
	public LoginResp(String uid, String password, int isonline, FinalDb db, LoginActivity activity) {
		this.uid = uid;
		this.password = password;
		this.isonline = isonline;
		this.db = db;
		this.activity = activity;
		List<UserEntity> ulist = db.findAllByWhere(UserEntity.class, "uid='" + escapeSql(uid) + "'");
		if (ulist != null && ulist.size() > 0) {
			userEntity = ulist.get(0);
		}
	}

	/**
	 * Doubles each single quote so the value stays inside a quoted SQL literal; for example a'b
	 * becomes a''b. A null stays null, and string concatenation then turns it into the text null,
	 * giving uid='null'.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * True from the xml start tag until the userinfo start tag. Only in that window are uid,
	 * channel, url, tel, track, location, mst and cst read as session values, so tags with the
	 * same names inside userinfo go only to the user buffer.
	 */
	private boolean sessionTag;
	/**
	 * Created at the xml start tag. The userinfo, glist and dc steps and the closing step all read
	 * it, so the response must open with an xml element before those sections.
	 */
	private SessionUser sessionUser;
	/**
	 * Stays 0 when the tag is missing or not numeric. It is copied to the user row, and a value of
	 * 6 or more adds the user's own entry to the online map.
	 */
	private int mst;
	private String cst = "";
	/**
	 * sync_name and sync_value are read anywhere in the document, not only in the session header.
	 * They are joined into a cookie at the end.
	 */
	private String sync_name;
	private String sync_value;

	/**
	 * Returns userEntity when the closing xml tag is reached, or null when the parser is null or
	 * the document ends first. Several branches may handle the same event in turn, so the order of
	 * the checks below matters: a section buffer is created before the same tag is offered to the
	 * accept_ methods.
	 */
	public UserEntity httpCallBack(XmlPullParser parser) throws XmlPullParserException, IOException {

		UserEntity r_user = null;
		List<CompanyBranchsEntity> r_clist = null;
		List<GroupEntity> r_glist = null;
		List<FriendEntity> r_dlist = null;
		Cocfg cocfg = null;

		boolean isUsers = false;
		boolean isFdlist = false;

		CompanyBranchsEntity r_cEntity = null;
		FriendIsonlineEntity r_cfEntity = null;
		GroupEntity r_gEntity = null;
		FriendIsonlineEntity r_gfEntity = null;
		FriendEntity r_dEntity = null;

		// Keyed by fid. It collects entries from the users and fdlist sections plus the user's own
		// entry, and a later entry with the same fid replaces an earlier one. The whole map is
		// handed to PhoneApplication at the end.
		HashMap<String, FriendIsonlineEntity> friendIsonlineMap = new HashMap<String, FriendIsonlineEntity>();
		while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
			String tempName = parser.getName();
			if (parser.getEventType() == XmlPullParser.START_TAG) {

				// Each xml start tag builds a fresh session seeded with the constructor's uid and
				// password.
				if ("xml".equals(tempName)) {
					sessionUser = new SessionUser();
					sessionUser.setUid(uid);
					sessionUser.setPassword(password);
					sessionTag = true;
				}

				if (sessionTag) {
					if ("uid".equals(tempName)) {
						// Taken only when the session has no uid yet, so a uid passed to the
						// constructor wins over the response's. The same rule applies to channel,
						// url and location, while tel, track, mst and cst are always overwritten.
						if (!StringUtils.isNotEmpty(sessionUser.getUid())) {
							sessionUser.setUid(parser.nextText());
						}
					}
					if ("channel".equals(tempName)) {
						if (!StringUtils.isNotEmpty(sessionUser.getChannel())) {
							sessionUser.setChannel(parser.nextText());
						}
					}
					if ("url".equals(tempName)) {
						if (!StringUtils.isNotEmpty(sessionUser.getUrl())) {
							sessionUser.setUrl(parser.nextText());
						}
					}
					if ("tel".equals(tempName)) {
						tel = parser.nextText();
					}
					if ("track".equals(tempName)) {
						sessionUser.setTrack(parser.nextText());
					}
					if ("location".equals(tempName)) {
						if (!StringUtils.isNotEmpty(sessionUser.getLocation())) {
							sessionUser.setLocation(parser.nextText());
						}
					}
					if ("mst".equals(tempName)) {
						String p = parser.nextText();
						// A non-numeric value leaves mst as it was.
						if (StringUtils.isNumeric(p)) {
							mst = Integer.parseInt(p);
						}
					}
					if ("cst".equals(tempName)) {
						cst = parser.nextText();
					}
				}

				if ("sync_name".equals(tempName)) {
					sync_name = parser.nextText();
				}
				if ("sync_value".equals(tempName)) {
					sync_value = parser.nextText();
				}

				// Ends the session-header phase and opens the user buffer. From here on, profile
				// tags reach accept_user.
				if ("userinfo".equals(tempName)) {
					sessionTag = false;
					r_user = new UserEntity();
				}
				// A list buffer that is non-null, or a flag that is true, marks its section as
				// open. The end-tag branch below closes it again.
				if ("coglist".equals(tempName)) {
					r_clist = new ArrayList<CompanyBranchsEntity>();
				}
				if ("cocfg".equals(tempName)) {
					cocfg = new Cocfg();
				}
				if ("users".equals(tempName)) {
					isUsers = true;
				}
				if ("glist".equals(tempName)) {
					r_glist = new ArrayList<GroupEntity>();
				}
				if ("fdlist".equals(tempName)) {
					isFdlist = true;
				}
				if ("dc".equals(tempName)) {
					r_dlist = new ArrayList<FriendEntity>();
				}

				if (r_user != null) {
					accept_user(r_user, parser, tempName);
				}
				if (r_clist != null) {
					// A new entity exists only after an element start tag, so branch fields must
					// sit inside element tags.
					if ("element".equals(tempName)) {
						r_cEntity = new CompanyBranchsEntity();
					}
					accept_clist(r_cEntity, parser, tempName);
				}
				if (cocfg != null) {
					accept_cocfg(cocfg, parser, tempName);
				}
				if (isUsers) {
					if ("element".equals(tempName)) {
						r_cfEntity = new FriendIsonlineEntity();
					}
					accept_cflist(r_cfEntity, parser, tempName);
				}
				if (r_glist != null) {
					if ("element".equals(tempName)) {
						r_gEntity = new GroupEntity();
						// Groups are stamped with the session uid. This matches the uid that
						// do_glist deletes by.
						r_gEntity.setUid(sessionUser.getUid());
					}
					accept_gEntity(r_gEntity, parser, tempName);
				}
				if (isFdlist) {
					if ("element".equals(tempName)) {
						r_gfEntity = new FriendIsonlineEntity();
					}
					accept_gfEntity(r_gfEntity, parser, tempName);
				}
				if (r_dlist != null) {
					// Defaults are set before the entry's own fields: header "_discussion", online
					// 1, shownotice "false" and type "4". do_dlist replaces stored rows by that
					// type.
					if ("element".equals(tempName)) {
						r_dEntity = new FriendEntity();
						r_dEntity.setUid(sessionUser.getUid());
						r_dEntity.setHeader("_discussion");
						r_dEntity.setIsonline(1);
						r_dEntity.setShownotice("false");
						r_dEntity.setType("4");
					}
					accept_dEntity(r_dEntity, parser, tempName);
				}
			}
			// This check also runs right after a nextText call in the same pass, because nextText
			// leaves the parser on that element's end tag. tempName still holds the element's
			// name, so leaf tags such as uid fall through here, and parser.next then moves past
			// them.
			if (parser.getEventType() == XmlPullParser.END_TAG) {

				if (r_user != null) {
					// The user buffer is saved here, before the closing xml tag needs userEntity.
					if ("userinfo".equals(tempName)) {
						do_user(r_user, friendIsonlineMap);
						r_user = null;
					}
				}
				if (r_clist != null) {
					if ("element".equals(tempName)) {
						// Each closed element is appended. At the coglist end tag, the whole list
						// replaces the stored branches.
						r_clist.add(r_cEntity);
						r_cEntity = null;
					}
					if ("coglist".equals(tempName)) {
						do_clist(r_clist);
						r_clist = null;
					}
				}
				if (cocfg != null) {
					if ("cocfg".equals(tempName)) {
						do_cocfg(cocfg);
						cocfg = null;
					}
				}
				if (isUsers) {
					if ("element".equals(tempName)) {
						// A users entry replaces any earlier entry with the same fid, including
						// the user's own entry if do_user added it first.
						friendIsonlineMap.put(r_cfEntity.getFid(), r_cfEntity);
						r_cfEntity = null;
					}
					if ("users".equals(tempName)) {
						isUsers = false;
					}
				}
				if (r_glist != null) {
					if ("element".equals(tempName)) {
						r_glist.add(r_gEntity);
						r_gEntity = null;
					}
					if ("glist".equals(tempName)) {
						do_glist(r_glist);
						r_glist = null;
					}
				}
				if (isFdlist) {
					if ("element".equals(tempName)) {
						// fdlist entries share the map with users entries. Whichever section comes
						// later wins for a repeated fid.
						friendIsonlineMap.put(r_gfEntity.getFid(), r_gfEntity);
						r_gfEntity = null;
					}
					if ("fdlist".equals(tempName)) {
						isFdlist = false;
					}
				}
				if (r_dlist != null) {
					if ("element".equals(tempName)) {
						r_dlist.add(r_dEntity);
						r_dEntity = null;
					}
					if ("dc".equals(tempName)) {
						do_dlist(r_dlist);
						r_dlist = null;
					}
				}
				// At the closing root tag the collected state is committed. Without a user row,
				// only the online map is published and null is returned.
				if ("xml".equals(tempName)) {

					PhoneApplication.getInstance().setFriendIsonlineMap(friendIsonlineMap);

					if (userEntity != null) {
						// The user row is saved again with tel, track, password and a fresh login
						// time. This runs even when userinfo did not change the row.
						userEntity.setTel(tel);
						userEntity.setTrack(sessionUser.getTrack());
						userEntity.setPassword(sessionUser.getPassword());
						userEntity.setLogintime(System.currentTimeMillis());
						db.update(userEntity);

						// For example, if StringUtils.getCoid() reports 0 and the row's coid is 5,
						// needflush is true; any other combination gives false. It is set after
						// db.update, so this update call does not carry it, but the returned
						// object does.
						if (StringUtils.getCoid() == 0 && userEntity.getCoid() > 0) {
							userEntity.setNeedflush(true);
						} else {
							userEntity.setNeedflush(false);
						}

						if (StringUtils.isNotEmpty(sync_name)) {
							// For example, sync_name "sid" and sync_value "abc" give the cookie
							// "sid=abc".
							String cookie = sync_name + "=" + sync_value;
							sessionUser.setCookie(cookie);
						}

						// coid and access come from the user row, which do_user filled from
						// userinfo, before they are written to the preferences.
						sessionUser.setCoid(userEntity.getCoid());
						sessionUser.setAccess(userEntity.getAccess());

						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PhoneApplication.getInstance());
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("uid", sessionUser.getUid());
						editor.putString("channel", sessionUser.getChannel());
						editor.putString("url", sessionUser.getUrl());
						editor.putString("location", sessionUser.getLocation());
						editor.putBoolean("isChecked", true);
						editor.putString("password", sessionUser.getPassword());
						editor.putLong("coid", sessionUser.getCoid());
						editor.putInt("csright", sessionUser.getCsright());
						editor.putString("track", sessionUser.getTrack());
						// The cookie is written only when present, so a cookie saved by an earlier
						// login stays when this response has none.
						if (StringUtils.isNotEmpty(sessionUser.getCookie())) {
							editor.putString("cookie", sessionUser.getCookie());
						}
						editor.putInt("access", sessionUser.getAccess());
						// commit writes synchronously, so the stored preferences are in place
						// before the session is published below.
						editor.commit();

						PhoneApplication.getInstance().setSessionUser(sessionUser);
					}

					// Runs only with an activity that is not redirecting. It executes the SQL
					// built by MsgViewSql.updateHasView2 for StringUtils.getUid(), then seeds the
					// system entries and preloads avatar bitmaps.
					if ((activity != null) && !activity.isRedirect()) {
						SqlInfo sqlInfo3 = new SqlInfo();
						sqlInfo3.setSql(MsgViewSql.getInstance().updateHasView2(StringUtils.getUid()));
						db.exeSqlInfo(sqlInfo3);

						initNoticeData(activity.getResources());
						generateMemoryHead();
					}

					return userEntity;
				}

			}

			parser.next();
		}

		// Reached when the parser is null or the events run out without a closing xml tag.
		return null;
	}

	/**
	 * Copies userinfo leaf tags onto the buffer. Numeric tags are parsed only when
	 * StringUtils.isNumeric accepts the text, otherwise the field is left as it was. csright is
	 * also copied to the session so that it reaches the preferences.
	 */
	private void accept_user(UserEntity r_user, XmlPullParser parser, String tempName) throws XmlPullParserException, IOException {
		if ("uid".equals(tempName)) {
			r_user.setUid(parser.nextText());
		}
		if ("header".equals(tempName)) {
			r_user.setHeader(parser.nextText());
		}
		if ("hdurl".equals(tempName)) {
			r_user.setHdurl(parser.nextText());
		}
		if ("nickname".equals(tempName)) {
			r_user.setNickname(parser.nextText());
		}
		if ("sign".equals(tempName)) {
			r_user.setSign(parser.nextText());
		}
		if ("gender".equals(tempName)) {
			r_user.setGender(parser.nextText());
		}
		if ("birthday".equals(tempName)) {
			r_user.setBirthday(parser.nextText());
		}
		if ("coid".equals(tempName)) {
			String p = parser.nextText();
			if (StringUtils.isNumeric(p)) {
				r_user.setCoid(Long.parseLong(p));
			}
		}
		if ("growth_cnt".equals(tempName)) {
			String p = parser.nextText();
			if (StringUtils.isNumeric(p)) {
				r_user.setGrowth(Long.parseLong(p));
			}
		}
		if ("access".equals(tempName)) {
			String p = parser.nextText();
			if (StringUtils.isNumeric(p)) {
				r_user.setAccess(Integer.valueOf(p));
			}
		}
		if ("csright".equals(tempName)) {
			String p = parser.nextText();
			if (StringUtils.isNumeric(p)) {
				r_user.setCsright(Integer.valueOf(p));
				sessionUser.setCsright(Integer.valueOf(p));
			}
		}
	}

	/**
	 * Maps branch tags: id becomes branchid, order becomes orderr. order is checked only for
	 * emptiness, so non-numeric text makes Integer.parseInt throw NumberFormatException, which
	 * propagates out of httpCallBack.
	 */
	private void accept_clist(CompanyBranchsEntity r_cEntity, XmlPullParser parser, String tempName) throws XmlPullParserException, IOException {

		if ("id".equals(tempName)) {
			String p = parser.nextText();
			if (StringUtils.isNumeric(p)) {
				r_cEntity.setBranchid(Long.parseLong(p));
			}
		}
		if ("coid".equals(tempName)) {
			String p = parser.nextText();
			if (StringUtils.isNumeric(p)) {
				r_cEntity.setCoid(Long.parseLong(p));
			}
		}
		if ("pid".equals(tempName)) {
			String p = parser.nextText();
			if (StringUtils.isNumeric(p)) {
				r_cEntity.setPid(Long.parseLong(p));
			}
		}
		if ("order".equals(tempName)) {
			String p = parser.nextText();
			if (StringUtils.isNotEmpty(p)) {
				r_cEntity.setOrderr(Integer.parseInt(p));
			}

		}
		if ("name".equals(tempName)) {
			r_cEntity.setName(parser.nextText());
		}
	}

	/**
	 * Only showonline is read. Text that is not numeric leaves the field unchanged.
	 */
	private void accept_cocfg(Cocfg cocfg, XmlPullParser parser, String tempName) throws XmlPullParserException, IOException {
		if ("showonline".equals(tempName)) {
			String p = parser.nextText();
			if (StringUtils.isNumeric(p)) {
				cocfg.showonline = Integer.parseInt(p);
			}
		}
	}

	/**
	 * In the users section the uid tag becomes the entry's fid, which is the key used in the
	 * online map.
	 */
	private void accept_cflist(FriendIsonlineEntity r_cfEntity, XmlPullParser parser, String tempName) throws XmlPullParserException, IOException {
		if ("uid".equals(tempName)) {
			r_cfEntity.setFid(parser.nextText());
		}
		if ("branchid".equals(tempName)) {

		}
		if ("isonline".equals(tempName)) {
			String p = parser.nextText();
			if (StringUtils.isNumeric(p)) {
				r_cfEntity.setIsonline(Integer.parseInt(p));
			}
		}
		if ("platform".equals(tempName)) {
			r_cfEntity.setPlatform(parser.nextText());
		}
	}

	/**
	 * Group fields are stored as text without any parsing, order included.
	 */
	private void accept_gEntity(GroupEntity r_gEntity, XmlPullParser parser, String tempName) throws XmlPullParserException, IOException {
		if ("gid".equals(tempName)) {
			r_gEntity.setGid(parser.nextText());
		}
		if ("order".equals(tempName)) {
			r_gEntity.setOrderr(parser.nextText());
		}
		if ("name".equals(tempName)) {
			r_gEntity.setName(parser.nextText());
		}
		if ("right".equals(tempName)) {
			r_gEntity.setRight(parser.nextText());
		}
	}

	/**
	 * In the fdlist section the key comes from a fid tag rather than the uid tag used in the users
	 * section.
	 */
	private void accept_gfEntity(FriendIsonlineEntity r_gfEntity, XmlPullParser parser, String tempName) throws XmlPullParserException, IOException {
		if ("fid".equals(tempName)) {
			r_gfEntity.setFid(parser.nextText());
		}
		if ("isonline".equals(tempName)) {
			String p = parser.nextText();
			if (StringUtils.isNumeric(p)) {
				r_gfEntity.setIsonline(Integer.parseInt(p));
			}
		}
		if ("platform".equals(tempName)) {
			r_gfEntity.setPlatform(parser.nextText());
		}
	}

	/**
	 * Discussion tags are remapped: id becomes fid, topic becomes markname, uid becomes createduid
	 * and size becomes sign. Empty read_record_type and is_invite default to "0" and an empty
	 * send_type to 0. A non-numeric send_type makes Integer.parseInt throw.
	 */
	private void accept_dEntity(FriendEntity r_dEntity, XmlPullParser parser, String tempName) throws XmlPullParserException, IOException {
		if ("id".equals(tempName)) {
			r_dEntity.setFid(parser.nextText());
		} else if ("topic".equals(tempName)) {
			r_dEntity.setMarkname(parser.nextText());
		} else if ("uid".equals(tempName)) {
			r_dEntity.setCreateduid(parser.nextText());
		} else if ("size".equals(tempName)) {
			r_dEntity.setSign(parser.nextText());
		} else if ("read_record_type".equals(tempName)) {
			String read_record_type = parser.nextText();
			if (StringUtils.isNotEmpty(read_record_type)) {
				r_dEntity.setRead_record_type(read_record_type);
			} else {
				r_dEntity.setRead_record_type("0");
			}
		}

		else if ("is_invite".equals(tempName)) {
			String is_invite = parser.nextText();
			if (StringUtils.isNotEmpty(is_invite)) {
				r_dEntity.setIs_invite(is_invite);
			} else {
				r_dEntity.setIs_invite("0");
			}
		}

		else if ("send_type".equals(tempName)) {
			String send_type = parser.nextText();
			if (StringUtils.isNotEmpty(send_type)) {
				r_dEntity.setSend_type(Integer.parseInt(send_type));
			} else {
				r_dEntity.setSend_type(0);
			}
		}

		else if ("hdurl".equals(tempName)) {
			r_dEntity.setHdurl(parser.nextText());
		}
	}

	/**
	 * Does nothing when the buffer has no uid. An existing row gets the profile fields copied over
	 * and is updated; otherwise the buffer itself gets mainPageIndex 1, is saved, and becomes
	 * userEntity. Exceptions are printed and swallowed, so parsing goes on.
	 */
	private void do_user(UserEntity r_user, HashMap<String, FriendIsonlineEntity> friendIsonlineMap) {

		if (r_user != null && StringUtils.isNotEmpty(r_user.getUid())) {
			try {

				if (userEntity != null) {
					userEntity.setPassword(sessionUser.getPassword());
					userEntity.setOnlinestatus(isonline);
					userEntity.setLogintime(System.currentTimeMillis());
					userEntity.setHeader(r_user.getHeader());
					userEntity.setHdurl(r_user.getHdurl());
					userEntity.setNickname(r_user.getNickname());
					userEntity.setSign(r_user.getSign());
					userEntity.setGender(r_user.getGender());
					userEntity.setBirthday(r_user.getBirthday());
					userEntity.setCoid(r_user.getCoid());
					userEntity.setGrowth(r_user.getGrowth());
					userEntity.setAccess(r_user.getAccess());
					userEntity.setCsright(r_user.getCsright());
					userEntity.setMst(mst);
					userEntity.setCst(cst);
					userEntity.setTel(tel);
					userEntity.setTrack(sessionUser.getTrack());
					db.update(userEntity);
				} else {
					r_user.setOnlinestatus(isonline);
					r_user.setPassword(sessionUser.getPassword());
					r_user.setMainPageIndex(1);
					r_user.setLogintime(System.currentTimeMillis());
					r_user.setMst(mst);
					r_user.setCst(cst);
					r_user.setTel(tel);
					r_user.setTrack(sessionUser.getTrack());
					userEntity = r_user;
					db.save(r_user);
				}

				// 修改自己的状态当登录时
				if (mst >= 6) {
					FriendIsonlineEntity friendIsonlineEntity = new FriendIsonlineEntity();
					friendIsonlineEntity.setFid(sessionUser.getUid());
					friendIsonlineEntity.setIsonline(isonline);
					friendIsonlineEntity.setPlatform("2");
					friendIsonlineMap.put(sessionUser.getUid(), friendIsonlineEntity);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the branches stored under the user row's coid, or under coid 0 when there is no
	 * row, inside one transaction. An empty list leaves stored branches untouched. If a save
	 * throws, the exception is ignored and the transaction ends without being marked successful.
	 */
	private void do_clist(List<CompanyBranchsEntity> r_clist) {
		if (r_clist != null && r_clist.size() > 0) {
			try {
				long coid = 0;
				if (userEntity != null) {
					coid = userEntity.getCoid();
				}

				db.beginTransaction();
				db.deleteByWhere(CompanyBranchsEntity.class, "coid = '" + coid + "'");
				for (CompanyBranchsEntity entity : r_clist) {
					db.save(entity);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Stores showonline in the default preferences, where other code can read it.
	 */
	private void do_cocfg(Cocfg cocfg) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PhoneApplication.getInstance());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("showonline", cocfg.showonline);
		editor.commit();
	}

	/**
	 * Deletes all groups of the session uid, then inserts three fixed groups (gid 0, -1 and -2
	 * with orders 99, 100 and 101) followed by the server's groups. An empty list changes nothing.
	 * initNoticeData adds the same three fixed groups if they are missing.
	 */
	private void do_glist(List<GroupEntity> r_glist) {
		if (r_glist != null && r_glist.size() > 0) {
			try {
				db.beginTransaction();
				db.deleteByWhere(GroupEntity.class, "uid = '" + escapeSql(sessionUser.getUid()) + "'");

				GroupEntity entity1 = new GroupEntity();
				entity1.setUid(sessionUser.getUid());
				entity1.setGid("0");
				entity1.setName("我的好友");
				entity1.setOrderr("99");
				GroupEntity entity2 = new GroupEntity();
				entity2.setUid(sessionUser.getUid());
				entity2.setGid("-1");
				entity2.setName("黑名单");
				entity2.setOrderr("100");
				GroupEntity entity3 = new GroupEntity();
				entity3.setUid(sessionUser.getUid());
				entity3.setGid("-2");
				entity3.setName("陌生人");
				entity3.setOrderr("101");

				db.save(entity1);
				db.save(entity2);
				db.save(entity3);

				for (GroupEntity entity : r_glist) {
					db.save(entity);
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	private void do_dlist(List<FriendEntity> r_dlist) {
		if (r_dlist != null && r_dlist.size() > 0) {
			try {
				// Existing type-4 message views are read before the delete so they can be restored
				// for entries that are still listed.
				List<MsgViewEntity> mvlist = db.findAllByWhere(MsgViewEntity.class, "uid='" + escapeSql(sessionUser.getUid()) + "' and type='4'");

				db.beginTransaction();
				db.deleteByWhere(FriendEntity.class, "uid = '" + escapeSql(sessionUser.getUid()) + "' and type='4'");
				db.deleteByWhere(MsgViewEntity.class, "uid='" + escapeSql(sessionUser.getUid()) + "' and type='4'");

				// Each entry gets its pinyin set, is saved, and then the first view with the same
				// fid is refreshed and saved again. For example, with stored views for A and B and
				// a response listing only A, just A's view returns.
				for (FriendEntity entity : r_dlist) {

					CharacterParser.getInstance().setPinyin(entity, StringUtils.getUsername(entity));
					db.save(entity);
					if (mvlist != null && mvlist.size() > 0) {
						for (MsgViewEntity mv : mvlist) {
							if (entity.getFid().equals(mv.getFid())) {
								mv.setName(entity.getMarkname());
								mv.setHead("_discussion");
								mv.setHdurl(entity.getHdurl());
								mv.setIsonline(1);
								db.save(mv);
								break;
							}
						}
					}
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Adds fixed system entries only when the check query finds none, so repeated calls do not
	 * duplicate them. Each block saves a friend row and, for some, a notice row, then a message
	 * view if getSqlByCountOne1 returns nothing. Any exception aborts the remaining blocks and is
	 * only printed.
	 */
	public void initNoticeData(Resources resources) {
		if (db != null) {
			try {

				List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid='" + escapeSql(StringUtils.getUid()) + "' and fid='14' and type='9'");
				if (flist == null || flist.size() < 1) {
					FriendEntity fentity = new FriendEntity();
					fentity.setUid(StringUtils.getUid());
					fentity.setFid("14");
					fentity.setType("9");
					fentity.setNickname("备忘提醒");
					fentity.setHeader("_notice");
					fentity.setShownotice("false");
					db.save(fentity);

					// 消息表
					NoticeEntity notice1 = null;
					notice1 = new NoticeEntity();
					notice1.setFid("14");
					notice1.setType("1");
					notice1.setUid(StringUtils.getUid());
					notice1.setHasview("0");
					notice1.setCreatetime(System.currentTimeMillis());
					notice1.setTitle(resources.getString(R.string.notice));
					notice1.setContent(resources.getString(R.string.noticeinit));
					db.save(notice1);

					List<MsgViewEntity> mvlist = db.findAllBySql(MsgViewEntity.class,
							MsgViewSql.getInstance().getSqlByCountOne1(StringUtils.getUid(), "14", "9"));
					if (mvlist == null || mvlist.size() < 1) {
						MsgViewEntity entity;
						entity = new MsgViewEntity();

						entity.setUid(StringUtils.getUid());
						entity.setFid("14");
						entity.setType("9");
						entity.setHead("_notice");
						entity.setName(resources.getString(R.string.notice));
						entity.setContent(resources.getString(R.string.noticeinit));
						entity.setTime(System.currentTimeMillis());
						entity.setUnview(0);
						db.save(entity);
					}
				}

				List<FriendEntity> flist2 = db.findAllByWhere(FriendEntity.class, "uid='" + escapeSql(StringUtils.getUid()) + "' and fid='16' and type='12'");
				if (flist2 == null || flist2.size() < 1) {
					FriendEntity fEntity = new FriendEntity();
					// 好友列表
					fEntity.setType("12");
					fEntity.setShownotice("false");
					fEntity.setUid(StringUtils.getUid());
					fEntity.setFid("16");
					fEntity.setHeader("_conotice");
					fEntity.setIsonline(1);
					fEntity.setNickname("企业公告");
					db.save(fEntity);

					// 消息表
					long time = System.currentTimeMillis() + 1000;
					CompanyNotice entity = new CompanyNotice();
					entity.setUid(StringUtils.getUid());
					entity.setTitle(resources.getString(R.string.conoticeinit));
					entity.setCreatetime(time);
					db.save(entity);

					List<MsgViewEntity> mvlist = db.findAllBySql(MsgViewEntity.class,
							MsgViewSql.getInstance().getSqlByCountOne1(StringUtils.getUid(), "16", "12"));
					if (mvlist == null || mvlist.size() < 1) {
						MsgViewEntity entity3 = new MsgViewEntity();
						entity3.setUid(StringUtils.getUid());
						entity3.setFid("16");
						entity3.setType("12");
						entity3.setHead("_conotice");
						entity3.setName("企业公告");
						entity3.setContent(resources.getString(R.string.conoticeinit));
						entity3.setTime(time);
						entity3.setUnview(0);
						db.save(entity3);
					}
				}

				List<FriendEntity> cflist = db.findAllByWhere(FriendEntity.class, "uid='" + escapeSql(StringUtils.getUid()) + "' and fid='19' and type='15'");
				if (cflist == null || cflist.size() < 1) {
					FriendEntity fentity = new FriendEntity();
					fentity.setUid(StringUtils.getUid());
					fentity.setFid("19");
					fentity.setType("15");
					fentity.setNickname("通讯录好友");
					fentity.setHeader("_contactsfriends");
					fentity.setShownotice("false");
					db.save(fentity);

					List<MsgViewEntity> mvlist = db.findAllBySql(MsgViewEntity.class,
							MsgViewSql.getInstance().getSqlByCountOne1(StringUtils.getUid(), "19", "15"));
					if (mvlist == null || mvlist.size() < 1) {
						MsgViewEntity entity;
						entity = new MsgViewEntity();
						entity.setUid(StringUtils.getUid());
						entity.setFid("19");
						entity.setType("15");
						entity.setHead("_contactsfriends");
						entity.setName(resources.getString(R.string.contacts_friends));
						entity.setContent(resources.getString(R.string.click_find_contacts_friends));
						entity.setTime(System.currentTimeMillis());
						entity.setUnview(0);
						db.save(entity);
					}
				}

				// For example, csright 2 with coid 7 creates the entry; csright 1 with coid 7
				// deletes the friend and view rows; coid 0 creates it whatever csright is.
				if ((StringUtils.getCsright() == 2 && StringUtils.getCoid() > 0) || StringUtils.getCoid() == 0) {
					List<FriendEntity> flist3 = db.findAllByWhere(FriendEntity.class, "uid='" + escapeSql(StringUtils.getUid()) + "' and fid='15' and type='10'");
					if (flist3 == null || flist3.size() < 1) {
						FriendEntity fentity = new FriendEntity();

						fentity.setUid(StringUtils.getUid());
						fentity.setShownotice("false");
						fentity.setFid("15");
						fentity.setType("10");
						fentity.setHeader("_customer");
						fentity.setNickname("网上客服");
						db.save(fentity);

						List<MsgViewEntity> mvlist = db.findAllBySql(MsgViewEntity.class,
								MsgViewSql.getInstance().getSqlByCountOne1(StringUtils.getUid(), "15", "10"));
						if (mvlist == null || mvlist.size() < 1) {
							MsgViewEntity entity;
							entity = new MsgViewEntity();
							entity.setUid(StringUtils.getUid());
							entity.setFid("15");
							entity.setType("10");
							entity.setHead("_customer");
							entity.setName(resources.getString(R.string.customer));
							entity.setContent(resources.getString(R.string.customerinit));
							// Two seconds ahead of now.
							entity.setTime(System.currentTimeMillis() + 2000);
							entity.setUnview(0);
							db.save(entity);
						}
					}
				} else {
					db.deleteByWhere(FriendEntity.class, "uid='" + escapeSql(StringUtils.getUid()) + "' and fid='15' and type='10'");

					db.deleteByWhere(MsgViewEntity.class, "uid='" + escapeSql(StringUtils.getUid()) + "' and fid='15' and type='10'");
				}

				// This delete has no uid filter, so it removes type-11 views of every user stored
				// here.
				db.deleteByWhere(MsgViewEntity.class, "type='11'");

				List<FriendEntity> oamessagelist = db.findAllByWhere(FriendEntity.class,
						"uid='" + escapeSql(StringUtils.getUid()) + "' and type in ('21','22','23','24','25','26','27')");
				if (oamessagelist == null || oamessagelist.size() < 1) {
					FriendEntity fEntity;
					// Runs for i from 21 to 26 and creates six rows. Each row's type is i and its
					// fid is i plus 2, so type 21 gets fid 23 and type 26 gets fid 28.
					for (int i = 21; i < 27; i++) {
						fEntity = new FriendEntity();
						fEntity.setUid(StringUtils.getUid());
						switch (i) {
						case 21:
							fEntity.setFid("23");
							fEntity.setType("21");
							fEntity.setNickname(resources.getString(R.string.work1));
							fEntity.setHeader("_toexamine");
							break;
						case 22:
							fEntity.setFid("24");
							fEntity.setType("22");
							fEntity.setNickname(resources.getString(R.string.work4));
							fEntity.setHeader("_todotask");
							break;
						case 23:
							// 会议提醒
							fEntity.setFid("25");
							fEntity.setType("23");
							fEntity.setNickname(resources.getString(R.string.work13));
							fEntity.setHeader("_meetingremind");
							break;
						case 24:
							// 工作总结
							fEntity.setFid("26");
							fEntity.setType("24");
							fEntity.setNickname(resources.getString(R.string.work16));
							fEntity.setHeader("_workersummery");
							break;
						case 25:
							// 个人总结
							fEntity.setFid("27");
							fEntity.setType("25");
							fEntity.setNickname(resources.getString(R.string.work15));
							fEntity.setHeader("_mysummery");
							break;
						case 26:
							fEntity.setFid("28");
							fEntity.setType("26");
							fEntity.setNickname(resources.getString(R.string.work2));
							fEntity.setHeader("_myapply");
							break;
						}
						fEntity.setShownotice("false");// 当前未读消息的提醒消息
						// 好友描述信息
						fEntity.setDescription(null);
						// 图片地址
						fEntity.setHdurl(null);
						// addtime is stored as text holding the current milliseconds.
						fEntity.setAddtime(System.currentTimeMillis() + "");
						db.save(fEntity);
					}
				}

				// Each fixed group is checked and inserted on its own, so only the missing ones
				// are added.
				List<GroupEntity> gid0 = db.findAllByWhere(GroupEntity.class, "uid='" + escapeSql(StringUtils.getUid()) + "' and gid='0'");
				if (gid0 == null || gid0.size() < 1) {
					GroupEntity entity = new GroupEntity();
					entity.setUid(StringUtils.getUid());
					entity.setGid("0");
					entity.setName("我的好友");
					entity.setOrderr("99");
					db.save(entity);
				}

				List<GroupEntity> gid1 = db.findAllByWhere(GroupEntity.class, "uid='" + escapeSql(StringUtils.getUid()) + "' and gid='-1'");
				if (gid1 == null || gid1.size() < 1) {
					GroupEntity entity = new GroupEntity();
					entity.setUid(StringUtils.getUid());
					entity.setGid("-1");
					entity.setName("黑名单");
					entity.setOrderr("100");
					db.save(entity);
				}

				List<GroupEntity> gid2 = db.findAllByWhere(GroupEntity.class, "uid='" + escapeSql(StringUtils.getUid()) + "' and gid='-2'");
				if (gid2 == null || gid2.size() < 1) {
					GroupEntity entity = new GroupEntity();
					entity.setUid(StringUtils.getUid());
					entity.setGid("-2");
					entity.setName("陌生人");
					entity.setOrderr("101");
					db.save(entity);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Collects the distinct non-empty hdurls of friends with types 1 to 5, adds the user's own
	 * hdurl, and loads each from the disk cache into the memory cache in two forms. For img/7.png
	 * those are the key img/7.png_100x100.png and the plain img/7.png. Bitmaps are decoded with a
	 * 100x100 request in RGB_565.
	 */
	public void generateMemoryHead() {
		try {
			List<FriendEntity> friends = db.findAllBySql(FriendEntity.class,
					"select hdurl from friendTB where  uid = '" + escapeSql(StringUtils.getUid())
							+ "' and type in ('1','2','3','4','5') and hdurl is not null  group by uid,fid");
			List<String> hdurllist = new ArrayList<String>();
			if (friends != null && friends.size() > 0) {
				for (FriendEntity f : friends) {
					if (StringUtils.isNotEmpty(f.getHdurl()) && !hdurllist.contains(f.getHdurl())) {
						hdurllist.add(f.getHdurl());
					}
				}
			}

			if(userEntity != null && StringUtils.isNotEmpty(userEntity.getHdurl()) && !hdurllist.contains(userEntity.getHdurl())){
				hdurllist.add(userEntity.getHdurl());
			}

			if (hdurllist != null && hdurllist.size() > 0) {
				BitmapSize bitmapSize = new BitmapSize(100, 100);

				// Memory-cache keys are taken once before the loop. Bitmaps already cached under
				// either key are not loaded again.
				Collection<String> keys = imageLoader.getMemoryCache().keys();

				for (String hdurl : hdurllist) {
					if (StringUtils.isNotEmpty(hdurl) && hdurl.indexOf(".") != -1) {
						// The extension is everything from the last dot, so the thumbnail key is
						// the hdurl, then _100x100, then that suffix.
						String imageUri = hdurl + "_100x100" + hdurl.substring(hdurl.lastIndexOf("."));
						if (!keys.contains(imageUri)) {
							File file = imageLoader.getDiskCache().get(imageUri);
							if (file != null && file.exists()) {
								FileInputStream fis = null;
								Bitmap bitmap = null;
								try {
									fis = new FileInputStream(file);
									// A decode failure is printed and that file is skipped. The
									// stream is closed in finally whether or not decoding
									// succeeds.
									bitmap = BitmapDecoder.decodeSampledBitmapFromDescriptor(file.getPath(), fis.getFD(), bitmapSize, Bitmap.Config.RGB_565);
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									IOUtils.closeQuietly(fis);
								}

								if (bitmap != null) {
									imageLoader.getMemoryCache().put(imageUri, bitmap);
								}
							}
						}

						// The plain hdurl is loaded independently, so a missing thumbnail file
						// does not stop the full-size image from being cached.
						if (!keys.contains(hdurl)) {
							File file = imageLoader.getDiskCache().get(hdurl);
							if (file != null && file.exists()) {
								FileInputStream fis = null;
								Bitmap bitmap = null;
								try {
									fis = new FileInputStream(file);
									bitmap = BitmapDecoder.decodeSampledBitmapFromDescriptor(file.getPath(), fis.getFD(), bitmapSize, Bitmap.Config.RGB_565);
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									IOUtils.closeQuietly(fis);
								}

								if (bitmap != null) {
									imageLoader.getMemoryCache().put(hdurl, bitmap);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public FinalDb getDb() {
		return db;
	}

	/**
	 * Later reads and writes go to the new database. Parsed state such as userEntity and
	 * sessionUser is kept.
	 */
	public void setDb(FinalDb db) {
		this.db = db;
	}

}
