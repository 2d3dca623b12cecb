/*
 * Adds a DetailCommentInfo list to WeiboInfo and is Serializable.
 */
package com.id10000.ui.privatecircle.entity;

import java.io.Serializable;
import java.util.List;

public class DetailWeiboInfo extends WeiboInfo implements Serializable{
	
    /** serialVersionUID*/
    private static final long serialVersionUID = -7487244464071545707L;
    

    /**
     * Serializing also writes this list, so the list and its elements must be Serializable.
     */
    private List<DetailCommentInfo> comments;

	public List<DetailCommentInfo> getComments() {
		return comments;
	}

	public void setComments(List<DetailCommentInfo> comments) {
		this.comments = comments;
	}


}
