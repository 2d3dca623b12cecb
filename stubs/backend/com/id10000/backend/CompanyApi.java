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

    /** a company's fields as findCompany's and getNearCompany's elements hold them */
    private String listed(Store.Company c) {
        return "<element>" + tag("coid", c.coid) + tag("logo", "") + tag("coname", c.name)
                + tag("producekey", info(c.coid, "producekey")) + tag("trade", 0) + tag("cocity", 0) + "</element>";
    }

    /** a company's profile (GetCompanyInfoResp) */
    private String getCompanyInfo(String coid) {
        Store.Company c = coid == null ? null : store.companies.get(parseLong(coid));
        if (c == null) {
            return xml("1", "企业不存在", null);
        }
        StringBuilder sb = new StringBuilder("<data>");
        sb.append(tag("coname", c.name)).append(tag("conick", c.name)).append(tag("trade", 0)).append(tag("logo", ""));
        sb.append(tag("producekey", info(c.coid, "producekey"))).append(tag("cosign", info(c.coid, "cosign")));
        sb.append(tag("cocity", 0)).append(tag("cophone", info(c.coid, "cophone")));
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
     * (coname), from numBegin, at most numCount; with neither, every company (the recommended ones).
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
     * The administrator (adminId) agrees (apply 1: uid joins coid in branchid) or refuses (apply 2,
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
            content = c.name + "已同意您的加入申请";
        } else if ("2".equals(params.get("apply"))) {
            a.apply = 2;
            a.reason = params.get("text") == null ? "" : params.get("text");
            content = c.name + "拒绝了您的加入申请：" + a.reason;
        } else {
            return xml("1", "apply 错误", null);
        }
        store.pusher.push(uid, notice(RESULT_FID, RESULT_FTYPE, c.name, content));
        return xml("0", "ok", null);
    }

    /** a system notice of the message list (NoticeResp's notice) */
    private static String notice(String fid, String ftype, String name, String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>" + tag("cmd", "notice") + tag("fid", fid)
                + tag("ftype", ftype) + tag("name", name) + tag("head", "_applynotice")
                + tag("time", System.currentTimeMillis() / 1000) + tag("content", content) + "</xml>";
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
        List<Trend> list = new ArrayList<Trend>();
        for (int i = trends.size() - 1; i >= 0; i--) {
            if (trends.get(i).coid == u.coid) {
                list.add(trends.get(i));
            }
        }
        StringBuilder sb = new StringBuilder(tag("time", System.currentTimeMillis() / 1000)).append("<data>");
        for (int i = Math.max(begin, 0); i < list.size() && i < begin + count; i++) {
            Trend t = list.get(i);
            sb.append("<element>").append(tag("coid", t.coid)).append(tag("trend_type", 2));
            sb.append(tag("create_time", t.createTime)).append(tag("title", t.title)).append(tag("summary", t.summary));
            sb.append(tag("url", "http://" + hostPort + "/trendPage?id=" + t.id)).append(tag("nid", 0));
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
