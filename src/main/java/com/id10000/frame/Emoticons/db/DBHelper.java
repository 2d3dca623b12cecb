package com.id10000.frame.Emoticons.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.id10000.frame.Emoticons.bean.EmoticonBean;
import com.id10000.frame.Emoticons.bean.EmoticonSetBean;

import java.util.ArrayList;

/**
 * 表情库：表情组（emoticonset）和各组的表情（emoticons）。
 * 用过的表情记下时间 time，"最近"一组按 time 取。
 */
public class DBHelper {

	private static final String DATABASE_NAME = "emoticons.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_SET = "emoticonset";
	private static final String TABLE_EMOTICONS = "emoticons";

	private static final String RECENT_NAME = "recent";
	private static final int RECENT_COUNT = 21;

	private final OpenHelper helper;
	private SQLiteDatabase db;

	public DBHelper(Context context) {
		helper = new OpenHelper(context);
		db = helper.getWritableDatabase();
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_SET
					+ " (name TEXT PRIMARY KEY, line INTEGER, row INTEGER,"
					+ " iconuri TEXT, iconname TEXT, itempadding INTEGER,"
					+ " verticalspacing INTEGER, showdelbtn INTEGER)");
			db.execSQL("CREATE TABLE " + TABLE_EMOTICONS
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER,"
					+ " md5 TEXT, width INTEGER, height INTEGER, size TEXT,"
					+ " eventtype INTEGER, iconuri TEXT, content TEXT,"
					+ " time INTEGER, setname TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SET);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMOTICONS);
			onCreate(db);
		}
	}

	public ContentValues createEmoticonSetContentValues(EmoticonBean bean,
			String setName) {
		ContentValues values = new ContentValues();
		values.put("id", bean.getId());
		values.put("md5", bean.getMd5());
		values.put("width", bean.getWidth());
		values.put("height", bean.getHeight());
		values.put("size", bean.getSize());
		values.put("eventtype", bean.getEventType());
		values.put("iconuri", bean.getIconUri());
		values.put("content", bean.getContent());
		values.put("time", bean.getTime());
		values.put("setname", setName);
		return values;
	}

	public void insertEmoticonBeans(ContentValues[] values) {
		db.beginTransaction();
		try {
			for (ContentValues v : values) {
				db.insert(TABLE_EMOTICONS, null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 写入一组表情（同名的组先删掉） */
	public void insertEmoticonSet(EmoticonSetBean bean) {
		db.beginTransaction();
		try {
			db.delete(TABLE_SET, "name=?", new String[] { bean.getName() });
			db.delete(TABLE_EMOTICONS, "setname=?", new String[] { bean.getName() });
			ContentValues values = new ContentValues();
			values.put("name", bean.getName());
			values.put("line", bean.getLine());
			values.put("row", bean.getRow());
			values.put("iconuri", bean.getIconUri());
			values.put("iconname", bean.getIconName());
			values.put("itempadding", bean.getItemPadding());
			values.put("verticalspacing", bean.getVerticalSpacing());
			values.put("showdelbtn", bean.isShowDelBtn() ? 1 : 0);
			db.insert(TABLE_SET, null, values);
			if (bean.getEmoticonList() != null) {
				for (EmoticonBean e : bean.getEmoticonList()) {
					db.insert(TABLE_EMOTICONS, null,
							createEmoticonSetContentValues(e, bean.getName()));
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 删掉一组里的全部表情（组本身保留） */
	public void clearEmoticonSet(String setName) {
		db.delete(TABLE_EMOTICONS, "setname=?", new String[] { setName });
	}

	public boolean hasFavoriteEmoticon(String uri) {
		Cursor cursor = db.query(TABLE_EMOTICONS, new String[] { "_id" },
				"setname=? and iconuri=?", new String[] { "favorite", uri },
				null, null, null);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/** 记下表情刚被用过 */
	public void updateEmoticonTime(String setName, String content, long time) {
		ContentValues values = new ContentValues();
		values.put("time", time);
		db.update(TABLE_EMOTICONS, values, "setname=? and content=?",
				new String[] { setName, content });
	}

	/** 按组名取出各组及其表情，顺序同参数 */
	public ArrayList<EmoticonSetBean> queryEmoticonSet(String... names) {
		ArrayList<EmoticonSetBean> list = new ArrayList<EmoticonSetBean>();
		for (String name : names) {
			Cursor cursor = db.query(TABLE_SET, null, "name=?",
					new String[] { name }, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					EmoticonSetBean bean = readSet(cursor);
					bean.setEmoticonList(queryEmoticons("setname=?",
							new String[] { name }, "_id asc", null));
					list.add(bean);
				}
			} finally {
				cursor.close();
			}
		}
		return list;
	}

	/** "最近"一组：setName 组里用过的表情，最近用的在前 */
	public ArrayList<EmoticonSetBean> queryEmoticonRecentSet(String setName) {
		ArrayList<EmoticonSetBean> list = new ArrayList<EmoticonSetBean>();
		ArrayList<EmoticonSetBean> base = queryEmoticonSet(setName);
		EmoticonSetBean recent;
		if (base.size() > 0) {
			EmoticonSetBean b = base.get(0);
			recent = new EmoticonSetBean(RECENT_NAME, b.getLine(), b.getRow());
			recent.setItemPadding(b.getItemPadding());
			recent.setVerticalSpacing(b.getVerticalSpacing());
			recent.setShowDelBtn(b.isShowDelBtn());
		} else {
			recent = new EmoticonSetBean(RECENT_NAME, 3, 7);
		}
		recent.setIconName("最近");
		recent.setEmoticonList(queryEmoticons("setname=? and time>0",
				new String[] { setName }, "time desc", String.valueOf(RECENT_COUNT)));
		list.add(recent);
		return list;
	}

	private EmoticonSetBean readSet(Cursor c) {
		EmoticonSetBean bean = new EmoticonSetBean(
				c.getString(c.getColumnIndex("name")),
				c.getInt(c.getColumnIndex("line")),
				c.getInt(c.getColumnIndex("row")));
		bean.setIconUri(c.getString(c.getColumnIndex("iconuri")));
		bean.setIconName(c.getString(c.getColumnIndex("iconname")));
		bean.setItemPadding(c.getInt(c.getColumnIndex("itempadding")));
		bean.setVerticalSpacing(c.getInt(c.getColumnIndex("verticalspacing")));
		bean.setShowDelBtn(c.getInt(c.getColumnIndex("showdelbtn")) == 1);
		return bean;
	}

	private ArrayList<EmoticonBean> queryEmoticons(String where, String[] args,
			String order, String limit) {
		ArrayList<EmoticonBean> list = new ArrayList<EmoticonBean>();
		Cursor c = db.query(TABLE_EMOTICONS, null, where, args, null, null,
				order, limit);
		try {
			while (c.moveToNext()) {
				list.add(new EmoticonBean(c.getLong(c.getColumnIndex("id")),
						c.getString(c.getColumnIndex("md5")),
						c.getInt(c.getColumnIndex("width")),
						c.getInt(c.getColumnIndex("height")),
						c.getString(c.getColumnIndex("size")),
						c.getLong(c.getColumnIndex("eventtype")),
						c.getString(c.getColumnIndex("iconuri")),
						c.getString(c.getColumnIndex("content")),
						c.getLong(c.getColumnIndex("time"))));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void cleanup() {
		if (db != null) {
			db.close();
			db = null;
		}
		helper.close();
	}
}
