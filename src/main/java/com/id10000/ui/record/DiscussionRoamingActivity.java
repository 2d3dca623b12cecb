/*
 * Shows a discussion's message history one page at a time, with search, page navigation and
 * playback of voice messages through the speaker or earpiece. onCreate builds the views, then
 * initData fires the first request through FriendHttp. When setList receives a page of messages, a
 * total count and a user-info object, it stores them and posts the total to handler. handler
 * formats each entry (emoji text, voice duration, shortened time, nickname), works out the page
 * count, updates the paging buttons and refreshes the adapter. Voice downloads started there are
 * kept in httpHandlerList and cancelled in onDestroy.
 */
package com.id10000.ui.record;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.DiscussionRoamingAdapter;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.http.FriendHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.record.entity.DiscussionRecordMsgEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漫游列表
 */
public class DiscussionRoamingActivity extends BaseActivity {

	/**
	 * Local database handed to the adapter and to every FriendHttp request; initData also uses it
	 * to look up the current user.
	 */
	private FinalDb db;
	private float density; // 屏幕的伸缩系数
	private int widthPixels;
	private int heightPixels;
	/**
	 * Pixel size of emoji drawn inside message text: 34 dp times density, so 68 px at density 2.
	 */
	private int drawWidth;
	private String uid;

	private LinearLayout speakonLy;
	private ImageView speakon_img;
	private TextView speakon_text;

	// 漫游
	private EditText et_page;
	private TextView tv_pagecount;
	private ListView lv_list;
	private ImageView iv_page_tofirst;
	private ImageView iv_page_tolast;
	private ImageView iv_page_left;
	private ImageView iv_page_rigth;

	private Button delBT;
	// 输入框和确定按钮
	private TextView et_page2;
	private TextView tv_pagecount2;
	private Button sureBT;

	private int leftText;
	private MediaPlayer mPlayer;
	private AudioManager audioManager;
	private LinearLayout ll_page_tofirst, ll_page_tolast, ll_page_left,
			ll_page_rigth;
	private LinearLayout ll_1, ll_2;

	/**
	 * Page size: messages requested per page, and the divisor used to work out pageCount.
	 */
	private int numCount = 10;
	/**
	 * Current page, counted from 1. A value of 0 means no page is chosen yet, and handler then
	 * replaces it with the last page so the newest messages show first.
	 */
	private int pageInt = 0;
	private int pageCount = 0;
	private RelativeLayout ll_search;
	private EditText et_search;
	private ImageView bt_find;
	private Button bt_clear;
	private DiscussionRoamingAdapter adapter;
	private String did;

	/**
	 * Messages of the current page; setList swaps the whole list, and the adapter gets the new
	 * list in handler.
	 */
	private List<DiscussionRecordMsgEntity> list = new ArrayList<DiscussionRecordMsgEntity>();
	private UserEntity userEntity;

	/**
	 * Per-user folder where voice files are cached under the last segment of their URL.
	 */
	String mFileDirName = ContentValue.PATH + StringUtils.getUid()
			+ File.separator + "record";

	/**
	 * Keyed by message uid; each value holds a "nickname" field that handler copies onto the
	 * entries.
	 */
	private JSONObject jsInfo;
	// 记录当前接收的时间
	String date;

	/**
	 * Downloads still in flight, so that stopHttpHandler can cancel them.
	 */
	private List<HttpHandler> httpHandlerList = new ArrayList<HttpHandler>();
	/**
	 * Created with the no-argument Handler constructor while the activity is built on the main
	 * thread, so handleMessage runs on the UI thread. msg.what carries the total message count.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int count = msg.what;
			// Ceiling division: 25 messages with numCount 10 gives 25 % 10 = 5, so 2 + 1 = 3
			// pages; 20 gives exactly 2; 0 gives 0 pages.
			pageCount = count % numCount == 0 ? count / numCount
					: count / numCount + 1;
			if (pageInt == 0) {
				pageInt = pageCount;
			}
			if (list != null && list.size() > 0) {

				for (final DiscussionRecordMsgEntity entity : list) {

					// Types "0", "11", "12" and "20" carry text, which is turned into a spannable
					// with emoji images; null content is left unformatted.
					if ("0".equals(entity.getType())
							|| "11".equals(entity.getType())
							|| "12".equals(entity.getType())
							|| "20".equals(entity.getType())) {
						if (entity.getContent() != null) {
							String content = entity.getContent();
							SpannableString spannableString = ExpressionUtil
									.getInstance()
									.doFaceText(
											DiscussionRoamingActivity.this,
											content, drawWidth, drawWidth);
							entity.setSpannableContent(spannableString);	
						}
					} else if ("5".equals(entity.getType())) {
						String filepath = entity.getUrl();
						if (StringUtils.isNotEmpty(filepath)) {
							// Keeps the last path segment, so "x/y/z" becomes "z".
							String filename = filepath.split("/")[filepath
									.split("/").length - 1];
							File file = new File(mFileDirName + File.separator
									+ filename);
							if (file.exists()) {
								try {
									// reset must come before setDataSource so the shared player
									// can be reused for each file. prepare is synchronous, so
									// getDuration is valid right after it.
									mPlayer.reset();
									// 获取媒体文件路径
									mPlayer.setDataSource(mFileDirName
											+ File.separator + filename);
									mPlayer.prepare();

									// Duration is in milliseconds and rounded down to seconds,
									// with a floor of 1: 800 ms gives 1, 2500 ms gives 2.
									int vi = mPlayer.getDuration() / 1000 < 1 ? 1
											: mPlayer.getDuration() / 1000;
									// filesize holds the length in seconds as text, and target
									// holds the local path for the adapter.
									entity.setFilesize(vi + "");
									entity.setTarget(mFileDirName
											+ File.separator + filename);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// The cache folder must exist before the download can write into
								// it.
								File fileDir = new File(mFileDirName);
								if (!fileDir.exists()) {
									fileDir.mkdirs();
								}
								HttpUtils http = new HttpUtils();
								HttpHandler handler = http.download(filepath,
										mFileDirName + File.separator
												+ filename,
										new RequestCallBack<File>() {

											@Override
											public void onSuccess(
													ResponseInfo<File> info) {
												File file = info.result;
												if (file.exists()) {
													try {
														mPlayer.reset();
														// 获取媒体文件路径
														mPlayer.setDataSource(file
																.getPath());

														mPlayer.prepare();

														int vi = mPlayer
																.getDuration() / 1000 < 1 ? 1
																: mPlayer
																		.getDuration() / 1000;
														entity.setFilesize(vi
																+ "");
														entity.setTarget(file
																.getPath());
													} catch (Exception e) {
														e.printStackTrace();
													}
												} else {
													// No file after the download: blank size and path.
													entity.setFilesize("");
													entity.setTarget("");
												}
												// The adapter is refreshed through runOnUiThread so
												// notifyDataSetChanged happens on the UI thread.
												PhoneApplication
														.getInstance()
														.runOnUiThread(
																new Runnable() {

																	@Override
																	public void run() {
																		if (adapter != null) {
																			adapter.notifyDataSetChanged();
																		}
																	}
																});
											}

											@Override
											public void onFailure(
													HttpException error,
													String msg) {
												// A failed download leaves the entry like a missing
												// file: blank size and path.
												entity.setFilesize("");
												entity.setTarget("");
												PhoneApplication
														.getInstance()
														.runOnUiThread(
																new Runnable() {

																	@Override
																	public void run() {
																		if (adapter != null) {
																			adapter.notifyDataSetChanged();
																		}
																	}
																});
											}

										});
								// Registered so the download is cancelled if the screen closes
								// first.
								addHttpHandler(handler);
							}
						}
					}

					// The raw time is a count of seconds as text, multiplied by 1000 for
					// milliseconds. Because setTime then overwrites it with formatted text, each
					// entry must pass through here only once; parseLong would throw on an entry
					// already formatted.
					String time = DateUtil.longToString(
							"yyyy-MM-dd HH:mm:ss",
							Long.parseLong(entity.getTime()) * 1000);
					// Same year and same day keeps "HH:mm:ss" (from index 11). Same year but
					// another day keeps "MM-dd HH:mm:ss" (from index 5). Another year keeps the
					// full string.
					if (date.substring(0, 4).equals(time.substring(0, 4))) {
						if (date.substring(0, 10).equals(time.substring(0, 10))) {
							entity.setTime(time.substring(11, time.length()));
						} else {
							entity.setTime(time.substring(5, time.length()));
						}
					} else {
						entity.setTime(time);
					}

					// A uid missing from jsInfo throws JSONException, and the uid itself is shown
					// as the nickname.
					try {
						JSONObject object = jsInfo.getJSONObject(entity
								.getUid());
						entity.setNickname(object.getString("nickname"));
					} catch (JSONException e) {
						entity.setNickname(entity.getUid());
					}
				}
			}

			// "First" and "previous" work only between page 2 and the last page.
			if (pageInt > 1 && pageInt <= pageCount) {
				ll_page_tofirst.setClickable(true);
				ll_page_left.setClickable(true);
				iv_page_left
						.setBackgroundResource(R.drawable.page_toleft_on);
				iv_page_tofirst
						.setBackgroundResource(R.drawable.page_tofirst_on);

			} else {
				ll_page_tofirst.setClickable(false);
				ll_page_left.setClickable(false);
				iv_page_left
						.setBackgroundResource(R.drawable.page_toleft_off);
				iv_page_tofirst
						.setBackgroundResource(R.drawable.page_tofirst_off);
			}

			// "Next" and "last" are disabled on or past the last page, which includes the case of
			// 0 pages with pageInt 0.
			if (pageInt >= pageCount) {
				ll_page_tolast.setClickable(false);
				ll_page_rigth.setClickable(false);
				iv_page_rigth
						.setBackgroundResource(R.drawable.page_toright_off);
				iv_page_tolast
						.setBackgroundResource(R.drawable.page_tolast_off);
			} else {
				ll_page_tolast.setClickable(true);
				ll_page_rigth.setClickable(true);
				iv_page_rigth.setBackgroundResource(R.drawable.page_toright_on);
				iv_page_tolast.setBackgroundResource(R.drawable.page_tolast_on);
			}

			et_page.setText(pageInt + "");
			tv_pagecount.setText(pageCount + "");
			tv_pagecount2.setText(pageCount + "");
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			// Scrolls to the end so the last message of the page is visible.
			lv_list.setSelection(adapter.getCount());
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The intent extras and base-class fields are assigned before super.onCreate, so they are
		// in place when it runs.
		BACK_STATE = true;
		uid = getIntent().getStringExtra("uid");
		did = getIntent().getStringExtra("did");
		leftText = getIntent().getIntExtra("leftText", 0);
		activity = this;
		layoutId = R.layout.activity_friend_roaming;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		drawWidth = (int) (34 * density);

		// This player is used here only to read voice durations; onDestroy releases it.
		mPlayer = new MediaPlayer();
		audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		// Image loading options, handed to the adapter in initData.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_load)
				.showImageForEmptyUri(R.drawable.img_fail)
				.showImageOnFail(R.drawable.img_fail).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The order matters: initData reads lv_list and et_search, so initView must run first.
		initView();
		initData();
		initListener();

	}


	/**
	 * Binds the views and routes their clicks to onClick. The delete button starts hidden, and the
	 * clear button stays invisible until the search box has text.
	 */
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		top_content.setText(R.string.talkRecord);

		et_page = (EditText) findViewById(R.id.et_page);
		tv_pagecount = (TextView) findViewById(R.id.tv_pagecount);
		lv_list = (ListView) findViewById(R.id.lv_list);
		iv_page_tofirst = (ImageView) findViewById(R.id.iv_page_tofirst);
		iv_page_tolast = (ImageView) findViewById(R.id.iv_page_tolast);
		iv_page_left = (ImageView) findViewById(R.id.iv_page_left);
		iv_page_rigth = (ImageView) findViewById(R.id.iv_page_rigth);
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		delBT = (Button) findViewById(R.id.delBT);
		et_page2 = (TextView) findViewById(R.id.et_page2);
		tv_pagecount2 = (TextView) findViewById(R.id.tv_pagecount2);
		sureBT = (Button) findViewById(R.id.sureBT);

		ll_page_tofirst = (LinearLayout) findViewById(R.id.ll_page_tofirst);
		ll_page_tolast = (LinearLayout) findViewById(R.id.ll_page_tolast);
		ll_page_left = (LinearLayout) findViewById(R.id.ll_page_left);
		ll_page_rigth = (LinearLayout) findViewById(R.id.ll_page_rigth);

		speakonLy = (LinearLayout) findViewById(R.id.speakonLy);
		speakon_img = (ImageView) findViewById(R.id.speakon_img);
		speakon_text = (TextView) findViewById(R.id.speakon_text);

		ll_search = (RelativeLayout) findViewById(R.id.ll_search);
		et_search = (EditText) findViewById(R.id.et_search);
		bt_find = (ImageView) findViewById(R.id.bt_find);
		bt_clear = (Button) findViewById(R.id.bt_clear);

		bt_find.setOnTouchListener(new ButtonTouchListener());

		et_page.setOnClickListener(this);
		sureBT.setOnClickListener(this);
		delBT.setOnClickListener(this);
		ll_page_left.setOnClickListener(this);
		ll_page_rigth.setOnClickListener(this);
		delBT.setVisibility(View.GONE);
		speakonLy.setOnClickListener(this);
		bt_clear.setOnClickListener(this);
		ll_page_tofirst.setOnClickListener(this);
		ll_page_tolast.setOnClickListener(this);
		bt_clear.setVisibility(View.INVISIBLE);
	}

	public void controlView(String addpermit, String addquestion,
			String addanswer) {

	}

	/**
	 * date is captured before the first request, so every message is compared with the moment the
	 * screen opened.
	 */
	private void initData() {
		date = DateUtil.dateToString("yyyy-MM-dd HH:mm:ss", new Date());

		// 转义单引号，避免拼接的查询条件被篡改
		List<UserEntity> userEntities = db.findAllByWhere(UserEntity.class,
				"uid = '" + String.valueOf(uid).replace("'", "''") + "'");
		// With no stored user, an empty UserEntity is used so the field is never null.
		if (userEntities != null && userEntities.size() > 0) {
			userEntity = userEntities.get(0);
		} else {
			userEntity = new UserEntity();
		}

		adapter = new DiscussionRoamingAdapter(list, uid, did, widthPixels,
				density, this, options, db);
		lv_list.setAdapter(adapter);
		// Requests page 0; handler then moves pageInt to the last page.
		updateList(pageInt);
	}

	/**
	 * Changes only the field and the page box; no request is sent.
	 */
	public void setPageInt(int pageInt) {
		this.pageInt = pageInt;
		et_page.setText(pageInt + "");
	}

	/**
	 * Sends currPage with the current search text as a filter. pageInt itself is left unchanged
	 * here.
	 */
	public void updateList(int currPage) {
		FriendHttp.getInstance().getDiscRecordMsg(uid, did, currPage, numCount,
				et_search.getText().toString(), db, this);
	}

	/**
	 * Uses the second request variant, always for the current pageInt.
	 */
	public void updateList2() {
		FriendHttp.getInstance().getDiscRecordMsg2(uid, did, pageInt, numCount,
				et_search.getText().toString(), db, this);
	}

	public void updateListToFirst(int pageInt) {
		FriendHttp.getInstance().getDiscRecordMsg(uid, did, pageInt, numCount,
				et_search.getText().toString(), db, this);
	}

	public void updateListToLast(int pageInt) {
		FriendHttp.getInstance().getDiscRecordMsg(uid, did, pageInt, numCount,
				et_search.getText().toString(), db, this);
	}

	/**
	 * Keeps the clear button visible only while the search box has text.
	 */
	private void initListener() {
		bt_find.setOnClickListener(this);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isNotEmpty(s.toString())) {
					bt_clear.setVisibility(View.VISIBLE);
				} else {
					bt_clear.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The base class handles its own views first; the switch handles this screen's views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_find: // bt_find
			// A new search goes back to page 0, so the result opens on its last page.
			pageInt = 0;
			updateList(pageInt);

			break;
		case R.id.bt_clear: // bt_clear
			et_search.setText("");
			break;
		case R.id.speakonLy: // 扬声器
			// Toggles between earpiece (call mode, speaker off) and loudspeaker (normal mode,
			// speaker on), and updates the icon and label to match.
			if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
				// 将模式调整为听筒模式,用户接听电话的模式
				audioManager.setMode(AudioManager.MODE_IN_CALL);

				/**
				 * 当模式调整为听筒模式时，必须设置SpeakerPhone为false,
				 * 因为AudioManager没有提供方法设置听筒模式，所以只能设置SpeakerPhone为false这种方法来设置听筒模式
				 */
				audioManager.setSpeakerphoneOn(false);

				speakon_img.setImageResource(R.drawable.speakoff);
				speakon_text.setText(R.string.audio_call);
			} else {
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setSpeakerphoneOn(true);

				speakon_img.setImageResource(R.drawable.speakon);
				speakon_text.setText(R.string.audio_normal);
			}

			break;
		case R.id.ll_page_tofirst: // 首页
			pageInt = 1;
			updateListToFirst(pageInt);
			break;
		case R.id.ll_page_left: // 上一页
			// Asks for the neighbouring page without changing pageInt here.
			updateList(pageInt - 1);
			break;
		case R.id.et_page: // 页数的确定
			// Swaps the page row ll_1 for the page-entry row ll_2, filled with the current page.
			ll_1.setVisibility(View.GONE);
			ll_2.setVisibility(View.VISIBLE);
			et_page2.setText(pageInt + "");
			et_page2.setFocusable(true);
			et_page2.requestFocus();
			break;
		case R.id.ll_page_rigth: // 下一页
			updateList(pageInt + 1);
			break;
		case R.id.ll_page_tolast: // 尾页
			// The last page number is read from tv_pagecount, which handler keeps equal to
			// pageCount.
			pageInt = Integer.parseInt(tv_pagecount.getText().toString());
			updateListToLast(pageInt);
			break;
		case R.id.delBT:
			// Confirmation dialog; both of its buttons only close it. Its content and window size
			// are set after show().
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			final AlertDialog dialog = builder.create();
			View view = LayoutInflater.from(activity).inflate(
					R.layout.dialog_confirm, null);
			Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
			Button sureBT = (Button) view.findViewById(R.id.sureBT);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView message = (TextView) view.findViewById(R.id.message);

			title.setText(R.string.deltalkRecord);
			title.setVisibility(View.VISIBLE);
			message.setText(R.string.deltalkRecordcontent);

			sureBT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}

			});
			cancelBT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			dialog.show();
			dialog.setContentView(view);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			break;
		case R.id.sureBT: // 页数确定按钮
			// Closes the page-entry row. A new page is loaded only when the input is not empty,
			// differs from the current page and is at most pageCount: with 3 pages, entering 5
			// shows a toast and entering 2 loads page 2.
			ll_1.setVisibility(View.VISIBLE);
			ll_2.setVisibility(View.GONE);
			String page = et_page2.getText().toString();
			if (StringUtils.isNotEmpty(page) && pageInt != Integer.valueOf(page)) {
				if (Integer.valueOf(page) <= pageCount) {
					pageInt = Integer.valueOf(page);
					updateList(pageInt);
				} else {
					UIUtil.toastById(activity, R.string.selectpage, Toast.LENGTH_SHORT);
				}

			}
			// Focus goes back to the page box and the soft keyboard is hidden.
			et_page.setFocusable(true);
			et_page.requestFocus();
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(getWindow().peekDecorView()
					.getWindowToken(), 0);
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Back first closes the page-entry row; it finishes the screen only when that row is not
		// open.
		if (ll_1.getVisibility() == View.GONE) {
			ll_1.setVisibility(View.VISIBLE);
			ll_2.setVisibility(View.GONE);
			et_page.setFocusable(true);
			et_page.requestFocus();
		} else {
			finish();
		}
	}

	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	protected void rightClick() {

	}

	public void setList(List<DiscussionRecordMsgEntity> list, int total,
			JSONObject js2) {
		this.list = list;
		this.jsInfo = js2;
		handler.sendEmptyMessage(total);

	}

	@Override
	public void addHttpHandler(HttpHandler handler) {
		httpHandlerList.add(handler);
	}

	@Override
	public void stopHttpHandler() {
		// Cancels each pending download and removes it, leaving the list empty.
		Iterator<HttpHandler> it = httpHandlerList.iterator();
		while (it.hasNext()) {
			HttpHandler handler = it.next();
			handler.cancel();
			it.remove();
		}
	}

	@Override
	protected void onDestroy() {
		// Restores normal audio with the speaker on and stops the adapter's playback before
		// cancelling downloads and releasing the player.
		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			if (adapter != null)
				adapter.releaseMediaPlay();
		}
		stopHttpHandler();
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroy();

	}

	/**
	 * 常用的是：AudioManager.MODE_RINGTONE(铃声模式)、AudioManager
	 * .MODE_IN_CALL(通话模式)、AudioManager.MODE_NORMAL)(一般模式)
	 * 外放和听筒的区别：是否调用了audioManager.setSpeakerphoneOn(true);
	 */
	public void showSpeakonTip() {
		if (audioManager.isWiredHeadsetOn()) { // 已插入有线耳机
			UIUtil.toastTipById(activity, R.string.mode_wired, Toast.LENGTH_SHORT);
		} else { // 未插入有线耳机
			speakonLy.setVisibility(View.VISIBLE);
			if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
				UIUtil.toastTipById(activity, R.string.mode_call, Toast.LENGTH_SHORT);
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				speakon_img.setImageResource(R.drawable.speakoff);
				speakon_text.setText(R.string.audio_call);
			} else {
				UIUtil.toastTipById(activity, R.string.mode_normal, Toast.LENGTH_SHORT);
				audioManager.setMode(AudioManager.MODE_NORMAL);
				speakon_img.setImageResource(R.drawable.speakon);
				speakon_text.setText(R.string.audio_normal);
			}
		}
	}

	/**
	 * Hides the speaker/earpiece bar that showSpeakonTip shows.
	 */
	public void hideSpeakon() {
		speakonLy.setVisibility(View.GONE);
	}

	/**
	 * 重写关闭输入键盘方法 用于编辑内容，点击空白隐藏虚拟键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked only on finger down, so one tap hides the keyboard once; the event is still
		// passed on as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSystemKeyBoard();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 判定是否需要隐藏输入键盘
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns false only when bt_clear has focus and the touch falls inside it. For a button
		// at left 600, top 100, size 80x80, a touch at (620, 150) keeps the keyboard; any other
		// focus returns true.
		if (v != null && (v.getId() == R.id.bt_clear)) {
			int[] leftTop = { 0, 0 };
			// 获取控件当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * 隐藏虚拟键盘
	 */
	public void hideSystemKeyBoard() {
		InputMethodManager mInputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Nothing is hidden when no view has focus or the focused view has no window token.
		if (this.getCurrentFocus() != null) {
			if (this.getCurrentFocus().getWindowToken() != null) {
				mInputMethodManager.hideSoftInputFromWindow(this
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
