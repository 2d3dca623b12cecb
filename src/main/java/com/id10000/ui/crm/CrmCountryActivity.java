/*
 * Shows a bottom dialog with three linked wheels (province, city, area) and returns the chosen
 * region to the caller through setResult. onCreate reads the preselected codes from the intent,
 * then createRegionPopView builds a three-level RegionsEntity tree from the database on a
 * background task. Its onPostExecute binds the wheels, wires the cascading listeners, preselects
 * the requested codes and shows the dialog. The scrolling flags and the cached provinceList are
 * shared between the background build, the listeners and the finish button.
 */
package com.id10000.ui.crm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.RegionsEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.wheel.OnWheelChangedListener;
import com.id10000.frame.wheel.OnWheelScrollListener;
import com.id10000.frame.wheel.WheelView;
import com.id10000.frame.wheel.adapters.AbstractWheelTextAdapter;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CrmCountryActivity extends BaseActivity {
	/**
	 * True while the province wheel is being dragged; its changing listener then skips cascading,
	 * and onScrollingFinished refreshes the lower wheels once.
	 */
	private boolean scrolling = false;
	/**
	 * Same as scrolling, but for the city wheel; it also stops province changes from replacing the
	 * area adapter mid-drag.
	 */
	private boolean scrolling2 = false;
	/**
	 * Cached province→city→area tree; it is built only when null, so reopening the picker in this
	 * activity reuses it.
	 */
	private ArrayList<RegionsEntity> provinceList;
	/**
	 * First holds the requested preselection as a one-branch chain; the finish handler replaces it
	 * with the chosen province.
	 */
	private RegionsEntity country;
	private FinalDb db;
	private int countryCode = 0;
	private int cityCode = 0;
	private int prefecturesCode = 0;
	private String id = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_a_new2;

		super.onCreate(savedInstanceState);
		init();
		initView();
		initDate();
		initListener();
	}

	private void init() {

		db = FinalDb.create(this);
		// Missing extras default to 0, which matches the code1 of the placeholder entries, so
		// nothing specific is preselected.
		countryCode = getIntent().getIntExtra("countryCode", 0);
		cityCode = getIntent().getIntExtra("cityCode", 0);
		prefecturesCode = getIntent().getIntExtra("prefecturesCode", 0);
		id = getIntent().getStringExtra("id");
	}

	private void initView() {

	}

	private void initDate() {
		createRegionPopView(countryCode, cityCode, prefecturesCode, id);
	}

	private void initListener() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		}
	}

	// 返回
	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Finishes without setting a result, so the caller sees a cancelled result.
		finish();
	}

	@Override
	protected void rightClick() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	public void createRegionPopView(int countryCode, int cityCode, int prefecturesCode, String id) {
		// Builds a single chain country→city→prefectures with only code1 set, so the preselection
		// search below can compare code1 level by level.
		country = new RegionsEntity();
		country.setCode1(countryCode);
		RegionsEntity city = new RegionsEntity();
		city.setCode1(cityCode);
		RegionsEntity prefectures = new RegionsEntity();
		prefectures.setCode1(prefecturesCode);
		city.regions.add(prefectures);
		country.regions.add(city);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();

		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.item_select_country, null);
		final WheelView wvProvince = (WheelView) view.findViewById(R.id.wv_province);
		final WheelView wvCity = (WheelView) view.findViewById(R.id.wv_city);
		final WheelView wvArea = (WheelView) view.findViewById(R.id.wv_area);
		TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);
		tv_finish.setOnTouchListener(new ButtonTouchListener());
		// The database read and tree build run off the main thread; all wheel and dialog work
		// waits for onPostExecute on the main thread.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				try {
					if (provinceList == null) {
						provinceList = new ArrayList<RegionsEntity>();
						List<RegionsEntity> regionList = db.findAll(RegionsEntity.class);
						for (RegionsEntity re : regionList) {
							// Codes that are multiples of 0x1000000 sit above province level and
							// are skipped.
							if (Integer.decode(re.getCode()) % (0x1000000) == 0) {
								continue;
							}
							// Level is chosen by trailing zero bits. For example, 0x1120000 is a
							// province, 0x1120100 a city and 0x1120103 an area. Rows must arrive
							// with each parent before its children, because children attach only
							// to the last province or city added.
							if (Integer.decode(re.getCode()) % (0x10000) == 0) {
								provinceList.add(re);
							} else if (Integer.decode(re.getCode()) % 256 == 0) {
								if (provinceList.size() > 0) {
									RegionsEntity province = provinceList.get(provinceList.size() - 1);
									// Attaches the city only if the bits above 0xffff match the
									// last province. For 0x1120100, masking gives 0x1120000, the
									// same as province 0x1120000.
									if (((Integer.decode(province.getCode()) & (~0xffff)) ^ (Integer.decode(re.getCode()) & (~0xffff))) == 0) {
										province.regions.add(re);
									}
								}
							} else if (Integer.decode(re.getCode()) % 1 == 0) {
								if (provinceList.size() > 0) {
									RegionsEntity province = provinceList.get(provinceList.size() - 1);
									if (province.regions.size() > 0) {
										RegionsEntity city = province.regions.get(province.regions.size() - 1);
										// Attaches the area only if the bits above 0xff match the
										// last city. For 0x1120103, masking gives 0x1120100.
										if (((Integer.decode(city.getCode()) & (~0xff)) ^ (Integer.decode(re.getCode()) & (~0xff))) == 0) {
											city.regions.add(re);
										}
									}
								}
							}
						}
						// Placeholder with code1 0 means no restriction at that level; the finish
						// handler leaves code1 0 entries out of the region text.
						RegionsEntity noneCountry = new RegionsEntity();
						noneCountry.setRegion("不限");
						noneCountry.setCode("0");
						noneCountry.setCode1(0L);
						provinceList.add(0, noneCountry);

						for (RegionsEntity entity1 : provinceList) {
							RegionsEntity noneCountry2 = new RegionsEntity();
							noneCountry2.setRegion("不限");
							noneCountry2.setCode("0");
							noneCountry2.setCode1(0L);
							// Inserted before the inner loop, so the placeholder city also gets
							// its own placeholder area. This guarantees that
							// provinceList.get(0).regions.get(0) exists for the initial adapters.
							entity1.regions.add(0, noneCountry2);
							for (RegionsEntity entity : entity1.regions) {
								RegionsEntity noneCountry3 = new RegionsEntity();
								noneCountry3.setRegion("不限");
								noneCountry3.setCode("0");
								noneCountry3.setCode1(0L);
								entity.regions.add(0, noneCountry3);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				try {
					// 设置可见条目数量
					wvProvince.setVisibleItems(7);
					wvCity.setVisibleItems(7);
					wvArea.setVisibleItems(7);
					wvProvince.setViewAdapter(new RegionAdapter(CrmCountryActivity.this, provinceList));
					wvCity.setViewAdapter(new RegionAdapter(CrmCountryActivity.this, provinceList.get(0).regions));
					wvArea.setViewAdapter(new RegionAdapter(CrmCountryActivity.this, provinceList.get(0).regions.get(0).regions));
					wvProvince.addChangingListener(new OnWheelChangedListener() {
						public void onChanged(WheelView wheel, int oldValue, int newValue) {
							try {
								if (!scrolling) {
									// Bounds checks keep an out-of-range wheel index from reaching
									// get().
									if (provinceList.size() > newValue) {
										wvCity.setViewAdapter(new RegionAdapter(CrmCountryActivity.this, provinceList.get(newValue).regions));
										wvCity.setCurrentItem(0);
									}
									// Resets the area wheel to the first city's areas, unless the
									// city wheel is mid-drag and will refresh it itself.
									if (!scrolling2 && provinceList.size() > newValue && provinceList.get(newValue).regions.size() > 0) {
										wvArea.setViewAdapter(new RegionAdapter(CrmCountryActivity.this, provinceList.get(newValue).regions.get(0).regions));
										wvArea.setCurrentItem(0);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
					wvProvince.addScrollingListener(new OnWheelScrollListener() {
						public void onScrollingStarted(WheelView wheel) {
							scrolling = true;
						}

						public void onScrollingFinished(WheelView wheel) {
							scrolling = false;
							try {
								if (provinceList.size() > wheel.getCurrentItem()) {
									wvCity.setViewAdapter(new RegionAdapter(CrmCountryActivity.this, provinceList.get(wheel.getCurrentItem()).regions));
									wvCity.setCurrentItem(0);
								}
								if (!scrolling2 && provinceList.size() > wheel.getCurrentItem()
										&& provinceList.get(wheel.getCurrentItem()).regions.size() > 0) {
									wvArea.setViewAdapter(new RegionAdapter(CrmCountryActivity.this, provinceList.get(wheel.getCurrentItem()).regions.get(0).regions));
									wvArea.setCurrentItem(0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					wvCity.addChangingListener(new OnWheelChangedListener() {
						public void onChanged(WheelView wheel, int oldValue, int newValue) {
							if (!scrolling2) {
								try {
									// Looks the province up from the province wheel's current
									// item, so the area list follows both wheels.
									if (provinceList.size() > 0 && provinceList.get(wvProvince.getCurrentItem()).regions.size() > newValue) {
										wvArea.setViewAdapter(new RegionAdapter(CrmCountryActivity.this, provinceList.get(wvProvince.getCurrentItem()).regions.get(newValue).regions));
										wvArea.setCurrentItem(0);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					wvCity.addScrollingListener(new OnWheelScrollListener() {
						public void onScrollingStarted(WheelView wheel) {
							scrolling2 = true;
						}

						public void onScrollingFinished(WheelView wheel) {
							scrolling2 = false;
							try {
								if (provinceList.size() > wvProvince.getCurrentItem() && provinceList.get(wvProvince.getCurrentItem()).regions.size() > wheel.getCurrentItem()) {
									wvArea.setViewAdapter(new RegionAdapter(CrmCountryActivity.this, provinceList.get(wvProvince.getCurrentItem()).regions.get(wheel
											.getCurrentItem()).regions));
									wvArea.setCurrentItem(0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					tv_finish.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Ignores taps while either wheel is still scrolling, when the
							// adapters may not yet match the visible positions.
							if (scrolling || scrolling2) {
								return;
							}
							// Clones each selected entity so the result values are not tied to the
							// cached tree.
							RegionsEntity provinceEntity = provinceList.get(wvProvince.getCurrentItem()).clone();
							RegionsEntity cityEntity = provinceList.get(wvProvince.getCurrentItem()).regions.get(wvCity.getCurrentItem()).clone();
							RegionsEntity areaEntity = provinceList.get(wvProvince.getCurrentItem()).regions.get(wvCity.getCurrentItem()).regions.get(wvArea.getCurrentItem()).clone();
							String region = "";
							// Placeholder levels (code1 0) add no text. With province P (code1 5)
							// and placeholders below it, the extra becomes "P ;5;0;0".
							if (provinceEntity.getCode1() != 0) {
								region = provinceEntity.getRegion() + " ";
							}
							if (cityEntity.getCode1() != 0) {
								region += cityEntity.getRegion() + " ";
							}
							if (areaEntity.getCode1() != 0) {
								region += areaEntity.getRegion();
							}
							country = provinceEntity;
							Intent intent = new Intent();
							intent.putExtra("code", region + ";" + provinceEntity.getCode1() + ";" + cityEntity.getCode1() + ";" + areaEntity.getCode1());
							// The id extra is passed back unchanged so the caller can tell which
							// request this result answers.
							intent.putExtra("id", id);
							setResult(Activity.RESULT_OK, intent);
							finish();
							dialog.dismiss();
						}
					});
					// Walks down the tree, matching code1 at each depth, and stops at the first
					// match per level. If a level has no match, the wheels below it are left as
					// they are.
					if (country != null && provinceList != null && provinceList.size() > 0) {
						for (int i = 0; i < provinceList.size(); i++) {
							RegionsEntity entity = provinceList.get(i);
							if (entity.getCode1() == country.getCode1()) {
								wvProvince.setCurrentItem(i);
								if (country.regions.size() > 0 && entity.regions != null && entity.regions.size() > 0) {
									for (int j = 0; j < entity.regions.size(); j++) {
										RegionsEntity entity2 = entity.regions.get(j);
										if (entity2.getCode1() == country.regions.get(0).getCode1()) {
											wvCity.setCurrentItem(j);
											if (country.regions.get(0).regions.size() > 0 && entity2.regions != null && entity2.regions.size() > 0) {
												for (int k = 0; k < entity2.regions.size(); k++) {
													RegionsEntity entity3 = entity2.regions.get(k);
													if (entity3.getCode1() == country.regions.get(0).regions.get(0).getCode1()) {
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
					// setContentView comes after show, because AlertDialog installs its own
					// content during show and would replace an earlier view. The window gravity
					// and layout are likewise set once the window exists.
					dialog.setContentView(view);
					dialog.getWindow().setGravity(Gravity.BOTTOM);
					dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					dialog.getWindow().setWindowAnimations(R.style.dialogstyle);

					// Back or an outside tap cancels the dialog and finishes the activity without
					// a result.
					dialog.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							finish();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// On HONEYCOMB and later, the task runs on the application's executor; older versions use
		// the default execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(PhoneApplication.executorMian);
		} else {
			task.execute();
		}
	}

	/**
	 * Adapts one level's child list for a WheelView. It holds the live list from the cached tree
	 * rather than a copy.
	 */
	private class RegionAdapter extends AbstractWheelTextAdapter {
		// Countries names
		ArrayList<RegionsEntity> regions;

		/**
		 * Constructor
		 */
		protected RegionAdapter(Context context, ArrayList<RegionsEntity> regions) {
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
			// Shows the entity's region name as the wheel item text; the layout's country_name
			// view displays it.
			return regions.get(index).getRegion();
		}

	}
}
