/*
 * Lists company notices for CompanyNoticeActivity. Each row shows a creation time, a title and a
 * first content line beside a fixed notice icon. Tapping the row's tv_ly container opens
 * CompanyNoticeDetailActivity, but only for notices with a positive noticeid. The whole entity is
 * passed as the cnEntity extra. The detail screen is started for a result, so its answer comes
 * back to the activity's onActivityResult with request code 1.
 */
package com.id10000.adapter.companynotice;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CompanyNotice;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.companynotice.CompanyNoticeActivity;
import com.id10000.ui.companynotice.CompanyNoticeDetailActivity;

import java.util.List;

public class CompanyNoticeAdapter extends BaseAdapter {

	private List<CompanyNotice> list;
	private CompanyNoticeActivity activity;

	public CompanyNoticeAdapter(List<CompanyNotice> list, CompanyNoticeActivity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CompanyNotice getItem(int position) {
		// Positions past the end give null, which getView turns into a missing row.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CompanyNotice entity = getItem(position);
		if (entity == null) {
			return null;
		}
		ViewHolder holder;
		if (convertView != null && convertView.getTag(R.id.tag_company_notice) != null) {
			holder = (ViewHolder) convertView.getTag(R.id.tag_company_notice);
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_company_notice, null);
			holder = new ViewHolder();

			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.friend_head = (ImageView) convertView.findViewById(R.id.friend_head);
			holder.tv_ly = (LinearLayout) convertView.findViewById(R.id.tv_ly);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);

			// The icon is the same for every notice, so it is set once when the row is inflated,
			// not on each bind.
			holder.friend_head.setImageResource(R.drawable.head_conotice);

			convertView.setTag(R.id.tag_company_notice, holder);
		}
		// Time and content collapse with GONE when empty, so the layout closes the gap instead of
		// leaving a blank line. Visibility is reset to VISIBLE otherwise, because recycled rows
		// may arrive hidden.
		if (StringUtils.isNotEmpty(entity.getCreatetimeString())) {
			holder.tv_time.setVisibility(View.VISIBLE);
			holder.tv_time.setText(entity.getCreatetimeString());
		} else {
			holder.tv_time.setVisibility(View.GONE);
		}
		holder.tv_title.setText(entity.getTitle());
		if (StringUtils.isNotEmpty(entity.getContent1())) {
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.tv_content.setText(entity.getContent1());
		} else {
			holder.tv_content.setVisibility(View.GONE);
		}

		// A new listener is attached on every bind so the captured entity matches the row's
		// current item. This holds even when the view was recycled from another position.
		holder.tv_ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Notices with noticeid 0 or below ignore the tap.
				if (entity.getNoticeid() > 0) {
					Intent intent = new Intent();
					intent.setClass(activity, CompanyNoticeDetailActivity.class);
					intent.putExtra("cnEntity", entity);
					activity.startActivityForResult(intent, 1);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_time;
		private ImageView friend_head;
		private LinearLayout tv_ly;
		private TextView tv_title;
		private TextView tv_content;
	}
}
