/*
 * Feeds a list of discussion groups, each a FriendEntity, into a ListView as rows with a topic
 * name and a head image. When the list is empty, one placeholder row is shown instead. The public
 * isNullView value set by the caller decides whether that row reads as no content, load failure or
 * the plain empty layout. Head images load through the shared ImageLoader with options built once
 * in the constructor.
 */
package com.id10000.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.CenterActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 讨论组列表
 */
public class DiscussionListAdapter extends BaseAdapter {
    // 0:默认 1:无内容 2:加载失败
    public int isNullView = 0;
    private LayoutInflater inflater;

    private List<FriendEntity> list;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once per adapter. The discussion head drawable stands in while loading, for an empty
     * URI and on failure, and decoded bitmaps use RGB_565, which takes two bytes per pixel where
     * ARGB_8888 takes four.
     */
    protected DisplayImageOptions options;

    public DiscussionListAdapter(List<FriendEntity> list, CenterActivity activity) {
        this.inflater = LayoutInflater.from(activity);
        this.list = list;

        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.head_discussion)
                .showImageOnFail(R.drawable.head_discussion).showImageOnLoading(R.drawable.head_discussion).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    @Override
    public int getCount() {
        // Reports one row for an empty list so the placeholder can fill the view; with three
        // entities it reports three.
        return list.size() == 0 ? 1 : list.size();
    }

    @Override
    public FriendEntity getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FriendEntity entity = getItem(position);
        if (entity == null) {
            // The placeholder is inflated fresh on each call and sized MATCH_PARENT in both
            // directions so it fills the list area.
            if (isNullView == 1) {
                convertView = inflater.inflate(R.layout.ptrlistview_nullcontent, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            } else if (isNullView == 2) { // 加载失败
                convertView = inflater.inflate(R.layout.ptrlistview_failloading, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            } else {
                convertView = inflater.inflate(R.layout.nullcontent, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            }
        } else {
            FriendViewHolder holder;
            // Placeholder views carry no holder tag, so a recycled placeholder is replaced by a
            // newly inflated row.
            if (convertView == null || convertView.getTag(R.id.tag_discussion_list) == null) {
                convertView = inflater.inflate(R.layout.item_friend_discussion_list, null);
                holder = new FriendViewHolder();
                holder.topic = (TextView) convertView.findViewById(R.id.topic);
                holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
                convertView.setTag(R.id.tag_discussion_list, holder);
            } else {
                holder = (FriendViewHolder) convertView.getTag(R.id.tag_discussion_list);
            }

            if (entity != null) {

                // The topic text and head both come from StringUtils helpers; this overload also
                // receives head_discussion, the same drawable the options use.
                holder.topic.setText(StringUtils.getUsername(entity));
                StringUtils.getIsNotUrl(entity.getHdurl(), entity.getHeader(), holder.headImage, options, imageLoader,
                        R.drawable.head_discussion);
            }
        }
        return convertView;
    }

    private static class FriendViewHolder {
        private TextView topic;
        private ImageView headImage;
    }

    public List<FriendEntity> getList() {
        return list;
    }

    /**
     * Replacing the list does not redraw anything; getCount and getItem read the new list on their
     * next call.
     */
    public void setList(List<FriendEntity> list) {
        this.list = list;
    }
}
