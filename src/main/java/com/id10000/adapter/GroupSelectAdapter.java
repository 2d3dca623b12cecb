/*
 * Supplies the rows of a department picking list. The row whose branchid equals the constructor's
 * branchid is marked with the check image. An entity whose id is -2 is drawn as a placeholder row.
 * Its height is the screen height minus 150 dp, measured once in the constructor. Normal rows
 * reuse a recycled view only when it carries the holder tag.
 */
package com.id10000.adapter;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.ui.GroupSelectActivity;

import java.util.List;

/**
 * 部门选择ListView时使用
 */
public class GroupSelectAdapter extends BaseAdapter {
    /** 部门列表 */
    private List<CompanyBranchsEntity> list;
    private GroupSelectActivity activity;
    /**
     * Branch id to mark as checked; it is compared with each entity's branchid by ==.
     */
    private long branchid;
    /**
     * height is the placeholder row height in pixels; heightPixels and density serve only to
     * compute it.
     */
    private int height,heightPixels;//屏幕高度
    private float density;//屏幕密度


    /**
     * 构造函数
     * @param list
     * @param activity
     * @param branchid
     */
    public GroupSelectAdapter(List<CompanyBranchsEntity> list,GroupSelectActivity activity,long branchid) {
        this.list = list;
        this.activity = activity;
        this.branchid = branchid;

        // Screen metrics are read once, so height stays fixed for the life of the adapter.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        heightPixels  = dm.heightPixels;
        // For example, heightPixels 1920 and density 2.0 give 1920 - 300 = 1620 px; the cast
        // truncates any fraction.
        height = (int)(heightPixels - 150f*density);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CompanyBranchsEntity getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompanyBranchsEntity companyBranchsEntity = getItem(position);
        if(null == companyBranchsEntity) {
            return null;
        }
        if (companyBranchsEntity.getId() == -2)
        {
            convertView = LayoutInflater.from(activity).inflate(R.layout.nocontent, null);
            // The placeholder takes the computed height rather than MATCH_PARENT, so it fills the
            // screen minus 150 dp.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,height));
            return convertView;
        }else {
            String name = companyBranchsEntity.getName();

            NoticeViewHolder noticeViewHolder;
            // A placeholder view carries no tag_notice holder, so it is never reused as a
            // department row.
            if (null != convertView && null != convertView.getTag(R.id.tag_notice)) {
                noticeViewHolder = (NoticeViewHolder) convertView.getTag(R.id.tag_notice);
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_group_select, null);
                noticeViewHolder = new NoticeViewHolder();
                noticeViewHolder.groupTV = (TextView)convertView.findViewById(R.id.groupTV);
                noticeViewHolder.gou_IV = (ImageView)convertView.findViewById(R.id.gou_IV);
                convertView.setTag(R.id.tag_notice, noticeViewHolder);
            }

            noticeViewHolder.groupTV.setText(name);
            // Visibility is set both ways, because a recycled row keeps the check state of the
            // branch it showed before.
            if(branchid == companyBranchsEntity.getBranchid()){
                noticeViewHolder.gou_IV.setVisibility(View.VISIBLE);
            }else{
                noticeViewHolder.gou_IV.setVisibility(View.GONE);
            }


            return convertView;
        }
    }

    public List<CompanyBranchsEntity> getList() {
        return list;
    }

    public void setList(List<CompanyBranchsEntity> list) {
        this.list = list;
    }

    private static class NoticeViewHolder {
        private TextView groupTV;
        private ImageView gou_IV;

    }


}
