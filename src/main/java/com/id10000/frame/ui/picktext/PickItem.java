package com.id10000.frame.ui.picktext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选择框里的一项：id 和显示的标题。可放进 Bundle 传给 PickTextDialogFragment。
 */
public class PickItem implements Parcelable {

	private String id;
	private String title;

	public PickItem() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
	}

	public static final Parcelable.Creator<PickItem> CREATOR = new Parcelable.Creator<PickItem>() {
		@Override
		public PickItem createFromParcel(Parcel source) {
			PickItem item = new PickItem();
			item.id = source.readString();
			item.title = source.readString();
			return item;
		}

		@Override
		public PickItem[] newArray(int size) {
			return new PickItem[size];
		}
	};
}
