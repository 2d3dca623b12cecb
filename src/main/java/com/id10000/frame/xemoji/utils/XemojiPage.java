/*
 * Base view for one page of a single emoji set, laid out as a row-by-column grid of empty cell
 * containers. Subclasses fill the cells in showData, and hideData empties them. getCRWH sets the
 * grid size and cell dimensions, and the padding hooks shape the page, each row and each cell. The
 * adapter keeps one instance per page of each set and calls showData and hideData as the pager
 * attaches and detaches it. XemojiListener carries clicks and long clicks on an emoji to whoever
 * registered it.
 */
package com.id10000.frame.xemoji.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.id10000.db.entity.XemojiEntity;
import com.id10000.db.entity.XemojiSetEntity;

public abstract class XemojiPage extends LinearLayout {

	public static final int ID_XEMOJIDEL = -1;
	public static final int ID_XEMOJIADD = -2;
	public final XemojiSetEntity xemojiSet;
	public final int pageIndex;
	public final int column;
	public final int row;
	public final int xemojiWidth;
	public final int xemojiHeight;
	public XemojiListener listener;

	public XemojiPage(Context context, XemojiSetEntity xemojiSet, int pageIndex) {
		super(context);
		this.xemojiSet = xemojiSet;
		this.pageIndex = pageIndex;
		// These hooks run inside this constructor, before any subclass field initializers, so
		// implementations must not rely on the subclass's own fields. getCRWH returns column, row,
		// width and height, in that order.
		int[] crwh = getCRWH();
		column = crwh[0];
		row = crwh[1];
		xemojiWidth = crwh[2];
		xemojiHeight = crwh[3];
		setGravity(Gravity.CENTER);
		// Each row has weight column out of row times column, so it takes 1/row of the height. For
		// example, 3 rows of 7 columns give each row weight 7 of 21.
		setWeightSum(row * column);
		setOrientation(VERTICAL);
		int[] paddings = getPaddings();
		// Padding arrays are left, top, right, bottom; null keeps the default padding.
		if (paddings != null) {
			setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
		}
		for (int i = 0; i < row; i ++) {
			LayoutParams lpRow = new LayoutParams(LayoutParams.MATCH_PARENT, 0, column);
			LinearLayout llRow = new LinearLayout(context);
			llRow.setGravity(Gravity.CENTER);
			llRow.setWeightSum(column);
			llRow.setOrientation(HORIZONTAL);
			int[] rowPaddings = getRowPaddings();
			if (rowPaddings != null) {
				llRow.setPadding(rowPaddings[0], rowPaddings[1], rowPaddings[2], rowPaddings[3]);
			}
			for (int j = 0; j < column; j ++) {
				LayoutParams lpContainer = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
				LinearLayout llContainer = new LinearLayout(context);
				llContainer.setGravity(Gravity.CENTER);
				llContainer.setWeightSum(1);
				llContainer.setOrientation(VERTICAL);
				int[] containerPaddings = getContainerPaddings();
				if (containerPaddings != null) {
					llContainer.setPadding(containerPaddings[0], containerPaddings[1], containerPaddings[2], containerPaddings[3]);
				}
				llRow.addView(llContainer, lpContainer);
			}
			addView(llRow, lpRow);
		}
	}

	/**
	 * Cells are numbered row by row: with 7 columns, index 9 is row 1, column 2. An index at or
	 * beyond row times column finds no row and ends in a NullPointerException.
	 */
	public LinearLayout getContainer(int index) {
		return (LinearLayout)((LinearLayout)getChildAt(index / column)).getChildAt(index % column);
	}

	protected abstract int[] getPaddings();

	protected abstract int[] getCRWH();

	protected abstract int[] getRowPaddings();

	protected abstract int[] getContainerPaddings();

	public abstract void showData();

	/**
	 * Clears only the cell contents, keeping the grid of rows and containers for the next
	 * showData.
	 */
	public void hideData() {
		for (int i = 0; i < row; i ++) {
			LinearLayout llRow = (LinearLayout)getChildAt(i);
			for (int j = 0; j < column; j ++) {
				((LinearLayout)llRow.getChildAt(j)).removeAllViews();
			}
		}
	}

	public interface XemojiListener {
		void onXemojiClick(XemojiSetEntity xemojiSet, XemojiEntity xemoji);
		void onXemojiLongClick(XemojiSetEntity xemojiSet, XemojiEntity xemoji);
	}

	public void setXemojiListener(XemojiListener listener) {
		this.listener = listener;
	}

}
