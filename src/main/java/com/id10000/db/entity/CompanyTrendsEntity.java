package com.id10000.db.entity;

import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.annotation.sqlite.Transient;

import java.io.Serializable;

@Table(name = "company_trendsTB")
public class CompanyTrendsEntity implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    private long id;
    private String uid;
    private long branchid;
    private long coid;
    private String trend_type;
    private long createtime;
    private String title;
    private String summary;
    private String url;
    private String content;
    private long noticeid;
    @Transient
    private CompanyNotice cnEntity;
    @Transient
    private String dateString;
    @Transient
    private String timeString;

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

    public long getBranchid() {
        return branchid;
    }

    public void setBranchid(long branchid) {
        this.branchid = branchid;
    }

    public long getCoid() {
        return coid;
    }

    public void setCoid(long coid) {
        this.coid = coid;
    }

    public String getTrend_type() {
        return trend_type;
    }

    public void setTrend_type(String trend_type) {
        this.trend_type = trend_type;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getNoticeid() {
        return noticeid;
    }

    public void setNoticeid(long noticeid) {
        this.noticeid = noticeid;
    }

    public CompanyNotice getCnEntity() {
        return cnEntity;
    }

    public void setCnEntity(CompanyNotice cnEntity) {
        this.cnEntity = cnEntity;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }
}
