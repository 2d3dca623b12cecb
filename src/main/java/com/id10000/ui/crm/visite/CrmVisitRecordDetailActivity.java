/*
 * Shows the details of one visit record, passed in through the intent extra "visit": customer,
 * contact, visit time, notes, a voice clip, a photo, the address, and a grid of the people it was
 * sent to. onCreate runs init, initView, addListener and initdata in that order, because initdata
 * needs both the entity and the views. The recipient grid is built by looking up each
 * comma-separated id in the local FinalDb friend table. One MediaPlayer is created in init, handed
 * to PlayVoice on every voice tap, and released in onDestroy.
 */
package com.id10000.ui.crm.visite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.crm.visitrecord.MyGridViewAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.DensityUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.MyGridView;
import com.id10000.frame.ui.popu.ActionItem;
import com.id10000.frame.ui.popu.DefinePopu;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.crm.entity.PlayVoice;
import com.id10000.ui.crm.entity.VisitRecordEntity;
import com.id10000.ui.crm.reminder.CrmReminderActivity;
import com.id10000.ui.tasklaunch.entity.TaskPeople;
import com.id10000.ui.viewimage.ImageTouchActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 拜访详情
 */
public class CrmVisitRecordDetailActivity extends BaseActivity implements View.OnClickListener {
	// 联系人
	private TextView tv_contact;
	// 客户名称
	private TextView tv_cname;
	// 拜访时间
	private TextView tv_visit_time;
	// 拜访记录
	private TextView tv_visit_record;
	// 语音播放
	private RelativeLayout rl_voice_play;
	private TextView tv_voice_time;
	private LinearLayout ll_voice;
	// 拍摄照片
	private ImageView iv_photo;
	// 客户地址
	private TextView tv_address;
	// 发送给
	private MyGridView gridView;

	/**
	 * Last view passed to onClick; rightClick anchors its popup on whatever is stored here.
	 */
	private View v1;
	/**
	 * Holds only the recipients that have a row in the friend table; ids with no match are left
	 * out.
	 */
	private List<TaskPeople> listSendTo = new ArrayList<TaskPeople>();
	private MyGridViewAdapter peopleAdapter;
	private VisitRecordEntity entity;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	// 媒体播放对象
	private MediaPlayer mPlayer;
	private PlayVoice player;
	private FinalDb db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These fields are set before super.onCreate so they are already in place when the base
		// class's onCreate runs.
		BACK_STATE = true;
		activity = this;
		layoutId = R.layout.activity_crm_visit_record_detail;
		super.onCreate(savedInstanceState);
		init();
		initView();
		addListener();
		initdata();
	}

	private void init() {
		db = FinalDb.create(activity);
		// One options object serves both the photo and the recipient grid adapter; IN_SAMPLE_INT
		// scaling and RGB_565 keep decoded bitmaps small.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photo_load)
				.showImageForEmptyUri(R.drawable.img_fail).showImageOnFail(R.drawable.img_fail).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		mPlayer = new MediaPlayer();
		player = new PlayVoice();

		// May be null if the extra is missing; initdata and the voice click check for that before
		// reading it.
		entity = (VisitRecordEntity) getIntent().getSerializableExtra("visit");
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText("拜访详情");
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setBackgroundResource(R.drawable.top_rigth_point_btn);

		tv_contact = (TextView) findViewById(R.id.tv_contact);
		tv_cname = (TextView) findViewById(R.id.tv_cname);
		tv_visit_time = (TextView) findViewById(R.id.tv_visit_time);
		tv_visit_record = (TextView) findViewById(R.id.tv_visit_record);
		rl_voice_play = (RelativeLayout) findViewById(R.id.rl_voice_play);

		tv_voice_time = (TextView) findViewById(R.id.tv_voice_time);
		ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		tv_address = (TextView) findViewById(R.id.tv_address);
		gridView = (MyGridView) findViewById(R.id.grid_sendto);
	}

	private void addListener() {
		rl_voice_play.setOnClickListener(this);
		iv_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, ImageTouchActivity.class);
				// The full photo path is passed here, not the 160x160 thumbnail URL built in
				// initdata.
				intent.putExtra("filepath", entity.getPhoto());
				activity.startActivity(intent);
			}
		});
	}

	private void initdata() {
		if (entity != null) {
			tv_cname.setText(entity.getCname());
			if (StringUtils.isNotEmpty(entity.getTname())) {
				tv_contact.setText(entity.getTname());
			}

			if (StringUtils.isNotEmpty(entity.getVoices())) {
				ll_voice.setVisibility(View.VISIBLE);
				// Appends two single quotes as a seconds mark, so 12 becomes "12''".
				tv_voice_time.setText(entity.getSeconds() + "''");
			} else {
				ll_voice.setVisibility(View.GONE);
			}

			// visit_time holds seconds and the formatter takes milliseconds: "1500000000" becomes
			// 1500000000000. A non-numeric value makes Long.valueOf throw NumberFormatException.
			String date = DateUtil.getDateToString(Long.valueOf(entity.getVisit_time()) * 1000);
			tv_visit_time.setText(date);
			if (StringUtils.isNotEmpty(entity.getRecord())) {
				tv_visit_record.setVisibility(View.VISIBLE);
				tv_visit_record.setText(entity.getRecord());
			} else {
				tv_visit_record.setVisibility(View.GONE);
			}

			// 照片：网络地址显示缩略图，本地地址直接显示
			if (StringUtils.isNotEmpty(entity.getPhoto())) {
				iv_photo.setVisibility(View.VISIBLE);

				String url = entity.getPhoto();
				// Any path containing "http" is shown as a server thumbnail: "…/a.jpg" becomes
				// "…/a.jpg_160x160.jpg". The URL must contain a dot, because lastIndexOf returns
				// -1 otherwise and substring throws.
				if (url.contains("http")) {
					StringBuffer sb = new StringBuffer();
					sb.append(url);
					sb.append("_160x160").append(url.substring(url.lastIndexOf(".")));
					imageLoader.displayImage(sb.toString(), iv_photo, options);
				} else {
					// A local path is loaded directly at a fixed 160 by 320 size. Layout params
					// are in pixels, so the size on screen depends on density.
					ViewGroup.LayoutParams lp = iv_photo.getLayoutParams();
					lp.width = 160;
					lp.height = 320;
					iv_photo.setImageURI(Uri.parse(url));
					iv_photo.setLayoutParams(lp);
				}
			} else {
				iv_photo.setVisibility(View.GONE);
			}

			if (StringUtils.isNotEmpty(entity.getCcuid())) {
				// Each id is matched against the current user's friends of type 1, 2, 3 or 5.
				// Single quotes are doubled so the id stays inside the SQL literal, and only the
				// first match is used.
				String[] str = entity.getCcuid().split(",");

				for (int i = 0; i < str.length; i++) {
					String fid = str[i];
					List<FriendEntity> flist = db.findAllByWhere(
							FriendEntity.class,
							"uid = '" + StringUtils.getUid() + "' and fid='" + fid.replace("'", "''")
									+ "' and type in ('1','2','3','5')");

					if (flist != null && flist.size() > 0) {
						FriendEntity friendEntity = flist.get(0);
						TaskPeople taskPeople = new TaskPeople();
						taskPeople.uid = fid;
						taskPeople.hdurl = friendEntity.getHdurl();
						taskPeople.header = friendEntity.getHeader();
						taskPeople.name = friendEntity.getMarkname();
						listSendTo.add(taskPeople);
					}
				}

				// The adapter is attached whenever ccuid is non-empty, even if no id matched and
				// the list is empty.
				peopleAdapter = new MyGridViewAdapter(this, listSendTo, options);
				gridView.setAdapter(peopleAdapter);
			}

			if (StringUtils.isNotEmpty(entity.getAddr())) {
				tv_address.setText(entity.getAddr());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// 点击的View
		v1 = v;
		// BaseActivity gets the click before the voice case is handled here.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.rl_voice_play:
				if (entity != null && StringUtils.isNotEmpty(entity.getVoices())) {
					// seconds is parsed with Integer.valueOf, so a non-numeric value throws.
					player.recorPlay(entity.getVoices(), Integer.valueOf(entity.getSeconds()), activity, mPlayer);
				}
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
	protected void onDestroy() {
		// Releases the native player and clears the field so it is not used after destroy.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void rightClick() {
		// The ids 1 and 2 given to the items are what the switch in onItemClick matches.
		final DefinePopu definePopu = new DefinePopu(activity, R.layout.popu_contentview);
		ActionItem action1 = new ActionItem(activity, "首页", R.drawable.crm_home, 1);
		ActionItem action2 = new ActionItem(activity, "提醒", R.drawable.crm_reminder_colock, 2);
		definePopu.addAction(action1);
		definePopu.addAction(action2);
		definePopu.setMarginAddition(DensityUtil.dip2px(activity, 5));
		definePopu.setAnimationStyle(R.style.popupwindow_fade);
		definePopu.show(v1);

		definePopu.setItemOnClickListener(new DefinePopu.OnPopuItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				if (item != null) {
					switch (item.getId()) {
						case 1:
							Intent intent1 = new Intent(activity, CrmMainActivity.class);
							activity.startActivity(intent1);
							// Finishing means Back does not return to this detail screen after
							// jumping to the CRM home.
							finish();
							break;
						case 2:
							startActivity(new Intent(activity, CrmReminderActivity.class));
							break;

						default:
							break;
					}

					// The popup is dismissed only when a non-null item was clicked.
					definePopu.dismiss();
				}
			}
		});
	}

}
