/*
 * Backs up the phone's contacts to the server or restores them from it, each started from a bottom
 * sheet that first checks the network. Backup runs GetContactsInfo on a new thread. Recovery asks
 * BackupRecoveryHttp for the address book, and addContacts then writes the returned entries on
 * another thread with RecoveryContacts. Both workers post integer codes to handler, which turns -1
 * and -4 into result dialogs and any other value into a position on the shared progress dialog.
 * mProgress, numTV and mProgressDialog are rebuilt by each backup or recovery call and must exist
 * before handler receives a message.
 */
package com.id10000.ui.backup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.db.entity.ContactsEntity;
import com.id10000.db.entity.ContactsGroupEntity;
import com.id10000.db.entity.FriendAddEntity;
import com.id10000.frame.common.GetContactsInfo;
import com.id10000.frame.common.RecoveryContacts;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.BackupRecoveryHttp;
import com.id10000.ui.BaseActivity;

import java.util.List;

public class BackupAndRecoveryActivity extends BaseActivity {
	
	private ProgressBar mProgress;
	private TextView numTV;
	private AlertDialog mProgressDialog;
	private RelativeLayout backupRL,recoveryRy;
	/**
	 * Set true when backup or recovery starts, and false on any key event in the progress dialog.
	 */
	public Boolean stopbl = true;
	private int leftText;
	/**
	 * Worker thread of the latest backup or restore; each start replaces the reference.
	 */
	Thread t2 = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// String resource for the back label, defaulting to R.string.back when the caller passes
		// none.
		leftText = this.getIntent().getIntExtra("leftText", R.string.back);
		activity = this;
		layoutId = R.layout.activity_backup_recovery;
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initListener();
		
	}
	
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		top_content.setText(R.string.backup_recovery);
		backupRL = (RelativeLayout) findViewById(R.id.backupRL);
		recoveryRy = (RelativeLayout) findViewById(R.id.recoveryRy);
		// The activity itself is the listener, so taps on both rows arrive in onClick below.
		backupRL.setOnClickListener(this);
		recoveryRy.setOnClickListener(this);
	}

	private void initData() {
	}
	
	private void initListener() {
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles its own views first; this switch then adds the two rows.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.backupRL:
				// createView treats type 1 as backup and type 2 as restore; the two string ids
				// label the confirm button and the explanation text.
				createView(1,R.string.backup_contacts,R.string.backup_text);
				break;
			case R.id.recoveryRy:
				createView(2,R.string.recovery_contacts,R.string.recovery_text);
				break;
		}
	}
	
	
	public void updateList(List<FriendAddEntity> list){
	}
	

	@Override
	public void onBackPressed() { // 返回按钮的处理
		finish();
	}

	@Override
	protected void leftClick() {
		finish();
	}


	/**
	 * 点击屏幕空白处隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Acts only on ACTION_DOWN and always passes the event on, so taps still reach their views
		// after the keyboard is hidden.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSystemKeyBoard();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Only the focused search bar is exempt, and only for touches strictly inside its window
		// bounds: for a bar at left 0, top 100, 300 by 50, a touch at (150,120) keeps the
		// keyboard, while one at (150,200) hides it.
		if (v != null && (v.getId() == R.id.searchbarHeadLy)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();

			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		// No focus, or focus on any other view, counts as a touch outside, so the keyboard is
		// hidden.
		return true;
	}

	public void hideSystemKeyBoard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs a focused view attached to a window; without one the call is skipped.
		if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 备份
	 */
	public void backup() {
		LayoutInflater inflater = LayoutInflater.from(BackupAndRecoveryActivity.this);
		View v = inflater.inflate(R.layout.dialog_progress_contacts, null);
		numTV = (TextView) v.findViewById(R.id.numTV);
		mProgress = (ProgressBar) v.findViewById(R.id.progressBar);
		((TextView) v.findViewById(R.id.titleTV)).setText(R.string.backup_on);
		// Each run inflates a fresh dialog view and repoints mProgress and numTV to it, so handler
		// updates reach the dialog now showing.
		numTV.setText("0%");
		AlertDialog.Builder builder = new AlertDialog.Builder(BackupAndRecoveryActivity.this);
		mProgressDialog = builder.create();
		
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
			mProgressDialog.setContentView(v);
		}
		Runnable r2 = new Runnable() {
			public void run() {
				// Attaches a Looper to the new worker thread before the contacts reader is built
				// on it.
				Looper.prepare();  
				GetContactsInfo mContactsInfo = new GetContactsInfo(BackupAndRecoveryActivity.this, handler,StringUtils.getUid());
				try {
					mContactsInfo.getContact();
				} catch (Exception e) {
					e.printStackTrace();
					// The failure is handed to the main thread through handler, so dismiss(5) and
					// its dialog run on the UI thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							dismiss(5);
						}
					});
				}
			}
		};
		t2 = new Thread(r2);
		t2.start();
		// Returning false leaves the key to the dialog's normal handling, so back still cancels it
		// after stopbl is cleared.
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				stopbl = false;
				return false;
			}
		});

	}

	/**
	 * 恢复
	 */
	public void recovery() {
		LayoutInflater inflater = LayoutInflater.from(BackupAndRecoveryActivity.this);
		View v = inflater.inflate(R.layout.dialog_progress_contacts, null);
		numTV = (TextView) v.findViewById(R.id.numTV);
		mProgress = (ProgressBar) v.findViewById(R.id.progressBar);
		((TextView) v.findViewById(R.id.titleTV)).setText(R.string.recovery_on);
		numTV.setText("0%");
		AlertDialog.Builder builder = new AlertDialog.Builder(BackupAndRecoveryActivity.this);
		mProgressDialog = builder.create();
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
			mProgressDialog.setContentView(v);
		}
		// The progress dialog is shown first, and the address-book request is given this activity
		// so its reply can reach addContacts.
		BackupRecoveryHttp.getInstance().getAddressBook(StringUtils.getUid(),BackupAndRecoveryActivity.this);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				stopbl = false;
				return false;
			}
		});
	}
	
	public void addContacts(final List<ContactsEntity> mContactsEntities,final List<ContactsGroupEntity> mContactsGroupEntities) {
		// The bar's maximum becomes the number of contacts to restore; mProgress must already
		// exist, so this runs only after recovery() has built the dialog.
		setProgressMax(mContactsEntities.size());
		Runnable r2 = new Runnable() {
			@Override
			public void run() {
				Looper.prepare();  
				RecoveryContacts mContactsInfo = new RecoveryContacts(BackupAndRecoveryActivity.this,handler, mContactsEntities,mContactsGroupEntities);
				mContactsInfo.Recovery();
			}
		};
		t2 = new Thread(r2);
		t2.start();
	}
	
	/**
	 * Created on the main thread when the activity is constructed, so messages posted by the
	 * worker threads are handled on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int i = msg.what;
			if (i == -1) {
				dismiss(2);
			} else if (i == -4) {
				dismiss(4);
			} else {
				setTextProgress(i);
			}
		}

	};

	public void setProgressMax(int max) {
		mProgress.setMax(max);
	}

	public void setTextProgress(int progress) {
		mProgress.setProgress(progress);
		// Percent is truncated: progress 25 of a maximum of 200 gives 12.5 and shows "12%". A
		// maximum of 0 with progress 0 gives NaN, which the int cast turns into "0%".
		int per = (int) (progress * 1.0f / mProgress.getMax() * 100);
		numTV.setText(String.valueOf(per) + "%");
	}

	public void dismiss(int type) {
		// Moves the bar to its maximum so the dialog reads "100%" before it closes.
		setTextProgress(mProgress.getMax());
		// Type 3 skips the alert; the other types choose its message, and an unknown type leaves
		// the layout's default text.
		if (type != 3) {
			LayoutInflater inflater = LayoutInflater.from(BackupAndRecoveryActivity.this);
			AlertDialog.Builder builder = new AlertDialog.Builder(BackupAndRecoveryActivity.this);
			final AlertDialog dialog = builder.create();
			View v = inflater.inflate(R.layout.dialog_alert, null);
			// 获取dialog上的布局文件中的控件
			Button sureBT = (Button) v.findViewById(R.id.sureBT);
			TextView message = (TextView) v.findViewById(R.id.message);
			if(type == 1){
				message.setText(R.string.backup_ok);
			}else if (type == 2) {
				message.setText(R.string.recovery_ok);
			}else if (type == 4) {
				message.setText(R.string.comtacts_no);
			}else if (type == 5) {
				message.setText(R.string.backup_no_qx);
			}
			sureBT.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}	
				}
			});
			
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			if (!dialog.isShowing()) {
				dialog.show();
				dialog.setContentView(v);
			}
		}
		// The progress dialog is closed in every case, after any alert has been shown.
		mProgressDialog.dismiss();
	}
	
	private void createView(final int type,int bt,int tv){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.activity_backup_select, null);
		// 获取dialog上的布局文件中的控件
		Button backupBT = (Button) view.findViewById(R.id.backupBT);
		Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
		TextView backup_tv = (TextView) view.findViewById(R.id.backup_tv);
		backupBT.setText(bt);
		backup_tv.setText(tv);
		backupBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without a connection nothing starts and a toast explains why; the sheet closes
				// either way.
				if(checkNet()){
					// stopbl is reset here because a key event in an earlier progress dialog may
					// have cleared it.
					stopbl = true;
					if(type == 1){
						backup();
					}else if(type == 2){
						recovery();
					}
				}else{
					UIUtil.toastById(R.string.nonettip,Toast.LENGTH_SHORT);
				}
				dialog.dismiss();
			}
		});
		cancelBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		// The sheet can be dismissed by tapping outside it, unlike the progress and alert dialogs.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view);
		// Pinned to the bottom at full width, with the dialogstyle window animation.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		LayoutParams params = dialog.getWindow().getAttributes();
		params.width = LayoutParams.MATCH_PARENT; // 显示dialog的宽度为全屏
		params.height = LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setLayout(params.width, params.height);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
	}
	
	
	/**
	 * Returns true only for an active network that is both available and connected, or when no
	 * ConnectivityManager is returned; an exception counts as offline.
	 */
	private boolean checkNet() {
		boolean netState = false;
		try{
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()){
					if(networkInfo.isConnected()){
						netState =true;
					}else{
						netState = false;
					}
				}else{
					netState = false;
				}
			}else{
				netState = true;
			}
		}catch(Exception e){
			netState = false;
		}
		return netState;
	}
}
