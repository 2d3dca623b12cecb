/*
 * Shows each ApplyTypeEntity's name as a single-line list row. Each row is a vertical LinearLayout
 * built in code, with a TextView for the name and an ImageView below it drawn with the
 * list_divider background. The holder is cached on the row under R.id.tag_applytype, so recycled
 * rows skip the construction step and only get new text.
 */
package com.id10000.adapter.work;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.ApplyTypeEntity;

import java.util.List;

public class ApplyTypeAdapter extends BaseAdapter {

    private List<ApplyTypeEntity> list;
    private Activity activity;

    public ApplyTypeAdapter(List<ApplyTypeEntity> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ApplyTypeEntity getItem(int position) {
        // Positions at or past the end yield null instead of throwing.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever the list is reordered or shrinks.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ApplyTypeEntity entity = getItem(position);
        ViewHolder holder;
        // A convertView without this tag, such as one built elsewhere, is rebuilt rather than
        // cast.
        if (convertView == null || convertView.getTag(R.id.tag_applytype) == null) {
            convertView = new LinearLayout(activity);
            ((LinearLayout) convertView).setOrientation(LinearLayout.VERTICAL);
            holder = new ViewHolder();
            holder.applytype = new TextView(activity);
            holder.applytypeline = new ImageView(activity);
            // One LayoutParams instance, full width and wrap-content height, is shared by the text
            // and the divider.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.applytype.setLayoutParams(lp);
            float density = activity.getResources().getDisplayMetrics().density;
            // The 10 dp padding is scaled by screen density: at density 2.0 it is 20 px on each
            // side, and the cast drops any fraction.
            holder.applytype.setPadding((int) (10 * density), (int) (10 * density), (int) (10 * density), (int) (10 * density));
            holder.applytype.setBackgroundResource(R.drawable.list_click2);
            // The size is in sp units, so the text follows the user's font scale.
            holder.applytype.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.applytype.setTextColor(activity.getResources().getColor(R.color.dack_gray));
            holder.applytype.setSingleLine(true);
            holder.applytypeline.setLayoutParams(lp);
            holder.applytypeline.setBackgroundResource(R.drawable.list_divider);
            ((LinearLayout) convertView).addView(holder.applytype);
            ((LinearLayout) convertView).addView(holder.applytypeline);
            convertView.setTag(R.id.tag_applytype, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_applytype);
        }

        // Only the text changes per position, because layout and styling are fixed when the row is
        // built.
        holder.applytype.setText(entity.getName());

        return convertView;
    }

    private class ViewHolder {
        TextView applytype;
        ImageView applytypeline;
    }
}
