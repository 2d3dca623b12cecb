package com.id10000.frame.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings.Secure;

import java.util.UUID;

/**
 * 本机标识：ANDROID_ID 生成的 UUID，取不到时随机生成一个，存入偏好设置后一直不变。
 * 登录时作为设备号（mac）上报。
 */
public class DeviceUuidFactory {

	protected static final String PREFS_FILE = "device_id.xml";
	protected static final String PREFS_DEVICE_ID = "device_id";
	protected static UUID uuid;

	public DeviceUuidFactory(Context context) {
		if (uuid == null) {
			synchronized (DeviceUuidFactory.class) {
				if (uuid == null) {
					final SharedPreferences prefs = context.getSharedPreferences(
							PREFS_FILE, 0);
					final String id = prefs.getString(PREFS_DEVICE_ID, null);
					if (id != null) {
						uuid = UUID.fromString(id);
					} else {
						final String androidId = Secure.getString(
								context.getContentResolver(), Secure.ANDROID_ID);
						try {
							// 9774d56d682e549c 是部分机型共用的错误 ANDROID_ID
							if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
								uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
							} else {
								uuid = UUID.randomUUID();
							}
						} catch (Exception e) {
							uuid = UUID.randomUUID();
						}
						prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
					}
				}
			}
		}
	}

	public String getDeviceUuid() {
		return uuid.toString();
	}
}
