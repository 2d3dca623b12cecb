// Stand-in for the backend's friends endpoints (stubs/backend): groups of the friend list, remarks,
// finding people, friend requests and their notices, nearby people, radar and face-to-face by
// number, phone contacts, their backup and the business-card scan. Each answer is computed from the
// Store and the request; what changes is kept. Seed: seed-friends.properties. Not part of the app.
package com.id10000.backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FriendsApi implements Api.Area {

    private static final String NOT_LOGGED_IN = "尚未登录";

    private final Store store;
    private final String hostPort;

    public FriendsApi(Store store, String hostPort) {
        this.store = store;
        this.hostPort = hostPort;
    }

    @Override
    public String answer(String method, Map<String, String> params, Store.Session session) throws Api.NotFound {
        if ("setGroup".equals(method)) {
            return setGroup(params, session);
        } else if ("removeGroup".equals(method)) {
            return removeGroup(params, session);
        } else if ("setUserRemark".equals(method)) {
            return setUserRemark(params, session);
        } else if ("findUserV2".equals(method)) {
            return findUserV2(params, session);
        } else if ("getUserAddConfig".equals(method)) {
            return getUserAddConfig(params.get("uid"), session);
        } else if ("sendVerifyNotify".equals(method)) {
            return session == null ? Api.xml("1005", NOT_LOGGED_IN, null)
                    : sendVerifyNotify(session.uid, params);
        } else if ("addUser".equals(method)) {
            return addUser(params, session);
        } else if ("getUserApply".equals(method)) {
            return getUserApply(session);
        } else if ("geoNearUser".equals(method)) {
            return geoNearUser(params, session);
        } else if ("getNumAround".equals(method) || "backend.numAround".equals(method)) {
            return getNumAround(params, session);
        } else if ("backNumAround".equals(method)) {
            return leave(numRooms, params, session);
        } else if ("getAround".equals(method) || "backend.around".equals(method)) {
            return getAround(params, session);
        } else if ("backAround".equals(method)) {
            return leave(radar, params, session);
        } else if ("upUserAddressList".equals(method)) {
            return upUserAddressList(params, session);
        } else if ("bakAddressBook".equals(method)) {
            return bakAddressBook(params, session);
        } else if ("getAddressBook".equals(method)) {
            return getAddressBook(params, session);
        } else if ("identificateCard".equals(method)) {
            return identificateCard(params.get("photo_url"), session);
        } else if ("backend.card".equals(method)) {
            // what reading the card in the picture of this MD5 gives: its fields (FN, ORG, ...)
            Map<String, String> fields = new LinkedHashMap<String, String>(params);
            String md5 = fields.remove("md5");
            if (md5 == null || !md5.matches("[0-9a-f]{32}")) {
                return Api.xml("1", "md5 错误", null);
            }
            cards.put(md5, fields);
            return Api.xml("0", "ok", null);
        } else if ("getWorkInfo".equals(method)) {
            return getWorkInfo(params, session);
        } else if ("backend.friendRequest".equals(method)) {
            // another user's client asks dstid to be his friend (text: his words), or answers
            // (attc_type 102 agree, 103 refuse with cause) a request from dstid
            Map<String, String> p = new LinkedHashMap<String, String>(params);
            p.put("answer", params.get("text"));
            if (p.get("attc_type") == null) {
                p.put("attc_type", "101");
            }
            if (!store.users.containsKey(params.get("srcid"))) {
                return Api.xml("1001", "用户不存在", null);
            }
            String answer = sendVerifyNotify(params.get("srcid"), p);
            if ("102".equals(p.get("attc_type")) && answer.contains("<code>0</code>")) {
                // his client then adds the applicant to his own list (NoticeFriendAgreeActivity)
                befriend(params.get("srcid"), params.get("dstid"), "0", "");
            }
            return answer;
        } else if ("backend.friends".equals(method)) {
            return friends(params.get("uid"));
        } else if ("backend.oldFriends".equals(method)) {
            return oldFriends(params.get("uid"), params.get("fids"));
        }
        return null;
    }

    /** a friend request: uid asks fid, in the group gid of his list under the remark markname */
    static class Request {
        String uid;
        String fid;
        String answer = "";
        String gid = "0";
        String markname = "";
        /** 0 waiting, 1 agreed, 2 refused */
        int apply;
        String reason = "";
    }

    private final List<Request> requests = new ArrayList<Request>();

    // ---------------------------------------------------------------- groups and remarks

    /** a new group (no gid: named, with the order asked for) or a group renamed; groupId the new gid */
    private String setGroup(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("uid"))) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        String name = params.get("name");
        if (name == null || name.trim().length() == 0) {
            return Api.xml("1", "分组名称不能为空", null);
        }
        String gid = params.get("gid");
        for (Store.FriendGroup g : store.groupsOf(session.uid)) {
            if (g.name.equals(name) && !g.gid.equals(gid)) {
                return Api.xml("1", "分组名称已存在", null);
            }
        }
        if (gid != null && gid.length() > 0) {
            Store.FriendGroup g = group(session.uid, gid);
            if (g == null) {
                return Api.xml("1", "分组不存在", null);
            }
            g.name = name;
            return Api.xml("0", "ok", Api.tag("groupId", g.gid));
        }
        int max = 0;
        for (Store.FriendGroup g : store.groupsOf(session.uid)) {
            max = Math.max(max, parse(g.gid));
        }
        Store.FriendGroup g = new Store.FriendGroup();
        g.uid = session.uid;
        g.gid = String.valueOf(max + 1);
        g.name = name;
        g.order = params.get("order") == null ? g.gid : params.get("order");
        store.friendGroups.add(g);
        return Api.xml("0", "ok", Api.tag("groupId", g.gid));
    }

    /** a group with no friends in it is removed */
    private String removeGroup(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("uid"))) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        Store.FriendGroup g = group(session.uid, params.get("gid"));
        if (g == null) {
            return Api.xml("1", "分组不存在", null);
        }
        for (Store.Friend f : store.friendsOf(session.uid)) {
            if (f.gid.equals(g.gid)) {
                return Api.xml("1", "该分组下还有好友", null);
            }
        }
        store.friendGroups.remove(g);
        return Api.xml("0", "ok", null);
    }

    /** a friend's remark (nickname) or the group he is in (gid) */
    private String setUserRemark(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("uid"))) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        Store.Friend f = friend(session.uid, params.get("fid"));
        if (f == null) {
            return Api.xml("1", "对方不是你的好友", null);
        }
        String gid = params.get("gid");
        if (gid != null) {
            if (!"0".equals(gid) && !"-1".equals(gid) && group(session.uid, gid) == null) {
                return Api.xml("1", "分组不存在", null);
            }
            f.gid = gid;
        }
        if (params.get("nickname") != null) {
            f.markname = params.get("nickname");
        }
        return Api.xml("0", "ok", null);
    }

    // ---------------------------------------------------------------- finding people

    /**
     * Users whose number, phone or nickname is the text in "nickname" (a nickname may match in
     * part), of the gender, age and online state asked for; without a text the users online now
     * (recommended). stats2: 0 a stranger, 1 a friend, 3 oneself.
     */
    private String findUserV2(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        String text = params.get("nickname");
        int gender = parse(params.get("gender"));
        int age = parse(params.get("age"));
        boolean online = "1".equals(params.get("onlineType"));
        int count = params.get("numCount") == null ? 100 : parse(params.get("numCount"));
        StringBuilder sb = new StringBuilder("<data>");
        int n = 0;
        for (Store.User u : store.users.values()) {
            if (n >= count) {
                break;
            }
            if (text != null && text.length() > 0) {
                if (!text.equals(u.uid) && !text.equals(u.phone) && !u.nickname.contains(text)) {
                    continue;
                }
            } else if (u.uid.equals(session.uid)) {
                continue;
            }
            if (gender > 0 && gender != parse(u.gender)) {
                continue;
            }
            int years = age(u.birthday);
            if (age > 0 && (years < age || years > maxAge(age))) {
                continue;
            }
            if (online && u.shownState() == 7) {
                continue;
            }
            if (!inRegion(u.uid, "country", params.get("country"))
                    || !inRegion(u.uid, "oldcountry", params.get("oldcountry"))) {
                continue;
            }
            sb.append("<element>").append(person(u, session.uid)).append("</element>");
            n++;
        }
        sb.append("</data>");
        return Api.xml("0", "ok", sb.toString());
    }

    /**
     * whether the user's region (seed user.UID.country / .oldcountry, a code of the regions table:
     * one byte a level, country, province, city) lies in the region asked for (0: anywhere)
     */
    private boolean inRegion(String uid, String field, String asked) {
        long region = parseLong(asked);
        if (region == 0) {
            return true;
        }
        long mine = parseLong(store.seed.getProperty("user." + uid + "." + field, "0"));
        // the levels the region names: its trailing zero bytes are left out of the comparison
        long mask = 0xFFFFFFFFL;
        while ((region & mask & ~(mask << 8)) == 0) {
            mask = (mask << 8) & 0xFFFFFFFFL;
        }
        return (mine & mask) == (region & mask);
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A colleague's work card (GetWorkInfoResp): his branch and name, and his duty, extension,
     * office, joining date and job (seed user.UID.duty ...); only his colleagues may see it.
     */
    private String getWorkInfo(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        Store.User u = params.get("uid") == null ? null : store.users.get(params.get("uid"));
        Store.User me = store.users.get(session.uid);
        if (u == null) {
            return Api.xml("1001", "用户不存在", null);
        }
        if (u.coid == 0 || u.coid != me.coid || !String.valueOf(u.coid).equals(params.get("coid"))) {
            return Api.xml("1", "不是该企业的成员", null);
        }
        StringBuilder sb = new StringBuilder("<data>");
        sb.append(Api.tag("branchid", u.branchid)).append(Api.tag("nickname", u.nickname));
        for (String field : new String[] { "duty", "subphone", "officeaddr", "jointime", "jobfunction" }) {
            sb.append(Api.tag(field, store.seed.getProperty("user." + u.uid + "." + field, "")));
        }
        return Api.xml("0", "ok", sb.append("</data>").toString());
    }

    /** the upper end of the age range that starts at age (FindFriendOrCompanyHttp's ranges) */
    private static int maxAge(int age) {
        return age == 16 ? 22 : age == 23 ? 30 : age == 31 ? 40 : 200;
    }

    /** a user as a list of found people shows him (RecommendFriendResp) */
    private String person(Store.User u, String viewer) {
        Store.Company c = store.companies.get(u.coid);
        StringBuilder sb = new StringBuilder();
        sb.append(Api.tag("uid", u.uid));
        sb.append(Api.tag("nickname", u.nickname));
        sb.append(Api.tag("header", u.header));
        sb.append(Api.tag("hdurl", u.hdurl));
        sb.append(Api.tag("coid", u.coid));
        sb.append(Api.tag("coname", c == null ? "" : c.name));
        sb.append(Api.tag("gender", u.gender));
        sb.append(Api.tag("birthday", u.birthday));
        sb.append(Api.tag("age", age(u.birthday)));
        sb.append(Api.tag("country", store.seed.getProperty("user." + u.uid + ".country", "0")));
        sb.append(Api.tag("oldcountry", store.seed.getProperty("user." + u.uid + ".oldcountry", "0")));
        sb.append(Api.tag("mobile", u.phone));
        sb.append(Api.tag("isonline", u.shownState()));
        sb.append(Api.tag("stats", 0));
        sb.append(Api.tag("stats2", u.uid.equals(viewer) ? 3 : friend(viewer, u.uid) != null ? 1 : 0));
        return sb.toString();
    }

    // ---------------------------------------------------------------- nearby people

    /** the people within this many kilometres are nearby */
    private static final double NEAR_KM = 50;

    /** uid -> {latitude, longitude}: where each user last was (seed user.UID.latitude / .longitude) */
    private Map<String, double[]> places;

    private Map<String, double[]> places() {
        if (places == null) {
            places = new LinkedHashMap<String, double[]>();
            for (String uid : store.users.keySet()) {
                String lat = store.seed.getProperty("user." + uid + ".latitude");
                String lng = store.seed.getProperty("user." + uid + ".longitude");
                if (lat != null && lng != null) {
                    places.put(uid, new double[] { Double.parseDouble(lat), Double.parseDouble(lng) });
                }
            }
        }
        return places;
    }

    /**
     * The caller is where he says; the others nearby, nearest first, pagesize of them from numBegin
     * (JSON: NearFriendEntity's fields, dis in kilometres).
     */
    private String geoNearUser(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return "{\"code\":1005,\"msg\":\"" + NOT_LOGGED_IN + "\"}";
        }
        double lat, lng;
        try {
            lat = Double.parseDouble(params.get("latitude"));
            lng = Double.parseDouble(params.get("longitude"));
        } catch (Exception e) {
            return "{\"code\":1,\"msg\":\"位置错误\"}";
        }
        final Map<String, double[]> at = places();
        at.put(session.uid, new double[] { lat, lng });
        final Map<String, Double> dis = new LinkedHashMap<String, Double>();
        for (Map.Entry<String, double[]> e : at.entrySet()) {
            double d = km(lat, lng, e.getValue()[0], e.getValue()[1]);
            if (!e.getKey().equals(session.uid) && d <= NEAR_KM && store.users.containsKey(e.getKey())) {
                dis.put(e.getKey(), d);
            }
        }
        List<String> near = new ArrayList<String>(dis.keySet());
        java.util.Collections.sort(near, new java.util.Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Double.compare(dis.get(a), dis.get(b));
            }
        });
        int begin = Math.max(0, parse(params.get("numBegin")));
        int size = params.get("pagesize") == null ? 10 : parse(params.get("pagesize"));
        StringBuilder sb = new StringBuilder("{\"code\":0,\"msg\":\"ok\",\"data\":[");
        for (int i = begin; i < near.size() && i < begin + size; i++) {
            Store.User u = store.users.get(near.get(i));
            Store.Company c = store.companies.get(u.coid);
            sb.append(i == begin ? "" : ",").append('{');
            sb.append(json("uid", u.uid)).append(',').append(json("nickname", u.nickname)).append(',');
            sb.append(json("header", u.header)).append(',').append(json("hdurl", u.hdurl)).append(',');
            sb.append(json("coname", c == null ? "" : c.name)).append(',').append(json("sign", u.sign)).append(',');
            sb.append("\"gender\":").append(parse(u.gender)).append(",\"age\":").append(age(u.birthday));
            sb.append(",\"dis\":").append(Math.round(dis.get(u.uid) * 100) / 100.0).append('}');
        }
        return sb.append("]}").toString();
    }

    /** the great-circle distance in kilometres */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- radar and face-to-face by number

    /** who has been on the radar for this long without asking again has left it */
    private static final long AROUND_MILLIS = 60 * 1000;
    /** the radar finds those within this many kilometres */
    private static final double AROUND_KM = 1;

    /** someone on the radar or in a number's room: where, since when */
    static class Around {
        String uid;
        String num;
        double lat;
        double lon;
        long time;
    }

    /** uid -> where he is on the radar */
    private final Map<String, Around> radar = new LinkedHashMap<String, Around>();
    /** uid -> the number he entered face to face */
    private final Map<String, Around> numRooms = new LinkedHashMap<String, Around>();

    /**
     * The caller (or, as a control request, uid's client) enters the four digits num: those who
     * entered the same are listed (FaceToFaceInfo's JSON).
     */
    private String getNumAround(Map<String, String> params, Store.Session session) {
        String uid = session != null ? session.uid : params.get("uid");
        String num = params.get("num");
        if (uid == null || !store.users.containsKey(uid)) {
            return "{\"code\":1005,\"msg\":\"" + NOT_LOGGED_IN + "\"}";
        }
        if (num == null || !num.matches("\\d{4}")) {
            return "{\"code\":1,\"msg\":\"请输入四位数字\"}";
        }
        Around me = enter(numRooms, uid, params);
        me.num = num;
        List<Around> same = new ArrayList<Around>();
        for (Around a : numRooms.values()) {
            if (num.equals(a.num) && !a.uid.equals(uid)) {
                same.add(a);
            }
        }
        return aroundList(same, uid);
    }

    /** the caller is on the radar where he says: the others on it nearby are listed */
    private String getAround(Map<String, String> params, Store.Session session) {
        String uid = session != null ? session.uid : params.get("uid");
        if (uid == null || !store.users.containsKey(uid)) {
            return "{\"code\":1005,\"msg\":\"" + NOT_LOGGED_IN + "\"}";
        }
        Around me = enter(radar, uid, params);
        List<Around> near = new ArrayList<Around>();
        for (Around a : radar.values()) {
            if (!a.uid.equals(uid) && km(me.lat, me.lon, a.lat, a.lon) <= AROUND_KM) {
                near.add(a);
            }
        }
        return aroundList(near, uid);
    }

    /** uid (re)enters: where he says he is, now; those who stayed away too long have left */
    private Around enter(Map<String, Around> where, String uid, Map<String, String> params) {
        long now = System.currentTimeMillis();
        for (java.util.Iterator<Around> i = where.values().iterator(); i.hasNext();) {
            if (now - i.next().time > AROUND_MILLIS) {
                i.remove();
            }
        }
        Around a = where.get(uid);
        if (a == null) {
            a = new Around();
            a.uid = uid;
            where.put(uid, a);
        }
        try {
            a.lat = Double.parseDouble(params.get("lat"));
            a.lon = Double.parseDouble(params.get("lon"));
        } catch (Exception e) {
            // no place given: where he was
        }
        a.time = now;
        return a;
    }

    private String leave(Map<String, Around> where, Map<String, String> params, Store.Session session) {
        String uid = session != null ? session.uid : params.get("uid");
        where.remove(uid);
        return "{\"code\":0,\"msg\":\"ok\"}";
    }

    /** the people found face to face, as FaceToFriendEntity's fields */
    private String aroundList(List<Around> found, String viewer) {
        StringBuilder sb = new StringBuilder("{\"code\":0,\"msg\":\"ok\",\"data\":{\"list\":[");
        for (int i = 0; i < found.size(); i++) {
            Around a = found.get(i);
            Store.User u = store.users.get(a.uid);
            Store.Friend f = friend(viewer, a.uid);
            sb.append(i == 0 ? "" : ",").append('{');
            sb.append(json("uid", u.uid)).append(',').append(json("id", u.uid)).append(',');
            sb.append(json("name", u.nickname)).append(',').append(json("header", u.header)).append(',');
            sb.append(json("hdurl", u.hdurl)).append(',').append(json("age", String.valueOf(age(u.birthday)))).append(',');
            sb.append(json("ctime", String.valueOf(a.time / 1000))).append(',');
            sb.append(json("fmarkName", f == null ? "" : f.markname)).append(',');
            sb.append("\"gender\":").append(parse(u.gender)).append(",\"lat\":").append(a.lat);
            sb.append(",\"lon\":").append(a.lon).append(",\"state\":").append(f == null ? 0 : 1);
            sb.append(",\"fgid\":").append(f == null ? 0 : parse(f.gid));
            sb.append(",\"country\":").append(parseLong(store.seed.getProperty("user." + u.uid + ".country", "0")));
            sb.append('}');
        }
        return sb.append("]}}").toString();
    }

    // ---------------------------------------------------------------- phone contacts

    /**
     * The caller's phone book (postdata: a JSON list of {"n": name, "t": number}): the contacts
     * whose number belongs to a user, each with its number as sent, as ContactsFriendsHttp reads them.
     */
    private String upUserAddressList(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("uid"))) {
            return "{\"code\":1005,\"msg\":\"" + NOT_LOGGED_IN + "\"}";
        }
        String postdata = params.get("postdata") == null ? "" : params.get("postdata");
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("\\{[^}]*?\"n\":\"((?:[^\"\\\\]|\\\\.)*)\"[^}]*?\"t\":\"([^\"]*)\"[^}]*\\}").matcher(postdata);
        StringBuilder sb = new StringBuilder("{\"code\":0,\"msg\":\"ok\",\"data\":[");
        boolean first = true;
        while (m.find()) {
            String number = m.group(2).replace(" ", "").replace("-", "");
            Store.User u = store.userByPhone(number);
            if (u == null || u.uid.equals(session.uid)) {
                continue;
            }
            sb.append(first ? "" : ",").append('{');
            sb.append(json("uid", u.uid)).append(',').append(json("phone", m.group(2))).append(',');
            sb.append(json("name", m.group(1))).append(',').append(json("nickname", u.nickname)).append(',');
            sb.append(json("header", u.header)).append(',').append(json("hdurl", u.hdurl)).append(',');
            sb.append("\"new_f\":0}");
            first = false;
        }
        return sb.append("]}").toString();
    }

    /** the fields of a backed up contact, in the order RecoveryContacts' parser reads them (remark last) */
    private static final String[] BOOK_FIELDS = { "name", "home_addr", "tels", "email", "birthday", "company", "addr",
            "group_name", "remark" };

    /** uid -> his phone book as last backed up: a contact a map of BOOK_FIELDS */
    private final Map<String, List<Map<String, String>>> books = new LinkedHashMap<String, List<Map<String, String>>>();

    /** the caller's phone book (name[], tels[], ... one value a contact) kept, replacing the last backup */
    private String bakAddressBook(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("uid"))) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        List<Map<String, String>> book = new ArrayList<Map<String, String>>();
        for (int i = 0; params.containsKey("name[" + i + "]"); i++) {
            Map<String, String> c = new LinkedHashMap<String, String>();
            for (String field : BOOK_FIELDS) {
                String v = params.get(field + "[" + i + "]");
                c.put(field, v == null ? "" : v);
            }
            book.add(c);
        }
        if (book.isEmpty()) {
            return Api.xml("1", "通讯录为空", null);
        }
        books.put(session.uid, book);
        return Api.xml("0", "ok", Api.tag("count", book.size()));
    }

    /** the caller's backed up phone book: its contacts, then their groups (RecoveryResp) */
    private String getAddressBook(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("uid"))) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        List<Map<String, String>> book = books.get(session.uid);
        if (book == null) {
            return Api.xml("1", "没有备份", null);
        }
        List<String> groups = new ArrayList<String>();
        StringBuilder sb = new StringBuilder("<list>");
        for (Map<String, String> c : book) {
            String group = c.get("group_name");
            if (group.length() > 0 && !groups.contains(group)) {
                groups.add(group);
            }
            sb.append("<element>");
            for (String field : BOOK_FIELDS) {
                if ("group_name".equals(field)) {
                    sb.append(Api.tag("gid", group.length() == 0 ? "" : String.valueOf(groups.indexOf(group) + 1)));
                } else {
                    sb.append(Api.tag(field, c.get(field)));
                }
            }
            sb.append("</element>");
        }
        sb.append("</list><group>");
        for (int i = 0; i < groups.size(); i++) {
            sb.append("<element>").append(Api.tag("gid", i + 1)).append(Api.tag("name", groups.get(i))).append("</element>");
        }
        return Api.xml("0", "ok", sb.append("</group>").toString());
    }

    // ---------------------------------------------------------------- business cards

    /**
     * the MD5 of a card's picture -> what reading it gives (vCard keys: FN, TEL;CELL;VOICE, ORG,
     * ...); reading text off a picture is the real server's and is not rebuilt: a control request
     * (backend.card) registers the fields of a picture
     */
    private final Map<String, Map<String, String>> cards = new LinkedHashMap<String, Map<String, String>>();

    /** the fields of the card in the uploaded picture (photo_url: the file server's path, named by its MD5) */
    private String identificateCard(String photoUrl, Store.Session session) {
        if (session == null) {
            return "{\"code\":1005,\"msg\":\"" + NOT_LOGGED_IN + "\"}";
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([0-9a-f]{32})").matcher(photoUrl == null ? "" : photoUrl);
        Map<String, String> fields = m.find() ? cards.get(m.group(1)) : null;
        if (fields == null) {
            return "{\"code\":1,\"msg\":\"未能识别名片\",\"data\":[]}";
        }
        StringBuilder sb = new StringBuilder("{\"code\":0,\"msg\":\"ok\",\"data\":[{");
        boolean first = true;
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append(first ? "" : ",").append(json(e.getKey(), e.getValue()));
            first = false;
        }
        return sb.append("}]}").toString();
    }

    // ---------------------------------------------------------------- friend requests

    /**
     * Who may add uid (seed user.UID.addpermit): 0 after his consent, 1 anyone at once, 2 nobody,
     * 3 whoever answers his question (addquestion, addanswer).
     */
    private String getUserAddConfig(String uid, Store.Session session) {
        if (session == null) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        if (uid == null || !store.users.containsKey(uid)) {
            return Api.xml("1001", "用户不存在", null);
        }
        String key = "user." + uid + ".";
        return Api.xml("0", "ok", Api.tag("addpermit", store.seed.getProperty(key + "addpermit", "0"))
                + Api.tag("addquestion", store.seed.getProperty(key + "addquestion", ""))
                + Api.tag("addanswer", store.seed.getProperty(key + "addanswer", "")));
    }

    /**
     * srcid's word to dstid: 101 asks him (answer: the words), 102 agrees to dstid's request and
     * puts srcid in dstid's list as dstid asked, 103 refuses dstid's request for the cause given.
     * The other side gets a notice.
     */
    private String sendVerifyNotify(String srcid, Map<String, String> params) {
        String dstid = params.get("dstid");
        String type = params.get("attc_type");
        Store.User src = store.users.get(srcid);
        Store.User dst = dstid == null ? null : store.users.get(dstid);
        if (dst == null || srcid.equals(dstid)) {
            return Api.xml("1001", "用户不存在", null);
        }
        if ("101".equals(type)) {
            if (friend(srcid, dstid) != null) {
                return Api.xml("1", "对方已是你的好友", null);
            }
            if ("2".equals(store.seed.getProperty("user." + dstid + ".addpermit"))) {
                return Api.xml("1", "对方不允许任何人添加", null);
            }
            Request r = request(srcid, dstid);
            if (r == null) {
                r = new Request();
                r.uid = srcid;
                r.fid = dstid;
                requests.add(r);
            }
            r.apply = 0;
            r.answer = params.get("answer") == null ? "" : params.get("answer");
            r.gid = params.get("gid") == null ? "0" : params.get("gid");
            r.markname = params.get("markname") == null ? "" : params.get("markname");
            notice(dstid, "7", "新的朋友", src.nickname + "请求添加你为好友", r.apply);
            return Api.xml("0", "ok", null);
        }
        Request r = request(dstid, srcid);
        if ("102".equals(type)) {
            if (r == null) {
                return Api.xml("1", "没有该好友申请", null);
            }
            r.apply = 1;
            befriend(r.uid, r.fid, r.gid, r.markname);
            notice(dstid, "7", "新的朋友", src.nickname + "同意了你的好友申请", r.apply);
            return Api.xml("0", "ok", null);
        }
        if ("103".equals(type)) {
            if (r == null) {
                return Api.xml("1", "没有该好友申请", null);
            }
            r.apply = 2;
            r.reason = params.get("cause") == null ? "" : params.get("cause");
            notice(dstid, "7", "新的朋友", src.nickname + "拒绝了你的好友申请", r.apply);
            return Api.xml("0", "ok", null);
        }
        return Api.xml("1", "attc_type 错误", null);
    }

    /**
     * fid into uid's list (group gid, remark nickname): one who lets anyone add him (or asks a
     * question), one whose request to uid is in, or who already has uid in his list
     */
    private String addUser(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("uid"))) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        String fid = params.get("fid");
        if (fid == null || !store.users.containsKey(fid) || fid.equals(session.uid)) {
            return Api.xml("1001", "用户不存在", null);
        }
        String gid = params.get("gid") == null || params.get("gid").length() == 0 ? "0" : params.get("gid");
        Request r = request(fid, session.uid);
        // anyone may add him, or whoever answers his question (the client checks the answer)
        String permit = store.seed.getProperty("user." + fid + ".addpermit", "0");
        boolean open = "1".equals(permit) || "3".equals(permit);
        if (!open && r == null && friend(fid, session.uid) == null) {
            return Api.xml("1", "需要对方验证", null);
        }
        befriend(session.uid, fid, gid, params.get("nickname"));
        if (open && friend(fid, session.uid) == null) {
            befriend(fid, session.uid, "0", "");
        }
        return Api.xml("0", "ok", null);
    }

    /** the requests made to the caller, newest first (JSON: FriendAddEntity's fields) */
    private String getUserApply(Store.Session session) {
        if (session == null) {
            return "{\"code\":1005,\"msg\":\"" + NOT_LOGGED_IN + "\"}";
        }
        StringBuilder sb = new StringBuilder("{\"code\":0,\"msg\":\"ok\",\"data\":[");
        boolean first = true;
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request r = requests.get(i);
            if (!r.fid.equals(session.uid)) {
                continue;
            }
            Store.User u = store.users.get(r.uid);
            Store.Company c = store.companies.get(u.coid);
            sb.append(first ? "" : ",").append('{');
            sb.append(json("uid", r.uid)).append(',').append(json("fid", r.fid)).append(',');
            sb.append(json("nickname", u.nickname)).append(',').append(json("header", u.header)).append(',');
            sb.append(json("hdurl", u.hdurl)).append(',').append(json("coname", c == null ? "" : c.name)).append(',');
            sb.append(json("answer", r.answer)).append(',').append(json("reason", r.reason)).append(',');
            sb.append(json("gid", r.gid)).append(',').append(json("markname", r.markname)).append(',');
            sb.append("\"coid\":").append(u.coid).append(",\"apply\":").append(r.apply).append('}');
            first = false;
        }
        return sb.append("]}").toString();
    }

    /** uid's friend list as the stand-in holds it, for a test or a person to look at */
    private String friends(String uid) {
        StringBuilder sb = new StringBuilder("<data>");
        for (Store.Friend f : store.friendsOf(uid)) {
            sb.append("<element>").append(Api.tag("fid", f.fid)).append(Api.tag("gid", f.gid))
                    .append(Api.tag("markname", f.markname)).append("</element>");
        }
        return Api.xml("0", "ok", sb.append("</data>").toString());
    }

    /**
     * the real server's notice of uid's past new friends (fids: people of his phone contacts who
     * joined): the message tab's 往期新朋友 (fid 20, type 16) with each one's fields
     */
    private String oldFriends(String uid, String fids) {
        if (!store.users.containsKey(uid) || fids == null) {
            return Api.xml("1001", "用户不存在", null);
        }
        StringBuilder people = new StringBuilder();
        String names = "";
        for (String fid : fids.split(",")) {
            Store.User u = store.users.get(fid);
            if (u == null) {
                return Api.xml("1001", "用户不存在", null);
            }
            people.append("<oldfriend fid=\"").append(u.uid).append("\" nickname=\"").append(attr(u.nickname))
                    .append("\" header=\"").append(attr(u.header)).append("\" hdurl=\"").append(attr(u.hdurl))
                    .append("\" gender=\"").append(u.gender).append("\" phone=\"").append(u.phone).append("\"/>");
            names += (names.length() > 0 ? "、" : "") + u.nickname;
        }
        store.pusher.push(uid, "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>" + Api.tag("cmd", "notice")
                + Api.tag("fid", "20") + Api.tag("ftype", "16") + Api.tag("name", "往期新朋友") + Api.tag("head", "_oldfriend")
                + Api.tag("content", names + "已加入") + Api.tag("time", System.currentTimeMillis() / 1000) + people + "</xml>");
        return Api.xml("0", "ok", null);
    }

    private static String attr(String value) {
        return Api.esc(value).replace("\"", "&quot;");
    }

    private Request request(String uid, String fid) {
        for (Request r : requests) {
            if (r.uid.equals(uid) && r.fid.equals(fid)) {
                return r;
            }
        }
        return null;
    }

    /** fid into uid's friend list, or moved there to group gid */
    private void befriend(String uid, String fid, String gid, String markname) {
        Store.Friend f = friend(uid, fid);
        if (f == null) {
            f = new Store.Friend();
            f.uid = uid;
            f.fid = fid;
            store.friends.add(f);
        }
        f.gid = gid == null || group(uid, gid) == null ? "0" : gid;
        f.markname = markname == null ? "" : markname;
    }

    /** a system notice (NoticeResp's cmd notice: the conversation fid of type ftype) pushed to uid; state the request's apply */
    private void notice(String uid, String fid, String name, String content, int state) {
        if (store.pusher != null) {
            store.pusher.push(uid, "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>" + Api.tag("cmd", "notice")
                    + Api.tag("fid", fid) + Api.tag("ftype", fid) + Api.tag("name", name)
                    + Api.tag("content", content) + Api.tag("state", state) + Api.tag("time", System.currentTimeMillis() / 1000) + "</xml>");
        }
    }

    private static String json(String name, String value) {
        String v = value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"");
        return "\"" + name + "\":\"" + v + "\"";
    }

    // ---------------------------------------------------------------- helpers

    private Store.FriendGroup group(String uid, String gid) {
        for (Store.FriendGroup g : store.groupsOf(uid)) {
            if (g.gid.equals(gid)) {
                return g;
            }
        }
        return null;
    }

    /** fid's entry in uid's friend list, or null */
    private Store.Friend friend(String uid, String fid) {
        for (Store.Friend f : store.friendsOf(uid)) {
            if (f.fid.equals(fid)) {
                return f;
            }
        }
        return null;
    }

    /** whole years since a yyyyMMdd birthday (as the answers give it), 0 if there is none */
    static int age(String birthday) {
        if (birthday == null || !birthday.matches("\\d{8}")) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
        int md = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        if (md < Integer.parseInt(birthday.substring(4, 8))) {
            years--;
        }
        return years;
    }

    static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
