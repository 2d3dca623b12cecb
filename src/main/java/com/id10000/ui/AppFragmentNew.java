/*
 * Shows the app tab as a 4x2 grid of reorderable app tiles, with a set of fixed shortcut tiles
 * that open other screens. The tile list is loaded from per-user preferences as JSON, or rebuilt
 * from defaults, filtered by the current access rights and saved back. An AppGridAdapter holds the
 * list, and an AppListObserver copies its views into the eight grid cells on every change. A drag
 * listener on the grid reorders the list while a tile is dragged, and stopMovingApp persists the
 * new order. The hosting CenterActivity is cast once at view creation and receives tip updates and
 * some activity results.
 */
package com.id10000.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.AppGridAdapter;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.IdApp;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.companyno.CompanynoActivity;
import com.id10000.ui.companynotice.CompanyNoticeAddActivity;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.customer.CustomerActivity;
import com.id10000.ui.findfriend.FriendSearchActivity;
import com.id10000.ui.notice.MyMemoActivity;
import com.id10000.ui.previewwork.PreviewActivity;
import com.id10000.ui.sweep.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppFragmentNew extends Fragment {
	
	/**
	 * Container that receives drag events; its width and height divided by 4 and 2 give the cell
	 * size used by pointToPosition.
	 */
	private LinearLayout ll_apps;
	private LinearLayout ll_row1;
	private LinearLayout ll_row2;
	/**
	 * Eight grid cells, row 1 children 0 to 3 followed by row 2 children 0 to 3, so an index here
	 * matches a position from pointToPosition.
	 */
	private LinearLayout[] ll_grids;
	
	private LinearLayout ll_todayWork;
	private LinearLayout ll_publishNotice;
	private LinearLayout ll_memo;
	private LinearLayout ll_qrcode;
    private LinearLayout ll_card;
    private LinearLayout ll_companyNo;
    private LinearLayout ll_wymall;
    private LinearLayout ll_addfriend;
    private LinearLayout ll_crm;
    private LinearLayout ll_companyTrends;
    private LinearLayout ll_onlinecustomservice;
    private View v_divider;
    private ImageView iv_crm_tip;
	
	/**
	 * Current tile order; the drag handler reorders it in place, and saveAppList writes it under
	 * the key uid + "-idappList".
	 */
	private ArrayList<IdApp> appList;
	private AppGridAdapter adapter;
	/**
	 * Assigned in onCreateView, so it stays null until the view exists; setOaTip and update check
	 * it before rebuilding.
	 */
	private CenterActivity activity;
    /**
     * Passed to the adapter only when one is constructed, so a new value shows only after update()
     * runs.
     */
    private int OaCount = 0;
    /**
     * Set only when the user has a company id, so otherwise it keeps its earlier value, which is
     * false on a new instance.
     */
    private boolean hasCRM;

	/**
	 * Builds the fragment with no arguments bundle; all state comes from preferences and
	 * StringUtils at view creation.
	 */
	public static AppFragmentNew newInstance(){
		AppFragmentNew mainappFragment = new AppFragmentNew();
		return mainappFragment;
	}
	
	/**
	 * All wiring runs only on Honeycomb or later; on older systems the inflated view is returned
	 * with no fields set. The list is loaded, or rebuilt when nothing is stored, then filtered and
	 * saved before the adapter sees it. The observer is registered before the first
	 * notifyDataSetChanged, so that call fills the grid cells. initView and initListener must
	 * follow the findViewById calls, which they depend on.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (CenterActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_app_new, null);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ll_apps = (LinearLayout) view.findViewById(R.id.ll_apps);
			ll_row1 = (LinearLayout) view.findViewById(R.id.ll_row1);
			ll_row2 = (LinearLayout) view.findViewById(R.id.ll_row2);
			ll_grids = new LinearLayout[8];
			ll_grids[0] = (LinearLayout) ll_row1.getChildAt(0);
			ll_grids[1] = (LinearLayout) ll_row1.getChildAt(1);
			ll_grids[2] = (LinearLayout) ll_row1.getChildAt(2);
			ll_grids[3] = (LinearLayout) ll_row1.getChildAt(3);
			ll_grids[4] = (LinearLayout) ll_row2.getChildAt(0);
			ll_grids[5] = (LinearLayout) ll_row2.getChildAt(1);
			ll_grids[6] = (LinearLayout) ll_row2.getChildAt(2);
			ll_grids[7] = (LinearLayout) ll_row2.getChildAt(3);
			
			ll_todayWork = (LinearLayout) view.findViewById(R.id.ll_todayWork);
			ll_publishNotice = (LinearLayout) view.findViewById(R.id.ll_companyNotice);
			ll_memo = (LinearLayout) view.findViewById(R.id.ll_memo);
			ll_qrcode = (LinearLayout) view.findViewById(R.id.ll_qrcode);
			ll_card = (LinearLayout) view.findViewById(R.id.ll_card);
			ll_companyNo = (LinearLayout) view.findViewById(R.id.ll_companyNo);
			ll_wymall = (LinearLayout) view.findViewById(R.id.ll_wymall);
			ll_addfriend = (LinearLayout) view.findViewById(R.id.ll_addfriend);
            ll_crm = (LinearLayout) view.findViewById(R.id.ll_crm);
            ll_companyTrends = (LinearLayout) view.findViewById(R.id.ll_companyTrends);
            ll_onlinecustomservice = (LinearLayout) view.findViewById(R.id.ll_onlinecustomservice);

            v_divider = view.findViewById(R.id.v_divider);
            iv_crm_tip = (ImageView) view.findViewById(R.id.iv_crm_tip);

			appList = loadApplist();
			if (appList == null) {
				appList = initAppList();
			}
			checkAppList();
			saveAppList(appList);
			adapter = new AppGridAdapter(appList, getActivity(),this,2,OaCount);

			adapter.registerDataSetObserver(new AppListObserver());
			adapter.notifyDataSetChanged();
            initView();
			initListener();
            setTip();
		}
		return view;
	}

    /**
     * Today-work is always hidden, though it still gets a click listener. Notice publishing is
     * hidden only for company users lacking access flag 8. CRM is shown only for company users
     * with flag 512. Online service is shown to users without a company, and to company users only
     * when csright is 2.
     */
    private void initView() {
        ll_todayWork.setVisibility(View.GONE);
        if (StringUtils.getCoid() > 0) {
            if (!StringUtils.hasThisAccess(8)) {
                ll_publishNotice.setVisibility(View.GONE);
            }
        }

        if(StringUtils.getCoid() > 0){
            if(!StringUtils.hasThisAccess(512)){
                ll_crm.setVisibility(View.GONE);
                hasCRM = false;
            }else{
                ll_crm.setVisibility(View.VISIBLE);
                hasCRM = true;
            }
        }else{
            ll_crm.setVisibility(View.GONE);
        }


        if(StringUtils.getCoid()>0){
            if(StringUtils.getCsright() == 2){
                ll_onlinecustomservice.setVisibility(View.VISIBLE);
            }else{
                ll_onlinecustomservice.setVisibility(View.GONE);
            }
        }else{
            ll_onlinecustomservice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads a per-user flag keyed "iv_crm_tip" + uid, so each account has its own tip state, and
     * then asks the activity to refresh its tab tip.
     */
    public void setTip(){
        if (StringUtils.getPrefsBoolean("iv_crm_tip" + StringUtils.getUid())){
            iv_crm_tip.setVisibility(View.VISIBLE);
        }else{
            iv_crm_tip.setVisibility(View.GONE);
        }
        if (activity != null) {
            activity.updateApptip();
        }
    }

    /**
     * Before the view exists the count is only stored and takes effect at onCreateView; afterwards
     * update() rebuilds the adapter so it picks up the new count.
     */
    public void setOaTip(int count){
        this.OaCount = count;
        if (activity != null) {
            update();
        }
    }

	/**
	 * Company users without a company id get PreviewActivity with an appId (1, 3 or 6) in place of
	 * the real screen. Several tiles start activities through the hosting activity with request
	 * code 4 or 7, so their results go to CenterActivity rather than this fragment.
	 */
	@SuppressLint("NewApi")
	private void initListener(){
		ll_todayWork.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only users with no company id get a response; for company users the click
					// does nothing.
					if(StringUtils.getCoid() == 0){
                        Intent intent = new Intent();
						intent.setClass(getActivity(), PreviewActivity.class);
						intent.putExtra("appId", 1);
						startActivity(intent);
					}
				}
			});
		ll_publishNotice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(StringUtils.getCoid() > 0){
                        Intent intent = new Intent();
						intent.setClass(getActivity(), CompanyNoticeAddActivity.class);
						startActivity(intent);
					}else{
                        Intent intent = new Intent();
						intent.setClass(getActivity(), PreviewActivity.class);
						intent.putExtra("appId", 1);
						startActivity(intent);
					}
				}
			});
		ll_memo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
                    intent.setClass(getActivity(), MyMemoActivity.class);
					startActivity(intent);
				}
			});
		ll_addfriend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                Intent intent6 = new Intent();
				intent6.setClass(getActivity(), FriendSearchActivity.class);
				intent6.putExtra("leftText", R.string.tab_app);
				startActivity(intent6);
			}
		});
		ll_qrcode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Intent intent = new Intent();
				intent.setClass(getActivity(), CaptureActivity.class);
				intent.putExtra("leftText", R.string.tab_app);
				startActivity(intent);
			}
		});
		ll_card.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The target path is stored on CenterActivity before the file is created, so the
				// activity's result handler for request code 4 can find the picture.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				((CenterActivity) getActivity()).setmTakePicturePath(ContentValue.IMAGE_PATH + UUID.randomUUID().toString() + ".jpg");
				File file = FileUtils.createNewFile(((CenterActivity) getActivity()).getmTakePicturePath());
				// If the file cannot be created, no EXTRA_OUTPUT is set and the camera falls back
				// to its default output.
				if(file!=null){
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				}
				getActivity().startActivityForResult(intent, 4);
				
			}
		});
		ll_companyNo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Intent intent = new Intent();
				intent.setClass(getActivity(), CompanynoActivity.class);
				startActivity(intent);
			}
		});
        ll_wymall.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), TrendsDetailActivity.class);
                intent.putExtra("url", getResources().getString(R.string.wymall_url));
                startActivity(intent);
            }
        });
        ll_crm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the flag before setTip hides the tip at once and makes the tab tip
                // refresh.
                StringUtils.setPrefsBoolean("iv_crm_tip"+StringUtils.getUid(), false);
                setTip();
                Intent intent3 = new Intent();
                intent3.setClass(getActivity(), CrmMainActivity.class);
                intent3.putExtra("msgcount", activity.getMsgCount());
                startActivity(intent3);
            }
        });

        ll_companyTrends.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if(StringUtils.getCoid() > 0){
                    intent.setClass(activity, TrendsListActivity.class);
                    activity.startActivityForResult(intent, 7);
                }else{
                    intent.setClass(activity, PreviewActivity.class);
                    intent.putExtra("appId", 6);
                    activity.startActivity(intent);
                }

            }
        });

        ll_onlinecustomservice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if(StringUtils.getCoid() > 0){
                    intent.setClass(activity, CustomerActivity.class);
                    activity.startActivityForResult(intent, 7);
                }else{
                    intent.setClass(activity, PreviewActivity.class);
                    intent.putExtra("appId", 3);
                    activity.startActivity(intent);
                }

            }
        });
		// Dragging is wired only on Honeycomb or later, where DragEvent exists; the adapter is
		// redrawn at drag start and end, and the drag position is reset to -1 when the drag ends.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ll_apps.setOnDragListener(new OnDragListener() {
				@Override
				public boolean onDrag(View v, DragEvent event) {
					int action = event.getAction();
					switch (action) {
					case DragEvent.ACTION_DRAG_STARTED:
						adapter.notifyDataSetChanged();
						break;
					case DragEvent.ACTION_DRAG_ENTERED:

						break;
					case DragEvent.ACTION_DRAG_EXITED:
						break;
					case DragEvent.ACTION_DROP:

						break;
					case DragEvent.ACTION_DRAG_ENDED:
						adapter.setDragPosition(-1);
						adapter.notifyDataSetChanged();
						break;
					case DragEvent.ACTION_DRAG_LOCATION:
                        // pointToPosition can return any index the point falls on, including cells
                        // past the end of the list, so it is clamped below.
                        int currentPos = pointToPosition((int)event.getX(),(int)event.getY());
                        // keep the dragged app before the trailing "更多" entry
                        if(currentPos >= appList.size() - 1){
                            // Example: with 8 entries ending in "更多" and an adapter count of 8, a
                            // pointer over cell 7 gives 7 >= 7, so currentPos becomes 8 - 2 = 6.
                            if(appList.get(appList.size() - 1).appName.equals("更多")){
                                if(adapter.getCount() - 2 < 0){
                                    currentPos = 0;
                                }else{
                                    currentPos = adapter.getCount() - 2;
                                }
                            }else{
                                if(adapter.getCount() - 1 < 0){
                                    currentPos = 0;
                                }else{
                                    currentPos = adapter.getCount() - 1;
                                }
                            }
                        }
						// Moves the dragged entry to the pointer cell and records that cell as the
						// new drag position, so later location events over the same cell cause no
						// further move.
						if(currentPos != adapter.getDragPosition()){
							appList.add(currentPos, appList.remove(adapter.getDragPosition()));
							adapter.setDragPosition(currentPos);
                            adapter.notifyDataSetChanged();
						}
						break;
					}
					return true;
				}
			});
		}
	}
	
	/**
	 * Entries are added in a fixed order until the list holds 7, and then "更多" is appended. With
	 * neither access flag: 5 entries, then 7 and 4352 make 7, so 8 in all. With 4096 access but
	 * not 65536: 6 entries, then 7 makes 7 and 4352 is skipped, so 8 in all.
	 */
	private ArrayList<IdApp> initAppList(){
		// Tiles 4097, 4099 and 4102 are always present, and 4096 is added only with that access
		// flag. With both flags: 4 entries, then 4100, 4105 and 2 make 7, then "更多", so 8. With
		// only 65536: 3 entries, then 4100, 4105, 2 and 7 make 7, so 8. All four flag cases end
		// with 8 entries.
		ArrayList<IdApp> appList = new ArrayList<IdApp>();
		appList.add(new IdApp(4097, 0, getResources().getString(R.string.work1)));
		appList.add(new IdApp(4099, 0, getResources().getString(R.string.work4)));
		appList.add(new IdApp(4102, 0, getResources().getString(R.string.work16)));
		if (StringUtils.hasThisAccess(4096)) {
			appList.add(new IdApp(4096, 0, getResources().getString(R.string.work3)));
		}
		if (appList.size() >= 7) {
			appList.add(new IdApp(-1, 0, "更多"));
		} else {
			appList.add(new IdApp(4100, 0, getResources().getString(R.string.work5)));
			if (appList.size() >= 7) {
				appList.add(new IdApp(-1, 0, "更多"));
			} else {
				appList.add(new IdApp(4105, 0, getResources().getString(R.string.work13)));
				if (appList.size() >= 7) {
					appList.add(new IdApp(-1, 0, "更多"));
				} else {
					if (StringUtils.hasThisAccess(65536)){
						appList.add(new IdApp(2, 0, getResources().getString(R.string.work12)));
					}
					if (appList.size() >= 7) {
						appList.add(new IdApp(-1, 0, "更多"));
					} else {
						appList.add(new IdApp(7, 0, getResources().getString(R.string.attendance)));
                        if (appList.size() < 7) {
                            appList.add(new IdApp(4352, 0, getResources().getString(R.string.work11)));
                        }
						if (appList.size() >= 7) {
							appList.add(new IdApp(-1, 0, "更多"));
						} else {
							appList.add(new IdApp(4355, 0, getResources().getString(R.string.work7)));
							if (appList.size() >= 7) {
								appList.add(new IdApp(-1, 0, "更多"));
							} else {
                                appList.add(new IdApp(4354, 0, getResources().getString(R.string.work6)));
                                if (appList.size() >= 7) {
                                    appList.add(new IdApp(-1, 0, "更多"));
                                } else {
                                    appList.add(new IdApp(4353, 0, getResources().getString(R.string.work17)));
                                    if (appList.size() >= 7) {
                                        appList.add(new IdApp(-1, 0, "更多"));
                                    }
                                }
							}
						}
					}
				}
			}
		}
		return appList;		
	}
	
	/**
	 * Only acts for users with a company id. Each entry whose right is missing is removed: 4 needs
	 * track "1", 3 needs csright 2, 4096 and 2 need their access flags, and appId 0 entries are
	 * always removed. After each removal i-- makes the loop recheck index i, which now holds the
	 * next entry. Returns false for a null list or when an entry was dropped for a missing right;
	 * removing appId 0 entries does not change the result.
	 */
	public boolean checkAppList() {
		boolean change = true;
		if (appList == null) {
			return false;
		}
		for (int i = 0; i < appList.size(); i++) {
			IdApp idApp = appList.get(i);
			if (StringUtils.getCoid() > 0) {
				switch (idApp.appId) {
				case 4:
					if (!StringUtils.getTrack().equals("1")) {
						change = false;
						appList.remove(i--);
					}
					break;
				case 3:
					if (StringUtils.getCsright() != 2) {
						change = false;
						appList.remove(i--);
					}
					break;
				case 4096:
					if (!StringUtils.hasThisAccess(4096)) {
						change = false;
						appList.remove(i--);
					}
					break;
				case 2:
					if (!StringUtils.hasThisAccess(65536)) {
						change = false;
						appList.remove(i--);
					}
					break;
				case 0:
					appList.remove(i--);
				default:
					break;
				}
			}
		}
		return change;
	}
	
	private ArrayList<IdApp> loadApplist(){
		ArrayList<IdApp> appList;
        // A one-shot per-user flag: when set, it is cleared and null is returned, so the caller
        // rebuilds the default list once.
        boolean newApps = StringUtils.getPrefsBoolean(StringUtils
        		.getUid() + "newApps");
        if(newApps){
        	StringUtils.setPrefsBoolean(StringUtils.getUid() + "newApps", false);
        	return null;
        }
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(PhoneApplication.getInstance());
			String appStr = sp.getString(StringUtils.getUid() + "-idappList", "");
			// When the stored text is not a JSON array, or any object lacks appId, appMsg or
			// appName, JSONException discards the whole list and null is returned.
			JSONArray jarr = new JSONArray(appStr);
			appList = new ArrayList<IdApp>();
			for (int i = 0; i < jarr.length(); i++) {
				JSONObject jobj = jarr.getJSONObject(i);
				int appId = jobj.getInt("appId");
				appList.add(new IdApp(appId, jobj.getInt("appMsg"),
						jobj.getString("appName")));
			}
		} catch (JSONException e) {
			appList = null;
		}
		return appList;
	}
	
	/**
	 * Maps each known appId to a fixed slot of msgNums, for example 4097 to index 0 and 4098 to
	 * index 6; every other id is reset to 0. The array needs an element at every index used by the
	 * ids in the list, so seven covers all cases. The counts are then redrawn and persisted.
	 */
	public void updateIdappMsgNum(int[] msgNums) {
		for (IdApp app : appList) {
			switch (app.appId) {
			case 4097:
				app.appMsg = msgNums[0];
				continue;
			case 4096:
				app.appMsg = msgNums[1];
				continue;
			case 4099:
				app.appMsg = msgNums[2];
				continue;
			case 4101:
				app.appMsg = msgNums[3];
				continue;
			case 4105:
				app.appMsg = msgNums[4];
				continue;
			case 4102:
				app.appMsg = msgNums[5];
				continue;
			case 4098:
				app.appMsg = msgNums[6];
				continue;
			default:
				app.appMsg = 0;
			}
		}

        adapter.notifyDataSetChanged();
		saveAppList(appList);
	}

	/**
	 * Writes the list under the same uid + "-idappList" key that loadApplist reads, using apply(),
	 * which commits in the background. Returns false on systems before Honeycomb or when a
	 * JSONException occurs.
	 */
	@SuppressLint("NewApi")
	private boolean saveAppList(ArrayList<IdApp> appList) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				JSONArray jarr = new JSONArray();
				for (IdApp app : appList) {
					JSONObject jobj = new JSONObject();
					jobj.put("appId", app.appId);
                    jobj.put("appMsg", app.appMsg);
                    jobj.put("appName", app.appName);
					jarr.put(jobj);
				}
				sp.edit().putString(StringUtils.getUid() + "-idappList", jarr.toString()).apply();
				return true;
			} catch (JSONException e) {
			}
		}
		return false;
	}
	
	/**
	 * Copies the adapter's views into the eight fixed cells on every data change; items past the
	 * eighth are not shown.
	 */
	public class AppListObserver extends DataSetObserver{

		@Override
		public void onChanged() {
            try {
                for(int i = 0; i < 8; i++){
                    View v;
                    // Row 2 shows only when there are more than 4 items. For example, with 6 items
                    // it is visible, cells 0 to 5 are filled and cells 6 and 7 are emptied.
                    if(adapter.getCount() > 4){
                        ll_row2.setVisibility(View.VISIBLE);
                        if (i < adapter.getCount()) {
                            // The cell's current child is passed as the convert view so the
                            // adapter can reuse it, and it is detached before the returned view is
                            // added.
                            v = ll_grids[i].getChildAt(0);
                            ll_grids[i].removeAllViews();
                            ll_grids[i].addView(adapter.getView(i, v, null));
                        } else {
                            ll_grids[i].removeAllViews();
                        }
                    }else{
                        ll_row2.setVisibility(View.GONE);
                        if (i < adapter.getCount()) {
                            v = ll_grids[i].getChildAt(0);
                            ll_grids[i].removeAllViews();
                            ll_grids[i].addView(adapter.getView(i, v, null));
                        } else {
                            ll_grids[i].removeAllViews();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
		}

		@Override
		public void onInvalidated() {		
		}
	
	}
	
	/**
	 * True only while an adapter exists and is in TYPE_DEL mode.
	 */
	public boolean isMovingApp(){
		if(adapter!=null&&adapter.getMode()==AppGridAdapter.TYPE_DEL){
			return true;
		}
		return false;
	}

	/**
	 * Returns the adapter to mode 2, the mode it was created with, and saves the list so the order
	 * from dragging is persisted.
	 */
	public void stopMovingApp(){
		if(adapter!=null){
			adapter.setMode(2);
			saveAppList(appList);
		}
	}
	
	/**
	 * Repeats the load, fallback and filter steps from onCreateView but does not save, then
	 * replaces the adapter. The new observer redraws the grid with the current OaCount.
	 */
	public void update(){
		try {
			if(activity!=null){
				appList = loadApplist();
				if (appList == null) {
					appList = initAppList();
				}
				checkAppList();
				adapter = new AppGridAdapter(appList, activity,this,2,OaCount);
				adapter.registerDataSetObserver(new AppListObserver());
				adapter.notifyDataSetChanged();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

    // maps a point inside the 4x2 app grid to its cell index
    public int pointToPosition(int x,int y){
        try {
            int childWidth = ll_apps.getWidth() / 4;
            int childHeight = ll_apps.getHeight() / 2;
            int column = x / childWidth;
            int line = y / childHeight;
            int position = line * 4 +column;
            if(position < 0){
                return 0;
            }
            return position;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Exceptions, such as a call before the view exists when ll_wymall is still null, are printed
     * and ignored.
     */
    public void showwymall(boolean isu8) {
        try {
            if (isu8) {
                ll_wymall.setVisibility(View.VISIBLE);
            } else {
                ll_wymall.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the CRM tile's window position with y reduced by the divider's bottom edge. If a view
     * is not ready, the caught exception leaves {0,0} or the values filled in so far.
     */
    public int[] getCRMLocation(){
        int[] location = new int[]{0,0};
        try {
            ll_crm.getLocationInWindow(location);
            location[1] = location[1] - v_divider.getBottom();
            System.out.println(ll_crm.getTop() + "top");
            System.out.println(ll_crm.getBottom() + "bottom");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    public boolean isHasCRM(){
        return hasCRM;
    }
}
