/*
 * Builds the cells of a keypad grid, one per entry of an int array, creating a new view on every
 * getView call without reusing convertView. An entry other than -1 becomes a clickable image whose
 * picture is looked up as "round" plus the number and swapped to "round_click" plus the number
 * while pressed. A -1 at position 11 becomes a white text cell, and any other -1 becomes an empty
 * LinearLayout.
 */
package com.id10000.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.frame.common.UIUtil;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.setting.PswLockShowActivity;

public class LockPswAdapter extends BaseAdapter {
	
	private PswLockShowActivity activity;
	/**
	 * Screen density read once in the constructor and used to turn dp padding into pixels.
	 */
	private float density = 0;
	private int[] list;
	
	public LockPswAdapter(int[] list, PswLockShowActivity activity) {
		this.list = list;
		this.activity = activity;
		density = activity.getResources().getDisplayMetrics().density;
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Integer getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int num = list[position];
		// Default cell; it stays an empty LinearLayout for a -1 entry at any position other than
		// 11.
		View item = new LinearLayout(activity);
		if (num != -1) {
			item = new ImageView(activity);
			item.setClickable(true);
			item.setFocusable(true);
			((ImageView)item).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Padding is 10dp on the sides and 6.5dp above and below; at density 2.0 that is 20px
			// and 13px, with the int cast dropping any fraction.
			item.setPadding((int) (10 * density), (int) (6.5 * density), (int) (10 * density), (int) (6.5 * density));
			((ImageView)item).setImageResource(UIUtil.getImage("round" + num));
			item.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						((ImageView)v).setImageResource(UIUtil.getImage("round_click" + num));
						break;
					case MotionEvent.ACTION_UP:
						((ImageView)v).setImageResource(UIUtil.getImage("round" + num));
						break;
					}
					// Returning false leaves the event unconsumed, so the view's own click
					// handling still runs after the image swap.
					return false;
				}
			});
		} else if (position == 11) {
			TextView view = new TextView(activity);
			// Full width and 88dp high, using a fresh density lookup; at density 3.0 the height is
			// 264px.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (88 * activity.getResources().getDisplayMetrics().density));
			lp.gravity = Gravity.CENTER;
			view.setLayoutParams(lp);
			view.setGravity(Gravity.CENTER);
			view.setText("删除");
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			view.setTextColor(Color.WHITE);
			((LinearLayout)item).addView(view);
			item.setClickable(true);
			item.setFocusable(true);
			item.setOnTouchListener(new ButtonTouchListener());
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
		return item;
	}

}
