/*
 * A singleton that switches the find-password pages inside one container and keeps a back stack of
 * them. changeUI builds a page, or reuses a cached one, keyed by its class's simple name. It
 * pauses the old page, puts the new page's child view in the container, resumes the new page,
 * records it in history and sets the title from its view ID. goBack drops the current key and
 * shows the cached page for the next key without building it again. setContentView must run before
 * any switch, because the container, title and activity are all read there; clearCurrentView
 * empties the container, cache and history together.
 */
package com.id10000.ui.findpw;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.ui.findpw.view.FindPwInputIDView;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 找回密码页面中各个 view 的切换与返回管理
 * 
 */
public class FindPwViewManager {

	/**
	 * Built eagerly, and its state outlives a single page switch until clearCurrentView resets it.
	 */
	private static FindPwViewManager viewManager = new FindPwViewManager();
	private RelativeLayout contentView;
	private TextView title;
	private FindPwActivity activity;
	/**
	 * Each page class is built at most once until the cache is cleared, so later visits reuse the
	 * same instance and its views.
	 */
	private Map<String/** 标志 **/, BaseView> VIEWCACHE = new HashMap<String, BaseView>();
	/**
	 * The newest key is at the front. The same key can appear more than once, because every
	 * successful changeUI pushes a key.
	 */
	private LinkedList<String> HISTORY = new LinkedList<String>();
	/** 保存当前view **/
	private BaseView currentView;

	private FindPwViewManager() {
	}

	public static FindPwViewManager getInstance() {
		return viewManager;
	}

	public void setContentView(FindPwActivity activity,
			RelativeLayout contentView, TextView title) {
		this.contentView = contentView;
		this.title = title;
		this.activity = activity;
	}

	/**
	 * 切换ui
	 * 
	 * @param taClass
	 *            需要切换的view
	 */
	public void changeUI(Class<? extends BaseView> taClass) {
		changeUI(taClass, null);
	}

	/**
	 * 切换ui
	 * 
	 * @param targetClazz
	 *            需要切换的view
	 * @param bundle
	 *            传给目标view的参数
	 */
	public void changeUI(Class<? extends BaseView> targetClazz, Bundle bundle) {
		// Asking for the page already shown does nothing: the bundle is not applied and history is
		// not pushed.
		if (currentView != null && currentView.getClass() == targetClazz) {
			Log.d("Tag", "changeUI");
			return;
		}
		BaseView targetView = null;
		String key = targetClazz.getSimpleName();

		if (VIEWCACHE.containsKey(key)) {
			// 使用缓存的view
			targetView = VIEWCACHE.get(key);
		} else {
			try {
				// Page classes need a public constructor taking FindPwActivity, since
				// getConstructor only finds public ones; any reflection failure surfaces as a
				// RuntimeException.
				Constructor<? extends BaseView> constructor = targetClazz
						.getConstructor(new Class[] { FindPwActivity.class });
				targetView = constructor.newInstance(getContext());
				// 缓存
				VIEWCACHE.put(key, targetView);
			} catch (Exception e) {
				throw new RuntimeException("new instance error");
			}
		}
		if (targetView != null) {
			// A cached page has its earlier bundle replaced, even by null when the one-argument
			// overload is used.
			targetView.setBundle(bundle);
		}
		// 暂停旧的view
		if (currentView != null) {
			currentView.onPase();
		}
		// The container holds only one page's view at a time.
		contentView.removeAllViews();
		View v = targetView.getChild();
		contentView.addView(v);
		targetView.onResume();
		currentView = targetView;
		// For example, switching to A and then B leaves HISTORY as [B, A].
		HISTORY.addFirst(key);
		changeTitleText();
	}

	private void changeTitleText() {
		// A view ID with no matching case leaves the previous title text in place.
		switch (currentView.getViewID()) {
		case ContantValue.FDPW_INPUT_ID:
			title.setText("找回密码");
			break;
		case ContantValue.FDPW_INPUT_METHODS:
			title.setText("找回密码");
			break;
		case ContantValue.FDPW_BY_PHONE:
			title.setText("密保手机");
			break;
		case ContantValue.FDPW_BY_EMAIL:
			title.setText("密保邮箱");
			break;
		case ContantValue.FDPW_BY_QUESTION:
			title.setText("密保问题");
			break;
		case ContantValue.FDPW_FORGET_ID:
			title.setText("忘记ID号");
			break;
		case ContantValue.FDPW_APPEAL:
			title.setText("密码申诉");
			break;
		case ContantValue.FDPW_RESET:
			title.setText("密码重置");
			break;
		}
	}

	/***
	 * 清空
	 */
	public void clearCurrentView() {
		contentView.removeAllViews();
		HISTORY.clear();
		VIEWCACHE.clear();
		currentView = null;
	}

	/**
	 * 返回上一个视图
	 * 
	 * @return true 返回上一个 false 不能再返回
	 */
	public boolean goBack() {
		if (HISTORY.size() <= 0) {
			return false;
		}
		// With one entry, the current page is the first page, so there is nothing to go back to
		// and false is returned.
		if (HISTORY.size() != 1) {
			/** 提出当前的 **/
			HISTORY.removeFirst();
			if (HISTORY.size() <= 0) {
				return false;
			}
			String key = HISTORY.getFirst();
			BaseView targetView = VIEWCACHE.get(key);
			if (targetView != null) {
				// The cached instance is put back directly, so its views keep whatever they held
				// before.
				contentView.removeAllViews();
				contentView.addView(targetView.getChild());
				currentView = targetView;
				changeTitleText();
				return true;
			} else {
				// Without a cached page, it falls back to the ID input page through changeUI,
				// which also pushes that page onto history.
				changeUI(FindPwInputIDView.class);
				return true;
			}
		} else {
			return false;
		}
	}

	public FindPwActivity getContext() {
		return activity;
	}
}
