// Stand-in for the app's backend (stubs/backend): the chat area's endpoints (issue 20), on the
// shared Store, with its seed in seed-chat.properties. Not part of the app.
package com.id10000.backend;

import java.util.Map;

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
        } else if ("backend.send".equals(method)) {
            return send(params.get("srcid"), params.get("dstid"), params.get("msgdata"));
        }
        return null;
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
