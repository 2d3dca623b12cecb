/*
 * Plays a voice recording from a url in a dialog with a play/stop toggle, elapsed and total time
 * labels and a progress bar. recorPlay builds the dialog, prepares and starts a new MediaPlayer at
 * once, and schedules a Timer. Every 500 ms the timer sends the current position in whole seconds
 * to mHandler, which moves the bar and the elapsed label. The play flag, the player and
 * record_time are shared by the click handler, the completion listeners and the timer. Cancelling
 * the dialog stops the timer and releases the player.
 */
package com.id10000.ui.crm.entity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id10000.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class PlayVoice {
    MediaPlayer mPlayer;

    ImageView iv_play;
    TextView tv_begin_time;
    TextView tv_end_time;
    ProgressBar pb_upload_progress;
    /**
     * True while playback is taken to be running; the toggle reads it to choose between stop and
     * restart, and completion or a playback error clears it.
     */
    boolean play = true;

    Timer mTimer;
    TimerTask mTimerTask;

    /**
     * Recording length in whole seconds, at least 1 once prepared; reset to 0 on each recorPlay
     * call and sent on completion.
     */
    int record_time = 0;

    @SuppressLint("InflateParams")
    public void recorPlay(final String url, final int end_time, final Activity activity, MediaPlayer player) {
        this.mPlayer = player;
        play = true;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_memo_record, null);
        LinearLayout ll_play = (LinearLayout) view.findViewById(R.id.ll_play);
        iv_play = (ImageView) view.findViewById(R.id.iv_play);
        tv_begin_time = (TextView) view.findViewById(R.id.tv_begin_time);
        tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
        pb_upload_progress = (ProgressBar) view.findViewById(R.id.pb_upload_progress);
        ll_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When playing, this stops and shows the play icon. Otherwise, because a stopped
                // MediaPlayer cannot just start again, it is reset, given the url, prepared
                // synchronously and started, and the completion listener is set again.
                if (play) {
                    play = false;
                    mPlayer.stop();
                    iv_play.setBackgroundResource(R.drawable.memo_dialog_record_play);
                } else {
                    play = true;
                    try {
                        mPlayer.reset();
                        mPlayer.setDataSource(url);

                        mPlayer.prepare();
                        mPlayer.start();
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                play = false;
                                mPlayer.stop();
                                iv_play.setBackgroundResource(R.drawable.memo_dialog_record_play);
                                mHandler.sendEmptyMessage(PlayVoice.this.record_time);
                            }
                        });
                    } catch (Exception e) {
                        play = false;
                        mPlayer.stop();
                        iv_play.setBackgroundResource(R.drawable.memo_dialog_record_play);
                        e.printStackTrace();
                    }
                    // The stop icon is shown only if the restart above did not fail.
                    if (play) {
                        iv_play.setBackgroundResource(R.drawable.memo_dialog_record_stop);
                    }
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A fresh player is created here, and each listener reads mPlayer only when it runs, so
        // the toggle, timer and cancel all act on this instance.
        mPlayer = new MediaPlayer();
        mPlayer.reset();
        record_time = 0;
        try {
            mPlayer.setDataSource(url);

            mPlayer.prepare();
            // The duration in ms is cut to whole seconds with a floor of 1: 4300 ms gives 4 and
            // 800 ms gives 1. The local value is then copied into the field.
            int record_time = mPlayer.getDuration() / 1000;
            if (record_time < 1) {
                record_time = 1;
            }
            PlayVoice.this.record_time = record_time;
            mPlayer.start();
        } catch (Exception e) {
            play = false;
            mPlayer.stop();
            iv_play.setBackgroundResource(R.drawable.memo_dialog_record_play);
            e.printStackTrace();
        }

        // The total label comes from end_time, not the measured duration, and is capped at one
        // minute: 7 shows "0:07", 42 shows "0:42" and 75 shows "1:00".
        if (end_time < 60) {
            if (end_time < 10) {
                tv_end_time.setText("0:0" + end_time);
            } else {
                tv_end_time.setText("0:" + end_time);
            }
        } else {
            tv_end_time.setText("1:00");
        }
        // The bar counts in seconds, so the timer's position values map straight onto it.
        pb_upload_progress.setMax(end_time);

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                play = false;
                mPlayer.stop();
                iv_play.setBackgroundResource(R.drawable.memo_dialog_record_play);
                // Sends record_time as the message code, so the handler sets the bar and the
                // elapsed label to the full length.
                mHandler.sendEmptyMessage(PlayVoice.this.record_time);
            }
        });

        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            public void run() {
                // Runs on the Timer's thread. The position goes through mHandler so the views are
                // updated on the handler's looper thread, and with 500 ms ticks each second is
                // usually sent twice.
                mHandler.sendEmptyMessage(mPlayer.getCurrentPosition() / 1000);
            }
        };
        mTimer.schedule(mTimerTask, 0, 500);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // The timer is cancelled before the player is released so no later tick reads a
                // released player, and mTimer is nulled so a repeat cancel skips it.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mPlayer.stop();
                mPlayer.release();
            }
        });
    }

    /**
     * Built with the looper of the thread that creates this PlayVoice; msg.what carries a time in
     * seconds.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int time = msg.what;
            pb_upload_progress.setProgress(time);
            tv_begin_time.setText(time + "");
            // Same format as the total label: 5 shows "0:05", 37 shows "0:37", and 60 or more
            // shows "1:00".
            if (time < 60) {
                if (time < 10) {
                    tv_begin_time.setText("0:0" + time);
                } else {
                    tv_begin_time.setText("0:" + time);
                }
            } else {
                tv_begin_time.setText("1:00");
            }
        }
    };

}
