/*
 * Lists the current user's memos from the local database on a two-page ViewPager, each page
 * grouped under month header rows. Page 0 shows every memo and page 1 only those whose open flag
 * is 1. On start and on each refresh tap it asks MemoHttp for memos newer than the latest local
 * time and shows a progress bar meanwhile. It keeps each returned HttpHandler so stopHttpHandler
 * can cancel them on refresh and on destroy. updateView rebuilds both lists from the database and
 * notifies whichever adapters exist, while removeMemo and freshComplete are public for outside
 * callers.
 */
package com.id10000.ui.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.notice.MemoMyAdapter;
import com.id10000.db.entity.MemoEntity;
import com.id10000.db.sqlvalue.MemoSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.http.MemoHttp;
import com.id10000.listener.ButtonTouchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class MyMemoActivity extends Activity implements View.OnClickListener {
	
	private int widthPixels;
	private float density;
	
	private ImageView memo_back;
	private TextView memo_content;
	private ImageView memo_right_img1;
	private ProgressBar fresh_progress;
	
	private Button bt_add;
	private TextView title_memo;
	private TextView title_remind;
	private ImageView page_line;
	private ViewPager memopage;
	
	private LinearLayout.LayoutParams lp;
	private LinearLayout nocontent;
	private MemoMyAdapter memoadapter;
	private MemoMyAdapter memoadapter2;
	
	/**
	 * Backing lists for the two pages; setMemoList clears and refills these same instances, so the
	 * adapters built on them see the new rows.
	 */
	private List<MemoEntity> list = new ArrayList<MemoEntity>();
	private List<MemoEntity> list2 = new ArrayList<MemoEntity>();
	
	private List<HttpHandler> httpHandlerList = new ArrayList<HttpHandler>();
	
	/**
	 * Scratch calendar that setMemoList reuses to read each memo's year and month.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	
	private FinalDb db;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memo_my);
		UIUtil.updateTranslucentStateResource(this, R.drawable.attendance_status);
		db = FinalDb.create(this);
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        density = dm.density;
		initView();
		initDate();
		initListener();
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {
		memo_back = (ImageView) findViewById(R.id.memo_back);
		memo_content = (TextView) findViewById(R.id.memo_content);
		memo_right_img1 = (ImageView) findViewById(R.id.memo_right_img1);
		fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);
		memo_content.setText(R.string.memo);
		memo_right_img1.setVisibility(View.VISIBLE);
		memo_right_img1.setImageResource(R.drawable.fresh_btn);
		memo_back.setOnTouchListener(new ButtonTouchListener());
		bt_add = (Button) findViewById(R.id.bt_add);
		title_memo = (TextView) findViewById(R.id.title_memo);
		title_remind = (TextView) findViewById(R.id.title_remind);
		page_line = (ImageView) findViewById(R.id.page_line);
		memopage = (ViewPager) findViewById(R.id.memopage);
		nocontent = (LinearLayout) findViewById(R.id.nocontent);
		// The tab indicator spans half the screen and is 2 dp tall; on a 1080 px wide screen with
		// density 3 that is 540 by 6 px.
		lp = new LinearLayout.LayoutParams(widthPixels / 2, (int) (2 * density));
		page_line.setLayoutParams(lp);
	}

	private void initDate() {
		List<MemoEntity> memolist = db.findAllByWhere(MemoEntity.class, "uid='" + StringUtils.getUid() + "'", "update_time desc");
		setMemoList(memolist);
		// The fetch only starts when the max-time query returns a row, and its time column is
		// passed to getMemo as the point to fetch from.
		DbModel dbmodel = db.findDbModelBySQL(MemoSql.getInstance().getMaxTime(StringUtils.getUid()));
		if (dbmodel != null) {
			long time = dbmodel.getLong("time");
			fresh_progress.setVisibility(View.VISIBLE);
			memo_right_img1.setVisibility(View.GONE);
			addHttpHandler(MemoHttp.getInstance().getMemo(time, db, this));
		}
		PagerAdapter adapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				// Two fixed pages: position 0 binds list and position 1 binds list2.
				return 2;
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ListView listview = new ListView(MyMemoActivity.this);
				listview.setDivider(null);
				listview.setCacheColorHint(0);
				listview.setSelector(R.color.black0);
				if (position == 0) {
					memoadapter = new MemoMyAdapter(list, MyMemoActivity.this);
					listview.setAdapter(memoadapter);
				} else if (position == 1) {
					memoadapter2 = new MemoMyAdapter(list2, MyMemoActivity.this);
					listview.setAdapter(memoadapter2);
				}
				// The tag is the page position, so destroyItem can find this ListView again.
				listview.setTag(position);
				container.addView(listview);
				return listview;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				ListView listview = (ListView) container.findViewWithTag(position);
				container.removeView(listview);
			}
		};
		memopage.setAdapter(adapter);
		memopage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/*
			 * Position : 当前所在页面的索引(从0开始) positionOffset:移动页面偏移百分比
			 * positionOffsetPixels:移动的距离
			 */
			@SuppressWarnings("deprecation")
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Moves the indicator by half the swipe distance, since each of the two tabs is
				// half as wide as a page. On a 1080 px screen, position 0 dragged 540 px gives a
				// left margin of 0 + 270 = 270, and a settled position 1 gives 540.
				lp.leftMargin = widthPixels * position / 2 + positionOffsetPixels / 2;;
				page_line.setLayoutParams(lp);
			}
			
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					title_memo.setTextColor(getResources().getColor(R.color.text_selected));
					title_remind.setTextColor(getResources().getColor(R.color.WHITE));
				} else if (position == 1) {
					title_memo.setTextColor(getResources().getColor(R.color.WHITE));
					title_remind.setTextColor(getResources().getColor(R.color.text_selected));
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	private void initListener() {
		memo_back.setOnClickListener(this);
		memo_right_img1.setOnClickListener(this);
		title_memo.setOnClickListener(this);
		title_remind.setOnClickListener(this);
		bt_add.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_add:// 添加备忘录
				Intent intent2 = new Intent(this, MemoAddActivity.class);
				intent2.putExtra("memoType", 0);
				startActivityForResult(intent2, 1);
				break;
			case R.id.title_memo:// 本人的便签
				memopage.setCurrentItem(0, false);
				break;
			case R.id.title_remind:// 提醒我的备忘录
				memopage.setCurrentItem(1, false);
				break;
			case R.id.memo_back:
				finish();
				break;
			case R.id.memo_right_img1:// 刷新
				// Cancels and forgets any running fetch before starting a new one.
				stopHttpHandler();
				DbModel dbmodel = db.findDbModelBySQL(MemoSql.getInstance().getMaxTime(StringUtils.getUid()));
				if (dbmodel != null) {
					long time = dbmodel.getLong("time");
					fresh_progress.setVisibility(View.VISIBLE);
					memo_right_img1.setVisibility(View.GONE);
					addHttpHandler(MemoHttp.getInstance().getMemo(time, db, this));
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * The adapters are only created in instantiateItem; a page not laid out yet gets the lists
	 * when it is.
	 */
	public void updateView() {
		List<MemoEntity> memolist = db.findAllByWhere(MemoEntity.class, "uid='" + StringUtils.getUid() + "'", "update_time desc");
		setMemoList(memolist);
		if (memoadapter != null) {
			memoadapter.notifyDataSetChanged();
		}
		if (memoadapter2 != null) {
			memoadapter2.notifyDataSetChanged();
		}
	}
	
	public void removeMemo(MemoEntity entity) {
		// A nonzero memo_id is treated as a memo known to the server, so deletion goes through
		// MemoHttp; a zero one is only local and is deleted and redrawn here.
		if (entity.getMemo_id() != 0) {
			MemoHttp.getInstance().deleteMemo(StringUtils.getUid(), entity, db, this);
		} else {
			db.delete(entity);
			updateView();
		}
	}
	
	public void freshComplete() {
		fresh_progress.setVisibility(View.GONE);
		memo_right_img1.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Splits the date-sorted memos into the two page lists. Whenever a memo starts a new month, a
	 * header entry with id -1 and that memo's update_time goes in before it. For memos from March,
	 * March and February of one year, list becomes header, memo, memo, header, memo. Null or empty
	 * input leaves both lists empty and shows the nocontent view.
	 */
	private void setMemoList(List<MemoEntity> memolist) {
		list.clear();
		list2.clear();
		if (memolist != null && memolist.size() > 0) {
			if (nocontent.getVisibility() == View.VISIBLE) {
				nocontent.setVisibility(View.GONE);
			}
			int nian = 0;
			int yue = 0;
			int nian2 = 0;
			int yue2 = 0;
			for (MemoEntity entity : memolist) {
				mCalendar.setTimeInMillis(entity.getUpdate_time());
				// Relies on the update_time desc order: zero means no header yet, and since later
				// memos are never newer, a lower year or, within the year, a lower month marks a
				// new month.
				if (nian == 0 || mCalendar.get(Calendar.YEAR) < nian || mCalendar.get(Calendar.MONTH) < yue) {
					nian = mCalendar.get(Calendar.YEAR);
					yue = mCalendar.get(Calendar.MONTH);
					MemoEntity e = new MemoEntity();
					e.setUpdate_time(entity.getUpdate_time());
					e.setId(-1L);
					list.add(e);
				}
				list.add(entity);
				// list2 keeps its own year and month, so its headers follow only the open memos.
				if (entity.getOpen() == 1) {
					if (nian2 == 0 || mCalendar.get(Calendar.YEAR) < nian2 || mCalendar.get(Calendar.MONTH) < yue2) {
						nian2 = mCalendar.get(Calendar.YEAR);
						yue2 = mCalendar.get(Calendar.MONTH);
						MemoEntity e = new MemoEntity();
						e.setUpdate_time(entity.getUpdate_time());
						e.setId(-1L);
						list2.add(e);
					}
					list2.add(entity);
				}
			}
		} else {
			if (nocontent.getVisibility() != View.VISIBLE) {
				nocontent.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request code 1, the code used when bt_add opens
		// MemoAddActivity, reloads the lists.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
				case 1:
					try {
						updateView();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
	}
	
	public void addHttpHandler(HttpHandler httpHandler) {
		httpHandlerList.add(httpHandler);
	}
	
	public void addHttpHandlerAll(List<HttpHandler> httpHandlerlist) {
		httpHandlerList.addAll(httpHandlerlist);
	}

	/**
	 * Cancels each handler still running and removes every entry, nulls included, so the list is
	 * empty afterwards.
	 */
	public void stopHttpHandler() {
		Iterator<HttpHandler> iterator = httpHandlerList.iterator();
		while (iterator.hasNext()) {
			HttpHandler httpHandler = iterator.next();
			if (httpHandler != null && !httpHandler.isCancelled())
				httpHandler.cancel();
			iterator.remove();
		}
	}
	
	@Override
	protected void onResume() {
		UIUtil.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Stops outstanding fetches before teardown, then swaps in the nullcontent layout and runs
		// pending finalizers before the base onDestroy.
		stopHttpHandler();
		setContentView(R.layout.nullcontent);
		System.runFinalization();
		super.onDestroy();
	}
	
}
