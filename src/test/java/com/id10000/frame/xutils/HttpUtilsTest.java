package com.id10000.frame.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.id10000.backend.Backend;
import com.id10000.backend.Store;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.httpCallback.SetLoginStatResp;
import com.id10000.httpCallback.register.SendRegistVerifyMsgResp;

import java.io.StringReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * HttpUtils against the backend stand-in, started in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpUtilsTest {

    private Backend backend;
    private String base;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        base = "http://127.0.0.1:" + backend.getPort() + "/api";
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** what one request called back, on the main thread */
    static class Recorder extends RequestCallBack<String> {
        boolean started, done, cancelled, onMain;
        String result;
        HttpException error;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onCancelled() {
            cancelled = true;
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            result = responseInfo.result;
            done = true;
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            this.error = error;
            done = true;
        }
    }

    private static void await(Recorder r) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!r.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", r.done);
    }

    private static XmlPullParser parser(String xml) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    @Test
    public void getSendsQueryParametersAndSetLoginStatRespReadsTheAnswer() throws Exception {
        Store.Session session = backend.store.newSession("10001", null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("channel", session.token);
        params.addQueryStringParameter("uid", "10001");
        params.addQueryStringParameter("login_type", "2");
        params.addQueryStringParameter("login_state", "7");
        Recorder r = new Recorder();
        new HttpUtils().send(HttpRequest.HttpMethod.GET, base + "/setLoginStat", params, r);
        await(r);

        assertTrue(r.started);
        assertTrue(r.onMain);
        SetLoginStatResp resp = new SetLoginStatResp();
        resp.httpCallBack(parser(r.result));
        assertEquals("0", resp.getCode());
        assertEquals(7, backend.store.users.get("10001").loginState);
    }

    @Test
    public void cookieHeaderCarriesTheSession() throws Exception {
        Store.Session session = backend.store.newSession("10002", null);
        RequestParams params = new RequestParams();
        params.addHeader("Cookie", "sid=" + session.token);
        params.addQueryStringParameter("uid", "10002");
        params.addQueryStringParameter("login_state", "6");
        Recorder r = new Recorder();
        new HttpUtils().send(HttpRequest.HttpMethod.GET, base + "/setLoginStat", params, r);
        await(r);

        SetLoginStatResp resp = new SetLoginStatResp();
        resp.httpCallBack(parser(r.result));
        assertEquals("0", resp.getCode());
        assertEquals(6, backend.store.users.get("10002").loginState);
    }

    @Test
    public void postSendsBodyParametersAndSendRegistVerifyMsgRespReadsTheAnswer() throws Exception {
        RequestParams params = new RequestParams();
        params.addBodyParameter("tplid", "1");
        params.addBodyParameter("code", "13900000009");
        params.addBodyParameter("check", "1");
        Recorder r = new Recorder();
        new HttpUtils().send(HttpRequest.HttpMethod.POST, base + "/sendMessage", params, r);
        await(r);

        assertTrue(new SendRegistVerifyMsgResp().httpCallBack(parser(r.result)));
        assertTrue(backend.store.verifyCodes.containsKey("13900000009"));
    }

    @Test
    public void postForARegisteredPhoneIsRefused() throws Exception {
        RequestParams params = new RequestParams();
        params.addBodyParameter("code", "13800000001");
        params.addBodyParameter("check", "1");
        Recorder r = new Recorder();
        new HttpUtils().send(HttpRequest.HttpMethod.POST, base + "/sendMessage", params, r);
        await(r);

        SendRegistVerifyMsgResp resp = new SendRegistVerifyMsgResp();
        assertFalse(resp.httpCallBack(parser(r.result)));
        assertEquals("1009", resp.getCode());
    }

    @Test
    public void serverErrorStatusReachesOnFailureWithItsCode() throws Exception {
        Recorder r = new Recorder();
        new HttpUtils().send(HttpRequest.HttpMethod.GET, base + "/noSuchEndpoint", new RequestParams(), r);
        await(r);

        assertNull(r.result);
        assertTrue(r.onMain);
        assertEquals(404, r.error.getExceptionCode());
    }

    @Test
    public void cancelledRequestCallsOnCancelledAndNothingElse() throws Exception {
        Recorder r = new Recorder();
        HttpHandler<String> handler = new HttpUtils().send(HttpRequest.HttpMethod.GET, base + "/getCfg", new RequestParams(), r);
        handler.cancel();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(handler.isCancelled());
        assertTrue(r.cancelled);
        assertFalse(r.done);
        assertFalse(r.started);
    }
}
