package com.id10000;

import java.io.Serializable;

/**
 * 当前登录用户的会话：登录成功（或开机/重启后从偏好设置恢复）时建立，
 * 由 PhoneApplication 持有，退出登录时清空。
 */
public class SessionUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String password;
	private String channel;
	private String url;
	private String location;
	private String cookie;
	private long coid;
	// 客服权限
	private int csright;
	// 足迹开关，"1" 为开
	private String track;
	// 应用权限位
	private int access;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public long getCoid() {
		return coid;
	}

	public void setCoid(long coid) {
		this.coid = coid;
	}

	public int getCsright() {
		return csright;
	}

	public void setCsright(int csright) {
		this.csright = csright;
	}

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}
}
