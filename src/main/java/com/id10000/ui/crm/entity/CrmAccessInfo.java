/*
 * Public-field shape of a response: an int code, a message and a Data object. Data carries menu
 * strings, an admin value, an AccessEntity, target and actual money amounts kept as strings, a
 * birthday count, and lists of dated contract figures and per-user visit totals.
 */
package com.id10000.ui.crm.entity;

import java.util.List;

public class CrmAccessInfo {
    public int code;
    public String msg;
    public Data data;

    public class Data {
        public String custom_menu;
        public String contract_menu;
        public String sell_menu;
        public int admin;
        public AccessEntity access;
        public int aim_flg;
        public String remain_time;
        public String contract_money_aim;
        public String contract_money_real;
        public String back_money_aim;
        public String back_money_real;
        public String max_money;
        public int birthday_count;
        /**
         * CrmMainEntity reuses the ContractData and VisitData types for its own lists.
         */
        public List<ContractData> contract_data;
        public List<VisitData> today_visit;
        public List<VisitData> yesterday_visit;

        public class ContractData {
            public String day;
            public String num;
            public String money;
        }

        public class VisitData {
            public String uid;
            public String total;
        }
    }
}
