package com.id10000.ui.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.id10000.R;
import com.id10000.adapter.branch.BranchEntity;
import com.id10000.ui.AppDriver;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.FriendGroupSelectActivity;
import com.id10000.ui.MyinfoActivity;
import com.id10000.ui.findfriend.FindFriendResultActivity;
import com.id10000.ui.findfriend.FriendSearchActivity;
import com.id10000.ui.group.GroupManagerActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The friends area (stubs/backend/seed-friends.properties): groups, finding people, friend
 * requests and their notices, nearby people, radar and face-to-face, contacts and their backup,
 * QR codes, business cards, run from the hub against the backend stand-in.
 */
public class FriendsTest extends AppDriver {

    /** has 小红 (21002) in his group 家人, and an empty group 同事 */
    private static final String MING = "21001", MING_PASSWORD = "210001";

    /**
     * The friend list's group, long pressed, opens the group manager: a group is added, renamed
     * and removed; then 小红's profile (found by her number) moves her to the new group. The hub's
     * friend list shows each change.
     */
    @Test
    public void groupsManagedAndFriendMoved() throws Exception {
        CenterActivity center = logIn(MING, MING_PASSWORD);
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        center.findViewById(R.id.friend_list).performClick();
        waitForText(center, "家人", 10000);
        longPressGroup(center, "家人");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().performClick();
        GroupManagerActivity manager = next(GroupManagerActivity.class, 3000);
        String shown = waitForText(manager, "同事", 3000);
        assertTrue(shown, shown.contains("家人"));

        ((ViewGroup) rowOf(manager, manager.getString(R.string.group_add))).getChildAt(0).performClick();
        answerDialog("朋友");
        waitForText(manager, "朋友", 10000);
        rowOf(manager, "朋友").findViewById(R.id.groupTV).performClick();
        answerDialog("老朋友");
        waitForText(manager, "老朋友", 10000);
        look(manager, "group-manager");
        View colleagues = rowOf(manager, "同事");
        colleagues.findViewById(R.id.groupDel).performClick();
        ((ViewGroup) colleagues).getChildAt(0).performClick();
        waitForGone(manager, "同事", 10000);
        manager.finish();

        shown = waitForText(center, "老朋友", 10000);
        assertFalse(shown, shown.contains("同事"));

        MyinfoActivity profile = findByNumber(center, "13921000002", "小红");
        profile.findViewById(R.id.atgroupRy).performClick();
        look(profile, "profile");
        FriendGroupSelectActivity select = next(FriendGroupSelectActivity.class, 3000);
        look(select, "group-select");
        ShadowToast.reset();
        click(select, "老朋友");
        assertEquals(select.getString(R.string.update_success), waitForToast(10000));
        assertTrue(select.isFinishing());
        profile.finish();
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        selectGroup(center, "老朋友");
        waitForText(center, "小红", 10000);
        look(center, "friend-list");
    }

    // ------------------------------------------------------------------------------------------

    /** a PNG of the screen under target/screens/friends-NAME.png, to look at (drawn with -Drobolectric.graphicsMode=NATIVE) */
    private static void look(Activity activity, String name) throws Exception {
        idle();
        snap(activity, new File("target/screens/friends-" + name + ".png"));
    }

    /** the app tab's 添加朋友, the number typed and searched, the person found: his profile */
    private static MyinfoActivity findByNumber(CenterActivity center, String number, String name) throws Exception {
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_addfriend).performClick();
        FriendSearchActivity search = next(FriendSearchActivity.class, 3000);
        idle();
        search.findViewById(R.id.ll_search).performClick();
        type(search, R.id.et_search, number);
        search.findViewById(R.id.icon_searchf).performClick();
        FindFriendResultActivity result = next(FindFriendResultActivity.class, 10000);
        waitForText(result, name, 3000);
        look(result, "found");
        click(result, name);
        search.finish();
        result.finish();
        return next(MyinfoActivity.class, 3000);
    }

    /** the group of this name chosen in the hub's friend list */
    private static void selectGroup(CenterActivity center, String name) throws Exception {
        center.findViewById(R.id.friend_list).performClick();
        waitForText(center, name, 10000);
        ListView groups = groupList(center, name);
        for (int i = 0; i < groups.getCount(); i++) {
            if (name.equals(((BranchEntity) groups.getItemAtPosition(i)).name)) {
                groups.performItemClick(groups.getAdapter().getView(i, null, groups), i, i);
            }
        }
        idle();
    }

    /** the long press on a group of the friend list (GroupFragment's menu) */
    private static void longPressGroup(Activity activity, String name) {
        ListView groups = groupList(activity, name);
        for (int i = 0; i < groups.getCount(); i++) {
            if (name.equals(((BranchEntity) groups.getItemAtPosition(i)).name)) {
                View row = groups.getAdapter().getView(i, null, groups);
                groups.getOnItemLongClickListener().onItemLongClick(groups, row, i, i);
                idle();
                return;
            }
        }
    }

    /** types into the open input dialog (dialog_input_confirm) and confirms it */
    private static void answerDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.content)).setText(text);
        dialog.findViewById(R.id.sureBT).performClick();
        idle();
    }

    /** the row (as the list draws it) of the first list on screen that shows text */
    private static View rowOf(Activity activity, String text) {
        ListView list = listShowing(activity.getWindow().getDecorView(), text);
        assertNotNull("no list shows " + text, list);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    private static ListView listShowing(View v, String text) {
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (row != null && texts(row).contains(text)) {
                    return list;
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = listShowing(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** waits until the activity no longer shows text */
    private static void waitForGone(Activity activity, String text, long millis) throws InterruptedException {
        String shown = "";
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            shown = texts(activity.getWindow().getDecorView());
            if (!shown.contains(text)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("still shows " + text + ":\n" + shown);
    }
}
