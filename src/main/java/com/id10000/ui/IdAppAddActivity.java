/*
 * Shows the available apps in six fixed sections of slot views, with an edit mode toggled from the
 * header, and keeps the user's chosen app list. onCreate collects the slot containers, builds
 * allApp and takes currentApp from the appList extra. It hands both lists to IdAppAddAdapter
 * together with an IdappObserver, whose onChanged refills the slots. updateIdappMsgNum writes
 * badge counts into both lists. saveCurrentAppList stores currentApp per user on pause, before
 * each finish and after count updates.
 */
package com.id10000.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.id10000.R;
import com.id10000.adapter.IdAppAddAdapter;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.IdApp;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.WorkHttp;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class IdAppAddActivity extends BaseActivity {
	private ArrayList<IdApp> allApp;
	/**
	 * Must arrive as an ArrayList<IdApp> under appList, since it is iterated and saved without
	 * further checks.
	 */
	private ArrayList<IdApp> currentApp;
	private IdAppAddAdapter adapter;
	/**
	 * Each lls_ array holds one section's fixed slots, and its length caps how many apps of that
	 * section can show: meeting 2, task 2, apply 5, attendance 2, summary 6, footprint 2.
	 */
	private LinearLayout[] lls_idappApply;
	private LinearLayout[] lls_idappidappTask;
	private LinearLayout[] lls_idappMeeting;
	private LinearLayout[] lls_idappAttendance;
	private LinearLayout[] lls_idappSummery;
	private LinearLayout[] lls_idappFoot;
	private LinearLayout ll_idappMeeting;
	private LinearLayout ll_idappTaskRow1;
	private LinearLayout ll_idappApplyRow1;
	private LinearLayout ll_idappApplyRow2;
	private LinearLayout ll_idappAttendanceRow1;
	private LinearLayout ll_idappSummeryRow1;
	private LinearLayout ll_idappSummeryRow2;
	private LinearLayout ll_idappFoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.activity_idappadd;
		activity = this;
		super.onCreate(savedInstanceState);
		ll_idappMeeting = (LinearLayout) findViewById(R.id.ll_idappMeeting);
		// Each container must hold LinearLayout children at every index taken here.
		lls_idappMeeting = new LinearLayout[] {
				(LinearLayout) ll_idappMeeting.getChildAt(0),
				(LinearLayout) ll_idappMeeting.getChildAt(1) };
		ll_idappTaskRow1 = (LinearLayout) findViewById(R.id.ll_idappTaskRow1);
		lls_idappidappTask = new LinearLayout[] {
				(LinearLayout) ll_idappTaskRow1.getChildAt(0),
				(LinearLayout) ll_idappTaskRow1.getChildAt(1) };
		ll_idappApplyRow1 = (LinearLayout) findViewById(R.id.ll_idappApplyRow1);
		ll_idappApplyRow2 = (LinearLayout) findViewById(R.id.ll_idappApplyRow2);
		lls_idappApply = new LinearLayout[] {
				(LinearLayout) ll_idappApplyRow1.getChildAt(0),
				(LinearLayout) ll_idappApplyRow1.getChildAt(1),
				(LinearLayout) ll_idappApplyRow1.getChildAt(2),
				(LinearLayout) ll_idappApplyRow1.getChildAt(3),
				(LinearLayout) ll_idappApplyRow2.getChildAt(0) };
		ll_idappAttendanceRow1 = (LinearLayout) findViewById(R.id.ll_idappAttendanceRow1);
		lls_idappAttendance = new LinearLayout[] {
				(LinearLayout) ll_idappAttendanceRow1.getChildAt(0),
				(LinearLayout) ll_idappAttendanceRow1.getChildAt(1) };
		ll_idappSummeryRow1 = (LinearLayout) findViewById(R.id.ll_idappSummeryRow1);
		ll_idappSummeryRow2 = (LinearLayout) findViewById(R.id.ll_idappSummeryRow2);
		lls_idappSummery = new LinearLayout[] {
				(LinearLayout) ll_idappSummeryRow1.getChildAt(0),
				(LinearLayout) ll_idappSummeryRow1.getChildAt(1),
				(LinearLayout) ll_idappSummeryRow1.getChildAt(2),
				(LinearLayout) ll_idappSummeryRow1.getChildAt(3),
				(LinearLayout) ll_idappSummeryRow2.getChildAt(0),
				(LinearLayout) ll_idappSummeryRow2.getChildAt(1) };

		ll_idappFoot = (LinearLayout) findViewById(R.id.ll_idappFoot);
		lls_idappFoot = new LinearLayout[] {
				(LinearLayout) ll_idappFoot.getChildAt(0),
				(LinearLayout) ll_idappFoot.getChildAt(1) };

		top_leftLy.setVisibility(View.VISIBLE);
		top_leftButton.setVisibility(View.VISIBLE);
		top_content.setText(R.string.more);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setVisibility(View.GONE);
		top_rightText.setVisibility(View.VISIBLE);
		// The label 编辑 goes with mode 2 in rightClick and onBackPressed.
		top_rightText.setText("编辑");

		currentApp = (ArrayList<IdApp>) getIntent().getSerializableExtra(
				"appList");
		allApp = getAllApp();
		adapter = new IdAppAddAdapter(allApp, currentApp, this,
				new IdappObserver());
		// IdappObserver.onChanged is the code that turns the adapter's data into slot views.
		adapter.notifyDataSetChanged();
		WorkHttp.getInstance().getOaIndexInfo(null, null, this);
		WorkHttp.getInstance().getUserApplyType(FinalDb.create(this), null,
				null, null);
		init();
	}

	private void init() {
		// The guide appears while the idApps preference is true. The flag is cleared right after,
		// so it shows once until set again.
		boolean idApps = StringUtils.getPrefsBoolean("idApps");
		if (idApps) {
			createIdAppsGuide();
			StringUtils.setPrefsBoolean("idApps", false);
		}
	}

	/**
	 * 应用引导对话框创建
	 */
	private void createIdAppsGuide() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View mainView = LayoutInflater.from(this).inflate(
				R.layout.dialog_guide_idapps, null);
		ImageView iv_next = (ImageView) mainView.findViewById(R.id.iv_next);
		ImageView iv_kown = (ImageView) mainView.findViewById(R.id.iv_kown);
		final LinearLayout ll_guide1 = (LinearLayout) mainView
				.findViewById(R.id.ll_guide1);
		final LinearLayout ll_guide2 = (LinearLayout) mainView
				.findViewById(R.id.ll_guide2);
		ll_guide1.setVisibility(View.VISIBLE);
		ll_guide2.setVisibility(View.GONE);
		// The guide has two pages: iv_next swaps page one for page two, and iv_kown closes the
		// dialog.
		iv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_guide1.setVisibility(View.GONE);
				ll_guide2.setVisibility(View.VISIBLE);
			}
		});
		iv_kown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		// show() runs before setContentView because AlertDialog installs its own content on first
		// show. Setting the view afterwards replaces that content.
		dialog.show();
		dialog.setContentView(mainView);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.TOP);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * For section s (0 meeting, 1 task, 2 apply, 3 attendance, 4 summary, 5 footprint) and slot i,
	 * the slot's old child becomes convertView before the slot is cleared. adapter.getView(s, i,
	 * old, null) is then added. Slots at or past getCount are only emptied. Example: with 3 apply
	 * apps, slots 0 to 2 are refilled and 3 and 4 cleared; a sixth apply app would never show.
	 */
	private class IdappObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			if (adapter != null) {
				for (int i = 0; i < 2; i++) {
					if (i < adapter.getCount(IdApp.TYPE_MEETING)) {
						View v = lls_idappMeeting[i].getChildAt(0);
						lls_idappMeeting[i].removeAllViews();
						lls_idappMeeting[i].addView(adapter.getView(0, i, v,
								null));
					} else {
						lls_idappMeeting[i].removeAllViews();
					}
				}
				for (int i = 0; i < 2; i++) {
					if (i < adapter.getCount(IdApp.TYPE_TASK)) {
						View v = lls_idappidappTask[i].getChildAt(0);
						lls_idappidappTask[i].removeAllViews();
						lls_idappidappTask[i].addView(adapter.getView(1, i, v,
								null));
					} else {
						lls_idappidappTask[i].removeAllViews();
					}
				}
				for (int i = 0; i < 5; i++) {
					if (i < adapter.getCount(IdApp.TYPE_APPLY)) {

						View v = lls_idappApply[i].getChildAt(0);
						lls_idappApply[i].removeAllViews();
						lls_idappApply[i].addView(adapter.getView(2, i, v, null));
					} else {
						lls_idappApply[i].removeAllViews();
					}
				}
				for (int i = 0; i < 2; i++) {
					if (i < adapter.getCount(IdApp.TYPE_ATTENDANCE)) {

						View v = lls_idappAttendance[i].getChildAt(0);
						lls_idappAttendance[i].removeAllViews();
						lls_idappAttendance[i].addView(adapter.getView(3, i, v,
								null));
					} else {
						lls_idappAttendance[i].removeAllViews();
					}
				}
				for (int i = 0; i < 6; i++) {
					if (i < adapter.getCount(IdApp.TYPE_SUMMERY)) {

						View v = lls_idappSummery[i].getChildAt(0);
						lls_idappSummery[i].removeAllViews();
						lls_idappSummery[i].addView(adapter.getView(4, i, v,
								null));
					} else {
						lls_idappSummery[i].removeAllViews();
					}
				}
				for (int i = 0; i < 2; i++) {
					if (i < adapter.getCount(IdApp.TYPE_FOOTPRINT)) {

						View v = lls_idappFoot[i].getChildAt(0);
						lls_idappFoot[i].removeAllViews();
						lls_idappFoot[i]
								.addView(adapter.getView(5, i, v, null));
					} else {
						lls_idappFoot[i].removeAllViews();
					}
				}
			}
		}
	}

	/**
	 * 初始化所有模块
	 */
	private ArrayList<IdApp> getAllApp() {
		// The order is fixed. 考勤统计 needs access 4096, 员工足迹 needs access 65536, and 我的足迹 needs
		// getTrack to return "1".
		ArrayList<IdApp> apps = new ArrayList<IdApp>();
		apps.add(new IdApp(4104, 0, "发起会议"));
		apps.add(new IdApp(4105, 0, "会议目录"));
		apps.add(new IdApp(4100, 0, "发起任务"));
		apps.add(new IdApp(4099, 0, "需办任务"));
		apps.add(new IdApp(4098, 0, "我的任务"));
		 apps.add(new IdApp(4101, 0, "申请记录"));
		apps.add(new IdApp(4354, 0, "我要报销"));
		apps.add(new IdApp(4355, 0, "我要请假"));
		apps.add(new IdApp(4352, 0, "发起申请"));
		apps.add(new IdApp(4097, 0, "需我审批"));
		apps.add(new IdApp(7, 0, "手机考勤"));

		if (StringUtils.hasThisAccess(4096))
			apps.add(new IdApp(4096, 0, "考勤统计"));
		apps.add(new IdApp(4112, 0, "写日报"));
		apps.add(new IdApp(4113, 0, "写周报"));
		apps.add(new IdApp(4114, 0, "写月报"));
		apps.add(new IdApp(4353, 0, "写总结"));
		apps.add(new IdApp(4102, 0, "员工总结"));
		apps.add(new IdApp(4103, 0, "我的总结"));

		if (StringUtils.hasThisAccess(65536))
			apps.add(new IdApp(2, 0, "员工足迹"));
		if (StringUtils.getTrack().equals("1"))
			apps.add(new IdApp(4, 0, "我的足迹"));
		return apps;
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveCurrentAppList(currentApp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 7 coming back refreshes the counts whatever the result code.
		if (requestCode == 7) {
			WorkHttp.getInstance().getOaIndexInfo(null, null, this);
		}

	}

	@Override
	protected void leftClick() {
		saveCurrentAppList(currentApp);
		finish();
	}

	@Override
	protected void rightClick() {
		// In mode 2 a tap switches to mode 1 and shows 完成. A tap in mode 1 returns to mode 2,
		// saves and closes the screen.
		if (adapter.getCurrentMode() == 2) {
			top_rightText.setText("完成");
			adapter.setCurrentMode(1);
		} else {
			top_rightText.setText("编辑");
			adapter.setCurrentMode(2);
			saveCurrentAppList(currentApp);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen only in mode 2. In mode 1 it just leaves edit mode.
		if (adapter.getCurrentMode() == 2) {
			saveCurrentAppList(currentApp);
			finish();
		} else {
			top_rightText.setText("编辑");
			adapter.setCurrentMode(2);
		}
	}

	/**
	 * msgNums holds the 7 counts in getOaIndexInfo's order (2 is 需办任务, 4099). Apps without a
	 * case keep their old count.
	 */
	public void updateIdappMsgNum(int[] msgNums) {
		Iterator<IdApp> iterator = allApp.iterator();
		IdApp app = null;
		while (iterator.hasNext()) {
			app = iterator.next();
			// Index to appId mapping: 0 to 4097, 1 to 4096, 2 to 4099, 3 to 4101, 4 to 4105, 5 to
			// 4102, 6 to 4098. Example: {3,0,5,1,0,2,4} gives 4097 a count of 3 and 4098 a count
			// of 4. An array shorter than 7 throws once an app needs a missing index.
			switch (app.appId) {
			case 4096:
				app.appMsg = msgNums[1];
				break;
			case 4097:
				app.appMsg = msgNums[0];
				break;
			case 4098:
				app.appMsg = msgNums[6];
				break;
			case 4099:
				app.appMsg = msgNums[2];
				break;
			case 4101:
				app.appMsg = msgNums[3];
				break;
			case 4102:
				app.appMsg = msgNums[5];
				break;
			case 4105:
				app.appMsg = msgNums[4];
				break;
			}
		}
		// The same mapping goes into currentApp, so the saved list carries the new counts.
		iterator = currentApp.iterator();
		while (iterator.hasNext()) {
			app = iterator.next();
			switch (app.appId) {
			case 4096:
				app.appMsg = msgNums[1];
				break;
			case 4097:
				app.appMsg = msgNums[0];
				break;
			case 4098:
				app.appMsg = msgNums[6];
				break;
			case 4099:
				app.appMsg = msgNums[2];
				break;
			case 4101:
				app.appMsg = msgNums[3];
				break;
			case 4102:
				app.appMsg = msgNums[5];
				break;
			case 4105:
				app.appMsg = msgNums[4];
				break;
			}
		}
		adapter.notifyDataSetChanged();
		saveCurrentAppList(currentApp);
	}

	/**
	 * 保存当前首页模块列表顺序
	 */
	private void saveCurrentAppList(ArrayList<IdApp> currentIdappList) {
		// Writes currentApp as a JSON array of appId, appMsg and appName objects, in list order,
		// under the user id followed by -idappList. This replaces the previous value.
		SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(this);
		try {
			JSONArray jarr = new JSONArray();
			for (IdApp app : currentIdappList) {
				JSONObject jobj = new JSONObject();
				jobj.put("appId", app.appId);
				jobj.put("appMsg", app.appMsg);
				jobj.put("appName", app.appName);
				jarr.put(jobj);
			}
			// RESULT_OK is set only after the commit, so a JSONException leaves both the stored
			// list and the result unchanged.
			sp.edit()
					.putString(StringUtils.getUid() + "-idappList",
							jarr.toString()).commit();
			setResult(RESULT_OK);
		} catch (JSONException e) {
		}
	}
}
