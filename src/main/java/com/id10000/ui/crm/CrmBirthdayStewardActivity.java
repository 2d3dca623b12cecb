/*
 * Shows customers with birthdays as a paged pull-to-refresh list, 20 per request. Each request to
 * CrmHttp.getTouchBirthDay sends company id, user id, the current time in seconds, a page number
 * and the count, and passes this activity along. Results come back through initEntity, then
 * freshFinished or failComplete. Pull-to-refresh starts again at page 1 and replaces the rows,
 * while load-more adds rows. Tapping a customer offers dial or SMS, and the top-right popup opens
 * the CRM home or reminders.
 */
package com.id10000.ui.crm;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.crm.CrmBirthdayStewardAdapter;
import com.id10000.frame.common.DensityUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.popu.ActionItem;
import com.id10000.frame.ui.popu.DefinePopu;
import com.id10000.frame.ui.ptrlistview.PtrListView;
import com.id10000.http.CrmHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.crm.entity.CrmCustomerEntity;
import com.id10000.ui.crm.reminder.CrmReminderActivity;

import java.util.ArrayList;
import java.util.List;

public class CrmBirthdayStewardActivity extends BaseActivity implements View.OnClickListener {
	private String uid, coid;
	/**
	 * The next page to request; initHttp uses it and then adds one.
	 */
	private int page = 1;
	private final int num = 20;
	private PtrListView ptrflv_birth_steward;
	private CrmBirthdayStewardAdapter adapter;
	/**
	 * Unix time in seconds, taken again before every request.
	 */
	private long time;
	private List<CrmCustomerEntity> birthList;
	private ProgressBar fresh_progress;
	/**
	 * The last clicked view, kept as the anchor for the popup in rightClick.
	 */
	private View v1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		BACK_STATE = true;
		layoutId = R.layout.activity_birthday_steward;
		super.onCreate(savedInstanceState);
		initView();
		initHeader();
		initData();
		addListener();
		// The first load replaces rows (fresh = true) and starts with page 1.
		initHttp(true);
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.birthday_steward);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setBackgroundResource(R.drawable.top_rigth_point_btn);

		ptrflv_birth_steward = (PtrListView) findViewById(R.id.ptrflv_birth_steward);
		fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);
		fresh_progress.setVisibility(View.VISIBLE);
		birthList = new ArrayList<CrmCustomerEntity>();

	}

	private void initHeader() {
		View view = View.inflate(activity, R.layout.item_birthday_steward_header, null);
		ptrflv_birth_steward.addHeaderView(view);
	}

	private void initData() {
		uid = StringUtils.getUid();
		coid = StringUtils.getCoid() + "";
		time = System.currentTimeMillis() / 1000;
		adapter = new CrmBirthdayStewardAdapter(birthList, CrmBirthdayStewardActivity.this);
		ptrflv_birth_steward.setAdapter(adapter);
	}

	private void addListener() {
		ptrflv_birth_steward.setOnPtrListViewListener(new PtrListView.OnPtrListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh goes back to page 1 so the next result replaces the list.
				page = 1;
				time = System.currentTimeMillis() / 1000;
				initHttp(true);
			}

			@Override
			public void onLoadMore() {
				// initHttp 已经把页码加一
				time = System.currentTimeMillis() / 1000;
				initHttp(false);
			}
		});
		ptrflv_birth_steward.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 are not customer rows, so customer i is at position i + 2; for
				// example, position 2 opens birthList[0].
				if (position > 1 && birthList.size() > 0) {
					CrmCustomerEntity entity = birthList.get(position - 2);
					showSelectCallPhone(entity);
				}
			}
		});

	}

	/**
	 * The dialog is shown first, then its content view and full-width layout are applied to its
	 * window.
	 */
	public void showSelectCallPhone(CrmCustomerEntity entity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		View view = View.inflate(activity, R.layout.crm_birth_call_phone, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_phone_num = (TextView) view.findViewById(R.id.tv_phone_num);
		ImageView iv_phone_action = (ImageView) view.findViewById(R.id.iv_phone_action);
		ImageView iv_sms_action = (ImageView) view.findViewById(R.id.iv_sms_action);

		final String mobile = entity.getMobile();
		String name = entity.getCname();
		tv_name.setText(name);
		tv_phone_num.setText(mobile);
		iv_phone_action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// place the call.
				Uri telUri = Uri.parse("tel:" + mobile);
				Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
				startActivity(intent);
			}
		});

		iv_sms_action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri smsToUri = Uri.parse("smsto:" + mobile);
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				// The SMS screen opens addressed to the customer with an empty body.
				intent.putExtra("sms_body", "");
				startActivity(intent);
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	}

	/**
	 * A fresh result clears the rows before adding; a non-fresh one adds to them. Load-more is
	 * allowed only when the list holds at least 6 rows, so 5 rows after a refresh allow only
	 * pull-to-refresh. An empty or null result keeps the rows and also turns load-more off.
	 */
	public void initEntity(List<CrmCustomerEntity> list, boolean fresh) {
		if (list != null && list.size() > 0) {
			if (fresh) {
				birthList.clear();
			}
			birthList.addAll(list);
			if (birthList.size() < 6) {// 每页默认20条数据
				ptrflv_birth_steward.setMode(ptrflv_birth_steward.PULL_FROM_START);
			} else {
				ptrflv_birth_steward.setMode(ptrflv_birth_steward.BOTH);
			}
			adapter.notifyDataSetChanged();
		} else {
			ptrflv_birth_steward.setMode(ptrflv_birth_steward.PULL_FROM_START);
		}
	}

	/**
	 * Any earlier request handler is stopped first. page++ sends the current page and then
	 * advances, so a refresh sends page 1 and leaves page at 2.
	 */
	private void initHttp(boolean fresh) {
		stopHttpHandler();
		CrmHttp.getInstance().getTouchBirthDay(coid, uid, time, page++, num, this, fresh);
	}

	/**
	 * Empty-list view state 1 is set only when no rows were loaded at all.
	 */
	public void freshFinished() {
		if (birthList.size() == 0) {
			adapter.setIsNullView(1);
			adapter.notifyDataSetChanged();
		}
		ptrflv_birth_steward.stopRefresh();
		ptrflv_birth_steward.stopLoadMore();
		fresh_progress.setVisibility(View.GONE);
	}

	public void failComplete() {
		// The failure view (state 2) is set even when earlier rows are still shown.
		// The page that failed is requested again next time.
		page--;
		adapter.setIsNullView(2);
		adapter.notifyDataSetChanged();
		ptrflv_birth_steward.stopLoadMore();
		ptrflv_birth_steward.stopRefreshFail();
		fresh_progress.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Stored before the base handler runs so that rightClick has a view to anchor on.
		v1 = v;
		super.onClick(v);
	}

	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	protected void rightClick() {
		DefinePopu definePopu = new DefinePopu(activity, R.layout.popu_contentview);
		ActionItem action1 = new ActionItem(activity, "首页", R.drawable.crm_home, 1);
		ActionItem action2 = new ActionItem(activity, "提醒", R.drawable.crm_reminder_colock, 2);
		definePopu.addAction(action1);
		definePopu.addAction(action2);
		definePopu.setMarginAddition(DensityUtil.dip2px(activity, 5));
		definePopu.setAnimationStyle(R.style.popupwindow_fade);

		definePopu.show(v1);
		definePopu.setItemOnClickListener(new DefinePopu.OnPopuItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				// Action id 1 opens CRM home and id 2 opens reminders; the popup closes after any
				// non-null item.
				if (item != null) {
					Intent intent;
					switch (item.getId()) {
					case 1:
						intent = new Intent(activity, CrmMainActivity.class);
						activity.startActivity(intent);
						break;
					case 2:
						startActivity(new Intent(activity, CrmReminderActivity.class));
						break;
					}
					definePopu.dismiss();
				}
			}
		});
	}
}
