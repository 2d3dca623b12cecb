/*
 * Callback for member info; BindBankMainActivity branches on qpsw_set being "1".
 */
package com.id10000.ui.wallet.listener;

public interface GetMemberInfoListener {
    void success(String amount, String qpsw_set);
}
