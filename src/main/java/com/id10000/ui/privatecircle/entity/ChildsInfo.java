package com.id10000.ui.privatecircle.entity;

import android.text.SpannableString;

import java.io.Serializable;

/**
 * 微博详情里评论下的一条回复
 */
public class ChildsInfo implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private IdInfo _id;// 回复ID
	private String uid;// 回复人ID
	private String fid;// 被回复人ID
	private String content;// 回复内容
	private int isCache;// 1 为本地刚发出的回复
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

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIsCache() {
		return isCache;
	}

	public void setIsCache(int isCache) {
		this.isCache = isCache;
	}

	public SpannableString getSpannableContent() {
		return spannableContent;
	}

	public void setSpannableContent(SpannableString spannableContent) {
		this.spannableContent = spannableContent;
	}
}
