package com.id10000.adapter.notice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.NoticeEntity;
import com.id10000.ui.notice.NoticeListActivity;

import java.util.List;

/**
 * 通知（备忘提醒）列表：时间、标题、内容
 */
public class NoticeListAdapter extends BaseAdapter {
	private NoticeListActivity activity;
	private List<NoticeEntity> list;

	public NoticeListAdapter(List<NoticeEntity> list, NoticeListActivity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NoticeEntity getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeEntity entity = getItem(position);
		if (entity == null) {
			return null;
		}
		ViewHolder holder;
		if (convertView != null && convertView.getTag(R.id.notice_item) != null) {
			holder = (ViewHolder) convertView.getTag(R.id.notice_item);
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_noticelist, null);
			holder = new ViewHolder();
			holder.notice_item = (LinearLayout) convertView.findViewById(R.id.notice_item);
			holder.notice_timeString1 = (TextView) convertView.findViewById(R.id.notice_timeString1);
			holder.notice_title = (TextView) convertView.findViewById(R.id.notice_title);
			holder.notice_content = (TextView) convertView.findViewById(R.id.notice_content);
			convertView.setTag(R.id.notice_item, holder);
		}
		holder.notice_timeString1.setText(entity.getTimeString1());
		holder.notice_title.setText(entity.getTitle());
		holder.notice_content.setText(entity.getContent());
		return convertView;
	}

	public List<NoticeEntity> getList() {
		return list;
	}

	public void setList(List<NoticeEntity> list) {
		this.list = list;
	}

	private static class ViewHolder {
		private LinearLayout notice_item;
		private TextView notice_timeString1;
		private TextView notice_title;
		private TextView notice_content;
	}
}
