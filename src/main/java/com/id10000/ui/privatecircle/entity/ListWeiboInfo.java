package com.id10000.ui.privatecircle.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子列表中的一条微博，带最近的评论
 */
public class ListWeiboInfo extends WeiboInfo implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private List<CommentInfo> comments;// 评论列表

	public List<CommentInfo> getComments() {
		return comments;
	}

	public void setComments(List<CommentInfo> comments) {
		this.comments = comments;
	}
}
