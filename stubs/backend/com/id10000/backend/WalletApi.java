// Stand-in for the app's backend (stubs/backend): the wallet's endpoints (balance, pay password,
// bank cards, withdrawal, red packets, transfers, pay code, phone bill), on the balances, pay
// passwords, records and orders that Store keeps; banks, cards and phone-bill amounts seeded from
// seed-wallet.properties. Paying from the balance works; the pay SDK (com.alipay.sdk stand-in) never
// pays. Not part of the app.
//
// Control requests: GET /backend/wallet_code?uid=27001 -> the code last sent to the user's phone
// (send_msg_code), as the phone receives it: <xml><code>0</code>..<data>123456</data></xml>;
// GET /backend/wallet_hongbao?uid=27005&mid=27006&mtype=2&type=1&nob=1&money=6.66&title=..
// -> a red packet another client sends (setHongBao's parameters) and pays from its balance:
// <xml><code>0</code>..<hbid>n</hbid></xml>; GET /backend/wallet_take?uid=27007[&hbid=n] -> uid takes
// one of the red packet (the newest sent to uid's chats without hbid), as from another client:
// getHongBao's answer; GET /backend/wallet_balance?uid=27009 -> <data>the balance</data>, for a test
// to see the other side's balance. A share taken (getHongBao, wallet_take) of a discussion's red
// packet is kept in the discussion as a message (Data type 21: who took whose) and pushed to its
// members but the taker, whose own client writes its tip, unless the red packet was its own
package com.id10000.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

public class WalletApi implements Api.Area {

    private static final String NOT_LOGGED_IN = "尚未登录";

    /** a bank card a user bound */
    static class Card {
        String id;
        String uid;
        String bankId;
        String cardNo;
        String name;
    }

    /** a red packet: to a user (mtype 2) or among a discussion's members (mtype 1) */
    static class HongBao {
        int id;
        String uid;
        /** the user or the discussion it was sent to */
        String mid;
        int mtype;
        /** 1 the same amount each, 2 random amounts */
        int type;
        int nob;
        /** fen: each (type 1) */
        long money;
        /** fen: all together */
        long allmoney;
        String title = "";
        long ctime;
        long otime;
        boolean paid;
        List<Grab> grabs = new ArrayList<Grab>();
    }

    static class Grab {
        String uid;
        long money;
        long ctime;
    }

    private final Store store;
    private final String hostPort;
    private final Map<String, String> banks = new LinkedHashMap<String, String>();
    private final Map<String, Card> cards = new LinkedHashMap<String, Card>();
    private final Map<Integer, HongBao> hongbaos = new LinkedHashMap<Integer, HongBao>();
    /** phone-bill amount -> what it costs, fen */
    private final Map<Long, Long> phoneBills = new java.util.TreeMap<Long, Long>();
    private final Random random = new Random();
    private int nextCard = 1;

    public WalletApi(Store store, String hostPort) {
        this.store = store;
        this.hostPort = hostPort;
        // bank.<id>.name, card.<id>.uid/.bank_id/.card_no, phonebill.<money>=pay_money
        for (String key : new TreeSet<String>(store.seed.stringPropertyNames())) {
            String[] k = key.split("\\.");
            if (k.length == 3 && "bank".equals(k[0]) && "name".equals(k[2])) {
                banks.put(k[1], store.seed.getProperty(key));
            } else if (k.length == 3 && "card".equals(k[0]) && "uid".equals(k[2])) {
                Card c = new Card();
                c.id = k[1];
                c.uid = store.seed.getProperty(key);
                c.bankId = store.seed.getProperty("card." + k[1] + ".bank_id", "");
                c.cardNo = store.seed.getProperty("card." + k[1] + ".card_no", "");
                c.name = store.seed.getProperty("card." + k[1] + ".name", "");
                cards.put(c.id, c);
                nextCard = Math.max(nextCard, Integer.parseInt(c.id) + 1);
            } else if (k.length == 2 && "phonebill".equals(k[0])) {
                phoneBills.put(Store.fen(k[1]), Store.fen(store.seed.getProperty(key)));
            }
        }
    }

    @Override
    public String answer(String method, Map<String, String> params, Store.Session session) throws Api.NotFound {
        if ("backend.wallet_code".equals(method)) {
            Store.User u = store.users.get(params.get("uid"));
            String code = u == null ? null : store.verifyCodes.get(u.phone);
            return code == null ? Api.xml("1", "没有验证码", null) : Api.xml("0", "ok", Api.tag("data", code));
        } else if ("backend.wallet_hongbao".equals(method)) {
            return sendHongBao(params);
        } else if ("backend.wallet_balance".equals(method)) {
            return Api.xml("0", "ok", Api.tag("data", Store.yuan(store.balanceOf(params.get("uid")))));
        } else if ("backend.wallet_take".equals(method)) {
            String hbid = params.get("hbid");
            for (HongBao hb : hongbaos.values()) {
                if (params.get("hbid") == null && hb.paid && isFor(hb, params.get("uid"))) {
                    hbid = String.valueOf(hb.id);
                }
            }
            return getHongBao(params.get("uid"), hbid);
        }
        boolean known = "get_member_info".equals(method) || "bonus_balance_pay".equals(method)
                || "mobile_balance_pay".equals(method) || "send_msg_code".equals(method) || "veri_code".equals(method)
                || "set_quick_pwd".equals(method) || "up_quick_pwd".equals(method) || "veri_quick_pwd".equals(method)
                || "get_bank".equals(method) || "member_bind_card".equals(method) || "get_member_cards".equals(method)
                || "unbind_member_card".equals(method) || "member_withdrawal".equals(method)
                || "setHongBao".equals(method) || "getHongBaoInfo".equals(method) || "getHongBao".equals(method)
                || "getHongBaoList".equals(method) || "myGetHongBao".equals(method) || "mySetHongBao".equals(method)
                || "getHongBaoTop".equals(method) || "wymallPromoUser".equals(method)
                || "balance_transfer_order".equals(method) || "getPhoneBill".equals(method)
                || "getPhoneInfo".equals(method) || "getPhoneOrder".equals(method);
        if (!known) {
            return null;
        }
        if (session == null) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        String uid = session.uid;
        if ("get_member_info".equals(method)) {
            return Api.xml("0", "ok", "<data>" + Api.tag("amount", Store.yuan(store.balanceOf(uid)))
                    + Api.tag("qpsw_set", payPasswordSet(uid)) + "</data>");
        } else if ("bonus_balance_pay".equals(method)) {
            return balancePay(params.get("order"), params.get("pwd"), uid);
        } else if ("mobile_balance_pay".equals(method)) {
            return balancePay(params.get("com_id"), params.get("pwd"), uid);
        } else if ("send_msg_code".equals(method)) {
            return sendMsgCode(uid);
        } else if ("veri_code".equals(method)) {
            return codeRight(uid, params.get("code")) ? Api.xml("0", "ok", null) : Api.xml("1", "验证码错误", null);
        } else if ("set_quick_pwd".equals(method)) {
            return setQuickPwd(uid, params.get("quick_pwd"), params.get("code"));
        } else if ("up_quick_pwd".equals(method)) {
            return upQuickPwd(uid, params.get("old_pwd"), params.get("quick_pwd"));
        } else if ("veri_quick_pwd".equals(method)) {
            return payPasswordRight(uid, params.get("quick_pwd")) ? Api.xml("0", "ok", null)
                    : Api.xml("1", "支付密码错误", null);
        } else if ("get_bank".equals(method)) {
            StringBuilder sb = new StringBuilder("<data>");
            for (Map.Entry<String, String> b : banks.entrySet()) {
                sb.append("<element>").append(Api.tag("id", b.getKey())).append(Api.tag("name", b.getValue())).append("</element>");
            }
            return Api.xml("0", "ok", sb.append("</data>").toString());
        } else if ("member_bind_card".equals(method)) {
            return bindCard(uid, params);
        } else if ("get_member_cards".equals(method)) {
            StringBuilder sb = new StringBuilder("<data>");
            for (Card c : cardsOf(uid)) {
                sb.append("<element>").append(Api.tag("id", c.id)).append(Api.tag("bank_id", c.bankId));
                sb.append(Api.tag("card_no", c.cardNo)).append(Api.tag("bank_name", banks.get(c.bankId))).append("</element>");
            }
            return Api.xml("0", "ok", sb.append("</data>").toString());
        } else if ("unbind_member_card".equals(method)) {
            Card c = cards.get(params.get("id"));
            if (c == null || !c.uid.equals(uid)) {
                return Api.xml("1", "银行卡不存在", null);
            }
            if (!payPasswordRight(uid, params.get("quick_pwd"))) {
                return Api.xml("1", "支付密码错误", null);
            }
            cards.remove(c.id);
            return Api.xml("0", "ok", null);
        } else if ("member_withdrawal".equals(method)) {
            return withdraw(uid, params);
        } else if ("setHongBao".equals(method)) {
            return setHongBao(uid, params);
        } else if ("getHongBaoInfo".equals(method) || "getHongBaoList".equals(method)) {
            HongBao hb = hongbao(params.get("hbid"));
            return hb == null ? Api.xml("1", "红包不存在", null) : Api.xml("0", "ok", hongbaoData(hb, uid));
        } else if ("getHongBao".equals(method)) {
            return getHongBao(uid, params.get("hbid"));
        } else if ("myGetHongBao".equals(method)) {
            return myGetHongBao(uid, params);
        } else if ("mySetHongBao".equals(method)) {
            return mySetHongBao(uid, params);
        } else if ("getHongBaoTop".equals(method)) {
            return getHongBaoTop(uid, params.get("type"));
        } else if ("wymallPromoUser".equals(method)) {
            // the mall's promoters: the stand-in has none
            return Api.xml("0", "ok", "<data></data>");
        } else if ("balance_transfer_order".equals(method)) {
            return transferOrder(uid, params);
        } else if ("getPhoneBill".equals(method)) {
            return getPhoneBill(uid, params.get("telphone"));
        } else if ("getPhoneInfo".equals(method)) {
            String tel = params.get("telphone");
            if (!isPhone(tel)) {
                return Api.xml("1", "手机号码错误", null);
            }
            return Api.xml("0", "ok", Api.tag("platform", operator(tel)) + Api.tag("area", ""));
        } else {
            return getPhoneOrder(uid, params);
        }
    }

    private int payPasswordSet(String uid) {
        return store.payPasswords.containsKey(uid) ? 1 : 0;
    }

    private boolean payPasswordRight(String uid, String pwd) {
        return pwd != null && pwd.equals(store.payPasswords.get(uid));
    }

    /** pays an order from the caller's balance with the pay password (BonusBalancePayResp) */
    private String balancePay(String order, String pwd, String uid) {
        Store.Order o = store.orders.get(order);
        String refused = store.payOrder(order, uid, pwd);
        if (refused != null) {
            return Api.xml("1", refused, null);
        }
        payNotice(uid, "付款成功：" + o.title + " " + Store.yuan(o.amount) + "元");
        return Api.xml("0", "支付成功", null);
    }

    /** a notice in the user's 交易通知 conversation (fid _22, ftype 17), as the server sends one */
    private void payNotice(String uid, String text) {
        if (store.pusher != null) {
            store.pusher.push(uid, "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>" + Api.tag("cmd", "notice")
                    + Api.tag("fid", "_22") + Api.tag("ftype", "17") + Api.tag("name", "交易通知")
                    + Api.tag("content", text) + Api.tag("time", System.currentTimeMillis() / 1000) + "</xml>");
        }
    }

    // ---------------------------------------------------------------- pay password

    /** a code by SMS to the user's own phone (the voice call the app offers says the same code) */
    private String sendMsgCode(String uid) {
        String phone = store.users.get(uid).phone;
        if (phone == null || !phone.matches("1[0-9]{10}")) {
            return Api.xml("1", "你没有绑定手机号，请先绑定", null);
        }
        store.newVerifyCode(phone);
        return Api.xml("0", "发送成功", null);
    }

    private boolean codeRight(String uid, String code) {
        String sent = store.verifyCodes.get(store.users.get(uid).phone);
        return sent != null && sent.equals(code);
    }

    /** sets (or, forgotten, sets anew) the pay password with the code the phone received */
    private String setQuickPwd(String uid, String pwd, String code) {
        if (!codeRight(uid, code)) {
            return Api.xml("1", "验证码错误", null);
        }
        if (pwd == null || !pwd.matches("[0-9]{6}")) {
            return Api.xml("1", "支付密码必须为6位数字", null);
        }
        store.payPasswords.put(uid, pwd);
        store.verifyCodes.remove(store.users.get(uid).phone);
        return Api.xml("0", "ok", null);
    }

    private String upQuickPwd(String uid, String oldPwd, String pwd) {
        if (!payPasswordRight(uid, oldPwd)) {
            return Api.xml("1", "原支付密码错误", null);
        }
        if (pwd == null || !pwd.matches("[0-9]{6}")) {
            return Api.xml("1", "支付密码必须为6位数字", null);
        }
        store.payPasswords.put(uid, pwd);
        return Api.xml("0", "ok", null);
    }

    // ---------------------------------------------------------------- bank cards, withdrawal

    private List<Card> cardsOf(String uid) {
        List<Card> list = new ArrayList<Card>();
        for (Card c : cards.values()) {
            if (c.uid.equals(uid)) {
                list.add(c);
            }
        }
        return list;
    }

    private String bindCard(String uid, Map<String, String> params) {
        if (!codeRight(uid, params.get("code"))) {
            return Api.xml("1", "验证码错误", null);
        }
        String cardNo = params.get("card_no");
        if (!banks.containsKey(params.get("bank_id"))) {
            return Api.xml("1", "请选择开户行", null);
        }
        if (cardNo == null || !cardNo.matches("[0-9]{12,19}")) {
            return Api.xml("1", "银行卡号错误", null);
        }
        for (Card c : cardsOf(uid)) {
            if (c.cardNo.equals(cardNo)) {
                return Api.xml("1", "该银行卡已绑定", null);
            }
        }
        Card c = new Card();
        c.id = String.valueOf(nextCard++);
        c.uid = uid;
        c.bankId = params.get("bank_id");
        c.cardNo = cardNo;
        c.name = params.get("name");
        cards.put(c.id, c);
        store.verifyCodes.remove(store.users.get(uid).phone);
        return Api.xml("0", "ok", null);
    }

    private String withdraw(String uid, Map<String, String> params) {
        Card c = cards.get(params.get("card_id"));
        if (c == null || !c.uid.equals(uid)) {
            return Api.xml("1", "请选择银行卡", null);
        }
        if (!payPasswordRight(uid, params.get("quick_psw"))) {
            return Api.xml("1", "支付密码错误", null);
        }
        long amount = Store.fen(params.get("amount"));
        if (amount <= 0) {
            return Api.xml("1", "提现金额不能必须大于0元", null);
        }
        if (!store.payFromBalance(uid, amount, "提现到" + banks.get(c.bankId))) {
            return Api.xml("1", "最多只能提现" + Store.yuan(store.balanceOf(uid)) + "元", null);
        }
        payNotice(uid, "提现申请已提交：" + Store.yuan(amount) + "元到" + banks.get(c.bankId));
        return Api.xml("0", "ok", null);
    }

    // ---------------------------------------------------------------- red packets

    private HongBao hongbao(String hbid) {
        try {
            HongBao hb = hongbaos.get(Integer.parseInt(hbid));
            return hb != null && hb.paid ? hb : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** a red packet to be paid (SetHongBaoResp): sent to its chat once paid from the balance */
    private String setHongBao(String uid, Map<String, String> params) {
        final HongBao hb = new HongBao();
        hb.uid = uid;
        hb.mid = params.get("mid");
        hb.mtype = "1".equals(params.get("mtype")) ? 1 : 2;
        hb.type = "2".equals(params.get("type")) ? 2 : 1;
        try {
            hb.nob = Integer.parseInt(params.get("nob"));
        } catch (NumberFormatException e) {
            return Api.xml("1", "请填写红包个数", null);
        }
        hb.title = params.get("title") == null ? "" : params.get("title");
        if (hb.type == 1) {
            hb.money = Store.fen(params.get("money"));
            hb.allmoney = hb.money * hb.nob;
        } else {
            hb.allmoney = Store.fen(params.get("allmoney"));
        }
        if (hb.nob < 1) {
            return Api.xml("1", "至少需要设置1个红包", null);
        }
        if (hb.allmoney < hb.nob) {
            return Api.xml("1", "单个红包金额不可低于0.01元", null);
        }
        if (hb.mtype == 1) {
            Store.Discussion d = store.discussions.get(hb.mid);
            if (d == null || !d.members.contains(uid)) {
                return Api.xml("1", "你不在该群组中", null);
            }
        } else if (!store.users.containsKey(hb.mid) || uid.equals(hb.mid)) {
            return Api.xml("1", "不能对该用户发红包", null);
        }
        hb.id = hongbaos.size() + 1;
        hongbaos.put(hb.id, hb);
        Store.Order o = store.newOrder(uid, hb.allmoney, "发红包", new Runnable() {
            @Override
            public void run() {
                sent(hb);
            }
        });
        return Api.xml("0", "ok", Api.tag("hbid", hb.id) + Api.tag("hborder", o.id)
                + Api.tag("idwallet", Store.yuan(store.balanceOf(uid))) + Api.tag("quick_pwd", payPasswordSet(uid)));
    }

    /** a red packet sent and paid as from another client (the control request wallet_hongbao) */
    private String sendHongBao(Map<String, String> params) {
        String uid = params.get("uid");
        if (!store.users.containsKey(uid)) {
            return Api.xml("1001", "用户不存在", null);
        }
        String answer = setHongBao(uid, params);
        if (!answer.contains("<code>0</code>")) {
            return answer;
        }
        String order = answer.replaceAll("(?s).*<hborder>([0-9]+)</hborder>.*", "$1");
        String refused = store.payOrder(order, uid, store.payPasswords.get(uid));
        return refused == null ? Api.xml("0", "ok", Api.tag("hbid", hongbaos.size())) : Api.xml("1", refused, null);
    }

    /** a paid red packet goes to its chat as a message (Data type 20) */
    private void sent(HongBao hb) {
        hb.paid = true;
        hb.ctime = System.currentTimeMillis() / 1000;
        hb.otime = hb.ctime + 24 * 60 * 60;
        String data = "<MsgData><Data type=\"20\" title=\"" + attr(hb.title) + "\" hbid=\"" + hb.id + "\"/></MsgData>";
        deliver(hb.uid, hb.mtype == 1 ? null : hb.mid, hb.mtype == 1 ? hb.mid : null, data);
    }

    private static String attr(String s) {
        return Api.esc(s).replace("\"", "&quot;");
    }

    /** keeps a message and pushes it to those it goes to */
    private Store.Msg deliver(String srcid, String dstid, String did, String msgData) {
        String guid = java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Store.Msg m = store.addMsg(srcid, dstid, did, guid, msgData);
        if (store.pusher != null) {
            String notice = Api.msgNotice(m);
            for (String to : store.recipientsOf(m)) {
                store.pusher.push(to, notice);
            }
        }
        return m;
    }

    private Grab grabOf(HongBao hb, String uid) {
        for (Grab g : hb.grabs) {
            if (g.uid.equals(uid)) {
                return g;
            }
        }
        return null;
    }

    private long grabbed(HongBao hb) {
        long sum = 0;
        for (Grab g : hb.grabs) {
            sum += g.money;
        }
        return sum;
    }

    /** who got the most, once all are taken (random amounts only) */
    private Grab luckiest(HongBao hb) {
        if (hb.type != 2 || hb.grabs.size() < hb.nob) {
            return null;
        }
        Grab best = null;
        for (Grab g : hb.grabs) {
            if (best == null || g.money > best.money) {
                best = g;
            }
        }
        return best;
    }

    /** 1 there is one to take, 2 all taken, 3 expired, 4 taken by uid */
    private int hbstate(HongBao hb, String uid) {
        if (grabOf(hb, uid) != null) {
            return 4;
        }
        if (hb.grabs.size() >= hb.nob) {
            return 2;
        }
        if (System.currentTimeMillis() / 1000 > hb.otime) {
            return 3;
        }
        return 1;
    }

    private String name(String uid) {
        Store.User u = store.users.get(uid);
        return u == null ? uid : u.nickname;
    }

    /** the red packet and who got what (GetHongbaoinfoResp, GetHongBaoListResp) */
    private String hongbaoData(HongBao hb, String uid) {
        Store.User sender = store.users.get(hb.uid);
        StringBuilder sb = new StringBuilder("<data>");
        sb.append(Api.tag("state", grabOf(hb, uid) != null ? 2 : 1));
        sb.append("<hbinfo>");
        sb.append(Api.tag("uid", hb.uid)).append(Api.tag("hbstate", hbstate(hb, uid))).append(Api.tag("type", hb.type));
        sb.append(Api.tag("title", hb.title)).append(Api.tag("name", sender.nickname));
        sb.append(Api.tag("header", sender.header)).append(Api.tag("hdurl", sender.hdurl));
        sb.append(Api.tag("ctime", hb.ctime)).append(Api.tag("otime", hb.otime)).append(Api.tag("nob", hb.nob));
        sb.append(Api.tag("money", Store.yuan(hb.type == 1 ? hb.money : 0))).append(Api.tag("allmoney", Store.yuan(hb.allmoney)));
        sb.append("</hbinfo>");
        return sb.append(grabList(hb)).append("</data>").toString();
    }

    private String grabList(HongBao hb) {
        Grab lucky = luckiest(hb);
        StringBuilder sb = new StringBuilder("<list>");
        for (Grab g : hb.grabs) {
            Store.User u = store.users.get(g.uid);
            sb.append("<element>").append(Api.tag("uid", g.uid)).append(Api.tag("money", Store.yuan(g.money)));
            sb.append(Api.tag("name", u.nickname)).append(Api.tag("header", u.header)).append(Api.tag("hdurl", u.hdurl));
            sb.append(Api.tag("luck", g == lucky ? 1 : 0)).append(Api.tag("lname", g == lucky ? "手气最佳" : ""));
            sb.append(Api.tag("ctime", g.ctime)).append("</element>");
        }
        return sb.append("</list>").toString();
    }

    /** whether uid may take one: a member of its discussion, or whom it was sent to */
    private boolean isFor(HongBao hb, String uid) {
        return hb.mtype == 1 ? store.discussions.get(hb.mid).members.contains(uid) : hb.mid.equals(uid);
    }

    /** takes one of a red packet (GetHongbaoResp): state 0 taken, 1 all taken, 2 taken before */
    private String getHongBao(String uid, String hbid) {
        HongBao hb = hongbao(hbid);
        if (hb == null) {
            return Api.xml("1", "红包不存在", null);
        }
        if (!isFor(hb, uid)) {
            return Api.xml("1", "这不是给你的红包", null);
        }
        int hbstate = hbstate(hb, uid);
        if (hbstate == 3) {
            return Api.xml("1", "该红包已过期", null);
        }
        int state = hbstate == 4 ? 2 : hbstate == 2 ? 1 : 0;
        if (state == 0) {
            int left = hb.nob - hb.grabs.size();
            long rest = hb.allmoney - grabbed(hb);
            long money;
            if (hb.type == 1) {
                money = hb.money;
            } else if (left == 1) {
                money = rest;
            } else {
                // between 0.01 and twice the mean of what is left, leaving 0.01 for each after
                long max = Math.min(rest - (left - 1), Math.max(1, rest * 2 / left));
                money = 1 + (long) (random.nextDouble() * (max - 1));
            }
            Grab g = new Grab();
            g.uid = uid;
            g.money = money;
            g.ctime = System.currentTimeMillis() / 1000;
            hb.grabs.add(g);
            store.changeBalance(uid, money, "领取" + name(hb.uid) + "的红包");
            if (hb.mtype == 1) {
                Store.Msg m = deliver(uid, null, hb.mid, "<MsgData><Data type=\"21\" hbid=\"" + hb.id + "\" uid=\"" + uid
                        + "\" name=\"" + attr(name(uid)) + "\" hbuid=\"" + hb.uid + "\" hbname=\"" + attr(name(hb.uid)) + "\"/></MsgData>");
                // the taker's own client writes its tip, but none when it took its own red packet
                if (uid.equals(hb.uid) && store.pusher != null) {
                    store.pusher.push(uid, Api.msgNotice(m));
                }
            }
        }
        return Api.xml("0", "ok", "<data>" + Api.tag("state", state) + grabList(hb) + "</data>");
    }

    private static int intParam(Map<String, String> params, String name, int otherwise) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** the red packets uid took, newest first (MyGetHongBaoResp) */
    private String myGetHongBao(String uid, Map<String, String> params) {
        int start = intParam(params, "start", 0), limit = intParam(params, "limit", 20);
        List<HongBao> got = new ArrayList<HongBao>();
        long all = 0;
        int lucker = 0;
        for (HongBao hb : hongbaos.values()) {
            Grab g = grabOf(hb, uid);
            if (g != null) {
                got.add(0, hb);
                all += g.money;
                lucker += luckiest(hb) == g ? 1 : 0;
            }
        }
        StringBuilder sb = new StringBuilder("<data>");
        sb.append(Api.tag("total", got.size())).append(Api.tag("all_money", Store.yuan(all))).append(Api.tag("lucker", lucker));
        sb.append("<list>");
        for (int i = start; i < got.size() && i < start + limit; i++) {
            HongBao hb = got.get(i);
            Grab g = grabOf(hb, uid);
            Store.User sender = store.users.get(hb.uid);
            sb.append("<element>").append(Api.tag("id", hb.id)).append(Api.tag("hbid", hb.id));
            sb.append(Api.tag("name", sender.nickname)).append(Api.tag("header", sender.header)).append(Api.tag("hdurl", sender.hdurl));
            sb.append(Api.tag("money", Store.yuan(g.money))).append(Api.tag("luck", luckiest(hb) == g ? 1 : 0));
            sb.append(Api.tag("lname", luckiest(hb) == g ? "手气最佳" : "")).append(Api.tag("ctime", g.ctime));
            sb.append(Api.tag("mid", hb.mtype == 1 ? hb.mid : "0")).append("</element>");
        }
        return Api.xml("0", "ok", sb.append("</list></data>").toString());
    }

    /** the red packets uid sent, newest first (MySetHongBaoResp) */
    private String mySetHongBao(String uid, Map<String, String> params) {
        int start = intParam(params, "start", 0), limit = intParam(params, "limit", 20);
        List<HongBao> sent = new ArrayList<HongBao>();
        long all = 0;
        for (HongBao hb : hongbaos.values()) {
            if (hb.paid && hb.uid.equals(uid)) {
                sent.add(0, hb);
                all += hb.allmoney;
            }
        }
        StringBuilder sb = new StringBuilder("<data>");
        sb.append(Api.tag("all_money", Store.yuan(all))).append(Api.tag("num_hongbao", sent.size())).append("<list>");
        for (int i = start; i < sent.size() && i < start + limit; i++) {
            HongBao hb = sent.get(i);
            sb.append("<element>").append(Api.tag("id", hb.id)).append(Api.tag("uid", hb.uid)).append(Api.tag("type", hb.type));
            sb.append(Api.tag("nob", hb.nob)).append(Api.tag("yl", hb.grabs.size()));
            sb.append(Api.tag("money", Store.yuan(hb.money))).append(Api.tag("allmoney", Store.yuan(hb.allmoney)));
            sb.append(Api.tag("ctime", hb.ctime)).append(Api.tag("mid", hb.mtype == 1 ? hb.mid : "0")).append("</element>");
        }
        return Api.xml("0", "ok", sb.append("</list></data>").toString());
    }

    /**
     * The ranking of uid and its friends (GetHongBaoTopResp): type 1 by red packets taken, 2 by
     * money sent.
     */
    private String getHongBaoTop(String uid, String type) {
        final boolean byTaken = !"2".equals(type);
        List<String> people = new ArrayList<String>();
        people.add(uid);
        for (Store.Friend f : store.friendsOf(uid)) {
            if (!people.contains(f.fid)) {
                people.add(f.fid);
            }
        }
        final Map<String, long[]> counts = new LinkedHashMap<String, long[]>();
        for (String p : people) {
            counts.put(p, new long[] { 0, 0, 0 });
        }
        for (HongBao hb : hongbaos.values()) {
            if (hb.paid && counts.containsKey(hb.uid)) {
                counts.get(hb.uid)[1] += hb.allmoney;
                counts.get(hb.uid)[2]++;
            }
            for (Grab g : hb.grabs) {
                if (counts.containsKey(g.uid)) {
                    counts.get(g.uid)[0]++;
                }
            }
        }
        java.util.Collections.sort(people, new java.util.Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                long x = byTaken ? counts.get(a)[0] : counts.get(a)[1];
                long y = byTaken ? counts.get(b)[0] : counts.get(b)[1];
                return x == y ? 0 : x > y ? -1 : 1;
            }
        });
        StringBuilder sb = new StringBuilder("<data><top>");
        for (String p : people) {
            Store.User u = store.users.get(p);
            sb.append("<element>").append(Api.tag("uid", p)).append(Api.tag("name", u.nickname));
            sb.append(Api.tag("header", u.header)).append(Api.tag("hdurl", u.hdurl));
            sb.append(Api.tag("get_hb_num", counts.get(p)[0])).append(Api.tag("fa_hb_money", Store.yuan(counts.get(p)[1])));
            sb.append("</element>");
        }
        int top = people.indexOf(uid) + 1;
        int beaten = people.size() - top;
        String pct = people.size() <= 1 ? "0%" : (beaten * 100 / (people.size() - 1)) + "%";
        sb.append("</top><my_top>").append(Api.tag("type", byTaken ? 1 : 2)).append(Api.tag("top", top));
        sb.append(Api.tag("num", byTaken ? counts.get(uid)[0] : counts.get(uid)[2])).append(Api.tag("pct", pct));
        return Api.xml("0", "ok", sb.append("</my_top></data>").toString());
    }

    // ---------------------------------------------------------------- transfer, pay code

    /**
     * An order to pay a friend, or whom a pay code names (BalanceTransferOrder: its paySum is the
     * payer's balance); once paid the money is in the payee's balance and a message (Data type 30)
     * tells the payee.
     */
    private String transferOrder(final String uid, Map<String, String> params) {
        final String target = params.get("target_uid");
        final long amount = Store.fen(params.get("amount") == null ? "" : params.get("amount"));
        if (target == null || !store.users.containsKey(target)) {
            return Api.xml("1", "收款人不存在", null);
        }
        if (target.equals(uid)) {
            return Api.xml("1", "不能向自己付款", null);
        }
        if (amount <= 0) {
            return Api.xml("1", "金额格式不正确", null);
        }
        final String remark = params.get("remark") == null ? "" : params.get("remark");
        final Store.Order[] order = new Store.Order[1];
        order[0] = store.newOrder(uid, amount, "转账给" + name(target), new Runnable() {
            @Override
            public void run() {
                store.changeBalance(target, amount, name(uid) + "的转账");
                deliver(uid, target, null, "<MsgData><Data type=\"30\" title=\"" + attr(remark) + "\" m=\""
                        + Store.yuan(amount) + "\" tid=\"" + order[0].id + "\"/></MsgData>");
            }
        });
        return Api.xml("0", "ok", Api.tag("com_id", order[0].id) + Api.tag("quick_pwd", payPasswordSet(uid))
                + Api.tag("paySum", Store.yuan(store.balanceOf(uid))));
    }

    // ---------------------------------------------------------------- phone bill

    private static boolean isPhone(String tel) {
        return tel != null && tel.matches("1[0-9]{10}");
    }

    /** the operator by the number's prefix */
    private static String operator(String tel) {
        String p = tel.substring(0, 3);
        if ("130 131 132 145 155 156 166 175 176 185 186".contains(p)) {
            return "联通";
        }
        if ("133 149 153 173 177 180 181 189 199".contains(p)) {
            return "电信";
        }
        return "移动";
    }

    /**
     * The amounts a number can be topped up with (GetPhoneBillResp); without a number, those of
     * the user's own phone.
     */
    private String getPhoneBill(String uid, String telphone) {
        String tel = telphone == null || telphone.length() == 0 ? store.users.get(uid).phone : telphone;
        StringBuilder sb = new StringBuilder("<list>");
        for (Map.Entry<Long, Long> b : phoneBills.entrySet()) {
            sb.append("<element>").append(Api.tag("id", b.getKey() / 100)).append(Api.tag("money", Store.yuan(b.getKey())));
            sb.append(Api.tag("pay_money", Store.yuan(b.getValue()))).append("</element>");
        }
        if (isPhone(tel)) {
            sb.append(Api.tag("tel", tel)).append(Api.tag("platform", operator(tel))).append(Api.tag("area", ""));
        }
        return Api.xml("0", "ok", sb.append("</list>").toString());
    }

    /** an order to top up a number (GetPhoneOrderResp), paid from the balance by mobile_balance_pay */
    private String getPhoneOrder(String uid, Map<String, String> params) {
        final String tel = params.get("telphone");
        if (!isPhone(tel)) {
            return Api.xml("1", "手机号码错误", null);
        }
        Long pay = phoneBills.get(Store.fen(params.get("money") == null ? "" : params.get("money")));
        if (pay == null) {
            return Api.xml("1", "没有该充值面额", null);
        }
        Store.Order o = store.newOrder(uid, pay, "话费充值" + tel, null);
        return Api.xml("0", "ok", Api.tag("order_number", o.id) + Api.tag("order", "HF" + o.id)
                + Api.tag("idwallet", Store.yuan(store.balanceOf(uid))) + Api.tag("quick_pwd", payPasswordSet(uid)));
    }
}
