/*
 * Lists a user's track records for LocusUserActivity, one row per LocusTrackEntity, styled by its
 * state string. States "1" and "5" show a success icon with a time and an address. Any other state
 * shows an error icon with the remark in red and hides the address. The list and an isUpdate flag
 * are exposed for the activity to swap and check.
 */
package com.id10000.adapter.locus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.locus.LocusUserActivity;
import com.id10000.ui.locus.entity.LocusTrackEntity;

import java.util.List;

public class LocusUserAdapter extends BaseAdapter {

    private List<LocusTrackEntity> list;
    private LocusUserActivity activity;
    /**
     * Only stored and returned by this adapter.
     */
    private boolean isUpdate = false;

    public LocusUserAdapter(List<LocusTrackEntity> list, LocusUserActivity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LocusTrackEntity getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocusTrackEntity entity = getItem(position);

        ViewHolder holder = null;
        if (convertView == null || convertView.getTag(R.id.item_locus_user) == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_locus_user, null);
            holder = new ViewHolder();

            holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);

            convertView.setTag(R.id.item_locus_user, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.item_locus_user);
        }

        // State "1" shows getTime as the time text, while state "5" shows getRemark there instead;
        // both keep the address visible.
        if (entity.getState().equals("1")) {
            holder.iv_type.setBackgroundResource(R.drawable.locus_list_success);
            holder.tv_date.setText("时间：" + entity.getTime());
            holder.tv_addr.setText("地址：" + entity.getAddr());

            // Text color and address visibility are set in every branch, because a recycled row
            // may come from an error row whose time was red and whose address was hidden.
            holder.tv_date.setTextColor(activity.getResources().getColor(R.color.dack_gray));
            holder.tv_addr.setVisibility(View.VISIBLE);
        } else if (entity.getState().equals("5")) {
            holder.iv_type.setBackgroundResource(R.drawable.locus_list_success);
            holder.tv_date.setText("时间：" + entity.getRemark());
            holder.tv_addr.setText("地址：" + entity.getAddr());

            holder.tv_date.setTextColor(activity.getResources().getColor(R.color.dack_gray));
            holder.tv_addr.setVisibility(View.VISIBLE);
        } else {
            // The address is only hidden here, not set, so old text stays in the view but is not
            // shown.
            holder.iv_type.setBackgroundResource(R.drawable.locus_list_error);
            holder.tv_date.setText("时间：" + entity.getRemark());

            holder.tv_date.setTextColor(activity.getResources().getColor(R.color.red));
            holder.tv_addr.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView iv_type;
        TextView tv_date;
        TextView tv_addr;
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<LocusTrackEntity> getList() {
        return list;
    }

    public void setList(List<LocusTrackEntity> list) {
        this.list = list;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

}
