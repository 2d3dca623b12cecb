package com.id10000.adapter.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.contacts.PhoneBillActivity;
import com.id10000.ui.contacts.entity.PhoneOperator;

import java.util.List;

/**
 * 话费充值号码的下拉列表：每行显示号码和联系人名称。显示的是记住的号码时（activity.showclose），
 * 每行带一个删除按钮，点击后把该号码从记住的列表中删掉。
 */
public class PhoneOperatorAdapter extends BaseAdapter {
	private List<PhoneOperator> list;
	private PhoneBillActivity activity;

	public PhoneOperatorAdapter(List<PhoneOperator> list, PhoneBillActivity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PhoneOperator getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null
				|| convertView.getTag(R.id.tag_phone_operator) == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_phone_operator, null);
			holder = new ViewHolder();
			holder.tv_phone_num = (TextView) convertView
					.findViewById(R.id.tv_phone_num);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.close = (ImageView) convertView.findViewById(R.id.close);
			convertView.setTag(R.id.tag_phone_operator, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.tag_phone_operator);
		}

		final PhoneOperator entity = getItem(position);

		holder.tv_phone_num.setText(entity.number);
		holder.tv_name.setText(entity.name);

		// 只有记住的号码列表可以删除，输入时的联系人提示不能删除
		if (activity.showclose) {
			holder.close.setVisibility(View.VISIBLE);
			holder.close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.deleteOperatorContact(entity);
				}
			});
		} else {
			holder.close.setVisibility(View.GONE);
			holder.close.setOnClickListener(null);
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView tv_phone_num;
		private TextView tv_name;
		private ImageView close;
	}

}
