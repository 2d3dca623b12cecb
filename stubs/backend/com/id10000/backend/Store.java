// Stand-in for the app's backend (stubs/backend): the state it keeps in memory, seeded from
// stubs/backend/seed.properties and each area's seed-<area>.properties beside it. Not part of the app.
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
        /** the company branch the user is in (coid > 0) */
        public long branchid;
        /** 1 the company's administrator */
        public int admin;
        /** the name his company gives him (applyCompanyResult's name), else his nickname there */
        public String coname = "";
        public String header = "";
        public String hdurl = "";
        /** 1 online, 6 hidden, 7 logged out (login_state of setLoginStat / 11011) */
        public int loginState = 7;
        /** where the user is logged in from: 2 the Android client */
        public String platform = "1";

        /** the state the user's friends and colleagues see: hidden shows as logged out */
        public int shownState() {
            return loginState == 6 ? 7 : loginState;
        }
    }

    public static class Company {
        public long coid;
        public String name = "";
        /** 1 colleagues see each other's online state */
        public int showonline = 1;
    }

    public static class Branch {
        public long id;
        public long coid;
        /** the parent branch, 0 for the top */
        public long pid;
        public int order;
        public String name = "";
    }

    /** a group of the owner's friend list */
    public static class FriendGroup {
        public String uid;
        public String gid;
        public String name = "";
        public String order = "0";
    }

    /** uid keeps fid in its friend list */
    public static class Friend {
        public String uid;
        public String fid;
        /** 0 the default group "我的好友" */
        public String gid = "0";
        public String markname = "";
    }

    public static class Discussion {
        public String id;
        public String topic = "";
        /** who created it */
        public String uid;
        public List<String> members = new ArrayList<String>();
        /** the members who manage it beside its creator, the owner */
        public List<String> admins = new ArrayList<String>();
        /** member -> the name the member goes by in it */
        public Map<String, String> names = new LinkedHashMap<String, String>();
        /** member -> how it notifies the member (send_type 0 to 3) */
        public Map<String, Integer> sendTypes = new LinkedHashMap<String, Integer>();
        /** the members who may not speak in it */
        public List<String> muted = new ArrayList<String>();
        /** "1" members may add others; else the owner or an admin agrees to each one a member invites */
        public String isInvite = "0";
        /** its card as 修改讨论组 sets it: tags, picture, introduction, region code and trade (0: none) */
        public String tab = "", hdurl = "", text = "";
        public long country;
        public int trade;
    }

    /** a chat message: from srcid to the user dstid, or to the discussion did */
    public static class Msg {
        public int msgid;
        public String srcid;
        public String dstid;
        /** the discussion, or null for a message between two users */
        public String did;
        /** seconds */
        public long time;
        public String guid;
        /** the &lt;MsgData&gt; element as the sender wrote it */
        public String msgData;
    }

    /** a change of a user's wallet balance, as the wallet's records list it */
    public static class WalletRecord {
        public int id;
        public String uid;
        /** fen (0.01 yuan): more than 0 in, less than 0 out */
        public long amount;
        public String title = "";
        /** seconds */
        public long time;
    }

    /** something to be paid from a wallet (a red packet, a transfer, a phone bill, a task's reward) */
    public static class Order {
        public String id;
        /** who pays */
        public String uid;
        /** fen */
        public long amount;
        public String title = "";
        public boolean paid;
        /** what the area that made the order does once it is paid, or null */
        public Runnable onPaid;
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
    public final Map<Long, Company> companies = new LinkedHashMap<Long, Company>();
    public final Map<Long, Branch> branches = new LinkedHashMap<Long, Branch>();
    public final List<FriendGroup> friendGroups = new ArrayList<FriendGroup>();
    public final List<Friend> friends = new ArrayList<Friend>();
    /** the friends taken out of a list (removeUser): the friend list answers them as deleted */
    public final List<Friend> removedFriends = new ArrayList<Friend>();
    public final Map<String, Discussion> discussions = new LinkedHashMap<String, Discussion>();
    public final List<Msg> msgs = new ArrayList<Msg>();
    /** uid -> wallet balance in fen; seed wallet.<uid>.balance (yuan) */
    public final Map<String, Long> balances = new LinkedHashMap<String, Long>();
    /** uid -> the wallet's pay password (6 digits); seed wallet.<uid>.paypwd, none until set */
    public final Map<String, String> payPasswords = new LinkedHashMap<String, String>();
    public final List<WalletRecord> walletRecords = new ArrayList<WalletRecord>();
    public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    /** "uid,fid,type" -> the msgid up to which uid has read fid's (type 1) or discussion fid's (2) messages */
    public final Map<String, Integer> readMarks = new LinkedHashMap<String, Integer>();
    /** users whose channel clients the stand-in does not hear, as if the network between them were down */
    public final java.util.Set<String> unreachable = new java.util.HashSet<String>();
    /** the file server's files (FileServer): "upload/<md5>.<ext>" -> the bytes */
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    /** a file's MD5 -> the URL it was recorded under (SETFILEMD5), for an upload not to be repeated (GETFILEURL) */
    public final Map<String, String> fileUrls = new LinkedHashMap<String, String>();
    /** uid -> a customer-service agent's reception state, 1 on duty or 7 off (the log-in's cst); CustomerApi keeps it */
    public final Map<String, String> customerStates = new LinkedHashMap<String, String>();
    public String clientVersion = "1.0";
    public String clientContent = "";
    /** sends a channel notice (10101) to every channel client of a user, or keeps it for his next 7000; the Backend sets it */
    public interface Pusher {
        void push(String uid, String notice);
    }

    public Pusher pusher;
    /** the seed as read, every seed file's keys together: each area's Api reads its own from it */
    public final Properties seed = new Properties();

    private final SecureRandom random = new SecureRandom();

    public static Store fromSeed(File seed) throws IOException {
        Store store = new Store();
        Properties p = store.seed;
        List<File> files = new ArrayList<File>();
        files.add(seed);
        File[] areas = seed.getAbsoluteFile().getParentFile().listFiles();
        for (File f : areas == null ? new File[0] : areas) {
            if (f.getName().startsWith("seed-") && f.getName().endsWith(".properties")) {
                files.add(f);
            }
        }
        for (File f : files) {
            Reader in = new InputStreamReader(new FileInputStream(f), "UTF-8");
            try {
                p.load(in);
            } finally {
                in.close();
            }
        }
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
            u.branchid = Long.parseLong(p.getProperty("user." + uid + ".branchid", "0"));
            u.admin = Integer.parseInt(p.getProperty("user." + uid + ".admin", "0"));
            u.header = p.getProperty("user." + uid + ".header", "");
            store.users.put(uid, u);
        }
        for (String id : ids(p, "company.")) {
            Company c = new Company();
            c.coid = Long.parseLong(id);
            c.name = p.getProperty("company." + id + ".name", "");
            c.showonline = Integer.parseInt(p.getProperty("company." + id + ".showonline", "1"));
            store.companies.put(c.coid, c);
        }
        for (String id : ids(p, "branch.")) {
            Branch b = new Branch();
            b.id = Long.parseLong(id);
            b.coid = Long.parseLong(p.getProperty("branch." + id + ".coid", "0"));
            b.pid = Long.parseLong(p.getProperty("branch." + id + ".pid", "0"));
            b.order = Integer.parseInt(p.getProperty("branch." + id + ".order", "0"));
            b.name = p.getProperty("branch." + id + ".name", "");
            store.branches.put(b.id, b);
        }
        // group.<uid>.<gid>.name / .order
        for (String key : new TreeSet<String>(p.stringPropertyNames())) {
            String[] k = key.split("\\.");
            if (k.length == 4 && "group".equals(k[0]) && "name".equals(k[3])) {
                FriendGroup g = new FriendGroup();
                g.uid = k[1];
                g.gid = k[2];
                g.name = p.getProperty(key);
                g.order = p.getProperty("group." + k[1] + "." + k[2] + ".order", "0");
                store.friendGroups.add(g);
            }
        }
        // friend.<uid>.<fid>.gid / .markname
        for (String key : new TreeSet<String>(p.stringPropertyNames())) {
            String[] k = key.split("\\.");
            if (k.length == 4 && "friend".equals(k[0]) && "gid".equals(k[3])) {
                Friend f = new Friend();
                f.uid = k[1];
                f.fid = k[2];
                f.gid = p.getProperty(key);
                f.markname = p.getProperty("friend." + k[1] + "." + k[2] + ".markname", "");
                store.friends.add(f);
            }
        }
        for (String id : ids(p, "discussion.")) {
            Discussion d = new Discussion();
            d.id = id;
            d.topic = p.getProperty("discussion." + id + ".topic", "");
            d.uid = p.getProperty("discussion." + id + ".uid", "");
            for (String m : p.getProperty("discussion." + id + ".members", "").split(",")) {
                if (m.trim().length() > 0) {
                    d.members.add(m.trim());
                }
            }
            store.discussions.put(id, d);
        }
        // wallet.<uid>.balance / .paypwd
        for (String key : new TreeSet<String>(p.stringPropertyNames())) {
            String[] k = key.split("\\.");
            if (k.length == 3 && "wallet".equals(k[0]) && "balance".equals(k[2])) {
                store.balances.put(k[1], fen(p.getProperty(key)));
            } else if (k.length == 3 && "wallet".equals(k[0]) && "paypwd".equals(k[2])) {
                store.payPasswords.put(k[1], p.getProperty(key));
            }
        }
        store.clientVersion = p.getProperty("client.version", "1.0");
        store.clientContent = p.getProperty("client.content", "");
        return store;
    }

    /** the ids of "prefix<id>.field" keys, in order */
    private static TreeSet<String> ids(Properties p, String prefix) {
        TreeSet<String> ids = new TreeSet<String>();
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                ids.add(key.split("\\.")[1]);
            }
        }
        return ids;
    }

    /** the entries of uid's friend list */
    public synchronized List<Friend> friendsOf(String uid) {
        List<Friend> list = new ArrayList<Friend>();
        for (Friend f : friends) {
            if (f.uid.equals(uid) && users.containsKey(f.fid)) {
                list.add(f);
            }
        }
        return list;
    }

    public synchronized List<FriendGroup> groupsOf(String uid) {
        List<FriendGroup> list = new ArrayList<FriendGroup>();
        for (FriendGroup g : friendGroups) {
            if (g.uid.equals(uid)) {
                list.add(g);
            }
        }
        return list;
    }

    /** the users of a company, in uid order */
    public synchronized List<User> usersOf(long coid) {
        List<User> list = new ArrayList<User>();
        if (coid > 0) {
            for (User u : users.values()) {
                if (u.coid == coid) {
                    list.add(u);
                }
            }
        }
        return list;
    }

    public synchronized List<Branch> branchesOf(long coid) {
        List<Branch> list = new ArrayList<Branch>();
        for (Branch b : branches.values()) {
            if (b.coid == coid) {
                list.add(b);
            }
        }
        return list;
    }

    public synchronized List<Discussion> discussionsOf(String uid) {
        List<Discussion> list = new ArrayList<Discussion>();
        for (Discussion d : discussions.values()) {
            if (d.members.contains(uid)) {
                list.add(d);
            }
        }
        return list;
    }

    /** who sees uid's online state: the users whose friend list holds uid, and uid's colleagues */
    public synchronized List<String> watchersOf(String uid) {
        List<String> list = new ArrayList<String>();
        for (Friend f : friends) {
            if (f.fid.equals(uid) && !list.contains(f.uid)) {
                list.add(f.uid);
            }
        }
        User u = users.get(uid);
        if (u != null) {
            for (User c : usersOf(u.coid)) {
                if (!c.uid.equals(uid) && !list.contains(c.uid)) {
                    list.add(c.uid);
                }
            }
        }
        return list;
    }

    /** keeps a new message under the next msgid */
    public synchronized Msg addMsg(String srcid, String dstid, String did, String guid, String msgData) {
        Msg m = new Msg();
        m.msgid = msgs.size() + 1;
        m.srcid = srcid;
        m.dstid = dstid;
        m.did = did;
        m.guid = guid;
        m.msgData = msgData;
        m.time = System.currentTimeMillis() / 1000;
        msgs.add(m);
        return m;
    }

    /** the users a message goes to: the addressee, or the discussion's members but the sender */
    public synchronized List<String> recipientsOf(Msg m) {
        List<String> list = new ArrayList<String>();
        if (m.did == null) {
            list.add(m.dstid);
        } else {
            Discussion d = discussions.get(m.did);
            if (d != null) {
                for (String member : d.members) {
                    if (!member.equals(m.srcid)) {
                        list.add(member);
                    }
                }
            }
        }
        return list;
    }

    /** the sessions of uid that have a channel client */
    public synchronized List<Session> channelSessionsOf(String uid) {
        List<Session> list = new ArrayList<Session>();
        for (Session s : sessions.values()) {
            if (s.uid.equals(uid) && s.address != null) {
                list.add(s);
            }
        }
        return list;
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

    /** "12.5" yuan -> 1250 fen; -1 for what is not an amount */
    public static long fen(String yuan) {
        try {
            return new java.math.BigDecimal(yuan.trim()).movePointRight(2).setScale(0, java.math.RoundingMode.DOWN).longValueExact();
        } catch (Exception e) {
            return -1;
        }
    }

    /** 1250 fen -> "12.50" */
    public static String yuan(long fen) {
        return java.math.BigDecimal.valueOf(fen, 2).toPlainString();
    }

    public synchronized long balanceOf(String uid) {
        Long b = balances.get(uid);
        return b == null ? 0 : b;
    }

    /** adds amount fen (less than 0 takes it off) to uid's balance and keeps the record */
    public synchronized WalletRecord changeBalance(String uid, long amount, String title) {
        balances.put(uid, balanceOf(uid) + amount);
        WalletRecord r = new WalletRecord();
        r.id = walletRecords.size() + 1;
        r.uid = uid;
        r.amount = amount;
        r.title = title;
        r.time = System.currentTimeMillis() / 1000;
        walletRecords.add(r);
        return r;
    }

    /** pays amount fen from uid's balance; false, and nothing changes, when the balance is short */
    public synchronized boolean payFromBalance(String uid, long amount, String title) {
        if (amount <= 0 || balanceOf(uid) < amount) {
            return false;
        }
        changeBalance(uid, -amount, title);
        return true;
    }

    /** a new order for uid to pay; onPaid (or null) runs when it is paid */
    public synchronized Order newOrder(String uid, long amount, String title, Runnable onPaid) {
        Order o = new Order();
        // a number the app keeps as an int (a transfer message's voteid)
        o.id = String.valueOf(orders.size() + 1001);
        o.uid = uid;
        o.amount = amount;
        o.title = title;
        o.onPaid = onPaid;
        orders.put(o.id, o);
        return o;
    }

    /** the records of uid's balance, newest first */
    public synchronized List<WalletRecord> walletRecordsOf(String uid) {
        List<WalletRecord> list = new ArrayList<WalletRecord>();
        for (WalletRecord r : walletRecords) {
            if (r.uid.equals(uid)) {
                list.add(0, r);
            }
        }
        return list;
    }

    /**
     * Pays uid's order from the balance with the pay password (the wallet's balance pay).
     *
     * @return null when paid, else the reason it is not
     */
    public synchronized String payOrder(String orderId, String uid, String payPassword) {
        Order o = orderId == null ? null : orders.get(orderId);
        if (o == null || !o.uid.equals(uid)) {
            return "订单不存在";
        }
        if (o.paid) {
            return "订单已支付";
        }
        if (!payPasswords.containsKey(uid)) {
            return "未设置支付密码";
        }
        if (!payPasswords.get(uid).equals(payPassword)) {
            return "支付密码错误";
        }
        if (!payFromBalance(uid, o.amount, o.title)) {
            return "钱包余额不足";
        }
        o.paid = true;
        if (o.onPaid != null) {
            o.onPaid.run();
        }
        return null;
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
