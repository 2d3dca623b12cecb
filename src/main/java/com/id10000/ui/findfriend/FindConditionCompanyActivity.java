/*
 * Lets the user build a company search condition: a keyword, an industry picked from a wheel
 * dialog and a province/city/area picked from three linked wheels. Every choice is written into
 * the static FindCompanyFragment.condition and announced through
 * FindCompanyFragment.conditionObservers, whose observer here refreshes the two label rows. The
 * search button sorts the keyword into id or name, sends the whole condition through
 * FindFriendOrCompanyHttp and opens FindCompanyResultActivity with any companies found. The region
 * tree is read from the local database on a background task once and cached in provinceList for
 * later dialogs.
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
import com.id10000.ui.findfriend.entity.RecommendCompany;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FindConditionCompanyActivity extends BaseActivity {
	private LinearLayout llSearch, llTrade, llCity;
	private ScrollView svCondition;
	private ListView lvList;
	private DataSetObserver observer;
	private Button btSearch;
	private ImageView icon_searchf;
	private FinalDb db;
	private AlertDialog dialog;

	/**
	 * Cached three-level tree (province → city → area) built on the first region dialog; each
	 * level starts with a "不限" entry, and later dialogs reuse it as it is.
	 */
	public List<RegionsEntity> provinceList;
	public List<CompanyTrades> tradeList;
	/**
	 * True while the province wheel (scrolling) or the city wheel (scrolling2) is being dragged;
	 * change events skip rebuilding the lower wheels then, and the scroll-finished handlers do it
	 * once.
	 */
	private boolean scrolling = false, scrolling2 = false;
	public Map<Integer, String> citymap = new LinkedHashMap<Integer, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		BACK_STATE = true;
		activity = this;
		layoutId = R.layout.activity_findconditioncompany;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);// 创建数据库
		// Order matters: initModel's observer writes into llTrade and llCity at once, so initView
		// must have looked them up first.
		initView();
		initModel();
		initControl();
	}

	@Override
	protected void onDestroy() {
		// The observable is reached through the class, so it outlives this activity; unregistering
		// stops later notifyChanged calls from reaching this observer and its views.
		FindCompanyFragment.conditionObservers.unregisterObserver(observer);
		super.onDestroy();
	}

	@Override
	protected void leftClick() {
		// Two-state screen: with the condition panel showing, back closes the keyboard and leaves;
		// otherwise it hides the list and brings the panel back. onBackPressed repeats the same
		// logic.
		if (svCondition.getVisibility() == View.VISIBLE) {
			UIUtil.closeSoftKeyboard(this);
			finish();
		} else {
			lvList.setVisibility(View.GONE);
			svCondition.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		if (svCondition.getVisibility() == View.VISIBLE) {
			UIUtil.closeSoftKeyboard(this);
			finish();
		} else {
			lvList.setVisibility(View.GONE);
			svCondition.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.findCompany);
		llSearch = (LinearLayout) findViewById(R.id.ll_search);
		icon_searchf = (ImageView) findViewById(R.id.icon_searchf);
		icon_searchf.setVisibility(View.GONE);
		((EditText) llSearch.findViewById(R.id.et_search))
				.setHint(R.string.search_company);
		svCondition = (ScrollView) findViewById(R.id.sv_condition);
		lvList = (ListView) findViewById(R.id.lv_list);
		llTrade = (LinearLayout) findViewById(R.id.ll_trade);
		llCity = (LinearLayout) findViewById(R.id.ll_city);
		btSearch = (Button) findViewById(R.id.bt_search);
	}

	/**
	 * 初始化数据
	 */
	private void initModel() {
		// The observer is registered only once, and notifyChanged then fills both labels from
		// whatever condition is already set. onChanged reads condition.trade and condition.cocity
		// directly, so both must be non-null whenever it is notified.
		if (observer == null) {
			FindCompanyFragment.conditionObservers.registerObserver(observer = new DataSetObserver() {
				@Override
				public void onChanged() {
					((TextView) llTrade.findViewById(R.id.tv_tradeChoice))
							.setText(FindCompanyFragment.condition.trade
									.getTrades());
					// Builds the region label from the one path stored in cocity, always reading
					// index 0 at each level: province A with city B and area C gives "A B C", with
					// no areas "A B", with no cities just "A".
					StringBuffer sb = new StringBuffer();
					if (FindCompanyFragment.condition.cocity.regions.size() > 0) {
						if (FindCompanyFragment.condition.cocity.regions.get(0).regions
								.size() > 0) {
							sb.append(FindCompanyFragment.condition.cocity
									.getRegion())
									.append(" ")
									.append(FindCompanyFragment.condition.cocity.regions
											.get(0).getRegion())
									.append(" ")
									.append(FindCompanyFragment.condition.cocity.regions
											.get(0).regions.get(0).getRegion());
						} else {
							sb.append(FindCompanyFragment.condition.cocity
									.getRegion())
									.append(" ")
									.append(FindCompanyFragment.condition.cocity.regions
											.get(0).getRegion());
						}
					} else {
						sb.append(FindCompanyFragment.condition.cocity
								.getRegion());
					}
					((TextView) llCity.findViewById(R.id.tv_cityChoice))
							.setText(sb.toString());
				}
			});
		}
		FindCompanyFragment.conditionObservers.notifyChanged();
	}

	/**
	 * 初始化控件操作
	 */
	private void initControl() {
		llSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap swaps the hint row for the edit field and opens the keyboard on
				// it.
				v.findViewById(R.id.ll_tip).setVisibility(View.GONE);
				v.findViewById(R.id.et_search).setVisibility(View.VISIBLE);
				v.findViewById(R.id.et_search).requestFocus();
				UIUtil.openSoftKeyboard((EditText) v
						.findViewById(R.id.et_search));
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
			public void onClick(
					View v) {
				String input = ((EditText) llSearch.findViewById(R.id.et_search)).getText()
						.toString();
				// A keyword of only digits is sent as a company id and anything else as a name;
				// the other field is cleared so only one applies. An empty field passes
				// isDigitsOnly and goes in as an empty id.
				if (TextUtils.isDigitsOnly(input)) {
					FindCompanyFragment.condition.id = input;
					FindCompanyFragment.condition.name = null;
				} else {
					FindCompanyFragment.condition.id = null;
					FindCompanyFragment.condition.name = input;
				}
				search();
			}
		});
	}

	/**
	 * 查询
	 */
	private void search() {
		// Each search replaces the dialog field, and the callbacks below dismiss whichever dialog
		// it holds when they run.
		dialog = UIUtil.createProgressDialogById(this, R.string.finding);
		FindFriendOrCompanyHttp.getInstance().findCompany(true,
				FindCompanyFragment.condition,
				new FindFriendOrCompanyHttp.FindCompanyListener() {
					@Override
					public void onSuccess(
							ArrayList<RecommendCompany> recommendCompanies) {
						if (dialog != null) {
							dialog.dismiss();
                            // An empty result only shows a toast; otherwise the list travels to
                            // the result screen as an intent extra under "recommendCompanies2".
                            if(recommendCompanies.size()==0){
                                UIUtil.toastByText("未找到符合条件的企业",Toast.LENGTH_SHORT);
                            }else{
                                Intent intent = new Intent();
                                intent.setClass(FindConditionCompanyActivity.this,
                                        FindCompanyResultActivity.class);
                                intent.putExtra("recommendCompanies2", recommendCompanies);
                                startActivity(intent);
                            }
						}
					}

					@Override
					public void onNetErr() {
						if (dialog != null) {
							dialog.dismiss();
							UIUtil.toastById(R.string.netexc, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure() {
						if (dialog != null) {
							dialog.dismiss();
							UIUtil.toastById(R.string.find_fail,
									Toast.LENGTH_SHORT);
						}
					}
				});
	}

	/**
	 * 创建行业popwin
	 */
	private void createTradePopWin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(
				R.layout.item_select_country, null);
		final WheelView wv_province = (WheelView) view
				.findViewById(R.id.wv_province);
		// The industry picker reuses the region layout: only the middle wheel is shown, and the
		// province and area wheels are hidden.
		final WheelView wvTrades = (WheelView) view.findViewById(R.id.wv_city);// 临时借用
																				// wvTrades
		WheelView wv_area = (WheelView) view.findViewById(R.id.wv_area);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);
		tv_title.setText("选择行业");
		tv_finish.setOnTouchListener(new ButtonTouchListener());
		wv_province.setVisibility(View.GONE);
		wv_area.setVisibility(View.GONE);
		// The trade list is read again from the database on every opening, and a "不限" entry with
		// id 0 is put at index 0; choosing it stores id 0, which clears the industry condition.
		tradeList = db.findAll(CompanyTrades.class);
		CompanyTrades ct = new CompanyTrades();
		ct.setId(0L);
		ct.setTrades("不限");// 相当于清空该条件
		tradeList.add(0, ct);
		wvTrades.setVisibleItems(7);
		wvTrades.setViewAdapter(new TradesAdapter(activity, tradeList));
		tv_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CompanyTrades trades = new CompanyTrades();
				// A fresh CompanyTrades carrying only the chosen id and text becomes the
				// condition, and notifyChanged updates the industry label.
				trades.setId(tradeList.get(wvTrades.getCurrentItem()).getId());
				trades.setTrades(tradeList.get(wvTrades.getCurrentItem())
						.getTrades());
				FindCompanyFragment.condition.trade = trades;
				FindCompanyFragment.conditionObservers.notifyChanged();
				dialog.dismiss();
			}
		});
		// Puts the wheel on the entry whose id equals the stored trade id; the loop does not
		// break, so if several match, the last one wins.
		if (FindCompanyFragment.condition.trade != null && tradeList != null
				&& tradeList.size() > 0) {
			for (int i = 0; i < tradeList.size(); i++) {
				CompanyTrades entity = tradeList.get(i);
				if (entity.getId() == FindCompanyFragment.condition.trade
						.getId()) {
					wvTrades.setCurrentItem(i);
				}
			}
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		// setContentView runs after show so the custom view replaces the layout the dialog puts in
		// place when it is first shown; the window is then pinned to the bottom at full width.
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT); // 设置宽度为屏幕的宽度
		// 这里可以设置dialog的进场和出场的动画效果
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
	}

	/**
	 * 创建地区popWin
	 */
	@SuppressLint("NewApi")
	private void createCityPopWin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(
				R.layout.item_select_country, null);
		final WheelView wvProvince = (WheelView) view
				.findViewById(R.id.wv_province);
		final WheelView wvCity = (WheelView) view.findViewById(R.id.wv_city);
		final WheelView wvArea = (WheelView) view.findViewById(R.id.wv_area);
		TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);
		tv_finish.setOnTouchListener(new ButtonTouchListener());
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() { // 获取地区列表
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The tree is built only while provinceList is null, so the database is
					// scanned once per activity.
					if (provinceList == null) {
						provinceList = new ArrayList<RegionsEntity>();
						List<RegionsEntity> regionList = db
								.findAll(RegionsEntity.class);

						for (RegionsEntity re : regionList) {
							// Codes are parsed with Integer.decode, so a "0x" prefix reads as hex.
							// A code that divides evenly by 16^6 is skipped; one that divides by
							// 16^4 starts a new province; one that divides by 16^2 is a city;
							// anything else is an area.
							if (Integer.decode(re.getCode()) % (16 * 16 * 16 * 16 * 16 * 16) != 0) { // 非国家级

								if (Integer.decode(re.getCode()) % (16 * 16 * 16 * 16) == 0) {
									provinceList.add(re);
									continue;
								}

								// A city is attached only to the most recently added province, and
								// only if the top 16 bits of both codes are equal; e.g. 0x110100
								// joins province 0x110000. Rows must therefore come after their
								// province in findAll order, or they are dropped.
								if (Integer.decode(re.getCode()) % (16 * 16) == 0) { // 取同行省
									if (provinceList.size() > 0) {
										RegionsEntity province = provinceList
												.get(provinceList.size() - 1);// 省

										// & binds tighter than ^, so this is (province & mask) ^
										// (code & mask), which is 0 exactly when the masked parts
										// are equal.
										if ((Integer.decode(province.getCode())
												& 0XFFFF0000 ^ Integer
													.decode(re.getCode())
												& 0XFFFF0000) == 0) {
											// 是同一省里的
											province.regions.add(re);

										}
									}

									continue;
								}

								// Any int % 1 is 0, so every code left over is tried as an area
								// under the last city of the last province. It is kept when the
								// top 24 bits match, e.g. 0x110101 under city 0x110100.
								if (Integer.decode(re.getCode()) % (1) == 0) { // 取同行市
									if (provinceList.size() > 0) {
										RegionsEntity province = provinceList
												.get(provinceList.size() - 1);// 省

										if (province.regions.size() > 0) {
											RegionsEntity city = province.regions
													.get(province.regions
															.size() - 1);// 市

											if ((Integer.decode(city.getCode())
													& 0XFFFFFF00 ^ Integer
														.decode(re.getCode())
													& 0XFFFFFF00) == 0) {
												// 是同一城市的
												city.regions.add(re);

											}
										}
									}

								}

							}
						}

						// 开始放不限项
						RegionsEntity noneCountry = new RegionsEntity();
						noneCountry.setRegion("不限");
						noneCountry.setCode("0");
						noneCountry.setCode1(0l);
						// A "不限" entry with code1 0 is placed first at every level. The national
						// "不限" gets its own "不限" city, and that city gets a "不限" area, so
						// provinceList.get(0).regions.get(0).regions always exists for the initial
						// wheel adapters below.
						provinceList.add(0, noneCountry);

						// Each city list gains its "不限" entry before the inner loop runs, so that
						// entry also gets a "不限" area, and every city list holds at least one
						// entry.
						for (RegionsEntity province : provinceList) {
							RegionsEntity noneProvince = new RegionsEntity();
							noneProvince.setRegion("不限");
							noneProvince.setCode("0");
							noneProvince.setCode1(0l);
							province.regions.add(0, noneProvince);
							for (RegionsEntity city : province.regions) {
								RegionsEntity noneCity = new RegionsEntity();
								noneCity.setRegion("不限");
								noneCity.setCode("0");
								noneCity.setCode1(0l);
								city.regions.add(0, noneCity);
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				try {

					wvProvince.setVisibleItems(7);// 设置可见条目数量
					wvCity.setVisibleItems(7);
					wvArea.setVisibleItems(7);
					wvProvince.setViewAdapter(new RegionAdapter(activity,
							provinceList));
					wvCity.setViewAdapter(new RegionAdapter(activity,
							provinceList.get(0).regions));
					wvArea.setViewAdapter(new RegionAdapter(activity,
							provinceList.get(0).regions.get(0).regions));

					wvProvince
							.addChangingListener(new OnWheelChangedListener() {
								@Override
								public void onChanged(WheelView wheel,
										int oldValue, int newValue) {
									try {
										// Rebuilds the city wheel for the new province and resets
										// it to "不限"; the area wheel follows the new province's
										// first city. Both are skipped during a drag, and the
										// scroll-finished handler does them then.
										if (!scrolling && provinceList.size() > newValue) {
											wvCity.setViewAdapter(new RegionAdapter(
													activity, provinceList
															.get(newValue).regions));
											wvCity.setCurrentItem(0);
										}

										if (!scrolling2 && provinceList.size() > newValue
												&& provinceList.get(newValue).regions
														.size() > 0) {
											wvArea.setViewAdapter(new RegionAdapter(
													activity, provinceList
															.get(newValue).regions
															.get(0).regions));
											wvArea.setCurrentItem(0);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});
					wvProvince
							.addScrollingListener(new OnWheelScrollListener() {
								@Override
								public void onScrollingStarted(WheelView wheel) {
									scrolling = true;
								}

								@Override
								public void onScrollingFinished(WheelView wheel) {
									// The city wheel is always rebuilt on scroll end, using the
									// province the wheel settled on; the area wheel is rebuilt
									// only if the city wheel is not being dragged at that moment.
									scrolling = false;
									try {
										if (provinceList.size() > wheel.getCurrentItem()) {
											wvCity.setViewAdapter(new RegionAdapter(
													activity, provinceList
															.get(wheel.getCurrentItem()).regions));
											wvCity.setCurrentItem(0);
										}

										if (!scrolling2
												&& provinceList.size() > wheel
														.getCurrentItem()
												&& provinceList
														.get(wheel
																.getCurrentItem()).regions
														.size() > 0) {
											wvArea.setViewAdapter(new RegionAdapter(
													activity, provinceList
															.get(wheel
																	.getCurrentItem()).regions
															.get(0).regions));
											wvArea.setCurrentItem(0);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});

					// 联动用
					wvCity.addChangingListener(new OnWheelChangedListener() {

						@Override
						public void onChanged(WheelView wheel, int oldValue,
								int newValue) {
							try {
								// Keeps the area wheel in step with the city index under the
								// current province, again held back while the city wheel is
								// dragged.
								if (!scrolling2
										&& provinceList.size() > wvProvince
												.getCurrentItem()
										&& provinceList.get(
												wvProvince.getCurrentItem()).regions
												.size() > newValue) {
									wvArea.setViewAdapter(new RegionAdapter(
											activity, provinceList
													.get(wvProvince
															.getCurrentItem()).regions
													.get(newValue).regions));
									wvArea.setCurrentItem(0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
					// 联动用
					wvCity.addScrollingListener(new OnWheelScrollListener() {

						@Override
						public void onScrollingStarted(WheelView wheel) {
							// Set during a city drag; the province handlers also check this flag,
							// so area updates wait until the city wheel settles.
							scrolling2 = true;
						}

						@Override
						public void onScrollingFinished(WheelView wheel) {
							scrolling2 = false;
							try {
								if (provinceList.size() > wvProvince
										.getCurrentItem()
										&& provinceList.get(
												wvProvince.getCurrentItem()).regions
												.size() > wheel.getCurrentItem()) {
									wvArea.setViewAdapter(new RegionAdapter(
											activity,
											provinceList.get(
													wvProvince.getCurrentItem()).regions
													.get(wheel.getCurrentItem()).regions));
									wvArea.setCurrentItem(0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

					tv_finish.setOnClickListener(new OnClickListener() { // 保存所选地区
						@Override
						public void onClick(View v) {
							// Clones the chosen province, city and area and nests area into city
							// and city into province, making the one-path tree that the label
							// observer and the preselect loop read through index 0.
							RegionsEntity provinceEntity = provinceList
									.get(wvProvince.getCurrentItem()).clone();
							RegionsEntity cityEntity = provinceList.get(
									wvProvince.getCurrentItem()).regions.get(
									wvCity.getCurrentItem()).clone();
							RegionsEntity areaEntity = provinceList
									.get(wvProvince.getCurrentItem()).regions
									.get(wvCity.getCurrentItem()).regions
									.get(wvArea.getCurrentItem()).clone();
							cityEntity.regions.add(areaEntity);
							provinceEntity.regions.add(cityEntity);
							FindCompanyFragment.condition.cocity = provinceEntity;
							FindCompanyFragment.conditionObservers
									.notifyChanged();
							dialog.dismiss();
						}
					});

					// 设置当前索引
					if (FindCompanyFragment.condition.cocity != null
							&& provinceList != null
							&& provinceList.size() > 0) {
						// Preselects the wheels by matching code1 level by level against the
						// stored cocity, going down only while a level matched; the "不限" entries
						// all carry code1 0.
						for (int i = 0; i < provinceList.size(); i++) {
							RegionsEntity entity = provinceList.get(i);
							if (entity.getCode1() == FindCompanyFragment.condition.cocity
									.getCode1()) {// 省设置完成
								wvProvince.setCurrentItem(i);

								if (FindCompanyFragment.condition.cocity.regions
										.size() > 0
										&& entity.regions != null
										&& entity.regions.size() > 0) {
									for (int j = 0; j < entity.regions.size(); j++) {
										RegionsEntity entity2 = entity.regions
												.get(j);
										if (entity2.getCode1() == FindCompanyFragment.condition.cocity.regions
												.get(0).getCode1()) {// 市设置成功
											wvCity.setCurrentItem(j);

											if (FindCompanyFragment.condition.cocity.regions
													.get(0).regions.size() > 0
													&& entity2.regions != null
													&& entity2.regions.size() > 0) {
												for (int k = 0; k < entity2.regions
														.size(); k++) {
													RegionsEntity entity3 = entity2.regions
															.get(k);
													if (entity3.getCode1() == FindCompanyFragment.condition.cocity.regions
															.get(0).regions
															.get(0).getCode1()) {// 区也设置成功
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
					dialog.setContentView(view);
					dialog.getWindow().setGravity(Gravity.BOTTOM);
					dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT); // 设置宽度为屏幕的宽度
					// 这里可以设置dialog的进场和出场的动画效果
					dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// From Honeycomb on, the task runs on PhoneApplication.executorMian; older versions use
		// the default execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(PhoneApplication.executorMian);
		} else {
			task.execute(new Void[0]);
		}

	}

	/**
	 * 地区信息适配器
	 */
	private class RegionAdapter extends AbstractWheelTextAdapter {
		/**
		 * Wraps the given list without copying it, so the wheel shows whatever the cached tree
		 * holds at each index.
		 */
		List<RegionsEntity> regions;

		protected RegionAdapter(Context context, List<RegionsEntity> regions) {
			super(context, R.layout.country_layout, 0);
			setItemTextResource(R.id.country_name);
			this.regions = regions;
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
	 * 行业信息适配器
	 */
	private class TradesAdapter extends AbstractWheelTextAdapter {
		/**
		 * Same wheel row layout as RegionAdapter, but it shows each entry's trade text.
		 */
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
