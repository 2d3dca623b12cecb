/*
 * Holds one row of the queueTB table through the afinal annotations: each field not marked
 * @Transient is stored as a column, while serialVersionUID, content and progressInt live only in
 * memory. A row is filled either field by field through the setters or in one call with
 * setQueueEntity, which assigns every stored field except id. The class does no checking, so any
 * int code, any time value and any null string are kept as given.
 */
package com.id10000.db.entity;

import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.annotation.sqlite.Transient;

import java.io.Serializable;

@Table(name = "queueTB")
public class QueueEntity implements Serializable {
	/**
	 * 实体类默认序列化
	 */
	@Transient
	public static final long serialVersionUID = 1L;
	// 队列自增ID
	private long id;
	// 图片没有操作时的显示方式。0：加载失败显示小图，1：显示“查看原图”，2：“取消查看”
	private int display;
	// httpUrl 对应的id值
	private int urlValue;
	// 请求的类型 是下载图片还是 更新内容
	private int httpType;
	/**
	 * Creation moment kept as a long; its unit is whatever the caller passes to setCreateTime or
	 * setQueueEntity.
	 */
	private long createTime;
	private int httpMethod;
	/**
	 * Plain int status with no range check; the meaning of each value is up to the code that sets
	 * and reads it.
	 */
	private int state;
	private String uid;
	private String imgFile;
	private String title;
	private int imgCount;
	// 图片详情的HTML页面字符串
	@Transient
	private String content;
	// 更新进度的参数
	@Transient
	private int progressInt;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getHttpType() {
		return httpType;
	}

	public void setHttpType(int httpType) {
		this.httpType = httpType;
	}

	public int getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(int httpMethod) {
		this.httpMethod = httpMethod;
	}

	public int getUrlValue() {
		return urlValue;
	}

	public void setUrlValue(int urlValue) {
		this.urlValue = urlValue;
	}

	public int getDisplay() {
		return display;
	}

	public void setDisplay(int display) {
		this.display = display;
	}

	public int getImgCount() {
		return imgCount;
	}

	public void setImgCount(int imgCount) {
		this.imgCount = imgCount;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgFile() {
		return imgFile;
	}

	public void setImgFile(String imgFile) {
		this.imgFile = imgFile;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getProgressInt() {
		return progressInt;
	}

	public void setProgressInt(int progressInt) {
		this.progressInt = progressInt;
	}

	/**
	 * 给数据表 对象赋值
	 * 
	 * @param uid
	 * @param httpType
	 * @param httpMethod
	 * @param urlValue
	 * @param display
	 * @param imgCount
	 * @param state
	 * @param createTime
	 * @param title
	 * @param imgFile
	 */
	public void setQueueEntity(String uid, int httpType, int httpMethod, int urlValue, int display, int imgCount,
			int state, long createTime, String title, String imgFile) {
		// The assignments run in a different order from the parameter list, which is uid,
		// httpType, httpMethod, urlValue, display, imgCount, state, createTime, title, imgFile, so
		// callers must pass arguments in that order. Swapping title and imgFile, both Strings, or
		// any two of the int codes still compiles. id is not touched here, so an entity reused for
		// a new row keeps its old id.
		this.httpType = httpType;
		this.httpMethod = httpMethod;
		this.urlValue = urlValue;
		this.display = display;
		this.imgCount = imgCount;
		this.state = state;
		this.createTime = createTime;
		this.uid = uid;
		this.title = title;
		this.imgFile = imgFile;
	}

}
