/*
 * Fills the saved-account dropdown of the login screen from stored users and ties each row to the
 * activity's login form. Tapping a row copies the account and stored password into fields the
 * activity exposes, masks the visible password, sets the activity's login state and head image,
 * then dismisses the popup. The delete area opens a confirm dialog; confirming deletes the user's
 * database rows by uid, clears the form when it holds that account, drops the popup and removes
 * matching users from the activity's ulist. A phone number is shown only for phone-login users
 * with a real number, otherwise the uid.
 */
package com.id10000.adapter;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.LoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;
import java.util.List;

public class LoginAccountAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<UserEntity> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private FinalDb db;
	private LoginActivity activity;

	public LoginAccountAdapter(List<UserEntity> list, LoginActivity activity,
			FinalDb db, DisplayImageOptions options) {
		inflater = LayoutInflater.from(activity);
		this.list = list;
		this.activity = activity;
		this.db = db;
		this.options = options;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public UserEntity getItem(int position) {
		// Positions at or past the end give null; getView uses the result directly, so it expects
		// position < list.size().
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserEntity userEntity = getItem(position);
		// Row values are kept in finals for the listeners below; each getView call sets new
		// listeners, so a recycled row always acts on the entry it now shows.
		final String uid = userEntity.getUid();
		final String tel = userEntity.getTel();
		final String password = userEntity.getPassword();
		final boolean phoneLogin = userEntity.isPhoneLogin();
		final int login_state = userEntity.getOnlinestatus();
		final String hdurl = userEntity.getHdurl();
		final String head = userEntity.getHeader();
		final EditText loginAccountET = activity.getLoginAccountET();
		final EditText loginPasswordET = activity.getLoginPasswordET();
		final TextView passwordfromdb = activity.getPasswordfromdb();
		final ImageView selfHeadIV = activity.getHeadIV();
		LoginViewHolder loginViewHolder;
		// A recycled view is reused only if it carries a holder under tag_login; otherwise
		// item_login is inflated and a new holder attached.
		if (convertView == null
				|| convertView.getTag(R.id.tag_login) == null) {
			convertView = inflater.inflate(R.layout.item_login, null);
			loginViewHolder = new LoginViewHolder();
			loginViewHolder.accountRy = (RelativeLayout) convertView
					.findViewById(R.id.accountRy);
			loginViewHolder.headIV = (ImageView) convertView
					.findViewById(R.id.head);
			loginViewHolder.accountTV = (TextView) convertView
					.findViewById(R.id.account);
			loginViewHolder.delAccountLy = (LinearLayout) convertView
					.findViewById(R.id.delAccountLy);
			convertView.setTag(R.id.tag_login, loginViewHolder);
		} else {
			loginViewHolder = (LoginViewHolder) convertView
					.getTag(R.id.tag_login);
		}
		// Display rule, repeated in the click and delete handlers: an empty tel or "0" shows the
		// uid, otherwise phoneLogin chooses tel over uid. Example: tel "0" with phoneLogin true
		// still shows the uid.
		if (TextUtils.isEmpty(tel) || tel.equals("0")) {
			loginViewHolder.accountTV.setText(uid);
		} else {
			if (phoneLogin) {
				loginViewHolder.accountTV.setText(tel);
			} else {
				loginViewHolder.accountTV.setText(uid);
			}
		}
		StringUtils.getIsNotUrl(hdurl, head, loginViewHolder.headIV, options,
				imageLoader);
		loginViewHolder.accountRy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.login_state = login_state;
				if (TextUtils.isEmpty(tel) || tel.equals("0")) {
					loginAccountET.setText(uid);
				} else {
					if (phoneLogin) {
						loginAccountET.setText(tel);
					} else {
						loginAccountET.setText(uid);
					}
				}
				// The visible password field gets six asterisks only when a password is stored,
				// while passwordfromdb receives the real stored value, and is set even when it is
				// empty.
				if (StringUtils.isNotEmpty(password)) {
					loginPasswordET.setText("******");
				}
				passwordfromdb.setText(password);
				activity.getPopView().dismiss();
				loginAccountET.requestFocus();
				// Places the cursor after the filled account text.
				loginAccountET
						.setSelection(loginAccountET.getText().length());
				// The activity's own head image is loaded with the same url and header as the row.
				StringUtils.getIsNotUrl(hdurl, head, selfHeadIV,options, imageLoader);
			}
		});
		loginViewHolder.delAccountLy
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);
						final AlertDialog dialog = builder.create();
						View view = LayoutInflater.from(activity).inflate(
								R.layout.dialog_confirm, null);
						final Button cancelBT = (Button) view
								.findViewById(R.id.cancelBT);
						final Button sureBT = (Button) view
								.findViewById(R.id.sureBT);
						TextView message = (TextView) view.findViewById(R.id.message);
						if (TextUtils.isEmpty(tel) || tel.equals("0")) {
							message.setText("删除 " + uid
									+ " 的本地记录");
						} else {
							if (phoneLogin) {
								message.setText("删除 " + tel
										+ " 的本地记录");
							} else {
								message.setText("删除 " + uid
										+ " 的本地记录");
							}
						}

						sureBT.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								activity.login_state = login_state;
								dialog.dismiss();
								// escape quotes so the uid cannot break the where clause
								db.deleteByWhere(UserEntity.class,
										"uid = '" + String.valueOf(uid).replace("'", "''") + "'");
								// Clears the form only when it holds the deleted account: the
								// field equals the uid, or, for a phone-login user with a real
								// number, equals the tel. Example: uid "5", tel "139", phoneLogin
								// true and field "139" clears it; with phoneLogin false the form
								// is kept.
								if (uid.equals(loginAccountET.getText()
										.toString())
										|| (phoneLogin && !TextUtils.isEmpty(tel)
												&& !tel.equals("0")
												&& tel.equals(loginAccountET.getText().toString()))) {
									loginAccountET.setText("");
									loginPasswordET.setText("");
									passwordfromdb.setText("");
									selfHeadIV
											.setImageResource(R.drawable.head_default);
									activity.setAcc(null);
								}
								activity.getPopView().dismiss();
								// The popup is dismissed and its reference cleared, so the
								// activity holds no popup after a delete.
								activity.setPopView(null);
								if (activity.ulist != null
										&& activity.ulist.size() > 0) {
									// Removal goes through the iterator so entries can be dropped
									// mid-loop without a ConcurrentModificationException; every
									// user with the deleted uid is removed.
									Iterator<UserEntity> iterator = activity.ulist
											.iterator();
									while (iterator.hasNext()) {
										UserEntity u = iterator.next();
										if (u.getUid().equals(uid)) {
											iterator.remove();
										}
									}
								}
							}
						});
						cancelBT.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Click handlers already run on the UI thread, so runOnUiThread
								// dismisses at once.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dialog.dismiss();
									}
								});
							}
						});
						// Touches outside do not close the dialog, but the back key does.
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(true);
						dialog.show();
						// The custom layout is set after show(), since AlertDialog installs its
						// own content when first shown and would overwrite a view set earlier.
						dialog.setContentView(view);
						dialog.getWindow().setGravity(Gravity.CENTER);
						// Width fills the window and height wraps the dialog_confirm layout.
						dialog.getWindow().setLayout(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
					}
				});
		return convertView;
	}

	/**
	 * Views of one item_login row, kept on the row's tag so findViewById runs once per inflated
	 * row.
	 */
	private static class LoginViewHolder {
		private ImageView headIV;
		private TextView accountTV;
		private LinearLayout delAccountLy;
		private RelativeLayout accountRy;
	}
}
