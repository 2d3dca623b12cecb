/*
 * Binds a list of Cell objects to calendar grid items, showing each day number, a dot for cells
 * with data, and a highlighted background for the cell whose date equals cal_select's year, month
 * and day. The fragment swaps in a new list or selection through the setters and then calls
 * notifyDataSetChanged itself; the adapter never notifies. Item views are recycled through a
 * holder stored under the item_register_selection tag.
 */
package com.id10000.frame.ui.calender.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.attendance.entity.Cell;
import com.id10000.ui.attendance.entity.CustomDate;

import java.util.Calendar;
import java.util.List;

/**
 * 月历中选择日期的适配器
 * 
 */
public class CrmFootprintsCalendarSelectionAdapter extends BaseAdapter {

	/**
	 * Cells in grid order; getCount and getItem read it directly, so it must not be null.
	 */
	private List<Cell> list;
	/**
	 * Date to highlight, compared by year, month and day only.
	 */
	private Calendar cal_select;
	/**
	 * Used to inflate item views and to read colors.
	 */
	private Activity activity;

	public CrmFootprintsCalendarSelectionAdapter(List<Cell> list,Calendar cal_select, Activity activity) {
		this.list = list;
		this.activity = activity;
		this.cal_select = cal_select;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Cell getItem(int position) {
		// Out-of-range positions yield null, and getView then returns null for them.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Cell entity = getItem(position);
		if (entity == null) {
			return null;
		}
		CustomDate date = entity.getDate();
		ListViewHolder holder = null;
		// Reuses a recycled view only if it carries a holder under this tag; otherwise a new item
		// is inflated and tagged.
		if (convertView != null && convertView.getTag(R.id.item_register_selection) != null) {
			holder = (ListViewHolder) convertView.getTag(R.id.item_register_selection);
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_footprints_calendar_selection, null);
			holder = new ListViewHolder();
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.ll_day_quan = (LinearLayout) convertView.findViewById(R.id.ll_day_quan);
			holder.view_point = convertView.findViewById(R.id.view_point);
			convertView.setTag(R.id.item_register_selection, holder);
		}
		// The dot shows only for cells with data; its color is chosen below.
		if(entity.isHasData()){
			holder.view_point.setVisibility(View.VISIBLE);
		}else{
			holder.view_point.setVisibility(View.GONE);
		}
		// Filler cells have a null date and are never highlighted; Calendar's month is 0-based and
		// CustomDate's 1-based, hence the +1: a selected March has MONTH 2 and matches date month
		// 3.
		if (date != null && date.getYear() == cal_select.get(Calendar.YEAR) && date.getMonth() == cal_select.get(Calendar.MONTH) + 1 && date.getDay() == cal_select.get(Calendar.DAY_OF_MONTH)) {
			holder.tv_day.setText(entity.getDay() + "");
			holder.tv_day.setTextColor(activity.getResources().getColor(R.color.WHITE));
			holder.ll_day_quan.setBackgroundResource(R.drawable.calendar_selected);
			if(entity.isHasData()){
				holder.view_point.setBackgroundResource(R.drawable.calendar_cricle_white);
			}
		} else {
			holder.tv_day.setText(entity.getDay() + "");
			// Clears any highlight a recycled view may still carry.
			holder.ll_day_quan.setBackgroundDrawable(null);
			if(entity.isHasData()){
				holder.view_point.setBackgroundResource(R.drawable.calendar_cricle_gray);
			}
			
			// State 4 (neighbouring-month fillers) is gray, state 5 uses the tab color, and every
			// other state is dark gray.
			if (entity.getState() == 4) {
				holder.tv_day.setTextColor(activity.getResources().getColor(R.color.GRAY));
			} else if (entity.getState() == 5) {
				holder.tv_day.setTextColor(activity.getResources().getColor(R.color.tab_text_click));
			} else {
				holder.tv_day.setTextColor(activity.getResources().getColor(R.color.dack_gray));
			}

		}
		return convertView;
	}

	private static class ListViewHolder {
		private TextView tv_day;
		private LinearLayout ll_day_quan;
		private View view_point;
	}

	public List<Cell> getList() {
		return list;
	}

	/**
	 * Replaces the cells without notifying; callers redraw with notifyDataSetChanged.
	 */
	public void setList(List<Cell> list) {
		this.list = list;
	}

	public Calendar getCal_select() {
		return cal_select;
	}

	/**
	 * Replaces the highlighted date; callers must call notifyDataSetChanged to redraw.
	 */
	public void setCal_select(Calendar cal_select) {
		this.cal_select = cal_select;
	}
	

}
