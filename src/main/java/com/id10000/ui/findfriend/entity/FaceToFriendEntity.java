/*
 * Holds one user entry in public fields, flattened to a Parcel and rebuilt from it in one fixed
 * field order. It also extends Observable: isFriend is private and changes only through
 * setIsFriend, which stores the new value and notifies registered observers only when the value
 * actually differs. The write and read sides stay in step, with isFriend last in both.
 */
package com.id10000.ui.findfriend.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Observable;

public class FaceToFriendEntity  extends Observable implements Parcelable {

	public String ctime; // 创建时间
	public int gender; // 性别
	public String hdurl;//用户头像大图
	public String header;//用户头像
	public String id;//圈ID
	public double lat;//纬度
	public double lon;//经度
	public String name;//用户昵称
	public String uid;//用户ID
	public int state;//状态   0：该圈在查询范围外，不显示；1：该圈已在用户股中，需要显示；
						//2：该圈已被用户设置不在圈子中显示，也需要显示，但是不能被收入圈子中
	public long fgid; //股id    当state==1时，fgid有值，否则为0
	public String fmarkName;  //  股名称   当state==1时，有值
	public String age;
	public long country;
	public String countryStr;
	/**
	 * Kept private so every change passes through setIsFriend and can reach observers; it starts
	 * as 0.
	 */
	private int isFriend; //1 好友 ， 0 非好友
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ctime);
		dest.writeInt(gender);
		dest.writeString(hdurl);
		dest.writeString(header);
		dest.writeString(id);
		dest.writeDouble(lat);
		dest.writeDouble(lon);
		dest.writeString(name);
		dest.writeString(uid);
		dest.writeInt(state);
		dest.writeLong(fgid);
		dest.writeString(fmarkName);
		dest.writeString(age);
		dest.writeLong(country);
		dest.writeString(countryStr);
		dest.writeInt(isFriend);
	}
	
	public static final Parcelable.Creator<FaceToFriendEntity> CREATOR = new Parcelable.Creator<FaceToFriendEntity>() {
		@Override
		public FaceToFriendEntity createFromParcel(Parcel source) {
			FaceToFriendEntity entity = new FaceToFriendEntity();
			entity.ctime = source.readString();
			entity.gender = source.readInt();
			entity.hdurl = source.readString();
			entity.header = source.readString();
			entity.id = source.readString();
			entity.lat = source.readDouble();
			entity.lon = source.readDouble();
			entity.name = source.readString();
			entity.uid = source.readString();
			entity.state = source.readInt();
			entity.fgid = source.readLong();
			entity.fmarkName = source.readString();
			entity.age = source.readString();
			entity.country = source.readLong();
			entity.countryStr = source.readString();
			// This goes through the setter, but the entity was just created and has no observers
			// yet, so it only stores the value.
			entity.setIsFriend(source.readInt());
			return entity;
		}

		@Override
		public FaceToFriendEntity[] newArray(int size) {
			return new FaceToFriendEntity[size];
		}
	};
	
	/**
	 * setChanged must come first, because Observable.notifyObservers does nothing unless the
	 * changed flag is set, and the flag is cleared by the notification.
	 */
	private void notifyStateChange(){
		setChanged();
		notifyObservers();
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		// Observers are notified only on an actual change, after the new value is stored, so
		// getIsFriend returns the new value during the notification.
		if(this.isFriend != isFriend){
			this.isFriend = isFriend;
			notifyStateChange();
		}
	}
}
