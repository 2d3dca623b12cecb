package com.id10000.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.id10000.frame.afinal.annotation.sqlite.Index;
import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.annotation.sqlite.Transient;

import java.io.Serializable;

@Table(name = "discussionUserTB")
public class DiscussionUserEntity implements Parcelable, Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    private long id;
    @Index
    private String did;
    @Index
    private String fid;
    private String markname;
    private String nickname;
    private String hdurl;
    private String header;
    private int state;
    private String roleid;
    private int is_stop;
    private String spelling;
    @Transient
    private int delete_user;
    @Transient
    private GroupEntity groupEntity;
    @Transient
    private boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getMarkname() {
        return markname;
    }

    public void setMarkname(String markname) {
        this.markname = markname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHdurl() {
        return hdurl;
    }

    public void setHdurl(String hdurl) {
        this.hdurl = hdurl;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public int getIs_stop() {
        return is_stop;
    }

    public void setIs_stop(int is_stop) {
        this.is_stop = is_stop;
    }

    public String getSpelling() {
        return spelling;
    }

    public void setSpelling(String spelling) {
        this.spelling = spelling;
    }

    public int getDelete_user() {
        return delete_user;
    }

    public void setDelete_user(int delete_user) {
        this.delete_user = delete_user;
    }

    public GroupEntity getGroupEntity() {
        return groupEntity;
    }

    public void setGroupEntity(GroupEntity groupEntity) {
        this.groupEntity = groupEntity;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public DiscussionUserEntity() {
    }

    protected DiscussionUserEntity(Parcel in) {
        id = in.readLong();
        did = in.readString();
        fid = in.readString();
        markname = in.readString();
        nickname = in.readString();
        hdurl = in.readString();
        header = in.readString();
        state = in.readInt();
        roleid = in.readString();
        is_stop = in.readInt();
        spelling = in.readString();
        delete_user = in.readInt();
        selected = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 分组 groupEntity 不随 Parcel 传递
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(did);
        dest.writeString(fid);
        dest.writeString(markname);
        dest.writeString(nickname);
        dest.writeString(hdurl);
        dest.writeString(header);
        dest.writeInt(state);
        dest.writeString(roleid);
        dest.writeInt(is_stop);
        dest.writeString(spelling);
        dest.writeInt(delete_user);
        dest.writeInt(selected ? 1 : 0);
    }

    public static final Creator<DiscussionUserEntity> CREATOR = new Creator<DiscussionUserEntity>() {
        @Override
        public DiscussionUserEntity createFromParcel(Parcel in) {
            return new DiscussionUserEntity(in);
        }

        @Override
        public DiscussionUserEntity[] newArray(int size) {
            return new DiscussionUserEntity[size];
        }
    };
}
