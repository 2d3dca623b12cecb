package com.id10000.httpCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Xml;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SetLoginStatRespTest {

    private static XmlPullParser parser(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    @Test
    public void readsCodeAndMsgUpToTheClosingXmlTag() throws Exception {
        SetLoginStatResp resp = new SetLoginStatResp();
        resp.httpCallBack(parser("<xml><code>0</code><msg>ok</msg></xml><code>9</code>"));
        assertEquals("0", resp.getCode());
        assertEquals("ok", resp.getMsg());
    }

    @Test
    public void brokenReplyKeepsWhatWasRead() throws Exception {
        SetLoginStatResp resp = new SetLoginStatResp();
        resp.httpCallBack(parser("<xml><code>1</code><msg>"));
        assertEquals("1", resp.getCode());
        assertNull(resp.getMsg());
    }
}
