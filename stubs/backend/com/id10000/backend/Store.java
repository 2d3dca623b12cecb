// Stand-in for the app's backend (stubs/backend): the state it keeps in memory, seeded from
// stubs/backend/seed.properties. Not part of the app.
package com.id10000.backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.SocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class Store {

    public static class User {
        public String uid;
        public String password;
        public String nickname = "";
        public String phone = "";
        public String gender = "1";
        public String sign = "";
        public String birthday = "";
        public long coid;
        /** 1 online, 6 hidden, 7 logged out (login_state of setLoginStat / 11011) */
        public int loginState = 7;
    }

    public static class Session {
        public String token;
        public String uid;
        /** the channel client's address, null for a session made over HTTP only */
        public SocketAddress address;
    }

    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    /** phone -> the verification code last sent to it (sendMessage) */
    public final Map<String, String> verifyCodes = new LinkedHashMap<String, String>();
    public final List<String> errorLogs = Collections.synchronizedList(new ArrayList<String>());
    public String clientVersion = "1.0";
    public String clientContent = "";

    private final SecureRandom random = new SecureRandom();

    public static Store fromSeed(File seed) throws IOException {
        Properties p = new Properties();
        Reader in = new InputStreamReader(new FileInputStream(seed), "UTF-8");
        try {
            p.load(in);
        } finally {
            in.close();
        }
        Store store = new Store();
        TreeSet<String> uids = new TreeSet<String>();
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("user.")) {
                uids.add(key.split("\\.")[1]);
            }
        }
        for (String uid : uids) {
            User u = new User();
            u.uid = uid;
            u.password = p.getProperty("user." + uid + ".password", "");
            u.nickname = p.getProperty("user." + uid + ".nickname", "");
            u.phone = p.getProperty("user." + uid + ".phone", "");
            u.gender = p.getProperty("user." + uid + ".gender", "1");
            u.sign = p.getProperty("user." + uid + ".sign", "");
            u.birthday = p.getProperty("user." + uid + ".birthday", "");
            u.coid = Long.parseLong(p.getProperty("user." + uid + ".coid", "0"));
            store.users.put(uid, u);
        }
        store.clientVersion = p.getProperty("client.version", "1.0");
        store.clientContent = p.getProperty("client.content", "");
        return store;
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** a new 6-digit verification code for the phone, kept until the next one */
    public synchronized String newVerifyCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        verifyCodes.put(phone, code);
        return code;
    }

    public synchronized Session newSession(String uid, SocketAddress address) {
        // one session per channel client: a new log-in from the same address replaces the old one
        if (address != null) {
            sessions.remove(tokenOf(address));
        }
        Session s = new Session();
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(Integer.toHexString((x & 0xff) | 0x100).substring(1));
        }
        s.token = sb.toString();
        s.uid = uid;
        s.address = address;
        sessions.put(s.token, s);
        return s;
    }

    private String tokenOf(SocketAddress address) {
        for (Session s : sessions.values()) {
            if (address.equals(s.address)) {
                return s.token;
            }
        }
        return null;
    }

    public synchronized Session sessionByAddress(SocketAddress address) {
        String token = tokenOf(address);
        return token == null ? null : sessions.get(token);
    }

    public synchronized Session sessionByToken(String token) {
        return token == null ? null : sessions.get(token);
    }

    public synchronized void endSession(Session s) {
        sessions.remove(s.token);
    }
}
