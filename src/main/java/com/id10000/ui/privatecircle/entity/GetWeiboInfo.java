/*
 * Holds a code and msg response whose data has one DetailWeiboInfo and an info list.
 */
package com.id10000.ui.privatecircle.entity;

import java.util.List;

public class GetWeiboInfo {
	public String code;
	public String msg;
	public Data data;
	
	public class Data{
		public List<InfoEntity> info;
		public DetailWeiboInfo weibo;
	}
}
