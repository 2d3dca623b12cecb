/*
 * Shows customers as rows with a name and a checkbox, reusing a friend-list row layout with its
 * head area hidden. The checked state lives in each entity's choose flag and is copied to the
 * checkbox on every bind. Changing a choice therefore means updating the entity and redrawing the
 * list.
 */
package com.id10000.adapter.crm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.crm.entity.CustomSimpleEntity;

import java.util.List;

public class CrmContactListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CustomSimpleEntity> contactList;
    private Activity activity;

    public CrmContactListAdapter(Activity activity, List<CustomSimpleEntity> contactList) {
        this.activity = activity;
        this.contactList = contactList;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check here, so an out-of-range position throws from List.get.
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_friend_friend2, parent, false);
            holder = new CustomerHolder();
            holder.customerName = (TextView) convertView.findViewById(R.id.nameTV);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.fl_head = (FrameLayout) convertView.findViewById(R.id.fl_head);
            // Hidden once at inflate; nothing shows it again, so recycled rows stay without a head
            // area.
            holder.fl_head.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (CustomerHolder) convertView.getTag();
        }

        holder.customerName.setText(contactList.get(position).getName());
        // Set on every bind so a recycled row shows its new entity's flag, not the previous row's.
        holder.checkbox.setChecked(contactList.get(position).isChoose());
        return convertView;
    }

    class CustomerHolder {
        TextView customerName;
        FrameLayout fl_head;
        CheckBox checkbox;
    }

}
