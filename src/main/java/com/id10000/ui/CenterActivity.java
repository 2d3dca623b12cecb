package com.id10000.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.afinal.db.table.TableInfo;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.FriendHttp;
import com.id10000.http.UserHttp;
import com.id10000.httpCallback.ClientVersionResp;
import com.id10000.ui.backup.BackupAndRecoveryActivity;
import com.id10000.ui.card.CardActivity;
import com.id10000.ui.myqrcode.MyQrCodeActivity;
import com.id10000.ui.privatecircle.MyTrendActivity;
import com.id10000.ui.setting.FeedBackActivity;
import com.id10000.ui.setting.SettingAboutIDActivity;
import com.id10000.ui.setting.SettingAccountActivity;
import com.id10000.ui.setting.SettingActivity;
import com.id10000.ui.setting.SettingMyinfoActivity;
import com.id10000.ui.wallet.MyWalletActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 登录后的主界面：底部四个标签(消息、好友、应用、娱乐)，每个标签一个Fragment。
 * 其他界面和服务通过action为"com.id10000.ui.CenterActivity.CenterBroadcast"的广播通知这里刷新，
 * 广播里的type说明要做的事：
 * 0 退出，1 刷新消息列表(ftype 4时也刷新讨论组列表，ftype 7或8且state 1时也刷新好友或公司分组)，
 * 2 消息发送状态改变(guid、state)，3 好友在线状态(uid、fid、isonline、platform)，
 * 7 好友和分组改变，8 企业或个人资料改变，9 讨论组改变，10 应用未读改变，11 个人资料改变，12 企业和分组列表已刷新，
 * 13 连接状态改变，14 登录成功，15 需要重新加载所有列表，18 同校好友已看完，19 私人圈有新动态，
 * 20 ID电话状态(handletype、timeTalkText)，21 回到消息标签。
 */
public class CenterActivity extends BaseActivity implements View.OnTouchListener {
	public static final int TAB_NOTICE = 0, TAB_FRIEND = 1, TAB_APP = 2, TAB_AMUSE = 3;
	private static final int[] TAB_TITLES = { R.string.tab_msg, R.string.tab_friend, R.string.tab_app, R.string.tab_amuse };

	/** 消息列表，NoticeAdapter通过它置顶、取消置顶和删除会话 **/
	public NoticeFragment noticeF;
	/** 拖动未读数时显示的view，不为null且可见时列表里的未读数不再显示 **/
	public View draggableFlagView;
	private FriendFragment friendF;
	private Fragment appF;
	private AmuseFragment amuseF;

	private LinearLayout tab_notice, tab_friend, tab_app, tab_amuse;
	private ImageView tab_notice_img, tab_friend_img, tab_app_img, tab_amuse_img;
	private TextView tab_notice_tip;
	private ImageView tab_app_tip, tab_amuse_tip;
	private int selectTab = -1;
	/** 消息列表里OA的未读数 **/
	private int oaCount;

	private FinalDb db;
	private UserEntity uEntity;
	/** 为true时列表先用本地数据，不从网络刷新 **/
	private boolean noflush;
	/** 拍照名片时照片的保存路径 **/
	private String mTakePicturePath;
	/** 服务器上的最新版本号 **/
	private String version;
	private CenterBroadcast centerBroadcast;
	private float touchDownX, touchDownY;
	/** 左上角菜单：头像、昵称、性别，检查更新上的新版本提示 **/
	private View menu_scroll;
	private ImageView menu_head, menu_gender;
	private TextView menu_nickname, menu_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_center;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		noflush = getIntent().getBooleanExtra("noflush", false);
		if (savedInstanceState != null) {
			mTakePicturePath = savedInstanceState.getString("mTakePicturePath");
		}
		initUser();
		initView();
		// 重建时FragmentManager已恢复了加入过的标签页，按tag取回
		FragmentManager fm = getSupportFragmentManager();
		noticeF = (NoticeFragment) fm.findFragmentByTag("tab" + TAB_NOTICE);
		friendF = (FriendFragment) fm.findFragmentByTag("tab" + TAB_FRIEND);
		appF = fm.findFragmentByTag("tab" + TAB_APP);
		amuseF = (AmuseFragment) fm.findFragmentByTag("tab" + TAB_AMUSE);
		if (noticeF == null) {
			noticeF = NoticeFragment.newInstance();
		}
		if (friendF == null) {
			friendF = FriendFragment.newInstance();
		}
		if (appF == null) {
			appF = AppFragmentNew.newInstance();
		}
		if (amuseF == null) {
			amuseF = AmuseFragment.newInstance();
		}
		selectTab(savedInstanceState != null ? savedInstanceState.getInt("selectTab", TAB_NOTICE) : TAB_NOTICE);

		centerBroadcast = new CenterBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ContentValue.CENTER_BROADCAST);
		registerReceiver(centerBroadcast, filter);
		// 登录时取到的私人圈提示可能早于这里的广播接收：按已存的提示显示娱乐标签的小红点
		updateAmusetip(StringUtils.getPrefsInt(ContentValue.PRIVATE_CIRCLE_UID_COUNT + StringUtils.getUid()));

		// 检查新版本，不提示已是最新版本
		UserHttp.getInstance().getClientVersion(StringUtils.getUid(), this, false);
	}

	private void initUser() {
		List<UserEntity> list = db.findAllByWhere(UserEntity.class, "uid=?", new String[] { StringUtils.getUid() });
		if (list != null && list.size() > 0) {
			uEntity = list.get(0);
		}
		updateMenu();
	}

	private void initView() {
		tab_notice = (LinearLayout) findViewById(R.id.tab_notice);
		tab_friend = (LinearLayout) findViewById(R.id.tab_friend);
		tab_app = (LinearLayout) findViewById(R.id.tab_app);
		tab_amuse = (LinearLayout) findViewById(R.id.tab_amuse);
		tab_notice_img = (ImageView) findViewById(R.id.tab_notice_img);
		tab_friend_img = (ImageView) findViewById(R.id.tab_friend_img);
		tab_app_img = (ImageView) findViewById(R.id.tab_app_img);
		tab_amuse_img = (ImageView) findViewById(R.id.tab_amuse_img);
		tab_notice_tip = (TextView) findViewById(R.id.tab_notice_tip);
		tab_app_tip = (ImageView) findViewById(R.id.tab_app_tip);
		tab_amuse_tip = (ImageView) findViewById(R.id.tab_amuse_tip);
		tab_notice.setOnClickListener(this);
		tab_friend.setOnClickListener(this);
		tab_app.setOnClickListener(this);
		tab_amuse.setOnClickListener(this);

		top_leftLy.setVisibility(View.VISIBLE);
		top_leftButton.setImageResource(R.drawable.icon_main_menu);
		menu_scroll = findViewById(R.id.menu_scroll);
		menu_head = (ImageView) findViewById(R.id.head);
		menu_gender = (ImageView) findViewById(R.id.menu_gender);
		menu_nickname = (TextView) findViewById(R.id.nickname);
		menu_tip = (TextView) findViewById(R.id.menu_tip);
		int[] menuIds = { R.id.menu_close, R.id.menu_user, R.id.ll_trend, R.id.ll_mywallet, R.id.ll_qrcode, R.id.ll_myinfo,
				R.id.ll_setting, R.id.ll_checkupdate, R.id.ll_feedback, R.id.ll_backup, R.id.ll_about };
		for (int id : menuIds) {
			findViewById(id).setOnClickListener(this);
		}
		updateMenu();
	}

	/**
	 * 菜单里的头像、昵称、性别和新版本提示
	 */
	private void updateMenu() {
		if (menu_scroll == null) {
			return;
		}
		if (uEntity != null) {
			StringUtils.getIsNotUrl(uEntity.getHdurl(), uEntity.getHeader(), menu_head, options, ImageLoader.getInstance());
			menu_nickname.setText(StringUtils.isNotEmpty(uEntity.getNickname()) ? uEntity.getNickname() : uEntity.getUid());
			menu_gender.setImageResource("2".equals(uEntity.getGender()) ? R.drawable.center_menu_girl : R.drawable.center_menu_boy);
		}
		String versionLocal = PhoneApplication.getInstance().getVersionName();
		try {
			if (StringUtils.isNotEmpty(version) && StringUtils.isNotEmpty(versionLocal)
					&& ClientVersionResp.isNewerVersion(versionLocal, version)) {
				menu_tip.setText(getString(R.string.menu_newversion) + version);
				menu_tip.setVisibility(View.VISIBLE);
			} else {
				menu_tip.setVisibility(View.GONE);
			}
		} catch (NumberFormatException e) {
			menu_tip.setVisibility(View.GONE);
		}
	}

	@Override
	protected void leftClick() {
		if (menu_scroll.getVisibility() == View.VISIBLE) {
			menu_scroll.setVisibility(View.GONE);
		} else {
			updateMenu();
			menu_scroll.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		if (menu_scroll.getVisibility() == View.VISIBLE) {
			menu_scroll.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 菜单各项打开的界面
	 */
	private void menuClick(int id) {
		Intent intent = new Intent();
		switch (id) {
		case R.id.menu_user:
			intent.setClass(this, SettingAccountActivity.class);
			break;
		case R.id.ll_trend:
			intent.setClass(this, MyTrendActivity.class);
			intent.putExtra("uid", StringUtils.getUid());
			if (uEntity != null) {
				intent.putExtra("hdurl", uEntity.getHdurl());
				intent.putExtra("header", uEntity.getHeader());
				intent.putExtra("nickname", uEntity.getNickname());
			}
			break;
		case R.id.ll_mywallet:
			intent.setClass(this, MyWalletActivity.class);
			intent.putExtra("leftText", R.string.back);
			break;
		case R.id.ll_qrcode:
			intent.setClass(this, MyQrCodeActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("uEntity", uEntity);
			break;
		case R.id.ll_myinfo:
			intent.setClass(this, SettingMyinfoActivity.class);
			break;
		case R.id.ll_setting:
			intent.setClass(this, SettingActivity.class);
			intent.putExtra("userEntity", uEntity);
			if (uEntity != null) {
				intent.putExtra("coid", uEntity.getCoid());
			}
			break;
		case R.id.ll_checkupdate:
			UserHttp.getInstance().getClientVersion(StringUtils.getUid(), this, true);
			break;
		case R.id.ll_feedback:
			intent.setClass(this, FeedBackActivity.class);
			intent.putExtra("leftText", R.string.back);
			break;
		case R.id.ll_backup:
			intent.setClass(this, BackupAndRecoveryActivity.class);
			intent.putExtra("leftText", R.string.back);
			break;
		case R.id.ll_about:
			intent.setClass(this, SettingAboutIDActivity.class);
			break;
		default:
			break;
		}
		menu_scroll.setVisibility(View.GONE);
		if (intent.getComponent() != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_notice:
			selectTab(TAB_NOTICE);
			break;
		case R.id.tab_friend:
			selectTab(TAB_FRIEND);
			break;
		case R.id.tab_app:
			selectTab(TAB_APP);
			break;
		case R.id.tab_amuse:
			selectTab(TAB_AMUSE);
			break;
		case R.id.menu_close:
		case R.id.menu_user:
		case R.id.ll_trend:
		case R.id.ll_mywallet:
		case R.id.ll_qrcode:
		case R.id.ll_myinfo:
		case R.id.ll_setting:
		case R.id.ll_checkupdate:
		case R.id.ll_feedback:
		case R.id.ll_backup:
		case R.id.ll_about:
			menuClick(v.getId());
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * 切换底部标签。Fragment第一次选中时才加入，之后只显示和隐藏。
	 */
	public void selectTab(int tab) {
		if (tab == selectTab) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment[] fragments = { noticeF, friendF, appF, amuseF };
		for (int i = 0; i < fragments.length; i++) {
			Fragment f = fragments[i];
			if (i == tab) {
				if (f.isAdded()) {
					ft.show(f);
				} else {
					ft.add(R.id.center_content, f, "tab" + i);
				}
			} else if (f.isAdded()) {
				ft.hide(f);
			}
		}
		ft.commitAllowingStateLoss();
		selectTab = tab;
		top_content.setText(TAB_TITLES[tab]);
		tab_notice_img.setSelected(tab == TAB_NOTICE);
		tab_friend_img.setSelected(tab == TAB_FRIEND);
		tab_app_img.setSelected(tab == TAB_APP);
		tab_amuse_img.setSelected(tab == TAB_AMUSE);
	}

	/**
	 * 消息标签上的未读数
	 */
	public void updateNoticetip() {
		int count = getMsgCount();
		if (count > 0) {
			tab_notice_tip.setText(count > 99 ? "99+" : String.valueOf(count));
			tab_notice_tip.setVisibility(View.VISIBLE);
		} else {
			tab_notice_tip.setVisibility(View.GONE);
		}
	}

	/**
	 * 应用标签上的小红点：有客户管理提示或者OA未读时显示。OA未读数有变化时交给应用标签显示。
	 */
	public void updateApptip() {
		int oaCount = 0;
		if (noticeF != null) {
			for (MsgViewEntity entity : noticeF.getList()) {
				oaCount += entity.getUnview3();
			}
		}
		if (oaCount != this.oaCount) {
			this.oaCount = oaCount;
			if (appF instanceof AppFragmentNew) {
				((AppFragmentNew) appF).setOaTip(oaCount);
			}
		}
		boolean show = oaCount > 0 || StringUtils.getPrefsBoolean("iv_crm_tip" + StringUtils.getUid());
		tab_app_tip.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 娱乐标签上的小红点：私人圈有未读或摇一摇、附近、话费有提示时显示。
	 */
	public void updateAmusetip(int private_circle_uid_count) {
		String uid = StringUtils.getUid();
		if (private_circle_uid_count > 0 || StringUtils.getPrefsBoolean("iv_private_circle" + uid)
				|| StringUtils.getPrefsBoolean("iv_private_circle_count" + uid)
				|| StringUtils.getPrefsBoolean("iv_shake_tip" + uid) || StringUtils.getPrefsBoolean("iv_near_tip" + uid)
				|| StringUtils.getPrefsBoolean("iv_callfee_tip" + uid)) {
			tab_amuse_tip.setVisibility(View.VISIBLE);
		} else {
			tab_amuse_tip.setVisibility(View.GONE);
		}
	}

	/**
	 * 消息列表里的未读消息总数
	 */
	public int getMsgCount() {
		int count = 0;
		if (noticeF != null) {
			for (MsgViewEntity entity : noticeF.getList()) {
				count += entity.getUnview();
			}
		}
		return count;
	}

	/**
	 * 关闭工作台
	 */
	public void closeWork() {
		Fragment work = getSupportFragmentManager().findFragmentByTag("work");
		if (work != null) {
			getSupportFragmentManager().beginTransaction().remove(work).commitAllowingStateLoss();
		}
	}

	public void showwymall(boolean show) {
		if (appF instanceof AppFragment) {
			((AppFragment) appF).showwymall(show);
		}
	}

	public boolean isNoflush() {
		return noflush;
	}

	public UserEntity getuEntity() {
		return uEntity;
	}

	public String getmTakePicturePath() {
		return mTakePicturePath;
	}

	public void setmTakePicturePath(String mTakePicturePath) {
		this.mTakePicturePath = mTakePicturePath;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
		updateMenu();
	}

	/**
	 * 拖动会话的未读数(tag为"fid,type")松开后，该会话标为已读。
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getRawX();
			touchDownY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getRawX() - touchDownX;
			float dy = event.getRawY() - touchDownY;
			if (Math.sqrt(dx * dx + dy * dy) > 40 * density && v.getTag() != null) {
				String[] tag = v.getTag().toString().split(",");
				if (tag.length == 2) {
					SqlInfo sqlInfo = new SqlInfo();
					sqlInfo.setSql(MsgViewSql.getInstance().updateHasView(StringUtils.getUid(), tag[0], tag[1]));
					db.exeSqlInfo(sqlInfo);
					v.setVisibility(View.INVISIBLE);
					if (noticeF != null) {
						noticeF.flush();
					}
				}
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 名片拍照
		if (requestCode == 4 && resultCode == RESULT_OK && StringUtils.isNotEmpty(mTakePicturePath)) {
			File file = new File(mTakePicturePath);
			if (file.exists() && file.length() > 0) {
				Intent intent = new Intent();
				intent.setClass(this, CardActivity.class);
				intent.putExtra("path", mTakePicturePath);
				startActivity(intent);
			}
		}
		// 应用管理（更多>>）保存了应用标签的应用后，按保存的列表重新显示
		if (requestCode == 7 && resultCode == RESULT_OK && appF instanceof AppFragmentNew) {
			((AppFragmentNew) appF).update();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mTakePicturePath", mTakePicturePath);
		outState.putInt("selectTab", selectTab);
	}

	@Override
	protected void onDestroy() {
		if (centerBroadcast != null) {
			unregisterReceiver(centerBroadcast);
			centerBroadcast = null;
		}
		super.onDestroy();
	}

	/**
	 * 主界面广播，见类说明里的type
	 */
	public class CenterBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			if (type == null) {
				return;
			}
			if ("0".equals(type)) {
				finish();
			} else if ("1".equals(type) || "2".equals(type) || "11".equals(type)) {
				if ("11".equals(type)) {
					initUser();
				} else if ("8".equals(intent.getStringExtra("ftype")) && "1".equals(intent.getStringExtra("state"))) {
					// 加入企业的申请已同意：好友标签重新获取公司分组
					friendF.applyCompany();
				} else if ("7".equals(intent.getStringExtra("ftype")) && "1".equals(intent.getStringExtra("state"))) {
					// 好友申请已同意：重新获取好友，完成后的type 12刷新好友标签
					FriendHttp.getInstance().getFriendList(null, db, true);
				} else if ("4".equals(intent.getStringExtra("ftype"))) {
					// 退出或解散讨论组(本地已删除)后讨论组列表重新读取
					friendF.flushDiscussionList();
				}
				noticeF.flush();
			} else if ("3".equals(type)) {
				friendF.updateIsonline(intent.getStringExtra("uid"), intent.getStringExtra("fid"),
						intent.getIntExtra("isonline", 0), intent.getStringExtra("platform"));
				noticeF.flush();
			} else if ("7".equals(type)) {
				friendF.flushGroupList();
				noticeF.flush();
			} else if ("8".equals(type)) {
				initUser();
				friendF.flushCompanyList();
				noticeF.flush();
			} else if ("9".equals(type)) {
				friendF.flushDiscussionList();
				noticeF.flush();
			} else if ("10".equals(type)) {
				noticeF.flush();
			} else if ("12".equals(type)) {
				friendF.flushCompanyList();
				friendF.flushGroupList();
			} else if ("13".equals(type)) {
				noticeF.updateLineState();
			} else if ("14".equals(type) || "15".equals(type)) {
				initUser();
				if ("15".equals(type)) {
					friendF.flushCompanyList();
					friendF.flushGroupList();
					friendF.flushDiscussionList();
				}
				noticeF.updateLineState();
				noticeF.flush();
			} else if ("18".equals(type)) {
				// 同校好友都已处理，去掉消息列表里的同校好友推荐
				SqlInfo delInfo = new SqlInfo();
				delInfo.setSql("DELETE FROM " + TableInfo.get(MsgViewEntity.class).getTableName() + " WHERE uid=? and fid=? and type='16'");
				delInfo.addValue(StringUtils.getUid());
				delInfo.addValue(ContentValue.oldFriendId);
				db.exeSqlInfo(delInfo);
				noticeF.flush();
			} else if ("19".equals(type)) {
				if (amuseF.isAdded()) {
					amuseF.setTip();
				} else {
					updateAmusetip(StringUtils.getPrefsInt(ContentValue.PRIVATE_CIRCLE_UID_COUNT + StringUtils.getUid()));
				}
			} else if ("20".equals(type)) {
				int handletype = intent.getIntExtra("handletype", 0);
				noticeF.updateCall(handletype, intent.getStringExtra("timeTalkText"));
			} else if ("21".equals(type)) {
				selectTab(TAB_NOTICE);
			}
		}
	}
}
