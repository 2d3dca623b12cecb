package com.id10000.frame.common;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Groups;
import android.database.Cursor;

import com.id10000.db.entity.ContactsEntity;
import com.id10000.db.entity.ContactsGroupEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把备份在服务器上的通讯录写回手机。每写一个联系人向 handler 发一次进度（what 为已写条数），
 * 全部写完发 -1，没有联系人时发 -4。号码、邮箱在备份里以逗号分隔。
 */
public class RecoveryContacts {

	private Context context;
	private Handler handler;
	private List<ContactsEntity> contacts;
	private List<ContactsGroupEntity> groups;

	public RecoveryContacts(Context context, Handler handler,
			List<ContactsEntity> contacts, List<ContactsGroupEntity> groups) {
		this.context = context;
		this.handler = handler;
		this.contacts = contacts;
		this.groups = groups;
	}

	public void Recovery() {
		if (contacts == null || contacts.size() == 0) {
			handler.sendEmptyMessage(-4);
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		Map<String, Long> groupIds = new HashMap<String, Long>();
		if (groups != null) {
			for (ContactsGroupEntity g : groups) {
				Long id = findOrCreateGroup(resolver, g.getName());
				if (id != null) {
					groupIds.put(g.getGid(), id);
				}
			}
		}
		int count = 0;
		for (ContactsEntity c : contacts) {
			try {
				insert(resolver, c, groupIds.get(c.getGid()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			count++;
			handler.sendEmptyMessage(count);
		}
		handler.sendEmptyMessage(-1);
	}

	private Long findOrCreateGroup(ContentResolver resolver, String name) {
		if (!StringUtils.isNotEmpty(name)) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = resolver.query(Groups.CONTENT_URI,
					new String[] { Groups._ID }, Groups.TITLE + "=?",
					new String[] { name }, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ops.add(ContentProviderOperation.newInsert(Groups.CONTENT_URI)
					.withValue(Groups.TITLE, name).build());
			android.content.ContentProviderResult[] r = resolver.applyBatch(
					ContactsContract.AUTHORITY, ops);
			return Long.parseLong(r[0].uri.getLastPathSegment());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private void insert(ContentResolver resolver, ContactsEntity c, Long groupId)
			throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());
		addData(ops, StructuredName.CONTENT_ITEM_TYPE,
				StructuredName.DISPLAY_NAME, c.getName());
		if (StringUtils.isNotEmpty(c.getTels())) {
			for (String tel : c.getTels().split(",")) {
				if (StringUtils.isNotEmpty(tel)) {
					ops.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
							.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, tel)
							.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
				}
			}
		}
		if (StringUtils.isNotEmpty(c.getEmail())) {
			for (String email : c.getEmail().split(",")) {
				addData(ops, Email.CONTENT_ITEM_TYPE, Email.DATA, email);
			}
		}
		addData(ops, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY,
				c.getCompany());
		addData(ops, StructuredPostal.CONTENT_ITEM_TYPE,
				StructuredPostal.FORMATTED_ADDRESS, c.getAddr());
		addData(ops, StructuredPostal.CONTENT_ITEM_TYPE,
				StructuredPostal.FORMATTED_ADDRESS, c.getHome_addr());
		addData(ops, Note.CONTENT_ITEM_TYPE, Note.NOTE, c.getRemark());
		if (StringUtils.isNotEmpty(c.getBirthday())) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
					.withValue(Event.START_DATE, c.getBirthday())
					.withValue(Event.TYPE, Event.TYPE_BIRTHDAY).build());
		}
		if (groupId != null) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,
							GroupMembership.CONTENT_ITEM_TYPE)
					.withValue(GroupMembership.GROUP_ROW_ID, groupId).build());
		}
		resolver.applyBatch(ContactsContract.AUTHORITY, ops);
	}

	private void addData(ArrayList<ContentProviderOperation> ops,
			String mimeType, String column, String value) {
		if (StringUtils.isNotEmpty(value)) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, mimeType)
					.withValue(column, value).build());
		}
	}
}
