/*
 * Public-field response shape: a code and msg, plus Data holding a list of ReminderEntity items
 * and a Count of four int totals.
 */
package com.id10000.ui.crm.entity;

import java.util.List;

public class ReminderInfo {
    public int code;
    public String msg;
    public Data data;

    public class Data {
        public List<ReminderEntity> list;
        public Count count;
    }

    public class Count {
        public int visit_count;
        public int contract_count;
        public int plan_count;
        public int task_count;
    }
}
