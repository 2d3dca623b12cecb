/*
 * Edits a memo as rich text whose model is the list of MemoMsgEntity entries: the EditText holds
 * typed text mixed with tokens such as "<i>3</i>", "<v>3</v>" or "<f>3</f>", where the number
 * indexes into that list and an ImageSpan bitmap covers the whole token. Pictures and files come
 * back through onActivityResult, and voice comes from a hold-to-record button driven by the touch
 * listener, dispatchTouchEvent and two rebound springs; each adds an entry to the list and inserts
 * its token at the cursor. updateLoadDate rebuilds the whole text from the list, and
 * setSpanClickable then puts click handlers on the first and last character of each token. Leaving
 * saves a draft row in FinalDb, while the save button goes through getBuilder, which uploads local
 * files one at a time via updateLoad and then sends the memo. initDate and initListener run only
 * after the first layout pass, because every bitmap is drawn to the measured editor width.
 */
package com.id10000.ui.notice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.MemoHeadPopupWindow;
import com.id10000.db.entity.MemoEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.GLFont;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.photo.ImageUtils;
import com.id10000.frame.photo.PhotoUtils;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.http.MemoHttp;
import com.id10000.httpCallback.MemoResp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.CameraPreviewActivity;
import com.id10000.ui.file.FileListActivity;
import com.id10000.ui.file.FilePreviewActivity;
import com.id10000.ui.notice.entity.MemoFileEntity;
import com.id10000.ui.notice.entity.MemoMsgEntity;
import com.id10000.ui.notice.entity.MemoUtils;
import com.id10000.ui.photo.PhotoUploadActivity;
import com.id10000.ui.viewimage.ImageTouchActivity;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MemoAddActivity extends BaseActivity {

    String TAG = "MemoAdd2Activity";

    private RelativeLayout rl_memo;
    private LinearLayout ll_container,ll_record;
    private LinearLayout ll_camera, ll_picture, ll_file, ll_record_bt;
    private RelativeLayout rl_record_level,rl_delete_quan;
    private ImageView iv_record_level1, iv_record_level2, iv_record_level3, iv_record_level4,iv_record_level5,iv_record_level6;
    private ImageButton iv_record;
    private EditText et_content;
    /**
     * Set to true in dispatchTouchEvent when a move goes right of or below the press point while
     * no recording is active.
     */
    private boolean isClick; //点击事件
    /**
     * Time of the last ACTION_DOWN outside recording; an ACTION_UP within 1000 ms of it puts the
     * click spans back so the tap can open a token.
     */
    long time;
    /**
     * Screen coordinates of that press; ACTION_UP and ACTION_MOVE measure the drag from them.
     */
    float lastRawX;
    float lastRawY;
    /**
     * Last position and count passed to updateLoad; the cancel-upload button hands them to
     * updateLoadFail so the prompt can report how many files are left.
     */
    int positions;
    int counts;
    /**
     * 0 creates a new memo; 1 edits the MemoEntity passed as the "entity" extra, and only that
     * path reads memoEntity.
     */
    private int memoType;//记录传来的intent种类
    private MemoEntity memoEntity;
    private TextView tv_record_title,tv_record_time;
    private ImageView iv_delete_laji,iv_line;
    private Button bt_sava;
    private MediaPlayer mPlayer;
    /**
     * Written by setSpanClickable with the end offset of the last token it processed.
     */
    private int spanEnd = 0;//获取上次点击的终点

    //动画效果
    boolean canStartVoice = false;
    /**
     * spring scales the record button down as its value goes toward 1, and spring2 grows the
     * delete circle; both are read in the listeners set up in initListener.
     */
    private SpringSystem springSystem = SpringSystem.create();
    private Spring spring = springSystem.createSpring();
    private Spring spring2 = springSystem.createSpring();

    //语音动画
    private boolean sendRecord = true;
    private MediaRecorder mRecorder = null;
    private String mFileName = null;
    /**
     * recordRunnable reposts itself on recordHandler every 200 ms while recording, and stopVoice
     * removes it.
     */
    private Handler recordHandler;
    private Runnable recordRunnable;
    private AudioManager audioManager;
    /**
     * roundX and roundY are the trash icon's on-screen position plus 10 px, captured when
     * recording starts; roundR is 50 dp in pixels and is the radius that counts as "over the
     * trash".
     */
    private int roundX, roundY, roundR;
    /**
     * Wall-clock start of the current recording, set only after MediaRecorder.start succeeds.
     */
    private long recordtime;

    //弹出框
    private MemoHeadPopupWindow popupWindow = new MemoHeadPopupWindow();
    /**
     * 1 when a reminder is set; initDate reads week, type and time from the entity only in that
     * case.
     */
    private int open = 0;//是否设置备忘录时间
    private String weeks = "";//没有的话可以不用传
    private Calendar calendar = Calendar.getInstance();//日历
    private String type = "";//备忘录提醒方式，可以为空
    private boolean isShow = false;//弹出框是否在显示状态

    //默认参数
    private FinalDb db;
    private int isRank = 0;// 是否重要
    private String content = "";//内容
    private AlertDialog dialog;
    /**
     * Upload queue built by MemoUtils.getListUrl; each entry carries url and i, the index into
     * list, which updateLoad and updateContent rely on.
     */
    private List<MemoFileEntity> urlList = new ArrayList<>();//需要更新的内容
    /**
     * Server id of the memo, 0 for a new one; sent back unchanged on save.
     */
    private int memo_id = 0;//服务器id
    /**
     * Set only by setOpen and setType, so close() still saves when the text is unchanged but those
     * reminder settings were touched.
     */
    private boolean isUpdate = false;//是否更新了时间
    /**
     * Local database row id; saveDraft and the dialog's draft path update by it when editing.
     */
    private long id = 0;//数据库表id
    /**
     * The memo model; token numbers in the editor are indexes into it, so appending keeps them
     * valid, and any reordering must be followed by updateLoadDate.
     */
    private ArrayList<MemoMsgEntity> list = new ArrayList<>();//更新内容
    /**
     * Editor text right after the existing memo is rendered, tokens included; close() compares the
     * current text against it.
     */
    private String firstContent = "";//传来的内容
    /**
     * Editor width in pixels, measured after layout; 0 until then, which is why rendering waits
     * for the layout listener.
     */
    private int width = 0;//输入框宽度
    /**
     * Longest side of an image thumbnail in pixels (200 dp, e.g. 400 px at density 2), also used
     * as the size suffix in image download URLs.
     */
    private int imageWidth = 0;//图片宽度
    /**
     * Time of the last rebuild; fileLoad uses it to throttle rebuilds after downloads.
     */
    private long updateTime = System.currentTimeMillis();
    /**
     * True when no delayed rebuild is pending; fileLoad clears it while one is scheduled so a
     * burst of downloads queues only one.
     */
    private boolean isupdate = true;
    /**
     * Limit per kind: more than 10 images, 10 voices or 10 files blocks saving and sending with a
     * toast.
     */
    private int fileSize = 10;//上传文件最大个数

    //确认对话框
    private TextView message;
    private Button sureBT;
    private TextView tv_upload_title;
    private LinearLayout ll_1,ll_2;
    private LinearLayout ll_upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_memo_add2;
        STATUS_COLOR = true;
        super.onCreate(savedInstanceState);
        UIUtil.updateTranslucentStateResource(this, R.drawable.attendance_status);
        init();
        initView();
        //布局完成后获取输入框宽度，再初始化数据和监听
        ViewTreeObserver vto = et_content.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                et_content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                width = et_content.getWidth();
                initDate();
                initListener();
            }
        });
    }

    /**
     * Pixel sizes come from density, e.g. at density 3 roundR is 150 and imageWidth 600; memoType
     * defaults to 0 when the intent has no extra.
     */
    private void init() {
        mPlayer = new MediaPlayer();
        db = FinalDb.create(this);
        audioManager = (AudioManager) activity.getSystemService(AUDIO_SERVICE);
        roundR = (int) (50 * density);
        memoType = getIntent().getIntExtra("memoType", 0);
        imageWidth = (int) (200 * density);
    }

    /**
     * memoEntity is read from the intent only in edit mode, so it stays null for new memos and the
     * code touches it only where memoType is 1.
     */
    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        if (memoType == 0) {
            top_content.setText(R.string.memo_add);
        } else {
            top_content.setText(R.string.memo_update);
            memoEntity = (MemoEntity) getIntent().getSerializableExtra("entity");
        }
        rl_top.setBackgroundResource(R.drawable.memo_title_bg);
        top_leftLy.setBackgroundDrawable(null);
        top_rightLy.setVisibility(View.VISIBLE);
        top_rightButton.setBackgroundResource(R.drawable.memo_remind_btn);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        ll_camera = (LinearLayout) findViewById(R.id.ll_camera);
        ll_picture = (LinearLayout) findViewById(R.id.ll_picture);
        et_content = (EditText) findViewById(R.id.et_content);
        ll_record_bt = (LinearLayout) findViewById(R.id.ll_record_bt);
        ll_file = (LinearLayout) findViewById(R.id.ll_file);
        //录音布局
        ll_record = (LinearLayout) findViewById(R.id.ll_record);
        iv_record = (ImageButton) findViewById(R.id.iv_record);
        tv_record_title = (TextView) findViewById(R.id.tv_record_title);
        rl_record_level = (RelativeLayout) findViewById(R.id.rl_record_level);
        iv_record_level1 = (ImageView) findViewById(R.id.iv_record_level1);
        iv_record_level2 = (ImageView) findViewById(R.id.iv_record_level2);
        iv_record_level3 = (ImageView) findViewById(R.id.iv_record_level3);
        iv_record_level4 = (ImageView) findViewById(R.id.iv_record_level4);
        iv_record_level5 = (ImageView) findViewById(R.id.iv_record_level5);
        iv_record_level6 = (ImageView) findViewById(R.id.iv_record_level6);
        tv_record_time = (TextView) findViewById(R.id.tv_record_time);
        rl_delete_quan = (RelativeLayout) findViewById(R.id.rl_delete_quan);
        iv_delete_laji = (ImageView) findViewById(R.id.iv_delete_laji);
        iv_line = (ImageView) findViewById(R.id.iv_line);
        rl_memo = (RelativeLayout) findViewById(R.id.rl_memo);
        bt_sava = (Button) findViewById(R.id.bt_sava);
    }

    /**
     * 初始化数据
     */
    private void initDate() {
        if (memoType == 1) {
            memo_id = memoEntity.getMemo_id();
            id = memoEntity.getId();
            isRank = memoEntity.getIs_important();
            open = memoEntity.getOpen();
            if (open == 1) {
                weeks = memoEntity.getWeek();
                if (!StringUtils.isNotEmpty(weeks)) {
                    weeks = "";
                }
                type = memoEntity.getType();
                if (!StringUtils.isNotEmpty(type)) {
                    type = "";
                }
                calendar.setTime(DateUtil.stringToDate("yyyy-MM-dd", memoEntity.getCreate_time()));
                calendar.set(Calendar.HOUR_OF_DAY, memoEntity.getH());
                calendar.set(Calendar.MINUTE, memoEntity.getM());
            }
            MemoResp memoResp = new MemoResp();
            list = memoResp.httpCallBack(memoEntity.getContent());
            updateLoadDate(list);
            firstContent = et_content.getText().toString();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        et_content.setEnabled(true);
    }

    /**
     * 发送完更新界面
     *
     * @param list
     */
    @SuppressWarnings("deprecation")
    private void updateLoadDate(ArrayList<MemoMsgEntity> list) {
        updateTime = System.currentTimeMillis();
        et_content.setText("");
        int i = 0;
        for (MemoMsgEntity entity : list) {
            //文字
            if (entity.getType() == 0) {
                insertText(entity.getContent());
            }
            //图片
            else if (entity.getType() == 3) {
                insertImage(i);
            }
            //音频
            else if (entity.getType() == 5) {
                insertRecord(i);
            }
            //文件
            else if (entity.getType() == 6) {
                insertFile(i);
            }
            i++;
        }
        setSpanClickable();
    }

    /**
     * Maps a remote or local path to a per-user cache location: the last path segment under PATH +
     * uid + "/image" for type 1, "/record" otherwise. For example type 2 with ".../a/b.amr" gives
     * PATH + uid + "/record/b.amr". The directory is created if missing.
     */
    private String getFilePath(int type, String path) {
        String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
        String mFileDirName;
        if (type == 1) {
            mFileDirName = ContentValue.PATH + StringUtils.getUid()
                    + File.separator + "image";
        } else {
            mFileDirName = ContentValue.PATH + StringUtils.getUid()
                    + File.separator + "record";
        }
        File mFileDir = new File(mFileDirName);
        if (!mFileDir.exists()) {
            mFileDir.mkdirs();
        }
        String filepath = mFileDirName + File.separator + fileName;
        return filepath;
    }

    /**
     * 后台下载文件，参数1 是图片， 2是音频
     */
    private void fileLoad(final int ftype, String path) {
        final String filepath = getFilePath(ftype, path);
        // Images are fetched at thumbnail size by appending "_WxW" and the extension, e.g. "x.jpg"
        // with imageWidth 400 becomes "x.jpg_400x400.jpg", while the file is stored under the
        // original name that insertImage looks up.
        if (ftype == 1) {
            StringBuffer sb = new StringBuffer();
            sb.append(path).append("_" + imageWidth + "x" + imageWidth).append(path.substring(path.lastIndexOf(".")));
            path = sb.toString();
        }
        HttpUtils http = new HttpUtils();
        http.download(path, filepath, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                if (ftype == 1 || ftype == 2) {
                    // The current editor text and the existing list go to MemoUtils.getListContent
                    // before any rebuild, so the rebuild starts from what is on screen.
                    list = MemoUtils.getInstance().getListContent(et_content.getText().toString(), list);
                    // More than 3 s since the last rebuild rebuilds at once; otherwise one rebuild
                    // is scheduled 5 s later, and isupdate keeps further downloads from scheduling
                    // more.
                    if (System.currentTimeMillis() - updateTime > 3000) {
                        updateLoadDate(list);
                    } else {
                        if (isupdate) {
                            isupdate = false;
                            PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
                                @Override
                                public void run() {
                                    isupdate = true;
                                    updateLoadDate(list);
                                }
                            }, 5000);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed download removes any partial file, so the next render finds no cached
                // file and starts the download again.
                FileUtils.delFile(filepath);
            }
        });
    }

    //初始化监听
    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        //初始化动画效果
        spring.addListener(new SimpleSpringListener() {
            @SuppressLint("NewApi")
            @Override
            public void onSpringUpdate(Spring spring) {
                // Value 0 gives scale 1 and value 1 gives scale 0.5, so pressing (end value 1)
                // shrinks the button and releasing springs it back.
                float value = (float) spring.getCurrentValue();
                float scale = 1f - (value * 0.5f);
                ViewHelper.setScaleX(iv_record, scale);
                ViewHelper.setScaleY(iv_record, scale);
            }
        });
        spring2.addListener(new SimpleSpringListener() {
            @SuppressLint("NewApi")
            @Override
            public void onSpringUpdate(Spring spring) {
                // The end value comes from dispatchTouchEvent; e.g. value 3 gives scale 1.3,
                // growing the circle as the finger nears it.
                float value = (float) spring2.getCurrentValue();
                float scale = 1f + (value * 0.1f);
                ViewHelper.setScaleX(rl_delete_quan, scale);
                ViewHelper.setScaleY(rl_delete_quan, scale);
            }
        });

        //点击相机
        ll_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Camera needs mounted external storage; request code 2 is handled in
                // onActivityResult.
                if (Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    Intent intent2 = new Intent();
                    intent2.setClass(activity, CameraPreviewActivity.class);
                    activity.startActivityForResult(intent2, 2);
                } else {
                    UIUtil.toastById(activity, R.string.sdcardnouser, Toast.LENGTH_SHORT);
                }
            }
        });

        //图库
        ll_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    // Gallery picker with request code 1 and a page count of 10.
                    Intent intent1 = new Intent();
                    intent1.setClass(activity, PhotoUploadActivity.class);
                    intent1.putExtra("leftText", "最近图片");
                    intent1.putExtra("pageCount", 10);
                    activity.startActivityForResult(intent1, 1);
                } else {
                    UIUtil.toastById(activity, R.string.sdcardnouser, Toast.LENGTH_SHORT);
                }
            }
        });

        //点击录音
        ll_record_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The recording panel appears 100 ms after the keyboard is hidden; the editor
                // stays disabled until a touch outside the panel or onResume enables it again.
                hideSystemKeyBoard();
                //弹出音频控件
                PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        ll_record.setVisibility(View.VISIBLE);
                    }
                }, 100);
                et_content.setEnabled(false);
            }
        });


        ll_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // File picker with request code 3, handled in onActivityResult.
                Intent intent = new Intent();
                intent.setClass(activity, FileListActivity.class);
                activity.startActivityForResult(intent, 3);
            }
        });

        //点击录音按钮
        iv_record.setOnTouchListener(new View.OnTouchListener() {

            // A press schedules the recording start 100 ms later; a release within that time
            // removes the runnable, and the canStartVoice check stops a start that races a
            // release.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (canStartVoice) {
                        // 模拟弹簧缩回初始位置
                        spring.setEndValue(0);
                        // 这里开始记录语音
                        startVoice();
                    }

                }
            };

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 防止滑动同时再次点击
                    if (!canStartVoice) {
                        // 手指按下的时候记住状态，放大按钮，显示界面提示“手指上滑，取消发送”
                        // 弹簧扩展  再模拟按钮的动画效果
                        spring.setEndValue(1);
                        canStartVoice = true;
                        // 拖动开始的时候，先只改变按键，让他来回弹，
                        handler.postDelayed(r, 100);
                    }
                }

                // Activity.dispatchTouchEvent sees this release first and calls stopVoice while
                // canStartVoice is still true; only afterwards does this listener clear the flag
                // and hide the delete circle.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    iv_line.setVisibility(View.INVISIBLE);
                    rl_delete_quan.setVisibility(View.INVISIBLE);
                    canStartVoice = false;
                    // 收回按钮到正常尺寸
                    spring.setEndValue(0);
                    // 如果还未松手便执行 所以删除这个事件
                    handler.removeCallbacks(r);
                }

                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });

        //发送备忘录
        bt_sava.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hideSystemKeyBoard();
                // An empty editor closes the screen without saving or sending.
                if (et_content.getText().toString().length() > 0) {
                    getBuilder();
                } else {
                    finish();
                }

            }
        });

    }

    // 图片
    private void insertImage(int i) {
        String url = "<i>" + i + "</i>";
        SpannableString ss = new SpannableString(url);
        Bitmap bm;
        MemoMsgEntity entity = list.get(i);
        //http图片
        if (entity.getUrl().contains("http://")) {
            String filepath = getFilePath(1, entity.getUrl());
            File file = new File(filepath);
            //存在
            if (file.exists()) {
                bm = ImageLoader.getInstance().loadImageSync("file://" + filepath, options);
                // 判断是否是空
                if (bm == null) {
                    bm = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.img_view_load, options);
                } else {
                    int w = bm.getWidth();
                    int h = bm.getHeight();
                    if (w > h) {
                        h = imageWidth * h / w;
                        w = imageWidth;
                    } else {
                        w = imageWidth * w / h;
                        h = imageWidth;
                    }
                    bm = ImageUtils.zoomBitmap(bm, w, h);
                }
            } else {
                fileLoad(1, entity.getUrl());
                bm = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.img_view_load, options);
            }
        } else {
            bm = ImageLoader.getInstance().loadImageSync("file://" + entity.getUrl(), options);
            if (bm != null) {
                int w = bm.getWidth();
                int h = bm.getHeight();
                if (w > h) {
                    h = imageWidth * h / w;
                    w = imageWidth;
                } else {
                    w = imageWidth * w / h;
                    h = imageWidth;
                }
                bm = ImageUtils.zoomBitmap(bm, w, h);
            }
        }
        if (bm == null) {
            bm = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.img_view_load, options);
        }
        bm = GLFont.drawBitmapImage(this, bm, width, density);
        ImageSpan span = new ImageSpan(this, bm, ImageSpan.ALIGN_BASELINE);
        ss.setSpan(span, 0, url.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Editable et = et_content.getText();
        int start = et_content.getSelectionStart();
        // getSelectionStart is -1 when there is no cursor, so the token goes at the end instead.
        if (start == -1) {
            start = et_content.getText().toString().length();
        }
        et.insert(start, ss);
    }

    // 音频
    private void insertRecord(int i) {
        String url = "<v>" + i + "</v>";
        ImageSpan span;
        MemoMsgEntity entity = list.get(i);
        String filepath = getFilePath(2, entity.getUrl());
        File file = new File(filepath);
        if (!file.exists()) {
            Bitmap bm = GLFont.drawTextToBitmap(this, R.drawable.memo_record_bg, "", width, density);
            span = new ImageSpan(this, bm, ImageSpan.ALIGN_BASELINE);
            fileLoad(2, entity.getUrl());
        } else {
            int record_time = 0;
            try {
                mPlayer.reset();
                mPlayer.setDataSource(filepath);
                mPlayer.prepare();
                if (mPlayer.getDuration() / 1000 < 1) {
                    record_time = 1;
                } else {
                    record_time = mPlayer.getDuration() / 1000;
                }
            } catch (Exception e) {

            }
            Bitmap bm = GLFont.drawTextToBitmap(this, R.drawable.memo_record_bg, record_time + " ''", width, density);
            span = new ImageSpan(this, bm, ImageSpan.ALIGN_BASELINE);
        }

        SpannableString ss = new SpannableString(url);
        ss.setSpan(span, 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Editable et = et_content.getText();
        int start = et_content.getSelectionStart();
        if (start == -1) {
            start = et_content.getText().toString().length();
        }
        et.insert(start, ss);
    }

    // 文件
    private void insertFile(int i) {
        String url = "<f>" + i + "</f>";
        MemoMsgEntity entity = list.get(i);
        Bitmap bm = GLFont.drawBitmapFile(this, FileUtils.getFileType(entity.getName()), entity, width, density);
        ImageSpan span = new ImageSpan(this, bm, ImageSpan.ALIGN_BASELINE);
        SpannableString ss = new SpannableString(url);
        ss.setSpan(span, 0, url.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Editable et = et_content.getText();
        int start = et_content.getSelectionStart();
        if (start == -1) {
            start = et_content.getText().toString().length();
        }
        et.insert(start, ss);
    }

    /**
     * 插入文字
     *
     * @param text
     */
    private void insertText(String text) {
        Editable et = et_content.getText();
        int start = et_content.getSelectionStart();
        if (start == -1) {
            start = et_content.getText().toString().length();
        }
        et.insert(start, text);
    }

    /**
     * 设置点击事件
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setSpanClickable() {
        Spanned s = et_content.getText();
        et_content.setMovementMethod(LinkMovementMethod.getInstance());
        ImageSpan[] imageSpans = s.getSpans(0, s.length(), ImageSpan.class);
        for (ImageSpan span : imageSpans) {
            final int start = s.getSpanStart(span);
            final int end = s.getSpanEnd(span);
            spanEnd = end;
            final String image_src = s.subSequence(start, end).toString();
            ClickableSpan click_span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    et_content.setEnabled(false);
                    hideSystemKeyBoard();

                    try {
                        if (image_src.contains("<i>")) {
                            // The token's digits are the list index, e.g. "<i>12</i>" opens entry
                            // 12; a non-numeric remainder does nothing.
                            String i = image_src.replaceAll("<i>", "").replaceAll("</i>", "");
                            if (StringUtils.isNumeric(i)) {
                                //跳转到浏览页面
                                Intent intent = new Intent();
                                intent.setClass(activity, ImageTouchActivity.class);
                                intent.putExtra("fid", "14");
                                intent.putExtra("filepath", list.get(Integer.parseInt(i)).getUrl());
                                activity.startActivity(intent);
                            }
                        } else if (image_src.contains("<v>")) {
                            String i = image_src.replaceAll("<v>", "").replaceAll("</v>", "");
                            if (StringUtils.isNumeric(i)) {
                                String url = list.get(Integer.parseInt(i)).getUrl();
                                // Voice plays from the cached copy when one exists, else from the
                                // stored URL.
                                String filepath = getFilePath(2, url);
                                File file = new File(filepath);
                                if (file.exists()) {
                                    url = filepath;
                                }
                                popupWindow.recorPlay(url, MemoAddActivity.this);
                            }
                        } else if (image_src.contains("<f>")) {
                            String i = image_src.replaceAll("<f>", "").replaceAll("</f>", "");
                            if (StringUtils.isNumeric(i)) {
                                MemoMsgEntity entity = list.get(Integer.parseInt(i));
                                Intent intent = new Intent();
                                intent.setClass(activity, FilePreviewActivity.class);
                                intent.putExtra("filename", entity.getName());
                                intent.putExtra("filepath", entity.getUrl());
                                intent.putExtra("filesize", entity.getSize() + "");
                                intent.putExtra("type", 0);
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while opening, such as an index outside list, ends in a
                        // toast instead of a crash.
                        UIUtil.toastById(activity, R.string.file_no, Toast.LENGTH_SHORT);
                        e.printStackTrace();
                    }
                }
            };
            ClickableSpan click_span2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            // After 50 ms moves the cursor one step past the tapped character; if
                            // that would go past the end, a newline is appended instead so there
                            // is somewhere to type after a final token.
                            int start = et_content.getSelectionStart() + 1;
                            if (start > et_content.getText().length()) {
                                Editable et = et_content.getText();
                                et.insert(et_content.getText().length(), "\n");
                            } else if (start > 0) {
                                et_content.setSelection(start);
                            }
                        }
                    }, 50);
                }
            };
            ClickableSpan[] click_spans = s.getSpans(start, end, ClickableSpan.class);
            if (click_spans.length != 0) {
                for (ClickableSpan c_span : click_spans) {
                    ((Spannable) s).removeSpan(c_span);
                }
            }
            ((Spannable) s).setSpan(click_span, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) s).setSpan(click_span2, end - 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        et_content.setText(s);
    }

    //移除span
    private void removeSpan() {
        Spanned s = et_content.getText();
        ClickableSpan[] click_spans = s.getSpans(0, s.length(), ClickableSpan.class);
        if (click_spans.length != 0) {
            for (ClickableSpan c_span : click_spans) {
                ((Spannable) s).removeSpan(c_span);
            }
        }
    }

    @Override
    protected void leftClick() {
        hideSystemKeyBoard();
        close();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * An empty editor just finishes. A new memo with content always becomes a draft; an edited
     * memo becomes a draft only if importance, text or the isUpdate flag differ from what was
     * loaded.
     */
    private void close() {
        if (et_content.getText().toString().length() > 0) {
            if (memoType == 1) {
                if (memoEntity.getIs_important() != isRank || !et_content.getText().toString().equals(firstContent) || isUpdate) {
                    saveDraft();
                } else {
                    finish();
                }
            } else {
                saveDraft();
            }
        } else {
            finish();
        }
    }

    /**
     * Syncs list from the editor, rebuilds, and checks the per-kind limits; if one is exceeded a
     * toast shows and the screen stays open. Otherwise a MemoEntity with state 4 is saved as a new
     * row or updated by id, and the screen finishes with RESULT_OK.
     */
    private void saveDraft() {

        list = MemoUtils.getInstance().getListContent(et_content.getText().toString(), list);
        updateLoadDate(list);
        //验证图片数量
        if (MemoUtils.getInstance().getFileSize(list, 3) > fileSize) {
            UIUtil.toastByText("最多保存" + fileSize + "张图片", Toast.LENGTH_SHORT);
        }
        //验证语音数量
        else if (MemoUtils.getInstance().getFileSize(list, 5) > fileSize) {
            UIUtil.toastByText("最多保存" + fileSize + "条语音", Toast.LENGTH_SHORT);
        }
        //验证文件数量
        else if (MemoUtils.getInstance().getFileSize(list, 6) > fileSize) {
            UIUtil.toastByText("最多保存" + fileSize + "个文件", Toast.LENGTH_SHORT);
        } else {
            MemoEntity entity = new MemoEntity();
            entity.setUid(StringUtils.getUid());
            entity.setMemo_id(memo_id);
            entity.setContent(MemoUtils.getInstance().doSendMemo(list));
            entity.setOpen(open);
            entity.setCreate_time(DateUtil.longToString("yyyy-MM-dd", calendar.getTimeInMillis()));
            entity.setType(type);
            entity.setH(calendar.get(Calendar.HOUR_OF_DAY));
            entity.setM(calendar.get(Calendar.MINUTE));
            entity.setWeek(weeks);
            entity.setPhoneId(0 + "");
            entity.setIs_important(isRank);
            entity.setState(4);
            entity.setUpdate_time(System.currentTimeMillis());
            if (memoType == 0) {
                // New drafts take a title from the first 16 characters with newlines removed
                // afterwards, so it can be shorter, e.g. 20 characters become 16 or fewer.
                String tilte = MemoUtils.getInstance().getListTitle(list);
                int end = tilte.length();
                if (end > 16) {
                    end = 16;
                }
                entity.setTitle(tilte.substring(0,end).replace("\n", ""));
                db.save(entity);
            } else {
                entity.setId(id);
                db.update(entity);
            }
            setResult(RESULT_OK);
            activity.finish();
        }
    }

    @Override
    protected void rightClick() {
        hideSystemKeyBoard();
        // The popup opens only while isShow is false, and stays closed to new opens until
        // setShow(false) is called.
        if (!isShow) {
            //弹出框
            isShow = true;
            popupWindow.createHeadDiscussionPopupWindow( open,weeks, calendar, type, top_content, density, db, MemoAddActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        }
        rl_memo.setBackgroundDrawable(null);
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    @SuppressWarnings("static-access")
    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        //图库，相机，文件
        if (response == activity.RESULT_OK) {
            //图库
            if (request == 1) {
                String[] imageList = data.getStringArrayExtra("imageList");
                BitmapFactory.Options options = null;
                for (String iamge : imageList) {
                    options = PhotoUtils.getImageOptions(iamge);
                    File file = new File(iamge);
                    MemoMsgEntity entity = new MemoMsgEntity();
                    entity.setType(3);
                    entity.setW(options.outWidth);
                    entity.setH(options.outHeight);
                    entity.setUrl(iamge);
                    entity.setSize((int) file.length());
                    entity.setContent("[图片]");
                    list.add(entity);
                    if (et_content.getText().length() > 0) {
                        insertText(" ");
                    }
                    insertImage(list.size() - 1);
                    insertText(" ");
                }
                setSpanClickable();
            }
            //相机
            else if (request == 2) {
                String[] imageList = data.getStringArrayExtra("imageList");
                BitmapFactory.Options options = null;
                for (String iamge : imageList) {
                    options = PhotoUtils.getImageOptions(iamge);
                    File file = new File(iamge);
                    MemoMsgEntity entity = new MemoMsgEntity();
                    entity.setType(3);
                    entity.setW(options.outWidth);
                    entity.setH(options.outHeight);
                    entity.setUrl(iamge);
                    entity.setSize((int) file.length());
                    entity.setContent("[图片]");
                    list.add(entity);
                    if (et_content.getText().length() > 0) {
                        insertText(" ");
                    }
                    insertImage(list.size() - 1);
                    insertText(" ");
                }
                setSpanClickable();
            }
            // 文件
            else if (request == 3) {
                String[] pathList = data.getStringArrayExtra("pathList");
                for (String path : pathList) {
                    File file = new File(path);
                    MemoMsgEntity entity = new MemoMsgEntity();
                    entity.setType(6);
                    entity.setUrl(path);
                    entity.setName(file.getName());
                    entity.setSize((int) file.length());
                    entity.setContent("[文件]");
                    list.add(entity);
                    if (et_content.getText().length() > 0) {
                        insertText(" ");
                    }
                    insertFile(list.size() - 1);
                    insertText(" ");
                }
                setSpanClickable();
            }
        }
    }

    /**
     * 判断点击区域是否有按钮
     */
    private boolean isShouldHideInput(MotionEvent event) {
        int[] l = {0, 0};
        ll_record.getLocationInWindow(l);
        int left = l[0];
        int top = l[1];
        return !(event.getX() > left) || !(event.getY() > top);
    }

    /**
     * 隐藏输入法
     */
    public void hideSystemKeyBoard() {
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(MemoAddActivity.this.INPUT_METHOD_SERVICE));
        if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
            manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 开始记录 简易的语音制作
     */
    private void startVoice() {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            if (FileUtils.getSDFreeSize() < 526) {
                UIUtil.toastById(this, R.string.sdfull, Toast.LENGTH_SHORT);
            } else {
                if (recordHandler == null) {
                    recordHandler = new Handler();
                }
                recordRunnable = new Runnable() {
                    @SuppressLint("NewApi")
                    public void run() {
                        if (mRecorder != null) {
                            if (sendRecord) {
                                // getMaxAmplitude is at most 32767, so the level is 0 to 4 and
                                // reaches 5 only near the peak; e.g. 20000 gives 3 and shows the
                                // fourth image. Exactly one of the six level images is visible,
                                // and the meter is frozen while the finger is over the trash.
                                int level = (mRecorder.getMaxAmplitude() * 5) / 32768;
                                if (level < 1) {
                                    iv_record_level1.setVisibility(View.VISIBLE);
                                    iv_record_level2.setVisibility(View.GONE);
                                    iv_record_level3.setVisibility(View.GONE);
                                    iv_record_level4.setVisibility(View.GONE);
                                    iv_record_level5.setVisibility(View.GONE);
                                    iv_record_level6.setVisibility(View.GONE);
                                } else if (level == 1) {
                                    iv_record_level1.setVisibility(View.GONE);
                                    iv_record_level2.setVisibility(View.VISIBLE);
                                    iv_record_level3.setVisibility(View.GONE);
                                    iv_record_level4.setVisibility(View.GONE);
                                    iv_record_level5.setVisibility(View.GONE);
                                    iv_record_level6.setVisibility(View.GONE);
                                } else if (level == 2) {
                                    iv_record_level1.setVisibility(View.GONE);
                                    iv_record_level2.setVisibility(View.GONE);
                                    iv_record_level3.setVisibility(View.VISIBLE);
                                    iv_record_level4.setVisibility(View.GONE);
                                    iv_record_level5.setVisibility(View.GONE);
                                    iv_record_level6.setVisibility(View.GONE);
                                } else if (level == 3) {
                                    iv_record_level1.setVisibility(View.GONE);
                                    iv_record_level2.setVisibility(View.GONE);
                                    iv_record_level3.setVisibility(View.GONE);
                                    iv_record_level4.setVisibility(View.VISIBLE);
                                    iv_record_level5.setVisibility(View.GONE);
                                    iv_record_level6.setVisibility(View.GONE);
                                } else if (level == 4) {
                                    iv_record_level1.setVisibility(View.GONE);
                                    iv_record_level2.setVisibility(View.GONE);
                                    iv_record_level3.setVisibility(View.GONE);
                                    iv_record_level4.setVisibility(View.GONE);
                                    iv_record_level5.setVisibility(View.VISIBLE);
                                    iv_record_level6.setVisibility(View.GONE);
                                } else if (level >= 5) {
                                    iv_record_level1.setVisibility(View.GONE);
                                    iv_record_level2.setVisibility(View.GONE);
                                    iv_record_level3.setVisibility(View.GONE);
                                    iv_record_level4.setVisibility(View.GONE);
                                    iv_record_level5.setVisibility(View.GONE);
                                    iv_record_level6.setVisibility(View.VISIBLE);
                                }
                            }
                            // Elapsed whole seconds formatted as m:ss: 7 shows "0:07", 42 shows
                            // "0:42", and 60 or more shows "1:00".
                            int recordtimeInt = (int) ((System.currentTimeMillis() - recordtime) / 1000);
                            if (recordtimeInt < 60) {
                                if (recordtimeInt < 10) {
                                    tv_record_time.setText("0:0" + recordtimeInt);
                                } else {
                                    tv_record_time.setText("0:" + recordtimeInt);
                                }
                            } else {
                                tv_record_time.setText("1:00");
                            }
                            // Past 60.5 s the recording stops with the current send choice, and
                            // the runnable returns without reposting.
                            if (System.currentTimeMillis() - recordtime > 60500) {
                                //关闭
                                stopVoice(sendRecord);
                                return;
                            }
                        }
                        recordHandler.postDelayed(this, 200);
                    }
                };
                iv_record.setBackgroundResource(R.drawable.record_click2);
                iv_line.setVisibility(View.VISIBLE);
                rl_delete_quan.setVisibility(View.VISIBLE);
                playTipSound();
                int[] location = new int[2];
                iv_delete_laji.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                // Screen coordinates of the trash icon plus 10 px; dispatchTouchEvent measures the
                // finger distance from this point.
                roundX = x + 10;
                roundY = y + 10;
                tv_record_title.setVisibility(View.GONE);
                rl_record_level.setVisibility(View.VISIBLE);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
                String mFileDirName = ContentValue.PATH + StringUtils.getUid() + File.separator + "record";
                mFileName = mFileDirName + File.separator + System.currentTimeMillis() + ".amr";
                File mFileDir = new File(mFileDirName);

                if (!mFileDir.exists()) {
                    if (!mFileDir.mkdirs()) {
                        Log.d("startVoice", "failed to create directory");
                    }
                }
                try {
                    mRecorder = new MediaRecorder();
                    mRecorder.setMaxDuration(60500);
                    // 设置声音来源
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    // 设置输出格式
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    } else {
                        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                    }
                    // 设置编码格式
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    // 设置输出名称
                    mRecorder.setOutputFile(mFileName);
                    mRecorder.prepare();
                    mRecorder.start();
                    recordtime = System.currentTimeMillis();
                    recordHandler.postDelayed(recordRunnable, 200);
                } catch (Exception e1) {
                    if (mRecorder != null) {
                        mRecorder.release();
                        mRecorder = null;
                    }
                    UIUtil.toastById(R.string.nopermission_audio, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * 停止记录 简易的语音制作
     */
    private void stopVoice(boolean send) {
        tv_record_title.setVisibility(View.VISIBLE);
        rl_record_level.setVisibility(View.GONE);
        tv_record_title.setText(R.string.start_record_tip);
        tv_record_time.setText("0:00");
        rl_delete_quan.setBackgroundResource(R.drawable.record_delete_quan);
        iv_delete_laji.setBackgroundResource(R.drawable.record_delete_laji);
        iv_record.setBackgroundResource(R.drawable.record_2);

        if (recordHandler != null) {
            if (recordRunnable != null) {
                recordHandler.removeCallbacks(recordRunnable);
                recordRunnable = null;
            }
        }
        if (mRecorder != null) {
            try {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
                if (StringUtils.isNotEmpty(mFileName)) {
                    if (send) {
                        if (System.currentTimeMillis() - recordtime > 1500) {
                            mPlayer.reset();
                            mPlayer.setDataSource(mFileName);
                            mPlayer.prepare();
                            if (mPlayer.getDuration() > 1000) {
                                File file = new File(mFileName);
                                MemoMsgEntity entity = new MemoMsgEntity();
                                entity.setType(5);
                                entity.setTime(mPlayer.getDuration() / 1000);
                                entity.setFilepath(file.getName());
                                entity.setUrl(mFileName);
                                entity.setContent("[语音]");
                                list.add(entity);
                                if (et_content.getText().length() > 0) {
                                    insertText(" ");
                                }
                                insertRecord(list.size() - 1);
                                insertText(" ");
                                setSpanClickable();
                            } else {
                                UIUtil.toastById(R.string.nopermission_audio, Toast.LENGTH_SHORT);
                            }
                        } else {
                            UIUtil.toastById(R.string.onclick_short, Toast.LENGTH_SHORT);
                        }
                    } else {
                        File file = new File(mFileName);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            } catch (Exception stope) {
                stope.printStackTrace();
                // Any exception from stop or playback setup still drops the recorder, so the next
                // startVoice creates a fresh one.
                if (mRecorder != null) {
                    mRecorder.release();
                }
                mRecorder = null;
            }

        }
    }

    /**
     * 当录音按钮的touch事件传递给整个界面的处理方法
     */
    @SuppressLint("NewApi")
    public boolean dispatchTouchEvent(MotionEvent event) {
        //当允许录制的时候
        if (canStartVoice) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float x = event.getX();
                float y = event.getY();
                double toRound = Math.sqrt((x - roundX) * (x - roundX) + (y - roundY) * (y - roundY));
                if (toRound < roundR) {
                    spring2.setEndValue(0);
                    sendRecord = false;
                    tv_record_title.setVisibility(View.VISIBLE);
                    rl_record_level.setVisibility(View.GONE);
                    tv_record_title.setText(R.string.record_del);
                    rl_delete_quan.setBackgroundResource(R.drawable.record_delete_quan_click);
                    iv_delete_laji.setBackgroundResource(R.drawable.record_delete_laji_click);
                } else {
                    if (toRound < 260) {
                        spring2.setEndValue((300 - toRound) / 50);
                    } else {
                        spring2.setEndValue(0);
                    }
                    tv_record_title.setVisibility(View.GONE);
                    rl_record_level.setVisibility(View.VISIBLE);
                    tv_record_title.setText(R.string.start_record_tip);
                    rl_delete_quan.setBackgroundResource(R.drawable.record_delete_quan);
                    iv_delete_laji.setBackgroundResource(R.drawable.record_delete_laji);
                    sendRecord = true;
                }
                return false;
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                float x = event.getX();
                float y = event.getY();
                double toRound = Math.sqrt((x - roundX) * (x - roundX) + (y - roundY) * (y - roundY));
                if (toRound >= roundR) {
                    sendRecord = true;
                } else {
                    sendRecord = false;
                }
                stopVoice(sendRecord);
            }
        } else {
            // Outside recording: a press hides the panel when it lands above or left of it and
            // strips click spans, and a quick release restores them.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    if (isShouldHideInput(event)) {
                        ll_record.setVisibility(View.GONE);
                        et_content.setEnabled(true);
                    }
                    time = System.currentTimeMillis();
                    removeSpan();
                    break;
                case MotionEvent.ACTION_UP:
                    float rawX2 = event.getRawX() - lastRawX;
                    float rawY2 = event.getRawY() - lastRawY;
                    if (rawX2 < 0) {
                        rawX2 = -rawX2;
                    }
                    if (rawY2 < 0) {
                        rawY2 = -rawY2;
                    }
                    // Spans are restored before the release reaches the views, so
                    // LinkMovementMethod can fire a click only for presses shorter than 1 s.
                    if (System.currentTimeMillis() - time < 1000)
                        setSpanClickable();
                    //防止误点
                    if (rawX2 > 10 || rawY2 > 10) {
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float rawX = event.getRawX() - lastRawX;
                    float rawY = event.getRawY() - lastRawY;
                    // Only a positive drift in x or y counts here; moves left or up do not set
                    // isClick.
                    if (rawX > 0 || rawY > 0) {
                        isClick = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    //触发长按事件后进入此条件
                    break;
                default:
                    break;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * 按住说话提示音
     */
    private void playTipSound() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    /**
     * 更新对话框
     *
     * @param dialog
     * @param position
     */
    public void updateLoad(AlertDialog dialog, int position, int count) {
        this.positions = position;
        this.counts = count;
        if (count > position) {
            MemoHttp.getInstance().uploadFile(urlList.get(position).url, position, count, dialog, this);
            tv_upload_title.setText("正在上传文件" + (position + 1) + "/" + count);
        } else {
            // 判断发消息还是更新消息
            if (dialog != null) {
                dialog.dismiss();
            }
            if (memoType == 0) {
                // New memos send a title of at most 16 characters with newlines removed plus the
                // first 100 characters of the same text; edits keep the stored title and send the
                // 100-character text.
                String tilte = MemoUtils.getInstance().getListTitle(list);
                int end = tilte.length();
                int end2 = tilte.length();
                if (end > 16) {
                    end = 16;
                }
                if (end2 > 100) {
                    end2 = 100;
                }
                addHttpHandler(MemoHttp.getInstance().setUserMemo(id, StringUtils.getUid(), memo_id, DateUtil.longToString("yyyy-MM-dd",
                        calendar.getTimeInMillis()), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), open, type, weeks, 0 + "",
                        tilte.substring(0, end).replace("\n", ""), MemoUtils.getInstance().doSendMemo(list), isRank, tilte.substring(0, end2), db, this));
            } else {
                String tilte = MemoUtils.getInstance().getListTitle(list);
                int end = tilte.length();
                if (end > 100) {
                    end = 100;
                }
                addHttpHandler(MemoHttp.getInstance().setUserMemo(id, StringUtils.getUid(), memo_id, DateUtil.longToString("yyyy-MM-dd",
                                calendar.getTimeInMillis()), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), open, type, weeks,
                        0 + "", memoEntity.getTitle(), MemoUtils.getInstance().doSendMemo(list), isRank, tilte.substring(0, end), db, this));
            }
        }
    }

    /**
     * 退出已经上传过的
     */
    public void updateLoadFail(AlertDialog dialog, int position, int count) {
        message.setText((count - position) + "个文件上传失败，是否继续上传");
        sureBT.setText("继续同步");
        message.setVisibility(View.VISIBLE);
        ll_upload.setVisibility(View.GONE);
        ll_1.setVisibility(View.VISIBLE);
        ll_2.setVisibility(View.GONE);
        stopHttpHandler();
    }

    // 根据list生成正在的内容
    public void getBuilder() {
        list = MemoUtils.getInstance().getListContent(et_content.getText().toString(), list);
        updateLoadDate(list);
        // 验证图片数量
        if (MemoUtils.getInstance().getFileSize(list, 3) > fileSize) {
            UIUtil.toastByText("最多保存" + fileSize + "张图片", Toast.LENGTH_SHORT);
        }
        // 验证语音数量
        else if (MemoUtils.getInstance().getFileSize(list, 5) > fileSize) {
            UIUtil.toastByText("最多保存" + fileSize + "条语音", Toast.LENGTH_SHORT);
        }
        // 验证文件数量
        else if (MemoUtils.getInstance().getFileSize(list, 6) > fileSize) {
            UIUtil.toastByText("最多保存" + fileSize + "个文件", Toast.LENGTH_SHORT);
        } else {
            urlList = MemoUtils.getInstance().getListUrl(list);
            // 有文件需要上传时弹出上传对话框
            if (urlList.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                dialog = builder.create();
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_memo_confirm, null);
                Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
                sureBT = (Button) view.findViewById(R.id.sureBT);
                message = (TextView) view.findViewById(R.id.message);
                ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
                ll_2 = (LinearLayout) view.findViewById(R.id.ll_2);
                ll_upload = (LinearLayout) view.findViewById(R.id.ll_upload);
                tv_upload_title = (TextView) view.findViewById(R.id.tv_upload_title);
                Button bt_cancel_upload = (Button) view.findViewById(R.id.bt_cancel_upload);
                message.setText(R.string.memo_update_if);
                cancelBT.setText(R.string.memo_savedraft);
                sureBT.setText(R.string.memo_upload);
                message.setVisibility(View.GONE);
                ll_upload.setVisibility(View.VISIBLE);
                ll_1.setVisibility(View.GONE);
                ll_2.setVisibility(View.VISIBLE);

                sureBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        message.setVisibility(View.GONE);
                        ll_upload.setVisibility(View.VISIBLE);
                        ll_1.setVisibility(View.GONE);
                        ll_2.setVisibility(View.VISIBLE);
                        // The content snapshot is taken on a first upload and left as it was when
                        // resuming.
                        if (!sureBT.getText().equals("继续同步")) {
                            content = et_content.getText().toString();
                        }
                        // A retry rebuilds the queue and starts again from position 0.
                        urlList = MemoUtils.getInstance().getListUrl(list);
                        updateLoad(dialog, 0, urlList.size());
                    }
                });
                bt_cancel_upload.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        stopHttpHandler();
                        // Cancelling mid-upload passes the last recorded position and count so the
                        // prompt shows what is left.
                        updateLoadFail(dialog, positions, counts);
                    }
                });
                cancelBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Saving as a draft from the dialog stores the same MemoEntity fields as
                        // saveDraft without re-checking the limits, then finishes with RESULT_OK.
                        dialog.dismiss();
                        MemoEntity entity = new MemoEntity();
                        entity.setUid(StringUtils.getUid());
                        entity.setMemo_id(memo_id);
                        entity.setContent(MemoUtils.getInstance().doSendMemo(list));
                        entity.setOpen(open);
                        entity.setCreate_time(DateUtil.longToString("yyyy-MM-dd", calendar.getTimeInMillis()));
                        entity.setType(type);
                        entity.setH(calendar.get(Calendar.HOUR_OF_DAY));
                        entity.setM(calendar.get(Calendar.MINUTE));
                        entity.setWeek(weeks);
                        entity.setPhoneId(0 + "");
                        entity.setIs_important(isRank);
                        entity.setState(4);
                        entity.setUpdate_time(System.currentTimeMillis());
                        if (memoType == 0) {
                            String tilte = MemoUtils.getInstance().getListTitle(list);
                            int end = tilte.length();
                            if (end > 16) {
                                end = 16;
                            }
                            entity.setTitle(tilte.substring(0, end).replace("\n", ""));
                            db.save(entity);
                        } else {
                            entity.setId(id);
                            db.update(entity);
                        }
                        setResult(RESULT_OK);
                        activity.finish();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                dialog.show();
                // The custom view is set after show(), then the window is made full width and
                // centred.
                dialog.setContentView(view);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        // Backing out of the dialog stops any upload in flight.
                        stopHttpHandler();
                    }
                });
                updateLoad(dialog, 0, urlList.size());
            } else {
                updateLoad(null, 0, urlList.size());
            }
        }
    }

    /**
     * ----------------------------------------------弹出框————————————————————————————————
     */

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.isUpdate = true;
        this.open = open;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Copies the time into the existing Calendar instead of replacing it, so objects already
     * holding getCalendar() see the change.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar.setTimeInMillis(calendar.getTimeInMillis());
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.isUpdate = true;
        this.type = type;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * 执行完更新list里面的图片内容
     */
    public void updateContent(int position, String url) {
        list.get(urlList.get(position).i).setUrl(url);
    }
}
