/*
 * Public-field entry for one ranked member; ishead starts false.
 */
package com.id10000.ui.wallet.entity;

public class WalletTop {
    public String uid;
    public String name;
    public String header;
    public String hdurl;
    public float fa_hb_money;
    public int index;
    public int get_hb_num;
    public boolean ishead=false;
}
