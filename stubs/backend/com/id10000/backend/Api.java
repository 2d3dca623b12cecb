// Stand-in for the app's backend (stubs/backend): the answers of its HTTP endpoints, which the
// message channel's command 12000 reaches too, the log-in reply and the notices the channel pushes
// (10101). Each answer is computed from the Store and the request. Not part of the app.
package com.id10000.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Api {

    /** an endpoint the stand-in does not know, or a request it cannot answer */
    public static class NotFound extends Exception {
        public NotFound(String method) {
            super(method);
        }
    }

    /** an area's endpoints (stubs/backend/<Area>Api.java, on the same Store): its answer, null for a method it doesn't know */
    public interface Area {
        String answer(String method, Map<String, String> params, Store.Session session) throws NotFound;
    }

    private final Store store;
    /** "127.0.0.1:port", where the stand-in serves HTTP (TCP) and the channel (UDP) */
    private final String hostPort;
    /** the areas that the methods this class doesn't know are handed to, one line an area */
    private final List<Area> areas = new ArrayList<Area>();

    public Api(Store store, String hostPort) {
        this.store = store;
        this.hostPort = hostPort;
        // first: it answers getRecordMsg only for a visitor (unique_id), the chat area's the rest
        areas.add(new CustomerApi(store, hostPort));
        areas.add(new WalletApi(store, hostPort));
        areas.add(new SettingsApi(store, hostPort));
        areas.add(new FriendsApi(store, hostPort));
        areas.add(new DiscussionsApi(store, hostPort));
        areas.add(new AttendanceApi(store, hostPort));
        areas.add(new ChatApi(store, hostPort));
        areas.add(new CompanyApi(store, hostPort));
        areas.add(new CrmApi(store, hostPort));
        areas.add(new CircleApi(store, hostPort));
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
            } else if (("id10000-" + store.clientVersion + ".apk").equals(method)) {
                // the update getClientVersion offers, at its url: a small text file, no app build
                return "id10000 " + store.clientVersion + "\n";
            } else if ("setLoginStat".equals(method)) {
                return setLoginStat(params, session);
            } else if ("sendMessage".equals(method)) {
                return sendMessage(params);
            } else if ("getMemberProfile".equals(method)) {
                return getMemberProfile(params.get("uid"));
            } else if ("getUserGroupList".equals(method)) {
                return getUserGroupList(session);
            } else if ("getUserFirendList".equals(method)) {
                return getUserFirendList(params.get("fields"), session);
            } else if ("getCompanyBranchs".equals(method)) {
                return getCompanyBranchs(params.get("coid"), session);
            } else if ("getCompanyUsers".equals(method)) {
                return getCompanyUsers(params.get("coid"), params.get("fields"), session);
            } else if ("getDiscusstion".equals(method)) {
                return getDiscusstion(session);
            }
            for (Area area : areas) {
                String answer = area.answer(method, params, session);
                if (answer != null) {
                    return answer;
                }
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
     * An SMS verification code to the phone in "phone" (the code in "code"), or to the phone in
     * "code". With check=1 a phone that already belongs to a user is refused (registration).
     */
    private String sendMessage(Map<String, String> params) {
        // the register screens send the phone in "phone" and the code they made up in "code"
        String phone = params.get("phone") != null ? params.get("phone") : params.get("code");
        if (phone == null || !phone.matches("1[0-9]{10}")) {
            return xml("1", "手机号码错误", null);
        }
        if ("1".equals(params.get("check")) && store.userByPhone(phone) != null) {
            return xml("1009", "该手机号已注册", null);
        }
        if (params.get("phone") != null && params.get("code") != null) {
            store.verifyCodes.put(phone, params.get("code"));
        } else {
            store.newVerifyCode(phone);
        }
        return xml("0", "发送成功", null);
    }

    private static final String NOT_LOGGED_IN = "尚未登录";

    /** seconds, the "time" of a list answer that the app sends back on its next request */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** the public profile of a user (UserinfoResp) */
    private String getMemberProfile(String uid) {
        Store.User u = uid == null ? null : store.users.get(uid);
        if (u == null) {
            return xml("1001", "用户不存在", null);
        }
        StringBuilder sb = new StringBuilder("<data>");
        sb.append(tag("uid", u.uid));
        sb.append(tag("header", u.header));
        sb.append(tag("hdurl", u.hdurl));
        sb.append(tag("nickname", u.nickname));
        sb.append(tag("sign", u.sign));
        sb.append(tag("gender", u.gender));
        sb.append(tag("birthday", u.birthday));
        sb.append(tag("coid", u.coid));
        sb.append(tag("branchid", u.branchid));
        sb.append("</data>");
        return xml("0", "ok", sb.toString());
    }

    /** the groups of the caller's friend list (GroupResp; the app adds 0, -1 and -2 itself) */
    private String getUserGroupList(Store.Session session) {
        if (session == null) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        List<Store.Friend> friends = store.friendsOf(session.uid);
        StringBuilder sb = new StringBuilder(tag("time", now()));
        sb.append("<data>");
        for (Store.FriendGroup g : store.groupsOf(session.uid)) {
            int total = 0;
            for (Store.Friend f : friends) {
                if (f.gid.equals(g.gid)) {
                    total++;
                }
            }
            sb.append("<element>");
            sb.append(tag("gid", g.gid));
            sb.append(tag("order", g.order));
            sb.append(tag("name", g.name));
            sb.append(tag("total", total));
            sb.append(tag("delete_group", 0));
            sb.append("</element>");
        }
        sb.append("</data>");
        return xml("0", "ok", sb.toString());
    }

    /** the caller's friends with the fields asked for (FriendResp), and those taken out of his list as deleted */
    private String getUserFirendList(String fields, Store.Session session) {
        if (session == null) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        StringBuilder sb = new StringBuilder(tag("time", now()));
        sb.append("<data>");
        List<Store.Friend> friends = store.friendsOf(session.uid);
        for (Store.Friend f : friends) {
            Store.User u = store.users.get(f.fid);
            Map<String, Object> v = new LinkedHashMap<String, Object>();
            v.put("fid", u.uid);
            v.put("markname", f.markname);
            v.put("nickname", u.nickname);
            v.put("gid", f.gid);
            v.put("tel", u.phone);
            v.put("sign", u.sign);
            v.put("header", u.header);
            v.put("hdurl", u.hdurl);
            v.put("coid", u.coid);
            v.put("isonline", u.shownState());
            v.put("platform", u.platform);
            v.put("delete_firend", 0);
            sb.append(element(v, fields));
        }
        for (Store.Friend r : store.removedFriends) {
            boolean again = false;
            for (Store.Friend f : friends) {
                again |= f.fid.equals(r.fid);
            }
            if (r.uid.equals(session.uid) && !again) {
                Map<String, Object> v = new LinkedHashMap<String, Object>();
                v.put("fid", r.fid);
                v.put("delete_firend", 1);
                sb.append(element(v, fields));
            }
        }
        sb.append("</data>");
        return xml("0", "ok", sb.toString());
    }

    /** the company's branches (CompanyBranchsResp); only its own users may ask */
    private String getCompanyBranchs(String coid, Store.Session session) {
        Store.Company c = companyOf(coid, session);
        if (c == null) {
            return session == null ? xml("1005", NOT_LOGGED_IN, null) : xml("1", "不是该企业的成员", null);
        }
        StringBuilder sb = new StringBuilder(tag("time", now()));
        sb.append("<data>");
        for (Store.Branch b : store.branchesOf(c.coid)) {
            sb.append("<element>").append(branch(b)).append(tag("delete_branch", 0)).append("</element>");
        }
        sb.append("</data>");
        return xml("0", "ok", sb.toString());
    }

    /** the company's users with the fields asked for (CompanyUsersResp) */
    private String getCompanyUsers(String coid, String fields, Store.Session session) {
        Store.Company c = companyOf(coid, session);
        if (c == null) {
            return session == null ? xml("1005", NOT_LOGGED_IN, null) : xml("1", "不是该企业的成员", null);
        }
        StringBuilder sb = new StringBuilder(tag("time", now()));
        sb.append("<data>");
        for (Store.User u : store.usersOf(c.coid)) {
            Map<String, Object> v = new LinkedHashMap<String, Object>();
            v.put("uid", u.uid);
            v.put("isonline", c.showonline == 1 || u.uid.equals(session.uid) ? u.shownState() : 7);
            v.put("platform", u.platform);
            v.put("header", u.header);
            v.put("hdurl", u.hdurl);
            v.put("tel", u.phone);
            v.put("nickname", u.coname.length() > 0 ? u.coname : u.nickname);
            v.put("markname", "");
            v.put("sign", u.sign);
            v.put("branchid", u.branchid);
            v.put("coid", u.coid);
            v.put("admin", u.admin);
            v.put("gender", u.gender);
            v.put("delete_user", 0);
            sb.append(element(v, fields));
        }
        sb.append("</data>");
        return xml("0", "ok", sb.toString());
    }

    /** the discussions the caller is in (DiscussionResponse) */
    private String getDiscusstion(Store.Session session) {
        if (session == null) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        StringBuilder sb = new StringBuilder(tag("time", now()));
        sb.append("<data>");
        for (Store.Discussion d : store.discussionsOf(session.uid)) {
            sb.append("<element>").append(discussion(d)).append(tag("delete", 0)).append("</element>");
        }
        sb.append("</data>");
        return xml("0", "ok", sb.toString());
    }

    /** the company coid names, if the session's user is in it */
    private Store.Company companyOf(String coid, Store.Session session) {
        if (session == null || coid == null) {
            return null;
        }
        Store.User u = store.users.get(session.uid);
        Store.Company c;
        try {
            c = store.companies.get(Long.parseLong(coid));
        } catch (NumberFormatException e) {
            return null;
        }
        return c != null && u.coid == c.coid ? c : null;
    }

    private static String branch(Store.Branch b) {
        return tag("id", b.id) + tag("coid", b.coid) + tag("pid", b.pid) + tag("order", b.order) + tag("name", b.name);
    }

    private static String discussion(Store.Discussion d) {
        return tag("id", d.id) + tag("topic", d.topic) + tag("uid", d.uid) + tag("size", d.members.size())
                + tag("read_record_type", 0) + tag("is_invite", 0) + tag("send_type", 0) + tag("hdurl", "");
    }

    /** one list element holding the values named in fields (comma separated), or all of them */
    private static String element(Map<String, Object> values, String fields) {
        StringBuilder sb = new StringBuilder("<element>");
        if (fields == null || fields.length() == 0) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                sb.append(tag(e.getKey(), e.getValue()));
            }
        } else {
            for (String name : fields.split(",")) {
                if (values.containsKey(name.trim())) {
                    sb.append(tag(name.trim(), values.get(name.trim())));
                }
            }
        }
        return sb.append("</element>").toString();
    }

    // ---------------------------------------------------------------- channel notices (10101, NoticeResp)

    /** a chat message as its addressees receive it: cmd msg, or dismsg with dstid the discussion */
    public static String msgNotice(Store.Msg m) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>");
        sb.append(tag("cmd", m.did == null ? "msg" : "dismsg"));
        sb.append(tag("srcid", m.srcid));
        sb.append(tag("dstid", m.did == null ? m.dstid : m.did));
        sb.append(tag("msgid", m.msgid));
        sb.append(tag("time", m.time));
        sb.append(tag("guid", m.guid));
        sb.append(m.msgData);
        sb.append("</xml>");
        return sb.toString();
    }

    /** a user's online state as the users who see it receive it */
    public static String onlineNotice(Store.User u) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>" + tag("cmd", "online") + tag("srcid", u.uid)
                + tag("isonline", u.shownState()) + tag("platform", u.platform) + "</xml>";
    }

    /** a text as the MsgData of a message (MsgHttp.doSendMsgInfo's form, text only) */
    public static String textMsgData(String text) {
        return "<MsgData><Data type=\"0\">" + esc(text) + "</Data></MsgData>";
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
            // the client sends the MD5 of the password (LoginActivity); the seed holds it in plain text
            if (!md5(u.password).equals(password)) {
                err[0] = "1002";
                return null;
            }
            Store.Session s = store.newSession(u.uid, address);
            u.loginState = loginState == 6 ? 6 : 1;
            u.platform = "2";
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>");
            sb.append(tag("uid", u.uid));
            sb.append(tag("channel", s.token));
            sb.append(tag("url", "http://" + hostPort));
            sb.append(tag("tel", u.phone));
            sb.append(tag("track", store.seed.getProperty("user." + u.uid + ".track", "0")));
            sb.append(tag("location", ""));
            sb.append(tag("mst", "0"));
            sb.append(tag("cst", store.customerStates.containsKey(u.uid) ? store.customerStates.get(u.uid) : ""));
            sb.append(tag("sync_name", "sid"));
            sb.append(tag("sync_value", s.token));
            sb.append("<userinfo>");
            sb.append(tag("uid", u.uid));
            sb.append(tag("header", u.header));
            sb.append(tag("hdurl", u.hdurl));
            sb.append(tag("nickname", u.nickname));
            sb.append(tag("sign", u.sign));
            sb.append(tag("gender", u.gender));
            sb.append(tag("birthday", u.birthday));
            sb.append(tag("coid", u.coid));
            sb.append(tag("access", store.seed.getProperty("user." + u.uid + ".access", "0")));
            sb.append(tag("csright", store.seed.getProperty("user." + u.uid + ".csright", "0")));
            sb.append("</userinfo>");
            Store.Company c = store.companies.get(u.coid);
            if (c != null) {
                sb.append("<coglist>");
                for (Store.Branch b : store.branchesOf(c.coid)) {
                    sb.append("<element>").append(branch(b)).append("</element>");
                }
                sb.append("</coglist>");
                sb.append("<cocfg>").append(tag("showonline", c.showonline)).append("</cocfg>");
                sb.append("<users>");
                for (Store.User w : store.usersOf(c.coid)) {
                    sb.append("<element>").append(tag("uid", w.uid)).append(tag("branchid", w.branchid));
                    sb.append(tag("isonline", c.showonline == 1 || w == u ? w.shownState() : 7));
                    sb.append(tag("platform", w.platform)).append("</element>");
                }
                sb.append("</users>");
            }
            sb.append("<glist>");
            for (Store.FriendGroup g : store.groupsOf(u.uid)) {
                sb.append("<element>").append(tag("gid", g.gid)).append(tag("order", g.order));
                sb.append(tag("name", g.name)).append(tag("right", 0)).append("</element>");
            }
            sb.append("</glist>");
            sb.append("<fdlist>");
            for (Store.Friend f : store.friendsOf(u.uid)) {
                Store.User w = store.users.get(f.fid);
                sb.append("<element>").append(tag("fid", w.uid)).append(tag("isonline", w.shownState()));
                sb.append(tag("platform", w.platform)).append("</element>");
            }
            sb.append("</fdlist>");
            sb.append("<dc>");
            for (Store.Discussion d : store.discussionsOf(u.uid)) {
                sb.append("<element>").append(discussion(d)).append("</element>");
            }
            sb.append("</dc>");
            sb.append("</xml>");
            return sb.toString();
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String loginFail(String err) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>" + tag("err", err) + "</xml>";
    }
}
