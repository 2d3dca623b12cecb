/*
 * Feeds a list with a fixed block of action rows followed by recommended discussion groups.
 * getCount and getItem share one position scheme: positions 0 to 2 are the search-by-condition,
 * scan and face-to-face rows, position 3 is a recommendation header, and discussions start at
 * position 4. getView inflates every action row from scratch and recycles only discussion rows
 * through a CompanyHolder kept in the view's tag, so the two kinds of row never share bindings.
 * The search row reads the shared condition object each time it is drawn, so edits to that object
 * show once the list redraws.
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

public class FindDiscussionNormalAdapter extends BaseAdapter {
    /**
     * Number of action rows before the header; it is also the header's own position, which is why
     * item indexing subtracts one more than this.
     */
    public static final int              OPERATIONS_COUNT = 3;

    /**
     * Supplies the trade and region text for the first row; it is dereferenced without a null
     * check, so it has to be set before position 0 is drawn.
     */
    private FindCompanyCondition                 condition;
    private List<RecommendDiscussion>    recommendCompanys;

    /**
     * Discussion images use the same placeholder while loading, for an empty URL and on failure;
     * resetting before loading clears the picture a recycled row still shows from its previous
     * discussion.
     */
    private DisplayImageOptions          options          = new DisplayImageOptions.Builder()
                                                                  .cacheInMemory(true)
                                                                  .cacheOnDisk(true)
                                                                  .showImageForEmptyUri(R.drawable.discussion_head)
                                                                  .showImageOnFail(R.drawable.discussion_head)
                                                                  .showImageOnLoading(
                                                                          R.drawable.discussion_head)
                                                                  .resetViewBeforeLoading(true) // 加载前重置图片
                                                                  .build();

    public FindDiscussionNormalAdapter(List<RecommendDiscussion> recommendCompanys,
            FindCompanyCondition condition) {
        this.recommendCompanys = recommendCompanys;
        this.condition = condition;
    }

    @Override
    public int getCount() {
        // With no discussions only the three action rows appear and the header is dropped;
        // otherwise the header adds one row, so 5 discussions give 5 + 3 + 1 = 9 rows.
        return (recommendCompanys == null || recommendCompanys.size() == 0) ? OPERATIONS_COUNT : recommendCompanys.size() + OPERATIONS_COUNT + 1;
    }

    @Override
    public RecommendDiscussion getItem(int position) {
        // Positions 0 to 3 are actions or the header and have no data item; in the 9-row example
        // position 4 maps to index 4 - 1 - 3 = 0 and position 8 to index 4, the last discussion.
        if (position > OPERATIONS_COUNT){
            return recommendCompanys.get(position - 1 - OPERATIONS_COUNT);
        }
        else{
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 前三行为操作内容
        if (position <= OPERATIONS_COUNT) {
            if (convertView != null) {
                convertView.setTag(null);
            }
            // Each action row is inflated fresh and carries no tag, so when one is later handed
            // back as convertView for a discussion position, the getTag() check below inflates a
            // discussion layout instead of casting a missing holder.
            switch (position) {
                case 0:
                    View condition = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_find_common, parent, false);
                    ((ImageView) condition.findViewById(R.id.iv_opration))
                            .setImageResource(R.drawable.find_icon);
                    ((TextView) condition.findViewById(R.id.tv_opration)).setText(R.string.find_by_condition3);

                    condition.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
                    // The region text walks down from the top region to its first child and then
                    // to that child's first child, adding one name per level that exists; a region
                    // whose single child has no children yields just two names.
                    if (this.condition.cocity.regions.size()>0){
                        if (this.condition.cocity.regions.get(0).regions.size()>0){
                            ((TextView) condition.findViewById(R.id.tv_tip)).setText("行业："+this.condition.trade.getTrades()
                                    +"、地区："+this.condition.cocity.getRegion()
                                    +" "+this.condition.cocity.regions.get(0).getRegion()
                                    +" "+this.condition.cocity.regions.get(0).regions.get(0).getRegion());
                        }else
                            ((TextView) condition.findViewById(R.id.tv_tip)).setText("行业："+this.condition.trade.getTrades()
                                                            +"、地区："+this.condition.cocity.getRegion()
                                                            +" "+this.condition.cocity.regions.get(0).getRegion());
                    }else
                        ((TextView) condition.findViewById(R.id.tv_tip)).setText("行业："+this.condition.trade.getTrades()+"、地区："+this.condition.cocity.getRegion());
                    convertView = condition;
                    break;
                case 1:
                    View scan = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_find_common, parent, false);
                    ((ImageView) scan.findViewById(R.id.iv_opration))
                            .setImageResource(R.drawable.sweep_icon);
                    ((TextView) scan.findViewById(R.id.tv_opration)).setText(R.string.sweep);

                    scan.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
                    ((TextView) scan.findViewById(R.id.tv_tip)).setText("扫一扫加群");

                    convertView = scan;
                    break;
                case 2:
                    View facetoface = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_find_common, parent, false);
                    ((ImageView) facetoface.findViewById(R.id.iv_opration))
                            .setImageResource(R.drawable.radar_icon);
                    ((TextView) facetoface.findViewById(R.id.tv_opration)).setText("面对面加/建群组");

                    // The face-to-face row is the last action row and hides its divider line.
                    facetoface.findViewById(R.id.iv_divider).setVisibility(View.GONE);
                    convertView = facetoface;
                    break;
                // Only position 3 reaches here, since the cases cover 0 to 2 and larger positions
                // take the other branch; it becomes the recommendation header.
                default:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_find_recommendtip, parent, false);
                    break;
            }
        }
        else {
            // Never null here, because position is above OPERATIONS_COUNT.
            RecommendDiscussion company = getItem(position);
            // convertView为null或getTag()为null说明convertView不是RecommendTab都需要重新填充
            // 所以复用要注意该View对应的所有可能都需要包含那个tag
            if (convertView == null || convertView.getTag() == null) {
                // A fresh discussion row stores its child views in a holder set as the tag, so
                // later binds of the same view skip the findViewById lookups.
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
            // An empty head URL sets a fixed drawable directly; otherwise the URL goes to
            // StringUtils.getIsNotUrl with the shared ImageLoader and the placeholder options
            // above.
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
        }

        return convertView;
    }

    private class CompanyHolder {
        public ImageView ivLogo;
        public TextView tv_name;
        public TextView tv_size;
        public TextView tv_content;
    }

}
