/*
 * Groups WalletTop entries with summary values; hlist starts as an empty list.
 */
package com.id10000.ui.wallet.entity;

import java.util.ArrayList;
import java.util.List;

public class WalletTopInfo {
    public List<WalletTop> hlist = new ArrayList<>();
    public int top;
    public String pct;
    public int num;
    public String type;

}
