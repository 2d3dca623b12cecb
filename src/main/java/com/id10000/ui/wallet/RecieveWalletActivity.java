/*
 * Shows one red-packet result screen: a header row followed by everyone's claim records, with
 * footer hints and colours that depend on whether the current user claimed. Data comes either from
 * intent extras (info plus a non-empty record list, used directly) or through
 * WalletHttp.getHongBaoList, called at start and again about a second after each pull-to-refresh.
 * getHongBaoList is the single place that rebuilds the shared info and list objects the adapter
 * holds, then restyles the header and footer. refreshComplete ends the pull animation, and
 * dispatchTouchEvent restores full opacity on several views whenever a finger lifts.
 */
package com.id10000.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.wallet.WalletRecordAdapter;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.flush.PullToRefreshBase;
import com.id10000.frame.ui.flush.PullToRefreshListView;
import com.id10000.http.WalletHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.wallet.entity.WalletInfo;
import com.id10000.ui.wallet.entity.WalletRecord;
import com.nineoldandroids.view.ViewHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RecieveWalletActivity extends BaseActivity {

	private RelativeLayout main_top;
	private ImageView top_left;
	private TextView top_content;
	private TextView top_right;

	/**
	 * Shared by reference with the adapter, so it is filled field by field and never reassigned.
	 */
	private WalletInfo info = new WalletInfo();
	/**
	 * Backing list of the adapter; index 0 is always the head placeholder after getHongBaoList
	 * runs.
	 */
	private List<WalletRecord> list = new ArrayList<WalletRecord>();

	public String fid;
	public String ftype;

	public float density;
	private FinalDb db;
	private WalletRecordAdapter adapter;
	private PullToRefreshListView listview;

	/**
	 * Small ids given to the code-built footer views so they can be found later with findViewById.
	 */
	private final int FOOTER_ID = 1;
	private final int FOOTER_ID2 = 2;
	private final int FOOTER_ID3 = 3;

	/**
	 * When true, the record link and the ranking footer link are both left out.
	 */
	public boolean nomyrecord = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_wallet_recieve;
		STATUS_COLOR = true;
		super.onCreate(savedInstanceState);
		UIUtil.updateTranslucentState(this,
				getResources().getColor(R.color.status3));
		db = FinalDb.create(this);

		fid = getIntent().getStringExtra("fid");
		ftype = getIntent().getStringExtra("ftype");
		WalletInfo walletInfo = (WalletInfo) getIntent().getSerializableExtra(
				"info");
		List<WalletRecord> hongbaolist = getIntent()
				.getParcelableArrayListExtra("list");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		initView();
		// A non-empty record list from the intent is shown directly; otherwise the records are
		// requested with the true flag, and only when an info extra is present.
		if (hongbaolist != null && hongbaolist.size() > 0) {
			if (walletInfo != null) {
				getHongBaoList(walletInfo, hongbaolist);
			}
		} else {
			if (walletInfo != null) {
				WalletHttp.getInstance().getHongBaoList(fid, ftype,
						walletInfo.hbid, true, this, db);
			}
		}

	}

	private void initView() {
		main_top = (RelativeLayout) findViewById(R.id.main_top);

		top_left = (ImageView) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		top_content = (TextView) findViewById(R.id.top_content);
		top_content.setText(R.string.recievewallet);

		top_right = (TextView) findViewById(R.id.top_right);
		nomyrecord = getIntent().getBooleanExtra("nomyrecord", false);
		if (nomyrecord) {
			top_right.setVisibility(View.GONE);
		} else {
			top_right.setText("红包记录");
			top_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(RecieveWalletActivity.this,
							MyWalletRecordActivity.class);
					startActivity(intent);
				}
			});
		}

		listview = (PullToRefreshListView) findViewById(R.id.listview);

		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		LinearLayout footer = new LinearLayout(this);
		// Footer container: the optional ranking link followed by the hint text view, whose text
		// is set later by getHongBaoList.
		footer.setId(FOOTER_ID3);
		footer.setLayoutParams(lp);
		footer.setPadding(0, (int) (20 * density), 0, (int) (10 * density));
		footer.setOrientation(LinearLayout.VERTICAL);
		footer.setGravity(Gravity.CENTER);
		footer.setBackgroundColor(getResources().getColor(R.color.wallet_bg));

		if (!nomyrecord) {
			TextView footer1 = new TextView(this);
			footer1.setId(FOOTER_ID);
			footer1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			footer1.setGravity(Gravity.CENTER);
			footer1.setTextColor(getResources().getColor(R.color.wallet_text18));
			footer1.setText("查看排行榜");
			footer1.setOnTouchListener(new ButtonTouchListener());
			footer1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(RecieveWalletActivity.this,
							TopWalletActivity.class);
					startActivity(intent);
				}
			});
			footer.addView(footer1);
		}

		TextView footer2 = new TextView(this);
		footer2.setId(FOOTER_ID2);
		footer2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		footer2.setTextColor(getResources().getColor(R.color.wallet_text7));
		footer2.setGravity(Gravity.CENTER);
		footer2.setPadding(0, (int) (5 * density), 0, 0);
		footer.addView(footer2);

		listview.getRefreshableView().addFooterView(footer);

		adapter = new WalletRecordAdapter(info, list, this, options);
		listview.setAdapter(adapter);

		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The request is delayed by 1000 ms, and then made with the false flag for the
				// current hbid.
				PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
					@Override
					public void run() {
						if(info != null)
							WalletHttp.getInstance().getHongBaoList(fid, ftype,
									info.hbid, false, RecieveWalletActivity.this,
									db);
					}
				}, 1000) ;
			}
		});

	}

	/**
	 * Copies info1 into the shared info rather than replacing it, because the adapter keeps the
	 * original reference. The records are then scanned once, summary fields are derived, and a
	 * head placeholder is prepended before the views are restyled. If anything throws, the trace
	 * is printed and the UI update below still runs on whatever was filled so far.
	 */
	public void getHongBaoList(WalletInfo info1, List<WalletRecord> list1) {

		try {

			info.uid = info1.uid;
			info.hbid = info1.hbid;
			info.state = info1.state;
			info.hb_state = info1.hb_state;
			info.type = info1.type;
			info.title = info1.title;
			info.getmoney = info1.getmoney;
			info.ctime = info1.ctime;
			info.name = info1.name;
			info.hdurl = info1.hdurl;
			info.header = info1.header;
			info.nob = info1.nob;

			info.money = info1.money;
			info.allmoney = info1.allmoney;

			list.clear();

			boolean hasme = false;
			long endtime = 0;
			BigDecimal moneynow = new BigDecimal("0");
			if (list1 != null && list1.size() > 0) {
				// 正在领取人数
				info.nobnow = list1.size();

				for (WalletRecord wal : list1) {
					// With hb_state 2, the records with luck 2 and 3 get best and worst badges,
					// and the latest claim time becomes endtime; money is not summed in this
					// branch.
					if(info.hb_state == 2){
						// 拼气手气
						if(wal.luck == 2){
							SpannableStringBuilder spanStr = new SpannableStringBuilder();
							// The "#" is a placeholder character that the ImageSpan covers with
							// the badge icon; EXCLUSIVE_EXCLUSIVE keeps the name appended
							// afterwards from joining the span.
							spanStr.append("#");
							ImageSpan imageSpan = new ImageSpan(this,
									R.drawable.wallet_first,
									ImageSpan.ALIGN_BASELINE);
							spanStr.setSpan(imageSpan, spanStr.length() - 1, spanStr.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							if(StringUtils.isNotEmpty(wal.lname)) spanStr.append(" " + wal.lname);
							else spanStr.append(" 运气最佳");
							wal.description = spanStr;
						}
						else if(wal.luck == 3){
							SpannableStringBuilder spanStr = new SpannableStringBuilder();
							spanStr.append("#");
							ImageSpan imageSpan = new ImageSpan(this,
									R.drawable.wallet_last,
									ImageSpan.ALIGN_BASELINE);
							spanStr.setSpan(imageSpan, spanStr.length() - 1, spanStr.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							if(StringUtils.isNotEmpty(wal.lname)) spanStr.append(" " + wal.lname);
							else spanStr.append(" 运气最差");
							wal.description = spanStr;
						}

						if(endtime < wal.time) endtime = wal.time ;
					}
					else{
						// 领取金额
						moneynow = moneynow.add(new BigDecimal(Float.toString(wal.money)));
					}

					// A record whose uid matches the current user sets getmoney and marks the user
					// as having claimed.
					if (StringUtils.isNotEmpty(wal.uid) && wal.uid.equals(StringUtils.getUid())) {
						info.getmoney = wal.money ;
						hasme = true;
					}
				}

				list.addAll(list1);
			}

			// 结束时间
			if(endtime > 0) info.endtime = endtime;

			// moneynow is only overwritten when the sum is positive, so in hb_state 2 it keeps the
			// value copied from info1.
			if(moneynow.floatValue() > 0f) info.moneynow = moneynow.floatValue();

			// 总金额
			if (info.type == 1)
				info.allmoney = new BigDecimal(Float.toString(info.money)).multiply(
						new BigDecimal(Integer.toString(info.nob))).floatValue();

			if (hasme) {
				// 领取到了
				info.state = 2;
			} else {
				// 没领取
				info.state = 1;
			}

			WalletRecord w = new WalletRecord();
			w.ishead = true;

			// A blank record flagged ishead is inserted ahead of all records as the adapter's
			// first row.
			list.add(0, w);

		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter.notifyDataSetChanged();

		TextView footer2 = (TextView) findViewById(FOOTER_ID2);
		if (footer2 != null) {
			// The hint depends on state: 2 when the user is among the records, otherwise 1.
			if (info != null && info.state == 2) {
				footer2.setText("收到的钱可直接提现，可于“我的钱包”中进行提现");
			} else {
				footer2.setText("收到的钱可直接用来发红包");
			}
		}

		// Unclaimed uses the drawable top bar with shake_top pull headers; claimed uses a plain
		// shake_top bar with main_bg headers.
		if (info.state == 1) {
			main_top.setBackgroundResource(R.drawable.wallet_top_bg);
			if (listview != null) {
				if (listview.getHeaderLayout() != null)
					listview.getHeaderLayout().setBackgroundResource(
							R.color.shake_top);
				if (listview.getmHeaderLoadingView() != null)
					listview.getmHeaderLoadingView().setBackgroundResource(R.color.shake_top);
					
			}
		} else {
			main_top.setBackgroundColor(getResources().getColor(
					R.color.shake_top));
			if (listview != null) {
				if (listview.getHeaderLayout() != null)
					listview.getHeaderLayout().setBackgroundResource(R.color.main_bg);
				if (listview.getmHeaderLoadingView() != null)
					listview.getmHeaderLoadingView().setBackgroundResource(R.color.main_bg);
			}
		}

	}

	/**
	 * Ends the pull-to-refresh animation; it is public and does nothing before the list view
	 * exists.
	 */
	public void refreshComplete(){
		if(listview != null) listview.onRefreshComplete();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// On any finger lift anywhere in the window, these views are forced back to full opacity;
		// the event still goes to super afterwards.
		switch (ev.getAction()) {

		case MotionEvent.ACTION_UP:

			try {

				// Each lookup can return null, e.g. footer1 is never created when nomyrecord is
				// true.
				TextView footer1 = (TextView) findViewById(FOOTER_ID);

				TextView mymoney = (TextView) findViewById(R.id.mymoney);
				Button button1 = (Button) findViewById(R.id.button1);
				Button button2 = (Button) findViewById(R.id.button2);

				if (footer1 != null && footer1.getVisibility() == View.VISIBLE)
					ViewHelper.setAlpha(footer1, 1f);

				if (mymoney != null && mymoney.getVisibility() == View.VISIBLE)
					ViewHelper.setAlpha(mymoney, 1f);

				if (button1 != null && button1.getVisibility() == View.VISIBLE)
					ViewHelper.setAlpha(button1, 1f);

				if (button2 != null && button2.getVisibility() == View.VISIBLE)
					ViewHelper.setAlpha(button2, 1f);

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		}

		return super.dispatchTouchEvent(ev);
	}

}
