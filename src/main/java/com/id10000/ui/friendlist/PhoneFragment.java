package com.id10000.ui.friendlist;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.id10000.R;
import com.id10000.adapter.PhoneListAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.CharacterParser;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.ptrlistview.PtrListView;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.contacts.ContactsDetailActivity;
import com.id10000.ui.controls.entity.ContactBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the device's phone numbers as contacts, one entry per formatted number, with entries whose
 * number matches a stored friend of the current uid placed first.
 */
public class PhoneFragment extends Fragment {
	private PtrListView listview;
	private List<ContactBean> contactList = new ArrayList<ContactBean>();
	private PhoneListAdapter phoneListAdapter;
	private AsyncQueryHandler asyncQueryHandler;
	private Map<String, ContactBean> phoneContactMap;
	protected DisplayImageOptions options;
	private CenterActivity activity;

	private FinalDb db;

	public static PhoneFragment newInstance() {
		PhoneFragment fragment = new PhoneFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_phone, container, false);

		activity = (CenterActivity) getActivity();

		db = FinalDb.create(activity);

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_default)
				.showImageForEmptyUri(R.drawable.head_default).showImageOnFail(R.drawable.head_default)
				.cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();

		listview = (PtrListView) view.findViewById(R.id.main_phonelist);
		listview.setFooterViewVisibility(View.GONE);
		listview.setOnPtrListViewListener(new PtrListView.OnPtrListViewListener() {

			@Override
			public void onRefresh() {
				initData();
			}

			@Override
			public void onLoadMore() {
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter index is one less than the list position, because the list counts a
				// leading row that is not a contact.
				ContactBean bean = phoneListAdapter.getItem(position - 1);
				if (bean != null) {
					Intent intent = new Intent();
					intent.putExtra("contact", bean);
					intent.setClass(activity, ContactsDetailActivity.class);
					startActivity(intent);
				}
			}
		});

		initData();

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initData() {
		Uri uri = Phone.CONTENT_URI;
		String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID,
				Phone.PHOTO_ID, Phone.LOOKUP_KEY };
		// A new handler is made on every refresh. It holds the fragment only weakly, so a pending
		// query does not keep a destroyed fragment alive, and the result is dropped if the
		// fragment is gone.
		asyncQueryHandler = new MyAsyncQueryHandler(getActivity().getContentResolver(),
				new WeakReference<PhoneFragment>(this));
		// Rows arrive in localized sort-key order. The later sort is stable, so this name order is
		// kept within the friend and non-friend groups.
		asyncQueryHandler.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
	}

	public List<ContactBean> getContactList() {
		return contactList;
	}

	private class MyAsyncQueryHandler extends AsyncQueryHandler {
		private WeakReference<PhoneFragment> phoneFragmentWR;

		public MyAsyncQueryHandler(ContentResolver cr, WeakReference<PhoneFragment> phoneFragmentWR) {
			super(cr);
			this.phoneFragmentWR = phoneFragmentWR;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);

			PhoneFragment pf = phoneFragmentWR.get();
			if (pf != null) {
				// If the cursor is null or empty, the list is cleared and an adapter flagged as
				// empty is shown. The friend lookup is skipped in that case.
				if (cursor != null && cursor.getCount() > 0) {
					pf.contactList.clear();
					pf.phoneContactMap = new HashMap<String, ContactBean>();

					cursor.moveToFirst();
					int count = cursor.getCount();
					for (int i = 0; i < count; i++) {
						cursor.moveToPosition(i);
						String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
						String number = StringUtils.fomatPhoneNumber(cursor.getString(cursor
								.getColumnIndex(Phone.NUMBER)));
						String sortKey = cursor.getString(cursor.getColumnIndex(Phone.SORT_KEY_PRIMARY));
						int contactId = cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));
						Long photoId = cursor.getLong(cursor.getColumnIndex(Phone.PHOTO_ID));
						String lookUpKey = cursor.getString(cursor.getColumnIndex(Phone.LOOKUP_KEY));

						// The first row for a number, in sort order, wins and later duplicates are
						// dropped. Numbers of 4 characters or fewer are skipped. The key is the
						// formatted number, the same form used when matching friends' tel below.
						if (!pf.phoneContactMap.containsKey(number) && StringUtils.isNotEmpty(number)
								&& number.length() > 4) {

							ContactBean contact = new ContactBean();
							contact.setContactId(contactId);
							contact.setDesplayName(name);
							contact.setPhoneNum(number);
							contact.setSortKey(sortKey);
							contact.setPhotoId(photoId);
							contact.setLookUpKey(lookUpKey);

							// -1 marks "not a friend". The task below sets it to 1 on a match.
							contact.setSort(-1);
							contact.setUid(StringUtils.getUid());
							contact.setFid(null);
							contact.setHeader(null);
							contact.setHdurl(null);
							// Index 0 goes to spelling and index 1 goes to fpinyin.
							String[] pinyin = CharacterParser.getInstance().getSpellingFpinyin(name);
							contact.setSpelling(pinyin[0]);
							contact.setFpinyin(pinyin[1]);
							pf.phoneContactMap.put(number, contact);
							pf.contactList.add(contact);
						}
					}

					// The database lookup and the sort run off the main thread. The adapter is
					// only rebuilt in onPostExecute.
					new FindIdFriendsTask().execute();
				} else {
					pf.contactList.clear();
					pf.phoneListAdapter = new PhoneListAdapter(pf.contactList, pf.getActivity(), pf.options);
					pf.phoneListAdapter.isNullView = 1;
					pf.listview.setAdapter(pf.phoneListAdapter);
					pf.listview.stopRefresh();
				}
			}
		}

		private class FindIdFriendsTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... params) {
				PhoneFragment pf = phoneFragmentWR.get();
				if (pf != null) {
					List<FriendEntity> list = pf.db.findAllByWhere(FriendEntity.class,
							"uid = '" + StringUtils.getUid() + "' and tel not in ('','0')");
					for (FriendEntity f : list) {
						// The tel is formatted the same way as the map keys, otherwise equal
						// numbers written differently would not match.
						ContactBean b = pf.phoneContactMap.get(StringUtils.fomatPhoneNumber(f.getTel()));
						if (b != null) {
							b.setFid(f.getFid());
							b.setHdurl(f.getHdurl());
							b.setHeader(f.getHeader());
							b.setSort(1);
						}
					}

					Collections.sort(pf.contactList, new Comparator<ContactBean>() {
						@Override
						public int compare(ContactBean f1, ContactBean f2) {
							// Orders by sort, descending. For example, f1 = 1 and f2 = -1 gives
							// -1, so matched friends (1) come before the rest (-1).
							return f1.getSort() < f2.getSort() ? 1 : (f1.getSort() > f2.getSort() ? -1 : 0);
						}
					});
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				PhoneFragment pf = phoneFragmentWR.get();
				// The fragment may still be referenced but already detached. Without an activity
				// there is no context for the adapter.
				if (pf != null && pf.getActivity() != null) {
					pf.phoneListAdapter = new PhoneListAdapter(pf.contactList, pf.getActivity(), pf.options);
					pf.listview.setAdapter(pf.phoneListAdapter);
					pf.listview.stopRefresh();
				}
			}

		}

	}

}
