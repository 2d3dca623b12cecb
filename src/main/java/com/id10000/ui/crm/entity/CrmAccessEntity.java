/*
 * Serializable holder of three menu strings, an int admin value and a nested AccessEntity, read
 * and written through plain getters and setters.
 */
package com.id10000.ui.crm.entity;

import java.io.Serializable;

/**
 * crm 权限菜单
 * 
 */
public class CrmAccessEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String contract_menu;
	private String custom_menu;
	private String sell_menu;
	private int admin;
	/**
	 * AccessEntity also implements Serializable, so a CrmAccessEntity serializes together with its
	 * nested lists; the field is null when unset.
	 */
	private AccessEntity accessEntity;

	public String getContract_menu() {
		return contract_menu;
	}

	public void setContract_menu(String contract_menu) {
		this.contract_menu = contract_menu;
	}

	public String getCustom_menu() {
		return custom_menu;
	}

	public void setCustom_menu(String custom_menu) {
		this.custom_menu = custom_menu;
	}

	public String getSell_menu() {
		return sell_menu;
	}

	public void setSell_menu(String sell_menu) {
		this.sell_menu = sell_menu;
	}

	public int getAdmin() {
		return admin;
	}

	public void setAdmin(int admin) {
		this.admin = admin;
	}

	public AccessEntity getAccessEntity() {
		return accessEntity;
	}

	public void setAccessEntity(AccessEntity accessEntity) {
		this.accessEntity = accessEntity;
	}
}
