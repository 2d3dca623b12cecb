/*
 * Declares string constants for the private circle screens, each spelling one key, so code that
 * implements or references this interface shares a single spelling for each key.
 */
package com.id10000.ui.privatecircle;

public interface ContantValue {
	public static final String WEIBOLIST = "weibolist";
	public static final String COMMCONTENT = "commcontent";
	public static final String COMMFID = "commfid";
	public static final String ZAM = "zam";
	public static final String PCOMMENTID = "pcommentid";
	public static final String COMMARRJSON = "commArrJson";
	public static final String WEIBO_ID = "weibo_id";
	public static final String DELETEDWEBO_ID = "deletedWebo_id";
	public static final String DELETEDCOMMID = "deletedCommId";
	public static final String DELETEDCHILDID = "deletedChildId";
	public static final String INFOLIST = "infolist";
	
}
