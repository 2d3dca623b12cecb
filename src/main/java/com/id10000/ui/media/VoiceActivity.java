/*
 * Runs the screen for a one-to-one voice call, covering both placing a call and answering one.
 * Start-up runs init, initView, initDate and initListener in that order: init works out the call
 * state and registers a broadcast receiver, initView binds the views, and initDate shows the
 * contact and starts MediaService. The handletype field holds the call phase and decides which
 * layout is visible and whether the microphone button responds. Button clicks send intents with
 * numeric handletype codes to MediaService and report states through MediaHttp. The
 * VoiceBroadReciever inner class takes VoiceEntity updates and switches the layout, updates the
 * top text or closes the screen.
 */
package com.id10000.ui.media;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.service.MediaService;
import com.id10000.frame.ui.AnimationFrameLayout;
import com.id10000.frame.ui.RoundImageView;
import com.id10000.http.MediaHttp;
import com.id10000.http.MsgHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.media.entity.VoiceEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.webrtc.webrtcdemo.NativeWebRtcContextRegistry;

/**
 * An activity that is itself the click listener for every button, so all taps pass through
 * onClick.
 */
public class VoiceActivity extends BaseActivity {
    private String uid;
    private String fid;
    private FinalDb db;

    /**
     * This field is not read or written anywhere in this class.
     */
    private NativeWebRtcContextRegistry contextRegistry = null;

    /**
     * Set from the clock only when this screen places a new call. It stays 0 when answering a call
     * or when resuming a call that is already running.
     */
    private int transId = 0; // 唯一标识

    private RoundImageView iv_head;//头像
    private LinearLayout ll_voicemeet;
    private ImageView iv_answering, iv_close;//接听、挂断


    private RelativeLayout rl_top;
    private TextView tv_name, tv_idtilte;
    private TextView tv_microphone;
    private TextView tv_handsfree;
    private TextView tv_reply;
    private LinearLayout ll_voiceing;//通话

    private LinearLayout ll_handsfree, ll_microphone;//免提和麦克风
    private ImageView iv_microphone, iv_handsfree;


    private VoiceEntity voiceEntity = null;
    private FriendEntity friendEntity;

    private Handler mHandler;

    /**
     * Mirrors the speakerphone state set on audioManager, so each tap of the hands-free button
     * flips both together.
     */
    private boolean loudspeakerStatus = false;  //是否打开免提
    /**
     * Starts false, so the first tap of the microphone button sends code 15 (microphone on) to
     * MediaService.
     */
    private boolean SoundEnabled = false; //是否打开麦克风

    private AudioManager audioManager;


    private VoiceBroadReciever voiceBroadReciever;

    AnimationFrameLayout wavesAnimationLayout;

    /**
     * True when PhoneApplication already has a call running. In that case this screen reuses that
     * call's VoiceEntity and does not start the service or send a new track state.
     */
    boolean isCall = false;

    /**
     * Besides 1 and 2, the values 3 and 6 pick layouts in initDate. A stored 12 is turned into 2
     * in init.
     */
    private int handletype = 1;//通话状态，1呼叫中，2通话中
    /**
     * Comes from the "type" extra, where 0 means outgoing and 1 means incoming. When a call is
     * already active, init overwrites it with the stored entity's type.
     */
    private int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity, layout id and status-colour flag are set before super.onCreate so the base
        // class can use them while it builds the screen.
        activity = this;
        layoutId = R.layout.activity_voice;
        STATUS_COLOR = true;
        super.onCreate(savedInstanceState);
        UIUtil.updateTranslucentStateResource(this, R.drawable.voice_status);
        type = getIntent().getIntExtra("type", 0);// type 0呼出  1接听
        // Only incoming calls add the show-when-locked and turn-screen-on flags, so a ringing call
        // can appear over the lock screen.
        if (type == 1) {
            //点亮屏幕
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        init();
        initView();
        initDate();
        initListener();
    }

    private void init() {
        db = FinalDb.create(this);
        uid = StringUtils.getUid();
        fid = getIntent().getStringExtra("fid");

        voiceEntity = (VoiceEntity) this.getIntent().getSerializableExtra("voiceEntity");
        //判断是否有通话存在
        isCall = PhoneApplication.getInstance().isCall();
        // When a call already exists, this screen either attaches to it or refuses. The fid extra
        // is dereferenced here, so it must be set whenever a call is active.
        if (isCall) {
            voiceEntity = PhoneApplication.getInstance().getVoiceEntity();
            if (fid.equals(voiceEntity.getFid())) {//同一对象
                fid = voiceEntity.getFid();
                type = voiceEntity.getType();
                handletype = voiceEntity.getHandletype();
                // Code 12 is treated as the in-call phase. For example, a stored handletype of 12
                // opens the in-call layout, the same as 2.
                if (handletype == 12) handletype = 2;
            } else {
                // A different contact was requested while another call is running, so the user is
                // told to end that call first and the screen closes.
                UIUtil.toastByText(activity, "通话中，请结束通话后再试", Toast.LENGTH_SHORT);
                finish();
            }

        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.id10000.ui.media.VoiceActivity.CustomerBroadReciever");
        voiceBroadReciever = new VoiceBroadReciever();
        // On Android 13 and later, the receiver is registered with RECEIVER_NOT_EXPORTED, so only
        // broadcasts from this app reach it. Older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(voiceBroadReciever, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(voiceBroadReciever, filter);
        }

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);// 获取系统的AudioManager管理者，用来管理音量
        // The audio mode is set to in-call with the speaker off, which routes sound to the
        // earpiece. This matches loudspeakerStatus starting as false.
        audioManager.setMode(AudioManager.MODE_IN_CALL);// 设置音频模式为通话
        audioManager.setSpeakerphoneOn(false);// 设置为非免提，及听筒
        loudspeakerStatus = false;
    }

    private void initView() {
        iv_head = (RoundImageView) findViewById(R.id.iv_head);
        ll_voicemeet = (LinearLayout) findViewById(R.id.ll_voicemeet);
        iv_answering = (ImageView) findViewById(R.id.iv_answering);//接听
        ll_voiceing = (LinearLayout) findViewById(R.id.ll_voiceing);
        iv_close = (ImageView) findViewById(R.id.iv_close);//挂断

        ll_handsfree = (LinearLayout) findViewById(R.id.ll_handsfree);
        ll_microphone = (LinearLayout) findViewById(R.id.ll_microphone);

        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_idtilte = (TextView) findViewById(R.id.tv_idtilte);

        iv_microphone = (ImageView) findViewById(R.id.iv_microphone);//麦克风
        iv_handsfree = (ImageView) findViewById(R.id.iv_handsfree);//扬声器
        tv_microphone = (TextView) findViewById(R.id.tv_microphone);//麦克风
        tv_handsfree = (TextView) findViewById(R.id.tv_handsfree);//扬声器
        tv_reply = (TextView) findViewById(R.id.tv_reply);//回复信息

        wavesAnimationLayout = (AnimationFrameLayout) findViewById(R.id.waves_anima);
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal. For example,
        // o'k becomes o''k. A null input is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    private void initDate() {
        // The Handler is created with no Looper argument, so it binds to the thread running
        // onCreate, which is the UI thread. That lets Log post text updates to top_content from
        // other threads.
        mHandler = new Handler() // handle
        {
            public void handleMessage(android.os.Message msg) {
                String msgStr = msg.getData().getString("msgStr");
                top_content.setText(msgStr);
                super.handleMessage(msg);
            }
        };
        wavesAnimationLayout.startAnimation();
        //显示对方头像
        List<FriendEntity> list = db
                .findAllByWhere(FriendEntity.class, "uid = '"
                        + escapeSql(uid) + "' and fid='" + escapeSql(fid)
                        + "' and type in ('1','2','3','5')");
        // The avatar source is chosen in order: the HD image URL first, then a bundled image named
        // "head" plus the header value, then the default head. With no matching contact, an empty
        // FriendEntity is used and the raw fid is shown as the name.
        if (list != null && list.size() > 0) {
            friendEntity = list.get(0);
            if (StringUtils.isNotEmpty(friendEntity.getHdurl())) {
                ImageLoader.getInstance().displayImage(friendEntity.getHdurl(), iv_head,
                        options);
            } else if (StringUtils.isNotEmpty(friendEntity.getHeader())) {
                iv_head.setImageResource(UIUtil.getImage("head" + friendEntity.getHeader()));
            } else iv_head.setImageResource(R.drawable.head_default);
            tv_name.setText(StringUtils.getUsername(friendEntity));
        } else {
            friendEntity = new FriendEntity();
            iv_head.setImageResource(R.drawable.head_default);
            tv_name.setText(fid);
        }
        if (type == 0) {// 呼出
            if (handletype == 1) {
                top_content.setText(R.string.answeringting);
                rl_top.setVisibility(View.VISIBLE);
                tv_idtilte.setVisibility(View.GONE);
                ll_voicemeet.setVisibility(View.GONE);
                ll_voiceing.setVisibility(View.VISIBLE);
                iv_answering.setVisibility(View.GONE);
                // The transaction id is the current time in seconds, cast to int. For example,
                // 1,234,567,890,123 ms gives 1,234,567,890. The cast can wrap a large value to a
                // negative number, which the next step makes positive.
                transId = (int) (System.currentTimeMillis() / 1000);
                if (transId < 0) {
                    transId = -transId;
                }
            } else if (handletype == 2) {//通话中
                rl_top.setVisibility(View.VISIBLE);
                ll_voicemeet.setVisibility(View.GONE);
                ll_voiceing.setVisibility(View.VISIBLE);
                tv_idtilte.setVisibility(View.GONE);
                iv_answering.setVisibility(View.GONE);
            } else if (handletype == 3) {
                ll_voicemeet.setVisibility(View.VISIBLE);
                ll_voiceing.setVisibility(View.GONE);
                top_content.setText("对方已拒绝");
            } else if (handletype == 6) { //对方在通话中
                ll_voicemeet.setVisibility(View.VISIBLE);
                ll_voiceing.setVisibility(View.GONE);
                top_content.setText("对方正在通话中");
            }
            // Only a brand-new outgoing call builds its own VoiceEntity, using the P2P server and
            // relay from PhoneApplication. It then starts MediaService in phase 1 and sends track
            // state "1" with the transId, server and relay wrapped in tags.
            if (!isCall) {
                voiceEntity = new VoiceEntity();
                voiceEntity.setTransId(String.valueOf(transId));
                voiceEntity.setServer(PhoneApplication.getInstance().getP2pserver());
                voiceEntity.setRelay(PhoneApplication.getInstance().getP2prelay());
                voiceEntity.setFid(fid);
                voiceEntity.setType(0);
                voiceEntity.setUid(uid);
                voiceEntity.setHandletype(1);
                //开启语音服务
                Intent intent = new Intent(this, MediaService.class);
                intent.putExtra("uid", uid);
                intent.putExtra("fid", fid);
                intent.putExtra("type", type);
                intent.putExtra("handletype", 1);
                intent.putExtra("voiceEntity", voiceEntity);
                intent.putExtra("friendEntity", friendEntity);
                startService(intent);
                //发送信息到对方
                MediaHttp.getInstance().setTrackState(uid, fid, "1", "<transId>" + transId + "</transId>" +
                        "<server>" + voiceEntity.getServer() + "</server>" +
                        "<relay>" + voiceEntity.getRelay() + "</relay> ", type, voiceEntity, friendEntity, VoiceActivity.this);
            }
        } else {//接听
            // An incoming request shows the answer/decline area and hides the top bar. The reply
            // target fid is replaced with the caller's uid from the entity, and createReplyView
            // later uses this value.
            if (handletype == 1) {//语音请求
                ll_voicemeet.setVisibility(View.VISIBLE);
                ll_voiceing.setVisibility(View.GONE);
                fid = voiceEntity.getUid();
                rl_top.setVisibility(View.GONE);
                tv_idtilte.setVisibility(View.VISIBLE);
                top_content.setText("语音请求");
                tv_reply.setText(R.string.message_reply);
            } else if (handletype == 2) {//通话中
                rl_top.setVisibility(View.VISIBLE);
                ll_voicemeet.setVisibility(View.GONE);
                ll_voiceing.setVisibility(View.VISIBLE);
                tv_idtilte.setVisibility(View.GONE);
                iv_answering.setVisibility(View.GONE);
            } else if (handletype == 3) {
                ll_voicemeet.setVisibility(View.VISIBLE);
                ll_voiceing.setVisibility(View.GONE);
                top_content.setText("对方已拒绝");
            } else if (handletype == 6) { //对方在通话中
                ll_voicemeet.setVisibility(View.VISIBLE);
                ll_voiceing.setVisibility(View.GONE);
                top_content.setText("对方正在通话中");
            }
            // An incoming call that is not already running starts MediaService with the
            // VoiceEntity taken from the intent. Unlike the outgoing path, no track state is sent
            // here.
            if (!isCall) {
                //开启语音服务
                Intent intent = new Intent(this, MediaService.class);
                intent.putExtra("uid", uid);
                intent.putExtra("fid", fid);
                intent.putExtra("type", type);
                intent.putExtra("handletype", 1);
                intent.putExtra("voiceEntity", voiceEntity);
                intent.putExtra("friendEntity", friendEntity);
                startService(intent);
            }
        }
    }

    private void initListener() {
        iv_answering.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        ll_handsfree.setOnClickListener(this);
        ll_microphone.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_idtilte.setOnClickListener(this);
        ll_voicemeet.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first. The switch then handles only this screen's own
        // views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_handsfree:// 扬声器
                // Tapping hands-free switches between two setups. One is in-call mode with the
                // earpiece and a white label. The other is normal mode with the speaker on and the
                // selected colour.
                if (loudspeakerStatus) {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);// 设置音频模式为通话
                    loudspeakerStatus = false;
                    audioManager.setSpeakerphoneOn(false);// 设置为非免提，及听筒
                    iv_handsfree.setBackgroundResource(R.drawable.voice_handsfree_btn);// 改图标
                    tv_handsfree.setTextColor(getResources().getColor(R.color.WHITE));
                } else {
                    audioManager.setMode(AudioManager.MODE_NORMAL);// 设置音频模式为正常
                    audioManager.setSpeakerphoneOn(true);// 设置免提
                    loudspeakerStatus = true;
                    iv_handsfree.setBackgroundResource(R.drawable.voice_handsfree_click);// 改图标
                    tv_handsfree.setTextColor(getResources().getColor(R.color.tab_selected_color));
                }
                break;
            case R.id.ll_microphone:// 麦克风
                // The microphone toggle works only in phase 2. Taps while calling or ringing do
                // nothing. Each accepted tap sends MediaService code 14 to turn the microphone off
                // or 15 to turn it on.
                if (handletype == 2) {//通话中才可以点击
                    Intent intent = new Intent(activity, MediaService.class);
                    if (SoundEnabled) {
                        SoundEnabled = false;
                        intent.putExtra("handletype", 14);//麦克风关闭按钮
                        iv_microphone.setBackgroundResource(R.drawable.voice_microphone_btn);// 改图标
                        tv_microphone.setTextColor(getResources().getColor(R.color.WHITE));
                    } else {
                        SoundEnabled = true;
                        intent.putExtra("handletype", 15);//麦克风开启按钮
                        iv_microphone.setBackgroundResource(R.drawable.voice_microphone_click);// 改图标
                        tv_microphone.setTextColor(getResources().getColor(R.color.tab_selected_color));
                    }
                    activity.startService(intent);
                }

                break;
            case R.id.ll_voicemeet://点击退出
                // On an incoming call this area opens the quick-reply dialog. On an outgoing call
                // it just closes the screen.
                if (type == 1) {
                    createReplyView(db);
                } else finish();
                break;
            case R.id.iv_close://点击退出
                // Hanging up sends code 13 to MediaService before closing the screen.
                stopService2();
                finish();
                break;
            // Answering switches to the in-call layout and stops the ringtone through code 12. It
            // sets handletype to 2, which enables the microphone button, and sends track state "2"
            // using the transId, server and relay received with the call.
            case R.id.iv_answering:// 接听
                wavesAnimationLayout.stopAnimation();
                ll_voicemeet.setVisibility(View.GONE);
                ll_voiceing.setVisibility(View.VISIBLE);
                iv_answering.setVisibility(View.GONE);
                rl_top.setVisibility(View.VISIBLE);
                tv_idtilte.setVisibility(View.GONE);
                top_content.setText("正在接通中");
                stopAlarm();//停止铃声
                handletype = 2;

                MediaHttp.getInstance().setTrackState(uid, fid, "2", "<transId>" + voiceEntity.getTransId() + "</transId>" +
                        "<server>" + voiceEntity.getServer() + "</server>" +
                        "<relay>" + voiceEntity.getRelay() + "</relay> ", type, voiceEntity, friendEntity, VoiceActivity.this);
                break;

            default:
                break;
        }
    }

    @Override
    protected void leftClick() {
        // Only an incoming call that has not been answered is stopped on leaving. For outgoing
        // calls and calls already in progress, the screen just closes and MediaService is not told
        // to stop.
        if (type == 1 && handletype != 2) stopService2();
        finish();
    }

    @Override
    protected void rightClick() {

    }

    @Override
    public void onBackPressed() {//返回键
        // Same rule as leftClick: the back key stops the service only for an incoming call that
        // has not been answered.
        if (type == 1 && handletype != 2) stopService2();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in init is unregistered here. The wave animation is stopped only
        // when a VoiceEntity is set.
        if (voiceBroadReciever != null) unregisterReceiver(voiceBroadReciever);
        if (voiceEntity != null) {
            wavesAnimationLayout.stopAnimation();
        }
        super.onDestroy();
    }

    /**
     * Can be called from any thread. The text goes into a Bundle under "msgStr", and the UI-thread
     * handler from initDate writes it to top_content.
     */
    public void Log(String str) {
        Bundle infoBundle = new Bundle();
        infoBundle.putString("msgStr", str);
        Message msgInfo = new Message();
        msgInfo.setData(infoBundle);
        mHandler.sendMessage(msgInfo);
    }

    /**
     * Sends MediaService code 12 along with the current entity, which stops the ringtone.
     */
    private void stopAlarm() {
        Intent intent = new Intent(activity, MediaService.class);
        intent.putExtra("handletype", 12);
        intent.putExtra("voiceEntity", voiceEntity);
        activity.startService(intent);
    }

    /*
     关闭服务
     */
    private void stopService2() {
        // Code 13 along with the current entity tells MediaService to end the call.
        Intent intent = new Intent(activity, MediaService.class);
        intent.putExtra("handletype", 13);
        intent.putExtra("voiceEntity", voiceEntity);
        activity.startService(intent);
    }

    /**
     * Formats a number of seconds as mm:ss, padding each part to two digits. For example, 125
     * becomes 02:05 and 600 becomes 10:00. Minutes are not capped, so 6000 seconds gives 100:00.
     */
    private void setTimeText(int timeTalk) {
        StringBuffer sb = new StringBuffer();
        int fen = timeTalk / 60;
        int miao = timeTalk % 60;
        if (fen < 10) sb.append("0" + fen + ":");
        else sb.append(fen + ":");
        if (miao < 10) sb.append("0" + miao);
        else sb.append(miao);

        top_content.setText(sb.toString());
    }

    /**
     * 请选择回复内容
     */
    private void createReplyView(final FinalDb db) {

        // Builds a bottom-anchored dialog with four quick replies and a cancel button, all bound
        // to the current uid, fid, friendEntity and voiceEntity.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(R.layout.item_select_4, null);

        RelativeLayout rl_t1 = (RelativeLayout) view.findViewById(R.id.rl_t1);
        final ImageView view1 = (ImageView) view.findViewById(R.id.iv_t1);
        RelativeLayout rl_t2 = (RelativeLayout) view.findViewById(R.id.rl_t2);
        final ImageView view2 = (ImageView) view.findViewById(R.id.iv_t2);
        RelativeLayout rl_t3 = (RelativeLayout) view.findViewById(R.id.rl_t3);
        final ImageView view3 = (ImageView) view.findViewById(R.id.iv_t3);
        RelativeLayout rl_t4 = (RelativeLayout) view.findViewById(R.id.rl_t4);
        final ImageView view4 = (ImageView) view.findViewById(R.id.iv_t4);

        Button cancelButton = (Button) view.findViewById(R.id.cancel);

        rl_t1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each of the first three options sends a fixed chat message to fid and passes the
                // result to MediaHttp.sendBroadcast. It then sends track state "3" with a null
                // activity and closes the call screen.
                dialog.dismiss();
                MediaHttp.getInstance().sendBroadcast(MsgHttp.getInstance().sendMsg(uid, fid, "现在不方便接听，稍后给你回复。", friendEntity, 0, db, null), friendEntity, VoiceActivity.this);
                MediaHttp.getInstance().setTrackState(uid, fid, "3", "<transId>" + voiceEntity.getTransId() + "</transId>" +
                        "<server>" + voiceEntity.getServer() + "</server>" +
                        "<relay>" + voiceEntity.getRelay() + "</relay> ", type, voiceEntity, friendEntity, null);

                finish();

            }
        });
        rl_t2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                MediaHttp.getInstance().sendBroadcast(MsgHttp.getInstance().sendMsg(uid, fid, "现在不方便接听，有什么事吗？", friendEntity, 0, db, null), friendEntity, VoiceActivity.this);
                MediaHttp.getInstance().setTrackState(uid, fid, "3", "<transId>" + voiceEntity.getTransId() + "</transId>" +
                        "<server>" + voiceEntity.getServer() + "</server>" +
                        "<relay>" + voiceEntity.getRelay() + "</relay> ", type, voiceEntity, friendEntity, null);

                finish();

            }
        });
        rl_t3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MediaHttp.getInstance().sendBroadcast(MsgHttp.getInstance().sendMsg(uid, fid, "马上到。", friendEntity, 0, db, null), friendEntity, VoiceActivity.this);
                dialog.dismiss();
                MediaHttp.getInstance().setTrackState(uid, fid, "3", "<transId>" + voiceEntity.getTransId() + "</transId>" +
                        "<server>" + voiceEntity.getServer() + "</server>" +
                        "<relay>" + voiceEntity.getRelay() + "</relay> ", type, voiceEntity, friendEntity, null);

                finish();
            }
        });
        rl_t4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The message screen opens only when the entity's fid equals this user's uid.
                // Track state "3" is sent and the screen closes either way.
                if (voiceEntity.getFid().equals(uid)) {
                    Intent intent = new Intent();
                    intent.setClass(VoiceActivity.this, SendMsgActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("fid", fid);
                    intent.putExtra("fname", friendEntity.getNickname());
                    startActivity(intent);
                }
                dialog.dismiss();
                MediaHttp.getInstance().setTrackState(uid, fid, "3", "<transId>" + voiceEntity.getTransId() + "</transId>" +
                        "<server>" + voiceEntity.getServer() + "</server>" +
                        "<relay>" + voiceEntity.getRelay() + "</relay> ", type, voiceEntity, friendEntity, null);

                finish();

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancel only dismisses the dialog, so the incoming call stays on screen.
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The dialog is shown before setContentView and before the window is adjusted. An
        // AlertDialog builds its own layout when it is first shown, so content set earlier would
        // be replaced.
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle); // 添加动画
    }

    /**
     * 自定义广播接收
     */
    public class VoiceBroadReciever extends BroadcastReceiver {

        /**
         * Reacts to the VoiceEntity carried in each broadcast. Every broadcast stops the waves
         * animation first, whatever its code.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            VoiceEntity entity = (VoiceEntity) intent.getSerializableExtra("voiceEntity");
            // This local shadows the field. Only code 2 is copied back to the activity's
            // handletype, which is what turns on the microphone button for the caller.
            int handletype = entity.getHandletype();
            wavesAnimationLayout.stopAnimation();
            if (handletype == 2) {
                VoiceActivity.this.handletype = handletype;
                rl_top.setVisibility(View.VISIBLE);
                ll_voicemeet.setVisibility(View.GONE);
                ll_voiceing.setVisibility(View.VISIBLE);
                tv_idtilte.setVisibility(View.GONE);
                iv_answering.setVisibility(View.GONE);
                top_content.setText("正在接通中");
            } else if (handletype == 3) {
                ll_voicemeet.setVisibility(View.VISIBLE);
                ll_voiceing.setVisibility(View.GONE);
                top_content.setText("对方已拒绝");
            } else if (handletype == 4) {
                finish();
            } else if (handletype == 5) {
                finish();
            } else if (handletype == 6) {
                ll_voicemeet.setVisibility(View.VISIBLE);
                ll_voiceing.setVisibility(View.GONE);
                top_content.setText("对方正在通话中");
            } else if (handletype == 7) {
                UIUtil.toastByText(activity, "已经被其它端在处理", Toast.LENGTH_SHORT);
                finish();
            } else if (handletype == 11) {
                finish();
            } else if (handletype == 12) {
                String timeTalkText = intent.getStringExtra("timeTalkText");
                top_content.setText(timeTalkText);
            }
        }
    }
}
