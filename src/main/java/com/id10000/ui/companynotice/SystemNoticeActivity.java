package com.id10000.ui.companynotice;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.companynotice.SystemNoticeAdapter;
import com.id10000.db.entity.SystemNoticeEntity;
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

/**
 * Pages system notices from the local database, 10 at a time. Pulling down reloads the first page;
 * pulling up appends the next one.
 */
public class SystemNoticeActivity extends BaseActivity{
	private float density;
	private LinearLayout nocontent;
	private PullToRefreshListView cnlistview;
	private SystemNoticeAdapter adapter;
	private FinalDb db;
	private List<SystemNoticeEntity> list = new ArrayList<SystemNoticeEntity>();
	private int pageInt = 0;
	/**
	 * A page that comes back full enables pull-up. A shorter page is treated as the end, leaving
	 * only pull-down.
	 */
	private final int pageCount = 10;
	
	public final int COMPANYNOTICE_REQUESTCODE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_system_notice;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(
				dm);
		density = dm.density;
		
		initView();
		initListner();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		// Runs before `super.onDestroy` while `db` is still open. The broadcast carries the same
		// fid/ftype pair as the update, so listeners refresh the matching entry.
		SqlInfo sqlInfo = new SqlInfo();
		sqlInfo.setSql(MsgViewSql.getInstance().updateHasView(StringUtils.getUid(), "21", "19"));
		db.exeSqlInfo(sqlInfo);
		
		Intent intent1 = new Intent();
        intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
        intent1.putExtra("type", "1");
        intent1.putExtra("uid", StringUtils.getUid());
        intent1.putExtra("fid", "21");
        intent1.putExtra("ftype", "19");
        sendBroadcast(intent1);
        
		super.onDestroy();
	}
		
	@Override
	protected void leftClick() {
		// When this is the only running activity, `CenterActivity` is started first so finishing
		// does not leave the task empty.
		if(StringUtils.getRunningActivityNum(this)<=1) {
			Intent intent = new Intent();
			intent.setClass(this, CenterActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		if(StringUtils.getRunningActivityNum(this)<=1) {
			Intent intent = new Intent();
			intent.setClass(this, CenterActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		
		top_content.setText(R.string.sysnotice_notice);
		
		nocontent = (LinearLayout) findViewById(R.id.nocontent);
		cnlistview = (PullToRefreshListView) findViewById(R.id.cnlistview);
		TextView tv = new TextView(this);
		// A blank footer 60dp tall. For example, density 2.0 gives 120 px.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(60*density));
		tv.setLayoutParams(lp);
		cnlistview.getRefreshableView().addFooterView(tv);
		adapter = new SystemNoticeAdapter(list, SystemNoticeActivity.this);
		cnlistview.setAdapter(adapter);
	}
	
	private void initListner() {
		cnlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {//刷新监听

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
					public void run() {
						initData();
						freshComplete();
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
					public void run() {
						// The offset is `pageInt*pageCount`. For example, the third pull-up uses
						// pageInt 3, so offset 30 and limit 10.
						pageInt++;
						List<SystemNoticeEntity> list1 = db.findAllBySql(SystemNoticeEntity.class,
								CompanyNoticeSql.getInstance().findSystemNoticePage(StringUtils.getUid(), pageInt*pageCount, pageCount));
						// The time grouping restarts on every page, so the first notice of each
						// appended page always gets a label.
						setList(list1);
						list.addAll(list1);
						adapter.setList(list);
						freshComplete();
						if(list1.size()>=pageCount) {
							cnlistview.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							cnlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				}, 1000);
			}
		});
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

	public void freshComplete() {
		cnlistview.onRefreshComplete();
	}
	
	public void freshFail() {
		cnlistview.onRefreshFail();
	}
	
	/**
	 * Resets to page 0 and replaces the `list` field with a new object, which is why the adapter
	 * is handed the list again.
	 */
	private void initData() {
		pageInt = 0;
		list = db.findAllBySql(SystemNoticeEntity.class,
				CompanyNoticeSql.getInstance().findSystemNoticePage(StringUtils.getUid(), pageInt*pageCount, pageCount));
		setList(list);
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		if(list.size()>=pageCount) {
			cnlistview.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			cnlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	/**
	 * A time label is set only when an entry is at least 300000 ms (5 minutes) from the last
	 * labelled one. For example, 10:00, 10:03 and 10:06 label 10:00 and 10:06. Skipped entries get
	 * null so no stale label remains.
	 */
	private void setList(List<SystemNoticeEntity> slist) {
		long oldtime = 0;
		if(slist!=null&&slist.size()>0) {
			for(SystemNoticeEntity entity:slist) {
				long newtime = entity.getCreatetime();
				if(Math.abs(newtime-oldtime)>=300000) {//5分钟
					if(DateUtil.isToday(newtime)) {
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
    	/*取消通知栏*/
    	NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    	// Cancels the notification posted with this tag and id every time the screen resumes.
    	mNotificationManager.cancel("id10000_notice", 3);
    }

}
