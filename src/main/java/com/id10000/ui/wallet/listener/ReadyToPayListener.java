/*
 * Outcome callback for preparing a payment: onSuccess gets the order's string fields, onFailure an
 * error.
 */
package com.id10000.ui.wallet.listener;

public interface ReadyToPayListener {

    void onSuccess(String orderid, String pswset, String banknum,
                   String qmoney, String money, String code, String bankname, String cost, String typemoney);

    void onFailure(String error);
}
