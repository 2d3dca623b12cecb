/*
 * Shows the current user's type-1 notices, newest first, in a pull-to-refresh list, and opens memo
 * screens from the title bar, from the add button or when a notice is tapped. onCreate opens the
 * database and builds the views. It then loads and formats the notices, resets the viewed and
 * unread counters, starts a memo fetch and registers a receiver that puts new notices at the top
 * of the shared list. The list and adapter fields are shared between initPage and that receiver,
 * so an empty start shows the placeholder until the first broadcast creates the adapter. Leaving
 * through back() resets the counters again and notifies the center screen, and onDestroy
 * unregisters the receiver and cancels pending HTTP work.
 */
package com.id10000.ui.notice;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.notice.NoticeListAdapter;
import com.id10000.db.entity.MemoEntity;
import com.id10000.db.entity.NoticeEntity;
import com.id10000.db.sqlvalue.MemoSql;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.db.sqlvalue.NoticeSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.back.RightFinishRelativeLayout;
import com.id10000.frame.ui.back.ScrollRightBackListener;
import com.id10000.frame.ui.flush.PullToRefreshListView;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.http.MemoHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.CenterActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *@描述 通知的列表界面
 */
public class NoticeListActivity extends Activity implements View.OnClickListener
{
	
	private PullToRefreshListView notice_list;
	
	private LinearLayout nocontent;
	
	/**
	 * Set from the launch intent's isOnscreen extra; when true, the window is flagged to dismiss
	 * the keyguard so the list can come up without unlocking first.
	 */
	public boolean isOnscreen = false;
	

	
	private Button bt_add;
	
	
	private ImageView memo_back;
	
	private TextView memo_content;
	
	private TextView memo_right_text;
	
	private ProgressBar fresh_progress;
	
	/**
	 * Created in onCreate before any init step; initData, the item-click lookup and back() all
	 * read or write through this handle.
	 */
	private FinalDb db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticelist);
		db=FinalDb.create(this);
		isOnscreen=getIntent().getBooleanExtra("isOnscreen", false);
		if(isOnscreen)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		// initView must run before initData, because the receiver registered there touches
		// notice_list and nocontent; initPage then needs the list that initData loads.
		initView();
		initData();
		initPage();
		initListener();
		rightToFinish();
	}
	/**
	 * A rightward swipe on the root layout leaves through the same back() path as the back key and
	 * the title-bar arrow.
	 */
	public void rightToFinish() {
		RightFinishRelativeLayout rl_main = (RightFinishRelativeLayout) findViewById(R.id.rl_main);
		rl_main.setScrollRightFinishListener(new ScrollRightBackListener() {
			
			@Override
			public void onBack() {
				back();
			}
		});
	}
	/**
	 * Created only once there is at least one notice, either in initPage or by the receiver on the
	 * first broadcast; while it is null the placeholder is showing.
	 */
	private NoticeListAdapter adapter;
	
	/**
	 * Filled by initData, prepended to by the receiver and indexed by item clicks; the adapter is
	 * given this same list.
	 */
	private List<NoticeEntity> list;
	
	private void initView()
	{
		memo_back=(ImageView) findViewById(R.id.memo_back);
		memo_content=(TextView) findViewById(R.id.memo_content);
		memo_right_text=(TextView) findViewById(R.id.memo_right_text);
		fresh_progress=(ProgressBar) findViewById(R.id.fresh_progress);

		memo_content.setText(R.string.notice);
		
		memo_right_text.setVisibility(View.VISIBLE);
		memo_right_text.setText(R.string.memo);
		
		memo_back.setOnTouchListener(new ButtonTouchListener());
		memo_right_text.setOnTouchListener(new ButtonTouchListener());
		
		notice_list=(PullToRefreshListView) findViewById(R.id.notice_list);		
		nocontent=(LinearLayout) findViewById(R.id.nocontent);
		bt_add=(Button) findViewById(R.id.bt_add);
		
		memo_back.setOnClickListener(this);
		
		memo_right_text.setOnClickListener(this);
		
		
		bt_add.setOnClickListener(this);
	}
	
	private MemoBroadReciever memoBroadReciever;
	/**
	 * Loads the notices, derives each display time, resets the counters, starts a memo download
	 * from the newest stored memo time, and registers the new-notice receiver.
	 */
	private void initData()
	{
		list=db.findAllByWhere(NoticeEntity.class, "uid='" + StringUtils.getUid()
				+ "' and type='1' order by createtime desc");
		
		if(list!=null&&list.size()>0)
		{
			long create_time;
			long time2;
			String time;
			for(NoticeEntity entity:list)
			{
				create_time=entity.getCreatetime();
				time=entity.getTime();
				// timeString1 is first derived from createtime: a notice created today at 09:05
				// gets 今天 09:05, while one from an earlier day gets month-day plus time, with no
				// year.
				if(DateUtil.isToday(create_time))
				{
					entity.setTimeString1(DateUtil.longToString("今天 HH:mm", create_time));
				}else
				{
					entity.setTimeString1(DateUtil.longToString("MM-dd HH:mm", create_time));
				}
				// When the time string is all digits, it is parsed as a long timestamp and
				// replaces the createtime text, this time with the year for earlier days; a
				// non-numeric time leaves the createtime text in place.
				if(StringUtils.isNumeric(time))
				{
					time2=Long.parseLong(time);
					if(DateUtil.isToday(time2))
					{
						entity.setTimeString1(DateUtil.longToString("今天 HH:mm", time2));
					}else
					{
						entity.setTimeString1(DateUtil.longToString("yyyy-MM-dd HH:mm", time2));
					}
				}
				
			}
		}
		
		// Mark the notices as viewed and reset this user's unread count; back() repeats the same
		// two updates on exit.
		SqlInfo sqlInfo = new SqlInfo();
		sqlInfo.setSql(MsgViewSql.getInstance().updateHasView(StringUtils.getUid(), "14", "9"));
		db.exeSqlInfo(sqlInfo);
		
		SqlInfo sqlInfo1 = new SqlInfo();
		sqlInfo1.setSql(NoticeSql.getInstance().updateUnviewCount(
				StringUtils.getUid(), "14", "1"));
		db.exeSqlInfo(sqlInfo1);
		
		
		// A memo fetch starts only when the max-time query returns a row; its handler is kept so
		// that onDestroy can cancel it.
		DbModel dbmodel = db.findDbModelBySQL(MemoSql.getInstance().getMaxTime(StringUtils.getUid()));
		if(dbmodel!=null)
		{
			long maxtime=dbmodel.getLong("time");
			addHttpHandler(MemoHttp.getInstance().getMemo(maxtime, db,this));
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(MEMO_BROADCAST);
		memoBroadReciever = new MemoBroadReciever();
		// The flag form exists from API 33, and RECEIVER_NOT_EXPORTED keeps broadcasts from other
		// apps out; older releases use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(memoBroadReciever, filter, Context.RECEIVER_NOT_EXPORTED);
		}else
		{
			registerReceiver(memoBroadReciever, filter);
		}
	}
	
	/**
	 * Chooses between the list and the empty placeholder once, after initData; later arrivals are
	 * handled by the receiver.
	 */
	private void initPage()
	{
		if(list!=null&&list.size()>0)
		{
			adapter=new NoticeListAdapter(list, this);
			notice_list.setAdapter(adapter);
		}else
		{
			nocontent.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Action the receiver listens for; a sender must put the new NoticeEntity under the
	 * noticeEntity extra.
	 */
	public static final String MEMO_BROADCAST = "com.id10000.ui.notice.NoticeListActivity.MemoBroadReciever";
	
	/**
	 * Formats a broadcast notice's time the same way initData does and inserts it at position 0 to
	 * keep the list newest-first. It then either creates the adapter and hides the placeholder, or
	 * refreshes the existing adapter; an intent without a noticeEntity extra is ignored.
	 */
	public class MemoBroadReciever extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			NoticeEntity entity=(NoticeEntity)intent.getSerializableExtra("noticeEntity");
			if(entity==null)
			{
				return;
			}
			long create_time=entity.getCreatetime();
			String time=entity.getTime();
			if(DateUtil.isToday(create_time))
			{
				entity.setTimeString1(DateUtil.longToString("今天 HH:mm", create_time));
			}else
			{
				entity.setTimeString1(DateUtil.longToString("MM-dd HH:mm", create_time));
			}
			if(StringUtils.isNumeric(time))
			{
				long time2=Long.parseLong(time);
				if(DateUtil.isToday(time2))
				{
					entity.setTimeString1(DateUtil.longToString("今天 HH:mm", time2));
				}else
				{
					entity.setTimeString1(DateUtil.longToString("yyyy-MM-dd HH:mm", time2));
				}
			}
			// The initial query may have found nothing, so the list is created here to hold the
			// first arrival.
			if(list==null)
			{
				list=new ArrayList<NoticeEntity>();
			}
			list.add(0, entity);
			// the adapter only exists once the list had entries
			if(adapter==null)
			{
				adapter=new NoticeListAdapter(list, NoticeListActivity.this);
				notice_list.setAdapter(adapter);
				nocontent.setVisibility(View.GONE);
			}else
			{
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void initListener()
	{
		notice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				// Rows are offset by one against list: tapping row 1 opens list entry 0.
				NoticeEntity entity=list.get(position-1);
				Intent intent;
				// Only notices that carry a memo id react to a tap; the memo is looked up locally
				// and opened with memoType 1 only if found, so a memo that is not found does
				// nothing.
				if(StringUtils.isNotEmpty(entity.getMid()))
				{
					// Doubling single quotes keeps a memo id that contains ' from closing the SQL
					// string literal; this local list hides the field of the same name.
					List<MemoEntity> list = db.findAllByWhere(MemoEntity.class,
							"uid='" + StringUtils.getUid() + "' and memo_id='"
									+ entity.getMid().replace("'", "''") + "'");
					if(list.size()>0)
					{
						intent = new Intent(NoticeListActivity.this, MemoAddActivity.class);
						intent.putExtra("entity", list.get(0));
						intent.putExtra("memoType", 1);
						startActivity(intent);
					}
				}
				
				
			}
		});
		
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.memo_back:
				back();
				break;
			
			case R.id.memo_right_text:
				Intent intent=new Intent(this,MyMemoActivity.class);
				startActivity(intent);
				break;
			
			// The add button starts MemoAddActivity with memoType 0 and no entity, whereas an item
			// tap passes 1 and the stored memo.
			case R.id.bt_add:
				Intent intent1=new Intent(this,MemoAddActivity.class);
				intent1.putExtra("memoType", 0);
				startActivity(intent1);
				break;
			default:
				break;
		}
	}
	/**
	 * Routed through back() so the counter updates and the center broadcast run on this exit path
	 * too.
	 */
	@Override
	public void onBackPressed()
	{
		back();
	}
	
	/**
	 * Repeats initData's counter updates, so notices that arrived while the screen was open also
	 * count as seen, then broadcasts type 10 on CenterActivity's action. When the running-activity
	 * count is at most one, CenterActivity is started before finish() so that leaving does not
	 * close the app's last screen.
	 */
	private void back()
	{
		SqlInfo sqlInfo = new SqlInfo();
		sqlInfo.setSql(MsgViewSql.getInstance().updateHasView(StringUtils.getUid(), "14", "9"));
		db.exeSqlInfo(sqlInfo);
		SqlInfo sqlInfo1 = new SqlInfo();
		sqlInfo1.setSql(NoticeSql.getInstance().updateUnviewCount(
				StringUtils.getUid(), "14", "1"));
		db.exeSqlInfo(sqlInfo1);
		Intent intent1 = new Intent();
		intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
		intent1.putExtra("type", "10");
		sendBroadcast(intent1);
		if (StringUtils.getRunningActivityNum(this) <= 1)
		{
			Intent intent = new Intent();
			intent.setClass(this, CenterActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	
	@Override
	protected void onResume()
	{
		UIUtil.onResume(this);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel("id10000_notice", 1);
		super.onResume();
	}
	
	/**
	 * Requests started by this screen; stopHttpHandler cancels them and empties the list when the
	 * activity is destroyed.
	 */
	private List<HttpHandler> httpHandlerList = new ArrayList<HttpHandler>();
	
	/**
	 *方法说明：    增加HttpHandler
	 *@param httpHandler
	 */
	public void addHttpHandler(HttpHandler httpHandler) {
		httpHandlerList.add(httpHandler);
	}
	
	
	/**
	 *方法说明：   添加httpHandlerlist
	 *@param httpHandlerlist
	 */
	public void addHttpHandlerAll(List<HttpHandler> httpHandlerlist){

		httpHandlerList.addAll(httpHandlerlist);
	}
	
	
	/**
	 *方法说明： 停止handler   
	 */
	public void stopHttpHandler() {
		// Cancels each handler that is not yet cancelled and removes every entry, null ones
		// included, through the iterator, so removing during the walk is allowed.
		Iterator<HttpHandler> iterator = httpHandlerList.iterator();
		HttpHandler httpHandler = null;
		while (iterator.hasNext()) {
			httpHandler = iterator.next();
			if (httpHandler != null) {
				if (!httpHandler.isCancelled())
					httpHandler.cancel();
			}
			iterator.remove();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Undo initData's registration and cancel outstanding requests before the activity goes
		// away.
		if(memoBroadReciever!=null)
		{
			unregisterReceiver(memoBroadReciever);
		}
		stopHttpHandler();
		setContentView(R.layout.nullcontent);
		System.runFinalization();
		super.onDestroy();
	}
}
