package com.id10000.adapter.companynotice;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CompanyNoticeHistory;
import com.id10000.frame.common.StringUtils;

import java.util.List;

/**
 * 历史公告列表：时间、标题、状态（state 为 1 是已发布，其他是草稿）和正文摘要。
 * Clicks are handled by the list's own listeners in CompanyNoticeHistoryActivity.
 */
public class CompanyNoticeHistoryAdapter extends BaseAdapter {

	private List<CompanyNoticeHistory> list;
	private Activity activity;

	public CompanyNoticeHistoryAdapter(List<CompanyNoticeHistory> list, Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CompanyNoticeHistory getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CompanyNoticeHistory entity = getItem(position);
		ViewHolder holder;
		if (convertView != null && convertView.getTag(R.id.tag_cnh) != null) {
			holder = (ViewHolder) convertView.getTag(R.id.tag_cnh);
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_company_notice_history, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(R.id.tag_cnh, holder);
		}
		holder.tv_time.setText(entity.getCreatetimedesc());
		holder.tv_title.setText(entity.getTitle());
		if (entity.getState() == 1) {
			holder.tv_state.setText(R.string.cnh_state_sent);
		} else {
			holder.tv_state.setText(R.string.cnh_state_draft);
		}
		// 没有正文时不占位置
		if (StringUtils.isNotEmpty(entity.getContent1())) {
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.tv_content.setText(entity.getContent1());
		} else {
			holder.tv_content.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_time;
		private TextView tv_title;
		private TextView tv_state;
		private TextView tv_content;
	}
}
