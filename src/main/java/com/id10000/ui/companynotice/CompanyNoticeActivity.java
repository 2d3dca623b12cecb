/*
 * Shows the user's company notices from the local database as a paged list and keeps it in step
 * with edits and new notices. GetDataTask loads pages of six off the main thread: mode "1" does
 * the first load and marks the notices as viewed, and mode "2" runs on pull-to-refresh and fetches
 * the next page. Both modes put their rows at the top of the shared cnlist and advance the start
 * offset. A registered receiver appends notices sent by broadcast, onActivityResult merges edits,
 * and setList recomputes the time labels after each change.
 */
package com.id10000.ui.companynotice;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.companynotice.CompanyNoticeAdapter;
import com.id10000.db.entity.CompanyNotice;
import com.id10000.db.sqlvalue.CompanyNoticeSql;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.flush.PullToRefreshBase;
import com.id10000.frame.ui.flush.PullToRefreshListView;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.CenterActivity;

import java.util.ArrayList;
import java.util.List;

public class CompanyNoticeActivity extends BaseActivity {

	private LinearLayout nocontent;
	private PullToRefreshListView cnlistview;
	private Button co_add_btn;
	private List<CompanyNotice> cnlist = new ArrayList<CompanyNotice>();
	private CompanyNoticeAdapter adapter;
	private FinalDb db;
	private List<CompanyNotice> cnlist_toadd;
	private CompanyNoticeBroadcast broadcast;

	/**
	 * Row offset of the next page; advanced by pageCount only when a page returns rows.
	 */
	private int start = 0;
	private final int pageCount = 6;
	public final int COMPANYNOTICE_REQUESTCODE = 1;
	/**
	 * Read in onCreate before initView, because the footer height is scaled by it.
	 */
	private float density;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_companynotice;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		// initView and initListner must run before the first task, since initPage touches the list
		// view, its adapter and nocontent.
		initView();
		initListner();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new GetDataTask().executeOnExecutor(PhoneApplication.executorMian, "1");
		} else {
			new GetDataTask().execute("1");
		}

		IntentFilter filter = new IntentFilter();
		// Notices broadcast under this action while the screen is alive are appended by
		// CompanyNoticeBroadcast; the receiver is unregistered in onDestroy.
		filter.addAction("com.id10000.ui.companynotice.CompanyNoticeActivity.CompanyNoticeBroadcast");
		broadcast = new CompanyNoticeBroadcast();
		registerReceiver(broadcast, filter);
	}

	@Override
	protected void onDestroy() {
		if (broadcast != null) {
			unregisterReceiver(broadcast);
		}
		// Repeats the viewed update from initData on exit, then broadcasts the same uid, fid and
		// ftype values to CenterActivity.
		SqlInfo sqlInfo = new SqlInfo();
		sqlInfo.setSql(MsgViewSql.getInstance().updateHasView(StringUtils.getUid(), "16", "12"));
		db.exeSqlInfo(sqlInfo);
		Intent intent = new Intent();
		intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
		intent.putExtra("type", "1");
		intent.putExtra("uid", StringUtils.getUid());
		intent.putExtra("fid", "16");
		intent.putExtra("ftype", "12");
		sendBroadcast(intent);
		super.onDestroy();
	}

	@Override
	protected void leftClick() {
		// When getRunningActivityNum reports this as the only running activity, CenterActivity is
		// started before finishing, so closing this screen still leaves one open.
		if (StringUtils.getRunningActivityNum(CompanyNoticeActivity.this) <= 1) {
			Intent intent = new Intent();
			intent.setClass(CompanyNoticeActivity.this, CenterActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Same handling as leftClick for the hardware back key.
		if (StringUtils.getRunningActivityNum(CompanyNoticeActivity.this) <= 1) {
			Intent intent = new Intent();
			intent.setClass(CompanyNoticeActivity.this, CenterActivity.class);
			startActivity(intent);
		}
		finish();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.tab_msg);
		top_content.setText(R.string.companynotice);
		nocontent = (LinearLayout) findViewById(R.id.nocontent);
		co_add_btn = (Button) findViewById(R.id.co_add_btn);
		cnlistview = (PullToRefreshListView) findViewById(R.id.cnlistview);

		// A blank footer 60 dp tall pads the bottom of the list; with density 2.0 it is 120 px.
		TextView tv = new TextView(this);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (60 * density));
		tv.setLayoutParams(lp);
		cnlistview.getRefreshableView().addFooterView(tv);

		adapter = new CompanyNoticeAdapter(cnlist, this);
		cnlistview.setAdapter(adapter);
		// The add button appears only when the user holds access 8.
		if (StringUtils.hasThisAccess(8)) {
			co_add_btn.setVisibility(View.VISIBLE);
		} else {
			co_add_btn.setVisibility(View.GONE);
		}
	}

	private void initListner() {
		cnlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new GetDataTask().executeOnExecutor(PhoneApplication.executorMian, "2");
				} else {
					new GetDataTask().execute("2");
				}
			}
		});
		co_add_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.co_add_btn:
			Intent intent = new Intent();
			intent.setClass(this, CompanyNoticeAddActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		switch (request) {
		case COMPANYNOTICE_REQUESTCODE:
			// Copies the edited fields onto the first notice with the same noticeid; a null intent
			// or entity leaves the list as is, and an unknown id changes nothing but still
			// refreshes the adapter.
			if (data != null) {
				CompanyNotice cnEntity = (CompanyNotice) data.getSerializableExtra("cnEntity");
				if (cnEntity != null) {
					for (CompanyNotice entity : cnlist) {
						if (entity.getNoticeid() == cnEntity.getNoticeid()) {
							entity.setBranchids(cnEntity.getBranchids());
							entity.setContent2(cnEntity.getContent2());
							entity.setTitle_desc(cnEntity.getTitle_desc());
							entity.setReadcount(cnEntity.getReadcount());
							entity.setUnreadcount(cnEntity.getUnreadcount());
							entity.setViewbranchids(cnEntity.getViewbranchids());
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	private void initData() {
		// Runs on the background thread: fetches the first page and marks the notices as viewed
		// through updateHasView.
		cnlist_toadd = db.findAllBySql(CompanyNotice.class, CompanyNoticeSql.getInstance().findCompanyNoticePage(StringUtils.getUid(), start, pageCount));
		SqlInfo sqlInfo = new SqlInfo();
		sqlInfo.setSql(MsgViewSql.getInstance().updateHasView(StringUtils.getUid(), "16", "12"));
		db.exeSqlInfo(sqlInfo);
	}

	private void initPage() {
		if (cnlist_toadd != null && cnlist_toadd.size() > 0) {
			// Each row is inserted at index 0, so a page lands above existing rows in reverse
			// query order; e.g. rows a, b, c end up as c, b, a at the top.
			start += pageCount;
			for (CompanyNotice entity : cnlist_toadd) {
				cnlist.add(0, entity);
			}
			setList();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				// After the first load the list scrolls to its last row.
				cnlistview.getRefreshableView().setSelection(cnlist.size() - 1);
			}
		} else {
			// An empty first page hides the list and shows the empty view; addNotice reverses this
			// when a notice arrives.
			cnlistview.setVisibility(View.GONE);
			nocontent.setVisibility(View.VISIBLE);
		}
	}

	private void updateData() {
		cnlist_toadd = db.findAllBySql(CompanyNotice.class, CompanyNoticeSql.getInstance().findCompanyNoticePage(StringUtils.getUid(), start, pageCount));
	}

	private void updatePage() {
		// The pull indicator is reset first, so it stops even when no rows come back.
		cnlistview.onRefreshComplete();
		if (cnlist_toadd != null && cnlist_toadd.size() > 0) {
			start += pageCount;
			for (CompanyNotice entity : cnlist_toadd) {
				cnlist.add(0, entity);
			}
			setList();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				// Selecting the count of new rows keeps the former top row in view: with 6 new
				// rows, index 6 is the row that was first before.
				cnlistview.getRefreshableView().setSelection(cnlist_toadd.size());
			}
		} else {
			// An empty page ends paging, so pull-to-refresh is switched off for the rest of this
			// screen's life.
			cnlistview.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	private void addNotice(CompanyNotice entity) {
		// Broadcast notices go to the end of the list and the view scrolls to them; the empty view
		// is hidden in case the first load found nothing.
		cnlist.add(entity);
		cnlistview.setVisibility(View.VISIBLE);
		nocontent.setVisibility(View.GONE);
		setList();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			cnlistview.getRefreshableView().setSelection(cnlist.size() - 1);
		}
	}

	private void setList() {
		// A row keeps a time label only when it is at least 300000 ms (five minutes) from the last
		// labelled row; other rows get null. Starting from 0 gives the first row a label. E.g.
		// 10:00, 10:03 and 10:06 label the first and third rows, since 10:06 is measured from
		// 10:00, not 10:03.
		long oldtime = 0;
		if (cnlist != null && cnlist.size() > 0) {
			for (CompanyNotice entity : cnlist) {
				long newtime = entity.getCreatetime();
				if (Math.abs(newtime - oldtime) >= 300000) {
					// Today's rows show the clock time after a fixed prefix; older rows use
					// DateUtil.StringData.
					if (DateUtil.isToday(newtime)) {
						entity.setCreatetimeString(DateUtil.longToString("今天 HH:mm", newtime));
					} else {
						entity.setCreatetimeString(DateUtil.StringData(newtime));
					}
					oldtime = newtime;
				} else {
					entity.setCreatetimeString(null);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears the posted notification with this tag and id each time the screen comes to the
		// front.
		manager.cancel("id10000_notice", 3);
	}

	public class CompanyNoticeBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent data) {
			try {
				// Only type 1 with state 1 is added; anything thrown, such as a missing entity
				// failing on getState, is caught and printed.
				int type = data.getIntExtra("type", 0);
				CompanyNotice cnEntity = (CompanyNotice) data.getSerializableExtra("cnEntity");
				switch (type) {
				case 1:
					if (cnEntity.getState() == 1) {
						addNotice(cnEntity);
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The mode string passed to execute is returned from doInBackground so onPostExecute runs the
	 * matching page step; queries run in the background and view work on the main thread.
	 */
	private class GetDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... param) {
			try {
				if ("1".equals(param[0])) {
					initData();
				} else if ("2".equals(param[0])) {
					updateData();
					// Refresh waits 500 ms after the query before its page is shown; exceptions
					// from either step are swallowed.
					Thread.sleep(500);
				}
			} catch (Exception e) {
			}
			return param[0];
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if ("1".equals(result)) {
					initPage();
				} else if ("2".equals(result)) {
					updatePage();
				}
			} catch (Exception e) {
			}
		}
	}

}
