// Stand-in for the app's backend (stubs/backend): the wallet's endpoints (balance, pay password,
// bank cards, withdrawal, red packets, transfers, pay code, phone bill), on the balances, pay
// passwords, records and orders that Store keeps; banks and cards seeded from seed-wallet.properties.
// Paying from the balance works; the pay SDK (com.alipay.sdk stand-in) never pays. Not part of the app.
package com.id10000.backend;

import java.util.Map;

public class WalletApi implements Api.Area {

    private static final String NOT_LOGGED_IN = "尚未登录";

    private final Store store;
    private final String hostPort;

    public WalletApi(Store store, String hostPort) {
        this.store = store;
        this.hostPort = hostPort;
    }

    @Override
    public String answer(String method, Map<String, String> params, Store.Session session) throws Api.NotFound {
        if ("get_member_info".equals(method)) {
            return getMemberInfo(session);
        } else if ("bonus_balance_pay".equals(method)) {
            return balancePay(params.get("order"), params.get("pwd"), session);
        } else if ("mobile_balance_pay".equals(method)) {
            return balancePay(params.get("com_id"), params.get("pwd"), session);
        }
        return null;
    }

    /** the caller's balance and whether a pay password is set (GetMemberInfoResp) */
    private String getMemberInfo(Store.Session session) {
        if (session == null) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        return Api.xml("0", "ok", "<data>" + Api.tag("amount", Store.yuan(store.balanceOf(session.uid)))
                + Api.tag("qpsw_set", store.payPasswords.containsKey(session.uid) ? 1 : 0) + "</data>");
    }

    /** pays an order from the caller's balance with the pay password (BonusBalancePayResp) */
    private String balancePay(String order, String pwd, Store.Session session) {
        if (session == null) {
            return Api.xml("1005", NOT_LOGGED_IN, null);
        }
        String refused = store.payOrder(order, session.uid, pwd);
        return refused == null ? Api.xml("0", "支付成功", null) : Api.xml("1", refused, null);
    }
}
