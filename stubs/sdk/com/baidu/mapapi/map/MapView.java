// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map): a plain view with no map
// tiles. It shows what its BaiduMap keeps: lines, marker icons, the device's position as a dot and
// the info window's view, placed by the map's Projection.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public final class MapView extends FrameLayout {

	private final BaiduMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private View infoView;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		map = new BaiduMap(this);
		setWillNotDraw(false);
		setBackgroundColor(0xfff2efe9);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		map.clear();
	}

	void showInfoWindowView(InfoWindow window) {
		if (window.view == null) {
			return;
		}
		if (window.view.getParent() instanceof ViewGroup) {
			((ViewGroup) window.view.getParent()).removeView(window.view);
		}
		infoView = window.view;
		addView(infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void hideInfoWindowView(InfoWindow window) {
		if (window.view != null && window.view.getParent() == this) {
			removeView(window.view);
		}
		if (infoView == window.view) {
			infoView = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = map.getInfoWindow();
		if (infoView != null && window != null && window.position != null) {
			// The window's bottom centre sits on its point, moved down by yOffset.
			Point p = map.getProjection().toScreenLocation(window.position);
			int w = infoView.getMeasuredWidth();
			int h = infoView.getMeasuredHeight();
			int x = p.x - w / 2;
			int y = p.y - h + window.yOffset;
			infoView.layout(x, y, x + w, y + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return map.onTouch(event) || super.onTouchEvent(event);
	}

	/** Where a marker's icon is drawn: its anchor on the marker's point. */
	static Rect iconBounds(Marker marker, Projection projection) {
		Point p = projection.toScreenLocation(marker.position);
		Bitmap icon = marker.icon != null ? marker.icon.getBitmap() : null;
		int w = icon != null ? icon.getWidth() : 24;
		int h = icon != null ? icon.getHeight() : 24;
		int x = p.x - (int) (w * marker.anchorX);
		int y = p.y - (int) (h * marker.anchorY);
		return new Rect(x, y, x + w, y + h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Projection projection = map.getProjection();
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof Polyline) {
				Polyline line = (Polyline) overlay;
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(line.color);
				paint.setStrokeWidth(line.width);
				Point last = null;
				for (LatLng latLng : line.points) {
					Point p = projection.toScreenLocation(latLng);
					if (last != null) {
						canvas.drawLine(last.x, last.y, p.x, p.y, paint);
					}
					last = p;
				}
			} else if (overlay instanceof Marker) {
				Marker marker = (Marker) overlay;
				Rect bounds = iconBounds(marker, projection);
				Bitmap icon = marker.icon != null ? marker.icon.getBitmap() : null;
				if (icon != null && !icon.isRecycled()) {
					canvas.drawBitmap(icon, bounds.left, bounds.top, null);
				} else {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(0xffe04040);
					canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, paint);
				}
			}
		}
		MyLocationData data = map.getLocationData();
		if (map.isMyLocationEnabled() && data != null) {
			Point p = projection.toScreenLocation(new LatLng(data.latitude, data.longitude));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xff3080e0);
			canvas.drawCircle(p.x, p.y, 10 * getResources().getDisplayMetrics().density, paint);
		}
	}
}
