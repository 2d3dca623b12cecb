// Stand-in for Alipay's pay SDK (com.alipay.sdk.app.PayTask; the code names no SDK package, so the
// stand-in takes Alipay's). Payment is billing and there is no Alipay here: every pay() answers
// unpaid, the result string Alipay gives for a failed order (resultStatus 4000), never 9000.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={4000};memo={订单支付失败};result={}";
	}
}
