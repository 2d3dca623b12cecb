/*
 * Feeds the red-packet ranking list: a header row showing the first three entries of
 * WalletTopInfo.hlist on a podium, plus a summary of the user's own rank, then one row per
 * WalletTop. The string info.type selects the wording: "1" describes packets grabbed and "2"
 * packets sent. Header rows are inflated fresh on each call and never tagged, while other rows are
 * recycled through a ViewHolder kept under tag_wallet_top, so a header view offered as convertView
 * is never reused for a list row.
 */
package com.id10000.adapter.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.wallet.TopWalletActivity;
import com.id10000.ui.wallet.entity.WalletTop;
import com.id10000.ui.wallet.entity.WalletTopInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 红包排行榜页面adapter
 */
public class WalletTopAdapter extends BaseAdapter {
    private TopWalletActivity activity;
    private List<WalletTop> list;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Supplies hlist for the podium, type for all wording choices, and num, top and pct for the
     * user's own summary line.
     */
    private WalletTopInfo info;

    public WalletTopAdapter(WalletTopInfo info, List<WalletTop> list,
                            TopWalletActivity activity, DisplayImageOptions options) {
        this.info = info;
        this.list = list;
        this.activity = activity;
        this.options = options;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public WalletTop getItem(int position) {
        // Returns null when the list is null or the position is at or past its size.
        return (list != null && position < list.size()) ? list.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WalletTop entity = getItem(position);

        // The ishead flag on the item chooses the podium layout; it is inflated every time rather
        // than recycled.
        if (entity.ishead) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_wallet_top_head, null);

            ImageView headImage1 = (ImageView) convertView.findViewById(R.id.headImage1);
            ImageView headImage2 = (ImageView) convertView.findViewById(R.id.headImage2);
            ImageView headImage3 = (ImageView) convertView.findViewById(R.id.headImage3);

            LinearLayout name1 = (LinearLayout) convertView.findViewById(R.id.name1);
            LinearLayout name2 = (LinearLayout) convertView.findViewById(R.id.name2);
            LinearLayout name3 = (LinearLayout) convertView.findViewById(R.id.name3);

            TextView top_name1 = (TextView) convertView.findViewById(R.id.top_name1);
            TextView top_name2 = (TextView) convertView.findViewById(R.id.top_name2);
            TextView top_name3 = (TextView) convertView.findViewById(R.id.top_name3);

            TextView top_name1_desc = (TextView) convertView.findViewById(R.id.top_name1_desc);
            TextView top_name2_desc = (TextView) convertView.findViewById(R.id.top_name2_desc);
            TextView top_name3_desc = (TextView) convertView.findViewById(R.id.top_name3_desc);

            TextView noname1 = (TextView) convertView.findViewById(R.id.noname1);
            TextView noname2 = (TextView) convertView.findViewById(R.id.noname2);
            TextView noname3 = (TextView) convertView.findViewById(R.id.noname3);

            TextView top_desc = (TextView) convertView.findViewById(R.id.top_desc);

            WalletTop wt1 = null;
            WalletTop wt2 = null;
            WalletTop wt3 = null;

            // Slots beyond hlist's size stay null and later show a placeholder; e.g. with two
            // entries, wt3 is null and the right-hand slot shows the empty state.
            if (info.hlist.size() > 0) {
                wt1 = info.hlist.get(0);
            }

            if (info.hlist.size() > 1) {
                wt2 = info.hlist.get(1);
            }

            if (info.hlist.size() > 2) {
                wt3 = info.hlist.get(2);
            }

            // The first-ranked entry fills the middle slot (headImage2/top_name2), the second
            // fills slot 1 and the third fills slot 3, giving a centred podium. A missing entry
            // shows the wallet_top_head_no image, hides its name block and reveals its noname
            // text.
            if (wt1 != null) {
                StringUtils.getIsNotUrl(wt1.hdurl, wt1.header, headImage2, options, imageLoader);
                top_name2.setText(wt1.name);

                // Type "1" shows how many packets the entry grabbed, type "2" shows a fixed phrase
                // for each rank, and any other type leaves the description unset.
                if ("1".equals(info.type)) {
                    top_name2_desc.setText(wt1.get_hb_num + "个红包");
                } else if ("2".equals(info.type)) {
                    top_name2_desc.setText("什么都没，只剩下钱");
                }
            } else {
                headImage2.setImageResource(R.drawable.wallet_top_head_no);
                name2.setVisibility(View.GONE);
                noname2.setVisibility(View.VISIBLE);
            }

            if (wt2 != null) {
                StringUtils.getIsNotUrl(wt2.hdurl, wt2.header, headImage1, options, imageLoader);
                top_name1.setText(wt2.name);

                if ("1".equals(info.type)) {
                    top_name1_desc.setText(wt2.get_hb_num + "个红包");
                } else if ("2".equals(info.type)) {
                    top_name1_desc.setText("只有一个比他土豪");
                }
            } else {
                headImage1.setImageResource(R.drawable.wallet_top_head_no);
                name1.setVisibility(View.GONE);
                noname1.setVisibility(View.VISIBLE);
            }

            if (wt3 != null) {
                StringUtils.getIsNotUrl(wt3.hdurl, wt3.header, headImage3, options, imageLoader);
                top_name3.setText(wt3.name);

                if ("1".equals(info.type)) {
                    top_name3_desc.setText(wt3.get_hb_num + "个红包");
                } else if ("2".equals(info.type)) {
                    top_name3_desc.setText("真有钱");
                }
            } else {
                headImage3.setImageResource(R.drawable.wallet_top_head_no);
                name3.setVisibility(View.GONE);
                noname3.setVisibility(View.VISIBLE);
            }

            // Builds the user's own summary by plain concatenation of num, top and pct with no
            // formatting; any type other than "1" or "2" leaves it unset.
            if ("1".equals(info.type)) {
                top_desc.setText("我共抢了" + info.num + "个红包，在人气榜第" + info.top + "名，击败了" + info.pct + "的好友。");
            } else if ("2".equals(info.type)) {
                top_desc.setText("我共发了" + info.num + "个红包，在土豪榜第" + info.top + "名，击败了" + info.pct + "的好友。");
            }
        } else {
            ViewHolder viewHolder = null;

            // Reuses the view only when it holds a ViewHolder under tag_wallet_top; untagged views
            // get a fresh layout.
            if (convertView != null
                    && convertView.getTag(R.id.tag_wallet_top) != null) {
                viewHolder = (ViewHolder) convertView
                        .getTag(R.id.tag_wallet_top);
            } else {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.item_wallet_top, null);
                viewHolder = new ViewHolder();
                viewHolder.headImage = (ImageView) convertView
                        .findViewById(R.id.headImage);
                viewHolder.index = (TextView) convertView
                        .findViewById(R.id.index);
                viewHolder.name = (TextView) convertView
                        .findViewById(R.id.name);
                viewHolder.num = (TextView) convertView
                        .findViewById(R.id.num);

                convertView.setTag(R.id.tag_wallet_top, viewHolder);
            }

            StringUtils.getIsNotUrl(entity.hdurl, entity.header, viewHolder.headImage, options, imageLoader);
            // Concatenating with "" makes the argument text, so setText cannot take the number as
            // a resource id.
            viewHolder.index.setText(entity.index + "");
            viewHolder.name.setText(entity.name);

            // The packet count is written only on the type "1" board; other types leave the num
            // view untouched.
            if ("1".equals(info.type)) {
                viewHolder.num.setText(entity.get_hb_num + "个红包");
            }
        }

        return convertView;
    }

    /**
     * Caches a ranking row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private ImageView headImage;
        private TextView index;
        private TextView name;
        private TextView num;
    }
}
