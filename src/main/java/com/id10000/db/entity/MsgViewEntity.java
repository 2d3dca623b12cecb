/*
 * Holds one row of msg_viewTB and lets it move between Android components as a Parcelable. The row
 * carries ids, counters, an online flag, a name, content, a time and a state. writeToParcel and
 * CREATOR.createFromParcel form a pair: both handle the same seventeen fields, in the same order
 * and with the same types. The two @Transient fields, contentSpanner and timeString, are neither
 * stored nor parcelled, so they are null in any copy rebuilt from a Parcel.
 */
package com.id10000.db.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import com.id10000.frame.afinal.annotation.sqlite.Index;
import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.annotation.sqlite.Transient;

@Table(name = "msg_viewTB")
public class MsgViewEntity implements Parcelable {

    private long id;
    private int sort;
    @Index
    private int msgid;
    private int unview;
    private int unview2;
    private int unview3;
    private int isonline;
    private String type;
    @Index
    private long time;
    private String uid;    //用户的id
    private String fid;
    private String head;
    private String hdurl;
    private String name;
    private String content;
    private int state;

    private String guid;
    @Transient
    private Spanned contentSpanner;
    @Transient
    private String timeString;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getHdurl() {
        return hdurl;
    }

    public void setHdurl(String hdurl) {
        this.hdurl = hdurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUnview() {
        return unview;
    }

    public void setUnview(int unview) {
        this.unview = unview;
    }

    public int getUnview2() {
        return unview2;
    }

    public void setUnview2(int unview2) {
        this.unview2 = unview2;
    }

    public Spanned getContentSpanner() {
        return contentSpanner;
    }

    public void setContentSpanner(Spanned contentSpanner) {
        this.contentSpanner = contentSpanner;
    }

    public int getMsgid() {
        return msgid;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }

    public int getIsonline() {
        return isonline;
    }

    public void setIsonline(int isonline) {
        this.isonline = isonline;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public int getUnview3() {
        return unview3;
    }

    public void setUnview3(int unview3) {
        this.unview3 = unview3;
    }

    /**
     * Returns 0 because the parcel holds only longs, ints and strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that createFromParcel reads back one for one; the flags
     * argument arg1 is ignored. Example: id goes first as a long, then uid, fid and type as
     * strings, then msgid as an int. A new field has to go in at the same position in both
     * methods, otherwise every later read lands on the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeLong(id);
        dest.writeString(uid);
        dest.writeString(fid);
        dest.writeString(type);
        dest.writeInt(msgid);
        dest.writeString(head);
        dest.writeString(hdurl);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeLong(time);
        dest.writeInt(isonline);
        dest.writeInt(unview);
        dest.writeInt(unview2);
        dest.writeInt(unview3);
        dest.writeInt(state);
        dest.writeString(guid);
        dest.writeInt(sort);
    }

    /**
     * Android finds this public static final field by the name CREATOR when rebuilding a
     * MsgViewEntity from a Parcel, so its name and modifiers have to stay as they are.
     */
    public static final Parcelable.Creator<MsgViewEntity> CREATOR = new Parcelable.Creator<MsgViewEntity>() {

        @Override
        public MsgViewEntity createFromParcel(Parcel source) {
            // Each read below mirrors one write in writeToParcel, in the same sequence and type.
            // Fields that were never written keep their defaults.
            MsgViewEntity msgViewEntity = new MsgViewEntity();
            msgViewEntity.setId(source.readLong());
            msgViewEntity.setUid(source.readString());
            msgViewEntity.setFid(source.readString());
            msgViewEntity.setType(source.readString());
            msgViewEntity.setMsgid(source.readInt());
            msgViewEntity.setHead(source.readString());
            msgViewEntity.setHdurl(source.readString());
            msgViewEntity.setName(source.readString());
            msgViewEntity.setContent(source.readString());
            msgViewEntity.setTime(source.readLong());
            msgViewEntity.setIsonline(source.readInt());
            msgViewEntity.setUnview(source.readInt());
            msgViewEntity.setUnview2(source.readInt());
            msgViewEntity.setUnview3(source.readInt());
            msgViewEntity.setState(source.readInt());
            msgViewEntity.setGuid(source.readString());
            msgViewEntity.setSort(source.readInt());
            return msgViewEntity;
        }

        // Returns a typed array of the requested size whose entries are all null, used when an
        // array of these objects is unparcelled.
        @Override
        public MsgViewEntity[] newArray(int size) {
            return new MsgViewEntity[size];
        }

    };
}
