/*
 * Shows the CRM performance pages inside a WebView, switching between the "my performance" and
 * ranking pages from two tabs and a header with back and menu buttons. initView must run before
 * addListener and initData, because both use the views it looks up. initData configures the
 * WebView, copies the app cookie and user agent into it, registers the bridge object as "phone"
 * and loads the first page. Page scripts call the bridge to open native date, time and pick-list
 * dialogs, and the chosen value is sent back by loading a "javascript:" URL. The isRepeat flag,
 * shared by the bridge methods and onResume, keeps a second dialog from opening while one is
 * showing.
 */
package com.id10000.ui.crm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.frame.common.DensityUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.picktext.PickItem;
import com.id10000.frame.ui.picktext.PickTextDialogFragment;
import com.id10000.frame.ui.popu.ActionItem;
import com.id10000.frame.ui.popu.DefinePopu;
import com.id10000.frame.ui.smoothseekbar.SmoothSeekBar;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.crm.reminder.CrmReminderActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 业绩界面
 */
public class CrmPerformanceActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Header back and menu buttons, then the two tab containers and their labels, which onClick
	 * and onPageStarted restyle together.
	 */
	private LinearLayout top_leftLy, top_rightLy;
	private LinearLayout ll_left, ll_rigth;
	private TextView tv_left, tv_rigth;

	/**
	 * Progress strip shown while a page loads and hidden when it finishes or reaches 100 percent.
	 */
	private LinearLayout progressLayout;
	private SmoothSeekBar webview_progress;
	private WebView webView;

	private boolean isclose = false;
	/**
	 * Date and time being edited in the picker dialog; it is reset to now each time a dialog opens
	 * and updated by the picker listeners.
	 */
	private Calendar mDate;
	/**
	 * URL of the page being shown; initData also derives the cookie key from it.
	 */
	private String weburl = "";
	/**
	 * True while a bridge dialog is open; it is cleared on dismiss, in the pick callbacks and in
	 * onResume.
	 */
	private boolean isRepeat = false;
	/**
	 * Both tab URLs are built in initData from the CRM base URL and compared exactly in
	 * onPageStarted.
	 */
	private String my_aimUrl;// 我的业绩
	private String aim_sort_aimUrl;// 排行榜

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Inherited fields, filled in before super.onCreate is called.
		activity = this;
		layoutId = R.layout.activity_crm_performance;
		super.onCreate(savedInstanceState);
		// Starts on the same URL as my_aimUrl, so the left tab is the first page loaded.
		weburl = PhoneApplication.getInstance().getCrm_url() + "/aim/my_aim";
		initView();
		addListener();
		initData();
	}

	/**
	 * @Description 获取id方法
	 */
	private void initView() {
		top_leftLy = (LinearLayout) findViewById(R.id.top_leftLy);
		top_rightLy = (LinearLayout) findViewById(R.id.top_rightLy);
		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		ll_rigth = (LinearLayout) findViewById(R.id.ll_rigth);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_rigth = (TextView) findViewById(R.id.tv_rigth);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		webview_progress = (SmoothSeekBar) findViewById(R.id.webview_progress);
		webView = (WebView) findViewById(R.id.webView);
	}

	/**
	 * @Description:设置监听
	 */
	private void addListener() {
		top_leftLy.setOnClickListener(this);
		top_rightLy.setOnClickListener(this);
		ll_left.setOnClickListener(this);
		ll_rigth.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tab clicks restyle both tabs and load that tab's URL; onPageStarted repeats the styling
		// for pages reached in other ways.
		switch (v.getId()) {
		case R.id.ll_left:
			ll_left.setBackgroundResource(R.drawable.crm_performance_left_selected);
			ll_rigth.setBackgroundResource(R.drawable.crm_performance_right_nomal);
			tv_left.setTextColor(getResources().getColor(
					R.color.tab_selected_color));
			tv_rigth.setTextColor(getResources().getColor(R.color.WHITE));
			weburl = my_aimUrl;
			webView.loadUrl(weburl);
			break;
		case R.id.ll_rigth:
			ll_left.setBackgroundResource(R.drawable.crm_performance_left_nomal);
			ll_rigth.setBackgroundResource(R.drawable.crm_performance_right_selected);
			tv_left.setTextColor(getResources().getColor(R.color.WHITE));
			tv_rigth.setTextColor(getResources().getColor(
					R.color.tab_selected_color));
			weburl = aim_sort_aimUrl;
			webView.loadUrl(weburl);
			break;
		case R.id.top_leftLy:
			this.finish();
			break;
		case R.id.top_rightLy:
			// Builds a two-entry popup menu anchored to the clicked header button, with ids 1 and
			// 2.
			final DefinePopu popu = new DefinePopu(activity,
					R.layout.popu_contentview);
			ActionItem shouyeItem = new ActionItem(activity, "首页",
					R.drawable.crm_home, 1);
			ActionItem tixingItem = new ActionItem(activity, "提醒",
					R.drawable.crm_reminder_colock, 2);
			popu.addAction(shouyeItem);
			popu.addAction(tixingItem);
			popu.setMarginAddition(DensityUtil.dip2px(activity, 5));
			popu.setAnimationStyle(R.style.popupwindow_fade);// 设置动画 style
			popu.show(v);// 显示位置
			popu.setItemOnClickListener(new DefinePopu.OnPopuItemOnClickListener() {
				@Override
				public void onItemClick(ActionItem item, int position) {
					if (item != null) {
						// These ids match the ones given to the ActionItems above.
						switch (item.getId()) {
						case 1:
							startActivity(new Intent(activity,
									CrmMainActivity.class));
							break;
						case 2:
							startActivity(new Intent(activity,
									CrmReminderActivity.class));
							break;
						}
						popu.dismiss();
					}
				}
			});
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Steps back through the WebView's history first, and closes the screen only when there is
		// no earlier page.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			this.finish();
		}
	}

	/**
	 * @Description 数据配置
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		my_aimUrl = PhoneApplication.getInstance().getCrm_url()
				+ "/aim/my_aim";
		aim_sort_aimUrl = PhoneApplication.getInstance().getCrm_url()
				+ "/aim/aim_sort";

		// 显示我的业绩和排行榜
		tv_left.setText("我的业绩");
		tv_rigth.setText("排行榜");

		// JavaScript is on so the pages can use the "phone" bridge. Wide viewport with overview
		// mode fits the page to the screen width.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				webview_progress.setProgress(0);
				webview_progress.smoothProgressStop();
				progressLayout.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressLayout.setVisibility(View.VISIBLE);
				webview_progress.smoothProgressStart();
				System.out.println("webURL----->" + url);
				// Only an exact match with a tab URL changes the tab styling; other pages leave
				// the tabs as they were.
				if (url.equals(my_aimUrl)) {
					ll_left.setBackgroundResource(R.drawable.crm_performance_left_selected);
					ll_rigth.setBackgroundResource(R.drawable.crm_performance_right_nomal);
					tv_left.setTextColor(getResources().getColor(
							R.color.tab_selected_color));
					tv_rigth.setTextColor(getResources().getColor(R.color.WHITE));
				} else if (url.equals(aim_sort_aimUrl)) {
					ll_left.setBackgroundResource(R.drawable.crm_performance_left_nomal);
					ll_rigth.setBackgroundResource(R.drawable.crm_performance_right_selected);
					tv_left.setTextColor(getResources().getColor(R.color.WHITE));
					tv_rigth.setTextColor(getResources().getColor(
							R.color.tab_selected_color));
				}

				super.onPageStarted(view, url, favicon);
			}

		});
		// Also hides the progress strip at 100 percent, in case that arrives before
		// onPageFinished.
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					webview_progress.setProgress(0);
					webview_progress.smoothProgressStop();
					progressLayout.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
		// The app's session cookie is placed in the WebView cookie store so the CRM pages load as
		// the logged-in user.
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(PhoneApplication.getInstance());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// 取协议和主机部分作为cookie的key
		int hostStart = weburl.startsWith("https://") ? 8 : 7;
		String key;
		if (weburl.indexOf("/", hostStart) == -1) {
			key = weburl;
		} else {
			key = weburl.substring(0, weburl.indexOf("/", hostStart) + 1);
		}
		// The cookie is written and synced only when the stored value is empty or differs from the
		// app's current cookie.
		if (!(StringUtils.isNotEmpty(cookieManager.getCookie(key)) && cookieManager
				.getCookie(key).equals(StringUtils.getCookie()))) {
			cookieManager.setCookie(key, StringUtils.getCookie());
			cookieSyncManager.sync();
		}
		// Builds the user agent from the WebView default and the user id.
		String useragent = StringUtils.getUseragent(webView.getSettings()
				.getUserAgentString(), StringUtils.getUid());
		webView.getSettings().setUserAgentString(useragent);
		// Page scripts reach the methods of the inner class as window.phone.
		webView.addJavascriptInterface(new JavascriptInterface(), "phone");
		webView.loadUrl(weburl);
	}

	/**
	 * Bridge methods called from page JavaScript. WebView runs them on a background thread, so
	 * code that touches views is posted to the UI thread.
	 */
	private class JavascriptInterface {

		@android.webkit.JavascriptInterface
		public void jumpToWeb(String url, String contentText) {
			Intent intent = new Intent(activity, CrmWebActivity.class);
			url = PhoneApplication.getInstance().getCrm_url() + url;
			intent.putExtra("url", url);
			intent.putExtra("contentText", contentText);
			activity.startActivity(intent);
		}

		@android.webkit.JavascriptInterface
		@Deprecated
		public void setCloseOrBack(int closeorback) {
			if (closeorback == 1) {
				isclose = true;
			} else {
				isclose = false;
			}
		}

		@android.webkit.JavascriptInterface
		public void closeWindow() {
			finish();
		}

		/**
		 * @Description: 默认时间弹框 type 1日期 2时间
		 */
		@android.webkit.JavascriptInterface
		public void createTimeView(String dateTitle, String timeTitle,
				final String type, final String id) {
			// The four-argument form sends its result to the "oa_module" JavaScript object.
			createTimeView(dateTitle, timeTitle, type, "oa_module", id);
		}

		/**
		 * @Description: 默认时间弹框 type 1日期 2时间 3日期时间
		 */
		@android.webkit.JavascriptInterface
		public void createTimeView(final String dateTitle, final String timeTitle,
				final String type, final String module, final String id) {
			// Dialogs must be built on the UI thread, not on the bridge thread that calls this
			// method.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Returns at once if another bridge dialog is open, so repeated calls from the
					// page open only one.
					if (isRepeat) {
						return;
					}
					isRepeat = true;
					mDate = Calendar.getInstance();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CrmPerformanceActivity.this);
					final AlertDialog dialog = builder.create();
					View view = LayoutInflater.from(CrmPerformanceActivity.this)
							.inflate(R.layout.diglog_timepicker2, null);
					final TextView tv_title = (TextView) view
							.findViewById(R.id.tv_title);
					TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);
					final DatePicker dp_datepicker = (DatePicker) view
							.findViewById(R.id.dp_datepicker);
					final TimePicker dp_timepicker = (TimePicker) view
							.findViewById(R.id.dp_timepicker);
					tv_title.setText(dateTitle);
					// Type 1 shows only the date picker and type 2 only the time picker. Type 3
					// starts on the date picker and switches to time on the first press of finish.
					if ("1".equals(type)) {
						tv_title.setText(dateTitle);
						dp_datepicker.setVisibility(View.VISIBLE);
						dp_timepicker.setVisibility(View.GONE);
					} else if ("2".equals(type)) {
						tv_title.setText(timeTitle);
						dp_datepicker.setVisibility(View.GONE);
						dp_timepicker.setVisibility(View.VISIBLE);
					} else if ("3".equals(type)) {
						tv_title.setText(dateTitle);
						dp_datepicker.setVisibility(View.VISIBLE);
						dp_timepicker.setVisibility(View.GONE);
					}
					// flag belongs to this listener, so each dialog starts in its date step.
					tv_finish.setOnClickListener(new View.OnClickListener() {
						// 日期时间模式下，已选完日期后为true
						boolean flag = false;

						@Override
						public void onClick(View arg0) {
							final String myear = mDate.get(Calendar.YEAR) + "";
							// Calendar.MONTH counts from 0, so one is added and values below 10
							// are zero-padded. March gives 2 + 1 = 3, which becomes "03", and day
							// 5 becomes "05".
							final String mmonth = (mDate.get(Calendar.MONTH) + 1) < 10 ? "0"
									+ (mDate.get(Calendar.MONTH) + 1)
									: (mDate.get(Calendar.MONTH) + 1) + "";
							final String mday = mDate.get(Calendar.DAY_OF_MONTH) < 10 ? "0"
									+ mDate.get(Calendar.DAY_OF_MONTH)
									: mDate.get(Calendar.DAY_OF_MONTH) + "";
							final String mhour = mDate.get(Calendar.HOUR_OF_DAY) < 10 ? "0"
									+ mDate.get(Calendar.HOUR_OF_DAY)
									: mDate.get(Calendar.HOUR_OF_DAY) + "";
							final String mmin = mDate.get(Calendar.MINUTE) < 10 ? "0"
									+ mDate.get(Calendar.MINUTE)
									: mDate.get(Calendar.MINUTE) + "";
							// Only type 3 sets flag, so this branch sends the full "yyyy-MM-dd
							// HH:mm" value after the time step. The type 1 and 2 cases here are
							// never reached.
							if (flag) {
								// The result is passed to module.time(value, id) through a
								// javascript: URL. id goes through escapeJs, and the values are
								// digits and separators only.
								webView.post(new Runnable() {
									@Override
									public void run() {
										if ("1".equals(type)) {
											webView.loadUrl("javascript:" + module
													+ ".time('" + myear + "-" + mmonth
													+ "-" + mday + "','" + escapeJs(id) + "')");
										} else if ("2".equals(type)) {
											webView.loadUrl("javascript:" + module
													+ ".time('" + mhour + ":" + mmin
													+ "','" + escapeJs(id) + "')");
										} else if ("3".equals(type)) {
											webView.loadUrl("javascript:" + module
													+ ".time('" + myear + "-" + mmonth
													+ "-" + mday + " " + mhour + ":"
													+ mmin + "','" + escapeJs(id) + "')");
										}
									}
								});
								dialog.dismiss();
							} else {
								// First press in type 3 moves to the time step without sending
								// anything. Types 1 and 2 send their value and close on the first
								// press.
								if ("3".equals(type)) {
									flag = true;
									tv_title.setText(timeTitle);
									dp_datepicker.setVisibility(View.GONE);
									dp_timepicker.setVisibility(View.VISIBLE);
								} else {
									webView.post(new Runnable() {
										@Override
										public void run() {
											if ("1".equals(type)) {
												webView.loadUrl("javascript:" + module
														+ ".time('" + myear + "-"
														+ mmonth + "-" + mday + "','"
														+ escapeJs(id) + "')");
											} else if ("2".equals(type)) {
												webView.loadUrl("javascript:" + module
														+ ".time('" + mhour + ":"
														+ mmin + "','" + escapeJs(id) + "')");
											}
										}
									});
									dialog.dismiss();
								}
							}
						}
					});
					// Both pickers start at the current time, and their listeners write each
					// change into mDate, which the finish handler reads.
					dp_datepicker.init(mDate.get(Calendar.YEAR),
							mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH),
							new DatePicker.OnDateChangedListener() {
								@Override
								public void onDateChanged(DatePicker picker, int year,
										int month, int day) {
									mDate.set(Calendar.YEAR, year);
									mDate.set(Calendar.MONTH, month);
									mDate.set(Calendar.DAY_OF_MONTH, day);
								}
							});
					dp_timepicker
							.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
								@Override
								public void onTimeChanged(TimePicker picker, int hour,
										int min) {
									mDate.set(Calendar.HOUR_OF_DAY, hour);
									mDate.set(Calendar.MINUTE, min);
								}
							});
					// A 24-hour picker gives hours 0 to 23, which match HOUR_OF_DAY and the
					// "HH:mm" value sent back.
					dp_timepicker.setIs24HourView(true);
					dp_timepicker.setCurrentHour(mDate.get(Calendar.HOUR_OF_DAY));
					dp_timepicker.setCurrentMinute(mDate.get(Calendar.MINUTE));
					// 显示dialog
					dialog.setCanceledOnTouchOutside(true);
					dialog.setCancelable(true);
					// The custom view is set after show and replaces the dialog's default content.
					// The window is then stretched to full width and placed at the bottom.
					dialog.show();
					dialog.setContentView(view);
					dialog.getWindow().setGravity(Gravity.BOTTOM);
					dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
					// Clearing isRepeat on any dismiss, including a back press or touch outside,
					// lets the page open a new dialog.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							isRepeat = false;
						}
					});
				}
			});
		}

		@android.webkit.JavascriptInterface
		public void createAddressView(String params) {
			if (isRepeat) {
				return;
			}
			isRepeat = true;
		}

		/**
		 * @Description: 单列选择弹框
		 */
		@android.webkit.JavascriptInterface
		public void createPickTextView(String params, String paramsId,
				String title, final String id) {
			// Single-column picker. params is a JSON array of objects with "id" and "title";
			// paramsId is passed to the fragment together with the items.
			if (isRepeat) {
				return;
			}
			System.out.println(params);
			ArrayList<PickItem> pickItems = new ArrayList<PickItem>();
			try {
				// On a JSON error, the items parsed before the bad entry are kept and still shown.
				JSONArray jsonArray = new JSONArray(params);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					PickItem pickItem = new PickItem();
					pickItem.setId(jsonObject.getString("id"));
					pickItem.setTitle(jsonObject.getString("title"));
					pickItems.add(pickItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An empty or unparsable list opens nothing and leaves isRepeat false.
			if (pickItems.size() > 0) {
				isRepeat = true;
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				PickTextDialogFragment pickTextDialogFragment = new PickTextDialogFragment(
						2);
				pickTextDialogFragment.setTitle(title);
				pickTextDialogFragment.addPickItems(pickItems, paramsId);
				pickTextDialogFragment.show(ft, "pickTextDialogFragment");
				pickTextDialogFragment
						.setOnCurrentSelectValue(new PickTextDialogFragment.OnCurrentSelectValue() {

							@Override
							public void currentSelectValue(boolean isSelect,
									ArrayList<PickItem> pickItem) {
								isRepeat = false;
								if (isSelect && pickItem.size() > 0) {
									// The selection is sent as one escaped string "title;id" to
									// oa_module.aim_time_select, with the caller's id as the
									// second argument.
									webView.loadUrl("javascript:"
											+ "oa_module.aim_time_select('"
											+ escapeJs(pickItem.get(0).getTitle()
													+ ";"
													+ pickItem.get(0).getId())
											+ "','" + escapeJs(id) + "')");
								}
							}
						});
			}
		}

		/**
		 * @Description: 两列选择弹框
		 */
		@android.webkit.JavascriptInterface
		public void createPickTextView(String params1, String paramsId1,
				String params2, String paramsId2, String title, final String id) {
			if (isRepeat) {
				return;
			}
			ArrayList<PickItem> pickItems = new ArrayList<PickItem>();
			ArrayList<PickItem> pickItems2 = new ArrayList<PickItem>();
			try {
				JSONArray jsonArray = new JSONArray(params1);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					PickItem pickItem = new PickItem();
					pickItem.setId(jsonObject.getString("id"));
					pickItem.setTitle(jsonObject.getString("title"));
					pickItems.add(pickItem);
				}
				// The second list is parsed only if the first parsed without an error.
				JSONArray jsonArray2 = new JSONArray(params2);
				for (int i = 0; i < jsonArray2.length(); i++) {
					JSONObject jsonObject = jsonArray2.getJSONObject(i);
					PickItem pickItem = new PickItem();
					pickItem.setId(jsonObject.getString("id"));
					pickItem.setTitle(jsonObject.getString("title"));
					pickItems2.add(pickItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only the first list's size decides whether the two-column dialog opens.
			if (pickItems.size() > 0) {
				isRepeat = true;
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				PickTextDialogFragment pickTextDialogFragment = new PickTextDialogFragment(
						3);
				pickTextDialogFragment.setTitle(title);
				pickTextDialogFragment.addPickItems(pickItems, paramsId1);
				pickTextDialogFragment.addPickItems(pickItems2, paramsId2);
				pickTextDialogFragment.show(ft, "pickTextDialogFragment");
				pickTextDialogFragment
						.setOnCurrentSelectValue(new PickTextDialogFragment.OnCurrentSelectValue() {

							@Override
							public void currentSelectValue(boolean isSelect,
									ArrayList<PickItem> pickItem) {
								isRepeat = false;
								if (isSelect && pickItem.size() > 0) {
									// Sends "title1;id1;title2;id2", built from the first two
									// selected items, as one escaped argument.
									webView.loadUrl("javascript:"
											+ "oa_module.aim_time_select('"
											+ escapeJs(pickItem.get(0).getTitle()
													+ ";"
													+ pickItem.get(0).getId()
													+ ";"
													+ pickItem.get(1).getTitle()
													+ ";"
													+ pickItem.get(1).getId())
											+ "','"
											+ escapeJs(id) + "')");
								}
							}
						});
			}
		}
	}

	/**
	 * @Description: 转换为JavaScript单引号字符串内容
	 */
	private static String escapeJs(String value) {
		String text = String.valueOf(value);
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				builder.append(c);
			} else {
				// Works on UTF-16 chars, so a character outside the BMP becomes two escapes, one
				// per surrogate.
				builder.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return builder.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// Releases the WebView together with the activity.
			webView.destroy();
		}
	}

	@Override
	protected void onResume() {
		// Cleared when returning to the screen, so a dialog flag left set while away does not
		// block new dialogs.
		isRepeat = false;
		super.onResume();
		if (webView != null) {
			webView.resumeTimers();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			// pauseTimers and resumeTimers act on all WebViews in the process, not only this one.
			webView.pauseTimers();
		}
	}
}
