package com.id10000.adapter.crm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.crm.entity.Function;

import java.util.List;

/**
 * 新建菜单的九宫格：每格一个图标和标题。
 */
public class CrmNoticeFunctionAdapter extends BaseAdapter {
	private List<Function> list;
	private Activity activity;

	public CrmNoticeFunctionAdapter(List<Function> list, Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Function getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_crm_notice_function, null);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Function function = getItem(position);
		holder.iv_icon.setImageResource(function.getImageId());
		holder.tv_title.setText(function.getTitle());
		return convertView;
	}

	private static class ViewHolder {
		private ImageView iv_icon;
		private TextView tv_title;
	}
}
