/*
 * Callback pair: success() for a good outcome, fail(msg) with a reason.
 */
package com.id10000.frame.pay.aplipay.listener;

public interface AliPayResultListener {
	public void success();
	public void fail(String msg);
}
