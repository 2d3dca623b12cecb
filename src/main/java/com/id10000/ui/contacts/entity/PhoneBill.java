package com.id10000.ui.contacts.entity;

/**
 * 话费充值的一个面额：money 是到账的话费，pay_money 是售价。
 */
public class PhoneBill {
    public int id;
    public float money;
    public float pay_money;
}
