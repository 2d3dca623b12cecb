/*
 * Feeds a list view with one header row describing a red packet, taken from the shared WalletInfo,
 * followed by one row per WalletRecord claim. getView branches on each record's ishead flag. The
 * header row is inflated fresh on every call and filled from info and from fields of the owning
 * RecieveWalletActivity (density, nomyrecord, fid, ftype). Ordinary rows are recycled through a
 * RecordViewHolder stored under a keyed view tag. The header's buttons either hand a randomly
 * chosen phrase back to the caller and finish the activity, or open SendWalletActivity.
 */
package com.id10000.adapter.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.wallet.MyWalletActivity;
import com.id10000.ui.wallet.RecieveWalletActivity;
import com.id10000.ui.wallet.SendWalletActivity;
import com.id10000.ui.wallet.entity.WalletInfo;
import com.id10000.ui.wallet.entity.WalletRecord;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 红包详情页面adapter
 */
public class WalletRecordAdapter extends BaseAdapter {
    /**
     * Used as the Context for inflation and resources, and read for density, nomyrecord, fid and
     * ftype; the header's button handlers also start activities from it and finish it.
     */
    private RecieveWalletActivity activity;
    private List<WalletRecord> list;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Renders every amount with exactly two decimals, e.g. 3.5 becomes "3.50" and 12 becomes
     * "12.00".
     */
    private DecimalFormat format = new DecimalFormat("0.00");
    /**
     * Packet summary read only when building the header row; record rows use their own
     * WalletRecord.
     */
    private WalletInfo info;

    public WalletRecordAdapter(WalletInfo info, List<WalletRecord> list,
                               RecieveWalletActivity activity, DisplayImageOptions options) {
        this.info = info;
        this.list = list;
        this.activity = activity;
        this.options = options;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return list != null ? list.size() : 0;
    }

    @Override
    public WalletRecord getItem(int position) {
        // Returns null when the list is null or the position is at or past its size.
        return (list != null && position < list.size()) ? list.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ishead flag on the item, not its position, decides which layout the row gets.
        WalletRecord entity = getItem(position);

        if (entity.ishead) {
            // The header is inflated anew each time and never tagged, so if it is later offered as
            // convertView for a record row, the tag check below fails and a fresh record layout is
            // inflated.
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_wallet_record_head, null);
            LinearLayout head1 = (LinearLayout) convertView.findViewById(R.id.head1);
            LinearLayout head2 = (LinearLayout) convertView.findViewById(R.id.head2);
            TextView hb_desc = (TextView) convertView.findViewById(R.id.hb_desc);

            // In state 2 the text reports how long the packet took to run out, from ctime to
            // endtime; a zero or negative difference falls back to the fixed one-second wording.
            if (info.hb_state == 2) {
                long time = info.endtime - info.ctime;

                if (time > 0) {
                    hb_desc.setText((info.nob) + "个红包共 " + format.format(info.allmoney) + " 元，" + DateUtil.getDistanceTime2(time) + "被抢光");
                } else {
                    hb_desc.setText((info.nob) + "个红包共 " + format.format(info.allmoney) + " 元，" + "1秒被抢光");
                }
            } else {
                // Only the packet's owner, where the current uid equals info.uid, also sees
                // claimed over total money, e.g. "已领取 3/10 个红包，共 4.50/20.00 元"; everyone else sees
                // only the claimed count.
                if (StringUtils.getUid().equals(info.uid)) {
                    hb_desc.setText("已领取 " + info.nobnow + "/" + info.nob + " 个红包，" + "共 " + format.format(info.moneynow) + "/" + format.format(info.allmoney) + " 元");
                } else {
                    hb_desc.setText("已领取 " + info.nobnow + "/" + info.nob + " 个红包");
                }
            }

            // State 1 shows the compact head2 block, which has no amount or buttons; any other
            // state shows head1 with the received amount and the two action buttons.
            if (info.state == 1) {
                head1.setVisibility(View.GONE);
                head2.setVisibility(View.VISIBLE);

                ImageView headImage = (ImageView) convertView.findViewById(R.id.headImage2);
                TextView name = (TextView) convertView.findViewById(R.id.name2);
                TextView title = (TextView) convertView.findViewById(R.id.title2);

                StringUtils.getIsNotUrl(info.hdurl, info.header, headImage, options, imageLoader);

                if (StringUtils.isNotEmpty(info.name)) {
                    name.setVisibility(View.VISIBLE);
                    name.setText(info.name + "的红包");

                    // Type 2 puts the wallet_pin icon to the right of the name with 3 dp of
                    // padding scaled by the activity's density, e.g. density 2.0 gives 6 px.
                    if (info.type == 2) {
                        Drawable delDrawable = activity.getResources().getDrawable(R.drawable.wallet_pin);
                        delDrawable.setBounds(0, 0, delDrawable.getIntrinsicWidth(), delDrawable.getIntrinsicHeight());
                        name.setCompoundDrawablesWithIntrinsicBounds(null, null, delDrawable, null);
                        name.setCompoundDrawablePadding((int) (3 * activity.density));
                    }
                } else {
                    name.setVisibility(View.GONE);
                }

                if (StringUtils.isNotEmpty(info.title)) {
                    title.setVisibility(View.VISIBLE);
                    title.setText(info.title);
                } else {
                    title.setVisibility(View.GONE);
                }
            } else {
                head1.setVisibility(View.VISIBLE);
                head2.setVisibility(View.GONE);

                ImageView headImage = (ImageView) convertView.findViewById(R.id.headImage);
                TextView name = (TextView) convertView.findViewById(R.id.name);
                TextView title = (TextView) convertView.findViewById(R.id.title);
                TextView getmoney = (TextView) convertView.findViewById(R.id.getmoney);
                TextView mymoney = (TextView) convertView.findViewById(R.id.mymoney);
                Button button1 = (Button) convertView.findViewById(R.id.button1);
                Button button2 = (Button) convertView.findViewById(R.id.button2);

                // setFlags replaces all paint flags with the underline flag alone, which is why
                // anti-aliasing has to be switched back on in the next step.
                mymoney.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                mymoney.getPaint().setAntiAlias(true);//抗锯齿
                mymoney.setOnTouchListener(new ButtonTouchListener());

                StringUtils.getIsNotUrl(info.hdurl, info.header, headImage, options, imageLoader);

                if (StringUtils.isNotEmpty(info.name)) {
                    name.setVisibility(View.VISIBLE);
                    name.setText(info.name + "的红包");

                    if (info.type == 2) {
                        Drawable delDrawable = activity.getResources().getDrawable(R.drawable.wallet_pin);
                        delDrawable.setBounds(0, 0, delDrawable.getIntrinsicWidth(), delDrawable.getIntrinsicHeight());
                        name.setCompoundDrawablesWithIntrinsicBounds(null, null, delDrawable, null);
                        name.setCompoundDrawablePadding((int) (3 * activity.density));
                    }
                } else {
                    name.setVisibility(View.GONE);
                }

                if (StringUtils.isNotEmpty(info.title)) {
                    title.setVisibility(View.VISIBLE);
                    title.setText(info.title);
                } else {
                    title.setVisibility(View.GONE);
                }

                // Shows the amount this user received from the packet, formatted to two decimals.
                getmoney.setText(format.format(info.getmoney) + "");

                // Tapping the underlined amount opens MyWalletActivity and leaves this screen
                // open.
                mymoney.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(activity, MyWalletActivity.class);
                        activity.startActivity(intent);
                    }
                });
                // When nomyrecord is set, both buttons are hidden and get no listeners.
                if (activity.nomyrecord) {
                    button1.setVisibility(View.GONE);
                    button2.setVisibility(View.GONE);
                } else {
                    button1.setOnTouchListener(new ButtonTouchListener());
                    button2.setOnTouchListener(new ButtonTouchListener());

                    // Picks a random phrase from the wallet_dese array. Math.random() is in [0,1),
                    // so the index lands in [0, length-1]; e.g. length 5 and 0.73 gives index 3.
                    // An empty array gives index 0, which fails the range check, so the click then
                    // does nothing.
                    button1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            String[] wallet_dese = activity.getResources().getStringArray(R.array.wallet_dese);

                            if (wallet_dese != null) {
                                int RandomIndex = (int) (wallet_dese.length * Math.random());

                                if (RandomIndex >= 0 && RandomIndex < wallet_dese.length) {
                                    String desc = wallet_dese[RandomIndex];

                                    // For entries 0 and 1, the "***" placeholder is replaced with
                                    // the packet sender's name, or with an empty string when the
                                    // name is null.
                                    if (RandomIndex == 0 || RandomIndex == 1) { // 第一和第二条需要把***替换成用户名
                                        desc = desc.replace("***", info.name != null ? info.name : "");
                                    }

                                    Intent intent = new Intent();
                                    intent.putExtra("s", desc);
                                    // The phrase goes back under extra "s" with RESULT_OK, and
                                    // finish() delivers it to the activity that launched this
                                    // screen.
                                    activity.setResult(Activity.RESULT_OK, intent);
                                    activity.finish();
                                }
                            }
                        }
                    });

                    // Opens the send screen for the same conversation, passing fid and ftype, then
                    // closes this screen.
                    button2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(activity, SendWalletActivity.class);
                            intent.putExtra("fid", activity.fid);
                            intent.putExtra("ftype", activity.ftype);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                }
            }
        } else {
            RecordViewHolder viewHolder = null;

            // A view is reused only if it carries a holder under tag_wallet_record; header views
            // never do.
            if (convertView != null
                    && convertView.getTag(R.id.tag_wallet_record) != null) {
                viewHolder = (RecordViewHolder) convertView
                        .getTag(R.id.tag_wallet_record);
            } else {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.item_wallet_record, null);
                viewHolder = new RecordViewHolder();
                viewHolder.headImage = (ImageView) convertView
                        .findViewById(R.id.headImage);
                viewHolder.name = (TextView) convertView
                        .findViewById(R.id.name);
                viewHolder.money = (TextView) convertView
                        .findViewById(R.id.money);
                viewHolder.time = (TextView) convertView
                        .findViewById(R.id.time);
                viewHolder.description = (TextView) convertView
                        .findViewById(R.id.description);

                // A keyed tag stores the holder without occupying the view's default tag.
                convertView.setTag(R.id.tag_wallet_record, viewHolder);
            }

            StringUtils.getIsNotUrl(entity.hdurl, entity.header, viewHolder.headImage, options, imageLoader);
            viewHolder.name.setText(entity.name);
            // Amounts get two decimals plus the unit, e.g. 1.2 shows as "1.20元".
            viewHolder.money.setText(format.format(entity.money) + "元");

            // The claim time is rendered through DateUtil.longToString with the "MM-dd HH:mm:ss"
            // pattern.
            viewHolder.time.setText(DateUtil.longToString("MM-dd HH:mm:ss",
                    entity.time));

            // A luck value of 2 selects the wallet_text16 colour and any other value selects
            // wallet_text15. A null description is cleared to "" so a recycled row does not keep
            // the previous record's text.
            if (entity.description != null) {
                if (entity.luck == 2) {
                    viewHolder.description.setTextColor(activity.getResources().getColor(R.color.wallet_text16));
                } else {
                    viewHolder.description.setTextColor(activity.getResources().getColor(R.color.wallet_text15));
                }
                viewHolder.description.setText(entity.description);
            } else {
                viewHolder.description.setText("");
            }
        }

        return convertView;
    }

    /**
     * Caches the child views of a record row so recycled rows skip findViewById.
     */
    private class RecordViewHolder {
        private ImageView headImage;
        private TextView name;
        private TextView money;
        private TextView time;
        private TextView description;
    }
}
