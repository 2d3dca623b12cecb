/*
 * Sets up process-wide state when the app starts: it opens the local database, picks the HTTP,
 * file, send, receive and p2p servers from resource lists, and overrides some of them with rows
 * stored for the last user. Each choice takes the current time in milliseconds modulo the list
 * length. The receive, send and file endpoints then go to the native layer through
 * updateinitserver. onCreate must store the instance before initConfig runs, and initConfig calls
 * clearconfig before it reads stored rows. The same object also holds the session user, posts work
 * to the main thread, tears the session down in exitApp, and hands error reports to
 * ErrorLogService.
 */
package com.id10000;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.mapapi.SDKInitializer;
import com.id10000.db.entity.UrlConfigEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.sqlvalue.UserSql;
import com.id10000.db.updatelistener.DbUpdateListenerImpl;
import com.id10000.exception.AppExceptionHandler;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.service.ErrorLogService;
import com.id10000.frame.service.IDService;
import com.id10000.ui.friendlist.entity.FriendIsonlineEntity;
import com.id10000.ui.media.entity.VoiceEntity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PhoneApplication extends Application {

	private static final String TAG = "PhoneApplication";
	/**
	 * Fixed pool of five threads, created in onCreate; it stays null until then.
	 */
	public static Executor executorMian = null;
	private static PhoneApplication application = null;

	/**
	 * Normally returns the instance that onCreate assigned.
	 */
	public static PhoneApplication getInstance() {
		if (application == null) {
			application = new PhoneApplication();
		}
		return application;
	}

	/**
	 * Created in onCreate, which runs on the main thread, so work posted through it runs on the
	 * main looper.
	 */
	private Handler handler = null;

	public int switchtime = 0;

	public String http = null;
	public String api = null;

	private String base_url = null;
	private String login_url = null;
	private String admin_url = null;
	private String pay_url = null;
	private String crm_url = null;
	private String oa_url = null;
	private String pay_notice_url = null;
	private String base_host = null;
	private String pay_host = null;

	// 文件服务器地址
	private String file_url = null;
	/**
	 * The error-log endpoint comes only from resources; the port is parsed to an int in
	 * initConfig.
	 */
	private String error_log_ip = null;
	private int error_log_port = 0;

	// 发送信息服务器
	private UrlConfigEntity send;
	// 接收信息服务器
	private UrlConfigEntity recieve;
	// 文件服务器
	private UrlConfigEntity file;

	/**
	 * The p2p server and relay come only from resource lists; updateConfig never changes them.
	 */
	private String p2pserver;
	private String p2prelay;
	private SessionUser sessionUser = null;

	// 网络状态
	private String netState;

	// 线路状态
	private String linestate;

	public boolean pushout = true;

	public boolean lockpage = false;

	// 网络状态
	public int nettype = 0;

	public VoiceEntity voiceEntity = null;

	// 是否正在通话
	public boolean isCall = false;

	// 关于id版本号
	public String aboutid_version = null;

	public HashMap<String, FriendIsonlineEntity> friendIsonlineMap = new HashMap<String, FriendIsonlineEntity>();

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate()");
		super.onCreate();
		// Assigned before the database and config setup, so getInstance returns this object during
		// those steps.
		application = this;
		// Sets the JDK property that switches object sorts to the legacy merge sort; it only takes
		// effect if set before the first such sort.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

		// The database must exist before initConfig, which reads UserEntity and UrlConfigEntity
		// rows from it; the listener handles changes when DB_VERSION differs.
		FinalDb.create(application, "id10000.db", false, ContentValue.DB_VERSION,
				new DbUpdateListenerImpl());

		initConfig();
		handler = new Handler();

		executorMian = Executors.newFixedThreadPool(5);

		String exception = getResources().getString(R.string.exception);
		// The exception handler is installed only when the resource string is exactly "false".
		if (StringUtils.isNotEmpty(exception) && "false".equals(exception)) {
			AppExceptionHandler.getInstance().init(application);
		}

		SDKInitializer.initialize(application);
		
		// Uses the application context so the loader does not hold on to any activity.
		initImageLoader(getApplicationContext());
	}

	private void initConfig() {
		// All setup shares one try block, so a failure part way through leaves the fields that
		// were already set and skips every step after it.
		try {
			// 清除配置
			clearconfig();
			FinalDb db = FinalDb.create(this);
			// Stays empty when no user row exists, which skips the stored overrides at the end.
			String uid = "";
			List<UserEntity> list = db.findAllBySql(UserEntity.class,
					UserSql.getInstance().findLastUser());
			if (list != null && list.size() > 0) {
				uid = list.get(0).getUid();
			}
			// Taken once, so every list is indexed by the same millisecond value; for example, a
			// time of 10007 with 4 entries picks index 3 (10007 % 4).
			long time = System.currentTimeMillis();

			http = getResources().getString(R.string.http);
			api = getResources().getString(R.string.api);
			base_url = getResources().getString(R.string.base_url);
			login_url = getResources().getString(R.string.login_url);
			admin_url = getResources().getString(R.string.admin_url);
			pay_url = getResources().getString(R.string.pay_url);
			crm_url = getResources().getString(R.string.crm_url);
			oa_url = getResources().getString(R.string.oa_url);
			pay_notice_url = getResources().getString(R.string.pay_notice_url);
			base_host = getResources().getString(R.string.base_host);
			pay_host = getResources().getString(R.string.pay_host);
			error_log_ip = getResources().getString(R.string.error_log_ip);
			aboutid_version = getResources().getString(R.string.aboutid_version);
			// A non-numeric port throws NumberFormatException; the catch below then skips every
			// server list.
			error_log_port = Integer.parseInt(getResources().getString(
					R.string.error_log_port));

			String[] filelist = getResources().getStringArray(R.array.filelist);
			String[] filelistudp = getResources().getStringArray(
					R.array.filelistudp);
			String[] sendlist = getResources().getStringArray(R.array.sendlist);
			String[] recievelist = getResources().getStringArray(
					R.array.recievelist);
			String[] p2pserverlist = getResources().getStringArray(
					R.array.p2pserverlist);
			String[] p2prelaylist = getResources().getStringArray(
					R.array.p2prelaylist);

			if (filelist.length > 0) {
				file_url = filelist[(int) (time % filelist.length)];
			}

			if (filelistudp.length > 0) {
				String ss = filelistudp[(int) (time % filelistudp.length)];
				// An entry must split into exactly two parts on ":"; with no colon or with extra
				// colons the endpoint is left unset, and updateinitserver then does nothing.
				String[] s = ss.split(":");
				if (s.length == 2) {
					file = new UrlConfigEntity();
					file.setUid(uid);
					file.setIp(s[0]);
					file.setPort(s[1]);
					// The type codes 6, 3 and 4 set here match the cases that updateConfig
					// compares against.
					file.setType(6);
				}
			}
			if (sendlist.length > 0) {
				String ss = sendlist[(int) (time % sendlist.length)];
				String[] s = ss.split(":");
				if (s.length == 2) {
					send = new UrlConfigEntity();
					send.setUid(uid);
					send.setIp(s[0]);
					send.setPort(s[1]);
					send.setType(3);
				}
			}
			if (recievelist.length > 0) {
				String ss = recievelist[(int) (time % recievelist.length)];
				String[] s = ss.split(":");
				if (s.length == 2) {
					recieve = new UrlConfigEntity();
					recieve.setUid(uid);
					recieve.setIp(s[0]);
					recieve.setPort(s[1]);
					recieve.setType(4);
				}
			}
			if (p2pserverlist.length > 0) {
				String ss = p2pserverlist[(int) (time % p2pserverlist.length)];
				// p2p entries are kept as whole strings and are not split into host and port.
				p2pserver = ss;
			}
			if (p2prelaylist.length > 0) {
				String ss = p2prelaylist[(int) (time % p2prelaylist.length)];
				p2prelay = ss;
			}
			if (StringUtils.isNotEmpty(uid)) {
				List<UrlConfigEntity> uclist = db.findAllByWhere(
						UrlConfigEntity.class, "uid='" + uid + "'");
				updateConfig(uclist);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 1 rows set base_url directly, so the last one wins. For types 2, 3, 4 and 6, any row
	 * equal to the current choice is left out, and one of the others is picked by time modulo
	 * count. With three stored send rows, one equal to the current send, the other two are kept
	 * and time % 2 picks between them. If every row matches the current choice, it stays. Other
	 * types are ignored. A null or empty list changes nothing and skips the native update.
	 */
	public void updateConfig(List<UrlConfigEntity> uclist) {
		if (uclist != null && uclist.size() > 0) {
			long time = System.currentTimeMillis();
			List<UrlConfigEntity> uclist1 = new ArrayList<UrlConfigEntity>();
			List<UrlConfigEntity> uclist2 = new ArrayList<UrlConfigEntity>();
			List<UrlConfigEntity> uclist3 = new ArrayList<UrlConfigEntity>();
			List<UrlConfigEntity> uclist4 = new ArrayList<UrlConfigEntity>();
			for (UrlConfigEntity entity : uclist) {
				switch (entity.getType()) {
				case 1:
					base_url = entity.getUrl();
					break;
				case 2:
					if (file_url == null
							|| !entity.getUrl().equals(file_url)) {
						uclist1.add(entity);
					}
					break;
				case 3:
					if (send == null 
							|| !entity.getIp().equals(send.getIp())
							|| !entity.getPort().equals(send.getPort())) {
						uclist2.add(entity);
					}
					break;
				case 4:
					if (recieve == null 
							|| !entity.getIp().equals(recieve.getIp())
							|| !entity.getPort().equals(recieve.getPort())) {
						uclist3.add(entity);
					}
					break;
				case 6:
					if (file == null 
							|| !entity.getIp().equals(file.getIp())
							|| !entity.getPort().equals(file.getPort())) {
						uclist4.add(entity);
					}
					break;
				}
			}
			if (uclist1.size() > 0) {
				UrlConfigEntity ucEntity = uclist1.get((int) (time % uclist1
						.size()));
				file_url = ucEntity.getUrl();
			}
			if (uclist2.size() > 0) {
				send = uclist2.get((int) (time % uclist2.size()));
			}
			if (uclist3.size() > 0) {
				recieve = uclist3.get((int) (time % uclist3.size()));
			}
			if (uclist4.size() > 0) {
				file = uclist4.get((int) (time % uclist4.size()));
			}
			// Runs after every non-empty list, even when no endpoint changed.
			updateinitserver();
		}
	}

	/**
	 * The flag is committed before the delete, so the wipe of stored UrlConfigEntity rows is tried
	 * only once per install. exitApp does not remove this key, so logging out does not repeat the
	 * wipe.
	 */
	private void clearconfig() {
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			boolean clearconfig = prefs.getBoolean("clearconfig", false);
			if (!clearconfig) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("clearconfig", true);
				editor.commit();
				FinalDb db = FinalDb.create(this);
				db.deleteAll(UrlConfigEntity.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateinitserver() {
		// The native layer gets the endpoints only when all three are set, as one string: receive
		// ip,port, then send ip,port, then file ip,port, each followed by a comma.
		if (recieve != null && send != null && file != null) {
			Liblksjni.getInstance().lksudpinitserver(
					recieve.getIp() + "," + recieve.getPort() + ","
							+ send.getIp() + "," + send.getPort() + ","
							+ file.getIp() + "," + file.getPort() + ",");
		}
	}

	// 获取当前版本信息
	public String getVersionName() {
		// Stays null if the package lookup fails.
		String s = null;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			s = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return s;
	}

	public void exitApp(boolean jniout) {
		// A failure anywhere in this block is printed and skipped, and the stored-user and
		// preference cleanup below still runs.
		try {
			if (jniout) {
				Liblksjni.getInstance().lksudprequest(11003, "1,");
			}
			// Empties the four static collections on Liblksjni so nothing queued carries over to
			// the next login.
			Liblksjni.msgList.clear();
			Liblksjni.recieveList.clear();
			Liblksjni.backMap.clear();
			Liblksjni.callbacklist.clear();
			stopService(new Intent(this, IDService.class));
			CookieSyncManager cookieSyncMngr = CookieSyncManager
					.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			// Cookie acceptance is turned on, then every WebView cookie is removed, and sync
			// writes the removal through the sync manager.
			cookieManager.setAcceptCookie(true);
			cookieManager.removeAllCookie();
			cookieSyncMngr.sync();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (sessionUser != null) {
			FinalDb db = FinalDb.create(this);
			List<UserEntity> ulist = db.findAllByWhere(UserEntity.class,
					"uid='" + sessionUser.getUid() + "'");
			if (ulist != null && ulist.size() > 0) {
				UserEntity u = ulist.get(0);
				// Copies the phoneLogin preference into the user row before that key is removed
				// below; swapping these steps would always store false.
				u.setPhoneLogin(prefs.getBoolean("phoneLogin", false));
				db.update(u);
			}
		}
		setSessionUser(null);
		// Removes the login-related keys but keeps "clearconfig", so the one-time wipe does not
		// run again.
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("uid");
		editor.remove("password");
		editor.remove("channel");
		editor.remove("cookie");
		editor.remove("url");
		editor.remove("location");
		editor.remove("coid");
		editor.remove("csright");
		editor.remove("protectPhone");
		editor.remove("phoneLogin");
		editor.remove("tel");
		editor.remove("shakevalue");
		editor.commit();
	}

	/**
	 * Requires onCreate to have run, because the handler is created there.
	 */
	public void runOnUiThread(Runnable runnable) {
		handler.post(runnable);
	}

	/**
	 * Same as runOnUiThread, but the runnable runs after delay milliseconds.
	 */
	public void runOnUiThreadDelay(Runnable runnable, long delay) {
		handler.postDelayed(runnable, delay);
	}

	public SessionUser getSessionUser() {
		return sessionUser;
	}

	public void setSessionUser(SessionUser sessionUser) {
		this.sessionUser = sessionUser;
	}

	public String getBase_url() {
		return base_url;
	}

	public String getFile_url() {
		return file_url;
	}

	public UrlConfigEntity getSend() {
		return send;
	}

	public UrlConfigEntity getRecieve() {
		return recieve;
	}

	public String getLogin_url() {
		return login_url;
	}

	public void setLogin_url(String login_url) {
		this.login_url = login_url;
	}

	public String getAdmin_url() {
		return admin_url;
	}

	public void setAdmin_url(String admin_url) {
		this.admin_url = admin_url;
	}

	public String getPay_url() {
		return pay_url;
	}

	public void setPay_url(String pay_url) {
		this.pay_url = pay_url;
	}

	public String getPay_notice_url() {
		return pay_notice_url;
	}

	public void setPay_notice_url(String pay_notice_url) {
		this.pay_notice_url = pay_notice_url;
	}

	public String getBase_host() {
		return base_host;
	}

	public void setBase_host(String base_host) {
		this.base_host = base_host;
	}

	public String getPay_host() {
		return pay_host;
	}

	public void setPay_host(String pay_host) {
		this.pay_host = pay_host;
	}

	public String getError_log_ip() {
		return error_log_ip;
	}

	public int getError_log_port() {
		return error_log_port;
	}

	public String getNetState() {
		return netState;
	}

	public void setNetState(String netState) {
		this.netState = netState;
	}

	public String getLinestate() {
		return linestate;
	}

	public void setLinestate(String linestate) {
		this.linestate = linestate;
	}

	public String getP2pserver() {
		return p2pserver;
	}

	public void setP2pserver(String p2pserver) {
		this.p2pserver = p2pserver;
	}

	public String getP2prelay() {
		return p2prelay;
	}

	public void setP2prelay(String p2prelay) {
		this.p2prelay = p2prelay;
	}

	public VoiceEntity getVoiceEntity() {
		return voiceEntity;
	}

	public void setVoiceEntity(VoiceEntity voiceEntity) {
		this.voiceEntity = voiceEntity;
	}

	public String getCrm_url() {
		return crm_url;
	}

	public void setCrm_url(String crm_url) {
		this.crm_url = crm_url;
	}

	public String getOa_url() {
		return oa_url;
	}

	public void setOa_url(String oa_url) {
		this.oa_url = oa_url;
	}

	public boolean isCall() {
		return isCall;
	}

	public void setCall(boolean isCall) {
		this.isCall = isCall;
	}

	public HashMap<String, FriendIsonlineEntity> getFriendIsonlineMap() {
		return friendIsonlineMap;
	}

	public void setFriendIsonlineMap(
			HashMap<String, FriendIsonlineEntity> friendIsonlineMap) {
		this.friendIsonlineMap = friendIsonlineMap;
	}

	/**
	 * Sets a 100 MB disk cache whose file names are MD5 hashes of image URIs; it must run before
	 * ImageLoader is used.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(100 * 1024 * 1024).build();
		ImageLoader.getInstance().init(config);
	}
	
	public static Executor getExecutorMian() {
		return executorMian;
	}

	/**
	 * Replaces the shared executor that getExecutorMian returns.
	 */
	public static void setExecutorMian(Executor executorMian) {
		PhoneApplication.executorMian = executorMian;
	}
	
	public boolean m_bKeyRight = true;

	/**
	 * Builds a JSON string by concatenation and passes it to ErrorLogService as the "str" extra.
	 * Type 0 uses hi, he, ht and the base host, and ignores the three counters. Any other type
	 * uses ult, bult and umt plus the send port, so send must be non-null. Type 1 puts the port
	 * under "ula" and every other non-zero type under "uma".
	 */
	public void errorLogUdp(int type, int ult, int bult, int umt,
			String hi, int he, int ht, String uid) {
		String str;
		if (type == 0) {
			str = "{\"ct\":1,\"hi\":\"" + hi + "\",\"he\":" + he + ",\"ht\":"
					+ ht + ",\"hip\":\"" + getBase_host() + "\",\"uid\":\""
					+ uid + "\"}";
		} else if (type == 1) {
			str = "{\"ct\":1,\"ult\":" + ult + ",\"bult\":" + bult + ",\"umt\":"
					+ umt + ",\"ula\":\"" + send.getPort() + "\",\"uid\":\""
					+ uid + "\"}";
		} else {
			str = "{\"ct\":1,\"ult\":" + ult + ",\"bult\":" + bult + ",\"umt\":"
					+ umt + ",\"uma\":\"" + send.getPort() + "\",\"uid\":\""
					+ uid + "\"}";
		}
		Intent intent = new Intent(this, ErrorLogService.class);
		intent.putExtra("str", str);
		startService(intent);
	}
}
