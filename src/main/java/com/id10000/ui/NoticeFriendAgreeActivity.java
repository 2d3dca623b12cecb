/*
 * Lets the user accept a friend request. The applicant's fid, chosen group fgid and mark name are
 * read from the launching intent. The user picks their own group through FriendSelectActivity and
 * may type a mark name. The header's right button then sends the acceptance notice and adds the
 * friend unless a matching friend row already exists locally. The gid field is shared state: it is
 * sent to the picker as the current choice and is overwritten by the picker's result before
 * rightClick uses it.
 */
package com.id10000.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.FriendHttp;

import java.util.List;

public class NoticeFriendAgreeActivity extends BaseActivity {
	private EditText marknameET;
	private LinearLayout delAccountLy;
	private TextView findgroupET;
	private LinearLayout findgroupLine;
	/**
	 * The user's own group for the new friend. It is "0" until a group is picked, and becomes null
	 * if the picker returns no gid extra.
	 */
	private String gid = "0";
	private String nickname;
	private String fid;
	private String fgid;
	private String fmarkname;
	private int leftText;
	private FinalDb db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		nickname = getIntent().getStringExtra("nickname");
		fid = getIntent().getStringExtra("fid");
		// fgid, the group the applicant chose, arrives as a string (FriendAddEntity's and FriendEntity's gid).
		fgid = getIntent().getStringExtra("fgid");
		fmarkname = getIntent().getStringExtra("fmarkname");
		// Header title string resource, 0 when the extra is absent; it is also forwarded to
		// FriendSelectActivity.
		leftText = getIntent().getIntExtra("leftText", 0);
		activity = this;
		layoutId = R.layout.activity_notice_agree;
		super.onCreate(savedInstanceState);
		
		db = FinalDb.create(this);
		// initListener must follow initView, because it attaches listeners to marknameET and
		// delAccountLy, which initView looks up.
		initView();
		initListener();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.back);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setVisibility(View.GONE);
		top_rightText.setText(R.string.finish);
		top_content.setText(leftText);
		findgroupET = (TextView) findViewById(R.id.findgroupET);
		marknameET = (EditText) findViewById(R.id.marknameET);
		delAccountLy = (LinearLayout) findViewById(R.id.delAccountLy);

		findgroupLine = (LinearLayout) findViewById(R.id.findgroupLine);

		findgroupLine.setOnClickListener(this);
	}

	private void initListener() {
		marknameET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The clear button shows only while the box holds text. Clearing through
				// delAccountLy fires this callback again and hides the button.
				if (TextUtils.isEmpty(s)) {
					delAccountLy.setVisibility(View.INVISIBLE);
				} else {
					delAccountLy.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		delAccountLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				marknameET.setText("");

			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.findgroupLine:
				Intent intent = new Intent();
				intent.setClass(activity, FriendSelectActivity.class);
				intent.putExtra("gid", gid);
				intent.putExtra("leftText", leftText);
				// Request code 1 is matched in onActivityResult, which stores the picked gid and
				// shows the group's name.
				activity.startActivityForResult(intent, 1);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	protected void rightClick() {
		// The notice carries the applicant's own fgid and fmarkname, while addUser gets the gid
		// picked here and the typed mark name. addUser is skipped when checkingUser finds the
		// friend already stored.
		if (StringUtils.isNotEmpty(gid)) {
			FriendHttp.getInstance().sendVerifyNotify(StringUtils.getUid(), fid, "102", "", "", fgid, fmarkname, db, this);
			if (checkingUser(fid)) {
				FriendHttp.getInstance().addUser(StringUtils.getUid(), fid, gid, marknameET.getText().toString(), "", db, this);
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// Every ACTION_DOWN hides the keyboard unless the focused view is marknameET and
			// the touch lands inside it. The event is still dispatched either way.
			if (isShouldHideInput(v, ev)) {
				hideSystemKeyBoard();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns false only for a touch strictly inside a focused marknameET. Example: a box at
	 * window position (100, 200) sized 300×80 spans x 100–400 and y 200–280. A touch at (250, 240)
	 * keeps the keyboard, while one at exactly x = 100 hides it.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean flag = false;
		if (v != null && (v.getId() == R.id.marknameET)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				flag = false;
			} else {
				flag = true;
			}
		} else {
			flag = true;
		}
		return flag;
	}

	public void hideSystemKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Returns true, so the add goes ahead, when no local row links the current uid to fid with
	 * type 2 or 3 and a gid other than -1 or -2; a single match gives false. A null fid is written
	 * into the SQL as the text null.
	 */
	public Boolean checkingUser(String fid) {
		// quotes in the id are doubled so they cannot break out of the SQL literal
		List<FriendEntity> list = db.findAllByWhere(FriendEntity.class,
				"uid='" + StringUtils.getUid() + "' and fid='" + (fid == null ? null : fid.replace("'", "''")) + "' and type in ('2','3') and gid not in('-1','-2')");
		if (list.size() > 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					// If data is null, the exception is thrown before gid changes and is
					// swallowed, so the earlier choice and label stay.
					try {
						String name = data.getStringExtra("name");
						gid = data.getStringExtra("gid");
						findgroupET.setText(name);
					} catch (Exception e) {
					}

				}
				break;
			default:
				break;
		}
	}

}
