/*
 * Lists one company's branches and hands the tapped branch back to the caller. onCreate reads the
 * company, the selected branch and the header label from the intent. getCompanyBranchs loads the
 * rows through FinalDb and reorders them so that nested branches follow their parent under a
 * path-prefixed name. A tap sets RESULT_OK with name and branchid, then finishes. A finger-down
 * outside the focused searchbarHeadLy view, or while another view has focus, hides the soft
 * keyboard.
 */
package com.id10000.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.id10000.R;
import com.id10000.adapter.GroupSelectAdapter;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.sqlvalue.CompanyBranchsSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 选择部门
 */
public class GroupSelectActivity extends BaseActivity {
	/**
	 * branchid is the branch the adapter shows as selected and defaults to -1. coid picks the
	 * company, and its default of 0 yields an empty list.
	 */
	private Long branchid, coid;
	private ListView main_list;
	private GroupSelectAdapter adapter;
	private List<CompanyBranchsEntity> list;
	private FinalDb db;
	private int leftText;//左上角返回标题
	@Override
	public void onCreate(Bundle savedInstanceState) {
		branchid = getIntent().getLongExtra("branchid", -1);
		coid = getIntent().getLongExtra("coid", 0);
		leftText = getIntent().getIntExtra("leftText", 0);
		// activity and layoutId are assigned before super.onCreate. The inherited header views
		// that initView uses are touched only after it.
		activity = this;
		layoutId = R.layout.activity_select_list;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		initView();
		list = new ArrayList<CompanyBranchsEntity>();
		initData();
		initListener();
	}
    /**
     * 初始化控件
     */
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		top_content.setText(R.string.findgroup);
		main_list = (ListView) findViewById(R.id.main_list);
	}

	private void initData() {
		if (db != null) {
			list = getCompanyBranchs();
			adapter = new GroupSelectAdapter(list, this, branchid);
			main_list.setAdapter(adapter);
		}
	}
    /**
     * 初始化事件监听
     */
	private void initListener() {
		main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The caller receives the extras name and branchid. For a nested branch, the name
				// is the path built in getCompanyBranchs.
				CompanyBranchsEntity companyBranchsEntity = (CompanyBranchsEntity) arg0.getItemAtPosition(arg2);
				Intent intent = new Intent();
				intent.putExtra("name", companyBranchsEntity.getName());
				intent.putExtra("branchid", companyBranchsEntity.getBranchid());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * 组装部门列表，按层级排序
	 * 
	 **/
	private List<CompanyBranchsEntity> getCompanyBranchs() {
		List<CompanyBranchsEntity> companysR = new ArrayList<CompanyBranchsEntity>();
		List<CompanyBranchsEntity> companys = new ArrayList<CompanyBranchsEntity>();
		if (coid > 0) {
			List<DbModel> gdbmodelList = db
					.findDbModelListBySQL(CompanyBranchsSql.getInstance()
							.findbranchs(coid, StringUtils.getUid()));
			CompanyBranchsEntity c;
			// The root branch id comes from the last row whose pid is 0, or is 1 when no row has
			// pid 0.
			long companyBranchid = 1;
			for (DbModel model : gdbmodelList) {
				c = new CompanyBranchsEntity();
				c.setId(model.getLong("id"));
				c.setBranchid(model.getLong("branchid"));
				c.setCoid(model.getLong("coid"));
				c.setPid(model.getLong("pid"));
				c.setName(model.getString("name"));
				c.setCount(model.getInt("count"));
				c.setOnlineCount(model.getInt("onlinecount"));
				companys.add(c);
				if (c.getPid() == 0) {
					companyBranchid = c.getBranchid();
				}
			}
			CompanyBranchsEntity cc;
			boolean hasAdd;
			Iterator<CompanyBranchsEntity> iterator = companys.iterator();
			// Maps a branch id to how many descendants have already been inserted after it in
			// companysR.
			Map<Long, Integer> childIndex = new HashMap<Long, Integer>();
			while (iterator.hasNext()) {
				c = iterator.next();
				hasAdd = false;
				// A parent is found only if it came earlier in query order. Otherwise the branch
				// is appended at the end.
				for (int i = 0; i < companysR.size(); i++) {
					cc = companysR.get(i);
					if (c.getPid() == cc.getBranchid()) {
						// Children whose pid is not above the root id are not nested, including
						// the root's direct children. The scan goes on and they are appended.
						if (c.getPid() > companyBranchid) {
							// The parent's name may already carry its own path, so a grandchild
							// reads, for example, A / B / D.
							c.setName(cc.getName() + " / " + c.getName());
							if (childIndex.containsKey(cc.getBranchid())) {
								// The count covers every branch already nested under the parent,
								// so a later child goes after all of them.
								companysR.add(i + childIndex.get(cc.getBranchid()) + 1, c);
							} else {
								companysR.add(i + 1, c);
							}
							raiseChildCounts(childIndex, companys, cc.getBranchid());
							hasAdd = true;
							break;
						}
					}
				}
				if (!hasAdd) {
					companysR.add(c);
				}
			}
		}
		return companysR;
	}

	/**
	 * Adds one to pid's descendant count, then climbs to each ancestor that already has a count
	 * and raises it too. Example: root 1, A=2 under 1, B=3 under 2 (so 2 holds 1), D under 3.
	 * Inserting D sets 3 to 1, climbs to 2 and makes it 2, then stops at 1, which has no count.
	 */
	private void raiseChildCounts(Map<Long, Integer> childIndex, List<CompanyBranchsEntity> companys, long pid) {
		// The cap of one step more than the branch count ends the walk if a pid chain loops.
		for (int depth = 0; depth <= companys.size(); depth++) {
			Integer n = childIndex.get(pid);
			childIndex.put(pid, n == null ? 1 : n + 1);
			CompanyBranchsEntity parent = null;
			for (CompanyBranchsEntity e : companys) {
				if (e.getBranchid() == pid) {
					parent = e;
					break;
				}
			}
			if (parent == null || !childIndex.containsKey(parent.getPid())) {
				return;
			}
			pid = parent.getPid();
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
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSystemKeyBoard();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns false only when the focused view is searchbarHeadLy and the touch lies strictly
	 * inside its window bounds. Any other focus, or no focus, returns true.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean is = false;
		if (v != null && (v.getId() == R.id.searchbarHeadLy)) {
			int[] leftTop = { 0, 0 };
			// 获取键盘输入框在当前屏幕的位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				is = false;
			} else {
				is = true;
			}
		} else {
			is = true;
		}
		return is;
	}

	public void hideSystemKeyBoard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 1 coming back with RESULT_OK also closes this screen.
		case 1:
			if (resultCode == RESULT_OK) {
				try {
					finish();
				} catch (Exception e) {
				}
			}
			break;
		}
	}
}
