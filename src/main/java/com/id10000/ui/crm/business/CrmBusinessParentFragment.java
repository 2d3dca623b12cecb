/*
 * Shows the CRM business area as two pager pages behind two tab headers, labeled with the sell and
 * contract menu names, plus a search box and filter controls. One SelectConditionEntity holds the
 * filter state (view scope, level, time type and range). Both pages are registered on it, and
 * every filter popup or dialog writes its choice into it and then calls notifyStateChange. The
 * tabs set index, which decides which page the filter button reads from and which list a search
 * queries. Search results are passed to the current page and sent to CrmSearchResultActivity as
 * JSON.
 */
package com.id10000.ui.crm.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.id10000.R;
import com.id10000.adapter.ListFragmentPagerAdapter;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.GsonUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.popu.ActionItem;
import com.id10000.frame.ui.popu.DefinePopu;
import com.id10000.frame.ui.popu.TopFullPopu;
import com.id10000.frame.ui.swipedialog.SwipeDialog;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.http.CrmHttp;
import com.id10000.ui.BaseFragment;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.crm.CrmSearchResultActivity;
import com.id10000.ui.crm.base.CrmBaseFragment;
import com.id10000.ui.crm.entity.CrmCustomerEntity;
import com.id10000.ui.crm.entity.LevelEntity;
import com.id10000.ui.crm.entity.SelectConditionEntity;
import com.id10000.ui.crm.entity.TimeEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CrmBusinessParentFragment extends BaseFragment implements View.OnClickListener {

	private RelativeLayout rl_intent;
	private TextView tv_intent;
	private View v_intent;
	private View v_divider_1;
	private View v_divider_2;
	private RelativeLayout rl_potential;
	private TextView tv_potential;
	private ViewPager viewPager;
	private View v_potential;
	private CrmMainActivity mActivity;
	private EditText et_search;
	private ImageButton ib_search;
	private ImageView screening;
	private TextView tv_view;
	private LinearLayout tv_anchor;
	/**
	 * isPrepared is set once the views are bound. isShow is set by the first lazyLoad that gets
	 * past its guard, so the pages are never built twice.
	 */
	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	private boolean isShow;
	private SelectConditionEntity selectConditionEntity;
	/**
	 * Filter scope sent to the pages and to searches. It starts at 1 and is replaced by 1 to 4
	 * from the top popup, or by an item id from the define popup. For level and time_type, 0 is
	 * also the value a dialog reset restores.
	 */
	private int view = 1;
	private Integer level = 0;
	private String uid;
	private long coid;
	private ListFragmentPagerAdapter mPagerAdapter;
	private CrmBaseFragment custFragment;
	private ArrayList<LevelEntity> levelEntities;
	private int time_type = 0;
	/**
	 * Range bounds in seconds, filled from the date pickers; they reach the filter only when
	 * time_type is 4.
	 */
	private long startTime = 0;
	private long entTime = 0;
	/**
	 * The picked days again as year-month-day text, fed back to the dialog as its default start
	 * and end.
	 */
	private String startDate;
	private String endDate;
	private String cotract;
	private String custom;
	private String sell;

	public static CrmBusinessParentFragment newInstance(int mType) {
		return new CrmBusinessParentFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a CrmMainActivity or this cast throws; its access list and name lookup
		// are used later.
		this.mActivity = (CrmMainActivity) activity;
		this.uid = StringUtils.getUid();
		this.coid = StringUtils.getCoid();
		// The filter starts from the field defaults, so the first state is view 1, level 0, time
		// type 0 and a zero range.
		selectConditionEntity = new SelectConditionEntity(view, level, time_type, startTime, entTime);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Menu labels come from preferences, with built-in defaults; sell titles the first tab and
		// cotract the second.
		cotract = StringUtils.getPrefsString("contract_menu", "合同");
		custom = StringUtils.getPrefsString("custom_menu", "客户");
		sell = StringUtils.getPrefsString("sell_menu", "机会");
	}

	private View mFragmentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached. Later calls only detach it from its old parent, because a
		// view that still has a parent throws when it is added again.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.frag_cust_base, container, false);
			et_search = (EditText) mFragmentView.findViewById(R.id.et_search);
			ib_search = (ImageButton) mFragmentView.findViewById(R.id.ib_search);
			ib_search.setOnClickListener(this);
			tv_view = (TextView) mFragmentView.findViewById(R.id.tv_view);
			tv_anchor = (LinearLayout) mFragmentView.findViewById(R.id.ll_1);
			rl_intent = (RelativeLayout) mFragmentView.findViewById(R.id.rl_intent);
			tv_intent = (TextView) mFragmentView.findViewById(R.id.tv_intent);
			v_intent = mFragmentView.findViewById(R.id.v_intent);

			v_divider_1 = mFragmentView.findViewById(R.id.v_divider_1);
			v_divider_2 = mFragmentView.findViewById(R.id.v_divider_2);
			v_divider_1.setVisibility(View.GONE);
			v_divider_2.setVisibility(View.VISIBLE);

			rl_potential = (RelativeLayout) mFragmentView.findViewById(R.id.rl_potential);
			tv_potential = (TextView) mFragmentView.findViewById(R.id.tv_potential);
			v_potential = mFragmentView.findViewById(R.id.v_potential);

			tv_intent.setText(sell);
			tv_potential.setText(cotract);
			screening = (ImageView) mFragmentView.findViewById(R.id.screening);
			viewPager = (ViewPager) mFragmentView.findViewById(R.id.fl_container);
			rl_intent.setOnClickListener(this);
			rl_potential.setOnClickListener(this);
			// This listener is replaced two lines down, so clicks on screening reach
			// CrmOnClickListener.
			screening.setOnClickListener(this);
			CrmOnClickListener crmOnClickListener = new CrmOnClickListener();
			screening.setOnClickListener(crmOnClickListener);
			tv_view.setOnClickListener(crmOnClickListener);
			// lazyLoad checks isPrepared, so the flag must be set before the call. If the fragment
			// is not visible yet, the guard returns and nothing is built.
			isPrepared = true;
			lazyLoad();
		}
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;

	}

	@Override
	protected void lazyLoad() {
		// Builds the pages at most once: the views must be bound, the fragment must be visible,
		// and isShow must still be false.
		if (!isPrepared || !isVisible || mHasLoadedOnce || isShow) {
			return;
		}
		initViewPage();
		isShow = true;
		tv_intent.performClick();
		// custFragment is set only by the filter button's handler, so here it is null unless that
		// ran first.
		if (custFragment != null) {
			levelEntities = custFragment.getLevelEntities();
		}
	}

	/**
	 * List order fixes the meaning of index: 0 is the chance page and 1 is the bargain page,
	 * matching the two tabs and the two search branches.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private CrmBusChanceFragment chanceFragment;
	private CrmBusBargainFragment busBargainFragment;

	private void initViewPage() {
		// With two pages, an offscreen limit of 1 keeps both alive.
		viewPager.setOffscreenPageLimit(1);
		chanceFragment = new CrmBusChanceFragment();
		busBargainFragment = new CrmBusBargainFragment();
		mFragments.add(chanceFragment);
		mFragments.add(busBargainFragment);
		// Both pages watch the shared filter entity, so one notifyStateChange reaches each of
		// them.
		selectConditionEntity.addObserver(chanceFragment);
		selectConditionEntity.addObserver(busBargainFragment);
		// support-v4 r7 has no child fragment manager: the pages go to the activity's, where the
		// customers' pager (also fl_container) already holds the tags this pager's id would give.
		viewPager.setId(R.id.fl_business_container);
		FragmentManager childFragmentManager = getFragmentManager();

		mPagerAdapter = new ListFragmentPagerAdapter(childFragmentManager, mFragments);
		viewPager.setAdapter(mPagerAdapter);

	}

	/**
	 * Opens the slide-in filter dialog through the activity's fragment manager, preset from the
	 * current fields. Its callbacks write back into time_type, level and the date fields.
	 */
	private void showSelectScreenDialog(ArrayList<LevelEntity> levelEntities) {
		FragmentManager supportFragmentManager = mActivity.getSupportFragmentManager();
		FragmentTransaction ft = supportFragmentManager.beginTransaction();
		ft.setCustomAnimations(R.anim.fragment_dialog_enter, R.anim.fragment_dialog_exit);

		SwipeDialog swipeDialog = new SwipeDialog();
		// Marks the entry whose id equals the current level, so the dialog shows the active level;
		// a null or empty list skips this.
		if (levelEntities != null && levelEntities.size() > 0) {
			for (LevelEntity levelEntity : levelEntities) {

				if (level == levelEntity.getId()) {
					levelEntity.setSelect(true);
				}
			}
		}
		swipeDialog.setTimeSelector("创建时间", null, true);
		swipeDialog.setLevelSelector("销售阶段", levelEntities, true);
		swipeDialog.setDefaultSelect(time_type); // 可设置默认选中的时间过滤器
		if (!TextUtils.isEmpty(startDate)) {
			swipeDialog.setDefaultStartTime(startDate);
		}
		if (!TextUtils.isEmpty(endDate)) {
			swipeDialog.setDefaultEndTime(endDate);
		}
		swipeDialog.show(ft, "SwipeDialog");
		swipeDialog.setOnSelectListener(new SwipeDialog.OnSelectListener() {
			@Override
			public void slectItem(List<TimeEntity> timeEntities, List<LevelEntity> levelEntities, boolean isReset) {
				// A reset returns time type and level to 0 but keeps the picked dates and their
				// seconds values.
				if (isReset) {
					time_type = 0;
					level = 0;
				} else {
					// Only the first selected entry of each list is used. An empty list keeps the
					// previous value.
					if (timeEntities != null && timeEntities.size() > 0) {
						TimeEntity timeEntity = timeEntities.get(0);
						int timeId = timeEntity.get_id();
						time_type = timeId;
					}

					if (levelEntities != null && levelEntities.size() > 0) {
						LevelEntity levelEntity = levelEntities.get(0);
						int id = levelEntity.getId();
						level = id;
					}
				}

				selectConditionEntity.setTime_type(time_type);
				// Only time type 4 carries the custom range; for other types the range already
				// stored in the filter is left as it was.
				if (time_type == 4) {
					selectConditionEntity.setStartTime(startTime);
					selectConditionEntity.setEntTime(entTime);
				}
				selectConditionEntity.setLevel(level);
				selectConditionEntity.notifyStateChange();
			}
		});

		swipeDialog.setOnDateSelector(new SwipeDialog.OnDateSelectListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void dateSelecter(int type, String year, String month, String day) {
				// Type 1 is the start picker and type 2 the end picker. The pieces are joined for
				// display and parsed as yyyyMMdd at local midnight, then divided by 1000 to get
				// seconds.
				if (type == 1) {
					LogUtils.d("开始时间：year=" + year + "month=" + month + "day=" + day);
					StringBuilder sb = new StringBuilder();
					sb.append(year).append("-").append(month).append("-").append(day);
					startDate = sb.toString();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					try {
						// If parsing fails, startTime keeps its previous value even though
						// startDate has already changed.
						long millionSeconds = sdf.parse(year + month + day).getTime();
						startTime = millionSeconds / 1000;
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}

				if (type == 2) {
					LogUtils.d("结束时间：year=" + year + "month=" + month + "day=" + day);
					StringBuilder sb = new StringBuilder();
					sb.append(year).append("-").append(month).append("-").append(day);
					endDate = sb.toString();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					try {
						long millionSeconds = sdf.parse(year + month + day).getTime();
						entTime = millionSeconds / 1000;
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Shows the access list only when it has more than one entry. Picking an item with a new id
	 * updates the filter and notifies; picking the current id only updates the label.
	 */
	private void createDefinePop(View v) {
		if (mActivity.getListAccess().size() > 1) {
			final DefinePopu definePopu = new DefinePopu(getActivity(), R.layout.popu_contentview);
			definePopu.addActionList(mActivity.getListAccess());
			definePopu.setItemOnClickListener(new DefinePopu.OnPopuItemOnClickListener() {

				@Override
				public void onItemClick(ActionItem item, int position) {
					if (item != null) {
						if (view != item.getId()) {
							view = item.getId();
							selectConditionEntity.setView(view);
							selectConditionEntity.notifyStateChange();
						}
						tv_view.setText(item.getmTitle());
						definePopu.dismiss();
					}
				}
			});
			definePopu.show(v);
		}
	}

	/**
	 * The selected tab, 0 or 1, set by the tab clicks and read by search and the filter button.
	 */
	int index = 0;

	/**
	 * 进入父页面后自动跳转
	 */
	public void changePage(int i) {
		// Selects a tab and refreshes its page. The pages exist only after lazyLoad has built
		// them, so calling this earlier would dereference null.
		if (i == 0) {
			rl_intent.performClick();
			chanceFragment.pullDownToRefresh();
		}
		if (i == 1) {
			rl_potential.performClick();
			busBargainFragment.pullDownToRefresh();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_search:
			// A blank or whitespace-only query shows a toast and sends no request.
			String searchName = et_search.getText().toString().trim();

			if (TextUtils.isEmpty(searchName)) {
				UIUtil.toastByText("请输入搜索内容", Toast.LENGTH_SHORT);
				return;
			} else {
				searchName(searchName);
			}
			break;
		case R.id.rl_intent:
			// Each tab branch recolors both titles, swaps the underline and divider visibility,
			// moves the pager and records index.
			tv_intent.setTextColor(getResources().getColor(R.color.tab_selected_color));
			v_intent.setVisibility(View.VISIBLE);
			tv_potential.setTextColor(getResources().getColor(R.color.GRAY));
			v_potential.setVisibility(View.GONE);

			v_divider_1.setVisibility(View.GONE);
			v_divider_2.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(0);
			index = 0;
			break;
		case R.id.rl_potential:
			tv_intent.setTextColor(getResources().getColor(R.color.GRAY));
			v_intent.setVisibility(View.GONE);
			tv_potential.setTextColor(getResources().getColor(R.color.tab_selected_color));
			v_potential.setVisibility(View.VISIBLE);

			v_divider_1.setVisibility(View.VISIBLE);
			v_divider_2.setVisibility(View.GONE);
			viewPager.setCurrentItem(1);
			index = 1;
			break;

		default:
			break;
		}
	}

	/**
	 * 搜索功能
	 * 
	 * @param searchName
	 */
	private void searchName(String searchName) {
		// Queries the business list when index is 0 and the contract list otherwise, passing the
		// current view. The progress dialog is closed in the callback whether or not anything was
		// found.
		final AlertDialog dialog = UIUtil.createProgressDialogByText(mActivity, "正在查询");
		if (index == 0) {
			CrmHttp.getInstance().getBusinessList(uid, String.valueOf(coid), String.valueOf(view), "1", "0", "0", "0",
					"0", 0, "10", searchName, null, new CrmHttp.CrmRequestResultCallBack() {

						@Override
						public void requestResult(String result, JSONArray customerEntities) {
							if (customerEntities != null && customerEntities.length() > 0) {
								processData(result, customerEntities);
							} else {
								UIUtil.toastByText("没有查询到", Toast.LENGTH_SHORT);
							}
							dialog.dismiss();
						}

					});
		} else {
			CrmHttp.getInstance().getContractList(uid, String.valueOf(coid), String.valueOf(view), "0", "0", "0", 0,
					"10", searchName, null, new CrmHttp.CrmRequestResultCallBack() {

						@Override
						public void requestResult(String result, JSONArray customerEntities) {

							if (customerEntities != null && customerEntities.length() > 0) {
								processData(result, customerEntities);
							} else {
								UIUtil.toastByText("没有查询到", Toast.LENGTH_SHORT);
							}
							dialog.dismiss();
						}

					});
		}
	}

	/**
	 * 处理查询结果
	 * 
	 * @param result
	 * @param data
	 */
	protected void processData(String result, JSONArray data) {
		try {
			// Converts each JSON item to a CrmCustomerEntity and sets its content to the creator's
			// name plus the creation time.
			ArrayList<CrmCustomerEntity> list = new ArrayList<CrmCustomerEntity>();
			for (int i = 0; i < data.length(); i++) {
				CrmCustomerEntity entity = GsonUtils.jsonTobean(data.getJSONObject(i).toString(),
						CrmCustomerEntity.class);
				String create_uid = entity.getCreate_uid();

				// create_time is in seconds. The 1000L literal makes the product a long, so a
				// value above 2,147,483 seconds cannot overflow int arithmetic.
				entity.setContent(mActivity.getName(create_uid) + "于 "
						+ DateUtil.longToString("yyyy-MM-dd HH:mm", entity.getCreate_time() * 1000L) + " 创建");
				list.add(entity);
			}

			// The found list is also given to the page currently selected.
			CrmBaseFragment pageFragment = mPagerAdapter != null ? (CrmBaseFragment) mPagerAdapter.getItem(index) : null;
			if (pageFragment != null) {
				pageFragment.setListInfo(list);
			}
			Gson gson = new Gson();
			String json = gson.toJson(list);
			Intent intent = new Intent(mActivity, CrmSearchResultActivity.class);
			int type;
			// The result screen gets type 2 for the chance tab and 3 for the bargain tab, along
			// with the cached levels.
			if (index == 0) {
				type = 2;
			} else {
				type = 3;
			}
			intent.putExtra("type", type);
			intent.putExtra("searchresult", json);
			intent.putExtra("levels", levelEntities);
			startActivity(intent);
			et_search.setText("");
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	private class CrmOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Handles the view label and the filter button; tab and search clicks go to the
			// fragment's own onClick.
			switch (v.getId()) {
			case R.id.tv_view:
				createTopPopu(tv_anchor);
				break;
			case R.id.screening:
				if (mPagerAdapter != null) {
					// The filter dialog reads from the page on the current tab, which is
					// remembered in custFragment for lazyLoad.
					custFragment = (CrmBaseFragment) mPagerAdapter.getItem(index);

					if (custFragment != null) {
						int searchFlag = custFragment.getSearchFlag();

						ArrayList<LevelEntity> levelEntities = custFragment.getLevelEntities();
						// A page whose search flag is 0 gets no level list, so the dialog's level
						// selector receives null.
						showSelectScreenDialog(searchFlag == 0 ? null : levelEntities);
					}
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * 类似crm筛选条件的popuwindow
	 * 
	 * @param v
	 */
	private void createTopPopu(View v) {
		// Builds the view scope popup from the shared factory, shows one entry per access item,
		// and anchors it under tv_anchor.
		final TopFullPopu topFullPopu = TopFullPopu.getTopFullPopuFactor();
		topFullPopu.setAttachActivity(mActivity);
		ArrayList<ActionItem> listAccess = mActivity.getListAccess();
		// With no access items, nothing is shown and no listeners are set.
		if (listAccess.size() == 0)
			return;
		for (ActionItem actionItem : listAccess) {
			topFullPopu.setVisble(actionItem.getId(), actionItem.getmTitle(), View.VISIBLE);
		}

		topFullPopu.showAsDropDown(tv_anchor);
		topFullPopu.setOnPopuItemClickListener(new TopFullPopu.OnPopuItemClickListener() {

			@Override
			public void OnItemClick(View v) {
				TextView textView = (TextView) v;
				// Maps the four fixed scope items to views 1 to 4. Any other id leaves view
				// unchanged but still relabels and notifies.
				switch (v.getId()) {

				case R.id.tv_screen_me:
					view = 1;
					break;
				case R.id.tv_screen_department:
					view = 2;
					break;
				case R.id.tv_screen_depart_below:
					view = 3;
					break;
				case R.id.tv_screen_all:
					view = 4;
					break;
				default:
					break;
				}
				tv_view.setText(textView.getText().toString());
				selectConditionEntity.setView(view);
				selectConditionEntity.notifyStateChange();

			}
		});
		topFullPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// On close, the label's right-hand arrow goes back to the downward icon.
				tv_view.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.crm_arrow_bottom), null);
			}
		});
	}

}
