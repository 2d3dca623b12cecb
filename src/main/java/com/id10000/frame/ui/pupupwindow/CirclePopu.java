/*
 * Shows a small popup with the transmit, support and comment actions next to an anchor view and
 * reports taps to a listener. Callers add three ActionItem objects in that order; their titles
 * fill the three text views each time show places the window left of or above the anchor. A tap
 * dismisses the popup and passes the item at the matching index, 0, 1 or 2, to the
 * OnItemOnClickListener, which must be set before the user taps. setVisiblePopuItem relabels or
 * hides single actions once setShowView has bound the views.
 */
package com.id10000.frame.ui.pupupwindow;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.DensityUtil;
import com.id10000.frame.ui.popu.ActionItem;

import java.util.ArrayList;

public class CirclePopu extends PopupWindow {
	protected final int LIST_PADDING = 10;

	private Rect mRect = new Rect();
	private final int[] mLocation = new int[2];
	private int popupGravity = 0;

	/** 定位 左侧 */
	public static final int LOCATION_LEFT = 0;
	/** 定位 顶部 */
	public static final int LOCATION_TOP = 1;

	public interface OnItemOnClickListener {
		public void onItemClick(ActionItem item, int position);
	}

	/**
	 * Items are read by fixed index: 0 for transmit, 1 for support and 2 for comment. show and the
	 * click handler therefore need at least three entries.
	 */
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;
	private Context mContext;
	private boolean mIsDirty;
	private int mScreenWidth;
	private int mScreenHeight;
	private View view;
	private TextView transmit;
	private TextView supporter;
	private TextView comment;

	public CirclePopu(Context context, int width, int height) {
		mContext = context;

		// 设置可以获得焦点
		setFocusable(true);
		// 设置弹窗内可点击
		setTouchable(true);
		// 设置弹窗外可点击
		setOutsideTouchable(true);
		// 设置弹窗的宽、高
		setWidth(width);
		setHeight(height);
		setBackgroundDrawable(new BitmapDrawable());
		// The default layout must contain tv_circle_transmit, tv_circle_support, tv_circle_comment
		// and ll_circle_support, because setShowView casts these views and uses them directly.
		view = LayoutInflater.from(mContext).inflate(R.layout.circle_action_popupwindow, null);

		// 设置动画效果
		this.setAnimationStyle(R.style.wb_popupwindow_fade_right);
		this.setShowView(view);
	}

	public CirclePopu(Context context) {
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public CirclePopu(Context context, int layoutId) {
		this(context, DensityUtil.dip2px(context, 180), DensityUtil.dip2px(context, 36));
		// The content built by the delegated constructor is replaced with the given layout, which
		// needs the same view ids. The window size stays fixed at 180 by 36 dp.
		view = LayoutInflater.from(mContext).inflate(layoutId, null);
		this.setShowView(view);
	}

	/**
	 * isVisble takes a View visibility constant. For the support entry it hides the divider and
	 * the clickable container rather than the text view. The text is set in every case, and
	 * unknown ids are ignored.
	 */
	public void setVisiblePopuItem(int resId, int isVisble, String showText) {
		switch (resId) {
		case R.id.tv_circle_transmit:
			transmit.setText(showText);
			transmit.setVisibility(isVisble);
			break;
		case R.id.tv_circle_support:
			view.findViewById(R.id.split_view).setVisibility(isVisble);
			view.findViewById(R.id.ll_circle_support).setVisibility(isVisble);
			supporter.setText(showText);
			break;
		case R.id.tv_circle_comment:
			comment.setText(showText);
			comment.setVisibility(isVisble);
			break;

		default:
			break;
		}
	}

	private void setShowView(View view) {
		setContentView(view);
		transmit = (TextView) view.findViewById(R.id.tv_circle_transmit);
		supporter = (TextView) view.findViewById(R.id.tv_circle_support);
		comment = (TextView) view.findViewById(R.id.tv_circle_comment);
		transmit.setOnClickListener(onclick);
		// The support click is taken on its container, so the click handler matches
		// ll_circle_support rather than the text view's id.
		view.findViewById(R.id.ll_circle_support).setOnClickListener(onclick);
		comment.setOnClickListener(onclick);
	}

	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup closes first. The listener then receives the item whose index matches the
			// tapped view.
			dismiss();
			switch (v.getId()) {
			case R.id.tv_circle_transmit:
				mItemOnClickListener.onItemClick(mActionItems.get(0), 0);
				break;
			case R.id.ll_circle_support:
				mItemOnClickListener.onItemClick(mActionItems.get(1), 1);
				break;
			case R.id.tv_circle_comment:
				mItemOnClickListener.onItemClick(mActionItems.get(2), 2);
				break;
			default:
				break;
			}
		}
	};

	public void show(View c, int type) {
		c.getLocationOnScreen(mLocation);
		// Titles are refreshed from items 0 to 2 on every show, so changes made through
		// cleanAction and addAction appear the next time the popup opens. With fewer than three
		// items, get throws IndexOutOfBoundsException.
		transmit.setText(mActionItems.get(0).getmTitle());
		supporter.setText(mActionItems.get(1).getmTitle());
		comment.setText(mActionItems.get(2).getmTitle());
		getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// A negative size means WRAP_CONTENT or MATCH_PARENT, so the measured content size is used
		// instead of the layout constant.
		int popupWidth = getWidth() < 0 ? getContentView().getMeasuredWidth() : getWidth();
		int popupHeight = getHeight() < 0 ? getContentView().getMeasuredHeight() : getHeight();
		// 左
		if (type == LOCATION_LEFT) {
			// The popup is vertically centred on the anchor, and x is the anchor's x minus the
			// popup width minus half the anchor width plus 30. For an anchor at x 300 that is 40
			// wide and a popup 180 wide: 300 - 180 - 20 + 30 = 130.
			showAtLocation(c, Gravity.NO_GRAVITY, mLocation[0] - popupWidth - c.getWidth() / 2 + 30,
					mLocation[1] - (popupHeight - c.getHeight()) / 2);
		}
		// 上
		if (type == LOCATION_TOP) {
			// The popup is centred horizontally over the anchor, with its bottom at the anchor's
			// top. For an anchor at x 100 that is 40 wide and a popup 180 wide: 100 + (40 - 180) /
			// 2 = 30.
			showAtLocation(c, Gravity.NO_GRAVITY, mLocation[0] + (c.getWidth() - popupWidth) / 2, mLocation[1] - popupHeight);
		}
	}

	/**
	 * 添加一个条目
	 */
	public void addAction(ActionItem action) {
		// Null items are skipped, so they never take up one of the fixed indexes.
		if (action != null) {
			mActionItems.add(action);
			mIsDirty = true;
		}
	}

	/**
	 * 清除条目
	 */
	public void cleanAction() {
		if (!mActionItems.isEmpty()) {
			mActionItems.clear();
			mIsDirty = true;
		}
	}

	/**
	 * 根据位置，获取ActionItem
	 */
	public ActionItem getAction(int position) {
		// Out-of-range positions return null instead of throwing.
		if (position < 0 || position >= mActionItems.size())
			return null;
		return mActionItems.get(position);
	}

	/**
	 * 设置条目点击监听器
	 */
	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}
}
