package com.id10000.ui.media;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.media.CallAdapter;
import com.id10000.db.entity.CallEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.flush.PullToRefreshBase;
import com.id10000.frame.ui.flush.PullToRefreshListView;
import com.id10000.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:通话首页
 */
public class CallActivity extends BaseActivity {


    /**
     * Opened once in init and used by every query, delete and paging step on this screen.
     */
    private FinalDb db;
    private PullToRefreshListView lv_list;
    private String uid;
    private CallAdapter adapter;

    /**
     * Page number, starting at 0. Pull-up raises it before the query, so the offset it reads is
     * pageInt * pageCount.
     */
    private int pageInt = 0;
    private final int pageCount = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_call;
        super.onCreate(savedInstanceState);
        // Order matters: init sets db and uid, which initDate and the listeners read.
        init();
        initView();
        initDate();
        initListener();
    }

    private void init() {
        db = FinalDb.create(this);
        uid = getIntent().getStringExtra("uid");
        // Opening the call list resets the stored missed-call count to 0 and tells the
        // CenterBroadcast receiver, with type "20", so it can update.
        StringUtils.setPrefsInt("missed_call_count_uid", 0);
        Intent intent = new Intent();
        intent.putExtra("handletype", 0);
        intent.putExtra("type", "20");
        intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
        sendBroadcast(intent);
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.call_record);
        lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);
    }

    private void initDate() {
        // GROUP BY fid gives one row per contact. This first page always starts at offset 0
        // because pageInt is still 0.
        list = db.findAllByWhere(CallEntity.class,
                "uid=" + quote(uid) + " GROUP BY fid order by createtime desc limit " + pageInt + ","
                        + pageCount);

        setList(list);
        adapter = new CallAdapter(list, this, options);
        lv_list.setAdapter(adapter);

        // A full page may mean more rows remain, so pulling is enabled. A short page means the
        // list is complete.
        if (list.size() >= pageCount) {
            lv_list.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            lv_list.setMode(PullToRefreshBase.Mode.DISABLED);
        }


    }

    List<CallEntity> list = new ArrayList<>();

    /**
     * sqlEscapeString wraps the value in single quotes and doubles any quote inside it. A null
     * value becomes the text 'null' through String.valueOf.
     */
    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Only entries whose fid matches a friend of type 1, 2, 3 or 5 get a name, avatar and time
     * text. Other entries keep those fields unset. If two friends share a fid, the later one wins
     * in the map.
     */
    private void setList(List<CallEntity> list) {
        Map<String, FriendEntity> map = new HashMap<>();
        StringBuffer fids = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                fids.append(",");
            }
            fids.append(quote(list.get(i).getFid()));
        }
        List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid = " + quote(uid) + " and fid in("
                + fids.toString() + ") and type in ('1','2','3','5')");
        for (FriendEntity entity : flist) {
            map.put(entity.getFid(), entity);
        }
        for (CallEntity entity : list) {
            FriendEntity fEntity = map.get(entity.getFid());
            if (fEntity != null) {
                entity.setName(StringUtils.getUsername(fEntity));
                entity.setHdurl(fEntity.getHdurl());
                entity.setHeader(fEntity.getHeader());
                // 时间
                long msgtime = entity.getCreateTime();
                String timeString;
                // Today shows only HH:mm, yesterday gets a prefix, the past week shows a weekday,
                // and anything older shows the full date.
                if (DateUtil.isToday(msgtime)) {
                    timeString = DateUtil.longToString("HH:mm", msgtime);
                } else if (DateUtil.isYesToday(msgtime)) {
                    timeString = "昨天 " + DateUtil.longToString("HH:mm", msgtime);
                } else if (DateUtil.isWeek(msgtime)) {
                    timeString = DateUtil.longToWeek(msgtime);
                } else {
                    timeString = DateUtil.longToString("yyyy-MM-dd", msgtime);
                }
                entity.setCreateTimeText(timeString);
            }
        }
    }

    private void initListener() {
        lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {

                // The next page loads after a 1000 ms delay on the UI thread, and the refresh is
                // completed inside that runnable.
                PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {

                    @Override
                    public void run() {
                        // Example: after the second pull, pageInt is 2 and the query reads "limit
                        // 20,10".
                        pageInt++;
                        // 添加到集合末尾
                        List<CallEntity> list = db.findAllByWhere(CallEntity.class,
                                "uid=" + quote(uid) + " GROUP BY fid order by createtime desc limit "
                                        + pageInt * pageCount + "," + pageCount);
                        setList(list);
                        // This local list shadows the field. The new page is appended to the
                        // field, which the adapter shows.
                        CallActivity.this.list.addAll(list);
                        adapter.setList(CallActivity.this.list);
                        adapter.notifyDataSetChanged();
                        freshComplete();
                        if (list.size() >= pageCount) {
                            // After the first extra page, only pull-from-end stays enabled.
                            lv_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        } else {
                            lv_list.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }
                }, 1000L);


            }
        });
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entity is passed to the detail screen as a Serializable extra.
                CallEntity callEntity = (CallEntity) parent.getItemAtPosition(position);
                Intent intent = new Intent(activity, CallDetailActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("callEntity", callEntity);
                startActivity(intent);
            }
        });

        lv_list.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                final CallEntity callEntity = (CallEntity) parent.getItemAtPosition(position);
                final PopupWindow popWindow = UIUtil.createLongPop(activity, v, 3, 2);
                LinearLayout l_content3 = (LinearLayout) popWindow.getContentView().findViewWithTag("l_content3");
                l_content3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popWindow.dismiss();
                        // 删除
                        db.deleteByWhere(CallEntity.class, "uid=" + quote(uid) + " and fid=" + quote(callEntity.getFid()));
                        for (int i = 0; i < list.size(); i++) {
                            CallEntity entity = list.get(i);
                            if(callEntity.getId()==entity.getId()){
                                list.remove(i);
                                break;
                            }
                        }
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    }
                });
                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });

    }

    public void freshComplete() {
        lv_list.onRefreshComplete();
    }

    public void freshFail() {
        lv_list.onRefreshFail();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void leftClick() {
        finish();
    }

    @Override
    protected void rightClick() {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
