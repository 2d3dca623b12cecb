/*
 * Reads the img_path value from an upload reply's XML into a field that callers read with
 * getImg_path. The loop starts at the parser's current event and stops at the closing xml tag, the
 * document end, or a printed exception.
 */
package com.id10000.httpCallback;

import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.MD5;
import com.id10000.frame.net.data.resp.HttpConnectionCallback;

import org.xmlpull.v1.XmlPullParser;

public class PhotoUploadResp implements HttpConnectionCallback {
    private String img_path;
    private FinalDb fd;
    private String fid;
    private String uid;
    private String tempId;
    private String filename;
    private String filesize;

    public PhotoUploadResp(String uid, String fid, String tempId, String filename, String filesize, FinalDb fd) {
        this.uid = uid;
        this.fid = fid;
        this.tempId = tempId;
        // The stored name is not the given one. It keeps the first 12 characters of the MD5
        // helper's output for the name plus the current time in milliseconds, then adds .jpg,
        // giving a 16-character name that changes with the time.
        this.filename = MD5.GetMD5Code(filename + System.currentTimeMillis()).substring(0, 12) + ".jpg";
        this.filesize = filesize;
        this.fd = fd;
    }

    @SuppressWarnings("unused")
    @Override
    public void httpCallBack(XmlPullParser xmlPullParser) {
        try {
            while (xmlPullParser != null && xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = xmlPullParser.getName();
                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    if ("img_path".equals(tempName)) {
                        setImg_path(xmlPullParser.nextText());
                    }
                }

                if (xmlPullParser.getEventType() == XmlPullParser.END_TAG && "xml".equals(tempName)) {
                    return;
                }
                xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

}
