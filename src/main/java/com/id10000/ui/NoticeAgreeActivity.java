/*
 * Screen for accepting a company join request. The intent supplies the request's fid, the company
 * coid, a title resource and a nickname, which becomes the editable remark name. The first branch
 * of the company is preselected, and GroupSelectActivity (request code 1) can replace it. The
 * top-right action sends applyCompanyResult with the remark name and the chosen branch. Touches
 * outside the remark field hide the soft keyboard.
 */
package com.id10000.ui;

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
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.entity.FriendAddEntity;
import com.id10000.db.sqlvalue.CompanyBranchsSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.CompanyHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NoticeAgreeActivity extends BaseActivity {

	private FinalDb db;

	private EditText marknameET;	//备注名称

	private LinearLayout delAccountLy;
	private TextView findgroupET;		//申请群组
	private LinearLayout findgroupLine;
	private String fid;
	private long id;
	private String nickname;
	private int leftText;
	private long coid;

	private List<CompanyBranchsEntity> list;

	/**
	 * A value of -1 means no branch is chosen; rightClick needs a value above 0, so nothing is
	 * sent until initData or the picker sets a branch.
	 */
	private long branchid = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		id = getIntent().getLongExtra("id", 0);
		nickname = getIntent().getStringExtra("nickname");
		fid = getIntent().getStringExtra("fid");
		leftText = getIntent().getIntExtra("leftText", 0);
		coid = getIntent().getLongExtra("coid",0);
		activity = this;
		layoutId = R.layout.activity_notice_agree;
		super.onCreate(savedInstanceState);

		db = FinalDb.create(this);
		initView();
		initData();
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

	private void initData() {
		if (db != null) {
			marknameET.setText(nickname);

			// Puts the cursor after the prefilled nickname.
			if (StringUtils.isNotEmpty(marknameET.getText().toString())) {
				marknameET.setSelection(marknameET.getText().toString().length());
			}

			list = getCompanyBranchs();

			// The first entry of the ordered list from getCompanyBranchs is the default branch; an
			// empty list leaves branchid at -1.
			if (list.size() > 0) {
				branchid = list.get(0).getBranchid();
				findgroupET.setText(list.get(0).getName());
			}

		}
	}
	private void initListener() {
		marknameET.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The clear button shows only while the field has text; clicking it empties the
				// field, which fires this watcher and hides the button again.
				if (TextUtils.isEmpty(s)) {
					delAccountLy.setVisibility(View.INVISIBLE);
				} else {
					delAccountLy.setVisibility(View.VISIBLE);
				}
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
			intent.setClass(activity, GroupSelectActivity.class);
			intent.putExtra("coid", coid);
			intent.putExtra("branchid", branchid);
			intent.putExtra("leftText", leftText);
			// Request code 1 is matched in onActivityResult; the current coid and branchid are
			// passed to the picker.
			activity.startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	public void updateList(List<FriendAddEntity> list) {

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
		// Both a non-empty remark name and a chosen branch are required; otherwise the tap does
		// nothing.
		if (StringUtils.isNotEmpty(marknameET.getText().toString()) && branchid > 0) {
			CompanyHttp.getInstance().applyCompanyResult(StringUtils.getUid(), fid, coid, "", "1", branchid, marknameET.getText().toString(), db, this );
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Checked only on ACTION_DOWN, so the keyboard is hidden at the start of a touch and the
		// event is still dispatched normally.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, event)) {
				hideSystemKeyBoard();
			}
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Only when focus is on marknameET does a touch strictly inside its bounds keep the
		// keyboard open; a touch on its edge, any other focused view, or no focus hides it.
		if (v != null && (v.getId() == R.id.marknameET)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	public void hideSystemKeyBoard() {

		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Only RESULT_OK replaces the selection; a missing branchid extra yields -1, which
			// blocks rightClick. A null data intent throws inside the try and is ignored, leaving
			// the earlier selection.
			if (resultCode == RESULT_OK) {
				try {
					String name = data.getStringExtra("name");
					branchid = data.getLongExtra("branchid",-1);
					findgroupET.setText(name);

				} catch (Exception e) {
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns an empty list when coid is not positive. companyBranchid becomes the branchid of the
	 * last row with pid 0, or 1 if there is none. Rows become nested only when their parent was
	 * placed earlier in query order; all others are appended flat.
	 */
	private List<CompanyBranchsEntity> getCompanyBranchs() {
		List<CompanyBranchsEntity> companysR = new ArrayList<CompanyBranchsEntity>();

			List<CompanyBranchsEntity> companys = new ArrayList<CompanyBranchsEntity>();
		if (coid > 0){
			List<DbModel> gdbmodelList = db.findDbModelListBySQL(CompanyBranchsSql.getInstance().findbranchs(coid, StringUtils.getUid()));
			long companyBranchid = 1;
			for (DbModel gdbmodel : gdbmodelList) {
				CompanyBranchsEntity coEntity = new CompanyBranchsEntity();
				coEntity.setId(gdbmodel.getLong("id"));
				coEntity.setBranchid(gdbmodel.getLong("branchid"));
				coEntity.setCoid(gdbmodel.getLong("coid"));
				coEntity.setPid(gdbmodel.getLong("pid"));
				coEntity.setName(gdbmodel.getString("name"));
				coEntity.setCount(gdbmodel.getInt("count"));
				coEntity.setOnlineCount(gdbmodel.getInt("onlinecount"));
				companys.add(coEntity);

				if (coEntity.getPid() == 0) {
					companyBranchid = coEntity.getBranchid();
				}
			}

			// Example: root 10 (pid 0), A=11 (pid 10), B=12 (pid 11), C=13 (pid 11). A is appended
			// because 10 is not above 10. B goes right after A as "A / B", and C goes after B as
			// "A / C". Parent names already carry their prefix, so a grandchild reads "A / B / D".
			Iterator<CompanyBranchsEntity> iterator = companys.iterator();
			Map<Long, Integer> childIndex = new HashMap<Long, Integer>();
			Map<Long, Long> nestedParent = new HashMap<Long, Long>();
			while (iterator.hasNext()) {
				CompanyBranchsEntity c = iterator.next();
				boolean hasAdd = false;
				for (int i = 0; i < companysR.size(); i++) {
					CompanyBranchsEntity cc = companysR.get(i);
					if (c.getPid() == cc.getBranchid() && c.getPid() > companyBranchid) {
						c.setName(cc.getName() + " / " + c.getName());
						// The stored value counts the descendants already placed after the parent,
						// so every later child of the same parent is inserted after all of them.
						if (childIndex.containsKey(cc.getBranchid())) {
							companysR.add(childIndex.get(cc.getBranchid()) + i + 1, c);
						} else {
							companysR.add(i + 1, c);
						}
						nestedParent.put(c.getBranchid(), cc.getBranchid());
						// The walk up nestedParent also raises ancestor counts. After D (pid 12)
						// lands under B, both B's and A's counts grow, so a later child of A is
						// placed after D as well.
						for (Long p = cc.getBranchid(); p != null; p = nestedParent.get(p)) {
							Integer n = childIndex.get(p);
							childIndex.put(p, n == null ? 1 : n + 1);
						}
						hasAdd = true;
						break;
					}
				}
				if (!hasAdd) {
					companysR.add(c);
				}
			}
		}

		return companysR;
	}

}
