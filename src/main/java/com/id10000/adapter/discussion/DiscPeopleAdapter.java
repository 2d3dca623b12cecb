/*
 * Adapts a spelling-sorted list of discussion members into rows with an alphabet header, role
 * badge, mute icon, avatar, name and optional selection box. getView takes each row's section from
 * the upper-cased first character of its spelling. It shows the header only on the first row of
 * that section, as found by getPositionForSection, so rows must already be grouped by that
 * character for each header to appear once. Which rows can be ticked depends on the row's role,
 * the viewer's own roleid and the uid that marks the viewer's own row.
 */
package com.id10000.adapter.discussion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.DiscussionUserEntity;
import com.id10000.frame.common.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 群讨论组聊天详情朋友adapter
 *
 */
public class DiscPeopleAdapter extends BaseAdapter implements SectionIndexer {

	private List<DiscussionUserEntity> list = null;

	private Context mContext;

	private DisplayImageOptions options;

	private Map<String, String> nameMap;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private boolean showCheckBox = false;

	/**
	 * The viewer's own role in the discussion; "2" lets the viewer select admin rows.
	 */
	private String roleid;

	private String uid;

	public DiscPeopleAdapter(Context mContext, List<DiscussionUserEntity> list, DisplayImageOptions options, boolean showCheckBox, Map<String, String> nameMap, String uid, String roleid) {
		this.mContext = mContext;
		this.list = list;
		this.nameMap = nameMap;
		this.uid = uid;
		this.options = options;
		this.showCheckBox = showCheckBox;
		this.roleid = roleid;
	}

	/**
	 * Unlike setList, this also calls notifyDataSetChanged so the list redraws at once.
	 */
	public void updateListView(List<DiscussionUserEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		// Throws for an out-of-range position, since it goes straight to List.get.
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DiscussionUserEntity entity = list.get(position);
		String hurl = entity.getHdurl();
		String head = entity.getHeader();
		String markname = entity.getMarkname();
		String nickname = entity.getNickname();
		String fid = entity.getFid();
		int is_stop = entity.getIs_stop(); // 0-没有被禁言

		final ViewHolder viewHolder;

		if (convertView == null || convertView.getTag(R.id.item_discussion_people) == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_disc_people, null);
			viewHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			viewHolder.friendname = (TextView) convertView.findViewById(R.id.friendname);
			viewHolder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
			viewHolder.iv_admin = (ImageView) convertView.findViewById(R.id.iv_admin);
			viewHolder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
			viewHolder.iv_stop = (ImageView) convertView.findViewById(R.id.iv_stop);
			convertView.setTag(R.id.item_discussion_people, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.item_discussion_people);
		}

		// 获取 section
		int section = getSectionForPosition(position);

		// For spellings "Amy", "Andy", "Bob" the sections are 65, 65, 66. Positions 0 and 2 are
		// the first of their sections and show the header, while position 1 hides it. The header
		// text is the full spelling, not only its first letter.
		if (position == getPositionForSection(section)) {
			viewHolder.tv_letter.setVisibility(View.VISIBLE);
			viewHolder.tv_letter.setText(entity.getSpelling());
		} else {
			viewHolder.tv_letter.setVisibility(View.GONE);
		}

		if("2".equals(entity.getRoleid())){
			viewHolder.iv_admin.setImageResource(R.drawable.icon_disadmin2);
			viewHolder.iv_admin.setVisibility(View.VISIBLE);
		}else if("1".equals(entity.getRoleid())){
			viewHolder.iv_admin.setImageResource(R.drawable.icon_disadmin1);
			viewHolder.iv_admin.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_admin.setVisibility(View.GONE);
		}

		// Any non-zero is_stop shows the mute icon.
		if(is_stop == 0){
			viewHolder.iv_stop.setVisibility(View.GONE);
		}else{
			viewHolder.iv_stop.setVisibility(View.VISIBLE);
		}

		// 设置图像
		StringUtils.getIsNotUrl(hurl, head, viewHolder.headImage, options, imageLoader);

		// 设置checkbox
		if(showCheckBox){

			viewHolder.cb_select.setChecked(entity.isSelected());

			// Role "0" rows are selectable except the viewer's own, and role "1" rows only when
			// the viewer is role "2". Every other case is INVISIBLE, which keeps the checkbox
			// column's space, whereas turning checkbox mode off uses GONE.
			if("0".equals(entity.getRoleid())){

				if(fid.equals(uid)){ // 自己不可选
					viewHolder.cb_select.setVisibility(View.INVISIBLE);
				}else{
					viewHolder.cb_select.setVisibility(View.VISIBLE);
				}

			}else if("1".equals(entity.getRoleid())){ // 讨论组管理员，只有自己是讨论组创建人时可选

				if("2".equals(roleid)){ // 自己是讨论组创建人
					viewHolder.cb_select.setVisibility(View.VISIBLE);
				}else{
					viewHolder.cb_select.setVisibility(View.INVISIBLE);
				}

			}else{
				viewHolder.cb_select.setVisibility(View.INVISIBLE);
			}


		}else{
			viewHolder.cb_select.setVisibility(View.GONE);
		}

		// 设置名字
		if (StringUtils.isNotEmpty(markname)) {
			viewHolder.friendname.setText(markname);
		} else if (StringUtils.isNotEmpty(nickname)) {
			viewHolder.friendname.setText(nickname);
		} else {
			viewHolder.friendname.setText(fid);
		}

		return convertView;
	}

	/**
	 * The section is the char code of the upper-cased first spelling character, e.g. spelling "Alice" gives
	 * 65. Spelling must be non-null and non-empty.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSpelling().toUpperCase().charAt(0);
	}

	/**
	 * A linear scan from the start returns the first index whose upper-cased first spelling
	 * character equals section, or -1 when none match. Every spelling must be non-empty.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSpelling();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Takes the first character after trimming, upper-cases it, and returns it if it is A to Z,
	 * else "#". For example, " bob" gives "B" and "3x" gives "#". A blank string throws from
	 * substring.
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	public Object[] getSections() {
		return null;
	}

	final static class ViewHolder {

		private ImageView headImage;

		private TextView friendname, tv_letter;

		private CheckBox cb_select;

		private ImageView iv_admin;

		private ImageView iv_stop;
	}

	public void setList(List<DiscussionUserEntity> list) {
		this.list = list;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}
}
