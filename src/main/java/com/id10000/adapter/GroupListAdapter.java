/*
 * Feeds an expandable contact list. Group rows show a name, an online/total count and an expand
 * indicator. Child rows show a friend's avatar, display name, status label and signature. gList
 * and fList are parallel: fList.get(i) holds the friends of gList.get(i). As the
 * FriendHeaderAdapter of the CopyOfFriendExpandListView, it decides whether the pinned group
 * header is hidden, shown or pushed up, fills that header, and records a click status per group
 * position. A group with id -1 is treated apart: status 6 is neither dimmed nor relabelled there,
 * and no platform icon is shown.
 */
package com.id10000.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.GroupEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.listview.CopyOfFriendExpandListView;
import com.id10000.ui.CenterActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class GroupListAdapter extends BaseExpandableListAdapter implements FriendHeaderAdapter
{

	private LayoutInflater inflater;

	private List<GroupEntity> gList;
	
	private List<List<FriendEntity>> fList;

	private DisplayImageOptions options;

    //保存view的状态
    private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
    
    private ImageLoader imageLoader = ImageLoader.getInstance();
    
    /**
     * Used only to ask whether a group is expanded when the pinned header state is worked out.
     */
    private CopyOfFriendExpandListView listView;

	public GroupListAdapter(CopyOfFriendExpandListView listView, List<GroupEntity> gList, List<List<FriendEntity>> fList, CenterActivity ctx, DisplayImageOptions options)
	{
		this.inflater = LayoutInflater.from(ctx);
		this.listView = listView;
		this.gList = gList;
		this.fList = fList;
		this.options = options;
	}

	@Override
	public FriendEntity getChild(int groupPosition, int childPosition)
	{
		// Negative positions give null, which makes getChildView return null.
		return (groupPosition > -1 && childPosition > -1) ? fList.get(groupPosition).get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Gives 0 for a group position outside fList or a null sublist, so such a group shows no
		// children.
		return (groupPosition > -1 && groupPosition < fList.size() && fList.get(groupPosition) != null) ? fList.get(groupPosition).size() : 0;
	}

	@Override
	public GroupEntity getGroup(int groupPosition)
	{
		return groupPosition > -1 ? gList.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount()
	{
		return gList.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are plain positions, so they do not stay fixed when the lists change.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		FriendEntity friendEntity = getChild(groupPosition, childPosition);
		GroupEntity gEntity = getGroup(groupPosition);

		if (friendEntity == null)
		{
			return null;
		}

		String description = friendEntity.getDescription();
		String nickname = friendEntity.getNickname();
		String fid = friendEntity.getFid();
		String hdurl = friendEntity.getHdurl();
		String head = friendEntity.getHeader();
		int isonline = friendEntity.getIsonline();
		String platform = friendEntity.getPlatform();
		String sign = friendEntity.getSign();

		FriendViewHolder friendViewHolder;
		if ((null != convertView) && (null != convertView.getTag(R.id.tag_friend)))
		{
			friendViewHolder = (FriendViewHolder) convertView.getTag(R.id.tag_friend);
		}
		else
		{
			convertView = inflater.inflate(R.layout.item_friend_friend, null);
			friendViewHolder = new FriendViewHolder();
			friendViewHolder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			friendViewHolder.signTV = (TextView) convertView.findViewById(R.id.signTV);
			friendViewHolder.platformIV = (ImageView) convertView.findViewById(R.id.platformIV);
			friendViewHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			friendViewHolder.layerImage = (ImageView) convertView.findViewById(R.id.layerImage);
			convertView.setTag(R.id.tag_friend, friendViewHolder);
		}

		// The row records its own group and child position as tags; group rows store child
		// position -1 (see getGroupView).
		convertView.setTag(R.id.groupPosition, groupPosition);
		convertView.setTag(R.id.childPosition, childPosition);

		// In group id -1 the platform icon is always hidden, and only status 7 gets the dimmed
		// avatar layer.
		if (gEntity != null && gEntity.getId() == -1)
		{
			friendViewHolder.platformIV.setVisibility(View.GONE);
			// 7: 离线
			if (7 == isonline)
			{
				friendViewHolder.layerImage.setImageResource(R.drawable.layer_head_off_btn);
			}
			else
			{
				friendViewHolder.layerImage.setImageResource(R.drawable.layer_head_btn);

			}

		}
		else
		{
			// 6: 隐身, 7: 离线
			if (6 == isonline || 7 == isonline)
			{
				friendViewHolder.layerImage.setImageResource(R.drawable.layer_head_off_btn);
				// Statuses 6 and 7 hide the platform icon, because it is set VISIBLE only in the
				// online branch below.
				friendViewHolder.platformIV.setVisibility(View.GONE);
			}
			else
			{
				friendViewHolder.layerImage.setImageResource(R.drawable.layer_head_btn);
				friendViewHolder.platformIV.setVisibility(View.VISIBLE);
				// Platform "2" shows the phone logo; any other value, null included, shows the
				// computer logo.
				if ("2".equals(platform))
				{
					friendViewHolder.platformIV.setImageResource(R.drawable.phone_logo);
				}
				else
				{
					friendViewHolder.platformIV.setImageResource(R.drawable.computer_logo);
				}
			}
		}

		StringUtils.getIsNotUrl(hdurl, head, friendViewHolder.headImage, options, imageLoader);

		// The display name falls back from description to nickname to fid. For example, an empty
		// description with nickname "abc" shows "abc".
		if (StringUtils.isNotEmpty(description))
		{
			friendViewHolder.nameTV.setText(description);
		}
		else if (StringUtils.isNotEmpty(nickname))
		{
			friendViewHolder.nameTV.setText(nickname);
		}
		else
		{
			friendViewHolder.nameTV.setText(fid);
		}
			
		String sState = "";
		if(gEntity == null || gEntity.getId() != -1)
		{
			// 6D compares as a double, and status 6 promotes to 6.0, so it matches. Outside group
			// -1, status 6 takes status 7's label, which agrees with the dimmed avatar set above.
			if(6D == isonline)
			{
				sState = onlineString(7);
			}else{
				sState = onlineString(isonline);
			}
		}else{
			sState = onlineString(isonline);
		}
		
		if (StringUtils.isNotEmpty(sign))
		{
			// The label is prefixed with no separator. For example, status 1 with sign "hi" gives
			// "[在线]hi".
			friendViewHolder.signTV.setText(sState + sign);
		}
		else
		{
			friendViewHolder.signTV.setText(sState);
		}

		return convertView;
	}

	/**
	 * 获得GroupView
	 * 
	 * @param groupPosition
	 * @param isExpanded
	 * @param convertView
	 * @param parent
	 * @return
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		GroupEntity groupEntity = getGroup(groupPosition);
		if(null == groupEntity) {
			return null;
		}
		GroupViewHolder groupViewHolder;
		if (null != convertView && null != convertView.getTag(R.id.tag_group))
		{
			groupViewHolder = (GroupViewHolder) convertView.getTag(R.id.tag_group);
		}
		else
		{
			convertView = inflater.inflate(R.layout.item_friend_group, null);
			groupViewHolder = new GroupViewHolder();
			groupViewHolder.group_name = (TextView) convertView.findViewById(R.id.group_name);
			groupViewHolder.group_online = (TextView) convertView.findViewById(R.id.group_online);
			groupViewHolder.group_indicator = (ImageView) convertView.findViewById(R.id.group_indicator);
			convertView.setTag(R.id.tag_group, groupViewHolder);
		}

		convertView.setTag(R.id.groupPosition, groupPosition);
		// Child position -1 marks a group row, the same convention getFHeaderState uses.
		convertView.setTag(R.id.childPosition, -1);
		groupViewHolder.group_name.setText(groupEntity.getName());
		// For example, 3 online friends out of 10 shows "3/10".
		groupViewHolder.group_online.setText(groupEntity.getOnlineCount() + "/" + groupEntity.getCount());
		
		if(isExpanded){
			groupViewHolder.group_indicator.setImageResource(R.drawable.group_indicator_click);
		}
		else{
			groupViewHolder.group_indicator.setImageResource(R.drawable.group_indicator);
		}
		
		return convertView;
	}

	/**
	 * Maps status codes 1 to 7 to bracketed labels. Any other code gives an empty string, so the
	 * signature line then shows the sign alone.
	 */
	private String onlineString(int isonline)
	{
		if (1 == isonline)
		{
			return "[在线]";
		}
		else if (2 == isonline)
		{
			return "[会客中]";
		}
		else if (3 == isonline)
		{
			return "[离开]";
		}
		else if (4 == isonline)
		{
			return "[忙碌]";
		}
		else if (5 == isonline)
		{
			return "[请勿打扰]";
		}
		else if (6 == isonline)
		{
			return "[隐身]";
		}
		else if (7 == isonline)
		{
			return "[离线]";
		}
		return "";
	}

	/**
	 * 员工
	 */
	private class FriendViewHolder
	{
		private TextView nameTV;
		private TextView signTV;
		private ImageView platformIV;
		private ImageView headImage;
		private ImageView layerImage;
	}
	
	private class GroupViewHolder {
		private TextView group_name;
		private TextView group_online;
		private ImageView group_indicator;
	}

	public List<GroupEntity> getgList()
	{
		return gList;
	}

	public void setgList(List<GroupEntity> gList)
	{
		this.gList = gList;
	}

	public List<List<FriendEntity>> getfList()
	{
		return fList;
	}

	public void setfList(List<List<FriendEntity>> fList)
	{
		this.fList = fList;
	}

	// 0: 隐藏, 1: 显示, 2: 被推上去
	@Override
	public int getFHeaderState(int groupPosition, int childPosition)
	{
		final int childCount = getChildrenCount(groupPosition);
		GroupEntity group = getGroup(groupPosition);

		// Uses the group's own count, not the number of loaded children, to decide whether the
		// header is hidden.
		if(group == null || group.getCount() == 0){
			return PINNED_HEADER_GONE;
		}
		
		// On a group's last child the header is pushed up, for example at child 4 when 5 are
		// loaded. With no children loaded, childCount - 1 is -1, so the group row itself returns
		// PUSHED_UP.
		if (childPosition == childCount - 1){
			return PINNED_HEADER_PUSHED_UP;
		}
		else if (childPosition == -1 && !listView.getRefreshableView().isGroupExpanded(groupPosition))
		{
			// A collapsed group's own row hides the pinned header.
			return PINNED_HEADER_GONE;
		}
		else
		{
			return PINNED_HEADER_VISIBLE;
		}
	}

	@Override
	public void configureFHeader(View header, int groupPosition, int childPosition, int alpha)
	{
		GroupEntity gEntity = getGroup(groupPosition);
		if(gEntity != null)
		{
			TextView groupTV = (TextView) header.findViewById(R.id.group_name);
			TextView group_online = (TextView) header.findViewById(R.id.group_online);
			ImageView group_indicator = (ImageView) header.findViewById(R.id.group_indicator);
			groupTV.setText(gEntity.getName());
			group_online.setText(gEntity.getOnlineCount() + "/" + gEntity.getCount());
			// The header always uses the expanded indicator image, whatever the group's real
			// state.
			group_indicator.setImageResource(R.drawable.group_indicator_click);
		}
	}

	//记录状态
	@Override
	public void setGroupClickStatus(int groupPosition, int status) {

		 // A later call for the same position overwrites the earlier status.
		 groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {

		// containsKey is checked first so a missing key gives 0 instead of unboxing a null
		// Integer.
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}
}
