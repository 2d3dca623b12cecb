package com.id10000.frame.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.id10000.backend.Backend;
import com.id10000.frame.common.MD5;
import com.id10000.frame.jni.entity.MsgSend;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.net.data.UDPCallback;
import com.id10000.frame.xutils.http.RequestParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The message channel: Liblksjni (native side served by the shadow in stubs/robolectric) against
 * the backend stand-in, started in-process on a free port. Replies come back through
 * LiblksjniCallBack and UdpCallBack as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class LiblksjniChannelTest {

    private Backend backend;
    private String host;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        host = "127.0.0.1:" + backend.getPort();
        String server = "127.0.0.1," + backend.getPort() + ",";
        Liblksjni.getInstance().lksudpinitserver(server + server + server);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** what one UDPCallback was told */
    static class Recorder extends UDPCallback {
        volatile boolean done;
        String result;
        int failStatus = -1;
        boolean onMain;

        @Override
        public void success(String strparam) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            result = strparam;
            done = true;
        }

        @Override
        public void fail() {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            failStatus = 0;
            done = true;
        }

        @Override
        public void fail(int flt, String strparam) {
            failStatus = flt;
            result = strparam;
            done = true;
        }
    }

    private static void await(Recorder r) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!r.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", r.done);
    }

    @Test
    public void requestOverCommand12000ReachesTheCallbackOfItsType() throws Exception {
        Recorder r = new Recorder();
        Liblksjni.setBackMap(14, r);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("uid", "10001");
        params.addQueryStringParameter("v", "0.9");
        Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, 14, 14,
                host, URI.getUdpUrl(URI.Address.GETCLIENTVERSION), 0));
        await(r);

        assertTrue(r.onMain);
        assertTrue(r.result, r.result.startsWith("<"));
        assertTrue(r.result, r.result.contains("<version>1.0</version>"));
        assertTrue(r.result, r.result.contains("<update>1</update>"));
        assertNull(Liblksjni.getBackMap(14));
    }

    @Test
    public void failedRequestReachesFail() throws Exception {
        Recorder r = new Recorder();
        Liblksjni.setBackMap(99, r);
        Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(new RequestParams(), 99, 99,
                host, "noSuchMethod", 0));
        await(r);

        assertEquals(0, r.failStatus);
        assertTrue(r.onMain);
        assertNull(Liblksjni.getBackMap(99));
    }

    private Recorder login(String account, String password) throws Exception {
        Recorder r = new Recorder();
        MsgSend entity = new MsgSend();
        entity.callback2 = r;
        Liblksjni.callbacklist.put("11000", entity);
        Liblksjni.getInstance().lksudprequest(11000, "0," + account + ",2,1,0,0," + password + ",mac,,test");
        await(r);
        return r;
    }

    @Test
    public void logInAnswersTheUserForLoginResp() throws Exception {
        Recorder r = login("10001", MD5.GetMD5Code("123456"));

        assertEquals(-1, r.failStatus);
        assertTrue(r.result, r.result.contains("<nickname>张三</nickname>"));
        assertTrue(r.result, r.result.contains("<sync_value>"));
        assertEquals(1, backend.store.users.get("10001").loginState);
        assertNull(Liblksjni.callbacklist.get("11000"));
    }

    @Test
    public void logInWithAWrongPasswordAnswersLoginFail() throws Exception {
        Recorder r = login("10001", MD5.GetMD5Code("wrong"));

        assertEquals(110002, r.failStatus);
        assertTrue(r.result, r.result.contains("<err>1002</err>"));
    }
}
