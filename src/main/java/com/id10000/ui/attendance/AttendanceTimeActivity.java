/*
 * Runs an attendance check-in screen: it gets the device position from the Baidu location client,
 * sends it with the user and company ids to the server through AttendanceHttp, and shows a clock
 * seeded from server time, a countdown prompt, the address status and a camera button that starts
 * the check-in. The location listener feeds getUserAttendanceInfo, which issues the server request
 * and passes this activity to it. The public methods initTime, getTimeOn and getTimeOff then
 * update the clock fields, the panels and the three-minute submit window. Two daemon timers post
 * to one Handler: one ticks the clock each second and one cycles the loading text every half
 * second.
 */
package com.id10000.ui.attendance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.attendance.AttendanceTimeAdapter;
import com.id10000.db.entity.SetKeyEntity;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.AttendanceHttp;
import com.id10000.ui.BaseActivity;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclass of BaseActivity, whose top-bar views, activity, layoutId and STATUS_COLOR fields are
 * used here without being declared in this class.
 */
public class AttendanceTimeActivity extends BaseActivity {

    private LinearLayout ll_on;
    private LinearLayout ll_off;
    private Button bt_retry;
    private Timer timer;
    private Timer timer2;
    private TextView tv_date;
    private TextView tv_time;
    /**
     * Last "HH:mm" string built by setTime and shown in tv_time.
     */
    private String time = "";
    private TextView tv_prompt;
    /**
     * Milliseconds from the displayed time to the check-in time, first set as dk_time minus
     * system_time in initTime; each setTime call reduces it by 60000 so it keeps pace with the
     * minute clock.
     */
    long xiangcha = 0;
    private float density;
    private String uid;
    public long coid;
    private long system_time;
    private TextView tv_cd_num;
    /**
     * Single listener instance registered with mLocationClient in initDate; each fix it receives
     * may start a server request.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Readable address of the latest fix; empty until a network fix or getUserAttendanceInfo sets
     * it, and checked by the retry button to choose between re-querying the server and relocating.
     */
    private String addrStr = "";
    private TextView tv_addrstr;
    private ProgressBar fresh_progress;
    private LinearLayout ll_address;
    private ImageView iv_status;
    /**
     * Position of the latest fix as "longitude,latitude", sent to the server with each request and
     * each submission.
     */
    private String addr_point = "";
    public LocationClient mLocationClient = null;
    private LinearLayout ll_load;
    private TextView tv_load;
    /**
     * Step of the four-frame loading text; starting at 1 means the first frame shown is the second
     * string.
     */
    private int isload = 1;
    private ImageView bt_attendance_camera;
    /**
     * Time in ms when getTimeOn last ran; the camera button only submits within 180000 ms of it,
     * and the initial 0 makes any earlier click show the overtime dialog.
     */
    private long overtime = 0;
    private LayoutInflater inflater;
    /**
     * hour, minuts and second form the clock that case 1 of the handler advances once per second;
     * they are reseeded from server time in initTime.
     */
    private int hour = 0;
    private int minuts = 0;
    private int second = 0;
    /**
     * 1 when the server accepted the position in getTimeOn; any other value sends a camera click
     * to confirmAddress.
     */
    private int addr_valid = 0;
    private TextView tv_addr_error_num;
    private TextView tv_last;
    private TextView tv_error;
    private TextView tv_tishi;
    private LinearLayout ll_address_update;
    /**
     * Makes the Wi-Fi settings prompt appear at most once per instance of this activity.
     */
    private boolean isShowWifi = true;
    private ListView ns_list;
    private long dk_time;
    private int dk_type;
    private AlertDialog dialog_gv;
    private LinearLayout top_rightLy2;
    private ImageView top_rightButton2;
    private String attendance_id = null;
    private AttendanceTimeAdapter adapter;
    /**
     * Value 2 makes a check-in submit directly through setUserAttendanceLogsTcp; any other value
     * opens AttendanceSubmitActivity first.
     */
    private int set_photo = 1;
    private int leftText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Intent extras are read before super.onCreate; coid is read as a long, so callers must
        // put it as a long, as the overtime dialog here does.
        uid = getIntent().getStringExtra("uid");
        coid = getIntent().getLongExtra("coid", 0);
        leftText = getIntent().getIntExtra("leftText", R.string.back);
        activity = this;
        layoutId = R.layout.activity_attendance_time;
        STATUS_COLOR = true;
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so the window and layout exist when the status-bar drawable
        // and keyguard flag are applied.
        UIUtil.updateTranslucentStateResource(this, R.drawable.attendance_status);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Kept for tip(), which scales its 10 dp button padding by this factor, so it must be read
        // before tip() runs.
        density = dm.density;
        // initView must come first because initDate shows ll_load and initListener attaches
        // listeners to the views it looks up.
        initView();
        initDate();
        initListener();
        timer2 = new Timer(true);
        // Loading-text timer: first message at once, then every 500 ms; getTimeOn cancels it once
        // the server reply arrives.
        timer2.schedule(task2, 0, 500);
        tip();
        // Guide is shown only while the preference is true and the flag is cleared at once, so it
        // appears on the first opening only.
        if (StringUtils.getPrefsBoolean("createAttendanceGuide")) {
            createAttendanceGuide();
            StringUtils.setPrefsBoolean("createAttendanceGuide", false);
        }
    }

    /**
     * Receives Baidu location fixes and turns each one into either a server request or a
     * reverse-geocoding request.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // Longitude comes first in this string, the reverse of the argument order used in
                // getLocationAddress below.
                addr_point = location.getLongitude() + "," + location.getLatitude();
                // Only a network fix replaces addrStr; for any other fix type the previous address
                // stays, so a later GPS fix reuses the last known text.
                if (location.getLocType() != BDLocation.TypeGpsLocation && location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    addrStr = location.getAddrStr();
                }
                // With an address in hand the server is queried directly; otherwise the
                // coordinates are sent to getLocationAddress with this activity.
                if (StringUtils.isNotEmpty(addrStr)) {
                    getUserAttendanceInfo(addrStr);
                } else {
                    AttendanceHttp.getInstance().getLocationAddress(latitude, longitude, AttendanceTimeActivity.this);
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the location client that onStop stopped, so returning to the screen triggers a
        // new fix.
        mLocationClient.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both timers are daemon threads that post to the handler; cancelling them stops further
        // ticks once the activity is gone, and Timer.cancel has no effect when already cancelled,
        // as timer2 may be after getTimeOn.
        if (timer != null) {
            timer.cancel();
        }
        if (timer2 != null) {
            timer2.cancel();
        }
        super.onDestroy();
    }

    /**
     * One-second clock tick, scheduled in initDate; what = 1 selects the clock branch of the
     * handler.
     */
    TimerTask task = new TimerTask() {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * Half-second loading animation tick; what = 2 selects the loading-text branch.
     */
    TimerTask task2 = new TimerTask() {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    };

    /**
     * Created on the main thread, so timer ticks posted from the background Timer threads update
     * views on the UI thread.
     */
    final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Seconds are counted but not shown, so setTime runs only on a minute
                    // rollover; for example 23:59:59 plus one tick gives second 60, then minuts
                    // 60, then hour 24, wrapping to 00:00.
                    second++;
                    if (second == 60) {
                        second = 0;
                        minuts++;
                        if (minuts == 60) {
                            minuts = 0;
                            hour++;
                            if (hour == 24) {
                                hour = 0;
                            }
                        }
                        setTime();
                    }
                    break;
                case 2:
                    // Cycles 0 to 3 and back to 0, showing one of four loading strings per
                    // half-second tick.
                    if (isload == 0) {
                        tv_load.setText(R.string.id_loading_1);
                        isload++;
                    } else if (isload == 1) {
                        tv_load.setText(R.string.id_loading_2);
                        isload++;
                    } else if (isload == 2) {
                        tv_load.setText(R.string.id_loading_3);
                        isload++;
                    } else if (isload == 3) {
                        tv_load.setText(R.string.id_loading_4);
                        isload = 0;
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initDate() {
        // Loading panel stays visible until getTimeOn hides it after the server answers.
        ll_load.setVisibility(View.VISIBLE);
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);// 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        // A fresh fix arrives every 200 s while the client runs, each one calling the listener
        // again.
        option.setScanSpan(200000);// 设置发起定位请求的间隔时间为200000ms
        option.setOpenGps(true);// 使用gps
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        timer = new Timer(true);
        // Clock ticks start after one second and repeat every second, whether or not initTime has
        // yet seeded the clock fields.
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Called with the server reply: times arrive in seconds and are stored in ms, and the clock is
     * seeded from server time rather than the device clock.
     */
    public void initTime(long dktime, long systemtime, int dk_type, String cd_num, String addr_error_num, long last_time, int last_state, String attendance_id, int set_photo, List<SetKeyEntity> list) {
        this.set_photo = set_photo;
        this.dk_type = dk_type;
        system_time = 1000 * systemtime;
        dk_time = dktime * 1000;
        // For example dktime 1000 and systemtime 400 give xiangcha 600000 ms, ten minutes before
        // the check-in time.
        xiangcha = dk_time - system_time;
        Calendar mCalendar = Calendar.getInstance();
        // Calendar.getInstance uses the device's default time zone, so hour and minute are the
        // server instant in local time.
        mCalendar.setTimeInMillis(system_time);
        hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        minuts = mCalendar.get(Calendar.MINUTE);
        second = mCalendar.get(Calendar.SECOND);
        tv_cd_num.setText(cd_num);
        tv_addr_error_num.setText(addr_error_num);
        // A last_time of 0 hides the previous-record line; otherwise last_state 7 shows it with
        // the green label and any other value with the orange one.
        if (last_time != 0) {
            tv_last.setVisibility(View.VISIBLE);
            if (last_state == 7) {
                tv_last.setText(Html.fromHtml("<font color=#73adcf>(" + DateUtil.StringData(last_time * 1000) + "</font><font color=#4cda64>考勤正常</font><font color=#73adcf>)</font>"));
            } else {
                tv_last.setText(Html.fromHtml("<font color=#73adcf>(" + DateUtil.StringData(last_time * 1000) + "</font><font color=#ffb446>考勤异常</font><font color=#73adcf>)</font>"));
            }
        } else {
            tv_last.setVisibility(View.GONE);
        }
        tv_date.setText(DateUtil.longToString("yyyy-MM-dd", system_time));
        // setTime here both draws the clock and subtracts its first minute from xiangcha.
        setTime();
        this.attendance_id = attendance_id;
        // The shift list appears only when more than one entry exists; an existing adapter keeps
        // its list and only receives the new key before redrawing.
        if (list.size() > 1) {
            if (adapter == null) {
                adapter = new AttendanceTimeAdapter(list, attendance_id, activity);
                ns_list.setAdapter(adapter);
            } else {
                adapter.setKey(attendance_id);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(leftText);
        top_content.setText(R.string.attendance);
        // Clearing the backgrounds lets the translucent status drawable set in onCreate show
        // through the top bar.
        rl_top.setBackgroundDrawable(null);
        top_leftLy.setBackgroundDrawable(null);
        top_rightLy.setVisibility(View.VISIBLE);
        top_rightButton.setBackgroundResource(R.drawable.gongneng_btn);
        top_rightLy2 = (LinearLayout) findViewById(R.id.top_rightLy2);
        top_rightButton2 = (ImageView) findViewById(R.id.top_rightButton2);
        top_rightLy2.setVisibility(View.VISIBLE);
        top_rightButton2.setBackgroundResource(R.drawable.attendance_remind_btn);
        ll_on = (LinearLayout) findViewById(R.id.ll_on);
        ll_off = (LinearLayout) findViewById(R.id.ll_off);
        bt_retry = (Button) findViewById(R.id.bt_retry);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
        tv_cd_num = (TextView) findViewById(R.id.tv_cd_num);
        tv_addr_error_num = (TextView) findViewById(R.id.tv_addr_error_num);
        tv_last = (TextView) findViewById(R.id.tv_last);
        fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        tv_addrstr = (TextView) findViewById(R.id.tv_addrstr);
        iv_status = (ImageView) findViewById(R.id.iv_status);
        bt_attendance_camera = (ImageView) findViewById(R.id.bt_attendance_camera);
        ll_load = (LinearLayout) findViewById(R.id.ll_load);
        tv_load = (TextView) findViewById(R.id.tv_load);
        tv_error = (TextView) findViewById(R.id.tv_error);
        tv_tishi = (TextView) findViewById(R.id.tv_tishi);
        ll_address_update = (LinearLayout) findViewById(R.id.ll_address_update);
        // The shift list lives in the view with id gv_selection; initListener attaches its item
        // click handler.
        ns_list = (ListView) findViewById(R.id.gv_selection);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Shows the slow-network hint only for mobile data whose subtype is GPRS, EDGE or CDMA;
        // Wi-Fi or no connection leaves it hidden.
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS || info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE || info.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) {
                tv_tishi.setVisibility(View.VISIBLE);
                tv_tishi.setText(R.string.loading_2g);
            }
        }
    }

    public void controlView(String addpermit, String addquestion, String addanswer) {

    }

    private void initListener() {
        bt_retry.setOnClickListener(this);
        bt_attendance_camera.setOnClickListener(this);
        ll_address_update.setOnClickListener(this);
        top_rightLy2.setOnClickListener(this);
        // Picking a shift re-queries the server for that shift's key; any earlier progress dialog
        // is dismissed first so only one is showing.
        ns_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                if (dialog_gv != null) {
                    dialog_gv.dismiss();
                }
                dialog_gv = UIUtil.createProgressDialogById(activity, R.string.shift_load);
                // The adapter is always set when this list has items, since initTime assigns it
                // whenever it fills the list.
                AttendanceHttp.getInstance().getUserAttendanceInfo(uid, coid + "", addr_point, adapter.getList().get(position).getSetKey(), AttendanceTimeActivity.this, dialog_gv);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_retry:
                // With a known address the panels go back to loading and the server is asked again
                // with the current attendance_id; without one a new fix is requested after 2 s,
                // and its listener restarts the chain.
                if (StringUtils.isNotEmpty(addrStr)) {
                    System.err.println(addrStr + "sssss");
                    ll_load.setVisibility(View.VISIBLE);
                    ll_address.setVisibility(View.GONE);
                    ll_on.setVisibility(View.GONE);
                    ll_off.setVisibility(View.GONE);
                    AttendanceHttp.getInstance().getUserAttendanceInfo(uid, coid + "", addr_point, attendance_id, this, null);
                } else {
                    System.err.println(addrStr + "bbbb");
                    ll_load.setVisibility(View.VISIBLE);
                    ll_address.setVisibility(View.GONE);
                    ll_on.setVisibility(View.GONE);
                    ll_off.setVisibility(View.GONE);
                    PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {

                        @Override
                        public void run() {
                            mLocationClient.requestLocation();
                        }
                    }, 2000);
                }
                break;
            case R.id.bt_attendance_camera:
                // Pending HTTP work is stopped before any submission so an older reply does not
                // overlap the new request.
                stopHttpHandler();
                // The submit window is three minutes from getTimeOn; for example a click 200 s
                // later gives 200000 ms, at least 180000, so the overtime dialog appears instead.
                if (System.currentTimeMillis() - overtime < 180000) {

                    if (addr_valid == 1) {
                        if (set_photo != 2) {
                            Intent intent = new Intent();
                            intent.setClass(activity, AttendanceSubmitActivity.class);
                            intent.putExtra("leftText", R.string.back);
                            intent.putExtra("uid", uid);
                            intent.putExtra("coid", coid + "");
                            intent.putExtra("addrStr", addrStr);
                            intent.putExtra("addr_point", addr_point);
                            intent.putExtra("addr_valid", addr_valid);
                            intent.putExtra("overtime", overtime);
                            intent.putExtra("attendance_id", attendance_id);
                            // Request code 1 is the one onActivityResult checks to move on to the
                            // reminder screen.
                            activity.startActivityForResult(intent, 1);
                        } else {
                            // Submits directly without the photo screen; the returned handler is
                            // registered so a later stopHttpHandler can cancel it.
                            addHttpHandler(AttendanceHttp.getInstance().setUserAttendanceLogsTcp(uid, coid + "", addrStr, addr_point, attendance_id, activity));
                        }
                    } else {
                        confirmAddress(addrStr);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    final AlertDialog dialog = builder.create();
                    inflater = LayoutInflater.from(activity);
                    View view = inflater.inflate(R.layout.dialog_alert, null);
                    Button sureBT = (Button) view.findViewById(R.id.sureBT);
                    TextView contentTV = (TextView) view.findViewById(R.id.message);
                    contentTV.setText(R.string.attendance_overtime);
                    sureBT.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // Restarts this screen with the same uid and coid so location and
                            // server time are fetched again, then closes the expired instance.
                            intent.setClass(AttendanceTimeActivity.this, AttendanceTimeActivity.class);
                            intent.putExtra("uid", uid);
                            intent.putExtra("coid", coid);
                            intent.putExtra("leftText", R.string.back);
                            startActivity(intent);
                            finish();
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    if (!dialog.isShowing()) {
                        dialog.show();
                        // setContentView is called after show because AlertDialog installs its own
                        // content when first shown, which would replace a view set earlier.
                        dialog.setContentView(view);
                        dialog.getWindow().setGravity(Gravity.CENTER);
                        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    }
                }
                break;
            case R.id.ll_address_update:
                adressUpdate();
                break;
            // Second top-bar button opens the reminder settings screen; the first top-bar button
            // is handled in rightClick.
            case R.id.top_rightLy2:
                Intent intent = new Intent();
                intent.setClass(activity, AttendanceRemindActivity.class);
                intent.putExtra("leftText", R.string.tab_app);
                intent.putExtra("uid", uid);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void leftClick() {
        finish();
    }

    @Override
    protected void rightClick() {
        Intent intent = new Intent();
        intent.setClass(activity, AttendanceRecordActivity.class);
        intent.putExtra("leftText", R.string.tab_app);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    private void setTime() {
        // Zero-pads both parts, so hour 7 and minute 5 become "07:05".
        time = "";
        if (hour > 9) {
            time = hour + "";
        } else {
            time = 0 + "" + hour;
        }
        if (minuts > 9) {
            time += (":" + minuts);
        } else {
            time += (":" + 0 + "" + minuts);
        }
        tv_time.setText(time);
        // dk_type picks the prompt: 0 shows none, 1 counts toward or past the check-in time, 2 and
        // 3 count down to it, 9 and any other value disable the camera button.
        if (dk_type == 0) {
            tv_prompt.setText("");
            bt_attendance_camera.setClickable(true);
            bt_attendance_camera.setBackgroundResource(R.drawable.attendance_camera_btn);
        } else if (dk_type == 1) {
            // A positive xiangcha means the check-in time is still ahead; zero or below selects
            // the second message.
            if (xiangcha > 0) {
                tv_prompt.setText("距离考勤时间还有" + DateUtil.getDistanceTime(xiangcha));
            } else {
                tv_prompt.setText("您已经迟到了" + DateUtil.getDistanceTime(xiangcha));
            }
            bt_attendance_camera.setClickable(true);
            bt_attendance_camera.setBackgroundResource(R.drawable.attendance_camera_btn);
        } else if (dk_type == 2 || dk_type == 3) {
            if (xiangcha > 0) {
                tv_prompt.setText(Html.fromHtml("(距离考勤时间还有<font color=#d9676f>" + DateUtil.getDistanceTime(xiangcha) + "</font>)"));
            } else {
                tv_prompt.setText("您现在可以下班啦！");
            }
            bt_attendance_camera.setClickable(true);
            bt_attendance_camera.setBackgroundResource(R.drawable.attendance_camera_btn);
        } else if (dk_type == 9) {
            tv_prompt.setText("亲，今天您已经错过了考勤时间啦！");
            bt_attendance_camera.setClickable(false);
            bt_attendance_camera.setBackgroundResource(R.drawable.attendance_camera_pressed);
        } else {
            tv_prompt.setText("亲，今天是休息时间哦！");
            bt_attendance_camera.setClickable(false);
            bt_attendance_camera.setBackgroundResource(R.drawable.attendance_camera_pressed);
        }
        // Runs on every call, keeping xiangcha one minute behind each displayed minute.
        xiangcha -= 60 * 1000;
    }

    /**
     * Called when no usable address or time is available; the off panel replaces the others only
     * when no manual refresh is showing its progress bar.
     */
    public void getTimeOff() {
        if (fresh_progress.getVisibility() == View.GONE) {
            ll_load.setVisibility(View.GONE);
            ll_address.setVisibility(View.GONE);
            ll_on.setVisibility(View.GONE);
            ll_off.setVisibility(View.VISIBLE);
        }
        fresh_progress.setVisibility(View.GONE);
        ll_address_update.setVisibility(View.VISIBLE);
    }

    public void getTimeOn(int addr_valid) {
        // The reply has arrived, so the loading animation stops for good; this Timer cannot be
        // scheduled again once cancelled.
        timer2.cancel();
        ll_load.setVisibility(View.GONE);
        if (addr_valid == 1) {
            iv_status.setBackgroundResource(R.drawable.attendance_right);
        } else {
            iv_status.setBackgroundResource(R.drawable.attendance_error);
            // Wi-Fi being disabled triggers the settings prompt, shown at most once through
            // isShowWifi.
            WifiManager mWifiMng = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (mWifiMng.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
                dialogSettingWifi();
            }
            // Starts one automatic relocation 3 s after an invalid address; the progress bar is
            // hidden again below before this runs, so the check passes unless a manual refresh
            // started meanwhile.
            PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {

                @Override
                public void run() {
                    if (fresh_progress.getVisibility() != View.VISIBLE) {
                        fresh_progress.setVisibility(View.VISIBLE);
                        ll_address_update.setVisibility(View.GONE);
                        mLocationClient.requestLocation();
                    }
                }
            }, 3000);
        }
        this.addr_valid = addr_valid;
        ll_address.setVisibility(View.VISIBLE);
        ll_on.setVisibility(View.VISIBLE);
        ll_off.setVisibility(View.GONE);
        // Opens the three-minute submit window checked by the camera button.
        overtime = System.currentTimeMillis();
        fresh_progress.setVisibility(View.GONE);
        ll_address_update.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the submit screen with type 1 moves on to the reminder
        // screen and closes this one.
        if (resultCode == RESULT_OK && requestCode == 1) {
            int type = data.getIntExtra("type", 0);
            if (type == 1) {
                Intent intent = new Intent();
                intent.setClass(this, AttendanceRemindActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("coid", coid);
                intent.putExtra("leftText", R.string.back);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Asks the user whether to check in despite the address being flagged; cancel only dismisses,
     * while confirm follows the same submit path as a valid address, passing the current
     * addr_valid.
     */
    private void confirmAddress(String address) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
        Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
        Button sureBT = (Button) view.findViewById(R.id.sureBT);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView message = (TextView) view.findViewById(R.id.message);
        title.setText(R.string.confirmAttendance);
        title.setVisibility(View.VISIBLE);
        cancelBT.setText("重新定位");
        sureBT.setText("强制打卡");
        message.setText(Html.fromHtml("地点异常：<font color=#d9676f>" + address + "</font>"));
        sureBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (set_photo != 2) {
                    Intent intent = new Intent();
                    intent.setClass(activity, AttendanceSubmitActivity.class);
                    intent.putExtra("leftText", R.string.back);
                    intent.putExtra("uid", uid);
                    intent.putExtra("coid", coid + "");
                    intent.putExtra("addrStr", addrStr);
                    intent.putExtra("addr_point", addr_point);
                    intent.putExtra("addr_valid", addr_valid);
                    intent.putExtra("overtime", overtime);
                    intent.putExtra("attendance_id", attendance_id);
                    activity.startActivityForResult(intent, 1);
                } else {
                    addHttpHandler(AttendanceHttp.getInstance().setUserAttendanceLogsTcp(uid, coid + "", addrStr, addr_point, attendance_id, activity));
                }
            }
        });
        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        // Content is set after show for the same reason as the overtime dialog.
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Entry point for a resolved address, both from the location listener and wherever the
     * reverse-geocoding reply is delivered; it stores the text so later retries and submissions
     * use it.
     */
    public void getUserAttendanceInfo(String addrStr) {
        this.addrStr = addrStr;
        if (StringUtils.isNotEmpty(addrStr)) {
            tv_addrstr.setText(addrStr);
            tv_error.setText(R.string.gettime_no);
            AttendanceHttp.getInstance().getUserAttendanceInfo(uid, coid + "", addr_point, attendance_id, this, null);
        } else {
            // An empty address shows the permission error and switches to the off panel instead of
            // querying the server.
            tv_error.setText(R.string.nopermission_address);
            getTimeOff();
        }
    }

    @Override
    protected void onStop() {
        // Stops location updates while the screen is hidden; onRestart starts them again.
        mLocationClient.stop();
        super.onStop();
    }

    /**
     * Manual address refresh: the progress bar doubles as an in-progress flag, so repeated taps
     * start only one relocation, which runs after a 2 s delay.
     */
    private void adressUpdate() {
        stopHttpHandler();
        if (fresh_progress.getVisibility() != View.VISIBLE) {
            fresh_progress.setVisibility(View.VISIBLE);
            ll_address_update.setVisibility(View.GONE);
            PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {

                @Override
                public void run() {
                    mLocationClient.requestLocation();
                }
            }, 2000);
        }
    }

    /**
     * Shows the attendance tip while the preference is true; the default of true makes it appear
     * on first use.
     */
    private void tip() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean attendancetip = prefs.getBoolean("attendancetip", true);
        if (attendancetip) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final AlertDialog dialog = builder.create();
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert3, null);
            TextView titleTV = (TextView) view.findViewById(R.id.title);
            TextView contentTV = (TextView) view.findViewById(R.id.content);
            LinearLayout checkLy = (LinearLayout) view.findViewById(R.id.checkLy);
            final CheckBox checkCB = (CheckBox) view.findViewById(R.id.check);
            TextView checkdesc1TV = (TextView) view.findViewById(R.id.checkdesc1);
            TextView checkdesc2TV = (TextView) view.findViewById(R.id.checkdesc2);
            Button sureBT = (Button) view.findViewById(R.id.sureBT);
            titleTV.setText(R.string.tip2);
            contentTV.setText(R.string.attendancetip);
            checkdesc1TV.setText(R.string.notip);
            checkdesc2TV.setText("(勾选以后将不再弹框提示)");
            sureBT.setBackgroundResource(R.drawable.dialog_foot_btn);
            sureBT.setPadding((int) (10 * density), (int) (10 * density), (int) (10 * density), (int) (10 * density));
            checkLy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row toggles the checkbox, not only the box itself.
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
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AttendanceTimeActivity.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Stores the inverse of the checkbox, so checking it writes false and
                    // suppresses the tip next time.
                    editor.putBoolean("attendancetip", !checkCB.isChecked());
                    editor.commit();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.show();
            dialog.setContentView(view);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Offers to open the system Wi-Fi settings; the flag is cleared before building the dialog so
     * later invalid addresses do not show it again.
     */
    private void dialogSettingWifi() {
        if (isShowWifi) {
            isShowWifi = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final AlertDialog dialog = builder.create();
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
            TextView titleTV = (TextView) view.findViewById(R.id.title);
            TextView messageTV = (TextView) view.findViewById(R.id.message);
            Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
            Button sureBT = (Button) view.findViewById(R.id.sureBT);
            titleTV.setText(R.string.tip2);
            messageTV.setText(R.string.no_wifi);
            cancelBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            sureBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Opens the settings screen by its action string rather than a class, so the
                    // system resolves the target.
                    Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                    startActivity(wifiSettingsIntent);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.show();
            dialog.setContentView(view);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
    }

    @SuppressLint("NewApi")
    private void createAttendanceGuide() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_attendance_guide, null);
        final LinearLayout top_rightLy = (LinearLayout) view.findViewById(R.id.top_rightLy);
        final LinearLayout top_rightLy2 = (LinearLayout) view.findViewById(R.id.top_rightLy2);
        final LinearLayout ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
        final LinearLayout ll_2 = (LinearLayout) view.findViewById(R.id.ll_2);
        ImageView tv_attendance_guide_next = (ImageView) view.findViewById(R.id.tv_attendance_guide_next);
        ImageView tv_attendance_guide_finsh = (ImageView) view.findViewById(R.id.tv_attendance_guide_finsh);
        tv_attendance_guide_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                top_rightLy.setVisibility(View.VISIBLE);
                top_rightLy2.setVisibility(View.INVISIBLE);
                ll_1.setVisibility(View.GONE);
                ll_2.setVisibility(View.VISIBLE);

            }
        });
        tv_attendance_guide_finsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        // Fills the screen width and height and sits at the top so the guide's top-right markers
        // line up with the real top bar.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.FILL_PARENT);

        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
