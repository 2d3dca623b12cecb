// Stand-in for the Baidu map SDK's PolylineOptions (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public final class PolylineOptions extends OverlayOptions {

	private List<LatLng> points;
	private int width = 5;
	private int color = 0xff000000;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	@Override
	Overlay newOverlay() {
		if (points == null || points.size() < 2) {
			throw new IllegalArgumentException("when you add polyline, you must at least supply 2 points");
		}
		Polyline polyline = new Polyline();
		polyline.points = new ArrayList<LatLng>(points);
		polyline.width = width;
		polyline.color = color;
		return polyline;
	}
}
