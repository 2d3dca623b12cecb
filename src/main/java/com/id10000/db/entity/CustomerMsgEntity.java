package com.id10000.db.entity;

import android.text.SpannableString;

import com.id10000.frame.afinal.annotation.sqlite.Index;
import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.annotation.sqlite.Transient;

import java.io.Serializable;

@Table(name = "CustomerMsgTB")
public class CustomerMsgEntity implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    private long id;
    @Index
    private String uid;
    @Index
    private String unique_id;
    private String srcid;
    private String dstid;
    private String createtime;
    private String currenttime;
    private String code;
    private String msgtype;
    private String type;
    private String phototype;
    private String platform;
    private String content;
    private String hasView;
    private String lastRecord;
    private int msgid;
    private String success;
    private String target;
    private String filename;
    private String filesize;
    private String filepath;
    private int imaWidth;
    private int imaHeght;
    private String url;
    private String state;
    @Transient
    private String name;
    @Transient
    private String site_id;
    @Transient
    private int unviewmsgcount;
    @Transient
    private int uploadprocess;
    @Transient
    private SpannableString spannableContent;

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

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getSrcid() {
        return srcid;
    }

    public void setSrcid(String srcid) {
        this.srcid = srcid;
    }

    public String getDstid() {
        return dstid;
    }

    public void setDstid(String dstid) {
        this.dstid = dstid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getCurrenttime() {
        return currenttime;
    }

    public void setCurrenttime(String currenttime) {
        this.currenttime = currenttime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPhototype() {
        return phototype;
    }

    public void setPhototype(String phototype) {
        this.phototype = phototype;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHasView() {
        return hasView;
    }

    public void setHasView(String hasView) {
        this.hasView = hasView;
    }

    public String getLastRecord() {
        return lastRecord;
    }

    public void setLastRecord(String lastRecord) {
        this.lastRecord = lastRecord;
    }

    public int getMsgid() {
        return msgid;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public int getImaWidth() {
        return imaWidth;
    }

    public void setImaWidth(int imaWidth) {
        this.imaWidth = imaWidth;
    }

    public int getImaHeght() {
        return imaHeght;
    }

    public void setImaHeght(int imaHeght) {
        this.imaHeght = imaHeght;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSite_id() {
        return site_id;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public int getUnviewmsgcount() {
        return unviewmsgcount;
    }

    public void setUnviewmsgcount(int unviewmsgcount) {
        this.unviewmsgcount = unviewmsgcount;
    }

    public int getUploadprocess() {
        return uploadprocess;
    }

    public void setUploadprocess(int uploadprocess) {
        this.uploadprocess = uploadprocess;
    }

    public SpannableString getSpannableContent() {
        return spannableContent;
    }

    public void setSpannableContent(SpannableString spannableContent) {
        this.spannableContent = spannableContent;
    }
}
