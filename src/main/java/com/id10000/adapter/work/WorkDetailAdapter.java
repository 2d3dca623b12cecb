/*
 * Binds WorkDetailEntity rows to the item_work_detail layout. Each row has two alternative
 * sections. When getUse() is 1, the "use" section shows the name and HTML-rendered text.
 * Otherwise, the "unuse" section shows only the name. In both cases the image is loaded through
 * the shared ImageLoader. View lookups are cached in a holder stored under R.id.tag_work_detail,
 * so recycled rows are only rebound.
 */
package com.id10000.adapter.work;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.WorkDetailEntity;
import com.id10000.ui.work.BossCheckResultActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WorkDetailAdapter extends BaseAdapter {

    private List<WorkDetailEntity> list;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    /**
     * The library-wide singleton loader, used with the options given to the constructor for every
     * image this adapter loads.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The activity is used only to obtain a LayoutInflater, and no reference to it is kept.
     */
    public WorkDetailAdapter(List<WorkDetailEntity> list, BossCheckResultActivity activity, DisplayImageOptions options) {
        this.inflater = LayoutInflater.from(activity);
        this.list = list;
        this.options = options;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public WorkDetailEntity getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WorkDetailEntity entity = getItem(position);
        ViewHolder holder;
        // Rows lacking this tag are re-inflated, so the cast below only sees views this adapter
        // built.
        if (convertView == null || convertView.getTag(R.id.tag_work_detail) == null) {
            convertView = inflater.inflate(R.layout.item_work_detail, null);
            holder = new ViewHolder();
            holder.detail_ly = (LinearLayout) convertView.findViewById(R.id.detail_ly);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.use = (LinearLayout) convertView.findViewById(R.id.use);
            holder.unuse = (RelativeLayout) convertView.findViewById(R.id.unuse);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.unuserName = (TextView) convertView.findViewById(R.id.unuserName);
            convertView.setTag(R.id.tag_work_detail, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_work_detail);
        }
        // Exactly one of the two sections is visible per row. Both visibilities are set on every
        // bind because a recycled row may still carry the other state.
        if (entity.getUse() == 1) {
            imageLoader.displayImage(entity.getImg(), holder.img, options);
            holder.use.setVisibility(View.VISIBLE);
            holder.unuse.setVisibility(View.GONE);
            holder.name.setText(entity.getName());
            // Html.fromHtml parses the text as HTML markup, so tags in it become styled spans
            // instead of literal characters.
            holder.text.setText(Html.fromHtml(entity.getText()));
        } else {
            imageLoader.displayImage(entity.getImg(), holder.img, options);
            holder.use.setVisibility(View.GONE);
            holder.unuse.setVisibility(View.VISIBLE);
            holder.unuserName.setText(entity.getName());
        }
        // Any value other than 1, including 0 or a negative number, gets the list_click2
        // background, and 1 gets list_bg.
        if (entity.getUse() != 1) {
            holder.detail_ly.setBackgroundResource(R.drawable.list_click2);
        } else {
            holder.detail_ly.setBackgroundResource(R.drawable.list_bg);
        }

        return convertView;
    }

    private class ViewHolder {
        LinearLayout detail_ly;
        ImageView img;
        LinearLayout use;
        RelativeLayout unuse;
        TextView name;
        TextView text;
        TextView unuserName;
    }
}
