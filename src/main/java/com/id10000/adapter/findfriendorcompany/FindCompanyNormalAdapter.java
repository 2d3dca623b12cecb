/*
 * Lists two fixed action rows (condition search and scan) and, when recommendations exist, a tip
 * row followed by one row per recommended company. Positions 0 and 1 are the actions, position 2
 * is the tip and companies start at position 3. Fixed rows are inflated on every call and carry no
 * tag, while company rows keep a CompanyHolder tag. A company row is therefore reused only from
 * another company row. The condition tip is read from the shared FindCompanyCondition each time
 * row 0 is drawn.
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

public class FindCompanyNormalAdapter extends BaseAdapter {

	/**
	 * Number of fixed action rows at the top of the list; the tip row is counted separately.
	 */
	public static final int OPERATIONS_COUNT = 2;
	private List<RecommendCompany> recommendCompanys;

	// 图片显示设置
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.head_default).showImageOnFail(R.drawable.head_default)
			.showImageOnLoading(R.drawable.head_default).resetViewBeforeLoading(true).build();
	private FindCompanyCondition condition;

	public FindCompanyNormalAdapter(List<RecommendCompany> recommendCompanys, FindCompanyCondition condition) {
		this.recommendCompanys = recommendCompanys;
		this.condition = condition;
	}

	/**
	 * With no companies the tip row is omitted, giving 2 rows; with 5 companies the count is 5 + 2
	 * + 1 = 8.
	 */
	@Override
	public int getCount() {
		// 2代表2个功能按钮，另加1行推荐提示
		return (recommendCompanys == null || recommendCompanys.size() == 0) ? OPERATIONS_COUNT
				: recommendCompanys.size() + OPERATIONS_COUNT + 1;
	}

	@Override
	public RecommendCompany getItem(int position) {
		// Shifts past the two actions and the tip row: position 3 maps to index 0. Positions 0 to
		// 2 return null.
		return position > OPERATIONS_COUNT ? recommendCompanys.get(position - OPERATIONS_COUNT - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position <= OPERATIONS_COUNT) {
			if (convertView != null) {
				convertView.setTag(null);
			}
			switch (position) {
			case 0:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_common, parent,
						false);
				((ImageView) convertView.findViewById(R.id.iv_opration)).setImageResource(R.drawable.find_icon);
				((TextView) convertView.findViewById(R.id.tv_opration)).setText(R.string.find_by_condition2);
				convertView.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
				// The region text goes as deep as the first child and grandchild that exist. The
				// default condition (a province with one city that has no children) yields the
				// trade followed by "安徽 合肥".
				if (condition.cocity.regions.size() > 0) {
					if (condition.cocity.regions.get(0).regions.size() > 0) {
						((TextView) convertView.findViewById(R.id.tv_tip))
								.setText("行业：" + condition.trade.getTrades() + "、地区："
										+ condition.cocity.getRegion() + " "
										+ condition.cocity.regions.get(0).getRegion() + " "
										+ condition.cocity.regions.get(0).regions.get(0).getRegion());
					} else {
						((TextView) convertView.findViewById(R.id.tv_tip))
								.setText("行业：" + condition.trade.getTrades() + "、地区："
										+ condition.cocity.getRegion() + " "
										+ condition.cocity.regions.get(0).getRegion());
					}
				} else {
					((TextView) convertView.findViewById(R.id.tv_tip)).setText(
							"行业：" + condition.trade.getTrades() + "、地区：" + condition.cocity.getRegion());
				}
				break;
			case 1:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_common, parent,
						false);
				((ImageView) convertView.findViewById(R.id.iv_opration)).setImageResource(R.drawable.sweep_icon);
				((TextView) convertView.findViewById(R.id.tv_opration)).setText(R.string.sweep);
				convertView.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.tv_tip)).setText("扫一扫关注企业");
				// Hides the divider under the last action row.
				convertView.findViewById(R.id.iv_divider).setVisibility(View.GONE);
				break;
			// Only position 2 reaches here, the recommendation tip row.
			default:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_recommendtip, parent,
						false);
				break;
			}
		} else {
			RecommendCompany company = getItem(position);
			// A recycled fixed row has no tag, so it is replaced by a fresh company layout instead
			// of being cast to a holder.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_recommendcompany,
						parent, false);
				CompanyHolder holder = new CompanyHolder();
				holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
				holder.tvCoName = (TextView) convertView.findViewById(R.id.tv_coname);
				holder.tvProduceKey = (TextView) convertView.findViewById(R.id.tv_producekey);
				convertView.setTag(holder);
			}
			CompanyHolder holder = (CompanyHolder) convertView.getTag();
			// The options show head_default while loading, on failure and for an empty URI;
			// resetViewBeforeLoading clears the previous logo from a reused row.
			ImageLoader.getInstance().displayImage(company.logo, holder.ivLogo, options);
			holder.tvCoName.setText(company.coname);
			// Visibility is set both ways because a recycled row keeps whatever the previous
			// company showed.
			if (StringUtils.isNotEmpty(company.producekey)) {
				holder.tvProduceKey.setVisibility(View.VISIBLE);
				holder.tvProduceKey.setText(company.producekey);
			} else {
				holder.tvProduceKey.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class CompanyHolder {
		public ImageView ivLogo;
		public TextView tvCoName;
		public TextView tvProduceKey;
	}
}
