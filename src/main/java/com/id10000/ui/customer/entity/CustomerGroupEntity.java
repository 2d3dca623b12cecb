package com.id10000.ui.customer.entity;

import java.io.Serializable;

/**
 * 客服分组：id、名称、人数和创建时间。
 */
public class CustomerGroupEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String total;
	private String create_time;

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

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
