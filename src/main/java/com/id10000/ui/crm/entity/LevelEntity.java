package com.id10000.ui.crm.entity;

import java.io.Serializable;

/**
 * 客户级别或销售阶段：id 和标题，select 表示筛选框里是否选中。
 */
public class LevelEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private boolean select;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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
