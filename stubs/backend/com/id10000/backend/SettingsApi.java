// Stand-in for the app's backend (stubs/backend): the settings and account area's endpoints
// (profile, password, protect phone, feedback, register, lost password, logs, sync) and its
// control requests, computed from the Store. Not part of the app.
package com.id10000.backend;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SettingsApi implements Api.Area {

    private final Store store;
    private final String hostPort;
    /** the feedback received (SETOPINION): uid and content */
    private final List<String[]> opinions = new ArrayList<String[]>();
    /** uid -> the phone that protects the account (protect.<uid> in the seed) */
    private final Map<String, String> protectPhones = new LinkedHashMap<String, String>();

    public SettingsApi(Store store, String hostPort) {
        this.store = store;
        this.hostPort = hostPort;
        for (String key : store.seed.stringPropertyNames()) {
            if (key.startsWith("protect.")) {
                protectPhones.put(key.substring(8), store.seed.getProperty(key));
            }
        }
    }

    @Override
    public String answer(String method, Map<String, String> params, Store.Session session) throws Api.NotFound {
        if ("backend.clientVersion".equals(method)) {
            return clientVersion(params);
        } else if ("backend.user".equals(method)) {
            return user(params.get("uid"));
        } else if ("backend.offline".equals(method)) {
            return offline(params.get("uid"));
        } else if ("setUserInfo".equals(method)) {
            return setUserInfo(params, session);
        } else if ("setOpinion".equals(method)) {
            return setOpinion(params, session);
        } else if ("backend.opinions".equals(method)) {
            return opinions(params.get("uid"));
        } else if ("backend.errorLogs".equals(method)) {
            return errorLogs(params.get("uid"));
        } else if ("getUserProtectPhone".equals(method)) {
            return getUserProtectPhone(params.get("fid"), session);
        } else if ("setProtectCode".equals(method)) {
            return setProtectCode(params, session);
        } else if ("setProtectPhone".equals(method)) {
            return setProtectPhone(params, session);
        } else if ("delProtectPhone".equals(method)) {
            return delProtectPhone(params, session);
        } else if ("backend.smsCode".equals(method)) {
            return smsCode(params.get("phone"));
        } else if ("sendAudioMessage".equals(method)) {
            return sendAudioMessage(params);
        } else if ("regIndividual".equals(method)) {
            return regIndividual(params);
        } else if ("applyCreateCompany".equals(method)) {
            return applyCreateCompany(params, session);
        } else if ("getPassWordNew".equals(method)) {
            return getPassWordNew(params);
        } else if ("bindPhone".equals(method)) {
            return bindPhone(params, session);
        } else if ("resetPwd".equals(method)) {
            return resetPwd(params, session);
        }
        return null;
    }

    /** the newest client the server offers (GETCLIENTVERSION answers it): version, content; without them the seed's */
    private String clientVersion(Map<String, String> params) {
        if (params.get("version") != null) {
            store.clientVersion = params.get("version");
            store.clientContent = params.get("content") == null ? "" : params.get("content");
        } else {
            store.clientVersion = store.seed.getProperty("client.version", "1.0");
            store.clientContent = store.seed.getProperty("client.content", "");
        }
        return Api.xml("0", "ok", Api.tag("version", store.clientVersion));
    }

    /** what the stand-in holds of a user, as a person at the server would look it up */
    private String user(String uid) {
        Store.User u = uid == null ? null : store.users.get(uid);
        if (u == null) {
            return Api.xml("1001", "用户不存在", null);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(Api.tag("uid", u.uid));
        sb.append(Api.tag("nickname", u.nickname));
        sb.append(Api.tag("sign", u.sign));
        sb.append(Api.tag("gender", u.gender));
        sb.append(Api.tag("birthday", u.birthday));
        sb.append(Api.tag("header", u.header));
        sb.append(Api.tag("hdurl", u.hdurl));
        sb.append(Api.tag("phone", u.phone));
        sb.append(Api.tag("login_state", u.loginState));
        sb.append(Api.tag("protect_phone", protectPhones.containsKey(uid) ? protectPhones.get(uid) : ""));
        return Api.xml("0", "ok", sb.toString());
    }

    static String json(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    /** a value the client URL-encoded itself before the request encoded it again */
    static String decoded(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** a password or code as the server reads it: from a POST body, never from the URL's query (null there) */
    static String secret(Map<String, String> params, String name) {
        String query = params.get("backend.query");
        return query != null && ("&" + query).contains("&" + name + "=") ? null : params.get(name);
    }

    /** the caller's own password: old_pwd is its MD5, new_pwd the new one in plain text (JSON answer) */
    private String resetPwd(Map<String, String> params, Store.Session session) {
        String uid = params.get("uid");
        if (session == null || !session.uid.equals(uid)) {
            return json(1005, "尚未登录");
        }
        Store.User u = store.users.get(uid);
        if (!Api.md5(u.password).equals(params.get("old_pwd"))) {
            return json(1002, "原密码错误");
        }
        String pwd = decoded(params.get("new_pwd"));
        if (pwd == null || pwd.length() < 6 || pwd.length() > 18) {
            return json(1, "密码须为6-18位");
        }
        u.password = pwd;
        return json(0, "修改成功");
    }

    /** the caller's own profile: the fields sent (sign, gender 1/2, birthday yyyyMMdd, nickname, hdurl of an uploaded head) are kept */
    private String setUserInfo(Map<String, String> params, Store.Session session) {
        String uid = params.get("uid");
        if (session == null || !session.uid.equals(uid)) {
            return Api.xml("1005", "尚未登录", null);
        }
        String gender = params.get("gender");
        if (gender != null && !"1".equals(gender) && !"2".equals(gender)) {
            return Api.xml("1", "性别错误", null);
        }
        String birthday = params.get("birthday");
        if (birthday != null && !birthday.matches("[0-9]{8}")) {
            return Api.xml("1", "生日错误", null);
        }
        String nickname = params.get("nickname");
        if (nickname != null && nickname.trim().length() == 0) {
            return Api.xml("1", "昵称不能为空", null);
        }
        Store.User u = store.users.get(uid);
        if (params.get("sign") != null) {
            u.sign = params.get("sign");
        }
        if (gender != null) {
            u.gender = gender;
        }
        if (birthday != null) {
            u.birthday = birthday;
        }
        if (nickname != null) {
            u.nickname = nickname;
        }
        if (params.get("hdurl") != null) {
            u.hdurl = params.get("hdurl");
        }
        return Api.xml("0", "ok", null);
    }

    /** a user's feedback, kept for the people who read it */
    private String setOpinion(Map<String, String> params, Store.Session session) {
        String uid = params.get("uid");
        if (session == null || !session.uid.equals(uid)) {
            return Api.xml("1005", "尚未登录", null);
        }
        String content = params.get("content");
        if (content == null || content.trim().length() == 0) {
            return Api.xml("1", "请输入您的反馈", null);
        }
        opinions.add(new String[] { uid, content });
        return Api.xml("0", "ok", null);
    }

    /** the feedback a user sent, one &lt;content&gt; each */
    private String opinions(String uid) {
        StringBuilder sb = new StringBuilder();
        for (String[] o : opinions) {
            if (o[0].equals(uid)) {
                sb.append(Api.tag("content", o[1]));
            }
        }
        return Api.xml("0", "ok", sb.toString());
    }

    /** the error logs the app sent over the channel's port (ErrorLogService) for a user, one log a tag */
    private String errorLogs(String uid) {
        StringBuilder sb = new StringBuilder();
        synchronized (store.errorLogs) {
            for (String log : store.errorLogs) {
                if (log.contains("\"uid\":\"" + uid + "\"")) {
                    sb.append(Api.tag("log", log));
                }
            }
        }
        return Api.xml("0", "ok", sb.toString());
    }

    /** the SMS code last sent to a phone, as the phone shows it: a test or a person reads it here */
    private String smsCode(String phone) {
        String code = phone == null ? null : store.verifyCodes.get(phone);
        return Api.xml(code == null ? "1" : "0", code == null ? "没有发给该手机的验证码" : "ok", Api.tag("code", code == null ? "" : code));
    }

    /** whether code is the one last sent to phone; a code is good once */
    private boolean takeCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(store.verifyCodes.get(phone))) {
            return false;
        }
        store.verifyCodes.remove(phone);
        return true;
    }

    /** the phone protecting a user's account, empty when none */
    private String getUserProtectPhone(String fid, Store.Session session) {
        if (session == null) {
            return Api.xml("1005", "尚未登录", null);
        }
        String phone = protectPhones.get(fid == null ? session.uid : fid);
        return Api.xml("0", "ok", Api.tag("protect_phone", phone == null ? "" : phone));
    }

    /** an SMS code: state 1 to the number about to be bound, state 2 to the phone bound now */
    private String setProtectCode(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("uid"))) {
            return Api.xml("1005", "尚未登录", null);
        }
        String phone = "1".equals(params.get("state")) ? params.get("number") : protectPhones.get(session.uid);
        if (phone == null || !phone.matches("1[0-9]{10}")) {
            return Api.xml("1", "手机号码错误", null);
        }
        store.newVerifyCode(phone);
        return Api.xml("0", "发送成功", null);
    }

    /** binds the number whose SMS code the user typed */
    private String setProtectPhone(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("uid"))) {
            return Api.xml("1005", "尚未登录", null);
        }
        String phone = params.get("number");
        if (!takeCode(phone, params.get("code"))) {
            return Api.xml("200002", "验证码错误", null);
        }
        protectPhones.put(session.uid, phone);
        return Api.xml("0", "绑定成功", null);
    }

    /** removes the protect phone, given the SMS code sent to it */
    private String delProtectPhone(Map<String, String> params, Store.Session session) {
        if (session == null || !session.uid.equals(params.get("uid"))) {
            return Api.xml("1005", "尚未登录", null);
        }
        String phone = protectPhones.get(session.uid);
        if (phone == null) {
            return Api.xml("1", "没有绑定手机", null);
        }
        if (!takeCode(phone, params.get("code"))) {
            return Api.xml("200002", "验证码错误", null);
        }
        protectPhones.remove(session.uid);
        return Api.xml("0", "解除成功", null);
    }

    /** a voice call reading the code in "code" to the phone in "phone": kept as an SMS code is */
    private String sendAudioMessage(Map<String, String> params) {
        String phone = params.get("phone");
        if (phone == null || !phone.matches("1[0-9]{10}") || params.get("code") == null) {
            return Api.xml("1", "手机号码错误", null);
        }
        if ("1".equals(params.get("check")) && store.userByPhone(phone) != null) {
            return Api.xml("1009", "该手机号已注册", null);
        }
        store.verifyCodes.put(phone, params.get("code"));
        return Api.xml("0", "发送成功", null);
    }

    /** the first uid the stand-in hands a new account: the settings area's range, above its seeded users */
    private static final int FIRST_NEW_UID = 29090;

    private String newUid() {
        int uid = FIRST_NEW_UID;
        while (store.users.containsKey(String.valueOf(uid))) {
            uid++;
        }
        return String.valueOf(uid);
    }

    /** a person's account on a phone that got a code: its new uid in &lt;number&gt; */
    private String regIndividual(Map<String, String> params) {
        String phone = params.get("phone");
        String name = params.get("name");
        String pwd = decoded(secret(params, "pwd"));
        if (phone == null || !store.verifyCodes.containsKey(phone)) {
            return Api.xml("1", "请先获取验证码", null);
        }
        if (store.userByPhone(phone) != null) {
            return Api.xml("1009", "该手机号已注册", null);
        }
        if (name == null || name.trim().length() == 0 || pwd == null || pwd.length() < 6) {
            return Api.xml("1", "昵称或密码错误", null);
        }
        Store.User u = new Store.User();
        u.uid = newUid();
        u.phone = phone;
        u.nickname = name;
        u.password = pwd;
        u.gender = "2".equals(params.get("sex")) ? "2" : "1";
        u.hdurl = params.get("hdurl") == null ? "" : params.get("hdurl");
        store.users.put(u.uid, u);
        store.verifyCodes.remove(phone);
        return Api.xml("0", "注册成功", Api.tag("number", u.uid));
    }

    /** the first coid (and branch id) the stand-in hands a new organisation: the settings area's range */
    private static final long FIRST_NEW_COID = 2901;

    /** an organisation made by the caller, who becomes its administrator in its 总经办, with its contact's phone (JSON answer) */
    private String applyCreateCompany(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return json(1005, "尚未登录");
        }
        String name = params.get("name");
        if (name == null || name.trim().length() == 0) {
            return json(1, "请输入组织名称");
        }
        if (params.get("phone") == null || !store.verifyCodes.containsKey(params.get("phone"))) {
            return json(1, "请先获取验证码");
        }
        Store.User u = store.users.get(session.uid);
        if (u.coid > 0) {
            return json(1, "您已加入企业");
        }
        long coid = FIRST_NEW_COID;
        while (store.companies.containsKey(coid) || store.branches.containsKey(coid)) {
            coid++;
        }
        Store.Company c = new Store.Company();
        c.coid = coid;
        c.name = name;
        store.companies.put(coid, c);
        Store.Branch b = new Store.Branch();
        b.id = coid;
        b.coid = coid;
        b.name = name;
        store.branches.put(b.id, b);
        // as a company is read (CompanyFragment): its members in the branches under the top one
        Store.Branch office = new Store.Branch();
        office.id = coid + 1;
        while (store.companies.containsKey(office.id) || store.branches.containsKey(office.id)) {
            office.id++;
        }
        office.coid = coid;
        office.pid = b.id;
        office.order = 1;
        office.name = "总经办";
        store.branches.put(office.id, office);
        u.coid = coid;
        u.branchid = office.id;
        u.admin = 1;
        store.verifyCodes.remove(params.get("phone"));
        return json(0, "提交成功");
    }

    /**
     * A lost password by the account's phone (JSON answer): without a code, one is sent to the
     * phone; with the code, it is checked; with the code and pw, the password becomes pw.
     */
    private String getPassWordNew(Map<String, String> params) {
        String phone = params.get("number");
        Store.User u = store.userByPhone(phone);
        if (u == null) {
            return json(1008, "该手机号没有注册");
        }
        String code = secret(params, "code");
        if (code == null) {
            store.newVerifyCode(phone);
            return json(0, "发送成功");
        }
        if (!code.equals(store.verifyCodes.get(phone))) {
            return json(200002, "验证码错误");
        }
        String pw = secret(params, "pw");
        if (pw == null) {
            return json(0, "验证成功");
        }
        if (pw.length() < 6 || pw.length() > 18) {
            return json(1, "密码须为6-18位");
        }
        u.password = pw;
        store.verifyCodes.remove(phone);
        return json(0, "密码重置成功");
    }

    /** the server loses a user's channel (the device switched off): its sessions end, it shows as logged out */
    private String offline(String uid) {
        Store.User u = uid == null ? null : store.users.get(uid);
        if (u == null) {
            return Api.xml("1001", "用户不存在", null);
        }
        for (Store.Session s : new ArrayList<Store.Session>(store.sessions.values())) {
            if (s.uid.equals(uid)) {
                store.endSession(s);
            }
        }
        u.loginState = 7;
        return Api.xml("0", "ok", null);
    }

    /** the caller's own phone (its log-in phone), once a code was sent to it (JSON answer) */
    private String bindPhone(Map<String, String> params, Store.Session session) {
        if (session == null) {
            return json(1005, "尚未登录");
        }
        String phone = params.get("phone");
        if (phone == null || !store.verifyCodes.containsKey(phone)) {
            return json(1, "请先获取验证码");
        }
        Store.User owner = store.userByPhone(phone);
        if (owner != null && !owner.uid.equals(session.uid)) {
            return json(1009, "手机号已经被使用");
        }
        store.users.get(session.uid).phone = phone;
        store.verifyCodes.remove(phone);
        return json(0, "绑定成功");
    }
}
