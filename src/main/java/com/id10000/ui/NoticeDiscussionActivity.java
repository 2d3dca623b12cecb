/*
 * Lists discussion invitations fetched through DiscussionHttp.getDiscInviteList in a
 * pull-to-refresh list that reuses the approval layout. The list field backs the adapter. The two
 * public updateList methods change it in place and notify the adapter, while freshComplete,
 * failComplete and nopushUp end the list's loading states. pageInt counts the batches received and
 * is the page that load-more asks for next. Discussion names come from fMap, which is built once
 * from local friend rows of type '4'. onCreate also marks the conversation for fid as viewed under
 * type "13" and broadcasts that to CenterActivity.
 */
package com.id10000.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.id10000.R;
import com.id10000.adapter.NoticeDiscussionAdapter;
import com.id10000.db.entity.DiscInviteEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.ptrlistview.PtrListView;
import com.id10000.http.DiscussionHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeDiscussionActivity extends BaseActivity {
    private FinalDb db;
    private String fid;
    /**
     * Handed to the adapter in initData; both updateList methods change this same list and then
     * call notifyDataSetChanged.
     */
    private List<DiscInviteEntity> list = new ArrayList<DiscInviteEntity>();
    /**
     * Maps the fid of a type '4' friend to a display name; updateList looks names up by discussion
     * id.
     */
    private Map<String, String> fMap = new HashMap<String, String>();
    private List<FriendEntity> fList;
    /**
     * pageInt is the page sent on load-more and is incremented once per updateList; pageCount is
     * 20, the same threshold updateList uses.
     */
    private int pageInt = 0, pageCount = 20;

    private PtrListView main_approval_list;
    private ProgressBar fresh_progress;
    private NoticeDiscussionAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        // Set before super.onCreate so the base class finds them when its onCreate runs.
        layoutId = R.layout.activity_notice_approval;
        super.onCreate(savedInstanceState);
        fid = getIntent().getStringExtra("fid");

        db = FinalDb.create(this);

        initView();
        initData();
        initListener();

        SqlInfo sqlInfo1 = new SqlInfo();
        sqlInfo1.setSql(MsgViewSql.getInstance().updateHasView(StringUtils.getUid(), fid, "13"));
        db.exeSqlInfo(sqlInfo1);

        Intent intent1 = new Intent();
        intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
        intent1.putExtra("type", "1");
        intent1.putExtra("uid", StringUtils.getUid());
        intent1.putExtra("fid", fid);
        intent1.putExtra("ftype", "13");
        sendBroadcast(intent1);

        // The first request asks for page 0 and passes 0 as the fourth argument, the same value
        // onRefresh passes; load-more passes 1 there instead.
        fresh_progress.setVisibility(View.VISIBLE);
        addHttpHandler(DiscussionHttp.getInstance().getDiscInviteList(
                StringUtils.getUid(), pageInt, pageCount, 0, db, NoticeDiscussionActivity.this));
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(R.string.tab_msg);
        top_content.setText(R.string.notice_discussion_title);

        main_approval_list = (PtrListView) findViewById(R.id.main_approval_list);
        fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);
    }

    private void initData() {
        // Name fallback for each friend: markname, else nickname, else the fid itself, so a friend
        // with neither name maps to its own fid.
        fList = db.findAllByWhere(FriendEntity.class, "uid ='" + StringUtils.getUid() + "' and type='4'");
        if (fList != null) {
            for (FriendEntity entity : fList) {
                if (StringUtils.isNotEmpty(entity.getMarkname())) {
                    fMap.put(entity.getFid(), entity.getMarkname());
                } else if (StringUtils.isNotEmpty(entity.getNickname())) {
                    fMap.put(entity.getFid(), entity.getNickname());
                } else {
                    fMap.put(entity.getFid(), entity.getFid());
                }
            }
        }

        // The adapter gets the list field while it is still empty, before any reply arrives.
        adapter = new NoticeDiscussionAdapter(list, this, options, db);
        main_approval_list.setAdapter(adapter);
    }

    private void initListener() {
        main_approval_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                DiscInviteEntity faddEntity = (DiscInviteEntity) parent.getItemAtPosition(position);
                // An invite is matched to a contact by its uid, not by its id.
                if (faddEntity != null && StringUtils.isNotEmpty(faddEntity.getUid())) {
                    List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class,
                            "uid='" + StringUtils.getUid() + "' and fid=" + DatabaseUtils.sqlEscapeString(faddEntity.getUid()) + " and type in ('1','2','3')");
                    // Existing contacts of type 1, 2 or 3 open a chat and this screen finishes;
                    // otherwise a FriendEntity built from the inviter's fields opens
                    // MyinfoActivity and this screen stays open.
                    if (flist != null && flist.size() > 0) {
                        FriendEntity f = flist.get(0);

                        Intent intent = new Intent();
                        intent.setClass(NoticeDiscussionActivity.this, SendMsgActivity.class);
                        intent.putExtra("uid", f.getUid());
                        intent.putExtra("fid", f.getFid());
                        intent.putExtra("ftype", f.getType());
                        intent.putExtra("fname", StringUtils.getUsername(f));
                        intent.putExtra("leftText", R.string.notice);
                        startActivity(intent);
                        finish();
                    } else {
                        FriendEntity fEntity = new FriendEntity();
                        fEntity.setUid(StringUtils.getUid());
                        fEntity.setFid(faddEntity.getUid());
                        fEntity.setMarkname(faddEntity.getMarkname());
                        fEntity.setNickname(faddEntity.getNickname());
                        fEntity.setHdurl(faddEntity.getHdurl());
                        fEntity.setHeader(faddEntity.getHeader());

                        Intent intent = new Intent();
                        intent.setClass(NoticeDiscussionActivity.this, MyinfoActivity.class);
                        intent.putExtra("fEntity", fEntity);
                        startActivity(intent);
                    }
                }
            }
        });

        main_approval_list.setOnPtrListViewListener(new PtrListView.OnPtrListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh resets pageInt and asks for page 0; updateList raises pageInt to 1 when
                // the batch arrives.
                pageInt = 0;
                addHttpHandler(DiscussionHttp.getInstance().getDiscInviteList(StringUtils.getUid(),
                        0, pageCount, 0, db, NoticeDiscussionActivity.this));
            }

            @Override
            public void onLoadMore() {
                // Load-more asks for page pageInt and passes 1 where refresh passes 0.
                addHttpHandler(DiscussionHttp.getInstance().getDiscInviteList(StringUtils.getUid(),
                        pageInt, pageCount, 1, db, NoticeDiscussionActivity.this));
            }
        });

    }

    /**
     * A down of 0 clears the list first, so the batch replaces it; any other value appends. A
     * batch of fewer than 20 calls nopushUp, and a full batch sets BOTH mode. Example: a refresh
     * returning 7 invites clears the list, adds 7 and leaves PULL_FROM_START.
     */
    public void updateList(List<DiscInviteEntity> discInviteEntities, int down) {
        pageInt++;
        if (down == 0)
            list.clear();
        if (discInviteEntities.size() < 20) {
            nopushUp();
        } else {
            main_approval_list.setMode(main_approval_list.BOTH);
        }
        if (discInviteEntities.size() > 0) {
            for (DiscInviteEntity entity : discInviteEntities) {
                // disName is null when the discussion id has no entry in fMap.
                entity.setDisName(fMap.get(entity.getDiscussion_id()));
                list.add(entity);
            }
        }
        // An empty list sets the adapter's isNullView flag to 1.
        if (list.size() < 1)
            adapter.isNullView = 1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Records the decision, as a string such as "2", on every loaded invite whose id equals the
     * given one; TextUtils.equals also treats two nulls as equal.
     */
    public void updateList(String id,int decide) {
        for(DiscInviteEntity entity:list){
            if(TextUtils.equals(entity.getId(), id))
                entity.setDecide(""+decide);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the progress bar and repeats the refresh request for page 0 with replace flag 0,
     * without changing pageInt first.
     */
    public void updateHttp() {
        fresh_progress.setVisibility(View.VISIBLE);
        addHttpHandler(DiscussionHttp.getInstance().getDiscInviteList(StringUtils.getUid(),
                0, pageCount,0, db, NoticeDiscussionActivity.this));
    }

    /**
     * Used when a batch has fewer than 20 items: hides the progress bar, ends both loading states
     * and sets PULL_FROM_START.
     */
    public void nopushUp() {
        fresh_progress.setVisibility(View.INVISIBLE);
        main_approval_list.stopRefresh();
        main_approval_list.stopLoadMore();
        main_approval_list.setMode(main_approval_list.PULL_FROM_START);
    }

    /**
     * Ends loading without changing the list mode or contents.
     */
    public void freshComplete(){
        fresh_progress.setVisibility(View.INVISIBLE);
        main_approval_list.stopRefresh();
        main_approval_list.stopLoadMore();
    }

    /**
     * A failed request ends the refresh as failed; only an empty list switches the adapter to
     * isNullView 2, so invites already loaded stay visible.
     */
    public void failComplete(){
        fresh_progress.setVisibility(View.INVISIBLE);
        main_approval_list.stopRefreshFail();
        main_approval_list.stopLoadMore();
        if (list.size() < 1) {
            adapter.isNullView = 2;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // When one or fewer running activities are reported, CenterActivity is started before
        // finishing so that the app keeps a screen.
        if (StringUtils.getRunningActivityNum(activity) <= 1) {
            Intent intent = new Intent();
            intent.setClass(NoticeDiscussionActivity.this, CenterActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void leftClick() {
        // Same behaviour as Back.
        if (StringUtils.getRunningActivityNum(activity) <= 1) {
            Intent intent = new Intent();
            intent.setClass(NoticeDiscussionActivity.this, CenterActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification with tag id10000_notice and id 3 each time the screen resumes.
        manager.cancel("id10000_notice", 3);
    }
}
