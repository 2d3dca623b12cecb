/*
 * Lets the user set search conditions for discussion groups and then run the search. The trade and
 * region labels stay in step with the static FindDiscussionFragment.condition through an observer
 * registered on FindDiscussionFragment.conditionObservers. The trade and city wheel pickers write
 * the user's choice into that condition and call notifyChanged, which rewrites the labels. The
 * search button fills the condition's id or name from the text box, sends the whole condition
 * through FindFriendOrCompanyHttp, and opens FindDiscussionResultActivity when groups come back.
 * Region rows from FinalDb are grouped once into a province, city and district tree, with an
 * unrestricted entry at the front of each level, and the tree is cached in provinceList.
 */
package com.id10000.ui.findfriend;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.CompanyTrades;
import com.id10000.db.entity.RegionsEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.wheel.OnWheelChangedListener;
import com.id10000.frame.wheel.OnWheelScrollListener;
import com.id10000.frame.wheel.WheelView;
import com.id10000.frame.wheel.adapters.AbstractWheelTextAdapter;
import com.id10000.http.FindFriendOrCompanyHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.findfriend.entity.RecommendDiscussion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FindConditionDiscussionActivity extends BaseActivity {
	
	private LinearLayout llSearch;
	private ScrollView svCondition;
	private LinearLayout llTrade;
	private LinearLayout llCity;
	private Button btSearch;
	private ListView lvList;
	
	/**
	 * 省
	 */
	public List<RegionsEntity> provinceList;
	/**
	 * True while the province wheel is being dragged. During that time the province change
	 * listener skips rebuilding the city and district wheels and leaves the work to
	 * onScrollingFinished, so a fling does not rebuild adapters for every province it passes.
	 */
	private boolean scrolling = false;
	/**
	 * 市
	 */
	public Map<Integer, String> citymap = new LinkedHashMap<Integer, String>();
	/**
	 * Same flag for the city wheel. While it is true, the district wheel is not reloaded by change
	 * events.
	 */
	private boolean scrolling2 = false;
	
	/**
	 * Registered on the shared static conditionObservers in initModel and removed in onDestroy. It
	 * is kept in a field so that the same instance can be unregistered.
	 */
	private DataSetObserver observer;
	private FinalDb db;
	
	private ImageView icon_searchf;
	/**
	 * Progress dialog of the latest search. The HTTP callbacks dismiss it.
	 */
	private AlertDialog dialog;
	/**
	 * Reloaded from the database each time the trade picker opens, with the 不限 entry at index 0.
	 * Wheel positions index straight into this list.
	 */
	public List<CompanyTrades> tradeList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These base-class fields are assigned before super.onCreate runs. db is created before
		// the init steps, and initView must come first because initModel and initControl use the
		// views it looks up.
		BACK_STATE = true;
		activity = this;
		layoutId = R.layout.activity_findconditioncompany;
		super.onCreate(savedInstanceState);
		
		db = FinalDb.create(this);
		
		initView();
		
		initModel();
		
		initControl();
	}
	
	@Override
	protected void onDestroy() {
		// conditionObservers is static and outlives this activity. Without unregistering, later
		// notifyChanged calls would still reach this observer and the views it captured.
		FindDiscussionFragment.conditionObservers.unregisterObserver(observer);
		super.onDestroy();
	}
	
	@Override
	protected void leftClick() {
		// Back works in two stages. With the condition form showing, it closes the keyboard and
		// leaves; with the result list showing, it only swaps back to the form. onBackPressed
		// repeats the same logic for the hardware key.
		if(svCondition.getVisibility() == View.VISIBLE){
			UIUtil.closeSoftKeyboard(this);
			finish();
		} else {
			lvList.setVisibility(View.GONE);
			svCondition.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		if(svCondition.getVisibility() == View.VISIBLE){
			UIUtil.closeSoftKeyboard(this);
			finish();
		} else {
			lvList.setVisibility(View.GONE);
			svCondition.setVisibility(View.VISIBLE);
		}
	}
	
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.find_discussion);
		
		llSearch = (LinearLayout) findViewById(R.id.ll_search);
		icon_searchf=(ImageView) findViewById(R.id.icon_searchf);
		icon_searchf.setVisibility(View.GONE);
		EditText et_search = (EditText) llSearch.findViewById(R.id.et_search);
		et_search.setHint(R.string.search_discussion);
		svCondition = (ScrollView) findViewById(R.id.sv_condition);
		lvList = (ListView) findViewById(R.id.lv_list);
		llTrade = (LinearLayout) findViewById(R.id.ll_trade);
		llCity = (LinearLayout) findViewById(R.id.ll_city);
		btSearch = (Button) findViewById(R.id.bt_search);
	}

	private void initModel() {
		// The guard keeps a single observer registered even if initModel runs again. notifyChanged
		// is called right after so the trade and city labels show the current condition at once
		// rather than only after the next choice; it also notifies every other registered
		// observer.
		if(observer == null){
			FindDiscussionFragment.conditionObservers.registerObserver(observer = new DataSetObserver() {
				public void onChanged() {
					TextView tvTrade = (TextView) llTrade.findViewById(R.id.tv_tradeChoice);
					tvTrade.setText(FindDiscussionFragment.condition.trade.getTrades());
					
					TextView tvCity = (TextView) llCity.findViewById(R.id.tv_cityChoice);
					StringBuffer sb = new StringBuffer();
					// The label is built from the condition tree: the province, then the first
					// city under it, then that city's first district, joined by spaces, stopping
					// at whichever level is empty. For a choice of province A, city B and district
					// C it reads "A B C". Both condition.trade and condition.cocity are
					// dereferenced, so they must be non-null whenever observers are notified.
					if(FindDiscussionFragment.condition.cocity.regions.size() > 0){
						if(FindDiscussionFragment.condition.cocity.regions.get(0).regions.size() > 0){
							sb.append(FindDiscussionFragment.condition.cocity.getRegion())
							.append(" ").append(FindDiscussionFragment.condition.cocity.regions.get(0).getRegion())
							.append(" ").append(FindDiscussionFragment.condition.cocity.regions.get(0).regions.get(0).getRegion());
						} else {
							sb.append(FindDiscussionFragment.condition.cocity.getRegion())
							.append(" ").append(FindDiscussionFragment.condition.cocity.regions.get(0).getRegion());
						}
					} else {
						sb.append(FindDiscussionFragment.condition.cocity.getRegion());
					}
					tvCity.setText(sb.toString());
				}
			});
		}
		FindDiscussionFragment.conditionObservers.notifyChanged();
	}

	private void initControl() {
		llSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the search bar swaps its tip view for the edit box, focuses the box and
				// opens the soft keyboard.
				v.findViewById(R.id.ll_tip).setVisibility(View.GONE);
				v.findViewById(R.id.et_search).setVisibility(View.VISIBLE);
				v.findViewById(R.id.et_search).requestFocus();
				UIUtil.openSoftKeyboard(((EditText)v.findViewById(R.id.et_search)));
			}
		});
		
		llTrade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createTradePopWin();
			}
		});
		
		llCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createCityPopWin();
			}
		});
		
		btSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String srcStr = ((EditText) llSearch.findViewById(R.id.et_search)).getText().toString();
				// Text made only of digits is sent as an id, and anything else is sent as a name.
				// The other field is set to null so the request carries just one of the two keys;
				// for example "12345" becomes the id and "sales" becomes the name.
				if(TextUtils.isDigitsOnly(srcStr)){
					FindDiscussionFragment.condition.id = srcStr;
					FindDiscussionFragment.condition.name = null;
				} else {
					FindDiscussionFragment.condition.id = null;
					FindDiscussionFragment.condition.name = srcStr;
				}
				search();
			}
		});
	}
	
	/**
	 * 点击搜索按钮
	 */
	private void search() {
		// The dialog is stored in the field so the asynchronous callbacks below can dismiss it.
		dialog = UIUtil.createProgressDialogById(this, R.string.finding);
		
		//查询群组
		FindFriendOrCompanyHttp.getInstance().findDiscussion(true, FindDiscussionFragment.condition, new FindFriendOrCompanyHttp.FindDiscussionListener() {
			@Override
			public void onSuccess(ArrayList<RecommendDiscussion> recommendDiscussion) {
				// The callbacks do nothing unless the dialog field is set. An empty result only
				// shows a toast. A non-empty result is handed to FindDiscussionResultActivity
				// under the extra key recommendDiscussions2, so the receiving activity must read
				// it with the same key.
				if(dialog != null){
					dialog.dismiss();
					if(recommendDiscussion.size() == 0){
						UIUtil.toastByText("未找到符合条件的群组", Toast.LENGTH_SHORT);
					} else {
						Intent intent = new Intent();
						intent.setClass(FindConditionDiscussionActivity.this, FindDiscussionResultActivity.class);
						intent.putExtra("recommendDiscussions2", recommendDiscussion);
						startActivity(intent);
					}
				}
			}
			
			@Override
			public void onNetErr() {
				if(dialog != null){
					dialog.dismiss();
					UIUtil.toastById(R.string.netexc, Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void onFailure() {
				if(dialog != null){
					dialog.dismiss();
					UIUtil.toastById(R.string.find_fail, Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	private void createTradePopWin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		// The trade picker reuses the three-wheel region layout: the middle wheel shows trades and
		// the two outer wheels are hidden.
		View content = LayoutInflater.from(activity).inflate(R.layout.item_select_country, null);
		
		final WheelView wv_province = (WheelView) content.findViewById(R.id.wv_province);
		final WheelView wvTrades = (WheelView) content.findViewById(R.id.wv_city);
		final WheelView wv_area = (WheelView) content.findViewById(R.id.wv_area);
		TextView tv_title = (TextView) content.findViewById(R.id.tv_title);
		TextView tv_finish = (TextView) content.findViewById(R.id.tv_finish);
		
		tv_title.setText("选择行业");
		
		tv_finish.setOnTouchListener(new ButtonTouchListener());
		
		wv_province.setVisibility(View.GONE);
		wv_area.setVisibility(View.GONE);
		// A fresh list is read on every opening, and the 不限 entry with id 0 is put at index 0.
		// Wheel position 0 therefore means no trade restriction, and position n maps to the n-th
		// stored trade.
		tradeList = db.findAll(CompanyTrades.class);
		CompanyTrades trades = new CompanyTrades();
		trades.setId(0L);
		trades.setTrades("不限");
		tradeList.add(0, trades);
		wvTrades.setVisibleItems(7);
		wvTrades.setViewAdapter(new TradesAdapter(activity, tradeList));

		tv_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new CompanyTrades carrying only the id and name of the selected row is stored
				// in the shared condition. notifyChanged then updates the trade label through the
				// observer.
				CompanyTrades trades = new CompanyTrades();
				trades.setId(tradeList.get(wvTrades.getCurrentItem()).getId());
				trades.setTrades(tradeList.get(wvTrades.getCurrentItem()).getTrades());
				FindDiscussionFragment.condition.trade = trades;
				FindDiscussionFragment.conditionObservers.notifyChanged();
				dialog.dismiss();
			}
		});
		
		//行业
		if(FindDiscussionFragment.condition.trade != null && tradeList != null && tradeList.size() > 0){
			// Preselects the wheel at the row whose id matches the current condition. The loop
			// does not break, so if several rows share that id the last one wins; a condition id
			// of 0 lands on the 不限 row.
			for (int i = 0; i < tradeList.size(); i++) {
				CompanyTrades entity = tradeList.get(i);
				if(entity.getId() == FindDiscussionFragment.condition.trade.getId()){
					wvTrades.setCurrentItem(i);
				}
			}
		}
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// The custom content and the window's gravity, size and animation are applied after
		// show(). Together they turn the dialog into a full-width sheet at the bottom of the
		// screen.
		dialog.show();
		dialog.setContentView(content);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
	}

	@SuppressLint("NewApi")
	private void createCityPopWin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		final View content = LayoutInflater.from(activity).inflate(R.layout.item_select_country, null);
		
		final WheelView wvProvince = (WheelView) content.findViewById(R.id.wv_province);
		final WheelView wvCity = (WheelView) content.findViewById(R.id.wv_city);
		final WheelView wvArea = (WheelView) content.findViewById(R.id.wv_area);
		final TextView tv_finish = (TextView) content.findViewById(R.id.tv_finish);
		
		tv_finish.setOnTouchListener(new ButtonTouchListener());
		
		// Region rows are grouped off the main thread. onPostExecute then wires up the wheels and
		// shows the dialog on the UI thread. The tree is cached in provinceList and is built only
		// when that field is null.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					if(provinceList == null){
						provinceList = new ArrayList<RegionsEntity>();
						
						List<RegionsEntity> regionList = db.findAll(RegionsEntity.class);
						// Codes are read with Integer.decode and classified by their low bytes.
						// Take 0x01110000: its low 24 bits are non-zero and its low 16 bits are
						// zero, so it becomes a province. 0x01110100 has non-zero low 16 bits but
						// a zero low byte, so it is a city; masking off the low 16 bits gives
						// 0x01110000 for both codes, so it joins that province. 0x01110101 masked
						// with ~0xFF gives 0x01110100, which matches that city, so it becomes one
						// of the city's districts.
						for (RegionsEntity re : regionList) {
							if(Integer.decode(re.getCode()) % (256 * 256 * 256) != 0){//排除低24位全为0的编码
								
								if(Integer.decode(re.getCode()) % (256 * 256) == 0){//低16位为0的是省份
									provinceList.add(re);
								} else if(Integer.decode(re.getCode()) % 256 == 0){//低8位为0的是城市
									// Grouping depends on row order. A city attaches only to the
									// most recent province, and a district only to the last city
									// of that province. Rows that arrive away from their parent,
									// or before any province, are dropped.
									if(provinceList.size() > 0){
										RegionsEntity p = provinceList.get(provinceList.size() - 1);
										int t1 = (Integer.decode(p.getCode()) & ~(0xFFFF));
										int t2 = (Integer.decode(re.getCode()) & ~(0xFFFF));
										if((t1 ^ t2) == 0){//编码除低16位外都相等,是同一个省份
											p.regions.add(re);
										}
									}
								} else if(Integer.decode(re.getCode()) % 1 == 0){//其余为区县
									if(provinceList.size() > 0){
										RegionsEntity p = provinceList.get(provinceList.size() - 1);
										if(p.regions.size() > 0){
											RegionsEntity c = p.regions.get(p.regions.size() - 1);
											int t1 = (Integer.decode(c.getCode()) & ~(0xFF));
											int t2 = (Integer.decode(re.getCode()) & ~(0xFF));
											if((t1 ^ t2) == 0){//编码除低8位外都相等,是同一个城市
												c.regions.add(re);
											}
										}
									}
								}
								
							}
						}
						
						//构造选择不限
						RegionsEntity newRegionsEntity1 = new RegionsEntity();
						// The 不限 entries, with code "0" and code1 0, are inserted top-down. The
						// province level gets one first, then every province gets one (including
						// the new placeholder), then every city gets one (including those
						// placeholders). As a result every province has at least one city and
						// every city at least one district, which the get(0) calls in
						// onPostExecute and in the wheel listeners rely on.
						newRegionsEntity1.setRegion("不限");
						newRegionsEntity1.setCode("0");
						newRegionsEntity1.setCode1(0L);
						provinceList.add(0, newRegionsEntity1);
						for (RegionsEntity e1 : provinceList) {
							RegionsEntity newRegionsEntity2 = new RegionsEntity();
							newRegionsEntity2.setRegion("不限");
							newRegionsEntity2.setCode("0");
							newRegionsEntity2.setCode1(0L);
							e1.regions.add(0, newRegionsEntity2);
							for (RegionsEntity e2 : e1.regions) {
								RegionsEntity newRegionsEntity3 = new RegionsEntity();
								newRegionsEntity3.setRegion("不限");
								newRegionsEntity3.setCode("0");
								newRegionsEntity3.setCode1(0L);
								e2.regions.add(0, newRegionsEntity3);
							}
						}
					}
				} catch (Exception e) {
					// A failure while reading or grouping is only printed. onPostExecute still
					// runs with whatever provinceList holds.
					e.printStackTrace();
				}
				return null;
			}
			
			protected void onPostExecute(Void result) {
				try {
					// The wheels start on province 0, its first city and that city's districts.
					// After the placeholders are added, this is the 不限 path at every level.
					wvProvince.setVisibleItems(7);
					wvCity.setVisibleItems(7);
					wvArea.setVisibleItems(7);
					wvProvince.setViewAdapter(new RegionAdapter(activity, provinceList));
					wvCity.setViewAdapter(new RegionAdapter(activity, provinceList.get(0).regions));
					wvArea.setViewAdapter(new RegionAdapter(activity, provinceList.get(0).regions.get(0).regions));
							
					wvProvince.addChangingListener(new OnWheelChangedListener() {
						@Override
						public void onChanged(WheelView wheel, int oldValue, int newValue) {
							try {
								// During a province drag, the city and district wheels are left
								// alone and onScrollingFinished rebuilds them for the settled
								// position. Otherwise the city wheel switches to the new
								// province's cities and the district wheel to that province's
								// first city, both reset to position 0.
								if(!scrolling){
									if(provinceList.size() > newValue){
										wvCity.setViewAdapter(new RegionAdapter(activity, provinceList.get(newValue).regions));
										wvCity.setCurrentItem(0);
									}
								}
								if(!scrolling2){
									if(provinceList.size() > newValue && provinceList.get(newValue).regions.size() > 0){
										wvArea.setViewAdapter(new RegionAdapter(activity, provinceList.get(newValue).regions.get(0).regions));
										wvArea.setCurrentItem(0);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					wvProvince.addScrollingListener(new OnWheelScrollListener() {
						@Override
						public void onScrollingStarted(WheelView wheel) {
							scrolling = true;
						}
						
						@Override
						public void onScrollingFinished(WheelView wheel) {
							// After a drag, the city wheel is always rebuilt for the final
							// province. The district wheel is rebuilt only if the city wheel is
							// not itself being dragged.
							scrolling = false;
							try {
								if(provinceList.size() > wheel.getCurrentItem()){
									wvCity.setViewAdapter(new RegionAdapter(activity, provinceList.get(wheel.getCurrentItem()).regions));
									wvCity.setCurrentItem(0);
								}
								if(!scrolling2){
									if(provinceList.size() > wheel.getCurrentItem() && provinceList.get(wheel.getCurrentItem()).regions.size() > 0){
										wvArea.setViewAdapter(new RegionAdapter(activity, provinceList.get(wheel.getCurrentItem()).regions.get(0).regions));
										wvArea.setCurrentItem(0);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					wvCity.addChangingListener(new OnWheelChangedListener() {
						@Override
						public void onChanged(WheelView wheel, int oldValue, int newValue) {
							try {
								// A city change reloads the district wheel from the selected
								// province's city at newValue, unless the city wheel is mid-drag.
								if(!scrolling2){
									if(provinceList.size() > wvProvince.getCurrentItem() && provinceList.get(wvProvince.getCurrentItem()).regions.size() > newValue){
										wvArea.setViewAdapter(new RegionAdapter(activity, provinceList.get(wvProvince.getCurrentItem()).regions.get(newValue).regions));
										wvArea.setCurrentItem(0);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					wvCity.addScrollingListener(new OnWheelScrollListener() {
						@Override
						public void onScrollingStarted(WheelView wheel) {
							scrolling2 = true;
						}
						
						@Override
						public void onScrollingFinished(WheelView wheel) {
							// Once the city drag settles, the district wheel is loaded for the
							// final city and reset to its first entry.
							scrolling2 = false;
							try {
								if(provinceList.size() > wvProvince.getCurrentItem() && provinceList.get(wvProvince.getCurrentItem()).regions.size() > wheel.getCurrentItem()){
									wvArea.setViewAdapter(new RegionAdapter(activity, provinceList.get(wvProvince.getCurrentItem()).regions.get(wheel.getCurrentItem()).regions));
									wvArea.setCurrentItem(0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
							
					tv_finish.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clones of the selected province, city and district are chained: the
							// district is added under the city and the city under the province.
							// The result becomes condition.cocity, and the observer label and the
							// preselection loop below read it back through regions.get(0) at each
							// level.
							RegionsEntity re = provinceList.get(wvProvince.getCurrentItem()).clone();
							RegionsEntity re2 = provinceList.get(wvProvince.getCurrentItem()).regions.get(wvCity.getCurrentItem()).clone();
							RegionsEntity re3 = provinceList.get(wvProvince.getCurrentItem()).regions.get(wvCity.getCurrentItem()).regions.get(wvArea.getCurrentItem()).clone();
							re2.regions.add(re3);
							re.regions.add(re2);
							FindDiscussionFragment.condition.cocity = re;
							FindDiscussionFragment.conditionObservers.notifyChanged();
							dialog.dismiss();
						}
					});
					
					//城市
					if(FindDiscussionFragment.condition.cocity != null && provinceList != null && provinceList.size() > 0){
						// Restores the previous choice by matching code1 level by level: the
						// province first, then within it the city matching the condition's first
						// city, then the district matching that city's first district. Each level
						// stops at its first match. A level with no match leaves that wheel, and
						// the wheels below it, where they were.
						for (int i = 0; i < provinceList.size(); i++) {
							RegionsEntity entity1 = provinceList.get(i);
							if(entity1.getCode1() == FindDiscussionFragment.condition.cocity.getCode1()){
								wvProvince.setCurrentItem(i);
								if(FindDiscussionFragment.condition.cocity.regions.size() > 0 && entity1.regions != null && entity1.regions.size() > 0){
									for (int j = 0; j < entity1.regions.size() ; j++) {
										RegionsEntity entity2 = entity1.regions.get(j);
										if(entity2.getCode1() == FindDiscussionFragment.condition.cocity.regions.get(0).getCode1()){
											wvCity.setCurrentItem(j);
											if(FindDiscussionFragment.condition.cocity.regions.get(0).regions.size() > 0 && entity2.regions != null && entity2.regions.size() > 0){
												for (int k = 0; k < entity2.regions.size(); k++) {
													RegionsEntity entity3 = entity2.regions.get(k);
													if(entity3.getCode1() == FindDiscussionFragment.condition.cocity.regions.get(0).regions.get(0).getCode1()){
														wvArea.setCurrentItem(k);
														break;
													}
												}
											}
											break;
										}
									}
								}
								break;
							}
						}
					}
					
					dialog.setCanceledOnTouchOutside(true);
					dialog.setCancelable(true);
					dialog.show();
					dialog.setContentView(content);
					dialog.getWindow().setGravity(Gravity.BOTTOM);
					dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
				}catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
		// From Honeycomb on, the task runs on the application's executorMian; older versions fall
		// back to execute().
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			task.executeOnExecutor(PhoneApplication.executorMian, new Void[0]);
		} else {
			task.execute(new Void[0]);
		}
	}
	
	/**
	 * Wheel adapter that shows the region name of each entry. It holds the list it was given by
	 * reference, so the wheel shows the same objects that the tree holds.
	 */
	private class RegionAdapter extends AbstractWheelTextAdapter {
		List<RegionsEntity> regions;
		protected RegionAdapter(Context context, List<RegionsEntity> list) {
			super(context, R.layout.country_layout, 0);
			setItemTextResource(R.id.country_name);
			this.regions = list;
		}

		@Override
		public int getItemsCount() {
			return regions.size();
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			return regions.get(index).getRegion();
		}
	}
	
	/**
	 * The same kind of adapter for trades, showing each trade's name. Its positions match indexes
	 * into tradeList.
	 */
	private class TradesAdapter extends AbstractWheelTextAdapter {
		private List<CompanyTrades> list;

		protected TradesAdapter(Context context, List<CompanyTrades> list) {
			super(context, R.layout.country_layout, 0);
			setItemTextResource(R.id.country_name);
			this.list = list;
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index).getTrades();
		}
	}
}
