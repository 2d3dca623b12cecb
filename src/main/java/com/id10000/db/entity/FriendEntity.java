/*
 * Holds one friend record as a plain data object that the @Table mapping stores in friendTB. It
 * carries persisted profile, contact, company and spelling fields, plus @Transient fields that
 * callers fill at run time, such as links to a GroupEntity, CompanyBranchsEntity and ContactBean,
 * a picture list and a few flags. Every getter and setter only reads or writes its own field, with
 * no checks or conversion. Identity comes from the uid and fid pair: equals reads the other
 * object's pair through reflection on getUid and getFid, and hashCode combines the same two
 * fields, so objects that compare equal also hash alike.
 */
package com.id10000.db.entity;

import com.id10000.frame.afinal.annotation.sqlite.Index;
import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.annotation.sqlite.Transient;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.controls.entity.ContactBean;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

@Table(name = "friendTB")
public class FriendEntity implements Serializable {

    @Transient
    public static final long serialVersionUID = 1L;
    /**
     * Unset String fields stay null and unset int or long fields stay 0, because nothing in this
     * class assigns defaults except showDiaoxian.
     */
    private String addr;
    private String addtime;    //加为好友的时间
    private String birthday;
    private String bdtype;
    private String description;
    private String gender;
    private String header;
    private String hdurl;
    @Index
    private int isonline;
    private String mobile;
    private String nickname;
    private String sign;
    private String tel;
    private String type;
    /**
     * coid and branchid are long values, and 0 is what an unset one reads as, which cannot be told
     * apart from a stored 0.
     */
    private long coid;
    private long branchid;
    private String gid;
    private String fview;
    private String fid;
    private String uid;
    private long id;
    private String markname;
    private String channel;
    private int admin;

    private int send_type;

    private String is_invite;

    private String read_record_type;

    private String interest;

    private int zodiac;

    private int horoscope;
    private int bloodtype; //血型
    private String occupation;//职业
    private int schooled; //学历
    private String email;
    private String homepage;
    private int oldcountry; //户籍
    private int country;    //国籍
    private int growth_cnt;//成长
    private String school;
    /**
     * These related objects are not stored. They start as null on every new instance until a
     * caller sets them.
     */
    @Transient
    private GroupEntity groupEntity;
    @Transient
    private CompanyBranchsEntity companyBranchsEntity;

    @Transient
    private ContactBean contactBean;
    /**
     * showDiaoxian is never persisted and starts as false, so it does not survive a reload from
     * the table.
     */
    @Transient
    private boolean showDiaoxian = false;

    @Transient
    private String branchname;
    private String coname;

    private String age;
    @Index
    private String spelling;
    private String fpinyin;
    private String fpinyinall;
    private String spellingall;
    /**
     * pics is kept in memory only. setPics stores the caller's list reference as given, so later
     * changes to that list show through getPics.
     */
    @Transient
    private List<String> pics;

    private String createduid;
    private String platform;
    /**
     * delete, delete_user and type2 are run-time values only and are never written to friendTB.
     */
    @Transient
    private int delete;
    @Transient
    private int delete_user;
    @Transient
    private String type2;

    @Deprecated
    private String shownotice;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getFview() {
        return fview;
    }

    public void setFview(String fview) {
        this.fview = fview;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getBdtype() {
        return bdtype;
    }

    public void setBdtype(String bdtype) {
        this.bdtype = bdtype;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getMarkname() {
        return markname;
    }

    public void setMarkname(String markname) {
        this.markname = markname;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHdurl() {
        return hdurl;
    }

    public void setHdurl(String hdurl) {
        this.hdurl = hdurl;
    }

    public int getIsonline() {
        return isonline;
    }

    public void setIsonline(int isonline) {
        this.isonline = isonline;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getShownotice() {
        return shownotice;
    }

    public void setShownotice(String shownotice) {
        this.shownotice = shownotice;
    }

    public long getCoid() {
        return coid;
    }

    public void setCoid(long coid) {
        this.coid = coid;
    }

    public long getBranchid() {
        return branchid;
    }

    public void setBranchid(long branchid) {
        this.branchid = branchid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFpinyin() {
        return fpinyin;
    }

    public void setFpinyin(String fpinyin) {
        this.fpinyin = fpinyin;
    }

    public String getCreateduid() {
        return createduid;
    }

    public void setCreateduid(String createduid) {
        this.createduid = createduid;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public GroupEntity getGroupEntity() {
        return groupEntity;
    }

    public void setGroupEntity(GroupEntity groupEntity) {
        this.groupEntity = groupEntity;
    }

    public CompanyBranchsEntity getCompanyBranchsEntity() {
        return companyBranchsEntity;
    }

    public void setCompanyBranchsEntity(
            CompanyBranchsEntity companyBranchsEntity) {
        this.companyBranchsEntity = companyBranchsEntity;
    }

    public boolean isShowDiaoxian() {
        return showDiaoxian;
    }

    public void setShowDiaoxian(boolean showDiaoxian) {
        this.showDiaoxian = showDiaoxian;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getConame() {
        return coname;
    }

    public void setConame(String coname) {
        this.coname = coname;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSpelling() {
        return spelling;
    }

    public void setSpelling(String spelling) {
        this.spelling = spelling;
    }

    public int getSend_type() {
        return send_type;
    }

    public void setSend_type(int send_type) {
        this.send_type = send_type;
    }

    public String getType2() {
        return type2;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public String getBranchname() {
        return branchname;
    }

    public void setBranchname(String branchname) {
        this.branchname = branchname;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public String getIs_invite() {
        return is_invite;
    }

    public void setIs_invite(String is_invite) {
        this.is_invite = is_invite;
    }

    public String getRead_record_type() {
        return read_record_type;
    }

    public void setRead_record_type(String read_record_type) {
        this.read_record_type = read_record_type;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public int getZodiac() {
        return zodiac;
    }

    public void setZodiac(int zodiac) {
        this.zodiac = zodiac;
    }

    public int getHoroscope() {
        return horoscope;
    }

    public void setHoroscope(int horoscope) {
        this.horoscope = horoscope;
    }

    public int getBloodtype() {
        return bloodtype;
    }

    public void setBloodtype(int bloodtype) {
        this.bloodtype = bloodtype;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public int getSchooled() {
        return schooled;
    }

    public void setSchooled(int schooled) {
        this.schooled = schooled;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public int getOldcountry() {
        return oldcountry;
    }

    public void setOldcountry(int oldcountry) {
        this.oldcountry = oldcountry;
    }

    public int getCountry() {
        return country;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public int getGrowth_cnt() {
        return growth_cnt;
    }

    public void setGrowth_cnt(int growth_cnt) {
        this.growth_cnt = growth_cnt;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public ContactBean getContactBean() {
        return contactBean;
    }

    public void setContactBean(ContactBean contactBean) {
        this.contactBean = contactBean;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public int getDelete_user() {
        return delete_user;
    }

    public void setDelete_user(int delete_user) {
        this.delete_user = delete_user;
    }

    /**
     * Two FriendEntity objects are equal when both uid and fid match. The exact-class test rejects
     * null, other types and subclasses. If this object's own uid or fid fails
     * StringUtils.isNotEmpty, the result is false before the other object is read. Example: this
     * uid "a", fid "b" compared with another holding "a", "b" gives true, and with "a", "c" gives
     * false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj.getClass() == FriendEntity.class) {
            try {
                if (!StringUtils.isNotEmpty(this.getUid()) || !StringUtils.isNotEmpty(this.getFid()))
                    return false;
                // The other object's keys are fetched by invoking getUid and getFid reflectively.
                // If either comes back null, String.equals returns false for it.
                Method method = FriendEntity.class.
                        getMethod("getUid");
                String uid = (String) method.invoke(obj);
                method = FriendEntity.class.
                        getMethod("getFid");
                String fid = (String) method.invoke(obj);

                // The ternary just returns the && result. The fid comparison is evaluated only
                // when the uids match.
                return this.getUid().equals(uid) && this.getFid().equals(fid) ? true : false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            return false;
        return false;
    }

    /**
     * Example: uid "a" and fid "b" give 31 * 97 + 98 = 3105. A null field counts as 0, so unset
     * keys never throw here, and the int arithmetic simply wraps on overflow.
     */
    @Override
    public int hashCode() {
        // Built from uid and fid only, matching the keys that equals compares.
        return 31 * (uid == null ? 0 : uid.hashCode()) + (fid == null ? 0 : fid.hashCode());
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    /**
     * fpinyinall and spellingall are stored fields that change only through their setters; nothing
     * in this class derives them from nickname or markname.
     */
    public String getFpinyinall() {
        return fpinyinall;
    }

    public void setFpinyinall(String fpinyinall) {
        this.fpinyinall = fpinyinall;
    }

    public String getSpellingall() {
        return spellingall;
    }

    public void setSpellingall(String spellingall) {
        this.spellingall = spellingall;
    }
}
