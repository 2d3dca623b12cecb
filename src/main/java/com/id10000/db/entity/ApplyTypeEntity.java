package com.id10000.db.entity;

import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.annotation.sqlite.Transient;

import java.io.Serializable;

@Table(name = "applyTypeTB")
public class ApplyTypeEntity implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    private long id;
    private String uid;
    private long coid;
    private int mid;
    private String name;
    private String url;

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

    public long getCoid() {
        return coid;
    }

    public void setCoid(long coid) {
        this.coid = coid;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
