package com.id10000.adapter.service;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.service.OAActivity;
import com.id10000.ui.service.entity.OAModel;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

public class OAAdapter extends BaseAdapter {

    private List<OAModel> list;
    private OAActivity activity;

    public OAAdapter(List<OAModel> list, OAActivity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public OAModel getItem(int position) {
        if (position < list.size()) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OAModel entity = getItem(position);
        ViewHolder holder;
        if (convertView != null && convertView.getTag(R.id.tag_oa_btn) != null) {
            holder = (ViewHolder) convertView.getTag(R.id.tag_oa_btn);
        } else {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_oa_btn, null);
            holder = new ViewHolder();
            holder.oa_btn = (LinearLayout) convertView.findViewById(R.id.oa_btn);
            holder.oa_icon = (ImageView) convertView.findViewById(R.id.oa_icon);
            holder.oa_name = (TextView) convertView.findViewById(R.id.oa_name);
            holder.oa_tip = (TextView) convertView.findViewById(R.id.oa_tip);
            holder.oa_btn.setOnTouchListener(new ButtonTouchListener());
            convertView.setTag(R.id.tag_oa_btn, holder);
        }
        if (ViewHelper.getAlpha(holder.oa_btn) != 1) {
            ViewHelper.setAlpha(holder.oa_btn, 1);
        }
        if (entity.unview > 0) {
            if (entity.unview > 99) {
                holder.oa_tip.setText("99");
            } else {
                holder.oa_tip.setText(entity.unview + "");
            }
            holder.oa_tip.setVisibility(View.VISIBLE);
        } else {
            holder.oa_tip.setVisibility(View.INVISIBLE);
        }
        if (entity.icon > 0) {
            holder.oa_icon.setImageResource(entity.icon);
        }
        if (StringUtils.isNotEmpty(entity.name)) {
            holder.oa_name.setText(entity.name);
        }
        holder.oa_btn.setId(entity.index);
        holder.oa_btn.setOnClickListener(new ButtonClickListener(entity));
        return convertView;
    }

    class ViewHolder {
        LinearLayout oa_btn;
        ImageView oa_icon;
        TextView oa_name, oa_tip;
    }

    class ButtonClickListener implements View.OnClickListener {

        private OAModel entity;

        public ButtonClickListener(OAModel entity) {
            this.entity = entity;
        }

        @Override
        public void onClick(View arg0) {
            if (entity.index == 7) {
                activity.goLocusUser();
            } else if (entity.index == 9) {
                activity.goTaskLaunch();
            } else if (entity.index == 15) {
                activity.goLocusBoss();
            } else if (entity.index == 16) {
                activity.goService();
            } else {
                if (StringUtils.isNotEmpty(entity.url)) {
                    activity.goPage(entity.url, entity.name);
                } else if (entity.mid != 0) {
                    activity.createDialog(entity.mid);
                }
            }
        }

    }

}
