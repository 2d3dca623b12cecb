package com.id10000.ui.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.id10000.R;
import com.id10000.ui.AppDriver;
import com.id10000.frame.service.QueueService;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.WebPagesTest;
import com.id10000.ui.controls.ControlsMapActivity;
import com.id10000.ui.crm.invitedate.CrmCreateInviteDateActivity;
import com.id10000.ui.crm.invitedate.CrmInviteDateActivity;
import com.id10000.ui.crm.invitedate.CrmInviteDateDetailActivity;
import com.id10000.ui.crm.invitedate.CrmInviteDateStaffActivity;
import com.id10000.ui.crm.reminder.CrmReminderActivity;
import com.id10000.ui.crm.visite.CrmAddVisitActivity;
import com.id10000.ui.crm.visite.CrmVisitRecordActivity;
import com.id10000.ui.crm.visite.CrmVisitRecordDetailActivity;
import com.id10000.ui.crm.visite.CrmVisitRecordStaffActivity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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
        assertTrue(texts(row), waitForRow(row, "小客户"));
        assertTrue(control("/backend/crm?kind=custom&name=" + URLEncoder.encode("东方商贸", "UTF-8")).contains("\"level\":3"));

        type(crm, R.id.et_search, "物流");
        ShadowToast.reset();
        crm.findViewById(R.id.ib_search).performClick();
        // 西部物流 is a potential customer: the intended tab's search finds nothing
        assertEquals("没有查询到", waitForToast(3000));
        type(crm, R.id.et_search, "商贸");
        crm.findViewById(R.id.ib_search).performClick();
        CrmSearchResultActivity result = next(CrmSearchResultActivity.class, 5000);
        waitForText(result, "东方商贸", 3000);
        assertFalse(texts(result.getWindow().getDecorView()).contains("华北机械"));
    }

    /**
     * The customers' filter (筛选): a custom time range whose end date is picked and confirmed
     * opens again on that range with the end date picked, and its start date can be picked anew.
     */
    @Test
    public void customerFilterKeepsItsCustomRange() throws Exception {
        CrmMainActivity crm = openCrm(MEMBER, MEMBER_PASSWORD);
        crm.findViewById(R.id.ll_customer).performClick();
        waitForText(crm, "华北机械", 10000);
        crm.findViewById(R.id.screening).performClick();
        idle();
        View filter = shownFragment(crm, "SwipeDialog").getView();
        clickText(filter, "自定义时间筛选");
        tap(shownView(filter, R.id.tv_time_end));
        View pick = shownFragment(crm, "pickTextDialogFragment").getView();
        ((DatePicker) pick.findViewById(R.id.dp_datepicker)).updateDate(2024, 2, 5);
        tap(pick.findViewById(R.id.tv_finish));
        assertEquals("2024-03-05", ((TextView) shownView(filter, R.id.tv_time_end)).getText().toString());
        tap(filter.findViewById(R.id.btn_sure));

        crm.findViewById(R.id.screening).performClick();
        idle();
        filter = shownFragment(crm, "SwipeDialog").getView();
        assertEquals("2024-03-05", ((TextView) shownView(filter, R.id.tv_time_end)).getText().toString());
        tap(shownView(filter, R.id.tv_time_start));
        assertTrue(shownFragment(crm, "pickTextDialogFragment").isVisible());
    }

    /** the fragment under tag once it shows */
    private static Fragment shownFragment(FragmentActivity activity, String tag) throws InterruptedException {
        for (long end = System.currentTimeMillis() + LOADED; System.currentTimeMillis() < end; idleFor(100)) {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (f != null && f.isVisible() && f.getView() != null) {
                return f;
            }
        }
        throw new AssertionError("no " + tag + " shows");
    }

    /** the view of this id under v that shows */
    private static View shownView(View v, int id) {
        for (View c : views(v, View.class)) {
            if (c.getId() == id && c.isShown()) {
                return c;
            }
        }
        throw new AssertionError("nothing of id " + id + " shows in " + texts(v));
    }

    /**
     * 新建 / 签到拜访: a customer picked from the CRM's customers, its place from the location
     * stand-in, a record typed; the upload queue sends it and the visit records show it on its
     * day (the footprints calendar marks the day), its detail, its edit left unsaved, then it is
     * deleted.
     */
    @Test
    public void visitAddListDetailDelete() throws Exception {
        CrmMainActivity crm = openCrm(MEMBER, MEMBER_PASSWORD);
        crm.findViewById(R.id.bt_add).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickRow(popup.getContentView(), "签到拜访");
        CrmAddVisitActivity add = next(CrmAddVisitActivity.class, 5000);

        ShadowToast.reset();
        add.findViewById(R.id.tv_visit).performClick();
        assertEquals("请选择拜访的客户！", waitForToast(1000));

        add.findViewById(R.id.rl_customer).performClick();
        Intent pickCustomer = shadowOf(add).peekNextStartedActivityForResult().intent;
        CustomerListActivity customers = next(CustomerListActivity.class, 5000);
        waitForText(customers, "华北机械", 5000);
        click(customers, "华北机械");
        shadowOf(add).receiveResult(pickCustomer, Activity.RESULT_OK, shadowOf(customers).getResultIntent());
        waitForText(add, "华北机械", 2000);
        // the customer's contacts
        add.findViewById(R.id.rl_contact).performClick();
        Dialog contacts = ShadowDialog.getLatestDialog();
        for (long end = System.currentTimeMillis() + LOADED; (contacts == null || contacts.findViewById(R.id.lv_contact) == null
                || !texts(contacts.findViewById(R.id.lv_contact)).contains("王经理")) && System.currentTimeMillis() < end;) {
            idleFor(100);
            contacts = ShadowDialog.getLatestDialog();
        }
        ListView touchList = (ListView) contacts.findViewById(R.id.lv_contact);
        assertTrue(texts(touchList), texts(touchList).contains("王经理"));
        clickRow(touchList, "李采购");
        contacts.findViewById(R.id.sureBT).performClick();
        assertEquals("李采购", String.valueOf(((TextView) add.findViewById(R.id.tv_choose_contact)).getText()));

        add.findViewById(R.id.rl_location).performClick();
        Intent pickPlace = shadowOf(add).peekNextStartedActivityForResult().intent;
        ControlsMapActivity place = next(ControlsMapActivity.class, 5000);
        ListView places = (ListView) place.findViewById(R.id.place_list);
        long end = System.currentTimeMillis() + LOADED;
        while (places.getCount() == 0 && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        click(place, "王府井");
        place.findViewById(R.id.top_rightLy).performClick();
        shadowOf(add).receiveResult(pickPlace, Activity.RESULT_OK, shadowOf(place).getResultIntent());
        String address = String.valueOf(((TextView) add.findViewById(R.id.tv_address)).getText());
        assertTrue(address, address.contains("王府井"));

        type(add, R.id.et_message, "谈妥了新订单");
        snap(add, new File("target/screens/crm-visit-add.png"));
        add.findViewById(R.id.tv_visit).performClick();
        Intent queue = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(QueueService.class.getName(), queue.getComponent().getClassName());
        Robolectric.buildService(QueueService.class, queue).create().startCommand(0, 1);
        CrmVisitRecordActivity records = next(CrmVisitRecordActivity.class, 5000);
        end = System.currentTimeMillis() + LOADED;
        while (!control("/backend/crm?kind=visit&name=" + URLEncoder.encode("谈妥了新订单", "UTF-8")).contains("王府井")
                && System.currentTimeMillis() < end) {
            idleFor(200);
        }
        // the records of the day, as the stand-in now holds them
        records.findViewById(R.id.ll_left).performClick();
        waitForText(records, "谈妥了新订单", 10000);
        snap(records, new File("target/screens/crm-visits.png"));

        click(records, "谈妥了新订单");
        CrmVisitRecordDetailActivity detail = next(CrmVisitRecordDetailActivity.class, 5000);
        String shown = waitForText(detail, "华北机械", 3000);
        assertTrue(shown, shown.contains("王府井") && shown.contains("李采购"));
        snap(detail, new File("target/screens/crm-visit-detail.png"));

        ListView mine = (ListView) records.findViewById(R.id.lv_visit_record_myself);
        // its edit opened and left unsaved: the record stays listed
        rowShowing(mine, "谈妥了新订单").findViewById(R.id.ll_edit).performClick();
        next(CrmAddVisitActivity.class, 5000).onBackPressed();
        assertEquals(mine, listShowing(records, "谈妥了新订单"));
        ShadowToast.reset();
        rowShowing(mine, "谈妥了新订单").findViewById(R.id.ll_delete).performClick();
        assertEquals("删除记录成功！", waitForToast(5000));
        assertEquals("", control("/backend/crm?kind=visit&name=" + URLEncoder.encode("谈妥了新订单", "UTF-8")));
    }

    /** the administrator's staff records: 吴销售's visits of today, and his own screen of them on today's week */
    @Test
    public void visitsOfTheStaff() throws Exception {
        CrmMainActivity crm = openCrm(ADMIN, ADMIN_PASSWORD);
        crm.findViewById(R.id.iv_visit_record).performClick();
        CrmVisitRecordActivity records = next(CrmVisitRecordActivity.class, 5000);
        records.findViewById(R.id.ll_rigth).performClick();

        waitForText(records, "吴销售", 10000);
        snap(records, new File("target/screens/crm-visits-staff.png"));
        ListView others = (ListView) records.findViewById(R.id.lv_visit_record_others);
        rowShowing(others, "吴销售").findViewById(R.id.ll_others).performClick();
        CrmVisitRecordStaffActivity staff = next(CrmVisitRecordStaffActivity.class, 5000);
        waitForText(staff, "商谈机床价格", 10000);
        assertFalse(texts(staff.getWindow().getDecorView()).contains("送样品"));
        // the week strip opens on the selected day's week (today's)
        String today = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));
        assertTrue(shownWeek(staff).toString(), shownWeek(staff).contains(today));
    }

    /**
     * the staff records searched (郑销售, no visits today), then today picked on the week strip:
     * the day's staff records again (吴销售), not a search
     */
    @Test
    public void visitsOfTheStaffAfterASearch() throws Exception {
        CrmMainActivity crm = openCrm(ADMIN, ADMIN_PASSWORD);
        crm.findViewById(R.id.iv_visit_record).performClick();
        CrmVisitRecordActivity records = next(CrmVisitRecordActivity.class, 5000);
        records.findViewById(R.id.ll_rigth).performClick();
        waitForText(records, "吴销售", 10000);
        records.findViewById(R.id.ll_search).performClick();
        type(records, R.id.et_search, "郑销售");
        records.findViewById(R.id.icon_searchf).performClick();
        waitForText(records, records.getString(R.string.nodata), 10000);

        pickDay(records, String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH)));
        waitForText(records, "吴销售", 10000);
    }

    /**
     * A customer row's 邀约: the aim typed, the invite goes through the upload queue and the
     * invite calendar shows it on its day; its detail; then it is deleted.
     */
    @Test
    public void inviteCreateListDetailDelete() throws Exception {
        CrmMainActivity crm = openCrm(MEMBER, MEMBER_PASSWORD);
        crm.findViewById(R.id.ll_customer).performClick();
        waitForText(crm, "华北机械", 10000);
        rowShowing(listShowing(crm, "华北机械"), "华北机械").findViewById(R.id.ll_crm_swip_yaoyu).performClick();
        CrmCreateInviteDateActivity create = next(CrmCreateInviteDateActivity.class, 5000);
        assertTrue(texts(create.getWindow().getDecorView()).contains("华北机械"));
        ShadowToast.reset();
        create.findViewById(R.id.tv_invite).performClick();
        assertEquals("邀约内容不能为空！", waitForToast(1000));
        type(create, R.id.et_invite_aim, "看新机床样机");
        snap(create, new File("target/screens/crm-invite-create.png"));
        create.findViewById(R.id.tv_invite).performClick();
        Intent queue = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(QueueService.class.getName(), queue.getComponent().getClassName());
        Robolectric.buildService(QueueService.class, queue).create().startCommand(0, 1);
        CrmInviteDateActivity calendar = next(CrmInviteDateActivity.class, 5000);
        String aim = URLEncoder.encode("看新机床样机", "UTF-8");
        long end = System.currentTimeMillis() + LOADED;
        while (!control("/backend/crm?kind=invite&name=" + aim).contains("华北机械") && System.currentTimeMillis() < end) {
            idleFor(200);
        }
        waitForText(calendar, "看新机床样机", 10000);
        snap(calendar, new File("target/screens/crm-invites.png"));

        click(calendar, "看新机床样机");
        CrmInviteDateDetailActivity detail = next(CrmInviteDateDetailActivity.class, 5000);
        waitForText(detail, "华北机械", 3000);
        snap(detail, new File("target/screens/crm-invite-detail.png"));

        ListView mine = (ListView) calendar.findViewById(R.id.lv_invite_date_myself);
        ShadowToast.reset();
        rowShowing(mine, "看新机床样机").findViewById(R.id.ll_date_delete).performClick();
        assertEquals("删除邀约成功", waitForToast(5000));
        assertEquals("", control("/backend/crm?kind=invite&name=" + aim));
    }

    /** the administrator's invite calendar, 全部: 吴销售's invites of today, and his own screen of them */
    @Test
    public void invitesOfTheStaff() throws Exception {
        CrmMainActivity crm = openCrm(ADMIN, ADMIN_PASSWORD);
        crm.findViewById(R.id.iv_invite_calendar).performClick();
        CrmInviteDateActivity calendar = next(CrmInviteDateActivity.class, 5000);
        calendar.findViewById(R.id.ll_setting).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_screen_all).performClick();
        waitForText(calendar, "吴销售", 10000);
        ListView others = (ListView) calendar.findViewById(R.id.lv_invite_date_others);
        rowShowing(others, "吴销售").findViewById(R.id.ll_others).performClick();
        CrmInviteDateStaffActivity staff = next(CrmInviteDateStaffActivity.class, 5000);
        waitForText(staff, "介绍新品", 10000);
        snap(staff, new File("target/screens/crm-invites-staff.png"));
    }

    /**
     * The business tab: the member's chances with their sales stage, a stage picked from a row
     * is kept; his contracts with what is still to be paid back.
     */
    @Test
    public void chancesStageAndContracts() throws Exception {
        CrmMainActivity crm = openCrm(MEMBER, MEMBER_PASSWORD);
        crm.findViewById(R.id.ll_chance).performClick();
        waitForText(crm, "机床采购", 10000);
        ListView chances = listShowing(crm, "机床采购");
        assertFalse(texts(chances), texts(chances).contains("芯片订单"));
        View row = rowShowing(chances, "机床采购");
        assertTrue(texts(row), texts(row).contains("初步接触"));
        row.findViewById(R.id.ll_type).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickText(popup.getContentView(), "需求确认");
        assertTrue(texts(row), waitForRow(row, "需求确认"));
        assertTrue(control("/backend/crm?kind=sell&name=" + URLEncoder.encode("机床采购", "UTF-8")).contains("\"tageid\":2"));
        snap(crm, new File("target/screens/crm-chances.png"));

        // the business tab's 合同 (the customers tab has a row of the same id, 潜在资源)
        clickText(shown(crm, R.id.rl_potential, "合同"), "合同");
        ListView contracts = onScreen(crm, "机床合同");
        assertTrue(texts(contracts), texts(contracts).contains("10000") && !texts(contracts).contains("芯片合同"));
        snap(crm, new File("target/screens/crm-contracts.png"));
    }

    /**
     * the home's reminder button: today's invite date and the contract still to be paid back;
     * the notice button goes back to the hub's notices
     */
    @Test
    public void reminders() throws Exception {
        CrmMainActivity crm = openCrm(MEMBER, MEMBER_PASSWORD);
        crm.findViewById(R.id.top_rightButton).performClick();
        CrmReminderActivity reminders = next(CrmReminderActivity.class, 5000);
        waitForText(reminders, "介绍新品", 10000);
        String shown = waitForText(reminders, "机床合同 待回款10000元", 5000);
        assertTrue(shown, shown.contains("我的回访提醒") && shown.contains("我的回款提醒"));
        snap(reminders, new File("target/screens/crm-reminders.png"));

        // the CRM's notice button: back to the hub, on its notices tab
        crm.findViewById(R.id.fl_drawer).performClick();
        assertTrue(crm.isFinishing());
        Intent toHub = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.id10000.ui.CenterActivity.CenterBroadcast".equals(sent.getAction())) {
                toHub = sent;
            }
        }
        assertEquals("21", toHub.getStringExtra("type"));
    }

    /**
     * 生日管家 lists the contacts whose birthday is today (李采购, seeded with today's date),
     * and 业绩 opens the performance page the stand-in serves
     */
    @Test
    public void birthdaysAndPerformance() throws Exception {
        CrmMainActivity crm = openCrm(MEMBER, MEMBER_PASSWORD);
        crm.findViewById(R.id.iv_birthday_steward).performClick();
        CrmBirthdayStewardActivity birthdays = next(CrmBirthdayStewardActivity.class, 5000);
        String shown = waitForText(birthdays, "李采购", 10000);
        assertFalse(shown, shown.contains("王经理"));
        snap(birthdays, new File("target/screens/crm-birthdays.png"));

        crm.findViewById(R.id.iv_performance).performClick();
        CrmPerformanceActivity performance = next(CrmPerformanceActivity.class, 5000);
        String url = shadowOf((WebView) performance.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/crm/aim/my_aim"));
        assertTrue(page(url).contains("<h3>我的业绩</h3>"));
        // the page asks for a date (createTimeView), from the web view's bridge thread
        final Object phone = shadowOf((WebView) performance.findViewById(R.id.webView)).getJavascriptInterface("phone");
        final java.lang.reflect.Method createTimeView = phone.getClass().getMethod("createTimeView",
                String.class, String.class, String.class, String.class);
        createTimeView.setAccessible(true);
        WebPagesTest.fromPage(new Runnable() {
            @Override
            public void run() {
                try {
                    createTimeView.invoke(phone, "日期", "时间", "1", "aim");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
        idle();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals("javascript:oa_module.time('" + today + "','aim')",
                shadowOf((WebView) performance.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** a customer's row opens its CRM web page, which the stand-in serves with its name */
    @Test
    public void customerWebPage() throws Exception {
        CrmMainActivity crm = openCrm(MEMBER, MEMBER_PASSWORD);
        crm.findViewById(R.id.ll_customer).performClick();
        waitForText(crm, "华北机械", 10000);
        click(crm, "华北机械");
        CrmWebActivity web = next(CrmWebActivity.class, 5000);
        assertEquals("华北机械", String.valueOf(((TextView) web.findViewById(R.id.top_content)).getText()));
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        for (long end = System.currentTimeMillis() + LOADED; url == null && System.currentTimeMillis() < end;) {
            idleFor(100);
            url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        }
        assertTrue(url, url.startsWith(web.getString(R.string.crm_url)));
        assertTrue(page(url), page(url).contains("<h3>华北机械</h3>"));
    }

    /** the page at url, as a browser gets it */
    static String page(String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertTrue(c.getContentType(), c.getContentType().startsWith("text/html"));
        java.io.InputStream in = c.getInputStream();
        String page = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return page;
    }

    /** clicks the row of the list under v that shows text */
    static void clickRow(View v, String text) {
        for (AdapterView<?> list : views(v, AdapterView.class)) {
            for (int i = 0; i < list.getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row).contains(text)) {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(v));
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

    /** waits until the row shows text: whether it does */
    static boolean waitForRow(View row, String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + LOADED; !texts(row).contains(text) && System.currentTimeMillis() < end;) {
            idleFor(100);
        }
        return texts(row).contains(text);
    }

    /** waits until a view of this id on screen shows text (the tabs' fragments hold views of the same id): that view */
    static View shown(android.app.Activity activity, int id, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + LOADED;
        do {
            frame(activity);
            for (View v : views(activity.getWindow().getDecorView(), View.class)) {
                if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect()) && texts(v).contains(text)) {
                    return v;
                }
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no view of id " + id + " on screen shows " + text);
    }

    /** the app idled and a frame of its screen drawn, as the display does: a pager's scroll moves on */
    static void frame(android.app.Activity activity) throws InterruptedException {
        idleFor(100);
        View window = activity.getWindow().getDecorView();
        window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(window.getWidth(), 1),
                Math.max(window.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /**
     * waits until a list on screen shows text: the page a pager shows, not one it keeps beside it
     * off screen; that list
     */
    static ListView onScreen(android.app.Activity activity, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + LOADED;
        do {
            frame(activity);
            for (ListView list : views(activity.getWindow().getDecorView(), ListView.class)) {
                if (list.isShown() && list.getAdapter() != null && list.getGlobalVisibleRect(new android.graphics.Rect())
                        && texts(list).contains(text)) {
                    return list;
                }
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no list on screen shows " + text + " in:\n" + texts(activity.getWindow().getDecorView()));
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

    /** the days on the page of the week strip that is in view */
    static List<String> shownWeek(Activity screen) {
        View week = screen.findViewById(R.id.viewpager_week);
        for (int i = 0; i < ((ViewGroup) week).getChildCount(); i++) {
            View page = ((ViewGroup) week).getChildAt(i);
            if (page.getLeft() == week.getScrollX()) {
                return java.util.Arrays.asList(texts(page).split("\n"));
            }
        }
        throw new AssertionError("no page of the week strip in view");
    }

    /** taps the day on the page of the week strip that is in view */
    static void pickDay(Activity screen, String day) {
        View week = screen.findViewById(R.id.viewpager_week);
        for (int i = 0; i < ((ViewGroup) week).getChildCount(); i++) {
            View page = ((ViewGroup) week).getChildAt(i);
            if (page.getLeft() == week.getScrollX()) {
                AdapterView<?> days = views(page, AdapterView.class).get(0);
                for (int d = 0; d < days.getCount(); d++) {
                    View cell = days.getAdapter().getView(d, null, days);
                    if (texts(cell).trim().equals(day)) {
                        days.performItemClick(cell, d, days.getAdapter().getItemId(d));
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no day " + day + " on the week strip in view");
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
