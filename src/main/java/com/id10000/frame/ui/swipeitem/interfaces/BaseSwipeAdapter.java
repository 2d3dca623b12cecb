package com.id10000.frame.ui.swipeitem.interfaces;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.id10000.frame.ui.swipeitem.SwipeLayout;

/**
 * 带侧滑条目的列表适配器：子类在 generateView 里生成条目、在 fillValues 里填内容，
 * getSwipeLayoutResourceId 给出条目里 SwipeLayout 的 id。记录哪些条目打开着，
 * Single 模式下打开一个时关上其他的。
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeItemMangerInterface, SwipeAdapterInterface {

	public static final int INVALID_POSITION = -1;

	private Attributes.Mode mode = Attributes.Mode.Single;
	private Set<Integer> mOpenPositions = new HashSet<Integer>();
	private Set<SwipeLayout> mShownLayouts = new HashSet<SwipeLayout>();

	/** 生成条目 */
	public abstract View generateView(int position, ViewGroup parent);

	/** 给条目填内容 */
	public abstract void fillValues(int position, View convertView);

	@Override
	public void notifyDatasetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = generateView(position, parent);
		}
		bind(convertView, position);
		fillValues(position, convertView);
		return convertView;
	}

	/** 条目复用时，按位置恢复打开/关上的状态 */
	private void bind(View view, int position) {
		SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
		if (swipeLayout == null) {
			return;
		}
		Object tag = swipeLayout.getTag(getSwipeLayoutResourceId(position));
		PositionListener listener;
		if (tag instanceof PositionListener) {
			listener = (PositionListener) tag;
		} else {
			listener = new PositionListener();
			swipeLayout.addSwipeListener(listener);
			swipeLayout.setTag(getSwipeLayoutResourceId(position), listener);
			mShownLayouts.add(swipeLayout);
		}
		listener.position = INVALID_POSITION;
		if (isOpen(position)) {
			swipeLayout.open();
		} else {
			swipeLayout.close();
		}
		listener.position = position;
	}

	private class PositionListener implements SwipeLayout.SwipeListener {
		int position = INVALID_POSITION;

		@Override
		public void onOpen(SwipeLayout layout) {
			if (position == INVALID_POSITION) {
				return;
			}
			if (mode == Attributes.Mode.Single) {
				closeAllExcept(layout);
				mOpenPositions.clear();
			}
			mOpenPositions.add(position);
		}

		@Override
		public void onClose(SwipeLayout layout) {
			if (position != INVALID_POSITION) {
				mOpenPositions.remove(position);
			}
		}
	}

	@Override
	public void openItem(int position) {
		if (mode == Attributes.Mode.Single) {
			mOpenPositions.clear();
		}
		mOpenPositions.add(position);
		notifyDataSetChanged();
	}

	@Override
	public void closeItem(int position) {
		mOpenPositions.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public void closeAllExcept(SwipeLayout exclude) {
		for (SwipeLayout s : mShownLayouts) {
			if (s != exclude && s.getOpenStatus() != SwipeLayout.Status.Close) {
				s.close();
			}
		}
	}

	@Override
	public void closeAllItems() {
		mOpenPositions.clear();
		for (SwipeLayout s : mShownLayouts) {
			s.close();
		}
	}

	@Override
	public void removeShownLayouts(SwipeLayout swipeLayout) {
		mShownLayouts.remove(swipeLayout);
	}

	@Override
	public List<SwipeLayout> getOpenLayouts() {
		List<SwipeLayout> layouts = new ArrayList<SwipeLayout>();
		for (SwipeLayout s : mShownLayouts) {
			if (s.getOpenStatus() == SwipeLayout.Status.Open) {
				layouts.add(s);
			}
		}
		return layouts;
	}

	@Override
	public List<Integer> getOpenItems() {
		return new ArrayList<Integer>(mOpenPositions);
	}

	@Override
	public boolean isOpen(int position) {
		return mOpenPositions.contains(position);
	}

	@Override
	public void setMode(Attributes.Mode mode) {
		this.mode = mode;
		mOpenPositions.clear();
		mShownLayouts.clear();
		notifyDataSetChanged();
	}

	@Override
	public Attributes.Mode getMode() {
		return mode;
	}
}
