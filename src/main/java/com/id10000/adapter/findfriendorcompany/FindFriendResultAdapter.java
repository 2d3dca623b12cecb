/*
 * Shows a flat list of friends with one row per entry and no action rows or header, so position is
 * the list index. getView recycles rows through a RecommendViewHolder stored as the view's tag and
 * binds the head image, nickname, gender styling, age and region text for each friend. Image
 * options are supplied by the caller.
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

public class FindFriendResultAdapter extends BaseAdapter {

	/**
	 * Kept by reference, so the adapter reflects later changes to the caller's list once it is
	 * notified.
	 */
	private List<RecommendFriend>			recommendFriends;
	private DisplayImageOptions			options	;

	public FindFriendResultAdapter(List<RecommendFriend> recommendFriends, DisplayImageOptions options) {
		this.recommendFriends = recommendFriends;
		this.options = options;
	}

	@Override
	public int getCount() {
		return recommendFriends.size();
	}

	@Override
	public RecommendFriend getItem(int position) {
		return recommendFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			RecommendFriend rf = getItem(position);
			// convertView为null或getTag()为null说明convertView不是RecommendTab都需要重新填充
			// 所以复用要注意该View对应的所有可能都需要包含那个tag
			if (convertView == null || convertView.getTag() == null) {
				// Inflates only when the recycled view lacks a holder; every view this adapter
				// returns has one.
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
			// Both the HD URL and the header value go to StringUtils.getIsNotUrl with the caller's
			// options.
			StringUtils.getIsNotUrl(rf.hdurl, rf.header, rvh.ivHead, options,
					ImageLoader.getInstance());

			rvh.tvNickName.setText(rf.nickname);
			// Gender 1 gets the boy styling; any other value gets the girl styling.
			if (rf.gender == 1) {
				rvh.llGenderAge.setBackgroundResource(R.drawable.recommend_boy_bg);
				rvh.ivGender.setImageResource(R.drawable.icon_boy2);
			}
			else {
				rvh.llGenderAge.setBackgroundResource(R.drawable.recommend_girl_bg);
				rvh.ivGender.setImageResource(R.drawable.icon_girl2);
			}
			// An age of 0 hides the age view; both branches set visibility, so a recycled row does
			// not keep the previous friend's state.
			if (rf.age != 0) {
				rvh.tvAge.setText(rf.age + "");
				rvh.tvAge.setVisibility(View.VISIBLE);
			}
			else {
				rvh.tvAge.setVisibility(View.GONE);
			}
			rvh.tvCountry.setText(rf.countryString);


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
