// Stand-in for the Baidu map SDK's MapStatus (com.baidu.mapapi.map): where a map looks and how
// near. targetScreen is the view point that shows target, the centre of the MapView.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

	public final LatLng target;
	public final Point targetScreen;
	public final float zoom;

	MapStatus(LatLng target, Point targetScreen, float zoom) {
		this.target = target;
		this.targetScreen = targetScreen;
		this.zoom = zoom;
	}

	public static final class Builder {
		private LatLng target;
		private Point targetScreen;
		private float zoom;

		public Builder() {
			target = BaiduMap.DEFAULT_TARGET;
			targetScreen = new Point();
			zoom = BaiduMap.DEFAULT_ZOOM;
		}

		public Builder(MapStatus status) {
			target = status.target;
			targetScreen = status.targetScreen;
			zoom = status.zoom;
		}

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		Builder targetScreen(Point targetScreen) {
			this.targetScreen = targetScreen;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, targetScreen, zoom);
		}
	}
}
