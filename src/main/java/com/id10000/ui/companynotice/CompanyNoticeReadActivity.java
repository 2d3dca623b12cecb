package com.id10000.ui.companynotice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.companynotice.CompanyNoticeReadAdapter;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.entity.CompanyNoticeDetail;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.sqlvalue.CompanyNoticeSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.AppHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.SendMsgActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists who has read a notice and who has not. A `state` of 2 selects the read tab, and any other
 * value selects the unread tab. Each tab shows only the details whose own state matches that rule.
 */
public class CompanyNoticeReadActivity extends BaseActivity{
	private ProgressBar fresh_progress;
	private ListView readlistview;
	private LinearLayout nocontent;
	private CompanyNoticeReadAdapter adapter;
	private List<CompanyNoticeDetail> cnlist = new ArrayList<CompanyNoticeDetail>();
	
	private TextView read;
	private TextView unread;
	private int state = 0;
	
	private long noticeid;
	private FinalDb db;
	private String branchids;
	
	private final int CHOOSEBRANCH_REQUESTCODE = 1;
	private List<CompanyBranchsEntity> cblist;
	/**
	 * Holds every detail of the notice, in both states. `cnlist` is only the filtered slice bound
	 * to the adapter.
	 */
	private List<CompanyNoticeDetail> cnlist_toadd;
	
	/**
	 * While true, the next `loadData` queries the database again. Otherwise tab switches only
	 * re-filter the cached `cnlist_toadd`. It is public so other code can force a reload.
	 */
	private boolean shouldflush = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_companynoticeread;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		state = getIntent().getIntExtra("state", 0);
		noticeid = getIntent().getLongExtra("noticeid", 0);
		branchids = getIntent().getStringExtra("branchids");
		
		initView();
		initListener();
		loadData();
		
		// Local rows load asynchronously while the server state is requested in parallel. The
		// spinner stays up until `completeRefresh` is called.
		fresh_progress.setVisibility(View.VISIBLE);
		addHttpHandler(AppHttp.getInstance().getNoticeState(noticeid, branchids, db, CompanyNoticeReadActivity.this));
	}
	
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.companynotice);
		
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setBackgroundResource(R.drawable.read_btn);
		top_content.setText(R.string.viewbranchread);
		
		fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);
		readlistview = (ListView) findViewById(R.id.readlistview);
		nocontent = (LinearLayout) findViewById(R.id.nocontent);
		
		read = (TextView) findViewById(R.id.read);
		unread = (TextView) findViewById(R.id.unread);
		
		adapter = new CompanyNoticeReadAdapter(cnlist, options, this);
		readlistview.setAdapter(adapter);
		
		if(state==2) {
			read.setTextColor(getResources().getColor(R.color.WHITE));
			read.setBackgroundResource(R.drawable.tab1_click);
			
			unread.setTextColor(getResources().getColor(R.color.main_top_color));
			unread.setBackgroundResource(R.drawable.tab2);
		} else {
			read.setTextColor(getResources().getColor(R.color.main_top_color));
			read.setBackgroundResource(R.drawable.tab1);
			
			unread.setTextColor(getResources().getColor(R.color.WHITE));
			unread.setBackgroundResource(R.drawable.tab2_click);
		}
	}
	
	@SuppressLint("NewApi")
	private void loadData() {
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
		
		// `executeOnExecutor` only exists from API 11, so older levels fall back to plain
		// `execute`.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			mAsyncTask.executeOnExecutor(PhoneApplication.executorMian, new Void[] {});
		} else {
			mAsyncTask.execute(new Void[] {});
		}
	}	
	
	/**
	 * Runs on the background thread of `loadData`, so it must touch data only, never views. Any
	 * exception leaves `shouldflush` true, so the next load retries.
	 */
	public void initData() {
		try {
			if(shouldflush) {
				cnlist_toadd = db.findAllByWhere(CompanyNoticeDetail.class, "noticeid="+noticeid);
				if(cnlist_toadd!=null&&cnlist_toadd.size()>0) {
					cblist = db.findAllByWhere(CompanyBranchsEntity.class, "coid="+StringUtils.getCoid());
					// Only friends of type '1' or '3' supply the name, avatar and branch.
					List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid='"+StringUtils.getUid()+"' and type in ('1','3')");
					for(CompanyNoticeDetail entity:cnlist_toadd) {
						// The name defaults to the fid, so a recipient with no matching friend row
						// still shows something.
						entity.setName(entity.getFid());
						for(FriendEntity f:flist) {
							if(entity.getFid().equals(f.getFid())) {
								entity.setFtype(f.getType());
								entity.setHdurl(f.getHdurl());
								entity.setHeader(f.getHeader());
								entity.setName(StringUtils.getUsername(f));
								
								if(cblist!=null&&cblist.size()>0) {
									for(CompanyBranchsEntity cb:cblist) {
										if(cb.getBranchid()==f.getBranchid()) {
											entity.setBranchname(cb.getName());
											break;
										}
									}
								}
								break;
							}
						}
						// A read time is described only for read entries with a positive
						// timestamp. Today's reads show just the time of day; older ones show the
						// full date.
						if(entity.getState()==2&&entity.getReadtime()>0) {
							if(DateUtil.isToday(entity.getReadtime())) {
								entity.setReaddesc(DateUtil.longToString("今天HH:mm", entity.getReadtime())+" 已阅");
							} else {
								entity.setReaddesc(DateUtil.StringData(entity.getReadtime())+" 已阅");
							}
						}
					}
				}
				// Cleared even when the notice has no rows, so an empty result is not queried
				// again until the flag is reset.
				shouldflush = false;
			}
		} catch(Exception e) {
			Log.e("CompanyNoticeReadActivity", "initData failed", e);
		}
	}
	
	/**
	 * Runs on the UI thread. `cnlist` is cleared and refilled in place because the adapter was
	 * built on that same list object.
	 */
	public void initPage() {
		if(cnlist_toadd!=null&&cnlist_toadd.size()>0) {
			cnlist.clear();
			for(CompanyNoticeDetail entity:cnlist_toadd) {
				if(state==2) {
					if(entity.getState()==2) {
						cnlist.add(entity);
					}
				} else {
					if(entity.getState()!=2) {
						cnlist.add(entity);
					}
				}
			}
			
			adapter.notifyDataSetChanged();
			
			if(cnlist.size()>0) {
				nocontent.setVisibility(View.GONE);
				readlistview.setVisibility(View.VISIBLE);
			} else {
				readlistview.setVisibility(View.GONE);
				nocontent.setVisibility(View.VISIBLE);
			}
		} else {
			// With no details at all, the empty view shows whichever tab is active.
			readlistview.setVisibility(View.GONE);
			nocontent.setVisibility(View.VISIBLE);
		}
	}
	
	private void initListener() {
		readlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CompanyNoticeDetail entity = (CompanyNoticeDetail) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.setClass(CompanyNoticeReadActivity.this, SendMsgActivity.class);
				intent.putExtra("uid", StringUtils.getUid());
				intent.putExtra("fid", entity.getFid());
				intent.putExtra("fname", entity.getName());
				intent.putExtra("ftype", entity.getFtype());

				intent.putExtra("leftText", R.string.viewbranchread);
				startActivity(intent);
			}
			
		});
		
		read.setOnClickListener(this);
		unread.setOnClickListener(this);
	}

	public void completeRefresh() {
		fresh_progress.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.read:
			state = 2;
			read.setTextColor(getResources().getColor(R.color.WHITE));
			read.setBackgroundResource(R.drawable.tab1_click);
			
			unread.setTextColor(getResources().getColor(R.color.main_top_color));
			unread.setBackgroundResource(R.drawable.tab2);
			loadData();
			break;
		case R.id.unread:
			state = 0;
			read.setTextColor(getResources().getColor(R.color.main_top_color));
			read.setBackgroundResource(R.drawable.tab1);
			
			unread.setTextColor(getResources().getColor(R.color.WHITE));
			unread.setBackgroundResource(R.drawable.tab2_click);
			loadData();
			break;

		default :break;
		}
	}
	
	@Override
	protected void leftClick() {
		Intent intent = new Intent();
		// Returns the current branch filter, possibly changed by the chooser or emptied, so the
		// caller can keep it. `onBackPressed` does the same.
		intent.putExtra("viewbranchids", branchids);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("viewbranchids", branchids);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void rightClick() {
		Intent intent = new Intent();
		intent.setClass(CompanyNoticeReadActivity.this, ChooseBranchActivity.class);
		intent.putExtra("branchids", branchids);
		intent.putExtra("leftText", R.string.viewreadbranch);
		startActivityForResult(intent, CHOOSEBRANCH_REQUESTCODE);
	}
	
	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		switch(request) {
		case CHOOSEBRANCH_REQUESTCODE:
			if(data!=null) {
				branchids = data.getStringExtra("branchids");
				// If any chosen branch has pid 0, the filter becomes an empty string and the scan
				// stops. Ids are only parsed when `cblist` is loaded; a non-numeric id throws
				// `NumberFormatException`.
				if(StringUtils.isNotEmpty(branchids)) {
					String[] branchidlist = branchids.split(",");
					for(String branchidd:branchidlist) {
						boolean isAll = false;
						if(cblist!=null&&cblist.size()>0) {
							int branchid = Integer.parseInt(branchidd);
							for(CompanyBranchsEntity cb:cblist) {
								if(cb.getBranchid()==branchid) {
									if(cb.getPid()==0) {
										isAll = true;
									}
									break;
								}
							}
						}
							
						if(isAll) {
							branchids = "";
							break;
						}
					}
				}
				
				// A `noticeid` of 0 is the default when the extra is absent, so nothing is
				// persisted in that case.
				if(noticeid > 0) {
					SqlInfo sqlInfo = new SqlInfo();
					sqlInfo.setSql(CompanyNoticeSql.getInstance().updateViewbranchids(StringUtils.getUid(), noticeid, branchids));
					db.exeSqlInfo(sqlInfo);
				}
				fresh_progress.setVisibility(View.VISIBLE);
				stopHttpHandler();
				addHttpHandler(AppHttp.getInstance().getNoticeState(noticeid, branchids, db, CompanyNoticeReadActivity.this));
			}
			break;
		}
	}

	public boolean isShouldflush() {
		return shouldflush;
	}

	public void setShouldflush(boolean shouldflush) {
		this.shouldflush = shouldflush;
	}
	
}
