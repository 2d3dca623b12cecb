// Part of the Baidu location stand-in (not an SDK class): reads the location setting that the
// stand-ins answer with. Each key comes from a system property of its name, else from
// baidu-location.properties on the class path (stubs/sdk/baidu-location.properties). With no
// latitude and longitude set there is no fix.
package com.baidu.location;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public final class FixSetting {

	public static final String FILE = "baidu-location.properties";

	private FixSetting() {
	}

	/** The value of a setting key such as "baidu.location.addr", or null when unset. */
	public static String get(String key) {
		String value = System.getProperty(key);
		if (value != null) {
			return value;
		}
		Properties properties = new Properties();
		InputStream in = FixSetting.class.getClassLoader() == null ? null
				: FixSetting.class.getClassLoader().getResourceAsStream(FILE);
		if (in != null) {
			try {
				properties.load(new InputStreamReader(in, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		value = properties.getProperty(key);
		return value == null || value.trim().length() == 0 ? null : value.trim();
	}

	private static double number(String key, double fallback) {
		String value = get(key);
		try {
			return value == null ? fallback : Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** The configured fix, or a BDLocation without one (TypeCriteriaException). */
	public static BDLocation fix(boolean needAddress) {
		BDLocation location = new BDLocation();
		if (get("baidu.location.latitude") == null || get("baidu.location.longitude") == null) {
			return location;
		}
		location.setLatitude(number("baidu.location.latitude", Double.MIN_VALUE));
		location.setLongitude(number("baidu.location.longitude", Double.MIN_VALUE));
		location.setRadius((float) number("baidu.location.radius", 0));
		location.setLocType((int) number("baidu.location.type", BDLocation.TypeNetWorkLocation));
		if (needAddress) {
			location.setAddrStr(get("baidu.location.addr"));
		}
		return location;
	}
}
