/*
 * Shows a private-circle feed: a zoomable header with the user's avatar, name and three range
 * tabs, a list of posts with their comments, and a comment bar with a face-icon panel. Switching
 * tabs sets range and fills the list from the ACacheUtil state saved in onPause, from the last raw
 * response kept in preferences, or from a GETWEIBOLIST request. Responses are parsed off the UI
 * thread and passed to proccessWeiboList, which converts XML content, builds face spans and
 * rebuilds info and infoMap. weiBoList is the list WeiboListAdapter shows, so changes to it are
 * followed by notifyDataSetChanged. Results from the publish and detail screens and from a
 * broadcast receiver patch the list in place.
 */
package com.id10000.ui.privatecircle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.MyFragmentPagerAdapter;
import com.id10000.adapter.privatecircle.WeiboListAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.ACacheUtil;
import com.id10000.frame.common.DensityUtil;
import com.id10000.frame.common.GsonUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.photo.PhotoUtils;
import com.id10000.frame.ui.CircleImageView;
import com.id10000.frame.ui.PullToZoomListView;
import com.id10000.frame.ui.back.ScrollRightBackListener;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.http.PrivatecircleHttp;
import com.id10000.httpCallback.MsgContentResp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.privatecircle.entity.CommentInfo;
import com.id10000.ui.privatecircle.entity.DetailCommentEntity;
import com.id10000.ui.privatecircle.entity.DetailDeleteComEntity;
import com.id10000.ui.privatecircle.entity.GetWeiboListInfo;
import com.id10000.ui.privatecircle.entity.IdInfo;
import com.id10000.ui.privatecircle.entity.InfoEntity;
import com.id10000.ui.privatecircle.entity.ListWeiboInfo;
import com.id10000.ui.privatecircle.entity.ParentContent;
import com.id10000.ui.privatecircle.entity.PicEntity;
import com.id10000.ui.privatecircle.entity.ZambiaEntity;
import com.id10000.ui.privatecircle.fragment.FaceFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 私人圈首页
 */
public class PrivateCircleHomeActivity extends BaseActivity implements PullToZoomListView.PullToZoomListViewListener {
    private ImageView iv_msg_face;
    private CircleImageView user_avatar;
    private TextView tv_name;
    private RadioGroup radioGroup;
    private EditText et_msg;
    private Button bt_sendmsg;
    private PullToZoomListView lv_list;
    private LinearLayout faceLy, ll_comment;
    private FragmentPagerAdapter facePageAdapter;
    private ArrayList<Fragment> faceViewList;
    private ImageButton facePage1BT, facePage2BT, facePage3BT, facePage4BT, facePage5BT;
    private ViewPager facePage;
    private WeiboListAdapter adapter;
    private String weiboId;// 发表评论的微博id
    private String p_commentId;// 发表评论的父评论id
    /**
     * Friend id sent with a comment; proccessCommentData records "0" when it is empty.
     */
    private String fid;
    private String toName;// 回复微博人的名称
    /**
     * Uid from the launching intent; it keys the user lookup, the requests, the stored responses
     * and the cache.
     */
    private String uid;
    /**
     * Read from the intent and passed unchanged to DynamicActivity in rightClick.
     */
    private long coid;
    private float density;
    /**
     * Pixel size of the face icons drawn into spans; init sets it to 20 dp.
     */
    private int drawWidth;
    private RelativeLayout ll_at_me;
    private TextView rb_at_me;
    private ImageView iv_my_count;
    /**
     * Tab checked in initDate; initDate replaces it with the cached tab when a usable cache
     * exists.
     */
    private int currentItem = R.id.rb_allworld_trend;
    /**
     * Id of the last post processed; used as weibo_id when the next page is requested.
     */
    private String loadStartId = "";
    /**
     * True while the face panel is open; the global layout listener then keeps the comment bar
     * visible without a keyboard.
     */
    private boolean showFace = false;
    /**
     * Guards initFaced so the face pager is built only once.
     */
    private boolean initFaced = false;
    private ImageButton top_rightButton2;
    private RelativeLayout top_rightLy2;
    private TextView tab_app_tip;
    private ProgressBar pb_rightButton2;
    /**
     * Posts shown by the adapter; the same instance is given to WeiboListAdapter, so it is cleared
     * and refilled, never replaced.
     */
    private ArrayList<ListWeiboInfo> weiBoList = new ArrayList<ListWeiboInfo>();
    /**
     * Author entries from the server, with the user's own entry first after a refresh; also sent
     * to the detail screen.
     */
    private ArrayList<InfoEntity> info = new ArrayList<InfoEntity>();
    /**
     * Uid to author entry lookup handed to the adapter; rebuilt from info by initInfoMap.
     */
    Map<String, InfoEntity> infoMap = new HashMap<String, InfoEntity>();
    private RelativeLayout rl_private_main;
    private ProgressBar fresh_progress;
    /**
     * Current tab as sent to the server: "0", "1" or "2", matching the three radio buttons.
     */
    private String range = "0";
    /**
     * Request codes for onActivityResult: publish a post and open a post's detail.
     */
    public final int PUBLISH_FRESH = 1;
    public final int OPENDETAIL = 2;
    private UserEntity userEntity;
    private FinalDb db;
    private ImageView iv_toTop;
    /**
     * One past the last visible row, updated on every scroll; the back-to-top button is handled
     * only once it reaches 15.
     */
    private int itemCount;
    /**
     * Each flag is true until its tab has been shown once; changUi uses it to restore scroll or
     * fetch fresh data only on that first visit.
     */
    private boolean isfirst0 = true;
    private boolean isfirst1 = true;
    private boolean isfirst2 = true;
    /**
     * Restored from the cache, reset to 1 on pull-down and raised on pull-up; onPause keeps the
     * cache only while it is 5 or less.
     */
    private int mypag = 1;//加载下一页的page
    private int widthPixels;

    /**
     * The init steps run in this order because initDate checks a radio button, and the listener
     * that loads data must already be attached by initListener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.activity = this;
        this.layoutId = R.layout.activity_private_circle;
        super.onCreate(savedInstanceState);
        init();
        initView();
        initHead();
        initListener();
        initDate();
        setTip();
        // The receiver listens on this class-qualified action for tip, queue and post-id updates;
        // onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.id10000.ui.privatecircle.PrivateCircleHomeActivity.PrivateCircleBroadcastReciever");
        privateCircleBroadcastReciever = new PrivateCircleBroadcastReciever();
        this.registerReceiver(privateCircleBroadcastReciever, intentFilter);
        // Shows the pending-queue badge at once, in the online or offline style.
        boolean netState = StringUtils.checkNet(activity, false);
        updateTop(netState);
    }

    /**
     * Reads the launch extras and screen metrics and loads the user's row; userEntity is the first
     * row whose uid matches.
     */
    private void init() {
        db = FinalDb.create(this);
        uid = getIntent().getStringExtra("uid");
        coid = getIntent().getLongExtra("coid", 0);
        aCacheUtil = ACacheUtil.get(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        widthPixels = dm.widthPixels;// 屏幕宽度
        heightPixels = dm.heightPixels;// 屏幕高度
        // Face icon size in pixels; for example density 2.0 gives 40 px and density 3.0 gives 60
        // px.
        drawWidth = (int) (20 * density);

        // The uid is put into the SQL as a quoted literal, so escapeSqlLiteral doubles any single
        // quote in it.
        List<UserEntity> ulist = db.findAllByWhere(UserEntity.class, "uid = '" + escapeSqlLiteral(uid) + "'");
        if (ulist != null && ulist.size() > 0) {
            userEntity = ulist.get(0);
        }
    }

    /**
     * Finds the views and shows the title bar parts; the second right button is shown here but
     * updateTop later hides it when the queue is empty.
     */
    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText("私密圈");
        top_rightLy.setVisibility(View.VISIBLE);
        rl_private_main = (RelativeLayout) findViewById(R.id.rl_private_main);

        top_rightButton.setBackgroundResource(R.drawable.top_add_btn);
        fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);

        top_rightLy2 = (RelativeLayout) findViewById(R.id.top_rightLy2);
        top_rightButton2 = (ImageButton) findViewById(R.id.top_rightButton2);
        tab_app_tip = (TextView) findViewById(R.id.tab_app_tip);
        pb_rightButton2 = (ProgressBar) findViewById(R.id.pb_rightButton2);
        top_rightLy2.setVisibility(View.VISIBLE);
        top_rightLy2.setOnClickListener(this);

        facePage1BT = (ImageButton) findViewById(R.id.facePage1BT);
        facePage2BT = (ImageButton) findViewById(R.id.facePage2BT);
        facePage3BT = (ImageButton) findViewById(R.id.facePage3BT);
        facePage4BT = (ImageButton) findViewById(R.id.facePage4BT);
        facePage5BT = (ImageButton) findViewById(R.id.facePage5BT);
        facePage = (ViewPager) findViewById(R.id.facePage);
        faceLy = (LinearLayout) findViewById(R.id.faceLy);

        iv_msg_face = (ImageView) findViewById(R.id.iv_msg_face);
        et_msg = (EditText) findViewById(R.id.et_msg);
        bt_sendmsg = (Button) findViewById(R.id.bt_sendmsg);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);

        lv_list = (PullToZoomListView) findViewById(R.id.listView01);
        // A right swipe on the list goes through leftClick and so through onBackPressed, which
        // closes an open comment bar before finishing.
        lv_list.ScrollRightBackListener(new ScrollRightBackListener() {

            @Override
            public void onBack() {
                leftClick();
            }
        });
        iv_toTop = (ImageView) findViewById(R.id.iv_toTop);
    }

    /**
     * Sets up the zooming header: background image, a 242 dp height converted to pixels, and the
     * inflated avatar, name and tab layout added into the list's header container.
     */
    private void initHead() {
        /**
         * 放大头部
         */
        lv_list.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        lv_list.getHeaderView().setImageResource(R.drawable.private_circle_bg);
        lv_list.setmHeaderHeight(DensityUtil.dip2px(activity, 242));
        View mHeaderView = getLayoutInflater().inflate(R.layout.layout_zoom_header, null);
        user_avatar = (CircleImageView) mHeaderView.findViewById(R.id.user_avatar);
        tv_name = (TextView) mHeaderView.findViewById(R.id.tv_name);
        radioGroup = (RadioGroup) mHeaderView.findViewById(R.id.group_selection);
        ll_at_me = (RelativeLayout) mHeaderView.findViewById(R.id.ll_at_me);
        iv_my_count = (ImageView) mHeaderView.findViewById(R.id.iv_my_count);
        rb_at_me = (TextView) mHeaderView.findViewById(R.id.rb_at_me);
        lv_list.getHeaderContainer().addView(mHeaderView);
        lv_list.setHeaderView();
        // The activity receives pull-down and pull-up events through onPullDownToRefresh and
        // onPullUpToRefresh.
        lv_list.setPullToZoomListViewListener(this);

    }

    /**
     * Shows the avatar and name, then decides whether the ACacheUtil cache from the last onPause
     * belongs to this uid and can be restored.
     */
    private void initDate() {
        StringUtils.getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(), user_avatar, options, ImageLoader.getInstance());
        String userName = userEntity.getNickname();
        if (!TextUtils.isEmpty(userName)) {
            // Names longer than 5 characters are cut to 5 and followed by "..."; a 7-character
            // name shows its first 5 characters plus the dots.
            if (userName.length() > 5) {
                userName = userName.substring(0, 5) + "...";
            }
        }
        tv_name.setText(userName);

        /**
         * 判断是否有缓存
         */
        String uidCa = aCacheUtil.getAsString("uid");
        // The "uid" entry holds the uid and page count joined by a comma, e.g. "u1,3" gives mypag
        // 3 when uid is "u1".
        if (!TextUtils.isEmpty(uidCa)) {
            String[] caUid = uidCa.split(",");
            // A cache written for another uid is ignored and hasCache stays false, so changUi
            // fetches data instead.
            if (caUid.length == 2 && uid.equals(caUid[0])) {
                mypag = Integer.valueOf(caUid[1]);
                infoCa = (ArrayList<InfoEntity>) aCacheUtil.getAsObject("infolist");
                weiBoListCa = (ArrayList<ListWeiboInfo>) aCacheUtil.getAsObject("weibolist");
                // The cache counts only when both lists were read and the post list is not empty;
                // otherwise hasCache keeps its default false.
                if (infoCa != null && weiBoListCa != null && weiBoListCa.size() > 0) {
                    hasCache = true;
                    String mScrollyCa = aCacheUtil.getAsString("scrollPosition");
                    String mTopCa = aCacheUtil.getAsString("mTop");
                    mRange = aCacheUtil.getAsString("range");
                    if (!TextUtils.isEmpty(mRange)) {
                        int rangeCa = Integer.valueOf(mRange);
                        // Maps the cached range back to its tab; an unknown value leaves the
                        // default tab.
                        switch (rangeCa) {
                            case 0:
                                currentItem = R.id.rb_allworld_trend;
                                break;
                            case 1:
                                currentItem = R.id.rb_friend_trend;
                                break;
                            case 2:
                                currentItem = R.id.rb_company_trend;
                                break;

                            default:
                                break;
                        }
                    }
                    if (!TextUtils.isEmpty(mScrollyCa)) {
                        scrollCa = Integer.valueOf(mScrollyCa);
                    }
                    if (!TextUtils.isEmpty(mTopCa)) {
                        topCa = Integer.valueOf(mTopCa);
                    }
                }
            } else {
                hasCache = false;
            }
        }

        // Checking a different button fires the listener from initListener, which calls changUi
        // and loads the tab.
        radioGroup.check(currentItem);
    }

    /**
     * Attaches every listener: comment bar visibility, avatar, tabs, face panel, send, the "about
     * me" row, list items, back-to-top and scrolling.
     */
    private void initListener() {
        // Runs on every layout pass and shows or hides the comment bar from how much of the window
        // the soft keyboard covers.
        rl_private_main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rl_private_main.getWindowVisibleDisplayFrame(r);
                int screenHeight = rl_private_main.getRootView().getHeight();
                int heightDifference = screenHeight - r.height();
                // A visible frame more than 100 px shorter than the root view means the keyboard
                // is up; the open face panel also keeps the bar shown.
                if (heightDifference > 100 || showFace) {
                    ll_comment.setVisibility(View.VISIBLE);
                    et_msg.setFocusable(true);
                    et_msg.requestFocus();
                } else {
                    ll_comment.setVisibility(View.GONE);
                }
            }
        });
        user_avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MyTrendActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("hdurl", userEntity.getHdurl());
                intent.putExtra("header", userEntity.getHeader());
                intent.putExtra("nickname", userEntity.getNickname());
                startActivity(intent);
            }
        });

        // Each tab sets range to "0", "1" or "2" and calls changUi with that tab's first-visit
        // flag, then clears the flag.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideToTop();
                switch (checkedId) {
                    case R.id.rb_allworld_trend:
                        range = "0";
                        changUi(isfirst0);
                        isfirst0 = false;
                        break;
                    case R.id.rb_friend_trend:
                        range = "1";
                        changUi(isfirst1);
                        isfirst1 = false;
                        break;
                    case R.id.rb_company_trend:
                        range = "2";
                        changUi(isfirst2);
                        isfirst2 = false;
                        break;

                    default:
                        break;
                }
            }
        });

        // Toggles between the face panel and the keyboard; the pager is built on first use by
        // initFaced.
        iv_msg_face.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initFaced();
                if (!showFace) {
                    showFace = true;
                    // The keyboard is hidden first and the panel shown 100 ms later, so the two
                    // are not on screen together.
                    close(activity, et_msg);
                    PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {

                        @Override
                        public void run() {
                            iv_msg_face.setImageResource(R.drawable.msg_keyboard2_btn);
                            faceLy.setVisibility(View.VISIBLE);
                        }
                    }, 100);

                } else {
                    showFace = false;
                    iv_msg_face.setImageResource(R.drawable.msg_face_btn);
                    faceLy.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Closing the panel brings the keyboard back through toggleSoftInput.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                }
            }
        });

        // Tapping the text field closes the face panel so the keyboard takes its place.
        et_msg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showFace = false;
                    faceLy.setVisibility(View.GONE);
                    iv_msg_face.setImageResource(R.drawable.msg_face_btn);
                }
                // Returning false lets the EditText still handle the touch and place the cursor.
                return false;
            }
        });

        bt_sendmsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = et_msg.getText().toString();
                sendWeiBo(content);
            }
        });
        ll_at_me.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrivateCircleHomeActivity.this, AboutMeActivity.class);
                intent.putExtra("uid", uid);
                activity.startActivity(intent);
            }
        });

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen only when lv_list.isIscilck() is true.
                if (lv_list.isIscilck()) {
                    ListWeiboInfo weibo = (ListWeiboInfo) parent.getItemAtPosition(position);
                    jumpToDetail(weibo);
                }

            }
        });
        iv_toTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lv_list.setSelectionFromTop(0, 0);
                hideToTop();
            }
        });
        // Shows the back-to-top button when scrolling stops after at least 15 rows and loads the
        // next page near the end of the list.
        lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // The active network is read once, when this listener is created; inside the listener
            // info names this NetworkInfo, not the activity's info list.
            ConnectivityManager connectivity = (ConnectivityManager) PhoneApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // itemCount comes from the last onScroll, so the button appears only when
                // scrolling stops with row 15 or later visible.
                if (itemCount >= 15 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (iv_toTop.getVisibility() == View.GONE) {
                        showToTop();
                    }

                } else if (itemCount >= 15 && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && iv_toTop.getVisibility() == View.VISIBLE) {
                    hideToTop();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // First visible row and its top offset are kept for cacheData, which saves them to
                // restore the position later.
                mScrollCurrent = firstVisibleItem;
                View v = view.getChildAt(0); // this is the first visible row
                mTop = (v == null) ? 0 : v.getTop();
                if (firstVisibleItem == 0 && iv_toTop.getVisibility() == View.VISIBLE) {
                    hideToTop();
                }

                // Loads more when exactly two rows remain below the visible ones, on Wi-Fi only;
                // with 22 rows, first 12 and 8 visible, 20 equals 22 - 2 and a load starts.
                if (info != null && (firstVisibleItem + visibleItemCount == totalItemCount - 2)
                        && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    initHttp(loadStartId, false);
                }

                // Position after the last visible row, e.g. first 10 and 6 visible gives 16.
                itemCount = firstVisibleItem + visibleItemCount;
            }
        });
    }

    /**
     * Posts without a server id, such as one just published and not yet given its id by the
     * receiver, do not open the detail screen.
     */
    public void jumpToDetail(final ListWeiboInfo weibo) {
        if (StringUtils.isNotEmpty(weibo.get_id())) {
            Intent intent = new Intent(activity, CircleTrendDetailActivity.class);
            intent.putExtra("uid", weibo.getUid());
            intent.putExtra("weibo_id", weibo.get_id());
            intent.putExtra("weibo", weibo);
            intent.putExtra("infos", info);
            startActivityForResult(intent, OPENDETAIL);
        }
    }

    /**
     * Both helpers animate only on an actual change, so repeated calls do nothing.
     */
    private void showToTop() {
        if (iv_toTop.getVisibility() == View.GONE) {
            iv_toTop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_fade_in2));
            iv_toTop.setVisibility(View.VISIBLE);
        }
    }

    private void hideToTop() {
        if (iv_toTop.getVisibility() == View.VISIBLE) {
            iv_toTop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_fade_out2));
            iv_toTop.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the list for the newly selected range, using the restored cache, then the stored last
     * response, then the network.
     */
    private void changUi(boolean isFirst) {
        weiBoList.clear();
        // The restored cache is used only for the tab it was saved from; the cached objects were
        // already converted, hence the true for hasCache.
        if (hasCache && range.equals(mRange)) {
            proccessWeiboList(weiBoListCa, infoCa, true, true);
            if (isFirst) {
                // On the first visit message 400 restores the saved scroll position, and the cache
                // is cleared so it is not used again.
                handler.sendEmptyMessage(400);
                aCacheUtil.clear();
            }

        } else {
            hasCache = false;
            // The stored response key is range, a fixed word and uid; range "1" and uid "u1" give
            // "1circleworldtrendu1".
            String responseInfo = StringUtils.getPrefsString(range + "circleworldtrend" + uid);
            if (StringUtils.isNotEmpty(responseInfo)) {
                processsData(responseInfo, true);
                // Stored data is shown at once, and on the tab's first visit a fresh first page is
                // requested as well.
                if (isFirst) {
                    initHttp("", true);
                }
            } else {
                initHttp("", true);
            }
        }

    }

    /**
     * Set true when a response has no usable post list, and false when parsing of a new response
     * starts.
     */
    boolean loadFinish = false;

    /**
     * Requests one page of ten posts for range; an empty weibo_id with isFresh true asks for the
     * first page, a post id asks for the posts after it.
     */
    private void initHttp(String weibo_id, final boolean isFresh) {
        // A load-more for the same start id as the last one is dropped, which stops the scroll
        // listener from sending the same page request again.
        if (!isFresh) {
            if (loadMoreId.equals(weibo_id)) {
                return;
            } else {
                loadMoreId = weibo_id;
            }
        }
        stopHttpHandler();
        // A refresh shows the progress bar; processsData or onFailure hides it.
        if (isFresh) {
            openFresh_progress();
            lv_list.setLoadFinish(true);
        }

        String url = URI.getRequestUrl(URI.Address.GETWEIBOLIST);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("range", range);
        params.addQueryStringParameter("limit", "10");
        params.addQueryStringParameter("weibo_id", weibo_id);
        params.addQueryStringParameter("dataType", "json");
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("加载更多");
                processsData(responseInfo.result, isFresh);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (!isFresh) {
                    lv_list.setLoadFinish(false);
                }
                // Resetting to the sentinel lets the same start id be requested again after a
                // failure.
                loadMoreId = "loadMoreId";
                UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
                closeFresh_progress();
            }

        });
        // The handle is registered with the base activity's handler list.
        addHttpHandler(handler);
    }

    /**
     * Parses a GETWEIBOLIST response on PhoneApplication.executorMian and applies it on the UI
     * thread; used for network results and for the stored response.
     */
    @SuppressLint("NewApi")
    private void processsData(final String responseInfo, final boolean isFresh) {
        loadFinish = false;
        // The range is captured now so the response is stored under the tab it belongs to, even if
        // the tab changes while parsing.
        final String dataRange = range;
        AsyncTask<Void, Void, GetWeiboListInfo> mAsyncTask1 = new AsyncTask<Void, Void, GetWeiboListInfo>() {
            protected GetWeiboListInfo doInBackground(Void... params) {
                try {
                    if (isFresh) {
                        try {
                            // Only a refreshed first page with code "0" is stored, so changUi can
                            // show it on the next visit to this tab.
                            JSONObject json = new JSONObject(responseInfo);
                            String code = json.getString("code");
                            if ("0".equals(code)) {
                                StringUtils.setPrefsString(dataRange + "circleworldtrend" + uid, responseInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A JsonSyntaxException from Gson makes the task return null, which
                    // onPostExecute treats as no data.
                    GetWeiboListInfo getWeiboListInfo = GsonUtils.jsonTobean(responseInfo, GetWeiboListInfo.class);
                    return getWeiboListInfo;
                } catch (JsonSyntaxException e) {
                    System.out.println(e.getMessage().toString());
                    try {
                        return null;
                    } catch (JsonSyntaxException e1) {
                        System.out.println(e.getMessage().toString());
                    }
                }
                return null;
            }

            // Runs on the UI thread; the progress bar is hidden whether or not the data is usable.
            protected void onPostExecute(GetWeiboListInfo getWeiboListInfo) {
                closeFresh_progress();
                // Usable data needs code "0" and non-null data, list and info.
                if (getWeiboListInfo != null && "0".equals(getWeiboListInfo.code) && getWeiboListInfo.data != null && getWeiboListInfo.data.list != null
                        && getWeiboListInfo.data.info != null) {
                    List<ListWeiboInfo> weiBoList2 = getWeiboListInfo.data.list;
                    if (isFresh) {
                        if (weiBoList2.size() > 0) {
                            // The newest post's id is stored under range, "id" and uid.
                            StringUtils.setPrefsString(range + "id" + uid, weiBoList2.get(0).get_id());
                        }
                    }
                    proccessWeiboList(weiBoList2, getWeiboListInfo.data.info, isFresh, false);

                } else {
                    // On an unusable refresh the list is emptied and the adapter set or refreshed,
                    // so the old tab's posts do not remain.
                    loadFinish = true;
                    if (isFresh) {
                        weiBoList.clear();
                        if (adapter == null) {
                            adapter = new WeiboListAdapter(lv_list, uid, weiBoList, infoMap, userEntity, PrivateCircleHomeActivity.this, options, handler,
                                    widthPixels);
                            adapter.setCurrentRange(range);
                            if (lv_list != null) {
                                lv_list.setAdapter(adapter);
                            }
                        } else {
                            adapter.setCurrentRange(range);
                            adapter.notifyDataSetChanged();
                        }

                    }
                }
            }

        };

        // From Honeycomb on, the task runs on the app's executor; older systems use execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAsyncTask1.executeOnExecutor(PhoneApplication.executorMian);
        } else {
            mAsyncTask1.execute();
        }

    }

    /**
     * The hasCache parameter shadows the field; when true the posts were already converted before
     * caching, so XML parsing is skipped and only the spans are rebuilt.
     */
    private void proccessWeiboList(List<ListWeiboInfo> weiBoList2, List<InfoEntity> infoEntities,
            boolean isFresh, boolean hasCache) {
        // The user's own entry, named from the friend table or else from the own nickname, is in
        // infoMap even when the list is empty, so that his new post can be listed.
        InfoEntity infoEntity = new InfoEntity();
        infoEntity.setUid(uid);
        String mfriendName = getFriendName(uid);
        if (TextUtils.isEmpty(mfriendName)) {
            mfriendName = userEntity.getNickname();
        }
        infoEntity.setNickname(mfriendName);
        infoEntity.setHeader(userEntity.getHeader());
        infoEntity.setHdurl(userEntity.getHdurl());
        infoMap.put(uid, infoEntity);
        if (weiBoList2 != null && weiBoList2.size() > 0) {
            // Fewer than 3 posts in a page tells the list that loading is finished.
            if (weiBoList2.size() < 3) {
                lv_list.setLoadFinish(true);
            }
            for (Iterator<ListWeiboInfo> iterator = weiBoList2.iterator(); iterator.hasNext();) {
                ListWeiboInfo weiboInfo = iterator.next();
                // After the loop loadStartId holds the last post's id, which the next load-more
                // sends.
                loadStartId = weiboInfo.get_id();
                // pullParser returns null on failure, so content that is not the expected XML
                // stays as it is.
                if (!hasCache) {
                    String weiboContent = pullParser(weiboInfo.getContent());
                    if (!TextUtils.isEmpty(weiboContent)) {
                        weiboInfo.setContent(weiboContent);
                    }
                }
                // Face codes in the text become image spans sized drawWidth by drawWidth for the
                // adapter to show.
                SpannableString ssWeibo = ExpressionUtil.getInstance().doFaceText(activity, weiboInfo.getContent(),
                        drawWidth, drawWidth);
                weiboInfo.setSpannableContent(ssWeibo);
                List<CommentInfo> comments = weiboInfo.getComments();
                if (weiboInfo.getComments() != null && comments.size() > 0) {
                    for (int i = 0; i < comments.size(); i++) {
                        CommentInfo commentInfo = comments.get(i);
                        if (!TextUtils.isEmpty(commentInfo.getContent())) {
                            if (!hasCache) {
                                String pullParser = pullParser(commentInfo.getContent());
                                if (!TextUtils.isEmpty(pullParser)) {
                                    commentInfo.setContent(pullParser);
                                }
                            }
                            SpannableString ss = ExpressionUtil.getInstance().doFaceText(activity, commentInfo.getContent(),
                                    drawWidth, drawWidth);
                            commentInfo.setSpannableContent(ss);
                        }
                    }
                }
                // A post's parent content goes through the same XML and face conversion.
                ParentContent parent_content = weiboInfo.getParent_content();
                if (parent_content != null) {
                    if (!hasCache) {
                        String pullParserParent = pullParser(parent_content.getContent());
                        if (!TextUtils.isEmpty(pullParserParent)) {
                            parent_content.setContent(pullParserParent);
                        }
                    }
                    SpannableString ss = ExpressionUtil.getInstance().doFaceText(activity, parent_content.getContent(),
                            drawWidth, drawWidth);
                    parent_content.setSpannableContent(ss);
                }
            }
            // A refresh rebuilds everything. The user's own entry goes first in info and infoMap,
            // followed by the server's entries. A load-more only appends.
            if (isFresh) {
                weiBoList.clear();
                info.clear();
                infoMap.clear();
                info.add(infoEntity);
                info.addAll(infoEntities);
                weiBoList.addAll(weiBoList2);
            } else {
                weiBoList.addAll(weiBoList2);
                info.addAll(infoEntities);
            }

            // initInfoMap goes over the whole info list, so on load-more earlier entries are put
            // again and new ones added.
            initInfoMap(info);
        } else {
            // An empty page only marks loading finished; the adapter is still set or refreshed
            // below.
            loadFinish = true;
        }
        // The adapter is created once and keeps referring to weiBoList and infoMap; later calls
        // only update its range and refresh it.
        if (adapter == null) {
            adapter = new WeiboListAdapter(lv_list, uid, weiBoList, infoMap, userEntity, PrivateCircleHomeActivity.this, options, handler,
                    widthPixels);
            adapter.setCurrentRange(range);
            lv_list.setAdapter(adapter);
        } else {
            adapter.setCurrentRange(range);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 构建map
     * 
     * @param info
     */
    private void initInfoMap(List<InfoEntity> info) {
        // Entries are keyed by uid, so a later entry with the same uid replaces an earlier one,
        // including the user's own first entry; a friend name from the local table replaces the
        // server nickname.
        for (int i = 0; i < info.size(); i++) {
            InfoEntity infoEntity = info.get(i);
            String friendName = getFriendName(infoEntity.getUid());
            if (!TextUtils.isEmpty(friendName)) {
                infoEntity.setNickname(friendName);
            }
            infoMap.put(infoEntity.getUid(), infoEntity);
        }
    }

    /**
     * Sends a comment on the post stored by replyWeibo, using the parent comment id and fid that
     * replyWeibo also stored.
     */
    protected void sendWeiBo(final String content) {
        LogUtils.d("发表评论：weiboId=" + weiboId + " p_commentId=" + p_commentId + " fid=" + fid + "content="
                + content);
        // Whitespace-only text counts as empty and only shows a prompt.
        if (!TextUtils.isEmpty(content.trim())) {
            if (!StringUtils.checkNet(activity, true)) {
                UIUtil.toastById(R.string.nonettip, Toast.LENGTH_SHORT);
                return;
            }
            // The send button stays disabled until either callback runs, so the same comment is
            // not sent twice.
            bt_sendmsg.setClickable(false);
            PrivatecircleHttp.getInstance().sendWeiBoComment2(uid, weiboId, p_commentId, fid, content, null, this,
                    new PrivatecircleHttp.WeiboCallback2() {

                        @Override
                        public void weiboFinish(String strparam) {
                            // On success the comment is added locally from the response, then the
                            // bar is closed and the text cleared.
                            proccessCommentData(weiboId, content, strparam, p_commentId, fid);
                            bt_sendmsg.setClickable(true);
                            closeComment();
                        }

                        @Override
                        public void weiboFail() {
                            bt_sendmsg.setClickable(true);
                            closeComment();
                        }
                    });
        } else {
            UIUtil.toastByText("请输入评论内容", Toast.LENGTH_SHORT);
        }

    }

    /**
     * Adds a just-sent comment to the matching post from the server reply, so the list shows it
     * without reloading.
     */
    private void proccessCommentData(String weibo_id, String content, String strparam, String p_commentId, String fid) {
        try {
            JSONObject jsonObject = new JSONObject(strparam);
            if (jsonObject.getInt("code") == 0) {
                JSONObject dataJs = jsonObject.getJSONObject("data");
                // The new comment id is read from data.id.$id; a missing key throws JSONException
                // and shows the network error toast.
                String id = dataJs.getJSONObject("id").getString("$id");
                CommentInfo commentInfo = new CommentInfo();
                commentInfo.setUid(userEntity.getUid());
                // An empty fid is recorded as "0".
                if (StringUtils.isNotEmpty(fid)) {
                    commentInfo.setFid(fid);
                } else {
                    commentInfo.setFid("0");
                }
                SpannableString ss = ExpressionUtil.getInstance().doFaceText(activity, content, drawWidth, drawWidth);
                commentInfo.setSpannableContent(ss);
                commentInfo.setContent(content);
                commentInfo.setTime(System.currentTimeMillis() + "");
                // Only null counts as a top-level comment, which keeps its own id; a reply keeps
                // the parent id in _id and its own id in child_comment_id, and updateData relies
                // on this shape.
                if (p_commentId == null) {// .一级评论
                    IdInfo commentId = new IdInfo();
                    commentId.set$id(id);
                    commentInfo.set_id(commentId);
                } else {// .二级评论
                    IdInfo commentId = new IdInfo();
                    commentId.set$id(p_commentId);
                    commentInfo.set_id(commentId);
                    commentId = new IdInfo();
                    commentId.set$id(id);
                    commentInfo.setChild_comment_id(commentId);
                }
                // The comment goes to the first post whose id matches; with no match nothing is
                // added, and the adapter is still refreshed.
                for (int i = 0; i < weiBoList.size(); i++) {
                    if (weibo_id.equals(weiBoList.get(i).get_id())) {
                        if (weiBoList.get(i).getComments() != null) {
                            weiBoList.get(i).getComments().add(commentInfo);
                        } else {
                            List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
                            commentInfos.add(commentInfo);
                            weiBoList.get(i).setComments(commentInfos);
                        }
                        // The count is set to the local list size, so it includes the new comment.
                        weiBoList.get(i).setComment_cnt(weiBoList.get(i).getComments().size());
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                // A non-zero code shows the server's msg text.
                String msg = jsonObject.getString("msg");
                UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
        }
    }

    /**
     * After 300 ms, places row scrollPosition so its top is scrollOffset pixels above the list's
     * bottom; a 1000 px list with offset 300 puts the row top at 700.
     */
    public void scrollList() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                int h = lv_list.getHeight();
                lv_list.setSelectionFromTop(scrollPosition, h - scrollOffset);
            }
        }, 300);
    }

    /**
     * After 100 ms, asks the input method to show the keyboard for et_msg.
     */
    public void showKeyBoard() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_msg, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            }
        }, 100);

    }

    /**
     * Messages 200 and 300 carry a list position in arg1 and an offset in arg2; 400 restores the
     * cached position.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:// 使用回复事件的位置
                    showKeyBoard();
                    scrollPosition = msg.arg1;
                    scrollOffset = msg.arg2;
                    scrollList();
                    break;
                // Like 200, but the comment bar's height is added, so the row sits above the bar
                // as well as the keyboard.
                case 300:
                    showKeyBoard();
                    scrollPosition = msg.arg1;
                    scrollOffset = msg.arg2;
                    scrollOffset += ll_comment.getHeight();
                    scrollList();
                    break;
                // The cached position and offset come from the ACacheUtil values read in initDate.
                case 400:
                    if (null != lv_list) {
                        lv_list.setSelectionFromTop(scrollCa, topCa);
                    }
                    break;

                default:
                    break;
            }

        }
    };
    private PrivateCircleBroadcastReciever privateCircleBroadcastReciever;
    /**
     * Target row and offset used by scrollList.
     */
    private int scrollPosition;
    private int scrollOffset;
    /**
     * Last first-visible row and its top offset, saved by cacheData.
     */
    private int mScrollCurrent;
    private int mTop;
    /**
     * Lists read from the cache in initDate and shown by changUi for the cached range.
     */
    private ArrayList<InfoEntity> infoCa;
    private ArrayList<ListWeiboInfo> weiBoListCa;
    /**
     * Range string read from the cache; changUi uses the cache only when it equals range.
     */
    private String mRange;
    private ACacheUtil aCacheUtil;
    private int heightPixels;
    /**
     * Scroll position and row offset read from the cache and applied by message 400.
     */
    private int scrollCa;
    private Integer topCa;
    /**
     * Start id of the last load-more request; the "loadMoreId" sentinel means none is pending.
     */
    private String loadMoreId = "loadMoreId";
    /**
     * True only when initDate found a cache for this uid; changUi sets it false once another tab
     * is loaded.
     */
    private boolean hasCache = false;

    /**
     * 回复评论
     * 
     * @param weibo_id
     *            微博id
     * @param p_comment_id
     *            评论id，p_comment_id=null 的时候，是一级评论
     * @param name
     *            评论的用户名
     */
    public void replyWeibo(String weibo_id, String p_comment_id, String rfid, final String name, int position) {
        // openComment runs first because it clears the text, and the hint set below must stay.
        openComment();
        // A missing name or parent id clears the text and hint; otherwise the hint reads as a
        // reply to that name.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(p_comment_id)) {
            et_msg.getText().clear();
            et_msg.setHint("");
        } else {
            et_msg.setHint("回复" + name);
        }
        // These fields are the target sendWeiBo uses, so they must be set before the user sends.
        weiboId = weibo_id;
        p_commentId = p_comment_id;
        toName = name;
        fid = rfid;
    }

    /**
     * Clears the text, shows the bar and focuses the field, then asks for the keyboard after 100
     * ms.
     */
    public void openComment() {
        et_msg.getText().clear();
        ll_comment.setVisibility(View.VISIBLE);
        ll_comment.setFocusable(true);
        et_msg.requestFocus();
        showKeyBoard();
    }

    /**
     * 关闭评论
     */
    public void closeComment() {
        // Also sets showFace false, so the global layout listener does not show the bar again once
        // the keyboard is gone.
        ll_comment.setVisibility(View.GONE);
        showFace = false;
        et_msg.getText().clear();
        faceLy.setVisibility(View.GONE);
        close(activity, et_msg);
    }

    public void closeFresh_progress() {
        fresh_progress.setVisibility(View.GONE);
    }

    public void openFresh_progress() {
        fresh_progress.setVisibility(View.VISIBLE);
    }

    /**
     * The base class handles the click first; the second right button then opens the queue screen
     * for this uid.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.top_rightLy2:
                Intent intent = new Intent(activity, QueueActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
                break;
        }
    }

    /**
     * 初始化表情
     */
    private void initFaced() {
        // Runs once; later calls return at once because the pager already exists.
        if (!initFaced) {
            initFaced = true;
        } else {
            return;
        }

        this.faceViewList = new ArrayList<Fragment>();
        Fragment faceFragment0 = FaceFragment.newInstance(0);
        Fragment faceFragment1 = FaceFragment.newInstance(1);
        Fragment faceFragment2 = FaceFragment.newInstance(2);
        Fragment faceFragment3 = FaceFragment.newInstance(3);
        Fragment faceFragment4 = FaceFragment.newInstance(4);
        faceViewList.add(faceFragment0);
        faceViewList.add(faceFragment1);
        faceViewList.add(faceFragment2);
        faceViewList.add(faceFragment3);
        faceViewList.add(faceFragment4);
        facePageAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), faceViewList);
        facePage.setAdapter(this.facePageAdapter);
        // A limit of 5 keeps all five face pages alive while the user swipes.
        facePage.setOffscreenPageLimit(5);
        facePage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Highlights the indicator button for the selected page and resets the other four.
                switch (arg0) {
                    case 0:
                        facePage1BT.setBackgroundResource(R.drawable.page_bg_click);
                        facePage2BT.setBackgroundResource(R.drawable.page_bg);
                        facePage3BT.setBackgroundResource(R.drawable.page_bg);
                        facePage4BT.setBackgroundResource(R.drawable.page_bg);
                        facePage5BT.setBackgroundResource(R.drawable.page_bg);
                        break;
                    case 1:
                        facePage1BT.setBackgroundResource(R.drawable.page_bg);
                        facePage2BT.setBackgroundResource(R.drawable.page_bg_click);
                        facePage3BT.setBackgroundResource(R.drawable.page_bg);
                        facePage4BT.setBackgroundResource(R.drawable.page_bg);
                        facePage5BT.setBackgroundResource(R.drawable.page_bg);
                        break;
                    case 2:
                        facePage1BT.setBackgroundResource(R.drawable.page_bg);
                        facePage2BT.setBackgroundResource(R.drawable.page_bg);
                        facePage3BT.setBackgroundResource(R.drawable.page_bg_click);
                        facePage4BT.setBackgroundResource(R.drawable.page_bg);
                        facePage5BT.setBackgroundResource(R.drawable.page_bg);
                        break;
                    case 3:
                        facePage1BT.setBackgroundResource(R.drawable.page_bg);
                        facePage2BT.setBackgroundResource(R.drawable.page_bg);
                        facePage3BT.setBackgroundResource(R.drawable.page_bg);
                        facePage4BT.setBackgroundResource(R.drawable.page_bg_click);
                        facePage5BT.setBackgroundResource(R.drawable.page_bg);
                        break;
                    case 4:
                        facePage1BT.setBackgroundResource(R.drawable.page_bg);
                        facePage2BT.setBackgroundResource(R.drawable.page_bg);
                        facePage3BT.setBackgroundResource(R.drawable.page_bg);
                        facePage4BT.setBackgroundResource(R.drawable.page_bg);
                        facePage5BT.setBackgroundResource(R.drawable.page_bg_click);
                        break;
                }
            }
        });
    }

    public float getDensity() {
        return density;
    }

    public int getDrawWidth() {
        return drawWidth;
    }

    public EditText getEt_msg() {
        return et_msg;
    }

    /**
     * 获取好友昵称
     * 
     * @return
     */
    public String getFriendName(String friend_uid) {
        // Returns null when the logged-in user has no friend row for this uid.
        String name = null;
        // Looks up rows of the logged-in user, from StringUtils.getUid(), for the given friend
        // with type 1, 2, 3 or 5; the first row's name comes from StringUtils.getUsername.
        List<FriendEntity> flist = db.findAllBySql(FriendEntity.class,
                "select description,markname,nickname from friendTB where " + " uid = '" + escapeSqlLiteral(StringUtils.getUid())
                        + "' and fid='" + escapeSqlLiteral(friend_uid) + "' and type in ('1','2','3','5')");
        if (null != flist && flist.size() > 0) {
            FriendEntity friendEntity = flist.get(0);
            name = StringUtils.getUsername(friendEntity);
        }
        return name;
    }

    /**
     * Doubles each single quote so the value stays inside a SQL string literal, e.g. a'b becomes
     * a''b; a null value becomes the text "null".
     */
    private static String escapeSqlLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Handles the in-app broadcast: type 0 refreshes the tip dot, type 1 the queue badge, type 2
     * the badge and the server id of a locally added post.
     */
    public class PrivateCircleBroadcastReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without "type" counts as type 0.
            int type = intent.getIntExtra("type", 0);
            if (type == 0) {
                setTip();
            } else if (type == 1) {
                boolean netState = StringUtils.checkNet(activity, false);
                updateTop(netState);
            } else if (type == 2) {
                boolean netState = StringUtils.checkNet(activity, false);
                updateTop(netState);
                String weibo_id = intent.getStringExtra("weibo_id");
                long time = intent.getLongExtra("time", 0);
                for (int i = 0; i < weiBoList.size(); i++) {
                    // The local post is found by time; onActivityResult stores seconds, so the
                    // broadcast must send the time in the same unit, and only the first match gets
                    // the id.
                    if (time == weiBoList.get(i).getTime()) {
                        weiBoList.get(i).set_id(weibo_id);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

    }

    public void setTip() {
        // The preference key is built from a fixed prefix and the logged-in uid; a count above
        // zero shows the dot on the "about me" row.
        int private_circle_uid_count = StringUtils.getPrefsInt("private_circle_uid_count" + StringUtils.getUid());
        if (private_circle_uid_count > 0) {
            iv_my_count.setVisibility(View.VISIBLE);
        } else {
            iv_my_count.setVisibility(View.GONE);
        }
    }

    public void updateTop(boolean netState) {
        // Counts queue rows for this uid whose display is 0 or 1.
        int count = db.findDbModelBySQL(
                "select count(id) as count from queueTB where uid ='" + escapeSqlLiteral(uid) + "' and display" + " in (0, 1)").getInt(
                "count");
        if (count > 0) {
            top_rightLy2.setVisibility(View.VISIBLE);
            // Online shows the count and a spinner; offline shows the wait background and the
            // button with no text.
            if (netState) {
                tab_app_tip.setText(count + "");
                pb_rightButton2.setVisibility(View.VISIBLE);
                top_rightButton2.setVisibility(View.GONE);
                tab_app_tip.setBackgroundResource(R.drawable.top_number_tip);
            } else {
                tab_app_tip.setText("");
                pb_rightButton2.setVisibility(View.GONE);
                top_rightButton2.setVisibility(View.VISIBLE);
                tab_app_tip.setBackgroundResource(R.drawable.top_wait_tip);
            }
        } else {
            top_rightLy2.setVisibility(View.GONE);
        }
    }

    private boolean isShouldHideInput(MotionEvent event) {
        // Uses the comment bar's window position to tell whether a touch is outside it.
        int location[] = new int[] { 0, 0 };
        ll_comment.getLocationInWindow(location);// 获取ll_comment在窗体的坐标
        int left = location[0], top = location[1];
        // Only a touch right of and below the bar's top-left corner counts as inside; with the bar
        // at y 1500, a touch at y 1600 keeps it and one at y 1200 closes it.
        if (event.getX() > left && event.getY() > top) {
            return false;
        }
        return true;
    }

    /**
     * Hides the keyboard for the window that holds the given view.
     */
    private void close(Context context, View editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a touch down outside the comment bar, the draft is discarded and the bar, face panel
        // and keyboard are closed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(event)) {
                et_msg.getText().clear();
                ll_comment.setVisibility(View.GONE);// 隐藏ll_comment
                showFace = false;
                iv_msg_face.setImageResource(R.drawable.msg_face_btn);
                faceLy.setVisibility(View.GONE);
                close(activity, et_msg);
            }
        }
        // The event is always passed on, so the touch still reaches the views under it.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void leftClick() {
        // The title bar's back button behaves like the system back key.
        onBackPressed();
    }

    private void cacheData() {
        // Old entries are cleared first; the uid entry is written as uid, comma and page count for
        // initDate to parse.
        aCacheUtil.clear();
        aCacheUtil.put("uid", uid + "," + mypag);
        aCacheUtil.put("range", range);
        aCacheUtil.put("scrollPosition", String.valueOf(mScrollCurrent));
        aCacheUtil.put("mTop", String.valueOf(mTop));
        // Both lists are stored with the value 180 passed to ACacheUtil.
        aCacheUtil.put("infolist", info, 180);
        aCacheUtil.put("weibolist", weiBoList, 180);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // State is cached only while five pages or fewer have been loaded; past that any old cache
        // is removed.
        if (mypag <= 5) {
            cacheData();
        } else if (aCacheUtil != null) {
            aCacheUtil.clear();

        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate.
        if (privateCircleBroadcastReciever != null) {
            unregisterReceiver(privateCircleBroadcastReciever);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open comment bar first and finishes only when the bar is hidden.
        if (ll_comment.getVisibility() == View.VISIBLE) {
            closeComment();
        } else {
            finish();
        }
    }

    @Override
    protected void rightClick() {
        // Opens the publish screen; its result arrives as PUBLISH_FRESH.
        Intent intent1 = new Intent();
        intent1.setClass(activity, DynamicActivity.class);
        intent1.putExtra("uid", uid);
        intent1.putExtra("coid", coid);
        activity.startActivityForResult(intent1, PUBLISH_FRESH);
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PUBLISH_FRESH:
                    String range = intent.getStringExtra("range");
                    // The new post is shown when its range is the current tab, or when it is "3"
                    // and the tab is "1" or "2"; "3" on tab "0" is not shown.
                    if (range.equals(this.range) || (range.equals("3") && this.range.equals("2"))
                            || (range.equals("3") && this.range.equals("1"))) {
                        String location = intent.getStringExtra("location");
                        String equipment = intent.getStringExtra("equipment");
                        String content = intent.getStringExtra("content");
                        ArrayList<CharSequence> imgsPathList = intent
                                .getCharSequenceArrayListExtra("imgsPathList");
                        String anon = intent.getStringExtra("anon");
                        long time = intent.getLongExtra("time", System.currentTimeMillis());
                        ListWeiboInfo weibo = new ListWeiboInfo();
                        weibo.setRange(range);
                        // The anon extra is parsed as an integer.
                        weibo.setAnon(Integer.parseInt(anon));
                        if (!TextUtils.isEmpty(content)) {
                            weibo.setContent(content);
                        }
                        SpannableString ssWeibo = ExpressionUtil.getInstance().doFaceText(activity,
                                content, drawWidth, drawWidth);
                        weibo.setSpannableContent(ssWeibo);
                        weibo.setLoc(location);
                        weibo.setEqp(equipment);
                        List<PicEntity> picEntities = new ArrayList<PicEntity>();
                        // Each image path is read only for its size; the picture is shown from a
                        // file URL.
                        for (CharSequence img : imgsPathList) {
                            BitmapFactory.Options options = PhotoUtils.getImageOptions(img.toString());
                            PicEntity picEntity = new PicEntity();
                            picEntity.setH(options.outHeight + "");
                            picEntity.setW(options.outWidth + "");
                            picEntity.setUrl("file://" + img.toString());
                            picEntities.add(picEntity);
                        }
                        weibo.setPic(picEntities);
                        // Time is stored in seconds, e.g. 1 500 000 ms becomes 1500; the broadcast
                        // of type 2 matches it later.
                        weibo.setTime(time / 1000);
                        weibo.setUid(uid);
                        weibo.setZambia(new ArrayList<ZambiaEntity>());
                        // The post goes to the top without a server id until the receiver sets
                        // one.
                        weiBoList.add(0, weibo);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case OPENDETAIL:
                    // Applies what changed on the detail screen to the matching post: like, post
                    // deletion, new comments and deleted comments.
                    String d_weibo_id = intent.getStringExtra("weibo_id");
                    ListWeiboInfo d_listWeiboInfo = getEqualWeiboInfo(d_weibo_id);
                    if (d_listWeiboInfo != null) {
                        // zam 1 adds the user's like, 0 removes it, and the default -1 leaves
                        // likes as they are.
                        int d_zam = intent.getIntExtra("zam", -1);// 是否点赞
                        if (d_zam == 1) {
                            ZambiaEntity zambiaInfo = new ZambiaEntity();
                            zambiaInfo.setName(userEntity.getNickname());
                            zambiaInfo.setUid(uid);
                            zambiaInfo.setTime(System.currentTimeMillis());
                            d_listWeiboInfo.getZambia().add(zambiaInfo);
                            d_listWeiboInfo.setMyzambia(1);
                            d_listWeiboInfo.setZambia_cnt(d_listWeiboInfo.getZambia().size());
                        } else if (d_zam == 0) {
                            // Only the first like whose uid equals the user's is removed.
                            List<ZambiaEntity> zambiaInfos = d_listWeiboInfo.getZambia();
                            d_listWeiboInfo.setMyzambia(0);
                            for (int i = 0; i < zambiaInfos.size(); i++) {
                                if (zambiaInfos.get(i).getUid().equals(uid)) {
                                    zambiaInfos.remove(i);
                                    break;
                                }
                            }
                            d_listWeiboInfo.setZambia(zambiaInfos);
                            d_listWeiboInfo.setZambia_cnt(d_listWeiboInfo.getZambia().size());
                        }
                        // 更新一次点赞
                        updateData(d_listWeiboInfo, null, 3);
                        // A non-empty deleted id removes this post from the list.
                        String d_delete_weibo_id = intent.getStringExtra("deletedWebo_id");
                        if (!TextUtils.isEmpty(d_delete_weibo_id)) {
                            // 更新删除微博
                            updateData(d_listWeiboInfo, null, 1);
                        }
                        // 更新一次评论
                        Bundle bundleExtra = intent.getBundleExtra("commArrJson");
                        // New comments are replayed through proccessCommentData with the stored
                        // responses, as if sent here.
                        if (bundleExtra != null) {
                            SparseArray<DetailCommentEntity> commArrJson = bundleExtra
                                    .getSparseParcelableArray("commArrJson");
                            if (commArrJson != null && commArrJson.size() > 0) {
                                for (int i = 0; i < commArrJson.size(); i++) {
                                    // Entries are read by keys 0 to size - 1, so the detail screen
                                    // must use those keys.
                                    DetailCommentEntity commentEntity = commArrJson.get(i);
                                    proccessCommentData(d_weibo_id, commentEntity.getSendContent(),
                                            commentEntity.getStrparam(), commentEntity.getpCommentId(),
                                            commentEntity.getFid());
                                }
                            }
                        }
                        // 更新一次删除评论
                        if (bundleExtra != null) {
                            SparseArray<DetailDeleteComEntity> d_deletComm = bundleExtra
                                    .getSparseParcelableArray("deletedCommId");
                            if (d_deletComm != null && d_deletComm.size() > 0) {
                                for (int i = 0; i < d_deletComm.size(); i++) {
                                    DetailDeleteComEntity deleteComEntity = d_deletComm.get(i);
                                    String d_comm_id = deleteComEntity.getId();
                                    // 是否是二级评论
                                    String d_child_id = deleteComEntity.getChild_id();
                                    // Each deletion finds its post again by its own weibo_id.
                                    d_listWeiboInfo = getEqualWeiboInfo(deleteComEntity.getWeibo_id());
                                    List<CommentInfo> comments = d_listWeiboInfo.getComments();
                                    if (comments != null && comments.size() > 0) {
                                        // A deletion without a child id matches a comment by its
                                        // id; one with a child id also needs the same
                                        // child_comment_id.
                                        for (CommentInfo commentInfo : comments) {
                                            if (TextUtils.isEmpty(d_child_id)
                                                    && commentInfo.get_id().get$id().equals(d_comm_id)) {
                                                updateData(d_listWeiboInfo, commentInfo, 2);
                                                break;
                                            } else if (!TextUtils.isEmpty(d_child_id)
                                                    && commentInfo.get_id().get$id().equals(d_comm_id)
                                                    && commentInfo.getChild_comment_id() != null
                                                    && commentInfo.getChild_comment_id().get$id()
                                                            .equals(d_child_id)) {
                                                // 删除二级评论
                                                updateData(d_listWeiboInfo, commentInfo, 2);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    private ListWeiboInfo getEqualWeiboInfo(String d_weiboid) {
        // Returns the first post whose id equals the given id, skipping posts without an id, or
        // null.
        for (Iterator iterator = weiBoList.iterator(); iterator.hasNext();) {
            ListWeiboInfo info = (ListWeiboInfo) iterator.next();
            if (info.get_id() != null && info.get_id().equals(d_weiboid)) {
                return info;
            }
        }
        return null;
    }

    public String pullParser(String content) {
        // Turns an XML content string into text with MsgContentResp; any exception, including null
        // content, gives null and the caller keeps the original.
        String mcontentString = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(content));
            MsgContentResp msgContentResp = new MsgContentResp();
            mcontentString = msgContentResp.httpCallBack(parser);
        } catch (Exception e) {
        }
        return mcontentString;
    }

    @Override
    public void onPullDownToRefresh() {
        // A pull-down reloads the first page and resets the page count.
        initHttp("", true);
        mypag = 1;
    }

    @Override
    public void onPullUpToRefresh() {
        // A pull-up asks for the posts after loadStartId; mypag rises even if initHttp drops a
        // repeated request.
        initHttp(loadStartId, false);
        mypag++;
    }

    /**
     * 删除评论或者微博。点赞后更新item
     * 
     * @param weiboInfo
     *            需要更新的微博
     * @param commentInfo
     *            需要删除的评论,type=1的时候不用传递
     * @param type
     *            : 1=删除微博，2=删除评论，3=点赞
     */
    public void updateData(ListWeiboInfo weiboInfo, CommentInfo commentInfo, int type) {
        // Type 1 removes the post, type 2 removes a comment, type 3 puts the post back at its id's
        // position; the adapter is refreshed in every case.
        if (weiboInfo != null) {
            if (type == 1) {
                weiBoList.remove(weiboInfo);
            }
        }
        if (commentInfo != null) {
            if (type == 2) {
                IdInfo comm_id_parent = commentInfo.get_id();
                IdInfo child_comment_id = commentInfo.getChild_comment_id();
                // Removing a top-level comment removes every entry with its _id, which also takes
                // its replies, since replies keep the parent id in _id.
                if (child_comment_id == null) {// .删除父评论
                    List<CommentInfo> comments = weiboInfo.getComments();
                    if (comments != null) {
                        for (Iterator<CommentInfo> iterator = comments.iterator(); iterator.hasNext();) {
                            CommentInfo comm = iterator.next();
                            if (comm_id_parent.get$id().equals(comm.get_id().get$id())) {
                                iterator.remove();
                            }
                        }
                    }
                } else {// ．删除子评论
                    List<CommentInfo> comments = weiboInfo.getComments();
                    // Removing a reply removes each entry whose child_comment_id matches.
                    for (Iterator<CommentInfo> iterator = comments.iterator(); iterator.hasNext();) {
                        CommentInfo comm = iterator.next();
                        IdInfo child_comment_id2 = comm.getChild_comment_id();
                        IdInfo child_comment_id3 = commentInfo.getChild_comment_id();
                        if (child_comment_id2 != null && child_comment_id3 != null) {
                            if (child_comment_id2.get$id().equals(child_comment_id3.get$id())) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        }
        // 点赞后更新item
        if (type == 3) {
            // Replaces the first post with the same id.
            for (int i = 0; i < weiBoList.size(); i++) {
                if (weiboInfo.get_id().equals(weiBoList.get(i).get_id())) {
                    weiBoList.set(i, weiboInfo);
                    break;
                }
            }
        }
        // With no posts left, the stored response for the current range is cleared so changUi does
        // not show it again.
        if (weiBoList.size() == 0) {
            // 清空所有微博缓存
            StringUtils.setPrefsString(range + "circleworldtrend" + uid, null);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Screen width read in init and passed to the adapter when it is created.
     */
    public int getWidthPixels() {
        return widthPixels;
    }

    public void setWidthPixels(int widthPixels) {
        this.widthPixels = widthPixels;
    }

}
