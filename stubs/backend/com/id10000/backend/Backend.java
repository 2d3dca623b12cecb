// Stand-in for the app's backend (stubs/backend): one server on 127.0.0.1 that answers the HTTP
// endpoints (TCP) and the message channel (UDP) on the same port number, keeping its state in
// memory (Store, seeded from stubs/backend/seed.properties). The channel's other end is the
// Robolectric shadow of Liblksjni (stubs/robolectric). Not part of the app.
//
// Start:  mvn -q test-compile && java -cp target/test-classes com.id10000.backend.Backend
//         (-Dbackend.port=17100 -Dbackend.seed=stubs/backend/seed.properties are the defaults)
//
// Channel datagrams are UTF-8 text "cmd,strParam". The stand-in answers with datagrams of the same
// form, which the shadow hands to Liblksjni.lksudpcallback(cmd, strParam) as they are:
//   11000 log-in   -> 110001,<xml LoginResp parses>  or  110002,<xml><err>code</err></xml>
//   11003 log-out, 11011 login state (1 online, 6 hidden) -> no answer, the state changes
//   11012 read     "fid,type,msgid," -> 11012,1,fid,type,msgid  (the read mark is kept)
//   12000 request  "guid,type,host,url,post,a=1&b=2" -> 12000,state,guid,type,<xml>  (state 0 ok, 1 failed)
//   1004  message  "uid,fid,type,msgtype,guid,<MsgData>" (type 1 to a user, 2 to a discussion)
//                  -> 1005,time,msgid,record_id,fid,guid  or  1004,time,0,0,fid,guid (refused)
//   7000  offline  "msgid,discmsgid," -> one 10101 datagram per message newer than these, then
//                  each notice kept for the user while no client of his was logged in
// Pushed to a logged-in channel client, as the real server does (NoticeResp parses them):
//   10101,<xml><cmd>msg|dismsg</cmd>...<MsgData>..</MsgData></xml>  when someone writes to the user
//   10101,<xml><cmd>online</cmd><srcid>uid</srcid><isonline>1|7</isonline>..</xml>  when a friend or
//                  colleague logs in, out or changes state
// Tests and the start command make a user write to another with write(srcid, dstid, text), or
// over HTTP: GET /backend/write?srcid=10002&dstid=10001&text=...  -> <xml><code>0</code>..<msgid>n</msgid></xml>
// Other control requests, GET /backend/NAME?..., go to the area that answers the method "backend.NAME".
// The file server that getCfg names is this one too (FileServer: uploads kept, served at /upload/).
// Datagrams from a user in Store.unreachable are dropped unanswered (control request unreachable).
// Datagrams starting with "{" are the app's error logs (ErrorLogService); they are kept.
package com.id10000.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

    public static final int DEFAULT_PORT = 17100;

    private static Backend shared;

    public final Store store;
    private final Api api;
    private final FileServer files;
    private final HttpServer http;
    private final DatagramSocket udp;
    private final int port;
    private volatile boolean running = true;
    /** uid -> the areas' notices pushed while he had no channel client, till his next offline request */
    private final Map<String, List<String>> kept = new LinkedHashMap<String, List<String>>();

    /** the port from -Dbackend.port, else DEFAULT_PORT (the one res/values names) */
    public static int configuredPort() {
        return Integer.parseInt(System.getProperty("backend.port", String.valueOf(DEFAULT_PORT)));
    }

    public static File seedFile() {
        String path = System.getProperty("backend.seed");
        if (path != null) {
            return new File(path);
        }
        File f = new File("stubs/backend/seed.properties");
        if (!f.exists() && System.getProperty("basedir") != null) {
            f = new File(System.getProperty("basedir"), "stubs/backend/seed.properties");
        }
        return f;
    }

    /** starts a stand-in with a fresh Store from the seed; port 0 picks a free one */
    public static Backend start(int port) throws IOException {
        return new Backend(Store.fromSeed(seedFile()), port);
    }

    /** the one in-process stand-in on the configured port, started on first use */
    public static synchronized Backend startOnce() throws IOException {
        if (shared == null) {
            shared = start(configuredPort());
        }
        return shared;
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : configuredPort());
        System.out.println("backend stand-in on 127.0.0.1:" + b.getPort() + " (HTTP and UDP channel)");
        Thread.currentThread().join();
    }

    private Backend(Store store, int port) throws IOException {
        this.store = store;
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, port), 0);
        this.port = http.getAddress().getPort();
        udp = new DatagramSocket(new InetSocketAddress(lo, this.port));
        api = new Api(store, "127.0.0.1:" + this.port);
        files = new FileServer(store);
        store.pusher = new Store.Pusher() {
            @Override
            public void push(String uid, String notice) {
                synchronized (store) {
                    // while uid has no channel client, kept for his next offline request; not a
                    // message's notice, which that request sends from Store.msgs
                    if (store.channelSessionsOf(uid).isEmpty()) {
                        if (!notice.contains("<cmd>msg</cmd>") && !notice.contains("<cmd>dismsg</cmd>")) {
                            if (!kept.containsKey(uid)) {
                                kept.put(uid, new ArrayList<String>());
                            }
                            kept.get(uid).add(notice);
                        }
                        return;
                    }
                }
                Backend.this.push(uid, notice);
            }
        };
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveHttp(exchange);
            }
        });
        http.createContext("/backend/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveControl(exchange);
            }
        });
        http.createContext("/" + FileServer.DIR, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                files.download(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                serveChannel();
            }
        }, "backend-channel");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        running = false;
        udp.close();
        http.stop(0);
        synchronized (Backend.class) {
            if (shared == this) {
                shared = null;
            }
        }
    }

    /**
     * srcid writes text to the user dstid, as from another client: the message is kept, and
     * dstid's logged-in channel clients receive it at once (10101 msg), the others on their next
     * offline request (7000).
     *
     * @return the message's msgid
     */
    public int write(String srcid, String dstid, String text) {
        Store.Msg m;
        synchronized (store) {
            if (!store.users.containsKey(srcid) || !store.users.containsKey(dstid)) {
                throw new IllegalArgumentException("no user " + srcid + " or " + dstid);
            }
            m = store.addMsg(srcid, dstid, null, guid(), Api.textMsgData(text));
        }
        deliver(m);
        return m.msgid;
    }

    private String guid() {
        return java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /** the message to each of its addressees that is logged in on the channel */
    private void deliver(Store.Msg m) {
        String notice = Api.msgNotice(m);
        for (String uid : store.recipientsOf(m)) {
            push(uid, notice);
        }
    }

    /** a user's online state to those who see it */
    private void announce(String uid) {
        Store.User u = store.users.get(uid);
        String notice = Api.onlineNotice(u);
        for (String watcher : store.watchersOf(uid)) {
            push(watcher, notice);
        }
    }

    /** a 10101 notice to every channel client of uid */
    private void push(String uid, String notice) {
        for (Store.Session s : store.channelSessionsOf(uid)) {
            send(s.address, "10101," + notice);
        }
    }

    private void send(SocketAddress to, String datagram) {
        try {
            byte[] out = datagram.getBytes("UTF-8");
            udp.send(new DatagramPacket(out, out.length, to));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- HTTP

    /**
     * /backend/write: what write(srcid, dstid, text) does, for the start command; /backend/NAME
     * else: an area's control request, handed to Api as the method "backend.NAME"
     */
    private void serveControl(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String path = ex.getRequestURI().getPath();
        if (!path.equals("/backend/write")) {
            try {
                send(ex, 200, "text/xml; charset=utf-8", api.answer("backend." + path.substring(9), params, null));
            } catch (Api.NotFound e) {
                send(ex, 404, "text/plain; charset=utf-8", "no control " + path);
            }
            return;
        }
        try {
            int msgid = write(params.get("srcid"), params.get("dstid"), params.get("text") == null ? "" : params.get("text"));
            send(ex, 200, "text/xml; charset=utf-8", Api.xml("0", "ok", Api.tag("msgid", msgid)));
        } catch (IllegalArgumentException e) {
            send(ex, 200, "text/xml; charset=utf-8", Api.xml("1001", e.getMessage(), null));
        }
    }

    private void serveHttp(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            // what came in the URL itself, apart from the body (SettingsApi reads secrets from the body only)
            params.put("backend.query", ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (FileServer.isUpload(path, params, contentType)) {
                files.upload(ex, params, body, contentType);
                return;
            }
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, "UTF-8"), params);
            } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipartFields(body, contentType, params);
            }
            Store.Session session = store.sessionByToken(params.get("channel"));
            if (session == null) {
                session = store.sessionByToken(cookie(ex.getRequestHeaders().getFirst("Cookie"), "sid"));
            }
            String method = path.substring(path.lastIndexOf('/') + 1);
            String answer;
            try {
                answer = api.answer(method, params, session);
            } catch (Api.NotFound e) {
                send(ex, 404, "text/plain; charset=utf-8", "no endpoint " + method);
                return;
            }
            send(ex, 200, answer.startsWith("<html") ? "text/html; charset=utf-8" : "text/xml; charset=utf-8", answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] out = text.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int i = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                if (k.endsWith("[]")) {
                    // a list (name[]=a&name[]=b): each value also under name[0], name[1], ...
                    int n = 0;
                    while (into.containsKey(k.substring(0, k.length() - 1) + n + "]")) {
                        n++;
                    }
                    into.put(k.substring(0, k.length() - 1) + n + "]", v);
                }
                into.put(k, v);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** the text fields of a multipart body; file parts are counted by name with their size */
    private static void parseMultipartFields(byte[] body, String contentType, Map<String, String> into)
            throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, "ISO-8859-1");
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            int n = head.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            if (head.contains("filename=\"")) {
                into.put(name, String.valueOf(value.length()));
            } else {
                into.put(name, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
            }
        }
    }

    private static String cookie(String header, String name) {
        if (header == null) {
            return null;
        }
        for (String c : header.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return kv[1];
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- channel

    private void serveChannel() {
        byte[] buf = new byte[65507];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                continue;
            }
            try {
                String text = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                String reply = channel(text, packet.getSocketAddress());
                if (reply != null) {
                    byte[] out = reply.getBytes("UTF-8");
                    udp.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** one channel datagram; the answer datagram or null */
    String channel(String text, SocketAddress from) {
        if (text.startsWith("{")) {
            store.errorLogs.add(text);
            return null;
        }
        Store.Session heard = store.sessionByAddress(from);
        if (heard != null && store.unreachable.contains(heard.uid)) {
            return null;
        }
        int comma = text.indexOf(',');
        int cmd = Integer.parseInt(comma < 0 ? text : text.substring(0, comma));
        String param = comma < 0 ? "" : text.substring(comma + 1);
        String[] f = param.split(",", -1);
        switch (cmd) {
            case 11000: {
                // relogin,account,2,login_state,0,fields,password,mac,,useragent
                String[] err = new String[1];
                int state = f.length > 3 ? parseInt(f[3], 1) : 1;
                String xml = api.login(f.length > 1 ? f[1] : "", f.length > 6 ? f[6] : "", state, from, err);
                if (xml == null) {
                    return "110002," + Api.loginFail(err[0]);
                }
                synchronized (store) {
                    announce(store.sessionByAddress(from).uid);
                }
                return "110001," + xml;
            }
            case 11003: {
                synchronized (store) {
                    Store.Session s = store.sessionByAddress(from);
                    if (s != null) {
                        store.users.get(s.uid).loginState = 7;
                        store.endSession(s);
                        announce(s.uid);
                    }
                }
                return null;
            }
            case 11011: {
                synchronized (store) {
                    Store.Session s = store.sessionByAddress(from);
                    if (s != null) {
                        store.users.get(s.uid).loginState = parseInt(f[0], 1);
                        announce(s.uid);
                    }
                }
                return null;
            }
            case 11012: {
                // fid,type,msgid,  the user has read fid's messages (type 1) or the discussion's
                // (2) up to msgid (MsgHttp.msgRead): kept; answered "1,fid,type,msgid" (done)
                synchronized (store) {
                    Store.Session s = store.sessionByAddress(from);
                    if (s == null || f.length < 3) {
                        return null;
                    }
                    store.readMarks.put(s.uid + "," + f[0] + "," + f[1], parseInt(f[2], 0));
                }
                return "11012,1," + f[0] + "," + f[1] + "," + f[2];
            }
            case 1004: {
                // uid,fid,type,msgtype,guid,<MsgData ...>  (the MsgData may hold commas)
                String[] m = param.split(",", 6);
                return m.length < 6 ? null : sendMsg(m, from);
            }
            case 7000: {
                offlineMsgs(parseInt(f[0], 0), f.length > 1 ? parseInt(f[1], 0) : 0, from);
                return null;
            }
            case 12000: {
                // guid,type,host,url,post,params
                String guid = f[0];
                String type = f.length > 1 ? f[1] : "0";
                Map<String, String> params = new LinkedHashMap<String, String>();
                if (f.length > 5) {
                    parseForm(f[5], params);
                }
                String method = f.length > 3 ? f[3] : "";
                Store.Session session = store.sessionByAddress(from);
                if (session == null) {
                    session = store.sessionByToken(params.get("channel"));
                }
                try {
                    return "12000,0," + guid + "," + type + "," + api.answer(method, params, session);
                } catch (Api.NotFound e) {
                    return "12000,1," + guid + "," + type + ",";
                }
            }
            default:
                return null;
        }
    }

    /**
     * A message from the channel client's user: kept and relayed to its addressees. The sender is
     * answered 1005 with the server's time and msgid, or 1004 when the message cannot go: not
     * logged in, no such user, or a discussion the sender is not in.
     */
    private String sendMsg(String[] m, SocketAddress from) {
        String fid = m[1];
        String guid = m[4];
        Store.Msg msg = null;
        synchronized (store) {
            Store.Session s = store.sessionByAddress(from);
            if (s != null && s.uid.equals(m[0])) {
                if ("2".equals(m[2])) {
                    Store.Discussion d = store.discussions.get(fid);
                    if (d != null && d.members.contains(s.uid)) {
                        msg = store.addMsg(s.uid, null, fid, guid, m[5]);
                    }
                } else if (store.users.containsKey(fid)) {
                    msg = store.addMsg(s.uid, fid, null, guid, m[5]);
                }
            }
        }
        if (msg == null) {
            return "1004," + System.currentTimeMillis() / 1000 + ",0,0," + fid + "," + guid;
        }
        deliver(msg);
        return "1005," + msg.time + "," + msg.msgid + "," + msg.msgid + "," + fid + "," + guid;
    }

    /**
     * the messages to the channel client's user that are newer than what it holds, then the notices
     * kept for him (once), as 10101 notices
     */
    private void offlineMsgs(int msgid, int discMsgid, SocketAddress from) {
        List<Store.Msg> list = new ArrayList<Store.Msg>();
        List<String> notices;
        synchronized (store) {
            Store.Session s = store.sessionByAddress(from);
            if (s == null) {
                return;
            }
            for (Store.Msg m : store.msgs) {
                if (m.msgid > (m.did == null ? msgid : discMsgid) && store.recipientsOf(m).contains(s.uid)) {
                    list.add(m);
                }
            }
            notices = kept.remove(s.uid);
        }
        for (Store.Msg m : list) {
            send(from, "10101," + Api.msgNotice(m));
        }
        if (notices != null) {
            for (String notice : notices) {
                send(from, "10101," + notice);
            }
        }
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
