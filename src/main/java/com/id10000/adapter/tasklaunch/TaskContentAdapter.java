/*
 * Binds a list of TaskContent entries into rows for a TaskLaunchActivity, showing each entry
 * either as a local image thumbnail or as a voice clip with its duration. getView reuses rows
 * through a tagged holder. Each row's taps call back into the activity to view an image, to play a
 * recording through its popupWindow, or to delete the entry.
 */
package com.id10000.adapter.tasklaunch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.bitmap.BitmapLoader;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.tasklaunch.TaskLaunchActivity;
import com.id10000.ui.tasklaunch.entity.TaskContent;

import java.util.List;

public class TaskContentAdapter extends BaseAdapter {

    private List<TaskContent> list;
    private TaskLaunchActivity activity;


    public TaskContentAdapter(TaskLaunchActivity activity, List<TaskContent> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public TaskContent getItem(int arg0) {
        // Returns null when the list is null or the index is at or past the end; getCount reports
        // zero for a null list, so no rows are requested.
        return list != null && arg0 < list.size() ? list.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder vh = null;


        // The holder is stored under the R.id.tag_taskcontent key, so a recycled view that lacks
        // that tag is inflated anew rather than cast.
        if (convertView != null && convertView.getTag(R.id.tag_taskcontent) != null) {

            vh = (ViewHolder) convertView.getTag(R.id.tag_taskcontent);

        } else {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_taskcontent, null);


            vh = new ViewHolder();

            vh.img = (ImageView) convertView.findViewById(R.id.img);
            vh.time = (TextView) convertView.findViewById(R.id.time);
            vh.delete = (ImageView) convertView.findViewById(R.id.delete);

            vh.img.setOnTouchListener(new ButtonTouchListener());

            convertView.setTag(R.id.tag_taskcontent, vh);

        }

        final TaskContent entity = getItem(position);

        if (entity.type == 1) {
            // Loads the local file at entity.content into a square of 72 times activity.density
            // pixels per side (144 when density is 2.0), with photo_load as the placeholder.
            BitmapLoader.getInstance().displayLocalBitmap(vh.img, position, entity.content, (int) (72 * activity.density), (int) (72 * activity.density), R.drawable.photo_load, 0, false);
            vh.time.setVisibility(View.GONE);
        } else if (entity.type == 2) {
            vh.img.setImageResource(R.drawable.tasklaunch_voiceplay);
            vh.time.setText(entity.audiotime + "''");
            vh.time.setVisibility(View.VISIBLE);
        }
        // Replacing the id with the position means R.id.img no longer finds this view, so the
        // holder keeps the reference.
        vh.img.setId(position);


        // Listeners are rebuilt on every bind because a recycled row may now show a different
        // entry, which the new listener captures.
        vh.img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (entity.type == 1) {
                    activity.viewimage(entity);
                } else if (entity.type == 2) {
                    activity.popupWindow.recorPlay(entity.content, activity);
                }
            }
        });

        vh.delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                activity.deleteContent(entity);
            }
        });


        return convertView;
    }

    private class ViewHolder {
        private ImageView img;
        private TextView time;
        private ImageView delete;
    }
}
