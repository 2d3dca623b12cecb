/*
 * Shows the current user's lock-enabled flag as a checkbox and keeps it in step with the stored
 * user row found by uid. The edit row is visible only while the box is checked. Toggling the box
 * updates both that visibility and the stored flag. Tapping the edit row opens PswLockShowActivity
 * with the stored lock type, the secret and an edit flag set to true. Leaving by the top-left
 * control or by back returns RESULT_OK.
 */
package com.id10000.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.id10000.R;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.BaseActivity;

import java.util.List;

public class PswLockActivity extends BaseActivity{
	
	private CheckBox psw_lockSV;
	private RelativeLayout rl_edit_psw_lock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These fields are set before super.onCreate so they are already in place when the base
		// onCreate runs.
		activity = this;
		layoutId = R.layout.activity_psw_lock;
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.psw_lock);
		
		psw_lockSV = (CheckBox) findViewById(R.id.psw_lockSV);
		rl_edit_psw_lock = (RelativeLayout) findViewById(R.id.rl_edit_psw_lock);
		
		FinalDb db = FinalDb.create(this);
		List<UserEntity> ulist = db.findAllByWhere(UserEntity.class,"uid='"+StringUtils.getUid()+"'");
		// If no row matches the uid, the box keeps its layout default, and that default decides
		// the visibility below.
		if(ulist != null && ulist.size() > 0){
			UserEntity u = ulist.get(0);
			boolean ispsw_lock = u.isIspswlock();
			psw_lockSV.setChecked(ispsw_lock);
		}
		if(psw_lockSV.isChecked()){
			rl_edit_psw_lock.setVisibility(View.VISIBLE);
		}else{
			rl_edit_psw_lock.setVisibility(View.GONE);
		}
		// 设置点击监听
		psw_lockSV.setOnClickListener(this);
		rl_edit_psw_lock.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.psw_lockSV:
				// By the time onClick runs, the CheckBox has already toggled, so isChecked gives
				// the new state.
				boolean ispswlock = psw_lockSV.isChecked();
				if(ispswlock){
					rl_edit_psw_lock.setVisibility(View.VISIBLE);
				}else{
					rl_edit_psw_lock.setVisibility(View.GONE);
				}
				//更新数据库状态 
				FinalDb db = FinalDb.create(this);
				List<UserEntity> ulist = db.findAllByWhere(UserEntity.class,"uid='"+StringUtils.getUid()+"'");
				if(ulist != null && ulist.size() > 0){
					UserEntity u = ulist.get(0);
					u.setIspswlock(ispswlock);
					db.update(u);
				}
				break;
			case R.id.rl_edit_psw_lock://修改密码 
				FinalDb db2 = FinalDb.create(this);
				List<UserEntity> ulist2 = db2.findAllByWhere(UserEntity.class,"uid='"+StringUtils.getUid()+"'");
				// Nothing opens when no user row matches the uid.
				if(ulist2 != null && ulist2.size() > 0){
					UserEntity u2 = ulist2.get(0);
					Intent intent = new Intent();
					intent.setClass(this, PswLockShowActivity.class);
					intent.putExtra("psw_type", u2.getPswlock_type());
					intent.putExtra("psw", u2.getPswlock());
					intent.putExtra("edit", true);
					startActivity(intent);
				}
				break;
		}
	}

	@Override
	protected void leftClick() {
		setResult(RESULT_OK);
		finish();	
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}
