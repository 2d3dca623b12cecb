package com.id10000.ui.contacts.entity;

/**
 * 充值号码下拉列表中的一行：号码和对应的联系人名称（没有时为空串）。
 */
public class PhoneOperator {
    public String number;
    public String name;
}
