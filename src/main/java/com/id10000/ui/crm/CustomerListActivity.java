/*
 * Lets the user pick a customer and returns the choice to the caller. On start it requests
 * customer id/name pairs with an empty name filter, and the search icon repeats the request with
 * the typed name. Responses are parsed off the main thread and shown through a
 * CrmCustomerListAdapter built over the simpleEntities list. Tapping a row returns its id and
 * name, plus the flagid the screen was started with, as RESULT_OK. The back key and the title
 * button finish without setting a result.
 */
package com.id10000.ui.crm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.crm.CrmCustomerListAdapter;
import com.id10000.frame.common.GsonUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.crm.entity.CustomSimpleEntity;
import com.id10000.ui.crm.entity.CustomerListInfo;

import java.util.ArrayList;
import java.util.List;

public class CustomerListActivity extends BaseActivity implements View.OnClickListener{

	private ListView lv_customer;
	private String flagid;
	private LinearLayout llSearch;
	private EditText et_search;
	private CrmCustomerListAdapter adapter;
	/**
	 * Refilled in place on each non-empty result rather than replaced, so the adapter created over
	 * it is built only once.
	 */
	private List<CustomSimpleEntity> simpleEntities=new ArrayList<CustomSimpleEntity>();
	private String uid;
	private String coid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_customer_list;
		super.onCreate(savedInstanceState);
		// flagid is optional and is only echoed back in the result.
		flagid = getIntent().getStringExtra("flagid");
		uid = StringUtils.getUid();
		// uid and coid are read once here and reused for every request.
		coid = String.valueOf(StringUtils.getCoid());
		init();
		initView();
		initData();
		initListener();
	}
	
	private void init() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText("客户");
	}
	
	private void initView() {
		lv_customer = (ListView) findViewById(R.id.lv_customer);
		llSearch = (LinearLayout) findViewById(R.id.ll_search);
		et_search = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.icon_searchf).setOnClickListener(this);
	}

	private void initData() {
		// The first query sends an empty name. The search button cannot send an empty name later,
		// because it skips blank input.
		requestData("");
	}

	private void requestData(String name) {
		final AlertDialog dialog = UIUtil.createProgressDialogByText(activity, "正在查询");
		HttpUtils httpUtils = new HttpUtils();
		String url = URI.getRequestUrl(URI.Address.GETCUSTOMIDNAME);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("coid", coid);
		params.addQueryStringParameter("name", name);
		params.addQueryStringParameter("num", "20");
		params.addQueryStringParameter("dataType", "json");
		
		// Success hands the raw body to processData and then closes the dialog. The list itself
		// changes only after the background parse finishes.
		HttpHandler<String> httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("客户列表"+responseInfo.result);
				processData(responseInfo.result);
				dialog.dismiss();
			}
			// A network failure only closes the dialog, and the list keeps whatever it showed
			// before.
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
			}
		});
		addHttpHandler(httpHandler);
	}

	@SuppressLint("NewApi") protected void processData(String result) {
		AsyncTask<String, Void, List<CustomSimpleEntity>> asyncTask = new AsyncTask<String, Void, List<CustomSimpleEntity>>() {
			protected List<CustomSimpleEntity> doInBackground(String... params) {
				List<CustomSimpleEntity> data=null;
				try {
					CustomerListInfo listInfo = GsonUtils.jsonTobean(params[0], CustomerListInfo.class);
					// Only code 0 counts as success. Any other code, or any exception while
					// parsing, leaves data null.
					int code = listInfo.code;
					if (code==0) {
						data = listInfo.data;
					}
				} catch (Exception e) {
				}
				return data;
			};
			protected void onPostExecute(List<CustomSimpleEntity> result) {
				super.onPostExecute(result);
				// A null result (unparseable body, non-zero code or absent data) shows a failure
				// toast and leaves the list on screen unchanged.
				if (result==null) {
					UIUtil.toastByText("查询失败",Toast.LENGTH_SHORT);
				}
				if (result!=null) {
					// An empty result clears the list and refreshes the adapter if one exists.
					// Before the first non-empty result there is no adapter, so the ListView stays
					// empty.
					if (result.size()==0) {
						simpleEntities.clear();
						if (adapter!=null) {
							adapter.notifyDataSetChanged();
						}
						UIUtil.toastByText("没有查询到",Toast.LENGTH_SHORT);
					}else {
						// The first non-empty result creates the adapter and attaches it. Later
						// results swap the contents of simpleEntities and notify the adapter.
						if (adapter==null) {
							simpleEntities.addAll(result);
							adapter = new CrmCustomerListAdapter(activity, simpleEntities);
							lv_customer.setAdapter(adapter);
						}else {
							simpleEntities.clear();
							simpleEntities.addAll(result);
							adapter.notifyDataSetChanged();
						}
					}
				}
				
				
			};
		};
		// From Honeycomb on, the task runs on PhoneApplication.executorMian; older versions use
		// AsyncTask's default execute.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(PhoneApplication.executorMian, result);
		} else {
			asyncTask.execute(result);
		}
	}
	
	private void initListener() {
		lv_customer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CustomSimpleEntity simpleEntity = (CustomSimpleEntity) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("id", simpleEntity.getId());
				intent.putExtra("name", simpleEntity.getName());
				// flagid goes back only if the screen was started with a non-empty one.
				if (!TextUtils.isEmpty(flagid)) {
					intent.putExtra("flagid", flagid);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		llSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the search bar swaps the tip for the edit box, focuses it and opens the
				// soft keyboard. It sends no request by itself.
				llSearch.findViewById(R.id.ll_tip).setVisibility(View.GONE);
				llSearch.findViewById(R.id.et_search).setVisibility(View.VISIBLE);
				((EditText)llSearch.findViewById(R.id.et_search)).setHint("请输入客户名");
				llSearch.findViewById(R.id.et_search).requestFocus();
				UIUtil.openSoftKeyboard((EditText) llSearch.findViewById(R.id.et_search));
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.icon_searchf:
			// The query is trimmed, and a blank query sends nothing.
			String name = et_search.getText().toString().trim();
			if (!TextUtils.isEmpty(name)) {
				requestData(name);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Leaving by back or by the title button sets no result, so the caller receives
		// RESULT_CANCELED.
		finish();
	}
}
