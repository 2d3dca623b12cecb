/*
 * Feeds an expandable list of groups and their quick-phrase rows. gList holds one name map per
 * group, and fList holds that group's QuickEntity rows at the same index. The list view asks for
 * counts and items through the get methods, then builds or recycles row views, caching widget
 * lookups in holder objects stored as view tags. Through the header interface it also tells the
 * pinned group header when to show, be pushed up or hide, fills that header with the group name,
 * and keeps a click status per group. gList and fList must stay index-aligned, and the setters
 * swap them without triggering any refresh here.
 */
package com.id10000.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.QuickEntity;
import com.id10000.frame.ui.listview.CopyOfFriendExpandListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerQuickListAdapter extends BaseExpandableListAdapter implements FriendHeaderAdapter {
    private List<Map<String, String>> gList;
    private List<List<QuickEntity>> fList;
    private LayoutInflater inflater;
    private CopyOfFriendExpandListView listView;
    private int type = 0;// 1 hides the checkboxes
    /**
     * Keyed by group position; a position never stored reads back as 0 through
     * getGroupClickStatus.
     */
    private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
    private Activity activity;

    public CustomerQuickListAdapter(CopyOfFriendExpandListView listView, List<Map<String, String>> gList, List<List<QuickEntity>> fList, int type, Activity activity) {
        this.inflater = LayoutInflater.from(activity);
        this.listView = listView;
        this.gList = gList;
        this.fList = fList;
        this.activity = activity;
        this.type = type;
    }

    @Override
    public QuickEntity getChild(int groupPosition, int childPosition) {
        // Only negative positions are guarded and give null, which getChildView turns into no
        // view.
        return groupPosition > -1 && childPosition > -1 ? fList.get(groupPosition).get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Also checks the upper bound and a null inner list, so a group with no child list reports
        // 0 rows; for example, an fList of size 2 asked about group 3 gives 0.
        return groupPosition > -1 && groupPosition < fList.size() && fList.get(groupPosition) != null ? fList.get(groupPosition).size() : 0;
    }

    @Override
    public Map<String, String> getGroup(int groupPosition) {
        return groupPosition > -1 ? gList.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return gList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final QuickEntity entity = getChild(groupPosition, childPosition);

        if (entity == null) {
            return null;
        }
        final String words = entity.getWords();
        final Boolean isCheck = entity.getIsCheck();
        CustomerViewHolder customerViewHolder;
        // Child rows are tagged under a different key than group rows (tag_group), so a recycled
        // group view lacks this tag and a fresh child layout is inflated instead.
        if (convertView != null && convertView.getTag(R.id.item_customer_quick) != null) {
            customerViewHolder = (CustomerViewHolder) convertView.getTag(R.id.item_customer_quick);
        } else {
            convertView = inflater.inflate(R.layout.item_customer_quick, null);

            customerViewHolder = new CustomerViewHolder();
            customerViewHolder.cb_checkbox = (CheckBox) convertView.findViewById(R.id.cb_checkbox);
            customerViewHolder.tv_quick = (TextView) convertView.findViewById(R.id.tv_quick);

            convertView.setTag(R.id.item_customer_quick, customerViewHolder);
        }
        customerViewHolder.tv_quick.setText(words);
        // isCheck is a boxed Boolean; a null value throws when unboxed, and the catch turns that
        // into an unchecked box.
        try {
            if (isCheck) {
                customerViewHolder.cb_checkbox.setChecked(true);
            } else {
                customerViewHolder.cb_checkbox.setChecked(false);
            }
        } catch (Exception e) {
            customerViewHolder.cb_checkbox.setChecked(false);
        }
        // type is fixed at construction, so with 1 every child row hides its checkbox.
        if (type == 1){
            customerViewHolder.cb_checkbox.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Map<String, String> groupEntity = getGroup(groupPosition);

        if (groupEntity == null) {
            return null;
        }
        GroupViewHolder groupViewHolder;
        if (convertView != null && convertView.getTag(R.id.tag_group) != null) {
            groupViewHolder = (GroupViewHolder) convertView.getTag(R.id.tag_group);
        } else {
            convertView = inflater.inflate(R.layout.item_friend_group, null);

            groupViewHolder = new GroupViewHolder();

            groupViewHolder.group_name = (TextView) convertView.findViewById(R.id.group_name);
            groupViewHolder.group_online = (TextView) convertView.findViewById(R.id.group_online);
            groupViewHolder.group_indicator = (ImageView) convertView.findViewById(R.id.group_indicator);

            convertView.setTag(R.id.tag_group, groupViewHolder);
        }

        groupViewHolder.group_name.setText(groupEntity.get("name"));

        // The drawable is set on every bind because a recycled view may still show the other
        // state.
        if (isExpanded) {
            groupViewHolder.group_indicator.setImageResource(R.drawable.group_indicator_click);
        } else {
            groupViewHolder.group_indicator.setImageResource(R.drawable.group_indicator);
        }
        return convertView;
    }

    public List<Map<String, String>> getgList() {
        return gList;
    }

    public void setgList(List<Map<String, String>> gList) {
        this.gList = gList;
    }

    public List<List<QuickEntity>> getfList() {
        return fList;
    }

    public void setfList(List<List<QuickEntity>> fList) {
        this.fList = fList;
    }

    /**
     * Worked case: a group with 3 children gives pushed-up at childPosition 2, so the pinned
     * header slides away as the group's last row scrolls past. For the group row itself (-1), a
     * collapsed group gives gone, and anything else stays visible. In an empty group, childCount -
     * 1 is also -1, so it returns pushed-up before the collapse check runs.
     */
    @Override
    public int getFHeaderState(int groupPosition, int childPosition) {
        int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return PINNED_HEADER_PUSHED_UP;
        } else if (childPosition == -1 && !listView.getRefreshableView().isGroupExpanded(groupPosition)) {
            return PINNED_HEADER_GONE;
        } else {
            return PINNED_HEADER_VISIBLE;
        }
    }

    @Override
    public void configureFHeader(View header, int groupPosition, int childPosition, int alpha) {
        // A negative position gives no group, and the header is left as it was.
        Map<String, String> gEntity = getGroup(groupPosition);
        if (gEntity == null) {
            return;
        }
        TextView groupTV = (TextView) header.findViewById(R.id.group_name);
        TextView group_online = (TextView) header.findViewById(R.id.group_online);
        groupTV.setText(gEntity.get("name"));
    }

    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        // A later call for the same position replaces the earlier status.
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getGroupClickStatus(int groupPosition) {
        return groupStatusMap.containsKey(groupPosition) ? groupStatusMap.get(groupPosition) : 0;
    }

    /**
     * Holds the lookups for one inflated group row so that rebinding skips findViewById.
     */
    private static class GroupViewHolder {
        private TextView group_name;
        private TextView group_online;
        private ImageView group_indicator;
    }

    /**
     * Holds the lookups for one inflated child row, reused through the item_customer_quick tag.
     */
    private static class CustomerViewHolder {
        private CheckBox cb_checkbox;// 选框
        private TextView tv_quick;// 快捷语
    }
}
