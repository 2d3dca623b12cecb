/*
 * Shows a user's consulting customers in an expandable list, grouped by the day of their last
 * contact, and lets the user switch their mobile reception state. Each load runs a GetDataTask in
 * the background: it queries local rows through FinalDb, getListMsg sorts them into today,
 * yesterday and earlier buckets, and onPostExecute gives the result to CustomerListAdapter. A
 * first load ("2") also reads the current UserEntity and reveals the state control; a
 * pull-to-refresh or a CustomerBroadReciever broadcast starts a reload ("1"). Every load gets
 * fresh lists, and only the newest one reaches the adapter. Platform level picks between a
 * floating action menu and plain image views for the state switch, and each platform-dependent
 * method follows the same split.
 */
package com.id10000.ui.customer;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.CustomerListAdapter;
import com.id10000.db.entity.CustomerMsgEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.sqlvalue.CustomerSql;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.floatingactionbutton.FloatingActionButton;
import com.id10000.frame.ui.floatingactionbutton.FloatingActionsMenu;
import com.id10000.frame.ui.flush.PullToRefreshBase;
import com.id10000.frame.ui.listview.CopyOfFriendExpandListView;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.http.CustomerInfoHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.CenterActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 咨询客户列表
 *
 */
public class CustomerActivity extends BaseActivity {

	/**
	 * Pull-to-refresh wrapper around an ExpandableListView; the child click handler and the
	 * refresh listener are attached in initListener.
	 */
	private CopyOfFriendExpandListView listview;
	/**
	 * Group rows, one map per shown bucket with the keys "count", "zcount" and "name". Entry i is
	 * the header for entry i of cfList.
	 */
	private List<Map<String, String>> cList;
	/**
	 * Children per group; the click handler indexes it by group position, then by child position.
	 * Each reload swaps in a new list.
	 */
	private List<List<CustomerMsgEntity>> cfList;
	// lists that the running getListMsg call fills, set under the activity lock
	private List<Map<String, String>> loadgList;
	/**
	 * Pairs with loadgList: getListMsg appends each bucket here in the same order as its header
	 * map there.
	 */
	private List<List<CustomerMsgEntity>> loadfList;
	private CustomerListAdapter adapter;

	private CustomerBroadReciever customerBroadReciever;

	/**
	 * Raw rows from the last customer query; only getListMsg reads them.
	 */
	private List<DbModel> cMsgList;

	/**
	 * today and yesterday hold "yyyy-MM-dd" strings; getListMsg compares them with the first ten
	 * characters of each row's createtime.
	 */
	private String today;
	private String yesterday;
	/**
	 * Oldest day passed to the customer query as its cutoff.
	 */
	private String endday;
	/**
	 * Epoch milliseconds three minutes before the last getDate call; rows whose currenttime is
	 * older are shown as state "7".
	 */
	private Long minute;

	private FinalDb db;
	/**
	 * Current user's row, loaded only by a "2" task. It holds the reception state (cst) that the
	 * icons show and that hideView stores.
	 */
	private UserEntity uEntity = null;
	private boolean firstOpen = false;
	private float density;
	/**
	 * Pixel size of emoticon images inside message previews, 20 dp; for example a density of 1.5
	 * gives 30 px.
	 */
	private int drawWidth;
	/**
	 * String resource for the back label, taken from the "leftText" extra with R.string.back as
	 * the default.
	 */
	private int leftText;
	// 服务状态选择
	private FloatingActionButton action_a;
	private FloatingActionButton action_b;
	private FloatingActionsMenu multiple_actions;
	private FloatingActionButton mAddButton;
	private LinearLayout ll_1;
	private LinearLayout ll_2;
	private ImageView iv_state;
	private ImageView iv_state_a;
	private ImageView iv_state_b;
	// 弹框中的黑色背景
	private View ll_bg_alpha;
	public AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		leftText = getIntent().getIntExtra("leftText", R.string.back);
		activity = this;
		// HONEYCOMB and later get the layout with the floating action menu; older levels get the
		// image-view switcher. Both choices are made before super.onCreate runs.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			layoutId = R.layout.activity_customer;
		else
			layoutId = R.layout.activity_customer2;
		super.onCreate(savedInstanceState);

		// Created before initData, because the first GetDataTask reads it on a background thread.
		db = FinalDb.create(this);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		density = dm.density;
		drawWidth = (int) (density * 20);
		// initView must run first: initData builds the adapter on the list view it finds, and
		// initListener attaches to that same view.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);// back
		top_content.setText(R.string.customer);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setBackgroundResource(R.drawable.gongneng_btn);

		listview = (CopyOfFriendExpandListView) findViewById(R.id.main_companylist);
		ll_bg_alpha = findViewById(R.id.ll_bg_alpha);
		// Alpha runs from 0 to 255, so 100 leaves the dimming layer about 39 percent opaque.
		ll_bg_alpha.getBackground().setAlpha(100);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			action_a = (FloatingActionButton) findViewById(R.id.action_a);
			action_b = (FloatingActionButton) findViewById(R.id.action_b);
			multiple_actions = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
			mAddButton = multiple_actions.getAddButton();
			action_a.setIcon(R.drawable.customer_reception3_btn);
			action_b.setIcon(R.drawable.customer_reception2_btn);
			mAddButton.setIcon(R.drawable.customer_reception1_normal);
			// Tapping the main button flips the dimming layer. When the menu is about to open, a
			// tap on the layer calls hideView("0"), which stores no state and only closes the
			// menu. The toggle itself is posted 50 ms later on the UI thread.
			mAddButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (multiple_actions.getExpanded()) {
						ll_bg_alpha.setVisibility(View.GONE);
						ll_bg_alpha.setOnClickListener(null);
					} else {
						ll_bg_alpha.setVisibility(View.VISIBLE);
						ll_bg_alpha.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								hideView("0");
							}
						});
					}

					PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {

						@Override
						public void run() {
							multiple_actions.toggle();
						}
					}, 50);
				}
			});

			// Both menu actions go to this activity's onClick, which sends the chosen state.
			action_a.setOnClickListener(this);
			action_b.setOnClickListener(this);
		} else {
			ll_1 = (LinearLayout) findViewById(R.id.ll_1);
			ll_2 = (LinearLayout) findViewById(R.id.ll_2);
			iv_state = (ImageView) findViewById(R.id.iv_state);
			iv_state_a = (ImageView) findViewById(R.id.iv_state_a);
			iv_state_b = (ImageView) findViewById(R.id.iv_state_b);
			iv_state.setOnClickListener(this);
			iv_state_a.setOnClickListener(this);
			iv_state_b.setOnClickListener(this);
			// On older levels, tapping the dimming layer hides it together with the row of state
			// choices.
			ll_bg_alpha.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ll_bg_alpha.setVisibility(View.GONE);
					ll_2.setVisibility(View.INVISIBLE);
				}
			});
		}

		// Header view that the list pins at the top. It uses the clickable group indicator on a
		// white background.
		View v = LayoutInflater.from(this).inflate(
				R.layout.item_friend_group, null);
		((ImageView) v.findViewById(R.id.group_indicator))
				.setImageResource(R.drawable.group_indicator_click);
		v.setBackgroundResource(R.color.WHITE);
		listview.setHeaderView2(v);
	}

	public void controlView(String addpermit, String addquestion,
			String addanswer) {
	}

	private void initData() {
		CustomerMsgEntity c = new CustomerMsgEntity();
		c.setState("7");
		cList = new ArrayList<Map<String, String>>();
		cfList = new ArrayList<List<CustomerMsgEntity>>();
		// The adapter starts with the empty lists; later loads replace them through setfList and
		// setgList in onPostExecute.
		adapter = new CustomerListAdapter(listview, cList, cfList, activity);
		listview.setAdapter(adapter);
		// Must run before the task: getListMsg buckets rows by today, yesterday and endday.
		getDate();
		// The "2" argument marks the first load, which also reads the user row and sets up the
		// state icon.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			new GetDataTask().executeOnExecutor(
					PhoneApplication.executorMian, "2");
		else
			new GetDataTask().execute("2");
		// Any broadcast with this action reloads the list. The receiver is unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.id10000.ui.customer.CustomerActivity.CustomerBroadReciever");
		customerBroadReciever = new CustomerBroadReciever();
		registerReceiver(customerBroadReciever, filter);
	}

	/**
	 * All cutoffs are taken from one "now". minute is now minus 3 minutes. yesterday is one day
	 * before now, and endday is six days before yesterday, so seven days back. The day offsets
	 * do not include the 3-minute shift.
	 */
	private void getDate() {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(date);
		today = dateString;
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.add(Calendar.MINUTE, -3);
		minute = cal.getTimeInMillis();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		date = cal.getTime();
		dateString = formatter.format(date);
		yesterday = dateString;
		cal.add(Calendar.DAY_OF_MONTH, -6);
		date = cal.getTime();
		dateString = formatter.format(date);
		endday = dateString;
	}

	private void initListener() {
		// Opens the message screen for the tapped customer with its unique id, name, platform and
		// site id. Returning false leaves the click to the list's default handling.
		listview.getRefreshableView().setOnChildClickListener(
				new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						CustomerMsgEntity cEntity = cfList.get(groupPosition)
								.get(childPosition);
						Intent intent = new Intent();
						intent.setClass(activity, CustomerMsgActivity.class);
						intent.putExtra("uid", StringUtils.getUid());
						intent.putExtra("uniqueid", cEntity.getUnique_id());
						intent.putExtra("name", cEntity.getName());
						intent.putExtra("platform", cEntity.getPlatform());
						intent.putExtra("site_id", cEntity.getSite_id());
						intent.putExtra("leftText", R.string.customer);
						activity.startActivity(intent);
						return false;
					}
				});
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Recomputes the cutoffs so the buckets follow the current clock and not the time
				// the screen opened.
				getDate();
				// new lists for the task to fill: the adapter keeps the shown ones until
				// onPostExecute hands these over on the UI thread
				cfList = new ArrayList<List<CustomerMsgEntity>>();
				cList = new ArrayList<Map<String, String>>();
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
					new GetDataTask().executeOnExecutor(
							PhoneApplication.executorMian, "1");
				else
					new GetDataTask().execute("1");
				// Tells the list to redraw while the task runs; the adapter still holds the lists
				// it was last given.
				adapter.notifyDataSetInvalidated();
				listview.onRefreshComplete();
				listview.onRefreshFail();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// iv_state opens or closes the row of older-level choices. The "a" controls request state
		// "7" and the "b" controls request state "1", both with "0" as the third argument.
		switch (v.getId()) {
		case R.id.iv_state:
			if (ll_2.getVisibility() == View.INVISIBLE) {
				ll_2.setVisibility(View.VISIBLE);
				ll_bg_alpha.setVisibility(View.VISIBLE);
			} else {
				ll_2.setVisibility(View.INVISIBLE);
				ll_bg_alpha.setVisibility(View.GONE);
			}
			break;
		case R.id.action_a:
			CustomerInfoHttp.getInstance().setCustomerMobileState(
					StringUtils.getUid(), "7", "0", this);// 设置移动接待设置
			break;
		case R.id.iv_state_a:
			CustomerInfoHttp.getInstance().setCustomerMobileState(
					StringUtils.getUid(), "7", "0", this);// 设置移动接待设置
			break;
		case R.id.action_b:
			CustomerInfoHttp.getInstance().setCustomerMobileState(
					StringUtils.getUid(), "1", "0", this);// 设置移动接待设置
			break;
		case R.id.iv_state_b:
			CustomerInfoHttp.getInstance().setCustomerMobileState(
					StringUtils.getUid(), "1", "0", this);// 设置移动接待设置
			break;
		default:
			break;
		}
	}

	/**
	 * Only "1" and "7" change anything stored: "1" shows the normal icon and "7" the pressed one,
	 * and either value is written to uEntity and saved through db.update. Any other value, such as
	 * "0" from a tap on the dimming layer, just closes the menu. uEntity must already be loaded by
	 * the first task for "1" or "7".
	 */
	public void hideView(String cst) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			if (cst.equals("1")) {
				mAddButton.setIcon(R.drawable.customer_reception1_normal);
				uEntity.setCst(cst);
				db.update(uEntity);
			} else if (cst.equals("7")) {
				mAddButton.setIcon(R.drawable.customer_reception1_pressed);
				uEntity.setCst(cst);
				db.update(uEntity);
			}
			ll_bg_alpha.setVisibility(View.GONE);
			ll_bg_alpha.setOnClickListener(null);
			// The 50 ms delay matches the main button's handler; the toggle collapses the menu
			// that was open.
			PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
				@Override
				public void run() {
					multiple_actions.toggle();
				}
			}, 50);
		} else {
			if (cst.equals("1")) {
				iv_state.setBackgroundResource(R.drawable.customer_reception1_normal);
				uEntity.setCst(cst);
				db.update(uEntity);
			} else if (cst.equals("7")) {
				iv_state.setBackgroundResource(R.drawable.customer_reception1_pressed);
				uEntity.setCst(cst);
				db.update(uEntity);
			}
			ll_bg_alpha.setVisibility(View.GONE);
			ll_bg_alpha.setOnClickListener(null);
			ll_2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Called only from GetDataTask while holding the activity lock, after loadfList and loadgList
	 * point at that task's own lists; it appends to them and never clears them.
	 */
	private void getListMsg() {
		if (db == null)
			return;

		cMsgList = db.findDbModelListBySQL(CustomerSql.getInstance()
				.findCustomerTBPage(StringUtils.getUid(), endday));
		List<CustomerMsgEntity> cMsgLista = new ArrayList<CustomerMsgEntity>();
		List<CustomerMsgEntity> cMsgListb = new ArrayList<CustomerMsgEntity>();
		List<CustomerMsgEntity> cMsgListc = new ArrayList<CustomerMsgEntity>();
		// Each counter counts entries in its bucket whose state is neither "6" nor "7". State is
		// always set to "7" or "1" below, so in practice this counts entries active within the
		// last three minutes.
		int azCount = 0;
		int bzCount = 0;
		int czCount = 0;

		for (DbModel model : cMsgList) {
			CustomerMsgEntity cMsgEntity = new CustomerMsgEntity();
			String createtime = model.getString("createtime");
			// A non-numeric value throws here. The exception leaves the loop before any group is
			// added, and doInBackground catches it, so that load adds no groups.
			Long currenttime = Long.valueOf(model.getString("currenttime"));
			String unique_id = model.getString("unique_id");
			String type = model.getString("type");
			String content = model.getString("content");
			int unviewmsgcount = model.getInt("unviewmsgcount");
			String name = model.getString("name");
			String state = model.getString("state");
			String platform = model.getString("platform2");
			String cid = model.getString("cid");
			String site_id = model.getString("site_id");
			cMsgEntity.setUnique_id(unique_id);
			cMsgEntity.setType(type);
			cMsgEntity.setSite_id(site_id);
			cMsgEntity.setContent(content);
			cMsgEntity.setUnviewmsgcount(unviewmsgcount);
			// An empty name or the literal text "null" becomes a placeholder: platform "3" gets
			// the unknown-WeChat-visitor label, and every other platform gets the
			// unknown-site-visitor label.
			if (!StringUtils.isNotEmpty(name) || name.equals("null"))
				if (platform != null && platform.equals("3"))
					name = "未知微信访客";
				else
					name = "未知站点访客";
			cMsgEntity.setName(name);
			// The stored state is replaced by recency. With minute set three minutes before
			// getDate ran, a row whose currenttime is five minutes old gets "7", and one that is
			// one minute old gets "1".
			if (currenttime < minute)
				state = "7";
			else
				state = "1";
			cMsgEntity.setState(state);
			cMsgEntity.setPlatform(platform);

			// Emoticon codes in the preview become drawWidth-square images; a null content leaves
			// no spannable.
			if (content != null) {
				SpannableString ss = ExpressionUtil.getInstance().doFaceText(
						CustomerActivity.this, content, drawWidth, drawWidth);
				cMsgEntity.setSpannableContent(ss);
			}
			// createtime is read as "yyyy-MM-dd" followed by a time from index 11 on. Today and
			// yesterday show only that time part, while earlier rows show the full string. A value
			// shorter than ten characters throws and ends the load as described above.
			if (createtime.substring(0, 10).equals(today)) {
				cMsgEntity.setCreatetime(createtime.substring(11,
						createtime.length()));
				cMsgLista.add(cMsgEntity);
				if (!"6".equals(state) && !"7".equals(state))
					azCount++;
			} else if (createtime.substring(0, 10).equals(yesterday)) {
				cMsgEntity.setCreatetime(createtime.substring(11,
						createtime.length()));
				cMsgListb.add(cMsgEntity);
				if (!"6".equals(state) && !"7".equals(state))
					bzCount++;
			} else {
				cMsgEntity.setCreatetime(createtime);
				cMsgListc.add(cMsgEntity);
				if (!"6".equals(state) && !"7".equals(state))
					czCount++;
			}
		}
		// Only non-empty buckets become groups, in the order today, yesterday, earlier, so group 0
		// is always the newest bucket that has rows.
		if (cMsgLista.size() > 0) {
			loadfList.add(cMsgLista);
			Map<String, String> map = new HashMap<String, String>();
			map.put("count", cMsgLista.size() + "");
			map.put("zcount", azCount + "");
			map.put("name", "今天沟通的用户");
			loadgList.add(map);
		}
		if (cMsgListb.size() > 0) {
			loadfList.add(cMsgListb);
			Map<String, String> map = new HashMap<String, String>();
			map.put("count", cMsgListb.size() + "");
			map.put("zcount", bzCount + "");
			map.put("name", "昨天沟通的用户");
			loadgList.add(map);
		}
		if (cMsgListc.size() > 0) {
			loadfList.add(cMsgListc);
			Map<String, String> map = new HashMap<String, String>();
			map.put("count", cMsgListc.size() + "");
			map.put("zcount", czCount + "");
			map.put("name", "更早沟通的用户");
			loadgList.add(map);
		}
	}

	@Override
	public void onBackPressed() {
		// Marks the customer messages as viewed, tells CenterActivity to refresh, and opens
		// CenterActivity first if this is the only running activity. leftClick follows the same
		// steps.
		addMsgUnviewCustomer();
		Intent intent = new Intent();
		intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
		intent.putExtra("type", "1");
		sendBroadcast(intent);
		if (StringUtils.getRunningActivityNum(this) <= 1) {
			Intent intent2 = new Intent();
			intent2.setClass(CustomerActivity.this, CenterActivity.class);
			startActivity(intent2);
		}
		this.finish();
	}

	@Override
	protected void leftClick() {
		addMsgUnviewCustomer();
		Intent intent = new Intent();
		intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
		intent.putExtra("type", "1");
		sendBroadcast(intent);
		if (StringUtils.getRunningActivityNum(this) <= 1) {
			Intent intent2 = new Intent();
			intent2.setClass(CustomerActivity.this, CenterActivity.class);
			startActivity(intent2);
		}
		this.finish();
	}

	@Override
	protected void rightClick() {
		createTabPop();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in initData; the null check covers the case where initData
		// never reached registration.
		if (customerBroadReciever != null)
			CustomerActivity.this.unregisterReceiver(customerBroadReciever);
		super.onDestroy();
	}

	/**
	 * Reloads the same way a pull-to-refresh does, with fresh lists and a "1" task. The adapter
	 * keeps the shown lists until onPostExecute replaces them.
	 */
	public class CustomerBroadReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getDate();
			cfList = new ArrayList<List<CustomerMsgEntity>>();
			cList = new ArrayList<Map<String, String>>();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				new GetDataTask().executeOnExecutor(
						PhoneApplication.executorMian, "1");
			else
				new GetDataTask().execute("1");
		}
	}

	private class GetDataTask extends AsyncTask<String, Void, String> {
		// the lists this task fills, taken on the UI thread when the task is created
		private final List<List<CustomerMsgEntity>> fList = cfList;
		private final List<Map<String, String>> gList = cList;

		@Override
		protected String doInBackground(String... params) {
			try {
				// Only the first load reads the user row; when several rows match the uid, the
				// first one is used.
				if (params[0].equals("2")) {
					List<UserEntity> list = db
							.findAllByWhere(
									UserEntity.class,
									"uid = '" + StringUtils.getUid() + "'");
					if (list != null && list.size() > 0)
						uEntity = list.get(0);
				}
				// The lock keeps two loads from sharing loadfList and loadgList at once; each task
				// points them at its own lists just before filling them.
				synchronized (CustomerActivity.this) {
					loadfList = fList;
					loadgList = gList;
					getListMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			// On the first load, a stored cst of "1" shows the normal icon and any other value the
			// pressed one. The state control then becomes visible; it stays hidden until this
			// runs.
			if (result.equals("2")) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					if (uEntity.getCst().equals("1"))
						mAddButton.setIcon(R.drawable.customer_reception1_normal);
					else
						mAddButton
								.setIcon(R.drawable.customer_reception1_pressed);
					multiple_actions.setVisibility(View.VISIBLE);
				} else {
					if (uEntity.getCst().equals("1"))
						iv_state.setBackgroundResource(R.drawable.customer_reception1_normal);
					else
						iv_state.setBackgroundResource(R.drawable.customer_reception1_pressed);
					ll_1.setVisibility(View.VISIBLE);
				}
			}
			// A result whose lists were replaced by a newer load is not shown.
			if (fList != cfList)
				return;
			// An empty result hides the list entirely. Otherwise the new lists go to the adapter,
			// and group 0 opens only on the first load.
			if (fList.size() > 0) {
				adapter.setfList(fList);
				adapter.setgList(gList);
				adapter.notifyDataSetChanged();
				if (result.equals("2")) {
					listview.getRefreshableView().expandGroup(0);
					adapter.setGroupClickStatus(0, 0);
				}
				listview.setVisibility(View.VISIBLE);
			} else {
				listview.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 弹出popupWindow
	 * 
	 */
	private void createTabPop() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_customer_tab, null);
		LinearLayout ll_quick_admin = (LinearLayout) view
				.findViewById(R.id.ll_quick_admin);

		// Wraps its content and is focusable with outside touches enabled; the background drawable
		// lets taps outside the window dismiss it on older platform versions.
		final PopupWindow popView = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popView.setFocusable(true);
		popView.setTouchable(true);
		popView.setOutsideTouchable(true);
		popView.setBackgroundDrawable(new BitmapDrawable());
		popView.showAsDropDown(top_rightLy);
		// The quick-admin entry closes the popup and opens CustomerQuickActivity with type 1.
		ll_quick_admin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popView.dismiss();
				Intent intent = new Intent();
				intent.setClass(CustomerActivity.this,
						CustomerQuickActivity.class);
				intent.putExtra("leftText", R.string.back);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs an SQL update built from the uid with "15" and "10", then broadcasts the same uid, fid
	 * and ftype with type "1" to CenterActivity.
	 */
	private void addMsgUnviewCustomer() {
		SqlInfo sqlInfo1 = new SqlInfo();
		sqlInfo1.setSql(MsgViewSql.getInstance().updateHasView(
				StringUtils.getUid(), "15", "10"));
		db.exeSqlInfo(sqlInfo1);
		Intent intent1 = new Intent();
		intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
		intent1.putExtra("type", "1");
		intent1.putExtra("uid", StringUtils.getUid());
		intent1.putExtra("fid", "15");
		intent1.putExtra("ftype", "10");
		sendBroadcast(intent1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 发通知地方清除 通知效果
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the notification with tag "id10000_notice" and id 1 while this screen is in
		// front.
		mNotificationManager.cancel("id10000_notice", 1);
	}

	/**
	 * Builds a confirm dialog in which both buttons request state "7": the no-needs button passes
	 * "0" and the finish button passes "1". A back-press cancel shows the top-right button again
	 * and calls stopHttpHandler; a tap outside the dialog does not cancel it.
	 */
	public void getBuilder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
		Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
		Button sureBT = (Button) view.findViewById(R.id.sureBT);
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(R.string.reception_title);
		sureBT.setText(R.string.no_needs);
		cancelBT.setText(R.string.finish);
		// 用户无需求
		sureBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomerInfoHttp.getInstance().setCustomerMobileState(
						StringUtils.getUid(), "7", "0", CustomerActivity.this);// 设置移动接待设置
				dialog.dismiss();
			}
		});
		// 考虑结束
		cancelBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomerInfoHttp.getInstance().setCustomerMobileState(
						StringUtils.getUid(), "7", "1", CustomerActivity.this);// 设置移动接待设置
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		// Set after show, because AlertDialog builds its own content when first shown and would
		// replace an earlier view.
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				top_rightLy.setVisibility(View.VISIBLE);
				stopHttpHandler();
			}
		});
	}
}
