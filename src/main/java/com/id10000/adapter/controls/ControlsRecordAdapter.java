/*
 * Supplies a ListView with call log rows, each showing the caller's name, a checkbox, a type icon
 * and a text line made of the date followed by the entry's content. The numeric type picks the
 * icon and the name color, and only missed calls are drawn in red. Selection works by position:
 * selectId marks at most one checked row, and getView checks only that row's box. After
 * setSelectId or setList the list must be redrawn before the change appears. Positions past the
 * end of the list give null from both getItem and getView.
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
import com.id10000.ui.controls.entity.CallLogBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ControlsRecordAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * The caller's list is held by reference, so edits to it show on the next redraw.
     */
    private List<CallLogBean> list;// 通话记录列表

    private Context context;

    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * -1 leaves every row unchecked, since no position is negative.
     */
    private int selectId = -1;

    public ControlsRecordAdapter(List<CallLogBean> list, Context context, DisplayImageOptions options) {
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
    public CallLogBean getItem(int position) {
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
        CallLogBean entity = getItem(position);
        if (entity == null)
            return null;

        final String name = entity.getName();
        entity.getNumber();
        final String date = entity.getDate();
        entity.getDuration();
        final int type = entity.getType();
        final ViewHolder holder;
        // Only a view that already carries a holder under this tag key is reused; any other view
        // is replaced by a newly inflated row.
        if (convertView != null && convertView.getTag(R.id.item_controls_record) != null) {
            holder = (ViewHolder) convertView.getTag(R.id.item_controls_record);
        } else {
            convertView = inflater.inflate(R.layout.item_controls_record, null);
            holder = new ViewHolder();
            holder.ll_mian = (LinearLayout) convertView.findViewById(R.id.ll_mian);
            holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
            convertView.setTag(R.id.item_controls_record, holder);
        }
        // Set on every bind because recycled views keep their last checked state; with selectId 2,
        // a view reused from position 2 at position 6 is unchecked here.
        if (selectId == position) {
            holder.cb_select.setChecked(true);
        } else {
            holder.cb_select.setChecked(false);
        }
        holder.tv_name.setText(name);
        // 1=呼出，2=呼入，3=未接
        switch (type) {
            case 1:
                holder.iv_type.setBackgroundResource(R.drawable.ic_calllog_outgoing_nomal);
                // Each branch sets both the icon and the color, since a recycled view may still
                // show a missed-call icon and a red name from its last row.
                holder.tv_name.setTextColor(context.getResources().getColor(R.color.dack_gray));
                break;
            case 2:
                holder.iv_type.setBackgroundResource(R.drawable.ic_calllog_incomming_normal);
                holder.tv_name.setTextColor(context.getResources().getColor(R.color.dack_gray));
                break;
            case 3:
                holder.iv_type.setBackgroundResource(R.drawable.ic_calllog_missed_normal);
                holder.tv_name.setTextColor(context.getResources().getColor(R.color.red));
                break;
            // Any other type shows no icon and the normal name color.
            default:
                // Resource id 0 removes any icon left on a recycled view.
                holder.iv_type.setBackgroundResource(0);
                holder.tv_name.setTextColor(context.getResources().getColor(R.color.dack_gray));
                break;
        }
        // The date and content are joined with no separator, and string concatenation writes a
        // null value as the text null.
        holder.tv_content.setText(date + entity.getContent());

        return convertView;
    }

    private static class ViewHolder {
        private LinearLayout ll_mian;
        private ImageView headImage;
        private TextView tv_name;
        private CheckBox cb_select;
        private TextView tv_content;
        private ImageView iv_type;
    }

    private static class GroupViewHolder {
        private TextView fpinyinTV;
    }

    public List<CallLogBean> getList() {
        return list;
    }

    public void setList(List<CallLogBean> list) {
        // Replaces the list without touching selectId, so the same position stays checked in the
        // new list.
        this.list = list;
    }

    public int getSelectId() {
        return selectId;
    }

    public void setSelectId(int selectId) {
        this.selectId = selectId;
    }
}
