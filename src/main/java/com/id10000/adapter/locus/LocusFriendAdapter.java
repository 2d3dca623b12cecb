/*
 * Backs the friend picker in LocusFriendActivity, where each FriendEntity becomes one of three
 * rows. An entity with id -1 becomes a search field that opens the activity's search dialog when
 * focused. One holding a group entity becomes a discussion group row showing the group name. Any
 * other becomes a friend row with avatar, name and checkbox. Checkbox state comes from a map keyed
 * by fid that the adapter shares with its caller and never writes, so selections made elsewhere
 * show on the next redraw.
 */
package com.id10000.adapter.locus;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.locus.LocusFriendActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class LocusFriendAdapter extends BaseAdapter {

    private List<FriendEntity> list;
    private LocusFriendActivity activity;
    private DisplayImageOptions options;
    /**
     * Keyed by friend fid; true means checked. The caller's map and this field are the same
     * object.
     */
    private Map<String, Boolean> checkboxMap;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public LocusFriendAdapter(List<FriendEntity> list, LocusFriendActivity activity,
                              FinalDb fd, DisplayImageOptions options, Map<String, Boolean> checkboxMap) {
        this.list = list;
        this.activity = activity;
        this.options = options;
        this.checkboxMap = checkboxMap;
    }

    @Override
    public int getCount() {
        return list.size();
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
        FriendEntity friendEntity = getItem(position);

        if (friendEntity != null) {
            // The search row is built in code on every call and never gets a holder tag, so any
            // convertView passed in is discarded and this row is never reused as another kind.
            if (friendEntity.getId() == -1) {// 当前item为搜索布局
                convertView = new LinearLayout(activity);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                EditText ed = new EditText(activity);
                ed.setLayoutParams(lp);
                ed.setBackgroundResource(R.drawable.icon_search);
                ed.setHint(R.string.redirect_search_hint);
                ed.setHintTextColor(activity.getResources().getColor(R.color.search_color));
                ed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View arg0, boolean arg1) {
                        // Focus is cleared at once so the field never keeps it, and the next tap
                        // focuses it again and reopens the dialog.
                        if (arg1 == true) {
                            arg0.clearFocus();
                            activity.createSearchDialog();
                        }
                    }
                });
                // Ten density-independent pixels on each side; with density 2.0 that is 20 px.
                convertView.setPadding((int) (10 * activity.density), (int) (10 * activity.density),
                        (int) (10 * activity.density), (int) (10 * activity.density));
                ((LinearLayout) convertView).addView(ed);
            } else if (friendEntity.getGroupEntity() != null) {//当前item为讨论组布局
                GroupViewHolder groupViewHolder = null;
                // Each row kind checks its own tag key, so a recycled view of another kind fails
                // the check and a fresh layout is inflated.
                if (convertView == null || convertView.getTag(R.id.tag_discussion_group) == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_friend_discussion_group, null);
                    groupViewHolder = new GroupViewHolder();

                    groupViewHolder.fpinyinTV = (TextView) convertView.findViewById(R.id.fpinyinTV);

                    convertView.setTag(R.id.tag_discussion_group, groupViewHolder);
                } else {
                    groupViewHolder = (GroupViewHolder) convertView.getTag(R.id.tag_discussion_group);
                }

                groupViewHolder.fpinyinTV.setText(friendEntity.getGroupEntity().getName());
            } else {//当前item为好友布局
                String hurl = friendEntity.getHdurl();
                String head = friendEntity.getHeader();

                FriendViewHolder friendViewHolder;
                String fid = friendEntity.getFid();

                if (convertView == null || convertView.getTag(R.id.item_locus_friend) == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_locus_friend, null);
                    friendViewHolder = new FriendViewHolder();

                    friendViewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                    friendViewHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
                    friendViewHolder.friendname = (TextView) convertView.findViewById(R.id.friendname);

                    convertView.setTag(R.id.item_locus_friend, friendViewHolder);
                } else {
                    friendViewHolder = (FriendViewHolder) convertView.getTag(R.id.item_locus_friend);
                }

                // Fids present in the map set the checkbox from the map. A fid missing from the map
                // leaves the box unchecked.
                if (getCheckboxMap().containsKey(fid)) {
                    if (getCheckboxMap().get(fid)) {
                        friendViewHolder.checkbox.setChecked(true);
                    } else {
                        friendViewHolder.checkbox.setChecked(false);
                    }
                } else {
                    friendViewHolder.checkbox.setChecked(false);
                }

                // StringUtils.getIsNotUrl gets both the avatar URL and the header value, along
                // with the shared ImageLoader and options, to fill the head image.
                StringUtils.getIsNotUrl(hurl, head, friendViewHolder.headImage, options, imageLoader);
                friendViewHolder.friendname.setText(StringUtils.getUsername(friendEntity));
            }
        }

        // For a null entity, convertView is returned as passed, which may be null.
        return convertView;
    }

    private class GroupViewHolder {
        private TextView fpinyinTV;// 讨论组名
    }

    private class FriendViewHolder {
        private ImageView headImage;// 头像
        private TextView friendname;// 用户名
        private CheckBox checkbox;
    }

    public List<FriendEntity> getList() {
        return list;
    }

    public void setList(List<FriendEntity> list) {
        this.list = list;
    }

    /**
     * Returns the shared map itself; getView reads it through this getter, so a map passed to
     * setCheckboxMap takes effect on the next redraw.
     */
    public Map<String, Boolean> getCheckboxMap() {
        return checkboxMap;
    }

    public void setCheckboxMap(Map<String, Boolean> checkboxMap) {
        this.checkboxMap = checkboxMap;
    }

}
