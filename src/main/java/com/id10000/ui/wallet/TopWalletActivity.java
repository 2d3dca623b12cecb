/*
 * Shows two ranking lists in one screen, each in its own pull-to-refresh list with its own
 * adapter, data holder and list, and switches between them with two tab buttons. The starting tab
 * comes from the "type" intent extra, and each list is fetched through WalletHttp only the first
 * time its tab is shown. Later fetches start only when the user pulls to refresh. Results come
 * back through getHongBaoTopSuccess, which fills the matching holder and list in place, and
 * refreshComplete stops both refresh spinners.
 */
package com.id10000.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.wallet.WalletTopAdapter;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.flush.PullToRefreshBase;
import com.id10000.frame.ui.flush.PullToRefreshListView;
import com.id10000.http.WalletHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.wallet.entity.WalletTop;
import com.id10000.ui.wallet.entity.WalletTopInfo;

import java.util.ArrayList;
import java.util.List;

public class TopWalletActivity extends BaseActivity {
	private ImageView top_left;
	private TextView top_content;
	private LinearLayout tab;
	private FrameLayout wallet_tab_left_fy;
	private TextView wallet_tab_left;
	private FrameLayout wallet_tab_right_fy;
	private TextView wallet_tab_right;
	private PullToRefreshListView listview1;
	private WalletTopAdapter adapter1;
	private PullToRefreshListView listview2;
	private WalletTopAdapter adapter2;

	/**
	 * Screen density read in onCreate, used to turn dp sizes into pixels for the footer padding,
	 * e.g. 10 dp at density 2.0 becomes 20 px.
	 */
	public float density;
	public int type = 1;// 1=人气榜，2=土豪榜
	
	/**
	 * info1/list1 hold the type-1 ranking and info2/list2 the type-2 one; the adapters keep these
	 * same objects, so they must be changed in place and never reassigned.
	 */
	private WalletTopInfo info1=new WalletTopInfo();
	private WalletTopInfo info2=new WalletTopInfo();
	private List<WalletTop> list1=new ArrayList<WalletTop>();
	private List<WalletTop> list2=new ArrayList<WalletTop>();
	/**
	 * True until a tab is first shown; clearing it makes sure that tab's footer is added and its
	 * first fetch is sent only once.
	 */
	private boolean fisrt1=true;
	private boolean fisrt2=true;
	/**
	 * Read from the "sclose" intent extra; decides whether the footer button closes this screen or
	 * opens MainWalletActivity.
	 */
	private boolean sclose=false;
	private FinalDb db;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_wallet_top;
		STATUS_COLOR = true;
		super.onCreate(savedInstanceState);
		UIUtil.updateTranslucentState(this, getResources().getColor(R.color.status3));
		db = FinalDb.create(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		sclose=getIntent().getBooleanExtra("sclose",false);
		type = getIntent().getIntExtra("type", 1);
		initView();
		initListener();
		
		// Any type other than 2, including the default 1, opens the first tab.
		if (type==2) {
			selectType2();
			listview1.setVisibility(View.GONE);
			listview2.setVisibility(View.VISIBLE);
			// Fresh flags are always true here, so the starting tab gets its footer and first
			// fetch right away; the other tab waits until it is tapped.
			if(fisrt2){
				fisrt2=false;
				addFooter2();
				WalletHttp.getInstance().getHongBaoTop("2","1",true,TopWalletActivity.this,db );
			}
		}else {
			selectType1();
			listview1.setVisibility(View.VISIBLE);
			listview2.setVisibility(View.GONE);
			if(fisrt1){
				fisrt1=false;
				addFooter1();
				WalletHttp.getInstance().getHongBaoTop("1","1",true,TopWalletActivity.this,db );
			}
		}
	}

	private void initView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		top_left.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TopWalletActivity.this.finish();
			}
		});
		top_content = (TextView) findViewById(R.id.top_content);
		top_content.setVisibility(View.GONE);

		tab=(LinearLayout) findViewById(R.id.tab);
		tab.setVisibility(View.VISIBLE);
		
		wallet_tab_left_fy=(FrameLayout) findViewById(R.id.wallet_tab_left_fy);
		wallet_tab_left=(TextView) findViewById(R.id.wallet_tab_left);
		wallet_tab_right_fy=(FrameLayout) findViewById(R.id.wallet_tab_right_fy);
		wallet_tab_right=(TextView) findViewById(R.id.wallet_tab_right);

		wallet_tab_left.setText("人气榜");
		wallet_tab_right.setText("土豪榜");
		
		listview1=(PullToRefreshListView) findViewById(R.id.listview1);
		
		listview2=(PullToRefreshListView) findViewById(R.id.listview2);
		
		// Each adapter is built on its own holder and list, which getHongBaoTopSuccess later
		// fills.
		adapter1=new WalletTopAdapter(info1,list1,TopWalletActivity.this,options);
		listview1.setAdapter(adapter1);
		adapter2=new WalletTopAdapter(info2,list2,TopWalletActivity.this,options);
		listview2.setAdapter(adapter2);
	}

	/**
	 * Adds a full-width button below the first list; padding is given in dp and scaled by density.
	 */
	private void addFooter1(){
		AbsListView.LayoutParams lp1=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		android.widget.LinearLayout.LayoutParams lp2=new android.widget.LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		LinearLayout footer1=new LinearLayout(TopWalletActivity.this);
		footer1.setLayoutParams(lp1);
		footer1.setPadding((int)(10*density), (int)(20*density), (int)(10*density), (int)(10*density));
		Button btn1=new Button(TopWalletActivity.this);
		btn1.setBackgroundResource(R.drawable.wallet_topsend_btn);
		btn1.setLayoutParams(lp2);
		btn1.setGravity(Gravity.CENTER);
		btn1.setPadding(0, (int)(10*density), 0, (int)(10*density));
		btn1.setText("我要发红包");
		btn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		btn1.setTextColor(getResources().getColor(R.color.wallet_text34));
		btn1.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// With sclose set, finishing returns to the screen below instead of stacking
				// another MainWalletActivity.
				if(sclose){
					finish();
				}else{
					Intent intent=new Intent();
					intent.setClass(TopWalletActivity.this, MainWalletActivity.class);
					startActivity(intent);
				}
			}
		});
		footer1.addView(btn1);
		// The footer goes on the inner ListView from getRefreshableView, not on the
		// pull-to-refresh wrapper.
		listview1.getRefreshableView().addFooterView(footer1);
	}
	/**
	 * Same footer as addFooter1, but added to the second list.
	 */
	private void addFooter2(){
		AbsListView.LayoutParams lp1=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		android.widget.LinearLayout.LayoutParams lp2=new android.widget.LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		LinearLayout footer2=new LinearLayout(TopWalletActivity.this);
		footer2.setLayoutParams(lp1);
		footer2.setPadding((int)(10*density), (int)(20*density), (int)(10*density), (int)(10*density));
		Button btn2=new Button(TopWalletActivity.this);
		btn2.setBackgroundResource(R.drawable.wallet_topsend_btn);
		btn2.setLayoutParams(lp2);
		btn2.setGravity(Gravity.CENTER);
		btn2.setPadding(0, (int)(10*density), 0, (int)(10*density));
		btn2.setText("我要发红包");
		btn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		btn2.setTextColor(getResources().getColor(R.color.wallet_text34));
		btn2.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(sclose){
					finish();
				}else{
					Intent intent=new Intent();
					intent.setClass(TopWalletActivity.this, MainWalletActivity.class);
					startActivity(intent);
				}
			}
		});
		footer2.addView(btn2);
		listview2.getRefreshableView().addFooterView(footer2);
	}
	private void initListener() {
		listview1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The fetch starts 1000 ms after the pull, on the UI thread; passing false instead
				// of the true used for first loads is the only difference from the first fetch.
				PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
					@Override
					public void run() {
						WalletHttp.getInstance().getHongBaoTop("1","1",false,TopWalletActivity.this,db );

					}
				}, 1000);
			}
		});
		// Same delayed refresh as the first list, but for ranking type "2".
		listview2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
					@Override
					public void run() {
						WalletHttp.getInstance().getHongBaoTop("2","1",false,TopWalletActivity.this,db );

					}
				}, 1000);
			}
		});
		wallet_tab_left_fy.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// Only a press that lands inside the left tab's bounds switches tabs; any
					// other press just repaints the highlight for the current type.
					if (event.getX() > 0
							&& event.getX() < wallet_tab_left_fy.getWidth()
							&& event.getY() > 0
							&& event.getY() < wallet_tab_left_fy.getHeight()) {
						// Switching only happens when coming from type 2, so pressing the tab that
						// is already active just repaints it.
						if (type==2) {
							type=1;
							listview1.setVisibility(View.VISIBLE);
							listview2.setVisibility(View.GONE);
							if(fisrt1){
								fisrt1=false;
								addFooter1();
								WalletHttp.getInstance().getHongBaoTop("1","1",true,TopWalletActivity.this,db );
							}
						}
						selectType1();
					}else {
						if(type==2){
							selectType2();
						}else {
							selectType1();
						}
					}
					break;
				default:
					break;
				}
				// Returning false leaves the touch unconsumed, so other listeners and the view's
				// normal handling still see it.
				return false;
			}
		});
		wallet_tab_right_fy.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					// Mirror of the left tab: a press inside the right tab's bounds switches to
					// type 2 and loads it on first use.
					if (event.getX() > 0
							&& event.getX() < wallet_tab_right_fy.getWidth()
							&& event.getY() > 0
							&& event.getY() < wallet_tab_right_fy.getHeight()) {
						if (type==1) {
							type=2;
							listview1.setVisibility(View.GONE);
							listview2.setVisibility(View.VISIBLE);
							if(fisrt2){
								fisrt2=false;
								addFooter2();
								WalletHttp.getInstance().getHongBaoTop("2","1",true,TopWalletActivity.this,db );
							}
						}
						selectType2();
					}else {
						if(type==1){
							selectType1();
						}else{
							selectType2();
						}
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Highlights the left tab and dims the right one; only the look changes, not type or list
	 * visibility.
	 */
	private void selectType1() {
		wallet_tab_left_fy.setBackgroundResource(R.drawable.wallet_tab_click);
		wallet_tab_left.setTextColor(getResources().getColor(R.color.WHITE));
		wallet_tab_right_fy.setBackgroundResource(R.drawable.wallet_tab_right);
		wallet_tab_right.setTextColor(getResources().getColor(R.color.wallet_text30));
	}
	/**
	 * Highlights the right tab and dims the left one.
	 */
	private void selectType2() {
		wallet_tab_left_fy.setBackgroundResource(R.drawable.wallet_tab_left);
		wallet_tab_left.setTextColor(getResources().getColor(R.color.wallet_text30));
		wallet_tab_right_fy.setBackgroundResource(R.drawable.wallet_tab_click);
		wallet_tab_right.setTextColor(getResources().getColor(R.color.WHITE));
	}

	/**
	 * Picks the target by infoo.type. With a null infoo or any type other than "1" or "2", nothing
	 * changes. Counts are copied, then a header row with ishead set is put at index 0. The first
	 * three entries go to hlist and the rest follow the header, e.g. 5 entries give hlist
	 * [e1,e2,e3] and list [header,e4,e5]. A null or empty listt leaves only the header. Any
	 * exception is printed and the lists stay as they were at that point.
	 */
	public void getHongBaoTopSuccess(WalletTopInfo infoo,List<WalletTop> listt){
		try{
			if(infoo!=null&&"1".equals(infoo.type) ){
				info1.type=infoo.type;
				info1.top=infoo.top;
				info1.num=infoo.num;
				info1.pct=infoo.pct;
				info1.hlist.clear();
				list1.clear();
				WalletTop tt=new WalletTop();
				tt.ishead=true;
				list1.add(tt);
				if(listt!=null&&listt.size()>0){
					for(int i=0;i<listt.size();i++){
						WalletTop top=listt.get(i);
						if(i<3){
							info1.hlist.add(top);
						}else{
							list1.add(top);
						}
					}
				}
				// The data changed inside the objects the adapter already holds, so notifying is
				// enough to redraw.
				adapter1.notifyDataSetChanged();
			}else if(infoo!=null&&"2".equals(infoo.type)){
				info2.type=infoo.type;
				info2.top=infoo.top;
				info2.num=infoo.num;
				info2.pct=infoo.pct;
				info2.hlist.clear();
				list2.clear();
				WalletTop tt=new WalletTop();
				tt.ishead=true;
				list2.add(tt);
				if(listt!=null&&listt.size()>0){
					for(int i=0;i<listt.size();i++){
						WalletTop top=listt.get(i);
						if(i<3){
							info2.hlist.add(top);
						}else{
							list2.add(top);
						}
					}
				}
				adapter2.notifyDataSetChanged();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Stops the refresh indicator on both lists, since a result can belong to either one; each
	 * list is checked for null first.
	 */
	public void refreshComplete(){
		if(listview1!=null){
			listview1.onRefreshComplete();
		}
		if(listview2!=null){
			listview2.onRefreshComplete();
		}
	}
}
