/*
 * Hosts the CRM area: after checking that a company id exists and that access bit 512 is granted,
 * it registers a badge receiver, loads the user's friends into a map and asks CrmHttp for index
 * data. getInitData turns the resulting CrmAccessInfo into either the failure view or a loaded
 * screen: it fills CrmMainEntity, builds a three-page ViewPager, derives the data-scope action
 * list and stores menu names in preferences. Three bottom tab layouts switch pages through
 * onClick, and the page listener repaints the tab icons. The load, loaded and failed states are
 * switched only by openLoad, closeLoad and loadFailed, which toggle the same set of views.
 * initView must run first, because both denial paths already touch tv_fail.
 */
package com.id10000.ui.crm;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.ListFragmentPagerAdapter;
import com.id10000.adapter.crm.CrmPopWin;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.IndexViewPager;
import com.id10000.frame.ui.SystemBarTintManager;
import com.id10000.frame.ui.popu.ActionItem;
import com.id10000.http.CrmHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.crm.business.CrmBusinessParentFragment;
import com.id10000.ui.crm.customer.CrmCustParentFragment;
import com.id10000.ui.crm.entity.AccessEntity;
import com.id10000.ui.crm.entity.CrmAccessEntity;
import com.id10000.ui.crm.entity.CrmAccessInfo;
import com.id10000.ui.crm.entity.CrmMainEntity;
import com.id10000.ui.crm.reminder.CrmReminderActivity;
import com.id10000.ui.customer.CustomerActivity;
import com.id10000.ui.service.OAActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrmMainActivity extends BaseActivity implements OnClickListener {
	private Button bt_add;

	private FrameLayout fl_main;
	private FrameLayout tab_notice;
	private View view_lodding;
	private View view_failloading;
	private ImageView iv_fail_img;
	private TextView tv_fail;
	private PopupWindow leftPopu;

	private LinearLayout ll_bottom;
	private LinearLayout ll_main;// 主页点击
	private LinearLayout ll_customer;// 客户点击
	private LinearLayout ll_chance;// 商机点击

	private ImageView iv_main;
	private ImageView iv_customer;
	private ImageView iv_chance;
	private TextView tv_customer;
	private TextView tab_notice_tip;

	/**
	 * Holds the fragments in a fixed order: main page at 0, customer parent at 1, business parent
	 * at 2. This order matches FIRST_FRAGMENT to THIRD_FRAGMENT and the three bottom tabs.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private ListFragmentPagerAdapter mPagerAdapter;
	private IndexViewPager mViewPager;

	private CrmBusinessParentFragment crmBusinessParentFragment;
	private CrmCustParentFragment crmCustParentFragment;

	/**
	 * Replaced by a new instance on every getInitData call, before the response is checked.
	 */
	private CrmMainEntity crmMainEntity;// 上面有用到（主页）
	/**
	 * Set only when the response has data and admin is not 2, so it stays null after a denied or
	 * empty load.
	 */
	public CrmAccessEntity crmAccessEntity;

	private FinalDb db;

	/**
	 * Keyed by fid, filled once in init and read by getName; duplicate fids keep the last row from
	 * the query.
	 */
	Map<String, FriendEntity> mapFriend = new HashMap<String, FriendEntity>();
	private CrmMsgBroadCastReceiver msgCountReceiver;

	/**
	 * Filled by addListAccess and handed out by reference through getListAccess.
	 */
	ArrayList<ActionItem> listAccess = new ArrayList<>();

	/**
	 * Stays empty until init runs, and is then passed to CrmPopWin when the add button is pressed.
	 */
	String crm_url = "";

	/**
	 * Created only on KitKat and later, so close and open check it for null before use.
	 */
	private SystemBarTintManager mTintManager;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_crm_main;
		super.onCreate(savedInstanceState);
		// On KitKat and later, the status bar is made translucent and a tint of status1 is painted
		// behind it. Setting fitsSystemWindows on the first content child keeps the layout from
		// being drawn under that bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WindowManager.LayoutParams winParams = getWindow().getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			getWindow().setAttributes(winParams);
			mTintManager = new SystemBarTintManager(this);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setStatusBarTintColor(getResources().getColor(R.color.status1));//状态栏导入自己的颜色
			ViewGroup mContentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
			View mChildView = mContentView.getChildAt(0);
			if (mChildView != null) {
				mChildView.setFitsSystemWindows(true);
			}
		}
		// Runs before any check, because loadFailed and tv_fail are used on both denial paths
		// below.
		initView();
		// Both a positive company id and access bit 512 are needed. Otherwise no request is made
		// and no listeners or receiver are set up, which is why onDestroy checks msgCountReceiver
		// for null.
		if (StringUtils.getCoid() > 0) {
			boolean hasAccess = StringUtils.hasThisAccess(512);
			if (hasAccess) {
				init();
				initDate();
				initListener();
			} else {
				loadFailed();
				tv_fail.setText("您没有CRM权限");
			}
		} else {
			loadFailed();
			tv_fail.setText("您没有CRM权限");
		}
	}
	/**
	 * Restores the plain status1 tint, while open swaps in a drawable. Both do nothing below
	 * KitKat or when no tint manager exists.
	 */
	public void close(){
		//状态栏导入自己的颜色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			if (mTintManager!=null){
				mTintManager.setStatusBarTintColor(this.getResources().getColor(R.color.status1));//状态栏导入自己的颜色
			}

		}
	}
	public void open(){
		//状态栏导入自己的图片
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (mTintManager!=null){
				mTintManager.setStatusBarTintResource(R.drawable.crm_btadd_status); //导入自己的图片

			}
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("CrmMainActivity", "onNewIntent");
		// setIntent makes getIntent return the new intent. A missing or zero "crmmain" extra
		// changes nothing.
		setIntent(intent);
		int jumpPage = getIntent().getIntExtra("crmmain", 0);
		// The two parent fragments are created together in initViewPager, so one null check covers
		// both. A jump that arrives before the data has loaded is dropped.
		if (jumpPage != 0 && crmBusinessParentFragment != null) {
			switch (jumpPage) {
				// performClick goes through onClick to pick the outer pager page, and changePage
				// then picks the inner tab. For example, JUMPCONTRACT selects page 2 and then
				// inner page 1.
				case CrmConstant.JUMPCUSTOM2:
					ll_customer.performClick();
					crmCustParentFragment.changePage(1);
					break;
				case CrmConstant.JUMPCUSTOM1:
					ll_customer.performClick();
					crmCustParentFragment.changePage(0);
					break;
				case CrmConstant.JUMPCONTRACT:
					ll_chance.performClick();
					crmBusinessParentFragment.changePage(1);
					break;
				case CrmConstant.JUMPSELL:
					ll_chance.performClick();
					crmBusinessParentFragment.changePage(0);
					break;
				case CrmConstant.JUMPINDEX:
					ll_main.performClick();
					break;

			}
		}
	}

	private void init() {
		// Seeds the badge from the launching intent; later values arrive through the broadcast
		// receiver.
		int msgcount = getIntent().getIntExtra("msgcount", 0);
		initMsgCount(msgcount);
		db = FinalDb.create(this);
		// Loads the current uid's friends of types 1, 2, 3 and 5, keeping only the id and name
		// columns getName needs.
		List<FriendEntity> fl = db.findAllBySql(FriendEntity.class,
				" select fid,nickname,description,markname from friendTB where uid='" + StringUtils.getUid() + "' and type in ('1','2','3','5')");
		for (FriendEntity entity : fl) {
			mapFriend.put(entity.getFid(), entity);
		}

		crm_url = PhoneApplication.getInstance().getCrm_url();

		msgCountReceiver = new CrmMsgBroadCastReceiver();
		// The receiver stays registered until onDestroy and updates the badge from each
		// broadcast's "count" extra.
		IntentFilter intentFilter = new IntentFilter("com.id10000.ui.CrmMainActivity.CrmMsgBroadCastReceiver");
		registerReceiver(msgCountReceiver, intentFilter);
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.crm);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setBackgroundResource(R.drawable.crm_reminder_colock);
		bt_add = (Button) findViewById(R.id.bt_add);

		fl_main = (FrameLayout) findViewById(R.id.fl_main);
		tab_notice = (FrameLayout) findViewById(R.id.fl_drawer);
		view_lodding = findViewById(R.id.view_lodding);
		view_failloading = findViewById(R.id.view_failloading);
		iv_fail_img = (ImageView) findViewById(R.id.iv_fail_img);
		tv_fail = (TextView) findViewById(R.id.tv_fail);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ll_customer = (LinearLayout) findViewById(R.id.ll_customer);
		ll_chance = (LinearLayout) findViewById(R.id.ll_chance);

		iv_main = (ImageView) findViewById(R.id.iv_main);
		iv_customer = (ImageView) findViewById(R.id.iv_customer);
		iv_chance = (ImageView) findViewById(R.id.iv_chance);
		tv_customer = (TextView) findViewById(R.id.tv_customer);
		tab_notice_tip = (TextView) findViewById(R.id.tab_notice_tip);
	}

	/**
	 * Zero or negative counts hide the badge with INVISIBLE, so its space is kept. Counts from 1
	 * to 99 are shown as is, and anything above is capped, so 150 shows "99+".
	 */
	private void initMsgCount(int msgCount) {
		if (msgCount > 0) {
			if (msgCount > 99) {
				tab_notice_tip.setText("99+");
			} else {
				tab_notice_tip.setText("" + msgCount);
			}
			tab_notice_tip.setVisibility(View.VISIBLE);
		} else {
			tab_notice_tip.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Also used as the retry action by the failure image and by the refresh button that loadFailed
	 * installs.
	 */
	private void initDate() {
		openLoad();
		CrmHttp.getInstance().getCrmIndexData(StringUtils.getUid(), StringUtils.getCoid(), this);
	}

	private void initListener() {
		bt_add.setOnClickListener(this);
		ll_main.setOnClickListener(this);
		ll_customer.setOnClickListener(this);
		ll_chance.setOnClickListener(this);
		iv_fail_img.setOnClickListener(this);
		// The notice area sends a broadcast with type "21" and then closes this screen.
		tab_notice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
				intent.putExtra("type", "21");
				sendBroadcast(intent);
				finish();
			}
		});
	}

	/**
	 * 初始化主页
	 */
	public void loadView(CrmMainEntity entity) {
		initViewPager();// 加载全部fragment
		tv_customer.setText(entity.getCustom_menu());
		tv_customer.setTextColor(Color.parseColor("#8c8c8c"));
		ll_bottom.setVisibility(View.VISIBLE);
	}

	/**
	 * An admin value of 2 is treated as no CRM permission. Null data shows the failure view with
	 * whatever text tv_fail already holds. On success, crmMainEntity is filled before loadView
	 * because the main fragment is built from it, and closeLoad comes last to reveal the content.
	 */
	public void getInitData(CrmAccessInfo accessInfo) {
		crmMainEntity = new CrmMainEntity();
		CrmAccessInfo.Data data = accessInfo.data;
		if (data != null) {
			if (data.admin == 2) {
				loadFailed();
				tv_fail.setText("您没有CRM权限");
			} else {
				crmMainEntity.setBack_money_aim(data.back_money_aim);
				crmMainEntity.setBack_money_real(data.back_money_real);
				crmMainEntity.setToday_visit(data.today_visit);
				crmMainEntity.setYesterday_visit(data.yesterday_visit);

				crmMainEntity.setContract_data(data.contract_data);
				crmMainEntity.setContract_money_aim(data.contract_money_aim);
				crmMainEntity.setContract_money_real(data.contract_money_real);
				crmMainEntity.setCustom_menu(data.custom_menu);
				crmMainEntity.setMax_money(data.max_money);
				crmMainEntity.setRemain_time(data.remain_time);

				crmMainEntity.setBirthday_count(data.birthday_count);
				crmMainEntity.setAim_flg(data.aim_flg);
				loadView(crmMainEntity);// 加载主页

				crmAccessEntity = new CrmAccessEntity();
				crmAccessEntity.setAdmin(data.admin);
				crmAccessEntity.setAccessEntity(data.access);
				// 加载菜单名称
				crmAccessEntity.setContract_menu(data.contract_menu);
				crmAccessEntity.setCustom_menu(data.custom_menu);
				crmAccessEntity.setSell_menu(data.sell_menu);

				addListAccess(crmAccessEntity);
				StringUtils.setPrefsString("contract_menu", data.contract_menu);
				StringUtils.setPrefsString("custom_menu", data.custom_menu);
				StringUtils.setPrefsString("sell_menu", data.sell_menu);
				closeLoad();
			}
		} else {
			loadFailed();
		}

	}

	/**
	 * Admin 1 gets all four scopes. Otherwise each code "1" to "4" found in data_access adds its
	 * item, and a null list adds none. For example, admin 0 with ["1","3"] yields items 1 and 3.
	 */
	private void addListAccess(CrmAccessEntity accessEntity) {
		int admin = accessEntity.getAdmin();
		AccessEntity entity = accessEntity.getAccessEntity();
		List<String> data_access = entity.getData_access();
		if (admin == 1 || (data_access != null && data_access.contains("1"))) {
			listAccess.add(new ActionItem("属于我的", 1));
		}
		if (admin == 1 || (data_access != null && data_access.contains("2"))) {
			listAccess.add(new ActionItem("本部门", 2));
		}
		if (admin == 1 || (data_access != null && data_access.contains("3"))) {
			listAccess.add(new ActionItem("本部门及下级部门", 3));
		}
		if (admin == 1 || (data_access != null && data_access.contains("4"))) {
			listAccess.add(new ActionItem("全部", 4));
		}
	}

	/**
	 * 加载全部fragment
	 */
	private void initViewPager() {
		mViewPager = (IndexViewPager) findViewById(R.id.id_vp_viewpager);
		// Keeps one page on each side alive, so with three pages the neighbours of the current one
		// stay in memory.
		mViewPager.setOffscreenPageLimit(1);
		mFragments.add(CrmMainFragment.newInstance(this, crmMainEntity));
		crmCustParentFragment = CrmCustParentFragment.newInstance(1);
		mFragments.add(crmCustParentFragment);
		crmBusinessParentFragment = CrmBusinessParentFragment.newInstance(2);
		mFragments.add(crmBusinessParentFragment);
		mPagerAdapter = new ListFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(onPageChangeListener);
	}

	private final int FIRST_FRAGMENT = 0;
	private final int SECOND_FRAGMENT = 1;
	private final int THIRD_FRAGMENT = 2;
	private final int FOUR_FRAGMENT = 3;

	/**
	 * Leaves the right button's existing listener in place; only closeLoad and loadFailed replace
	 * it.
	 */
	public void openLoad() {
		fl_main.setVisibility(View.GONE);
		top_rightButton.setVisibility(View.VISIBLE);
		view_lodding.setVisibility(View.VISIBLE);
		view_failloading.setVisibility(View.GONE);
		bt_add.setVisibility(View.GONE);

	}

	/**
	 * Resets the right button to the clock icon and makes it open the reminder screen, replacing
	 * the refresh action set by loadFailed.
	 */
	public void closeLoad() {
		fl_main.setVisibility(View.VISIBLE);
		top_rightButton.setVisibility(View.VISIBLE);
		top_rightButton.setBackgroundResource(R.drawable.crm_reminder_colock);
		top_rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, CrmReminderActivity.class));
			}
		});
		view_lodding.setVisibility(View.GONE);
		view_failloading.setVisibility(View.GONE);
		bt_add.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns the right button into a refresh that calls initDate again. tv_fail's text is left for
	 * the caller to set.
	 */
	public void loadFailed() {
		top_rightButton.setVisibility(View.VISIBLE);
		top_rightButton.setBackgroundResource(R.drawable.fresh_btn);
		top_rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initDate();
			}
		});
		bt_add.setVisibility(View.GONE);
		fl_main.setVisibility(View.GONE);
		view_lodding.setVisibility(View.GONE);
		view_failloading.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Before the pager exists, only the retry image responds, so tab and add clicks during
		// loading or after a failure are ignored.
		if (mViewPager != null || v.getId() == R.id.iv_fail_img) {
			switch (v.getId()) {
				case R.id.bt_add:
					CrmPopWin.getInstance().openAddCrm(crm_url, rl_top, this);
					break;
				case R.id.ll_main:
					mViewPager.setCurrentItem(FIRST_FRAGMENT);
					break;
				case R.id.ll_customer:
					mViewPager.setCurrentItem(SECOND_FRAGMENT);
					break;
				case R.id.ll_chance:
					mViewPager.setCurrentItem(THIRD_FRAGMENT);
					break;
				case R.id.iv_fail_img:
					initDate();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void leftClick() {
		UIUtil.closeSoftKeyboard(this);
		finish();
	}

	/**
	 * Handles the OA and customer popup items, and dismisses leftPopu after any click, including
	 * ids it does not handle.
	 */
	private class PopuItemOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_popu_oa:
					startActivity(new Intent(activity, OAActivity.class));
					break;
				case R.id.iv_popu_b2c:
					Intent intent4 = new Intent();
					// Passes the string resource id as an int extra, not the resolved text.
					intent4.putExtra("leftText",
							R.string.tab_app);
					intent4.setClass(activity, CustomerActivity.class);
					activity.startActivity(intent4);
					break;
			}
			if (leftPopu != null) {
				leftPopu.dismiss();
			}
		}
	}

	@Override
	protected void rightClick() {
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the left header button: it hides the keyboard and finishes, with no
		// page-back step.
		UIUtil.closeSoftKeyboard(this);
		finish();
	}

	/**
	 * Only the customer tab has a text colour to repaint, and the main and chance tabs change
	 * icons only. The selected colour is read as a string from a colour resource and parsed.
	 */
	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			switch (position) {
				case FIRST_FRAGMENT:
					iv_main.setImageResource(R.drawable.crm_tab_main_click2);
					iv_customer.setImageResource(R.drawable.crm_tab_customer3);
					tv_customer.setTextColor(Color.parseColor("#8c8c8c"));
					iv_chance.setImageResource(R.drawable.crm_tab_chance2);
					break;
				case SECOND_FRAGMENT:
					iv_main.setImageResource(R.drawable.crm_tab_main2);
					iv_customer.setImageResource(R.drawable.crm_tab_customer3_selected);
					tv_customer.setTextColor(Color.parseColor(getResources().getString(R.color.tab_selected_color)));
					iv_chance.setImageResource(R.drawable.crm_tab_chance2);
					break;
				case THIRD_FRAGMENT:
					iv_main.setImageResource(R.drawable.crm_tab_main2);
					iv_customer.setImageResource(R.drawable.crm_tab_customer3);
					tv_customer.setTextColor(Color.parseColor("#8c8c8c"));
					iv_chance.setImageResource(R.drawable.crm_tab_chance_click2);
					break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	protected void onDestroy() {
		// Clears the friend map, and unregisters the receiver only if init registered it.
		if (mapFriend != null)
			mapFriend.clear();
		if (msgCountReceiver != null) {
			unregisterReceiver(msgCountReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Picks the first non-empty name in the order description, markname, nickname. It falls back
	 * to the fid itself when the friend is unknown or all three are empty.
	 */
	public String getName(String fid) {// 得到好友名称
		FriendEntity entity = mapFriend.get(fid);
		String name = fid;
		if (entity != null) {
			if (StringUtils.isNotEmpty(entity.getDescription())) {
				name = entity.getDescription();
			} else if (StringUtils.isNotEmpty(entity.getMarkname())) {
				name = entity.getMarkname();
			} else if (StringUtils.isNotEmpty(entity.getNickname())) {
				name = entity.getNickname();
			}
		}
		return name;
	}

	/**
	 * Returns the live list, so callers see later additions.
	 */
	public ArrayList<ActionItem> getListAccess() {
		return listAccess;
	}

	private class CrmMsgBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "count" extra reads as 0, which hides the badge.
			int msgCount = intent.getIntExtra("count", 0);
			initMsgCount(msgCount);
		}
	}

}
