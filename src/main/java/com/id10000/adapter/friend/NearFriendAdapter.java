/*
 * Shows nearby people in a list, or a single full-height placeholder row when the list is empty.
 * getCount reports 1 for an empty list and getItem returns null past the end. getView turns that
 * null into a placeholder chosen by isNullView: 1 for no content, 2 for a failed load, and
 * anything else for loading. Owners switch the data and the placeholder through setList and
 * setIsNullView and then refresh the list view. Real rows reuse a Holder stored under the
 * R.id.item_near_friend tag key.
 */
package com.id10000.adapter.friend;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.findfriend.entity.NearFriendEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 附近人 适配器
 */
public class NearFriendAdapter extends BaseAdapter {
    /**
     * Shared loader singleton passed to StringUtils.getIsNotUrl for each avatar.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Starts at 0, so an empty list shows the loading placeholder until the owner sets 1 or 2.
     */
    private int isNullView = 0;
    private Activity activity;
    private DisplayImageOptions options;
    private List<NearFriendEntity> list;

    public NearFriendAdapter(List<NearFriendEntity> list,
                             DisplayImageOptions options,
                             Activity activity) {
        this.list = list;
        this.activity = activity;
        this.options = options;
    }

    @Override
    public int getCount() {
        // Reports one row for an empty list so the placeholder has a slot; for example, 0 items
        // gives a count of 1 and 5 items gives 5.
        return list.size() == 0 ? 1 : list.size();
    }

    @Override
    public NearFriendEntity getItem(int position) {
        // Positions at or past the end yield null, which getView reads as the placeholder case.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NearFriendEntity item = getItem(position);
        // Placeholder views are inflated fresh on every call and carry no holder tag, so the
        // recycling check further down does not reuse one as a data row.
        if (item == null) {
            if (isNullView == 1) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_nullcontent, null);
                // Inflating with a null root drops the XML layout params, so explicit MATCH_PARENT
                // params make the placeholder fill the list; the other two placeholder branches do
                // the same.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            } else if (isNullView == 2) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_failloading, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.ptrlistview_preloading, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            }
        } else {
            Holder holder;
            // A view is reused only if it carries a Holder under this key; a recycled placeholder
            // has none and is replaced by a fresh inflate.
            if (convertView != null && convertView.getTag(R.id.item_near_friend) != null) {
                holder = (Holder) convertView.getTag(R.id.item_near_friend);
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_near_friend, null);
                holder = new Holder();
                holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                holder.ll_genderage = (LinearLayout) convertView.findViewById(R.id.ll_genderage);
                holder.iv_gender = (ImageView) convertView.findViewById(R.id.iv_gender);
                holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
                holder.tv_coname = (TextView) convertView.findViewById(R.id.tv_coname);
                holder.tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);
                convertView.setTag(R.id.item_near_friend, holder);
            }
            holder.tv_name.setText(item.getNickname());
            StringUtils.getIsNotUrl(item.getHdurl(), item.getHeader(), holder.iv_head, options, imageLoader);
            holder.tv_address.setText(item.getAddress());
            if (item.getGender() == 1) {
                holder.ll_genderage.setBackgroundResource(R.drawable.recommend_boy_bg);
                holder.iv_gender.setImageResource(R.drawable.icon_boy2);
            } else {
                holder.ll_genderage.setBackgroundResource(R.drawable.recommend_girl_bg);
                holder.iv_gender.setImageResource(R.drawable.icon_girl2);
            }
            // An age of 0 hides the age text while the gender icon stays. VISIBLE is restored for
            // non-zero ages because rows are recycled.
            if (item.getAge() == 0) {
                holder.tv_age.setVisibility(View.GONE);
            } else {
                holder.tv_age.setText(item.getAge() + "");
                holder.tv_age.setVisibility(View.VISIBLE);
            }
            // The company name is shown only when StringUtils.isNotEmpty accepts it. Otherwise it
            // is hidden, so a recycled row does not keep the previous person's company.
            if (StringUtils.isNotEmpty(item.getConame())) {
                holder.tv_coname.setText(item.getConame());
                holder.tv_coname.setVisibility(View.VISIBLE);
            } else {
                holder.tv_coname.setVisibility(View.GONE);
            }
            holder.tv_sign.setText(item.getSign());
        }
        return convertView;
    }

    private static class Holder {
        private ImageView iv_head;
        private TextView tv_name;
        private TextView tv_address;
        private ImageView iv_gender;
        private TextView tv_age;
        private LinearLayout ll_genderage;
        private TextView tv_coname;
        private TextView tv_sign;
    }

    /**
     * Returns the live list; changes made through it show after notifyDataSetChanged.
     */
    public List<NearFriendEntity> getList() {
        return list;
    }


    /**
     * Only swaps the reference; the list view picks up the new list after notifyDataSetChanged.
     */
    public void setList(List<NearFriendEntity> list) {
        this.list = list;
    }

    public int getIsNullView() {
        return isNullView;
    }

    /**
     * Pass 1 or 2 to pick the empty-list placeholder; the value only matters while the list is
     * empty.
     */
    public void setIsNullView(int isNullView) {
        this.isNullView = isNullView;
    }
}
