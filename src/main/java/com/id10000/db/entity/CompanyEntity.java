/*
 * Holds a company profile that maps to the companyTB table and implements Parcelable, so it can be
 * passed between components in an Intent or Bundle. writeToParcel writes 21 values and
 * CREATOR.createFromParcel reads them back into a fresh instance through the setters. The two
 * lists must keep the same fields in the same order and with the same types, because a parcel
 * stores no field names. Adding a field means adding a write and a read at the same position.
 * Apart from that, the accessors simply read or assign their fields.
 */
package com.id10000.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.annotation.sqlite.Transient;

@Table(name = "companyTB")
public class CompanyEntity implements Parcelable {


    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * Android rebuilds Parcelable objects through a public static field named CREATOR, so this
     * field must keep that name.
     */
    public static final Parcelable.Creator<CompanyEntity> CREATOR = new Parcelable.Creator<CompanyEntity>()
    {

        @Override
        public CompanyEntity createFromParcel(Parcel source) {

            // Each read consumes the next value in the order writeToParcel wrote it. Swapping two
            // reads of the same type silently swaps the values. Swapping a long with a string
            // shifts every later read.
            CompanyEntity co = new CompanyEntity();
            co.setId(source.readLong());
            co.setCoid(source.readLong());
            co.setConame(source.readString());
            co.setConick(source.readString());
            co.setTrade(source.readLong());
            co.setLogo(source.readString());
            co.setProducekey(source.readString());
            co.setProducearea(source.readLong());
            co.setCosize(source.readString());
            co.setCosign(source.readString());
            co.setSubconame(source.readString());
            co.setCocity(source.readLong());
            co.setCophone(source.readString());
            co.setCofax(source.readString());
            co.setCoaddr(source.readString());
            co.setCozipcode(source.readString());
            co.setCopage(source.readString());
            co.setAdmin_name(source.readString());
            co.setAdmin_phone(source.readString());
            co.setMenu(source.readString());
            // This read is an int to match the final writeInt of auth_state.
            co.setAuth_state(source.readInt());
            return co;
        }

        @Override
        public CompanyEntity[] newArray(int size)
        {
            // The array's slots are all null, as Parcelable.Creator.newArray expects.
            return new CompanyEntity[size];
        }

    };
    private long id;
    private long coid;//公司号
    private String coname;//公司名称
    private String conick;//公司简拼
    private long trade;//一级行业对应的码值
    private String logo;//公司图标，E-TAG
    private String producekey;//主要产品关键字
    private long producearea;//主要产品产地，对应的areacode
    private String cosize;//公司规模，描述
    private String cosign;//签名
    private String subconame;//二级行业字符串，形如：18,19,20,

    private long cocity;//地址对应的areacode
    private String cophone;//电话
    private String cofax;//传真
    private String coaddr;//地址
    private String cozipcode;//邮编
    private String copage;//公司首页所在服务器URL

    private String admin_name;//最高管理员名称
    private String admin_phone;//最高管理员电话
    private String menu;//企业菜单 逗号分割

    private int auth_state;//认证状态 -1:未提交 0：审核通过 1：审核已提交 3：审核未通过

    /**
     * createFromParcel needs this no-argument constructor, because it builds the object empty and
     * fills it through the setters.
     */
    public CompanyEntity() {
        super();
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getCoid()
    {
        return coid;
    }

    public void setCoid(long coid)
    {
        this.coid = coid;
    }

    public String getConame()
    {
        return coname;
    }

    public void setConame(String coname)
    {
        this.coname = coname;
    }

    public String getConick()
    {
        return conick;
    }

    public void setConick(String conick)
    {
        this.conick = conick;
    }

    public String getLogo()
    {
        return logo;
    }

    public void setLogo(String logo)
    {
        this.logo = logo;
    }

    public String getCosign()
    {
        return cosign;
    }

    public void setCosign(String cosign)
    {
        this.cosign = cosign;
    }

    public String getCosize()
    {
        return cosize;
    }

    public void setCosize(String cosize)
    {
        this.cosize = cosize;
    }

    public String getProducekey()
    {
        return producekey;
    }

    public void setProducekey(String producekey)
    {
        this.producekey = producekey;
    }

    public long getTrade()
    {
        return trade;
    }

    public void setTrade(long trade)
    {
        this.trade = trade;
    }

    public long getProducearea()
    {
        return producearea;
    }

    public void setProducearea(long producearea)
    {
        this.producearea = producearea;
    }

    public String getSubconame()
    {
        return subconame;
    }

    public void setSubconame(String subconame)
    {
        this.subconame = subconame;
    }


    public long getCocity()
    {
        return cocity;
    }

    public void setCocity(long cocity)
    {
        this.cocity = cocity;
    }

    public String getCophone()
    {
        return cophone;
    }

    public void setCophone(String cophone)
    {
        this.cophone = cophone;
    }

    public String getCofax()
    {
        return cofax;
    }

    public void setCofax(String cofax)
    {
        this.cofax = cofax;
    }

    public String getCoaddr()
    {
        return coaddr;
    }

    public void setCoaddr(String coaddr)
    {
        this.coaddr = coaddr;
    }

    public String getCozipcode()
    {
        return cozipcode;
    }

    public void setCozipcode(String cozipcode)
    {
        this.cozipcode = cozipcode;
    }

    public String getCopage()
    {
        return copage;
    }

    public void setCopage(String copage)
    {
        this.copage = copage;
    }

    public String getAdmin_name() {
        return admin_name;
    }

    public void setAdmin_name(String admin_name) {
        this.admin_name = admin_name;
    }

    public String getAdmin_phone() {
        return admin_phone;
    }

    public void setAdmin_phone(String admin_phone) {
        this.admin_phone = admin_phone;
    }

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }



    public int getAuth_state() {
        return auth_state;
    }

    public void setAuth_state(int auth_state) {
        this.auth_state = auth_state;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The flags argument is ignored, so every field is written the same way whatever the context.
     */
    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // The order below defines the parcel layout and must match createFromParcel line for line.
        // A null string is written and read back as null.
        dest.writeLong(id);
        dest.writeLong(coid);
        dest.writeString(coname);
        dest.writeString(conick);
        dest.writeLong(trade);
        dest.writeString(logo);
        dest.writeString(producekey);
        dest.writeLong(producearea);
        dest.writeString(cosize);
        dest.writeString(cosign);
        dest.writeString(subconame);
        dest.writeLong(cocity);
        dest.writeString(cophone);
        dest.writeString(cofax);
        dest.writeString(coaddr);
        dest.writeString(cozipcode);
        dest.writeString(copage);
        dest.writeString(admin_name);
        dest.writeString(admin_phone);
        dest.writeString(menu);
        // auth_state is written last as an int; createFromParcel reads it last with readInt.
        dest.writeInt(auth_state);
    }
}
