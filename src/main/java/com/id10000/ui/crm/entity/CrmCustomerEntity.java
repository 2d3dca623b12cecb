package com.id10000.ui.crm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * CRM 客户、商机或合同列表中的一条，由接口返回的 json 转成。
 * level 是客户级别 id，tageid 是销售阶段 id，0 表示未设置；create_time 是秒数。
 * levelTitle、createrName、content 不在 json 里，由列表页按级别表和好友名补上。
 */
public class CrmCustomerEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int cid; // 所属客户 id（商机、合同）
	private String uid; // 负责人
	private String name;
	private String cname; // 客户名称
	private String mobile;
	private String birthday;
	private String money;
	private String not_back_money; // 待回款
	private int level;
	private int tageid;
	private String create_uid;
	private long create_time;
	private String url;
	private List<CustomSimpleEntity> touch_list; // 联系人
	private String levelTitle;
	private String createrName;
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getNot_back_money() {
		return not_back_money;
	}

	public void setNot_back_money(String not_back_money) {
		this.not_back_money = not_back_money;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getTageid() {
		return tageid;
	}

	public void setTageid(int tageid) {
		this.tageid = tageid;
	}

	public String getCreate_uid() {
		return create_uid;
	}

	public void setCreate_uid(String create_uid) {
		this.create_uid = create_uid;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<CustomSimpleEntity> getTouch_list() {
		return touch_list;
	}

	public void setTouch_list(List<CustomSimpleEntity> touch_list) {
		this.touch_list = touch_list;
	}

	public String getLevelTitle() {
		return levelTitle;
	}

	public void setLevelTitle(String levelTitle) {
		this.levelTitle = levelTitle;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
