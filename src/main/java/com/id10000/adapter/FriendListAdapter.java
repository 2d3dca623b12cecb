/*
 * Renders the friend search list, which holds group header rows carrying a group entity and friend
 * rows whose display name, id line and head image depend on the relationship type in type2. When a
 * search string is set, the first case-insensitive match in the name and the first exact match in
 * the id are colored. showPosition remembers where the header named 群组 was drawn, so rows below it
 * hide their id, and setList resets it. An empty list shows one placeholder row picked by
 * isNullView.
 */
package com.id10000.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.common.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 
 * 好友列表
 *
 */
public class FriendListAdapter extends BaseAdapter{

	private List<FriendEntity> list;
	private String searchString;
	private Activity activity;
	/**
	 * Resolved once from the activity's resources in the constructor and reused for every
	 * highlight span.
	 */
	private int selectColor;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	
	public FriendListAdapter(List<FriendEntity> list,String searchString,
			Activity activity){
		this.list=list;
		this.searchString=searchString;
		this.activity=activity;
		
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.head_default)
				.showImageOnFail(R.drawable.head_default)
				.showImageOnLoading(R.drawable.head_default).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		selectColor = activity.getResources().getColor(R.color.tab_selected_color);
	}
	//群组的位置
	private int showPosition = 100000;
	
	//0:加载中 1:无内容 2:加载失败
	public int isNullView = 0;
	
	@Override
	public int getCount() {
		// Returns 1 for an empty list, so getItem(0) yields null and getView draws the
		// placeholder.
		return list.size() == 0 ? 1 : list.size();
	}

	@Override
	public FriendEntity getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FriendEntity entity = getItem(position);
		if(entity == null){//没有数据时
			//0:加载中 1:无内容 2:加载失败
		    if(isNullView == 1){
		    	convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_nullcontent,null);
		    	convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
		    }else if(isNullView == 2){  // 加载失败
		    	convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_failloading,null);
		    	convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
		    }else{
		    	convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_preloading,null);
		    	convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
		    }
		}else{
			String description = entity.getDescription();
			String markname = entity.getMarkname();
			String nickname = entity.getNickname();
			String fid = entity.getFid();
			String head = entity.getHeader();
			String hdurl = entity.getHdurl();
			int isonline = entity.getIsonline();
			String type2 = entity.getType2();
			//type2是好友状态 4:自己 1:好友 2:密友 3:陌生人
			
			if(entity.getGroupEntity() != null){
				GroupViewHolder groupHolder;
				if(convertView == null || convertView.getTag(R.id.tag_discussion_group) == null){
					convertView = LayoutInflater.from(activity).inflate(R.layout.item_friend_discussion_group,null);
					groupHolder = new GroupViewHolder();
					
					groupHolder.fpinyinTV = (TextView) convertView.findViewById(R.id.fpinyinTV); 
					
					convertView.setTag(R.id.tag_discussion_group,groupHolder);
				}else{
					groupHolder = (GroupViewHolder) convertView.getTag(R.id.tag_discussion_group);
				}
				String name = entity.getGroupEntity().getName();
				// Only a header named exactly 群组 moves showPosition; other headers just set their
				// text. Example: if that header sits at position 12, friend rows bound afterwards
				// at positions above 12 hide their id.
				if(name.equals("群组")){
					//找出群组开始的位置
					showPosition = position;
				}
				groupHolder.fpinyinTV.setText(name);
			}else{
				ViewHolder holder;
				if(convertView == null || convertView.getTag(R.id.tag_friend_search) == null){
					convertView = LayoutInflater.from(activity).inflate(R.layout.item_friend,null);
					holder = new ViewHolder();
					
					holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
					holder.layerImage = (ImageView) convertView.findViewById(R.id.layerImage);
					holder.friendname = (TextView) convertView.findViewById(R.id.friendname);
					holder.friendId = (TextView) convertView.findViewById(R.id.friendId);
					
					convertView.setTag(R.id.tag_friend_search,holder);
				}else{
					holder = (ViewHolder) convertView.getTag(R.id.tag_friend_search);
				}

				//陌生人且没有头像时显示灰色默认头像
				if(!("3".equals(type2) && 
					!StringUtils.isNotEmpty(hdurl) && !StringUtils.isNotEmpty(head))){
					StringUtils.getIsNotUrl(hdurl, head, holder.headImage, options, imageLoader);
				}else{
					holder.headImage.setImageResource(R.drawable.head_gray);
				}
				
				String name = "";
				
				// Type 4 keeps its name bare. Types 1, 2 and 3 each pick a base name and then get
				// "(nickname)" appended whenever nickname is non-empty.
				if("4".equals(type2)){
					//自己的姓名,显示规则：先描述再备注名再昵称最后是uid
					if(StringUtils.isNotEmpty(description)){
						name = description;
					}else if(StringUtils.isNotEmpty(markname)){
						name = markname;
					}else if(StringUtils.isNotEmpty(nickname)){
						name = nickname;
					}else{
						name = fid;
					}
				}else{
					//好友的姓名,显示规则：markname>nickname>uid
					if("1".equals(type2)){
						if(StringUtils.isNotEmpty(markname)){
							name = markname;
						}else if(StringUtils.isNotEmpty(nickname)){
							name = nickname;
						}else{
							name = fid;
						}
					}
					if("2".equals(type2)){
						//密友的显示规则：description>(nickname)>uid
						if(StringUtils.isNotEmpty(description)){
							name = description;
						}else if(StringUtils.isNotEmpty(nickname)){
							name = nickname;
						}else{
							name = fid;
						}
					}
					//如果当为陌生人的时候，优先级为marknam>uid
					if("3".equals(type2)){
						if(StringUtils.isNotEmpty(markname)){
							name = markname;
						}else{
							name = fid;
						}
					}
					//姓名显示规则：name(nickname)
					if(StringUtils.isNotEmpty(nickname)){
						name = name+"("+nickname+")";
					}
				}
				holder.friendname.setText(name);

				//搜索高亮显示
				if(StringUtils.isNotEmpty(searchString) && name.toLowerCase().indexOf(searchString.toLowerCase()) != -1){
					SpannableStringBuilder styleName = new SpannableStringBuilder(name);
					styleName.setSpan(new ForegroundColorSpan(selectColor),
							name.toLowerCase().indexOf(searchString.toLowerCase()),
							name.toLowerCase().indexOf(searchString.toLowerCase())+searchString.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.friendname.setText(styleName);
				}
				//显示好友的uid  type2:4 自己的不显示,群组之后的不显示
				if(!"4".equals(type2) && showPosition > position){
					holder.friendId.setVisibility(View.VISIBLE);
					holder.friendId.setText(fid);
					// Unlike the name, the id match is case-sensitive; fid 10086 with search "08"
					// colors characters 2 to 4.
					if(StringUtils.isNotEmpty(searchString) && fid.indexOf(searchString) != -1){
						SpannableStringBuilder styleUid = new SpannableStringBuilder(fid);
						styleUid.setSpan(new ForegroundColorSpan(selectColor),
								fid.indexOf(searchString),fid.indexOf(searchString)+searchString.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						holder.friendId.setText(styleUid);
                    }
				}else{
					holder.friendId.setVisibility(View.GONE);
				}
				
				//在线状态显示
				if(6 == isonline || 7 == isonline){
					holder.layerImage.setBackgroundResource(R.drawable.layer_head_off_btn);
				}else{
					holder.layerImage.setBackgroundResource(R.drawable.layer_head_btn);
				}
			}
		}
		return convertView;
	}
	
	private class ViewHolder{
		private ImageView headImage;
		private ImageView layerImage;
		private TextView friendname;
		private TextView friendId;
	}
	
	private class GroupViewHolder{
		private TextView fpinyinTV;
	}
	
	public List<FriendEntity> getList() {
		return list;
	}

	/**
	 * Resetting showPosition makes every row show its id again until the new list's 群组 header is
	 * drawn.
	 */
	public void setList(List<FriendEntity> list) {
		this.list = list;
		showPosition = 100000;
	}

	public String getSearchString() {
		return searchString;
	}

	/**
	 * Takes effect only when rows are bound again; this setter does not redraw the list.
	 */
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

}
