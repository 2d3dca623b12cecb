package com.id10000.ui.crm.entity;

import java.io.Serializable;

/**
 * 客户或联系人的简要信息：id、名称、手机号；choose 记录列表里是否选中。
 */
public class CustomSimpleEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String mobile;
	private boolean choose;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
