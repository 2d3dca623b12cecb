package com.id10000.db.entity;

import java.io.Serializable;

public class LogEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String phone_type;
    private String versions;
    private String network_sp;
    private String log_type;
    private int die_count;
    private long time;
    private String fileName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhone_type() {
        return phone_type;
    }

    public void setPhone_type(String phone_type) {
        this.phone_type = phone_type;
    }

    public String getVersions() {
        return versions;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }

    public String getNetwork_sp() {
        return network_sp;
    }

    public void setNetwork_sp(String network_sp) {
        this.network_sp = network_sp;
    }

    public String getLog_type() {
        return log_type;
    }

    public void setLog_type(String log_type) {
        this.log_type = log_type;
    }

    public int getDie_count() {
        return die_count;
    }

    public void setDie_count(int die_count) {
        this.die_count = die_count;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
