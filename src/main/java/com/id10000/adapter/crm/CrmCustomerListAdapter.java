/*
 * Adapts a list of simple customer entries to rows that show only each customer's name, reusing
 * inflated rows through a holder kept in the view tag.
 */
package com.id10000.adapter.crm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.crm.entity.CustomSimpleEntity;

import java.util.List;

public class CrmCustomerListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<CustomSimpleEntity> customerList;

	public CrmCustomerListAdapter(Activity activity,
			List<CustomSimpleEntity> customerList) {
		this.activity = activity;
		this.customerList = customerList;
		// Created once here and reused for every row inflation.
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return customerList.size();
	}

	@Override
	public Object getItem(int position) {
		return customerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CustomerHolder holder;
		if (convertView == null) {
			// Inflated against the parent without attaching, so the root's XML layout params are
			// honoured while the list attaches the row itself.
			convertView = inflater.inflate(R.layout.item_customer_list, parent,
					false);
			holder = new CustomerHolder();
			holder.customerName = (TextView) convertView.findViewById(R.id.friendname);
			convertView.setTag(holder);
		} else {
			// Only rows inflated by this adapter reach here, so the plain tag is always a
			// CustomerHolder.
			holder = (CustomerHolder) convertView.getTag();
		}
		holder.customerName.setText(customerList.get(position).getName());

		return convertView;
	}

	class CustomerHolder {
		private TextView customerName;
	}
}
