// Stand-in for the Baidu search SDK's RoutePlanSearch (com.baidu.mapapi.search.route): a map
// service with no road data here, so a driving route is the straight legs from the start through
// the pass-by points to the end, one step per leg. The answer comes on the main thread, as the
// real one does.
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		if (option == null || option.from == null || option.to == null) {
			throw new IllegalArgumentException("route plan option , origin or destination can not be null");
		}
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(option.from.getLocation());
		if (option.passBy != null) {
			for (PlanNode node : option.passBy) {
				points.add(node.getLocation());
			}
		}
		points.add(option.to.getLocation());
		List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
		for (int i = 1; i < points.size(); i++) {
			List<LatLng> leg = new ArrayList<LatLng>();
			leg.add(points.get(i - 1));
			leg.add(points.get(i));
			steps.add(new DrivingRouteLine.DrivingStep(leg));
		}
		List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
		lines.add(new DrivingRouteLine(steps));
		final DrivingRouteResult result = new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, lines);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
