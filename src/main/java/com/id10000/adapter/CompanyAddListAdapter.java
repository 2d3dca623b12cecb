/*
 * Lists CompanyEntity results, each with a logo, a name, an optional product key, an apply button
 * and a tappable row. When the list is empty, getCount reports one row and getItem returns null
 * for it. getView then draws a full-size status view chosen by isNullView: 1 for no data, 2 for
 * load failure, any other value for preloading. Real rows reuse a holder under the
 * R.id.tag_add_company tag. Status views are not tagged here, so they are never reused as rows.
 */
package com.id10000.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CompanyEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.CompanyConfirmActivity;
import com.id10000.ui.CompanyInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CompanyAddListAdapter extends BaseAdapter {

	private List<CompanyEntity> list;
	private Activity activity;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Read only when the list is empty; the initial 0 selects the preloading layout.
	 */
	public int isNullView = 0;

	public CompanyAddListAdapter(List<CompanyEntity> list, Activity activity, DisplayImageOptions options) {
		this.list = list;
		this.activity = activity;
		this.options = options;
	}

	@Override
	public int getCount() {
		// Reports one row for an empty list so the status view has a slot; with three companies it
		// returns 3.
		return list.size() == 0 ? 1 : list.size();
	}

	@Override
	public CompanyEntity getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CompanyEntity entity = getItem(position);
		ListViewHolder holder;
		if (entity == null) {
			if (isNullView == 1) {
				// PullToRefreshListView无数据显示
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.ptrlistview_nullcontent, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			} else if (isNullView == 2) {
				// PullToRefreshListView数据获取失败
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.ptrlistview_failloading, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			} else {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.ptrlistview_preloading, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			}
		} else {
			if (convertView != null && convertView.getTag(R.id.tag_add_company) != null) {
				holder = (ListViewHolder) convertView.getTag(R.id.tag_add_company);
			} else {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_company_add, null);
				holder = new ListViewHolder();
				holder.noticeRy=(RelativeLayout) convertView.findViewById(R.id.noticeRy);
				holder.company_logo = (ImageView) convertView.findViewById(R.id.company_logo);
				holder.coname = (TextView) convertView.findViewById(R.id.coname);
				holder.product_key = (TextView) convertView.findViewById(R.id.product_key);
				holder.apply_addBT = (Button) convertView.findViewById(R.id.apply_addBT);
				convertView.setTag(R.id.tag_add_company, holder);
			}
			// Logo loading is handed to StringUtils.getIsNotUrl together with the shared
			// ImageLoader instance and the options given at construction.
			StringUtils.getIsNotUrl(entity.getLogo(), null, holder.company_logo, options, imageLoader);
			holder.coname.setText(entity.getConame());
			// The key is hidden explicitly when empty so a recycled row does not keep a previous
			// company's key.
			if(StringUtils.isNotEmpty(entity.getProducekey())){
				holder.product_key.setVisibility(View.VISIBLE);
			    holder.product_key.setText(entity.getProducekey());
			}else{
				holder.product_key.setVisibility(View.GONE);
			}
			// The listener is replaced on every bind so it captures this row's entity. It opens
			// CompanyConfirmActivity with the company's coid, logo, name, city and product key,
			// and the result returns under request code 1.
			holder.apply_addBT.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(activity, CompanyConfirmActivity.class);
					intent.putExtra("coid", entity.getCoid());
					intent.putExtra("logo", entity.getLogo());
					intent.putExtra("coname", entity.getConame());
					intent.putExtra("cocity", entity.getCocity());
					intent.putExtra("producekey", entity.getProducekey());
					intent.putExtra("leftText", R.string.find_company);
					activity.startActivityForResult(intent, 1);
				}
			});
			// Copied into a final local so the row listener below sends this row's coid to
			// CompanyInfoActivity, also under request code 1.
			final long coid=entity.getCoid();
			holder.noticeRy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(activity, CompanyInfoActivity.class);
					intent.putExtra("coid", coid);
					intent.putExtra("leftText", R.string.tab_friend);
					activity.startActivityForResult(intent, 1);
				}
			});
		}
		return convertView;
	}

	private static class ListViewHolder {
		private RelativeLayout noticeRy;
		private ImageView company_logo;
		private TextView coname;
		private TextView product_key;
		private Button apply_addBT;
	}
}
