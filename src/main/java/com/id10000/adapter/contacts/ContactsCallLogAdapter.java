/*
 * Shows a list of Call records as rows with time, number, location, formatted duration and an icon
 * for the call type. getView reuses a recycled row only when it carries a ContactsCallLogHolder
 * under the item_contact_record tag. Otherwise it inflates item_contacts_record and caches the
 * looked-up views in a new holder.
 */
package com.id10000.adapter.contacts;

import android.content.Context;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.contacts.ContactsDetailActivity.Call;

import java.util.List;

public class ContactsCallLogAdapter extends BaseAdapter {

	private List<Call> callLog;
	private Context ctx;

	public ContactsCallLogAdapter(List<Call> callLog, Context ctx) {
		this.callLog = callLog;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		return callLog.size();
	}

	@Override
	public Call getItem(int position) {
		// Unlike the other adapters here, an out-of-range position throws from List.get rather
		// than returning null.
		return callLog.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactsCallLogHolder holder = null;
		if (convertView == null
				|| convertView.getTag(R.id.item_contact_record) == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.item_contacts_record, null);
			holder = new ContactsCallLogHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);
			holder.tv_location = (TextView) convertView
					.findViewById(R.id.tv_location);
			holder.tv_duration = (TextView) convertView
					.findViewById(R.id.tv_duration);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			convertView.setTag(R.id.item_contact_record, holder);
		} else {
			holder = (ContactsCallLogHolder) convertView
					.getTag(R.id.item_contact_record);
		}
		Call c = getItem(position);
		holder.tv_time.setText(c.time);
		holder.tv_number.setText(c.number);
		holder.tv_location.setText(c.location);
		// duration is parsed with Integer.valueOf, so it must be a numeric string or the bind
		// throws NumberFormatException; StringUtils.getTime turns the parsed number into display
		// text.
		holder.tv_duration.setText(StringUtils.getTime(Integer
				.valueOf(c.duration)));

		// Incoming calls get the in icon, and outgoing calls with a duration of 0 or less count as
		// failed; every other type constant falls to the failed-incoming icon.
		switch (c.type) {
		case CallLog.Calls.INCOMING_TYPE:
			holder.iv_type.setBackgroundResource(R.drawable.call_in);
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			if (Integer.valueOf(c.duration) <= 0) {
				holder.iv_type.setBackgroundResource(R.drawable.call_out_failed);
			} else {
				holder.iv_type.setBackgroundResource(R.drawable.call_out);
			}
			break;
		default:
			holder.iv_type.setBackgroundResource(R.drawable.call_in_failed);
			break;
		}

		return convertView;
	}

	public class ContactsCallLogHolder {

		public TextView tv_time;
		public TextView tv_number;
		public TextView tv_location;
		public TextView tv_duration;
		public ImageView iv_type;

	}

}
