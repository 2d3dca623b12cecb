/*
 * Feeds a list with CompanyEntity rows, each inflated from item_head_name with a head image and a
 * name. A row whose id is -1 is drawn as a search entry: it uses a built-in icon and shows its
 * coname after a fixed label. Any other row loads its logo URL through the shared Universal Image
 * Loader instance, using the options passed in, or falls back to a default head drawable. Views
 * are recycled through a ViewHolder stored under the tag_head_name key.
 */
package com.id10000.adapter.companyno;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CompanyEntity;
import com.id10000.frame.common.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CompanynoListAdapter extends BaseAdapter {

    private List<CompanyEntity> list;
    private Context context;
    private DisplayImageOptions options;

    public CompanynoListAdapter(List<CompanyEntity> list, Context context, DisplayImageOptions options) {
        this.list = list;
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public CompanyEntity getItem(int position) {
        // Positions at or past the end give null rather than throwing.
        return list != null && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot, not the company.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CompanyEntity entity = getItem(position);
        ViewHolder holder;
        // A recycled view is reused only if it carries a holder under this key. Otherwise a fresh
        // row is inflated and its holder attached, so findViewById runs once per inflated row
        // rather than once per bind.
        if (convertView != null && convertView.getTag(R.id.tag_head_name) != null) {
            holder = (ViewHolder) convertView.getTag(R.id.tag_head_name);
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_head_name, null);
            holder = new ViewHolder();
            holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
            holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
            convertView.setTag(R.id.tag_head_name, holder);
        }

        // Id -1 selects the search-entry look. Both branches set the image and the text, so a
        // recycled row keeps nothing from its previous item.
        if (entity.getId() == -1) {
            holder.headImage.setImageResource(R.drawable.idapp_companyid_normal);
            holder.nameTV.setText("搜索企业号： " + entity.getConame());
        } else {
            if (StringUtils.isNotEmpty(entity.getLogo())) {
                ImageLoader.getInstance().displayImage(entity.getLogo(), holder.headImage, options);
            } else {
                holder.headImage.setImageResource(R.drawable.head_default);
            }
            if (StringUtils.isNotEmpty(entity.getConame())) {
                holder.nameTV.setText(entity.getConame());
            } else {
                // The name is cleared explicitly, or a recycled row would keep showing the last
                // company's name.
                holder.nameTV.setText("");
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView headImage;
        private TextView nameTV;
    }

}
