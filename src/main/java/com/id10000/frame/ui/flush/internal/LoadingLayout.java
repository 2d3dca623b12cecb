package com.id10000.frame.ui.flush.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.ui.flush.ILoadingLayout;

/**
 * 下拉刷新的头部（或底部）加载布局。高度随拉动距离变化，刷新时保持内容高度，复位时为 0。
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mSubHeaderText;

	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;

	private int mContentSize;

	public LoadingLayout(Context context, boolean header) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		if (header) {
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		} else {
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label2);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label2);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label2);
		}
		mContentSize = (int) (60 * context.getResources().getDisplayMetrics().density);
		reset();
	}

	/** 内容的高度：拉过这个高度松手即刷新 */
	public final int getContentSize() {
		return mContentSize;
	}

	/** 拉出的高度 */
	public final void setPullHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.height = height;
			setLayoutParams(lp);
		}
		setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}

	public final void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
	}

	public final void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
	}

	public final void refreshing() {
		setPullHeight(mContentSize);
		mHeaderText.setText(mRefreshingLabel);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	public final void showFail() {
		mHeaderText.setText(R.string.refresh_fail);
		mHeaderProgress.setVisibility(View.GONE);
	}

	public final void reset() {
		mHeaderText.setText(mPullLabel);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		setPullHeight(0);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubHeaderText.setText(label);
		mSubHeaderText.setVisibility(label == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mHeaderImage.setImageDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mHeaderText.setTypeface(tf);
	}
}
