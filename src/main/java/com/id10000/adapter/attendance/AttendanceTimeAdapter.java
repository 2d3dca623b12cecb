/*
 * Lists SetKeyEntity options as labels and highlights those whose setKey equals the adapter's
 * current key. getView gives a match the click background and text color and gives every other row
 * the plain ones, then shows the entity's setValue. setKey and setList only replace fields, so
 * callers must call notifyDataSetChanged for the highlight or the rows to change.
 */
package com.id10000.adapter.attendance;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.SetKeyEntity;

import java.util.List;

public class AttendanceTimeAdapter extends BaseAdapter {
    private List<SetKeyEntity> list;
    /**
     * Key of the highlighted entry. It is compared with each entity's setKey on every bind, so
     * several rows light up if several share it.
     */
    private String key = "";
    private Activity activity;

    public AttendanceTimeAdapter(List<SetKeyEntity> list, String key, Activity activity) {
        this.list = list;
        this.activity = activity;
        this.key = key;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SetKeyEntity getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SetKeyEntity entity = getItem(position);
        if (entity != null) {
            Holder holder;
            // A recycled row is reused only when it carries a Holder under the R.id.tag_notice
            // key; otherwise a new row is inflated and tagged.
            if (convertView == null || convertView.getTag(R.id.tag_notice) == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_attendance_time,
                        null);
                holder = new Holder();
                holder.ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_bg);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(R.id.tag_notice, holder);
            } else {
                holder = (Holder) convertView.getTag(R.id.tag_notice);
            }
            // Both branches set the background and the color, so a recycled row that was
            // highlighted is reset when it shows another entry.
            if (key.equals(entity.getSetKey())) {
                holder.ll_bg.setBackgroundResource(R.drawable.attendance_time_bg_click);
                holder.tv_name.setTextColor(activity.getResources().getColor(
                        R.color.attendance_time_test_click));
            } else {
                holder.ll_bg.setBackgroundResource(R.drawable.attendance_time_bg);
                holder.tv_name.setTextColor(activity.getResources().getColor(
                        R.color.attendance_time_test));
            }
            holder.tv_name.setText(entity.getSetValue());
            return convertView;
        } else {
            return null;
        }
    }

    public List<SetKeyEntity> getList() {
        return list;
    }

    public void setList(List<SetKeyEntity> list) {
        this.list = list;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    private static class Holder {
        private LinearLayout ll_bg;
        private TextView tv_name;
    }
}
