/*
 * Shows the message history of one service account or, when the "cono" extra is true, one company
 * account, read from the local database and shown in a pull-to-refresh list through
 * ServiceListAdapter. onCreate reads the intent extras, builds the views, may build a bottom menu
 * from JSON, loads the newest page and then registers a receiver. A broadcast of type "1" appends
 * unviewed rows, and pulling down prepends an older page. Both paths run through GetDataTask,
 * which passes rows to the UI thread in the shared addlist field, and both end in setList, which
 * sets time labels on the shared list.
 */
package com.id10000.ui.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.service.ServiceListAdapter;
import com.id10000.db.entity.CompanyEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.NoticeEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.db.sqlvalue.NoticeSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.flush.PullToRefreshBase;
import com.id10000.frame.ui.flush.PullToRefreshBase.OnRefreshListener;
import com.id10000.frame.ui.flush.PullToRefreshListView;
import com.id10000.http.AppHttp;
import com.id10000.http.ServiceHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.TrendsDetailActivity;
import com.id10000.ui.companyno.CompanynoInfoActivity;
import com.id10000.ui.shake.ShakeActivity;
import com.id10000.ui.tasklaunch.TaskLaunchActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends BaseActivity {

	/**
	 * Rows shown by the adapter, oldest first. A row grouped under another is kept only in that
	 * row's sublist, not here.
	 */
	private List<NoticeEntity> list = new ArrayList<NoticeEntity>();
	/**
	 * Hand-off from GetDataTask's background step to its onPostExecute: addData and reflushData
	 * replace it, and addPage and reflushPage consume it.
	 */
	private List<NoticeEntity> addlist;
	private LinearLayout nocontent;
	private ServiceListAdapter adapter;
	private FinalDb db;
	private PullToRefreshListView listview;
	private ServiceBroadcast serviceBroadcast;
	private int widthPixels;
	private int heightPixels;
	private float density;
	/**
	 * content and leftText hold string resource ids, defaulting to R.string.oa and
	 * R.string.tab_msg.
	 */
	private int content;
	private int leftText;
	private String contentText;
	private String sid;
	private List<ServiceMenu> menulist;
	private LinearLayout menuLy;
	private LinearLayout main_bootomRy;
	/**
	 * menuHeight and subMenuHeight are in dp and are multiplied by density wherever pixels are
	 * needed.
	 */
	private int menuHeight = 50;
	private int subMenuHeight = 40;
	private FriendEntity fentity;
	/**
	 * Rows per page, also used to tell whether a query returned a full page.
	 */
	private int pageCount = 15;
	/**
	 * cono switches every query, mark-as-viewed update and action call between the company account
	 * coid (notice type 3, view type 20) and the service account sid (notice type 2, view type
	 * 11).
	 */
	private boolean cono = false;
	private long coid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_service;
		super.onCreate(savedInstanceState);

		db = FinalDb.create(this);
		leftText = getIntent().getIntExtra("leftText", R.string.tab_msg);
		content = getIntent().getIntExtra("content", R.string.oa);
		contentText = getIntent().getStringExtra("contentText");
		sid = getIntent().getStringExtra("sid");
		cono = getIntent().getBooleanExtra("cono", false);
		coid = getIntent().getLongExtra("coid", 0);
		// hasmenu defaults to true; when false, neither the local menu nor the remote service info
		// is requested.
		boolean hasmenu = getIntent().getBooleanExtra("hasmenu", true);
		boolean isOnscreen = getIntent().getBooleanExtra("isOnscreen", false);
		// FLAG_DISMISS_KEYGUARD lets this screen appear over a non-secure lock screen when it is
		// opened with "isOnscreen".
		if (isOnscreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		// Screen width, height and density are kept for sizing the menu popup and are passed to
		// the adapter.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		density = dm.density;
		// 创建配置过得DisplayImageOption对象
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_view_load)
				.showImageForEmptyUri(R.drawable.img_view_load)
				.showImageOnFail(R.drawable.img_view_load).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Order matters: createMenu writes into main_bootomRy and menuLy, which initView looks up,
		// and initData fills list before initPage hands it to the adapter.
		initView();
		
		if(hasmenu){
			updateMenu();
		}
		initData();
		initPage();		
		// The receiver is registered only after list and adapter exist, because a broadcast leads
		// to addPage, which uses both; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.id10000.ui.ServiceActivity.ServiceBroadcast");
		serviceBroadcast = new ServiceBroadcast();
		registerReceiver(serviceBroadcast, filter);
		// Company accounts skip this request; for service accounts a failed request ends in
		// getServiceInfoFail.
		if(hasmenu && !cono){
			addHttpHandler(ServiceHttp.getInstance().getServiceInfo(sid, this, db));
		}
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		// A literal title in contentText wins over the resource id in content.
		if(StringUtils.isNotEmpty(contentText)){
			top_content.setText(contentText);			
		}else{
			top_content.setText(content);
		}
		// Only company accounts get the right-side button, which rightClick uses to open the
		// company info screen.
		if(cono){
			top_rightLy.setVisibility(View.VISIBLE);
			top_rightButton.setImageResource(R.drawable.icon_companyno_top);
		}
		listview =  (PullToRefreshListView) findViewById(R.id.listview);
		main_bootomRy = (LinearLayout)findViewById(R.id.main_bootomRy);
		menuLy = (LinearLayout)findViewById(R.id.menuLy);
		nocontent = (LinearLayout) findViewById(R.id.nocontent);
	}

	/**
	 * Loads the newest pageCount rows by querying id descending and then sorting ascending, so the
	 * newest row sits at the bottom. It then groups the rows, sets time labels and marks the
	 * account's rows as viewed.
	 */
	private void initData() {
		List<NoticeEntity> ll;
		if(cono){
			// coid is a long and is concatenated directly, while sid is always passed through
			// sqlValue first.
			ll = db.findAllByWhere(NoticeEntity.class, "uid='"+StringUtils.getUid()+"' and fid='"+coid+"' and type='3' and servicetype is not null order by id desc limit 0,"+pageCount);
		}else{
			List<FriendEntity> flist = db
					.findAllByWhere(FriendEntity.class, "uid='" + StringUtils.getUid() + "' and fid='" + sqlValue(sid) + "' and type='11'");
			if (flist != null && flist.size() > 0) {
				// fentity is passed to the adapter in initPage, so it is looked up here even when
				// updateMenu did not run.
				fentity = flist.get(0);
			}				
			ll = db.findAllByWhere(NoticeEntity.class, "uid='"+StringUtils.getUid()+"' and fid='"+sqlValue(sid)+"' and type='2' and servicetype is not null order by id desc limit 0,"+pageCount);
		}	
		if (ll != null && ll.size() > 0) {
			// Compares by the sign of the id difference, so the comparator returns only -1, 0 or
			// 1.
			Collections.sort(ll,new Comparator<NoticeEntity>() {
				@Override
				public int compare(NoticeEntity arg0, NoticeEntity arg1) {
					return arg0.getId()-arg1.getId()>0?1:(arg0.getId()-arg1.getId()<0?-1:0);
				}
			});
			// A row joins the sublist of the first kept row when both have a non-empty picture URL
			// and equal createtime; otherwise it becomes a new entry. Example: ids 5, 6 and 7, all
			// with pictures and createtime 1000, give one entry 5 whose sublist is [6, 7].
			for(NoticeEntity entity1: ll){
				boolean isAdd = true;
				for(NoticeEntity entity2: list){
					if(StringUtils.isNotEmpty(entity1.getPictureurl()) && StringUtils.isNotEmpty(entity2.getPictureurl())
							&& entity1.getCreatetime()==entity2.getCreatetime()){
						List<NoticeEntity> sublist = entity2.getSubList();
						if(sublist==null){
							sublist = new ArrayList<NoticeEntity>();
							entity2.setSubList(sublist);
						}						
						sublist.add(entity1);
						isAdd = false;
						break;
					}else{
						continue;
					}
				}
				if(isAdd){						
					list.add(entity1);
				}
			}		
			// When a full page of 15 rows came back, the first (oldest) kept entry is removed
			// together with any sublist it gathered. reflushData counts only what list still holds
			// when it computes the next offset.
			if(ll.size()>=pageCount){
				list.remove(0);
			}
		}
		// Labels are set before initPage builds the adapter on this list.
		setList();
		// Resets the unviewed count and the has-view flag for the account that was just loaded.
		if(cono){
			SqlInfo sqlInfo2 = new SqlInfo();
			sqlInfo2.setSql(NoticeSql
					.getInstance().updateUnviewCount(StringUtils.getUid(),""+coid,"3"));
			db.exeSqlInfo(sqlInfo2);
			SqlInfo sqlInfo = new SqlInfo();
			sqlInfo.setSql(MsgViewSql
					.getInstance().updateHasView(StringUtils.getUid(), ""+coid, "20"));
			db.exeSqlInfo(sqlInfo);
		}else{
			SqlInfo sqlInfo2 = new SqlInfo();
			sqlInfo2.setSql(NoticeSql
					.getInstance().updateUnviewCount(StringUtils.getUid(),sqlValue(sid),"2"));
			db.exeSqlInfo(sqlInfo2);
			SqlInfo sqlInfo = new SqlInfo();
			sqlInfo.setSql(MsgViewSql
					.getInstance().updateHasView(StringUtils.getUid(), sqlValue(sid), "11"));
			db.exeSqlInfo(sqlInfo);
		}
	}

	/**
	 * Builds the adapter over the shared list, so later changes to list appear after
	 * notifyDataSetChanged.
	 */
	private void initPage() {
		adapter = new ServiceListAdapter(list, fentity, leftText, content, db,
				this, widthPixels, density, options,getIntent().getStringExtra("logo"));
		listview.setAdapter(adapter);
		if (list == null)
			list = new ArrayList<NoticeEntity>();
		// Selecting position getCount() scrolls to the newest row. The 100 ms delay lets the list
		// take the adapter's rows first.
		PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
			public void run() {
				listview.getRefreshableView().setSelection(adapter
						.getCount());
			}
		}, 100);
		// With no rows the empty view is shown and pulling is disabled. addPage later hides the
		// empty view but does not enable pulling again.
		if (list.size() <= 0) {
			nocontent.setVisibility(View.VISIBLE);
			listview.setMode(PullToRefreshBase.Mode.DISABLED); // 禁止上下拉
		}
		initListner();
	}

	private void initListner() {
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// "3" selects the older-page path in GetDataTask.
				new GetDataTask().execute("3");
			}
		});
	}

	/**
	 * Company accounts use the "menu" extra or, when it is empty, request the public info, whose
	 * menu arrives in getCoMenuSuccess. Service accounts read the menu JSON from the cached friend
	 * record's sign field, and do nothing if no record exists.
	 */
	public void updateMenu() {
		if(cono){
			String menu = getIntent().getStringExtra("menu");
			if(StringUtils.isNotEmpty(menu)){
				createMenu(menu);
			}else{
				addHttpHandler(AppHttp.getInstance().getPublicInfo(coid,db,null,this));
			}
		}else{
			List<FriendEntity> list = db
					.findAllByWhere(FriendEntity.class, "uid='" + StringUtils.getUid() + "' and fid='" + sqlValue(sid) + "' and type='11'");
			if (list != null && list.size() > 0) {
				fentity = list.get(0);
				createMenu(fentity.getSign());
			}
		}
	}
	
	/**
	 * Ignored for service accounts and for a company result without a menu.
	 */
	public void getCoMenuSuccess(CompanyEntity result){
		if(cono && result!=null && StringUtils.isNotEmpty(result.getMenu())){
			createMenu(result.getMenu());
		}
	}
	
	/**
	 * Expects JSON shaped like
	 * {"menu":{"button":[{"type","name","key","url","sub_button":[...]}]}}. It builds one
	 * bottom-bar button per entry, or hides the bar when there are no entries. An empty or
	 * unparsable string leaves menulist empty, which also hides the bar.
	 */
	private void createMenu(String s){
		menulist = new ArrayList<ServiceMenu>();
		if(StringUtils.isNotEmpty(s)){
			try{
				JSONArray jsonArr = new JSONObject(s).getJSONObject("menu").getJSONArray("button");
				for(int i=0; i<jsonArr.length(); i++){
					JSONObject b = jsonArr.optJSONObject(i);				
					ServiceMenu serviceMenu = new ServiceMenu();
					serviceMenu.setType(b.optString("type"));
					serviceMenu.setName(b.optString("name"));
					serviceMenu.setKey(b.optString("key"));
					serviceMenu.setUrl(b.optString("url"));
					// Only a button without its own type gets a submenu; a typed button's
					// sub_button is ignored.
					if(!StringUtils.isNotEmpty(serviceMenu.getType())){
						JSONArray sub_button = b.optJSONArray("sub_button");
						if(sub_button!=null && sub_button.length()>0){
							List<ServiceMenu> menulist2 = new ArrayList<ServiceMenu>();
							for(int j=0; j<sub_button.length(); j++){
								JSONObject sub_b = sub_button.optJSONObject(j);
								ServiceMenu serviceMenu2 = new ServiceMenu();
								serviceMenu2.setType(sub_b.optString("type"));
								serviceMenu2.setName(sub_b.optString("name"));
								serviceMenu2.setKey(sub_b.optString("key"));
								serviceMenu2.setUrl(sub_b.optString("url"));
								menulist2.add(serviceMenu2);
							}
							serviceMenu.setSubMenu(menulist2);
						}
					}
					menulist.add(serviceMenu);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}		
		}
		if (menulist != null && menulist.size() > 0) {
			main_bootomRy.setVisibility(View.VISIBLE);	
			// Clears old buttons so that a rebuild, for example from getCoMenuSuccess or
			// getServiceInfoFail, does not stack a second set.
			menuLy.removeAllViews();		
			for(int i=0; i<menulist.size(); i++){
				final ServiceMenu sm = menulist.get(i);
				final LinearLayout button = new LinearLayout(ServiceActivity.this);
				final TextView tv = new TextView(ServiceActivity.this);
				final ImageView icon = new ImageView(ServiceActivity.this);
				// Width 0 with weight 1 splits the bar equally among the buttons.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,(int)(menuHeight*density),1);
				button.setLayoutParams(lp);
				button.setGravity(Gravity.CENTER);
				tv.setTextColor(getResources().getColor(R.color.WHITE));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
				tv.setSingleLine(true);
				tv.setText(sm.getName());
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp2.leftMargin = (int)(3*density);
				icon.setImageResource(R.drawable.icon_menu_up);
				icon.setLayoutParams(lp2);
				button.addView(tv);
				List<ServiceMenu> sub_blist = sm.getSubMenu();
				if(sub_blist!=null && sub_blist.size()>0){
					button.addView(icon);					
				}
				button.setOnClickListener(new OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						// A button with sub items highlights itself and opens a popup above
						// itself; a button without them acts on its own type at once.
						List<ServiceMenu> sub_blist = sm.getSubMenu();
						if(sub_blist!=null && sub_blist.size()>0){
							tv.setTextColor(getResources().getColor(R.color.text_selected));
							icon.setImageResource(R.drawable.icon_menu_down);
							LinearLayout root = new LinearLayout(ServiceActivity.this);
							root.setOrientation(LinearLayout.VERTICAL);
							int width = button.getWidth();
							final PopupWindow popView = new PopupWindow(
									root, LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							popView.setFocusable(true);
							popView.setTouchable(true);
							popView.setOutsideTouchable(true);
							// On older Android, PopupWindow needs a background drawable before
							// outside touches and the back key dismiss it.
							popView.setBackgroundDrawable(new BitmapDrawable());

							ScrollView scrollview = new ScrollView(ServiceActivity.this);
							scrollview.setBackgroundResource(R.drawable.oa_sub_menu_bg);
							LinearLayout.LayoutParams sslp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							sslp.leftMargin = (int)(2*density);
							sslp.rightMargin = (int)(2*density);
							scrollview.setLayoutParams(sslp);
							scrollview.setScrollbarFadingEnabled(false);

							LinearLayout lineLayout = new LinearLayout(ServiceActivity.this);
							LinearLayout.LayoutParams lslp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							lineLayout.setLayoutParams(lslp);
							lineLayout.setOrientation(LinearLayout.VERTICAL);

							for(int i=0; i<sub_blist.size(); i++){
								final ServiceMenu sub = sub_blist.get(i);
								TextView sub_button = new Button(ServiceActivity.this);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(subMenuHeight*density));
								lp.gravity = Gravity.CENTER;
								sub_button.setLayoutParams(lp);
								// Each sub item is at least as wide as the bar button minus 10 dp
								// and at most the screen width minus 4 dp.
								sub_button.setMinWidth(width-(int)(10*density));
								sub_button.setMaxWidth(widthPixels-(int)(4*density));
								sub_button.setBackgroundResource(R.drawable.wg_btn);
								sub_button.setTextColor(getResources().getColor(
										R.color.oa_submenu_color));
								sub_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
								sub_button.setEllipsize(TruncateAt.END);
								sub_button.setSingleLine(true);
								sub_button.setText(sub.getName());
								sub_button.setOnClickListener(new OnClickListener() {					
									@Override
									public void onClick(View arg0) {
										if(popView!=null){
											popView.dismiss();
										}
										// A "view" URL containing the oa_url resource followed by
										// "/task/mlaunch" opens the task-launch screen; any other
										// URL opens TrendsDetailActivity. Top-level buttons below
										// have no such check.
										if("view".equals(sub.getType())){
											String url = sub.getUrl();
											if(url.indexOf(getResources().getString(R.string.oa_url)+"/task/mlaunch")!=-1){
												Intent intent = new Intent();
												intent.setClass(activity,TaskLaunchActivity.class);
												startActivity(intent);
											}else{
												Intent intent = new Intent();
												intent.setClass(activity,TrendsDetailActivity.class);
												intent.putExtra("url", url);
												intent.putExtra("leftText", leftText);
												intent.putExtra("contentText", content);
												startActivity(intent);
											}
										}else if("click".equals(sub.getType())){
											if(cono){
												ServiceHttp.getInstance().serviceAction(true, ""+coid, sub.getType(), sub.getKey(), ServiceActivity.this);
											}else{
												ServiceHttp.getInstance().serviceAction(false, sid, sub.getType(), sub.getKey(), ServiceActivity.this);
											}
										}else if("active".equals(sub.getType()) && StringUtils.isNotEmpty(sub.getKey())){
											// The key must split into exactly two parts with
											// "shake" first. For example, "shake_12" calls
											// goShake("12"), while "shake_1_2" does nothing.
											String[] ss = sub.getKey().split("_");
											if(ss.length==2){
												if("shake".equals(ss[0])){		
													goShake(ss[1]);
												}
											}
										}
									}
								});
								lineLayout.addView(sub_button);

								// Adds a divider between items but not after the last one.
								if(i!=sub_blist.size()-1){
									ImageView img = new ImageView(ServiceActivity.this);
									LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,1);
									img.setLayoutParams(ilp);
									img.setBackgroundResource(R.drawable.dark_divider);
									lineLayout.addView(img);
								}
							}
							scrollview.addView(lineLayout);
							root.addView(scrollview);

							ImageView jiantou = new ImageView(ServiceActivity.this);
							LinearLayout.LayoutParams jlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							jlp.gravity = Gravity.LEFT;
							jlp.topMargin = -(int)(density);
							jiantou.setLayoutParams(jlp);
							jiantou.setImageResource(R.drawable.oa_jiantou);
							root.addView(jiantou);
							// The scroll view is measured before showing so its size can be used
							// to place the popup above the button.
							UIUtil.measure(scrollview);
							int mWidth = scrollview.getMeasuredWidth();
							int mHeight = scrollview.getMeasuredHeight();
							int[] l = new int[2];
							l[0] = 0;
							l[1] = 0;
							button.getLocationInWindow(l);
							// The popup's top is the button's top minus the popup height minus 8
							// dp. With density 2, a button at y 1800 and a 400 px popup give 1384.
							// Below 100 dp the popup is pinned at 99 dp and the scroll view's
							// height is capped so it scrolls: with a 1920 px screen the cap is
							// 1920 - 300 - 16 = 1604.
							int hh = l[1] - mHeight-(int)(8*density);
							if(hh<(int)(100*density)){
								hh = (int)(99*density);
								sslp.height = heightPixels-(int)((menuHeight+100)*density)-(int)(8*density);
							}
							int i = 0;
							// If the popup would run past the right edge it shifts left by the
							// overflow, and the arrow's margin grows by the same amount so it
							// still points at the button's centre. Example: width 1080, x 800,
							// popup 400 gives a shift of 120 and an x of 680.
							if(widthPixels-l[0]-mWidth<0){
								i = l[0]+mWidth-widthPixels;
							}
							jlp.leftMargin = (width/2) + i;
							popView.showAtLocation(button,Gravity.NO_GRAVITY, l[0]-i, hh-(int)(2*density));
							// Dismissing restores the white text and the up arrow.
							popView.setOnDismissListener(new OnDismissListener() {								
								@Override
								public void onDismiss() {									
									tv.setTextColor(getResources().getColor(R.color.WHITE));
									icon.setImageResource(R.drawable.icon_menu_up);
								}
							});
						}else{
							if("view".equals(sm.getType())){
								Intent intent = new Intent();
								intent.setClass(activity,TrendsDetailActivity.class);
								intent.putExtra("url", sm.getUrl());
								intent.putExtra("leftText", leftText);
								intent.putExtra("contentText", content);
								startActivity(intent);
							}else if("click".equals(sm.getType())){
								if(cono){
									ServiceHttp.getInstance().serviceAction(true, ""+coid, sm.getType(), sm.getKey(), ServiceActivity.this);
								}else{
									ServiceHttp.getInstance().serviceAction(false, sid, sm.getType(), sm.getKey(), ServiceActivity.this);
								}
							}else if("active".equals(sm.getType()) && StringUtils.isNotEmpty(sm.getKey())){
								String[] ss = sm.getKey().split("_");
								if(ss.length==2){
									if("shake".equals(ss[0])){		
										goShake(ss[1]);
									}
								}
							}
						}
					}
				});
				menuLy.addView(button);
			}
		}else{
			main_bootomRy.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Falls back to the cached friend record: a non-empty sign rebuilds the menu through
	 * updateMenu, and anything else hides the bar.
	 */
	public void getServiceInfoFail(){
		List<FriendEntity> list = db
			.findAllByWhere(FriendEntity.class, "uid='" + StringUtils.getUid() + "' and fid='" + sqlValue(sid) + "' and type='11'");
		if (list != null && list.size() > 0) {
			fentity = list.get(0);
			if(StringUtils.isNotEmpty(fentity.getSign())){
				updateMenu();
			}else{
				main_bootomRy.setVisibility(View.GONE);
			}
		}else{
			main_bootomRy.setVisibility(View.GONE);
		}		
	}

	/**
	 * Mode "2" appends unviewed rows and mode "3" loads an older page. Database work runs in
	 * doInBackground and view updates run in onPostExecute. The task keeps its own rows in the
	 * rows field and restores addlist from it, so another task that replaces addlist in between
	 * does not change what this task posts.
	 */
	private class GetDataTask extends AsyncTask<String, Void, String> {

		private List<NoticeEntity> rows;

		@Override
		protected String doInBackground(String... params) {
			try {
				synchronized (ServiceActivity.this) {
					if("2".equals(params[0])){
						addData();
					}
					if("3".equals(params[0])){
						// Waits 100 ms before reading the older page.
						Thread.sleep(100);
						reflushData();
					}
					rows = addlist;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns the mode so that onPostExecute picks the matching page method.
			return params[0];
		}
		protected void onPostExecute(String result) {
			try {
				synchronized (ServiceActivity.this) {
					addlist = rows;
					if("2".equals(result)){
						addPage();
					}
					if("3".equals(result)){
						reflushPage();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}
	
	private void addNotice() {
		new GetDataTask().execute("2");

	}
	
	/**
	 * Reads every row still marked hasview='0', without paging or sorting, and groups them only
	 * among themselves. A new picture row whose createtime matches a row already in list therefore
	 * becomes a separate entry. The account is marked viewed only when rows were found.
	 */
	private void addData(){
		addlist = new ArrayList<NoticeEntity>();	
		List<NoticeEntity> ll;
		if(cono){
			ll = db.findAllByWhere(NoticeEntity.class,
					"uid='" + StringUtils.getUid() + "' and fid='" +coid + "' and type='3' and servicetype is not null and hasview='0'");
		}else{
			ll = db.findAllByWhere(NoticeEntity.class,
					"uid='" + StringUtils.getUid() + "' and fid='" + sqlValue(sid) + "' and type='2' and servicetype is not null and hasview='0'");
		}
		if (ll != null && ll.size() > 0) { 
			for(NoticeEntity entity1: ll){
				boolean isAdd = true;
				for(NoticeEntity entity2: addlist){
					if(StringUtils.isNotEmpty(entity1.getPictureurl()) && StringUtils.isNotEmpty(entity2.getPictureurl())
							&& entity1.getCreatetime()==entity2.getCreatetime()){
						List<NoticeEntity> sublist = entity2.getSubList();
						if(sublist==null){
							sublist = new ArrayList<NoticeEntity>();
							entity2.setSubList(sublist);
						}						
						sublist.add(entity1);
						isAdd = false;
						break;
					}else{
						continue;
					}
				}
				if(isAdd){						
					addlist.add(entity1);
				}
			}
			if(cono){
				SqlInfo sqlInfo2 = new SqlInfo();
				sqlInfo2.setSql(NoticeSql
						.getInstance().updateUnviewCount(StringUtils.getUid(),""+coid,"3"));
				db.exeSqlInfo(sqlInfo2);
				SqlInfo sqlInfo = new SqlInfo();
				sqlInfo.setSql(MsgViewSql
						.getInstance().updateHasView(StringUtils.getUid(), ""+coid, "20"));
				db.exeSqlInfo(sqlInfo);
			}else{
				SqlInfo sqlInfo = new SqlInfo();
				sqlInfo.setSql(MsgViewSql
						.getInstance().updateHasView(StringUtils.getUid(), sqlValue(sid), "11"));
				db.exeSqlInfo(sqlInfo);				
				SqlInfo sqlInfo2 = new SqlInfo();
				sqlInfo2.setSql(NoticeSql
						.getInstance().updateUnviewCount(StringUtils.getUid(),sqlValue(sid),"2"));
				db.exeSqlInfo(sqlInfo2);
			}
		}
	}
	
	/**
	 * Appends the new rows at the bottom, relabels the times and scrolls to the newest row after
	 * 100 ms.
	 */
	private void addPage(){
		if (nocontent.getVisibility() == View.VISIBLE) {
			nocontent.setVisibility(View.GONE);
		}
		if(addlist!=null && addlist.size()>0){
			list.addAll(addlist);
			setList();
			adapter.notifyDataSetChanged();
			PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
				public void run() {
					listview.getRefreshableView()
							.setSelection(adapter.getCount());
				}
			}, 100);			
		}		
	}
	
	/**
	 * The offset counts every row list represents: each entry plus its sublist. Example: three
	 * entries, one holding two sub rows, give an offset of 5. Sorting, grouping and the full-page
	 * removal then work as in initData, but grouping is only against addlist.
	 */
	private void reflushData() {
		addlist = new ArrayList<NoticeEntity>();
		int start = 0;
		for (int i = 0; i < list.size(); i++) {
			start = start + 1;
			NoticeEntity entity = list.get(i);
			List<NoticeEntity> sublist = entity.getSubList();
			if (sublist != null && sublist.size() > 0) {
				start = start + sublist.size();
			}
		}
		List<NoticeEntity> ll;
		if(cono){
			ll = db.findAllBySql(NoticeEntity.class, NoticeSql.getInstance().pageConoMsgflush(StringUtils.getUid(), coid+"", start, pageCount));
		}else{
			ll = db.findAllBySql(NoticeEntity.class, NoticeSql.getInstance().pageServiceMsgflush(StringUtils.getUid(), sqlValue(sid), start, pageCount));
		}		
		if (ll != null && ll.size() > 0) {
			Collections.sort(ll,new Comparator<NoticeEntity>() {
				@Override
				public int compare(NoticeEntity arg0, NoticeEntity arg1) {
					return arg0.getId()-arg1.getId()>0?1:(arg0.getId()-arg1.getId()<0?-1:0);
				}
			});
			for(NoticeEntity entity1: ll){
				boolean isAdd = true;
				for(NoticeEntity entity2: addlist){
					if(StringUtils.isNotEmpty(entity1.getPictureurl()) && StringUtils.isNotEmpty(entity2.getPictureurl())
							&& entity1.getCreatetime()==entity2.getCreatetime()){
						List<NoticeEntity> sublist = entity2.getSubList();
						if(sublist==null){
							sublist = new ArrayList<NoticeEntity>();
							entity2.setSubList(sublist);
						}						
						sublist.add(entity1);
						isAdd = false;
						break;
					}else{
						continue;
					}
				}
				if(isAdd){						
					addlist.add(entity1);
				}
			}		
			if(ll.size()>=pageCount){
				addlist.remove(0);
			}
		}	
	}

	/**
	 * Always ends the pull animation first. New rows are put in front, and selecting
	 * addlist.size() keeps the previously top row in view. An empty result disables further
	 * pulling.
	 */
	private void reflushPage() {
		if (nocontent.getVisibility() == View.VISIBLE)
			nocontent.setVisibility(View.GONE);
		listview.onRefreshComplete();
		if (addlist!=null && addlist.size() > 0) {
			list.addAll(0, addlist);
			setList();
			adapter.notifyDataSetChanged();
			listview.getRefreshableView().setSelection(addlist.size());
		} else
			listview.setMode(PullToRefreshBase.Mode.DISABLED); // 禁止上下拉
	}	
	
	/**
	 * A row gets a time label only when it is at least 300000 ms (5 minutes) from the last
	 * labelled row, and other rows have their label cleared. Example: rows at t, t+2 min and t+6
	 * min label the first and third rows. Today's times use "今天 HH:mm"; other days use
	 * DateUtil.StringData. Rows held only in sublists are not labelled.
	 */
	private void setList() {
		long oldtime = 0;
		if (list != null && list.size() > 0) {
			for (NoticeEntity entity : list) {
				long newtime = entity.getCreatetime();
				if (Math.abs(newtime - oldtime) >= 300000) {
					if (DateUtil.isToday(newtime)) {
						entity.setTimeString1(DateUtil.longToString("今天 HH:mm",
								newtime));
					} else {
						entity.setTimeString1(DateUtil.StringData(newtime));
					}
					oldtime = newtime;
				} else {
					entity.setTimeString1(null);
					continue;
				}
			}
		}
	}

	/**
	 * Only extras with type "1" react, by starting an append task.
	 */
	public class ServiceBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent data) {
			try {
				String type = data.getStringExtra("type");
				if (StringUtils.isNotEmpty(type)) {
					if ("1".equals(type)) {
						addNotice();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void goShake(String gid){	
		AppHttp.getInstance().getGameInfo(gid, this, null);
	}
	
	/**
	 * Passes the game data to ShakeActivity as extras under the same names.
	 */
	public void getGameInfoSuccess(String gid,long max,int interval,int state,String[] rankuids,String[] ranknames){
		Intent intent = new Intent();
		intent.setClass(this, ShakeActivity.class);
		intent.putExtra("gid", gid);
		intent.putExtra("max", max);
		intent.putExtra("interval", interval);
		intent.putExtra("state", state);
		intent.putExtra("rankuids", rankuids);
		intent.putExtra("ranknames", ranknames);
		startActivity(intent);
	}
	
	public void getGameInfoFail(){
		UIUtil.toastById(this, R.string.opera_fail, Toast.LENGTH_SHORT);
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal; null is returned
	 * unchanged.
	 */
	private static String sqlValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Request code 1 comes from rightClick; RESULT_OK or result 2 closes this screen as well.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		switch (arg0) {		
		case 1:
			if(arg1==Activity.RESULT_OK || arg1==2){
				finish();
			}
			break;
		}
	}

	@Override
	protected void rightClick() {
		Intent intent = new Intent();
		intent.setClass(this, CompanynoInfoActivity.class);
		intent.putExtra("coid", coid);
		intent.putExtra("logo", getIntent().getStringExtra("logo"));
		intent.putExtra("menu", getIntent().getStringExtra("menu"));
		intent.putExtra("coname", getIntent().getStringExtra("coname"));
		intent.putExtra("cosign", getIntent().getStringExtra("cosign"));
		startActivityForResult(intent,1);
	}

	@Override
	protected void leftClick() {
		// When this is the only running activity, CenterActivity is opened first so that finishing
		// leaves a screen behind.
		if(StringUtils.getRunningActivityNum(this)<=1){
			Intent intent = new Intent();
			intent.setClass(this,CenterActivity.class);
			startActivity(intent);
		}		
		finish();
	}

	@Override
	public void onBackPressed() {
		if(StringUtils.getRunningActivityNum(this)<=1){
			Intent intent = new Intent();
			intent.setClass(this,CenterActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Repeats the mark-as-viewed updates for rows that arrived while the screen was open, then
		// broadcasts type "10" on CenterActivity's broadcast action.
		if (serviceBroadcast != null) {
			unregisterReceiver(serviceBroadcast);
		}
		if(cono){
			SqlInfo sqlInfo2 = new SqlInfo();
			sqlInfo2.setSql(NoticeSql
					.getInstance().updateUnviewCount(StringUtils.getUid(),""+coid,"3"));
			db.exeSqlInfo(sqlInfo2);
			SqlInfo sqlInfo = new SqlInfo();
			sqlInfo.setSql(MsgViewSql
					.getInstance().updateHasView(StringUtils.getUid(), ""+coid, "20"));
			db.exeSqlInfo(sqlInfo);
		}else{
			SqlInfo sqlInfo2 = new SqlInfo();
			sqlInfo2.setSql(NoticeSql
					.getInstance().updateUnviewCount(StringUtils.getUid(),sqlValue(sid),"2"));
			db.exeSqlInfo(sqlInfo2);
			SqlInfo sqlInfo = new SqlInfo();
			sqlInfo.setSql(MsgViewSql
					.getInstance().updateHasView(StringUtils.getUid(), sqlValue(sid), "11"));
			db.exeSqlInfo(sqlInfo);
		}
		Intent intent1 = new Intent();
		intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
		intent1.putExtra("type", "10");
		sendBroadcast(intent1);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cancels the notification with tag "id10000_notice" and id 1 each time the screen
		// resumes.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel("id10000_notice", 1);
	}


}
