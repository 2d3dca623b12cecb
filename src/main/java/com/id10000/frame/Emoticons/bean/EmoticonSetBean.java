package com.id10000.frame.Emoticons.bean;

import java.util.ArrayList;

/**
 * 一组表情（一页页显示 line 行 row 列），name 为组名，iconUri/iconName 为组标签。
 */
public class EmoticonSetBean {

	private String name;
	private int line;
	private int row;
	private String iconUri;
	private String iconName;
	private int itemPadding;
	private int verticalSpacing;
	private boolean showDelBtn;
	private ArrayList<EmoticonBean> emoticonList;

	public EmoticonSetBean() {
	}

	public EmoticonSetBean(String name, int line, int row) {
		this.name = name;
		this.line = line;
		this.row = row;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public String getIconUri() {
		return iconUri;
	}

	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public int getItemPadding() {
		return itemPadding;
	}

	public void setItemPadding(int itemPadding) {
		this.itemPadding = itemPadding;
	}

	public int getVerticalSpacing() {
		return verticalSpacing;
	}

	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}

	public boolean isShowDelBtn() {
		return showDelBtn;
	}

	public void setShowDelBtn(boolean showDelBtn) {
		this.showDelBtn = showDelBtn;
	}

	public ArrayList<EmoticonBean> getEmoticonList() {
		return emoticonList;
	}

	public void setEmoticonList(ArrayList<EmoticonBean> emoticonList) {
		this.emoticonList = emoticonList;
	}
}
