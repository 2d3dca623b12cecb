/*
 * Routes comma-separated UDP result strings of the form "state,guid,type,..." to their handlers.
 * cmdInterface parses the first three fields. Type 49 goes straight to customerSendMsgCallBack on
 * the calling thread. Every other type is posted to the UI thread, where the callback registered
 * in Liblksjni for that type gets the payload on success or fail() otherwise, and the registration
 * is then removed. cmdRead handles results shaped "state,fid,type,msgid": on success it queues
 * request 11012 while the app is online, and on failure it deletes the matching CmdReadEntity
 * rows.
 */
package com.id10000.frame.jni.callback;

import android.content.Intent;
import android.text.TextUtils;

import com.id10000.PhoneApplication;
import com.id10000.db.entity.CmdReadEntity;
import com.id10000.db.entity.CustomerMsgEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.UDPCallback;
import com.id10000.httpCallback.CustomerMsgUdpResp;

import java.io.StringReader;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UdpCallBack {
    /**
     * Shared instance, created on first call to getInstance and kept for the life of the process.
     */
    public static UdpCallBack udpCallBack;

    public static UdpCallBack getInstance() {
        if (udpCallBack == null) {
            udpCallBack = new UdpCallBack();
        }
        return udpCallBack;
    }


    /**
     * Udp请求的回掉
     */
    public void cmdInterface(final String strParam, FinalDb db) {
        // Needs at least three fields with numeric first, second and third values; otherwise the
        // index or parse exception reaches the caller uncaught.
        final String[] params = strParam.split(",");
        final int state = Integer.parseInt(params[0]);//是否成功
        final long guid = Long.parseLong(params[1]);
        final int udpType = Integer.parseInt(params[2]);
        // Type 49 skips the back-map lookup entirely, so no callback registered under 49 is ever
        // invoked or removed here.
        if (udpType == 49) {
            customerSendMsgCallBack(state, guid, params, db);
        } else {
            PhoneApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UDPCallback udpCallback = Liblksjni.getBackMap(udpType);
                    if (udpCallback != null) {
                        if (state == 0) {
                            try {
                                // The payload starts at the first "{" only when that brace sits at
                                // index 1 to 13; otherwise it starts at the first "<". Example:
                                // "0,123,7,{..}" has "{" at index 8, so the JSON from there is
                                // passed on. If neither character exists, substring(-1) throws and
                                // the catch swallows it.
                                if (strParam.indexOf("{") < 14 && strParam.indexOf("{") > 0) {
                                    udpCallback.success(strParam.substring(strParam.indexOf("{"), strParam.length()));
                                } else {
                                    udpCallback.success(strParam.substring(strParam.indexOf("<"), strParam.length()));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On a nonzero state, the UDP address for this type is logged before
                            // the handler's fail() is called.
                            PhoneApplication.getInstance().errorLogUdp(0, 0, 0, 0, URI.getUdpUrl(URI.Address.getAddress(udpType)),
                                    99, 1, StringUtils.getUid());
                            udpCallback.fail();
                        }
                    }
                    // Removed after the result is handled, or when no callback was found, so a
                    // later response of this type reaches a callback only if one is registered
                    // again.
                    Liblksjni.deleteBackMap(udpType);
                }
            });
        }

    }

    /**
     * 在线客服图文udp回调
     */
    public void customerSendMsgCallBack(int state, long guid, String[] params, FinalDb db) {

        if (state == 0) {
            try {
                // Everything from the fourth field on is XML, handed to CustomerMsgUdpResp together with this guid.
                String xml = TextUtils.join(",", Arrays.copyOfRange(params, 3, params.length));
                XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();//创建新的 xmlpullParser
                XmlPullParser parser = xmlPullParserFactory.newPullParser();
                parser.setInput(new StringReader(xml));
                // A parse failure is only printed, so bad XML produces neither a failure update
                // nor the broadcast below.
                CustomerMsgUdpResp customerMsgResp = new CustomerMsgUdpResp(guid, db);
                customerMsgResp.httpCallBack(parser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //发送失败
            CustomerMsgEntity m = new CustomerMsgEntity();
            m.setId(guid);
            m.setSuccess("false");
            try {
                db.update(m);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //发送广播
            Intent intent2 = new Intent();
            intent2.setAction("com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever");

            // Receivers of this action read the "type" extra; "10" is what the failure path sends.
            intent2.putExtra("type", "10");

            PhoneApplication.getInstance().sendBroadcast(intent2);

        }

    }


    /**
     * Expects "state,fid,type,msgid"; type and msgid must parse as int.
     */
    public void cmdRead(String strParam, FinalDb db) {
        String[] params = strParam.split(",");
        final int state = Integer.parseInt(params[0]);//是否成功

        final String fid = params[1];
        final int type = Integer.parseInt(params[2]);
        final int msgid = Integer.parseInt(params[3]);
        if (state == 0) {
            // The payload keeps a trailing comma: fid "abc", type 2, msgid 5 gives "abc,2,5,".
            final StringBuffer sb = new StringBuffer();
            sb.append(fid).append(",");
            sb.append(type).append(",");
            sb.append(msgid).append(",");
            final String val = sb.toString();
            String linestate = PhoneApplication.getInstance().getLinestate();
            // When the line state is anything but "upline", the success result is dropped without
            // sending or deleting.
            if (StringUtils.isNotEmpty(linestate) && linestate.equals("upline")) {
                // Queued on Liblksjni.sendExecutor so the request runs off the calling thread.
                Liblksjni.sendExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        Liblksjni.getInstance().lksudprequest(11012, val);

                    }
                });
            }

        } else {
            // 转义单引号，防止拼接的 SQL 被破坏
            db.deleteByWhere(CmdReadEntity.class, "uid='" + StringUtils.getUid() + "' and fid='" + fid.replace("'", "''") + "' and type=" + type + " and msgid=" + msgid);
        }


    }
}
