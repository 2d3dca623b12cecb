/*
 * Holds one post of the circle feed and maps it to the circleTrendsTB table. Pictures, comments
 * and likes are stored as raw JSON strings in persisted columns. Their parsed lists, the styled
 * content and the display time are marked @Transient and kept only in memory. Nothing in the class
 * parses or syncs the two forms, so callers fill the lists from the strings themselves. Every
 * accessor simply reads or assigns its field.
 */
package com.id10000.db.entity;

import android.text.SpannableString;

import com.id10000.frame.afinal.annotation.sqlite.Table;
import com.id10000.frame.afinal.annotation.sqlite.Transient;
import com.id10000.ui.privatecircle.entity.CircleReplyInfo;
import com.id10000.ui.privatecircle.entity.CommentEntity;
import com.id10000.ui.privatecircle.entity.PicEntity;
import com.id10000.ui.privatecircle.entity.ZambiaEntity;

import java.util.ArrayList;
import java.util.List;

@Table(name = "circleTrendsTB")
public class CircleTrendsEetity
{
    /*朋友圈和企业圈*/
    private String _id;

    private long time;        // 长整型 发布时间距 UTC 格林尼治时间的毫秒值
    private String uid;       //用户唯一标识
    private String content;   // 朋友圈信息内容
    private String pic;      //下面图片数组json字符串
    private String comments;//评论json
    private String zambia;//赞列表json
    private String fid;
    private int zambia_cnt;//赞数
    private int comment_cnt;//评论数
    private int state;//朋友圈信息 0：不可被删除 1：可被删除
    private int type;//朋友圈类型 0：普通 1：企业圈 2：广场
    private int range;//朋友圈范围  1：本单位 2：全平台 255：一度人脉
    private String loc;//发表时定位坐标字符串
    private String eqp;//设备型号
    private String view;//查看过的可见列表
    private int anon;//匿名标志 0: 不匿名 1：匿名
    private String name;
    private int myzambia;//自己是否赞
    private String header;//头像eTag
    private String hdurl;

    /**
     * A SpannableString cannot be stored as a column, so the styled text lives only in memory
     * beside the persisted content string.
     */
    @Transient
    private SpannableString spannableContent;
    @Transient
    private List<CircleReplyInfo> replyInfos;//已经回复的圈子
    @Transient
    private List<PicEntity> picEntities = new ArrayList<PicEntity>();

    @Transient
    private List<ZambiaEntity> zambiaEntities = new ArrayList<ZambiaEntity>();
    @Transient
    private List<CommentEntity> commentEntities = new ArrayList<CommentEntity>();
    /**
     * A display string kept apart from the persisted time, which is a millisecond value.
     */
    @Transient
    private String datetime;

    private String parent_content;


    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String get_id()
    {
        return _id;
    }

    public void set_id(String _id)
    {
        this._id = _id;
    }

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getPic()
    {
        return pic;
    }

    /**
     * This assigns only the JSON string and leaves picEntities untouched. The caller has to
     * rebuild the list if the two must match.
     */
    public void setPic(String pic)
    {
        this.pic = pic;
    }

    /**
     * Returns null unless setReplyInfos has been called.
     */
    public List<CircleReplyInfo> getReplyInfos()
    {
        return replyInfos;
    }

    public void setReplyInfos(List<CircleReplyInfo> replyInfos)
    {
        this.replyInfos = replyInfos;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public int getZambia_cnt()
    {
        return zambia_cnt;
    }

    /**
     * The count is stored on its own and is not checked against the size of zambiaEntities.
     */
    public void setZambia_cnt(int zambia_cnt)
    {
        this.zambia_cnt = zambia_cnt;
    }

    public int getComment_cnt()
    {
        return comment_cnt;
    }

    public void setComment_cnt(int comment_cnt)
    {
        this.comment_cnt = comment_cnt;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getRange()
    {
        return range;
    }

    public void setRange(int range)
    {
        this.range = range;
    }

    public String getLoc()
    {
        return loc;
    }

    public void setLoc(String loc)
    {
        this.loc = loc;
    }

    public String getEqp()
    {
        return eqp;
    }

    public void setEqp(String eqp)
    {
        this.eqp = eqp;
    }

    public String getView()
    {
        return view;
    }

    public void setView(String view)
    {
        this.view = view;
    }

    public int getAnon()
    {
        return anon;
    }

    public void setAnon(int anon)
    {
        this.anon = anon;
    }

    public int getMyzambia()
    {
        return myzambia;
    }

    public void setMyzambia(int myzambia)
    {
        this.myzambia = myzambia;
    }

    public String getHeader()
    {
        return header;
    }

    public void setHeader(String header)
    {
        this.header = header;
    }

    public String getHdurl()
    {
        return hdurl;
    }

    public void setHdurl(String hdurl)
    {
        this.hdurl = hdurl;
    }

    public SpannableString getSpannableContent()
    {
        return spannableContent;
    }

    public void setSpannableContent(SpannableString spannableContent)
    {
        this.spannableContent = spannableContent;
    }

    /**
     * Returns the list itself, so changes made by the caller change this entity.
     */
    public List<PicEntity> getPicEntities()
    {
        return picEntities;
    }

    /**
     * Stores the caller's list as it is, so the entity and the caller share one list.
     */
    public void setPicEntities(List<PicEntity> picEntities)
    {
        this.picEntities = picEntities;
    }

    public String getDatetime()
    {
        return datetime;
    }

    public void setDatetime(String datetime)
    {
        this.datetime = datetime;
    }

    public String getFid()
    {
        return fid;
    }

    public void setFid(String fid)
    {
        this.fid = fid;
    }

    public String getZambia()
    {
        return zambia;
    }

    /**
     * Like setPic, this replaces only the JSON string; zambiaEntities keeps whatever it held
     * before.
     */
    public void setZambia(String zambia)
    {
        this.zambia = zambia;
    }

    public List<ZambiaEntity> getZambiaEntities()
    {
        return zambiaEntities;
    }

    public void setZambiaEntities(List<ZambiaEntity> zambiaEntities)
    {
        this.zambiaEntities = zambiaEntities;
    }

    public String getComments()
    {
        return comments;
    }

    /**
     * Replaces only the comments JSON; commentEntities is not rebuilt from it.
     */
    public void setComments(String comments)
    {
        this.comments = comments;
    }

    public List<CommentEntity> getCommentEntities()
    {
        return commentEntities;
    }

    public void setCommentEntities(List<CommentEntity> commentEntities)
    {
        this.commentEntities = commentEntities;
    }

    public String getParent_content()
    {
        return parent_content;
    }

    public void setParent_content(String parent_content)
    {
        this.parent_content = parent_content;
    }
}
