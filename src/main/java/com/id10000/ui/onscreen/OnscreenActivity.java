/*
 * Shows incoming chat messages over the lock screen, either as a card for one message or as a list
 * of conversations with unread counts, and lets the user close it, reply, start a voice call or
 * send a short text. onCreate reads the message from the launching intent, and OnscreenReciever
 * overwrites the same fields when later broadcasts arrive. Each time, a GetDataTask looks up the
 * friend off the UI thread, and its onPostExecute picks the panel to show or closes the screen.
 * The reply and list-tap paths broadcast receiverType "1" to
 * com.id10000.broadcast.OnscreenBroadcast, open the chat page and finish. The receiver is
 * registered at the end of onCreate and unregistered in onDestroy.
 */
package com.id10000.ui.onscreen;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.app.TaskStackBuilder;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.OnscreenFirstAdapter;
import com.id10000.adapter.OnscreenMsgAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.RoundMyinfoImageView;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.http.MsgHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.media.VoiceActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OnscreenActivity extends BaseActivity {
    private LinearLayout ll_onscreen;
    private RoundMyinfoImageView iv_head;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_content;
    private Button bt_close, bt_reply;
    private LinearLayout ll_msg, ll_close;
    private ListView lv_list;
    private OnscreenMsgAdapter adapter;
    private LinearLayout ll_first;//第一次发消息
    private ListView lv_first_list;
    private TextView tv_first_name;
    private TextView tv_first_time;
    private TextView tv_first_msg_tip;
    private LinearLayout ll_first_content;
    private LinearLayout ll_voice;
    private TextView et_msg, b_send;
    /**
     * Renders list2 in the single-conversation panel, one row per message body.
     */
    OnscreenFirstAdapter adapter2;

    /**
     * Message bodies shown in the single-conversation panel; onPostExecute keeps it at 15 entries
     * or fewer by dropping the oldest before it adds one.
     */
    private List<Spanned> list2 = new ArrayList<Spanned>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One MsgViewEntity per conversation that still has unread messages, with the newest placed
     * first.
     */
    private List<MsgViewEntity> list = new ArrayList<MsgViewEntity>();
    private FinalDb db;
    private OnscreenReciever onscreenReciever;
    private String oldUid = "";//上条uid
    private String oldFid = "";//上条fid
    /**
     * GetDataTask reads these fields when it runs, not when it is queued, so a broadcast that
     * arrives in between changes what it looks up.
     */
    private String uid, fid, type, content;//当前uid，fid，type，最新消息
    private long time;
    /**
     * 0 shows the single card and 1 shows the conversation list; 3 and 4 close the screen from the
     * receiver, and 3 also closes it from onPostExecute.
     */
    private int onscreenType;
    private float density;
    /**
     * Emoji size in pixels for doFaceText, 20 dp scaled by density; at density 2.0 this is 40 px.
     */
    private int drawWidth;
    private boolean isWakeLock = false;
    private int msgid = 0;

    /**
     * Friend for the current fid, set by GetDataTask; it stays null until a lookup succeeds, and a
     * later lookup that finds no row leaves the previous friend in place.
     */
    FriendEntity fentity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        uid = getIntent().getStringExtra("uid");
        fid = getIntent().getStringExtra("fid");
        type = getIntent().getStringExtra("type");
        // Falls back to the current time when the launching intent carries no time.
        time = getIntent().getLongExtra("time", System.currentTimeMillis());
        content = getIntent().getStringExtra("content");
        onscreenType = getIntent().getIntExtra("onscreenType", 0);
        activity = this;
        layoutId = R.layout.activity_onscreen;
        STATUS_COLOR = true;
        super.onCreate(savedInstanceState);
        UIUtil.updateTranslucentState(this, 0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);//锁屏可使用显示
        db = FinalDb.create(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.density = dm.density;
        // drawWidth needs density, so the display metrics must be read before initView and the
        // first GetDataTask.
        drawWidth = (int) (20 * density);
        initView();
        // On API 11 and later the task runs on the application's shared executor. The "1" argument
        // is only passed back as the task result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            putAsyncTask(new GetDataTask().executeOnExecutor(PhoneApplication.executorMian, "1"));
        } else {
            putAsyncTask(new GetDataTask().execute("1"));
        }
        initListener();

        // Registered after initView, so any broadcast that starts a GetDataTask finds the views
        // already bound.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.id10000.ui.onscreen.OnscreenActivity.OnscreenReciever");
        onscreenReciever = new OnscreenReciever();
        registerReceiver(onscreenReciever, filter);
    }

    private void initView() {
        iv_head = (RoundMyinfoImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        bt_close = (Button) findViewById(R.id.bt_close);
        bt_reply = (Button) findViewById(R.id.bt_reply);
        ll_onscreen = (LinearLayout) findViewById(R.id.ll_onscreen);

        ll_msg = (LinearLayout) findViewById(R.id.ll_msg);
        ll_close = (LinearLayout) findViewById(R.id.ll_close);
        lv_list = (ListView) findViewById(R.id.lv_list);
        // onPostExecute edits list and then hands it to this adapter again through setList before
        // notifying it.
        adapter = new OnscreenMsgAdapter(list, this);
        lv_list.setAdapter(adapter);

        //第一次有消息
        ll_first = (LinearLayout) findViewById(R.id.ll_first);
        lv_first_list = (ListView) findViewById(R.id.lv_first_list);
        tv_first_name = (TextView) findViewById(R.id.tv_first_name);
        tv_first_time = (TextView) findViewById(R.id.tv_first_time);
        tv_first_msg_tip = (TextView) findViewById(R.id.tv_first_msg_tip);
        ll_first_content = (LinearLayout) findViewById(R.id.ll_first_content);
        ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
        et_msg = (TextView) findViewById(R.id.et_msg);
        b_send = (TextView) findViewById(R.id.b_send);
        adapter2 = new OnscreenFirstAdapter(list2, this);
        lv_first_list.setAdapter(adapter2);
    }

    private void initListener() {
        bt_close.setOnClickListener(this);
        bt_reply.setOnClickListener(this);
        ll_close.setOnClickListener(this);
        b_send.setOnClickListener(this);
        ll_voice.setOnClickListener(this);
        ll_first_content.setOnClickListener(this);
        // A tap on a conversation row opens the chat page for that row's fid, type and name,
        // marked isOnscreen, and then closes this screen.
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,
                                    int position, long arg3) {
                MsgViewEntity cEntity = (MsgViewEntity) parent
                        .getItemAtPosition(position);
                Intent intent = new Intent();
                intent.setAction("com.id10000.broadcast.OnscreenBroadcast");
                intent.putExtra("receiverType", "1");
                sendBroadcast(intent);
                Intent resultIntent = UIUtil.enterSubPageIntent(cEntity.getFid(), R.string.back, cEntity.getName(), cEntity.getType(), OnscreenActivity.this);
                resultIntent.putExtra("isOnscreen", true);
                startActivity(resultIntent);
                finish();
            }
        });
        // Any row opens the conversation in fentity, not the tapped row. If fentity is null, the
        // exception is caught and printed, and nothing opens.
        lv_first_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    //点击跳转到用户聊天主页面
                    Intent intent = new Intent();
                    intent.setAction("com.id10000.broadcast.OnscreenBroadcast");
                    intent.putExtra("receiverType", "1");
                    sendBroadcast(intent);
                    Intent resultIntent = UIUtil.enterSubPageIntent(fentity.getFid(), R.string.back, StringUtils.getUsername(fentity), fentity.getType(), OnscreenActivity.this);
                    resultIntent.putExtra("isOnscreen", true);
                    startActivity(resultIntent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_close:
                finish();
                break;
            case R.id.ll_voice:
                // The voice call opens only when the network check passes, and it passes the call
                // type as the int 0.
                if (StringUtils.checkNet(activity, true)) {
                    Intent intent = new Intent(this, VoiceActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("fid", fid);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.bt_close:
                finish();
                break;
            // Unlike a list tap, this builds a back stack: the chat page's parent activities go in
            // first, so Back from the chat page returns to them. editIntentAt(0) copies the chat
            // extras onto the root intent. If the PendingIntent was cancelled, the error is
            // printed and the screen still finishes.
            case R.id.bt_reply:
                //点击跳转到用户聊天主页面
                Intent intent = new Intent();
                intent.setAction("com.id10000.broadcast.OnscreenBroadcast");
                intent.putExtra("receiverType", "1");
                sendBroadcast(intent);
                // The name comes from the text the card is showing, which onPostExecute took from
                // fentity.
                Intent resultIntent = UIUtil.enterSubPageIntent(fid, R.string.back, tv_name.getText().toString(), type, OnscreenActivity.this);
                resultIntent.putExtra("isOnscreen", true);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(OnscreenActivity.this);
                stackBuilder.addParentStack(UIUtil.enterSubPageClass(fid, type));
                stackBuilder.addNextIntent(resultIntent);
                stackBuilder.editIntentAt(0).putExtras(resultIntent.getExtras());
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    resultPendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
                finish();
                break;
            // Same back-stack launch as bt_reply, but for the friend in fentity that the
            // single-conversation panel shows.
            case R.id.ll_first_content:
                //点击跳转到用户聊天主页面
                Intent intent2 = new Intent();
                intent2.setAction("com.id10000.broadcast.OnscreenBroadcast");
                intent2.putExtra("receiverType", "1");
                sendBroadcast(intent2);
                Intent resultIntent2 = UIUtil.enterSubPageIntent(fentity.getFid(), R.string.back, StringUtils.getUsername(fentity), fentity.getType(), OnscreenActivity.this);
                resultIntent2.putExtra("isOnscreen", true);
                TaskStackBuilder stackBuilder2 = TaskStackBuilder.create(OnscreenActivity.this);
                stackBuilder2.addParentStack(UIUtil.enterSubPageClass(fentity.getFid(), fentity.getType()));
                stackBuilder2.addNextIntent(resultIntent2);
                stackBuilder2.editIntentAt(0).putExtras(resultIntent2.getExtras());
                PendingIntent resultPendingIntent2 = stackBuilder2.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    resultPendingIntent2.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case R.id.b_send:
                // Blank input does nothing. 4096 characters is the most that can be sent: 4097
                // shows a toast and keeps the text, while 4096 clears the field, sends, broadcasts
                // the result and closes.
                if (StringUtils.isNotEmpty(et_msg.getText().toString())) {
                    String content = et_msg.getText().toString();
                    if (content.length() > 4096) {
                        UIUtil.toastById(R.string.maxsendtext, Toast.LENGTH_SHORT);
                    } else {
                        et_msg.setText("");
                        // The outgoing message is built from fentity and written through db. The
                        // value sendMsg returns is what gets broadcast.
                        MsgHttp.getInstance().sendBroadcast(MsgHttp.getInstance().sendMsg(uid, fid, content, fentity, 0, db, null), fentity, activity);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen instead of using the default back handling.
        finish();
    }

    @Override
    protected void leftClick() {
        finish();
    }

    @Override
    protected void rightClick() {

    }

    @Override
    protected void onDestroy() {
        StringUtils.hideSystemKeyBoard(activity);
        // The null check covers a destroy before onCreate got far enough to register the receiver.
        if (onscreenReciever != null) {
            unregisterReceiver(onscreenReciever);
        }
        super.onDestroy();
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal, for example
        // O'Neil becomes O''Neil. Null is returned as is.
        return value == null ? null : value.replace("'", "''");
    }

    private class GetDataTask extends AsyncTask<String, Void, Object> {

        @Override
        protected Object doInBackground(String... params) {
            try {
                // When uid equals fid, a FriendEntity of type 1 with a fixed nickname and header
                // is built locally instead of queried. A null uid throws here, and the catch
                // leaves fentity unchanged.
                if (uid.equals(fid)) {
                    fentity = new FriendEntity();
                    fentity.setUid(uid);
                    fentity.setFid(fid);
                    fentity.setType("1");
                    fentity.setNickname("\u6211\u7684\u7535\u8111");
                    fentity.setHeader("_pc");
                } else {
                    // Only the first matching row is used, and an empty result leaves fentity as
                    // it was.
                    List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid='" + escapeSql(uid) + "' and fid='" + escapeSql(fid) + "' and type='" + escapeSql(type) + "'");
                    if (flist != null && flist.size() > 0) {
                        fentity = flist.get(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // The card shows avatar, name, the content with emoji converted, and the time as
                // HH:mm.
                if (onscreenType == 0 && fentity != null) {//每个用户最新一条
                    oldUid = uid;
                    oldFid = fid;
                    ll_onscreen.setVisibility(View.VISIBLE);
                    ll_msg.setVisibility(View.GONE);
                    StringUtils.getIsNotUrl(fentity.getHdurl(), fentity.getHeader(), iv_head, options, imageLoader);
                    tv_name.setText(StringUtils.getUsername(fentity));
                    tv_content.setText(ExpressionUtil.getInstance().doFaceText(OnscreenActivity.this, content, drawWidth, drawWidth));
                    tv_time.setText(DateUtil.longToString("HH:mm", time));
                } else if (onscreenType == 1 && ll_onscreen.getVisibility() != View.VISIBLE && fentity != null) {//查找所有最新的，当前是最新的
                    ll_onscreen.setVisibility(View.GONE);
                    ll_msg.setVisibility(View.VISIBLE);
                    MsgViewEntity entity = new MsgViewEntity();
                    entity.setUid(uid);
                    entity.setFid(fid);
                    entity.setType(type);
                    entity.setName(StringUtils.getUsername(fentity));
                    entity.setContent(content);
                    // Types 11 and 21 to 27 carry HTML content and are parsed with Html.fromHtml;
                    // all other types go through emoji conversion.
                    if ("11".equals(type) || "21".equals(type) || "22".equals(type) || "23".equals(type) || "24".equals(type) || "25".equals(type) || "26".equals(type) || "27".equals(type)) {
                        entity.setContentSpanner(Html.fromHtml(entity.getContent()));
                    } else {
                        entity.setContentSpanner(ExpressionUtil.getInstance().doFaceText(OnscreenActivity.this, content, drawWidth, drawWidth));
                    }
                    entity.setTime(time);
                    // The unread count comes from the database for this uid, fid and type, and is
                    // 0 when the query returns no row.
                    DbModel dbmodel2 = db.findDbModelBySQL(MsgViewSql.getInstance().selectUnview(uid, fid, type));
                    int unviewCount = 0;
                    if (dbmodel2 != null) {
                        unviewCount = dbmodel2.getInt("unview");
                    }
                    entity.setUnview(unviewCount);

                    // Existing rows for this fid and type are taken out so the conversation can go
                    // back in at the top.
                    for (int i = 0; i < list.size(); i++) {
                        MsgViewEntity mv = list.get(i);
                        if (mv.getFid().equals(fid) && mv.getType().equals(type)) {
                            list.remove(i);
                        }
                    }
                    // A conversation with no unread messages is not re-added, so it drops out of
                    // the list, and an empty list closes the screen.
                    if (unviewCount != 0) {
                        list.add(0, entity);
                    }

                    adapter.setList(list);
                    adapter.notifyDataSetChanged();

                    if (list.size() == 0) {
                        finish();
                    }

                    // With one conversation of type 1 to 5 left, the chat-style panel replaces the
                    // list. For type 4 the voice button is hidden.
                    if (list.size() == 1 && (type.equals("1") || type.equals("2") || type.equals("3") || type.equals("4") || type.equals("5"))) {
                        tv_first_name.setText(entity.getName());
                        if (type.equals("4")) {
                            ll_voice.setVisibility(View.GONE);
                        }
                        // Today's messages show 今天 plus HH:mm, and older ones show MM-dd HH:mm.
                        if (DateUtil.isToday(time)) {
                            tv_first_time.setText(DateUtil.longToString("今天 HH:mm", time));
                        } else {
                            tv_first_time.setText(DateUtil.longToString("MM-dd HH:mm", time));
                        }
                        tv_first_msg_tip.setText(entity.getUnview() + "");
                        ll_first.setVisibility(View.VISIBLE);
                        lv_list.setVisibility(View.GONE);

                        // At 15 entries the oldest is removed first, so after the add there are
                        // still 15.
                        if (list2.size() >= 15) {
                            list2.remove(0);
                        }

                        String spanned = "";
                        if (list2.size() > 0) {
                            spanned = list2.get(list2.size() - 1).toString();
                        }

                        // The body is not added when its text equals the last entry's text, for
                        // example when the same message is broadcast twice. The comparison uses
                        // the raw content against the stored Spanned's text.
                        if (!spanned.equals(entity.getContent())) {
                            list2.add(entity.getContentSpanner());
                            adapter2.setList(list2);
                            adapter2.notifyDataSetChanged();
                            // The height is capped before scrolling to the last row, so the newest
                            // message is visible.
                            setListViewHeightBasedOnChildren2(lv_first_list);
                            lv_first_list.setSelection(adapter2.getCount());
                        }
                    } else {
                        // Two or more conversations, or a type outside 1 to 5, show the list,
                        // sized to at most three rows.
                        ll_first.setVisibility(View.GONE);
                        lv_list.setVisibility(View.VISIBLE);
                        setListViewHeightBasedOnChildren(lv_list);
                    }
                } else if (onscreenType == 3) {
                    // Type 3 clears isWakeLock and closes the screen.
                    isWakeLock = false;
                    finish();
                } else {
                    // All other cases close the screen unless the card is visible. These include a
                    // null fentity and type 1 while the card is showing.
                    if (ll_onscreen.getVisibility() != View.VISIBLE)
                        finish();
                }
            } catch (Exception e) {
                // After an error the screen closes only if neither the card nor any list row is
                // showing.
                if (ll_onscreen.getVisibility() != View.VISIBLE && list.size() == 0) {
                    isWakeLock = false;
                    finish();
                }
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * OnscreenActivity界面接收信息通知
     */
    public class OnscreenReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The type is stored before the branch, so a GetDataTask that runs later also sees it.
            onscreenType = intent.getIntExtra("onscreenType", 0);
            if (onscreenType == 4 || onscreenType == 3) {//直接关闭当前界面
                finish();
            } else {
                uid = intent.getStringExtra("uid");
                fid = intent.getStringExtra("fid");
                type = intent.getStringExtra("type");
                // Unlike onCreate, a missing time defaults to 0 here, not to the current time.
                time = intent.getLongExtra("time", 0);
                content = intent.getStringExtra("content");
                msgid = intent.getIntExtra("msgid",0);
                isWakeLock = true;//收到消息点亮屏幕
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    putAsyncTask(new GetDataTask().executeOnExecutor(PhoneApplication.executorMian, "1"));
                } else {
                    putAsyncTask(new GetDataTask().execute("1"));
                }
                if (isWakeLock && onscreenType != 3) {
                    try {
                        // The screen is woken only on API 11 and later, and any error while doing
                        // so is ignored.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            AcquireWakeLock();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    //使手机进入唤醒状态
    private void AcquireWakeLock() {
        PowerManager pm = (PowerManager) OnscreenActivity.this.getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on. ON_AFTER_RELEASE keeps it
        // lit briefly after the lock is released.
        PowerManager.WakeLock m_wakeObj = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "");
        // The timeout means the lock is held for at most 30000 ms even if release is never
        // reached.
        m_wakeObj.acquire(30000L);//30 seconds
        if (m_wakeObj != null) {
            try {
                m_wakeObj.release();
            } catch (Throwable t0) {
            }
        }
    }

    /**
     * 重新设置ListView高度
     *
     * @param listView 要设置高度的ListView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // Builds fresh views for up to the first three rows and adds up their measured heights,
        // plus dividers between them. For example, 5 rows of 60 px with a 2 px divider give 3×60 +
        // 2×2 = 184 px.
        if (adapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < 3; i++) {
                if (i < listView.getCount()) {
                    View listItem = adapter.getView(i, null, listView);
                    listItem.measure(0, 0); // 计算子项View 的宽高
                    totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                }
            }
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (Math.min(adapter.getCount(), 3) - 1));
            ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
            listView.setLayoutParams(params);
        }
    }

    /**
     * 重新设置ListView高度，最高150dp
     *
     * @param listView2 要设置高度的ListView
     */
    public void setListViewHeightBasedOnChildren2(ListView listView2) {
        // getHeight gives the height from the last layout pass, so rows added just before this
        // call are counted only on a later call. The cap is 150 dp, for example 450 px at density
        // 3, and a shorter list is left unchanged.
        int totalHeight = listView2.getHeight();
        int height = (int) (150 * density);
        if (totalHeight > height) {
            ViewGroup.LayoutParams params = listView2.getLayoutParams();
            params.height = height;
            ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
            listView2.setLayoutParams(params);
        }
    }
}
