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
        }
        return null;
    }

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
            sb.append("<element>").append(person(u, session.uid)).append("</element>");
            n++;
        }
        sb.append("</data>");
        return Api.xml("0", "ok", sb.toString());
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

    /** whole years since a yyyy-MM-dd birthday, 0 if there is none */
    static int age(String birthday) {
        if (birthday == null || !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
        int md = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        if (md < Integer.parseInt(birthday.substring(5, 7)) * 100 + Integer.parseInt(birthday.substring(8, 10))) {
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
