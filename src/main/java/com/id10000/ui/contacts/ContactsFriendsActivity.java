package com.id10000.ui.contacts;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.contacts.ContactsFriendsAdapter;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.ContactsFriendsHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.controls.entity.ContactBean;
import com.id10000.ui.register.RegisterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFriendsActivity extends BaseActivity {
	private FinalDb db;
	private List<ContactBean> list;
	private UserEntity uEntity;
	private Map<String, ContactBean> contactIdMap = new HashMap<String, ContactBean>();
	private AsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象
	private ListView lv_list;
	private EditText et_search;
	private LinearLayout fl_content, ll_no_content, ll_off;
	private Button b_open, b_setting, bt_retry;
	private ContactsFriendsAdapter adapter;
	private LinearLayout no_content;
	private AsyncQueryHandler asyncQueryHandlerSearch;

	private Map<String, UserEntity> mapUE = new HashMap<String, UserEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Initialises the database handle, query handlers and current user before initDate reads
		// uEntity.
		activity = this;
		layoutId = R.layout.activity_contacts_friends;
		super.onCreate(savedInstanceState);
		init();
		// 设置顶部导航栏
		initView();
		initDate();
		initListener();
	}

	private void init() {
		db = FinalDb.create(this);
		asyncQueryHandler = new MyAsyncQueryHandler(
				activity.getContentResolver());
		asyncQueryHandlerSearch = new MyAsyncQueryHandlerSsearch(
				activity.getContentResolver());
		List<UserEntity> ulist = db.findAllByWhere(UserEntity.class, "uid='"
				+ StringUtils.getUid() + "'");
		if (ulist != null && ulist.size() > 0) {
			uEntity = ulist.get(0);
		}
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.contacts_friends);

		lv_list = (ListView) findViewById(R.id.lv_list);
		fl_content = (LinearLayout) findViewById(R.id.fl_content);
		ll_no_content = (LinearLayout) findViewById(R.id.ll_no_content);
		b_open = (Button) findViewById(R.id.b_open);
		b_setting = (Button) findViewById(R.id.b_setting);
		ll_off = (LinearLayout) findViewById(R.id.ll_off);
		bt_retry = (Button) findViewById(R.id.bt_retry);
		et_search = (EditText) findViewById(R.id.et_search);
		no_content = (LinearLayout) findViewById(R.id.no_content);
	}

	/**
	 * Contacts are only read once the user has a bound phone; an empty tel or "0" counts as
	 * unbound and opens registration with request code 1, handled in onActivityResult.
	 */
	private void initDate() {
		if (StringUtils.isNotEmpty(uEntity.getTel())
				&& !uEntity.getTel().equals("0")) {
			fl_content.setVisibility(View.VISIBLE);

			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

			String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
					ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };

			// Sorts by the locale-aware sort key so names appear in alphabetical order, and the
			// first occurrence of a duplicated number is kept.
			asyncQueryHandler.startQuery(0, null, uri, projection, null, null,
					"sort_key COLLATE LOCALIZED asc"); // 按照sort_key升序查詢

		} else {
			fl_content.setVisibility(View.GONE);
			Intent intent = new Intent();
			intent.setClass(activity, RegisterActivity.class);
			intent.putExtra("bindPhone", true);
			activity.startActivityForResult(intent, 1);

		}
	}

	private void initListener() {
		bt_retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initDate();
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String searchText = et_search.getText().toString();
				Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

				String[] projection = {
						ContactsContract.CommonDataKinds.Phone._ID,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
						ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };

				// An empty search box gives the pattern "%%", which matches every row. data1 is
				// the phone number column for Phone rows.
				asyncQueryHandlerSearch.startQuery(0, null, uri, projection,
						"display_name like ? or " + "data1 like ?",
						new String[] { "%" + searchText + "%",
								"%" + searchText + "%" },
						"sort_key COLLATE LOCALIZED asc");
			}
		});
	}

	/** 异步查询联系人数据库类 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (cursor != null && cursor.getCount() > 0) {
				fl_content.setVisibility(View.VISIBLE);
				ll_no_content.setVisibility(View.GONE);
				ll_off.setVisibility(View.GONE);
				contactIdMap = new HashMap<String, ContactBean>();
				list = new ArrayList<ContactBean>();
				cursor.moveToFirst(); // 游标移动到第一项

				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < cursor.getCount(); i++) {

					cursor.moveToPosition(i);
					// Column indices follow the projection order (0 _ID, 1 name, 2 number, 3 sort
					// key, 4 contact id, 5 photo id, 6 lookup key), so reorder both together.
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);

					// Strips spaces, dashes and "+86" as the upload does, so different spellings of
					// one number share a map key and match the number sent, e.g. "+86 138-0000 0000"
					// becomes "13800000000".
					number = StringUtils.fomatPhoneNumber(number);

					// Every row goes into the upload, including duplicates and short numbers; only
					// the displayed list is filtered below.
					try {
						JSONObject josn = new JSONObject();
						josn.put("n", name);
						josn.put("t", StringUtils.fomatPhoneNumber(number));
						jsonArray.put(josn);
					} catch (JSONException e) {

						e.printStackTrace();
					}

					// 跳过重复或过短的号码
					if (!contactIdMap.containsKey(number)
							&& StringUtils.isNotEmpty(number)
							&& number.length() > 4) {
						ContactBean bean = new ContactBean();
						bean.setDesplayName(name);
						bean.setPhoneNum(number);
						bean.setSortKey(sortKey);
						bean.setPhotoId(photoId);
						bean.setLookUpKey(lookUpKey);
						list.add(bean);

						contactIdMap.put(number, bean);
					}
				}
				// 上传联系人
				addHttpHandler(ContactsFriendsHttp.getInstance()
						.getContactsFriends(StringUtils.getUid(),
								jsonArray.toString(), activity, db,
								new ContactsFriendsHttp.GetContactsFriendsListerner() {
									// Created in onStart, so every callback below dismisses this
									// same dialog.
									Dialog dialog;

									@Override
									public void onStart() {
										dialog = UIUtil
												.createProgressDialogById(
														activity,
														R.string.finding);
									}

									@Override
									public void onSuccess(
											Map<String, UserEntity> map) {
										dialog.dismiss();
										updateList(map);
									}

									@Override
									public void onFailure(String errMsg) {
										offView();
										dialog.dismiss();
										UIUtil.toastByText(activity, errMsg, Toast.LENGTH_SHORT);
									}

									@Override
									public void onNeterr() {
										offView();
										dialog.dismiss();
										UIUtil.toastById(activity,
												R.string.netexc, Toast.LENGTH_SHORT);
									}
								}));

			} else {
				fl_content.setVisibility(View.GONE);
				ll_no_content.setVisibility(View.VISIBLE);
				ll_off.setVisibility(View.GONE);

				b_open.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						initDate();

					}
				});
				b_setting.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 进入系统设置界面
						Intent intent = new Intent(
								android.provider.Settings.ACTION_SETTINGS);
						activity.startActivity(intent);
					}
				});

			}
			super.onQueryComplete(token, cookie, cursor);
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Places contacts that matched a registered user first, then the rest, both in their original
	 * order. A blank-named bean is inserted between the two groups, e.g. 3 matches and 5 others
	 * give a list of 9 with the blank bean at index 3.
	 */
	public void updateList(final Map<String, UserEntity> map) {

		if (list.size() > 0) {
			// Kept so search results can be matched again without another upload.
			mapUE = map;

			List<ContactBean> tempList = new ArrayList<ContactBean>();

			for (int i = 0; i < list.size(); i++) {

				if (map.containsKey(list.get(i).getPhoneNum())) {
					UserEntity ue = map.get(list.get(i).getPhoneNum());

					ContactBean bean = list.get(i);
					list.get(i).setHdurl(ue.getHdurl());
					list.get(i).setHeader(ue.getHeader());
					list.get(i).setUid(ue.getUid());
					tempList.add(list.get(i));
				}
			}

			for (int i = 0; i < list.size(); i++) {
				if (!map.containsKey(list.get(i).getPhoneNum())) {
					tempList.add(list.get(i));
				}
			}
			// Counts only the leading run of entries with a uid, which is where the separator
			// goes; with no matches nothing is inserted.
			int num = 0;
			for (int i = 0; i < tempList.size(); i++) {
				if (StringUtils.isNotEmpty(tempList.get(i).getUid())) {
					num++;
				} else {
					break;
				}

			}
			if (num != 0) {
				ContactBean cBean = new ContactBean();
				cBean.setDesplayName("");
				tempList.add(num, cBean);

			}
			

			if (adapter == null) {
				adapter = new ContactsFriendsAdapter(tempList, activity,
						options);
				lv_list.setAdapter(adapter);
			} else {
				adapter.setList(tempList);
				adapter.notifyDataSetChanged();
			}

			no_content.setVisibility(View.GONE);
			lv_list.setVisibility(View.VISIBLE);
		} else {
			no_content.setVisibility(View.VISIBLE);
			lv_list.setVisibility(View.GONE);
			if (adapter == null) {

				adapter = new ContactsFriendsAdapter(list, activity, options);
				lv_list.setAdapter(adapter);
			} else {
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Shows the offline panel, whose retry button reruns initDate.
	 */
	public void offView() {
		ll_off.setVisibility(View.VISIBLE);
		fl_content.setVisibility(View.GONE);
		ll_no_content.setVisibility(View.GONE);

	}

	/**
	 * 取sort_key的首字母
	 */
	private String getAlpha(String str) {
		String sortStr = "#";
		if (str == null) {
			return sortStr;
		}
		if (str.trim().length() == 0) {
			return sortStr;
		}
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			sortStr = (c + "").toUpperCase();
		} else {
			sortStr = "#";
		}
		return sortStr;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// On RESULT_OK the new number is saved locally and the contact query is run again.
			// Any other result closes the screen, since it cannot work without a bound phone.
			if (resultCode == RESULT_OK) {
				String tel = data.getStringExtra("tel");
				uEntity.setTel(tel);
				db.update(uEntity);
				initDate();

			} else {
				finish();

			}
			break;

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		}
	}

	protected void leftClick() {

		StringUtils.hideSystemKeyBoard(activity);
		// When this is the only running activity, the centre screen is opened first so that going
		// back does not leave the app.
		if (StringUtils.getRunningActivityNum(this) <= 1) {
			Intent intent = new Intent();
			intent.setClass(activity, CenterActivity.class);
			startActivity(intent);
		}
		finish();

	}

	@Override
	public void onBackPressed() {
		StringUtils.hideSystemKeyBoard(activity);
		if (StringUtils.getRunningActivityNum(this) <= 1) {
			Intent intent = new Intent();
			intent.setClass(activity, CenterActivity.class);
			startActivity(intent);
		}
		finish();
	}

	protected void rightClick() {

		initDate();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Rebuilds the displayed list from a filtered query and reuses the last server match map; it
	 * never uploads.
	 */
	private class MyAsyncQueryHandlerSsearch extends AsyncQueryHandler {

		public MyAsyncQueryHandlerSsearch(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (cursor != null && cursor.getCount() > 0) {

				list = new ArrayList<ContactBean>();
				cursor.moveToFirst(); // 游标移动到第一项
				// The map is reused from the first query so duplicate filtering starts fresh for
				// each search.
				contactIdMap.clear();
				for (int i = 0; i < cursor.getCount(); i++) {

					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);

					number = StringUtils.fomatPhoneNumber(number);

					// 跳过重复或过短的号码
					if (!contactIdMap.containsKey(number)
							&& StringUtils.isNotEmpty(number)
							&& number.length() > 4) {
						ContactBean bean = new ContactBean();
						bean.setDesplayName(name);
						bean.setPhoneNum(number);
						bean.setSortKey(sortKey);
						bean.setPhotoId(photoId);
						bean.setLookUpKey(lookUpKey);
						list.add(bean);

						contactIdMap.put(bean.getPhoneNum(), bean);

					}

				}

				updateList(mapUE);

			} else {
				// No match shows the no-content view through updateList's empty branch.
				list = new ArrayList<ContactBean>();
				updateList(mapUE);

			}
			super.onQueryComplete(token, cookie, cursor);
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
