/*
 * Shows the list of intent customers (invite "1") in a pull-to-refresh list and fetches pages from
 * CrmHttp.getCustomList, passing this fragment in each call. The view is inflated once and reused
 * across onCreateView calls. The first request is sent from onResume. Later requests come from
 * pull-down, which restarts at page 1, and pull-up, which asks for the next page. updateList
 * merges each page into the shared list. The query filters (view, search, level, page, num and
 * others) are fields from the base class.
 */
package com.id10000.ui.crm.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.id10000.R;
import com.id10000.adapter.crm.CrmCustomAdapter;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.ptrlistview.PtrListView;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.http.CrmHttp;
import com.id10000.ui.crm.CrmWebActivity;
import com.id10000.ui.crm.base.CrmBaseFragment;
import com.id10000.ui.crm.entity.CrmCustomerEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户--意向客户
 * 
 */
public class CrmCustIntentFragment extends CrmBaseFragment {
	private long coid;// 公司id
	private String uid; // 用户id

	/**
	 * Sent as the invite value in every request this fragment makes.
	 */
	private String invite = "1";// 意向客户
	private String name = "";
	/**
	 * Rows build up here across pages, and the adapter is handed this same list.
	 */
	List<CrmCustomerEntity> list = new ArrayList<CrmCustomerEntity>();
	
	private CrmCustomAdapter adapter;

	private View mFragmentView;

	// 是否已经加载了第一次
	private boolean isHasLoadOne = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		uid = StringUtils.getUid();
		coid = StringUtils.getCoid();
		// After the first creation the cached view is reused, so the view lookups and startLoad
		// are skipped. The listeners and a new adapter are still attached on every call.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(
					R.layout.fragment_crm_customer, container, false);
			lv_list = (PtrListView) mFragmentView.findViewById(R.id.lv_list);
			view_lodding = mFragmentView.findViewById(R.id.view_lodding);
			view_failloading = mFragmentView
					.findViewById(R.id.view_failloading);
			startLoad();
		}
		initListener();
		adapter = new CrmCustomAdapter(list, levelEntities, activity,1);
		lv_list.setAdapter(adapter);
		// A reused view may still be attached to its old parent; detaching it avoids Android's
		// "child already has a parent" error when it is returned.
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// isHasLoadOne is set only after the request is added, so the first load runs once however
		// often the fragment resumes.
		if (!isHasLoadOne) {
			// The first load sends "0" for start and end instead of the fields, and its callback
			// reacts only to failures.
			addHttpHandler(CrmHttp.getInstance().getCustomList(uid, "" + coid,
					view, search, invite, select_flg, "" + level, time_type, "0",
					"0", page, "" + num, name, this,
					new CrmHttp.CrmRequestResultCallBack() {
						@Override
						public void requestResult(String resultStr, JSONArray datas) {
							// This callback handles only failures: an empty response, a code
							// other than "0", or a reply that cannot be parsed.
							if (TextUtils.isEmpty(resultStr)){
								loadFailed();
							}else{
								try {
									JSONObject joball = new JSONObject(resultStr);
									String code = joball.getString("code");
									if (!"0".equals(code)){
										loadFailed();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									loadFailed();
								}
							}
						}
			}));
			isHasLoadOne = true;
		}
	}
	
	private void initListener() {
		lv_list.setOnPtrListViewListener(new PtrListView.OnPtrListViewListener() {

			@Override
			public void onRefresh() {
				// 下拉刷新
				pullDownToRefresh();
			}

			@Override
			public void onLoadMore() {
				// 上拉加载更多
				pullUpToRefresh();
			}
		});
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks are ignored while no rows are loaded.
				if (list.size() == 0) return;
				CrmCustomerEntity crmCustomerEntity = (CrmCustomerEntity) parent
						.getItemAtPosition(position);
				// Only rows with a non-empty url open CrmWebActivity, with the name passed as
				// "contentText".
				if (StringUtils.isNotEmpty(crmCustomerEntity.getUrl())) {
					Intent intent = new Intent(activity, CrmWebActivity.class);
					intent.putExtra("url", crmCustomerEntity.getUrl());
					intent.putExtra("contentText", crmCustomerEntity.getName());
					activity.startActivity(intent);
				}
			}
		});
	}
	

	/**
	 * 下拉刷新
	 */
	@Override
	public void pullDownToRefresh() {
		super.pullDownToRefresh();

		// Earlier requests are stopped before page is reset and a new page-1 request is added.
		stopHttpHandler();
		page = 1;

		LogUtils.d("客户刷新uid=" + uid + "coid="
				+ coid + "view=" + view + "search=" + search + "invite="
				+ invite  + "time_type="
				+ "level=" + level + time_type + "start=" + start + "end="
				+ end + "page=" + page + "num=" + num + "name=" + name);
		addHttpHandler(CrmHttp.getInstance().getCustomList(uid, "" + coid,
				view, search, invite, select_flg, "" + level, time_type, "" + start,
				"" + end, page, "" + num, name, this, null));

	}

	// 上拉加载更多
	public void pullUpToRefresh() {

		stopHttpHandler();
		// page is advanced before the request, so the current page 2 becomes a request for page 3.
		page++;
		addHttpHandler(CrmHttp.getInstance().getCustomList(uid, "" + coid,
				view, search, invite, select_flg, "" + level, time_type, "" + start,
				"" + end, page, "" + num, name, this, null));
	}

	@Override
	public void updateList(List<CrmCustomerEntity> list2, int page) {
		finishLoad();
		// A page-1 result replaces the old rows instead of adding to them.
		if (page == 1) {// 清空
			list.clear();
		}
		// A short page ends load-more. With num 20, 12 rows sets PULL_FROM_START only, while 20
		// rows keeps BOTH.
		if (list2.size() < num) {
			lv_list.setMode(lv_list.PULL_FROM_START);
		} else {
			lv_list.setMode(lv_list.BOTH);
		}
		setListInfo(list2);

		list.addAll(list2);
		adapter.setList(list);
		adapter.setLevelEntities(levelEntities);
		adapter.setAccessLookLevel(hasAccessLevel);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void freshComplete() {
		super.freshComplete();
		// Stops the list's refresh indicator after the base class has handled completion.
		lv_list.stopRefresh();
	}

}
