package com.id10000.ui.privatecircle.entity;

import java.io.Serializable;

/**
 * 圈子里出现的用户信息：uid、昵称、头像
 */
public class InfoEntity implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private String uid;// 用户ID
	private String nickname;// 昵称
	private String header;// 头像eTag
	private String hdurl;// 头像地址
	private int anon;// 匿名标志 0: 不匿名 1：匿名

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

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getHdurl() {
		return hdurl;
	}

	public void setHdurl(String hdurl) {
		this.hdurl = hdurl;
	}

	public int getAnon() {
		return anon;
	}

	public void setAnon(int anon) {
		this.anon = anon;
	}
}
