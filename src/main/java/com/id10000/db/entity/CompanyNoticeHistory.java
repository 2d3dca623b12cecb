package com.id10000.db.entity;

import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.annotation.sqlite.Transient;

import java.io.Serializable;

@Table(name = "company_notice_historyTB")
public class CompanyNoticeHistory implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    private long id;
    private String uid;
    private long noticeid;
    private String title;
    private String content1;
    private String content2;
    private long createtime;
    private long endtime;
    private int state;
    private String branchids;
    @Transient
    private String createtimedesc;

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

    public long getNoticeid() {
        return noticeid;
    }

    public void setNoticeid(long noticeid) {
        this.noticeid = noticeid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent1() {
        return content1;
    }

    public void setContent1(String content1) {
        this.content1 = content1;
    }

    public String getContent2() {
        return content2;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getBranchids() {
        return branchids;
    }

    public void setBranchids(String branchids) {
        this.branchids = branchids;
    }

    public String getCreatetimedesc() {
        return createtimedesc;
    }

    public void setCreatetimedesc(String createtimedesc) {
        this.createtimedesc = createtimedesc;
    }
}
