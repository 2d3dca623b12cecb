/*
 * Binds member search results to a list, one row per entry. A row is either a group header, when
 * the entity has a group, or a friend row with a checkbox, an avatar, a display name and an id,
 * and the search text is coloured in the name and the id. An empty list yields a single
 * placeholder row whose layout depends on isNullView. Checkbox states are read from the caller's
 * checkboxMap, keyed by fid, and their visibility from activity.max. setList and setSearchString
 * only assign fields, so the caller must refresh the list view before new data shows.
 */
package com.id10000.adapter.search;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.service.MemberActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

/**
 * 群成员adapter
 */
public class MemberSAdapter extends BaseAdapter {

    /**
     * Backing rows; an empty list makes getCount report one placeholder row instead of zero.
     */
    private List<FriendEntity> list;

    /**
     * The map belongs to the caller; the constructor keeps the same reference, so entries the
     * caller changes show on the next bind. It is only read here.
     */
    private Map<String, Boolean> checkboxMap;

    private MemberActivity activity;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Shows head_default while an avatar loads, when the URI is empty and when loading fails, and
     * caches images in memory and on disk as RGB_565 bitmaps.
     */
    protected DisplayImageOptions options;

    /**
     * Highlight colour, read once from resources in the constructor and used for every matched
     * span.
     */
    private int selectColor;

    private String searchString;

    /**
     * Only consulted for the placeholder row: 1 selects the empty-content layout, 2 the
     * load-failure layout, and any other value the loading layout.
     */
    public int isNullView = 0;

    /**
     * The uids argument is accepted but not stored or read.
     */
    public MemberSAdapter(List<FriendEntity> list, String searchString, Map<String, Boolean> checkboxMap, String uids, MemberActivity activity) {
        this.list = list;
        this.searchString = searchString;
        this.checkboxMap = checkboxMap;
        this.activity = activity;

        selectColor = activity.getResources().getColor(R.color.tab_selected_color);

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default)
                .showImageOnLoading(R.drawable.head_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public int getCount() {

        // For example, an empty list gives 1, and getItem(0) then returns null, which makes
        // getView draw the placeholder.
        return list.size() == 0 ? 1 : list.size();
    }

    public FriendEntity getItem(int position) {

        // Positions at or past the end return null instead of throwing; this is how the
        // placeholder row is detected.
        return position < list.size() ? list.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("DefaultLocale")
    public View getView(final int position, View convertView, ViewGroup parent) {

        FriendEntity mFriendEntity = getItem(position);

        // Placeholder views are inflated fresh on each bind, get no holder tag and fill the list
        // with MATCH_PARENT params.
        if (mFriendEntity == null) {
            if (isNullView == 1) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_nullcontent, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            } else if (isNullView == 2) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_failloading, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_preloading, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            }
        } else {

            String description = mFriendEntity.getDescription();
            String markname = mFriendEntity.getMarkname();
            String nickname = mFriendEntity.getNickname();
            String fid = mFriendEntity.getFid();
            String head = mFriendEntity.getHeader();
            String hdurl = mFriendEntity.getHdurl();
            String type2 = mFriendEntity.getType2();

            if (mFriendEntity.getGroupEntity() != null) {

                GroupViewHolder groupViewHolder;

                // The two row kinds store their holders under different tag keys. A recycled view
                // of the other kind, or a placeholder, has null under this key, so a new view is
                // inflated instead of casting the wrong holder.
                if (convertView != null
                        && convertView.getTag(R.id.tag_discussion_group) != null) {

                    groupViewHolder = (GroupViewHolder) convertView.getTag(R.id.tag_discussion_group);

                } else {
                    convertView = LayoutInflater.from(activity).inflate(
                            R.layout.item_friend_discussion_group, null);
                    groupViewHolder = new GroupViewHolder();
                    groupViewHolder.fpinyinTV = (TextView) convertView
                            .findViewById(R.id.fpinyinTV);

                    convertView.setTag(R.id.tag_discussion_group, groupViewHolder);

                }

                String name = mFriendEntity.getGroupEntity().getName();

                groupViewHolder.fpinyinTV.setText(name);

            } else {

                ViewHolder viewHolder;

                if (convertView != null
                        && convertView.getTag(R.id.tag_friend_search) != null) {

                    viewHolder = (ViewHolder) convertView.getTag(R.id.tag_friend_search);

                } else {
                    convertView = LayoutInflater.from(activity).inflate(
                            R.layout.item_friend, null);
                    viewHolder = new ViewHolder();
                    viewHolder.checkbox = (CheckBox) convertView
                            .findViewById(R.id.checkbox);
                    viewHolder.headImage = (ImageView) convertView
                            .findViewById(R.id.headImage);
                    viewHolder.friendname = (TextView) convertView
                            .findViewById(R.id.friendname);
                    viewHolder.friendId = (TextView) convertView.findViewById(R.id.friendId);

                    viewHolder.checkbox.setVisibility(View.VISIBLE);

                    convertView.setTag(R.id.tag_friend_search, viewHolder);


                }

                // Visibility and checked state are set on every bind because a recycled row keeps
                // whatever the previous entity left.
                if (activity.max == 1) {
                    viewHolder.checkbox.setVisibility(View.GONE);
                } else {
                    viewHolder.checkbox.setVisibility(View.VISIBLE);

                    // A missing key and a false value both leave the box unchecked.
                    if (checkboxMap.containsKey(fid)) {
                        if (checkboxMap.get(fid)) {
                            viewHolder.checkbox.setChecked(true);
                        } else {
                            viewHolder.checkbox.setChecked(false);
                        }
                    } else {
                        viewHolder.checkbox.setChecked(false);
                    }
                }

                // Avatar loading is delegated to StringUtils with both the hdurl and header
                // values.
                StringUtils.getIsNotUrl(hdurl, head, viewHolder.headImage, options, imageLoader);

                String name = "";

                // When the search text occurs in the fid, the name depends on type2. For "1" it is
                // the markname, then the nickname, then the fid; for "2" it is the description,
                // then the nickname, then the fid. For any other type2 the name stays empty.
                if (fid.indexOf(searchString) != -1) {
                    if ("1".equals(type2)) {
                        if (StringUtils.isNotEmpty(markname)) {
                            name = markname;
                        } else if (StringUtils.isNotEmpty(nickname)) {
                            name = nickname;
                        } else {
                            name = fid;
                        }
                    }


                    if ("2".equals(type2)) {
                        if (StringUtils.isNotEmpty(description)) {
                            name = description;
                        } else if (StringUtils.isNotEmpty(nickname)) {
                            name = nickname;
                        } else {
                            name = fid;
                        }
                    }
                } else {
                    // Otherwise the description or the markname is shown with the nickname in
                    // brackets. For example, markname "Tom" and nickname "Tommy" give
                    // "Tom(Tommy)".
                    if (StringUtils.isNotEmpty(description)) {
                        name = description;
                        if (StringUtils.isNotEmpty(nickname)) {
                            name += "(" + nickname + ")";
                        }
                    } else if (StringUtils.isNotEmpty(markname)) {
                        name = markname;
                        if (StringUtils.isNotEmpty(nickname)) {
                            name += "(" + nickname + ")";
                        }
                    } else if (StringUtils.isNotEmpty(nickname)) {
                        name = nickname;
                    } else {
                        name = fid;
                    }

                }

                // Plain text is set first so that a recycled row loses an old highlight when this
                // name has no match.
                viewHolder.friendname.setText(name);

                // The name match ignores case. For example, name "Tom(Tommy)" and search "TOMMY"
                // give index 4, so characters 4 to 9 are coloured. SPAN_EXCLUSIVE_INCLUSIVE lets
                // text inserted at the span end take the colour.
                if (StringUtils.isNotEmpty(searchString) && name.toLowerCase().indexOf(searchString.toLowerCase()) != -1) {
                    SpannableStringBuilder style = new SpannableStringBuilder(name);
                    style.setSpan(new ForegroundColorSpan(selectColor),
                            name.toLowerCase().indexOf(searchString.toLowerCase()),
                            name.toLowerCase().indexOf(searchString.toLowerCase()) + searchString.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    viewHolder.friendname.setText(style);
                }


                viewHolder.friendId.setText(fid);


                // Unlike the name, the fid match is case-sensitive.
                if (StringUtils.isNotEmpty(searchString) && fid.indexOf(searchString) != -1) {
                    SpannableStringBuilder style = new SpannableStringBuilder(fid);
                    style.setSpan(new ForegroundColorSpan(selectColor),
                            fid.indexOf(searchString),
                            fid.indexOf(searchString) + searchString.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    viewHolder.friendId.setText(style);
                }
            }
        }

        return convertView;
    }

    /**
     * Holder for group header rows, stored under tag_discussion_group.
     */
    private class GroupViewHolder {


        private TextView fpinyinTV;

    }

    /**
     * Holder for friend rows, stored under tag_friend_search.
     */
    private class ViewHolder {

        private TextView friendname;

        private CheckBox checkbox;

        private ImageView headImage;

        private TextView friendId;

    }

    public List<FriendEntity> getList() {
        return list;
    }

    public void setList(List<FriendEntity> list) {
        this.list = list;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

}
