package com.id10000.db.entity;

import java.io.Serializable;

public class SetKeyEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String setKey;
    private String setValue;

    public String getSetKey() {
        return setKey;
    }

    public void setSetKey(String setKey) {
        this.setKey = setKey;
    }

    public String getSetValue() {
        return setValue;
    }

    public void setSetValue(String setValue) {
        this.setValue = setValue;
    }
}
