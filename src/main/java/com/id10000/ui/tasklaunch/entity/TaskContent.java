/*
 * Parcelable record for one item of task content. In the launch screen, type 3 entries describe a
 * local file (path in content, name without extension, size in bytes), and a type 0 entry is the
 * list's trailing entry. writeToParcel and CREATOR must handle the fields in the same order.
 */
package com.id10000.ui.tasklaunch.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskContent implements Parcelable {
	
	public int type;
	public String content;
	public String filename;
	public long filesize;
	public long audiotime;
	public String netpath;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// The order here must match createFromParcel exactly, since a Parcel is read back
		// sequentially.
		dest.writeInt(type);
		dest.writeString(content);
		dest.writeString(filename);
		dest.writeLong(filesize);
		dest.writeLong(audiotime);
		dest.writeString(netpath);
	}
	
	public static final Parcelable.Creator<TaskContent> CREATOR = new Parcelable.Creator<TaskContent>() {
		@Override
		public TaskContent createFromParcel(Parcel source) {
			TaskContent tc = new TaskContent();
			tc.type = source.readInt();
			tc.content = source.readString();
			tc.filename = source.readString();
			tc.filesize = source.readLong();
			tc.audiotime = source.readLong();
			tc.netpath = source.readString();
			return tc;
		}
		@Override
		public TaskContent[] newArray(int size) {
			return new TaskContent[size];
		}
	};

}
