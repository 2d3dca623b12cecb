/*
 * Runs the chat screen for one customer conversation, chosen by the uid and uniqueid extras and
 * backed by CustomerMsgEntity rows in the local FinalDb store. onCreate reads the extras, measures
 * the screen and computes date cutoffs, then fills the message list and a dropdown grid of other
 * recent conversations. A registered broadcast receiver later appends rows whose ids are above the
 * last shown one, reloads everything, or refreshes the grid. The oldTime field is shared by
 * updateView and addMsg, so a message keeps its timestamp only when two minutes or more have
 * passed since the last message that kept one. Text, image and file sends go through
 * CustomerMsgHttp, and upload keys are collected so onDestroy can cancel them.
 */
package com.id10000.ui.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.CustomerMsgAdapter;
import com.id10000.adapter.MsgCustomerNoticeAdapter;
import com.id10000.adapter.MyFragmentPagerAdapter;
import com.id10000.db.entity.CustomerMsgEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.sqlvalue.CustomerSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.bitmap.memcache.BitmapMemoCache;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.flush.PullToRefreshListView;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.http.CustomerMsgHttp;
import com.id10000.http.MsgHttp;
import com.id10000.ui.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * Screen controller that also acts as the click listener for its own views, registered in initView
 * and initListener, and dispatches by view id in onClick.
 */
public class CustomerMsgActivity extends BaseActivity {
	/**
	 * Registered in initData and unregistered in onDestroy; the null check there covers a destroy
	 * that happens before registration.
	 */
	private CustomerMsgBroadReciever customerMsgBroadReciever;
	private EditText msgET;
	private Button sendmsg_btnBT;
	private LinearLayout faceLy;
	private ViewPager facePage;
	private ImageButton facePage1BT, facePage2BT, facePage3BT, facePage4BT, facePage5BT;
	private RelativeLayout msgRy;
	/**
	 * Messages currently shown, ordered by id. updateView replaces the list, and addMsg appends to
	 * it. The receiver reads its last element's id to find newer rows.
	 */
	private List<CustomerMsgEntity> msgList;
	private String uniqueid;
	private PullToRefreshListView listview;
	private CustomerMsgAdapter adapter;

	/**
	 * Copied from DisplayMetrics in onCreate before any view setup, because drawWidth and the
	 * adapter depend on these values.
	 */
	private float density;
	private int widthPixels;
	private int heightPixels;
	private Button msg_faceBT;
	private FinalDb db;
	private String uid;
	private LinearLayout addLy;
	private ViewPager addPage;
	private Button msg_addBT;
	private FragmentPagerAdapter facePageAdapter;
	private ArrayList<Fragment> faceViewList;
	/**
	 * Guards initFaced so the five emoji pages and their adapter are built once, on the first
	 * face-button tap.
	 */
	private boolean initFaced = false;
	private String site_id;
	private ArrayList<Fragment> addViewList;
	private FragmentPagerAdapter addPageAdapter;
	private boolean initAdded = false;

	/**
	 * showFace and showAdd record which bottom panel is open. At most one is set, because opening
	 * one panel clears the other, and touching the input or outside the bottom bar clears both.
	 */
	private boolean showFace = false;
	private boolean showAdd = false;
	private LinearLayout top_rightLy2;
	/**
	 * Timestamp in milliseconds of the last message that kept its createtime. It starts at 0, so
	 * the first message always keeps its time, because its gap from 0 is far above two minutes.
	 */
	private long oldTime = 0;
	private UserEntity userEntity = null;
	/**
	 * Today's date as yyyy-MM-dd, compared with the first ten characters of each createtime to
	 * decide whether to replace the date with the today prefix.
	 */
	private String today;
	private LinearLayout main_bootomRy;
	/**
	 * Pixel size of inline emoji images, 34 density-independent pixels. For example, a density of
	 * 2.0 gives 68 px.
	 */
	private int drawWidth;
	private String platform;

	protected LinearLayout msg_list_Ly;
	protected ImageButton msg_list_indicator;
	protected TextView msg_list_tip;
	private boolean showMsgList = false;

	private MsgCustomerNoticeAdapter msgnAdapter;
	private List<CustomerMsgEntity> msgnList;
	private GridView noticelist;
	private ImageView noticelistbackground;
	private String name;
	/**
	 * Date string for seven days and three minutes before onCreate, passed to the notice-list
	 * query as its cutoff.
	 */
	private String endday;
	/**
	 * Recomputed on each getMsgNoticeList call: true when any listed conversation has an unviewed
	 * count above zero. It drives the visibility of the tip badge.
	 */
	private boolean hasNewNotice;// 列表是否有未读
	/**
	 * Cleared only when a notice-grid item opens another conversation, so that onDestroy skips
	 * destroyGif in that case.
	 */
	private boolean shouldShutGif = true;// 是否需要关闭gif管道
	private int leftText;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Extras are read before super.onCreate. leftText falls back to the back string when the
		// caller supplies none.
		leftText = getIntent().getIntExtra("leftText", R.string.back);
		uniqueid = getIntent().getStringExtra("uniqueid");
		platform = getIntent().getStringExtra("platform");
		uid = getIntent().getStringExtra("uid");
		site_id = getIntent().getStringExtra("site_id");
		name = getIntent().getStringExtra("name");
		// activity and layoutId are assigned before super.onCreate runs, so the inherited fields
		// already hold them during that call.
		activity = this;
		layoutId = R.layout.activity_customer_msg;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		// Shared image display options, handed to both list adapters. They use stub and failure
		// placeholders, memory and disk caching, and RGB_565 bitmaps.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.img_load).showImageForEmptyUri(R.drawable.img_fail).showImageOnFail(R.drawable.img_fail).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
		// 获取手机的尺寸等信息
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		drawWidth = (int) (34 * density);
		// Order matters here. initData needs the views from initView and the endday and minute
		// cutoffs from getDate. initListener needs the adapter created in initData, because its
		// layout callbacks read adapter.getCount().
		initView();
		getDate();
		initData();
		initListener();
	}

	/**
	 * Looks up the views and configures the title bar. msg_list_Ly gets the activity as click
	 * listener here and again in initListener, which simply replaces the same listener.
	 */
	private void initView() {
		msg_list_Ly = (LinearLayout) activity.findViewById(R.id.msg_list_Ly);
		msg_list_indicator = (ImageButton) activity.findViewById(R.id.msg_list_indicator);
		msg_list_tip = (TextView) activity.findViewById(R.id.msg_list_tip);
		msg_list_Ly.setOnClickListener(this);
		msg_list_indicator.setVisibility(View.VISIBLE);
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		top_content.setText(name);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setBackgroundResource(R.drawable.friend_btn);
		msgRy = (RelativeLayout) findViewById(R.id.msgRy);
		msgET = (EditText) findViewById(R.id.msg);
		sendmsg_btnBT = (Button) findViewById(R.id.sendmsg_btn);
		top_rightLy2 = (LinearLayout) findViewById(R.id.top_rightLy2);
		listview = (PullToRefreshListView) findViewById(R.id.listview);

		msg_faceBT = (Button) findViewById(R.id.msg_face);
		facePage1BT = (ImageButton) findViewById(R.id.facePage1BT);
		facePage2BT = (ImageButton) findViewById(R.id.facePage2BT);
		facePage3BT = (ImageButton) findViewById(R.id.facePage3BT);
		facePage4BT = (ImageButton) findViewById(R.id.facePage4BT);
		facePage5BT = (ImageButton) findViewById(R.id.facePage5BT);
		facePage = (ViewPager) findViewById(R.id.facePage);
		faceLy = (LinearLayout) findViewById(R.id.faceLy);

		msg_addBT = (Button) findViewById(R.id.msg_add);
		addPage = (ViewPager) findViewById(R.id.addPage);
		addLy = (LinearLayout) findViewById(R.id.addLy);
		main_bootomRy = (LinearLayout) findViewById(R.id.main_bootomRy);
		noticelist = (GridView) findViewById(R.id.noticelist);
		noticelistbackground = (ImageView) findViewById(R.id.noticelistbackground);
	}

	public void controlView(String addpermit, String addquestion, String addanswer) {

	}

	/**
	 * Prepares data after views exist. Rows of this conversation still in the "load" success state
	 * are reset to "false". The logged-in user's entity, if one exists, is passed to the adapter.
	 * The adapter starts with an empty list, which updateView then replaces with the stored
	 * messages.
	 */
	private void initData() {
		CustomerMsgEntity customerMsgEntity = new CustomerMsgEntity();
		customerMsgEntity.setSuccess("false");
		// escapeSqlLiteral doubles single quotes so each value can sit inside a quoted SQL
		// literal. A null value concatenates as the text null.
		db.update(customerMsgEntity, "uid = '" + escapeSqlLiteral(StringUtils.getUid()) + "' and unique_id='" + escapeSqlLiteral(uniqueid) + "' and success='load'");
		List<UserEntity> list = db.findAllByWhere(UserEntity.class, "uid = '" + escapeSqlLiteral(StringUtils.getUid()) + "'");
		if (list != null && list.size() > 0) {
			userEntity = list.get(0);
		}
		today = DateUtil.dateToString("yyyy-MM-dd", new Date());
		msgList = new ArrayList<CustomerMsgEntity>();

		adapter = new CustomerMsgAdapter(msgList, userEntity, uid, platform, widthPixels, density, db, this, options);
		listview.setAdapter(adapter);
		updateView();
		// The scroll to the end is delayed by 100 ms, so it runs after the list has been laid out
		// with the data just set.
		PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
			@Override
			public void run() {
				listview.getRefreshableView().setSelection(listview.getBottom());
			}
		}, 100);

		// Listens for this screen's own action string; onReceive interprets the type extra.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever");
		customerMsgBroadReciever = new CustomerMsgBroadReciever();
		registerReceiver(customerMsgBroadReciever, filter);
		msgnList = getMsgNoticeList();
		msgnAdapter = new MsgCustomerNoticeAdapter(msgnList, this, options);
		noticelist.setAdapter(msgnAdapter);
		// Alpha is on a 0 to 255 scale, so 154 leaves the backdrop about 60 percent opaque.
		noticelistbackground.getBackground().setAlpha(154);
		if (hasNewNotice) {
			msg_list_tip.setVisibility(View.VISIBLE);
		} else {
			msg_list_tip.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets two cutoffs from the current time. First it steps back three minutes to get minute,
	 * used by getMsgNoticeList to pick state "7" over "1". Then it steps back seven more days to
	 * get endday. Because of the three-minute shift, endday can fall one day earlier just after
	 * midnight.
	 */
	private void getDate() {
		Date date = new Date(); // 系统当前时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		calendar.add(Calendar.MINUTE, -3);
		minute = calendar.getTimeInMillis();
		calendar.add(Calendar.DATE, -7);// 把日期往前移动七天
		date = calendar.getTime(); // 七天前的日期
		endday = formatter.format(date);
	}

	/**
	 * Marks every message of this conversation as viewed, then reloads them all ordered by id. It
	 * applies the same timestamp-grouping and emoji rules as addMsg. oldTime is not reset first,
	 * so a reload continues from the last time a message kept its timestamp.
	 */
	private void updateView() {
		CustomerMsgEntity cMsgEntity2 = new CustomerMsgEntity();
		cMsgEntity2.setHasView("1");
		db.update(cMsgEntity2, "uid='" + escapeSqlLiteral(uid) + "' and unique_id='" + escapeSqlLiteral(uniqueid) + "'");

		msgList = db.findAllByWhere(CustomerMsgEntity.class, "uid='" + escapeSqlLiteral(uid) + "' and unique_id='" + escapeSqlLiteral(uniqueid) + "'", "id");
		for (CustomerMsgEntity cMsgEntity : msgList) {
			String type = cMsgEntity.getType();
			String content = cMsgEntity.getContent();
			String createtime = cMsgEntity.getCreatetime();
			// currenttime must parse as a long, or Long.valueOf throws NumberFormatException and
			// the reload stops.
			long newTime = Long.valueOf(cMsgEntity.getCurrenttime());
			// Example: messages at 10:00:00, 10:01:00 and 10:03:30. The first keeps its time. The
			// second gets null, because the gap is 60 s, under 120 s. The third keeps its time,
			// because it is 210 s after 10:00:00, the last kept timestamp.
			if (Math.abs(newTime - oldTime) >= 2 * 60 * 1000) {
				// createtime needs at least ten characters. For today's messages, the date is
				// replaced by the today prefix and the text from index 11 onward is kept.
				if (createtime.substring(0, 10).equals(today)) {
					cMsgEntity.setCreatetime("今天 " + createtime.substring(11, createtime.length()));
				}
				oldTime = newTime;
			} else {
				cMsgEntity.setCreatetime(null);
			}
			// Only type "0" rows with content get a SpannableString, where ExpressionUtil renders
			// emoji codes as drawWidth-square images.
			if ("0".equals(type) && content != null) {
				SpannableString ss = ExpressionUtil.getInstance().getExpressionString(this, content, drawWidth, drawWidth);
				cMsgEntity.setSpannableContent(ss);
			}
		}
		adapter.setList(msgList);
		adapter.notifyDataSetChanged();
	}

	private void initListener() {
		sendmsg_btnBT.setOnClickListener(this);
		msg_faceBT.setOnClickListener(this);
		msg_addBT.setOnClickListener(this);

		top_rightLy2.setOnClickListener(this);
		msg_list_Ly.setOnClickListener(this);

		// Returning false lets the EditText still handle the touch and show the keyboard. On
		// finger-up, both panels are closed so they never sit alongside the keyboard.
		msgET.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showFace = false;
					faceLy.setVisibility(View.GONE);
					msg_faceBT.setBackgroundResource(R.drawable.msg_face_btn);
					showAdd = false;
					addLy.setVisibility(View.GONE);
					msg_addBT.setBackgroundResource(R.drawable.msg_add_btn);
				}
				return false;
			}
		});

		msgET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Restyles the send button from the current text: the active drawable with white text
			// when non-empty, the preview drawable with gray text when empty.
			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isNotEmpty(s.toString())) {
					sendmsg_btnBT.setBackgroundResource(R.drawable.sendmsg_btn);
					sendmsg_btnBT.setTextColor(getResources().getColor(R.color.WHITE));
				} else {
					sendmsg_btnBT.setBackgroundResource(R.drawable.preview);
					sendmsg_btnBT.setTextColor(getResources().getColor(R.color.GRAY));
				}
			}

		});

		// The height difference between the screen and msgRy changes when the keyboard opens or
		// closes. Each change schedules a scroll to the last row. The last difference is
		// remembered, so ordinary relayouts that leave it the same do nothing.
		msgRy.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private int lastHeightDiff;

			public void onGlobalLayout() {
				int heightDiff = heightPixels - msgRy.getHeight();
				if (heightDiff != lastHeightDiff) {
					lastHeightDiff = heightDiff;
					PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
						public void run() {
							listview.getRefreshableView().setSelection(adapter.getCount());
						}
					}, 100);
				}
			}
		});
		ViewTreeObserver viewTree = listview.getViewTreeObserver();
		if (viewTree != null && viewTree.isAlive()) {
			// Tracks msgRy's height and the bottom bar's height separately. When either changes,
			// for example when a panel opens, the list scrolls to the last row after 100 ms. When
			// both change in one pass, a single scroll is scheduled.
			viewTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				private int lastHeightDiff;
				private int lastBottomHeightDiff;

				public void onGlobalLayout() {
					int heightDiff = msgRy.getHeight();
					int bottomHeightDiff = main_bootomRy.getHeight();
					if (lastHeightDiff != heightDiff) {
						lastHeightDiff = heightDiff;
						PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
							public void run() {
								listview.getRefreshableView().setSelection(adapter.getCount());
							}
						}, 100);
					} else if (lastBottomHeightDiff != bottomHeightDiff) {
						lastBottomHeightDiff = bottomHeightDiff;
						PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
							@Override
							public void run() {
								listview.getRefreshableView().setSelection(adapter.getCount());
							}
						}, 100);
					}
				}
			});
		}

		// Switches conversation: starts a new instance of this screen for the tapped entry, using
		// the logged-in uid and customer as the back label. Then it finishes this instance with
		// shouldShutGif cleared.
		noticelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				CustomerMsgEntity cEntity = (CustomerMsgEntity) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.setClass(activity, CustomerMsgActivity.class);
				intent.putExtra("uid", StringUtils.getUid());
				intent.putExtra("uniqueid", cEntity.getUnique_id());
				intent.putExtra("name", cEntity.getName());
				intent.putExtra("platform", cEntity.getPlatform());
				intent.putExtra("site_id", cEntity.getSite_id());
				intent.putExtra("leftText", R.string.customer);
				activity.startActivity(intent);
				shouldShutGif = false;
				finish();
			}

		});
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first, so shared title-bar handling in the base class still happens
		// for every click.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.msg_face:
			// Builds the emoji pager lazily before showing it. The panel swap waits 100 ms after
			// hiding the keyboard, which also closes the add panel.
			initFaced();
			if (!showFace) {
				hideSystemKeyBoard();
				PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
					public void run() {
						showAdd = false;
						msg_addBT.setBackgroundResource(R.drawable.msg_add_btn);
						addLy.setVisibility(View.GONE);
						showFace = true;
						msg_faceBT.setBackgroundResource(R.drawable.msg_keyboard_btn);
						faceLy.setVisibility(View.VISIBLE);
						msgET.setVisibility(View.VISIBLE);
					}
				}, 100);
			} else {
				showFace = false;
				msg_faceBT.setBackgroundResource(R.drawable.msg_face_btn);
				faceLy.setVisibility(View.GONE);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;

		case R.id.msg_add:
			initAdded();
			if (!showAdd) {
				hideSystemKeyBoard();
				PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
					public void run() {
						showFace = false;
						msg_faceBT.setBackgroundResource(R.drawable.msg_face_btn);
						faceLy.setVisibility(View.GONE);
						showAdd = true;
						addLy.setVisibility(View.VISIBLE);
						msgET.setVisibility(View.VISIBLE);
					}
				}, 100);
			} else {
				showAdd = false;
				msg_addBT.setBackgroundResource(R.drawable.msg_add_btn);
				addLy.setVisibility(View.GONE);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;

		case R.id.sendmsg_btn:
			// Empty input does nothing. Text longer than 512 characters shows a limit toast and
			// stays in the field. For example, 513 characters is rejected and 512 is sent. A send
			// clears the field before handing the text to CustomerMsgHttp with this activity.
			if (StringUtils.isNotEmpty(msgET.getText().toString())) {
				String content = msgET.getText().toString();
				if (content.length() > 512) {
					UIUtil.toastById(R.string.maxsendtext, Toast.LENGTH_SHORT);
				} else {
					msgET.setText("");
					CustomerMsgHttp.getInstance().sendMsg(uid, uniqueid, content, platform, db, this);
				}

			}
			break;
		case R.id.top_rightLy2:
			// Transfer is allowed only if the last message's currenttime is within 3 minutes
			// (180000 ms) of now. An empty list or unparsable time leaves time at 0, so the check
			// fails and the refusal toast is shown.
			long time = 0;
			try {
				time = Long.valueOf(msgList.get(msgList.size() - 1).getCurrenttime());
			} catch (Exception e) {
			}
			if (System.currentTimeMillis() - time <= 3 * 60 * 1000) {
				Intent intent = new Intent(this, CustomerGroupsSelectActivity.class);
				intent.putExtra("uniqueid", uniqueid);
				intent.putExtra("time", time);
				intent.putExtra("uid", uid);
				intent.putExtra("site_id", site_id);
				intent.putExtra("leftText", R.string.back);
				// Request code 6. A RESULT_OK result in onActivityResult broadcasts a refresh and
				// closes this screen.
				startActivityForResult(intent, 6);
			} else {
				UIUtil.toastByText(activity, "您不能转接该客户", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.msg_list_Ly:
			msgnClick();
			break;
		}
	}

	/**
	 * Toggles the conversation grid. Closing always works, but opening happens only when the
	 * adapter holds at least one entry, so an empty grid never shows its backdrop.
	 */
	private void msgnClick() {
		if (showMsgList) {
			showMsgList = false;
			msg_list_indicator.setBackgroundResource(R.drawable.msg_list_indicator_btn);
			noticelist.setVisibility(View.GONE);
			noticelistbackground.setVisibility(View.GONE);
		} else {
			if (msgnAdapter.getList() != null && msgnAdapter.getList().size() > 0) {
				showMsgList = true;
				msg_list_indicator.setBackgroundResource(R.drawable.msg_list_indicator_up_btn);
				noticelist.setVisibility(View.VISIBLE);
				noticelistbackground.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Leaving by back marks all messages as viewed. It then broadcasts type "1" to the action
	 * string CustomerActivity's receiver uses, before finishing.
	 */
	@Override
	public void onBackPressed() {
		CustomerMsgEntity cMsgEntity2 = new CustomerMsgEntity();
		cMsgEntity2.setHasView("1");
		db.update(cMsgEntity2, "uid='" + escapeSqlLiteral(uid) + "' and unique_id='" + escapeSqlLiteral(uniqueid) + "'");
		Intent intent = new Intent();
		intent.setAction("com.id10000.ui.customer.CustomerActivity.CustomerBroadReciever");
		intent.putExtra("type", "1");
		sendBroadcast(intent);
		this.finish();
	}

	@Override
	protected void leftClick() {
		CustomerMsgEntity cMsgEntity2 = new CustomerMsgEntity();
		cMsgEntity2.setHasView("1");
		db.update(cMsgEntity2, "uid='" + escapeSqlLiteral(uid) + "' and unique_id='" + escapeSqlLiteral(uniqueid) + "'");
		Intent intent = new Intent();
		intent.setAction("com.id10000.ui.customer.CustomerActivity.CustomerBroadReciever");
		intent.putExtra("type", "1");
		sendBroadcast(intent);
		this.finish();
	}

	@Override
	protected void rightClick() {
		CustomerMsgEntity cMsgEntity2 = new CustomerMsgEntity();
		cMsgEntity2.setHasView("1");
		db.update(cMsgEntity2, "uid='" + escapeSqlLiteral(uid) + "' and unique_id='" + escapeSqlLiteral(uniqueid) + "'");
		Intent intent = new Intent(this, CustomerInfoActivity.class);
		intent.putExtra("uniqueid", uniqueid);
		intent.putExtra("uid", uid);
		intent.putExtra("name", name);
		intent.putExtra("leftText", R.string.back);
		startActivityForResult(intent, 5);
	}

	/**
	 * HTTP handlers registered through addHttpHandler and addHttpHandlerAll, so stopHttpHandler
	 * can cancel them together.
	 */
	private List<HttpHandler> httpHandlerList = new ArrayList<HttpHandler>();

	@Override
	public void addHttpHandler(HttpHandler httpHandler) {
		httpHandlerList.add(httpHandler);
	}

	@Override
	public void addHttpHandlerAll(List<HttpHandler> httpHandlerlist) {
		httpHandlerList.addAll(httpHandlerlist);
	}

	@Override
	public void stopHttpHandler() {
		// Each handler is cancelled and removed through the iterator, which avoids a
		// ConcurrentModificationException and leaves the list empty.
		Iterator<HttpHandler> iterator = httpHandlerList.iterator();
		while (iterator.hasNext()) {
			HttpHandler httpHandler = iterator.next();
			httpHandler.cancel();
			iterator.remove();
		}
	}

	/**
	 * Builds five FaceFragment pages at most once. An offscreen limit of 5 keeps every page alive
	 * while swiping. The page listener highlights the indicator button whose index matches the
	 * selected page.
	 */
	private void initFaced() {
		if (!initFaced) {
			initFaced = true;
			faceViewList = new ArrayList<Fragment>();
			Fragment faceFragment0 = FaceFragment.newInstance(0);
			Fragment faceFragment1 = FaceFragment.newInstance(1);
			Fragment faceFragment2 = FaceFragment.newInstance(2);
			Fragment faceFragment3 = FaceFragment.newInstance(3);
			Fragment faceFragment4 = FaceFragment.newInstance(4);
			faceViewList.add(faceFragment0);
			faceViewList.add(faceFragment1);
			faceViewList.add(faceFragment2);
			faceViewList.add(faceFragment3);
			faceViewList.add(faceFragment4);
			facePageAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), faceViewList);
			facePage.setAdapter(facePageAdapter);
			facePage.setOffscreenPageLimit(5);
			facePage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					switch (arg0) {
					case 0:
						facePage1BT.setBackgroundResource(R.drawable.page_bg_click);
						facePage2BT.setBackgroundResource(R.drawable.page_bg);
						facePage3BT.setBackgroundResource(R.drawable.page_bg);
						facePage4BT.setBackgroundResource(R.drawable.page_bg);
						facePage5BT.setBackgroundResource(R.drawable.page_bg);
						break;
					case 1:
						facePage1BT.setBackgroundResource(R.drawable.page_bg);
						facePage2BT.setBackgroundResource(R.drawable.page_bg_click);
						facePage3BT.setBackgroundResource(R.drawable.page_bg);
						facePage4BT.setBackgroundResource(R.drawable.page_bg);
						facePage5BT.setBackgroundResource(R.drawable.page_bg);
						break;
					case 2:
						facePage1BT.setBackgroundResource(R.drawable.page_bg);
						facePage2BT.setBackgroundResource(R.drawable.page_bg);
						facePage3BT.setBackgroundResource(R.drawable.page_bg_click);
						facePage4BT.setBackgroundResource(R.drawable.page_bg);
						facePage5BT.setBackgroundResource(R.drawable.page_bg);
						break;
					case 3:
						facePage1BT.setBackgroundResource(R.drawable.page_bg);
						facePage2BT.setBackgroundResource(R.drawable.page_bg);
						facePage3BT.setBackgroundResource(R.drawable.page_bg);
						facePage4BT.setBackgroundResource(R.drawable.page_bg_click);
						facePage5BT.setBackgroundResource(R.drawable.page_bg);
						break;
					case 4:
						facePage1BT.setBackgroundResource(R.drawable.page_bg);
						facePage2BT.setBackgroundResource(R.drawable.page_bg);
						facePage3BT.setBackgroundResource(R.drawable.page_bg);
						facePage4BT.setBackgroundResource(R.drawable.page_bg);
						facePage5BT.setBackgroundResource(R.drawable.page_bg_click);
						break;
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}
	}

	/**
	 * Builds the single AddFragment page at most once. Its page listener changes nothing.
	 */
	private void initAdded() {
		if (!initAdded) {
			initAdded = true;
			addViewList = new ArrayList<Fragment>();
			Fragment addFragment0 = AddFragment.newInstance(0);
			addViewList.add(addFragment0);
			addPageAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), addViewList);
			addPage.setAdapter(addPageAdapter);
			addPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {

					switch (arg0) {
					case 0:
						break;
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
		}
	}

	/**
	 * Upload keys returned by sendImgMsg and sendFileMsg. onDestroy passes them to
	 * MsgHttp.cancelFileupload.
	 */
	public List<String> filekeys = new ArrayList<String>();

	@Override
	protected void onActivityResult(int req, int res, Intent data) {
		// Only RESULT_OK results are handled. Codes 1 and 2 send images, 4 sends files, 5 and 6
		// broadcast a refresh and finish, and 7 puts the returned text into the input. data must
		// be non-null for codes 1, 2, 4 and 7.
		if (res == RESULT_OK) {
			if (req == 1) {
				String[] imageList = data.getStringArrayExtra("imageList");
				String type = data.getStringExtra("type");
				filekeys.addAll(CustomerMsgHttp.getInstance().sendImgMsg(uid, uniqueid, imageList, type, platform, db, this));
			} else if (req == 2) {
				String[] imageList = data.getStringArrayExtra("imageList");
				String type = data.getStringExtra("type");
				filekeys.addAll(CustomerMsgHttp.getInstance().sendImgMsg(uid, uniqueid, imageList, type, platform, db, this));
			} else if (req == 4) {
				data.getData();
				String[] pathList = data.getStringArrayExtra("pathList");
				filekeys.addAll(CustomerMsgHttp.getInstance().sendFileMsg(uid, uniqueid, pathList, platform, db, this));
			} else if (req == 5) {
				Intent intent = new Intent();
				intent.setAction("com.id10000.ui.customer.CustomerActivity.CustomerBroadReciever");
				intent.putExtra("type", "1");
				sendBroadcast(intent);
				this.finish();
			} else if (req == 6) {
				Intent intent = new Intent();
				intent.setAction("com.id10000.ui.customer.CustomerActivity.CustomerBroadReciever");
				intent.putExtra("type", "1");
				sendBroadcast(intent);
				this.finish();
			} else if (req == 7) {
				String text = data.getStringExtra("text");
				msgET.setText(text);
			}

		}
	}

	/**
	 * Takes the bottom bar's top-left corner in window coordinates. It returns false only when the
	 * touch is right of and below that corner, so any touch above the bar counts as outside it.
	 */
	private boolean isShouldHideInput(MotionEvent event) {
		int[] location = { 0, 0 };
		main_bootomRy.getLocationInWindow(location);
		int left = location[0], top = location[1];
		if (event.getX() > left && event.getY() > top) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Runs only on ACTION_DOWN, before normal dispatch. A touch outside the bottom bar hides
		// the keyboard and both panels. A touch below the conversation grid closes the grid. The
		// event is then always passed on through super.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isShouldHideInput(event)) {
				hideSystemKeyBoard();
				showFace = false;
				msg_faceBT.setBackgroundResource(R.drawable.msg_face_btn);
				faceLy.setVisibility(View.GONE);
				showAdd = false;
				msg_addBT.setBackgroundResource(R.drawable.msg_add_btn);
				addLy.setVisibility(View.GONE);
			}
			if (isShouldHideMsgn(event)) {// 点击在列表下方时隐藏列表
				showMsgList = false;
				msg_list_indicator.setBackgroundResource(R.drawable.msg_list_indicator_btn);
				noticelist.setVisibility(View.GONE);
				noticelistbackground.setVisibility(View.GONE);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * The grid's window y position plus its height gives its lower edge. Touches farther down
	 * return true.
	 */
	private boolean isShouldHideMsgn(MotionEvent event) {
		int[] location = { 0, 0 };
		noticelist.getLocationInWindow(location);
		int bottom = location[1];
		int top = bottom + noticelist.getHeight();
		if (event.getY() > top) {
			return true;
		} else {
			return false;
		}
	}

	public void hideSystemKeyBoard() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		// Hides the keyboard only when some view has focus with a window token, since
		// hideSoftInputFromWindow needs that token.
		if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Reacts to the activity's own action. Rows newer than the last shown id are appended, unless
	 * the type is "10", and type "1" also scrolls after 500 ms. Type "10" reloads the whole list.
	 * Any other case refreshes the grid and its tip.
	 */
	public class CustomerMsgBroadReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			long maxid = 0;
			// An empty list leaves maxid at 0, so every stored row of the conversation counts as
			// new.
			if (msgList.size() > 0) {
				maxid = msgList.get(msgList.size() - 1).getId();
			}
			List<CustomerMsgEntity> newMsgList = db.findAllByWhere(CustomerMsgEntity.class, "uid='" + escapeSqlLiteral(uid) + "' and unique_id='" + escapeSqlLiteral(uniqueid) + "' and id>" + maxid, "id");
			if (newMsgList.size() > 0 && !"10".equals(type)) {
				for (CustomerMsgEntity entity : newMsgList) {
					addMsg(entity);
				}
				if (type != null && type.equals("1")) {
					PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
						public void run() {
							listview.getRefreshableView().setSelection(listview.getBottom());
						}
					}, 500);
				}

			} else if (type != null && type.equals("10")) {
				updateView();
			} else {
				msgnList = getMsgNoticeList();
				msgnAdapter.setList(msgnList);
				msgnAdapter.notifyDataSetChanged();
				if (hasNewNotice) {
					msg_list_tip.setVisibility(View.VISIBLE);
				} else {
					msg_list_tip.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (customerMsgBroadReciever != null) {
			unregisterReceiver(customerMsgBroadReciever);
		}
		// Skipped when the notice grid opened another conversation.
		if (shouldShutGif) {
			BitmapMemoCache.getInstance().destroyGif();
		}
		// Cancels every upload started from this screen, whether it finished or not.
		MsgHttp.getInstance().cancelFileupload(filekeys);
		super.onDestroy();

	}

	public EditText getMsgET() {
		return msgET;
	}

	public void setMsgET(EditText msgET) {
		this.msgET = msgET;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public int getWidthPixels() {
		return widthPixels;
	}

	public void setWidthPixels(int widthPixels) {
		this.widthPixels = widthPixels;
	}

	public int getHeightPixels() {
		return heightPixels;
	}

	public void setHeightPixels(int heightPixels) {
		this.heightPixels = heightPixels;
	}

	public CustomerMsgAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(CustomerMsgAdapter adapter) {
		this.adapter = adapter;
	}

	public String getUniqueid() {
		return uniqueid;
	}

	public void setUniqueid(String uniqueid) {
		this.uniqueid = uniqueid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public FinalDb getDb() {
		return db;
	}

	public void setDb(FinalDb db) {
		this.db = db;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * Appends one message using the rules from updateView: it keeps the timestamp only after a
	 * two-minute gap from oldTime, prefixes today's dates, and renders emoji for type "0". It then
	 * refreshes the adapter and scrolls toward the end after 100 ms.
	 */
	public void addMsg(CustomerMsgEntity customerMsgEntity) {

		String type = customerMsgEntity.getType();
		String content = customerMsgEntity.getContent();
		String createtime = customerMsgEntity.getCreatetime();
		long newTime = Long.valueOf(customerMsgEntity.getCurrenttime());
		if (Math.abs(newTime - oldTime) >= 2 * 60 * 1000) {
			if (createtime.substring(0, 10).equals(today)) {
				customerMsgEntity.setCreatetime("今天 " + createtime.substring(11, createtime.length()));
			}
			oldTime = newTime;
		} else {
			customerMsgEntity.setCreatetime(null);
		}
		if ("0".equals(type) && content != null) {
			SpannableString ss = ExpressionUtil.getInstance().getExpressionString(this, content, drawWidth, drawWidth);
			customerMsgEntity.setSpannableContent(ss);
		}
		msgList.add(customerMsgEntity);
		adapter.setList(msgList);
		adapter.notifyDataSetChanged();
		PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
			public void run() {
				listview.getRefreshableView().setSelection(listview.getBottom());
			}
		}, 100);
	}

	/**
	 * Sets the success value on the message at position and redraws. position must be a valid
	 * index into msgList, or get throws IndexOutOfBoundsException.
	 */
	public void updateMsg(int position, String success) {
		CustomerMsgEntity customerMsgEntity = msgList.get(position);
		customerMsgEntity.setSuccess(success);
		msgList.set(position, customerMsgEntity);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns null unchanged, and otherwise doubles each single quote. For example, O'Neil becomes
	 * O''Neil.
	 */
	private static String escapeSqlLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * Epoch milliseconds three minutes before getDate ran. Conversations whose last currenttime is
	 * earlier get state "7".
	 */
	private long minute;

	/**
	 * Builds up to ten grid entries from the first page of the CustomerSql query for the logged-in
	 * user, endday and this conversation. It resets hasNewNotice and sets it when any row has
	 * unviewed messages. Entries take their platform from the platform2 column.
	 */
	private List<CustomerMsgEntity> getMsgNoticeList() {
		List<CustomerMsgEntity> noticeList = new ArrayList<CustomerMsgEntity>();
		List<DbModel> modelList = db.findDbModelListBySQL(CustomerSql.getInstance().findCustomerTBPage(StringUtils.getUid(), endday, uniqueid, 10, 0));
		hasNewNotice = false;
		for (DbModel model : modelList) {
			CustomerMsgEntity cMsgEntity = new CustomerMsgEntity();
			// The currenttime column must parse as a long, or Long.valueOf throws
			// NumberFormatException.
			Long currenttime = Long.valueOf(model.getString("currenttime"));
			String unique_id = model.getString("unique_id");
			String type = model.getString("type");
			String content = model.getString("content");
			int unviewmsgcount = model.getInt("unviewmsgcount");
			String name = model.getString("name");
			model.getString("state");
			String platform = model.getString("platform2");
			String id = model.getString("id");
			String site_id = model.getString("site_id");

			cMsgEntity.setUnique_id(unique_id);
			cMsgEntity.setType(type);
			cMsgEntity.setSite_id(site_id);
			cMsgEntity.setContent(content);
			cMsgEntity.setUnviewmsgcount(unviewmsgcount);
			// An empty name is replaced by a fixed prefix followed by the row id. Platform "3"
			// gets a different prefix from the others.
			if (StringUtils.isNotEmpty(name)) {
				cMsgEntity.setName(name);
			} else {
				if (platform != null && platform.equals("3")) {
					name = "未知微信访客" + id;
				} else {
					name = "未知站点访客" + id;
				}
				cMsgEntity.setName(name);
			}
			String state;
			if (currenttime < minute) {
				state = "7";
			} else {
				state = "1";
			}
			cMsgEntity.setState(state);
			cMsgEntity.setPlatform(platform);
			noticeList.add(cMsgEntity);
			if (unviewmsgcount > 0) {
				hasNewNotice = true;
			}
		}
		return noticeList;
	}
}
