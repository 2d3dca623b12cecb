/*
 * Turns a list of AddIocn entries into cells, each showing one icon as a background and one title.
 * getView reuses recycled cells through a ViewHolder stored under the R.id.item_add_fragment tag
 * key. setList swaps the backing list without notifying anyone, so a refresh needs a separate
 * notifyDataSetChanged call.
 */
package com.id10000.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.AddFragment.AddIocn;

import java.util.ArrayList;
import java.util.List;

public class AddFragmentAdapter extends BaseAdapter {

	private List<AddIocn> list = new ArrayList<AddIocn>();
	private Activity activity;

	public AddFragmentAdapter(List<AddIocn> list, Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AddIocn getItem(int position) {
		// Out-of-range positions yield null instead of throwing.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddIocn iconEntity = getItem(position);
		ViewHolder holder;
		// A recycled view is reused only if it carries a holder under this key; otherwise a fresh
		// item_add_fragment cell is inflated and tagged.
		if (convertView != null && convertView.getTag(R.id.item_add_fragment) != null) {
			holder = (ViewHolder) convertView.getTag(R.id.item_add_fragment);
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_add_fragment, null);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_iocn);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(R.id.item_add_fragment, holder);
		}
		// Icon and title are set on every call, so a reused cell never keeps the previous row's
		// values.
		holder.iv_icon.setBackgroundResource(iconEntity.getIocn());
		holder.tv_title.setText(iconEntity.getTitle());
		return convertView;
	}
	

	public List<AddIocn> getList() {
		return list;
	}

	public void setList(List<AddIocn> list) {
		this.list = list;
	}

	private static class ViewHolder {
		private ImageView iv_icon;
		private TextView tv_title;
	}

}
