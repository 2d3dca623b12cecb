/*
 * Builds rows for a friend picker from a list of FriendEntity. An entity with id -1 becomes a
 * search box, an entity carrying a group entity becomes a header showing the group name, and any
 * other entity becomes a friend row with an avatar, a name and a check mark. Friend rows whose fid
 * appears in the comma-separated uids string show the im_checkbox view instead of the checkbox.
 * Other friend rows take their check state from checkboxMap, which the caller shares and can swap
 * through the getter and setter.
 */
package com.id10000.adapter;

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
import com.id10000.ui.FriendDiscussionActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class DiscussionAdapter extends BaseAdapter
{
    private List<FriendEntity> list;
    private FriendDiscussionActivity activity;
    private DisplayImageOptions options;
    private Map<String, Boolean> checkboxMap;
    /**
     * Defaults to an empty array, so when no uids are given the membership loop in getView runs
     * zero times and no row is marked.
     */
    private String[] uids = {};
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public DiscussionAdapter(List<FriendEntity> list, FriendDiscussionActivity activity, FinalDb fd,
                             DisplayImageOptions options, Map<String, Boolean> checkboxMap, String uids)
    {
        super();
        this.list = list;
        this.activity = activity;
        this.options = options;
        this.checkboxMap = checkboxMap;
        // For example, "12,34" becomes {"12","34"}; a string that StringUtils.isNotEmpty rejects
        // keeps the empty array.
        if (StringUtils.isNotEmpty(uids))
        {
            this.uids = uids.split(",");
        }
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public FriendEntity getItem(int position)
    {
        // Positions at or past the end yield null, and getView then returns convertView unchanged.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FriendEntity friendEntity = getItem(position);
        if (friendEntity != null)
        {
            // The search row is a new LinearLayout on every call and carries no tag, so it is
            // never picked up as a recycled group or friend view.
            if (friendEntity.getId() == -1)
            {
                convertView = new LinearLayout(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                EditText ed = new EditText(activity);
                ed.setLayoutParams(lp);
                ed.setBackgroundResource(R.drawable.icon_search);
                ed.setHint(R.string.redirect_search_hint);
                ed.setHintTextColor(activity.getResources().getColor(R.color.search_color));
                ed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                ed.setOnFocusChangeListener(new View.OnFocusChangeListener()
                {

                    @Override
                    public void onFocusChange(View arg0, boolean arg1)
                    {
                        // Gaining focus immediately gives it up again and opens the activity's
                        // search dialog, so searching happens in the dialog rather than in this
                        // field.
                        if (arg1)
                        {
                            arg0.clearFocus();
                            activity.createSearchDialog();
                        }
                    }
                });
                // Applies 10 dp of padding on each side, converted with the activity's density:
                // with density 2.0 that is 20 px.
                convertView.setPadding((int) (10 * activity.density), (int) (10 * activity.density),
                        (int) (10 * activity.density), (int) (10 * activity.density));
                ((LinearLayout) convertView).addView(ed);
            }
            else
            {
                if (friendEntity.getGroupEntity() != null)
                {
                    GroupViewHolder groupViewHolder;
                    // Group and friend rows use separate tag keys, so a recycled view of the other
                    // kind is inflated over rather than reused.
                    if ((convertView == null) || (convertView.getTag(R.id.tag_discussion_group) == null))
                    {
                        convertView = LayoutInflater.from(activity)
                                .inflate(R.layout.item_friend_discussion_group, null);
                        groupViewHolder = new GroupViewHolder();
                        groupViewHolder.fpinyinTV = (TextView) convertView.findViewById(R.id.fpinyinTV);
                        convertView.setTag(R.id.tag_discussion_group, groupViewHolder);
                    }
                    else
                    {
                        groupViewHolder = (GroupViewHolder) convertView.getTag(R.id.tag_discussion_group);
                    }
                    groupViewHolder.fpinyinTV.setText(friendEntity.getGroupEntity().getName());
                }
                else
                {
                    String hurl = friendEntity.getHdurl();
                    String head = friendEntity.getHeader();
                    String fid = friendEntity.getFid();
                    FriendViewHolder friendViewHolder;
                    if ((convertView == null) || (convertView.getTag(R.id.tag_discussion_friend) == null))
                    {
                        convertView = LayoutInflater.from(activity).inflate(R.layout.item_friend_discussion_friend,
                                null);
                        friendViewHolder = new FriendViewHolder();
                        friendViewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                        friendViewHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
                        friendViewHolder.friendname = (TextView) convertView.findViewById(R.id.friendname);
                        friendViewHolder.im_checkbox = (LinearLayout) convertView.findViewById(R.id.im_checkbox);
                        convertView.setTag(R.id.tag_discussion_friend, friendViewHolder);
                    }
                    else
                    {
                        friendViewHolder = (FriendViewHolder) convertView.getTag(R.id.tag_discussion_friend);
                    }
                    int ischeck = 0;
                    // Counts how many listed uids equal this friend's fid. Only whether the count
                    // is above zero matters, so duplicate ids change nothing.
                    for (String uid : uids)
                    {
                        if (fid.equals(uid))
                        {
                            ischeck++;
                        }
                    }
                    if (ischeck > 0)
                    {
                        friendViewHolder.im_checkbox.setVisibility(View.VISIBLE);
                        friendViewHolder.checkbox.setVisibility(View.GONE);
                    }
                    else
                    {
                        friendViewHolder.im_checkbox.setVisibility(View.GONE);
                        friendViewHolder.checkbox.setVisibility(View.VISIBLE);
                    }
                    // Only fids present in the map set the checked state; for any other fid the
                    // checkbox keeps whatever state it already had.
                    if (getCheckboxMap().containsKey(fid))
                    {
                        if (getCheckboxMap().get(fid))
                        {
                            friendViewHolder.checkbox.setChecked(true);
                        }
                        else
                        {
                            friendViewHolder.checkbox.setChecked(false);
                        }
                    }
                    StringUtils.getIsNotUrl(hurl, head, friendViewHolder.headImage, options, imageLoader);
                    friendViewHolder.friendname.setText(StringUtils.getUsername(friendEntity));
                }
            }
        }
        return convertView;
    }

    private class GroupViewHolder
    {
        private TextView fpinyinTV;
    }

    private class FriendViewHolder
    {
        private ImageView headImage;
        private CheckBox checkbox;
        private LinearLayout im_checkbox;
        private TextView friendname;
    }

    public List<FriendEntity> getList()
    {
        return list;
    }

    public void setList(List<FriendEntity> list)
    {
        this.list = list;
    }

    public Map<String, Boolean> getCheckboxMap()
    {
        return checkboxMap;
    }

    public void setCheckboxMap(Map<String, Boolean> checkboxMap)
    {
        this.checkboxMap = checkboxMap;
    }

}
