/*
 * Shows a CRM notice list and a full-screen popup grid of quick-create actions. onCreate sets the
 * base class fields, then opens the database, finds the views, fills the list with one sample
 * birthday reminder, and wires the add button. A click on the add button reaches onClick and opens
 * the popup. In the popup, grid positions 0, 1 and 3 start other screens and the close button
 * dismisses it.
 */
package com.id10000.ui.crm;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.id10000.R;
import com.id10000.adapter.crm.CrmNoticeAdapter;
import com.id10000.adapter.crm.CrmNoticeFunctionAdapter;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.contacts.ContactsFriendsActivity;
import com.id10000.ui.controls.ControlsContactsActivity;
import com.id10000.ui.controls.ControlsMapActivity;
import com.id10000.ui.crm.entity.Function;
import com.id10000.ui.customer.entity.CustomerGroupEntity;

import java.util.ArrayList;
import java.util.List;

public class CrmNoticeActivity extends BaseActivity {

	private Button bt_add;
	
	private ListView lv_list;
	
	private CrmNoticeAdapter adapter;
	
	private PopupWindow mPopWin;

	private RelativeLayout layout;

	private FinalDb db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These fields are filled before super.onCreate, and views are looked up only after it, in
		// initView.
		activity = this;
		layoutId = R.layout.activity_crm_notice;
		super.onCreate(savedInstanceState);
		init();
		initView();
		initDate();
		initListener();
	}

	private void init() {
		db = FinalDb.create(this);
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(com.id10000.R.string.crm);
		
		bt_add = (Button) findViewById(R.id.bt_add);
		lv_list = (ListView) findViewById(R.id.lv_list);
	}

	/**
	 * The list holds one fixed sample entry with set text, not data read from db.
	 */
	private void initDate() {
		List<CustomerGroupEntity> list = new ArrayList<CustomerGroupEntity>();
		CustomerGroupEntity entity = new CustomerGroupEntity();
		entity.setCreate_time("昨天 11：20");
		entity.setName("生日提醒");
		entity.setTotal("明天过生日");
		list.add(entity);
		adapter = new CrmNoticeAdapter(list, CrmNoticeActivity.this);
		lv_list.setAdapter(adapter);
	}

	private void initListener() {
		bt_add.setOnClickListener(this);
	}

	/**
	 * Each call inflates a new layout and replaces mPopWin with a new focusable window that fills
	 * the screen and is centred on rl_top. The grid tiles come from getListFunction, in the same
	 * order.
	 */
	public void openCrm() {
		
		layout = (RelativeLayout) LayoutInflater.from(activity).inflate(
				R.layout.popup_crm_notice, null);

		final GridView gv_selection = (GridView) layout
				.findViewById(R.id.gv_selection);

		final Button bt_close = (Button) layout.findViewById(R.id.bt_close);

		mPopWin = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// A background drawable is set so the window can be dismissed by an outside touch or by
		// the back key on older platform versions.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopWin.showAtLocation(rl_top, Gravity.CENTER, 0, 0);
		mPopWin.update();
		
		gv_selection.setAdapter(new CrmNoticeFunctionAdapter(
				getListFunction(), activity));
		gv_selection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only positions 0, 1 and 3 start a screen: map, controls contacts and contacts
				// friends. All other tiles do nothing.
				if (position == 0) {
					Intent intent = new Intent();
					intent.setClass(activity, ControlsMapActivity.class);
					activity.startActivity(intent);
				} else if (position == 1) {
					Intent intent = new Intent();
					intent.setClass(activity, ControlsContactsActivity.class);
					activity.startActivity(intent);
				} else if (position == 3) {
					Intent intent = new Intent(activity,
							ContactsFriendsActivity.class);
					startActivity(intent);
				}
			}
		});

		bt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWin.dismiss();
			}
		});
		
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});

	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first; only bt_add is handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_add:
			openCrm();
			break;
		default:
			break;
		}
	}

	@Override
	protected void leftClick() {
		finish();
	}

	/**
	 * Back finishes the activity the same way the left top button does.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void rightClick() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Eight tiles; each url is the same text as the title. The list order sets the grid positions
	 * that the item click listener tests.
	 */
	private List<Function> getListFunction() {
		List<Function> list = new ArrayList<Function>();
		Function function = new Function();
		function.setImageId(R.drawable.crm_new_clients_btn);
		function.setTitle("新建客户");
		function.setUrl("新建客户");
		list.add(function);

		function = new Function();
		function.setImageId(R.drawable.crm_new_contracts_btn);
		function.setTitle("新建合同");
		function.setUrl("新建合同");
		list.add(function);

		function = new Function();
		function.setImageId(R.drawable.crm_new_chance_btn);
		function.setTitle("新建机会");
		function.setUrl("新建机会");
		list.add(function);

		function = new Function();
		function.setImageId(R.drawable.crm_new_backsection_btn);
		function.setTitle("新建回款计划");
		function.setUrl("新建回款计划");
		list.add(function);

		function = new Function();
		function.setImageId(R.drawable.crm_new_task_btn);
		function.setTitle("新建任务提醒");
		function.setUrl("新建任务提醒");
		list.add(function);

		function = new Function();
		function.setImageId(R.drawable.crm_new_sweepcards_btn);
		function.setTitle("扫名片");
		function.setUrl("扫名片");
		list.add(function);

		function = new Function();
		function.setImageId(R.drawable.crm_new_sendmessage_btn);
		function.setTitle("发送短信");
		function.setUrl("发送短信");
		list.add(function);

		function = new Function();
		function.setImageId(R.drawable.crm_new_trend_btn);
		function.setTitle("发布动态");
		function.setUrl("发布动态");
		list.add(function);

		return list;
	}
	

}
