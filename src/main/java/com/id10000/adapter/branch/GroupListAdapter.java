/*
 * Binds BranchEntity departments to an indented tree list, or to one full-size placeholder row
 * when the list is empty. getCount reports 1 for an empty list, so getView receives a position
 * with no entity, and isNullView then picks the empty-content, load-failure or default placeholder
 * layout. Real rows reuse a GroupViewHolder under tag_group. They show the name, optional online
 * and total counts, a selection background, an expand indicator and a level-based indent.
 */
package com.id10000.adapter.branch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	private List<BranchEntity> list;

	private Context context;
	//是否显示部门在线人数、总人数
	public int showonline=1;
	/**
	 * Read only when a position has no entity; values other than 1 and 2 fall back to the plain
	 * nullcontent layout.
	 */
	public int isNullView = 0;
	private float density;

	public GroupListAdapter(List<BranchEntity> list, Context context, DisplayImageOptions options) {
		this.list = list;
		this.context = context;
		// Density converts the per-level indent from dp to pixels in getView.
		density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public int getCount() {
		// An empty list still reports one row so the placeholder view can fill the list.
		return list.size()==0?1:list.size();
	}

	@Override
	public BranchEntity getItem(int position) {
		return (list != null && position < list.size()) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BranchEntity branchEntity = getItem(position);

		if (branchEntity == null) {
			// 1: 无内容, 2: 加载失败
			if (isNullView == 1) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ptrlistview_nullcontent, null);
				// Placeholders are inflated fresh each time and given MATCH_PARENT params so they
				// fill the list; they carry no tag_group holder, so a later real row does not
				// reuse them.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			} else if(isNullView == 2) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ptrlistview_failloading, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.nullcontent, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

			}
		} else {
			GroupViewHolder groupViewHolder = null;
			if (convertView == null || convertView.getTag(R.id.tag_group) == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_group, null);
				groupViewHolder = new GroupViewHolder();
				groupViewHolder.groupLy = (LinearLayout) convertView.findViewById(R.id.groupLy);
				groupViewHolder.group_name = (TextView) convertView.findViewById(R.id.group_name);
				groupViewHolder.group_online = (TextView) convertView.findViewById(R.id.group_online);
				groupViewHolder.group_indicator = (ImageView) convertView.findViewById(R.id.group_indicator);
				convertView.setTag(R.id.tag_group, groupViewHolder);
			} else {
				groupViewHolder = (GroupViewHolder) convertView.getTag(R.id.tag_group);
			}
			groupViewHolder.group_name.setText(branchEntity.name);
			if(showonline==1){
				if (groupViewHolder.group_online.getVisibility() != View.VISIBLE) {
					groupViewHolder.group_online.setVisibility(View.VISIBLE);
				}
				StringBuffer sbfCount = new StringBuffer();
				// Shows online over total; for example onlinecount 3 and count 10 give "[3/10]".
				sbfCount.append("[").append(branchEntity.onlinecount).append("/").append(branchEntity.count).append("]");
				groupViewHolder.group_online.setText(sbfCount.toString());
			}else if (groupViewHolder.group_online.getVisibility() == View.VISIBLE) {
				groupViewHolder.group_online.setVisibility(View.GONE);
			}
			if (branchEntity.isSelected) {
				groupViewHolder.groupLy.setBackgroundResource(R.drawable.list_press_bg3);
			} else {
				groupViewHolder.groupLy.setBackgroundResource(R.drawable.list_click3);
			}
			// Leaf nodes use INVISIBLE rather than GONE, so the indicator keeps its space and
			// names stay aligned with expandable siblings.
			if (branchEntity.islast) // 无子级
			{
				if (groupViewHolder.group_indicator.getVisibility() == View.VISIBLE) {
					groupViewHolder.group_indicator.setVisibility(View.INVISIBLE);
				}
					
			} else {
				if (groupViewHolder.group_indicator.getVisibility() != View.VISIBLE) {
					groupViewHolder.group_indicator.setVisibility(View.VISIBLE);
				}
				if (branchEntity.isExpanded) // 展开状态
				{
					groupViewHolder.group_indicator.setImageResource(R.drawable.group_indicator_click);
				} else {
					groupViewHolder.group_indicator.setImageResource(R.drawable.group_indicator);
				}
			}

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) groupViewHolder.group_indicator.getLayoutParams();
			// Indents 11 dp per level below the top: level 1 gets 0, and level 3 on a density 2.0
			// screen gets (2 * 11) * 2 = 44 px.
			lp.leftMargin = (int) (((branchEntity.level - 1) * 11) * density);

		}

		return convertView;
	}

	private class GroupViewHolder {
		
		private LinearLayout groupLy;
		private TextView group_name;
		private TextView group_online;
		private ImageView group_indicator;
	}
}
