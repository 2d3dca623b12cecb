// Stand-in for the app's backend (stubs/backend): the answers of its HTTP endpoints, which the
// message channel's command 12000 reaches too. Each answer is computed from the Store and the
// request. Not part of the app.
package com.id10000.backend;

import java.util.Map;

public class Api {

    /** an endpoint the stand-in does not know, or a request it cannot answer */
    public static class NotFound extends Exception {
        public NotFound(String method) {
            super(method);
        }
    }

    private final Store store;
    /** "127.0.0.1:port", where the stand-in serves HTTP (TCP) and the channel (UDP) */
    private final String hostPort;

    public Api(Store store, String hostPort) {
        this.store = store;
        this.hostPort = hostPort;
    }

    /**
     * @param method  the endpoint name: the last segment of the HTTP path, or the url field of 12000
     * @param params  query and body parameters
     * @param session the caller's session (by channel address, channel parameter or cookie), or null
     */
    public String answer(String method, Map<String, String> params, Store.Session session) throws NotFound {
        synchronized (store) {
            if ("getCfg".equals(method)) {
                return getCfg();
            } else if ("getPhoneToUid".equals(method)) {
                return getPhoneToUid(params.get("phone"));
            } else if ("getClientVersion".equals(method)) {
                return getClientVersion(params.get("v"));
            } else if ("setLoginStat".equals(method)) {
                return setLoginStat(params, session);
            } else if ("sendMessage".equals(method)) {
                return sendMessage(params);
            }
        }
        throw new NotFound(method);
    }

    static String xml(String code, String msg, String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml><code>" + code + "</code><msg>" + esc(msg)
                + "</msg>" + (body == null ? "" : body) + "</xml>";
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String tag(String name, Object value) {
        return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    /** every server the app asks for is this stand-in */
    private String getCfg() {
        String element = tag("element", hostPort);
        StringBuilder sb = new StringBuilder();
        sb.append("<service>").append(element).append("</service>");
        sb.append("<file_server>").append(element).append("</file_server>");
        sb.append("<send>").append(element).append("</send>");
        sb.append("<new_recive>").append(element).append("</new_recive>");
        sb.append("<udpfile>").append(element).append("</udpfile>");
        return xml("0", "ok", sb.toString());
    }

    private String getPhoneToUid(String phone) {
        Store.User u = store.userByPhone(phone);
        if (u == null) {
            return xml("1008", "该手机号没有注册", null);
        }
        return xml("0", "ok", tag("uid", u.uid));
    }

    private String getClientVersion(String v) {
        int update = compareVersions(store.clientVersion, v) > 0 ? 1 : 0;
        StringBuilder sb = new StringBuilder();
        sb.append(tag("version", store.clientVersion));
        sb.append(tag("update", update));
        sb.append(tag("content", store.clientContent));
        sb.append(tag("url", "http://" + hostPort + "/download/id10000-" + store.clientVersion + ".apk"));
        return xml("0", "ok", sb.toString());
    }

    static int compareVersions(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\.");
        String[] y = (b == null || b.length() == 0 ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * An SMS verification code to the phone in "code". With check=1 a phone that already belongs
     * to a user is refused (registration).
     */
    private String sendMessage(Map<String, String> params) {
        String phone = params.get("code");
        if (phone == null || !phone.matches("1[0-9]{10}")) {
            return xml("1", "手机号码错误", null);
        }
        if ("1".equals(params.get("check")) && store.userByPhone(phone) != null) {
            return xml("1009", "该手机号已注册", null);
        }
        store.newVerifyCode(phone);
        return xml("0", "发送成功", null);
    }

    /** login_state 1 online, 6 hidden, 7 logs the session out */
    private String setLoginStat(Map<String, String> params, Store.Session session) {
        String uid = params.get("uid");
        if (session == null || !session.uid.equals(uid)) {
            return xml("1005", "尚未登录", null);
        }
        int state;
        try {
            state = Integer.parseInt(params.get("login_state"));
        } catch (Exception e) {
            return xml("1", "login_state 错误", null);
        }
        Store.User u = store.users.get(uid);
        u.loginState = state;
        if (state == 7) {
            store.endSession(session);
        }
        return xml("0", "ok", null);
    }

    /**
     * The log-in reply (command 11000) that LoginResp parses, or null with the LoginFail code in err[0].
     */
    public String login(String account, String password, int loginState, java.net.SocketAddress address, String[] err) {
        synchronized (store) {
            Store.User u = store.users.get(account);
            if (u == null) {
                u = store.userByPhone(account);
            }
            if (u == null) {
                err[0] = "1001";
                return null;
            }
            if (!u.password.equals(password)) {
                err[0] = "1002";
                return null;
            }
            Store.Session s = store.newSession(u.uid, address);
            u.loginState = loginState == 6 ? 6 : 1;
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>");
            sb.append(tag("uid", u.uid));
            sb.append(tag("channel", s.token));
            sb.append(tag("url", "http://" + hostPort));
            sb.append(tag("tel", u.phone));
            sb.append(tag("track", "0"));
            sb.append(tag("location", ""));
            sb.append(tag("mst", "0"));
            sb.append(tag("cst", ""));
            sb.append(tag("sync_name", "sid"));
            sb.append(tag("sync_value", s.token));
            sb.append("<userinfo>");
            sb.append(tag("uid", u.uid));
            sb.append(tag("header", ""));
            sb.append(tag("hdurl", ""));
            sb.append(tag("nickname", u.nickname));
            sb.append(tag("sign", u.sign));
            sb.append(tag("gender", u.gender));
            sb.append(tag("birthday", u.birthday));
            sb.append(tag("coid", u.coid));
            sb.append(tag("access", "0"));
            sb.append(tag("csright", "0"));
            sb.append("</userinfo>");
            sb.append("</xml>");
            return sb.toString();
        }
    }

    public static String loginFail(String err) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>" + tag("err", err) + "</xml>";
    }
}
