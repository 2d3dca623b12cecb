/*
 * Shows a pull-to-refresh list of trends for the current uid's coid, read from the local FinalDb
 * store. onCreate builds the view and starts an AsyncTask: initData loads the company row and the
 * first page of trends off the UI thread, then initPage on the UI thread puts a placeholder entry
 * with id -1 at index 0, installs the adapter and listeners, and asks for company info with
 * doHttp(1). updateCompanyInfo and updateTrendsList later rebuild what the adapter shows from the
 * database, and freshComplete or freshFail end the refresh indicator. The fields list, coid,
 * branchid, cEntity and moreTrends are shared by these paths.
 */
package com.id10000.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.TrendsListAdapter;
import com.id10000.db.entity.CompanyEntity;
import com.id10000.db.entity.CompanyNotice;
import com.id10000.db.entity.CompanyTrendsEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.flush.PullToRefreshBase;
import com.id10000.frame.ui.flush.PullToRefreshListView;
import com.id10000.http.AppHttp;
import com.id10000.http.CompanyHttp;
import com.id10000.ui.companynotice.CompanyNoticeAddActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrendsListActivity extends BaseActivity {

	private TrendsListAdapter adapter;
	/**
	 * The trends on screen; once initPage has run, index 0 holds the placeholder with id -1, so
	 * the count of real trends is size minus one.
	 */
	private List<CompanyTrendsEntity> list;

	private FinalDb db;

	private int leftText;
	private CompanyEntity cEntity;
	private CompanyTrendsBroadcast broadcast;

	/**
	 * Read from the userTB row for the current uid and left at 0 when there is no row; a coid of 0
	 * or below stops both loading and HTTP requests.
	 */
	private long coid;
	private long branchid;
	/**
	 * Rows per database page, used as the count in every "limit offset,count" clause.
	 */
	private int pageCount = 20;

	/**
	 * Picks the branch in updateTrendsList: true appends the next page (set when the last item
	 * shows), false replaces the list with the first page (set by a pull or a type 1 broadcast).
	 */
	private boolean moreTrends = false;

	private ProgressBar fresh_progress;
	private PullToRefreshListView trends_list;
	private Button co_add_btn;

	/**
	 * Sent as the count argument of the trends request that doHttp(2) makes.
	 */
	private int maxCount = 100;
	/** 请求标识 **/
	public final int COMPANYNOTICE_REQUESTCODE = 1;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_trendslist;
		// Falls back to R.string.tab_app when the caller passes no "leftText" extra.
		leftText = this.getIntent().getIntExtra("leftText", R.string.tab_app);
		// activity, layoutId and leftText are set before super.onCreate so they already hold their
		// values while it runs.
		super.onCreate(savedInstanceState);

		db = FinalDb.create(this);

		// Kept for the adapter built in initPage; RGB_565 uses 2 bytes per pixel instead of 4 and
		// IN_SAMPLE_INT scales down by whole powers of two, lowering bitmap memory.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.img_fail)
		.showImageOnFail(R.drawable.img_fail)
		.showImageOnLoading(R.drawable.img_load)
		.cacheInMemory(true)
		.cacheOnDisk(true)//加载到缓存
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		// Must come before the task, because initPage reads trends_list and fresh_progress, which
		// initView looks up.
		initView();


		// Database reads run in doInBackground off the UI thread; onPostExecute runs on the UI
		// thread only after initData has filled list, so initPage sees the loaded data.
		AsyncTask<Void, Void, Void> mAsyncTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				initData();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				initPage();
			}


		};
		// executeOnExecutor exists only from HONEYCOMB on, so older versions fall back to
		// execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mAsyncTask.executeOnExecutor(PhoneApplication.executorMian);
		} else {
			mAsyncTask.execute();
		}


		// Registered here and unregistered in onDestroy; a broadcast with "type" 1 reloads the
		// first page.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.id10000.ui.companynotice.CompanyNoticeActivity.CompanyTrendsBroadcast");
		broadcast = new CompanyTrendsBroadcast();
		registerReceiver(broadcast, filter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {


		case R.id.co_add_btn:{
			Intent intent = new Intent();
			intent.setClass(this, CompanyNoticeAddActivity.class);
			startActivity(intent);
		}
		break;

		}

	}
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		top_content.setText(R.string.trends);

		co_add_btn = (Button) findViewById(R.id.co_add_btn);
		trends_list = (PullToRefreshListView) findViewById(R.id.trends_list);
		fresh_progress = (ProgressBar)findViewById(R.id.fresh_progress);
		// The add button is shown only when hasThisAccess(8) is true; GONE also removes it from
		// the layout.
		if (StringUtils.hasThisAccess(8)) {
			co_add_btn.setVisibility(View.VISIBLE);
		} else {
			co_add_btn.setVisibility(View.GONE);
		}

	}

	/**
	 * Runs on the background thread. With pageCount 20 the trends query ends "order by createtime
	 * desc limit 0,20", the 20 newest rows. When coid is not positive, list stays empty and
	 * cEntity stays null.
	 */
	private void initData() {
		list = new ArrayList<CompanyTrendsEntity>();

		DbModel dbmodel = db.findDbModelBySQL("select coid,branchid from userTB where uid='"+StringUtils.getUid()+"'");
		if (dbmodel != null) {
			coid = dbmodel.getLong("coid");
			branchid = dbmodel.getLong("branchid");
		}
		if (coid > 0) {
			List<CompanyEntity> clist = db.findAllByWhere(CompanyEntity.class, "coid="+coid);
			if (clist != null && clist.size() > 0) {
				cEntity = clist.get(0);
			} else {
				// With no stored company row, an entity carrying only coid is used so the adapter
				// still gets a non-null company.
				cEntity = new CompanyEntity();
				cEntity.setCoid(coid);
			}
			List<CompanyTrendsEntity> ctlist = db.findAllByWhere(CompanyTrendsEntity.class, "uid='"+StringUtils.getUid()+"' order by createtime desc limit 0,"+pageCount);
			List<CompanyNotice> cnlist = db.findAllByWhere(CompanyNotice.class, "uid='"+StringUtils.getUid()+"'");
			if (ctlist != null && ctlist.size() > 0) {
				for (CompanyTrendsEntity entity : ctlist) {
					// Date and time strings are worked out once here from createtime so the
					// adapter can show them directly.
					entity.setDateString(DateUtil.longToString("MM/dd", entity.getCreatetime()));
					entity.setTimeString(DateUtil.longToString("HH:mm", entity.getCreatetime()));
					// A matched notice is removed from cnlist, so each notice attaches to at most
					// one trend and later searches get shorter; a trend with no match keeps no
					// notice.
					for (Iterator<CompanyNotice> iterator = cnlist.iterator(); iterator.hasNext();) {
						CompanyNotice cnEntity = iterator.next();
						if (cnEntity.getNoticeid() == entity.getNoticeid()) {
							entity.setCnEntity(cnEntity);
							iterator.remove();
							break;
						}
					}
					list.add(entity);
				}
			}
		}
	}

	public void initPage() {
		if (list == null) {
			list = new ArrayList<CompanyTrendsEntity>();
		}
		CompanyTrendsEntity ctEntity = new CompanyTrendsEntity();
		// The id -1 marks the placeholder row; updateTrendsList subtracts one from the adapter's
		// size to skip it.
		ctEntity.setId(-1L);
		list.add(0, ctEntity);
		adapter = new TrendsListAdapter(list, cEntity,
				options, this);
		trends_list.setAdapter(adapter);
		initListener();
		fresh_progress.setVisibility(View.VISIBLE);
		// The progress bar stays visible until freshComplete or freshFail hides it.
		doHttp(1);
	}
	private void initListener() {

		trends_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				moreTrends = true;
				updateTrendsList();
			}
		});
		trends_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// During a pull the list shows its own indicator, so the separate progress bar is
				// hidden; moreTrends goes false so the next list update replaces rather than
				// appends.
				fresh_progress.setVisibility(View.INVISIBLE);
				moreTrends = false;
				doHttp(1);
			}
		});
		co_add_btn.setOnClickListener(this);
	}

	/**
	 * Type 1 requests company info and type 2 requests trends from offset 0 with maxCount rows;
	 * other types send nothing, and nothing happens while db is null. coid is read again when
	 * still not positive, in case initData found no row, and if it stays so, freshComplete ends
	 * the refresh at once.
	 */
	public void doHttp(int type) {
		if (db != null) {
			if (coid <= 0) {
				DbModel dbmodel = db.findDbModelBySQL("select coid,branchid from userTB where uid='"+StringUtils.getUid()+"'");
				if (dbmodel != null) {
					coid = dbmodel.getLong("coid");
					branchid = dbmodel.getLong("branchid");
				}
			}
			if (coid > 0) {
				if (type == 1) {
					addHttpHandler(CompanyHttp.getInstance().getCompanyInfo(coid, db, this, null, null, null));
				}
				if (type == 2) {
					addHttpHandler(AppHttp.getInstance().getCompanyTrends(StringUtils.getUid(), coid, branchid, 0, maxCount, "0", db, this));
				}
			} else {
				freshComplete();
			}
		}
	}

	/**
	 * Reloads cEntity for coid, falling back to an entity with only coid set, and redraws the
	 * adapter with it.
	 */
	public void updateCompanyInfo() {
		List<CompanyEntity> clist = db.findAllByWhere(CompanyEntity.class, "coid="+coid);
		if (clist != null && clist.size() > 0) {
			cEntity = clist.get(0);
		} else {
			cEntity = new CompanyEntity();
			cEntity.setCoid(coid);
		}
		adapter.setcEntity(cEntity);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds or extends the adapter's list from one database page. When the query returns no
	 * rows, the list and adapter are left unchanged.
	 */
	public void updateTrendsList() {
		List<CompanyTrendsEntity> ctlist;
		if (moreTrends) {
			// The number of trends held by the adapter, without the id -1 placeholder, is the offset
			// for the next page, e.g. 20 trends gives "limit 20,20", the next 20 trends by createtime descending.
			int nowCount = adapter.getList().size() - 1;
			ctlist = db.findAllByWhere(CompanyTrendsEntity.class, "uid='"+StringUtils.getUid()+"' order by createtime desc limit "+nowCount+","+pageCount);
		} else {
			ctlist = db.findAllByWhere(CompanyTrendsEntity.class, "uid='"+StringUtils.getUid()+"' order by createtime desc limit 0,"+pageCount);
		}
		// All of the user's notices are loaded once per call and consumed as matches are found, as
		// in initData.
		List<CompanyNotice> cnlist = db.findAllByWhere(CompanyNotice.class, "uid='"+StringUtils.getUid()+"'");
		if (ctlist != null && ctlist.size() > 0) {
			if (moreTrends) {
				// Points list at the adapter's own list so that appended rows reach the list the
				// adapter draws.
				list = adapter.getList();
				for (CompanyTrendsEntity ctEntity : ctlist) {
					boolean isNew = true;
					// A fetched trend whose id is already listed is updated in place instead of
					// being added twice; otherwise it is copied and appended at the end. E.g. with
					// 20 listed and rows 21 to 40 fetched, 20 entries are appended.
					for (Iterator<CompanyTrendsEntity> iterator = list.iterator(); iterator.hasNext();) {
						CompanyTrendsEntity entity = iterator.next();
						if (ctEntity.getId() == entity.getId()) {
							entity.setTrend_type(ctEntity.getTrend_type());
							entity.setCreatetime(ctEntity.getCreatetime());
							entity.setTitle(ctEntity.getTitle());
							entity.setContent(ctEntity.getContent());
							entity.setSummary(ctEntity.getSummary());
							entity.setUrl(ctEntity.getUrl());
							entity.setNoticeid(ctEntity.getNoticeid());
							entity.setDateString(DateUtil.longToString("MM-dd", ctEntity.getCreatetime()));
							entity.setTimeString(DateUtil.longToString("HH:mm", ctEntity.getCreatetime()));

							for (Iterator<CompanyNotice> iterator2 = cnlist.iterator(); iterator2.hasNext();) {
								CompanyNotice cnEntity = iterator2.next();
								if (cnEntity.getNoticeid() == entity.getNoticeid()) {
									entity.setCnEntity(cnEntity);
									iterator2.remove();
									break;
								}
							}

							isNew = false;
							break;
						}
					}
					if (isNew) {
						CompanyTrendsEntity entity = new CompanyTrendsEntity();
						entity.setId(ctEntity.getId());
						entity.setTrend_type(ctEntity.getTrend_type());
						entity.setCreatetime(ctEntity.getCreatetime());
						entity.setTitle(ctEntity.getTitle());
						entity.setContent(ctEntity.getContent());
						entity.setSummary(ctEntity.getSummary());
						entity.setUrl(ctEntity.getUrl());
						entity.setNoticeid(ctEntity.getNoticeid());
						entity.setDateString(DateUtil.longToString("MM-dd", ctEntity.getCreatetime()));
						entity.setTimeString(DateUtil.longToString("HH:mm", ctEntity.getCreatetime()));

						for (Iterator<CompanyNotice> iterator2 = cnlist.iterator(); iterator2.hasNext();) {
							CompanyNotice cnEntity = iterator2.next();
							if (cnEntity.getNoticeid() == entity.getNoticeid()) {
								entity.setCnEntity(cnEntity);
								iterator2.remove();
								break;
							}
						}
						list.add(entity);
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				// Replacing builds a fresh list of copies, then puts the placeholder back at index
				// 0 before handing it to the adapter.
				list = new ArrayList<CompanyTrendsEntity>();
				for (CompanyTrendsEntity ctEntity : ctlist) {
					CompanyTrendsEntity entity = new CompanyTrendsEntity();
					entity.setId(ctEntity.getId());
					entity.setTrend_type(ctEntity.getTrend_type());
					entity.setCreatetime(ctEntity.getCreatetime());
					entity.setTitle(ctEntity.getTitle());
					entity.setContent(ctEntity.getContent());
					entity.setSummary(ctEntity.getSummary());
					entity.setUrl(ctEntity.getUrl());
					entity.setNoticeid(ctEntity.getNoticeid());
					entity.setDateString(DateUtil.longToString("MM-dd", ctEntity.getCreatetime()));
					entity.setTimeString(DateUtil.longToString("HH:mm", ctEntity.getCreatetime()));

					for (Iterator<CompanyNotice> iterator2 = cnlist.iterator(); iterator2.hasNext();) {
						CompanyNotice cnEntity = iterator2.next();
						if (cnEntity.getNoticeid() == entity.getNoticeid()) {
							entity.setCnEntity(cnEntity);
							iterator2.remove();
							break;
						}
					}

					list.add(entity);
				}
				if (list == null) {
					list = new ArrayList<CompanyTrendsEntity>();
				}
				CompanyTrendsEntity ctEntity = new CompanyTrendsEntity();
				ctEntity.setId(-1L);
				list.add(0, ctEntity);
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 处理网络请求完成
	 */
	public void freshComplete() {
		// Ends the pull indicator and hides the progress bar after a request finishes.
		trends_list.onRefreshComplete();
		fresh_progress.setVisibility(View.INVISIBLE);
	}
	/**
	 * 网络请求失败
	 */
	public void freshFail() {
		trends_list.onRefreshFail();
		fresh_progress.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		// For COMPANYNOTICE_REQUESTCODE with a "cnEntity" extra, the notice is attached to the
		// first listed trend whose trend_type is "1" and whose noticeid matches.
		switch (request) {
		case COMPANYNOTICE_REQUESTCODE:{
			if (data != null) {
				CompanyNotice cnEntity = (CompanyNotice) data.getSerializableExtra("cnEntity");
				if (cnEntity != null) {
					List<CompanyTrendsEntity> ctlist = adapter.getList();
					if (ctlist != null && ctlist.size() > 0) {
						for (Iterator<CompanyTrendsEntity> iterator = ctlist.iterator(); iterator.hasNext();) {
							CompanyTrendsEntity ctEntity = iterator.next();
							// Calling equals on the literal keeps a null trend_type from throwing.
							if ("1".equals(ctEntity.getTrend_type())) {
								if (ctEntity.getNoticeid() == cnEntity.getNoticeid()) {
									ctEntity.setCnEntity(cnEntity);
									break;
								}
							}
						}
					}
				}
			}
		}break;

		}


	}

	public class CompanyTrendsBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			try {
				// A missing "type" extra reads as 0, which matches no case, so nothing happens.
				int type = data.getIntExtra("type", 0);
				switch (type) {
				case 1:{
					// Cleared so updateTrendsList replaces the list with the newest page instead
					// of appending.
					moreTrends = false;
					updateTrendsList();
				}break;

				}

			} catch (Exception e) {
				// Any exception is printed and not rethrown, so onReceive returns normally.
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onPause() {
		// Ends the indicator and hides the progress bar so neither stays shown while the screen is
		// paused.
		freshFail();
		super.onPause();
	}
	protected void onDestroy() {
		// broadcast is set only once onCreate reaches registration, so it is checked before
		// unregistering.
		if (broadcast != null) {
			unregisterReceiver(broadcast);
		}
		super.onDestroy();
	}
	@Override
	protected void leftClick() {
		// The top-left control closes this screen.
		this.finish();
	}

}
