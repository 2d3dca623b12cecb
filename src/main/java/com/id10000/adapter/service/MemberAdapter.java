/*
 * Binds a group-member list in which an entry with id -1 becomes a search field, entities with a
 * group become headers, and the others become friend rows with a checkbox, an avatar and a name.
 * The search field opens the activity's search dialog as soon as it gains focus. Checked states
 * come from checkboxMap by fid, checkbox visibility from activity.max, and names from
 * StringUtils.getUsername. Unlike the search adapters, there is no placeholder row, and the image
 * options come from the caller.
 */
package com.id10000.adapter.service;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.service.MemberActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 群成员adapter
 */
public class MemberAdapter extends BaseAdapter {

    private List<FriendEntity> list;

    private Map<String, Boolean> checkboxMap;

    private MemberActivity activity;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions options;

    /**
     * Keeps the caller's list, options and map references as given, with no copies.
     */
    public MemberAdapter(List<FriendEntity> list, MemberActivity activity, DisplayImageOptions options, Map<String, Boolean> checkboxMap) {
        this.activity = activity;
        this.list = list;
        this.options = options;
        this.checkboxMap = checkboxMap;
    }

    public int getCount() {
        // No placeholder row, so an empty list shows nothing.
        return list.size();
    }

    public FriendEntity getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FriendEntity friendEntity = getItem(position);

        // A null entity only occurs past the end of the list; convertView is then returned as
        // passed in.
        if (friendEntity != null) {

            // The search row is built in code on every bind and gets no tag, so it is never reused
            // and cannot be mistaken for a header or a friend row by the tag checks below.
            if (friendEntity.getId() == -1) {

                convertView = new LinearLayout(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                EditText ed = new EditText(activity);
                ed.setLayoutParams(lp);
                ed.setBackgroundResource(R.drawable.icon_search);

                ed.setHint(R.string.redirect_search_hint);

                ed.setHintTextColor(activity.getResources().getColor(R.color.search_color));

                ed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

                ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View arg0, boolean arg1) {
                        // arg1 is true when focus is gained. Clearing focus at once keeps the
                        // field from holding focus, so it acts as a button that opens the search
                        // dialog.
                        if (arg1 != false) {
                            arg0.clearFocus();

                            activity.createSearchDialog();
                        }
                    }
                });

                // Padding of 10 dp on each side, converted with the activity's density and
                // truncated. For example, density 2.75 gives 27 px.
                convertView.setPadding((int) (10 * activity.density),
                        (int) (10 * activity.density),
                        (int) (10 * activity.density),
                        (int) (10 * activity.density));

                ((LinearLayout) convertView).addView(ed);

            } else {
                if (friendEntity.getGroupEntity() != null) {

                    GroupViewHolder groupViewHolder;

                    if (convertView != null
                            && convertView.getTag(R.id.tag_discussion_group) != null) {

                        groupViewHolder = (GroupViewHolder) convertView.getTag(R.id.tag_discussion_group);

                    } else {
                        convertView = LayoutInflater.from(activity).inflate(
                                R.layout.item_friend_discussion_group, null);
                        groupViewHolder = new GroupViewHolder();
                        groupViewHolder.fpinyinTV = (TextView) convertView
                                .findViewById(R.id.fpinyinTV);

                        convertView.setTag(R.id.tag_discussion_group, groupViewHolder);

                    }

                    groupViewHolder.fpinyinTV.setText(friendEntity.getGroupEntity().getName());
                } else {
                    String hurl = friendEntity.getHdurl(); // 获取头像地址
                    String head = friendEntity.getHeader(); // 获取头像

                    String fid = friendEntity.getFid(); // 获取好友ID

                    FriendViewHolder friendViewHolder;

                    // Friend rows use tag_discussion_friend, so header views and the untagged
                    // search row are not reused here.
                    if (convertView != null
                            && convertView.getTag(R.id.tag_discussion_friend) != null) {
                        friendViewHolder = (FriendViewHolder) convertView
                                .getTag(R.id.tag_discussion_friend);

                    } else {
                        convertView = LayoutInflater.from(activity).inflate(
                                R.layout.item_friend_discussion_friend, null);
                        friendViewHolder = new FriendViewHolder();
                        friendViewHolder.checkbox = (CheckBox) convertView
                                .findViewById(R.id.checkbox);
                        friendViewHolder.headImage = (ImageView) convertView
                                .findViewById(R.id.headImage);
                        friendViewHolder.friendname = (TextView) convertView
                                .findViewById(R.id.friendname);

                        convertView.setTag(R.id.tag_discussion_friend, friendViewHolder);
                    }

                    // When activity.max is 1 the checkbox is hidden; otherwise its state is
                    // rewritten on each bind from the map entry for this fid.
                    if (activity.max == 1) {
                        friendViewHolder.checkbox.setVisibility(View.GONE);
                    } else {
                        friendViewHolder.checkbox.setVisibility(View.VISIBLE);

                        if (getCheckboxMap().get(fid)) {
                            friendViewHolder.checkbox.setChecked(true);
                        } else {
                            friendViewHolder.checkbox.setChecked(false);
                        }
                    }

                    StringUtils.getIsNotUrl(hurl, head, friendViewHolder.headImage, options, imageLoader);

                    // The display name comes entirely from StringUtils.getUsername, unlike the
                    // search adapters' type2 rules.
                    friendViewHolder.friendname.setText(StringUtils
                            .getUsername(friendEntity));
                }
            }
        }


        return convertView;
    }

    /**
     * Holder for header rows under tag_discussion_group.
     */
    private class GroupViewHolder {

        private TextView fpinyinTV;
    }

    /**
     * Holder for friend rows under tag_discussion_friend.
     */
    private class FriendViewHolder {

        private ImageView headImage;

        private TextView friendname;

        private CheckBox checkbox;
    }


    public List<FriendEntity> getList() {
        return list;
    }

    /**
     * Only assigns; the caller must notify the list before new rows show.
     */
    public void setList(List<FriendEntity> list) {
        this.list = list;
    }

    /**
     * getView reads the map through this getter, so a map set with setCheckboxMap applies from the
     * next bind.
     */
    public Map<String, Boolean> getCheckboxMap() {
        return checkboxMap;
    }

    public void setCheckboxMap(Map<String, Boolean> checkboxMap) {
        this.checkboxMap = checkboxMap;
    }

}
