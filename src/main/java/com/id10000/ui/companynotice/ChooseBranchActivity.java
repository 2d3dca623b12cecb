/*
 * Lets the user pick company branches from the local database and returns the choice to the caller
 * as a comma-separated id string under the "branchids" extra. onCreate reads any earlier selection
 * and a title resource from the launching intent. It then loads and orders the branches off the
 * main thread with getCompanyBranchs. initPage marks the earlier selection, or the root branch, in
 * a boolean array that the adapter and the click listener share by index, and rightClick turns the
 * checked rows back into ids.
 */
package com.id10000.ui.companynotice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.companynotice.ChooseBranchAdapter;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.sqlvalue.CompanyBranchsSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 选择部门
 */
public class ChooseBranchActivity extends BaseActivity {
	private ListView selectGroup;
	private FinalDb db;
	/**
	 * Index of the branch whose pid is 0, treated as the select-all row; it stays 0 when no such
	 * row exists, so the first row then plays that part, and with several such rows the last one
	 * wins.
	 */
	private int allPosition = 0;
	private int leftText;
	/**
	 * Parallel to cblist by index; the same array is passed to the adapter and flipped in place by
	 * the click listener.
	 */
	private boolean[] checked;
	private ChooseBranchAdapter adapter;
	private LinearLayout nocontent;
	private List<CompanyBranchsEntity> cblist;
	/**
	 * Holds the earlier selection on entry and is replaced with the new selection in rightClick.
	 */
	private String branchids;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_choosebranch;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		branchids = getIntent().getStringExtra("branchids");
		leftText = getIntent().getIntExtra("leftText", R.string.choosebranch);
		// Views must be bound before the task runs, because initPage uses selectGroup and
		// nocontent when it finishes.
		initView();
		AsyncTask<Void, Void, Void> mAsyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				initData();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				initPage();
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mAsyncTask.executeOnExecutor(PhoneApplication.executorMian);
		} else {
			mAsyncTask.execute();
		}
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.tab_msg);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setVisibility(View.GONE);
		top_rightText.setText(R.string.finish);
		top_content.setText(leftText);
		selectGroup = (ListView) findViewById(R.id.selectGroup);
		nocontent = (LinearLayout) findViewById(R.id.nocontent);
	}

	private void initData() {
		cblist = getCompanyBranchs();
	}

	private void initPage() {
		if (cblist != null && cblist.size() > 0) {
			checked = new boolean[cblist.size()];
			// With an earlier selection, a row is checked when its branchid equals any numeric
			// piece of the list; e.g. "3,abc,7" checks the rows with branchid 3 and 7 and ignores
			// "abc".
			if (StringUtils.isNotEmpty(branchids)) {
				String[] branchidlist = branchids.split(",");
				for (int i = 0; i < cblist.size(); i++) {
					CompanyBranchsEntity entity = cblist.get(i);
					if (entity.getPid() == 0) {
						allPosition = i;
					}
					checked[i] = false;
					for (String branchidd : branchidlist) {
						if (StringUtils.isNumeric(branchidd) && Long.parseLong(branchidd) == entity.getBranchid()) {
							checked[i] = true;
							break;
						}
					}
				}
			} else {
				// Without an earlier selection, only the root row starts checked.
				for (int i = 0; i < cblist.size(); i++) {
					CompanyBranchsEntity entity = cblist.get(i);
					checked[i] = false;
					if (entity.getPid() == 0) {
						allPosition = i;
						checked[i] = true;
					}
				}
			}
			adapter = new ChooseBranchAdapter(cblist, checked, this);
			selectGroup.setAdapter(adapter);
		} else {
			selectGroup.setVisibility(View.GONE);
			nocontent.setVisibility(View.VISIBLE);
		}
		// The listener is attached even for an empty list; the list is then hidden, so no taps
		// reach it.
		initListener();
	}

	private void initListener() {
		selectGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a checked row only unchecks it, so nothing may stay checked and
				// rightClick then returns an empty string.
				if (checked[position]) {
					checked[position] = false;
				} else {
					checked[position] = true;
					// Checking an ordinary row drops select-all, and checking the select-all row
					// clears all others, so a tap never leaves both kinds checked.
					if (position != allPosition) {
						checked[allPosition] = false;
					} else {
						for (int i = 0; i < checked.length; i++) {
							if (i != position) {
								checked[i] = false;
							}
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	protected void rightClick() {
		StringBuffer sb = new StringBuffer();
		// Guarded because tapping finish before loading ends leaves cblist null and checked unset;
		// the result is then an empty string.
		if (cblist != null && cblist.size() > 0) {
			for (int i = 0; i < checked.length; i++) {
				if (checked[i]) {
					sb.append(cblist.get(i).getBranchid()).append(",");
				}
			}
		}
		branchids = sb.toString();
		// Drops the trailing comma left by the loop, e.g. "3,7," becomes "3,7".
		if (branchids.length() > 0 && ",".equals(branchids.substring(branchids.length() - 1))) {
			branchids = branchids.substring(0, branchids.length() - 1);
		}
		Intent intent = new Intent();
		intent.putExtra("branchids", branchids);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Builds entities from the query rows, then reorders them so each child follows its parent and
	 * carries the parent's name as a prefix.
	 */
	private List<CompanyBranchsEntity> getCompanyBranchs() {
		List<CompanyBranchsEntity> companysR = new ArrayList<CompanyBranchsEntity>();
		List<CompanyBranchsEntity> companys = new ArrayList<CompanyBranchsEntity>();
		List<DbModel> gdbmodelList = db.findDbModelListBySQL(CompanyBranchsSql.getInstance().findbranchs(StringUtils.getCoid(), StringUtils.getUid()));
		long companyBranchid = 1L;
		for (DbModel model : gdbmodelList) {
			CompanyBranchsEntity coEntity = new CompanyBranchsEntity();
			coEntity.setId(model.getLong("id"));
			coEntity.setBranchid(model.getLong("branchid"));
			coEntity.setCoid(model.getLong("coid"));
			coEntity.setPid(model.getLong("pid"));
			coEntity.setName(model.getString("name"));
			String count = model.getString("count");
			// Non-numeric counts become 0 instead of letting parseInt throw.
			if (!StringUtils.isNumeric(count)) {
				count = "0";
			}
			coEntity.setCount(Integer.parseInt(count));
			String onlinecount = model.getString("onlinecount");
			if (!StringUtils.isNumeric(onlinecount)) {
				onlinecount = "0";
			}
			coEntity.setOnlineCount(Integer.parseInt(onlinecount));
			companys.add(coEntity);
			// companyBranchid keeps the branchid of the last root row seen; it stays 1 when there
			// is none.
			if (coEntity.getPid() == 0) {
				companyBranchid = coEntity.getBranchid();
			}
		}
		Iterator<CompanyBranchsEntity> iterator = companys.iterator();
		Map<Long, Integer> ChildIndex = new HashMap<Long, Integer>();
		while (iterator.hasNext()) {
			CompanyBranchsEntity c = iterator.next();
			boolean hasAdd = false;
			// A row is nested only when its parent is already in companysR and the parent id is
			// greater than the root id; otherwise it is appended at the end under its own name.
			for (int i = 0; i < companysR.size(); i++) {
				CompanyBranchsEntity cc = companysR.get(i);
				// 如果父部门ID等于id
				if (c.getPid() == cc.getBranchid() && c.getPid() > companyBranchid) {
					c.setName(cc.getName() + " / " + c.getName()); // 拼接父部门名称
					// ChildIndex counts the rows placed directly after each parent, so siblings
					// keep query order: with the parent at index 2, the first child goes to 3 and
					// the second to 4.
					if (ChildIndex.containsKey(cc.getBranchid())) {
						companysR.add(ChildIndex.get(cc.getBranchid()) + i + 1, c);
						ChildIndex.put(cc.getBranchid(), ChildIndex.get(cc.getBranchid()) + 1);
					} else {
						companysR.add(i + 1, c);
						ChildIndex.put(cc.getBranchid(), 1);
					}
					hasAdd = true;
					break;
				}
			}

			if (!hasAdd) {
				companysR.add(c);
			}
		}
		return companysR;
	}

}
