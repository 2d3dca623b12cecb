/*
 * Supports an app grid split into sections by app type, and edits the caller's currentApp list in
 * place. The constructor sorts allApps into six lists by appType once, so later changes to allApps
 * are not seen. getView binds one cell for a type and position. In TYPE_MSG mode a tap runs the
 * app and the tag shows its message count. In TYPE_DEL mode a tap removes an app from currentApp
 * or adds it at the front, keeping the "更多" entry last and the size at most 8. Each change is
 * reported through the DataSetObserver, which may be null.
 */
package com.id10000.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.IdApp;

import java.util.ArrayList;
import java.util.List;

public class IdAppAddAdapter
{
	private List<IdApp> allApps;
	private List<IdApp> currentApp;

	private List<IdApp> meetingIdapps;
	private List<IdApp> taskIdapps;
	private List<IdApp> applyIdapps;
	private List<IdApp> attendanceIdapps;
	private List<IdApp> summeryIdapps;
	private List<IdApp> footIdapps;

	/**
	 * Receives onChanged and onInvalidated from the notify methods; if it is null, notifications
	 * are dropped.
	 */
	private DataSetObserver observer;
	public static final int TYPE_DEL = 1;
	public static final int TYPE_MSG = 2;
	/**
	 * Starts in message mode; TYPE_DEL switches the cells to adding and removing apps.
	 */
	private int currentMode = TYPE_MSG;
	private Activity activity;

	public IdAppAddAdapter(List<IdApp> allApps, List<IdApp> currentApp, Activity activity, DataSetObserver observer)
	{
		this.allApps = allApps;
		this.currentApp = currentApp;
		this.activity = activity;
		this.observer = observer;

		meetingIdapps = new ArrayList<IdApp>();
		taskIdapps = new ArrayList<IdApp>();
		applyIdapps = new ArrayList<IdApp>();
		attendanceIdapps = new ArrayList<IdApp>();
		summeryIdapps = new ArrayList<IdApp>();
		footIdapps = new ArrayList<IdApp>();

		// 按应用类型分组: 0 会议, 1 任务, 2 申请, 3 考勤, 4 总结, 5 足迹
		for (IdApp appItem : allApps)
		{
			// Apps of any other type are counted by getAllCount but appear in no section.
			switch (appItem.appType)
			{
			case IdApp.TYPE_MEETING:
				meetingIdapps.add(appItem);
				break;

			case IdApp.TYPE_TASK:
				taskIdapps.add(appItem);
				break;
			case IdApp.TYPE_APPLY:
				applyIdapps.add(appItem);
				break;
			case IdApp.TYPE_ATTENDANCE:
				attendanceIdapps.add(appItem);
				break;
			case IdApp.TYPE_SUMMERY:
				summeryIdapps.add(appItem);
				break;
			case IdApp.TYPE_FOOTPRINT:
				footIdapps.add(appItem);
				break;
			}
		}
	}

	public int getAllCount()
	{
		return allApps.size();
	}

	public int getCount(int type)
	{
		// An unknown type returns -1.
		int size = -1;
		switch (type)
		{
		case IdApp.TYPE_MEETING:
			size = meetingIdapps.size();
			break;

		case IdApp.TYPE_TASK:
			size = taskIdapps.size();
			break;
		case IdApp.TYPE_APPLY:
			size = applyIdapps.size();
			break;
		case IdApp.TYPE_ATTENDANCE:
			size = attendanceIdapps.size();
			break;
		case IdApp.TYPE_SUMMERY:
			size = summeryIdapps.size();
			break;
		case IdApp.TYPE_FOOTPRINT:
			size = footIdapps.size();
			break;
		}
		return size;
	}

	public IdApp getItem(int type, int position)
	{
		// An unknown type returns null.
		IdApp storeApp = null;
		switch (type)
		{
		case IdApp.TYPE_MEETING:
			storeApp = meetingIdapps.get(position);
			break;

		case IdApp.TYPE_TASK:
			storeApp = taskIdapps.get(position);
			break;
		case IdApp.TYPE_APPLY:
			storeApp = applyIdapps.get(position);
			break;
		case IdApp.TYPE_ATTENDANCE:
			storeApp = attendanceIdapps.get(position);
			break;
		case IdApp.TYPE_SUMMERY:
			storeApp = summeryIdapps.get(position);
			break;
		case IdApp.TYPE_FOOTPRINT:
			storeApp = footIdapps.get(position);
			break;
		}
		return storeApp;
	}

	public void notifyDataSetChanged()
	{
		if (observer != null)
		{
			observer.onChanged();
		}
	}

	public void notifyDataSetInvalidated()
	{
		if (observer != null)
		{
			observer.onInvalidated();
		}
	}

	public int getCurrentMode()
	{
		return currentMode;
	}

	public void setCurrentMode(int currentMode)
	{
		// Any value other than TYPE_MSG is stored as TYPE_DEL; for example, setCurrentMode(5) from
		// message mode gives TYPE_DEL. The observer is notified only when the mode actually
		// changes.
		if (this.currentMode != currentMode)
		{
			if (currentMode == TYPE_MSG)
			{
				this.currentMode = TYPE_MSG;
			}
			else
			{
				this.currentMode = TYPE_DEL;
			}
			notifyDataSetChanged();
		}
	};

	/**
	 * 装载 convertView viewHolder dataHolder
	 * 
	 * @param type
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getView(int type, int position, View convertView, ViewGroup parent)
	{
		IdAppHolder holder = null;
		// The holder is stored as the view's default tag, so a recycled view with no tag is
		// inflated anew.
		if (null != convertView && null != convertView.getTag())
		{
			holder = (IdAppHolder) convertView.getTag();
		}
		else
		{
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_idapp, null);
			holder = new IdAppHolder();
			holder.ib_appIcon = (ImageButton) convertView.findViewById(R.id.ib_appIcon);
			holder.tv_appName = (TextView) convertView.findViewById(R.id.tv_appName);
			holder.tv_appTag = (TextView) convertView.findViewById(R.id.tv_appTag);
			convertView.setTag(holder);
		}

		holder.ib_appIcon.setImageResource(getItem(type, position).appIcon);
		holder.tv_appName.setText(getItem(type, position).appName);

		final IdApp app = getItem(type, position);
		// Listeners are set again on every bind, because recycled cells keep those of an earlier
		// app; the tag gets no listener in message mode.
		if (currentMode == TYPE_MSG)
		{
			holder.showTag(TYPE_MSG, app.appMsg);
			View.OnClickListener l = new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					app.onClick(activity);
				}
			};
			holder.ib_appIcon.setOnClickListener(l);
			holder.tv_appName.setOnClickListener(l);
			holder.tv_appTag.setOnClickListener(null);
		}
		else
		{
			// Membership in currentApp is tested with IdApp.equals, so the cell shows the delete
			// tag for an app already added.
			if (isInCurrentAppList(app))
			{

				holder.showTag(TYPE_DEL, 0);
				View.OnClickListener l = new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Only the first entry equal to this app is removed.
						for (int i = 0; i < currentApp.size(); i++)
						{
							if (app.equals(currentApp.get(i)))
							{
								currentApp.remove(i--);
								break;
							}
						}

						// 保证“更多”始终排列在数组最后,
						if (currentApp.get(currentApp.size() - 1).appId != IdApp.IDAPP_ADD_DEL)
						{
							currentApp.add(new IdApp(IdApp.IDAPP_ADD_DEL, 0, "更多"));
						}

						notifyDataSetChanged();

					}
				};

				holder.ib_appIcon.setOnClickListener(l);
				holder.tv_appName.setOnClickListener(l);
				holder.tv_appTag.setOnClickListener(l);
			}
			else
			{
				// An app not yet in currentApp shows no tag; tapping any part of the cell adds it.
				holder.showTag(TYPE_MSG, 0);
				View.OnClickListener l = new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// A new IdApp is built from the app's id, message count and name and
						// inserted at the front.
						currentApp.add(0, new IdApp(app.appId, app.appMsg, app.appName));
						// 除去更多，去除最后一个
						while (currentApp.size() > 8)
						{
							// For example, 8 entries with "更多" at index 7 plus one added makes 9.
							// Removing index 7 drops the old index-6 app, and "更多" moves back to
							// index 7.
							currentApp.remove(7);
						}
						notifyDataSetChanged();
					}
				};
				holder.ib_appIcon.setOnClickListener(l);
				holder.tv_appName.setOnClickListener(l);
				holder.tv_appTag.setOnClickListener(l);

			}

		}

		return convertView;
	}

	private boolean isInCurrentAppList(IdApp idapp)
	{
		for (IdApp currentId : currentApp)
		{
			if (idapp.equals(currentId))
			{
				return true;
			}
		}
		return false;
	}

	private class IdAppHolder
	{
		public ImageButton ib_appIcon;
		public TextView tv_appName;
		public TextView tv_appTag;

		/**
		 * Message mode hides the tag for counts of zero or below; delete mode always shows the
		 * delete icon with no text.
		 */
		public void showTag(int mode, int msgNum)
		{
			switch (mode)
			{
			case TYPE_MSG:
				if (msgNum <= 0)
				{
					tv_appTag.setVisibility(View.GONE);
				}
				else
				{
					tv_appTag.setVisibility(View.VISIBLE);
					tv_appTag.setBackgroundResource(R.drawable.msg_tip);
					tv_appTag.setText(msgNum + "");
				}
				break;
			case TYPE_DEL:
				tv_appTag.setVisibility(View.VISIBLE);
				tv_appTag.setBackgroundResource(R.drawable.icon_del);
				tv_appTag.setText(null);
				break;
			}
		}
	}

}
