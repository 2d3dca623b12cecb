/*
 * Lists groups on the group management screen, each row holding the group's name and a delete
 * button. Taps hand the row's position or group back to GroupManagerActivity through openAnimate
 * and createDialog.
 */
package com.id10000.adapter.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.GroupEntity;
import com.id10000.ui.group.GroupManagerActivity;

import java.util.List;

public class GroupManagerAdapter extends BaseAdapter {

	private GroupManagerActivity activity;
	private List<GroupEntity> list;
	private static class ViewHolder{
		Button groupDel;
		TextView groupTV;
	}
	public GroupManagerAdapter(List<GroupEntity> list,  GroupManagerActivity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GroupEntity getItem(int position) {
		// A position past the end yields null, and getView then returns null in place of a row.
		return (position < list.size())?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final GroupEntity gEntity = getItem(position);
		if(gEntity == null)
			return null;
		ViewHolder vh;
		if(convertView == null || convertView.getTag(R.id.tag_group_manager) == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_group_manager, null);
			vh = new ViewHolder();
			vh.groupDel = (Button) convertView.findViewById(R.id.groupDel);
			vh.groupTV = (TextView) convertView.findViewById(R.id.groupTV);

			convertView.setTag(R.id.tag_group_manager, vh);
		}else{
			vh = (ViewHolder) convertView.getTag(R.id.tag_group_manager);
		}
		// Listeners are reattached on every bind, so a recycled row always acts on its current
		// position and group rather than on the one it showed before. The delete button passes
		// position + 1 to openAnimate.
		vh.groupDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.openAnimate(position + 1);
			}
		});
		vh.groupTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping the name opens the activity's dialog with the mode "2" plus this group's
				// gid and name.
				activity.createDialog("2", gEntity.getGid(), gEntity.getName());
			}
		});
		vh.groupTV.setText(gEntity.getName());
		return convertView;
	}

	public List<GroupEntity> getList() {
		return list;
	}

	public void setList(List<GroupEntity> list) {
		this.list = list;
	}

}
