package com.id10000.db.entity;

import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.annotation.sqlite.Transient;

import java.io.Serializable;
import java.util.List;

@Table(name = "noticeTB")
public class NoticeEntity implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    private long id;
    private String uid;
    private String fid;
    private String type;
    private String hasview;
    private long createtime;
    private String title;
    private String content;
    private String mid;
    private String time;
    private String pictureurl;
    private String servicetype;
    private String url;
    @Transient
    private List<NoticeEntity> subList;
    @Transient
    private String timeString1;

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

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHasview() {
        return hasview;
    }

    public void setHasview(String hasview) {
        this.hasview = hasview;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPictureurl() {
        return pictureurl;
    }

    public void setPictureurl(String pictureurl) {
        this.pictureurl = pictureurl;
    }

    public String getServicetype() {
        return servicetype;
    }

    public void setServicetype(String servicetype) {
        this.servicetype = servicetype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<NoticeEntity> getSubList() {
        return subList;
    }

    public void setSubList(List<NoticeEntity> subList) {
        this.subList = subList;
    }

    public String getTimeString1() {
        return timeString1;
    }

    public void setTimeString1(String timeString1) {
        this.timeString1 = timeString1;
    }
}
