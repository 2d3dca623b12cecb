/*
 * Shows a company's branch tree in one pane and, in the other, the members of the selected branch
 * together with all its sub-branches, both inside one BranchListView. GetDataTask reads branch and
 * member rows from the local database off the main thread and merges in live online status. Its
 * onPostExecute then rebuilds the branch maps, the visible branch rows and the sorted member list,
 * and refreshes the page. With no company, a fixed sample tree is shown next to the join panel.
 * Click handlers, status updates and loads share these structures under objectMain. Selection,
 * expanded branches and pane scales are saved in onDestroy and restored only for the same company.
 */
package com.id10000.ui.friendlist;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.branch.BranchEntity;
import com.id10000.adapter.branch.ContentEntity;
import com.id10000.adapter.branch.FriendListAdapter;
import com.id10000.adapter.branch.GroupListAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.sqlvalue.CompanyBranchsSql;
import com.id10000.db.sqlvalue.FriendSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.ui.branchlist.BranchListView;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.http.CompanyHttp;
import com.id10000.httpCallback.UserinfoResp;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.companyno.CompanyAddActivity;
import com.id10000.ui.friendlist.entity.FriendIsonlineEntity;
import com.id10000.ui.register.RegisterOrgActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fragment hosted by CenterActivity: onCreateView casts getActivity() to that type, so any other
 * host throws ClassCastException there. flushCompanyList, updateIsonline, collapseAll and
 * applyComapny are public, so code outside this class can trigger reloads, status changes and
 * collapsing.
 */
public class CompanyFragment extends Fragment{

    /**
     * Set in onCreateView and used as the Context for intents, the database and preferences, so
     * anything relying on it needs onCreateView to have run.
     */
    private CenterActivity activity;

    /**
     * Two-pane list: the group side shows gList through adapter1 and the friend side shows fList
     * through adapter2. It also owns pull-to-refresh and the pane scales that onDestroy saves.
     */
    private BranchListView listview;
    /**
     * Both adapters wrap gList and fList directly. Those lists are only cleared and refilled,
     * never replaced, so notifyDataSetChanged is enough to show changes.
     */
    private FriendListAdapter adapter2;
    private GroupListAdapter adapter1;

    /**
     * Current user, taken from the host; doCompanyHttp requests the company list directly only
     * when this is non-null and a company id is set.
     */
    private UserEntity userEntity;
    /**
     * Created in onCreateView; updateCompanyBranchs and updateCompanyFriend do nothing while it is
     * null.
     */
    private FinalDb db;

    /**
     * Visible branch rows in display order: the company root first, then each expanded branch
     * followed depth-first by its children, as built by addGlist and trimmed by removeGlist.
     */
    private List<BranchEntity> gList = new ArrayList<BranchEntity>();
    /**
     * Members of the selected branch and all of its sub-branches, sorted by online status and then
     * by spelling; rebuilt by updateFlist.
     */
    private List<ContentEntity> fList = new ArrayList<ContentEntity>();

    //成员条目
    private List<FriendEntity> friends;
    /**
     * Branch rows written by GetDataTask and turned into BranchEntity objects by
     * updateCompanyBranchs, which clears the list afterwards.
     */
    private List<DbModel> gdbmodelList;

    //分组map
    private Map<Long, BranchEntity> glists = new LinkedHashMap<Long, BranchEntity>();
    //成员条目map
    private Map<Long, List<ContentEntity>> flists = new LinkedHashMap<Long, List<ContentEntity>>();

    //分组层级关系
    private Map<Long, List<Long>> branchrelative = new HashMap<Long, List<Long>>();
    /**
     * Ids of the branches the user has opened. New BranchEntity objects take isExpanded from this
     * list on every load, and onDestroy saves it as a comma-joined string.
     */
    private List<Long> expandedlist = new ArrayList<Long>();

    //选中的分组id
    private long selectbranchid = -99;
    //在线显示设置
    private int showonline = 1;

    private boolean noflush;

    /**
     * Handlers of company-list requests, kept so that a refresh, or cancelling one, can abort them
     * through stopHttpHandler.
     */
    private List<HttpHandler<String>> httpHandlerList = new ArrayList<HttpHandler<String>>();
    private Object object = new Object();
    /**
     * Held by GetDataTask on both threads, and by group clicks, updateIsonline and collapseAll,
     * around every read or change of the branch and member structures.
     */
    private Object objectMain = new Object();

    /**
     * Avatar settings given to both adapters: the default head image while loading, on failure and
     * for empty URIs, memory and disk caching, and RGB_565 bitmaps.
     */
    protected DisplayImageOptions options;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private LinearLayout ll_suggest_create;
    private LinearLayout ll_suggest_indroduce;

    /**
     * Join-company panel, visible only while no company id is set.
     */
    private LinearLayout addCompanyLy;
    private Button btn_join_company;
    /**
     * Toggles the group pane through listview.switchGroup; switchIV shows the icon that matches
     * the result.
     */
    private LinearLayout switchBT;
    private ImageView switchIV;

    /**
     * Builds the fragment with no arguments; all of its state comes from the host activity and
     * preferences in onCreateView.
     */
    public static CompanyFragment newInstance(){
        CompanyFragment fragment = new CompanyFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Wires views and adapters, restores saved view state and starts the first load. Listeners are
     * attached only later, by initPage once that load finishes, so clicks made before then do
     * nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company, container, false);
        activity = (CenterActivity) getActivity();
        db = FinalDb.create(activity);
        noflush = activity.isNoflush();
        userEntity = activity.getuEntity();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default).showImageOnLoading(R.drawable.head_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Saved state is applied only when it was written for the company now active. onDestroy
        // stores the company id as selectcoid, and a zero there means no company was active.
        // Otherwise the defaults stand: scales 1, online display 1, no selection (-99) and nothing
        // expanded.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        float gscale = 1;
        float fscale = 1;
        long selectcoid = prefs.getLong("selectcoid", 0);
        if(selectcoid != 0 && selectcoid == StringUtils.getCoid()){
            gscale = prefs.getFloat("gscale1", 1);
            fscale = prefs.getFloat("fscale1", 1);
            showonline = prefs.getInt("showonline", 1);
            selectbranchid = prefs.getLong("selectbranchid", -99);
            String branchexpand = prefs.getString("branchexpand", "");
            if(StringUtils.isNotEmpty(branchexpand)){
                // branchexpand is the comma-joined id list written by onDestroy; for example
                // "12,15" gives expandedlist [12, 15]. Each item must parse as a long, because
                // parseLong throws otherwise.
                String[] expandbranchs = branchexpand.split(",");
                for(int i=0 ; i<expandbranchs.length; i++){
                    long b = Long.parseLong(expandbranchs[i]);
                    expandedlist.add(b);
                }
            }
        }
        switchBT = (LinearLayout) view.findViewById(R.id.switchBT);
        switchIV = (ImageView) view.findViewById(R.id.switchIV);
        listview = ((BranchListView) view.findViewById(R.id.main_companylist));
        addCompanyLy = (LinearLayout) view.findViewById(R.id.addCompanyLy);
        btn_join_company = (Button) view.findViewById(R.id.btn_join_company);
        ll_suggest_create = (LinearLayout) view.findViewById(R.id.ll_suggest_create);
        ll_suggest_indroduce = (LinearLayout) view.findViewById(R.id.ll_suggest_indroduce);
        // showonline reaches the group adapter before the first draw; flushCompanyListPage later
        // rereads it from preferences.
        adapter1 = new GroupListAdapter(gList, activity, options);
        adapter1.showonline = showonline;
        adapter2 = new FriendListAdapter(fList, activity, options, imageLoader);

        listview.setGroupAdapter(adapter1);
        listview.setFriendAdapter(adapter2);

        // Applies the saved pane scales, both of which are 1 when nothing was restored.
        listview.flushScale(gscale, fscale);

        // On Honeycomb and later the task runs on the application's executor. The "1" marks the
        // first load, so that onPostExecute calls initPage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new GetDataTask().executeOnExecutor(PhoneApplication.executorMian, "1");
        } else {
            new GetDataTask().execute("1");
        }
        return view;
    }

    /**
     * Runs after the first load. It hides the join panel when a company id is set, asks the server
     * for branches if the load produced none, redraws both panes and attaches every listener. It
     * is reached only for mode "1", so listeners are set once per view.
     */
    private void initPage() {
        if (StringUtils.getCoid() > 0) {
            addCompanyLy.setVisibility(View.GONE);
        } else {
            addCompanyLy.setVisibility(View.VISIBLE);
        }
        //分组为空时从服务器获取分组数据
        if (gList.size() < 1 && StringUtils.getCoid() > 0) {
            // Background request; doCompanyHttp fetches the member profile first when userEntity
            // is null.
            doCompanyHttp(true, true, userEntity, false);
        }
        if (adapter1 != null) {
            adapter1.notifyDataSetChanged();
        }
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
        initListener();
    }

    private void initListener() {

        // The icon follows the boolean that switchGroup returns.
        switchBT.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(listview.switchGroup()){
                    switchIV.setImageResource(R.drawable.msg_notice_show_btn);
                }
                else{
                    switchIV.setImageResource(R.drawable.msg_notice_open_btn);
                }
            }
        });

        // Clicking the selected branch opens or closes it, and a leaf ignores the click. Clicking
        // another branch opens it if it has children and is closed, selects it and rebuilds the
        // member list. A branch that is already open stays open. Everything runs under objectMain,
        // so a load cannot rebuild the lists halfway through.
        listview.getGroupRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                synchronized (objectMain) {
                    try {
                        BranchEntity bEntity = (BranchEntity) parent.getItemAtPosition(position);
                        if (selectbranchid == bEntity.branchid) {
                            if (!bEntity.islast) {
                                if (bEntity.isExpanded) {
                                    // Closing drops the id from expandedlist and hides every row
                                    // under the branch. Sub-branches keep their own isExpanded
                                    // flags, so opening the branch again brings back the same
                                    // subtree.
                                    expandedlist.remove(bEntity.branchid);
                                    bEntity.isExpanded = false;
                                    removeGlist(bEntity.branchid);
                                } else {
                                    if (!expandedlist.contains(bEntity.branchid)) {
                                        expandedlist.add(bEntity.branchid);
                                    }
                                    bEntity.isExpanded = true;
                                    // Children go right after the clicked row. For example,
                                    // clicking row 0 puts the first child at index 1, and addGlist
                                    // moves startPosition past each row it inserts.
                                    startPosition = position + 1;
                                    addGlist(bEntity.branchid);
                                }
                            }
                        } else {
                            if (!bEntity.islast && !bEntity.isExpanded) {
                                if (!expandedlist.contains(bEntity.branchid)) {
                                    expandedlist.add(bEntity.branchid);
                                }
                                bEntity.isExpanded = true;
                                startPosition = position + 1;
                                addGlist(bEntity.branchid);
                            }
                            selectbranchid = bEntity.branchid;
                            // Selection flags are reset across all of glists, hidden branches
                            // included, so only the clicked branch stays marked.
                            for (BranchEntity b : glists.values()) {
                                b.isSelected = b.branchid == selectbranchid;
                            }
                            updateFlist();
                        }
                    } catch (Exception e) {
                        // Any failure is only logged; both panes are still redrawn below.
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
            }
        });
        // Opens a chat with the tapped member, passing the user's own id and the member's fid,
        // name and type. leftText carries a string resource id, not text.
        listview.getFriendRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContentEntity content = (ContentEntity) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.setClass(activity, SendMsgActivity.class);
                intent.putExtra("uid", StringUtils.getUid());
                intent.putExtra("fid", content.fid);
                intent.putExtra("fname", content.name);
                intent.putExtra("ftype", content.type);
                intent.putExtra("leftText", R.string.tab_friend);
                activity.startActivity(intent);
            }
        });


        // Pull-to-refresh first cancels any requests still running, then asks the server again
        // with background set to false. Cancelling the pull only aborts requests.
        listview.setOnRefreshListener(new BranchListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                stopHttpHandler();
                doCompanyHttp(false, false, userEntity, true);

            }

            @Override
            public void cancel() {
                stopHttpHandler();
            }
        });

        btn_join_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CompanyAddActivity.class);
                activity.startActivity(intent);
            }
        });

        // Opens an SMS app with no recipient and a prefilled invitation text, so the user picks
        // the number.
        ll_suggest_indroduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //短信 邀请介绍公司
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", "老板，我看大家都在用ID，咱公司也上一套吧，可以提高公司效率；你是公司创始人，你创公司ID号我们来加入。下载地址：download.example");
                startActivity(intent);
            }
        });

        ll_suggest_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到创建企业页面
                Intent intent = new Intent(activity, RegisterOrgActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Insertion cursor into gList, shared by every level of addGlist's recursion. Callers must set
     * it to the index just after the parent row before calling.
     */
    int startPosition = 0;

    /**
     * Inserts start's children into gList at startPosition in branchrelative order. It recurses
     * into each expanded child so that child's subtree sits directly below it, and a child already
     * in gList is skipped together with its subtree. Example: root 1 has children 2 and 3, and 2
     * is expanded with child 7; starting from startPosition 1, the list becomes [1, 2, 7, 3]. For
     * a branch with no children the lookup returns null, and the catch ends the call with gList
     * unchanged.
     */
    private void addGlist(long start) {
        try {
            List<Long> sonlist = branchrelative.get(start);
            for (long branchid : sonlist) {
                BranchEntity b = glists.get(branchid);
                boolean add = true;
                for (BranchEntity bb : gList) {
                    if (bb.branchid == b.branchid) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    gList.add(startPosition, b);
                    startPosition++;
                    if (b.isExpanded) {
                        addGlist(b.branchid);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("异常");
        }
    }

    /**
     * Removes every visible row whose parent is start, then repeats for each removed row that was
     * expanded. Collapsed sub-branches need no recursion because their children are not in gList.
     * isExpanded flags are left as they are.
     */
    private void removeGlist(long start) {
        try {
            List<Long> removeBranchs = new ArrayList<Long>();
            Iterator<BranchEntity> iterator = gList.iterator();
            while (iterator.hasNext()) {
                BranchEntity b = iterator.next();
                if (b.pid == start) {
                    // Removing through the iterator keeps the scan over gList valid; the recursive
                    // calls wait until the scan ends.
                    iterator.remove();
                    if (b.isExpanded) {
                        removeBranchs.add(b.branchid);
                    }
                }
            }
            if (removeBranchs.size() > 0) {
                for (long branchid : removeBranchs) {
                    removeGlist(branchid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("异常");
        }
    }

    /**
     * Refills fList with the selected branch's members and those of all its sub-branches, then
     * sorts by isonline ascending. Ties are broken by spelling only when both members have one.
     * Example: a member at status 1 comes before one at 7. Two members at 7 are ordered by
     * spelling, and a missing spelling makes the pair equal.
     */
    private void updateFlist() {
        try {
            fList.clear();
            setfList(selectbranchid);
            Collections.sort(fList, new Comparator<ContentEntity>() {
                @Override
                public int compare(ContentEntity f1, ContentEntity f2) {
                    int compare = f1.isonline > f2.isonline ? 1 : f1.isonline < f2.isonline ? -1 : 0;
                    if (compare == 0) {
                        compare = StringUtils.isNotEmpty(f1.spelling) && StringUtils.isNotEmpty(f2.spelling) ? f1.spelling.compareTo(f2.spelling) : 0;
                    }
                    return compare;
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("异常");
        }
    }

    /**
     * Walks the branch tree depth-first from branchid, adding each branch's own members before
     * recursing into its children in branchrelative order. Branches with no members or no children
     * are passed over.
     */
    private void setfList(long branchid) {
        try {
            List<ContentEntity> toadd = flists.get(branchid);
            if (toadd != null && toadd.size() > 0) {
                fList.addAll(toadd);
            }
            List<Long> subbranchids = branchrelative.get(branchid);
            if (subbranchids != null && subbranchids.size() > 0) {
                for (long subbranchid : subbranchids) {
                    setfList(subbranchid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("异常");
        }
    }

    /**
     * Accumulators for subBranchCount: the caller seeds them with a branch's own numbers, runs the
     * walk, then reads the totals back.
     */
    int onlinecount = 0;
    int count = 0;

    /**
     * Adds the online and total counts of every descendant of branchid to the accumulators,
     * scanning all of glists at each level to find children by pid. Example: a branch with 2
     * members whose children hold 3 and 4 ends with a count of 9.
     */
    private void subBranchCount(long branchid) {
        try {
            Iterator<BranchEntity> iterator = glists.values().iterator();
            while (iterator.hasNext()) {
                BranchEntity entity = iterator.next();
                if (entity.pid == branchid) {
                    onlinecount += entity.onlinecount;
                    count += entity.count;
                    subBranchCount(entity.branchid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("异常");
        }
    }

    /**
     * Adds toadd to the online count of branch pid, then of each ancestor in turn, following pid
     * links upward. The walk ends when no branch has the id, as with pid 0 above the root. Total
     * counts are not touched.
     */
    private void parentBranchCount(long pid, int toadd) {
        try {
            Iterator<BranchEntity> iterator = glists.values().iterator();
            while (iterator.hasNext()) {
                BranchEntity entity = iterator.next();
                if (entity.branchid == pid) {
                    entity.onlinecount += toadd;
                    parentBranchCount(entity.pid, toadd);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("异常");
        }
    }

    /**
     * Start time of the most recent load, stamped when GetDataTask's background work begins and
     * read by the throttle in flushCompanyList.
     */
    private long updateTime = System.currentTimeMillis();
    /**
     * False while a delayed reload is waiting, so further calls in that window do not schedule a
     * second one.
     */
    private boolean isupdate = true;

    /**
     * Reloads at most about once every three seconds. If the last load began more than 3000 ms
     * ago, a mode "2" load starts now. Otherwise one delayed load is scheduled 3000 ms ahead, and
     * further calls are dropped until it fires. Example: with the last load at t=0, a call at t=1
     * s schedules a load for t=4 s, and a call at t=2 s does nothing. Calls made while the
     * fragment is not added are ignored.
     */
    public void flushCompanyList() {
        if (this.isAdded()) {
            if (System.currentTimeMillis() - updateTime > 3000L) {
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
                    }, 3000L);
                }
            }

        }
    }

    /**
     * Count of online members per branch, built while loading and keyed by branch id cast to int.
     * updateCompanyBranchs copies it into the branch entities and then clears it.
     */
    private SparseIntArray isonlineCount = new SparseIntArray();

    /**
     * Branches are rebuilt before members because updateCompanyFriend looks in gList for the root
     * branch.
     */
    private void flushCompanyListData() {
        updateCompanyBranchs();
        updateCompanyFriend();
    }

    /**
     * Same page update as initPage, but for later reloads. It rereads the online display setting
     * from preferences into the group adapter and does not attach the listeners again.
     */
    private void flushCompanyListPage() {
        if (StringUtils.getCoid() > 0) {
            addCompanyLy.setVisibility(View.GONE);
        } else {
            addCompanyLy.setVisibility(View.VISIBLE);
        }
        //分组为空时从服务器获取分组数据
        if (gList.size() < 1 && StringUtils.getCoid() > 0) {
            doCompanyHttp(true, true, userEntity, false);
        }
        if (adapter1 != null) {
            showonline = PreferenceManager.getDefaultSharedPreferences(activity).getInt("showonline", 1);
            adapter1.showonline = showonline;
            adapter1.notifyDataSetChanged();
        }
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * 更新分组下的成员是否在线以及所在平台
     *
     * @param uid      用户id
     * @param fid      成员id
     * @param isonline 是否在线
     * @param platform 平台
     */
    public void updateIsonline(String uid, String fid, int isonline, String platform) {
        // Only the first match is changed: the search stops at the first entry with this fid that
        // is not a PC entry, going through branches in flists order.
        synchronized (objectMain) {
            boolean isFind = false;
            long nowbranchid = -99;
            int toadd = 0;
            try {
                Iterator<Map.Entry<Long, List<ContentEntity>>> iterator = flists.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, List<ContentEntity>> entry = iterator.next();
                    long branchid = entry.getKey();
                    Iterator<ContentEntity> iterator2 = entry.getValue().iterator();
                    while (iterator2.hasNext()) {
                        ContentEntity content = iterator2.next();
                        if (content.fid.equals(fid) && !content.isPC) {
                            isFind = true;
                            // Statuses below 6 count as online. Going from online to 6 or above
                            // gives -1, the reverse gives +1, and staying on the same side gives
                            // 0, so no counts change. Example: a change from 1 to 7 lowers the
                            // branch and every ancestor by one.
                            if (content.isonline < 6 && isonline >= 6) {
                                toadd = -1;
                            } else if (content.isonline >= 6 && isonline < 6) {
                                toadd = 1;
                            }
                            nowbranchid = branchid;
                            // fList holds the same ContentEntity objects as flists, because
                            // setfList adds them by reference. This change therefore shows in the
                            // member pane without a rebuild; only the order needs redoing below.
                            content.isonline = isonline;
                            content.platform = platform;
                            break;
                        }
                    }
                    if (isFind) {
                        break;
                    }
                }
                // Updates the member's own branch, then its ancestors through parentBranchCount.
                if (nowbranchid != -99 && toadd != 0) {
                    BranchEntity b = glists.get(nowbranchid);
                    b.onlinecount += toadd;
                    parentBranchCount(b.pid, toadd);

                }
                // Same order as updateFlist: by isonline first, then by spelling.
                if (isFind) {
                    Collections.sort(fList, new Comparator<ContentEntity>() {
                        @Override
                        public int compare(ContentEntity f1, ContentEntity f2) {
                            int compare = f1.isonline > f2.isonline ? 1 : f1.isonline < f2.isonline ? -1 : 0;
                            if (compare == 0) {
                                compare = StringUtils.isNotEmpty(f1.spelling) && StringUtils.isNotEmpty(f2.spelling) ? f1.spelling.compareTo(f2.spelling) : 0;
                            }
                            return compare;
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
    }

    /**
     * Selects the level-1 branch whose id is not -1 (the last such branch in glists order), closes
     * it, removes all rows below it and lists its members. expandedlist and the sub-branches'
     * isExpanded flags are kept, so opening that branch again restores the previous tree.
     */
    public void collapseAll() {
        synchronized (objectMain) {
            try {
                Iterator<BranchEntity> iterator = glists.values().iterator();
                while (iterator.hasNext()) {
                    BranchEntity entity = iterator.next();
                    if (entity.level == 1 && entity.branchid != -1) {
                        selectbranchid = entity.branchid;
                        entity.isExpanded = false;
                        entity.isSelected = true;
                    } else {
                        entity.isSelected = false;
                    }
                }
                removeGlist(selectbranchid);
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
    }

    /**
     * Rebuilds glists, branchrelative and gList from gdbmodelList. With a null or empty
     * gdbmodelList all three stay empty. Otherwise gdbmodelList is cleared at the end.
     * isonlineCount is cleared at the end in every case, so the next load starts fresh.
     */
    private void updateCompanyBranchs() {
        if (db != null) {
            try {
                glists.clear();
                branchrelative.clear();
                gList.clear();
                if (gdbmodelList != null && gdbmodelList.size() > 0) {
                    // Falls back to 1 and is overwritten by each row with pid 0, so the last such
                    // row becomes the root shown in gList.
                    long companybranch = 1;
                    /** 用于记录各分组的level值 */
                    Map<Long, Integer> levelmap = new HashMap<Long, Integer>();
                    /**此处为处理所有的分组信息 即glists*/
                    for (DbModel model : gdbmodelList) {
                        BranchEntity entity = new BranchEntity();
                        entity.pid = model.getLong("pid");
                        entity.branchid = model.getLong("branchid");
                        entity.name = model.getString("name");
                        // Starts from the online members directly in this branch; the pass below
                        // adds those of the sub-branches.
                        entity.onlinecount = isonlineCount.get((int) entity.branchid);
                        String count = model.getString("count");
                        // A count that isNumeric rejects becomes 0.
                        entity.count = StringUtils.isNumeric(count) ? Integer.parseInt(count) : 0;
                        entity.isExpanded = expandedlist.contains(entity.branchid);
                        if (entity.pid == 0) {
                            entity.level = 1;
                        } else {
                            // Level is one more than the parent's level. A parent not yet seen in
                            // the rows is taken as level 1, so its children get level 2. Example:
                            // rows 1 (pid 0), 2 (pid 1) and 7 (pid 2) get levels 1, 2 and 3.
                            entity.level = (levelmap.get(entity.pid) == null ? 1 : levelmap.get(entity.pid)) + 1;
                        }
                        levelmap.put(entity.branchid, entity.level);
                        /** 层级关系 */
                        if (entity.pid == 0) {
                            // The first root row becomes the selection only when nothing was
                            // restored or chosen before.
                            if (selectbranchid == -99) {
                                selectbranchid = entity.branchid;
                            }
                            companybranch = entity.branchid;
                        }
                        // Children are grouped by pid, so the root sits in the list stored under
                        // key 0.
                        if (branchrelative.containsKey(entity.pid)) {
                            List<Long> blist = branchrelative.get(entity.pid);
                            blist.add(entity.branchid);
                        } else {
                            List<Long> blist = new ArrayList<Long>();
                            blist.add(entity.branchid);
                            branchrelative.put(entity.pid, blist);
                        }
                        glists.put(entity.branchid, entity);
                    }
                    /** 计算子分组展示时所需展示在线人数成员，总人数成员 */
                    Iterator<BranchEntity> iterator2 = glists.values().iterator();

                    while (iterator2.hasNext()) {
                        BranchEntity entity = iterator2.next();
                        //计算该分组是否有子分组
                        entity.islast = branchrelative.containsKey(entity.branchid) ? false : true;
                        // A branch with no entry in branchrelative has no children, so it is
                        // marked last and cannot be opened. The shared accumulators are then
                        // seeded with this branch's own numbers, and subBranchCount adds those of
                        // all its descendants.
                        onlinecount = entity.onlinecount;
                        count = entity.count;
                        subBranchCount(entity.branchid);
                        entity.onlinecount = onlinecount;
                        entity.count = count;
                        entity.isSelected = entity.branchid == selectbranchid ? true : false;
                        // Only the root is added here; addGlist then inserts the root's children,
                        // and every expanded subtree, right after it.
                        if(entity.branchid == companybranch){
                            gList.add(entity);
                        }
                    }
                    startPosition = 1;
                    addGlist(companybranch);
                    levelmap.clear();
                    gdbmodelList.clear();
                }
                isonlineCount.clear();
            } catch (Exception e) {
                System.out.println("异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新分组下对应的条目信息，并已排序
     */
    private void updateCompanyFriend() {
        if (db != null) {
            try {
                flists.clear();
                // The root is the first level-1 branch in gList whose id is not -1, falling back
                // to 1. It is used only when no branch has been selected yet.
                long companybranch = 1;
                for (BranchEntity b : gList) {
                    if (b.level == 1 && b.branchid != -1) {
                        companybranch = b.branchid;
                        break;
                    }
                }
                if (selectbranchid == -99) {
                    selectbranchid = companybranch;
                }
                /** 处理 ContentEntity，所需条目信息 */
                if (friends != null && friends.size() > 0) {
                    for (FriendEntity f : friends) {
                        ContentEntity content = new ContentEntity();
                        content.isPC = false;
                        content.admin = f.getAdmin();
                        content.hdurl = f.getHdurl();
                        content.head = f.getHeader();
                        content.isonline = f.getIsonline();
                        // The display name falls back from markname to nickname to the member id.
                        if (StringUtils.isNotEmpty(f.getMarkname())) {
                            content.name = f.getMarkname();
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
                        // Members are grouped by branch id; a branch with no members has no entry
                        // in flists.
                        if (flists.containsKey(f.getBranchid())) {
                            List<ContentEntity> ff = flists.get(f.getBranchid());
                            ff.add(content);
                        } else {
                            List<ContentEntity> ff = new ArrayList<ContentEntity>();
                            ff.add(content);
                            flists.put(f.getBranchid(), ff);
                        }
                    }
                }
                // Rebuilds and sorts fList for the selected branch from the new groups.
                updateFlist();
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("异常");
            }
        }
    }

    /**
     * 访问网络 进行更新分组信息；无企业时先获取用户资料
     *
     * @param background 是否后台请求
     */
    private void doCompanyHttp(boolean background, boolean trends, UserEntity userEntity, boolean isAllUpdate) {
        System.out.println("更新");
        // With a company id and a known user, the company list is requested at once and its
        // handler is kept for cancelling. Otherwise the member profile is fetched first, and the
        // company list is requested only if that profile turns out to have a company.
        if (StringUtils.getCoid() > 0 && userEntity != null) {
            //走http请求得到 公司分组信息
            addHttpHandler(CompanyHttp.getInstance().getCompanyList(
                    StringUtils.getCoid(), this, db, background, 0));
        } else {
            String url = URI.getRequestUrl(URI.Address.GETMEMBERPROFILE);

            RequestParams params = new RequestParams();
            params.addQueryStringParameter("uid",
                    StringUtils.getUid());
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.GET, url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(
                                final ResponseInfo<String> responseInfo) {

                            // Parsing and database work run in the doInBackground of an AsyncTask.
                            new AsyncTask<Void, Void, UserEntity>() {
                                @Override
                                protected UserEntity doInBackground(
                                        Void... params) {
                                    try {
                                        XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                                        XmlPullParser parser = xmlPullParserFactory.newPullParser();
                                        parser.setInput(new StringReader(responseInfo.result));
                                        // UserinfoResp is given the user id and db, and is handed
                                        // the parser over the XML response. The user row is then
                                        // read back from db to learn the company id.
                                        UserinfoResp userinfoResp = new UserinfoResp(StringUtils.getUid(), db);
                                        userinfoResp.httpCallBack(parser);

                                        List<UserEntity> list = db.findAllByWhere(
                                                UserEntity.class,
                                                "uid = '" + StringUtils.getUid()
                                                        + "'");
                                        if (list != null && list.size() > 0) {
                                            UserEntity entity = list.get(0);
                                            // If a company id is now set, the entity goes to
                                            // onPostExecute. If not, this user's type '1' friend
                                            // rows are deleted and the update3To2 statement is run
                                            // for the user; this happens both when the row exists
                                            // and when it does not.
                                            if (StringUtils.getCoid() > 0) {
                                                return entity;
                                            } else {
                                                db.deleteByWhere(FriendEntity.class, "uid = '" + StringUtils.getUid() + "' and type = '1'");
                                                SqlInfo sqlInfo = new SqlInfo();
                                                sqlInfo.setSql(FriendSql.getInstance().update3To2(StringUtils.getUid()));
                                                db.exeSqlInfo(sqlInfo);
                                            }
                                        } else {
                                            db.deleteByWhere(FriendEntity.class, "uid = '" + StringUtils.getUid() + "' and type = '1'");
                                            SqlInfo sqlInfo = new SqlInfo();
                                            sqlInfo.setSql(FriendSql.getInstance().update3To2(StringUtils.getUid()));
                                            db.exeSqlInfo(sqlInfo);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        System.out.println("异常");
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(
                                        UserEntity userEntity) {
                                    // A user with a company leads to the company-list request.
                                    // Otherwise the join panel is shown and pull-to-refresh ends
                                    // as complete; a failed parse also lands here, with null.
                                    if (userEntity != null
                                            && userEntity.getCoid() > 0) {
                                        addHttpHandler(CompanyHttp.getInstance().getCompanyList(
                                                userEntity.getCoid(), CompanyFragment.this, db, background, 0));
                                    } else {
                                        addCompanyLy.setVisibility(View.VISIBLE);
                                        onRefreshComplete();
                                    }
                                }
                            }.execute();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A failed profile request ends pull-to-refresh as failed.
                            onRefreshFail();
                        }
                    });
        }
    }

    /**
     * 申请加入公司后，隐藏 addCompanyLy 与 switchBT，
     * 并重新获取公司分组
     */
    public void applyComapny() {
        addCompanyLy.setVisibility(View.GONE);
        switchBT.setVisibility(View.GONE);
        doCompanyHttp(true, false, userEntity, false);
        UIUtil.toastById(R.string.youaddcompany, Toast.LENGTH_SHORT);
    }

    /**
     * Ends the pull-to-refresh state of listview; it is public, so code outside this class can end
     * it too.
     */
    public void onRefreshComplete() {
        listview.completeRefresh();
    }

    public void onRefreshFail() {
        listview.failRefresh();
    }

    public void addHttpHandler(HttpHandler<String> httpHandler) {
        httpHandlerList.add(httpHandler);
    }

    /**
     * Cancels every stored handler and empties the list, removing through the iterator so the loop
     * stays valid.
     */
    public void stopHttpHandler() {
        Iterator<HttpHandler<String>> iterator = httpHandlerList.iterator();
        while (iterator.hasNext()) {
            HttpHandler<String> httpHandler = iterator.next();
            httpHandler.cancel();
            iterator.remove();
        }
    }


    @Override
    public void onDestroy() {

        // Saves state for onCreateView, tagged with the current company id so that it is restored
        // only for the same company.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("selectcoid", StringUtils.getCoid());
        editor.putLong("selectbranchid", selectbranchid);
        StringBuffer sb = new StringBuffer();
        // Ids are joined with commas and no trailing comma; for example [12, 15] gives "12,15".
        // With no ids the saved string is empty, which onCreateView skips.
        if (expandedlist != null && expandedlist.size() > 0) {
            for (int i = 0; i < expandedlist.size(); i++) {
                long expandbranch = expandedlist.get(i);
                if (i == expandedlist.size() - 1) {
                    sb.append(expandbranch);
                } else {
                    sb.append(expandbranch).append(",");
                }
            }
        }
        editor.putString("branchexpand", sb.toString());
        // Saves the pane scales as they are now; onCreateView restores them through flushScale.
        editor.putFloat("gscale1", listview.gscale);
        editor.putFloat("fscale1", listview.fscale);
        // commit writes synchronously, before the fragment is torn down.
        editor.commit();

        super.onDestroy();
    }

    /**
     * Loads branch and member data from the local database in the background and applies it on the
     * main thread. Its only argument is a mode, "1" for the first load and "2" for later reloads,
     * which is returned unchanged as the result.
     */
    private class GetDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Loads take turns on object, so overlapping tasks never rewrite gdbmodelList, friends
            // or isonlineCount at the same time. They also hold objectMain, so the main thread
            // never reads those while a load rewrites them.
            synchronized (object) {
            synchronized (objectMain) {
                try {
                    // Stamped at the start, so flushCompanyList measures its 3000 ms from when
                    // this load began.
                    updateTime = System.currentTimeMillis();
                    System.out.println("company" + params[0]);
                    // With a company id, branches and members are read from db; otherwise a fixed
                    // sample tree with no members is used.
                    if (StringUtils.getCoid() > 0) {
                        gdbmodelList = db.findDbModelListBySQL(CompanyBranchsSql.getInstance().findbranchs(StringUtils.getCoid(), StringUtils.getUid()));
                        List<DbModel> ll = db.findDbModelListBySQL(FriendSql.getInstance().findCompanyList(StringUtils.getUid()));

                        // friends is reused and cleared, not replaced, on each company load.
                        if (friends == null) {
                            friends = new ArrayList<FriendEntity>();
                        }
                        friends.clear();
                        HashMap<String, FriendIsonlineEntity> friendIsonlineMap = PhoneApplication.getInstance().getFriendIsonlineMap();
                        if (ll != null && ll.size() > 0) {
                            for (DbModel model : ll) {
                                FriendEntity entity = new FriendEntity();
                                entity.setId(model.getLong("id"));
                                entity.setUid(model.getString("uid"));
                                entity.setFid(model.getString("fid"));
                                entity.setType(model.getString("type"));
                                entity.setMarkname(model.getString("markname"));
                                entity.setNickname(model.getString("nickname"));
                                entity.setHeader(model.getString("header"));
                                entity.setHdurl(model.getString("hdurl"));
                                entity.setCoid(model.getLong("coid"));
                                entity.setBranchid(model.getLong("branchid"));
                                entity.setFpinyin(model.getString("fpinyin"));
                                // Live status comes from the application-wide map keyed by member
                                // id. Members missing from it get platform "1" and status 7.
                                if (friendIsonlineMap!=null&&friendIsonlineMap.containsKey(entity.getFid())) {
                                    FriendIsonlineEntity friendIsonlineEntity = friendIsonlineMap.get(entity.getFid());
                                    entity.setPlatform(friendIsonlineEntity.getPlatform());
                                    entity.setIsonline(friendIsonlineEntity.getIsonline());
                                    // Statuses other than 6 and 7 count as online for the member's
                                    // branch. Example: two members of branch 12 at status 1 leave
                                    // isonlineCount[12] at 2.
                                    if(entity.getIsonline()!=7&&entity.getIsonline()!=6){
                                        int branchid = (int) entity.getBranchid();
                                        isonlineCount.append(branchid, isonlineCount.get(branchid)+1);
                                    }
                                }else{
                                    entity.setPlatform("1");
                                    entity.setIsonline(7);
                                }
                                entity.setSpelling(model.getString("spelling"));
                                entity.setAdmin(model.getInt("admin"));
                                entity.setSign(model.getString("sign"));
                                friends.add(entity);
                            }
                        }
                        ll.clear();
                    } else {
                        // Without a company, a sample tree is built: root 1 with children 2 to 6,
                        // all counts "0", and an empty member list. The page update that follows
                        // shows the join panel.
                        gdbmodelList = new ArrayList<DbModel>();
                        {
                            DbModel model = new DbModel();
                            model.set("pid", 0);
                            model.set("branchid", 1);
                            model.set("name", "企业通讯录");
                            model.set("onlinecount", "0");
                            model.set("count", "0");
                            gdbmodelList.add(model);
                            DbModel model1 = new DbModel();
                            model1.set("pid", 1);
                            model1.set("branchid", 2);
                            model1.set("name", "总经办");
                            model1.set("onlinecount", "0");
                            model1.set("count", "0");
                            gdbmodelList.add(model1);
                            DbModel model2 = new DbModel();
                            model2.set("pid", 1);
                            model2.set("branchid", 3);
                            model2.set("name", "人事部");
                            model2.set("onlinecount", "0");
                            model2.set("count", "0");
                            gdbmodelList.add(model2);
                            DbModel model3 = new DbModel();
                            model3.set("pid", 1);
                            model3.set("branchid", 4);
                            model3.set("name", "财务部");
                            model3.set("onlinecount", "0");
                            model3.set("count", "0");
                            gdbmodelList.add(model3);
                            DbModel model4 = new DbModel();
                            model4.set("pid", 1);
                            model4.set("branchid", 5);
                            model4.set("name", "销售部");
                            model4.set("onlinecount", "0");
                            model4.set("count", "0");
                            gdbmodelList.add(model4);
                            DbModel model5 = new DbModel();
                            model5.set("pid", 1);
                            model5.set("branchid", 6);
                            model5.set("name", "门店");
                            model5.set("onlinecount", "0");
                            model5.set("count", "0");
                            gdbmodelList.add(model5);
                        }
                        friends = new ArrayList<FriendEntity>();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("异常");
                }
                // The mode is returned even after a failure, so onPostExecute still rebuilds the
                // data and updates the page.
                return params[0];
            }
            }
        }

        /**
         * Runs on the main thread under objectMain. It rebuilds branches and members from what
         * doInBackground stored, then sets up the page for mode "1", or refreshes it for mode "2"
         * while the fragment is still attached.
         */
        @Override
        protected void onPostExecute(String result) {
            synchronized (objectMain) {
                try {
                    flushCompanyListData();

                    if ("1".equals(result)) {
                        initPage();
                    } else if ("2".equals(result) && isAdded()) {
                        flushCompanyListPage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("异常");
                }
            }
        }

    }
}
