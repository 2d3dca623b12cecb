// Stand-in for the Baidu map SDK's Projection (com.baidu.mapapi.map): turns view points into map
// points and back. The map's centre shows MapStatus.target; one pixel is 2^(18 - zoom) metres.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

	private static final double METRES_PER_DEGREE = 111320.0;

	private final MapStatus status;

	Projection(MapStatus status) {
		this.status = status;
	}

	private double metresPerPixel() {
		return Math.pow(2, 18 - status.zoom);
	}

	private double metresPerLonDegree() {
		return METRES_PER_DEGREE * Math.max(0.01, Math.cos(Math.toRadians(status.target.latitude)));
	}

	public LatLng fromScreenLocation(Point point) {
		double dx = (point.x - status.targetScreen.x) * metresPerPixel();
		double dy = (point.y - status.targetScreen.y) * metresPerPixel();
		return new LatLng(status.target.latitude - dy / METRES_PER_DEGREE,
				status.target.longitude + dx / metresPerLonDegree());
	}

	public Point toScreenLocation(LatLng latLng) {
		double dx = (latLng.longitude - status.target.longitude) * metresPerLonDegree();
		double dy = (status.target.latitude - latLng.latitude) * METRES_PER_DEGREE;
		return new Point((int) Math.round(status.targetScreen.x + dx / metresPerPixel()),
				(int) Math.round(status.targetScreen.y + dy / metresPerPixel()));
	}
}
