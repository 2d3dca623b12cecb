/*
 * Shows one customer's conversation records ten at a time, with first, back, forward and last
 * controls, a jump-to-page box and a keyword search. Every load goes through updateList or its two
 * twins to CustomerInfoHttp.getRecordMsg, carrying the search text. Results come back through
 * setList, which stores the list and posts the total row count to handler. The handler derives the
 * page count, rewrites each record's content and time for display, enables or disables the paging
 * buttons and refreshes the adapter. pageInt 0 requests a default page and is replaced by the last
 * page number once the total arrives.
 */
package com.id10000.ui.customer;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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

import com.id10000.R;
import com.id10000.adapter.CustomerRoamingAdapter;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.http.CustomerInfoHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.record.entity.RecordMsgEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * 会话记录界面
 * </p>
 */
public class CustomerRoamingActivity extends BaseActivity {
	/** 每页显示数 **/
	private int numCount = 10;
	/** 当前页码 **/
	private int pageInt = 0;
	/** 总页码 **/
	private int pageCount = 0;
	private EditText et_page;
	private TextView tv_pagecount;
	private ListView lv_list;
	private ImageView iv_page_tofirst;
	private ImageView iv_page_tolast;
	private ImageView iv_page_left;
	private ImageView iv_page_rigth;
	private LinearLayout ll_1;
	private LinearLayout ll_2;
	private Button delBT;
	/**
	 * et_page2 and sureBT belong to the ll_2 jump row, which replaces the ll_1 page row while a
	 * page number is being entered.
	 */
	private TextView et_page2;
	private TextView tv_pagecount2;
	private Button sureBT;
	private LinearLayout ll_page_tofirst;
	private LinearLayout ll_page_tolast;
	private LinearLayout ll_page_left;
	private LinearLayout ll_page_rigth;
	private RelativeLayout ll_search;
	private EditText et_search;
	private ImageView bt_find;
	private Button bt_clear;

	private CustomerRoamingAdapter adapter;
	private UserEntity userEntity;
	private String fnickname;
	/**
	 * Starts empty, is shared with the adapter in initData, and is replaced as a whole by setList.
	 */
	private List<RecordMsgEntity> list = new ArrayList<RecordMsgEntity>();
	private FinalDb db;
	private String uid;
	private String uniqueid;

	private int widthPixels;
	private int heightPixels;
	private float density;
	private int drawWidth;

	/**
	 * Today's date as yyyy-MM-dd, set in initData and compared with each record's date in the
	 * handler.
	 */
	String date;
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat df2 = new SimpleDateFormat("MM-dd");
	private int leftText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		uid = getIntent().getStringExtra("uid");
		uniqueid = getIntent().getStringExtra("uniqueid");
		fnickname = getIntent().getStringExtra("name");
		leftText = getIntent().getIntExtra("leftText",0);
		activity = this;
		layoutId = R.layout.activity_friend_roaming;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		// Images show a stub while loading and a failure image for empty URIs and errors. They are
		// cached in memory and on disk and decoded as RGB_565. This is built before initData
		// because the adapter receives it.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.img_load)
		.showImageForEmptyUri(R.drawable.img_fail)
		.showImageOnFail(R.drawable.img_fail).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565).build();

		//获得手机的宽带和高度像素单位为px
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		// Emoticon size in pixels, 34 dp scaled by density, e.g. 68 px at density 2.0.
		drawWidth = (int) (34 * density);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		//1、标题栏设置
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		top_content.setText(R.string.talkRecord);

		//2、界面控件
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

		ll_search = (RelativeLayout) findViewById(R.id.ll_search);
		et_search = (EditText) findViewById(R.id.et_search);
		bt_find = (ImageView) findViewById(R.id.bt_find);
		bt_clear = (Button) findViewById(R.id.bt_clear);
		bt_find.setOnTouchListener(new ButtonTouchListener());

		et_page.setOnClickListener(this);
		sureBT.setOnClickListener(this);
		ll_page_left.setOnClickListener(this);
		ll_page_rigth.setOnClickListener(this);
		bt_clear.setOnClickListener(this);

		delBT.setVisibility(View.GONE);
		ll_page_tofirst.setOnClickListener(this);
		ll_page_tolast.setOnClickListener(this);

		bt_clear.setVisibility(View.INVISIBLE);
	}

	public void controlView(String addpermit, String addquestion,
			String addanswer) {

	}

	private void initData() {
		date = df.format(new Date());
		//查询本地数据库自己信息
		List<UserEntity> userEntities = db.findAllByWhere(UserEntity.class, "uid = " + DatabaseUtils.sqlEscapeString(String.valueOf(uid)));
		if(userEntities != null && userEntities.size()>0) {
			userEntity = userEntities.get(0);
		} else {
			userEntity = new UserEntity();
		}
		adapter = new CustomerRoamingAdapter(list, uid, userEntity.getNickname(), fnickname, widthPixels, density, db, this, options);
		lv_list.setAdapter(adapter);

		// pageInt is still 0 here, so the first request asks for the default page.
		updateList(pageInt);
	}

	/**
	 * Created while the activity is constructed, so messages posted from setList are handled on
	 * that thread's looper, where the views can be updated.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int row = msg.what;
			// Ceiling division of the total by the page size: 25 rows give 2 + 1 = 3 pages, 20
			// rows give 2, and 0 rows give 0.
			pageCount = (row % numCount == 0) ? (row / numCount)
					: (row / numCount + 1);
					// A request made with page 0 resolves to the last page; with 0 rows pageInt
					// stays 0.
					if (pageInt == 0) {
						pageInt = pageCount;
					}

					if (list != null) {
						if (list.size() > 0) {
							Iterator<RecordMsgEntity> stuffs = list.iterator();
							while (stuffs.hasNext()) {
								RecordMsgEntity recordMsgEntity= stuffs.next();
								//解析内容
								if ("0".equals(recordMsgEntity.getType())) {
									if (recordMsgEntity.getContent() != null) {
										String content = recordMsgEntity.getContent();
										SpannableString spannableString = ExpressionUtil
												.getInstance().doFaceText(
														CustomerRoamingActivity.this,
														content, drawWidth,
														drawWidth);
										recordMsgEntity.setSpannableContent(spannableString);
									}
								}
								//解析date、time
								String edate = recordMsgEntity.getDate();
								// Today's records keep the time alone. Older ones get a date
								// prefix: the month-day part from index 5 when the first four
								// characters match, otherwise the full date. The entity is changed
								// in place.
								if (!date.equals(edate)) {
									if (date.length() > 5 && edate.length() > 5) {
										if (date.substring(0, 4).equals(edate.substring(0, 4))) {
											//同一年
											recordMsgEntity.setTime(edate.substring(5, edate.length()) + " " + recordMsgEntity.getTime());
										} else {
											recordMsgEntity.setTime(edate + " " + recordMsgEntity.getTime());
										}
									}

								}
							}
						}
					}
					// Back and first are enabled only for 1 < pageInt <= pageCount, and forward
					// and last only for pageInt < pageCount. With 3 pages, page 1 enables only
					// forward and last, and page 3 only back and first.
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
						iv_page_rigth
						.setBackgroundResource(R.drawable.page_toright_on);
						iv_page_tolast
						.setBackgroundResource(R.drawable.page_tolast_on);
					}

					et_page.setText("" + pageInt);
					tv_pagecount.setText("" + pageCount);
					tv_pagecount2.setText("" + pageCount);

					adapter.setList(list);
					adapter.notifyDataSetChanged();
					// Selecting position getCount scrolls the list to its last item.
					lv_list.setSelection(adapter.getCount());
		}
	};

	/***
	 * 设置实际页码
	 *
	 * @param pageInt
	 */
	public void setPageInt(int pageInt) {
		// Sets pageInt and its displayed text without loading anything.
		this.pageInt = pageInt;
		et_page.setText("" + pageInt);
	}

	/*
	 * 更新列表
	 */
	public void updateList(int pageInt) {
		// The current search box text is sent with every page request, along with the page number
		// and page size.
		CustomerInfoHttp.getInstance().getRecordMsg(uid, uniqueid,
				pageInt, numCount,
				et_search.getText().toString(), db, this);
	}

	/*
	 * 更新首页
	 */
	public void updateListToFirst(int pageInt) {
		// Sends the same request as updateList.
		CustomerInfoHttp.getInstance().getRecordMsg(uid, uniqueid,
				pageInt, numCount,
				 et_search.getText().toString(), db, this);
	}
	
	
	/***
	 * 更新末页
	 *
	 * @param pageInt
	 *            更新的页号
	 */
	public void updateListToLast(int pageInt) {
		// Sends the same request as updateList.
		CustomerInfoHttp.getInstance().getRecordMsg(uid, uniqueid,
				pageInt, numCount,
				 et_search.getText().toString(), db, this);
	}
	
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
				// INVISIBLE rather than GONE keeps the clear button's space in the layout while it
				// is hidden.
				if(StringUtils.isNotEmpty(s.toString())){
					bt_clear.setVisibility(View.VISIBLE);
				}else{
					bt_clear.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_find:
			// A search restarts from page 0, which the handler turns into the last page of the new
			// result.
			pageInt = 0;
			updateList(pageInt);
			break;
		case R.id.bt_clear:
			// Emptying the text fires the watcher, which hides bt_clear again; no reload happens
			// here.
			et_search.setText("");
			break;
		case R.id.ll_page_tofirst:
			pageInt = 1;
			updateListToFirst(pageInt);
			break;
		case R.id.ll_page_left:
			// Requests the neighbouring page without changing pageInt. The field changes only
			// through setPageInt, the handler's page-0 case and the other branches here.
			updateList(pageInt - 1);
			break;
		case R.id.et_page:
			// Swaps the page row for the jump editor and prefills it with the current page.
			ll_1.setVisibility(View.GONE);
			ll_2.setVisibility(View.VISIBLE);
			et_page2.setText(""+pageInt);
			et_page2.setFocusable(true);
			et_page2.requestFocus();
			break;
		case R.id.ll_page_rigth:
			updateList(pageInt + 1);
			break;
		case R.id.ll_page_tolast:
			// Reads the last page number back from tv_pagecount, which the handler fills with
			// pageCount.
			pageInt = Integer.parseInt(tv_pagecount.getText()
					.toString());
			updateListToLast(pageInt);
			break;
		case R.id.sureBT:
			ll_1.setVisibility(View.VISIBLE);
			ll_2.setVisibility(View.GONE);
			String page = et_page2.getText().toString();
			// A page is loaded only when it differs from pageInt and is not above pageCount. For
			// example, with 3 pages, entering 5 shows the selectpage toast and keeps the current
			// page.
			if (StringUtils.isNotEmpty(page)) {
				if (pageInt != Integer.valueOf(page)) {
					if(Integer.valueOf(page)<=pageCount){
						pageInt=Integer.valueOf(page);
						updateList(pageInt);
					}else{
						UIUtil.toastById(activity, R.string.selectpage,Toast.LENGTH_SHORT);
					}
				}
			}
			// Focus returns to et_page and the keyboard is hidden using the decor view's token,
			// whether or not a page was loaded.
			et_page.setFocusable(true);
			et_page.requestFocus();
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(
					getWindow().peekDecorView().getWindowToken(), 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// While the jump editor is open (ll_1 GONE), Back closes it and restores the page row
		// instead of leaving the activity.
		if(ll_1.getVisibility()==View.GONE){
			ll_1.setVisibility(View.VISIBLE);
			ll_2.setVisibility(View.GONE);
			et_page.setFocusable(true);
			et_page.requestFocus();
		}else{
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

	/***
	 * 设置数据后调用的展示
	 */
	public void setList(List<RecordMsgEntity> list,int total){
		// The total travels as the message's what, so pageCount and the view updates are computed
		// later, in handleMessage.
		this.list = list;
		handler.sendEmptyMessage(total);
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The hit test is made against whichever view currently has focus, not a fixed field.
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSystemKeyBoard();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * <p>
	 * 判定当前是否需要隐藏
	 * </p>
	 */
	private boolean isShouldHideInput(View v, MotionEvent ev) {
		boolean isOut = true;
		// The keyboard stays open only when an input field has focus and the touch falls inside it.
		// Any other ACTION_DOWN hides it.
		if (v != null && (v instanceof EditText)) {
			
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Edges are exclusive, so a touch on the border of the focused field counts as
			// outside.
			if (ev.getX() > left && (ev.getX() < right)
					&& (ev.getY() > top && ev.getY() < bottom)) {
				// 点击的是输入框区域，保留点击EditText的事件
				isOut = false;
			} else {
				isOut = true;
			}
		}

		return isOut;
	}

	// 隐藏键盘的方法
	public void hideSystemKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Skipped when nothing is focused or the focused view has no window token.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

}
