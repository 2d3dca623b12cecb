package com.id10000.ui.privatecircle.entity;

import java.io.Serializable;

public class ZambiaEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String name;
    private long time;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
