// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map). No map tiles: it keeps the
// status, the overlays, the info window and the location data it is given, for its MapView to
// show plainly, and turns touches into its listeners' calls (drag pans, a tap clicks a marker or
// the map).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	/** Where a new map looks: the middle of Beijing, as the real SDK does. */
	static final LatLng DEFAULT_TARGET = new LatLng(39.914935, 116.403119);
	static final float DEFAULT_ZOOM = 12.0f;

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView view;
	private MapStatus status = new MapStatus.Builder().build();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;
	private OnMapTouchListener touchListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;

	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private boolean dragged;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public MapStatus getMapStatus() {
		return new MapStatus.Builder(status)
				.targetScreen(new Point(view.getWidth() / 2, view.getHeight() / 2)).build();
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		status = update.applyTo(getMapStatus());
		view.requestLayout();
		view.invalidate();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Projection getProjection() {
		return new Projection(getMapStatus());
	}

	public Overlay addOverlay(OverlayOptions options) {
		if (options == null) {
			return null;
		}
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	/** The overlays in drawing order: lower zIndex first, then in the order they were added. */
	List<Overlay> getOverlays() {
		List<Overlay> sorted = new ArrayList<Overlay>(overlays);
		java.util.Collections.sort(sorted, new java.util.Comparator<Overlay>() {
			@Override
			public int compare(Overlay a, Overlay b) {
				return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
			}
		});
		return sorted;
	}

	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		hideInfoWindow();
		view.invalidate();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		view.showInfoWindowView(window);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			view.hideInfoWindowView(infoWindow);
			infoWindow = null;
		}
	}

	InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.invalidate();
	}

	MyLocationData getLocationData() {
		return myLocationData;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	boolean onTouch(MotionEvent event) {
		if (touchListener != null) {
			touchListener.onTouch(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
				dragged = true;
			}
			if (dragged) {
				// The point under the finger stays under it: the centre moves the other way.
				MapStatus current = getMapStatus();
				Point centre = new Point(current.targetScreen.x - (int) (event.getX() - lastX),
						current.targetScreen.y - (int) (event.getY() - lastY));
				status = new MapStatus.Builder(current)
						.target(new Projection(current).fromScreenLocation(centre)).build();
				view.requestLayout();
				view.invalidate();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				click((int) event.getX(), (int) event.getY());
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void click(int x, int y) {
		Projection projection = getProjection();
		List<Overlay> sorted = getOverlays();
		for (int i = sorted.size() - 1; i >= 0; i--) {
			Overlay overlay = sorted.get(i);
			if (overlay instanceof Marker) {
				Marker marker = (Marker) overlay;
				if (MapView.iconBounds(marker, projection).contains(x, y)) {
					if (markerClickListener != null) {
						markerClickListener.onMarkerClick(marker);
					}
					return;
				}
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
		}
	}
}
