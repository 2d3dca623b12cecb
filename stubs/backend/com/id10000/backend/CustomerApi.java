// Stand-in for the app's backend (stubs/backend): the customer-service area's endpoints,
// on the shared Store, with its agents, groups, visitors and quick replies in seed-customer.properties.
// A visitor writing (the web or WeChat side) is the control request /backend/visitor, which keeps
// the message and pushes it to the visitor's agent as a channel notice (cmd customer). Not part of the app.
package com.id10000.backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class CustomerApi implements Api.Area {

    /** a visitor of a company's site, talking with one agent */
    static class Visitor {
        String uniqueId;
        long coid;
        /** the agent who receives the visitor's messages */
        String uid;
        String name = "";
        String tel = "";
        String remark = "";
        String gid = "0";
        String siteId = "1";
        /** 3 WeChat, else a site */
        String platform = "1";
        /** how many times the visitor was asked to rate the service */
        int evaluations;
    }

    /** one message of a conversation, as the history lists it */
    static class Record {
        int id;
        String uniqueId;
        String idfrom;
        String idto;
        /** seconds */
        long time;
        String msgdata;
    }

    static class Reply {
        long id;
        String owner;
        String words;
    }

    static class Group {
        String id;
        long coid;
        String name;
        List<String> uids = new ArrayList<String>();
    }

    private final Store store;
    /** "127.0.0.1:port", where the file server serves what the visitors upload */
    private final String hostPort;
    private final Map<String, Visitor> visitors = new LinkedHashMap<String, Visitor>();
    private final List<Record> records = new ArrayList<Record>();
    /** an agent's own quick replies */
    private final List<Reply> replies = new ArrayList<Reply>();
    /** the company's quick replies, owner the coid */
    private final List<Reply> commonReplies = new ArrayList<Reply>();
    private final List<Group> groups = new ArrayList<Group>();
    private long nextReplyId = 1000;
    private int nextRecordId = 1;

    public CustomerApi(Store store, String hostPort) {
        this.store = store;
        this.hostPort = hostPort;
        for (String key : new TreeSet<String>(store.seed.stringPropertyNames())) {
            String[] k = key.split("\\.");
            String value = store.seed.getProperty(key);
            if (k.length == 3 && "customer".equals(k[0]) && "state".equals(k[1])) {
                store.customerStates.put(k[2], value);
            } else if (k.length == 4 && "customer".equals(k[0]) && "visitor".equals(k[1]) && "name".equals(k[3])) {
                Visitor v = new Visitor();
                v.uniqueId = k[2];
                v.name = value;
                v.coid = Long.parseLong(store.seed.getProperty("customer.visitor." + k[2] + ".coid", "0"));
                v.uid = store.seed.getProperty("customer.visitor." + k[2] + ".uid");
                v.siteId = store.seed.getProperty("customer.visitor." + k[2] + ".site_id", "1");
                v.platform = store.seed.getProperty("customer.visitor." + k[2] + ".platform", "1");
                visitors.put(v.uniqueId, v);
            } else if (k.length == 5 && "customer".equals(k[0]) && "group".equals(k[1]) && "name".equals(k[4])) {
                Group g = new Group();
                g.coid = Long.parseLong(k[2]);
                g.id = k[3];
                g.name = value;
                for (String uid : store.seed.getProperty("customer.group." + k[2] + "." + k[3] + ".uids", "").split(",")) {
                    if (uid.trim().length() > 0) {
                        g.uids.add(uid.trim());
                    }
                }
                groups.add(g);
            } else if (k.length == 4 && "customer".equals(k[0]) && ("reply".equals(k[1]) || "common".equals(k[1]))) {
                Reply r = new Reply();
                r.owner = k[2];
                r.id = Long.parseLong(k[3]);
                r.words = value;
                ("reply".equals(k[1]) ? replies : commonReplies).add(r);
            }
        }
    }

    @Override
    public String answer(String method, Map<String, String> params, Store.Session session) throws Api.NotFound {
        if ("setCustomerMobileState".equals(method)) {
            return setCustomerMobileState(params, session);
        } else if ("setCustomerLoginStat".equals(method)) {
            return setCustomerLoginStat(params, session);
        } else if ("customerSendMsg".equals(method)) {
            return customerSendMsg(params, session);
        } else if ("customerCallEvaluation".equals(method)) {
            return customerCallEvaluation(params, session);
        } else if ("getRecordMsg".equals(method) && params.containsKey("unique_id")) {
            return getRecordMsg(params, session);
        } else if ("setBuyerInfo".equals(method)) {
            return setBuyerInfo(params, session);
        } else if ("setBuyer".equals(method)) {
            return setBuyer(params, session);
        } else if ("removeBuyer".equals(method)) {
            return removeBuyer(params, session);
        } else if ("getAllUserReply".equals(method)) {
            return getAllUserReply(params, session);
        } else if ("getAllCommonReply".equals(method)) {
            return getAllCommonReply(params, session);
        } else if ("setUserReply".equals(method)) {
            return setUserReply(params, session);
        } else if ("removeUserReply".equals(method)) {
            return removeUserReply(params, session);
        } else if ("getCustomerGroups".equals(method)) {
            return getCustomerGroups(params, session);
        } else if ("getCustomerByGids".equals(method)) {
            return getCustomerByGids(params, session);
        } else if ("visitorLogin".equals(method)) {
            return visitorLogin(params, session);
        } else if ("backend.visitor".equals(method)) {
            return visitorWrites(params);
        } else if ("backend.visitorfile".equals(method)) {
            return visitorFile(params);
        } else if ("backend.visitorrecord".equals(method)) {
            return visitorRecord(params.get("unique_id"));
        }
        return null;
    }

    // ---------------------------------------------------------------- answers (json, as dataType=json asks)

    static String json(String code, String msg) {
        return "{\"code\":" + code + ",\"msg\":" + str(msg) + "}";
    }

    static String json(String code, String msg, String data) {
        return "{\"code\":" + code + ",\"msg\":" + str(msg) + ",\"data\":" + data + "}";
    }

    static String str(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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

    private static final String NOT_LOGGED_IN = "尚未登录";

    private boolean isAgent(String uid) {
        return "2".equals(store.seed.getProperty("user." + uid + ".csright"));
    }

    /** the visitor unique_id, if the session's user is an agent of the visitor's company */
    private Visitor visitorOf(String uniqueId, Store.Session session) {
        Visitor v = uniqueId == null ? null : visitors.get(uniqueId);
        Store.User u = session == null ? null : store.users.get(session.uid);
        return v != null && u != null && u.coid == v.coid ? v : null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private Record record(String uniqueId, String from, String to, String msgdata) {
        Record r = new Record();
        r.id = nextRecordId++;
        r.uniqueId = uniqueId;
        r.idfrom = from;
        r.idto = to;
        r.time = now();
        r.msgdata = msgdata;
        records.add(r);
        return r;
    }

    /** state 1 on duty, 7 off duty (sync 1: the visitors are told the agent left) */
    private String setCustomerMobileState(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("uid"))) {
            return json("1005", NOT_LOGGED_IN);
        }
        String state = params.get("state");
        if (!"1".equals(state) && !"7".equals(state)) {
            return json("1", "state 错误");
        }
        if (!isAgent(session.uid)) {
            return json("1", "您不是客服");
        }
        store.customerStates.put(session.uid, state);
        return json("0", "ok");
    }

    /** the agent's log-in state for the customer channel (stat 1 online, else off) */
    private String setCustomerLoginStat(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("uid")) || !isAgent(session.uid)) {
            return json("1005", NOT_LOGGED_IN);
        }
        store.customerStates.put(session.uid, "1".equals(params.get("stat")) ? "1" : "7");
        return json("0", "ok");
    }

    /** an agent's message to a visitor (over the channel, 12000 type 49): CustomerMsgUdpResp, no commas */
    private String customerSendMsg(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("srcid"))) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        Visitor v = visitorOf(params.get("unique_id"), session);
        String content = params.get("content");
        if (v == null || content == null || !content.startsWith("<MsgData")) {
            return Api.xml("1", "访客不存在", null);
        }
        Record r = record(v.uniqueId, session.uid, v.uniqueId, content);
        return Api.xml("0", "ok", Api.tag("time", r.time) + Api.tag("msgid", r.id));
    }

    /** asks the visitor to rate the service (CustomerMsgResp): kept as a message of Data type 1 */
    private String customerCallEvaluation(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("srcId"))) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        Visitor v = visitorOf(params.get("unique_id"), session);
        if (v == null) {
            return Api.xml("1", "访客不存在", null);
        }
        v.evaluations++;
        Record r = record(v.uniqueId, session.uid, v.uniqueId, "<MsgData><Data type='1'>评价邀请</Data></MsgData>");
        return Api.xml("0", "ok", Api.tag("time", r.time) + Api.tag("msgid", r.id));
    }

    /**
     * A visitor's conversation (GetRecordCustomerMsgResp), only the messages holding key, in pages
     * of numCount from the oldest: numBegin the page (1 the first), 0 the last.
     */
    private String getRecordMsg(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return json("1005", NOT_LOGGED_IN);
        }
        Visitor v = visitorOf(params.get("unique_id"), session);
        if (v == null) {
            return json("1", "访客不存在");
        }
        String key = params.get("key");
        List<Record> found = new ArrayList<Record>();
        for (Record r : records) {
            if (r.uniqueId.equals(v.uniqueId) && (key == null || key.length() == 0 || r.msgdata.contains(key))) {
                found.add(r);
            }
        }
        int count = Math.max(1, parse(params.get("numCount"), 10));
        int pages = (found.size() + count - 1) / count;
        int page = parse(params.get("numBegin"), 0);
        if (page <= 0 || page > pages) {
            page = pages;
        }
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        java.text.SimpleDateFormat hour = new java.text.SimpleDateFormat("HH:mm:ss");
        StringBuilder list = new StringBuilder("[");
        for (int i = (page - 1) * count; i >= 0 && i < found.size() && i < page * count; i++) {
            Record r = found.get(i);
            if (list.length() > 1) {
                list.append(',');
            }
            java.util.Date at = new java.util.Date(r.time * 1000);
            list.append("{\"idolf\":").append(str(r.id)).append(",\"idfrom\":").append(str(r.idfrom));
            list.append(",\"idto\":").append(str(r.idto)).append(",\"unique_id\":").append(str(r.uniqueId));
            list.append(",\"date\":").append(str(day.format(at))).append(",\"time\":").append(str(hour.format(at)));
            list.append(",\"msg_type\":\"1103\",\"msgdata\":").append(str(r.msgdata)).append('}');
        }
        list.append(']');
        return json("0", "ok", "{\"total\":" + found.size() + ",\"list\":" + list + "}");
    }

    private static int parse(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return otherwise;
        }
    }

    private String setBuyerInfo(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return json("1005", NOT_LOGGED_IN);
        }
        Visitor v = visitorOf(params.get("unique_id"), session);
        if (v == null) {
            return json("1", "访客不存在");
        }
        String tel = params.get("tel") == null ? "" : params.get("tel");
        if (tel.length() > 0 && !tel.matches("[0-9+\\-]{3,20}")) {
            return json("1", "电话号码格式错误");
        }
        v.name = params.get("name") == null ? "" : params.get("name");
        v.tel = tel;
        v.remark = params.get("remark") == null ? "" : params.get("remark");
        return json("0", "ok");
    }

    /** puts the visitor in a group of the agent's customers (gid -1: the blacklist) */
    private String setBuyer(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("uid"))) {
            return json("1005", NOT_LOGGED_IN);
        }
        Visitor v = visitorOf(params.get("unique_id"), session);
        if (v == null) {
            return json("1", "访客不存在");
        }
        v.gid = params.get("gid") == null ? "0" : params.get("gid");
        return json("0", "ok");
    }

    /** the visitor and the conversation are removed */
    private String removeBuyer(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("uid"))) {
            return json("1005", NOT_LOGGED_IN);
        }
        Visitor v = visitorOf(params.get("unique_id"), session);
        if (v == null) {
            return json("1", "访客不存在");
        }
        visitors.remove(v.uniqueId);
        for (Iterator<Record> it = records.iterator(); it.hasNext();) {
            if (it.next().uniqueId.equals(v.uniqueId)) {
                it.remove();
            }
        }
        return json("0", "ok");
    }

    private static String reply(Reply r, String ownerField) {
        return "{\"id\":" + r.id + ",\"" + ownerField + "\":" + str(r.owner) + ",\"words\":" + str(r.words) + "}";
    }

    private String getAllUserReply(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("uid"))) {
            return json("1005", NOT_LOGGED_IN);
        }
        StringBuilder sb = new StringBuilder("[");
        for (Reply r : replies) {
            if (r.owner.equals(session.uid)) {
                sb.append(sb.length() > 1 ? "," : "").append(reply(r, "uid"));
            }
        }
        return json("0", "ok", sb.append(']').toString());
    }

    private String getAllCommonReply(Map<String, String> params, Store.Session session) {
        Store.User u = session == null ? null : store.users.get(session.uid);
        if (u == null) {
            return json("1005", NOT_LOGGED_IN);
        }
        if (!String.valueOf(u.coid).equals(params.get("coid"))) {
            return json("1", "不是该企业的成员");
        }
        StringBuilder sb = new StringBuilder("[");
        for (Reply r : commonReplies) {
            if (r.owner.equals(params.get("coid"))) {
                sb.append(sb.length() > 1 ? "," : "").append(reply(r, "coid"));
            }
        }
        return json("0", "ok", sb.append(']').toString());
    }

    /** a new quick reply (no id), or the agent's reply id changed */
    private String setUserReply(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("uid"))) {
            return json("1005", NOT_LOGGED_IN);
        }
        String words = params.get("words");
        if (words == null || words.trim().length() == 0) {
            return json("1", "快捷回复不能为空");
        }
        String id = params.get("id");
        if (id == null || id.length() == 0) {
            Reply r = new Reply();
            r.id = nextReplyId++;
            r.owner = session.uid;
            r.words = words;
            replies.add(r);
            return json("0", "ok", "{\"id\":" + r.id + "}");
        }
        for (Reply r : replies) {
            if (r.owner.equals(session.uid) && String.valueOf(r.id).equals(id)) {
                r.words = words;
                return json("0", "ok", "{\"id\":" + r.id + "}");
            }
        }
        return json("1", "快捷回复不存在");
    }

    private String removeUserReply(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("uid"))) {
            return json("1005", NOT_LOGGED_IN);
        }
        List<String> ids = new ArrayList<String>();
        for (String id : String.valueOf(params.get("ids")).split(",")) {
            ids.add(id.trim());
        }
        int removed = 0;
        for (Iterator<Reply> it = replies.iterator(); it.hasNext();) {
            Reply r = it.next();
            if (r.owner.equals(session.uid) && ids.contains(String.valueOf(r.id))) {
                it.remove();
                removed++;
            }
        }
        return removed == 0 ? json("1", "快捷回复不存在") : json("0", "ok");
    }

    private String getCustomerGroups(Map<String, String> params, Store.Session session) {
        Store.User u = session == null ? null : store.users.get(session.uid);
        if (u == null) {
            return json("1005", NOT_LOGGED_IN);
        }
        if (!String.valueOf(u.coid).equals(params.get("coid"))) {
            return json("1", "不是该企业的成员");
        }
        StringBuilder sb = new StringBuilder("[");
        for (Group g : groups) {
            if (g.coid == u.coid) {
                sb.append(sb.length() > 1 ? "," : "");
                sb.append("{\"id\":").append(str(g.id)).append(",\"name\":").append(str(g.name));
                sb.append(",\"total\":").append(str(g.uids.size())).append(",\"create_time\":\"\"}");
            }
        }
        return json("0", "ok", sb.append(']').toString());
    }

    /** the agents of the groups gids, with their reception state (1 on duty, 7 off) */
    private String getCustomerByGids(Map<String, String> params, Store.Session session) {
        Store.User u = session == null ? null : store.users.get(session.uid);
        if (u == null) {
            return json("1005", NOT_LOGGED_IN);
        }
        if (!String.valueOf(u.coid).equals(params.get("coid"))) {
            return json("1", "不是该企业的成员");
        }
        List<String> gids = new ArrayList<String>();
        for (String gid : String.valueOf(params.get("gids")).split(",")) {
            gids.add(gid.trim());
        }
        StringBuilder sb = new StringBuilder("[");
        for (Group g : groups) {
            if (g.coid == u.coid && gids.contains(g.id)) {
                for (String uid : g.uids) {
                    Store.User agent = store.users.get(uid);
                    sb.append(sb.length() > 1 ? "," : "");
                    sb.append("{\"uid\":").append(str(uid)).append(",\"nickname\":").append(str(agent.nickname));
                    sb.append(",\"state\":").append(str(agentState(uid))).append('}');
                }
            }
        }
        return json("0", "ok", sb.append(']').toString());
    }

    /** 1 when the agent is on duty (receives visitors on the phone or the web), else 7 */
    private String agentState(String uid) {
        return "1".equals(store.customerStates.get(uid)) ? "1" : "7";
    }

    /** the visitor goes to the agent talk_uid, who gets the visitor's last message */
    private String visitorLogin(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("from_uid"))) {
            return json("1005", NOT_LOGGED_IN);
        }
        Visitor v = visitorOf(params.get("unique_id"), session);
        if (v == null || !session.uid.equals(v.uid)) {
            return json("1", "您不能转接该客户");
        }
        String to = params.get("talk_uid");
        Store.User agent = to == null ? null : store.users.get(to);
        if (agent == null || agent.coid != v.coid || !isAgent(to)) {
            return json("1", "客服不存在");
        }
        if (!"1".equals(agentState(to))) {
            return json("1", "该客服不在线");
        }
        v.uid = to;
        for (int i = records.size() - 1; i >= 0; i--) {
            Record r = records.get(i);
            if (r.uniqueId.equals(v.uniqueId) && r.idfrom.equals(v.uniqueId)) {
                store.pusher.push(to, notice(v, r));
                break;
            }
        }
        return json("0", "ok");
    }

    /** a visitor's message as the agent's channel receives it (NoticeResp, cmd customer) */
    private static String notice(Visitor v, Record r) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>");
        sb.append(Api.tag("cmd", "customer"));
        sb.append(Api.tag("srcid", v.uniqueId));
        sb.append(Api.tag("dstid", v.uid));
        sb.append(Api.tag("msgid", r.id));
        sb.append(Api.tag("time", r.time));
        sb.append(Api.tag("name", v.name));
        sb.append(Api.tag("platform", v.platform));
        sb.append(Api.tag("site_id", v.siteId));
        sb.append(r.msgdata);
        sb.append("</xml>");
        return sb.toString();
    }

    // ---------------------------------------------------------------- control requests

    /**
     * The visitor unique_id writes text (or a MsgData, e.g. a file it uploaded) from the company's
     * site; a new visitor (name, platform, site_id) comes to the agent uid, or to an agent of coid
     * on duty. Kept, and pushed to the visitor's agent.
     */
    private String visitorWrites(Map<String, String> params) {
        String uniqueId = params.get("unique_id");
        String msgdata = params.get("msgdata");
        if (msgdata == null && params.get("text") != null) {
            msgdata = Api.textMsgData(params.get("text"));
        }
        if (uniqueId == null || msgdata == null || !msgdata.startsWith("<MsgData")) {
            return Api.xml("1", "no unique_id, or no text or MsgData", null);
        }
        Visitor v = visitors.get(uniqueId);
        if (v == null) {
            String uid = params.get("uid");
            if (uid == null) {
                for (String agent : store.customerStates.keySet()) {
                    Store.User u = store.users.get(agent);
                    if (u != null && String.valueOf(u.coid).equals(params.get("coid")) && "1".equals(agentState(agent))) {
                        uid = agent;
                        break;
                    }
                }
            }
            if (uid == null || !store.users.containsKey(uid) || !isAgent(uid)) {
                return Api.xml("1", "no agent on duty", null);
            }
            v = new Visitor();
            v.uniqueId = uniqueId;
            v.uid = uid;
            v.coid = store.users.get(uid).coid;
            v.name = params.get("name") == null ? "" : params.get("name");
            v.platform = params.get("platform") == null ? "1" : params.get("platform");
            v.siteId = params.get("site_id") == null ? "1" : params.get("site_id");
            visitors.put(uniqueId, v);
        }
        Record r = record(v.uniqueId, v.uniqueId, v.uid, msgdata);
        store.pusher.push(v.uid, notice(v, r));
        return Api.xml("0", "ok", Api.tag("dstid", v.uid) + Api.tag("msgid", r.id));
    }

    /**
     * The visitor unique_id sends a file from the site: its page uploads it to the file server
     * (name, the bytes as text), then writes the message that carries its URL.
     */
    private String visitorFile(Map<String, String> params) {
        String name = params.get("name");
        String text = params.get("text");
        if (name == null || name.indexOf('.') < 0 || text == null) {
            return Api.xml("1", "no name.ext or no text", null);
        }
        byte[] data;
        try {
            data = text.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        String file = FileServer.DIR + FileServer.md5(data) + name.substring(name.lastIndexOf('.'));
        store.files.put(file, data);
        params.put("msgdata", "<MsgData><Data type='6' url='http://" + hostPort + "/" + file + "' name='"
                + Api.esc(name).replace("'", "&apos;") + "' size='" + data.length + "'></Data></MsgData>");
        return visitorWrites(params);
    }

    /** what the visitor's side shows: the conversation, one message a line, and the visitor's details */
    private String visitorRecord(String uniqueId) {
        Visitor v = uniqueId == null ? null : visitors.get(uniqueId);
        if (v == null) {
            return Api.xml("1", "no visitor " + uniqueId, null);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(Api.tag("uid", v.uid)).append(Api.tag("name", v.name)).append(Api.tag("tel", v.tel));
        sb.append(Api.tag("remark", v.remark)).append(Api.tag("gid", v.gid)).append(Api.tag("evaluations", v.evaluations));
        sb.append("<list>");
        for (Record r : records) {
            if (r.uniqueId.equals(uniqueId)) {
                sb.append("<element>").append(Api.tag("from", r.idfrom)).append(Api.tag("msgdata", r.msgdata)).append("</element>");
            }
        }
        sb.append("</list>");
        return Api.xml("0", "ok", sb.toString());
    }
}
