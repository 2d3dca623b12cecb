/*
 * Sets a lock secret in two rounds, either as a drawn pattern or as a 4-character number, and
 * saves it to the current user's row. The lock_type extra picks the panel: 2 shows the numeric
 * panel and opens the keyboard, and any other value leaves the pattern panel. firstPsw is shared
 * by both paths: while it has no value the first entry is pending, and once it is set the next
 * entry must equal it. A matching second entry sets the lock flag, the secret and its type (1 for
 * pattern, 2 for number), then finishes with RESULT_OK.
 */
package com.id10000.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.lock.Lock9View;
import com.id10000.listener.ButtonTouchListener;

import java.util.List;

public class PswLockEditActivity extends Activity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psw_lock_edit);
		UIUtil.updateTranslucentStateResource(this,R.drawable.lock_status);
		initView();
		int lock_type = getIntent().getIntExtra("lock_type", 1);
		if(lock_type == 2){
			// Starts the numeric flow with nothing stored, which the sure handler reads as the
			// first round.
			firstPsw = "";
			lock1.setVisibility(View.GONE);
			lock2.setVisibility(View.VISIBLE);
			numET.requestFocus();
			// The keyboard is opened 100 ms later, after focus has been requested on numET.
			numET.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					UIUtil.openSoftKeyboard(numET);
				}
			}, 100);
		}
	}

	private RelativeLayout lock1;
	private LinearLayout lock2;

	private TextView lock1_title;
	
	private LinearLayout lock1_bottom;
	private EditText numET;
	
	private TextView lock2_title;
	
	private void initView() {
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		TextView content = (TextView) findViewById(R.id.content);
		
		lock1 = (RelativeLayout) findViewById(R.id.lock1);
		lock2 = (LinearLayout) findViewById(R.id.lock2);
		
		lock1_title = (TextView) findViewById(R.id.lock1_title);
		
		lock1_bottom = (LinearLayout) findViewById(R.id.lock1_bottom);
		numET = (EditText) findViewById(R.id.numET);
		lock2_title = (TextView) findViewById(R.id.lock2_title);
		
		Lock9View lock_9_view = (Lock9View) findViewById(R.id.lock_9_view);
		Button cancel = (Button) findViewById(R.id.cancel);
		Button sure = (Button) findViewById(R.id.sure);
		content.setText(R.string.psw_lock);
		// 设置点击监听
		back.setOnClickListener(this);
		cancel.setOnClickListener(this);
		sure.setOnClickListener(this);
		cancel.setOnTouchListener(new ButtonTouchListener());
		sure.setOnTouchListener(new ButtonTouchListener());
		// 图案绘制完成回调
		lock_9_view.setCallBack(new Lock9View.CallBack() {

			@Override
			public void onFinish(String password) {
				// A pattern string shorter than 4 characters is rejected with a toast and leaves
				// firstPsw as it was; for example, a 3-character result keeps the current round
				// unchanged.
				if(password.length() < 4){
					UIUtil.toastByText(PswLockEditActivity.this, "至少连接4个点", Toast.LENGTH_SHORT);
				}else{
					if(!StringUtils.isNotEmpty(firstPsw)){//第一次绘制图案
						firstPsw = password;
						lock1_title.setText("再次确认图案");
						lock1_bottom.setVisibility(View.GONE);
					}else{//再次确认图案
						// On a mismatch firstPsw is kept, so the user redraws the confirmation
						// against the same first pattern instead of starting over.
						if(password.equals(firstPsw)){
							FinalDb db = FinalDb.create(PswLockEditActivity.this);
							List<UserEntity> ulist = db.findAllByWhere(UserEntity.class,"uid='"+StringUtils.getUid()+"'");
							if(ulist != null && ulist.size() > 0){
								UserEntity u = ulist.get(0);
								u.setIspswlock(true);
								u.setPswlock(password);
								u.setPswlock_type(1);
								db.update(u);
							}
							UIUtil.toastByText(PswLockEditActivity.this, "设置成功", Toast.LENGTH_SHORT);
							setResult(RESULT_OK);
							finish();
						}else{
							UIUtil.toastByText(PswLockEditActivity.this, "与上次绘制图案不一致", Toast.LENGTH_SHORT);
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Back and cancel both close the keyboard and finish without setting RESULT_OK, so the
			// chooser that started this screen stays open.
			case R.id.back:
				UIUtil.closeSoftKeyboard(this);
				finish();
				break;
			case R.id.cancel:
				UIUtil.closeSoftKeyboard(this);
				finish();
				break;
			case R.id.sure:
				if(!StringUtils.isNotEmpty(firstPsw)){//第一次输入密码
					String content = numET.getText().toString();
					// The first round accepts only input of exactly 4 characters. On success the
					// field is cleared, and the button and title switch to the confirmation step.
					if(StringUtils.isNotEmpty(content) && content.length()==4){
						firstPsw = numET.getText().toString();
						numET.setText("");
						((Button)v).setText("确定");
						lock2_title.setText("再次确认密码");
						
					}else{
						UIUtil.toastByText(this, "密码必须为4位数字", Toast.LENGTH_SHORT);
						return;
					}
				}else{//再次确认密码
					String content = numET.getText().toString();
					if(StringUtils.isNotEmpty(content) && content.length()==4){
						// A second entry that differs leaves firstPsw and the field text in place
						// so the user can correct it and press again; for example, 1234 then 1243
						// shows the mismatch toast.
						if(content.equals(firstPsw)){
							FinalDb db = FinalDb.create(this);
							List<UserEntity> ulist = db.findAllByWhere(UserEntity.class,"uid='"+StringUtils.getUid()+"'");
							if(ulist != null && ulist.size() > 0){
								UserEntity u = ulist.get(0);
								u.setIspswlock(true);
								u.setPswlock(content);
								u.setPswlock_type(2);
								db.update(u);
							}
							UIUtil.toastByText(this, "设置成功", Toast.LENGTH_SHORT);
							UIUtil.closeSoftKeyboard(this);
							setResult(RESULT_OK);
							finish();
						}else{
							UIUtil.toastByText(this, "与上次输入密码不一致", Toast.LENGTH_SHORT);
						}
					}else{
						UIUtil.toastByText(this, "密码必须为4位数字", Toast.LENGTH_SHORT);
					}
				}
				break;
		}
	}
	
	/**
	 * Null until a first entry is accepted, or set to empty for the numeric flow; both paths test
	 * it with StringUtils.isNotEmpty to tell the first round from the second.
	 */
	private String firstPsw;
}
