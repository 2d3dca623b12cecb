/*
 * Lets the user set friend-search filters (gender, age, current region, former region, online
 * status, and an ID-or-name text box) and then runs the search. Every choice is written into the
 * shared FindFriendFragment.condition object and announced through
 * FindFriendFragment.conditionObservers. The observer registered here reacts by rewriting all five
 * summary labels, so storing a value and refreshing the screen are two separate steps joined only
 * by notifyChanged. Gender, age and status use fixed bottom-sheet dialogs. Both region choices
 * share one three-wheel dialog whose province/city/area tree is built once from the local database
 * in the background and then cached. The search button copies the text box into condition.uid or
 * condition.name, passes the whole condition to FindFriendOrCompanyHttp, and opens a result screen
 * when anything is found.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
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
import com.id10000.ui.findfriend.entity.RecommendFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen state lives partly in these fields and partly in the condition held on
 * FindFriendFragment, which is reached through the class and so outlives this activity. The
 * observer field links the two and must be unregistered before the activity goes away.
 */
public class FindConditionFriendActivity extends BaseActivity {
    private ScrollView svCondition;
    private LinearLayout llSearch, llGender, llAge, llCountry,llOldCountry, llStatus;
    private ImageView icon_searchf;
    private Button btSearch;
    private ListView lvList;
    /**
     * Local database handle created in onCreate; the region tree is read from it, and it is also
     * passed to the friend search call.
     */
    private FinalDb db;
    /**
     * Cached region tree. It is null until the first region dialog builds it, then reused by every
     * later region dialog of this activity, for type 0 and type 1 alike. After loading, index 0
     * holds the placeholder entry, and each province and city carries its own placeholder child at
     * index 0.
     */
    private ArrayList<RegionsEntity> provinceList;
    /**
     * scrolling is true while the province wheel is being dragged, and scrolling2 while the city
     * wheel is. The change listeners skip rebuilding child wheels during a drag, and the
     * scroll-finished callbacks rebuild once at rest, so a fling across ten provinces rebuilds the
     * city adapter once instead of ten times.
     */
    private boolean scrolling = false, scrolling2 = false;
    /**
     * Progress dialog of the most recent search; the result callbacks act only when it is
     * non-null.
     */
    private AlertDialog dialog;
    /**
     * Created once in initData and kept so onDestroy can unregister exactly the same instance.
     */
    private DataSetObserver observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class already sees them when it runs.
        BACK_STATE = true;
        activity = this;
        layoutId = R.layout.activity_findconditionfriend;
        super.onCreate(savedInstanceState);
        // Must exist before any region dialog or search uses it.
        db = FinalDb.create(this);
        // Order matters here. initView looks up the views that the observer from initData writes
        // into, and initData notifies at once, so swapping the two would make the observer touch
        // unassigned views.
        initView();
        initData();
        initAdapterListener();
    }

    @Override
    protected void onDestroy() {
        // conditionObservers is reached through the class and outlives this screen. Without this
        // call the observer would keep pointing at destroyed views and would run again on every
        // later notify.
        FindFriendFragment.conditionObservers.unregisterObserver(observer);
        super.onDestroy();
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.findFriend);
        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        icon_searchf = (ImageView) findViewById(R.id.icon_searchf);
        // The search icon is hidden. The edit text inside llSearch gets the friend hint here and
        // is revealed by the llSearch click handler.
        icon_searchf.setVisibility(View.GONE);
        ((EditText) llSearch.findViewById(R.id.et_search)).setHint(R.string.search_friend);
        svCondition = (ScrollView) findViewById(R.id.sv_condition);
        lvList = (ListView) findViewById(R.id.lv_list);
        llGender = (LinearLayout) findViewById(R.id.ll_gender);
        llAge = (LinearLayout) findViewById(R.id.ll_age);
        llCountry = (LinearLayout) findViewById(R.id.ll_country);
        llOldCountry= (LinearLayout) findViewById(R.id.ll_oldCountry);
        llStatus = (LinearLayout) findViewById(R.id.ll_status);
        btSearch = (Button) findViewById(R.id.bt_search);
        // Start in filter mode, with the scroll view of conditions shown and the list hidden.
        // leftClick and onBackPressed read this visibility to choose between finishing and
        // switching back.
        svCondition.setVisibility(View.VISIBLE);
        lvList.setVisibility(View.GONE);
    }

    private void initData() {
        // Registers only while no observer exists yet, so repeated calls never leave two observers
        // writing the same labels. DataSetObservable would also throw if the same instance were
        // registered twice.
        if (observer == null) {
            FindFriendFragment.conditionObservers.registerObserver(observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Builds each region label from the depth of the stored chain: the top entry,
                    // then its first child, then that child's first child, joined by single
                    // spaces. A chain with a city but no area gives two names, such as "P C"; a
                    // bare top entry gives one.
                    StringBuffer sb1 = new StringBuffer();
                    StringBuffer sb2 = new StringBuffer();
                    if (FindFriendFragment.condition.country.regions.size() > 0) {
                        if (FindFriendFragment.condition.country.regions.get(0).regions.size() > 0) {
                            sb1.append(FindFriendFragment.condition.country.getRegion()).append(" ")
                                    .append(FindFriendFragment.condition.country.regions.get(0).getRegion())
                                    .append(" ").append(FindFriendFragment.condition.country.regions.get(0).regions.get(0).getRegion());
                        } else {
                            sb1.append(FindFriendFragment.condition.country.getRegion()).append(" ")
                                    .append(FindFriendFragment.condition.country.regions.get(0).getRegion());
                        }
                    } else {
                        sb1.append(FindFriendFragment.condition.country.getRegion());
                    }
                    // Same depth rule for the former region, whose text goes into the oldCountry
                    // label. The gender, age and status fields are then shown as stored.
                    if (FindFriendFragment.condition.oldcountry.regions.size() > 0) {
                        if (FindFriendFragment.condition.oldcountry.regions.get(0).regions.size() > 0) {
                            sb2.append(FindFriendFragment.condition.oldcountry.getRegion()).append(" ")
                                    .append(FindFriendFragment.condition.oldcountry.regions.get(0).getRegion())
                                    .append(" ").append(FindFriendFragment.condition.oldcountry.regions.get(0).regions.get(0).getRegion());
                        } else {
                            sb2.append(FindFriendFragment.condition.oldcountry.getRegion()).append(" ")
                                    .append(FindFriendFragment.condition.oldcountry.regions.get(0).getRegion());
                        }
                    } else {
                        sb2.append(FindFriendFragment.condition.oldcountry.getRegion());
                    }
                    ((TextView) llCountry.findViewById(R.id.tv_countryChoice)).setText(sb1.toString());
                    ((TextView) llOldCountry.findViewById(R.id.tv_oldCountryChoice)).setText(sb2.toString());
                    ((TextView) llGender.findViewById(R.id.tv_genderChoice)).setText(FindFriendFragment.condition.gender);
                    ((TextView) llAge.findViewById(R.id.tv_ageChoice)).setText(FindFriendFragment.condition.age);
                    ((TextView) llStatus.findViewById(R.id.tv_statusChoice)).setText(FindFriendFragment.condition.status);
                }
            });
        }
        // Fires every registered observer once, so the labels show the condition as it stands when
        // the screen opens. Because condition lives on FindFriendFragment rather than on this
        // activity, these may be values chosen on an earlier visit.
        FindFriendFragment.conditionObservers.notifyChanged();
    }

    private void initAdapterListener() {
        // Tapping the search row hides the tip, shows and focuses the edit text, and opens the
        // soft keyboard for it.
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.findViewById(R.id.ll_tip).setVisibility(View.GONE);
                view.findViewById(R.id.et_search).setVisibility(View.VISIBLE);
                view.findViewById(R.id.et_search).requestFocus();
                UIUtil.openSoftKeyboard((EditText) view.findViewById(R.id.et_search));
            }
        });
        // Each filter row only opens its picker; the picker itself stores the value and triggers
        // the label refresh.
        llGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGenderPopView();
            }
        });
        llAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAgePopView();
            }
        });
        // Both region rows open the same wheel dialog. The argument only decides whether the pick
        // is stored in condition.country (0) or condition.oldcountry (any other value).
        llCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRegionPopView(0);
            }
        });
        llOldCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRegionPopView(1);
            }
        });
        llStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createStatusPopView();
            }
        });
        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text decides which field is sent. "10086" is digits-only, so it goes to uid
                // and name is cleared; "tom1" goes to name and uid is cleared.
                // TextUtils.isDigitsOnly returns true for an empty string, so an empty box sets
                // uid to "" and name to null.
                String uid_name = ((EditText) llSearch.findViewById(R.id.et_search)).getText().toString();
                if (TextUtils.isDigitsOnly(uid_name)) {
                    FindFriendFragment.condition.uid = uid_name;
                    FindFriendFragment.condition.name = null;
                } else {
                    FindFriendFragment.condition.uid = null;
                    FindFriendFragment.condition.name = uid_name;
                }
                // The other filters are already in condition, put there by the dialogs, so the
                // search sends whatever was last chosen.
                search();
            }
        });
    }

    private void search() {
        // Kept in the field so the asynchronous callbacks below can close it.
        dialog = UIUtil.createProgressDialogById(this, R.string.finding);
        // The listener receives one of three outcomes; each one dismisses the progress dialog
        // first and then reports the result.
        FindFriendOrCompanyHttp.getInstance().findFriend(true, FindFriendFragment.condition, db, new FindFriendOrCompanyHttp.FindFriendListener() {
            @Override
            public void onSuccess(ArrayList<RecommendFriend> recommendFriends) {
                if (dialog != null) {
                    dialog.dismiss();
                    // An empty result stays on this screen with a toast. Only a non-empty list
                    // opens FindFriendResultActivity, passed under the "recommendFriends" extra
                    // key.
                    if (recommendFriends.size() <= 0) {
                        UIUtil.toastByText("未找到符合条件的好友", Toast.LENGTH_SHORT);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(FindConditionFriendActivity.this, FindFriendResultActivity.class);
                        intent.putExtra("recommendFriends", recommendFriends);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onNetErr() {
                // A network error and a failed search show different string resources, so the user
                // can tell them apart.
                if (dialog != null) {
                    dialog.dismiss();
                    UIUtil.toastById(R.string.netexc, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure() {
                if (dialog != null) {
                    dialog.dismiss();
                    UIUtil.toastById(R.string.find_fail, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    protected void leftClick() {
        // If the filter view is showing, close the keyboard and leave. Otherwise hide the list and
        // show the filter view again, staying on this screen.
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
        // Mirrors leftClick, so the hardware back key and the title-bar back button behave the
        // same way.
        if (svCondition.getVisibility() == View.VISIBLE) {
            UIUtil.closeSoftKeyboard(this);
            finish();
        } else {
            lvList.setVisibility(View.GONE);
            svCondition.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bottom-sheet picker with three gender choices and a cancel button. Each choice writes its
     * label into condition.gender, notifies so the observer refreshes the row, and then dismisses.
     * Cancel, the back key or a tap outside dismisses without changing anything.
     */
    private void createGenderPopView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(R.layout.item_select_gender2, null);
        RelativeLayout norestrict = (RelativeLayout) view.findViewById(R.id.norestrict);
        RelativeLayout boy = (RelativeLayout) view.findViewById(R.id.boy);
        RelativeLayout girl = (RelativeLayout) view.findViewById(R.id.girl);
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        norestrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The norestrict choice stores the same label text that the region placeholders
                // use for their names.
                FindFriendFragment.condition.gender = "不限";
                FindFriendFragment.conditionObservers.notifyChanged();
                dialog.dismiss();
            }
        });
        boy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FindFriendFragment.condition.gender = "男";
                FindFriendFragment.conditionObservers.notifyChanged();
                dialog.dismiss();
            }
        });

        girl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FindFriendFragment.condition.gender = "女";
                FindFriendFragment.conditionObservers.notifyChanged();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
        dialog.setCancelable(true);
        // show must come before setContentView. AlertDialog installs its own layout when first
        // shown, and that layout would replace a view set earlier.
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);//显示在底部
        // Stretch the sheet to the full screen width while its height follows the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle); // 添加动画
    }

    /**
     * Same bottom-sheet pattern as the gender picker, with a norestrict choice and four age
     * ranges. Each choice writes its label into condition.age, so the text on the row is exactly
     * the stored value.
     */
    private void createAgePopView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(R.layout.item_select_age, null);
        RelativeLayout norestrict = (RelativeLayout) view.findViewById(R.id.norestrict);
        RelativeLayout age16 = (RelativeLayout) view.findViewById(R.id.age16);
        RelativeLayout age23 = (RelativeLayout) view.findViewById(R.id.age23);
        RelativeLayout age31 = (RelativeLayout) view.findViewById(R.id.age31);
        RelativeLayout age41 = (RelativeLayout) view.findViewById(R.id.age41);
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        norestrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindFriendFragment.condition.age = "不限";
                FindFriendFragment.conditionObservers.notifyChanged();
                dialog.dismiss();
            }
        });
        age16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FindFriendFragment.condition.age = "16-22岁";
                FindFriendFragment.conditionObservers.notifyChanged();
                dialog.dismiss();
            }
        });

        age23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FindFriendFragment.condition.age = "23-30岁";
                FindFriendFragment.conditionObservers.notifyChanged();
                dialog.dismiss();
            }
        });
        age31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FindFriendFragment.condition.age = "31-40岁";
                FindFriendFragment.conditionObservers.notifyChanged();
                dialog.dismiss();
            }
        });
        age41.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FindFriendFragment.condition.age = "41岁以上";
                FindFriendFragment.conditionObservers.notifyChanged();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);//显示在底部
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle); // 添加动画
    }

    /**
     * Opens the province/city/area wheel picker. Loading runs off the main thread, and the dialog
     * is built and shown only in onPostExecute, so the first call waits for the database read
     * while later calls reuse provinceList. type picks the field that receives the choice when
     * finish is pressed.
     */
    @SuppressLint("NewApi")
    private void createRegionPopView(final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        final View view = LayoutInflater.from(activity).inflate(R.layout.item_select_country, null);
        final WheelView wvProvince = (WheelView) view.findViewById(R.id.wv_province);
        final WheelView wvCity = (WheelView) view.findViewById(R.id.wv_city);
        final WheelView wvArea = (WheelView) view.findViewById(R.id.wv_area);
        final TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);
        tv_finish.setOnTouchListener(new ButtonTouchListener());
        AsyncTask<Void,Void,Void> task=new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Built only once per activity. Because the placeholders below are added
                    // inside this branch, they are never added twice.
                    if (provinceList == null) {
                        provinceList = new ArrayList<RegionsEntity>();
                        // Relies on row order: each city is attached to the most recently added
                        // province, and each area to the most recent city of that province. Rows
                        // must therefore come grouped, with each parent before its children.
                        List<RegionsEntity> regionList = db.findAll(RegionsEntity.class);
                        for (RegionsEntity re : regionList) {
                            // Levels are told apart by trailing hexadecimal zeros of the decoded
                            // code. A multiple of 0x1000000 is skipped, a multiple of 0x10000 is a
                            // province, a multiple of 0x100 is a city, and anything else is an
                            // area. For example, 0x110000 becomes a province, 0x110100 a city and
                            // 0x110101 an area.
                            if (Integer.decode(re.getCode()) % (16 * 16 * 16 * (16 * 16 * 16)) == 0) {
                                // country-level codes are skipped
                            } else if (Integer.decode(re.getCode()) % (16 * 16 * (16 * 16)) == 0) {
                                provinceList.add(re);
                            } else if (Integer.decode(re.getCode()) % 256 == 0) {
                                if (provinceList.size() > 0) {
                                    RegionsEntity province = provinceList.get(provinceList.size() - 1);
                                    // A city is kept only if its top 16 bits equal those of the
                                    // last province. For example, 0x110100 and 0x110000 both mask
                                    // to 0x110000, so the XOR is 0 and the city is added. Here &
                                    // binds tighter than ^, but the left side is already masked,
                                    // so the test still compares the two masked values.
                                    if (((Integer.decode(province.getCode()) & 0xFFFF0000) ^ (Integer.decode(re.getCode())) & (0xFFFF0000)) == 0) {
                                        province.regions.add(re);
                                    }
                                }
                            } else if (Integer.decode(re.getCode()) % 1 == 0) {
                                if (provinceList.size() > 0) {
                                    RegionsEntity province = provinceList.get(provinceList.size() - 1);
                                    if (province.regions.size() > 0) {
                                        RegionsEntity city = province.regions.get(province.regions.size() - 1);
                                        // Same test one level down with 0xFFFFFF00. Area 0x110101
                                        // and city 0x110100 both mask to 0x110100, so the area
                                        // joins that city; an area whose city row is absent is
                                        // dropped.
                                        if (((Integer.decode(city.getCode()) & 0xFFFFFF00) ^ (Integer.decode(re.getCode())) & (0xFFFFFF00)) == 0) {
                                            city.regions.add(re);
                                        }
                                    }
                                }
                            }
                        }
                        // Prepends a norestrict entry with code "0" and code1 0, so index 0 of the
                        // top wheel means no region. The preselection below matches on code1, so a
                        // stored norestrict choice maps back to this index.
                        RegionsEntity noneCountry = new RegionsEntity();
                        noneCountry.setRegion("不限");
                        noneCountry.setCode("0");
                        noneCountry.setCode1(0L);
                        provinceList.add(0,noneCountry);
                        // Every province, including the placeholder just added, gets its own
                        // norestrict city at index 0. Every city, including that new placeholder
                        // city, gets a norestrict area at index 0. This guarantees that
                        // regions.get(0).regions exists at each level, which the initial adapters
                        // and the finish handler index without checks.
                        for (RegionsEntity entity1 : provinceList) {
                            RegionsEntity noneCountry2 = new RegionsEntity();
                            noneCountry2.setRegion("不限");
                            noneCountry2.setCode("0");
                            noneCountry2.setCode1(0L);
                            entity1.regions.add(0,noneCountry2);
                            for (RegionsEntity entity2 : entity1.regions) {
                                RegionsEntity noneCountry3 = new RegionsEntity();
                                noneCountry3.setRegion("不限");
                                noneCountry3.setCode("0");
                                noneCountry3.setCode1(0L);
                                entity2.regions.add(0,noneCountry3);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    // The initial adapters show the first entry's children. After loading, that is
                    // the placeholder, with its single placeholder city and area.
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
                                // Nothing is rebuilt during a drag; onScrollingFinished does the
                                // work once the wheel stops. Otherwise the city wheel gets the new
                                // province's cities, reset to index 0. The area wheel gets that
                                // province's first city's areas, unless the city wheel is itself
                                // mid-drag.
                                if (!scrolling) {
                                    if (provinceList.size() > newValue) {
                                        wvCity.setViewAdapter(new RegionAdapter(activity, provinceList.get(newValue).regions));
                                        wvCity.setCurrentItem(0);
                                    }
                                    if (!scrolling2 && provinceList.size() > newValue && provinceList.get(newValue).regions.size() > 0) {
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
                            // Clear the flag first, then rebuild from the wheel's resting item,
                            // because the change events fired during the drag were ignored.
                            scrolling = false;
                            try {
                                if (provinceList.size() > wheel.getCurrentItem()) {
                                    wvCity.setViewAdapter(new RegionAdapter(activity, provinceList.get(wheel.getCurrentItem()).regions));
                                    wvCity.setCurrentItem(0);
                                }
                                if (!scrolling2 && provinceList.size() > wheel.getCurrentItem() && provinceList.get(wheel.getCurrentItem()).regions.size() > 0) {
                                    wvArea.setViewAdapter(new RegionAdapter(activity, provinceList.get(wheel.getCurrentItem()).regions.get(0).regions));
                                    wvArea.setCurrentItem(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    wvCity.addChangingListener(new OnWheelChangedListener() {

                        @Override
                        public void onChanged(WheelView wheel, int oldValue, int newValue) {
                            // The area wheel follows the city wheel. It looks the city up under
                            // the province currently selected and resets to the first area.
                            if (!scrolling2) {
                                try {
                                    if (provinceList.size() > 0 && provinceList.get(wvProvince.getCurrentItem()).regions.size() > newValue) {
                                        wvArea.setViewAdapter(new RegionAdapter(activity, provinceList.get(wvProvince.getCurrentItem()).regions.get(newValue).regions));
                                        wvArea.setCurrentItem(0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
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
                            // Same rebuild as the change listener, done once when the city wheel
                            // comes to rest.
                            scrolling2 = false;
                            try {
                                if (provinceList.size() > wvProvince.getCurrentItem() && provinceList.get(wvProvince.getCurrentItem()).regions.size() > wheel.getCurrentItem()) {
                                    wvArea.setViewAdapter(new RegionAdapter(activity, provinceList.get(wvProvince.getCurrentItem()).regions.get(wheel.getCurrentItem()).regions));
                                    wvArea.setCurrentItem(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    tv_finish.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Reads the three wheel positions and clones the selected province,
                            // city and area. The area clone is appended to the city clone, and the
                            // city clone to the province clone, which is then stored in the field
                            // chosen by type.
                            RegionsEntity provinceEntity = provinceList.get(wvProvince.getCurrentItem()).clone();
                            RegionsEntity cityEntity = provinceList.get(wvProvince.getCurrentItem()).regions.get(wvCity.getCurrentItem()).clone();
                            RegionsEntity areaEntity = provinceList.get(wvProvince.getCurrentItem()).regions.get(wvCity.getCurrentItem()).regions.get(wvArea.getCurrentItem()).clone();
                            cityEntity.regions.add(areaEntity);
                            provinceEntity.regions.add(cityEntity);
                            if(type==0)
                                FindFriendFragment.condition.country = provinceEntity;
                            else
                                FindFriendFragment.condition.oldcountry = provinceEntity;
                            // Notify so the observer rewrites the region labels from the new chain
                            // before the dialog closes.
                            FindFriendFragment.conditionObservers.notifyChanged();
                            dialog.dismiss();
                        }
                    });
                    //默认显示位置
                    RegionsEntity rEntity;
                    // Preselects the wheels from the stored choice of the same type. It matches
                    // the top entry by code1, then the stored first child against that province's
                    // cities, then the grandchild against that city's areas. It stops at the first
                    // level that has no stored child or no match.
                    if(type==0)
                        rEntity= FindFriendFragment.condition.country;
                    else
                        rEntity= FindFriendFragment.condition.oldcountry;
                    if (rEntity != null && provinceList != null && provinceList.size() > 0) {
                        for (int i = 0; i < provinceList.size(); i++) {
                            RegionsEntity entity = provinceList.get(i);
                            if (entity.getCode1() == rEntity.getCode1()) {
                                wvProvince.setCurrentItem(i);
                                if (rEntity.regions.size() > 0 && entity.regions != null && entity.regions.size() > 0) {
                                    for (int j = 0; j < entity.regions.size(); j++) {
                                        RegionsEntity entity2 = entity.regions.get(j);
                                        if (entity2.getCode1() == rEntity.regions.get(0).getCode1()) {
                                            wvCity.setCurrentItem(j);
                                            if (rEntity.regions.get(0).regions.size() > 0 && entity2.regions != null && entity2.regions.size() > 0) {
                                                for (int k = 0; k < entity2.regions.size(); k++) {
                                                    RegionsEntity entity3 = entity2.regions.get(k);
                                                    if (entity3.getCode1() == rEntity.regions.get(0).regions.get(0).getCode1()) {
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
                    // The dialog is shown only here, after the wheels have been filled and
                    // positioned.
                    dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
                    dialog.setCancelable(true);
                    dialog.show();
                    dialog.setContentView(view);
                    dialog.getWindow().setGravity(Gravity.BOTTOM);//显示在底部
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setWindowAnimations(R.style.dialogstyle); // 添加动画
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // executeOnExecutor exists only from API 11, hence the NewApi suppression above; older
        // devices fall back to execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(PhoneApplication.executorMian);
        } else {
            task.execute();
        }
    }

    /**
     * Two-choice bottom sheet (norestrict or online) that writes condition.status, following the
     * same pattern as the gender picker.
     */
    private void createStatusPopView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(R.layout.item_select_status, null);
        RelativeLayout norestrict = (RelativeLayout) view.findViewById(R.id.norestrict);
        RelativeLayout online = (RelativeLayout) view.findViewById(R.id.online);
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        norestrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FindFriendFragment.condition.status = "不限";
                FindFriendFragment.conditionObservers.notifyChanged();
                dialog.dismiss();
            }
        });
        online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FindFriendFragment.condition.status = "在线";
                FindFriendFragment.conditionObservers.notifyChanged();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);//显示在底部
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle); // 添加动画
    }


    /**
     * Wheel adapter over a region list, showing each entry's getRegion text in the country_name
     * view of country_layout. It keeps the list reference it is given, so the wheels read the
     * cached tree directly.
     */
    private class RegionAdapter extends AbstractWheelTextAdapter {
        ArrayList<RegionsEntity> regions;

        protected RegionAdapter(Context context, ArrayList<RegionsEntity> regions) {
            super(context, R.layout.country_layout, 0);
            setItemTextResource(R.id.country_name);
            this.regions = regions;
        }

        @Override
        public int getItemsCount() {
            // The item count is the list size, so after loading each level's placeholder always
            // contributes at least one item.
            return regions.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return regions.get(index).getRegion();
        }
    }
}
