package com.id10000.ui.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.id10000.adapter.attendance.CalendarSelectionAdapter;
import com.id10000.ui.attendance.entity.Cell;
import com.id10000.ui.attendance.entity.CustomDate;
import com.id10000.ui.locus.LocusBossActivity;
import com.id10000.ui.locus.LocusBranchActivity;
import com.id10000.ui.locus.LocusConfActivity;
import com.id10000.ui.locus.LocusFriendActivity;
import com.id10000.ui.locus.LocusUserActivity;
import com.id10000.ui.notice.MemoAddActivity;
import com.id10000.ui.service.MemberSelectActivity;
import com.id10000.ui.tasklaunch.TaskLaunchActivity;
import com.id10000.ui.tasklaunch.TaskLaunchPeopleActivity;
import com.id10000.ui.tasklaunch.TaskLaunchRewardActivity;
import com.id10000.ui.tasklaunch.TaskLaunchTimeActivity;
import com.id10000.ui.notice.MyMemoActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.id10000.R;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.ui.AppDriver;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.IdAppAddActivity;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.controls.ControlsMapActivity;
import com.id10000.ui.file.FileDetailActivity;
import com.id10000.ui.file.FileListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The attendance and work area: check-in and out against the company's rule (stubs/backend
 * seed-attendance.properties, company 26), its records, reminders, tracks, the controls map,
 * tasks and memos, each run from the hub against the backend stand-in (AttendanceApi).
 */
public class AttendanceTest extends AppDriver {

    /** staff of company 26, whose rule's place is where the location stand-in puts the device */
    private static final String STAFF = "26002", STAFF_PASSWORD = "260002";
    /** staff with the seeded check-ins of yesterday */
    private static final String STAFF2 = "26003", STAFF2_PASSWORD = "260003";
    /** the boss of company 26 */
    private static final String BOSS = "26001", BOSS_PASSWORD = "260001";
    /** the address the location stand-in reports (stubs/sdk/baidu-location.properties) */
    private static final String ADDRESS = "北京市东城区东长安街";

    /** the app tab's 考勤 opens the check-in screen, which shows the place the device is at */
    private static AttendanceTimeActivity openCheckIn(String uid, String password) throws Exception {
        CenterActivity center = logIn(uid, password);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        click(center, center.getString(R.string.attendance));
        AttendanceTimeActivity time = next(AttendanceTimeActivity.class, 5000);
        waitForText(time, ADDRESS, 10000);
        return time;
    }

    /** in range a check-in is taken, its result shown, and the records list it */
    @Test
    public void checkInInRange() throws Exception {
        AttendanceTimeActivity time = openCheckIn(STAFF, STAFF_PASSWORD);
        time.findViewById(R.id.bt_attendance_camera).performClick();
        AttendanceResultActivity result = next(AttendanceResultActivity.class, 10000);
        waitForText(result, "您是第", 5000);
        snap(result, new File("target/screens/attendance-result.png"));

        time.findViewById(R.id.top_rightLy).performClick();
        AttendanceRecordActivity records = next(AttendanceRecordActivity.class, 5000);
        String shown = waitForShownMonth(records, "地址:" + ADDRESS);
        assertTrue(shown, shown.contains("上班:"));
        snap(records, new File("target/screens/attendance-records.png"));
    }

    /**
     * where the rule asks for a photo, the camera takes one, it is uploaded and sent with the
     * check-in, once, though the phone is turned while it goes up
     */
    @Test
    public void checkInWithPhoto() throws Exception {
        AttendanceTimeActivity time = openCheckIn("26004", "260004");
        time.findViewById(R.id.bt_attendance_camera).performClick();
        ActivityController<AttendanceSubmitActivity> controller = Robolectric.buildActivity(
                AttendanceSubmitActivity.class, nextStarted(LOADED)).setup();
        AttendanceSubmitActivity submit = controller.get();
        Intent camera = shadowOf(submit).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its picture where it is told
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap picture = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 120, 60));
        FileOutputStream out = new FileOutputStream(photo);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(submit).receiveResult(camera, Activity.RESULT_OK, null);
        controller.recreate();
        AttendanceResultActivity result = next(AttendanceResultActivity.class, 15000);
        waitForText(result, "您是第", 5000);
        assertNull("checked in twice", nextStarted(2000));
        snap(controller.get(), new File("target/screens/attendance-submit.png"));
    }

    /** out of range the screen shows the code's 地点异常 dialog; forced, the record keeps the fault */
    @Test
    public void checkInOutOfRange() throws Exception {
        System.setProperty("baidu.location.latitude", "31.230416");
        System.setProperty("baidu.location.longitude", "121.473701");
        try {
            AttendanceTimeActivity time = openCheckIn(BOSS, BOSS_PASSWORD);
            time.findViewById(R.id.bt_attendance_camera).performClick();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            String shown = texts(dialog.getWindow().getDecorView());
            assertTrue(shown, shown.contains("地点异常：" + ADDRESS));
            snap(time, new File("target/screens/attendance-out.png"));
            dialog.findViewById(R.id.sureBT).performClick();
            AttendanceResultActivity result = next(AttendanceResultActivity.class, 10000);
            waitForText(result, "异常", 5000);
            time.findViewById(R.id.top_rightLy).performClick();
            AttendanceRecordActivity records = next(AttendanceRecordActivity.class, 5000);
            waitForShownMonth(records, "考勤情况:地点异常");
        } finally {
            System.clearProperty("baidu.location.latitude");
            System.clearProperty("baidu.location.longitude");
        }
    }

    /** waits until the month page the records' pager shows (not a month beside it) shows text; what it shows */
    private static String waitForShownMonth(AttendanceRecordActivity records, String text) throws Exception {
        ViewPager pager = (ViewPager) records.findViewById(R.id.attendancerecord_viewpager);
        String shown = "";
        long end = System.currentTimeMillis() + LOADED;
        while (!shown.contains(text) && System.currentTimeMillis() < end) {
            idleFor(100);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    shown = texts(pager.getChildAt(i));
                }
            }
        }
        assertTrue(shown, shown.contains(text));
        return shown;
    }

    /** the records' month marks yesterday's seeded check-ins normal; picking the day lists both */
    @Test
    public void recordsByMonthAndDay() throws Exception {
        AttendanceTimeActivity time = openCheckIn(STAFF2, STAFF2_PASSWORD);
        time.findViewById(R.id.top_rightLy).performClick();
        AttendanceRecordActivity records = next(AttendanceRecordActivity.class, 5000);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ViewPager pager = (ViewPager) records.findViewById(R.id.attendancerecord_viewpager);
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        }
        idleFor(1000);
        GridView days = null;
        int position = -1;
        long end = System.currentTimeMillis() + LOADED;
        while (position < 0 && System.currentTimeMillis() < end) {
            idleFor(200);
            for (GridView grid : views(pager, GridView.class)) {
                List<Cell> cells = ((CalendarSelectionAdapter) grid.getAdapter()).getList();
                for (int i = 0; i < cells.size(); i++) {
                    CustomDate d = cells.get(i).getDate();
                    if (d != null && d.getYear() == yesterday.get(Calendar.YEAR) && d.getMonth() == yesterday.get(Calendar.MONTH) + 1
                            && d.getDay() == yesterday.get(Calendar.DAY_OF_MONTH) && cells.get(i).getState() == 1) {
                        days = grid;
                        position = i;
                    }
                }
            }
        }
        assertTrue("yesterday is not marked normal: " + texts(pager), position >= 0);
        days.performItemClick(days.getAdapter().getView(position, null, days), position, position);
        ListView day = views((View) days.getParent(), ListView.class).get(0);
        end = System.currentTimeMillis() + LOADED;
        while (!rows(day).contains("下班:18:20") && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        String shown = rows(day);
        assertTrue(shown, shown.contains("上班:08:50") && shown.contains("下班:18:20"));
        assertTrue(shown, shown.contains("考勤情况:正常"));
        snap(records, new File("target/screens/attendance-day.png"));
    }

    /**
     * the check-in screen's reminder button: a reminder is added on Monday at 08:30, changed to
     * 07:45 and deleted; without a day the code's 请选择 message shows and nothing is added
     */
    @Test
    public void remindersSetChangeDelete() throws Exception {
        AttendanceTimeActivity time = openCheckIn(STAFF2, STAFF2_PASSWORD);
        time.findViewById(R.id.top_rightLy2).performClick();
        AttendanceRemindActivity remind = next(AttendanceRemindActivity.class, 5000);
        ListView list = (ListView) remind.findViewById(R.id.lv_list);

        click(remind, "添加新提醒");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_finish).performClick();
        idle();
        assertEquals(remind.getString(R.string.select_week), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.ll_week1).performClick();
        setTime(dialog, 8, 30);
        dialog.findViewById(R.id.tv_finish).performClick();
        idle();
        String shown = rows(list);
        assertTrue(shown, shown.contains("提醒1") && shown.contains("08:30"));
        snap(remind, new File("target/screens/attendance-remind.png"));

        click(remind, "08:30");
        dialog = ShadowDialog.getLatestDialog();
        setTime(dialog, 7, 45);
        dialog.findViewById(R.id.tv_finish).performClick();
        idle();
        shown = rows(list);
        assertTrue(shown, shown.contains("07:45") && !shown.contains("08:30"));

        remind.findViewById(R.id.top_rightLy).performClick();
        idle();
        rowShowing(list, "07:45").findViewById(R.id.ll_del).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBT).performClick();
        idle();
        assertTrue(rows(list), !rows(list).contains("07:45"));
    }

    private static void setTime(Dialog dialog, int hour, int minute) {
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.tp_timepicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    /**
     * the boss's 员工足迹 shows the staff's last places on the map; a tap on one shows who and
     * where, and opens that person's tracks of the day; picking a branch or a person shows theirs
     */
    @Test
    public void tracksBossView() throws Exception {
        CenterActivity center = logIn(BOSS, BOSS_PASSWORD);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        click(center, center.getString(R.string.work12));
        LocusBossActivity boss = next(LocusBossActivity.class, 5000);
        MapView map = views(boss.getWindow().getDecorView(), MapView.class).get(0);
        waitForMarkers(map, 2);
        snap(boss, new File("target/screens/locus-boss.png"));
        tap(map, new LatLng(39.923210, 116.417200));
        String shown = waitForText(boss, "地址: 北京市东城区东四大街", 5000);
        assertTrue(shown, shown.contains("钱员工") && shown.contains("部门: 外勤部"));

        boss.findViewById(R.id.b_locus_user).performClick();
        LocusUserActivity user = next(LocusUserActivity.class, 5000);
        ListView points = (ListView) user.findViewById(R.id.lv_list);
        long end = System.currentTimeMillis() + LOADED;
        while (!rows(points).contains("王府井大街") && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        shown = rows(points);
        assertTrue(shown, shown.contains("时间：08:10") && shown.contains("地址：北京市东城区东四大街"));
        waitForText(user, "今日里程：", 5000);
        snap(user, new File("target/screens/locus-user.png"));
        user.finish();

        boss.findViewById(R.id.b_grouop_search).performClick();
        Intent pick = shadowOf(boss).peekNextStartedActivityForResult().intent;
        LocusBranchActivity branches = next(LocusBranchActivity.class, 5000);
        click(branches, "内勤部");
        snap(branches, new File("target/screens/locus-branch.png"));
        branches.findViewById(R.id.top_rightLy).performClick();
        end = System.currentTimeMillis() + LOADED;
        while (!branches.isFinishing() && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertEquals("26003", shadowOf(branches).getResultIntent().getStringExtra("uids"));
        shadowOf(boss).receiveResult(pick, Activity.RESULT_OK, shadowOf(branches).getResultIntent());
        waitForMarkers(map, 1);

        boss.findViewById(R.id.b_friend_search).performClick();
        pick = shadowOf(boss).peekNextStartedActivityForResult().intent;
        LocusFriendActivity friends = next(LocusFriendActivity.class, 5000);
        waitForText(friends, "钱员工", 5000);
        click(friends, "钱员工");
        snap(friends, new File("target/screens/locus-friend.png"));
        friends.findViewById(R.id.sendBT).performClick();
        assertEquals("26002", shadowOf(friends).getResultIntent().getStringExtra("uids"));
    }

    /** a boss none of whose staff has places today picks a person: the picker shows it has none, over its search row */
    @Test
    public void tracksBossPicksWithNoneTracked() throws Exception {
        CenterActivity center = logIn("26005", "260005");
        center.findViewById(R.id.tab_app).performClick();
        idle();
        click(center, center.getString(R.string.work12));
        LocusBossActivity boss = next(LocusBossActivity.class, 5000);
        long end = System.currentTimeMillis() + LOADED;
        while (boss.getUser_type() == null && System.currentTimeMillis() < end) { // the staff's places answered
            idleFor(100);
        }
        CountDownLatch slow = holdTasks(); // the friends load once the picker shows
        boss.findViewById(R.id.b_friend_search).performClick();
        LocusFriendActivity friends = next(LocusFriendActivity.class, 5000);
        idle();
        slow.countDown();
        ListView list = (ListView) friends.findViewById(R.id.discussion_list);
        end = System.currentTimeMillis() + LOADED;
        while (list.getAdapter() == null && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertEquals(View.VISIBLE, friends.findViewById(R.id.no_content).getVisibility());
        assertEquals(1, list.getCount()); // the search row
    }

    /** 我的足迹 (from the app tab's 更多) shows the day's places; its settings show the hours and turn tracking on */
    @Test
    public void tracksMineAndSettings() throws Exception {
        CenterActivity center = logIn(STAFF2, STAFF2_PASSWORD);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        click(center, "更多");
        IdAppAddActivity apps = next(IdAppAddActivity.class, 5000);
        click(apps, "我的足迹");
        LocusUserActivity mine = next(LocusUserActivity.class, 5000);
        ListView points = (ListView) mine.findViewById(R.id.lv_list);
        long end = System.currentTimeMillis() + LOADED;
        while (!rows(points).contains("东长安街33号") && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue(rows(points), rows(points).contains("时间：09:15"));

        mine.findViewById(R.id.iv_locus_conf).performClick();
        LocusConfActivity conf = next(LocusConfActivity.class, 5000);
        ListView hours = (ListView) conf.findViewById(R.id.lv_list);
        end = System.currentTimeMillis() + LOADED;
        while ((hours.getAdapter() == null || !rows(hours).contains("18:00")) && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue(rows(hours), rows(hours).contains("08:00"));
        CheckBox on = (CheckBox) conf.findViewById(R.id.cb_locus_user);
        on.performClick();
        for (end = System.currentTimeMillis() + LOADED; !PreferenceManager.getDefaultSharedPreferences(conf)
                .getBoolean("locusconfState" + STAFF2, false) && System.currentTimeMillis() < end;) {
            idleFor(100); // kept once the stand-in answers
        }
        assertTrue(on.isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(conf).getBoolean("locusconfState" + STAFF2, false));
        snap(conf, new File("target/screens/locus-conf.png"));
    }

    /**
     * in a chat, the + panel's 位置 opens the controls map at the device's place with the places
     * near it; a place picked is sent and the chat shows it
     */
    @Test
    public void controlsMapPickAndSend() throws Exception {
        SendMsgActivity chat = openLocationFromBossChat("你在哪里");
        Intent pick = shadowOf(chat).peekNextStartedActivityForResult().intent;
        ControlsMapActivity place = next(ControlsMapActivity.class, 5000);
        ListView places = (ListView) place.findViewById(R.id.place_list);
        long end = System.currentTimeMillis() + LOADED;
        while (!rows(places).contains("王府井") && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue(rows(places), rows(places).contains("北京市东城区王府井大街"));
        snap(place, new File("target/screens/controls-map.png"));
        click(place, "王府井");
        place.findViewById(R.id.top_rightLy).performClick();
        assertTrue(place.isFinishing());
        Intent picked = shadowOf(place).getResultIntent();
        assertEquals(39.914101, picked.getDoubleExtra("latitude", 0), 1e-6);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, picked);
        waitForText(chat, "北京市东城区王府井大街王府井", 10000);
        snap(chat, new File("target/screens/controls-sent.png"));
    }

    /**
     * on the controls map a place picked stays picked when the map is then tapped where it is
     * (no drag): the place sent is the one picked, not the looked-up point
     */
    @Test
    public void controlsMapPickKeptOnTap() throws Exception {
        openLocationFromBossChat("在哪开会");
        ControlsMapActivity place = next(ControlsMapActivity.class, 5000);
        ListView places = (ListView) place.findViewById(R.id.place_list);
        long end = System.currentTimeMillis() + LOADED;
        while (!rows(places).contains("王府井") && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        // the map takes taps a second after it opens
        idleFor(1200);
        click(place, "王府井");
        View map = place.findViewById(R.id.chooseplace_bmapView);
        long t = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2, 0));
        idleFor(500);
        place.findViewById(R.id.top_rightLy).performClick();
        assertTrue(place.isFinishing());
        Intent picked = shadowOf(place).getResultIntent();
        assertEquals(39.914101, picked.getDoubleExtra("latitude", 0), 1e-6);
        assertEquals("北京市东城区王府井大街王府井", picked.getStringExtra("address"));
    }

    /** the boss writes text to the staff member, who logs in, opens that chat from the 消息 tab and taps + and 位置 */
    private SendMsgActivity openLocationFromBossChat(String text) throws Exception {
        write(BOSS, STAFF, text);
        CenterActivity center = logIn(STAFF, STAFF_PASSWORD);
        long end = System.currentTimeMillis() + LOADED;
        boolean listed = false;
        while (!listed && System.currentTimeMillis() < end) {
            idleFor(100);
            for (MsgViewEntity row : center.noticeF.getList()) {
                listed |= BOSS.equals(row.getFid()) && text.equals(row.getContent());
            }
        }
        assertTrue("the boss's message is not listed", listed);
        ListView rows = (ListView) center.noticeF.getView().findViewById(R.id.lv_notice);
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i) instanceof MsgViewEntity && BOSS.equals(((MsgViewEntity) rows.getItemAtPosition(i)).getFid())) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        SendMsgActivity chat = next(SendMsgActivity.class, 5000);
        // the chat settles first (its list's first layout closes the + panel)
        idleFor(1000);
        chat.findViewById(R.id.msg_add).performClick();
        idleFor(500);
        click(chat, chat.getString(R.string.location));
        return chat;
    }

    /**
     * 发起任务 with a red-packet reward: the people are picked, the reward of 5 yuan goes to the
     * executor; paying it through the pay SDK answers unpaid and the task stays back; paid from
     * the wallet's balance with the pay password, it goes out to its people
     */
    @Test
    public void taskLaunchWithReward() throws Exception {
        CenterActivity center = logIn(BOSS, BOSS_PASSWORD);
        String before = control("/backend/wallet_balance?uid=" + BOSS).replaceAll("(?s).*<data>(.*)</data>.*", "$1");
        String name = "客户回访" + System.nanoTime() % 1000;
        TaskLaunchActivity launch = launchWithReward(center, name);
        Dialog ready = ShadowDialog.getLatestDialog();
        // the pay SDK: unpaid, so the task does not go out
        ready.findViewById(R.id.sureBT).performClick();
        Dialog pay = waitForDialog(R.id.pay_type);
        pay.findViewById(R.id.pay_type).performClick();
        idle();
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_type2).performClick();
        String toast = waitForToast(10000);
        assertTrue(toast, toast.startsWith("支付"));
        assertTrue(!control("/backend/tasks?uid=26003").contains(name));
        // the wallet's balance with the pay password: paid, the task goes to its people
        ready.findViewById(R.id.sureBT).performClick();
        pay = waitForDialog(R.id.pwd_1);
        EditText box = (EditText) pay.findViewById(R.id.pwd_1);
        for (char c : "262626".toCharArray()) {
            box.setText(String.valueOf(c));
        }
        long end = System.currentTimeMillis() + LOADED;
        while (!launch.isFinishing() && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // the launch opens the OA's page of his tasks (with the cookie the app set for it), which lists it
        com.id10000.ui.TrendsDetailActivity page = next(com.id10000.ui.TrendsDetailActivity.class, 5000);
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        java.net.URLConnection c = new java.net.URL(url).openConnection();
        c.setRequestProperty("Cookie", android.webkit.CookieManager.getInstance().getCookie(url));
        String served = new String(c.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(served, served.contains("<li>" + name + "</li>"));
        assertTrue(control("/backend/tasks?uid=26003").contains(name));
        assertTrue(control("/backend/tasks?uid=26002").contains(name));
        String after = control("/backend/wallet_balance?uid=" + BOSS).replaceAll("(?s).*<data>(.*)</data>.*", "$1");
        assertEquals(new java.math.BigDecimal(before).subtract(new java.math.BigDecimal("5")), new java.math.BigDecimal(after));
    }

    /**
     * the apps tab's 发起任务: a task of this name, its people picked, with a red-packet reward of 5
     * yuan to the executor, launched; its screen, once the recharge prompt shows
     */
    public static TaskLaunchActivity launchWithReward(CenterActivity center, String name) throws Exception {
        center.findViewById(R.id.tab_app).performClick();
        idle();
        click(center, center.getString(R.string.work5));
        TaskLaunchActivity launch = next(TaskLaunchActivity.class, 5000);
        launch.findViewById(R.id.right).performClick();
        assertEquals("主题不能为空！", ShadowToast.getTextOfLatestToast());
        type(launch, R.id.tv_title, name);

        launch.findViewById(R.id.tasklaunch_people).performClick();
        Intent peopleIntent = shadowOf(launch).peekNextStartedActivityForResult().intent;
        TaskLaunchPeopleActivity people = next(TaskLaunchPeopleActivity.class, 5000);
        people.findViewById(R.id.reward_ry).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Intent rewardIntent = shadowOf(people).peekNextStartedActivityForResult().intent;
        TaskLaunchRewardActivity reward = next(TaskLaunchRewardActivity.class, 5000);
        type(reward, R.id.rewardjmoney, "5");
        snap(reward, new File("target/screens/task-reward.png"));
        reward.findViewById(R.id.right).performClick();
        idle();
        assertTrue(reward.isFinishing());
        shadowOf(people).receiveResult(rewardIntent, Activity.RESULT_OK, shadowOf(reward).getResultIntent());
        idle();
        pick(people, R.id.listview1, "外勤部", "钱员工");
        pick(people, R.id.listview2, "内勤部", "孙员工");
        pick(people, R.id.listview4, "外勤部", "钱员工");
        snap(people, new File("target/screens/task-people.png"));
        people.findViewById(R.id.right).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), people.isFinishing());
        shadowOf(launch).receiveResult(peopleIntent, Activity.RESULT_OK, shadowOf(people).getResultIntent());
        idle();
        snap(launch, new File("target/screens/task-launch.png"));

        launch.findViewById(R.id.right).performClick();
        Dialog ready = null;
        long end = System.currentTimeMillis() + LOADED;
        while ((ready == null || !texts(ready.getWindow().getDecorView()).contains("立即充值")) && System.currentTimeMillis() < end) {
            idleFor(100);
            ready = ShadowDialog.getLatestDialog();
        }
        assertTrue(texts(ready.getWindow().getDecorView()), texts(ready.getWindow().getDecorView()).contains("5.00元"));
        return launch;
    }

    /** the add cell of a role's people list, then that person of that branch in the member picker, handed back */
    private static void pick(TaskLaunchPeopleActivity people, int list, String branch, String person) throws Exception {
        ListView role = (ListView) people.findViewById(list);
        View add = role.getAdapter().getView(role.getCount() - 1, null, role);
        add.findViewById(R.id.taskpeoplehb_add).performClick();
        Intent started = shadowOf(people).peekNextStartedActivityForResult().intent;
        MemberSelectActivity select = next(MemberSelectActivity.class, 5000);
        click(select, branch);
        waitForText(select, person, 5000);
        click(select, person);
        select.findViewById(R.id.sendBT).performClick();
        assertTrue(select.isFinishing());
        shadowOf(people).receiveResult(started, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        idle();
    }

    /** waits until the map shows this many markers */
    private static void waitForMarkers(MapView map, int n) throws Exception {
        long end = System.currentTimeMillis() + LOADED;
        while (markers(map) != n && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertEquals(n, markers(map));
    }

    /** the markers the map shows (the map stand-in keeps its overlays to itself) */
    private static int markers(MapView map) throws Exception {
        java.lang.reflect.Method overlays = BaiduMap.class.getDeclaredMethod("getOverlays");
        overlays.setAccessible(true);
        int n = 0;
        for (Object o : (List<?>) overlays.invoke(map.getMap())) {
            if (o instanceof Marker) {
                n++;
            }
        }
        return n;
    }

    /** a finger's tap on the top of the marker of this place, which a marker below can't cover */
    private static void tap(MapView map, LatLng place) throws Exception {
        java.lang.reflect.Method overlays = BaiduMap.class.getDeclaredMethod("getOverlays");
        overlays.setAccessible(true);
        java.lang.reflect.Method bounds = MapView.class.getDeclaredMethod("iconBounds", Marker.class,
                com.baidu.mapapi.map.Projection.class);
        bounds.setAccessible(true);
        for (Object o : (List<?>) overlays.invoke(map.getMap())) {
            if (o instanceof Marker && ((Marker) o).getPosition().latitude == place.latitude
                    && ((Marker) o).getPosition().longitude == place.longitude) {
                android.graphics.Rect r = (android.graphics.Rect) bounds.invoke(null, o, map.getMap().getProjection());
                long t = android.os.SystemClock.uptimeMillis();
                map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.top + 3, 0));
                map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.top + 3, 0));
                idle();
                return;
            }
        }
        throw new AssertionError("no marker at " + place);
    }

    /**
     * 备忘 in the app tab lists the memo the server keeps; a memo added with a weekly reminder is
     * listed under both pages, opens again, and once deleted is gone from the list and the server
     */
    @Test
    public void memoAddListOpenDelete() throws Exception {
        CenterActivity center = logIn(BOSS, BOSS_PASSWORD);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_memo).performClick();
        MyMemoActivity memos = next(MyMemoActivity.class, 5000);
        waitForText(memos, "周一例会", 10000);

        memos.findViewById(R.id.bt_add).performClick();
        Intent addIntent = shadowOf(memos).peekNextStartedActivityForResult().intent;
        MemoAddActivity add = next(MemoAddActivity.class, 5000);
        String text = "拜访客户带合同" + System.nanoTime() % 1000;
        type(add, R.id.et_content, text);
        add.findViewById(R.id.top_rightLy).performClick();
        idle();
        View popup = latestPopup().getContentView();
        ((android.widget.CheckBox) popup.findViewById(R.id.ck_memo_noremind)).setChecked(true);
        popup.findViewById(R.id.ll_remind_week).performClick();
        idle();
        Dialog weeks = ShadowDialog.getLatestDialog();
        weeks.findViewById(R.id.ll_week1).performClick();
        weeks.findViewById(R.id.tv_finish).performClick();
        idle();
        snap(add, new File("target/screens/memo-add.png"));
        latestPopup().dismiss();
        saveMemo(memos, addIntent, add, text);
        snap(memos, new File("target/screens/memo-list.png"));
        memos.findViewById(R.id.title_remind).performClick();
        idle();
        ListView reminding = (ListView) ((ViewPager) memos.findViewById(R.id.memopage)).findViewWithTag(1);
        assertTrue(texts(reminding), texts(reminding).contains(text));

        // open it again
        memos.findViewById(R.id.title_memo).performClick();
        idle();
        ListView all = (ListView) ((ViewPager) memos.findViewById(R.id.memopage)).findViewWithTag(0);
        View row = rowShowing(all, text);
        row.findViewById(R.id.memo_ll).performClick();
        MemoAddActivity open = next(MemoAddActivity.class, 5000);
        assertEquals(text, ((EditText) open.findViewById(R.id.et_content)).getText().toString().trim());
        open.finish();

        // delete it: the long press's menu
        rowShowing(all, text).findViewById(R.id.memo_ll).performLongClick();
        idle();
        latestPopup().getContentView().findViewWithTag("l_content3").performClick();
        long end = System.currentTimeMillis() + LOADED;
        while (texts(all).contains(text) && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue(texts(all), !texts(all).contains(text));
        assertEquals(memos.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // the server keeps it deleted: a refresh does not bring it back
        memos.findViewById(R.id.memo_right_img1).performClick();
        idleFor(1500);
        assertTrue(texts(all), texts(all).contains("周一例会") && !texts(all).contains(text));
    }

    /**
     * a memo's weekly reminder set after the date and time dialog was turned to another hour and
     * cancelled keeps the memo's own time
     */
    @Test
    public void memoWeeklyReminderAfterACancelledDate() throws Exception {
        CenterActivity center = logIn(BOSS, BOSS_PASSWORD);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_memo).performClick();
        MyMemoActivity memos = next(MyMemoActivity.class, 5000);
        memos.findViewById(R.id.bt_add).performClick();
        MemoAddActivity add = next(MemoAddActivity.class, 5000);
        add.findViewById(R.id.top_rightLy).performClick();
        idle();
        View popup = latestPopup().getContentView();
        ((CheckBox) popup.findViewById(R.id.ck_memo_noremind)).setChecked(true);
        String time = ((TextView) popup.findViewById(R.id.tv_week_time)).getText().toString();

        popup.findViewById(R.id.ll_remind_date).performClick();
        idle();
        Dialog date = ShadowDialog.getLatestDialog();
        NumberPicker hour = views(date.getWindow().getDecorView(), NumberPicker.class).get(1);
        int was = hour.getValue();
        turn(hour);
        assertTrue(was + " -> " + hour.getValue(), hour.getValue() != was);
        date.cancel();
        idle();

        popup.findViewById(R.id.ll_remind_week).performClick();
        idle();
        Dialog weeks = ShadowDialog.getLatestDialog();
        weeks.findViewById(R.id.ll_week1).performClick();
        weeks.findViewById(R.id.tv_finish).performClick();
        idle();
        assertEquals(time, ((TextView) popup.findViewById(R.id.tv_week_time)).getText().toString());
    }

    /**
     * a memo holding a file picked on the SD card, whose name has an ampersand, is saved (the file
     * uploaded) and, opened again, still holds the file after its text
     */
    @Test
    public void memoWithFileOpensAgain() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        File file = new File(Environment.getExternalStorageDirectory(), "研发&测试" + System.nanoTime() % 1000 + ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("样品清单".getBytes("UTF-8"));
        out.close();
        CenterActivity center = logIn(BOSS, BOSS_PASSWORD);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_memo).performClick();
        MyMemoActivity memos = next(MyMemoActivity.class, 5000);
        memos.findViewById(R.id.bt_add).performClick();
        Intent addIntent = shadowOf(memos).peekNextStartedActivityForResult().intent;
        MemoAddActivity add = next(MemoAddActivity.class, 5000);
        String text = "寄样品" + System.nanoTime() % 1000;
        type(add, R.id.et_content, text);
        add.findViewById(R.id.ll_file).performClick();
        Intent toFiles = shadowOf(add).peekNextStartedActivityForResult().intent;
        FileListActivity files = next(FileListActivity.class, 5000);
        files.findViewById(R.id.sdstoreLy).performClick();
        Intent toFolder = shadowOf(files).peekNextStartedActivityForResult().intent;
        FileDetailActivity folder = next(FileDetailActivity.class, 5000);
        clickWhenShown(folder, file.getName());
        folder.findViewById(R.id.sendBT).performClick();
        shadowOf(files).receiveResult(toFolder, Activity.RESULT_OK, shadowOf(folder).getResultIntent());
        shadowOf(add).receiveResult(toFiles, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        idle();
        saveMemo(memos, addIntent, add, text);

        ListView all = (ListView) ((ViewPager) memos.findViewById(R.id.memopage)).findViewWithTag(0);
        rowShowing(all, text).findViewById(R.id.memo_ll).performClick();
        MemoAddActivity open = next(MemoAddActivity.class, 5000);
        String shown = ((EditText) open.findViewById(R.id.et_content)).getText().toString();
        assertTrue(shown, shown.contains(text) && shown.contains("<f>"));
    }

    /** 保存 on the memo screen: it closes, and the memo list it returns to shows the memo */
    private static void saveMemo(MyMemoActivity memos, Intent addIntent, MemoAddActivity add, String text) throws Exception {
        add.findViewById(R.id.bt_sava).performClick();
        long end = System.currentTimeMillis() + LOADED;
        while (!add.isFinishing() && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue("the memo was not saved: " + ShadowToast.getTextOfLatestToast(), add.isFinishing());
        shadowOf(memos).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitForText(memos, text, 5000);
    }

    /** a finger taps the number picker's button above its number: the next number */
    private static void turn(NumberPicker picker) {
        tap(views(picker, android.widget.ImageButton.class).get(0));
    }

    /** the texts of all the rows of a list, shown or scrolled away */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** the row of a list that shows text, laid out as the list shows it */
    private static View rowShowing(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** the views of this class under v */
    private static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * 发起任务's time: weekly reminders at 09:00 on Mondays and 18:30 on Tuesdays; the first one
     * opened again and given Wednesdays too keeps its 09:00, on the screen and in what it hands back
     */
    @Test
    public void taskWeeklyReminderEditedKeepsItsTime() throws Exception {
        CenterActivity center = logIn(BOSS, BOSS_PASSWORD);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        click(center, center.getString(R.string.work5));
        TaskLaunchActivity launch = next(TaskLaunchActivity.class, 5000);
        launch.findViewById(R.id.tasklaunch_time).performClick();
        TaskLaunchTimeActivity time = next(TaskLaunchTimeActivity.class, 5000);
        ((CheckBox) time.findViewById(R.id.remind)).performClick();
        ViewGroup rows = (ViewGroup) time.findViewById(R.id.addweek_ly);
        for (Object[] remind : new Object[][] { { R.id.ll_week1, 9, 0 }, { R.id.ll_week2, 18, 30 } }) {
            rows.getChildAt(rows.getChildCount() - 1).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById((Integer) remind[0]).performClick();
            setTime(dialog, (Integer) remind[1], (Integer) remind[2]);
            dialog.findViewById(R.id.tv_finish).performClick();
            idle();
        }
        assertTrue(texts(rows), texts(rows).contains("09:00") && texts(rows).contains("18:30"));

        rows.getChildAt(0).findViewById(R.id.ll_remind).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_week3).performClick();
        dialog.findViewById(R.id.tv_finish).performClick();
        idle();
        assertTrue(texts(rows.getChildAt(0)), texts(rows.getChildAt(0)).contains("09:00"));
        time.findViewById(R.id.right).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), time.isFinishing());
        assertEquals("[[\"09:00\",[1,3]],[\"18:30\",[2]]]", shadowOf(time).getResultIntent().getStringExtra("remind1"));
    }
}
