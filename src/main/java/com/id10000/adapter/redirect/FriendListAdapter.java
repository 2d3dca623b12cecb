/*
 * Binds FriendEntity search results into a list for FriendRedirectActivity. An empty list still
 * yields one row, a loading, empty or failure placeholder chosen by isNullView. Each entity
 * becomes either a section header, when it carries a group entity, or a friend row. Friend rows
 * check the activity's selectList to mark selection, pick a display name from description,
 * markname, nickname or fid depending on whether fid contains the search string and on type2, and
 * colour the first match of the search string. showPosition is recomputed by setList and
 * setSearchString and also updated while headers are bound; it decides from which position the fid
 * text is blanked.
 */
package com.id10000.adapter.redirect;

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
import com.id10000.ui.redirect.FriendRedirectActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class FriendListAdapter extends BaseAdapter {
	private FriendRedirectActivity activity;
	private List<FriendEntity> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String searchString;
	protected DisplayImageOptions options;
	/**
	 * Resolved once in the constructor from tab_selected_color and used as the foreground colour
	 * of every search-match span, in both the name and the fid text.
	 */
	private int selectColor; 
	/**
	 * Starts high enough that no row counts as past it until a header named "群组" is bound, and is
	 * recomputed when the list or search string is set. Friend rows at or after it hide their fid.
	 */
	private int showPosition = 100000;
	/**
	 * Chooses the placeholder for the empty list: 1 inflates the no-content layout, 2 the
	 * load-failure layout, and any other value the preloading layout. Callers set it directly, and
	 * it is read only when getItem returns null.
	 */
	public int isNullView = 0;
	
	public FriendListAdapter(List<FriendEntity> list, String searchString, FriendRedirectActivity activity) {
		this.activity = activity;
		this.list = list;
		this.searchString = searchString;
		this.activity = activity;
		// Head images show head_default while loading, on failure and for an empty URI, and are
		// cached in memory and on disk with RGB_565 and in-sample scaling to keep bitmaps small.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.head_default)
		.showImageOnFail(R.drawable.head_default)
		.showImageOnLoading(R.drawable.head_default).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		selectColor = activity.getResources().getColor(R.color.tab_selected_color);
	}
	
	@Override
	public int getCount() {
		// Reports one row for an empty list so that a placeholder can fill the list; getItem(0)
		// then returns null, which sends getView down the placeholder branch.
		return list.size() == 0 ? 1 : list.size();
	}

	@Override
	public FriendEntity getItem(int position) {
		// Any position at or past the list size returns null, which is how the single placeholder
		// slot of an empty list is detected.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendEntity chatFriendEntity = getItem(position);
		if (chatFriendEntity == null) {
			if (isNullView == 1) {
				// The placeholder is always inflated fresh instead of reusing convertView, and it
				// gets MATCH_PARENT params so it fills the whole list area.
				convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_nullcontent, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			}else if (isNullView == 2) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_failloading, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			}else {
				convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_preloading, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			}
			
		} else {
			String description = chatFriendEntity.getDescription();
			String markname = chatFriendEntity.getMarkname();
			String nickname = chatFriendEntity.getNickname();
			String fid = chatFriendEntity.getFid();
			String head = chatFriendEntity.getHeader();
			String hdurl = chatFriendEntity.getHdurl();
			int isonline = chatFriendEntity.getIsonline();
			String type2 = chatFriendEntity.getType2();
			if (chatFriendEntity.getGroupEntity() != null) { // 群组
				GroupViewHolder holder = null;
				// Header rows and friend rows keep their holders under different tag keys. A
				// recycled view of the other kind fails this check, so a new layout is inflated
				// instead of a holder being cast to the wrong type.
				if (convertView != null && convertView.getTag(R.id.tag_discussion_group) != null) {
					holder = (GroupViewHolder) convertView.getTag(R.id.tag_discussion_group);
				} else {
					convertView = LayoutInflater.from(activity).inflate(R.layout.item_friend_discussion_group, null);
					holder = new GroupViewHolder();
					holder.fpinyinTV = (TextView) convertView.findViewById(R.id.fpinyinTV);
					convertView.setTag(R.id.tag_discussion_group, holder);
				}
				String name =  chatFriendEntity.getGroupEntity().getName();
				 // Binding the "群组" header also records its position. Friend rows bound afterwards
				 // at that position or later then hide their fid, even if setList has not
				 // rescanned the list.
				 if(name.equals("群组")){
					 showPosition = position;
				 }
				holder.fpinyinTV.setText(name);

			}else {
				ViewHolder holder = null;
				if (convertView != null && convertView.getTag(R.id.tag_friend_search) != null) {
					holder = (ViewHolder) convertView.getTag(R.id.tag_friend_search);
				} else {
					convertView = LayoutInflater.from(activity).inflate(R.layout.item_friend,	null);
					holder = new ViewHolder();
					holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
					holder.layerImage = (ImageView) convertView.findViewById(R.id.layerImage);
					holder.friendname = (TextView) convertView.findViewById(R.id.friendname);
					holder.friendId = (TextView) convertView.findViewById(R.id.friendId);
					holder.desc_tv= (TextView) convertView.findViewById(R.id.desc_tv);
					convertView.setTag(R.id.tag_friend_search, holder);
				}
				boolean isSelect = false;
				// A row counts as selected when some entry in the activity's selectList has an
				// equal fid and an equal type; the loop stops at the first match.
				for (FriendEntity entity : activity.selectList) {
					if (entity.getFid().equals(chatFriendEntity.getFid())&&entity.getType().equals(chatFriendEntity.getType())) {
						isSelect = true;
						break;
					}
				}
				
					// Both branches set the text because a recycled row would otherwise keep the
					// previous row's "已选择" label.
					if (isSelect) {
						holder.desc_tv.setText("已选择");
					}else {
						holder.desc_tv.setText("");
					}
				
				
				StringUtils.getIsNotUrl(hdurl, head, holder.headImage, options, imageLoader);
				
				String name = "";
				
				// When fid contains the search string, the name follows a chain chosen by type2.
				// "1" prefers markname, then nickname; "2" prefers description, then nickname; "4"
				// prefers markname. Each chain falls back to fid, and any other type2 leaves the
				// name empty. Example: type2 "2", an empty description and nickname "Li" give
				// "Li".
				if (fid.indexOf(searchString) != -1) {
					if ("1".equals(type2)) {
						 if (StringUtils.isNotEmpty(markname)) {
							name = markname;
						} else if (StringUtils.isNotEmpty(nickname)) {
							name = nickname;
						} else {
							name = fid;
						}
					}
					
					if ("2".equals(type2)) {
						 if (StringUtils.isNotEmpty(description)) {
							name = description;
						} else if (StringUtils.isNotEmpty(nickname)) {
							name = nickname;
						} else {
							name = fid;
						}
					}
					
					if ("4".equals(type2)) {
						 if (StringUtils.isNotEmpty(markname)) {
							name = markname;
						} else {
							name = fid;
						}
					}
					
				}else {
					// Otherwise description wins, then markname, each followed by the nickname in
					// parentheses when one exists. Example: description "Sales" and nickname "Li"
					// give "Sales(Li)"; with only a nickname the name is that nickname, and with
					// nothing it is fid.
					if (StringUtils.isNotEmpty(description)) {
						name = description;
						if (StringUtils.isNotEmpty(nickname)) {
							name = name + "("+nickname+")";
						}
					}else if (StringUtils.isNotEmpty(markname)) {
						name = markname;
						if (StringUtils.isNotEmpty(nickname)) {
							name = name + "("+nickname+")";
						}
					} else if (StringUtils.isNotEmpty(nickname)) {
						name = nickname;
					} else {
						name = fid;
					}
				}
				
				
				holder.friendname.setText(name);
				
				if (StringUtils.isNotEmpty(searchString)) {
					// The match is case-insensitive, and the span starts at the first match and
					// runs for searchString.length() characters. Example: name "Alice" and search
					// "LI" match at index 1, so characters 1 to 3 ("li") are coloured.
					if (name.toLowerCase().indexOf(searchString.toLowerCase())!=-1) {
						SpannableStringBuilder style=new SpannableStringBuilder(name); 
						style.setSpan(new ForegroundColorSpan(selectColor),name.toLowerCase().indexOf(searchString.toLowerCase()),name.toLowerCase().indexOf(searchString.toLowerCase())+searchString.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
						holder.friendname.setText(style);
					}
				}
				
				// The fid is blanked for type2 "4" and for every row at or after showPosition.
				// Otherwise it is shown, with its first case-sensitive match coloured.
				if ("4".equals(type2)||showPosition<=position) {
					holder.friendId.setText("");
				}else {
					holder.friendId.setText(fid);
					
					if (StringUtils.isNotEmpty(searchString)) {
						if (fid.indexOf(searchString)!=-1) {
							SpannableStringBuilder style=new SpannableStringBuilder(fid); 
							style.setSpan(new ForegroundColorSpan(selectColor),fid.indexOf(searchString),fid.indexOf(searchString)+searchString.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
							holder.friendId.setText(style);
						}
					}
					
				}

				// An isonline of 6 or 7 selects the offline head overlay; any other value selects
				// the normal overlay.
				if (6 == isonline || 7 == isonline) {
					holder.layerImage.setBackgroundResource(R.drawable.layer_head_off_btn);
				} else {
					holder.layerImage.setBackgroundResource(R.drawable.layer_head_btn);
				}
			}
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView headImage;
		private ImageView layerImage;
		private TextView friendname;
		private TextView friendId;
		private TextView desc_tv;


	}
	
	private class GroupViewHolder {
		private TextView fpinyinTV;
	}

	public List<FriendEntity> getList() {
		return list;
	}

	public void setList(List<FriendEntity> list) {
		this.list = list;
		resetShowPosition();
	}

	/**
	 * Keeps the index of the first non-null entry whose group name is "群组". With no such header
	 * the value stays 100000, so no fid is hidden because of its position.
	 */
	private void resetShowPosition() {
		showPosition = 100000;
		for (int i = 0; i < list.size(); i++) {
			FriendEntity entity = list.get(i);
			if (entity != null && entity.getGroupEntity() != null && "群组".equals(entity.getGroupEntity().getName())) {
				showPosition = i;
				return;
			}
		}
	}

	public String getSearchString() {
		return searchString;
	}

	/**
	 * The reset here also discards any showPosition that was learned while binding headers under
	 * the old search string.
	 */
	public void setSearchString(String searchString) {
		this.searchString = searchString;
		resetShowPosition();
	}
	
}
