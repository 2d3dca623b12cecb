package com.id10000.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;

import com.id10000.R;
import com.id10000.adapter.branch.BranchEntity;
import com.id10000.frame.wheel.WheelView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The discussions: made from chosen friends, their chat, members, names, topic, admins, mute,
 * quit, dismiss, requests to join, face-to-face numbers and QR codes, run from the hub as a person
 * does against the backend stand-in (stubs/backend/seed-discussions.properties: users 22001-22005,
 * discussions 2201-2210).
 */
public class DiscussionsTest extends AppDriver {

    private static final String ME = "22001", PASSWORD = "220001";

    /** chosen friends make a discussion: its chat opens, and it is in every member's list */
    @Test
    public void createFromChosenFriends() throws Exception {
        CenterActivity center = logIn(ME, PASSWORD);
        SendMsgActivity chat = openFriendChat(center, "钱二");
        chat.findViewById(R.id.ll_content).performClick();
        idle();
        clickIn(window("创建讨论组"), "创建讨论组");
        FriendDiscussionActivity choose = next(FriendDiscussionActivity.class, 5000);
        waitForText(choose, "孙三", 5000);
        click(choose, "孙三");
        snap(choose, new File("target/screens/discussions-choose.png"));
        choose.findViewById(R.id.sendBT).performClick();
        idle();
        dialog().findViewById(R.id.sureBT).performClick();
        SendMsgActivity disc = next(SendMsgActivity.class, 10000);
        assertEquals("4", disc.getIntent().getStringExtra("ftype"));
        String topic = disc.getIntent().getStringExtra("fname");
        assertTrue(topic, topic.contains("钱二") && topic.contains("孙三"));
        snap(disc, new File("target/screens/discussions-created.png"));
        String did = disc.getIntent().getStringExtra("fid");
        for (String member : new String[] { ME, "22002", "22003" }) {
            String list = control("/backend/discussions?uid=" + member);
            assertTrue(list, list.contains("<id>" + did + "</id>"));
        }
    }

    /**
     * the discussion's chat: what the user sends reaches the stand-in, what another member writes
     * shows, and pulling the list down brings older messages from the server's history
     */
    @Test
    public void chatSendReceiveHistory() throws Exception {
        String tag = String.valueOf(System.nanoTime() % 100000);
        for (int i = 1; i <= 16; i++) {
            discWrite("22002", "2201", "旧" + tag + "-" + i);
        }
        CenterActivity center = logIn(ME, PASSWORD);
        long wait = System.currentTimeMillis() + LOADED;
        while (unread(center, "2201") < 16 && System.currentTimeMillis() < wait) {
            idleFor(100); // the messages written while away come with the log-in
        }
        assertEquals(16, unread(center, "2201"));
        SendMsgActivity chat = openDiscussion(center, "周会");
        com.id10000.frame.ui.listview.XListView list = (com.id10000.frame.ui.listview.XListView) chat.findViewById(R.id.msg_list);
        waitForRow(list, "旧" + tag + "-16", 10000);
        type(chat, R.id.msg, "我来了" + tag);
        chat.findViewById(R.id.sendmsg_btn).performClick();
        long end = System.currentTimeMillis() + LOADED;
        while (!control("/backend/discmsgs?did=2201").contains("我来了" + tag) && System.currentTimeMillis() < end) {
            idleFor(200);
        }
        assertTrue(control("/backend/discmsgs?did=2201").contains("我来了" + tag));
        discWrite("22003", "2201", "收到" + tag);
        waitForRow(list, "收到" + tag, 10000);
        View badge = chat.findViewById(R.id.unviewCountTV);
        if (badge.getVisibility() == View.VISIBLE) {
            badge.performClick(); // the new messages' count, tapped: down to them
        }
        waitForText(chat, "收到" + tag, 5000);
        snap(chat, new File("target/screens/discussions-chat.png"));

        assertFalse(rows(list).contains("旧" + tag + "-1\n"));
        pullDown(list);
        waitForRow(list, "旧" + tag + "-1\n", 10000);
    }

    /** waits until a row of the activity's list of this id shows text and none shows gone (if not null): what the rows show */
    private static String waitForListed(Activity activity, int id, String text, String gone) throws InterruptedException {
        long end = System.currentTimeMillis() + LOADED;
        String shown = "";
        do {
            idleFor(100);
            ListView list = (ListView) activity.findViewById(id);
            shown = list == null || list.getAdapter() == null ? "" : listed(list);
        } while (!(shown.contains(text) && (gone == null || !shown.contains(gone))) && System.currentTimeMillis() < end);
        return shown;
    }

    /** the card's member heads, once its members are in (getDiscussionDetail): the last tile adds one */
    private static android.widget.GridView members(android.widget.GridView heads) throws InterruptedException {
        long end = System.currentTimeMillis() + LOADED;
        while (heads.getCount() < 2 && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        return heads;
    }

    /** what each row of a list shows, scrolled to or not */
    private static String listed(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** the texts of the messages the chat's list holds, one a line */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.id10000.db.entity.MsgEntity) {
                sb.append(((com.id10000.db.entity.MsgEntity) item).getContent()).append('\n');
            }
        }
        return sb.toString();
    }

    private static void waitForRow(ListView list, String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.max(millis, LOADED);
        while (!rows(list).contains(text) && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue(rows(list), rows(list).contains(text));
    }

    /** a member quits one discussion and the owner dismisses another: both leave the hub's list and the stand-in */
    @Test
    public void quitAndDismiss() throws Exception {
        CenterActivity center = logIn(ME, PASSWORD);
        SendMsgActivity chat = openDiscussion(center, "读书会");
        idleFor(1000); // its members and roles come in (getDiscussionDetail)
        chat.findViewById(R.id.ll_content).performClick();
        idle();
        window("退出讨论组").findViewById(R.id.ll_logout).performClick();
        idle();
        ShadowToast.reset();
        dialog().findViewById(R.id.sureBT).performClick();
        assertEquals("已退出讨论组", waitForToast(10000));
        assertTrue(chat.isFinishing());
        assertFalse(control("/backend/discussions?uid=" + ME).contains("读书会"));

        ShadowToast.reset();
        chat = openDiscussion(center, "旧项目");
        idleFor(1000);
        chat.findViewById(R.id.ll_content).performClick();
        idle();
        window("讨论组管理").findViewById(R.id.ll_admin).performClick();
        Activity manage = next(com.id10000.ui.discussion.DiscussionManageActivity.class, 5000);
        snap(manage, new File("target/screens/discussions-manage.png"));
        manage.findViewById(R.id.ll_dissolve).performClick();
        idle();
        dialog().findViewById(R.id.sureBT).performClick();
        assertEquals("解散成功", waitForToast(10000));
        assertTrue(manage.isFinishing());
        assertFalse(control("/backend/discussions?uid=22002").contains("旧项目"));
        pullDown((ListView) center.findViewById(R.id.main_discussionlist)); // the hub's list, refreshed
        String list = waitForListed(center, R.id.main_discussionlist, "周会", "旧项目");
        assertTrue(list, list.contains("周会"));
        assertFalse(list, list.contains("读书会") || list.contains("旧项目"));
    }

    /**
     * the chat's info card: the discussion's card and admins, its members, and two friends added
     * to it, the one's number within the other's
     */
    @Test
    public void infoMembersAndAdd() throws Exception {
        control("/backend/discuser?uid=2200&nickname=" + URLEncoder.encode("郑零", "UTF-8") + "&friend=" + ME);
        CenterActivity center = logIn(ME, PASSWORD);
        SendMsgActivity chat = openDiscussion(center, "周会");
        idleFor(1000);
        chat.findViewById(R.id.ll_content).performClick();
        idle();
        View card = window("讨论组成员");
        android.widget.GridView heads = members((android.widget.GridView) card.findViewById(R.id.dicussionHeadGy));
        String shown = texts(card);
        assertTrue(shown, shown.contains("周会") && shown.contains("人"));
        card.findViewById(R.id.ll_name).performClick();
        Activity info = next(com.id10000.ui.discussion.DiscussionInfoActivity.class, 5000);
        shown = waitForText(info, "赵一", 10000); // its owner, among the admins
        assertTrue(shown, shown.contains("周会"));
        snap(info, new File("target/screens/discussions-info.png"));

        card.findViewById(R.id.ll_discssion_setting).performClick();
        Activity people = next(com.id10000.ui.discussion.DiscPeopleActivity.class, 5000);
        shown = waitForText(people, "钱二", 5000);
        assertTrue(shown, shown.contains("孙三"));
        snap(people, new File("target/screens/discussions-people.png"));

        int add = heads.getCount() - 1; // the last tile adds members
        heads.performItemClick(heads.getAdapter().getView(add, null, heads), add, add);
        FriendDiscussionActivity choose = next(FriendDiscussionActivity.class, 5000);
        clickWhenShown(choose, "周四");
        clickWhenShown(choose, "郑零");
        choose.findViewById(R.id.sendBT).performClick();
        idle();
        ShadowToast.reset();
        dialog().findViewById(R.id.sureBT).performClick();
        assertEquals("邀请成功", waitForToast(10000));
        assertTrue(control("/backend/discussions?uid=22004").contains("周会"));
        assertTrue(control("/backend/discussions?uid=2200").contains("周会"));
    }

    /** my name in a discussion, its topic, address and trade and how it notifies me, changed from the chat's info card */
    @Test
    public void myNameTopicAndNotify() throws Exception {
        CenterActivity center = logIn(ME, PASSWORD);
        SendMsgActivity chat = openDiscussion(center, "改名前");
        idleFor(1000);
        chat.findViewById(R.id.ll_content).performClick();
        idle();
        View card = window("讨论组成员");
        card.findViewById(R.id.ll_mymarkname).performClick();
        EditDiscussionTopicActivity name = next(EditDiscussionTopicActivity.class, 5000);
        type(name, R.id.topicET, "老赵");
        snap(name, new File("target/screens/discussions-myname.png"));
        ShadowToast.reset();
        name.findViewById(R.id.top_rightLy).performClick();
        waitForToast(10000);
        assertTrue(name.isFinishing());
        assertTrue(control("/backend/discussions?uid=" + ME).contains("<name>老赵</name>"));

        ShadowToast.reset();
        card.findViewById(R.id.ll_remind).performClick();
        idle();
        dialog().findViewById(R.id.rl_remind_t2).performClick();
        waitForToast(10000);
        assertEquals(chat.getString(R.string.remind_setting_t2),
                ((android.widget.TextView) card.findViewById(R.id.tv_remind)).getText().toString());
        assertTrue(control("/backend/discussions?uid=" + ME).contains("<send_type>1</send_type>"));

        card.findViewById(R.id.ll_admin).performClick();
        Activity manage = next(com.id10000.ui.discussion.DiscussionManageActivity.class, 5000);
        manage.findViewById(R.id.ll_dis_update).performClick();
        Activity update = next(com.id10000.ui.discussion.DiscussionUpdateActivity.class, 5000);
        waitForText(update, "改名前", 10000);
        snap(update, new File("target/screens/discussions-update.png"));
        update.findViewById(R.id.ll_name).performClick();
        EditDiscussionTopicActivity topic = next(EditDiscussionTopicActivity.class, 5000);
        type(topic, R.id.topicET, "改名后");
        topic.findViewById(R.id.top_rightLy).performClick();
        long end = System.currentTimeMillis() + LOADED;
        while (!topic.isFinishing() && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue(topic.isFinishing());
        assertTrue(control("/backend/discussions?uid=22002").contains("<topic>改名后</topic>"));

        // its 地址 and 行业, picked on their wheels, are kept: they show again when the screen reopens
        update.findViewById(R.id.ll_address).performClick();
        Dialog wheels = waitForDialog(R.id.wv_area);
        drag((WheelView) wheels.findViewById(R.id.wv_province), "广东");
        drag((WheelView) wheels.findViewById(R.id.wv_city), "深圳市");
        drag((WheelView) wheels.findViewById(R.id.wv_area), "南山区");
        wheels.findViewById(R.id.tv_finish).performClick();
        waitForText(update, "广东 深圳市 南山区", 10000);
        update.findViewById(R.id.ll_industry).performClick();
        wheels = waitForDialog(R.id.wv_city);
        drag((WheelView) wheels.findViewById(R.id.wv_city), "教育/培训");
        wheels.findViewById(R.id.tv_finish).performClick();
        waitForText(update, "教育/培训", 10000);
        update.finish();
        manage.findViewById(R.id.ll_dis_update).performClick();
        update = next(com.id10000.ui.discussion.DiscussionUpdateActivity.class, 5000);
        String shown = waitForText(update, "广东 深圳市 南山区", 10000);
        assertTrue(shown, shown.contains("教育/培训"));

        // the info page opened from the chat's card shows them too (waitForText reads shown views only)
        card.findViewById(R.id.ll_name).performClick();
        Activity info = next(com.id10000.ui.discussion.DiscussionInfoActivity.class, 5000);
        shown = waitForText(info, "广东 深圳市 南山区", 10000);
        assertTrue(shown, shown.contains("教育/培训"));
        snap(info, new File("target/screens/discussions-info-address.png"));
    }

    /** the owner manages a discussion: makes an admin, mutes a member, removes one, hands the owner's role on */
    @Test
    public void manageAdminsMuteRemoveOwner() throws Exception {
        CenterActivity center = logIn(ME, PASSWORD);
        SendMsgActivity chat = openDiscussion(center, "管理组");
        idleFor(1000);
        chat.findViewById(R.id.ll_content).performClick();
        idle();
        window("讨论组管理").findViewById(R.id.ll_admin).performClick();
        Activity manage = next(com.id10000.ui.discussion.DiscussionManageActivity.class, 5000);
        manage.findViewById(R.id.ll_manage).performClick();
        Activity people = next(com.id10000.ui.discussion.DiscPeopleActivity.class, 5000);

        clickWhenShown(people, "钱二");
        ShadowToast.reset();
        clickIn(dialog(), "设置管理员");
        assertEquals("修改成功", waitForToast(10000));
        assertTrue(discussion("管理组").contains("<admins>22002</admins>"));

        ShadowToast.reset();
        clickWhenShown(people, "孙三");
        clickIn(dialog(), "禁言");
        assertEquals("修改成功", waitForToast(10000));
        assertTrue(discussion("管理组").contains("<muted>22003</muted>"));

        ShadowToast.reset();
        people.findViewById(R.id.top_rightLy).performClick(); // 管理: rows get check boxes
        clickWhenShown(people, "周四");
        people.findViewById(R.id.top_rightLy).performClick(); // 删除
        idle();
        dialog().findViewById(R.id.sureBT).performClick();
        assertEquals("删除成功", waitForToast(10000));
        assertFalse(discussion("管理组").contains("22004"));

        ShadowToast.reset();
        manage.findViewById(R.id.ll_assignment).performClick();
        Activity assign = next(DiscussionSelectFriendActivity.class, 5000);
        clickWhenShown(assign, "孙三");
        dialog().findViewById(R.id.sureBT).performClick();
        assertEquals("转让成功", waitForToast(10000));
        assertTrue(discussion("管理组").contains("<uid>22003</uid>"));
    }

    /** a discussion found by a word of its topic, its card, a request to join it, which its owner is asked about */
    @Test
    public void findAndApply() throws Exception {
        CenterActivity center = logIn(ME, PASSWORD);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_addfriend).performClick();
        Activity search = searchScreen();
        search.findViewById(R.id.tv_discussion).performClick();
        idleFor(500);
        View page = com.id10000.ui.findfriend.FindDiscussionFragment.instance.getView();
        android.widget.ListView rows = (android.widget.ListView) page.findViewById(R.id.lv_list);
        assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("按条件查找讨论组"));
        page.findViewById(R.id.ll_search).performClick();
        ((android.widget.EditText) page.findViewById(R.id.et_search)).setText("摄影");
        page.findViewById(R.id.icon_searchf).performClick();
        Activity found = next(com.id10000.ui.findfriend.FindDiscussionResultActivity.class, 10000);
        snap(found, new File("target/screens/discussions-found.png"));
        clickWhenShown(found, "摄影爱好者");
        Activity info = next(com.id10000.ui.discussion.DiscussionInfoActivity.class, 5000);
        waitForText(info, "钱二", 10000); // its owner
        info.findViewById(R.id.b_apply).performClick();
        Activity apply = next(com.id10000.ui.discussion.DiscApplyActivity.class, 5000);
        type(apply, R.id.et_content, "我也爱摄影");
        snap(apply, new File("target/screens/discussions-apply.png"));
        ShadowToast.reset(); // the search screen's other pages load what other areas answer
        apply.findViewById(R.id.top_rightLy).performClick();
        assertEquals(apply.getString(R.string.apply_success), waitForToast(10000));
        assertTrue(apply.isFinishing());
        String asked = control("/backend/applies?uid=22002");
        assertTrue(asked, asked.contains("\"invited_uid\":\"" + ME + "\"") && asked.contains("\"discussion_id\":\"2205\""));
    }

    /** someone asks to join the user's discussion: the hub lists the notice, its screen lists the request, the user agrees */
    @Test
    public void requestNoticeAgreed() throws Exception {
        CenterActivity center = logIn(ME, PASSWORD);
        idleFor(1000);
        String answer = control("/backend/applydisc?uid=22004&did=2208");
        assertTrue(answer, answer.contains("\"code\":0"));
        long end = System.currentTimeMillis() + LOADED;
        while (!texts(center.getWindow().getDecorView()).contains("申请加入群组") && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        clickWhenShown(center, "申请加入群组");
        NoticeDiscussionActivity notices = next(NoticeDiscussionActivity.class, 5000);
        String shown = waitForText(notices, "周四", 10000);
        assertTrue(shown, shown.contains("招新群"));
        snap(notices, new File("target/screens/discussions-notices.png"));
        notices.findViewById(R.id.agreeBT).performClick();
        waitForText(notices, "已同意", 10000);
        assertTrue(control("/backend/discussions?uid=22004").contains("招新群"));
    }

    /** a member who isn't an admin invites a friend: the friend waits for the owner, who is asked (the screen above agrees) */
    @Test
    public void memberInvitesForOwner() throws Exception {
        CenterActivity center = logIn(ME, PASSWORD);
        SendMsgActivity chat = openDiscussion(center, "邀请群");
        idleFor(1000);
        chat.findViewById(R.id.ll_content).performClick();
        idle();
        View card = window("讨论组成员");
        assertEquals(View.GONE, card.findViewById(R.id.ll_admin).getVisibility()); // not an admin here
        android.widget.GridView heads = members((android.widget.GridView) card.findViewById(R.id.dicussionHeadGy));
        int add = heads.getCount() - 1;
        heads.performItemClick(heads.getAdapter().getView(add, null, heads), add, add);
        FriendDiscussionActivity choose = next(FriendDiscussionActivity.class, 5000);
        clickWhenShown(choose, "周四");
        choose.findViewById(R.id.sendBT).performClick();
        idle();
        ShadowToast.reset();
        dialog().findViewById(R.id.sureBT).performClick();
        assertEquals("邀请成功", waitForToast(10000));
        assertFalse(control("/backend/discussions?uid=22004").contains("邀请群"));
        String asked = control("/backend/applies?uid=22002");
        assertTrue(asked, asked.contains("\"discussion_id\":\"2209\",\"invited_uid\":\"22004\""));
    }

    /** a member with no friends adds members: the screen says there is nothing, over its search row */
    @Test
    public void addMembersWithNoFriends() throws Exception {
        CenterActivity center = logIn("22005", "220005");
        SendMsgActivity chat = openDiscussion(center, "独行者");
        idleFor(1000);
        chat.findViewById(R.id.ll_content).performClick();
        idle();
        android.widget.GridView heads = members((android.widget.GridView) window("讨论组成员").findViewById(R.id.dicussionHeadGy));
        int add = heads.getCount() - 1;
        CountDownLatch slow = holdTasks(); // the friends load once the screen shows
        heads.performItemClick(heads.getAdapter().getView(add, null, heads), add, add);
        FriendDiscussionActivity choose = next(FriendDiscussionActivity.class, 5000);
        idle();
        slow.countDown();
        waitForText(choose, choose.getString(R.string.nocontent), 5000);
        assertEquals(1, ((ListView) choose.findViewById(R.id.discussion_list)).getCount()); // the search row
    }

    /** the camera shows a discussion's QR code (as its members' MyQrCodeActivity draws it): its card, joined */
    @Test
    public void joinByQrCode() throws Exception {
        CenterActivity center = logIn(ME, PASSWORD);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_qrcode).performClick();
        com.id10000.ui.sweep.CaptureActivity scan = next(com.id10000.ui.sweep.CaptureActivity.class, 5000);
        int size = 300;
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(
                "http://m.chatapp.example/?disc_id=2206", com.google.zxing.BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[size * size * 3 / 2]; // a preview frame (NV21): its brightness first
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                frame[y * size + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        scan.handleDecode(scan.decode(frame, size, size));
        Activity join = next(com.id10000.ui.myqrcode.DisQrcodeAddActivity.class, 5000);
        waitForText(join, "羽毛球队", 10000);
        snap(join, new File("target/screens/discussions-qrcode.png"));
        ShadowToast.reset();
        join.findViewById(R.id.b_add).performClick();
        assertEquals("加入成功", waitForToast(10000));
        assertTrue(join.isFinishing());
        assertTrue(control("/backend/discussions?uid=" + ME).contains("羽毛球队"));
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        center.findViewById(R.id.discussion_list).performClick();
        String list = waitForListed(center, R.id.main_discussionlist, "羽毛球队", null);
        assertTrue(list, list.contains("羽毛球队"));
    }

    /** face to face: the user enters a number and makes the discussion; another phone entering the same number is in it */
    @Test
    public void faceToFaceByNumber() throws Exception {
        Activity face = faceNumber(logIn(ME, PASSWORD), R.id.btn_num5, R.id.btn_num8, R.id.btn_num2, R.id.btn_num7);
        snap(face, new File("target/screens/discussions-face.png"));
        face.findViewById(R.id.btn_go_creater).performClick();
        SendMsgActivity chat = next(SendMsgActivity.class, 10000);
        String did = chat.getIntent().getStringExtra("fid");
        assertEquals("4", chat.getIntent().getStringExtra("ftype"));
        String answer = control("/backend/numdisc?uid=22003&num=5827");
        assertTrue(answer, answer.contains("\"code\":0"));
        String mine = control("/backend/discussions?uid=22003");
        assertTrue(mine, mine.contains("<id>" + did + "</id>") && mine.contains("<members>" + ME + ",22003</members>"));
    }

    /**
     * 面对面建群 by number: the user alone has entered 7391 and may make the discussion; the server
     * has lost his session meanwhile (the phone's channel went) and refuses it: the wait ends, the
     * screen stays.
     */
    @Test
    public void faceDiscussionRefusedEndsTheWait() throws Exception {
        Activity face = faceNumber(logIn(ME, PASSWORD), R.id.btn_num7, R.id.btn_num3, R.id.btn_num9, R.id.btn_num1);
        assertTrue(control("/backend/offline?uid=" + ME).contains("<code>0</code>"));
        face.findViewById(R.id.btn_go_creater).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        for (long end = System.currentTimeMillis() + LOADED; wait.isShowing() && System.currentTimeMillis() < end;) {
            idleFor(100);
        }
        assertFalse("the wait for the discussion never ends", wait.isShowing());
        assertFalse(face.isFinishing());
    }

    /** 面对面加/建群组 from the app tab's 添加朋友, the number keyed in: the screen, once its 创建群组 button shows */
    private Activity faceNumber(CenterActivity center, int... keys) throws Exception {
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_addfriend).performClick();
        Activity search = searchScreen();
        search.findViewById(R.id.tv_discussion).performClick();
        idleFor(500);
        clickWhenShown(search, "面对面加/建群组");
        Activity face = next(com.id10000.ui.findfriend.FaceCreateDiscusActivity.class, 5000);
        for (int id : keys) {
            face.findViewById(id).performClick();
            idle();
        }
        View create = null;
        long end = System.currentTimeMillis() + LOADED;
        while ((create == null || create.getVisibility() != View.VISIBLE) && System.currentTimeMillis() < end) {
            idleFor(100);
            create = face.findViewById(R.id.btn_go_creater);
        }
        assertNotNull(create);
        assertEquals(View.VISIBLE, create.getVisibility());
        return face;
    }

    /** what the code refuses: the owner quitting before handing it on (the server's message, to hand it on), an empty topic */
    @Test
    public void ownerCannotQuitTopicNotEmpty() throws Exception {
        CenterActivity center = logIn(ME, PASSWORD);
        SendMsgActivity chat = openDiscussion(center, "周会");
        idleFor(1000);
        chat.findViewById(R.id.ll_content).performClick();
        idle();
        View card = window("讨论组成员");
        card.findViewById(R.id.ll_logout).performClick();
        idle();
        dialog().findViewById(R.id.sureBT).performClick();
        long end = System.currentTimeMillis() + LOADED;
        while (!texts(dialog()).contains("请先将群组转让") && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        String shown = texts(dialog());
        assertTrue(shown, shown.contains("你是群主，请先将群组转让给其他成员") && shown.contains(chat.getString(R.string.assignment)));
        assertFalse(chat.isFinishing());
        assertTrue(discussion("周会").contains("<uid>" + ME + "</uid>"));

        card.findViewById(R.id.ll_admin).performClick();
        Activity manage = next(com.id10000.ui.discussion.DiscussionManageActivity.class, 5000);
        manage.findViewById(R.id.ll_dis_update).performClick();
        Activity update = next(com.id10000.ui.discussion.DiscussionUpdateActivity.class, 5000);
        waitForText(update, "周会", LOADED); // its rows answer once the discussion's info is in
        update.findViewById(R.id.ll_name).performClick();
        EditDiscussionTopicActivity topic = next(EditDiscussionTopicActivity.class, 5000);
        ShadowToast.reset();
        type(topic, R.id.topicET, "");
        topic.findViewById(R.id.top_rightLy).performClick();
        idleFor(500);
        assertEquals(topic.getString(R.string.content_null), ShadowToast.getTextOfLatestToast());
        assertFalse(topic.isFinishing());
        assertTrue(discussion("周会").contains("<topic>周会</topic>"));
    }

    /**
     * the chat's + and 投票 open the discussion's vote page; the vote made there comes back as the
     * chat's vote card, its title and options, which opens its poll; a ballot cast on the poll is
     * listed as 参与本次投票 and counted
     */
    @Test
    public void voteCreatedAndTaken() throws Exception {
        String title = "午饭" + System.nanoTime() % 100000;
        String[] options = { "米饭", "面条", "饺子" };
        CenterActivity center = logIn(ME, PASSWORD);
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        center.findViewById(R.id.discussion_list).performClick();
        clickWhenShown(center, "周会");
        ActivityController<SendMsgActivity> shown = Robolectric.buildActivity(SendMsgActivity.class, nextStarted(LOADED)).setup();
        SendMsgActivity chat = shown.get();
        idleFor(800); // the chat sets its listeners half a second after it opens
        chat.findViewById(R.id.msg_add).performClick();
        idleFor(300);
        click(chat, chat.getString(R.string.vote));
        TrendsDetailActivity page = next(TrendsDetailActivity.class, 5000);
        shown.pause(); // under the page, as the system leaves it
        String url = page.getIntent().getStringExtra("url");
        assertEquals(chat.getString(R.string.app_url) + "/edit?discussion_id=2201", url);
        StringBuilder form = new StringBuilder("title=" + URLEncoder.encode(title, "UTF-8"));
        for (String option : options) {
            form.append("&item[]=").append(URLEncoder.encode(option, "UTF-8"));
        }
        String answer = served(url, form.toString());
        assertTrue(answer, answer.contains("<h3>" + title + "</h3>"));
        page.onBackPressed();
        assertTrue(page.isFinishing());
        shown.resume();

        ListView list = (ListView) chat.findViewById(R.id.msg_list);
        tap(voteCard(list, title, options));
        TrendsDetailActivity poll = next(TrendsDetailActivity.class, 5000);
        shown.pause();
        url = poll.getIntent().getStringExtra("url");
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(chat.getString(R.string.app_url) + "/poll?vote_id=")
                + "[0-9]+&discussion_id=2201"));
        answer = served(url, null);
        for (int i = 0; i < options.length; i++) {
            assertTrue(answer, answer.contains("<li><label><input type=\"radio\" name=\"item\" value=\"" + i + "\">"
                    + options[i] + "</label> <span>0票</span></li>"));
        }
        served(url, "item=1");
        answer = served(url, null);
        assertTrue(answer, answer.contains(options[1] + "</label> <span>1票</span>"));
        poll.onBackPressed();
        assertTrue(poll.isFinishing());
        shown.resume();
        waitForRow(list, "参与本次投票\"" + title + "\"", 10000);
        chat.onBackPressed(); // the + panel closes
        idleFor(300);
        voteCard(list, title, options);
        snap(chat, new File("target/screens/discussions-vote.png"));

        // left as a person leaves it: what came in while it was open is read
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        shown.pause().stop().destroy();
        long end = System.currentTimeMillis() + LOADED;
        while (unread(center, "2201") > 0 && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertEquals(0, unread(center, "2201"));
    }

    // ------------------------------------------------------------------------------------------

    /** what the stand-in holds of the discussion of this topic that ME is in */
    private static String discussion(String topic) throws Exception {
        String all = control("/backend/discussions?uid=" + ME);
        for (String e : all.split("<element>")) {
            if (e.contains("<topic>" + topic + "</topic>")) {
                return e;
            }
        }
        throw new AssertionError("no " + topic + " in " + all);
    }

    /** the page at url as the web view gets it, with the cookie the app set for it; the form (if not null) posted to it */
    private static String served(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** the vote card (vote_create) of the chat's list row that shows the title and these options, once it is laid out */
    private static View voteCard(ListView list, String title, String... options) throws InterruptedException {
        int[] items = { R.id.vote_create_item1, R.id.vote_create_item2, R.id.vote_create_item3 };
        long end = System.currentTimeMillis() + LOADED;
        do {
            idleFor(100);
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i).findViewById(R.id.vote_create);
                boolean shows = card != null && card.isShown() && texts(card.findViewById(R.id.vote_create_title)).contains(title);
                for (int n = 0; shows && n < items.length; n++) {
                    shows = texts(card.findViewById(items[n])).trim().equals(options[n]);
                }
                if (shows) {
                    return card;
                }
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no vote card shows " + title + " in:\n" + texts(list));
    }

    /** the search screen (friends, discussions, companies) the hub's 添加 opens */
    private Activity searchScreen() throws Exception {
        Intent intent = nextStarted(LOADED);
        assertNotNull(intent);
        assertEquals(com.id10000.ui.findfriend.FriendSearchActivity.class.getName(), intent.getComponent().getClassName());
        search = org.robolectric.Robolectric.buildActivity(com.id10000.ui.findfriend.FriendSearchActivity.class, intent).setup();
        return search.get();
    }

    /**
     * The search screen's pages are single fragments kept for the whole process: the screen is
     * left (destroyed) after each test, as a person goes back from it, so the next one gets them.
     */
    @org.junit.After
    public void leaveSearchScreen() {
        if (search != null) {
            search.pause().stop().destroy();
            search = null;
        }
    }

    private org.robolectric.android.controller.ActivityController<com.id10000.ui.findfriend.FriendSearchActivity> search;

    /** the unread count of the hub's row for this discussion */
    private static int unread(CenterActivity center, String did) {
        for (com.id10000.db.entity.MsgViewEntity e : center.noticeF.getList()) {
            if (did.equals(e.getFid()) && "4".equals(e.getType())) {
                return e.getUnview();
            }
        }
        return 0;
    }

    private static void discWrite(String srcid, String did, String text) throws Exception {
        String answer = control("/backend/discwrite?srcid=" + srcid + "&did=" + did + "&text="
                + java.net.URLEncoder.encode(text, "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
    }

    /** a finger pulls a list (XListView) down from its top: the list refreshes */
    private static void pullDown(ListView list) {
        list.setSelection(0);
        idle();
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 400; y += 20) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
        idle();
    }

    /** the friend list's 我的好友 group, the friend's row: the chat it opens */
    private static SendMsgActivity openFriendChat(CenterActivity center, String name) throws Exception {
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        center.findViewById(R.id.friend_list).performClick();
        waitForText(center, "我的好友", 10000);
        ListView groups = groupList(center, "我的好友");
        for (int i = 0; i < groups.getCount(); i++) {
            if ("我的好友".equals(((BranchEntity) groups.getItemAtPosition(i)).name)) {
                groups.performItemClick(groups.getAdapter().getView(i, null, groups), i, i);
            }
        }
        waitForText(center, name, 10000);
        click(center, name);
        return chat();
    }

    /** the hub's discussion list, the discussion's row: its chat */
    private static SendMsgActivity openDiscussion(CenterActivity center, String topic) throws Exception {
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        center.findViewById(R.id.discussion_list).performClick();
        waitForText(center, "讨论组", 10000);
        clickWhenShown(center, topic);
        return chat();
    }

    /** the chat the app opens next */
    private static SendMsgActivity chat() throws Exception {
        SendMsgActivity chat = next(SendMsgActivity.class, 5000);
        idleFor(800); // the chat sets its listeners half a second after it opens
        return chat;
    }

    /** the window on top that shows text (a pop-up, a dialog or a screen), once one does */
    @SuppressWarnings("unchecked")
    private static View window(String text) throws Exception {
        java.lang.reflect.Field f = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        f.setAccessible(true);
        StringBuilder all = new StringBuilder();
        long end = System.currentTimeMillis() + LOADED;
        do {
            idleFor(100);
            java.util.List<View> views = (java.util.List<View>) f.get(android.view.WindowManagerGlobal.getInstance());
            all.setLength(0);
            for (int i = views.size() - 1; i >= 0; i--) {
                if (find(views.get(i), text) != null) {
                    return views.get(i);
                }
                all.append(views.get(i)).append(":\n").append(texts(views.get(i)));
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no window shows " + text + " in:\n" + all);
    }

    private static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shows", d);
        return d.getWindow().getDecorView();
    }

    /** clicks the view under root that shows text, or its nearest clickable parent */
    private static void clickIn(View root, String text) {
        View v = find(root, text);
        assertNotNull("nothing shows " + text + " in:\n" + texts(root), v);
        while (!v.isClickable() && v.getParent() instanceof View && v != root) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) v).getText()).contains(text)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
