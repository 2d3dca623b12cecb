/*
 * Plain Serializable holder for one wallet or red-packet entry; callers read and write its public
 * fields directly.
 */
package com.id10000.ui.wallet.entity;

import android.text.SpannableStringBuilder;

import java.io.Serializable;

public class WalletInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String uid;
    public String mid;
    public String name;
    public float money;
    public String lname;
    public String header;
    public String hdurl;
    public int type;
    public int state;
    public String title;
    public long otime;
    public long endtime;
    public float moneynow;//当前余额
    public float allmoney;//红包总金额
    public float getmoney;//获得金额
    public int luck;//是否是运气王
    public int nobnow;//已领取
    public int nob;//总数
    public int hbid;//红包可否点击
    public boolean ishead;//是否是头像红色背景
    /**
     * Transient, so Java serialization skips it and it comes back null after deserializing;
     * rebuild it from the other fields before display.
     */
    public transient SpannableStringBuilder description;
    public long ctime;
    public int hb_state;
}
