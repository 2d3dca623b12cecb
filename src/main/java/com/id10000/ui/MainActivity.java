/*
 * Startup screen that picks where the app goes next. If the application already holds a session,
 * it forwards straight to CenterActivity. Otherwise GetDataTask first prepares the local database
 * off the main thread: it makes sure tables and indexes exist, seeds the region and trade tables
 * from assets, and builds notice data. initPage2 then runs on the main thread, rebuilds the
 * session from shared preferences and the stored user row, starts login and IDService, and routes
 * to InitActivity, CenterActivity or LoginActivity. The route depends on whether a user was found
 * and on the "init1" first-run flag.
 */
package com.id10000.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.SessionUser;
import com.id10000.db.entity.ApplyTypeEntity;
import com.id10000.db.entity.AttendanceRemindClockEntity;
import com.id10000.db.entity.AttendanceRemindEntity;
import com.id10000.db.entity.CallEntity;
import com.id10000.db.entity.CircleTrendsEetity;
import com.id10000.db.entity.CmdReadEntity;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.entity.CompanyEntity;
import com.id10000.db.entity.CompanyNotice;
import com.id10000.db.entity.CompanyNoticeDetail;
import com.id10000.db.entity.CompanyNoticeHistory;
import com.id10000.db.entity.CompanyTrades;
import com.id10000.db.entity.CompanyTrendsEntity;
import com.id10000.db.entity.CustomerEntity;
import com.id10000.db.entity.CustomerMsgEntity;
import com.id10000.db.entity.DiscussionUserEntity;
import com.id10000.db.entity.FriendAddEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.GroupEntity;
import com.id10000.db.entity.IdNumberEntity;
import com.id10000.db.entity.MemoEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.entity.MsgFailEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.entity.NetEntity;
import com.id10000.db.entity.NoticeEntity;
import com.id10000.db.entity.PayNoticeEntity;
import com.id10000.db.entity.QueueEntity;
import com.id10000.db.entity.QueueValueEntity;
import com.id10000.db.entity.RegionsEntity;
import com.id10000.db.entity.UrlConfigEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.entity.VoteEntity;
import com.id10000.db.entity.WorkDetailEntity;
import com.id10000.db.entity.WorkEntity;
import com.id10000.db.entity.WorkInfoEntity;
import com.id10000.db.sqlvalue.MsgSql;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.db.updatelistener.DbUpdateListenerImpl;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlBuilder;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.afinal.db.table.TableInfo;
import com.id10000.frame.common.DeviceUuidFactory;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.jni.callback.LiblksjniCallBack;
import com.id10000.frame.service.IDService;
import com.id10000.http.UserHttp;
import com.id10000.httpCallback.login.LoginResp;
import com.id10000.ui.init.InitActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends Activity {
	/**
	 * Created in onCreate and shared by initData on the worker thread and initPage2 on the main
	 * thread; every database step checks it for null before use.
	 */
	private FinalDb db;
	private SessionUser sessionUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// A null session here is what sends initPage down the slow path that prepares tables and
		// logs in again.
		sessionUser = PhoneApplication.getInstance().getSessionUser();
		db = FinalDb.create(this);

		String scheme = getIntent().getScheme();
		Uri data = getIntent().getData();
		if (data != null) {
			String host = data.getHost();
			String dataString = getIntent().getDataString();
			String id = data.getQueryParameter("d");
			String path = data.getPath();
			String path1 = data.getEncodedPath();
			String queryString = data.getQuery();
			System.out.println("host:" + host);
			System.out.println("dataString:" + dataString);
			System.out.println("id:" + id);
			System.out.println("path:" + path);
			System.out.println("path1:" + path1);
			System.out.println("queryString:" + queryString);
		}

		// initPage is scheduled through the application's runOnUiThreadDelay with a 1000 ms delay,
		// so the activity_main layout is shown during that time.
		PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
			@Override
			public void run() {
				initPage();
			}
		}, 1000);
	}

	private void initPage() {
		// With a session already present, table setup and login are skipped and CenterActivity
		// gets noflush=true, unlike the false passed after a fresh login in initPage2.
		if (sessionUser == null) {
			GetDataTask task = new GetDataTask();
			// executeOnExecutor exists only from API 11 on, so older devices fall back to
			// execute().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(PhoneApplication.executorMian);
			} else {
				task.execute();
			}

		} else {
			Intent intent = new Intent();
			intent.setClass(this, CenterActivity.class);
			intent.putExtra("noflush", true);
			startActivity(intent);
			finish();
		}
	}


	/**
	 * Tables are checked before the indexes are built on them. The lookup tables are seeded next.
	 * initNoticeData and generateMemoryHead sit outside the try, so they still run when table
	 * setup throws.
	 */
	private void initData() {
		try {
			if (db != null) {
				db.checkTableExist(CompanyBranchsEntity.class);
				db.checkTableExist(FriendEntity.class);
				db.checkTableExist(GroupEntity.class);
				db.checkTableExist(MsgEntity.class);
				db.checkTableExist(UserEntity.class);
				db.checkTableExist(DiscussionUserEntity.class);
				db.checkTableExist(CompanyTrendsEntity.class);
				db.checkTableExist(CompanyEntity.class);
				db.checkTableExist(FriendAddEntity.class);
				db.checkTableExist(NetEntity.class);
				db.checkTableExist(NoticeEntity.class);
				db.checkTableExist(IdNumberEntity.class);
				db.checkTableExist(CustomerEntity.class);
				db.checkTableExist(CustomerMsgEntity.class);
				db.checkTableExist(MsgViewEntity.class);
				db.checkTableExist(VoteEntity.class);
				db.checkTableExist(CompanyNotice.class);
				db.checkTableExist(CompanyNoticeDetail.class);
				db.checkTableExist(CompanyNoticeHistory.class);
				db.checkTableExist(UrlConfigEntity.class);
				db.checkTableExist(WorkEntity.class);
				db.checkTableExist(WorkDetailEntity.class);
				db.checkTableExist(ApplyTypeEntity.class);
				db.checkTableExist(MemoEntity.class);
				db.checkTableExist(WorkInfoEntity.class);
				db.checkTableExist(AttendanceRemindClockEntity.class);
				db.checkTableExist(AttendanceRemindEntity.class);
				db.checkTableExist(CmdReadEntity.class);
				db.checkTableExist(MsgFailEntity.class);
				db.checkTableExist(CircleTrendsEetity.class);
				db.checkTableExist(PayNoticeEntity.class);
				db.checkTableExist(CallEntity.class);
				db.checkTableExist(QueueEntity.class);
				db.checkTableExist(QueueValueEntity.class);

				DbUpdateListenerImpl.getCreatIndexSQL(db.getDb(), MsgEntity.class);
				DbUpdateListenerImpl.getCreatIndexSQL(db.getDb(), CustomerEntity.class);
				DbUpdateListenerImpl.getCreatIndexSQL(db.getDb(), CustomerMsgEntity.class);
				DbUpdateListenerImpl.getCreatIndexSQL(db.getDb(), NoticeEntity.class);
				DbUpdateListenerImpl.getCreatIndexSQL(db.getDb(), MsgViewEntity.class);
				DbUpdateListenerImpl.getCreatIndexSQL(db.getDb(), FriendEntity.class);
				DbUpdateListenerImpl.getCreatIndexSQL(db.getDb(), DiscussionUserEntity.class);
				DbUpdateListenerImpl.getCreatIndexSQL(db.getDb(), MemoEntity.class);
				DbUpdateListenerImpl.getCreatIndexSQL(db.getDb(), CallEntity.class);

				db.checkTableExist(UserEntity.class);

				// 初始化地区
				initRegions();
				// 初始化行业
				initTrades();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		initNoticeData();

		generateMemoryHead();
	}

	/**
	 * Runs on the main thread after initData. "init1" is read before it is set to true, so init is
	 * false only on the first launch; the flag is committed at once, so a later launch skips
	 * InitActivity even if this one stops partway.
	 */
	private void initPage2() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PhoneApplication.getInstance());
		String puid = prefs.getString("uid", "");
		boolean init = prefs.getBoolean("init1", false);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("init1", true);
		editor.commit();

		// Routing: a stored uid with a matching user row restores the session. With no uid, or a
		// uid but no row, the first launch goes to InitActivity with type 0 and later launches go
		// to LoginActivity.
		if (StringUtils.isNotEmpty(puid) && db != null) {
			UserEntity userEntity = null;
			List<UserEntity> ulist = db.findAllByWhere(
					UserEntity.class, "uid = '" + puid + "'");
			if (ulist != null && ulist.size() > 0) {
				userEntity = ulist.get(0);
			}

			if (userEntity != null) {
				// The user row's coid, csright, access and track are written to prefs first, so
				// the SessionUser built below reads them back from prefs together with channel,
				// url, location, password and cookie.
				editor.putLong("coid", userEntity.getCoid());
				editor.putInt("csright",
						userEntity.getCsright());
				editor.putInt("access",
						userEntity.getAccess());
				editor.putString("track", userEntity.getTrack());
				editor.commit();
				sessionUser = new SessionUser();
				sessionUser.setUid(puid);
				sessionUser.setChannel(prefs.getString("channel", ""));
				sessionUser.setUrl(prefs.getString("url", ""));
				sessionUser.setLocation(prefs.getString("location", ""));
				sessionUser.setPassword(prefs.getString("password", ""));
				sessionUser.setCookie(prefs.getString("cookie", ""));
				sessionUser.setCoid(prefs.getLong("coid", 0));
				sessionUser.setCsright(prefs.getInt("csright", 0));
				sessionUser.setTrack(prefs.getString("track", ""));
				sessionUser.setAccess(prefs.getInt("access", 0));
				// The session is placed on the application before login2, the service start and
				// the message queries that follow.
				PhoneApplication.getInstance().setSessionUser(sessionUser);

				DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
				String mac = deviceUuidFactory.getDeviceUuid();

				// The login state defaults to 1 and becomes 6 only when the stored onlinestatus is
				// 6, so that status carries into the new login.
				int login_state = 1;
				if (userEntity.getOnlinestatus() == 6) {
					login_state = 6;
				}

				// A WebView is created here, on the main thread, only to read the platform's
				// user-agent string, which StringUtils.getUseragent combines with the uid.
				String uas = new WebView(this).getSettings()
						.getUserAgentString();
				String useragent = StringUtils.getUseragent(uas, puid);
				UserHttp.getInstance().login2(userEntity.getUid(),
						userEntity.getPassword(), login_state, mac,
						useragent, 55,db,null,null,1,false);

				startService(new Intent(this, IDService.class));
				// This query runs before the two updateSendloadToFail statements, so the list
				// holds this user's own messages while they were still marked 'load'; it is then
				// passed to addMsgFail.
				List<MsgEntity> list = db.findAllByWhere(MsgEntity.class, "uid='"+StringUtils.getUid()+"' and srcid ='"+StringUtils.getUid()+"' and success='load'");
				SqlInfo sqlInfo = new SqlInfo();
				sqlInfo.setSql(MsgSql.getInstance().updateSendloadToFail(sessionUser.getUid()));
				db.exeSqlInfo(sqlInfo);
				SqlInfo sqlInfo2 = new SqlInfo();
				sqlInfo2.setSql(MsgViewSql.getInstance().updateSendloadToFail(sessionUser.getUid()));
				db.exeSqlInfo(sqlInfo2);

				LiblksjniCallBack.getInstance().addMsgFail(list);
				// On the first launch a found user still goes through InitActivity, with type 1
				// rather than the 0 used when no user exists.
				if (!init) {
					Intent intent = new Intent();
					intent.setClass(this, InitActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(this, CenterActivity.class);
					intent.putExtra("noflush", false);
					startActivity(intent);
					finish();
				}
			} else {
				if (!init) {
					Intent intent = new Intent();
					intent.setClass(this, InitActivity.class);
					intent.putExtra("type", 0);
					startActivity(intent);
					finish();
				} else {

					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		} else {
			if (!init) {
				Intent intent = new Intent();
				intent.setClass(this, InitActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				finish();
			} else {

				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * doInBackground keeps table work off the main thread, and onPostExecute runs only after it,
	 * so initPage2 queries tables that have already been checked. Exceptions in either step are
	 * printed and swallowed; if initPage2 throws, no next screen is started.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				initData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				initPage2();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Seeds regionsTB only when the table is missing. Each line of regions.txt is split on ';'
	 * into region, a numeric code1 and code; for example "X;12;Y" becomes values('X',12,'Y'). The
	 * table is created outside the transaction, so when a line fails to parse every insert is
	 * rolled back but the empty table stays, and tableIsExist then makes later launches skip
	 * seeding.
	 */
	private void initRegions() {
		if (!db.tableIsExist(TableInfo.get(RegionsEntity.class))) {
			SQLiteDatabase db2 = db.getDb();
			try {
				String sql = SqlBuilder
						.getCreatTableSQL(RegionsEntity.class);
				db2.execSQL(sql);

				InputStream is = getAssets().open("regions.txt");
				BufferedReader br = new BufferedReader(new InputStreamReader(is,
						"utf-8"));
				String line = null;
				try {
					db2.beginTransaction();
					while ((line = br.readLine()) != null) {
						String[] lines = line.split(";");
						String sql1 = "INSERT INTO regionsTB(region,code1,code) values('"
								+ lines[0]
								+ "',"
								+ Long.parseLong(lines[1])
								+ ",'"
								+ lines[2] + "')";
						db2.execSQL(sql1);
					}
					db2.setTransactionSuccessful();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db2.endTransaction();
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same pattern as initRegions. Here each whole line of trades.txt is one trade, and ids are
	 * numbered from 1 in file order, so the third line gets id 3.
	 */
	private void initTrades() {
		if (!db.tableIsExist(TableInfo.get(CompanyTrades.class))) {
			SQLiteDatabase db2 = db.getDb();
			try {
				String sql = SqlBuilder
						.getCreatTableSQL(CompanyTrades.class);
				db2.execSQL(sql);

				InputStream is = getAssets().open("trades.txt");
				BufferedReader br = new BufferedReader(new InputStreamReader(is,
						"utf-8"));
				String line = null;
				int i = 1;
				try {
					db2.beginTransaction();
					while ((line = br.readLine()) != null) {
						String sql1 = "INSERT INTO company_tradesTB(id,trades) values("
								+ i++ + ",'" + line + "')";
						db2.execSQL(sql1);
					}
					db2.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db2.endTransaction();
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String Ping(String str) {
		String resault = "";
		Process p;
		try {
			p = Runtime.getRuntime().exec("ping -c 1 " + str);
			int status = p.waitFor();

			if (status == 0) {
				resault = "success";
			} else {
				resault = "faild";
			}
			System.out.println(resault);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return resault;
	}

	private void clearTable(FinalDb finalDb) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);

		finalDb.deleteByWhere(MsgViewEntity.class, "time<"+c.getTimeInMillis());
		finalDb.deleteByWhere(MsgEntity.class, "createtime<"+c.getTimeInMillis());
	}

	/**
	 * Runs only when a uid is stored. The work is delegated to LoginResp using this activity's db
	 * and resources; generateMemoryHead below follows the same guard.
	 */
	private void initNoticeData(){
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(PhoneApplication.getInstance());
		String puid = prefs.getString("uid", "");
		if (StringUtils.isNotEmpty(puid) && db != null) {
			LoginResp loginResp = new LoginResp(db);
			loginResp.initNoticeData(getResources());
		}
	}

	private void generateMemoryHead(){
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(PhoneApplication.getInstance());
		String puid = prefs.getString("uid", "");
		if (StringUtils.isNotEmpty(puid) && db != null) {
			LoginResp loginResp = new LoginResp(db);
			loginResp.generateMemoryHead();
		}
	}


}
