package com.id10000.db.entity;

import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.annotation.sqlite.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "regionsTB")
public class RegionsEntity implements Serializable, Cloneable {

    @Transient
    private static final long serialVersionUID = 1L;

    private long id;
    private String region;
    private long code1;
    private String code;
    // 下级地区，不入库
    @Transient
    public ArrayList<RegionsEntity> regions = new ArrayList<RegionsEntity>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public long getCode1() {
        return code1;
    }

    public void setCode1(long code1) {
        this.code1 = code1;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * 拷贝本级地区：下级地区列表为新的空列表，不与原对象共用
     */
    @Override
    public RegionsEntity clone() {
        try {
            RegionsEntity copy = (RegionsEntity) super.clone();
            copy.regions = new ArrayList<RegionsEntity>();
            return copy;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
