package com.id10000.db.entity;

import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.annotation.sqlite.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "xemojiSetTB")
public class XemojiSetEntity implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    private String id;
    private String setname;
    private String uri;
    // 该套表情里的表情，不入库
    @Transient
    public List<XemojiEntity> xemojis = new ArrayList<XemojiEntity>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSetname() {
        return setname;
    }

    public void setSetname(String setname) {
        this.setname = setname;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
