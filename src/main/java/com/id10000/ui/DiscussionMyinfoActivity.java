/*
 * Shows the settings page of a discussion group: its name, up to twenty members as a grid, and
 * actions to rename it, view its roaming history, add members or leave. updateUi fills the page
 * from the local friend and member tables, and it runs once before the network detail request
 * starts; freshComplete only hides the progress bar. Child screens are launched with request codes
 * 1 (rename), 2 (add members) and 3 (member profile), and onActivityResult updates the title,
 * refetches the details or closes the page accordingly. uids, the comma-joined member ids rebuilt
 * by updateUi, is handed to the add-member screen.
 */
package com.id10000.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.discussion.DiscussionHeadAdapter;
import com.id10000.db.entity.DiscussionUserEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.MyGridView;
import com.id10000.frame.ui.flush.PullToRefreshScrollView;
import com.id10000.http.DiscussionHttp;
import com.id10000.ui.record.DiscussionRoamingActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiscussionMyinfoActivity extends BaseActivity {
    private MyGridView dicussionHeadGy;
    private TextView discussion_nameTV;
    private LinearLayout exitdiscussionLy;
    private RelativeLayout discussionRy, rl_roaming;
    /**
     * uid is the current user from the "uid" extra; discussionName is the markname of the local
     * friend row, or the topic returned by the rename screen.
     */
    private String uid, discussionName;
    private DiscussionHeadAdapter adapter;
    /**
     * Member list bound to the grid; after updateUi it ends with an entry of id -1 that stands for
     * the add-member cell.
     */
    private List<DiscussionUserEntity> list = new ArrayList<DiscussionUserEntity>();
    /**
     * Discussion id from the "fid" extra; child screens receive it as "did".
     */
    private String fid;
    private FinalDb db;
    private PullToRefreshScrollView pagescroll;
    private ProgressBar fresh_progress;
    /**
     * Comma-separated member fids such as "a,b,c", empty until updateUi finds members.
     */
    private StringBuffer uids = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_dicussioninfo;
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid");
        fid = getIntent().getStringExtra("fid");
        db = FinalDb.create(DiscussionMyinfoActivity.this);
        initView();
        // updateUi runs before the request so stored data shows at once; initView must come first
        // because updateUi uses the adapter, the title view and the scroll view.
        updateUi();
        initListener();
        fresh_progress.setVisibility(View.VISIBLE);
        addHttpHandler(DiscussionHttp.getInstance().getDiscussionDetail(uid, fid, db, this));
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(R.string.talk);
        top_content.setText(R.string.viewdicussioninfo);
        pagescroll = (PullToRefreshScrollView) findViewById(R.id.pagescroll);
        discussionRy = (RelativeLayout) findViewById(R.id.discussionRy);
        discussion_nameTV = (TextView) findViewById(R.id.discussion_nameTV);
        dicussionHeadGy = (MyGridView) findViewById(R.id.dicussionHeadGy);
        exitdiscussionLy = (LinearLayout) findViewById(R.id.exitdiscussionLy);
        fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);
        rl_roaming = (RelativeLayout) findViewById(R.id.rl_roaming);
        // The adapter starts with this empty list; updateUi later hands it a new list through
        // setList instead of filling this one.
        adapter = new DiscussionHeadAdapter(list, null, options, this);
        dicussionHeadGy.setAdapter(adapter);

    }

    private void initListener() {
        discussionRy.setOnClickListener(DiscussionMyinfoActivity.this);
        exitdiscussionLy.setOnClickListener(DiscussionMyinfoActivity.this);
        rl_roaming.setOnClickListener(DiscussionMyinfoActivity.this);
        dicussionHeadGy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                DiscussionUserEntity entity = (DiscussionUserEntity) parent
                        .getItemAtPosition(position);
                // Id -1 marks the trailing add-member cell built by updateUi; that entry has no
                // fid, so it is checked before the friend lookup.
                if (entity.getId() == -1L) {
                    Intent intent = new Intent();
                    intent.setClass(DiscussionMyinfoActivity.this, FriendDiscussionActivity.class);
                    intent.putExtra("did", fid);
                    // The current member ids go along as uids; a RESULT_OK comes back under
                    // request code 2 and triggers a refetch.
                    intent.putExtra("uids", uids.toString());
                    intent.putExtra("title", R.string.adddiscussionuser);
                    startActivityForResult(intent, 2);
                } else {
                    FriendEntity f = null;

                    // Values are quoted through sqlLiteral; only friend rows of type 1, 2 or 3
                    // count, and the first match is used.
                    List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class,
                            "uid=" + sqlLiteral(uid) + " and fid=" + sqlLiteral(entity.getFid())
                                    + " and type in ('1','2','3')");
                    if (flist != null && flist.size() > 0) {
                        f = flist.get(0);
                    }
                    if (f != null) {
                        Intent intent = new Intent();
                        intent.setClass(activity, SendMsgActivity.class);
                        intent.putExtra("uid", f.getUid());
                        intent.putExtra("fid", f.getFid());
                        intent.putExtra("ftype", f.getType());
                        intent.putExtra("fname", StringUtils.getUsername(f));
                        intent.putExtra("leftText", R.string.talkinfo);
                        startActivity(intent);
                        // For a known friend the chat is started, then this page sets RESULT_OK
                        // and closes.
                        DiscussionMyinfoActivity.this.setResult(RESULT_OK);
                        finish();
                    } else {
                        // A member without a matching friend row gets a FriendEntity built from
                        // the member data and is shown on the profile screen; a RESULT_OK from
                        // there closes this page as well (request code 3).
                        FriendEntity fEntity = new FriendEntity();
                        fEntity.setUid(uid);
                        fEntity.setFid(entity.getFid());
                        fEntity.setMarkname(entity.getMarkname());
                        fEntity.setNickname(entity.getNickname());
                        fEntity.setHdurl(entity.getHdurl());
                        fEntity.setHeader(entity.getHeader());
                        Intent intent = new Intent();
                        intent.setClass(DiscussionMyinfoActivity.this, MyinfoActivity.class);
                        intent.putExtra("fEntity", fEntity);
                        startActivityForResult(intent, 3);
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.discussionRy:
                Intent intent = new Intent();
                intent.setClass(this, EditDiscussionTopicActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("did", fid);
                intent.putExtra("topic", discussionName);
                // The rename screen receives the current topic; a non-empty topic it returns
                // replaces the title.
                this.startActivityForResult(intent, 1);
                break;
            case R.id.rl_roaming:
                intent = new Intent();
                intent.setClass(activity, DiscussionRoamingActivity.class);
                // This branch passes StringUtils.getUid() rather than the uid extra.
                intent.putExtra("uid", StringUtils.getUid());
                intent.putExtra("did", fid);
                intent.putExtra("leftText", R.string.talkinfo);
                activity.startActivity(intent);
                break;
            case R.id.exitdiscussionLy:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // show() comes before setContentView because an AlertDialog installs its own
                // layout when first shown, which would replace a view set earlier; the window is
                // then stretched to full width.
                final AlertDialog dialog = builder.create();
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
                Button sureBT = (Button) view.findViewById(R.id.sureBT);
                Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
                TextView message = (TextView) view.findViewById(R.id.message);
                message.setText(R.string.exitdiscussion);
                sureBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The dialog is dismissed first, then the exit request is registered in
                        // the same way as the detail request.
                        addHttpHandler(DiscussionHttp.getInstance().exitDiscussion(uid, fid, db,
                                DiscussionMyinfoActivity.this));
                    }
                });

                cancelBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // The back key still cancels the dialog, but a tap outside it does not.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                dialog.show();
                dialog.setContentView(view);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT); // 设置宽高
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // A missing or empty topic leaves the title unchanged.
                    String topic = data.getStringExtra("topic");
                    if (StringUtils.isNotEmpty(topic)) {
                        discussionName = topic;
                        discussion_nameTV.setText(discussionName);
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // After members were added, the spinner shows again and the full detail is
                    // fetched along the same path as in onCreate.
                    fresh_progress.setVisibility(View.VISIBLE);
                    addHttpHandler(DiscussionHttp.getInstance().getDiscussionDetail(uid, fid, db,
                            this));
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    public void updateUi() {
        // If no friend row carries this discussion id, the method does nothing and the name and
        // grid keep their previous content.
        DbModel fmodel = db.findDbModelBySQL("select markname,createduid from friendTB where uid="
                + sqlLiteral(uid) + " and fid=" + sqlLiteral(fid));
        if (fmodel != null) {
            discussionName = fmodel.getString("markname");
            discussion_nameTV.setText(discussionName);
            // Members sorted by state ascending, at most 20 rows (offset 0, count 20), so the grid
            // shows up to 21 cells counting the add-member cell.
            list = db.findAllByWhere(DiscussionUserEntity.class, "did=" + sqlLiteral(fid)
                    + " order by state asc LIMIT 0,20 ");
            if (list != null && list.size() > 0) {
                // The buffer is recreated so a refresh does not append to earlier ids.
                uids = new StringBuffer();
                Iterator<DiscussionUserEntity> iterator = list.iterator();
                while (iterator.hasNext()) {
                    DiscussionUserEntity dEntity = iterator.next();
                    String dfid = dEntity.getFid();
                    // The first id is appended bare and each later one with a leading comma: fids
                    // a, b, c give "a,b,c".
                    if (uids != null && uids.length() > 0) {
                        uids.append("," + dfid);
                    } else {
                        uids.append(dfid);
                    }
                }
                // 末尾的添加成员项
                DiscussionUserEntity e = new DiscussionUserEntity();
                e.setId(-1L);
                list.add(e);
            } else {
                // With no members the list is empty and no add-member cell is appended, so the
                // grid is empty and uids keeps its previous value.
                list = new ArrayList<DiscussionUserEntity>();
            }
            adapter.setList(list);
            adapter.notifyDataSetChanged();
            // Returns the scroll view to the top after each refresh.
            pagescroll.getRefreshableView().smoothScrollTo(0, 0);
        }
    }

    public void freshComplete() {
        fresh_progress.setVisibility(View.INVISIBLE);
    }

    private static String sqlLiteral(String value) {
        // String.valueOf turns null into the text "null", which is then quoted; sqlEscapeString
        // wraps the value in single quotes and doubles inner quotes, so ab'c becomes 'ab''c'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 重写点击返回按钮
     */
    @Override
    public void onBackPressed() {
        // Back key and top-left button both finish without setting a result.
        finish();
    }

    // top左侧按钮点击事件
    @Override
    protected void leftClick() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
