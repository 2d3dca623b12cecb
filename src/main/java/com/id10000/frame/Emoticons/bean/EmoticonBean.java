package com.id10000.frame.Emoticons.bean;

import java.io.Serializable;

/**
 * 一个表情：图片地址 iconUri（带 Scheme 前缀）和文字代码 content（如 "[/wx]"）。
 * 收藏的表情另有服务器 id、md5、宽高和文件大小。
 */
public class EmoticonBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String md5;
	private int width;
	private int height;
	private String size;
	private long eventType;
	private String iconUri;
	private String content;
	private long time;

	public EmoticonBean() {
	}

	public EmoticonBean(long id, String md5, int width, int height,
			String size, long eventType, String iconUri, String content,
			long time) {
		this.id = id;
		this.md5 = md5;
		this.width = width;
		this.height = height;
		this.size = size;
		this.eventType = eventType;
		this.iconUri = iconUri;
		this.content = content;
		this.time = time;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public long getEventType() {
		return eventType;
	}

	public void setEventType(long eventType) {
		this.eventType = eventType;
	}

	public String getIconUri() {
		return iconUri;
	}

	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
