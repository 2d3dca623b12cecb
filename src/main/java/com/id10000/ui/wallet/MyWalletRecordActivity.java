/*
 * Shows the current user's red-packet records as two paged lists, one for received packets and one
 * for sent packets, with a tab bar to switch between them. onCreate builds the views, reads the
 * user from the local database, seeds each list with a header entry and asks WalletHttp for the
 * first page of received records. The sent list is requested only the first time its tab is
 * touched. The public result methods myGetHongBaoList and mySetHongBaoList, their Fail
 * counterparts and refreshComplete1/2 receive the outcome of those requests. They update the
 * per-list page counter, loading flag and footer, and dismiss the shared loading dialog.
 * Pull-to-refresh reloads page one, and stopping a scroll near the end of a list loads the next
 * page.
 */
package com.id10000.ui.wallet;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.wallet.MyGetWalletRecordAdapter;
import com.id10000.adapter.wallet.MySetWalletRecordAdapter;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.flush.PullToRefreshBase;
import com.id10000.frame.ui.flush.PullToRefreshListView;
import com.id10000.http.WalletHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.wallet.entity.WalletInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Each list keeps its state in parallel fields ending in 1 or 2 (list, adapter, page, limit,
 * loading flag, footer). A change to one tab's paging usually needs the matching change for the
 * other tab.
 */
public class MyWalletRecordActivity extends BaseActivity {
    private RelativeLayout main_top;
    private ImageView top_left;
    private TextView top_right;
    private TextView top_content;

    private LinearLayout tab;
    private FrameLayout wallet_tab_left_fy;
    private TextView wallet_tab_left;
    private FrameLayout wallet_tab_right_fy;
    private TextView wallet_tab_right;

    /**
     * The touch handlers set this to 1 or 2 and show the matching list, so its value must agree
     * with which list view is visible.
     */
    public int type = 1;// 1-收到  2-发出

    private PullToRefreshListView listview1;
    private MyGetWalletRecordAdapter adapter1;
    /**
     * Once the adapter exists, index 0 of this list is always a header WalletInfo with ishead
     * true, and records follow it in load order.
     */
    private List<WalletInfo> list1 = new ArrayList<WalletInfo>();
    /**
     * Holds the next page to request, as offset limit1 * (page1 - 1). After an init load it is 2,
     * so the first load-more asks for offset 10 with limit 10.
     */
    private int page1 = 1;//当前页
    private int limit1 = 10;//一次查询的数量
    /**
     * Blocks a second load-more while one is in flight. loadData1 sets it, and both the result and
     * fail callbacks clear it.
     */
    private boolean loading1 = false;
    /**
     * The footer's visibility also marks whether more records may exist: loadData1 does nothing
     * while the footer is hidden.
     */
    private LinearLayout footer1;

    private PullToRefreshListView listview2;
    private MySetWalletRecordAdapter adapter2;
    private List<WalletInfo> list2 = new ArrayList<WalletInfo>();
    private int page2 = 1;//当前页
    private int limit2 = 10;//一次查询的数量
    private boolean loading2 = false;
    private LinearLayout footer2;
    /**
     * Stays true until the sent list is first requested from a tab touch. Pull-to-refresh on list
     * 2 does not clear it.
     */
    private boolean fisrt2 = true;

    private FinalDb db;

    /**
     * Converts dp to px for the footer padding and spinner size. At density 2.0, 10 dp becomes 20
     * px and the 12 dp spinner becomes 24 px.
     */
    private float density;
    /**
     * Holds the most recently created loading dialog. The result and fail callbacks dismiss it
     * only if it is showing.
     */
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // activity, layoutId and STATUS_COLOR are base-class fields set before super.onCreate, so
        // anything that reads them during that call sees these values.
        activity = this;
        layoutId = R.layout.activity_wallet_record;
        STATUS_COLOR=true;
        super.onCreate(savedInstanceState);
        UIUtil.updateTranslucentState(MyWalletRecordActivity.this,getResources().getColor(R.color.status3));
        // The same db is used for the user lookup and passed to every WalletHttp request.
        db = FinalDb.create(activity);
        // Density must be read before initView, which sizes both footers from it.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        initView();
        initListener();
    }

    private void initView() {
        main_top = (RelativeLayout) findViewById(R.id.main_top);//顶部
        main_top.setBackgroundResource(R.drawable.wallet_top_bg);
        top_left = (ImageView) findViewById(R.id.top_left);//顶部左边的按钮
        //设置左边点击效果
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        top_right = (TextView) findViewById(R.id.top_right);//顶部右边的按钮
        top_right.setText("钱包");
        //设置右边点击效果
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, MyWalletActivity.class);
                startActivity(intent);
            }
        });
        top_content = (TextView) findViewById(R.id.top_content);//顶部的title
        // The title text is hidden because the two-tab bar takes its place in the top area.
        top_content.setVisibility(View.GONE);

        tab = (LinearLayout) findViewById(R.id.tab);
        wallet_tab_left_fy = (FrameLayout) findViewById(R.id.wallet_tab_left_fy);
        wallet_tab_left = (TextView) findViewById(R.id.wallet_tab_left);
        wallet_tab_right_fy = (FrameLayout) findViewById(R.id.wallet_tab_right_fy);
        wallet_tab_right = (TextView) findViewById(R.id.wallet_tab_right);
        tab.setVisibility(View.VISIBLE);
        wallet_tab_left.setText("收到的红包");
        wallet_tab_right.setText("发出的红包");

        //收到的红包
        listview1 = (PullToRefreshListView) findViewById(R.id.listview1);
        //发出的红包
        listview2 = (PullToRefreshListView) findViewById(R.id.listview2);

        //上拉加载更多
        footer1 = new LinearLayout(this);
        // The footer is built in code. Its spinner and label are found later by the tags
        // "progressbar1" and "tv1", so those tags must match the lookups in loadData1 and the
        // callbacks.
        footer1.setGravity(Gravity.CENTER);
        footer1.setBackgroundColor(Color.WHITE);
        footer1.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
        ProgressBar progressbar1 = new ProgressBar(this);
        progressbar1.setTag("progressbar1");
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((int) (12 * density), (int) (12 * density));
        progressbar1.setLayoutParams(lp1);
        progressbar1.setIndeterminate(true);//不确定进度模式
        progressbar1.setIndeterminateDrawable(this.getResources().getDrawable(R.anim.progress_round7));
        progressbar1.setVisibility(View.GONE);
        TextView tv1 = new TextView(this);
        tv1.setTag("tv1");
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv1.setTextColor(getResources().getColor(R.color.dack_gray));
        tv1.setPadding((int) (10 * density), 0, 0, 0);
        tv1.setText("上拉加载");
        footer1.addView(progressbar1);
        footer1.addView(tv1);
        // The footer starts hidden and appears only once a full first page has arrived.
        footer1.setVisibility(View.GONE);
        // The footer is added to the inner ListView, so it scrolls with the rows and counts in
        // totalItemCount in the scroll listener.
        listview1.getRefreshableView().addFooterView(footer1);

        //上拉加载更多
        footer2 = new LinearLayout(this);
        footer2.setGravity(Gravity.CENTER);
        footer2.setBackgroundColor(Color.WHITE);
        footer2.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
        ProgressBar progressbar2 = new ProgressBar(this);
        progressbar2.setTag("progressbar2");
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int) (12 * density), (int) (12 * density));
        progressbar2.setLayoutParams(lp2);
        progressbar2.setIndeterminate(true);//不确定进度模式
        progressbar2.setIndeterminateDrawable(this.getResources().getDrawable(R.anim.progress_round7));
        progressbar2.setVisibility(View.GONE);
        TextView tv2 = new TextView(this);
        tv2.setTag("tv2");
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv2.setTextColor(getResources().getColor(R.color.dack_gray));
        tv2.setPadding((int) (10 * density), 0, 0, 0);
        tv2.setText("上拉加载");
        footer2.addView(progressbar2);
        footer2.addView(tv2);
        footer2.setVisibility(View.GONE);
        listview2.getRefreshableView().addFooterView(footer2);

        //数据库中取用户信息
        List<UserEntity> ulist = db.findAllByWhere(UserEntity.class, "uid='" + StringUtils.getUid() + "'");
        if (ulist != null && ulist.size() > 0) {
            // The header entries are added before the adapters are built, so each adapter starts
            // with one item at index 0.
            WalletInfo info1 = new WalletInfo();
            info1.ishead = true;
            list1.add(info1);
            adapter1 = new MyGetWalletRecordAdapter(list1, ulist.get(0), this,options);
            listview1.setAdapter(adapter1);

            WalletInfo info2 = new WalletInfo();
            info2.ishead = true;
            list2.add(info2);
            adapter2 = new MySetWalletRecordAdapter(list2, ulist.get(0), this,options);
            listview2.setAdapter(adapter2);

            // The dialog is stored so that whichever callback answers the request below can
            // dismiss it.
            dialog = UIUtil.createProgressDialogById(activity,R.string.loading);

            //加载收到的红包记录数据
            WalletHttp.getInstance().myGetHongBao(this, 0, limit1, true, db);
        }
    }

    private void initListener() {

        //标签1点击事件
        wallet_tab_left_fy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The strict comparisons treat a touch exactly on the left or top edge (x
                        // or y of 0) as outside the tab.
                        if (event.getX() > 0 && event.getX() < wallet_tab_left_fy.getWidth() && event.getY() > 0 && event.getY() < wallet_tab_left_fy.getHeight()) {
                            if (type == 2) {
                                type = 1;
                                listview1.setVisibility(View.VISIBLE);
                                listview2.setVisibility(View.GONE);
                            }
                            selectType1();
                        } else {
                            if (type == 2) {
                                selectType2();
                            } else {
                                selectType1();
                            }
                        }
                        break;
                }
                return false;
            }
        });

        //标签2点击事件
        wallet_tab_right_fy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (event.getX() > 0 && event.getX() < wallet_tab_right_fy.getWidth() && event.getY() > 0 && event.getY() < wallet_tab_right_fy.getHeight()) {
                            if (type == 1) {
                                type = 2;
                                listview1.setVisibility(View.GONE);
                                listview2.setVisibility(View.VISIBLE);
                                // Loads lazily: only the first switch to tab 2, with adapter2
                                // present, requests page one of sent records. Later switches show
                                // list2 as it already is.
                                if (fisrt2 && adapter2 != null) {
                                    fisrt2 = false;
                                    //发出的红包
                                    dialog = UIUtil.createProgressDialogById(activity,R.string.loading);
                                    WalletHttp.getInstance().mySetHongBao(MyWalletRecordActivity.this, 0, limit2, true, db);
                                }
                            }
                            selectType2();
                        } else {
                            if (type == 1) {
                                selectType1();
                            } else {
                                selectType2();
                            }
                        }
                        break;
                }
                return false;
            }
        });

        //下拉刷新
        listview1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        //重新获取红包记录数据
                        if (adapter1 != null) {
                            WalletHttp.getInstance().myGetHongBao(MyWalletRecordActivity.this, 0, limit1, true, db);
                        } else {
                            refreshComplete1();
                        }
                    }
                }, 1000);
            }
        });
        // getItemAtPosition goes through the list's own adapter, so positions taken by added views
        // are accounted for. The footer added with addFooterView(View) yields null, and the header
        // entry has ishead set; both are ignored.
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WalletInfo winfo = (WalletInfo)parent.getItemAtPosition(position);
                if (null != winfo && !winfo.ishead) {
                    // Only hbid is copied into a fresh WalletInfo, which is passed as the "info"
                    // extra.
                    WalletInfo info = new WalletInfo();
                    info.hbid = winfo.hbid;
                    Intent intent = new Intent();
                    intent.setClass(activity, RecieveWalletActivity.class);
                    // A non-empty mid other than "0" sends ftype "4" with fid = mid. Otherwise
                    // only fid = uid is sent, with no ftype.
                    if (StringUtils.isNotEmpty(winfo.mid) && !"0".equals(winfo.mid)) {
                        intent.putExtra("ftype", "4");
                        intent.putExtra("fid", winfo.mid);
                    } else {
                        intent.putExtra("fid", winfo.uid);
                    }
                    intent.putExtra("info", info);
                    intent.putExtra("nomyrecord", true);
                    startActivity(intent);
                }
            }
        });
        // onScroll records whether the last or next-to-last item is visible. For example, first 5
        // plus 6 visible is 11, which is >= 12 - 1, so the flag is true. When scrolling stops
        // (state 0, idle) with the flag set, the flag is cleared and one load-more is attempted.
        // The "- 1" lets the load start while the footer row is just off-screen.
        listview1.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mLastItemVisible = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == 0 && mLastItemVisible) {
                    mLastItemVisible = false;
                    loadData1();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount > 0 keeps an empty list from counting as scrolled to the end.
                mLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
        // Mirrors list 1's refresh, using mySetHongBao and refreshComplete2.
        listview2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        //加载发出的红包记录数据
                        if (adapter2 != null) {
                            WalletHttp.getInstance().mySetHongBao(MyWalletRecordActivity.this, 0, limit2, true, db);
                        } else {
                            refreshComplete2();
                        }
                    }
                }, 1000);
            }
        });
        // Same click handling as list 1: the header and null items are skipped, and the mid or uid
        // choice decides the fid extra.
        listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WalletInfo winfo = (WalletInfo)parent.getItemAtPosition(position);
                if (null != winfo && !winfo.ishead) {
                    WalletInfo info = new WalletInfo();
                    info.hbid = winfo.hbid;
                    Intent intent = new Intent();
                    intent.setClass(activity, RecieveWalletActivity.class);
                    if (StringUtils.isNotEmpty(winfo.mid) && !"0".equals(winfo.mid)) {
                        intent.putExtra("ftype", "4");
                        intent.putExtra("fid", winfo.mid);
                    } else {
                        intent.putExtra("fid", winfo.uid);
                    }
                    intent.putExtra("info", info);
                    intent.putExtra("nomyrecord", true);
                    startActivity(intent);
                }
            }
        });
        // Same end-of-list detection as list 1, calling loadData2.
        listview2.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mLastItemVisible = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == 0 && mLastItemVisible) {
                    mLastItemVisible = false;
                    loadData2();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
    }

    /**
     * Only changes the look of the tabs, highlighting the left one. It does not change type or
     * which list is shown.
     */
    private void selectType1() {
        //标签1
        wallet_tab_left_fy.setBackgroundResource(R.drawable.wallet_tab_click);
        wallet_tab_left.setTextColor(getResources().getColor(R.color.WHITE));
        //标签2
        wallet_tab_right_fy.setBackgroundResource(R.drawable.wallet_tab_right);
        wallet_tab_right.setTextColor(getResources().getColor(R.color.wallet_text30));
    }

    /**
     * Visual counterpart of selectType1, highlighting the right tab.
     */
    private void selectType2() {
        //标签1
        wallet_tab_left_fy.setBackgroundResource(R.drawable.wallet_tab_left);
        wallet_tab_left.setTextColor(getResources().getColor(R.color.wallet_text30));
        //标签2
        wallet_tab_right_fy.setBackgroundResource(R.drawable.wallet_tab_click);
        wallet_tab_right.setTextColor(getResources().getColor(R.color.WHITE));
    }

    /**
     * Proceeds only when no load is running and the footer is visible. With page1 3 and limit1 10,
     * it asks for offset 20 with init false, so the result is appended.
     */
    private void loadData1() {
        if (!loading1 && footer1.getVisibility() == View.VISIBLE) {
            loading1 = true;
            // These tag lookups depend on the tags set when the footer was built in initView.
            ProgressBar progressbar = (ProgressBar) footer1.findViewWithTag("progressbar1");
            TextView tv = (TextView) footer1.findViewWithTag("tv1");
            progressbar.setVisibility(View.VISIBLE);
            tv.setText("正在加载...");
            //加载记录数据
            WalletHttp.getInstance().myGetHongBao(this, limit1 * (page1 - 1), limit1, false, db);
        }
    }

    /**
     * Sent-list counterpart of loadData1, with the offset limit2 * (page2 - 1).
     */
    private void loadData2() {
        if (!loading2 && footer2.getVisibility() == View.VISIBLE) {
            loading2 = true;
            ProgressBar progressbar = (ProgressBar) footer2.findViewWithTag("progressbar2");
            TextView tv = (TextView) footer2.findViewWithTag("tv2");
            progressbar.setVisibility(View.VISIBLE);
            tv.setText("正在加载...");
            //加载发出数据
            WalletHttp.getInstance().mySetHongBao(this, limit2 * (page2 - 1), limit2, false, db);
        }
    }

    /**
     * 收到的红包记录
     */
    public void myGetHongBaoList(boolean init, int total, float all_money, int lucker, List<WalletInfo> list) {
        // On init, the list is reset to just the header and page1 is set to 2, because page one
        // has just arrived. Otherwise page1 is incremented, even if the returned list is empty.
        if (init) {
            page1 = 2;
            list1.clear();
            WalletInfo info1 = new WalletInfo();
            info1.ishead = true;
            list1.add(info1);
        } else {
            page1++;
        }
        loading1 = false;

        // The summary figures are replaced on every call, both init and append.
        adapter1.total = total;
        adapter1.all_money = all_money;
        adapter1.lucker = lucker;
        if (list != null && list.size() > 0) {
            for (WalletInfo entity:list) {
                // Rows with luck 2 or 3 get a description: a "#" placeholder drawn as an image,
                // then a space and lname, or the fallback text when lname is empty. Other luck
                // values keep whatever description they already had.
                if (entity.luck == 2) {//手气最好
                    SpannableStringBuilder spanString = new SpannableStringBuilder();
                    spanString.append("#");
                    ImageSpan span = new ImageSpan(this, R.drawable.wallet_first, ImageSpan.ALIGN_BASELINE);
                    // The span covers just the "#" that was appended. At length 1, the range is
                    // [0, 1).
                    spanString.setSpan(span, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (StringUtils.isNotEmpty(entity.lname)) {
                        spanString.append(" ").append(entity.lname);
                    } else {
                        spanString.append(" 运气最佳");
                    }
                    entity.description = spanString;

                } else if (entity.luck == 3) {//手气最差
                    SpannableStringBuilder spanString = new SpannableStringBuilder();
                    spanString.append("#");
                    ImageSpan span = new ImageSpan(this, R.drawable.wallet_last, ImageSpan.ALIGN_BASELINE);
                    spanString.setSpan(span, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (StringUtils.isNotEmpty(entity.lname)) {
                        spanString.append(" ").append(entity.lname);
                    } else {
                        spanString.append(" 运气最差");
                    }
                    entity.description = spanString;
                }
            }
            // New records go after the header and after any earlier pages.
            list1.addAll(list);
        }
        adapter1.notifyDataSetChanged();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // After init, the footer shows only for a full page: 10 records with limit1 10 show it,
        // while 7 hide it. After an append, any non-empty page shows it again, even if it is
        // short. The next request may then return nothing, which hides the footer.
        if (init) {
            if (list != null && list.size() >= limit1) {
                footer1.setVisibility(View.VISIBLE);
            } else {
                footer1.setVisibility(View.GONE);
            }
        } else {
            if (list != null && list.size() > 0) {
                ProgressBar progressbar = (ProgressBar) footer1.findViewWithTag("progressbar1");
                TextView tv = (TextView) footer1.findViewWithTag("tv1");
                progressbar.setVisibility(View.GONE);
                tv.setText("上拉加载");
                footer1.setVisibility(View.VISIBLE);
            } else {
                footer1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the loading flag and dismisses the dialog. A failed load-more shows a failure text
     * and makes the footer clickable to retry. The footer stays visible, so loadData1's check
     * passes on retry. A failed init leaves the list and footer as they were.
     */
    public void myGetHongBaoFail(boolean init) {
        loading1 = false;
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        if (!init) {
            ProgressBar progressbar = (ProgressBar) footer1.findViewWithTag("progressbar1");
            TextView tv = (TextView) footer1.findViewWithTag("tv1");
            progressbar.setVisibility(View.GONE);
            tv.setText("加载失败");
            // The listener stays attached after a later success. Extra taps then go through
            // loadData1's loading and visibility checks.
            footer1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData1();
                }
            });
        }
    }

    /**
     * 发出的红包记录
     */
    public void mySetHongBaoList(boolean init, float all_money, int num_hongbao, List<WalletInfo> list) {
        // Same paging and footer rules as myGetHongBaoList, for list 2. There is no luck
        // decoration here, and the adapter takes only all_money and num_hongbao.
        if (init) {
            page2 = 2;
            list2.clear();
            WalletInfo info2 = new WalletInfo();
            info2.ishead = true;
            list2.add(info2);
        } else {
            page2++;
        }
        loading2 = false;

        adapter2.all_money = all_money;
        adapter2.num_hongbao = num_hongbao;
        // Sent records are appended unchanged after the header and earlier pages.
        if (list != null && list.size() > 0) {
            list2.addAll(list);
        }
        adapter2.notifyDataSetChanged();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // A full first page (list.size() >= limit2) enables load-more; after an append, any
        // non-empty page keeps the footer.
        if (init) {
            if (list != null && list.size() >= limit2) {
                footer2.setVisibility(View.VISIBLE);
            } else {
                footer2.setVisibility(View.GONE);
            }
        } else {
            if (list != null && list.size() > 0) {
                ProgressBar progressbar = (ProgressBar) footer2.findViewWithTag("progressbar2");
                TextView tv = (TextView) footer2.findViewWithTag("tv2");
                progressbar.setVisibility(View.GONE);
                tv.setText("上拉加载");
                footer2.setVisibility(View.VISIBLE);
            } else {
                footer2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sent-list counterpart of myGetHongBaoFail; the retry click calls loadData2.
     */
    public void mySetHongBaoFail(boolean init) {
        loading2 = false;
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        if (!init) {
            ProgressBar progressbar = (ProgressBar) footer2.findViewWithTag("progressbar2");
            TextView tv = (TextView) footer2.findViewWithTag("tv2");
            progressbar.setVisibility(View.GONE);
            tv.setText("加载失败");
            footer2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData2();
                }
            });
        }
    }

    /**
     * 刷新完成
     */
    public void refreshComplete1() {
        // The check lets this be called at any time; listview1 is assigned only in initView.
        if (listview1 != null) {
            listview1.onRefreshComplete();
        }
    }

    /**
     * 刷新完成
     */
    public void refreshComplete2() {
        // Same check for the sent list's view, which is also assigned only in initView.
        if (listview2 != null) {
            listview2.onRefreshComplete();
        }
    }
}
