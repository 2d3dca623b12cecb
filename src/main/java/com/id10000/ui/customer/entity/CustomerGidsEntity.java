package com.id10000.ui.customer.entity;

import java.io.Serializable;

/**
 * 分组里的一位客服：uid、昵称，state 为 "1" 表示在线。
 */
public class CustomerGidsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String nickname;
	private String state;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
