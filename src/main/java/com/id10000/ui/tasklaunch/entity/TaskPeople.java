/*
 * Parcelable record for one task participant, holding flags, a type, an identifier, display fields
 * and two float amounts. The two booleans are written as ints 1 or 0, because only ints are
 * written here. The creator reads every field back in the same order it was written, so adding a
 * field means changing both methods.
 */
package com.id10000.ui.tasklaunch.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskPeople implements Parcelable {

	public boolean isadd = false;
	public boolean isdelete = false;
	public int type; // 参与人类型
	public String uid;
	public String name;
	public String header;
	public String hdurl;
	public float jmoney;
	public float fmoney;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// Booleans become 1 or 0. The reader treats anything other than 1 as false.
		dest.writeInt(isadd?1:0);
		dest.writeInt(isdelete?1:0);
		dest.writeInt(type);
		dest.writeString(uid);
		dest.writeString(name);
		dest.writeString(header);
		dest.writeString(hdurl);
		dest.writeFloat(jmoney);
		dest.writeFloat(fmoney);
	}
	public static final Parcelable.Creator<TaskPeople> CREATOR = new Parcelable.Creator<TaskPeople>() {
		@Override
		public TaskPeople createFromParcel(Parcel source) {
			TaskPeople tc = new TaskPeople();
			// The read order must mirror writeToParcel field for field.
			tc.isadd = (source.readInt() == 1);
			tc.isdelete = (source.readInt() == 1);
			tc.type = source.readInt();
			tc.uid = source.readString();
			tc.name = source.readString();
			tc.header = source.readString();
			tc.hdurl = source.readString();
			tc.jmoney = source.readFloat();
			tc.fmoney = source.readFloat();
			return tc;
		}
		@Override
		public TaskPeople[] newArray(int size) {
			return new TaskPeople[size];
		}
	};
	
}
