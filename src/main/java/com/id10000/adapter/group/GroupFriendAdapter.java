/*
 * Shows friend groups as an expandable list, with each group row showing its name, count and
 * expand indicator, and each child row showing one friend with a checkbox and avatar. Groups come
 * from gList and their friends from fList, matched by index, so fList.get(i) holds the friends of
 * gList.get(i). Each row view is tagged with its group and child positions (child -1 for group
 * rows), so the positions can be read back from a view. Child rows read the activity's wallet flag
 * and selectList to set their checkbox. getFHeaderState and configureFHeader drive the floating
 * group header, and groupStatusMap stores a click status for each group.
 */
package com.id10000.adapter.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.FriendHeaderAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.GroupEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.listview.CopyOfFriendExpandListView;
import com.id10000.ui.redirect.FriendRedirectActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class GroupFriendAdapter extends BaseExpandableListAdapter implements FriendHeaderAdapter {
    private List<GroupEntity> gList;
    private List<List<FriendEntity>> fList;
    private FriendRedirectActivity activity;
    private DisplayImageOptions options;
    private CopyOfFriendExpandListView listView;
    /**
     * Keyed by group position; a group with no entry reads as status 0 through
     * getGroupClickStatus, and entries are never removed.
     */
    private HashMap<Integer, Integer> groupStatusMap = new LinkedHashMap();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * data2 is the group list and data the per-group friend lists, which must line up by index;
     * both are held by reference, not copied.
     */
    public GroupFriendAdapter(CopyOfFriendExpandListView listView, List<GroupEntity> data2, List<List<FriendEntity>> data, FriendRedirectActivity activity, DisplayImageOptions options) {
        this.activity = activity;
        this.listView = listView;
        gList = data2;
        fList = data;
        this.options = options;
    }

    @Override
    public int getGroupCount() {
        return gList.size();
    }

    @Override
    public GroupEntity getGroup(int groupPosition) {
        // A negative position such as -1 yields null, and getGroupView and the header methods then
        // treat the group as absent.
        return groupPosition > -1 ? gList.get(groupPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they shift whenever the lists change.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupEntity gEntity = getGroup(groupPosition);
        if (gEntity == null)
            return null;
        GroupViewHolder vh;
        // A recycled view is reused only if it carries a GroupViewHolder under tag_group; child
        // rows store theirs under tag_friend2, so a child view passed here is replaced by a newly
        // inflated group row.
        if (convertView == null || convertView.getTag(R.id.tag_group) == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_friend_group, null);
            vh = new GroupViewHolder();
            vh.group_name = (TextView) convertView.findViewById(R.id.group_name);
            vh.group_count = (TextView) convertView.findViewById(R.id.group_online);
            vh.group_indicator = (ImageView) convertView.findViewById(R.id.group_indicator);
            convertView.setTag(R.id.tag_group, vh);
        } else {
            vh = (GroupViewHolder) convertView.getTag(R.id.tag_group);
        }
        if(convertView != null){
            // Child position -1 marks this view as a group row rather than a friend row.
            convertView.setTag(R.id.groupPosition, groupPosition);
            convertView.setTag(R.id.childPosition, -1);
        }
        vh.group_name.setText(gEntity.getName());
        // The count is turned into a String because setText(int) would treat the number as a
        // resource id.
        vh.group_count.setText(gEntity.getCount() + "");
        if (isExpanded) {
            vh.group_indicator.setImageResource(R.drawable.group_indicator_click);
        } else {
            vh.group_indicator.setImageResource(R.drawable.group_indicator);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the group index is negative, is past the end of fList, or points to a
        // null inner list, so a group without a friend list shows as empty.
        return (groupPosition > -1 && groupPosition < fList.size() && fList.get(groupPosition) != null) ? fList.get(groupPosition).size() : 0;
    }

    @Override
    public FriendEntity getChild(int groupPosition, int childPosition) {
        // Only negative indexes are turned into null; other indexes go straight to the lists.
        return (groupPosition > -1 && childPosition > -1) ? fList.get(groupPosition).get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    private class FriendViewHolder {
        private CheckBox checkbox;
        private TextView nameTV;
        private ImageView headImage;
    }

    private class GroupViewHolder {
        private TextView group_name;
        private TextView group_count;
        private ImageView group_indicator;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        FriendEntity friendEntity = getChild(groupPosition, childPosition);
        if (friendEntity == null) {
            return null;
        }

        FriendViewHolder vh;
        String description = friendEntity.getDescription();
        String nickname = friendEntity.getNickname();
        String fid = friendEntity.getFid();
        String hdurl = friendEntity.getHdurl();
        String head = friendEntity.getHeader();
        // Same reuse rule as the group row, but keyed on tag_friend2, so a group view is never
        // bound as a friend row.
        if (convertView == null || convertView.getTag(R.id.tag_friend2) == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_friend_friend2, null);
            vh = new FriendViewHolder();
            vh.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            vh.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
            vh.headImage = (ImageView) convertView.findViewById(R.id.headImage);
            convertView.setTag(R.id.tag_friend2, vh);
        } else {
            vh = (FriendViewHolder) convertView.getTag(R.id.tag_friend2);
        }

        if(convertView != null){
            convertView.setTag(R.id.groupPosition, groupPosition);
            convertView.setTag(R.id.childPosition, childPosition);
        }

        // Outside wallet mode, the box is checked when any selectList entry has the same fid,
        // unless this friend's type is "4"; for example, a type "4" friend always shows unchecked.
        // The list is scanned linearly for every row bound.
        if(!activity.wallet) {
            boolean isSelect = false;
            for (FriendEntity friend : activity.selectList) {
                if (friend.getFid().equals(friendEntity.getFid()) && !"4".equals(friendEntity.getType())) {
                    isSelect = true;
                    break;
                }
            }
            if (isSelect) {
                vh.checkbox.setChecked(true);
            } else
                vh.checkbox.setChecked(false);
        }else{
            vh.checkbox.setVisibility(View.GONE);
        }
        // Avatar loading is handed to StringUtils.getIsNotUrl together with both the hdurl and
        // header values, the display options and the shared loader.
        StringUtils.getIsNotUrl(hdurl, head, vh.headImage, options, imageLoader);
        // The label falls back from description to nickname to fid; for example, an empty
        // description with nickname "Tom" shows "Tom".
        if (StringUtils.isNotEmpty(description)) {
            vh.nameTV.setText(description);
        } else {
            if (StringUtils.isNotEmpty(nickname)) {
                vh.nameTV.setText(nickname);
            } else {
                vh.nameTV.setText(fid);
            }
        }

        return convertView;
    }

    public List<GroupEntity> getgList() {
        return gList;
    }

    /**
     * The setters only swap references; the list is not redrawn here.
     */
    public void setgList(List<GroupEntity> gList) {
        this.gList = gList;
    }

    public List<List<FriendEntity>> getfList() {
        return fList;
    }

    public void setfList(List<List<FriendEntity>> fList) {
        this.fList = fList;
    }

    @Override
    public int getFHeaderState(int groupPosition, int childPosition) {
        // Returns GONE when the group is missing or its own count field is 0, whatever the actual
        // child count is. The last child gives PUSHED_UP; for example, with 3 children,
        // childPosition 2 pushes the header up. A collapsed group row gives GONE, and any other
        // position gives VISIBLE. If a group has a nonzero count but no children, childCount - 1
        // is -1, so its group row matches the first test and returns PUSHED_UP.
        int childCount = getChildrenCount(groupPosition);
        GroupEntity group = getGroup(groupPosition);
        if (group == null || group.getCount() == 0) {
            return PINNED_HEADER_GONE;
        }
        if (childPosition == childCount - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }

        else if (childPosition == -1
                && !listView.getRefreshableView().isGroupExpanded(groupPosition)) {
            return PINNED_HEADER_GONE;
        } else {
            return PINNED_HEADER_VISIBLE;
        }
    }

    /*
     * 配置悬浮的Header View
     */
    @Override
    public void configureFHeader(View header, int groupPosition,
                                 int childPosition, int alpha) {
        // The floating header always shows the expanded indicator, since it only appears over an
        // open group's rows.
        GroupEntity gEntity = getGroup(groupPosition);
        if (gEntity != null) {
            TextView groupTV = ((TextView) header
                    .findViewById(R.id.group_name));
            TextView group_online = ((TextView) header
                    .findViewById(R.id.group_online));
            ImageView group_indicator = ((ImageView) header
                    .findViewById(R.id.group_indicator));
            groupTV.setText(gEntity.getName());
            group_online.setText(gEntity.getCount() + "");
            group_indicator.setImageResource(R.drawable.group_indicator_click);
        }
    }

    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getGroupClickStatus(int groupPosition) {
        // Unset groups default to 0 instead of the null the map would return, which avoids
        // unboxing null.
        if (groupStatusMap.containsKey(groupPosition)) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }

}
