/*
 * Fills a timeline list of company trends. A row whose id is -1 becomes a company header built
 * from the separately held company entity, and every other row becomes a dated timeline entry.
 * Header rows are inflated fresh on each call, while entry rows reuse a recycled view through a
 * holder stored under a view tag. The connecting vertical line is sized per position, using the
 * screen density read once in the constructor. Tapping an entry opens the notice detail for type
 * "1", or otherwise a web detail when the trend has a url; tapping the header logo opens the
 * company info screen.
 */
package com.id10000.adapter;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CompanyEntity;
import com.id10000.db.entity.CompanyNotice;
import com.id10000.db.entity.CompanyTrendsEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.CompanyInfoActivity;
import com.id10000.ui.TrendsDetailActivity;
import com.id10000.ui.TrendsListActivity;
import com.id10000.ui.companynotice.CompanyNoticeDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TrendsListAdapter extends BaseAdapter {
	private List<CompanyTrendsEntity> list;
	private TrendsListActivity activity;

	private DisplayImageOptions options;

	private CompanyEntity cEntity;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Screen density captured at construction, used to turn dp values into pixels for the timeline
	 * line.
	 */
	private float density;

	public TrendsListAdapter(List<CompanyTrendsEntity> list, CompanyEntity cEntity, DisplayImageOptions options, TrendsListActivity activity) {
		this.list = list;
		this.cEntity = cEntity;
		this.activity = activity;
		this.options = options;

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CompanyTrendsEntity getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View cv, ViewGroup parent) {
		final CompanyTrendsEntity ctEntity = getItem(position);
		View v = null;
		if (ctEntity == null) {
			return v;
		}
		// An id of -1 marks the header row. It ignores cv and is never given the entry tag, so it
		// is never reused as an entry row.
		if (ctEntity.getId() == -1) {
			v = LayoutInflater.from(activity).inflate(R.layout.item_company_head, null);
			TextView nameTV = (TextView) v.findViewById(R.id.nameTV);
			TextView accountTV = (TextView) v.findViewById(R.id.accountTV);
			ImageView headIV = (ImageView) v.findViewById(R.id.headIV);
			if (cEntity != null) {
				nameTV.setText(cEntity.getConame());
				accountTV.setText(cEntity.getCoid() + "");
				StringUtils.getIsNotUrl(cEntity.getLogo(), null, headIV, options, imageLoader);
			} else {
				headIV.setBackgroundResource(R.drawable.head_default);
			}
			headIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a positive company id opens the info screen, started with request code
					// 1 so the result comes back to the list activity.
					if (cEntity != null && cEntity.getCoid() > 0) {
						Intent intent = new Intent();
						intent.setClass(activity, CompanyInfoActivity.class);
						intent.putExtra("coid", cEntity.getCoid());
						intent.putExtra("noAdd", true);
						intent.putExtra("leftText", R.string.trends);
						activity.startActivityForResult(intent, 1);
					}
				}
			});
		} else {
			final String title = ctEntity.getTitle();
			final String content = ctEntity.getContent();
			String dateString = ctEntity.getDateString();
			String timeString = ctEntity.getTimeString();
			final String url = ctEntity.getUrl();
			final String trend_type = ctEntity.getTrend_type();
			String summary = ctEntity.getSummary();
			TrendsListViewHolder trendsListViewHolder = null;
			// A recycled header view lacks this tag, so it falls through to a fresh inflate.
			if (cv == null || cv.getTag(R.id.tag_trends) == null) {
				v = LayoutInflater.from(activity).inflate(R.layout.item_trends, null);
				trendsListViewHolder = new TrendsListViewHolder();
				trendsListViewHolder.trades_date = (TextView) v.findViewById(R.id.trades_date);
				trendsListViewHolder.trends_time = (TextView) v.findViewById(R.id.trends_time);
				trendsListViewHolder.trends_tip = (ImageView) v.findViewById(R.id.trends_tip);
				trendsListViewHolder.trends_title = (TextView) v.findViewById(R.id.trends_title);
				trendsListViewHolder.trends_content = (TextView) v.findViewById(R.id.trends_content);
				trendsListViewHolder.trades_contentLy = (LinearLayout) v.findViewById(R.id.trades_contentLy);
				trendsListViewHolder.tv_type = (ImageView) v.findViewById(R.id.tv_type);
				v.setTag(R.id.tag_trends, trendsListViewHolder);
			} else {
				v = cv;
				trendsListViewHolder = (TrendsListViewHolder) v.getTag(R.id.tag_trends);
			}
			trendsListViewHolder.vertical_line = (ImageView) v.findViewById(R.id.vertical_line);
			if (position == 1) {
				// The line is one dp wide but at least one pixel: density 0.75 truncates to 0 and
				// is clamped to 1, while density 2 gives 2. Position 1 also gets a 10 dp top
				// margin, so its line starts below the row's top.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (1 * density) < 1 ? 1 : (int) (1 * density), FrameLayout.LayoutParams.MATCH_PARENT);
				lp.setMargins(0, (int) (10 * density), 0, 0);
				lp.gravity = 1;
				trendsListViewHolder.vertical_line.setLayoutParams(lp);
			} else {
				// The last row's line is only 10 dp tall instead of filling the row; if the last
				// row is also position 1, the branch above wins.
				if (position == getCount() - 1) {
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (1 * density) < 1 ? 1 : (int) (1 * density), (int) (10 * density));
					lp.gravity = 1;
					trendsListViewHolder.vertical_line.setLayoutParams(lp);
				} else {
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (1 * density) < 1 ? 1 : (int) (1 * density), FrameLayout.LayoutParams.MATCH_PARENT);
					lp.gravity = 1;
					trendsListViewHolder.vertical_line.setLayoutParams(lp);
				}
			}
			if (StringUtils.isNotEmpty(dateString)) {
				trendsListViewHolder.trades_date.setText(dateString);
			} else {
				trendsListViewHolder.trades_date.setText("");
			}
			// Cleared first because the view may be recycled; an empty type or any value other
			// than 1 to 4 leaves no badge.
			trendsListViewHolder.tv_type.setBackgroundResource(0);
			if (StringUtils.isNotEmpty(trend_type)) {
				// Types 1, 2 and 4 share one badge drawable and type 3 uses another.
				if ("1".equals(trend_type)) {
					trendsListViewHolder.tv_type.setBackgroundResource(R.drawable.trades_gg_bg);// 公告
				}
				if ("2".equals(trend_type)) {
					trendsListViewHolder.tv_type.setBackgroundResource(R.drawable.trades_gg_bg);
				}
				if ("3".equals(trend_type)) {
					trendsListViewHolder.tv_type.setBackgroundResource(R.drawable.trades_xt_bg);// 信贴
				}
				if ("4".equals(trend_type)) {
					trendsListViewHolder.tv_type.setBackgroundResource(R.drawable.trades_gg_bg);
				}

			}
			if (StringUtils.isNotEmpty(timeString)) {
				trendsListViewHolder.trends_time.setText(timeString);
			} else {
				trendsListViewHolder.trends_time.setText("");
			}
			if (StringUtils.isNotEmpty(title)) {
				trendsListViewHolder.trends_title.setVisibility(View.VISIBLE);
				trendsListViewHolder.trends_title.setText(title);
			} else {
				trendsListViewHolder.trends_title.setVisibility(View.GONE);
			}
			// The content text falls back to the summary, then to empty text.
			if (StringUtils.isNotEmpty(content)) {
				trendsListViewHolder.trends_content.setText(content);
			} else {
				if (StringUtils.isNotEmpty(summary)) {
					trendsListViewHolder.trends_content.setText(summary);
				} else {
					trendsListViewHolder.trends_content.setText("");
				}
			}
			// A row with a url gets the button-style background, in line with the click handler,
			// which navigates for non-notice types only when a url is present.
			if (StringUtils.isNotEmpty(url)) {
				trendsListViewHolder.trades_contentLy.setBackgroundResource(R.drawable.trades_bg_btn);
			} else {
				trendsListViewHolder.trades_contentLy.setBackgroundResource(R.drawable.trades_bg);
			}

			trendsListViewHolder.trades_contentLy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For notices, a trend with no attached notice gets one assembled from its own
					// uid, notice id, title, summary and create time, with state 1, before it is
					// passed as the extra.
					if ("1".equals(trend_type)) {
						CompanyNotice cnEntity = ctEntity.getCnEntity();
						if (cnEntity == null) {
							cnEntity = new CompanyNotice();
							cnEntity.setUid(ctEntity.getUid());//公司uid
							cnEntity.setNoticeid(ctEntity.getNoticeid());
							cnEntity.setTitle(ctEntity.getTitle());
							cnEntity.setContent1(ctEntity.getSummary());
							cnEntity.setCreatetime(ctEntity.getCreatetime());
							cnEntity.setState(1);
						}
						Intent intent = new Intent();
						intent.setClass(activity, CompanyNoticeDetailActivity.class);
						intent.putExtra("cnEntity", cnEntity);
						activity.startActivityForResult(intent, 1);
					} else {
						// Other types navigate only when a url exists, and the detail page is
						// started without a result request.
						if (StringUtils.isNotEmpty(url)) {
							Intent intent = new Intent();
							intent.setClass(activity, TrendsDetailActivity.class);
							intent.putExtra("url", url);
							activity.startActivity(intent);
						}
					}
				}
			});
		}
		return v;
	}

	public CompanyEntity getcEntity() {
		return cEntity;
	}

	/**
	 * The setters only swap the reference; no notifyDataSetChanged is issued here.
	 */
	public void setcEntity(CompanyEntity cEntity) {
		this.cEntity = cEntity;
	}

	public List<CompanyTrendsEntity> getList() {
		return list;
	}

	public void setList(List<CompanyTrendsEntity> list) {
		this.list = list;
	}

	/**
	 * Holds an entry row's child views; vertical_line is looked up again on every bind rather than
	 * at inflate time.
	 */
	private static class TrendsListViewHolder {
		private ImageView vertical_line;// 竖线
		private TextView trades_date;// 日期
		private TextView trends_time;// 时间
		private ImageView trends_tip;// 小圈圈
		private TextView trends_title;// 标题
		private TextView trends_content;// 内容
		private LinearLayout trades_contentLy;
		private ImageView tv_type;// 类型
	}

}
