/*
 * Groups trend items under one date string, together with content and its SpannableString form, a
 * pics string and an isAddTrendShow flag.
 */
package com.id10000.ui.privatecircle.entity;

import android.text.SpannableString;

import java.util.List;

public class MyTrendInfo {
	/**
	 * date, dayInfos and content are public, so they can be set without setters. dayInfos has no
	 * accessor at all.
	 */
	public String date;
	public List<MyTrendDayInfo> dayInfos;
	public String content;
	private SpannableString spannableContent;
	private boolean isAddTrendShow;
	private String pics;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public SpannableString getSpannableContent() {
		return spannableContent;
	}
	public void setSpannableContent(SpannableString spannableContent) {
		this.spannableContent = spannableContent;
	}
	public String getPics() {
		return pics;
	}
	public void setPics(String pics) {
		this.pics = pics;
	}
	public boolean isAddTrendShow() {
		return isAddTrendShow;
	}
	public void setAddTrendShow(boolean isAddTrendShow) {
		this.isAddTrendShow = isAddTrendShow;
	}
}
