package com.id10000.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.frame.ui.flush.PullToRefreshListView;
import com.id10000.ui.AppDriver;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.contacts.PhoneBillActivity;
import com.id10000.ui.contacts.PhoneBillSuccessActivity;
import com.id10000.ui.pay.PayCodeActivity;
import com.id10000.ui.pay.PayScanActivity;
import com.id10000.ui.sweep.CaptureActivity;
import com.id10000.ui.redirect.FriendRedirectActivity;
import com.id10000.ui.wallet.setting.BankListActivity;
import com.id10000.ui.wallet.setting.BindBankActivity;
import com.id10000.ui.wallet.setting.BindBankMainActivity;
import com.id10000.ui.wallet.setting.GetCodeActivity;
import com.id10000.ui.wallet.setting.PswEditActivity;
import com.id10000.ui.wallet.setting.WithdrawalsActivity;
import com.id10000.ui.wallet.setting.WithdrawalsResultActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The wallet's jobs, from the hub's amuse tab, against the stand-in (WalletApi, seed-wallet.properties):
 * each test logs in as its own seeded user, so what one changes no other reads.
 */
public class WalletTest extends AppDriver {

    /**
     * the log-in's background requests (friends, discussions) finish within the test, so their
     * replies do not reach the next test's app
     */
    @After
    public void settle() throws InterruptedException {
        idleFor(1500);
    }

    /** the amuse tab's entry of this text (钱包, 零钱, 银行卡, 付款码, 账单, 话费充值) */
    static void openFromAmuse(CenterActivity center, String entry) {
        center.findViewById(R.id.tab_amuse).performClick();
        idle();
        click(center, entry);
    }

    /** the PNG of a screen, to look at (target/screens/wallet-NAME.png) */
    static void snapshot(Activity activity, String name) throws Exception {
        snap(activity, new File("target/screens/wallet-" + name + ".png"));
    }

    /** the PNG of a dialog's window (target/screens/wallet-NAME.png) */
    static void snapshot(Dialog dialog, String name) throws Exception {
        View root = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/screens/wallet-" + name + ".png");
        png.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** the digits typed one by one into the six pay-password boxes under root */
    static void typePassword(View root, String digits) {
        EditText box = (EditText) root.findViewById(R.id.pwd_1);
        for (char c : digits.toCharArray()) {
            box.setText(String.valueOf(c));
        }
        idle();
    }

    /** the code the stand-in last sent to the user's phone, as the phone receives it */
    static String smsCode(String uid) throws Exception {
        String answer = control("/backend/wallet_code?uid=" + uid);
        assertTrue(answer, answer.contains("<code>0</code>"));
        return answer.replaceAll("(?s).*<data>([0-9]+)</data>.*", "$1");
    }

    /** the toast that shows within millis, after clearing the last one */
    static String toastAfter(Runnable action, long millis) throws InterruptedException {
        ShadowToast.reset();
        action.run();
        return waitForToast(millis);
    }

    /** what a finished activity hands back to the one that started it for a result */
    static void deliverResult(Activity from, Activity to, Intent started) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** the latest dialog once it shows and holds a view of this id */
    static Dialog dialogWith(int id) throws InterruptedException {
        long end = System.currentTimeMillis() + LOADED;
        Dialog d = ShadowDialog.getLatestDialog();
        while ((d == null || !d.isShowing() || d.findViewById(id) == null) && System.currentTimeMillis() < end) {
            idleFor(100);
            d = ShadowDialog.getLatestDialog();
        }
        assertTrue("no dialog shows " + id, d != null && d.isShowing() && d.findViewById(id) != null);
        return d;
    }

    static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    /** job 1: the wallet's balance as the stand-in keeps it, and the records screen it leads to */
    @Test
    public void walletShowsBalanceAndRecords() throws Exception {
        CenterActivity center = logIn("27001", "270001");
        openFromAmuse(center, "零钱");
        MyWalletActivity wallet = next(MyWalletActivity.class, 5000);
        waitForText(wallet, "￥100.00", 10000);
        snapshot(wallet, "mywallet");

        click(wallet, "红包记录");
        MyWalletRecordActivity records = next(MyWalletRecordActivity.class, 5000);
        String shown = waitForText(records, "钱包甲共收到", 10000);
        assertTrue(shown, shown.contains("收到的红包") && shown.contains("发出的红包") && shown.contains("0.00"));
        snapshot(records, "records");
    }

    /** job 2: a pay password set with the SMS code, then changed after the old one is verified */
    @Test
    public void payPasswordSetThenChanged() throws Exception {
        CenterActivity center = logIn("27002", "270002");
        openFromAmuse(center, "零钱");
        MyWalletActivity wallet = next(MyWalletActivity.class, 5000);
        waitForText(wallet, "￥20.00", 10000);
        wallet.findViewById(R.id.top_rightLy).performClick();
        idle();
        Dialog menu = latestDialog();
        assertEquals("设置支付密码", ((android.widget.TextView) menu.findViewById(R.id.wallet_t1)).getText().toString());
        menu.findViewById(R.id.rl_wallet_t1).performClick();
        GetCodeActivity getCode = next(GetCodeActivity.class, 5000);
        idleFor(1000);
        snapshot(getCode, "getcode");
        // a wrong code: the stand-in's message, and no next screen
        type(getCode, R.id.et_verifyNum, "000000".equals(smsCode("27002")) ? "111111" : "000000");
        String toast = toastAfter(click(getCode, R.id.bt_registerUser), 5000);
        assertEquals("验证码错误", toast);
        type(getCode, R.id.et_verifyNum, smsCode("27002"));
        getCode.findViewById(R.id.bt_registerUser).performClick();
        PswEditActivity set = next(PswEditActivity.class, 5000);
        typePassword(set.getWindow().getDecorView(), "246810");
        set.findViewById(R.id.button).performClick();
        waitForText(set, "请再次确认支付密码", 2000);
        typePassword(set.getWindow().getDecorView(), "246810");
        toast = toastAfter(click(set, R.id.button), 5000);
        assertEquals("设置支付密码成功", toast);
        assertTrue(set.isFinishing());

        // the wallet now says a password is set: its menu changes it
        openFromAmuse(center, "零钱");
        wallet = next(MyWalletActivity.class, 5000);
        waitForText(wallet, "￥20.00", 10000);
        wallet.findViewById(R.id.top_rightLy).performClick();
        idle();
        menu = latestDialog();
        assertEquals("修改支付密码", ((android.widget.TextView) menu.findViewById(R.id.wallet_t1)).getText().toString());
        menu.findViewById(R.id.rl_wallet_t1).performClick();
        PswEditActivity change = next(PswEditActivity.class, 5000);
        snapshot(change, "pswedit");
        typePassword(change.getWindow().getDecorView(), "111111");
        toast = toastAfter(click(change, R.id.button), 5000);
        assertEquals("支付密码错误", toast);
        typePassword(change.getWindow().getDecorView(), "246810");
        change.findViewById(R.id.button).performClick();
        waitForText(change, "请设置新支付密码用于钱包支付", 5000);
        typePassword(change.getWindow().getDecorView(), "135246");
        change.findViewById(R.id.button).performClick();
        typePassword(change.getWindow().getDecorView(), "135246");
        toast = toastAfter(click(change, R.id.button), 5000);
        assertEquals("修改支付密码成功", toast);
    }

    /** job 3: a card bound with the SMS code from the bank list, listed, then unbound with the pay password */
    @Test
    public void bankCardBoundListedAndUnbound() throws Exception {
        CenterActivity center = logIn("27003", "270003");
        openFromAmuse(center, "银行卡");
        BindBankMainActivity cards = next(BindBankMainActivity.class, 5000);
        idleFor(500);
        assertFalse(texts(cards.getWindow().getDecorView()).contains("建设银行"));
        // the list's footer button (its id is 1)
        cards.findViewById(1).performClick();
        Intent bindIntent = nextStarted(LOADED);
        assertNotNull(bindIntent);
        BindBankActivity bind = Robolectric.buildActivity(BindBankActivity.class, bindIntent).setup().get();
        type(bind, R.id.bankname, "钱包丙");
        type(bind, R.id.bankno, "6227003300449988");
        // no bank chosen yet: the screen's own message
        String toast = toastAfter(click(bind, R.id.button), 2000);
        assertEquals("请选择开户行", toast);
        bind.findViewById(R.id.type).performClick();
        Intent listIntent = nextStarted(LOADED);
        BankListActivity banks = Robolectric.buildActivity(BankListActivity.class, listIntent).setup().get();
        waitForText(banks, "建设银行", 10000);
        snapshot(banks, "banklist");
        click(banks, "建设银行");
        deliverResult(banks, bind, listIntent);
        waitForText(bind, "建设银行   储蓄卡", 2000);
        ((CheckBox) bind.findViewById(R.id.checkbox)).setChecked(true);
        snapshot(bind, "bindbank");
        bind.findViewById(R.id.button).performClick();
        Intent codeIntent = nextStarted(LOADED);
        GetCodeActivity getCode = Robolectric.buildActivity(GetCodeActivity.class, codeIntent).setup().get();
        idleFor(1000);
        type(getCode, R.id.et_verifyNum, smsCode("27003"));
        toast = toastAfter(click(getCode, R.id.bt_registerUser), 5000);
        assertEquals("绑定成功", toast);
        deliverResult(getCode, bind, codeIntent);
        deliverResult(bind, cards, bindIntent);
        String shown = waitForText(cards, "建设银行", 10000);
        assertTrue(shown, shown.contains("9988"));
        snapshot(cards, "bankmain");

        // unbind: the row's menu, the pay password; the list no longer holds it
        click(cards, "建设银行");
        latestDialog().findViewById(R.id.rl_wallet_t1).performClick();
        Intent pswIntent = nextStarted(LOADED);
        PswEditActivity psw = Robolectric.buildActivity(PswEditActivity.class, pswIntent).setup().get();
        typePassword(psw.getWindow().getDecorView(), "246801");
        toast = toastAfter(click(psw, R.id.button), 5000);
        assertEquals("解除绑定成功", toast);
        deliverResult(psw, cards, pswIntent);
        long end = System.currentTimeMillis() + LOADED;
        while (texts(cards.getWindow().getDecorView()).contains("建设银行") && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertFalse(texts(cards.getWindow().getDecorView()).contains("建设银行"));
    }

    /** job 4: a withdrawal to the bound card lowers the balance; more than the balance is refused */
    @Test
    public void withdrawalLowersBalance() throws Exception {
        CenterActivity center = logIn("27004", "270004");
        openFromAmuse(center, "零钱");
        MyWalletActivity wallet = next(MyWalletActivity.class, 5000);
        waitForText(wallet, "￥200.00", 10000);
        click(wallet, "提现");
        WithdrawalsActivity withdraw = next(WithdrawalsActivity.class, 5000);
        waitForText(withdraw, "工商银行 储蓄卡 (2233)", 10000);
        waitForText(withdraw, "当前余额：200.00元", 1000);
        type(withdraw, R.id.withdrawmoney, "250");
        String toast = toastAfter(click(withdraw, R.id.button), 2000);
        assertEquals("最多只能提现200.00元", toast);
        type(withdraw, R.id.withdrawmoney, "50");
        withdraw.findViewById(R.id.button).performClick();
        idle();
        snapshot(withdraw, "withdrawals");
        typePassword(latestDialog().getWindow().getDecorView(), "112233");
        WithdrawalsResultActivity result = next(WithdrawalsResultActivity.class, 5000);
        waitForText(result, "50", 1000);
        snapshot(result, "withdrawals-result");

        openFromAmuse(center, "零钱");
        wallet = next(MyWalletActivity.class, 5000);
        waitForText(wallet, "￥150.00", 10000);
    }

    /**
     * job 5, the receiving side: a red packet another client sends (the stand-in's control) comes
     * into the chat; its row opens it, the receiver takes it and sees who got what; the balance,
     * the records and the ranking show it
     */
    @Test
    public void redPacketTakenByReceiver() throws Exception {
        CenterActivity center = logIn("27006", "270006");
        String answer = control("/backend/wallet_hongbao?uid=27013&mid=27006&mtype=2&type=1&nob=1&money=6.66&title="
                + URLEncoder.encode("恭喜发财", "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
        waitForRow(center, "27013", "[ID红包] 恭喜发财", 15000);
        click(center, "[ID红包] 恭喜发财");
        SendMsgActivity chat = next(SendMsgActivity.class, 5000);
        waitForText(chat, "恭喜发财", 10000);
        snapshot(chat, "chat-hongbao");
        viewShowing(chat, R.id.wallet_ly, "恭喜发财").performClick();
        Dialog open = dialogWith(R.id.desc);
        assertEquals("给你发了一个红包", ((TextView) open.findViewById(R.id.desc)).getText().toString());
        snapshot(open, "open-dialog");
        open.findViewById(R.id.wallet_grab).performClick();
        RecieveWalletActivity got = next(RecieveWalletActivity.class, 10000);
        String shown = waitForText(got, "6.66", 10000);
        assertTrue(shown, shown.contains("红包友"));
        snapshot(got, "recieve");

        // the list's footer link, scrolled to (AppDriver.click would pick the footer as a list row)
        ListView list = ((PullToRefreshListView) got.findViewById(R.id.listview)).getRefreshableView();
        list.setSelection(list.getCount() - 1);
        viewShowing(got, View.NO_ID, "查看排行榜").performClick();
        TopWalletActivity top = next(TopWalletActivity.class, 5000);
        shown = waitForText(top, "我共抢了1个红包", 10000);
        snapshot(top, "top");

        openFromAmuse(center, "零钱");
        MyWalletActivity wallet = next(MyWalletActivity.class, 5000);
        waitForText(wallet, "￥16.66", 10000);
        click(wallet, "红包记录");
        MyWalletRecordActivity records = next(MyWalletRecordActivity.class, 5000);
        shown = waitForText(records, "6.66", 10000);
        assertTrue(shown, shown.contains("红包友"));
    }

    /** the item of the chat's "+" panel (AddFragment's grid) that shows just this title */
    static void panelItem(SendMsgActivity chat, String title) throws InterruptedException {
        long end = System.currentTimeMillis() + LOADED;
        while (chat.findViewById(R.id.gv_selection) == null && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        GridView grid = (GridView) chat.findViewById(R.id.gv_selection);
        assertNotNull("the panel did not open", grid);
        for (int i = 0; i < grid.getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (texts(item).trim().equals(title)) {
                grid.performItemClick(item, i, grid.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no panel item " + title);
    }

    /** forgets the activities started so far */
    static void drainStarted() {
        idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            idle();
        }
    }

    /** waits until the hub's message list holds fid's conversation with this last content */
    static void waitForRow(CenterActivity center, String fid, String content, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.max(millis, LOADED);
        while (System.currentTimeMillis() < end) {
            idle();
            for (MsgViewEntity e : center.noticeF.getList()) {
                if (fid.equals(e.getFid()) && content.equals(e.getContent())) {
                    waitForFriend(fid); // the chat the row opens needs the sender (or discussion)
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no row " + fid + " " + content);
    }

    /**
     * job 5, the sending side: a red packet of random amounts shared among a discussion's members,
     * from the wallet's home, paid from the balance with the pay password; a member takes one (as
     * from another client): the sender's chat with the discussion says so; the sent records show it
     */
    @Test
    public void redPacketSentToDiscussion() throws Exception {
        CenterActivity center = logIn("27005", "270005");
        openFromAmuse(center, "钱包");
        MainWalletActivity home = next(MainWalletActivity.class, 5000);
        snapshot(home, "home");
        click(home, "拼手气红包");
        FriendRedirectActivity pick = next(FriendRedirectActivity.class, 5000);
        idleFor(500);
        snapshot(pick, "pick");
        click(pick, "红包群");
        SendWalletActivity send = next(SendWalletActivity.class, 5000);
        type(send, R.id.countET, "2");
        type(send, R.id.sumET, "10");
        type(send, R.id.titleET, "大家抢");
        waitForText(send, "10.00", 1000);
        snapshot(send, "send");
        send.findViewById(R.id.send).performClick();
        snapshot(dialogWith(R.id.pwd_1), "pay-dialog");
        String toast = toastAfter(new Runnable() {
            @Override
            public void run() {
                typePassword(latestDialog().getWindow().getDecorView(), "123123");
            }
        }, 5000);
        assertEquals("发送成功", toast);
        assertTrue(send.isFinishing());

        String answer = control("/backend/wallet_take?uid=27007");
        assertTrue(answer, answer.contains("<state>0</state>"));
        // the sender's chat with the discussion tells who took one
        waitForRow(center, "2701", "红包抢领取了你发的 红包", 15000);
        center.findViewById(R.id.tab_notice).performClick();
        idle();
        click(center, "红包抢领取了你发的 红包");
        SendMsgActivity chat = next(SendMsgActivity.class, 5000);
        waitForText(chat, "红包抢领取了你发的 红包", 10000);
        snapshot(chat, "chat-taken");
        openFromAmuse(center, "零钱");
        MyWalletActivity wallet = next(MyWalletActivity.class, 5000);
        waitForText(wallet, "￥490.00", 10000);
        click(wallet, "红包记录");
        MyWalletRecordActivity records = next(MyWalletRecordActivity.class, 5000);
        waitForText(records, "收到的红包", 5000);
        View sentTab = records.findViewById(R.id.wallet_tab_right_fy);
        sentTab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        String shown = waitForText(records, "1/2", 10000);
        assertTrue(shown, shown.contains("发出红包 1 个") && shown.contains("10.00"));
        snapshot(records, "records-sent");
    }

    /**
     * job 6: a transfer to a friend from the chat's panel, paid from the balance with the pay
     * password: the money is in the friend's balance and the chat's transfer row opens its detail
     */
    @Test
    public void transferToFriendAndItsDetail() throws Exception {
        CenterActivity center = logIn("27008", "270008");
        write("27009", "27008", "借我点钱");
        waitForRow(center, "27009", "借我点钱", 15000);
        click(center, "借我点钱");
        SendMsgActivity chat = next(SendMsgActivity.class, 5000);
        idleFor(500);
        drainStarted();
        // the "+" button opens the chat's panel of actions
        chat.findViewById(R.id.msg_add).performClick();
        panelItem(chat, "ID转账");
        TransferWalletActivity transfer = next(TransferWalletActivity.class, 5000);
        type(transfer, R.id.moneyET, "12.5");
        type(transfer, R.id.remarkET, "午饭钱");
        snapshot(transfer, "transfer");
        transfer.findViewById(R.id.sureBT).performClick();
        dialogWith(R.id.pwd_1);
        String toast = toastAfter(new Runnable() {
            @Override
            public void run() {
                typePassword(latestDialog().getWindow().getDecorView(), "808080");
            }
        }, 5000);
        assertEquals("付款成功", toast);
        assertTrue(transfer.isFinishing());
        assertEquals("17.50", balance("27009"));

        waitForText(chat, "午饭钱", 5000);
        viewShowing(chat, R.id.transfer_ly, "午饭钱").performClick();
        TransferDetailActivity detail = next(TransferDetailActivity.class, 5000);
        String shown = waitForText(detail, "￥12.50", 1000);
        assertTrue(shown, shown.contains("转账成功") && shown.contains("已转入收款乙的余额"));
        snapshot(detail, "transfer-detail");
        openFromAmuse(center, "零钱");
        MyWalletActivity wallet = next(MyWalletActivity.class, 5000);
        waitForText(wallet, "￥287.50", 10000);
    }

    /** the balance the stand-in keeps for uid */
    static String balance(String uid) throws Exception {
        String answer = control("/backend/wallet_balance?uid=" + uid);
        return answer.replaceAll("(?s).*<data>([0-9.]+)</data>.*", "$1");
    }

    /**
     * job 7: the user's own pay code names the user; scanning another's pay code (the camera's
     * frame shows it) opens the pay screen, paid from the balance: the payee's balance rises, and
     * the pay notice is listed
     */
    @Test
    public void payCodeShownAndScannedToPay() throws Exception {
        CenterActivity center = logIn("27011", "270011");
        openFromAmuse(center, "付款码");
        PayCodeActivity code = next(PayCodeActivity.class, 5000);
        ImageView qr = (ImageView) code.findViewById(R.id.iv_qrcode);
        String shown = decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertTrue(shown, shown.startsWith("http://m.paycode.example/?pay=27011&"));
        snapshot(code, "paycode");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the amuse tab's scan entry (ll_qrcode opens the scanner)
        center.findViewById(R.id.tab_amuse).performClick();
        idle();
        center.findViewById(R.id.ll_qrcode).performClick();
        CaptureActivity scan = next(CaptureActivity.class, 5000);
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.sv_preview);
        scan.surfaceCreated(preview.getHolder());
        showToCamera(scan, "http://m.paycode.example/?pay=27012&name=" + URLEncoder.encode("收款商户", "UTF-8")
                + "&header=&hdurl=");
        PayScanActivity pay = next(PayScanActivity.class, 10000);
        waitForText(pay, "收款商户", 1000);
        type(pay, R.id.et_number, "8.80");
        snapshot(pay, "payscan");
        pay.findViewById(R.id.b_pay).performClick();
        dialogWith(R.id.pwd_1);
        String toast = toastAfter(new Runnable() {
            @Override
            public void run() {
                typePassword(latestDialog().getWindow().getDecorView(), "111222");
            }
        }, 5000);
        assertEquals("付款成功", toast);
        assertEquals("8.80", balance("27012"));
        assertEquals("91.20", balance("27011"));

        // the payment's notice is in the user's 交易通知 (the amuse tab's 账单)
        openFromAmuse(center, "账单");
        PayNoticeActivity notices = next(PayNoticeActivity.class, 5000);
        waitForText(notices, "付款成功：转账给收款商户 8.80元", 5000);
        snapshot(notices, "paynotice");
    }

    /** the text of the QR code in the picture */
    static String decodeQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** the camera of the scanning screen sees a QR code of this text: one preview frame (its luminance) */
    static void showToCamera(CaptureActivity scan, String text) throws Exception {
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scan);
        assertNotNull("the camera is not open", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xff);
        int left = (size.width - side) / 2, top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                frame[(top + y) * size.width + left + x] = matrix.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        idleFor(500);
    }

    /**
     * job 8: a phone-bill top-up; through the pay SDK it stays unpaid (billing), from the balance
     * it succeeds and the balance drops
     */
    @Test
    public void phoneBillPaidFromBalanceNotBySdk() throws Exception {
        CenterActivity center = logIn("27010", "270010");
        openFromAmuse(center, "话费充值");
        PhoneBillActivity bill = next(PhoneBillActivity.class, 5000);
        idleFor(500);
        type(bill, R.id.contacts, "13800138000");
        waitForText(bill, "售价49.80", 10000);
        waitForText(bill, "移动", 5000);
        snapshot(bill, "phonebill");

        // the pay SDK: the wallet's dialog offers other ways; Alipay answers unpaid
        click(bill, "售价49.80");
        dialogWith(R.id.pay_type).findViewById(R.id.pay_type).performClick();
        idle();
        String toast = toastAfter(new Runnable() {
            @Override
            public void run() {
                latestDialog().findViewById(R.id.pay_type2).performClick();
            }
        }, 5000);
        assertEquals("支付失败", toast);
        assertEquals("60.00", balance("27010"));

        click(bill, "售价49.80");
        typePassword(dialogWith(R.id.pwd_1).getWindow().getDecorView(), "909090");
        PhoneBillSuccessActivity done = next(PhoneBillSuccessActivity.class, 10000);
        String shown = waitForText(done, "49.80元", 1000);
        assertTrue(shown, shown.contains("余额"));
        snapshot(done, "phonebill-success");
        assertEquals("10.20", balance("27010"));
    }

    /**
     * paying from the balance: more than the balance is refused in the pay dialog, a wrong pay
     * password by the stand-in, each with the code's message; the balance stays
     */
    @Test
    public void balancePayRefusedWhenShortOrWrongPassword() throws Exception {
        CenterActivity center = logIn("27014", "270014");
        write("27006", "27014", "在吗");
        waitForRow(center, "27006", "在吗", 15000);
        click(center, "在吗");
        SendMsgActivity chat = next(SendMsgActivity.class, 5000);
        chat.findViewById(R.id.msg_add).performClick();
        drainStarted();
        panelItem(chat, "红包");
        SendWalletActivity send = next(SendWalletActivity.class, 5000);
        type(send, R.id.sumET, "8");
        send.findViewById(R.id.send).performClick();
        Dialog choose = dialogWith(R.id.money_type1);
        snapshot(choose, "choose-dialog");
        assertEquals("钱包（剩余￥5.00）", ((TextView) choose.findViewById(R.id.money_type1)).getText().toString());
        String toast = toastAfter(click(choose, R.id.pay_type1), 2000);
        assertEquals("钱包余额不足", toast);
        choose.dismiss();

        type(send, R.id.sumET, "3");
        send.findViewById(R.id.send).performClick();
        dialogWith(R.id.pwd_1);
        toast = toastAfter(new Runnable() {
            @Override
            public void run() {
                typePassword(latestDialog().getWindow().getDecorView(), "000000");
            }
        }, 5000);
        assertEquals("支付密码错误", toast);
        assertFalse(send.isFinishing());
        assertEquals("5.00", balance("27014"));
    }

    /** a discussion's red packet all taken by others: opening it says so, and who got it shows */
    @Test
    public void redPacketAllTakenSaysSo() throws Exception {
        CenterActivity center = logIn("27006", "270006");
        String answer = control("/backend/wallet_hongbao?uid=27013&mid=2702&mtype=1&type=2&nob=1&allmoney=1.00&title="
                + URLEncoder.encode("手慢无", "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
        answer = control("/backend/wallet_take?uid=27007");
        assertTrue(answer, answer.contains("<state>0</state>"));
        // the row ends with who took it
        waitForRow(center, "2702", "红包抢领取了红包友发的 红包", 15000);
        click(center, "红包抢领取了红包友发的 红包");
        SendMsgActivity chat = next(SendMsgActivity.class, 5000);
        viewShowing(chat, R.id.wallet_ly, "手慢无").performClick();
        Dialog open = dialogWith(R.id.desc);
        assertEquals("发了一个红包，金额随机", ((TextView) open.findViewById(R.id.desc)).getText().toString());
        assertEquals("手慢了，红包派完了", ((TextView) open.findViewById(R.id.title)).getText().toString());
        open.findViewById(R.id.wallet_record).performClick();
        RecieveWalletActivity got = next(RecieveWalletActivity.class, 5000);
        String shown = waitForText(got, "红包抢", 10000);
        assertTrue(shown, shown.contains("1.00"));
    }

    /** a red packet sent to a discussion and not yet taken: the sent records say none is taken, not all */
    @Test
    public void sentRedPacketNotTakenSaysSoInRecords() throws Exception {
        CenterActivity center = logIn("27013", "270013");
        String answer = control("/backend/wallet_hongbao?uid=27013&mid=2702&mtype=1&type=1&nob=2&money=1.00&title="
                + URLEncoder.encode("还没人抢", "UTF-8"));
        assertTrue(answer, answer.contains("<code>0</code>"));
        openFromAmuse(center, "零钱");
        MyWalletActivity wallet = next(MyWalletActivity.class, 5000);
        click(wallet, "红包记录");
        MyWalletRecordActivity records = next(MyWalletRecordActivity.class, 5000);
        waitForText(records, "收到的红包", 5000);
        View sentTab = records.findViewById(R.id.wallet_tab_right_fy);
        sentTab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        String shown = waitForText(records, "0/2", 10000);
        assertTrue(shown, shown.contains("已领取0/2个") && !shown.contains("已领完0/2个"));
    }

    /** a random red packet's share may not pass 200 yuan: 205 yuan in one packet is refused with the screen's message */
    @Test
    public void redPacketOverPerPacketLimitRefused() throws Exception {
        CenterActivity center = logIn("27005", "270005");
        openFromAmuse(center, "钱包");
        MainWalletActivity home = next(MainWalletActivity.class, 5000);
        click(home, "拼手气红包");
        FriendRedirectActivity pick = next(FriendRedirectActivity.class, 5000);
        idleFor(500);
        click(pick, "红包群");
        SendWalletActivity send = next(SendWalletActivity.class, 5000);
        type(send, R.id.countET, "1");
        type(send, R.id.sumET, "205");
        idle();
        String shown = texts(send.getWindow().getDecorView());
        assertTrue(shown, shown.contains("单个红包金额不可超过200元"));
        assertFalse(send.findViewById(R.id.send).isEnabled());
    }

    /** a phone number pasted into the pay-password boxes is refused; the password typed after it goes on */
    @Test
    public void pastedNumberInPayPasswordRefused() throws Exception {
        CenterActivity center = logIn("27001", "270001");
        openFromAmuse(center, "零钱");
        MyWalletActivity wallet = next(MyWalletActivity.class, 5000);
        waitForText(wallet, "￥100.00", 10000);
        wallet.findViewById(R.id.top_rightLy).performClick();
        idle();
        latestDialog().findViewById(R.id.rl_wallet_t1).performClick();
        PswEditActivity change = next(PswEditActivity.class, 5000);
        type(change, R.id.pwd_1, "13927000001");
        typePassword(change.getWindow().getDecorView(), "135790");
        change.findViewById(R.id.button).performClick();
        waitForText(change, "请设置新支付密码用于钱包支付", 5000);
    }

    /** a click on the view of this id in a dialog, as a Runnable for toastAfter */
    static Runnable click(final Dialog dialog, final int id) {
        return new Runnable() {
            @Override
            public void run() {
                dialog.findViewById(id).performClick();
            }
        };
    }

    /** the visible view of this id under the activity that shows text (View.NO_ID: the text view showing just text) */
    static View viewShowing(Activity activity, int id, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + LOADED;
        View v;
        while ((v = findShowing(activity, id, text)) == null && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        if (v == null) {
            throw new AssertionError("no view shows " + text + " in:\n" + texts(activity.getWindow().getDecorView()));
        }
        return v;
    }

    private static View findShowing(Activity activity, int id, String text) {
        List<View> all = new ArrayList<View>();
        all.add(activity.getWindow().getDecorView());
        for (int n = 0; n < all.size(); n++) {
            View v = all.get(n);
            boolean match = id == View.NO_ID ? v instanceof TextView && text.equals(((TextView) v).getText().toString())
                    : v.getId() == id && texts(v).contains(text);
            if (match && v.getVisibility() == View.VISIBLE) {
                return v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    all.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }

    /** a click on the view of this id, as a Runnable for toastAfter */
    static Runnable click(final Activity activity, final int id) {
        return new Runnable() {
            @Override
            public void run() {
                activity.findViewById(id).performClick();
            }
        };
    }
}
