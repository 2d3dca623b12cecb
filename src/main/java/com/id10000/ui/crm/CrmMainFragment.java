/*
 * Shows the CRM home screen: a birthday badge, the month's contract and collection targets, a bar
 * chart ranking today's or yesterday's visits, and a line chart of contract money. newInstance
 * stores the activity, its access list and the entity in static fields, so it must run before
 * onCreateView reads them. onCreateView then finds the views, turns the entity's visit and
 * contract lists into fixed seven-slot arrays, and hands them to the two charts. The check box
 * only switches the bar chart between the two prepared data sets; nothing is fetched again.
 */
package com.id10000.ui.crm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.frame.ui.popu.ActionItem;
import com.id10000.ui.crm.entity.CrmAccessInfo.Data.ContractData;
import com.id10000.ui.crm.entity.CrmAccessInfo.Data.VisitData;
import com.id10000.ui.crm.entity.CrmMainEntity;
import com.id10000.ui.crm.invitedate.CrmInviteDateActivity;
import com.id10000.ui.crm.visite.CrmVisitRecordActivity;
import com.id10000.ui.crm.widget.LineChart;
import com.id10000.ui.crm.widget.RectChartView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CrmMainFragment extends Fragment implements OnClickListener {
	private ImageView iv_invite_calendar; // 邀约日历
	private ImageView iv_performance; // 业绩报告
	private ImageView iv_birthday_steward; // 生日管家
	private ImageView iv_visit_record; // 近期拜访记录
	private LinearLayout ll_make_aim; // 制定目标

	private View nullcontent1, nullcontent2;
	
	private boolean today_nullcontent;
	private boolean yesterday_nullcontent;

	private RelativeLayout rl_make_aim; // 未制定目标界面
	private LinearLayout ll_count_data; // 数据界面

	private TextView tv_title; // 柱状图标题
	private TextView tv_returned_money; // 已完成回款金额
	private TextView tv_contract_money; // 已完成合同金额
	private TextView tv_countdown; // 倒计时天数
	private TextView tab_birthday_steward_tip; // 生日是否提醒

	/**
	 * Static, so every instance shares the value last set by newInstance; it is passed on to the
	 * invite calendar screen.
	 */
	private static ArrayList<ActionItem> listAccess; // 权限 顺序

	/**
	 * Static and read by initData and getVisitData; it is null until newInstance has been called.
	 */
	private static CrmMainEntity crmMainEntity;

	private DisplayMetrics metrics;

	private RectChartView chartView;
	private LineChart lineChart;
	private CheckBox checkBox;

	/**
	 * Contract money per day for the line chart; it stays null when the entity has no contract
	 * data, which makes lineViewSet show placeholders.
	 */
	private int[] data;
	private String[] xTitles;
	private int nums[];
	private int[] bacs; // 柱状图背景柱数据
	/**
	 * Row 0 holds the fixed background bar heights and row 1 points to whichever day's counts the
	 * check box selects.
	 */
	private int[][] rectData = new int[2][7]; // 今日拜访或昨日拜访排行

	/**
	 * Seven slots, sorted in descending order together with their name labels; slots with no visit
	 * entry keep 0.
	 */
	private int[] todayVisit = new int[7]; //今日拜访
	private int[] yestodayVisit = new int[7]; //昨日拜访
	private String[] barViewBottomTextToday; // 今日拜访排行x轴刻度
	private String[] barViewBottomTextYestoday; // 昨日拜访排行x轴刻度
	private String[] yTitles = new String[7];
	/**
	 * Passed to the line chart as text: max plus max/5 when there is data, otherwise the
	 * five-digit placeholder.
	 */
	private String maxLengthStr = "00000"; // 折线图最长数字字符串
	
	private static CrmMainActivity crmMainActivity;
	
	public CrmMainFragment() {
	}

	/**
	 * Static fields are overwritten on every call, so creating a second fragment changes the data
	 * seen by an earlier one.
	 */
	public static CrmMainFragment newInstance(CrmMainActivity act, CrmMainEntity entity) {
		crmMainActivity = act;
		listAccess = crmMainActivity.listAccess;
		crmMainEntity = entity;
		CrmMainFragment instance = new CrmMainFragment();
		return instance;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		View view = inflater.inflate(R.layout.fragment_crm_main, container,
				false);
		// The order matters: the views must be found before initData fills them, and initData
		// builds the label and count arrays that barViewSet and lineViewSet read.
		initView(view);
		initData();
		addListener();
		barViewSet(chartView);
		lineViewSet(lineChart);
		// With attachToRoot set to false the view normally has no parent; if it does have one, it
		// is detached so the container can add it.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		tab_birthday_steward_tip = (TextView) view
				.findViewById(R.id.tab_birthday_steward_tip);
		tv_countdown = (TextView) view.findViewById(R.id.tv_countdown);
		tv_contract_money = (TextView) view
				.findViewById(R.id.tv_contract_money);
		tv_returned_money = (TextView) view
				.findViewById(R.id.tv_returned_money);
		iv_invite_calendar = (ImageView) view
				.findViewById(R.id.iv_invite_calendar);
		iv_performance = (ImageView) view.findViewById(R.id.iv_performance);
		iv_birthday_steward = (ImageView) view
				.findViewById(R.id.iv_birthday_steward);
		iv_visit_record = (ImageView) view.findViewById(R.id.iv_visit_record);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		chartView = (RectChartView) view.findViewById(R.id.rect_chart);
		checkBox = (CheckBox) view.findViewById(R.id.cb_todayOrYestoday);
		lineChart = (LineChart) view.findViewById(R.id.line_view);
		nullcontent1 = view.findViewById(R.id.nullcontent1);
		nullcontent2 = view.findViewById(R.id.nullcontent2);
		ll_count_data = (LinearLayout) view.findViewById(R.id.ll_count_data);
		ll_make_aim = (LinearLayout) view.findViewById(R.id.ll_make_aim);
		rl_make_aim = (RelativeLayout) view.findViewById(R.id.rl_make_aim);
	}

	/**
	 * 添加监听
	 */
	private void addListener() {
		iv_visit_record.setOnClickListener(this);
		iv_birthday_steward.setOnClickListener(this);
		iv_performance.setOnClickListener(this);
		iv_invite_calendar.setOnClickListener(this);
		ll_make_aim.setOnClickListener(this);

		checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				barViewSet(chartView);
			}
		});
	}

	/**
	 * A birthday count of 0 hides the badge. An aim flag of 0 shows the "make a target" panel, 1
	 * shows the data panel, and any other value leaves both panels as the layout set them.
	 */
	private void initData() {
		// 生日提醒数量
		if (crmMainEntity.getBirthday_count() == 0) {
			tab_birthday_steward_tip.setVisibility(View.GONE);
		} else {
			tab_birthday_steward_tip.setVisibility(View.VISIBLE);
			tab_birthday_steward_tip.setText(crmMainEntity.getBirthday_count()
					+ "");
		}

		// 是否制定过目标
		if (crmMainEntity.getAim_flg() == 0) { // 未制定目标
			ll_count_data.setVisibility(View.GONE);
			rl_make_aim.setVisibility(View.VISIBLE);
		} else if (crmMainEntity.getAim_flg() == 1) { // 制定过目标
			ll_count_data.setVisibility(View.VISIBLE);
			rl_make_aim.setVisibility(View.GONE);
		}

		tv_countdown.setText(crmMainEntity.getRemain_time());

		tv_contract_money.setText("本月计划合同金额：" + crmMainEntity.getContract_money_aim()

				+ "元,已经完成" + crmMainEntity.getContract_money_real() + "元");
		tv_returned_money.setText("本月计划回款金额：" + crmMainEntity.getBack_money_aim()
				+ "元,已经完成" + crmMainEntity.getBack_money_real() + "元");

		// Every background bar is 100, so row 0 draws a full-height track behind each visit bar.
		bacs = new int[] { 100, 100, 100, 100, 100, 100, 100 };
		rectData[0] = bacs;
		// 处理拜访数据
		getVisitData();
	}

	/**
	 * Checked means today and unchecked means yesterday. The matching count array is placed in
	 * rectData row 1, and nullcontent1 is shown only when that day had no visit entries.
	 */
	private void barViewSet(RectChartView chartView) {
		// 为x轴坐标赋值
		String xTitles[] = new String[7];
		if (checkBox.isChecked()) {
			for (int i = 0; i < barViewBottomTextToday.length; i++) {
				xTitles[i] = barViewBottomTextToday[i];
			}
		} else {
			for (int i = 0; i < barViewBottomTextYestoday.length; i++) {
				xTitles[i] = barViewBottomTextYestoday[i];
			}
		}
		if (checkBox.isChecked()) {
			rectData[1] = todayVisit;
			chartView.setData(rectData, barViewBottomTextToday);
			tv_title.setText("今日拜访排行");
			checkBox.setButtonDrawable(R.drawable.crm_main_today);
			if (today_nullcontent) {
				nullcontent1.setVisibility(View.VISIBLE);
			}else {
				nullcontent1.setVisibility(View.GONE);
			}
		} else {
			rectData[1] = yestodayVisit;
			chartView.setData(rectData, barViewBottomTextYestoday);
			tv_title.setText("昨日拜访排行");
			checkBox.setButtonDrawable(R.drawable.crm_main_yestoday);
			if (yesterday_nullcontent) {
				nullcontent1.setVisibility(View.VISIBLE);
			}else {
				nullcontent1.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The axis top is max plus a fifth of it. For example, max 1000 gives a step of 200 and a
	 * chart maximum of 1200; the labels become "", 1000, 800, 600, 400, 200 and "0", formatted in
	 * the default locale.
	 */
	private void lineViewSet(LineChart lineChart) {
		if (data != null) {
			// 处理得出y坐标轴刻度
			int max = 0;
			for (int i = 0; i < data.length; i++) {
				if (max < data[i]) {
					max = data[i];
				}
			}
			// Integer division, so any max below 5 gives a step of 0, and labels 1 to 5 all show
			// max.
			int i = max / 5;
			lineChart.setMaxNum(max + i);
			maxLengthStr = String.valueOf(max + i);
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMinimumFractionDigits(0);
			for (int j = 0; j < 7; j++) {
				if (j == 6) {
					yTitles[j] = "0";
				} else if (j == 0) {
					yTitles[j] = "";
				} else {
					yTitles[j] = nf.format(max).toString().trim();
					max -= i;
				}
			}
			nullcontent2.setVisibility(View.GONE);
		} else {
			// Five "--" x labels and "00000" y labels keep the axes drawn when there is no
			// contract data; data and nums may still be null here.
			xTitles = new String[] { "--", "--", "--", "--", "--" };
			yTitles = new String[] { "", "00000", "00000", "00000", "00000",
					"00000", "00000" };
			maxLengthStr = "00000";
			nullcontent2.setVisibility(View.VISIBLE);
		}
		// 为y轴坐标赋值
		lineChart.setyTitles(yTitles);
		// 为x轴坐标赋值
		lineChart.setxTitles(xTitles);
		lineChart.setNums(nums);
		lineChart.setMaxLengthStr(maxLengthStr);
		lineChart.setData(data);
	}

	@Override
	public void onClick(View v) {
		// The target screen is chosen by the clicked view id. The invite calendar also receives
		// the access list and flag 2, the visit record receives flag 1, and the target page
		// receives the CRM base URL plus "/aim/m_add".
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_invite_calendar:// 邀约日历
			intent.setClass(getActivity(), CrmInviteDateActivity.class);
			intent.putExtra("listAccess", listAccess);
			intent.putExtra("flag", 2);
			break;
		case R.id.iv_performance:// 业绩报告
			intent.setClass(getActivity(), CrmPerformanceActivity.class);
			break;
		case R.id.iv_birthday_steward:// 生日管家
			intent.setClass(getActivity(), CrmBirthdayStewardActivity.class);
			break;
		case R.id.iv_visit_record:// 近期拜访记录
			intent.setClass(getActivity(), CrmVisitRecordActivity.class);
			intent.putExtra("flag", 1);
			break;
		case R.id.ll_make_aim:// 制定目标
			intent.setClass(getActivity(), CrmWebActivity.class);
			intent.putExtra("url", PhoneApplication.getInstance().getCrm_url() + "/aim/m_add");
			intent.putExtra("contentText", "制定目标");
			break;
		}
		getActivity().startActivity(intent);
	}

	/**
	 * 获得所在月月份第一天
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public String getFirstDayOfMonth() {
		// Sets the day to 1 and formats as month-day, so any date in March returns "03-01".
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		Calendar lastDate = Calendar.getInstance();
		lastDate.set(Calendar.DATE, 1);// 设为当前月的1号
		return sdf.format(lastDate.getTime());
	}

	/**
	 * 获得所在月月份默认结束时间
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public String getDefaultDay() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		Calendar lastDate = Calendar.getInstance();
		// First of this month, plus one month, minus one day: any day in a non-leap February gives
		// "02-28".
		lastDate.set(Calendar.DATE, 1);// 设为当前月的1号
		lastDate.add(Calendar.MONTH, 1);// 加一个月，变为下月的1号
		lastDate.add(Calendar.DATE, -1);// 减去一天，变为当月最后一天
		return sdf.format(lastDate.getTime());
	}

	/**
	 * Fills seven label and count slots per day from the entity. The arrays have seven slots, so
	 * each visit list must have at most seven entries, and each total must parse as an int or
	 * Integer.valueOf throws. An empty or null list makes every label "--" and raises that day's
	 * empty flag.
	 */
	public void getVisitData() {
		List<VisitData> today_visit = crmMainEntity.getToday_visit();
		List<VisitData> yesterday_visit = crmMainEntity.getYesterday_visit();
		List<ContractData> contract_data = crmMainEntity.getContract_data();
		barViewBottomTextToday = new String[7];
		if(today_visit != null && today_visit.size() > 0) {
			int temp = 0;
			for (int i = 0; i < today_visit.size(); i++) {
				VisitData data = today_visit.get(i);
				String name = crmMainActivity.getName(data.uid);
				System.out.println("name.length=="+name.length());
				int total = Integer.valueOf(data.total);
				// Names longer than four characters keep their first three plus "...", so a
				// five-character name becomes three characters followed by "...".
				if(name.length() > 4){
					name = name.substring(0, 3)+"...";
				}
				barViewBottomTextToday[i] = name;
				todayVisit[i] = total;
				System.out.println(barViewBottomTextToday[i]);
				// Ends equal to the list size, so later slots are padded with "--".
				temp = i;
				temp++;
			}
			
			if(temp < 7){
				for (int i = temp; i < 7; i++) {
					barViewBottomTextToday[i] = "--";
				}
			}
			today_nullcontent = false;
		}else {
			for (int i = 0; i < 7; i++) {
				barViewBottomTextToday[i] = "--";
			}
			today_nullcontent = true;
		}
		sort(todayVisit, barViewBottomTextToday);
		
		barViewBottomTextYestoday = new String[7];
		if(yesterday_visit != null && yesterday_visit.size() > 0) {
			int temp = 0;
			for (int i = 0; i < yesterday_visit.size(); i++) {
				VisitData data = yesterday_visit.get(i);
				String name = crmMainActivity.getName(data.uid);
				System.out.println("name.length=="+name.length());
				int total = Integer.valueOf(data.total);
				if(name.length() > 4){
					name = name.substring(0, 3)+"...";
				}
				barViewBottomTextYestoday[i] = name;
				yestodayVisit[i] = total;
				System.out.println(barViewBottomTextYestoday[i]);
				temp = i;
				temp++;
			}
			
			if(temp < 7){
				for (int i = temp; i < 7; i++) {
					barViewBottomTextYestoday[i] = "--";
				}
			}
			yesterday_nullcontent = false;
		}else {
			for (int i = 0; i < 7; i++) {
				barViewBottomTextYestoday[i] = "--";
			}
			yesterday_nullcontent = true;
		}
		sort(yestodayVisit, barViewBottomTextYestoday);
		
		
		// Builds three parallel arrays (day label, money, count), one entry per contract record;
		// if there are none, the fields keep their earlier values.
		if(contract_data != null && contract_data.size() > 0){
			data = new int[contract_data.size()];
			xTitles = new String[contract_data.size()];
			nums = new int[contract_data.size()];
			for (int i = 0; i < contract_data.size(); i++) {
				ContractData contractData = contract_data.get(i);
				String day = contractData.day;
				int money = Integer.valueOf(contractData.money);
				int num = Integer.valueOf(contractData.num);
				xTitles[i] = day;
				data[i] = money;
				nums[i] = num;
			}
		}
	}
	
	/**
	 * An exchange sort into descending order, n is seven. Labels are swapped along with counts so
	 * each name stays with its total: counts [2,5,0] with labels [A,B,--] become [5,2,0] with
	 * [B,A,--].
	 */
	private void sort(int todayVisit[], String barViewBottomTextToday[]) {
		for (int i = 0; i < todayVisit.length - 1; i++) {
			for (int j = i+1; j < todayVisit.length; j++) {
				if(todayVisit[i] < todayVisit[j]){
					int temp = todayVisit[i];
					todayVisit[i] = todayVisit[j];
					todayVisit[j] = temp;
					String str = barViewBottomTextToday[i];
					barViewBottomTextToday[i] = barViewBottomTextToday[j];
					barViewBottomTextToday[j] = str;
				}
			}
		}
	}
}
