/*
 * Callback handed an XmlPullParser over a response; parser and I/O errors pass back to whoever
 * invokes it.
 */
package com.id10000.frame.net.data.resp;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 网络请求回调
 */
public interface HttpConnectionCallback {
	public void httpCallBack(XmlPullParser xppFailure)
			throws XmlPullParserException, IOException;
}
