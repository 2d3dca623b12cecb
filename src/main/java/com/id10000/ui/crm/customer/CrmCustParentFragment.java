/*
 * Hosts a two-page customer list, with a search box, a view-scope dropdown and a filter dialog
 * above it. The current scope, level, time type and date range live in fields and are copied into
 * one SelectConditionEntity created in onAttach. Both page fragments are registered as its
 * observers, so each change ends with notifyStateChange and reaches both pages at once. The field
 * index tracks which tab is showing; the search and the filter dialog read it to pick the active
 * page fragment. The search posts a customer-list request and opens CrmSearchResultActivity with
 * the serialized results.
 */
package com.id10000.ui.crm.customer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.id10000.R;
import com.id10000.adapter.ListFragmentPagerAdapter;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.GsonUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.popu.ActionItem;
import com.id10000.frame.ui.popu.DefinePopu;
import com.id10000.frame.ui.popu.TopFullPopu;
import com.id10000.frame.ui.swipedialog.SwipeDialog;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.http.CrmHttp;
import com.id10000.ui.BaseFragment;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.crm.CrmSearchResultActivity;
import com.id10000.ui.crm.base.CrmBaseFragment;
import com.id10000.ui.crm.entity.CrmAccessEntity;
import com.id10000.ui.crm.entity.CrmCustomerEntity;
import com.id10000.ui.crm.entity.LevelEntity;
import com.id10000.ui.crm.entity.SelectConditionEntity;
import com.id10000.ui.crm.entity.TimeEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmCustParentFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set after the pager is first built, so lazyLoad never builds it a second time.
     */
    private boolean isShow;
    private RelativeLayout rl_intent;
    private RelativeLayout rl_potential;
    private TextView tv_intent;
    private ImageButton ib_search;
    private EditText et_search;
    private ViewPager viewPager;
    private View v_potential;
    private View v_intent;
    private View v_divider_1;
    private View v_divider_2;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private TextView tv_potential;
    /**
     * Scope code sent with each query and pushed into the condition entity; it starts at 1 and is
     * changed from the dropdown popups.
     */
    private int view = 1;
    /**
     * Selected customer level id; 0 is the value the filter dialog's reset writes back.
     */
    private Integer level = 0;
    /**
     * Time filter id from the filter dialog; only the value 4 makes the stored start and end times
     * reach the condition entity.
     */
    private int time_type = 0;
    /**
     * Start and end of the custom range in seconds, not milliseconds; they are set only by the
     * dialog's date callback.
     */
    private long startTime = 0;
    private long entTime = 0;
    private ListFragmentPagerAdapter mPagerAdapter;
    private ImageView screening;
    private LinearLayout tv_anchor;
    private SelectConditionEntity selectConditionEntity;
    private CrmBaseFragment custFragment;

    /**
     * Position of the visible tab: 0 for the first page, 1 for the second, matching the order
     * pages are added to mFragments.
     */
    private int index;
    /**
     * Picked dates kept as "year-month-day" text, so the filter dialog can show them again when it
     * reopens.
     */
    private String startDate;
    private String endDate;
    private View mFragmentView;
    private CrmCustIntentFragment crmCustIntentFragment;
    private CrmCustPotentialFragment custPotentialFragment;
    private TextView tv_view;
    private boolean mHasLoadedOnce;
    private boolean isPrepared;

    /**
     * Levels taken from the first page in lazyLoad and sent as an extra with every search result.
     */
    private ArrayList<LevelEntity> levelEntities;

    private CrmMainActivity mActivity;
    private String uid;
    private long coid;
    private CrmAccessEntity crmAccessEntity;

    public static CrmCustParentFragment newInstance(int index) {
        CrmCustParentFragment frag = new CrmCustParentFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Captures the hosting CrmMainActivity, user ids and access data. It also builds the condition
     * entity from the default fields, which initViewPage needs later when it registers observers.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity.
        mActivity = (CrmMainActivity) activity;
        uid = StringUtils.getUid();
        coid = StringUtils.getCoid();
        crmAccessEntity = mActivity.crmAccessEntity;

        selectConditionEntity = new SelectConditionEntity(view, level, time_type, startTime, entTime);
    }

    /**
     * Builds the pager once, only when the views exist, the fragment is visible and nothing has
     * been loaded yet.
     */
    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || mHasLoadedOnce || isShow) {
            return;
        }

        initViewPage();
        isShow = true;
        tv_intent.performClick();

        // index is still 0 here unless a tab was already tapped, so this usually reads the first
        // page's levels.
        custFragment = (CrmBaseFragment) mPagerAdapter.getItem(index);
        if (custFragment != null) {
            levelEntities = custFragment.getLevelEntities();
        }
    }


    /**
     * Inflates and wires the layout on the first call only; later calls reuse the cached view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.frag_cust_base, container, false);

            et_search = (EditText) mFragmentView.findViewById(R.id.et_search);
            ib_search = (ImageButton) mFragmentView.findViewById(R.id.ib_search);
            ib_search.setOnClickListener(this);

            tv_view = (TextView) mFragmentView.findViewById(R.id.tv_view);

            tv_anchor = (LinearLayout) mFragmentView.findViewById(R.id.ll_1);

            rl_intent = (RelativeLayout) mFragmentView.findViewById(R.id.rl_intent);
            tv_intent = (TextView) mFragmentView.findViewById(R.id.tv_intent);
            v_intent = mFragmentView.findViewById(R.id.v_intent);

            v_divider_1 = mFragmentView.findViewById(R.id.v_divider_1);
            v_divider_2 = mFragmentView.findViewById(R.id.v_divider_2);

            v_divider_1.setVisibility(View.GONE);
            v_divider_2.setVisibility(View.VISIBLE);

            rl_potential = (RelativeLayout) mFragmentView.findViewById(R.id.rl_potential);
            tv_potential = (TextView) mFragmentView.findViewById(R.id.tv_potential);
            v_potential = mFragmentView.findViewById(R.id.v_potential);

            tv_intent.setText("意向资源");
            tv_potential.setText("潜在资源");

            screening = (ImageView) mFragmentView.findViewById(R.id.screening);
            viewPager = (ViewPager) mFragmentView.findViewById(R.id.fl_container);

            rl_intent.setOnClickListener(this);
            rl_potential.setOnClickListener(this);
            screening.setOnClickListener(this);

            // This replaces the listener set on screening just above, so both screening and
            // tv_view clicks are handled by CrmOnClickListener rather than onClick.
            CrmOnClickListener crmOnClickListener = new CrmOnClickListener();
            screening.setOnClickListener(crmOnClickListener);
            tv_view.setOnClickListener(crmOnClickListener);

            // isPrepared must be true before lazyLoad, because lazyLoad returns early without it.
            isPrepared = true;
            lazyLoad();

        }
        // The cached view may still sit in the container from an earlier onCreateView; Android
        // will not add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
        if (parent != null) {
            parent.removeView(mFragmentView);
        }
        return mFragmentView;
    }

    /**
     * Handles the scope dropdown and the filter button.
     */
    private class CrmOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_view:
                    // Shows the up arrow while the popup is open; the popup's dismiss listener in
                    // createAddPop puts the down arrow back.
                    tv_view.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.crm_arrow_top), null);
                    createAddPop(tv_anchor);
                    break;
                case R.id.screening:

                    // Hides the soft keyboard before the filter dialog slides in.
                    StringUtils.hideSystemKeyBoard(mActivity);

                    if (mPagerAdapter != null) {
                        custFragment = (CrmBaseFragment) mPagerAdapter.getItem(index);
                        if (custFragment != null) {
                            //获取当前的tag
                            int searchFlag = custFragment.getSearchFlag();
                            ArrayList<LevelEntity> levels = custFragment.getLevelEntities();

                            // Pages that report searchFlag 0 get no level list, so the dialog's
                            // level selector receives null.
                            showSelectScreenDialog(searchFlag == 0 ? null : levels);
                        }

                    }
                    break;

            }
        }
    }

    /**
     * 选择俩个图卡
     */
    private void initViewPage() {

        // With two pages, an offscreen limit of 1 keeps both pages alive while either is shown.
        viewPager.setOffscreenPageLimit(1);
        crmCustIntentFragment = new CrmCustIntentFragment();
        custPotentialFragment = new CrmCustPotentialFragment();

        mFragments.add(crmCustIntentFragment);
        mFragments.add(custPotentialFragment);
        // Both pages observe the same entity, so a single notifyStateChange refreshes each with
        // the same conditions.
        selectConditionEntity.addObserver(custPotentialFragment);
        selectConditionEntity.addObserver(crmCustIntentFragment);

        FragmentManager fm = getFragmentManager();
        mPagerAdapter = new ListFragmentPagerAdapter(fm, mFragments);
        viewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Opens the filter dialog, prefilled from the current fields, and writes the user's picks back
     * into those fields and the condition entity.
     */
    private void showSelectScreenDialog(ArrayList<LevelEntity> levels) {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_dialog_enter, R.anim.fragment_dialog_exit);
        SwipeDialog swipeDialog = new SwipeDialog();

        // Marks the level matching the current filter, so the dialog opens with it already chosen.
        if (levels != null && levels.size() > 0) {
            for (LevelEntity entity : levels) {
                if (level == entity.getId()) {
                    entity.setSelect(true);
                }
            }
        }

        swipeDialog.setTimeSelector("创建时间", null, true);
        swipeDialog.setLevelSelector("客户级别", levels, true);

        swipeDialog.setDefaultSelect(time_type);
        if (!TextUtils.isEmpty(startDate)) {
            swipeDialog.setDefaultStartTime(startDate);
        }
        if (!TextUtils.isEmpty(endDate)) {
            swipeDialog.setDefaultEndTime(endDate);
        }
        swipeDialog.show(ft, "SwipeDialog");
        swipeDialog.setOnSelectListener(new SwipeDialog.OnSelectListener() {

            @Override
            public void slectItem(List<TimeEntity> time, List<LevelEntity> level, boolean isReset) {
                // Only the first item of each returned list is used; an empty or null list leaves
                // that field as it was.
                if (!isReset) {
                    if (time != null && time.size() > 0) {
                        TimeEntity timeEntity = time.get(0);
                        int _id = timeEntity.get_id();
                        time_type = _id;
                    }
                    if (level != null && level.size() > 0) {
                        LevelEntity levelEntity = level.get(0);
                        int id = levelEntity.getId();
                        CrmCustParentFragment.this.level = id;
                    }
                } else {
                    time_type = 0;
                    CrmCustParentFragment.this.level = 0;
                }
                // time_type is always written, but the start and end times are sent only for the
                // custom range below.
                selectConditionEntity.setTime_type(time_type);

                // time type 4: custom date range
                if (time_type == 4) {

                    // A range whose start and end are the same day would hold no time, so the end
                    // is pushed one day (86400 seconds) later; a start and end of 1,700,000,000
                    // becomes 1,700,000,000 to 1,700,086,400.
                    if (startTime == entTime) {
                        entTime += 86400L;
                    }

                    selectConditionEntity.setStartTime(startTime);
                    selectConditionEntity.setEntTime(entTime);
                }

                // level is written after the time fields, and notifyStateChange comes last so
                // observers see every field at once.
                selectConditionEntity.setLevel(CrmCustParentFragment.this.level);
                selectConditionEntity.notifyStateChange();
            }
        });
        swipeDialog.setOnDateSelector(new SwipeDialog.OnDateSelectListener() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void dateSelecter(int type, String year, String month, String day) {
                // type 1 reports the start date and type 2 the end date; any other type changes
                // nothing.
                if (type == 1) {
                    LogUtils.d("开始时间：" + "year=" + year + "month=" + month + "day="
                            + day);
                    StringBuilder builder = new StringBuilder();
                    builder.append(year).append("-").append(month).append("-").append(day);
                    startDate = builder.toString();

                    // The three parts are joined with no separator to match "yyyyMMdd" and parsed
                    // in the default time zone. Milliseconds are divided by 1000, so
                    // 1,700,000,000,000 ms is stored as 1,700,000,000 s.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    try {
                        long millionSeconds = sdf.parse(year + month + day).getTime();
                        startTime = millionSeconds / 1000;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                if (type == 2) {
                    LogUtils.d("结束时间：" + "year=" + year + "month=" + month + "day="
                            + day);
                    StringBuilder builder = new StringBuilder();
                    builder.append(year).append("-").append(month).append("-").append(day);
                    endDate = builder.toString();

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    try {
                        long millionSeconds = sdf.parse(year + month + day).getTime();
                        entTime = millionSeconds / 1000;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Shows the access list in a DefinePopu only when it has more than one entry.
     */
    private void createDefinePop(View v) {
        if (mActivity.getListAccess().size() > 1) {
            DefinePopu definePopu = new DefinePopu(getActivity(), R.layout.popu_contentview);
            definePopu.addActionList(mActivity.getListAccess());
            definePopu.setItemOnClickListener(new DefinePopu.OnPopuItemOnClickListener() {
                @Override
                public void onItemClick(ActionItem item, int postion) {
                    if (item != null) {
                        // A repeat pick of the current scope skips the refresh, but the label is
                        // still set and the popup still closes.
                        if (view != item.getId()) {
                            view = item.getId();
                            selectConditionEntity.setView(view);
                            selectConditionEntity.notifyStateChange();
                        }
                        tv_view.setText(item.getmTitle());
                        definePopu.dismiss();
                    }
                }
            });
            definePopu.show(v);

        }

    }


    /**
     * Switches to the given tab through its click handler, so colors and index stay in step, then
     * refreshes that page. Indexes other than 0 and 1 do nothing.
     */
    public void changePage(int index) {
        if (index == 0) {
            rl_intent.performClick();
            crmCustIntentFragment.pullDownToRefresh();
        }
        if (index == 1) {
            rl_potential.performClick();
            custPotentialFragment.pullDownToRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_search:
                // Text is trimmed, so input made only of spaces counts as empty and gets the
                // prompt toast.
                String searchName = et_search.getText().toString().trim();
                if (TextUtils.isEmpty(searchName)) {
                    UIUtil.toastByText("请输入搜索内容", Toast.LENGTH_SHORT);
                    return;
                }

                searchName(searchName);
                break;

            case R.id.rl_intent:
                // Each tab branch swaps colors, underline and dividers and sets index; search and
                // the filter button rely on that index.
                tv_intent.setTextColor(getResources().getColor(R.color.tab_selected_color));
                v_intent.setVisibility(View.VISIBLE);
                tv_potential.setTextColor(getResources().getColor(R.color.GRAY));
                v_potential.setVisibility(View.GONE);

                v_divider_1.setVisibility(View.GONE);
                v_divider_2.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0);
                index = 0;
                break;
            case R.id.rl_potential:

                tv_intent.setTextColor(getResources().getColor(R.color.GRAY));
                v_intent.setVisibility(View.GONE);
                v_divider_1.setVisibility(View.VISIBLE);
                v_divider_2.setVisibility(View.GONE);
                tv_potential.setTextColor(getResources().getColor(R.color.tab_selected_color));
                v_potential.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(1);
                index = 1;
                break;


        }
    }

    /**
     * Queries customers by name for the current tab and scope, then shows the matches in a
     * separate activity.
     */
    private void searchName(String searchName) {
        String invite;
        // The first tab searches with invite "1" and the second with "0".
        if (index == 0) {
            invite = "1";
        } else {
            invite = "0";
        }
        if (mPagerAdapter != null) {
            // Captured now, so the results go to the page that was showing when the request was
            // sent, even if the tab changes before the reply.
            custFragment = (CrmBaseFragment) mPagerAdapter.getItem(index);
        }
        AlertDialog dialog = UIUtil.createProgressDialogByText(mActivity, "正在查询");

        CrmHttp.getInstance().getCustomList(uid, String.valueOf(coid), String.valueOf(view), "0", invite, "1", "0", "0", "0", "0", 0, "10", searchName, null, new CrmHttp.CrmRequestResultCallBack() {
            @Override
            public void requestResult(String result, JSONArray customerEntities) {
                if (customerEntities != null && customerEntities.length() > 0) {
                    try {
                        final ArrayList<CrmCustomerEntity> list_customer = new ArrayList<>();
                        for (int i = 0; i < customerEntities.length(); i++) {
                            JSONObject json = customerEntities.getJSONObject(i);
                            CrmCustomerEntity crmCustomerEntity = GsonUtils.jsonTobean(json.toString(), CrmCustomerEntity.class);
                            String create_uid = crmCustomerEntity.getCreate_uid();
                            // create_time is in seconds, so it is multiplied by 1000 before being
                            // formatted as "yyyy-MM-dd HH:mm".
                            crmCustomerEntity.setContent(mActivity.getName(create_uid) + "于 " + DateUtil.longToString("yyyy-MM-dd HH:mm", crmCustomerEntity.getCreate_time() * 1000l) + " 创建");
                            list_customer.add(crmCustomerEntity);
                        }

                        // custFragment is the page that was on screen when the search was sent.
                        if (custFragment != null) {
                            custFragment.setListInfo(list_customer);
                        }

                        // The list travels to CrmSearchResultActivity as a JSON string, with type
                        // 1 and the stored levels and access data.
                        Gson gson = new Gson();
                        String searchresult = gson.toJson(list_customer);
                        Intent intent = new Intent(mActivity, CrmSearchResultActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("searchresult", searchresult);
                        intent.putExtra("levels", levelEntities);
                        intent.putExtra("access", crmAccessEntity);
                        startActivity(intent);
                        // The search box is cleared only when results arrive; a failed or empty
                        // search keeps the text.
                        et_search.setText("");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    UIUtil.toastByText("没有查询到", Toast.LENGTH_SHORT);
                }
                // Reached on both branches, after the catch too, so the progress dialog closes
                // whatever the result.
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the scope dropdown with one entry per access item and applies the chosen scope to both
     * pages.
     */
    private void createAddPop(View anchor) {
        TopFullPopu mTopFullPopu = TopFullPopu.getTopFullPopuFactor();
        mTopFullPopu.setAttachActivity(mActivity);

        ArrayList<ActionItem> listAccess = mActivity.getListAccess();

        // With no access items the popup is never shown. Because the dismiss listener below is
        // then never set, the arrow switched to point up in CrmOnClickListener stays that way.
        if (listAccess.size() == 0) {
            return;
        }

        //初始化部分权限
        for (ActionItem actionItem : listAccess) {
            mTopFullPopu.setVisble(actionItem.getId(), actionItem.getmTitle(), View.VISIBLE);
        }

        mTopFullPopu.showAsDropDown(tv_anchor);

        mTopFullPopu.setOnPopuItemClickListener(new TopFullPopu.OnPopuItemClickListener() {
            @Override
            public void OnItemClick(View v) {
                TextView textView = (TextView) v;
                // Each popup entry id maps to a fixed scope code. An unknown id leaves view
                // unchanged, but the label still updates and the pages are still notified.
                switch (v.getId()) {
                    case R.id.tv_screen_all:
                        view = 4;
                        break;

                    case R.id.tv_screen_me:
                        view = 1;
                        break;

                    case R.id.tv_screen_department:
                        view = 2;
                        break;

                    case R.id.tv_screen_depart_below:
                        view = 3;
                        break;
                }
                tv_view.setText(textView.getText().toString());
                selectConditionEntity.setView(view);
                selectConditionEntity.notifyStateChange();
            }

        });


        mTopFullPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_view.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.crm_arrow_bottom), null);
            }
        });
    }
}
