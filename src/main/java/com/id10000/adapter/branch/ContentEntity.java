/*
 * Plain data for one contact row: id, name, avatar, online status code, platform, admin level and
 * signature.
 */
package com.id10000.adapter.branch;

public class ContentEntity {
	public String fid;
	public String name;
	public String spelling;
	public String head;
	public String type;
	public boolean isPC;//是否pc端
	public int isonline;
	public int admin;
	public String platform;
	public String hdurl;
	public String sign;
}
