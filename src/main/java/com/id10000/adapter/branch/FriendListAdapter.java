/*
 * Binds ContentEntity contacts to list rows that show an avatar, name, leader badge, platform icon
 * and a status-prefixed signature. getView reuses a FriendViewHolder stored under the tag_friend
 * key. It picks a normal or greyed avatar overlay from isPC, isonline and platform. It loads the
 * avatar through StringUtils with the supplied image options and loader, and builds the signature
 * line from onlineString. A null list is treated as empty.
 */
package com.id10000.adapter.branch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FriendListAdapter extends BaseAdapter {

	private List<ContentEntity> list;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Context context;

	public FriendListAdapter(List<ContentEntity> list, Context context, DisplayImageOptions options, ImageLoader imageLoader) {
		this.list = list;
		this.context = context;
		this.options = options;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public ContentEntity getItem(int position) {
		return list != null && position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendViewHolder friendViewHolder = null;
		// A recycled view without a holder under tag_friend is inflated anew rather than reused.
		if (convertView == null || convertView.getTag(R.id.tag_friend) == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_friend, null);
			friendViewHolder = new FriendViewHolder();
			friendViewHolder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			// 领导标识
			friendViewHolder.leader_icon = (ImageView) convertView.findViewById(R.id.leader_icon);
			friendViewHolder.signTV = (TextView) convertView.findViewById(R.id.signTV);
			friendViewHolder.platformIV = (ImageView) convertView.findViewById(R.id.platformIV);
			friendViewHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			friendViewHolder.layerImage = (ImageView) convertView.findViewById(R.id.layerImage);
			convertView.setTag(R.id.tag_friend, friendViewHolder);
		} else {
			friendViewHolder = (FriendViewHolder) convertView.getTag(R.id.tag_friend);
		}
		// A null item, from a null list or an out-of-range position, leaves the row's views as
		// they were.
		ContentEntity contentEntity = getItem(position);
		if (contentEntity != null) {
			// For PC contacts the overlay shows online only when isonline is below 6 and platform
			// is "1"; for example isonline 1 with platform "2" is greyed. The platform icon is
			// hidden on this path.
			if(contentEntity.isPC){
				if (contentEntity.isonline < 6 && "1".equals(contentEntity.platform)) {
					friendViewHolder.layerImage.setImageResource(R.drawable.layer_head_btn);
				} else {
					friendViewHolder.layerImage.setImageResource(R.drawable.layer_head_off_btn);
				}
				if (friendViewHolder.platformIV.getVisibility() == View.VISIBLE) {
					friendViewHolder.platformIV.setVisibility(View.GONE);
				}
			}else{
				// For other contacts, codes 6 and 7 grey the avatar and hide the platform icon;
				// any other code shows a phone icon for platform "2" and a computer icon
				// otherwise.
				if (contentEntity.isonline == 6 || contentEntity.isonline == 7) {
					friendViewHolder.layerImage.setImageResource(R.drawable.layer_head_off_btn);
					if (friendViewHolder.platformIV.getVisibility() == View.VISIBLE) {
						friendViewHolder.platformIV.setVisibility(View.GONE);
					}
				} else {
					friendViewHolder.layerImage.setImageResource(R.drawable.layer_head_btn);
					if (friendViewHolder.platformIV.getVisibility() != View.VISIBLE) {
						friendViewHolder.platformIV.setVisibility(View.VISIBLE);

					}
					if ("2".equals(contentEntity.platform)) {
						friendViewHolder.platformIV.setImageResource(R.drawable.phone_logo);
					} else {
						friendViewHolder.platformIV.setImageResource(R.drawable.computer_logo);
					}
				}
			}
			StringUtils.getIsNotUrl(contentEntity.hdurl, contentEntity.head, friendViewHolder.headImage, options, imageLoader);
			if (StringUtils.isNotEmpty(contentEntity.name)) {
				friendViewHolder.nameTV.setText(contentEntity.name);
			} else {
				friendViewHolder.nameTV.setText("");
			}

			// Admin values 1 and 2 select a leader badge; any other value hides it, so a recycled
			// row does not keep a previous contact's badge.
			if (contentEntity.admin == 1) {
				if (friendViewHolder.leader_icon.getVisibility() == View.GONE) {
					friendViewHolder.leader_icon.setVisibility(View.VISIBLE);
				}
				friendViewHolder.leader_icon.setImageResource(R.drawable.leader1);
			} else if (contentEntity.admin == 2) {
				if (friendViewHolder.leader_icon.getVisibility() == View.GONE) {
					friendViewHolder.leader_icon.setVisibility(View.VISIBLE);
				}
				friendViewHolder.leader_icon.setImageResource(R.drawable.leader2);
			} else {
				if (friendViewHolder.leader_icon.getVisibility() == View.VISIBLE) {
					friendViewHolder.leader_icon.setVisibility(View.GONE);
				}
			}

			String strline = "";
			// Code 6 is labelled with code 7's text, so an invisible contact reads as offline; for
			// example isonline 6 with sign "hi" gives "[离线]hi".
			if (contentEntity.isonline == 6) {
				strline = onlineString(7);
			} else {
				strline = onlineString(contentEntity.isonline);
			}

			if (StringUtils.isNotEmpty(contentEntity.sign)) {
				friendViewHolder.signTV.setText(strline + contentEntity.sign);
			} else {
				friendViewHolder.signTV.setText(strline);
			}
		}

		return convertView;
	}

	/**
	 * Maps status codes 1 to 7 to bracketed labels; any other code gives an empty string, which
	 * leaves only the signature.
	 */
	private String onlineString(int isonline) {
		String msg = "";
		if (1 == isonline) {
			msg = "[在线]";
		} else if (2 == isonline) {
			msg = "[会客中]";
		} else if (3 == isonline) {
			msg = "[离开]";
		} else if (4 == isonline) {
			msg = "[忙碌]";
		} else if (5 == isonline) {
			msg = "[请勿打扰]";
		} else if (6 == isonline) {
			msg = "[隐身]";
		} else if (7 == isonline) {
			msg = "[离线]";
		}
		return msg;
	}

	/**
	 * Caches the row subviews so each bind avoids repeated findViewById lookups.
	 */
	private class FriendViewHolder {
		private ImageView leader_icon;
		private ImageView headImage;
		private TextView nameTV;
		private ImageView platformIV;
		private TextView signTV;
		private ImageView layerImage;//头像上层图，离线显示灰色用
	}
}
