package com.id10000.ui.wallet.entity;

/**
 * 待付款订单的信息：商品名称、说明、收款方 id 和收款方名称。
 */
public class OrderInfo {
    public String name;
    public String info;
    public String seller;
    public String seller_name;
}
