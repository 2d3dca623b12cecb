/*
 * Lets the user compose a company notice, either from scratch or prefilled from a history entry
 * passed in the intent, and send it as a saved draft or as a published notice. onCreate binds the
 * views, attaches listeners, then loads the company's branches from the local database on a
 * background task and fills the form and branch label on the UI thread. The shared Calendar mDate
 * is written by the date/time picker dialog and read both by setTimeText and by submit.
 * chooseEndtime turns true once an end time is shown, and it gates both submitting and leaving
 * without a warning. Branch selection goes through ChooseBranchActivity, whose comma-separated ids
 * setBranchids turns into a label.
 */
package com.id10000.ui.companynotice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.entity.CompanyNotice;
import com.id10000.db.entity.CompanyNoticeHistory;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.AppHttp;
import com.id10000.ui.BaseActivity;
import com.nineoldandroids.view.ViewHelper;

import java.util.Calendar;
import java.util.List;

public class CompanyNoticeAddActivity extends BaseActivity {
	/**
	 * Created in onCreate; used by the background branch query and handed to sendCompanyNotice so
	 * the HTTP layer can use it.
	 */
	private FinalDb db;
	/** 当前选择的截止时间 */
	private Calendar mDate = Calendar.getInstance();
	/**
	 * Set to true only by setTimeText; until then submit refuses to proceed and the exit check
	 * treats the form as untouched.
	 */
	private boolean						chooseEndtime		= false;

	/**
	 * Null for a brand-new notice; when present, its fields prefill the form and its noticeid is
	 * carried into the submitted notice.
	 */
	private CompanyNoticeHistory		cnbEntity;
	/**
	 * Comma-separated branch ids; collapsed to a single root id by setBranchids when the root
	 * branch is among them.
	 */
	private String						branchids;
	private EditText					tv_title;
	private EditText					tv_content;
	private TextView					tv_endtime;
	private RelativeLayout				tv_endtimery;
	private TextView					tv_branchids;
	private RelativeLayout				tv_branchidsry;
	private LinearLayout				save_notice;
	private LinearLayout				release_notice;
	private TextView					tv_title_count;

	/**
	 * Filled by initData on a background thread, so it stays null until that task finishes;
	 * setBranchids checks for null.
	 */
	private List<CompanyBranchsEntity>	cblist;
	private final int					CHOOSEBRANCH_REQUESTCODE = 1;
	/**
	 * Starts from the saved "conoticetip" preference and is cleared after the HTML-content tip has
	 * been shown once on this screen.
	 */
	private boolean						conoticetip			= true;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so they are already set when the base class's onCreate
		// runs.
		activity = this;
		layoutId = R.layout.activity_companynoticeadd;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		cnbEntity = (CompanyNoticeHistory) getIntent().getSerializableExtra(
				"cnbEntity");
		conoticetip = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("conoticetip", true);
		// Defaults the end time to now; initPage overwrites it with the stored end time when
		// editing.
		mDate.setTimeInMillis(System.currentTimeMillis());
		initView();
		initListener();
		// The database query runs off the UI thread, and initPage touches views, so it must run in
		// onPostExecute after the branches are loaded.
		AsyncTask<Void, Void, Void> mAsyncTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				initData();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				initPage();
			}
		};
		// executeOnExecutor exists only from API 11, hence the version check and the NewApi
		// suppression on onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAsyncTask.executeOnExecutor(PhoneApplication.executorMian);
        } else {
            mAsyncTask.execute();
        }
	}

	// leftLy
	@Override
	protected void leftClick() {
		// Leaves at once only when the title and content are empty and no end time was picked;
		// anything else asks for confirmation first.
		if (TextUtils.isEmpty(tv_title.getText())
				&& TextUtils.isEmpty(tv_content.getText()) && !chooseEndtime) {
			hideSystemKeyBoard();
			finish();
		} else {
			createFinishDialog();
		}
	}

	@Override
	public void onBackPressed() {
		// Same rule as leftClick, applied to the system back key.
		if (TextUtils.isEmpty(tv_title.getText())
				&& TextUtils.isEmpty(tv_content.getText()) && !chooseEndtime) {
			hideSystemKeyBoard();
			finish();
		} else {
			createFinishDialog();
		}
	}

	// rightLy
	@Override
	protected void rightClick() {
		// Opens the notice history list; initPage hides this button when an existing notice is
		// being edited.
		hideSystemKeyBoard();
		Intent intent = new Intent();
		intent.setClass(this, CompanyNoticeHistoryActivity.class);
		startActivity(intent);
	}

	private void initView() {
		// topbar
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.tab_msg);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightText.setText(R.string.conoticehistory);
		top_rightButton.setVisibility(View.GONE);

		// content
		top_content.setText(R.string.companynotice_create);
		tv_title = (EditText) findViewById(R.id.tv_title);
		tv_content = (EditText) findViewById(R.id.tv_content);
		tv_endtimery = (RelativeLayout) findViewById(R.id.tv_endtimery);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		tv_branchidsry = (RelativeLayout) findViewById(R.id.tv_branchidsry);
		tv_branchids = (TextView) findViewById(R.id.tv_branchids);

		save_notice = (LinearLayout) findViewById(R.id.save_notice);
		release_notice = (LinearLayout) findViewById(R.id.release_notice);
		tv_title_count = (TextView) findViewById(R.id.tv_title_count);
	}

	/**
	 * Runs on the AsyncTask's background thread; its result is read later by setBranchids.
	 */
	private void initData() {
		cblist = db.findAllByWhere(CompanyBranchsEntity.class, "coid="
				+ StringUtils.getCoid());
	}

	/**
	 * Runs on the UI thread after the branches have loaded.
	 */
	private void initPage() {
		if (cnbEntity != null) {
			branchids = cnbEntity.getBranchids();
			tv_title.setText(cnbEntity.getTitle());
			// The full text in content2 is preferred; content1 holds at most the first 200
			// characters (see submit), so it is only a fallback.
			if (StringUtils.isNotEmpty(cnbEntity.getContent2())) {
				tv_content.setText(Html.fromHtml(cnbEntity.getContent2()));
			} else if (StringUtils.isNotEmpty(cnbEntity.getContent1())) {
				tv_content.setText(Html.fromHtml(cnbEntity.getContent1()));
			}
			// setTimeText also sets chooseEndtime, so an edited notice passes the end-time check
			// without reopening the picker.
			mDate.setTimeInMillis(cnbEntity.getEndtime());
			setTimeText();
			// Hides the history button while editing an existing notice.
			top_rightLy.setVisibility(View.GONE);
		}
		setBranchids();
		initListener();
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		tv_title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the live length against the 50-character limit enforced in submit, e.g. 12
				// characters shows "12/50".
				tv_title_count.setText(s.length() + "/50");
			}
		});
		tv_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only a notice loaded from history can trigger the tip; for a new notice content
				// stays empty and nothing is shown.
				if (hasFocus && conoticetip) {
					String content = "";
					if (cnbEntity != null) {
						if (StringUtils.isNotEmpty(cnbEntity.getContent2())) {
							content = cnbEntity.getContent2();
						} else if (StringUtils
								.isNotEmpty(cnbEntity.getContent1())) {
							content = cnbEntity.getContent1();
						}
					}
					// The tip appears only when the stored content is HTML, since the editor shows
					// it as plain text after Html.fromHtml.
					if (StringUtils.isNotEmpty(content)
							&& StringUtils.isHtml(content)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								CompanyNoticeAddActivity.this);
						final AlertDialog dialog = builder.create();
						View view = LayoutInflater
								.from(CompanyNoticeAddActivity.this).inflate(
										R.layout.dialog_alert2, null);
						TextView titleTV = (TextView) view
								.findViewById(R.id.title);
						TextView contentTV = (TextView) view
								.findViewById(R.id.content);
						LinearLayout checkLy = (LinearLayout) view
								.findViewById(R.id.checkLy);
						final CheckBox checkCB = (CheckBox) view
								.findViewById(R.id.check);
						TextView checkdesc1TV = (TextView) view
								.findViewById(R.id.checkdesc1);
						Button sureBT = (Button) view
								.findViewById(R.id.sureBT);
						Button cancelBT = (Button) view
								.findViewById(R.id.cancelBT);
						titleTV.setText(R.string.tip2);
						contentTV.setText(R.string.conoticetip);
						checkdesc1TV.setText(R.string.notip);
						sureBT.getPaint().setFakeBoldText(true);
						// sureBT only closes the dialog; only cancelBT writes the preference, so
						// the "don't show again" box takes effect only through that button.
						sureBT.setText(R.string.cancel);
						cancelBT.setText(R.string.edit2);
						checkLy.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (checkCB.isChecked()) {
									checkCB.setChecked(false);
								} else {
									checkCB.setChecked(true);
								}
							}

						});
						sureBT.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
						cancelBT.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
								SharedPreferences prefs = PreferenceManager
										.getDefaultSharedPreferences(CompanyNoticeAddActivity.this);
								android.content.SharedPreferences.Editor editor = prefs
										.edit();
								// Saves the inverse of the checkbox: ticked stores false, so later
								// launches read false in onCreate and never show the tip.
								editor.putBoolean("conoticetip",
										checkCB.isChecked() ? false : true);
								editor.commit();
							}
						});
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(true);
						dialog.show();
						// The custom view is set after show() so it replaces the default alert
						// layout that AlertDialog builds when it is first shown.
						dialog.setContentView(view);
						dialog.getWindow().setGravity(Gravity.CENTER);
						dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						// Cleared right away, so later focus changes in this activity do not show
						// the tip again, whichever button is pressed.
						conoticetip = false;
					}
				}
			}
		});
		tv_endtimery.setOnClickListener(this);
		tv_branchidsry.setOnClickListener(this);
		save_notice.setOnClickListener(this);
		release_notice.setOnClickListener(this);
		// Dims the button while pressed; returning false lets the event continue, so the click
		// listener still fires.
		save_notice.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ViewHelper.setAlpha(save_notice, 0.5f);
					break;
				case MotionEvent.ACTION_UP:
					ViewHelper.setAlpha(save_notice, 1f);
					break;
				}
				return false;
			}
		});
		release_notice.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ViewHelper.setAlpha(release_notice, 0.5f);
					break;
				case MotionEvent.ACTION_UP:
					ViewHelper.setAlpha(release_notice, 1f);
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The save and release buttons share submit and differ only in the state they request.
		switch (v.getId()) {
		case R.id.save_notice:
			submit(true);
			break;
		case R.id.release_notice:
			submit(false);
			break;
		case R.id.tv_endtimery:
			createTimeView();
			break;
		case R.id.tv_branchidsry:
			Intent intent = new Intent();
			intent.setClass(CompanyNoticeAddActivity.this,
					ChooseBranchActivity.class);
			// Passes the current selection so the chooser opens with it; the result comes back in
			// onActivityResult under CHOOSEBRANCH_REQUESTCODE.
			intent.putExtra("branchids", branchids);
			intent.putExtra("leftText", R.string.choosebranch);
			startActivityForResult(intent, CHOOSEBRANCH_REQUESTCODE);
			break;
		default:
			break;

		}
	}

	/**
	 * save true saves with state 0, false releases with state 1. Title, the 50-character limit,
	 * content and end time are checked in that order, and only the first failure is shown.
	 */
	private void submit(final boolean save) {
		if (TextUtils.isEmpty(tv_title.getText())) {
			UIUtil.toastById(R.string.inputcompanynoticeT, Toast.LENGTH_SHORT);
		} else if (tv_title.getText().length() > 50) {
			UIUtil.toastById(R.string.inputcompanynoticeTLimit, Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(tv_content.getText())) {
			UIUtil.toastById(R.string.inputcompanynoticeC, Toast.LENGTH_SHORT);
		} else if (!chooseEndtime) {
			UIUtil.toastById(R.string.selectendtime, Toast.LENGTH_SHORT);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final AlertDialog dialog = builder.create();
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_alert2, null);
			TextView titleTV = (TextView) view.findViewById(R.id.title);
			TextView contentTV = (TextView) view.findViewById(R.id.content);
			LinearLayout checkLy = (LinearLayout) view
					.findViewById(R.id.checkLy);
			Button sureBT = (Button) view.findViewById(R.id.sureBT);
			Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
			if (save) {
				contentTV.setText("确定保存公告吗？");
			} else {
				contentTV.setText("确定发布公告吗？");
			}
			sureBT.setText(R.string.sure);
			cancelBT.setText(R.string.cancel);
			titleTV.setVisibility(View.GONE);
			checkLy.setVisibility(View.GONE);
			sureBT.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					hideSystemKeyBoard();
					CompanyNotice cnEntity = new CompanyNotice();
					cnEntity.setUid(StringUtils.getUid());
					if (cnbEntity != null) {
						// The noticeid is copied only when editing; a new notice leaves it unset.
						cnEntity.setNoticeid(cnbEntity.getNoticeid());
					}
					cnEntity.setTitle(tv_title.getText().toString());
					// content1 is a preview of at most 200 characters while content2 keeps
					// everything, e.g. 250 characters give a 200-character content1 and a
					// 250-character content2.
					if (tv_content.getText().toString().length() > 200) {
						cnEntity.setContent1(tv_content.getText().toString()
								.substring(0, 200));
					} else {
						cnEntity.setContent1(tv_content.getText().toString());
					}
					cnEntity.setContent2(tv_content.getText().toString());
					cnEntity.setCreatetime(System.currentTimeMillis());
					cnEntity.setEndtime(mDate.getTimeInMillis());
					cnEntity.setBranchids(branchids);
					if (save) {
						cnEntity.setState(0);
					} else {
						cnEntity.setState(1);
					}
					// The request is registered with addHttpHandler.
					addHttpHandler(AppHttp.getInstance().sendCompanyNotice(
							cnEntity, db, CompanyNoticeAddActivity.this));

				}
			});
			cancelBT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			dialog.show();
			dialog.setContentView(view);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CHOOSEBRANCH_REQUESTCODE:
			// The result code is not checked; any returned intent with data replaces the
			// selection, and a null intent keeps the old one.
			if (data != null) {
				branchids = data.getStringExtra("branchids");
				setBranchids();
			}
			break;
		}
	}

	private void setBranchids() {
		// Each numeric id is matched against the loaded branches and non-numeric or unknown ids
		// are skipped, e.g. "12,15,99" where 12 (named A) and 15 exist but 99 does not gives a
		// count of 2 and the label "A等2个部门".
		if (StringUtils.isNotEmpty(branchids)) {
			int branchidcount = 0;
			String branchdesc = "";
			boolean isAll = false;
			if (cblist != null && cblist.size() > 0) {
				String[] branchidlist = branchids.split(",");
				for (String branchidd : branchidlist) {
					if (StringUtils.isNumeric(branchidd)) {
						long branchid = Long.parseLong(branchidd);
						for (CompanyBranchsEntity bEntity : cblist) {
							if (branchid == bEntity.getBranchid()) {
								// A matched branch with pid 0 is treated as the root: the
								// selection becomes that single id and the label becomes
								// "everyone". The loop goes on over the already-split array.
								if (bEntity.getPid() == 0) {
									branchids = branchid + "";
									isAll = true;
								}
								if (branchidcount == 0) {
									branchdesc = bEntity.getName();
								}
								branchidcount++;
								break;
							}
						}
					}
				}
			}
			// If nothing matched, for example because cblist is empty, the label is left as it
			// was.
			if (isAll) {
				tv_branchids.setText("所有人");
			} else if (StringUtils.isNotEmpty(branchdesc)) {
				if (branchidcount > 1) {
					tv_branchids.setText(branchdesc + "等" + branchidcount
							+ "个部门");
				} else {
					tv_branchids.setText(branchdesc);
				}
			}
		} else {
			// With no selection, the first root branch found becomes the default, so a notice
			// always carries at least the root id once branches are loaded.
			if (cblist != null) {
				for (CompanyBranchsEntity bEntity : cblist) {
					if (bEntity.getPid() == 0) {
						branchids = bEntity.getBranchid() + "";
						break;
					}
				}
			}
			tv_branchids.setText("所有人");
		}
	}

	// 创建时间选择的dialog
	public void createTimeView() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(this).inflate(
				R.layout.diglog_timepicker2, null);
		// This local tv_title is the dialog's heading and hides the notice-title field for the
		// rest of this method.
		final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);
		final DatePicker dp_datepicker = (DatePicker) view
				.findViewById(R.id.dp_datepicker);
		final TimePicker dp_timepicker = (TimePicker) view
				.findViewById(R.id.dp_timepicker);
		tv_title.setText("日期");

		// The finish button works in two steps: the first click swaps the date picker for the time
		// picker, and the second closes the dialog. The flag belongs to this dialog instance only.
		tv_finish.setOnClickListener(new View.OnClickListener() {
			boolean shoudDis = false;

			@Override
			public void onClick(View v) {
				if (shoudDis) {
					dialog.dismiss();
				} else {
					shoudDis = true;
					tv_title.setText("时间");
					dp_datepicker.setVisibility(View.GONE);
					dp_timepicker.setVisibility(View.VISIBLE);
				}
			}
		});
		// Calendar.MONTH and DatePicker both count months from 0, so the values pass through
		// unchanged.
		dp_datepicker.init(mDate.get(Calendar.YEAR),
				mDate.get(Calendar.MONTH), mDate.get(Calendar.DATE),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker picker, int year,
							int month, int day) {
						// Changes are written straight into mDate as the user scrolls, so closing
						// the dialog by an outside tap or the back key keeps whatever was picked.
						mDate.set(Calendar.YEAR, year);
						mDate.set(Calendar.MONTH, month);
						mDate.set(Calendar.DATE, day);
					}
				});

		dp_timepicker.setOnTimeChangedListener(new OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker picker, int hour, int min) {
				mDate.set(Calendar.HOUR_OF_DAY, hour);
				mDate.set(Calendar.MINUTE, min);
			}
		});
		dp_timepicker.setIs24HourView(true);
		// The time picker starts from the current hour and minute in mDate.
		dp_timepicker.setCurrentHour(mDate.get(Calendar.HOUR_OF_DAY));
		dp_timepicker.setCurrentMinute(mDate.get(Calendar.MINUTE));

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
		// Any way of dismissing, even with no change, calls setTimeText and marks the end time as
		// chosen.
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				setTimeText();
			}
		});
	}

	private void setTimeText() {
		// Setting this flag is what lets submit pass its end-time check.
		chooseEndtime = true;
		StringBuffer sb = new StringBuffer();
		String dayofweek = "";
		switch (mDate.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			dayofweek = "日";
			break;
		case Calendar.MONDAY:
			dayofweek = "一";
			break;
		case Calendar.TUESDAY:
			dayofweek = "二";
			break;
		case Calendar.WEDNESDAY:
			dayofweek = "三";
			break;
		case Calendar.THURSDAY:
			dayofweek = "四";
			break;
		case Calendar.FRIDAY:
			dayofweek = "五";
			break;
		case Calendar.SATURDAY:
			dayofweek = "六";
			break;
		}
		String hour = "";
		// Hour and minute are zero-padded to two digits, e.g. hour 9 and minute 5 give "09:05".
		if (mDate.get(Calendar.HOUR_OF_DAY) < 10) {
			hour = "0" + mDate.get(Calendar.HOUR_OF_DAY);
		} else {
			hour = mDate.get(Calendar.HOUR_OF_DAY) + "";
		}
		String minute = "";
		if (mDate.get(Calendar.MINUTE) < 10) {
			minute = "0" + mDate.get(Calendar.MINUTE);
		} else {
			minute = mDate.get(Calendar.MINUTE) + "";
		}
		// One is added because Calendar.MONTH counts from 0, so a MONTH of 0 is shown as 1.
		sb.append(mDate.get(Calendar.YEAR)).append(" 年 ")
				.append(mDate.get(Calendar.MONTH) + 1).append(" 月 ")
				.append(mDate.get(Calendar.DATE)).append(" 日 ").append("星期")
				.append(dayofweek).append(" ").append(hour).append(":")
				.append(minute);
		tv_endtime.setText(sb.toString());
	}

	/**
	 * 设置未点击完成标签页，点击关闭按钮或点击完成按钮 按钮弹框
	 */
	private void createFinishDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert2,
				null);
		TextView titleTV = (TextView) view.findViewById(R.id.title);
		TextView contentTV = (TextView) view.findViewById(R.id.content);
		LinearLayout checkLy = (LinearLayout) view.findViewById(R.id.checkLy);
		Button sureBT = (Button) view.findViewById(R.id.sureBT);
		Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
		// Confirmation shown by leftClick and onBackPressed when the form holds a title, content
		// or a chosen end time.
		contentTV.setText("你有未保存的内容，确定关闭当前界面吗？");
		sureBT.setText(R.string.sure);
		cancelBT.setText(R.string.cancel);
		titleTV.setVisibility(View.GONE);
		checkLy.setVisibility(View.GONE);
		sureBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				hideSystemKeyBoard();
				// Confirming drops the unsaved input and closes the screen; cancel only hides the
				// keyboard and stays.
				finish();
			}
		});
		cancelBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				hideSystemKeyBoard();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	// 隐藏键盘
	public void hideSystemKeyBoard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing when no view has focus, since hiding the keyboard needs the focused view's
		// window token.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			// 隐藏
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
