/*
 * Assembles the emoji panel from four children: a fixed-height toolbar pinned to the bottom, a
 * pager filling the space above it, and a page indicator and a one-pixel divider that both sit
 * just above the toolbar. Selection flows both ways. Swiping the pager updates the indicator to
 * the current set's page count and in-set position, and highlights that set in the toolbar.
 * Picking a set in the toolbar scrolls the pager to that set's first page. A shared observer list
 * in XemojiUtils makes the adapter rebuild its pages when the sets change. setAdapter must run
 * before any of these callbacks fire, because each of them reads the adapter field.
 */
package com.id10000.frame.xemoji.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.id10000.R;
import com.id10000.db.entity.XemojiSetEntity;
import com.id10000.frame.xemoji.classic.ClassicIndicator;
import com.id10000.frame.xemoji.classic.ClassicToolbar;

public class XemojiFrame extends RelativeLayout {

	/**
	 * Child view IDs; the pager, indicator and divider are placed with ABOVE rules that refer to
	 * ID_TOOLBAR.
	 */
	public static final int ID_TOOLBAR = 0x0001;
	public static final int ID_PAGER = 0x0002;
	public static final int ID_INDICATOR = 0x0003;
	public static final int ID_DIVIDER = 0x0004;
	/**
	 * Sizes in dp, converted to pixels with XemojiUtils.dpToPx at construction.
	 */
	public static final int DEFAULT_TOOLBAR_HIGHT = 35;
	public static final int DEFAULT_PAGER_MARGIN = 15;
	public static final int DEFAULT_INDICATOR_MARGIN = 12;

	private XemojiToolbar xemojiToolbar;
	private XemojiPager xemojiPager;
	private XemojiIndicator xemojiIndicator;
	private XemojiFrameAdapter adapter;
	private View divider;

	public XemojiFrame(Context context) {
		this(context, null);
	}

	public XemojiFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		initListener();
	}

	private void initView(Context context) {
		xemojiToolbar = new ClassicToolbar(getContext());
		xemojiToolbar.setId(ID_TOOLBAR);
		LayoutParams lpToolbar = new LayoutParams(LayoutParams.MATCH_PARENT, XemojiUtils.dpToPx(context, DEFAULT_TOOLBAR_HIGHT));
		lpToolbar.addRule(ALIGN_PARENT_BOTTOM);
		addView(xemojiToolbar, lpToolbar);
		xemojiPager = new XemojiPager(context);
		xemojiPager.setId(ID_PAGER);
		LayoutParams lpPager = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpPager.addRule(ALIGN_PARENT_TOP);
		lpPager.addRule(ABOVE, ID_TOOLBAR);
		// The bottom margin leaves a gap between the pager and the toolbar. The indicator is added
		// later, so it is drawn over the pager where the two overlap.
		lpPager.setMargins(0, 0, 0, XemojiUtils.dpToPx(getContext(), DEFAULT_PAGER_MARGIN));
		addView(xemojiPager, lpPager);
		xemojiIndicator = new ClassicIndicator(context);
		xemojiIndicator.setId(ID_INDICATOR);
		// Placeholder state of one page with the first selected, kept until the first page change
		// supplies real values.
		xemojiIndicator.setCount(1);
		xemojiIndicator.setSelected(0);
		LayoutParams lpIndicator = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpIndicator.addRule(ABOVE, ID_TOOLBAR);
		lpIndicator.setMargins(0, 0, 0, XemojiUtils.dpToPx(context, DEFAULT_INDICATOR_MARGIN));
		addView(xemojiIndicator, lpIndicator);
		divider = new View(getContext());
		divider.setId(ID_DIVIDER);
		divider.setBackgroundColor(context.getResources().getColor(R.color.spilt_line));
		LayoutParams lpDivider = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lpDivider.addRule(ABOVE, ID_TOOLBAR);
		addView(divider, lpDivider);

	}

	private void initListener() {
		xemojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The indicator counts only the pages of the current set. For example, with sets
				// of 2 and 3 pages, flat page 3 gives count 3 and selected 1.
				XemojiSetEntity set = xemojiPager.getCurrentXemojiSet();
				xemojiIndicator.setCount(adapter.getXemojiPageCount(set));
				xemojiIndicator.setSelected(xemojiPager.getCurrentXmojiSetIndex());
				xemojiToolbar.setSelected(set);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		xemojiToolbar.setToolbarSelectListener(new XemojiToolbar.XemojiToolbarSelectListener() {
			@Override
			public void onSelected(XemojiSetEntity xemojiSet) {
				xemojiPager.setCurrentXemojiSet(xemojiSet);
			}
		});
		XemojiUtils.xemojiSetsObserver.add(new DataSetObserver() {
			@Override
			public void onChanged() {
				try{
					// Rebuilds the flat page list, refreshes the pager and notifies the adapter's
					// own observers. The toolbar is then re-highlighted with the set under the
					// current page, which is null if no set covers it.
					adapter.notifyDataSetChanged();
					XemojiSetEntity set = xemojiPager.getCurrentXemojiSet();
					xemojiToolbar.setSelected(set);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * One adapter is shared by the pager and the toolbar so both see the same sets and page
	 * counts. The first set is highlighted only when there is at least one set.
	 */
	public void setAdapter(XemojiFrameAdapter adapter) {
		this.adapter = adapter;
		xemojiPager.setAdapter(adapter);
		xemojiToolbar.setAdapter(adapter);
		if (adapter.getXemojiSetCount() > 0) {
			xemojiToolbar.setSelected(adapter.getXemojiSet(0));
		}
	}

}
