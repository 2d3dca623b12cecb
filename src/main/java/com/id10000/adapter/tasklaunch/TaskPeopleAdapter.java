/*
 * Shows the people chosen for a task in TaskLaunchPeopleActivity as head-image cells, where
 * entries flagged isadd or isdelete act as add and delete tiles. An add tile opens
 * MemberSelectActivity with the current uids and a selection limit. The delete tile flips the
 * public showdelete flag and rebinds every row. While that flag is set, person rows show a del
 * button that asks the activity to remove them.
 */
package com.id10000.adapter.tasklaunch;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.service.MemberSelectActivity;
import com.id10000.ui.tasklaunch.TaskLaunchPeopleActivity;
import com.id10000.ui.tasklaunch.entity.TaskPeople;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TaskPeopleAdapter extends BaseAdapter {

    private List<TaskPeople> list;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private TaskLaunchPeopleActivity activity;
    /**
     * All rows share this flag; in this class only the delete tile changes it, after which
     * notifyDataSetChanged redraws every row.
     */
    public boolean showdelete = false;

    public TaskPeopleAdapter(List<TaskPeople> list, DisplayImageOptions options,
                             TaskLaunchPeopleActivity activity) {
        this.list = list;
        this.options = options;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public TaskPeople getItem(int arg0) {
        return list != null && arg0 < list.size() ? list.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder vh = null;

        if (convertView != null && convertView.getTag(R.id.tag_taskpeople) != null) {

            vh = (ViewHolder) convertView.getTag(R.id.tag_taskpeople);

        } else {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_taskpeople, null);


            vh = new ViewHolder();

            vh.headImage = (ImageView) convertView.findViewById(R.id.headImage);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.del = (ImageView) convertView.findViewById(R.id.del);

            // Attached once at inflation, because it does not depend on the entry bound later.
            vh.headImage.setOnTouchListener(new ButtonTouchListener());

            convertView.setTag(R.id.tag_taskpeople, vh);

        }

        final TaskPeople entity = getItem(position);

        // isadd is checked first, both here and in the click handler, so an entry with both flags
        // is drawn and handled as an add tile.
        if (entity.isadd) {
            vh.del.setVisibility(View.GONE);
            vh.tv_name.setTextColor(activity.getResources().getColor(R.color.tasklaunch_text4));
            if (entity.type == 1 || entity.type == 4) {
                // For types 1 and 4 the tile reads switch when the list holds more than this
                // entry; e.g. one person plus the tile gives a count of 2.
                if (getCount() <= 1) {
                    vh.tv_name.setText(R.string.add);
                    vh.headImage.setImageResource(R.drawable.head_tasklaunch_add);
                } else {
                    vh.tv_name.setText(R.string.switchh);
                    vh.headImage.setImageResource(R.drawable.head_tasklaunch_switch);
                }
            } else {
                vh.tv_name.setText(R.string.add);
                vh.headImage.setImageResource(R.drawable.head_tasklaunch_add);
            }
        } else if (entity.isdelete) {
            vh.del.setVisibility(View.GONE);
            vh.tv_name.setTextColor(activity.getResources().getColor(R.color.tasklaunch_text4));
            if (showdelete) {
                vh.tv_name.setText(R.string.cancel);
            } else {
                vh.tv_name.setText(R.string.delete);
            }
            vh.headImage.setImageResource(R.drawable.head_tasklaunch_delete);
        } else {
            if (showdelete) {
                vh.del.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the del button's space in the layout while it is hidden.
                vh.del.setVisibility(View.INVISIBLE);
            }
            vh.tv_name.setTextColor(activity.getResources().getColor(R.color.dack_gray));
            vh.tv_name.setText(entity.name);
            StringUtils.getIsNotUrl(entity.hdurl, entity.header, vh.headImage, options, imageLoader);
        }
        // Encodes type and position, e.g. type 2 at position 3 gives 2003; this replaces
        // R.id.headImage, so the holder keeps the reference.
        vh.headImage.setId(entity.type*1000+position);

        vh.headImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (entity.isadd) {
                    // Collects the uid of every entry, placeholders included, as a comma-separated
                    // list without a trailing comma; an empty list yields an empty string.
                    StringBuffer sb = new StringBuffer();
                    for (TaskPeople tp : list) {
                        sb.append(tp.uid).append(",");
                    }
                    if (sb.length() > 0) {
                        sb.delete(sb.length() - 1, sb.length());
                    }

                    // The limit is 20 unless the type is 1 or 4 (limit 1) or 2 (limit 0); the
                    // result returns to the activity with request code 2.
                    int max = 20;
                    if (entity.type == 1 || entity.type == 4) {
                        max = 1;
                    }
                    if (entity.type == 2) {
                        max = 0;
                    }

                    Intent intent = new Intent();
                    intent.setClass(activity, MemberSelectActivity.class);
                    intent.putExtra("rhead", true);
                    intent.putExtra("uids", sb.toString());
                    intent.putExtra("id", entity.type + "");
                    intent.putExtra("max", max);
                    activity.startActivityForResult(intent, 2);
                }else if (entity.isdelete) {
                    if (showdelete) {
                        showdelete = false;
                        TaskPeopleAdapter.this.notifyDataSetChanged();
                    } else {
                        showdelete = true;
                        TaskPeopleAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        });

        vh.del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only person rows pass this check, and they are the same rows on which del can be
                // shown.
                if (!entity.isadd && !entity.isdelete) {
                    activity.delPeople(entity);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private ImageView headImage;
        private TextView tv_name;
        private ImageView del;
    }
}
