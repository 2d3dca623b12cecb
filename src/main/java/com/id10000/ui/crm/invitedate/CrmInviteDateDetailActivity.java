/*
 * Shows one invitation passed in through the launching intent: customer name, invite and reminder
 * times, purpose, and an optional voice note. The entity is read once in init, then initView binds
 * the widgets and initdata copies the entity's fields into them. Voice playback goes through
 * PlayVoice with a MediaPlayer that this activity owns and releases in onDestroy. The header's
 * right button opens a two-item popup, anchored on the last view that went through onClick, that
 * leads to the CRM home screen or to reminders.
 */
package com.id10000.ui.crm.invitedate;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.MemoHeadPopupWindow;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.DensityUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.popu.ActionItem;
import com.id10000.frame.ui.popu.DefinePopu;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.crm.entity.InviteDateEntity;
import com.id10000.ui.crm.entity.PlayVoice;
import com.id10000.ui.crm.reminder.CrmReminderActivity;

public class CrmInviteDateDetailActivity extends BaseActivity implements View.OnClickListener {
	
	public MemoHeadPopupWindow popupWindow;//提醒弹窗

	private String voices_url;
	private TextView tv_cname;//客户姓名
	private TextView tv_invite_time;//邀约时间
	private TextView tv_notice_time;//通知时间
	private TextView tv_invite_aim;//会面目的
	private RelativeLayout rl_voice_playOrpause;//播放语音
	private TextView tv_voice_time;//语音时间秒数
	private LinearLayout ll_voice;//语音
	private InviteDateEntity entity;
	private String cname;
	private MediaPlayer mPlayer;
	private PlayVoice player;
	private View lastClickedView;//popu最后被点击的控件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These base-class fields are assigned before super.onCreate; initView then uses the
		// inherited header views, so it has to run after super.onCreate.
		BACK_STATE = true;
		activity = this;
		layoutId = R.layout.activity_crm_invite_date_detail;
		super.onCreate(savedInstanceState);
		init();
		initView();
		addListener();
		initdata();
	}
	
	private void init(){
		popupWindow = new MemoHeadPopupWindow();
		mPlayer = new MediaPlayer();
		player = new PlayVoice();
		// When the extra is absent, entity stays null, so cname and voices_url stay null too, and
		// initdata then fills in only the name field.
		entity = (InviteDateEntity) getIntent().getSerializableExtra("entity");
		if(entity!=null){
			cname = entity.getCname();
			voices_url = entity.getVoices();
		}
	}

	private void initView(){
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText("邀约详情");
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setBackgroundResource(R.drawable.top_rigth_point_btn);
		tv_cname = (TextView) findViewById(R.id.tv_cname);
		tv_invite_time = (TextView) findViewById(R.id.tv_invite_time);
		tv_notice_time = (TextView) findViewById(R.id.tv_notice_time);
		tv_invite_aim = (TextView) findViewById(R.id.tv_invite_aim);
		rl_voice_playOrpause = (RelativeLayout) findViewById(R.id.rl_voice_playOrpause);
		tv_voice_time = (TextView) findViewById(R.id.tv_voice_time);
		ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
	}
	
	private void addListener(){
		rl_voice_playOrpause.setOnClickListener(this);
	}
	
	private void initdata(){
		tv_cname.setText(cname);
		if(entity!=null){
			// The voice row is hidden for a null or empty URL and shown otherwise; the seconds
			// label is still set either way.
			if(!StringUtils.isNotEmpty(voices_url)){
				ll_voice.setVisibility(View.GONE);
			}else{
				ll_voice.setVisibility(View.VISIBLE);
			}
			// Two single quotes mark seconds, so a value of 12 shows as 12''.
			tv_voice_time.setText(entity.getSeconds()+"''");
			// Times are stored as whole seconds in string form; multiplying by 1000 turns them
			// into the milliseconds DateUtil takes, e.g. "1700000000" becomes 1700000000000. A
			// value that isn't digits makes Long.valueOf throw.
			String date = DateUtil.getDateToString(Long.valueOf(entity.getInvite_time())*1000);
			tv_invite_time.setText(date);
			tv_invite_time.setTextColor(getResources().getColor(R.color.dack_gray));
			date = DateUtil.getDateToString(Long.valueOf(entity.getRemind_time())*1000);
			tv_notice_time.setText(date);;
			tv_notice_time.setTextColor(getResources().getColor(R.color.dack_gray));
			tv_invite_aim.setText(entity.getAim());
		}
	}

	@Override
	public void onClick(View v) {
		// Stored before anything else so that rightClick, which has no view argument, can anchor
		// its popup on this view.
		lastClickedView = v;
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_voice_playOrpause:// 播放暂停
			// Playback starts only for a non-empty URL containing "http". The seconds field must
			// parse as an integer, and the shared mPlayer is handed to PlayVoice rather than
			// created per click.
			if (StringUtils.isNotEmpty(voices_url) 
					&& voices_url.contains("http")) {
				player.recorPlay(voices_url,Integer.valueOf(entity.getSeconds()),activity,mPlayer);	
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (mPlayer != null) {
			// Releasing and nulling the player frees its native resources before the base class
			// tears the screen down.
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

	/* 点击左侧控件 */
	protected void leftClick() {
		finish();
	};

	/* 点击右侧控件 */
	protected void rightClick() {
		final DefinePopu definePopu = new DefinePopu(activity,R.layout.popu_contentview);
		ActionItem action1 = new ActionItem(activity, "首页",R.drawable.crm_home, 1);
		ActionItem action2 = new ActionItem(activity, "提醒",R.drawable.crm_reminder_colock, 2);
		definePopu.addAction(action1);
		definePopu.addAction(action2);
		definePopu.setMarginAddition(DensityUtil.dip2px(activity, 5));
		definePopu.setAnimationStyle(R.style.popupwindow_fade);
		// The popup is anchored on lastClickedView, so this expects onClick to have recorded a
		// view first.
		definePopu.show(lastClickedView);

		definePopu.setItemOnClickListener(new DefinePopu.OnPopuItemOnClickListener() {
					public void onItemClick(ActionItem item,int position) {
						// Item id 1 opens the CRM home and id 2 opens reminders; this screen stays
						// on the back stack in both cases. The popup is dismissed only when a
						// non-null item arrives.
						if (item != null) {
							switch (item.getId()) {
								case 1: {// 首页
									Intent intent1 = new Intent(activity, CrmMainActivity.class);
									activity.startActivity(intent1);
									break;
								}
								case 2: {// 提醒
									startActivity(new Intent(activity,CrmReminderActivity.class));
									break;
								}
								default:break;
							}
							definePopu.dismiss();
						}
					}
				});
	}
}
