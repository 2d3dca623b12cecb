package com.id10000.frame.pay.aplipay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.id10000.frame.pay.aplipay.listener.AliPayResultListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlipayTest {

    @Test
    public void unpaidOrderIsReportedAsFailureOnTheMainThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<String>();
        final Thread main = Thread.currentThread();
        AliPayResultListener listener = new AliPayResultListener() {
            @Override
            public void success() {
                calls.add("success");
            }

            @Override
            public void fail(String msg) {
                calls.add((Thread.currentThread() == main ? "main:" : "worker:") + msg);
            }
        };

        new Alipay(activity, listener).pay("转账", "转账", "10.00", "201612170001",
                "http://127.0.0.1/notify");

        // Alipay's pay call runs on a worker thread; its answer is posted to the main looper.
        for (int i = 0; i < 500 && calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[main:支付失败]", calls.toString());
    }
}
