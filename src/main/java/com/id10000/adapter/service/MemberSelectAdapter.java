package com.id10000.adapter.service;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.service.MemberSelectActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员选择Adapter
 */
public class MemberSelectAdapter extends BaseExpandableListAdapter {

    private MemberSelectActivity activity;
    private List<CompanyBranchsEntity> groupList = new ArrayList<CompanyBranchsEntity>();            //分组数据
    private List<List<FriendEntity>> childList = new ArrayList<List<FriendEntity>>();    //子项数据
    private LayoutInflater mLayoutInflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options; // 异步加载图片
    private Map<String, Boolean> checkboxMap = new HashMap<String, Boolean>();  //存放被点击的对象

    public MemberSelectAdapter(MemberSelectActivity activity, List<CompanyBranchsEntity> groupList,
                               List<List<FriendEntity>> childList, DisplayImageOptions options, Map<String, Boolean> checkboxMap) {
        super();
        this.activity = activity;
        this.groupList = groupList;
        this.childList = childList;
        this.options = options;
        this.checkboxMap = checkboxMap;
        this.mLayoutInflater = LayoutInflater.from(activity);
    }

    /**
     * 讀取子項
     *
     * @param groupPosition
     * @return
     */
    public int getChildrenCount(int groupPosition) {
        return groupPosition > -1 && groupPosition < childList.size() && childList.get(groupPosition) != null ? childList
                .get(groupPosition).size() : 0;
    }

    /**
     * 讀取大項
     *
     * @return
     */
    public int getGroupCount() {

        return groupList.size();
    }

    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    public CompanyBranchsEntity getGroup(int groupPosition) {
        return groupPosition > -1 ? groupList.get(groupPosition) : null;
    }

    public FriendEntity getChild(int groupPosition, int childPosition) {
        return groupPosition > -1 && childPosition > -1 ? childList.get(groupPosition).get(childPosition) : null;
    }

    // 获取group的View,跟listview的getView一样
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CompanyBranchsEntity cbe = getGroup(groupPosition);
        if (cbe == null) {
            return null;
        }
        GroupViewHolder holder;
        // convertView为空或Tag为空,则新建一个View和Tag
        if (convertView == null || convertView.getTag(R.id.tag_group) == null) {
            // 导入布局
            convertView = mLayoutInflater.inflate(R.layout.item_friend_group2, null);
            // 新建一个Holder
            holder = new GroupViewHolder();
            holder.group_name = (TextView) convertView.findViewById(R.id.group_name);
            holder.group_count = (TextView) convertView.findViewById(R.id.group_online);
            holder.group_indicator = (ImageView) convertView.findViewById(R.id.group_indicator);
            convertView.setTag(R.id.tag_group, holder);// 填入Tag
        } else {
            holder = (GroupViewHolder) convertView.getTag(R.id.tag_group);// 有Tag则使用历史的Tag
        }
        convertView.setTag(R.id.groupPosition, groupPosition);
        convertView.setTag(R.id.childPosition, -1);
        // 导入数据
        holder.group_name.setText(cbe.getName());
        holder.group_count.setText("" + cbe.getCount());
        // 判断合闭
        if (isExpanded) {
            holder.group_indicator.setBackgroundResource(R.drawable.group_indicator_click);
        } else
            holder.group_indicator.setBackgroundResource(R.drawable.group_indicator);

        return convertView;
    }

    // 获取Child的View,跟listview的getView一样
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FriendEntity fe = getChild(groupPosition, childPosition);
        if (fe == null) {
            return null;
        }
        String markname = fe.getMarkname();
        String nickname = fe.getNickname();
        String username = fe.getFid();
        String hdurl = fe.getHdurl();
        String head = fe.getHeader();
        FriendViewHolder holder;
        // convertView为空或Tag为空，则新建一个View和Tag
        if (convertView == null || convertView.getTag(R.id.tag_friend2) == null) {
            // 导入布局
            convertView = mLayoutInflater.inflate(R.layout.item_friend_friend2, null);
            // 新建一个Holder
            holder = new FriendViewHolder();
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
            holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
            convertView.setTag(R.id.tag_friend2, holder);// 填入Tag
        } else {
            holder = (FriendViewHolder) convertView.getTag(R.id.tag_friend2);// 有Tag则使用历史的Tag
        }
        convertView.setTag(R.id.groupPosition, groupPosition);
        convertView.setTag(R.id.childPosition, childPosition);

        //判断本组成员是否被选择过
        if (checkboxMap.containsKey(username)) {
            boolean isSelect = checkboxMap.get(username);
            if (isSelect) {
                holder.checkbox.setChecked(true);
            } else {
                holder.checkbox.setChecked(false);
            }
        }

        //判断总选择中是否存在此用户
        boolean isExist = false;
        for (FriendEntity select : activity.selectList) {
            if (select.getFid().equals(fe.getFid()) && !"4".equals(fe.getType())) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }
        // 导入数据
        StringUtils.getIsNotUrl(hdurl, head, holder.headImage, options, imageLoader);//显示头像
        if (StringUtils.isNotEmpty(markname)) {
            holder.nameTV.setText(markname);
        } else if (StringUtils.isNotEmpty(nickname)) {
            holder.nameTV.setText(nickname);
        } else {
            holder.nameTV.setText(username);
        }
        return convertView;
    }

    /**
     * 是否選擇子項
     *
     * @param groupPosition
     * @param childPosition
     * @return
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    private class GroupViewHolder {
        private TextView group_name;// 显示好友分组名字
        private TextView group_count;
        private ImageView group_indicator;// 分组指示器
    }

    private class FriendViewHolder {
        /**
         * 好友类
         */
        private CheckBox checkbox;
        private TextView nameTV;// 好友名字
        private ImageView headImage;// 好友头像
    }
}
