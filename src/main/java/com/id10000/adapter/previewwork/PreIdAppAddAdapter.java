/*
 * Sorts a set of app tiles into six type groups and binds each group's tiles to item views, in
 * either a message mode or an edit mode. The constructor partitions allApps once. After that,
 * getCount, getItem and getView each take a type plus a position inside that type's group. In
 * message mode a tap runs the app; in edit mode a tap adds the app to, or removes it from, the
 * caller's currentApp list, which is edited in place. Changes are reported through the optional
 * DataSetObserver so the host can re-read counts and rebuild its rows.
 */
package com.id10000.adapter.previewwork;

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

public class PreIdAppAddAdapter {
	/**
	 * These mode values are reused by IdAppHolder.showTag as badge kinds: TYPE_DEL draws the
	 * delete badge and TYPE_MSG draws a message count.
	 */
	public static final int TYPE_DEL=1;
	public static final int TYPE_MSG=2;
	private int currentMode=TYPE_MSG;
	private List<IdApp> allApps;
	/**
	 * Caller-owned list of chosen apps; edit-mode clicks insert into and remove from this same
	 * list object.
	 */
	private List<IdApp> currentApp;
	private List<IdApp> meetingIdapps;
	private List<IdApp> taskIdapps;
	private List<IdApp> applyIdapps;
	private List<IdApp> attendanceIdapps;
	private List<IdApp> summeryIdapps;
	private List<IdApp> footIdapps;
	private Activity activity;
	private DataSetObserver observer;
	public PreIdAppAddAdapter(List<IdApp> allApps, List<IdApp> currentApp, Activity activity,
			DataSetObserver observer) {
		super();
		this.allApps = allApps;
		this.currentApp = currentApp;
		this.activity = activity;
		this.observer = observer;
		meetingIdapps=new ArrayList<IdApp>();
		taskIdapps=new ArrayList<IdApp>();
		applyIdapps=new ArrayList<IdApp>();
		attendanceIdapps=new ArrayList<IdApp>();
		summeryIdapps=new ArrayList<IdApp>();
		footIdapps=new ArrayList<IdApp>();
		// Apps whose appType matches none of the six cases land in no group, so getAllCount can
		// exceed the sum of the group counts.
		for (IdApp idapp :allApps) {
			switch (idapp.appType) {
			case IdApp.TYPE_MEETING:
				meetingIdapps.add(idapp);
				break;
			case IdApp.TYPE_TASK:
				taskIdapps.add(idapp);
				break;
			case IdApp.TYPE_APPLY:
				applyIdapps.add(idapp);
				break;
			case IdApp.TYPE_ATTENDANCE:
				attendanceIdapps.add(idapp);
				break;
			case IdApp.TYPE_SUMMERY:
				summeryIdapps.add(idapp);
				break;
			case IdApp.TYPE_FOOTPRINT:
				footIdapps.add(idapp);
				break;
			default:
				break;
			}
		}
	}
	public int getAllCount(){
		return allApps.size();
	}
	public int getCount(int type){
		// Returns -1 for a type outside the six groups, so an unknown type can be told apart from
		// an empty group.
		int count=-1;
		switch (type) {
		case IdApp.TYPE_MEETING:
			count= meetingIdapps.size();
			break;
		case IdApp.TYPE_TASK:
			count= taskIdapps.size();
			break;
		case IdApp.TYPE_APPLY:
			count= applyIdapps.size();
			break;
		case IdApp.TYPE_ATTENDANCE:
			count= attendanceIdapps.size();
			break;
		case IdApp.TYPE_SUMMERY:
			count= summeryIdapps.size();
			break;
		case IdApp.TYPE_FOOTPRINT:
			count= footIdapps.size();
			break;
		default:
			break;
		}
		return count;
	}
	public IdApp getItem(int type,int position){
		// Stays null for an unknown type; a position outside the group throws from List.get.
		IdApp item=null;
		switch (type) {
		case IdApp.TYPE_MEETING:
			item= meetingIdapps.get(position);
			break;
		case IdApp.TYPE_TASK:
			item= taskIdapps.get(position);
			break;
		case IdApp.TYPE_APPLY:
			item= applyIdapps.get(position);
			break;
		case IdApp.TYPE_ATTENDANCE:
			item= attendanceIdapps.get(position);
			break;
		case IdApp.TYPE_SUMMERY:
			item= summeryIdapps.get(position);
			break;
		case IdApp.TYPE_FOOTPRINT:
			item= footIdapps.get(position);
			break;
		default:
			break;
		}
		return item;
	}
	public void notifyDataSetChanged(){
		if(observer !=null){
			observer.onChanged();
		}
	}
	public void notifyDataSetInvalidated(){
		if(observer !=null){
			observer.onInvalidated();
		}
	}
	public int getCurrentMode() {
		return currentMode;
	}
	/**
	 * Any value other than TYPE_MSG is stored as TYPE_DEL, and the observer fires only on a real
	 * change, so setting the same mode twice redraws nothing.
	 */
	public void setCurrentMode(int currentMode) {
		if(this.currentMode !=currentMode){
			if(currentMode==TYPE_MSG){
				this.currentMode=TYPE_MSG;
			}else{
				this.currentMode=TYPE_DEL;
			}
			notifyDataSetChanged();
		}
	}
	
	public View getView(int type,final int position, View converView, ViewGroup father) {
		IdAppHolder holder = null;
		// A recycled view is reused only if it carries a holder tag; otherwise a fresh item layout
		// is inflated and tagged.
		if (converView == null || converView.getTag() == null) {
			converView = LayoutInflater.from(activity).inflate(R.layout.item_idapp, null);
			holder = new IdAppHolder();
			holder.ib_appIcon = (ImageButton) converView.findViewById(R.id.ib_appIcon);
			holder.tv_appName = (TextView) converView.findViewById(R.id.tv_appName);
			holder.tv_appTag = (TextView) converView.findViewById(R.id.tv_appTag);
			converView.setTag(holder);
		} else {
			holder = (IdAppHolder) converView.getTag();
		}
		holder.ib_appIcon.setImageResource(getItem(type,position).appIcon);
		holder.tv_appName.setText(getItem(type,position).appName);
		final IdApp app=getItem(type,position);
		// Each branch sets the listeners again because a recycled view still holds the listeners
		// bound for the app it showed before.
		if(currentMode==TYPE_MSG){
			holder.showTag(TYPE_MSG, app.appMsg);
			View.OnClickListener ll=new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					app.onClick(activity);
				}
			};
			holder.ib_appIcon.setOnClickListener(ll);
			holder.tv_appName.setOnClickListener(ll);
			// The badge has no action in message mode, so any listener left on it from edit mode
			// is cleared.
			holder.tv_appTag.setOnClickListener(null);
		}else{
			// Membership is tested with IdApp.equals, so the result depends on how that method
			// compares apps.
			if(isInCurrentAppList(app)){//在现有应用列表中
				holder.showTag(TYPE_DEL, 0);
				View.OnClickListener ll=new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Only the first equal entry is removed.
						for (int i = 0; i < currentApp.size(); i++) {
							if(app.equals(currentApp.get(i))){
								currentApp.remove(i--);
								break;
							}
						}
						
						// Keeps the list ending in the IDAPP_ADD_DEL tile, appending one labelled
						// "更多" whenever the last entry is some other app.
						if(!(currentApp.get(currentApp.size()-1).appId ==IdApp.IDAPP_ADD_DEL)){
							currentApp.add(new IdApp(IdApp.IDAPP_ADD_DEL, 0, "更多"));
						}
						notifyDataSetChanged();
					}
				};
				holder.ib_appIcon.setOnClickListener(ll);
				holder.tv_appName.setOnClickListener(ll);
				holder.tv_appTag.setOnClickListener(ll);
			}
			else{//不在现有应用列表中
				holder.showTag(TYPE_MSG, 0);
				View.OnClickListener ll=new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// A new IdApp built from the id, message count and name goes to the front,
						// rather than the instance held in allApps.
						currentApp.add(0,new IdApp(app.appId, app.appMsg, app.appName));
						// Caps the list at 8 by dropping index 7, so the last entry survives: with
						// 9 entries the old index 7 is removed and the old index 8 becomes index
						// 7.
						while(currentApp.size()>8){
							currentApp.remove(7);
						}
						notifyDataSetChanged();
					}
				};
				holder.ib_appIcon.setOnClickListener(ll);
				holder.tv_appName.setOnClickListener(ll);
				holder.tv_appTag.setOnClickListener(ll);
			}
		}
		return converView;
	}
	private boolean isInCurrentAppList(IdApp apk){
		boolean is=false;
		for (IdApp stack : currentApp) {
			if(apk.equals(stack)){
				is=true;
				break;
				
			}
		}
		return is;
	}
	
	private class IdAppHolder {
		ImageButton ib_appIcon;
		TextView tv_appName;
		TextView tv_appTag;
		/**
		 * For TYPE_MSG, num is the badge count: 3 shows the text "3" on the message background,
		 * while 0 or less hides the tag with GONE.
		 */
		public void showTag(int type,int num){
			switch (type) {
			case TYPE_DEL:
				tv_appTag.setVisibility(View.VISIBLE);
				tv_appTag.setBackgroundResource(R.drawable.icon_del);
				tv_appTag.setText(null);
				break;
			case TYPE_MSG:
				if(num>0){
					tv_appTag.setVisibility(View.VISIBLE);
					tv_appTag.setBackgroundResource(R.drawable.msg_tip);
					tv_appTag.setText(num+"");
				}else{
					tv_appTag.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
		
	}

}
