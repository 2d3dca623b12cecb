/*
 * Renders AttendanceRecordEntity rows. Each row shows a clock-in name and time, the attendance
 * status, the address, an optional ordinal and a colour scheme chosen by state. Rows reuse a
 * ListViewHolder kept under the R.id.item_attendance_record tag, while an entity whose id is "-2"
 * gets a full-size nocontent2 view instead.
 */
package com.id10000.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.DateUtil;
import com.id10000.ui.attendance.AttendanceRecordActivity;
import com.id10000.ui.attendance.entity.AttendanceRecordEntity;

import java.util.List;

public class AttendanceRecordListAdapter extends BaseAdapter {

	private List<AttendanceRecordEntity> list;
	private AttendanceRecordActivity activity;

	public AttendanceRecordListAdapter(List<AttendanceRecordEntity> list, AttendanceRecordActivity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AttendanceRecordEntity getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AttendanceRecordEntity entity = getItem(position);
		ListViewHolder holder;
		if (entity == null) {
			convertView = null;
		} else {
			// This view is inflated each time and not tagged here. When it comes back as
			// convertView for a normal row, the tag check fails and a record layout is inflated
			// instead.
			if (entity.getId().equals("-2")) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.nocontent2, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			} else {
				 // None of these fields is null-checked, and calling equals or parseLong on a null
				 // one throws.
				 String date=entity.getDate();
				 String create_time=entity.getCreate_time();
				 String dk_name=entity.getDk_name();
				 String dk_state=entity.getDk_state();
				 String state=entity.getState();
				 String dk_sort=entity.getDk_sort();
				 String dk_addr=entity.getDk_addr();
				if (convertView != null && convertView.getTag(R.id.item_attendance_record) != null) {
					holder = (ListViewHolder) convertView.getTag(R.id.item_attendance_record);
				} else {
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.item_attendance_record, null);
					holder = new ListViewHolder();
					holder.ll_title = (LinearLayout) convertView.findViewById(R.id.ll_title);
					holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
					holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					holder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
					holder.tv_attendance = (TextView) convertView.findViewById(R.id.tv_attendance);
					holder.tv_dksort = (TextView) convertView.findViewById(R.id.tv_dksort);
					convertView.setTag(R.id.item_attendance_record, holder);
				}
				// create_time must be a decimal integer string or Long.parseLong throws
				// NumberFormatException. It is multiplied by 1000 before being formatted as HH:mm,
				// so "60" is passed on as 60000.
				holder.tv_time.setText(dk_name+":"+DateUtil.longToString("HH:mm",Long.parseLong(create_time) * 1000));
				holder.tv_attendance.setText("考勤情况:"+dk_state);
				holder.tv_addr.setText("地址:"+dk_addr);
				// A dk_sort of "0" blanks the ordinal text; any other value, such as "2", shows
				// 第2个考勤.
				if(dk_sort.equals("0")){
					holder.tv_dksort.setText("");
				}else{
					holder.tv_dksort.setText("第"+dk_sort+"个考勤");
				}
				
				// Only state "7" gets the dui colour and icon, and every other state gets cuo.
				// Both branches set the background, so a recycled row never keeps the last row's
				// scheme.
				if(state.equals("7")){
					holder.ll_title.setBackgroundResource(R.color.attendance_record_dui_bg);
					holder.iv_state.setBackgroundResource(R.drawable.attendance_record_dui);
				}else{
					holder.ll_title.setBackgroundResource(R.color.attendance_record_cuo_bg);
					holder.iv_state.setBackgroundResource(R.drawable.attendance_record_cuo);
				}
			}
		}

		return convertView;
	}
	

	public List<AttendanceRecordEntity> getList() {
		return list;
	}

	public void setList(List<AttendanceRecordEntity> list) {
		this.list = list;
	}

	private static class ListViewHolder {
		LinearLayout ll_title;
		ImageView iv_state;
		TextView tv_time;
		TextView tv_addr;
		TextView tv_attendance;
		TextView tv_dksort;
	}
}
