/*
 * Mutable model of one post: its text, type, parent content, picture list, time, uid, like count,
 * anonymity flag and display flags. Every field is private with a plain getter and setter pair and
 * no checks, so values are stored exactly as given.
 */
package com.id10000.ui.privatecircle.entity;

import android.text.SpannableString;

import java.util.List;

public class WeiboEntity {
	private String _id;// 微博ID
	private String content;// 微博内容文字
	private int type;// 微博类型
	private ParentContent parentContent;
	private List<PicEntity> picUrls;// 图片url
	private long time;// 发布时间戳
	private String uid;// 用户ID
	/**
	 * The count is kept as a String, so it needs parsing before any arithmetic.
	 */
	private String zambia_cnt;// 赞的数量
	/**
	 * A styled copy of content. Setting content does not update it, so whoever sets the two keeps
	 * them in step.
	 */
	private SpannableString spannableContent;
	
	/**
	 * date and isDateShow are set separately; nothing here ties the flag to a date being present.
	 */
	private String date;
	private boolean isDateShow;

	/*
	 * 匿名标识
	 */
	private int anon;
	
	// 动态添加的条目标记功能字段
	private boolean isAddTrendShow;

	/**
	 * Accessor names follow the fields: get_id for _id, isDateShow/setDateShow and
	 * isAddTrendShow/setAddTrendShow for the boolean flags.
	 */
	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<PicEntity> getPicUrls() {
		return picUrls;
	}

	public void setPicUrls(List<PicEntity> picUrls) {
		this.picUrls = picUrls;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getZambia_cnt() {
		return zambia_cnt;
	}

	public void setZambia_cnt(String zambia_cnt) {
		this.zambia_cnt = zambia_cnt;
	}

	public SpannableString getSpannableContent() {
		return spannableContent;
	}

	public void setSpannableContent(SpannableString spannableContent) {
		this.spannableContent = spannableContent;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ParentContent getParentContent() { 
		return parentContent;
	}

	public void setParentContent(ParentContent parentContent) {
		this.parentContent = parentContent;
	}

	public int getAnon() {
		return anon;
	}

	public void setAnon(int anon) {
		this.anon = anon;
	}

	public boolean isDateShow() {
		return isDateShow;
	}

	public void setDateShow(boolean isDateShow) {
		this.isDateShow = isDateShow;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isAddTrendShow() {
		return isAddTrendShow;
	}

	public void setAddTrendShow(boolean isAddTrendShow) {
		this.isAddTrendShow = isAddTrendShow;
	}
}
