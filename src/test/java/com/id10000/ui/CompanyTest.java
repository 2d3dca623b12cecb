package com.id10000.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.id10000.R;
import com.id10000.frame.ui.flush.PullToRefreshListView;
import com.id10000.adapter.branch.BranchEntity;
import com.id10000.ui.companyno.CompanyAddActivity;
import com.id10000.ui.companyno.CompanynoActivity;
import com.id10000.ui.companyno.CompanynoInfoActivity;
import com.id10000.ui.service.ServiceActivity;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The company area (issue 23) through the app's screens against the backend stand-in
 * (stubs/backend/CompanyApi, seed-company.properties): company 2301 星河贸易 with its administrator
 * 23001; 23002..23004 have no company and apply to join it.
 */
public class CompanyTest extends AppDriver {

    private static final String ADMIN = "23001", ADMIN_PASSWORD = "230001";
    /** a seeded user of company 1 示例科技, whose trends are seeded */
    private static final String USER = "10003", PASSWORD = "111111";
    private static final String COMPANY = "2301", COMPANY_NAME = "星河贸易";

    /**
     * a user without a company: the friend tab's 加入公司, the companies about him, a search by
     * name, the found company's profile (getCompanyInfo), 申请加入 with a text: the request is sent
     */
    @Test
    public void findCompanyAndApply() throws Exception {
        CenterActivity center = logIn("23002", "230002");
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        center.findViewById(R.id.company_list).performClick();
        waitForText(center, center.getString(R.string.join_company), 10000);
        center.findViewById(R.id.btn_join_company).performClick();
        CompanyAddActivity add = next(CompanyAddActivity.class, 5000);
        // the companies about him (getNearCompany), then a search by a part of the name
        waitForText(add, COMPANY_NAME, 10000);
        type(add, R.id.searchInput, "星河");
        add.findViewById(R.id.findBT).performClick();
        idleFor(500);
        String shown = waitForText(add, COMPANY_NAME, 10000);
        assertTrue(shown, shown.contains("进出口贸易"));

        row((ListView) add.findViewById(R.id.company_list), COMPANY_NAME).findViewById(R.id.noticeRy).performClick();
        CompanyInfoActivity info = next(CompanyInfoActivity.class, 5000);
        shown = waitForText(info, "上海市浦东新区", 10000);
        assertTrue(shown, shown.contains(COMPANY_NAME));
        assertTrue(shown, shown.contains(COMPANY));
        assertTrue(shown, shown.contains("021-87654321"));

        info.findViewById(R.id.addCompanyButton).performClick();
        CompanyConfirmActivity confirm = next(CompanyConfirmActivity.class, 5000);
        waitForText(confirm, COMPANY_NAME, 2000);
        type(confirm, R.id.comfirmText, "吴一");
        ShadowToast.reset();
        confirm.findViewById(R.id.top_rightLy).performClick();
        assertEquals(confirm.getString(R.string.send_success), waitForToast(10000));
        assertTrue(confirm.isFinishing());
    }

    /**
     * the administrator gets a request as a notice in the message list, opens 新同事, agrees with
     * the remark and branch; the user is a member in the friend tab's branch tree
     */
    @Test
    public void adminApprovesRequest() throws Exception {
        CenterActivity center = logIn(ADMIN, ADMIN_PASSWORD);
        idleFor(500);
        String answer = control("/backend/applyCompany?uid=23003&coid=" + COMPANY + "&text="
                + URLEncoder.encode("我是：郑二", "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
        click(center, waitForNotice(center, "郑二申请加入" + COMPANY_NAME));
        NoticeApprovalActivity approval = next(NoticeApprovalActivity.class, 5000);
        waitForText(approval, "我是：郑二", 10000);

        ListView requests = (ListView) approval.findViewById(R.id.main_approval_list);
        row(requests, "郑二").findViewById(R.id.agreeBT).performClick();
        NoticeAgreeActivity agree = next(NoticeAgreeActivity.class, 5000);
        String shown = waitForText(agree, "郑二", 2000);
        // the branch he joins: 销售部, picked from the company's branches
        agree.findViewById(R.id.findgroupLine).performClick();
        GroupSelectActivity select = next(GroupSelectActivity.class, 5000);
        click(select, "销售部");
        assertTrue(select.isFinishing());
        shadowOf(agree).receiveResult(shadowOf(agree).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(select).getResultIntent());
        waitForText(agree, "销售部", 2000);
        agree.findViewById(R.id.top_rightLy).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!agree.isFinishing() && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue(shown + ShadowToast.getTextOfLatestToast(), agree.isFinishing());
        shadowOf(approval).receiveResult(shadowOf(approval).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        waitForText(approval, "已同意", 5000);

        // the friend tab's branch tree, pulled down to refresh, has him in the branch he joined
        approval.finish();
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        center.findViewById(R.id.company_list).performClick();
        waitForText(center, "周总", 10000);
        pullDown(center.findViewById(R.id.main_companylist));
        idleFor(2000);
        pickBranch(center, "销售部");
        String shown2 = waitForText(center, "郑二", 10000);
        assertTrue(shown2, !shown2.contains("周总"));
    }

    /** picks a branch in the friend tab's branch tree, which then lists its members */
    private static void pickBranch(Activity center, String name) {
        ListView branches = groupList(center, name);
        for (int i = 0; i < branches.getCount(); i++) {
            if (name.equals(((BranchEntity) branches.getItemAtPosition(i)).name)) {
                branches.performItemClick(branches.getAdapter().getView(i, null, branches), i, i);
            }
        }
        idle();
    }

    /**
     * the administrator's answers the code checks: agreeing with the remark emptied sends nothing;
     * refusing with a reason marks the request 已拒绝 with it
     */
    @Test
    public void adminRefusesRequest() throws Exception {
        CenterActivity center = logIn(ADMIN, ADMIN_PASSWORD);
        idleFor(500);
        String answer = control("/backend/applyCompany?uid=23004&coid=" + COMPANY + "&text="
                + URLEncoder.encode("我是：冯三", "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
        click(center, waitForNotice(center, "冯三申请加入" + COMPANY_NAME));
        NoticeApprovalActivity approval = next(NoticeApprovalActivity.class, 5000);
        waitForText(approval, "我是：冯三", 10000);
        ListView requests = (ListView) approval.findViewById(R.id.main_approval_list);

        row(requests, "冯三").findViewById(R.id.agreeBT).performClick();
        NoticeAgreeActivity agree = next(NoticeAgreeActivity.class, 5000);
        type(agree, R.id.marknameET, "");
        agree.findViewById(R.id.top_rightLy).performClick();
        idleFor(1000);
        assertTrue(!agree.isFinishing());
        agree.finish();

        row(requests, "冯三").findViewById(R.id.rejectBT).performClick();
        NoticeRejectActivity reject = next(NoticeRejectActivity.class, 5000);
        type(reject, R.id.rejectreasonET, "暂不招人");
        reject.findViewById(R.id.top_rightLy).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!reject.isFinishing() && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), reject.isFinishing());
        shadowOf(approval).receiveResult(shadowOf(approval).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        String shown = waitForText(approval, "已拒绝", 5000);
        assertTrue(shown, shown.contains("拒绝：暂不招人"));
    }

    /** the apps tab's 企业动态: the company's trends, newest first; one opens its page, which the stand-in serves */
    @Test
    public void companyTrends() throws Exception {
        CenterActivity center = logIn(USER, PASSWORD);
        TrendsListActivity trends = openTrends(center);
        String shown = waitForText(trends, "新产品发布", 10000);
        assertTrue(shown, shown.indexOf("新产品发布") < shown.indexOf("公司成立十周年"));
        assertTrue(shown, shown.contains("新一代办公软件上线"));

        ListView rows = ((PullToRefreshListView) trends.findViewById(R.id.trends_list)).getRefreshableView();
        row(rows, "新产品发布").findViewById(R.id.trades_contentLy).performClick();
        TrendsDetailActivity detail = next(TrendsDetailActivity.class, 5000);
        String url = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
        assertNotNull(url);
        String page = control(url.substring(url.indexOf('/', "http://".length())));
        assertTrue(page, page.contains("新一代办公软件今日上线"));
    }

    /** the user's own company: the trends' head opens its profile (getCompanyInfo), with no 申请加入 */
    @Test
    public void ownCompanyInfo() throws Exception {
        CenterActivity center = logIn(USER, PASSWORD);
        TrendsListActivity trends = openTrends(center);
        waitForText(trends, "示例科技", 10000);
        trends.findViewById(R.id.headIV).performClick();
        CompanyInfoActivity info = next(CompanyInfoActivity.class, 5000);
        String shown = waitForText(info, "软件开发", 10000);
        assertTrue(shown, shown.contains("示例科技"));
        assertTrue(shown, shown.contains("北京市海淀区"));
        assertEquals(View.GONE, info.findViewById(R.id.addCompanyButton).getVisibility());
    }

    /**
     * the apps tab's 企业号: a search by name finds the company's number (getPublicInfo), 加关注
     * follows it and opens its service; his numbers then list it (getMinePublic)
     */
    @Test
    public void followCompanyNumber() throws Exception {
        CenterActivity center = logIn("23005", "230005");
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_companyNo).performClick();
        CompanynoActivity numbers = next(CompanynoActivity.class, 5000);
        idleFor(500);
        type(numbers, R.id.searchInput, "星河");
        ListView list = (ListView) numbers.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        CompanynoInfoActivity info = next(CompanynoInfoActivity.class, 10000);
        String shown = waitForText(info, "诚信经营", 10000);
        assertTrue(shown, shown.contains(COMPANY_NAME));
        assertTrue(shown, shown.contains("加关注"));

        info.findViewById(R.id.addattentionLy).performClick();
        next(ServiceActivity.class, 10000);
        assertTrue(info.isFinishing());

        // his numbers, as the server keeps them, on the next visit
        numbers.finish();
        center.findViewById(R.id.ll_companyNo).performClick();
        numbers = next(CompanynoActivity.class, 5000);
        idleFor(1500);
        waitForText(numbers, COMPANY_NAME, 10000);
    }

    // ------------------------------------------------------------------------------------------

    /** the apps tab's 企业动态 */
    private static TrendsListActivity openTrends(CenterActivity center) throws Exception {
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_companyTrends).performClick();
        return next(TrendsListActivity.class, 5000);
    }

    /** waits until the message list shows the notice: its text */
    private static String waitForNotice(CenterActivity center, String text) throws InterruptedException {
        waitForText(center, text, 10000);
        return text;
    }

    /** a finger pulling the view down from its top, as to refresh a list */
    private static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 4f, y = 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 30, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + 600, 0));
        idle();
    }

    /** the row a list's adapter makes for the item that shows text, with its listeners */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }
}
