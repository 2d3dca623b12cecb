/*
 * Shows stored attendance reminders as list rows and lets the user delete one. getView binds each
 * AttendanceRemindEntity to a row with its number, time, a repeat icon and seven weekday labels.
 * The isUpdate flag, set from outside through setUpdate, switches every row between a browse look
 * with an arrow and an edit look with a delete area. Tapping the delete area opens a confirmation
 * dialog from delBuilder, which removes the reminder and its clock rows in one database
 * transaction and then asks the activity to rebuild the list. setList and setUpdate only change
 * fields, so the caller must call notifyDataSetChanged for the rows to redraw.
 */
package com.id10000.adapter.attendance;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.db.entity.AttendanceRemindClockEntity;
import com.id10000.db.entity.AttendanceRemindEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.attendance.AttendanceRemindActivity;

import java.util.List;

public class AttendanceRemindAdapter extends BaseAdapter {
    /**
     * Backing list that getCount and getItem read directly; setList replaces it as a whole.
     */
    private List<AttendanceRemindEntity> list;
    private AttendanceRemindActivity activity;
    /**
     * Database used only by the delete confirmation; the adapter never loads rows itself.
     */
    private FinalDb db;
    /**
     * Holds the last dialog built by delBuilder; its button listeners dismiss whatever dialog this
     * field holds when they are clicked.
     */
    private AlertDialog dialog;

    public AttendanceRemindAdapter(List<AttendanceRemindEntity> list, AttendanceRemindActivity activity,
                                   FinalDb db) {
        this.list = list;
        this.activity = activity;
        this.db = db;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AttendanceRemindEntity getItem(int position) {
        // Returns null for a position at or past the end instead of letting List.get throw.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Edit-mode flag read on every getView; false gives the browse look. It is toggled with
     * setUpdate, and the list needs a redraw afterwards.
     */
    private boolean isUpdate = false;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AttendanceRemindEntity entity = getItem(position);
        int repeat = entity.getRepeat();
        String weeks = entity.getWeek();
        if (entity != null) {
            ViewHolder holder;
            // A recycled view is reused only when it carries a holder under this tag key. Any
            // other view, or none, is replaced by a fresh inflation whose holder is stored under
            // the same key.
            if (convertView == null || convertView.getTag(R.id.item_attendance_remind) == null) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.item_attendance_remind, null);
                holder = new ViewHolder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.ll_remind = (LinearLayout) convertView.findViewById(R.id.ll_remind);
                holder.ll_del = (LinearLayout) convertView.findViewById(R.id.ll_del);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.iv_repeat = (ImageView) convertView.findViewById(R.id.iv_repeat);
                holder.tv_week1 = (TextView) convertView.findViewById(R.id.tv_week1);
                holder.tv_week2 = (TextView) convertView.findViewById(R.id.tv_week2);
                holder.tv_week3 = (TextView) convertView.findViewById(R.id.tv_week3);
                holder.tv_week4 = (TextView) convertView.findViewById(R.id.tv_week4);
                holder.tv_week5 = (TextView) convertView.findViewById(R.id.tv_week5);
                holder.tv_week6 = (TextView) convertView.findViewById(R.id.tv_week6);
                holder.tv_week7 = (TextView) convertView.findViewById(R.id.tv_week7);
                holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                convertView.setTag(R.id.item_attendance_remind, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.item_attendance_remind);
            }
            // The delete listener is attached on each bind in edit mode and captures this row's
            // entity, so a recycled row deletes the entity it currently shows, not the one it was
            // first inflated for.
            if (isUpdate) {
                holder.ll_del.setVisibility(View.VISIBLE);
                holder.iv_arrow.setVisibility(View.GONE);
                holder.ll_remind.setBackgroundResource(R.drawable.list_strip_normal);
                holder.ll_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delBuilder(entity);
                    }
                });
            } else {
                holder.ll_del.setVisibility(View.GONE);
                holder.iv_arrow.setVisibility(View.VISIBLE);
                holder.ll_remind.setBackgroundResource(R.drawable.list_strip_click);
            }
            // Rows are numbered from their position, so position 0 reads 提醒1, and after a deletion
            // the reminders that follow are renumbered.
            holder.tv_title.setText("提醒" + (position + 1));
            // A repeat value of 0 shows the icon. Any other value hides it with INVISIBLE, which
            // keeps its space in the layout.
            if (repeat == 0) {
                holder.iv_repeat.setVisibility(View.VISIBLE);
            } else {
                holder.iv_repeat.setVisibility(View.INVISIBLE);
            }

            // Each weekday label is colored by whether its digit appears anywhere in the week
            // string. Digit 1 highlights the seventh label, and digits 2 to 7 highlight the first
            // six. For example, "23" highlights tv_week1 and tv_week2 and leaves the rest gray.
            if (weeks.contains("1")) {
                holder.tv_week7
                        .setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            } else {
                holder.tv_week7.setTextColor(activity.getResources().getColor(R.color.GRAY));
            }
            if (weeks.contains("2")) {
                holder.tv_week1
                        .setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            } else {
                holder.tv_week1.setTextColor(activity.getResources().getColor(R.color.GRAY));
            }
            if (weeks.contains("3")) {
                holder.tv_week2
                        .setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            } else {
                holder.tv_week2.setTextColor(activity.getResources().getColor(R.color.GRAY));
            }
            if (weeks.contains("4")) {
                holder.tv_week3
                        .setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            } else {
                holder.tv_week3.setTextColor(activity.getResources().getColor(R.color.GRAY));
            }
            if (weeks.contains("5")) {
                holder.tv_week4
                        .setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            } else {
                holder.tv_week4.setTextColor(activity.getResources().getColor(R.color.GRAY));
            }
            if (weeks.contains("6")) {
                holder.tv_week5
                        .setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            } else {
                holder.tv_week5.setTextColor(activity.getResources().getColor(R.color.GRAY));
            }
            if (weeks.contains("7")) {
                holder.tv_week6
                        .setTextColor(activity.getResources().getColor(R.color.attendance_last_left));
            } else {
                holder.tv_week6.setTextColor(activity.getResources().getColor(R.color.GRAY));
            }
            // Hour and minute each pass through DateUtil.getTimeString and are joined with a
            // colon.
            holder.tv_time.setText(DateUtil.getTimeString(entity.getHour()) + ":"
                    + DateUtil.getTimeString(entity.getMin()));
            return convertView;
        } else {
            return null;
        }
    }

    public List<AttendanceRemindEntity> getList() {
        return list;
    }

    /**
     * Replaces the backing list without notifying the view; call notifyDataSetChanged afterwards.
     */
    public void setList(List<AttendanceRemindEntity> list) {
        this.list = list;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    /**
     * Builds and shows a confirm dialog for deleting one reminder. A row's delete area calls it in
     * edit mode.
     */
    public void delBuilder(final AttendanceRemindEntity entity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog is created before its view so the button listeners below can dismiss it
        // through the field.
        dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);

        Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
        Button sureBT = (Button) view.findViewById(R.id.sureBT);
        TextView message = (TextView) view.findViewById(R.id.message);
        TextView title = (TextView) view.findViewById(R.id.title);

        title.setVisibility(View.VISIBLE);
        title.setText(R.string.tip);

        message.setText(R.string.is_del_remind);
        sureBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Both deletes share one transaction: the reminder row, and every
                // AttendanceRemindClockEntity whose remindId equals its id.
                // setTransactionSuccessful is reached only when both calls return without
                // throwing. A failure shows the delete_fail toast, and endTransaction in finally
                // closes the transaction either way.
                try {
                    db.beginTransaction();
                    db.delete(entity);
                    db.deleteByWhere(AttendanceRemindClockEntity.class, "remindId=" + entity.getId());
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    UIUtil.toastById(R.string.delete_fail, Toast.LENGTH_SHORT);
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }

                // Runs after the transaction has ended, whether or not the delete succeeded.
                activity.updateList();
            }
        });

        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Touching outside does not close the dialog, but it stays cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        // The custom layout is set after show(), because an AlertDialog installs its own content
        // when it is first shown, which would replace a view set earlier.
        dialog.setContentView(view);

        // Centers the window and makes it full width with wrapped height.
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById. It is stored on the row
     * under the R.id.item_attendance_remind tag key.
     */
    private static class ViewHolder {
        TextView tv_title;
        LinearLayout ll_remind;
        LinearLayout ll_del;
        TextView tv_time;
        ImageView iv_repeat;
        TextView tv_week1;
        TextView tv_week2;
        TextView tv_week3;
        TextView tv_week4;
        TextView tv_week5;
        TextView tv_week6;
        TextView tv_week7;
        ImageView iv_arrow;
    }
}
