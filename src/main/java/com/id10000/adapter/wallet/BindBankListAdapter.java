/*
 * Lists the user's bound bank cards as styled tiles. Each row shows the bank name, a fixed
 * card-type label, the last four digits of the card number and a background picked from the bank
 * id. The row count follows idlist, while numbers, bank ids and names are parallel lists read at
 * the same position.
 */
package com.id10000.adapter.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.wallet.setting.BindBankMainActivity;

import java.util.List;

public class BindBankListAdapter extends BaseAdapter {
	private BindBankMainActivity activity;
	private List<String> idlist;
	private List<String> nolist;
	/**
	 * Bank ids, used only to build the drawable name for a row's background.
	 */
	private List<String> bidlist;
	private List<String> nlist;

	public BindBankListAdapter(BindBankMainActivity activity, List<String> idlist, List<String> nolist,  List<String> bidlist, List<String> nlist){
		this.activity = activity;
		this.idlist = idlist;
		this.nolist = nolist;
		this.bidlist = bidlist;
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
		if (convertView != null && convertView.getTag(R.id.tag_bank2) != null) {
			viewHolder = (ViewHolder) convertView.getTag(R.id.tag_bank2);
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_bank2, null);
			viewHolder = new ViewHolder();
			viewHolder.bankly = (LinearLayout) convertView.findViewById(R.id.bankly);
			viewHolder.bankname = (TextView) convertView.findViewById(R.id.bankname);
			viewHolder.banktype = (TextView) convertView.findViewById(R.id.banktype);
			viewHolder.bankno = (TextView) convertView.findViewById(R.id.bankno);
			convertView.setTag(R.id.tag_bank2, viewHolder);
		}
		String no = nolist.get(position);
		String bid = bidlist.get(position);
		String namee = nlist.get(position);
		viewHolder.bankname.setText(namee);
		// Every row gets the same savings-card label, whatever the card.
		viewHolder.banktype.setText("储蓄卡");
		// Looks up a drawable named wallet_bank_bg_ plus the bank id, so bid "3" asks for
		// wallet_bank_bg_3. A result of 0 or head_default is treated as no bank-specific art, and
		// the generic wallet_bank_bg is used.
		int img = UIUtil.getImage("wallet_bank_bg_"+bid);
		if(img!=0&&img!= R.drawable.head_default) {
			viewHolder.bankly.setBackgroundResource(img);
		}else{
			viewHolder.bankly.setBackgroundResource(R.drawable.wallet_bank_bg);
		}
		// Only the last four characters are shown, so "6222021234" becomes "1234"; shorter numbers
		// appear whole.
		if(no.length()>4) {
			viewHolder.bankno.setText( no.substring(no.length()-4));
		}else{
			viewHolder.bankno.setText(no);
		}
		return convertView;
	}

	private class ViewHolder {
		private LinearLayout bankly;
		private TextView bankname;
		private TextView banktype;
		private TextView bankno;
	}
}
