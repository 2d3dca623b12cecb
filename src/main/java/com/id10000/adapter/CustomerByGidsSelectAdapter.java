/*
 * Shows customer entries for selection in item_group_select rows. Each entry's nickname is drawn
 * in black when its state is "1"; otherwise it is drawn in gray with "(不在线)" appended. Rows are
 * recycled through a holder stored under R.id.tag_notice, and setList swaps the whole backing
 * list.
 */
package com.id10000.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.customer.entity.CustomerGidsEntity;

import java.util.List;

public class CustomerByGidsSelectAdapter extends BaseAdapter {
	private List<CustomerGidsEntity> list;
	private Activity activity;

	public CustomerByGidsSelectAdapter(List<CustomerGidsEntity> list,
			Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CustomerGidsEntity getItem(int position) {
		// A position past the end yields null, and getView then returns null. Negative positions
		// are not checked.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CustomerGidsEntity entity = getItem(position);
		if (entity == null) {
			return null;
		}
		NoticeViewHolder noticeViewHolder;
		// A recycled view without this tag is not reused; a new row is inflated instead.
		if (convertView != null && convertView.getTag(R.id.tag_notice) != null) {
			noticeViewHolder = (NoticeViewHolder) convertView
					.getTag(R.id.tag_notice);
		} else {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_group_select, null);
			noticeViewHolder = new NoticeViewHolder();
			noticeViewHolder.groupTV = (TextView) convertView
					.findViewById(R.id.groupTV);
			noticeViewHolder.gou_IV = (ImageView) convertView
					.findViewById(R.id.gou_IV);
			convertView.setTag(R.id.tag_notice, noticeViewHolder);
		}
		String groupName = entity.getNickname();
		String state = entity.getState();
		// equals is called on state, so state must be non-null. Any value other than "1", such as
		// "0", takes the gray branch.
		if(state.equals("1")){
			SpannableStringBuilder builder = new SpannableStringBuilder(groupName);
			ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
			// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
			builder.setSpan(blackSpan, 0, groupName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			noticeViewHolder.groupTV.setText(builder);
		}else{
			// The suffix is added before the builder is made, so the gray span covers it too. For
			// example, "abc" becomes "abc(不在线)", 8 characters, all gray.
			groupName = groupName+"(不在线)";
			SpannableStringBuilder builder = new SpannableStringBuilder(groupName);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.GRAY);
			// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
			builder.setSpan(redSpan, 0, groupName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			noticeViewHolder.groupTV.setText(builder);
		}

		return convertView;
	}

	private static class NoticeViewHolder {
		private TextView groupTV;
		private ImageView gou_IV;
	}

	public List<CustomerGidsEntity> getList() {
		return list;
	}

	public void setList(List<CustomerGidsEntity> list) {
		this.list = list;
	}
}
