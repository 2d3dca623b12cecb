package com.id10000.frame.ui.FloatingGroupExpandableListView;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * 包一层 BaseExpandableListAdapter，交给 FloatingGroupExpandableListView 使用；所有方法转给被包的适配器。
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {

	private final BaseExpandableListAdapter mWrappedAdapter;

	public WrapperExpandableListAdapter(BaseExpandableListAdapter adapter) {
		mWrappedAdapter = adapter;
	}

	public BaseExpandableListAdapter getWrappedAdapter() {
		return mWrappedAdapter;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mWrappedAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mWrappedAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public void notifyDataSetChanged() {
		mWrappedAdapter.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mWrappedAdapter.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mWrappedAdapter.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mWrappedAdapter.getGroup(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mWrappedAdapter.getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mWrappedAdapter.getGroupId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mWrappedAdapter.getChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return mWrappedAdapter.hasStableIds();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return mWrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return mWrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return mWrappedAdapter.isChildSelectable(groupPosition, childPosition);
	}
}
