/*
 * Shows the user's discussion groups in a pull-to-refresh list, loaded from the local database and
 * optionally refreshed over the network. onCreateView runs GetDataTask with "1". Its background
 * query replaces addlist, and on the UI thread initPage copies addlist into list, which backs the
 * adapter. initPage then starts a background network fetch unless noflush is set.
 * flushDiscussionList runs the same query with "2" and only repaints. Request handlers are kept in
 * httpHandlerList so a pull to refresh or onPause can cancel all of them. The adapter's isNullView
 * is set to 1 for an empty list and to 2 after a failed refresh.
 */
package com.id10000.ui.friendlist;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.DiscussionListAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.sqlvalue.FriendSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.ptrlistview.PtrListView;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.http.DiscussionHttp;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.SendMsgActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiscussionFragment extends Fragment {
	private CenterActivity activity;
	private PtrListView listview;
	private DiscussionListAdapter adapter;
	/**
	 * This is the same list object given to the adapter, so it is cleared and refilled rather than
	 * reassigned; a new list would not reach the adapter.
	 */
	private List<FriendEntity> list = new ArrayList<FriendEntity>();
	/**
	 * Replaced wholesale by each query; if the query throws or db is null, the previous result
	 * stays.
	 */
	private List<FriendEntity> addlist = new ArrayList<FriendEntity>();
	private List<HttpHandler<String>> httpHandlerList = new ArrayList<HttpHandler<String>>();
	/**
	 * Copied from the activity in onCreateView; when true, initPage does not start a network
	 * fetch.
	 */
	private boolean noflush;
	private FinalDb db;

	public static DiscussionFragment newInstance() {
		DiscussionFragment fragment = new DiscussionFragment();
		return fragment;
	}

	public DiscussionFragment(){

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discussion, container, false);
		activity = (CenterActivity) getActivity();
		db = FinalDb.create(activity);
		noflush = activity.isNoflush();
		listview = (PtrListView) view.findViewById(R.id.main_discussionlist);
		listview.setFooterViewVisibility(View.GONE);
		adapter = new DiscussionListAdapter(list, activity);
		listview.setAdapter(adapter);
		initListener();
		// executeOnExecutor exists only from Honeycomb on, so older versions fall back to execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new GetDataTask().executeOnExecutor(PhoneApplication.executorMian, "1");
		} else {
			new GetDataTask().execute("1");
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Passing true stops the refresh indicator without a toast.
		onRefreshFail(true);
		stopHttpHandler();
	}

	private void initPage() {
		list.clear();
		if (addlist != null && addlist.size() > 0) {
			list.addAll(addlist);
		}
		// The empty state is set here only when no fetch follows; otherwise the fetch result
		// decides.
		if (list.size() < 1 && noflush) {
			adapter.isNullView = 1;
		}
		adapter.notifyDataSetChanged();
		if (!noflush) {
			doDiscussionHttp(true);
		}
	}

	private void initListener() {

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FriendEntity fEntity = (FriendEntity) parent.getItemAtPosition(position);
				if (fEntity != null) {
					Intent intent = new Intent();
					intent.setClass(activity, SendMsgActivity.class);
					intent.putExtra("uid",
							StringUtils.getUid());
					intent.putExtra("fid", fEntity.getFid());
					intent.putExtra("fname",
							StringUtils.getUsername(fEntity));
					intent.putExtra("ftype", fEntity.getType());
					activity.startActivityForResult(
							intent, 2);
				}
			}
		});


		listview.setOnPtrListViewListener(new PtrListView.OnPtrListViewListener() {
			@Override
			public void onRefresh() {
				// Cancels earlier requests first, so only this refresh's handler remains in the
				// list.
				stopHttpHandler();
				doDiscussionHttp(false);
			}

			@Override
			public void onLoadMore() {

			}
		});
	}

	public void doDiscussionHttp(boolean isbackground) {
		addHttpHandler(DiscussionHttp.getInstance().getDiscusstion(StringUtils.getUid(), db, this
				, isbackground));
	}

	public void flushDiscussionList() {
		// The task's result touches the adapter, so nothing is started once the fragment is
		// detached.
		if(isAdded()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new GetDataTask().executeOnExecutor(PhoneApplication.executorMian, "2");
			} else {
				new GetDataTask().execute("2");
			}
		}
	}

	public void flushDiscussionListPage() {
		list.clear();
		if (addlist != null && addlist.size() > 0) {
			list.addAll(addlist);
		}
		// Unlike initPage, this marks an empty list whatever noflush is.
		if (list.size() < 1) {
			adapter.isNullView = 1;
		}
		adapter.notifyDataSetChanged();
	}

	public void onRefreshComplete() {
		listview.stopRefresh();
	}

	/**
	 * For a user refresh (false), a toast is always shown and an empty list is marked failed. For
	 * a background call (true), there is no toast, and an empty list is marked only if isNullView
	 * is still 0, so an empty state already shown is kept.
	 */
	public void onRefreshFail(boolean isbackground){
		listview.stopRefreshFail();
		if(!isbackground) {
			UIUtil.toastById(R.string.refresh_fail, Toast.LENGTH_SHORT);
			if (list.size() < 1) {
				adapter.isNullView = 2;
				adapter.notifyDataSetChanged();
			}
		}else{
			if(list.size() < 1 && adapter.isNullView == 0){
				adapter.isNullView = 2;
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void updateView() {
	}

	public void addHttpHandler(HttpHandler<String> httpHandler) {
		httpHandlerList.add(httpHandler);
	}

	/**
	 * iterator.remove allows removal during the loop without a ConcurrentModificationException,
	 * leaving the list empty.
	 */
	public void stopHttpHandler() {
		Iterator<HttpHandler<String>> iterator = httpHandlerList.iterator();
		while (iterator.hasNext()) {
			HttpHandler<String> httpHandler = iterator.next();
			httpHandler.cancel();
			iterator.remove();
		}
	}

	// Loads the discussion list from the local db; "1" builds the initial page, "2" refreshes it
	private class GetDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				if (db != null) {
					addlist = db.findAllBySql(FriendEntity.class, FriendSql.getInstance().findDiscussionList(StringUtils.getUid()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Passes the mode string through to onPostExecute, which runs on the UI thread.
			return params[0];
		}
		@Override
		protected void onPostExecute(String result) {
			if("1".equals(result)){
				initPage();
			}else if("2".equals(result)){
				// Only the "2" path checks attachment here; the "1" path runs initPage directly.
				if(isAdded()) {
					flushDiscussionListPage();
				}
			}
		}
	}
}
