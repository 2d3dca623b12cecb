/*
 * Declares one callback that receives four string values of a successful balance transfer order.
 */
package com.id10000.ui.pay.listener;

public interface BalanceTransferListener {
    void balanceTransferOrderSuccess(String id, String outTradeNo, String totalFee, String orderStatus);
}
