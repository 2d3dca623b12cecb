package com.id10000.db.entity;

import java.io.Serializable;

public class DiscInviteEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String uid;
    private String discussion_id;
    private String disName;
    private String invited_uid;
    private String invited_uid_info;
    private String decide;
    private String nickname;
    private String markname;
    private String header;
    private String hdurl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDiscussion_id() {
        return discussion_id;
    }

    public void setDiscussion_id(String discussion_id) {
        this.discussion_id = discussion_id;
    }

    public String getDisName() {
        return disName;
    }

    public void setDisName(String disName) {
        this.disName = disName;
    }

    public String getInvited_uid() {
        return invited_uid;
    }

    public void setInvited_uid(String invited_uid) {
        this.invited_uid = invited_uid;
    }

    public String getInvited_uid_info() {
        return invited_uid_info;
    }

    public void setInvited_uid_info(String invited_uid_info) {
        this.invited_uid_info = invited_uid_info;
    }

    public String getDecide() {
        return decide;
    }

    public void setDecide(String decide) {
        this.decide = decide;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMarkname() {
        return markname;
    }

    public void setMarkname(String markname) {
        this.markname = markname;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getHdurl() {
        return hdurl;
    }

    public void setHdurl(String hdurl) {
        this.hdurl = hdurl;
    }
}
