/*
 * Feeds a list with four action rows, a recommendation header and then recommended friends.
 * Positions 0 to 3 are the condition search, scan, face-to-face and nearby rows, position 4 is the
 * header, and friends begin at position 5; getCount and getItem both follow this layout. Action
 * rows are inflated anew on every call, while friend rows are recycled through a
 * RecommendViewHolder kept in the view's tag. The first row reads gender, age and region from the
 * shared condition whenever it is drawn.
 */
package com.id10000.adapter.findfriendorcompany;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.findfriend.entity.RecommendFriend;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FindFriendNormalAdapter extends BaseAdapter {
	/**
	 * Also the position of the header row, hence the extra one subtracted in getItem.
	 */
	public static final int				OPERATIONS_COUNT	= 4;

	private FindFriendCondition			condition;
	private List<RecommendFriend>			recommendFriends;

	/**
	 * No placeholder images are set, only caching and a reset that clears a recycled row's old
	 * head picture before the new one loads.
	 */
	private DisplayImageOptions			options				= new DisplayImageOptions.Builder()
																	.cacheInMemory(true)
																	.cacheOnDisk(true)
																	.resetViewBeforeLoading(true) // 加载前重置图片
																	.build();
	
	public FindFriendNormalAdapter(List<RecommendFriend> recommendFriends, FindFriendCondition condition) {
		this.recommendFriends = recommendFriends;
		this.condition = condition;
	}

	@Override
	public int getCount() {
		// An empty or null list shows only the four action rows; otherwise one header row is
		// added, so 10 friends give 10 + 4 + 1 = 15 rows.
		return (recommendFriends == null || recommendFriends.size() == 0) ? OPERATIONS_COUNT : recommendFriends.size() + OPERATIONS_COUNT + 1;
	}

	@Override
	public RecommendFriend getItem(int position) {
		// Position 4 is the header and returns null like the action rows; position 5 maps to index
		// 5 - 1 - 4 = 0, and position 14 of the 15-row example to index 9.
		if (position>OPERATIONS_COUNT){
            return recommendFriends.get(position - 1 - OPERATIONS_COUNT);
        }
        else{
            return null;
        }
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 前四行为操作内容
		if (position <= OPERATIONS_COUNT) {
			if (convertView != null) {
				convertView.setTag(null);
			}
			// Action rows are inflated fresh and have no tag, so if one is later passed back as
			// convertView for a friend position, the getTag() check below inflates the friend
			// layout rather than casting a missing holder.
			switch (position) {
				case 0:
					View condition = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.item_find_common, parent, false);
					((ImageView) condition.findViewById(R.id.iv_opration))
							.setImageResource(R.drawable.find_icon);
					((TextView) condition.findViewById(R.id.tv_opration)).setText(R.string.find_by_condition);

					condition.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
					// Region text descends from the top region to its first child and that child's
					// first child, stopping at the first level with no children; the default
					// condition yields the province and city.
					if (this.condition.country.regions.size()>0){
						if (this.condition.country.regions.get(0).regions.size()>0){
							((TextView) condition.findViewById(R.id.tv_tip)).setText("条件："+this.condition.gender
									+"、"+this.condition.age
									+"、"+this.condition.country.getRegion()
									+" "+this.condition.country.regions.get(0).getRegion()
									+" "+this.condition.country.regions.get(0).regions.get(0).getRegion());
						}else
						((TextView) condition.findViewById(R.id.tv_tip)).setText("条件："+this.condition.gender
																		+"、"+this.condition.age
																		+"、"+this.condition.country.getRegion()
																		+" "+this.condition.country.regions.get(0).getRegion());
					}else
						((TextView) condition.findViewById(R.id.tv_tip)).setText("条件："+this.condition.gender
															+"、"+this.condition.age
															+"、"+this.condition.country.getRegion());
					convertView = condition;
					break;
				case 1:
					View scan = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.item_find_common, parent, false);
					((ImageView) scan.findViewById(R.id.iv_opration))
							.setImageResource(R.drawable.sweep_icon);
					((TextView) scan.findViewById(R.id.tv_opration)).setText(R.string.sweep);

					scan.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
					((TextView) scan.findViewById(R.id.tv_tip)).setText("扫一扫加好友");

					convertView = scan;
					break;
				case 2:
					View facetoface = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.item_find_common, parent, false);
					((ImageView) facetoface.findViewById(R.id.iv_opration))
							.setImageResource(R.drawable.radar_icon);
					((TextView) facetoface.findViewById(R.id.tv_opration)).setText(R.string.friendfacetoface);

					convertView = facetoface;
					break;
				case 3:

					View nearfriend = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.item_find_common, parent, false);
					((ImageView) nearfriend.findViewById(R.id.iv_opration))
							.setImageResource(R.drawable.nearfriend_icon);
					((TextView) nearfriend.findViewById(R.id.tv_opration)).setText(R.string.near);

					// The nearby row is the last action row and hides its divider line.
					nearfriend.findViewById(R.id.iv_divider).setVisibility(View.GONE);
					convertView = nearfriend;
					break;
				// Reached only by position 4, the header, since the cases cover 0 to 3 and later
				// positions take the else branch.
				default:
					convertView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.item_find_recommendtip, parent, false);
					break;
			}
		}
		else {
			RecommendFriend rf = getItem(position);
			// convertView为null或getTag()为null说明convertView不是RecommendTab都需要重新填充
			// 所以复用要注意该View对应的所有可能都需要包含那个tag
			if (convertView == null || convertView.getTag() == null) {
				// A fresh friend row stores its child views in a holder set as the tag, so later
				// binds of the same view skip the lookups.
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_find_recommend, parent, false);

				RecommendViewHolder rvh = new RecommendViewHolder();
				rvh.ivHead = (ImageView)convertView.findViewById(R.id.iv_head);
				rvh.tvNickName = (TextView)convertView.findViewById(R.id.tv_nickname);
				rvh.llGenderAge = (LinearLayout)convertView.findViewById(R.id.ll_genderage);
				rvh.ivGender = (ImageView)convertView.findViewById(R.id.iv_gender);
				rvh.tvAge = (TextView)convertView.findViewById(R.id.tv_age);
				rvh.tvCountry = (TextView)convertView.findViewById(R.id.tv_country);
				convertView.setTag(rvh);
			}
			RecommendViewHolder rvh = (RecommendViewHolder)convertView.getTag();
			// Both the HD URL and the header value go to StringUtils.getIsNotUrl together with the
			// shared loader and the options above.
			StringUtils.getIsNotUrl(rf.hdurl, rf.header, rvh.ivHead, options,
					ImageLoader.getInstance());

			rvh.tvNickName.setText(rf.nickname);
			// Gender 1 selects the boy background and icon; every other value, unknown ones
			// included, gets the girl styling.
			if (rf.gender == 1) {
				rvh.llGenderAge.setBackgroundResource(R.drawable.recommend_boy_bg);
				rvh.ivGender.setImageResource(R.drawable.icon_boy2);
			}
			else {
				rvh.llGenderAge.setBackgroundResource(R.drawable.recommend_girl_bg);
				rvh.ivGender.setImageResource(R.drawable.icon_girl2);
			}
			// An age of 0 hides the age text; both branches set visibility, so a recycled row
			// never keeps the previous friend's state.
			if (rf.age != 0) {
				// Appending an empty string hands setText text rather than a number.
				rvh.tvAge.setText(rf.age + "");
				rvh.tvAge.setVisibility(View.VISIBLE);
			}
			else {
				rvh.tvAge.setVisibility(View.GONE);
			}
			rvh.tvCountry.setText(rf.countryString);
		}

		return convertView;
	}

	private class RecommendViewHolder {
		public ImageView ivHead;
		public TextView tvNickName;
		public LinearLayout llGenderAge;
		public ImageView ivGender;
		public TextView tvAge;
		public TextView tvCountry;
	}

}
