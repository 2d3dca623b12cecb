package com.id10000.ui.service;

import java.util.List;

/**
 * 服务号底部菜单的一个按钮。type 为空的按钮带子菜单，"view" 打开 url，"click" 把 key 发回服务器，
 * "active" 按 key 打开本地功能。
 */
public class ServiceMenu {

	private String type;
	private String name;
	private String key;
	private String url;
	private List<ServiceMenu> subMenu;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<ServiceMenu> getSubMenu() {
		return subMenu;
	}

	public void setSubMenu(List<ServiceMenu> subMenu) {
		this.subMenu = subMenu;
	}
}
