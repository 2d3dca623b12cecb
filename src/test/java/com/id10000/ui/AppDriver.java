package com.id10000.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.branch.BranchEntity;
import com.id10000.backend.Backend;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.service.IDService;
import com.id10000.frame.wheel.WheelView;
import com.id10000.ui.companyno.CompanynoActivity;
import com.id10000.frame.xutils.task.PriorityAsyncTask;
import com.id10000.frame.ui.branchlist.BranchListView;
import com.id10000.shadows.ShadowLiblksjni;
import com.id10000.ui.onscreen.OnscreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app as a person does, for every area's tests (which extend it): the launcher, the
 * log-in screen with a seeded user (stubs/backend), the hub, typing and clicking, waiting while
 * the channel answers, reading what a screen shows, another user writing through the stand-in.
 * The channel's replies come back asynchronously (ShadowLiblksjni over UDP), so each step idles
 * the main looper until the screen shows what it waits for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    /**
     * The least time a wait for what the app shows gives it: what takes a second on a quiet machine
     * takes many on a loaded one (CI runs beside other builds). The waits return as soon as it shows.
     */
    public static final long LOADED = 30000;

    /** how many toasts were shown, and the latest, when waitForToast last returned one */
    private static int toastsSeen;
    private static Toast toastSeen;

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
        toastsSeen = 0;
        toastSeen = null;
    }

    @After
    public void stopService() throws InterruptedException {
        // the requests a test leaves in flight answer now, not into the next test's sandbox
        long end = System.currentTimeMillis() + 5000;
        do {
            idleFor(50);
        } while ((busy(PriorityAsyncTask.sDefaultExecutor) || busy(AsyncTask.THREAD_POOL_EXECUTOR)
                || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
        if (idService != null) {
            idService.destroy();
            idService = null;
        }
    }

    private static boolean busy(java.util.concurrent.Executor executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /** the launcher on a second run, the log-in screen, this user's log-in: the hub it opens */
    public static CenterActivity logIn(String uid, String password) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("init1", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = nextStarted(LOADED);
        assertNotNull(intent);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        fill(login, uid, password);
        login.findViewById(R.id.loginButton).performClick();
        Intent hub = nextStarted(LOADED);
        assertNotNull("the log-in opened nothing: " + ShadowToast.getTextOfLatestToast(), hub);
        assertEquals(CenterActivity.class.getName(), hub.getComponent().getClassName());
        assertTrue(login.isFinishing());
        startServices();
        return Robolectric.buildActivity(CenterActivity.class, hub).setup().get();
    }

    /** what the system does with the services the app started: IDService, which files the channel's notices */
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (IDService.class.getName().equals(intent.getComponent().getClassName())) {
                idService = Robolectric.buildService(IDService.class, intent).create().startCommand(0, 1);
            }
        }
        assertNotNull("IDService was not started", IDService.getInstance());
    }

    public static void fill(LoginActivity login, String account, String password) {
        type(login, R.id.loginAccount, account);
        type(login, R.id.loginPassword, password);
    }

    /** types text into the field of this id, replacing what it held */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** srcid writes text to dstid through the stand-in's control endpoint, as from another client */
    public static void write(String srcid, String dstid, String text) throws Exception {
        String answer = control("/backend/write?srcid=" + srcid + "&dstid=" + dstid + "&text="
                + URLEncoder.encode(text, "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
    }

    /** a control request to the stand-in (path and query, e.g. "/backend/write?..."): its answer */
    public static String control(String pathAndQuery) throws Exception {
        URL url = new URL("http://127.0.0.1:" + Backend.configuredPort() + pathAndQuery);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        InputStream in = c.getInputStream();
        String answer = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return answer;
    }

    /**
     * the next activity the app starts within millis, or null; the on-screen pop-up of a new
     * message (OnscreenActivity), which a message may start over any screen, is passed over
     */
    public static Intent nextStarted(long millis) throws InterruptedException {
        return nextStarted(millis, true);
    }

    private static Intent nextStarted(long millis, boolean skipPopups) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && !(skipPopups
                    && OnscreenActivity.class.getName().equals(intent.getComponent().getClassName()))) {
                return intent;
            }
            if (intent == null) {
                Thread.sleep(50);
            }
        }
        return null;
    }

    /**
     * the next activity the app starts, which must be of this class, built from its intent and
     * shown; waited for millis, or LOADED if that is longer
     */
    public static <T extends Activity> T next(Class<T> type, long millis) throws InterruptedException {
        Intent intent = nextStarted(Math.max(millis, LOADED), type != OnscreenActivity.class);
        assertNotNull("nothing opened " + type.getSimpleName() + ": " + ShadowToast.getTextOfLatestToast(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** waits until the activity shows text (for millis, or LOADED if that is longer); what it shows then */
    public static String waitForText(Activity activity, String text, long millis) throws InterruptedException {
        String shown = "";
        long end = System.currentTimeMillis() + Math.max(millis, LOADED);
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

    /**
     * the text of a new toast: one shown since waitForToast last returned (or since
     * ShadowToast.reset()), waited for millis or LOADED if that is longer; else the latest, or null
     */
    public static String waitForToast(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.max(millis, LOADED);
        while (!newToast() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(100);
        }
        toastsSeen = ShadowToast.shownToastCount();
        toastSeen = ShadowToast.getLatestToast();
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean newToast() {
        int shown = ShadowToast.shownToastCount();
        return shown > 0 && (shown != toastsSeen || ShadowToast.getLatestToast() != toastSeen);
    }

    /** idles the app for millis, by the clock and by the app's own clock (its delayed tasks) */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis, uptime = SystemClock.uptimeMillis() + millis;
        while (System.currentTimeMillis() < end || SystemClock.uptimeMillis() < uptime) {
            idle();
            Thread.sleep(50);
        }
    }

    /** the app's tasks (AsyncTask's own queue) wait, as behind a slow one on a busy phone, until the latch opens (or LOADED passes) */
    public static CountDownLatch holdTasks() {
        final CountDownLatch open = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    open.await(LOADED, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        return open;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the visible texts under v, one a line */
    public static String texts(View v) {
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

    /**
     * Picks what shows text, as a person does: the row of a list that shows it (the list's item
     * click), else the visible view that shows it, or the nearest clickable one holding it.
     */
    public static void click(Activity activity, String text) {
        List<View> all = new ArrayList<View>();
        all.add(activity.getWindow().getDecorView());
        for (int n = 0; n < all.size(); n++) {
            View v = all.get(n);
            if (v.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
                AdapterView<?> list = (AdapterView<?>) v;
                for (int i = 0; i < list.getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    if (texts(row).contains(text)) {
                        list.performItemClick(row, i, list.getAdapter().getItemId(i));
                        idle();
                        return;
                    }
                }
            } else if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) {
                View target = v;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                (target.isClickable() ? target : v).performClick();
                idle();
                return;
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    all.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("nothing shows " + text + " in:\n" + texts(activity.getWindow().getDecorView()));
    }

    /**
     * A finger taps the control: it must be shown and laid out with a size (its word, art or the
     * views that belong to it), else there is nothing a person could tap.
     */
    public static void tap(View control) {
        idle();
        assertTrue(control + " is not shown", control.isShown());
        assertTrue(control + " has no size: " + control.getWidth() + "x" + control.getHeight(),
                control.getWidth() > 0 && control.getHeight() > 0);
        control.performClick();
        idle();
    }

    /**
     * waits until the app keeps fid (a friend, or a discussion) among what the log-in brought in
     * the background: the chat a message's row opens needs it
     */
    public static void waitForFriend(String fid) throws InterruptedException {
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
        String[] ids = { StringUtils.getUid(), fid };
        long end = System.currentTimeMillis() + LOADED;
        while (db.findAllByWhere(FriendEntity.class, "uid=? and fid=?", ids).isEmpty() && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue("the app does not know " + fid, !db.findAllByWhere(FriendEntity.class, "uid=? and fid=?", ids).isEmpty());
    }

    /** the latest dialog once it shows and holds a view of this id, waited for LOADED */
    public static Dialog waitForDialog(int id) throws InterruptedException {
        long end = System.currentTimeMillis() + LOADED;
        while (System.currentTimeMillis() < end) {
            idleFor(100);
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }

    /** a finger drags the wheel until the row that shows name is the current one, and lets go */
    public static void drag(WheelView wheel, String name) {
        int to = 0;
        while (!texts(wheel.getViewAdapter().getItem(to, null, null)).contains(name)) {
            to++;
        }
        int rows = to - wheel.getCurrentItem(), h = wheel.getItemHeight(), y = wheel.getHeight() / 2 + rows * h / 2;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 20; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y - rows * h * i / 20, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, y - rows * h, 0));
        idle();
        assertEquals(to, wheel.getCurrentItem());
    }

    /** the apps tab's 企业号, searched by name, the search's row picked: the numbers' screen */
    public static CompanynoActivity searchCompanyNumbers(CenterActivity center, String name) throws Exception {
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_companyNo).performClick();
        CompanynoActivity numbers = next(CompanynoActivity.class, 5000);
        idleFor(500);
        type(numbers, R.id.searchInput, name);
        ListView list = (ListView) numbers.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return numbers;
    }

    /** click(activity, text) once the activity shows text (a row its list fills late), waited for LOADED */
    public static void clickWhenShown(Activity activity, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + LOADED;
        while (true) {
            try {
                click(activity, text);
                return;
            } catch (AssertionError e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                idleFor(100);
            }
        }
    }

    /** the group list (of a BranchListView) that holds a group of this name */
    public static ListView groupList(Activity activity, String name) {
        List<View> all = new ArrayList<View>();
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

    /**
     * Saves a PNG of the activity's window, to look at: what a person sees (the tests draw
     * natively, robolectric.properties' graphicsMode, in one sandbox for all test classes).
     */
    public static void snap(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
