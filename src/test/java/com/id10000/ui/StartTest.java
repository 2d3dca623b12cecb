package com.id10000.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.branch.BranchEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.findpw.FindPwActivity;
import com.id10000.ui.init.InitActivity;
import com.id10000.ui.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launcher, first-run guide, log-in and the hub, run with the app's own screens and
 * PhoneApplication against the backend stand-in (stubs/backend) on the port res/values names.
 * The channel's replies come back asynchronously (ShadowLiblksjni over UDP), so each step idles
 * the main looper until the screen shows what it waits for.
 */
public class StartTest extends AppDriver {

    /** a seeded user (stubs/backend/seed.properties) with a friend in group 同学 and a company */
    private static final String UID = "10001", PASSWORD = "123456";
    /** the friend who writes to UID */
    private static final String FRIEND = "10002", FRIEND_NAME = "李四";
    /** a colleague of UID's company, not a friend */
    private static final String COLLEAGUE = "10003";

    /** a fresh install goes from the launcher to the guide; the next launch goes to the log-in screen */
    @Test
    public void firstRunShowsGuideThenLogin() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent guide = nextStarted(LOADED);
        assertNotNull("the launcher opens nothing", guide);
        assertEquals(InitActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("init1", false));
        Activity init = Robolectric.buildActivity(InitActivity.class, guide).setup().get();
        assertNotNull(init.findViewById(R.id.listContent));

        Robolectric.buildActivity(MainActivity.class).setup();
        Intent login = nextStarted(LOADED);
        assertNotNull("the second launch opens nothing", login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /** a seeded user logs in and reaches the hub, whose tabs show the branches, groups, friends and discussions the stand-in holds */
    @Test
    public void loginReachesHubWithSeededData() throws Exception {
        CenterActivity center = logIn(UID, PASSWORD);
        String msgTab = texts(center.getWindow().getDecorView());
        assertTrue(msgTab, msgTab.contains(center.getString(R.string.tab_msg)));

        center.findViewById(R.id.tab_friend).performClick();
        idle();
        // the company's branches
        String shown = waitForText(center, "研发部", 10000);
        assertTrue(shown, shown.contains("市场部"));
        // the friend list: the seeded groups; choosing 同学 shows the seeded friend in it
        center.findViewById(R.id.friend_list).performClick();
        shown = waitForText(center, "同学", 10000);
        assertTrue(shown, shown.contains("我的好友"));
        ListView groups = groupList(center, "同学");
        for (int i = 0; i < groups.getCount(); i++) {
            if ("同学".equals(((BranchEntity) groups.getItemAtPosition(i)).name)) {
                groups.performItemClick(groups.getAdapter().getView(i, null, groups), i, i);
            }
        }
        waitForText(center, FRIEND_NAME, 10000);
        // the discussions the user is in
        center.findViewById(R.id.discussion_list).performClick();
        waitForText(center, "项目讨论", 10000);
    }

    /**
     * a message the stand-in pushes to the logged-in user is listed in the hub with its unread
     * count; one written while the user was away comes with the log-in (offline messages)
     */
    @Test
    public void pushedMessageIsListed() throws Exception {
        String away = "离线测试" + System.nanoTime();
        write(COLLEAGUE, UID, away);
        CenterActivity center = logIn(UID, PASSWORD);
        MsgViewEntity offline = null;
        long wait = System.currentTimeMillis() + LOADED;
        while ((offline == null || !away.equals(offline.getContent())) && System.currentTimeMillis() < wait) {
            idle();
            offline = row(center, COLLEAGUE);
            Thread.sleep(100);
        }
        assertNotNull("no row for " + COLLEAGUE + " in " + describe(center.noticeF.getList()), offline);
        assertEquals(away, offline.getContent());
        idleFor(1000);
        int before = unread(center, FRIEND);
        String text = "推送测试" + System.nanoTime();
        write(FRIEND, UID, text);

        MsgViewEntity row = null;
        long end = System.currentTimeMillis() + LOADED;
        while (System.currentTimeMillis() < end) {
            idle();
            row = row(center, FRIEND);
            if (row != null && row.getUnview() == before + 1 && String.valueOf(row.getContent()).contains(text)) {
                break;
            }
            Thread.sleep(100);
        }
        assertNotNull("no row for " + FRIEND + " in " + describe(center.noticeF.getList()), row);
        assertEquals(before + 1, row.getUnview());
        assertTrue(row.getContent(), row.getContent().contains(text));

        // the list's row shows the sender, the text and the count (its badge is tagged "fid,type")
        ListView lv = (ListView) center.noticeF.getView().findViewById(R.id.lv_notice);
        int pos = center.noticeF.getList().indexOf(row);
        View item = lv.getAdapter().getView(pos, null, lv);
        String shown = texts(item);
        assertTrue(shown, shown.contains(FRIEND_NAME));
        assertTrue(shown, shown.contains(text));
        assertEquals(String.valueOf(before + 1), ((TextView) item.findViewWithTag(FRIEND + "," + row.getType())).getText().toString());
        assertTrue(center.getMsgCount() >= before + 1);
    }

    /** a wrong password gets the code's toast and stays on the log-in screen; a non-numeric account goes no further */
    @Test
    public void loginRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, UID, "wrong");
        login.findViewById(R.id.loginButton).performClick();
        String toast = null;
        long end = System.currentTimeMillis() + LOADED;
        while (toast == null && System.currentTimeMillis() < end) {
            idle();
            toast = ShadowToast.getTextOfLatestToast();
            Thread.sleep(100);
        }
        assertEquals("密码错误", toast);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(!login.isFinishing());

        ShadowToast.reset();
        fill(login, "abc12", PASSWORD);
        Thread.sleep(1100); // login() ignores a second click within a second
        login.findViewById(R.id.loginButton).performClick();
        idleFor(1500);
        assertEquals(login.getString(R.string.login_account_num), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** an account with the password left empty gets the password hint, and no log-in is sent */
    @Test
    public void loginWithoutPasswordAsksForIt() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowToast.reset();
        fill(login, UID, "");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(login.getString(R.string.login_password_hint), waitForToast(2000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }

    /**
     * two users who logged in and out are listed under the account field's drop-down, head and
     * number; 删除 and 确定 drop one; the other picked fills its number and remembered password, and 登录 logs it in
     */
    @Test
    public void rememberedAccounts() throws Exception {
        // a fresh install remembers no account (earlier tests' log-ins outlive them in the sandbox's database)
        FinalDb.create(RuntimeEnvironment.getApplication()).deleteAll(UserEntity.class);
        LoginActivity login = logOut(logIn(UID, PASSWORD));
        fill(login, FRIEND, "654321");
        login.findViewById(R.id.loginButton).performClick();
        login = logOut(next(CenterActivity.class, 15000));
        ListView list = dropDown(login);
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.head)).getDrawable());
            assertEquals(i == 0 ? FRIEND : UID, texts(list.getChildAt(i)).trim().split("\n")[0]);
        }
        tap(list.getChildAt(0).findViewById(R.id.delAccountLy));
        Dialog confirm = waitForDialog(R.id.sureBT);
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("删除 " + FRIEND + " 的本地记录"));
        confirm.findViewById(R.id.sureBT).performClick();
        list = dropDown(login);
        assertEquals(1, list.getChildCount());
        tap(list.getChildAt(0).findViewById(R.id.accountRy));
        assertEquals(UID, ((TextView) login.findViewById(R.id.loginAccount)).getText().toString());
        assertEquals("******", ((TextView) login.findViewById(R.id.loginPassword)).getText().toString());
        login.findViewById(R.id.loginButton).performClick();
        next(CenterActivity.class, 15000);
        assertEquals(UID, StringUtils.getUid());
    }

    /** 忘记密码 from the log-in screen, the phone turned sideways: the form is still there, and 返回 closes it */
    @Test
    public void findPasswordTurnedThenBack() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_findpw).performClick();
        Intent opened = nextStarted(LOADED);
        assertNotNull("忘记密码 opens nothing", opened);
        assertEquals(FindPwActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<FindPwActivity> controller = Robolectric.buildActivity(FindPwActivity.class, opened).setup();
        RuntimeEnvironment.setQualifiers("+land");
        FindPwActivity find = controller.recreate().get();
        assertNotNull(find.findViewById(R.id.et_phoneNum));
        find.findViewById(R.id.top_leftLy).performClick();
        assertTrue(find.isFinishing());
    }

    // ------------------------------------------------------------------------------------------

    /** 设置's 退出登录, confirmed: the log-in screen it opens */
    private static LoginActivity logOut(CenterActivity center) throws Exception {
        center.findViewById(R.id.top_leftLy).performClick();
        click(center, "设置");
        click(next(SettingActivity.class, 3000), "退出登录");
        waitForDialog(R.id.sureBT).findViewById(R.id.sureBT).performClick();
        return next(LoginActivity.class, LOADED);
    }

    /** the arrow beside the account field tapped: the drop-down's list, shown and laid out */
    private static ListView dropDown(LoginActivity login) throws Exception {
        tap(login.findViewById(R.id.popAccountLy));
        idleFor(200);
        assertTrue(login.getPopView().isShowing());
        return (ListView) login.getPopView().getContentView();
    }

    private static int unread(CenterActivity center, String fid) {
        MsgViewEntity row = row(center, fid);
        return row == null ? 0 : row.getUnview();
    }

    private static String describe(java.util.List<MsgViewEntity> list) {
        StringBuilder sb = new StringBuilder();
        for (MsgViewEntity e : list) {
            sb.append('[').append(e.getId()).append(' ').append(e.getFid()).append(' ').append(e.getType()).append(' ')
                    .append(e.getUnview()).append(' ').append(e.getContent()).append(']');
        }
        return sb.toString();
    }

    private static MsgViewEntity row(CenterActivity center, String fid) {
        for (MsgViewEntity e : center.noticeF.getList()) {
            if (fid.equals(e.getFid()) && !"4".equals(e.getType())) {
                return e;
            }
        }
        return null;
    }
}
