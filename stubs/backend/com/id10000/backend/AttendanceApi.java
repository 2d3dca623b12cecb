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

    private final Store store;
    private final List<Rule> rules = new ArrayList<Rule>();
    private final List<Log> logs = new ArrayList<Log>();

    public AttendanceApi(Store store, String hostPort) {
        this.store = store;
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
