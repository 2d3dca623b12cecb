/*
 * Base class for one reminder page. The constructor inflates a layout that holds a list plus
 * loading, failure and empty views, and makes a tap on a row open CrmWebActivity. loadData shows
 * the loading view and requests the messages for this page's viewPre and time, handing the reply
 * to the caller's callback. processData turns a reply string into list rows, reports the counts to
 * an optional listener, and switches to the matching view. addHadReadMsg later flags a row as read
 * by its URL.
 */
package com.id10000.ui.crm.base;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.id10000.R;
import com.id10000.adapter.crm.CrmReminderAdapter;
import com.id10000.frame.common.GsonUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.CrmHttp;
import com.id10000.ui.crm.CrmWebActivity;
import com.id10000.ui.crm.entity.ReminderEntity;
import com.id10000.ui.crm.entity.ReminderInfo;
import com.id10000.ui.crm.reminder.CrmReminderActivity;
import com.id10000.ui.crm.reminder.OnCountListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BasePager {
    public CrmReminderActivity context;
    private View view;
    protected ListView listView;
    public boolean isSuccessLoad = false;
    protected CrmReminderAdapter adapter;
    protected String viewPre;
    protected String uid;
    protected long coid;
    /**
     * Held in milliseconds; loadData divides by 1000 before sending, so the server gets whole
     * seconds.
     */
    protected long timeInMillis;
    protected View view_no_data;
    protected View view_lodding;
    protected View view_failloading;
    /**
     * One list instance for the pager's whole life, handed to the adapter on its first use. It is
     * only cleared and refilled, never replaced, so the adapter always shows the current rows.
     */
    protected List<ReminderEntity> listEntities = new ArrayList<>();
    protected OnCountListener countListener;
    public ReminderInfo.Count count;

    public BasePager(CrmReminderActivity mcontext, String viewPre) {
        this.context = mcontext;
        this.viewPre = viewPre;
        uid = StringUtils.getUid();
        coid = StringUtils.getCoid();
        view = View.inflate(context, R.layout.item_crm_reminder_vp, null);
        listView = (ListView) view.findViewById(R.id.lv_reminder_item);
        view_no_data = view.findViewById(R.id.view_no_data);
        view_lodding = view.findViewById(R.id.view_lodding);
        view_failloading = view.findViewById(R.id.view_failloading);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ReminderEntity reminderEntity = (ReminderEntity) adapterView.getItemAtPosition(i);
                String url = reminderEntity.getUrl();
                Intent intent = new Intent(context, CrmWebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("type", reminderEntity.getType());
                intent.putExtra("read", reminderEntity.getRead());
                // Request code 200 returns the result to the hosting CrmReminderActivity's
                // onActivityResult; url, type and read travel as extras.
                context.startActivityForResult(intent, 200);
            }
        });
    }

    /**
     * 初始化view
     */
    public abstract View initView();

    /**
     * 加载数据
     */
    public abstract void initData();

    public View getRootView() {
        return view;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public void loadData(CrmHttp.CrmRequestCallBack callBack) {
        startLoad();
        // Integer division drops the milliseconds: 90500 ms becomes "90".
        String times = String.valueOf(timeInMillis / 1000);
        CrmHttp.getInstance().getMsgList(uid, coid, viewPre, times, callBack);
    }

    protected void processData(String result) {
        if (TextUtils.isEmpty(result)) {
            loadFailed();
        } else {
            try {
                ReminderInfo reminderInfo = GsonUtils.jsonTobean(result, ReminderInfo.class);
                // Only code 0 counts as success; any other code shows the failure view and keeps
                // the old rows.
                if (reminderInfo.code == 0) {
                    listEntities.clear();
                    count = reminderInfo.data.count;
                    List<ReminderEntity> list = reminderInfo.data.list;
                    listEntities.addAll(list);
                    // The adapter is created on the first successful reply, bound to the shared
                    // list; later replies only notify it.
                    if (adapter == null) {
                        adapter = new CrmReminderAdapter(context, listEntities);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // The counts are reported even when the new list is empty.
                    if (countListener != null) {
                        countListener.updateCount(count);
                    }
                    if (listEntities.size() > 0) {
                        finishLoad();
                    } else {
                        noData();
                    }
                } else {
                    loadFailed();
                }
            } catch (Exception e) {
                // Any exception, such as malformed JSON or a missing data or list, falls back to
                // the failure view.
                loadFailed();
            }
        }

    }

    /**
     * An empty URL is ignored. Only the first row with an equal URL gets read set to 1 and
     * triggers a redraw.
     */
    public void addHadReadMsg(String url) {
        if (!TextUtils.isEmpty(url)) {
            for (ReminderEntity entity : listEntities) {
                if (url.equals(entity.getUrl())) {
                    entity.setRead(1);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public void setCountListener(OnCountListener countListener) {
        this.countListener = countListener;
    }

    /**
     * Each of the four state methods leaves exactly one of the list, loading, failure and empty
     * views visible.
     */
    protected void noData() {
        listView.setVisibility(View.GONE);
        view_lodding.setVisibility(View.GONE);
        view_failloading.setVisibility(View.GONE);
        view_no_data.setVisibility(View.VISIBLE);
    }

    protected void startLoad() {
        listView.setVisibility(View.GONE);
        view_lodding.setVisibility(View.VISIBLE);
        view_failloading.setVisibility(View.GONE);
        view_no_data.setVisibility(View.GONE);
    }

    protected void finishLoad() {
        listView.setVisibility(View.VISIBLE);
        view_lodding.setVisibility(View.GONE);
        view_failloading.setVisibility(View.GONE);
        view_no_data.setVisibility(View.GONE);
    }

    protected void loadFailed() {
        listView.setVisibility(View.GONE);
        view_lodding.setVisibility(View.GONE);
        view_no_data.setVisibility(View.GONE);
        view_failloading.setVisibility(View.VISIBLE);
    }
}
