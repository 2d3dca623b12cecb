/*
 * Shows the signed-in user's own visit records as list rows, filling each from a VisitRecordEntity
 * with customer name, visit time, record text, an optional voice clip and an optional photo.
 * getView binds one entity to a recycled row through ViewHolder and wires click handlers that
 * either delete the record through CrmHttp or open CrmAddVisitActivity to edit it. One MediaPlayer
 * is shared by every row and handed to PlayVoice on each voice click. The hosting screen should
 * call releaseMediaPlay when playback is no longer wanted; getView recreates the player the next
 * time it binds a row that has a voice clip.
 */
package com.id10000.adapter.crm.visitrecord;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.http.CrmHttp;
import com.id10000.ui.crm.entity.PlayVoice;
import com.id10000.ui.crm.entity.VisitRecordEntity;
import com.id10000.ui.crm.visite.CrmAddVisitActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 我的拜访记录列表适配器
 *
 */
public class CrmMyVisitRecordListAdapter extends BaseAdapter {

    /**
     * 上下文对象
     */
    private Activity activity;
    /**
     * 布局加载器
     */
    private LayoutInflater inflater;

    /**
     * 拜访记录实体类集合
     */
    private List<VisitRecordEntity> myVisitRecordList;

    /**
     * 图片加载器
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in the constructor and reused for every photo request, so all rows share the same
     * placeholders, caching and scaling settings.
     */
    private DisplayImageOptions options;

    /**
     * Shared by every row; set to null by releaseMediaPlay and recreated lazily in getView.
     */
    private MediaPlayer mPlayer;
    /**
     * Plays a clip on the shared MediaPlayer when a row's voice area is clicked.
     */
    private PlayVoice player;

    /**
     * 初始化适配器
     *
     * @param myRecordList
     * @param activity
     */
    public CrmMyVisitRecordListAdapter(List<VisitRecordEntity> myRecordList,
                                       Activity activity) {
        // The list is kept by reference, so the caller can change it and then call
        // notifyDataSetChanged to refresh the rows.
        this.myVisitRecordList = myRecordList;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // Shows photo_load while loading and img_fail for an empty URI or a failed load; caches in
        // memory and on disk and decodes as RGB_565 to use less memory per bitmap.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.photo_load)
                .showImageForEmptyUri(R.drawable.img_fail)
                .showImageOnFail(R.drawable.img_fail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mPlayer = new MediaPlayer();
        player = new PlayVoice();
    }

    @Override
    public int getCount() {
        return myVisitRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return myVisitRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Fetched before the view is inflated or recycled so the click listeners below can capture
        // this row's entity.
        final VisitRecordEntity entity = myVisitRecordList.get(position);
        // 判断view是否为null
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_crm_myrecord, parent,
                    false);
            holder.tv_numofcustomer = (TextView) convertView
                    .findViewById(R.id.tv_numofcustomer);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.tv_voice_time = (TextView) convertView
                    .findViewById(R.id.tv_voice_time);
            holder.tv_visit_time = (TextView) convertView
                    .findViewById(R.id.tv_visit_time);
            holder.tv_visit_record = (TextView) convertView
                    .findViewById(R.id.tv_visit_record);
            holder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
            holder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
            holder.ll_voice_container = (LinearLayout) convertView
                    .findViewById(R.id.ll_voice_container);
            holder.rl_voice_play = (RelativeLayout) convertView
                    .findViewById(R.id.rl_voice_play);
            holder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LogUtils.d("entity.getCreate_time()===="+entity.getVisit_time());
        LogUtils.d("entity.getCreate_time()*1000===="+Long.valueOf(entity.getVisit_time())*1000);
        // Edit and delete appear only on records owned by the signed-in user whose id is not "0";
        // a record with id "0" stays read-only even for its owner.
        if (entity.getUid().equals(StringUtils.getUid())) {
            if (entity.getId().equals("0")) {
                holder.ll_edit.setVisibility(View.GONE);
                holder.ll_delete.setVisibility(View.GONE);
            } else {
                holder.ll_edit.setVisibility(View.VISIBLE);
                holder.ll_delete.setVisibility(View.VISIBLE);
            }
        } else {
            holder.ll_edit.setVisibility(View.GONE);
            holder.ll_delete.setVisibility(View.GONE);
        }
        // visit_time holds seconds, so it is multiplied by 1000 to get milliseconds; "1500"
        // becomes 1500000. Long.valueOf throws NumberFormatException if the string is not a
        // number.
        String time = DateUtil.getDateToString(Long.valueOf(entity.getVisit_time()) * 1000);
        holder.tv_name.setText(entity.getCname());
        // Written on both branches because a recycled row would otherwise keep the previous
        // record's text.
        if (StringUtils.isNotEmpty(entity.getRecord())) {
            holder.tv_visit_record.setText(entity.getRecord());
        } else {
            holder.tv_visit_record.setText("");
        }
        holder.tv_visit_time.setText(time);
        // The position is zero-based, so the first row reads "第1位客户".
        holder.tv_numofcustomer.setText("第" + (position + 1) + "位客户");

        if (StringUtils.isNotEmpty(entity.getVoices())) {
            holder.ll_voice_container.setVisibility(View.VISIBLE);
            // Recreates the player after releaseMediaPlay has set it to null, so voice rows can
            // play again.
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            }
            holder.rl_voice_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("content--- url=====" + entity.getVoices());
                    // The mPlayer field is read when the click happens, not when the row is bound,
                    // and seconds is parsed only at that point.
                    player.recorPlay(entity.getVoices(), Integer.valueOf(entity.getSeconds()), activity, mPlayer);
                }
            });
            // Two single quotes follow the count as a seconds marker, so "12" is shown as 12''.
            holder.tv_voice_time.setText(entity.getSeconds() + "''");// 语音秒数
        } else {
            holder.ll_voice_container.setVisibility(View.GONE);
        }

        // 设置头像
        String url = entity.getPhoto();
        if (StringUtils.isNotEmpty(url)) {
            holder.iv_header.setVisibility(View.VISIBLE);
            // Only values containing "http" go through the image loader, which requests a
            // thumbnail variant; any other value is parsed as a URI and set directly on the view.
            if (url.contains("http")) {
                StringBuffer sb = new StringBuffer();
                sb.append(url);
                // The size suffix is appended after the full URL and followed by the original
                // extension, so a path ending in a.jpg becomes a.jpg_80x80.jpg. If there is no
                // dot, lastIndexOf returns -1 and substring throws.
                sb.append("_80x80").append(url.substring(url.lastIndexOf(".")));
                imageLoader.displayImage(sb.toString(), holder.iv_header, options);
            } else {
                holder.iv_header.setImageURI(Uri.parse(url));
            }

        } else {
            holder.iv_header.setVisibility(View.GONE);
        }

        holder.ll_delete.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes this row's position with the record keys, so the position must still
                // match the list when the click arrives.
                CrmHttp.getInstance().delVisit(entity.getUid(), entity.getCoid(), entity.getId(), position, activity);


            }
        });
        final int posi = position;
        holder.ll_edit.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CrmAddVisitActivity.class);
                intent.putExtra("position", posi);
                intent.putExtra("visit", entity);
                intent.putExtra("id", entity.getId());
                activity.startActivity(intent);

            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views in the row tag so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        TextView tv_numofcustomer;
        TextView tv_name;
        TextView tv_voice_time;
        TextView tv_visit_record;
        TextView tv_visit_time;
        ImageView iv_header;
        LinearLayout ll_delete;
        LinearLayout ll_edit;
        LinearLayout ll_voice_container;
        RelativeLayout rl_voice_play;
    }

    /**
     * Stops, resets and releases the player, then clears the field so getView knows to build a new
     * one; nothing happens if it was already released.
     */
    public void releaseMediaPlay() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
