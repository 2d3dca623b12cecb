/*
 * Observable holder for a customer list filter: a view value, a nullable level, a time type and a
 * start and end time. Setters only store values. Nothing reaches observers until notifyStateChange
 * marks the object changed and notifies, because Observable skips notification unless the changed
 * flag is set. Observers receive null as the argument.
 */
package com.id10000.ui.crm.entity;

import java.util.Observable;

public class SelectConditionEntity extends Observable {
    //客户列表
    private int view = 1;
    //客户等级
    private Integer level;
    //时间段
    private int time_type;
    private long startTime;
    private long entTime;

    /**
     * The only constructor sets every field, so the default view of 1 never outlives construction;
     * level may be passed as null.
     */
    public SelectConditionEntity(int view, Integer level, int time_type, long startTime, long entTime) {
        this.view = view;
        this.level = level;
        this.time_type = time_type;
        this.startTime = startTime;
        this.entTime = entTime;

    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public int getTime_type() {
        return time_type;
    }

    public void setTime_type(int time_type) {
        this.time_type = time_type;
    }


    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Reads the entTime field, which setEntTime writes.
     */
    public long getEndTime() {
        return entTime;
    }

    public void setEntTime(long entTime) {
        this.entTime = entTime;
    }


    /**
     * Call after changing values through the setters; without it, observers keep the old filter.
     */
    public void notifyStateChange() {
        //标识状态或内容发生改变
        setChanged();
        //通知所有观察者！
        notifyObservers();
    }


}
