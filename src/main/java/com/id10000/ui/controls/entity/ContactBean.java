package com.id10000.ui.controls.entity;

import com.id10000.db.entity.GroupEntity;

import java.io.Serializable;

/**
 * 手机通讯录联系人
 */
public class ContactBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int contactId;// 联系人id
	private String desplayName;// 显示名
	private String phoneNum;// 电话号码
	private String sortKey;// 排序键
	private Long photoId;// 头像id
	private String lookUpKey;
	private int sort;// -1不是好友，1是好友
	private String uid;// 当前用户id
	private String fid;// 好友id
	private String header;// 系统头像
	private String hdurl;// 自定义头像地址
	private String spelling;// 全拼
	private String fpinyin;// 首字母
	private GroupEntity groupEntity;// 分组标题行

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getDesplayName() {
		return desplayName;
	}

	public void setDesplayName(String desplayName) {
		this.desplayName = desplayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public Long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(Long photoId) {
		this.photoId = photoId;
	}

	public String getLookUpKey() {
		return lookUpKey;
	}

	public void setLookUpKey(String lookUpKey) {
		this.lookUpKey = lookUpKey;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getHdurl() {
		return hdurl;
	}

	public void setHdurl(String hdurl) {
		this.hdurl = hdurl;
	}

	public String getSpelling() {
		return spelling;
	}

	public void setSpelling(String spelling) {
		this.spelling = spelling;
	}

	public String getFpinyin() {
		return fpinyin;
	}

	public void setFpinyin(String fpinyin) {
		this.fpinyin = fpinyin;
	}

	public GroupEntity getGroupEntity() {
		return groupEntity;
	}

	public void setGroupEntity(GroupEntity groupEntity) {
		this.groupEntity = groupEntity;
	}
}
