/*
 * Binds a list of FaceToFriendEntity results to rows that show an avatar, nickname, gender-and-age
 * badge, country and one action button whose look depends on the friend state. getView reads the
 * entity at a position, reuses or inflates a row held by RecommendViewHolder, and then fills it.
 * The button's tag carries the friend state so its click handler can forward that state. A click
 * opens FaceAddFriendActivity through the hosting FindFriendFacToFaceActivity with request code
 * 200, so the result returns to that activity's onActivityResult.
 */
package com.id10000.adapter.findfriendorcompany;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.DensityUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.RoundImageView;
import com.id10000.ui.findfriend.FaceAddFriendActivity;
import com.id10000.ui.findfriend.FindFriendFacToFaceActivity;
import com.id10000.ui.findfriend.entity.FaceToFriendEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/***
 * 号码查找好友页面 适配器
 */
public class NumFindFriendAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; getCount and getItem read it directly, so the owner must call
     * notifyDataSetChanged after changing it.
     */
    private List<FaceToFriendEntity> recommendFriends;
    /**
     * Typed as the concrete activity because the click handler calls its startActivityForResult;
     * it also supplies the resources and the density used by dip2px.
     */
    private FindFriendFacToFaceActivity context;
    /**
     * Passed unchanged to StringUtils.getIsNotUrl for every avatar.
     */
    private DisplayImageOptions options;

    public NumFindFriendAdapter(FindFriendFacToFaceActivity context, List<FaceToFriendEntity> recommendFriend, DisplayImageOptions options) {
        this.context = context;
        this.recommendFriends = recommendFriend;
        this.options = options;
    }

    @Override
    public int getCount() {
        return recommendFriends.size();
    }

    @Override
    public FaceToFriendEntity getItem(int position) {
        return recommendFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the anonymous click listener below can capture this row's entity.
        final FaceToFriendEntity recommendFriend = getItem(position);
        RecommendViewHolder recommendViewHolder = null;
        // A recycled view with no tag has no holder to reuse, so it is handled like a missing view
        // and a fresh row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            // Inflating against the parent with attachToRoot false keeps the XML layout params
            // while letting the ListView attach the row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.find_friend_by_num_item, parent, false);
            recommendViewHolder = new RecommendViewHolder();
            recommendViewHolder.ivHead = (RoundImageView) convertView
                    .findViewById(R.id.iv_head);
            recommendViewHolder.tvNickName = (TextView) convertView
                    .findViewById(R.id.tv_nickname);
            recommendViewHolder.llGenderAge = (LinearLayout) convertView
                    .findViewById(R.id.ll_genderage);
            recommendViewHolder.ivGender = (ImageView) convertView
                    .findViewById(R.id.iv_gender);
            recommendViewHolder.tvAge = (TextView) convertView
                    .findViewById(R.id.tv_age);
            recommendViewHolder.tvCountry = (TextView) convertView
                    .findViewById(R.id.tv_country);
            recommendViewHolder.tv_confirm_arrow_right = (TextView) convertView
                    .findViewById(R.id.tv_confirm_arrow_right);
            convertView.setTag(recommendViewHolder);

        }
        // Reading the holder back from the tag on both paths lets the new-view and recycled-view
        // cases continue with the same holder.
        recommendViewHolder = (RecommendViewHolder) convertView.getTag();
        StringUtils.getIsNotUrl(recommendFriend.hdurl, recommendFriend.header, recommendViewHolder.ivHead, options,
                ImageLoader.getInstance());
        recommendViewHolder.tvNickName.setText(recommendFriend.name);
        // Only 1 selects the boy badge; any other value, including 0, falls through to the girl
        // badge.
        if (recommendFriend.gender == 1) {
            recommendViewHolder.llGenderAge
                    .setBackgroundResource(R.drawable.recommend_boy_bg);
            recommendViewHolder.ivGender
                    .setImageResource(R.drawable.icon_boy2);
        } else {
            recommendViewHolder.llGenderAge
                    .setBackgroundResource(R.drawable.recommend_girl_bg);
            recommendViewHolder.ivGender
                    .setImageResource(R.drawable.icon_girl2);

        }
        // Concatenating with an empty string produces text, so setText shows the age as
        // characters.
        recommendViewHolder.tvAge.setText("" + recommendFriend.age);
        recommendViewHolder.tvCountry.setText(recommendFriend.countryStr);
        int isFriend = recommendFriend.getIsFriend();
        Resources resources = context.getResources();
        // Loaded once per bind and shared by the two clickable states, 0 and 2.
        ColorStateList csl = resources.getColorStateList(R.color.face_num_friend_text_click);
        // States 0 and 2 get the button background and the clickable color list. States 1 and 3
        // drop the background (resource 0) and use the plain text color with 4dp of right padding.
        // Any other value leaves the button as it was last bound.
        switch (isFriend) {
            case 0:// 添加好友
                recommendViewHolder.tv_confirm_arrow_right.setBackgroundResource(R.drawable.face_friend_num_btn);
                recommendViewHolder.tv_confirm_arrow_right.setTextColor(csl);
                recommendViewHolder.tv_confirm_arrow_right.setText("添加");
                break;
            case 1:// 等待验证
                recommendViewHolder.tv_confirm_arrow_right.setBackgroundResource(0);
                recommendViewHolder.tv_confirm_arrow_right.setPadding(0, 0, DensityUtil.dip2px(context, 4), 0);
                recommendViewHolder.tv_confirm_arrow_right.setTextColor(resources.getColor(R.color.face_num_friend_text));
                recommendViewHolder.tv_confirm_arrow_right.setText("等待对方确认");
                break;
            case 2:// 同意
                recommendViewHolder.tv_confirm_arrow_right.setBackgroundResource(R.drawable.face_friend_num_btn);
                recommendViewHolder.tv_confirm_arrow_right.setTextColor(csl);
                recommendViewHolder.tv_confirm_arrow_right.setText("同意");
                break;
            case 3:// 已是好友
                recommendViewHolder.tv_confirm_arrow_right.setBackgroundResource(0);
                recommendViewHolder.tv_confirm_arrow_right.setPadding(0, 0, DensityUtil.dip2px(context, 4), 0);
                recommendViewHolder.tv_confirm_arrow_right.setTextColor(resources.getColor(R.color.face_num_friend_text));
                recommendViewHolder.tv_confirm_arrow_right.setText("已是好友");
                break;
            default:
                break;
        }
        // The state is boxed into the tag, so the listener reads the value from the latest bind
        // even after the row is recycled for another entity.
        recommendViewHolder.tv_confirm_arrow_right.setTag(isFriend);
        // A new listener is created on every bind and replaces the previous one, so it matches the
        // entity captured for this bind.
        recommendViewHolder.tv_confirm_arrow_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unboxes the Integer stored as the tag during binding.
                int state = (int) v.getTag();
                Intent intent = new Intent(context, FaceAddFriendActivity.class);
                intent.putExtra("uid", recommendFriend.uid);
                // Passing the entity object through putExtra requires FaceToFriendEntity to be
                // Serializable or Parcelable.
                intent.putExtra("faceFriend", recommendFriend);
                // The "type" extra copies the state for 0 to 3; for example, a row with isFriend 2
                // starts the activity with type 2. Any other state sends uid and faceFriend with
                // no type extra.
                switch (state) {
                    case 0:// 添加好友
                        intent.putExtra("type", 0);
                        break;
                    case 1:// 等待验证
                        intent.putExtra("type", 1);
                        break;
                    case 2:// 同意
                        intent.putExtra("type", 2);
                        break;
                    case 3:// 已是好友

                        intent.putExtra("type", 3);
                        break;
                    default:
                        break;
                }
                // Request code 200 identifies this launch when FindFriendFacToFaceActivity
                // receives the result.
                context.startActivityForResult(intent,200);
            }
        });
        return convertView;
    }


    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    private class RecommendViewHolder {
        public RoundImageView ivHead;
        public ImageView ivGender;
        public TextView tvNickName, tvAge, tvCountry, tv_confirm_arrow_right;
        public LinearLayout llGenderAge;
    }
    
}
