/*
 * Hosts a WebView page whose URL, optional second URL and title come from the launching Intent.
 * initView wires the toolbar buttons and the WebView clients. loadUrl then copies the app's
 * session cookie into the WebView for the URL's origin, sets a user agent derived from the user id
 * and loads the page. Page callbacks drive a progress bar, a retry button and a load-failure
 * panel, and page titles are cached per URL so a page shown again gets its earlier title back. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, refreshes the queue
 * badge in the top bar and, for the task-list URL, also reloads the page.
 */
package com.id10000.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.smoothseekbar.SmoothSeekBar;
import com.id10000.ui.privatecircle.QueueActivity;

import java.util.HashMap;
import java.util.Map;

public class TrendsDetailActivity extends WebActivity {
	private RelativeLayout main_top;
	private TextView close;
	private TextView top_content,tab_app_tip;
	private ImageView back;
	private ImageView right1, right2;
	private ImageButton top_rightButton2;
	private ProgressBar pb_rightButton2;
	private RelativeLayout top_rightLy2;
	private String weburl, weburl2;
	/**
	 * Holds a string resource id; the default R.string.nonecontent means the title comes from the
	 * "content" string extra instead.
	 */
	private int contentText;// 标题
	public int uploadIndex = 0;
	private SmoothSeekBar webview_progress;
	private LinearLayout progressLayout, load_fail;
	/**
	 * Maps each page URL to the title that onReceivedTitle reported for it; onPageFinished reads
	 * it to restore that title.
	 */
	private Map<String, String> titlelist = new HashMap<String, String>();
	private WebBroadCastReceiver webBroadCastReceiver;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trendsdetail);
		// notop skips the status bar tint here and hides main_top after a page finishes.
		boolean notop = getIntent().getBooleanExtra("notop", false);
		if (!notop) {
			UIUtil.updateTranslucentState(TrendsDetailActivity.this,
					getResources().getColor(R.color.status1));
		}
		weburl = getIntent().getStringExtra("url");
		weburl2 = getIntent().getStringExtra("url2");
		contentText = getIntent().getIntExtra("contentText",
				R.string.nonecontent);
		// db must exist before the receiver is registered, because every broadcast type and the
		// task-list check below query it through updateTop.
		db = FinalDb.create(this);
		initView();

		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.id10000.ui.TrendsDetailActivity.WebBroadCastReceiver");
		webBroadCastReceiver = new WebBroadCastReceiver();
		registerReceiver(webBroadCastReceiver, filter);
		// updateTop uses views bound in initView, so this check must follow it. The badge is set
		// up at start only for this exact task-list URL; other pages get it only when a broadcast
		// arrives.
		if (weburl.equals(getResources().getString(R.string.oa_url)
				+ "/my/m_task?no_end=1&me_launch=0&need_exec=0&page=1&kw=")) {
			updateTop(StringUtils.checkNet(TrendsDetailActivity.this, false));
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		main_top = (RelativeLayout) findViewById(R.id.main_top);
		back = (ImageView) findViewById(R.id.back);
		close = (TextView) findViewById(R.id.close);
		right1 = (ImageView) findViewById(R.id.right1);
		right2 = (ImageView) findViewById(R.id.right2);
		top_content = (TextView) findViewById(R.id.top_content);
		// nonecontent is the default, so a caller that passes no contentText id gets the plain
		// "content" string as the title.
		if (contentText == R.string.nonecontent) {
			top_content.setText(getIntent().getStringExtra("content"));
		} else {
			top_content.setText(contentText);
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back walks the WebView history first, and closes the screen (hiding the
				// keyboard) only when there is no history left.
				if (webview != null && webview.canGoBack()) {
					webview.goBack();
				} else {
					UIUtil.closeSoftKeyboard(TrendsDetailActivity.this);
					finish();
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtil.closeSoftKeyboard(TrendsDetailActivity.this);
				finish();
			}
		});

		// Retry shows the WebView again, re-syncs the cookie for weburl and reloads the current
		// page rather than loading weburl.
		right1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webview.setVisibility(View.VISIBLE);
				load_fail.setVisibility(View.GONE);
				CookieSyncManager cookieSyncManager = CookieSyncManager
						.createInstance(PhoneApplication.getInstance());
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);// 允许接受 cookies
				String key = weburl.indexOf("/", weburl.indexOf("://") + 3) == -1 ? weburl
						: weburl.substring(0, weburl.indexOf("/", weburl.indexOf("://") + 3) + 1);
				// The cookie is written and synced only when the stored one is empty or differs
				// from the app's session cookie.
				if (!StringUtils.isNotEmpty(cookieManager.getCookie(key))
						|| !cookieManager.getCookie(key).equals(
								StringUtils.getCookie())) {
					cookieManager.setCookie(key, StringUtils.getCookie());
					cookieSyncManager.sync();
				}
				webview.reload();
			}
		});
		if (StringUtils.isNotEmpty(weburl2)) {
			right2.setVisibility(View.VISIBLE);
			right2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// right2 replaces weburl for good, so later cookie keys use the second URL
					// too.
					weburl = weburl2;
					loadUrl();
				}
			});
		}

		top_rightLy2 = (RelativeLayout) findViewById(R.id.top_rightLy2);
		top_rightButton2 = (ImageButton) findViewById(R.id.top_rightButton2);
		tab_app_tip = (TextView) findViewById(R.id.tab_app_tip);
		pb_rightButton2 = (ProgressBar) findViewById(R.id.pb_rightButton2);
		// Opens the queue list with display 2, the same display value that updateTop counts.
		top_rightLy2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrendsDetailActivity.this,
						QueueActivity.class);
				intent.putExtra("uid", StringUtils.getUid());
				intent.putExtra("display", 2);
				startActivity(intent);
			}
		});

		webview_progress = (SmoothSeekBar) findViewById(R.id.webview_progress);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		load_fail = (LinearLayout) findViewById(R.id.load_fail);
		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);// 自适应屏幕
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webview.setWebViewClient(new WebViewClient() {
			@TargetApi(Build.VERSION_CODES.KITKAT)
			@Override
			public void onPageFinished(WebView view, String url) {
				// right1 is hidden while a page loads and shown again on finish or error, so retry
				// is offered only when no load is running.
				right1.setVisibility(View.VISIBLE);
				webview_progress.setProgress(0);
				webview_progress.smoothProgressStop();
				progressLayout.setVisibility(View.GONE);
				// notop is read from the Intent again because the onCreate local is out of scope;
				// main_top is hidden after a page finishes, not before loading.
				boolean notop = getIntent().getBooleanExtra("notop", false);
				if (notop && main_top != null
						&& main_top.getVisibility() != View.GONE) {
					main_top.setVisibility(View.GONE);
				}
				// Restores the cached title for this URL when it differs from the one shown, e.g.
				// after goBack returns to an earlier page.
				if (titlelist.containsKey(url)
						&& !titlelist.get(url).equals(
								TrendsDetailActivity.this.top_content.getText()
										.toString())) {
					TrendsDetailActivity.this.top_content.setText(titlelist
							.get(url));
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				right1.setVisibility(View.INVISIBLE);
				progressLayout.setVisibility(View.VISIBLE);
				webview_progress.smoothProgressStart();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				right1.setVisibility(View.VISIBLE);
				webview_progress.setProgress(0);
				webview_progress.smoothProgressStop();
				progressLayout.setVisibility(View.GONE);
				// On error the failure panel replaces the WebView; retry or loadUrl makes the
				// WebView visible again.
				webview.setVisibility(View.GONE);
				load_fail.setVisibility(View.VISIBLE);
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (StringUtils.isNotEmpty(title)) {
					TrendsDetailActivity.this.top_content.setText(title);
					// Keyed by view.getUrl(), the page this title belongs to.
					titlelist.put(view.getUrl(), title);
				}
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Hides the bar as soon as progress reaches 100, whether or not onPageFinished has
				// run.
				if (newProgress >= 100) {
					webview_progress.setProgress(0);
					webview_progress.smoothProgressStop();
					progressLayout.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// Exposes WebActivity's JavascriptInterface to page scripts under the name "phone".
		webview.addJavascriptInterface(new WebActivity.JavascriptInterface(), "phone");
		loadUrl();
	}

	private void loadUrl() {
		webview.setVisibility(View.VISIBLE);
		load_fail.setVisibility(View.GONE);
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(PhoneApplication.getInstance());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);// 允许接受 cookies
		String key = weburl.indexOf("/", weburl.indexOf("://") + 3) == -1 ? weburl
				: weburl.substring(0,
						weburl.indexOf("/", weburl.indexOf("://") + 3) + 1);
		if (!StringUtils.isNotEmpty(cookieManager.getCookie(key))
				|| !cookieManager.getCookie(key).equals(StringUtils.getCookie())) {
			cookieManager.setCookie(key, StringUtils.getCookie());
			cookieSyncManager.sync();
		}
		// The user agent is rebuilt from the current string and the user id before each load.
		String useragent = StringUtils.getUseragent(
				webview.getSettings().getUserAgentString(),
				StringUtils.getUid());
		webview.getSettings().setUserAgentString(useragent);
		webview.loadUrl(weburl);
	}

	@Override
	public void onBackPressed() {
		if (webview != null && webview.canGoBack()) {
			webview.goBack();
		} else {
			UIUtil.closeSoftKeyboard(this);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered and the title cache cleared inside a try, so a failure
		// still lets super.onDestroy run.
		try {
			if (webBroadCastReceiver != null) {
				unregisterReceiver(webBroadCastReceiver);
			}
			if (titlelist != null) {
				titlelist.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * 更新顶部队列提示
	 * 
	 * @param isNet 网络是否可用
	 */
	private void updateTop(boolean isNet) {
		// Counts the current user's queued items with display 2. A count above zero shows the
		// badge area, and any other count hides it.
		DbModel dbmodel = db
				.findDbModelBySQL("select count(id) as count from queueTB where uid ='"
						+ StringUtils.getUid() + "' and display=2");
		if (dbmodel.getInt("count") > 0) {
			top_rightLy2.setVisibility(View.VISIBLE);
			// With a network, the count and a spinner are shown; offline, the count is blanked and
			// a waiting background and the plain button replace them.
			if (isNet) {
				tab_app_tip.setText(dbmodel.getInt("count") + "");
				pb_rightButton2.setVisibility(View.VISIBLE);
				top_rightButton2.setVisibility(View.GONE);
				tab_app_tip
						.setBackgroundResource(R.drawable.top_number_tip);
			} else {
				tab_app_tip.setText("");
				pb_rightButton2.setVisibility(View.GONE);
				top_rightButton2.setVisibility(View.VISIBLE);
				tab_app_tip
						.setBackgroundResource(R.drawable.top_wait_tip);
			}
		} else {
			top_rightLy2.setVisibility(View.GONE);
		}
	}

	// 广播
	public class WebBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// type 1 only refreshes the badge, type 2 also reloads the page when it is the task
			// list, and type 3 also toasts an optional msg. A missing type reads as 0 and, like
			// any other value, is ignored.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				updateTop(StringUtils
						.checkNet(TrendsDetailActivity.this, false));
			} else if (type == 2) {
				updateTop(StringUtils
						.checkNet(TrendsDetailActivity.this, false));
				if (webview != null
						&& StringUtils.isNotEmpty(webview.getUrl())
						&& webview.getUrl().equals(
								getResources().getString(R.string.oa_url)
										+ "/my/m_task?no_end=1&me_launch=0&need_exec=0&page=1&kw=")) {
					webview.reload();
				}
			} else if (type == 3) {
				updateTop(StringUtils
						.checkNet(TrendsDetailActivity.this, false));
				String msg = intent.getStringExtra("msg");
				if (StringUtils.isNotEmpty(msg)) {
					UIUtil.toastByText(TrendsDetailActivity.this, msg,
							Toast.LENGTH_SHORT);
				}
			}
		}
	}
}
