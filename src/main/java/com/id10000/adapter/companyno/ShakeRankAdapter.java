/*
 * Shows a ranking from two parallel arrays, uids and names, matched by index. Only uids decides
 * the row count. Each row from item_shake_rank gets a rank badge, a name and a uid, and its holder
 * is cached under tag_shake_rank.
 */
package com.id10000.adapter.companyno;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;

public class ShakeRankAdapter extends BaseAdapter {

	private String[] uids, names;

	private Context context;

	public ShakeRankAdapter(String[] uids, String[] names, Context context) {
		this.uids = uids;
		this.names = names;
		this.context = context;
	}

	@Override
	public int getCount() {
		return uids != null ? uids.length : 0;
	}

	@Override
	public String getItem(int position) {
		return uids != null && position < uids.length ? uids[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView != null && convertView.getTag(R.id.tag_shake_rank) != null) {
			viewHolder = (ViewHolder) convertView.getTag(R.id.tag_shake_rank);
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shake_rank, null);
			viewHolder = new ViewHolder();
			viewHolder.rank_img = (ImageView) convertView.findViewById(R.id.rank_img);
			viewHolder.rank_name = (TextView) convertView.findViewById(R.id.rank_name);
			viewHolder.rank_uid = (TextView) convertView.findViewById(R.id.rank_uid);
			convertView.setTag(R.id.tag_shake_rank, viewHolder);
		}
		// Only the first ten positions get a badge. Position 0 looks up the drawable named
		// shake_rank_1 through UIUtil.getImage, and position 9 looks up shake_rank_10. From
		// position 10 on, resource id 0 clears the image, including on recycled rows.
		if (position < 10) {
			viewHolder.rank_img.setImageResource(UIUtil.getImage("shake_rank_" + (position + 1)));
		} else {
			viewHolder.rank_img.setImageResource(0);
		}

		// The uid text is set only when that entry is present and non-empty.
		if (position < uids.length && StringUtils.isNotEmpty(uids[position])) {
			viewHolder.rank_uid.setText(uids[position]);
		}

		// The length check lets names be shorter than uids. A missing or empty name is shown as an
		// empty string.
		if (position < names.length && StringUtils.isNotEmpty(names[position])) {
			viewHolder.rank_name.setText(names[position]);
		} else {
			viewHolder.rank_name.setText("");
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView rank_img;
		private TextView rank_name;
		private TextView rank_uid;
	}

}
