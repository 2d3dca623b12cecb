package com.id10000.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.MsgViewEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * What a person sees of a screen: the chat screen (SendMsgActivity, layout activity_sendmesg)
 * lays its message rows out in the room between the top bar and the input row; the hub's tab
 * labels and a top bar's left text lie within the window, uncovered.
 */
public class ScreensTest extends AppDriver {

    /** a seeded user and the friend who writes to him (stubs/backend/seed.properties) */
    private static final String UID = "10001", PASSWORD = "123456", FRIEND = "10002";

    /** the friend's message opens the chat from the message tab; it and the reply sent there are rows inside the visible list */
    @Test
    public void chatRowsWithinWindow() throws Exception {
        String received = "收到" + System.nanoTime();
        write(FRIEND, UID, received);
        CenterActivity center = logIn(UID, PASSWORD);
        long end = System.currentTimeMillis() + LOADED;
        while (!listed(center, received) && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        waitForFriend(FRIEND);
        click(center, received);
        SendMsgActivity chat = next(SendMsgActivity.class, 5000);
        waitForText(chat, received, 5000);
        idleFor(600); // the input's listeners are set half a second after the screen opens

        String sent = "回复" + System.nanoTime();
        type(chat, R.id.msg, sent);
        click(chat, chat.getString(R.string.send));
        waitForText(chat, sent, 10000);
        idleFor(300);

        View list = chat.findViewById(R.id.msg_list);
        Rect room = onScreen(list);
        assertTrue("list " + room + " above the top bar", room.top >= onScreen(chat.findViewById(R.id.rl_top)).bottom);
        assertTrue("list " + room + " below the input row", room.bottom <= onScreen(chat.findViewById(R.id.msg)).top);
        assertTrue("list " + room + " outside the window", room.bottom <= chat.getWindow().getDecorView().getHeight());
        for (String text : new String[] { received, sent }) {
            TextView row = shown((ViewGroup) list, text);
            assertNotNull("no row of the list shows " + text, row);
            assertTrue(text + " at " + onScreen(row) + " outside the list " + room, room.contains(onScreen(row)));
        }
    }

    /**
     * a discussion member (stubs/backend/seed-discussions.properties) sees each tab's label inside
     * its tab, below its picture; the chat's card opens 我的备注名, whose left text 讨论组资料 lies
     * beside the back picture and the title
     */
    @Test
    public void tabLabelsAndTopBarLeftTextUncovered() throws Exception {
        CenterActivity center = logIn("22001", "220001");
        idleFor(300);
        for (int id : new int[] { R.id.tab_notice, R.id.tab_friend, R.id.tab_app, R.id.tab_amuse }) {
            ViewGroup tab = (ViewGroup) center.findViewById(id);
            TextView label = (TextView) tab.getChildAt(tab.getChildCount() - 1);
            Rect at = onScreen(label), in = onScreen(tab);
            assertTrue(label.getText() + " at " + at + " cut, or outside its tab " + in, in.contains(at)
                    && at.height() >= label.getLineHeight() && at.bottom <= center.getWindow().getDecorView().getHeight());
            assertTrue(at + " under the tab's picture", !Rect.intersects(at, onScreen(tab.getChildAt(0))));
        }

        center.findViewById(R.id.tab_friend).performClick();
        idle();
        center.findViewById(R.id.discussion_list).performClick();
        long end = System.currentTimeMillis() + LOADED;
        while (!texts(center.getWindow().getDecorView()).contains("周会") && System.currentTimeMillis() < end) {
            idleFor(200);
        }
        click(center, "周会");
        SendMsgActivity chat = next(SendMsgActivity.class, 5000);
        idleFor(800);
        chat.findViewById(R.id.ll_content).performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_mymarkname).performClick();
        EditDiscussionTopicActivity name = next(EditDiscussionTopicActivity.class, 5000);
        idleFor(300);
        Rect left = onScreen(name.findViewById(R.id.top_leftText));
        assertTrue("讨论组资料 at " + left, left.left >= 0 && left.right <= name.getWindow().getDecorView().getWidth());
        for (int id : new int[] { R.id.top_leftButton, R.id.top_content, R.id.top_rightLy }) {
            Rect other = onScreen(name.findViewById(id));
            assertTrue("讨论组资料 at " + left + " covered by " + other, !Rect.intersects(left, other));
        }
    }

    private static boolean listed(CenterActivity center, String text) {
        for (MsgViewEntity e : center.noticeF.getList()) {
            if (text.equals(e.getContent())) {
                return true;
            }
        }
        return false;
    }

    /** the visible, laid-out text view under g that shows text */
    private static TextView shown(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v.getVisibility() != View.VISIBLE || v.getHeight() == 0) {
                continue;
            }
            if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) {
                return (TextView) v;
            }
            if (v instanceof ViewGroup) {
                TextView found = shown((ViewGroup) v, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }
}
