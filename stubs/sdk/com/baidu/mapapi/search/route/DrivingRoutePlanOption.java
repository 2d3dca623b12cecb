// Stand-in for the Baidu search SDK's DrivingRoutePlanOption (com.baidu.mapapi.search.route).
package com.baidu.mapapi.search.route;

import java.util.List;

public class DrivingRoutePlanOption {

	public enum DrivingTrafficPolicy {
		ROUTE_PATH, ROUTE_PATH_AND_TRAFFIC
	}

	PlanNode from;
	PlanNode to;
	List<PlanNode> passBy;
	DrivingTrafficPolicy trafficPolicy = DrivingTrafficPolicy.ROUTE_PATH;

	public DrivingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}

	public DrivingRoutePlanOption passBy(List<PlanNode> passBy) {
		this.passBy = passBy;
		return this;
	}

	public DrivingRoutePlanOption trafficPolicy(DrivingTrafficPolicy trafficPolicy) {
		this.trafficPolicy = trafficPolicy;
		return this;
	}
}
