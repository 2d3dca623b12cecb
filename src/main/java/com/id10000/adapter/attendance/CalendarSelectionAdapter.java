/*
 * Binds a list of Cell day entries to calendar grid items, each showing the day number and an
 * attendance status. getView reuses an inflated item through a ListViewHolder kept under a view
 * tag, then styles it in one of two modes. A selected cell gets white text and a background chosen
 * by its state. An unselected cell loses its background and colours its status text instead. The
 * list is held by reference and can be swapped with setList.
 */
package com.id10000.adapter.attendance;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.attendance.entity.Cell;

import java.util.Calendar;
import java.util.List;

public class CalendarSelectionAdapter extends BaseAdapter {

	private List<Cell> list;

	private Activity activity;

	private Calendar calendar = Calendar.getInstance();

	public CalendarSelectionAdapter(List<Cell> list, Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Cell getItem(int position) {
		// Positions at or past the list size give null instead of throwing, and getView returns
		// null for them.
		if (position < list.size()) {
			return list.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cell entity = getItem(position);
		if (entity == null) {
			return null;
		}

		entity.getDate();

		ListViewHolder holder = null;
		// A recycled view is reused only if it carries a holder under the item_register_selection
		// tag key; any other view is replaced by a fresh inflate.
		if (convertView == null || convertView.getTag(R.id.item_register_selection) == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_calendar_selection, null);
			holder = new ListViewHolder();
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.ll_day_quan = (RelativeLayout) convertView.findViewById(R.id.ll_day_quan);
			holder.tv_tip = (ImageView) convertView.findViewById(R.id.tv_tip);
			// 为convertView设置Tag
			convertView.setTag(R.id.item_register_selection, holder);
		} else {
			holder = (ListViewHolder) convertView.getTag(R.id.item_register_selection);
		}
		// The tip image is hidden on every bind because only an unselected state-2 cell shows it;
		// without this reset a recycled item would keep the icon from an earlier abnormal day.
		holder.tv_tip.setVisibility(View.GONE);

		if (entity.isSelect()) {
			holder.tv_day.setText(entity.getDay() + "");
			holder.tv_day.setTextColor(activity.getResources().getColor(R.color.WHITE));
			holder.tv_state.setTextColor(activity.getResources().getColor(R.color.WHITE));
			// States 1 and 5 use the normal background and states 0, 2 and 3 use the error
			// background; only states 1, 2 and 0 get status text.
			if (entity.getState() == 1) {
				holder.ll_day_quan.setBackgroundResource(R.drawable.calendar_normal);
				holder.tv_state.setText("正常");
			} else if (entity.getState() == 2) {
				holder.ll_day_quan.setBackgroundResource(R.drawable.calendar_error);
				holder.tv_state.setText("异常");
			} else if (entity.getState() == 0) {
				holder.ll_day_quan.setBackgroundResource(R.drawable.calendar_error);
				holder.tv_state.setText("未考勤");
			} else if (entity.getState() == 3) {
				holder.ll_day_quan.setBackgroundResource(R.drawable.calendar_error);
				holder.tv_state.setText("");
			} else if (entity.getState() == 5) {
				holder.ll_day_quan.setBackgroundResource(R.drawable.calendar_normal);
				holder.tv_state.setText("");
			}
		} else {
			holder.tv_day.setText(entity.getDay() + "");
			holder.tv_day.setTextColor(activity.getResources().getColor(R.color.attendance_day_text));
			// Clearing the background removes the circle that a recycled, previously selected item
			// may still carry.
			holder.ll_day_quan.setBackgroundDrawable(null);
			if (entity.getState() == 0) {
				holder.tv_state.setText("未考勤");
				holder.tv_state.setTextColor(activity.getResources().getColor(R.color.red));
			} else if (entity.getState() == 1) {
				holder.tv_state.setText("正常");
				holder.tv_state.setTextColor(activity.getResources().getColor(R.color.GRAY));
			} else if (entity.getState() == 2) {
				holder.tv_state.setText("异常");
				holder.tv_tip.setVisibility(View.VISIBLE);
				holder.tv_state.setTextColor(activity.getResources().getColor(R.color.red));
			} else if (entity.getState() == 3) {
				holder.tv_state.setText("");
			} else if (entity.getState() == 4) {
				// States 4 and 5 show no status text and differ only by the day number colour,
				// grey or the tab-click colour.
				holder.tv_day.setTextColor(activity.getResources().getColor(R.color.GRAY));
				holder.tv_state.setText("");
			} else if (entity.getState() == 5) {
				holder.tv_day.setTextColor(activity.getResources().getColor(R.color.tab_text_click));
				holder.tv_state.setText("");
			}
		}

		return convertView;
	}

	/**
	 * @return 返回 List<Cell>
	 */
	public List<Cell> getList() {
		return list;
	}

	/**
	 * Only the reference is replaced; the grid shows the new cells once the adapter is notified of
	 * a data change.
	 */
	public void setList(List<Cell> list) {
		this.list = list;
	}

	private static class ListViewHolder {
		private TextView tv_day;
		private TextView tv_state;
		private RelativeLayout ll_day_quan;
		private ImageView tv_tip;
	}

}
