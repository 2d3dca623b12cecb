/*
 * Supplies a ListView with rows built from a list of contact beans, and draws one of two row kinds
 * per entry. A bean that carries a group entity becomes a heading row showing the group's name.
 * Any other bean becomes a contact row with a display name, a phone number and a checkbox. A
 * single selected position is kept in selectId, and getView checks the box only on the row at that
 * position. The setters only replace fields, so after changing the list or the selection the
 * caller must have the list redrawn, for example with notifyDataSetChanged, before the change
 * shows.
 */
package com.id10000.adapter.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.controls.entity.ContactBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ControlsContactsAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Holds the caller's list itself rather than a copy, so getCount, getItem and getView always
     * read its current contents.
     */
    private List<ContactBean> list;// 通讯录列表

    private Context context;

    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Position of the one checked contact row; -1 matches no position because positions start at
     * 0, so no box is checked.
     */
    private int selectId = -1;

    public ControlsContactsAdapter(List<ContactBean> list, Context context, DisplayImageOptions options) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ContactBean getItem(int position) {
        // Positions at or past the end give null, and getView then returns null for that row.
        if (position < list.size()) {
            return list.get(position);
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
        ContactBean entity = getItem(position);
        if (entity == null)
            return null;

        if (entity.getGroupEntity() != null) {
            GroupViewHolder holder;
            // Each row kind stores its holder under its own tag key, so a recycled contact row has
            // no holder under this key and a fresh group row is inflated instead of casting the
            // wrong holder.
            if (convertView != null && convertView.getTag(R.id.tag_discussion_group) != null) {
                holder = (GroupViewHolder) convertView.getTag(R.id.tag_discussion_group);
            } else {
                convertView = inflater.inflate(R.layout.item_friend_discussion_group, null);
                holder = new GroupViewHolder();
                holder.fpinyinTV = (TextView) convertView.findViewById(R.id.fpinyinTV);
                convertView.setTag(R.id.tag_discussion_group, holder);
            }
            holder.fpinyinTV.setText(entity.getGroupEntity().getName());
        } else {
            final String name = entity.getDesplayName();
            final String number = entity.getPhoneNum();

            final FriendViewHolder holder;
            if (convertView != null && convertView.getTag(R.id.item_controls_contacts) != null) {
                holder = (FriendViewHolder) convertView.getTag(R.id.item_controls_contacts);
            } else {
                convertView = inflater.inflate(R.layout.item_controls_contacts, null);
                holder = new FriendViewHolder();
                holder.ll_mian = (LinearLayout) convertView.findViewById(R.id.ll_mian);
                holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
                holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                convertView.setTag(R.id.item_controls_contacts, holder);
            }
            // Both branches are needed because views are recycled: with selectId 3, a view that
            // showed position 3 and is reused for position 8 must be unchecked here.
            if (selectId == position) {
                holder.cb_select.setChecked(true);
            } else {
                holder.cb_select.setChecked(false);
            }
            holder.tv_name.setText(name);
            holder.tv_phone.setText(number);
        }

        return convertView;
    }

    private static class FriendViewHolder {
        private LinearLayout ll_mian;
        private ImageView headImage;
        private TextView tv_name;
        private CheckBox cb_select;
        private TextView tv_phone;

    }

    private static class GroupViewHolder {
        private TextView fpinyinTV;
    }

    public List<ContactBean> getList() {
        return list;
    }

    /**
     * selectId is left as it is, so the same position stays checked in the new list.
     */
    public void setList(List<ContactBean> list) {
        this.list = list;
    }

    public int getSelectId() {
        return selectId;
    }

    public void setSelectId(int selectId) {
        this.selectId = selectId;
    }
}
