/*
 * Feeds an expandable list whose group rows are company branches (gList) and whose child rows are
 * their members (fList), and also drives a pinned header above the list. The two lists are matched
 * by index, so fList.get(i) holds the members of gList.get(i). getChildView and getGroupView reuse
 * recycled rows through holders stored under two separate tag ids. getFHeaderState and
 * configureFHeader read the same group data plus the list view's expansion state. A per-group
 * click status is kept in groupStatusMap.
 */
package com.id10000.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.listview.CopyOfFriendExpandListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class CompanyListAdapter extends BaseExpandableListAdapter implements FriendHeaderAdapter {

    /**
     * Click status per group position, written by setGroupClickStatus and read by
     * getGroupClickStatus. Keys are list positions, not group ids.
     */
    private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
    private List<CompanyBranchsEntity> gList;
    /**
     * Member lists indexed in parallel with gList; an entry may be null, which getChildrenCount
     * treats as zero children.
     */
    private List<List<FriendEntity>> fList;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private LayoutInflater inflater;
    /**
     * Used here only by getFHeaderState, to ask whether a group is currently expanded.
     */
    private CopyOfFriendExpandListView listView;

    public CompanyListAdapter(CopyOfFriendExpandListView listView, List<CompanyBranchsEntity> gList,
                              List<List<FriendEntity>> mList, Activity context, DisplayImageOptions options) {
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
        this.gList = gList;
        this.fList = mList;
        this.options = options;
    }

    @Override
    public FriendEntity getChild(int groupPosition, int childPosition) {
        // Only negative positions are filtered; in-range indexes are expected from callers, since
        // List.get is reached without an upper-bound check.
        if (groupPosition > -1 && childPosition > -1) {
            return fList.get(groupPosition).get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just the position inside the group, so they repeat across groups: the
        // first child of every group has id 0.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position outside fList, or a group whose member list is null, counts as 0 children;
        // getFHeaderState depends on this count.
        if (groupPosition > -1 && groupPosition < fList.size())
            if (fList.get(groupPosition) != null) {
                return fList.get(groupPosition).size();
            }
        return 0;
    }

    @Override
    public CompanyBranchsEntity getGroup(int groupPosition) {
        // A negative position yields null, which getChildView, getGroupView and both header
        // methods check before use.
        if (groupPosition > -1)
            return gList.get(groupPosition);
        return null;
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
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // The group is looked up even for child rows because its id decides whether the row gets
        // the special id -1 display below.
        final FriendEntity friendEntity = getChild(groupPosition, childPosition);
        final CompanyBranchsEntity gEntity = getGroup(groupPosition);
        if (friendEntity == null) {
            return null;
        }
        final String markname = friendEntity.getMarkname();
        final String nickname = friendEntity.getNickname();
        final String fid = friendEntity.getFid();
        final String hdurl = friendEntity.getHdurl();
        final String head = friendEntity.getHeader();
        final int isonline = friendEntity.getIsonline();
        final String platform = friendEntity.getPlatform();
        final String sign = friendEntity.getSign();
        final int admin = friendEntity.getAdmin();
        // isLastChild 是否该组的最后一位
        FriendViewHolder friendViewHolder;
        // Child holders live under R.id.tag_friend and group holders under R.id.tag_group, so a
        // recycled group view has no friend tag and a fresh item_friend_friend row is inflated
        // instead.
        if (convertView != null && convertView.getTag(R.id.tag_friend) != null) {
            friendViewHolder = (FriendViewHolder) convertView.getTag(R.id.tag_friend);
        } else {
            convertView = inflater.inflate(R.layout.item_friend_friend, null);
            friendViewHolder = new FriendViewHolder();
            // 用户名
            friendViewHolder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
            // 标识
            friendViewHolder.leader_icon = (ImageView) convertView.findViewById(R.id.leader_icon);
            // 签名
            friendViewHolder.signTV = (TextView) convertView.findViewById(R.id.signTV);
            // 平台标识
            friendViewHolder.platformIV = (ImageView) convertView.findViewById(R.id.platformIV);
            // 头像
            friendViewHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
            // 头像浮层
            friendViewHolder.layerImage = (ImageView) convertView.findViewById(R.id.layerImage);
            convertView.setTag(R.id.tag_friend, friendViewHolder);
        }
        // Three display cases come from the group id and isonline. Group id -1 hides the platform
        // icon and uses the off layer only for 7. Other groups treat 6 and 7 alike as off, with no
        // platform icon. Any other status shows the normal layer and a platform icon. Example:
        // isonline 6 shows the off layer in group 5 but the normal layer in group -1.
        if (gEntity != null && gEntity.getId() == -1) {
            // id 为 -1 的分组
            if (friendViewHolder.platformIV.getVisibility() == View.VISIBLE) {
                friendViewHolder.platformIV.setVisibility(View.GONE);
            }
            if (7 == isonline) {
                // 离线
                friendViewHolder.layerImage.setImageResource(R.drawable.layer_head_off_btn);
            } else {
                friendViewHolder.layerImage.setImageResource(R.drawable.layer_head_btn);
            }
        } else if (6 == isonline || 7 == isonline) {
            // 隐身或离线
            friendViewHolder.layerImage.setImageResource(R.drawable.layer_head_off_btn);
            if (friendViewHolder.platformIV.getVisibility() == View.VISIBLE) {
                friendViewHolder.platformIV.setVisibility(View.GONE);
            }
        } else {
            friendViewHolder.layerImage.setImageResource(R.drawable.layer_head_btn);
            if (friendViewHolder.platformIV.getVisibility() == View.GONE) {
                friendViewHolder.platformIV.setVisibility(View.VISIBLE);
            }
            // Platform "2" gets the phone logo; anything else, null included, gets the computer
            // logo.
            if ("2".equals(platform)) {
                friendViewHolder.platformIV.setImageResource(R.drawable.phone_logo);
            } else {
                friendViewHolder.platformIV.setImageResource(R.drawable.computer_logo);
            }
        }
        // The head image is filled by StringUtils.getIsNotUrl from hdurl and head, using the
        // shared loader and the options passed to the constructor.
        StringUtils.getIsNotUrl(hdurl, head, friendViewHolder.headImage,
                options, imageLoader);
        // The name falls back from markname to nickname to fid. For example, an empty markname
        // with nickname "abc" shows "abc".
        if (StringUtils.isNotEmpty(markname)) {
            friendViewHolder.nameTV.setText(markname);
        } else if (StringUtils.isNotEmpty(nickname)) {
            friendViewHolder.nameTV.setText(nickname);
        } else {
            friendViewHolder.nameTV.setText(fid);
        }

        // An admin value of 1 or 2 picks leader1 or leader2. Any other value hides the badge, so a
        // recycled row does not keep an earlier one.
        if(admin == 1){//主账户
            if (friendViewHolder.leader_icon.getVisibility() == View.GONE) {
                friendViewHolder.leader_icon.setVisibility(View.VISIBLE);
            }
            friendViewHolder.leader_icon.setImageResource(R.drawable.leader1);
        }else if(admin==2){//分账户
            if (friendViewHolder.leader_icon.getVisibility() == View.GONE) {
                friendViewHolder.leader_icon.setVisibility(View.VISIBLE);
            }
            friendViewHolder.leader_icon.setImageResource(R.drawable.leader2);
        }else{
            if (friendViewHolder.leader_icon.getVisibility() == View.VISIBLE) {
                friendViewHolder.leader_icon.setVisibility(View.GONE);
            }
        }

        String twoText = null;
        // The status text follows the same rule as the layer image. isonline 6 shows "[离线]"
        // outside group -1 but "[隐身]" inside it.
        if (gEntity != null && gEntity.getId() == -1) {
            // id 为 -1 的分组按实际状态显示
            twoText = onlineString(isonline);
        } else if (6 == isonline) {// 隐身显示为离线
            twoText = onlineString(7);
        } else {
            twoText = onlineString(isonline);
        }
        // The signature is appended straight after the bracketed status with no separator. An
        // unknown status gives "", so only the signature shows.
        if (StringUtils.isNotEmpty(sign)) {
            friendViewHolder.signTV.setText(twoText + sign);
        } else {
            friendViewHolder.signTV.setText(twoText);
        }
        return convertView;
    }

    /**
     * Cached on child rows under R.id.tag_friend, so findViewById runs once per inflated row.
     */
    private class FriendViewHolder {
        // 头像
        private ImageView headImage;
        private ImageView layerImage;
        private ImageView leader_icon;
        // 用户名
        private TextView nameTV;
        // 签名
        private TextView signTV;
        // 平台标识
        private ImageView platformIV;
    }

    /**
     * Cached on group rows under R.id.tag_group. The pinned header in configureFHeader finds the
     * same ids directly, without a holder.
     */
    private class GroupViewHolder {
        // 标签名称
        private TextView group_name;
        // 标签数量
        private TextView group_online;
        // 指示器
        private ImageView group_indicator;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        final CompanyBranchsEntity compBranchEntity = getGroup(groupPosition);
        if (compBranchEntity == null) {
            return null;
        }
        GroupViewHolder groupViewHolder;
        if (convertView != null && convertView.getTag(R.id.tag_group) != null) {
            groupViewHolder = (GroupViewHolder) convertView.getTag(R.id.tag_group);
        } else {
            convertView = inflater.inflate(R.layout.item_friend_group, null);
            groupViewHolder = new GroupViewHolder();
            // 标签名称
            groupViewHolder.group_name = (TextView) convertView.findViewById(R.id.group_name);
            // 标签数量
            groupViewHolder.group_online = (TextView) convertView.findViewById(R.id.group_online);
            // 指示器
            groupViewHolder.group_indicator = (ImageView) convertView.findViewById(R.id.group_indicator);
            convertView.setTag(R.id.tag_group, groupViewHolder);
        }

        groupViewHolder.group_name.setText(compBranchEntity.getName());
        // 在线人数/总人数
        groupViewHolder.group_online.setText(compBranchEntity.getOnlineCount()+"/"+ compBranchEntity.getCount());
        // 指示器
        if (isExpanded) {
            groupViewHolder.group_indicator
                    .setImageResource(R.drawable.group_indicator_click);
        } else {
            groupViewHolder.group_indicator
                    .setImageResource(R.drawable.group_indicator);
        }
        return convertView;
    }

    /**
     * 获取在线状态 在线 = 1，会客中 = 2，离开 = 3，忙碌 = 4，请勿打扰 = 5，隐身 = 6，离线 = 7
     */
    private String onlineString(int isonline) {
        // A code outside 1–7 returns the empty string rather than null, so string concatenation in
        // getChildView stays valid.
        String twoText = "";
        if (1 == isonline) { // 在线
            twoText = "[在线]";
        } else if (2 == isonline) { // 会客中
            twoText = "[会客中]";
        } else if (3 == isonline) { // 离开
            twoText = "[离开]";
        } else if (4 == isonline) {// 忙碌
            twoText = "[忙碌]";
        } else if (5 == isonline) { // 请勿打扰
            twoText = "[请勿打扰]";
        } else if (6 == isonline) { // 隐身
            twoText = "[隐身]";
        } else if (7 == isonline) { // 离线
            twoText = "[离线]";
        }

        return twoText;
    }

    public List<CompanyBranchsEntity> getgList() {
        return gList;
    }

    /**
     * Only the reference is replaced, and no change notification is sent here. gList and fList
     * must stay index-aligned.
     */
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
    public int getFHeaderState(int groupPosition, int childPosition) {
        // childCount comes from fList, but the first gate uses the entity's count field.
        final int childCount = getChildrenCount(groupPosition);
        // 获取组总人数
        CompanyBranchsEntity gEntity = getGroup(groupPosition);
        // A missing group, or one whose count is 0, never gets a pinned header.
        if (gEntity == null || gEntity.getCount() == 0) { // 无组或组人数为0 则不显示全局Header
            return PINNED_HEADER_GONE;
        }
        // The last child pushes the header up. For example, with 4 children, childPosition 3
        // returns PINNED_HEADER_PUSHED_UP. If fList holds no members for the group, childCount - 1
        // is -1, so a group row (childPosition -1) also lands here before the collapsed check.
        if (childPosition == childCount - 1) {
            return PINNED_HEADER_PUSHED_UP;
        } else if (childPosition == -1
                && !listView.getRefreshableView().isGroupExpanded(groupPosition)) {
            return PINNED_HEADER_GONE;
        } else {
            return PINNED_HEADER_VISIBLE;
        }
    }

    @Override
    public void configureFHeader(View header, int groupPosition, int childPosition, int alpha) {
        // 获取组
        CompanyBranchsEntity gEntity = getGroup(groupPosition);
        // The header's views are looked up by id on every call. A null group leaves whatever text
        // the header showed before.
        if (gEntity != null) {
            // 标签名
            TextView groupTV = ((TextView) header.findViewById(R.id.group_name));
            // 标签数量
            TextView group_online = ((TextView) header.findViewById(R.id.group_online));
            groupTV.setText(gEntity.getName());
            group_online.setText(gEntity.getOnlineCount()+"/"+gEntity.getCount());
        }
    }

    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        // A later status for the same position overwrites the earlier one.
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getGroupClickStatus(int groupPosition) {
        // Positions never set report 0.
        if (groupStatusMap.containsKey(groupPosition)) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }

}
