// Stand-in for the Baidu search SDK's DrivingRouteLine (com.baidu.mapapi.search.route): a route of
// steps, each with the points it passes.
package com.baidu.mapapi.search.route;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class DrivingRouteLine {

	public static class DrivingStep {
		private final List<LatLng> wayPoints;

		DrivingStep(List<LatLng> wayPoints) {
			this.wayPoints = wayPoints;
		}

		public List<LatLng> getWayPoints() {
			return wayPoints;
		}
	}

	private final List<DrivingStep> steps;

	DrivingRouteLine(List<DrivingStep> steps) {
		this.steps = steps;
	}

	public List<DrivingStep> getAllStep() {
		return steps;
	}
}
