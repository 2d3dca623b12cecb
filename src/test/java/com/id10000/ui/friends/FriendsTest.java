package com.id10000.ui.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.branch.BranchEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.wheel.WheelView;
import com.id10000.ui.AppDriver;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.FriendAgreeActivity;
import com.id10000.ui.FriendConfirmActivity;
import com.id10000.ui.FriendRemarkActivity;
import com.id10000.ui.FriendGroupSelectActivity;
import com.id10000.ui.MyinfoActivity;
import com.id10000.ui.card.CardActivity;
import com.id10000.ui.backup.BackupAndRecoveryActivity;
import com.id10000.ui.myqrcode.MyQrCodeActivity;
import com.id10000.ui.redirect.FriendRedirectActivity;
import com.id10000.ui.sweep.CaptureActivity;
import com.id10000.ui.sweep.SweepActivity;
import com.id10000.ui.sweep.SweepInfoActivity;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.contacts.ContactsDetailActivity;
import com.id10000.ui.contacts.ContactsFriendsActivity;
import com.id10000.shadows.PhoneContactsProvider;
import com.id10000.shadows.PhoneMediaProvider;
import com.id10000.ui.NoticeFriendAgreeActivity;
import com.id10000.ui.NoticeFriendApprovalActivity;
import com.id10000.ui.NoticeFriendRejectActivity;
import com.id10000.ui.findfriend.FaceAddFriendActivity;
import com.id10000.ui.findfriend.FindConditionFriendActivity;
import com.id10000.ui.findfriend.FindFriendFacToFaceActivity;
import com.id10000.ui.findfriend.NearFriendActivity;
import com.id10000.ui.findfriend.FindFriendResultActivity;
import com.id10000.ui.findfriend.FriendSearchActivity;
import com.id10000.ui.group.GroupManagerActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The friends area (stubs/backend/seed-friends.properties): groups, finding people, friend
 * requests and their notices, nearby people, radar and face-to-face, contacts and their backup,
 * QR codes, business cards, run from the hub against the backend stand-in.
 */
public class FriendsTest extends AppDriver {

    /** has 小红 (21002) in his group 家人, and an empty group 同事 */
    private static final String MING = "21001", MING_PASSWORD = "210001";

    /**
     * The friend list's group, long pressed, opens the group manager: a group is added, renamed
     * and removed; then 小红's profile (found by her number), which shows her age and no "null" in
     * its rows, moves her to the new group. The hub's friend list shows each change.
     */
    @Test
    public void groupsManagedAndFriendMoved() throws Exception {
        CenterActivity center = logIn(MING, MING_PASSWORD);
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        center.findViewById(R.id.friend_list).performClick();
        waitForText(center, "家人", 10000);
        longPressGroup(center, "家人");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().performClick();
        GroupManagerActivity manager = next(GroupManagerActivity.class, 3000);
        String shown = waitForText(manager, "同事", 3000);
        assertTrue(shown, shown.contains("家人"));

        ((ViewGroup) rowOf(manager, manager.getString(R.string.group_add))).getChildAt(0).performClick();
        answerDialog("朋友");
        waitForText(manager, "朋友", 10000);
        rowOf(manager, "朋友").findViewById(R.id.groupTV).performClick();
        answerDialog("老朋友");
        waitForText(manager, "老朋友", 10000);
        look(manager, "group-manager");
        View colleagues = rowOf(manager, "同事");
        colleagues.findViewById(R.id.groupDel).performClick();
        ((ViewGroup) colleagues).getChildAt(0).performClick();
        waitForGone(manager, "同事", 10000);
        manager.finish();

        shown = waitForText(center, "老朋友", 10000);
        assertFalse(shown, shown.contains("同事"));

        MyinfoActivity profile = findByNumber(center, "13921000002", "小红");
        shown = waitForText(profile, "女 " + Period.between(LocalDate.of(1996, 2, 3), LocalDate.now()).getYears() + "岁",
                3000);
        assertFalse(shown, shown.contains("null"));
        assertTrue(shown, shown.contains("安徽 合肥"));
        profile.findViewById(R.id.atgroupRy).performClick();
        look(profile, "profile");
        FriendGroupSelectActivity select = next(FriendGroupSelectActivity.class, 3000);
        look(select, "group-select");
        ShadowToast.reset();
        click(select, "老朋友");
        assertEquals(select.getString(R.string.update_success), waitForToast(10000));
        assertTrue(select.isFinishing());
        profile.finish();
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        selectGroup(center, "老朋友");
        waitForText(center, "小红", 10000);
        look(center, "friend-list");
    }

    /**
     * 添加朋友: a number typed finds 小丽 and opens her profile; the conditions (a part of the name,
     * women, any age, online or not, the region shown: 合肥) find the women called 小… who live
     * there, no man, nobody from elsewhere; with 福建 福州 picked on the wheels, the women of 福州
     * and not those of 福建 with no city.
     */
    @Test
    public void personFoundByNumberAndByConditions() throws Exception {
        CenterActivity center = logIn(MING, MING_PASSWORD);
        MyinfoActivity profile = findByNumber(center, "21004", "小丽");
        waitForText(profile, "小丽", 3000);
        String info = waitForText(profile, "女 " + Period.between(LocalDate.of(2000, 3, 3), LocalDate.now()).getYears()
                + "岁", 3000);
        assertFalse(info, info.contains("null"));
        look(profile, "found-profile");
        profile.finish();

        FriendSearchActivity search = openSearch(center);
        click(search, search.getString(R.string.find_by_condition));
        FindConditionFriendActivity condition = next(FindConditionFriendActivity.class, 3000);
        condition.findViewById(R.id.ll_search).performClick();
        type(condition, R.id.et_search, "小");
        condition.findViewById(R.id.ll_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.girl).performClick();
        condition.findViewById(R.id.ll_age).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.norestrict).performClick();
        condition.findViewById(R.id.ll_status).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.norestrict).performClick();
        idle();
        look(condition, "conditions");
        condition.findViewById(R.id.bt_search).performClick();
        FindFriendResultActivity result = next(FindFriendResultActivity.class, 10000);
        String shown = waitForText(result, "小丽", 3000);
        assertTrue(shown, shown.contains("小红") && shown.contains("安徽 合肥"));
        assertFalse(shown, shown.contains("小刚"));
        assertFalse(shown, shown.contains("小明"));
        assertFalse(shown, shown.contains("小美"));
        close(result);

        // 国家 and 籍贯 set to a city: the rows read it, and the city is searched, not its province
        pickRegion(condition, R.id.ll_country, "福建", "福州");
        pickRegion(condition, R.id.ll_oldCountry, "福建", "福州");
        look(condition, "conditions-city");
        assertEquals("福建 福州 不限", ((TextView) condition.findViewById(R.id.tv_countryChoice)).getText().toString());
        assertEquals("福建 福州 不限", ((TextView) condition.findViewById(R.id.tv_oldCountryChoice)).getText().toString());
        condition.findViewById(R.id.bt_search).performClick();
        result = next(FindFriendResultActivity.class, 10000);
        shown = waitForText(result, "小美", 3000);
        assertTrue(shown, shown.contains("福建 福州") && !shown.contains("小芳") && !shown.contains("小丽"));
        close(search);
    }

    /** the region row opened, its wheels dragged to the province and the city, 完成 */
    private static void pickRegion(Activity condition, int row, String province, String city) throws InterruptedException {
        condition.findViewById(row).performClick();
        Dialog wheels = waitForDialog(R.id.wv_area);
        drag((WheelView) wheels.findViewById(R.id.wv_province), province);
        drag((WheelView) wheels.findViewById(R.id.wv_city), city);
        wheels.findViewById(R.id.tv_finish).performClick();
        idle();
    }

    /**
     * 小美 and 小强 ask 小刚 to be their friend (from their clients): 小刚's message tab lists the
     * notice, which opens both requests (its list says it is loading until they come); he refuses
     * 小美 with a reason and agrees to 小强, who is then in his friend list, and he in 小强's.
     */
    @Test
    public void friendRequestsRefusedAndAgreed() throws Exception {
        CenterActivity center = logIn("21003", "210003");
        String answer = control("/backend/friendRequest?srcid=21006&dstid=21003&text=" + URLEncoder.encode("我是小美", "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
        answer = control("/backend/friendRequest?srcid=21005&dstid=21003&text=" + URLEncoder.encode("我是小强", "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
        waitForRow(center, "小强请求添加你为好友", 10000);
        click(center, "新的朋友");
        NoticeFriendApprovalActivity requests = whileLoading(NoticeFriendApprovalActivity.class, R.id.main_list);
        String shown = waitForText(requests, "小强", 10000);
        assertTrue(shown, shown.contains("我是小强"));
        assertTrue(shown, shown.contains("我是小美"));
        look(requests, "requests");

        rowOf(requests, "小美").findViewById(R.id.rejectBT).performClick();
        NoticeFriendRejectActivity refuse = next(NoticeFriendRejectActivity.class, 3000);
        type(refuse, R.id.rejectreasonET, "不认识");
        refuse.findViewById(R.id.top_rightLy).performClick();
        waitFor(refuse, 10000);
        returnTo(requests, refuse);
        waitForRowText(requests, "小美", "已拒绝", 10000);
        assertFalse(control("/backend/friends?uid=21006").contains("<fid>21003</fid>"));
        rowOf(requests, "小强").findViewById(R.id.agreeBT).performClick();
        NoticeFriendAgreeActivity agree = next(NoticeFriendAgreeActivity.class, 3000);
        look(agree, "agree");
        agree.findViewById(R.id.top_rightLy).performClick();
        waitFor(agree, 10000);
        returnTo(requests, agree);
        waitForRowText(requests, "小强", "已同意", 10000);

        center.findViewById(R.id.tab_friend).performClick();
        idle();
        selectGroup(center, center.getString(R.string.myfriend));
        waitForText(center, "小强", 10000);
        assertTrue(control("/backend/friends?uid=21005").contains("<fid>21003</fid>"));
    }

    /**
     * Adding from a profile follows what the other allows: 小丽 lets anyone add her and is in the
     * list at once; 小刚 is asked (his consent screen, the words typed), refuses, and the notice
     * says so; 小美 lets nobody add her, which the code's message says.
     */
    @Test
    public void friendAddedAsTheOtherAllows() throws Exception {
        CenterActivity center = logIn(MING, MING_PASSWORD);
        FriendConfirmActivity confirm = confirmAdding(center, "21004", "小丽");
        waitForText(confirm, confirm.getString(R.string.finish), 10000);
        ShadowToast.reset();
        confirm.findViewById(R.id.top_rightLy).performClick();
        waitFor(confirm, 10000);
        assertEquals(confirm.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertTrue(control("/backend/friends?uid=21004").contains("<fid>21001</fid>"));

        confirm = confirmAdding(center, "21003", "小刚");
        waitForText(confirm, confirm.getString(R.string.next), 10000);
        look(confirm, "confirm");
        type(confirm, R.id.comfirmText, "我是小明");
        confirm.findViewById(R.id.top_rightLy).performClick();
        FriendAgreeActivity words = next(FriendAgreeActivity.class, 3000);
        look(words, "request");
        words.findViewById(R.id.top_rightLy).performClick();
        waitFor(words, 10000);
        String answer = control("/backend/friendRequest?srcid=21003&dstid=21001&attc_type=103&cause="
                + URLEncoder.encode("不认识", "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
        waitForRow(center, "小刚拒绝了你的好友申请", 10000);
        assertFalse(control("/backend/friends?uid=21001").contains("<fid>21003</fid>"));

        confirm = confirmAdding(center, "21006", "小美");
        waitForDialog(confirm.getString(R.string.noadduser), 10000);

        center.findViewById(R.id.tab_friend).performClick();
        idle();
        selectGroup(center, center.getString(R.string.myfriend));
        waitForText(center, "小丽", 10000);
    }

    /**
     * the screen the app opened next, of this class, built up to its resume, when nothing it asked
     * the stand-in has come back yet: its list (id), drawn and drawn again, says it is loading;
     * then the screen is shown
     */
    private static <T extends Activity> T whileLoading(Class<T> type, int list) throws Exception {
        Intent opened = nextStarted(LOADED);
        assertEquals(type.getName(), opened.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, opened).create().start().postCreate(null).resume();
        BaseAdapter rows = ReflectionHelpers.getField(screen.get(), "adapter");
        ListView shown = (ListView) screen.get().findViewById(list);
        rows.getView(0, null, shown);
        assertEquals(screen.get().getString(R.string.loading), texts(rows.getView(0, null, shown)).trim());
        return screen.visible().get();
    }

    /**
     * The fun tab's 附近的人: while the list loads, it says so however often it is drawn; where the
     * location stand-in puts the user (天安门), 小强 (王府井) is listed with his distance, 小美
     * (Shanghai) is not; his row opens his profile.
     */
    @Test
    public void nearbyPeopleListed() throws Exception {
        CenterActivity center = logIn(MING, MING_PASSWORD);
        center.findViewById(R.id.tab_amuse).performClick();
        idle();
        center.findViewById(R.id.ll_near).performClick();
        NearFriendActivity near = whileLoading(NearFriendActivity.class, R.id.lv_list);
        String shown = waitForText(near, "小强", 10000);
        assertFalse(shown, shown.contains("小美"));
        look(near, "nearby");
        click(near, "小强");
        MyinfoActivity profile = next(MyinfoActivity.class, 3000);
        waitForText(profile, "小强", 3000);
    }

    /**
     * 面对面加好友: on the radar 小明 sees 小丽, who has it open a few steps away (and she sees him),
     * and her card. By number: 小强 has entered 4321 on his phone; 小明 enters the same and sees
     * him, asks him from his card, 小强 (who sees 小明 under that number too) agrees: each is in the
     * other's list.
     */
    @Test
    public void faceToFaceByRadarAndNumber() throws Exception {
        CenterActivity center = logIn(MING, MING_PASSWORD);
        assertTrue(control("/backend/around?uid=21004&lat=39.9153&lon=116.4041").contains("\"code\":0"));
        assertTrue(control("/backend/numAround?uid=21005&num=4321").contains("\"code\":0"));
        FriendSearchActivity search = openSearch(center);
        click(search, search.getString(R.string.friendfacetoface));
        FindFriendFacToFaceActivity face = next(FindFriendFacToFaceActivity.class, 3000);
        View seen = null;
        long until = System.currentTimeMillis() + LOADED;
        while (seen == null && System.currentTimeMillis() < until) {
            idle();
            seen = face.getWindow().getDecorView().findViewWithTag("21004");
            Thread.sleep(100);
        }
        assertNotNull("小丽 is not on the radar", seen);
        look(face, "radar");
        assertTrue(control("/backend/around?uid=21004").contains("小明"));
        ((ViewGroup) seen).getChildAt(0).performClick();
        FaceAddFriendActivity her = next(FaceAddFriendActivity.class, 3000);
        waitForText(her, "小丽", 1000);
        her.finish();

        face.findViewById(R.id.tv_number).performClick();
        idle();
        for (int key : new int[] { R.id.btn_num4, R.id.btn_num3, R.id.btn_num2, R.id.btn_num1 }) {
            face.findViewById(key).performClick();
        }
        View room = null;
        DialogFragment shown = null;
        long end = System.currentTimeMillis() + LOADED;
        while (System.currentTimeMillis() < end) {
            idle();
            shown = (DialogFragment) face.getSupportFragmentManager().findFragmentByTag("faceNumAddDialogFragment");
            if (shown != null && shown.getView() != null) {
                ListView people = (ListView) shown.getView().findViewById(R.id.lv_num_friends);
                if (people.getCount() > 0 && texts(people.getAdapter().getView(0, null, people)).contains("小强")) {
                    room = people.getAdapter().getView(0, null, people);
                    break;
                }
            }
            Thread.sleep(100);
        }
        assertNotNull("小强 is not in the room", room);
        assertTrue(control("/backend/numAround?uid=21005&num=4321").contains("小明"));
        room.findViewById(R.id.tv_confirm_arrow_right).performClick();
        FaceAddFriendActivity card = next(FaceAddFriendActivity.class, 3000);
        look(card, "face-card");
        ShadowToast.reset();
        card.findViewById(R.id.bt_add_friend).performClick();
        assertEquals(card.getString(R.string.add_success), waitForToast(10000));
        assertTrue(control("/backend/friendRequest?srcid=21005&dstid=21001&attc_type=102").contains("<code>0</code>"));
        assertTrue(control("/backend/friends?uid=21001").contains("<fid>21005</fid>"));
        assertTrue(control("/backend/friends?uid=21005").contains("<fid>21001</fid>"));

        // 小明 leaves the number's room and the screen: nobody finds him there any more
        shown.getView().findViewById(R.id.tv_back).performClick();
        face.findViewById(R.id.iv_back).performClick();
        for (end = System.currentTimeMillis() + LOADED; (control("/backend/numAround?uid=21005&num=4321").contains("小明")
                || control("/backend/around?uid=21004").contains("小明")) && System.currentTimeMillis() < end;) {
            idleFor(100);
        }
        assertFalse(control("/backend/numAround?uid=21005&num=4321").contains("小明"));
        assertFalse(control("/backend/around?uid=21004").contains("小明"));
        close(search);
    }

    /**
     * The message tab's 通讯录好友: the phone's contacts go to the stand-in, which knows 小红's,
     * 小刚's and 兰兰's (written with dashes) numbers: their rows offer a message (小刚's opens the chat), the other contact's an
     * SMS invitation, which opens the SMS composer for her number with the invitation.
     */
    @Test
    public void phoneContactsThatUseTheAppAndInvitation() throws Exception {
        phoneBook("小红", "13921000002", "小刚", "139 2100 0003", "张阿姨", "+8613900000099", "兰兰", "139-2100-0007");
        CenterActivity center = logIn(MING, MING_PASSWORD);
        waitForRow(center, "通讯录好友", 10000);
        click(center, "通讯录好友");
        ContactsFriendsActivity contacts = next(ContactsFriendsActivity.class, 3000);
        View aunt = null;
        long end = System.currentTimeMillis() + LOADED;
        while (System.currentTimeMillis() < end) {
            idle();
            ListView list = listShowing(contacts.getWindow().getDecorView(), "张阿姨");
            if (list != null && texts(rowOf(contacts, "小刚")).contains("发消息")) {
                aunt = rowOf(contacts, "张阿姨");
                break;
            }
            Thread.sleep(100);
        }
        assertNotNull("the contacts are not listed", aunt);
        assertTrue(texts(rowOf(contacts, "小红")), texts(rowOf(contacts, "小红")).contains("发消息"));
        assertTrue(texts(rowOf(contacts, "兰兰")), texts(rowOf(contacts, "兰兰")).contains("发消息"));
        look(contacts, "contacts");
        assertTrue(texts(aunt), texts(aunt).contains("短信邀请"));
        ((TextView) findByText(aunt, "短信邀请")).performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000099", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains(MING));

        ((TextView) findByText(rowOf(contacts, "小刚"), "发消息")).performClick();
        Intent chat = nextStarted(LOADED);
        assertEquals(SendMsgActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("21003", chat.getStringExtra("fid"));
    }

    /**
     * The friend tab's company tree (the seeded company): 市场部 chosen shows 王五, whose row opens
     * the chat with him; his profile shows his work card to his colleague; the phone tab lists the phone's contacts, a row opens the contact's page.
     */
    @Test
    public void companyPeopleAndPhoneContacts() throws Exception {
        phoneBook("张阿姨", "13900000099", "李老师", "13900000098");
        CenterActivity center = logIn("10001", "123456");
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        waitForText(center, "市场部", 10000);
        ListView branches = groupList(center, "市场部");
        for (int i = 0; i < branches.getCount(); i++) {
            if ("市场部".equals(((BranchEntity) branches.getItemAtPosition(i)).name)) {
                branches.performItemClick(branches.getAdapter().getView(i, null, branches), i, i);
            }
        }
        waitForText(center, "王五", 10000);
        look(center, "company");
        click(center, "王五");
        Intent chat = nextStarted(LOADED);
        assertEquals(SendMsgActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10003", chat.getStringExtra("fid"));
        MyinfoActivity colleague = findByNumber(center, "10003", "王五");
        waitForText(colleague, "销售经理", 10000);
        look(colleague, "colleague");
        colleague.finish();

        center.findViewById(R.id.tab_friend).performClick();
        idle();
        center.findViewById(R.id.phone_list).performClick();
        waitForText(center, "李老师", 10000);
        look(center, "phone");
        click(center, "张阿姨");
        ContactsDetailActivity detail = next(ContactsDetailActivity.class, 3000);
        String shown = waitForText(detail, "张阿姨", 3000);
        assertTrue(shown, shown.contains("13900000099"));
        look(detail, "contact");
    }

    /**
     * The hub menu's 我的二维码 shows 小明's code, which reads as his card; the app tab's 扫一扫
     * points the camera at 小红's code (a picture of it): her profile opens; at a code that is
     * not the app's: its text shows.
     */
    @Test
    public void qrCodeShownAndScanned() throws Exception {
        CenterActivity center = logIn(MING, MING_PASSWORD);
        center.findViewById(R.id.top_leftLy).performClick();
        idle();
        center.findViewById(R.id.menu_scroll).findViewById(R.id.ll_qrcode).performClick();
        MyQrCodeActivity mine = next(MyQrCodeActivity.class, 3000);
        waitForText(mine, "小明", 3000);
        look(mine, "my-qrcode");
        Bitmap code = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertTrue(read, read.contains("user=21001"));
        mine.finish();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        center.findViewById(R.id.tab_app).performClick();
        idle();
        View scan = center.getSupportFragmentManager().findFragmentByTag("tab" + CenterActivity.TAB_APP).getView()
                .findViewById(R.id.ll_qrcode);
        scan.performClick();
        CaptureActivity capture = next(CaptureActivity.class, 3000);
        look(capture, "scan");
        point(capture, qrPicture("http://m.chatapp.example/?user=21002&coid=0&name=" + URLEncoder.encode("小红", "UTF-8")));
        MyinfoActivity profile = next(MyinfoActivity.class, 5000);
        waitForText(profile, "小红", 3000);
        profile.finish();

        // a code that is not the app's: its text is shown, and in full from its row
        scan.performClick();
        capture = next(CaptureActivity.class, 3000);
        point(capture, qrPicture("会议室在三楼"));
        SweepActivity other = next(SweepActivity.class, 5000);
        waitForText(other, "会议室在三楼", 3000);
        look(other, "scanned-text");
        other.findViewById(R.id.rl_ysxx).performClick();
        SweepInfoActivity full = next(SweepInfoActivity.class, 3000);
        waitForText(full, "会议室在三楼", 3000);
    }

    /**
     * A user who has picked no picture yet (no images folder): 我的二维码's 保存到手机 leaves the PNG
     * at its path, and 分享二维码 opens the forward screen with that file.
     */
    @Test
    public void qrCodeSavedAndSharedWithoutImagesFolder() throws Exception {
        // the device's media store (the stand-in PhoneMediaProvider) takes the saved picture by its path
        ProviderInfo store = new ProviderInfo();
        store.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(PhoneMediaProvider.class).create(store);
        CenterActivity center = logIn(MING, MING_PASSWORD);
        // an earlier test in this sandbox may have made the folder
        File images = new File(ContentValue.IMAGE_PATH);
        File[] left = images.listFiles();
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete();
        }
        images.delete();
        assertFalse(images.getPath(), images.exists());
        center.findViewById(R.id.top_leftLy).performClick();
        idle();
        center.findViewById(R.id.menu_scroll).findViewById(R.id.ll_qrcode).performClick();
        MyQrCodeActivity mine = next(MyQrCodeActivity.class, 3000);
        mine.findViewById(R.id.top_rightLy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_item2).performClick();
        idle();
        File png = new File(images, "qrcode_user" + MING + ".png");
        assertTrue(png.getPath(), png.length() > 0);

        mine.findViewById(R.id.top_rightLy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_item1).performClick();
        FriendRedirectActivity forward = next(FriendRedirectActivity.class, 3000);
        assertEquals(png.getPath(), forward.getIntent().getStringExtra("imagepath"));
        assertFalse(forward.isFinishing());
    }

    /** a picture of a QR code holding text, as a phone shows it (target/screens/friends-qr-N.png) */
    private static File qrPicture(String text) throws Exception {
        java.util.Hashtable<com.google.zxing.EncodeHintType, Object> hints = new java.util.Hashtable<com.google.zxing.EncodeHintType, Object>();
        hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240, hints);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File picture = new File("target/screens/friends-qr-" + Integer.toHexString(text.hashCode()) + ".png");
        picture.getParentFile().mkdirs();
        ImageIO.write(image, "png", picture);
        return picture;
    }

    /**
     * The hub menu's 备份与恢复: the phone's two contacts are backed up; on an emptied phone the
     * restore writes them back, name and number.
     */
    @Test
    public void phoneContactsBackedUpAndRestored() throws Exception {
        phoneBook("张阿姨", "13900000099", "李老师", "13900000098");
        CenterActivity center = logIn("21002", "210002");
        center.findViewById(R.id.top_leftLy).performClick();
        idle();
        center.findViewById(R.id.menu_scroll).findViewById(R.id.ll_backup).performClick();
        BackupAndRecoveryActivity backup = next(BackupAndRecoveryActivity.class, 3000);
        look(backup, "backup");
        backup.findViewById(R.id.backupRL).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.backupBT).performClick();
        waitForDialog(backup.getString(R.string.backup_ok), 10000);

        PhoneContactsProvider.clear();
        backup.findViewById(R.id.recoveryRy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.backupBT).performClick();
        waitForDialog(backup.getString(R.string.recovery_ok), 10000);
        List<String[]> restored = PhoneContactsProvider.all();
        assertEquals(2, restored.size());
        assertEquals("张阿姨", restored.get(0)[0]);
        assertEquals("13900000099", restored.get(0)[1]);
        assertEquals("李老师", restored.get(1)[0]);
        assertEquals("13900000098", restored.get(1)[1]);
    }

    /**
     * The app tab's 扫名片: the camera takes the card's photo, which is uploaded and read (the
     * stand-in answers the fields registered for that picture); the card shows them, and 保存
     * hands the person to the phone's contacts.
     */
    @Test
    public void businessCardRead() throws Exception {
        CenterActivity center = logIn(MING, MING_PASSWORD);
        BufferedImage photo = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = photo.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 320, 200);
        g.setColor(java.awt.Color.BLACK);
        g.drawString("ZHAO 13900000077", 40, 100);
        g.dispose();
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        ImageIO.write(photo, "jpg", jpeg);
        byte[] bytes = jpeg.toByteArray();
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
            md5.append(String.format("%02x", b));
        }
        String answer = control("/backend/card?md5=" + md5 + "&FN=" + URLEncoder.encode("赵经理", "UTF-8")
                + "&" + URLEncoder.encode("TEL;CELL;VOICE", "UTF-8") + "=13900000077&ORG="
                + URLEncoder.encode("赵氏贸易", "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));

        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_card).performClick();
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.write(new File(out.getPath()).toPath(), bytes);
        shadowOf(center).receiveResult(camera, Activity.RESULT_OK, null);
        CardActivity card = next(CardActivity.class, 3000);
        String shown = waitForText(card, "赵经理", 15000);
        assertTrue(shown, shown.contains("13900000077"));
        assertTrue(shown, shown.contains("赵氏贸易"));
        look(card, "card");
        card.findViewById(R.id.top_rightLy).performClick();
        Intent save = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, save.getAction());
        assertEquals("赵经理", save.getCharSequenceExtra(ContactsContract.Intents.Insert.NAME).toString());
        assertEquals("13900000077", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    /**
     * A friend's remark, from his profile (found by his number): typed and kept by the stand-in,
     * the profile shows it.
     */
    @Test
    public void friendRemarkSet() throws Exception {
        CenterActivity center = logIn("21002", "210002");
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        selectGroup(center, center.getString(R.string.myfriend));
        waitForText(center, "小明", 10000);
        MyinfoActivity profile = findByNumber(center, "21001", "小明");
        profile.findViewById(R.id.desRy).performClick();
        FriendRemarkActivity remark = next(FriendRemarkActivity.class, 3000);
        look(remark, "remark");
        type(remark, R.id.et_remark, "老同学");
        remark.findViewById(R.id.top_rightLy).performClick();
        waitFor(remark, 10000);
        returnTo(profile, remark);
        waitForText(profile, "老同学", 3000);
        assertTrue(control("/backend/friends?uid=21002").contains("<markname>老同学</markname>"));
    }

    /**
     * The rules the group manager and adding rest on, with the code's messages: a group needs a
     * name, and a new name no other group has; a group that holds friends is not removed. A user
     * who asks a question is added only with the right answer, which makes both friends.
     */
    @Test
    public void groupAndAddingRules() throws Exception {
        CenterActivity center = logIn("21005", "210005");
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        center.findViewById(R.id.friend_list).performClick();
        waitForText(center, "球友", 10000);
        longPressGroup(center, "球友");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        GroupManagerActivity manager = next(GroupManagerActivity.class, 3000);
        waitForText(manager, "球友", 3000);
        View add = ((ViewGroup) rowOf(manager, manager.getString(R.string.group_add))).getChildAt(0);
        add.performClick();
        answerDialog("");
        assertEquals(manager.getString(R.string.group_name_hint), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        add.performClick();
        answerDialog("球友");
        assertEquals("分组名称已存在", waitForToast(10000));
        View mates = rowOf(manager, "球友");
        mates.findViewById(R.id.groupDel).performClick();
        ((ViewGroup) mates).getChildAt(0).performClick();
        assertEquals(manager.getString(R.string.group_remove_tip2), ShadowToast.getTextOfLatestToast());
        waitForText(manager, "球友", 1000);
        manager.finish();

        FriendConfirmActivity confirm = confirmAdding(center, "21007", "小兰");
        waitForText(confirm, "我的生日是哪天？", 10000);
        type(confirm, R.id.answer, "1231");
        confirm.findViewById(R.id.top_rightLy).performClick();
        assertEquals(confirm.getString(R.string.answer_fail), ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.answer, "0101");
        confirm.findViewById(R.id.top_rightLy).performClick();
        FriendAgreeActivity words = next(FriendAgreeActivity.class, 3000);
        words.findViewById(R.id.top_rightLy).performClick();
        waitFor(words, 10000);
        assertTrue(control("/backend/friends?uid=21005").contains("<fid>21007</fid>"));
        assertTrue(control("/backend/friends?uid=21007").contains("<fid>21005</fid>"));
    }

    // ------------------------------------------------------------------------------------------

    /** waits until the dialog showing now says message (dialog_alert's message) */
    private static void waitForDialog(String message, long millis) throws InterruptedException {
        String said = null;
        long end = System.currentTimeMillis() + Math.max(millis, LOADED);
        while (!message.equals(said) && System.currentTimeMillis() < end) {
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(R.id.message) != null) {
                said = ((TextView) d.findViewById(R.id.message)).getText().toString();
            }
            Thread.sleep(100);
        }
        assertEquals(message, said);
    }

    /**
     * The camera (a device) sees the picture: the preview surface comes up, the camera opens, and
     * its next preview frame is the picture's luminance (NV21, the camera's preview format).
     */
    private static void point(CaptureActivity capture, File picture) throws Exception {
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.sv_preview);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        assertNotNull("the camera did not open", camera);
        BufferedImage image = ImageIO.read(picture);
        int w = image.getWidth(), h = image.getHeight();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(w, h);
        camera.setParameters(parameters);
        byte[] frame = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                frame[y * w + x] = (byte) ((((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
    }

    /** the phone's contacts (name, number, ...), as the person keeps them */
    private static void phoneBook(String... nameNumber) {
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneContactsProvider.class, CallLog.AUTHORITY);
        PhoneContactsProvider.clear();
        for (int i = 0; i < nameNumber.length; i += 2) {
            PhoneContactsProvider.add(nameNumber[i], nameNumber[i + 1]);
        }
    }

    /** the view under v that shows text */
    private static View findByText(View v, String text) {
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the person's profile (found by number), its 加为好友: the screen that confirms it */
    private static FriendConfirmActivity confirmAdding(CenterActivity center, String number, String name) throws Exception {
        MyinfoActivity profile = findByNumber(center, number, name);
        profile.findViewById(R.id.addFriendButton).performClick();
        profile.finish();
        return next(FriendConfirmActivity.class, 3000);
    }

    /** what the system does when a screen started for a result finishes: its caller gets the result */
    private static void returnTo(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** waits until the row that shows who also shows text */
    private static void waitForRowText(Activity activity, String who, String text, long millis) throws InterruptedException {
        String row = "";
        long end = System.currentTimeMillis() + Math.max(millis, LOADED);
        while (System.currentTimeMillis() < end) {
            idle();
            row = texts(rowOf(activity, who));
            if (row.contains(text)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(who + "'s row shows no " + text + ": " + row);
    }

    /** waits until the message tab's list holds a row that shows text */
    private static void waitForRow(CenterActivity center, String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.max(millis, LOADED);
        while (System.currentTimeMillis() < end) {
            idle();
            for (MsgViewEntity row : center.noticeF.getList()) {
                if (text.equals(row.getContent()) || text.equals(row.getName())) {
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * A screen left for good (its fragments removed, as when the system destroys it): the search
     * screen's fragments are single instances (FindFriendFragment.instance) that the next search
     * screen adds again.
     */
    private static void close(Activity activity) {
        activity.finish();
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().stop().destroy();
        idle();
    }

    /** waits until the activity finishes */
    private static void waitFor(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.max(millis, LOADED);
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(100);
        }
        assertTrue(activity.getClass().getSimpleName() + " stays open: " + ShadowToast.getTextOfLatestToast(),
                activity.isFinishing());
    }

    /** the app tab's 添加朋友 */
    private static FriendSearchActivity openSearch(CenterActivity center) throws Exception {
        center.findViewById(R.id.tab_app).performClick();
        idle();
        center.findViewById(R.id.ll_addfriend).performClick();
        FriendSearchActivity search = next(FriendSearchActivity.class, 3000);
        idle();
        return search;
    }

    /** a PNG of the screen under target/screens/friends-NAME.png, to look at (drawn with -Drobolectric.graphicsMode=NATIVE) */
    private static void look(Activity activity, String name) throws Exception {
        idleFor(300);
        snap(activity, new File("target/screens/friends-" + name + ".png"));
    }

    /** the app tab's 添加朋友, the number typed and searched, the person found: his profile */
    private static MyinfoActivity findByNumber(CenterActivity center, String number, String name) throws Exception {
        FriendSearchActivity search = openSearch(center);
        search.findViewById(R.id.ll_search).performClick();
        type(search, R.id.et_search, number);
        search.findViewById(R.id.icon_searchf).performClick();
        FindFriendResultActivity result = next(FindFriendResultActivity.class, 10000);
        waitForText(result, name, 3000);
        look(result, "found");
        click(result, name);
        close(search);
        result.finish();
        return next(MyinfoActivity.class, 3000);
    }

    /** the group of this name chosen in the hub's friend list */
    private static void selectGroup(CenterActivity center, String name) throws Exception {
        center.findViewById(R.id.friend_list).performClick();
        waitForText(center, name, 10000);
        ListView groups = groupList(center, name);
        for (int i = 0; i < groups.getCount(); i++) {
            if (name.equals(((BranchEntity) groups.getItemAtPosition(i)).name)) {
                groups.performItemClick(groups.getAdapter().getView(i, null, groups), i, i);
            }
        }
        idle();
    }

    /** the long press on a group of the friend list (GroupFragment's menu) */
    private static void longPressGroup(Activity activity, String name) {
        ListView groups = groupList(activity, name);
        for (int i = 0; i < groups.getCount(); i++) {
            if (name.equals(((BranchEntity) groups.getItemAtPosition(i)).name)) {
                View row = groups.getAdapter().getView(i, null, groups);
                groups.getOnItemLongClickListener().onItemLongClick(groups, row, i, i);
                idle();
                return;
            }
        }
    }

    /** types into the open input dialog (dialog_input_confirm) and confirms it */
    private static void answerDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.content)).setText(text);
        dialog.findViewById(R.id.sureBT).performClick();
        idle();
    }

    /** the row (as the list draws it) of the first list on screen that shows text */
    private static View rowOf(Activity activity, String text) {
        ListView list = listShowing(activity.getWindow().getDecorView(), text);
        assertNotNull("no list shows " + text, list);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    private static ListView listShowing(View v, String text) {
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (row != null && texts(row).contains(text)) {
                    return list;
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = listShowing(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** waits until the activity no longer shows text */
    private static void waitForGone(Activity activity, String text, long millis) throws InterruptedException {
        String shown = "";
        long end = System.currentTimeMillis() + Math.max(millis, LOADED);
        while (System.currentTimeMillis() < end) {
            idle();
            shown = texts(activity.getWindow().getDecorView());
            if (!shown.contains(text)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("still shows " + text + ":\n" + shown);
    }

    /**
     * The lists 阿亮 returns to follow what was done, without a pull: 阿杰 agrees to his request
     * and is in his friend list (新的朋友 then lists no request to him); 阿文, deleted from his
     * profile, leaves it; 篮球群, quit, leaves the discussion list; 旅行群's card counts the friend
     * added from its chat.
     */
    @Test
    public void listsFollowTheChanges() throws Exception {
        CenterActivity center = logIn("21008", "210008");
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        selectGroup(center, center.getString(R.string.myfriend));
        waitForText(center, "阿文", 10000);
        assertTrue(control("/backend/friendRequest?srcid=21008&dstid=21010").contains("<code>0</code>"));
        assertTrue(control("/backend/friendRequest?srcid=21010&dstid=21008&attc_type=102").contains("<code>0</code>"));
        waitForText(center, "阿杰", 10000);
        center.findViewById(R.id.tab_notice).performClick();
        waitForRow(center, "阿杰同意了你的好友申请", 10000);
        click(center, "新的朋友");
        NoticeFriendApprovalActivity requests = next(NoticeFriendApprovalActivity.class, 3000);
        waitForText(requests, requests.getString(R.string.nodata), 10000);
        look(requests, "no-requests");
        requests.finish();

        MyinfoActivity profile = findByNumber(center, "21009", "阿文");
        profile.findViewById(R.id.delFriendButton).performClick();
        idle();
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBT).performClick();
        assertEquals(profile.getString(R.string.delfriendsuccess), waitForToast(10000));
        center.findViewById(R.id.tab_friend).performClick();
        idle();
        waitForGone(center, "阿文", 10000);
        waitForText(center, "阿杰", 10000);

        center.findViewById(R.id.discussion_list).performClick();
        waitForText(center, "篮球群", 10000);
        click(center, "篮球群");
        SendMsgActivity chat = next(SendMsgActivity.class, 5000);
        card(chat).findViewById(R.id.ll_logout).performClick();
        idle();
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBT).performClick();
        assertEquals("已退出讨论组", waitForToast(10000));
        waitForGone(center, "篮球群", 10000);

        click(center, "旅行群");
        chat = next(SendMsgActivity.class, 5000);
        View card = card(chat);
        waitForShown(card, "2 人", 10000); // its members come in
        android.widget.GridView heads = (android.widget.GridView) card.findViewById(R.id.dicussionHeadGy);
        int add = heads.getCount() - 1; // the last tile adds members
        heads.performItemClick(heads.getAdapter().getView(add, null, heads), add, add);
        Activity choose = next(com.id10000.ui.FriendDiscussionActivity.class, 5000);
        waitForText(choose, "阿杰", 10000);
        click(choose, "阿杰");
        choose.findViewById(R.id.sendBT).performClick();
        idle();
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBT).performClick();
        assertEquals("邀请成功", waitForToast(10000));
        returnTo(chat, choose);
        waitForShown(card, "3 人", 10000);
    }

    /** the discussion chat's card (its pop-up), opened once the chat has set its listeners */
    private static View card(SendMsgActivity chat) throws InterruptedException {
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        PopupWindow card = before;
        long end = System.currentTimeMillis() + LOADED;
        while (card == before && System.currentTimeMillis() < end) {
            chat.findViewById(R.id.ll_content).performClick();
            idleFor(100);
            card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        assertTrue("the card did not open", card != before);
        return card.getContentView();
    }

    /** waits until the view (a pop-up's) shows text */
    private static void waitForShown(View v, String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!texts(v).contains(text) && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue(texts(v), texts(v).contains(text));
    }

    /**
     * The server tells 小红 of a past new friend, 小丽: the message tab's 往期新朋友 lists her, and
     * 添加 on her row adds her, who lets anyone add her.
     */
    @Test
    public void oldFriendListedAndAdded() throws Exception {
        CenterActivity center = logIn("21002", "210002");
        assertTrue(control("/backend/oldFriends?uid=21002&fids=21004").contains("<code>0</code>"));
        waitForRow(center, "往期新朋友", 10000);
        click(center, "往期新朋友");
        com.id10000.ui.oldfriend.OldFriendActivity old = next(com.id10000.ui.oldfriend.OldFriendActivity.class, 3000);
        waitForText(old, "小丽", 3000);
        look(old, "old-friends");
        ((TextView) findByText(rowOf(old, "小丽"), old.getString(R.string.add))).performClick();
        FriendConfirmActivity confirm = next(FriendConfirmActivity.class, 3000);
        waitForText(confirm, confirm.getString(R.string.finish), 10000);
        ShadowToast.reset();
        confirm.findViewById(R.id.top_rightLy).performClick();
        waitFor(confirm, 10000);
        assertEquals(confirm.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertTrue(control("/backend/friends?uid=21002").contains("<fid>21004</fid>"));
    }

    /**
     * 面对面加好友 by number: 小兰 has entered 5678 and 小明, who enters the same, sees her; she
     * goes on to another number, and his list no longer shows her.
     */
    @Test
    public void numberRoomLeftByTheOther() throws Exception {
        CenterActivity center = logIn(MING, MING_PASSWORD);
        assertTrue(control("/backend/numAround?uid=21007&num=5678").contains("\"code\":0"));
        FriendSearchActivity search = openSearch(center);
        click(search, search.getString(R.string.friendfacetoface));
        FindFriendFacToFaceActivity face = next(FindFriendFacToFaceActivity.class, 3000);
        face.findViewById(R.id.tv_number).performClick();
        idle();
        for (int key : new int[] { R.id.btn_num5, R.id.btn_num6, R.id.btn_num7, R.id.btn_num8 }) {
            face.findViewById(key).performClick();
        }
        DialogFragment room = null;
        long end = System.currentTimeMillis() + LOADED;
        while ((room == null || room.getView() == null) && System.currentTimeMillis() < end) {
            idleFor(100);
            room = (DialogFragment) face.getSupportFragmentManager().findFragmentByTag("faceNumAddDialogFragment");
        }
        assertNotNull("the number's room did not open", room);
        waitForShown(room.getView(), "小兰", LOADED);

        assertTrue(control("/backend/numAround?uid=21007&num=9999").contains("\"code\":0"));
        for (end = System.currentTimeMillis() + LOADED; texts(room.getView()).contains("小兰")
                && System.currentTimeMillis() < end;) {
            idleFor(100);
        }
        assertFalse(texts(room.getView()), texts(room.getView()).contains("小兰"));
        room.getView().findViewById(R.id.tv_back).performClick();
        face.findViewById(R.id.iv_back).performClick();
        close(search);
    }

    /**
     * Eleven people have the radar open a few steps from 小明, one more than it has places for:
     * ten are shown, the eleventh waits for a place, and the radar goes on as they stay.
     */
    @Test
    public void radarWithMorePeopleThanPlaces() throws Exception {
        String[] around = { "21002", "21003", "21004", "21005", "21006", "21007", "21008", "21009", "21010",
                "21011", "10002" };
        CenterActivity center = logIn(MING, MING_PASSWORD);
        try {
            FriendSearchActivity search = openSearch(center);
            click(search, search.getString(R.string.friendfacetoface));
            for (String uid : around) {
                assertTrue(control("/backend/around?uid=" + uid + "&lat=39.9153&lon=116.4041").contains("\"code\":0"));
            }
            FindFriendFacToFaceActivity face = next(FindFriendFacToFaceActivity.class, 3000);
            int shown = 0;
            long end = System.currentTimeMillis() + LOADED;
            while (shown < 10 && System.currentTimeMillis() < end) {
                idleFor(100);
                shown = onRadar(face, around);
            }
            assertEquals(10, shown);
            // three more polls (one each 3 s), all eleven still there
            for (int poll = 0; poll < 3; poll++) {
                for (String uid : around) {
                    control("/backend/around?uid=" + uid + "&lat=39.9153&lon=116.4041");
                }
                idleFor(3000);
            }
            assertEquals(10, onRadar(face, around));
            look(face, "radar-full");
            face.findViewById(R.id.iv_back).performClick();
            close(search);
        } finally {
            for (String uid : around) {
                control("/backend/around?uid=" + uid + "&lat=0&lon=0");
            }
        }
    }

    /** how many of these people the radar shows */
    private static int onRadar(Activity activity, String[] uids) {
        int shown = 0;
        for (String uid : uids) {
            if (activity.getWindow().getDecorView().findViewWithTag(uid) != null) {
                shown++;
            }
        }
        return shown;
    }
}
