/*
 * Binds the candidates of a member-selection screen, with the same placeholder row and the same
 * header/friend split as a search list. A friend row is marked "已选择" when activity.selectList
 * holds an entity with the same fid and type, and its avatar layer reflects the online state. Its
 * id is hidden for type2 "4" and for rows at or after the "群组" header, whose position showPosition
 * tracks. getView updates that position when the header binds, and setList and setSearchString
 * recompute it by scanning the list.
 */
package com.id10000.adapter.service;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.id10000.ui.service.MemberSelectActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 群成员adapter
 */
public class FriendListAdapter2 extends BaseAdapter {

    private List<FriendEntity> list;

    /**
     * Supplies selectList, resources and the inflater context; it is read on every bind.
     */
    private MemberSelectActivity activity;

    /**
     * Resolved once in the constructor from tab_selected_color.
     */
    private int selectColor;

    private String searchString;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Placeholder avatar head_default for loading, empty and failed images, with memory and disk
     * caching and RGB_565 decoding.
     */
    protected DisplayImageOptions options;

    /** 是否是空View 1：是 2：加载失败 其他：正在加载 */
    public int isNullView = 0;

    public FriendListAdapter2(List<FriendEntity> list, String searchString,
                              MemberSelectActivity activity) {

        this.activity = activity;

        this.list = list;
        this.searchString = searchString;
        this.activity = activity;

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default)
                .showImageOnLoading(R.drawable.head_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        selectColor = activity.getResources().getColor(R.color.tab_selected_color);

    }

    public int getCount() {

        // An empty list still reports one row, so the placeholder chosen by isNullView is drawn.
        return list.size() == 0 ? 1 : list.size();
    }

    public FriendEntity getItem(int position) {
        // Returns null past the end, which routes getView to the placeholder branch.
        return position < list.size() ? list.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Position of the "群组" header row. Rows at or after it show no fid. The start value 100000
     * stays above any position until that header is bound or found. It changes in getView when that
     * header binds, and is looked up again from the list when setList or setSearchString is called.
     */
    private int showPosition = 100000;

    /**
     * Resets to the sentinel, then takes the index of the first group entity named "群组". For
     * example, the list [header "A", friend, header "群组", friend] gives 2, so row 3 hides its id.
     * If the list is null or has no such header, the sentinel stays.
     */
    private void resetShowPosition() {
        showPosition = 100000;
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            FriendEntity f = list.get(i);
            if (f != null && f.getGroupEntity() != null && "群组".equals(f.getGroupEntity().getName())) {
                showPosition = i;
                break;
            }
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        FriendEntity mFriendEntity = getItem(position);

        // Placeholder views are inflated each time and carry no holder tag, so they are never
        // reused as friend or header rows.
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
            int isonline = mFriendEntity.getIsonline();
            String type2 = mFriendEntity.getType2();

            // Friend rows and header rows keep their holders under separate tag keys; a recycled
            // view of the other kind has null under this key and is replaced by a fresh inflate.
            if (mFriendEntity.getGroupEntity() == null) {

                ViewHolder viewHolder;

                if (convertView != null
                        && convertView.getTag(R.id.tag_friend_search) != null) {

                    viewHolder = (ViewHolder) convertView.getTag(R.id.tag_friend_search);

                } else {
                    convertView = LayoutInflater.from(activity).inflate(
                            R.layout.item_friend, null);
                    viewHolder = new ViewHolder();
                    viewHolder.headImage = (ImageView) convertView
                            .findViewById(R.id.headImage);
                    viewHolder.layerImage = (ImageView) convertView
                            .findViewById(R.id.layerImage);
                    viewHolder.friendname = (TextView) convertView
                            .findViewById(R.id.friendname);
                    viewHolder.friendId = (TextView) convertView.findViewById(R.id.friendId);


                    viewHolder.desc_tv = (TextView) convertView
                            .findViewById(R.id.desc_tv);

                    convertView.setTag(R.id.tag_friend_search, viewHolder);
                }

                boolean select = false;

                // Linear scan of the activity's selection on every bind; a match needs both fid
                // and type to be equal.
                for (FriendEntity f : activity.selectList) {
                    if (f.getFid().equals(mFriendEntity.getFid()) && f.getType().equals(mFriendEntity.getType())) {
                        select = true;
                        break;
                    }
                }

                // The label is set in both cases because a recycled row may still show the
                // previous entity's mark.
                if (select) {
                    viewHolder.desc_tv.setText("已选择");
                } else {
                    viewHolder.desc_tv.setText("");
                }

                StringUtils.getIsNotUrl(hdurl, head, viewHolder.headImage, options, imageLoader);

                String name = "";

                // Same name rules as the search adapter, plus type2 "4", which shows the markname
                // or else the fid. Any other type2 leaves the name empty.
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


                    if ("4".equals(type2)) {
                        if (StringUtils.isNotEmpty(markname)) {
                            name = markname;
                        } else {
                            name = fid;
                        }
                    }
                } else {
                    // With no fid match, the description or markname is shown with the nickname in
                    // brackets, for example "Sales(Ann)"; otherwise the nickname, then the fid.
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

                viewHolder.friendname.setText(name);

                // The name is matched without regard to case, and the span starts at the
                // lower-cased index and runs for searchString's length.
                if (StringUtils.isNotEmpty(searchString) && name.toLowerCase().indexOf(searchString.toLowerCase()) != -1) {
                    SpannableStringBuilder style = new SpannableStringBuilder(name);
                    style.setSpan(new ForegroundColorSpan(selectColor),
                            name.toLowerCase().indexOf(searchString.toLowerCase()),
                            name.toLowerCase().indexOf(searchString.toLowerCase()) + searchString.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    viewHolder.friendname.setText(style);
                }

                // The id is blanked for type2 "4" or from the header position on. For example,
                // with showPosition 5, row 7 shows no id and row 3 shows it.
                if ("4".equals(type2)||showPosition<=position) {
                    viewHolder.friendId.setText("");
                } else {
                    viewHolder.friendId.setText(fid);

                    // The fid highlight is case-sensitive and only applies when the id is shown.
                    if (StringUtils.isNotEmpty(searchString) && fid.indexOf(searchString) != -1) {
                        SpannableStringBuilder style = new SpannableStringBuilder(fid);
                        style.setSpan(new ForegroundColorSpan(selectColor),
                                fid.indexOf(searchString),
                                fid.indexOf(searchString) + searchString.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        viewHolder.friendId.setText(style);
                    }
                }


                // isonline values 6 and 7 select layer_head_off_btn; every other value selects
                // layer_head_btn. It is set on each bind so recycled rows don't keep the old
                // layer.
                if (6 == isonline || 7 == isonline) {
                    viewHolder.layerImage
                            .setBackgroundResource(R.drawable.layer_head_off_btn);
                } else {
                    viewHolder.layerImage
                            .setBackgroundResource(R.drawable.layer_head_btn);
                }

            } else {

                GroupViewHolder groupViewHolder;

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

                // Binding the "群组" header records its row, so later friend rows at greater
                // positions hide their ids.
                if (name.equals("群组")) {
                    showPosition = position;
                }

                groupViewHolder.fpinyinTV.setText(name);
            }

        }

        return convertView;
    }

    /**
     * Holder for header rows under tag_discussion_group.
     */
    private class GroupViewHolder {


        private TextView fpinyinTV;

    }

    /**
     * Holder for friend rows under tag_friend_search, including the selection label desc_tv.
     */
    private class ViewHolder {

        private ImageView headImage;

        private ImageView layerImage;

        private TextView friendname;

        private TextView friendId;

        private TextView desc_tv;

    }

    public List<FriendEntity> getList() {
        return list;
    }

    /**
     * Replacing the list recomputes showPosition, because the header's index may differ in the new
     * data.
     */
    public void setList(List<FriendEntity> list) {
        this.list = list;
        resetShowPosition();
    }

    public String getSearchString() {
        return searchString;
    }

    /**
     * Also recomputes showPosition from the current list, so a header position left from an
     * earlier binding is cleared.
     */
    public void setSearchString(String searchString) {
        this.searchString = searchString;
        resetShowPosition();
    }

}
