/*
 * Shows the current user's avatar, nickname and uid from the local database, and lets the user
 * switch between online (status 1) and hidden (status 6). Picking a status that differs from the
 * current one updates the icon and the tick marks, saves the status on the user row, and sends
 * request 11011 through Liblksjni. isUpdate records that a change was made, so both back paths
 * return RESULT_OK to the caller.
 */
package com.id10000.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.ui.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SettingAccountActivity extends BaseActivity {

	private ImageView headIV, headstatusicon;

	/**
	 * 昵称
	 */
	private TextView nicknameTV;

	private TextView  uidTV;

	private RelativeLayout onlineRy,hidelineRy;
	
	private ImageView onlineSelect,hidelineSelect;
	
	/**
	 * Only 1 (online) and 6 (hidden) are handled; any other stored value shows no status icon and
	 * no tick.
	 */
	private int onlinestatus;
	
	private FinalDb db;

	private UserEntity userEntity;

	/**
	 * Set once a status change is made, and read only when leaving.
	 */
	private Boolean isUpdate = false;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_settingaccount;
		super.onCreate(savedInstanceState);
		db =  FinalDb.create(this);
		
		// Views are looked up before the user row is loaded, because loading writes into them.
		initView();
		
		//获取个人用户资料
		if (db != null) {
			// The row is matched on the current uid and the first match is used; with no match the
			// screen stays empty but the status rows still respond.
			List<UserEntity> list = db.findAllByWhere(UserEntity.class, "uid = '" + StringUtils.getUid() + "'");
			if (list != null && list.size() > 0) {
				userEntity = list.get(0);
			}
		}
		if (userEntity != null) {
			StringUtils.getIsNotUrl(userEntity.getHeader(), userEntity.getHdurl(), headIV, options, imageLoader);
			onlinestatus = userEntity.getOnlinestatus();
			if(1 == onlinestatus){
				headstatusicon.setImageResource(R.drawable.online);
				onlineSelect.setVisibility(View.VISIBLE);
			}else if(6 == onlinestatus){
				headstatusicon.setImageResource(R.drawable.hideline);
				hidelineSelect.setVisibility(View.VISIBLE);
			}
			nicknameTV.setText(userEntity.getNickname());//昵称
			uidTV.setText(userEntity.getUid());//Uid
		}
		onlineRy.setOnClickListener(this);
		hidelineRy.setOnClickListener(this);
		
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.tab_setting);//设置
		top_content.setText(R.string.account);//帐号信息
		
		headIV = (ImageView) findViewById(R.id.headIV);
		headstatusicon = (ImageView) findViewById(R.id.headstatusicon);
		nicknameTV = (TextView) findViewById(R.id.nicknameTV);
		uidTV = (TextView) findViewById(R.id.uidTV);
		onlineRy = (RelativeLayout) findViewById(R.id.onlineRy);
		hidelineRy = (RelativeLayout) findViewById(R.id.hidelineRy);
		
		onlineSelect = (ImageView) findViewById(R.id.onlineSelect);
		hidelineSelect = (ImageView) findViewById(R.id.hidelineSelect);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.onlineRy:
				// A click on the status already in effect does nothing, so no repeat request is
				// sent.
				if(!(1==onlinestatus)){ 
					onlinestatus = 1;
					isUpdate = true;
					headstatusicon.setImageResource(R.drawable.online);
					onlineSelect.setVisibility(View.VISIBLE);
					hidelineSelect.setVisibility(View.GONE);
					if (userEntity != null) {
						userEntity.setOnlinestatus(1);
						db.update(userEntity);//更新数据
					}
					// The payload is the status followed by a comma, e.g. "1," for online.
					StringBuffer sb = new StringBuffer();
					sb.append(1).append(",");
					Liblksjni.getInstance().lksudprequest(11011, sb.toString());
				}
				break;
			case R.id.hidelineRy:
				if(!(6==onlinestatus)){
					isUpdate = true;
					onlinestatus = 6;
					headstatusicon.setImageResource(R.drawable.hideline);
					onlineSelect.setVisibility(View.GONE);
					hidelineSelect.setVisibility(View.VISIBLE);
					if (userEntity != null) {
						userEntity.setOnlinestatus(6);
						db.update(userEntity);//更新数据
					}
					StringBuffer sb = new StringBuffer();
					sb.append(6).append(",");
					// Same request code as for online, with payload "6,".
					Liblksjni.getInstance().lksudprequest(11011, sb.toString());
				}
				break;
		}
	}
	
	//返回键
	@Override
	public void onBackPressed() {
		// Back and the top-left button share this rule: RESULT_OK only after a change, otherwise
		// the default result.
		if (isUpdate) {
			setResult(RESULT_OK);
		}
		finish();
	}

	//顶部返回
	@Override
	protected void leftClick() {
		if (isUpdate) {
			setResult(RESULT_OK);
		}
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);// 务必调用此方法，否则后续getIntent()都是启动此Activity时放入的Intent
	}

}
