/*
 * Feeds a ListView with customers whose birthdays are listed, one row each with a name, a mobile
 * number in parentheses and birthday text. An empty list still yields one row, drawn as a
 * full-size placeholder that isNullView selects: loading, empty content or load failed. Drawing a
 * placeholder sets isNullView to 1. A caller that needs to report a failure or a new load must
 * therefore call setIsNullView before asking the list to redraw.
 */
package com.id10000.adapter.crm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.crm.CrmBirthdayStewardActivity;
import com.id10000.ui.crm.entity.CrmCustomerEntity;

import java.util.List;

public class CrmBirthdayStewardAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<CrmCustomerEntity> birthList;
    private CrmBirthdayStewardActivity activity;

    /**
     * 列表为空时显示的View：0=加载中；1=空内容；2=加载失败；
     */
    private int isNullView = 0;

    public CrmBirthdayStewardAdapter(List<CrmCustomerEntity> birthList, CrmBirthdayStewardActivity activity) {
        this.birthList = birthList;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // An empty list reports one row so the placeholder has a position; for size 0, position 0
        // reaches getItem, where 0 < 0 fails and null comes back.
        return birthList.size() == 0 ? 1 : birthList.size();
    }

    @Override
    public CrmCustomerEntity getItem(int position) {
        if (position < birthList.size()) {
            return birthList.get(position);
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
        final CrmCustomerEntity entity = getItem(position);
        if (entity == null) {
            if (isNullView == 1) {
                // Placeholder layouts get full-size AbsListView params so the single row fills the
                // list's height.
                convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_nullcontent, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            } else if (isNullView == 2) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_failloading, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_preloading, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            }
            // After any placeholder is drawn the state becomes empty content; starting at 0, the
            // first empty draw shows loading and a later redraw with the list still empty shows
            // the empty-content layout.
            isNullView = 1;
        } else {
            ViewHolder holder;
            // Placeholder views carry no holder under this key, so they are never reused as
            // customer rows.
            if (convertView != null && convertView.getTag(R.id.item_birthday_steward) != null) {
                holder = (ViewHolder) convertView.getTag(R.id.item_birthday_steward);
            } else {
                // Inflating with the parent and false gives the row the parent's layout params
                // without attaching it, since the ListView adds the row itself.
                convertView = inflater.inflate(R.layout.item_birthday_steward, parent, false);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_phonenumber = (TextView) convertView.findViewById(R.id.tv_phonenumber);
                holder.tv_birthday = (TextView) convertView.findViewById(R.id.tv_birthday);
                convertView.setTag(R.id.item_birthday_steward, holder);
            }
            System.out.println("===========" + entity.getCname());
            holder.tv_name.setText(entity.getCname());
            holder.tv_phonenumber.setText("(" + entity.getMobile() + ")");
            // The birthday value is followed by a fixed suffix text.
            holder.tv_birthday.setText(entity.getBirthday() + "过生日");
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_phonenumber;
        TextView tv_birthday;
    }

    public int getIsNullView() {
        return isNullView;
    }

    public void setIsNullView(int isNullView) {
        this.isNullView = isNullView;
    }
}
