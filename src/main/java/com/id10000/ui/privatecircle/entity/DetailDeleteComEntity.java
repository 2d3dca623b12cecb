package com.id10000.ui.privatecircle.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 详情页删除的评论，返回给圈子列表同步删除。child_id 为空表示删除一级评论
 */
public class DetailDeleteComEntity implements Parcelable {
	private String id;// 评论ID
	private String weibo_id;// 微博ID
	private String child_id;// 二级评论ID

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(weibo_id);
		dest.writeString(child_id);
	}

	public static final Parcelable.Creator<DetailDeleteComEntity> CREATOR = new Creator<DetailDeleteComEntity>() {

		@Override
		public DetailDeleteComEntity[] newArray(int size) {
			return new DetailDeleteComEntity[size];
		}

		@Override
		public DetailDeleteComEntity createFromParcel(Parcel source) {
			DetailDeleteComEntity entity = new DetailDeleteComEntity();
			entity.id = source.readString();
			entity.weibo_id = source.readString();
			entity.child_id = source.readString();
			return entity;
		}
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWeibo_id() {
		return weibo_id;
	}

	public void setWeibo_id(String weibo_id) {
		this.weibo_id = weibo_id;
	}

	public String getChild_id() {
		return child_id;
	}

	public void setChild_id(String child_id) {
		this.child_id = child_id;
	}
}
