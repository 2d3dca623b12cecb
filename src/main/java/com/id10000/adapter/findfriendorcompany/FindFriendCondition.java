/*
 * Holds the criteria for a friend search and is Serializable, so the whole set can be written out
 * as one object. The constructor fills a default for every filter, and setSearchString routes
 * typed text to either the ID field or the name field.
 */
package com.id10000.adapter.findfriendorcompany;

import android.text.TextUtils;

import com.id10000.db.entity.RegionsEntity;

import java.io.Serializable;

public class FindFriendCondition implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String		GENDER_FEMALE	= "女";
	public static final String		GENDER_MALE		= "男";
	public static final String		GENDER_NONE		= "不限";
	public static final String		AGE16			= "16-22岁";
	public static final String		AGE23			= "23-30岁";
	public static final String		AGE31			= "31-40岁";
	public static final String		AGE41			= "41岁以上";
	public static final String		AGE_NONE		= "不限";
	public static final String		STATUS_ONLINE	= "在线";
	public static final String		STATUS_NONE		= "不限";

	public static final String		COUNTRY_NONE	= "不限";

	public String					name;
	public String					uid;				// 纯数字搜索串时为ID，否则为null

	public String					gender;				// 女 男 不限
	public String					age;				// 16-22岁 23-30岁 31-40岁 41岁以上 不限
	public RegionsEntity			country;
	/**
	 * Starts as the same object as country, so edits made through either field affect both until
	 * one of them is reassigned.
	 */
	public RegionsEntity			oldcountry;
	public String					status;				// 在线 不限

	/**
	 * Defaults are female, age 16-22, online, and a province region holding one city as its only
	 * child, so region text built from country shows two levels.
	 */
	public FindFriendCondition() {
		gender = GENDER_FEMALE;
		age = AGE16;
		RegionsEntity province = new RegionsEntity();
		province.setRegion("安徽");
		province.setCode1(17039360L);
		province.setCode("0x01040000");
		RegionsEntity cocity = new RegionsEntity();
		cocity.setRegion("合肥");
		cocity.setCode1(17039616L);
		cocity.setCode("0x01040100");
		province.regions.add(cocity);
		country = province;
		oldcountry = province;
		status = STATUS_ONLINE;
		
	}

	public void setSearchString(String str) {
		// Digits-only text becomes the ID and clears the name; anything else does the reverse, so
		// "10086" sets uid while "tom1" sets name.
		if (TextUtils.isDigitsOnly(str)) {
			uid = str;
			name = null;
		}
		else {
			uid = null;
			name = str;
		}
	}

}
