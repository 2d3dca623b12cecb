/*
 * Holds a response with code, msg and data, where data carries an AboutMe list and an info list.
 * The nested classes are inner (non-static), so each instance needs an enclosing AboutMeInfo.
 * AboutMe nests curr_WeiBo, Content and WeiBo, and AboutMe, Content and WeiBo each keep a
 * SpannableString beside their raw text.
 */
package com.id10000.ui.privatecircle.entity;

import android.text.SpannableString;

import java.util.List;

public class AboutMeInfo {
	public String code;
	public String msg;
	public Data data;
	
	public class Data{
		public List<AboutMe> list;
		public List<InfoEntity> info;
	}
	
	public class AboutMe{
		public String type;
		public long time;
		public String fid;
		public String _id;
		public String uid;
		public String read;
		public String comment_id;
		public String _weibo_id;
		public String child_comment_id;
		public String wb_content;
		public curr_WeiBo curr_weibo_id;
		public List<Content> content;
		public WeiBo wb;
		public SpannableString spannableContent;
	}
	
	public class curr_WeiBo{
		public String $id;
	}
	
	public class Content{
		public String uid;
		public String fid;
		public long time;
		public String content;
		public SpannableString spannableContent;
	}
	
	public class WeiBo{
		public String uid;
		public String anon;
		public String content;
		public List<PictureEntity> pic;
		public SpannableString spannableContent;
	}
	
	
}
