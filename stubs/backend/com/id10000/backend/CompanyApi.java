// Stand-in for the app's backend (stubs/backend), the company area: company profiles, finding a
// company and applying to join it, the administrator's approval, company trends and their pages.
// The companies, branches and members are the Store's; the rest is kept here, seeded from
// seed-company.properties. Not part of the app.
package com.id10000.backend;

import static com.id10000.backend.Api.esc;
import static com.id10000.backend.Api.tag;
import static com.id10000.backend.Api.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class CompanyApi implements Api.Area {

    /** a request to join a company (getCoJoin's element) */
    static class Apply {
        String uid;
        long coid;
        String explain = "";
        /** 0 waiting, 1 agreed, 2 refused */
        int apply;
        String reason = "";
    }

    /** a company notice, to the members of its branches and their sub-branches */
    static class Notice {
        long id;
        long coid;
        String uid;
        String title = "";
        String summary = "";
        String content = "";
        long createTime;
        long endTime;
        /** the chosen branches, comma separated */
        String branchids = "";
        /** 1 released, 0 saved as a draft */
        int issend;
        /** uid -> seconds, the members who read it */
        Map<String, Long> reads = new LinkedHashMap<String, Long>();
    }

    /** a company trend (getCompanyTrends' element) */
    static class Trend {
        long id;
        long coid;
        String title = "";
        String summary = "";
        String content = "";
        long createTime;
    }

    private static final String NOT_LOGGED_IN = "尚未登录";
    /** the notice fids and ftypes the app's message list keeps join requests and their results under (ContentValue) */
    private static final String APPLY_FID = "11", APPLY_FTYPE = "6", RESULT_FID = "13", RESULT_FTYPE = "8";

    private final Store store;
    private final String hostPort;
    private final List<Apply> applies = new ArrayList<Apply>();
    private final List<Trend> trends = new ArrayList<Trend>();
    private final List<Notice> notices = new ArrayList<Notice>();
    /** uid -> the company numbers (coids) he follows, in the order followed */
    private final Map<String, List<Long>> follows = new LinkedHashMap<String, List<Long>>();

    public CompanyApi(Store store, String hostPort) {
        this.store = store;
        this.hostPort = hostPort;
        // trend.<coid>.<n>.title / .summary / .content
        long now = System.currentTimeMillis() / 1000;
        for (String key : new TreeSet<String>(store.seed.stringPropertyNames())) {
            String[] k = key.split("\\.");
            if (k.length == 4 && "trend".equals(k[0]) && "title".equals(k[3])) {
                Trend t = new Trend();
                t.id = trends.size() + 1;
                t.coid = Long.parseLong(k[1]);
                t.title = store.seed.getProperty(key);
                t.summary = store.seed.getProperty("trend." + k[1] + "." + k[2] + ".summary", "");
                t.content = store.seed.getProperty("trend." + k[1] + "." + k[2] + ".content", "");
                t.createTime = now - 3600 * (10 - Integer.parseInt(k[2]));
                trends.add(t);
            }
            // notice.<coid>.<n>.title / .summary / .content / .branchids / .uid (released)
            if (k.length == 4 && "notice".equals(k[0]) && "title".equals(k[3])) {
                Notice n = new Notice();
                n.id = 2300 + notices.size() + 1;
                n.coid = Long.parseLong(k[1]);
                n.uid = store.seed.getProperty("notice." + k[1] + "." + k[2] + ".uid", "");
                n.title = store.seed.getProperty(key);
                n.content = store.seed.getProperty("notice." + k[1] + "." + k[2] + ".content", "");
                n.summary = store.seed.getProperty("notice." + k[1] + "." + k[2] + ".summary", n.content);
                n.branchids = store.seed.getProperty("notice." + k[1] + "." + k[2] + ".branchids", "");
                n.createTime = now - 600 * (10 - Integer.parseInt(k[2]));
                n.endTime = now + 7 * 24 * 3600;
                n.issend = 1;
                notices.add(n);
            }
            // follow.<uid>: the company numbers he follows, comma separated
            if (k.length == 2 && "follow".equals(k[0])) {
                List<Long> mine = new ArrayList<Long>();
                for (String coid : store.seed.getProperty(key).split(",")) {
                    mine.add(Long.parseLong(coid.trim()));
                }
                follows.put(k[1], mine);
            }
        }
    }

    @Override
    public String answer(String method, Map<String, String> params, Store.Session session) throws Api.NotFound {
        if ("getCompanyInfo".equals(method)) {
            return getCompanyInfo(params.get("coid"));
        } else if ("findCompany".equals(method)) {
            return findCompany(params);
        } else if ("getNearCompany".equals(method)) {
            return getNearCompany(session);
        } else if ("applyCompany".equals(method)) {
            return applyCompany(params.get("uid"), params.get("coid"), params.get("text"), session);
        } else if ("backend.applyCompany".equals(method)) {
            // another user applies from his own client
            Store.User u = store.users.get(params.get("uid"));
            if (u == null) {
                return xml("1001", "用户不存在", null);
            }
            Store.Session s = new Store.Session();
            s.uid = u.uid;
            return applyCompany(u.uid, params.get("coid"), params.get("text"), s);
        } else if ("getCoJoin".equals(method)) {
            return getCoJoin(params, session);
        } else if ("applyCompanyResult".equals(method)) {
            return applyCompanyResult(params, session);
        } else if ("getCompanyTrends".equals(method)) {
            return getCompanyTrends(params, session);
        } else if ("trendPage".equals(method)) {
            return trendPage(params.get("id"));
        } else if ("getPublicInfo".equals(method)) {
            return getPublicInfo(params.get("coid"));
        } else if ("followPublic".equals(method)) {
            return followPublic(params, session);
        } else if ("getMinePublic".equals(method)) {
            return getMinePublic(session);
        } else if ("sendCompanyNotice".equals(method)) {
            return sendCompanyNotice(params, session);
        } else if ("getNotice".equals(method)) {
            return getNotice(params, session);
        } else if ("updateNoticeState".equals(method)) {
            return updateNoticeState(params, session);
        } else if ("getNoticeState".equals(method)) {
            return getNoticeState(params, session);
        } else if ("getFetchNotice".equals(method)) {
            return getFetchNotice(params, session);
        } else if ("removeNotice".equals(method)) {
            return removeNotice(params, session);
        } else if ("backend.answerApply".equals(method)) {
            // the company's administrator answers a request on his own client
            Store.Company c = params.get("coid") == null ? null : store.companies.get(parseLong(params.get("coid")));
            for (Store.User admin : c == null ? new ArrayList<Store.User>() : store.usersOf(c.coid)) {
                if (admin.admin == 1) {
                    Store.Session s = new Store.Session();
                    s.uid = admin.uid;
                    Map<String, String> answer = new LinkedHashMap<String, String>(params);
                    answer.put("adminId", admin.uid);
                    return applyCompanyResult(answer, s);
                }
            }
            return xml("1", "企业不存在", null);
        } else if ("getServiceInfo".equals(method)) {
            return getServiceInfo(params.get("sid"));
        } else if ("serviceAction".equals(method)) {
            return serviceAction(params, session);
        } else if ("backend.serviceMessage".equals(method)) {
            // a service (sid) writes to a user
            String name = store.seed.getProperty("service." + params.get("sid") + ".name");
            if (name == null || !store.users.containsKey(params.get("uid"))) {
                return xml("1", "服务号或用户不存在", null);
            }
            store.pusher.push(params.get("uid"), notice(params.get("sid"), "11", name, params.get("text"),
                    tag("title", name)));
            return xml("0", "ok", null);
        } else if ("backend.sendNotice".equals(method)) {
            // the writer releases a notice on his own client
            if (!store.users.containsKey(params.get("uid"))) {
                return xml("1001", "用户不存在", null);
            }
            Store.Session s = new Store.Session();
            s.uid = params.get("uid");
            Map<String, String> notice = new LinkedHashMap<String, String>(params);
            notice.put("coid", String.valueOf(store.users.get(s.uid).coid));
            notice.put("issend", "1");
            return sendCompanyNotice(notice, s);
        } else if ("backend.systemNotice".equals(method)) {
            // the service's operators write to a user
            if (!store.users.containsKey(params.get("uid"))) {
                return xml("1001", "用户不存在", null);
            }
            store.pusher.push(params.get("uid"), notice("21", "19", "系统通知", params.get("content"),
                    tag("title", params.get("title"))));
            return xml("0", "ok", null);
        } else if ("backend.readNotice".equals(method)) {
            // a member reads a notice (by its title) on his own client
            Store.User u = store.users.get(params.get("uid"));
            for (Notice n : notices) {
                if (u != null && n.title.equals(params.get("title")) && n.coid == u.coid && recipients(n).contains(u)) {
                    n.reads.put(u.uid, System.currentTimeMillis() / 1000);
                    return xml("0", "ok", null);
                }
            }
            return xml("1", "公告不存在", null);
        } else if ("getUserApplyType".equals(method)) {
            return getUserApplyType(session);
        } else if ("applyPage".equals(method)) {
            return applyPage(params.get("coid"), params.get("n"));
        } else if ("getOaIndexInfo".equals(method)) {
            return getOaIndexInfo(session);
        } else if ("getBossWorkBench".equals(method)) {
            return getBossWorkBench(session);
        } else if ("workbench".equals(method)) {
            return workbench(session);
        }
        return null;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    private String info(long coid, String field) {
        return store.seed.getProperty("coinfo." + coid + "." + field, "");
    }

    /** a number of the company's profile (trade: the app's trade list, cocity: its region code), 0 if none */
    private long number(long coid, String field) {
        return Math.max(0, parseLong(info(coid, field)));
    }

    /** the region code c lies in the region r (0 everywhere): r's trailing zero bytes are any place */
    static boolean within(long c, long r) {
        if (r <= 0) {
            return true;
        }
        long mask = ~0L;
        for (long x = r; (x & 0xff) == 0; x >>= 8) {
            mask <<= 8;
        }
        return (c & mask) == r;
    }

    /** a company's fields as findCompany's and getNearCompany's elements hold them */
    private String listed(Store.Company c) {
        return "<element>" + tag("coid", c.coid) + tag("logo", "") + tag("coname", c.name)
                + tag("producekey", info(c.coid, "producekey")) + tag("trade", number(c.coid, "trade"))
                + tag("cocity", number(c.coid, "cocity")) + "</element>";
    }

    /** a company's profile (GetCompanyInfoResp) */
    private String getCompanyInfo(String coid) {
        Store.Company c = coid == null ? null : store.companies.get(parseLong(coid));
        if (c == null) {
            return xml("1", "企业不存在", null);
        }
        StringBuilder sb = new StringBuilder("<data>");
        sb.append(tag("coname", c.name)).append(tag("conick", c.name)).append(tag("trade", number(c.coid, "trade")));
        sb.append(tag("logo", ""));
        sb.append(tag("producekey", info(c.coid, "producekey"))).append(tag("cosign", info(c.coid, "cosign")));
        sb.append(tag("cocity", number(c.coid, "cocity"))).append(tag("cophone", info(c.coid, "cophone")));
        sb.append(tag("cofax", info(c.coid, "cofax"))).append(tag("coaddr", info(c.coid, "coaddr")));
        sb.append(tag("copage", info(c.coid, "copage")));
        for (Store.User u : store.usersOf(c.coid)) {
            if (u.admin == 1) {
                sb.append(tag("admin_name", u.nickname)).append(tag("admin_phone", u.phone));
                break;
            }
        }
        sb.append("</data>");
        return xml("0", "ok", sb.toString());
    }

    /**
     * Companies by number (id_or_name: the coid, or a part of the name) or by a part of the name
     * (coname), of the trade and in the region (cocity) when given, from numBegin, at most numCount;
     * with no condition, every company (the recommended ones).
     */
    private String findCompany(Map<String, String> params) {
        String idOrName = params.get("id_or_name");
        String coname = params.get("coname");
        int begin = parseInt(params.get("numBegin"), 0);
        int count = parseInt(params.get("numCount"), 20);
        List<Store.Company> found = new ArrayList<Store.Company>();
        for (Store.Company c : store.companies.values()) {
            boolean match;
            if (idOrName != null && idOrName.length() > 0) {
                match = idOrName.equals(String.valueOf(c.coid)) || c.name.contains(idOrName);
            } else if (coname != null && coname.length() > 0) {
                match = c.name.contains(coname);
            } else {
                match = true;
            }
            long trade = Math.max(0, parseLong(String.valueOf(params.get("trade"))));
            if (trade > 0 && number(c.coid, "trade") != trade
                    || !within(number(c.coid, "cocity"), Math.max(0, parseLong(String.valueOf(params.get("cocity")))))) {
                match = false;
            }
            if (match) {
                found.add(c);
            }
        }
        StringBuilder sb = new StringBuilder("<data>");
        for (int i = Math.max(begin, 0); i < found.size() && i < begin + count; i++) {
            sb.append(listed(found.get(i)));
        }
        sb.append("</data>");
        return xml("0", "ok", sb.toString());
    }

    /** the companies about the caller: the stand-in knows no places, so every company he is not in */
    private String getNearCompany(Store.Session session) {
        if (session == null) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        long own = store.users.get(session.uid).coid;
        StringBuilder sb = new StringBuilder("<data>");
        for (Store.Company c : store.companies.values()) {
            if (c.coid != own) {
                sb.append(listed(c));
            }
        }
        sb.append("</data>");
        return xml("0", "ok", sb.toString());
    }

    /**
     * uid asks to join coid with text: the request is kept (one a user and company) and the
     * company's administrators get the notice that lists it (NoticeApprovalActivity).
     */
    private String applyCompany(String uid, String coid, String text, Store.Session session) {
        if (session == null || !session.uid.equals(uid)) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        Store.Company c = coid == null ? null : store.companies.get(parseLong(coid));
        if (c == null) {
            return xml("1", "企业不存在", null);
        }
        Store.User u = store.users.get(uid);
        if (u.coid == c.coid) {
            return xml("3003", "您已是该企业的成员", null);
        }
        Apply a = applyOf(uid, c.coid);
        if (a == null) {
            a = new Apply();
            a.uid = uid;
            a.coid = c.coid;
            applies.add(a);
        }
        a.explain = text == null ? "" : text;
        a.apply = 0;
        a.reason = "";
        String notice = notice(APPLY_FID, APPLY_FTYPE, "新同事", u.nickname + "申请加入" + c.name);
        for (Store.User admin : store.usersOf(c.coid)) {
            if (admin.admin == 1) {
                store.pusher.push(admin.uid, notice);
            }
        }
        return xml("0", "申请已发送", null);
    }

    private Apply applyOf(String uid, long coid) {
        for (Apply a : applies) {
            if (a.uid.equals(uid) && a.coid == coid) {
                return a;
            }
        }
        return null;
    }

    /** the caller's company, if he administers it */
    private Store.Company administered(String coid, Store.Session session) {
        if (session == null) {
            return null;
        }
        Store.User u = store.users.get(session.uid);
        Store.Company c = coid == null ? null : store.companies.get(parseLong(coid));
        return c != null && u.coid == c.coid && u.admin == 1 ? c : null;
    }

    /** the requests to join the administrator's company, newest first (GetCoJoinResp) */
    private String getCoJoin(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        Store.Company c = administered(params.get("coid"), session);
        if (c == null) {
            return xml("1", "您不是企业管理员", null);
        }
        int begin = parseInt(params.get("numBegin"), 0);
        int count = parseInt(params.get("numCount"), 20);
        List<Apply> list = new ArrayList<Apply>();
        for (int i = applies.size() - 1; i >= 0; i--) {
            if (applies.get(i).coid == c.coid) {
                list.add(applies.get(i));
            }
        }
        StringBuilder sb = new StringBuilder("<data>");
        for (int i = Math.max(begin, 0); i < list.size() && i < begin + count; i++) {
            Apply a = list.get(i);
            Store.User u = store.users.get(a.uid);
            sb.append("<element>").append(tag("uid", a.uid)).append(tag("coid", a.coid)).append(tag("apply", a.apply));
            sb.append(tag("explain", a.explain)).append(tag("reason", a.reason)).append(tag("header", u.header));
            sb.append(tag("hdurl", u.hdurl)).append(tag("nickname", u.nickname)).append("</element>");
        }
        sb.append("</data>");
        return xml("0", "ok", sb.toString());
    }

    /**
     * The administrator (adminId) agrees (apply 1: uid joins coid in branchid, named name there) or refuses (apply 2,
     * with text) uid's request; the applicant gets the result notice. A user who joined another
     * company meanwhile answers 3004.
     */
    private String applyCompanyResult(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("adminId"))) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        Store.Company c = administered(params.get("coid"), session);
        if (c == null) {
            return xml("1", "您不是企业管理员", null);
        }
        String uid = params.get("uid");
        Apply a = uid == null ? null : applyOf(uid, c.coid);
        if (a == null) {
            return xml("1", "没有该申请", null);
        }
        Store.User u = store.users.get(uid);
        if (u.coid > 0 && u.coid != c.coid) {
            return xml("3004", "该用户已加入其他企业", null);
        }
        String content;
        if ("1".equals(params.get("apply"))) {
            Store.Branch b = store.branches.get(parseLong(params.get("branchid")));
            if (b == null || b.coid != c.coid) {
                return xml("1", "请选择部门", null);
            }
            a.apply = 1;
            u.coid = c.coid;
            u.branchid = b.id;
            u.coname = params.get("name") == null ? "" : params.get("name");
            content = c.name + "已同意您的加入申请";
        } else if ("2".equals(params.get("apply"))) {
            a.apply = 2;
            a.reason = params.get("text") == null ? "" : params.get("text");
            content = c.name + "拒绝了您的加入申请：" + a.reason;
        } else {
            return xml("1", "apply 错误", null);
        }
        store.pusher.push(uid, notice(RESULT_FID, RESULT_FTYPE, c.name, content, tag("coid", c.coid)
                + tag("state", a.apply) + tag("text", a.apply == 1 ? a.explain : a.reason)));
        return xml("0", "ok", null);
    }

    /** a system notice of the message list (NoticeResp's notice) */
    private static String notice(String fid, String ftype, String name, String content) {
        return notice(fid, ftype, name, content, "");
    }

    /** a system notice with the fields the screen it opens files (coid, state, text, nid, title) */
    private static String notice(String fid, String ftype, String name, String content, String fields) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>" + tag("cmd", "notice") + tag("fid", fid)
                + tag("ftype", ftype) + tag("name", name) + tag("head", "_applynotice")
                + tag("time", System.currentTimeMillis() / 1000) + tag("content", content) + fields + "</xml>";
    }

    /** the trends of the caller's company, newest first, from numStart, at most numCount (GetCompanyTreadsResponse) */
    private String getCompanyTrends(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        Store.User u = store.users.get(session.uid);
        if (u.coid <= 0 || u.coid != parseLong(params.get("coid"))) {
            return xml("1", "不是该企业的成员", null);
        }
        int begin = parseInt(params.get("numStart"), 0);
        int count = parseInt(params.get("numCount"), 20);
        // the company's news (trend_type 2) and the released notices he receives (trend_type 1), newest first
        List<Object> list = new ArrayList<Object>();
        for (Trend t : trends) {
            if (t.coid == u.coid) {
                list.add(t);
            }
        }
        for (Notice n : notices) {
            if (n.coid == u.coid && n.issend == 1 && recipients(n).contains(u)) {
                list.add(n);
            }
        }
        java.util.Collections.sort(list, new java.util.Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return Long.compare(createTime(b), createTime(a));
            }
        });
        StringBuilder sb = new StringBuilder(tag("time", System.currentTimeMillis() / 1000)).append("<data>");
        for (int i = Math.max(begin, 0); i < list.size() && i < begin + count; i++) {
            if (list.get(i) instanceof Trend) {
                Trend t = (Trend) list.get(i);
                sb.append("<element>").append(tag("coid", t.coid)).append(tag("trend_type", 2));
                sb.append(tag("create_time", t.createTime)).append(tag("title", t.title)).append(tag("summary", t.summary));
                sb.append(tag("url", "http://" + hostPort + "/trendPage?id=" + t.id)).append(tag("nid", 0));
            } else {
                Notice n = (Notice) list.get(i);
                sb.append("<element>").append(tag("coid", n.coid)).append(tag("trend_type", 1));
                sb.append(tag("create_time", n.createTime)).append(tag("title", n.title)).append(tag("summary", n.summary));
                sb.append(tag("url", "")).append(tag("nid", n.id));
            }
            sb.append("</element>");
        }
        sb.append("</data>");
        return xml("0", "ok", sb.toString());
    }

    /** a company number's fields (GetPublicInfoResp, MinePublicResp) */
    private String publicNumber(Store.Company c) {
        return tag("coid", c.coid) + tag("coname", c.name) + tag("logo", "") + tag("cosign", info(c.coid, "cosign"))
                + tag("menu", info(c.coid, "menu")) + tag("welcome", info(c.coid, "welcome"))
                + tag("auth_state", info(c.coid, "auth_state"));
    }

    /** a company's public number */
    private String getPublicInfo(String coid) {
        Store.Company c = coid == null ? null : store.companies.get(parseLong(coid));
        if (c == null) {
            return xml("1", "企业号不存在", null);
        }
        return xml("0", "ok", "<data>" + publicNumber(c) + "</data>");
    }

    /** uid follows (state 1) or leaves (state 0) the company number coid */
    private String followPublic(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("uid"))) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        Store.Company c = params.get("coid") == null ? null : store.companies.get(parseLong(params.get("coid")));
        if (c == null) {
            return xml("1", "企业号不存在", null);
        }
        List<Long> mine = follows.get(session.uid);
        if (mine == null) {
            mine = new ArrayList<Long>();
            follows.put(session.uid, mine);
        }
        if ("1".equals(params.get("state"))) {
            if (!mine.contains(c.coid)) {
                mine.add(c.coid);
            }
        } else if ("0".equals(params.get("state"))) {
            mine.remove(c.coid);
        } else {
            return xml("1", "state 错误", null);
        }
        return xml("0", "ok", null);
    }

    /** the company numbers the caller follows */
    private String getMinePublic(Store.Session session) {
        if (session == null) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        StringBuilder sb = new StringBuilder("<data>");
        List<Long> mine = follows.get(session.uid);
        for (Long coid : mine == null ? new ArrayList<Long>() : mine) {
            Store.Company c = store.companies.get(coid);
            if (c != null) {
                sb.append("<element>").append(publicNumber(c)).append("</element>");
            }
        }
        sb.append("</data>");
        return xml("0", "ok", sb.toString());
    }

    /** the caller's company, or null with no company */
    private Store.Company companyOf(Store.Session session) {
        return store.companies.get(store.users.get(session.uid).coid);
    }

    /**
     * The company's kinds of request (applytype.<coid>.<n>.mid / .name: mid -1 an application,
     * 1 leave, 8 expenses), each with the page that files it (GetUserApplyTypeResponse).
     */
    private String getUserApplyType(Store.Session session) {
        if (session == null) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        Store.Company c = companyOf(session);
        if (c == null) {
            return xml("1", "您还没有加入企业", null);
        }
        String[][] groups = { { "all", "-1" }, { "off", "1" }, { "fee", "8" } };
        StringBuilder sb = new StringBuilder("<data>");
        for (String[] g : groups) {
            sb.append("<").append(g[0]).append(">");
            for (int n = 1; store.seed.getProperty("applytype." + c.coid + "." + n + ".name") != null; n++) {
                if (g[1].equals(store.seed.getProperty("applytype." + c.coid + "." + n + ".mid"))) {
                    sb.append("<element>").append(tag("name", store.seed.getProperty("applytype." + c.coid + "." + n + ".name")));
                    sb.append(tag("url", "http://" + hostPort + "/applyPage?coid=" + c.coid + "&n=" + n)).append("</element>");
                }
            }
            sb.append("</").append(g[0]).append(">");
        }
        sb.append("</data>");
        return xml("0", "ok", sb.toString());
    }

    /** the page that files a kind of request */
    private String applyPage(String coid, String n) {
        String name = store.seed.getProperty("applytype." + coid + "." + n + ".name");
        if (name == null) {
            return "<html><body>申请类型不存在</body></html>";
        }
        // 审批人 and 抄送 are picked in the app (WebActivity's phone.member and member2), which hands
        // them back to oa_module.member as "uid,name;uid,name"
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(name) + "</title><script>var oa_module={member:function(m,id){"
                + "var names=[];var ms=m.split(';');for(var i=0;i<ms.length;i++){names.push(ms[i].split(',')[1]);}"
                + "document.getElementById(id).innerHTML=names.join('，');}};</script></head><body><h3>" + esc(name)
                + "</h3><form><textarea name=\"text\"></textarea>"
                + "<p>审批人：<span id=\"approver\"></span> <a href=\"javascript:phone.member('',0,'approver')\">选择</a></p>"
                + "<p>抄送：<span id=\"cc\"></span> <a href=\"javascript:phone.member2('',0,'cc')\">选择</a></p>"
                + "<input type=\"submit\" value=\"提交\"></form></body></html>";
    }

    /** the join requests waiting for the caller, if he administers his company */
    private int waitingRequests(Store.Session session) {
        Store.User u = store.users.get(session.uid);
        int n = 0;
        if (u.admin == 1) {
            for (Apply a : applies) {
                if (a.coid == u.coid && a.apply == 0) {
                    n++;
                }
            }
        }
        return n;
    }

    /** the counts of the OA apps (WorkHttp.parseOaIndexInfo): what waits for the caller's approval */
    private String getOaIndexInfo(Store.Session session) {
        if (session == null) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        StringBuilder sb = new StringBuilder("<data>");
        sb.append(tag("toexamine", waitingRequests(session))).append(tag("attendance", 0)).append(tag("todotask", 0));
        sb.append(tag("myapply", 0)).append(tag("meeting", 0)).append(tag("summery", 0)).append(tag("mytask", 0));
        sb.append("</data>");
        return xml("0", "ok", sb.toString());
    }

    /** the workbench's red dots (GetBossWorkBenchResponse): requests to approve, tasks to do */
    private String getBossWorkBench(Store.Session session) {
        if (session == null) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        return xml("0", "ok", "<data>" + tag("apply", waitingRequests(session)) + tag("task", 0) + "</data>");
    }

    /** the boss's check of the company (WorkbenchResponse): its members, branches and waiting requests */
    private String workbench(Store.Session session) {
        if (session == null) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        Store.Company c = companyOf(session);
        if (c == null) {
            return xml("1", "您还没有加入企业", null);
        }
        int members = store.usersOf(c.coid).size();
        int branches = store.branchesOf(c.coid).size();
        int waiting = waitingRequests(session);
        int score = Math.max(0, 100 - 10 * waiting);
        StringBuilder sb = new StringBuilder("<data>");
        sb.append(tag("score", score)).append(tag("result", score >= 90 ? "企业运转良好" : "有待处理的事项"));
        sb.append(tag("soulsoup", "每天进步一点点"));
        sb.append("<element>").append(tag("key", "member")).append(tag("name", "成员")).append(tag("img", ""));
        sb.append(tag("text", members + "名成员，" + branches + "个部门")).append(tag("warning", "")).append(tag("mark", 0));
        sb.append(tag("type", "1")).append(tag("use", 1)).append(tag("more", "")).append("</element>");
        sb.append("<element>").append(tag("key", "apply")).append(tag("name", "加入申请")).append(tag("img", ""));
        sb.append(tag("text", waiting + "条待审批")).append(tag("warning", waiting > 0 ? "请及时审批" : ""));
        sb.append(tag("mark", waiting > 0 ? 1 : 0)).append(tag("type", "1")).append(tag("use", 1)).append(tag("more", ""));
        sb.append("</element></data>");
        return xml("0", "ok", sb.toString());
    }

    private static long createTime(Object o) {
        return o instanceof Trend ? ((Trend) o).createTime : ((Notice) o).createTime;
    }

    /** the members a notice goes to: those of its branches and their sub-branches */
    private List<Store.User> recipients(Notice n) {
        List<Long> chosen = new ArrayList<Long>();
        for (String b : n.branchids.split(",")) {
            if (parseLong(b) > 0) {
                chosen.add(parseLong(b));
            }
        }
        List<Store.User> list = new ArrayList<Store.User>();
        for (Store.User u : store.usersOf(n.coid)) {
            for (long b = u.branchid; b > 0; ) {
                if (chosen.contains(b)) {
                    list.add(u);
                    break;
                }
                Store.Branch branch = store.branches.get(b);
                b = branch == null ? 0 : branch.pid;
            }
        }
        return list;
    }

    private Notice noticeOf(String id, long coid) {
        for (Notice n : notices) {
            if (String.valueOf(n.id).equals(id) && n.coid == coid) {
                return n;
            }
        }
        return null;
    }

    /** the caller's company, if he may write its notices (access 8) */
    private Store.Company noticeWriter(String coid, Store.Session session) {
        if (session == null) {
            return null;
        }
        Store.User u = store.users.get(session.uid);
        Store.Company c = coid == null ? null : store.companies.get(parseLong(coid));
        int access = (int) Math.max(0, parseLong(store.seed.getProperty("user." + u.uid + ".access", "0")));
        return c != null && u.coid == c.coid && (access & 8) == 8 ? c : null;
    }

    /** a notice's fields (GetNoticeResp, GetFetchNoticeResp) */
    private String noticeFields(Notice n) {
        int read = 0;
        List<Store.User> to = recipients(n);
        for (Store.User u : to) {
            if (n.reads.containsKey(u.uid)) {
                read++;
            }
        }
        return tag("id", n.id) + tag("title", n.title) + tag("summary", n.summary) + tag("content", n.content)
                + tag("create_time", n.createTime) + tag("end_time", n.endTime) + tag("issend", n.issend)
                + tag("branchid", n.branchids) + tag("read_num", read) + tag("noread_num", to.size() - read);
    }

    /**
     * A new notice (id 0) or a draft changed, saved (issend 0) or released to the chosen
     * branches (issend 1), whose members get the 企业公告 notice.
     */
    private String sendCompanyNotice(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        Store.Company c = noticeWriter(params.get("coid"), session);
        if (c == null) {
            return xml("1", "您没有发布公告的权限", null);
        }
        String title = params.get("title") == null ? "" : params.get("title").trim();
        if (title.length() == 0 || params.get("content") == null || params.get("content").length() == 0) {
            return xml("1", "请输入公告标题和内容", null);
        }
        Notice n = parseLong(params.get("id")) > 0 ? noticeOf(params.get("id"), c.coid) : null;
        if (n == null) {
            n = new Notice();
            n.id = 2300 + notices.size() + 1;
            while (noticeOf(String.valueOf(n.id), c.coid) != null) {
                n.id++;
            }
            n.coid = c.coid;
            notices.add(n);
        }
        n.uid = session.uid;
        n.title = title;
        n.content = params.get("content");
        n.summary = params.get("summary") == null ? n.content : params.get("summary");
        n.createTime = System.currentTimeMillis() / 1000;
        n.endTime = Math.max(0, parseLong(params.get("end_time")));
        n.branchids = params.get("branchid") == null ? "" : params.get("branchid");
        n.issend = "1".equals(params.get("issend")) ? 1 : 0;
        if (n.issend == 1) {
            String notice = notice("16", "12", "企业公告", n.summary, tag("nid", n.id) + tag("title", n.title));
            for (Store.User u : recipients(n)) {
                if (!u.uid.equals(session.uid)) {
                    store.pusher.push(u.uid, notice);
                }
            }
        }
        return xml("0", "ok", tag("nid", n.id));
    }

    /** a notice, to its writer or a member it goes to; read=1 marks it read by the member */
    private String getNotice(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        Store.User u = store.users.get(session.uid);
        Notice n = noticeOf(params.get("id"), u.coid);
        if (n == null || !(u.uid.equals(n.uid) || n.issend == 1 && recipients(n).contains(u))) {
            return xml("1", "公告不存在", null);
        }
        if ("1".equals(params.get("read")) && recipients(n).contains(u) && !n.reads.containsKey(u.uid)) {
            n.reads.put(u.uid, System.currentTimeMillis() / 1000);
        }
        return xml("0", "ok", "<data>" + noticeFields(n) + "</data>");
    }

    /** the caller has read the notice (state 2) */
    private String updateNoticeState(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        Store.User u = store.users.get(session.uid);
        Notice n = noticeOf(params.get("notice_id"), u.coid);
        if (n == null || n.issend != 1 || !recipients(n).contains(u)) {
            return xml("1", "公告不存在", null);
        }
        if ("2".equals(params.get("state")) && !n.reads.containsKey(u.uid)) {
            n.reads.put(u.uid, System.currentTimeMillis() / 1000);
        }
        return xml("0", "ok", null);
    }

    /** who of the notice's members (in branchids, or all with 0) read it: u, t (seconds), s (2 read, 0 not) */
    private String getNoticeState(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        Store.User me = store.users.get(session.uid);
        Notice n = noticeOf(params.get("notice_id"), me.coid);
        if (n == null) {
            return xml("1", "公告不存在", null);
        }
        List<Long> only = new ArrayList<Long>();
        for (String b : (params.get("branchids") == null ? "0" : params.get("branchids")).split(",")) {
            if (parseLong(b) > 0) {
                only.add(parseLong(b));
            }
        }
        StringBuilder sb = new StringBuilder("<data>");
        for (Store.User u : recipients(n)) {
            if (only.isEmpty() || only.contains(u.branchid)) {
                Long t = n.reads.get(u.uid);
                sb.append("<element>").append(tag("u", u.uid)).append(tag("t", t == null ? 0 : t));
                sb.append(tag("s", t == null ? 0 : 2)).append("</element>");
            }
        }
        sb.append("</data>");
        return xml("0", "ok", sb.toString());
    }

    /** the company's notices, newest first, for their writers (GetFetchNoticeResp) */
    private String getFetchNotice(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        Store.Company c = noticeWriter(params.get("coid"), session);
        if (c == null) {
            return xml("1", "您没有发布公告的权限", null);
        }
        int begin = parseInt(params.get("numStart"), 0);
        int count = parseInt(params.get("numCount"), 20);
        List<Notice> list = new ArrayList<Notice>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (notices.get(i).coid == c.coid) {
                list.add(notices.get(i));
            }
        }
        StringBuilder sb = new StringBuilder("<data>");
        for (int i = Math.max(begin, 0); i < list.size() && i < begin + count; i++) {
            sb.append("<element>").append(noticeFields(list.get(i))).append("</element>");
        }
        sb.append("</data>");
        return xml("0", "ok", sb.toString());
    }

    /** deletes a notice of the company */
    private String removeNotice(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        Store.Company c = noticeWriter(params.get("coid"), session);
        if (c == null) {
            return xml("1", "您没有发布公告的权限", null);
        }
        Notice n = noticeOf(params.get("id"), c.coid);
        if (n == null) {
            return xml("1", "公告不存在", null);
        }
        notices.remove(n);
        return xml("0", "ok", null);
    }

    /** a service number (service.<sid>.name / .description / .menu): its menu (ServiceInfoResponse) */
    private String getServiceInfo(String sid) {
        String name = store.seed.getProperty("service." + sid + ".name");
        if (name == null) {
            return xml("1", "服务号不存在", null);
        }
        StringBuilder sb = new StringBuilder(tag("time", System.currentTimeMillis() / 1000)).append("<data>");
        sb.append(tag("id", sid)).append(tag("name", name));
        sb.append(tag("description", store.seed.getProperty("service." + sid + ".description", "")));
        sb.append(tag("head", "")).append(tag("menu", store.seed.getProperty("service." + sid + ".menu", "")));
        sb.append("</data>");
        return xml("0", "ok", sb.toString());
    }

    /**
     * A menu's click (event_key) on a service (sid) or a company number (coid): the service answers
     * with its reply for the key as a message to the caller (notice 11 or 20).
     */
    private String serviceAction(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return xml("1005", NOT_LOGGED_IN, null);
        }
        String key = params.get("event_key");
        String reply;
        String notice;
        if (params.get("coid") != null) {
            Store.Company c = store.companies.get(parseLong(params.get("coid")));
            reply = c == null ? null : store.seed.getProperty("coinfo." + c.coid + ".reply." + key);
            notice = reply == null ? null : notice(String.valueOf(c.coid), "20", c.name, reply, tag("title", c.name));
        } else {
            String name = store.seed.getProperty("service." + params.get("sid") + ".name");
            reply = name == null ? null : store.seed.getProperty("service." + params.get("sid") + ".reply." + key);
            notice = reply == null ? null : notice(params.get("sid"), "11", name, reply, tag("title", name));
        }
        if (notice == null) {
            return xml("1", "菜单不存在", null);
        }
        store.pusher.push(session.uid, notice);
        return xml("0", "ok", null);
    }

    /** the page of a trend, as TrendsDetailActivity's web view shows it */
    private String trendPage(String id) {
        for (Trend t : trends) {
            if (String.valueOf(t.id).equals(id)) {
                return "<html><head><meta charset=\"utf-8\"><title>" + esc(t.title) + "</title></head><body><h3>"
                        + esc(t.title) + "</h3><p>" + esc(t.content) + "</p></body></html>";
            }
        }
        return "<html><body>动态不存在</body></html>";
    }
}
