/*
 * Serializable holder of five lists of strings, each with a getter and setter. Setters keep the
 * caller's list reference without copying, so changes made on either side are shared, and fields
 * never set stay null.
 */
package com.id10000.ui.crm.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AccessEntity implements Serializable {
    /**
     * Fixed serialization id; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1l;
    private ArrayList<String> contract;
    private ArrayList<String> custom;
    private ArrayList<String> data_access;
    private ArrayList<String> sell;
    private ArrayList<String> touch;

    public ArrayList<String> getContract() {
        return contract;
    }

    public void setContract(ArrayList<String> contract) {
        this.contract = contract;
    }

    public ArrayList<String> getCustom() {
        return custom;
    }

    public void setCustom(ArrayList<String> custom) {
        this.custom = custom;
    }

    public ArrayList<String> getData_access() {
        return data_access;
    }

    public void setData_access(ArrayList<String> data_access) {
        this.data_access = data_access;
    }

    public ArrayList<String> getSell() {
        return sell;
    }

    public void setSell(ArrayList<String> sell) {
        this.sell = sell;
    }

    public ArrayList<String> getTouch() {
        return touch;
    }

    public void setTouch(ArrayList<String> touch) {
        this.touch = touch;
    }
}
