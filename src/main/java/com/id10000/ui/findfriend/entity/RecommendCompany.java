/*
 * Holds one company entry in public fields and flattens it to a Parcel and back. writeToParcel and
 * CREATOR handle the same eleven fields in the same order and with the same types; a field added
 * must be inserted at the same position in both, or every later read is shifted.
 */
package com.id10000.ui.findfriend.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ClassName 推荐公司实体类
 */
public class RecommendCompany implements Parcelable {

	public long id;
	public long coid;
	public String logo;
	public String coname;
	public String producekey;
	public int trade;
	public long cocity;
	public String cophone;
	public String coaddr;
	public String copage;
	public String auth_state;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(coid);
		dest.writeString(logo);
		dest.writeString(coname);
		dest.writeString(producekey);
		dest.writeInt(trade);
		dest.writeLong(cocity);
		dest.writeString(cophone);
		dest.writeString(coaddr);
		dest.writeString(copage);
		dest.writeString(auth_state);
	}

	/**
	 * Creates an empty entity and reads the fields in write order; a string written as null comes
	 * back as null.
	 */
	public static final Parcelable.Creator<RecommendCompany> CREATOR = new Parcelable.Creator<RecommendCompany>() {
		@Override
		public RecommendCompany createFromParcel(Parcel source) {
			RecommendCompany entity = new RecommendCompany();
			entity.id = source.readLong();
			entity.coid = source.readLong();
			entity.logo = source.readString();
			entity.coname = source.readString();
			entity.producekey = source.readString();
			entity.trade = source.readInt();
			entity.cocity = source.readLong();
			entity.cophone = source.readString();
			entity.coaddr = source.readString();
			entity.copage = source.readString();
			entity.auth_state = source.readString();
			return entity;
		}

		@Override
		public RecommendCompany[] newArray(int size) {
			return new RecommendCompany[size];
		}
	};
}
