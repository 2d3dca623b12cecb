package com.id10000.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.id10000.R;
import com.id10000.frame.ui.floatingactionbutton.FloatingActionsMenu;
import com.id10000.ui.AppDriver;
import com.id10000.ui.CenterActivity;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Online customer service (issue 24): agents of company 24 (stubs/backend/seed-customer.properties)
 * open the console from the hub's apps tab; visitors write through the stand-in's control request
 * /backend/visitor, which pushes their messages to the agent's channel.
 */
public class CustomerTest extends AppDriver {

    /** an agent on duty, in group 售前 with AGENT2 */
    private static final String AGENT = "24001", AGENT_PASSWORD = "240001";
    /** the agent a visitor is transferred to */
    private static final String AGENT2 = "24002", AGENT2_NAME = "客服小李";
    /** an agent off duty to begin with */
    private static final String AGENT3 = "24003", AGENT3_PASSWORD = "240003";

    /** the hub's apps tab, 在线客服: the console */
    private static CustomerActivity openConsole(String uid, String password) throws Exception {
        CenterActivity center = logIn(uid, password);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        click(center, center.getString(R.string.label_ll_onlinecustomservice));
        CustomerActivity console = next(CustomerActivity.class, 5000);
        idleFor(300);
        return console;
    }

    /** the visitor writes text to the agent uid from the site, as its web page does */
    private static String visitorWrites(String uniqueId, String name, String uid, String text) throws Exception {
        String answer = control("/backend/visitor?unique_id=" + uniqueId + "&uid=" + uid + "&name="
                + URLEncoder.encode(name, "UTF-8") + "&text=" + URLEncoder.encode(text, "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
        return answer;
    }

    /** the console's menu, then one of its actions */
    private static String state(CustomerActivity console, int action) throws Exception {
        ((FloatingActionsMenu) console.findViewById(R.id.multiple_actions)).getAddButton().performClick();
        idleFor(200);
        ShadowToast.reset();
        console.findViewById(action).performClick();
        return waitForToast(5000);
    }

    /** on duty, off duty: the stand-in keeps the agent's state; the console lists the visitor who wrote */
    @Test
    public void onAndOffDuty() throws Exception {
        CustomerActivity console = openConsole(AGENT3, AGENT3_PASSWORD);
        assertEquals(console.getString(R.string.customer_state_1), state(console, R.id.action_b));
        assertTrue(control("/backend/visitor?unique_id=v24301&coid=24&text=hi").contains("<dstid>"));
        visitorWrites("v24302", "访客丙", AGENT3, "在吗");
        waitForText(console, "今天沟通的用户", 5000);
        click(console, "今天沟通的用户");
        String shown = waitForText(console, "访客丙", 5000);
        assertTrue(shown, shown.contains("在吗"));
        snap(console, new File("target/screens/customer-console.png"));
        assertEquals(console.getString(R.string.customer_state_7), state(console, R.id.action_a));
    }
}
