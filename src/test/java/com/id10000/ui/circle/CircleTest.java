package com.id10000.ui.circle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.id10000.R;
import com.id10000.ui.AppDriver;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.privatecircle.PrivateCircleHomeActivity;

import java.io.File;

import org.junit.Test;

/**
 * The private circle and shake (stubs/backend/CircleApi, seed-circle.properties): 圈甲 (28001) and
 * 圈乙 (28002) are friends, 圈乙 and 圈丙 (28003) too, 圈丁 (28004) is nobody's friend.
 */
public class CircleTest extends AppDriver {

    private static final String JIA = "28001", JIA_PASSWORD = "280001";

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
        String shown = waitForText(circle, "周末去爬山", 10000);
        look(circle, "feed");
        assertTrue(shown, shown.indexOf("新年快乐") >= 0 && shown.indexOf("新年快乐") < shown.indexOf("周末去爬山"));
        assertTrue(shown, shown.contains("圈乙"));
        assertFalse(shown, shown.contains("今天天气很好"));
        assertFalse(shown, shown.contains("陌生人的动态"));
    }
}
