/*
 * Holds a code and msg response whose data has a ListWeiboInfo list and an info list.
 */
package com.id10000.ui.privatecircle.entity;

import java.util.List;

public class GetWeiboListInfo {
	public String code;
	public String msg;
	public ListData data;
	
	
	public class ListData{
		public List<ListWeiboInfo> list;
		public List<InfoEntity> info;
	}
}
