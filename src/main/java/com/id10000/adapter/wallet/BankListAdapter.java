/*
 * Backs a single-choice bank list in which each row shows one bank name and a tick icon. The tick
 * appears only on the row whose id matches the activity's bankid. Ids and names are parallel lists
 * read at the same position, and the row count follows the id list.
 */
package com.id10000.adapter.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.wallet.setting.BankListActivity;

import java.util.List;

public class BankListAdapter extends BaseAdapter {
	private BankListActivity activity;
	private List<String> idlist;
	/**
	 * Parallel to idlist: getView reads it at the same position, so it must be at least as long as
	 * idlist.
	 */
	private List<String> nlist;

	public BankListAdapter(BankListActivity activity, List<String> idlist, List<String> nlist){
		this.activity = activity;
		this.idlist = idlist;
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
		// A view is reused only if it carries a holder under tag_bank. Otherwise a fresh item_bank
		// row is inflated and its holder is stored under that tag.
		if (convertView != null && convertView.getTag(R.id.tag_bank) != null) {
			viewHolder = (ViewHolder) convertView.getTag(R.id.tag_bank);
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_bank, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.selectIcon);
			convertView.setTag(R.id.tag_bank, viewHolder);
		}
		String id = idlist.get(position);
		String namee = nlist.get(position);
		viewHolder.name.setText(namee);
		// Visibility is set in both branches because a recycled row may still show the tick of the
		// bank it last displayed.
		if(StringUtils.isNotEmpty(activity.bankid)&&activity.bankid.equals(id)) {
			viewHolder.selectIcon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.selectIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView name;
		private ImageView selectIcon;
	}
}
