/*
 * Backs the branch picker in ChooseBranchActivity, pairing each CompanyBranchsEntity with a
 * checkbox. The checkbox state comes from the checked array at the same index, so that array must
 * be at least as long as the list. The adapter only reads the array. Because it keeps the array
 * reference, changes the caller makes appear on the next redraw.
 */
package com.id10000.adapter.companynotice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.ui.companynotice.ChooseBranchActivity;

import java.util.List;

public class ChooseBranchAdapter extends BaseAdapter {

	private List<CompanyBranchsEntity> list;
	private boolean[] checked;
	private ChooseBranchActivity activity;

	public ChooseBranchAdapter(List<CompanyBranchsEntity> list, boolean[] checked, ChooseBranchActivity activity) {
		this.list = list;
		this.checked = checked;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The list must not be null here, unlike the company list adapter.
		return list.size();
	}

	@Override
	public CompanyBranchsEntity getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CompanyBranchsEntity cbEntity = getItem(position);
		// Positions past the end of the list produce no view.
		if (cbEntity == null) {
			return null;
		}
		ViewHolder holder;
		if (convertView != null && convertView.getTag(R.id.tag_branch) != null) {
			holder = (ViewHolder) convertView.getTag(R.id.tag_branch);
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_branch, null);
			holder = new ViewHolder();

			holder.branch_checkbox = (CheckBox) convertView.findViewById(R.id.branch_checkbox);
			holder.branch_name = (TextView) convertView.findViewById(R.id.branch_name);
			convertView.setTag(R.id.tag_branch, holder);
		}
		// A branch with pid 0 is labelled with a fixed catch-all text instead of its own name.
		if (cbEntity.getPid() == 0) {
			holder.branch_name.setText("所有人");
		} else {
			holder.branch_name.setText(cbEntity.getName());
		}
		// The box is set in both cases so a recycled row never keeps the previous row's tick.
		if (checked[position]) {
			holder.branch_checkbox.setChecked(true);
		} else {
			holder.branch_checkbox.setChecked(false);
		}
		return convertView;
	}

	private static class ViewHolder {
		private CheckBox branch_checkbox;
		private TextView branch_name;
	}
}
