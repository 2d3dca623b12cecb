/*
 * Builds a popup from one inflated layout that holds three fixed action slots (each a row with
 * text and an icon) plus an arrow image, and shows it in three arrangements: a three-action bar to
 * the left of an anchor, a single copy action above it, and a two-action bar above it. The
 * constructor inflates and binds the views once. Each show method then sets texts, icons,
 * visibility and size, and only after that computes the screen position from the anchor's
 * location, because the position uses getWidth and getHeight. Clicking any slot dismisses the
 * popup and reports the slot index, 0 to 2, to the registered listener. The action item list is
 * separate and is reached only through addAction, cleanAction and getAction.
 */
package com.id10000.frame.ui.popu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.DensityUtil;

import java.util.ArrayList;

public class CircleActionPopu extends PopupWindow{

	/**
	 * Holds items added by addAction; the slots read their texts and icons from the views, not
	 * from this list.
	 */
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	/**
	 * Reused buffer that getLocationOnScreen fills with the anchor's x and y.
	 */
	private final int[] mLocation = new int[2];
	
	private LinearLayout ll_acton1;
	private TextView tv_action1;
	private ImageView iv_action1;
	
	private LinearLayout ll_acton2;
	private TextView tv_action2;
	private ImageView iv_action2;
	
	private LinearLayout ll_acton3;
	private TextView tv_action3;
	private ImageView iv_action3;
	
	private ImageView iv_arrow;

	private Context mContext;

	private OnItemOnClickListener mItemOnClickListener;

	private View actionView;
	
	public CircleActionPopu(Context context){
		super(context);
		this.mContext = context;
		init();
	}
	
	/**
	 * The empty BitmapDrawable background, together with outside-touchable, lets a tap outside the
	 * window dismiss it.
	 */
	private void init(){
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());

		actionView = View.inflate(mContext, R.layout.circle_action_popupwindow, null);
		setContentView(actionView);
		setAnimationStyle(R.style.wb_popupwindow_fade_right);
		findView();
	}

	/**
	 * The three slot rows share the onclick listener, which tells them apart by view id.
	 */
	private void findView() {
		ll_acton1 = (LinearLayout) actionView.findViewById(R.id.ll_action1);
		ll_acton1.setOnClickListener(onclick);
		ll_acton2 = (LinearLayout) actionView.findViewById(R.id.ll_action2);
		ll_acton2.setOnClickListener(onclick);
		ll_acton3 = (LinearLayout) actionView.findViewById(R.id.ll_action3);
		ll_acton3.setOnClickListener(onclick);
		
		tv_action1= (TextView) actionView.findViewById(R.id.tv_action1);
		tv_action2= (TextView) actionView.findViewById(R.id.tv_action2);
		tv_action3= (TextView) actionView.findViewById(R.id.tv_action3);
		iv_action1= (ImageView) actionView.findViewById(R.id.iv_action1);
		iv_action2= (ImageView) actionView.findViewById(R.id.iv_action2);
		iv_action3= (ImageView) actionView.findViewById(R.id.iv_action3);
		iv_arrow = (ImageView) actionView.findViewById(R.id.iv_arrow);
	}
	
	/**
	 * For x, an anchor at 600 with width 40 and a popup width of 460 gives 600 - 460 - 20 + 30 =
	 * 150, which puts the popup to the anchor's left. For y, an anchor at 800 with height 40 and a
	 * popup height of 64 gives 800 - 12 = 788, which centres the popup vertically on the anchor.
	 */
	public void showActionPopu(View view){
		// Must run first because it sets the width and height that getWidth and getHeight read
		// below.
		initActionPopu();
		view.getLocationOnScreen(mLocation);
		showAtLocation(view, Gravity.NO_GRAVITY, 
				mLocation[0] - getWidth() - view.getWidth() / 2 + 30, 
				mLocation[1] - (getHeight() - view.getHeight()) / 2);
	}
	
	private void initActionPopu() {
		setText(0, "转发");
		// The second slot's text is defaulted only while it is empty, so text set earlier through
		// setText(1, ...) survives later shows.
		String tv1 = tv_action2.getText().toString();
		if(TextUtils.isEmpty(tv1)){
			setText(1, "赞");
		}
		setText(2, "评论");
		
		setImageViewt(0, R.drawable.circle_transmit);
		setImageViewt(1, R.drawable.circle_support);
		setImageViewt(2, R.drawable.circle_comment);
		
		setWidth(DensityUtil.dip2px(mContext, 230));
		setHeight(DensityUtil.dip2px(mContext, 32));
	}
	/**
	 * 显示复制的popuwindow
	 * @param view:需要依赖显示的view
	 */
	public void showCopyPopu(View view){
		// Visibility changes made here stay on this instance; no later show method restores slots
		// 1 and 2, so a caller reusing the popup must call setVisiblePopuItem.
		setText(0, "复制");
		ll_acton1.setBackgroundResource(R.drawable.circle_popu_bg);
		setVisiblePopuItem(0, View.VISIBLE);
		setVisbleImage(0, View.GONE);
		
		setVisiblePopuItem(1, View.GONE);
		setVisiblePopuItem(2, View.GONE);
		
		iv_arrow.setVisibility(View.VISIBLE);
		iv_arrow.setImageResource(R.drawable.cirlce_popu_arrow_n);
		
		setWidth(DensityUtil.dip2px(mContext, 120));
		setHeight(DensityUtil.dip2px(mContext, 38));
		
		// Centres the popup horizontally over the anchor with its bottom at the anchor's top: an
		// anchor at left 100 with width 200 and a popup width of 240 gives x = 100 + (200 - 240) /
		// 2 = 80.
		view.getLocationOnScreen(mLocation);
		showAtLocation(view, Gravity.NO_GRAVITY,
				mLocation[0] + (view.getWidth() - getWidth()) / 2,
				mLocation[1] - getHeight());
	}
	/**
	 * 显示只有左右两个选项的弹窗
	 * @param view：需要依赖显示的view
	 * @param action1：左边popuwindow content
	 * @param action2：右边popuwindow content
	 */
	public void showBarPupu(View view, String action1, String action2){
		// Slots 0 and 2 carry the two labels and the middle slot is hidden, which leaves a left
		// option and a right option.
		setText(0, action1);
		setText(2, action2);
		
		setVisiblePopuItem(1, View.GONE);
		
		setVisbleImage(0, View.GONE);
		setVisbleImage(1, View.GONE);
		setVisbleImage(2, View.GONE);
		setWidth(DensityUtil.dip2px(mContext, 180));
		setHeight(DensityUtil.dip2px(mContext, 32));
		
		view.getLocationOnScreen(mLocation);
		showAtLocation(view, Gravity.NO_GRAVITY,
				mLocation[0] + (view.getWidth() - getWidth()) / 2,
				mLocation[1] - getHeight());
	}
	/**
	 * 设置popuwindow图标可见性
	 * @param position：哪个item
	 * @param visble:可见性
	 */
	public void setVisbleImage(int position, int visble){
		// Positions outside 0 to 2 are ignored by this setter and the other slot setters.
		switch (position) {
		case 0:
			iv_action1.setVisibility(visble);
			break;
		case 1:
			iv_action2.setVisibility(visble);
			break;
		case 2:
			iv_action3.setVisibility(visble);
			break;
		default:
			break;
		}
	}
	/**
	 * popuwindow item 的标题显示
	 * @param position:哪个item
	 * @param showText：显示文字
	 */
	public void setText(int position, CharSequence showText){
		switch (position) {
		case 0:
			tv_action1.setText(showText);
			break;
		case 1:
			tv_action2.setText(showText);
			break;
		case 2:
			tv_action3.setText(showText);
			break;
		default:
			break;
		}
	}
	/**
	 * 设置每个item的图标
	 * @param position ：哪个item
	 * @param resId：资源图标
	 */
	public void setImageViewt(int position, int resId){
		switch (position) {
		case 0:
			iv_action1.setImageResource(resId);
			break;
		case 1:
			iv_action2.setImageResource(resId);
			break;
		case 2:
			iv_action3.setImageResource(resId);
			break;
		default:
			break;
		}
	}
	/**
	 * 显示item的可见性
	 * @param position：哪个item
	 * @param isVisble：是否可见
	 */
	public void setVisiblePopuItem(int position, int isVisble){
		switch (position) {
		case 0:
			ll_acton1.setVisibility(isVisble);
			break;
		case 1:
			ll_acton2.setVisibility(isVisble);
			break;
		case 2:
			ll_acton3.setVisibility(isVisble);
			break;
		}
	}
	
	View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The popup is dismissed before the callback runs, so the listener can open another
			// popup. The item argument is always null here, and only the index identifies the
			// slot.
			dismiss();
			switch (v.getId()) {
			case R.id.ll_action1:
				if(mItemOnClickListener != null){
					mItemOnClickListener.onItemClick(null, 0);
				}
				break;
			case R.id.ll_action2:
				if(mItemOnClickListener != null){
					mItemOnClickListener.onItemClick(null, 1);
				}
				break;
			case R.id.ll_action3:
				if(mItemOnClickListener != null){
					mItemOnClickListener.onItemClick(null, 2);
				}
				break;
			}
		}
	};
	
	public void addAction(ActionItem action) {
		if (action != null) {
			mActionItems.add(action);
		}
	}

	public void cleanAction() {
		if (!mActionItems.isEmpty()) {
			mActionItems.clear();
		}
	}

	public ActionItem getAction(int position) {
		// An out-of-range position, including any position on an empty list, returns null instead
		// of throwing.
		if (position < 0 || position >= mActionItems.size())
			return null;
		return mActionItems.get(position);
	}

	public void setItemOnClickListener(
			OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}
	public interface OnItemOnClickListener {
		public void onItemClick(ActionItem item, int position);
	}
}
