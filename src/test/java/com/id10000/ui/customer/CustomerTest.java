package com.id10000.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.id10000.R;
import com.id10000.db.entity.CustomerMsgEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.ui.floatingactionbutton.FloatingActionsMenu;
import com.id10000.frame.ui.flush.PullToRefreshListView;
import com.id10000.ui.AppDriver;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.file.FileDetailActivity;
import com.id10000.ui.file.FileListActivity;
import com.id10000.ui.record.entity.RecordMsgEntity;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Online customer service: agents of company 24 (stubs/backend/seed-customer.properties)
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

    /** the console, stopped as the system does when a screen opens over it */
    private static ActivityController<CustomerActivity> consoleController;

    /** the hub's apps tab, 在线客服: the console */
    private static CustomerActivity openConsole(String uid, String password) throws Exception {
        CenterActivity center = logIn(uid, password);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        click(center, center.getString(R.string.label_ll_onlinecustomservice));
        Intent intent = nextStarted(LOADED);
        assertEquals(CustomerActivity.class.getName(), intent.getComponent().getClassName());
        consoleController = Robolectric.buildActivity(CustomerActivity.class, intent).setup();
        idleFor(300);
        return consoleController.get();
    }

    /** the console's group of today's visitors, opened: what it shows once it lists the visitor name */
    private static String showVisitor(CustomerActivity console, String name) throws Exception {
        return openGroup(console, "今天沟通的用户", name);
    }

    /** a group of the screen's list opened, unless it shows item already: what it shows once it does */
    private static String openGroup(Activity activity, String group, String item) throws Exception {
        waitForText(activity, group, 5000);
        idleFor(300);
        if (!texts(activity.getWindow().getDecorView()).contains(item + "\n")) {
            click(activity, group);
        }
        return waitForText(activity, item + "\n", 5000);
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
        String shown = showVisitor(console, "访客丙");
        assertTrue(shown, shown.contains("在吗"));
        snap(console, new File("target/screens/customer-console.png"));
        assertEquals(console.getString(R.string.customer_state_7), state(console, R.id.action_a));
    }

    /** a visitor writes to AGENT while the console is open; the row (with its unread count) opens the chat */
    private static CustomerMsgActivity openChat(String uniqueId, String name, String text) throws Exception {
        CustomerActivity console = openConsole(AGENT, AGENT_PASSWORD);
        visitorWrites(uniqueId, name, AGENT, text);
        // the row: the visitor, the text, online, one unread
        String shown = showVisitor(console, name);
        assertTrue(shown, shown.contains(text + "\n在线\n1\n"));
        click(console, name);
        CustomerMsgActivity chat = next(CustomerMsgActivity.class, 5000);
        consoleController.pause().stop();
        waitForText(chat, text, 5000);
        return chat;
    }

    /** what the stand-in keeps of the visitor: agent, details and the conversation */
    private static String visitorRecord(String uniqueId) throws Exception {
        return control("/backend/visitorrecord?unique_id=" + uniqueId);
    }

    /** the visitor's message is listed unread and shown in the chat; the agent's answer reaches the visitor */
    @Test
    public void visitorMessageAnswered() throws Exception {
        CustomerMsgActivity chat = openChat("v24201", "访客乙", "请问有货吗");
        type(chat, R.id.msg, "有货，欢迎下单");
        chat.findViewById(R.id.sendmsg_btn).performClick();
        waitForText(chat, "有货，欢迎下单", 5000);
        long end = System.currentTimeMillis() + LOADED;
        while (!visitorRecord("v24201").contains("有货，欢迎下单") && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue(visitorRecord("v24201").contains("<from>" + AGENT + "</from><msgdata>&lt;MsgData"));
        visitorWrites("v24201", "访客乙", AGENT, "好的谢谢");
        waitForText(chat, "好的谢谢", 5000);
        snap(chat, new File("target/screens/customer-chat.png"));
    }

    /** the add panel's 评价 asks the visitor to rate the service; the chat says so */
    @Test
    public void evaluationRequested() throws Exception {
        CustomerMsgActivity chat = openChat("v24202", "访客丁", "服务不错");
        chat.findViewById(R.id.msg_add).performClick();
        idleFor(300);
        chat.findViewById(R.id.evaluationLy).performClick();
        waitForText(chat, "已成功发起对方对您的评价邀请", 5000);
        snap(chat, new File("target/screens/customer-evaluation.png"));
        long end = System.currentTimeMillis() + LOADED;
        while (!visitorRecord("v24202").contains("<evaluations>1</evaluations>") && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue(visitorRecord("v24202"), visitorRecord("v24202").contains("<evaluations>1</evaluations>"));
    }

    /** the chat's top right: the visitor's info; its name, phone and remark edited; then removed */
    @Test
    public void visitorInfoEditedAndRemoved() throws Exception {
        CustomerMsgActivity chat = openChat("v24203", "访客戊", "我想留个电话");
        chat.findViewById(R.id.top_rightLy).performClick();
        CustomerInfoActivity info = next(CustomerInfoActivity.class, 5000);
        waitForText(info, "访客戊", 2000);
        click(info, "访客戊");
        Intent edit = shadowOf(info).peekNextStartedActivityForResult().intent;
        CustomerRemarkActivity remark = next(CustomerRemarkActivity.class, 5000);
        type(remark, R.id.et_name, "王先生");
        type(remark, R.id.et_mobile, "13800000000");
        type(remark, R.id.et_remark, "想买十台");
        snap(remark, new File("target/screens/customer-remark.png"));
        ShadowToast.reset();
        remark.findViewById(R.id.top_rightLy).performClick();
        assertEquals(remark.getString(R.string.update_success), waitForToast(5000));
        assertTrue(remark.isFinishing());
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, null);
        String shown = waitForText(info, "王先生", 2000);
        assertTrue(shown, shown.contains("13800000000") && shown.contains("想买十台"));
        snap(info, new File("target/screens/customer-info.png"));
        String kept = visitorRecord("v24203");
        assertTrue(kept, kept.contains("<name>王先生</name><tel>13800000000</tel><remark>想买十台</remark>"));

        // the top right's sheet: 删除, confirmed
        info.findViewById(R.id.top_rightLy).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.albumRL).performClick();
        idle();
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBT).performClick();
        assertEquals(info.getString(R.string.delete_success), waitForToast(5000));
        assertTrue(info.isFinishing());
        assertTrue(visitorRecord("v24203").contains("no visitor"));
    }

    /** the console's menu, 快捷回复管理: the agent's own replies added, edited and deleted beside the company's */
    @Test
    public void quickRepliesManaged() throws Exception {
        CustomerActivity console = openConsole(AGENT, AGENT_PASSWORD);
        console.findViewById(R.id.top_rightLy).performClick();
        idle();
        latestPopup().getContentView().findViewById(R.id.ll_quick_admin).performClick();
        CustomerQuickActivity quick = next(CustomerQuickActivity.class, 5000);
        openGroup(quick, "公用的快捷回复", "感谢您的咨询，再见！");
        openGroup(quick, "我的快捷回复", "您好，请问有什么可以帮您？");

        // 新建
        quick.findViewById(R.id.top_rightLy).performClick();
        String added = "稍等，我帮您查一下", edited = "稍等，马上为您查询";
        saveReply(quick, added, R.string.add_success);
        openGroup(quick, "我的快捷回复", added);
        snap(quick, new File("target/screens/customer-quick.png"));

        // the reply's pop-up: 编辑
        click(quick, added);
        latestPopup().getContentView().findViewWithTag("l_content2").performClick();
        saveReply(quick, edited, R.string.update_success);
        String shown = openGroup(quick, "我的快捷回复", edited);
        assertTrue(shown, !shown.contains(added));

        // the reply's pop-up: 删除
        click(quick, edited);
        ShadowToast.reset();
        latestPopup().getContentView().findViewWithTag("l_content3").performClick();
        assertEquals(quick.getString(R.string.delete_success), waitForToast(5000));
        idleFor(500);
        shown = openGroup(quick, "我的快捷回复", "您好，请问有什么可以帮您？");
        assertTrue(shown, !shown.contains(edited));
    }

    /** the reply screen the quick list opened: words typed and saved; the list gets its result */
    private static void saveReply(CustomerQuickActivity quick, String words, int toast) throws Exception {
        Intent intent = shadowOf(quick).peekNextStartedActivityForResult().intent;
        CustomerQuickUpdateActivity update = next(CustomerQuickUpdateActivity.class, 5000);
        type(update, R.id.et_remark, words);
        ShadowToast.reset();
        update.findViewById(R.id.top_rightLy).performClick();
        assertEquals(update.getString(toast), waitForToast(5000));
        assertTrue(update.isFinishing());
        shadowOf(quick).receiveResult(intent, Activity.RESULT_OK, null);
    }

    /** the add panel's 快捷回复: the company's reply chosen, put in the field and sent to the visitor */
    @Test
    public void quickReplyUsed() throws Exception {
        CustomerMsgActivity chat = openChat("v24205", "访客己", "谢谢你");
        chat.findViewById(R.id.msg_add).performClick();
        idleFor(300);
        chat.findViewById(R.id.ll_quick).performClick();
        Intent intent = shadowOf(chat).peekNextStartedActivityForResult().intent;
        CustomerQuickActivity quick = next(CustomerQuickActivity.class, 5000);
        openGroup(quick, "公用的快捷回复", "感谢您的咨询，再见！");
        click(quick, "感谢您的咨询，再见！");
        // the bar's 确定, as a person sees it
        click(quick, quick.getString(R.string.sure));
        assertTrue(quick.isFinishing());
        shadowOf(chat).receiveResult(intent, Activity.RESULT_OK, shadowOf(quick).getResultIntent());
        assertEquals("感谢您的咨询，再见！", ((EditText) chat.findViewById(R.id.msg)).getText().toString());
        chat.findViewById(R.id.sendmsg_btn).performClick();
        long end = System.currentTimeMillis() + LOADED;
        while (!visitorRecord("v24205").contains("感谢您的咨询，再见！") && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue(visitorRecord("v24205"), visitorRecord("v24205").contains("感谢您的咨询，再见！"));
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** 转接: group 售前, agent 客服小李; he gets the visitor, whose next message goes to him */
    @Test
    public void visitorTransferred() throws Exception {
        CustomerMsgActivity chat = openChat("v24206", "访客庚", "我要退货");
        chat.findViewById(R.id.top_rightLy2).performClick();
        Intent toGroups = shadowOf(chat).peekNextStartedActivityForResult().intent;
        CustomerGroupsSelectActivity groups = next(CustomerGroupsSelectActivity.class, 5000);
        String shown = waitForText(groups, "售前", 5000);
        assertTrue(shown, shown.contains("售后"));
        click(groups, "售前");
        Intent toAgents = shadowOf(groups).peekNextStartedActivityForResult().intent;
        CustomerByGidsSelectActivity agents = next(CustomerByGidsSelectActivity.class, 5000);
        waitForText(agents, AGENT2_NAME, 5000);
        snap(agents, new File("target/screens/customer-transfer.png"));
        // the code's own refusal: not to oneself
        ShadowToast.reset();
        click(agents, "客服小王");
        assertEquals("不可以转接给自己", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        click(agents, AGENT2_NAME);
        assertEquals(agents.getString(R.string.visitorLogin_on), waitForToast(5000));
        assertTrue(agents.isFinishing());
        shadowOf(groups).receiveResult(toAgents, Activity.RESULT_OK, null);
        assertTrue(groups.isFinishing());
        shadowOf(chat).receiveResult(toGroups, Activity.RESULT_OK, null);
        assertTrue(chat.isFinishing());
        assertTrue(visitorRecord("v24206").contains("<uid>" + AGENT2 + "</uid>"));
        assertTrue(visitorWrites("v24206", "访客庚", AGENT, "还在吗").contains("<dstid>" + AGENT2 + "</dstid>"));
    }

    /** the info's 聊天记录: the conversation the stand-in keeps, the visitor's and the agent's messages, a picture without URL among them */
    @Test
    public void historyListed() throws Exception {
        CustomerMsgActivity chat = openChat("v24207", "访客辛", "我的快递到哪了");
        // the visitor's picture that has no URL shows in the chat
        String answer = control("/backend/visitor?unique_id=v24207&msgdata="
                + URLEncoder.encode("<MsgData><Data type='3' filepath='无址.png' w='64' h='48'></Data></MsgData>", "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
        type(chat, R.id.msg, "已经发货了");
        chat.findViewById(R.id.sendmsg_btn).performClick();
        long end = System.currentTimeMillis() + LOADED;
        while (!visitorRecord("v24207").contains("已经发货了") && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        chat.findViewById(R.id.top_rightLy).performClick();
        CustomerInfoActivity info = next(CustomerInfoActivity.class, 5000);
        click(info, info.getString(R.string.customer_roaming));
        CustomerRoamingActivity history = next(CustomerRoamingActivity.class, 5000);
        waitForText(history, "已经发货了", 5000);
        snap(history, new File("target/screens/customer-history.png"));
        String shown = waitForText(history, "我的快递到哪了", 5000);
        assertTrue(shown, shown.contains("已经发货了"));
        snap(history, new File("target/screens/customer-history.png"));
        // the picture's row binds
        ListView lv = (ListView) history.findViewById(R.id.lv_list);
        int picture = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            RecordMsgEntity r = (RecordMsgEntity) lv.getAdapter().getItem(i);
            if (r != null && "3".equals(r.getType()) && r.getUrl() == null) {
                picture = i;
            }
        }
        assertTrue(picture >= 0);
        assertNotNull(lv.getAdapter().getView(picture, null, lv).findViewById(R.id.im_msg_friend));
    }

    /** the visitor sends a file: its row opens the file screen, which downloads it from the file server and opens it */
    @Test
    public void receivedFileOpened() throws Exception {
        // the device's storage, where downloads go
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CustomerMsgActivity chat = openChat("v24208", "访客壬", "发你一份报价");
        String answer = control("/backend/visitorfile?unique_id=v24208&name=" + URLEncoder.encode("报价单.txt", "UTF-8")
                + "&text=" + URLEncoder.encode("单价100元", "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
        waitForText(chat, "报价单.txt", 5000);
        snap(chat, new File("target/screens/customer-file-row.png"));
        // the file's box in its row
        ListView rows = ((PullToRefreshListView) chat.findViewById(R.id.listview)).getRefreshableView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("报价单.txt")) {
                rows.getChildAt(i).findViewById(R.id.msg_self_imgLy).performClick();
            }
        }
        CustomerFileActivity file = next(CustomerFileActivity.class, 5000);
        file.findViewById(R.id.bt_download).performClick();
        long end = System.currentTimeMillis() + LOADED;
        while (file.findViewById(R.id.bt_open).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        snap(file, new File("target/screens/customer-file.png"));
        file.findViewById(R.id.bt_open).performClick();
        // a viewer of the system's, which the app names no class of
        Intent view = shadowOf(file).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("单价100元", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));
    }

    /** the add panel's 文件: a file picked on the SD card is uploaded to the file server and sent to the visitor */
    @Test
    public void fileSent() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        CustomerMsgActivity chat = openChat("v24209", "访客癸", "有说明书吗");
        File sent = new File(Environment.getExternalStorageDirectory(), "说明书" + System.nanoTime() + ".txt");
        Files.write(sent.toPath(), "使用说明".getBytes("UTF-8"));
        chat.findViewById(R.id.msg_add).performClick();
        idleFor(300);
        chat.findViewById(R.id.fileLy).performClick();
        Intent toFiles = shadowOf(chat).peekNextStartedActivityForResult().intent;
        FileListActivity files = next(FileListActivity.class, 5000);
        files.findViewById(R.id.sdstoreLy).performClick();
        Intent toFolder = shadowOf(files).peekNextStartedActivityForResult().intent;
        FileDetailActivity folder = next(FileDetailActivity.class, 5000);
        // the folder's rows (the app's own folder ID among them); the file picked
        clickWhenShown(folder, sent.getName());
        folder.findViewById(R.id.sendBT).performClick();
        assertTrue(folder.isFinishing());
        shadowOf(files).receiveResult(toFolder, Activity.RESULT_OK, shadowOf(folder).getResultIntent());
        assertTrue(files.isFinishing());
        shadowOf(chat).receiveResult(toFiles, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        waitForText(chat, sent.getName(), 5000);
        long end = System.currentTimeMillis() + LOADED;
        while (!visitorRecord("v24209").contains(sent.getName()) && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        String kept = visitorRecord("v24209");
        assertTrue(kept, kept.contains("type='6'") && kept.contains(sent.getName()));
        snap(chat, new File("target/screens/customer-file-sent.png"));
    }

    /**
     * Harmless mistakes: a phone that is no number, an empty quick reply (the stand-in refuses
     * both, the screens show its message and stay), no quick reply chosen (the code's own message).
     */
    @Test
    public void mistakesRefused() throws Exception {
        CustomerMsgActivity chat = openChat("v24210", "访客子", "你好");
        chat.findViewById(R.id.top_rightLy).performClick();
        CustomerInfoActivity info = next(CustomerInfoActivity.class, 5000);
        click(info, "访客子");
        CustomerRemarkActivity remark = next(CustomerRemarkActivity.class, 5000);
        type(remark, R.id.et_mobile, "电话号码");
        ShadowToast.reset();
        remark.findViewById(R.id.top_rightLy).performClick();
        assertEquals("电话号码格式错误", waitForToast(5000));
        assertTrue(!remark.isFinishing());
        assertTrue(visitorRecord("v24210").contains("<tel></tel>"));
        remark.finish();
        info.finish();

        chat.findViewById(R.id.msg_add).performClick();
        idleFor(300);
        chat.findViewById(R.id.ll_quick).performClick();
        CustomerQuickActivity quick = next(CustomerQuickActivity.class, 5000);
        openGroup(quick, "我的快捷回复", "您好，请问有什么可以帮您？");
        ShadowToast.reset();
        click(quick, quick.getString(R.string.sure));
        assertEquals("请选择一个快捷回复", ShadowToast.getTextOfLatestToast());
        assertTrue(!quick.isFinishing());

        quick.findViewById(R.id.top_rightLy).performClick();
        CustomerQuickUpdateActivity update = next(CustomerQuickUpdateActivity.class, 5000);
        ShadowToast.reset();
        update.findViewById(R.id.top_rightLy).performClick();
        assertEquals("快捷回复不能为空", waitForToast(5000));
        assertTrue(!update.isFinishing());
    }

    /** a visitor who wrote before the console opened: the console opens with his group unfolded, his row shown */
    @Test
    public void waitingVisitorShownOnOpen() throws Exception {
        CenterActivity center = logIn(AGENT, AGENT_PASSWORD);
        visitorWrites("v24204", "访客戊", AGENT, "还在吗");
        // the app keeps the message it was pushed (nothing on the hub shows a first visitor)
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
        String[] ids = { AGENT, "v24204" };
        long end = System.currentTimeMillis() + LOADED;
        while (db.findAllByWhere(CustomerMsgEntity.class, "uid=? and unique_id=?", ids).isEmpty() && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        center.findViewById(R.id.tab_app).performClick();
        idle();
        click(center, center.getString(R.string.label_ll_onlinecustomservice));
        consoleController = Robolectric.buildActivity(CustomerActivity.class, nextStarted(LOADED)).setup();
        CustomerActivity console = consoleController.get();
        waitForText(console, "今天沟通的用户", 5000);
        String shown = waitForText(console, "访客戊\n", 5000);
        assertTrue(shown, shown.contains("还在吗"));
    }
}
