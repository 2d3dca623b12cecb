/*
 * Screen for reposting an existing post to the private circle. It reads the post's ids, text,
 * picture and author from the launching intent and shows a preview. The user can add a remark, a
 * location and a visibility level before sending. onCreate runs init, initView, addListener and
 * setWeibo in that order, because each step reads fields or views that an earlier step set. The
 * fields auth and address collect the user's choices, and rightClick sends them with the typed
 * text through TransmitCircleTrendHttp. onSuccess and onFailure close the progress dialog that
 * rightClick opened. showFace and a lazily built emoji pager track the face panel, and both back
 * paths close that panel before they leave the screen.
 */
package com.id10000.ui.privatecircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.MyFragmentPagerAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.http.TransmitCircleTrendHttp;
import com.id10000.httpCallback.MsgContentResp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.controls.ControlsMapActivity;
import com.id10000.ui.privatecircle.fragment.FaceFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * <p>
 * 私密圈转赠（转发）
 * </p>
 * 
 */
public class TransmitCircleTrendActivity extends BaseActivity implements
		OnClickListener {
	private EditText edit_dynamic;// 编辑动态
	private LinearLayout ll_trend_container;
	private RelativeLayout rl_location;
	private ImageView iv_location;
	private TextView tv_location;
	private RelativeLayout rl_authority;
	private ImageView iv_authority;
	private TextView tv_authority;

	private LinearLayout ll_faceAndAt;
	private ImageView btn_addFace;

	private LinearLayout faceLy;
	private ViewPager facePage;
	private ImageButton facePage1BT;
	private ImageButton facePage2BT;
	private ImageButton facePage3BT;
	private ImageButton facePage4BT;
	private ImageButton facePage5BT;

	private ArrayList<Fragment> faceViewList;
	private FragmentPagerAdapter facePageAdapter;

	private float density;// 密度默认参数
	private int widthPixels;
	private int heightPixels;// 屏幕像素
	private int drawWidth;// 表情默认宽度

	/**
	 * Request code for the location picker, matched again in onActivityResult.
	 */
	private final int LOCATE_REQUEST_CODE = 2;

	/**
	 * Applied through a LengthFilter in initView, so typing or pasting stops at 500 characters.
	 */
	private final int MAX_TEXT_INPUT_LENGTH = 500;

	/**
	 * Visibility code sent with the post. It starts at "0". The authority dialog sets "1" for
	 * friends, "2" for company, "3" for company and friends, and "0" for everyone.
	 */
	private String auth = "0";

	/**
	 * Guards initFaced so the five emoji pages and their adapter are built only once.
	 */
	private boolean initFaced = false;
	/**
	 * True while the emoji panel is open. The face button, the back handlers and the EditText
	 * touch listener flip it together with faceLy's visibility.
	 */
	private boolean showFace = false;

	/**
	 * Stays empty unless a location is picked. After that it holds "latitude,longitude,address"
	 * and goes to createWeibo as is.
	 */
	private String address = "";
	private String uid = "";
	private String weibo_id = "";
	private String pics;// 相片
	private String wb_content = "";// 微博内容
	private TextView tv_wb_content;
	private ImageView iv_wbImg;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private String weibo_uid = "";
	private int anon = 0;// 1为匿名
	private String name = "";// 微博姓名
	/**
	 * Progress dialog opened by rightClick and dismissed by onSuccess or onFailure. It is a
	 * different object from the local dialog in createSelectAuthorityView.
	 */
	private AlertDialog dialog;

	private long coid;
	private boolean hasMinepublic;// 是否有私密圈
	private FinalDb db;

	/**
	 * layoutId and activity are assigned before super.onCreate, so they are already set while the
	 * base class's onCreate runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.activity_transmit_circletrend;
		activity = this;
		super.onCreate(savedInstanceState);

		// init must come first, because setWeibo reads name, pics, wb_content and drawWidth, and
		// initView's views must exist before addListener attaches handlers to them.
		init();
		initView();
		addListener();
		setWeibo();
	}

	/**
	 * Reads all post data from the intent extras, so it requires an intent with extras. It then
	 * resolves the display name and the sizes and image options that the preview uses.
	 */
	private void init() {
		db = FinalDb.create(this);
		uid = getIntent().getExtras().getString("uid");
		weibo_id = getIntent().getExtras().getString("weibo_id");
		wb_content = getIntent().getExtras().getString("wb_content");
		pics = getIntent().getExtras().getString("pics");
		weibo_uid = getIntent().getExtras().getString("weibo_uid");
		anon = getIntent().getExtras().getInt("anon");
		// 单引号转义，防止拼接的查询条件被篡改
		List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class,
				"uid = '" + String.valueOf(uid).replace("'", "''") + "' and fid='"
						+ String.valueOf(weibo_uid).replace("'", "''")
						+ "' and type in ('1','2','3','5')");
		// The first friend row for this uid and fid supplies the display name. If no row matches,
		// the "username" extra is used, and anon == 1 overrides both.
		if (flist != null && flist.size() > 0) {
			FriendEntity friendEntity = flist.get(0);
			name = StringUtils.getUsername(friendEntity);
		} else {
			name = getIntent().getStringExtra("username");
		}
		if (anon == 1) {// 匿名
			name = "匿名";
		}

		LogUtils.d("uid=" + uid + "---weibo_id=" + weibo_id + "---wb_content="
				+ wb_content + "---pics=" + pics + "---name=" + name
				+ "---weibo_uid==" + weibo_uid);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		// Emoji images in the preview are drawn as drawWidth-pixel squares. For example, density
		// 1.5 gives (int)(20 × 1.5) = 30 px.
		drawWidth = (int) (20.0f * density);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo_load)
				.showImageForEmptyUri(R.drawable.img_fail)
				.showImageOnFail(R.drawable.img_fail).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 读取私密圈的coid
		coid = StringUtils.getCoid();
		// A coid of 0 means there is no company circle. createSelectAuthorityView then hides the
		// two company options.
		hasMinepublic = (coid == 0) ? false : true;
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.redirectsend);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightText.setText(R.string.redirectsend);

		edit_dynamic = (EditText) findViewById(R.id.edit_dynamic);// 编辑动态
		ll_trend_container = (LinearLayout) findViewById(R.id.ll_trend_container);
		rl_location = (RelativeLayout) findViewById(R.id.rl_location);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		tv_location = (TextView) findViewById(R.id.tv_location);
		rl_authority = (RelativeLayout) findViewById(R.id.rl_authority);
		iv_authority = (ImageView) findViewById(R.id.iv_authority);
		tv_authority = (TextView) findViewById(R.id.tv_authority);
		ll_faceAndAt = (LinearLayout) findViewById(R.id.ll_faceAndAt);
		btn_addFace = (ImageView) findViewById(R.id.btn_addFace);
		faceLy = (LinearLayout) findViewById(R.id.faceLy);
		facePage = (ViewPager) findViewById(R.id.facePage);
		facePage1BT = (ImageButton) findViewById(R.id.facePage1BT);
		facePage2BT = (ImageButton) findViewById(R.id.facePage2BT);
		facePage3BT = (ImageButton) findViewById(R.id.facePage3BT);
		facePage4BT = (ImageButton) findViewById(R.id.facePage4BT);
		facePage5BT = (ImageButton) findViewById(R.id.facePage5BT);
		iv_wbImg = (ImageView) findViewById(R.id.iv_wbImg);
		tv_wb_content = (TextView) findViewById(R.id.tv_wb_content);

		tv_authority.setText(R.string.dynamic_everyone);
		// 限制输入字符最大500长度
		edit_dynamic.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_TEXT_INPUT_LENGTH) });

	}

	private void addListener() {
		rl_authority.setOnClickListener(this);
		rl_location.setOnClickListener(this);
		btn_addFace.setOnClickListener(this);
		ll_faceAndAt.setOnClickListener(this);
		ll_trend_container.setOnClickListener(this);

		// Runs before the EditText's own touch handling, because it returns false.
		edit_dynamic.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops ancestors from intercepting the gesture, so a drag inside the box scrolls
				// its text.
				edit_dynamic.getParent().requestDisallowInterceptTouchEvent(true);
				// On finger-up, the face panel closes and the face icon comes back. The toolbar is
				// also shown again, since dispatchTouchEvent may have hidden it.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showFace = false;
					faceLy.setVisibility(View.GONE);
					btn_addFace.setBackgroundResource(R.drawable.msg_face_btn);
					ll_faceAndAt.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
	}

	/**
	 * Builds the preview: a thumbnail when pics is non-empty, and a line that starts with the
	 * author's name in a fixed color.
	 */
	private void setWeibo() {

		if (pics.equals("")) {
			iv_wbImg.setVisibility(View.GONE);
		} else {
			iv_wbImg.setVisibility(View.VISIBLE);
			StringBuffer sb = new StringBuffer();
			sb.append(pics);
			// For remote pictures, a 140x140 variant is requested by appending "_140x140" plus the
			// original extension. For example, a pics value ending in "p.jpg" is requested as that
			// value followed by "_140x140.jpg".
			if (pics.contains("http")) {
				sb.append("_140x140");
				String end = pics.substring(pics.lastIndexOf("."));
				sb.append(end);
			}
			imageLoader.displayImage(sb.toString(), iv_wbImg, options);
		}

		// The color span always covers characters 0 to name.length(), so only the name is colored
		// and the following text keeps the default color.
		SpannableStringBuilder style = new SpannableStringBuilder();

		if (!TextUtils.isEmpty(wb_content)) {
			// Content that contains "<" is treated as XML. It is reduced to plain text first, and
			// a parse that yields nothing falls back to the name alone.
			if (wb_content.contains("<")) {
				String content = xmlToString(wb_content);
				if (!TextUtils.isEmpty(content)) {
					SpannableString ssCont = ExpressionUtil.getInstance().doFaceText(
							TransmitCircleTrendActivity.this, content, drawWidth, drawWidth);

					style.append(name);
					style.append(":");
					style.append(ssCont);
					style.setSpan(new ForegroundColorSpan(Color.parseColor("#4F8BC9")), 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

					tv_wb_content.setText(style);
				} else {
					style.append(name);
					if (!pics.equals("")) {
						// The suffix is added only when there is a picture. An XML post with no
						// text and no picture shows just the name.
						style.append("的照片");
					}
					style.setSpan(new ForegroundColorSpan(Color.parseColor("#4F8BC9")), 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					tv_wb_content.setText(style);
				}
			} else {
				SpannableString ssCont = ExpressionUtil.getInstance().doFaceText(
						TransmitCircleTrendActivity.this, wb_content, drawWidth, drawWidth);

				style.append(name);
				style.append(":");
				style.append(ssCont);
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#4F8BC9")), 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				tv_wb_content.setText(style);
			}

		} else {
			// With no content at all, the line is the name plus the fixed suffix, whether or not
			// there is a picture.
			style.append(name);
			style.append("的照片");
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#4F8BC9")), 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			tv_wb_content.setText(style);
		}
	}

	/**
	 * Parses str with an XmlPullParser and lets MsgContentResp pull the text out. Any exception
	 * leaves content null, which setWeibo treats as empty.
	 */
	private String xmlToString(String str) {
		String content = null;
		if (!TextUtils.isEmpty(str)) {
			try {
				XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = xmlPullParserFactory.newPullParser();
				parser.setInput(new StringReader(str));
				MsgContentResp msgContentResp = new MsgContentResp();
				content = msgContentResp.httpCallBack(parser);
			} catch (Exception e) {
			}
		}
		return content;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_location:
			Intent intent = new Intent(this, ControlsMapActivity.class);
			startActivityForResult(intent, LOCATE_REQUEST_CODE);
			break;
		case R.id.btn_addFace:
			// Builds the pager the first time the face button is pressed.
			initFaced();
			if (!showFace) {
				showFace = true;
				StringUtils.hideSystemKeyBoard(this);
				// The panel and the keyboard icon change run 100 ms later on the UI thread, after
				// the request to hide the keyboard.
				PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {

					@Override
					public void run() {
						btn_addFace.setBackgroundResource(R.drawable.msg_keyboard2_btn);
						faceLy.setVisibility(View.VISIBLE);
					}
				}, 100);
			} else {
				showFace = false;
				btn_addFace.setBackgroundResource(R.drawable.msg_face_btn);
				faceLy.setVisibility(View.GONE);

				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard. Because the panel was just closed with the keyboard
				// hidden, this brings the keyboard back for typing.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.rl_authority:
			createSelectAuthorityView();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks leave address and the label unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case LOCATE_REQUEST_CODE:
				String address = data.getExtras().getString("address");
				// An empty or null address is ignored, so an earlier location stays. For example,
				// 30.5, 114.3 and "X" store "30.5,114.3,X".
				if (address != null && !address.equals("")) {
					Double latitude = data.getExtras().getDouble("latitude");
					Double longitude = data.getExtras().getDouble("longitude");
					this.address = latitude + "," + longitude + "," + address;
					tv_location.setText(address);
					iv_location
							.setBackgroundResource(R.drawable.location2);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 创建私密圈权限对话框
	 */
	@SuppressLint("InflateParams")
	private void createSelectAuthorityView() {
		// Shows a bottom sheet with four visibility rows. Each row sets the check marks, the
		// label, auth and the icon, then closes the sheet.
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(
				R.layout.item_authority, null);
		// 获得对话框根布局控件
		final RelativeLayout companyButton = (RelativeLayout) view
				.findViewById(R.id.company);
		final RelativeLayout friendButton = (RelativeLayout) view
				.findViewById(R.id.select_friend);
		final RelativeLayout companyAndFriendButton = (RelativeLayout) view
				.findViewById(R.id.select_companyAndFriend);
		final RelativeLayout everyoneButton = (RelativeLayout) view
				.findViewById(R.id.select_everyone);
		final ImageView companychecked = (ImageView) view
				.findViewById(R.id.companychecked);
		final ImageView friendchecked = (ImageView) view
				.findViewById(R.id.friendchecked);
		final ImageView companyAndFriendchecked = (ImageView) view
				.findViewById(R.id.companyAndFriendchecked);
		final ImageView everyonechecked = (ImageView) view
				.findViewById(R.id.everyonechecked);

		Button cancelButton = (Button) view.findViewById(R.id.cancel);

		// The starting check mark comes from comparing the current label text with the four fixed
		// labels. A label that matches none of them leaves every mark at its layout default.
		if (tv_authority.getText().equals("企业可见")) {
			companychecked.setVisibility(View.VISIBLE);
			friendchecked.setVisibility(View.INVISIBLE);
			companyAndFriendchecked.setVisibility(View.INVISIBLE);
			everyonechecked.setVisibility(View.INVISIBLE);
		} else if (tv_authority.getText().equals("好友可见")) {
			companychecked.setVisibility(View.INVISIBLE);
			friendchecked.setVisibility(View.VISIBLE);
			companyAndFriendchecked.setVisibility(View.INVISIBLE);
			everyonechecked.setVisibility(View.INVISIBLE);
		} else if (tv_authority.getText().equals("企业、好友可见")) {
			companychecked.setVisibility(View.INVISIBLE);
			friendchecked.setVisibility(View.INVISIBLE);
			companyAndFriendchecked.setVisibility(View.VISIBLE);
			everyonechecked.setVisibility(View.INVISIBLE);
		} else if (tv_authority.getText().equals("全世界可见")) {
			companychecked.setVisibility(View.INVISIBLE);
			friendchecked.setVisibility(View.INVISIBLE);
			companyAndFriendchecked.setVisibility(View.INVISIBLE);
			everyonechecked.setVisibility(View.VISIBLE);
		}

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		if (hasMinepublic) {// 有公司圈

			// 企业
			companyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					companychecked.setVisibility(View.VISIBLE);
					friendchecked.setVisibility(View.INVISIBLE);
					companyAndFriendchecked.setVisibility(View.INVISIBLE);
					everyonechecked.setVisibility(View.INVISIBLE);
					tv_authority.setText("企业可见");
					auth = "2";
					dialog.dismiss();
					changeAuthorityImg();
				}
			});

			// 好友
			friendButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					companychecked.setVisibility(View.INVISIBLE);
					friendchecked.setVisibility(View.VISIBLE);
					companyAndFriendchecked.setVisibility(View.INVISIBLE);
					everyonechecked.setVisibility(View.INVISIBLE);
					tv_authority.setText("好友可见");
					auth = "1";
					dialog.dismiss();
					changeAuthorityImg();
				}
			});

			// 企业、好友
			companyAndFriendButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					companychecked.setVisibility(View.INVISIBLE);
					friendchecked.setVisibility(View.INVISIBLE);
					companyAndFriendchecked.setVisibility(View.VISIBLE);
					everyonechecked.setVisibility(View.INVISIBLE);
					tv_authority.setText("企业、好友可见");
					auth = "3";
					dialog.dismiss();
					changeAuthorityImg();
				}
			});

			// 全世界
			everyoneButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					companychecked.setVisibility(View.INVISIBLE);
					friendchecked.setVisibility(View.INVISIBLE);
					companyAndFriendchecked.setVisibility(View.INVISIBLE);
					everyonechecked.setVisibility(View.VISIBLE);
					tv_authority.setText("全世界可见");
					auth = "0";
					dialog.dismiss();
					changeAuthorityImg();
				}
			});
		} else {// 没有企业圈
			// Without a company circle, only the friends and everyone rows stay visible and
			// clickable.
			companyButton.setVisibility(View.GONE);
			companyAndFriendButton.setVisibility(View.GONE);
			// 好友
			friendButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					companychecked.setVisibility(View.INVISIBLE);
					friendchecked.setVisibility(View.VISIBLE);
					companyAndFriendchecked.setVisibility(View.INVISIBLE);
					everyonechecked.setVisibility(View.INVISIBLE);
					tv_authority.setText("好友可见");
					auth = "1";
					dialog.dismiss();
					changeAuthorityImg();
				}
			});

			// 全世界
			everyoneButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					companychecked.setVisibility(View.INVISIBLE);
					friendchecked.setVisibility(View.INVISIBLE);
					companyAndFriendchecked.setVisibility(View.INVISIBLE);
					everyonechecked.setVisibility(View.VISIBLE);
					tv_authority.setText("全世界可见");
					auth = "0";
					dialog.dismiss();
					changeAuthorityImg();
				}
			});
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		// setContentView is called after show(), so the custom view replaces the content of the
		// dialog's created window. The window is then pinned to the bottom at full width.
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
		changeAuthorityImg();
	}

	/**
	 * 改变权限图标
	 */
	private void changeAuthorityImg() {
		// Only "0" (everyone) gets the first icon, and every other code shares the second one.
		if (auth.equals("0")) {
			iv_authority.setBackgroundResource(R.drawable.authority1);
		} else {
			iv_authority.setBackgroundResource(R.drawable.authority2);
		}
	}

	@Override
	protected void leftClick() {
		StringUtils.hideSystemKeyBoard(this);
		if (showFace) {
			showFace = false;
			btn_addFace.setBackgroundResource(R.drawable.msg_face_btn);
			faceLy.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	@Override
	protected void rightClick() {
		dialog = UIUtil.createProgressDialogById(activity, R.string.submiting);
		System.out.println("uid==" + uid + "weibo_id==" + weibo_id);
		TransmitCircleTrendHttp.getInstance().createWeibo(uid, address,
				android.os.Build.MODEL, edit_dynamic.getText().toString(),
				auth, weibo_id, this);
		// 收起键盘
		StringUtils.hideSystemKeyBoard(activity);
	}

	@Override
	public void onBackPressed() {
		if (showFace) {
			showFace = false;
			btn_addFace.setBackgroundResource(R.drawable.msg_face_btn);
			faceLy.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	/**
	 * A move left of or above the toolbar's top-left corner (window coordinates) hides the
	 * keyboard and the toolbar. Every event, moves included, then goes on to super, so the emoji
	 * pager can swipe and the EditText can scroll its text.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 滑动到表情栏区域左侧或上方时，收起键盘并隐藏表情栏
		boolean ret = false;
		// Only moves are checked. The toolbar's window position is read on every move, so the
		// comparison follows layout changes.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			int[] l = { 0, 0 };
			ll_faceAndAt.getLocationInWindow(l);
			int left = l[0], top = l[1];
			// A move hides the toolbar when x ≤ left or y ≤ top. For example, with the toolbar at
			// (0, 1200), a move at y = 800 hides it, and a move at (50, 1300) does not.
			if ((ev.getX() > left)) {
				if ((ev.getY() > top)) {
				} else {
					StringUtils.hideSystemKeyBoard(this);
					ll_faceAndAt.setVisibility(View.GONE);
					ret = true;
				}
			} else {
				StringUtils.hideSystemKeyBoard(this);
				ll_faceAndAt.setVisibility(View.GONE);
				ret = true;
			}
		}
		// ret is OR'd after super has run, so a hiding move is reported as handled even when no
		// child consumed it.
		return super.dispatchTouchEvent(ev) || ret;
	}

	/**
	 * Creates pages 0 to 4 with FaceFragment.newInstance. The offscreen limit of 5 keeps all five
	 * pages alive while swiping.
	 */
	private void initFaced() {
		if (!initFaced) {
			initFaced = true;
			faceViewList = new ArrayList<Fragment>();
			Fragment faceFragment0 = FaceFragment.newInstance(0);
			Fragment faceFragment1 = FaceFragment.newInstance(1);
			Fragment faceFragment2 = FaceFragment.newInstance(2);
			Fragment faceFragment3 = FaceFragment.newInstance(3);
			Fragment faceFragment4 = FaceFragment.newInstance(4);
			faceViewList.add(faceFragment0);
			faceViewList.add(faceFragment1);
			faceViewList.add(faceFragment2);
			faceViewList.add(faceFragment3);
			faceViewList.add(faceFragment4);
			facePageAdapter = new MyFragmentPagerAdapter(
					getSupportFragmentManager(), faceViewList);
			facePage.setAdapter(facePageAdapter);
			facePage.setOffscreenPageLimit(5);

			facePage.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int position) {
					switch (position) {
					case 0:
						facePage1BT.setBackgroundResource(R.drawable.page_bg_click);
						facePage2BT.setBackgroundResource(R.drawable.page_bg);
						facePage3BT.setBackgroundResource(R.drawable.page_bg);
						facePage4BT.setBackgroundResource(R.drawable.page_bg);
						facePage5BT.setBackgroundResource(R.drawable.page_bg);
						break;
					case 1:
						facePage1BT.setBackgroundResource(R.drawable.page_bg);
						facePage2BT.setBackgroundResource(R.drawable.page_bg_click);
						facePage3BT.setBackgroundResource(R.drawable.page_bg);
						facePage4BT.setBackgroundResource(R.drawable.page_bg);
						facePage5BT.setBackgroundResource(R.drawable.page_bg);
						break;
					case 2:
						facePage1BT.setBackgroundResource(R.drawable.page_bg);
						facePage2BT.setBackgroundResource(R.drawable.page_bg);
						facePage3BT.setBackgroundResource(R.drawable.page_bg_click);
						facePage4BT.setBackgroundResource(R.drawable.page_bg);
						facePage5BT.setBackgroundResource(R.drawable.page_bg);
						break;
					case 3:
						facePage1BT.setBackgroundResource(R.drawable.page_bg);
						facePage2BT.setBackgroundResource(R.drawable.page_bg);
						facePage3BT.setBackgroundResource(R.drawable.page_bg);
						facePage4BT.setBackgroundResource(R.drawable.page_bg_click);
						facePage5BT.setBackgroundResource(R.drawable.page_bg);
						break;
					case 4:
						facePage1BT.setBackgroundResource(R.drawable.page_bg);
						facePage2BT.setBackgroundResource(R.drawable.page_bg);
						facePage3BT.setBackgroundResource(R.drawable.page_bg);
						facePage4BT.setBackgroundResource(R.drawable.page_bg);
						facePage5BT.setBackgroundResource(R.drawable.page_bg_click);
						break;
					}
				}
			});
		}
	}

	/**
	 * 转赠成功
	 */
	public void onSuccess() {
		if (dialog != null) {
			dialog.dismiss();
		}
		finish();
	}

	/**
	 * 转赠失败
	 */
	public void onFailure() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public EditText getEdit_dynamic() {
		return edit_dynamic;
	}

	public void setEdit_dynamic(EditText edit_dynamic) {
		this.edit_dynamic = edit_dynamic;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public int getWidthPixels() {
		return widthPixels;
	}

	public void setWidthPixels(int widthPixels) {
		this.widthPixels = widthPixels;
	}

	public int getHeightPixels() {
		return heightPixels;
	}

	public void setHeightPixels(int heightPixels) {
		this.heightPixels = heightPixels;
	}

	/**
	 * setWeibo reads drawWidth only once, during onCreate, so a later setDrawWidth does not change
	 * the preview that is already shown.
	 */
	public int getDrawWidth() {
		return drawWidth;
	}

	public void setDrawWidth(int drawWidth) {
		this.drawWidth = drawWidth;
	}

}
