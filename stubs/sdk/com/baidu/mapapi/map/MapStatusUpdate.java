// Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map): a change of the map's
// status, made by MapStatusUpdateFactory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

	private final MapStatus status;
	private final LatLng target;
	private final LatLngBounds bounds;
	private final Float zoom;

	MapStatusUpdate(MapStatus status, LatLng target, LatLngBounds bounds, Float zoom) {
		this.status = status;
		this.target = target;
		this.bounds = bounds;
		this.zoom = zoom;
	}

	/** The status that this update makes out of the current one. */
	MapStatus applyTo(MapStatus current) {
		if (status != null) {
			return status;
		}
		MapStatus.Builder builder = new MapStatus.Builder(current);
		if (target != null) {
			builder.target(target);
		}
		if (bounds != null) {
			builder.target(bounds.getCenter());
		}
		if (zoom != null) {
			builder.zoom(zoom);
		}
		return builder.build();
	}
}
