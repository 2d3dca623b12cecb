package com.id10000.ui;

import android.support.v4.app.Fragment;

/**
 * 懒加载的Fragment基类：放在ViewPager里时，只有对用户可见时才调用lazyLoad()加载数据。
 * 子类在onCreateView里建好界面后自己调用一次lazyLoad()，由isVisible和自己的标志决定是否真正加载。
 */
public abstract class BaseFragment extends Fragment {
	/** Fragment当前是否对用户可见 **/
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	/**
	 * 可见时加载
	 */
	protected void onVisible() {
		lazyLoad();
	}

	/**
	 * 加载数据，子类实现
	 */
	protected abstract void lazyLoad();

	/**
	 * 不可见时
	 */
	protected void onInvisible() {
	}
}
