/*
 * Lets the user choose which work apps appear in their list. A fixed catalogue of 22 apps and the
 * selection passed in by the caller both go to IdAppAddAdapter, and IdappObserver draws the
 * adapter's contents into fixed slots across six grouped rows. The title-bar right text switches
 * the adapter between modes 2 and 1. Leaving the screen (left button, right button in mode 1, back
 * in mode 2) or any pause writes the selection as JSON to default SharedPreferences under a
 * per-user key and sets RESULT_OK. A one-time guide dialog appears on entry, controlled by the
 * 'idApps' preference flag.
 */
package com.id10000.ui.previewwork;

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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.id10000.R;
import com.id10000.adapter.IdAppAddAdapter;
import com.id10000.frame.common.IdApp;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PreIdAppAddActivity extends BaseActivity {
	/**
	 * Fixed catalogue built by getAllApp; updateIdappMsgNum writes appMsg values into its entries.
	 */
	private ArrayList<IdApp> allApp;
	/**
	 * Selection received under the 'appList' extra; this is the list every save path writes out.
	 */
	private ArrayList<IdApp> currentApp;
	/**
	 * Built from both lists plus IdappObserver; its mode (2 or 1) drives the title-bar toggle and
	 * the back handling.
	 */
	private IdAppAddAdapter adapter;
	private LinearLayout ll_idappMeeting;
	/**
	 * Each lls_ array holds its group's slot containers in on-screen order. A slot's index is the
	 * position passed to the adapter for that group, so the array length caps how many apps of
	 * that type can be shown.
	 */
	private LinearLayout[] lls_idappMeeting;
	private LinearLayout ll_idappTaskRow1;
	private LinearLayout[] lls_idappidappTask;
	private LinearLayout ll_idappApplyRow1;
	private LinearLayout ll_idappApplyRow2;
	private LinearLayout[] lls_idappApply;
	private LinearLayout ll_idappAttendanceRow1;
	private LinearLayout[] lls_idappAttendance;
	private LinearLayout ll_idappSummeryRow1;
	private LinearLayout ll_idappSummeryRow2;
	private LinearLayout[] lls_idappSummery;
	private LinearLayout ll_idappFoot;
	private LinearLayout[] lls_idappFoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.activity_idappadd;
		activity = this;
		super.onCreate(savedInstanceState);
		ll_idappMeeting = (LinearLayout) findViewById(R.id.ll_idappMeeting);
		// Each slot is a LinearLayout child of its row; a row with fewer children than are read
		// here yields null slots.
		lls_idappMeeting = new LinearLayout[] { (LinearLayout) ll_idappMeeting.getChildAt(0), (LinearLayout) ll_idappMeeting.getChildAt(1) };
		ll_idappTaskRow1 = (LinearLayout) findViewById(R.id.ll_idappTaskRow1);
		lls_idappidappTask = new LinearLayout[] { (LinearLayout) ll_idappTaskRow1.getChildAt(0), (LinearLayout) ll_idappTaskRow1.getChildAt(1) };
		ll_idappApplyRow1 = (LinearLayout) findViewById(R.id.ll_idappApplyRow1);
		ll_idappApplyRow2 = (LinearLayout) findViewById(R.id.ll_idappApplyRow2);
		// Apply slots span two rows, four from the first and one from the second, five in all.
		lls_idappApply = new LinearLayout[] { (LinearLayout) ll_idappApplyRow1.getChildAt(0), (LinearLayout) ll_idappApplyRow1.getChildAt(1),
				(LinearLayout) ll_idappApplyRow1.getChildAt(2), (LinearLayout) ll_idappApplyRow1.getChildAt(3), (LinearLayout) ll_idappApplyRow2.getChildAt(0) };
		ll_idappAttendanceRow1 = (LinearLayout) findViewById(R.id.ll_idappAttendanceRow1);
		lls_idappAttendance = new LinearLayout[] { (LinearLayout) ll_idappAttendanceRow1.getChildAt(0), (LinearLayout) ll_idappAttendanceRow1.getChildAt(1) };
		ll_idappSummeryRow1 = (LinearLayout) findViewById(R.id.ll_idappSummeryRow1);
		ll_idappSummeryRow2 = (LinearLayout) findViewById(R.id.ll_idappSummeryRow2);
		// Summary slots take four children from the first row and two from the second, six in all.
		lls_idappSummery = new LinearLayout[] { (LinearLayout) ll_idappSummeryRow1.getChildAt(0), (LinearLayout) ll_idappSummeryRow1.getChildAt(1),
				(LinearLayout) ll_idappSummeryRow1.getChildAt(2), (LinearLayout) ll_idappSummeryRow1.getChildAt(3), (LinearLayout) ll_idappSummeryRow2.getChildAt(0),
				(LinearLayout) ll_idappSummeryRow2.getChildAt(1) };
		ll_idappFoot = (LinearLayout) findViewById(R.id.ll_idappFoot);
		lls_idappFoot = new LinearLayout[] { (LinearLayout) ll_idappFoot.getChildAt(0), (LinearLayout) ll_idappFoot.getChildAt(1) };

		top_leftLy.setVisibility(View.VISIBLE);
		top_leftButton.setVisibility(View.VISIBLE);
		top_content.setText(R.string.add);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setVisibility(View.GONE);
		top_rightText.setVisibility(View.VISIBLE);
		top_rightText.setText("编辑");

		// Unchecked cast of the Serializable extra; if 'appList' is absent, currentApp is null.
		currentApp = (ArrayList<IdApp>) this.getIntent().getSerializableExtra("appList");
		allApp = getAllApp();
		adapter = new IdAppAddAdapter(allApp, currentApp, this, new IdappObserver());
		// The IdappObserver handed to the adapter is what fills the slots when the adapter reports
		// its data.
		adapter.notifyDataSetChanged();

		init();
	}

	/**
	 * Shows the guide only while the 'idApps' flag is true, then clears the flag straight away, so
	 * the guide appears once per stored preference.
	 */
	private void init() {
		boolean showGuide = StringUtils.getPrefsBoolean("idApps");
		if (showGuide) {
			createIdAppsGuide();
			StringUtils.setPrefsBoolean("idApps", false);
		}
	}

	/**
	 * Two-page full-screen guide: the next image hides page one and shows page two, and the other
	 * image closes the dialog.
	 */
	private void createIdAppsGuide() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_guide_idapps, null);

		ImageView iv_next = (ImageView) layout.findViewById(R.id.iv_next);
		ImageView iv_kown = (ImageView) layout.findViewById(R.id.iv_kown);
		final LinearLayout ll_guide1 = (LinearLayout) layout.findViewById(R.id.ll_guide1);
		final LinearLayout ll_guide2 = (LinearLayout) layout.findViewById(R.id.ll_guide2);

		ll_guide1.setVisibility(View.VISIBLE);
		ll_guide2.setVisibility(View.GONE);

		iv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_guide1.setVisibility(View.GONE);
				ll_guide2.setVisibility(View.VISIBLE);
			}
		});

		iv_kown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Back can close the guide, but touches outside it cannot.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		// The custom layout is set after show(), once the AlertDialog has built its own content,
		// so it replaces that content; the window size, gravity and input mode likewise come after
		// show().
		dialog.setContentView(layout);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.TOP);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Fixed catalogue of 22 apps, each starting with appMsg 0. updateIdappMsgNum matches some of
	 * these ids in decimal; for example, 0x1001 here is 4097 there.
	 */
	private ArrayList<IdApp> getAllApp() {
		ArrayList<IdApp> allIdApp = new ArrayList<IdApp>();
		allIdApp.add(new IdApp(0x1000, 0, "考勤统计"));
		allIdApp.add(new IdApp(0x0002, 0, "员工足迹"));
		allIdApp.add(new IdApp(0x0003, 0, "网上客服"));
		allIdApp.add(new IdApp(0x0004, 0, "我的足迹"));
		allIdApp.add(new IdApp(0x1001, 0, "需我审批"));
		allIdApp.add(new IdApp(0x0006, 0, "企业动态"));
		allIdApp.add(new IdApp(0x0007, 0, "手机考勤"));
		allIdApp.add(new IdApp(0x1002, 0, "我的任务"));
		allIdApp.add(new IdApp(0x1003, 0, "需办任务"));
		allIdApp.add(new IdApp(0x1004, 0, "发起任务"));
		allIdApp.add(new IdApp(0x1100, 0, "发起申请"));
		allIdApp.add(new IdApp(0x1005, 0, "申请记录"));
		allIdApp.add(new IdApp(0x1010, 0, "写日报"));
		allIdApp.add(new IdApp(0x1011, 0, "写周报"));
		allIdApp.add(new IdApp(0x1012, 0, "写月报"));
		allIdApp.add(new IdApp(0x1101, 0, "写总结"));
		allIdApp.add(new IdApp(0x1006, 0, "员工总结"));
		allIdApp.add(new IdApp(0x1007, 0, "我的总结"));
		allIdApp.add(new IdApp(0x1008, 0, "发起会议"));
		allIdApp.add(new IdApp(0x1009, 0, "会议目录"));
		allIdApp.add(new IdApp(0x1102, 0, "我要报销"));
		allIdApp.add(new IdApp(0x1103, 0, "我要请假"));
		return allIdApp;
	}

	/**
	 * Writes each app as an object with appId, appMsg and appName into a JSON array and commits it
	 * synchronously under the uid plus '-idappList', giving each user a separate entry (uid u1
	 * gives key u1-idappList). RESULT_OK is set only after the string has been committed.
	 */
	private void saveCurrentAppList(ArrayList<IdApp> currentIdappList) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			JSONArray jarr = new JSONArray();
			for (IdApp idapp : currentIdappList) {
				JSONObject jobj = new JSONObject();
				jobj.put("appId", idapp.appId);
				jobj.put("appMsg", idapp.appMsg);
				jobj.put("appName", idapp.appName);
				jarr.put(jobj);
			}
			sp.edit().putString(StringUtils.getUid() + "-idappList", jarr.toString()).commit();
			setResult(RESULT_OK);
		} catch (JSONException e) {
		}
	}

	@Override
	protected void onPause() {
		// Saving on every pause keeps the selection even when the screen is left without its
		// title-bar or back buttons.
		super.onPause();
		saveCurrentAppList(currentApp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void leftClick() {
		// Saving before finish() matters, because the setResult inside must run before finish for
		// the caller to receive RESULT_OK.
		saveCurrentAppList(currentApp);
		finish();
	}

	@Override
	protected void rightClick() {
		// Mode 2 is the state showing the edit label. Pressing in mode 2 switches to mode 1 and
		// shows the done label; pressing in mode 1 restores mode 2, saves and closes.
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
		// Back closes the screen only from mode 2; from mode 1 it just returns to mode 2, without
		// saving and without closing.
		if (adapter.getCurrentMode() == 2) {
			saveCurrentAppList(currentApp);
			finish();
		} else {
			top_rightText.setText("编辑");
			adapter.setCurrentMode(2);
		}
	}

	private class IdappObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			if (adapter != null) {
				// In each group, slot i is filled if the adapter holds more than i apps of that
				// type, otherwise emptied. For example, 3 apply apps fill apply slots 0–2 and
				// empty 3–4, and apps beyond a group's slot count are not drawn. The first getView
				// argument (0 to 5) selects the group in the order meeting, task, apply,
				// attendance, summary, footprint.
				for (int i = 0; i < 2; i++) {
					if (i < (adapter.getCount(IdApp.TYPE_MEETING))) {
						// The current child is read before removeAllViews so it can be passed to
						// getView for reuse.
						View v = lls_idappMeeting[i].getChildAt(0);
						lls_idappMeeting[i].removeAllViews();
						lls_idappMeeting[i].addView(adapter.getView(0, i, v, null));
					} else {
						lls_idappMeeting[i].removeAllViews();
					}
				}
				for (int i = 0; i < 2; i++) {
					if (i < (adapter.getCount(IdApp.TYPE_TASK))) {
						View v = lls_idappidappTask[i].getChildAt(0);
						lls_idappidappTask[i].removeAllViews();
						lls_idappidappTask[i].addView(adapter.getView(1, i, v, null));
					} else {
						lls_idappidappTask[i].removeAllViews();
					}
				}
				for (int i = 0; i < 5; i++) {
					if (i < (adapter.getCount(IdApp.TYPE_APPLY))) {
						View v = lls_idappApply[i].getChildAt(0);
						lls_idappApply[i].removeAllViews();
						lls_idappApply[i].addView(adapter.getView(2, i, v, null));
					} else {
						lls_idappApply[i].removeAllViews();
					}
				}
				for (int i = 0; i < 2; i++) {
					if (i < (adapter.getCount(IdApp.TYPE_ATTENDANCE))) {
						View v = lls_idappAttendance[i].getChildAt(0);
						lls_idappAttendance[i].removeAllViews();
						lls_idappAttendance[i].addView(adapter.getView(3, i, v, null));
					} else {
						lls_idappAttendance[i].removeAllViews();
					}
				}
				for (int i = 0; i < 6; i++) {
					if (i < (adapter.getCount(IdApp.TYPE_SUMMERY))) {
						View v = lls_idappSummery[i].getChildAt(0);
						lls_idappSummery[i].removeAllViews();
						lls_idappSummery[i].addView(adapter.getView(4, i, v, null));
					} else {
						lls_idappSummery[i].removeAllViews();
					}
				}
				for (int i = 0; i < 2; i++) {
					if (i < (adapter.getCount(IdApp.TYPE_FOOTPRINT))) {
						View v = lls_idappFoot[i].getChildAt(0);
						lls_idappFoot[i].removeAllViews();
						lls_idappFoot[i].addView(adapter.getView(5, i, v, null));
					} else {
						lls_idappFoot[i].removeAllViews();
					}
				}
			}
		}
	}

	/**
	 * Copies counts into the apps with seven known ids by fixed index: 0→4097, 1→4096, 2→4099,
	 * 3→4101, 4→4105, 5→4102, 6→4098. msgNums therefore needs at least seven entries, and all
	 * other apps keep their values.
	 */
	public void updateIdappMsgNum(int[] msgNums) {
		for (IdApp app : allApp) {
			switch (app.appId) {
			case 4097://需我审批
				app.appMsg = msgNums[0];
				break;
			case 4096://考勤统计
				app.appMsg = msgNums[1];
				break;
			case 4099://需办任务
				app.appMsg = msgNums[2];
				break;
			case 4101://申请记录
				app.appMsg = msgNums[3];
				break;
			case 4105://会议目录
				app.appMsg = msgNums[4];
				break;
			case 4102://员工总结
				app.appMsg = msgNums[5];
				break;
			case 4098://我的任务
				app.appMsg = msgNums[6];
				break;
			}
		}
		// currentApp is walked separately because this class never takes its entries from allApp.
		for (IdApp app : currentApp) {
			switch (app.appId) {
			case 4097://需我审批
				app.appMsg = msgNums[0];
				break;
			case 4096://考勤统计
				app.appMsg = msgNums[1];
				break;
			case 4099://需办任务
				app.appMsg = msgNums[2];
				break;
			case 4101://申请记录
				app.appMsg = msgNums[3];
				break;
			case 4105://会议目录
				app.appMsg = msgNums[4];
				break;
			case 4102://员工总结
				app.appMsg = msgNums[5];
				break;
			case 4098://我的任务
				app.appMsg = msgNums[6];
				break;
			}
		}
		// Redraws the slots first, then persists the new counts along with the selection.
		adapter.notifyDataSetChanged();
		saveCurrentAppList(currentApp);
	}
}
