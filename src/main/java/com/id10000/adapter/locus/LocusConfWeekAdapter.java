/*
 * Feeds LocusConfActivity a list of tracking time settings, each shown as one of two row kinds. An
 * entity with a non-empty week string becomes a weekly row whose seven day labels are tinted on or
 * off by the digits in that string. Any other entity becomes a day row with a title, start time
 * and end time. Each kind caches its views in its own holder under its own tag key, so a recycled
 * row of the other kind is inflated anew. The list and the isUpdate flag are exposed through
 * getters and setters for the activity.
 */
package com.id10000.adapter.locus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.locus.LocusConfActivity;
import com.id10000.ui.locus.entity.LocusConfEntity;

import java.util.List;

public class LocusConfWeekAdapter extends BaseAdapter {

    private List<LocusConfEntity> list;
    private LocusConfActivity activity;
    /**
     * Only stored and returned here; nothing in this adapter reads it.
     */
    private boolean isUpdate = false;

    public LocusConfWeekAdapter(List<LocusConfEntity> list, LocusConfActivity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LocusConfEntity getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocusConfEntity entity = getItem(position);

        // A week string that StringUtils.isNotEmpty accepts selects the weekly layout; otherwise
        // the day layout is used.
        String weeks = entity.getWeek();
        if (StringUtils.isNotEmpty(weeks)) {
            ViewHolder holder = null;
            if (convertView == null || convertView.getTag(R.id.item_locus_conf_week) == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_locus_conf_week, null);
                holder = new ViewHolder();

                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.ll_remind = (LinearLayout) convertView.findViewById(R.id.ll_remind);
                holder.tv_week1 = (TextView) convertView.findViewById(R.id.tv_week1);
                holder.tv_week2 = (TextView) convertView.findViewById(R.id.tv_week2);
                holder.tv_week3 = (TextView) convertView.findViewById(R.id.tv_week3);
                holder.tv_week4 = (TextView) convertView.findViewById(R.id.tv_week4);
                holder.tv_week5 = (TextView) convertView.findViewById(R.id.tv_week5);
                holder.tv_week6 = (TextView) convertView.findViewById(R.id.tv_week6);
                holder.tv_week7 = (TextView) convertView.findViewById(R.id.tv_week7);

                convertView.setTag(R.id.item_locus_conf_week, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.item_locus_conf_week);
            }

            holder.tv_title.setText("按周设置");

            // Each digit is tested with contains, so order and separators in the string do not
            // matter. Digit 0 tints the seventh label and digits 1 to 6 tint labels 1 to 6: for
            // "135", labels 1, 3 and 5 take attendance_last_left and the other four turn GRAY.
            // Every label is set in both branches so a recycled row loses its old tint.
            if (weeks.contains("0")) {
                holder.tv_week7.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            } else {
                holder.tv_week7.setTextColor(activity.getResources().getColor(R.color.GRAY));
            }
            if (weeks.contains("1")) {
                holder.tv_week1.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            } else {
                holder.tv_week1.setTextColor(activity.getResources().getColor(R.color.GRAY));
            }
            if (weeks.contains("2")) {
                holder.tv_week2.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            } else {
                holder.tv_week2.setTextColor(activity.getResources().getColor(R.color.GRAY));
            }
            if (weeks.contains("3")) {
                holder.tv_week3.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            } else {
                holder.tv_week3.setTextColor(activity.getResources().getColor(R.color.GRAY));
            }
            if (weeks.contains("4")) {
                holder.tv_week4.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            } else {
                holder.tv_week4.setTextColor(activity.getResources().getColor(R.color.GRAY));
            }
            if (weeks.contains("5")) {
                holder.tv_week5.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            } else {
                holder.tv_week5.setTextColor(activity.getResources().getColor(R.color.GRAY));
            }
            if (weeks.contains("6")) {
                holder.tv_week6.setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            } else {
                holder.tv_week6.setTextColor(activity.getResources().getColor(R.color.GRAY));
            }
        } else {
            int type = entity.getType();
            String begin = entity.getBeginTime();
            String end = entity.getEndTime();
            int sort = entity.getSort();

            DayViewHolder holder = null;
            if (convertView == null || convertView.getTag(R.id.item_locus_conf_day) == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_locus_conf_day, null);
                holder = new DayViewHolder();

                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_begintime = (TextView) convertView.findViewById(R.id.tv_begintime);
                holder.tv_endtime = (TextView) convertView.findViewById(R.id.tv_endtime);

                convertView.setTag(R.id.item_locus_conf_day, holder);
            } else {
                holder = (DayViewHolder) convertView.getTag(R.id.item_locus_conf_day);
            }

            // Only the entry with sort 0 and type 2 gets the fixed date-setting title; every other
            // row is numbered from one, so sort 0 of another type shows "时间1" and sort 2 shows
            // "时间3".
            if (sort == 0 && type == 2) {
                holder.tv_title.setText("指定日期设置");
            } else {
                holder.tv_title.setText("时间" + (sort + 1));
            }

            // The begin and end strings are shown as given, with no formatting.
            holder.tv_begintime.setText(begin);
            holder.tv_endtime.setText(end);

        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_title;
        LinearLayout ll_remind;

        TextView tv_week1;
        TextView tv_week2;
        TextView tv_week3;
        TextView tv_week4;
        TextView tv_week5;
        TextView tv_week6;
        TextView tv_week7;
    }

    private static class DayViewHolder {
        TextView tv_title;
        TextView tv_begintime;
        TextView tv_endtime;
    }

    /**
     * Returns the live list, not a copy; changes made through it show after notifyDataSetChanged.
     */
    public List<LocusConfEntity> getList() {
        return list;
    }

    /**
     * Replaces the backing list; the caller still has to call notifyDataSetChanged.
     */
    public void setList(List<LocusConfEntity> list) {
        this.list = list;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }
}
