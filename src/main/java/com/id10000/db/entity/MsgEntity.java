/*
 * Holds one chat message as a data object mapped to msgTB. It keeps stored sender, receiver,
 * content, file and timing fields next to @Transient fields that live only in memory, for upload
 * progress, rendered content, votes and image properties. Every method is a plain getter or setter
 * with no validation, so any agreement between fields is left to callers. Because the class
 * implements Cloneable, Object.clone does not throw for it, and the copy it makes shares field
 * references such as voteList with the source.
 */
package com.id10000.db.entity;

import android.text.SpannableString;

import com.id10000.frame.afinal.annotation.sqlite.Index;
import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.annotation.sqlite.Transient;

import java.io.Serializable;
import java.util.List;

@Table(name = "msgTB")
public class MsgEntity implements Serializable, Cloneable {
    @Transient
    private static final long serialVersionUID = 1L;
    private String uid;
    /**
     * createtime is indexed and stored as a long, so ordering by it compares numbers; currenttime
     * beside it is stored without an index.
     */
    @Index
    private long createtime;
    private long currenttime;
    private int imaHeght;
    private int imaWidth;
    private String type;
    private String srcid;                  //   发送方
    private String dstid;                 //接收方
    private String code;
    /**
     * dstType is in memory only and reads as null on any instance that has not had it set.
     */
    @Transient
    private String dstType;

    private String success;
    private String target;
    private String guid;
    /**
     * msgid and record_id are indexed int columns. Their default of 0 cannot be told apart from a
     * stored 0.
     */
    @Index
    private int msgid;

    @Transient
    private int uploadprocess; //不存数据库的共用字段，文件上传下载用
    @Transient
    private String time; //不存数据库的字段
    @Transient
    private String topic; //不存数据库的字段

    private String discussionUid;
    @Transient
    private transient SpannableString spannableContent;

    @Transient
    private String myThumbData;//本地的缩略图

    @Transient
    private int myImgId;

    private long id;
    private String fid;
    private String filename;
    private String filepath;
    private String filesize;
    private String filemd5;
    private String filetype;
    private String pcmsg;
    private String msgtype;
    private String content;
    @Index
    private int record_id;
    private String unique_id;
    private String phototype;
    /**
     * fileurl, platform, accept, dcofflinecount and sync_id are in memory only, while the
     * filename, filepath, filesize, filemd5 and filetype fields above are stored; filesize is held
     * as a String, not a number.
     */
    @Transient
    private String fileurl;
    private int voteid;

    @Transient
    private String platform;
    @Transient
    private boolean accept;
    @Transient
    private int dcofflinecount;
    @Transient
    private String sync_id;
    /**
     * voteList and imageProperty are not stored, and their setters keep the caller's list
     * references without copying.
     */
    @Transient
    private List<VoteEntity> voteList;
    @Transient
    private List<String> imageProperty;

    @Deprecated
    private String hasView;
    @Deprecated
    private String lastRecord;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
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

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getFilemd5() {
        return filemd5;
    }

    public void setFilemd5(String filemd5) {
        this.filemd5 = filemd5;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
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

    public int getUploadprocess() {
        return uploadprocess;
    }

    public void setUploadprocess(int uploadprocess) {
        this.uploadprocess = uploadprocess;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getDiscussionUid() {
        return discussionUid;
    }

    public void setDiscussionUid(String discussionUid) {
        this.discussionUid = discussionUid;
    }

    public SpannableString getSpannableContent() {
        return spannableContent;
    }

    public void setSpannableContent(SpannableString spannableContent) {
        this.spannableContent = spannableContent;
    }

    public String getMyThumbData() {
        return myThumbData;
    }

    public void setMyThumbData(String myThumbData) {
        this.myThumbData = myThumbData;
    }

    public int getMyImgId() {
        return myImgId;
    }

    public void setMyImgId(int myImgId) {
        this.myImgId = myImgId;
    }

    public boolean isAccept() {
        return accept;
    }

    public void setAccept(boolean accept) {
        this.accept = accept;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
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

    public String getPcmsg() {
        return pcmsg;
    }

    public void setPcmsg(String pcmsg) {
        this.pcmsg = pcmsg;
    }

    public String getDstType() {
        return dstType;
    }

    public void setDstType(String dstType) {
        this.dstType = dstType;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getMsgid() {
        return msgid;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public long getCurrenttime() {
        return currenttime;
    }

    public void setCurrenttime(long currenttime) {
        this.currenttime = currenttime;
    }

    public int getImaHeght() {
        return imaHeght;
    }

    public void setImaHeght(int imaHeght) {
        this.imaHeght = imaHeght;
    }

    public int getImaWidth() {
        return imaWidth;
    }

    public void setImaWidth(int imaWidth) {
        this.imaWidth = imaWidth;
    }

    public void setDcofflinecount(int dcofflinecount) {
        this.dcofflinecount = dcofflinecount;
    }

    public int getDcofflinecount() {
        return dcofflinecount;
    }

    public List<VoteEntity> getVoteList() {
        return voteList;
    }

    public void setVoteList(List<VoteEntity> voteList) {
        this.voteList = voteList;
    }

    /**
     * voteid is stored while voteList is not, so after a reload only the id is present and the
     * list reads as null.
     */
    public int getVoteid() {
        return voteid;
    }

    public void setVoteid(int voteid) {
        this.voteid = voteid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getRecord_id() {
        return record_id;
    }

    public void setRecord_id(int record_id) {
        this.record_id = record_id;
    }

    public String getSync_id() {
        return sync_id;
    }

    public void setSync_id(String sync_id) {
        this.sync_id = sync_id;
    }

    /**
     * Returns the same list reference that setImageProperty received, so callers that change it
     * change this message's copy too.
     */
    public List<String> getImageProperty() {
        return imageProperty;
    }

    public void setImageProperty(List<String> imageProperty) {
        this.imageProperty = imageProperty;
    }
}
