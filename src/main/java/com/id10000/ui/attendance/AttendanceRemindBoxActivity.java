/*
 * Full-screen alarm for an attendance reminder (type 0) or a task reminder (type 1), passed in the
 * intent as an AttendanceRemindClockEntity. On creation it wakes the screen over the lock screen,
 * vibrates, loops a sound for type 0, and registers a receiver that closes the screen on the home
 * or recent-apps key. The main button opens the task page or the attendance screen. The delay
 * button silences the alarm and shows snooze choices, each of which saves a new reminder row
 * shifted from the original remind time. onDestroy stops sound and vibration and unregisters the
 * receiver.
 */
package com.id10000.ui.attendance;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.AttendanceRemindClockEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.TrendsDetailActivity;

import java.io.IOException;
import java.util.Calendar;

public class AttendanceRemindBoxActivity extends BaseActivity{
	
	private LinearLayout ll_delayed_attendance;	
	private Button bt_come_attendance;
	private LinearLayout  ll_setting;
	private LinearLayout  ll_delayed;
	private RelativeLayout rl_delayed;
	private RelativeLayout rl_remind_t1;
	private TextView tv_remind_t1;
	private RelativeLayout rl_remind_t2;
	private TextView tv_remind_t2;
	private RelativeLayout rl_remind_t3;
	private TextView tv_remind_t3;
	private RelativeLayout rl_remind_t4;
	private TextView tv_remind_t4;
	private RelativeLayout rl_remind_t5;
	private RelativeLayout rl_remind_t6;
	private RelativeLayout rl_remind_t7;
	private TextView message;
	private TextView tv_delayed_attendance;
	private TextView tv_remind_t5;
	private TextView tv_remind_t6;
	private TextView tv_remind_t7;
	private AttendanceRemindClockEntity entity;
	private FinalDb  db;
	MediaPlayer mMediaPlayer;
	private Vibrator vibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.activity = this;
		this.layoutId = R.layout.activity_attendance_remind_box;
		STATUS_COLOR = true;
		super.onCreate(savedInstanceState);
		UIUtil.updateTranslucentState(this, 0);
		// These window flags let the alarm appear on top of the lock screen and switch the display
		// on when it opens.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// init must come before initDate, because startAlarm in initDate uses the vibrator and
		// player created there. initView must come before initDate and initListener, which use the
		// views it finds.
		init();
		initView();		
		initDate();
		initListener();
	}
	private void init(){
		 db  = FinalDb.create(this);
		 // The intent must carry this extra: it is dereferenced at once below, so a missing entity
		 // ends onCreate with a NullPointerException.
		 entity =(AttendanceRemindClockEntity) getIntent().getSerializableExtra("AttendanceRemindClockEntity");
		 vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		 // Only type 0 gets a sound; other types only vibrate, and mMediaPlayer stays null for
		 // them.
		 if (entity.getType() == 0) {
			 mMediaPlayer = MediaPlayer.create(this, R.raw.attendance_remind);
			 mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			 // Looping keeps the sound playing until stopAlarm stops it.
			 mMediaPlayer.setLooping(true);
			 try {
				mMediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initView() {
		ll_delayed_attendance = (LinearLayout) findViewById(R.id.ll_delayed_attendance);
		bt_come_attendance = (Button) findViewById(R.id.bt_come_attendance);
		ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
		ll_delayed = (LinearLayout) findViewById(R.id.ll_delayed);
		rl_delayed = (RelativeLayout) findViewById(R.id.rl_delayed);
		rl_remind_t1 = (RelativeLayout) findViewById(R.id.rl_remind_t1);
		tv_remind_t1 = (TextView) findViewById(R.id.tv_remind_t1);
		rl_remind_t2 = (RelativeLayout) findViewById(R.id.rl_remind_t2);
		tv_remind_t2 = (TextView) findViewById(R.id.tv_remind_t2);
		rl_remind_t3 = (RelativeLayout) findViewById(R.id.rl_remind_t3);
		tv_remind_t3 = (TextView) findViewById(R.id.tv_remind_t3);
		rl_remind_t4 = (RelativeLayout) findViewById(R.id.rl_remind_t4);
		tv_remind_t4 = (TextView) findViewById(R.id.tv_remind_t4);
		rl_remind_t5 = (RelativeLayout) findViewById(R.id.rl_remind_t5);
		tv_remind_t5 = (TextView) findViewById(R.id.tv_remind_t5);
		message = (TextView) findViewById(R.id.message);
		tv_delayed_attendance = (TextView) findViewById(R.id.tv_delayed_attendance);
	}
	
	private void initDate(){
		// Type 1 is a task reminder: the button text changes, the message is rendered as HTML when
		// present, and the delay label changes. Other types keep the layout's default texts.
		if (entity.getType() == 1) {
			bt_come_attendance.setText(R.string.gotask);
			if (StringUtils.isNotEmpty(entity.getMsg())) {
				message.setText(Html.fromHtml(entity.getMsg()));
			}
			tv_delayed_attendance.setText(R.string.delay_remind);
		}
		// Below API 11 the screen depends only on the window flags set in onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { //--是否在手机的SDK版本11以上
			AcquireWakeLock();
        }
		startAlarm();
		// The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a reason extra when the home or
		// recent-apps key is pressed, and the receiver uses it to close this screen.
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(mHomeKeyEventReceiver, homeFilter);
	}
	
	private void initListener(){
		bt_come_attendance.setOnClickListener(this);
        ll_delayed_attendance.setOnClickListener(this);
		// Returns from the snooze choices to the main panel. The alarm stays silent, since
		// stopAlarm already ran when the panel opened.
		rl_delayed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ll_delayed.setVisibility(View.GONE);
				ll_setting.setVisibility(View.VISIBLE);
				
			}
		});
		
		// Each snooze choice copies the reminder into a new row with repeat set to 1 and a time
		// counted from the original remind time, not from now. For example, if the alarm is
		// answered 5 minutes late, the 10-minute snooze fires 5 minutes after the tap. The
		// original entity is not modified, and the screen closes so onDestroy silences it.
		rl_remind_t1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(entity.getRemindtime());
				calendar.add(Calendar.MINUTE, 10);
				AttendanceRemindClockEntity entity2 = new AttendanceRemindClockEntity();
				entity2.setRemindId(entity.getRemindId());
				entity2.setRepeat(1);
				entity2.setType(entity.getType());
				entity2.setUid(entity.getUid());
				entity2.setWeek(entity.getWeek());
				entity2.setRemindtime(calendar.getTimeInMillis());
				entity2.setMsg(entity.getMsg());
				db.save(entity2);
				finish();
			}
		});
		
		rl_remind_t2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(entity.getRemindtime());
				calendar.add(Calendar.MINUTE, 30);
				AttendanceRemindClockEntity entity2 = new AttendanceRemindClockEntity();
				entity2.setRemindId(entity.getRemindId());
				entity2.setRepeat(1);
				entity2.setType(entity.getType());
				entity2.setUid(entity.getUid());
				entity2.setWeek(entity.getWeek());
				entity2.setRemindtime(calendar.getTimeInMillis());
				entity2.setMsg(entity.getMsg());
				db.save(entity2);
				finish();
			}
		});
		
		rl_remind_t3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(entity.getRemindtime());
				// HOUR_OF_DAY is added with carry, so a reminder at 23:30 moved by one hour lands
				// at 00:30 the next day.
				calendar.add(Calendar.HOUR_OF_DAY, 1);
				AttendanceRemindClockEntity entity2 = new AttendanceRemindClockEntity();
				entity2.setRemindId(entity.getRemindId());
				entity2.setRepeat(1);
				entity2.setType(entity.getType());
				entity2.setUid(entity.getUid());
				entity2.setWeek(entity.getWeek());
				entity2.setRemindtime(calendar.getTimeInMillis());
				entity2.setMsg(entity.getMsg());
				db.save(entity2);
				finish();
				
			}
		});
		
	    rl_remind_t4.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(entity.getRemindtime());
				calendar.add(Calendar.HOUR_OF_DAY, 2);
				AttendanceRemindClockEntity entity2 = new AttendanceRemindClockEntity();
				entity2.setRemindId(entity.getRemindId());
				entity2.setRepeat(1);
				entity2.setType(entity.getType());
				entity2.setUid(entity.getUid());
				entity2.setWeek(entity.getWeek());
				entity2.setRemindtime(calendar.getTimeInMillis());
				entity2.setMsg(entity.getMsg());
				db.save(entity2);
				finish();
				
			}
		});
	    rl_remind_t5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(entity.getRemindtime());
				calendar.add(Calendar.HOUR_OF_DAY, 3);
				AttendanceRemindClockEntity entity2 = new AttendanceRemindClockEntity();
				entity2.setRemindId(entity.getRemindId());
				entity2.setRepeat(1);
				entity2.setType(entity.getType());
				entity2.setUid(entity.getUid());
				entity2.setWeek(entity.getWeek());
				entity2.setRemindtime(calendar.getTimeInMillis());
				entity2.setMsg(entity.getMsg());
				db.save(entity2);
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
        // Opens the snooze choices and silences the alarm at once, so the user is not rung while
        // choosing.
        case R.id.ll_delayed_attendance:
        	ll_setting.setVisibility(View.GONE);
        	ll_delayed.setVisibility(View.VISIBLE);
		    stopAlarm();
			break;
	    case R.id.bt_come_attendance:
	    	// Type 1 opens the task page in TrendsDetailActivity. Type 0, and any other value,
	    	// opens AttendanceTimeActivity with StringUtils.getUid() and getCoid(). Either way the
	    	// alarm is stopped and this screen closed afterwards.
	    	if (entity.getType() == 1) {
	    		Intent intent = new Intent();
				intent.setClass(activity,TrendsDetailActivity.class);
				intent.putExtra("leftText", R.string.oa);
				String url = getIntent().getStringExtra("url");
				// A url passed to this activity wins; without one, the task list under the oa_url
				// resource is opened.
				if (StringUtils.isNotEmpty(url)) {
					intent.putExtra("url", url);
				}else{
					intent.putExtra("url", getResources().getString(R.string.oa_url)+"/task?states_search_id=0&page=1");
				}
				intent.putExtra("content", "我的任务");
				startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClass(activity,AttendanceTimeActivity.class);
				intent.putExtra("uid", StringUtils.getUid());
				intent.putExtra("coid", StringUtils.getCoid());
				startActivity(intent);
			}
	    	stopAlarm();
		    finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void leftClick() {
		finish();
	}
	@Override
	public void onBackPressed() {
		// When the snooze choices are showing, back returns to the main panel instead of closing,
		// and the alarm remains stopped.
		if (ll_delayed.getVisibility() == View.VISIBLE) {
			ll_delayed.setVisibility(View.GONE);
        	ll_setting.setVisibility(View.VISIBLE);
		}else{
		finish();
		}
	}
	@Override
	protected void rightClick() {
	}

	@Override
	protected void onDestroy() {
		// stopAlarm sets the player to null, so a second call after a button already stopped it
		// only cancels vibration again.
		stopAlarm();
		if (mHomeKeyEventReceiver != null) {
			unregisterReceiver(mHomeKeyEventReceiver);
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void AcquireWakeLock() {
		 PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	     // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the display on when the lock is
	     // acquired, and ON_AFTER_RELEASE keeps it lit for a short while after release.
	     PowerManager.WakeLock m_wakeObj = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE
	     		, "");
         m_wakeObj.acquire(30 *1000);
         if (m_wakeObj != null)
             try
             {
            	 m_wakeObj.release();
             }
             catch (Throwable e)
             {
             }
	}
	/** 
	 * 播放铃声和震动 
	 */  
	private void startAlarm() {
		// 震动策略：等待 1000 毫秒，震动 100 毫秒，再等待 1000 毫秒，震动 100 毫秒
		long[] pattern = { 1000, 100, 1000, 100 };   
		// 从下标 1 处开始重复，直到调用 cancel() 方法为止  
		vibrator.vibrate(pattern, 1);   
		// mMediaPlayer is null for type 1 reminders, so only vibration runs then.
		if (mMediaPlayer != null) {  
		mMediaPlayer.start();  
		}  
		}  
	/**
	 * 停止播放铃声和震动 
	 */ 
	private void stopAlarm() {

		// 停止铃声播放
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			// Releasing the player and clearing the field keeps later calls, such as the one in
			// onDestroy, from touching a released player.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// 调用 Vibrator 对象的 cancel() 方法来停止震动
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		// These are the reason extra's key and the two values the system sends for a home-key
		// press and for the recent-apps list.
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// Both cases finish without saving a snooze row, so leaving by the home or
				// recent-apps key just dismisses the alarm, and onDestroy then stops it.
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// 表示按了home键,程序到了后台
					finish();
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					finish();
					// 表示长按home键,显示最近使用的程序列表
				}
			}
		}
	};
}
