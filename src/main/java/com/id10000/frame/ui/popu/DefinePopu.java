/*
 * Lists caller-supplied action items in a scrollable container and places the popup beside an
 * anchor view, with an arrow pointing at the anchor. Items are collected through addAction or
 * addActionList and inflated into rows on the first show. Each show then measures the content,
 * picks a horizontal alignment, decides whether the popup goes above or below the anchor, shortens
 * the scroller to the free space if needed, and positions the arrow. A row click goes to the
 * item's own listener if it has one, otherwise to the popup listener. The popup listener is also
 * called with a null item and index 0 when the popup is dismissed without such a row click.
 */
package com.id10000.frame.ui.popu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.DensityUtil;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class DefinePopu extends PopupWindow {

	private ArrayList<ActionItem> mActionItems;
	private final int[] mLocation = new int[2];
	private Context mContext;
	

	private ViewGroup rootView;
	/**
	 * Set after the first show; rows are built only once, so items added afterwards never appear.
	 */
	private boolean isInflate;
	private ViewGroup ll_container;
	private ImageView iv_arrow_top;
	private ImageView iv_arrow_bottm;
	private View scroller;
	/**
	 * Extra pixels added to the measured width when placing the popup, set through
	 * setMarginAddition.
	 */
	private int defaultMargin;
	private OnPopuItemOnClickListener mPopuItemOnClickListener;
	/**
	 * Only rows handled through the popup listener set this; rows that have their own listener
	 * leave it false.
	 */
	private boolean isFinish = false;//已点击条目时，dismiss不再回调

	public static final int LOCATION_LEFT = 0;
	public static final int LOCATION_TOP = 1;
	public static final int LOCATION_RIGHT = 2;
	public static final int LOCATION_BOTTOM = 3;

	/**
	 * The layout must contain views with the ids scroller, ll_container, iv_arrow_top and
	 * iv_arrow_bottm, because they are looked up directly.
	 */
	public DefinePopu(Context context, int layoutId) {
		super(context);
		mActionItems = new ArrayList<ActionItem>();
		this.mContext = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(layoutId, null);
		setContentView(rootView);
		scroller = rootView.findViewById(R.id.scroller);
		ll_container = (ViewGroup) rootView.findViewById(R.id.ll_container);
		iv_arrow_top = (ImageView) rootView.findViewById(R.id.iv_arrow_top);
		iv_arrow_bottm = (ImageView) rootView.findViewById(R.id.iv_arrow_bottm);
	}

	public void show(View view) {
		if (!isInflate) {
			// At least one item must exist at this point, because createActionItems reads the last
			// item unconditionally; with an empty list, get(-1) throws IndexOutOfBoundsException.
			createActionItems();
			isInflate = true;
		}
		calculationAtLocation(view);
	}
	/**
	 * @param margin 需要增加的长度
	 */
	public void setMarginAddition(int margin){
		defaultMargin = margin;
	}
	/**
	 * 计算相对坐标
	 * @param anchor 依附的view
	 */
	private void calculationAtLocation(View anchor){
		int arrowMargin = 15;//箭头距离边缘 值
		anchor.getLocationOnScreen(mLocation);

		Rect anchorRect = new Rect(mLocation[0], mLocation[1], mLocation[0]
				+ anchor.getWidth(), mLocation[1] + anchor.getHeight());
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Resetting the scroller to WRAP_CONTENT before measuring stops a height shortened on an
		// earlier show from limiting this measurement.
		scroller.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = rootView.getMeasuredHeight();
		int rootWidth = rootView.getMeasuredWidth() + defaultMargin;

		WindowManager windwMgr = (WindowManager) anchor.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windwMgr.getDefaultDisplay().getWidth();
		int screenHeight = windwMgr.getDefaultDisplay().getHeight();
		int offsetX = 0, offsetY = 0;
		
		int leftMargin = 0;
		// This is read after the measure pass above so that the arrow already has a measured
		// width.
		int arrowWidth = iv_arrow_top.getMeasuredWidth();
		// 计算x坐标
		if (anchorRect.left + rootWidth > screenWidth) {
			offsetX = anchorRect.left - (rootWidth - anchor.getWidth());
			leftMargin = (rootWidth - anchorRect.width())+ (anchorRect.width() / 2 - arrowWidth / 2) ;
			setAnimationStyle(R.style.Define_popupwindow_fade_right);
		}else if(anchor.getWidth() > rootWidth){
			offsetX = anchorRect.centerX() - rootWidth / 2;
			leftMargin = (rootWidth / 2 - arrowWidth / 2) ;
		} else {
			// Otherwise, anchors that end in the left half of the screen are left-aligned with the
			// popup, and all others are right-aligned.
			if (anchorRect.right < screenWidth / 2) {
				offsetX = anchorRect.left;
				leftMargin = anchorRect.width() / 2 - arrowWidth / 2;
				setAnimationStyle(R.style.Define_popupwindow_fade_left);
			} else {
				setAnimationStyle(R.style.Define_popupwindow_fade_right);
				offsetX = anchorRect.left - (rootWidth - anchor.getWidth());
				leftMargin = (rootWidth - anchorRect.width())+ (anchorRect.width() / 2 - arrowWidth / 2) ;
			}
		}

		// 计算y坐标
		int dyTop = anchorRect.top;  //获取view距离顶部的距离
		// The free space below the anchor keeps 50 dp clear at the screen bottom; when the popup
		// is taller than that space, it is shown above the anchor.
		int dyBottom = screenHeight - anchorRect.bottom - DensityUtil.dip2px(mContext, 50);// 底部导航50
		boolean onTop = false;
		if (dyBottom < rootHeight) {
			onTop = true;
		} else {
			onTop = false;
		}
		if (onTop) {// 显示在上方
			offsetY = anchorRect.top - rootHeight;
			// When the popup does not fit above either, it is pinned 15 px from the top, and the
			// scroller is shortened to dyTop minus the anchor's height so the list scrolls.
			if (rootHeight > dyTop) {// 高度要大于顶部距离,同时减去被遮住的view
				//y方向偏移值
				offsetY = arrowMargin;
				ViewGroup.LayoutParams l = scroller.getLayoutParams();
				l.height = dyTop - anchor.getHeight();
			}
		} else {
			offsetY = anchorRect.bottom;
			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams l = scroller.getLayoutParams();
				l.height = dyBottom;
			}
		}
		// A popup shown above uses the bottom arrow and one shown below uses the top arrow; either
		// arrow is shifted by leftMargin.
		setArrowDirection(onTop ? iv_arrow_bottm : iv_arrow_top, onTop ? LOCATION_BOTTOM : LOCATION_TOP, leftMargin);
		
		// 设置弹窗位置
		showAtLocation(anchor, Gravity.NO_GRAVITY, offsetX, offsetY);
	}
	/**
	 * 设置popu箭头位置
	 * @param iv_arrow ：设置view(箭头)
	 * @param location：方位
	 */
	private void setArrowDirection(ImageView iv_arrow,int location, int marginleft) {
		switch (location) {
		case LOCATION_TOP:
			iv_arrow_top.setVisibility(View.VISIBLE);
			iv_arrow_bottm.setVisibility(View.GONE);
			break;
		case LOCATION_BOTTOM:
			iv_arrow_top.setVisibility(View.GONE);
			iv_arrow_bottm.setVisibility(View.VISIBLE);
		default:
			break;
		}
		// Copies the arrow's current margins, adds marginleft to the left margin, and sets the
		// result as new LinearLayout params on the arrow.
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(iv_arrow.getLayoutParams());
		margin.setMargins(margin.leftMargin + marginleft, margin.topMargin,
				 margin.rightMargin, margin.bottomMargin); 
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin); 
		iv_arrow.setLayoutParams(layoutParams);
	}

	/**
	 * isVisible controls the row's bottom divider. An empty title leaves the layout's own text,
	 * and a null icon hides the icon view.
	 */
	private View inflateActionItems(final ActionItem actionItem, final int position, int isVisible) {
		
		CharSequence mTitle = actionItem.getmTitle();
		Drawable mIcon = actionItem.getmDrawable();
		
		View.OnClickListener mListener = actionItem.getListener();

		View actionItemView = LayoutInflater.from(mContext).inflate(
				R.layout.popu_action_item, null);
		ImageView imageView = (ImageView) actionItemView
				.findViewById(R.id.iv_item_icon);
		TextView textView = (TextView) actionItemView
				.findViewById(R.id.tv_item_content);
		
		ImageView iv_Spllit = (ImageView) actionItemView
				.findViewById(R.id.iv_bottom_split);
		iv_Spllit.setVisibility(isVisible);

		if (!TextUtils.isEmpty(mTitle)) {
			textView.setText(mTitle);
		}
		if (mIcon != null) {
			imageView.setBackgroundDrawable(mIcon);
		} else {
			imageView.setVisibility(View.GONE);
		}
		if (mListener != null) {
			actionItemView.setOnClickListener(mListener);
		} else {
			actionItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopuItemOnClickListener != null) {
						// Marks the selection so that the dismiss override does not also report a
						// null callback.
						isFinish = true;
						mPopuItemOnClickListener.onItemClick(actionItem, position);
					}
				}
			});
		}
		return actionItemView;
	}

	/**
	 * Create action items for PopupWindow
	 */
	private void createActionItems() {
		int size = mActionItems.size();
		// Every row except the last gets a visible divider; the last row is added after the loop
		// with its divider hidden.
		for (int i = 0; i < size-1; i++) {
			final ActionItem actionItem = mActionItems.get(i);
			View actionItemView = inflateActionItems(actionItem, i, View.VISIBLE);
			ll_container.addView(actionItemView);
		}
		final ActionItem actionItem = mActionItems.get(size-1);
		View actionItemView = inflateActionItems(actionItem, size-1, View.GONE);
		ll_container.addView(actionItemView);
	}
	public void addAction(ActionItem action) {
		if (action != null) {
			mActionItems.add(action);
		}
	}
	public void addActionList(ArrayList<ActionItem> actionList) {
		if (actionList != null) {
			mActionItems.addAll(actionList);
		}
	}
	public void cleanAction() {
		if (!mActionItems.isEmpty()) {
			mActionItems.clear();
		}
	}

	public ActionItem getAction(int position) {
		if (position < 0 || position >= mActionItems.size())
			return null;
		return mActionItems.get(position);
	}

	public void setItemOnClickListener(
			OnPopuItemOnClickListener popuItemOnClickListener) {
		this.mPopuItemOnClickListener = popuItemOnClickListener;
	}
	@Override
	public void dismiss() {
		super.dismiss();
		if(!isFinish){
			if(mPopuItemOnClickListener != null){
				mPopuItemOnClickListener.onItemClick(null, 0);
			}
		}
	}
	public interface OnPopuItemOnClickListener {
		public void onItemClick(ActionItem item, int position);
	}
}
