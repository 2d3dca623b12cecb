/*
 * Decides whether an incoming message or reminder should pop up over the screen, and tracks screen
 * and call state to make that call. Intents that carry a receiverType extra come from the app: "0"
 * delivers a floating item and "1" suppresses popups. Other intents are handled by their action,
 * which covers screen off, user present and phone state. The isOnscreen field is instance state,
 * so it carries over between broadcasts only while the same receiver object handles them.
 */
package com.id10000.broadcast;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.id10000.PhoneApplication;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.onscreen.OnscreenActivity;

public class OnscreenBroadcast extends BroadcastReceiver
{

    private String TAG = "OnscreenBroadcast";
    /**
     * When true, a new floating item may start OnscreenActivity. Screen off and an idle call set
     * it to true; user present, receiverType "1" and a ringing or answered call set it to false.
     */
    private boolean isOnscreen = true;
    /**
     * Fetched on the first broadcast and kept for later ones.
     */
    KeyguardManager keyguardManager = null;


    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String action = intent.getAction();
        if (keyguardManager == null)
        {
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }
        String receiverType = intent.getStringExtra("receiverType");
        if (StringUtils.isNotEmpty(receiverType))
        {
            if (receiverType.equals("0"))
            {
                boolean canOnscreen = sp.getBoolean("canOnscreen", true);//浮动消息标志
                boolean canOnscreen_tip = sp.getBoolean("canOnscreen_tip", true);//浮动提醒
                boolean isNodisturb = sp.getBoolean("isNodisturb", false);//是否启用勿扰时间段功能
                int onscreenType = intent.getIntExtra("onscreenType", 0);//浮动的类型 0：消息/指令 1：提醒
                // To go on, the toggle for this onscreenType must be on and
                // DateUtil.isNodisturbTime must return true. Example: type 1 with canOnscreen_tip
                // false returns here even when canOnscreen is true.
                if (!((canOnscreen && onscreenType == 0) || (canOnscreen_tip && onscreenType == 1))
                        || !DateUtil.isNodisturbTime(isNodisturb))
                {
                    return;
                }
                String uid = intent.getStringExtra("uid");
                String fid = intent.getStringExtra("fid");
                String type = intent.getStringExtra("type");
                // When the extra is absent, the time of delivery is used.
                long time = intent.getLongExtra("time", System.currentTimeMillis());
                String content = intent.getStringExtra("content");
                if (StringUtils.isNotEmpty(fid))
                {
                    Intent i = new Intent();
                    // This broadcast goes out before the isOnscreen check, so an OnscreenActivity
                    // that is already open gets the item even when no new one is started.
                    i.setAction("com.id10000.ui.onscreen.OnscreenActivity.OnscreenReciever");
                    i.putExtra("uid", uid);
                    i.putExtra("fid", fid);
                    i.putExtra("type", type);
                    i.putExtra("time", time);
                    i.putExtra("content", content);
                    i.putExtra("onscreenType", onscreenType);
                    context.sendBroadcast(i);
                    // The activity is started when isOnscreen is true, or when it is false but the
                    // lock screen is restricting input.
                    if (!isOnscreen && !keyguardManager.inKeyguardRestrictedInputMode())
                    {
                        return;
                    }
                    Intent onscreenIntent = new Intent(context, OnscreenActivity.class);
                    onscreenIntent.putExtra("uid", uid);
                    onscreenIntent.putExtra("fid", fid);
                    onscreenIntent.putExtra("type", type);
                    onscreenIntent.putExtra("time", time);
                    onscreenIntent.putExtra("content", content);
                    onscreenIntent.putExtra("onscreenType", onscreenType);
                    // This flag is needed because the activity is started from a receiver context,
                    // not from an Activity.
                    onscreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(onscreenIntent);
                }
            }
            else if (receiverType.equals("1"))
            {
                isOnscreen = false;
            }
        }
        else if (action.equals(Intent.ACTION_SCREEN_OFF))//锁屏广播
        {
            isOnscreen = true;
            // pushout is set only when the application's lockpage flag is false.
            if (!PhoneApplication.getInstance().lockpage)
            {
                PhoneApplication.getInstance().pushout = true;
            }
        }
        else if (action.equals(Intent.ACTION_SCREEN_ON))//开屏
        {
        }
        else if (action.equals(Intent.ACTION_USER_PRESENT))
        {
            isOnscreen = false;
        }
        else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL))
        {
        } else if (action.equals("android.intent.action.PHONE_STATE"))
        {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The call state is read from TelephonyManager when the broadcast is delivered, not
            // from the intent's extras.
            switch (tm.getCallState())
            {
                case TelephonyManager.CALL_STATE_IDLE:  //空闲
                    isOnscreen = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:  //接听中
                    isOnscreen = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING: //响铃
                    isOnscreen = false;
                    break;
            }
        }
    }
}
