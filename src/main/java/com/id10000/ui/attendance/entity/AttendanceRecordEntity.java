package com.id10000.ui.attendance.entity;

import java.io.Serializable;

/**
 * 考勤打卡记录（服务器 dk_log_data 的一项）
 */
public class AttendanceRecordEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;// 记录 id，"-2" 表示当天无记录的占位
	private String create_time;// 打卡时间（秒）
	private String dk_name;// 考勤名称
	private String dk_state;// 考勤情况
	private String state;// 状态，"7" 为正常
	private String dk_sort;// 第几个考勤，"0" 不显示
	private String dk_addr;// 打卡地址
	private String date;// 显示用的日期 yyyy-MM-dd，只有当天第一条有
	private String time;// 显示用的时间 HH:mm

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getDk_name() {
		return dk_name;
	}

	public void setDk_name(String dk_name) {
		this.dk_name = dk_name;
	}

	public String getDk_state() {
		return dk_state;
	}

	public void setDk_state(String dk_state) {
		this.dk_state = dk_state;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDk_sort() {
		return dk_sort;
	}

	public void setDk_sort(String dk_sort) {
		this.dk_sort = dk_sort;
	}

	public String getDk_addr() {
		return dk_addr;
	}

	public void setDk_addr(String dk_addr) {
		this.dk_addr = dk_addr;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
