// Stand-in for the app's backend (stubs/backend): the chat area's endpoints, on the
// shared Store, with its seed in seed-chat.properties. Not part of the app.
package com.id10000.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatApi implements Api.Area {

    private final Store store;
    /** "127.0.0.1:port", where the stand-in serves HTTP and its files */
    private final String hostPort;

    public ChatApi(Store store, String hostPort) {
        this.store = store;
        this.hostPort = hostPort;
    }

    @Override
    public String answer(String method, Map<String, String> params, Store.Session session) throws Api.NotFound {
        if ("getFileUrl".equals(method)) {
            return getFileUrl(params.get("key"));
        } else if ("setFileMd5".equals(method)) {
            return setFileMd5(params.get("key"), params.get("url"));
        } else if ("getFileMd5".equals(method)) {
            return getFileMd5(params.get("url"));
        } else if ("getUserInfo".equals(method)) {
            return getUserInfo(params.get("uid"), session);
        } else if ("getRightUserInfo".equals(method)) {
            return getRightUserInfo(params.get("fid"), session);
        } else if ("setUserRemark".equals(method)) {
            return setUserRemark(params.get("uid"), params.get("fid"), params.get("nickname"), params.get("gid"), session);
        } else if ("removeUser".equals(method)) {
            return removeUser(params.get("uid"), params.get("fid"), params.get("alldel"), session);
        } else if ("getRecordMsg".equals(method)) {
            return getRecordMsg(params, session);
        } else if ("removeRecordMsg".equals(method)) {
            return removeRecordMsg(params.get("uid"), params.get("idolf"), session);
        } else if ("clearRecordMsg".equals(method)) {
            return clearRecordMsg(params.get("uid"), params.get("fid"), session);
        } else if ("getDiscRecordMsg".equals(method)) {
            return getDiscRecordMsg(params, session);
        } else if ("removeDiscRecordMsg".equals(method)) {
            return removeDiscRecordMsg(params.get("uid"), params.get("disc_id"), params.get("id"), session);
        } else if ("sendRequestAudio".equals(method)) {
            return sendRequestAudio(params.get("id"), params.get("toid"), params.get("handletype"), session);
        } else if ("backend.callanswer".equals(method)) {
            if ("1".equals(params.get("answer"))) {
                answering.add(String.valueOf(params.get("uid")));
            } else {
                answering.remove(params.get("uid"));
            }
            return Api.xml("0", "ok", null);
        } else if ("backend.calls".equals(method)) {
            StringBuilder sb = new StringBuilder("<list>");
            for (String call : calls) {
                sb.append(Api.tag("element", call));
            }
            return Api.xml("0", "ok", sb.append("</list>").toString());
        } else if ("getUserExpress".equals(method)) {
            return getUserExpress(params.get("uid"), session);
        } else if ("addBatchUserExpress".equals(method)) {
            return addUserExpress(params, session);
        } else if ("delUserExpress".equals(method)) {
            return delUserExpress(params.get("uid"), params.get("md5"), session);
        } else if ("backend.stickers".equals(method)) {
            StringBuilder sb = new StringBuilder("<list>");
            for (Sticker k : stickersOf(String.valueOf(params.get("uid")))) {
                sb.append(sticker(k));
            }
            return Api.xml("0", "ok", sb.append("</list>").toString());
        } else if ("backend.unreachable".equals(method)) {
            return unreachable(params.get("uid"), "1".equals(params.get("on")));
        } else if ("backend.msgs".equals(method)) {
            return msgs(params.get("srcid"), params.get("dstid"));
        } else if ("backend.friend".equals(method)) {
            Store.Friend f = friendOf(String.valueOf(params.get("uid")), params.get("fid"));
            return f == null ? Api.xml("1", "对方不是你的好友", null)
                    : Api.xml("0", "ok", Api.tag("markname", f.markname) + Api.tag("gid", f.gid));
        } else if ("backend.readmark".equals(method)) {
            Integer mark = store.readMarks.get(params.get("uid") + "," + params.get("fid") + "," + params.get("type"));
            return Api.xml("0", "ok", Api.tag("msgid", mark == null ? 0 : mark));
        } else if ("backend.send".equals(method)) {
            return send(params.get("srcid"), params.get("dstid"), params.get("msgdata"));
        } else if ("meeting".equals(method) || "mt_launch".equals(method)) {
            return oaPage("meeting".equals(method) ? "会议目录" : "发起会议", session);
        }
        return null;
    }

    // ---------------------------------------------------------------- web apps

    /**
     * a web page of the apps tab (oa_url + /meeting, /meeting/mt_launch, which IdApp opens in
     * TrendsDetailActivity): a plain page naming it and whose it is, by the cookie the page sends
     */
    private String oaPage(String title, Store.Session session) {
        Store.User u = session == null ? null : store.users.get(session.uid);
        Store.Company c = u == null ? null : store.companies.get(u.coid);
        String who = u == null ? NOT_LOGGED_IN : Api.esc(u.nickname) + (c == null ? "" : " " + Api.esc(c.name));
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + who + "</p></body></html>";
    }

    // ---------------------------------------------------------------- friends' profiles

    private static final String NOT_LOGGED_IN = "尚未登录";

    /** the caller's entry for fid in its friend list, or null */
    private Store.Friend friendOf(String uid, String fid) {
        for (Store.Friend f : store.friendsOf(uid)) {
            if (f.fid.equals(fid)) {
                return f;
            }
        }
        return null;
    }

    /** a user's profile as the caller sees it, with the caller's remark (GetUserInfoResp) */
    private String getUserInfo(String uid, Store.Session session) {
        Store.User u = uid == null ? null : store.users.get(uid);
        if (session == null) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        } else if (u == null) {
            return Api.xml("1001", "用户不存在", null);
        }
        Store.Friend f = friendOf(session.uid, uid);
        Store.Company c = store.companies.get(u.coid);
        return Api.xml("0", "ok", "<data>" + profile(u) + Api.tag("coname", c == null ? "" : c.name)
                + Api.tag("description", f == null ? "" : f.markname) + "</data>");
    }

    /** a user's profile and where the caller has them: company branch, friend group (GetRightUserInfo) */
    private String getRightUserInfo(String fid, Store.Session session) {
        Store.User u = fid == null ? null : store.users.get(fid);
        if (session == null) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        } else if (u == null) {
            return Api.xml("1001", "用户不存在", null);
        }
        Store.Friend f = friendOf(session.uid, fid);
        Store.Company c = store.companies.get(u.coid);
        return Api.xml("0", "ok", profile(u) + Api.tag("coname", c == null ? "" : c.name)
                + Api.tag("branchid", u.branchid) + Api.tag("gid", f == null ? "" : f.gid));
    }

    /** every field of the profile: the age from the birthday, the regions from the seed, empty what it does not hold */
    private String profile(Store.User u) {
        return Api.tag("uid", u.uid) + Api.tag("nickname", u.nickname) + Api.tag("header", u.header)
                + Api.tag("hdurl", u.hdurl) + Api.tag("sign", u.sign) + Api.tag("mobile", u.phone)
                + Api.tag("phone", u.phone) + Api.tag("gender", u.gender) + Api.tag("birthday", u.birthday)
                + Api.tag("bdtype", "") + Api.tag("age", u.birthday.length() == 0 ? "" : FriendsApi.age(u.birthday))
                + Api.tag("zodiac", "") + Api.tag("horoscope", "") + Api.tag("bloodtype", "")
                + Api.tag("oldcountry", store.seed.getProperty("user." + u.uid + ".oldcountry", ""))
                + Api.tag("country", store.seed.getProperty("user." + u.uid + ".country", ""))
                + Api.tag("email", "") + Api.tag("homepage", "") + Api.tag("occupation", "") + Api.tag("addr", "")
                + Api.tag("schooled", "") + Api.tag("school", "") + Api.tag("growth_cnt", "") + Api.tag("coid", u.coid);
    }

    /** the caller's remark (nickname) for a friend, or the group (gid) the friend is in */
    private String setUserRemark(String uid, String fid, String remark, String gid, Store.Session session) {
        if (session == null || !session.uid.equals(uid)) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        Store.Friend f = friendOf(uid, fid);
        if (f == null) {
            return Api.xml("1", "对方不是你的好友", null);
        }
        if (gid != null) {
            f.gid = gid;
        }
        if (remark != null || gid == null) {
            f.markname = remark == null ? "" : remark;
        }
        return Api.xml("0", "ok", null);
    }

    /** fid leaves the caller's friend list; with alldel=1 the caller leaves fid's too */
    private String removeUser(String uid, String fid, String alldel, Store.Session session) {
        if (session == null || !session.uid.equals(uid)) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        Store.Friend f = friendOf(uid, fid);
        if (f == null) {
            return Api.xml("1", "对方不是你的好友", null);
        }
        store.friends.remove(f);
        store.removedFriends.add(f);
        Store.Friend back = friendOf(fid, uid);
        if ("1".equals(alldel) && back != null) {
            store.friends.remove(back);
            store.removedFriends.add(back);
        }
        return Api.xml("0", "ok", null);
    }

    // ---------------------------------------------------------------- history

    /** "uid:msgid" of the messages a user removed from their history */
    private final Set<String> removed = new HashSet<String>();

    /** the messages between uid and fid that uid has not removed, oldest first */
    private List<Store.Msg> history(String uid, String fid) {
        List<Store.Msg> list = new ArrayList<Store.Msg>();
        for (Store.Msg m : store.msgs) {
            if (m.did == null && !removed.contains(uid + ":" + m.msgid)
                    && ((uid.equals(m.srcid) && fid.equals(m.dstid)) || (fid.equals(m.srcid) && uid.equals(m.dstid)))) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * a page of the history between the caller and fid (GetRecordMsgResp, JSON): numBegin the page,
     * from 1, 0 the last one; numCount a page's size; key only messages holding it
     */
    private String getRecordMsg(Map<String, String> params, Store.Session session) {
        String uid = params.get("uid");
        if (session == null || !session.uid.equals(uid)) {
            return "{\"code\":\"1005\",\"msg\":\"" + NOT_LOGGED_IN + "\"}";
        }
        List<Store.Msg> all = new ArrayList<Store.Msg>();
        String key = params.get("key");
        for (Store.Msg m : history(uid, params.get("fid") == null ? "" : params.get("fid"))) {
            if (key == null || key.length() == 0 || m.msgData.contains(Api.esc(key))) {
                all.add(m);
            }
        }
        int count = Math.max(1, parseInt(params.get("numCount"), 20));
        int pages = (all.size() + count - 1) / count;
        int page = parseInt(params.get("numBegin"), 0);
        if (page <= 0 || page > pages) {
            page = pages;
        }
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
        StringBuilder sb = new StringBuilder("{\"code\":\"0\",\"msg\":\"ok\",\"data\":{\"total\":" + all.size() + ",\"list\":[");
        for (int i = Math.max(0, (page - 1) * count); i < Math.min(all.size(), page * count); i++) {
            Store.Msg m = all.get(i);
            Date at = new Date(m.time * 1000);
            sb.append(i > (page - 1) * count ? "," : "").append('{');
            sb.append(json("idolf", String.valueOf(m.msgid))).append(',').append(json("idfrom", m.srcid)).append(',');
            sb.append(json("idto", m.dstid)).append(',').append(json("unique_id", m.guid)).append(',');
            sb.append(json("msg_type", "203")).append(',').append(json("msgdata", m.msgData)).append(',');
            sb.append(json("date", date.format(at))).append(',').append(json("time", time.format(at))).append('}');
        }
        return sb.append("]}}").toString();
    }

    /**
     * a page of a discussion's history for a member (GetDiscRecordMsgResp, JSON): numBegin the
     * page, from 1, 0 the last one; numCount a page's size; key only messages holding it; info the
     * senders' nicknames
     */
    private String getDiscRecordMsg(Map<String, String> params, Store.Session session) {
        String uid = params.get("uid");
        Store.Discussion d = store.discussions.get(String.valueOf(params.get("id")));
        if (session == null || !session.uid.equals(uid)) {
            return "{\"code\":\"1005\",\"msg\":\"" + NOT_LOGGED_IN + "\"}";
        } else if (d == null || !d.members.contains(uid)) {
            return "{\"code\":\"1\",\"msg\":\"不是该讨论组的成员\"}";
        }
        List<Store.Msg> all = new ArrayList<Store.Msg>();
        String key = params.get("key");
        for (Store.Msg m : store.msgs) {
            if (d.id.equals(m.did) && !removed.contains(uid + ":" + m.msgid)
                    && (key == null || key.length() == 0 || m.msgData.contains(Api.esc(key)))) {
                all.add(m);
            }
        }
        int count = Math.max(1, parseInt(params.get("numCount"), 20));
        int pages = (all.size() + count - 1) / count;
        int page = parseInt(params.get("numBegin"), 0);
        if (page <= 0 || page > pages) {
            page = pages;
        }
        StringBuilder list = new StringBuilder();
        Set<String> senders = new HashSet<String>();
        for (int i = Math.max(0, (page - 1) * count); i < Math.min(all.size(), page * count); i++) {
            Store.Msg m = all.get(i);
            senders.add(m.srcid);
            list.append(list.length() > 0 ? "," : "").append('{');
            list.append(json("id", String.valueOf(m.msgid))).append(',').append(json("uid", m.srcid)).append(',');
            list.append(json("discussion_id", d.id)).append(',').append(json("msg_type", "207")).append(',');
            list.append(json("msgdata", m.msgData)).append(',').append(json("time", String.valueOf(m.time))).append('}');
        }
        StringBuilder info = new StringBuilder();
        for (String sender : senders) {
            Store.User u = store.users.get(sender);
            info.append(info.length() > 0 ? "," : "").append('"').append(sender).append("\":{")
                    .append(json("nickname", u == null ? sender : u.nickname)).append('}');
        }
        return "{\"code\":\"0\",\"msg\":\"ok\",\"data\":{\"total\":" + all.size() + ",\"list\":[" + list
                + "],\"info\":{" + info + "}}}";
    }

    /** one message (id, its msgid) leaves a member's history of the discussion */
    private String removeDiscRecordMsg(String uid, String did, String id, Store.Session session) {
        if (session == null || !session.uid.equals(uid)) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        for (Store.Msg m : store.msgs) {
            if (String.valueOf(m.msgid).equals(id) && m.did != null && m.did.equals(did)) {
                removed.add(uid + ":" + m.msgid);
                return Api.xml("0", "ok", null);
            }
        }
        return Api.xml("1", "消息不存在", null);
    }

    /** one message (its idolf, the msgid) leaves the caller's history */
    private String removeRecordMsg(String uid, String idolf, Store.Session session) {
        if (session == null || !session.uid.equals(uid)) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        for (Store.Msg m : store.msgs) {
            if (String.valueOf(m.msgid).equals(idolf) && (uid.equals(m.srcid) || uid.equals(m.dstid))) {
                removed.add(uid + ":" + m.msgid);
                return Api.xml("0", "ok", null);
            }
        }
        return Api.xml("1", "消息不存在", null);
    }

    /** the caller's history with fid is cleared */
    private String clearRecordMsg(String uid, String fid, Store.Session session) {
        if (session == null || !session.uid.equals(uid)) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        for (Store.Msg m : history(uid, fid == null ? "" : fid)) {
            removed.add(uid + ":" + m.msgid);
        }
        return Api.xml("0", "ok", null);
    }

    private static String json(String name, String value) {
        StringBuilder sb = new StringBuilder("\"").append(name).append("\":\"");
        for (char c : (value == null ? "" : value).toCharArray()) {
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

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- voice calls

    /** users whose phone answers a call (control request callanswer): the other party picks up */
    private final Set<String> answering = new HashSet<String>();
    /** "id,toid,handletype" of each call signal, in order */
    private final List<String> calls = new ArrayList<String>();

    /**
     * a call signal from id to toid (handletype 1 a call, 2 answered, 3 refused, 5 hung up), JSON:
     * a call to a user who is neither logged in nor answering is refused (code 7, offline); one
     * whose phone answers is answered at once (handletype 2), else it rings (1)
     */
    private String sendRequestAudio(String id, String toid, String handletype, Store.Session session) {
        if (session == null || !session.uid.equals(id)) {
            return "{\"code\":1005,\"msg\":\"" + NOT_LOGGED_IN + "\"}";
        }
        Store.User to = toid == null ? null : store.users.get(toid);
        if (to == null) {
            return "{\"code\":1001,\"msg\":\"用户不存在\"}";
        }
        calls.add(id + "," + toid + "," + handletype);
        int answer = parseInt(handletype, 0);
        if (answer == 1) {
            if (answering.contains(toid)) {
                answer = 2;
            } else if (store.channelSessionsOf(toid).isEmpty()) {
                return "{\"code\":7,\"msg\":\"对方已离线\"}";
            }
        }
        return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"handletype\":" + answer + "}}";
    }

    // ---------------------------------------------------------------- stickers

    /** a sticker a user keeps (收藏): a picture on the file server */
    static class Sticker {
        long id;
        String md5, url, w, h, size;
    }

    /** uid -> the stickers the user keeps, in the order added */
    private final Map<String, List<Sticker>> stickers = new LinkedHashMap<String, List<Sticker>>();
    private long nextStickerId = 1;

    private List<Sticker> stickersOf(String uid) {
        List<Sticker> list = stickers.get(uid);
        if (list == null) {
            list = new ArrayList<Sticker>();
            stickers.put(uid, list);
        }
        return list;
    }

    private static String sticker(Sticker k) {
        return "<element>" + Api.tag("id", k.id) + Api.tag("md5", k.md5) + Api.tag("url", k.url) + Api.tag("w", k.w)
                + Api.tag("h", k.h) + Api.tag("size", k.size) + "</element>";
    }

    /** the caller's stickers (GetUserExpressResp: the set 收藏) */
    private String getUserExpress(String uid, Store.Session session) {
        if (session == null || !session.uid.equals(uid)) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        StringBuilder sb = new StringBuilder("<data><shoucang>");
        for (Sticker k : stickersOf(uid)) {
            sb.append(sticker(k));
        }
        return Api.xml("0", "ok", sb.append("</shoucang></data>").toString());
    }

    /**
     * the pictures at url (comma separated, with their w, h and size) become the caller's
     * stickers, named by the MD5 of the file the file server holds; one kept already is skipped
     * (AddUserExpressResp: the new ones)
     */
    private String addUserExpress(Map<String, String> params, Store.Session session) {
        String uid = params.get("uid");
        if (session == null || !session.uid.equals(uid)) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        } else if (params.get("url") == null || params.get("url").length() == 0) {
            return Api.xml("1", "没有表情", null);
        }
        String[] urls = params.get("url").split(",");
        String[] w = String.valueOf(params.get("w")).split(",");
        String[] h = String.valueOf(params.get("h")).split(",");
        String[] size = String.valueOf(params.get("size")).split(",");
        StringBuilder sb = new StringBuilder("<data>");
        List<Sticker> list = stickersOf(uid);
        for (int i = 0; i < urls.length; i++) {
            String name = heldName(urls[i]);
            String md5 = name == null ? Api.md5(urls[i]) : FileServer.md5(store.files.get(name));
            boolean kept = false;
            for (Sticker k : list) {
                kept |= k.md5.equals(md5);
            }
            if (kept) {
                continue;
            }
            Sticker k = new Sticker();
            k.id = nextStickerId++;
            k.md5 = md5;
            k.url = urls[i];
            k.w = i < w.length ? w[i] : "0";
            k.h = i < h.length ? h[i] : "0";
            k.size = i < size.length ? size[i] : "0";
            list.add(k);
            sb.append(sticker(k));
        }
        return Api.xml("0", "ok", sb.append("</data>").toString());
    }

    /** the caller's stickers of these MD5s (comma separated) are removed */
    private String delUserExpress(String uid, String md5s, Store.Session session) {
        if (session == null || !session.uid.equals(uid)) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        List<String> gone = java.util.Arrays.asList(String.valueOf(md5s).split(","));
        for (java.util.Iterator<Sticker> it = stickersOf(uid).iterator(); it.hasNext();) {
            if (gone.contains(it.next().md5)) {
                it.remove();
            }
        }
        return Api.xml("0", "ok", null);
    }

    // ---------------------------------------------------------------- control requests

    /**
     * srcid's client sends dstid a message of any kind (a picture, voice, a file: the MsgData its
     * client writes, with the URL of what it uploaded to the file server): kept, and pushed to dstid
     */
    private String send(String srcid, String dstid, String msgData) {
        if (!store.users.containsKey(srcid) || !store.users.containsKey(dstid) || msgData == null
                || !msgData.startsWith("<MsgData>")) {
            return Api.xml("1001", "no user " + srcid + " or " + dstid + ", or no MsgData", null);
        }
        Store.Msg m = store.addMsg(srcid, dstid, null, guid(), msgData);
        store.pusher.push(dstid, Api.msgNotice(m));
        return Api.xml("0", "ok", Api.tag("msgid", m.msgid));
    }

    /** what the stand-in keeps of the messages from srcid to dstid (a user), newest first */
    private String msgs(String srcid, String dstid) {
        StringBuilder sb = new StringBuilder("<list>");
        for (int i = store.msgs.size() - 1; i >= 0; i--) {
            Store.Msg m = store.msgs.get(i);
            if (m.did == null && m.srcid.equals(srcid) && m.dstid.equals(dstid)) {
                sb.append("<element>").append(Api.tag("msgid", m.msgid)).append(Api.tag("msgdata", m.msgData)).append("</element>");
            }
        }
        return Api.xml("0", "ok", sb.append("</list>").toString());
    }

    /** on: the stand-in no longer hears uid's channel clients, as when the network is down; off: again */
    private String unreachable(String uid, boolean on) {
        if (!store.users.containsKey(uid)) {
            return Api.xml("1001", "no user " + uid, null);
        }
        if (on) {
            store.unreachable.add(uid);
        } else {
            store.unreachable.remove(uid);
        }
        return Api.xml("0", "ok", null);
    }

    private static String guid() {
        return java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    // ---------------------------------------------------------------- files

    /** the file server's name of the file at url ("upload/<md5>.<ext>"), if it holds it, else null */
    private String heldName(String url) {
        if (url == null) {
            return null;
        }
        int at = url.indexOf(FileServer.DIR);
        String name = at < 0 ? null : url.substring(at);
        return name != null && store.files.containsKey(name) ? name : null;
    }

    /** the URL recorded for a file's MD5 (GetFileUrlResp), while the file server holds the file */
    private String getFileUrl(String key) {
        String url = key == null ? null : store.fileUrls.get(key);
        if (heldName(url) == null) {
            return Api.xml("1", "文件不存在", null);
        }
        return Api.xml("0", "ok", Api.tag("url", url));
    }

    /** records the URL of an uploaded file under its MD5; only a file the file server holds */
    private String setFileMd5(String key, String url) {
        String name = heldName(url);
        if (key == null || name == null || !FileServer.md5(store.files.get(name)).equals(key)) {
            return Api.xml("1", "文件不存在", null);
        }
        store.fileUrls.put(key, url);
        return Api.xml("0", "ok", null);
    }

    /** the MD5 and size of the file at url (GetFileMd5Resp) */
    private String getFileMd5(String url) {
        String name = heldName(url);
        if (name == null) {
            return Api.xml("1", "文件不存在", null);
        }
        byte[] data = store.files.get(name);
        return Api.xml("0", "ok", Api.tag("md5", FileServer.md5(data)) + Api.tag("url", url) + Api.tag("size", data.length));
    }
}
