package com.id10000.db.entity;

import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.annotation.sqlite.Transient;

import java.io.Serializable;

@Table(name = "queueValueTB")
public class QueueValueEntity implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    private long id;
    private long qid;
    private int type;
    private String localFile;
    private String netFile;
    private int fileState;
    private String key;
    private String value;
    private int failCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getQid() {
        return qid;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getNetFile() {
        return netFile;
    }

    public void setNetFile(String netFile) {
        this.netFile = netFile;
    }

    public int getFileState() {
        return fileState;
    }

    public void setFileState(int fileState) {
        this.fileState = fileState;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    /**
     * 给数据表 对象赋值
     *
     * @param qid       所属队列 id
     * @param type      0 普通参数，1 图片，2 语音，3 其他文件
     * @param localFile 本地文件
     * @param netFile   已上传的网络文件
     * @param fileState 文件状态，1 已上传
     * @param key       参数名
     * @param value     参数值
     */
    public void setQueueValueEntity(long qid, int type, String localFile, String netFile, int fileState,
                                    String key, String value) {
        this.qid = qid;
        this.type = type;
        this.localFile = localFile;
        this.netFile = netFile;
        this.fileState = fileState;
        this.key = key;
        this.value = value;
    }
}
