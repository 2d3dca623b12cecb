/*
 * Shows a flat list of companies, one row per entry, each with a logo, name and optional product
 * keywords, using the same row layout and holder pattern as the recommendation rows of
 * FindCompanyNormalAdapter. Logo display options come from the caller, so placeholder and caching
 * behaviour are set by whoever builds the adapter.
 */
package com.id10000.adapter.findfriendorcompany;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.findfriend.entity.RecommendCompany;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FindCompanyResultAdapter extends BaseAdapter {

	private List<RecommendCompany> recommendCompanys;
	private DisplayImageOptions options;

	public FindCompanyResultAdapter(List<RecommendCompany> recommendCompanys, DisplayImageOptions options) {
		this.recommendCompanys = recommendCompanys;
		this.options = options;
	}

	@Override
	public int getCount() {
		// The list must be non-null; unlike the other adapters here there is no null guard.
		return recommendCompanys.size();
	}

	@Override
	public RecommendCompany getItem(int position) {
		return recommendCompanys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendCompany company = getItem(position);
		// A view without a holder tag is inflated again, so foreign recycled views are never cast.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_recommendcompany, parent,
					false);
			CompanyHolder holder = new CompanyHolder();
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tvCoName = (TextView) convertView.findViewById(R.id.tv_coname);
			holder.tvProduceKey = (TextView) convertView.findViewById(R.id.tv_producekey);
			convertView.setTag(holder);
		}
		CompanyHolder holder = (CompanyHolder) convertView.getTag();
		// Loading and failure placeholders come from the caller-supplied options.
		ImageLoader.getInstance().displayImage(company.logo, holder.ivLogo, options);
		holder.tvCoName.setText(company.coname);
		// Visibility is set in both branches because a reused row keeps the previous company's
		// state.
		if (StringUtils.isNotEmpty(company.producekey)) {
			holder.tvProduceKey.setVisibility(View.VISIBLE);
			holder.tvProduceKey.setText(company.producekey);
		} else {
			holder.tvProduceKey.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class CompanyHolder {
		public ImageView ivLogo;
		public TextView tvCoName;
		public TextView tvProduceKey;
	}
}
