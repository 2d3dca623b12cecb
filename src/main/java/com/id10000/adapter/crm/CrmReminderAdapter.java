/*
 * Lists CRM reminders with time, title, read state and a per-type icon and label. getItemViewType
 * maps each reminder's type string to a number from 0 to 6, and getView uses that number to pick
 * the icon and label. The time is formatted from a value in seconds. Rows are reused through a
 * holder kept in the view tag.
 */
package com.id10000.adapter.crm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.DateUtil;
import com.id10000.ui.crm.entity.ReminderEntity;

import java.util.List;

public class CrmReminderAdapter extends BaseAdapter {
    List<ReminderEntity> reminderInfos;
    private Context context;

    public CrmReminderAdapter(Context context, List<ReminderEntity> reminderInfos) {
        this.reminderInfos = reminderInfos;
        // Keeps the application context rather than the caller's context; it is used to inflate
        // rows and read colours.
        this.context = context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return reminderInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return reminderInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The strings are distinct, so at most one check matches, for example "visit" gives 5. A
        // null or unknown type stays 0, because equals is called on the literal.
        ReminderEntity reminderEntity = reminderInfos.get(position);
        String view = reminderEntity.getType();
        int type = 0;
        if ("task".equals(view)) {
            type = 1;
        }
        if ("chance".equals(view)) {
            type = 2;
        }
        if ("custom".equals(view)) {
            type = 3;
        }
        if ("plan".equals(view)) {
            type = 4;
        }
        if ("visit".equals(view)) {
            type = 5;
        }
        if ("contract".equals(view)) {
            type = 6;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the list supplies default layout params.
            convertView = View.inflate(context, R.layout.item_crm_reminder, null);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.iv_reminder_flag = (ImageView) convertView.findViewById(R.id.iv_reminder_flag);
            holder.tv_reminder_type = (TextView) convertView.findViewById(R.id.tv_reminder_type);
            holder.tv_reminer_next = (TextView) convertView.findViewById(R.id.tv_reminer_next);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_Countdown = (TextView) convertView.findViewById(R.id.tv_Countdown);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ReminderEntity reminderEntity = reminderInfos.get(position);
        long times = reminderEntity.getTimes();
        // Times are held in seconds and converted to milliseconds for DateUtil, for example 60
        // becomes 60000.
        holder.tv_time.setText(DateUtil.getTime(times * 1000));
        holder.tv_content.setText(reminderEntity.getTitle());
        // A read value of 0 means unread and is shown in red; any other value counts as read and
        // is shown in green.
        holder.tv_reminer_next.setText(reminderEntity.getRead() == 0 ? "未读" : "已读");
        holder.tv_reminer_next.setTextColor(reminderEntity.getRead() == 0 ? context.getResources().getColor(R.color.red) : context.getResources().getColor(R.color.green));

        // Computed from the same entity's type string, so the icon and label always match that
        // row's reminder.
        int viewType = getItemViewType(position);
        // Type 0 clears the icon and the label, so a recycled row does not keep another
        // reminder's type.
        switch (viewType) {
            case 1:
                holder.iv_reminder_flag.setImageResource(R.drawable.crm_reminder_task);
                holder.tv_reminder_type.setText("我的任务提醒");
                break;
            case 2:
                // Task, chance and customer reminders share one icon and differ only in their
                // label.
                holder.iv_reminder_flag.setImageResource(R.drawable.crm_reminder_task);
                holder.tv_reminder_type.setText("我的机会提醒");
                break;
            case 3:
                holder.iv_reminder_flag.setImageResource(R.drawable.crm_reminder_task);
                holder.tv_reminder_type.setText("我的客户提醒");
                break;
            case 4:
                holder.iv_reminder_flag.setImageResource(R.drawable.crm_reminder_cash);
                holder.tv_reminder_type.setText("我的回款提醒");
                break;
            case 5:
                holder.iv_reminder_flag.setImageResource(R.drawable.crm_reminder_visit);
                holder.tv_reminder_type.setText("我的回访提醒");
                break;
            case 6:
                holder.iv_reminder_flag.setImageResource(R.drawable.crm_reminder_bargin);
                holder.tv_reminder_type.setText("我的合同提醒");
                break;
            default:
                holder.iv_reminder_flag.setImageDrawable(null);
                holder.tv_reminder_type.setText("");
                break;
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView tv_time, tv_reminder_type, tv_reminer_next, tv_content, tv_Countdown;
        public ImageView iv_reminder_flag;
    }
}
