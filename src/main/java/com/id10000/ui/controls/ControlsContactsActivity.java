package com.id10000.ui.controls;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.controls.ControlsContactsAdapter;
import com.id10000.adapter.controls.ControlsRecordAdapter;
import com.id10000.frame.common.DateUtil;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.controls.entity.CallLogBean;
import com.id10000.ui.controls.entity.ContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择联系人：手机通讯录或通话记录中选一个，确定后把名字和号码作为结果返回
 */
public class ControlsContactsActivity extends BaseActivity {

	private TextView tv_contacts, tv_record;
	private ListView lv_contacts, lv_record;
	private List<ContactBean> contactList;
	private List<CallLogBean> recordList;
	private ControlsContactsAdapter contactsAdapter;
	private ControlsRecordAdapter recordAdapter;
	private boolean showRecord = false;// 当前显示通话记录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_controls_contacts;
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.controls_contacts);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setVisibility(View.GONE);
		top_rightText.setText(R.string.confirm);

		tv_contacts = (TextView) findViewById(R.id.tv_contacts);
		tv_record = (TextView) findViewById(R.id.tv_record);
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);
		lv_record = (ListView) findViewById(R.id.lv_record);
	}

	private void initData() {
		contactList = getContacts();
		recordList = getCallLogs();
		contactsAdapter = new ControlsContactsAdapter(contactList, this, options);
		lv_contacts.setAdapter(contactsAdapter);
		recordAdapter = new ControlsRecordAdapter(recordList, this, options);
		lv_record.setAdapter(recordAdapter);
		showPage(false);
	}

	private void initListener() {
		tv_contacts.setOnClickListener(this);
		tv_record.setOnClickListener(this);
		lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				contactsAdapter.setSelectId(position);
				contactsAdapter.notifyDataSetChanged();
			}
		});
		lv_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				recordAdapter.setSelectId(position);
				recordAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 切换通讯录 / 通话记录
	 */
	private void showPage(boolean record) {
		showRecord = record;
		lv_contacts.setVisibility(record ? View.GONE : View.VISIBLE);
		lv_record.setVisibility(record ? View.VISIBLE : View.GONE);
		tv_contacts.setTextColor(getResources().getColor(record ? R.color.GRAY : R.color.BLACK));
		tv_record.setTextColor(getResources().getColor(record ? R.color.BLACK : R.color.GRAY));
	}

	/**
	 * 手机通讯录，按 sort_key 排序
	 */
	private List<ContactBean> getContacts() {
		List<ContactBean> list = new ArrayList<ContactBean>();
		String[] columns = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null,
				null, "sort_key COLLATE LOCALIZED asc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactBean bean = new ContactBean();
				bean.setContactId(cursor.getInt(0));
				bean.setDesplayName(cursor.getString(1));
				bean.setPhoneNum(cursor.getString(2));
				list.add(bean);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 手机通话记录，最近的在前
	 */
	private List<CallLogBean> getCallLogs() {
		List<CallLogBean> list = new ArrayList<CallLogBean>();
		String[] columns = new String[] { CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
				CallLog.Calls.DURATION, CallLog.Calls.TYPE };
		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, columns, null, null,
				CallLog.Calls.DEFAULT_SORT_ORDER);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CallLogBean bean = new CallLogBean();
				String number = cursor.getString(1);
				String name = cursor.getString(0);
				bean.setName(name == null || name.length() == 0 ? number : name);
				bean.setNumber(number);
				bean.setDate(DateUtil.longToString("MM-dd HH:mm", cursor.getLong(2)));
				bean.setDuration(cursor.getInt(3));
				// 系统的 1 呼入、2 呼出，列表用 1 呼出、2 呼入、3 未接
				switch (cursor.getInt(4)) {
				case CallLog.Calls.OUTGOING_TYPE:
					bean.setType(1);
					break;
				case CallLog.Calls.INCOMING_TYPE:
					bean.setType(2);
					break;
				case CallLog.Calls.MISSED_TYPE:
					bean.setType(3);
					break;
				default:
					bean.setType(0);
					break;
				}
				bean.setContent("  " + number);
				list.add(bean);
			}
			cursor.close();
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_contacts:
			showPage(false);
			break;
		case R.id.tv_record:
			showPage(true);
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
	protected void rightClick() {
		String name = null;
		String number = null;
		if (showRecord) {
			if (recordAdapter.getSelectId() >= 0 && recordAdapter.getItem(recordAdapter.getSelectId()) != null) {
				CallLogBean bean = recordAdapter.getItem(recordAdapter.getSelectId());
				name = bean.getName();
				number = bean.getNumber();
			}
		} else {
			if (contactsAdapter.getSelectId() >= 0 && contactsAdapter.getItem(contactsAdapter.getSelectId()) != null) {
				ContactBean bean = contactsAdapter.getItem(contactsAdapter.getSelectId());
				name = bean.getDesplayName();
				number = bean.getPhoneNum();
			}
		}
		if (number != null) {
			Intent intent = new Intent();
			intent.putExtra("name", name);
			intent.putExtra("number", number);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
}
