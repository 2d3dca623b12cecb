/*
 * Lets the user pick a start and an end date-time and, optionally, build reminder lists, then
 * hands everything back to the calling screen as intent extras. onCreate runs initView,
 * initListener and initPage in that order, loading the incoming extras into the calendars mDate1
 * and mDate2 and into two TaskTime lists, one of weekly reminders and one of dated reminders. Each
 * clickable row opens a bottom dialog whose pickers write straight into a shared calendar field,
 * and a finished dialog copies that value into the displayed text or into a list entry. After
 * every add, edit or delete, updateWeekView and updateDateView rebuild their rows from scratch and
 * highlight one list, recorded in reward_type as the active reminder kind. The confirm button
 * validates the two calendars and returns the start and end texts plus both lists, serialized as
 * JSON array strings in the same shape initPage parses.
 */
package com.id10000.ui.tasklaunch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.dialog.DateTimePicker;
import com.id10000.frame.dialog.DateTimePicker.OnDateTimeChangedListener;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.tasklaunch.entity.TaskTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

/**
 * 起始时间
 * 
 */
public class TaskLaunchTimeActivity extends BaseActivity {
    /**
     * Pixels per dp for this display, read in onCreate before initView uses it to pad the two add
     * views; for example, a density of 2.0 turns the 14 dp horizontal padding into 28 px.
     */
    private float density;
    private ImageView back;
    /**
     * close and back both just finish the screen, while right is the confirm button that validates
     * the dates and returns a result.
     */
    private TextView close, right;
    private ScrollView main_scroll;
    private RelativeLayout start_ry, end_ry;
    private TextView start_time, end_time;
    private CheckBox remind;
    private LinearLayout remind_ly, addweek_ly, adddate_ly;
    private TextView addweek_tip, adddate_tip, addweek, adddate;
    /**
     * Raw start and end strings taken from the incoming intent, expected as "year-month-day
     * hour:minute" because initPage splits them on a space, then on dashes and colons.
     */
    private String begin_day, end_day;
    /**
     * Start date-time. It is edited live by the picker dialog of createTimeView1 type 1 and
     * compared against mDate2 on confirm.
     */
    private Calendar mDate1 = Calendar.getInstance();
    /**
     * End date-time, edited live by createTimeView1 type 2; on confirm it must be later than
     * mDate1 and not earlier than the current time.
     */
    private Calendar mDate2 = Calendar.getInstance();
    /**
     * Working time for the weekly reminder dialog. It is a field, so a new weekly reminder opens
     * at whatever time the previous weekly dialog left here.
     */
    private Calendar mDate3 = Calendar.getInstance();
    /**
     * Working date-time for the dated reminder dialog; it starts as the creation time and
     * afterwards keeps the last value any date dialog reached.
     */
    private Calendar mDate4 = Calendar.getInstance();
    /**
     * Weekly reminders: each entry holds hour, minute and a week string of comma-separated day
     * digits 1 to 7, such as "1,3,5". datelist entries hold hour, minute and a "yyyy-MM-dd" date
     * instead.
     */
    private List<TaskTime> weeklist = new ArrayList<TaskTime>();
    private List<TaskTime> datelist = new ArrayList<TaskTime>();
    /**
     * Set from the incoming extra and overwritten whenever a reminder dialog is finished, so it
     * names the list the user touched last. getReturnIntent reports this kind but falls back to
     * the other list if this one is empty.
     */
    private int reward_type = 0;// 0：不提醒
                                // 1：每周重复提醒
                                // 2：指定日期提醒

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // activity and layoutId are inherited fields assigned before super.onCreate runs, so the
        // superclass call already sees them.
        activity = this;
        layoutId = R.layout.activity_tasklaunchtime;

        super.onCreate(savedInstanceState);
        // The density must be known before initView builds the padded add views below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;

        // initView must come first because it creates the addweek and adddate views that
        // initListener attaches click handlers to; initPage then fills the lists and redraws them.
        initView();
        initListener();
        initPage();
    }


    private void initView() {
        back = (ImageView)findViewById(R.id.back);
        // No setResult is called on this path, so the caller receives RESULT_CANCELED.
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UIUtil.closeSoftKeyboard(TaskLaunchTimeActivity.this);
                finish();
            }
        });
        close = (TextView)findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UIUtil.closeSoftKeyboard(TaskLaunchTimeActivity.this);
                finish();
            }
        });
        right = (TextView)findViewById(R.id.right);
        right.setOnTouchListener(new ButtonTouchListener());
        // Confirm handler: a result is returned only after the checks below pass; any failing
        // check shows a toast and leaves the screen open.
        right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Equal instants are rejected too; for example, start 10:00 and end 10:00 on the
                // same day shows the first toast.
                if (mDate1.getTimeInMillis() >= mDate2.getTimeInMillis()) {
                    UIUtil.toastByText(TaskLaunchTimeActivity.this, "开始时间不能大于截止时间", Toast.LENGTH_SHORT);
                } else {
                    // An end time already in the past is rejected even when it is after the start.
                    if (mDate2.getTimeInMillis() < System.currentTimeMillis()) {
                        UIUtil.toastByText(TaskLaunchTimeActivity.this, "截止时间不能小于当前时间", Toast.LENGTH_SHORT);
                    } else {
                        if (mDate2.getTimeInMillis() < mDate1.getTimeInMillis()) {
                            UIUtil.toastByText(TaskLaunchTimeActivity.this, "截止时间不能小于开始时间", Toast.LENGTH_SHORT);
                        } else {
                            // The returned texts come from the TextViews, as explained in
                            // getReturnIntent.
                            setResult(RESULT_OK, getReturnIntent());
                            finish();
                        }
                    }
                }
            }
        });
        main_scroll = (ScrollView)findViewById(R.id.main_scroll);
        start_ry = (RelativeLayout)findViewById(R.id.start_ry);
        start_time = (TextView)findViewById(R.id.start_time);
        end_ry = (RelativeLayout)findViewById(R.id.end_ry);
        end_time = (TextView)findViewById(R.id.end_time);
        remind = (CheckBox)findViewById(R.id.remind);
        remind_ly = (LinearLayout)findViewById(R.id.remind_ly);
        addweek_ly = (LinearLayout)findViewById(R.id.addweek_ly);
        adddate_ly = (LinearLayout)findViewById(R.id.adddate_ly);
        addweek_tip = (TextView)findViewById(R.id.addweek_tip);
        adddate_tip = (TextView)findViewById(R.id.adddate_tip);

        // A single LayoutParams instance is shared by both add views: full width, content height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The add-reminder buttons are built in code rather than inflated from the layout, so each
        // list container can end with one. Each update method removes all child views and
        // re-appends its button last.
        addweek = new TextView(this);
        // The id lets the activity-wide onClick recognise this view and open the weekly dialog
        // with position -1.
        addweek.setId(R.id.addweek);
        addweek.setPadding((int)(14 * density), (int)(7 * density), (int)(14 * density), (int)(7 * density));
        addweek.setLayoutParams(params);
        addweek.setText("添加新的提醒");
        addweek.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addweek.setTextColor(getResources().getColor(R.color.red));
        addweek.setGravity(Gravity.RIGHT);
        // Both lists are still empty here, so this call only clears addweek_ly and places the add
        // button in it.
        updateWeekView(false);

        adddate = new TextView(this);
        // This id is R.id.addday, and that is the case onClick matches to open the dated reminder
        // dialog.
        adddate.setId(R.id.addday);
        adddate.setPadding((int)(14 * density), (int)(7 * density), (int)(14 * density), (int)(7 * density));
        adddate.setLayoutParams(params);
        adddate.setText("添加新的提醒");
        adddate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        adddate.setTextColor(getResources().getColor(R.color.red));
        adddate.setGravity(Gravity.RIGHT);
        // As with the weekly list, this only puts the add button into the still empty container.
        updateDateView(false);
    }


    private void initListener() {
        // The checkbox only shows or hides the reminder section; unchecking keeps both lists, but
        // getReturnIntent then sends no reminder extras at all.
        remind.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    remind_ly.setVisibility(View.VISIBLE);
                } else {
                    remind_ly.setVisibility(View.GONE);
                }
            }
        });
        // These rows use the activity itself as their click listener, and the onClick override
        // below dispatches on the view id.
        start_ry.setOnClickListener(this);
        end_ry.setOnClickListener(this);
        addweek.setOnClickListener(this);
        adddate.setOnClickListener(this);
    }


    /**
     * Loads the incoming extras. Start and end fall back to now and now plus one day, and the
     * reminder lists are parsed only when reward_type is positive.
     */
    private void initPage() {
        begin_day = getIntent().getStringExtra("begin_day");
        end_day = getIntent().getStringExtra("end_day");
        // Calendar months are zero-based, so the parsed month is reduced by one; "07" becomes 6.
        // The five-argument set leaves seconds and milliseconds at their values from
        // Calendar.getInstance.
        if (StringUtils.isNotEmpty(begin_day)) {
            String[] s = begin_day.split(" ");
            String[] s1 = s[0].split("-");
            String[] s2 = s[1].split(":");
            mDate1.set(Integer.parseInt(s1[0]), Integer.parseInt(s1[1]) - 1, Integer.parseInt(s1[2]),
                       Integer.parseInt(s2[0]), Integer.parseInt(s2[1]));
            // The given text is shown unchanged, not reformatted, and the tasklaunch_text6 color
            // marks a value as chosen. The default branch keeps the layout's own color.
            start_time.setText(begin_day);
            start_time.setTextColor(getResources().getColor(R.color.tasklaunch_text6));
        } else {
            // With no incoming start, the start is the current moment, shown through getTimeString
            // in the same format initPage parses.
            mDate1.setTimeInMillis(System.currentTimeMillis());
            start_time.setText(getTimeString(mDate1));
        }
        if (StringUtils.isNotEmpty(end_day)) {
            String[] s = end_day.split(" ");
            String[] s1 = s[0].split("-");
            String[] s2 = s[1].split(":");
            mDate2.set(Integer.parseInt(s1[0]), Integer.parseInt(s1[1]) - 1, Integer.parseInt(s1[2]),
                       Integer.parseInt(s2[0]), Integer.parseInt(s2[1]));
            end_time.setText(end_day);
            end_time.setTextColor(getResources().getColor(R.color.tasklaunch_text6));
        } else {
            // The default end is exactly one day after now; Calendar.add rolls the month and year
            // over when needed.
            mDate2.setTimeInMillis(System.currentTimeMillis());
            mDate2.add(Calendar.DATE, 1);
            end_time.setText(getTimeString(mDate2));
        }

        // A missing extra gives 0, so the reminder section stays unchecked and both lists stay
        // empty.
        reward_type = getIntent().getIntExtra("reward_type", 0);
        String remind1 = getIntent().getStringExtra("remind1");
        String remind2 = getIntent().getStringExtra("remind2");
        if (reward_type > 0) {
            remind.setChecked(true);
            remind_ly.setVisibility(View.VISIBLE);
            // All parsing for both lists runs in this one try block. If any step throws, the
            // entries parsed so far stay in the lists, the highlight and redraw step below is
            // skipped, and the stack trace is printed.
            try {
                // remind1 is an array of pairs: a "hour:minute" string and an array of day
                // numbers, the shape getWeekString writes. For example ["08:30",[1,3]] gives hour
                // 8, minute 30 and week "1,3", because each day is appended with a comma and the
                // last comma is trimmed.
                JSONArray jsonArray = new JSONArray(remind1);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray jsonArray2 = jsonArray.optJSONArray(i);
                    String hm = jsonArray2.optString(0);
                    StringBuffer sb = new StringBuffer();
                    JSONArray jsonArray3 = jsonArray2.optJSONArray(1);
                    for (int k = 0; k < jsonArray3.length(); k++) {
                        String s = jsonArray3.optString(k);
                        sb.append(s).append(",");
                    }
                    // The trailing comma is trimmed only when something was appended, so an empty
                    // day array leaves week as "".
                    if (sb.length() > 0) {
                        sb.delete(sb.length() - 1, sb.length());
                    }
                   
                    String[] hmarray = hm.split(":");
                    TaskTime tt = new TaskTime();
                    tt.hour = Integer.parseInt((hmarray[0]));
                    tt.minute = Integer.parseInt(hmarray[1]);
                    tt.week = sb.toString();
                    weeklist.add(tt);
                }

                // remind2 is an array of strings. The text before the first space becomes the
                // date, the text between that space and the first colon the hour, and the rest the
                // minute, so a time part of "07:05" gives hour 7 and minute 5.
                JSONArray jsonArrayy = new JSONArray(remind2);
                for (int i = 0; i < jsonArrayy.length(); i++) {
                    String s = jsonArrayy.optString(i);
                    TaskTime tt = new TaskTime();
                    tt.hour = Integer.parseInt(s.substring(s.indexOf(" ") + 1, s.indexOf(":")));
                    tt.minute = Integer.parseInt(s.substring(s.indexOf(":") + 1));
                    tt.date = s.substring(0, s.indexOf(" "));
                    datelist.add(tt);
                }
                // The active kind is highlighted and the other is drawn grey, with the two tip
                // colors swapped to match. Any positive value other than 1 or 2 leaves the parsed
                // lists undrawn.
                if (reward_type == 1) {
                    addweek_tip.setTextColor(getResources().getColor(R.color.dack_gray));
                    adddate_tip.setTextColor(getResources().getColor(R.color.half_black));
                    updateWeekView(true);
                    updateDateView(false);
                } else if (reward_type == 2) {
                    addweek_tip.setTextColor(getResources().getColor(R.color.half_black));
                    adddate_tip.setTextColor(getResources().getColor(R.color.dack_gray));
                    updateWeekView(false);
                    updateDateView(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The super call comes first, then the id decides the dialog: -1 opens the add mode of a
     * reminder dialog, and 1 or 2 chooses whether the start or the end calendar is edited.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.addday:
                createTimeView3(-1);

                break;
            case R.id.addweek:
                createTimeView2(-1);

                break;
            case R.id.start_ry:
                createTimeView1(1);
                break;
            case R.id.end_ry:
                createTimeView1(2);
                break;

            default:
                break;
        }
    }


    /**
     * Formats a calendar as "year-MM-dd HH:mm", zero-padding each field below 10. Month index 2
     * becomes "03", hour 9 becomes "09" and minute 45 stays "45". The result has the shape
     * initPage splits.
     */
    private String getTimeString(Calendar mDate) {
        String myear = mDate.get(Calendar.YEAR) + "";
        String mmonth, mday, mhour, mmin;
        if (mDate.get(Calendar.MONTH) + 1 < 10) {
            mmonth = "0" + (mDate.get(Calendar.MONTH) + 1);
        } else {
            mmonth = (mDate.get(Calendar.MONTH) + 1) + "";
        }
        if (mDate.get(Calendar.DAY_OF_MONTH) < 10) {
            mday = "0" + (mDate.get(Calendar.DAY_OF_MONTH));
        } else {
            mday = (mDate.get(Calendar.DAY_OF_MONTH)) + "";
        }
        if (mDate.get(Calendar.HOUR_OF_DAY) < 10) {
            mhour = "0" + (mDate.get(Calendar.HOUR_OF_DAY));
        } else {
            mhour = (mDate.get(Calendar.HOUR_OF_DAY)) + "";
        }
        if (mDate.get(Calendar.MINUTE) < 10) {
            mmin = "0" + (mDate.get(Calendar.MINUTE));
        } else {
            mmin = (mDate.get(Calendar.MINUTE)) + "";
        }

        StringBuffer sb = new StringBuffer();
        sb.append(myear).append("-").append(mmonth).append("-").append(mday).append(" ").append(mhour).append(":").append(mmin);
        return sb.toString();
    }


    /**
     * Opens a two-step bottom dialog for the start (type 1) or end (type 2). The first finish tap
     * swaps the date picker for the time picker, and the second dismisses the dialog and shows the
     * chosen value. The pickers write into the calendar as they move.
     */
    private void createTimeView1(final int type) {// 日期
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.diglog_timepicker2, null);
        final TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
        final TextView tv_finish = (TextView)view.findViewById(R.id.tv_finish);
        final DatePicker dp_datepicker = (DatePicker)view.findViewById(R.id.dp_datepicker);
        final TimePicker dp_timepicker = (TimePicker)view.findViewById(R.id.dp_timepicker);
        tv_title.setText("请选择日期");
        dp_datepicker.setVisibility(View.VISIBLE);
        dp_timepicker.setVisibility(View.GONE);
        tv_finish.setOnClickListener(new OnClickListener() {

            // The listener object is created anew for each dialog, so every dialog starts on the
            // date step.
            boolean shoudDis = false;


            @Override
            public void onClick(View v) {
                if (shoudDis) {
                    dialog.dismiss();
                    // The text is rebuilt from the calendar, so it shows exactly what the pickers
                    // set, padded by getTimeString.
                    if (type == 1) {
                        start_time.setTextColor(getResources().getColor(R.color.tasklaunch_text6));
                        start_time.setText(getTimeString(mDate1));
                    } else if (type == 2) {
                        end_time.setTextColor(getResources().getColor(R.color.tasklaunch_text6));
                        end_time.setText(getTimeString(mDate2));
                    }

                } else {
                    shoudDis = true;
                    tv_title.setText("请选择时间");
                    dp_datepicker.setVisibility(View.GONE);
                    dp_timepicker.setVisibility(View.VISIBLE);
                }
            }
        });

        if (type == 1) {
            // init puts the date picker on the calendar's current date and attaches a listener
            // that writes year, month and day straight into mDate1.
            dp_datepicker.init(mDate1.get(Calendar.YEAR), mDate1.get(Calendar.MONTH), mDate1.get(Calendar.DAY_OF_MONTH),
                               new DatePicker.OnDateChangedListener() {


                                   @Override
                                   public void onDateChanged(DatePicker picker, int year, int month, int day) {
                                       mDate1.set(Calendar.YEAR, year);
                                       mDate1.set(Calendar.MONTH, month);
                                       mDate1.set(Calendar.DAY_OF_MONTH, day);

                                   }
                               });
            dp_timepicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                @Override
                public void onTimeChanged(TimePicker picker, int hour, int min) {
                    mDate1.set(Calendar.HOUR_OF_DAY, hour);
                    mDate1.set(Calendar.MINUTE, min);
                }
            });
            // The listener is already attached, so setting the hour fires it with the picker's own
            // minute; the minute is therefore read first.
            dp_timepicker.setIs24HourView(true);
            int minute = mDate1.get(Calendar.MINUTE);
            dp_timepicker.setCurrentHour(mDate1.get(Calendar.HOUR_OF_DAY));
            dp_timepicker.setCurrentMinute(minute);
        } else if (type == 2) {
            // Same wiring as the start branch, but against mDate2.
            dp_datepicker.init(mDate2.get(Calendar.YEAR), mDate2.get(Calendar.MONTH), mDate2.get(Calendar.DAY_OF_MONTH),
                               new DatePicker.OnDateChangedListener() {

                                   @Override
                                   public void onDateChanged(DatePicker picker, int year, int month, int day) {
                                       mDate2.set(Calendar.YEAR, year);
                                       mDate2.set(Calendar.MONTH, month);
                                       mDate2.set(Calendar.DAY_OF_MONTH, day);

                                   }
                               });
            dp_timepicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                @Override
                public void onTimeChanged(TimePicker picker, int hour, int min) {
                    mDate2.set(Calendar.HOUR_OF_DAY, hour);
                    mDate2.set(Calendar.MINUTE, min);
                }
            });
            dp_timepicker.setIs24HourView(true);
            int minute = mDate2.get(Calendar.MINUTE);
            dp_timepicker.setCurrentHour(mDate2.get(Calendar.HOUR_OF_DAY));
            dp_timepicker.setCurrentMinute(minute);
        }
        // Captured after the time picker is primed, when the calendar again holds its value from
        // before the dialog. Cancelling by the back key or a touch outside restores that value and
        // undoes every picker move. Dismissing through the finish button does not fire onCancel,
        // so finished choices stay.
        final long oldTime = (type == 1 ? mDate1 : mDate2).getTimeInMillis();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface d) {
                (type == 1 ? mDate1 : mDate2).setTimeInMillis(oldTime);
            }
        });
        // A touch outside cancels the dialog and so runs the restore above.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        // Once the dialog is shown, its window is anchored to the bottom of the screen, stretched
        // to full width and given the dialogstyle animation.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // 设置宽度为整个屏幕大小
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle);

    }


    /**
     * Opens the weekly reminder dialog: position -1 adds a new entry, and any other value edits
     * weeklist at that index. Each day's selected state lives only in the visibility of its
     * v_weekN marker, which the finish handler reads back.
     */
    private void createTimeView2(final int position) { // 周几
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.diglog_remind_timepicker, null);
        LinearLayout ll_remind_repeat = (LinearLayout)view.findViewById(R.id.ll_remind_repeat);
        // The repeat row of this shared layout is hidden because the weekly days already express
        // repetition.
        ll_remind_repeat.setVisibility(View.GONE);
        TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
        tv_title.setText("选择时间");
        TextView tv_finish = (TextView)view.findViewById(R.id.tv_finish);
        LinearLayout ll_week1 = (LinearLayout)view.findViewById(R.id.ll_week1);
        final TextView tv_week1 = (TextView)view.findViewById(R.id.tv_week1);
        final View v_week1 = view.findViewById(R.id.v_week1);
        LinearLayout ll_week2 = (LinearLayout)view.findViewById(R.id.ll_week2);
        final TextView tv_week2 = (TextView)view.findViewById(R.id.tv_week2);
        final View v_week2 = view.findViewById(R.id.v_week2);
        LinearLayout ll_week3 = (LinearLayout)view.findViewById(R.id.ll_week3);
        final TextView tv_week3 = (TextView)view.findViewById(R.id.tv_week3);
        final View v_week3 = view.findViewById(R.id.v_week3);
        LinearLayout ll_week4 = (LinearLayout)view.findViewById(R.id.ll_week4);
        final TextView tv_week4 = (TextView)view.findViewById(R.id.tv_week4);
        final View v_week4 = view.findViewById(R.id.v_week4);
        LinearLayout ll_week5 = (LinearLayout)view.findViewById(R.id.ll_week5);
        final TextView tv_week5 = (TextView)view.findViewById(R.id.tv_week5);
        final View v_week5 = view.findViewById(R.id.v_week5);
        LinearLayout ll_week6 = (LinearLayout)view.findViewById(R.id.ll_week6);
        final TextView tv_week6 = (TextView)view.findViewById(R.id.tv_week6);
        final View v_week6 = view.findViewById(R.id.v_week6);
        LinearLayout ll_week7 = (LinearLayout)view.findViewById(R.id.ll_week7);
        final TextView tv_week7 = (TextView)view.findViewById(R.id.tv_week7);
        final View v_week7 = view.findViewById(R.id.v_week7);

        // Edit mode preloads the entry's time into mDate3 and marks each day whose digit appears
        // in the week string. In add mode the markers keep the layout's defaults and mDate3 keeps
        // its last value.
        if (position != -1) {// 编辑
            TaskTime entity = weeklist.get(position);
            if (entity != null) {
                mDate3.set(Calendar.HOUR_OF_DAY, entity.hour);
                mDate3.set(Calendar.MINUTE, entity.minute);
                // A substring check, so a week string "1,3,5" marks days 1, 3 and 5 and leaves the
                // rest grey and unmarked.
                if (entity.week.contains("1")) {
                    tv_week1.setTextColor(getResources().getColor(R.color.attendance_last_left));
                    v_week1.setVisibility(View.VISIBLE);
                } else {
                    tv_week1.setTextColor(getResources().getColor(R.color.GRAY));
                    v_week1.setVisibility(View.INVISIBLE);
                }
                if (entity.week.contains("2")) {
                    tv_week2.setTextColor(getResources().getColor(R.color.attendance_last_left));
                    v_week2.setVisibility(View.VISIBLE);
                } else {
                    tv_week2.setTextColor(getResources().getColor(R.color.GRAY));
                    v_week2.setVisibility(View.INVISIBLE);
                }
                if (entity.week.contains("3")) {
                    tv_week3.setTextColor(getResources().getColor(R.color.attendance_last_left));
                    v_week3.setVisibility(View.VISIBLE);
                } else {
                    tv_week3.setTextColor(getResources().getColor(R.color.GRAY));
                    v_week3.setVisibility(View.INVISIBLE);
                }
                if (entity.week.contains("4")) {
                    tv_week4.setTextColor(getResources().getColor(R.color.attendance_last_left));
                    v_week4.setVisibility(View.VISIBLE);
                } else {
                    tv_week4.setTextColor(getResources().getColor(R.color.GRAY));
                    v_week4.setVisibility(View.INVISIBLE);
                }
                if (entity.week.contains("5")) {
                    tv_week5.setTextColor(getResources().getColor(R.color.attendance_last_left));
                    v_week5.setVisibility(View.VISIBLE);
                } else {
                    tv_week5.setTextColor(getResources().getColor(R.color.GRAY));
                    v_week5.setVisibility(View.INVISIBLE);
                }
                if (entity.week.contains("6")) {
                    tv_week6.setTextColor(getResources().getColor(R.color.attendance_last_left));
                    v_week6.setVisibility(View.VISIBLE);
                } else {
                    tv_week6.setTextColor(getResources().getColor(R.color.GRAY));
                    v_week6.setVisibility(View.INVISIBLE);
                }
                if (entity.week.contains("7")) {
                    tv_week7.setTextColor(getResources().getColor(R.color.attendance_last_left));
                    v_week7.setVisibility(View.VISIBLE);
                } else {
                    tv_week7.setTextColor(getResources().getColor(R.color.GRAY));
                    v_week7.setVisibility(View.INVISIBLE);
                }
            }
        }
        final TimePicker tp_timepicker = (TimePicker)view.findViewById(R.id.tp_timepicker);

        // Each day row toggles its marker between VISIBLE and INVISIBLE and recolors its label to
        // match.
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
        // Only the hour and minute come from the picker; the date part of mDate3 is kept and the
        // seconds are zeroed.
        tp_timepicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker picker, int hourr, int minn) {
                mDate3.set(mDate3.get(Calendar.YEAR), mDate3.get(Calendar.MONTH), mDate3.get(Calendar.DAY_OF_MONTH),
                           hourr, minn, 0);
            }
        });
        // Collects the marked days in ascending order, such as "1,3,". With no day marked it shows
        // a toast and leaves the dialog open.
        tv_finish.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StringBuffer buffer = new StringBuffer();
                if (v_week1.getVisibility() == View.VISIBLE) {
                    buffer.append("1,");
                }
                if (v_week2.getVisibility() == View.VISIBLE) {
                    buffer.append("2,");
                }
                if (v_week3.getVisibility() == View.VISIBLE) {
                    buffer.append("3,");
                }
                if (v_week4.getVisibility() == View.VISIBLE) {
                    buffer.append("4,");
                }
                if (v_week5.getVisibility() == View.VISIBLE) {
                    buffer.append("5,");
                }
                if (v_week6.getVisibility() == View.VISIBLE) {
                    buffer.append("6,");
                }
                if (v_week7.getVisibility() == View.VISIBLE) {
                    buffer.append("7,");
                }
                if (StringUtils.isNotEmpty(buffer.toString())) {
                    dialog.dismiss();
                    // Any successful finish, add or edit, makes weekly reminders the active kind.
                    reward_type = 1;
                    addweek_tip.setTextColor(getResources().getColor(R.color.dack_gray));
                    adddate_tip.setTextColor(getResources().getColor(R.color.half_black));
                    try {
                        // The trailing comma is dropped, so "1,3," is stored as "1,3".
                        buffer = buffer.delete(buffer.length() - 1, buffer.length());
                        if (position == -1) {
                            TaskTime entity = new TaskTime();
                            entity.hour = mDate3.get(Calendar.HOUR_OF_DAY);
                            entity.minute = mDate3.get(Calendar.MINUTE);
                            entity.week = buffer.toString();
                            weeklist.add(entity);
                        } else {
                            TaskTime entity = weeklist.get(position);
                            if (entity != null) {
                                entity.hour = mDate3.get(Calendar.HOUR_OF_DAY);
                                entity.minute = mDate3.get(Calendar.MINUTE);
                                entity.week = buffer.toString();
                            }
                        }
                        // The weekly list is redrawn highlighted and the dated list grey, matching
                        // the new reward_type.
                        updateWeekView(true);
                        updateDateView(false);

                        // Scrolling runs 100 ms later on the UI thread, after the rebuilt rows
                        // have had a chance to lay out. ScrollView clamps the offset, so scrolling
                        // by its own height lands at the bottom of taller content.
                        PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {

                            @Override
                            public void run() {
                                main_scroll.scrollTo(0, main_scroll.getHeight());
                            }
                        }, 100);
                    } catch (Exception e) {
                        UIUtil.toastById(R.string.addfail, Toast.LENGTH_SHORT);
                        e.printStackTrace();
                    }
                } else {
                    UIUtil.toastById(R.string.select_week, Toast.LENGTH_SHORT);
                }
            }
        });
        // As in the start and end dialog, the minute is saved before setCurrentHour fires the
        // attached listener.
        tp_timepicker.setIs24HourView(true);
        int minute = mDate3.get(Calendar.MINUTE);
        tp_timepicker.setCurrentHour(mDate3.get(Calendar.HOUR_OF_DAY));
        tp_timepicker.setCurrentMinute(minute);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // 设置宽度为整个屏幕大小
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
    }


    /**
     * Rebuilds every weekly row from weeklist and re-appends the add button at the end. select
     * decides whether the days and time use the highlight color or grey.
     */
    private void updateWeekView(boolean select) {
        addweek_ly.removeAllViews();
        for (int i = 0; i < weeklist.size(); i++) {
            TaskTime entity = weeklist.get(i);
            String weeks = entity.week;
            View convertView = LayoutInflater.from(this).inflate(R.layout.item_attendance_remind, null);
            TextView tv_title = (TextView)convertView.findViewById(R.id.tv_title);
            LinearLayout ll_remind = (LinearLayout)convertView.findViewById(R.id.ll_remind);
            LinearLayout ll_del = (LinearLayout)convertView.findViewById(R.id.ll_del);
            TextView tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            ImageView iv_repeat = (ImageView)convertView.findViewById(R.id.iv_repeat);
            TextView tv_week1 = (TextView)convertView.findViewById(R.id.tv_week1);
            TextView tv_week2 = (TextView)convertView.findViewById(R.id.tv_week2);
            TextView tv_week3 = (TextView)convertView.findViewById(R.id.tv_week3);
            TextView tv_week4 = (TextView)convertView.findViewById(R.id.tv_week4);
            TextView tv_week5 = (TextView)convertView.findViewById(R.id.tv_week5);
            TextView tv_week6 = (TextView)convertView.findViewById(R.id.tv_week6);
            TextView tv_week7 = (TextView)convertView.findViewById(R.id.tv_week7);
            // The index is captured per row. Because the whole list is rebuilt after every change,
            // row indices always match list indices for the delete and edit handlers.
            final int position = i;
            iv_repeat.setVisibility(View.GONE);
            ll_del.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Type 1 tells delBuilder to remove the entry from weeklist.
                    delBuilder(1, position);

                }
            });
            ll_remind.setBackgroundResource(R.drawable.list_strip_click);
            ll_remind.setFocusable(true);
            ll_remind.setClickable(true);
            // 编辑操作
            ll_remind.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    createTimeView2(position);
                }
            });

            // Titles are numbered from 1, so the first entry reads "提醒1".
            tv_title.setText("提醒" + (i + 1));
            // A day is highlighted only when it is in the week string and select is true; every
            // other case is grey.
            if (weeks.contains("1")) {
                if (select) {
                    tv_week1.setTextColor(getResources().getColor(R.color.attendance_last_left));

                } else {
                    tv_week1.setTextColor(getResources().getColor(R.color.GRAY));
                }
            } else {
                tv_week1.setTextColor(getResources().getColor(R.color.GRAY));
            }
            if (weeks.contains("2")) {
                if (select) {
                    tv_week2.setTextColor(getResources().getColor(R.color.attendance_last_left));

                } else {
                    tv_week2.setTextColor(getResources().getColor(R.color.GRAY));
                }
            } else {
                tv_week2.setTextColor(getResources().getColor(R.color.GRAY));
            }
            if (weeks.contains("3")) {
                if (select) {
                    tv_week3.setTextColor(getResources().getColor(R.color.attendance_last_left));

                } else {
                    tv_week3.setTextColor(getResources().getColor(R.color.GRAY));
                }
            } else {
                tv_week3.setTextColor(getResources().getColor(R.color.GRAY));
            }
            if (weeks.contains("4")) {
                if (select) {
                    tv_week4.setTextColor(getResources().getColor(R.color.attendance_last_left));

                } else {
                    tv_week4.setTextColor(getResources().getColor(R.color.GRAY));
                }
            } else {
                tv_week4.setTextColor(getResources().getColor(R.color.GRAY));
            }
            if (weeks.contains("5")) {
                if (select) {
                    tv_week5.setTextColor(getResources().getColor(R.color.attendance_last_left));

                } else {
                    tv_week5.setTextColor(getResources().getColor(R.color.GRAY));
                }
            } else {
                tv_week5.setTextColor(getResources().getColor(R.color.GRAY));
            }
            if (weeks.contains("6")) {
                if (select) {
                    tv_week6.setTextColor(getResources().getColor(R.color.attendance_last_left));

                } else {
                    tv_week6.setTextColor(getResources().getColor(R.color.GRAY));
                }
            } else {
                tv_week6.setTextColor(getResources().getColor(R.color.GRAY));
            }
            if (weeks.contains("7")) {
                if (select) {
                    tv_week7.setTextColor(getResources().getColor(R.color.attendance_last_left));

                } else {
                    tv_week7.setTextColor(getResources().getColor(R.color.GRAY));
                }
            } else {
                tv_week7.setTextColor(getResources().getColor(R.color.GRAY));
            }
            tv_time.setText(DateUtil.getTimeString(entity.hour) + ":" + DateUtil.getTimeString(entity.minute));
            if (select) {
                tv_time.setTextColor(getResources().getColor(R.color.attendance_last_left));

            } else {
                tv_time.setTextColor(getResources().getColor(R.color.GRAY));
            }

            addweek_ly.addView(convertView);
        }
        addweek_ly.addView(addweek);
    }
    
    
    /**
     * Asks for confirmation, then removes the entry at position from weeklist (type 1) or datelist
     * (type 2) and redraws both lists. If the list that lost an entry is now empty, the highlight
     * moves to the other list, but reward_type itself is not changed here.
     */
    public void delBuilder(final int type,final  int position) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
        Button cancelBT = (Button)view.findViewById(R.id.cancelBT);
        Button sureBT = (Button)view.findViewById(R.id.sureBT);
        TextView message = (TextView)view.findViewById(R.id.message);
        TextView title = (TextView)view.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.tip);
        message.setText(R.string.is_del_remind);
        sureBT.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {

                dialog.dismiss();
                if (type == 1) {
                    // position is an int, so List.remove(int) removes by index, not by value.
                    weeklist.remove(position);
                    if (weeklist != null && weeklist.size() > 0) {
                        updateWeekView(true);
                        updateDateView(false);
                    } else {
                        updateWeekView(false);
                        updateDateView(true);
                    }
                } else if (type == 2) {
                    datelist.remove(position);
                    if (datelist != null && datelist.size() > 0) {
                        updateWeekView(false);
                        updateDateView(true);
                    } else {
                        updateWeekView(true);
                        updateDateView(false);
                    }
                }

            }
        });
        cancelBT.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // A touch outside does not close this confirmation, though the back key still does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }


    /**
     * Opens the dated reminder dialog. position -1 adds an entry, and any other value first loads
     * that entry's date and time into mDate4. The DateTimePicker writes every change into mDate4
     * with seconds zeroed.
     */
    private void createTimeView3(final int position) {// 日期
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(activity).inflate(R.layout.diglog_remind_date, null);
        TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
        TextView tv_finish = (TextView)view.findViewById(R.id.tv_finish);
        LinearLayout ll_date = (LinearLayout)view.findViewById(R.id.ll_date);
        if (position != -1) {
            TaskTime entity = datelist.get(position);
            String[] d = entity.date.split("-");
            // The stored month is one-based, so it is reduced by one for Calendar; "01" becomes 0.
            mDate4.set(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]), entity.hour, entity.minute, 0);
        }
        DateTimePicker mDateTimePicker = new DateTimePicker(mDate4, this);
        ll_date.addView(mDateTimePicker);
        mDateTimePicker.setOnDateTimeChangedListener(new OnDateTimeChangedListener() {

            @Override
            public void onDateTimeChanged(DateTimePicker view, int yearr, int monthh, int dayy, int hourr, int minn) {
                mDate4.set(yearr, monthh, dayy, hourr, minn, 0);

            }
        });

        tv_title.setText("选择时间");
        // Finishing always succeeds here, with no date check. It makes dated reminders the active
        // kind and either adds a new entry or overwrites the one at position.
        tv_finish.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This dialog has no cancel listener, so a cancelled dialog adds nothing but
                // leaves mDate4 at whatever the picker reached.
                dialog.dismiss();
                reward_type = 2;
                addweek_tip.setTextColor(getResources().getColor(R.color.half_black));
                adddate_tip.setTextColor(getResources().getColor(R.color.dack_gray));
                String myear = mDate4.get(Calendar.YEAR) + "";
                String mmonth, mday;
                // The month and day are zero-padded like getTimeString, so month index 0 becomes
                // "01" and day 7 becomes "07", giving a "yyyy-MM-dd" date.
                if (mDate4.get(Calendar.MONTH) + 1 < 10) {
                    mmonth = "0" + (mDate4.get(Calendar.MONTH) + 1);
                } else {
                    mmonth = (mDate4.get(Calendar.MONTH) + 1) + "";
                }
                if (mDate4.get(Calendar.DAY_OF_MONTH) < 10) {
                    mday = "0" + (mDate4.get(Calendar.DAY_OF_MONTH));
                } else {
                    mday = (mDate4.get(Calendar.DAY_OF_MONTH)) + "";
                }

                if (position == -1) {
                    TaskTime entity = new TaskTime();
                    entity.hour = mDate4.get(Calendar.HOUR_OF_DAY);
                    entity.minute = mDate4.get(Calendar.MINUTE);
                    StringBuffer sb = new StringBuffer();
                    sb.append(myear).append("-").append(mmonth).append("-").append(mday);
                    entity.date = sb.toString();
                    datelist.add(entity);
                } else {
                    TaskTime entity = datelist.get(position);
                    entity.hour = mDate4.get(Calendar.HOUR_OF_DAY);
                    entity.minute = mDate4.get(Calendar.MINUTE);
                    StringBuffer sb = new StringBuffer();
                    sb.append(myear).append("-").append(mmonth).append("-").append(mday);
                    entity.date = sb.toString();
                }
                // The dated list is redrawn highlighted and the weekly list grey, then the screen
                // scrolls to the bottom as after a weekly edit.
                updateDateView(true);
                updateWeekView(false);

                PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {

                    @Override
                    public void run() {
                        main_scroll.scrollTo(0, main_scroll.getHeight());
                    }
                }, 100);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // 设置宽度为整个屏幕大小
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle);

    }


    /**
     * Rebuilds every dated row from datelist and appends the add button last. Each row's delete
     * and edit handlers capture its index, and select chooses the highlight or grey color for the
     * time and date.
     */
    private void updateDateView(boolean select) {
        adddate_ly.removeAllViews();
        for (int i = 0; i < datelist.size(); i++) {
            TaskTime entity = datelist.get(i);
            View convertView = LayoutInflater.from(this).inflate(R.layout.item_date_remind, null);
            TextView tv_title = (TextView)convertView.findViewById(R.id.tv_title);
            LinearLayout ll_del = (LinearLayout)convertView.findViewById(R.id.ll_del);
            LinearLayout ll_remind = (LinearLayout)convertView.findViewById(R.id.ll_remind);
            TextView tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            TextView tv_date = (TextView)convertView.findViewById(R.id.tv_date);
            final int position = i;
            ll_del.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    delBuilder(2, position);

                }
            });
            ll_remind.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    createTimeView3(position);
                }
            });

            tv_title.setText("提醒" + (i + 1));
            tv_time.setText(DateUtil.getTimeString(entity.hour) + ":" + DateUtil.getTimeString(entity.minute));
            tv_date.setText(entity.date);
            if (select) {
                tv_time.setTextColor(getResources().getColor(R.color.attendance_last_left));
                tv_date.setTextColor(getResources().getColor(R.color.attendance_last_left));
            } else {
                tv_time.setTextColor(getResources().getColor(R.color.GRAY));
                tv_date.setTextColor(getResources().getColor(R.color.GRAY));
            }

            adddate_ly.addView(convertView);
        }
        adddate_ly.addView(adddate);
    }


    private Intent getReturnIntent() {
        Intent intent = new Intent();
        // The returned begin and end values are the displayed texts, not mDate1 and mDate2. The
        // texts change only when a picker dialog is finished. The calendars change while the
        // pickers move, and a dialog cancelled partway restores the calendar it changed.
        intent.putExtra("begin_day", start_time.getText().toString());
        intent.putExtra("end_day", end_time.getText().toString());
        // Reminder extras are attached only while the checkbox is checked; otherwise the intent
        // carries just the two times.
        if (remind.isChecked()) {
            String weekString = getWeekString();
            String dateString = getDateString();

            // The active kind is preferred, but if its list is empty the other non-empty kind is
            // reported. When both lists are empty, or reward_type is 0, no reward_type extra is
            // added.
            if (reward_type == 1) {
                if (weeklist != null && weeklist.size() > 0) {
                    intent.putExtra("reward_type", 1);
                } else if (datelist != null && datelist.size() > 0) {
                    intent.putExtra("reward_type", 2);
                }
            } else if (reward_type == 2) {
                if (datelist != null && datelist.size() > 0) {
                    intent.putExtra("reward_type", 2);
                } else if (weeklist != null && weeklist.size() > 0) {
                    intent.putExtra("reward_type", 1);
                }
            }
            // Both serialized lists are sent whenever reminders are on, including the list that is
            // not the active kind.
            intent.putExtra("remind1", weekString);
            intent.putExtra("remind2", dateString);
        }
        return intent;
    }


    /**
     * Serializes weeklist into the array-of-pairs text initPage reads back as remind1. One entry
     * at 8:30 with week "1,3" becomes [["<hour>:<minute>",[1,3]]], where the week string is
     * inserted unquoted as an array of numbers, and an empty list gives "[]".
     */
    private String getWeekString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        if (weeklist != null && weeklist.size() > 0) {
            for (TaskTime entity : weeklist) { // 1,3,5,6
                sb.append("[\"").append(DateUtil.getTimeString(entity.hour)).append(":").append(DateUtil.getTimeString(entity.minute)).append("\",")
                        .append("[").append(entity.week).append("]").append("]").append(",");
            }
            // The trailing comma after the last pair is removed only when at least one entry was
            // written.
            sb.delete(sb.length() - 1, sb.length());
        }
        sb.append("]");
        return sb.toString();
    }


    /**
     * Serializes datelist as an array of quoted "date hour:minute" strings, the form initPage
     * splits at the first space and first colon. An empty list gives "[]".
     */
    private String getDateString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        if (datelist != null && datelist.size() > 0) {
            for (TaskTime entity : datelist) {
                sb.append("\"").append(entity.date).append(" ").append(DateUtil.getTimeString(entity.hour)).append(":")
                        .append(DateUtil.getTimeString(entity.minute)).append("\",");
            }
            sb.delete(sb.length() - 1, sb.length());
        }
        sb.append("]");
        return sb.toString();
    }
}
