package com.id10000.db.entity;

import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.annotation.sqlite.Transient;

import java.io.Serializable;

@Table(name = "company_tradesTB")
public class CompanyTrades implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    private long id;
    private String trades;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTrades() {
        return trades;
    }

    public void setTrades(String trades) {
        this.trades = trades;
    }
}
