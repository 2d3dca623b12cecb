package com.id10000;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.id10000.backend.Backend;
import com.id10000.ui.AppDriver;
import com.id10000.ui.MainActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): runs the app from the manifest's launcher against the backend stand-in,
 * follows each screen it opens until one waits for a person, saves a PNG of each screen under
 * target/start/ and prints the activity names and the texts they show.
 * Not a test: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        try {
            Backend.startOnce();
        } catch (java.net.BindException e) {
            System.out.println("a backend stand-in already runs on its port: using it");
        }
        File dir = new File("target/start");
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int n = 1; activity != null && n <= 10; n++) {
            show(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
            activity = next();
        }
    }

    /** the next screen the app opens within a few seconds, or null when it waits for a person */
    private static Activity next() throws Exception {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                return Robolectric.buildActivity(c, intent).setup().get();
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void show(Activity activity, File png) throws Exception {
        AppDriver.snap(activity, png);
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        System.out.println("== " + activity.getClass().getName() + " (" + png + ")");
        System.out.println(texts);
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (t != null && t.length() > 0) {
                out.append("  ").append(t).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append("  [").append(hint).append("]\n");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }
}
