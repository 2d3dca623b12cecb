package com.id10000.ui.privatecircle.entity;

import android.text.SpannableString;

import java.io.Serializable;
import java.util.List;

/**
 * 微博详情里的一条评论及其回复。isCache：2 为空评论占位，1 为本地刚发出的评论，其他为服务器评论
 */
public class DetailCommentInfo implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private String _id;// 评论ID
	private IdInfo _weibo_id;// 所属微博ID
	private String uid;// 评论人ID
	private String content;// 评论内容
	private long time;// 评论时间，秒
	private List<ChildsInfo> childs;// 回复列表
	private int isCache;
	private transient SpannableString spannableContent;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public IdInfo get_weibo_id() {
		return _weibo_id;
	}

	public void set_weibo_id(IdInfo _weibo_id) {
		this._weibo_id = _weibo_id;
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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public List<ChildsInfo> getChilds() {
		return childs;
	}

	public void setChilds(List<ChildsInfo> childs) {
		this.childs = childs;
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
