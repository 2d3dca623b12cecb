package com.id10000.adapter.crm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.customer.entity.CustomerGroupEntity;

import java.util.List;

/**
 * CRM 通知列表：每行显示标题、内容和时间。
 */
public class CrmNoticeAdapter extends BaseAdapter {
	private List<CustomerGroupEntity> list;
	private Activity activity;

	public CrmNoticeAdapter(List<CustomerGroupEntity> list, Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CustomerGroupEntity getItem(int position) {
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_crm_notice, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CustomerGroupEntity entity = getItem(position);
		holder.tv_name.setText(entity.getName());
		holder.tv_content.setText(entity.getTotal());
		holder.tv_time.setText(entity.getCreate_time());
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_name;
		private TextView tv_content;
		private TextView tv_time;
	}
}
