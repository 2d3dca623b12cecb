package com.id10000.ui.crm.entity;

import java.io.Serializable;

/**
 * 筛选框里的时间段：_id 是时间类型，title 是显示文字，select 表示是否选中。
 */
public class TimeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int _id;
	private String title;
	private boolean select;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
