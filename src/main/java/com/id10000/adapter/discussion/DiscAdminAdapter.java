/*
 * Adapts a list of discussion users into an admin-management list where each entry is either a
 * group heading or a member row. getView picks the row type by whether the entity carries a group
 * entity. It reuses a recycled view only when that view holds the matching holder tag, and
 * otherwise inflates that type's layout. Member rows show a role badge, an avatar, a display name
 * and, when showCheckBox is on, a selection box limited to ordinary members other than the current
 * user uid. The setters swap the list or the checkbox flag without refreshing the view.
 */
package com.id10000.adapter.discussion;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.DiscussionUserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 群讨论组聊天详情朋友adapter
 *
 */
public class DiscAdminAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private String uid;

	private List<DiscussionUserEntity> list;

	private FinalDb fd;

	private DisplayImageOptions options;

	private Map<String, String> nameMap;

	private Context context;

	/**
	 * Shared loader singleton handed to StringUtils.getIsNotUrl for each member row's avatar.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Read on every getView call, so a change through setShowCheckBox shows at the next redraw.
	 */
	private boolean showCheckBox = false;

	public DiscAdminAdapter(String uid, List<DiscussionUserEntity> list, Map<String, String> map, Context context, FinalDb fd, DisplayImageOptions options, boolean showCheckBox) {
		this.inflater = LayoutInflater.from(context);
		this.uid = uid;
		this.list = list;
		this.nameMap = map;
		this.context = context;
		this.fd = fd;
		this.options = options;
		this.showCheckBox = showCheckBox;
	}

	public int getCount() {
		return list.size();
	}

	public DiscussionUserEntity getItem(int position) {
		// A position at or past the end gives null instead of throwing, and getView then returns
		// null. A negative position still throws from List.get.
		return position < list.size() ? list.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscussionUserEntity entity = getItem(position);
		if(entity == null) return null;

		if(entity.getGroupEntity() != null){ // 分组

			GroupViewHolder holder;
			// Two tag keys keep the two holder types apart. A recycled member view has no group
			// tag, so it is not reused here and a fresh group layout is inflated; the member
			// branch checks its own key the same way.
			if (convertView == null || convertView.getTag(R.id.tag_discussion_group) == null) {
				convertView = inflater.inflate(R.layout.item_friend_discussion_group, null);
				holder = new GroupViewHolder();
				holder.fpinyinTV = (TextView) convertView.findViewById(R.id.fpinyinTV);
				convertView.setTag(R.id.tag_discussion_group, holder);
			}else{
				holder = (GroupViewHolder) convertView.getTag(R.id.tag_discussion_group);
			}

			holder.fpinyinTV.setText(entity.getGroupEntity().getName());

		}else{ // 朋友

			String hurl = entity.getHdurl();
			String head = entity.getHeader();
			String markname = entity.getMarkname();
			String nickname = entity.getNickname();
			String fid = entity.getFid();

			FriendViewHolder holder;
			if (convertView == null  || convertView.getTag(R.id.item_discussion_people) == null) {
				convertView = inflater.inflate(R.layout.item_disc_admin, null);
				holder = new FriendViewHolder();
				holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
				holder.friendname = (TextView) convertView.findViewById(R.id.friendname);
				holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
				holder.iv_admin = (ImageView) convertView.findViewById(R.id.iv_admin);
				convertView.setTag(R.id.item_discussion_people, holder);
			}else{
				holder = (FriendViewHolder) convertView.getTag(R.id.item_discussion_people);
			}

			// Every branch sets the badge visibility because a recycled row keeps the previous
			// member's state. Roles "2" and "1" get different badges; any other role, or null,
			// hides it.
			if("2".equals(entity.getRoleid())){
				holder.iv_admin.setImageResource(R.drawable.icon_disadmin2);
				holder.iv_admin.setVisibility(View.VISIBLE);
			}else if("1".equals(entity.getRoleid())){
				holder.iv_admin.setImageResource(R.drawable.icon_disadmin1);
				holder.iv_admin.setVisibility(View.VISIBLE);
			}else{
				holder.iv_admin.setVisibility(View.GONE);
			}

			// 设置图像
			StringUtils.getIsNotUrl(hurl, head, holder.headImage, options, imageLoader);

			// 设置checkbox
			if(showCheckBox){
				holder.cb_select.setChecked(entity.isSelected());
				// Only role "0" can be ticked. The current user's own row is INVISIBLE, which
				// keeps its space so names stay aligned, while rows with any other role are GONE.
				// fid must be non-null here because equals is called on it.
				if("0".equals(entity.getRoleid())){
					if(fid.equals(uid)){
						holder.cb_select.setVisibility(View.INVISIBLE);
					}else{
						holder.cb_select.setVisibility(View.VISIBLE);
					}
				}else{
					holder.cb_select.setVisibility(View.GONE);
				}
			}else{
				holder.cb_select.setVisibility(View.GONE);
			}

			// 设置名字
			if (nameMap != null && !TextUtils.isEmpty(nameMap.get(fid))) {
				holder.friendname.setText(nameMap.get(fid));
			} else if (StringUtils.isNotEmpty(markname)) {
				holder.friendname.setText(markname);
			} else if (StringUtils.isNotEmpty(nickname)) {
				holder.friendname.setText(nickname);
			} else {
				holder.friendname.setText(fid);
			}

		}
		return convertView;
	}

	public List<DiscussionUserEntity> getList() {
		return list;
	}

	/**
	 * Only swaps the reference; notifyDataSetChanged is needed for the list to redraw.
	 */
	public void setList(List<DiscussionUserEntity> list) {
		this.list = list;
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	private class FriendViewHolder{

		private ImageView headImage;

		private TextView friendname;

		private CheckBox cb_select;

		private ImageView iv_admin;
	}


	private class GroupViewHolder{

		private TextView fpinyinTV;
	}

}
