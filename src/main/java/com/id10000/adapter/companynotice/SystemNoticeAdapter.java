package com.id10000.adapter.companynotice;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.SystemNoticeEntity;
import com.id10000.frame.common.StringUtils;

import java.util.List;

/**
 * 系统通知列表。时间标签只在 SystemNoticeActivity.setList 给了 createtimeString 的行上显示。
 */
public class SystemNoticeAdapter extends BaseAdapter {

	private List<SystemNoticeEntity> list;
	private Activity activity;

	public SystemNoticeAdapter(List<SystemNoticeEntity> list, Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	/**
	 * The activity replaces its list object on a refresh, so the adapter is handed the new one.
	 */
	public void setList(List<SystemNoticeEntity> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SystemNoticeEntity getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemNoticeEntity entity = getItem(position);
		ViewHolder holder;
		if (convertView != null && convertView.getTag(R.id.tag_system_notice) != null) {
			holder = (ViewHolder) convertView.getTag(R.id.tag_system_notice);
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_system_notice, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(R.id.tag_system_notice, holder);
		}
		if (StringUtils.isNotEmpty(entity.getCreatetimeString())) {
			holder.tv_time.setVisibility(View.VISIBLE);
			holder.tv_time.setText(entity.getCreatetimeString());
		} else {
			holder.tv_time.setVisibility(View.GONE);
		}
		holder.tv_title.setText(entity.getTitle());
		holder.tv_content.setText(entity.getContent());
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_time;
		private TextView tv_title;
		private TextView tv_content;
	}
}
