/*
 * Shows customer groups by name in item_group_select rows for selection, with no state-dependent
 * styling. Rows are recycled through a holder kept under R.id.tag_notice, and setList replaces the
 * backing list.
 */
package com.id10000.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.customer.entity.CustomerGroupEntity;

import java.util.List;

public class CustomerGroupsSelectAdapter extends BaseAdapter {
	private List<CustomerGroupEntity> list;
	private Activity activity;

	public CustomerGroupsSelectAdapter(List<CustomerGroupEntity> list,
			Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CustomerGroupEntity getItem(int position) {
		// A position past the end returns null, which makes getView return null. Negative
		// positions are not guarded.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CustomerGroupEntity entity = getItem(position);
		if (entity == null) {
			return null;
		}
		NoticeViewHolder noticeViewHolder;
		// Only views carrying this tag are reused; anything else is replaced by a newly inflated
		// row.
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
		String groupName = entity.getName();
		// The plain name is set on every bind, overwriting whatever text the recycled row held.
		noticeViewHolder.groupTV.setText(groupName);

		return convertView;
	}

	private static class NoticeViewHolder {
		private TextView groupTV;
		private ImageView gou_IV;
	}

	public List<CustomerGroupEntity> getList() {
		return list;
	}

	public void setList(List<CustomerGroupEntity> list) {
		this.list = list;
	}
}
