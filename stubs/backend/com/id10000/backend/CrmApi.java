// Stand-in for the app's backend (stubs/backend): the CRM area's endpoints (crm_url + "/api/..."):
// the CRM home with what the user may see, customers and their contacts and levels, business
// chances and their sales stages, contracts, visits, invite dates, reminders and birthdays,
// computed from stubs/backend/seed-crm.properties and what the app sends, and the plain CRM web
// pages (crm_url + a page's path) CrmWebActivity opens. Answers are JSON (dataType=json). Not
// part of the app.
package com.id10000.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class CrmApi implements Api.Area {

    /** a customer (kind "custom"), a business chance ("sell") or a contract ("contract") */
    static class Item {
        int id;
        String kind;
        long coid;
        /** the one in charge */
        String uid;
        String name = "";
        String mobile = "";
        /** customers: 1 an intended customer, 0 a potential one */
        int invite;
        /** customers: the level; chances: the sales stage (tageid) */
        int level;
        /** chances and contracts: the customer's id */
        int cid;
        String money = "0";
        String notBackMoney = "";
        /** seconds */
        long createTime;
    }

    /** a customer's contact */
    static class Touch {
        int id;
        int cid;
        String name = "", mobile = "", birthday = "";
    }

    /** a visit (kind "visit") or an invite date ("invite") */
    static class Event {
        int id;
        String kind;
        String uid;
        long coid;
        int cid;
        String tid = "", ccuid = "", addr = "", record = "", photo = "", voices = "", seconds = "0", aim = "";
        /** seconds: the visit's time or the invite's, and the invite's reminder */
        long time, remind;
    }

    private final Store store;
    private final String hostPort;
    private final List<Item> items = new ArrayList<Item>();
    private final List<Touch> touches = new ArrayList<Touch>();
    private final List<Event> events = new ArrayList<Event>();
    /** coid -> level id -> title, and the sales stages */
    private final Map<Long, Map<Integer, String>> levels = new LinkedHashMap<Long, Map<Integer, String>>();
    private final Map<Long, Map<Integer, String>> stages = new LinkedHashMap<Long, Map<Integer, String>>();
    private int nextId = 1;

    public CrmApi(Store store, String hostPort) {
        this.store = store;
        this.hostPort = hostPort;
        java.util.Properties p = store.seed;
        for (String key : new TreeSet<String>(p.stringPropertyNames())) {
            String[] k = key.split("\\.");
            String v = p.getProperty(key);
            if (k.length == 4 && "crm".equals(k[0]) && ("level".equals(k[1]) || "stage".equals(k[1]))) {
                // crm.level.<coid>.<id>=title, crm.stage.<coid>.<id>=title
                Map<Long, Map<Integer, String>> into = "level".equals(k[1]) ? levels : stages;
                long coid = Long.parseLong(k[2]);
                if (!into.containsKey(coid)) {
                    into.put(coid, new java.util.TreeMap<Integer, String>());
                }
                into.get(coid).put(Integer.parseInt(k[3]), v);
            }
        }
        // crm.<kind>.<n> = fields of the kind, "|" separated (see seed-crm.properties)
        for (String kind : new String[] { "custom", "touch", "sell", "contract", "visit", "invite" }) {
            for (String key : new TreeSet<String>(p.stringPropertyNames())) {
                String[] k = key.split("\\.");
                if (k.length == 3 && "crm".equals(k[0]) && kind.equals(k[1])) {
                    seed(kind, Integer.parseInt(k[2]), p.getProperty(key).split("\\|", -1));
                }
            }
        }
    }

    private void seed(String kind, int id, String[] f) {
        nextId = Math.max(nextId, id + 1);
        if ("touch".equals(kind)) {
            // cid|name|mobile|birthday (MM-dd)
            Touch t = new Touch();
            t.id = id;
            t.cid = Integer.parseInt(f[0]);
            t.name = f[1];
            t.mobile = f[2];
            t.birthday = "today".equals(f[3]) ? today() : f[3];
            touches.add(t);
        } else if ("visit".equals(kind) || "invite".equals(kind)) {
            // uid|cid|days from today|HH:mm|record (visits) or aim (invites)|addr
            Event e = new Event();
            e.id = id;
            e.kind = kind;
            e.uid = f[0];
            e.coid = coidOf(e.uid);
            e.cid = Integer.parseInt(f[1]);
            e.time = at(Integer.parseInt(f[2]), f[3]);
            e.remind = e.time - 3600;
            if ("visit".equals(kind)) {
                e.record = f[4];
            } else {
                e.aim = f[4];
            }
            e.addr = f.length > 5 ? f[5] : "";
            Touch t = firstTouch(e.cid);
            e.tid = t == null ? "" : String.valueOf(t.id);
            events.add(e);
        } else {
            // custom: uid|name|mobile|invite|level; sell: uid|cid|name|money|stage;
            // contract: uid|cid|name|money|not back money
            Item i = new Item();
            i.id = id;
            i.kind = kind;
            i.uid = f[0];
            i.coid = coidOf(i.uid);
            i.createTime = System.currentTimeMillis() / 1000 - 86400;
            if ("custom".equals(kind)) {
                i.name = f[1];
                i.mobile = f[2];
                i.invite = Integer.parseInt(f[3]);
                i.level = Integer.parseInt(f[4]);
            } else {
                i.cid = Integer.parseInt(f[1]);
                i.name = f[2];
                i.money = f[3];
                if ("sell".equals(kind)) {
                    i.level = Integer.parseInt(f[4]);
                } else {
                    i.notBackMoney = f[4];
                }
            }
            items.add(i);
        }
    }

    @Override
    public String answer(String method, Map<String, String> params, Store.Session session) throws Api.NotFound {
        if ("getCrmIndexData".equals(method)) {
            return getCrmIndexData(params, session);
        } else if ("getTeamUid".equals(method)) {
            return getTeamUid(params, session);
        } else if ("getCustomList".equals(method)) {
            return list("custom", params, session);
        } else if ("getSellList".equals(method)) {
            return list("sell", params, session);
        } else if ("getContractList".equals(method)) {
            return list("contract", params, session);
        } else if ("setCustomLevel".equals(method)) {
            return setLevel("custom", params, session);
        } else if ("setSellStage".equals(method)) {
            return setLevel("sell", params, session);
        } else if ("getCustomIdName".equals(method)) {
            return getCustomIdName(params, session);
        } else if ("getTouchIdName".equals(method)) {
            return getTouchIdName(params, session);
        } else if ("getTouchBirthDay".equals(method)) {
            return getTouchBirthDay(params, session);
        } else if ("setVisit".equals(method)) {
            return setEvent("visit", params, session);
        } else if ("setInvite".equals(method)) {
            return setEvent("invite", params, session);
        } else if ("getVisitList".equals(method)) {
            return events("visit", params, session);
        } else if ("getInviteList".equals(method)) {
            return events("invite", params, session);
        } else if ("delVisit".equals(method)) {
            return delEvent("visit", params, session);
        } else if ("delInvite".equals(method)) {
            return delEvent("invite", params, session);
        } else if ("getMsgList".equals(method)) {
            return getMsgList(params, session);
        } else if ("backend.crm".equals(method)) {
            return itemOf(params);
        }
        return page(method, params);
    }

    // ---------------------------------------------------------------- who asks, what he may see

    private Store.User caller(Map<String, String> params, Store.Session session) {
        String uid = session != null ? session.uid : params.get("uid");
        return uid == null ? null : store.users.get(uid);
    }

    private long coidOf(String uid) {
        Store.User u = store.users.get(uid);
        return u == null ? 0 : u.coid;
    }

    /** whom u sees in view (1 himself; 2 and 3 his branch; 4 all the company): an administrator all at any view */
    private boolean sees(Store.User u, String uid, String view) {
        if (u.uid.equals(uid)) {
            return true;
        }
        Store.User o = store.users.get(uid);
        if (o == null || o.coid != u.coid) {
            return false;
        }
        if ("1".equals(view)) {
            return false;
        }
        if (u.admin == 1) {
            return true;
        }
        return ("2".equals(view) || "3".equals(view)) && o.branchid == u.branchid;
    }

    /** the company's team as the administrator sees it, else the user alone */
    private List<String> team(Store.User u) {
        List<String> out = new ArrayList<String>();
        if (u.admin != 1) {
            out.add(u.uid);
            return out;
        }
        for (Store.User o : store.users.values()) {
            if (o.coid == u.coid) {
                out.add(o.uid);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- home

    private String getCrmIndexData(Map<String, String> params, Store.Session session) {
        Store.User u = caller(params, session);
        if (u == null || u.coid <= 0) {
            return fail("尚未登录");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("custom_menu", "客户");
        data.put("contract_menu", "合同");
        data.put("sell_menu", "机会");
        data.put("admin", u.admin == 1 ? 1 : 0);
        Map<String, Object> access = new LinkedHashMap<String, Object>();
        List<String> dataAccess = new ArrayList<String>();
        dataAccess.add("1");
        if (u.admin == 1) {
            dataAccess.add("2");
            dataAccess.add("3");
            dataAccess.add("4");
        }
        access.put("data_access", dataAccess);
        access.put("custom", list("do_add_custom"));
        access.put("contract", list("do_add_contract"));
        access.put("sell", list("do_add_sell"));
        access.put("touch", list("do_add_touch"));
        data.put("access", access);
        List<String> team = team(u);
        long contract = 0, back = 0;
        int count = 0;
        List<Object> contractData = new ArrayList<Object>();
        for (Item i : items) {
            if ("contract".equals(i.kind) && team.contains(i.uid)) {
                long money = parse(i.money), not = parse(i.notBackMoney);
                contract += money;
                back += money - not;
                count++;
            }
        }
        data.put("aim_flg", 1);
        Calendar c = Calendar.getInstance();
        data.put("remain_time", String.valueOf(c.getActualMaximum(Calendar.DAY_OF_MONTH) - c.get(Calendar.DAY_OF_MONTH)));
        data.put("contract_money_aim", "100000");
        data.put("contract_money_real", String.valueOf(contract));
        data.put("back_money_aim", "100000");
        data.put("back_money_real", String.valueOf(back));
        data.put("max_money", String.valueOf(contract));
        data.put("birthday_count", birthdays(u, today()).size());
        if (count > 0) {
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("day", new SimpleDateFormat("MM-dd").format(new Date()));
            d.put("num", String.valueOf(count));
            d.put("money", String.valueOf(contract));
            contractData.add(d);
        }
        data.put("contract_data", contractData);
        data.put("today_visit", visitCounts(team, 0));
        data.put("yesterday_visit", visitCounts(team, -1));
        return ok(data);
    }

    private static List<String> list(String one) {
        List<String> out = new ArrayList<String>();
        out.add(one);
        return out;
    }

    /** each of the team's visit totals on the day (0 today, -1 yesterday), at most seven */
    private List<Object> visitCounts(List<String> team, int day) {
        long start = at(day, "00:00");
        List<Object> out = new ArrayList<Object>();
        for (String uid : team) {
            int total = 0;
            for (Event e : events) {
                if ("visit".equals(e.kind) && uid.equals(e.uid) && e.time >= start && e.time < start + 86400) {
                    total++;
                }
            }
            if (total > 0 && out.size() < 7) {
                Map<String, Object> v = new LinkedHashMap<String, Object>();
                v.put("uid", uid);
                v.put("total", String.valueOf(total));
                out.add(v);
            }
        }
        return out;
    }

    private String getTeamUid(Map<String, String> params, Store.Session session) {
        Store.User u = caller(params, session);
        if (u == null) {
            return fail("尚未登录");
        }
        List<Object> uids = new ArrayList<Object>();
        for (Store.User o : store.users.values()) {
            if (o.coid == u.coid && !o.uid.equals(u.uid)) {
                uids.add(o.uid);
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("list", uids);
        return ok(data);
    }

    // ---------------------------------------------------------------- customers, chances, contracts

    private String list(String kind, Map<String, String> params, Store.Session session) {
        Store.User u = caller(params, session);
        if (u == null) {
            return fail("尚未登录");
        }
        String view = params.get("view");
        String name = params.get("name");
        String invite = params.get("invite");
        int level = (int) parse(params.get("custom".equals(kind) ? "level" : "tageid"));
        int page = Math.max(1, (int) parse(params.get("page")));
        int num = (int) parse(params.get("num"));
        if (num <= 0) {
            num = 10;
        }
        List<Object> rows = new ArrayList<Object>();
        int n = 0;
        for (int k = items.size() - 1; k >= 0; k--) {
            Item i = items.get(k);
            if (!kind.equals(i.kind) || !sees(u, i.uid, view)
                    || (name != null && name.length() > 0 && !i.name.contains(name))
                    || ("custom".equals(kind) && invite != null && invite.length() > 0 && !invite.equals(String.valueOf(i.invite)))
                    || (level > 0 && i.level != level && !"contract".equals(kind))) {
                continue;
            }
            if (n++ < (page - 1) * num || rows.size() >= num) {
                continue;
            }
            rows.add(row(i));
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("list", rows);
        data.put("search_flg", 1);
        if ("sell".equals(kind)) {
            data.put("stage", titles("tageid", stages.get(u.coid)));
        } else {
            data.put("level", titles("level", levels.get(u.coid)));
        }
        return ok(data);
    }

    private Map<String, Object> titles(String name, Map<Integer, String> of) {
        List<Object> out = new ArrayList<Object>();
        if (of != null) {
            for (Map.Entry<Integer, String> e : of.entrySet()) {
                Map<String, Object> t = new LinkedHashMap<String, Object>();
                t.put("id", e.getKey());
                t.put("title", e.getValue());
                out.add(t);
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(name, out);
        return m;
    }

    private Map<String, Object> row(Item i) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("id", i.id);
        r.put("cid", i.cid);
        r.put("uid", i.uid);
        r.put("name", i.name);
        Item c = "custom".equals(i.kind) ? i : item("custom", i.cid);
        r.put("cname", c == null ? "" : c.name);
        r.put("mobile", i.mobile);
        r.put("money", i.money);
        r.put("not_back_money", i.notBackMoney);
        r.put("level", "custom".equals(i.kind) ? i.level : 0);
        r.put("tageid", "sell".equals(i.kind) ? i.level : 0);
        r.put("create_uid", i.uid);
        r.put("create_time", i.createTime);
        r.put("url", "http://" + hostPort + "/crm/" + i.kind + "/m_view?id=" + i.id);
        List<Object> touchList = new ArrayList<Object>();
        for (Touch t : touches) {
            if (c != null && t.cid == c.id) {
                touchList.add(simple(String.valueOf(t.id), t.name, t.mobile));
            }
        }
        r.put("touch_list", touchList);
        return r;
    }

    private static Map<String, Object> simple(String id, String name, String mobile) {
        Map<String, Object> s = new LinkedHashMap<String, Object>();
        s.put("id", id);
        s.put("name", name);
        s.put("mobile", mobile);
        return s;
    }

    private Item item(String kind, int id) {
        for (Item i : items) {
            if (i.kind.equals(kind) && i.id == id) {
                return i;
            }
        }
        return null;
    }

    /** a customer's level or a chance's stage, by its owner (uid) or an administrator */
    private String setLevel(String kind, Map<String, String> params, Store.Session session) {
        Store.User u = caller(params, session);
        if (u == null) {
            return fail("尚未登录");
        }
        Item i = item(kind, (int) parse(params.get("id")));
        int level = (int) parse(params.get("custom".equals(kind) ? "level" : "tageid"));
        Map<Integer, String> of = ("custom".equals(kind) ? levels : stages).get(u.coid);
        if (i == null || i.coid != u.coid) {
            return fail("custom".equals(kind) ? "客户不存在" : "机会不存在");
        }
        if (of == null || !of.containsKey(level)) {
            return fail("custom".equals(kind) ? "没有这个级别" : "没有这个阶段");
        }
        if (!u.uid.equals(i.uid) && u.admin != 1) {
            return fail("您没有权限");
        }
        i.level = level;
        return ok(new LinkedHashMap<String, Object>());
    }

    /** the customers the user sees by name: the form CustomerListInfo reads */
    private String getCustomIdName(Map<String, String> params, Store.Session session) {
        Store.User u = caller(params, session);
        if (u == null) {
            return fail("尚未登录");
        }
        String name = params.get("name");
        List<Object> out = new ArrayList<Object>();
        for (Item i : items) {
            if ("custom".equals(i.kind) && sees(u, i.uid, "4") && (name == null || i.name.contains(name))) {
                out.add(simple(String.valueOf(i.id), i.name, i.mobile));
            }
        }
        return "{\"code\":0,\"msg\":\"ok\",\"data\":" + json(out) + "}";
    }

    private String getTouchIdName(Map<String, String> params, Store.Session session) {
        Store.User u = caller(params, session);
        if (u == null) {
            return fail("尚未登录");
        }
        int cid = (int) parse(params.get("cid"));
        List<Object> out = new ArrayList<Object>();
        for (Touch t : touches) {
            if (t.cid == cid) {
                out.add(simple(String.valueOf(t.id), t.name, t.mobile));
            }
        }
        return "{\"code\":0,\"msg\":\"ok\",\"data\":" + json(out) + "}";
    }

    // ---------------------------------------------------------------- birthdays

    private List<Touch> birthdays(Store.User u, String monthDay) {
        List<Touch> out = new ArrayList<Touch>();
        for (Touch t : touches) {
            Item c = item("custom", t.cid);
            if (c != null && sees(u, c.uid, "4") && t.birthday.endsWith(monthDay)) {
                out.add(t);
            }
        }
        return out;
    }

    /** the contacts whose birthday is on the day of time (seconds; 0 today) */
    private String getTouchBirthDay(Map<String, String> params, Store.Session session) {
        Store.User u = caller(params, session);
        if (u == null) {
            return fail("尚未登录");
        }
        long time = parse(params.get("time"));
        String day = time > 0 ? new SimpleDateFormat("MM-dd").format(new Date(time > 100000000000L ? time : time * 1000)) : today();
        int page = Math.max(1, (int) parse(params.get("page")));
        int num = (int) parse(params.get("num"));
        List<Object> out = new ArrayList<Object>();
        List<Touch> all = birthdays(u, day);
        for (int k = 0; k < all.size(); k++) {
            if (num > 0 && (k < (page - 1) * num || k >= page * num)) {
                continue;
            }
            Touch t = all.get(k);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("name", t.name);
            m.put("mobile", t.mobile);
            m.put("birthday", t.birthday);
            out.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("list", out);
        return ok(data);
    }

    // ---------------------------------------------------------------- visits, invite dates

    private String setEvent(String kind, Map<String, String> params, Store.Session session) {
        Store.User u = caller(params, session);
        if (u == null) {
            return fail("尚未登录");
        }
        Event e = new Event();
        e.kind = kind;
        e.uid = u.uid;
        e.coid = u.coid;
        e.cid = (int) parse(params.get("cid"));
        if (item("custom", e.cid) == null) {
            return fail("请选择客户");
        }
        e.tid = str(params.get("tid"));
        e.ccuid = str(params.get("ccuid"));
        e.addr = str(params.get("addr"));
        e.record = str(params.get("record"));
        e.aim = str(params.get("aim"));
        e.photo = str(params.get("photo"));
        e.voices = str(params.get("voices"));
        e.seconds = params.get("seconds") == null ? "0" : params.get("seconds");
        long time = parse("visit".equals(kind) ? params.get("visit_time") : params.get("invite_time"));
        e.time = time > 0 ? time : System.currentTimeMillis() / 1000;
        e.remind = parse(params.get("remind_time"));
        e.id = nextId++;
        events.add(e);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("id", e.id);
        return ok(data);
    }

    /**
     * view 0 (visits) or 1 (invites): the user's own on the day of times, and the days of its
     * month that have some; else the staff's totals on that day (view 5 a staff member's: uid)
     */
    private String events(String kind, Map<String, String> params, Store.Session session) {
        Store.User u = caller(params, session);
        if (u == null) {
            return fail("尚未登录");
        }
        String view = params.get("view") == null ? "" : params.get("view");
        long times = parse(params.get("times"));
        if (times > 100000000000L) {
            times /= 1000;
        }
        if (times <= 0) {
            times = System.currentTimeMillis() / 1000;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(times * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long dayStart = c.getTimeInMillis() / 1000;
        boolean own = "visit".equals(kind) ? "0".equals(view) : "1".equals(view);
        String whose = own ? u.uid : null;
        if (!own && params.get("staff") != null) {
            whose = params.get("staff");
        }
        TreeSet<Integer> days = new TreeSet<Integer>();
        List<Object> rows = new ArrayList<Object>();
        Map<String, Integer> totals = new LinkedHashMap<String, Integer>();
        for (Event e : events) {
            if (!kind.equals(e.kind) || !(own ? u.uid.equals(e.uid) : sees(u, e.uid, "4"))) {
                continue;
            }
            Calendar d = Calendar.getInstance();
            d.setTimeInMillis(e.time * 1000);
            if (d.get(Calendar.YEAR) == c.get(Calendar.YEAR) && d.get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                days.add(d.get(Calendar.DAY_OF_MONTH));
            }
            if (e.time < dayStart || e.time >= dayStart + 86400) {
                continue;
            }
            if (own) {
                rows.add(eventRow(e));
            } else {
                Integer t = totals.get(e.uid);
                totals.put(e.uid, t == null ? 1 : t + 1);
            }
        }
        for (Map.Entry<String, Integer> t : totals.entrySet()) {
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("uid", t.getKey());
            r.put("coid", String.valueOf(u.coid));
            r.put("times", dayStart);
            r.put("total", t.getValue());
            r.put("view", 0);
            r.put("branchid", store.users.get(t.getKey()).branchid);
            rows.add(r);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("list", rows);
        data.put("days_list", new ArrayList<Object>(days));
        return ok(data);
    }

    private Map<String, Object> eventRow(Event e) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        Item c = item("custom", e.cid);
        Touch t = null;
        for (Touch each : touches) {
            if (String.valueOf(each.id).equals(e.tid)) {
                t = each;
            }
        }
        r.put("id", String.valueOf(e.id));
        r.put("uid", e.uid);
        r.put("coid", String.valueOf(e.coid));
        r.put("cid", String.valueOf(e.cid));
        r.put("cname", c == null ? "" : c.name);
        r.put("tid", e.tid);
        r.put("tname", t == null ? "" : t.name);
        r.put("ccuid", e.ccuid);
        r.put("addr", e.addr);
        r.put("photo", e.photo);
        r.put("voices", e.voices);
        r.put("seconds", e.seconds);
        if ("visit".equals(e.kind)) {
            r.put("record", e.record);
            r.put("visit_time", String.valueOf(e.time));
        } else {
            r.put("aim", e.aim);
            r.put("invite_time", String.valueOf(e.time));
            r.put("remind_time", String.valueOf(e.remind));
            r.put("mid", "");
        }
        return r;
    }

    private String delEvent(String kind, Map<String, String> params, Store.Session session) {
        Store.User u = caller(params, session);
        if (u == null) {
            return fail("尚未登录");
        }
        for (Event e : events) {
            if (kind.equals(e.kind) && String.valueOf(e.id).equals(params.get("id"))) {
                if (!e.uid.equals(u.uid)) {
                    return fail("只能删除自己的记录");
                }
                events.remove(e);
                return ok(new LinkedHashMap<String, Object>());
            }
        }
        return fail("记录不存在");
    }

    // ---------------------------------------------------------------- reminders

    /** the user's invites still to come and today's visits, as reminders (view: 0 all, 1 visits, 2 contracts, 3 plans, 4 tasks) */
    private String getMsgList(Map<String, String> params, Store.Session session) {
        Store.User u = caller(params, session);
        if (u == null) {
            return fail("尚未登录");
        }
        String view = params.get("view") == null ? "0" : params.get("view");
        long now = System.currentTimeMillis() / 1000;
        List<Object> list = new ArrayList<Object>();
        int visits = 0, contracts = 0;
        SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm");
        for (Event e : events) {
            if (!"invite".equals(e.kind) || !e.uid.equals(u.uid) || e.time < now - 86400) {
                continue;
            }
            visits++;
            if ("0".equals(view) || "1".equals(view)) {
                Item c = item("custom", e.cid);
                Map<String, Object> r = new LinkedHashMap<String, Object>();
                r.put("type", "1");
                r.put("title", f.format(new Date(e.time * 1000)) + " 拜访" + (c == null ? "" : c.name));
                r.put("times", e.time);
                r.put("read", 0);
                r.put("url", "http://" + hostPort + "/crm/invite/m_view?id=" + e.id);
                list.add(r);
            }
        }
        for (Item i : items) {
            if (!"contract".equals(i.kind) || !i.uid.equals(u.uid) || parse(i.notBackMoney) <= 0) {
                continue;
            }
            contracts++;
            if ("0".equals(view) || "2".equals(view)) {
                Map<String, Object> r = new LinkedHashMap<String, Object>();
                r.put("type", "2");
                r.put("title", i.name + " 待回款" + i.notBackMoney + "元");
                r.put("times", i.createTime);
                r.put("read", 0);
                r.put("url", "http://" + hostPort + "/crm/contract/m_view?id=" + i.id);
                list.add(r);
            }
        }
        Map<String, Object> count = new LinkedHashMap<String, Object>();
        count.put("visit_count", visits);
        count.put("contract_count", contracts);
        count.put("plan_count", 0);
        count.put("task_count", 0);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("list", list);
        data.put("count", count);
        return ok(data);
    }

    // ---------------------------------------------------------------- control, web pages

    /** /backend/crm?kind=..&name=..: a customer, chance or contract's row as the lists show it, or nothing */
    private String itemOf(Map<String, String> params) {
        for (Item i : items) {
            if (i.kind.equals(params.get("kind")) && i.name.equals(params.get("name"))) {
                return json(row(i));
            }
        }
        for (Event e : events) {
            if (e.kind.equals(params.get("kind")) && (e.record.equals(params.get("name")) || e.aim.equals(params.get("name")))) {
                return json(eventRow(e));
            }
        }
        return "";
    }

    /** a CRM web page (crm_url + /<section>/m_<page>): a plain page naming it and what it shows */
    private String page(String method, Map<String, String> params) {
        if (!method.startsWith("m_")) {
            return null;
        }
        String title = method;
        String body = "";
        Item i = null;
        int id = (int) parse(params.get("id"));
        if ("m_view".equals(method)) {
            for (Item each : items) {
                if (each.id == id) {
                    i = each;
                }
            }
            if (i != null) {
                title = i.name;
                body = "<p>" + i.name + "</p><p>" + i.mobile + "</p><p>" + i.money + "</p>";
            }
        } else if ("m_add".equals(method)) {
            title = "新建";
            body = "<form><input name=\"name\"/></form>";
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- helpers

    private static String today() {
        return new SimpleDateFormat("MM-dd").format(new Date());
    }

    /** seconds: days from today, at HH:mm */
    private static long at(int days, String hm) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        String[] t = hm.split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(t[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private Touch firstTouch(int cid) {
        for (Touch t : touches) {
            if (t.cid == cid) {
                return t;
            }
        }
        return null;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String ok(Object data) {
        return AttendanceApi.ok(data);
    }

    static String fail(String msg) {
        return AttendanceApi.fail(msg);
    }

    static String json(Object v) {
        return AttendanceApi.json(v);
    }
}
