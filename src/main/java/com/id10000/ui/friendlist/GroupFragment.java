/*
 * Shows the user's friend groups next to the friends of the selected group, built from the local
 * database. onCreateView creates the two adapters and starts a GetDataTask. The task queries
 * groups and friends on a worker thread and merges presence from the application-wide online map;
 * onPostExecute then hands the results to the fields, where updateGroups and updateFriendList
 * rebuild gList, flists and fList for the adapters. Picking a group changes selectgid and refills
 * fList, while updateIsonline edits entries in place and adjusts group online counts.
 * Pull-to-refresh goes through FriendHttp, whose handlers are kept so they can be cancelled, and
 * onDestroy saves the selection and list scales to shared preferences.
 */
package com.id10000.ui.friendlist;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.branch.BranchEntity;
import com.id10000.adapter.branch.ContentEntity;
import com.id10000.adapter.branch.FriendListAdapter;
import com.id10000.adapter.branch.GroupListAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.sqlvalue.FriendSql;
import com.id10000.db.sqlvalue.GroupSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.branchlist.BranchListView;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.http.FriendHttp;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.friendlist.entity.FriendIsonlineEntity;
import com.id10000.ui.group.GroupManagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupFragment extends Fragment {

    private CenterActivity activity;

    private FinalDb db;

    /**
     * Gid of the selected group and the key updateFlist reads from flists; "0" is the default and
     * is also the group moved to the top of gList.
     */
    private String selectgid;
    private float density;
    private LinearLayout switchBT;
    private ImageView switchIV;
    private BranchListView listview;
    /**
     * Group rows rendered by adapter1; updateGroups clears and refills this same list so the
     * adapter keeps its reference.
     */
    private List<BranchEntity> gList = new ArrayList<BranchEntity>();
    /**
     * Friends of the selected group, shared with adapter2; updateFlist clears and refills it
     * rather than replacing it.
     */
    private List<ContentEntity> fList = new ArrayList<ContentEntity>();
    private GroupListAdapter adapter1;
    private FriendListAdapter adapter2;
    /**
     * Friends keyed by gid, in the order each gid first appears in the query result; fList is a
     * sorted copy of one of these lists, and both hold the same ContentEntity objects.
     */
    private Map<String, List<ContentEntity>> flists = new LinkedHashMap<String, List<ContentEntity>>();

    /**
     * Requests that are still pending, kept so stopHttpHandler can cancel them before a new
     * refresh or on cancel.
     */
    private List<HttpHandler<String>> httpHandlerList = new ArrayList<HttpHandler<String>>();

    /**
     * Hand-off from GetDataTask.onPostExecute to updateGroups; it is cleared once consumed.
     */
    private List<DbModel> gdbmodelList;
    /**
     * Friend rows from the last task result, which updateFriendList groups into flists.
     */
    private List<FriendEntity> friends;

    private boolean noflush;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Per numeric gid, the count of friends whose presence is neither 6 nor 7, replaced by each
     * task result and cleared after updateGroups copies it into the rows.
     */
    private SparseIntArray isonlineCount = new SparseIntArray();
    /**
     * Time the last GetDataTask began loading; flushGroupList compares against it to allow at most
     * one immediate reload per 3000 ms.
     */
    private long updateTime = System.currentTimeMillis();
    /**
     * True while no delayed reload is pending, so bursts of flushGroupList calls schedule at most
     * one.
     */
    private boolean isupdate = true;
    long time = System.currentTimeMillis();

    protected DisplayImageOptions options;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment GroupFragment.
     */
    public static GroupFragment newInstance() {
        GroupFragment fragment = new GroupFragment();
        return fragment;
    }

    public GroupFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        activity = (CenterActivity) getActivity();
        db = FinalDb.create(activity);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        noflush = activity.isNoflush();
        // Head images fall back to the default drawable when empty, loading or failed, and are
        // cached in memory and on disk; RGB_565 uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default)
                .showImageOnLoading(R.drawable.head_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Restores the selection and list scales that onDestroy saves; with no saved values, group
        // "0" is selected and both scales are 1.0.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        selectgid = prefs.getString("selectgid", "0");
        float gscale2 = prefs.getFloat("gscale2", 1.0F);
        float fscale2 = prefs.getFloat("fscale2", 1.0F);

        switchBT = (LinearLayout) view.findViewById(R.id.switchBT);
        switchIV = (ImageView) view.findViewById(R.id.switchIV);
        listview = (BranchListView) view.findViewById(R.id.main_grouplist);
        adapter1 = new GroupListAdapter(gList, activity, options);
        adapter2 = new FriendListAdapter(fList, activity, options, imageLoader);
        listview.setGroupAdapter(adapter1);
        listview.setFriendAdapter(adapter2);
        listview.flushScale(gscale2, fscale2);

        // From Honeycomb on, AsyncTask.execute runs tasks serially, so the task is sent to the
        // application executor instead. Mode "1" makes onPostExecute call initPage, so listeners
        // are only installed after the first load finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new GetDataTask().executeOnExecutor(PhoneApplication.executorMian, "1");
        } else {
            new GetDataTask().execute("1");
        }
        return view;
    }

    /**
     * Runs after the first load: it refreshes both lists and then attaches all click, long-click
     * and refresh listeners.
     */
    private void initPage() {
        if (adapter1 != null) {
            adapter1.notifyDataSetChanged();
        }
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
        initListener();
    }

    private void initListener() {
        switchBT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // switchGroup reports the new state, and the icon is chosen from it.
                if (listview.switchGroup()) {
                    switchIV.setImageResource(R.drawable.msg_notice_show_btn);
                } else {
                    switchIV.setImageResource(R.drawable.msg_notice_open_btn);
                }
            }
        });

        listview.getGroupRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                try {
                    BranchEntity bEntity = (BranchEntity) parent.getItemAtPosition(position);
                    // Only the row whose gid equals the clicked one stays selected, and
                    // updateFlist then shows that group's friends; any failure is caught so the
                    // adapters are still notified below.
                    selectgid = bEntity.gid;
                    for (BranchEntity b : gList) {
                        b.isSelected = b.gid.equals(selectgid);
                    }
                    updateFlist();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("异常");
                }
                if (adapter1 != null) {
                    adapter1.notifyDataSetChanged();
                }
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
            }
        });

        listview.getGroupRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, final View arg1, int arg2, long arg3) {
                // Long-pressing a group shows a popup with one button that opens group management.
                final Button button = new Button(activity);
                button.setBackgroundResource(R.drawable.dialog_group_btn);
                button.setText(R.string.group_manager);
                final PopupWindow popView = new PopupWindow(button,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                popView.setFocusable(true);
                popView.setTouchable(true);
                popView.setOutsideTouchable(true);
                // A background drawable is required for outside touches to dismiss a PopupWindow;
                // a transparent one keeps only the button visible.
                popView.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
                int[] location = new int[]{0, 0};
                arg1.getLocationInWindow(location);
                // The button is measured before it is shown so getMeasuredWidth is available for
                // centring.
                UIUtil.measure(button);
                // x centres the button over the row's width, and y sits 50 dp above the row's top
                // in the window; for example, density 2.0 with a row top at 400 gives y = 400 -
                // 100 = 300.
                popView.showAtLocation(arg1, Gravity.NO_GRAVITY,
                        (arg1.getWidth() - button.getMeasuredWidth()) / 2,
                        location[1] - (int) (50 * density));
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popView.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(activity, GroupManagerActivity.class);
                        activity.startActivity(intent);
                    }

                });
                // Returning true consumes the long press so no item click follows it.
                return true;
            }
        });

        listview.getFriendRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the chat screen for the tapped friend, passing the current user id, the
                // friend's id, display name and type, plus the label for the back text.
                ContentEntity content = (ContentEntity) parent.getItemAtPosition(position);
                if (content != null) {
                    Intent intent = new Intent();
                    intent.setClass(activity, SendMsgActivity.class);
                    intent.putExtra("uid", StringUtils.getUid());
                    intent.putExtra("fid", content.fid);
                    intent.putExtra("fname", content.name);
                    intent.putExtra("ftype", content.type);
                    intent.putExtra("leftText", R.string.tab_friend);
                    activity.startActivity(intent);
                }
            }
        });
        listview.setOnRefreshListener(new BranchListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pending requests are cancelled first so only one friend-list fetch runs; false
                // requests a foreground fetch for the user's pull.
                stopHttpHandler();
                doFriendHttp(false);
            }

            @Override
            public void cancel() {
                stopHttpHandler();
            }
        });
    }


    /**
     * Called from outside to reload from the database, throttled to one load per 3000 ms. For
     * example, if the last load started 1200 ms ago, nothing loads now; the first such call
     * schedules a mode "2" load 3000 ms later and clears isupdate, so later calls in that window
     * add nothing. Calls while the fragment is not attached are ignored.
     */
    public void flushGroupList() {
        if (isAdded()) {
            if (System.currentTimeMillis() - updateTime > 3000) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new GetDataTask().executeOnExecutor(PhoneApplication.executorMian, "2");
                } else {
                    new GetDataTask().execute("2");
                }
            } else {
                if (isupdate) {
                    isupdate = false;
                    PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {

                        @Override
                        public void run() {
                            isupdate = true;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new GetDataTask().executeOnExecutor(PhoneApplication.executorMian, "2");
                            } else {
                                new GetDataTask().execute("2");
                            }
                        }
                    }, 3000);
                }
            }
        }
    }

    /**
     * Rebuilds the group rows and then the friend lists from the fields that
     * GetDataTask.onPostExecute has just set.
     */
    private void flushGroupListData() {
        updateGroups();
        updateFriendList();
    }

    private void flushGroupListPage() {
        // An empty group list after a reload means the local database had nothing, so the list is
        // fetched from the server in background mode.
        if (gList.size() < 1) {
            doFriendHttp(true);
        }
        if (adapter1 != null) {
            adapter1.notifyDataSetChanged();
        }
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
    }


    /**
     * Applies a presence change to the first non-PC entry with this fid, searching the groups in
     * flists order. Moving from below 6 to 6 or more lowers that group's onlinecount by one, and
     * the reverse raises it; for example, a change from 1 to 7 gives toadd = -1. Entries are
     * shared with fList, so updating in place also changes the visible row.
     */
    public void updateIsonline(String uid, String fid, int isonline, String platform) {
        try {
            boolean isFind = false;
            String nowgid = "";
            int toadd = 0;
            Iterator<Map.Entry<String, List<ContentEntity>>> iterator = flists.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<ContentEntity>> entry = iterator.next();
                String gid = entry.getKey();
                for (ContentEntity content : entry.getValue()) {
                    if (content.fid.equals(fid) && !content.isPC) {
                        isFind = true;
                        if (content.isonline < 6 && isonline >= 6) {
                            toadd = -1;
                        } else if (content.isonline >= 6 && isonline < 6) {
                            toadd = 1;
                        }
                        nowgid = gid;
                        content.isonline = isonline;
                        content.platform = platform;
                        break;
                    }
                }
                if (isFind) {
                    break;
                }
            }
            // nowgid stays empty when no entry matched, and toadd stays 0 when the status did not
            // cross 6, so the counts are left alone in both cases.
            if (StringUtils.isNotEmpty(nowgid) && toadd != 0) {
                for (BranchEntity b : gList) {
                    if (nowgid.equals(b.gid)) {
                        b.onlinecount += toadd;
                    }
                }
            }
            if (isFind) {
                // fList is re-sorted because the changed entry may be in it; the order is
                // ascending isonline, then spelling when both values are non-empty.
                Collections.sort(fList, new Comparator<ContentEntity>() {

                    @Override
                    public int compare(ContentEntity f1, ContentEntity f2) {
                        if (f1.isonline > f2.isonline) {
                            return 1;
                        } else if (f1.isonline < f2.isonline) {
                            return -1;
                        } else {
                            if (StringUtils.isNotEmpty(f1.spelling) && StringUtils.isNotEmpty(f2.spelling)) {
                                return f1.spelling.compareTo(f2.spelling);
                            }
                            return 0;
                        }
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("异常");
        }
        if (adapter1 != null) {
            adapter1.notifyDataSetChanged();
        }
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * Resets the selection to group "0", which updateGroups always places first, and shows its
     * friends.
     */
    public void collapseAll() {
        try {
            selectgid = "0";
            for (BranchEntity b : gList) {
                b.isSelected = b.gid.equals(selectgid);
            }
            updateFlist();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("异常");
        }
        if (adapter1 != null) {
            adapter1.notifyDataSetChanged();
        }
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * gList is cleared before the null check, so calling this again without a new task result
     * leaves the group list empty.
     */
    private void updateGroups() {
        if (db != null) {
            try {
                gList.clear();
                BranchEntity myFdEntity = null;
                if (gdbmodelList != null && gdbmodelList.size() > 0) {
                    for (DbModel model : gdbmodelList) {
                        BranchEntity entity = new BranchEntity();
                        entity.gid = model.getString("gid");
                        entity.name = model.getString("name");
                        // A gid that is not numeric throws here, and the catch below leaves gList
                        // with only the rows added so far.
                        entity.onlinecount = isonlineCount.get(Integer.parseInt(entity.gid));
                        String count = model.getString("count");
                        // A missing or non-numeric count becomes 0.
                        entity.count = StringUtils.isNumeric(count) ? Integer.parseInt(count) : 0;
                        entity.level = 1;
                        entity.islast = true;
                        entity.isSelected = entity.gid.equals(selectgid);
                        // Group "0" is held aside and inserted at index 0 after the loop, so it
                        // comes first whatever the query order.
                        if ("0".equals(entity.gid)) {
                            myFdEntity = entity;
                        } else {
                            gList.add(entity);
                        }
                    }
                    if (myFdEntity != null) {
                        gList.add(0, myFdEntity);
                    }
                    gdbmodelList.clear();
                    isonlineCount.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("异常");
            }
        }
    }

    private void updateFriendList() {
        if (db != null) {
            try {
                // Name priority is description, then nickname, then fid, so every row has a label.
                flists.clear();
                if (friends != null && friends.size() > 0) {
                    for (FriendEntity f : friends) {
                        ContentEntity content = new ContentEntity();
                        content.isPC = false;
                        content.admin = f.getAdmin();
                        content.hdurl = f.getHdurl();
                        content.head = f.getHeader();
                        content.isonline = f.getIsonline();
                        if (StringUtils.isNotEmpty(f.getDescription())) {
                            content.name = f.getDescription();
                        } else if (StringUtils.isNotEmpty(f.getNickname())) {
                            content.name = f.getNickname();
                        } else {
                            content.name = f.getFid();
                        }
                        content.platform = f.getPlatform();
                        content.sign = f.getSign();
                        content.fid = f.getFid();
                        content.type = f.getType();
                        content.spelling = f.getSpelling();
                        // Friends are grouped by gid; a gid's list is created on its first friend
                        // and reused after that.
                        if (flists.containsKey(f.getGid())) {
                            List<ContentEntity> ff = flists.get(f.getGid());
                            ff.add(content);
                        } else {
                            List<ContentEntity> ff = new ArrayList<ContentEntity>();
                            ff.add(content);
                            flists.put(f.getGid(), ff);
                        }
                    }
                }
                // fList is refreshed even when friends is empty, which leaves it empty.
                updateFlist();
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("异常");
            }
        }
    }


    /**
     * Copies the selected group's friends into fList and sorts them with the lower isonline values
     * first. When a gid has no entry, fList ends empty. Ties compare spelling only when both
     * spellings are non-empty; otherwise the two rows count as equal.
     */
    private void updateFlist() {
        try {
            fList.clear();
            List<ContentEntity> toadd = flists.get(selectgid);
            if (toadd != null && toadd.size() > 0) {
                fList.addAll(toadd);
            }
            Collections.sort(fList, new Comparator<ContentEntity>() {

                @Override
                public int compare(ContentEntity f1, ContentEntity f2) {
                    if (f1.isonline > f2.isonline) {
                        return 1;
                    } else if (f1.isonline < f2.isonline) {
                        return -1;
                    } else {
                        if (StringUtils.isNotEmpty(f1.spelling) && StringUtils.isNotEmpty(f2.spelling)) {
                            return f1.spelling.compareTo(f2.spelling);
                        }
                        return 0;
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("异常");
        }
    }

    /**
     * Saves the selection and the list's current scales so onCreateView can restore them; commit
     * writes synchronously before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("selectgid", selectgid);
        editor.putFloat("gscale2", listview.gscale);
        editor.putFloat("fscale2", listview.fscale);
        editor.commit();
        super.onDestroy();
    }

    /**
     * Loads groups and friends from the database off the main thread. Results go into the task's
     * own fields and are only published to the fragment in onPostExecute on the main thread. The
     * string parameter is the mode: "1" for the first load and "2" for a reload, returned
     * unchanged so onPostExecute can choose what to do next.
     */
    private class GetDataTask extends AsyncTask<String, Void, String> {
        private List<DbModel> loadedGroups;
        private List<FriendEntity> loadedFriends = new ArrayList<FriendEntity>();
        private SparseIntArray loadedCounts = new SparseIntArray();
        @Override
        protected String doInBackground(String... params) {
            try {
                // The load start time is recorded before querying, so flushGroupList measures its
                // 3000 ms from the start of this load.
                updateTime = System.currentTimeMillis();
                loadedGroups = db.findDbModelListBySQL(GroupSql.getInstance().findGroups(StringUtils.getUid()));
                List<DbModel> ll = db.findDbModelListBySQL(FriendSql.getInstance().findGroupList(StringUtils.getUid()));
                if (loadedFriends == null) {
                    loadedFriends = new ArrayList<FriendEntity>();
                }
                loadedFriends.clear();
                HashMap<String, FriendIsonlineEntity> friendIsonlineMap = PhoneApplication.getInstance().getFriendIsonlineMap();
                if (ll != null && ll.size() > 0) {
                    for (DbModel model : ll) {
                        FriendEntity entity = new FriendEntity();
                        entity.setId(model.getLong("id"));
                        entity.setUid(model.getString("uid"));
                        entity.setFid(model.getString("fid"));
                        entity.setType(model.getString("type"));
                        entity.setDescription(model.getString("description"));
                        entity.setNickname(model.getString("nickname"));
                        entity.setHeader(model.getString("header"));
                        entity.setHdurl(model.getString("hdurl"));
                        entity.setCoid(model.getLong("coid"));
                        entity.setBranchid(model.getLong("branchid"));
                        entity.setGid(model.getString("gid"));
                        entity.setFpinyin(model.getString("fpinyin"));
                        // Presence comes from the application's online map; friends missing from
                        // it get platform "1" and isonline 7.
                        if (friendIsonlineMap != null && friendIsonlineMap.containsKey(entity.getFid())) {
                            FriendIsonlineEntity friendIsonlineEntity = friendIsonlineMap.get(entity.getFid());
                            entity.setPlatform(friendIsonlineEntity.getPlatform());
                            entity.setIsonline(friendIsonlineEntity.getIsonline());
                            // Friends whose status is neither 6 nor 7 count toward their group;
                            // for example, two friends in gid 3 with isonline 1 leave loadedCounts
                            // at 2 for key 3.
                            if (entity.getIsonline() != 7 && entity.getIsonline() != 6) {
                                int gid = Integer.parseInt(entity.getGid());
                                loadedCounts.append(gid, loadedCounts.get(gid) + 1);
                            }
                        } else {
                            entity.setPlatform("1");
                            entity.setIsonline(7);
                        }
                        entity.setSpelling(model.getString("spelling"));
                        entity.setAdmin(model.getInt("admin"));
                        entity.setSign(model.getString("sign"));
                        loadedFriends.add(entity);
                    }
                }
                ll.clear();
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("异常");
            }
            // The mode is returned even after a failure, so onPostExecute still runs with whatever
            // was loaded.
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Publishes the task's results to the fragment fields that updateGroups and
                // updateFriendList read.
                gdbmodelList = loadedGroups;
                friends = loadedFriends;
                isonlineCount = loadedCounts;
                flushGroupListData();
                if ("1".equals(result)) {
                    initPage();
                } else if ("2".equals(result)) {
                    // A reload can finish after the fragment is detached, so the page is only
                    // touched while it is still added.
                    if (isAdded()) {
                        flushGroupListPage();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("异常");
            }
        }
    }

    /**
     * The handler is recorded so that a later refresh or cancel can stop it.
     */
    private void doFriendHttp(boolean background) {
        addHttpHandler(FriendHttp.getInstance().getFriendList(this, db, background));
    }

    /**
     * Lets the friend-list request end the list's refresh state on success.
     */
    public void onRefreshComplete() {
        listview.completeRefresh();
    }

    /**
     * Lets the friend-list request put the list into its failed refresh state.
     */
    public void onRefreshFail() {
        listview.failRefresh();
    }

    public void addHttpHandler(HttpHandler<String> httpHandler) {
        httpHandlerList.add(httpHandler);
    }

    /**
     * Cancels every pending request and removes it through the iterator, leaving the list empty.
     */
    public void stopHttpHandler() {
        Iterator<HttpHandler<String>> iterator = httpHandlerList.iterator();
        while (iterator.hasNext()) {
            HttpHandler<String> httpHandler = iterator.next();
            httpHandler.cancel();
            iterator.remove();
        }
    }
}
