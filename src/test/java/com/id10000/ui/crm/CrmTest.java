package com.id10000.ui.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.id10000.R;
import com.id10000.ui.AppDriver;
import com.id10000.ui.CenterActivity;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The CRM area: its home, customers and their levels, chances and contracts, visits, invite
 * dates, reminders and birthdays, each run from the hub's apps tab against the backend stand-in
 * (CrmApi, seed-crm.properties: company 25, 25001 its administrator, 25002 and 25003 members).
 */
public class CrmTest extends AppDriver {

    private static final String ADMIN = "25001", ADMIN_PASSWORD = "250001";
    private static final String MEMBER = "25002", MEMBER_PASSWORD = "250002";

    /** the hub's apps tab, the CRM entry: the CRM home once its data came */
    static CrmMainActivity openCrm(String uid, String password) throws Exception {
        CenterActivity center = logIn(uid, password);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_crm).performClick();
        CrmMainActivity crm = next(CrmMainActivity.class, 5000);
        waitForText(crm, "本月计划合同金额", 10000);
        return crm;
    }

    /** the administrator's home counts the team's contracts and he may view all; a member only his own */
    @Test
    public void homeShowsTheTeamToTheAdministrator() throws Exception {
        CrmMainActivity crm = openCrm(ADMIN, ADMIN_PASSWORD);
        snap(crm, new File("target/screens/crm-home.png"));
        String shown = texts(crm.getWindow().getDecorView());
        assertTrue(shown, shown.contains("本月计划合同金额：100000元,已经完成90000元"));
        assertFalse(shown, shown.contains("您没有CRM权限"));
        assertEquals(4, crm.getListAccess().size());
    }

    @Test
    public void homeShowsAMemberHimself() throws Exception {
        CrmMainActivity crm = openCrm(MEMBER, MEMBER_PASSWORD);
        String shown = texts(crm.getWindow().getDecorView());
        assertTrue(shown, shown.contains("本月计划合同金额：100000元,已经完成30000元"));
        assertEquals(1, crm.getListAccess().size());
    }

    /**
     * The customers tab lists the member's intended customers with their contacts' count, a
     * level picked from a row's selector is kept, and a search by name opens its results.
     */
    @Test
    public void customersListLevelAndSearch() throws Exception {
        CrmMainActivity crm = openCrm(MEMBER, MEMBER_PASSWORD);
        crm.findViewById(R.id.ll_customer).performClick();
        waitForText(crm, "华北机械", 10000);
        snap(crm, new File("target/screens/crm-customers.png"));
        ListView list = listShowing(crm, "华北机械");
        String shown = texts(list);
        // the intended ones of his own: not another's (南方电子) nor a potential one (西部物流)
        assertTrue(shown, shown.contains("东方商贸") && !shown.contains("南方电子") && !shown.contains("西部物流"));
        View row = rowShowing(list, "东方商贸");
        assertTrue(texts(row), texts(row).contains("请选择"));
        row.findViewById(R.id.ll_type).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        clickText(popup.getContentView(), "小客户");
        idleFor(1500);
        assertTrue(texts(row), texts(row).contains("小客户"));
        assertTrue(control("/backend/crm?kind=custom&name=" + URLEncoder.encode("东方商贸", "UTF-8")).contains("\"level\":3"));

        type(crm, R.id.et_search, "物流");
        crm.findViewById(R.id.ib_search).performClick();
        ShadowToast.reset();
        idleFor(1500);
        // 西部物流 is a potential customer: the intended tab's search finds nothing
        assertEquals("没有查询到", waitForToast(3000));
        type(crm, R.id.et_search, "商贸");
        crm.findViewById(R.id.ib_search).performClick();
        CrmSearchResultActivity result = next(CrmSearchResultActivity.class, 5000);
        waitForText(result, "东方商贸", 3000);
        assertFalse(texts(result.getWindow().getDecorView()).contains("华北机械"));
    }

    /** the list under v that shows text */
    static ListView listShowing(android.app.Activity activity, String text) {
        for (ListView list : views(activity.getWindow().getDecorView(), ListView.class)) {
            if (list.isShown() && list.getAdapter() != null) {
                for (int i = 0; i < list.getCount(); i++) {
                    if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                        return list;
                    }
                }
            }
        }
        throw new AssertionError("no list shows " + text);
    }

    /** the row of a list that shows text, as the list laid it out */
    static View rowShowing(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    /** clicks the view under v that shows text, or its nearest clickable parent */
    static void clickText(View v, String text) {
        for (TextView t : views(v, TextView.class)) {
            if (String.valueOf(t.getText()).contains(text)) {
                View target = t;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("nothing shows " + text + " in " + texts(v));
    }

    static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return found;
    }
}
