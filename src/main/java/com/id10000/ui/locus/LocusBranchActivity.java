/*
 * Lets the user tick company branches and submits them as a comma-separated id list for a location
 * lookup. onCreate reads the company id, the preselected branch ids and the isAll flag from the
 * intent. It loads the matching CompanyBranchsEntity rows from the local database and shows them
 * with a checked array of the same length, which row taps toggle. The title-bar finish button
 * joins the ticked ids and passes them to LocusHttp along with this activity. setUidArray replies
 * with a "uids" extra and RESULT_OK, then closes the screen.
 */
package com.id10000.ui.locus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.locus.LocusBranchAdapter;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.LocusHttp;
import com.id10000.ui.BaseActivity;

import java.util.List;

/**
 * 员工部门搜索
 */
public class LocusBranchActivity extends BaseActivity {

	private long coid;
	private LocusBranchAdapter adapter;
	private List<CompanyBranchsEntity> cblist;
	private ListView selectGroup;
	private LinearLayout nocontent;
	/**
	 * Holds one flag per row of cblist at the same index. It stays null when no branches were
	 * found.
	 */
	private boolean[] checked;
	private int title;
	private int allPosition = 0;
	private FinalDb db;
	/**
	 * Arrives from the intent as the query filter used when isAll is false. rightClick then
	 * overwrites it with the user's selection.
	 */
	private String branchids;
	private boolean isAll = false;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {

		activity = this;
		layoutId = R.layout.activity_locus_branch;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		branchids = getIntent().getStringExtra("branchids");
		// title is a string resource id and defaults to the group selection text.
		title = getIntent().getIntExtra("title", R.string.selete_group);
		coid = getIntent().getLongExtra("coid", 0);
		isAll = getIntent().getBooleanExtra("isAll", false);
		initView();
		initData();
		initPage();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.tab_msg);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setVisibility(View.GONE);
		top_rightText.setText(R.string.finish);
		top_content.setText(title);
		selectGroup = (ListView) findViewById(R.id.selectGroup);
		nocontent = (LinearLayout) findViewById(R.id.nocontent);
	}

	/**
	 * 初始化部门列表
	 */
	private void initData() {
		cblist = getCompanyBranchs();
	}

	private void initPage() {
		if (cblist != null && cblist.size() > 0) {
			// A new array starts all false, so no row is ticked at first, even when branchids were
			// passed in.
			checked = new boolean[cblist.size()];
			adapter = new LocusBranchAdapter(cblist, checked, this);
			selectGroup.setAdapter(adapter);
		} else {
			selectGroup.setVisibility(View.GONE);
			nocontent.setVisibility(View.VISIBLE);
		}
		initListener();
	}

	/**
	 * 初始化按钮点击事件
	 */
	private void initListener() {
		selectGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the flag, then redraws the list so the row shows its new state.
				checked[position] = !checked[position];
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
		/**
		 * 点击确定
		 */
		StringBuffer sb = new StringBuffer();
		if (cblist != null && cblist.size() > 0) {
			for (int i = 0; i < checked.length; i++) {
				if (checked[i]) {
					// For example, ticking rows whose ids are 3 and 7 builds "3,7,", which the
					// next step trims to "3,7".
					sb.append(cblist.get(i).getBranchid()).append(",");
				}
			}
		}
		branchids = sb.toString();
		// Any non-empty result ends with a comma. An empty selection shows a toast and sends no
		// request.
		if (branchids.length() > 0 && ",".equals(branchids.substring(branchids.length() - 1))) {
			branchids = branchids.substring(0, branchids.length() - 1);
			LocusHttp.getInstance().getLastTrackLog("", branchids, coid, this);
		} else {
			UIUtil.toastByText(activity, "请选择部门", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 将用户选择的值 回调
	 *
	 * @param uidArray
	 */
	public void setUidArray(String uidArray) {
		Intent intent = new Intent();
		intent.putExtra("uids", uidArray);
		setResult(RESULT_OK, intent);
		finish();
	}

	private List<CompanyBranchsEntity> getCompanyBranchs() {
		if (isAll) {
			// With isAll set, every branch of the company is listed. Otherwise the branchids
			// string is spliced into in(...), limiting the list to those ids.
			return db.findAllByWhere(CompanyBranchsEntity.class, "coid=" + coid);
		} else {
			return db.findAllByWhere(CompanyBranchsEntity.class, "coid=" + coid + " and branchid in(" + branchids + ")");
		}
	}

}
