/*
 * Mutable holder for one outgoing UDP request: target, payload, URL, an HTTP-style or UDP
 * callback, and progress, state and retry counters.
 */
package com.id10000.frame.jni.entity;

import com.id10000.frame.net.data.UDPCallback;
import com.id10000.frame.xutils.http.callback.RequestCallBack;

/**
 *  Udp发起请求参数
 */
public class MsgSend {
    public int type;
    public String fid;
    public String guid;
    public String msg;
    public String url;
    public RequestCallBack<String> callback;
    public UDPCallback callback2;
    public int progress;
    public int state;
    /**
     * Starts at 1 for every new request.
     */
    public int retry=1;

    /**
     * Copies every field one by one; the two callbacks are shared by reference, so both copies
     * notify the same handler objects.
     */
    @Override
    public MsgSend clone() {
        MsgSend entity = new MsgSend();
        entity.type=this.type;
        entity.fid=this.fid;
        entity.guid=this.guid;
        entity.msg=this.msg;
        entity.url=this.url;
        entity.callback=this.callback;
        entity.callback2=this.callback2;
        entity.progress=this.progress;
        entity.state=this.state;
        entity.retry=this.retry;
        return entity;
    }
}
