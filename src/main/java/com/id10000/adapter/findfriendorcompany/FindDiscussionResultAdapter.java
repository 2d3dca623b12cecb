/*
 * Shows a flat list of discussion groups, one row per list entry, with no action rows or header.
 * Position maps straight to list index, and getView binds each row through a CompanyHolder kept in
 * the view's tag, inflating the discussion layout only when the recycled view has none. Image
 * display options come from the caller.
 */
package com.id10000.adapter.findfriendorcompany;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.findfriend.entity.RecommendDiscussion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FindDiscussionResultAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes to the caller's list show once the adapter is
     * notified.
     */
    private List<RecommendDiscussion> recommendCompanys;
    private DisplayImageOptions options;

    public FindDiscussionResultAdapter(List<RecommendDiscussion> recommendCompanys, DisplayImageOptions options) {
        this.recommendCompanys = recommendCompanys;
        this.options = options;
    }

    @Override
    public int getCount() {
        return recommendCompanys.size();
    }

    @Override
    public RecommendDiscussion getItem(int position) {
        return recommendCompanys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            RecommendDiscussion company = getItem(position);
            // convertView为null或getTag()为null说明convertView不是RecommendTab都需要重新填充
            // 所以复用要注意该View对应的所有可能都需要包含那个tag
            if (convertView == null || convertView.getTag() == null) {
                // Every view this adapter returns carries a holder, so inflation happens only for
                // a new row; the tag check also keeps an untagged view from being cast to a
                // holder.
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_find_discussiony, parent, false);

                CompanyHolder holder = new CompanyHolder();
                holder.ivLogo = (ImageView)convertView.findViewById(R.id.iv_logo);
                holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
                holder.tv_size = (TextView)convertView.findViewById(R.id.tv_size);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            }
            CompanyHolder holder = (CompanyHolder)convertView.getTag();
            // An empty head URL uses a fixed drawable; otherwise the image is loaded through
            // StringUtils.getIsNotUrl with the caller's options and the shared ImageLoader.
            if (StringUtils.isNotEmpty(company.getHdurl())) {
                StringUtils.getIsNotUrl(company.getHdurl(), null, holder.ivLogo, options,
                        ImageLoader.getInstance());
            }else {
                holder.ivLogo.setImageResource(R.drawable.head_discussion);
            }
            holder.tv_name.setText(company.getTopic());
            // Appending an empty string turns the size into text for display.
            holder.tv_size.setText(company.getSize()+"");
            holder.tv_content.setText(company.getText());

        return convertView;
    }

    private class CompanyHolder {
        public ImageView ivLogo;
        public TextView tv_name;
        public TextView tv_size;
        public TextView tv_content;
    }

}
