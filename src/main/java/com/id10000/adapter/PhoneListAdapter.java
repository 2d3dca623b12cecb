/*
 * Adapts ContactBean entries to a ListView that mixes two row kinds, plus a single placeholder row
 * when the list is empty. A contact with an empty display name becomes a short blank spacer built
 * from the discussion-group header layout. Any other contact becomes a row with an avatar, a name
 * and a phone number. Each kind keeps its holder under its own tag key, so a recycled view is
 * reused only for the kind it was built as. The public isNullView field, read in getView, picks
 * the placeholder layout.
 */
package com.id10000.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.controls.entity.ContactBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhoneListAdapter extends BaseAdapter {
    private List<ContactBean> list;
    private DisplayImageOptions options;
    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * 1 selects the empty-content layout, 2 the load-failure layout, and any other value the plain
     * nullcontent layout; the field is public, so it can be set without a setter.
     */
    public int isNullView = 0;

    public PhoneListAdapter(List<ContactBean> list, Context context, DisplayImageOptions options) {
        this.list = list;
        this.options = options;
        this.context = context;

    }

    @Override
    public int getCount() {
        // An empty list still reports one row so the placeholder can be drawn at position 0.
        return list.size() == 0 ? 1 : list.size();
    }

    public ContactBean getItem(int position) {
        // Both bounds are checked, so any out-of-range position yields null and is drawn as a
        // placeholder rather than throwing.
        return position > -1 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactBean entity = getItem(position);
        // Placeholder views carry neither holder tag, so if recycled later they fail both tag
        // checks below and are replaced by a freshly inflated row.
        if (entity == null) {
            if (isNullView == 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ptrlistview_nullcontent, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            } else if (isNullView == 2) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ptrlistview_failloading, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.nullcontent, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            }
        } else {
            String name = entity.getDesplayName();
            // A null or empty display name marks a spacer entry, since TextUtils.isEmpty treats
            // both the same.
            if (TextUtils.isEmpty(name)) {
                GroupViewHolder viewHolder;
                // A view is reused only if it already holds a GroupViewHolder; a contact row
                // carries only the other tag and so triggers a new inflation.
                if (convertView == null || convertView.getTag(R.id.tag_discussion_group) == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_discussion_group, null);
                    viewHolder = new GroupViewHolder();
                    viewHolder.fpinyinTV = (TextView) convertView.findViewById(R.id.fpinyinTV);
                    convertView.setTag(R.id.tag_discussion_group, viewHolder);
                } else {
                    viewHolder = (GroupViewHolder) convertView.getTag(R.id.tag_discussion_group);
                }
                // The header text view is forced to a height of 20 and cleared, which turns the
                // group header into a plain gap; layout param heights are in pixels, not dp.
                viewHolder.fpinyinTV.getLayoutParams().height = 20;
                viewHolder.fpinyinTV.setText("");

            } else {
                String number = entity.getPhoneNum();
                FriendViewHolder viewHolder;
                // Only views tagged as contact rows are reused, so a spacer or placeholder view is
                // never bound as a contact.
                if (convertView == null || convertView.getTag(R.id.item_contacts_friends) == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_contacts_friends, null);
                    viewHolder = new FriendViewHolder();
                    viewHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
                    viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    viewHolder.b_send = (Button) convertView.findViewById(R.id.b_send);
                    viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                    convertView.setTag(R.id.item_contacts_friends, viewHolder);
                } else {
                    viewHolder = (FriendViewHolder) convertView.getTag(R.id.item_contacts_friends);
                }
                viewHolder.tv_name.setText(name);
                viewHolder.tv_phone.setText(number);

                // The send button in the shared contacts layout is always hidden in this list.
                viewHolder.b_send.setVisibility(View.GONE);
                StringUtils.getIsNotUrlX2(entity.getHdurl(), entity.getHeader(), viewHolder.headImage, options, imageLoader);
            }

        }
        return convertView;

    }

    private static class GroupViewHolder {
        private TextView fpinyinTV;
    }

    private static class FriendViewHolder {
        private ImageView headImage;
        private TextView tv_name;
        private TextView tv_phone;
        private Button b_send;
    }

    public List<ContactBean> getList() {
        return list;
    }

    public void setList(List<ContactBean> list) {
        this.list = list;
    }

}
