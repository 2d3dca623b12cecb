package com.id10000.ui.friendlist.entity;

/**
 * 好友在线状态实体类，按fid保存在PhoneApplication的friendIsonlineMap中
 */
public class FriendIsonlineEntity {

	private String fid;// 好友id
	private int isonline;// 在线状态
	private String platform;// 登录平台

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public int getIsonline() {
		return isonline;
	}

	public void setIsonline(int isonline) {
		this.isonline = isonline;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}
}
