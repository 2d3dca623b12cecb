/*
 * Maps one user row to the userTB table through afinal annotations. Every field is a column except
 * serialVersionUID and needflush, which are marked @Transient. The class only stores values: its
 * getters and setters read and write the fields directly with no checks, so null strings, empty
 * strings and int codes outside their documented ranges pass through unchanged. Several values
 * that look numeric, such as gender, birthday and tel, are held as Strings and keep exactly the
 * text they were given.
 */
package com.id10000.db.entity;

import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.annotation.sqlite.Transient;

import java.io.Serializable;

/**
 * afinal takes the table name from this annotation, so renaming the class leaves the table
 * unchanged, while changing this name points every load and save of the class at another table.
 */
@Table(name = "userTB")
public class UserEntity implements Serializable {
	/**
	 * 实体类默认序列化
	 */
	@Transient
	private static final long serialVersionUID = 1L;
	// 本地ID
	private long id;
	// 服务器返回 业务ID 保存数据类型
	private String uid;
	// 服务器返回 密码 保存数据类型
	private String password;
	// 登陆时间
	private long logintime;
	// 用户自己的头像
	private String header;
	// 用户高清头像
	private String hdurl;
	// 用户的昵称
	private String nickname;
	// 用户的个性签名
	private String sign;
	// 性别 保存数据类型
	private String gender;
	// 保存数据类型的 生日
	private String birthday;
	// 企业ID
	private long coid;
	// 所属部门ID
	private long branchid;
	// 成长值
	private long growth;
	// 主界面
	private int mainPageIndex;
	// 内存上传状态 public Enum flag
	private int access;
	// 公司认证状态 0未申请 1申请中 2申请通过 3申请失败
	private int csright;
	// 联系方式 电话， 邮箱，地址etc
	private String track;
	// 用户状态 Offline = 1, Online = 2,Invisibility = 3
	private int onlinestatus;

	// 已讨论组id和最后一条数据库id
	private String cst;
	// 上次更新的最后一条消息数据的ID
	private int mst;
	// 是否需要刷新
	@Transient
	private boolean needflush = false;
	// 是否手机登陆
	private boolean phoneLogin;

	/**
	 * Phone number held as text, so leading zeros and a plus sign are kept as they were entered.
	 */
	private String tel;
	// 锁屏密码
	private String pswlock;
	// 锁屏密码样式(类型)
	private int pswlock_type;
	// 是否开启锁屏
	private boolean ispswlock;
	// 我的公告
	// MessageMine,Favorites,Album,Posts,Circle
	private String minepublic;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getLogintime() {
		return logintime;
	}

	public void setLogintime(long logintime) {
		this.logintime = logintime;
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public long getCoid() {
		return coid;
	}

	public void setCoid(long coid) {
		this.coid = coid;
	}

	public int getMainPageIndex() {
		return mainPageIndex;
	}

	public void setMainPageIndex(int mainPageIndex) {
		this.mainPageIndex = mainPageIndex;
	}

	public long getBranchid() {
		return branchid;
	}

	public void setBranchid(long branchid) {
		this.branchid = branchid;
	}

	public long getGrowth() {
		return growth;
	}

	public void setGrowth(long growth) {
		this.growth = growth;
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}

	/**
	 * Returns the stored code as is; a value outside 0 to 3 is neither rejected nor mapped to a
	 * default.
	 */
	public int getCsright() {
		return csright;
	}

	public void setCsright(int csright) {
		this.csright = csright;
	}

	/**
	 * Returns the raw int; nothing here restricts it to the three listed statuses, and a fresh
	 * object holds 0.
	 */
	public int getOnlinestatus() {
		return onlinestatus;
	}

	public void setOnlinestatus(int onlinestatus) {
		this.onlinestatus = onlinestatus;
	}

	public int getMst() {
		return mst;
	}

	public void setMst(int mst) {
		this.mst = mst;
	}

	/**
	 * needflush is not a column, so an entity read back from the table starts with false whatever
	 * was set before it was saved.
	 */
	public boolean isNeedflush() {
		return needflush;
	}

	public void setNeedflush(boolean needflush) {
		this.needflush = needflush;
	}

	/**
	 * Returned as the single stored string; splitting it into group ids and message ids is left to
	 * the callers.
	 */
	public String getCst() {
		return cst;
	}

	public void setCst(String cst) {
		this.cst = cst;
	}

	public boolean isIspswlock() {
		return ispswlock;
	}

	public void setIspswlock(boolean ispswlock) {
		this.ispswlock = ispswlock;
	}

	public int getPswlock_type() {
		return pswlock_type;
	}

	public void setPswlock_type(int pswlock_type) {
		this.pswlock_type = pswlock_type;
	}

	public String getPswlock() {
		return pswlock;
	}

	public void setPswlock(String pswlock) {
		this.pswlock = pswlock;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public boolean isPhoneLogin() {
		return phoneLogin;
	}

	public void setPhoneLogin(boolean phoneLogin) {
		this.phoneLogin = phoneLogin;
	}

	/**
	 * One string holds all the listed sections; how their names are joined inside it is decided by
	 * the code that writes it.
	 */
	public String getMinepublic() {
		return minepublic;
	}

	public void setMinepublic(String minepublic) {
		this.minepublic = minepublic;
	}

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}
}
