package com.id10000.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.photo.CropPhotoActivity;
import com.id10000.frame.ui.edittext.CountEditText;
import com.id10000.frame.ui.lock.Lock9View;
import com.id10000.frame.service.IDService;
import com.id10000.frame.service.IDService2;
import com.id10000.frame.service.LogService;
import com.id10000.frame.service.MediaService;
import com.id10000.frame.service.QueueService;
import com.id10000.shadows.PhoneMediaProvider;
import com.id10000.ui.AppDriver;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.LoginActivity;
import com.id10000.ui.MainActivity;
import com.id10000.ui.backup.BackupAndRecoveryActivity;
import com.id10000.ui.chat.ChatTest;
import com.id10000.ui.findpw.FindPwActivity;
import com.id10000.ui.myqrcode.MyQrCodeActivity;
import com.id10000.ui.privatecircle.MyTrendActivity;
import com.id10000.ui.register.RegisterActivity;
import com.id10000.ui.register.RegisterOrgActivity;
import com.id10000.ui.wallet.MyWalletActivity;
import com.id10000.ui.wallet.setting.GetCodeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings, account and background: the hub's menu and the screens it opens, run from the log-in
 * against the backend stand-in (stubs/backend, SettingsApi; users of seed-settings.properties).
 */
public class SettingsTest extends AppDriver {

    /** the hub's menu shows the user and the new-version tip; each item opens its screen */
    @Test
    public void menuOpensItsScreens() throws Exception {
        control("/backend/clientVersion?version=9.0&content=" + URLEncoder.encode("新功能", "UTF-8"));
        try {
            CenterActivity center = logIn("10001", "123456");
            center.findViewById(R.id.top_leftLy).performClick();
            String shown = waitForText(center, "新版本9.0", 10000);
            assertTrue(shown, shown.contains("张三"));
            assertEquals(View.VISIBLE, center.findViewById(R.id.menu_scroll).getVisibility());
            snap(center, new File("target/screens/settings-menu.png"));
            center.findViewById(R.id.menu_close).performClick();

            Object[][] items = { { "我的动态", MyTrendActivity.class }, { "我的钱包", MyWalletActivity.class },
                    { "我的二维码", MyQrCodeActivity.class }, { "我的资料", SettingMyinfoActivity.class },
                    { "设置", SettingActivity.class }, { "意见反馈", FeedBackActivity.class },
                    { "备份与恢复", BackupAndRecoveryActivity.class }, { "关于ID", SettingAboutIDActivity.class } };
            for (Object[] item : items) {
                center.findViewById(R.id.top_leftLy).performClick();
                click(center, (String) item[0]);
                Intent intent = nextStarted(LOADED);
                assertNotNull("nothing opened by " + item[0], intent);
                assertEquals(((Class<?>) item[1]).getName(), intent.getComponent().getClassName());
                Activity screen = Robolectric.buildActivity((Class<? extends Activity>) item[1], intent).setup().get();
                snap(screen, new File("target/screens/settings-menu-" + ((Class<?>) item[1]).getSimpleName() + ".png"));
            }
            center.findViewById(R.id.top_leftLy).performClick();
            center.findViewById(R.id.menu_user).performClick();
            next(SettingAccountActivity.class, 3000);
        } finally {
            control("/backend/clientVersion");
        }
    }

    /** hidden, then the switches off: the stand-in sees the user hidden, and all holds after the app restarts and logs in again */
    @Test
    public void settingsHoldAfterRestart() throws Exception {
        CenterActivity center = logIn("29001", "290001");
        SettingActivity setting = fromMenu(center, "设置", SettingActivity.class);
        click(setting, "隐身");
        waitForControl("/backend/user?uid=29001", "<login_state>6</login_state>");
        for (int id : new int[] { R.id.vibratorSV, R.id.voiceSV, R.id.onscreenSV }) {
            ((CheckBox) setting.findViewById(id)).performClick();
        }
        ((CheckBox) setting.findViewById(R.id.cb_nodisturb)).performClick();
        snap(setting, new File("target/screens/settings-setting.png"));

        center = restart();
        assertTrue(control("/backend/user?uid=29001"), control("/backend/user?uid=29001").contains("<login_state>6</login_state>"));
        setting = fromMenu(center, "设置", SettingActivity.class);
        idleFor(300);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.hidelineSelect).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.onlineSelect).getVisibility());
        assertFalse(((CheckBox) setting.findViewById(R.id.vibratorSV)).isChecked());
        assertFalse(((CheckBox) setting.findViewById(R.id.voiceSV)).isChecked());
        assertFalse(((CheckBox) setting.findViewById(R.id.onscreenSV)).isChecked());
        assertTrue(((CheckBox) setting.findViewById(R.id.onscreen_tipSV)).isChecked());
        assertTrue(((CheckBox) setting.findViewById(R.id.cb_nodisturb)).isChecked());
        click(setting, "在线");
        waitForControl("/backend/user?uid=29001", "<login_state>1</login_state>");
    }

    /** check for updates from the menu: "latest" while the server offers none, the new version's notes when it offers one, whose 确定 downloads it and opens its install */
    @Test
    public void checkForUpdates() throws Exception {
        CenterActivity center = logIn("10001", "123456");
        center.findViewById(R.id.top_leftLy).performClick();
        click(center, "检查更新");
        waitForDialog("已经是最新版本").dismiss();
        control("/backend/clientVersion?version=9.0&content=" + URLEncoder.encode("修复若干问题", "UTF-8"));
        try {
            center.findViewById(R.id.top_leftLy).performClick();
            click(center, "检查更新");
            Dialog offer = waitForDialog("修复若干问题");
            assertEquals("9.0", center.getVersion());
            // 确定: the offered file downloads, and the app asks the system to install it
            ShadowToast.reset();
            offer.findViewById(R.id.sureBT).performClick();
            Intent install = null;
            long end = System.currentTimeMillis() + LOADED;
            while (install == null && ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
                idleFor(100);
                install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertNotNull("no install: " + ShadowToast.getTextOfLatestToast(), install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(new File(install.getData().getPath()).length() > 0);
            assertFalse(offer.isShowing());
        } finally {
            control("/backend/clientVersion");
        }
    }

    /** check for updates while the server offers a version of three parts (1.0.1 after 1.0): its notes are offered */
    @Test
    public void checkForUpdatesOfThreeParts() throws Exception {
        CenterActivity center = logIn("10001", "123456");
        control("/backend/clientVersion?version=1.0.1&content=" + URLEncoder.encode("小修正", "UTF-8"));
        try {
            center.findViewById(R.id.top_leftLy).performClick();
            click(center, "检查更新");
            waitForDialog("小修正").dismiss();
            assertEquals("1.0.1", center.getVersion());
        } finally {
            control("/backend/clientVersion");
        }
    }

    /** log out from the settings: back to the log-in screen, the services stopped, the stand-in sees the user gone; the next log-in works */
    @Test
    public void logOutThenLogInAgain() throws Exception {
        CenterActivity center = logIn("29003", "290003");
        SettingActivity setting = fromMenu(center, "设置", SettingActivity.class);
        click(setting, "退出登录");
        waitForDialog("确定退出登录吗").findViewById(R.id.sureBT).performClick();
        Intent login = nextStarted(LOADED);
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        idle();
        assertTrue(center.isFinishing());
        List<String> stopped = new ArrayList<String>();
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            stopped.add(service.getComponent().getClassName());
        }
        for (Class<?> c : new Class<?>[] { IDService.class, IDService2.class, LogService.class, MediaService.class, QueueService.class }) {
            assertTrue(c + " still runs: " + stopped, stopped.contains(c.getName()));
        }
        waitForControl("/backend/user?uid=29003", "<login_state>7</login_state>");

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        fill(again, "29003", "290003");
        again.findViewById(R.id.loginButton).performClick();
        next(CenterActivity.class, 15000);
        waitForControl("/backend/user?uid=29003", "<login_state>1</login_state>");
    }

    /** the password changed in the settings (a wrong old one and a mistyped confirmation refused first); the next log-in takes the new one and refuses the old */
    @Test
    public void changePassword() throws Exception {
        CenterActivity center = logIn("29002", "290002");
        SettingActivity setting = fromMenu(center, "设置", SettingActivity.class);
        click(setting, "修改密码");
        SettingUpdatePwdActivity pwd = next(SettingUpdatePwdActivity.class, 3000);
        type(pwd, R.id.et_old_pwd, "290009");
        type(pwd, R.id.et_new_pwd, "new29002");
        type(pwd, R.id.et_confirm_pwd, "new29002");
        pwd.findViewById(R.id.top_rightLy).performClick();
        assertEquals("原密码错误", waitForToast(1000));
        type(pwd, R.id.et_old_pwd, "290002");
        type(pwd, R.id.et_confirm_pwd, "new29003");
        pwd.findViewById(R.id.top_rightLy).performClick();
        assertEquals(pwd.getString(R.string.register_pass_check), ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.et_confirm_pwd, "new29002");
        snap(pwd, new File("target/screens/settings-password.png"));
        ShadowToast.reset();
        pwd.findViewById(R.id.top_rightLy).performClick();
        assertEquals(pwd.getString(R.string.update_success), waitForToast(10000));
        assertTrue(pwd.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, "29002", "290002");
        ShadowToast.reset();
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("密码错误", waitForToast(15000));
        fill(login, "29002", "new29002");
        Thread.sleep(1100); // login() ignores a second click within a second
        login.findViewById(R.id.loginButton).performClick();
        next(CenterActivity.class, 15000);
    }

    /** my info from the menu: nickname, signature, gender and birthday reach the stand-in and show there and in the hub's menu; a friend's list shows the new name */
    @Test
    public void myInfoChanges() throws Exception {
        CenterActivity center = logIn("29004", "290004");
        SettingMyinfoActivity myinfo = fromMenu(center, "我的资料", SettingMyinfoActivity.class);
        String seeded = waitForText(myinfo, "资料甲", 3000);
        assertTrue(seeded, seeded.contains("1990年01月01日"));

        click(myinfo, "昵称");
        SettingNicknameActivity nickname = next(SettingNicknameActivity.class, 3000);
        type(nickname, R.id.nicknameET, "新名字");
        nickname.findViewById(R.id.top_rightLy).performClick();
        returnTo(myinfo, nickname);
        click(myinfo, "个性签名");
        SettingSignActivity sign = next(SettingSignActivity.class, 3000);
        type(sign, R.id.signET, "新的签名");
        sign.findViewById(R.id.top_rightLy).performClick();
        returnTo(myinfo, sign);

        click(myinfo, "性别");
        waitForDialog("女").findViewById(R.id.girl).performClick();
        waitForText(myinfo, "女", 10000);
        click(myinfo, "生日");
        Dialog birthday = waitForDialog("完成");
        ((DatePicker) birthday.findViewById(R.id.dp_birthday)).updateDate(1995, 6, 15);
        birthday.findViewById(R.id.tv_finish).performClick();
        String shown = waitForText(myinfo, "1995年07月15日", 10000);
        assertTrue(shown, shown.contains("新名字"));
        assertTrue(shown, shown.contains("新的签名"));
        snap(myinfo, new File("target/screens/settings-myinfo.png"));
        String user = control("/backend/user?uid=29004");
        for (String held : new String[] { "<nickname>新名字</nickname>", "<sign>新的签名</sign>", "<gender>2</gender>",
                "<birthday>19950715</birthday>" }) {
            assertTrue(user, user.contains(held));
        }

        center.findViewById(R.id.top_leftLy).performClick();
        waitForText(center, "新名字", 3000);

        CenterActivity friend = logInAgain("29005", "290005");
        friend.findViewById(R.id.tab_friend).performClick();
        idleFor(500);
        friend.findViewById(R.id.friend_list).performClick();
        waitForText(friend, "我的好友", 10000);
        click(friend, "我的好友");
        waitForText(friend, "新名字", 10000);
    }

    /**
     * feedback (empty refused, then sent and kept by the stand-in), about and share (WeChat not
     * installed), the account's hidden state, and the debug screen the settings show coid 10000's users
     */
    @Test
    public void feedbackAboutAccountDebug() throws Exception {
        CenterActivity center = logIn("29006", "290006");
        FeedBackActivity feedback = fromMenu(center, "意见反馈", FeedBackActivity.class);
        feedback.findViewById(R.id.top_rightLy).performClick();
        assertEquals("请输入您的反馈", ShadowToast.getTextOfLatestToast());
        String text = "希望增加夜间模式" + System.nanoTime();
        ((CountEditText) feedback.findViewById(R.id.edit_count)).getmEditText().setText(text);
        ShadowToast.reset();
        feedback.findViewById(R.id.top_rightLy).performClick();
        assertEquals(feedback.getString(R.string.opera_success), waitForToast(10000));
        assertTrue(feedback.isFinishing());
        assertTrue(control("/backend/opinions?uid=29006").contains(text));

        SettingAboutIDActivity about = fromMenu(center, "关于ID", SettingAboutIDActivity.class);
        waitForText(about, about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName, 3000);
        click(about, "微信");
        waitForDialog("您还没有安装微信").dismiss();

        center.findViewById(R.id.top_leftLy).performClick();
        center.findViewById(R.id.menu_user).performClick();
        SettingAccountActivity account = next(SettingAccountActivity.class, 3000);
        waitForText(account, "29006", 3000);
        click(account, "隐身");
        waitForControl("/backend/user?uid=29006", "<login_state>6</login_state>");
        assertEquals(View.VISIBLE, account.findViewById(R.id.hidelineSelect).getVisibility());

        SettingActivity setting = fromMenu(center, "设置", SettingActivity.class);
        click(setting, setting.getString(R.string.setting_debug));
        SettingDebugActivity debug = next(SettingDebugActivity.class, 3000);
        waitForText(debug, debug.getString(R.string.setting_debug), 3000);
    }

    /** protect phone from the settings: bound with the SMS code sent to it (a wrong code refused), then removed with the code sent to the bound phone */
    @Test
    public void protectPhoneBindAndRemove() throws Exception {
        String phone = "13929000077";
        CenterActivity center = logIn("29007", "290007");
        SettingActivity setting = fromMenu(center, "设置", SettingActivity.class);
        waitForText(setting, "未绑定", 10000);
        click(setting, "手机保护");
        AttachPhoneActivity attach = next(AttachPhoneActivity.class, 3000);
        click(attach, "立即绑定");
        type(attach, R.id.et_phone, phone);
        ShadowToast.reset();
        click(attach, attach.getString(R.string.get_verify_number));
        assertEquals(attach.getString(R.string.getcode_success), waitForToast(10000));
        String code = smsCode(phone);
        type(attach, R.id.etVerify, code.equals("111111") ? "222222" : "111111");
        ShadowToast.reset();
        click(attach, "确认绑定");
        assertEquals("验证码错误", waitForToast(10000));
        type(attach, R.id.etVerify, code);
        ShadowToast.reset();
        click(attach, "确认绑定");
        assertEquals(attach.getString(R.string.bind_success), waitForToast(10000));
        returnTo(setting, attach);
        waitForText(setting, "已绑定", 5000);
        assertTrue(control("/backend/user?uid=29007").contains("<protect_phone>" + phone + "</protect_phone>"));

        click(setting, "手机保护");
        attach = next(AttachPhoneActivity.class, 3000);
        waitForText(attach, "当前的绑定手机为：" + phone, 3000);
        click(attach, "更换绑定");
        ShadowToast.reset();
        attach.findViewById(R.id.btGetValidate).performClick();
        assertEquals(attach.getString(R.string.getcode_success), waitForToast(10000));
        type(attach, R.id.etValidate, smsCode(phone));
        ShadowToast.reset();
        click(attach, "确定");
        assertEquals(attach.getString(R.string.unattach_success), waitForToast(10000));
        assertEquals(View.VISIBLE, attach.findViewById(R.id.ll_stateAttach).getVisibility());
        assertTrue(control("/backend/user?uid=29007").contains("<protect_phone></protect_phone>"));
    }

    /**
     * pattern lock from the settings: set (too short and a mismatch refused), unlocked to change
     * it (a wrong pattern counted), changed to a number code (a mismatch refused); after the
     * screen goes off the code unlocks the app (a wrong one counted)
     */
    @Test
    public void patternLockSetUnlockChange() throws Exception {
        CenterActivity center = logIn("29008", "290008");
        SettingActivity setting = fromMenu(center, "设置", SettingActivity.class);
        waitForText(setting, "未设置", 3000);
        click(setting, "密码锁");
        PswLockEditChooseActivity choose = next(PswLockEditChooseActivity.class, 3000);
        click(choose, "图案密码");
        PswLockEditActivity edit = next(PswLockEditActivity.class, 3000);
        Lock9View pattern = (Lock9View) edit.findViewById(R.id.lock_9_view);
        snap(edit, new File("target/screens/settings-lock-edit.png"));
        draw(pattern, 0, 1, 2);
        assertEquals("至少连接4个点", ShadowToast.getTextOfLatestToast());
        draw(pattern, 0, 1, 2, 5);
        waitForText(edit, "再次确认图案", 1000);
        draw(pattern, 0, 1, 2, 4);
        assertEquals("与上次绘制图案不一致", ShadowToast.getTextOfLatestToast());
        draw(pattern, 0, 1, 2, 5);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        returnTo(choose, edit);
        returnTo(setting, choose);
        waitForText(setting, "已开启", 3000);

        click(setting, "密码锁");
        PswLockActivity lock = next(PswLockActivity.class, 3000);
        click(lock, "修改密码锁");
        ActivityController<PswLockShowActivity> shown = Robolectric.buildActivity(PswLockShowActivity.class,
                nextStarted(LOADED)).setup();
        PswLockShowActivity show = shown.get();
        snap(show, new File("target/screens/settings-lock-show.png"));
        draw((Lock9View) show.findViewById(R.id.lock1), 6, 7, 8, 5);
        assertEquals("密码错误，还可以再试4次", ShadowToast.getTextOfLatestToast());
        draw((Lock9View) show.findViewById(R.id.lock1), 0, 1, 2, 5);
        choose = next(PswLockEditChooseActivity.class, 3000);
        assertTrue(show.isFinishing());
        shown.pause().stop().destroy();
        click(choose, "数字密码");
        edit = next(PswLockEditActivity.class, 3000);
        type(edit, R.id.numET, "1234");
        click(edit, "下一步");
        type(edit, R.id.numET, "5678");
        click(edit, "确定");
        assertEquals("与上次输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.numET, "1234");
        click(edit, "确定");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());

        // the screen goes off (OnscreenBroadcast): the next screen shown asks for the code first
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        fromMenu(center, "我的资料", SettingMyinfoActivity.class);
        show = next(PswLockShowActivity.class, 3000);
        for (int digit : new int[] { 4, 3, 2, 1 }) {
            press(show.findViewById(ROUNDS[digit]));
        }
        assertEquals("密码错误，还可以再试4次", ShadowToast.getTextOfLatestToast());
        idleFor(1100);
        for (int digit : new int[] { 1, 2, 3, 4 }) {
            press(show.findViewById(ROUNDS[digit]));
        }
        assertTrue(show.isFinishing());
    }

    private static final int[] ROUNDS = { R.id.round0, R.id.round1, R.id.round2, R.id.round3, R.id.round4, R.id.round5,
            R.id.round6, R.id.round7, R.id.round8, R.id.round9 };

    /** a finger pressed on a view and lifted */
    private static void press(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        v.dispatchTouchEvent(down);
        down.recycle();
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        v.dispatchTouchEvent(up);
        up.recycle();
        idle();
    }

    /**
     * register from the log-in screen: a registered phone refused, a wrong code refused, the code
     * filled in from the incoming SMS, then a code by voice call; the new account (its password
     * sent in the request's body, where the stand-in reads it, not in the URL) logs in by itself
     * and reaches the hub
     */
    @Test
    public void registerPersonAndLogIn() throws Exception {
        String phone = "13929000091";
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("init1", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = next(LoginActivity.class, 5000);
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = next(RegisterActivity.class, 3000);
        type(register, R.id.et_phoneNum, "13800000001");
        ShadowToast.reset();
        register.findViewById(R.id.bt_getVerify).performClick();
        assertEquals(register.getString(R.string.phone_registed), waitForToast(10000));

        type(register, R.id.et_phoneNum, phone);
        ShadowToast.reset();
        register.findViewById(R.id.bt_getVerify).performClick();
        assertEquals(register.getString(R.string.getcode_success), waitForToast(10000));
        String code = smsCode(phone);
        type(register, R.id.et_verifyNum, code.equals("1111") ? "2222" : "1111");
        register.findViewById(R.id.bt_registerUser).performClick();
        assertEquals(register.getString(R.string.verify_failed), ShadowToast.getTextOfLatestToast());
        receiveSms(register.getString(R.string.sms_server), "您的注册验证码是" + code + "，请勿告诉他人");
        assertEquals(code, ((EditText) register.findViewById(R.id.et_verifyNum)).getText().toString());
        // no SMS came after all: the code read out by a call (SENDREGISTAUDIOMSG) instead
        click(register, register.getString(R.string.voiceVerify));
        waitForText(register, register.getString(R.string.you_will_be_called), 10000);
        code = smsCode(phone);
        type(register, R.id.et_verifyNum, code);
        register.findViewById(R.id.bt_registerUser).performClick();
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_stateRegist).getVisibility());
        type(register, R.id.et_nickName, "新来的");
        type(register, R.id.et_passwd, "reg291");
        idleFor(200);
        snap(register, new File("target/screens/settings-register.png"));
        register.findViewById(R.id.bt_finishRegist).performClick();

        LoginActivity again = next(LoginActivity.class, 10000);
        CenterActivity center = next(CenterActivity.class, 15000);
        assertTrue(again.isFinishing());
        center.findViewById(R.id.top_leftLy).performClick();
        waitForText(center, "新来的", 3000);
    }

    /** an organisation registered from the hub's company list by a user without one: after the app restarts the list shows it */
    @Test
    public void registerOrganisation() throws Exception {
        String phone = "13929000092";
        CenterActivity center = logIn("29009", "290009");
        center.findViewById(R.id.tab_friend).performClick();
        waitForText(center, center.getString(R.string.suggest_create), 10000);
        click(center, center.getString(R.string.suggest_create));
        RegisterOrgActivity org = next(RegisterOrgActivity.class, 3000);
        type(org, R.id.et_org_name, "九号工作室");
        type(org, R.id.et_org_leader_name, "周九");
        type(org, R.id.et_phoneNum, phone);
        ShadowToast.reset();
        org.findViewById(R.id.bt_getVerify).performClick();
        assertEquals(org.getString(R.string.getcode_success), waitForToast(10000));
        receiveSms(org.getString(R.string.sms_server), "您的验证码是" + smsCode(phone));
        type(org, R.id.et_org_name, "");
        org.findViewById(R.id.bt_registerOrg).performClick();
        assertEquals(org.getString(R.string.input_org_name), ShadowToast.getTextOfLatestToast());
        type(org, R.id.et_org_name, "九号工作室");
        org.findViewById(R.id.bt_registerOrg).performClick();
        waitForText(org, org.getString(R.string.register_success), 10000);
        snap(org, new File("target/screens/settings-register-org.png"));

        center = restart();
        center.findViewById(R.id.tab_friend).performClick();
        waitForText(center, "九号工作室", 10000);
        String shown = waitForText(center, "周九", 10000);
        assertTrue(shown, shown.contains("总经办"));
    }

    /** a lost password found from the log-in screen by the account's phone (an unknown phone and a wrong code refused), reset, and the new one logs in; the code and the new password go in the request's body, where the stand-in reads them, not in the URL */
    @Test
    public void lostPasswordResetByPhone() throws Exception {
        String phone = "13929000010";
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("init1", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = next(LoginActivity.class, 5000);
        login.findViewById(R.id.tv_findpw).performClick();
        FindPwActivity find = next(FindPwActivity.class, 3000);
        type(find, R.id.et_phoneNum, "13929000098");
        ShadowToast.reset();
        find.findViewById(R.id.bt_getVerify).performClick();
        assertEquals("该手机号没有注册", waitForToast(10000));
        type(find, R.id.et_phoneNum, phone);
        ShadowToast.reset();
        idleFor(1100);
        find.findViewById(R.id.bt_getVerify).performClick();
        assertEquals(find.getString(R.string.getcode_success), waitForToast(10000));
        String code = smsCode(phone);
        type(find, R.id.et_verifyNum, code.equals("111111") ? "222222" : "111111");
        ShadowToast.reset();
        find.findViewById(R.id.btn_next_step).performClick();
        assertEquals("验证码错误", waitForToast(10000));
        type(find, R.id.et_verifyNum, code);
        find.findViewById(R.id.btn_next_step).performClick();
        waitForText(find, "密码重置", 10000);
        type(find, R.id.et_pw, "found2910");
        find.findViewById(R.id.btn_sure).performClick();
        waitForDialog("密码重置成功").findViewById(R.id.sureBT).performClick();
        assertTrue(find.isFinishing());

        fill(login, "29010", "found2910");
        login.findViewById(R.id.loginButton).performClick();
        next(CenterActivity.class, 15000);
    }

    /** a head picture chosen from the photos in my info, cropped, uploaded to the file server: the stand-in serves it and a friend's list carries it */
    @Test
    public void headPictureUploaded() throws Exception {
        File picture = ChatTest.devicePicture("head.png");
        CenterActivity center = logIn("29011", "290011");
        SettingMyinfoActivity myinfo = fromMenu(center, "我的资料", SettingMyinfoActivity.class);
        click(myinfo, "头像");
        waitForDialog(myinfo.getString(R.string.company_album)).findViewById(R.id.albumRL).performClick();
        Intent pick = shadowOf(myinfo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(myinfo).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        CropPhotoActivity crop = next(CropPhotoActivity.class, 3000);
        assertEquals(picture.getPath(), crop.getIntent().getStringExtra("path"));
        click(crop, crop.getString(R.string.confirm));
        returnTo(myinfo, crop);
        String user = waitForControl("/backend/user?uid=29011", "<hdurl>http");
        String hdurl = user.replaceAll("(?s).*<hdurl>([^<]+)</hdurl>.*", "$1");
        HttpURLConnection head = (HttpURLConnection) new URL(hdurl).openConnection();
        assertEquals(200, head.getResponseCode());
        assertTrue(BitmapFactory.decodeStream(head.getInputStream()) != null);
        for (long end = System.currentTimeMillis() + LOADED; !hdurl.equals(center.getuEntity().getHdurl()) && System.currentTimeMillis() < end;) {
            idleFor(100);
        }
        assertEquals(hdurl, center.getuEntity().getHdurl());
        assertEquals(hdurl, restart().getuEntity().getHdurl());

        CenterActivity friend = logInAgain("29005", "290005");
        FinalDb db = FinalDb.create(friend);
        List<FriendEntity> rows = db.findAllByWhere(FriendEntity.class, "uid=? and fid=?", new String[] { "29005", "29011" });
        for (long end = System.currentTimeMillis() + LOADED; (rows.isEmpty() || !hdurl.equals(rows.get(0).getHdurl()))
                && System.currentTimeMillis() < end;) {
            idleFor(100);
            rows = db.findAllByWhere(FriendEntity.class, "uid=? and fid=?", new String[] { "29005", "29011" });
        }
        assertTrue(rows.size() > 0);
        assertEquals(hdurl, rows.get(0).getHdurl());
    }

    /** the phone restarts while the user stayed logged in: the boot receiver logs in again (the stand-in sees the user online) and starts the message service */
    @Test
    public void bootLogsInAgain() throws Exception {
        logIn("29012", "290012");
        control("/backend/offline?uid=29012");
        PhoneApplication.getInstance().setSessionUser(null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the boot receiver started no service", service);
        assertEquals(IDService.class.getName(), service.getComponent().getClassName());
        assertEquals("29012", PhoneApplication.getInstance().getSessionUser().getUid());
        waitForControl("/backend/user?uid=29012", "<login_state>1</login_state>");
        // the app has handled the answer when it tells the hub (type 14), so none of it is left for the next test
        long end = System.currentTimeMillis() + LOADED;
        boolean told = false;
        while (!told && System.currentTimeMillis() < end) {
            idleFor(100);
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                told |= "com.id10000.ui.CenterActivity.CenterBroadcast".equals(i.getAction()) && "14".equals(i.getStringExtra("type"));
            }
        }
        assertTrue("the boot's log-in was not handled", told);
        idleFor(500);
    }

    /** a user without a phone setting the wallet's pay password is sent to attach one: the SMS code verifies it and the stand-in keeps it */
    @Test
    public void attachPhoneFromWallet() throws Exception {
        String phone = "13929000093";
        CenterActivity center = logIn("29013", "290013");
        center.findViewById(R.id.tab_amuse).performClick();
        idle();
        click(center, "零钱");
        MyWalletActivity wallet = next(MyWalletActivity.class, 5000);
        idleFor(1000);
        wallet.findViewById(R.id.top_rightLy).performClick();
        Dialog menu = waitForDialog(wallet.getString(R.string.wallet_psw_create));
        menu.findViewById(R.id.rl_wallet_t1).performClick();
        Intent getCode = nextStarted(LOADED);
        assertEquals(GetCodeActivity.class.getName(), getCode.getComponent().getClassName());
        Robolectric.buildActivity(GetCodeActivity.class, getCode).setup();
        RegisterActivity bind = next(RegisterActivity.class, 3000);
        type(bind, R.id.et_phoneNum, phone);
        ShadowToast.reset();
        bind.findViewById(R.id.bt_getVerify).performClick();
        assertEquals(bind.getString(R.string.getcode_success), waitForToast(10000));
        receiveSms(bind.getString(R.string.sms_server), "验证码" + smsCode(phone));
        assertEquals(bind.getString(R.string.verification), ((TextView) bind.findViewById(R.id.bt_registerUser)).getText().toString());
        bind.findViewById(R.id.bt_registerUser).performClick();
        long end = System.currentTimeMillis() + LOADED;
        while (!bind.isFinishing() && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertTrue("not bound: " + ShadowToast.getTextOfLatestToast(), bind.isFinishing());
        assertTrue(control("/backend/user?uid=29013").contains("<phone>" + phone + "</phone>"));
    }

    /** 关于ID's 保存到手机 for a user who has picked no picture yet (no images folder): the QR code's PNG is written and put in the gallery */
    @Test
    public void aboutIdQrCodeSavedWithoutImagesFolder() throws Exception {
        ProviderInfo store = new ProviderInfo();
        store.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(PhoneMediaProvider.class).create(store);
        CenterActivity center = logIn("29006", "290006");
        // an earlier test in this sandbox may have made the folder
        File images = new File(ContentValue.IMAGE_PATH);
        File[] left = images.listFiles();
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete();
        }
        images.delete();
        assertFalse(images.getPath(), images.exists());
        SettingAboutIDActivity about = fromMenu(center, "关于ID", SettingAboutIDActivity.class);
        about.findViewById(R.id.top_rightLy).performClick();
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_item2).performClick();
        idle();
        File png = new File(images, "qrcode_id_download.png");
        assertEquals("保存图片成功" + png.getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(png.getPath(), png.length() > 0);
        assertTrue(PhoneMediaProvider.pictures.contains(png.getPath()));
    }

    /** 我的二维码 for a nickname too long for a QR code: no code is shown, and 分享二维码 tells the share failed and forwards nothing */
    @Test
    public void qrCodeOfLongNicknameNotShared() throws Exception {
        CenterActivity center = logIn("29007", "290007");
        SettingMyinfoActivity myinfo = fromMenu(center, "我的资料", SettingMyinfoActivity.class);
        click(myinfo, "昵称");
        SettingNicknameActivity nickname = next(SettingNicknameActivity.class, 3000);
        String name = new String(new char[30]).replace("\0", "周七的名字");
        type(nickname, R.id.nicknameET, name);
        nickname.findViewById(R.id.top_rightLy).performClick();
        returnTo(myinfo, nickname);
        center.findViewById(R.id.top_leftLy).performClick();
        waitForText(center, name, 3000);
        MyQrCodeActivity mine = fromMenu(center, "我的二维码", MyQrCodeActivity.class);
        assertNull(((ImageView) mine.findViewById(R.id.iv_qrcode)).getDrawable());
        mine.findViewById(R.id.top_rightLy).performClick();
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_item1).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(1000));
    }

    /** a head picture chosen in my info from a gallery that hands back a file link: cropped from that file and uploaded */
    @Test
    public void headPictureFromFileLinkUploaded() throws Exception {
        File picture = ChatTest.devicePicture("head.png");
        CenterActivity center = logIn("29006", "290006");
        SettingMyinfoActivity myinfo = fromMenu(center, "我的资料", SettingMyinfoActivity.class);
        click(myinfo, "头像");
        waitForDialog(myinfo.getString(R.string.company_album)).findViewById(R.id.albumRL).performClick();
        Intent pick = shadowOf(myinfo).getNextStartedActivityForResult().intent;
        shadowOf(myinfo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        CropPhotoActivity crop = next(CropPhotoActivity.class, 3000);
        assertEquals(picture.getPath(), crop.getIntent().getStringExtra("path"));
        click(crop, crop.getString(R.string.confirm));
        returnTo(myinfo, crop);
        waitForControl("/backend/user?uid=29006", "<hdurl>http");
    }

    // ------------------------------------------------------------------------------------------

    /** an SMS from sender arrives, as the phone's radio hands it to the apps (an SMS-DELIVER PDU, UCS-2 text) */
    private static void receiveSms(String sender, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(sender.length());
        pdu.write(0x81);
        String digits = sender.length() % 2 == 1 ? sender + "F" : sender;
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS-2
        pdu.write(new byte[] { 0x62, 0x21, 0x71, 0x21, 0x43, 0x00, 0x00 });
        byte[] body = text.getBytes("UTF-16BE");
        pdu.write(body.length);
        pdu.write(body);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        idle();
    }

    /** draws a pattern through these nodes (0-8, row by row) with one finger */
    private static void draw(Lock9View view, int... nodes) {
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        assertTrue("the pattern view is not laid out", cell > 0);
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < nodes.length; i++) {
            float x = cell * (nodes[i] % 3 + 0.5f), y = cell * (nodes[i] / 3 + 0.5f);
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
            if (i == nodes.length - 1) {
                e = MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0);
                view.dispatchTouchEvent(e);
                e.recycle();
            }
        }
        idle();
    }

    /** the SMS code the stand-in last sent to a phone */
    private static String smsCode(String phone) throws Exception {
        String answer = control("/backend/smsCode?phone=" + phone);
        assertTrue(answer, answer.contains("<code>0</code>"));
        return answer.replaceAll("(?s).*<code>0</code>.*<code>([0-9]+)</code>.*", "$1");
    }

    /** another log-in on the log-in screen while the app runs (logIn's launcher would go straight to the hub) */
    private static CenterActivity logInAgain(String uid, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, uid, password);
        login.findViewById(R.id.loginButton).performClick();
        CenterActivity center = next(CenterActivity.class, 15000);
        startServices();
        return center;
    }

    /** waits until a screen opened for a result finishes, and hands its result to the screen that opened it */
    private static void returnTo(Activity caller, Activity opened) throws Exception {
        long end = System.currentTimeMillis() + LOADED;
        while (!opened.isFinishing() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(100);
        }
        assertTrue(opened + " did not finish: " + ShadowToast.getTextOfLatestToast(), opened.isFinishing());
        shadowOf(caller).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        idle();
    }

    /** waits until the latest dialog shows text: that dialog */
    private static Dialog waitForDialog(String text) throws Exception {
        String shown = "";
        long end = System.currentTimeMillis() + LOADED;
        while (System.currentTimeMillis() < end) {
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                shown = texts(d.getWindow().getDecorView());
                if (shown.contains(text)) {
                    return d;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog shows " + text + ": " + shown);
    }

    /** the app's process ends and the launcher starts it again: the hub it opens after logging in by itself */
    private static CenterActivity restart() throws Exception {
        PhoneApplication.getInstance().setSessionUser(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        CenterActivity center = next(CenterActivity.class, 15000);
        startServices();
        return center;
    }

    /** opens the hub's menu and the item showing text: the screen it opens */
    private static <T extends Activity> T fromMenu(CenterActivity center, String text, Class<T> type) throws Exception {
        if (center.findViewById(R.id.menu_scroll).getVisibility() != View.VISIBLE) {
            center.findViewById(R.id.top_leftLy).performClick();
        }
        click(center, text);
        return next(type, 3000);
    }

    /** waits until the stand-in's answer to a control request holds text */
    private static String waitForControl(String path, String text) throws Exception {
        String answer = "";
        long end = System.currentTimeMillis() + LOADED;
        while (System.currentTimeMillis() < end) {
            idle();
            answer = control(path);
            if (answer.contains(text)) {
                break;
            }
            Thread.sleep(100);
        }
        assertTrue(answer, answer.contains(text));
        return answer;
    }

    /**
     * a code asked for one phone, then another phone typed in its place: 注册 refuses it
     * (RegisterOrgActivity) and no organisation is made
     */
    @Test
    public void registerOrganisationRefusesAPhoneNotVerified() throws Exception {
        CenterActivity center = logIn("29001", "290001");
        center.findViewById(R.id.tab_friend).performClick();
        waitForText(center, center.getString(R.string.suggest_create), 10000);
        click(center, center.getString(R.string.suggest_create));
        RegisterOrgActivity org = next(RegisterOrgActivity.class, 3000);
        type(org, R.id.et_org_name, "一号工作室");
        type(org, R.id.et_org_leader_name, "周一");
        type(org, R.id.et_phoneNum, "13929000095");
        ShadowToast.reset();
        org.findViewById(R.id.bt_getVerify).performClick();
        assertEquals(org.getString(R.string.getcode_success), waitForToast(10000));
        receiveSms(org.getString(R.string.sms_server), "您的验证码是" + smsCode("13929000095"));
        type(org, R.id.et_phoneNum, "13929000096");
        org.findViewById(R.id.bt_registerOrg).performClick();
        assertEquals(org.getString(R.string.verify_failed), ShadowToast.getTextOfLatestToast());
        idleFor(1000);
        assertFalse(texts(org.getWindow().getDecorView()).contains(org.getString(R.string.register_success)));
    }
}
