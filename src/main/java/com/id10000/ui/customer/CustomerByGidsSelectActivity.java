/*
 * Lists the customers of one group in a company and, on a tap, asks the server to hand the current
 * visitor session over to the chosen customer. onCreate reads every input from the launching
 * intent, then starts a CustomerMsgHttp request whose result comes back through setList. setList
 * posts to the main-thread handler, which builds the adapter. A tap is accepted only within three
 * minutes of the intent's time value and only for items whose state is "1"; choosing the current
 * uid is refused with a toast. Touches outside a focused search bar hide the soft keyboard.
 */
package com.id10000.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.CustomerByGidsSelectAdapter;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.CustomerMsgHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.customer.entity.CustomerGidsEntity;

import java.util.ArrayList;
import java.util.List;

public class CustomerByGidsSelectActivity extends BaseActivity{
	
	/**
	 * Replaced wholesale by setList; the handler reads whichever list is current when it runs.
	 */
	List<CustomerGidsEntity> list = new ArrayList<CustomerGidsEntity>();
	
	private Long coid;
	private FinalDb db;
	private String uniqueid;
	private String uid;
	private String gids;
	private String site_id;
	private int leftText;
	/**
	 * Start time in milliseconds supplied by the caller; with the default 0 the difference from
	 * the current time is far above 180000, so every tap is refused.
	 */
	private long time;
	
	private ListView main_list;
	private CustomerByGidsSelectAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		coid = getIntent().getLongExtra("coid", 0);
		uniqueid = getIntent().getStringExtra("uniqueid");
		uid = getIntent().getStringExtra("uid");
		gids = getIntent().getStringExtra("gids");
		site_id = getIntent().getStringExtra("site_id");
		leftText = getIntent().getIntExtra ("leftText",R.string.back);
		
		activity = this;
		layoutId = R.layout.activity_select_list;
		time = getIntent().getLongExtra("time", 0);
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		initView();
		initData();
		initListener();
	}
	private void initView(){
		
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		top_content.setText(R.string.select_customer);
		main_list = (ListView) findViewById(R.id.main_list);
	}
	private void initData(){
		// With coid missing (default 0) no request is sent and the list stays empty.
		if(coid>0){
			CustomerMsgHttp.getInstance().getCustomerByGids(coid+"", gids, CustomerByGidsSelectActivity.this);
		}
	}
	
	private void initListener(){
		main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int arg2, long id) {
				// a transfer is only allowed within three minutes
				if(System.currentTimeMillis()-time<=180000){
					CustomerGidsEntity customerGids = (CustomerGidsEntity)arg0.getItemAtPosition(arg2);
					// Items with any state other than "1" are ignored without a message.
					if(customerGids.getState().equals("1")){
						if(!StringUtils.isNotEmpty(site_id)){
							// The default is written back to the field, so later taps reuse it.
							site_id = "9";
						}
						// Requires the uid extra to be non-null; the target of the transfer is the
						// tapped item's uid.
						if(uid.equals(customerGids.getUid())){
							UIUtil.toastByText(activity, "不可以转接给自己", Toast.LENGTH_SHORT);
						}else{
							CustomerMsgHttp.getInstance().visitorLogin(uid, site_id, customerGids.getUid(), uniqueid, uid, coid+"", db, CustomerByGidsSelectActivity.this);
						}
					}
				}else{
					UIUtil.toastByText(activity, "您不能转接该客户", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	
	
	/**
	 * May be called off the main thread; the empty message moves adapter creation onto the
	 * handler's thread.
	 */
	public void setList (List<CustomerGidsEntity> list){
		this.list = list;
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Built as an instance field while the activity is constructed, so it is bound to the main
	 * looper; the message's what value is ignored and each message rebuilds the adapter from
	 * scratch.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			adapter = new CustomerByGidsSelectAdapter(list, CustomerByGidsSelectActivity.this);
			main_list.setAdapter(adapter);
		};
	};
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	protected void leftClick() {
		finish();
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSystemKeyBoard();
			}
		}
		// Always forwards the event, so hiding the keyboard never consumes a touch.
		return super.dispatchTouchEvent(ev);
	}


	/**
	 * Returns false only when the focused view is the search bar and the touch lies strictly
	 * inside its window rectangle. For a bar at left 0, top 100, size 300 by 50 (bottom 150), a
	 * touch at (10,120) keeps the keyboard, while (10,160) or exactly y 100 hides it.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean b = false;
		if (v != null && (v.getId() == R.id.searchbarHeadLy)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				b = false;
			} else {
				b = true;
			}
		} else {
			b = true;
		}
		return b;
	}


	public void hideSystemKeyBoard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		// Request code 1 with RESULT_OK closes this screen; other codes and results leave it open.
		case 1:
			if(resultCode == RESULT_OK){
				try {
					activity.finish();
				} catch (Exception e) {
				}
				
			}
			break;
		default:
				break;
		}
	}
}
