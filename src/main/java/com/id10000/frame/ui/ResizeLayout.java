/*
 * Infers soft-keyboard show and hide from changes in this layout's own height reported to
 * onSizeChanged, tells an optional OnkeyboardShowListener about each change, and calls setMsgHeght
 * on the owning SendMsgActivity with 1 or 2. A shrink or growth of more than THRESHOLD is treated
 * as the keyboard appearing or disappearing; smaller changes are handled only while the keyboard
 * is flagged as shown. While shown, the observed height is saved under "keyboard_heght" in the
 * default SharedPreferences, and the constructor reads it back. onLayout reports
 * onKeyboardShowOver after each layout pass while the flag is set.
 */
package com.id10000.frame.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;

import com.id10000.PhoneApplication;
import com.id10000.ui.SendMsgActivity;

public class ResizeLayout extends RelativeLayout {

	/**
	 * Set by a shrink over THRESHOLD and cleared by a growth over THRESHOLD; it gates the
	 * small-change branches and onKeyboardShowOver.
	 */
	private boolean misKeyboardshow = false;
	/**
	 * Last height seen while the keyboard was shown, in pixels; 0 means none has been recorded
	 * yet.
	 */
	private int height = 0;
	private OnkeyboardShowListener mChangedListener;
	/**
	 * Height change in pixels that separates keyboard show or hide from minor resizing; a change
	 * of exactly 100 while not shown matches no branch.
	 */
	private final int THRESHOLD = 100;
	private SendMsgActivity activity;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public ResizeLayout(Context context, SendMsgActivity mActivity) {
		super(context);
		activity = mActivity;
		prefs = PreferenceManager.getDefaultSharedPreferences(PhoneApplication
				.getInstance());
		height = prefs.getInt("keyboard_heght", 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// For example, oldh 1800 and h 1000 give 800 > 100, so the keyboard counts as shown.
		if (oldh - h > THRESHOLD) {// 隐藏键盘到显示键盘

			misKeyboardshow = true;
			if (mChangedListener != null) {
				mChangedListener.onKeyboardShow();
			}

			// All three branches post setMsgHeght(2) with a delay of 100; the first two also save
			// h when it differs from the stored height.
			if (height == 0) {
				height = h;
				editor = prefs.edit();
				editor.putInt("keyboard_heght", height);
				editor.commit();

				PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
					@Override
					public void run() {
						activity.setMsgHeght(2);
					}
				}, 100);

			} else if (height != h) {
				height = h;
				editor = prefs.edit();
				editor.putInt("keyboard_heght", height);
				editor.commit();

				PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
					@Override
					public void run() {
						activity.setMsgHeght(2);
					}
				}, 100);
			} else {

				PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
					@Override
					public void run() {
						activity.setMsgHeght(2);
					}
				}, 100);
			}
		}
		// 键盘显示时高度继续变小
		else if (h < oldh && misKeyboardshow) {

			// Shrinks of up to THRESHOLD while shown, e.g. 1000 to 950: the height is saved and
			// setMsgHeght(1) runs at once, not delayed.
			if (mChangedListener != null) {
				mChangedListener.onKeyboardShow();
			}

			height = h;
			editor = prefs.edit();
			editor.putInt("keyboard_heght", height);
			editor.commit();
			activity.setMsgHeght(1);
		}
		// 高度变大超过阈值，键盘隐藏
		else if ((h - oldh > THRESHOLD)) {

			// The first size pass after creation (oldh 0, h 1800) also lands here, so
			// onKeyboardHide is reported once at startup.
			PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
				@Override
				public void run() {
					activity.setMsgHeght(2);
				}
			}, 100);

			misKeyboardshow = false;
			if (mChangedListener != null) {
				mChangedListener.onKeyboardHide();
			}
		}
		// 键盘显示时高度变大
		else if (h > oldh && misKeyboardshow) {

			// Growth of up to THRESHOLD while shown, e.g. 950 to 1000, is handled like a small
			// shrink.
			height = h;
			editor = prefs.edit();
			editor.putInt("keyboard_heght", height);
			editor.commit();
			activity.setMsgHeght(1);
			if (mChangedListener != null) {
				mChangedListener.onKeyboardShow();
			}
		}

	}

	// 需要在键盘完全显示或隐藏后处理一些事情所使用的。
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Runs on every layout pass, so onKeyboardShowOver can fire many times while the keyboard
		// stays shown.
		super.onLayout(changed, left, top, right, bottom);
		if (mChangedListener != null && misKeyboardshow)
			mChangedListener.onKeyboardShowOver();
	}

	public boolean isKeyboardShowing() {
		return misKeyboardshow;
	}

	public void setOnKeyboardShowListener(OnkeyboardShowListener l) {

		mChangedListener = l;
	}

	/**
	 * Listener for monitoring events about IME.
	 */
	public interface OnkeyboardShowListener {
		/**
		 * Called when the IME is about to hide
		 */
		void onKeyboardHide();

		/**
		 * Called when the IME is about to show
		 */
		void onKeyboardShow();

		/**
		 * 键盘完全显示
		 */
		void onKeyboardShowOver();
	}

}
