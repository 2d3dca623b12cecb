package com.id10000.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.id10000.R;
import com.id10000.ui.AppDriver;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.wallet.setting.BankListActivity;
import com.id10000.ui.wallet.setting.BindBankActivity;
import com.id10000.ui.wallet.setting.BindBankMainActivity;
import com.id10000.ui.wallet.setting.GetCodeActivity;
import com.id10000.ui.wallet.setting.PswEditActivity;
import com.id10000.ui.wallet.setting.WithdrawalsActivity;
import com.id10000.ui.wallet.setting.WithdrawalsResultActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The wallet's jobs, from the hub's amuse tab, against the stand-in (WalletApi, seed-wallet.properties):
 * each test logs in as its own seeded user, so what one changes no other reads.
 */
public class WalletTest extends AppDriver {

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
        Intent bindIntent = nextStarted(5000);
        assertNotNull(bindIntent);
        BindBankActivity bind = Robolectric.buildActivity(BindBankActivity.class, bindIntent).setup().get();
        type(bind, R.id.bankname, "钱包丙");
        type(bind, R.id.bankno, "6227003300449988");
        // no bank chosen yet: the screen's own message
        String toast = toastAfter(click(bind, R.id.button), 2000);
        assertEquals("请选择开户行", toast);
        bind.findViewById(R.id.type).performClick();
        Intent listIntent = nextStarted(5000);
        BankListActivity banks = Robolectric.buildActivity(BankListActivity.class, listIntent).setup().get();
        waitForText(banks, "建设银行", 10000);
        snapshot(banks, "banklist");
        click(banks, "建设银行");
        deliverResult(banks, bind, listIntent);
        waitForText(bind, "建设银行   储蓄卡", 2000);
        ((CheckBox) bind.findViewById(R.id.checkbox)).setChecked(true);
        snapshot(bind, "bindbank");
        bind.findViewById(R.id.button).performClick();
        Intent codeIntent = nextStarted(5000);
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
        Intent pswIntent = nextStarted(5000);
        PswEditActivity psw = Robolectric.buildActivity(PswEditActivity.class, pswIntent).setup().get();
        typePassword(psw.getWindow().getDecorView(), "246801");
        toast = toastAfter(click(psw, R.id.button), 5000);
        assertEquals("解除绑定成功", toast);
        deliverResult(psw, cards, pswIntent);
        long end = System.currentTimeMillis() + 10000;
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
