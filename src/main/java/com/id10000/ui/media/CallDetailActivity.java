package com.id10000.ui.media;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.media.CallDetailAdapter;
import com.id10000.db.entity.CallEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.SendMsgActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Description:通话详情
 */
public class CallDetailActivity extends BaseActivity {

    private ImageView iv_head;

    private TextView tv_name;
    private TextView tv_content;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private FinalDb db;
    private CallEntity callEntity;
    private TextView tv_clear_all;
    private ListView lv_list;
    private Button ll_id_phone;
    private Button ll_sendmsg;
    private CallDetailAdapter adapter;
    private String uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_call_detail;
        super.onCreate(savedInstanceState);
        init();
        initView();
        initDate();
        initListener();
    }

    private void init() {
        db = FinalDb.create(this);
        uid = getIntent().getStringExtra("uid");
        // Comes from the "callEntity" extra set by the list screen. Name, avatar and fid are read
        // from it, not reloaded.
        callEntity = (CallEntity) getIntent().getSerializableExtra("callEntity");
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.memo_add);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_clear_all = (TextView) findViewById(R.id.tv_clear_all);
        lv_list = (ListView) findViewById(R.id.lv_list);
        ll_id_phone = (Button) findViewById(R.id.ll_id_phone);
        ll_sendmsg = (Button) findViewById(R.id.ll_sendmsg);
    }

    private void initDate() {
        StringUtils.getIsNotUrl(callEntity.getHdurl(), callEntity.getHeader(), iv_head, options, imageLoader);
        tv_name.setText(callEntity.getName());
        tv_content.setText(callEntity.getFid());

        // Shows at most the 20 newest calls with this contact, newest first.
        List<CallEntity> list = db.findAllByWhere(CallEntity.class, "uid=" + quote(uid) + " and fid=" + quote(callEntity.getFid()) + "  order by createtime desc limit 0,20");
        setList(list);
        adapter = new CallDetailAdapter(list, activity, options);
        lv_list.setAdapter(adapter);
    }

    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private void initListener() {
        ll_id_phone.setOnClickListener(this);
        ll_sendmsg.setOnClickListener(this);
        tv_clear_all.setOnClickListener(this);
    }

    /**
     * Rows arrive newest first, so a date label is set only on the first entry of each run of
     * equal dates. Example: dates A, A, B give labels on the 1st and 3rd entries only.
     */
    private void setList(List<CallEntity> list) {
        String oldDate = "";
        for (CallEntity entity : list) {
            String date = DateUtil.getTime2(entity.getCreateTime());
            if (!date.equals(oldDate)) {
                entity.setDate(date);
                oldDate = date;
            }
            long msgtime = entity.getCreateTime();
            String timeString;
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
            // A duration text is added only to records whose content mentions a call duration
            // ("通话时长").
            if (entity.getCallContent().contains("通话时长")) {
                entity.setCallTimeText(DateUtil.getTimeText2(entity.getCallTime()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = null;
        switch (v.getId()) {
            // 清空所有
            case R.id.tv_clear_all:
                //删除
                db.deleteByWhere(CallEntity.class, "uid=" + quote(uid) + " and fid=" + quote(callEntity.getFid()));
                List<CallEntity> list = db.findAllByWhere(CallEntity.class, "uid=" + quote(uid) + " and fid=" + quote(callEntity.getFid()) + "  order by createtime desc limit 0,20");
                setList(list);
                adapter = new CallDetailAdapter(list, activity, options);
                lv_list.setAdapter(adapter);
                break;
            // 打电话
            case R.id.ll_id_phone:
                // Type 0 is passed to VoiceActivity together with the contact's fid.
                intent = new Intent(this, VoiceActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("fid", callEntity.getFid());
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.ll_sendmsg:
                // This looks up the friend by StringUtils.getUid(), not the uid extra, and accepts
                // only types 1, 2 and 3. If nothing matches, the tap does nothing.
                List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid=" + quote(StringUtils.getUid()) + " and fid="
                        + quote(callEntity.getFid()) + " and type in ('1','2','3')");
                if (flist != null && flist.size() > 0) {
                    FriendEntity f = flist.get(0);
                    Intent sendIntent = new Intent();
                    sendIntent.setClass(activity, SendMsgActivity.class);
                    sendIntent.putExtra("uid", f.getUid());
                    sendIntent.putExtra("fid", f.getFid());
                    sendIntent.putExtra("ftype", f.getType());
                    sendIntent.putExtra("fname", StringUtils.getUsername(f));
                    activity.startActivity(sendIntent);
                    // This screen closes after opening the chat, so going back from the chat skips
                    // it.
                    activity.finish();
                }
                break;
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
