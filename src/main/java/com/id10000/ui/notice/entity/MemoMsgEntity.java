package com.id10000.ui.notice.entity;

import java.io.Serializable;

/**
 * 备忘内容的一段：文字、图片、语音或文件
 */
public class MemoMsgEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;// 类型：0 文字，3 图片，5 语音，6 文件
	private String content;// 文字内容，附件为 [图片]/[语音]/[文件]
	private String url;// 附件地址（本地路径或 http 地址）
	private String name;// 文件名
	private int size;// 附件大小
	private int w;// 图片宽
	private int h;// 图片高
	private int time;// 语音时长（秒）
	private String filepath;// 语音文件名

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
}
