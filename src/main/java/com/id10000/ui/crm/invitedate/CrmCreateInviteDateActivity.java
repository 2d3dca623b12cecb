/*
 * Lets the user create or edit an invitation for one customer: choose an invite time and a
 * reminder time, type an aim and optionally record a voice clip by holding a button. init reads
 * the launch extras, initView binds the views, initData fills them and addListener attaches
 * handlers, in that order. crmContent holds the current voice clip: initData loads it from an
 * existing entry, stopVoice replaces it after a recording, and the delete action clears it.
 * canStartVoice, sendRecord and the round fields are shared by the record button's touch listener,
 * dispatchTouchEvent and stopVoice to decide whether a recording is kept. createInvite validates
 * the input, writes a queue entry and its key/value rows in one database transaction, starts
 * QueueService and opens CrmInviteDateActivity with the built entity.
 */
package com.id10000.ui.crm.invitedate;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.MemoHeadPopupWindow;
import com.id10000.db.entity.QueueEntity;
import com.id10000.db.entity.QueueValueEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.DensityUtil;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.service.QueueService;
import com.id10000.frame.ui.popu.ActionItem;
import com.id10000.frame.ui.popu.DefinePopu;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.crm.entity.CrmContent;
import com.id10000.ui.crm.entity.InviteDateEntity;
import com.id10000.ui.crm.entity.PlayVoice;
import com.id10000.ui.crm.reminder.CrmReminderActivity;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class CrmCreateInviteDateActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The entry being edited, taken from the "entity" extra; null when a new entry is being
	 * created. initData, onClick and the voice delete branch all switch on it.
	 */
	private InviteDateEntity entity;
	private RelativeLayout rl_invite_time, rl_notice_time, rl_voice_playOrpause, rl_record_level, rl_delete_quan;
	private TextView tv_cname, tv_invite_time, tv_notice_time, tv_voice_time, tv_record_title, tv_record_time, tv_invite;
	private ImageView iv_delete_voice, iv_record_level1, iv_record_level2, iv_record_level3, iv_record_level4, iv_record_level5, iv_record_level6, iv_delete_laji,
			iv_line;
	/**
	 * Used in init to turn 50 dp into the pixel radius roundR.
	 */
	public float density;// 屏幕密度
	private EditText et_invite_aim;
	/**
	 * id is overwritten in init from the "id" extra; the value "0" marks a new entry.
	 */
	private String cid, cname, invite_time, remind_time, aim, coid, uid, id = "0";
	/**
	 * Backing calendars for the invite (mDate1) and reminder (mDate2) pickers. Both start at the
	 * current time, even when an existing entry is edited.
	 */
	private Calendar mDate1, mDate2;
	private LinearLayout ll_start_voice, ll_voice_container, ll_record;
	/**
	 * Set by dispatchTouchEvent from the finger's distance to the delete circle. The level meter
	 * only updates while it is true, and stopVoice keeps the file only when true.
	 */
	private boolean sendRecord = true;// 是否要发送语音
	private String mFileName = null;// 记录音频存储路径
	private MediaRecorder mRecorder = null;// 录制音频对象
	private Handler recordHandler;// 录制音频
	private Runnable recordRunnable;// 录制音频过程中，音频变化计时等
	/**
	 * Wall-clock milliseconds at which MediaRecorder.start returned. Used for the on-screen timer,
	 * the 60.5 s cutoff and the 1.5 s minimum.
	 */
	private long recordtime;
	private PlayVoice playVoice = new PlayVoice();
	private FinalDb db;
	private MediaPlayer mPlayer;// 播放音频
	private ArrayList<ActionItem> listAccess;// 权限集合
	/**
	 * 0 when editing an existing entry (id not "0"), 1 for a new one. It is forwarded to the list
	 * screen.
	 */
	private int flag = 1;
	public MemoHeadPopupWindow popupWindow;
	/**
	 * The last view passed to onClick, stored before super.onClick runs. rightClick uses it as the
	 * popup anchor.
	 */
	private View clickedView;
	private String voices_url;
	private CrmContent crmContent;
	private AudioManager audioManager;
	private ImageButton iv_record;
	/**
	 * True from the moment the record button is pressed until it is released. While true,
	 * dispatchTouchEvent tracks the finger for the cancel gesture.
	 */
	private boolean canStartVoice = false;// 长按后是否可以移动以取消录音
	private SpringSystem springSystem;
	private Spring spring, spring2;
	/**
	 * roundX/roundY are the screen position of the delete icon offset by 10 px. roundR is the
	 * cancel radius in pixels.
	 */
	private int roundX, roundY, roundR;
	/**
	 * Index of the edited row in the list screen, read only when editing; it stays 0 for a new
	 * entry.
	 */
	private int position;// 执行列表中点击的第几个

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These base-class fields are assigned before super.onCreate, so they are already set
		// while the base class's onCreate runs.
		activity = this;
		layoutId = R.layout.activity_crm_create_invite_date;
		BACK_STATE = false;
		super.onCreate(savedInstanceState);
		init();
		initView();
		initData();
		addListener();
	}

	/**
	 * 初始化
	 */
	private void init() {
		db = FinalDb.create(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		mDate1 = Calendar.getInstance();
		mDate2 = Calendar.getInstance();
		mPlayer = new MediaPlayer();
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// 50 dp in pixels, e.g. density 2.0 gives a 100 px cancel radius.
		roundR = (int) (50 * density);
		popupWindow = new MemoHeadPopupWindow();
		springSystem = SpringSystem.create();
		spring = springSystem.createSpring();
		spring2 = springSystem.createSpring();
		crmContent = new CrmContent();
		// Reads the launch extras. An "id" extra is required, because the equals check below
		// dereferences it.
		listAccess = (ArrayList<ActionItem>) getIntent().getSerializableExtra("listAccess");
		cname = getIntent().getExtras().getString("cname");
		id = getIntent().getExtras().getString("id");
		cid = getIntent().getExtras().getString("cid");
		entity = (InviteDateEntity) getIntent().getSerializableExtra("entity");
		// Any id other than "0" means an existing entry; createInvite then also adds the newIntent
		// extra.
		if (!id.equals("0")) {
			flag = 0;
		} else {
			flag = 1;
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// Title-bar views inherited from BaseActivity.
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(getResources().getString(R.string.create_invite_date));
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setBackgroundResource(R.drawable.top_rigth_point_btn);
		tv_cname = (TextView) findViewById(R.id.tv_cname);
		tv_invite_time = (TextView) findViewById(R.id.tv_invite_time);
		tv_notice_time = (TextView) findViewById(R.id.tv_notice_time);
		et_invite_aim = (EditText) findViewById(R.id.et_invite_aim);
		rl_voice_playOrpause = (RelativeLayout) findViewById(R.id.rl_voice_playOrpause);
		iv_delete_voice = (ImageView) findViewById(R.id.iv_delete_voice);
		tv_voice_time = (TextView) findViewById(R.id.tv_voice_time);

		rl_invite_time = (RelativeLayout) findViewById(R.id.rl_invite_time);
		rl_notice_time = (RelativeLayout) findViewById(R.id.rl_notice_time);
		ll_start_voice = (LinearLayout) findViewById(R.id.ll_start_voice);
		ll_voice_container = (LinearLayout) findViewById(R.id.ll_voice_container);
		tv_invite = (TextView) findViewById(R.id.tv_invite);

		ll_record = (LinearLayout) findViewById(R.id.ll_record);
		iv_record = (ImageButton) findViewById(R.id.iv_record);
		tv_record_title = (TextView) findViewById(R.id.tv_record_title);
		rl_record_level = (RelativeLayout) findViewById(R.id.rl_record_level);
		iv_record_level1 = (ImageView) findViewById(R.id.iv_record_level1);
		iv_record_level2 = (ImageView) findViewById(R.id.iv_record_level2);
		iv_record_level3 = (ImageView) findViewById(R.id.iv_record_level3);
		iv_record_level4 = (ImageView) findViewById(R.id.iv_record_level4);
		iv_record_level5 = (ImageView) findViewById(R.id.iv_record_level5);
		iv_record_level6 = (ImageView) findViewById(R.id.iv_record_level6);
		tv_record_time = (TextView) findViewById(R.id.tv_record_time);

		rl_delete_quan = (RelativeLayout) findViewById(R.id.rl_delete_quan);
		iv_delete_laji = (ImageView) findViewById(R.id.iv_delete_laji);
		iv_line = (ImageView) findViewById(R.id.iv_line);
	}

	/**
	 * 页面数据
	 */
	private void initData() {
		tv_cname.setText(cname);
		// A new entry shows the current time in gray for both fields. An edited entry converts its
		// stored seconds to milliseconds, e.g. "1000" becomes 1,000,000 ms.
		if (entity == null) {
			// 新建日程
			Calendar c = Calendar.getInstance();
			tv_invite_time.setText(DateUtil.getTimeString(c));
			tv_invite_time.setTextColor(getResources().getColor(R.color.GRAY));
			tv_notice_time.setText(DateUtil.getTimeString(c));
			tv_notice_time.setTextColor(getResources().getColor(R.color.GRAY));
			ll_voice_container.setVisibility(View.GONE);
		} else {
			// 从已有日程做修改
			voices_url = entity.getVoices();
			// position is only sent for edits and is passed back unchanged in createInvite.
			position = getIntent().getExtras().getInt("position");// 取出位置信息
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Long.valueOf(entity.getInvite_time()) * 1000L);
			tv_invite_time.setText(DateUtil.getTimeString(c));
			tv_invite_time.setTextColor(getResources().getColor(R.color.dack_gray));
			c.setTimeInMillis(Long.valueOf(entity.getRemind_time()) * 1000L);
			tv_notice_time.setText(DateUtil.getTimeString(c));
			tv_notice_time.setTextColor(getResources().getColor(R.color.dack_gray));
			// An existing clip is loaded as type 0 with its stored length. Long.valueOf throws if
			// seconds is not numeric.
			if (StringUtils.isNotEmpty(voices_url)) {
				crmContent.audiotime = Long.valueOf(entity.getSeconds());
				crmContent.content = voices_url;
				crmContent.type = 0;
				ll_voice_container.setVisibility(View.VISIBLE);
				// The length is shown with two apostrophes, e.g. "15''".
				tv_voice_time.setText(entity.getSeconds() + "''");
			} else {
				ll_voice_container.setVisibility(View.GONE);
			}
			if (StringUtils.isNotEmpty(entity.getAim())) {
				et_invite_aim.setText(entity.getAim());
				// Puts the cursor at the end of the prefilled aim.
				et_invite_aim.setSelection(entity.getAim().length());
			} else {
				et_invite_aim.setSelection(0);
			}
		}
	}

	/**
	 * 事件监听
	 */
	private void addListener() {
		rl_invite_time.setOnClickListener(this);
		rl_notice_time.setOnClickListener(this);
		rl_voice_playOrpause.setOnClickListener(this);
		iv_delete_voice.setOnClickListener(this);
		ll_start_voice.setOnClickListener(this);
		tv_invite.setOnClickListener(this);
		// Drives the record button's size. An end value of 1 gives scale 0.5 (pressed) and 0 gives
		// 1.0 (normal).
		spring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				float value = (float) spring.getCurrentValue();
				float scale = 1f - (value * 0.5f);
				ViewHelper.setScaleX(iv_record, scale);
				ViewHelper.setScaleY(iv_record, scale);
			}
		});
		// Grows the delete circle as the finger nears it. For example, dispatchTouchEvent setting
		// 2 gives scale 1.2.
		spring2.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				float value = (float) spring2.getCurrentValue();
				float scale = 1f + (value * 0.1f);
				ViewHelper.setScaleX(rl_delete_quan, scale);
				ViewHelper.setScaleY(rl_delete_quan, scale);
			}
		});
		// Pressing shrinks the button and arms canStartVoice. Recording starts 100 ms later only
		// if the finger is still down; a release inside that window removes r, so a tap records
		// nothing.
		iv_record.setOnTouchListener(new View.OnTouchListener() {
			Handler handler = new Handler();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (canStartVoice) {
						spring.setEndValue(0);
						startVoice();
					}
				}
			};

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// The !canStartVoice check keeps repeated DOWN events from re-arming while a press
				// is already active.
				if (event.getAction() == MotionEvent.ACTION_DOWN && !canStartVoice) {
					spring.setEndValue(1);
					canStartVoice = true;
					handler.postDelayed(r, 100);
				}
				// The activity's dispatchTouchEvent sees this UP first and calls stopVoice while
				// canStartVoice is still true. This listener then disarms and resets the visuals.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					iv_line.setVisibility(View.INVISIBLE);
					rl_delete_quan.setVisibility(View.INVISIBLE);
					canStartVoice = false;
					spring.setEndValue(0);
					handler.removeCallbacks(r);
				}
				// Returning false leaves the event unconsumed by this listener.
				return false;
			}
		});
		// A long press reveals the delete icon for the attached clip; returning false does not
		// consume the press.
		ll_voice_container.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				iv_delete_voice.setVisibility(View.VISIBLE);
				return false;
			}
		});
	}

	/**
	 * 监听点击事件
	 */
	@Override
	public void onClick(View v) {
		clickedView = v;
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_voice_playOrpause:// 播放或暂停
			// Playback only happens when editing and the stored voice string contains "http". A
			// clip recorded on this screen is not played here.
			if (entity != null) {// 日程播放语音
				if (entity.getVoices().contains("http")) {
					playVoice.recorPlay(entity.getVoices(), Integer.valueOf(entity.getSeconds()), activity, mPlayer);
				}
			}
			break;
		case R.id.iv_delete_voice:
			// A non-empty voices_url is only set when entity is non-null, so entity can be
			// dereferenced here. Only a local (non-http) file is deleted.
			if (StringUtils.isNotEmpty(voices_url) && !voices_url.contains("http")) {
				File file = new File(entity.getCrmContent().filename);
				if (file.exists()) {
					file.delete();
				}
			}
			// Clearing audiotime and filesize makes createInvite skip the voices row and store "0"
			// seconds.
			crmContent.content = "";
			crmContent.filename = "";
			crmContent.audiotime = 0;
			crmContent.filesize = 0;
			ll_voice_container.setVisibility(View.GONE);
			iv_delete_voice.setVisibility(View.GONE);
			closeVoice();
			break;
		case R.id.rl_invite_time:
			createTimeView(1);
			break;
		case R.id.rl_notice_time:
			createTimeView(2);
			break;
		case R.id.ll_start_voice:// 弹出录制语音框
			// The keyboard is closed first, and the panel opens 100 ms later on the UI thread.
			if (ll_record.getVisibility() != View.VISIBLE) {
				UIUtil.closeSoftKeyboard(this);
				PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
					@Override
					public void run() {
						openVoice();
					}
				}, 100);
			}
			break;
		case R.id.tv_invite:
			createInvite();
			break;
		default:
			break;
		}
	}

	/**
	 * 创建日程文件
	 */
	private void createInvite() {
		// Both times are parsed back from the displayed text with the pattern yyyy-MM-dd HH:mm.
		String invite = tv_invite_time.getText().toString();
		String remind = tv_notice_time.getText().toString();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long time;
		try {
			time = sdf.parse(invite).getTime();
			// The check is done in whole minutes, so a time in the current minute passes. For
			// example, 10:05 chosen at 10:05:40 has equal minute counts and is accepted.
			if ((time / 60000) < (System.currentTimeMillis() / 60000)) {
				UIUtil.toastByText("您不能选择已经过去的时间！", Toast.LENGTH_SHORT);
				return;
			}
			// The first 10 digits of a 13-digit millisecond value are the seconds, e.g.
			// 1234567890123 becomes "1234567890".
			invite_time = String.valueOf(time).substring(0, 10);
			System.out.println("invite_time====" + invite_time);
			time = sdf.parse(remind).getTime();
			if ((time / 60000) < (System.currentTimeMillis() / 60000)) {
				UIUtil.toastByText("您不能选择已经过去的时间！", Toast.LENGTH_SHORT);
				return;
			}
			remind_time = String.valueOf(time).substring(0, 10);
			System.out.println("remind_time====" + remind_time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		uid = StringUtils.getUid();
		coid = StringUtils.getCoid() + "";
		if (StringUtils.isNotEmpty(et_invite_aim.getText().toString().trim())) {
			aim = et_invite_aim.getText().toString().trim();
		} else {
			aim = "";
		}
		// An entry needs at least a non-empty aim or a voice clip; otherwise the toast at the end
		// is shown.
		if (!aim.equals("") || crmContent.audiotime != 0) {
			String path = "";
			if (StringUtils.isNotEmpty(crmContent.filename)) {
				path = crmContent.filename;
			}
			try {
				// The queue row and all of its value rows are written in one transaction. Any
				// exception shows a toast and returns before the service or the next screen
				// starts.
				db.beginTransaction();
				int filecount = 1;
				QueueEntity queueEntity = new QueueEntity();
				queueEntity.setQueueEntity(uid, 0, 1, 187, 3, filecount, 0, System.currentTimeMillis(), "邀约日历：" + tv_cname.getText().toString(),
						path);
				db.saveBindId(queueEntity);
				// The id read after saveBindId links each value row below to this queue entry.
				long qid = queueEntity.getId();
				QueueValueEntity queueValueEntity = new QueueValueEntity();
				// Each field is stored as its own key/value row under qid.
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0, "uid", uid);
				db.save(queueValueEntity);
				queueValueEntity = new QueueValueEntity();
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0, "coid", coid);
				db.save(queueValueEntity);
				queueValueEntity = new QueueValueEntity();
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0, "id", id);
				db.save(queueValueEntity);
				queueValueEntity = new QueueValueEntity();
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0, "cid", cid);
				db.save(queueValueEntity);
				queueValueEntity = new QueueValueEntity();
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0, "invite_time", invite_time);
				db.save(queueValueEntity);
				queueValueEntity = new QueueValueEntity();
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0, "remind_time", remind_time);
				db.save(queueValueEntity);
				queueValueEntity = new QueueValueEntity();
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0, "aim", aim);
				db.save(queueValueEntity);
				// A voices row is only written for a clip. Remote content is stored as a URL and
				// as the value; local content is stored in another slot with an empty value.
				if (crmContent.audiotime > 0 || crmContent.filesize > 0) {
					queueValueEntity = new QueueValueEntity();
					if (crmContent.content.contains("http")) {
						queueValueEntity.setQueueValueEntity(qid, crmContent.type, "", crmContent.content, 0, "voices", crmContent.content);
					} else {
						queueValueEntity.setQueueValueEntity(qid, crmContent.type, crmContent.content, "", 0, "voices", "");
					}
					db.save(queueValueEntity);
				}
				queueValueEntity = new QueueValueEntity();
				// seconds is always written, as "0" when there is no clip.
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0, "seconds", crmContent.audiotime + "");
				db.save(queueValueEntity);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				UIUtil.toastByText(this, "创建失败！", Toast.LENGTH_SHORT);
				return;
			} finally {
				db.endTransaction();
			}
			// The queue service is started and the list screen opened only after the transaction
			// has committed.
			Intent intent = new Intent(this, QueueService.class);
			startService(intent);
			Intent intent2 = new Intent();
			intent2.setClass(activity, CrmInviteDateActivity.class);
			// A fresh entity, shadowing the field, is built from the values just saved and handed
			// to the list screen.
			InviteDateEntity entity = new InviteDateEntity();
			entity.setId(id);
			entity.setUid(uid);
			entity.setAim(aim);
			entity.setCid(cid);
			entity.setVoices(crmContent.content);
			entity.setCname(cname);
			entity.setInvite_time(invite_time);
			entity.setRemind_time(remind_time);
			entity.setSeconds(crmContent.audiotime + "");
			entity.setCrmContent(crmContent);
			intent2.putExtra("entity", entity);
			intent2.putExtra("flag", flag);
			intent2.putExtra("position", position);
			// newIntent is only added for edits (flag 0).
			if (flag == 0) {
				intent2.putExtra("newIntent", true);
			}
			intent2.putExtra("listAccess", listAccess);
			startActivity(intent2);
			finish();
			UIUtil.closeSoftKeyboard(this);
		} else {
			UIUtil.toastByText(this, "邀约内容不能为空！", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 开始录音
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private void startVoice() {
		// Recording only proceeds with mounted external storage; otherwise the method returns
		// without any message.
		String state = android.os.Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			// The free size is compared with 526 in the units FileUtils reports; below that a
			// toast is shown.
			if (FileUtils.getSDFreeSize() < 526) {
				UIUtil.toastById(this, R.string.sdfull, Toast.LENGTH_SHORT);
				return;
			}
			if (recordHandler == null) {
				recordHandler = new Handler();
			}
			// Polls every 200 ms while recording, updating the level meter and the timer. The loop
			// ends when it calls stopVoice, or when stopVoice removes it.
			recordRunnable = new Runnable() {
				@Override
				public void run() {
					if (mRecorder != null) {
						if (sendRecord) {
							// getMaxAmplitude returns the peak since the last call (0 to 32767),
							// which maps to 0 to 4. For example, 20000 gives 100000 / 32768 = 3,
							// so the fourth image is shown.
							int level = 5 * mRecorder.getMaxAmplitude() / 32768;
							if (level < 1) {
								iv_record_level1.setVisibility(View.VISIBLE);
								iv_record_level2.setVisibility(View.GONE);
								iv_record_level3.setVisibility(View.GONE);
								iv_record_level4.setVisibility(View.GONE);
								iv_record_level5.setVisibility(View.GONE);
								iv_record_level6.setVisibility(View.GONE);
							} else if (level == 1) {
								iv_record_level1.setVisibility(View.GONE);
								iv_record_level2.setVisibility(View.VISIBLE);
								iv_record_level3.setVisibility(View.GONE);
								iv_record_level4.setVisibility(View.GONE);
								iv_record_level5.setVisibility(View.GONE);
								iv_record_level6.setVisibility(View.GONE);
							} else if (level == 2) {
								iv_record_level1.setVisibility(View.GONE);
								iv_record_level2.setVisibility(View.GONE);
								iv_record_level3.setVisibility(View.VISIBLE);
								iv_record_level4.setVisibility(View.GONE);
								iv_record_level5.setVisibility(View.GONE);
								iv_record_level6.setVisibility(View.GONE);
							} else if (level == 3) {
								iv_record_level1.setVisibility(View.GONE);
								iv_record_level2.setVisibility(View.GONE);
								iv_record_level3.setVisibility(View.GONE);
								iv_record_level4.setVisibility(View.VISIBLE);
								iv_record_level5.setVisibility(View.GONE);
								iv_record_level6.setVisibility(View.GONE);
							} else if (level == 4) {
								iv_record_level1.setVisibility(View.GONE);
								iv_record_level2.setVisibility(View.GONE);
								iv_record_level3.setVisibility(View.GONE);
								iv_record_level4.setVisibility(View.GONE);
								iv_record_level5.setVisibility(View.VISIBLE);
								iv_record_level6.setVisibility(View.GONE);
							} else if (level >= 5) {
								iv_record_level1.setVisibility(View.GONE);
								iv_record_level2.setVisibility(View.GONE);
								iv_record_level3.setVisibility(View.GONE);
								iv_record_level4.setVisibility(View.GONE);
								iv_record_level5.setVisibility(View.GONE);
								iv_record_level6.setVisibility(View.VISIBLE);
							}
						}
						// Shows elapsed seconds as m:ss, e.g. 7 gives "0:07" and 42 gives "0:42".
						// From 60 s on it shows "1:00".
						int recordtimeInt = (int) ((System.currentTimeMillis() - recordtime) / 1000);
						if (recordtimeInt < 60) {
							if (recordtimeInt < 10) {
								tv_record_time.setText("0:0" + recordtimeInt);
							} else {
								tv_record_time.setText("0:" + recordtimeInt);
							}
						} else {
							tv_record_time.setText("1:00");
						}
						// After 60.5 s the recording stops with the current sendRecord choice; the
						// method returns without reposting, which ends the loop.
						if (System.currentTimeMillis() - recordtime > 60500) {
							stopVoice(sendRecord);
							return;
						}
					}
					recordHandler.postDelayed(this, 200);
				}
			};
			iv_record.setBackgroundResource(R.drawable.record_click2);
			iv_line.setVisibility(View.VISIBLE);
			rl_delete_quan.setVisibility(View.VISIBLE);
			playTipSound();
			// The cancel circle's center is taken from the delete icon's screen position plus 10
			// px, and dispatchTouchEvent measures distances from it.
			int[] location = new int[2];
			iv_delete_laji.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			roundX = x + 10;
			roundY = y + 10;
			tv_record_title.setVisibility(View.GONE);
			rl_record_level.setVisibility(View.VISIBLE);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			// Each recording goes to a per-uid "record" directory, named by the current
			// milliseconds with an .amr extension.
			String mFileDirName = ContentValue.PATH + StringUtils.getUid() + File.separator + "record";
			mFileName = mFileDirName + File.separator + System.currentTimeMillis() + ".amr";
			File mFileDir = new File(mFileDirName);
			if (!mFileDir.exists()) {// 建立目录
				if (!mFileDir.mkdirs()) {
					Log.d("startVoice", "failed to create directory");
				}
			}
			try {
				mRecorder = new MediaRecorder();
				// 录音时间60秒
				mRecorder.setMaxDuration(60500);
				// 获取麦克风
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// 保存文件的格式
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
					mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				} else {
					mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
				}
				// 保存文件为amr格式
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				// 保存文件的地址
				mRecorder.setOutputFile(mFileName);
				// MediaRecorder needs source, format, encoder and output file set in this order
				// before prepare and start.
				mRecorder.prepare();
				mRecorder.start();
				// Timing starts after start() returns, so setup time is not counted.
				recordtime = System.currentTimeMillis();
				recordHandler.postDelayed(recordRunnable, 200);
			} catch (Exception e) {
				// On failure the recorder is released and cleared, so stopVoice skips it.
				if (mRecorder != null) {
					mRecorder.release();
					mRecorder = null;
				}
				// 没有麦克风权限，无法录音
				UIUtil.toastById(R.string.nopermission_audio, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 停止录音
	 * 
	 * @param sendRecord
	 */
	private void stopVoice(boolean sendRecord) {
		// Restores the panel to its idle look whether the clip is kept or discarded.
		tv_record_title.setVisibility(View.VISIBLE);
		rl_record_level.setVisibility(View.GONE);
		tv_record_title.setText(R.string.start_record_tip);
		tv_record_time.setText("0:00");
		rl_delete_quan.setBackgroundResource(R.drawable.record_delete_quan);
		iv_delete_laji.setBackgroundResource(R.drawable.record_delete_laji);
		iv_record.setBackgroundResource(R.drawable.record_2);
		// Stops the 200 ms poller and drops it, so a second stopVoice call does nothing here.
		if (recordHandler != null && recordRunnable != null) {
			recordHandler.removeCallbacks(recordRunnable);
			recordRunnable = null;
		}
		// 停止录音
		if (mRecorder != null) {
			try {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
				if (StringUtils.isNotEmpty(mFileName)) {
					if (sendRecord) {
						// Keeps the clip only if the press lasted over 1.5 s and the file's
						// decoded length exceeds 1000 ms. mPlayer is reused to read that length.
						if (System.currentTimeMillis() - recordtime > 1500) {
							mPlayer.reset();
							mPlayer.setDataSource(mFileName);
							mPlayer.prepare();
							int duration = mPlayer.getDuration();
							if (duration > 1000) {
								File f = new File(mFileName);
								if (duration / 1000 <= 0) {
									if (f.exists()) {
										f.delete();
									}
									UIUtil.toastByText("语音时长过短", Toast.LENGTH_SHORT);
									return;
								} else {
									// The clip becomes type 2 with the full path as content, the
									// bare file name as filename, and whole seconds as audiotime,
									// e.g. 4700 ms gives 4.
									crmContent.type = 2;
									crmContent.content = mFileName;
									crmContent.audiotime = duration / 1000;
									crmContent.filename = f.getName();
									crmContent.filesize = f.length();
									ll_voice_container.setVisibility(View.VISIBLE);
									tv_voice_time.setText(crmContent.audiotime + "''");
								}
							} else {
								// 没有麦克风权限，无法录音
								UIUtil.toastById(R.string.nopermission_audio, Toast.LENGTH_SHORT);
							}
						} else {
							UIUtil.toastById(R.string.onclick_short, Toast.LENGTH_SHORT);
						}
					} else {
						// A cancelled recording is deleted from disk.
						File file = new File(mFileName);
						if (file.exists()) {
							file.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// If stop or the length read fails, the recorder is released and cleared.
				if (mRecorder != null) {
					mRecorder.release();
				}
				mRecorder = null;
			}
		}
		// Closes the panel after every stop, including the 60.5 s auto-stop.
		closeVoice();
	}

	/**
	 * 短震动
	 */
	private void playTipSound() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// A 200 ms vibration marks the start of recording.
			vibrator.vibrate(200);
		}
	}

	/**
	 * 打开长按录音框
	 */
	private void openVoice() {
		// Animates in only when the panel is GONE, so repeated calls do not replay the animation.
		if (ll_record.getVisibility() == View.GONE) {
			ll_record.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
			ll_record.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 关闭长按录音框
	 */
	private void closeVoice() {
		// Animates out only when the panel is visible.
		if (ll_record.getVisibility() == View.VISIBLE) {
			ll_record.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
			ll_record.setVisibility(View.GONE);
		}
	}

	/**
	 * 创建滚动选择时间Dialog
	 * 
	 * @param type
	 */
	@SuppressLint("InflateParams")
	private void createTimeView(final int type) {
		// A two-step picker: the first tap on finish swaps the date picker for the time picker,
		// and the second tap closes the dialog and writes the field. type 1 edits mDate1 and the
		// invite text; type 2 edits mDate2 and the reminder text.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(this).inflate(R.layout.diglog_timepicker2, null);
		final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		final TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);
		final DatePicker dp_datepicker = (DatePicker) view.findViewById(R.id.dp_datepicker);
		final TimePicker dp_timepicker = (TimePicker) view.findViewById(R.id.dp_timepicker);
		tv_title.setText("请选择日期");
		dp_datepicker.setVisibility(View.VISIBLE);
		dp_timepicker.setVisibility(View.GONE);
		tv_finish.setOnClickListener(new View.OnClickListener() {
			// Per-dialog state: false while the date page is shown, true once the time page is
			// shown.
			boolean shoudDis = false;

			@Override
			public void onClick(View arg0) {
				if (shoudDis) {
					dialog.dismiss();
					if (type == 1) {
						tv_invite_time.setTextColor(getResources().getColor(R.color.dack_gray));
						tv_invite_time.setText(DateUtil.getTimeString(mDate1));
					} else if (type == 2) {
						tv_notice_time.setTextColor(getResources().getColor(R.color.dack_gray));
						tv_notice_time.setText(DateUtil.getTimeString(mDate2));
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
			// The pickers write into the shared calendar on every change. Cancelling the dialog
			// keeps those changes but leaves the displayed text as it was.
			dp_datepicker.init(mDate1.get(Calendar.YEAR), mDate1.get(Calendar.MONTH), mDate1.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(final DatePicker picker, int year, int month, int day) {
					mDate1.set(Calendar.YEAR, year);
					mDate1.set(Calendar.MONTH, month);
					mDate1.set(Calendar.DAY_OF_MONTH, day);
				}
			});
			dp_timepicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(final TimePicker picker, int hour, int min) {
					mDate1.set(Calendar.HOUR_OF_DAY, hour);
					mDate1.set(Calendar.MINUTE, min);
				}
			});
			// 24-hour mode; the pickers are seeded from the calendar's current hour and minute.
			dp_timepicker.setIs24HourView(true);
			dp_timepicker.setCurrentHour(mDate1.get(Calendar.HOUR_OF_DAY));
			dp_timepicker.setCurrentMinute(mDate1.get(Calendar.MINUTE));
		} else if (type == 2) {
			dp_datepicker.init(mDate2.get(Calendar.YEAR), mDate2.get(Calendar.MONTH), mDate2.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(final DatePicker picker, int year, int month, int day) {
					mDate2.set(Calendar.YEAR, year);
					mDate2.set(Calendar.MONTH, month);
					mDate2.set(Calendar.DAY_OF_MONTH, day);
				}
			});
			dp_timepicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(final TimePicker picker, int hour, int min) {
					mDate2.set(Calendar.HOUR_OF_DAY, hour);
					mDate2.set(Calendar.MINUTE, min);
				}
			});
			dp_timepicker.setIs24HourView(true);
			dp_timepicker.setCurrentHour(mDate2.get(Calendar.HOUR_OF_DAY));
			dp_timepicker.setCurrentMinute(mDate2.get(Calendar.MINUTE));
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// The custom view and window attributes are applied after show(), once the dialog's window
		// exists. The dialog then sits at the bottom at full width.
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
	}

	/**
	 * 获取手指在屏幕按下的触点
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While a press is armed, finger moves decide whether releasing keeps or discards the
		// recording.
		if (canStartVoice) {
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				float x = ev.getX();
				float y = ev.getY();
				// Euclidean distance in pixels from the touch to the cancel center.
				double toRound = Math.sqrt((x - roundX) * (x - roundX) + (y - roundY) * (y - roundY));
				// Inside roundR the recording is marked for discard and the delete visuals switch
				// to their pressed look.
				if (toRound < roundR) {
					spring2.setEndValue(0);
					sendRecord = false;
					tv_record_title.setVisibility(View.VISIBLE);
					rl_record_level.setVisibility(View.GONE);
					tv_record_title.setText(R.string.record_del);
					rl_delete_quan.setBackgroundResource(R.drawable.record_delete_quan_click);
					iv_delete_laji.setBackgroundResource(R.drawable.record_delete_laji_click);
				} else {
					// Outside the radius, the circle grows as the finger nears it, e.g. 150 px
					// gives (300 - 150) / 50 = 3, so scale 1.3. From 260 px on it stays at normal
					// size.
					if (toRound < 260) {
						spring2.setEndValue((300 - toRound) / 50);
					} else {
						spring2.setEndValue(0);
					}
					tv_record_title.setVisibility(View.GONE);
					rl_record_level.setVisibility(View.VISIBLE);
					tv_record_title.setText(R.string.start_record_tip);
					rl_delete_quan.setBackgroundResource(R.drawable.record_delete_quan);
					iv_delete_laji.setBackgroundResource(R.drawable.record_delete_laji);
					sendRecord = true;
				}
				// MOVE events are consumed here and never reach the views while armed.
				return false;
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				float x = ev.getX();
				float y = ev.getY();
				double toRound = Math.sqrt((x - roundX) * (x - roundX) + (y - roundY) * (y - roundY));
				// The release position alone decides: at or beyond roundR the clip is kept.
				sendRecord = toRound >= roundR ? true : false;
				stopVoice(sendRecord);
			} else if (ev.getAction() == MotionEvent.ACTION_DOWN && ll_record.getVisibility() == View.VISIBLE) {
				closeVoice();
			}
		} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// When not armed, any touch down hides the soft keyboard.
			StringUtils.hideSystemKeyBoard(activity);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 重写OnBackPressed方法
	 */
	@Override
	public void onBackPressed() {
		// Back first closes the record panel, then hides the delete icon, and only then leaves the
		// screen.
		if (ll_record.getVisibility() == View.VISIBLE) {
			closeVoice();
		} else if (iv_delete_voice.getVisibility() == View.VISIBLE) {
			iv_delete_voice.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	/**
	 * 返回事件
	 */
	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Releases the shared MediaPlayer used both for playback and by stopVoice to read clip
		// lengths.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * 右上角点事件
	 */
	@Override
	protected void rightClick() {
		// Builds a two-item menu anchored on the last clicked view. Item ids 1 and 2 choose the
		// destination below.
		final DefinePopu definePopu = new DefinePopu(activity, R.layout.popu_contentview);
		final ActionItem action1 = new ActionItem(activity, "首页", R.drawable.crm_home, 1);
		final ActionItem action2 = new ActionItem(activity, "消息", R.drawable.crm_reminder_colock, 2);
		definePopu.addAction(action1);
		definePopu.addAction(action2);
		definePopu.setMarginAddition(DensityUtil.dip2px(activity, 5.0f));
		definePopu.setAnimationStyle(R.style.popupwindow_fade);
		definePopu.show(clickedView);
		definePopu.setItemOnClickListener(new DefinePopu.OnPopuItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				if (item != null) {
					switch (item.getId()) {
					case 1: {
						Intent intent = new Intent(activity, CrmMainActivity.class);
						activity.startActivity(intent);
						break;
					}
					case 2: {
						startActivity(new Intent(activity, CrmReminderActivity.class));
						break;
					}
					default:
						break;
					}
					// The popup is dismissed after any non-null item is handled.
					definePopu.dismiss();
				}
			}
		});
	}
}
