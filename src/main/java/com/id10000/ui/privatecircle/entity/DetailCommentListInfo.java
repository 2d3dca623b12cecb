/*
 * Holds a code and msg response whose data has a DetailCommentInfo list and an info list.
 */
package com.id10000.ui.privatecircle.entity;

import java.util.List;

public class DetailCommentListInfo {
	public String code;
	public String msg;
	public Data data;
	
	public class Data{
		public List<DetailCommentInfo> list;
		public List<InfoEntity> info;
	}
}
