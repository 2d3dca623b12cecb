package com.id10000.ui.privatecircle.entity;

import android.text.SpannableString;

import java.io.Serializable;
import java.util.List;

/**
 * 微博（圈子动态）的公共字段，列表与详情共用
 */
public class WeiboInfo implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private String _id;// 微博ID
	private String uid;// 用户ID
	private String content;// 微博内容
	private int type;// 0：原创 1：转发
	private String range;// 范围
	private long time;// 发布时间，秒
	private String loc;// 发表时定位坐标字符串
	private String eqp;// 设备型号
	private int anon;// 匿名标志 0: 不匿名 1：匿名
	private List<PicEntity> pic;// 图片
	private List<ZambiaEntity> zambia;// 赞列表
	private int zambia_cnt;// 赞数
	private int comment_cnt;// 评论数
	private int myzambia;// 自己是否赞
	private ParentContent parent_content;// 被转发的原微博
	private transient SpannableString spannableContent;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public String getEqp() {
		return eqp;
	}

	public void setEqp(String eqp) {
		this.eqp = eqp;
	}

	public int getAnon() {
		return anon;
	}

	public void setAnon(int anon) {
		this.anon = anon;
	}

	public List<PicEntity> getPic() {
		return pic;
	}

	public void setPic(List<PicEntity> pic) {
		this.pic = pic;
	}

	public List<ZambiaEntity> getZambia() {
		return zambia;
	}

	public void setZambia(List<ZambiaEntity> zambia) {
		this.zambia = zambia;
	}

	public int getZambia_cnt() {
		return zambia_cnt;
	}

	public void setZambia_cnt(int zambia_cnt) {
		this.zambia_cnt = zambia_cnt;
	}

	public int getComment_cnt() {
		return comment_cnt;
	}

	public void setComment_cnt(int comment_cnt) {
		this.comment_cnt = comment_cnt;
	}

	public int getMyzambia() {
		return myzambia;
	}

	public void setMyzambia(int myzambia) {
		this.myzambia = myzambia;
	}

	public ParentContent getParent_content() {
		return parent_content;
	}

	public void setParent_content(ParentContent parent_content) {
		this.parent_content = parent_content;
	}

	public SpannableString getSpannableContent() {
		return spannableContent;
	}

	public void setSpannableContent(SpannableString spannableContent) {
		this.spannableContent = spannableContent;
	}
}
