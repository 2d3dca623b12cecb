// Stand-in for the Baidu map SDK's Polyline (com.baidu.mapapi.map): a line through points.
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public final class Polyline extends Overlay {

	List<LatLng> points;
	int width;
	int color;
}
