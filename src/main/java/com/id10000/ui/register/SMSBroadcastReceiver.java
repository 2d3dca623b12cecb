package com.id10000.ui.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.id10000.R;

/**
 * 获取短信广播
 * 
 * Registered by the register screens for "android.provider.Telephony.SMS_RECEIVED". Only parts
 * whose sender equals the sms_server string are passed to the listener, each one separately.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	private MessageListener msgListener;

	/**
	 * 短信内容回调
	 */
	public interface MessageListener {
		void onReceived(String message);
	}

	public SMSBroadcastReceiver(MessageListener msgListener) {
		this.msgListener = msgListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Object[] pdus = (Object[]) intent.getExtras().get("pdus"); // 获取短信内容
		for (Object pdu : pdus) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
			String sender = message.getDisplayOriginatingAddress();// 短信的来源地址
			String content = message.getDisplayMessageBody();
			if (sender.equals(context.getResources().getString(R.string.sms_server))) {
				msgListener.onReceived(content);
			}
		}
	}

}
