/*
 * Composes and publishes a task: title, body, attached photos and voice clips, plus timing, people
 * and extra options that three child screens return through onActivityResult into fields.
 * Attachments sit in list, which the grid adapter shows, and image paths are mirrored in
 * imgsPathList. Recording is driven by touch: a 100 ms hold on the record button calls startVoice,
 * dispatchTouchEvent tracks the finger against a delete circle, and stopVoice keeps or discards
 * the clip. release validates the form, then either uploads files and submits over HTTP when
 * rewards_type is 2, with a possible recharge dialog, or stores the task in a local queue for
 * QueueService.
 */
package com.id10000.ui.tasklaunch;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.id10000.R;
import com.id10000.adapter.MemoHeadPopupWindow;
import com.id10000.adapter.tasklaunch.TaskContentAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.QueueEntity;
import com.id10000.db.entity.QueueValueEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.sqlvalue.FriendSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.pay.Pay;
import com.id10000.frame.pay.aplipay.listener.AliPayResultListener;
import com.id10000.frame.pay.listener.PayResultListener;
import com.id10000.frame.service.QueueService;
import com.id10000.frame.ui.MyGridView;
import com.id10000.http.TaskLaunchHttp;
import com.id10000.http.WalletHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.CameraPreviewActivity;
import com.id10000.ui.TrendsDetailActivity;
import com.id10000.ui.photo.PhotoSelectActivity;
import com.id10000.ui.tasklaunch.entity.TaskContent;
import com.id10000.ui.tasklaunch.entity.TaskPeople;
import com.id10000.ui.tasklaunch.listener.FileUploadListener;
import com.id10000.ui.tasklaunch.listener.LaunchReleaseListener;
import com.id10000.ui.viewimage.ImageTouchActivity;
import com.id10000.ui.wallet.listener.ReadyToPayListener;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 任务发起界面
 */
public class TaskLaunchActivity extends BaseActivity {
    /**
     * Bottom bar. The top edge of this bar in the window is the boundary isShouldHideRecord uses
     * to decide whether a tap falls outside it and should close the recording panel.
     */
    private LinearLayout bottom;
    /**
     * Attachments shown in the grid, in the order they were added. Type 1 entries are images whose
     * content is a local path, and type 2 entries are voice clips. release uploads or queues all
     * of them as the cause files.
     */
    private List<TaskContent> list = new ArrayList<TaskContent>();
    /**
     * Holds the same list object as this activity, so every change to list is followed by
     * notifyDataSetChanged to show it.
     */
    private TaskContentAdapter adapter;
    private FinalDb db;
    public float density;
    /**
     * One spring system drives two springs. spring shrinks the record button while it is held, and
     * spring2 grows the delete circle as the finger nears it; their listeners are attached in
     * initListener.
     */
    private SpringSystem springSystem = SpringSystem.create();
    private Spring spring = springSystem.createSpring();
    private Spring spring2 = springSystem.createSpring();
    /**
     * Whether the clip being recorded should be kept. dispatchTouchEvent clears it while the
     * finger is inside the delete circle, and the level timer passes it to stopVoice when it ends
     * a recording on its own.
     */
    private boolean sendRecord = true;
    /**
     * Non-null only between a successful start in startVoice and stopVoice. The level timer checks
     * it before reading the amplitude.
     */
    private MediaRecorder mRecorder = null;
    /**
     * Used only to read the duration of a finished clip before it is attached. Released in
     * onDestroy.
     */
    private MediaPlayer mPlayer;
    /**
     * Path of the clip most recently started. startVoice sets it and stopVoice reads it to attach
     * or delete the file.
     */
    private String mFileName = null;
    /**
     * True from the press on the record button until its release. While it is true,
     * dispatchTouchEvent treats moves and the release as part of a recording gesture rather than
     * as taps that hide the panel or keyboard.
     */
    private boolean canStartVoice = false;
    private AudioManager audioManager;

    private ImageView back;
    private TextView close;
    private TextView right;

    private LinearLayout tasklaunch_time;
    private LinearLayout tasklaunch_people;
    private LinearLayout tasklaunch_more;
    private ImageView tasklaunch_photo;
    private ImageView tasklaunch_voice;

    private EditText tv_title;
    private EditText tv_content;
    private MyGridView content_display;
    private LinearLayout ll_record;
    private ImageButton iv_record;
    private TextView tv_record_title;
    private RelativeLayout rl_record_level;
    private ImageView iv_record_level1;
    private ImageView iv_record_level2;
    private ImageView iv_record_level3;
    private ImageView iv_record_level4;
    private ImageView iv_record_level5;
    private ImageView iv_record_level6;
    private TextView tv_record_time;
    private RelativeLayout rl_delete_quan;
    private ImageView iv_delete_laji;
    private ImageView iv_line;

    private ImageView time_select;
    private ImageView people_select;
    private ImageView more_select;

    /**
     * recordHandler is created once and reused. recordRunnable is replaced on each start and set
     * to null by stopVoice after it is removed from the queue.
     */
    private Handler recordHandler;
    private Runnable recordRunnable;

    /**
     * Time in milliseconds when the recorder started. It is the base for the time label, the
     * automatic stop and the check for clips that are too short.
     */
    private long recordtime;
    public MemoHeadPopupWindow popupWindow = new MemoHeadPopupWindow();
    /**
     * Paths of the images currently attached, kept in step with the type 1 entries of list. The
     * gallery picker receives it, viewimage pages through it, and its first entry becomes the
     * preview of a queued task.
     */
    private ArrayList<CharSequence> imgsPathList = new ArrayList<CharSequence>();

    /**
     * Request codes for the three option screens. Codes 0 and 1 are used separately for the
     * gallery picker and the camera, so these must not collide with them.
     */
    private final int REQUEST_TASKLAUNCH_TIME = 11;
    private final int REQUEST_TASKLAUNCH_PEOPLE = 12;
    private final int REQUEST_TASKLAUNCH_MORE = 13;

    /**
     * Set from the result of the time screen and sent back to it when it reopens. reward_type, not
     * rewards_type, decides whether remind1 or remind2 is submitted as the remind value.
     */
    private String begin_day;
    private String end_day;
    private int reward_type;
    private String remind1;
    private String remind2;
    /**
     * User ids chosen on the people screen. initPage sets head and execute to the current user
     * before any choice is made, and release refuses to submit while head or execute is empty.
     */
    private String head;
    private String execute;
    private String supervise;
    private String assess;
    /**
     * People sent to and returned from the people screen. release scans their jmoney and fmoney to
     * decide whether per-person rewards really apply.
     */
    private ArrayList<TaskPeople> peoplelist = new ArrayList<TaskPeople>();
    /**
     * Options from the more screen. They are submitted unchanged and also control whether the more
     * marker shows.
     */
    private String urgent;
    private String reply_type;
    /**
     * Extra files returned by the more screen. The field stays null until that screen first
     * returns, so every use checks for null. These files are submitted as applyuploadfiles,
     * separately from the cause files in list.
     */
    private ArrayList<TaskContent> filelist;
    /**
     * Written by both the people screen and the more screen, so it holds whatever the screen that
     * returned last supplied.
     */
    private String rewards;
    private String rewards_head;
    private String rewards_execute;

    /**
     * Reward mode chosen on the people screen. release sends the task online only when it is 2 and
     * sends it to the queue otherwise. It lowers 1 and 2 to 0 when no reward data backs them.
     */
    public int rewards_type;
    /**
     * Reward settings passed back to the people screen so it reopens with the previous choices.
     * They are not put into the submitted data.
     */
    private int reward_jctype;
    private int reward_rytype;
    private float reward_jmoney;
    private float reward_fmoney;
    /**
     * Center and radius of the delete circle used by dispatchTouchEvent. The center is the trash
     * icon's screen position plus 10 px, taken again each time recording starts; the radius is set
     * once in onCreate.
     */
    private int roundX;
    private int roundY;
    private int roundR;
    private int pageCount = 22; // 一次最多选择图片数


    /**
     * activity and layoutId are assigned before super.onCreate. After it, the order of setup
     * matters: the database handle and density must exist before the views, listeners and page
     * data that use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_tasklaunch;
        super.onCreate(savedInstanceState);

        // The database handle must exist before initPage reads the user and friend tables.
        db = FinalDb.create(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen density is kept to turn the delete circle radius from dp into pixels.
        density = dm.density;

        // One player is created up front and reused only to measure each finished clip.
        mPlayer = new MediaPlayer();
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // Delete circle radius of 50 dp in pixels. For example, density 2.0 gives 100 px and
        // density 3.0 gives 150 px.
        roundR = (int) (50 * density);

        // initView must run first because initListener attaches to the views and springs it relies
        // on. initPage only fills fields and peoplelist.
        initView();
        initListener();
        initPage();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Back and close both hide the keyboard and finish without saving anything that has been
        // entered.
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.closeSoftKeyboard(TaskLaunchActivity.this);
                finish();
            }
        });

        close = (TextView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.closeSoftKeyboard(TaskLaunchActivity.this);
                finish();
            }
        });

        // Publish button. ButtonTouchListener handles its press feedback, and the click runs the
        // whole publish flow in release.
        right = (TextView) findViewById(R.id.right);
        right.setOnTouchListener(new ButtonTouchListener());
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });

        tasklaunch_time = (LinearLayout) findViewById(R.id.tasklaunch_time);
        tasklaunch_people = (LinearLayout) findViewById(R.id.tasklaunch_people);
        tasklaunch_more = (LinearLayout) findViewById(R.id.tasklaunch_more);

        tasklaunch_photo = (ImageView) findViewById(R.id.tasklaunch_photo);
        tasklaunch_voice = (ImageView) findViewById(R.id.tasklaunch_voice);

        tv_title = (EditText) findViewById(R.id.tv_title);
        tv_content = (EditText) findViewById(R.id.tv_content);
        content_display = (MyGridView) findViewById(R.id.content_display);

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

        time_select = (ImageView) findViewById(R.id.time_select);
        people_select = (ImageView) findViewById(R.id.people_select);
        more_select = (ImageView) findViewById(R.id.more_select);

        bottom = (LinearLayout) findViewById(R.id.bottom);

        // The grid shows list through this adapter, which receives this activity and the shared
        // list.
        adapter = new TaskContentAdapter(this, list);
        content_display.setAdapter(adapter);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // Maps spring value to the record button's size: scale = 1 - 0.5 * value. Value 0 keeps
        // full size and value 1 gives 0.5, so a press visibly halves the button and a release or
        // start of recording restores it.
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                float scale = 1f - (value * 0.5f);
                ViewHelper.setScaleX(iv_record, scale);
                ViewHelper.setScaleY(iv_record, scale);
            }
        });

        // Maps spring2's value to the delete circle's size: scale = 1 + 0.1 * value.
        // dispatchTouchEvent sets the end value to (300 - distance) / 50, so at 200 px away the
        // circle grows to 1.2 times its size.
        spring2.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // You can observe the updates in the spring state by asking its current value in onSpringUpdate.
                float value = (float) spring2.getCurrentValue();
                float scale = 1f + (value * 0.1f);
                ViewHelper.setScaleX(rl_delete_quan, scale);
                ViewHelper.setScaleY(rl_delete_quan, scale);
            }
        });

        // A press sets canStartVoice and schedules r 100 ms later. r starts recording only if the
        // finger is still down, because the release clears canStartVoice and removes r, so a quick
        // tap never starts the recorder.
        iv_record.setOnTouchListener(new View.OnTouchListener() {
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Checked again because a release inside the 100 ms window clears the flag
                    // even if removeCallbacks arrives late.
                    if (canStartVoice) {
                        spring.setEndValue(0f);
                        startVoice();
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A second ACTION_DOWN while already armed does nothing, so r is never
                    // scheduled twice for one gesture.
                    if (!canStartVoice) {
                        spring.setEndValue(1f);
                        canStartVoice = true;
                        // 按住100毫秒后开始录音
                        handler.postDelayed(r, 100);

                    }
                }

                // On release, hide the guide line and delete circle and cancel a pending start.
                // dispatchTouchEvent sees this event first, while canStartVoice is still true, and
                // has already called stopVoice for it.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    iv_line.setVisibility(View.INVISIBLE);
                    rl_delete_quan.setVisibility(View.INVISIBLE);
                    canStartVoice = false;
                    spring.setEndValue(0f);
                    handler.removeCallbacks(r);
                }
                // Returning false leaves the event to the button's normal touch handling.
                return false;
            }
        });

        // All five option views share the activity's onClick, which switches on the view id.
        tasklaunch_time.setOnClickListener(this);
        tasklaunch_people.setOnClickListener(this);
        tasklaunch_more.setOnClickListener(this);
        tasklaunch_photo.setOnClickListener(this);
        tasklaunch_voice.setOnClickListener(this);
    }

    /**
     * 初始化页面
     */
    private void initPage() {
        // 我的用户信息
        List<UserEntity> ulist = db.findAllByWhere(UserEntity.class, "uid='" + StringUtils.getUid() + "'");
        // Runs only when the current user's row exists. Otherwise head and execute stay empty and
        // release asks the user to choose them.
        if (ulist != null && ulist.size() > 0) {
            UserEntity u = ulist.get(0);
            String name = u.getNickname();
            String header = u.getHeader();
            String hdurl = u.getHdurl();

            // When a friend row for the current user exists, its display name and avatars replace
            // those from the user row.
            List<FriendEntity> flist = db.findAllBySql(FriendEntity.class, FriendSql.getInstance().findMycoName(StringUtils.getUid()));
            if (flist != null && flist.size() > 0) {
                FriendEntity f = flist.get(0);
                name = StringUtils.getUsername(f);
                header = f.getHeader();
                hdurl = f.getHdurl();
            }

            // Runs only while head is empty, which is always the case at creation. It makes the
            // current user the head and adds a matching type 1 TaskPeople to peoplelist for the
            // people screen to display.
            if (!StringUtils.isNotEmpty(head)) {
                head = StringUtils.getUid();

                TaskPeople tp = new TaskPeople();
                tp.isadd = false;
                tp.type = 1;
                tp.uid = StringUtils.getUid();
                tp.name = name;
                tp.header = header;
                tp.hdurl = hdurl;
                peoplelist.add(tp);
            }

            // The executor defaults to the current user as well, but without a separate entry in
            // peoplelist.
            if (!StringUtils.isNotEmpty(execute)) {
                execute = StringUtils.getUid();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The keyboard and the voice panel are closed first so the bottom source chooser is
            // not covered.
            case R.id.tasklaunch_photo:
                UIUtil.closeSoftKeyboard(this);

                if (ll_record.getVisibility() == View.VISIBLE) ll_record.setVisibility(View.GONE);
                createSelectImgsView();
                break;

            // Only opens the recording panel. Recording itself starts from a hold on the record
            // button.
            case R.id.tasklaunch_voice:
                if (ll_record.getVisibility() != View.VISIBLE) {
                    UIUtil.closeSoftKeyboard(this);
                    ll_record.setVisibility(View.VISIBLE);
                }
                break;

            // Each option screen receives the current values so it can show them. Its result comes
            // back through onActivityResult under the matching request code and overwrites those
            // fields.
            case R.id.tasklaunch_time:
                Intent intent1 = new Intent();
                intent1.setClass(this, TaskLaunchTimeActivity.class);
                intent1.putExtra("begin_day", begin_day);
                intent1.putExtra("end_day", end_day);
                intent1.putExtra("remind1", remind1);
                intent1.putExtra("remind2", remind2);
                intent1.putExtra("reward_type", reward_type);
                startActivityForResult(intent1, REQUEST_TASKLAUNCH_TIME);
                break;

            case R.id.tasklaunch_people:
                Intent intent2 = new Intent();
                intent2.setClass(this, TaskLaunchPeopleActivity.class);
                intent2.putParcelableArrayListExtra("peoplelist", peoplelist);
                intent2.putExtra("rewards_type", rewards_type);
                intent2.putExtra("rewards", rewards);
                intent2.putExtra("reward_jctype", reward_jctype);
                intent2.putExtra("reward_rytype", reward_rytype);
                intent2.putExtra("reward_jmoney", reward_jmoney);
                intent2.putExtra("reward_fmoney", reward_fmoney);
                startActivityForResult(intent2, REQUEST_TASKLAUNCH_PEOPLE);
                break;

            case R.id.tasklaunch_more:
                Intent intent3 = new Intent();
                intent3.setClass(this, TaskLaunchMoreActivity.class);
                intent3.putExtra("urgent", urgent);
                intent3.putExtra("reply_type", reply_type);
                intent3.putParcelableArrayListExtra("filelist", filelist);
                startActivityForResult(intent3, REQUEST_TASKLAUNCH_MORE);
                break;
        }
    }

    /**
     * Shows a bottom sheet with camera, gallery and cancel choices. Results return to
     * onActivityResult with request code 1 for the camera and 0 for the gallery.
     */
    private void createSelectImgsView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        // 自定义对话框
        View view = LayoutInflater.from(this).inflate(R.layout.item_selectpic, null);

        RelativeLayout cameraButton = (RelativeLayout) view.findViewById(R.id.camera);
        RelativeLayout pictureButton = (RelativeLayout) view.findViewById(R.id.select_picture);
        Button cancelButton = (Button) view.findViewById(R.id.cancel);

        cameraButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The camera is refused once pageCount images are attached, and the sheet then
                // stays open. With storage unmounted only a toast is shown.
                if (imgsPathList.size() >= pageCount) {// 添加img不能大于22
                    UIUtil.toastById(TaskLaunchActivity.this, R.string.photo_limit2, Toast.LENGTH_SHORT);
                } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    Intent intent = new Intent();
                    intent.setClass(TaskLaunchActivity.this, CameraPreviewActivity.class);
                    startActivityForResult(intent, 1);
                    dialog.dismiss();
                } else {
                    UIUtil.toastById(activity, R.string.sdcardnouser, Toast.LENGTH_SHORT);
                }
            }
        });

        pictureButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The picker receives the whole current selection, and its result replaces that
                // selection, including removals. The sheet is dismissed on both branches.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    Intent intent = new Intent();
                    intent.setClass(TaskLaunchActivity.this, PhotoSelectActivity.class);// 传递的是已经存在的图片
                    intent.putExtra("leftText", "最近图片");
                    intent.putCharSequenceArrayListExtra("imgsPathList", imgsPathList);
                    startActivityForResult(intent, 0);
                } else {
                    UIUtil.toastById(activity, R.string.sdcardnouser, Toast.LENGTH_SHORT);
                }
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The content view is set after show(), then the window is pinned to the bottom with full
        // width and wrapped height (-1 and -2 are MATCH_PARENT and WRAP_CONTENT) and given the
        // sheet animation.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
    }

    /**
     * 浏览大图
     */
    public void viewimage(TaskContent entity) {
        // Opens the full-screen viewer at the tapped entry's path and passes every attached image
        // path, in the order attached, so the viewer can page through them.
        String[] filepaths = new String[imgsPathList.size()];
        for (int i = 0; i < imgsPathList.size(); i++) {
            filepaths[i] = imgsPathList.get(i).toString();
        }

        Intent intent = new Intent();
        intent.setClass(this, ImageTouchActivity.class);
        intent.putExtra("filepath", entity.content);
        intent.putExtra("filepaths", filepaths);
        startActivity(intent);
    }

    /**
     * 点击删除
     */
    public void deleteContent(TaskContent entity) {
        // Removes the first entry that matches by type and content, and the same path from
        // imgsPathList. For a voice clip that path is not in imgsPathList, so only list changes.
        Iterator<TaskContent> iterator = list.iterator();
        while (iterator.hasNext()) {
            TaskContent e = iterator.next();
            if (entity.type == e.type && entity.content.equals(e.content)) {
                iterator.remove();
                imgsPathList.remove(e.content);
                break;
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 发布
     */
    private void release() {
        // Validation runs in the order title, head, execute, and the first failure only shows a
        // toast. After that, rewards_type is normalised and decides between the online path and
        // the queue.
        stopHttpHandler();

        if (TextUtils.isEmpty(tv_title.getText())) {
            UIUtil.toastByText(this, "主题不能为空！", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(head)) {
            UIUtil.toastByText(this, "请选择任务负责人！", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(execute)) {
            UIUtil.toastByText(this, "请选择任务执行人！", Toast.LENGTH_SHORT);
        } else {

            // Plain reward mode with an empty rewards text counts as no reward at all.
            if (rewards_type == 1 && !StringUtils.isNotEmpty(rewards)) {// 不设置奖惩
                rewards_type = 0;
            }

            // Per-person mode counts only if at least one person has a positive jmoney or fmoney.
            // For example, two people with 0 and 0 drop the mode to 0 and send the task to the
            // queue.
            if (rewards_type == 2) {// 设置奖惩
                boolean norewards = true;
                for (TaskPeople tc : peoplelist) {
                    if (tc.jmoney > 0 || tc.fmoney > 0) {
                        norewards = false;

                    }
                }
                if (norewards) {
                    rewards_type = 0;

                }
            }

            // Online path: attachments and then extra files are uploaded as one combined list, and
            // the task is submitted only after the last file succeeds.
            if (rewards_type == 2) {
                // fflist holds the same TaskContent objects as list and filelist, so a netpath
                // stored here is what getLaunchData later writes as url.
                final List<TaskContent> fflist = new ArrayList<TaskContent>();
                if (list != null && list.size() > 0) {
                    fflist.addAll(list);
                }

                if (filelist != null && filelist.size() > 0) {
                    fflist.addAll(filelist);
                }

                if (fflist.size() > 0) {
                    // The progress text is updated in place by the upload callbacks through the
                    // dialog's message view.
                    final AlertDialog dialog = UIUtil.createProgressDialogByText(this,
                            "正在上传第1个文件");
                    final FileUploadListener listener = new FileUploadListener() {
                        @Override
                        public void onLoading(long count, long current, int threadId) {

                        }

                        // index counts from 0 in fflist. Each success stores the server path in
                        // that entry and either advances the progress text or, after the last
                        // file, submits the task.
                        @Override
                        public void onSuccess(String rpath, int index) {
                            try {
                                // 文件上传成功，对list进行赋值
                                fflist.get(index).netpath = rpath;

                                // Only the last success submits. For example, with 3 files,
                                // success at index 0 shows file 2 of the upload, index 1 shows
                                // file 3, and index 2 starts mlaunchPre.
                                if (index == fflist.size() - 1) {
                                    TextView messageTV = (TextView) dialog.findViewById(R.id.message);
                                    messageTV.setText("文件上传成功，正在提交数据");

                                    LaunchReleaseListener rListener = new LaunchReleaseListener() {
                                        @Override
                                        public void onSuccess(String orderno, String money, String title, String desc) {
                                            createReadyPayDialog(orderno, money, title, desc);
                                        }

                                        @Override
                                        public void onSuccess2() {
                                            UIUtil.closeSoftKeyboard(TaskLaunchActivity.this);

                                            Intent intent2 = new Intent();
                                            intent2.setClass(TaskLaunchActivity.this, TrendsDetailActivity.class);
                                            intent2.putExtra("url", getResources().getString(R.string.oa_url) + "/my/m_task?no_end=1&me_launch=0&need_exec=0&page=1&kw=");
                                            intent2.putExtra("content", "需办任务");
                                            startActivity(intent2);
                                            finish();
                                        }
                                    };

                                    TaskLaunchHttp.getInstance().mlaunchPre(getLaunchData(), dialog, rListener);
                                } else {
                                    TextView messageTV = (TextView) dialog.findViewById(R.id.message);
                                    messageTV.setText("正在上传第" + (index + 2) + "个文件");
                                }

                            } catch (Exception e) {
                                // Any error inside the callback ends the upload flow with a
                                // generic failure toast.
                                e.printStackTrace();
                                dialog.dismiss();
                                UIUtil.toastByText(TaskLaunchActivity.this, "上传文件失败", Toast.LENGTH_SHORT);
                            }
                        }

                        // Failure on any file closes the progress dialog and shows the server
                        // message. Files already uploaded keep their netpath.
                        @Override
                        public void onFailure(String msg, int index) {
                            dialog.dismiss();
                            UIUtil.toastByText(TaskLaunchActivity.this, msg, Toast.LENGTH_SHORT);
                        }
                    };

                    // Closing the progress dialog for any reason, whether by completion, failure
                    // or the user, clears isupload on the upload listener.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialogInterface) {
                            listener.isupload = false;
                        }
                    });

                    TaskLaunchHttp.getInstance().uploadFilePre(fflist, listener);
                } else {
                    // No files to upload, so the data is submitted directly with the same two
                    // outcomes as above.
                    AlertDialog dialog = UIUtil.createProgressDialogByText(this, "正在提交数据");

                    LaunchReleaseListener rListener = new LaunchReleaseListener() {
                        @Override
                        public void onSuccess(String orderno, String money, String title, String desc) {
                            createReadyPayDialog(orderno, money, title, desc);
                        }

                        @Override
                        public void onSuccess2() {
                            UIUtil.closeSoftKeyboard(TaskLaunchActivity.this);

                            Intent intent2 = new Intent();
                            intent2.setClass(TaskLaunchActivity.this, TrendsDetailActivity.class);
                            intent2.putExtra("url", getResources().getString(R.string.oa_url) + "/my/m_task?no_end=1&me_launch=0&need_exec=0&page=1&kw=");
                            intent2.putExtra("content", "需办任务");
                            startActivity(intent2);
                            finish();
                        }
                    };

                    TaskLaunchHttp.getInstance().mlaunchPre(getLaunchData(), dialog, rListener);
                }
            } else {
                // 存入消息队列
                String firstImg = "";
                // Queue path: the task is stored as one queue entry plus key and value rows for
                // QueueService to send. The first attached image, or an empty string when there is
                // none, serves as the entry's preview.
                if (imgsPathList.size() > 0) {
                    firstImg = imgsPathList.get(0).toString();
                }

                // Every row is written inside one transaction, so the queue never sees a task that
                // is only partly written.
                try {
                    db.beginTransaction();
                    // Number of files the queue must upload. For example, 2 attachments and 3
                    // extra files give 5.
                    int filecount = list.size();
                    if (filelist != null && filelist.size() > 0) {
                        filecount += filelist.size();
                    }

                    QueueEntity queueEntity = new QueueEntity();
                    queueEntity.setQueueEntity(StringUtils.getUid(), 0, 1, 178, 2, filecount, 0, System.currentTimeMillis(), tv_title.getText().toString(), firstImg);
                    // The entry is saved first so that its generated id can be read back, and
                    // every value row is linked to the entry through qid.
                    db.saveBindId(queueEntity);
                    long qid = queueEntity.getId();

                    QueueValueEntity queueValueEntity = new QueueValueEntity();
                    queueValueEntity.setQueueValueEntity(qid,0, "","", 0, "uid", StringUtils.getUid());
                    db.save(queueValueEntity);

                    QueueValueEntity queueValueEntity1 = new QueueValueEntity();
                    queueValueEntity1.setQueueValueEntity(qid,0, "","",0,"coid",""+StringUtils.getCoid());
                    db.save(queueValueEntity1);

                    QueueValueEntity queueValueEntity2 = new QueueValueEntity();
                    queueValueEntity2.setQueueValueEntity(qid,0, "","",0,"name",tv_title.getText().toString());
                    db.save(queueValueEntity2);

                    QueueValueEntity queueValueEntity3 = new QueueValueEntity();
                    queueValueEntity3.setQueueValueEntity(qid,0, "","",0,"content",tv_content.getText().toString());
                    db.save(queueValueEntity3);

                    // One cause_uploadfiles row per attachment, keeping its type and local path.
                    // The value is the file size plus a comma and the seconds for voice, for
                    // example 20480,5.
                    if (list != null && list.size() > 0) {
                        for (TaskContent entity : list) {
                            StringBuffer sb = new StringBuffer();
                            sb.append(entity.filesize);
                            if(entity.type == 2){
                                sb.append(","+entity.audiotime);
                            }

                            QueueValueEntity queueValueEntity4 = new QueueValueEntity();
                            queueValueEntity4.setQueueValueEntity(qid,entity.type, entity.content,"",0,"cause_uploadfiles",sb.toString());
                            db.save(queueValueEntity4);
                        }
                    }

                    QueueValueEntity queueValueEntity4 = new QueueValueEntity();
                    queueValueEntity4.setQueueValueEntity(qid,0, "","",0,"begin_day",begin_day);
                    db.save(queueValueEntity4);

                    QueueValueEntity queueValueEntity5 = new QueueValueEntity();
                    queueValueEntity5.setQueueValueEntity(qid,0, "","",0,"end_day",end_day);
                    db.save(queueValueEntity5);

                    QueueValueEntity queueValueEntity6 = new QueueValueEntity();
                    // Same choice as getLaunchData: reward_type 1 selects remind1, and any other
                    // value selects remind2.
                    queueValueEntity6.setQueueValueEntity(qid,0, "","",0,"remind",reward_type == 1 ? remind1 : remind2);
                    db.save(queueValueEntity6);

                    QueueValueEntity queueValueEntity7 = new QueueValueEntity();
                    queueValueEntity7.setQueueValueEntity(qid,0, "","",0,"head",head);
                    db.save(queueValueEntity7);

                    QueueValueEntity queueValueEntity8 = new QueueValueEntity();
                    queueValueEntity8.setQueueValueEntity(qid,0, "","",0,"execute",execute);
                    db.save(queueValueEntity8);

                    QueueValueEntity queueValueEntity9= new QueueValueEntity();
                    queueValueEntity9.setQueueValueEntity(qid,0, "","",0,"supervise",supervise);
                    db.save(queueValueEntity9);

                    QueueValueEntity queueValueEntity10= new QueueValueEntity();
                    queueValueEntity10.setQueueValueEntity(qid,0, "","",0,"assess",assess);
                    db.save(queueValueEntity10);

                    QueueValueEntity queueValueEntity11= new QueueValueEntity();
                    queueValueEntity11.setQueueValueEntity(qid,0, "","",0,"urgent",urgent);
                    db.save(queueValueEntity11);

                    QueueValueEntity queueValueEntity12= new QueueValueEntity();
                    queueValueEntity12.setQueueValueEntity(qid,0, "","",0,"reply_type",reply_type);
                    db.save(queueValueEntity12);

                    QueueValueEntity queueValueEntity13= new QueueValueEntity();
                    queueValueEntity13.setQueueValueEntity(qid,0, "","",0,"rewards",rewards);
                    db.save(queueValueEntity13);

                    // One applyuploadfiles row per extra file, whose value is the size only.
                    if (filelist != null && filelist.size() > 0) {
                        for (TaskContent entity : filelist) {
                            StringBuffer sb = new StringBuffer();
                            sb.append(entity.filesize);

                            QueueValueEntity queueValueEntity14 = new QueueValueEntity();
                            queueValueEntity14.setQueueValueEntity(qid,entity.type, entity.content,"",0,"applyuploadfiles",sb.toString());
                            db.save(queueValueEntity14);
                        }
                    }

                    // Reached only when every save succeeded. finally ends the transaction on both
                    // the success and the failure path.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // On failure the toast is shown and the method returns, after finally has run,
                    // so neither the service nor the task list is started.
                    e.printStackTrace();
                    UIUtil.toastById(this, R.string.publish_fail, Toast.LENGTH_SHORT);
                    return;
                } finally {
                    db.endTransaction();
                }

                // 启动发布服务
                Intent intent = new Intent(this, QueueService.class);
                // QueueService is started only after the rows are written, so it finds the new
                // entry. The user then goes to the task list.
                startService(intent);

                Intent intent2 = new Intent();
                intent2.setClass(this, TrendsDetailActivity.class);
                intent2.putExtra("url", getResources().getString(R.string.oa_url) + "/my/m_task?no_end=1&me_launch=0&need_exec=0&page=1&kw=");
                intent2.putExtra("content", "需办任务");
                startActivity(intent2);
                finish();

                UIUtil.closeSoftKeyboard(this);
            }
        }
    }

    /**
     * 获取请求数据
     */
    private Map<String, String> getLaunchData() {
        // Collects the submitted fields from the current state. Attachment lists are written as
        // JSON-like array text built by hand, and netpath must already hold the uploaded path.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", StringUtils.getUid());
        map.put("coid", "" + StringUtils.getCoid());
        map.put("name", tv_title.getText().toString());
        map.put("content", tv_content.getText().toString());
        map.put("begin_day", begin_day);
        map.put("end_day", end_day);
        map.put("remind", reward_type == 1 ? remind1 : remind2);
        map.put("head", head);
        map.put("execute", execute);
        map.put("supervise", supervise);
        map.put("assess", assess);

        map.put("urgent", urgent);
        map.put("reply_type", reply_type);

        map.put("rewards_type", rewards_type + "");
        map.put("rewards", rewards);

        // Time of the request in milliseconds, taken at the moment the map is built.
        map.put("time", System.currentTimeMillis() + "");

        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();

        // Each attachment becomes an object with url, name and size, plus time for voice. For
        // example, one image gives [{"url":"p","name":"a.jpg","size":10}], and an empty list
        // leaves an empty string.
        if (list != null && list.size() > 0) {
            sb1.append("[");
            for (TaskContent tc : list) {
                sb1.append("{")
                        .append("\"url\":").append("\"" + tc.netpath + "\"")
                        .append(",")
                        .append("\"name\":").append("\"" + tc.filename + "\"")
                        .append(",")
                        .append("\"size\":").append(tc.filesize);
                if (tc.type == 2) {
                    sb1.append(",").append("\"time\":").append(tc.audiotime);
                }
                sb1.append("}").append(",");
            }
            // Removes the comma after the last object before the array is closed.
            sb1.delete(sb1.length() - 1, sb1.length());
            sb1.append("]");
        }

        if (filelist != null && filelist.size() > 0) {
            sb2.append("[");
            for (TaskContent tc : filelist) {
                sb2.append("{")
                        .append("\"url\":").append("\"" + tc.netpath + "\"")
                        .append(",")
                        .append("\"name\":").append("\"" + tc.filename + "\"")
                        .append(",")
                        .append("\"size\":").append(tc.filesize);
                if (tc.type == 2) {
                    sb2.append(",").append("\"time\":").append(tc.audiotime);
                }
                sb2.append("}").append(",");
            }
            sb2.delete(sb2.length() - 1, sb2.length());
            sb2.append("]");
        }

        map.put("cause_uploadfiles", sb1.toString());
        map.put("applyuploadfiles", sb2.toString());

        // Per-person reward details are sent only in per-person mode.
        if (rewards_type == 2) {
            map.put("rewards_head", rewards_head);
            map.put("rewards_execute", rewards_execute);
        }

        return map;
    }

    /**
     * Asks the user to top up the reward amount. Paying runs the wallet flow, and both pay success
     * callbacks and the dismiss button lead to the task list page.
     */
    private void createReadyPayDialog(final String orderno, final String money, final String title, final String desc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();

        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_alert2, null);

        TextView titleTV = (TextView) rootView.findViewById(R.id.title);
        TextView contentTV = (TextView) rootView.findViewById(R.id.content);
        LinearLayout checkLy = (LinearLayout) rootView.findViewById(R.id.checkLy);
        Button sureBT = (Button) rootView.findViewById(R.id.sureBT);
        Button cancelBT = (Button) rootView.findViewById(R.id.cancelBT);

        SpannableString ss = new SpannableString(tv_title.getText().toString() + " 中设置了红包奖惩" + "，需要您充值" + money + "元作为奖金，才能发起任务哦！");
        // Colours just the amount. The span starts after the text that comes before money and ends
        // 14 characters before the end, the length of the fixed text after the amount. For
        // example, money "20.00" colours exactly those 5 characters.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.center_bg)), (tv_title.getText().toString() + " 中设置了红包奖惩" + "，需要您充值").length(), ss.length() - 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        contentTV.setText(ss);

        sureBT.setText("立即充值");
        cancelBT.setText("我知道了");
        titleTV.setText("提示");

        // The checkbox row of this layout is not needed here.
        checkLy.setVisibility(View.GONE);

        // Fetches payment parameters for orderno under a progress dialog, then starts Pay with
        // them and two result listeners.
        sureBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.closeSoftKeyboard(TaskLaunchActivity.this);

                ReadyToPayListener listener = new ReadyToPayListener() {
                    @Override
                    public void onSuccess(String type, String orderno, String paySum, String quick_pwd, String idwallet, String notify_url, String name, String info, String seller_name) {
                        // Runs on payment success. It closes the recharge prompt, shows a toast
                        // that the task was published, and goes to the task list.
                        PayResultListener listener1 = new PayResultListener() {
                            public void success() {
                                // dialog here is the recharge prompt from the enclosing method,
                                // because the progress dialog declared further down is not in
                                // scope at this point.
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                                UIUtil.toastByText("发布成功", Toast.LENGTH_SHORT);

                                UIUtil.closeSoftKeyboard(TaskLaunchActivity.this);

                                Intent intent2 = new Intent();
                                intent2.setClass(TaskLaunchActivity.this, TrendsDetailActivity.class);
                                intent2.putExtra("url", getResources().getString(R.string.oa_url) + "/my/m_task?no_end=1&me_launch=0&need_exec=0&page=1&kw=");
                                intent2.putExtra("content", "需办任务");
                                startActivity(intent2);
                                finish();
                            }
                        };

                        // Second result listener. Its success path matches the first one, and on
                        // failure it shows the message only when there is one.
                        AliPayResultListener listener2 = new AliPayResultListener() {
                            public void success() {
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                                UIUtil.toastByText("发布成功", Toast.LENGTH_SHORT);

                                UIUtil.closeSoftKeyboard(TaskLaunchActivity.this);

                                Intent intent2 = new Intent();
                                intent2.setClass(TaskLaunchActivity.this, TrendsDetailActivity.class);
                                intent2.putExtra("url", getResources().getString(R.string.oa_url) + "/my/m_task?no_end=1&me_launch=0&need_exec=0&page=1&kw=");
                                intent2.putExtra("content", "需办任务");
                                startActivity(intent2);
                                finish();
                            }

                            @Override
                            public void fail(String param) {
                                if (StringUtils.isNotEmpty(param)) UIUtil.toastByText(param, Toast.LENGTH_SHORT);
                            }
                        };

                        // Pay receives the amount, order, reward label, wallet id, quick pay
                        // password, both listeners, the balance pay address and the notify url.
                        Pay pay = new Pay(paySum, orderno, "红包奖惩", "红包奖惩", idwallet, quick_pwd, TaskLaunchActivity.this, listener1, listener2, URI.Address.MOBILE_BALANCE_PAY, notify_url);
                        pay.pay();
                    }

                    // Failing to fetch payment parameters only shows the message, so the prompt
                    // stays open for another try.
                    @Override
                    public void onFailure(String msg) {
                        if (StringUtils.isNotEmpty(msg)) UIUtil.toastByText(msg, Toast.LENGTH_SHORT);
                    }
                };

                // This progress dialog is passed to ready_to_pay, which is expected to dismiss it.
                AlertDialog dialog = UIUtil.createProgressDialogById(TaskLaunchActivity.this, R.string.operaing);
                WalletHttp.getInstance().ready_to_pay("OA 任务指派", orderno, dialog, listener);
            }
        });

        // Declining still closes this screen and opens the task list, without paying.
        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) dialog.dismiss();

                UIUtil.closeSoftKeyboard(TaskLaunchActivity.this);

                Intent intent2 = new Intent();
                intent2.setClass(TaskLaunchActivity.this, TrendsDetailActivity.class);
                intent2.putExtra("url", getResources().getString(R.string.oa_url) + "/my/m_task?no_end=1&me_launch=0&need_exec=0&page=1&kw=");
                intent2.putExtra("content", "需办任务");
                startActivity(intent2);
                finish();
            }
        });

        // Not cancelable by back or outside taps, so the user must pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(rootView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(-1, -2);
    }

    /**
     * Only successful results are read, so a cancelled child screen leaves every field as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Gallery result: existing image entries missing from the returned list are
                // removed, then new paths are added, so the returned list becomes the full
                // selection.
                case 0:// 选择多图
                    String[] imageList = data.getStringArrayExtra("imageList");
                    // The iterator is used so that entries can be removed safely while walking the
                    // list.
                    Iterator<TaskContent> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        TaskContent entity = iterator.next();
                        // Only image entries are reconciled, so voice clips stay.
                        if (entity.type == 1) {
                            boolean exist = false;
                            for (String im : imageList) {
                                if (im.equals(entity.content)) exist = true;
                            }
                            if (!exist) {
                                imgsPathList.remove(entity.content);
                                iterator.remove();
                            }
                        }
                    }
                    // imgsPathList.contains skips paths already attached, so an image is never
                    // added twice.
                    for (String image : imageList) {
                        if (!imgsPathList.contains(image)) {
                            imgsPathList.add(image);

                            File f;
                            // For non-GIF images a sibling with _temp before the extension is
                            // preferred when it exists, but only for name and size; content keeps
                            // the original path. For example, /x/a.jpg looks for /x/a_temp.jpg.
                            if (!image.endsWith(".gif")) {
                                File tempFile = new File(image.substring(0, image.lastIndexOf(".")) + "_temp" + image.substring(image.lastIndexOf("."), image.length()));
                                if (tempFile.isFile()) {
                                    f = tempFile;
                                } else {
                                    f = new File(image);
                                }
                            } else {
                                f = new File(image);
                            }

                            TaskContent entity = new TaskContent();
                            entity.type = 1;
                            entity.content = image;
                            entity.filename = f.getName();
                            entity.filesize = f.length();

                            list.add(entity);
                        }
                    }

                    adapter.notifyDataSetChanged();

                    break;
                // Camera result: it only adds new paths, using the same _temp lookup, and never
                // removes any.
                case 1:// 拍照的单图
                    String[] imageList2 = data.getStringArrayExtra("imageList");
                    for (String iamge : imageList2) {
                        if (!imgsPathList.contains(iamge)) {
                            imgsPathList.add(iamge);

                            File f;
                            if (!iamge.endsWith(".gif")) {
                                File tempFile = new File(iamge.substring(0, iamge.lastIndexOf(".")) + "_temp" + iamge.substring(iamge.lastIndexOf("."), iamge.length()));
                                if (tempFile.isFile()) {
                                    f = tempFile;
                                } else {
                                    f = new File(iamge);
                                }
                            } else {
                                f = new File(iamge);
                            }

                            TaskContent entity = new TaskContent();
                            entity.type = 1;
                            entity.content = iamge;
                            entity.filename = f.getName();
                            entity.filesize = f.length();

                            list.add(entity);
                        }
                    }

                    adapter.notifyDataSetChanged();

                    break;

                case REQUEST_TASKLAUNCH_TIME:
                    begin_day = data.getStringExtra("begin_day");
                    end_day = data.getStringExtra("end_day");
                    reward_type = data.getIntExtra("reward_type", 0);
                    remind1 = data.getStringExtra("remind1");
                    remind2 = data.getStringExtra("remind2");

                    // The time marker shows when any date or reward_type above 0 is set, and it is
                    // hidden again when every value is cleared.
                    if (StringUtils.isNotEmpty(begin_day) || StringUtils.isNotEmpty(end_day) || reward_type > 0) {
                        time_select.setVisibility(View.VISIBLE);
                    } else {
                        time_select.setVisibility(View.INVISIBLE);
                    }

                    break;

                // People result: every people and reward field is overwritten, including
                // peoplelist, and the marker always shows afterwards.
                case REQUEST_TASKLAUNCH_PEOPLE:
                    head = data.getStringExtra("head");
                    execute = data.getStringExtra("execute");
                    supervise = data.getStringExtra("supervise");
                    assess = data.getStringExtra("assess");
                    peoplelist = data.getParcelableArrayListExtra("peoplelist");

                    rewards = data.getStringExtra("rewards");
                    rewards_head = data.getStringExtra("rewards_head");
                    rewards_execute = data.getStringExtra("rewards_execute");

                    // Defaults apply when the screen omits a value: rewards_type 1 is plain mode,
                    // and money values default to 0.
                    rewards_type = data.getIntExtra("rewards_type", 1);
                    reward_jctype = data.getIntExtra("reward_jctype", 1);
                    reward_rytype = data.getIntExtra("reward_rytype", 1);
                    reward_jmoney = data.getFloatExtra("reward_jmoney", 0);
                    reward_fmoney = data.getFloatExtra("reward_fmoney", 0);

                    people_select.setVisibility(View.VISIBLE);

                    break;

                case REQUEST_TASKLAUNCH_MORE:
                    urgent = data.getStringExtra("urgent");
                    reply_type = data.getStringExtra("reply_type");
                    // This also overwrites any rewards value that the people screen set earlier.
                    rewards = data.getStringExtra("rewards");
                    filelist = data.getParcelableArrayListExtra("filelist");

                    // The marker shows when any option or extra file is set.
                    if (StringUtils.isNotEmpty(urgent) || StringUtils.isNotEmpty(reply_type) || StringUtils.isNotEmpty(rewards) || (filelist != null && filelist.size() > 0)) {
                        more_select.setVisibility(View.VISIBLE);
                    } else {
                        more_select.setVisibility(View.INVISIBLE);
                    }

                    break;
            }
        }
    }

    /**
     * 是否需要隐藏语音
     */
    private boolean isShouldHideRecord(MotionEvent event) {
        // Returns true when the touch's y is at or above the top of the bottom bar in window
        // coordinates. For example, with the bar's top at 1500, a touch at y 800 returns true and
        // y 1600 returns false.
        int[] l = {0, 0};
        bottom.getLocationInWindow(l);
        int top = l[1];

        if (event.getY() > top) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 开始录音
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private void startVoice() {
        // Does nothing when external storage is not mounted, and shows a toast when FileUtils
        // reports too little free space.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (FileUtils.getSDFreeSize() < 526) {
                UIUtil.toastById(this, R.string.sdfull, Toast.LENGTH_SHORT);
            } else {
                // The handler is kept across recordings, while a fresh runnable is made each time;
                // it checks the volume and timer every 200 ms.
                if (recordHandler == null) recordHandler = new Handler();
                recordRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // While mRecorder is null the runnable does nothing but post itself again,
                        // until stopVoice removes it.
                        if (mRecorder != null) {
                            if (sendRecord) {// 显示音量
                                // getMaxAmplitude ranges from 0 to 32767, and integer math scales
                                // it to a level. For example, 16384 * 5 / 32768 = 2, which shows
                                // only the third level image.
                                int level = mRecorder.getMaxAmplitude() * 5 / 32768;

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

                            // 录音时间
                            int recordtimeInt = (int) ((System.currentTimeMillis() - recordtime) / 1000);
                            // Whole seconds since the start are shown as m:ss, capped at 1:00. For
                            // example, 7 s shows 0:07 and 42 s shows 0:42.
                            if (recordtimeInt < 60) {// 60秒以内正常显示
                                if (recordtimeInt < 10) {
                                    tv_record_time.setText("0:0" + recordtimeInt);
                                } else {
                                    tv_record_time.setText("0:" + recordtimeInt);
                                }
                            } else {// 60秒及以上显示1:00
                                tv_record_time.setText("1:00");
                            }

                            // 录音超过60.5秒自动结束
                            if (System.currentTimeMillis() - recordtime > 60500) {
                                // Past 60500 ms the runnable stops the recording itself and
                                // returns without posting again, which ends the timer loop.
                                stopVoice(sendRecord);
                                return;
                            }
                        }

                        // Reposts itself, so a tick happens about every 200 ms until stopVoice
                        // removes it.
                        recordHandler.postDelayed(this, 200);
                    }
                };

                // Switches to the recording look and shows the guide line and delete circle, then
                // vibrates once.
                iv_record.setBackgroundResource(R.drawable.record_click2);

                iv_line.setVisibility(View.VISIBLE);
                rl_delete_quan.setVisibility(View.VISIBLE);

                // 震动提示
                playTipSound();

                // The delete circle center is taken after the circle is made visible, from the
                // trash icon's screen position plus 10 px.
                int[] location = new int[2];
                iv_delete_laji.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];

                roundX = x + 10;
                roundY = y + 10;

                tv_record_title.setVisibility(View.GONE);
                rl_record_level.setVisibility(View.VISIBLE);

                // Puts the audio mode back to normal with the speaker on before recording starts.
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);

                // 产生录音文件
                String mFileDirName = ContentValue.PATH + StringUtils.getUid() + File.separator + "record";
                // Each clip gets its own file named after the current milliseconds, under
                // ContentValue.PATH, the user id and a record folder.
                mFileName = mFileDirName + File.separator + System.currentTimeMillis() + ".amr";
                File mFileDir = new File(mFileDirName);
                // A failed mkdirs is only logged. If the directory is missing, prepare later
                // throws and the catch below handles it.
                if (!mFileDir.exists()) {// 目录不存在，创建
                    if (!mFileDir.mkdirs()) {
                        Log.d("startVoice", "failed to create directory");
                    }

                }
                try {
                    mRecorder = new MediaRecorder();

                    // The recorder's own limit matches the 60500 ms limit of the timer.
                    mRecorder.setMaxDuration(60500);
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

                    // AMR_NB output is chosen from API level GINGERBREAD_MR1 on, and the default
                    // format is used below it; the encoder is AMR_NB in both cases.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    } else {
                        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                    }

                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    mRecorder.setOutputFile(mFileName);
                    mRecorder.prepare();
                    mRecorder.start();

                    // The start time is recorded only after start succeeds, and the first tick
                    // follows 200 ms later.
                    recordtime = System.currentTimeMillis();
                    recordHandler.postDelayed(recordRunnable, 200);
                } catch (Exception e) {
                    // Any setup failure releases the partly built recorder and shows the
                    // no-permission toast. No tick is posted in that case.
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
     * 停止录音
     */
    private void stopVoice(boolean send) {
        // Resets the panel to its idle look and stops the timer, then finalises the clip. The clip
        // is kept as a voice attachment when send is true and it is long enough, and deleted when
        // send is false.
        tv_record_title.setVisibility(View.VISIBLE);
        rl_record_level.setVisibility(View.GONE);
        tv_record_title.setText(R.string.start_record_tip);
        tv_record_time.setText("0:00");
        rl_delete_quan.setBackgroundResource(R.drawable.record_delete_quan);
        iv_delete_laji.setBackgroundResource(R.drawable.record_delete_laji);
        iv_record.setBackgroundResource(R.drawable.record_2);

        if (recordHandler != null && recordRunnable != null) {
            recordHandler.removeCallbacks(recordRunnable);
            recordRunnable = null;
        }

        // A local copy is used so that the field can be cleared right after release while the rest
        // of the method works on it.
        MediaRecorder mRecorder = this.mRecorder;

        try {
            if (mRecorder != null) {
                // MediaRecorder.stop throws when no audio was captured. The catch below then
                // releases and drops the recorder.
                mRecorder.stop();
                // Cleared here so that the timer and later calls see no active recorder.
                mRecorder.release();
                this.mRecorder = null;

                if (StringUtils.isNotEmpty(mFileName)) {
                    if (send) {
                        // Two length checks apply: more than 1500 ms of wall time since the start,
                        // then a decoded duration over 1000 ms. For example, 2350 ms becomes
                        // audiotime 2.
                        if (System.currentTimeMillis() - recordtime > 1500) {
                            mPlayer.reset();
                            mPlayer.setDataSource(mFileName);
                            mPlayer.prepare();

                            int duration = mPlayer.getDuration();
                            if (duration > 1000) {
                                File f = new File(mFileName);

                                TaskContent entity = new TaskContent();
                                entity.type = 2;
                                entity.content = mFileName;
                                entity.audiotime = duration / 1000;
                                entity.filename = f.getName();
                                entity.filesize = f.length();

                                list.add(entity);

                                adapter.notifyDataSetChanged();
                            } else {
                                UIUtil.toastById(R.string.nopermission_audio, Toast.LENGTH_SHORT);
                            }
                        } else {
                            UIUtil.toastById(R.string.onclick_short, Toast.LENGTH_SHORT);
                        }

                    } else {
                        // A discarded clip, one the user dropped on the delete circle, is deleted
                        // from storage.
                        File file = new File(mFileName);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in stopping, preparing or measuring the clip releases the recorder if it
            // is still held and clears it.
            e.printStackTrace();
            if (this.mRecorder != null) {
                this.mRecorder.release();
            }
            this.mRecorder = null;
        }
    }

    /**
     * 震动提示
     */
    private void playTipSound() {
        // A 200 ms vibration signals that recording has started.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    /**
     * Runs before any view sees the touch. It steers the recording gesture, and when no recording
     * is armed, it hides the panel or keyboard on taps outside them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            if (canStartVoice) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float x = event.getX();
                    float y = event.getY();

                    // Straight-line distance in pixels from the touch to the delete circle center.
                    double toRound = Math.sqrt((x - roundX) * (x - roundX) + (y - roundY) * (y - roundY));
                    // Inside the circle the clip is marked for discard and the delete look is
                    // shown.
                    if (toRound < roundR) {
                        spring2.setEndValue(0);
                        sendRecord = false;

                        tv_record_title.setVisibility(View.VISIBLE);
                        rl_record_level.setVisibility(View.GONE);
                        tv_record_title.setText(R.string.record_del);
                        rl_delete_quan.setBackgroundResource(R.drawable.record_delete_quan_click);
                        iv_delete_laji.setBackgroundResource(R.drawable.record_delete_laji_click);
                    } else if (toRound < 260) {
                        // Between roundR and 260 px the circle grows as the finger nears. For
                        // example, at 200 px the end value is (300 - 200) / 50 = 2, and the clip
                        // is kept.
                        spring2.setEndValue((300 - toRound) / 50);

                        tv_record_title.setVisibility(View.GONE);
                        rl_record_level.setVisibility(View.VISIBLE);
                        tv_record_title.setText(R.string.start_record_tip);
                        rl_delete_quan.setBackgroundResource(R.drawable.record_delete_quan);
                        iv_delete_laji.setBackgroundResource(R.drawable.record_delete_laji);
                        sendRecord = true;
                    } else {
                        // Farther than 260 px the circle returns to normal size and the clip is
                        // kept.
                        spring2.setEndValue(0);

                        tv_record_title.setVisibility(View.GONE);
                        rl_record_level.setVisibility(View.VISIBLE);

                        tv_record_title.setText(R.string.start_record_tip);
                        rl_delete_quan.setBackgroundResource(R.drawable.record_delete_quan);
                        iv_delete_laji.setBackgroundResource(R.drawable.record_delete_laji);
                        sendRecord = true;
                    }

                    // Moves during a recording gesture return here, so they never reach the views.
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float x = event.getX();
                    float y = event.getY();

                    double toRound = Math.sqrt((x - roundX) * (x - roundX) + (y - roundY) * (y - roundY));
                    // Release decides the clip: it is kept unless the finger lifted inside the
                    // delete circle.
                    sendRecord = !(toRound < roundR);

                    stopVoice(sendRecord);
                }
            } else {
                // 隐藏语音
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A tap at or above the bottom bar closes the voice panel.
                    if (isShouldHideRecord(event)) ll_record.setVisibility(View.GONE);
                    if (tv_title.isFocused() || tv_content.isFocused()) {
                        int[] l1 = new int[2];
                        int[] l2 = new int[2];
                        tv_title.getLocationInWindow(l1);
                        tv_content.getLocationInWindow(l2);

                        // The keyboard closes for taps outside the band from the title's top to
                        // the content's bottom. For example, with the title at 200 and the content
                        // at 400 with height 300, a tap at 900 closes it and a tap at 500 does
                        // not.
                        if (!(event.getY() > l1[1] && event.getY() < l2[1] + tv_content.getHeight())) {
                            UIUtil.closeSoftKeyboard(this);
                        }
                    }
                }
            }

            // On every release, any view whose id equals an index from 0 to list.size() - 1 is
            // treated as an ImageView and set back to full opacity if it was dimmed.
            if (event.getAction() == MotionEvent.ACTION_UP) {// 视图复原
                try {
                    for (int i = 0; i < list.size(); i++) {
                        ImageView img = (ImageView) findViewById(i);
                        if (img != null && ViewHelper.getAlpha(img) != 1.0f) {
                            ViewHelper.setAlpha(img, 1.0f);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and the event still goes on to normal dispatch.
            e.printStackTrace();
        }

        // Every event except moves during a recording gesture reaches the views here, including
        // the release that the record button's listener needs.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // The reusable player is released with the screen.
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open voice panel, and the next one finishes the
        // screen.
        if (ll_record.getVisibility() == View.VISIBLE) {
            ll_record.setVisibility(View.GONE);
        } else {
            finish();
        }
    }
}
