/*
 * Binds MsgViewEntity messages to ListView rows that show the sender name, content, send time and
 * an unread counter for the onscreen activity. getView builds or reuses a row through a holder
 * stored under a view tag. The activity replaces the data with setList, and the list must be
 * non-null because getCount reads its size directly.
 */
package com.id10000.adapter;

import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.frame.common.DateUtil;
import com.id10000.ui.onscreen.OnscreenActivity;

import java.util.List;

public class OnscreenMsgAdapter extends BaseAdapter {
    private List<MsgViewEntity> list;
    private OnscreenActivity activity;

    public OnscreenMsgAdapter(List<MsgViewEntity> list, OnscreenActivity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MsgViewEntity getItem(int position) {
        // Returns null for positions at or past the end of the list; getView then returns null
        // instead of a row.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgViewEntity entity = getItem(position);
        if (entity == null) {
            return null;
        } else {
            String name = entity.getName();
            String content = entity.getContent();
            long time = entity.getTime();
            Spanned contentSpanner = entity.getContentSpanner();
            int unView = entity.getUnview();
            OnscreenViewHolder viewHolder;
            // The tag key is the layout's own id; a view without this tag, or no view at all, gets
            // a newly inflated row and holder.
            if (convertView == null || convertView.getTag(R.id.item_onscreen_msg) == null) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.item_onscreen_msg, null);
                viewHolder = new OnscreenViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_msg_tip = (TextView) convertView.findViewById(R.id.tv_msg_tip);
                convertView.setTag(R.id.item_onscreen_msg, viewHolder);
            } else {
                viewHolder = (OnscreenViewHolder) convertView.getTag(R.id.item_onscreen_msg);
            }
            viewHolder.tv_name.setText(name);
            // A prepared Spanned takes priority and keeps its styling; otherwise the plain content
            // string is shown.
            if (contentSpanner != null) {
                viewHolder.tv_content.setText(contentSpanner);
            } else {
                viewHolder.tv_content.setText(content);
            }
            String msgtimeStr;
            // Messages from today show a today prefix and hour:minute only, while older ones show
            // month-day plus hour:minute.
            if (DateUtil.isToday(time)) {
                msgtimeStr = DateUtil.longToString("今天 HH:mm", time);
            } else {
                msgtimeStr = DateUtil.longToString("MM-dd HH:mm", time);
            }
            viewHolder.tv_time.setText(msgtimeStr);
            // The counter caps at two digits: 150 shows 99+, 99 shows 99, and 0 shows 0, because
            // no branch hides the counter.
            if (unView > 99) {
                viewHolder.tv_msg_tip.setText("99+");
            } else {
                viewHolder.tv_msg_tip.setText(unView + "");
            }

            return convertView;
        }
    }

    private static class OnscreenViewHolder {
        private TextView tv_name;
        private TextView tv_content;
        private TextView tv_time;
        private TextView tv_msg_tip;
    }

    public List<MsgViewEntity> getList() {
        return list;
    }

    public void setList(List<MsgViewEntity> list) {
        this.list = list;
    }
}
