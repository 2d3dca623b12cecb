package com.id10000.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CustomerMsgEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.listview.CopyOfFriendExpandListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerListAdapter extends BaseExpandableListAdapter implements FriendHeaderAdapter
{
	private List<Map<String, String>> gList;
	private List<List<CustomerMsgEntity>> fList;
	private LayoutInflater inflater;
	private CopyOfFriendExpandListView listView;
	private Activity activity;
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

	public CustomerListAdapter(CopyOfFriendExpandListView listView, List<Map<String, String>> gList, List<List<CustomerMsgEntity>> fList, Activity activity)
	{
		this.inflater = LayoutInflater.from(activity);
		this.listView = listView;
		this.gList = gList;
		this.fList = fList;
		this.activity = activity;
	}

	@Override
	public CustomerMsgEntity getChild(int groupPosition, int childPosition)
	{
		return groupPosition > -1 && childPosition > -1 ? fList.get(groupPosition).get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return groupPosition > -1 && groupPosition < fList.size() && fList.get(groupPosition) != null ? fList.get(groupPosition).size() : 0;
	}

	@Override
	public Map<String, String> getGroup(int groupPosition)
	{
		return groupPosition > -1 && gList.size() > 0 ? gList.get(groupPosition) : null;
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
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		CustomerMsgEntity customerMsgEntity = getChild(groupPosition, childPosition);

		if (customerMsgEntity == null)
		{
			return null;
		}
		String markname = customerMsgEntity.getName();
		String state = customerMsgEntity.getState();
		String createtime = customerMsgEntity.getCreatetime();
		customerMsgEntity.getContent();
		SpannableString ss = customerMsgEntity.getSpannableContent();
		customerMsgEntity.getType();
		String platform = customerMsgEntity.getPlatform();
		int unviewmsgcount = customerMsgEntity.getUnviewmsgcount();

		CustomerViewHolder customerViewHolder;
		if (convertView != null && convertView.getTag(R.id.tag_friend) != null)
		{
			customerViewHolder = (CustomerViewHolder) convertView.getTag(R.id.tag_friend);
		}
		else
		{
			convertView = inflater.inflate(R.layout.item_customer, null);

			customerViewHolder = new CustomerViewHolder();

			customerViewHolder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			customerViewHolder.msgTV = (TextView) convertView.findViewById(R.id.msgTV);
			customerViewHolder.msg_tip = (TextView) convertView.findViewById(R.id.msg_tip);
			customerViewHolder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
			customerViewHolder.stateTV = (TextView) convertView.findViewById(R.id.stateTV);
			customerViewHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			customerViewHolder.layerImage = (ImageView) convertView.findViewById(R.id.layerImage);

			convertView.setTag(R.id.tag_friend, customerViewHolder);
		}
		
		// states "6" and "7" are shown as offline
		if ("6".equals(state) || "7".equals(state))
		{
			customerViewHolder.layerImage.setBackgroundResource(R.drawable.layer_head_off_btn);
			customerViewHolder.stateTV.setText(R.string.offline);
		}
		else
		{
			customerViewHolder.layerImage.setBackgroundResource(R.drawable.layer_head_btn);
			customerViewHolder.stateTV.setText(R.string.online);
		}
		
		if (unviewmsgcount > 0)
		{
			if (unviewmsgcount>99){
				customerViewHolder.msg_tip.setText("99+");
				customerViewHolder.msg_tip.setVisibility(View.VISIBLE);
			}else{
				customerViewHolder.msg_tip.setText(unviewmsgcount+"");
				customerViewHolder.msg_tip.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			customerViewHolder.msg_tip.setText("");

			customerViewHolder.msg_tip.setVisibility(View.INVISIBLE);
		}
		// platform "3" gets the WeChat head image
		if("3".equals(platform)){
			customerViewHolder.headImage.setImageResource(R.drawable.weixin_head_btn);
		}else{
			customerViewHolder.headImage.setImageResource(R.drawable.customer_iv_click);

		}

		if (StringUtils.isNotEmpty(markname))
		{
			customerViewHolder.nameTV.setText(markname);
		}
		
		customerViewHolder.timeTV.setText(createtime);
		customerViewHolder.msgTV.setText(ss);
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		Map<String, String> groupEntity = getGroup(groupPosition);

		if (groupEntity == null)
		{
			return null;
		}
		GroupViewHolder groupViewHolder;
		if (convertView != null && convertView.getTag(R.id.tag_group) != null)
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

		groupViewHolder.group_name.setText(groupEntity.get("name"));
		groupViewHolder.group_online.setText(groupEntity.get("zcount") + "/" + groupEntity.get("count"));

		if (isExpanded)
		{
			groupViewHolder.group_indicator.setImageResource(R.drawable.group_indicator_click);
		}
		else
		{
			groupViewHolder.group_indicator.setImageResource(R.drawable.group_indicator);
		}
		return convertView;
	}

	public List<Map<String, String>> getgList()
	{
		return gList;
	}

	public void setgList(List<Map<String, String>> gList)
	{
		this.gList = gList;
	}

	public List<List<CustomerMsgEntity>> getfList()
	{
		return fList;
	}

	public void setfList(List<List<CustomerMsgEntity>> fList)
	{
		this.fList = fList;
	}

	@Override
	public int getFHeaderState(int groupPosition, int childPosition)
	{
		int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1)
		{
			return PINNED_HEADER_PUSHED_UP;
		}
		else if (childPosition == -1 && !listView.getRefreshableView().isGroupExpanded(groupPosition))
		{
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
		Map<String, String> gEntity = getGroup(groupPosition);
		if (gEntity == null)
		{
			return;
		}
		TextView groupTV = (TextView) header.findViewById(R.id.group_name);
		TextView group_online = (TextView) header.findViewById(R.id.group_online);
		groupTV.setText(gEntity.get("name"));
		group_online.setText(gEntity.get("zcount") + "/" + gEntity.get("count"));
	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status)
	{
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getGroupClickStatus(int groupPosition)
	{
		return groupStatusMap.containsKey(groupPosition) ? groupStatusMap.get(groupPosition) : 0;
	}

	private static class GroupViewHolder
	{
		private TextView group_name;
		private TextView group_online;
		private ImageView group_indicator;
	}

	private static class CustomerViewHolder
	{
		private TextView nameTV;// 名字
		private TextView msgTV;// 内容
		private TextView timeTV;// 时间
		private TextView stateTV;// 是否在线
		private ImageView headImage;// 头像
		private ImageView layerImage;// 蒙板
		private TextView msg_tip;// 未读的消息
	}
}
