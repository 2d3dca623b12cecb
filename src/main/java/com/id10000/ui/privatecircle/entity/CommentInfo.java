package com.id10000.ui.privatecircle.entity;

import android.text.SpannableString;

import java.io.Serializable;

/**
 * 圈子列表里的一条评论。一级评论 fid 为 "0"；回复的 _id 是父评论ID，child_comment_id 是自己的ID
 */
public class CommentInfo implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private IdInfo _id;// 评论ID
	private IdInfo child_comment_id;// 二级评论ID
	private String uid;// 评论人ID
	private String fid;// 被回复人ID，一级评论为 "0"
	private String content;// 评论内容
	private String time;// 评论时间
	private transient SpannableString spannableContent;

	public IdInfo get_id() {
		return _id;
	}

	public void set_id(IdInfo _id) {
		this._id = _id;
	}

	public IdInfo getChild_comment_id() {
		return child_comment_id;
	}

	public void setChild_comment_id(IdInfo child_comment_id) {
		this.child_comment_id = child_comment_id;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public SpannableString getSpannableContent() {
		return spannableContent;
	}

	public void setSpannableContent(SpannableString spannableContent) {
		this.spannableContent = spannableContent;
	}
}
