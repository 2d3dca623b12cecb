package com.id10000.ui.privatecircle.entity;

import android.text.SpannableString;

import java.io.Serializable;
import java.util.List;

/**
 * 被转发的原微博内容
 */
public class ParentContent implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private IdInfo _id;// 原微博ID {"$id":""}
	private String uid;// 原微博用户ID
	private String content;// 原微博内容
	private List<PicEntity> pic;// 原微博图片
	private String name;// 原微博用户名
	private String weibo_id;// 原微博ID
	private transient SpannableString spannableContent;

	public IdInfo get_id() {
		return _id;
	}

	public void set_id(IdInfo _id) {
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

	public List<PicEntity> getPic() {
		return pic;
	}

	public void setPic(List<PicEntity> pic) {
		this.pic = pic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWeibo_id() {
		return weibo_id;
	}

	public void setWeibo_id(String weibo_id) {
		this.weibo_id = weibo_id;
	}

	public SpannableString getSpannableContent() {
		return spannableContent;
	}

	public void setSpannableContent(SpannableString spannableContent) {
		this.spannableContent = spannableContent;
	}
}
