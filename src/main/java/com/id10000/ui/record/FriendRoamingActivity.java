/*
 * Shows a paged, searchable history of messages between the user uid and the friend fid, fetched
 * through FriendHttp with the current search text and a page size of ten. Each response reaches
 * setList, which stores the list and posts the total record count as the message code to the
 * handler. The handler computes the page count, prepares each entry for display (emoticon spans
 * for text, duration and local path for voice clips, a shortened date prefix), enables or disables
 * the paging arrows and refreshes the adapter. Voice clips not yet on disk are downloaded into a
 * per-user record folder, and each download handle is kept so onDestroy can cancel it. A
 * speaker/earpiece toggle switches the AudioManager mode, which onDestroy puts back to normal.
 */
package com.id10000.ui.record;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.FriendRoamingAdapter;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.http.FriendHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.record.entity.RecordMsgEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 聊天记录页面
 */
public class FriendRoamingActivity extends BaseActivity {

    /**
     * Flipped between normal and in-call mode by the speakonLy click and by showSpeakonTip;
     * onDestroy restores normal mode with the speaker on.
     */
    private AudioManager audioManager;
    private LinearLayout speakonLy;
    private ImageView speakon_img;
    private TextView speakon_text;

    /**
     * Read once in onCreate; width and density go to the adapter, and density also sizes the
     * emoticons.
     */
    private int widthPixels;
    private int heightPixels;
    private float density;

    private String uid; //用户id

    private String fid; //好友id

    private EditText et_search;//搜索框
    private Button bt_clear;
    private ImageView bt_find;

    private EditText et_page; //当前页码输入框
    private TextView et_page2;//当前页码输入框
    private TextView tv_pagecount;//总页码
    private TextView tv_pagecount2;//总页码
    private ListView lv_list;

    private ImageView iv_page_tofirst;
    private ImageView iv_page_tolast;
    private ImageView iv_page_left;
    private ImageView iv_page_rigth;

    private LinearLayout ll_page_tofirst;
    private LinearLayout ll_page_tolast;
    private LinearLayout ll_page_left;
    private LinearLayout ll_page_rigth;

    private LinearLayout ll_1; //显示当前页码部分
    private LinearLayout ll_2; //编辑当前页码部分
    private Button delBT;
    private Button sureBT;

    /**
     * Page size sent with every request and the divisor used by the handler to turn the record
     * total into pageCount.
     */
    private int numCount = 10; //每页可显示的个数
    /**
     * Pages are numbered from 1; the value 0 means "not chosen yet", and the handler replaces it
     * with the last page once the total is known.
     */
    private int pageInt = 0; //当前显示的页码
    private int pageCount = 0; //总页数

    private FriendRoamingAdapter adapter;
    /**
     * Replaced wholesale by setList; the handler decorates its entries in place before handing it
     * to the adapter.
     */
    private List<RecordMsgEntity> list = new ArrayList<RecordMsgEntity>();

    private FinalDb db;

    private UserEntity userEntity;

    /**
     * Emoticon edge length in pixels, computed from density in onCreate.
     */
    private int drawWidth;
    /**
     * String resource id for the back label, 0 when the intent has no such extra.
     */
    private int leftText;

    /**
     * df gives today's date in year-month-day form; the handler compares it with each record's
     * date string to decide whether a date prefix is needed.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat df2 = new SimpleDateFormat("MM-dd");
    String date;

    /**
     * Folder that caches voice clips; a clip's file name is the last path segment of its URL.
     */
    String mFileDirName = ContentValue.PATH + StringUtils.getUid() + File.separator + "record";

    /**
     * Reused only to read clip durations in the handler and its download callbacks; released in
     * onDestroy.
     */
    private MediaPlayer mPlayer;

    public String fnickname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras, activity and layoutId are all assigned before super.onCreate, and
        // findViewById and the database are only used after it returns.
        uid = getIntent().getStringExtra("uid");
        fid = getIntent().getStringExtra("fid");
        fnickname = getIntent().getStringExtra("nickname");
        leftText = getIntent().getIntExtra("leftText", 0);
        activity = this;
        layoutId = R.layout.activity_friend_roaming;
        super.onCreate(savedInstanceState);
        db = FinalDb.create(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;

        // For example, a density of 2.0 gives 68 pixels.
        drawWidth = (int) (34 * density); //设置表情宽高

        mPlayer = new MediaPlayer();
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // options is not declared here; the configured image options are passed to the adapter in
        // initData.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.img_load)      //预加载图片
                .showImageForEmptyUri(R.drawable.img_fail) //url为空或是错误的时候,显示的图片
                .showImageOnFail(R.drawable.img_fail)       //图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                        //是否缓存到内存
                .cacheOnDisk(true)                          //是否缓存到外存
                .considerExifParams(true)                   //是否考虑JPEG图像EXIF参数(旋转,翻转)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)      //设置图像的拉伸模式
                .bitmapConfig(Bitmap.Config.RGB_565)        //设置图片的解码类型
                .build();

        // Order matters: initData uses lv_list and et_search from initView, and its first request
        // reads the search box text.
        initView();
        initData();
        initListener();
    }

    /**
     * Binds the paging controls, the page editor, the search bar and the speaker toggle, routing
     * their clicks to this activity's onClick; the clear button starts hidden until the search box
     * holds text.
     */
    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(leftText);
        top_content.setText(R.string.talkRecord);
        et_page = (EditText) findViewById(R.id.et_page);
        tv_pagecount = (TextView) findViewById(R.id.tv_pagecount);
        lv_list = (ListView) findViewById(R.id.lv_list);

        iv_page_tofirst = (ImageView) findViewById(R.id.iv_page_tofirst);
        iv_page_tolast = (ImageView) findViewById(R.id.iv_page_tolast);
        iv_page_left = (ImageView) findViewById(R.id.iv_page_left);
        iv_page_rigth = (ImageView) findViewById(R.id.iv_page_rigth);

        ll_1 = (LinearLayout) findViewById(R.id.ll_1);
        ll_2 = (LinearLayout) findViewById(R.id.ll_2);
        delBT = (Button) findViewById(R.id.delBT);

        et_page2 = (TextView) findViewById(R.id.et_page2);
        tv_pagecount2 = (TextView) findViewById(R.id.tv_pagecount2);
        sureBT = (Button) findViewById(R.id.sureBT);

        ll_page_tofirst = (LinearLayout) findViewById(R.id.ll_page_tofirst);
        ll_page_tolast = (LinearLayout) findViewById(R.id.ll_page_tolast);
        ll_page_left = (LinearLayout) findViewById(R.id.ll_page_left);
        ll_page_rigth = (LinearLayout) findViewById(R.id.ll_page_rigth);

        speakonLy = (LinearLayout) findViewById(R.id.speakonLy);
        speakon_img = (ImageView) findViewById(R.id.speakon_img);
        speakon_text = (TextView) findViewById(R.id.speakon_text);

        et_search = (EditText) findViewById(R.id.et_search);
        bt_find = (ImageView) findViewById(R.id.bt_find);
        bt_clear = (Button) findViewById(R.id.bt_clear);
        bt_find.setOnTouchListener(new ButtonTouchListener());

        et_page.setOnClickListener(this);
        sureBT.setOnClickListener(this);
        delBT.setOnClickListener(this);
        ll_page_left.setOnClickListener(this);
        ll_page_rigth.setOnClickListener(this);
        speakonLy.setOnClickListener(this);
        bt_clear.setOnClickListener(this);
        ll_page_tofirst.setOnClickListener(this);
        ll_page_tolast.setOnClickListener(this);
        bt_clear.setVisibility(View.INVISIBLE);
    }

    public void controlView(String addpermit, String addquestion, String addanswer) {

    }

    /**
     * Looks up the current user's stored profile by uid only to give the adapter a nickname; when
     * none is stored an empty UserEntity is used instead.
     */
    private void initData() {
        date = df.format(new Date());

        // Doubles single quotes because uid is concatenated inside a quoted literal in the where
        // clause; a null uid turns into the text null there.
        String safeUid = uid == null ? null : uid.replace("'", "''");
        List<UserEntity> userEntities = db.findAllByWhere(UserEntity.class, "uid = '" + safeUid + "'");
        if (userEntities != null && userEntities.size() > 0) {
            userEntity = userEntities.get(0);
        } else {
            userEntity = new UserEntity();
        }
        adapter = new FriendRoamingAdapter(list, uid, userEntity.getNickname(), fnickname, widthPixels, density, db, this, options);
        lv_list.setAdapter(adapter);

        // pageInt is still 0 at this point, so the first response makes the handler jump to the
        // last page.
        updateList(pageInt);
    }

    /**
     * Stores the page number and mirrors it in the page box so the two stay in step.
     */
    public void setPageInt(int pageInt) {
        this.pageInt = pageInt;
        et_page.setText(pageInt + "");
    }

    /**
     * 获取聊天记录
     *
     * @param pageInt 页码
     */
    public void updateList(int pageInt) {
        // Each request carries the search box text, so paging stays within the current search
        // results.
        FriendHttp.getInstance().getRecordMsg(uid, fid, pageInt, numCount, et_search.getText().toString(), db, this);
    }

    /**
     * 获取当前页码的聊天记录
     */
    public void updateList2() {
        // Unlike updateList, this reloads the page held in the pageInt field rather than a passed
        // page.
        FriendHttp.getInstance().getRecordMsg2(uid, fid, pageInt, numCount, et_search.getText().toString(), db, this);
    }

    /**
     * 获取聊天记录
     *
     * @param pageInt 页码
     */
    public void updateListToFirst(int pageInt) {
        // Same request as updateList; a separate entry point used by the first-page button.
        FriendHttp.getInstance().getRecordMsg(uid, fid, pageInt, numCount, et_search.getText().toString(), db, this);
    }

    /**
     * 获取聊天记录
     *
     * @param pageInt 页码
     */
    public void updateListToLast(int pageInt) {
        // Same request as updateList; used by the last-page button with pageInt already set to
        // pageCount.
        FriendHttp.getInstance().getRecordMsg(uid, fid, pageInt, numCount, et_search.getText().toString(), db, this);
    }

    private void initListener() {
        bt_find.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the search box is non-empty.
                if (StringUtils.isNotEmpty(s.toString())) {
                    bt_clear.setVisibility(View.VISIBLE);
                } else {
                    bt_clear.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_find:
                // A new search resets pageInt to 0, so the handler lands on the last page of the
                // matches.
                pageInt = 0;
                updateList(pageInt);
                break;
            case R.id.bt_clear:
                et_search.setText("");
                break;
            case R.id.speakonLy:
                // Normal mode switches to in-call with the speaker off; any other mode switches
                // back to normal with the speaker on, and the icon and label follow.
                if (audioManager.getMode() == AudioManager.MODE_NORMAL) { //如果是普通模式
                    audioManager.setMode(AudioManager.MODE_IN_CALL); //设置成听筒模式
                    audioManager.setSpeakerphoneOn(false);
                    speakon_img.setImageResource(R.drawable.speakoff);
                    speakon_text.setText(R.string.audio_call);
                } else { //如果不是普通模式
                    audioManager.setMode(AudioManager.MODE_NORMAL);//设置成普通模式
                    audioManager.setSpeakerphoneOn(true);
                    speakon_img.setImageResource(R.drawable.speakon);
                    speakon_text.setText(R.string.audio_normal);
                }
                break;
            case R.id.ll_page_tofirst:
                // Pages start at 1, so this always requests the first page.
                pageInt = 1;
                updateListToFirst(pageInt);
                break;
            case R.id.ll_page_left:
                // pageInt itself is not changed here; the handler only makes this control
                // clickable when pageInt is above 1.
                updateList(pageInt - 1);
                break;
            case R.id.et_page:
                // Swaps the page label row for the edit row, prefilled with the current page
                // number.
                ll_1.setVisibility(View.GONE);
                ll_2.setVisibility(View.VISIBLE);
                et_page2.setText(pageInt + "");
                et_page2.setFocusable(true);
                et_page2.requestFocus();
                break;
            case R.id.ll_page_rigth:
                updateList(pageInt + 1);
                break;
            case R.id.ll_page_tolast:
                // The label holds the last value the handler wrote, so this page number equals
                // pageCount.
                pageInt = Integer.parseInt(tv_pagecount.getText().toString());
                updateListToLast(pageInt);
                break;
            case R.id.delBT:
                // Builds a confirmation dialog; only its confirm button clears the record through
                // FriendHttp, and both buttons dismiss it.
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                final AlertDialog dialog = builder.create();
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
                Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
                Button sureBT = (Button) view.findViewById(R.id.sureBT);
                TextView title = (TextView) view.findViewById(R.id.title);
                TextView message = (TextView) view.findViewById(R.id.message);
                title.setText(R.string.deltalkRecord);
                title.setVisibility(View.VISIBLE);
                message.setText(R.string.deltalkRecordcontent);
                sureBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        FriendHttp.getInstance().clearRecordMsg(uid, fid, db, FriendRoamingActivity.this);
                    }
                });
                cancelBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
                // The back key cancels the dialog but a touch outside it does not.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                dialog.show();
                // The content view is set after show(), once the dialog's window has been created.
                // setLayout makes it full width with its height wrapping the content.
                dialog.setContentView(view);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
            case R.id.sureBT:
                // Closes the editor, then jumps only when the typed page differs from pageInt and
                // is at most pageCount; with pageCount 5, typing 7 shows a toast and leaves the
                // page unchanged.
                ll_1.setVisibility(View.VISIBLE);
                ll_2.setVisibility(View.GONE);
                String page = et_page2.getText().toString();
                if (StringUtils.isNotEmpty(page) && pageInt != Integer.valueOf(page)) {
                    if (Integer.valueOf(page) <= pageCount) {
                        pageInt = Integer.valueOf(page);
                        updateList(pageInt);
                    } else {
                        UIUtil.toastById(activity, R.string.selectpage, Toast.LENGTH_SHORT);
                    }
                }
                // Returns focus to the page box and hides the soft keyboard opened for editing.
                et_page.setFocusable(true);
                et_page.requestFocus();
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(getWindow().peekDecorView()
                        .getWindowToken(), 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open page editor; only when the label row is showing does it finish
        // the activity.
        if (ll_1.getVisibility() == View.GONE) {
            ll_1.setVisibility(View.VISIBLE);
            ll_2.setVisibility(View.GONE);
            et_page.setFocusable(true);
            et_page.requestFocus();
        } else {
            finish();
        }
    }

    @Override
    protected void leftClick() {
        finish();
    }

    @Override
    protected void rightClick() {

    }

//    handle网络请求的响应结果

    /**
     * 刷新RecordMsgList
     *
     * @param list  聊天记录
     * @param total 记录总数
     */
    public void setList(List<RecordMsgEntity> list, int total) {
        // Posting the total as msg.what hands the rest of the work to the handler, which was
        // created with the activity and so runs on its main thread.
        this.list = list;
        handler.sendEmptyMessage(total);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int row = msg.what;
            // Ceiling division: 23 records at 10 per page give 3 pages, 20 give 2, and 0 give 0.
            pageCount = (row % numCount == 0 ? (row / numCount) : (row / numCount + 1));
            // Picks the last page after a fresh load or search; with no records both checks leave
            // pageInt at 0.
            if (pageInt == 0) {
                pageInt = pageCount;
            }
            if (row == 0) {
                pageInt = 0;
            }
            if (list != null && list.size() > 0) {
                for (final RecordMsgEntity entity : list) {
                    // Types 0, 20 and 30 are treated as text; emoticon codes in the content become
                    // image spans drawWidth pixels square.
                    if ("0".equals(entity.getType()) || "20".equals(entity.getType()) || "30".equals(entity.getType())) {
                        if (entity.getContent() != null) {
                            String content = entity.getContent();
                            SpannableString ss = ExpressionUtil.getInstance().doFaceText(FriendRoamingActivity.this, content, drawWidth, drawWidth);
                            entity.setSpannableContent(ss);
                        }
                    } else if ("5".equals(entity.getType())) {
                        String filepath = entity.getUrl();
                        if (StringUtils.isNotEmpty(filepath)) {
                            // Takes the part after the last slash, so a URL ending in x/y/z.amr is
                            // cached as z.amr.
                            String filename = filepath.split("/")[filepath.split("/").length - 1];
                            File file = new File(mFileDirName + File.separator + filename);
                            if (file.exists()) {
                                try {
                                    mPlayer.reset();
                                    mPlayer.setDataSource(mFileDirName + File.separator + filename);
                                    mPlayer.prepare();
                                    // Duration in whole seconds with a floor of 1: 400 ms reads as
                                    // 1 and 2500 ms as 2.
                                    int seconds = mPlayer.getDuration() / 1000 < 1 ? 1 : mPlayer.getDuration() / 1000;
                                    entity.setFilesize(seconds + "");
                                    entity.setTarget(mFileDirName + File.separator + filename);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Creates the cache folder so the download has somewhere to write.
                                File mFileDir = new File(mFileDirName);
                                if (!mFileDir.exists()) {
                                    mFileDir.mkdirs();
                                }

                                HttpUtils http = new HttpUtils();
                                // The download handle is registered so stopHttpHandler can cancel
                                // it if the activity closes first.
                                addHttpHandler(http.download(filepath, mFileDirName + File.separator + filename,
                                        new RequestCallBack<File>() {

                                            @Override
                                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                                // On success the clip is measured the same way as a
                                                // cached one; if the result file is missing,
                                                // duration and path are blanked.
                                                File downloaded = responseInfo.result;
                                                if (downloaded.exists()) {
                                                    try {
                                                        mPlayer.reset();
                                                        mPlayer.setDataSource(downloaded.getPath());
                                                        mPlayer.prepare();
                                                        int seconds = mPlayer.getDuration() / 1000 >= 1 ? mPlayer.getDuration() / 1000 : 1;
                                                        entity.setFilesize(seconds + "");
                                                        entity.setTarget(downloaded.getPath());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    entity.setFilesize("");
                                                    entity.setTarget("");
                                                }
                                                // The entity was updated in place, so refreshing the
                                                // adapter on the UI thread is enough to show the new
                                                // duration.
                                                PhoneApplication.getInstance().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (adapter != null) {
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(HttpException error, String msg) {
                                                // On failure duration and path are blanked and the
                                                // rows are refreshed the same way.
                                                entity.setFilesize("");
                                                entity.setTarget("");
                                                PhoneApplication.getInstance().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (adapter != null) {
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                });
                                            }
                                        }));
                            }
                        }
                    }
                    // Records not dated today get a date prefix on their time: the same year keeps
                    // only the part after the year, such as MM-dd, and another year keeps the full
                    // date; strings of five characters or fewer are left alone.
                    String edate = entity.getDate();
                    if (!date.equals(edate)) {
                        if (date.length() > 5 && edate.length() > 5) {
                            if (date.substring(0, 4).equals(edate.substring(0, 4))) {
                                entity.setTime(edate.substring(5, edate.length()) + " " + entity.getTime());
                            } else {
                                entity.setTime(edate + " " + entity.getTime());
                            }
                        }
                    }
                }
            }
            // First-page and previous are active only when pageInt lies between 2 and pageCount.
            if (pageInt > 1 && pageInt <= pageCount) {
                ll_page_tofirst.setClickable(true);
                ll_page_left.setClickable(true);
                iv_page_left.setBackgroundResource(R.drawable.page_toleft_on);
                iv_page_tofirst.setBackgroundResource(R.drawable.page_tofirst_on);
            } else {
                ll_page_tofirst.setClickable(false);
                ll_page_left.setClickable(false);
                iv_page_left.setBackgroundResource(R.drawable.page_toleft_off);
                iv_page_tofirst.setBackgroundResource(R.drawable.page_tofirst_off);
            }
            // Next and last-page are inactive at or past the last page; with no records pageInt
            // and pageCount are both 0, so they are inactive too.
            if (pageInt >= pageCount) {
                ll_page_tolast.setClickable(false);
                ll_page_rigth.setClickable(false);
                iv_page_rigth.setBackgroundResource(R.drawable.page_toright_off);
                iv_page_tolast.setBackgroundResource(R.drawable.page_tolast_off);
            } else {
                ll_page_tolast.setClickable(true);
                ll_page_rigth.setClickable(true);
                iv_page_rigth.setBackgroundResource(R.drawable.page_toright_on);
                iv_page_tolast.setBackgroundResource(R.drawable.page_tolast_on);
            }
            et_page.setText(pageInt + "");
            tv_pagecount.setText(pageCount + "");
            tv_pagecount2.setText(pageCount + "");

            // After refreshing, the list scrolls to its last row.
            adapter.setList(list);
            adapter.notifyDataSetChanged();
            lv_list.setSelection(adapter.getCount());
        }
    };

    //    取消网络请求
    private List<HttpHandler> httpHandlerList = new ArrayList<HttpHandler>();

    @Override
    public void addHttpHandler(HttpHandler httpHandler) {
        httpHandlerList.add(httpHandler);
    }

    @Override
    public void stopHttpHandler() {
        // Removing through the iterator empties the list while walking it without a
        // ConcurrentModificationException.
        for (Iterator<HttpHandler> iterator = httpHandlerList.iterator(); iterator.hasNext(); ) {
            HttpHandler httpHandler = iterator.next();
            httpHandler.cancel();
            iterator.remove();
        }
    }

    @Override
    protected void onDestroy() {
        // Restores normal audio with the speaker on and stops the adapter's playback.
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);//恢复普通模式
            audioManager.setSpeakerphoneOn(true);//打开扬声器
            if (adapter != null) {
                adapter.releaseMediaPlay();
            }
        }
        // Downloads are cancelled before the player is released, since their callbacks call
        // mPlayer.
        stopHttpHandler();
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * With a wired headset it only shows a tip and leaves the toggle hidden; otherwise it shows
     * the toggle and sets its icon and label to match the current mode.
     */
    public void showSpeakonTip() {
        if (audioManager.isWiredHeadsetOn()) {
            UIUtil.toastTipById(activity, R.string.mode_wired, Toast.LENGTH_SHORT);
        } else {
            speakonLy.setVisibility(View.VISIBLE);
            if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {//通话模式
                UIUtil.toastTipById(activity, R.string.mode_call, Toast.LENGTH_SHORT);

                audioManager.setMode(AudioManager.MODE_IN_CALL);//打开通话模式
                speakon_img.setImageResource(R.drawable.speakoff);
                speakon_text.setText(R.string.audio_call);
            } else {
                UIUtil.toastTipById(activity, R.string.mode_normal, Toast.LENGTH_SHORT);

                audioManager.setMode(AudioManager.MODE_NORMAL);
                speakon_img.setImageResource(R.drawable.speakon);
                speakon_text.setText(R.string.audio_normal);
            }
        }
    }

    /**
     * Hides the speaker toggle again.
     */
    public void hideSpeakon() {
        speakonLy.setVisibility(View.GONE);
    }

    /**
     * 点击空白位置 隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every touch-down the keyboard is hidden unless isShouldHideInput says otherwise; the
        // event is still passed on normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSystemKeyBoard();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判定是否隐藏
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns false only when the focused view is the clear button and the touch falls inside
        // its on-screen bounds; every other case returns true.
        if ((v != null) && v.getId() == R.id.bt_clear) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击清除按钮的事件，不隐藏
                return false;
            } else {
                return true;
            }
        }
        // 焦点不在清除按钮上时隐藏
        return true;
    }

    /**
     * 隐藏系统键盘
     */
    public void hideSystemKeyBoard() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skips hiding when no view has focus or the focused view has no window token.
        if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

}
