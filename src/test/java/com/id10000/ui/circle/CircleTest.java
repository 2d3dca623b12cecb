package com.id10000.ui.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.AppDriver;
import com.id10000.ui.CenterActivity;
import com.id10000.frame.service.QueueService;
import com.id10000.ui.chat.ChatTest;
import com.id10000.ui.companyno.CompanynoInfoActivity;
import com.id10000.ui.privatecircle.AboutMeActivity;
import com.id10000.ui.privatecircle.CircleTrendDetailActivity;
import com.id10000.ui.privatecircle.DynamicActivity;
import com.id10000.ui.privatecircle.MyTrendActivity;
import com.id10000.ui.privatecircle.PrivateCircleHomeActivity;
import com.id10000.ui.privatecircle.TransmitCircleTrendActivity;
import com.id10000.ui.service.ServiceActivity;
import com.id10000.ui.shake.CShakeActivity;
import com.id10000.ui.shake.ShakeActivity;
import com.id10000.ui.shake.ShakeRankActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/**
 * The private circle and shake (stubs/backend/CircleApi, seed-circle.properties): 圈甲 (28001) and
 * 圈乙 (28002) are friends, 圈乙 and 圈丙 (28003) too, 圈丁 (28004) is nobody's friend.
 */
public class CircleTest extends AppDriver {

    private static final String JIA = "28001", JIA_PASSWORD = "280001";
    private static final String YI = "28002", YI_PASSWORD = "280002";
    private static final String BING = "28003", BING_PASSWORD = "280003";

    /** a look at the screen, under target/screens (drawn when run with graphicsMode NATIVE) */
    private static void look(Activity activity, String name) throws Exception {
        snap(activity, new File("target/screens/circle-" + name + ".png"));
    }

    private static PrivateCircleHomeActivity openCircle(CenterActivity center) throws Exception {
        center.findViewById(R.id.tab_amuse).performClick();
        idle();
        center.findViewById(R.id.rl_private_circle).performClick();
        return next(PrivateCircleHomeActivity.class, 3000);
    }

    /** the feed shows 圈甲's own and his friend 圈乙's posts, newest first; not those of 圈丙 or 圈丁 */
    @Test
    public void feedShowsFriendsPostsNewestFirst() throws Exception {
        CenterActivity center = logIn(JIA, JIA_PASSWORD);
        PrivateCircleHomeActivity circle = openCircle(center);
        feedRow(circle, "周末去爬山", 10000);
        look(circle, "feed");
        ListView lv = (ListView) circle.findViewById(R.id.listView01);
        String shown = rows(lv);
        assertTrue(shown, shown.indexOf("新年快乐") >= 0 && shown.indexOf("新年快乐") < shown.indexOf("周末去爬山"));
        assertTrue(shown, shown.contains("圈乙"));
        assertFalse(shown, shown.contains("今天天气很好"));
        assertFalse(shown, shown.contains("陌生人的动态"));
    }

    /** what the system does with the upload queue the app started (QueueService): runs it */
    private static void runQueue() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (QueueService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(QueueService.class, intent).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("the upload queue was not started");
    }

    /**
     * 周十六 (29016, seed-settings), whose circle is empty, writes his first post with a recent photo
     * of the device: the queue uploads the picture to the file server and posts; it shows in his
     * feed, and in his friend 周十七's (29017), whose picture is served back.
     */
    @Test
    public void postWithPictureReachesFriends() throws Exception {
        File photo = ChatTest.devicePicture("circle.png");
        CenterActivity center = logIn("29016", "290016");
        PrivateCircleHomeActivity circle = openCircle(center);
        waitForText(circle, "暂无动态", 10000);
        look(circle, "empty");
        circle.findViewById(R.id.top_rightLy).performClick();
        DynamicActivity dynamic = next(DynamicActivity.class, 3000);
        type(dynamic, R.id.edit_dynamic, "山顶的照片");
        GridView recent = (GridView) dynamic.findViewById(R.id.least_imgs_gridview);
        assertTrue("no recent photo offered", recent.getAdapter().getCount() > 0);
        recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
        look(dynamic, "post");
        dynamic.findViewById(R.id.top_rightLy).performClick();
        idle();
        assertTrue(dynamic.isFinishing());
        shadowOf(circle).receiveResult(dynamic.getIntent(), shadowOf(dynamic).getResultCode(),
                shadowOf(dynamic).getResultIntent());
        runQueue();
        waitForText(circle, "山顶的照片", 10000);
        look(circle, "posted");

        String feed = control("/backend/circle_feed?uid=29017");
        for (long end = System.currentTimeMillis() + LOADED; !feed.contains("山顶的照片") && System.currentTimeMillis() < end;) {
            idleFor(200);
            feed = control("/backend/circle_feed?uid=29017");
        }
        assertTrue(feed, feed.contains("山顶的照片"));
        Matcher url = Pattern.compile("\"url\":\"(http[^\"]+)\"").matcher(feed);
        assertTrue(feed, url.find());
        InputStream in = new URL(url.group(1)).openStream();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        in.close();
    }

    /**
     * 圈甲 picks a recent photo for a post: the grid shows it and the add cell and, drawn, asks for
     * no refresh of its own; a long press (delete mode) refreshes it once, and the photo's delete
     * button takes the photo out.
     */
    @Test
    public void pictureGridRefreshesOnceAndDeletes() throws Exception {
        ChatTest.devicePicture("grid.png");
        CenterActivity center = logIn(JIA, JIA_PASSWORD);
        PrivateCircleHomeActivity circle = openCircle(center);
        circle.findViewById(R.id.top_rightLy).performClick();
        DynamicActivity dynamic = next(DynamicActivity.class, 3000);
        GridView recent = (GridView) dynamic.findViewById(R.id.least_imgs_gridview);
        recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
        idle();
        GridView grid = (GridView) dynamic.findViewById(R.id.imgs_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        final int[] refreshes = { 0 };
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        idleFor(300);
        assertEquals(2, grid.getChildCount());
        assertEquals(0, refreshes[0]);

        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        idleFor(300);
        assertEquals(1, refreshes[0]);
        View delete = grid.getChildAt(0).findViewById(R.id.item_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(1, grid.getChildCount());
    }

    /** the feed's row showing text, as its list draws it, within millis */
    private static View feedRow(PrivateCircleHomeActivity circle, String text, long millis) throws Exception {
        ListView lv = (ListView) circle.findViewById(R.id.listView01);
        for (long end = System.currentTimeMillis() + Math.max(millis, LOADED); System.currentTimeMillis() < end; idleFor(100)) {
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                View row = lv.getAdapter().getView(i, null, lv);
                if (texts(row).contains(text)) {
                    return row;
                }
            }
        }
        throw new AssertionError("the feed shows no " + text);
    }

    /** a finger on v, across its middle from x0 to x1 (fractions of its width) in moves steps, then up */
    private static void slide(Activity activity, View v, float x0, float x1, int moves) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        float x = at[0] + v.getWidth() * x0;
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= moves; i++) {
            x = at[0] + v.getWidth() * (x0 + (x1 - x0) * i / moves);
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * moves + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** the shown text view under v whose text holds text, or null */
    private static TextView shownText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the toast shown within millis after what ran since ShadowToast.reset() */
    private static String toast(long millis) throws Exception {
        String t = waitForToast(millis);
        assertNotNull("no toast", t);
        return t;
    }

    /**
     * 圈丙 opens 圈乙's post from the feed: its comments and who liked it (he did); he comments,
     * replies to 圈乙's comment, deletes his own old comment, unlikes and likes it again.
     */
    @Test
    public void detailCommentsReplyDeleteAndLikes() throws Exception {
        CenterActivity center = logIn(BING, BING_PASSWORD);
        PrivateCircleHomeActivity circle = openCircle(center);
        feedRow(circle, "今天天气很好", 10000);
        click(circle, "周末去爬山");
        CircleTrendDetailActivity detail = next(CircleTrendDetailActivity.class, 3000);
        ListView comments = (ListView) detail.findViewById(R.id.ptrf_listview);
        shownRow(comments, "带上我", 10000);
        shownRow(comments, "一起吧", 5000);
        assertTrue(rows(comments), rows(comments).contains("圈丙1人觉得很赞"));

        detail.findViewById(R.id.btn_circle_detail_comment).performClick();
        type(detail, R.id.et_msg, "我也去");
        detail.findViewById(R.id.bt_sendmsg).performClick();
        shownRow(comments, "我也去", 10000);

        // a reply to 圈乙's comment: the reply mark of its row
        View row = shownRow(comments, "一起吧", 1000);
        while (row.findViewById(R.id.iv_detail_reply) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.iv_detail_reply).performClick();
        type(detail, R.id.et_msg, "几点出发");
        detail.findViewById(R.id.bt_sendmsg).performClick();
        shownRow(comments, "几点出发", 10000);
        look(detail, "detail");

        // his own comment: long press, 删除
        ShadowToast.reset();
        shownRow(comments, "带上我", 1000).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(menu.getContentView()), texts(menu.getContentView()).contains("删除"));
        menu.getContentView().findViewById(R.id.ll_action3).performClick();
        assertEquals("删除成功", toast(10000));
        idleFor(500);
        assertFalse(rows(comments), rows(comments).contains("带上我"));

        ShadowToast.reset();
        detail.findViewById(R.id.btn_circle_detail_support).performClick();
        assertEquals("赞已取消", toast(10000));
        idleFor(500);
        assertFalse(rows(comments), rows(comments).contains("人觉得很赞"));
        ShadowToast.reset();
        detail.findViewById(R.id.btn_circle_detail_support).performClick();
        assertEquals("已赞", toast(10000));
        for (long end = System.currentTimeMillis() + LOADED; !rows(comments).contains("圈丙1人觉得很赞") && System.currentTimeMillis() < end;) {
            idleFor(100);
        }
        assertTrue(rows(comments), rows(comments).contains("圈丙1人觉得很赞"));

        String feed = control("/backend/circle_feed?uid=" + YI);
        assertTrue(feed, feed.contains("我也去") && feed.contains("几点出发") && !feed.contains("带上我"));
    }

    /** what all the list's rows show, as its adapter draws them */
    private static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            sb.append(texts(lv.getAdapter().getView(i, null, lv)));
        }
        return sb.toString();
    }

    /** the list's row showing text, scrolled to and shown, within millis: the text view in it */
    private static TextView shownRow(ListView lv, String text, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + Math.max(millis, LOADED); System.currentTimeMillis() < end; idleFor(100)) {
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                if (texts(lv.getAdapter().getView(i, null, lv)).contains(text)) {
                    lv.setSelection(i);
                    idleFor(100);
                    TextView shown = shownText(lv, text);
                    if (shown != null) {
                        return shown;
                    }
                }
            }
        }
        throw new AssertionError("no row shows " + text + " in:\n" + rows(lv));
    }

    /** clicks the shown row of a list that holds text (a row that answers clicks itself) */
    private static void press(Activity activity, String text) {
        View v = shownText(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, v);
        while (!(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /**
     * 圈甲's head on the feed opens his posts; 圈乙's head on his row opens 圈乙's. 圈甲 opens one of
     * his posts there and deletes it: it leaves his posts and his friend's feed.
     */
    @Test
    public void myAndSomeonesPostsAndDelete() throws Exception {
        CenterActivity center = logIn(JIA, JIA_PASSWORD);
        PrivateCircleHomeActivity circle = openCircle(center);
        feedRow(circle, "周末去爬山", 10000).findViewById(R.id.headImage).performClick();
        MyTrendActivity his = next(MyTrendActivity.class, 3000);
        String shown = waitForText(his, "周末去爬山", 10000);
        assertFalse(shown, shown.contains("新年快乐"));
        look(his, "his-posts");
        his.finish();

        circle.findViewById(R.id.user_avatar).performClick();
        MyTrendActivity mine = next(MyTrendActivity.class, 3000);
        shown = waitForText(mine, "要删除的动态", 10000);
        assertTrue(shown, shown.contains("新年快乐") && !shown.contains("周末去爬山"));
        look(mine, "my-posts");
        press(mine, "要删除的动态");
        CircleTrendDetailActivity detail = next(CircleTrendDetailActivity.class, 3000);
        waitForText(detail, "要删除的动态", 10000);
        detail.findViewById(R.id.iv_circle_detail_delete).performClick();
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBT).performClick();
        assertEquals("删除成功", toast(10000));
        assertTrue(detail.isFinishing());
        assertFalse(control("/backend/circle_feed?uid=" + YI).contains("要删除的动态"));
    }

    /**
     * 圈乙 comments on and likes 圈戊's post (28005, who has no friends): at his log-in the hub's
     * amuse tab and its circle row are marked; 与我相关 shows the comment and the like.
     */
    @Test
    public void aboutMeShowsCommentsAndLikesMarkedOnHub() throws Exception {
        assertTrue(control("/backend/circle_comment?uid=" + YI + "&weibo_id=2806&content="
                + URLEncoder.encode("你好呀", "UTF-8")).contains("\"code\":0"));
        assertTrue(control("/backend/circle_zambia?uid=" + YI + "&weibo_id=2806").contains("\"zambia\":1"));
        CenterActivity center = logIn("28005", "280005");
        for (long end = System.currentTimeMillis() + LOADED; center.findViewById(R.id.tab_amuse_tip).getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end;) {
            idleFor(100);
        }
        assertEquals(View.VISIBLE, center.findViewById(R.id.tab_amuse_tip).getVisibility());
        center.findViewById(R.id.tab_amuse).performClick();
        idle();
        assertEquals(View.VISIBLE, center.findViewById(R.id.iv_private_circle).getVisibility());
        assertNotNull(((android.widget.ImageView) center.findViewById(R.id.rl_private_circle)
                .findViewById(R.id.iv_private_circle)).getDrawable()); // drawn in the circle's row
        look(center, "amuse-marked");
        center.findViewById(R.id.rl_private_circle).performClick();
        PrivateCircleHomeActivity circle = next(PrivateCircleHomeActivity.class, 3000);
        assertEquals(View.GONE, center.findViewById(R.id.iv_private_circle).getVisibility());
        feedRow(circle, "大家好", 10000);
        circle.findViewById(R.id.ll_at_me).performClick();
        AboutMeActivity about = next(AboutMeActivity.class, 3000);
        String shown = waitForText(about, "你好呀", 10000);
        assertTrue(shown, shown.contains("赞了我") && shown.contains("圈乙") && shown.contains("大家好"));
        look(about, "about-me");
        // 圈乙 takes his like back: 与我相关, opened again, no longer lists it
        assertTrue(control("/backend/circle_zambia?uid=" + YI + "&weibo_id=2806").contains("\"zambia\":0"));
        about.finish();
        circle.findViewById(R.id.ll_at_me).performClick();
        about = next(AboutMeActivity.class, 3000);
        for (long end = System.currentTimeMillis() + LOADED; System.currentTimeMillis() < end; idleFor(100)) {
            shown = texts(about.getWindow().getDecorView()); // the cached page first, then the server's
            if (shown.contains("你好呀") && !shown.contains("赞了我")) {
                break;
            }
        }
        assertTrue(shown, shown.contains("你好呀") && !shown.contains("赞了我"));
    }

    /** a finger pulls the list up from its end and lets go */
    private static void pullUp(ListView lv) throws Exception {
        lv.setSelection(lv.getCount() - 1);
        idleFor(100);
        long t = SystemClock.uptimeMillis();
        float x = lv.getWidth() / 2f, y = lv.getHeight() - 10;
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 300, 0));
        idle();
    }

    /**
     * 圈乙 comments ten times on 圈庚's (28007) posts, the third time on one that 圈庚 then deletes:
     * 与我相关's first page of 8 holds that comment (not shown), and pulled up brings the two oldest.
     */
    @Test
    public void aboutMeLoadsMoreAfterDeletedPostsComment() throws Exception {
        for (int i = 1; i <= 10; i++) {
            assertTrue(control("/backend/circle_comment?uid=" + YI + "&weibo_id=" + (i == 3 ? 2808 : 2807) + "&content="
                    + URLEncoder.encode("第" + i + "条评论", "UTF-8")).contains("\"code\":0"));
        }
        CenterActivity center = logIn("28007", "280007");
        PrivateCircleHomeActivity circle = openCircle(center);
        feedRow(circle, "庚要删的动态", 10000);
        circle.findViewById(R.id.user_avatar).performClick();
        MyTrendActivity mine = next(MyTrendActivity.class, 3000);
        waitForText(mine, "庚要删的动态", 10000);
        press(mine, "庚要删的动态");
        CircleTrendDetailActivity detail = next(CircleTrendDetailActivity.class, 3000);
        waitForText(detail, "庚要删的动态", 10000);
        detail.findViewById(R.id.iv_circle_detail_delete).performClick();
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBT).performClick();
        assertEquals("删除成功", toast(10000));

        circle.findViewById(R.id.ll_at_me).performClick();
        AboutMeActivity about = next(AboutMeActivity.class, 3000);
        ListView lv = (ListView) about.findViewById(R.id.ptrflv_aboutMe);
        for (long end = System.currentTimeMillis() + LOADED; !rows(lv).contains("第4条评论") && System.currentTimeMillis() < end;) {
            idleFor(100);
        }
        assertTrue(rows(lv), rows(lv).contains("第4条评论") && !rows(lv).contains("第3条评论"));
        pullUp(lv);
        for (long end = System.currentTimeMillis() + LOADED; !rows(lv).contains("第1条评论") && System.currentTimeMillis() < end;) {
            idleFor(100);
        }
        assertTrue(rows(lv), rows(lv).contains("第2条评论") && rows(lv).contains("第1条评论"));
    }

    /**
     * 圈乙 forwards his friend 圈丙's post from its detail with a word: his friend 圈甲's feed shows
     * the forward with 圈丙's text. Then he reports the post.
     */
    @Test
    public void forwardAndReportPost() throws Exception {
        CenterActivity center = logIn(YI, YI_PASSWORD);
        PrivateCircleHomeActivity circle = openCircle(center);
        feedRow(circle, "今天天气很好", 10000);
        click(circle, "今天天气很好");
        CircleTrendDetailActivity detail = next(CircleTrendDetailActivity.class, 3000);
        waitForText(detail, "今天天气很好", 10000);
        detail.findViewById(R.id.btn_circle_detail_transmit).performClick();
        TransmitCircleTrendActivity forward = next(TransmitCircleTrendActivity.class, 3000);
        waitForText(forward, "今天天气很好", 3000);
        // a tap in the text brings the toolbar, whose face button opens the emoji pager: a swipe
        // turns its page
        View text = forward.findViewById(R.id.edit_dynamic);
        slide(forward, text, 0.5f, 0.5f, 1);
        forward.findViewById(R.id.btn_addFace).performClick();
        idleFor(200);
        ViewPager faces = (ViewPager) forward.findViewById(R.id.facePage);
        assertTrue(faces.isShown());
        slide(forward, faces, 0.9f, 0.1f, 8);
        assertEquals(1, faces.getCurrentItem());
        type(forward, R.id.edit_dynamic, "转给大家看");
        look(forward, "forward");
        ShadowToast.reset();
        forward.findViewById(R.id.top_rightLy).performClick();
        assertEquals(forward.getString(R.string.publish_success), toast(10000));
        assertTrue(forward.isFinishing());
        String feed = control("/backend/circle_feed?uid=" + JIA);
        assertTrue(feed, feed.contains("转给大家看") && feed.contains("\"parent_content\"")
                && feed.indexOf("今天天气很好", feed.indexOf("转给大家看")) > 0);

        ShadowToast.reset();
        detail.findViewById(R.id.btn_circle_detail_report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_reporter1).performClick();
        assertEquals("举报成功", toast(10000));
        String reports = control("/backend/circle_reports");
        assertTrue(reports, reports.contains(YI + " ") && reports.contains("content=2802"));
    }

    /**
     * 圈丁 (28004) has just shaken his phone nearby; 圈甲 opens 摇一摇 on the amuse tab and shakes
     * his (the accelerometer's motion): he finds 圈丁, and the card opens 圈丁's profile.
     */
    @Test
    public void shakeFindsSomeoneShakingAtOnce() throws Exception {
        CenterActivity center = logIn(JIA, JIA_PASSWORD);
        center.findViewById(R.id.tab_amuse).performClick();
        idle();
        center.findViewById(R.id.ll_shake).performClick();
        Intent intent = nextStarted(LOADED);
        assertEquals(CShakeActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CShakeActivity> controller = Robolectric.buildActivity(CShakeActivity.class, intent).create();
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        // the phone's accelerometer
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        CShakeActivity shake = controller.start().postCreate(null).resume().visible().get();
        idleFor(300);
        assertTrue(control("/backend/circle_shake?uid=28004&lat=39.915&lon=116.404").contains("<code>0</code>"));

        // the hand shakes the phone: the acceleration swings between readings
        float[][] motion = { { 0f, 0f, 9.8f }, { 25f, 20f, -15f }, { -25f, -20f, 30f } };
        for (float[] values : motion) {
            SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, values)
                    .setTimestamp(System.nanoTime()).build();
            shadowOf(sensors).sendSensorEventToListeners(event);
            Thread.sleep(100);
        }
        String shown = waitForText(shake, "圈丁", 10000);
        assertTrue(shown, shown.contains("相距"));
        look(shake, "shake");
        shake.findViewById(R.id.people_ly).performClick();
        assertEquals(com.id10000.ui.MyinfoActivity.class.getName(), nextStarted(LOADED).getComponent().getClassName());
    }

    /**
     * 圈己 (28006) follows the company number 摇摇乐园 and opens its menu's 摇一摇 (the game
     * shake_2801: 3 shakes win, one winner); he shakes the phone, his shakes are reported, he wins:
     * the game is over (再玩一次 finds no new game) and its rank lists him first.
     */
    @Test
    public void shakeGameWinsAndRanks() throws Exception {
        CenterActivity center = logIn("28006", "280006");
        searchCompanyNumbers(center, "摇摇");
        // the one number found opens at once
        CompanynoInfoActivity info = next(CompanynoInfoActivity.class, 10000);
        waitForText(info, "摇一摇赢大奖", 10000);
        info.findViewById(R.id.addattentionLy).performClick();
        ServiceActivity service = next(ServiceActivity.class, 10000);
        click(service, "摇一摇");

        Intent intent = nextStarted(LOADED);
        assertNotNull(intent);
        assertEquals(ShakeActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ShakeActivity> controller = Robolectric.buildActivity(ShakeActivity.class, intent);
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ShakeActivity shake = controller.setup().get();
        idleFor(300);
        View rank = shake.findViewById(R.id.rank);
        assertEquals(View.GONE, rank.getVisibility());

        float[][] motion = { { 25f, 20f, -15f }, { -25f, -20f, 30f }, { 25f, 20f, -15f }, { -25f, -20f, 30f } };
        for (float[] values : motion) {
            Thread.sleep(150);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values)
                    .setTimestamp(System.nanoTime()).build());
        }
        long end = System.currentTimeMillis() + LOADED;
        while (rank.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertEquals(View.VISIBLE, rank.getVisibility());
        look(shake, "game");
        // the game is over: playing again finds no new one
        ShadowToast.reset();
        shake.findViewById(R.id.shakereplay).performClick();
        assertEquals("sorry 没有新活动，请稍候", waitForToast(5000));

        shake.findViewById(R.id.shakerank).performClick();
        ShakeRankActivity ranks = next(ShakeRankActivity.class, 3000);
        String shown = waitForText(ranks, "圈己", 5000);
        assertTrue(shown, shown.contains("28006"));
        look(ranks, "rank");
    }

    /**
     * 圈甲 writes a post and, while it still waits in the upload queue (no id yet), opens 圈乙's
     * post from the feed and comes back: the feed goes on showing both.
     */
    @Test
    public void backFromDetailWhileOwnPostIsQueued() throws Exception {
        CenterActivity center = logIn(JIA, JIA_PASSWORD);
        PrivateCircleHomeActivity circle = openCircle(center);
        feedRow(circle, "周末去爬山", 10000);
        circle.findViewById(R.id.top_rightLy).performClick();
        DynamicActivity dynamic = next(DynamicActivity.class, 3000);
        type(dynamic, R.id.edit_dynamic, "刚写好的动态");
        dynamic.findViewById(R.id.top_rightLy).performClick();
        idle();
        shadowOf(circle).receiveResult(dynamic.getIntent(), shadowOf(dynamic).getResultCode(),
                shadowOf(dynamic).getResultIntent());
        feedRow(circle, "刚写好的动态", 3000);

        click(circle, "周末去爬山");
        CircleTrendDetailActivity detail = next(CircleTrendDetailActivity.class, 3000);
        waitForText(detail, "周末去爬山", 10000);
        detail.findViewById(R.id.top_leftLy).performClick();
        assertTrue(detail.isFinishing());
        shadowOf(circle).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent());
        idle();
        String shown = rows((ListView) circle.findViewById(R.id.listView01));
        assertTrue(shown, shown.contains("刚写好的动态") && shown.contains("周末去爬山"));
    }
}
