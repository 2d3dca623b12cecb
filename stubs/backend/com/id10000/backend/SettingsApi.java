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
}
