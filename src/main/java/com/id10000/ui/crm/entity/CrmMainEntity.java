/*
 * Serializable bean holding the same values as CrmAccessInfo.Data, apart from the contract and
 * sell menus, admin and access. Money amounts and the remaining time are kept as strings, while
 * counts and flags are ints. Each field has a getter and setter named after it, underscores
 * included, and setters store the given reference as is, so lists are shared with the caller.
 */
package com.id10000.ui.crm.entity;

import java.io.Serializable;
import java.util.List;

public class CrmMainEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String custom_menu;
    /**
     * A string like the money fields below, so callers parse it themselves before doing any
     * arithmetic.
     */
    private String remain_time;
    private String contract_money_aim;
    private String back_money_aim;
    private String contract_money_real;
    private String back_money_real;
    private String max_money;
    /**
     * Uses CrmAccessInfo's nested types, so lists taken from a parsed Data can be stored here
     * without conversion.
     */
    private List<CrmAccessInfo.Data.ContractData> contract_data;
    /**
     * Today and yesterday share the VisitData type, whose uid and total are both strings.
     */
    private List<CrmAccessInfo.Data.VisitData> today_visit;
    private List<CrmAccessInfo.Data.VisitData> yesterday_visit;
    /**
     * An int, unlike the money fields, so it reads 0 when never set.
     */
    private int birthday_count;
    /**
     * Same int flag as CrmAccessInfo.Data.aim_flg, copied through setAim_flg.
     */
    private int aim_flg;

    public String getCustom_menu() {
        return custom_menu;
    }

    public void setCustom_menu(String custom_menu) {
        this.custom_menu = custom_menu;
    }

    public String getRemain_time() {
        return remain_time;
    }

    public void setRemain_time(String remain_time) {
        this.remain_time = remain_time;
    }

    public String getContract_money_aim() {
        return contract_money_aim;
    }

    public void setContract_money_aim(String contract_money_aim) {
        this.contract_money_aim = contract_money_aim;
    }

    public String getBack_money_aim() {
        return back_money_aim;
    }

    public void setBack_money_aim(String back_money_aim) {
        this.back_money_aim = back_money_aim;
    }

    public String getContract_money_real() {
        return contract_money_real;
    }

    public void setContract_money_real(String contract_money_real) {
        this.contract_money_real = contract_money_real;
    }

    public String getBack_money_real() {
        return back_money_real;
    }

    public void setBack_money_real(String back_money_real) {
        this.back_money_real = back_money_real;
    }

    public String getMax_money() {
        return max_money;
    }

    public void setMax_money(String max_money) {
        this.max_money = max_money;
    }

    public List<CrmAccessInfo.Data.ContractData> getContract_data() {
        return contract_data;
    }

    public void setContract_data(List<CrmAccessInfo.Data.ContractData> contract_data) {
        this.contract_data = contract_data;
    }

    public List<CrmAccessInfo.Data.VisitData> getToday_visit() {
        return today_visit;
    }

    public void setToday_visit(List<CrmAccessInfo.Data.VisitData> today_visit) {
        this.today_visit = today_visit;
    }

    public List<CrmAccessInfo.Data.VisitData> getYesterday_visit() {
        return yesterday_visit;
    }

    public void setYesterday_visit(List<CrmAccessInfo.Data.VisitData> yesterday_visit) {
        this.yesterday_visit = yesterday_visit;
    }

    public int getBirthday_count() {
        return birthday_count;
    }

    public void setBirthday_count(int birthday_count) {
        this.birthday_count = birthday_count;
    }

    public int getAim_flg() {
        return aim_flg;
    }

    public void setAim_flg(int aim_flg) {
        this.aim_flg = aim_flg;
    }

}
