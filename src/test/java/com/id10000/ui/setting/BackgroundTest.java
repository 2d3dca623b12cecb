package com.id10000.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.id10000.R;
import com.id10000.frame.service.ErrorLogService;
import com.id10000.ui.AppDriver;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.onscreen.OnscreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Background: what the app does unseen, run from the log-in against the backend stand-in
 * (stubs/backend, SettingsApi; users of seed-settings.properties): the screen's and the phone's
 * broadcasts, and the error log.
 */
public class BackgroundTest extends AppDriver {

    /**
     * no message pops up while the screen is on and unlocked (OnscreenBroadcast); one does once it
     * went off, none while a call rings, one again once the call ended
     */
    @Test
    public void popUpsWhileTheScreenIsOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CenterActivity center = logIn("29014", "290014");
        center.findViewById(R.id.tab_notice).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertPopUp("解锁后来信", false, center);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertPopUp("锁屏时来信", true, center);

        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        assertPopUp("来电时来信", false, center);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        assertPopUp("挂断后来信", true, center);
    }

    /** the user's channel is lost and a message fails: the app's error log (ErrorLogService) reaches the stand-in */
    @Test
    public void failedMessageSendsErrorLog() throws Exception {
        CenterActivity center = logIn("29016", "290016");
        center.findViewById(R.id.tab_notice).performClick();
        write("29017", "29016", "在吗");
        ListView list = (ListView) center.findViewById(R.id.lv_notice);
        int row = noticeRow(list, "在吗");
        waitForFriend("29017");
        control("/backend/offline?uid=29016");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        SendMsgActivity chat = next(SendMsgActivity.class, 5000);
        idleFor(800);
        type(chat, R.id.msg, "发不出去");
        chat.findViewById(R.id.sendmsg_btn).performClick();
        Intent log = startedService(ErrorLogService.class, 10000);
        assertNotNull("no error log after the failed message", log);
        Robolectric.buildService(ErrorLogService.class, log).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + LOADED;
        String logs = "";
        while (!logs.contains("<log>") && System.currentTimeMillis() < end) {
            idleFor(100);
            logs = control("/backend/errorLogs?uid=29016");
        }
        assertTrue(logs, logs.contains("\"uid\":\"29016\""));
        assertTrue(logs, logs.contains("\"uma\":\""));
    }

    /** 29015 writes text to 29014: it pops up on screen, or only shows in the hub's list */
    private static void assertPopUp(String text, boolean shown, CenterActivity center) throws Exception {
        write("29015", "29014", text);
        if (shown) {
            Intent popup = popup(10000);
            assertNotNull("no pop-up of " + text, popup);
            assertEquals("29015", popup.getStringExtra("fid"));
            assertTrue(popup.getStringExtra("content"), popup.getStringExtra("content").contains(text));
        } else {
            noticeRow((ListView) center.findViewById(R.id.lv_notice), text);
            assertNull("a pop-up of " + text, popup(500));
        }
    }

    /** the row of the hub's message list that shows text, within 10 seconds */
    private static int noticeRow(ListView list, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + LOADED;
        while (System.currentTimeMillis() < end) {
            idle();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                    return i;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no row of the message list shows " + text);
    }

    /** the next on-screen pop-up the app starts within millis, or null */
    private static Intent popup(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && OnscreenActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
            if (intent == null) {
                Thread.sleep(50);
            }
        }
        return null;
    }

    /** the next start of this service within millis, or null */
    private static Intent startedService(Class<?> type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.max(millis, LOADED);
        while (System.currentTimeMillis() < end) {
            idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
            if (intent == null) {
                Thread.sleep(50);
            }
        }
        return null;
    }
}
