/*
 * Feeds an expandable list in which each group is a company branch and its children are that
 * branch's friends. fList is kept parallel to gList, so fList.get(i) holds the friends of
 * gList.get(i). Each row carries its groupPosition and childPosition as view tags, with group rows
 * using -1 as the child position. Checkbox state comes from the hosting FriendRedirectActivity:
 * its wallet flag hides the boxes, and otherwise a friend is ticked when its fid appears in
 * selectList. The FriendHeaderAdapter methods drive the pinned header of
 * CopyOfFriendExpandListView, deciding per position whether the header is shown, hidden or pushed
 * up, and filling it with the branch name and count.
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
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.listview.CopyOfFriendExpandListView;
import com.id10000.ui.redirect.FriendRedirectActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class GroupCompanyAdapter extends BaseExpandableListAdapter implements FriendHeaderAdapter {
    /**
     * Group data; its size sets the group count.
     */
    private List<CompanyBranchsEntity> gList;
    /**
     * Holds one inner list per branch at the same index as gList. An inner list may be null, and
     * getChildrenCount treats that as empty.
     */
    private List<List<FriendEntity>> fList;
    /**
     * Supplies the inflater context, plus the wallet flag and selectList read while binding
     * children.
     */
    private FriendRedirectActivity activity;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    /**
     * Used only by getFHeaderState, to ask whether a group is currently expanded.
     */
    private CopyOfFriendExpandListView listView;

    /**
     * Per-group click status set through setGroupClickStatus; positions never set read as 0.
     */
    private HashMap<Integer, Integer> groupStatusMap = new LinkedHashMap<Integer, Integer>();

    public GroupCompanyAdapter(CopyOfFriendExpandListView listView, List<CompanyBranchsEntity> gList,
                               List<List<FriendEntity>> group_company_friendList,
                               FriendRedirectActivity activity,
                               DisplayImageOptions options) {
        this.activity = activity;
        this.listView = listView;
        this.gList = gList;
        this.fList = group_company_friendList;
        this.options = options;
    }

    @Override
    public FriendEntity getChild(int groupPosition, int childPosition) {
        // Negative positions return null, so getChildView produces no view. Callers must keep
        // non-negative positions within the lists.
        return groupPosition > -1 && childPosition > -1 ? fList.get(groupPosition).get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a negative or out-of-range group and for a null inner list; for example,
        // group 5 with only 3 branches gives 0.
        return groupPosition > -1 && groupPosition < fList.size() && fList.get(groupPosition) != null ? fList.get(groupPosition).size() : 0;
    }

    @Override
    public CompanyBranchsEntity getGroup(int groupPosition) {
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
        // Ids are raw positions, which shift whenever the lists change.
        return false;
    }

    private class FriendViewHolder {
        private TextView nameTV;
        private ImageView headImage;
        private CheckBox checkbox;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        FriendEntity friendEntity = getChild(groupPosition, childPosition);
        View result = null;
        if (friendEntity != null) {
            String markname = friendEntity.getMarkname();
            String nickname = friendEntity.getNickname();
            String fid = friendEntity.getFid();
            String hdurl = friendEntity.getHdurl();
            String head = friendEntity.getHeader();

            FriendViewHolder friendViewHolder;
            // The child holder is stored under R.id.tag_friend2, so a recycled group row, which
            // keeps its holder under R.id.tag_group, is not mistaken for a child row.
            if (convertView != null && convertView.getTag(R.id.tag_friend2) != null) {
                friendViewHolder = (FriendViewHolder) convertView.getTag(R.id.tag_friend2);
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_friend_friend2, null);
                friendViewHolder = new FriendViewHolder();
                friendViewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                friendViewHolder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
                friendViewHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
                convertView.setTag(R.id.tag_friend2, friendViewHolder);
            }
            // These position tags let code that holds only the view map it back to its group and
            // child.
            convertView.setTag(R.id.groupPosition, groupPosition);
            convertView.setTag(R.id.childPosition, childPosition);

            // In wallet mode the checkbox is hidden instead of bound.
            if (!this.activity.wallet) {

                boolean select = false;
                for (FriendEntity f : this.activity.selectList) {
                    // A friend counts as selected only if its fid matches an entry and its own
                    // type is not "4". GroupDiscussionAdapter requires type "4" instead, so any
                    // one entity can pass the test in only one of the two adapters.
                    if (f.getFid().equals(friendEntity.getFid()) && !"4".equals(friendEntity.getType())) {
                        select = true;
                        break;
                    }
                }


                // Both branches set the box explicitly because a recycled row may still show the
                // previous friend's tick.
                if (select) {
                    friendViewHolder.checkbox.setChecked(true);
                } else {
                    friendViewHolder.checkbox.setChecked(false);
                }
            } else {

                friendViewHolder.checkbox.setVisibility(View.GONE);
            }

            StringUtils.getIsNotUrl(hdurl, head, friendViewHolder.headImage, options, imageLoader);
            // The name falls back from markname to nickname to fid; for example, an empty markname
            // with nickname "abc" shows "abc".
            if (StringUtils.isNotEmpty(markname)) {
                friendViewHolder.nameTV.setText(markname);
            } else {
                if (StringUtils.isNotEmpty(nickname)) {
                    friendViewHolder.nameTV.setText(nickname);
                } else {
                    friendViewHolder.nameTV.setText(fid);
                }
            }
            result = convertView;
        }
        return result;
    }

    private class GroupViewHolder {
        private TextView group_name;
        private TextView group_count;
        private ImageView group_indicator;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CompanyBranchsEntity companyBranchsEntity = getGroup(groupPosition);
        View result = null;
        if (companyBranchsEntity != null) {
            GroupViewHolder groupViewHolder;
            if (convertView != null && convertView.getTag(R.id.tag_group) != null) {
                groupViewHolder = (GroupViewHolder) convertView.getTag(R.id.tag_group);
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_friend_group, null);
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.group_name = (TextView) convertView.findViewById(R.id.group_name);
                groupViewHolder.group_count = (TextView) convertView.findViewById(R.id.group_online);
                groupViewHolder.group_indicator = (ImageView) convertView.findViewById(R.id.group_indicator);
                convertView.setTag(R.id.tag_group, groupViewHolder);
            }
            // Group rows tag childPosition -1, the same marker getFHeaderState uses for a group
            // row.
            convertView.setTag(R.id.groupPosition, groupPosition);
            convertView.setTag(R.id.childPosition, -1);
            groupViewHolder.group_name.setText(companyBranchsEntity.getName());
            // Shows the branch's own count field, which is separate from the number of loaded
            // children.
            groupViewHolder.group_count.setText(companyBranchsEntity.getCount() + "");
            // The indicator drawable is set on every bind so that it matches the current expanded
            // state.
            if (isExpanded) {
                groupViewHolder.group_indicator.setImageResource(R.drawable.group_indicator_click);
            } else
                groupViewHolder.group_indicator.setImageResource(R.drawable.group_indicator);
            result = convertView;
        }
        return result;
    }

    public List<CompanyBranchsEntity> getgList() {
        return gList;
    }

    public void setgList(List<CompanyBranchsEntity> gList) {
        this.gList = gList;
    }

    public List<List<FriendEntity>> getfList() {
        return fList;
    }

    public void setfList(List<List<FriendEntity>> fList) {
        this.fList = fList;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getFHeaderState(int groupPosition, int childPosition) {
        int result;
        int childCount = getChildrenCount(groupPosition);
        CompanyBranchsEntity cBestEntity = getGroup(groupPosition);
        // A missing branch or a branch count of 0 hides the header entirely.
        if (cBestEntity != null && cBestEntity.getCount() != 0) {
            // The last child pushes the header up so the next group's header can replace it; for
            // example, with 4 children, childPosition 3 gives PINNED_HEADER_PUSHED_UP. With no
            // loaded children, childCount - 1 is -1, so the group row itself also matches here.
            if (childPosition == childCount - 1) {
                result = PINNED_HEADER_PUSHED_UP;
            } else if (childPosition == -1 && !listView.getRefreshableView().isGroupExpanded(groupPosition)) {
                result = PINNED_HEADER_GONE;
            } else {
                result = PINNED_HEADER_VISIBLE;
            }
        } else {
            result = PINNED_HEADER_GONE;
        }
        return result;
    }

    @Override
    public void configureFHeader(View header, int groupPosition, int childPosition, int alpha) {
        // Fills the given header view from the branch at groupPosition, looking up the same ids as
        // the group row layout on each call.
        CompanyBranchsEntity gEntity = getGroup(groupPosition);
        if (gEntity != null) {
            TextView groupTV = (TextView) header.findViewById(R.id.group_name);
            TextView group_online = (TextView) header.findViewById(R.id.group_online);

            groupTV.setText(gEntity.getName());
            group_online.setText(gEntity.getCount() + "");
        }
    }

    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        // Overwrites any earlier status stored for the same position.
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getGroupClickStatus(int groupPosition) {
        // Positions with no stored status read as 0.
        return groupStatusMap.containsKey(groupPosition) ? groupStatusMap.get(groupPosition) : 0;
    }
}
