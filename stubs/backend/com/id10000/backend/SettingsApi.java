// Stand-in for the app's backend (stubs/backend): the settings and account area's endpoints
// (profile, password, protect phone, feedback, register, lost password, logs, sync) and its
// control requests, computed from the Store. Not part of the app.
package com.id10000.backend;

import java.util.Map;

public class SettingsApi implements Api.Area {

    private final Store store;
    private final String hostPort;

    public SettingsApi(Store store, String hostPort) {
        this.store = store;
        this.hostPort = hostPort;
    }

    @Override
    public String answer(String method, Map<String, String> params, Store.Session session) throws Api.NotFound {
        if ("backend.clientVersion".equals(method)) {
            return clientVersion(params);
        } else if ("backend.user".equals(method)) {
            return user(params.get("uid"));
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
        return Api.xml("0", "ok", sb.toString());
    }
}
