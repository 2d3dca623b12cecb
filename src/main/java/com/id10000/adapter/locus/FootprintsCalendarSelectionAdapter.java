/*
 * Binds calendar cells to day views. The cell whose date equals cal_select gets the selected
 * background and white text, while the other cells are colored by their state.
 */
package com.id10000.adapter.locus;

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

public class FootprintsCalendarSelectionAdapter extends BaseAdapter {

    private Activity activity;
    private List<Cell> list;
    private Calendar cal_select;

    public FootprintsCalendarSelectionAdapter(List<Cell> list, Calendar cal_select, Activity activity) {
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
        // A position past the end yields null, and getView then returns null.
        return (position < list.size()) ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cell entity = getItem(position);
        if (entity == null)
            return null;
        CustomDate customDate = entity.getDate();
        ListViewHolder vh;
        if (convertView == null || convertView.getTag(R.id.item_register_selection) == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_footprints_calendar_selection, null);
            vh = new ListViewHolder();
            vh.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            vh.ll_day_quan = (LinearLayout) convertView.findViewById(R.id.ll_day_quan);
            convertView.setTag(R.id.item_register_selection, vh);
        } else {
            vh = (ListViewHolder) convertView.getTag(R.id.item_register_selection);
        }
        // Compares year, month (Calendar's zero-based month plus 1) and day; filler cells have a
        // null date, so they are never highlighted.
        if (customDate != null && customDate.getYear() == cal_select.get(Calendar.YEAR) && customDate.getMonth() == (cal_select.get(Calendar.MONTH) + 1) && customDate.getDay() == cal_select.get(Calendar.DAY_OF_MONTH)) {
            vh.tv_day.setText(entity.getDay() + "");
            vh.tv_day.setTextColor(activity.getResources().getColor(R.color.WHITE));
            vh.ll_day_quan.setBackgroundResource(R.drawable.calendar_selected);
        } else {
            vh.tv_day.setText(entity.getDay() + "");
            // The background is cleared so that a recycled view that was highlighted before does
            // not keep its highlight.
            vh.ll_day_quan.setBackgroundDrawable(null);
            // State 4 (filler days) is gray, state 5 uses tab_text_click, and every other state is
            // dark gray.
            if (entity.getState() == 4) {
                vh.tv_day.setTextColor(activity.getResources().getColor(R.color.GRAY));
            } else if (entity.getState() == 5) {
                vh.tv_day.setTextColor(activity.getResources().getColor(R.color.tab_text_click));
            } else {
                vh.tv_day.setTextColor(activity.getResources().getColor(R.color.dack_gray));
            }
        }
        return convertView;
    }

    public List<Cell> getList() {
        return list;
    }

    public void setList(List<Cell> list) {
        this.list = list;
    }

    private static class ListViewHolder {
        private TextView tv_day;
        private LinearLayout ll_day_quan;
    }

    public Calendar getCal_select() {
        return cal_select;
    }

    /**
     * Only the reference changes; the caller must call notifyDataSetChanged, as the month
     * fragment's tap handler does.
     */
    public void setCal_select(Calendar cal_select) {
        this.cal_select = cal_select;
    }

}
