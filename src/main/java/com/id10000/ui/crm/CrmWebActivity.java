/*
 * Hosts one web page in a WebView for the CRM screens. The back button walks the WebView history
 * before closing, and there are also a close button, a refresh button and an optional button that
 * switches to a second URL. Before each load, loadUrl stores the app's session cookie for the
 * URL's scheme-and-host prefix and passes the user agent through StringUtils.getUseragent with the
 * user id. The WebViewClient and WebChromeClient drive the progress bar, the failure panel and the
 * title text. The back button, the close button and the system back key end through finishWeb,
 * which returns the current URL, the fresh flag and the reminder type to the caller.
 */
package com.id10000.ui.crm;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.smoothseekbar.SmoothSeekBar;
import com.id10000.ui.WebActivity;

public class CrmWebActivity extends WebActivity {

	private ImageView back, right1, right2;
	private TextView close, top_content;
	private SmoothSeekBar webview_progress;
	private LinearLayout progressLayout, ll_web,load_fail;
	private String weburl, weburl2,type_reminder;
	/**
	 * read defaults to -1 when the extra is absent. contentText holds a string resource id and
	 * defaults to R.string.nonecontent.
	 */
	private int read,contentText;
	public int uploadIndex = 0;
	/**
	 * Set to true once a page finishes loading while read is 0, and reported back in finishWeb's
	 * result.
	 */
	private boolean isFresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trendsdetail);
		UIUtil.updateTranslucentState(this, getResources().getColor(R.color.status1));
		weburl = getIntent().getStringExtra("url");
		weburl2 = getIntent().getStringExtra("url2");
		read = getIntent().getIntExtra("read", -1);
		type_reminder = getIntent().getStringExtra("type");
		// If the caller put contentText in as a String, as CrmSearchResultActivity does,
		// getIntExtra finds no int and returns the default. That sends initView to the string
		// branch below.
		contentText = getIntent().getIntExtra("contentText", R.string.nonecontent);
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		close = (TextView) findViewById(R.id.close);
		right1 = (ImageView) findViewById(R.id.right1);
		right2 = (ImageView) findViewById(R.id.right2);
		top_content = (TextView) findViewById(R.id.top_content);
		
		if(contentText == R.string.nonecontent){
			top_content.setText(getIntent().getStringExtra("contentText"));
		}else{
			top_content.setText(contentText);
		}
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (webview != null && webview.canGoBack()) {
					webview.goBack();
				} else {
					UIUtil.closeSoftKeyboard(CrmWebActivity.this);
					finishWeb();
				}
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIUtil.closeSoftKeyboard(CrmWebActivity.this);
				finishWeb();
			}
		});

		right1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				webview.setVisibility(View.VISIBLE);
				load_fail.setVisibility(View.GONE);
				// Refresh repeats loadUrl's cookie step but leaves the user agent alone, then
				// reloads the current page rather than loading weburl.
				CookieSyncManager.createInstance(PhoneApplication.getInstance());
				CookieManager instance = CookieManager.getInstance();
				instance.setAcceptCookie(true);
				// 取 URL 中协议和主机部分作为 Cookie 的域
				String rurl = weburl.substring(0, weburl.indexOf("/", weburl.indexOf("://") + 3) + 1);
				if (!StringUtils.isNotEmpty(instance.getCookie(rurl)) || !instance.getCookie(rurl).equals(StringUtils.getCookie())) {
					instance.setCookie(rurl, StringUtils.getCookie());
					CookieSyncManager.getInstance().sync();
				}
				// 更新Cookie后, 就可以去刷新Webview等页面内容了.
				webview.reload();
			}
		});
		
		// The second-URL button appears only when url2 was supplied. Pressing it replaces weburl
		// for good, so later refreshes and the result of finishWeb use the second URL.
		if (StringUtils.isNotEmpty(weburl2)) {
			right2.setVisibility(View.VISIBLE);
			right2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					weburl = weburl2;
					loadUrl();
				}
			});
		}

		ll_web = (LinearLayout) findViewById(R.id.ll_web);
		webview_progress = (SmoothSeekBar) findViewById(R.id.webview_progress);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		load_fail = (LinearLayout) findViewById(R.id.load_fail);

		webview = (WebView) findViewById(R.id.webview);

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Finishing a page restores the refresh button that onPageStarted hid and stops
				// the progress bar.
				right1.setVisibility(View.VISIBLE);
				webview_progress.setProgress(0);
				webview_progress.smoothProgressStop();
				progressLayout.setVisibility(View.GONE);
				if (read == 0) {
					isFresh = true;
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
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				right1.setVisibility(View.VISIBLE);
				webview_progress.setProgress(0);
				webview_progress.smoothProgressStop();
				progressLayout.setVisibility(View.GONE);
				// On a load error the WebView is hidden behind the failure panel. right1 is shown
				// again so that refresh, which makes the WebView visible again, can retry.
				webview.setVisibility(View.GONE);
				load_fail.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: and sms links are handed to a system app, and a missing handler is ignored.
				// Every other link loads in this same WebView; returning true keeps WebView from
				// handling the link a second time.
				if (url.startsWith("tel:") || url.startsWith("sms")) {
					// 调用系统组件
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (StringUtils.isNotEmpty(title)) {
					top_content.setText(title);
				}
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is also hidden once progress reaches 100, separately from
				// onPageFinished.
				if (newProgress >= 100) {
					webview_progress.setProgress(0);
					webview_progress.smoothProgressStop();
					progressLayout.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// Page scripts reach the JavascriptInterface object under the name phone.
		webview.addJavascriptInterface(new JavascriptInterface(), "phone");
		loadUrl();
	}

	private void loadUrl() {
		webview.setVisibility(View.VISIBLE);
		load_fail.setVisibility(View.GONE);
		CookieSyncManager.createInstance(PhoneApplication.getInstance());
		CookieManager instance = CookieManager.getInstance();
		instance.setAcceptCookie(true);
		// 取 URL 中协议和主机部分作为 Cookie 的域
		String rurl = weburl.substring(0, weburl.indexOf("/", weburl.indexOf("://") + 3) + 1);
		// The cookie is written and synced only when none is stored for the prefix or the stored
		// one differs from StringUtils.getCookie().
		if (!StringUtils.isNotEmpty(instance.getCookie(rurl)) || !instance.getCookie(rurl).equals(StringUtils.getCookie())) {
			instance.setCookie(rurl, StringUtils.getCookie());
			CookieSyncManager.getInstance().sync();
		}

		// The user agent is rebuilt from its current value on every load, before the URL is
		// requested.
		String useragent = webview.getSettings().getUserAgentString();
		useragent = StringUtils.getUseragent(useragent, StringUtils.getUid());
		webview.getSettings().setUserAgentString(useragent);
		webview.loadUrl(weburl);
	}

	@Override
	public void onBackPressed() {
		if (webview != null && webview.canGoBack()) {
			webview.goBack();
		} else {
			UIUtil.closeSoftKeyboard(this);
			finishWeb();
		}
	}

	private void finishWeb() {
		Intent it = new Intent();
		// weburl may be the second URL by this point if right2 was pressed.
		it.putExtra("url", weburl);
		it.putExtra("fresh", isFresh);
		it.putExtra("type", type_reminder);
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webview != null) {
			// The WebView is detached from ll_web before destroy() is called on it.
			ll_web.removeAllViews();
			webview.destroy();
		}
		stopFileuplaod();
	}

	@Override
	protected void onResume() {
		isRepeat = false;
		super.onResume();
		// pauseTimers and resumeTimers act on every WebView in the process, not only this one.
		webview.resumeTimers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		webview.pauseTimers();
	}
}
