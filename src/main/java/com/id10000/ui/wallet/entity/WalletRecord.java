/*
 * Wallet record that can travel inside an Android Parcel: writeToParcel writes eight fields and
 * CREATOR reads them back in the same order into a new instance.
 */
package com.id10000.ui.wallet.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

public class WalletRecord implements android.os.Parcelable {
    public String uid;
    public String name;
    public String header;
    public String hdurl;
    public float money;
    public int luck;
    public long time;
    public String lname;
    /**
     * Neither description nor ishead is written to the parcel, so an unparcelled copy has
     * description null and ishead false.
     */
    public SpannableStringBuilder description;
    public boolean ishead;//是否是头像红色背景


    public static final Creator<WalletRecord> CREATOR = new Creator<WalletRecord>() {

        /**
         * 反序列化
         */

        @Override
        public WalletRecord createFromParcel(Parcel source) {
            // The read order must match writeToParcel exactly (uid, name, header, hdurl, money,
            // luck, time, lname); changing one side alone shifts every later value into the wrong
            // field.
            WalletRecord record = new WalletRecord();
            record.uid = source.readString();
            record.name = source.readString();
            record.header = source.readString();
            record.hdurl = source.readString();
            record.money = source.readFloat();
            record.luck = source.readInt();
            record.time = source.readLong();
            record.lname = source.readString();
            return record;
        }

        // 数组转换类
        @Override
        public WalletRecord[] newArray(int size) {
            return new WalletRecord[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special objects such as file descriptors.
        return 0;
    }


    /**
     * 序列化
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(header);
        dest.writeString(hdurl);
        dest.writeFloat(money);
        dest.writeInt(luck);
        dest.writeLong(time);
        dest.writeString(lname);
    }

}
