package com.id10000.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.backend.Backend;
import com.id10000.adapter.branch.BranchEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.frame.ui.branchlist.BranchListView;
import com.id10000.shadows.ShadowLiblksjni;
import com.id10000.frame.service.IDService;
import com.id10000.ui.init.InitActivity;

import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launcher, first-run guide, log-in and the hub, run with the app's own screens and
 * PhoneApplication against the backend stand-in (stubs/backend) on the port res/values names.
 * The channel's replies come back asynchronously (ShadowLiblksjni over UDP), so each step idles
 * the main looper until the screen shows what it waits for.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** a seeded user (stubs/backend/seed.properties) with a friend in group 同学 and a company */
    private static final String UID = "10001", PASSWORD = "123456";
    /** the friend who writes to UID */
    private static final String FRIEND = "10002", FRIEND_NAME = "李四";
    /** a colleague of UID's company, not a friend */
    private static final String COLLEAGUE = "10003";

    @BeforeClass
    public static void backend() throws Exception {
        try {
            Backend.startOnce();
        } catch (BindException e) {
            // .ci/run has one running on the port already
        }
    }

    /** the service started by the last log-in, destroyed after each test as on leaving the app */
    private static ServiceController<IDService> idService;

    /**
     * Each test is a fresh install: the app's statics (the channel, its callbacks, FinalDb) outlive
     * a test in Robolectric's sandbox, so the channel gets a new socket, which the stand-in knows
     * no session for.
     */
    @Before
    public void freshChannel() {
        ShadowLiblksjni.reset();
    }

    @After
    public void stopService() {
        if (idService != null) {
            idService.destroy();
            idService = null;
        }
    }

    /** a fresh install goes from the launcher to the guide; the next launch goes to the log-in screen */
    @Test
    public void firstRunShowsGuideThenLogin() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent guide = nextStarted(5000);
        assertNotNull("the launcher opens nothing", guide);
        assertEquals(InitActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("init1", false));
        Activity init = Robolectric.buildActivity(InitActivity.class, guide).setup().get();
        assertNotNull(init.findViewById(R.id.listContent));

        Robolectric.buildActivity(MainActivity.class).setup();
        Intent login = nextStarted(5000);
        assertNotNull("the second launch opens nothing", login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /** a seeded user logs in and reaches the hub, whose tabs show the branches, groups, friends and discussions the stand-in holds */
    @Test
    public void loginReachesHubWithSeededData() throws Exception {
        CenterActivity center = logIn();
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
        CenterActivity center = logIn();
        MsgViewEntity offline = null;
        long wait = System.currentTimeMillis() + 10000;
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
        long end = System.currentTimeMillis() + 15000;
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
        long end = System.currentTimeMillis() + 15000;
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

    // ------------------------------------------------------------------------------------------

    /** the launcher on a second run, the log-in screen, the seeded user's log-in: the hub it opens */
    private static CenterActivity logIn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("init1", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = nextStarted(5000);
        assertNotNull(intent);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        fill(login, UID, PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        Intent hub = nextStarted(15000);
        assertNotNull("the log-in opened nothing: " + ShadowToast.getTextOfLatestToast(), hub);
        assertEquals(CenterActivity.class.getName(), hub.getComponent().getClassName());
        assertTrue(login.isFinishing());
        startServices();
        return Robolectric.buildActivity(CenterActivity.class, hub).setup().get();
    }

    /** the group list (of a BranchListView) that holds a group of this name */
    private static ListView groupList(Activity activity, String name) {
        java.util.List<View> all = new java.util.ArrayList<View>();
        all.add(activity.getWindow().getDecorView());
        for (int n = 0; n < all.size(); n++) {
            View v = all.get(n);
            if (v instanceof BranchListView) {
                ListView lv = ((BranchListView) v).getGroupRefreshableView();
                for (int i = 0; i < lv.getCount(); i++) {
                    Object item = lv.getItemAtPosition(i);
                    if (item instanceof BranchEntity && name.equals(((BranchEntity) item).name)) {
                        return lv;
                    }
                }
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    all.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no group list holds " + name);
    }

    /** what the system does with the services the app started: IDService, which files the channel's notices */
    private static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (IDService.class.getName().equals(intent.getComponent().getClassName())) {
                idService = Robolectric.buildService(IDService.class, intent).create().startCommand(0, 1);
            }
        }
        assertNotNull("IDService was not started", IDService.getInstance());
    }

    private static void fill(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.loginAccount)).setText(account);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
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

    /** srcid writes text to dstid through the stand-in's control endpoint, as from another client */
    private static void write(String srcid, String dstid, String text) throws Exception {
        URL url = new URL("http://127.0.0.1:" + Backend.configuredPort() + "/backend/write?srcid=" + srcid
                + "&dstid=" + dstid + "&text=" + URLEncoder.encode(text, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        InputStream in = c.getInputStream();
        String answer = new String(in.readAllBytes(), "UTF-8");
        in.close();
        assertTrue(answer, answer.contains("<code>0</code>"));
    }

    private static Intent nextStarted(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static String waitForText(Activity activity, String text, long millis) throws InterruptedException {
        String shown = "";
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            shown = texts(activity.getWindow().getDecorView());
            if (shown.contains(text)) {
                break;
            }
            Thread.sleep(100);
        }
        assertTrue(shown, shown.contains(text));
        return shown;
    }

    private static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the visible texts under v, one a line */
    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        texts(v, out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }
}
