package com.id10000.frame.pay.aplipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.id10000.frame.pay.aplipay.listener.AliPayResultListener;

/**
 * 支付宝支付
 * <p>
 * Builds the order string from what the caller passes, hands it to Alipay's PayTask on a worker
 * thread (pay() blocks until Alipay returns) and reports the outcome on the main thread: status
 * 9000 is paid, everything else is a failure with a message.
 */
public class Alipay {
	private static final int SDK_PAY_FLAG = 1;

	private Activity activity;
	private AliPayResultListener listener;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				String resultStatus = getValue((String) msg.obj, "resultStatus");
				if (listener == null) {
					break;
				}
				// 9000 支付成功，8000 支付结果确认中（以服务端通知为准），其余都是支付失败
				if ("9000".equals(resultStatus)) {
					listener.success();
				} else if ("8000".equals(resultStatus)) {
					listener.fail("支付结果确认中");
				} else {
					listener.fail("支付失败");
				}
				break;
			default:
				break;
			}
		}
	};

	public Alipay(Activity activity, AliPayResultListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param price 金额，两位小数，如 "10.00"
	 * @param orderNo 商户订单号
	 * @param notifyUrl 服务器异步通知地址
	 */
	public void pay(String subject, String body, String price, String orderNo, String notifyUrl) {
		final String payInfo = getOrderInfo(subject, body, price, orderNo, notifyUrl);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 创建订单信息
	 */
	private String getOrderInfo(String subject, String body, String price, String orderNo,
			String notifyUrl) {
		// 商户网站唯一订单号
		String orderInfo = "out_trade_no=" + "\"" + orderNo + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	/**
	 * The value of key in Alipay's result string, e.g. resultStatus={9000};memo={};result={...}
	 * gives "9000" for "resultStatus"; null when the key is missing.
	 */
	private static String getValue(String result, String key) {
		if (result == null) {
			return null;
		}
		for (String part : result.split(";")) {
			if (part.startsWith(key + "={") && part.endsWith("}")) {
				return part.substring(key.length() + 2, part.length() - 1);
			}
		}
		return null;
	}
}
