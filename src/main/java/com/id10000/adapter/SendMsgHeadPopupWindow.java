/*
 * Builds and runs two full-screen popups over SendMsgActivity. The first is for a discussion: a
 * member grid plus rows for the topic, my nickname, roaming, reminders, invites, admins, exit and
 * the QR code. The second is for one contact: three swipeable pages of basic, company and work
 * info. createHeadDiscussionPopupWindow or createHeadFriendPopupWindow must run first, because the
 * other public methods read the views and adapters they store in fields. Later calls such as
 * setList, setName, updatemymarkname, setRemind and the flush methods rewrite those stored views
 * in place. Database reads go through FinalDb with values quoted by sqlString, and server calls go
 * through the Http singletons.
 */
package com.id10000.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.discussion.DiscussionHeadAdapter;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.entity.CompanyEntity;
import com.id10000.db.entity.DiscussionUserEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.GroupEntity;
import com.id10000.db.entity.WorkInfoEntity;
import com.id10000.db.sqlvalue.RegionsSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.ChinaDate;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.MyGridView;
import com.id10000.http.CompanyHttp;
import com.id10000.http.DiscussionHttp;
import com.id10000.http.FriendHttp;
import com.id10000.http.UserHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.EditDiscussionTopicActivity;
import com.id10000.ui.FriendConfirmActivity;
import com.id10000.ui.FriendDiscussionActivity;
import com.id10000.ui.FriendGroupSelectActivity;
import com.id10000.ui.FriendRemarkActivity;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.discussion.DiscPeopleActivity;
import com.id10000.ui.discussion.DiscussionInfoActivity;
import com.id10000.ui.discussion.DiscussionManageActivity;
import com.id10000.ui.findfriend.entity.RecommendDiscussion;
import com.id10000.ui.myqrcode.MyQrCodeActivity;
import com.id10000.ui.privatecircle.MyTrendActivity;
import com.id10000.ui.record.DiscussionRoamingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance holds at most one discussion popup and one contact popup, each in its own field.
 * The create methods rebuild or reuse them.
 */
public class SendMsgHeadPopupWindow {
	/**
	 * Discussion popup. Each createHeadDiscussionPopupWindow call replaces it, and dismiss closes
	 * it.
	 */
	private PopupWindow mPopWin;
	/**
	 * Contact popup. It is kept across createHeadFriendPopupWindow calls for the same contact and
	 * rebuilt when the contact changes.
	 */
	private PopupWindow mPopWinF;
	private MyGridView dicussionHeadGy;
	private LinearLayout ll_discssion_setting;
	private LinearLayout ll_name;
	private LinearLayout ll_mymarkname;
	private LinearLayout ll_roaming;
	private LinearLayout ll_remind;
	private LinearLayout ll_isinvite;
	private LinearLayout ll_admin;
	private LinearLayout ll_logout;
	private TextView tv_name;
	private TextView tv_mymarkname;
	private TextView tv_count;
	private TextView tv_remind;
	private TextView tv_isinvite;
	private TextView tv_admin;
	private LinearLayout ll_group;
	private LinearLayout ll_remark;
	private LinearLayout ll_qrcode;
	private TextView tv_groupName;
	private TextView tv_description;
	private LinearLayout layout;
	private DiscussionHeadAdapter adapter;
	/**
	 * Comma-separated fids of all current discussion members, for example "7,9,12", sent to
	 * FriendDiscussionActivity. It stays null until a non-empty member list has been seen, and
	 * grid clicks are ignored while it is null.
	 */
	private StringBuffer uids;
	/**
	 * Thumbnail size factor: screen width divided by widthPx with integer division. For example,
	 * 1080 / 240 = 4, 1000 / 240 = 4 and 720 / 240 = 3.
	 */
	private int scale;
	/**
	 * Role of the logged-in user in the discussion, copied from that user's member entry. A value
	 * of "1" or "2" shows the invite and admin rows. It is reset to empty before each member scan,
	 * so a list without the user clears it.
	 */
	String roleid;
	/**
	 * Contact shown in the contact popup. Every page filler reads it, and
	 * createHeadFriendPopupWindow compares it with the next contact to decide whether to reuse the
	 * popup.
	 */
	private FriendEntity fEntity;
	/**
	 * Latest discussion name and my nickname in it. They are kept in fields so the click listeners
	 * read the values later set by setName and updatemymarkname, not the values captured at
	 * creation.
	 */
	private String fname;
	private String fmymarkname;
	/**
	 * Filled by hasThisFriend whenever its query finds a row, even when it then returns false.
	 */
	private String gid;
	private String groupName;
	private String description;
	/**
	 * Fallback discussion row. createRemindView replaces it with the stored type '4' row, and
	 * setList reads its invite flag only when discEntity is null.
	 */
	private FriendEntity entity = new FriendEntity();
	/**
	 * Discussion entity passed to the last createHeadDiscussionPopupWindow call; setList reads its
	 * invite flag.
	 */
	private FriendEntity discEntity;
	/**
	 * The three contact pages in order: basic info, company info, work info. The pager adapter and
	 * the flush methods index into it by position 0, 1 and 2.
	 */
	List<View> infolist = new ArrayList<View>();
	/**
	 * Pager adapter over infolist. The flush methods call notifyDataSetChanged on it only when
	 * their flush flag is true.
	 */
	PagerAdapter adapter2;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options2;// 图片显示参数设置
	/**
	 * Reference width in pixels that scale is measured against.
	 */
	private int widthPx = 240;

	/**
	 * Inflates the discussion popup, shows it below tv_show, and fills the name, nickname, member
	 * count and remind text. It then builds the member grid and wires every row to its screen or
	 * dialog. The listeners capture this call's uid, fid, db and activity, so later clicks act on
	 * them.
	 */
	public void createHeadDiscussionPopupWindow(final String uid,
			final String fid, int send_type, String sign, TextView tv_show,
			final FriendEntity e, final SendMsgActivity activity,
			List<DiscussionUserEntity> dlist, String name, String mymarkname,
			DisplayImageOptions options, FinalDb db, float density, int widthPixels) {
		// Cleared first so that a user missing from dlist gets no admin rows.
		roleid = "";
		discEntity = e;
		// Options for the private-circle thumbnails in flushbaseinfo: memory cache only, no disk
		// cache, integer sample-size decoding, and RGB_565 bitmaps at two bytes per pixel.
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo_load)
				.showImageForEmptyUri(R.drawable.img_fail)
				.showImageOnFail(R.drawable.img_fail)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Integer division, as described at the field. createHeadFriendPopupWindow computes it the
		// same way.
		scale = widthPixels / widthPx;
		layout = (LinearLayout) LayoutInflater.from(activity).inflate(
				R.layout.popup_sendmesg_discussion_info, null);
		LinearLayout ll_bg = (LinearLayout) layout.findViewById(R.id.ll_bg);
		dicussionHeadGy = (MyGridView) layout.findViewById(R.id.dicussionHeadGy);
		ll_discssion_setting = (LinearLayout)layout.findViewById(R.id.ll_discssion_setting);
		ll_name = (LinearLayout)layout.findViewById(R.id.ll_name);
		ll_mymarkname = (LinearLayout)layout.findViewById(R.id.ll_mymarkname);
		ll_roaming = (LinearLayout)layout.findViewById(R.id.ll_roaming);
		ll_remind = (LinearLayout)layout.findViewById(R.id.ll_remind);
		ll_isinvite = (LinearLayout)layout.findViewById(R.id.ll_isinvite);
		ll_admin = (LinearLayout)layout.findViewById(R.id.ll_admin);
		ll_logout = (LinearLayout)layout.findViewById(R.id.ll_logout);
		tv_name = (TextView)layout.findViewById(R.id.tv_name);
		tv_mymarkname = (TextView)layout.findViewById(R.id.tv_mymarkname);
		tv_count = (TextView)layout.findViewById(R.id.tv_count);
		tv_remind = (TextView)layout.findViewById(R.id.tv_remind);
		tv_isinvite = (TextView)layout.findViewById(R.id.tv_isinvite);
		tv_admin = (TextView)layout.findViewById(R.id.tv_admin);
		ll_qrcode = (LinearLayout)layout.findViewById(R.id.ll_qrcode);
		// Dims the backdrop: alpha 120 out of 255 leaves it about half transparent.
		ll_bg.getBackground().setAlpha(120);
		// Full screen and focusable, so the popup takes key and touch input while it is shown.
		mPopWin = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// A non-null background lets the popup react to outside touches and the back key on older
		// platform versions.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.setAnimationStyle(android.R.style.Animation_Dialog);
		// 记录下名字
		fname = name;
		fmymarkname = mymarkname;
		// Shifted up by 5 dp, truncated toward zero: density 1.5 gives -7 px and density 2.0 gives
		// -10 px. Texts set after this still appear, because the views are already inside the
		// shown popup.
		mPopWin.showAsDropDown(tv_show, 0, (int) (-5 * density));

		mPopWin.update();
		tv_name.setText(name);
		tv_mymarkname.setText(mymarkname);
		
		// The count comes from the dlist size when there are members, else from sign when
		// StringUtils.isNumeric accepts it, else zero. For example, an empty dlist with sign "12"
		// shows "12 人".
		if (dlist != null && dlist.size() > 0) {
			tv_count.setText(dlist.size()+" 人");
		} else if ( StringUtils.isNumeric(sign) ) {
			tv_count.setText(sign+" 人");
		} else {
			tv_count.setText("0 人");
		}
		
		// send_type 0 to 3 picks one of four remind strings; any other value leaves the layout's
		// own text. setRemind repeats this mapping.
		if (send_type == 0) {
			tv_remind.setText(R.string.remind_setting_t1);
		} else if (send_type == 1) {
			tv_remind.setText(R.string.remind_setting_t2);
		} else if (send_type == 2) {
			tv_remind.setText(R.string.remind_setting_t3);
		} else if (send_type == 3) {
			tv_remind.setText(R.string.remind_setting_t4);
		}
		// Grid data is the first five members followed by a sentinel entry with id -1, which the
		// click handler treats as the add-member tile. Eight members give six items; no members
		// give just the tile.
		List<DiscussionUserEntity> list = new ArrayList<DiscussionUserEntity>();
		if (dlist != null && dlist.size() > 0) {
			uids = new StringBuffer();
			for (int i = 0; i < dlist.size(); i++) {
				DiscussionUserEntity dEntity = dlist.get(i);
				String dfid = dEntity.getFid();
				// The length check keeps a leading comma out: fids 7 then 9 give "7", then "7,9".
				if (uids != null && uids.length() > 0) {
					uids.append("," + dfid);
				} else {
					uids.append(dfid);
				}
				// Only the first five members appear in the grid, but every member goes into uids
				// and the role check.
				if (i < 5) {
					list.add(dEntity);
				}
				// 记录当前登陆人的角色
				if (uid.equals(dfid)) {
					roleid = dEntity.getRoleid();
				}
			}
			DiscussionUserEntity e2 = new DiscussionUserEntity();
			e2.setId(-1L);
			list.add(e2);
		} else {
			DiscussionUserEntity e2 = new DiscussionUserEntity();
			e2.setId(-1L);
			list.add(e2);
		}
		//判断是否为管理员显示权限
		if (StringUtils.isNotEmpty(roleid) && (roleid.equals("1") || roleid.equals("2"))) {
			ll_isinvite.setVisibility(View.VISIBLE);
			ll_admin.setVisibility(View.VISIBLE);
			// An invite flag of "1" shows the enabled text; anything else, including null, shows
			// the disabled text.
			if ( e.getIs_invite() != null && e.getIs_invite().equals("1") ) {
				tv_isinvite.setText(R.string.discussion_isinvite_true);
			} else {
				tv_isinvite.setText(R.string.discussion_isinvite_false);
			}
		}
		// The adapter also gets the activity's name map and the caller's image options.
		adapter = new DiscussionHeadAdapter(list,
				activity.getDiscussionNameMap(), options, activity);

		dicussionHeadGy.setAdapter(adapter);
		dicussionHeadGy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				DiscussionUserEntity entity = (DiscussionUserEntity) parent
						.getItemAtPosition(position);
				// Ignored until uids is built. The sentinel tile opens FriendDiscussionActivity
				// with request code 10, and any real member opens DiscPeopleActivity with code 11.
				// These codes tell the activity which result comes back.
				if (uids != null) {
					if (entity.getId() == -1) {
						Intent intent = new Intent();
						intent.setClass(activity,
								FriendDiscussionActivity.class);
						intent.putExtra("did", fid);
						intent.putExtra("uids", uids.toString());
						intent.putExtra("title", R.string.adddiscussionuser);
						activity.startActivityForResult(intent, 10);
					} else {
						Intent intent = new Intent();
						intent.setClass(activity, DiscPeopleActivity.class);
						intent.putExtra("uid", uid);
						intent.putExtra("did", fid);
						intent.putExtra("roleid", roleid);
						activity.startActivityForResult(intent, 11);
					}
				}
			}
		});
		ll_name.setOnClickListener(new View.OnClickListener() {
			//跳转话题
			@Override
			public void onClick(View arg0) {
				RecommendDiscussion entity = new RecommendDiscussion();
				Intent intent = new Intent();
				intent.setClass(activity, DiscussionInfoActivity.class);
				// fid must be a decimal number here, or Long.parseLong throws a
				// NumberFormatException.
				entity.setId(Long.parseLong(fid));
				// Reads the field, so a later setName is reflected in the topic screen.
				entity.setTopic(fname);
				intent.putExtra("roleid", roleid);
				intent.putExtra("entity", entity);
				activity.startActivity(intent);
			}
		});
		ll_mymarkname.setOnClickListener(new View.OnClickListener() {
			/**跳转我在此讨论组中的昵称*/
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(activity,EditDiscussionTopicActivity.class);
				intent.putExtra("uid", StringUtils.getUid());
				intent.putExtra("did", e.getFid());
				intent.putExtra("topic", fmymarkname);
				// Type 1 asks EditDiscussionTopicActivity to edit my nickname in this discussion;
				// request code 14 routes the result back.
				intent.putExtra("type", 1);// 1代表改我的在讨论组中名称
				activity.startActivityForResult(intent, 14);
			}
		});
		ll_roaming.setOnClickListener(new View.OnClickListener() {
			/**跳转漫游*/
			@Override
			public void onClick(View arg0) {
				Intent intent2 = new Intent();
				intent2.setClass(activity, DiscussionRoamingActivity.class);
				intent2.putExtra("uid", uid);
				intent2.putExtra("did", fid);
				// leftText carries a string resource id, not text.
				intent2.putExtra("leftText", R.string.talkinfo);
				activity.startActivity(intent2);
			}
		});
		ll_discssion_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//前往讨论组人员设置页面
				Intent intent = new Intent();
				intent.setClass(activity, DiscPeopleActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("did", fid);
				intent.putExtra("roleid", roleid);
				// Same screen and request code 11 as a tap on a member in the grid.
				activity.startActivityForResult(intent, 11);
			}
		});
		ll_remind.setOnClickListener(new View.OnClickListener() {
			/**设置讨论组消息提醒*/
			@Override
			public void onClick(View arg0) {
				// Passes the current fname, not the name given at creation.
				createRemindView(activity,fname,uid,fid,db);
			}
		});
		ll_isinvite.setOnClickListener(new View.OnClickListener() {
			/**设置讨论组可否邀请*/
			@Override
			public void onClick(View arg0) {
				// Reads the flag from e at click time, so the dialog ticks whatever e holds when
				// it is opened.
				createIsinviteView(activity, e.getIs_invite(), uid, fid,db);
			}
		});
		ll_admin.setOnClickListener(new View.OnClickListener() {
			/**设置管理员*/
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(activity, DiscussionManageActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("did", fid);
				intent.putExtra("roleid", roleid);
				// The admin screen shares request code 11 with the member screens.
				activity.startActivityForResult(intent, 11);
			}
		});
		ll_logout.setOnClickListener(new View.OnClickListener() {
			/**退出讨论组*/
			@Override
			public void onClick(View arg0) {
				createLogoutView(uid,fid,db,activity);
			}
		});
		ll_qrcode.setOnClickListener(new View.OnClickListener() {
			//跳转讨论组二维码
			@Override
			public void onClick(View arg0) {
				Intent intent2 = new Intent();
				intent2.setClass(activity, MyQrCodeActivity.class);
				intent2.putExtra("type", 2);
				intent2.putExtra("disc_id", fid);
				// Uses the name passed at creation, so a later setName does not change what the QR
				// screen receives.
				intent2.putExtra("dname", name);
				activity.startActivity(intent2);
			}
		});
		ll_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Touching the dimmed backdrop closes the popup.
				dismiss(activity);
			}
		});
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Tells the activity the settings popup is gone, however it was closed.
				activity.setShowSetting(false);
			}
		});
	}

	/**
	 * Closes the discussion popup; does nothing before the first createHeadDiscussionPopupWindow
	 * call.
	 */
	public void dismiss(SendMsgActivity activity) {
		if (mPopWin != null) {
			mPopWin.dismiss();
		}
	}

	/**
	 * Refreshes the member grid, count and role rows from a new member list. It repeats the list
	 * and uids building of createHeadDiscussionPopupWindow, but takes the user id from
	 * StringUtils.getUid(). It also hides the invite and admin rows again when the role is no
	 * longer "1" or "2".
	 */
	public void setList(List<DiscussionUserEntity> dlist) {
		// This check makes the method a no-op before the discussion popup is built.
		if (adapter != null && tv_count != null) {
			tv_count.setText(dlist.size() + " 人");
			String uid = StringUtils.getUid();
			// Cleared so that a user no longer in the list loses the role.
			roleid = "";
			List<DiscussionUserEntity> list = new ArrayList<DiscussionUserEntity>();
			if (dlist != null && dlist.size() > 0) {
				uids = new StringBuffer();
				for (int i = 0; i < dlist.size(); i++) {
					DiscussionUserEntity dEntity = dlist.get(i);
					String dfid = dEntity.getFid();
					if (uids != null && uids.length() > 0) {
						uids.append("," + dfid);
					} else {
						uids.append(dfid);
					}
					if (i < 5) {
						list.add(dEntity);
					}
					// 记录当前登陆人的角色
					if (uid.equals(dfid)) {
						roleid = dEntity.getRoleid();
					}
				}
				DiscussionUserEntity e2 = new DiscussionUserEntity();
				e2.setId(-1L);
				list.add(e2);
			}else{
				DiscussionUserEntity e2 = new DiscussionUserEntity();
				e2.setId(-1L);
				list.add(e2);
			}
			// Replaces the adapter's data and redraws the grid.
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			// The admin rows are shown or hidden by the role in the new list. The invite text
			// comes from the discussion entity passed to createHeadDiscussionPopupWindow.
			if (ll_isinvite != null) {
				if (StringUtils.isNotEmpty(roleid) && (roleid.equals("1") || roleid.equals("2"))) {
					ll_isinvite.setVisibility(View.VISIBLE);
					ll_admin.setVisibility(View.VISIBLE);
					// Falls back to the entity field when no discussion entity was given at
					// creation.
					FriendEntity inviteEntity = discEntity != null ? discEntity : entity;
					if ( inviteEntity.getIs_invite() != null && inviteEntity.getIs_invite().equals("1") ) {
						tv_isinvite.setText(R.string.discussion_isinvite_true);
					} else {
						tv_isinvite.setText(R.string.discussion_isinvite_false);
					}
				} else {
					ll_isinvite.setVisibility(View.GONE);
					ll_admin.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Stores the new nickname for the edit listener, shows it, and renames the current user's
	 * entry in the grid. Only the adapter's own entries are searched, which are the first five
	 * members plus the tile, so a user further down is not renamed there. The loop stops at the
	 * first match.
	 */
	public void updatemymarkname(String mymarkname) {
		fmymarkname = mymarkname;
		tv_mymarkname.setText(mymarkname);
		List<DiscussionUserEntity> dlist = adapter.getList();
		if (dlist != null && dlist.size() > 0) {
			for (int i = 0; i < dlist.size(); i++) {
				DiscussionUserEntity dEntity = dlist.get(i);
				if (StringUtils.getUid().equals(dEntity.getFid())) {
					dEntity.setMarkname(mymarkname);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	/**
	 * Updates the title and the fname field that the topic and remind listeners read; ignored
	 * before the popup is built.
	 */
	public void setName(String name) {
		if (tv_name != null) {
			fname = name;
			tv_name.setText(name);
		} 
	}

	/**
	 * Redraws the grid entries from the adapter's current data, including the name map it was
	 * given.
	 */
	public void flushDiscussionUserMarkName() {
		adapter.notifyDataSetChanged();

	}

		/**
		 * Shows the contact popup for fEntityy. An earlier popup is reused when the new contact
		 * has the same fid and type and its gid is neither "-1" nor "-2". Otherwise the view tree,
		 * the three pages and every listener are built again. Either way, fresh info is then
		 * requested from the server.
		 */
		public void createHeadFriendPopupWindow(FriendEntity fEntityy, final SendMsgActivity activity,
			View layout, DisplayImageOptions options, FinalDb db,float density, int widthPixels) {
		scale = widthPixels / widthPx;
		// Stays false on the first call, when fEntity is still null; a null mPopWinF forces the
		// build in that case.
		boolean newPerson = false;
		if(fEntity != null&&fEntityy!=null){
			if((!fEntity.getFid().equals(fEntityy.getFid())||!TextUtils.equals(fEntity.getType(), fEntityy.getType())||"-1".equals(fEntityy.getGid())||"-2".equals(fEntityy.getGid()))){
			newPerson =true;
			}else{
			newPerson =false;
			}
		}
		// Set before building, because the page fillers called below read this field.
		fEntity = fEntityy;
		if(mPopWinF == null||newPerson){
		View v = LayoutInflater.from(activity).inflate(
				R.layout.popup_sendmesg_friend_info, null);
		mPopWinF = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		mPopWinF.setBackgroundDrawable(new BitmapDrawable());
		mPopWinF.setAnimationStyle(android.R.style.Animation_Dialog);
		// Together with the empty background, outside touches can close this popup.
		mPopWinF.setOutsideTouchable(true);
		mPopWinF.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				activity.setShowSetting(false);
			}
		});
		
		TextView background = (TextView) v.findViewById(R.id.background);
		LinearLayout adduser = (LinearLayout) v.findViewById(R.id.adduser);
		LinearLayout delfriend = (LinearLayout) v.findViewById(R.id.delFriend);
		LinearLayout createdis = (LinearLayout) v.findViewById(R.id.createdis);
		LinearLayout baseinfo = (LinearLayout) v.findViewById(R.id.baseinfo);
		ImageView baseinfoIV = (ImageView) v.findViewById(R.id.baseinfoIV);
		LinearLayout hiscompany = (LinearLayout) v
				.findViewById(R.id.hiscompany);
		ImageView hiscoIV = (ImageView) v.findViewById(R.id.hiscompanyIV);
		LinearLayout workinfo = (LinearLayout) v.findViewById(R.id.workinfo);
		ImageView workinfoIV = (ImageView) v.findViewById(R.id.workinfoIV);
		ImageView jiantou1 = (ImageView) v.findViewById(R.id.jiantou1);
		ImageView jiantou2 = (ImageView) v.findViewById(R.id.jiantou2);
		ImageView jiantou3 = (ImageView) v.findViewById(R.id.jiantou3);

		final ViewPager pop_content = (ViewPager) v
				.findViewById(R.id.pop_content);

		adduser.setOnTouchListener(new ButtonTouchListener());
		delfriend.setOnTouchListener(new ButtonTouchListener());
		createdis.setOnTouchListener(new ButtonTouchListener());
		// Type "2" or "3" with a gid other than "-1" and "-2" shows delete instead of add.
		// flushbaseinfo repeats this check and also hides create-discussion when gid is "-2".
		if (StringUtils.isNotEmpty(fEntity.getType())
				&& ("2".equals(fEntity.getType()) || "3".equals(fEntity
						.getType()))
				&& !"-1".equals(fEntity.getGid())
				&& !"-2".equals(fEntity.getGid())) {
			adduser.setVisibility(View.GONE);
			delfriend.setVisibility(View.VISIBLE);
			createdis.setVisibility(View.VISIBLE);
		} else {
			adduser.setVisibility(View.VISIBLE);
			delfriend.setVisibility(View.GONE);
			createdis.setVisibility(View.VISIBLE);
		}

		/* 三个页面视图 */
		View view1 = LayoutInflater.from(activity).inflate(
				R.layout.fragment_baseinfo, null, false);
		View view2 = LayoutInflater.from(activity).inflate(
				R.layout.fragment_hiscomany, null, false);
		View view3 = LayoutInflater.from(activity).inflate(
				R.layout.fragment_workinfo, null, false);
		LinearLayout baseinfoLy = (LinearLayout) view1
				.findViewById(R.id.baseinfoLy);
		LinearLayout baseinfoLy2 = (LinearLayout) view1
				.findViewById(R.id.baseinfoLy2);
		// Exactly one of the two basic-info layouts keeps its children. The detailed one is kept
		// for type "2" or "3" with a non-empty gid, and the brief one otherwise. flushbaseinfo
		// later tells them apart by which one still has children.
		if (StringUtils.isNotEmpty(fEntity.getType())
				&& ("2".equals(fEntity.getType()) || "3".equals(fEntity
						.getType())) && StringUtils.isNotEmpty(fEntity.getGid())) {
			// 好友：展示详细信息
			baseinfoLy2.removeAllViews();
		} else {
			// 非好友：展示简要信息
			baseinfoLy.removeAllViews();
		}
		// Cleared so that pages from a previous contact are dropped.
		infolist.clear();
		infolist.add(view1);
		infolist.add(view2);
		infolist.add(view3);
		// Tab highlight: a positive coid equal to the user's own coid highlights the work tab with
		// arrow 3; anything else highlights the basic tab with arrow 1. The pager below opens on
		// the matching page.
		if (fEntity.getCoid() > 0) {
			if (StringUtils.getCoid() == fEntity.getCoid()) {// 是同一个企业联系人
				baseinfoIV.setImageResource(R.drawable.baseinfo_btn);
				hiscoIV.setImageResource(R.drawable.hisco_btn);
				workinfoIV.setImageResource(R.drawable.workinfo_click);
				jiantou1.setVisibility(View.INVISIBLE);
				jiantou2.setVisibility(View.INVISIBLE);
				jiantou3.setVisibility(View.VISIBLE);

			} else {
				baseinfoIV.setImageResource(R.drawable.baseinfo_click);
				hiscoIV.setImageResource(R.drawable.hisco_btn);
				workinfoIV.setImageResource(R.drawable.workinfo_btn);
				jiantou1.setVisibility(View.VISIBLE);
				jiantou2.setVisibility(View.INVISIBLE);
				jiantou3.setVisibility(View.INVISIBLE);
			}
		} else {
			baseinfoIV.setImageResource(R.drawable.baseinfo_click);
			hiscoIV.setImageResource(R.drawable.hisco_btn);
			workinfoIV.setImageResource(R.drawable.workinfo_btn);
			jiantou1.setVisibility(View.VISIBLE);
			jiantou2.setVisibility(View.INVISIBLE);
			jiantou3.setVisibility(View.INVISIBLE);
		}

		// Fills each page from local data before any server reply: page 0 from the contact, page 1
		// from the stored company row, page 2 from the stored work row. The flush flag is false on
		// this path.
		for (int i = 0; i < infolist.size(); i++) {
			if (i == 0) {
				flushbaseinfo( false, fEntity, db,activity,options);
			} else if (i == 1) {
				if (fEntity.getCoid() > 0) {
					// When no company row with this coid is stored, the page is left as inflated.
					List<CompanyEntity> celist = db.findAllByWhere(
							CompanyEntity.class,
							"coid=" + fEntity.getCoid());
					if (celist != null && celist.size() > 0) {
						final CompanyEntity cEntity = celist.get(0);
						flushHisCompany(false, cEntity, db, options, activity);
					}
				} else {
					LinearLayout hiscoLy = (LinearLayout) view2
							.findViewById(R.id.hiscoLy);
					RelativeLayout nohiscoLy = (RelativeLayout) view2
							.findViewById(R.id.nohiscoLy);
					hiscoLy.setVisibility(View.GONE);
					nohiscoLy.setVisibility(View.VISIBLE);
				}

				TextView nohisco_pop = (TextView) view2
						.findViewById(R.id.nohisco_pop);
				nohisco_pop.setOnTouchListener(new ButtonTouchListener());
				// Registered whatever the coid is; the button is only seen while the empty-company
				// layout shows.
				nohisco_pop.setOnClickListener(new RequestCompany(activity));

			} else if (i == 2) {
				if (fEntity.getCoid() > 0
						&& fEntity.getCoid() == StringUtils.getCoid()) {
					// uid and fid are quoted by sqlString before they enter the WHERE clause.
					List<WorkInfoEntity> worinfolist = db.findAllByWhere(
							WorkInfoEntity.class, "uid=" + sqlString(fEntity.getUid())
									+ " and fid=" + sqlString(fEntity.getFid()));
					if (worinfolist != null && worinfolist.size() > 0) {
						WorkInfoEntity wEntity = worinfolist.get(0);
						flushWorkinfo( false, wEntity, db,activity);
					}
				} else {
					LinearLayout workinfoLy = (LinearLayout) view3
							.findViewById(R.id.workinfoLy);
					RelativeLayout noworkinfoLy = (RelativeLayout) view3
							.findViewById(R.id.noworkinfoLy);
					TextView noworkinfo_pop = (TextView) view3
							.findViewById(R.id.noworkinfo_pop);
					workinfoLy.setVisibility(View.GONE);
					noworkinfoLy.setVisibility(View.VISIBLE);
					// With no company at all, the page says so and offers the request button; a
					// contact of another company only gets the empty layout.
					if (fEntity.getCoid() <= 0) {
						TextView noworkinfo = (TextView) view3
								.findViewById(R.id.noworkinfo);
						noworkinfo.setText(R.string.nohico);	
						noworkinfo_pop.setVisibility(View.VISIBLE);
						noworkinfo_pop.setOnTouchListener(new ButtonTouchListener());
						noworkinfo_pop.setOnClickListener(new RequestCompany(activity));
					}
				}
			}
		}

		// Serves the three prebuilt views. They are added and removed but never recreated, so data
		// written into them survives paging.
		adapter2 = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return infolist.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = infolist.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(infolist.get(position));
			}
		};
		pop_content.setAdapter(adapter2);
		// A limit of 3 keeps all three pages attached, so the flush methods can write to pages
		// that are off screen.
		pop_content.setOffscreenPageLimit(3);
		// Opens on the work page for a contact of the user's own company and on the basic page
		// otherwise, without scrolling.
		if (fEntity.getCoid() > 0) {
			if (StringUtils.getCoid() == fEntity.getCoid()) {// 是同一个企业联系人
				pop_content.setCurrentItem(2, false);
			} else {
				pop_content.setCurrentItem(0, false);
			}
		} else {
			pop_content.setCurrentItem(0, false);
		}
		pop_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				// Each page change re-highlights the tabs and, after a 300 ms delay through
				// PhoneApplication, requests fresh data for that page. The company page asks only
				// when coid is positive, and the work page only for the user's own company.
				if (position == 0) {
					baseinfoIV.setImageResource(R.drawable.baseinfo_click);
					hiscoIV.setImageResource(R.drawable.hisco_btn);
					workinfoIV.setImageResource(R.drawable.workinfo_btn);
					jiantou1.setVisibility(View.VISIBLE);
					jiantou2.setVisibility(View.INVISIBLE);
					jiantou3.setVisibility(View.INVISIBLE);
					PhoneApplication.getInstance().runOnUiThreadDelay(
							new Runnable() {

								@Override
								public void run() {
									activity.addHttpHandler(UserHttp
											.getInstance().getUserInfo(fEntity.getUid(),
													fEntity.getFid(),
													db,null,SendMsgHeadPopupWindow.this, activity,options));
								}
							}, 300);

				} else if (position == 1) {
					baseinfoIV.setImageResource(R.drawable.baseinfo_btn);
					hiscoIV.setImageResource(R.drawable.hisco_click);
					workinfoIV.setImageResource(R.drawable.workinfo_btn);
					jiantou1.setVisibility(View.INVISIBLE);
					jiantou2.setVisibility(View.VISIBLE);
					jiantou3.setVisibility(View.INVISIBLE);
					if (fEntity.getCoid() > 0) {
						PhoneApplication.getInstance().runOnUiThreadDelay(

						new Runnable() {

							@Override
							public void run() {
								activity.addHttpHandler(CompanyHttp
										.getInstance().getCompanyInfo(fEntity.getCoid(),
												db,null, options,SendMsgHeadPopupWindow.this, activity));
							}
						}, 300);
					}
				} else if (position == 2) {
					baseinfoIV.setImageResource(R.drawable.baseinfo_btn);
					hiscoIV.setImageResource(R.drawable.hisco_btn);
					workinfoIV.setImageResource(R.drawable.workinfo_click);
					jiantou1.setVisibility(View.INVISIBLE);
					jiantou2.setVisibility(View.INVISIBLE);
					jiantou3.setVisibility(View.VISIBLE);
					if (fEntity.getCoid() > 0
							&& fEntity.getCoid() == StringUtils.getCoid()) {
						PhoneApplication.getInstance().runOnUiThreadDelay(
								new Runnable() {

									@Override
									public void run() {
										activity.addHttpHandler(UserHttp
												.getInstance().getWorkInfo(fEntity.getUid(),
														fEntity.getFid(),
														fEntity.getCoid(), db,
														SendMsgHeadPopupWindow.this,
														activity,null,null));
									}
								}, 300);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			
			}
		});
		baseinfo.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A tap on the tab already shown does nothing; other tabs switch without
				// animation.
				if (pop_content.getCurrentItem() != 0)
					pop_content.setCurrentItem(0, false);
			
			}
		});
		hiscompany.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (pop_content.getCurrentItem() != 1)
					pop_content.setCurrentItem(1, false);
			}
		});
		workinfo.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (pop_content.getCurrentItem() != 2)
					pop_content.setCurrentItem(2, false);
			}
		});
		adduser.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hands the contact's profile fields to FriendConfirmActivity; leftText is a
				// string resource id.
				Intent intent2 = new Intent();
				intent2.setClass(activity, FriendConfirmActivity.class);
				intent2.putExtra("fid", fEntity.getFid());
				intent2.putExtra("hdurl", fEntity.getHdurl());
				intent2.putExtra("header", fEntity.getHeader());
				intent2.putExtra("name", fEntity.getNickname());
				intent2.putExtra("sex", fEntity.getGender());
				intent2.putExtra("age", fEntity.getBirthday());
				intent2.putExtra("coname", fEntity.getConame());
				intent2.putExtra("leftText", R.string.viewinfo);
				activity.startActivity(intent2);
			}
		});
		delfriend.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Asks for confirmation before deleting. Touching outside does not close the
				// dialog, but its buttons and the back key do.
				if (fEntity != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					final AlertDialog dialog = builder.create();
					View view = LayoutInflater.from(activity).inflate(
							R.layout.dialog_delfriend_confirm, null);
					Button cancelBT = (Button) view
							.findViewById(R.id.cancelBT);
					Button sureBT = (Button) view.findViewById(R.id.sureBT);
					sureBT.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// 请求删除好友
							dialog.dismiss();
							// The contact popup is passed to delFriendPop along with the contact's
							// fid and type.
							FriendHttp
									.getInstance()
									.delFriendPop(StringUtils.getUid(),
											fEntity.getFid(), fEntity.getType(),
											"1", db, activity,mPopWinF);
						}
					});
					cancelBT.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(true);
					dialog.show();
					// The content is set after show(), once the dialog window exists, so it
					// replaces the default layout. The window size is set after that for the same
					// reason.
					dialog.setContentView(view);
					dialog.getWindow().setGravity(Gravity.CENTER);
					dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
				}
			}
		});
		createdis.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(activity, FriendDiscussionActivity.class);
				intent.putExtra("addId", fEntity.getFid());
				intent.putExtra("addName", StringUtils.getUsername(fEntity));
				// Seeds the new discussion with the current user and this contact, for example
				// "5,9".
				intent.putExtra("uids", StringUtils.getUid()+"," + fEntity.getFid());
				intent.putExtra("title", R.string.adddiscussionuser);
				activity.startActivity(intent);
			}
		});
		background.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Touching the backdrop closes the contact popup.
				mPopWinF.dismiss();
			}
		});
		}
		// A reused popup that is still open is not shown twice; the offset moves it up by 7 dp.
		if(!mPopWinF.isShowing())
		mPopWinF.showAsDropDown(layout, 0, (int) (-7 * density));

		// Same-company contacts get a work-info request and everyone else a user-info request,
		// matching the page opened above.
		if (fEntity.getCoid() > 0) {
			if (StringUtils.getCoid() == fEntity.getCoid()) {// 是同一个企业联系人
				activity.addHttpHandler(UserHttp.getInstance().getWorkInfo(
						fEntity.getUid(), fEntity.getFid(), fEntity.getCoid(),
						db,SendMsgHeadPopupWindow.this, activity,null,null));
			} else {
				activity.addHttpHandler(UserHttp.getInstance().getUserInfo(
						fEntity.getUid(), fEntity.getFid(), db,null,SendMsgHeadPopupWindow.this,
						activity,options));
			}
		} else {
			activity.addHttpHandler(UserHttp.getInstance().getUserInfo(
					fEntity.getUid(), fEntity.getFid(), db,null,SendMsgHeadPopupWindow.this, activity,options));
		}
	}
	/**
	 * Writes the contact header and the basic-info page, replacing fEntity with fEntityy. It reads
	 * mPopWinF and infolist, so it must follow createHeadFriendPopupWindow. A flush value of true
	 * also notifies the pager adapter.
	 */
	public void flushbaseinfo(boolean flush ,FriendEntity fEntityy,FinalDb db,final SendMsgActivity activity, DisplayImageOptions options){
		fEntity =fEntityy;
		ImageView self_head = (ImageView) mPopWinF.getContentView().findViewById(
				R.id.self_head);
		TextView nameTV = (TextView) mPopWinF.getContentView().findViewById(
				R.id.nameTV);
		TextView headinfoTV = (TextView) mPopWinF.getContentView().findViewById(
				R.id.headinfoTV);
		
		// Header picture: the hdurl image if present, else a bundled "head" image chosen by
		// header, else the default head.
		if (StringUtils.isNotEmpty(fEntity.getHdurl())) {
			ImageLoader.getInstance().displayImage(fEntity.getHdurl(),
					self_head, options);
		} else if (StringUtils.isNotEmpty(fEntity.getHeader())) {
			self_head.setImageResource(UIUtil.getImage("head"
					+ fEntity.getHeader()));
		} else {
			self_head.setImageResource(R.drawable.head_default);
		}
		nameTV.setText(getheadname(fEntity.getNickname(), fEntity.getGender(),
				activity));
		headinfoTV.setText(getheadinfo(fEntity.getFid(),
				fEntity.getGrowth_cnt(), activity));
		LinearLayout adduser = (LinearLayout)mPopWinF.getContentView().findViewById(R.id.adduser);
		LinearLayout delfriend = (LinearLayout)mPopWinF.getContentView().findViewById(R.id.delFriend);
		LinearLayout createdis = (LinearLayout)mPopWinF.getContentView().findViewById(R.id.createdis);
	
		// Same add and delete rule as at build time; in the non-friend branch, create-discussion
		// is also hidden when gid is "-2".
		if ( StringUtils.isNotEmpty(fEntity.getType()) && ("2".equals(fEntity.getType())||"3".equals(fEntity.getType()))&&!"-1".equals(fEntity.getGid())&&!"-2".equals(fEntity.getGid()) ) {
			adduser.setVisibility(View.GONE);
			delfriend.setVisibility(View.VISIBLE);
			createdis.setVisibility(View.VISIBLE);
		} else {
			adduser.setVisibility(View.VISIBLE);
			delfriend.setVisibility(View.GONE);
			if (!"-2".equals(fEntity.getGid()))
				createdis.setVisibility(View.VISIBLE);
			else
				createdis.setVisibility(View.GONE);
		}
		// Page 0. Which of its two layouts is live is decided below by child counts.
		View view = infolist.get(0);
		LinearLayout baseinfoLy = (LinearLayout) view
				.findViewById(R.id.baseinfoLy);
		LinearLayout baseinfoLy2 = (LinearLayout) view
				.findViewById(R.id.baseinfoLy2);

		TextView oldcountry = (TextView) view.findViewById(R.id.oldcountry);
		TextView country =  (TextView) view.findViewById(R.id.country);
		TextView oldcountry2 =  (TextView) view.findViewById(R.id.oldcountry2);
	    TextView country2 =  (TextView) view.findViewById(R.id.country2);
		int oldcontryTag = 0;
		int countryTag = 0;
		// Region text views carry the last region id they showed as a tag, so the lookups below
		// can be skipped when the id has not changed. For example, tag 12 with getOldcountry() 12
		// keeps the current text. A missing tag reads as 0, and a read failure is printed and
		// leaves 0.
		try {
		if(baseinfoLy.getChildCount()>0){
			
				oldcontryTag = oldcountry.getTag() != null ? (Integer) oldcountry
						.getTag() : 0;
				countryTag = country.getTag() != null ? (Integer) country
						.getTag() : 0;
		}else if(baseinfoLy2.getChildCount()>0){
				oldcontryTag = oldcountry2.getTag() != null ? (Integer) oldcountry2
						.getTag() : 0;
				countryTag = country2.getTag() != null ? (Integer) country2
						.getTag() : 0;
		}
            
		}catch(Exception e){
			e.printStackTrace();
		}
		final String[] zodiac = activity.getResources().getStringArray(
				R.array.zodiac);
		final String[] horoscope = activity.getResources().getStringArray(
				R.array.horoscope);
		final String[] bloodtype = activity.getResources().getStringArray(
				R.array.bloodtype);
		final String[] schooledd = activity.getResources().getStringArray(
				R.array.schooled);
		// sb builds a one-line summary of gender, age, birthday, zodiac, horoscope and blood type,
		// for example "男 25岁 ". Gender values other than "1" and "2" add nothing.
		StringBuffer sb = new StringBuffer();
		if (StringUtils.isNotEmpty(fEntity.getGender())) {
			if ("1".equals(fEntity.getGender())) {
				sb.append("男 ");
			} else if ("2".equals(fEntity.getGender())) {
				sb.append("女 ");
			}
		}
		if (StringUtils.isNotEmpty(fEntity.getAge())) {
			sb.append(fEntity.getAge()).append("岁 ");
		}
		String birth = fEntity.getBirthday();
		// birth must have 8 characters in year-month-day order. "19900512" shows "05月12日(阳历)";
		// with bdtype "2" it shows ChinaDate.oneDay(1990, 5, 12) followed by "(农历)".
		if (StringUtils.isNotEmpty(birth) && birth.length() == 8) {
			if (StringUtils.isNotEmpty(fEntity.getBdtype())
					&& "2".equals(fEntity.getBdtype())) {
				sb.append(ChinaDate.oneDay(Integer.parseInt(birth.substring(0,
						4)), Integer.parseInt(birth.substring(4, 6)),
						Integer.parseInt(birth.substring(6, 8))));
				sb.append("(农历)");
			} else {
				sb.append(birth.substring(4, 6)).append("月")
						.append(birth.substring(6, 8)).append("日");
				sb.append("(阳历)");
			}
		}
		// These three codes are 1-based indexes into their resource arrays: zodiac 3 appends
		// zodiac[2], and 0 appends nothing.
		if (fEntity.getZodiac() > 0) {
			sb.append("属")
					.append(zodiac[fEntity.getZodiac() - 1]);
		}
		if (fEntity.getHoroscope() > 0) {
			sb.append(" ").append(
					horoscope[fEntity.getHoroscope() - 1]);
		}
		if (fEntity.getBloodtype() > 0) {
			sb.append(" ").append(
					bloodtype[fEntity.getBloodtype() - 1]);
		}

		StringBuffer llsb = new StringBuffer();
		// The lookup runs only when the id differs from the tag. Up to three result parts are
		// joined, each followed by a space. When nothing is found, llsb stays empty and the old
		// text and tag remain.
		if (oldcontryTag != fEntity.getOldcountry()) {
			List<DbModel> ll = db.findDbModelListBySQL(RegionsSql.getInstance()
					.getCityinfo(fEntity.getOldcountry()));
			if (ll != null && ll.size() > 0) {
				DbModel dbmodel = ll.get(0);
				if (StringUtils.isNotEmpty(dbmodel.getString("result1"))) {
					llsb.append(dbmodel.getString("result1")).append(" ");
				}
				if (StringUtils.isNotEmpty(dbmodel.getString("result2"))) {
					llsb.append(dbmodel.getString("result2")).append(" ");
				}
				if (StringUtils.isNotEmpty(dbmodel.getString("result3"))) {
					llsb.append(dbmodel.getString("result3")).append(" ");
				}
			}
		}

		StringBuffer llsb2 = new StringBuffer();
		if (countryTag != fEntity.getCountry()) {
			List<DbModel> ll = db.findDbModelListBySQL(RegionsSql.getInstance()
					.getCityinfo(fEntity.getCountry()));
			if (ll != null && ll.size() > 0) {
				DbModel dbmodel = ll.get(0);
				if (StringUtils.isNotEmpty(dbmodel.getString("result1"))) {
					llsb2.append(dbmodel.getString("result1")).append(" ");
				}
				if (StringUtils.isNotEmpty(dbmodel.getString("result2"))) {
					llsb2.append(dbmodel.getString("result2")).append(" ");
				}
				if (StringUtils.isNotEmpty(dbmodel.getString("result3"))) {
					llsb2.append(dbmodel.getString("result3")).append(" ");
				}
			}
		}
		// Detailed layout path, used when baseinfoLy kept its children.
		if(baseinfoLy.getChildCount()>0){
		TextView des = (TextView) view.findViewById(R.id.des);
		RelativeLayout atgroupRy = (RelativeLayout) view.findViewById(R.id.atgroupRy);
		TextView atgroup = (TextView) view.findViewById(R.id.atgroup);
		TextView sign = (TextView) view.findViewById(R.id.sign);
		TextView single = (TextView) view.findViewById(R.id.single);

		TextView job = (TextView) view.findViewById(R.id.job);
		TextView schooled = (TextView) view.findViewById(R.id.schooled);
		TextView intrest = (TextView) view.findViewById(R.id.intrest);
		TextView email = (TextView) view.findViewById(R.id.email);
		TextView homepage = (TextView) view.findViewById(R.id.homepage);
		TextView addr = (TextView) view.findViewById(R.id.addr);
		RelativeLayout desRy = (RelativeLayout) view.findViewById(R.id.desRy);
		LinearLayout ll_privatecircle_trend = (LinearLayout)view.findViewById(R.id.ll_privatecircle_trend);
		LinearLayout ll_privatecircle_images = (LinearLayout)view.findViewById(R.id.ll_privatecircle_images);
		
		// At most three thumbnails. Each URL is the picture URL plus "_140x140" plus its own
		// extension, so "p/a.jpg" becomes "p/a.jpg_140x140.jpg". Each is scale * 50 px wide with
		// scale * 10 px right padding, which is 200 and 40 at scale 4.
		List<String> imgs = fEntity.getPics();
		if ( imgs != null && imgs.size() > 0 ) {
			// Old thumbnails are cleared only when there are new ones to show.
			ll_privatecircle_images.removeAllViews();
			int maxNum = 3;
				if (imgs.size()<3) {
					maxNum = imgs.size();
				}
				for (int i = 0; i < maxNum; i++) {
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(scale * 50, LayoutParams.MATCH_PARENT);
					ImageView iv = new ImageView(activity);
					iv.setLayoutParams(lp);
					iv.setPadding(0, 0, scale * 10, 0);
					iv.setScaleType(ScaleType.CENTER_CROP);
					StringBuffer sb1 = new StringBuffer();
					String	pic = imgs.get(i);
					sb1.append(pic);
					sb1.append("_140x140").append(pic.substring(pic.lastIndexOf(".")));
					imageLoader.displayImage(sb1.toString(), iv, options2);
					ll_privatecircle_images.addView(iv);
				}
		}
		// Opens MyTrendActivity for this contact; the listener reads fEntity at click time.
		ll_privatecircle_trend.setOnClickListener(new View.OnClickListener() {
			/**跳转朋友动态*/
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(activity, MyTrendActivity.class);
				intent.putExtra("uid", fEntity.getFid());
				intent.putExtra("hdurl", fEntity.getHdurl());
				intent.putExtra("header", fEntity.getHeader());
				intent.putExtra("nickname", fEntity.getNickname());
				activity.startActivity(intent);
			}
		});
		
		if (StringUtils.isNotEmpty(fEntity.getDescription())) {
			des.setTextColor(activity.getResources().getColor(
					R.color.dack_gray));
			des.setText(fEntity.getDescription());
		} else {
			des.setTextColor(activity.getResources().getColor(R.color.hittext));
			des.setText(R.string.undes);
		}

		// atgroup's tag holds the gid whose name it shows, so the group table is read only when
		// the gid changes. If no group row is found, the old name stays.
		if (StringUtils.isNotEmpty(fEntity.getGid())) {
			String gid = (String) atgroup.getTag();
			if (StringUtils.isNotEmpty(gid) && gid.equals(fEntity.getGid())) {

			} else {
				List<GroupEntity> glist = db.findAllByWhere(GroupEntity.class,
						"gid=" + sqlString(fEntity.getGid()));
				if (glist != null && glist.size() > 0) {
					GroupEntity gEntity = glist.get(0);
					atgroup.setText(gEntity.getName());
					atgroup.setTag(fEntity.getGid());
				}
			}

		}
		if (StringUtils.isNotEmpty(fEntity.getSign())) {
			sign.setTextColor(activity.getResources().getColor(
					R.color.dack_gray));
			sign.setText(fEntity.getSign());
		} else {
			sign.setTextColor(activity.getResources().getColor(R.color.hittext));
			sign.setText(R.string.nowrite2);
		}
		single.setText(sb.toString());
		
		if (StringUtils.isNotEmpty(fEntity.getOccupation())) {
			job.setTextColor(activity.getResources().getColor(R.color.dack_gray));
			job.setText( fEntity.getOccupation());
		} else {
			job.setTextColor(activity.getResources().getColor(R.color.hittext));
			job.setText(R.string.nowrite);
		}
		// The education level is a 1-based index into the schooled array, followed by the school
		// name. Level 0 shows only the school, and a null school shows as empty.
		StringBuffer schooledSB = new StringBuffer();
		if (fEntity.getSchooled() > 0) {
			schooledSB.append(
					schooledd[fEntity.getSchooled() - 1])
					.append(" ")
					.append(fEntity.getSchool() == null ? "" : fEntity
							.getSchool());
		} else {
			schooledSB.append(fEntity.getSchool() == null ? ""
					: fEntity.getSchool());
		}
		schooled.setText(schooledSB.toString());

		if (StringUtils.isNotEmpty(fEntity.getInterest())) {
			intrest.setTextColor(activity.getResources().getColor(
					R.color.dack_gray));
			intrest.setText(fEntity.getInterest());
		} else {
			intrest.setTextColor(activity.getResources().getColor(
					R.color.hittext));
			intrest.setText(R.string.nowrite2);
		}
		if (StringUtils.isNotEmpty(fEntity.getEmail())) {
			email.setTextColor(activity.getResources().getColor(
					R.color.dack_gray));
			email.setText(fEntity.getEmail());
		} else {
			email.setTextColor(activity.getResources().getColor(R.color.hittext));
			email.setText(R.string.nowrite);
		}
		if (StringUtils.isNotEmpty(fEntity.getHomepage())) {
			homepage.setTextColor(activity.getResources().getColor(
					R.color.dack_gray));
			homepage.setText(fEntity.getHomepage());
		} else {
			homepage.setTextColor(activity.getResources().getColor(
					R.color.hittext));
			homepage.setText(R.string.nowrite);
		}
		if (StringUtils.isNotEmpty(fEntity.getAddr())) {
			addr.setTextColor(activity.getResources().getColor(
					R.color.dack_gray));
			addr.setText(fEntity.getAddr());
		} else {
			addr.setTextColor(activity.getResources().getColor(R.color.hittext));
			addr.setText(R.string.nowrite);
		}
		// Only a non-empty lookup rewrites the region text and its tag; every "null" substring is
		// removed first.
		if (StringUtils.isNotEmpty(llsb.toString())) {
			oldcountry.setText(llsb.toString().replaceAll("null", ""));
			oldcountry.setTag(fEntity.getOldcountry());
		}

		if (StringUtils.isNotEmpty(llsb2.toString())) {
			country.setText(llsb2.toString().replaceAll("null", ""));
			country.setTag(fEntity.getCountry());
		}
		
		desRy.setOnClickListener(new android.view.View.OnClickListener() {
			/**修改备注*/
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(activity, FriendRemarkActivity.class);
				intent.putExtra("uid", fEntity.getUid());
				intent.putExtra("fid", fEntity.getFid());
				intent.putExtra("description", fEntity.getDescription());
				// Request code 12 is for the remark edit; the group choice below uses 8.
				activity.startActivityForResult(intent, 12);
			}
		});

		atgroupRy.setOnClickListener(new android.view.View.OnClickListener() {
			/**跳转分组*/
			@Override
			public void onClick(View arg0) {
				Intent intent5 = new Intent();
				intent5.setClass(activity,
						FriendGroupSelectActivity.class);
				intent5.putExtra("gid", fEntity.getGid());
				intent5.putExtra("uid", fEntity.getUid());
				intent5.putExtra("fid", fEntity.getFid());
				activity.startActivityForResult(intent5, 8);
			}
		});
		}else if(baseinfoLy2.getChildCount()>0){
			
			TextView sign2 = (TextView) view.findViewById(R.id.sign2);
			TextView single2 = (TextView) view.findViewById(R.id.single2);

			TextView intrest2 = (TextView) view.findViewById(R.id.intrest2);

			LinearLayout ll_privatecircle_trend2 = (LinearLayout)view.findViewById(R.id.ll_privatecircle_trend2);
			LinearLayout ll_privatecircle_images2 = (LinearLayout)view.findViewById(R.id.ll_privatecircle_images2);
			List<String> imgs = fEntity.getPics();
			if ( imgs != null && imgs.size() > 0 ) {
				ll_privatecircle_images2.removeAllViews();
				int maxNum = 3;
					if (imgs.size()<3) {
						maxNum = imgs.size();
					}
					for (int i = 0; i < maxNum; i++) {
						ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(scale * 50, LayoutParams.MATCH_PARENT);
						ImageView iv = new ImageView(activity);
						iv.setLayoutParams(lp);
						iv.setPadding(0, 0, scale * 10, 0);
						iv.setScaleType(ScaleType.CENTER_CROP);
						StringBuffer sb1 = new StringBuffer();
						String	pic = imgs.get(i);
						sb1.append(pic);
						sb1.append("_140x140").append(pic.substring(pic.lastIndexOf(".")));
						imageLoader.displayImage(sb1.toString(), iv, options2);
						ll_privatecircle_images2.addView(iv);
					}
			}
			ll_privatecircle_trend2.setOnClickListener(new View.OnClickListener() {
				/**跳转朋友动态*/
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(activity, MyTrendActivity.class);
					intent.putExtra("uid", fEntity.getFid());
					intent.putExtra("hdurl", fEntity.getHdurl());
					intent.putExtra("header", fEntity.getHeader());
					intent.putExtra("nickname", fEntity.getNickname());
					activity.startActivity(intent);
				}
			});
			
			if (StringUtils.isNotEmpty(fEntity.getSign())) {
				sign2.setTextColor(activity.getResources().getColor(
						R.color.dack_gray));
				sign2.setText(fEntity.getSign());
			} else {
				sign2.setTextColor(activity.getResources().getColor(R.color.hittext));
				sign2.setText(R.string.nowrite2);
			}
			single2.setText(sb.toString());
		

			if (StringUtils.isNotEmpty(llsb.toString())) {
				oldcountry2.setText(llsb.toString().replaceAll("null", ""));
				oldcountry2.setTag(fEntity.getOldcountry());
			}

			if (StringUtils.isNotEmpty(llsb2.toString())) {
				country2.setText(llsb2.toString().replaceAll("null", ""));
				country2.setTag(fEntity.getCountry());
			}
		

			if (StringUtils.isNotEmpty(fEntity.getInterest())) {
				intrest2.setTextColor(activity.getResources().getColor(
						R.color.dack_gray));
				intrest2.setText(fEntity.getInterest());
			} else {
				intrest2.setTextColor(activity.getResources().getColor(
						R.color.hittext));
				intrest2.setText(R.string.nowrite2);
			}
		}
		// Build-time calls pass false here.
		if(flush){
			adapter2.notifyDataSetChanged();
		}
	}
	/**
	 * Fills the company page from entity. Whether the details or the empty layout is shown follows
	 * fEntity's coid, not entity's. A flush value of true also notifies the pager adapter.
	 */
	public void flushHisCompany(boolean flush,CompanyEntity entity,FinalDb db,DisplayImageOptions options, SendMsgActivity activity){
		View view = infolist.get(1);
		LinearLayout hiscoLy = (LinearLayout) view
				.findViewById(R.id.hiscoLy);
		RelativeLayout nohiscoLy = (RelativeLayout) view
				.findViewById(R.id.nohiscoLy);
		if (fEntity.getCoid() > 0) {
			// Visibility is changed only when it differs, leaving an already correct page
			// untouched.
			if (hiscoLy.getVisibility() != View.VISIBLE) {
				hiscoLy.setVisibility(View.VISIBLE);
			}
			if (nohiscoLy.getVisibility() == View.VISIBLE) {
				nohiscoLy.setVisibility(View.GONE);
			}
			ImageView company_head = (ImageView) view
					.findViewById(R.id.company_head);

			TextView his_coname = (TextView) view
					.findViewById(R.id.his_coname);
			TextView his_coid = (TextView) view
					.findViewById(R.id.his_coid);
			TextView his_cosign = (TextView) view
					.findViewById(R.id.his_cosign);
			TextView his_homepage = (TextView) view
					.findViewById(R.id.his_homepage);
			TextView his_phone = (TextView) view
					.findViewById(R.id.his_phone);
			TextView his_country = (TextView) view
					.findViewById(R.id.his_country);
			TextView his_address = (TextView) view
					.findViewById(R.id.his_address);

			TextView his_product = (TextView) view
					.findViewById(R.id.his_product);

			if (StringUtils.isNotEmpty(entity.getLogo())) {
				imageLoader
						.displayImage(entity.getLogo(), company_head, options);
			} else {
				company_head.setImageResource(R.drawable.head_default);
			}
			if (StringUtils.isNotEmpty(entity.getConame())) {
				his_coname.setVisibility(View.VISIBLE);
				his_coname.setText(entity.getConame());
			} else {
				his_coname.setVisibility(View.GONE);
			}
			// The ID line is shown only for a positive coid on the company row itself.
			if (entity.getCoid() > 0) {
				his_coid.setVisibility(View.VISIBLE);
				his_coid.setText("企业 ID 号："
						+ entity.getCoid());
			} else {
				his_coid.setVisibility(View.GONE);
			}

			if (StringUtils.isNotEmpty(entity.getCosign())) {
				his_cosign.setVisibility(View.VISIBLE);
				his_cosign.setText(entity.getCosign());
			} else {
				his_cosign.setVisibility(View.GONE);
			}

			if (StringUtils.isNotEmpty(entity.getCopage())) {
				his_homepage.setTextColor(activity.getResources()
						.getColor(R.color.dack_gray));
				his_homepage.setText(entity.getCopage());
			} else {
				his_homepage.setTextColor(activity.getResources()
						.getColor(R.color.hittext));
				his_homepage.setText(R.string.nowrite3);
			}

			if (StringUtils.isNotEmpty(entity.getCophone())) {
				his_phone.setTextColor(activity.getResources().getColor(
						R.color.dack_gray));
				his_phone.setText(entity.getCophone());
			} else {
				his_phone.setTextColor(activity.getResources().getColor(
						R.color.hittext));
				his_phone.setText(R.string.nowrite3);
			}
			// his_country's tag holds the last city id shown, as a Long, so the region lookup runs
			// only for a new city. Exceptions here are printed, and the remaining fields are still
			// filled.
			try {
			if (entity.getCocity() > 0) {
				if ((his_country.getTag()==null?0:(Long)his_country.getTag()) != entity.getCocity()) {
					his_country.setTextColor(activity.getResources()
							.getColor(R.color.dack_gray));
					List<DbModel> ll = db.findDbModelListBySQL(RegionsSql
							.getInstance().getCityinfo(entity.getCocity()));
					
					if(ll != null && ll.size()>0){
						DbModel dbmodel = ll.get(0);
						StringBuffer llsb = new StringBuffer();
						if(StringUtils.isNotEmpty(dbmodel.getString("result1"))){
							llsb.append(dbmodel.getString("result1")).append(" ");
						}
						if(StringUtils.isNotEmpty(dbmodel.getString("result2"))){
							llsb.append(dbmodel.getString("result2")).append(" ");
						}
						if(StringUtils.isNotEmpty(dbmodel.getString("result3"))){
							llsb.append(dbmodel.getString("result3")).append(" ");
						}
						 his_country.setText(llsb.toString().replaceAll("null", ""));
						 his_country.setTag(entity.getCocity());
					}

				}
			} else {
				his_country.setTextColor(activity.getResources().getColor(
						R.color.hittext));
				his_country.setText(R.string.nowrite3);
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
			if (StringUtils.isNotEmpty(entity.getCoaddr())) {
				his_address.setTextColor(activity.getResources().getColor(
						R.color.dack_gray));
				his_address.setText(entity.getCoaddr());
			} else {
				his_address.setTextColor(activity.getResources().getColor(
						R.color.hittext));
				his_address.setText(R.string.nowrite3);
			}
			if (StringUtils.isNotEmpty(entity.getProducekey())) {
				his_product.setTextColor(activity.getResources().getColor(
						R.color.dack_gray));
				his_product.setText(entity.getProducekey());
			} else {
				his_product.setTextColor(activity.getResources().getColor(
						R.color.hittext));
				his_product.setText(R.string.nowrite3);
			}
			if(flush)
			adapter2.notifyDataSetChanged();
		} else {
			if (hiscoLy.getVisibility() == View.VISIBLE) {
				hiscoLy.setVisibility(View.GONE);
			}
			if (nohiscoLy.getVisibility() != View.VISIBLE) {
				nohiscoLy.setVisibility(View.VISIBLE);
			}
		}
		
	}
	/**
	 * Fills the work page for a contact of the user's own company. For anyone else it shows the
	 * empty layout and does not read entity.
	 */
	public void flushWorkinfo(boolean flush, WorkInfoEntity entity, FinalDb db, SendMsgActivity activity){
		View view = infolist.get(2);
		LinearLayout workinfoLy = (LinearLayout) view
				.findViewById(R.id.workinfoLy);
		RelativeLayout noworkinfoLy = (RelativeLayout) view
				.findViewById(R.id.noworkinfoLy);
		if (fEntity.getCoid() > 0
				&& fEntity.getCoid() == StringUtils
						.getCoid()) {
			if (workinfoLy.getVisibility() != View.VISIBLE) {
				workinfoLy.setVisibility(View.VISIBLE);
			}
			if (noworkinfoLy.getVisibility() == View.VISIBLE) {
				noworkinfoLy.setVisibility(View.GONE);
			}
			TextView workinfo_name = (TextView) view
					.findViewById(R.id.workinfo_name);
			TextView workinfo_branch = (TextView) view
					.findViewById(R.id.workinfo_branch);
			TextView workinfo_duty = (TextView) view
					.findViewById(R.id.workinfo_duty);
			TextView workinfo_office = (TextView) view
					.findViewById(R.id.workinfo_office);
			TextView workinfo_phone = (TextView) view
					.findViewById(R.id.workinfo_phone);
			TextView workinfo_jointime = (TextView) view
					.findViewById(R.id.workinfo_jointime);
			TextView workinfo_joindescription = (TextView) view
					.findViewById(R.id.workinfo_joindescription);
			if (StringUtils.isNotEmpty(entity.getNickname())) {
				workinfo_name.setTextColor(activity
						.getResources().getColor(
								R.color.dack_gray));
				workinfo_name.setText(entity.getNickname());
			} else {
				workinfo_name.setTextColor(activity
						.getResources().getColor(
								R.color.hittext));
				workinfo_name.setText(R.string.noworkinfo);
			}
			try{
			// workinfo_branch's tag caches the branch id shown, so the branch table is read only
			// for a positive id that differs from it. A failure is printed and the other fields
			// still fill.
			long l =workinfo_branch.getTag()==null?0L:(Long)workinfo_branch.getTag();
			if (entity.getBranchid()>0&&l!= entity.getBranchid()) {
				List<CompanyBranchsEntity> cblist = db.findAllByWhere(CompanyBranchsEntity.class, "branchid="+entity.getBranchid());
				if(cblist != null && cblist.size() > 0){
					CompanyBranchsEntity cbEntity = cblist.get(0);
					workinfo_branch.setText(cbEntity.getName());
					workinfo_branch.setTag(entity.getBranchid());
				}
				
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
			if (StringUtils.isNotEmpty(entity.getDuty())) {
				workinfo_duty.setTextColor(activity
						.getResources().getColor(
								R.color.dack_gray));
				workinfo_duty.setText(entity.getDuty());
			} else {
				workinfo_duty.setTextColor(activity
						.getResources().getColor(
								R.color.hittext));
				workinfo_duty.setText(R.string.noworkinfo);
			}
			if (StringUtils.isNotEmpty(entity.getOfficeaddr())) {
				workinfo_office.setTextColor(activity
						.getResources().getColor(
								R.color.dack_gray));
				workinfo_office
						.setText(entity.getOfficeaddr());
			} else {
				workinfo_office.setTextColor(activity
						.getResources().getColor(
								R.color.hittext));
				workinfo_office.setText(R.string.nowrite);
			}
			if (StringUtils.isNotEmpty(entity.getSubphone())) {
				workinfo_phone.setTextColor(activity
						.getResources().getColor(
								R.color.dack_gray));
				workinfo_phone.setText(entity.getSubphone());
			} else {
				workinfo_phone.setTextColor(activity
						.getResources().getColor(
								R.color.hittext));
				workinfo_phone.setText(R.string.noworkinfo);
			}
			// Without a join time, the previous text stays.
			if (StringUtils.isNotEmpty(entity.getJointime())) {
				workinfo_jointime.setText(entity.getJointime());
			}

			if (StringUtils.isNotEmpty(entity.getJobfunction())) {
				workinfo_joindescription.setTextColor(activity
						.getResources().getColor(
								R.color.dack_gray));
				workinfo_joindescription.setText(entity
						.getJobfunction());
			} else {
				workinfo_joindescription.setTextColor(activity
						.getResources().getColor(
								R.color.hittext));
				workinfo_joindescription
						.setText(R.string.nowrite2);
			}
			if(flush)
			adapter2.notifyDataSetChanged();
		} else {
			if (workinfoLy.getVisibility() == View.VISIBLE) {
				workinfoLy.setVisibility(View.GONE);
			}
			if (noworkinfoLy.getVisibility() != View.VISIBLE) {
				noworkinfoLy.setVisibility(View.VISIBLE);
			}
		}
		
	}
	/**
	 * Returns the name, a space and, for gender "1" or "2", a "#" drawn as a boy or girl icon. For
	 * example, "Ann" with "2" becomes "Ann #" with the last character shown as the girl icon.
	 * Other values give just "Ann ".
	 */
	private SpannableStringBuilder getheadname(final String fname, String str,
			Context context) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(fname)
				.append(" ");
		if (StringUtils.isNotEmpty(str)) {
			if ("1".equals(str)) {
				ssb.append("#");
				// Alignment 1 is DynamicDrawableSpan.ALIGN_BASELINE, and the span covers only the
				// appended "#".
				ImageSpan span = new ImageSpan(context, R.drawable.icon_boy, 1);
				ssb.setSpan(span, ssb.length() - 1, ssb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if ("2".equals(str)) {
				ssb.append("#");
				ImageSpan span = new ImageSpan(context, R.drawable.icon_girl, 1);
				ssb.setSpan(span, ssb.length() - 1, ssb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ssb;
	}
	/**
	 * Returns "ID号：" with the fid, then icons for the four tiers from StringUtils.getLevel, then
	 * the total level. Each icon is a "#" placeholder covered by an ImageSpan and followed by a
	 * space.
	 */
	private SpannableStringBuilder getheadinfo(String fid, int growth_cnt,
			Context context) {
		SpannableStringBuilder spanString = new SpannableStringBuilder("ID号："
				+ fid).append("  ");
		int[] levels = StringUtils.getLevel(growth_cnt);
		if (levels[0] > 0) {
			for (int i = 0; i < levels[0]; i++) {
				spanString.append("#");
				ImageSpan span = new ImageSpan(context,
						R.drawable.icon_growth1, 1);
				spanString.setSpan(span, spanString.length() - 1,
						spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.append(" ");
			}
		}
		if (levels[1] > 0) {
			for (int i = 0; i < levels[1]; i++) {
				spanString.append("#");
				ImageSpan span = new ImageSpan(context,
						R.drawable.icon_growth2, 1);
				spanString.setSpan(span, spanString.length() - 1,
						spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.append(" ");
			}
		}
		if (levels[2] > 0) {
			for (int i = 0; i < levels[2]; i++) {
				spanString.append("#");
				ImageSpan span = new ImageSpan(context,
						R.drawable.icon_growth3, 1);
				spanString.setSpan(span, spanString.length() - 1,
						spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.append(" ");
			}
		}

		if (levels[3] > 0) {
			for (int i = 0; i < levels[3]; i++) {
				spanString.append("#");
				ImageSpan span = new ImageSpan(context,
						R.drawable.icon_growth4, 1);
				spanString.setSpan(span, spanString.length() - 1,
						spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.append(" ");
			}
		}
		// Tiers weigh 64, 16, 4 and 1. Levels {1, 2, 0, 3} give 64 + 32 + 0 + 3 = 99, shown as "
		// 99级"; a total of 0 adds no text.
		int level = levels[0] * 64 + levels[1] * 16 + levels[2] * 4 + levels[3];
		if (level > 0) {
			spanString.append(" ").append(level + "级");
		}
		return spanString;
	}
	/**
	 * True when the user holds this contact as type "2" or "3" with an id above 0 in a group other
	 * than "-1" or "-2". The row is found by joining the friend and group tables on gid and uid.
	 */
	private boolean hasThisFriend(FinalDb db,String uid,String fid){
		String sql = "select f.description,f.id,f.gid,g.name from friendTB f,groupTB g where  f.gid=g.gid and  f.uid=g.uid and "+"f.uid="+sqlString(uid)+"  and "+"f.fid="+sqlString(fid)+" and f.type in ('2','3')";
		DbModel dbmodel =db.findDbModelBySQL(sql);
		if(dbmodel!=null){
			long id = dbmodel.getLong("id");
			gid = dbmodel.getString("gid");
			groupName = dbmodel.getString("name");
			description = dbmodel.getString("description");
			if(id>0&&!"-1".equals(gid)&&!"-2".equals(gid)){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	/**
	 * Quotes a value as an SQL string literal with embedded single quotes doubled: O'Neil becomes
	 * 'O''Neil', and null becomes 'null'.
	 */
	private static String sqlString(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	/**
	 * Bottom sheet with four remind options for discussion did. The stored type '4' row ticks the
	 * current option and becomes the entity field. Each option sends its code, 0 to 3, through
	 * FriendHttp.setDiscussionMsg and closes the sheet.
	 */
	private void createRemindView(final SendMsgActivity activity,String name, final String uid, final String did, final FinalDb db){
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.item_select_remind, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		RelativeLayout rl_remind_t1 = (RelativeLayout) view.findViewById(R.id.rl_remind_t1);
		ImageView iv_remind_t1 = (ImageView) view.findViewById(R.id.iv_remind_t1);
		RelativeLayout rl_remind_t2 = (RelativeLayout) view.findViewById(R.id.rl_remind_t2);
		ImageView iv_remind_t2 = (ImageView) view.findViewById(R.id.iv_remind_t2);
		RelativeLayout rl_remind_t3 = (RelativeLayout) view.findViewById(R.id.rl_remind_t3);
		ImageView iv_remind_t3 = (ImageView) view.findViewById(R.id.iv_remind_t3);
		RelativeLayout rl_remind_t4 = (RelativeLayout) view.findViewById(R.id.rl_remind_t4);
		ImageView iv_remind_t4 = (ImageView) view.findViewById(R.id.iv_remind_t4);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		
		// The name parameter is not shown; the title is fixed text.
		tv_title.setText("群组消息设置");
		
		List<FriendEntity> list = db.findAllByWhere(FriendEntity.class, "uid = " + sqlString(uid) + " and fid=" + sqlString(did) + " and type='4'");
		// With no stored row, nothing is ticked and the entity field keeps its earlier value,
		// which the options then send.
		if (list.size() > 0) {
			entity = list.get(0);
			if ( entity.getSend_type() == 0 ) {
				iv_remind_t1.setVisibility(View.VISIBLE);
			} else if ( entity.getSend_type() == 1 ) {
				iv_remind_t2.setVisibility(View.VISIBLE);
			} else if ( entity.getSend_type() == 2 ) {
				iv_remind_t3.setVisibility(View.VISIBLE);
			} else if ( entity.getSend_type() == 3 ) {
				iv_remind_t4.setVisibility(View.VISIBLE);
			}
		}
		
		
		rl_remind_t1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FriendHttp.getInstance().setDiscussionMsg(uid, did, 0, entity, db, activity);
				dialog.dismiss();
			}
		});
		rl_remind_t2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FriendHttp.getInstance().setDiscussionMsg(uid, did, 1, entity, db, activity);
				dialog.dismiss();
			}
		});
		rl_remind_t3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FriendHttp.getInstance().setDiscussionMsg(uid, did, 2, entity, db, activity);
				dialog.dismiss();
			}
		});
		rl_remind_t4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FriendHttp.getInstance().setDiscussionMsg(uid, did, 3, entity, db, activity);
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		// Unlike the confirmation dialogs, this sheet closes on an outside touch; it sits at the
		// bottom at full width with the dialogstyle animation.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
	}
	/**
	 * Bottom sheet that sets whether members may invite. An is_invite of "1" ticks the second
	 * option, and anything else ticks the first. The first option sends "0" and the second sends
	 * "1" through DiscussionHttp.setDiscussionNew.
	 */
	private void createIsinviteView(final SendMsgActivity activity, String is_invite, final String uid, final String did, final FinalDb db) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.item_select_isinvite, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		RelativeLayout rl_select_t1 = (RelativeLayout) view.findViewById(R.id.rl_select_t1);
		ImageView iv_select_t1 = (ImageView) view.findViewById(R.id.iv_select_t1);
		RelativeLayout rl_select_t2 = (RelativeLayout) view.findViewById(R.id.rl_select_t2);
		ImageView iv_select_t2 = (ImageView) view.findViewById(R.id.iv_select_t2);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		
		tv_title.setText(R.string.discussion_isinvite);
		
		if ( is_invite !=null && is_invite.equals("1") ) {
			iv_select_t2.setVisibility(View.VISIBLE);
		} else {
			iv_select_t1.setVisibility(View.VISIBLE);
		}
		
		rl_select_t1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DiscussionHttp.getInstance().setDiscussionNew(did, uid, null, null, "0", activity, db);
				dialog.dismiss();
			}
		});
		rl_select_t2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DiscussionHttp.getInstance().setDiscussionNew(did, uid, null, null, "1", activity, db);
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
	}
	/**
	 * Confirms leaving discussion did. Touching outside does not cancel; only the buttons or the
	 * back key close it.
	 */
	protected void createLogoutView(final String uid,final String did, final FinalDb db,final Activity activity) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
		Button sureBT = (Button) view.findViewById(R.id.sureBT);
		Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
		TextView tv = (TextView) view.findViewById(R.id.message);
		tv.setText(R.string.exitdiscussion);
		sureBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dismissed before DiscussionHttp.exitDiscussion runs, so the dialog is gone
				// whatever that call does.
				dialog.dismiss();
				DiscussionHttp.getInstance().exitDiscussion(uid, did, db, activity);
			}
		});
		cancelBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	/**
	 * Same four-way mapping as at creation. It is ignored before the popup is built, and other
	 * values leave the text unchanged.
	 */
	public void setRemind(int send_type) {
		if (tv_remind != null) {
			if (send_type == 0) {
				tv_remind.setText(R.string.remind_setting_t1);
			} else if (send_type == 1) {
				tv_remind.setText(R.string.remind_setting_t2);
			} else if (send_type == 2) {
				tv_remind.setText(R.string.remind_setting_t3);
			} else if (send_type == 3) {
				tv_remind.setText(R.string.remind_setting_t4);
			}
		}
	}
	public void setFriendInfo(FinalDb db,String uid, String fid) {
		if (ll_group != null) {
			if ( hasThisFriend(db,uid,fid) ) {
				ll_group.setVisibility(View.VISIBLE);
				ll_remark.setVisibility(View.VISIBLE);
				tv_groupName.setText(groupName);
				tv_description.setText(description);
			}
		}
		
	}
	/**
	 * An invite flag of "1" shows the enabled text; any other value shows the disabled one.
	 */
	public void setIs_invite(String is_invite) {
		if ( is_invite.equals("1") ) {
			tv_isinvite.setText(R.string.discussion_isinvite_true);
		} else {
			tv_isinvite.setText(R.string.discussion_isinvite_false);
		}
	}
	/**
	 * Click handler for the request-company buttons on the company and work pages. It puts the
	 * request text into the chat input and closes the contact popup.
	 */
	class RequestCompany implements View.OnClickListener {
		private SendMsgActivity activity;

		public RequestCompany(SendMsgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View arg0) {
			// If the input already holds text, a dialog asks first because that text would be
			// replaced. The cancel button is relabelled to the give-up text and keeps the input as
			// it is.
			if (!TextUtils.isEmpty(activity.getMsgET().getText())) {
				AlertDialog dialog = new AlertDialog.Builder(activity).create();
				View view = LayoutInflater.from(activity).inflate(
						R.layout.dialog_confirm, null);
				 Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
				 Button sureBT = (Button) view.findViewById(R.id.sureBT);
				 TextView tv = (TextView) view.findViewById(R.id.message);
                 tv.setText(R.string.requesttip);
                 cancelBT.setText(R.string.giveup);
                 sureBT.setOnClickListener(new OnClickListener() {
                	
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						activity.getMsgET().setText(R.string.requestcontent);
						mPopWinF.dismiss();
					}
				});
                 cancelBT.setOnClickListener(new OnClickListener() {
                 	
 					@Override
 					public void onClick(View arg0) {
 						dialog.dismiss();
 			
 					}
 				});
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(true);
				dialog.show();
				dialog.setContentView(view);
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			} else {
				// An empty input is filled at once, without asking.
				activity.getMsgET().setText(R.string.requestcontent);
				mPopWinF.dismiss();
			}

		}

	}
}
