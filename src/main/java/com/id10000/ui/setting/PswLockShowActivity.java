/*
 * A lock screen that checks the user's entry against the intent extra "psw". It uses a nine-dot
 * pattern (Lock9View) by default, or a four-digit number pad when "psw_type" is 2. Wrong entries
 * raise a shared counter, and at the fifth failure a dialog that cannot be cancelled forces
 * gotoLogin. gotoLogin clears the stored password and lock settings for the current uid, exits the
 * app, opens the login screen and kills the process. A correct entry finishes the screen, or in
 * edit mode opens PswLockEditChooseActivity first. The application's lockpage flag is true from
 * onCreate until onDestroy.
 */
package com.id10000.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.lock.Lock9View;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.LoginActivity;

import java.util.List;

/**
 * 锁屏密码界面
 * 
 */
@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class PswLockShowActivity extends Activity {
	private Lock9View lock1;
	private LinearLayout lock2_grid, head2_ly;
	private TextView forgetpsw;
	// time counts failed attempts against the limit total; psw_type falls back to 1 (pattern) when
	// the extra is absent.
	private int time = 0, total = 5, psw_type;
	// nowpassword holds the digits typed so far, never more than four.
	private String psw, nowpassword = "";
	private TextView del;
	private ImageView lock_rouns1, lock_rouns2, lock_rouns3, lock_rouns4;
	private ImageView round0, round1, round2, round3, round4, round5, round6,
			round7, round8, round9;
	// edit comes from the intent extra; relay blocks digit input during the one-second pause after
	// a wrong four-digit entry.
	private boolean edit = false, relay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psw_lock_show);
		UIUtil.updateTranslucentStateResource(this, R.drawable.lock_status);
		// Cleared again in onDestroy, so the flag is true only while this screen exists.
		PhoneApplication.getInstance().lockpage = true;
		boolean isOnscreen = getIntent().getBooleanExtra("isOnscreen", false);
		if (isOnscreen) {
			// FLAG_DISMISS_KEYGUARD lets this page come up over a non-secure system keyguard when
			// it is launched with isOnscreen.
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		// Read before initView because initView and success both branch on it.
		edit = getIntent().getBooleanExtra("edit", false);
		initView();
	}

	private void initView() {
		lock1 = (Lock9View) findViewById(R.id.lock1);
		lock2_grid = (LinearLayout) findViewById(R.id.lock2_grid);
		forgetpsw = (TextView) findViewById(R.id.forgetpsw);
		head2_ly = (LinearLayout) findViewById(R.id.head2_ly);

		lock_rouns1 = (ImageView) findViewById(R.id.lock_rouns1);
		lock_rouns2 = (ImageView) findViewById(R.id.lock_rouns2);
		lock_rouns3 = (ImageView) findViewById(R.id.lock_rouns3);
		lock_rouns4 = (ImageView) findViewById(R.id.lock_rouns4);
		round0 = (ImageView) findViewById(R.id.round0);
		round1 = (ImageView) findViewById(R.id.round1);
		round2 = (ImageView) findViewById(R.id.round2);
		round3 = (ImageView) findViewById(R.id.round3);
		round4 = (ImageView) findViewById(R.id.round4);
		round5 = (ImageView) findViewById(R.id.round5);
		round6 = (ImageView) findViewById(R.id.round6);
		round7 = (ImageView) findViewById(R.id.round7);
		round8 = (ImageView) findViewById(R.id.round8);
		round9 = (ImageView) findViewById(R.id.round9);
		del = (TextView) findViewById(R.id.del);
		del.setOnTouchListener(new ButtonTouchListener());

		psw = getIntent().getStringExtra("psw");
		psw_type = getIntent().getIntExtra("psw_type", 1);
		// In edit mode a top bar with a back button is shown, and that button closes the screen
		// without any check.
		if (edit) {
			LinearLayout top = (LinearLayout) findViewById(R.id.top);
			LinearLayout back = (LinearLayout) findViewById(R.id.back);
			TextView content = (TextView) findViewById(R.id.content);
			top.setVisibility(View.VISIBLE);
			content.setText(R.string.psw_lock);
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		// Number-pad mode hides the pattern view and shows the digit grid and the four indicator
		// dots.
		if (psw_type == 2) {
			lock1.setVisibility(View.GONE);
			lock2_grid.setVisibility(View.VISIBLE);
			head2_ly.setVisibility(View.VISIBLE);

			round0.setOnTouchListener(new NumTouchListener(0));
			round1.setOnTouchListener(new NumTouchListener(1));
			round2.setOnTouchListener(new NumTouchListener(2));
			round3.setOnTouchListener(new NumTouchListener(3));
			round4.setOnTouchListener(new NumTouchListener(4));
			round5.setOnTouchListener(new NumTouchListener(5));
			round6.setOnTouchListener(new NumTouchListener(6));
			round7.setOnTouchListener(new NumTouchListener(7));
			round8.setOnTouchListener(new NumTouchListener(8));
			round9.setOnTouchListener(new NumTouchListener(9));
			// The delete key sends num -1 with del true, which numClick treats as removing the
			// last digit.
			del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					numClick(true, -1);
				}
			});
		} else {
			// Pattern mode compares the finished pattern string with psw; a null psw never
			// matches, so every attempt counts as a failure.
			lock1.setCallBack(new Lock9View.CallBack() {

				@Override
				public void onFinish(String password) {
					if (password.equals(psw)) {
						success();
					} else {
						time++;
						// Example: after the first miss time is 1 and the toast says 4 tries
						// remain; the fifth miss makes time equal total and shows the dialog
						// instead.
						if (time < total) {
							UIUtil.toastByText(
									PswLockShowActivity.this,
									"密码错误，还可以再试" + (total - time) + "次",
									Toast.LENGTH_SHORT);
						} else {
							final AlertDialog.Builder builder = new AlertDialog.Builder(
									PswLockShowActivity.this);
							final AlertDialog dialog = builder.create();
							View view = LayoutInflater.from(
									PswLockShowActivity.this).inflate(
									R.layout.dialog_alert, null);
							Button sureBT = (Button) view
									.findViewById(R.id.sureBT);
							TextView message = (TextView) view
									.findViewById(R.id.message);
							message.setText("您已经" + total + "次解锁失败，请重新登录");

							sureBT.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (dialog.isShowing()) {
										dialog.dismiss();
										gotoLogin();
									}
								}
							});
							// With cancel and outside touch disabled, the only way out of the
							// dialog is its button, which leads to gotoLogin.
							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(false);
							dialog.show();
							// The content view and window size are set after show(), replacing the
							// dialog's layout with dialog_alert stretched to full width.
							dialog.setContentView(view);
							dialog.getWindow().setGravity(Gravity.CENTER);
							dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
						}
					}
				}
			});
		}
		// "Forgot password" takes the same logout path without counting an attempt.
		forgetpsw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gotoLogin();
			}
		});
	}

	// Swaps a digit key to its pressed image on touch down, then restores the image and enters the
	// digit on touch up; image ids are looked up by name from the digit.
	class NumTouchListener implements OnTouchListener {
		private int num;

		public NumTouchListener(int num) {
			this.num = num;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((ImageView) v).setImageResource(UIUtil
						.getImage("round_click" + num));
				break;
			case MotionEvent.ACTION_UP:
				((ImageView) v).setImageResource(UIUtil.getImage("round" + num));
				numClick(false, num);
				break;
			}
			// Returning false passes each event on to the view's own touch handling.
			return false;
		}
	}

	/**
	 * 点击数字
	 * 
	 * @param num
	 */
	public void numClick(boolean del, int num) {
		// While relay is set, every key, delete included, is ignored until the delayed reset runs.
		if (!relay) {
			// Below four digits a key appends and delete trims one character, e.g. "12" plus 3
			// gives "123", and delete on "" does nothing.
			if (nowpassword.length() < 4) {
				if (num != -1) {
					nowpassword += num;
				} else {
					if (del) {
						if (nowpassword.length() > 0) {
							nowpassword = nowpassword.substring(0,
									nowpassword.length() - 1);
						}
					}
				}
			}
			// The check runs only at exactly four digits; on a match success() finishes the
			// activity.
			if (nowpassword.length() == 4) {
				if (nowpassword.equals(psw)) {
					success();
				} else {
					relay = true;
					time++;
					if (time < total) {
						UIUtil.toastByText(PswLockShowActivity.this,
								"密码错误，还可以再试" + (total - time) + "次",
								Toast.LENGTH_SHORT);
					} else {
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								PswLockShowActivity.this);
						final AlertDialog dialog = builder.create();
						View view = LayoutInflater.from(
								PswLockShowActivity.this).inflate(
								R.layout.dialog_alert, null);
						Button sureBT = (Button) view.findViewById(R.id.sureBT);
						TextView message = (TextView) view
								.findViewById(R.id.message);
						message.setText("您已经" + total + "次解锁失败，请重新登录");

						sureBT.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (dialog.isShowing()) {
									dialog.dismiss();
									gotoLogin();
								}
							}
						});
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.show();
						dialog.setContentView(view);
						dialog.getWindow().setGravity(Gravity.CENTER);
						dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
					}
				}
			}
			// Refreshed before the reset, so a wrong entry briefly shows all four dots filled.
			updateNum();
			if (relay) {
				// Example: "1234" entered against "5678" sets relay, and 1000 ms later the input
				// is cleared, the dots are emptied and keys work again.
				PhoneApplication.getInstance().runOnUiThreadDelay(
						new Runnable() {
							@Override
							public void run() {
								relay = false;
								nowpassword = "";
								updateNum();
							}
						}, 1000);
			}
		}
	}

	// Fills as many indicator dots as there are typed digits; any other length would leave the
	// dots unchanged.
	private void updateNum() {
		switch (nowpassword.length()) {
		case 0:
			lock_rouns1.setImageResource(R.drawable.lock_rouns);
			lock_rouns2.setImageResource(R.drawable.lock_rouns);
			lock_rouns3.setImageResource(R.drawable.lock_rouns);
			lock_rouns4.setImageResource(R.drawable.lock_rouns);
			break;
		case 1:
			lock_rouns1.setImageResource(R.drawable.lock_rouns_click);
			lock_rouns2.setImageResource(R.drawable.lock_rouns);
			lock_rouns3.setImageResource(R.drawable.lock_rouns);
			lock_rouns4.setImageResource(R.drawable.lock_rouns);
			break;
		case 2:
			lock_rouns1.setImageResource(R.drawable.lock_rouns_click);
			lock_rouns2.setImageResource(R.drawable.lock_rouns_click);
			lock_rouns3.setImageResource(R.drawable.lock_rouns);
			lock_rouns4.setImageResource(R.drawable.lock_rouns);
			break;
		case 3:
			lock_rouns1.setImageResource(R.drawable.lock_rouns_click);
			lock_rouns2.setImageResource(R.drawable.lock_rouns_click);
			lock_rouns3.setImageResource(R.drawable.lock_rouns_click);
			lock_rouns4.setImageResource(R.drawable.lock_rouns);
			break;
		case 4:
			lock_rouns1.setImageResource(R.drawable.lock_rouns_click);
			lock_rouns2.setImageResource(R.drawable.lock_rouns_click);
			lock_rouns3.setImageResource(R.drawable.lock_rouns_click);
			lock_rouns4.setImageResource(R.drawable.lock_rouns_click);
			break;
		}
	}

	// Edit mode opens the lock-choice screen before closing; otherwise the lock page just closes.
	private void success() {
		if (edit) {
			Intent intent = new Intent();
			intent.setClass(PswLockShowActivity.this,
					PswLockEditChooseActivity.class);
			startActivity(intent);
		}
		finish();
	}

	// Resets the stored password, the lock flag, the lock string and the lock type back to 1 on
	// the current user's row, then restarts at login. Any exception skips the remaining steps and
	// leaves this screen open.
	private void gotoLogin() {
		try {
			FinalDb db = FinalDb.create(PswLockShowActivity.this);
			List<UserEntity> ulist = db.findAllByWhere(UserEntity.class,
					"uid='" + StringUtils.getUid() + "'");
			if (ulist != null && ulist.size() > 0) {
				UserEntity u = ulist.get(0);
				u.setPassword("");
				u.setIspswlock(false);
				u.setPswlock("");
				u.setPswlock_type(1);
				db.update(u);
			}
			// The application context starts the login screen, so FLAG_ACTIVITY_NEW_TASK is
			// needed; CLEAR_TASK exists only from Honeycomb on.
			PhoneApplication.getInstance().exitApp(true);
			// 跳转到登录
			Intent intent = new Intent(PhoneApplication.getInstance(),
					LoginActivity.class);
			intent.putExtra("clearLock", true);// 注销
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PhoneApplication.getInstance().startActivity(intent);
			// The process is killed right after the login screen is requested.
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Outside edit mode, back goes to the home screen and leaves the lock page in place.
		if (edit) {
			finish();
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		PhoneApplication.getInstance().lockpage = false;
		super.onDestroy();
	}
}
