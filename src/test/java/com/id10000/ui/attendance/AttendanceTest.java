package com.id10000.ui.attendance;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.id10000.adapter.attendance.CalendarSelectionAdapter;
import com.id10000.ui.attendance.entity.Cell;
import com.id10000.ui.attendance.entity.CustomDate;

import com.id10000.R;
import com.id10000.ui.AppDriver;
import com.id10000.ui.CenterActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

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
        String shown = waitForText(records, "下班:18:20", 10000);
        assertTrue(shown, shown.contains("上班:08:50"));
        assertTrue(shown, shown.contains("考勤情况:正常"));
        snap(records, new File("target/screens/attendance-day.png"));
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
