/*
 * Feeds a contact list with two kinds of row: entries lacking a display name become blank divider
 * rows, and named entries become contact rows with avatar, name, number and an action button. For
 * a contact with a non-empty uid, the button opens SendMsgActivity to chat with that user. Without
 * a uid, the row shows a default avatar and the button opens an SMS invitation to the phone
 * number. Each row kind keeps its holder under its own tag key, so a recycled view of the other
 * kind fails the tag check and is inflated afresh.
 */
package com.id10000.adapter.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.controls.entity.ContactBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ContactsFriendsAdapter extends BaseAdapter {

	/**
	 * Display options supplied by the caller and passed through unchanged to avatar loading.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private List<ContactBean> list;
	private LayoutInflater inflater;
	private Context context;

	public ContactsFriendsAdapter(List<ContactBean> list, Context context,
			DisplayImageOptions options) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.options = options;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ContactBean getItem(int position) {
		// Positions at or past the end return null, and getView dereferences the result at once,
		// so it relies on being asked only for positions below getCount.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ContactBean entity = getItem(position);
		final String name = entity.getDesplayName();
		if (!StringUtils.isNotEmpty(name)) {

			// Entries without a display name are rendered as a blank divider row
			GroupViewHolder groupViewHolder;
			if (convertView == null
					|| convertView.getTag(R.id.tag_discussion_group) == null) {

				convertView = inflater.inflate(
						R.layout.item_friend_discussion_group, null);
				groupViewHolder = new GroupViewHolder();
				groupViewHolder.fpinyinTV = (TextView) convertView
						.findViewById(R.id.fpinyinTV);
				convertView.setTag(R.id.tag_discussion_group, groupViewHolder);
			} else {
				groupViewHolder = (GroupViewHolder) convertView
						.getTag(R.id.tag_discussion_group);
			}
			// Fixes the divider at 20 pixels tall, since LayoutParams heights are in pixels, and
			// clears any text left over from a recycled view.
			groupViewHolder.fpinyinTV.getLayoutParams().height = 20;
			groupViewHolder.fpinyinTV.setText("");
		} else {

			FriendViewHolder friendViewHolder;
			
			final String number = entity.getPhoneNum();
			final String uid = entity.getUid();
			if (convertView == null
					|| convertView.getTag(R.id.item_controls_contacts) == null) {

				convertView = inflater.inflate(R.layout.item_contacts_friends,
						null);
				friendViewHolder = new FriendViewHolder();
				friendViewHolder.ll_mian = (LinearLayout) convertView
						.findViewById(R.id.ll_mian);
				friendViewHolder.headImage = (ImageView) convertView
						.findViewById(R.id.headImage);
				friendViewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				friendViewHolder.b_send = (Button) convertView
						.findViewById(R.id.b_send);
				friendViewHolder.tv_phone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				convertView.setTag(R.id.item_controls_contacts, friendViewHolder);
			} else {
				friendViewHolder = (FriendViewHolder) convertView
						.getTag(R.id.item_controls_contacts);

			}

			friendViewHolder.tv_name.setText(name);
			
			friendViewHolder.tv_phone.setText(number);
			if (StringUtils.isNotEmpty(uid)) {
				
				StringUtils.getIsNotUrl(entity.getHdurl(), entity.getHeader(), friendViewHolder.headImage, options,
						imageLoader);
				friendViewHolder.b_send.setText("发消息");

				// The listener is set again on every bind because a recycled button would
				// otherwise keep a listener holding another contact's uid and name.
				friendViewHolder.b_send.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(context, SendMsgActivity.class);
						// uid carries the current user's id from StringUtils.getUid, while fid
						// carries the tapped contact's uid and fname carries its display name.
						intent.putExtra("uid", StringUtils.getUid());
						intent.putExtra("fid", uid);
						intent.putExtra("fname", name);
						context.startActivity(intent);
					}
				});
			} else {
				friendViewHolder.b_send.setText("短信邀请");
				// Resets the avatar because a recycled row may still hold an image loaded for a
				// registered contact.
				friendViewHolder.headImage.setImageResource(R.drawable.head_default);
				friendViewHolder.b_send.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// ACTION_SENDTO with an smsto: URI opens an SMS composer addressed to the
						// number, and sms_body pre-fills the invitation text, which embeds the
						// current user's id.
						Uri smsToUri = Uri.parse("smsto:" + number);
						Intent mIntent = new Intent(
								android.content.Intent.ACTION_SENDTO,
								smsToUri);
						mIntent.putExtra(
								"sms_body",
								"我在使用ID，ID号："
										+ StringUtils.getUid()
										+ "。#办公必备神器—ID，下载地址：m.app.example，你也可以来体验下哦！");
						context.startActivity(mIntent);
					}
				});
			}
		}

		return convertView;

	}

	private static class GroupViewHolder {
		private TextView fpinyinTV;
	}

	private static class FriendViewHolder {
		private TextView tv_name;
		private TextView tv_phone;
		private ImageView headImage;
		private Button b_send;
		private LinearLayout ll_mian;
	}

	public List<ContactBean> getList() {
		return list;
	}

	/**
	 * Only replaces the reference; the rows change once the adapter is notified that its data
	 * changed.
	 */
	public void setList(List<ContactBean> list) {
		this.list = list;
	}
}
