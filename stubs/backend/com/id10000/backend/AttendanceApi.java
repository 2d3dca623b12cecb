// Stand-in for the app's backend (stubs/backend): the attendance and work area's endpoints,
// check-in against each company's attendance rules, the check-in records by month and by day,
// computed from the rules and records of stubs/backend/seed-attendance.properties and from what
// the app sends. The answers are JSON (dataType=json). Not part of the app.
package com.id10000.backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class AttendanceApi implements Api.Area {

    /** a company's attendance rule: where (bd09ll), how far from it, the on and off times */
    static class Rule {
        String id;
        long coid;
        String name = "";
        double lng, lat;
        /** metres */
        double radius = 500;
        /** minutes of the day */
        int on = 9 * 60, off = 18 * 60;
        /** 2 no photo is taken, else a photo goes with each check-in */
        int setPhoto = 1;
    }

    /** one check-in */
    static class Log {
        int id;
        String uid;
        long coid;
        String ruleId;
        /** seconds */
        long time;
        /** 1 on duty, 2 off duty */
        int type;
        /** 7 normal, else what was wrong: 1 late, 2 left early, 3 away from the place (added) */
        int state;
        String addr = "";
        String point = "";
        String photo = "";
    }

    /** a memo and its reminder */
    static class Memo {
        int id;
        String uid;
        String title = "", content = "", note = "";
        int important;
        /** 1 the reminder is on */
        int open;
        /** the reminder: "day" once on day, "everyweek" on the week's days (Calendar's 1..7, comma separated) */
        String type = "", day = "", week = "";
        int h, m;
        /** seconds */
        long updateTime;
        /** 0 kept, 1 deleted */
        int state;
    }

    /** a place a user's phone reported (state 1), or a check-in (state 5, from the logs) */
    static class Track {
        String uid;
        /** seconds */
        long time;
        String addr = "";
        double lat, lng;
    }

    /** a task launched: its people get it once its reward (if any) is paid */
    static class Task {
        int id;
        String uid;
        String name = "", content = "";
        /** the people it names: head, execute, supervise, assess (uids, comma separated) */
        String head = "", execute = "", supervise = "", assess = "";
        /** fen, the rewards paid in before the task goes out */
        long reward;
        String order;
        /** true once its people have it */
        boolean sent;
    }

    private final Store store;
    private final List<Task> tasks = new ArrayList<Task>();
    private final List<Track> tracks = new ArrayList<Track>();
    /** uid -> 1 the user keeps tracks, 2 not (setTrackState) */
    private final Map<String, Integer> trackStates = new LinkedHashMap<String, Integer>();
    private final List<Memo> memos = new ArrayList<Memo>();
    private final List<Rule> rules = new ArrayList<Rule>();
    private final List<Log> logs = new ArrayList<Log>();

    private final String hostPort;

    public AttendanceApi(Store store, String hostPort) {
        this.store = store;
        this.hostPort = hostPort;
        java.util.Properties p = store.seed;
        // attendance.<coid>.<id>.<field>
        for (String key : new TreeSet<String>(p.stringPropertyNames())) {
            String[] k = key.split("\\.");
            if (k.length == 4 && "attendance".equals(k[0]) && "name".equals(k[3])) {
                String prefix = "attendance." + k[1] + "." + k[2] + ".";
                Rule r = new Rule();
                r.coid = Long.parseLong(k[1]);
                r.id = k[2];
                r.name = p.getProperty(key);
                String[] point = p.getProperty(prefix + "point", "0,0").split(",");
                r.lng = Double.parseDouble(point[0]);
                r.lat = Double.parseDouble(point[1]);
                r.radius = Double.parseDouble(p.getProperty(prefix + "radius", "500"));
                r.on = minutes(p.getProperty(prefix + "on", "09:00"));
                r.off = minutes(p.getProperty(prefix + "off", "18:00"));
                r.setPhoto = Integer.parseInt(p.getProperty(prefix + "set_photo", "1"));
                rules.add(r);
            }
        }
        // memo.<uid>.<id>.<field>
        for (String key : new TreeSet<String>(p.stringPropertyNames())) {
            String[] k = key.split("\\.");
            if (k.length == 4 && "memo".equals(k[0]) && "title".equals(k[3])) {
                String prefix = "memo." + k[1] + "." + k[2] + ".";
                Memo m = new Memo();
                m.id = memos.size() + 1;
                m.uid = k[1];
                m.title = p.getProperty(key);
                m.content = p.getProperty(prefix + "content", m.title);
                m.note = m.title;
                m.open = Integer.parseInt(p.getProperty(prefix + "open", "0"));
                m.type = p.getProperty(prefix + "type", "");
                m.week = p.getProperty(prefix + "week", "");
                m.day = p.getProperty(prefix + "day", "");
                m.h = Integer.parseInt(p.getProperty(prefix + "h", "0"));
                m.m = Integer.parseInt(p.getProperty(prefix + "m", "0"));
                m.updateTime = now() - 3600;
                memos.add(m);
            }
        }
        // track.log.<uid>.<n> = days ago,HH:mm,latitude,longitude,address
        for (String key : new TreeSet<String>(p.stringPropertyNames())) {
            String[] k = key.split("\\.");
            if (k.length == 4 && "track".equals(k[0]) && "log".equals(k[1])) {
                String[] v = p.getProperty(key).split(",", 5);
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(v[0].trim()));
                int m = minutes(v[1].trim());
                c.set(Calendar.HOUR_OF_DAY, m / 60);
                c.set(Calendar.MINUTE, m % 60);
                c.set(Calendar.SECOND, 0);
                addTrack(k[2], c.getTimeInMillis() / 1000, Double.parseDouble(v[2].trim()), Double.parseDouble(v[3].trim()), v[4].trim());
            }
        }
        // attendance.log.<uid>.<n> = days ago,HH:mm,type,state,address
        for (String key : new TreeSet<String>(p.stringPropertyNames())) {
            String[] k = key.split("\\.");
            if (k.length == 4 && "attendance".equals(k[0]) && "log".equals(k[1])) {
                String[] v = p.getProperty(key).split(",", 5);
                Store.User u = store.users.get(k[2]);
                Rule r = u == null ? null : ruleOf(u.coid, null);
                if (r == null) {
                    continue;
                }
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(v[0].trim()));
                int m = minutes(v[1].trim());
                c.set(Calendar.HOUR_OF_DAY, m / 60);
                c.set(Calendar.MINUTE, m % 60);
                c.set(Calendar.SECOND, 0);
                addLog(u.uid, r, c.getTimeInMillis() / 1000, Integer.parseInt(v[2].trim()), Integer.parseInt(v[3].trim()),
                        v[4].trim(), "", "");
            }
        }
    }

    @Override
    public String answer(String method, Map<String, String> params, Store.Session session) throws Api.NotFound {
        if ("getUserAttendanceInfo".equals(method)) {
            return getUserAttendanceInfo(params, session);
        } else if ("setUserAttendanceLogs".equals(method)) {
            return setUserAttendanceLogs(params, session);
        } else if ("getUserAttendanceLog".equals(method)) {
            return getUserAttendanceLog(params, session);
        } else if ("getUserDkLog".equals(method)) {
            return getUserDkLog(params, session);
        } else if ("getDayLogList".equals(method)) {
            return getDayLogList(params, session);
        } else if ("getUserTrackConf".equals(method)) {
            return getUserTrackConf(session);
        } else if ("setTrackState".equals(method)) {
            return setTrackState(params, session);
        } else if ("setUserTrackLog".equals(method)) {
            return setUserTrackLog(params, session);
        } else if ("setUserGeo".equals(method)) {
            return setUserGeo(params, session);
        } else if ("getUserTrackLog".equals(method)) {
            return getUserTrackLog(params, session);
        } else if ("getLastTrackLog".equals(method)) {
            return getLastTrackLog(params, session);
        } else if ("mlaunch".equals(method)) {
            return mlaunch(params, session);
        } else if ("ready_to_pay".equals(method)) {
            return readyToPay(params, session);
        } else if ("backend.tasks".equals(method)) {
            return tasksOf(params.get("uid"));
        } else if ("m_task".equals(method)) {
            return taskPage(session);
        } else if ("setUserMemo".equals(method) || "SetUserMemo".equals(method)) {
            return setUserMemo(params, session);
        } else if ("getMemo".equals(method) || "GetMemo".equals(method)) {
            return getMemo(params, session);
        } else if ("deleteMemo".equals(method) || "DeleteMemo".equals(method)) {
            return deleteMemo(params, session);
        }
        return null;
    }

    // ---------------------------------------------------------------- check-in

    /** the server's time, the next check-in of the caller's rule and whether the place is in range */
    private String getUserAttendanceInfo(Map<String, String> params, Store.Session session) {
        Store.User u = session == null ? null : store.users.get(session.uid);
        if (u == null) {
            return fail("尚未登录");
        }
        Rule r = ruleOf(u.coid, params.get("att_id"));
        if (r == null) {
            return fail("您的企业还没有设置考勤");
        }
        long now = now();
        List<Log> today = logsOn(u.uid, now);
        int type = today.isEmpty() ? 1 : 2;
        Log last = null;
        for (Log l : logs) {
            if (l.uid.equals(u.uid)) {
                last = l;
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("dk_time", at(now, type == 1 ? r.on : r.off));
        data.put("system_time", now);
        data.put("dk_type", type);
        data.put("addr_valid", inRange(r, params.get("addr_point")) ? 1 : 0);
        data.put("cd_num", String.valueOf(countThisMonth(u.uid, now, 1)));
        data.put("addr_error_num", String.valueOf(countThisMonth(u.uid, now, 3)));
        data.put("last_time", last == null ? 0 : last.time);
        data.put("last_state", last == null ? 0 : last.state);
        data.put("set_photo", r.setPhoto);
        data.put("attendance_id", r.id);
        List<Object> info = new ArrayList<Object>();
        for (Rule each : rules) {
            if (each.coid == u.coid) {
                Map<String, Object> e = new LinkedHashMap<String, Object>();
                e.put("id", each.id);
                e.put("name", each.name);
                info.add(e);
            }
        }
        data.put("dk_type_info", info);
        return ok(data);
    }

    /** keeps a check-in: on duty for the day's first, off duty after; its state from the time and the place */
    private String setUserAttendanceLogs(Map<String, String> params, Store.Session session) {
        Store.User u = session == null ? null : store.users.get(session.uid);
        if (u == null) {
            return fail("尚未登录");
        }
        Rule r = ruleOf(u.coid, params.get("att_id"));
        if (r == null) {
            return fail("您的企业还没有设置考勤");
        }
        String addr = params.get("addr_name");
        if (addr == null || addr.length() == 0) {
            return fail("没有定位到您的位置");
        }
        if (r.setPhoto != 2 && (params.get("photo_url") == null || params.get("photo_url").length() == 0)) {
            return fail("请拍照后再考勤");
        }
        long now = now();
        int type = logsOn(u.uid, now).isEmpty() ? 1 : 2;
        int minute = (int) ((now - at(now, 0)) / 60);
        int state = 7;
        if (!inRange(r, params.get("addr_point"))) {
            state = 3;
        } else if (type == 1 && minute > r.on) {
            state = 1;
        } else if (type == 2 && minute < r.off) {
            state = 2;
        }
        Log l = addLog(u.uid, r, now, type, state, addr, params.get("addr_point"), params.get("photo_url"));
        int sort = 0;
        for (Log each : logs) {
            if (each.coid == l.coid && each.type == type && sameDay(each.time, now) && each.id <= l.id) {
                sort++;
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("dk_sort", sort);
        data.put("dk_type", type);
        data.put("next_dk_time", type == 1 ? at(now, r.off) : at(now + 24 * 3600, r.on));
        data.put("dk_state", state);
        data.put("dk_time", now);
        return ok(data);
    }

    // ---------------------------------------------------------------- records

    /** the caller's check-ins, newest first, a page of num */
    private String getUserAttendanceLog(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return fail("尚未登录");
        }
        int page = parse(params.get("page"), 1);
        int num = parse(params.get("num"), 20);
        List<Log> mine = new ArrayList<Log>();
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).uid.equals(session.uid)) {
                mine.add(logs.get(i));
            }
        }
        List<Object> list = new ArrayList<Object>();
        for (int i = Math.max(page - 1, 0) * num; i < mine.size() && list.size() < num; i++) {
            list.add(record(mine.get(i)));
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("dk_log_data", list);
        return ok(data);
    }

    /**
     * The month of "times": each day up to today with 1 normal, 2 something wrong, 0 no check-in;
     * and, for type 1, the day log of that day.
     */
    private String getUserDkLog(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return fail("尚未登录");
        }
        long times = parseLong(params.get("times"), now());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(times * 1000);
        c.set(Calendar.DAY_OF_MONTH, 1);
        Map<String, Object> month = new LinkedHashMap<String, Object>();
        long now = now();
        while (c.getTimeInMillis() / 1000 <= now && c.get(Calendar.DAY_OF_MONTH) <= c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            int day = c.get(Calendar.DAY_OF_MONTH);
            List<Log> list = logsOn(session.uid, c.getTimeInMillis() / 1000);
            int state = list.isEmpty() ? 0 : 1;
            for (Log l : list) {
                if (l.state != 7) {
                    state = 2;
                }
            }
            month.put(String.valueOf(day), state);
            c.add(Calendar.DAY_OF_MONTH, 1);
            if (c.get(Calendar.DAY_OF_MONTH) == 1) {
                break;
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("month_data", month);
        Map<String, Object> dayLog = new LinkedHashMap<String, Object>();
        dayLog.put("dk_log_data", records(session.uid, times));
        data.put("day_log", dayLog);
        return ok(data);
    }

    /** the check-ins of the day of "times" */
    private String getDayLogList(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return fail("尚未登录");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("dk_log_data", records(session.uid, parseLong(params.get("times"), now())));
        return ok(data);
    }

    private List<Object> records(String uid, long day) {
        List<Object> list = new ArrayList<Object>();
        for (Log l : logsOn(uid, day)) {
            list.add(record(l));
        }
        return list;
    }

    private Map<String, Object> record(Log l) {
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("id", String.valueOf(l.id));
        e.put("create_time", String.valueOf(l.time));
        e.put("dk_name", l.type == 1 ? "上班" : "下班");
        String text = l.state == 7 ? "正常" : l.state == 1 ? "迟到" : l.state == 2 ? "早退" : "地点异常";
        e.put("dk_state", text);
        e.put("state", String.valueOf(l.state));
        e.put("dk_sort", "0");
        e.put("dk_addr", l.addr);
        return e;
    }

    // ---------------------------------------------------------------- tracks

    /** when the company keeps its staff's tracks: every day in these hours (track.<coid>.time) */
    private String getUserTrackConf(Store.Session session) {
        Store.User u = session == null ? null : store.users.get(session.uid);
        if (u == null) {
            return fail("尚未登录");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("track_type", "2");
        Map<String, Object> timeData = new LinkedHashMap<String, Object>();
        List<Object> times = new ArrayList<Object>();
        for (String span : store.seed.getProperty("track." + u.coid + ".time", "08:00-18:00").split(",")) {
            List<Object> t = new ArrayList<Object>();
            t.add(span.split("-")[0].trim());
            t.add(span.split("-")[1].trim());
            times.add(t);
        }
        timeData.put("time", times);
        data.put("time_data", timeData);
        data.put("next_time", nextTrackTime(u));
        return ok(data);
    }

    /** state 1 keeps the caller's tracks from now on, 2 stops */
    private String setTrackState(Map<String, String> params, Store.Session session) {
        Store.User u = session == null ? null : store.users.get(session.uid);
        if (u == null) {
            return fail("尚未登录");
        }
        int state = parse(params.get("state"), 0);
        if (state != 1 && state != 2) {
            return fail("state 错误");
        }
        trackStates.put(u.uid, state);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("next_time", state == 1 ? nextTrackTime(u) : 0);
        return ok(data);
    }

    /** a place the caller's phone reports; the next time it should */
    private String setUserTrackLog(Map<String, String> params, Store.Session session) {
        Store.User u = session == null ? null : store.users.get(session.uid);
        if (u == null) {
            return fail("尚未登录");
        }
        if (Integer.valueOf(2).equals(trackStates.get(u.uid))) {
            return fail("足迹未开启");
        }
        try {
            addTrack(u.uid, now(), Double.parseDouble(params.get("latitude")), Double.parseDouble(params.get("longitude")),
                    params.get("addr"));
        } catch (Exception e) {
            return fail("位置错误");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("next_time", nextTrackTime(u));
        return ok(data);
    }

    /** the caller's place, without an address */
    private String setUserGeo(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return fail("尚未登录");
        }
        try {
            addTrack(session.uid, now(), Double.parseDouble(params.get("latitude")), Double.parseDouble(params.get("longitude")), "");
        } catch (Exception e) {
            return fail("位置错误");
        }
        return ok(new LinkedHashMap<String, Object>());
    }

    /** uid's places and check-ins on the day "time" (yyyyMMdd), with the day's and all distances; for uid or a colleague */
    private String getUserTrackLog(Map<String, String> params, Store.Session session) {
        Store.User me = session == null ? null : store.users.get(session.uid);
        if (me == null) {
            return fail("尚未登录");
        }
        Store.User u = store.users.get(params.get("uid"));
        if (u == null || (u != me && (u.coid == 0 || u.coid != me.coid))) {
            return fail("没有权限查看该用户的足迹");
        }
        long day;
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMdd");
            day = f.parse(params.get("time")).getTime() / 1000;
        } catch (Exception e) {
            day = now();
        }
        List<Object> list = new ArrayList<Object>();
        List<Track> mine = new ArrayList<Track>();
        for (Track t : points(u.uid)) {
            if (sameDay(t.time, day)) {
                mine.add(t);
                list.add(track(t, "1", ""));
            }
        }
        for (Log l : logsOn(u.uid, day)) {
            String[] p = l.point.split(",");
            if (p.length == 2) {
                Track t = new Track();
                t.uid = l.uid;
                t.time = l.time;
                t.addr = l.addr;
                t.lng = Double.parseDouble(p[0]);
                t.lat = Double.parseDouble(p[1]);
                list.add(track(t, "5", (l.type == 1 ? "上班考勤" : "下班考勤") + " " + hhmm(l.time)));
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("today_km", km(mine));
        data.put("total_km", km(points(u.uid)));
        data.put("log_data", list);
        return ok(data);
    }

    /**
     * The last place of each of the caller's colleagues (of these branches, when given); user_type
     * 1 for the company's administrator or one who may see the staff's tracks, with the branches.
     */
    private String getLastTrackLog(Map<String, String> params, Store.Session session) {
        Store.User me = session == null ? null : store.users.get(session.uid);
        if (me == null || me.coid == 0) {
            return fail("尚未登录");
        }
        String access = store.seed.getProperty("user." + me.uid + ".access", "0");
        boolean boss = me.admin == 1 || (Integer.parseInt(access) & 65536) == 65536;
        if (!boss) {
            return fail("没有权限查看员工足迹");
        }
        List<String> branchids = new ArrayList<String>();
        for (String b : (params.get("branchid") == null ? "" : params.get("branchid")).split(",")) {
            if (b.trim().length() > 0) {
                branchids.add(b.trim());
            }
        }
        List<Object> list = new ArrayList<Object>();
        for (Store.User u : store.usersOf(me.coid)) {
            List<Track> mine = points(u.uid);
            if (u != me && !mine.isEmpty() && (branchids.isEmpty() || branchids.contains(String.valueOf(u.branchid)))) {
                list.add(track(mine.get(mine.size() - 1), "1", ""));
            }
        }
        List<Object> branches = new ArrayList<Object>();
        for (Store.Branch b : store.branchesOf(me.coid)) {
            branches.add(String.valueOf(b.id));
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("user_type", "1");
        data.put("user_branchid", branches);
        data.put("track_log", list);
        return ok(data);
    }

    private void addTrack(String uid, long time, double lat, double lng, String addr) {
        Track t = new Track();
        t.uid = uid;
        t.time = time;
        t.lat = lat;
        t.lng = lng;
        t.addr = addr == null ? "" : addr;
        tracks.add(t);
    }

    /** uid's places, oldest first */
    private List<Track> points(String uid) {
        List<Track> list = new ArrayList<Track>();
        for (Track t : tracks) {
            if (t.uid.equals(uid)) {
                list.add(t);
            }
        }
        java.util.Collections.sort(list, new java.util.Comparator<Track>() {
            @Override
            public int compare(Track a, Track b) {
                return a.time < b.time ? -1 : a.time > b.time ? 1 : 0;
            }
        });
        return list;
    }

    private static Map<String, Object> track(Track t, String state, String remark) {
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("uid", t.uid);
        e.put("state", state);
        e.put("time", hhmm(t.time));
        e.put("remark", remark);
        e.put("addr", t.addr);
        e.put("latitude", String.valueOf(t.lat));
        e.put("longitude", String.valueOf(t.lng));
        return e;
    }

    /** kilometres along the places, to two decimals */
    private static double km(List<Track> list) {
        double m = 0;
        for (int i = 1; i < list.size(); i++) {
            m += distance(list.get(i - 1).lat, list.get(i - 1).lng, list.get(i).lat, list.get(i).lng);
        }
        return Math.round(m / 10) / 100.0;
    }

    /** seconds: half an hour from now, when the phone reports its place next */
    private long nextTrackTime(Store.User u) {
        return now() + 30 * 60;
    }

    private static String hhmm(long time) {
        return new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(time * 1000));
    }

    // ---------------------------------------------------------------- tasks

    /**
     * A task launched (mlaunch, read by mlaunchPre and the queue's mlaunch): with red-packet
     * rewards (rewards_type 2) an order of their sum is made for the launcher to pay from the
     * wallet, and the task goes out to its people when it is paid; else it goes out now.
     */
    private String mlaunch(Map<String, String> params, Store.Session session) {
        Store.User u = session == null ? null : store.users.get(session.uid);
        if (u == null) {
            return launchFail("尚未登录");
        }
        String name = params.get("name");
        if (name == null || name.trim().length() == 0) {
            return launchFail("主题不能为空！");
        }
        final Task t = new Task();
        t.id = tasks.size() + 1;
        t.uid = u.uid;
        t.name = name;
        t.content = params.get("content") == null ? "" : params.get("content");
        t.head = params.get("head") == null ? "" : params.get("head");
        t.execute = params.get("execute") == null ? "" : params.get("execute");
        t.supervise = params.get("supervise") == null ? "" : params.get("supervise");
        t.assess = params.get("assess") == null ? "" : params.get("assess");
        if (t.head.length() == 0 || t.execute.length() == 0) {
            return launchFail(t.head.length() == 0 ? "请选择任务负责人！" : "请选择任务执行人！");
        }
        for (String uid : people(t)) {
            Store.User w = store.users.get(uid);
            if (w == null || w.coid != u.coid) {
                return launchFail("任务人员不是本企业的成员");
            }
        }
        if ("2".equals(params.get("rewards_type"))) {
            t.reward = rewardSum(params.get("rewards_head")) + rewardSum(params.get("rewards_execute"));
        }
        tasks.add(t);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("code", 0);
        answer.put("err_code", "0");
        answer.put("msg", "ok");
        if (t.reward > 0) {
            Store.Order o = store.newOrder(u.uid, t.reward, "任务奖金：" + t.name, new Runnable() {
                @Override
                public void run() {
                    t.sent = true;
                }
            });
            t.order = o.id;
            answer.put("pay_order", o.id);
            answer.put("money", Store.yuan(t.reward));
            answer.put("title", "任务奖金");
            answer.put("desc", t.name);
        } else {
            t.sent = true;
            answer.put("pay_order", "0");
        }
        return json(answer);
    }

    private static String launchFail(String msg) {
        return "{\"code\":1,\"err_code\":\"1\",\"msg\":" + json(msg) + "}";
    }

    /** fen: the rewards ("1") of {"uid":{"1":reward,"2":penalty},...} */
    private static long rewardSum(String rewards) {
        long sum = 0;
        if (rewards == null) {
            return 0;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"1\"\\s*:\\s*([0-9.]+)").matcher(rewards);
        while (m.find()) {
            sum += new java.math.BigDecimal(m.group(1)).movePointRight(2).longValue();
        }
        return sum;
    }

    private static List<String> people(Task t) {
        List<String> list = new ArrayList<String>();
        for (String group : new String[] { t.head, t.execute, t.supervise, t.assess }) {
            for (String uid : group.split(",")) {
                if (uid.trim().length() > 0 && !list.contains(uid.trim())) {
                    list.add(uid.trim());
                }
            }
        }
        return list;
    }

    /**
     * What paying a task's order takes (ReadyToPayResp): the sum, whether the payer has a pay
     * password, the wallet's balance; the wallet's balance pay (mobile_balance_pay) pays it.
     */
    private String readyToPay(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return Api.xml("1005", "尚未登录", null);
        }
        Store.Order o = store.orders.get(params.get("com_id"));
        if (o == null || !o.uid.equals(session.uid)) {
            return Api.xml("1", "订单不存在", null);
        }
        if (o.paid) {
            return Api.xml("1", "订单已支付", null);
        }
        StringBuilder sb = new StringBuilder("<data>");
        sb.append(Api.tag("amount", Store.yuan(o.amount)));
        sb.append(Api.tag("pay_pwd", store.payPasswords.containsKey(session.uid) ? 1 : 0));
        sb.append(Api.tag("member_balance", Store.yuan(store.balanceOf(session.uid))));
        sb.append(Api.tag("alipay_mobile", "http://" + hostPort + "/alipay_notify"));
        sb.append("<list><element>").append(Api.tag("name", o.title)).append(Api.tag("info", o.title));
        sb.append(Api.tag("seller", "")).append(Api.tag("seller_name", "")).append("</element></list>");
        return Api.xml("0", "ok", sb.append("</data>").toString());
    }

    /** control: the names of the tasks uid has (launched to uid and gone out), one a line */
    private String tasksOf(String uid) {
        StringBuilder sb = new StringBuilder();
        for (Task t : tasks) {
            if (t.sent && people(t).contains(uid)) {
                sb.append(Api.tag("name", t.name));
            }
        }
        return Api.xml("0", "ok", "<data>" + sb + "</data>");
    }

    /**
     * the OA page of the caller's tasks (oa_url + /my/m_task, which a launch opens in
     * TrendsDetailActivity): a plain page listing those he launched or has, by the page's cookie;
     * one launched whose reward is still unpaid offers its order, paid by phone.pay(order)
     */
    private String taskPage(Store.Session session) {
        StringBuilder sb = new StringBuilder();
        for (Task t : tasks) {
            if (session != null && (t.uid.equals(session.uid) || t.sent && people(t).contains(session.uid))) {
                sb.append("<li>").append(Api.esc(t.name)).append(t.order != null && !t.sent
                        ? " <a href=\"javascript:phone.pay('" + t.order + "')\">支付</a>" : "").append("</li>");
            }
        }
        return "<html><head><meta charset=\"utf-8\"><title>需办任务</title></head><body><h3>需办任务</h3>"
                + (session == null ? "<p>尚未登录</p>" : "<ul>" + sb + "</ul>") + "</body></html>";
    }

    // ---------------------------------------------------------------- memos

    /** a new memo, or the caller's memo of memo_id changed; its id and time */
    private String setUserMemo(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return fail("尚未登录");
        }
        String content = params.get("content");
        if (content == null || content.length() == 0) {
            return fail("备忘内容不能为空");
        }
        Memo m;
        if (params.get("memo_id") != null) {
            m = memo(session.uid, parse(params.get("memo_id"), 0));
            if (m == null) {
                return fail("备忘不存在");
            }
        } else {
            m = new Memo();
            m.id = memos.size() + 1;
            m.uid = session.uid;
            memos.add(m);
        }
        m.title = params.get("title") == null ? "" : params.get("title");
        m.content = content;
        m.note = params.get("note") == null ? m.note : params.get("note");
        m.important = parse(params.get("is_important"), m.important);
        m.open = parse(params.get("open"), 0);
        if (params.get("type") != null) {
            m.type = params.get("type");
            m.h = parse(params.get("h"), 0);
            m.m = parse(params.get("m"), 0);
            m.day = params.get("day") == null ? "" : params.get("day");
            m.week = params.get("week") == null ? "" : params.get("week");
        }
        // a second change within the same second still comes after the app's last sync
        m.updateTime = Math.max(now(), m.updateTime + 1);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("memo_id", m.id);
        data.put("time", m.updateTime);
        return ok(data);
    }

    /** the caller's memos changed after "time" (seconds), deleted ones with state 1 */
    private String getMemo(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return fail("尚未登录");
        }
        long time = parseLong(params.get("time"), 0);
        List<Object> list = new ArrayList<Object>();
        for (Memo m : memos) {
            if (m.uid.equals(session.uid) && m.updateTime > time) {
                Map<String, Object> e = new LinkedHashMap<String, Object>();
                e.put("memo_id", m.id);
                e.put("uid", m.uid);
                e.put("title", m.title);
                e.put("content", m.content);
                e.put("note", m.note);
                e.put("is_important", m.important);
                e.put("update_time", m.updateTime);
                e.put("state", m.state);
                Map<String, Object> timer = new LinkedHashMap<String, Object>();
                timer.put("type", m.type);
                timer.put("open", m.open);
                Map<String, Object> at = new LinkedHashMap<String, Object>();
                at.put("h", m.h);
                at.put("m", m.m);
                timer.put("time", at);
                timer.put("day", m.day);
                List<Object> week = new ArrayList<Object>();
                for (String w : m.week.split(",")) {
                    if (w.trim().length() > 0) {
                        week.add(w.trim());
                    }
                }
                timer.put("week", week);
                // the app reads the timer as a string holding JSON
                e.put("timer", json(timer));
                list.add(e);
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("memolist", list);
        return ok(data);
    }

    private String deleteMemo(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return fail("尚未登录");
        }
        Memo m = memo(session.uid, parse(params.get("memo_id"), 0));
        if (m == null) {
            return fail("备忘不存在");
        }
        m.state = 1;
        m.updateTime = Math.max(now(), m.updateTime + 1);
        return ok(new LinkedHashMap<String, Object>());
    }

    private Memo memo(String uid, int id) {
        for (Memo m : memos) {
            if (m.id == id && m.uid.equals(uid) && m.state == 0) {
                return m;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private Log addLog(String uid, Rule r, long time, int type, int state, String addr, String point, String photo) {
        Log l = new Log();
        l.id = logs.size() + 1;
        l.uid = uid;
        l.coid = r.coid;
        l.ruleId = r.id;
        l.time = time;
        l.type = type;
        l.state = state;
        l.addr = addr == null ? "" : addr;
        l.point = point == null ? "" : point;
        l.photo = photo == null ? "" : photo;
        logs.add(l);
        return l;
    }

    /** the rule of this id in the company, or its first */
    private Rule ruleOf(long coid, String id) {
        Rule first = null;
        for (Rule r : rules) {
            if (r.coid == coid) {
                if (r.id.equals(id)) {
                    return r;
                }
                if (first == null) {
                    first = r;
                }
            }
        }
        return first;
    }

    /** whether "lng,lat" is within the rule's radius of its place */
    private static boolean inRange(Rule r, String point) {
        try {
            String[] p = point.split(",");
            return distance(r.lat, r.lng, Double.parseDouble(p[1]), Double.parseDouble(p[0])) <= r.radius;
        } catch (Exception e) {
            return false;
        }
    }

    /** metres between two points on the earth */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
        double h = Math.sin((b - a) / 2) * Math.sin((b - a) / 2)
                + Math.cos(a) * Math.cos(b) * Math.sin(Math.toRadians(lng2 - lng1) / 2) * Math.sin(Math.toRadians(lng2 - lng1) / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private List<Log> logsOn(String uid, long day) {
        List<Log> list = new ArrayList<Log>();
        for (Log l : logs) {
            if (l.uid.equals(uid) && sameDay(l.time, day)) {
                list.add(l);
            }
        }
        return list;
    }

    private int countThisMonth(String uid, long now, int state) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now * 1000);
        int n = 0;
        for (Log l : logs) {
            Calendar d = Calendar.getInstance();
            d.setTimeInMillis(l.time * 1000);
            if (l.uid.equals(uid) && l.state == state && d.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                    && d.get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                n++;
            }
        }
        return n;
    }

    private static boolean sameDay(long a, long b) {
        Calendar x = Calendar.getInstance();
        x.setTimeInMillis(a * 1000);
        Calendar y = Calendar.getInstance();
        y.setTimeInMillis(b * 1000);
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
    }

    /** seconds: the day of "day" at this minute of the day */
    private static long at(long day, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day * 1000);
        c.set(Calendar.HOUR_OF_DAY, minute / 60);
        c.set(Calendar.MINUTE, minute % 60);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static int minutes(String hhmm) {
        String[] t = hhmm.split(":");
        return Integer.parseInt(t[0].trim()) * 60 + Integer.parseInt(t[1].trim());
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    // ---------------------------------------------------------------- JSON

    static String ok(Object data) {
        return "{\"code\":0,\"msg\":\"ok\",\"data\":" + json(data) + "}";
    }

    static String fail(String msg) {
        return "{\"code\":1,\"msg\":" + json(msg) + "}";
    }

    /** a Map, List, Number, Boolean or String (anything else as its text) in JSON */
    @SuppressWarnings("unchecked")
    static String json(Object v) {
        if (v == null) {
            return "null";
        } else if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Iterator<Map.Entry<String, Object>> it = ((Map<String, Object>) v).entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, Object> e = it.next();
                sb.append(json(e.getKey())).append(':').append(json(e.getValue()));
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            return sb.append('}').toString();
        } else if (v instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Iterator<Object> it = ((List<Object>) v).iterator(); it.hasNext();) {
                sb.append(json(it.next()));
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            return sb.append(']').toString();
        } else if (v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v);
        }
        String s = String.valueOf(v);
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}
