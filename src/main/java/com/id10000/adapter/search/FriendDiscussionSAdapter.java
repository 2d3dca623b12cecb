/*
 * Binds FriendEntity search results to a list where discussion members are picked. An empty list
 * yields one placeholder row chosen by isNullView; entities carrying a group entity become
 * headers, and all others become friend rows. A friend whose fid appears in uids, a
 * comma-separated string given to the constructor, shows a fixed indicator instead of a checkbox.
 * Any other friend shows a checkbox whose state is read from the caller-owned checkboxMap. The
 * display name is picked from description, markname, nickname or fid, and the first match of
 * searchString is coloured in both the name and the fid.
 */
package com.id10000.adapter.search;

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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.common.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

public class FriendDiscussionSAdapter extends BaseAdapter {
	private Activity activity;
	private List<FriendEntity> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Starts as an empty array, so when no uids string is given every friend row shows its
	 * checkbox.
	 */
	private String[] uids = new String[]{};
	private String searchString;
	/**
	 * Keyed by fid and held by reference from the caller, so changes the caller makes are picked
	 * up on the next bind.
	 */
	private Map<String, Boolean> checkboxMap;
	protected DisplayImageOptions options;
	private int selectColor;
	/**
	 * 1 selects the no-content placeholder, 2 the load-failure placeholder, and any other value
	 * the preloading placeholder. It is read only for the null item of an empty list.
	 */
	public int isNullView = 0;

	public FriendDiscussionSAdapter(List<FriendEntity> list, String searchString, Map<String, Boolean> checkboxMap,
			String uids, Activity activity) {
		this.list = list;
		this.searchString = searchString;
		this.checkboxMap = checkboxMap;
		this.activity = activity;
		selectColor = activity.getResources().getColor(R.color.tab_selected_color);
		// Splitting "12,34" gives ["12", "34"]; an empty or missing string leaves the empty
		// default array.
		if (StringUtils.isNotEmpty(uids)) {
			this.uids = uids.split(",");
		}
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.head_default)
				.showImageOnFail(R.drawable.head_default).showImageOnLoading(R.drawable.head_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public int getCount() {
		// Reports one row for an empty list so the placeholder can fill it; getItem(0) then
		// returns null.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendEntity chatFriendEntity = getItem(position);
		if (chatFriendEntity == null) {
			if (isNullView == 1) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_nullcontent, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			} else if (isNullView == 2) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_failloading, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			} else {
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
				// Headers and friend rows use separate tag keys, so a recycled view of the wrong
				// kind is re-inflated instead of being cast to the wrong holder type.
				if (convertView != null && convertView.getTag(R.id.tag_discussion_group) != null) {
					holder = (GroupViewHolder) convertView.getTag(R.id.tag_discussion_group);
				} else {
					convertView = LayoutInflater.from(activity).inflate(R.layout.item_friend_discussion_group, null);
					holder = new GroupViewHolder();
					holder.fpinyinTV = (TextView) convertView.findViewById(R.id.fpinyinTV);
					convertView.setTag(R.id.tag_discussion_group, holder);
				}
				String name = chatFriendEntity.getGroupEntity().getName();
				holder.fpinyinTV.setText(name);

			} else {
				ViewHolder holder = null;
				if (convertView != null && convertView.getTag(R.id.tag_friend_search) != null) {
					holder = (ViewHolder) convertView.getTag(R.id.tag_friend_search);
				} else {
					convertView = LayoutInflater.from(activity).inflate(R.layout.item_friend, null);
					holder = new ViewHolder();
					holder.im_checkbox = (ImageView) convertView.findViewById(R.id.im_checkbox);
					holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
					holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
					holder.layerImage = (ImageView) convertView.findViewById(R.id.layerImage);
					holder.friendname = (TextView) convertView.findViewById(R.id.friendname);
					holder.friendId = (TextView) convertView.findViewById(R.id.friendId);
					// This is only the initial state; visibility is reset for every bind below,
					// because recycled rows may have had the checkbox hidden.
					holder.checkbox.setVisibility(View.VISIBLE);
					convertView.setTag(R.id.tag_friend_search, holder);
				}
				int isSame = 0;
				// Counts the entries in uids that equal fid, and any count above zero marks the
				// friend as already present. Example: with uids "12,34" and fid "34", isSame is 1,
				// so im_checkbox is shown and the checkbox is hidden.
				for (String uidString : uids) {
					if (fid.equals(uidString)) {
						isSame = isSame + 1;
					}
				}

				if (isSame > 0) {
					holder.im_checkbox.setVisibility(View.VISIBLE);
					holder.checkbox.setVisibility(View.GONE);
				} else {
					holder.im_checkbox.setVisibility(View.GONE);
					holder.checkbox.setVisibility(View.VISIBLE);
				}
				// The checked state comes from checkboxMap; a fid that is not a key is shown
				// unchecked. Stored values must be non-null because they are
				// unboxed.
				if (checkboxMap.containsKey(fid)) {
					if (checkboxMap.get(fid)) {
						holder.checkbox.setChecked(true);
					} else {
						holder.checkbox.setChecked(false);
					}
				} else {
					holder.checkbox.setChecked(false);
				}

				StringUtils.getIsNotUrl(hdurl, head, holder.headImage, options, imageLoader);

				String name = "";

				// When fid contains the search string, type2 "1" prefers markname, then nickname,
				// and "2" prefers description, then nickname; both fall back to fid. Any other
				// type2 leaves the name empty.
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

				} else {
					// Otherwise description wins, then markname, each followed by the nickname in
					// parentheses when present. Example: markname "Boss" and nickname "Li" give
					// "Boss(Li)"; with no names at all the result is fid.
					if (StringUtils.isNotEmpty(description)) {
						name = description;
						if (StringUtils.isNotEmpty(nickname)) {
							name = name + "(" + nickname + ")";
						}
					} else if (StringUtils.isNotEmpty(markname)) {
						name = markname;
						if (StringUtils.isNotEmpty(nickname)) {
							name = name + "(" + nickname + ")";
						}
					} else if (StringUtils.isNotEmpty(nickname)) {
						name = nickname;
					} else {
						name = fid;
					}
				}

				holder.friendname.setText(name);

				if (StringUtils.isNotEmpty(searchString)) {
					// The match is case-insensitive and colours searchString.length() characters
					// from the first match. Example: name "Alice" and search "LI" colour indices 1
					// to 3.
					if (name.toLowerCase().indexOf(searchString.toLowerCase()) != -1) {
						SpannableStringBuilder style = new SpannableStringBuilder(name);
						style.setSpan(new ForegroundColorSpan(selectColor),
								name.toLowerCase().indexOf(searchString.toLowerCase()),
								name.toLowerCase().indexOf(searchString.toLowerCase()) + searchString.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						holder.friendname.setText(style);
					}
				}

				// Unlike the redirect list, the fid is always shown here, with no row-position or
				// type2 hiding. Its first case-sensitive match is then coloured.
				holder.friendId.setText(fid);

				if (StringUtils.isNotEmpty(searchString)) {
					if (fid.indexOf(searchString) != -1) {
						SpannableStringBuilder style = new SpannableStringBuilder(fid);
						style.setSpan(new ForegroundColorSpan(selectColor), fid.indexOf(searchString),
								fid.indexOf(searchString) + searchString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						holder.friendId.setText(style);
					}
				}

				// An isonline of 6 or 7 selects the offline head overlay; every other value
				// selects the normal overlay.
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
		private CheckBox checkbox;
		private ImageView im_checkbox;

	}

	private class GroupViewHolder {
		private TextView fpinyinTV;
	}

	public List<FriendEntity> getList() {
		return list;
	}

	/**
	 * Neither setter calls notifyDataSetChanged, so the list only shows the change once the caller
	 * triggers a redraw.
	 */
	public void setList(List<FriendEntity> list) {
		this.list = list;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

}
