/*
 * Supplies the rows of a list in which the user picks one group. The row whose group gid equals
 * the gid given to the constructor is marked with the check image. An entity whose id is -2 is
 * drawn as a full-size placeholder layout instead of a group row. setList only replaces the list
 * reference; it does not notify the list view.
 */
package com.id10000.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.GroupEntity;
import com.id10000.frame.common.StringUtils;

import java.util.List;

/**
 * 人员选择ListView时使用
 */
public class FriendSelectAdapter extends BaseAdapter {
    /** 分组列表 */
    private List<GroupEntity> list;
    private Context context;
    /**
     * gid of the group to mark as checked; if it is null or empty, no row is checked.
     */
    private String gid;

    /**
     * 构造函数
     * @param list
     * @param context
     * @param gid
     */
    public FriendSelectAdapter(List<GroupEntity> list,Context context,String gid) {
        this.list = list;
        this.context = context;
        this.gid = gid;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GroupEntity getItem(int position) {
        // Positions past the end give null, and getView then returns null for that row.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupEntity groupEntity = getItem(position);
        if(null == groupEntity) {
            return null;
        }
        // Id -2 marks a placeholder row. It is inflated fresh each time and never gets the holder
        // tag, so the check below never reuses it as a group row.
        if (groupEntity.getId() == -2)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.nocontent, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
            return convertView;
        }else {
            String name = groupEntity.getName();

            NoticeViewHolder noticeViewHolder;
            // A recycled view is reused only if it carries the tag_notice holder, so a placeholder
            // view passed back in is replaced.
            if (null != convertView && null != convertView.getTag(R.id.tag_notice)) {
                noticeViewHolder = (NoticeViewHolder) convertView.getTag(R.id.tag_notice);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_group_select, null);
                noticeViewHolder = new NoticeViewHolder();
                noticeViewHolder.groupTV = (TextView)convertView.findViewById(R.id.groupTV);
                noticeViewHolder.gou_IV = (ImageView)convertView.findViewById(R.id.gou_IV);
                convertView.setTag(R.id.tag_notice, noticeViewHolder);
            }

            noticeViewHolder.groupTV.setText(name);
            // Every branch sets the visibility, because a recycled row would otherwise keep the
            // check state of the group it showed before.
            if(StringUtils.isNotEmpty(gid)){
                if(gid.equals(groupEntity.getGid())){
                    noticeViewHolder.gou_IV.setVisibility(View.VISIBLE);
                }else{
                    noticeViewHolder.gou_IV.setVisibility(View.GONE);
                }
            }else{
                noticeViewHolder.gou_IV.setVisibility(View.GONE);
            }


            return convertView;
        }
    }

    public List<GroupEntity> getList() {
        return list;
    }

    public void setList(List<GroupEntity> list) {
        this.list = list;
    }

    /**
     * Cached on the row under tag_notice so that binding a recycled row skips the findViewById
     * lookups.
     */
    private static class NoticeViewHolder {
        private TextView groupTV;
        private ImageView gou_IV;

    }


}
