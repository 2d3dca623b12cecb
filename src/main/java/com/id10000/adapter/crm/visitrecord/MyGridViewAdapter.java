/*
 * Shows a grid of people, each cell holding a TaskPeople name and an avatar loaded through
 * StringUtils.getIsNotUrl with display options supplied by the caller. A null list is treated as
 * empty, and getItem returns null for any index past the end. Cells keep their ViewHolder under
 * the R.id.tag_taskpeople key, and a recycled view without that tag is inflated again rather than
 * reused.
 */
package com.id10000.adapter.crm.visitrecord;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.crm.visite.CrmVisitRecordDetailActivity;
import com.id10000.ui.tasklaunch.entity.TaskPeople;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {
	private CrmVisitRecordDetailActivity activity;
	private List<TaskPeople> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public MyGridViewAdapter(CrmVisitRecordDetailActivity activity,
			List<TaskPeople> list, DisplayImageOptions options) {
		this.activity = activity;
		this.list = list;
		this.options = options;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public TaskPeople getItem(int arg0) {
		// Returns null instead of throwing when the list is null or the index is at or beyond its
		// size; with three items, index 3 gives null.
		return list == null || list.size() <= arg0 ? null : list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint({ "InflateParams", "ViewTag" })
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// Checking for the keyed tag, not just for null, rebuilds any recycled view that was not
		// created by this adapter.
		if (convertView == null || convertView.getTag(R.id.tag_taskpeople) == null) {
			// Inflated without a parent, so the layout root's own layout parameters are not
			// applied here.
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_taskpeople, null);
			holder = new ViewHolder();
			holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(R.id.tag_taskpeople,holder);
		}else{
			holder = (ViewHolder) convertView.getTag(R.id.tag_taskpeople);
		}

		TaskPeople entity = getItem(position);
		holder.tv_name.setText(entity.name);
		StringUtils.getIsNotUrl(entity.hdurl,
				entity.header,
				holder.headImage,
				options,
				imageLoader);
		return convertView;
	}

	private class ViewHolder {
		private ImageView headImage;
		private TextView tv_name;
	}
}
