package com.id10000.ui.work;

/**
 * 工作台的一个图标：序号、图片、名称和未读数量
 */
public class Icon {
	/** 1 到 9，点击时按它打开对应页面 */
	public int index;
	/** 图片资源 id */
	public int icon;
	/** 名称字符串资源 id */
	public int name;
	/** 未读数量，大于 0 时显示红点 */
	public int unview;
}
