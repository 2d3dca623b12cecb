// Stand-in for the app's backend (stubs/backend): the private circle's endpoints (posts, their
// pictures, comments and replies, likes, forwards, about me, reports) on the posts it keeps here,
// seeded from seed-circle.properties; who sees a post is computed from its range and the friends
// and companies Store holds. Pictures are the file server's uploads (FileServer). Not part of the app.
//
// Control requests: GET /backend/circle_comment?uid=28002&weibo_id=2804&content=..[&comment_id=..]
// -> uid comments (or replies to comment_id) on a post, as from another client: createComment's
// answer; GET /backend/circle_zambia?uid=28002&weibo_id=2804 -> uid likes or unlikes a post:
// zambiaOne's answer; GET /backend/circle_feed?uid=28001 -> the feed uid sees (getWeiboList's answer,
// all tab), as his client would show it; GET /backend/circle_reports -> the reports made, one a line;
// GET /backend/circle_shake?uid=28004&lat=..&lon=.. -> uid shakes his phone there, as another device:
// getShake's answer.
//
// The shake game (a company number's menu item "shake_<gid>", ServiceActivity -> ShakeActivity):
// game.<gid>.max / .hz / .limit seed a game: the shakes each player needs, the seconds between his
// reports and how many win; getGameInfo answers a game, setGameValue adds a player's shakes, and
// the game ends (state 2) once limit players have reached max, in the order they did (the rank).
package com.id10000.backend;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class CircleApi implements Api.Area {

    private static final String NOT_LOGGED_IN = "尚未登录";

    /** a post: original (type 0) or a forward of parent (type 1) */
    static class Weibo {
        long id;
        String uid;
        String content = "";
        String range = "0";
        String anon = "0";
        String loc = "";
        String eqp = "";
        long time;
        /** "width,height,url" a picture */
        List<String[]> pics = new ArrayList<String[]>();
        Weibo parent;
        /** uid -> when */
        Map<String, Long> zambia = new LinkedHashMap<String, Long>();
        List<Comment> comments = new ArrayList<Comment>();
    }

    /** a comment on a post, or (in its parent's childs) a reply to one */
    static class Comment {
        long id;
        Weibo weibo;
        String uid;
        /** whom it replies to, "0" for a comment */
        String fid = "0";
        String content = "";
        long time;
        List<Comment> childs = new ArrayList<Comment>();
    }

    /** what happened to uid's post (about me): 1 a comment or reply, 2 a like, 3 a forward */
    static class About {
        long id;
        String type;
        String uid;
        String fid;
        Weibo weibo;
        Comment comment;
        Comment child;
        String content = "";
        long time;
        boolean read;
    }

    private final Store store;
    private final String hostPort;
    private final Map<Long, Weibo> weibos = new LinkedHashMap<Long, Weibo>();
    private final List<About> abouts = new ArrayList<About>();
    private final List<String> reports = new ArrayList<String>();
    /** uid -> his last shake: when (millis), lat, lon */
    private final Map<String, String[]> shakes = new LinkedHashMap<String, String[]>();
    /** gid -> the game's players' shakes so far (uid -> count) */
    private final Map<String, Map<String, Long>> gameValues = new LinkedHashMap<String, Map<String, Long>>();
    /** gid -> the uids that reached the game's max, first first */
    private final Map<String, List<String>> gameRanks = new LinkedHashMap<String, List<String>>();
    private long nextId = 2900;
    /** how long (millis) a shake waits for another one */
    private static final long SHAKE_WINDOW = 30000;

    public CircleApi(Store store, String hostPort) {
        this.store = store;
        this.hostPort = hostPort;
        long now = now();
        for (String key : new TreeSet<String>(store.seed.stringPropertyNames())) {
            String[] k = key.split("\\.");
            if (k.length == 3 && "weibo".equals(k[0]) && "uid".equals(k[2])) {
                Weibo w = new Weibo();
                w.id = Long.parseLong(k[1]);
                w.uid = store.seed.getProperty(key);
                w.content = msgData(store.seed.getProperty("weibo." + k[1] + ".content", ""));
                w.range = store.seed.getProperty("weibo." + k[1] + ".range", "0");
                w.time = now - Long.parseLong(store.seed.getProperty("weibo." + k[1] + ".ago", "0"));
                for (String z : store.seed.getProperty("weibo." + k[1] + ".zambia", "").split(",")) {
                    if (z.trim().length() > 0) {
                        w.zambia.put(z.trim(), w.time);
                    }
                }
                weibos.put(w.id, w);
            }
        }
        for (String key : new TreeSet<String>(store.seed.stringPropertyNames())) {
            String[] k = key.split("\\.");
            if (k.length == 3 && "comment".equals(k[0]) && "weibo".equals(k[2])) {
                Weibo w = weibos.get(Long.parseLong(store.seed.getProperty(key)));
                Comment c = new Comment();
                c.id = Long.parseLong(k[1]);
                c.weibo = w;
                c.uid = store.seed.getProperty("comment." + k[1] + ".uid", "");
                c.content = msgData(store.seed.getProperty("comment." + k[1] + ".content", ""));
                c.time = now - Long.parseLong(store.seed.getProperty("comment." + k[1] + ".ago", "0"));
                w.comments.add(c);
            }
        }
    }

    @Override
    public String answer(String method, Map<String, String> params, Store.Session session) throws Api.NotFound {
        if ("backend.circle_comment".equals(method)) {
            return createComment(params.get("uid"), params);
        } else if ("backend.circle_zambia".equals(method)) {
            return zambiaOne(params.get("uid"), params.get("weibo_id"));
        } else if ("backend.circle_feed".equals(method)) {
            return getWeiboList(params.get("uid"), "0", null, 10);
        } else if ("backend.circle_shake".equals(method)) {
            return getShake(params.get("uid"), params.get("lat"), params.get("lon"));
        } else if ("backend.circle_reports".equals(method)) {
            StringBuilder sb = new StringBuilder();
            for (String r : reports) {
                sb.append(r).append('\n');
            }
            return sb.toString();
        }
        boolean known = "getWeiboList".equals(method) || "getUserWeiboList".equals(method)
                || "getWeibo".equals(method) || "createWeibo".equals(method) || "removeWeibo".equals(method)
                || "createComment".equals(method) || "removeWeiboComment".equals(method)
                || "getCommentList".equals(method) || "zambiaOne".equals(method)
                || "getWeiboAboutMe".equals(method) || "userReport".equals(method) || "getShake".equals(method)
                || "getGameInfo".equals(method) || "setGameValue".equals(method);
        if (!known) {
            return null;
        }
        if (session == null) {
            return fail(NOT_LOGGED_IN);
        }
        String uid = session.uid;
        if ("getWeiboList".equals(method)) {
            return getWeiboList(uid, params.get("range"), params.get("weibo_id"), limit(params));
        } else if ("getUserWeiboList".equals(method)) {
            return getUserWeiboList(uid, params.get("fid") != null ? params.get("fid") : params.get("uid"), params.get("weibo_id"), limit(params));
        } else if ("getWeibo".equals(method)) {
            return getWeibo(uid, params.get("weibo_id"));
        } else if ("createWeibo".equals(method)) {
            return createWeibo(uid, params);
        } else if ("removeWeibo".equals(method)) {
            return removeWeibo(uid, params.get("weibo_id"));
        } else if ("createComment".equals(method)) {
            return createComment(uid, params);
        } else if ("removeWeiboComment".equals(method)) {
            return removeComment(uid, params.get("weibo_id"), params.get("comment_id"), params.get("child_comment_id"));
        } else if ("getCommentList".equals(method)) {
            return getCommentList(uid, params.get("weibo_id"));
        } else if ("zambiaOne".equals(method)) {
            return zambiaOne(uid, params.get("weibo_id"));
        } else if ("getShake".equals(method)) {
            return getShake(uid, params.get("lat"), params.get("lon"));
        } else if ("getGameInfo".equals(method)) {
            return getGameInfo(params.get("gid"));
        } else if ("setGameValue".equals(method)) {
            return setGameValue(uid, params.get("gid"), params.get("value"));
        } else if ("getWeiboAboutMe".equals(method) && "1".equals(params.get("only_red"))) {
            return newCounts(uid, params.get("id1"), params.get("id2"), params.get("id3"));
        } else if ("getWeiboAboutMe".equals(method)) {
            return getWeiboAboutMe(uid, params.get("about_id"), limit(params));
        }
        return userReport(uid, params);
    }

    /** text in the form the app sends and shows it (MsgHttp.doSendMsgInfo): plain text wrapped, MsgData kept */
    static String msgData(String text) {
        if (text.startsWith("<")) {
            return text;
        }
        return "<MsgData underline=\"false\" color=\"0\" font=\"微软雅黑\" size=\"9\" bold=\"false\" italic=\"false\">"
                + "<Data type=\"0\">" + Api.esc(text) + "</Data></MsgData>";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static int limit(Map<String, String> params) {
        try {
            return Integer.parseInt(params.get("limit"));
        } catch (NumberFormatException e) {
            return 10;
        }
    }

    private boolean friends(String a, String b) {
        for (Store.Friend f : store.friendsOf(a)) {
            if (f.fid.equals(b)) {
                return true;
            }
        }
        return false;
    }

    private boolean colleagues(String a, String b) {
        Store.User ua = store.users.get(a);
        Store.User ub = store.users.get(b);
        return ua != null && ub != null && ua.coid != 0 && ua.coid == ub.coid;
    }

    /** whether viewer sees w: his own, everyone's, his friends' or his colleagues' by its range */
    private boolean sees(String viewer, Weibo w) {
        if (w.uid.equals(viewer) || "0".equals(w.range)) {
            return true;
        }
        boolean f = friends(w.uid, viewer);
        boolean c = colleagues(w.uid, viewer);
        return ("1".equals(w.range) && f) || ("2".equals(w.range) && c) || ("3".equals(w.range) && (f || c));
    }

    private Weibo weibo(String id) {
        try {
            return id == null ? null : weibos.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** the feed's tab: 0 all uid sees, 1 his friends' and his own, 2 his colleagues' and his own; newest first, after the cursor */
    private String getWeiboList(String uid, String range, String cursor, int limit) {
        List<Weibo> list = new ArrayList<Weibo>();
        for (Weibo w : newestFirst()) {
            boolean mine = w.uid.equals(uid);
            if (sees(uid, w) && ("1".equals(range) ? mine || friends(uid, w.uid)
                    : "2".equals(range) ? mine || colleagues(uid, w.uid) : mine || friends(uid, w.uid) || colleagues(uid, w.uid))) {
                list.add(w);
            }
        }
        return page(uid, list, cursor, limit, true);
    }

    /** someone's posts that uid sees (all his own), newest first */
    private String getUserWeiboList(String uid, String owner, String cursor, int limit) {
        List<Weibo> list = new ArrayList<Weibo>();
        for (Weibo w : newestFirst()) {
            if (w.uid.equals(owner) && sees(uid, w)) {
                list.add(w);
            }
        }
        return page(uid, list, cursor, limit, false);
    }

    private List<Weibo> newestFirst() {
        List<Weibo> list = new ArrayList<Weibo>(weibos.values());
        Collections.reverse(list);
        Collections.sort(list, new java.util.Comparator<Weibo>() {
            @Override
            public int compare(Weibo a, Weibo b) {
                return a.time != b.time ? (a.time > b.time ? -1 : 1) : (a.id > b.id ? -1 : a.id < b.id ? 1 : 0);
            }
        });
        return list;
    }

    private String page(String uid, List<Weibo> all, String cursor, int limit, boolean withComments) {
        int from = 0;
        Weibo after = weibo(cursor);
        if (after != null && all.contains(after)) {
            from = all.indexOf(after) + 1;
        }
        List<Object> list = new ArrayList<Object>();
        Map<String, Object> people = new LinkedHashMap<String, Object>();
        for (Weibo w : all.subList(from, Math.min(all.size(), from + limit))) {
            Map<String, Object> m = weiboMap(uid, w, people);
            if (withComments) {
                List<Object> comments = new ArrayList<Object>();
                for (Comment c : w.comments) {
                    comments.add(listComment(c, null, people));
                    for (Comment r : c.childs) {
                        comments.add(listComment(c, r, people));
                    }
                }
                m.put("comments", comments);
            }
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("list", list);
        data.put("info", new ArrayList<Object>(people.values()));
        return ok(data);
    }

    private Map<String, Object> weiboMap(String uid, Weibo w, Map<String, Object> people) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("_id", String.valueOf(w.id));
        m.put("uid", w.uid);
        m.put("content", w.content);
        m.put("type", w.parent == null ? 0 : 1);
        m.put("range", w.range);
        m.put("time", w.time);
        m.put("loc", w.loc);
        m.put("eqp", w.eqp);
        m.put("anon", Integer.parseInt(w.anon));
        m.put("pic", pics(w));
        List<Object> zambia = new ArrayList<Object>();
        for (Map.Entry<String, Long> z : w.zambia.entrySet()) {
            Map<String, Object> zm = new LinkedHashMap<String, Object>();
            zm.put("uid", z.getKey());
            zm.put("name", name(z.getKey()));
            zm.put("time", z.getValue());
            zambia.add(zm);
            person(z.getKey(), people);
        }
        m.put("zambia", zambia);
        m.put("zambia_cnt", w.zambia.size());
        m.put("comment_cnt", commentCount(w));
        m.put("myzambia", w.zambia.containsKey(uid) ? 1 : 0);
        if (w.parent != null) {
            Map<String, Object> p = new LinkedHashMap<String, Object>();
            p.put("_id", id(w.parent.id));
            p.put("weibo_id", String.valueOf(w.parent.id));
            p.put("uid", w.parent.uid);
            p.put("name", name(w.parent.uid));
            p.put("anon", Integer.parseInt(w.parent.anon));
            p.put("content", weibos.containsKey(w.parent.id) ? w.parent.content : "");
            p.put("pic", pics(w.parent));
            m.put("parent_content", p);
            person(w.parent.uid, people);
        }
        person(w.uid, people);
        return m;
    }

    private List<Object> pics(Weibo w) {
        List<Object> pics = new ArrayList<Object>();
        for (String[] p : w.pics) {
            Map<String, Object> pm = new LinkedHashMap<String, Object>();
            pm.put("w", p[0]);
            pm.put("h", p[1]);
            pm.put("url", p[2]);
            pics.add(pm);
        }
        return pics;
    }

    private static int commentCount(Weibo w) {
        int n = 0;
        for (Comment c : w.comments) {
            n += 1 + c.childs.size();
        }
        return n;
    }

    private static Map<String, Object> id(long id) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("$id", String.valueOf(id));
        return m;
    }

    /** a comment in the feed's list: a reply has its parent's _id and its own child_comment_id */
    private Map<String, Object> listComment(Comment c, Comment reply, Map<String, Object> people) {
        Comment shown = reply == null ? c : reply;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("_id", id(c.id));
        if (reply != null) {
            m.put("child_comment_id", id(reply.id));
        }
        m.put("uid", shown.uid);
        m.put("fid", shown.fid);
        m.put("content", shown.content);
        m.put("time", String.valueOf(shown.time));
        person(shown.uid, people);
        if (!"0".equals(shown.fid)) {
            person(shown.fid, people);
        }
        return m;
    }

    private Map<String, Object> detailComment(Comment c, Map<String, Object> people) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("_id", String.valueOf(c.id));
        m.put("_weibo_id", id(c.weibo.id));
        m.put("uid", c.uid);
        m.put("content", c.content);
        m.put("time", c.time);
        List<Object> childs = new ArrayList<Object>();
        for (Comment r : c.childs) {
            Map<String, Object> rm = new LinkedHashMap<String, Object>();
            rm.put("_id", id(r.id));
            rm.put("uid", r.uid);
            rm.put("fid", r.fid);
            rm.put("content", r.content);
            childs.add(rm);
            person(r.uid, people);
            person(r.fid, people);
        }
        m.put("childs", childs);
        person(c.uid, people);
        return m;
    }

    private String name(String uid) {
        Store.User u = store.users.get(uid);
        return u == null ? "" : u.nickname;
    }

    private void person(String uid, Map<String, Object> people) {
        Store.User u = store.users.get(uid);
        if (u == null || people.containsKey(uid)) {
            return;
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("uid", uid);
        m.put("nickname", u.nickname);
        m.put("header", u.header);
        m.put("hdurl", u.hdurl);
        m.put("anon", 0);
        people.put(uid, m);
    }

    private String getWeibo(String uid, String weiboId) {
        Weibo w = weibo(weiboId);
        if (w == null || !sees(uid, w)) {
            return fail("该动态已删除");
        }
        Map<String, Object> people = new LinkedHashMap<String, Object>();
        Map<String, Object> m = weiboMap(uid, w, people);
        List<Object> comments = new ArrayList<Object>();
        for (Comment c : w.comments) {
            comments.add(detailComment(c, people));
        }
        m.put("comments", comments);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("info", new ArrayList<Object>(people.values()));
        data.put("weibo", m);
        return ok(data);
    }

    private String getCommentList(String uid, String weiboId) {
        Weibo w = weibo(weiboId);
        if (w == null || !sees(uid, w)) {
            return fail("该动态已删除");
        }
        Map<String, Object> people = new LinkedHashMap<String, Object>();
        List<Object> list = new ArrayList<Object>();
        for (Comment c : w.comments) {
            list.add(detailComment(c, people));
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("list", list);
        data.put("info", new ArrayList<Object>(people.values()));
        return ok(data);
    }

    /** a post: its content, range, anonymity and pictures ("width,height,url" each, the file server's url); with weibo_pid a forward of that post */
    private String createWeibo(String uid, Map<String, String> params) {
        Weibo w = new Weibo();
        w.id = ++nextId;
        w.uid = uid;
        w.time = now();
        w.content = params.get("content") == null ? "" : params.get("content");
        w.range = params.get("range") == null ? "0" : params.get("range");
        w.anon = "1".equals(params.get("anon")) ? "1" : "0";
        w.loc = params.get("location") == null ? "" : params.get("location");
        w.eqp = params.get("equipment") == null ? "" : params.get("equipment");
        for (int n = 0; params.containsKey("pic[" + n + "]"); n++) {
            String[] f = params.get("pic[" + n + "]").split(",", 3);
            if (f.length == 3) {
                String url = f[2].startsWith("http") ? f[2] : "http://" + hostPort + "/" + f[2];
                w.pics.add(new String[] { f[0], f[1], url });
            }
        }
        Weibo parent = weibo(params.get("weibo_pid"));
        if (parent != null) {
            w.parent = parent.parent != null ? parent.parent : parent;
            if (!w.parent.uid.equals(uid)) {
                about("3", w.parent.uid, uid, w.parent, null, null, w.content);
            }
        }
        if (w.content.length() == 0 && w.pics.isEmpty() && w.parent == null) {
            return fail("内容不能为空");
        }
        weibos.put(w.id, w);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("id", id(w.id));
        return ok(data);
    }

    private String removeWeibo(String uid, String weiboId) {
        Weibo w = weibo(weiboId);
        if (w == null) {
            return fail("该动态已删除");
        }
        if (!w.uid.equals(uid)) {
            return fail("只能删除自己的动态");
        }
        weibos.remove(w.id);
        return ok(null);
    }

    /** a comment, or with p_comment_id a reply to it (to fid) */
    private String createComment(String uid, Map<String, String> params) {
        Weibo w = weibo(params.get("weibo_id"));
        if (uid == null || store.users.get(uid) == null) {
            return fail(NOT_LOGGED_IN);
        }
        if (w == null || !sees(uid, w)) {
            return fail("该动态已删除");
        }
        String content = params.get("content") == null ? "" : params.get("content");
        try {
            // the app encodes it once more than the form does
            if (content.startsWith("%3C")) {
                content = URLDecoder.decode(content, "UTF-8");
            }
        } catch (Exception e) {
            // kept as it came
        }
        if (content.length() == 0) {
            return fail("内容不能为空");
        }
        content = msgData(content);
        Comment c = new Comment();
        c.id = ++nextId;
        c.weibo = w;
        c.uid = uid;
        c.content = content;
        c.time = now();
        String pid = params.get("p_comment_id");
        if (pid == null) {
            pid = params.get("comment_id");
        }
        Comment parent = null;
        for (Comment p : w.comments) {
            if (String.valueOf(p.id).equals(pid)) {
                parent = p;
            }
        }
        if (parent != null) {
            c.fid = params.get("fid") != null ? params.get("fid") : parent.uid;
            parent.childs.add(c);
            about("1", w.uid, uid, w, parent, c, content);
            if (!c.fid.equals(w.uid)) {
                about("1", c.fid, uid, w, parent, c, content);
            }
        } else {
            w.comments.add(c);
            about("1", w.uid, uid, w, c, null, content);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("id", id(c.id));
        return ok(data);
    }

    private String removeComment(String uid, String weiboId, String commentId, String childId) {
        Weibo w = weibo(weiboId);
        if (w == null) {
            return fail("该动态已删除");
        }
        for (Comment c : w.comments) {
            if (String.valueOf(c.id).equals(commentId)) {
                if (childId != null && childId.length() > 0) {
                    for (Comment r : c.childs) {
                        if (String.valueOf(r.id).equals(childId)) {
                            if (!r.uid.equals(uid) && !w.uid.equals(uid)) {
                                return fail("只能删除自己的评论");
                            }
                            c.childs.remove(r);
                            forget(w, "1", r);
                            return ok(null);
                        }
                    }
                    break;
                }
                if (!c.uid.equals(uid) && !w.uid.equals(uid)) {
                    return fail("只能删除自己的评论");
                }
                w.comments.remove(c);
                forget(w, "1", c);
                return ok(null);
            }
        }
        return fail("该评论已删除");
    }

    /** likes the post, or unlikes it if uid liked it: data.zambia 1 or 0 */
    private String zambiaOne(String uid, String weiboId) {
        Weibo w = weibo(weiboId);
        if (uid == null || store.users.get(uid) == null) {
            return fail(NOT_LOGGED_IN);
        }
        if (w == null || !sees(uid, w)) {
            return fail("该动态已删除");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        if (w.zambia.remove(uid) != null) {
            forget(w, "2", uid);
            data.put("zambia", 0);
        } else {
            w.zambia.put(uid, now());
            if (!w.uid.equals(uid)) {
                about("2", w.uid, uid, w, null, null, "");
            }
            data.put("zambia", 1);
        }
        return ok(data);
    }

    /** what happened to a post, undone: the comment or reply removed (with its replies), the like of this uid taken back */
    private void forget(Weibo w, String type, Object what) {
        for (int i = abouts.size() - 1; i >= 0; i--) {
            About a = abouts.get(i);
            if (a.weibo == w && a.type.equals(type) && (a.comment == what || a.child == what || a.fid.equals(what))) {
                abouts.remove(i);
            }
        }
    }

    private void about(String type, String owner, String actor, Weibo w, Comment c, Comment child, String content) {
        About a = new About();
        a.id = ++nextId;
        a.type = type;
        a.uid = owner;
        a.fid = actor;
        a.weibo = w;
        a.comment = c;
        a.child = child;
        a.content = content;
        a.time = now();
        abouts.add(a);
    }

    /**
     * what is new for uid (the hub's mark): world_cnt the posts of the all tab after id1 (the
     * newest he has seen there), company_cnt of the company tab after id2, person_cnt of the
     * friends tab after id3 and what happened to his posts that he has not read
     */
    private String newCounts(String uid, String id1, String id2, String id3) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("world_cnt", newer(uid, "0", id1));
        data.put("company_cnt", newer(uid, "2", id2));
        int unread = 0;
        for (About a : abouts) {
            if (a.uid.equals(uid) && !a.read && weibos.containsKey(a.weibo.id)) {
                unread++;
            }
        }
        data.put("person_cnt", newer(uid, "1", id3) + unread);
        return ok(data);
    }

    /** how many posts of the feed's tab by others are newer than the one of this id (all of them without one) */
    private int newer(String uid, String range, String id) {
        int n = 0;
        for (Weibo w : newestFirst()) {
            if (String.valueOf(w.id).equals(id == null ? "" : id.trim())) {
                break;
            }
            boolean shown = "1".equals(range) ? friends(uid, w.uid) : "2".equals(range) ? colleagues(uid, w.uid)
                    : friends(uid, w.uid) || colleagues(uid, w.uid);
            if (!w.uid.equals(uid) && shown && sees(uid, w)) {
                n++;
            }
        }
        return n;
    }

    /**
     * comments, replies, likes and forwards of uid's posts by others, newest first, after about_id;
     * now read. Those of a deleted post come without its wb.
     */
    private String getWeiboAboutMe(String uid, String aboutId, int limit) {
        List<About> mine = new ArrayList<About>();
        for (int i = abouts.size() - 1; i >= 0; i--) {
            About a = abouts.get(i);
            if (a.uid.equals(uid)) {
                mine.add(a);
            }
        }
        int from = 0;
        for (int i = 0; i < mine.size(); i++) {
            if (String.valueOf(mine.get(i).id).equals(aboutId)) {
                from = i + 1;
            }
        }
        List<Object> list = new ArrayList<Object>();
        Map<String, Object> people = new LinkedHashMap<String, Object>();
        person(uid, people);
        for (About a : mine.subList(from, Math.min(mine.size(), from + limit))) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("type", a.type);
            m.put("time", a.time);
            m.put("fid", a.fid);
            m.put("_id", String.valueOf(a.id));
            m.put("uid", a.uid);
            m.put("read", a.read ? "1" : "0");
            a.read = true;
            m.put("comment_id", a.comment == null ? "" : String.valueOf(a.comment.id));
            m.put("_weibo_id", String.valueOf(a.weibo.id));
            m.put("child_comment_id", a.child == null ? "" : String.valueOf(a.child.id));
            m.put("wb_content", a.content);
            List<Object> content = new ArrayList<Object>();
            if (a.comment != null) {
                Comment shown = a.child == null ? a.comment : a.child;
                Map<String, Object> cm = new LinkedHashMap<String, Object>();
                cm.put("uid", shown.uid);
                cm.put("fid", shown.fid);
                cm.put("time", shown.time);
                cm.put("content", shown.content);
                content.add(cm);
            }
            m.put("content", content);
            Map<String, Object> wb = new LinkedHashMap<String, Object>();
            wb.put("uid", a.weibo.uid);
            wb.put("anon", a.weibo.anon);
            wb.put("content", a.weibo.content);
            wb.put("pic", pics(a.weibo));
            if (weibos.containsKey(a.weibo.id)) {
                m.put("wb", wb);
            }
            list.add(m);
            person(a.fid, people);
            person(a.weibo.uid, people);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("list", list);
        data.put("info", new ArrayList<Object>(people.values()));
        return ok(data);
    }

    /**
     * a shake (type 2, people): the user who shook last, other than uid, within SHAKE_WINDOW of
     * now is found (data.data.state 1 with his uid, nickname, gender and where he shook); without
     * one, state 0 and the message to try again. The shake is kept for whoever shakes next.
     */
    private String getShake(String uid, String lat, String lon) {
        long now = System.currentTimeMillis();
        String found = null;
        for (Map.Entry<String, String[]> e : shakes.entrySet()) {
            if (!e.getKey().equals(uid) && now - Long.parseLong(e.getValue()[0]) <= SHAKE_WINDOW
                    && store.users.containsKey(e.getKey())) {
                found = e.getKey();
            }
        }
        shakes.remove(uid);
        shakes.put(uid, new String[] { String.valueOf(now), lat == null ? "0" : lat, lon == null ? "0" : lon });
        StringBuilder data = new StringBuilder("<data>").append(Api.tag("type", "2")).append("<data>");
        if (found == null) {
            data.append(Api.tag("state", "0")).append(Api.tag("msg", "没有找到同一时刻摇晃手机的人"));
        } else {
            Store.User u = store.users.get(found);
            String[] where = shakes.get(found);
            data.append(Api.tag("state", "1")).append(Api.tag("uid", found)).append(Api.tag("nickname", u.nickname))
                    .append(Api.tag("header", u.header)).append(Api.tag("hdurl", u.hdurl))
                    .append(Api.tag("gender", u.gender)).append(Api.tag("lat", where[1])).append(Api.tag("lon", where[2]));
        }
        data.append("</data></data>");
        return Api.xml("0", "ok", data.toString());
    }

    /** a seeded game's field (game.<gid>.<field>), or null for no such game */
    private String game(String gid, String field) {
        return store.seed.getProperty("game." + gid + "." + field);
    }

    /** state 1 while the game runs, 2 once limit players have reached max; then its rank (limit) */
    private String gameState(String gid) {
        List<String> rank = gameRanks.get(gid);
        int done = rank == null ? 0 : rank.size();
        if (done < Long.parseLong(game(gid, "limit"))) {
            return Api.tag("state", "1");
        }
        StringBuilder sb = new StringBuilder(Api.tag("state", "2")).append("<limit>");
        for (String uid : rank) {
            Store.User u = store.users.get(uid);
            sb.append("<element>").append(Api.tag("uid", uid)).append(Api.tag("name", u == null ? uid : u.nickname)).append("</element>");
        }
        return sb.append("</limit>").toString();
    }

    /** a game (GetGameInfoResp): the shakes to reach (value), seconds between reports (hz), its state */
    private String getGameInfo(String gid) {
        if (gid == null || game(gid, "max") == null) {
            return Api.xml("1", "活动不存在", null);
        }
        return Api.xml("0", "ok", "<data>" + Api.tag("value", game(gid, "max")) + Api.tag("hz", game(gid, "hz")) + gameState(gid) + "</data>");
    }

    /**
     * uid's shakes since his last report (SetGameValueResp): added to his count; reaching max while
     * the game runs puts him on the rank. Answers the game's state.
     */
    private String setGameValue(String uid, String gid, String value) {
        if (gid == null || game(gid, "max") == null) {
            return Api.xml("1", "活动不存在", null);
        }
        List<String> rank = gameRanks.get(gid);
        if (rank == null) {
            rank = new ArrayList<String>();
            gameRanks.put(gid, rank);
            gameValues.put(gid, new LinkedHashMap<String, Long>());
        }
        if (rank.size() < Long.parseLong(game(gid, "limit"))) {
            Map<String, Long> values = gameValues.get(gid);
            long count = (values.containsKey(uid) ? values.get(uid) : 0) + Math.max(0, value != null && value.matches("\\d{1,9}") ? Long.parseLong(value) : 0);
            values.put(uid, count);
            if (count >= Long.parseLong(game(gid, "max")) && !rank.contains(uid)) {
                rank.add(uid);
            }
        }
        return Api.xml("0", "ok", "<data>" + gameState(gid) + "</data>");
    }

    private String userReport(String uid, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(uid);
        for (Map.Entry<String, String> e : new java.util.TreeMap<String, String>(params).entrySet()) {
            if (!"uid".equals(e.getKey()) && !"dataType".equals(e.getKey())) {
                sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        reports.add(sb.toString());
        return ok(null);
    }

    static String ok(Object data) {
        return "{\"code\":0,\"msg\":\"ok\",\"data\":" + AttendanceApi.json(data == null ? new LinkedHashMap<String, Object>() : data) + "}";
    }

    static String fail(String msg) {
        return "{\"code\":1,\"msg\":" + AttendanceApi.json(msg) + "}";
    }
}
