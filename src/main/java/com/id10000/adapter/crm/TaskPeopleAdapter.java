/*
 * Feeds a grid or list of people tiles for the visit screen, drawing each TaskPeople as an add
 * tile, a delete-mode toggle tile, or a person with name, avatar and a small remove badge. The
 * public showdelete flag is the shared mode state. Tapping the toggle tile flips it and calls
 * notifyDataSetChanged, so every row is rebound and person rows show or hide their badge. Tapping
 * the add tile asks the owning activity for team ids, and tapping a badge hands that person to the
 * activity's deleteHeader, so the activity owns the list and any refresh after it.
 */
package com.id10000.adapter.crm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.crm.visite.CrmAddVisitActivity;
import com.id10000.ui.tasklaunch.entity.TaskPeople;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TaskPeopleAdapter extends BaseAdapter
{
    private List<TaskPeople> list;
    private CrmAddVisitActivity activity;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * True while delete mode is on; the toggle tile's label then reads cancel instead of delete,
     * and person rows show their remove badge.
     */
    public boolean showdelete = false;

    public TaskPeopleAdapter(List<TaskPeople> list, DisplayImageOptions options, CrmAddVisitActivity activity)
    {
        this.list = list;
        this.options = options;
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        return list != null ? list.size() : 0;
    }

    @Override
    public TaskPeople getItem(int position)
    {
        // Out-of-range positions give null rather than throwing; getView dereferences the result,
        // so it must only be called with positions below getCount.
        if (list != null && position < list.size())
        {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // The holder is stored under a dedicated tag key, so a recycled view without that key is
        // inflated afresh instead of being cast.
        if (convertView == null || convertView.getTag(R.id.tag_taskpeople) == null)
        {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_taskpeople, null);
            holder = new ViewHolder();
            holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.del = (ImageView) convertView.findViewById(R.id.del);
            // The touch listener is attached once per inflated view. The click listeners below are
            // replaced on each bind because they capture this row's entity.
            holder.headImage.setOnTouchListener(new ButtonTouchListener());
            convertView.setTag(R.id.tag_taskpeople, holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag(R.id.tag_taskpeople);
        }
        final TaskPeople entity = getItem(position);
        if (entity.isadd)
        {
            holder.tv_name.setTextColor(activity.getResources().getColor(R.color.tasklaunch_text4));
            holder.tv_name.setText(R.string.add);
            holder.headImage.setImageResource(R.drawable.head_tasklaunch_add);
            holder.del.setVisibility(View.GONE);
        }
        else if (entity.isdelete)
        {
            holder.del.setVisibility(View.GONE);
            holder.tv_name.setTextColor(activity.getResources().getColor(R.color.tasklaunch_text4));
            if (showdelete)
            {
                holder.tv_name.setText(R.string.cancel);
            }
            else
            {
                holder.tv_name.setText(R.string.delete);
            }
            holder.headImage.setImageResource(R.drawable.head_tasklaunch_delete);
        }
        else
        {
            if (showdelete)
            {
                holder.del.setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE rather than GONE keeps the badge's space, so names do not shift when
                // delete mode toggles.
                holder.del.setVisibility(View.INVISIBLE);
            }
            holder.tv_name.setTextColor(activity.getResources().getColor(R.color.dack_gray));
            holder.tv_name.setText(entity.name);
            StringUtils.getIsNotUrl(entity.hdurl, entity.header, holder.headImage, options, imageLoader);
        }
        // The id mixes the tile type with the position, e.g. type 2 at position 3 gives 2003, so
        // tiles of different types at the same position get different ids.
        holder.headImage.setId(entity.type * 1000 + position);
        holder.headImage.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (entity.isadd)
                {
                    activity.requestTeamids();
                }
                else if (entity.isdelete)
                {
                    // Flipping the flag and notifying rebinds every tile, which updates both this
                    // tile's label and the badges on person rows.
                    if (showdelete)
                    {
                        showdelete = false;
                        notifyDataSetChanged();
                    }
                    else
                    {
                        showdelete = true;
                        notifyDataSetChanged();
                    }
                }
            }
        });
        holder.del.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The badge is GONE on add and toggle tiles, so in practice this fires for person
                // rows; the activity decides what removal does.
                if (!entity.isadd)
                {
                    activity.deleteHeader(entity);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder
    {
        private ImageView headImage, del;
        private TextView tv_name;
    }
}
