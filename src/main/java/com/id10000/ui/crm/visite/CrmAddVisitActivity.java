/*
 * Screen for creating or editing a customer visit: customer, contacts, visit time, address, note,
 * one photo, one held-to-record voice clip and people to copy. initData fills the form from
 * defaults or from a VisitRecordEntity extra, and onActivityResult merges results from the
 * customer, member, map and camera screens into shared fields such as customerId, contactorId,
 * sendToManIds, pictureTask and audioTask. Recording is touch driven: iv_record's listener starts
 * it after a short hold, and dispatchTouchEvent tracks the finger and stops it on release. On
 * submit, sendCreateVisitRequest queues the data in one transaction, starts QueueService and opens
 * the record screen.
 */
package com.id10000.ui.crm.visite;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.MemoHeadPopupWindow;
import com.id10000.adapter.crm.CrmContactListAdapter;
import com.id10000.adapter.crm.TaskPeopleAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.QueueEntity;
import com.id10000.db.entity.QueueValueEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.GsonUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.service.QueueService;
import com.id10000.frame.ui.MyGridView;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.http.CrmHttp;
import com.id10000.http.CrmHttp.CrmRequestCallBack;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.CameraPreviewActivity;
import com.id10000.ui.controls.ControlsMapActivity;
import com.id10000.ui.crm.CustomerListActivity;
import com.id10000.ui.crm.entity.CustomSimpleEntity;
import com.id10000.ui.crm.entity.CustomerListInfo;
import com.id10000.ui.crm.entity.VisitRecordEntity;
import com.id10000.ui.service.MemberActivity;
import com.id10000.ui.tasklaunch.entity.TaskContent;
import com.id10000.ui.tasklaunch.entity.TaskPeople;
import com.id10000.ui.viewimage.ImageTouchActivity;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick switch serves the customer, contact, voice,
 * location, time, delete and submit views registered in initListener.
 */
public class CrmAddVisitActivity extends BaseActivity implements OnClickListener {
	private RelativeLayout rl_contact;
	private RelativeLayout rl_customer;
	private RelativeLayout rl_location;
	private LinearLayout rl_visit_record;
	private ImageView iv_camera;
	private RelativeLayout rl_dele_cameraImg;
	private ImageView iv_dele_cameraImg;
	private RelativeLayout rl_voice_playOrpause, rl_visit_time;
	private TextView tv_address;
	/**
	 * Address returned by the map screen. It stays empty until a location is picked and is saved
	 * as the addr value even when empty.
	 */
	private String address = "";
	private MyGridView gridView;
	private TextView tv_choose_customer, tv_choose_contact, tv_visit, tv_choose_time;
	private EditText et_message;
	private ListView lv_contacts;
	private MemoHeadPopupWindow popupWindow;
	private MediaPlayer mPlayer;
	private ImageView iv_voice;
	/**
	 * Radius in pixels of the cancel zone around the delete icon. init sets it to 50 dp, which is
	 * 100 px at density 2.
	 */
	private int roundR;
	private AudioManager audioManager;
	private String uid = "";
	/**
	 * Path or URL of the current photo. Empty means no photo, which makes a tap on the camera view
	 * open the camera instead of the viewer.
	 */
	private String capture_imgPath = "";
	private int type ;
	private LinearLayout ll_voice ;
	/**
	 * Id of the chosen customer. Submission is refused while it is empty.
	 */
	private String customerId;
	/**
	 * Comma-separated ids of the chosen contacts, built by the contact dialog or taken from the
	 * edited record.
	 */
	private String contactorId;
	private Handler recordHandler;
	private Runnable recordRunnable;
	/**
	 * Date and time edited by the picker dialog. Both pickers write into it, and the time label is
	 * rendered from it.
	 */
	private Calendar mDate1;
	private VisitRecordEntity entity;
	private CrmContactListAdapter contactListAdapter;
	/**
	 * Request codes matched in onActivityResult. The camera uses the literal 1 instead.
	 */
	public final int LOCATE_REQUEST_CODE = 0x002;
	public final int FRIENDS_CODE = 0x003;
	public final int CUSTOMER_CODE = 0x004;
	private String customerName;
	/**
	 * Ids of people copied on the visit, in chosen order. They are joined with commas into ccuid
	 * on submit and passed to the member picker as its preselection.
	 */
	private List<String> sendToManIds = new ArrayList<String>();
	/**
	 * Grid model: one entry per copied person, followed by control tiles of type 2 flagged isadd
	 * or isdelete.
	 */
	private List<TaskPeople> listSendTo = new ArrayList<TaskPeople>();
	private TaskPeopleAdapter peopleAdapter;
	private TextView tv_voice_time;
	private ImageView iv_delete_voice, iv_delete_laji;
	/**
	 * spring drives the record button's shrink and spring2 the delete circle's growth. Both get
	 * their listeners in initListener.
	 */
	private SpringSystem springSystem = SpringSystem.create();
	private Spring spring = springSystem.createSpring();
	private Spring spring2 = springSystem.createSpring();
	private ImageButton iv_record;
	/**
	 * Reference point for the cancel zone, taken from the delete icon's screen position plus 10
	 * each time a recording starts.
	 */
	private int roundX, roundY;
	/**
	 * True while the finger is outside the cancel zone. It decides whether stopVoice keeps or
	 * deletes the clip, and whether the level meter updates.
	 */
	private boolean sendRecord = true;
	private MediaRecorder mRecorder = null;
	private String mFileName = null;
	/**
	 * Set on ACTION_DOWN of the record button and cleared on its ACTION_UP. While it is true,
	 * dispatchTouchEvent treats moves and the release as record gestures.
	 */
	private boolean canStartVoice = false;
	/**
	 * Current voice clip. Deletion replaces it with a fresh TaskContent, so audiotime 0 is read as
	 * no clip.
	 */
	private TaskContent audioTask;
	private List<TaskContent> audioList = new ArrayList<TaskContent>();
	/**
	 * Current photo, or null when there is none.
	 */
	private TaskContent pictureTask;
	private FinalDb db;
	private RelativeLayout rl_record_level, rl_delete_quan;
	private TextView tv_record_time, tv_record_title;
	private LinearLayout ll_record;
	private ImageView iv_record_level1, iv_record_level2, iv_line;
	private ImageView iv_record_level3, iv_record_level4, iv_record_level5,
			iv_record_level6;
	/**
	 * sb1 holds the short contact label, sb2 the comma-joined contact ids and sb3 all contact
	 * names. sb3 is also filled from an edited record and read on submit.
	 */
	private StringBuilder sb1, sb2, sb3;
	/**
	 * List position received from the caller, handed on unchanged to CrmVisitRecordActivity.
	 */
	private int position;
	/**
	 * Local photo paths captured on this screen. They are passed to the image viewer and supply
	 * the queue's first-image field.
	 */
	private ArrayList<CharSequence> imgsPathList = new ArrayList<CharSequence>();
	/**
	 * Record id from the intent. "0" gives flag 0; any other value gives flag 1.
	 */
	private String id = "";
	private long coid;
	private String ccuid = "";
	private DisplayImageOptions mOptions;
	private ImageLoader imageLoader;
	/**
	 * Time in ms when the recorder started. Elapsed time against it drives the clock, the 60.5 s
	 * auto-stop and the 1.5 s minimum clip length.
	 */
	private long recordtime;
	private int flag;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// activity, layoutId and BACK_STATE are assigned before super.onCreate. The four setup
		// steps then run in this order because each later step uses views or state from the
		// earlier ones.
		activity = this;
		layoutId = R.layout.activity_crm_add_visit;
		BACK_STATE = false;
		super.onCreate(savedInstanceState);
		init();
		initView();
		initData();
		initListener();
	}

	/**
	 * Creates helpers that do not depend on intent data: the player, the audio manager, two image
	 * option sets, the header bar, and the default picker date of now.
	 */
	private void init() {
		popupWindow = new MemoHeadPopupWindow();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		mPlayer = new MediaPlayer();
		audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		// Converts 50 dp to pixels with the screen density.
		roundR = (int) ((50) * density);
		// Avatar options with the default head as placeholder. addHeader builds the people grid
		// with these.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_default)
				.showImageForEmptyUri(R.drawable.head_default)
				.showImageOnFail(R.drawable.head_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码方式
				.build();
		// Photo options, used for the camera thumbnail and by initData's people grid.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo_load)
				.showImageForEmptyUri(R.drawable.img_fail)
				.showImageOnFail(R.drawable.img_fail).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码方式
				.build();
		imageLoader = ImageLoader.getInstance();
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.add_visit);
		mDate1 = Calendar.getInstance();
		// Starts as an empty clip with audiotime 0, which sendCreateVisitRequest reads as no
		// voice.
		audioTask = new TaskContent();
	}

	private LinearLayout ll_voice_container;
	/**
	 * Binds the form views. findRecorderView binds the record panel.
	 */
	private void initView() {
		tv_visit =  (TextView) findViewById(R.id.tv_visit);
		rl_customer = (RelativeLayout) findViewById(R.id.rl_customer);
		rl_contact = (RelativeLayout) findViewById(R.id.rl_contact);
		rl_visit_record = (LinearLayout) findViewById(R.id.rl_visit_record);
		ll_voice_container = (LinearLayout) findViewById(R.id.ll_voice_container);
		ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
		rl_voice_playOrpause = (RelativeLayout) findViewById(R.id.rl_voice_playOrpause);
		iv_voice = (ImageView) findViewById(R.id.iv_voice);
		tv_voice_time = (TextView) findViewById(R.id.tv_voice_time);
		iv_delete_voice = (ImageView) findViewById(R.id.iv_delete_voice);
		gridView = (MyGridView) findViewById(R.id.grid_sendto);
		rl_location = (RelativeLayout) findViewById(R.id.rl_location);
		tv_choose_customer = (TextView) findViewById(R.id.tv_choose_customer);
		tv_choose_contact = (TextView) findViewById(R.id.tv_choose_contact);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_message = (EditText) findViewById(R.id.et_message);
		iv_camera = (ImageView) findViewById(R.id.iv_camera);
		iv_dele_cameraImg = (ImageView) findViewById(R.id.iv_dele_cameraImg);
		rl_dele_cameraImg = (RelativeLayout) findViewById(R.id.rl_dele_cameraImg);
		findRecorderView();
		tv_choose_time = (TextView) findViewById(R.id.tv_choose_time);
		rl_visit_time = (RelativeLayout) findViewById(R.id.rl_visit_time);
	}

	/**
	 * The six iv_record_level images are the volume meter's steps. The recording runnable shows
	 * exactly one of them at a time.
	 */
	private void findRecorderView() {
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

	@SuppressLint("InflateParams")
	private void initData() {
		db = FinalDb.create(this);
		uid = StringUtils.getUid();
		coid = StringUtils.getCoid();
		type = getIntent().getIntExtra("type", 0);
		position = getIntent().getExtras().getInt("position");
		id = getIntent().getExtras().getString("id");
		entity = (VisitRecordEntity) getIntent().getExtras()
				.getSerializable("visit");
		// flag is only carried on to CrmVisitRecordActivity on submit.
		if(!id.equals("0")) {
			flag = 1 ;
		}  else {
			flag =0 ;
		}
		if (entity == null) {
			Calendar c = Calendar.getInstance();
			// In new mode the label shows now in gray. createTimeView switches it to dark gray
			// once a time is confirmed.
			tv_choose_time.setText(DateUtil.getTimeString(c));
			tv_choose_time.setTextColor(getResources().getColor(R.color.GRAY));

			// Only an add tile is needed here, because there is nobody to delete yet.
			TaskPeople entity = new TaskPeople();
			entity.type = 2;
			listSendTo.add(entity);
			entity.isadd = true;
			peopleAdapter = new TaskPeopleAdapter(listSendTo, options, this);
			gridView.setAdapter(peopleAdapter);
		} else {
			Calendar c = Calendar.getInstance();
			// The record stores visit_time in seconds, so it is multiplied by 1000 for Calendar.
			c.setTimeInMillis(Long.valueOf(entity.getVisit_time()) * 1000L);
			tv_choose_time.setText(DateUtil.getTimeString(c));
			tv_choose_time.setTextColor(getResources().getColor(R.color.dack_gray));
			tv_choose_customer.setText(entity.getCname());
			customerId = entity.getCid() ;
			contactorId = entity.getTid() ;
			ccuid = entity.getCcuid() ;
			// sb3 keeps the full contact names, so submitting without reopening the contact dialog
			// still sends them.
			sb3 = new StringBuilder() ;
			sb3.append(entity.getTname()) ;
			if (StringUtils.isNotEmpty(entity.getTname())) {
				String tnameStr = entity.getTname() ;
				String[] tnames = tnameStr.split(",") ;
				// With more than two names only the first two are shown; for example "A,B,C"
				// becomes "A、B等". One or two names are shown as stored, commas included.
				if(tnames.length>2) {
					int len = tnames.length ;
					sb3 = new StringBuilder() ;
					for (int i = 0 ;i<len;i++) {
						if (i==0) {
							sb3.append(tnames[i]);
							sb3.append("、");
						} else if (i==1) {
							sb3.append(tnames[i]);
							sb3.append("等");
						} else {
							break ;
						}
					}
					tv_choose_contact.setText(sb3.toString());
				} else {
					tv_choose_contact.setText(tnameStr);
				}
			}
			if (StringUtils.isNotEmpty(entity.getAddr())) {
				tv_address.setText(entity.getAddr());
			}
			if (StringUtils.isNotEmpty(entity.getRecord())) {
				et_message.setText(entity.getRecord());
				et_message.setSelection(entity.getRecord().length());
			}
			if (StringUtils.isNotEmpty(entity.getVoices())) {
				// A stored voice is restored as a type 0 clip whose content is the stored value.
				// iv_voice is hidden so the record panel cannot be opened until this clip is
				// deleted.
				audioTask.audiotime = Long.valueOf(entity.getSeconds());
				audioTask.content = entity.getVoices();
				audioTask.type = 0;
				audioList.add(audioTask);
				ll_voice_container.setVisibility(View.VISIBLE);
				ll_voice.setVisibility(View.VISIBLE);
				iv_voice.setVisibility(View.GONE);
				tv_voice_time.setText(entity.getSeconds() + "''");

			} else {
				ll_voice.setVisibility(View.GONE);
			}
			if (StringUtils.isNotEmpty(entity.getPhoto())) {
				iv_camera.setVisibility(View.VISIBLE);
				String url = entity.getPhoto();
				// Remote photos load a thumbnail whose URL adds _160x160 and the extension, so
				// a.jpg becomes a.jpg_160x160.jpg. Any other value is treated as a local URI.
				if (url.contains("http")) {
					StringBuffer sb = new StringBuffer();
					sb.append(url);
					sb.append("_160x160").append(
							url.substring(url.lastIndexOf(".")));
					imageLoader.displayImage(sb.toString(), iv_camera, options);
				} else {
					iv_camera.setImageURI(Uri.parse(url));
				}
				pictureTask = new TaskContent();
				pictureTask.content = url;
				// A non-empty capture_imgPath makes a tap open the viewer rather than the camera.
				capture_imgPath = url;
			}
			if(StringUtils.isNotEmpty(entity.getCcuid())) {
				// Each copied id is looked up in the local friends table, and a match adds a tile
				// with avatar and remark name. Every id, found or not, stays in sendToManIds so it
				// is submitted again.
				String[] ccuidArray = entity.getCcuid().split(",");
				for (int i = 0; i < ccuidArray.length; i++) {
					String fid = ccuidArray[i];
					List<FriendEntity> flist = db.findAllByWhere(
							FriendEntity.class,
							"uid = '" + StringUtils.getUid() + "' and fid="
									+ DatabaseUtils.sqlEscapeString(fid)
									+ " and type in ('1','2','3','5')");
					if (flist != null && flist.size() > 0) {
						FriendEntity friendEntity = flist.get(0);
						TaskPeople taskPeople = new TaskPeople();
						taskPeople.uid = fid;
						taskPeople.hdurl = friendEntity.getHdurl();
						taskPeople.header = friendEntity.getHeader();
						taskPeople.name = friendEntity.getMarkname();
						listSendTo.add(taskPeople);
					}
					sendToManIds.add(fid);
				}
				// After the people come an add tile (i 0) and a delete tile (i 1).
				for (int i = 0; i < 2; i++) {
					TaskPeople entity = new TaskPeople();
					entity.type = 2;
					listSendTo.add(entity);
					if (i == 1) {
						entity.isdelete = true;
					} else {
						entity.isadd = true;
					}

				}
			} else {
				// With no copied people, only the add tile is shown.
				TaskPeople entity = new TaskPeople();
				entity.type = 2;
				entity.isadd = true;
				listSendTo.add(entity);
			}

			peopleAdapter = new TaskPeopleAdapter(listSendTo, options, this);
			gridView.setAdapter(peopleAdapter);
		}

	}

	private void initListener() {
		rl_voice_playOrpause.setOnClickListener(this);
		iv_voice.setOnClickListener(this);
		rl_location.setOnClickListener(this);
		rl_customer.setOnClickListener(this);
		rl_contact.setOnClickListener(this);
		iv_delete_voice.setOnClickListener(this);
		rl_dele_cameraImg.setOnClickListener(this);
		tv_visit.setOnClickListener(this);
		rl_visit_time.setOnClickListener(this);
		// A click on any grid tile, whatever its position, starts the team lookup that leads to
		// the member picker.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				requestTeamids();
			}
		});

		et_message.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the form's parent from intercepting the touch, so the note field keeps its
				// own drag gestures.
				rl_visit_record.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		ll_voice_container.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press on the voice row reveals its delete button. Returning false lets
				// normal handling continue.
				iv_delete_voice.setVisibility(View.VISIBLE);
				return false;
			}
		});

		iv_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no photo yet, opens the camera if external storage reports mounted; the
				// result arrives under request code 1. With a photo, opens the viewer instead.
				if (TextUtils.isEmpty(capture_imgPath)
						|| capture_imgPath.length() <= 0) {
					if ("mounted".equals(android.os.Environment
							.getExternalStorageState())) {
						Intent intent = new Intent();
						intent.setClass(activity, CameraPreviewActivity.class);
						startActivityForResult(intent, 1);
					} else {
						UIUtil.toastById(activity, R.string.sdcardnouser, Toast.LENGTH_SHORT);
					}
				} else {
					if (pictureTask != null) {
						viewimage(pictureTask);
					}
				}

			}

		});
		
		iv_camera.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returns true in every case, so the long press is consumed and the tap handler
				// does not also run.
				if(capture_imgPath!=null&&capture_imgPath.length()>0) {
					rl_dele_cameraImg.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});
		// Both listeners rescale views whenever their spring moves toward its end value.
		OnScaleListener listner = new OnScaleListener();
		spring.addListener(listner);

		OnQuanScaleListener listner2 = new OnQuanScaleListener();
		spring2.addListener(listner2);

		// Hold-to-record: ACTION_DOWN shrinks the button through spring and schedules r after 100
		// ms. If the finger lifts first, ACTION_UP clears canStartVoice and removes r, so a quick
		// tap never records.
		iv_record.setOnTouchListener(new View.OnTouchListener() {
			Handler handler = new Handler();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// Checks canStartVoice again because ACTION_UP may have cleared it just before
					// the delayed run.
					if (canStartVoice) {
						spring.setEndValue(0);
						startVoice();
					}
				}
			};

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& !canStartVoice) {
					spring.setEndValue(1);
					canStartVoice = true;
					handler.postDelayed(r, 100);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					iv_line.setVisibility(View.INVISIBLE);
					rl_delete_quan.setVisibility(View.INVISIBLE);
					canStartVoice = false;
					spring.setEndValue(0);
					handler.removeCallbacks(r);
				}
				// Returns false so the button still gets its normal touch handling.
				return false;
			}
		});
	}

	/**
	 * Removes a copied person by tile object and by uid. When only the two control tiles remain
	 * (size 2), the tile at index 1 is dropped, leaving just the add tile.
	 */
	public void deleteHeader(TaskPeople entity){
		listSendTo.remove(entity);
		//删除选择的人。
		sendToManIds.remove(entity.uid);
		if (listSendTo.size() == 2) {
			listSendTo.remove(1);
		}
		peopleAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_customer:
			Intent intent = new Intent();
			intent.setClass(this, CustomerListActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("coid", String.valueOf(coid));
			startActivityForResult(intent, CUSTOMER_CODE);
			break;
		case R.id.rl_contact:
			// Contacts are fetched per customer, so a customer must be chosen first; the toast
			// asks for one.
			if(TextUtils.isEmpty(tv_choose_customer.getText())) {
				UIUtil.toastByText("请先选择客户", Toast.LENGTH_SHORT) ;
			} else {
				requestContactData();
			}
			break;
		case R.id.iv_voice:
			if (ll_record.getVisibility() == View.GONE) {
				// The keyboard is closed first and the record panel opened 100 ms later, so the
				// panel slides in after the keyboard has been dismissed.
				UIUtil.closeSoftKeyboard(this);
				PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
					@Override
					public void run() {
						openVoice();
					}
				}, 100);
			}
			break;
		case R.id.rl_voice_playOrpause:
			// 语音播放
			if(audioList.size()>0) {
				TaskContent taskContent = audioList.get(0);
				popupWindow.recorPlay(taskContent.content, activity);
			}
			break ;
		case R.id.iv_delete_voice:
			ll_voice_container.setVisibility(View.GONE);
			iv_delete_voice.setVisibility(View.GONE);
			iv_voice.setVisibility(View.VISIBLE);
			ll_voice.setVisibility(View.GONE);
			// The clip's file is deleted only if its content names an existing file, so a restored
			// remote clip leaves nothing on disk to remove.
			if (audioTask != null) {
				audioList.remove(audioTask);
				String content = audioTask.content;
				File file = new File(content);
				if (file.exists()) {
					file.delete();
				}
				// 删除后不再提交该语音
				audioTask = new TaskContent();
			}
			break;

		case R.id.rl_visit_time:
			createTimeView();
			break;
		case R.id.rl_location:
			Intent intent2 = new Intent(this, ControlsMapActivity.class);
			startActivityForResult(intent2, LOCATE_REQUEST_CODE);
			break;
		case R.id.rl_dele_cameraImg:
			// Deletes the photo file, clears every photo field and restores the camera
			// placeholder. After this, a tap opens the camera again.
			if(capture_imgPath!=null&&capture_imgPath.length()>0) {
				File img = new File(capture_imgPath);
				if(img.exists()) {
					img.delete();
				}
				rl_dele_cameraImg.setVisibility(View.GONE);
				capture_imgPath = "";
				imgsPathList.clear();
				pictureTask = null;
				iv_camera.setImageResource(R.drawable.crm_visit_camera);
			}
			break ;
		case R.id.tv_visit:
			sendCreateVisitRequest(type);
			break;
		}
	}
	
	/**
	 * Shows a progress dialog and fetches the company's team uids. On code 0 with a data.list
	 * array, it opens the member picker with them. A JSON error is printed, and in both cases the
	 * dialog is dismissed once the callback finishes.
	 */
	public void requestTeamids() {
		final AlertDialog dialog =UIUtil.createProgressDialogByText2(activity,"正在获取数据");
		CrmHttp.getInstance().getTeamUid(coid,new CrmHttp.CrmRequestCallBack() {
			@Override
			public void requestResult(String result) {
					Log.d("jdoe", result);
					if(!TextUtils.isEmpty(result)) {
						try {
							JSONObject json = new JSONObject(result) ;
							int code = json.getInt("code");
							if(code==0) {
								JSONObject data = json.getJSONObject("data") ;
								if(data.has("list")) {
									JSONArray list = data.getJSONArray("list") ;
									// Copies each array element as a string for the intent extra.
									String[] teamuids = new String[list.length()];
									for (int i = 0 ; i < list.length();i++) {
										teamuids[i] =  (String) list.get(i);
									}
									sendTo(teamuids);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				dialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Joins sendToManIds with commas and drops the trailing one, so [12, 34] gives "12,34". It
	 * then opens MemberActivity with that preselection, the team uids and a cap of 20; the result
	 * returns under FRIENDS_CODE.
	 */
	public void sendTo(String[] teamuids) {
		StringBuffer sb=new StringBuffer();
		for (String manId: sendToManIds) {
			sb.append(manId).append(",");
		}
		if(sb.length()>0){
			sb.delete(sb.length()-1, sb.length());
		}
		Intent intent= new Intent();
		intent.setClass(activity, MemberActivity.class);
		intent.putExtra("rhead", true);
		intent.putExtra("uids", sb.toString());
		intent.putExtra("teamuids", teamuids);
		intent.putExtra("type", 100);
		intent.putExtra("id", "3");
		intent.putExtra("max", 20);
		activity.startActivityForResult(intent, FRIENDS_CODE);
	}

	public void viewimage(TaskContent entity) {
		// Passes every captured local path plus the tapped one, so the viewer can page through the
		// photos of this screen.
		String[] filepaths = new String[imgsPathList.size()];
		for (int i = 0; i < imgsPathList.size(); i++) {
			filepaths[i] = imgsPathList.get(i).toString();
		}
		Intent intent = new Intent();
		intent.setClass(this, ImageTouchActivity.class);
		intent.putExtra("filepath", entity.content);
		intent.putExtra("filepaths", filepaths);
		startActivity(intent);
	}

	@SuppressLint("SimpleDateFormat")
	private void sendCreateVisitRequest(int type) {
		stopHttpHandler();
		// The label text is parsed as yyyy-MM-dd HH:mm, and times after now are refused with a
		// toast.
		String visit_time = tv_choose_time.getText().toString();
		//格式化选择的时间段
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			long time = sdf.parse(visit_time).getTime();
			if (time > System.currentTimeMillis()) {
				UIUtil.toastByText("您不能选择未来的时间！",Toast.LENGTH_SHORT);
				return;
			}
			String timeText = String.valueOf(time);
			// Keeps the first ten digits of the millisecond string, which for a 13-digit value is
			// whole seconds: 1234567890123 becomes 1234567890. If parsing fails, the label text
			// itself is sent.
			visit_time = timeText.substring(0, 10);
			System.out.println("visit_time===="+visit_time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String msg = et_message.getText().toString();
		// Requires a customer, plus at least one of: note text, a voice clip with nonzero
		// audiotime, or a photo.
		if (TextUtils.isEmpty(customerId)) {
			UIUtil.toastByText("请选择拜访的客户！",Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(msg) && audioTask.audiotime == 0
				&& pictureTask == null) {
			UIUtil.toastByText("您还没有写下拜访记录",Toast.LENGTH_SHORT);
		} else {
			stopHttpHandler();
			String firstImg = "";
			// Only a photo taken on this screen supplies the first image; a restored remote photo
			// leaves it empty.
			if(imgsPathList.size()>0){
				firstImg = imgsPathList.get(0).toString();
			}
			try {
				// All rows go into one transaction. setTransactionSuccessful is reached only after
				// every save, and endTransaction in finally closes it on both paths. On failure a
				// toast shows and the method returns before the service starts.
				db.beginTransaction();
				QueueEntity queueEntity = new QueueEntity();
				// size counts attachment slots: one for a photo and one for the voice slot.
				int size = 0;
				if (pictureTask != null) {
					size++;
				}
				if (audioTask != null) {
					size++;
				}
				queueEntity.setQueueEntity(StringUtils.getUid(), 0,
						size,
						190, 4, 1,
						0, System.currentTimeMillis(), "签到拜访", firstImg);
				// saveBindId fills in the entity's id, and every row below uses it as its qid.
				db.saveBindId(queueEntity);
				long qid = queueEntity.getId();

				// Each form field becomes its own QueueValueEntity keyed by name: uid, coid, id,
				// cid, tid, visit_time, ccuid, record, addr, voices, photo, seconds and dataType.
				QueueValueEntity queueValueEntity = new QueueValueEntity();
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0,
						"uid", uid);
				db.save(queueValueEntity);

				queueValueEntity = new QueueValueEntity();
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0,
						"coid", String.valueOf(coid));
				db.save(queueValueEntity);

				queueValueEntity = new QueueValueEntity();
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0,
						"id", "" + id);
				db.save(queueValueEntity);

				queueValueEntity = new QueueValueEntity();
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0,
						"cid", customerId);
				db.save(queueValueEntity);

				queueValueEntity = new QueueValueEntity();
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0,
						"tid", contactorId);
				db.save(queueValueEntity);

				queueValueEntity = new QueueValueEntity();
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0,
						"visit_time", visit_time);
				db.save(queueValueEntity);

				queueValueEntity = new QueueValueEntity();
				// Rebuilds ccuid from the current selection, for example ["12","34"] gives
				// "12,34". An empty selection gives "".
				if (sendToManIds.size() > 0) {
					StringBuilder stringBuilder = new StringBuilder();
					for (String sendToManId : sendToManIds) {
						stringBuilder.append(sendToManId).append(",");
					}
					 ccuid = stringBuilder.substring(0,
							stringBuilder.length() - 1);
				}  else {
					ccuid = "" ;
				}
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0,
						"ccuid", ccuid);
				db.save(queueValueEntity);

				queueValueEntity = new QueueValueEntity();
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0,
						"record", msg);
				db.save(queueValueEntity);

				queueValueEntity = new QueueValueEntity();
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0,
						"addr", address);
				db.save(queueValueEntity);
				
				queueValueEntity = new QueueValueEntity();
				// A voice row is written only when a clip exists. A URL goes in the fourth slot
				// with kind 0. A local path goes in the third slot with kind 2, the same value
				// stopVoice sets as a recorded clip's type.
				if (audioTask.audiotime > 0
						|| audioTask.filesize > 0) {
					if (audioTask.content.contains("http")) {
						queueValueEntity.setQueueValueEntity(qid, 0, "",
								audioTask.content, 0, "voices", "");
					} else {
						queueValueEntity
								.setQueueValueEntity(
										qid,
										2,
										audioTask.content, "", 0,
										"voices", "");
					}
					db.save(queueValueEntity);
				}

				queueValueEntity = new QueueValueEntity();
				// Photo rows work the same way. A local path uses kind 1, matching the type set on
				// the camera result. A URL is also passed as the row's value.
				if (pictureTask != null
						&& StringUtils.isNotEmpty(pictureTask.content)) {
					if (pictureTask.content.contains("http")) {
						queueValueEntity.setQueueValueEntity(qid, 0, "",
								pictureTask.content, 0, "photo",
								pictureTask.content);
					} else {
						queueValueEntity.setQueueValueEntity(qid,
								1,
								pictureTask.content, "", 0, "photo", "");
					}
					db.save(queueValueEntity);
				}
				queueValueEntity = new QueueValueEntity();
				// seconds is always written; it is "0" when there is no clip.
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0,
						"seconds", audioTask == null ? "" : String
								.valueOf(audioTask.audiotime));
				db.save(queueValueEntity);

				queueValueEntity = new QueueValueEntity();
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0,
						"dataType", "json");
				db.save(queueValueEntity);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				UIUtil.toastById(this, R.string.publish_fail, Toast.LENGTH_SHORT);
				return;
			} finally {
				db.endTransaction();
			}
			// Starts QueueService only after the commit. The visit screen is opened immediately
			// with the local data, without waiting for any upload.
			Intent intent = new Intent(this, QueueService.class);
			startService(intent);
			
			
			//跳转
			Intent intent2  = new Intent(this, CrmVisitRecordActivity.class);
			// Builds the visit handed to CrmVisitRecordActivity from the same values that were
			// just queued.
			VisitRecordEntity entity = new VisitRecordEntity() ;
			entity.setId(id);
			entity.setAddr(address);
			entity.setCcuid(ccuid);
			entity.setCid(customerId);
			entity.setCname(tv_choose_customer.getText().toString());
			// sb3 holds the full names from the contact dialog or the edited record. It is null
			// after a new customer is picked and no contacts are chosen, which gives an empty
			// name.
			entity.setTname(sb3==null? "": sb3.toString());
			entity.setCoid(""+coid);
			entity.setPhoto(pictureTask==null?"":pictureTask.content);
			entity.setRecord(msg);
			entity.setSeconds(audioTask==null? "": ""+audioTask.audiotime);
			entity.setVoices(audioTask==null? "": audioTask.content);
			entity.setTid(contactorId);
			entity.setUid(uid);
			entity.setVisit_time(visit_time);
			intent2.putExtra("newIntent", true) ;
			intent2.putExtra("visit", entity);
			// flag and position are passed through unchanged from this screen's own intent.
			intent2.putExtra("flag", flag) ;
			intent2.putExtra("position", position);
			startActivity(intent2);
			finish();
		}
	}

	/**
	 * Both helpers check visibility first, so the slide animation plays only on a real change.
	 */
	private void openVoice() {
		if (ll_record.getVisibility() == View.GONE) {
			ll_record.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_bottom_in));
			ll_record.setVisibility(View.VISIBLE);
		}
	}

	private void closeVoice() {
		if (ll_record.getVisibility() == View.VISIBLE) {
			ll_record.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_bottom_out));
			ll_record.setVisibility(View.GONE);
		}
	}

	
	/**
	 * 请求联系人的数据
	 * 
	 */
	private void requestContactData() {
		// Fetches the chosen customer's contacts. A code 0 response with a non-empty list opens
		// the selection dialog, and a null or empty list shows a toast. Parse errors are printed
		// and otherwise ignored.
		addHttpHandler(CrmHttp.getInstance().getTouchIdName(uid, coid,
				customerId, customerName, new CrmRequestCallBack() {

					@Override
					public void requestResult(String result) {

						LogUtils.d("获取联系人" + result);
						try {
							CustomerListInfo listInfo = GsonUtils
									.jsonTobean(result, CustomerListInfo.class);
							if (listInfo.code == 0) {
								List<CustomSimpleEntity> simpleEntities = listInfo.data;
								if (simpleEntities == null
										|| (simpleEntities != null
										&& simpleEntities.size() == 0)) {
									UIUtil.toastByText("没有该客户的相关联系人",Toast.LENGTH_SHORT);
								} else {
									createContactDialog( simpleEntities );
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}));
	}

	/**
	 * 选择联系人的对话框
	 * 
	 * @param simpleEntities
	 */
	private void createContactDialog( 
			final List<CustomSimpleEntity> simpleEntities) {
		// The three builders are reset each time the dialog opens, so the previous choice is
		// discarded.
		sb1 = new StringBuilder();
		sb2 = new StringBuilder();
		sb3 = new StringBuilder();

		Builder builder = new Builder(activity);
		final AlertDialog dialog = builder.create();
		View view = View.inflate(activity, R.layout.item_addvisit_contact, null);
		lv_contacts = (ListView) view.findViewById(R.id.lv_contact);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("关联联系人");
		Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
		Button sureBT = (Button) view.findViewById(R.id.sureBT);
		contactListAdapter = new CrmContactListAdapter(activity,
				simpleEntities);
		lv_contacts.setAdapter(contactListAdapter);
		// Lists longer than three entries are capped at one third of the screen height.
		if (simpleEntities.size() > 3) {

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			int height = metrics.heightPixels;
			lv_contacts.getLayoutParams().height = height / 3;
		}
		// Selected contacts, each stored as a one-entry id→name map. HashMap equality compares
		// entries, so a freshly built map finds and removes the earlier one on deselect.
		final List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
		lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		     @Override
		     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		         Map<String, String> map = new HashMap<String, String>();
		  	     CustomSimpleEntity simpleEntity = simpleEntities.get(position);
				// Each tap toggles the entry's choose flag and refreshes the list so the check
				// mark follows.
				if (simpleEntity.isChoose()) {
					simpleEntity.setChoose(false);
					contactListAdapter.notifyDataSetChanged();
					map.put(simpleEntity.getId(), simpleEntity.getName());
					if (contacts.contains(map)) {
						contacts.remove(map);
					}
				} else {
					simpleEntity.setChoose(true);
					contactListAdapter.notifyDataSetChanged();
					map.put(simpleEntity.getId(), simpleEntity.getName());
					contacts.add(map);
				}
		     }
		 });
		
		cancelBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		sureBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the label from selection order: the first name plus 、, the second name,
				// then 等 once at the third. For A, B, C this gives sb1 "A、B等", sb2 "idA,idB,idC"
				// and sb3 "A、B、C".
				int count = 0;
				for (Map<String, String> contactMap : contacts) {
					count++;
					Set<String> keys = contactMap.keySet();
					Iterator<String> it = keys.iterator();
					String key = it.next();
					String value = contactMap.get(key);
					if (count == 1) {
						sb1.append(value);
						sb1.append("、");
					} else if (count == 2) {
						sb1.append(value);
					} else if(count==3){
						sb1.append("等");
					}
					sb2.append(key);
					sb2.append(",");
					sb3.append(value);
					sb3.append("、") ;
				}
				// With nothing selected, sb1 stays empty and the dialog stays open.
				if (sb1.length() == 0) {
					UIUtil.toastByText("请选择联系人",Toast.LENGTH_SHORT);

				} else {
					// With one contact the label ends in 、, which is trimmed so that A alone shows
					// as "A".
					if(sb1.charAt(sb1.length()-1)=='、') {
						sb1.deleteCharAt(sb1.length() - 1);
					}
					// Drops the trailing separators, so contactorId becomes the plain comma-joined
					// id list.
					sb2.deleteCharAt(sb2.length() - 1);
					sb3.deleteCharAt(sb3.length()-1);
					StringBuilder sb = sb1;
					String contact = sb.toString();
					contactorId = sb2.toString();
					tv_choose_contact.setText(contact);
					tv_choose_contact
							.setTextColor(getResources().getColor(R.color.workicon));
					dialog.dismiss();
				}

			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		// setContentView is applied after show; then the window is stretched to full width and
		// centred.
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle); // 设置窗口弹出动画
	}

	/**
	 * 创建时间选择的Dialog
	 */
	@SuppressLint("InflateParams") 
	private void createTimeView() {

		// A two-step dialog with one finish button: the first press swaps the date picker for the
		// time picker, and the second closes the dialog and writes mDate1 to the label. Both
		// pickers start from mDate1 and write each change back, so closing early leaves partial
		// edits in mDate1 but not on the label.
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final android.app.AlertDialog dialog = builder.create();
		// 生产一个 view 实例
		View view = LayoutInflater.from(this).inflate(R.layout.diglog_timepicker2,
				null);
		final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_finish = (TextView) view
				.findViewById(R.id.tv_finish);
		final DatePicker dp_datepicker = (DatePicker) view
				.findViewById(R.id.dp_datepicker);
		final TimePicker dp_timepicker = (TimePicker) view
				.findViewById(R.id.dp_timepicker);
		tv_title.setText("请选择日期");
		dp_datepicker.setVisibility(View.VISIBLE);
		dp_timepicker.setVisibility(View.GONE);

		tv_finish.setOnClickListener(new OnClickListener() {
			// shoudDis belongs to this dialog's listener, so each new dialog starts on the date
			// step.
			boolean shoudDis = false;

			@Override
			public void onClick(View arg0) {
				if (shoudDis) {
					dialog.dismiss();
					tv_choose_time.setTextColor(getResources().getColor(
							R.color.dack_gray));
					tv_choose_time.setText(DateUtil.getTimeString(mDate1));
				} else {
					shoudDis = true;
					tv_title.setText("请选择时间");
					dp_datepicker.setVisibility(View.GONE);
					dp_timepicker.setVisibility(View.VISIBLE);
				}
			}
		});

		dp_datepicker.init(mDate1.get(Calendar.YEAR),
				mDate1.get(Calendar.MONTH), mDate1.get(Calendar.DAY_OF_MONTH),
				new OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker picker, int year,
							int month, int day) {
						// DatePicker months are zero-based like Calendar's, so the value is stored
						// unchanged.
						mDate1.set(Calendar.YEAR, year);
						mDate1.set(Calendar.MONTH, month);
						mDate1.set(Calendar.DAY_OF_MONTH, day);
					}

				});

		dp_timepicker.setOnTimeChangedListener(new OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker picker, int hour, int min) {
				mDate1.set(Calendar.HOUR_OF_DAY, hour);
				mDate1.set(Calendar.MINUTE, min);
			}
		});
		// Uses 24-hour mode, matching the HH:mm pattern that sendCreateVisitRequest parses.
		dp_timepicker.setIs24HourView(true);
		dp_timepicker.setCurrentHour(mDate1.get(Calendar.HOUR_OF_DAY));
		dp_timepicker.setCurrentMinute(mDate1.get(Calendar.MINUTE));

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle); // 设置窗口弹出动画
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancelled picker leaves the form unchanged.
		if (resultCode == BaseActivity.RESULT_OK) {
			switch (requestCode) {
			// 定位的返回
			case LOCATE_REQUEST_CODE:
				String address = data.getExtras().getString("address");
				// A missing or empty address keeps the previous one.
				if (address != null && !address.equals("")) {
					this.address = address;
					tv_address.setText(address);
				}
				break;
			case FRIENDS_CODE:
				// The picker returns the whole selection, so the old ids are replaced. The member
				// string is ';'-separated entries whose first comma field is the id, so
				// "12,Ann;34,Bob" gives 12 and 34.
				sendToManIds.clear();
				String member = data.getExtras().getString("member");
				if (member.length() > 0) {
					String[] members = member.split(";");
					for (String s : members) {
						String fid = s.split(",")[0];
						sendToManIds.add(fid);
					}
				}
				addHeader();
				break ;
			case CUSTOMER_CODE:
				customerName = data.getStringExtra("name");
				customerId = data.getStringExtra("id");
				tv_choose_customer.setText(customerName);
				tv_choose_customer.setTextColor(Color.BLACK);
				// The chosen contacts belonged to the previous customer, so they are cleared along
				// with sb3.
				tv_choose_contact.setText("");
				contactorId = "";
				sb3 = null;
				break ;
				// 照相的返回
			case 1:
				String[] imageList = data
						.getStringArrayExtra("imageList");
				// Only the first returned image is used, and it replaces any earlier photo.
				if (imageList.length > 0) {
					capture_imgPath = imageList[0];
					if (!imgsPathList.contains(capture_imgPath)) {
						imgsPathList.add(capture_imgPath);
					}
					File f = null;
					// For non-GIF files, a sibling with _temp before the extension is preferred
					// for name and size, so /d/p.jpg checks /d/p_temp.jpg. Otherwise the file
					// itself is used.
					if (!capture_imgPath.endsWith(".gif")) {
						File tempFile = new File(capture_imgPath.substring(0,
								capture_imgPath.lastIndexOf("."))
								+ "_temp"
								+ capture_imgPath.substring(
										capture_imgPath.lastIndexOf("."),
										capture_imgPath.length()));
						if (tempFile.isFile()) {
							f = tempFile;
						} else {
							f = new File(capture_imgPath);
						}
					} else {
						f = new File(capture_imgPath);
					}
					pictureTask = new TaskContent();
					// Type 1 marks a camera photo; sendCreateVisitRequest writes local photos with
					// the same kind.
					pictureTask.type = 1;
					pictureTask.content =capture_imgPath;
					pictureTask.filename = f.getName();
					pictureTask.filesize = f.length();
					imageLoader.displayImage("file://" + capture_imgPath, iv_camera, options);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Rebuilds the grid from sendToManIds. It loads friends of types 1–3 once into a map by fid
	 * and adds a tile for each id found, in selection order; unknown ids get no tile. It then
	 * appends the add and delete tiles and sets a new adapter using the avatar options.
	 */
	private void addHeader() {
		listSendTo.clear();
		if (sendToManIds.size() > 0) {
			List<FriendEntity> friends = db.findAllByWhere(FriendEntity.class,
					"uid ='" + StringUtils.getUid()
							+ "' and type in ('1','2','3') order by fpinyin,spelling asc");
			HashMap<String, FriendEntity> hashMap = new HashMap<String, FriendEntity>();
			for (FriendEntity friendEntity : friends) {
				hashMap.put(friendEntity.getFid(), friendEntity);
			}
			for (int i = 0; i < sendToManIds.size(); i++) {
				String sendfid = sendToManIds.get(i);
				FriendEntity friendEntity = hashMap.get(sendfid);
				if(friendEntity!=null) {
					String fid = friendEntity.getFid();
					if (sendfid.equals(fid)) {
						TaskPeople taskPeople = new TaskPeople();
						taskPeople.uid = fid;
						taskPeople.hdurl = friendEntity.getHdurl();
						taskPeople.header = friendEntity.getHeader();
						taskPeople.name = friendEntity.getNickname();
						listSendTo.add(taskPeople);
					}
				}
			}
		}
		// The first loop pass adds the add tile and the second adds the delete tile.
		for (int i = 0; i < 2; i++) {
			TaskPeople entity = new TaskPeople();
			entity.type = 2;
			listSendTo.add(entity);
			if (i > 0) {
				entity.isdelete = true;
			} else {
				entity.isadd = true;
			}

		}
		peopleAdapter = new TaskPeopleAdapter(listSendTo, mOptions, this);
		gridView.setAdapter(peopleAdapter);
	}
	@Override
	protected void onDestroy() {
		// Releases the player used for measuring clip length; it is nulled so it is not reused.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	public void onBackPressed() {
		if(rl_dele_cameraImg.getVisibility()==View.VISIBLE) {
			rl_dele_cameraImg.setVisibility(View.GONE);
		} else if (ll_record.getVisibility() == View.VISIBLE) {
			closeVoice();
		} else if (iv_delete_voice.getVisibility() == View.VISIBLE) {
			iv_delete_voice.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private void startVoice() {
		// 开始录音
		// 检查sd卡
		if ("mounted".equals(android.os.Environment.getExternalStorageState())) {
			if (FileUtils.getSDFreeSize() < 526) {
				UIUtil.toastById(activity, R.string.sdfull, Toast.LENGTH_SHORT);
			} else {
				if (recordHandler == null) {
					recordHandler = new Handler();
				}
				recordRunnable = new Runnable() {
					@Override
					public void run() {
						// Polls every 200 ms until stopped: it updates the meter and clock and
						// enforces the time limit.
						if (mRecorder != null) {
							if (sendRecord) {
								// Maps amplitude to meter steps. getMaxAmplitude returns at most
								// 32767, so 16384 gives 16384*5/32768 = 2 and shows the third
								// image, while 0 shows the first. The meter freezes while the
								// finger is in the cancel zone.
								int level = mRecorder.getMaxAmplitude() * 5
										/ 32768;
								if (level < 1) {
									iv_record_level1
											.setVisibility(View.VISIBLE);
									iv_record_level2.setVisibility(View.GONE);
									iv_record_level3.setVisibility(View.GONE);
									iv_record_level4.setVisibility(View.GONE);
									iv_record_level5.setVisibility(View.GONE);
									iv_record_level6.setVisibility(View.GONE);
								} else if (level == 1) {
									iv_record_level1.setVisibility(View.GONE);
									iv_record_level2
											.setVisibility(View.VISIBLE);
									iv_record_level3.setVisibility(View.GONE);
									iv_record_level4.setVisibility(View.GONE);
									iv_record_level5.setVisibility(View.GONE);
									iv_record_level6.setVisibility(View.GONE);
								} else if (level == 2) {
									iv_record_level1.setVisibility(View.GONE);
									iv_record_level2.setVisibility(View.GONE);
									iv_record_level3
											.setVisibility(View.VISIBLE);
									iv_record_level4.setVisibility(View.GONE);
									iv_record_level5.setVisibility(View.GONE);
									iv_record_level6.setVisibility(View.GONE);
								} else if (level == 3) {
									iv_record_level1.setVisibility(View.GONE);
									iv_record_level2.setVisibility(View.GONE);
									iv_record_level3.setVisibility(View.GONE);
									iv_record_level4
											.setVisibility(View.VISIBLE);
									iv_record_level5.setVisibility(View.GONE);
									iv_record_level6.setVisibility(View.GONE);
								} else if (level == 4) {
									iv_record_level1.setVisibility(View.GONE);
									iv_record_level2.setVisibility(View.GONE);
									iv_record_level3.setVisibility(View.GONE);
									iv_record_level4.setVisibility(View.GONE);
									iv_record_level5
											.setVisibility(View.VISIBLE);
									iv_record_level6.setVisibility(View.GONE);
								} else if (level >= 5) {
									iv_record_level1.setVisibility(View.GONE);
									iv_record_level2.setVisibility(View.GONE);
									iv_record_level3.setVisibility(View.GONE);
									iv_record_level4.setVisibility(View.GONE);
									iv_record_level5.setVisibility(View.GONE);
									iv_record_level6
											.setVisibility(View.VISIBLE);
								}
							}
							// Clock text: 7 s shows "0:07", 42 s shows "0:42", and 60 s or more
							// shows "1:00".
							int recordtimeInt = (int) ((System
									.currentTimeMillis() - recordtime) / 1000);
							if (recordtimeInt < 60) {
								if (recordtimeInt < 10) {
									tv_record_time.setText("0:0"
											+ recordtimeInt);
								} else {
									tv_record_time.setText("0:" + recordtimeInt);
								}
							} else {
								tv_record_time.setText("1:00");
							}
							// 超过60秒自动发送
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
				int ll_delete_laji_location[] = new int[2];
				iv_delete_laji.getLocationOnScreen(ll_delete_laji_location);
				int x = ll_delete_laji_location[0];
				int y = ll_delete_laji_location[1];
				// Stores the cancel-zone reference that dispatchTouchEvent measures against for
				// this recording.
				roundX = x + 10;
				roundY = y + 10;
				tv_record_title.setVisibility(View.GONE);
				rl_record_level.setVisibility(View.VISIBLE);
				// Sets normal audio mode with the speakerphone on before the recorder is created.
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setSpeakerphoneOn(true);

				// 录音文件存储路径
				String mFileDirName = ContentValue.PATH + StringUtils.getUid()
						+ File.separator + "record";
				mFileName = mFileDirName + File.separator
						+ System.currentTimeMillis() + ".amr";
				File mFileDir = new File(mFileDirName);
				if (!mFileDir.exists()) {
					if (!mFileDir.mkdirs()) {
						Log.d("startVoice", "failed to create directory");
					}
				}
				try {
					mRecorder = new MediaRecorder();
					// The recorder's 60.5 s cap matches the poller's auto-stop limit.
					mRecorder.setMaxDuration(60500);
					mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					// AMR_NB output is chosen on API 10 and above, the platform default below it;
					// the encoder is AMR_NB in both cases.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
						mRecorder
								.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					} else {
						mRecorder
								.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
					}

					mRecorder
							.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					mRecorder.setOutputFile(mFileName);
					mRecorder.prepare();
					mRecorder.start();
					// recordtime is set after start, so the clock counts from the real start.
					recordtime = System.currentTimeMillis();
					recordHandler.postDelayed(recordRunnable, 200);
				} catch (Exception e) {
					// Any setup failure, such as a denied microphone, shows the no-permission
					// toast.
					UIUtil.toastById(R.string.nopermission_audio, Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * Resets the panel, cancels polling and stops the recorder, then keeps or discards the file. A
	 * kept clip needs over 1.5 s of wall time and a MediaPlayer duration above 1000 ms; it becomes
	 * the new audioTask in whole seconds, so 3400 ms gives 3. The panel is closed at the end.
	 */
	private void stopVoice(boolean send) {
		tv_record_title.setVisibility(View.VISIBLE);
		rl_record_level.setVisibility(View.GONE);
		tv_record_title.setText(R.string.start_record_tip);
		tv_record_time.setText("0:00");
		rl_delete_quan.setBackgroundResource(R.drawable.record_delete_quan);
		iv_delete_laji.setBackgroundResource(R.drawable.record_delete_laji);
		iv_record.setBackgroundResource(R.drawable.record_2);
		if (recordHandler != null && recordRunnable != null) {
			recordHandler.removeCallbacks(recordRunnable);
			recordRunnable = null;
		}
		if (mRecorder != null) {
			//停止录音
			try {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
				if (StringUtils.isNotEmpty(mFileName)) {
					if (send) {
						if(System.currentTimeMillis()
								- recordtime>1500) {
							// mPlayer is used here only to read the duration; reset clears any
							// earlier source.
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
									UIUtil.toastByText("语音时长过短",Toast.LENGTH_SHORT);
									return;
								} else {
									audioTask = new TaskContent();
									audioTask.type = 2;
									audioTask.content = mFileName;
									audioTask.audiotime = duration / 1000;
									audioTask.filename = f.getName();
									audioTask.filesize = f.length();
									audioList.add(audioTask);
									ll_voice_container.setVisibility(View.VISIBLE);
									ll_voice.setVisibility(View.VISIBLE);
									iv_voice.setVisibility(View.GONE);
									tv_voice_time.setText(audioTask.audiotime
											+ "''");
								}
							} else {
								UIUtil.toastById(R.string.nopermission_audio, Toast.LENGTH_SHORT);
							}

						} else {
							UIUtil.toastById(R.string.onclick_short,Toast.LENGTH_SHORT);
						}
					} else {
						File file = new File(mFileName);
						if (file.exists()) {
							file.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// If stopping throws, the recorder is released and cleared, so the next recording
				// starts from a new MediaRecorder.
				if (mRecorder != null) {
					mRecorder.release();
				}
				mRecorder = null;
			}
		}
		closeVoice();
	}

	private void playTipSound() {
		// Vibrates for 200 ms as the start-of-recording cue, when a vibrator service exists.
		Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vb != null) {
			vb.vibrate(200);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (canStartVoice) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float x = event.getX();
				float y = event.getY();
				// Straight-line distance in pixels from the touch to the reference point.
				double toRound = Math.sqrt((x - roundX) * (x - roundX)
						+ (y - roundY) * (y - roundY));
				if (toRound < roundR) {
					spring2.setEndValue(0);

					sendRecord = false;
					tv_record_title.setVisibility(View.VISIBLE);
					rl_record_level.setVisibility(View.GONE);
					tv_record_title.setText(R.string.record_del);
					rl_delete_quan
							.setBackgroundResource(R.drawable.record_delete_quan_click);
					iv_delete_laji
							.setBackgroundResource(R.drawable.record_delete_laji_click);
				} else {
					// Closer than 260 px the end value is (300 − d)/50, so d = 100 gives 4 and a
					// circle scale of 1.4. From 260 px outward the circle returns to normal size.
					if (toRound < 260) {
						spring2.setEndValue((300 - toRound) / 50);
					} else {
						spring2.setEndValue(0);
					}

					tv_record_title.setVisibility(View.GONE);
					rl_record_level.setVisibility(View.VISIBLE);
					tv_record_title.setText(R.string.start_record_tip);
					rl_delete_quan
							.setBackgroundResource(R.drawable.record_delete_quan);
					iv_delete_laji
							.setBackgroundResource(R.drawable.record_delete_laji);
					sendRecord = true;
				}
				// Moves during recording return false, so they are not dispatched to the views.
				return false;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				float x = event.getX();
				float y = event.getY();
				double toRound = Math.sqrt((x - roundX) * (x - roundX)
						+ (y - roundY) * (y - roundY));
				if (toRound >= roundR) {
					sendRecord = true;
				} else {
					sendRecord = false;
				}
				// Also covers a release after the poller has already auto-stopped; stopVoice then
				// only resets the panel, since mRecorder is null.
				stopVoice(sendRecord);
			}
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				StringUtils.hideSystemKeyBoard(activity);
			}
		}
		// On any release, every meter image except the last child has its alpha restored to 1.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				int childCount = rl_record_level.getChildCount();
				for (int i = 0; i < childCount - 1; i++) {
					ImageView img = (ImageView) rl_record_level.getChildAt(i);
					if (img != null) {
						if (ViewHelper.getAlpha(img) != 1) {
							ViewHelper.setAlpha(img, 1);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Maps spring values from 0 to 1 onto button scales from 1 to 0.5, so pressing shrinks the
	 * record button to half size.
	 */
	class OnScaleListener extends SimpleSpringListener {

		@Override
		public void onSpringUpdate(Spring spring) {
			float value = (float) spring.getCurrentValue();
			float scale = 1f - (value * 0.5f);
			ViewHelper.setScaleX(iv_record, scale);
			ViewHelper.setScaleY(iv_record, scale);
		}
	}

	/**
	 * Scale is 1 + value × 0.1, so an end value of 4 gives 1.4 and 0 gives normal size.
	 */
	class OnQuanScaleListener extends SimpleSpringListener {

		@Override
		public void onSpringUpdate(Spring spring) {
			float value = (float) spring2.getCurrentValue();
			float scale = 1f + (value * 0.1f);
			ViewHelper.setScaleX(rl_delete_quan, scale);
			ViewHelper.setScaleY(rl_delete_quan, scale);
		}
	}

}
