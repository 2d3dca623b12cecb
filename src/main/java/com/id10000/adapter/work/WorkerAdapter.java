package com.id10000.adapter.work;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.work.Icon;

import java.util.List;

/**
 * Shows each workbench icon as a grid cell: the picture, its name under it and, when there are
 * unread items, a red badge with the count. The cell is built in code rather than from a layout
 * file.
 */
public class WorkerAdapter extends BaseAdapter {

    private List<Icon> list;
    private Activity activity;

    public WorkerAdapter(List<Icon> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Icon getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Icon entity = getItem(position);
        ViewHolder holder;
        if (convertView == null || convertView.getTag(R.id.tag_worker_icon) == null) {
            float density = activity.getResources().getDisplayMetrics().density;
            LinearLayout cell = new LinearLayout(activity);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
            holder = new ViewHolder();
            holder.tip = new TextView(activity);
            holder.icon = new ImageView(activity);
            holder.name = new TextView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            // 角标在图标右上方
            LinearLayout.LayoutParams lpTip = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpTip.gravity = Gravity.RIGHT;
            lpTip.rightMargin = (int) (15 * density);
            holder.tip.setLayoutParams(lpTip);
            holder.tip.setGravity(Gravity.CENTER);
            holder.tip.setBackgroundResource(R.drawable.msg_tip);
            holder.tip.setTextColor(activity.getResources().getColor(R.color.WHITE));
            holder.tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            holder.icon.setLayoutParams(lp);
            holder.name.setLayoutParams(lp);
            holder.name.setPadding(0, (int) (5 * density), 0, 0);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            holder.name.setTextColor(activity.getResources().getColor(R.color.workicon));
            cell.addView(holder.tip);
            cell.addView(holder.icon);
            cell.addView(holder.name);
            convertView = cell;
            convertView.setTag(R.id.tag_worker_icon, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_worker_icon);
        }

        holder.icon.setImageResource(entity.icon);
        holder.name.setText(entity.name);
        // 超过 99 显示 99，没有未读时隐藏角标但保留位置
        if (entity.unview > 0) {
            holder.tip.setVisibility(View.VISIBLE);
            holder.tip.setText(entity.unview > 99 ? "99" : "" + entity.unview);
        } else {
            holder.tip.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView tip;
    }
}
