package com.id10000.ui.locus.entity;

import java.io.Serializable;

/**
 * 员工轨迹上的一个点（服务器 log_data / track_log 的一项）
 */
public class LocusTrackEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;// 员工 id
	private String state;// 状态：1 定位点，5 考勤点
	private String time;// 时间
	private String remark;// 说明
	private String addr;// 地址
	private String latitude;// 纬度
	private String longitude;// 经度

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
