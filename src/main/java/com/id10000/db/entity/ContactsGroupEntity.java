package com.id10000.db.entity;

import java.io.Serializable;

public class ContactsGroupEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String gid;
    private String name;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
