package com.id10000.ui.privatecircle.entity;

import java.io.Serializable;

/**
 * 服务器返回的ID对象，形如 {"$id":"..."}
 */
public class IdInfo implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private String $id;

	public String get$id() {
		return $id;
	}

	public void set$id(String $id) {
		this.$id = $id;
	}
}
