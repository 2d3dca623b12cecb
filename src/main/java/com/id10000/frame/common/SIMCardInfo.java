package com.id10000.frame.common;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 本机 SIM 卡信息。
 */
public class SIMCardInfo {

	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** 本机号码（去掉 +86），取不到时为 "" */
	public String getNativePhoneNumber() {
		String number = null;
		try {
			number = telephonyManager.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (number == null) {
			return "";
		}
		number = number.replace(" ", "").replace("-", "");
		if (number.startsWith("+86")) {
			number = number.substring(3);
		}
		return number;
	}
}
