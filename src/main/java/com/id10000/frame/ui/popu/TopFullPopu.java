/*
 * Manages one shared dropdown popup that offers up to four text choices and covers the area below
 * an anchor. setAttachActivity must be called first: it stores the activity, computes the popup
 * size from the screen metrics and builds a new PopupWindow. Until then, showAsDropDown and
 * setOnDismissListener do nothing, and the other methods need the views or activity it sets up.
 * Clicking a choice passes the tapped view to the item listener and closes the popup, and touching
 * the root layout also closes it. Each show installs a dismiss handler that restores full window
 * opacity and then calls the listener registered through setOnDismissListener.
 */
package com.id10000.frame.ui.popu;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.DensityUtil;

public class TopFullPopu implements View.OnClickListener{
	/**
	 * Created eagerly and returned by getTopFullPopuFactor; the private constructor blocks other
	 * instances.
	 */
	private static TopFullPopu fullPopu = new TopFullPopu();
	private int width;
	private int height;
	private PopupWindow popView;
	private View view;
	private OnPopuItemClickListener itemClickListener;
	private TextView tv_screen_me;
	private TextView tv_screen_department;
	private TextView tv_screen_all;
	private View v_split_1;
	private View v_split_2;
	private View v_split_3;
	private TextView tv_screen_depart_below;
	private Activity mActivity;
	private PopupWindow.OnDismissListener dismissListener;
	
	public static TopFullPopu getTopFullPopuFactor(){
		return fullPopu;
	}
	
	private TopFullPopu(){
	}
	
	/**
	 * 设置Activity：全屏的contentview，决定全屏范围
	 */
	public void setAttachActivity(Activity activity){
		// A null activity is ignored and keeps the previous setup; a non-null one rebuilds the
		// popup and drops any earlier dismiss listener.
		if(activity != null){
			this.mActivity = activity;
			init();
		}
	}
	
	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		//获取状态栏高度
		Rect outRect = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		int top = outRect.top;
		width = dm.widthPixels;
		// The height is the screen height minus 50 dp and the status bar top; for example, 1920 px
		// with 50 dp as 100 px and a 50 px status bar gives 1770 px.
		height = dm.heightPixels - DensityUtil.dip2px(mActivity, 50) - top;
		createPopuWindow();
	}
	/**
	 * 创建popuWindow；全屏
	 */
	private PopupWindow createPopuWindow() {
		view = View.inflate(mActivity, R.layout.popu_full_screen, null);
		findView();
		popView = new PopupWindow(view, width, height);
		// A new window starts with no dismiss listener to call, so setOnDismissListener must be
		// called again after each setAttachActivity.
		dismissListener = null;
		popView.setFocusable(true);
		popView.setTouchable(true);
		popView.setOutsideTouchable(true);
		popView.setBackgroundDrawable(mActivity.getResources()
				.getDrawable(R.color.popu_transparent));
		backgroundAlpha(1.0f);
		return popView;
	}
	
	private void findView(){
		tv_screen_me = (TextView) view.findViewById(R.id.tv_screen_me);
		tv_screen_me.setOnClickListener(this);
		tv_screen_department = (TextView) view.findViewById(R.id.tv_screen_department);
		tv_screen_department.setOnClickListener(this);
		tv_screen_depart_below = (TextView) view.findViewById(R.id.tv_screen_depart_below);
		tv_screen_depart_below.setOnClickListener(this);
		tv_screen_all = (TextView) view.findViewById(R.id.tv_screen_all);
		tv_screen_all.setOnClickListener(this);
		
		v_split_1 = view.findViewById(R.id.v_split_1);
		v_split_2 = view.findViewById(R.id.v_split_2);
		v_split_3 = view.findViewById(R.id.v_split_3);
		
		LinearLayout ll_popu_root = (LinearLayout) view.findViewById(R.id.ll_popu_root);
		ll_popu_root.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the event still reaches other
				// handlers after the dismissal.
				if(popView != null){
					popView.dismiss();
				}
				return false;
			}
		});
	}
	/**
	 * 设置item可见性
	 * @param position ：第几个可见
	 * @param text : 显示文字
	 * @param visble : 可见性
	 */
	public void setVisble(int position, CharSequence text, int visble){
		// Positions 1 to 4 map to me, department, below-department and all. Positions 2 to 4 also
		// toggle the divider before the text, and any other position is ignored.
		switch (position) {
		case 1:
			tv_screen_me.setVisibility(visble);
			tv_screen_me.setText(text);
			break;
		case 2:
			tv_screen_department.setVisibility(visble);
			v_split_1.setVisibility(visble);
			tv_screen_department.setText(text);
			break;
		case 3:
			tv_screen_depart_below.setVisibility(visble);
			v_split_2.setVisibility(visble);
			tv_screen_depart_below.setText(text);
			break;
		case 4:
			tv_screen_all.setVisibility(visble);
			v_split_3.setVisibility(visble);
			tv_screen_all.setText(text);
		default:
			break;
		}
	}

	public void showAsDropDown(View v) {
		if(popView != null){
			popView.showAsDropDown(v);
			// Window opacity is restored on every dismiss, then any listener set through
			// setOnDismissListener is called.
			popView.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1.0f);
					if(dismissListener != null){
						dismissListener.onDismiss();
					}
				}
			});
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mActivity.getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// With no item listener set, tapping a choice leaves the popup open.
		if (itemClickListener != null) {
			itemClickListener.OnItemClick(v);
			if(popView != null){
				popView.dismiss();
			}
		}
	}

	public void setOnPopuItemClickListener(
			OnPopuItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	/**
	 * 设置全屏消失监听事件
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener){
		if(popView != null){
			// Sets the listener on the window and also stores it, so the handler installed by
			// showAsDropDown can call it later.
			popView.setOnDismissListener(dismissListener);
			this.dismissListener = dismissListener;
		}
	}

	public interface OnPopuItemClickListener {
		public void OnItemClick(View v);
	}
}
