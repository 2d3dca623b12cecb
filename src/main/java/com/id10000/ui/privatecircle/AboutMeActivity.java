/*
 * Shows a pull-to-refresh list of entries relating to the user in the `uid` extra, with a comment
 * bar at the bottom for replying to them. `initData` first renders any JSON cached in
 * SharedPreferences, then `LoadData` fetches pages of eight over HTTP. `processData` parses each
 * response off the UI thread, then on the UI thread resolves nicknames from the local friend
 * table, turns XML-wrapped text into emoji spans and fills `list` and `infoMap`, which the adapter
 * reads by reference. The adapter's messages and `replyWeibo` set the reply target, the send
 * button posts the comment, and message 100 makes `updateView` insert it locally without
 * reloading. Paging uses the `about_id` cursor, which is set only when a page comes back full and
 * is cleared otherwise.
 */
package com.id10000.ui.privatecircle;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.MyFragmentPagerAdapter;
import com.id10000.adapter.privatecircle.AboutMeListViewAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.GsonUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.ui.back.RightFinishRelativeLayout;
import com.id10000.frame.ui.placeholder.PlaceHolder;
import com.id10000.frame.ui.ptrlistview.PtrListView;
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
import com.id10000.ui.CenterActivity;
import com.id10000.ui.privatecircle.entity.AboutMeInfo;
import com.id10000.ui.privatecircle.entity.InfoEntity;
import com.id10000.ui.privatecircle.fragment.FaceFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * `list` and `infoMap` are filled in `processData`'s `onPostExecute` and passed to the adapter by
 * reference, so row changes appear only after `notifyDataSetChanged`.
 */
public class AboutMeActivity extends BaseActivity {
    private RightFinishRelativeLayout rl_aboutme;

    /**
     * `density` and `widthPixels` come from the default display in `init`. `drawWidth` is 20 dp in
     * pixels, used as both width and height of every emoji passed to `doFaceText`. For example, a
     * density of 3.0 gives 60 px.
     */
    private float density;
    private int widthPixels;
    private int drawWidth;

    private LinearLayout ll_comment;
    private PtrListView ptrflv_aboutMe;
    private EditText et_msg;
    private Button bt_sendmsg;

    private ViewPager facePage;

    private ArrayList<Fragment> faceViewList;
    private FragmentPagerAdapter facePageAdapter;
    private ImageButton facePage1BT;
    private ImageButton facePage2BT;
    private ImageButton facePage3BT;
    private ImageButton facePage4BT;
    private ImageButton facePage5BT;
    private LinearLayout faceLy;
    private ImageView iv_msg_face;

    /**
     * Profiles from the response's info section, keyed by user uid. A later entry with the same
     * uid replaces an earlier one, and the map is cleared only when a first page is processed.
     */
    private HashMap<String, InfoEntity> infoMap = new HashMap<String, InfoEntity>();
    /**
     * Rows shown by the adapter. A first page replaces them and a load-more page appends to them.
     */
    private List<AboutMeInfo.AboutMe> list = new ArrayList<AboutMeInfo.AboutMe>();
    private AboutMeListViewAdapter adapter;

    /**
     * These five fields are the reply target. `replyWeibo` sets them and the send button reads
     * them. `about_id` is the paging cursor: the `_id` of the last item of the last full page, or
     * empty when there are no more pages.
     */
    private String weibo_id;
    private String pCommentId = "";
    private String about_id = "";
    private String _id = "";
    private String fid;

    private FinalDb db;
    private String uid;
    /**
     * The emoji-rendered copy of the text being sent, captured at send time because the edit text
     * is cleared before `updateView` reads this field.
     */
    private SpannableString spannableString;
    /**
     * True while the face panel is open. It keeps the global layout listener from hiding the
     * comment bar while the keyboard is down.
     */
    private boolean showFace = false;
    /**
     * Guards the one-time setup of the face pager in `initFaced`.
     */
    private boolean initFaced = false;
    /**
     * The entry currently being replied to. `updateView` finds it again in `list` with `indexOf`,
     * which compares by `equals`.
     */
    private AboutMeInfo.AboutMe aboutMe;
    private String localUid;

    private View view_lodding;
    private View view_nullcontent;
    private View view_failloading;
    private String responseInfo;
    /**
     * Per-account preferences file holding, under the key `"aboutme"`, the raw JSON of the last
     * first page that was fetched.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are assigned before `super.onCreate`, so they are already set when the base
        // class's `onCreate` runs.
        BACK_STATE = true;
        layoutId = R.layout.activity_aboutme;
        activity = this;
        super.onCreate(savedInstanceState);
        // Order matters here. `init` creates the preferences that `initData` reads, and `initView`
        // finds the views that `addListener` and `initData` use.
        init();
        initView();
        addListener();
        initData();
    }

    private void initData() {
        // 如果有缓存先独写缓存
        view_lodding.setVisibility(View.VISIBLE);
        view_failloading.setVisibility(View.GONE);
        view_nullcontent.setVisibility(View.GONE);
        responseInfo = preferences.getString("aboutme", null);
        // With no cache, the loading placeholder is shown and only the network is used. With a
        // cache, it is rendered at once and a fresh first page is still requested. Both calls pass
        // `true`, so whichever `processData` finishes later clears and replaces the rows.
        if (TextUtils.isEmpty(responseInfo)) {
            loaddingData();
            LoadData(true);
        } else {
            processData(responseInfo, true);
            LoadData(true);
        }
    }

    private void init() {
        db = FinalDb.create(this);
        // Every avatar shows `head_default` while loading, for an empty URI and on failure. Images
        // are cached in memory and on disk and decoded as RGB_565, which uses two bytes per pixel
        // instead of the four of ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_default)
                .showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        widthPixels = dm.widthPixels;
        drawWidth = (int) (20 * density);
        // The launching intent must carry a `uid` extra. It is the user whose entries are
        // requested and the owner side of the friend-table lookup in `processData`.
        uid = getIntent().getExtras().getString("uid");
        localUid = StringUtils.getUid();
        // The file name ends with the local uid, so each logged-in account keeps a separate cache.
        preferences = activity.getSharedPreferences("aboutmejson" + StringUtils.getUid(), Context.MODE_PRIVATE);
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText("与我相关");
        rl_aboutme = (RightFinishRelativeLayout) findViewById(R.id.rl_main);
        ptrflv_aboutMe = (PtrListView) findViewById(R.id.ptrflv_aboutMe);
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
        // The `handler` field is initialized while the object is constructed, before `onCreate`,
        // so the adapter receives a non-null handler here and can post messages 200 and 300 to it.
        adapter = new AboutMeListViewAdapter(this, list, infoMap, handler);
        ptrflv_aboutMe.setAdapter(adapter);
        view_lodding = findViewById(R.id.view_lodding);
        view_nullcontent = findViewById(R.id.view_nullcontent);
        view_failloading = findViewById(R.id.view_failloading);

    }

    @SuppressLint({"NewApi", "HandlerLeak"})
    private void addListener() {

        // Runs on every layout pass, including when the soft keyboard resizes the window. This is
        // how the comment bar follows the keyboard.
        rl_aboutme.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect r = new Rect();
                                rl_aboutme
                                        .getWindowVisibleDisplayFrame(r);
                                // This is the height hidden below the visible frame. Example: with
                                // a 1920 px root and a visible frame of 1100 px, heightDiff is 820 and the
                                // keyboard counts as shown. Anything up to 100 px is treated as
                                // closed, unless the face panel is open, which keeps the bar
                                // visible.
                                int heightDiff = rl_aboutme.getRootView()
                                        .getHeight()
                                        - (r.bottom - r.top);
                                if (heightDiff <= 100 && !showFace) {
                                    // 软键盘隐藏了，把View隐藏
                                    ll_comment.setVisibility(View.GONE);
                                } else {
                                    // 软键盘显示了，把View显示
                                    ll_comment.setVisibility(View.VISIBLE);
                                    // Whenever the bar is visible, the edit text is kept focused
                                    // so typed input and face picks go into it.
                                    et_msg.setFocusable(true);
                                    et_msg.requestFocus();
                                }
                            }
                        });

        // 上拉 下拉
        ptrflv_aboutMe.setOnPtrListViewListener(new PtrListView.OnPtrListViewListener() {

            @Override
            public void onRefresh() {
                // A pull from the top reloads the newest page and replaces the rows.
                LoadData(true);
            }

            @Override
            public void onLoadMore() {
                // Load-more passes `false`, so `LoadData` continues from `about_id` or stops when
                // it is empty.
                LoadData(false);
            }

        });
        iv_msg_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager is built on the first tap only. Later calls return at once.
                initFaced();
                if (!showFace) {
                    showFace = true;
                    // The keyboard is hidden first. The panel and the keyboard icon appear 100 ms
                    // later, after the hide request has been issued.
                    hideKeyBoard();
                    PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            iv_msg_face.setBackgroundResource(R.drawable.msg_keyboard2_btn);
                            faceLy.setVisibility(View.VISIBLE);
                        }
                    }, 100);

                } else {
                    showFace = false;
                    iv_msg_face.setBackgroundResource(R.drawable.msg_face_btn);
                    faceLy.setVisibility(View.GONE);
                    // `toggleSoftInput` flips the keyboard's state. Since opening the panel hid
                    // the keyboard, closing the panel normally brings it back.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        et_msg.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the text field always switches from the face panel to the keyboard.
                // Returning `false` lets the EditText still handle the touch for focus and cursor
                // placement.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showFace = false;
                    faceLy.setVisibility(View.GONE);
                    iv_msg_face.setBackgroundResource(R.drawable.msg_face_btn);
                }
                return false;
            }
        });
        bt_sendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sendContent = et_msg.getText().toString();
                // The spans are built before the empty check and kept in a field for `updateView`.
                // The check looks only at the raw text, so whitespace-only input is sent.
                spannableString = ExpressionUtil.getInstance().doFaceText(activity, sendContent, drawWidth, drawWidth);
                if (TextUtils.isEmpty(sendContent)) {
                    UIUtil.toastByText("请输入评论内容", Toast.LENGTH_SHORT);
                } else {

                    LogUtils.d(" uid==" + uid + " weibo_id==" + weibo_id + " pCommentId==" + pCommentId + " fid==" + fid + " sendContent==" + sendContent + "_id==" + _id);
                    // Sends using the state from the last `replyWeibo`. If it was never called,
                    // `weibo_id` and `fid` are still null.
                    PrivatecircleHttp.getInstance().sendWeiBoComment(
                            uid, weibo_id, pCommentId, fid, sendContent, _id, activity, new PrivatecircleHttp.WeiboCallback() {
                                @Override
                                public void weiboFinish(boolean finish) {
                                    // Only on success is the bar closed and the comment added
                                    // locally through message 100. On failure the bar and its text
                                    // stay as they are.
                                    if (finish) {
                                        closeComment();
                                        handler.sendEmptyMessage(100);
                                    }
                                }
                            });
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    updateView();
                    break;

                case 200:
                    showKeyBoard();
                    scrollPosition = msg.arg1;
                    scrollOffset = msg.arg2;
                    scrollList();
                    break;
                case 300:
                    showKeyBoard();
                    scrollPosition = msg.arg1;
                    scrollOffset = msg.arg2;
                    scrollOffset += ll_comment.getHeight();
                    scrollList();
                    break;
            }
        }
    };
    /**
     * The scroll target is kept in fields because `scrollList` reads it 300 ms later. A newer
     * message overwrites it before a pending runnable runs.
     */
    private int scrollPosition;
    private int scrollOffset;

    private void scrollList() {
        // The list height is read after 300 ms, later than `showKeyBoard`'s 100 ms request, so it
        // reflects the layout at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int h = ptrflv_aboutMe.getHeight();
                // Places the row's top at list height minus offset. For example, a 1000 px list
                // with an offset of 420 puts the row's top 580 px below the list's top.
                ptrflv_aboutMe.setSelectionFromTop(scrollPosition, h - scrollOffset);
            }
        }, 300);
    }

    private void showKeyBoard() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_msg, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 100);
    }

    // 隐藏软键盘
    private void hideKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window that holds `et_msg`, using flag 0 (no restrictions).
        inputMethodManager.hideSoftInputFromWindow(et_msg.getWindowToken(), 0);
    }

    public void updateView() {
        // If `list` no longer holds an element equal to the reply target, for instance after a
        // refresh cleared it, nothing is inserted and the list is not redrawn.
        int indexOf = list.indexOf(aboutMe);
        if (indexOf >= 0) {
            AboutMeInfo.AboutMe aboutMe2 = list.get(indexOf);
            AboutMeInfo aboutMeInfo = new AboutMeInfo();
            // `Content` is an inner class, so a throwaway `AboutMeInfo` is created only to serve
            // as its enclosing instance.
            AboutMeInfo.Content newContent = aboutMeInfo.new Content();
            newContent.spannableContent = spannableString;
            newContent.uid = localUid;
            newContent.fid = fid;
            // A null list gets a new list containing only the comment. A non-empty list gets it
            // inserted before its last element: with size 3 it goes in at index 2. An existing
            // empty list receives nothing.
            if (aboutMe2.content == null) {
                aboutMe2.content = new ArrayList<AboutMeInfo.Content>();
                aboutMe2.content.add(0, newContent);
            } else if (aboutMe2.content.size() > 0) {
                aboutMe2.content.add(aboutMe2.content.size() - 1, newContent);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void replyWeibo(String weibo_id, String p_comment_id, String rfid,
                           String fName, String _id, AboutMeInfo.AboutMe dataEntity, int poi) {
        openComment();
        // `openComment` has already cleared the hint, so a call without a name leaves the hint
        // blank.
        if (!TextUtils.isEmpty(fName)) {
            et_msg.setHint("回复" + fName);
        }
        this.weibo_id = weibo_id;
        pCommentId = p_comment_id;
        this.fid = rfid;
        this._id = _id;
        aboutMe = dataEntity;

    }

    public void openComment() {
        // Each opening discards the previous draft and hint before showing the bar and asking for
        // the keyboard.
        et_msg.getText().clear();
        et_msg.setHint("");
        ll_comment.setVisibility(View.VISIBLE);
        ll_comment.setFocusable(true);
        et_msg.requestFocus();
        StringUtils.showSystemKeyBoard(activity);
    }

    // 关闭评论界面
    public void closeComment() {
        // Resetting `showFace` lets the layout listener hide the bar again once the keyboard is
        // gone. The typed text is discarded.
        hideKeyBoard();
        ll_comment.setVisibility(View.GONE);
        showFace = false;
        et_msg.getText().clear();
        faceLy.setVisibility(View.GONE);
    }

    /**
     * Five `FaceFragment` pages, indexes 0 to 4, map in order to the indicator buttons
     * `facePage1BT` through `facePage5BT`.
     */
    private void initFaced() {
        if (!initFaced) {
            initFaced = true;
            faceViewList = new ArrayList<Fragment>();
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
            facePageAdapter = new MyFragmentPagerAdapter(
                    getSupportFragmentManager(), faceViewList);
            facePage.setAdapter(facePageAdapter);
            // With five pages, any limit of four or more keeps every page alive, so swiping never
            // rebuilds a fragment.
            facePage.setOffscreenPageLimit(5);
            facePage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Highlights the selected page's indicator with `page_bg_click` and resets the
                    // other four. Positions outside 0 to 4 change nothing.
                    switch (position) {
                        case 0:
                            facePage1BT
                                    .setBackgroundResource(R.drawable.page_bg_click);
                            facePage2BT.setBackgroundResource(R.drawable.page_bg);
                            facePage3BT.setBackgroundResource(R.drawable.page_bg);
                            facePage4BT.setBackgroundResource(R.drawable.page_bg);
                            facePage5BT.setBackgroundResource(R.drawable.page_bg);
                            break;
                        case 1:
                            facePage1BT.setBackgroundResource(R.drawable.page_bg);
                            facePage2BT
                                    .setBackgroundResource(R.drawable.page_bg_click);
                            facePage3BT.setBackgroundResource(R.drawable.page_bg);
                            facePage4BT.setBackgroundResource(R.drawable.page_bg);
                            facePage5BT.setBackgroundResource(R.drawable.page_bg);
                            break;
                        case 2:
                            facePage1BT.setBackgroundResource(R.drawable.page_bg);
                            facePage2BT.setBackgroundResource(R.drawable.page_bg);
                            facePage3BT
                                    .setBackgroundResource(R.drawable.page_bg_click);
                            facePage4BT.setBackgroundResource(R.drawable.page_bg);
                            facePage5BT.setBackgroundResource(R.drawable.page_bg);
                            break;
                        case 3:
                            facePage1BT.setBackgroundResource(R.drawable.page_bg);
                            facePage2BT.setBackgroundResource(R.drawable.page_bg);
                            facePage3BT.setBackgroundResource(R.drawable.page_bg);
                            facePage4BT
                                    .setBackgroundResource(R.drawable.page_bg_click);
                            facePage5BT.setBackgroundResource(R.drawable.page_bg);
                            break;
                        case 4:
                            facePage1BT.setBackgroundResource(R.drawable.page_bg);
                            facePage2BT.setBackgroundResource(R.drawable.page_bg);
                            facePage3BT.setBackgroundResource(R.drawable.page_bg);
                            facePage4BT.setBackgroundResource(R.drawable.page_bg);
                            facePage5BT
                                    .setBackgroundResource(R.drawable.page_bg_click);
                            break;
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int position) {

                }
            });
        }
    }

    /**
     * `first` requests the newest page and later replaces the rows. Otherwise the request
     * continues after `about_id`. The limit of 8 must match the full-page check in `processData`.
     */
    private void LoadData(final boolean first) {

        if (first) {
            // Load-more is switched off while a first page loads and switched on for a load-more
            // request. `processData` sets the final mode from the result.
            ptrflv_aboutMe.setMode(ptrflv_aboutMe.PULL_FROM_START);
        } else {
            ptrflv_aboutMe.setMode(ptrflv_aboutMe.BOTH);
        }

        String url = URI.getRequestUrl(URI.Address.GETWEIBOABOUTME);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("limit", "8");
        // Example: after a full page, `about_id` holds that page's last `_id` and is sent. If it
        // is empty, no request is made: a toast shows, and 500 ms later load-more stops and is
        // switched off.
        if (!first && !about_id.equals("")) {
            System.out.println("加载更多==about_id===" + about_id);
            params.addQueryStringParameter("about_id", about_id);
        } else if (!first && about_id.equals("")) {
            // 已加载到最后一条数据
            UIUtil.toastByText("没有更多了!", Toast.LENGTH_SHORT);
            PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    ptrflv_aboutMe.stopLoadMore();
                    ptrflv_aboutMe.setMode(ptrflv_aboutMe.PULL_FROM_START);
                }
            }, 500);
            return;
        }
        params.addQueryStringParameter("dataType", "json");
        HttpUtils http = new HttpUtils();
        RequestCallBack<String> callBack = new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("AboutMeActivity-->>" + responseInfo.result);
                if (first) {
                    // Only first pages are cached. Clearing first means the file holds nothing but
                    // the newest `"aboutme"` entry, and `commit` writes it synchronously.
                    preferences.edit().clear().commit();
                    preferences.edit().putString("aboutme", responseInfo.result).commit();
                }
                processData(responseInfo.result, first);
                PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh indicator stops 500 ms later, whether or not parsing has
                        // finished by then.
                        ptrflv_aboutMe.stopRefresh();
                    }
                }, 500);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the shown rows stay. The failure placeholder appears only if nothing
                // is shown.
                ptrflv_aboutMe.stopRefreshFail();
                if (list.size() == 0) {
                    loadFailed();
                }

            }

        };

        HttpHandler<String> httpHandler = http.send(HttpRequest.HttpMethod.GET, url, params, callBack);
        stopHttpHandler();
        addHttpHandler(httpHandler);
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubling single quotes keeps the value inside the quoted SQL literal. For example,
        // `O'Neil` becomes `O''Neil`. `String.valueOf` turns null into the text `"null"`.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 解析请求的返回参数
     *
     * @param responseInfo
     */
    @SuppressLint("NewApi")
    protected void processData(final String responseInfo, final boolean flag) {
        // Only JSON parsing runs in the background. The database lookups, list changes and view
        // updates all happen in `onPostExecute` on the UI thread.
        AsyncTask<Void, Void, AboutMeInfo> mAsyncTask = new AsyncTask<Void, Void, AboutMeInfo>() {
            @Override
            protected AboutMeInfo doInBackground(Void[] parms) {
                AboutMeInfo aboutMeInfo = null;
                try {
                    aboutMeInfo = GsonUtils.jsonTobean(responseInfo,
                            AboutMeInfo.class);
                } catch (Exception e) {
                    // Any exception while parsing becomes a null result, which `onPostExecute`
                    // treats as a load failure.
                    return null;
                }
                return aboutMeInfo;
            }

            @Override
            protected void onPostExecute(AboutMeInfo aboutMeInfo) {
                // A null result comes from a parse failure. It shows the failure placeholder, here
                // on the UI thread, and the mode falls back to refresh only.
                if (aboutMeInfo == null) {
                    loadFailed();
                    ptrflv_aboutMe.setMode(ptrflv_aboutMe.PULL_FROM_START);
                } else if ("0".equals(aboutMeInfo.code)) {
                    // A first page clears both collections before adding, so a refresh replaces
                    // rather than appends.
                    if (flag) {
                        infoMap.clear();
                        list.clear();
                    }
                    // 处理info
                    List<InfoEntity> infos = aboutMeInfo.data.info;
                    if ((infos != null) && (infos.size() > 0)) {
                        for (InfoEntity info : infos) {
                            // 查询好友列表数据库对应备注
                            List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class,
                                    "uid = '" + escapeSql(uid) + "' and fid='" + escapeSql(info.getUid()) + "' and type in ('1','2','3','5')");
                            if (flist != null && flist.size() > 0) {
                                FriendEntity friendEntity = flist.get(0);
                                info.setNickname(StringUtils.getUsername(friendEntity));
                            }
                            infoMap.put(info.getUid(), info);
                        }
                    }
                    // 处理list
                    List<AboutMeInfo.AboutMe> aboutMes = aboutMeInfo.data.list;
                    List<AboutMeInfo.AboutMe> tempList = new ArrayList<AboutMeInfo.AboutMe>();
                    if ((aboutMes != null) && (aboutMes.size() > 0)) {
                        for (AboutMeInfo.AboutMe aboutMe : aboutMes) {
                            // Entries without a `wb` object are not added to the rows. They still
                            // count toward the page size below.
                            if (aboutMe.wb != null) {
                                // `xmlToString` returns null for null input or a parse error. In
                                // that case the text becomes an empty string and no spans are set.
                                String paserWb = xmlToString(aboutMe.wb.content);
                                if (!TextUtils.isEmpty(paserWb)) {
                                    aboutMe.wb.content = paserWb;
                                    SpannableString ssWeibo = ExpressionUtil.getInstance().doFaceText(AboutMeActivity.this, aboutMe.wb.content, drawWidth, drawWidth);
                                    aboutMe.wb.spannableContent = ssWeibo;
                                } else {
                                    aboutMe.wb.content = "";
                                }
                                String paserWbCont = xmlToString(aboutMe.wb_content);
                                if (!TextUtils.isEmpty(paserWbCont)) {
                                    aboutMe.wb_content = paserWbCont;
                                    SpannableString ssCont = ExpressionUtil.getInstance().doFaceText(AboutMeActivity.this, aboutMe.wb_content, drawWidth, drawWidth);
                                    aboutMe.spannableContent = ssCont;
                                } else {
                                    // Here `paserWbCont` is null or empty, so `wb_content` takes
                                    // that value and `spannableContent` is left unset.
                                    aboutMe.wb_content = paserWbCont;
                                }
                                //通过转发对象属性的content 进行 解析出对应文本  自己的评论解析出对内容
                                List<AboutMeInfo.Content> commentContents = aboutMe.content;
                                if (commentContents != null && commentContents.size() > 0) {
                                    for (AboutMeInfo.Content content : commentContents) {
                                        // 跳过空的和已删除的评论
                                        if (content != null
                                                && (!"".equals(content.content)
                                                || !"0".equals(content.fid) || !"0".equals(content.uid)
                                                || 0 != content.time)) {
                                            String paserCon = xmlToString(content.content);
                                            if (!TextUtils.isEmpty(paserCon)) {
                                                content.content = paserCon;
                                                SpannableString ssCon = ExpressionUtil.getInstance().doFaceText(AboutMeActivity.this, content.content, drawWidth, drawWidth);
                                                content.spannableContent = ssCon;
                                            } else {
                                                content.content = paserCon;
                                            }
                                        }
                                    }
                                }
                                tempList.add(aboutMe);
                            }
                        }
                        // A page of exactly 8 raw items sets the cursor to the last item's `_id`,
                        // even if that item had no `wb` and was dropped. For example, 8 returned
                        // with 2 dropped adds 6 rows and still sets the cursor. A shorter page
                        // ends paging.
                        if (aboutMes.size() == 8) {
                            about_id = aboutMes.get(aboutMes.size() - 1)._id;
                            System.out.println("赋值==about_id===" + about_id);
                        } else {
                            about_id = "";
                        }
                        list.addAll(tempList);
                        System.out.println("tempList+-------" + tempList);
                        // If no rows remain after merging, the empty placeholder shows and
                        // load-more is switched off.
                        if (list.size() == 0) {
                            nullContent();
                            ptrflv_aboutMe.setMode(ptrflv_aboutMe.PULL_FROM_START);
                        } else {
                            // Load-more is offered only from 5 rows on. For example, a first page
                            // that yields 4 usable rows switches it off.
                            if (list.size() < 5) {
                                ptrflv_aboutMe.setMode(ptrflv_aboutMe.PULL_FROM_START);
                            } else {
                                ptrflv_aboutMe.setMode(ptrflv_aboutMe.BOTH);
                            }
                            loadFinished();
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        if (list.size() == 0) {
                            nullContent();
                        }
                        ptrflv_aboutMe.setMode(ptrflv_aboutMe.PULL_FROM_START);
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        };
        // On API 11 and above the task runs on the application's executor. Older versions use the
        // default `execute`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAsyncTask.executeOnExecutor(PhoneApplication.executorMian);
        } else {
            mAsyncTask.execute();
        }

    }

    // 加载数据
    public void loaddingData() {
        // Each of these four helpers passes the same three placeholder views to the matching
        // `PlaceHolder` method, which decides which one is visible.
        PlaceHolder.loaddingData(view_lodding, view_nullcontent, view_failloading);
    }

    // 空数据
    public void nullContent() {
        PlaceHolder.nullContent(view_lodding, view_nullcontent, view_failloading);

    }

    // 加载失败
    public void loadFailed() {
        PlaceHolder.loadFailed(view_lodding, view_nullcontent, view_failloading);
    }

    // 加载完成
    public void loadFinished() {
        PlaceHolder.loadFinished(view_lodding, view_nullcontent, view_failloading);
    }

    /**
     * Builds a new pull parser for each call and lets `MsgContentResp` extract the text. Null
     * input or any exception yields null, which callers treat as empty text.
     */
    private String xmlToString(String str) {
        String content = null;
        if (str != null) {
            try {
                XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
                        .newInstance();
                XmlPullParser parser = xmlPullParserFactory.newPullParser();
                parser.setInput(new StringReader(str));
                MsgContentResp msgContentResp = new MsgContentResp();
                content = msgContentResp.httpCallBack(parser);
            } catch (Exception e) {

            }
        }
        return content;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only `ACTION_DOWN` is checked. A touch judged outside the bar clears the draft and
        // closes the bar, face panel and keyboard, and the event is still dispatched normally
        // afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(event)) {
                et_msg.getText().clear();
                ll_comment.setVisibility(View.GONE);
                showFace = false;
                iv_msg_face.setBackgroundResource(R.drawable.msg_face_btn);
                faceLy.setVisibility(View.GONE);
                hideKeyBoard();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only the bar's top-left corner is compared, using strict inequalities. With the bar's corner
     * at (0, 1500), a touch at (300, 1600) counts as inside and keeps it open, while a touch at
     * (300, 800) returns `true`.
     */
    public boolean isShouldHideInput(MotionEvent event) {
        int[] l = {0, 0};
        ll_comment.getLocationInWindow(l);
        int left = l[0];
        int top = l[1];
        if (event.getX() > left && event.getY() > top) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void leftClick() {
        // When this is the only running activity (count of 1 or fewer), `CenterActivity` is
        // started before finishing, so leaving this screen opens it.
        if (StringUtils.getRunningActivityNum(AboutMeActivity.this) <= 1) {
            Intent intent = new Intent();
            intent.setClass(AboutMeActivity.this, CenterActivity.class);
            startActivity(intent);
        }
        hideKeyBoard();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the top-left button: `CenterActivity` opens when this is the
        // only running activity, then the keyboard is hidden and the screen finishes.
        if (StringUtils.getRunningActivityNum(AboutMeActivity.this) <= 1) {
            Intent intent = new Intent();
            intent.setClass(AboutMeActivity.this, CenterActivity.class);
            startActivity(intent);
        }
        hideKeyBoard();
        finish();
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public int getWidthPixels() {
        return widthPixels;
    }

    public void setWidthPixels(int widthPixels) {
        this.widthPixels = widthPixels;
    }

    public int getDrawWidth() {
        return drawWidth;
    }

    public void setDrawWidth(int drawWidth) {
        this.drawWidth = drawWidth;
    }

    public EditText getEt_msg() {
        return et_msg;
    }

    public void setEt_msg(EditText et_msg) {
        this.et_msg = et_msg;
    }

    @Override
    protected void onResume() {
        // Each resume cancels the tagged notification, resets the per-account private-circle
        // counter to 0 and sends two broadcasts, the first carrying type `"19"`.
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel("id10000_notice", 4);
        StringUtils.setPrefsInt(
                "private_circle_uid_count" + StringUtils.getUid(), 0);
        Intent intent1 = new Intent();
        intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
        intent1.putExtra("type", "19");
        sendBroadcast(intent1);
        Intent intent2 = new Intent();
        intent2.setAction("com.id10000.ui.privatecircle.PrivateCircleHomeActivity.PrivateCircleBroadcastReciever");
        sendBroadcast(intent2);
        super.onResume();
    }
}
