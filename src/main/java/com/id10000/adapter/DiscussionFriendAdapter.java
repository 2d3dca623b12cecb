/*
 * Builds rows for a discussion group member list, mixing section header rows and member rows in
 * one ListView. An item that carries a group entity is drawn as a header showing the group name.
 * Any other item becomes a member row with a head image, a display name, an admin badge and an
 * optional selection checkbox. The two row kinds keep their holders under separate view tags, so a
 * recycled view of the wrong kind is inflated anew instead of miscast. The checkbox mode and the
 * list itself can be swapped at runtime through the setters.
 */
package com.id10000.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 讨论组 创建/编辑 设置...
 */
public class DiscussionFriendAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Compared with each member's fid so that the checkbox on that member's own row is hidden but
	 * still takes its space.
	 */
	private String uid;
	private List<DiscussionUserEntity> list;
	/**
	 * Optional names keyed by fid; a non-empty entry here wins over markname, nickname and fid.
	 */
	private Map<String,String> nameMap;
	private Context context;

	private FinalDb fd;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * When false, every checkbox is GONE; when true, the role and uid rules in getView decide
	 * visibility.
	 */
	private boolean showCheckBox = false;
	public DiscussionFriendAdapter(String uid, List<DiscussionUserEntity> list, Map<String, String> nameMap, Context context,
			FinalDb fd, DisplayImageOptions options, boolean showCheckBox) {
		this.inflater = LayoutInflater.from(context);
		this.uid = uid;
		this.list = list;
		this.nameMap = nameMap;
		this.context = context;
		this.fd = fd;
		this.options = options;
		this.showCheckBox = showCheckBox;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DiscussionUserEntity getItem(int position) {
		// Positions at or past the end yield null instead of throwing, and getView checks for that
		// before drawing.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DiscussionUserEntity entity = getItem(position);
		if (entity == null) {
			convertView = null;
		} else {
			if (entity.getGroupEntity() != null) {
				 // 群组信息
				GroupViewHolder holder;
				 // A view last used for a member row has no holder under this tag, so it is
				 // inflated again here.
				 if (convertView == null || convertView.getTag(R.id.tag_discussion_group) == null) {
					 convertView = inflater.inflate(R.layout.item_friend_discussion_group, null);
					 holder = new GroupViewHolder();
					
					 holder.fpinyinTV = (TextView) convertView.findViewById(R.id.fpinyinTV);
					
					 convertView.setTag(R.id.tag_discussion_group, holder);
				 }else{
					 holder = (GroupViewHolder) convertView.getTag(R.id.tag_discussion_group);
				 }
				 holder.fpinyinTV.setText(entity.getGroupEntity().getName());
			} else {
				String hurl = entity.getHdurl();
				String head = entity.getHeader();
				String markname = entity.getMarkname();
				String nickname = entity.getNickname();
				String fid = entity.getFid();
				FriendViewHolder holder;
				if (convertView == null || convertView.getTag(R.id.item_discussion_friend) == null) {
					convertView = inflater.inflate(R.layout.item_discussion_friend, null);
					holder = new FriendViewHolder();

					holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
					holder.friendname = (TextView) convertView.findViewById(R.id.friendname);
					holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
					holder.adminLy = (LinearLayout) convertView.findViewById(R.id.adminLy);
					convertView.setTag(R.id.item_discussion_friend, holder);
				} else {
					holder = (FriendViewHolder) convertView.getTag(R.id.item_discussion_friend);
				}
				// Any roleid other than "0", including null, shows the admin badge.
				if (!"0".equals(entity.getRoleid())) {
					holder.adminLy.setVisibility(View.VISIBLE);
				} else {
					holder.adminLy.setVisibility(View.GONE);
				}

				StringUtils.getIsNotUrl(hurl, head, holder.headImage, options, imageLoader);

				// Example: with showCheckBox true, roleid "0" and fid equal to uid give INVISIBLE,
				// roleid "0" with another fid gives VISIBLE, and roleid "1" gives GONE. The
				// checked state is restored from the entity every time because the view may be
				// recycled.
				if (showCheckBox) {
					holder.cb_select.setChecked(entity.isSelected());
					if ("0".equals(entity.getRoleid())) {
						if (fid.equals(uid)) {
							holder.cb_select.setVisibility(View.INVISIBLE);
						} else {
							holder.cb_select.setVisibility(View.VISIBLE);
						}
					} else {
						holder.cb_select.setVisibility(View.GONE);
					}
				} else {
					holder.cb_select.setVisibility(View.GONE);
				}

				
					// Name order: the nameMap entry, then markname, then nickname, then the raw
					// fid.
					if (nameMap != null && !TextUtils.isEmpty(nameMap.get(fid)))
						holder.friendname.setText(nameMap.get(fid));
					else if (StringUtils.isNotEmpty(markname))
						holder.friendname.setText(markname);
					else if (StringUtils.isNotEmpty(nickname))
						holder.friendname.setText(nickname);
					else
						holder.friendname.setText(fid);

			}
		}
		return convertView;
	}

	private class FriendViewHolder {
		private ImageView headImage;
		private TextView friendname;
		private CheckBox cb_select;
		private LinearLayout adminLy;
	}

	private class GroupViewHolder {
		private TextView fpinyinTV;
	}

	public List<DiscussionUserEntity> getList() {
		return list;
	}

	public void setList(List<DiscussionUserEntity> list) {
		this.list = list;
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	/**
	 * Rows already drawn keep their old checkbox state until the list is redrawn, for example
	 * after notifyDataSetChanged.
	 */
	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}
}
