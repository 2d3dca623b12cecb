// Stand-in for the app's backend (stubs/backend): the discussions' endpoints — create, members,
// names, topic, notify mode, admins and owner, mute, quit, dismiss, applications to join, search,
// face-to-face numbers, the QR code join and the history of its messages — and the chat's 投票
// pages (app_url + /edit to start a vote, /poll to see and take one, /vote to list them). The
// discussions live in the Store; applications, face-to-face numbers and votes here. Not part of
// the app.
package com.id10000.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiscussionsApi implements Api.Area {

    /** someone asks to join a discussion; its owner and admins decide (decide 0 open, 1 agreed, 2 refused) */
    static class Apply {
        int id;
        String did;
        String applicant;
        String text;
        int decide;
    }

    /** a vote started in a discussion (app_url + /edit); ballots: voter -> the index of the option chosen */
    static class Vote {
        int id;
        String did;
        String title;
        List<String> items = new ArrayList<String>();
        String creator;
        Map<String, Integer> ballots = new LinkedHashMap<String, Integer>();
    }

    private final Store store;
    private final List<Apply> applies = new ArrayList<Apply>();
    private final List<Vote> votes = new ArrayList<Vote>();
    /** face-to-face number -> the users waiting on it, the first is the one who creates */
    private final Map<String, List<String>> numbers = new LinkedHashMap<String, List<String>>();
    /** face-to-face number -> the discussion made for it */
    private final Map<String, String> numberDiscs = new LinkedHashMap<String, String>();
    private int nextDid = 22900;
    private int nextVoteId = 3101;

    public DiscussionsApi(Store store, String hostPort) {
        this.store = store;
    }

    /** the methods answered below, which need the caller's session; others are not this area's */
    private static final java.util.Set<String> METHODS = new java.util.HashSet<String>(java.util.Arrays.asList(
            "setDiscussion", "addDiscussionUsers", "getDiscussionDetail", "getDiscInfo", "exitDiscussion", "endDisc",
            "removeDiscussion", "setDiscussionUser", "setDiscussionMsg", "setDiscussionAdm", "setDiscussionAdmin",
            "stopDiscussion", "getDiscMsg", "checkSyncDiscussionMsg", "searchDiscussion", "applyDisc",
            "getDiscInviteList", "setDiscInvite", "addDiscussionUser", "getNumDisc", "setNumDisc", "backNumDisc"));

    @Override
    public String answer(String method, Map<String, String> p, Store.Session session) throws Api.NotFound {
        if ("backend.discussions".equals(method)) {
            return discussionsOf(p.get("uid"));
        } else if ("backend.discwrite".equals(method)) {
            return write(p.get("srcid"), p.get("did"), p.get("text") == null ? "" : p.get("text"));
        } else if ("backend.discmsgs".equals(method)) {
            return msgsOf(p.get("did"));
        } else if ("backend.applydisc".equals(method)) {
            return p.get("uid") == null ? Api.xml("1001", "用户不存在", null) : apply(p.get("uid"), p.get("did"), p.get("text"));
        } else if ("backend.numdisc".equals(method)) {
            return numberFrom(p.get("uid"), p.get("num"));
        } else if ("backend.applies".equals(method)) {
            return applies(p.get("uid") == null ? "" : p.get("uid"), "0", "100");
        } else if ("backend.discuser".equals(method)) {
            return addUser(p.get("uid"), p.get("nickname"), p.get("friend"));
        }
        String uid = session == null ? null : session.uid;
        if ("edit".equals(method) || "poll".equals(method) || "vote".equals(method)) {
            return votePage(method, uid, p);
        }
        if (uid == null && METHODS.contains(method)) {
            return json(p) ? json("1005", "尚未登录", null) : Api.xml("1005", "尚未登录", null);
        }
        if ("setDiscussion".equals(method)) {
            return setDiscussion(uid, p);
        } else if ("addDiscussionUsers".equals(method)) {
            return addUsers(uid, p.get("id"), p.get("uids"));
        } else if ("getDiscussionDetail".equals(method)) {
            return detail(uid, p.get("id"), "1".equals(p.get("nomember")));
        } else if ("getDiscInfo".equals(method)) {
            return info(p.get("id"));
        } else if ("exitDiscussion".equals(method)) {
            return exit(uid, p.get("id"), p.get("uid"));
        } else if ("endDisc".equals(method) || "removeDiscussion".equals(method)) {
            return end(uid, p.get("id"));
        } else if ("setDiscussionUser".equals(method)) {
            return setName(uid, p.get("disc_id"), p.get("remark_uid"), p.get("markname"));
        } else if ("setDiscussionMsg".equals(method)) {
            return setSendType(uid, p.get("disc_id"), p.get("send_type"));
        } else if ("setDiscussionAdm".equals(method)) {
            return setAdmin(uid, p.get("disc_id"), p.get("auid"), p.get("role"));
        } else if ("setDiscussionAdmin".equals(method)) {
            return setOwner(uid, p.get("decide_id"), p.get("new_uid"));
        } else if ("stopDiscussion".equals(method)) {
            return mute(uid, p.get("disc_id"), p.get("users"), p.get("is_stop"));
        } else if ("getDiscMsg".equals(method) || "checkSyncDiscussionMsg".equals(method)) {
            return msgs(uid, "getDiscMsg".equals(method) ? p.get("id") : p.get("disc_id"), p.get("msgid"),
                    p.get("numCount"), "getDiscMsg".equals(method));
        } else if ("searchDiscussion".equals(method)) {
            return search(p.get("content"), p.get("limit"), parse(p.get("country"), 0), parse(p.get("trade"), 0));
        } else if ("applyDisc".equals(method)) {
            return apply(uid, p.get("disc_id"), p.get("apply_text"));
        } else if ("getDiscInviteList".equals(method)) {
            return applies(uid, p.get("start"), p.get("limit"));
        } else if ("setDiscInvite".equals(method)) {
            return decide(uid, p.get("invited_id"), p.get("decide"));
        } else if ("addDiscussionUser".equals(method)) {
            return join(uid, p.get("disc_id"));
        } else if ("getNumDisc".equals(method)) {
            return number(uid, p.get("num"));
        } else if ("setNumDisc".equals(method)) {
            return setNumber(uid, p.get("num"), p.get("disc_id"));
        } else if ("backNumDisc".equals(method)) {
            return leaveNumber(uid, p.get("num"));
        }
        return null;
    }

    // ---------------------------------------------------------------- create, members, names

    /**
     * id 0 creates one of topic with the members uids (the creator among them) and its picture
     * (hdurl); else, by a member: a new topic, new members (uids), whether members may invite
     * (is_invite) or one of its card's details (tab, hdurl, country, trade, text). XML, or JSON when
     * asked for (setDiscussionNew, setDiscussion_new).
     */
    private String setDiscussion(String uid, Map<String, String> p) {
        String id = p.get("id");
        boolean json = json(p);
        if (id == null || "0".equals(id) || id.length() == 0) {
            String topic = p.get("topic");
            if (topic == null || topic.trim().length() == 0) {
                // made face to face without a name: named after its creator
                topic = store.users.get(uid).nickname + "的讨论组";
            }
            Store.Discussion d = new Store.Discussion();
            d.id = String.valueOf(nextDid++);
            while (store.discussions.containsKey(d.id)) {
                d.id = String.valueOf(nextDid++);
            }
            d.topic = topic;
            d.hdurl = p.get("hdurl") == null ? "" : p.get("hdurl");
            d.uid = uid;
            d.members.add(uid);
            addMembers(d, p.get("uids"));
            store.discussions.put(d.id, d);
            return Api.xml("0", "ok", Api.tag("time", now()) + "<data>" + Api.tag("id", d.id) + "</data>");
        }
        Store.Discussion d = store.discussions.get(id);
        String err = d == null ? "群组不存在" : !d.members.contains(uid) ? "你不是该群组成员" : null;
        if (err != null) {
            return json ? json("9201", err, null) : Api.xml("9201", err, null);
        }
        if (p.get("is_invite") != null && p.get("is_invite").length() > 0) {
            if (!manages(d, uid)) {
                return json ? json("9202", "只有群主和管理员可以修改", null) : Api.xml("9202", "只有群主和管理员可以修改", null);
            }
            d.isInvite = "1".equals(p.get("is_invite")) ? "1" : "0";
        } else if (p.get("topic") != null && p.get("topic").length() > 0) {
            if (!manages(d, uid)) {
                return json ? json("9202", "只有群主和管理员可以修改", null) : Api.xml("9202", "只有群主和管理员可以修改", null);
            }
            d.topic = p.get("topic");
        } else if (p.get("uids") != null && p.get("uids").length() > 0) {
            return addUsersXml(d, uid, p.get("uids"));
        } else if (p.get("tab") != null || p.get("hdurl") != null || p.get("country") != null
                || p.get("trade") != null || p.get("text") != null) {
            if (!manages(d, uid)) {
                return json ? json("9202", "只有群主和管理员可以修改", null) : Api.xml("9202", "只有群主和管理员可以修改", null);
            }
            d.tab = p.get("tab") == null ? d.tab : p.get("tab");
            d.hdurl = p.get("hdurl") == null ? d.hdurl : p.get("hdurl");
            d.text = p.get("text") == null ? d.text : p.get("text");
            d.country = p.get("country") == null ? d.country : parse(p.get("country"), 0);
            d.trade = p.get("trade") == null ? d.trade : parse(p.get("trade"), 0);
        }
        return json ? json("0", "ok", null) : Api.xml("0", "ok", null);
    }

    private String addUsersXml(Store.Discussion d, String uid, String uids) {
        invite(d, uid, uids);
        return Api.xml("0", "ok", null);
    }

    /** the chosen users join a discussion the caller is in */
    private String addUsers(String uid, String did, String uids) {
        Store.Discussion d = did == null ? null : store.discussions.get(did);
        if (d == null || !d.members.contains(uid)) {
            return json("9201", d == null ? "群组不存在" : "你不是该群组成员", null);
        }
        if (uids == null || uids.length() == 0) {
            return json("1", "请选择成员", null);
        }
        invite(d, uid, uids);
        return json("0", "ok", null);
    }

    /**
     * The owner, an admin, or any member where members may add others, adds them at once; else
     * each one invited waits for the owner or an admin to agree (a request, as one to join).
     */
    private void invite(Store.Discussion d, String uid, String uids) {
        if (manages(d, uid) || "1".equals(d.isInvite)) {
            addMembers(d, uids);
            return;
        }
        for (String m : uids.split(",")) {
            m = m.trim();
            if (store.users.containsKey(m) && !d.members.contains(m)) {
                request(d, m, "");
            }
        }
    }

    private void addMembers(Store.Discussion d, String uids) {
        for (String m : (uids == null ? "" : uids).split(",")) {
            m = m.trim();
            if (m.length() > 0 && store.users.containsKey(m) && !d.members.contains(m)) {
                d.members.add(m);
            }
        }
    }

    /** its name and members as getDiscussionDetail's reader takes them; only the name with nomember */
    private String detail(String uid, String did, boolean nomember) {
        Store.Discussion d = did == null ? null : store.discussions.get(did);
        if (d == null) {
            return json("9201", "群组不存在", null);
        }
        StringBuilder sb = new StringBuilder("{");
        sb.append(pair("name", d.topic)).append(',').append(pair("time", now()));
        if (!nomember) {
            sb.append(",\"user\":[");
            for (int i = 0; i < d.members.size(); i++) {
                sb.append(i > 0 ? "," : "").append(member(d, d.members.get(i)));
            }
            sb.append(']');
        }
        return json("0", "ok", sb.append('}').toString());
    }

    /** a member's row: roleid 2 the owner, 1 an admin, 0 the others */
    private String member(Store.Discussion d, String m) {
        Store.User u = store.users.get(m);
        String markname = d.names.containsKey(m) ? d.names.get(m) : "";
        return "{" + pair("uid", m) + "," + pair("discussion_id", d.id) + "," + pair("roleid", role(d, m)) + ","
                + pair("markname", markname) + "," + pair("is_stop", d.muted.contains(m) ? 1 : 0) + ","
                + pair("nickname", u == null ? m : u.nickname) + "," + pair("header", u == null ? "" : u.header) + ","
                + pair("hdurl", u == null ? "" : u.hdurl) + "," + pair("state", u == null ? 7 : u.shownState()) + ","
                + pair("delete_user", 0) + "}";
    }

    private static String role(Store.Discussion d, String m) {
        return m.equals(d.uid) ? "2" : d.admins.contains(m) ? "1" : "0";
    }

    private static boolean manages(Store.Discussion d, String uid) {
        return uid.equals(d.uid) || d.admins.contains(uid);
    }

    /** what anyone may see of it (getDiscInfo): its card and who manages it */
    private String info(String did) {
        Store.Discussion d = did == null ? null : store.discussions.get(did);
        if (d == null) {
            return json("9201", "群组不存在", null);
        }
        StringBuilder sb = new StringBuilder("{\"disc_info\":").append(card(d)).append(",\"disc_admin\":[");
        boolean first = true;
        for (String m : d.members) {
            if (manages(d, m)) {
                sb.append(first ? "" : ",").append(member(d, m));
                first = false;
            }
        }
        return json("0", "ok", sb.append("]}").toString());
    }

    /** a discussion as RecommendDiscussion reads it */
    private static String card(Store.Discussion d) {
        return "{" + pair("id", Long.parseLong(d.id)) + "," + pair("disc_id", d.id) + "," + pair("topic", d.topic) + ","
                + pair("size", d.members.size()) + "," + pair("uid", d.uid) + "," + pair("header", "") + ","
                + pair("hdurl", d.hdurl) + "," + pair("text", d.text) + "," + pair("tab", d.tab) + ","
                + pair("country", d.country) + "," + pair("trade", d.trade) + "}";
    }

    /** a member's name in it: the member's own, or any member's by the owner or an admin */
    private String setName(String uid, String did, String remarkUid, String markname) {
        Store.Discussion d = did == null ? null : store.discussions.get(did);
        if (d == null || !d.members.contains(uid) || remarkUid == null || !d.members.contains(remarkUid)) {
            return Api.xml("9201", "你不是该群组成员", null);
        }
        if (!remarkUid.equals(uid) && !manages(d, uid)) {
            return Api.xml("9202", "只有群主和管理员可以修改", null);
        }
        d.names.put(remarkUid, markname == null ? "" : markname);
        return Api.xml("0", "ok", null);
    }

    private String setSendType(String uid, String did, String sendType) {
        Store.Discussion d = did == null ? null : store.discussions.get(did);
        if (d == null || !d.members.contains(uid)) {
            return json("9201", "你不是该群组成员", null);
        }
        int t = parse(sendType, -1);
        if (t < 0 || t > 3) {
            return json("1", "提醒方式错误", null);
        }
        d.sendTypes.put(uid, t);
        return json("0", "ok", null);
    }

    // ---------------------------------------------------------------- admins, owner, mute

    /** the owner makes a member an admin (role 1) or a member again (role 0) */
    private String setAdmin(String uid, String did, String auid, String role) {
        Store.Discussion d = did == null ? null : store.discussions.get(did);
        if (d == null || !uid.equals(d.uid)) {
            return json("9202", "只有群主可以设置管理员", null);
        }
        if (auid == null || !d.members.contains(auid) || auid.equals(d.uid)) {
            return json("9203", "该成员不在群组中", null);
        }
        d.admins.remove(auid);
        if ("1".equals(role)) {
            d.admins.add(auid);
        }
        return json("0", "ok", null);
    }

    /** the owner hands the discussion decide_id on to the member new_uid */
    private String setOwner(String uid, String did, String newUid) {
        Store.Discussion d = did == null ? null : store.discussions.get(did);
        if (d == null || !uid.equals(d.uid)) {
            return json("9202", "只有群主可以转让群组", null);
        }
        if (newUid == null || !d.members.contains(newUid) || newUid.equals(uid)) {
            return json("9203", "该成员不在群组中", null);
        }
        d.admins.remove(newUid);
        d.uid = newUid;
        return json("0", "ok", null);
    }

    /** the owner or an admin mutes (is_stop 1) or frees the members in users; managers can't be muted */
    private String mute(String uid, String did, String users, String isStop) {
        Store.Discussion d = did == null ? null : store.discussions.get(did);
        if (d == null || !manages(d, uid)) {
            return json("9202", "只有群主和管理员可以禁言", null);
        }
        for (String m : (users == null ? "" : users).split(",")) {
            if (!d.members.contains(m) || manages(d, m)) {
                return json("9203", "不能对该成员禁言", null);
            }
        }
        for (String m : users.split(",")) {
            d.muted.remove(m);
            if ("1".equals(isStop)) {
                d.muted.add(m);
            }
        }
        return json("0", "ok", null);
    }

    // ---------------------------------------------------------------- quit, remove, dismiss

    /**
     * The caller quits (uid the caller) or the owner or an admin removes the members in uid. The
     * owner can't quit before handing it on (9205).
     */
    private String exit(String caller, String did, String uids) {
        Store.Discussion d = did == null ? null : store.discussions.get(did);
        if (d == null || !d.members.contains(caller)) {
            return json("9201", d == null ? "群组不存在" : "你不是该群组成员", null);
        }
        if (uids == null || uids.length() == 0 || uids.equals(caller)) {
            if (caller.equals(d.uid)) {
                return json("9205", "你是群主，请先将群组转让给其他成员", null);
            }
            remove(d, caller);
            return json("0", "ok", null);
        }
        if (!manages(d, caller)) {
            return json("9202", "只有群主和管理员可以移除成员", null);
        }
        for (String m : uids.split(",")) {
            if (m.equals(d.uid) || (d.admins.contains(m) && !caller.equals(d.uid))) {
                return json("9203", "不能移除群主或管理员", null);
            }
        }
        for (String m : uids.split(",")) {
            remove(d, m);
        }
        return json("0", "ok", null);
    }

    private static void remove(Store.Discussion d, String m) {
        d.members.remove(m);
        d.admins.remove(m);
        d.muted.remove(m);
        d.names.remove(m);
        d.sendTypes.remove(m);
    }

    /** the owner dismisses it: it leaves every member's list */
    private String end(String uid, String did) {
        Store.Discussion d = did == null ? null : store.discussions.get(did);
        if (d == null) {
            return json("9201", "群组不存在", null);
        }
        if (!uid.equals(d.uid)) {
            return json("9202", "只有群主可以解散群组", null);
        }
        store.discussions.remove(did);
        return json("0", "ok", null);
    }

    // ---------------------------------------------------------------- messages

    /**
     * Its messages before msgid, newest first (getDiscMsg, the history), or after it (the sync),
     * numCount of them, as GetDiscMsgResp reads them: the MsgData as the sender wrote it.
     */
    private String msgs(String uid, String did, String msgid, String numCount, boolean before) {
        Store.Discussion d = did == null ? null : store.discussions.get(did);
        if (d == null || !d.members.contains(uid)) {
            return Api.xml("9201", "你不是该群组成员", null);
        }
        int from = parse(msgid, 0);
        int n = Math.max(1, parse(numCount, 15));
        List<Store.Msg> list = new ArrayList<Store.Msg>();
        for (int i = store.msgs.size() - 1; i >= 0 && list.size() < n; i--) {
            Store.Msg m = store.msgs.get(i);
            if (did.equals(m.did) && (before ? from == 0 || m.msgid < from : m.msgid > from)) {
                list.add(m);
            }
        }
        StringBuilder sb = new StringBuilder("<data>");
        for (Store.Msg m : list) {
            sb.append("<element>").append(Api.tag("id", m.msgid)).append(Api.tag("uid", m.srcid));
            sb.append(Api.tag("discussion_id", m.did)).append(Api.tag("msg_type", "207")).append(Api.tag("time", m.time));
            sb.append("<msgdata><![CDATA[").append(m.msgData).append("]]></msgdata></element>");
        }
        return Api.xml("0", "ok", sb.append("</data>").toString());
    }

    // ---------------------------------------------------------------- votes (app_url pages)

    /**
     * The chat's 投票 pages, which TrendsDetailActivity opens with the caller's cookie, for members
     * of discussion_id only: edit (the form to start a vote; posted, the vote), poll (a vote and its
     * counts; posted, the caller's ballot) and vote (the discussion's votes), as plain HTML. The
     * method is not handed on, so a post is told by its fields (title, item[], item).
     */
    private String votePage(String method, String uid, Map<String, String> p) {
        if (uid == null) {
            return page("投票", "<p>尚未登录</p>");
        }
        String did = p.get("discussion_id");
        Store.Discussion d = did == null ? null : store.discussions.get(did);
        if (d == null || !d.members.contains(uid)) {
            return page("投票", "<p>不是该群组成员</p>");
        }
        if ("edit".equals(method)) {
            return edit(uid, d, p);
        } else if ("vote".equals(method)) {
            return votesOf(d);
        }
        for (Vote v : votes) {
            if (String.valueOf(v.id).equals(p.get("vote_id")) && v.did.equals(d.id)) {
                return p.containsKey("item") ? ballot(uid, d, v, p.get("item")) : poll(v, null);
            }
        }
        return page("投票", "<p>投票不存在</p>");
    }

    /** the form; posted with a title and two options at least, the vote, its message (Data type 11) and its page */
    private String edit(String uid, Store.Discussion d, Map<String, String> p) {
        String title = p.get("title") == null ? "" : p.get("title").trim();
        List<String> items = new ArrayList<String>();
        for (int i = 0; p.containsKey("item[" + i + "]"); i++) {
            if (p.get("item[" + i + "]").trim().length() > 0) {
                items.add(p.get("item[" + i + "]").trim());
            }
        }
        if (!p.containsKey("title") && !p.containsKey("item[0]")) {
            return editForm(d, null);
        } else if (title.length() == 0 || items.size() < 2) {
            return editForm(d, title.length() == 0 ? "请填写投票标题" : "请至少填写两个选项");
        }
        Vote v = new Vote();
        v.id = nextVoteId++;
        v.did = d.id;
        v.title = title;
        v.items = items;
        v.creator = uid;
        votes.add(v);
        StringBuilder data = new StringBuilder("<MsgData><Data type=\"11\" title=\"").append(attr(title))
                .append("\" vote_id=\"").append(v.id).append("\" img=\"\">");
        for (String item : items) {
            data.append(Api.tag("item", item));
        }
        tell(uid, d, data.append("</Data></MsgData>").toString());
        return poll(v, null);
    }

    private static String editForm(Store.Discussion d, String msg) {
        StringBuilder sb = new StringBuilder(msg == null ? "" : "<p>" + msg + "</p>");
        sb.append("<form method=\"post\" action=\"edit?discussion_id=").append(d.id).append("\">");
        sb.append("<p>标题 <input type=\"text\" name=\"title\"></p>");
        for (int i = 1; i <= 4; i++) {
            sb.append("<p>选项").append(i).append(" <input type=\"text\" name=\"item[]\"></p>");
        }
        return page("发起投票", sb.append("<button type=\"submit\">发起</button></form>").toString());
    }

    /** the caller's one ballot (item, the option's index), its message (Data type 12) and the new counts */
    private String ballot(String uid, Store.Discussion d, Vote v, String item) {
        if (v.ballots.containsKey(uid)) {
            return poll(v, "你已投票");
        }
        int n = parse(item, -1);
        if (n < 0 || n >= v.items.size()) {
            return poll(v, "请选择一个选项");
        }
        v.ballots.put(uid, n);
        tell(uid, d, "<MsgData><Data type=\"12\" title=\"" + attr(v.title) + "\" vote_id=\"" + v.id
                + "\"></Data></MsgData>");
        return poll(v, null);
    }

    /** a vote's page: its options, each with its count, to choose one of */
    private static String poll(Vote v, String msg) {
        StringBuilder sb = new StringBuilder(msg == null ? "" : "<p>" + msg + "</p>");
        sb.append("<form method=\"post\" action=\"poll?vote_id=").append(v.id).append("&discussion_id=")
                .append(v.did).append("\"><ul>");
        for (int i = 0; i < v.items.size(); i++) {
            int count = 0;
            for (int n : v.ballots.values()) {
                count += n == i ? 1 : 0;
            }
            sb.append("<li><label><input type=\"radio\" name=\"item\" value=\"").append(i).append("\">")
                    .append(Api.esc(v.items.get(i))).append("</label> <span>").append(count).append("票</span></li>");
        }
        return page(v.title, sb.append("</ul><button type=\"submit\">投票</button></form>").toString());
    }

    /** the discussion's votes, newest first */
    private String votesOf(Store.Discussion d) {
        StringBuilder sb = new StringBuilder();
        for (int i = votes.size() - 1; i >= 0; i--) {
            Vote v = votes.get(i);
            if (v.did.equals(d.id)) {
                sb.append("<li><a href=\"poll?vote_id=").append(v.id).append("&discussion_id=").append(d.id)
                        .append("\">").append(Api.esc(v.title)).append("</a></li>");
            }
        }
        return page("投票", sb.length() == 0 ? "<p>还没有投票</p>" : "<ul>" + sb + "</ul>");
    }

    /** a message from uid in the discussion, written by the server: kept, and pushed to every member, uid too */
    private void tell(String uid, Store.Discussion d, String msgData) {
        Store.Msg m = store.addMsg(uid, null, d.id, Long.toHexString(System.nanoTime()), msgData);
        for (String member : d.members) {
            store.pusher.push(member, Api.msgNotice(m));
        }
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + Api.esc(title) + "</title></head><body><h3>"
                + Api.esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String attr(String s) {
        return Api.esc(s).replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- find, apply, decide, join

    /** discussions whose id is content or whose topic holds it, in the region country and of the trade when given */
    private String search(String content, String limit, long country, int trade) {
        int n = parse(limit, 60);
        StringBuilder sb = new StringBuilder();
        int total = 0;
        for (Store.Discussion d : store.discussions.values()) {
            if ((content == null || content.length() == 0 || d.id.equals(content) || d.topic.contains(content))
                    && CompanyApi.within(d.country, country) && (trade <= 0 || d.trade == trade)) {
                if (total < n) {
                    sb.append(total > 0 ? "," : "").append(card(d));
                }
                total++;
            }
        }
        return json("0", "ok", "{" + pair("total", total) + ",\"list\":[" + sb + "]}");
    }

    /** a request to join, kept for the owner and the admins, who get a notice of it */
    private String apply(String uid, String did, String text) {
        Store.Discussion d = did == null ? null : store.discussions.get(did);
        if (d == null) {
            return json("9201", "群组不存在", null);
        }
        if (d.members.contains(uid)) {
            return json("9206", "你已是该群组成员", null);
        }
        String num = numberOf(did);
        if (num != null && numbers.get(num).contains(uid)) {
            // face-to-face: who entered the discussion's number joins at once
            d.members.add(uid);
            return json("0", "ok", null);
        }
        for (Apply a : applies) {
            if (a.did.equals(did) && a.applicant.equals(uid) && a.decide == 0) {
                return json("9207", "已申请，请等待群主审核", null);
            }
        }
        request(d, uid, text);
        return json("0", "ok", null);
    }

    /** keeps a request for m to join, and tells the owner and the admins */
    private void request(Store.Discussion d, String m, String text) {
        Apply a = new Apply();
        a.id = applies.size() + 1;
        a.did = d.id;
        a.applicant = m;
        a.text = text == null ? "" : text;
        applies.add(a);
        Store.User u = store.users.get(m);
        for (String member : d.members) {
            if (manages(d, member) && store.pusher != null) {
                store.pusher.push(member, notice(a, (u == null ? m : u.nickname) + " 申请加入群组 " + d.topic));
            }
        }
    }

    /** the 13 ("群组通知") row of the hub's message list */
    private static String notice(Apply a, String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>" + Api.tag("cmd", "notice") + Api.tag("fid", "13")
                + Api.tag("ftype", "13") + Api.tag("name", "群组通知") + Api.tag("msgid", a.id)
                + Api.tag("time", now()) + Api.tag("content", content) + "</xml>";
    }

    /** the requests to join the discussions the caller manages, newest first */
    private String applies(String uid, String start, String limit) {
        List<Apply> list = new ArrayList<Apply>();
        for (int i = applies.size() - 1; i >= 0; i--) {
            Apply a = applies.get(i);
            Store.Discussion d = store.discussions.get(a.did);
            if (d != null && manages(d, uid)) {
                list.add(a);
            }
        }
        int from = parse(start, 0);
        int n = parse(limit, 20);
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < list.size() && i < from + n; i++) {
            Apply a = list.get(i);
            Store.User u = store.users.get(a.applicant);
            String info = "{" + pair("nickname", u == null ? "" : u.nickname) + "," + pair("header", u == null ? "" : u.header)
                    + "," + pair("hdurl", u == null ? "" : u.hdurl) + "}";
            sb.append(i > from ? "," : "").append('{').append(pair("id", String.valueOf(a.id))).append(',')
                    .append(pair("uid", uid)).append(',').append(pair("discussion_id", a.did)).append(',')
                    .append(pair("invited_uid", a.applicant)).append(',').append(pair("invited_uid_info", info))
                    .append(',').append(pair("decide", String.valueOf(a.decide))).append(',')
                    .append(pair("nickname", u == null ? "" : u.nickname)).append(',').append(pair("markname", ""))
                    .append('}');
        }
        return json("0", "ok", "{\"disc_invite_list\":[" + sb + "]}");
    }

    /** the owner or an admin agrees (1: the applicant joins) or refuses (2); type 1 when it was decided before */
    private String decide(String uid, String id, String decide) {
        Apply a = null;
        for (Apply x : applies) {
            if (String.valueOf(x.id).equals(id)) {
                a = x;
            }
        }
        Store.Discussion d = a == null ? null : store.discussions.get(a.did);
        if (d == null || !manages(d, uid)) {
            return json("9202", "只有群主和管理员可以审核", null);
        }
        int v = parse(decide, 0);
        if (v != 1 && v != 2) {
            return json("1", "decide 错误", null);
        }
        if (a.decide != 0) {
            return json("0", "该申请已处理", "{" + pair("type", 1) + "}");
        }
        a.decide = v;
        if (v == 1 && !d.members.contains(a.applicant)) {
            d.members.add(a.applicant);
        }
        return json("0", "ok", "{" + pair("type", 0) + "}");
    }

    /** the caller joins by the discussion's QR code */
    private String join(String uid, String did) {
        Store.Discussion d = did == null ? null : store.discussions.get(did);
        if (d == null) {
            return json("9201", "群组不存在", null);
        }
        if (d.members.contains(uid)) {
            return json("9206", "你已是该群组成员", null);
        }
        d.members.add(uid);
        return json("0", "ok", "{" + pair("topic", d.topic) + "}");
    }

    // ---------------------------------------------------------------- face to face by number

    /** the caller waits on the number: who waits on it, the first the creator (admin 1), with the discussion once made */
    private String number(String uid, String num) {
        if (num == null || !num.matches("[0-9]{4}")) {
            return json("1", "请输入四位数字", null);
        }
        List<String> list = numbers.get(num);
        if (list == null) {
            list = new ArrayList<String>();
            numbers.put(num, list);
        }
        if (!list.contains(uid)) {
            list.add(uid);
        }
        String did = numberDiscs.get(num);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            Store.User u = store.users.get(list.get(i));
            sb.append(i > 0 ? "," : "").append('{').append(pair("uid", list.get(i))).append(',')
                    .append(pair("admin", i == 0 ? "1" : "0")).append(',').append(pair("name", u == null ? "" : u.nickname))
                    .append(',').append(pair("header", u == null ? "" : u.header)).append(',')
                    .append(pair("hdurl", u == null ? "" : u.hdurl)).append(',').append(pair("disc_id", did == null ? "" : did))
                    .append('}');
        }
        return json("0", "ok", "{\"list\":[" + sb + "]}");
    }

    /** the number's creator ties the discussion it made to the number */
    private String setNumber(String uid, String num, String did) {
        List<String> list = num == null ? null : numbers.get(num);
        Store.Discussion d = did == null ? null : store.discussions.get(did);
        if (list == null || d == null || !uid.equals(d.uid)) {
            return json("1", "请先输入数字", null);
        }
        numberDiscs.put(num, did);
        return json("0", "ok", null);
    }

    private String leaveNumber(String uid, String num) {
        List<String> list = num == null ? null : numbers.get(num);
        if (list != null) {
            list.remove(uid);
            if (list.isEmpty()) {
                numbers.remove(num);
                numberDiscs.remove(num);
            }
        }
        return json("0", "ok", null);
    }

    /**
     * backend.numdisc?uid=&num=: what another phone does face to face: enters the number, and
     * enters the discussion made for it, if one is
     */
    private String numberFrom(String uid, String num) {
        if (uid == null || !store.users.containsKey(uid)) {
            return Api.xml("1001", "用户不存在", null);
        }
        String answer = number(uid, num);
        String did = numberDiscs.get(num);
        return did == null ? answer : apply(uid, did, "");
    }

    private String numberOf(String did) {
        for (Map.Entry<String, String> e : numberDiscs.entrySet()) {
            if (e.getValue().equals(did)) {
                return e.getKey();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- control

    /**
     * backend.discuser?uid=&nickname=&friend=: a user who registered with that number (password
     * the number) and is friend's friend both ways, as an added friend is; again, it changes nothing
     */
    private String addUser(String uid, String nickname, String friend) {
        synchronized (store) {
            if (uid == null || !store.users.containsKey(friend)) {
                return Api.xml("1001", "用户不存在", null);
            }
            if (!store.users.containsKey(uid)) {
                Store.User u = new Store.User();
                u.uid = uid;
                u.password = uid;
                u.nickname = nickname == null ? uid : nickname;
                store.users.put(uid, u);
                for (String[] pair : new String[][] { { uid, friend }, { friend, uid } }) {
                    Store.Friend f = new Store.Friend();
                    f.uid = pair[0];
                    f.fid = pair[1];
                    store.friends.add(f);
                }
            }
        }
        return Api.xml("0", "ok", null);
    }

    /** backend.discussions?uid=: the ids and topics of the discussions a user is in, one a line */
    private String discussionsOf(String uid) {
        StringBuilder sb = new StringBuilder();
        for (Store.Discussion d : store.discussionsOf(uid == null ? "" : uid)) {
            sb.append("<element>").append(Api.tag("id", d.id)).append(Api.tag("topic", d.topic))
                    .append(Api.tag("uid", d.uid)).append(Api.tag("members", join(d.members)))
                    .append(Api.tag("admins", join(d.admins))).append(Api.tag("muted", join(d.muted)))
                    .append(Api.tag("name", d.names.containsKey(uid) ? d.names.get(uid) : ""))
                    .append(Api.tag("send_type", d.sendTypes.containsKey(uid) ? d.sendTypes.get(uid) : 0))
                    .append("</element>");
        }
        return Api.xml("0", "ok", "<data>" + sb + "</data>");
    }

    /**
     * backend.discwrite?srcid=&did=&text=: a member writes to the discussion, as from another
     * client: kept, and pushed to the other members (10101 dismsg)
     */
    private String write(String srcid, String did, String text) {
        Store.Discussion d = did == null ? null : store.discussions.get(did);
        if (d == null || srcid == null || !d.members.contains(srcid)) {
            return Api.xml("9201", "不是该群组成员", null);
        }
        Store.Msg m = store.addMsg(srcid, null, did, Long.toHexString(System.nanoTime()), Api.textMsgData(text));
        for (String uid : store.recipientsOf(m)) {
            store.pusher.push(uid, Api.msgNotice(m));
        }
        return Api.xml("0", "ok", Api.tag("msgid", m.msgid));
    }

    /** backend.discmsgs?did=: who wrote what in the discussion, one element a message */
    private String msgsOf(String did) {
        StringBuilder sb = new StringBuilder("<data>");
        for (Store.Msg m : store.msgs) {
            if (m.did != null && m.did.equals(did)) {
                sb.append("<element>").append(Api.tag("srcid", m.srcid)).append(Api.tag("msgdata", m.msgData)).append("</element>");
            }
        }
        return Api.xml("0", "ok", sb.append("</data>").toString());
    }

    private static String join(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(sb.length() > 0 ? "," : "").append(s);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- JSON

    private static boolean json(Map<String, String> p) {
        return "json".equals(p.get("dataType"));
    }

    /** {"code":..,"msg":..,"data":data} with data already JSON, or without data */
    static String json(String code, String msg, String data) {
        return "{\"code\":" + code + "," + pair("msg", msg) + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    static String pair(String name, Object value) {
        if (value instanceof Number) {
            return "\"" + name + "\":" + value;
        }
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder("\"").append(name).append("\":\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
