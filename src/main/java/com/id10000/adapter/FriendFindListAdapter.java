/*
 * Lists people found by a friend search, one row per FriendEntity, each with a head image, a
 * nickname and an add button. Tapping add checks the cases in order. If the row is the current
 * user, or the person is already a friend in the local friendTB table, a toast is shown. Otherwise
 * FriendConfirmActivity is started from the FriendFindActivity, with the person's profile passed
 * as intent extras. Rows are recycled through a holder stored under the tag_add_company view tag.
 */
package com.id10000.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.FriendConfirmActivity;
import com.id10000.ui.FriendFindActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 找朋友列表
 */
public class FriendFindListAdapter extends BaseAdapter {
	
	private List<FriendEntity> list;
	/**
	 * The current user's id, used both to refuse adding oneself and to scope the friendTB lookup.
	 */
	private String uid;
	private FinalDb db;
	private FriendFindActivity activity;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public FriendFindListAdapter(String uid,List<FriendEntity> list,FinalDb db,
	                                FriendFindActivity activity,DisplayImageOptions options){
	     this.uid=uid;
	     this.list=list;
	     this.db=db;
	     this.activity=activity;
	     this.options=options;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FriendEntity getItem(int position) {
		 return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null when the position has no entity, so only rows with data return a view.
		View view=null;
		 final FriendEntity entity = getItem(position);
		 if (entity != null) {
			 ListViewHolder holder;
			 if (convertView != null && convertView.getTag(R.id.tag_add_company) != null) {
				 holder = (ListViewHolder) convertView.getTag(R.id.tag_add_company);
			 }else{
				 convertView =LayoutInflater.from(activity).inflate(R.layout.item_friend_find,null);
				 holder=new ListViewHolder();
				 holder.headIV=(ImageView) convertView.findViewById(R.id.headIV);
				 holder.uname=(TextView) convertView.findViewById(R.id.uname);
				 holder.apply_addBT=(ImageView) convertView.findViewById(R.id.apply_addBT);
				 convertView.setTag(R.id.tag_add_company, holder);
			 }
			 String hdurl = entity.getHdurl();
			 String header = entity.getHeader();
			 String uname = entity.getNickname();
			 StringUtils.getIsNotUrl(hdurl, header, holder.headIV, options, imageLoader);
			 holder.uname.setText(uname);
			 // The listener is set on every bind, so a recycled button acts on the entity captured
			 // for this position and not on whatever row it showed before.
			 holder.apply_addBT.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 if(uid.equals(entity.getFid())){
					      UIUtil.toastById(R.string.noaddself, Toast.LENGTH_SHORT);
					 }else if(hasThisFriend(entity.getFid())){
					      UIUtil.toastById(activity, R.string.norepeatadduser, Toast.LENGTH_SHORT);
					 }else{
						 Intent intent=new Intent();
						 intent.setClass(activity, FriendConfirmActivity.class);
						 intent.putExtra("fid", entity.getFid());
						 intent.putExtra("hdurl", entity.getHdurl());
						 intent.putExtra("header", entity.getHeader());
						 intent.putExtra("name", entity.getNickname());
						 intent.putExtra("sex", entity.getGender());
						 intent.putExtra("age", entity.getBirthday());
						 intent.putExtra("coname", entity.getConame());
						 // leftText carries a string resource id as an int extra, not the text
						 // itself.
						 intent.putExtra("leftText", R.string.find_friend);
						 activity.startActivity(intent);
					 }
				}
			});
			 view=convertView;
		 }
	    return view;
	}
	
	 /**
	  * Looks up one row for this uid and fid whose type is 2 or 3 and whose gid is neither -1 nor
	  * -2. The friend counts as present only when such a row exists with an id above 0. Example: a
	  * match with id 15 returns true, and no match returns false.
	  */
	 private boolean hasThisFriend(String fid){
	       boolean flag=false;
	       DbModel dbmodel=db.findDbModelBySQL("select id,gid from friendTB where uid='"+escapeSql(uid)+"' and fid='" + escapeSql(fid) + "' and type in ('2','3') and gid not in('-1','-2')");
	       if (dbmodel != null && dbmodel.getLong("id") > 0) {
			    flag=true;
			}
	       return flag;
	 }

	 // 转义单引号，防止拼接SQL时被注入
	 private static String escapeSql(String value){
	       // Each single quote is doubled, so O'Neil becomes O''Neil and stays inside the quoted
	       // SQL literal; null is returned unchanged.
	       return value == null ? null : value.replace("'", "''");
	 }
	 
	 private static class ListViewHolder{
	          private ImageView headIV;
	          private TextView uname;
	          private ImageView apply_addBT;
	 }
	public List<FriendEntity> getList() {
		return list;
	}

	public void setList(List<FriendEntity> list) {
		this.list = list;
	}
}
