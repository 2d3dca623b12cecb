/*
 * Shows the current user's incoming friend applications and routes a tap to the next screen.
 * onCreate first marks the fid conversation of type "7" as viewed in the local database and
 * broadcasts that. It then binds an empty list to the adapter and requests the applications over
 * HTTP; results arrive through setList on success or failComplete on failure. Pull-to-refresh and
 * a RESULT_OK from MyinfoActivity repeat the same request. Back navigation may start
 * CenterActivity before finishing.
 */
package com.id10000.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.id10000.R;
import com.id10000.adapter.NoticeFriendApprovalAdapter;
import com.id10000.db.entity.FriendAddEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.back.ScrollRightBackListener;
import com.id10000.frame.ui.ptrlistview.PtrListView;
import com.id10000.http.FriendHttp;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友
 * 
 */
public class NoticeFriendApprovalActivity extends BaseActivity {
	/**
	 * Starts empty and is bound to the adapter in initData. setList replaces it, and failComplete
	 * reads its size.
	 */
	private List<FriendAddEntity> list;
	private NoticeFriendApprovalAdapter adapter;
	private PtrListView main_list;
	private ProgressBar fresh_progress;
	private String fid;
	private FinalDb db;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_frinend_approval;
		super.onCreate(savedInstanceState);
		fid = getIntent().getStringExtra("fid");
		db = FinalDb.create(this);
		
		initView();
		// Created before initData, because the adapter is built around this list and failComplete
		// later calls size on it.
		list = new ArrayList<FriendAddEntity>();
		// 更改为已读
		SqlInfo sqlInfo = new SqlInfo();
		sqlInfo.setSql(MsgViewSql.getInstance().updateHasView(
						StringUtils.getUid(), fid, "7"));
		db.exeSqlInfo(sqlInfo);
		// Sent after the database update, so any receiver of this action sees the conversation
		// already marked as viewed.
		Intent intent = new Intent();
		intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
		intent.putExtra("type", "1");
		intent.putExtra("uid", StringUtils.getUid());
		intent.putExtra("fid", fid);
		intent.putExtra("ftype", "7");
		
		sendBroadcast(intent);
		initData();
		initListener();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.tab_msg);
		top_content.setText(R.string.new_friend);
		main_list = (PtrListView) findViewById(R.id.main_list);
		main_list.setBackState(true);
		// The footer is hidden; only pull-to-refresh reloads the list.
		main_list.setFooterViewVisibility(View.GONE);
		fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);
	}

	public void initData() {
		adapter = new NoticeFriendApprovalAdapter(list, this, options);
		main_list.setAdapter(adapter);
		addHttpHandler(FriendHttp.getInstance().getUserApply(
				StringUtils.getUid(), this));
	}

	private void initListener() {
		// A right swipe-back takes the same path as the header back button, including the
		// CenterActivity check.
		main_list.setScrollRightBackListener(new ScrollRightBackListener() {
			
			@Override
			public void onBack() {
				leftClick();
			}
		});
		main_list.setOnPtrListViewListener(new PtrListView.OnPtrListViewListener() {

			@Override
			public void onRefresh() {
				addHttpHandler(FriendHttp.getInstance().getUserApply(
						StringUtils.getUid(), NoticeFriendApprovalActivity.this));
			}

			@Override
			public void onLoadMore() {
			}
		});
		main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FriendAddEntity friendAddEntity = (FriendAddEntity) parent
						.getItemAtPosition(position);
				if (friendAddEntity != null) {
					
					// An application with apply 0 opens MyinfoActivity with isApprpval set. Any
					// other value opens a chat if the applicant is already stored as a friend of
					// type 1, 2 or 3, and otherwise opens MyinfoActivity without that flag.
					if(friendAddEntity.getApply()==0){
						FriendEntity fEntity =new FriendEntity();
						fEntity.setUid(StringUtils.getUid());
						fEntity.setFid(friendAddEntity.getUid());
						fEntity.setGid(friendAddEntity.getGid()+"");
						fEntity.setMarkname(friendAddEntity.getMarkname());
						fEntity.setNickname(friendAddEntity.getNickname());
						fEntity.setHdurl(friendAddEntity.getHdurl());
						fEntity.setHeader(friendAddEntity.getHeader());
						Intent intent = new Intent();
						intent.setClass(activity, MyinfoActivity.class);
						intent.putExtra("fEntity", fEntity);
						intent.putExtra("isApprpval",true);
						// Request code 2; a RESULT_OK reloads the application list.
						activity.startActivityForResult(intent, 2);
					}else{
						String applyUid = friendAddEntity.getUid();
						// quotes in the id are doubled so they cannot break out of the SQL literal
						List<FriendEntity> flist = db.findAllByWhere(
								FriendEntity.class,
								"uid='" + StringUtils.getUid() + "' and fid='"
										+ (applyUid == null ? null : applyUid.replace("'", "''"))
										+ "' and type in ('1','2','3')");
						if (flist!=null && flist.size() > 0) {
							FriendEntity f = flist.get(0);
							Intent intent = new Intent();
							intent.setClass(activity,
									SendMsgActivity.class);
							intent.putExtra("uid", f.getUid());
							intent.putExtra("fid", f.getFid());
							intent.putExtra("ftype", f.getType());
							intent.putExtra("fname",
									StringUtils.getUsername(f));
							intent.putExtra("leftText", R.string.notice);
							activity.startActivity(intent);
							// This screen is finished so that backing out of the chat does not
							// return here.
							activity.finish();
						}else{
							FriendEntity fEntity =new FriendEntity();
							fEntity.setUid(StringUtils.getUid());
							fEntity.setFid(friendAddEntity.getUid());
							fEntity.setGid(friendAddEntity.getGid()+"");
							fEntity.setMarkname(friendAddEntity.getMarkname());
							fEntity.setNickname(friendAddEntity.getNickname());
							fEntity.setHdurl(friendAddEntity.getHdurl());
							fEntity.setHeader(friendAddEntity.getHeader());
							Intent intent = new Intent();
							intent.setClass(activity, MyinfoActivity.class);
							intent.putExtra("fEntity", fEntity);
							activity.startActivityForResult(intent, 2);
						}
					}
				}
			}
		});
	}

	/**
	 * Swaps only the adapter's data and leaves the list field as it was, so failComplete still
	 * judges emptiness by the earlier list.
	 */
	public void updateList(List<FriendAddEntity> list) {
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// With a count of 0 or 1, CenterActivity is started before finishing; with a count of 3
		// this just finishes.
		if(StringUtils.getRunningActivityNum(this)<=1){
			Intent intent = new Intent();
			intent.setClass(NoticeFriendApprovalActivity.this, CenterActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void leftClick() {
		if(StringUtils.getRunningActivityNum(this)<=1){
			Intent intent = new Intent();
			intent.setClass(NoticeFriendApprovalActivity.this, CenterActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Requests 1 and 2 are handled alike: on RESULT_OK the progress bar is shown and the
			// list is fetched again. setList and failComplete hide the bar.
			case 1:
				if (resultCode == RESULT_OK) {
					try {
						// 刷新
						fresh_progress.setVisibility(View.VISIBLE);
						addHttpHandler(FriendHttp.getInstance().getUserApply(
								StringUtils.getUid(), this));
					} catch (Exception e) {
					}

				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					try {
						// 刷新
						fresh_progress.setVisibility(View.VISIBLE);
						addHttpHandler(FriendHttp.getInstance().getUserApply(
								StringUtils.getUid(), this));
					} catch (Exception e) {
					}
					
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Returns true when no local row links the current uid to fid with type 2 or 3 and a gid other
	 * than -1 or -2; any match gives false.
	 */
	public Boolean checkingUser(String fid, String fgid, String fmarkname) {
		// quotes in the id are doubled so they cannot break out of the SQL literal
		List<FriendEntity> list = db.findAllByWhere(FriendEntity.class,
				"uid='" + StringUtils.getUid() + "' and fid='" + (fid == null ? null : fid.replace("'", "''")) + "' and type in ('2','3') and gid not in('-1','-2')");
		if (list.size() > 0) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Ends any refresh in progress before swapping in the new data. An empty list shows the
	 * no-content row, whether or not the loading row was drawn before.
	 */
	public void setList(List<FriendAddEntity> list){
		fresh_progress.setVisibility(View.GONE);
		freshComplete();
		this.list = list;
		adapter.setIsNullView(1);
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Stops the refresh and load-more indicators and hides the progress bar; setList calls it on
	 * every successful load.
	 */
	public void freshComplete() {
		main_list.stopRefresh();
		main_list.stopLoadMore();
		fresh_progress.setVisibility(View.GONE);
	}
	public void failComplete() {
		// Only an empty list switches the adapter's null view to 2. After a failed refresh,
		// existing rows stay visible.
		if(list.size()==0){
			adapter.setIsNullView(2);
			adapter.notifyDataSetChanged();
		}
		main_list.stopRefreshFail();
		main_list.stopLoadMore();
		fresh_progress.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each resume clears any notification shown under this tag and id, so it disappears
		// whenever the screen comes forward.
		notificationManager.cancel("id10000_notice", 3);
	}
}
