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
import android.widget.ListView;

import com.id10000.R;
import com.id10000.adapter.branch.BranchEntity;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The discussions: made from chosen friends, their chat, members, names, topic, admins, mute,
 * quit, dismiss, requests to join, face-to-face numbers and QR codes, run from the hub as a person
 * does against the backend stand-in (stubs/backend/seed-discussions.properties: users 22001-22004,
 * discussions 2201-2206).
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
        SendMsgActivity chat = openDiscussion(center, "周会");
        com.id10000.frame.ui.listview.XListView list = (com.id10000.frame.ui.listview.XListView) chat.findViewById(R.id.msg_list);
        waitForRow(list, "旧" + tag + "-16", 10000);
        type(chat, R.id.msg, "我来了" + tag);
        chat.findViewById(R.id.sendmsg_btn).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!control("/backend/discmsgs?did=2201").contains("我来了" + tag) && System.currentTimeMillis() < end) {
            idleFor(200);
        }
        assertTrue(control("/backend/discmsgs?did=2201").contains("我来了" + tag));
        discWrite("22003", "2201", "收到" + tag);
        waitForRow(list, "收到" + tag, 10000);
        waitForText(chat, "收到" + tag, 5000);
        snap(chat, new File("target/screens/discussions-chat.png"));

        assertFalse(rows(list).contains("旧" + tag + "-1\n"));
        pullDown(list);
        waitForRow(list, "旧" + tag + "-1\n", 10000);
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
        long end = System.currentTimeMillis() + millis;
        while (!rows(list).contains(text) && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue(rows(list), rows(list).contains(text));
    }

    // ------------------------------------------------------------------------------------------

    private static void discWrite(String srcid, String did, String text) throws Exception {
        String answer = control("/backend/discwrite?srcid=" + srcid + "&did=" + did + "&text="
                + java.net.URLEncoder.encode(text, "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
    }

    /**
     * what a finger pulling the chat's list down from its top ends in: the list's refresh. (The
     * gesture itself needs the list drawn with a height, which activity_sendmesg.xml doesn't give
     * it yet; issue 30 mends that layout.)
     */
    private static void pullDown(android.widget.ListView list) throws Exception {
        java.lang.reflect.Method refresh = com.id10000.frame.ui.listview.XListView.class.getDeclaredMethod("startRefresh");
        refresh.setAccessible(true);
        refresh.invoke(list);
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
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                click(center, topic); // the list's row, shown or scrolled to
                return chat();
            } catch (AssertionError e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                idleFor(200);
            }
        }
    }

    /** the chat the app opens next */
    private static SendMsgActivity chat() throws Exception {
        SendMsgActivity chat = next(SendMsgActivity.class, 5000);
        idleFor(800); // the chat sets its listeners half a second after it opens
        return chat;
    }

    /** the window on top that shows text (a pop-up, a dialog or a screen) */
    @SuppressWarnings("unchecked")
    private static View window(String text) throws Exception {
        java.lang.reflect.Field f = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        f.setAccessible(true);
        java.util.List<View> views = (java.util.List<View>) f.get(android.view.WindowManagerGlobal.getInstance());
        StringBuilder all = new StringBuilder();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (find(views.get(i), text) != null) {
                return views.get(i);
            }
            all.append(views.get(i)).append(":\n").append(texts(views.get(i)));
        }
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
