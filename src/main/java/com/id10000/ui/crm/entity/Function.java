package com.id10000.ui.crm.entity;

/**
 * 新建菜单里的一项：图标、标题、打开的地址，item 是点击时分派用的编号。
 */
public class Function {
	private int imageId;
	private String title;
	private String url;
	private int item;

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getItem() {
		return item;
	}

	public void setItem(int item) {
		this.item = item;
	}
}
