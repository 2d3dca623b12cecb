/*
 * Plays short sounds from a file path or a raw resource through a single MediaPlayer, which each
 * new play call releases and replaces. getRingMode gates both play methods: nothing plays when the
 * isvibrator preference is false or the ringer is set to silent or vibrate. The public methods are
 * synchronized on the instance, so playing, stopping and isPlaying don't interleave.
 */
package com.id10000.frame.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;

import com.id10000.PhoneApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 播放声音的工具类
 */
@SuppressWarnings("deprecation")
public class MPlayerTool implements MediaPlayer.OnPreparedListener{

    /**
     * Set by each play call and cleared by stopAudio; a new player is built for every sound rather
     * than reused.
     */
    private MediaPlayer mMediaPlayer = null;
    private Context context = null;
    private SharedPreferences prefs;

    public MPlayerTool(Context ctx){
        this.context = ctx;
    }
    

    /**
     * 播放本地铃声
     * @param path
     */
    public synchronized void playAudio(String path){
        // Playback begins in onPrepared, not here. Any exception is only printed, which can leave
        // an unprepared player in mMediaPlayer until the next play or stopAudio call.
        if(!getRingMode()){
            FileInputStream fis = null;
            try {
                if(mMediaPlayer != null){
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setOnPreparedListener(this);
                // The stream is closed in the finally block once setDataSource has been given its
                // descriptor, whether or not preparation succeeded.
                fis = new FileInputStream(new File(path));
                mMediaPlayer.setDataSource(fis.getFD());
                mMediaPlayer.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch(NullPointerException e){
                e.printStackTrace();
            }finally{
                if(fis != null){
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 播放资源文件
     * @param resid
     */
    public synchronized void playAudioRes(int resid){
        // MediaPlayer.create prepares the player itself and returns null on failure, so the player
        // is started directly and no prepared listener is needed.
        if(!getRingMode()){
            if(mMediaPlayer != null){
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mMediaPlayer = MediaPlayer.create(context, resid); 
            if(mMediaPlayer != null){
                mMediaPlayer.start();
            }
        }
    }
    
    /**
     * 返回 true 时不播放声音
     */
    private boolean getRingMode(){
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(PhoneApplication.getInstance());
        // A missing key counts as true, so sound stays enabled until the preference is set to
        // false.
        boolean isvibrator  = prefs.getBoolean("isvibrator", true);
        Log.i("lalalala", isvibrator+"    ----------------isvibrator");
        if(!isvibrator){
           return true; 
        }else{
            // Only the normal ringer mode lets sound through; silent and vibrate both suppress it.
            int mode = mAudioManager.getRingerMode();
           Log.e("lalala", "mode = "+mode);
           switch (mode) {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                return true;
            default:
                return false;
            }
        }
    }
    /**
     * 停止播放
     */
    public synchronized void stopAudio() {
        // Does nothing when no player exists, so a second call in a row has no effect.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    /**
     * Registered only by playAudio, so it starts file playback once preparation completes.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }


    /**
     * Reports false when no player exists.
     */
    public synchronized boolean isPlaying() {
        return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
    }
}
