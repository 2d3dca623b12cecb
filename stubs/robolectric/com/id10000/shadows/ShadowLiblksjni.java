// Stand-in for the native library "lksjni" behind com.id10000.frame.jni.Liblksjni (stubs/robolectric):
// a Robolectric shadow that does the native side's work in Java. It keeps the servers
// lksudpinitserver names, carries each lksudprequest as a UDP datagram "cmd,strParam" to the send
// server (the backend stand-in, stubs/backend) and hands every answer datagram "cmd,strParam" to
// Liblksjni.lksudpcallback, as the native library does. A log-in (11000) without an answer in
// time is reported as 110003, a request over 12000 as "1,guid,type," (failed), a message (1004)
// as 1004 "time,0,0,fid,guid" (not delivered). A file upload (13000
// "key,path") goes to the file server lksudpinitserver names, the backend stand-in's FileServer (over
// HTTP here), and is reported as the native library does: 8011 "key,total,current,speed", then 13002
// "100,key,url" with the URL the file is served at, or "101,key" when it failed.
// Not part of the app. The shadowed class is named by string, and lksudpcallback is called by
// reflection.
package com.id10000.shadows;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.id10000.frame.jni.Liblksjni")
public class ShadowLiblksjni {

    /** how long a log-in, a 12000 request or a message waits for its answer */
    public static long timeoutMillis = 10000;

    private static volatile InetSocketAddress sendServer;
    private static volatile InetSocketAddress fileServer;
    private static DatagramSocket socket;
    private static final Map<String, Object> pending = new ConcurrentHashMap<String, Object>();
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    @Implementation
    protected void __constructor__() {
        // the native library is this shadow: nothing to load
    }

    /** "recieveIp,port,sendIp,port,fileIp,port," */
    @Implementation
    protected int lksudpinitserver(String strParam) {
        String[] s = strParam.split(",");
        if (s.length < 4) {
            return -1;
        }
        sendServer = new InetSocketAddress(s[2], Integer.parseInt(s[3]));
        if (s.length >= 6) {
            fileServer = new InetSocketAddress(s[4], Integer.parseInt(s[5]));
        }
        return 0;
    }

    @Implementation
    protected int lksudprequest(int cmd, String strParam) {
        try {
            DatagramSocket sock = socket();
            InetSocketAddress server = sendServer;
            if (server == null) {
                server = new InetSocketAddress("127.0.0.1",
                        Integer.parseInt(System.getProperty("backend.port", "17100")));
            }
            if (cmd == 13000) {
                String[] f = strParam.split(",", 2);
                upload(f[0], f.length > 1 ? f[1] : "", fileServer != null ? fileServer : server);
                return 0;
            } else if (cmd == 11000) {
                expect("11000", 110003, "");
            } else if (cmd == 12000) {
                String[] f = strParam.split(",", 3);
                expect("12000," + f[0] + "," + f[1], 12000, "1," + f[0] + "," + f[1] + ",");
            } else if (cmd == 1004) {
                // uid,fid,type,msgtype,guid,<MsgData>
                String[] f = strParam.split(",", 6);
                if (f.length > 4) {
                    expect("1004," + f[4], 1004, System.currentTimeMillis() / 1000 + ",0,0," + f[1] + "," + f[4]);
                }
            }
            byte[] out = (cmd + "," + strParam).getBytes("UTF-8");
            sock.send(new DatagramPacket(out, out.length, server));
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Implementation
    protected String lksgetfilemd5(String filepath) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(new File(filepath));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Implementation
    protected String lkslauthbase(String str) {
        try {
            return Base64.getEncoder().encodeToString(str.getBytes("UTF-8"));
        } catch (Exception e) {
            return "";
        }
    }

    @Resetter
    public static synchronized void reset() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        sendServer = null;
        fileServer = null;
        pending.clear();
    }

    /** uploads the file at path to the file server, in the background, and reports it under key */
    private static void upload(final String key, final String path, final InetSocketAddress server) {
        timer.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                String base = "http://" + server.getHostString() + ":" + server.getPort();
                String name = file.getName();
                String ext = name.lastIndexOf('.') < 0 ? "file" : name.substring(name.lastIndexOf('.') + 1);
                try {
                    byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
                    String boundary = "lksjni" + System.nanoTime();
                    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(base
                            + "/api?c=file&m=upFile&md=" + md5(file) + "&ext=" + ext).openConnection();
                    c.setDoOutput(true);
                    c.setRequestMethod("POST");
                    c.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    java.io.OutputStream out = c.getOutputStream();
                    out.write(("--" + boundary + "\r\nContent-Disposition:form-data;name=\"filename\";filename=\""
                            + name + "\"\r\n\r\n").getBytes("UTF-8"));
                    out.write(data);
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                    out.close();
                    InputStream in = c.getInputStream();
                    String answer = new String(in.readAllBytes(), "UTF-8");
                    in.close();
                    int at = answer.indexOf("<img_path>");
                    if (at < 0) {
                        throw new java.io.IOException(answer);
                    }
                    String img = answer.substring(at + 10, answer.indexOf("</img_path>"));
                    callback(8011, key + "," + data.length + "," + data.length + "," + data.length);
                    callback(13002, "100," + key + "," + base + "/" + img);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback(13002, "101," + key);
                }
            }
        });
    }

    private static String md5(File file) {
        return new ShadowLiblksjni().lksgetfilemd5(file.getPath());
    }

    /** reports a timeout (cmd, param) unless an answer for key arrives first */
    private static void expect(final String key, final int cmd, final String param) {
        final Object token = new Object();
        pending.put(key, token);
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                if (pending.remove(key, token)) {
                    callback(cmd, param);
                }
            }
        }, timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private static synchronized DatagramSocket socket() throws SocketException {
        if (socket == null) {
            final DatagramSocket sock = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
            socket = sock;
            final ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setContextClassLoader(loader);
                    byte[] buf = new byte[65507];
                    while (!sock.isClosed()) {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        try {
                            sock.receive(p);
                            received(new String(p.getData(), 0, p.getLength(), "UTF-8"));
                        } catch (SocketException e) {
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, "lksjni-recieve");
            t.setDaemon(true);
            t.start();
        }
        return socket;
    }

    private static void received(String text) {
        int comma = text.indexOf(',');
        int cmd = Integer.parseInt(comma < 0 ? text : text.substring(0, comma));
        String param = comma < 0 ? "" : text.substring(comma + 1);
        if (cmd == 110001 || cmd == 110002) {
            pending.remove("11000");
        } else if (cmd == 1004 || cmd == 1005) {
            // time,msgid,record_id,fid,guid
            String[] f = param.split(",");
            if (f.length > 4) {
                pending.remove("1004," + f[4]);
            }
        } else if (cmd == 12000) {
            // state,guid,type,payload
            String[] f = param.split(",", 4);
            if (f.length >= 3) {
                pending.remove("12000," + f[1] + "," + f[2]);
            }
        }
        callback(cmd, param);
    }

    private static void callback(int cmd, String param) {
        try {
            Class<?> lib = Class.forName("com.id10000.frame.jni.Liblksjni", true, ShadowLiblksjni.class.getClassLoader());
            Method m = lib.getMethod("lksudpcallback", int.class, String.class);
            m.invoke(null, cmd, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
