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
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.branch.BranchEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.ui.AppDriver;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.FriendAgreeActivity;
import com.id10000.ui.FriendConfirmActivity;
import com.id10000.ui.FriendGroupSelectActivity;
import com.id10000.ui.MyinfoActivity;
import com.id10000.ui.NoticeFriendAgreeActivity;
import com.id10000.ui.NoticeFriendApprovalActivity;
import com.id10000.ui.findfriend.FindConditionFriendActivity;
import com.id10000.ui.findfriend.NearFriendActivity;
import com.id10000.ui.findfriend.FindFriendResultActivity;
import com.id10000.ui.findfriend.FriendSearchActivity;
import com.id10000.ui.group.GroupManagerActivity;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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

    /**
     * 添加朋友: a number typed finds 小丽 and opens her profile; the conditions (a part of the name,
     * women, any age, online or not, the region shown: 合肥) find the women called 小… who live
     * there, no man, nobody from elsewhere.
     */
    @Test
    public void personFoundByNumberAndByConditions() throws Exception {
        CenterActivity center = logIn(MING, MING_PASSWORD);
        MyinfoActivity profile = findByNumber(center, "21004", "小丽");
        waitForText(profile, "小丽", 3000);
        profile.finish();

        FriendSearchActivity search = openSearch(center);
        click(search, search.getString(R.string.find_by_condition));
        FindConditionFriendActivity condition = next(FindConditionFriendActivity.class, 3000);
        condition.findViewById(R.id.ll_search).performClick();
        type(condition, R.id.et_search, "小");
        condition.findViewById(R.id.ll_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.girl).performClick();
        condition.findViewById(R.id.ll_age).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.norestrict).performClick();
        condition.findViewById(R.id.ll_status).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.norestrict).performClick();
        idle();
        look(condition, "conditions");
        condition.findViewById(R.id.bt_search).performClick();
        FindFriendResultActivity result = next(FindFriendResultActivity.class, 10000);
        String shown = waitForText(result, "小丽", 3000);
        assertTrue(shown, shown.contains("小红"));
        assertFalse(shown, shown.contains("小刚"));
        assertFalse(shown, shown.contains("小明"));
        assertFalse(shown, shown.contains("小美"));
        close(search);
    }

    /**
     * 小强 asks 小刚 to be his friend (from his client): 小刚's message tab lists the notice, which
     * opens the requests; he agrees, and each is in the other's friend list.
     */
    @Test
    public void friendRequestArrivesAndIsAgreed() throws Exception {
        CenterActivity center = logIn("21003", "210003");
        String answer = control("/backend/friendRequest?srcid=21005&dstid=21003&text=" + URLEncoder.encode("我是小强", "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
        waitForRow(center, "小强请求添加你为好友", 10000);
        click(center, "新的朋友");
        NoticeFriendApprovalActivity requests = next(NoticeFriendApprovalActivity.class, 3000);
        String shown = waitForText(requests, "小强", 10000);
        assertTrue(shown, shown.contains("我是小强"));
        look(requests, "requests");
        rowOf(requests, "小强").findViewById(R.id.agreeBT).performClick();
        NoticeFriendAgreeActivity agree = next(NoticeFriendAgreeActivity.class, 3000);
        look(agree, "agree");
        agree.findViewById(R.id.top_rightLy).performClick();
        waitFor(agree, 10000);
        returnTo(requests, agree);
        waitForText(requests, "已同意", 10000);

        center.findViewById(R.id.tab_friend).performClick();
        idle();
        selectGroup(center, center.getString(R.string.myfriend));
        waitForText(center, "小强", 10000);
        assertTrue(control("/backend/friends?uid=21005").contains("<fid>21003</fid>"));
    }

    /**
     * Adding from a profile follows what the other allows: 小丽 lets anyone add her and is in the
     * list at once; 小刚 is asked (his consent screen, the words typed), refuses, and the notice
     * says so; 小美 lets nobody add her, which the code's message says.
     */
    @Test
    public void friendAddedAsTheOtherAllows() throws Exception {
        CenterActivity center = logIn(MING, MING_PASSWORD);
        FriendConfirmActivity confirm = confirmAdding(center, "21004", "小丽");
        waitForText(confirm, confirm.getString(R.string.finish), 10000);
        ShadowToast.reset();
        confirm.findViewById(R.id.top_rightLy).performClick();
        waitFor(confirm, 10000);
        assertEquals(confirm.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertTrue(control("/backend/friends?uid=21004").contains("<fid>21001</fid>"));

        confirm = confirmAdding(center, "21003", "小刚");
        waitForText(confirm, confirm.getString(R.string.next), 10000);
        type(confirm, R.id.comfirmText, "我是小明");
        confirm.findViewById(R.id.top_rightLy).performClick();
        FriendAgreeActivity words = next(FriendAgreeActivity.class, 3000);
        look(words, "request");
        words.findViewById(R.id.top_rightLy).performClick();
        waitFor(words, 10000);
        String answer = control("/backend/friendRequest?srcid=21003&dstid=21001&attc_type=103&cause="
                + URLEncoder.encode("不认识", "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
        waitForRow(center, "小刚拒绝了你的好友申请", 10000);
        assertFalse(control("/backend/friends?uid=21001").contains("<fid>21003</fid>"));

        confirm = confirmAdding(center, "21006", "小美");
        String refused = null;
        long end = System.currentTimeMillis() + 10000;
        while (!confirm.getString(R.string.noadduser).equals(refused) && System.currentTimeMillis() < end) {
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(R.id.message) != null) {
                refused = ((TextView) d.findViewById(R.id.message)).getText().toString();
            }
            Thread.sleep(100);
        }
        assertEquals(confirm.getString(R.string.noadduser), refused);

        center.findViewById(R.id.tab_friend).performClick();
        idle();
        selectGroup(center, center.getString(R.string.myfriend));
        waitForText(center, "小丽", 10000);
    }

    /**
     * The fun tab's 附近的人: where the location stand-in puts the user (天安门), 小强 (王府井) is
     * listed with his distance, 小美 (Shanghai) is not; his row opens his profile.
     */
    @Test
    public void nearbyPeopleListed() throws Exception {
        CenterActivity center = logIn(MING, MING_PASSWORD);
        center.findViewById(R.id.tab_amuse).performClick();
        idle();
        center.findViewById(R.id.ll_near).performClick();
        NearFriendActivity near = next(NearFriendActivity.class, 3000);
        String shown = waitForText(near, "小强", 10000);
        assertFalse(shown, shown.contains("小美"));
        look(near, "nearby");
        click(near, "小强");
        MyinfoActivity profile = next(MyinfoActivity.class, 3000);
        waitForText(profile, "小强", 3000);
    }

    // ------------------------------------------------------------------------------------------

    /** the person's profile (found by number), its 加为好友: the screen that confirms it */
    private static FriendConfirmActivity confirmAdding(CenterActivity center, String number, String name) throws Exception {
        MyinfoActivity profile = findByNumber(center, number, name);
        profile.findViewById(R.id.addFriendButton).performClick();
        profile.finish();
        return next(FriendConfirmActivity.class, 3000);
    }

    /** what the system does when a screen started for a result finishes: its caller gets the result */
    private static void returnTo(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** waits until the message tab's list holds a row that shows text */
    private static void waitForRow(CenterActivity center, String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            for (MsgViewEntity row : center.noticeF.getList()) {
                if (text.equals(row.getContent()) || text.equals(row.getName())) {
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * A screen left for good (its fragments removed, as when the system destroys it): the search
     * screen's fragments are single instances (FindFriendFragment.instance) that the next search
     * screen adds again.
     */
    private static void close(Activity activity) {
        activity.finish();
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().stop().destroy();
        idle();
    }

    /** waits until the activity finishes */
    private static void waitFor(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(100);
        }
        assertTrue(activity.getClass().getSimpleName() + " stays open: " + ShadowToast.getTextOfLatestToast(),
                activity.isFinishing());
    }

    /** the app tab's 添加朋友 */
    private static FriendSearchActivity openSearch(CenterActivity center) throws Exception {
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_addfriend).performClick();
        FriendSearchActivity search = next(FriendSearchActivity.class, 3000);
        idle();
        return search;
    }

    /** a PNG of the screen under target/screens/friends-NAME.png, to look at (drawn with -Drobolectric.graphicsMode=NATIVE) */
    private static void look(Activity activity, String name) throws Exception {
        idle();
        snap(activity, new File("target/screens/friends-" + name + ".png"));
    }

    /** the app tab's 添加朋友, the number typed and searched, the person found: his profile */
    private static MyinfoActivity findByNumber(CenterActivity center, String number, String name) throws Exception {
        FriendSearchActivity search = openSearch(center);
        search.findViewById(R.id.ll_search).performClick();
        type(search, R.id.et_search, number);
        search.findViewById(R.id.icon_searchf).performClick();
        FindFriendResultActivity result = next(FindFriendResultActivity.class, 10000);
        waitForText(result, name, 3000);
        look(result, "found");
        click(result, name);
        close(search);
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
