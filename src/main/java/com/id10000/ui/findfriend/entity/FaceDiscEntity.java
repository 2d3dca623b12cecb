/*
 * A plain holder with public fields that Android's Parcelable mechanism flattens and rebuilds.
 * writeToParcel writes the fields in one fixed order and CREATOR reads them back in the same order
 * and with the same types; the two must stay aligned, since a single mismatch shifts every later
 * read. describeContents returns 0 because no file descriptors are written.
 */
package com.id10000.ui.findfriend.entity;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * ClassName 面对面扫描返回的数据
 */
public class FaceDiscEntity implements Parcelable {

	public String admin; // 讨论组管理员id
	public int age;
	public long country;
	public int endtime; // 讨论组关闭时间
	public int gender;
	public String hdurl;
	public String header;
	public int id;
	public String name;
	public String num; // 讨论组人数
	public int state;
	public String uid; // 当前用户id
	public String disc_id; /* 当前讨论组id */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(admin);
		dest.writeInt(age);
		dest.writeLong(country);
		dest.writeInt(endtime);
		dest.writeInt(gender);
		dest.writeString(hdurl);
		dest.writeString(header);
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(num);
		dest.writeInt(state);
		dest.writeString(uid);
		dest.writeString(disc_id);
	}

	/**
	 * Creates an entity with the no-argument constructor and fills it in write order; a string
	 * written as null reads back as null.
	 */
	public static final Parcelable.Creator<FaceDiscEntity> CREATOR = new Parcelable.Creator<FaceDiscEntity>() {

		@Override
		public FaceDiscEntity createFromParcel(Parcel source) {
			FaceDiscEntity entity = new FaceDiscEntity();
			entity.admin = source.readString();
			entity.age = source.readInt();
			entity.country = source.readLong();
			entity.endtime = source.readInt();
			entity.gender = source.readInt();
			entity.hdurl = source.readString();
			entity.header = source.readString();
			entity.id = source.readInt();
			entity.name = source.readString();
			entity.num = source.readString();
			entity.state = source.readInt();
			entity.uid = source.readString();
			entity.disc_id = source.readString();
			return entity;
		}

		@Override
		public FaceDiscEntity[] newArray(int size) {
			return new FaceDiscEntity[size];
		}

	};
}
