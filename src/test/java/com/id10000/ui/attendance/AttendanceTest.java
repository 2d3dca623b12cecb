package com.id10000.ui.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.id10000.adapter.attendance.CalendarSelectionAdapter;
import com.id10000.ui.attendance.entity.Cell;
import com.id10000.ui.attendance.entity.CustomDate;
import com.id10000.ui.notice.MemoAddActivity;
import com.id10000.ui.notice.MyMemoActivity;

import com.id10000.R;
import com.id10000.ui.AppDriver;
import com.id10000.ui.CenterActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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
        String shown = waitForText(records, "地址:" + ADDRESS, 10000);
        assertTrue(shown, shown.contains("上班:"));
        snap(records, new File("target/screens/attendance-records.png"));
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
            waitForText(records, "考勤情况:地点异常", 10000);
        } finally {
            System.clearProperty("baidu.location.latitude");
            System.clearProperty("baidu.location.longitude");
        }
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
        long end = System.currentTimeMillis() + 10000;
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
        end = System.currentTimeMillis() + 10000;
        while (!rows(day).contains("下班:18:20") && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        String shown = rows(day);
        assertTrue(shown, shown.contains("上班:08:50") && shown.contains("下班:18:20"));
        assertTrue(shown, shown.contains("考勤情况:正常"));
        snap(records, new File("target/screens/attendance-day.png"));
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
        add.findViewById(R.id.bt_sava).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!add.isFinishing() && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue("the memo was not saved: " + ShadowToast.getTextOfLatestToast(), add.isFinishing());
        shadowOf(memos).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitForText(memos, text, 5000);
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
        end = System.currentTimeMillis() + 10000;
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
}
