package com.id10000.db.entity;

import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.annotation.sqlite.Transient;

import java.io.Serializable;

@Table(name = "company_branchTB")
public class CompanyBranchsEntity implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    private long id;
    private long branchid;
    private long coid;
    private long pid;
    private String name;
    private int orderr;
    // 服务端标记部门已删除，不入库
    @Transient
    private int delete_branch;
    @Transient
    private int count;
    @Transient
    private int onlineCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderr() {
        return orderr;
    }

    public void setOrderr(int orderr) {
        this.orderr = orderr;
    }

    public int getDelete_branch() {
        return delete_branch;
    }

    public void setDelete_branch(int delete_branch) {
        this.delete_branch = delete_branch;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }
}
