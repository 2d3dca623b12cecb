/*
 * Holds one discussion entry: every field is public and also has a plain getter and setter, so
 * both access paths see the same value. The entry is flattened to a Parcel and rebuilt by CREATOR;
 * the parcel order follows the declaration order, except that countryString and tradeString are
 * written last, after tab, and read last as well. Keeping those two sequences identical in order
 * and type is what makes a parcelled entry come back intact.
 */
package com.id10000.ui.findfriend.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推荐讨论组实体类
 */
public class RecommendDiscussion implements Parcelable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 讨论组ID
	 */
	public long id;

	/**
	 * 主题
	 */
	public String topic;

	/**
	 * 成员数
	 */
	public int size;

	/**
	 * 讨论组创建人id
	 */
	public String uid;

	/**
	 * 讨论组头像
	 */
	public String header;

	/**
	 * 讨论组创建时间
	 */
	public long create_time;

	/**
	 * 是否读过这个讨论组
	 */
	public String read_record_type;

	/**
	 * 是否被邀请过
	 */
	public int is_invite;

	/**
	 * 讨论组中自己的名片
	 */
	public String editname;
	
	/**
	 * 讨论组国家
	 */
	public long country;
	
	/**
	 * 讨论组的国家
	 */
	public String countryString ;
	
	/**
	 * 讨论组的行业
	 */
	public String tradeString ;
	
	/**
	 * 讨论组是否对外公开 （0：不公开  1：公开）
	 */
	public int open;
	
	/**
	 * 讨论组的点赞数
	 */
	public int up;
	
	/**
	 * 是否已经点赞（0：未点赞 1：已点赞）
	 */
	public int stop;
	
	/**
	 * 行业
	 */
	public int trade;
	
	/**
	 * 讨论组id
	 */
	public String disc_id;
	
	/**
	 * 讨论组头像大图
	 */
	public String hdurl;
	
	/**
	 * 讨论组描述
	 */
	public String text;
	
	/**
	 * 讨论组标签
	 */
	public String tab;
	

	/**
	 * The accessors store and return the public fields as they are; no setter checks ranges or
	 * nulls, so the documented 0/1 flag values are not enforced.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public String getRead_record_type() {
		return read_record_type;
	}

	public void setRead_record_type(String read_record_type) {
		this.read_record_type = read_record_type;
	}

	public int getIs_invite() {
		return is_invite;
	}

	public void setIs_invite(int is_invite) {
		this.is_invite = is_invite;
	}

	public String getEditname() {
		return editname;
	}

	public void setEditname(String editname) {
		this.editname = editname;
	}
	
	/**
	 * country and countryString are stored separately; setting one never updates the other.
	 */
	public long getCountry() {
		return country;
	}

	public void setCountry(long country) {
		this.country = country;
	}
	

	public String getCountryString() {
		return countryString;
	}

	public void setCountryString(String countryString) {
		this.countryString = countryString;
	}
	
	/**
	 * tradeString is likewise independent of the int trade field.
	 */
	public String getTradeString() {
		return tradeString;
	}

	public void setTradeString(String tradeString) {
		this.tradeString = tradeString;
	}
	
	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}
	
	public int getUp() {
		return up;
	}

	public void setUp(int up) {
		this.up = up;
	}

	public int getStop() {
		return stop;
	}

	public void setStop(int stop) {
		this.stop = stop;
	}

	public int getTrade() {
		return trade;
	}

	public void setTrade(int trade) {
		this.trade = trade;
	}

	public String getDisc_id() {
		return disc_id;
	}

	public void setDisc_id(String disc_id) {
		this.disc_id = disc_id;
	}

	public String getHdurl() {
		return hdurl;
	}

	public void setHdurl(String hdurl) {
		this.hdurl = hdurl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public String getTab() {
		return tab;
	}

	public void setTab(String tab) {
		this.tab = tab;
	}

	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in this exact order; createFromParcel must read the same types in the same
		// sequence.
		dest.writeLong(id);
        dest.writeString(topic);
        dest.writeInt(size);
        dest.writeString(uid);
        dest.writeString(header);
        dest.writeLong(create_time);
        dest.writeString(read_record_type);
        dest.writeInt(is_invite);
        dest.writeString(editname);
        dest.writeLong(country);
        dest.writeInt(open);
        dest.writeInt(up);
        dest.writeInt(stop);
        dest.writeInt(trade);
        dest.writeString(disc_id);
        dest.writeString(hdurl);
        dest.writeString(text);
        dest.writeString(tab);
        // The two display strings go last, after tab, not where they are declared; the reader
        // takes them last too.
        dest.writeString(countryString);
        dest.writeString(tradeString);
	}
	
	
	/**
	 * Creates an empty entry and fills it in write order; a string written as null reads back as
	 * null.
	 */
	public static final Parcelable.Creator<RecommendDiscussion> CREATOR = new Parcelable.Creator<RecommendDiscussion>() {
		@Override
		public RecommendDiscussion createFromParcel(Parcel source) {
			RecommendDiscussion entity = new RecommendDiscussion();
			entity.id = source.readLong();
			entity.topic = source.readString();
			entity.size = source.readInt();
			entity.uid = source.readString();
			entity.header = source.readString();
			entity.create_time = source.readLong();
			entity.read_record_type = source.readString();
			entity.is_invite = source.readInt();
			entity.editname = source.readString();
			entity.country = source.readLong();
			entity.open = source.readInt();
			entity.up = source.readInt();
			entity.stop = source.readInt();
			entity.trade = source.readInt();
			entity.disc_id = source.readString();
			entity.hdurl = source.readString();
			entity.text = source.readString();
			entity.tab = source.readString();
			// Read last to match their position at the end of writeToParcel.
			entity.countryString = source.readString();
			entity.tradeString = source.readString();
			return entity;
		}

		@Override
		public RecommendDiscussion[] newArray(int size) {
			return new RecommendDiscussion[size];
		}
	};

}
