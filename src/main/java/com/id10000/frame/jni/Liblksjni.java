package com.id10000.frame.jni;

import com.id10000.frame.jni.entity.MsgRecieve;
import com.id10000.frame.jni.entity.MsgSend;
import com.id10000.frame.jni.task.LiblksjniTask;
import com.id10000.frame.jni.task.LksudpcallbackgmmsgTask;
import com.id10000.frame.jni.task.LksudpcallbackloginTask;
import com.id10000.frame.jni.task.LksudpcallbackmsgTask;
import com.id10000.frame.net.data.UDPCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Udp 消息通道的 Java 端：请求经 native 方法发出，native 层收到的结果通过 lksudpcallback 交给
 * LiblksjniCallBack 处理。
 */
public class Liblksjni {

    private static Liblksjni liblksjni;

    /**
     * 12000 请求的回调，以 udp 类型为键，回复到达后删除
     */
    public static Map<Integer, UDPCallback> backMap = new ConcurrentHashMap<Integer, UDPCallback>();

    /**
     * 等待结果的发送和上传，键为 "11000"(登录) 或 guid 的 MD5
     */
    public static Map<String, MsgSend> callbacklist = new ConcurrentHashMap<String, MsgSend>();

    /**
     * IDService 启动前收到的通知，启动后再处理
     */
    public static List<String> msgList = Collections.synchronizedList(new ArrayList<String>());

    /**
     * 已收到、还未交给 LiblksjniCallBack 的结果，按到达顺序处理
     */
    public static List<MsgRecieve> recieveList = Collections.synchronizedList(new ArrayList<MsgRecieve>());

    /**
     * 发请求的线程，请求按提交顺序发出
     */
    public static ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

    /**
     * 处理结果的线程
     */
    private static ExecutorService recieveExecutor = Executors.newSingleThreadExecutor();

    /**
     * native 库在第一次创建实例时加载
     */
    private Liblksjni() {
        System.loadLibrary("lksjni");
    }

    public static synchronized Liblksjni getInstance() {
        if (liblksjni == null) {
            liblksjni = new Liblksjni();
        }
        return liblksjni;
    }

    public static void setBackMap(int type, UDPCallback callback) {
        backMap.put(type, callback);
    }

    public static UDPCallback getBackMap(int type) {
        return backMap.get(type);
    }

    public static void deleteBackMap(int type) {
        backMap.remove(type);
    }

    /**
     * native 层的结果回调：cmd 为命令号，strParam 为逗号分隔的参数
     */
    public static void lksudpcallback(int cmd, String strParam) {
        MsgRecieve msg = new MsgRecieve();
        msg.cmd = cmd;
        msg.strPram = strParam;
        recieveList.add(msg);
        recieveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MsgRecieve m = null;
                synchronized (recieveList) {
                    if (recieveList.size() > 0) {
                        m = recieveList.remove(0);
                    }
                }
                if (m != null) {
                    new LiblksjniTask(m.cmd, m.strPram).run();
                }
            }
        });
    }

    /**
     * native 层的登录结果，buf 为压缩的回复
     */
    public static void lksudpcallbacklogin(int loginReturn, byte[] buf) {
        recieveExecutor.execute(new LksudpcallbackloginTask(loginReturn, buf));
    }

    /**
     * native 层收到的服务器主动消息，buf 为压缩的内容
     */
    public static void lksudpcallbackmsg(byte[] buf) {
        recieveExecutor.execute(new LksudpcallbackmsgTask(buf));
    }

    /**
     * native 层收到的群消息，val 为消息头，buf 为压缩的内容
     */
    public static void lksudpcallbackgmmsg(int cmd, String val, byte[] buf) {
        recieveExecutor.execute(new LksudpcallbackgmmsgTask(cmd, val, buf));
    }

    /**
     * 设置服务器：接收、发送、文件服务器的 "ip,port," 依次相连
     */
    public native int lksudpinitserver(String strParam);

    /**
     * 发送请求，cmd 为命令号，strParam 为逗号分隔的参数
     */
    public native int lksudprequest(int cmd, String strParam);

    /**
     * 文件的 MD5
     */
    public native String lksgetfilemd5(String filepath);

    /**
     * Basic 认证串（base64）
     */
    public native String lkslauthbase(String str);
}
