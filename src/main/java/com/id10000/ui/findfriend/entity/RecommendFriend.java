/*
 * Holds one recommended user in public fields and flattens it to a Parcel and back. writeToParcel
 * and CREATOR walk the same eighteen fields in the same order and with the same types, with
 * countryString last in both; a field inserted in only one of them shifts every later read.
 */
package com.id10000.ui.findfriend.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ClassName 推荐好友实体类
 */
public class RecommendFriend implements Parcelable {

	public String fid;
	public String coid;
	public String coname;
	public String header;
	public String hdurl;
	public String nickname;
	public int growthcount;
	public int csright;
	public int gender;
	public int age;
	public long country;
	public long oldcountry;
	public String birthday;
	public String mobile;
	public String isonline;
	public String stats;//是否被邀请
	public String stats1;//0陌生人 1好友 3自己

	/**
	 * Stored separately from the numeric country; nothing here keeps the two in step.
	 */
	public String countryString;
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here defines the parcel layout that createFromParcel reads back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fid);
		dest.writeString(coid);
		dest.writeString(coname);
		dest.writeString(header);
		dest.writeString(hdurl);
		dest.writeString(nickname);
		dest.writeInt(growthcount);
		dest.writeInt(csright);
		dest.writeInt(gender);
		dest.writeInt(age);
		dest.writeLong(country);
		dest.writeLong(oldcountry);
		dest.writeString(birthday);
		dest.writeString(mobile);
		dest.writeString(isonline);
		dest.writeString(stats);
		dest.writeString(stats1);
		dest.writeString(countryString);
	}

	/**
	 * Creates an empty entity and fills it in write order; a string written as null reads back as
	 * null.
	 */
	public static final Parcelable.Creator<RecommendFriend> CREATOR = new Parcelable.Creator<RecommendFriend>() {
		@Override
		public RecommendFriend createFromParcel(Parcel source) {
			RecommendFriend entity = new RecommendFriend();
			entity.fid = source.readString();
			entity.coid = source.readString();
			entity.coname = source.readString();
			entity.header = source.readString();
			entity.hdurl = source.readString();
			entity.nickname = source.readString();
			entity.growthcount = source.readInt();
			entity.csright = source.readInt();
			entity.gender = source.readInt();
			entity.age = source.readInt();
			entity.country = source.readLong();
			entity.oldcountry = source.readLong();
			entity.birthday = source.readString();
			entity.mobile = source.readString();
			entity.isonline = source.readString();
			entity.stats = source.readString();
			entity.stats1 = source.readString();
			entity.countryString = source.readString();
			return entity;
		}

		@Override
		public RecommendFriend[] newArray(int size) {
			return new RecommendFriend[size];
		}
	};
}
