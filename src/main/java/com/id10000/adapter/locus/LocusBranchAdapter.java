/*
 * Lists company branches for LocusBranchActivity, each with a checkbox. The checked array is held
 * by reference, so its contents when a row is drawn decide each box, and the caller must redraw
 * after changing it.
 */
package com.id10000.adapter.locus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.ui.locus.LocusBranchActivity;

import java.util.List;

public class LocusBranchAdapter extends BaseAdapter {

    private List<CompanyBranchsEntity> list;
    /**
     * Indexed by list position; it must be at least as long as the list or getView throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean[] checked;
    private LocusBranchActivity activity;

    public LocusBranchAdapter(List<CompanyBranchsEntity> list, boolean[] checked, LocusBranchActivity activity) {
        this.list = list;
        this.checked = checked;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CompanyBranchsEntity getItem(int position) {
        // Returns null for positions past the end instead of throwing.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CompanyBranchsEntity entity = getItem(position);
        // A null item yields a null row view.
        if (entity == null) return null;

        ViewHolder holder = null;
        // The holder is stored under the tag_branch key, so a recycled view without that tag is
        // inflated afresh rather than cast.
        if (convertView == null || convertView.getTag(R.id.tag_branch) == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_branch, null);
            holder = new ViewHolder();

            holder.branch_checkbox = (CheckBox) convertView.findViewById(R.id.branch_checkbox);
            holder.branch_name = (TextView) convertView.findViewById(R.id.branch_name);

            convertView.setTag(R.id.tag_branch, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_branch);
        }

        holder.branch_name.setText(entity.getName());
        // Both branches set the box because a recycled row still shows the previous row's state.
        if (checked[position]) {
            holder.branch_checkbox.setChecked(true);
        } else {
            holder.branch_checkbox.setChecked(false);
        }

        return convertView;
    }

    private static class ViewHolder {

        private CheckBox branch_checkbox;// 复选框
        private TextView branch_name;// 分支名称
    }
}
