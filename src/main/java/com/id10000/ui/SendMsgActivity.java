/*
 * Runs a chat screen for one partner, one discussion group, or the self-chat labelled 我的电脑 when
 * fid equals uid. It resolves the partner from the intent and local FinalDb tables, pages stored
 * messages into MsgListAdapter, and sends text, voice, pictures, files, locations and stickers
 * through MsgHttp and FileHttp. onCreate runs init, initView, initData and initPage in that order,
 * registers SendMsgBroadReciever, then wires listeners, emoji and attachment pages 500 ms later.
 * The receiver pushes new messages, upload progress and group changes into the adapter's list.
 * goOtherSend swaps to another conversation inside the same activity: it saves the draft, replaces
 * fid/ftype and reloads through GetDataTask.
 */
package com.id10000.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.MsgListAdapter;
import com.id10000.adapter.MsgNoticeAdapter;
import com.id10000.adapter.MyFragmentPagerAdapter;
import com.id10000.adapter.SendMsgHeadPopupWindow;
import com.id10000.adapter.xemoji.EmojiAdapter;
import com.id10000.db.entity.DiscussionUserEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.entity.SerializableMap;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.entity.VoteEntity;
import com.id10000.db.entity.XemojiEntity;
import com.id10000.db.entity.XemojiSetEntity;
import com.id10000.db.sqlvalue.MsgSql;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.bitmap.BitmapLoader;
import com.id10000.frame.bitmap.memcache.BitmapMemoCache;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.jni.callback.LiblksjniCallBack;
import com.id10000.frame.jni.entity.MsgSend;
import com.id10000.frame.ui.ResizeLayout;
import com.id10000.frame.ui.SlideSendmsgMenu;
import com.id10000.frame.ui.back.RightFinishRelativeLayout;
import com.id10000.frame.ui.back.ScrollRightBackListener;
import com.id10000.frame.ui.flush.PullToRefreshBase.Mode;
import com.id10000.frame.ui.listview.XListView;
import com.id10000.frame.ui.listview.XListView.IXListViewListener;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.frame.ui.text.MyTextViewEx;
import com.id10000.frame.xemoji.utils.XemojiFrame;
import com.id10000.frame.xemoji.utils.XemojiPage;
import com.id10000.frame.xemoji.utils.XemojiUtils;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.http.DiscussionHttp;
import com.id10000.http.FileHttp;
import com.id10000.http.MsgHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.media.VoiceActivity;
import com.id10000.ui.media.entity.VoiceEntity;
import com.id10000.ui.photo.PhotoPreviewActivity;
import com.id10000.ui.record.DiscussionRoamingActivity;
import com.id10000.ui.record.FriendRoamingActivity;
import com.id10000.ui.xemoji.XemojiManagerActivity;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 说明：发信息界面 (好友和我的电脑)
 */
public class SendMsgActivity extends BaseActivity {

	/**
	 * Members of the current group, loaded by did = fid only when ftype is "4"; putDiscussionMaps
	 * and the head popup read it.
	 */
	private List<DiscussionUserEntity> dlist;

	private String fid;// 好友id
	private String fname;// 好友名称
	private String ftype;// 好友聊天类型
	/**
	 * Row for the logged-in user from userTB (first match of the uid query); handed to the adapter
	 * so outgoing rows can show the own avatar.
	 */
	private UserEntity userEntity;
	private String uid;
	/**
	 * Group title taken from the friendTB markname column by updateDiscussionInfoData; when no row
	 * exists it is set to null and the activity finishes.
	 */
	private String topic;

	private FriendEntity friendEntity;
	/**
	 * Filled from the MsgSql count query in initData and used to choose the first page; a count of
	 * 0 also disables pull-to-refresh in initPage.
	 */
	private int count;// 消息总数
	/**
	 * Offset of the oldest loaded row, computed as max(0, count - pageCount); the self-chat
	 * refresh walks it back one page at a time, e.g. count 40 gives 25, then 10, then 0.
	 */
	private int start;// 记录开始显示的第一行
	private FinalDb db;

	private float density;// 密度
	private int widthPixels;// 屏幕宽度
	private int heightPixels;// 屏幕高度
	/**
	 * Pixel size of inline emoji spans and recent-emoji icons, 34 dp scaled by density; at density
	 * 2 that is 68 px on each side.
	 */
	private int drawWidth;

	/**
	 * Never used for playback here; it is reset and prepared only to read the duration of voice
	 * files in setMsgImginfo and stopVoice, and released in onDestroy.
	 */
	private MediaPlayer mPlayer;
	private AudioManager audioManager;

	private ProgressBar fresh_progress;// 刷新条
	private ImageView ib_content_tittle;// 说明：标题栏头像
	private ImageView iv_show_setting;// 说明：好友上的话栏目 的 展开或隐藏

	private LinearLayout top_rightLy2;
	private ImageView top_rightButton2; // 语音通话按钮
	private ImageView iv_call_hint, iv_call_arrow;// 电话提示图片
	private TextView tv_call_hint; // 电话提示
	private LinearLayout ll_call_hint; // 电话提示

	private FrameLayout fl_main;
	private LinearLayout ll_content;// 说明：点击标题中间的内容 也显示 上话属性窗
	private RightFinishRelativeLayout msgRy;
	private XListView msg_list;
	private LinearLayout main_bootomRy;
	private XemojiFrame xemojiFrame;// 说明：表情页
	private LinearLayout rl_recently_face;
	private LinearLayout addLy;
	private ViewPager addPage; // 说明：加号页中布局
	private MyTextViewEx otherMsgTV;
	private TextView otherDivider;
	private TextView unviewCountTV;// 未读消息数量

	private Button msg_faceBT, msg_addBT, sendmsg_btnBT;
	private EditText msgET;
	private LinearLayout main_top;

	private LinearLayout speakonLy; // 说明：toast提示页
	private ImageView speakon_img; // 说明：扬声器图标
	private TextView speakon_text; // 说明：扬声器提示信息

	private LinearLayout ll_record;
	private ImageButton iv_record, msg_recordBT;

	private TextView tv_record_title, tv_record_time;

	private MsgListAdapter adapter;
	private SendMsgHeadPopupWindow headPopupWindow = new SendMsgHeadPopupWindow();// 说明：头像弹窗

	/**
	 * These three maps are keyed by member fid and passed by reference to the adapter;
	 * putDiscussionMaps only adds entries to them, and onActivityResult merges renamed members
	 * into the name map.
	 */
	private Map<String, String> discussionHeadMap = new HashMap<String, String>();
	private Map<String, String> discussionHdurlMap = new HashMap<String, String>();
	private Map<String, String> discussionNameMap = new HashMap<String, String>();

	private AddFragment addFragment;
	private MyFragmentPagerAdapter addPageAdapter;
	private ArrayList<Fragment> addViewList;

	/**
	 * Page loaded by initData and given to the adapter in initPage; getMaxMsgId and deleteMsg read
	 * this field, while most other updates go through adapter.getList().
	 */
	private List<MsgEntity> list = new ArrayList<MsgEntity>();// 说明：消息列表
	/**
	 * Rows per page, used both for the first local page and as the size of each pull-to-refresh
	 * request.
	 */
	private int pageCount = 15;// 每一页显示数量
	private boolean showFace = false;// 是否显示表情栏
	private boolean showAdd = false;// 是否显示 发照片栏
	private boolean showRecord = false;// 是否显示录音栏

	/**
	 * Guards initFaced so the recent-emoji bar and emoji adapter are built once even though both
	 * onCreate and GetDataTask "1" call it.
	 */
	private boolean initFaced = false;

	/**
	 * String resource id shown on the back button; when it equals R.string.discussion and a
	 * broadcast arrived, leaving sets RESULT_OK.
	 */
	private int leftText;// 页面左边显示文本

	/**
	 * True until the first initPage finishes; onResume skips the adapter refresh and onPause skips
	 * stopping voice and hiding the keyboard while it is set.
	 */
	private boolean isFirst = true;
	/**
	 * Set by every broadcast the receiver handles; back and left-button exits combine it with
	 * leftText to decide on RESULT_OK.
	 */
	private boolean updateBoolean = false;// 说明：是否收到过更新广播

	private List<MsgViewEntity> msgnList = new ArrayList<MsgViewEntity>();// 消息角标列表
	private ListView noticelist;
	private MsgNoticeAdapter msgnAdapter;
	private ImageButton ib_msg_Notice;// 说明：查看 消息滑动 打开关闭开关
	private RelativeLayout rl_recently_image;
	private RelativeLayout ll_height;
	private ImageView iv_recently_image;
	private ImageView iv_record_level6;
	private ImageView iv_record_level5;
	private ImageView iv_record_level4;
	private ImageView iv_record_level3;
	private ImageView iv_record_level2;
	private ImageView iv_record_level1;
	private ImageView iv_line;
	private RelativeLayout rl_record_level;
	private RelativeLayout rl_delete_quan;
	private ImageView iv_delete_laji;
	private SharedPreferences prefs;
	/**
	 * Mirrors the persisted "isShowNotice" preference for the sliding conversation list;
	 * updateNoticeMenuBg keeps both in step.
	 */
	private boolean isShowNotice = false;// 说明：消息滑动窗打开还是关闭
	/**
	 * Not changed anywhere in this class, so onDestroy clears animated GIFs from BitmapMemoCache
	 * whenever it stays true.
	 */
	private boolean shouldShutGif = true;

	/**
	 * Whether the list should stick to its newest row; listSelection scrolls only while it is
	 * true, and incoming messages arriving while it is false raise the unread badge instead.
	 */
	private boolean isLastRow = true;// 是否是最后一个消息
	/**
	 * Count shown on unviewCountTV, stopping at 99 and reset to 0 when the list is scrolled to the
	 * bottom.
	 */
	private int unviewCount = 0;

	private SlideSendmsgMenu slideMenu;
	private SendMsgBroadReciever sendMsgBroadReciever;

	/**
	 * One recorder per voice message: startVoice creates it and names the file by the current
	 * milliseconds with .amr under the user's record folder; stopVoice stops and releases it.
	 */
	private MediaRecorder mRecorder = null;
	private String mFileName = null;

	/**
	 * Cleared while the finger is inside the delete circle during recording; the release position
	 * decides whether stopVoice sends or deletes the file.
	 */
	private boolean sendRecord = true;
	/**
	 * Pending-read flag: msgRead only reports to the server while it is true and clears it
	 * afterwards, so several triggers send at most one report.
	 */
	private Boolean msgRead = false;

	/**
	 * Start time of the current recording, used for the m:ss display, the 60.5 s automatic stop
	 * and the 1.5 s minimum length check.
	 */
	private long recordtime;
	/**
	 * createtime of the last message that received a time label; setMsgImginfo keeps it across
	 * calls so labels are spaced at least two minutes apart, and pull-to-refresh resets it to 0.
	 */
	private long oldtime = 0;

	/**
	 * The runnable re-posts itself every 200 ms while it is still the current recordRunnable;
	 * stopVoice removes it and nulls the field to end the loop.
	 */
	private Handler recordHandler;
	private Runnable recordRunnable;
	private AlphaAnimation mShowAnimation;

	/**
	 * True from the record button's ACTION_DOWN to its ACTION_UP; while set, dispatchTouchEvent
	 * tracks the finger against the delete circle and withholds move events from child views.
	 */
	boolean canStartVoice = false;// 是否需要开始录音

	/**
	 * spring shrinks the record button as its value goes to 1; spring2 enlarges the delete circle
	 * as the finger approaches it.
	 */
	private SpringSystem springSystem = SpringSystem.create();
	private Spring spring = springSystem.createSpring();
	private Spring spring2 = springSystem.createSpring();
	// 说明：录音正圆坐标 和半径
	private int roundX, roundY, roundR;

	/**
	 * 说明：判断界面是否显示在手机屏幕
	 */
	public boolean isOnscreen = false;

	/**
	 * Path of a picture found by recentlyImage; it is cleared when the same path was already
	 * offered, and after the preview is opened.
	 */
	String recentlyImageData = "";// 说明：最近刚拍摄的一张 图片

	/**
	 * Do-not-disturb value read from the friend row, updated by setRemind and passed to the group
	 * popup.
	 */
	private int send_type = 0;// 免打扰设置
	/**
	 * Cleared by createRcordDialog while recording and set again on release; tapping the input
	 * collapses the panels only when it is true.
	 */
	private boolean isDialog = true;

	/**
	 * Draft text read from the MsgView row with state 3; initPage restores it into the input, and
	 * updateHasView writes it back through addMsgUnview with state 3.
	 */
	private String msgContent = "";// 草稿内容

	// 存放 voteid 对应的 msgid 和 record_id
	private Map<Integer, Pair<Integer, Integer>> msgRecordIdList = new LinkedHashMap<Integer, Pair<Integer, Integer>>();

	/**
	 * Order matters: activity, layoutId and isOnscreen are set before super.onCreate, and init,
	 * initView, initData, initPage then run in sequence. When initData finds no friend row,
	 * initPage has already shown a toast and called finish, so the block guarded by friendEntity
	 * is skipped.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_sendmesg;
		isOnscreen = getIntent().getBooleanExtra("isOnscreen", false);

		super.onCreate(savedInstanceState);

		if (isOnscreen) {
			// Opened from the lock-screen pop-up, so the keyguard is dismissed for this window.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		init();
		initView();
		initData();// 获取好友信息
		msgnList = getMsgNoticeList();// 消息角标列表

		initPage();// 说明：初始化界面

		msg_list.setMode(Mode.PULL_FROM_START);// 说明：下拉刷新

		// Everything below needs a resolved partner; the receiver is registered only here or in
		// GetDataTask "1", and onDestroy unregisters it only when non-null.
		if (this.friendEntity != null) {
			// 是否重定向发一条消息--------------------------------------------
			String redirectType = this.getIntent().getStringExtra("redirectType");
			// A redirected launch sends the intent's "text" extra immediately, using the newest
			// msgid of the loaded page as the reference id.
			if (StringUtils.isNotEmpty(redirectType) && "1".equals(redirectType)) {
				String content = this.getIntent().getStringExtra("text");
				MsgHttp.getInstance().sendMsg(uid, fid, content, friendEntity, getMaxMsgId(), db, this);
			}
			// ------------------------------------------------------------

			msgnAdapter = new MsgNoticeAdapter(msgnList, this, options, this.fid);
			noticelist.setAdapter(msgnAdapter);
			// Selects the row of the current partner in the sliding list; if several rows match,
			// the last one wins.
			for (int i = 0; i < msgnList.size(); i++) {
				if (msgnList.get(i).getFid().equals(this.fid)) {// 说明：更新当前第一位置为 fid 聊天对象
					noticelist.setSelection(i);
				}
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
			sendMsgBroadReciever = new SendMsgBroadReciever();
			registerReceiver(sendMsgBroadReciever, filter);

			// Listeners, emoji and attachment pages are set up 500 ms later so the first frame is
			// drawn without them.
			PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
				@Override
				public void run() {
					initListener();
					initFaced();
					initAdded();
				}
			}, 500);// 说明：延迟加载数据

			// Reopens the sliding list when the preference says it was open; the default here is
			// false, while GetDataTask "1" defaults to true.
			isShowNotice = prefs.getBoolean("isShowNotice", false);
			if (isShowNotice) {// 说明：第一次进入 加载通知栏
				PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
					@Override
					public void run() {
						slideMenu.openMenu();
					}
				}, 20);
			}
		}
	}

	// ------------------------------------------初始化数据-----------------------------------
	/**
	 * 初始化变量
	 */
	private void init() {
		this.uid = StringUtils.getUid();
		this.fid = this.getIntent().getStringExtra("fid");// 发消息对象id
		this.fname = this.getIntent().getStringExtra("fname");// 发消息对象姓名
		this.ftype = this.getIntent().getStringExtra("ftype");// 发消息对象类型

		// Defaults to R.string.tab_msg when the caller passes no label.
		this.leftText = this.getIntent().getIntExtra("leftText", R.string.tab_msg);// 界面左边显示文本

		this.db = FinalDb.create(this);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.density = dm.density;
		this.widthPixels = dm.widthPixels;// 说明：屏幕宽度 px
		this.heightPixels = dm.heightPixels;// 说明：屏幕高度 px
		// Example: density 3 gives 102 px emoji spans.
		this.drawWidth = (int) (34 * this.density);// 说明：点图标大小 宽度和高度一样 drawWidth*px
		this.mPlayer = new MediaPlayer();
		this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Radius of the delete circle used by dispatchTouchEvent, 50 dp; at density 3 it is 150
		// px.
		this.roundR = (int) (50 * density);
		// Preferences come from the application context, holding the keyboard height, the
		// notice-drawer state and the last offered photo.
		this.prefs = PreferenceManager.getDefaultSharedPreferences(PhoneApplication.getInstance());
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("NewApi")
	private void initView() {
		this.iv_show_setting = (ImageView) findViewById(R.id.iv_show_setting);
		// top_leftLy, top_rightLy, top_rightButton and top_content are inherited fields and must
		// already exist, which is why initView follows super.onCreate.
		this.top_leftLy.setVisibility(View.VISIBLE);// 说明：左上角箭头布局
		this.top_leftText.setText(leftText);// 说明：左上角按钮文字内容

		this.top_rightLy.setVisibility(View.VISIBLE);
		this.iv_show_setting.setVisibility(View.VISIBLE);
		this.iv_show_setting.setBackgroundResource(R.drawable.msg_hide_setting);
		this.top_rightButton.setBackgroundResource(R.drawable.msg_top_right_btn);

		this.fresh_progress = (ProgressBar) this.findViewById(R.id.fresh_progress);
		this.top_rightLy2 = (LinearLayout) this.findViewById(R.id.top_rightLy2);
		this.top_rightButton2 = (ImageView) this.findViewById(R.id.top_rightButton2);
		this.fl_main = (FrameLayout) this.findViewById(R.id.fl_main);
		// A ResizeLayout is created in code and laid over fl_main at full size instead of being
		// inflated from the layout.
		ll_height = new ResizeLayout(this, this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
		          ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		ll_height.setLayoutParams(lp);
		fl_main.addView(ll_height);

		this.ll_content = (LinearLayout) this.findViewById(R.id.ll_content);
		this.ib_content_tittle = (ImageView) this.findViewById(R.id.ib_content_tittle);
		this.msgRy = (RightFinishRelativeLayout) this.findViewById(R.id.msgRy);
		this.msg_list = (XListView) this.findViewById(R.id.msg_list);
		this.main_bootomRy = (LinearLayout) this.findViewById(R.id.main_bootomRy);

		this.xemojiFrame = (XemojiFrame) this.findViewById(R.id.faceLy);
		this.rl_recently_face = (LinearLayout) this.findViewById(R.id.rl_recently_face);

		this.addLy = (LinearLayout) this.findViewById(R.id.addLy);
		this.addPage = (ViewPager) this.findViewById(R.id.addPage);
		this.msg_faceBT = (Button) this.findViewById(R.id.msg_face);
		this.msg_addBT = (Button) this.findViewById(R.id.msg_add);
		this.sendmsg_btnBT = (Button) this.findViewById(R.id.sendmsg_btn);
		this.msgET = (EditText) this.findViewById(R.id.msg);
		this.main_top = (LinearLayout) this.findViewById(R.id.main_top);
		this.unviewCountTV = (TextView) this.findViewById(R.id.unviewCountTV);
		this.otherMsgTV = (MyTextViewEx) this.findViewById(R.id.otherMsgTV);
		this.otherDivider = (TextView) findViewById(R.id.divider);

		this.speakonLy = (LinearLayout) this.findViewById(R.id.speakonLy);
		this.speakon_img = (ImageView) this.findViewById(R.id.speakon_img);
		this.speakon_text = (TextView) this.findViewById(R.id.speakon_text);

		this.ll_record = (LinearLayout) this.findViewById(R.id.ll_record);
		this.iv_record = (ImageButton) this.findViewById(R.id.iv_record);
		this.tv_record_title = (TextView) this.findViewById(R.id.tv_record_title);

		this.rl_record_level = (RelativeLayout) this.findViewById(R.id.rl_record_level);
		this.iv_record_level1 = (ImageView) this.findViewById(R.id.iv_record_level1);
		this.iv_record_level2 = (ImageView) this.findViewById(R.id.iv_record_level2);
		this.iv_record_level3 = (ImageView) this.findViewById(R.id.iv_record_level3);
		this.iv_record_level4 = (ImageView) this.findViewById(R.id.iv_record_level4);
		this.iv_record_level5 = (ImageView) this.findViewById(R.id.iv_record_level5);
		this.iv_record_level6 = (ImageView) this.findViewById(R.id.iv_record_level6);
		this.tv_record_time = (TextView) this.findViewById(R.id.tv_record_time);

		this.rl_delete_quan = (RelativeLayout) this.findViewById(R.id.rl_delete_quan);
		this.iv_delete_laji = (ImageView) this.findViewById(R.id.iv_delete_laji);
		this.iv_line = (ImageView) this.findViewById(R.id.iv_line);
		this.msg_recordBT = (ImageButton) this.findViewById(R.id.msg_recordBT);

		this.slideMenu = (SlideSendmsgMenu) this.findViewById(R.id.slide_menu);
		this.noticelist = (ListView) this.findViewById(R.id.noticelist);
		this.ib_msg_Notice = (ImageButton) this.findViewById(R.id.ib_msg_Notice);

		this.rl_recently_image = (RelativeLayout) this.findViewById(R.id.rl_recently_image);
		this.iv_recently_image = (ImageView) this.findViewById(R.id.iv_recently_image);

		this.noticelist.setVerticalScrollBarEnabled(true);

		this.ll_call_hint = (LinearLayout) this.findViewById(R.id.ll_call_hint);
		this.iv_call_hint = (ImageView) this.findViewById(R.id.iv_call_hint);
		this.tv_call_hint = (TextView) this.findViewById(R.id.tv_call_hint);
		this.iv_call_arrow = (ImageView) this.findViewById(R.id.iv_call_arrow);
		// ----------------------------------------------------

		inithead();

	}

	/**
	 * 获取好友资料
	 */
	public void getFriendInfo() {
		// 获取A好友信息(用于A发消息给B)
		List<UserEntity> ulist = this.db.findAllBySql(UserEntity.class, "select id,header,hdurl,nickname from userTB where uid = '" + uid + "'");
		if (ulist != null && ulist.size() > 0) {
			// Only the first row of the uid query is used; if none exists userEntity keeps its
			// previous value.
			userEntity = ulist.get(0);
		}

		if (uid.equals(fid)) {
			friendEntity = new FriendEntity();
			friendEntity.setUid(StringUtils.getUid());
			friendEntity.setFid(StringUtils.getUid());
			friendEntity.setType("1");
			friendEntity.setNickname("我的电脑");
			friendEntity.setHeader("_pc");
			fname = "我的电脑";
			ftype = "1";
		} else {
			List<FriendEntity> flist = null;
			// Group chats are looked up with type '4' only; other partners with types 1, 2, 3 or
			// 5, so the same fid in another type is not picked up.
			if (StringUtils.isNotEmpty(ftype) && "4".equals(ftype)) {
				flist = this.db.findAllByWhere(FriendEntity.class, "uid = '" + uid + "' and fid='" + fid + "' and type='4'");
			} else {
				flist = this.db.findAllByWhere(FriendEntity.class, "uid = '" + uid + "' and fid='" + fid + "' and type in ('1','2','3','5')");
			}

			if (flist != null && flist.size() > 0) {
				// The stored row overrides the intent: the display name comes from
				// StringUtils.getUsername and ftype from the row's type.
				friendEntity = flist.get(0);
				fname = StringUtils.getUsername(friendEntity);
				ftype = friendEntity.getType();
				send_type = friendEntity.getSend_type();
			} else {
				// No partner row: the conversation's summary rows in MsgView are removed for this
				// uid, fid and ftype; friendEntity is not assigned in this branch.
				db.deleteByWhere(MsgViewEntity.class, "uid='" + uid + "' and fid='" + fid + "' and type='" + ftype + "'");
			}
		}

		// 获取本地记录草稿
		DbModel model = this.db.findDbModelBySQL(MsgViewSql.getInstance().selectContentByState(uid, fid, ftype, 3));
		// State 3 marks the draft row; without one the draft is reset to "" so a previous
		// conversation's text is not restored.
		if (model != null) {
			msgContent = model.getString("content");
		} else {
			msgContent = "";
		}
		model = null;
	}

	/**
	 * Fills in server msgid and record_id on own messages of type "7" or "9" whose ids were
	 * unknown when shown. The pairs arrive through the "updateMsgRecordId" broadcast keyed by
	 * voteid. Example: a stored pair 12 → (345, 9) and an entity with voteid 12 and msgid 0 gives
	 * the entity msgid 345 and record_id 9, updates the database row and drops key 12. Any
	 * exception is only printed.
	 */
	private void doUpdateMsgRecordid(MsgEntity msgEntity) {
		try {
			if (msgRecordIdList != null && msgRecordIdList.size() > 0 && StringUtils.getUid().equals(msgEntity.getSrcid())
					&& ("7".equals(msgEntity.getType()) || "9".equals(msgEntity.getType()))) {
				if (msgRecordIdList != null && msgRecordIdList.size() > 0) {
					Iterator<Entry<Integer, Pair<Integer, Integer>>> iterator = msgRecordIdList.entrySet().iterator();
					while (iterator.hasNext()) {
						Entry<Integer, Pair<Integer, Integer>> entry = iterator.next();
						int voteid = entry.getKey();
						Pair<Integer, Integer> pair = entry.getValue();
						int msgid = pair.first;
						int record_id = pair.second;
						if (msgEntity.getVoteid() == voteid) {
							// The entity is updated only if it still lacks a msgid and the pair
							// has a non-zero one; otherwise the pair is just discarded.
							if (msgEntity.getMsgid() == 0 && msgid != 0) {
								msgEntity.setMsgid(msgid);
								msgEntity.setRecord_id(record_id);
								// 说明：修改数据库
								SqlInfo sqlInfo = new SqlInfo();
								sqlInfo.setSql(MsgSql.getInstance().updateMsgRecordId(msgEntity.getType(), StringUtils.getUid(), msgEntity.getSrcid(),
										msgEntity.getDstid(), voteid, msgid, record_id));
								db.exeSqlInfo(sqlInfo);
								sqlInfo = null;
							}
							// Removal goes through the iterator so the map can shrink while being
							// walked.
							iterator.remove();
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 新消息
	 * 
	 * @param msgEntity
	 */
	public void addMsg(MsgEntity msgEntity, boolean isLastRow) {
		// Stores the caller's scroll decision before listSelection reads it; a message sent by the
		// user also triggers a read report.
		this.isLastRow = isLastRow;
		if (msgEntity.getSrcid().equals(uid)) {
			msgRead();
		}
		// 设置图片信息
		List<MsgEntity> list = new ArrayList<MsgEntity>();
		list.add(msgEntity);
		// Rows of type "-2" skip setMsgImginfo, so they get no time label, emoji spans or voice
		// lookup.
		if (!msgEntity.getType().equals("-2"))// 说明：设置显示时间
			this.setMsgImginfo(list);
		// In the self-chat an empty page holds one "-4" placeholder row from initPage; it is
		// dropped once the first real message is appended.
		if (fid.equals(uid) && adapter.getList().size() == 1 && adapter.getList().get(0).getType().equals("-4")) {// 说明：发送消息把第一行没有消息给去掉
			adapter.getList().remove(0);
		}
		adapter.getList().addAll(list);
		adapter.notifyDataSetChanged();
		listSelection();
	}

	public void addMsg(List<MsgEntity> msgEntities) {
		// Stored keyboard height, defaulting to half the screen; when msgRy has exactly that
		// height, the keyboard is taken as open.
		int heght = prefs.getInt("keyboard_heght", this.heightPixels / 2);
		if (this.showFace || this.showAdd || this.showRecord || heght == this.msgRy.getHeight()) {// 处于点击附加 或者表情 或者显示键盘
			isLastRow = true;// 说明：锁住界面显示最新一行
		}
		this.msgRead = true;
		List<MsgEntity> list = new ArrayList<MsgEntity>();
		for (MsgEntity msgEntity : msgEntities) {
			// Inserting at index 0 reverses the batch, e.g. [a, b, c] is appended as [c, b, a], so
			// callers pass newest first.
			list.add(0, msgEntity);
		}

		this.setMsgImginfo(list);// 显示时间字段提示
		adapter.getList().addAll(list);
		adapter.notifyDataSetChanged();
		listSelection();
		list = null;
	}

	/**
	 * 重新获取信息
	 */
	public void updateMsg() {
		// Full reload: initData re-reads the page from the database and initPage builds a new
		// adapter, so positions and adapter state are not kept.
		if (db != null) {
			this.initData();
			this.msgnList = this.getMsgNoticeList();
			this.initPage();
		}
	}

	/**
	 * 删除消息
	 * 
	 * @param msgId
	 */
	public void deleteMsg(long msgId) {
		// Removes every row with that local id from the list field, not from adapter.getList(),
		// and then hands the field to the adapter.
		Iterator<MsgEntity> iteartor = list.iterator();
		while (iteartor.hasNext()) {
			MsgEntity entity = iteartor.next();
			if (msgId == entity.getId()) {
				iteartor.remove();
			}
		}
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 重新获取信息
	 */
	public void updateMsg(long id) {
		// Ids of 0 or less are ignored; only the success field is copied from the database, and
		// only for the first matching row.
		if (id > 0) {
			List<MsgEntity> mlist = adapter.getList();
			for (Iterator<MsgEntity> iterator = mlist.iterator(); iterator.hasNext();) {
				MsgEntity mEntity = iterator.next();
				if (mEntity.getId() == id) {
					MsgEntity entity = db.findById(id, MsgEntity.class);
					if (entity != null) {
						mEntity.setSuccess(entity.getSuccess());
					}
					break;
				}
			}
			mlist = null;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置上传进度
	 * 
	 * @param guid
	 * @param uploadprocess
	 */
	public void updateMsgProgress(String guid, int uploadprocess) {
		List<MsgEntity> mlist = adapter.getList();
		for (Iterator<MsgEntity> iterator = mlist.iterator(); iterator.hasNext();) {
			MsgEntity mEntity = iterator.next();
			// Both guids must be non-empty before comparing; only the first match is updated, and
			// the list is redrawn even when nothing matched.
			if (mEntity != null && StringUtils.isNotEmpty(mEntity.getGuid()) && StringUtils.isNotEmpty(guid) && guid.equals(mEntity.getGuid())) {
				mEntity.setUploadprocess(uploadprocess);
				break;
			}
		}
		mlist = null;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Same as the guid variant but matches the local row id, updating the first row only.
	 */
	public void updateMsgProgress(long id, int uploadprocess) {
		List<MsgEntity> mlist = adapter.getList();
		for (Iterator<MsgEntity> iterator = mlist.iterator(); iterator.hasNext();) {
			MsgEntity mEntity = iterator.next();
			if (mEntity.getId() == id) {
				mEntity.setUploadprocess(uploadprocess);
				break;
			}
		}
		mlist = null;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sets the send state on the first row with this local id; no database write happens here.
	 */
	public void updateSuccess(long id, String success) {
		List<MsgEntity> mlist = adapter.getList();
		for (Iterator<MsgEntity> iterator = mlist.iterator(); iterator.hasNext();) {
			MsgEntity mEntity = iterator.next();
			if (mEntity.getId() == id) {
				mEntity.setSuccess(success);
				break;
			}
		}
		mlist = null;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 修改群聊信息
	 */
	public void updateDiscussionInfo() {
		// Runs GetDataTask with mode "5": the database work happens in doInBackground and the view
		// update in onPostExecute.
		new GetDataTask().execute(new String[] { "5" });
	}

	/**
	 * Runs on GetDataTask's background thread: reads the group's friendTB row for its title,
	 * reloads the member list and the sliding-list rows. A missing row means the group is gone, so
	 * finish is posted to the UI thread.
	 */
	private void updateDiscussionInfoData() {
		if (db != null && adapter != null) {
			DbModel fmodel = db.findDbModelBySQL("select * from friendTB where uid='" + uid + "' and fid='" + fid + "'");
			if (fmodel != null) {
				this.topic = fmodel.getString("markname");
			} else {
				topic = null;
				PhoneApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SendMsgActivity.this.finish();
					}
				});
			}
			fmodel = null;
			this.dlist = db.findAllByWhere(DiscussionUserEntity.class, "  did='" + fid + "'");

			this.msgnList = this.getMsgNoticeList();
		}
	}

	/**
	 * Main-thread half of mode "5": sets the title unless the topic is empty or the text "null",
	 * refreshes member maps and popup, then redraws both lists.
	 */
	@SuppressWarnings("unchecked")
	private void updateDiscussionInfoPage() {
		if (StringUtils.isNotEmpty(topic) && !"null".equals(topic)) {
			this.top_content.setText(topic);
			this.headPopupWindow.setName(topic);
		}
		if (dlist != null && dlist.size() > 0 && discussionNameMap != null) {
			putDiscussionMaps();
			this.headPopupWindow.setList(dlist);
		}
		adapter.setDiscussionHdurlMap(discussionHdurlMap);
		adapter.setDiscussionHeadMap(discussionHeadMap);
		adapter.setDiscussionNameMap(discussionNameMap);
		adapter.notifyDataSetChanged();
		msgnAdapter.setList(msgnList);
		msgnAdapter.notifyDataSetChanged();
	}

	/**
	 * 讨论组成员的名字和头像放入适配器读的表，只在主线程调用
	 */
	private void putDiscussionMaps() {
		// Acts only for groups. The group's own fid maps to the "_discussion" header; each
		// member's name uses markname, then nickname, then fid, and its avatar prefers hdurl over
		// header. The current user's markname is also copied into mymarkname.
		if ("4".equals(ftype)) {
			discussionHeadMap.put(fid, "_discussion");
			if (dlist != null && dlist.size() > 0) {
				for (DiscussionUserEntity entity : dlist) {
					if (entity.getFid().equals(StringUtils.getUid())) {
						mymarkname = entity.getMarkname();
					}

					if (StringUtils.isNotEmpty(entity.getMarkname())) {
						discussionNameMap.put(entity.getFid(), entity.getMarkname());
					} else if (StringUtils.isNotEmpty(entity.getNickname())) {
						discussionNameMap.put(entity.getFid(), entity.getNickname());
					} else {
						discussionNameMap.put(entity.getFid(), entity.getFid());
					}
					if (StringUtils.isNotEmpty(entity.getHdurl())) {
						discussionHdurlMap.put(entity.getFid(), entity.getHdurl());
					} else if (StringUtils.isNotEmpty(entity.getHeader())) {
						discussionHeadMap.put(entity.getFid(), entity.getHeader());
					}
				}
			}
		}
	}

	/**
	 * 为list<MsgEntity>设置显示信息 显示图片名 比例 ,表情转换 为spannableString
	 * 
	 * @param mlist
	 */
	private void setMsgImginfo(List<MsgEntity> mlist) {
		// Prepares rows for display by type: "0" gets emoji spans, "5" gets its voice length and
		// local file, "6" with filetype "1" gets up to three vote rows. Every row then gets or
		// loses a time label.
		if (mlist != null && mlist.size() > 0) {
			for (Iterator<MsgEntity> iterator = mlist.iterator(); iterator.hasNext();) {
				MsgEntity entity = iterator.next();
				if ("0".equals(entity.getType())) {
					String content = entity.getContent();
					SpannableString ss = ExpressionUtil.getInstance().getExpressionString(this, content, this.drawWidth, this.drawWidth);
					entity.setSpannableContent(ss);
					ss = null;
				} else if ("5".equals(entity.getType())) {
					// Voice rows are processed only when no local target is set or the target file
					// is missing.
					if (!StringUtils.isNotEmpty(entity.getTarget()) || !new File(entity.getTarget()).exists()) {
						String filename = entity.getFilename();
						String filepath = entity.getFilepath();
						if (StringUtils.isNotEmpty(filepath)) {
							// A path starting with "/" is a local recording; a path starting with
							// "http" is downloaded first.
							if (filepath.startsWith("/")) {// 说明:本地语音
								if (new File(filepath).exists()) {
									try {
										this.mPlayer.reset();
										this.mPlayer.setDataSource(filepath);
										this.mPlayer.prepare();
										int seconds = 1;
										// Duration is whole seconds with a floor of 1: 250 ms
										// gives 1, 3700 ms gives 3.
										if (this.mPlayer.getDuration() / 1000 < 1) {
											seconds = 1;
										} else {
											seconds = this.mPlayer.getDuration() / 1000;
										}
										entity.setFilesize("" + seconds);
										entity.setTarget(filepath);
										// Only rows with a local id are written back; unsaved rows
										// keep the values in memory only.
										if (entity.getId() > 0) {
											SqlInfo sqlInfo = new SqlInfo();
											sqlInfo.setSql(MsgSql.getInstance().updateRecordMsg(filepath, "" + seconds, null, entity.getId()));
											this.db.exeSqlInfo(sqlInfo);
											sqlInfo = null;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									// The local file is gone, so size and target are cleared in
									// memory and in the database and the list is redrawn on the UI
									// thread.
									entity.setFilesize("");
									entity.setTarget("");
									SqlInfo sqlInfo = new SqlInfo();
									sqlInfo.setSql(MsgSql.getInstance().updateRecordMsg("", "", null, entity.getId()));
									this.db.exeSqlInfo(sqlInfo);
									sqlInfo = null;
									PhoneApplication.getInstance().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (adapter != null) {
												adapter.notifyDataSetChanged();
											}
										}
									});
								}
							} else if (filepath.startsWith("http")) {
								// Downloads go to the same per-user record folder as new
								// recordings, under the message's filename.
								String mFileDirName = ContentValue.PATH + StringUtils.getUid() + File.separator + "record";
								String fileName = mFileDirName + File.separator + filename;
								File mFileDir = new File(mFileDirName);
								if (!mFileDir.exists()) {
									mFileDir.mkdirs();
								}
								HttpUtils http = new HttpUtils();
								this.addHttpHandler(http.download(filepath, fileName, new RequestCallBack<File>() {
									@Override
									public void onSuccess(ResponseInfo<File> responseInfo) {
										File f = responseInfo.result;
										if (f.exists()) {
											try {
												mPlayer.reset();
												mPlayer.setDataSource(f.getPath());
												mPlayer.prepare();
												int seconds = 1;
												if (mPlayer.getDuration() / 1000 < 1) {
													seconds = 1;
												} else {
													seconds = mPlayer.getDuration() / 1000;
												}
												entity.setFilesize("" + seconds);
												entity.setTarget(f.getPath());
												// A downloaded voice is stored with success "no",
												// unlike the local-file branch, which leaves success
												// unchanged.
												entity.setSuccess("no");
												if (entity.getId() > 0) {
													SqlInfo sqlInfo = new SqlInfo();
													sqlInfo.setSql(MsgSql.getInstance().updateRecordMsg(f.getPath(), "" + seconds, "no",
															entity.getId()));
													db.exeSqlInfo(sqlInfo);
													sqlInfo = null;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											entity.setFilesize("");
											entity.setTarget("");
											if (entity.getId() > 0) {
												SqlInfo sqlInfo = new SqlInfo();
												sqlInfo.setSql(MsgSql.getInstance().updateRecordMsg("", "", null, entity.getId()));
												db.exeSqlInfo(sqlInfo);
												sqlInfo = null;
											}
										}
										// The download callback is not on a guaranteed thread, so
										// the redraw is posted to the UI thread.
										PhoneApplication.getInstance().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (adapter != null) {
													adapter.notifyDataSetChanged();
												}
											}
										});
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										// A failed download clears size and target so the row no
										// longer points to a file.
										entity.setFilesize("");
										entity.setTarget("");
										if (entity.getId() > 0) {
											SqlInfo sqlInfo = new SqlInfo();
											sqlInfo.setSql(MsgSql.getInstance().updateRecordMsg("", "", null, entity.getId()));
											db.exeSqlInfo(sqlInfo);
											sqlInfo = null;
										}
										PhoneApplication.getInstance().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (adapter != null) {
													adapter.notifyDataSetChanged();
												}
											}
										});
									}
								}));
							}
						}
					}
				} else if ("6".equals(entity.getType())) {
					if (StringUtils.isNotEmpty(entity.getFiletype()) && "1".equals(entity.getFiletype())) {
						// At most three vote rows are attached per message.
						List<VoteEntity> voteList = this.db.findAllByWhere(VoteEntity.class, "uid='" + uid + "' and voteid=" + entity.getVoteid() + " limit 3");
						if (voteList != null && voteList.size() > 0) {
							entity.setVoteList(voteList);
						}
						voteList = null;
					}
				}
				// Labels are at least two minutes apart relative to the last labelled row, not the
				// previous row. Example with oldtime 0: 10:00:00 is labelled, 10:01:30 is not (90
				// s), 10:02:10 is (130 s after 10:00:00). abs() lets the rule work for batches in
				// either order.
				long newtime = entity.getCreatetime();
				if (Math.abs(newtime - oldtime) >= 120000) {
					// Today's messages show "今天 HH:mm"; older ones use DateUtil.StringData.
					if (DateUtil.isToday(newtime)) {
						entity.setTime(DateUtil.longToString("今天 HH:mm", newtime));
					} else {
						entity.setTime(DateUtil.StringData(newtime));
					}
					oldtime = newtime;
				} else {
					entity.setTime(null);
				}
			}
		}

	}

	/**
	 * Reconciles rows marked "load" with the native send queue Liblksjni.callbacklist, holding the
	 * callback lock so the queue cannot change mid-scan. First, queued guids missing from the page
	 * are fetched and appended. Then each "load" row still queued gets its progress, and rows no
	 * longer queued are switched to "false" in MsgSql and MsgViewSql.
	 */
	private void setinitupload(List<MsgEntity> mlist, String code) {
		synchronized (LiblksjniCallBack.getInstance().object) {
			StringBuffer sb2 = new StringBuffer();
			for (Iterator<Entry<String, MsgSend>> iterator3 = Liblksjni.callbacklist.entrySet().iterator(); iterator3.hasNext();) {
				Entry<String, MsgSend> entry = iterator3.next();
				MsgSend msgsend = entry.getValue();
				boolean inlist = false;
				for (Iterator<MsgEntity> iterator4 = mlist.iterator(); iterator4.hasNext();) {
					MsgEntity entity = iterator4.next();
					if (msgsend != null && StringUtils.isNotEmpty(msgsend.guid) && StringUtils.isNotEmpty(entity.getGuid()) && msgsend.guid.equals(entity.getGuid())) {
						inlist = true;
					}
				}
				if (!inlist) {
					if (msgsend != null && StringUtils.isNotEmpty(msgsend.guid)) {
						// Builds a quoted list such as 'g1','g2', whose trailing comma is cut
						// before it goes into the IN clause.
						sb2.append("'" + msgsend.guid + "'").append(",");
					}
				}
			}
			String guids2 = sb2.toString();

			if (StringUtils.isNotEmpty(guids2) && guids2.lastIndexOf(",") != -1) {
				guids2 = guids2.substring(0, guids2.lastIndexOf(","));
				List<MsgEntity> addlist = this.db.findAllByWhere(MsgEntity.class, "uid='" + uid + "' and " + "fid='" + fid + "' and code='" + code
						+ "' and success='load' and guid in (" + guids2 + ") order by createtime,msgid asc");
				if (addlist != null && addlist.size() > 0) {
					mlist.addAll(addlist);
				}
			}

			if (mlist != null && mlist.size() > 0) {
				StringBuffer sb = new StringBuffer();

				for (Iterator<MsgEntity> iterator = mlist.iterator(); iterator.hasNext();) {
					MsgEntity entity = iterator.next();
					if ("load".equals(entity.getSuccess())) {
						boolean sending = false;
						for (Iterator<Entry<String, MsgSend>> iterator2 = Liblksjni.callbacklist.entrySet().iterator(); iterator2.hasNext();) {
							Entry<String, MsgSend> entry = iterator2.next();
							MsgSend msgsend = entry.getValue();

							if (msgsend != null && StringUtils.isNotEmpty(msgsend.guid) && StringUtils.isNotEmpty(entity.getGuid())
									&& entity.getGuid().equals(msgsend.guid)) {
								sending = true;
								// Progress display: queue state 1 shows -1; a row with a target
								// shows 99; otherwise the queue progress, capped at 99, e.g. 42
								// stays 42 and 100 becomes 99.
								if (msgsend.state == 1) {// state为1时进度标记为-1
									entity.setUploadprocess(-1);
								} else {
									if (StringUtils.isNotEmpty(entity.getTarget())) {
										entity.setUploadprocess(99);
									} else {
										if (msgsend.progress >= 100) {
											entity.setUploadprocess(99);
										} else {
											entity.setUploadprocess(msgsend.progress);
										}
									}
								}
								break;
							}
						}
						if (!sending) {

							// Not in the queue any more, so the send cannot finish: the row is
							// marked failed here and in the batch update below.
							entity.setSuccess("false");
							if (StringUtils.isNotEmpty(entity.getGuid())) {
								sb.append("'" + entity.getGuid() + "'").append(",");
							}
						}
					}
				}
				String guids = sb.toString();
				if (StringUtils.isNotEmpty(guids) && guids.lastIndexOf(",") != -1) {
					guids = guids.substring(0, guids.lastIndexOf(","));
					SqlInfo sqlInfo = new SqlInfo();
					sqlInfo.setSql(MsgSql.getInstance().updateSendloadToFail(StringUtils.getUid(), guids));
					db.exeSqlInfo(sqlInfo);

					SqlInfo sqlInfo2 = new SqlInfo();
					sqlInfo2.setSql(MsgViewSql.getInstance().updateSendloadToFail(StringUtils.getUid(), guids));
					db.exeSqlInfo(sqlInfo2);
					sqlInfo = null;
					sqlInfo2 = null;
				}
			}
		}
	}

	/**
	 * Current user's name inside the group, taken from the member list or from request 14.
	 */
	private String mymarkname;// 我在讨论组中的名字

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Steps in order: partner lookup, message code, unread check, count, page query, pruning
		// of older local rows, queue reconciliation, display preparation, then the conversation
		// summary row.
		this.getFriendInfo();// 获取A好友信息

		// 判断现在是获取个人的信息 还是群组的消息
		String code = "203";
		// Groups are stored under code "207" and other chats under "203"; the same code is used
		// for counting, paging and pruning.
		if ("4".equals(ftype)) {
			code = "207";
			this.dlist = this.db.findAllByWhere(DiscussionUserEntity.class, "  did='" + fid + "'");
		}

		// 查询是否有未读消息 有则通知未读消息
		DbModel dbmodel2 = this.db.findDbModelBySQL(MsgViewSql.getInstance().selectUnview(uid, fid, ftype));
		// Unread rows exist, so the read flag is raised and reported right away.
		if (dbmodel2 != null && dbmodel2.getInt("unview") > 0) {
			this.msgRead = true;
			this.msgRead();
		}
		dbmodel2 = null;

		DbModel dbmodel = this.db.findDbModelBySQL(MsgSql.getInstance().count(uid, fid, code));
		if (dbmodel != null) {
			this.count = dbmodel.getInt("count");
		}
		dbmodel = null;

		// 取出指定个数消息
		this.start = this.count - pageCount < 0 ? 0 : this.count - pageCount;
		// Loads the newest page: count 40 gives start 25 and rows 25 to 39; count 9 gives start 0
		// and all nine rows.
		this.list = this.db.findAllBySql(MsgEntity.class, MsgSql.getInstance().pageMsg(uid, fid, code, start, pageCount));

		// 删除本页之前的旧消息
		if (!fid.equals(uid) && list.size() > 0) {
			// Except for the self-chat, rows older than the first loaded one are deleted, so only
			// the newest page stays local and older history is fetched by pull-to-refresh.
			this.db.deleteByWhere(MsgEntity.class, "uid='" + uid + "'  and fid='" + fid + "' and code = '" + code + "' and createtime<" + list.get(0).getCreatetime());
		}
		// 不在发送中的消息标记为发送失败
		setinitupload(list, code);
		// Runs after the queue reconciliation so failed rows already carry their final state.
		this.setMsgImginfo(list);

		// 记录未读消息状态,取该条消息为这条
		if (list != null && list.size() > 0) {
			// Summary state from the newest row: 1 for "load", 2 for "false", 0 otherwise, saved
			// with its content, guid and time.
			MsgEntity entity = list.get(list.size() - 1);
			int state = 0;
			if (StringUtils.isNotEmpty(entity.getSuccess())) {
				if ("load".equals(entity.getSuccess())) {
					state = 1;
				} else if ("false".equals(entity.getSuccess())) {
					state = 2;
				}
			}
			SqlInfo sqlInfo1 = new SqlInfo();
			// 在这里保存消息的最后一条信息,和状态
			sqlInfo1.setSql(MsgViewSql.getInstance().updateHasViewContent(uid, fid, ftype, entity.getContent(), entity.getGuid(), state, entity.getCreatetime()));
			this.db.exeSqlInfo(sqlInfo1);
			sqlInfo1 = null;
		} else {
			SqlInfo sqlInfo1 = new SqlInfo();
			sqlInfo1.setSql(MsgViewSql.getInstance().updateHasView(uid, fid, ftype));
			this.db.exeSqlInfo(sqlInfo1);
			sqlInfo1 = null;
		}
	}

	/**
	 * 初始化页面
	 */
	private void initPage() {
		// Needs friendEntity; without it the user sees a toast, CenterActivity is told via
		// broadcast type "1" and the activity closes. Any exception is printed and isFirst is
		// still cleared.
		try {
			if (this.friendEntity != null) {
				this.inithead();

				// A single space is what updateHasView stores when there is neither text nor
				// messages, so it is not restored as a draft.
				if (StringUtils.isNotEmpty(this.msgContent) && !this.msgContent.equals(" ")) {
					SpannableString spannableString = ExpressionUtil.getInstance().doFaceText2(activity, this.msgContent, this.drawWidth, this.drawWidth);
					if (spannableString != null) {
						this.msgET.setText(spannableString);
						spannableString = null;
					} else {
						this.msgET.setText(this.msgContent);
					}
					this.msgET.setSelection(this.msgET.getText().length());

					// With a restored draft the send button replaces the record button straight
					// away, as the TextWatcher would after typing.
					this.sendmsg_btnBT.setBackgroundResource(R.drawable.sendmsg2_btn);
					this.sendmsg_btnBT.setTextColor(this.getResources().getColor(R.color.WHITE));
					this.sendmsg_btnBT.setEnabled(true);

					this.sendmsg_btnBT.setVisibility(View.VISIBLE);
					this.msg_recordBT.setVisibility(View.GONE);
				}

				if ("4".equals(this.ftype)) {
					// An empty conversation has nothing to page back to, so pull-to-refresh is
					// disabled.
					if (count == 0) {
						this.msg_list.setMode(Mode.DISABLED);
					} else {
						this.msg_list.setMode(Mode.PULL_FROM_START);
					}
					// Group details are requested from the server on every initPage; the call
					// button is hidden for groups.
					this.addHttpHandler(DiscussionHttp.getInstance().getDiscussionDetail(uid, fid, this.db, this));
					this.top_rightLy2.setVisibility(View.GONE);
				} else {
					if (count == 0) {
						this.msg_list.setMode(Mode.DISABLED);
					} else {
						this.msg_list.setMode(Mode.PULL_FROM_START);
					}

					if (!fid.equals(uid)) {// 说明：如果fid==uid 是我的电脑 隐藏电话按钮
						// The voice-call button appears only for partner types 1, 2 and 3.
						if ("1".equals(this.ftype) || "2".equals(this.ftype) || "3".equals(this.ftype)) {
							this.top_rightLy2.setVisibility(View.VISIBLE);
						}
						this.top_rightButton2.setBackgroundResource(R.drawable.msg_top_voice_btn);
					} else {
						this.top_rightLy2.setVisibility(View.GONE);
						// An empty self-chat gets one "-4" placeholder row, which addMsg removes
						// when the first message arrives.
						if (list.size() == 0) {
							MsgEntity entity = new MsgEntity();
							entity.setType("-4");
							list.add(entity);
						}
					}
				}
				// A new adapter is built on each call, so updateMsg and conversation switches drop
				// adapter-side state such as playing voice.
				adapter = new MsgListAdapter(list, this, this.uid, this.userEntity, this.db, this.options, friendEntity, discussionHeadMap, discussionHdurlMap,
						discussionNameMap, this.widthPixels, this.density); // 适配器
				this.msg_list.setAdapter(adapter);
				// Selecting past the last row scrolls the list to its bottom.
				this.msg_list.setSelection(adapter.getCount());
			} else {
				if ("4".equals(ftype)) {
					UIUtil.toastById(R.string.nomsgdiscussion, Toast.LENGTH_SHORT);
				} else {
					UIUtil.toastById(R.string.nomsgfriend, Toast.LENGTH_SHORT);
				}
				Intent intent1 = new Intent();
				intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
				intent1.putExtra("type", "1");
				intent1.putExtra("uid", this.uid);
				intent1.putExtra("fid", fid);
				intent1.putExtra("ftype", ftype);
				this.sendBroadcast(intent1);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.isFirst = false;
	}

	private void inithead() {
		// The self-chat hides the emoji button, the title icon and the settings arrow and makes
		// the title area inert, leaving only the record button next to the input.
		if (fid.equals(uid)) {
			this.top_content.setText(R.string.opera_pc);
			this.msg_faceBT.setVisibility(View.GONE);// 说明：表情按钮
			this.sendmsg_btnBT.setVisibility(View.GONE);
			this.msg_recordBT.setVisibility(View.VISIBLE);
			this.ib_content_tittle.setVisibility(View.GONE);
			this.iv_show_setting.setVisibility(View.GONE);
			this.ll_content.setFocusable(false);
			this.ll_content.setClickable(false);
			this.ll_content.setOnTouchListener(null);
		} else {
			if (StringUtils.isNotEmpty(fname) && !"null".equals(fname)) {
				this.top_content.setText(fname);
			} else {
				this.top_content.setText("");
			}
			if (StringUtils.isNotEmpty(ftype)) {
				// The title icon depends only on ftype: the group icon for "4", the friend icon
				// for every other value.
				if ("4".equals(ftype)) {
					this.ib_content_tittle.setBackgroundResource(R.drawable.discussion_info);
				} else {
					this.ib_content_tittle.setBackgroundResource(R.drawable.friend_info);
				}
				// 说明：初始化设置 发送按钮以及录音按钮的 可见性
				this.sendmsg_btnBT.setVisibility(View.GONE);
				this.msg_recordBT.setVisibility(View.VISIBLE);

				this.msg_faceBT.setVisibility(View.VISIBLE);
			}

			this.iv_show_setting.setVisibility(View.VISIBLE);
			this.ll_content.setFocusable(true);
			this.ll_content.setClickable(true);
			this.ll_content.setOnTouchListener(new ButtonTouchListener());
		}
	}

	/**
	 * Wires all interactive handlers; it runs once after the 500 ms delay in onCreate, or from
	 * GetDataTask "1".
	 */
	private void initListener() {
		/**
		 * 从左至右滑动
		 */
		this.msgRy.setScrollRightFinishListener(new ScrollRightBackListener() {
			@Override
			public void onBack() {
				finish();
			}
		});

		// 手指触摸列表，键盘收回
		this.msg_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent ev) {
				final int action = ev.getAction();
				switch (action) {
				// Touching the list hides the keyboard and closes the emoji and add panels. When
				// not recording it also closes the record panel and restores full list height.
				// Returning false keeps scrolling working.
				case MotionEvent.ACTION_DOWN:
					if (canStartVoice) {
						hideSystemKeyBoard();
						showFace = false;
						msg_faceBT.setBackgroundResource(R.drawable.msg_face_btn);
						xemojiFrame.setVisibility(View.GONE);
						showAdd = false;
						msg_addBT.setBackgroundResource(R.drawable.msg_add_btn);
						addLy.setVisibility(View.GONE);
					} else {
						hideSystemKeyBoard();
						showFace = false;
						msg_faceBT.setBackgroundResource(R.drawable.msg_face_btn);
						xemojiFrame.setVisibility(View.GONE);
						showAdd = false;
						msg_addBT.setBackgroundResource(R.drawable.msg_add_btn);
						addLy.setVisibility(View.GONE);
						ll_record.setVisibility(View.GONE);
						showRecord = false;
						msg_recordBT.setBackgroundResource(R.drawable.msg_record_btn);
						setMsgHeght(0);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				return false;
			}
		});
		this.msg_list.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// Resetting oldtime makes setMsgImginfo relabel from scratch when older rows are
				// prepended.
				oldtime = 0;
				if ("4".equals(ftype)) {
					int min = 0;
					List<MsgEntity> alist = adapter.getList();
					for (MsgEntity entity : alist) {
						// The lower bound is the first row that has a server msgid; rows without
						// one are skipped, and 0 is sent if none has one.
						if (entity.getMsgid() != 0) {// 说明：部分新消息可能还没有 msgid
							if (min == 0) {
								min = entity.getMsgid();
								break;
							}
						}
					}
					alist = null;
					stopHttpHandler();
					addHttpHandler(DiscussionHttp.getInstance().getDiscMsg(fid, min, pageCount, db, SendMsgActivity.this));
				} else {
					if (!fid.equals(uid)) {
						int min = 0;
						List<MsgEntity> alist = adapter.getList();
						for (MsgEntity entity : alist) {
							// Friend chats page by record_id instead of msgid, taking the first
							// row that has one.
							if (entity.getRecord_id() != 0) {// 说明：部分新消息可能还没有 record_id
								if (min == 0) {
									min = entity.getRecord_id();
									break;
								}
							}
						}
						alist = null;
						stopHttpHandler();
						addHttpHandler(DiscussionHttp.getInstance().getUserMsg(uid, fid, min, pageCount, db, SendMsgActivity.this));
					} else {

						// The self-chat pages locally. Example: start 25 gives start 10 and 15
						// rows; start 10 gives count 10, start 0, rows 0 to 9, and paging stops.
						int count = pageCount;
						if (start - pageCount < 0) {
							count = start;
							start = 0;
						} else {
							start = start - pageCount;
						}

						List<MsgEntity> addlist = db.findAllBySql(MsgEntity.class, MsgSql.getInstance().pageMsg(uid, fid, "203", start, count));// 获取刚才聊天的信息
						if (addlist != null && addlist.size() > 0) {
							final int size = addlist.size();
							// A short page or reaching offset 0 means nothing older remains, so
							// pulling is disabled.
							if (addlist.size() < pageCount || start == 0) {
								msg_list.setMode(Mode.DISABLED);
							}
							// Older rows come first, then the current list; the whole list is
							// relabelled so time labels stay consistent.
							addlist.addAll(adapter.getList());
							setMsgImginfo(addlist);
							adapter.setList(addlist);

							// Selecting the old row count after the redraw keeps the previously
							// first message where the user left it.
							PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
								@Override
								public void run() {
									refreshComplete();
									adapter.notifyDataSetChanged();
									msg_list.setSelection(size);
								}
							}, 100);
						} else {
							msg_list.setMode(Mode.DISABLED);
							adapter.notifyDataSetChanged();// 说明：刷新本页消息
							refreshComplete();
						}
					}
				}

			}

			@Override
			public void onLoadMore() {
			}
		});

		this.msg_list.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// At the bottom the list sticks to new messages and the unread badge is cleared;
				// elsewhere sticking stays on only for a single visible row or when a panel is
				// open.
				if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
					isLastRow = true;
					unviewCount = 0;
					unviewCountTV.setVisibility(View.GONE);
				} else {
					isLastRow = visibleItemCount == 1 || showFace || showAdd || showRecord;
				}
			}
		});

		this.noticelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				final MsgViewEntity entity = msgnList.get(position);
				// Rows that open another SendMsgActivity switch in place, unless it is already the
				// current partner; other targets open with request 6, which refreshes the sliding
				// list on return.
				Class c = UIUtil.enterSubPageClass(entity.getFid(), entity.getType());
				if (SendMsgActivity.class == c) {
					if (!fid.equals(entity.getFid())) {
						goOtherSend(entity.getFid(), entity.getType());
					}
				} else {
					Intent intent = UIUtil.enterSubPageIntent(entity.getFid(), leftText, entity.getName(), entity.getType(), SendMsgActivity.this);
					// unview3 takes priority: it is cleared, saved and announced to CenterActivity
					// with type "10"; otherwise the plain unview count is cleared and saved.
					if (entity.getUnview3() > 0) {
						entity.setUnview3(0);
						msgnAdapter.notifyDataSetChanged();
						db.update(entity);

						Intent intent1 = new Intent();
						intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
						intent1.putExtra("type", "10");
						sendBroadcast(intent1);
						intent1 = null;
					} else if (entity.getUnview() > 0) {
						entity.setUnview(0);
						msgnAdapter.notifyDataSetChanged();
						db.update(entity);
					}
					startActivityForResult(intent, 6);
				}
			}
		});

		this.msgET.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the input closes all panels, except while recording has locked the
				// controls.
				if (isDialog) {
					showFace = false;
					msg_faceBT.setBackgroundResource(R.drawable.msg_face_btn);
					xemojiFrame.setVisibility(View.GONE);
					showAdd = false;
					msg_addBT.setBackgroundResource(R.drawable.msg_add_btn);
					addLy.setVisibility(View.GONE);
					ll_record.setVisibility(View.GONE);
					showRecord = false;
					msg_recordBT.setBackgroundResource(R.drawable.msg_record_btn);
				}
			}
		});

		this.msgET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Any non-empty text shows an enabled send button in place of the record button;
				// empty text brings the record button back in both the self-chat and other chats.
				if (StringUtils.isNotEmpty(arg0.toString())) {
					sendmsg_btnBT.setBackgroundResource(R.drawable.sendmsg2_btn);
					sendmsg_btnBT.setTextColor(SendMsgActivity.this.getResources().getColor(R.color.WHITE));
					sendmsg_btnBT.setEnabled(true);

					sendmsg_btnBT.setVisibility(View.VISIBLE);
					msg_recordBT.setVisibility(View.GONE);
				} else {
					if (fid.equals(uid)) {
						sendmsg_btnBT.setVisibility(View.GONE);
						msg_recordBT.setVisibility(View.VISIBLE);
					} else {
						sendmsg_btnBT.setVisibility(View.GONE);
						msg_recordBT.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		msgET.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int arg1, int arg2, Spanned arg3, int arg4, int arg5) {
				// Inserted text is rejected as a whole when it contains any character from the
				// listed surrogate-pair ranges or U+2600 to U+27FF; returning "" drops it and null
				// accepts it unchanged.
				Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]", Pattern.UNICODE_CASE
						| Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(source);
				if (matcher.find()) {
					return "";
				} else {
					return null;
				}
			}
		} });

		this.speakonLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles between earpiece (in-call mode, speaker off) and loudspeaker (normal
				// mode, speaker on), updating the speaker bar to match.
				if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
					audioManager.setMode(AudioManager.MODE_IN_CALL);
					audioManager.setSpeakerphoneOn(false);
					speakon_img.setImageResource(R.drawable.speakoff);
					speakon_text.setText(R.string.audio_call);
				} else {
					audioManager.setMode(AudioManager.MODE_NORMAL);
					audioManager.setSpeakerphoneOn(true);
					speakon_img.setImageResource(R.drawable.speakon);
					speakon_text.setText(R.string.audio_normal);
				}
			}
		});

		ViewTreeObserver viewTree = msg_list.getViewTreeObserver();
		if (null != viewTree && viewTree.isAlive()) {
			viewTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				private int lastHeightDiff, lastHeightDiff2;

				@Override
				public void onGlobalLayout() {
					// Watches msgRy height for keyboard or panel changes and the bottom bar's
					// height for a growing input box; either change scrolls the list to its end.
					int heightDiff = msgRy.getHeight();
					int heightDiff2 = main_bootomRy.getHeight();

					if (lastHeightDiff != heightDiff) {
						lastHeightDiff = heightDiff;
						// While false, dispatchTouchEvent withholds move events; the posted
						// runnable sets it back once the list has been scrolled to the bottom.
						isHuadong = false;
						msg_list.post(new Runnable() {
							@Override
							public void run() {
								// 说明：当输入框滑动后强制移动到最下方
								isHuadong = true;
								msg_list.setSelection(adapter.getCount());
							}
						});

					} else if (lastHeightDiff2 != heightDiff2) {
						lastHeightDiff2 = heightDiff2;
						msg_list.post(new Runnable() {
							@Override
							public void run() {
								// 说明：当输入框滑动后强制移动到最下方
								msg_list.setSelection(adapter.getCount());
							}
						});
					}
				}
			});
		}

		iv_record.setOnTouchListener(new OnTouchListener() {
			Handler handler = new Handler();
			// Recording begins 100 ms after the press, only if the finger is still down; a shorter
			// tap is cancelled by removeCallbacks on ACTION_UP.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (canStartVoice) {
						spring.setEndValue(0);
						// -----------------------------
						startVoice();
						createRcordDialog();
					}
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!canStartVoice) {
						spring.setEndValue(1);
						canStartVoice = true;
						handler.postDelayed(r, 100);
					}

				}
				// The activity's dispatchTouchEvent sees this ACTION_UP first, while canStartVoice
				// is still true, and stops and sends the recording there; this listener then
				// resets the flag and the visuals.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					iv_line.setVisibility(View.INVISIBLE);
					rl_delete_quan.setVisibility(View.INVISIBLE);
					canStartVoice = false;// 说明：停止录音
					spring.setEndValue(0);
					// -------------------------------
					handler.removeCallbacks(r);
				}
				return false;
			}
		});

		spring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				float value = (float) spring.getCurrentValue();
				// Value 1 shrinks the button to half size and value 0 restores full size.
				float scale = 1f - (value * 0.5f);
				ViewHelper.setScaleX(iv_record, scale);
				ViewHelper.setScaleY(iv_record, scale);
			}

		});
		spring2.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				float value = (float) spring2.getCurrentValue();
				// Scale is 1 + 0.1 × value; a value of 2 from dispatchTouchEvent gives 1.2.
				float scale = 1f + (value * 0.1f);
				ViewHelper.setScaleX(rl_delete_quan, scale);
				ViewHelper.setScaleY(rl_delete_quan, scale);
			}
		});

		this.top_rightLy2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Voice calls require a connection; checkNet(activity, true) gates the call
				// screen.
				if (StringUtils.checkNet(activity, true)) {// 如果没有网络不能使用语音
					Intent intent = new Intent(SendMsgActivity.this, VoiceActivity.class);
					intent.putExtra("uid", uid);// 主动打电话
					intent.putExtra("type", 0);
					intent.putExtra("fid", fid);
					startActivity(intent);
				}
			}
		});

		this.ll_call_hint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, VoiceActivity.class);
				// Tapping the call hint reopens the call held by PhoneApplication; nothing happens
				// when there is none.
				VoiceEntity voiceEntity = PhoneApplication.getInstance().getVoiceEntity();
				if (voiceEntity != null) {
					intent.putExtra("uid", voiceEntity.getUid());
					intent.putExtra("fid", voiceEntity.getFid());
					intent.putExtra("type", voiceEntity.getType());
					activity.startActivity(intent);
				}
			}
		});

		// These views are all routed to onClick below.
		this.sendmsg_btnBT.setOnClickListener(this);
		this.msg_faceBT.setOnClickListener(this);
		this.msg_addBT.setOnClickListener(this);
		this.ll_content.setOnClickListener(this);
		this.msg_recordBT.setOnClickListener(this);
		this.ib_msg_Notice.setOnClickListener(this);
		this.unviewCountTV.setOnClickListener(this);
		this.otherMsgTV.setOnClickListener(this);
	}

	private void initFaced() {
		if (!this.initFaced) {
			this.initFaced = true;
			XemojiSetEntity recentSet = XemojiUtils.getRecentSet();
			// Up to seven recent emojis get equal-weight 45 dp cells in the quick bar.
			for (int i = 0; i < recentSet.xemojis.size() && i < 7; i++) {
				final XemojiEntity xemoji = recentSet.xemojis.get(i);
				LinearLayout layout = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (45 * this.density));
				params.weight = 1;
				layout.setLayoutParams(params);
				layout.setGravity(Gravity.CENTER);
				layout.setBackgroundResource(R.drawable.iv_face);
				ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(drawWidth, drawWidth);
				imageView.setLayoutParams(params2);
				layout.addView(imageView);
				rl_recently_face.addView(layout);
				XemojiUtils.displayXemoji(imageView, i, xemoji);
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							int index = msgET.getSelectionStart();// 获取光标所在位置
							Editable editable = msgET.getEditableText();
							// A negative selection means the input has no cursor, so the emoji is
							// appended instead of inserted.
							if (index < 0) {
								editable.append(ExpressionUtil.getInstance().doFaceText(activity, "&" + xemoji.getContent(), drawWidth, drawWidth));
							} else {
								editable.insert(index, ExpressionUtil.getInstance().doFaceText(activity, "&" + xemoji.getContent(), drawWidth, drawWidth));
							}
							XemojiUtils.updateXemojiCount(activity, xemoji);
							// Picking one hides the quick bar, and its usage count is raised for
							// the recent set.
							rl_recently_face.setVisibility(View.GONE);
						} catch (NullPointerException ne) {
						}

					}
				});
			}

			this.xemojiFrame.setAdapter(new EmojiAdapter(activity, new XemojiPage.XemojiListener() {
				@Override
				public void onXemojiLongClick(XemojiSetEntity xemojiSet, XemojiEntity xemoji) {
					// Long press opens the send/delete sheet only for favourites, and not for the
					// management entry with id -2.
					if (xemojiSet.getSetname().equals("收藏") && xemoji.getId() != -2) {
						createPopView(xemoji);
					}
				}

				@Override
				public void onXemojiClick(XemojiSetEntity xemojiSet, XemojiEntity xemoji) {
					if (msgET != null) {
						msgET.setFocusable(true);
						msgET.setFocusableInTouchMode(true);
						msgET.requestFocus();

						// Id -1 is the delete key and is replayed as a KEYCODE_DEL press on the
						// input; id -2 opens emoji management.
						if (xemoji.getId() == -1) {
							// 删除表情键
							KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
							msgET.onKeyDown(KeyEvent.KEYCODE_DEL, event);
						} else if (xemoji.getId() == -2) {
							// 表情管理
							Intent intent = new Intent();
							intent.setClass(activity, XemojiManagerActivity.class);
							startActivity(intent);
						} else if (xemoji.getSetname().equals("最近") || xemoji.getSetname().equals("经典")) {
							int index = msgET.getSelectionStart();// 获取光标所在位置
							Editable editable = msgET.getEditableText();
							if (index < 0) {
								editable.append(ExpressionUtil.getInstance().doFaceText(activity, "&" + xemoji.getContent(), drawWidth, drawWidth));
							} else {
								editable.insert(index, ExpressionUtil.getInstance().doFaceText(activity, "&" + xemoji.getContent(), drawWidth, drawWidth));
								XemojiUtils.updateXemojiCount(activity, xemoji);
							}
						} else {
							String name;
							// Favourite and animated sets are sent as network images of kind "3"
							// rather than inserted as text.
							if (xemoji.getSetname().equals("收藏")) {
								try {
									// The name is the part after the last "/", e.g. ".../s/a.png"
									// gives "a.png"; on any exception the whole uri is used.
									name = xemoji.getUri().substring(xemoji.getUri().lastIndexOf("/") + 1);
								} catch (Exception e) {
									name = xemoji.getUri();
								}
								String url = xemoji.getUri();
								MsgHttp.getInstance().sendNetImg("4".equals(ftype), uid, fid, friendEntity, "3", name, url, xemoji.getWidth(),
										xemoji.getHeight(), xemoji.getSize(), SendMsgActivity.this);
							} else if (xemoji.getSetname().equals("万有候")) {
								try {
									name = xemoji.getUri().substring(xemoji.getUri().lastIndexOf("/") + 1);
								} catch (Exception e) {
									name = xemoji.getUri();
								}
								// This set is sent as the .gif variant of the stored .png address,
								// with the name changed the same way.
								String url = xemoji.getUri().replace(".png", ".gif");
								MsgHttp.getInstance().sendNetImg("4".equals(ftype), uid, fid, friendEntity, "3", name.replace(".png", ".gif"),
										url, xemoji.getWidth(), xemoji.getHeight(), xemoji.getSize(), SendMsgActivity.this);
							}
						}
					}
				}
			}));
		}
	}

	/**
	 * Bottom sheet for a favourite emoji: send it as a network image, delete it from favourites,
	 * or cancel; each choice dismisses the dialog.
	 */
	private void createPopView(final XemojiEntity xemoji) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.item_select_operation, null);
		RelativeLayout sendRL = (RelativeLayout) view.findViewById(R.id.sendRL);
		RelativeLayout deleteRL = (RelativeLayout) view.findViewById(R.id.deleteRL);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);

		sendRL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String name;
				try {
					name = xemoji.getUri().substring(xemoji.getUri().lastIndexOf("/") + 1);
				} catch (Exception e) {
					name = xemoji.getUri();
				}
				String url = xemoji.getUri();
				MsgHttp.getInstance().sendNetImg("4".equals(ftype), uid, fid, friendEntity, "3", name, url, xemoji.getWidth(), xemoji.getHeight(),
						xemoji.getSize(), SendMsgActivity.this);

				dialog.dismiss();
			}
		});

		deleteRL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ArrayList<XemojiEntity> xemojis = new ArrayList<XemojiEntity>();
				xemojis.add(xemoji);
				XemojiUtils.delFavoriteXemojis(activity, xemojis);
				dialog.dismiss();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// The custom view, gravity, full-width layout and animation are applied after show().
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
	}

	/**
	 * The add pager holds one AddFragment; conversation switches update it through setFidType
	 * instead of rebuilding it.
	 */
	private void initAdded() {
		this.addViewList = new ArrayList<Fragment>();
		this.addFragment = AddFragment.newInstance(this.uid, this.fid, this.ftype);
		this.addViewList.add(addFragment);

		this.addPageAdapter = new MyFragmentPagerAdapter(this.getSupportFragmentManager(), this.addViewList);
		this.addPage.setAdapter(this.addPageAdapter);
	}

	/**
	 * 说明：判断是否有最近拍照
	 */
	private void recentlyImage() {
		Cursor cursor;
		try {
			String[] projection = { Media.DATA, Media.DATE_TAKEN };
			// Looks for a picture taken between ten minutes and 1.5 s ago, newest _ID first; with
			// now = T, DATE_TAKEN must lie between T - 600000 and T - 1500.
			cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection, Media.DATE_TAKEN + ">" + (System.currentTimeMillis() - 600000) + " and "
					+ Media.DATE_TAKEN + "<" + (System.currentTimeMillis() - 1500), null, Media._ID + " desc");
			if (cursor != null) {
				if (cursor.moveToNext()) {
					// Only the first, newest row is taken.
					recentlyImageData = cursor.getString(cursor.getColumnIndex(Media.DATA));
				}
				cursor.close();
			}
			if (StringUtils.isNotEmpty(recentlyImageData)) {
				String oldRecentlyImageData = prefs.getString("recentlyImageData", "");
				// Each path is offered once; the last offered path is stored in preferences and
				// compared here.
				if (oldRecentlyImageData.equals(recentlyImageData)) {// 说明：已提示过的图片不再显示
					recentlyImageData = "";
				} else {// 说明：检测到新图片
					mShowAnimation = new AlphaAnimation(0, 1);// 创建动画效果
					mShowAnimation.setDuration(500);
					mShowAnimation.setFillAfter(true);
					rl_recently_image.startAnimation(mShowAnimation);
					mShowAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							rl_recently_image.clearAnimation();
							mShowAnimation.cancel();
						}
					});
					rl_recently_image.setVisibility(View.VISIBLE);

					// The thumbnail is loaded synchronously at 77 dp square.
					ImageSize imageSize = new ImageSize((int) (77 * density), (int) (77 * this.density));
					iv_recently_image.setImageBitmap(ImageLoader.getInstance().loadImageSync("file://" + recentlyImageData,
							imageSize, options));

					Editor editor = prefs.edit();
					// Only the in-memory flag changes; the stored preference is not updated here.
					isShowNotice = false;// 说明：把展开通知显示状态改成false
					editor.putString("recentlyImageData", recentlyImageData);
					editor.commit();

					rl_recently_image.setOnClickListener(new OnClickListener() {// 说明：给最近照片图标添加点击事件
						@Override
						public void onClick(View arg0) {
							// 说明：点击后将会进入添加图片预览界面 同时关闭最近图片按钮
							if (StringUtils.isNotEmpty(recentlyImageData)) {
								// Tapping the thumbnail hides it and opens the photo preview with
								// request 13, which onActivityResult sends as image type "1".
								rl_recently_image.setVisibility(View.GONE);// 说明：关闭最近图片按钮
								ArrayList<String> selectPath = new ArrayList<String>();// 说明：数据源
								selectPath.add(recentlyImageData);// 说明：存路径
								Intent intent = new Intent();
								intent.setClass(SendMsgActivity.this, PhotoPreviewActivity.class);
								intent.putExtra("phototypeValue", "1");
								intent.putStringArrayListExtra("selectPath", selectPath);
								SerializableMap serializableMap = new SerializableMap();
								Map<String, Long> phototype1SizeL = new HashMap<String, Long>();
								serializableMap.setMap(phototype1SizeL);
								intent.putExtra("serializableMap", serializableMap);
								intent.putExtra("type", 1);
								startActivityForResult(intent, 13);
								recentlyImageData = "";
							}
						}
					});
				}
			}
			cursor = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 说明：其他按钮点击事件 关闭最近照片按钮图标
	 */
	private void closeRecentlyImage() {
		// Fades out over 500 ms; visibility is set to GONE at once and the animation only runs the
		// fade on screen.
		if (rl_recently_image.getVisibility() == View.VISIBLE) {
			AlphaAnimation mShowAnimation = new AlphaAnimation(1, 0);
			mShowAnimation.setDuration(500);
			mShowAnimation.setFillAfter(true);
			rl_recently_image.startAnimation(mShowAnimation);
			mShowAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					rl_recently_image.clearAnimation();
					mShowAnimation.cancel();
				}
			});
			rl_recently_image.setVisibility(View.GONE);
		}
	}

	private void closeRecentlyFace() {
		// Same fade as closeRecentlyImage but over 300 ms, for the recent-emoji bar.
		if (rl_recently_face.getVisibility() == View.VISIBLE) {
			AlphaAnimation mShowAnimation = new AlphaAnimation(1, 0);
			mShowAnimation.setDuration(300);
			mShowAnimation.setFillAfter(true);
			rl_recently_face.startAnimation(mShowAnimation);
			mShowAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					rl_recently_face.clearAnimation();
				}
			});
			rl_recently_face.setVisibility(View.GONE);
		}
	}

	// -------------------------------------------界面点击------------------------------------

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.msg_face:// 点击表情图标
			// Opening a panel hides the keyboard, shrinks the list via setMsgHeght(1), closes the
			// other two panels and switches this button to the keyboard icon.
			if (!this.showFace) {// 说明：打开表情窗口
				this.showFace = true;
				this.showAdd = false;
				this.showRecord = false;
				hideSystemKeyBoard();
				setMsgHeght(1);
				this.msg_addBT.setBackgroundResource(R.drawable.msg_add_btn);
				this.addLy.setVisibility(View.GONE);
				msg_faceBT.setBackgroundResource(R.drawable.msg_keyboard_btn);// 说明：将表情图标切换成键盘图标
				xemojiFrame.setVisibility(View.VISIBLE);
				ll_record.setVisibility(View.GONE);
				msg_recordBT.setBackgroundResource(R.drawable.msg_record_btn);
				rl_recently_face.setVisibility(View.VISIBLE);
			} else {// 说明：关闭表情窗口
				this.showFace = false;
				msg_faceBT.setBackgroundResource(R.drawable.msg_face_btn);// 说明：将键盘按钮图标切换成表情图标
				xemojiFrame.setVisibility(View.GONE);
				// Closing toggles the soft keyboard, which was hidden when the panel opened.
				InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.msg_add:// 点击加号按钮
			if (!this.showAdd) {
				this.showFace = false;
				this.showRecord = false;
				this.showAdd = true;
				hideSystemKeyBoard();
				setMsgHeght(1);
				this.msg_faceBT.setBackgroundResource(R.drawable.msg_face_btn);
				this.xemojiFrame.setVisibility(View.GONE);
				msg_addBT.setBackgroundResource(R.drawable.msg_keyboard_btn);
				this.addLy.setVisibility(View.VISIBLE);
				msgET.setVisibility(View.VISIBLE);
				ll_record.setVisibility(View.GONE);
				msg_recordBT.setBackgroundResource(R.drawable.msg_record_btn);
				// Opening the add panel also checks for a fresh photo to offer.
				recentlyImage();
			} else {
				this.showAdd = false;
				msg_addBT.setBackgroundResource(R.drawable.msg_add_btn);
				this.addLy.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.sendmsg_btn:// 点击发送
			if (StringUtils.isNotEmpty(this.msgET.getText().toString())) {
				String content = msgET.getText().toString();
				// Text over 4096 characters is refused with a toast and kept in the input;
				// otherwise the input is cleared before sending.
				if (content.length() > 4096) {
					UIUtil.toastById(R.string.maxsendtext, Toast.LENGTH_SHORT);
				} else {
					this.msgET.setText("");
					MsgHttp.getInstance().sendMsg(this.uid, fid, content, friendEntity, getMaxMsgId(), this.db, this);
				}
			}
			break;
		case R.id.ll_content:
			openHeadPopWin();
			break;

		case R.id.msg_recordBT:
			// The record panel's state is read from its visibility rather than showRecord.
			if (ll_record.getVisibility() != View.VISIBLE) {
				this.showFace = false;
				this.showAdd = false;
				this.showRecord = true;
				hideSystemKeyBoard();
				setMsgHeght(1);
				msg_faceBT.setBackgroundResource(R.drawable.msg_face_btn);// face_icon
				xemojiFrame.setVisibility(View.GONE);
				msg_addBT.setBackgroundResource(R.drawable.msg_add_btn);// add_icon
				addLy.setVisibility(View.GONE);

				msg_recordBT.setBackgroundResource(R.drawable.msg_keyboard_btn);// 录音图标切换成文字图标
				ll_record.setVisibility(View.VISIBLE);
			} else {
				msg_recordBT.setBackgroundResource(R.drawable.msg_record_btn);
				ll_record.setVisibility(View.GONE);
				showRecord = false;
				InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.ib_msg_Notice:
			if (this.isShowNotice) {
				slideMenu.closeMenu();
			} else {
				slideMenu.openMenu();
			}
			break;
		// Tapping the unread badge forces the list back to the newest row.
		case R.id.unviewCountTV:
			this.isLastRow = true;
			listSelection();
			break;
		}
	}

	/**
	 * 说明：打开关闭 头像详情弹窗
	 */
	public void openHeadPopWin() {
		// Opens at most one popup at a time, never for the self-chat, and only with a known ftype;
		// setShowSetting later resets isShowSetting.
		if (!fid.equals(uid) && StringUtils.isNotEmpty(ftype) && !isShowSetting) {
			this.isShowSetting = true;
			if ("4".equals(ftype)) {
				headPopupWindow.createHeadDiscussionPopupWindow(uid, fid, send_type, this.friendEntity.getSign(), this.top_content, this.friendEntity, this, dlist,
						fname, mymarkname, this.options, db, density, widthPixels);
			} else {
				headPopupWindow.createHeadFriendPopupWindow(this.friendEntity, this, main_top, this.options, db, density, widthPixels);
			}
			this.iv_show_setting.setBackgroundResource(R.drawable.msg_show_setting);
			hideSystemKeyBoard();
		}
	}

	/**
	 * 更新列表
	 * 
	 * @param meList
	 */
	public void updateDiscussionMsg(final List<MsgEntity> meList) {
		// Prepends older messages given newest first. The current first row is relabelled together
		// with them. Example: meList [m3, m2, m1] and list [a0, a1] give [m1, m2, m3, a0, a1].
		if (meList != null && meList.size() > 0) {
			final int size = meList.size();
			List<MsgEntity> adList = adapter.getList();
			List<MsgEntity> meList2 = new ArrayList<MsgEntity>();
			int top = 0;
			// 获取row对应的view
			if (msg_list.getChildCount() > 2) {
				// Records the third visible child's offset so the scroll position can be restored
				// after prepending.
				View v = msg_list.getChildAt(2);
				top = v.getTop();
			}
			if (adList.size() > 0) {
				meList2.add(0, adList.get(0));
			}

			for (MsgEntity me : meList) {
				meList2.add(0, me);
			}

			setMsgImginfo(meList2);
			if (adList.size() > 0) {
				adList.remove(0);
			}

			// 将添加的消息加入
			adList.addAll(0, meList2);

			final int topOffset = top;
			msg_list.post(new Runnable() {
				@Override
				public void run() {
					refreshComplete();
					adapter.notifyDataSetChanged();
					// size + 2 with the saved offset brings back the same child that sat at index
					// 2 before the insert.
					msg_list.setSelectionFromTop(size + 2, topOffset);
				}
			});
		} else {
			// An empty result means no older history, so pulling is disabled.
			refreshComplete();
			msg_list.setMode(Mode.DISABLED);
		}
	}

	/**
	 * 更新电话状态
	 * 
	 * @param call_hint
	 */
	public void updateCall(String call_hint) {
		this.ll_call_hint.setVisibility(View.VISIBLE);
		this.tv_call_hint.setText(call_hint);
	}

	private List<MsgViewEntity> getMsgNoticeList() {
		return UIUtil.getMsgNoticeList(db, null, false);
	}

	/**
	 * 开始语音录制
	 */
	private void startVoice() {
		// Recording needs mounted external storage and at least 526 by FileUtils.getSDFreeSize;
		// otherwise it returns early, with a toast only for the space case.
		String sdcard = Environment.getExternalStorageState();
		if (!sdcard.equals(Environment.MEDIA_MOUNTED)) {
			return;
		} else if (FileUtils.getSDFreeSize() < 526) { // SD卡剩余空间不足时，告知用户
			UIUtil.toastById(this, R.string.sdfull, Toast.LENGTH_SHORT);
			return;
		}
		if (this.recordHandler == null) {
			this.recordHandler = new Handler();
		}
		this.recordRunnable = new Runnable() {
			@Override
			public void run() {
				if (mRecorder != null) {
					if (sendRecord) {
						// Level is maxAmplitude × 5 / 32768 in integer math, e.g. 20000 gives 3
						// and shows iv_record_level4.
						int level = mRecorder.getMaxAmplitude() * 5 / 32768;
						if (level < 1) {
							iv_record_level1.setVisibility(View.VISIBLE);
							iv_record_level2.setVisibility(View.GONE);
							iv_record_level3.setVisibility(View.GONE);
							iv_record_level4.setVisibility(View.GONE);
							iv_record_level5.setVisibility(View.GONE);
							iv_record_level6.setVisibility(View.GONE);
						} else if (level == 1) {
							iv_record_level1.setVisibility(View.GONE);
							iv_record_level2.setVisibility(View.VISIBLE);
							iv_record_level3.setVisibility(View.GONE);
							iv_record_level4.setVisibility(View.GONE);
							iv_record_level5.setVisibility(View.GONE);
							iv_record_level6.setVisibility(View.GONE);
						} else if (level == 2) {
							iv_record_level1.setVisibility(View.GONE);
							iv_record_level2.setVisibility(View.GONE);
							iv_record_level3.setVisibility(View.VISIBLE);
							iv_record_level4.setVisibility(View.GONE);
							iv_record_level5.setVisibility(View.GONE);
							iv_record_level6.setVisibility(View.GONE);
						} else if (level == 3) {
							iv_record_level1.setVisibility(View.GONE);
							iv_record_level2.setVisibility(View.GONE);
							iv_record_level3.setVisibility(View.GONE);
							iv_record_level4.setVisibility(View.VISIBLE);
							iv_record_level5.setVisibility(View.GONE);
							iv_record_level6.setVisibility(View.GONE);
						} else if (level == 4) {
							iv_record_level1.setVisibility(View.GONE);
							iv_record_level2.setVisibility(View.GONE);
							iv_record_level3.setVisibility(View.GONE);
							iv_record_level4.setVisibility(View.GONE);
							iv_record_level5.setVisibility(View.VISIBLE);
							iv_record_level6.setVisibility(View.GONE);
						} else if (level >= 5) {
							iv_record_level1.setVisibility(View.GONE);
							iv_record_level2.setVisibility(View.GONE);
							iv_record_level3.setVisibility(View.GONE);
							iv_record_level4.setVisibility(View.GONE);
							iv_record_level5.setVisibility(View.GONE);
							iv_record_level6.setVisibility(View.VISIBLE);
						}
					}
					// Elapsed seconds are shown as m:ss: 7 gives "0:07", 42 gives "0:42", 60 or
					// more "1:00".
					int recordtimeInt = (int) ((System.currentTimeMillis() - recordtime) / 1000);
					if (recordtimeInt < 60) {
						if (recordtimeInt < 10) {
							tv_record_time.setText("0:0" + recordtimeInt);
						} else {
							tv_record_time.setText("0:" + recordtimeInt);
						}
					} else {
						tv_record_time.setText("1:00");
					}
					// Stops automatically after 60.5 s, the same limit as setMaxDuration, using
					// the current send or delete choice.
					if (System.currentTimeMillis() - recordtime > 60500) {
						stopVoice(sendRecord);
					}
				}
				// 录音结束后不再继续轮询
				if (recordRunnable == this) {
					// Re-posts only while this runnable is still current, so nulling
					// recordRunnable ends the polling.
					recordHandler.postDelayed(this, 200);
				}
			}
		};
		iv_record.setBackgroundResource(R.drawable.record_click2);
		iv_line.setVisibility(View.VISIBLE);
		rl_delete_quan.setVisibility(View.VISIBLE);
		playTipSound();
		// Centre of the delete circle is the trash icon's screen position plus 10 px in each
		// direction.
		int[] location = new int[2];
		iv_delete_laji.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		roundX = x + 10;
		roundY = y + 10;
		tv_record_title.setVisibility(View.GONE);
		rl_record_level.setVisibility(View.VISIBLE);
		// Loudspeaker mode is forced before recording starts.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		String mFileDirName = ContentValue.PATH + StringUtils.getUid() + File.separator + "record";
		mFileName = mFileDirName + File.separator + System.currentTimeMillis() + ".amr";
		File mFileDir = new File(mFileDirName);
		if (!mFileDir.exists()) {
			if (!mFileDir.mkdirs()) {
				Log.d("startVoice", "failed to create directory");
			}
		}
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setMaxDuration(60500);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// AMR_NB container from API 10 on, otherwise output format value 0 (DEFAULT) with the
			// AMR_NB encoder.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			} else {
				mRecorder.setOutputFormat(0);
			}
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFileName);
			mRecorder.prepare();
			mRecorder.start();
			// recordtime is set only after start() succeeds, and polling begins 200 ms later.
			recordtime = System.currentTimeMillis();
			recordHandler.postDelayed(recordRunnable, 200);
		} catch (Exception e1) {
			// Any failure while setting up the recorder is reported as missing audio permission.
			UIUtil.toastById(R.string.nopermission_audio, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 结束语音录制，并发送
	 * 
	 * @param send
	 *            true=发送语音消息 false=取消语音
	 */
	private void stopVoice(boolean send) {
		// Restores the record panel UI and stops the level polling before touching the recorder.
		tv_record_title.setVisibility(View.VISIBLE);
		rl_record_level.setVisibility(View.GONE);
		tv_record_title.setText(R.string.start_record_tip);
		tv_record_time.setText("0:00");
		rl_delete_quan.setBackgroundResource(R.drawable.record_delete_quan);
		iv_delete_laji.setBackgroundResource(R.drawable.record_delete_laji);
		iv_record.setBackgroundResource(R.drawable.record_2);

		if (recordHandler != null && recordRunnable != null) {
			recordHandler.removeCallbacks(recordRunnable);
			recordRunnable = null;
		}
		MediaRecorder mRecorder = this.mRecorder;
		try {
			if (mRecorder != null) {
				this.mRecorder.stop();
				this.mRecorder.release();
				this.mRecorder = null;
				if (StringUtils.isNotEmpty(mFileName)) {
					if (send) {
						// Sends only if more than 1.5 s passed and the file itself plays longer
						// than 1000 ms; a short press gives the onclick_short toast.
						if (System.currentTimeMillis() - recordtime > 1500) {
							mPlayer.reset();
							mPlayer.setDataSource(mFileName);
							mPlayer.prepare();
							if (mPlayer.getDuration() > 1000) {
								MsgHttp.getInstance().sendRecordMsg(uid, fid, ftype, mFileName, getMaxMsgId(), friendEntity, db, this);
							} else {
								UIUtil.toastById(R.string.nopermission_audio, Toast.LENGTH_SHORT);
							}
						} else {
							UIUtil.toastById(R.string.onclick_short, Toast.LENGTH_SHORT);
						}
					} else {
						// Cancelled recordings are deleted from disk.
						File file = new File(mFileName);
						if (file.exists()) {
							file.delete();
						}
					}
				}
			}
		} catch (Exception e) {
			// If stop() or the duration check throws, the recorder is still released and cleared.
			e.printStackTrace();
			if (this.mRecorder != null) {
				this.mRecorder.release();
			}
			this.mRecorder = null;
		}
	}

	public void showSpeakonTip() {
		// With a wired headset only a tip is shown; otherwise the speaker bar appears and the
		// current audio mode is reapplied.
		if (audioManager.isWiredHeadsetOn()) {
			UIUtil.toastTipById(activity, R.string.mode_wired, Toast.LENGTH_SHORT);
		} else {
			speakonLy.setVisibility(View.VISIBLE);
			if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
				UIUtil.toastTipById(activity, R.string.mode_call, Toast.LENGTH_SHORT);
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				speakon_img.setImageResource(R.drawable.speakoff);
				speakon_text.setText(R.string.audio_call);
			} else {
				UIUtil.toastTipById(activity, R.string.mode_normal, Toast.LENGTH_SHORT);
				audioManager.setMode(AudioManager.MODE_NORMAL);
				speakon_img.setImageResource(R.drawable.speakon);
				speakon_text.setText(R.string.audio_normal);
			}
		}
	}

	public void hideSpeakon() {
		speakonLy.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		// Only successful results send or refresh; requests 6 and 11 below are also handled for
		// other result codes.
		if (response == RESULT_OK) {
			if (request == 1) {// 说明：发照片
				msgRead();
				String[] imageList = data.getStringArrayExtra("imageList");
				String type = data.getStringExtra("type");
				if ("4".equals(ftype)) {
					// Request 1 sends the chosen images with the type returned by the picker; the
					// first argument marks a group chat.
					MsgHttp.getInstance().sendImgMsg(true, this.uid, fid, imageList, type, getMaxMsgId(), friendEntity, this.db, this);
				} else {
					MsgHttp.getInstance().sendImgMsg(false, this.uid, fid, imageList, type, getMaxMsgId(), friendEntity, this.db, this);
				}
			} else if (request == 3) {
				msgRead();
				// Missing extras fall back to the fixed default coordinates written here.
				double latitude = data.getDoubleExtra("latitude", 116.40452);
				double longitude = data.getDoubleExtra("longitude", 39.915378);
				String s = data.getStringExtra("address") == null ? "" : data.getStringExtra("address");
				MsgHttp.getInstance().sendLocationMsg(this.uid, fid, latitude, longitude, s, getMaxMsgId(), friendEntity, db, this);
			} else if (request == 4) {
				msgRead();
				String[] pathList = data.getStringArrayExtra("pathList");
				FileHttp.getInstance().sendMyFile(this.uid, fid, pathList, getMaxMsgId(), friendEntity, db, this);
			} else if (request == 5) {
				// Request 5 sends files to the partner, flagging group chats.
				String[] pathList = data.getStringArrayExtra("pathList");
				msgRead();
				boolean isDis = false;
				if ("4".equals(ftype)) {
					isDis = true;
				}
				FileHttp.getInstance().sendHeFile(this.uid, fid, isDis, pathList, getMaxMsgId(), friendEntity, db, this);
			} else if (request == 7) {
				// Requests 7 and 8 refresh the popup: 7 from the database by uid and fid, 8 after
				// reloading the friend row.
				this.headPopupWindow.setFriendInfo(this.db, this.uid, fid);
			} else if (request == 8) {
				List<FriendEntity> flist = this.db.findAllByWhere(FriendEntity.class, "uid = '" + this.uid + "' and fid='" + fid + "' and type='" + ftype + "'");
				if (flist != null && flist.size() > 0) {
					friendEntity = flist.get(0);
					this.headPopupWindow.flushbaseinfo(true, friendEntity, this.db, this, this.options);
				}
			} else if (request == 10) {
				this.addHttpHandler(DiscussionHttp.getInstance().getDiscussionDetail(uid, fid, this.db, this));
			} else if (request == 11) {// 关闭当前页面
				// Request 11 closes the chat; RESULT_OK is set only for the discussion label after
				// a broadcast.
				if (this.leftText == R.string.discussion && updateBoolean) {
					setResult(RESULT_OK);
				}
				this.headPopupWindow.dismiss(this);
				this.finish();
			} else if (request == 12) {
				// Request 12 applies a new description to the title, the popup and the sliding
				// list.
				String description = data.getStringExtra("description");
				friendEntity.setDescription(description);
				this.headPopupWindow.flushbaseinfo(true, friendEntity, this.db, this, this.options);
				this.top_content.setText(description);
				this.msgnList = this.getMsgNoticeList();
				msgnAdapter.setList(msgnList);
				msgnAdapter.notifyDataSetChanged();
			} else if (request == 13) {
				msgRead();
				// Request 13 comes from the recent-photo preview and always sends as image type
				// "1".
				String[] imageList = data.getStringArrayExtra("imageList");
				if ("4".equals(ftype)) {
					MsgHttp.getInstance().sendImgMsg(true, this.uid, fid, imageList, "1", getMaxMsgId(), friendEntity, this.db, this);
				} else {
					MsgHttp.getInstance().sendImgMsg(false, this.uid, fid, imageList, "1", getMaxMsgId(), friendEntity, this.db, this);
				}
			} else if (request == 14) {
				mymarkname = data.getStringExtra("markname");
				this.headPopupWindow.updatemymarkname(mymarkname);
			} else if (request == 15) {
				adapter.notifyDataSetChanged();
			} else if (request == 16) {
				// Request 16 replaces the input text and moves the cursor to the end.
				String s = data.getStringExtra("s");
				msgET.setText(s);
				msgET.setSelection(msgET.getText().length());
			} else if (request == 17) {
				String videoPath = data.getStringExtra("videoPath");
				// Request 17 sends a video with its length, defaulting to 0.
				long totalTime = data.getLongExtra("totalTime", 0);
				FileHttp.getInstance().sendVideo(this.uid, fid, ftype, videoPath, totalTime, getMaxMsgId(), this.friendEntity, this.db, this);
			}
		}
		// 从其他界面返回时 更新通知栏
		if (request == 6) {
			// Request 6 refreshes the sliding list for any result code, because the opened screen
			// may have changed unread counts.
			msgnList = this.getMsgNoticeList();
			msgnAdapter.setList(msgnList);
			msgnAdapter.notifyDataSetChanged();
		}
		// 如果是 讨论组 则直接修改讨论组内成员名称
		if (request == 11 && data != null && data.getSerializableExtra("nameMap") != null) {
			// Renamed members come back as "nameMap" and are merged into the shared name map used
			// by the adapter.
			discussionNameMap.putAll((Map) data.getSerializableExtra("nameMap"));
			headPopupWindow.flushDiscussionUserMarkName();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the first open panel (emoji, add, then record) and only exits when none is
		// open.
		if (this.showFace) {// 说明：如果打开表情按键，则关闭表情
			this.showFace = false;
			msg_faceBT.setBackgroundResource(R.drawable.msg_face_btn);
			xemojiFrame.setVisibility(View.GONE);
			setMsgHeght(0);
			closeRecentlyFace();
		} else if (this.showAdd) {// 说明：关闭加号按钮
			this.showAdd = false;
			msg_addBT.setBackgroundResource(R.drawable.msg_add_btn);
			addLy.setVisibility(View.GONE);
			setMsgHeght(0);
		} else if (this.showRecord) { // 说明：关闭录音按钮
			this.showRecord = false;
			msg_recordBT.setBackgroundResource(R.drawable.msg_record_btn);
			ll_record.setVisibility(View.GONE);
			setMsgHeght(0);
		} else {
			if (this.leftText == R.string.discussion && updateBoolean) {
				setResult(RESULT_OK);// 退回再刷新一次
			}

			// When this is the task's only activity, CenterActivity is started so leaving does not
			// exit the app.
			if (StringUtils.getRunningActivityNum(this) <= 1) {
				Intent intent = new Intent();
				intent.setClass(this, CenterActivity.class);
				this.startActivity(intent);
			}

			this.finish();
		}
	}

	// ----------------------------------------是否关闭etc------------------------------
	/**
	 * 刷新完成
	 */
	public void refreshComplete() {
		this.msg_list.stopRefresh();
	}

	/**
	 * 开始刷新
	 */
	public void startHttp() {
		this.fresh_progress.setVisibility(View.VISIBLE);
	}

	/**
	 * 结束刷新
	 */
	public void stopHttp() {
		this.fresh_progress.setVisibility(View.INVISIBLE);
	}

	/**
	 * 右上角按钮点击事件(讨论组打开聊天记录，好友打开聊天信息)
	 */
	@Override
	protected void rightClick() {
		// Groups open the roaming history screen; other partners open SendMsgInfoActivity with
		// name and avatar.
		if (friendEntity != null) {
			if ("4".equals(friendEntity.getType())) {
				Intent intent2 = new Intent();
				intent2.setClass(activity, DiscussionRoamingActivity.class);
				intent2.putExtra("uid", uid);
				intent2.putExtra("did", fid);
				intent2.putExtra("leftText", R.string.talkinfo);
				activity.startActivity(intent2);
			} else {
				// 聊天信息：资料、备注、分组、聊天记录
				Intent intent6 = new Intent();
				intent6.setClass(activity, SendMsgInfoActivity.class);
				intent6.putExtra("uid", uid);
				intent6.putExtra("fid", friendEntity.getFid());
				intent6.putExtra("nickname", fname);
				intent6.putExtra("hdurl", friendEntity.getHdurl());
				intent6.putExtra("header", friendEntity.getHeader());
				activity.startActivity(intent6);
			}
		}
	}

	/**
	 * 左上角按钮点击事件
	 */
	@Override
	protected void leftClick() {
		// Same sequence as onBackPressed, after hiding the keyboard first.
		hideSystemKeyBoard();
		if (this.showFace) {
			this.showFace = false;
			msg_faceBT.setBackgroundResource(R.drawable.msg_face_btn);
			xemojiFrame.setVisibility(View.GONE);
			setMsgHeght(0);
			closeRecentlyFace();
		} else if (this.showAdd) {
			this.showAdd = false;
			msg_addBT.setBackgroundResource(R.drawable.msg_add_btn);
			addLy.setVisibility(View.GONE);
			setMsgHeght(0);
		} else if (this.showRecord) {
			this.showRecord = false;
			msg_recordBT.setBackgroundResource(R.drawable.msg_record_btn);
			ll_record.setVisibility(View.GONE);
			setMsgHeght(0);
		} else {
			if (this.leftText == R.string.discussion && updateBoolean) {
				setResult(RESULT_OK);// 退回再刷新一次
			}

			if (StringUtils.getRunningActivityNum(this) <= 1) {
				Intent intent = new Intent();
				intent.setClass(this, CenterActivity.class);
				this.startActivity(intent);
			}

			this.finish();
		}
	}

	// -------------------------------------------生命周期-----------------------------
	@Override
	protected void onResume() {
		super.onResume();
		// After the first load, returning to the screen redraws rows whose state may have changed
		// meanwhile.
		if (!isFirst) {
			adapter.notifyDataSetChanged();// 说明：刷新本页消息
		}

		NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the message notification with tag "id10000_notice" and id 1, and tells the
		// lock-screen pop-up with type 4.
		manager.cancel("id10000_notice", 1);

		Intent intent1 = new Intent();
		intent1.setAction("com.id10000.ui.onscreen.OnscreenActivity.OnscreenReciever");
		intent1.putExtra("onscreenType", 4);
		this.sendBroadcast(intent1);
		intent1 = null;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		// Any running recording is discarded rather than sent when the screen leaves the
		// foreground.
		if (!isFirst) {
			stopVoice(false);
			hideSystemKeyBoard();
		}
		// Saves the draft or summary before CenterActivity is told via broadcast type "1" to
		// refresh this conversation.
		updateHasView();

		Intent intent1 = new Intent();
		intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
		intent1.putExtra("type", "1");
		intent1.putExtra("uid", this.uid);
		intent1.putExtra("fid", fid);
		intent1.putExtra("ftype", ftype);
		this.sendBroadcast(intent1);

		msgRead();
	}

	/**
	 * Writes either the draft or the last-message summary in one transaction; exceptions are
	 * printed and endTransaction always runs.
	 */
	public void updateHasView() {
		String content = msgET.getText().toString();
		try {
			db.beginTransaction();
			// Non-empty input is saved as a draft with state 3 and the current time, and the
			// summary step is skipped.
			if (StringUtils.isNotEmpty(content)) {
				// 保存草稿
				MsgHttp.getInstance().addMsgUnview(friendEntity, content, "" + System.currentTimeMillis(), 3, db);
			} else if (adapter != null) {
				List<MsgEntity> msgEntities = adapter.getList();
				if (msgEntities != null && msgEntities.size() > 0) {
					for (MsgEntity entity : msgEntities) {
						// Pending server ids are applied to every row before the summary is
						// written.
						doUpdateMsgRecordid(entity);
					}

					MsgEntity entity = msgEntities.get(msgEntities.size() - 1);

					SqlInfo sqlInfo1 = null;
					int state = 0;
					// Summary state: 4 for type "8", else 2 for "false", 1 for "load", 0
					// otherwise.
					if (entity.getType().equals("8")) {
						state = 4;
					} else if (entity.getSuccess() != null && entity.getSuccess().equals("false")) {
						state = 2;
					} else if (entity.getSuccess() != null && entity.getSuccess().equals("load")) {
						state = 1;
					}

					// 在这里保存消息的最后一条信息,和状态
					sqlInfo1 = new SqlInfo();
					sqlInfo1.setSql(MsgViewSql.getInstance().updateHasView(uid, fid, ftype, state, entity.getContent(), entity.getCreatetime(), entity.getGuid()));
					db.exeSqlInfo(sqlInfo1);

				} else {
					// No rows: the summary is saved as state 0 with a single space, which initPage
					// ignores as a draft.
					SqlInfo sqlInfo1 = new SqlInfo();
					sqlInfo1.setSql(MsgViewSql.getInstance().updateHasView(uid, fid, ftype, 0, content + " "));
					db.exeSqlInfo(sqlInfo1);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters only if a receiver was registered, since registration depends on a partner
		// being found.
		if (sendMsgBroadReciever != null) {
			unregisterReceiver(sendMsgBroadReciever);
		}

		if (shouldShutGif) {
			BitmapMemoCache.getInstance().destroyGif();
		}

		// Resets audio to normal loudspeaker mode and stops the adapter's voice and video players
		// before mPlayer is released.
		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			if (adapter != null) {
				adapter.releaseMediaPlay();
			}
		}
		if (adapter != null) {
			adapter.releaseMediaPlayVideo();
		}
		if (mPlayer != null) {
			mPlayer.release();
		}
		// 取消正在下载的图片任务
		stopImageDownload();

		if (dlist != null) {
			dlist.clear();
			dlist = null;
		}

		// Shared lists and maps are cleared and nulled, and the emoji observers and views are
		// removed, before super.onDestroy.
		list.clear();
		list = null;
		discussionHeadMap.clear();
		discussionHeadMap = null;
		discussionHdurlMap.clear();
		discussionHdurlMap = null;
		discussionNameMap.clear();
		discussionNameMap = null;
		if (addViewList != null) {
			addViewList.clear();
			addViewList = null;
		}
		msgnList.clear();
		msgnList = null;
		if (dlist != null) {
			dlist.clear();
			dlist = null;
		}
		rl_recently_face.removeAllViews();
		msgRecordIdList.clear();
		XemojiUtils.xemojiSetsObserver.clear();
		xemojiFrame.removeAllViews();

		msgRecordIdList = null;
		super.onDestroy();
	}

	/**
	 * 说明：取消下载
	 */
	private void stopImageDownload() {
		// For image rows (type "1") with http paths, both temp URLs computed from the same display
		// size are removed from BitmapLoader's load list.
		if (adapter != null && adapter.getList() != null && adapter.getList().size() > 0) {
			for (Iterator<MsgEntity> iterator = adapter.getList().iterator(); iterator.hasNext();) {
				MsgEntity entity = iterator.next();
				if (StringUtils.isNotEmpty(entity.getType()) && "1".equals(entity.getType())) {
					String uri = entity.getFilepath();
					if (StringUtils.isNotEmpty(uri) && uri.startsWith("http")) {
						int[] wh = UIUtil.getTempImageWH(entity.getImaWidth(), entity.getImaHeght(), this.widthPixels, this.density);
						String[] urls = UIUtil.getTempImageUrl(uri, wh[0], wh[1]);
						BitmapLoader.getInstance().loadlist.remove(urls[0]);
						BitmapLoader.getInstance().loadlist.remove(urls[1]);
					}
				}
			}
		}
	}

	/**
	 * See the global layout listener: false between a list resize and the posted scroll to the
	 * bottom.
	 */
	private boolean isHuadong = true;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = false;
		// While recording, moves drive the delete circle and are not passed to child views; the
		// release decides send or delete.
		if (canStartVoice) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {// 说明：重点判断手指滑动位置
				float x = event.getX();
				float y = event.getY();
				// Distance from the finger to the circle centre, e.g. with radius 150 px a
				// distance of 100 px selects delete.
				double toRound = Math.sqrt((x - roundX) * (x - roundX) + (y - roundY) * (y - roundY));
				if (toRound < roundR) {
					spring2.setEndValue(0);
					sendRecord = false;// 说明：进入圆 不发送语音
					tv_record_title.setVisibility(View.VISIBLE);
					rl_record_level.setVisibility(View.GONE);
					tv_record_title.setText(R.string.record_del);
					rl_delete_quan.setBackgroundResource(R.drawable.record_delete_quan_click);
					iv_delete_laji.setBackgroundResource(R.drawable.record_delete_laji_click);
				} else if (toRound < 260) {
					// Closer than 260 px the circle grows with nearness: 200 px gives 2, 250 px
					// gives 1.
					double res = (300 - toRound) / 50;
					spring2.setEndValue(res);
					tv_record_title.setVisibility(View.GONE);
					rl_record_level.setVisibility(View.VISIBLE);
					tv_record_title.setText(R.string.start_record_tip);
					rl_delete_quan.setBackgroundResource(R.drawable.record_delete_quan);
					iv_delete_laji.setBackgroundResource(R.drawable.record_delete_laji);
					sendRecord = true;// 说明：重新发送语音
				} else {
					spring2.setEndValue(0);
					tv_record_title.setVisibility(View.GONE);
					rl_record_level.setVisibility(View.VISIBLE);
					tv_record_title.setText(R.string.start_record_tip);
					rl_delete_quan.setBackgroundResource(R.drawable.record_delete_quan);
					iv_delete_laji.setBackgroundResource(R.drawable.record_delete_laji);
					sendRecord = true;// 说明：重新发送语音
				}
				// 录音时滑动事件不向下分发
				return handled;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {// 说明：抬起
				float x = event.getX();
				float y = event.getY();
				double toRound = Math.sqrt((x - roundX) * (x - roundX) + (y - roundY) * (y - roundY));
				// Final choice uses the release point: send only if it lies outside the circle,
				// then the input controls are unlocked.
				sendRecord = toRound >= roundR;
				stopVoice(sendRecord);
				isDialog = true;
				msg_addBT.setClickable(true);
				msgET.setClickable(true);
				msg_faceBT.setClickable(true);
				msg_recordBT.setClickable(true);
				msgET.setEnabled(true);
			}
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Any new touch outside recording fades out the recent-emoji bar and the
				// recent-photo bubble.
				closeRecentlyFace();
				closeRecentlyImage();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Moves reach child views only while isHuadong is true, i.e. not during the scroll
				// after a resize.
				if (isHuadong) {
					handled = super.dispatchTouchEvent(event);
				}
				return handled;
			}
		}
		handled = super.dispatchTouchEvent(event);
		return handled;
	}

	/**
	 * True when the touch is left of or above the bottom bar, whose top is raised by 45 dp while
	 * the recent-emoji bar shows.
	 */
	private boolean isShouldHideInput(MotionEvent event) {
		boolean result = false;
		int[] location = { 0, 0 };
		main_bootomRy.getLocationInWindow(location);
		int left = location[0];
		int top = location[1];
		if (rl_recently_face.getVisibility() == View.VISIBLE) {
			top -= (int) (45 * density);
		}
		if (event.getX() > left && event.getY() > top) {
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	public void hideSystemKeyBoard() {
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Hides the keyboard only when a focused view with a window token exists.
		if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		manager = null;
	}

	/**
	 * 阅读消息,客户端的操作
	 */
	public void msgRead() {
		// Needs both a connection and the pending flag; without a connection the flag stays set
		// for a later try.
		if (this.checkNet() && this.msgRead) {
			if (this.fid != null) {
				if ("4".equals(this.ftype)) {
					// Groups report the highest stored group msgid with kind 2, friends the
					// highest msgid with kind 1; the self-chat sends nothing but still clears the
					// flag.
					int msgId = this.db.findDbModelBySQL(MsgSql.getInstance().getDiscMaxMsgIdByFid(this.uid, this.fid)).getInt("msgid");
					MsgHttp.getInstance().msgRead(this.db, this.fid, 2, msgId);
				} else {
					if (!this.fid.equals(this.uid)) {
						int msgId = this.db.findDbModelBySQL(MsgSql.getInstance().getMaxMsgIdByFid(this.uid, this.fid)).getInt("msgid");
						MsgHttp.getInstance().msgRead(this.db, this.fid, 1, msgId);
					}
				}
			}
			this.msgRead = false;
		}
	}

	// 录音开始时震动提示
	private void playTipSound() {
		// A 200 ms vibration marks the start of recording.
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(200);
		}
		vibrator = null;
	}

	public FriendEntity getFriendEntity() {
		return friendEntity;
	}

	public EditText getMsgET() {
		return msgET;
	}

	public MsgListAdapter getAdapter() {
		return adapter;
	}

	public FinalDb getDb() {
		return db;
	}

	public float getDensity() {
		return density;
	}

	public int getWidthPixels() {
		return widthPixels;
	}

	public int getHeightPixels() {
		return this.heightPixels;
	}

	/**
	 * Keeps the popup and the field in step for a group's do-not-disturb setting.
	 */
	public void setRemind(int send_type) {
		this.headPopupWindow.setRemind(send_type);
		this.send_type = send_type;
	}

	public void setIs_invite(String is_invite) {
		this.headPopupWindow.setIs_invite(is_invite);
		friendEntity.setIs_invite(is_invite);
	}

	private boolean isShowSetting = false;// 说明：好友界面上的资料信息 是否展开 默认是关闭的

	public boolean isShowSetting() {
		return isShowSetting;
	}

	/**
	 * Called when the head popup closes: resets the arrow icon and hides the progress bar.
	 */
	public void setShowSetting(boolean isShowSetting) {
		this.isShowSetting = isShowSetting;
		iv_show_setting.setBackgroundResource(R.drawable.msg_hide_setting);
		fresh_progress.setVisibility(View.GONE);
	}

	/**
	 * Type 1 shrinks the list to the stored keyboard height, capped at 4/7 of the screen. Example:
	 * height 1920 gives a 1097 cap; stored 800 gives 800, stored 1200 gives 1097. A stored 0 or an
	 * unchanged height does nothing.
	 */
	public void setMsgHeght(int type) {
		if (type == 1) {
			int heght2 = heightPixels * 4 / 7;
			int heght = prefs.getInt("keyboard_heght", heght2);
			ViewGroup.LayoutParams params = msgRy.getLayoutParams();
			if (heght == 0) {// 说明：没有记录高度时，不处理
				return;
			}

			if (heght == params.height) {// 说明：高度未变 不处理
				return;
			}
			if (heght <= heght2) {
				params.height = heght;
			} else {
				params.height = heght2;
			}
			msgRy.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = msgRy.getLayoutParams();
			// Other types restore MATCH_PARENT only when no panel is open and the height is not -2
			// (WRAP_CONTENT).
			if (!showFace && !showAdd && !showRecord && -2 != params.height) {
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				msgRy.setLayoutParams(params);

			}
		}
	}

	/**
	 * Reports true only for an available and connected active network; any exception counts as
	 * offline.
	 */
	private boolean checkNet() {
		boolean connected = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					connected = info.isConnected();
				}
			}
		} catch (Exception e) {

		}

		return connected;
	}

	/**
	 * 说明：根据type更换背景 背景不同值不同
	 */
	public void updateNoticeMenuBg(int type) {// type 表示两种 一种是主动关闭 一种是移除栏目
		// Type 0 means closed and any other value open; the state is written to preferences
		// immediately.
		Editor editor = prefs.edit();
		if (type == 0) {
			this.isShowNotice = false;
			ib_msg_Notice.setImageResource(R.drawable.msg_notice_open_btn);
			editor.putBoolean("isShowNotice", isShowNotice);
			editor.commit();
		} else {
			this.isShowNotice = true;
			ib_msg_Notice.setImageResource(R.drawable.msg_notice_show_btn);
			editor.putBoolean("isShowNotice", isShowNotice);
			editor.commit();
		}
	}

	/**
	 * 说明：listview 滑动到指定位置
	 */
	public void listSelection() {
		System.out.println(isLastRow);
		if (isLastRow) {
			// Posted so it runs after pending layout; re-setting the adapter and selecting past
			// the end lands on the newest row.
			msg_list.post(new Runnable() {
				@Override
				public void run() {
					msg_list.setAdapter(adapter);
					msg_list.setSelection(adapter.getCount());
				}
			});
		}
	}

	/**
	 * Newest msgid of the list field, or 0 when empty; passed to send calls as the reference id.
	 */
	private int getMaxMsgId() {
		int msgid = 0;
		if (list != null && list.size() > 0) {
			msgid = list.get(list.size() - 1).getMsgid();
		}
		return msgid;
	}

	/**
	 * Locks the input and buttons while recording; the release in dispatchTouchEvent unlocks them.
	 */
	private void createRcordDialog() {
		isDialog = false;
		msg_addBT.setClickable(false);
		msgET.setClickable(false);
		msg_faceBT.setClickable(false);
		msg_recordBT.setClickable(false);
		msgET.setEnabled(false);
	}

	/**
	 * Starts a new instance for the same partner with R.string.viewinfo as the back label.
	 */
	public void overloaded() {
		Intent intent1 = new Intent(this, SendMsgActivity.class);
		intent1.putExtra("fid", fid);
		intent1.putExtra("fname", fname);
		intent1.putExtra("ftype", ftype);
		intent1.putExtra("leftText", R.string.viewinfo);
		startActivity(intent1);
	}

	// 讨论组成员名称
	public HashMap<String, String> getDiscussionNameMap() {
		// The cast holds because the field is created as a HashMap; after onDestroy it returns
		// null.
		return (HashMap<String, String>) this.discussionNameMap;
	}

	/**
	 * 处理聊天对象切换
	 * 
	 * @param fidd
	 * @param ftypee
	 */
	private void goOtherSend(String fidd, String ftypee) {
		// Saves the current conversation and notifies CenterActivity about it before fid and ftype
		// change, then cancels pending tasks, HTTP calls and the refresh spinner.
		updateHasView();
		Intent intent1 = new Intent();
		intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
		intent1.putExtra("type", "1");
		intent1.putExtra("uid", this.uid);
		intent1.putExtra("fid", fid);
		intent1.putExtra("ftype", ftype);
		this.sendBroadcast(intent1);
		clearAsyncTask();
		stopHttpHandler();
		refreshComplete();

		this.fid = fidd;
		this.ftype = ftypee;
		this.msgET.setText("");
		// The attachment fragment must receive the new target before any send from the add panel.
		addFragment.setFidType(uid, fid, ftype);

		// On API 11 and later the reload runs on PhoneApplication.executorMian; it is registered
		// with putAsyncTask so a later switch can cancel it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			putAsyncTask(new GetDataTask().executeOnExecutor(PhoneApplication.executorMian, new String[] { "2" }));
		} else {
			putAsyncTask(new GetDataTask().execute(new String[] { "2" }));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 说明：处理 onscreen界面的点击事件 切换界面
		boolean isOnscreen = intent.getBooleanExtra("isOnscreen", false);
		boolean isNotify = intent.getBooleanExtra("isNotify", false);
		// Only lock-screen and notification launches may switch conversations, and only to a
		// different fid.
		if (isOnscreen || isNotify) {
			final String fidd = intent.getStringExtra("fid");
			final String ftypee = intent.getStringExtra("ftype");
			if (!this.fid.equals(fidd)) {
				goOtherSend(fidd, ftypee);
			}
		}
	}

	/**
	 * 封装线程加载数据
	 */
	private class GetDataTask extends AsyncTask<String, Void, Object> {
		/**
		 * params[0] picks the job: "1" full load, "2" conversation switch, "5" group refresh; the
		 * same string is returned so onPostExecute picks the matching view step.
		 */
		@Override
		protected Object doInBackground(String... params) {
			try {
				if ("1".equals(params[0])) {
					initData();
					msgnList = getMsgNoticeList();// 消息角标列表
				} else if ("2".equals(params[0])) {
					// For a switch, the read report and notice list come before initData loads the
					// new conversation.
					msgRead();
					msgnList = getMsgNoticeList();// 消息角标列表
					initData();
				} else if ("5".equals(params[0])) {
					updateDiscussionInfoData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(Object result) {

			// Mode "1" repeats the tail of onCreate on the UI thread, with the notice drawer
			// opening by default.
			if ("1".equals(result)) {
				putDiscussionMaps();
				initPage();
				isShowNotice = prefs.getBoolean("isShowNotice", true);
				if (isShowNotice) {
					slideMenu.openMenu();
				}
				if (friendEntity != null) {
					// 是否重定向发一条消息--------------------------------------------
					String redirectType = SendMsgActivity.this.getIntent().getStringExtra("redirectType");
					if (StringUtils.isNotEmpty(redirectType) && "1".equals(redirectType)) {
						String content = SendMsgActivity.this.getIntent().getStringExtra("text");
						MsgHttp.getInstance().sendMsg(uid, fid, content, friendEntity, getMaxMsgId(), db, SendMsgActivity.this);
					}
					// ------------------------------------------------------------

					msgnAdapter = new MsgNoticeAdapter(msgnList, SendMsgActivity.this, options, fid);
					noticelist.setAdapter(msgnAdapter);
					for (int i = 0; i < msgnList.size(); i++) {
						if (msgnList.get(i).getFid().equals(fid)) {// 说明：更新当前第一位置为 fid 聊天对象
							noticelist.setSelection(i);
						}
					}
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
					sendMsgBroadReciever = new SendMsgBroadReciever();
					registerReceiver(sendMsgBroadReciever, filter);
					// ----------------------------------------------------
					// 加载下面的界面
					initListener();
					initFaced();
					initAdded();
				}
			} else if ("2".equals(result)) {// 切换页面时
				// Mode "2" rebinds the notice list, adapter entity and attachment fragment to the
				// new partner and rebuilds the page through initPage.
				msgnAdapter.setFid(fid);
				msgnAdapter.setList(msgnList);
				msgnAdapter.notifyDataSetChanged();
				adapter.setEntity(friendEntity);
				addFragment.setFidType(uid, fid, ftype);
				putDiscussionMaps();
				initPage();
				msg_list.setMode(Mode.PULL_FROM_START);
			} else if ("3".equals(result)) {
				// Mode "3" only ends refreshing and disables pulling.
				refreshComplete();
				msg_list.setMode(Mode.DISABLED);
			} else if ("5".equals(result)) {
				updateDiscussionInfoPage();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Receives the "com.id10000.ui.SendMsgActivity.SendMsgBroadReciever" action and dispatches on
	 * the "type" extra; every exception is printed and swallowed.
	 */
	public class SendMsgBroadReciever extends BroadcastReceiver {
		/**
		 * Only the latest banner timer is kept; a new banner cancels the previous one.
		 */
		Timer timer;

		public SendMsgBroadReciever() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String type = intent.getStringExtra("type");
				MsgEntity msgEntity = (MsgEntity) intent.getSerializableExtra("msgEntity");
				updateBoolean = true;
				if ("add2".equals(type)) {
					if (msgEntity != null) {
						doUpdateMsgRecordid(msgEntity);
						// A message belongs here when it goes between uid and fid in either
						// direction; anything else only refreshes the sliding list and may show a
						// banner.
						if ((msgEntity.getDstid().equals(fid) && msgEntity.getSrcid().equals(uid))
								|| (msgEntity.getDstid().equals(uid) && msgEntity.getSrcid().equals(fid))) {
							msgRead = true;
							int heght = prefs.getInt("keyboard_heght", heightPixels / 2);
							if (showFace || showAdd || showRecord || heght == msgRy.getHeight()) {// 处于点击附加 或者表情 或者显示键盘
								isLastRow = true;// 说明：锁住界面显示最新一行
							}
							addMsg(msgEntity, isLastRow);
							// When the list is not at the bottom, the unread badge counts up to 99
							// and stays visible.
							if (!isLastRow) {
								if (unviewCount < 99) {
									unviewCount = unviewCount + 1;
								}
								unviewCountTV.setVisibility(View.VISIBLE);
								unviewCountTV.setText("" + unviewCount);
							}
						} else {
							msgnList = getMsgNoticeList();// 消息角标列表
							msgnAdapter.setList(msgnList);
							msgnAdapter.notifyDataSetChanged();
							mayShowOtherMsgText(msgEntity);
						}
					} else {
						msgnList = getMsgNoticeList();// 消息角标列表
						msgnAdapter.setList(msgnList);
						msgnAdapter.notifyDataSetChanged();
					}

				} else if ("delete".equals(type)) {
					// Deletions reload the whole page from the database.
					updateMsg();
				} else if ("update".equals(type)) {
					long id = intent.getLongExtra("id", 0);
					updateMsg(id);
				} else if ("updateDiscussion".equals(type)) {
					// A "-2" row addressed to this group is appended; any message for this group
					// also triggers a background refresh of its details.
					if (msgEntity != null && msgEntity.getType() != null && msgEntity.getType().equals("-2")
							&& msgEntity.getDstid().equals(fid)) {
						int heght = prefs.getInt("keyboard_heght", heightPixels / 2);
						if (showFace || showAdd || showRecord || heght == msgRy.getHeight()) {// 处于点击附加 或者表情 或者显示键盘
							isLastRow = true;// 说明：锁住界面显示最新一行
						}
						addMsg(msgEntity, isLastRow);
					}
					if (msgEntity.getDstid() != null && msgEntity.getDstid().equals(fid)) {
						updateDiscussionInfo();// 说明：开启线程 更新群组信息
					}
				} else if ("setRemind".equals(type)) {
					// 说明：获取免打扰状态，修改图标显示
					int send_type = intent.getIntExtra("send_type", 0);
					String did = intent.getStringExtra("did");
					if (did != null && did.equals(fid)) {
						setRemind(send_type);
					}
				} else if ("finish".equals(type)) {
					// With a fid only that conversation closes; without one the screen closes
					// regardless.
					String zfid = intent.getStringExtra("fid");
					if (StringUtils.isNotEmpty(zfid)) {
						if (zfid.equals(fid)) {
							finish();
						}
					} else {
						finish();
					}
				} else if ("progress".equals(type)) {
					String guid = intent.getStringExtra("guid");
					int uploadprocess = intent.getIntExtra("uploadprocess", 0);
					updateMsgProgress(guid, uploadprocess);
				}

				else if ("updateMsg".equals(type)) {
					updateMsg();
				} else if ("updateMsgRecordId".equals(type)) {
					int voteid = intent.getIntExtra("voteid", 0);
					int msgid = intent.getIntExtra("msgid", 0);
					int record_id = intent.getIntExtra("record_id", 0);
					// The pair is stored first so rows arriving later can still be matched; only
					// the first matching vote row is updated now.
					msgRecordIdList.put(voteid, new Pair<Integer, Integer>(msgid, record_id));
					for (MsgEntity entity : adapter.getList()) {
						if (entity.getVoteid() == voteid && ("7".equals(entity.getType()) || "9".equals(entity.getType()))) {
							doUpdateMsgRecordid(entity);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				} else if ("updateCall".equals(type)) {
					int handletype = intent.getIntExtra("handletype", 0);
					// Handle types 1 and 2 show the call banner with the text; any other value
					// hides it.
					if (handletype == 1 || handletype == 2) {
						String call_hint = intent.getStringExtra("timeTalkText");
						updateCall(call_hint);
					} else {
						ll_call_hint.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Shows a three-second banner for messages from other conversations. A self-to-self
		 * message is labelled 我的电脑; an incoming message uses the friend's markname, then nickname,
		 * then fid. Tapping switches to that conversation the same way goOtherSend does. Other
		 * messages get no name and no banner.
		 */
		private void mayShowOtherMsgText(final MsgEntity msg) {
			String name = null;
			OnClickListener l = null;
			if (msg.getSrcid().equals(StringUtils.getUid()) && msg.getDstid().equals(StringUtils.getUid())) {
				name = "我的电脑";
				l = new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						otherMsgTV.setVisibility(View.GONE);
						otherDivider.setVisibility(View.GONE);
						// Tapping while already in that conversation only hides the banner.
						if (!fid.equals(msg.getFid())) {
							updateHasView();

							Intent intent1 = new Intent();
							intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
							intent1.putExtra("type", "1");
							intent1.putExtra("uid", msg.getUid());
							intent1.putExtra("fid", msg.getFid());
							intent1.putExtra("ftype", "1");
							SendMsgActivity.this.sendBroadcast(intent1);

							clearAsyncTask();
							stopHttpHandler();
							refreshComplete();

							fid = msg.getFid();
							ftype = "1";
							msgET.setText("");

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								putAsyncTask(new GetDataTask().executeOnExecutor(PhoneApplication.executorMian, new String[] { "2" }));
							} else {
								putAsyncTask(new GetDataTask().execute(new String[] { "2" }));
							}
						}
					}
				};
			} else if (msg.getDstid().equals(StringUtils.getUid())) {
				List<FriendEntity> flist = db.findAllBySql(FriendEntity.class,
						"select markname,nickname,fid,type from friendTB where  uid='" + uid + "' and fid='" + msg.getFid() + "' and type in ('1','2','3','4','5')");
				if (flist != null && flist.size() > 0) {
					final FriendEntity f = flist.get(0);
					// The name lookup covers types 1 to 5, so group senders are found too, and the
					// click switches using the stored type.
					name = f.getMarkname();
					if (!StringUtils.isNotEmpty(name)) {
						name = f.getNickname();
					}
					if (!StringUtils.isNotEmpty(name)) {
						name = f.getFid();
					}
					l = new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							otherMsgTV.setVisibility(View.GONE);
							otherDivider.setVisibility(View.GONE);
							if (!fid.equals(msg.getFid())) {
								updateHasView();

								Intent intent1 = new Intent();
								intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
								intent1.putExtra("type", "1");
								intent1.putExtra("uid", msg.getUid());
								intent1.putExtra("fid", msg.getFid());
								intent1.putExtra("ftype", f.getType());
								SendMsgActivity.this.sendBroadcast(intent1);

								clearAsyncTask();
								stopHttpHandler();
								refreshComplete();

								fid = msg.getFid();
								ftype = f.getType();
								msgET.setText("");

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									putAsyncTask(new GetDataTask().executeOnExecutor(PhoneApplication.executorMian, new String[] { "2" }));
								} else {
									putAsyncTask(new GetDataTask().execute(new String[] { "2" }));
								}
							}
						}
					};
				}
			}

			if (StringUtils.isNotEmpty(name)) {
				otherMsgTV.setVisibility(View.VISIBLE);
				otherDivider.setVisibility(View.VISIBLE);

				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				timer.schedule(new CloseOtherMsgTxtTask(otherMsgTV, otherDivider), 3000);
				otherMsgTV.setOnClickListener(l);

				// With emoji spans the text uses zero padding and otherMsgTV.start(); without them
				// it uses 10 dp padding, stop() and an ASCII colon.
				SpannableString sstr = ExpressionUtil.getInstance().getExpressionString(SendMsgActivity.this, name + "：" + msg.getContent(), drawWidth, drawWidth);
				if (sstr != null) {
					otherMsgTV.setPadding(0, 0, 0, 0);
					otherMsgTV.setText(sstr);
					otherMsgTV.start();
				} else {
					int padding = (int) (10 * density);
					otherMsgTV.setPadding(padding, padding, padding, padding);
					otherMsgTV.stop();
					otherMsgTV.setText(name + ":" + msg.getContent());
				}

			}

		}

		/**
		 * Hides the banner and divider once the Timer fires; the change is posted to the view so
		 * it runs on the UI thread.
		 */
		class CloseOtherMsgTxtTask extends TimerTask {
			TextView tv = null;
			TextView divider = null;

			public CloseOtherMsgTxtTask(TextView tv, TextView divider) {
				this.tv = tv;
				this.divider = divider;
			}

			@Override
			public void run() {
				if (tv != null) {
					tv.post(new Runnable() {
						@Override
						public void run() {
							tv.setVisibility(View.GONE);
							divider.setVisibility(View.GONE);
						}
					});
				}

			}

		}
	}

}
