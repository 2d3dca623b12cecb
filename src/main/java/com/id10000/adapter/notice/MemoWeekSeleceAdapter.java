/*
 * Presents WeekEntity items as checkable rows, reusing the item_branch layout and its tag key.
 * Each row's checkbox shows the item's isState flag. The adapter only reads that flag; nothing
 * here writes a checkbox change back to the entity.
 */
package com.id10000.adapter.notice;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.notice.entity.WeekEntity;

import java.util.List;

public class MemoWeekSeleceAdapter extends BaseAdapter{
	private List<WeekEntity> list;
	private Activity activity;
	
	public MemoWeekSeleceAdapter(List<WeekEntity> list, Activity activity) {
		this.list = list;
		this.activity = activity;
		
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public WeekEntity getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WeekEntity entity = getItem(position);
		ViewHolder holder = null;
		// The holder is cached under the R.id.tag_branch key; views without it are inflated again.
		if (convertView != null && convertView.getTag(R.id.tag_branch) != null) {
			holder = (ViewHolder) convertView.getTag(R.id.tag_branch);
		} else {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_branch, null);
			holder = new ViewHolder();
			holder.branch_checkbox = (CheckBox) convertView.findViewById(R.id.branch_checkbox);
			holder.branch_name = (TextView) convertView.findViewById(R.id.branch_name);
			convertView.setTag(R.id.tag_branch, holder);
		}
		
		holder.branch_name.setText(entity.getWeek());
		// The checked state is set in both cases because the CheckBox may come from a recycled row
		// that was checked.
		if(entity.isState()){
			holder.branch_checkbox.setChecked(true);
		}else{
			holder.branch_checkbox.setChecked(false);
		}
	
		return convertView;
	}
	
	
	private static class ViewHolder {
		private CheckBox branch_checkbox;
		
		private TextView branch_name;
	
		
	}
}
