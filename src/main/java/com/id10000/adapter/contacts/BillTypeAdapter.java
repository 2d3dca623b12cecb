/*
 * Binds a list of PhoneBill entries to rows of the bill-type layout, one row per entry, showing
 * the face amount and a price line. getView reuses a recycled row when it carries a ViewHolder
 * under the tag_bill_type key, and otherwise inflates a new one. It then restyles the row from the
 * activity's enable flag and fills in the amounts. The flag is read from the PhoneBillActivity on
 * every bind, so a change to it shows only in rows bound afterwards.
 */
package com.id10000.adapter.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.contacts.PhoneBillActivity;
import com.id10000.ui.contacts.entity.PhoneBill;

import java.text.DecimalFormat;
import java.util.List;

public class BillTypeAdapter extends BaseAdapter {
	private List<PhoneBill> list;
	/**
	 * Formats to exactly two decimals and is used for both a fractional face amount and the price.
	 */
	private DecimalFormat fomat = new DecimalFormat("0.00");
	private PhoneBillActivity activity;

	public BillTypeAdapter(List<PhoneBill> list, PhoneBillActivity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PhoneBill getItem(int position) {
		// Positions at or past the end of the list return null instead of throwing.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without the holder tag comes from another layout, so it is replaced
		// rather than reused.
		if (convertView == null
				|| convertView.getTag(R.id.tag_bill_type) == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_bill_type, null);
			holder = new ViewHolder();
			holder.ly_phone_moeny = (LinearLayout) convertView
					.findViewById(R.id.ly_phone_moeny);
			holder.tv_phone_moeny = (TextView) convertView
					.findViewById(R.id.tv_phone_moeny);
			holder.tv_phone_moeny2 = (TextView) convertView
					.findViewById(R.id.tv_phone_moeny2);
			holder.tv_phone_pay_money = (TextView) convertView
					.findViewById(R.id.tv_phone_pay_money);
			convertView.setTag(R.id.tag_bill_type, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.tag_bill_type);
		}

		PhoneBill entity = getItem(position);

		// Both branches set the background and all three text colours, since a recycled row would
		// otherwise keep the styling of the row it showed before.
		if (activity.enable) {

			holder.ly_phone_moeny
					.setBackgroundResource(R.drawable.border_divider_blue_btn);
			holder.tv_phone_moeny.setTextColor(activity.getResources()
					.getColorStateList(R.color.text_click2));
			holder.tv_phone_moeny2.setTextColor(activity.getResources()
					.getColorStateList(R.color.text_click2));
			holder.tv_phone_pay_money.setTextColor(activity.getResources()
					.getColorStateList(R.color.text_click2));

		} else {

			holder.ly_phone_moeny
					.setBackgroundResource(R.drawable.border_divider_blue_disable);
			holder.tv_phone_moeny.setTextColor(activity.getResources().getColor(
					R.color.phone_bill_text2));
			holder.tv_phone_moeny2.setTextColor(activity.getResources().getColor(
					R.color.phone_bill_text2));
			holder.tv_phone_pay_money.setTextColor(activity.getResources().getColor(
					R.color.phone_bill_text2));

		}

		// Whole amounts drop the decimals: 50.0 passes the check and shows as "50", while 49.5
		// fails it and shows as "49.50".
		if (entity.money == (int) entity.money) {
			holder.tv_phone_moeny.setText("" + (int) entity.money);
		} else {
			holder.tv_phone_moeny.setText("" + fomat.format(entity.money));
		}
		holder.tv_phone_pay_money.setText("售价" + fomat.format(entity.pay_money)
				+ "元");

		return convertView;
	}

	private class ViewHolder {
		private LinearLayout ly_phone_moeny;
		private TextView tv_phone_moeny;
		private TextView tv_phone_pay_money;
		private TextView tv_phone_moeny2;
	}

}
