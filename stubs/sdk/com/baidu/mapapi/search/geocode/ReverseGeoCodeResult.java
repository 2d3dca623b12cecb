// Stand-in for the Baidu search SDK's ReverseGeoCodeResult (com.baidu.mapapi.search.geocode).
package com.baidu.mapapi.search.geocode;

import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	private final String address;
	private final LatLng location;
	private final List<PoiInfo> poiList;

	ReverseGeoCodeResult(ERRORNO error, String address, LatLng location, List<PoiInfo> poiList) {
		super(error);
		this.address = address;
		this.location = location;
		this.poiList = poiList;
	}

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
