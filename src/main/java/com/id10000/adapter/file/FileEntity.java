package com.id10000.adapter.file;

import android.graphics.drawable.Drawable;

/**
 * 文件选择列表(FileDetailActivity)的一行：一个文件或一个文件夹。
 */
public class FileEntity {
	private String path;// 完整路径
	private String name;// 文件名或文件夹名
	private String minetype;// mime类型
	private Drawable icon;// 图标
	private long modifiedtime;// 修改时间
	private String modifiedtimeString;// 修改时间文字
	private long size;// 大小
	private String sizeString;// 大小文字
	private boolean checked;// 是否选中
	private boolean fold;// 是否文件夹

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMinetype() {
		return minetype;
	}

	public void setMinetype(String minetype) {
		this.minetype = minetype;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public long getModifiedtime() {
		return modifiedtime;
	}

	public void setModifiedtime(long modifiedtime) {
		this.modifiedtime = modifiedtime;
	}

	public String getModifiedtimeString() {
		return modifiedtimeString;
	}

	public void setModifiedtimeString(String modifiedtimeString) {
		this.modifiedtimeString = modifiedtimeString;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getSizeString() {
		return sizeString;
	}

	public void setSizeString(String sizeString) {
		this.sizeString = sizeString;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isFold() {
		return fold;
	}

	public void setFold(boolean fold) {
		this.fold = fold;
	}
}
