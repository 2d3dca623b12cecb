package com.id10000.frame.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;

/**
 * 可展开/收起的文字：第一个子 View 是显示文字的 TextView，第二个（可选）是展开/收起按钮。
 * 文字超过 maxCollapsedLines 行时先收起，点按钮切换；列表里用时按 position 记住每行的收起状态。
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	private static final int MAX_COLLAPSED_LINES = 8;

	private TextView mTv;
	private View mButton;
	private boolean mRelayout;
	private boolean mCollapsed = true;
	private int mMaxCollapsedLines;
	private Drawable mExpandDrawable;
	private Drawable mCollapseDrawable;
	private SparseBooleanArray mCollapsedStatus;
	private int mPosition;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
		mMaxCollapsedLines = typedArray.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, MAX_COLLAPSED_LINES);
		mExpandDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_expandDrawable);
		mCollapseDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_collapseDrawable);
		typedArray.recycle();
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViews();
	}

	private void findViews() {
		if (mTv == null && getChildCount() > 0) {
			mTv = (TextView) getChildAt(0);
			if (getChildCount() > 1) {
				mButton = getChildAt(1);
				mButton.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View view) {
		mCollapsed = !mCollapsed;
		if (mCollapsedStatus != null) {
			mCollapsedStatus.put(mPosition, mCollapsed);
		}
		updateButton();
		mTv.setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
		requestLayout();
	}

	private void updateButton() {
		if (mButton instanceof ImageView) {
			Drawable d = mCollapsed ? mExpandDrawable : mCollapseDrawable;
			if (d != null) {
				((ImageView) mButton).setImageDrawable(d);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!mRelayout || getVisibility() == View.GONE || mTv == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		mRelayout = false;
		// 先量出全部行数，不超过收起行数就不要按钮
		if (mButton != null) {
			mButton.setVisibility(View.GONE);
		}
		mTv.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mTv.getLineCount() <= mMaxCollapsedLines) {
			return;
		}
		if (mCollapsed) {
			mTv.setMaxLines(mMaxCollapsedLines);
		}
		if (mButton != null) {
			mButton.setVisibility(View.VISIBLE);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setText(CharSequence text) {
		findViews();
		mRelayout = true;
		mTv.setText(text);
		setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		requestLayout();
	}

	/** 列表里用：按 position 取回收起状态 */
	public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
		mCollapsedStatus = collapsedStatus;
		mPosition = position;
		mCollapsed = collapsedStatus.get(position, true);
		updateButton();
		setText(text);
	}

	public CharSequence getText() {
		return mTv == null ? "" : mTv.getText();
	}

	public TextView getmTv() {
		return mTv;
	}
}
