package com.id10000.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.ui.flush.PullToRefreshListView;
import com.id10000.adapter.branch.BranchEntity;
import com.id10000.ui.companyno.CompanyAddActivity;
import com.id10000.ui.companynotice.ChooseBranchActivity;
import com.id10000.ui.findfriend.FindCompanyFragment;
import com.id10000.ui.findfriend.FindCompanyResultActivity;
import com.id10000.ui.findfriend.FindConditionCompanyActivity;
import com.id10000.ui.findfriend.FriendSearchActivity;
import com.id10000.ui.companynotice.CompanyNoticeActivity;
import com.id10000.ui.companynotice.CompanyNoticeAddActivity;
import com.id10000.ui.companynotice.CompanyNoticeDetailActivity;
import com.id10000.ui.companynotice.CompanyNoticeHistoryActivity;
import com.id10000.ui.companynotice.CompanyNoticeReadActivity;
import com.id10000.ui.companynotice.SystemNoticeActivity;
import com.id10000.ui.companyno.CompanynoActivity;
import com.id10000.ui.companyno.CompanynoInfoActivity;
import com.id10000.ui.companyno.CompanynoSearchActivity;
import com.id10000.ui.previewwork.PreIdAppAddActivity;
import com.id10000.ui.previewwork.PreviewActivity;
import com.id10000.ui.previewwork.SuggestJoinActivity;
import com.id10000.ui.service.MemberActivity;
import com.id10000.ui.service.MemberSelectActivity;
import com.id10000.ui.service.OAActivity;
import com.id10000.ui.service.ServiceActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The company area through the app's screens against the backend stand-in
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
     * name, the found company's profile (getCompanyInfo, its 城市 named from the regions table),
     * 申请加入 with a text: the request is sent;
     * the administrator's answer comes as a notice that lists it (NoticeApprovalResultActivity)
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
        assertTrue(shown, shown.contains("计算机/互联网"));
        String city = ((TextView) info.findViewById(R.id.cityTV)).getText().toString();
        assertTrue(city, city.startsWith("安徽") && city.endsWith("合肥"));

        info.findViewById(R.id.addCompanyButton).performClick();
        CompanyConfirmActivity confirm = next(CompanyConfirmActivity.class, 5000);
        shown = waitForText(confirm, COMPANY_NAME, 2000);
        assertTrue(shown, shown.contains(city));
        type(confirm, R.id.comfirmText, "吴一");
        ShadowToast.reset();
        confirm.findViewById(R.id.top_rightLy).performClick();
        assertEquals(confirm.getString(R.string.send_success), waitForToast(10000));
        assertTrue(confirm.isFinishing());

        // the administrator agrees on his client: the result comes as a notice, which lists it
        String answer = control("/backend/answerApply?coid=" + COMPANY + "&uid=23002&apply=1&branchid=2303");
        assertTrue(answer, answer.contains("<code>0</code>"));
        center.findViewById(R.id.tab_notice).performClick();
        click(center, waitForNotice(center, COMPANY_NAME + "已同意您的加入申请"));
        NoticeApprovalResultActivity result = next(NoticeApprovalResultActivity.class, 5000);
        shown = waitForText(result, "已同意", 5000);
        assertTrue(shown, shown.contains(COMPANY_NAME));
        assertTrue(shown, shown.contains("我是：吴一"));
    }

    /**
     * a request sent while the administrator is logged out comes as a notice in the message list
     * when he logs in; he opens 新同事, agrees with the remark and branch; the user is a member in
     * the friend tab's branch tree
     */
    @Test
    public void adminApprovesRequest() throws Exception {
        // no client of his is logged in (nor an earlier test's) when the request is sent
        String answer = control("/backend/offline?uid=" + ADMIN);
        assertTrue(answer, answer.contains("<code>0</code>"));
        answer = control("/backend/applyCompany?uid=23003&coid=" + COMPANY + "&text="
                + URLEncoder.encode("我是：郑二", "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
        CenterActivity center = logIn(ADMIN, ADMIN_PASSWORD);
        click(center, waitForNotice(center, "郑二申请加入" + COMPANY_NAME));
        NoticeApprovalActivity approval = next(NoticeApprovalActivity.class, 5000);
        waitForText(approval, "我是：郑二", 10000);

        ListView requests = (ListView) approval.findViewById(R.id.main_approval_list);
        row(requests, "郑二").findViewById(R.id.agreeBT).performClick();
        NoticeAgreeActivity agree = next(NoticeAgreeActivity.class, 5000);
        String shown = waitForText(agree, "郑二", 2000);
        type(agree, R.id.marknameET, "郑会计");
        // the branch he joins: 销售部, picked from the company's branches
        agree.findViewById(R.id.findgroupLine).performClick();
        GroupSelectActivity select = next(GroupSelectActivity.class, 5000);
        click(select, "销售部");
        assertTrue(select.isFinishing());
        shadowOf(agree).receiveResult(shadowOf(agree).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(select).getResultIntent());
        waitForText(agree, "销售部", 2000);
        agree.findViewById(R.id.top_rightLy).performClick();
        long end = System.currentTimeMillis() + LOADED;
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
        String shown2 = waitForText(center, "郑会计", 10000);
        assertTrue(shown2, !shown2.contains("周总"));
    }

    /**
     * an applicant's friend tab offers 加入公司 while he has no company; the administrator's
     * agreement, come as a notice, refreshes it (FriendFragment.applyCompany): it says so and
     * shows the company's branches instead
     */
    @Test
    public void approvedApplicantSeesCompany() throws Exception {
        CenterActivity center = logIn("23009", "230009");
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        center.findViewById(R.id.company_list).performClick();
        String join = center.getString(R.string.join_company);
        waitForText(center, join, 10000);
        // he applied from his other client; the administrator agrees on his
        String answer = control("/backend/applyCompany?uid=23009&coid=" + COMPANY + "&text="
                + URLEncoder.encode("我是：沈九", "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
        ShadowToast.reset();
        answer = control("/backend/answerApply?coid=" + COMPANY + "&uid=23009&apply=1&branchid=2303");
        assertTrue(answer, answer.contains("<code>0</code>"));
        assertEquals(center.getString(R.string.youaddcompany), waitForToast(10000));
        // the company's own tree (the sample one shown without a company has a 销售部 too)
        String shown = waitForText(center, "星河贸易", 10000);
        assertTrue(shown, shown.contains("销售部") && !shown.contains(join));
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
        long end = System.currentTimeMillis() + LOADED;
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
     * the apps tab's 企业号: a search by name finds two numbers; one shows (getPublicInfo), 加关注
     * follows it and opens its service, whose menu it answers; his numbers then list it (getMinePublic)
     */
    @Test
    public void followCompanyNumber() throws Exception {
        CenterActivity center = logIn("23005", "230005");
        CompanynoActivity numbers = searchCompanyNumbers(center, "星河");
        // two numbers are found: the search page lists them
        CompanynoSearchActivity found = next(CompanynoSearchActivity.class, 10000);
        String listed = waitForText(found, "星河科技", 5000);
        assertTrue(listed, listed.contains(COMPANY_NAME));
        click(found, COMPANY_NAME);
        CompanynoInfoActivity info = next(CompanynoInfoActivity.class, 10000);
        String shown = waitForText(info, "诚信经营", 10000);
        assertTrue(shown, shown.contains(COMPANY_NAME));
        assertTrue(shown, shown.contains("加关注"));

        info.findViewById(R.id.addattentionLy).performClick();
        ServiceActivity service = next(ServiceActivity.class, 10000);
        assertTrue(info.isFinishing());
        // its menu: a click is answered with the number's message (serviceAction)
        click(service, "联系我们");
        waitForText(service, "联系电话：021-87654321", 10000);
        service.finish();

        // his numbers, as the server keeps them, on the next visit
        numbers.finish();
        center.findViewById(R.id.ll_companyNo).performClick();
        numbers = next(CompanynoActivity.class, 5000);
        idleFor(1500);
        waitForText(numbers, COMPANY_NAME, 10000);
    }

    /**
     * the apps tab's 企业号 lists the number he follows; its service's top button shows it, 取消关注
     * leaves it (followPublic 0): back in his numbers, and on the next visit, it is gone
     */
    @Test
    public void unfollowCompanyNumber() throws Exception {
        CenterActivity center = logIn("23008", "230008");
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_companyNo).performClick();
        CompanynoActivity numbers = next(CompanynoActivity.class, 5000);
        waitForText(numbers, COMPANY_NAME, 10000);
        click(numbers, COMPANY_NAME);
        ServiceActivity service = next(ServiceActivity.class, 5000);
        service.findViewById(R.id.top_rightLy).performClick();
        CompanynoInfoActivity info = next(CompanynoInfoActivity.class, 5000);
        waitForText(info, "取消关注", 2000);
        info.findViewById(R.id.addattentionLy).performClick();
        waitForText(info, "加关注", 10000);
        info.onBackPressed();
        shadowOf(service).receiveResult(shadowOf(service).getNextStartedActivityForResult().intent,
                shadowOf(info).getResultCode(), null);
        assertTrue(service.isFinishing());
        shadowOf(numbers).receiveResult(shadowOf(numbers).getNextStartedActivityForResult().intent,
                shadowOf(service).getResultCode(), null);
        idle();
        assertTrue(!texts(numbers.getWindow().getDecorView()).contains(COMPANY_NAME));

        numbers.finish();
        center.findViewById(R.id.ll_companyNo).performClick();
        numbers = next(CompanynoActivity.class, 5000);
        idleFor(1500);
        String shown = texts(numbers.getWindow().getDecorView());
        assertTrue(shown, !shown.contains(COMPANY_NAME));
    }

    /**
     * a user without a company: the apps tab's 企业动态 previews the work, which suggests joining
     * a company (加入公司 opens the companies to join); 更多>> lists the apps to add, each previewed
     */
    @Test
    public void previewWorkWithoutCompany() throws Exception {
        CenterActivity center = logIn("23006", "230006");
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_companyTrends).performClick();
        PreviewActivity preview = next(PreviewActivity.class, 5000);
        waitForText(preview, preview.getString(R.string.trends), 2000);
        preview.findViewById(R.id.iv_preview).performClick();
        SuggestJoinActivity suggest = next(SuggestJoinActivity.class, 5000);
        suggest.findViewById(R.id.btn_join_company).performClick();
        CompanyAddActivity add = next(CompanyAddActivity.class, 5000);
        waitForText(add, COMPANY_NAME, 10000);

        click(center, "更多>>");
        PreIdAppAddActivity apps = next(PreIdAppAddActivity.class, 5000);
        String shown = waitForText(apps, "写日报", 2000);
        assertTrue(shown, shown.contains("员工足迹"));
        click(apps, "写日报");
        preview = next(PreviewActivity.class, 5000);
        waitForText(preview, preview.getString(R.string.work18), 2000);
    }

    /**
     * the apps tab's work apps for a company user: 发起申请 before the kinds of request are known
     * says so; 更多>> counts what waits for him (getOaIndexInfo) and fetches them (getUserApplyType),
     * then 发起申请 opens the company's application page, which the stand-in serves
     */
    @Test
    public void workbenchApplyTypes() throws Exception {
        CenterActivity center = logIn(ADMIN, ADMIN_PASSWORD);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        String apply = center.getString(R.string.work11);
        ShadowToast.reset();
        click(center, apply);
        assertNotNull(waitForToast(2000));
        assertEquals(null, shadowOf(center.getApplication()).getNextStartedActivity());

        // a request waits for his approval: 更多>>'s 需我审批 counts it (getOaIndexInfo)
        String request = control("/backend/applyCompany?uid=23006&coid=" + COMPANY + "&text="
                + URLEncoder.encode("我是：褚六", "UTF-8"));
        assertTrue(request, request.contains("<code>0</code>"));
        click(center, "更多>>");
        IdAppAddActivity apps = next(IdAppAddActivity.class, 5000);
        long end = System.currentTimeMillis() + LOADED;
        TextView count = appTag(apps, center.getString(R.string.work1));
        while (!"1".equals(String.valueOf(count.getText())) && System.currentTimeMillis() < end) {
            idleFor(100);
            count = appTag(apps, center.getString(R.string.work1));
        }
        assertEquals("1", String.valueOf(count.getText()));
        apps.finish();
        // the request types (getUserApplyType, asked for when 更多>> opened) may come in after the count
        Intent opened = null;
        for (long until = System.currentTimeMillis() + LOADED; opened == null && System.currentTimeMillis() < until; ) {
            click(center, apply);
            opened = nextStarted(1000);
        }
        assertNotNull("nothing opened: " + ShadowToast.getTextOfLatestToast(), opened);
        assertEquals(TrendsDetailActivity.class.getName(), opened.getComponent().getClassName());
        TrendsDetailActivity page = Robolectric.buildActivity(TrendsDetailActivity.class, opened).setup().get();
        waitForText(page, "采购申请", 2000);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        String served = control(url.substring(url.indexOf('/', "http://".length())));
        assertTrue(served, served.contains("采购申请"));
    }

    /**
     * the application page of 发起申请 picks its 审批人 among his colleagues (phone.member:
     * MemberActivity) and its 抄送 in the company's branches (phone.member2: MemberSelectActivity);
     * each pick is handed back to the page (oa_module.member)
     */
    @Test
    public void pickMembersForApplication() throws Exception {
        CenterActivity center = logIn("23007", "230007");
        center.findViewById(R.id.tab_app).performClick();
        idle();
        // 更多>> fetches the company's kinds of request; 发起申请 then opens its page
        click(center, "更多>>");
        next(IdAppAddActivity.class, 5000).finish();
        Intent opened = null;
        for (long end = System.currentTimeMillis() + LOADED; opened == null && System.currentTimeMillis() < end;) {
            click(center, center.getString(R.string.work11));
            opened = nextStarted(300);
        }
        ActivityController<TrendsDetailActivity> controller = Robolectric.buildActivity(TrendsDetailActivity.class, opened).setup();
        TrendsDetailActivity page = controller.get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
        String url = web.getLastLoadedUrl();
        String served = control(url.substring(url.indexOf('/', "http://".length())));
        assertTrue(served, served.contains("phone.member('',0,'approver')") && served.contains("phone.member2('',0,'cc')"));
        WebActivity.JavascriptInterface phone = (WebActivity.JavascriptInterface) web.getJavascriptInterface("phone");

        // its 审批人's 选择: his colleagues, 周总 picked
        controller.pause();
        phone.member("", 0, "approver");
        MemberActivity members = next(MemberActivity.class, 5000);
        waitForRow((ListView) members.findViewById(R.id.discussion_list), "周总");
        click(members, "周总");
        members.findViewById(R.id.sendBT).performClick();
        assertTrue(members.isFinishing());
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
                shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        controller.resume();
        idle();
        assertEquals("javascript:oa_module.member('23001,周总','approver')", web.getLastLoadedUrl());

        // its 抄送's 选择: the company's branches, 周总 picked in 总经办
        controller.pause();
        phone.member2("", 0, "cc");
        MemberSelectActivity select = next(MemberSelectActivity.class, 5000);
        waitForText(select, "总经办", 5000);
        click(select, "总经办");
        click(select, "周总");
        select.findViewById(R.id.sendBT).performClick();
        assertTrue(select.isFinishing());
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        controller.resume();
        idle();
        assertEquals("javascript:oa_module.member('23001,周总','cc')", web.getLastLoadedUrl());
    }

    /**
     * the apps tab's 发布公告: releasing without a title says so; a notice with its end time,
     * released to 销售部 only (ChooseBranchActivity), is kept and listed in the history
     */
    @Test
    public void writeNoticeToBranch() throws Exception {
        CenterActivity center = logIn(ADMIN, ADMIN_PASSWORD);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_companyNotice).performClick();
        CompanyNoticeAddActivity add = next(CompanyNoticeAddActivity.class, 5000);
        add.findViewById(R.id.release_notice).performClick();
        assertEquals(add.getString(R.string.inputcompanynoticeT), waitForToast(2000));

        String title = "季度例会" + System.nanoTime() % 10000;
        type(add, R.id.tv_title, title);
        type(add, R.id.tv_content, "周一上午九点开季度例会。");
        add.findViewById(R.id.tv_endtimery).performClick();
        idle();
        // the date, then the time
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
        idle();
        add.findViewById(R.id.tv_branchidsry).performClick();
        ChooseBranchActivity choose = next(ChooseBranchActivity.class, 5000);
        waitForText(choose, "销售部", 5000);
        click(choose, "销售部");
        choose.findViewById(R.id.top_rightLy).performClick();
        assertTrue(choose.isFinishing());
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        waitForText(add, "销售部", 2000);
        ShadowToast.reset();
        add.findViewById(R.id.release_notice).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBT).performClick();
        long end = System.currentTimeMillis() + LOADED;
        while (!add.isFinishing() && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), add.isFinishing());

        // the history (getFetchNotice) holds it, released to 销售部
        center.findViewById(R.id.ll_companyNotice).performClick();
        add = next(CompanyNoticeAddActivity.class, 5000);
        add.findViewById(R.id.top_rightLy).performClick();
        CompanyNoticeHistoryActivity history = next(CompanyNoticeHistoryActivity.class, 5000);
        waitForText(history, title, 10000);
    }

    /**
     * a member of 销售部: a notice released to his branch comes as 企业公告, whose list holds it
     * (CompanyNoticeActivity); opening it shows it whole and reads it (getNotice, updateNoticeState)
     */
    @Test
    public void memberGetsAndReadsNotice() throws Exception {
        CenterActivity center = logIn("23007", "230007");
        idleFor(500);
        String title = "消防演练" + System.nanoTime() % 10000;
        String answer = control("/backend/sendNotice?uid=" + ADMIN + "&branchid=2303&title=" + URLEncoder.encode(title, "UTF-8")
                + "&summary=" + URLEncoder.encode("下午三点消防演练", "UTF-8")
                + "&content=" + URLEncoder.encode("下午三点消防演练，请到楼下集合。", "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
        click(center, waitForNotice(center, "下午三点消防演练"));
        CompanyNoticeActivity notices = next(CompanyNoticeActivity.class, 5000);
        waitForText(notices, title, 5000);
        ListView rows = ((PullToRefreshListView) notices.findViewById(R.id.cnlistview)).getRefreshableView();
        row(rows, title).findViewById(R.id.tv_ly).performClick();
        CompanyNoticeDetailActivity detail = next(CompanyNoticeDetailActivity.class, 5000);
        waitForText(detail, "请到楼下集合", 10000);
        assertEquals(View.GONE, detail.findViewById(R.id.readcount).getVisibility());
    }

    /** the writer's history: a released notice shows how many read it, and who (getNoticeState) */
    @Test
    public void whoReadNotice() throws Exception {
        control("/backend/readNotice?uid=23007&title=" + URLEncoder.encode("周报提醒", "UTF-8"));
        CenterActivity center = logIn(ADMIN, ADMIN_PASSWORD);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_companyNotice).performClick();
        CompanyNoticeAddActivity add = next(CompanyNoticeAddActivity.class, 5000);
        add.findViewById(R.id.top_rightLy).performClick();
        CompanyNoticeHistoryActivity history = next(CompanyNoticeHistoryActivity.class, 5000);
        waitForText(history, "周报提醒", 10000);
        click(history, "周报提醒");
        CompanyNoticeDetailActivity detail = next(CompanyNoticeDetailActivity.class, 5000);
        waitForText(detail, "1人已阅", 10000);
        detail.findViewById(R.id.readcount).performClick();
        CompanyNoticeReadActivity read = next(CompanyNoticeReadActivity.class, 5000);
        String shown = waitForText(read, "卫七", 10000);
        assertTrue(shown, shown.contains("已阅"));
    }

    /** the history's long press deletes a notice (removeNotice): it leaves the list */
    @Test
    public void deleteNotice() throws Exception {
        CenterActivity center = logIn(ADMIN, ADMIN_PASSWORD);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_companyNotice).performClick();
        CompanyNoticeAddActivity add = next(CompanyNoticeAddActivity.class, 5000);
        add.findViewById(R.id.top_rightLy).performClick();
        CompanyNoticeHistoryActivity history = next(CompanyNoticeHistoryActivity.class, 5000);
        waitForText(history, "旧的通知", 10000);
        ListView rows = (ListView) history.findViewById(R.id.cnhislistview);
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (texts(row).contains("旧的通知")) {
                rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildCount() > 0 ? rows.getChildAt(0) : row, i, i);
            }
        }
        idle();
        PopupWindow pop = shadowOf(history.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewWithTag("l_content3").performClick();
        long end = System.currentTimeMillis() + LOADED;
        String shown = texts(history.getWindow().getDecorView());
        while (shown.contains("旧的通知") && System.currentTimeMillis() < end) {
            idleFor(100);
            shown = texts(history.getWindow().getDecorView());
        }
        assertTrue(shown, !shown.contains("旧的通知"));
    }

    /** a system notice the service sends comes as 系统通知, which lists it (SystemNoticeActivity) */
    @Test
    public void systemNotice() throws Exception {
        CenterActivity center = logIn("23006", "230006");
        idleFor(500);
        String answer = control("/backend/systemNotice?uid=23006&title=" + URLEncoder.encode("服务升级", "UTF-8")
                + "&content=" + URLEncoder.encode("本周六凌晨服务升级一小时。", "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
        click(center, waitForNotice(center, "本周六凌晨服务升级一小时。"));
        SystemNoticeActivity notices = next(SystemNoticeActivity.class, 5000);
        String shown = waitForText(notices, "服务升级", 5000);
        assertTrue(shown, shown.contains("本周六凌晨服务升级一小时。"));
    }

    /**
     * the OA service's message opens the OA screen; its 消息 cell opens the service (getServiceInfo)
     * with the message and the service's menu, whose click the service answers (serviceAction)
     */
    @Test
    public void oaService() throws Exception {
        CenterActivity center = logIn(ADMIN, ADMIN_PASSWORD);
        idleFor(500);
        String answer = control("/backend/serviceMessage?uid=" + ADMIN + "&sid=1&text="
                + URLEncoder.encode("OA已开通", "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
        click(center, waitForNotice(center, "OA已开通"));
        OAActivity oa = next(OAActivity.class, 5000);
        String shown = waitForText(oa, oa.getString(R.string.work1), 2000);
        assertTrue(shown, shown.contains(oa.getString(R.string.work7)));
        // the last cell, 消息 (OAAdapter gives each cell its index as id, 16 for it)
        GridView grid = (GridView) oa.findViewById(R.id.gridview);
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(16).performClick();
        ServiceActivity service = next(ServiceActivity.class, 5000);
        waitForText(service, "OA已开通", 5000);
        waitForText(service, "今日待办", 10000);
        click(service, "今日待办");
        waitForText(service, "今天没有待办事项。", 10000);
    }

    /**
     * the apps tab's 加好友, its company page: the recommended companies (findCompany), 按条件查找
     * by a part of the name, the result's company opens its number (CompanynoInfoActivity)
     */
    @Test
    public void findCompanyByCondition() throws Exception {
        CenterActivity center = logIn("23005", "230005");
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_addfriend).performClick();
        FriendSearchActivity search = next(FriendSearchActivity.class, 5000);
        search.findViewById(R.id.tv_findCompany).performClick();
        idleFor(500);
        ListView list = (ListView) FindCompanyFragment.instance.getView().findViewById(R.id.lv_list);
        waitForRow(list, "示例科技");
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("按条件查找公司"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        FindConditionCompanyActivity condition = next(FindConditionCompanyActivity.class, 5000);
        condition.findViewById(R.id.ll_search).performClick();
        ((EditText) condition.findViewById(R.id.et_search)).setText("星河");
        condition.findViewById(R.id.bt_search).performClick();
        FindCompanyResultActivity result = next(FindCompanyResultActivity.class, 10000);
        String shown = waitForText(result, COMPANY_NAME, 2000);
        assertTrue(shown, !shown.contains("示例科技"));
        click(result, COMPANY_NAME);
        CompanynoInfoActivity info = next(CompanynoInfoActivity.class, 5000);
        waitForText(info, "诚信经营", 10000);
    }

    // ------------------------------------------------------------------------------------------

    /** the apps tab's 企业动态 */
    private static TrendsListActivity openTrends(CenterActivity center) throws Exception {
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_companyTrends).performClick();
        return next(TrendsListActivity.class, 5000);
    }

    /** waits until a row of the message list (however far down) shows the notice: its text */
    private static String waitForNotice(CenterActivity center, String text) throws InterruptedException {
        return waitForRow((ListView) center.findViewById(R.id.lv_notice), text);
    }

    /** waits until a row of the list (however far down) shows the text */
    private static String waitForRow(ListView list, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + LOADED;
        while (System.currentTimeMillis() < end) {
            idle();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                    return text;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no notice shows " + text);
    }

    /** the count badge of the app cell named name */
    private static TextView appTag(Activity activity, String name) {
        List<View> all = new ArrayList<View>();
        all.add(activity.getWindow().getDecorView());
        for (int n = 0; n < all.size(); n++) {
            View v = all.get(n);
            if (v.getId() == R.id.tv_appName && name.contentEquals(((TextView) v).getText())) {
                return (TextView) ((View) v.getParent()).findViewById(R.id.tv_appTag);
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    all.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no app " + name);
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

    /**
     * a user without a company adds an app on 更多>>'s 编辑 and leaves with 完成: the apps tab is
     * rebuilt from the saved list and shows it
     */
    @Test
    public void previewAppAddedShowsOnAppsTab() throws Exception {
        CenterActivity center = logIn("23006", "230006");
        center.findViewById(R.id.tab_app).performClick();
        idle();
        assertTrue(texts(center.getWindow().getDecorView()), !texts(center.getWindow().getDecorView()).contains("写日报"));
        click(center, "更多>>");
        Intent toApps = shadowOf(center).peekNextStartedActivityForResult().intent;
        PreIdAppAddActivity apps = next(PreIdAppAddActivity.class, 5000);
        waitForText(apps, "写日报", 2000);
        click(apps, "编辑");
        click(apps, "写日报");
        click(apps, "完成");
        assertTrue(apps.isFinishing());
        shadowOf(center).receiveResult(toApps, shadowOf(apps).getResultCode(), shadowOf(apps).getResultIntent());
        waitForText(center, "写日报", 2000);
    }
}
