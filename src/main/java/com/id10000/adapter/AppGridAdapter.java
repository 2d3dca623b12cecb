/*
 * Drives a grid of IdApp launcher cells with two modes. In normal mode, taps open the app and
 * badges show message counts. In TYPE_DEL mode, entered by long-pressing an app, each app shows a
 * delete tag and the IDAPP_ADD_DEL cell becomes a confirm button. A long press also records the
 * drag position and starts a platform drag, and the cell at that position is drawn faded. Change
 * notices go to one stored observer rather than the BaseAdapter observer list.
 */
package com.id10000.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.IdApp;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.AppFragmentNew;
import com.id10000.ui.IdAppAddActivity;
import com.id10000.ui.previewwork.PreIdAppAddActivity;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class AppGridAdapter extends BaseAdapter {

	/**
	 * The same three constants serve both as adapter modes and as badge styles for
	 * IdAppHolder.showTag.
	 */
	public static final int TYPE_DEL = 1;
	public static final int TYPE_MSG = 2;
	public static final int TYPE_COUNT = 3;
	private ArrayList<IdApp> appList;
	private Activity activity;
	private AppFragmentNew fragment;
	private int currentMode;
	/**
	 * -1 means no cell is being dragged; getView fades only the cell whose position equals this.
	 */
	private int currentDragPosition = -1;
	private DataSetObserver observer;
	/**
	 * Number handed to showTag for the IDAPP_ADD_DEL cell in normal mode; it is fixed at
	 * construction.
	 */
	private int count = 0;

	/**
	 * Accepts 0 through TYPE_COUNT-1 and falls back to 0 otherwise, so setMode(3) stores 0 and
	 * setMode(1) stores TYPE_DEL. Every call redraws through notifyDataSetChanged.
	 */
	public void setMode(int mode) {
		if (mode >= 0 && mode < TYPE_COUNT) {
			currentMode = mode;
		} else {
			currentMode = 0;
		}
		notifyDataSetChanged();
	}

	public int getMode() {
		return currentMode;
	}

	public int getDragPosition() {
		return currentDragPosition;
	}

	public void setDragPosition(int dragPosition) {
		currentDragPosition = dragPosition;
	}

	/**
	 * Only the single observer kept by registerDataSetObserver is told; with none registered, the
	 * change goes nowhere.
	 */
	@Override
	public void notifyDataSetChanged() {
		if (observer != null) {
			observer.onChanged();
		}
	}

	@Override
	public void notifyDataSetInvalidated() {
		if (observer != null) {
			observer.onInvalidated();
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Replaces any earlier observer, and unregisterDataSetObserver clears it whichever
		// observer is passed.
		this.observer = observer;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		this.observer = null;
	}

	public AppGridAdapter(ArrayList<IdApp> list, Activity activity, AppFragmentNew fragment, int mode, int count) {
		this.appList = list;
		this.activity = activity;
		this.fragment = fragment;
		this.currentMode = mode;
		this.count = count;
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public IdApp getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		IdAppHolder holder;
		if (convertView != null && convertView.getTag() != null) {
			holder = (IdAppHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_idapp, null);
			holder = new IdAppHolder();
			holder.ib_appIcon = (ImageButton) convertView.findViewById(R.id.ib_appIcon);
			holder.tv_appName = (TextView) convertView.findViewById(R.id.tv_appName);
			holder.tv_appTag = (TextView) convertView.findViewById(R.id.tv_appTag);
			holder.iv_appTag2 = (ImageView) convertView.findViewById(R.id.iv_appTag2);
			convertView.setTag(holder);
		}

		final IdApp app = getItem(position);
		holder.ib_appIcon.setImageResource(app.appIcon);
		holder.tv_appName.setText(app.appName);
		// Alpha 0.1 marks the dragged cell; every other cell is reset to full opacity because
		// cells are recycled.
		if (position == currentDragPosition) {
			ViewHelper.setAlpha(convertView, 0.1f);
		} else {
			ViewHelper.setAlpha(convertView, 1f);
		}
		if (app.appId == IdApp.IDAPP_ADD_DEL) {
			holder.showTag(TYPE_MSG, 0);
			holder.tv_appTag.setOnClickListener(null);
			// Clearing listeners here keeps a view recycled from a normal app cell from carrying
			// its delete-tag or drag handler.
			holder.ib_appIcon.setOnLongClickListener(null);// App长点解绑定
			if (currentMode == TYPE_DEL) {
				holder.ib_appIcon.setImageResource(R.drawable.idapp_sure_normal2);
				holder.tv_appName.setText("确定");

				View.OnClickListener l = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (fragment != null) {
							fragment.stopMovingApp();
						}
					}
				};
				holder.ib_appIcon.setOnClickListener(l);
				holder.tv_appName.setOnClickListener(l);
			} else {
				holder.showTag(TYPE_COUNT, count);
				holder.ib_appIcon.setImageResource(R.drawable.idapp_add2);
				holder.tv_appName.setText("更多>>");

				View.OnClickListener l = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// A positive company id from StringUtils.getCoid opens IdAppAddActivity,
						// otherwise PreIdAppAddActivity. Both receive the current appList, and the
						// result comes back under request code 7.
						if (StringUtils.getCoid() > 0) {
							intent.setClass(activity, IdAppAddActivity.class);
						} else {
							intent.setClass(activity, PreIdAppAddActivity.class);
						}
						intent.putExtra("appList", appList);
						activity.startActivityForResult(intent, 7);
					}
				};
				holder.ib_appIcon.setOnClickListener(l);
				holder.tv_appName.setOnClickListener(l);
			}
		} else {
			final View view = convertView;
			
			holder.ib_appIcon.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {// App长点绑定
					// Recording the position before setMode means the redraw triggered by setMode
					// fades this cell. Returning false leaves the long press unconsumed.
					currentDragPosition = position;
					setMode(TYPE_DEL);
					view.startDrag(null, new View.DragShadowBuilder(view), null, 0);
					return false;
				}
			});

			if (currentMode == TYPE_DEL) {
				holder.showTag(TYPE_DEL, 0);
				holder.tv_appTag.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes by the position captured when this cell was bound. If the list
						// is then empty, or its last item is not IDAPP_ADD_DEL, one is appended.
						// For example, [A] becomes [] and then [IDAPP_ADD_DEL], while [A, B,
						// IDAPP_ADD_DEL] just becomes [B, IDAPP_ADD_DEL].
						appList.remove(position);
						// 防止第一次来更多>>不显示
						if (appList.isEmpty() || appList.get(appList.size() - 1).appId != IdApp.IDAPP_ADD_DEL) {
							appList.add(new IdApp(IdApp.IDAPP_ADD_DEL, 0, "更多>>"));
						}
						notifyDataSetChanged();
					}
				});
				// In delete mode only the tag reacts, so taps on the icon or the name do nothing.
				holder.ib_appIcon.setOnClickListener(null);
				holder.tv_appName.setOnClickListener(null);
			} else {
				holder.showTag(TYPE_MSG, app.appMsg);
				holder.tv_appTag.setOnClickListener(null);

				View.OnClickListener l = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						app.onClick(activity);
					}
				};
				holder.ib_appIcon.setOnClickListener(l);
				holder.tv_appName.setOnClickListener(l);
			}
		}

		return convertView;
	}

	private class IdAppHolder {
		public ImageButton ib_appIcon;
		public TextView tv_appName;
		public TextView tv_appTag;
		public ImageView iv_appTag2;

		/**
		 * TYPE_DEL shows the delete icon with no text. TYPE_MSG shows msgNum capped at 99, so 150
		 * shows "99", and hides the tag when msgNum is 0 or less. TYPE_COUNT keeps tv_appTag
		 * hidden and reveals iv_appTag2 when msgNum is positive.
		 */
		public void showTag(int type, int msgNum) {
			switch (type) {
			case TYPE_DEL:
				tv_appTag.setVisibility(View.VISIBLE);
				tv_appTag.setBackgroundResource(R.drawable.icon_del);
				tv_appTag.setText(null);
				iv_appTag2.setVisibility(View.GONE);
				break;
			case TYPE_MSG:
				if (msgNum <= 0) {
					tv_appTag.setVisibility(View.GONE);
				} else {
					tv_appTag.setVisibility(View.VISIBLE);
					tv_appTag.setBackgroundResource(R.drawable.msg_tip);
					tv_appTag.setText((msgNum > 99 ? 99 : msgNum) + "");
				}
				iv_appTag2.setVisibility(View.GONE);
				break;
			case TYPE_COUNT:
				if (msgNum <= 0) {
					tv_appTag.setVisibility(View.GONE);
				} else {
					tv_appTag.setVisibility(View.GONE);
					iv_appTag2.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

}
