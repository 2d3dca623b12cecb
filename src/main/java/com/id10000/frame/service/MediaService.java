/*
 * Drives a voice call as a started service: each startService intent carries a handletype that
 * moves the call through ringing, accept, reject, hang-up, mute and teardown. Handletype 1 records
 * the call's parties and direction, starts a looping tone and starts a once-per-second timeout
 * timer; handletype 2 builds the voice engine and transport, whose observer callbacks start the
 * talk timer or tear everything down. Timer ticks go through a Handler, so counters and broadcasts
 * run on the service's main thread. Outcomes are saved through MediaHttp and progress is broadcast
 * to VoiceActivity, SendMsgActivity and CenterActivity receivers; onDestroy releases everything
 * and clears the application's call state.
 */
package com.id10000.frame.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.MediaHttp;
import com.id10000.ui.media.entity.VoiceEntity;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.webrtcdemo.NativeWebRtcContextRegistry;
import org.webrtc.webrtcdemo.Transport;
import org.webrtc.webrtcdemo.TransportObserver;
import org.webrtc.webrtcdemo.VoiceEngine;

public class MediaService extends Service implements TransportObserver {

    /**
     * Replaced on handletype 2 by the intent's copy, which is then filled from the stored type,
     * uid and fid; every hang-up report and saved message reads it.
     */
    private VoiceEntity voiceEntity = null;// 语音请求
    private VoiceEngine voice = null;
    /**
     * -1 means no voice channel exists; checks on it decide whether a call counts as connected,
     * for example whether a hang-up reports flag 3 or 5.
     */
    private int channel = -1;
    /**
     * Set only after OnSessionConnect(true); CloseVoice stops the listen, playout and send streams
     * only when it is true.
     */
    private boolean connected = false;
    private Transport transport = null;
    /**
     * Seconds of talk, counted by message-2 ticks; passed to every savaMsg call and formatted into
     * the duration text.
     */
    private int timeTalk = 0;
    /**
     * Seconds waited without an answer; reset to 0 when a command other than 1 cancels the timer.
     */
    private int timeOut = 0;
    /**
     * 0 for a call this side places, any other value for an incoming call; only handletype 1 sets
     * it.
     */
    private int type;
    /**
     * Set to this in onCreate; some savaMsg and toast calls pass it instead of this.
     */
    MediaService mediaService;
    private String TAG = "MediaService";
    /**
     * Set only by handletype 1; commands 2 to 15 require it to be non-null, so any of them
     * arriving before a call was set up falls to the final else and stops the service.
     */
    private FriendEntity friendEntity;
    private String uid;
    private String fid;
    FinalDb db;
    private int handletype;
    /**
     * Current tone player, or null when no tone is playing.
     */
    MediaPlayer mMediaPlayer;
    private Timer timerOut;
    private Timer timerTalk;
    /**
     * Set first in onDestroy so tick messages still queued on the handler stop broadcasting talk
     * time.
     */
    private boolean isDestroy = false;

    /**
     * Runs on the Timer's own thread, so it only posts message 1 and leaves the work to the
     * handler.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
    /**
     * Same pattern as task, posting message 2 once per second while the call is talking.
     */
    TimerTask task2 = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    };
    /**
     * Built with no Looper argument during construction, which runs on the main thread, so timer
     * messages and the extra tick from CloseVoice are handled there one at a time.
     */
    final Handler handler = new Handler() {
        //定义处理消息的方法
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    timeOut++;
                    // The first tick fires at once, so timeOut passes 30 on the 31st tick, about
                    // 30 seconds after handletype 1; nulling timerOut stops ticks that are already
                    // queued from repeating this branch.
                    if (timeOut > 30 && timerOut != null) {
                        timerOut.cancel();
                        timerOut = null;
                        // A negative channel means the call never reached a voice session, so it
                        // is recorded as unanswered; a call that has a channel ignores the
                        // timeout.
                        if (channel < 0) {
                            //拨打
                            if (type == 0) {
                                //发送取消消息
                                MediaHttp.getInstance().savaMsg(uid,
                                        uid, fid, fid, "已取消，点击重拨", "0", friendEntity, timeTalk, voiceEntity, db, MediaService.this);
                                stopAlarm();
                                // This tone does not loop, so its completion listener stops the
                                // service after it plays.
                                startAlarm(R.raw.tel_not_connect,false);
                            }
                            //接听
                            else {
                                // Callee side: bumps the stored missed-call count, tells
                                // CenterActivity, records the missed call, then stops.
                                StringUtils.setPrefsInt("missed_call_count_uid", StringUtils.getPrefsInt("missed_call_count_uid") + 1);
                                Intent in = new Intent();
                                in.putExtra("handletype", 0);
                                in.putExtra("type", "20");
                                in.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
                                sendBroadcast(in);
                                MediaHttp.getInstance().savaMsg(uid,
                                        fid, uid, fid, "未接听，点击回拨", "1", friendEntity, timeTalk, voiceEntity, db, MediaService.this);
                                stopService();
                            }
                        }
                    }
                }
                break;
                case 2: {
                    timeTalk++;
                    // Ticks queued before onDestroy can still arrive; they update timeTalk but
                    // broadcast nothing once the service is going away.
                    if (!isDestroy) {
                        Intent intent = new Intent();
                        voiceEntity.setHandletype(12);
                        intent.putExtra("voiceEntity", voiceEntity);
                        intent.putExtra("timeTalkText", DateUtil.getTimeText(timeTalk));
                        intent.setAction("com.id10000.ui.media.VoiceActivity.CustomerBroadReciever");
                        sendBroadcast(intent);
                        Intent in = new Intent();
                        in.putExtra("type", "updateCall");
                        in.putExtra("timeTalkText", "你正在ID电话 " + DateUtil.getTimeText(timeTalk));
                        in.putExtra("handletype", 2);
                        in.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
                        sendBroadcast(in);
                        Intent it = new Intent();
                        it.putExtra("type", "20");
                        it.putExtra("timeTalkText", "你正在ID电话 " + DateUtil.getTimeText(timeTalk));
                        it.putExtra("handletype", 2);
                        it.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
                        sendBroadcast(it);
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public IBinder onBind(Intent arg0) {
        Log.e(TAG, "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate");
        db = FinalDb.create(this);
        mediaService = this;
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        // A null intent yields handletype 0, which reaches the final else and stops the service.
        handletype = intent != null ? intent.getIntExtra("handletype", 0) : 0;
        if (handletype == 1) {
            // Call setup: stores the parties, the direction and friendEntity, which all later
            // branches depend on, and marks the application as in a call.
            voiceEntity = (VoiceEntity) intent.getSerializableExtra("voiceEntity");
            uid = intent.getStringExtra("uid");
            fid = intent.getStringExtra("fid");
            type = intent.getIntExtra("type", 0);
            PhoneApplication.getInstance().isCall = true;
            PhoneApplication.getInstance().setVoiceEntity(voiceEntity);
            friendEntity = (FriendEntity) intent.getSerializableExtra("friendEntity");
            if (type == 0) {
                Intent in = new Intent();
                in.putExtra("type", "updateCall");
                in.putExtra("timeTalkText", "你正在ID电话");
                in.putExtra("handletype", 1);
                in.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
                sendBroadcast(in);
                Intent it = new Intent();
                it.putExtra("type", "20");
                it.putExtra("timeTalkText", "你正在ID电话");
                it.putExtra("handletype", 1);
                it.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
                sendBroadcast(it);
                // Both tones loop until a later command or the timeout calls stopAlarm.
                startAlarm(R.raw.tel_connect_ing,true);
            } else {
                startAlarm(R.raw.tel_answering,true);
            }
            // Daemon timer with its first tick at once, then every 1000 ms; the timeout itself,
            // onDestroy or any command other than 1 cancels it.
            timerOut = new Timer(true);
            timerOut.schedule(task, 0, 1000); // timeTask
        } else if (handletype == 2 && friendEntity != null) {
            // Call accepted: the intent's entity replaces the stored one and takes the stored
            // direction and parties before the voice engine starts.
            voiceEntity = (VoiceEntity) intent.getSerializableExtra("voiceEntity");
            voiceEntity.setType(type);
            voiceEntity.setUid(uid);
            voiceEntity.setFid(fid);
            voiceEntity.setHandletype(2);
            PhoneApplication.getInstance().setVoiceEntity(voiceEntity);
            UIUtil.toastByText(mediaService, "语音请求同意", Toast.LENGTH_SHORT);
            stopAlarm();
            InitVoice(voiceEntity);
        } else if (handletype == 3 && friendEntity != null) {
            //未接听
            stopAlarm();
            //拨打取消
            if (type == 0) {
                // The one-shot tone stops the service when it completes, so outgoing calls end
                // only after it plays; incoming calls end at once.
                startAlarm(R.raw.tel_not_connect,false);
            } else {
                stopService();
            }
        } else if (handletype == 4 && friendEntity != null) {
            UIUtil.toastByText(mediaService, "语音中断", Toast.LENGTH_SHORT);
            stopService();
        } else if (handletype == 5 && friendEntity != null) {
            // Only a call that never got a channel is recorded as missed and reported to
            // CenterActivity; either way the service stops.
            if (channel == -1) {
                if (type == 1) {
                    StringUtils.setPrefsInt("missed_call_count_uid", StringUtils.getPrefsInt("missed_call_count_uid") + 1);
                    MediaHttp.getInstance().savaMsg(uid,
                            fid, uid, fid, "未接听，点击回拨", "1", friendEntity, timeTalk, voiceEntity, db, this);
                }
                Intent in = new Intent();
                in.putExtra("handletype", 0);
                in.putExtra("type", "20");
                in.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
                sendBroadcast(in);
                stopService();
            }
            stopService();
        } else if (handletype == 6 && friendEntity != null ) {
            //未接听
            stopAlarm();
            // Played once, so its completion stops the service.
            startAlarm(R.raw.tel_not_connect,false);
        } else if (handletype == 12 && friendEntity != null) {
            stopAlarm();
        } else if (handletype == 13 && friendEntity != null) {
            // Hang-up: the flag starts at 3 and becomes 5 when a channel exists or this side
            // placed the call. An incoming call rejected before connecting keeps 3, and an
            // outgoing call cancelled early sends 5.
            String flag = "3";
            if (channel >= 0) {
                flag = "5";
            }else if(type==0){
                //发送取消消息
                MediaHttp.getInstance().savaMsg(uid,
                        uid, fid, fid, "已取消，点击重拨", "0", friendEntity, timeTalk, voiceEntity, db, mediaService);
            }else{
                //发送未接听消息
                MediaHttp.getInstance().savaMsg(uid,
                        uid, fid, fid, "未接听，点击回拨", "0", friendEntity, timeTalk, voiceEntity, db, mediaService);
            }
            // Repeats the channel check so that an outgoing call with no channel, which the chain
            // above leaves at 3, also sends 5; the report then joins transId, server and relay in
            // tagged form, e.g. transId 7 gives <transId>7</transId> first.
            if (channel >= 0 || type == 0) {
                flag = "5";
            }

            // 上传挂断消息
            MediaHttp.getInstance().setTrackState(uid,
                    fid, flag, "<transId>" + voiceEntity.getTransId() + "</transId>" + "<server>"
                            + voiceEntity.getServer() + "</server>" + "<relay>" + voiceEntity.getRelay()
                            + "</relay> ", type, voiceEntity, friendEntity,null);
            stopService();
        } else if (handletype == 14 && friendEntity != null) {
            //退出静音状态
            if (voice != null){
                // Mute commands do nothing until InitVoice has created voice and its channel.
                voice.setMicMute(channel,false);
            }
        } else if (handletype == 15 && friendEntity != null) {
            //进入静音状态
            if (voice != null){
                voice.setMicMute(channel,true);
            }
        } else {
            stopService();
        }
        // Any command other than 1, even mute or unmute, cancels the unanswered-call timeout and
        // resets its count.
        if(handletype!=1) {
            if (timerOut != null) {
                timeOut = 0;
                timerOut.cancel();
                timerOut = null;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        isDestroy = true;
        Log.e(TAG, "onDestroy");
        // CloseVoice saves the call-duration message, so it runs only while a channel exists and
        // before the call state below is cleared.
        if (channel >= 0)
            CloseVoice();
        stopAlarm();
        if (timerOut != null) {
            timerOut.cancel();
            timerOut = null;
        }
        if (timerTalk != null) {
            timerTalk.cancel();
            timerTalk = null;
        }
        // Sends handletype 3 to the SendMsgActivity and CenterActivity receivers, with the same
        // extras as the 1 and 2 updates minus the time text.
        Intent in = new Intent();
        in.putExtra("type", "updateCall");
        in.putExtra("handletype", 3);
        in.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
        sendBroadcast(in);
        Intent it = new Intent();
        it.putExtra("handletype", 3);
        it.putExtra("type", "20");
        it.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
        sendBroadcast(it);
        // Clears the application's call flag and entity that handletype 1 and 2 set.
        PhoneApplication.getInstance().isCall = false;
        PhoneApplication.getInstance().setVoiceEntity(null);
        super.onDestroy();
    }

    /**
     * Static, so the native context registration happens once per process, with the service
     * instance that first starts a voice session.
     */
    private static NativeWebRtcContextRegistry contextRegistry = null;

    /**
     * Builds a fresh engine and channel for each call, then connects the transport with this as
     * observer, so the result arrives later in OnSessionConnect or OnRecvTimeout. Session names
     * pair each user with the transId: uid a, fid b and transId 7 give voice_a_7 and voice_b_7.
     */
    public void InitVoice(VoiceEntity voiceEntity) {
        if (contextRegistry == null) {
            contextRegistry = new NativeWebRtcContextRegistry();
            contextRegistry.register(this);
        }
        voice = new VoiceEngine();
        voice.init();
        channel = voice.createChannel();
        transport = new Transport();
        transport.setServer(voiceEntity.getServer(), voiceEntity.getRelay());
        transport.bindVoice(voice, channel);
        System.out.println("voice_" + uid + "_" + voiceEntity.getTransId() + "voice_" + fid + "_"
                + voiceEntity.getTransId());
        transport.connect("voice_" + uid + "_" + voiceEntity.getTransId(), "voice_" + fid + "_"
                + voiceEntity.getTransId(), this);

    }

    @Override
    public void OnSessionConnect(boolean bOk) {
        // Callbacks that arrive after CloseVoice has nulled voice are ignored.
        if (voice != null) {
            // On success the streams start and the talk timer ticks at once and then every second.
            if (bOk) {
                voice.startListen(channel);
                voice.startPlayout(channel);
                voice.startSend(channel);
                connected = true;
                //开始计时
                timerTalk = new Timer(true);
                timerTalk.schedule(task2, 0, 1000); // timeTask
            } else {
                voice.deleteChannel(channel);
                // channel becomes -1, so CloseVoice below skips its channel >= 0
                // branch. connected being false makes it skip the stop calls.
                channel = -1;
                connected = false;
                // A failed connect reports flag 5 whichever side placed the call, saves a
                // cancelled or missed message by direction, then tears down.
                String flag = "5";
                // 上传挂断消息
                MediaHttp.getInstance().setTrackState(uid,
                        fid, flag, "<transId>" + voiceEntity.getTransId() + "</transId>" + "<server>"
                                + voiceEntity.getServer() + "</server>" + "<relay>" + voiceEntity.getRelay()
                                + "</relay> ", type, voiceEntity, null, null);
                if (type == 0) {
                    //发送取消消息
                    MediaHttp.getInstance().savaMsg(uid,
                            uid, fid, fid, "已取消，点击重拨", "0", friendEntity, timeTalk, voiceEntity, db, this);
                } else {
                    //发送未接听消息
                    MediaHttp.getInstance().savaMsg(uid,
                            uid, fid, fid, "未接听，点击回拨", "0", friendEntity, timeTalk, voiceEntity, db, this);
                }
                CloseVoice();
                stopService();
            }
        }
    }

    @Override
    public void OnRecvTimeout(int escapeTime) {
        // Handled like a failed connect, but the channel is left for CloseVoice, so if one exists
        // it also stops the streams and saves a call-duration message.
        String flag = "5";
        // 上传挂断消息
        MediaHttp.getInstance().setTrackState(uid,
                fid, flag, "<transId>" + voiceEntity.getTransId() + "</transId>" + "<server>"
                        + voiceEntity.getServer() + "</server>" + "<relay>" + voiceEntity.getRelay()
                        + "</relay> ", type, voiceEntity, null, null);
        if (type == 0) {
            //发送取消消息
            MediaHttp.getInstance().savaMsg(uid,
                    uid, fid, fid, "已取消，点击重拨", "0", friendEntity, timeTalk, voiceEntity, db, this);
        } else {
            //发送未接听消息
            MediaHttp.getInstance().savaMsg(uid,
                    uid, fid, fid, "未接听，点击回拨", "0", friendEntity, timeTalk, voiceEntity, db, this);
        }
        CloseVoice();
        stopService();
    }

    public void CloseVoice() {
        // A second call finds voice null and does nothing.
        if (voice != null) {
            transport.dispose();
            transport = null;
            System.out.println("close");
            // Streams are stopped only if OnSessionConnect reported success.
            if (connected) {
                voice.stopListen(channel);
                voice.stopPlayout(channel);
                voice.stopSend(channel);
            }
            // A channel exists from InitVoice until it is deleted here: one more tick is queued,
            // the duration is saved with the current timeTalk, then the channel is deleted and
            // reset to -1.
            if (channel >= 0) {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
                // Outgoing calls pass uid, uid, fid, fid; incoming calls swap the second and third
                // arguments, as the missed-call saves do.
                if (type == 0) {
                    MediaHttp.getInstance().savaMsg(uid, uid, fid, fid, "通话时长" + DateUtil.getTimeText(timeTalk), "0", friendEntity, timeTalk, voiceEntity, db, mediaService);
                } else {
                    MediaHttp.getInstance().savaMsg(uid, fid, uid, fid, "通话时长" + DateUtil.getTimeText(timeTalk), "0", friendEntity, timeTalk, voiceEntity, db, mediaService);
                }
                voice.deleteChannel(channel);
                channel = -1;
            }
            voice.dispose();
            voice = null;
        }

    }

    /**
     * 启动铃声
     */
    private void startAlarm(int id,boolean isLoop) {
        // The tone plays on the music stream and starts at once.
        mMediaPlayer = MediaPlayer.create(this, id);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setLooping(isLoop);
        try {
            mMediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.start();

        // One-shot tones stop both the tone and the whole service when playback ends; looping
        // tones play until stopAlarm.
        if(!isLoop) {
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAlarm();
                    stopService();
                }
            });
        }
    }
    private void stopAlarm() {
        // The null check makes repeat calls harmless; the player is released and cleared so
        // startAlarm can create a new one.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    //关闭服务
    private void stopService(){
        // Tells VoiceActivity the call ended with handletype 11 when a call entity exists, then
        // stops this service through Context.stopService, which leads to onDestroy.
        Intent intent = new Intent();
        if (voiceEntity != null) {
            voiceEntity.setHandletype(11);
            intent.putExtra("voiceEntity", voiceEntity);
            intent.setAction("com.id10000.ui.media.VoiceActivity.CustomerBroadReciever");
            sendBroadcast(intent);
        }
        stopService(new Intent(MediaService.this, MediaService.class));
    }
}
