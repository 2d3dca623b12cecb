/*
 * Fills a card picker for WithdrawalsActivity. Each row shows a bank name with the last four
 * digits of its card number, plus a tick on the card whose id equals the activity's card_id. Ids,
 * card numbers and names are parallel lists read at the same position, and the id list gives the
 * row count.
 */
package com.id10000.adapter.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.wallet.setting.WithdrawalsActivity;

import java.util.List;

public class BankSelectListAdapter extends BaseAdapter {
	private WithdrawalsActivity activity;
	private List<String> idlist;
	private List<String> nolist;
	private List<String> nlist;

	public BankSelectListAdapter(WithdrawalsActivity activity, List<String> idlist, List<String> nolist, List<String> nlist){
		this.activity = activity;
		this.idlist = idlist;
		this.nolist = nolist;
		this.nlist = nlist;
	}

	@Override
	public int getCount() {
		return idlist != null ? idlist.size() : 0;
	}

	@Override
	public String getItem(int position) {
		return idlist != null && (position < idlist.size()) ? idlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView != null && convertView.getTag(R.id.tag_bank3) != null) {
			viewHolder = (ViewHolder) convertView.getTag(R.id.tag_bank3);
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_bank3, null);
			viewHolder = new ViewHolder();
			viewHolder.tv= (TextView) convertView.findViewById(R.id.tv);
			viewHolder.selectIcon= (ImageView) convertView.findViewById(R.id.selectIcon);
			convertView.setTag(R.id.tag_bank3, viewHolder);
		}
		String id = idlist.get(position);
		String no = nolist.get(position);
		String namee = nlist.get(position);
		// The id is the receiver of equals here, so no entry in idlist may be null. A null card_id
		// simply leaves every tick hidden.
		if(id.equals(activity.card_id)) {
			viewHolder.selectIcon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.selectIcon.setVisibility(View.GONE);
		}
		// Keeps only the tail of long numbers: number "6222021234" with name "X" gives "X (1234)".
		// A number of four or fewer characters is shown whole inside the brackets.
		if(no.length()>4) {
			viewHolder.tv.setText(namee+" (" + no.substring(no.length()-4) + ")");
		}else{
			viewHolder.tv.setText(namee+" (" + no + ")");
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tv;
		private ImageView selectIcon;
	}
}
