/*
 * Lists discussion entries as rows with a head image, a topic line and a checkbox, binding each
 * FriendEntity through a FriendViewHolder tagged under R.id.tag_discussion_list2. The topic uses
 * markname, then nickname, then fid, and appends the sign field in parentheses when it is present.
 * Checkbox state comes from the hosting FriendRedirectActivity's wallet flag and selectList, and
 * only entries whose type is "4" can be ticked.
 */
package com.id10000.adapter.group;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.redirect.FriendRedirectActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class GroupDiscussionAdapter extends BaseAdapter {
    private List<FriendEntity> list;
    private FriendRedirectActivity activity;
    /**
     * Built in the constructor rather than passed in, so every head image here falls back to
     * head_discussion.
     */
    protected DisplayImageOptions options;

    public GroupDiscussionAdapter(List<FriendEntity> list, FriendRedirectActivity activity) {
        this.activity = activity;
        this.list = list;
        // head_discussion covers the empty-URI, failure and loading cases. Images are cached in
        // memory and on disk and downsampled by powers of two. They are decoded as RGB_565, which
        // uses 2 bytes per pixel instead of the 4 that ARGB_8888 uses.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.head_discussion)
                .showImageOnFail(R.drawable.head_discussion)
                .showImageOnLoading(R.drawable.head_discussion).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public FriendEntity getItem(int position) {
        // Positions past the end return null, and getView then returns null for that row.
        return position < this.list.size() ? this.list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View result = null;
        FriendEntity friendEntity = getItem(position);

        if (friendEntity != null) {

            String markname = friendEntity.getMarkname();
            String nickname = friendEntity.getNickname();
            String fid = friendEntity.getFid();
            String sign = friendEntity.getSign();

            FriendViewHolder friendViewHolder;
            // A view without a holder under this key is not reused, and a new row is inflated
            // instead.
            if (convertView != null && convertView.getTag(R.id.tag_discussion_list2) != null) {
                friendViewHolder = (FriendViewHolder) convertView.getTag(R.id.tag_discussion_list2);
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_friend_discussion_list2, null);
                friendViewHolder = new FriendViewHolder();
                friendViewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                friendViewHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
                friendViewHolder.topic = (TextView) convertView.findViewById(R.id.topic);
                convertView.setTag(R.id.tag_discussion_list2, friendViewHolder);
            }
            String topic;
            if (StringUtils.isNotEmpty(markname)) {
                topic = markname;
            } else {
                if (StringUtils.isNotEmpty(nickname)) {
                    topic = nickname;
                } else {
                    topic = fid;
                }
            }

            // Wallet mode hides the checkbox instead of binding it.
            if (!activity.wallet) {

                boolean select = false;
                for (FriendEntity f : this.activity.selectList) {
                    // Only entries of type "4" can be ticked here; GroupCompanyAdapter uses the
                    // opposite test.
                    if (f.getFid().equals(friendEntity.getFid()) && "4".equals(friendEntity.getType())) {
                        select = true;
                        break;
                    }
                }

                // Both states are set explicitly because recycled rows keep their last tick.
                if (select) {
                    friendViewHolder.checkbox.setChecked(true);
                } else {
                    friendViewHolder.checkbox.setChecked(false);
                }
            } else {
                friendViewHolder.checkbox.setVisibility(View.GONE);
            }

            // Passes head_discussion as an extra argument alongside the options and the loader.
            StringUtils.getIsNotUrl(friendEntity.getHdurl(), friendEntity.getHeader(), friendViewHolder.headImage, options, ImageLoader.getInstance(),
                    R.drawable.head_discussion);

            // For example, topic "abc" with sign "12" shows "abc (12 人)", and an empty sign shows
            // just "abc".
            if (StringUtils.isNotEmpty(sign)) {
                friendViewHolder.topic.setText(topic + " (" + sign + " 人)");
            } else {
                friendViewHolder.topic.setText(topic);
            }
            result = convertView;
        }
        return result;
    }

    private class FriendViewHolder {
        private ImageView headImage;
        private TextView topic;
        private CheckBox checkbox;
    }

    public List<FriendEntity> getList() {
        return list;
    }

    public void setList(List<FriendEntity> list) {
        // Swaps the reference only; call notifyDataSetChanged so the list reads the new data.
        this.list = list;
    }
}
