/*
 * Lists payment notices, and shows a single full-size placeholder row instead when the loaded list
 * is empty. getItem returns null for the placeholder row, and getView turns that into the
 * empty-content layout. Real notices bind time, title, HTML body and a view-detail marker through
 * a recycled holder.
 */
package com.id10000.adapter.wallet;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.PayNoticeEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.wallet.PayNoticeActivity;

import java.util.List;

public class PayNoticeAdapter extends BaseAdapter {
	private PayNoticeActivity activity;
	private List<PayNoticeEntity> list;

	public PayNoticeAdapter(List<PayNoticeEntity> list, PayNoticeActivity activity){
		this.list = list;
		this.activity = activity;
	}
	@Override
	public int getCount() {
		// A null list gives no rows and an empty list gives one placeholder row; otherwise there
		// is one row per notice, so 0 notices yield 1 row and 5 yield 5.
		return list != null ? list.size()==0 ? 1 : list.size() : 0;
	}

	@Override
	public PayNoticeEntity getItem(int position) {
		// For the placeholder row of an empty list, position 0 is not below size 0, so null comes
		// back and marks that row.
		return list != null && (position < list.size()) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayNoticeEntity entity = getItem(position);
		if (entity == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_nullcontent, null);
			// MATCH_PARENT in both directions lets the placeholder fill the list area. It is not
			// tagged, so if it is recycled later, a real notice goes through the inflate branch.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		} else {
			ViewHolder viewHolder = null;
			if (convertView != null && convertView.getTag(R.id.tag_paynotice) != null) {
				viewHolder = (ViewHolder) convertView.getTag(R.id.tag_paynotice);
			} else {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_paynotice, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.html = (TextView) convertView.findViewById(R.id.html);
				viewHolder.viewdetail = (TextView) convertView.findViewById(R.id.viewdetail);
				convertView.setTag(R.id.tag_paynotice, viewHolder);
			}
			if (entity != null) {
				// Every field is set or cleared in both branches, so a recycled row shows nothing
				// left over from its previous notice. The time line is hidden outright when empty.
				if (StringUtils.isNotEmpty(entity.getCreatetimeString())) {
					viewHolder.tv_time.setVisibility(View.VISIBLE);
					viewHolder.tv_time.setText(entity.getCreatetimeString());
				} else {
					viewHolder.tv_time.setVisibility(View.GONE);
				}
				if (StringUtils.isNotEmpty(entity.getTitle())) {
					viewHolder.title.setText(entity.getTitle());
				} else {
					viewHolder.title.setText("");
				}
				if (StringUtils.isNotEmpty(entity.getHtml())) {
					// The body is stored as HTML and rendered as styled text rather than as raw
					// markup.
					viewHolder.html.setText(Html.fromHtml(entity.getHtml()));
				} else {
					viewHolder.html.setText("");
				}
				// The view-detail marker appears only for notices that carry a URL.
				if (StringUtils.isNotEmpty(entity.getUrl())) {
					viewHolder.viewdetail.setVisibility(View.VISIBLE);
				} else {
					viewHolder.viewdetail.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_time;
		private TextView title;
		private TextView html;
		private TextView viewdetail;
	}
}
