// Stand-in for the Baidu search SDK's GeoCoder (com.baidu.mapapi.search.geocode): a map service,
// so it answers from the location setting (com.baidu.location.FixSetting): any point gets the
// configured address and places, or RESULT_NOT_FOUND when the setting has no address. Answers
// come on the main thread, as the real ones do.
package com.baidu.mapapi.search.geocode;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.FixSetting;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.location == null) {
			throw new IllegalArgumentException("option or location can not be null");
		}
		final LatLng location = option.location;
		String address = FixSetting.get("baidu.location.addr");
		final ReverseGeoCodeResult result = address == null
				? new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, location, null)
				: new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, address, location, pois());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	/** The places of "baidu.location.pois": name|address|latitude|longitude, ';' between them. */
	private static List<PoiInfo> pois() {
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		String value = FixSetting.get("baidu.location.pois");
		if (value == null) {
			return list;
		}
		for (String item : value.split(";")) {
			String[] parts = item.split("\\|");
			if (parts.length < 4) {
				continue;
			}
			try {
				PoiInfo info = new PoiInfo();
				info.name = parts[0].trim();
				info.address = parts[1].trim();
				info.location = new LatLng(Double.parseDouble(parts[2].trim()),
						Double.parseDouble(parts[3].trim()));
				info.city = FixSetting.get("baidu.location.city");
				list.add(info);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
