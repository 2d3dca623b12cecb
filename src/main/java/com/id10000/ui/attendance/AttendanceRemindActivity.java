/*
 * Shows the reminder rows stored for one uid, taken from the intent extra, and lets the user add
 * or edit them in a bottom dialog with seven weekday toggles, a repeat toggle and a 24-hour time
 * picker. onCreate runs init, initView, initDate and initListener in that order, because each
 * later step uses objects or views that an earlier step set up. A list click opens udpateTimeView
 * for a stored row or createTimeView for the footer row. Both dialogs write one
 * AttendanceRemindEntity plus one AttendanceRemindClockEntity per chosen weekday inside a database
 * transaction, then call updateList. The fields isSwitch and isUpdate decide whether clicks open
 * anything, and isRepeat is shared with whichever dialog is open.
 */
package com.id10000.ui.attendance;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.attendance.AttendanceRemindAdapter;
import com.id10000.db.entity.AttendanceRemindClockEntity;
import com.id10000.db.entity.AttendanceRemindEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.DateTimeUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.BaseActivity;

import java.util.Calendar;
import java.util.List;

public class AttendanceRemindActivity extends BaseActivity {

	private ListView lv_list;
	private FinalDb db;
	private AttendanceRemindAdapter adapter;
	/**
	 * Repeat flag of the dialog that is open. createTimeView resets it to 0, udpateTimeView loads
	 * it from the entity, and the repeat row flips it between 0 and 1. The finish handler then
	 * copies it into every row it saves.
	 */
	private int isRepeat = 0;
	/**
	 * Rows last loaded for uid. onItemClick compares the clicked position with this list's size to
	 * tell stored rows from the footer, so updateList reloads it whenever rows change.
	 */
	private List<AttendanceRemindEntity> list;
	/**
	 * True while the edit mode toggled by rightClick is on. Item clicks are ignored then, and the
	 * footer and switch are hidden.
	 */
	private boolean isUpdate = false;
	private float density;
	private int widthPixels;
	/**
	 * Footer row built in initView; rightClick hides it in edit mode and shows it again
	 * afterwards.
	 */
	private LinearLayout layout;
	private CheckBox cb_remind_switch;
	/**
	 * Mirrors the checkbox and the saved preference. While it is false, list clicks open no
	 * dialog.
	 */
	private boolean isSwitch = true;
	/**
	 * Default shared preferences of the application, holding the reminder switch state.
	 */
	SharedPreferences prefs;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = AttendanceRemindActivity.this;
		layoutId = R.layout.activity_attendance_remind;
		super.onCreate(savedInstanceState);
		// init has to run first: initView reads density, and initDate reads prefs, db and uid.
		init();
		initView();
		initDate();
		initListener();
	}

	private void init() {
		prefs = PreferenceManager.getDefaultSharedPreferences(PhoneApplication.getInstance());
		db = FinalDb.create(this);
		DisplayMetrics dm = new DisplayMetrics();
		// Screen metrics are read here so that initView can scale the footer paddings by density.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		widthPixels = dm.widthPixels;
		// uid is null when the extra is absent. escapeSql then returns null, and string
		// concatenation turns the where clause into uid='null'.
		uid = getIntent().getStringExtra("uid");
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.attendance_remind);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setVisibility(View.GONE);
		top_rightText.setText(R.string.edit);
		cb_remind_switch = (CheckBox) findViewById(R.id.cb_remind_switch);
		lv_list = (ListView) findViewById(R.id.lv_list);
		// The footer holds a gray caption and a red add line. Because it is a list footer, its
		// clicks reach onItemClick with a position past the stored rows.
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(this);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Paddings are dp values times density, truncated to int. For example, 20 dp at density
		// 2.0 gives 40 px, and at density 1.5 it gives 30 px.
		titleView.setPadding((int) (20 * density), (int) (15 * density), 0, 0);
		titleView.setLayoutParams(params);
		titleView.setText("新提醒");
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(getResources().getColor(R.color.GRAY));
		layout.addView(titleView);
		TextView addView = new TextView(this);
		LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView.setPadding((int) (20 * density), (int) (10 * density), 0, (int) (20 * density));
		addView.setLayoutParams(params2);
		addView.setText("添加新提醒");
		addView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		addView.setGravity(Gravity.CENTER);
		addView.setTextColor(getResources().getColor(R.color.red));
		layout.addView(addView);
		lv_list.addFooterView(layout);
	}

	private void initDate() {
		// Falls back to true when the key has never been written. The key is a fixed string, and
		// the same key is written by the checkbox listener.
		isSwitch = prefs.getBoolean("attendance_remind_switch_uid", true);
		if (isSwitch) {
			cb_remind_switch.setChecked(true);
		} else {
			cb_remind_switch.setChecked(false);
		}
		// uid is placed inside a quoted SQL literal after escapeSql has doubled any single quote
		// in it.
		list = db.findAllByWhere(AttendanceRemindEntity.class, "uid='" + escapeSql(uid) + "'");
		adapter = new AttendanceRemindAdapter(list, AttendanceRemindActivity.this, db);
		lv_list.setAdapter(adapter);
	}

	/** Doubles single quotes so the value can be embedded in a quoted SQL literal. */
	private static String escapeSql(String value) {
		// For example, a'b becomes a''b, which SQL reads back as a'b inside the quotes. A null
		// value is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	private void initListener() {
		lv_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No dialog opens while reminders are switched off or edit mode is on.
				if (isSwitch && !isUpdate) {
					// Positions below list.size() are stored rows. Any position at or past it is
					// treated as the footer added in initView; for example, with 3 rows and no
					// header, a footer click arrives as position 3.
					if (position < list.size()) {
						// The adapter supplies the entity for this position, so the dialog edits
						// the same object the row shows.
						AttendanceRemindEntity entity = (AttendanceRemindEntity) parent.getItemAtPosition(position);
						udpateTimeView(entity);
					} else {
						createTimeView();
					}
				}
			}
		});
		cb_remind_switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Updates isSwitch so the next item click sees the new state at once, and stores
				// the same value in the preference.
				Editor editor = prefs.edit();
				if (isChecked) {
					isSwitch = true;
					editor.putBoolean("attendance_remind_switch_uid", true);
				} else {
					isSwitch = false;
					editor.putBoolean("attendance_remind_switch_uid", false);
				}
				// commit writes synchronously, so the value is on disk before the listener
				// returns.
				editor.commit();
			}
		});
	}

	/**
	 * Queries the rows again and passes them to the adapter. It also reassigns the field, so the
	 * size check in onItemClick matches what the list shows.
	 */
	public void updateList() {
		list = db.findAllByWhere(AttendanceRemindEntity.class, "uid='" + escapeSql(uid) + "'");
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void rightClick() {
		// Toggles edit mode. Edit mode hides the footer and switch, and leaving it shows them
		// again.
		if (isUpdate) {
			isUpdate = false;
			layout.setVisibility(View.VISIBLE);
			top_rightText.setText(R.string.edit);
			cb_remind_switch.setVisibility(View.VISIBLE);
		} else {
			isUpdate = true;
			layout.setVisibility(View.GONE);
			top_rightText.setText(R.string.finish);
			cb_remind_switch.setVisibility(View.GONE);
		}
		// The adapter learns the new mode before the rows are reloaded, so the refreshed list is
		// drawn in that mode.
		adapter.setUpdate(isUpdate);
		updateList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Builds and shows the dialog for a new reminder, starting from the current time. The finish
	 * handler saves only when at least one weekday marker is visible.
	 */
	public void createTimeView() {
		// Holds the chosen time. The finish handler reads only its hour and minute, so the seconds
		// left over from now do not matter.
		final Calendar calendar = Calendar.getInstance();
		Builder builder = new Builder(this);
		// Resets the shared flag so that the choice from a previous dialog does not carry over
		// into this one.
		isRepeat = 0;
		final AlertDialog dialog = builder.create();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.diglog_remind_timepicker, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);
		final LinearLayout ll_week1 = (LinearLayout) view.findViewById(R.id.ll_week1);
		final TextView tv_week1 = (TextView) view.findViewById(R.id.tv_week1);
		final View v_week1 = view.findViewById(R.id.v_week1);
		final LinearLayout ll_week2 = (LinearLayout) view.findViewById(R.id.ll_week2);
		final TextView tv_week2 = (TextView) view.findViewById(R.id.tv_week2);
		final View v_week2 = view.findViewById(R.id.v_week2);
		final LinearLayout ll_week3 = (LinearLayout) view.findViewById(R.id.ll_week3);
		final TextView tv_week3 = (TextView) view.findViewById(R.id.tv_week3);
		final View v_week3 = view.findViewById(R.id.v_week3);
		final LinearLayout ll_week4 = (LinearLayout) view.findViewById(R.id.ll_week4);
		final TextView tv_week4 = (TextView) view.findViewById(R.id.tv_week4);
		final View v_week4 = view.findViewById(R.id.v_week4);
		final LinearLayout ll_week5 = (LinearLayout) view.findViewById(R.id.ll_week5);
		final TextView tv_week5 = (TextView) view.findViewById(R.id.tv_week5);
		final View v_week5 = view.findViewById(R.id.v_week5);
		final LinearLayout ll_week6 = (LinearLayout) view.findViewById(R.id.ll_week6);
		final TextView tv_week6 = (TextView) view.findViewById(R.id.tv_week6);
		final View v_week6 = view.findViewById(R.id.v_week6);
		final LinearLayout ll_week7 = (LinearLayout) view.findViewById(R.id.ll_week7);
		final TextView tv_week7 = (TextView) view.findViewById(R.id.tv_week7);
		final View v_week7 = view.findViewById(R.id.v_week7);
		LinearLayout ll_remind_repeat = (LinearLayout) view.findViewById(R.id.ll_remind_repeat);
		final ImageView iv_remind_repeat = (ImageView) view.findViewById(R.id.iv_remind_repeat);
		TimePicker tp_timepicker = (TimePicker) view.findViewById(R.id.tp_timepicker);
		tv_title.setText("选择时间");
		// Each weekday row flips its marker view between VISIBLE and INVISIBLE and recolors its
		// label to match. The finish handler reads only the marker's visibility, so that
		// visibility is the selection.
		ll_week1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v_week1.getVisibility() == View.INVISIBLE) {
					tv_week1.setTextColor(getResources().getColor(R.color.attendance_last_left));
					v_week1.setVisibility(View.VISIBLE);
				} else {
					tv_week1.setTextColor(getResources().getColor(R.color.GRAY));
					v_week1.setVisibility(View.INVISIBLE);
				}
			}
		});

		ll_week2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v_week2.getVisibility() == View.INVISIBLE) {
					tv_week2.setTextColor(getResources().getColor(R.color.attendance_last_left));
					v_week2.setVisibility(View.VISIBLE);
				} else {
					tv_week2.setTextColor(getResources().getColor(R.color.GRAY));
					v_week2.setVisibility(View.INVISIBLE);
				}
			}
		});

		ll_week3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v_week3.getVisibility() == View.INVISIBLE) {
					tv_week3.setTextColor(getResources().getColor(R.color.attendance_last_left));
					v_week3.setVisibility(View.VISIBLE);
				} else {
					tv_week3.setTextColor(getResources().getColor(R.color.GRAY));
					v_week3.setVisibility(View.INVISIBLE);
				}
			}
		});

		ll_week4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v_week4.getVisibility() == View.INVISIBLE) {
					tv_week4.setTextColor(getResources().getColor(R.color.attendance_last_left));
					v_week4.setVisibility(View.VISIBLE);
				} else {
					tv_week4.setTextColor(getResources().getColor(R.color.GRAY));
					v_week4.setVisibility(View.INVISIBLE);
				}
			}
		});

		ll_week5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v_week5.getVisibility() == View.INVISIBLE) {
					tv_week5.setTextColor(getResources().getColor(R.color.attendance_last_left));
					v_week5.setVisibility(View.VISIBLE);
				} else {
					tv_week5.setTextColor(getResources().getColor(R.color.GRAY));
					v_week5.setVisibility(View.INVISIBLE);
				}
			}
		});

		ll_week6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v_week6.getVisibility() == View.INVISIBLE) {
					tv_week6.setTextColor(getResources().getColor(R.color.attendance_last_left));
					v_week6.setVisibility(View.VISIBLE);
				} else {
					tv_week6.setTextColor(getResources().getColor(R.color.GRAY));
					v_week6.setVisibility(View.INVISIBLE);
				}
			}
		});

		ll_week7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v_week7.getVisibility() == View.INVISIBLE) {
					tv_week7.setTextColor(getResources().getColor(R.color.attendance_last_left));
					v_week7.setVisibility(View.VISIBLE);
				} else {
					tv_week7.setTextColor(getResources().getColor(R.color.GRAY));
					v_week7.setVisibility(View.INVISIBLE);
				}
			}
		});

		// 0 shows btn_check_on and 1 shows btn_check_off. Each click flips both the field and the
		// image together.
		ll_remind_repeat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRepeat == 0) {
					isRepeat = 1;
					iv_remind_repeat.setBackgroundResource(R.drawable.btn_check_off);
				} else {
					isRepeat = 0;
					iv_remind_repeat.setBackgroundResource(R.drawable.btn_check_on);
				}
			}
		});

		tp_timepicker.setOnTimeChangedListener(new OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Keeps today's date and sets seconds to 0, so a picker change alters only the
				// hour and minute.
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, 0);
			}
		});

		tv_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selected rows become a comma-terminated list of Calendar.DAY_OF_WEEK numbers,
				// where 1 is Sunday and 2 is Monday. Rows 1 to 6 give 2 to 7 and row 7 gives 1, so
				// choosing only rows 1 and 7 yields "2,1,".
				StringBuffer buffer = new StringBuffer();
				if (v_week1.getVisibility() == View.VISIBLE) {
					buffer.append("2" + ",");
				}
				if (v_week2.getVisibility() == View.VISIBLE) {
					buffer.append("3" + ",");
				}
				if (v_week3.getVisibility() == View.VISIBLE) {
					buffer.append("4" + ",");
				}
				if (v_week4.getVisibility() == View.VISIBLE) {
					buffer.append("5" + ",");
				}
				if (v_week5.getVisibility() == View.VISIBLE) {
					buffer.append("6" + ",");
				}
				if (v_week6.getVisibility() == View.VISIBLE) {
					buffer.append("7" + ",");
				}
				if (v_week7.getVisibility() == View.VISIBLE) {
					buffer.append("1" + ",");
				}
				// An empty buffer means no weekday is chosen. The user is then asked to select
				// one, and the dialog stays open.
				if (StringUtils.isNotEmpty(buffer.toString())) {
					try {
						// The reminder row and its per-weekday rows are written in one
						// transaction. setTransactionSuccessful is reached only when every save
						// returns without throwing.
						db.beginTransaction();
						AttendanceRemindEntity entity = new AttendanceRemindEntity();
						entity.setUid(uid);
						entity.setCreate_time(System.currentTimeMillis());
						entity.setOpen(0);
						entity.setType(0);
						entity.setHour(calendar.get(Calendar.HOUR_OF_DAY));
						entity.setMin(calendar.get(Calendar.MINUTE));
						entity.setWeek(buffer.toString());
						entity.setRepeat(isRepeat);
						// The clock rows below store entity.getId() as remindId, so they rely on
						// this call having filled in the id of the new row.
						db.saveBindId(entity);

						// Today's weekday, in the same 1 to 7 numbering, is passed to
						// getDateByWeek together with each target weekday.
						int bWeek = calendar.get(Calendar.DAY_OF_WEEK);//今天是星期几
						// split drops the trailing empty piece, so "2,1," yields {"2","1"}. The
						// isNotEmpty check skips any other empty piece.
						String[] tWeeks = buffer.toString().split(",");

						for (String week : tWeeks) {
							if (StringUtils.isNotEmpty(week)) {
								AttendanceRemindClockEntity entity2 = new AttendanceRemindClockEntity();
								entity2.setUid(uid);
								entity2.setType(0);
								entity2.setRemindId(entity.getId());
								// Each piece is a single digit from 1 to 7, appended above, so
								// parseInt receives only those digits.
								entity2.setWeek(Integer.parseInt(week));
								entity2.setRemindtime(DateTimeUtils.getDateByWeek(bWeek, Integer.parseInt(week), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
								entity2.setRepeat(isRepeat);
								db.save(entity2);
							}
						}

						db.setTransactionSuccessful();
					} catch (Exception e) {
						UIUtil.toastById(R.string.addfail, Toast.LENGTH_SHORT);
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}
					updateList();
					dialog.dismiss();
				} else {
					UIUtil.toastById(R.string.select_week, Toast.LENGTH_SHORT);
				}
			}
		});
		// The picker uses 24-hour mode to match the HOUR_OF_DAY values that are read from and
		// written to calendar.
		tp_timepicker.setIs24HourView(true);
		//初始显示当前时间
		tp_timepicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		tp_timepicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// The content view and window settings are applied after show. setContentView then
		// replaces the content AlertDialog installs when first shown, and the window is laid out
		// full width at the bottom.
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
	}

	/**
	 * Opens the same dialog prefilled from a stored reminder. On finish, the entity is updated in
	 * place, and its clock rows are deleted and written again rather than added to.
	 */
	public void udpateTimeView(final AttendanceRemindEntity entity) {
		final Calendar calendar = Calendar.getInstance();
		// Starts from today's date with the stored hour and minute, so finishing without touching
		// the picker keeps them.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), entity.getHour(), entity.getMin(), 0);
		Builder builder = new Builder(this);
		// Loads the stored flag into the shared field, which the repeat row toggles and the finish
		// handler saves.
		isRepeat = entity.getRepeat();
		String weeks = entity.getWeek();

		final AlertDialog dialog = builder.create();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.diglog_remind_timepicker, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);
		final LinearLayout ll_week1 = (LinearLayout) view.findViewById(R.id.ll_week1);
		final TextView tv_week1 = (TextView) view.findViewById(R.id.tv_week1);
		final View v_week1 = view.findViewById(R.id.v_week1);
		final LinearLayout ll_week2 = (LinearLayout) view.findViewById(R.id.ll_week2);
		final TextView tv_week2 = (TextView) view.findViewById(R.id.tv_week2);
		final View v_week2 = view.findViewById(R.id.v_week2);
		final LinearLayout ll_week3 = (LinearLayout) view.findViewById(R.id.ll_week3);
		final TextView tv_week3 = (TextView) view.findViewById(R.id.tv_week3);
		final View v_week3 = view.findViewById(R.id.v_week3);
		final LinearLayout ll_week4 = (LinearLayout) view.findViewById(R.id.ll_week4);
		final TextView tv_week4 = (TextView) view.findViewById(R.id.tv_week4);
		final View v_week4 = view.findViewById(R.id.v_week4);
		final LinearLayout ll_week5 = (LinearLayout) view.findViewById(R.id.ll_week5);
		final TextView tv_week5 = (TextView) view.findViewById(R.id.tv_week5);
		final View v_week5 = view.findViewById(R.id.v_week5);
		final LinearLayout ll_week6 = (LinearLayout) view.findViewById(R.id.ll_week6);
		final TextView tv_week6 = (TextView) view.findViewById(R.id.tv_week6);
		final View v_week6 = view.findViewById(R.id.v_week6);
		final LinearLayout ll_week7 = (LinearLayout) view.findViewById(R.id.ll_week7);
		final TextView tv_week7 = (TextView) view.findViewById(R.id.tv_week7);
		final View v_week7 = view.findViewById(R.id.v_week7);
		LinearLayout ll_remind_repeat = (LinearLayout) view.findViewById(R.id.ll_remind_repeat);
		final ImageView iv_remind_repeat = (ImageView) view.findViewById(R.id.iv_remind_repeat);
		TimePicker tp_timepicker = (TimePicker) view.findViewById(R.id.tp_timepicker);

		tv_title.setText("选择时间");

		// Uses the same image mapping as the repeat toggle: 0 shows btn_check_on and 1 shows
		// btn_check_off.
		if (isRepeat == 0) {
			iv_remind_repeat.setBackgroundResource(R.drawable.btn_check_on);
		} else {
			iv_remind_repeat.setBackgroundResource(R.drawable.btn_check_off);
		}

		// Strings written by the finish handlers hold single digits separated by commas, so
		// contains finds exactly one weekday. For example, "2,1," marks rows 1 and 7. weeks must
		// not be null here, because contains is called on it.
		if (weeks.contains("2")) {
			tv_week1.setTextColor(getResources().getColor(R.color.attendance_last_left));
			v_week1.setVisibility(View.VISIBLE);
		} else {
			tv_week1.setTextColor(getResources().getColor(R.color.GRAY));
			v_week1.setVisibility(View.INVISIBLE);
		}

		if (weeks.contains("3")) {
			tv_week2.setTextColor(getResources().getColor(R.color.attendance_last_left));
			v_week2.setVisibility(View.VISIBLE);
		} else {
			tv_week2.setTextColor(getResources().getColor(R.color.GRAY));
			v_week2.setVisibility(View.INVISIBLE);
		}

		if (weeks.contains("4")) {
			tv_week3.setTextColor(getResources().getColor(R.color.attendance_last_left));
			v_week3.setVisibility(View.VISIBLE);
		} else {
			tv_week3.setTextColor(getResources().getColor(R.color.GRAY));
			v_week3.setVisibility(View.INVISIBLE);
		}

		if (weeks.contains("5")) {
			tv_week4.setTextColor(getResources().getColor(R.color.attendance_last_left));
			v_week4.setVisibility(View.VISIBLE);
		} else {
			tv_week4.setTextColor(getResources().getColor(R.color.GRAY));
			v_week4.setVisibility(View.INVISIBLE);
		}

		if (weeks.contains("6")) {
			tv_week5.setTextColor(getResources().getColor(R.color.attendance_last_left));
			v_week5.setVisibility(View.VISIBLE);
		} else {
			tv_week5.setTextColor(getResources().getColor(R.color.GRAY));
			v_week5.setVisibility(View.INVISIBLE);
		}

		if (weeks.contains("7")) {
			tv_week6.setTextColor(getResources().getColor(R.color.attendance_last_left));
			v_week6.setVisibility(View.VISIBLE);
		} else {
			tv_week6.setTextColor(getResources().getColor(R.color.GRAY));
			v_week6.setVisibility(View.INVISIBLE);
		}

		if (weeks.contains("1")) {
			tv_week7.setTextColor(getResources().getColor(R.color.attendance_last_left));
			v_week7.setVisibility(View.VISIBLE);
		} else {
			tv_week7.setTextColor(getResources().getColor(R.color.GRAY));
			v_week7.setVisibility(View.INVISIBLE);
		}


		ll_week1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v_week1.getVisibility() == View.INVISIBLE) {
					tv_week1.setTextColor(getResources().getColor(R.color.attendance_last_left));
					v_week1.setVisibility(View.VISIBLE);
				} else {
					tv_week1.setTextColor(getResources().getColor(R.color.GRAY));
					v_week1.setVisibility(View.INVISIBLE);
				}
			}
		});

		ll_week2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v_week2.getVisibility() == View.INVISIBLE) {
					tv_week2.setTextColor(getResources().getColor(R.color.attendance_last_left));
					v_week2.setVisibility(View.VISIBLE);
				} else {
					tv_week2.setTextColor(getResources().getColor(R.color.GRAY));
					v_week2.setVisibility(View.INVISIBLE);
				}
			}
		});

		ll_week3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v_week3.getVisibility() == View.INVISIBLE) {
					tv_week3.setTextColor(getResources().getColor(R.color.attendance_last_left));
					v_week3.setVisibility(View.VISIBLE);
				} else {
					tv_week3.setTextColor(getResources().getColor(R.color.GRAY));
					v_week3.setVisibility(View.INVISIBLE);
				}
			}
		});

		ll_week4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v_week4.getVisibility() == View.INVISIBLE) {
					tv_week4.setTextColor(getResources().getColor(R.color.attendance_last_left));
					v_week4.setVisibility(View.VISIBLE);
				} else {
					tv_week4.setTextColor(getResources().getColor(R.color.GRAY));
					v_week4.setVisibility(View.INVISIBLE);
				}
			}
		});

		ll_week5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v_week5.getVisibility() == View.INVISIBLE) {
					tv_week5.setTextColor(getResources().getColor(R.color.attendance_last_left));
					v_week5.setVisibility(View.VISIBLE);
				} else {
					tv_week5.setTextColor(getResources().getColor(R.color.GRAY));
					v_week5.setVisibility(View.INVISIBLE);
				}
			}
		});

		ll_week6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v_week6.getVisibility() == View.INVISIBLE) {
					tv_week6.setTextColor(getResources().getColor(R.color.attendance_last_left));
					v_week6.setVisibility(View.VISIBLE);
				} else {
					tv_week6.setTextColor(getResources().getColor(R.color.GRAY));
					v_week6.setVisibility(View.INVISIBLE);
				}
			}
		});

		ll_week7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v_week7.getVisibility() == View.INVISIBLE) {
					tv_week7.setTextColor(getResources().getColor(R.color.attendance_last_left));
					v_week7.setVisibility(View.VISIBLE);
				} else {
					tv_week7.setTextColor(getResources().getColor(R.color.GRAY));
					v_week7.setVisibility(View.INVISIBLE);
				}
			}
		});

		ll_remind_repeat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRepeat == 0) {
					isRepeat = 1;
					iv_remind_repeat.setBackgroundResource(R.drawable.btn_check_off);
				} else {
					isRepeat = 0;
					iv_remind_repeat.setBackgroundResource(R.drawable.btn_check_on);
				}
			}
		});

		tp_timepicker.setOnTimeChangedListener(new OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, 0);
			}
		});

		tv_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the same comma-terminated weekday list as createTimeView, from the
				// markers as they stand now.
				StringBuffer buffer = new StringBuffer();
				if (v_week1.getVisibility() == View.VISIBLE) {
					buffer.append("2" + ",");
				}
				if (v_week2.getVisibility() == View.VISIBLE) {
					buffer.append("3" + ",");
				}
				if (v_week3.getVisibility() == View.VISIBLE) {
					buffer.append("4" + ",");
				}
				if (v_week4.getVisibility() == View.VISIBLE) {
					buffer.append("5" + ",");
				}
				if (v_week5.getVisibility() == View.VISIBLE) {
					buffer.append("6" + ",");
				}
				if (v_week6.getVisibility() == View.VISIBLE) {
					buffer.append("7" + ",");
				}
				if (v_week7.getVisibility() == View.VISIBLE) {
					buffer.append("1" + ",");
				}
				if (StringUtils.isNotEmpty(buffer.toString())) {
					try {
						db.beginTransaction();
						// Copies the dialog's time, weekdays and repeat flag into the loaded
						// entity, then writes it back under its existing id.
						entity.setHour(calendar.get(Calendar.HOUR_OF_DAY));
						entity.setMin(calendar.get(Calendar.MINUTE));
						entity.setWeek(buffer.toString());
						entity.setRepeat(isRepeat);
						db.update(entity);

						// Every clock row of this reminder is removed before the new ones are
						// saved. Without this, weekdays that were cleared would keep their rows,
						// and kept weekdays would get duplicates.
						db.deleteByWhere(AttendanceRemindClockEntity.class, "remindId=" + entity.getId());

						// Today's weekday is taken again, so the new reminder times are computed
						// from the day of the edit.
						int bWeek = calendar.get(Calendar.DAY_OF_WEEK);//今天是星期几
						String[] tWeeks = buffer.toString().split(",");

						for (String week : tWeeks) {
							if (StringUtils.isNotEmpty(week)) {
								AttendanceRemindClockEntity entity2 = new AttendanceRemindClockEntity();
								entity2.setUid(uid);
								entity2.setType(0);
								entity2.setRemindId(entity.getId());
								entity2.setWeek(Integer.parseInt(week));
								entity2.setRemindtime(DateTimeUtils.getDateByWeek(bWeek, Integer.parseInt(week), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
								entity2.setRepeat(isRepeat);
								db.save(entity2);
							}
						}

						db.setTransactionSuccessful();
					} catch (Exception e) {
						// Follows the same failure path as in createTimeView, but with the
						// update_fail message.
						UIUtil.toastById(R.string.update_fail, Toast.LENGTH_SHORT);
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}
					updateList();
					dialog.dismiss();
				} else {
					UIUtil.toastById(R.string.select_week, Toast.LENGTH_SHORT);
				}
			}
		});


		tp_timepicker.setIs24HourView(true);
		// The hour comes from calendar and the minute from the entity. Both were set from the
		// entity above, so the two agree when the dialog opens.
		tp_timepicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		tp_timepicker.setCurrentMinute(entity.getMin());

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The window animation style is set last, after the window exists because show has been
		// called.
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
	}
}
