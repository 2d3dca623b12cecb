/*
 * Drives the reminder settings for a memo: a full-screen popup shows an on/off checkbox, a
 * weekly-repeat row and a single-date row, and colors each row to show which mode is active. Two
 * bottom dialogs edit either the set of weekdays plus a time, or a full date and time. Each writes
 * into the shared calendar and into the fields open, weeks and type, then pushes the result to
 * MemoAddActivity through its setters. createHeadDiscussionPopupWindow must run first, since the
 * dialogs and row painters read weeks, type and calendar. A separate dialog plays an audio file,
 * with a Timer feeding playback seconds through mHandler to a progress bar. jiexi flattens a
 * message list into one string with numbered placeholders.
 */
package com.id10000.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.dialog.DateTimePicker;
import com.id10000.ui.notice.MemoAddActivity;
import com.id10000.ui.notice.entity.MemoMsgEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MemoHeadPopupWindow {
    /**
     * The popup created in createHeadDiscussionPopupWindow; it stays null until then, which
     * dismiss() checks for.
     */
    private PopupWindow mPopWin;
    private LinearLayout layout;
    private TextView tv_week1;
    private TextView tv_week2;
    private TextView tv_week3;
    private TextView tv_week4;
    private TextView tv_week5;
    private TextView tv_week6;
    private TextView tv_week7;
    private TextView tv_week_time;
    private TextView tv_date_time;
    private TextView tv_date;
    private LinearLayout ll_remind_week;
    private LinearLayout ll_remind_date;
    /**
     * year to min hold values picked in a dialog but not yet committed; they are reseeded from
     * calendar when each dialog opens and written into calendar only when Finish is tapped.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int min;
    /**
     * 1 when reminders are switched on, 0 when off; the row highlighting and the row click
     * handlers test for exactly 1.
     */
    private int open;
    /**
     * Selected weekdays as comma-terminated digits, e.g. "2,4,1,"; digits 2 to 7 map to tv_week1
     * to tv_week6 and digit 1 maps to tv_week7.
     */
    private String weeks;
    /**
     * Reminder mode; the code tests for "everyweek" (weekly row active) and "day" (date row
     * active).
     */
    private String type;
    /**
     * Holds the caller's Calendar object itself, so each calendar.set below changes that same
     * object, which is also what is handed to activity.setCalendar.
     */
    private Calendar calendar;
    private DateTimePicker mDateTimePicker;
    ImageView iv_play;
    ProgressBar pb_upload_progress;
    TextView tv_begin_time;
    private MediaPlayer mPlayer;
    /**
     * True while audio is meant to be playing; the play/stop button reads it to decide whether to
     * stop or restart.
     */
    boolean play = true;
    /**
     * Non-null while the progress ticker is running; stopTimer sets it back to null so a replay
     * can start a new one.
     */
    Timer mTimer;
    TimerTask mTimerTask;
    /**
     * Audio length in whole seconds, at least 1 after a successful prepare; it is the progress bar
     * maximum and the final value shown on completion.
     */
    int record_time = 0;

    /**
     * Seeds the date and time fields from calendar, inflates the popup, shows it below tv_date_end
     * and wires its handlers. The y offset is -7 * density pixels, so on a density of 2.0 the
     * popup is raised 14 pixels to overlap the anchor. The popup is focusable and sized to match
     * its parent.
     */
    public void createHeadDiscussionPopupWindow(int open, final String weeks, Calendar calendar, final String type, TextView tv_date_end,
                                                float density, FinalDb db, final MemoAddActivity activity) {

        this.weeks = weeks;
        this.type = type;
        this.open = open;
        this.calendar = calendar;
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
        layout = (LinearLayout) LayoutInflater.from(activity).inflate(
                R.layout.popup_memo_remind, null);
        LinearLayout ll_bg = (LinearLayout) layout.findViewById(R.id.ll_bg);
        CheckBox ck_memo_noremind = (CheckBox) layout.findViewById(R.id.ck_memo_noremind);
        TextView ck_memo_text = (TextView) layout.findViewById(R.id.ck_memo_text);
        tv_week_time = (TextView) layout.findViewById(R.id.tv_week_time);
        tv_week1 = (TextView) layout.findViewById(R.id.tv_week1);
        tv_week2 = (TextView) layout.findViewById(R.id.tv_week2);
        tv_week3 = (TextView) layout.findViewById(R.id.tv_week3);
        tv_week4 = (TextView) layout.findViewById(R.id.tv_week4);
        tv_week5 = (TextView) layout.findViewById(R.id.tv_week5);
        tv_week6 = (TextView) layout.findViewById(R.id.tv_week6);
        tv_week7 = (TextView) layout.findViewById(R.id.tv_week7);
        tv_date_time = (TextView) layout.findViewById(R.id.tv_date_time);
        tv_date = (TextView) layout.findViewById(R.id.tv_date);
        ll_remind_week = (LinearLayout) layout.findViewById(R.id.ll_remind_week);
        ll_remind_date = (LinearLayout) layout.findViewById(R.id.ll_remind_date);

        // Alpha 120 out of 255 leaves the backdrop about half transparent.
        ll_bg.getBackground().setAlpha(120);
        mPopWin = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // An empty drawable background is set because PopupWindow on older platforms needs one
        // before outside touches and the back key dismiss it.
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        mPopWin.setAnimationStyle(android.R.style.Animation_Dialog);

        mPopWin.showAsDropDown(tv_date_end, 0, (int) (-7 * density));
        mPopWin.update();
        ll_bg.getBackground().setAlpha(120);
        // Any value other than 0 counts as on. The checkbox is set before its listener is
        // attached, so this initial state is not reported back to the activity.
        if (this.open == 0) {
            ck_memo_noremind.setChecked(false);//提醒开关勾选状态
        } else {
            ck_memo_noremind.setChecked(true);
        }

        setWeeks(this.open, this.weeks, this.type, activity, calendar);//设置7天星期的颜色（根据状态变化）、设置每周显示的时间(HH:mm)

        setDate(this.open, this.type, activity, calendar);
        tv_date_time.setText(DateUtil
                .longToString("HH:mm", calendar.getTimeInMillis()));
        tv_date.setText(DateUtil.longToString("yyyy-MM-dd",
                calendar.getTimeInMillis()));

        // Toggling the switch stores 1 or 0, reports it to the activity, and repaints both rows so
        // they turn gray when off and regain their mode color when on.
        ck_memo_noremind.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    MemoHeadPopupWindow.this.open = 1;
                } else {
                    MemoHeadPopupWindow.this.open = 0;
                }
                activity.setOpen(MemoHeadPopupWindow.this.open);
                setWeeks(MemoHeadPopupWindow.this.open,
                        MemoHeadPopupWindow.this.weeks, MemoHeadPopupWindow.this.type, activity, MemoHeadPopupWindow.this.calendar);
                setDate(MemoHeadPopupWindow.this.open, MemoHeadPopupWindow.this.type, activity, MemoHeadPopupWindow.this.calendar);
            }
        });

        // With reminders off, taps on either row do nothing, so neither editor dialog can be
        // opened.
        ll_remind_week.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MemoHeadPopupWindow.this.open == 1) {
                    udpateWeeksView(activity);
                }
            }
        });

        ll_remind_date.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MemoHeadPopupWindow.this.open == 1) {
                    udpateDateView(activity);
                }
            }
        });

        // Tapping the backdrop closes the popup.
        ll_bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        // onDismiss runs for every way the popup closes, whether by dismiss(), by the back key or
        // by an outside touch.
        mPopWin.setOnDismissListener(new OnDismissListener() {//关闭时通知activity

            @Override
            public void onDismiss() {
                activity.setShow(false);
            }
        });
    }

    /**
     * Colors each weekday label with the highlight color only when its digit is in weeks, the mode
     * is "everyweek" and reminders are on; otherwise it is gray. With weeks "2,4,1,", type
     * "everyweek" and open 1, tv_week1, tv_week3 and tv_week7 are highlighted and the rest are
     * gray. weeks and type must be non-null, since contains and equals are called on them. The
     * check is a plain substring test, which works because each day is one digit.
     */
    private void setWeeks(int open, final String weeks, String type, Activity activity, Calendar calendar) {
        if (weeks.contains("1") && type.equals("everyweek") && open == 1) {
            tv_week7.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
        } else {
            tv_week7.setTextColor(activity.getResources().getColor(R.color.GRAY));
        }
        if (weeks.contains("2") && type.equals("everyweek") && open == 1) {
            tv_week1.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
        } else {
            tv_week1.setTextColor(activity.getResources().getColor(R.color.GRAY));
        }
        if (weeks.contains("3") && type.equals("everyweek") && open == 1) {
            tv_week2.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
        } else {
            tv_week2.setTextColor(activity.getResources().getColor(R.color.GRAY));
        }
        if (weeks.contains("4") && type.equals("everyweek") && open == 1) {
            tv_week3.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
        } else {
            tv_week3.setTextColor(activity.getResources().getColor(R.color.GRAY));
        }
        if (weeks.contains("5") && type.equals("everyweek") && open == 1) {
            tv_week4.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
        } else {
            tv_week4.setTextColor(activity.getResources().getColor(R.color.GRAY));
        }
        if (weeks.contains("6") && type.equals("everyweek") && open == 1) {
            tv_week5.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
        } else {
            tv_week5.setTextColor(activity.getResources().getColor(R.color.GRAY));
        }

        if (weeks.contains("7") && type.equals("everyweek") && open == 1) {
            tv_week6.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
        } else {
            tv_week6.setTextColor(activity.getResources().getColor(R.color.GRAY));
        }
        // The weekly time label follows the mode and switch only, not the selected days.
        if (type.equals("everyweek") && open == 1) {
            tv_week_time.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
        } else {
            tv_week_time.setTextColor(activity.getResources().getColor(R.color.GRAY));
        }
        tv_week_time.setText(DateUtil
                .longToString("HH:mm", calendar.getTimeInMillis()));
    }

    /**
     * Refreshes the date row's time and date text from calendar and highlights it only in "day"
     * mode with reminders on. Because type cannot be both values, the date row and the weekly row
     * are never highlighted together.
     */
    private void setDate(int open, String type, Activity activity, Calendar calendar) {
        tv_date_time.setText(DateUtil
                .longToString("HH:mm", calendar.getTimeInMillis()));
        tv_date.setText(DateUtil.longToString("yyyy-MM-dd",
                calendar.getTimeInMillis()));
        if (type.equals("day") && open == 1) {
            tv_date_time.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            tv_date.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
        } else {
            tv_date_time.setTextColor(activity.getResources().getColor(R.color.GRAY));
            tv_date.setTextColor(activity.getResources().getColor(R.color.GRAY));
        }
    }

    /**
     * Safe to call before the popup exists, since the null check skips it; dismissing triggers the
     * listener that tells the activity the popup is hidden.
     */
    public void dismiss() {
        if (mPopWin != null) {
            mPopWin.dismiss();
        }
    }

    /**
     * Opens a bottom dialog with seven weekday toggles and a 24-hour TimePicker. The local
     * tv_week1 to tv_week7 hide the popup's fields of the same names and refer to the dialog's
     * labels. The selection state of each day is the visibility of its v_weekN marker, VISIBLE
     * meaning selected. Finish turns the selection into a new weeks string, switches the mode to
     * "everyweek" and updates the popup and the activity.
     */
    public void udpateWeeksView(final MemoAddActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(R.layout.diglog_remind_timepicker, null);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);

        LinearLayout ll_week1 = (LinearLayout) view.findViewById(R.id.ll_week1);
        final TextView tv_week1 = (TextView) view.findViewById(R.id.tv_week1);
        final View v_week1 = view.findViewById(R.id.v_week1);

        LinearLayout ll_week2 = (LinearLayout) view.findViewById(R.id.ll_week2);
        final TextView tv_week2 = (TextView) view.findViewById(R.id.tv_week2);
        final View v_week2 = view.findViewById(R.id.v_week2);

        LinearLayout ll_week3 = (LinearLayout) view.findViewById(R.id.ll_week3);
        final TextView tv_week3 = (TextView) view.findViewById(R.id.tv_week3);
        final View v_week3 = view.findViewById(R.id.v_week3);

        LinearLayout ll_week4 = (LinearLayout) view.findViewById(R.id.ll_week4);
        final TextView tv_week4 = (TextView) view.findViewById(R.id.tv_week4);
        final View v_week4 = view.findViewById(R.id.v_week4);

        LinearLayout ll_week5 = (LinearLayout) view.findViewById(R.id.ll_week5);
        final TextView tv_week5 = (TextView) view.findViewById(R.id.tv_week5);
        final View v_week5 = view.findViewById(R.id.v_week5);

        LinearLayout ll_week6 = (LinearLayout) view.findViewById(R.id.ll_week6);
        final TextView tv_week6 = (TextView) view.findViewById(R.id.tv_week6);
        final View v_week6 = view.findViewById(R.id.v_week6);

        LinearLayout ll_week7 = (LinearLayout) view.findViewById(R.id.ll_week7);
        final TextView tv_week7 = (TextView) view.findViewById(R.id.tv_week7);
        final View v_week7 = view.findViewById(R.id.v_week7);

        LinearLayout ll_remind_repeat = (LinearLayout) view.findViewById(R.id.ll_remind_repeat);
        ImageView iv_remind_repeat = (ImageView) view.findViewById(R.id.iv_remind_repeat);
        TimePicker tp_timepicker = (TimePicker) view.findViewById(R.id.tp_timepicker);

        tv_title.setText("选择时间");
        // Preselects the days already in weeks, using the same digit-to-label mapping as setWeeks.
        if (weeks.contains("2")) {
            tv_week1.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            v_week1.setVisibility(View.VISIBLE);
        } else {
            tv_week1.setTextColor(activity.getResources().getColor(R.color.GRAY));
            v_week1.setVisibility(View.INVISIBLE);
        }
        if (weeks.contains("3")) {
            tv_week2.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            v_week2.setVisibility(View.VISIBLE);
        } else {
            tv_week2.setTextColor(activity.getResources().getColor(R.color.GRAY));
            v_week2.setVisibility(View.INVISIBLE);
        }
        if (weeks.contains("4")) {
            tv_week3.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            v_week3.setVisibility(View.VISIBLE);
        } else {
            tv_week3.setTextColor(activity.getResources().getColor(R.color.GRAY));
            v_week3.setVisibility(View.INVISIBLE);
        }

        if (weeks.contains("5")) {
            tv_week4.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            v_week4.setVisibility(View.VISIBLE);
        } else {
            tv_week4.setTextColor(activity.getResources().getColor(R.color.GRAY));
            v_week4.setVisibility(View.INVISIBLE);
        }
        if (weeks.contains("6")) {
            tv_week5.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            v_week5.setVisibility(View.VISIBLE);
        } else {
            tv_week5.setTextColor(activity.getResources().getColor(R.color.GRAY));
            v_week5.setVisibility(View.INVISIBLE);
        }
        if (weeks.contains("7")) {
            tv_week6.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            v_week6.setVisibility(View.VISIBLE);
        } else {
            tv_week6.setTextColor(activity.getResources().getColor(R.color.GRAY));
            v_week6.setVisibility(View.INVISIBLE);
        }
        if (weeks.contains("1")) {
            tv_week7.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            v_week7.setVisibility(View.VISIBLE);
        } else {
            tv_week7.setTextColor(activity.getResources().getColor(R.color.GRAY));
            v_week7.setVisibility(View.INVISIBLE);
        }
        // Each row click flips its marker between VISIBLE and INVISIBLE and recolors the label to
        // match; the marker is what Finish reads.
        ll_week1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_week1.getVisibility() == View.INVISIBLE) {
                    tv_week1.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
                    v_week1.setVisibility(View.VISIBLE);
                } else {
                    tv_week1.setTextColor(activity.getResources().getColor(R.color.GRAY));
                    v_week1.setVisibility(View.INVISIBLE);
                }
            }
        });
        ll_week2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_week2.getVisibility() == View.INVISIBLE) {
                    tv_week2.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
                    v_week2.setVisibility(View.VISIBLE);
                } else {
                    tv_week2.setTextColor(activity.getResources().getColor(R.color.GRAY));
                    v_week2.setVisibility(View.INVISIBLE);
                }
            }
        });
        ll_week3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_week3.getVisibility() == View.INVISIBLE) {
                    tv_week3.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
                    v_week3.setVisibility(View.VISIBLE);
                } else {
                    tv_week3.setTextColor(activity.getResources().getColor(R.color.GRAY));
                    v_week3.setVisibility(View.INVISIBLE);
                }
            }
        });
        ll_week4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_week4.getVisibility() == View.INVISIBLE) {
                    tv_week4.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
                    v_week4.setVisibility(View.VISIBLE);
                } else {
                    tv_week4.setTextColor(activity.getResources().getColor(R.color.GRAY));
                    v_week4.setVisibility(View.INVISIBLE);
                }
            }
        });
        ll_week5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_week5.getVisibility() == View.INVISIBLE) {
                    tv_week5.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
                    v_week5.setVisibility(View.VISIBLE);
                } else {
                    tv_week5.setTextColor(activity.getResources().getColor(R.color.GRAY));
                    v_week5.setVisibility(View.INVISIBLE);
                }
            }
        });
        ll_week6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_week6.getVisibility() == View.INVISIBLE) {
                    tv_week6.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
                    v_week6.setVisibility(View.VISIBLE);
                } else {
                    tv_week6.setTextColor(activity.getResources().getColor(R.color.GRAY));
                    v_week6.setVisibility(View.INVISIBLE);
                }
            }
        });
        ll_week7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_week7.getVisibility() == View.INVISIBLE) {
                    tv_week7.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
                    v_week7.setVisibility(View.VISIBLE);
                } else {
                    tv_week7.setTextColor(activity.getResources().getColor(R.color.GRAY));
                    v_week7.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The repeat row is hidden, so the dialog shows only the day toggles and the time.
        ll_remind_repeat.setVisibility(View.GONE);
        // Picked times go into the hour and min fields only; calendar is untouched until Finish,
        // so cancelling the dialog leaves the stored time as it was.
        tp_timepicker.setOnTimeChangedListener(new OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                MemoHeadPopupWindow.this.hour = hour;
                MemoHeadPopupWindow.this.min = minute;
            }
        });
        tv_finish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Days are appended in the fixed order 2 to 7 and then 1, each followed by a
                // comma; for example, selecting the first, third and seventh rows gives "2,4,1,".
                StringBuffer sb = new StringBuffer();
                if (v_week1.getVisibility() == View.VISIBLE) {
                    sb.append("2,");
                }
                if (v_week2.getVisibility() == View.VISIBLE) {
                    sb.append("3,");
                }
                if (v_week3.getVisibility() == View.VISIBLE) {
                    sb.append("4,");
                }
                if (v_week4.getVisibility() == View.VISIBLE) {
                    sb.append("5,");
                }
                if (v_week5.getVisibility() == View.VISIBLE) {
                    sb.append("6,");
                }
                if (v_week6.getVisibility() == View.VISIBLE) {
                    sb.append("7,");
                }
                if (v_week7.getVisibility() == View.VISIBLE) {
                    sb.append("1,");
                }
                // With no day selected the string is empty, so a toast asks for a weekday and the
                // dialog stays open.
                if (StringUtils.isNotEmpty(sb.toString())) {
                    weeks = sb.toString();
                    type = "everyweek";
                    // Keeps the calendar's date, replaces its hour and minute with the picked
                    // values and sets seconds to 0.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, min, 0);
                    setWeeks(open, weeks, "everyweek", activity, calendar);
                    setDate(open, "everyweek", activity, calendar);
                    activity.setWeeks(weeks);
                    activity.setType("everyweek");
                    activity.setCalendar(calendar);
                    dialog.dismiss();
                } else {
                    UIUtil.toastById(R.string.select_week, Toast.LENGTH_SHORT);
                }
            }
        });
        // Reseeds hour and min from calendar so that Finish without touching the picker keeps the
        // current time. This runs after the time listener is attached, so the setCurrent calls
        // below store the same values again.
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
        tp_timepicker.setIs24HourView(true);
        tp_timepicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        tp_timepicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // setContentView comes after show() because AlertDialog installs its own content when
        // first shown, which would replace a view set earlier; the window gravity, size and
        // animation are then applied to the created window.
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
    }

    /**
     * Opens a bottom dialog holding a DateTimePicker built from calendar. Picked values are kept
     * in the year to min fields, and Finish commits them to calendar with seconds 0 and switches
     * the mode to "day". weeks is kept unchanged and is not sent to the activity, so switching
     * back to weekly mode later still shows the earlier days.
     */
    public void udpateDateView(final MemoAddActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(R.layout.diglog_remind_date, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);
        LinearLayout ll_date = (LinearLayout) view.findViewById(R.id.ll_date);
        // Reseeds the pending fields from calendar so that Finish without any change keeps the
        // current date and time; month is the zero-based value from Calendar, which calendar.set
        // expects back.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
        mDateTimePicker = new DateTimePicker(calendar, activity);
        ll_date.addView(mDateTimePicker);
        mDateTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {

            @Override
            public void onDateTimeChanged(DateTimePicker view, int year, int month, int day, int hour, int min) {
                MemoHeadPopupWindow.this.year = year;
                MemoHeadPopupWindow.this.month = month;
                MemoHeadPopupWindow.this.day = day;
                MemoHeadPopupWindow.this.hour = hour;
                MemoHeadPopupWindow.this.min = min;
                System.out.println(MemoHeadPopupWindow.this.year + "-" + MemoHeadPopupWindow.this.month + "-" + MemoHeadPopupWindow.this.day);
            }

        });
        tv_title.setText("选择时间");
        tv_finish.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                calendar.set(year, month, day, hour, min, 0);
                type = "day";
                // Repainting both rows grays out the weekly row and highlights the date row when
                // reminders are on.
                setWeeks(open, weeks, "day", activity, calendar);
                setDate(open, "day", activity, calendar);
                activity.setType("day");
                activity.setCalendar(calendar);
                dialog.dismiss();
            }
        });


        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM); //可以设置显示的位置
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle);

    }

    /**
     * Shows a centered dialog that plays the audio at url straight away, shows its length, and
     * moves a progress bar and a position label as it plays. The button stops playback when play
     * is true and otherwise restarts from the beginning. Cancelling the dialog stops the ticker
     * and releases the player.
     */
    public void recorPlay(final String url, final Activity activity) {
        play = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_memo_record, null);

        LinearLayout ll_play = (LinearLayout) view.findViewById(R.id.ll_play);
        iv_play = (ImageView) view.findViewById(R.id.iv_play);
        tv_begin_time = (TextView) view.findViewById(R.id.tv_begin_time);
        TextView tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
        pb_upload_progress = (ProgressBar) view.findViewById(R.id.pb_upload_progress);

        ll_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After stop() the player cannot simply be started again, so the restart branch
                // resets it, sets the source again and prepares it before start().
                if (play) {
                    play = false;
                    mPlayer.stop();
                    iv_play.setBackgroundResource(R.drawable.memo_dialog_record_play);
                } else {
                    play = true;
                    try {
                        mPlayer.reset();
                        mPlayer.setDataSource(url);
                        mPlayer.prepare();
                        mPlayer.start();
                        // A ticker left from an earlier run is reused; stopTimer on completion
                        // nulls it, so a replay after the end starts a new one.
                        if (mTimer == null) {
                            startTimer();
                        }
                        // This replaces the completion listener installed at the end of recorPlay.
                        // After a replay ends, play, the icon and the progress bar are reset as
                        // after the first play.
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                play = false;
                                mPlayer.stop();
                                stopTimer();
                                iv_play.setBackgroundResource(R.drawable.memo_dialog_record_play);
                                mHandler.sendEmptyMessage(record_time);
                            }
                        });
                    } catch (Exception e) {
                        // On any failure the flag is cleared and the play icon is shown, so the
                        // next tap tries the restart branch again.
                        play = false;
                        mPlayer.stop();
                        iv_play.setBackgroundResource(R.drawable.memo_dialog_record_play);
                        e.printStackTrace();
                    }
                    // The stop icon is shown only when start() got through without an exception.
                    if (play) {
                        iv_play.setBackgroundResource(R.drawable.memo_dialog_record_stop);
                    }
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER); //可以设置显示的位置
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The player is created after the dialog is shown; the button handler reads the field when
        // tapped, so it uses this instance.
        mPlayer = new MediaPlayer();
        mPlayer.reset();
        record_time = 0;
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepare();
            // The duration in milliseconds is floored to whole seconds with a minimum of 1; for
            // example, 3500 ms gives 3 and 400 ms gives 1. If prepare fails, record_time stays 0.
            record_time = mPlayer.getDuration() / 1000 < 1 ? 1 : mPlayer.getDuration() / 1000;
            mPlayer.start();
        } catch (Exception e) {
            play = false;
            mPlayer.stop();
            iv_play.setBackgroundResource(R.drawable.memo_dialog_record_play);
            e.printStackTrace();
        }
        // Formats seconds as m:ss up to one minute: 7 becomes "0:07", 42 becomes "0:42", and
        // anything from 60 up shows "1:00".
        if (record_time < 60) {
            if (record_time < 10) {
                tv_end_time.setText("0:0" + record_time);
            } else {
                tv_end_time.setText("0:" + record_time);
            }
        } else {
            tv_end_time.setText("1:00");
        }
        // The bar's maximum is in whole seconds, the same unit the ticker sends.
        pb_upload_progress.setMax(record_time);

        // On completion the ticker stops and record_time is posted, so the bar fills and the label
        // shows the full length even when the last tick came up to 500 ms early.
        mPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play = false;
                mPlayer.stop();
                stopTimer();
                iv_play.setBackgroundResource(R.drawable.memo_dialog_record_play);
                mHandler.sendEmptyMessage(record_time);
            }
        });

        startTimer();
        // The timer is stopped when playback completes and when the dialog is cancelled by the
        // back key or an outside touch.
        dialog.setOnCancelListener(new OnCancelListener() {//退出时关闭定时器并停止播放
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mPlayer.stop();
                mPlayer.release();
            }
        });
    }

    /**
     * Starts a new Timer that fires at once and then every 500 ms, sending the playback position
     * floored to seconds as the message's what value; for example, 2700 ms is sent as 2. The task
     * runs on the Timer's own thread, so it touches no views and leaves the UI updates to
     * mHandler.
     */
    private void startTimer() {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(mPlayer.getCurrentPosition() / 1000);
            }
        };
        mTimer.schedule(mTimerTask, 0, 500);
    }

    /**
     * Clearing mTimer after cancel lets the button handler's null check start a fresh ticker on
     * replay.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the progress bar and label are updated on that thread. Each message's what is a position in
     * seconds, used both as the progress value and, formatted like the end time, as the label.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            pb_upload_progress.setProgress(what);
            tv_begin_time.setText(what + "");
            if (what < 60) {
                if (what < 10) {
                    tv_begin_time.setText("0:0" + what);
                } else {
                    tv_begin_time.setText("0:" + what);
                }
            } else {
                tv_begin_time.setText("1:00");
            }
        }
    };

    /**
     * Builds one string from the list in order: text entries (type 0) are appended as they are,
     * and image, voice and attachment entries (types 3, 5 and 6) become their list index wrapped
     * in tags. The index counts every entry, including types that add nothing, so a placeholder
     * always holds the entry's position in strlist. For example, [text "Hi", image, voice] gives
     * "Hi<i>1</i><v>2</v>". An empty list returns an empty string.
     */
    public String jiexi(ArrayList<MemoMsgEntity> strlist) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        for (MemoMsgEntity m : strlist) {
            if (m.getType() == 0) {//文字，直接拼接
                sb.append(m.getContent());
            } else if (m.getType() == 3) {//图片，记录位置（用<i></i>做标志）
                sb.append("<i>").append(i).append("</i>");
            } else if (m.getType() == 5) {//语音，记录位置（用<v></v>做标志）
                sb.append("<v>").append(i).append("</v>");
            } else if (m.getType() == 6) {//附件，记录位置（用<f></f>做标志）
                sb.append("<f>").append(i).append("</f>");
            }
            i++;
        }
        return sb.toString();
    }
}
