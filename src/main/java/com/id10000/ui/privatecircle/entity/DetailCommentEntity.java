/*
 * Carries a comment to send as a Parcelable so it can travel in an Intent or Bundle. It holds the
 * replied-to comment id and fid, the text, and a tag string.
 */
package com.id10000.ui.privatecircle.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailCommentEntity implements Parcelable {
	private String pCommentId;// 被回复者的ID
	private String fid;// 被回复者的fid
	private String sendContent;// 发送的文字
	private String strparam;// 标识
	

	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pCommentId);
		dest.writeString(fid);
		dest.writeString(sendContent);
		dest.writeString(strparam);
	}

	public static final Parcelable.Creator<DetailCommentEntity> CREATOR = new Creator<DetailCommentEntity>() {

		@Override
		public DetailCommentEntity[] newArray(int size) {
			return new DetailCommentEntity[size];
		}

		@Override
		public DetailCommentEntity createFromParcel(Parcel source) {
			// Null strings round-trip as null, since writeString and readString both keep null.
			DetailCommentEntity at = new DetailCommentEntity();
			at.pCommentId = source.readString();
			at.fid = source.readString();
			at.sendContent = source.readString();
			at.strparam = source.readString();
			return at;
		}
	};

	public String getpCommentId() {
		return pCommentId;
	}

	public void setpCommentId(String pCommentId) {
		this.pCommentId = pCommentId;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getSendContent() {
		return sendContent;
	}

	public void setSendContent(String sendContent) {
		this.sendContent = sendContent;
	}

	public String getStrparam() {
		return strparam;
	}

	public void setStrparam(String strparam) {
		this.strparam = strparam;
	}

}
