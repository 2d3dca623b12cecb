/*
 * Shows the current user's payment notices as a chat-style list: the newest page is read from the
 * local database when the screen opens, older pages are prepended on each pull-to-refresh, and
 * live notices arrive through a broadcast receiver and are appended. All three paths mutate the
 * same list, recompute its time labels with setList, and then notify the adapter. On open and on
 * destroy the code runs unread-count updates, and on destroy it also tells the center screen to
 * hide its badge.
 */
package com.id10000.ui.wallet;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.wallet.PayNoticeAdapter;
import com.id10000.db.entity.PayNoticeEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.db.sqlvalue.PayNoticeSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.flush.PullToRefreshBase;
import com.id10000.frame.ui.flush.PullToRefreshListView;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.TrendsDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class PayNoticeActivity extends BaseActivity {

	/**
	 * Backing list handed to the adapter; every load path changes it in place and then calls
	 * notifyDataSetChanged, so it must never be replaced.
	 */
	private List<PayNoticeEntity> list = new ArrayList() ;
	private PayNoticeAdapter adapter;
	private PullToRefreshListView listview;

	/**
	 * Row offset of the next page to query; advanced by pageCount after each query, even when
	 * fewer rows came back.
	 */
	private int start = 0;
	private int pageCount = 15;
	private FinalDb db;
	/**
	 * Last page read; written on the background thread in doInBackground and read back in
	 * onPostExecute.
	 */
	private List<PayNoticeEntity> addList;
	private PayBroadcastReceiver receiver ;
	private float density ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_wallet_back;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		initView();
		initListener();
		initPage();
		IntentFilter filter = new IntentFilter();
		//指定BroadcastReceiver监听的Action
		filter.addAction("com.id10000.ui.wallet.PayNoticeActivity.PayBroadcastReceiver");
		receiver = new PayBroadcastReceiver();
		//注册BroadcastReceiver
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	/**
	 * 初始化view
	 */
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.idpay);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		/********添加Listview底部*********/
		TextView tv = new TextView(this);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) (30 * density));
		tv.setLayoutParams(lp);
		listview.getRefreshableView().addFooterView(tv);
		adapter = new PayNoticeAdapter(list, this);
		listview.setAdapter(adapter);
	}

	/** 初始化监听器 */
	private void initListener() {
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@SuppressLint("NewApi")
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// Loads the next older page off the main thread, using the offset left by
						// initPage or the previous refresh.
						addList = db.findAllBySql(PayNoticeEntity.class,PayNoticeSql.getInstance().findPayNoticePage(StringUtils.getUid(), start, pageCount));
						start = start + pageCount ;
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						listview.onRefreshComplete();
						if (addList != null && addList.size() > 0) {
							for (int i = 0; i < addList.size(); i++) {
								// Each row is inserted at index 0, so the page lands above the
								// existing rows in reverse of its query order.
								list.add(0, addList.get(i));
							}
							setList();
							adapter.notifyDataSetChanged();
							// After the prepend, the row that was on top now sits at index
							// addList.size(), so selecting it keeps the view in place.
							listview.getRefreshableView().setSelection(addList.size());
						}else {
							// An empty page means nothing older is left, so pulling is switched
							// off for the rest of this screen's life.
							listview.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					}
				};
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(PhoneApplication.executorMian);
				} else {
					task.execute();
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PayNoticeEntity entity = (PayNoticeEntity) parent.getItemAtPosition(position);
				// Rows without a url are not clickable; the title is passed along as the detail
				// screen's text.
				if(entity != null && StringUtils.isNotEmpty(entity.getUrl())){
					Intent intent = new Intent();
					intent.setClass(PayNoticeActivity.this, TrendsDetailActivity.class);
					intent.putExtra("url", entity.getUrl());
					intent.putExtra("contentText", entity.getTitle());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化页面数据
	 */
	private void initPage() {
		// The first page is read synchronously during onCreate, before the receiver is registered.
		addList = db.findAllBySql(PayNoticeEntity.class, PayNoticeSql.getInstance().findPayNoticePage(StringUtils.getUid(), start, pageCount));
		start = start + pageCount ;
		if(addList != null && addList.size() > 0){
			for (int i = 0; i < addList.size(); i++) {
				list.add(0,addList.get(i));
			}
			setList();
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the end so the newest notice is visible.
		listview.getRefreshableView().setSelection(list.size());
		// 清空未读首页数据
		SqlInfo sqlInfo = new SqlInfo();
		sqlInfo.setSql(MsgViewSql.getInstance().updateHasView(
				StringUtils.getUid(), "16", "12"));
		db.exeSqlInfo(sqlInfo);
	}
	/**
	 * Sets each row's time label, walking the list from top to bottom: a label appears only when
	 * the row is at least 300000 ms (5 minutes) from the last labelled row. Example: rows at
	 * 10:00, 10:02 and 10:06 get labels, none and a label, because 10:06 is measured against
	 * 10:00.
	 */
	private void setList(){
		long lastTime = 0;
		if (list != null && list.size() > 0) {
			for (PayNoticeEntity messages : list) {
				long creattime = messages.getCreatetime();
				// 与上一条显示时间相差5分钟以上才显示时间
				if (Math.abs(creattime - lastTime) >= 300000L) {
					// Today's rows show the time after a "今天" prefix; older rows get DateUtil's
					// full date form.
					if (DateUtil.isToday(creattime)) {
						messages.setCreatetimeString(DateUtil.longToString("今天 HH:mm", creattime));
					} else {
						messages.setCreatetimeString(DateUtil.StringData(creattime));
					}
					lastTime = creattime;
				} else {
					messages.setCreatetimeString(null);
				}
			}
		}
	}
	@Override
	protected void leftClick() {
		// When StringUtils.getRunningActivityNum reports one or fewer, CenterActivity is started
		// before finishing so the app does not simply close.
		if(StringUtils.getRunningActivityNum(PayNoticeActivity.this) <= 1){
			Intent intent = new Intent();
			intent.setClass(PayNoticeActivity.this, CenterActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Same rule as leftClick for the system back key.
		if(StringUtils.getRunningActivityNum(PayNoticeActivity.this) <= 1){
			Intent intent = new Intent();
			intent.setClass(PayNoticeActivity.this, CenterActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		if(receiver != null) unregisterReceiver(receiver);
		// 清空未读首页数据
		SqlInfo sqlInfo = new SqlInfo();
		sqlInfo.setSql(MsgViewSql.getInstance().updateHasView(
				StringUtils.getUid(), "_22", "17"));
		db.exeSqlInfo(sqlInfo);
		// 隐藏首页数字广播到首页
		Intent intent = new Intent();
		intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
		intent.putExtra("type", "1");
		intent.putExtra("uid", StringUtils.getUid());
		intent.putExtra("fid", "_22");
		intent.putExtra("ftype", "17");
		sendBroadcast(intent);
		super.onDestroy();
	}

	/**
	 * IDPAY广播监听器
	 */
	public class PayBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Notices arrive as a Serializable extra; a missing extra is ignored, otherwise the notice
		 * is appended at the bottom as the newest row.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				PayNoticeEntity entity = (PayNoticeEntity) intent.getSerializableExtra("payNotice");
				if (entity == null) {
					return;
				}
				list.add(entity) ;
				setList();
				adapter.notifyDataSetChanged();
				listview.getRefreshableView().setSelection(list.size());
			}
		}
	}

}
