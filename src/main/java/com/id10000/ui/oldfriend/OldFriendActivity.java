/*
 * Shows the stored OldFriendEntity rows, labelling each with the contact name the phone's address
 * book holds for its number, and lets the user add one as a friend. onCreate loads the rows and
 * starts an asynchronous contacts query; its callback fills phoneNameMap and refreshes the
 * adapter. A registered receiver reloads the rows on demand. Tapping a row's add button deletes
 * that row from both the list and the database, then opens FriendConfirmActivity unless
 * checkingUser finds an existing friend record. On destroy the activity runs an updateHasView
 * statement and notifies CenterActivity by broadcast.
 */
package com.id10000.ui.oldfriend;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.OldFriendEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.FriendConfirmActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OldFriendActivity extends BaseActivity {

    /**
     * Filled in initView; initData needs it already set so it can attach the adapter.
     */
    public ListView lvOldFriend;

    public AsyncQueryHandler asyncQueryHandler;

    /**
     * The adapter reads this field on every call, so replacing the list here (as the receiver
     * does) takes effect on the next notifyDataSetChanged.
     */
    public List<OldFriendEntity> oldFriendList;
    public OldFriendAdapter adapter;

    /**
     * Maps a formatted phone number to a contact display name. It starts empty so getView can look
     * names up before the query returns, and onQueryComplete replaces it with a fresh map.
     */
    public Map<String, String> phoneNameMap;

    public OldFriendBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both values are assigned before super.onCreate, so they are already set when
        // BaseActivity's onCreate runs.
        layoutId = R.layout.activity_oldfriend;
        activity = this;
        super.onCreate(savedInstanceState);

        // checkingUser uses this field; initData creates its own local instance instead.
        db = FinalDb.create(this);

        // initView must run first, because initData calls setAdapter on lvOldFriend.
        initView();
        initData();
    }

    private FinalDb db;

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.old_friend);
        lvOldFriend = (ListView) findViewById(R.id.lv_oldFriend);
    }

    private void initData() {
        FinalDb db = FinalDb.create(activity);
        oldFriendList = db.findAll(OldFriendEntity.class);

        // 取出手机联系人，按号码对应联系人名字
        phoneNameMap = new HashMap<String, String>();
        Uri phoneURI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String token = "sort_key";
        String[] columns = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        asyncQueryHandler = new MyAsyncQueryHandler(activity.getContentResolver(), new WeakReference<OldFriendActivity>(this));
        // The query runs off the main thread and its rows arrive in
        // MyAsyncQueryHandler.onQueryComplete, sorted by the sort_key column with localized
        // collation; the token 0 and null cookie are not read back.
        asyncQueryHandler.startQuery(0, null, phoneURI, columns, null, null, token + " COLLATE LOCALIZED asc");

        // The adapter is attached before the contacts arrive, so rows first show the nickname
        // fallback until onQueryComplete refreshes them.
        lvOldFriend.setAdapter((adapter = new OldFriendAdapter()));

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.id10000.ui.oldfriend.OldFriendActivity.OldFriendBroadcastReceiver");
        receiver = new OldFriendBroadcastReceiver();
        // The receiver is unregistered in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // receiver is null only when initData never reached the registration.
        if (receiver != null)
            unregisterReceiver(receiver);

        SqlInfo sqlInfo = new SqlInfo();
        sqlInfo.setSql(MsgViewSql.getInstance().updateHasView(StringUtils.getUid(), "20", "16"));
        FinalDb.create(activity).exeSqlInfo(sqlInfo);

        Intent intent1 = new Intent();
        intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
        intent1.putExtra("type", "1");
        intent1.putExtra("uid", StringUtils.getUid());
        intent1.putExtra("fid", "20");
        intent1.putExtra("ftype", "16");
        sendBroadcast(intent1);

        // The type "18" broadcast goes out only when no rows are left at exit.
        if (oldFriendList == null || oldFriendList.size() == 0) {
            Intent intent = new Intent();
            intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
            intent.putExtra("type", "18");
            sendBroadcast(intent);
        }
        super.onDestroy();
    }

    @Override
    protected void leftClick() {
        // When this is the last running activity (count 1 or less), CenterActivity is started
        // before finishing, so closing this screen still leaves one open.
        if (StringUtils.getRunningActivityNum(this) <= 1) {
            Intent intent = new Intent();
            intent.setClass(this, CenterActivity.class);
            startActivity(intent);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        if (StringUtils.getRunningActivityNum(this) <= 1) {
            Intent intent = new Intent();
            intent.setClass(this, CenterActivity.class);
            startActivity(intent);
        }

        finish();
    }

    /**
     * Returns true when no FriendEntity row matches the current uid and this fid with type '2' or
     * '3' and gid other than '-1' or '-2'. Example: one row with type '2' and gid '5' gives false,
     * and the caller shows the already-friends toast.
     */
    public Boolean checkingUser(String fid) {
        // 转义单引号，防止拼接进 SQL 时出错
        String safeFid = fid == null ? null : fid.replace("'", "''");
        List<FriendEntity> list = db.findAllByWhere(FriendEntity.class, "uid='" + StringUtils.getUid() + "' and fid='" + safeFid + "' and type in ('2','3') and gid not in('-1','-2')");
        if (list.size() > 0)
            return false;
        else
            return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            default:
                break;
        }
    }

    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        /**
         * Held weakly, so a pending query does not keep a destroyed activity in memory.
         */
        private WeakReference<OldFriendActivity> oldFriendActivityWR;

        public MyAsyncQueryHandler(ContentResolver cr, WeakReference<OldFriendActivity> oldFriendActivityWR) {
            super(cr);
            this.oldFriendActivityWR = oldFriendActivityWR;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // If the activity is gone the rows are dropped, but the cursor is still closed below.
            OldFriendActivity oa = oldFriendActivityWR.get();
            if (oa != null) {
                if (null != cursor && cursor.getCount() > 0) {
                    oa.phoneNameMap = new HashMap<String, String>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        String number = StringUtils.fomatPhoneNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        // 拿手机联系人的name备用
                        if (!oa.phoneNameMap.containsKey(number) && StringUtils.isNotEmpty(number) && number.length() > 4)
                            oa.phoneNameMap.put(number, name);

                    }
                }

                // This runs even when the cursor is null or empty, so the list is always redrawn
                // once the query ends.
                oa.adapter.notifyDataSetChanged();
            }
            if (cursor != null)
                cursor.close();
        }
    }

    private class OldFriendAdapter extends BaseAdapter {

        /**
         * One listener serves every row; the clicked row's entity is read from the view tag set in
         * getView.
         */
        private AddListener listener = new AddListener();


        @Override
        public int getCount() {
            return oldFriendList.size();
        }

        @Override
        public OldFriendEntity getItem(int position) {
            return oldFriendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OldFriendHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_oldfriend, null);
                holder = new OldFriendHolder();

                holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
                holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.tvFrom = (TextView) convertView.findViewById(R.id.tv_from);
                holder.tvAdd = (TextView) convertView.findViewById(R.id.tv_add);

                convertView.setTag(holder);
            } else {
                holder = (OldFriendHolder) convertView.getTag();
            }
            StringUtils.getIsNotUrl(this.getItem(position).getHdurl(), this.getItem(position).getHeader(), holder.ivHead, options, ImageLoader.getInstance());
            holder.tvNickname.setText(this.getItem(position).getNickname());

            // 手机通讯录有这个名字就显示通讯录里的名字
            String new_name = phoneNameMap.get(this.getItem(position).getPhone());
            // An empty or missing contact name falls back to the nickname.
            if (TextUtils.isEmpty(new_name)) {
                new_name = this.getItem(position).getNickname();
            }
            holder.tvFrom.setText("手机联系人“" + new_name + "”");
            holder.tvAdd.setOnClickListener(listener);
            // The tag is reset on every bind, so a recycled view always carries its current row's
            // entity.
            holder.tvAdd.setTag(this.getItem(position));

            return convertView;
        }

        private class OldFriendHolder {
            public ImageView ivHead;
            public TextView tvNickname;
            public TextView tvFrom;
            public TextView tvAdd;
        }

        private class AddListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                OldFriendEntity item = (OldFriendEntity) v.getTag();

                Intent intent = new Intent();
                intent.putExtra("fid", item.getFid());
                intent.putExtra("hdurl", item.getHdurl());
                intent.putExtra("header", item.getHeader());
                intent.putExtra("name", item.getNickname());
                intent.putExtra("sex", item.getGender());
                intent.putExtra("coname", "未知");
                // This is null when the phone has no contact for the number.
                intent.putExtra("markname", phoneNameMap.get(item.getPhone()));
                intent.setClass(activity, FriendConfirmActivity.class);
                // The row is removed from the list and the database before the friend check, so it
                // is gone even when the toast is shown instead.
                oldFriendList.remove(item);
                FinalDb.create(activity).delete(item);
                OldFriendAdapter.this.notifyDataSetChanged();
                // finish does not end this method, so the friend check and startActivity still run
                // after the last row is removed.
                if (oldFriendList.size() == 0)
                    finish();

                if (checkingUser(item.getFid()))
                    startActivity(intent);
                else
                    UIUtil.toastByText(activity, "你们已经是好友了", Toast.LENGTH_SHORT);
            }
        }
    }

    public class OldFriendBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This reloads every row from the database into a new list, dropping any rows removed
            // in memory.
            oldFriendList = FinalDb.create(activity).findAll(OldFriendEntity.class);
            adapter.notifyDataSetChanged();

            // This repeats the empty-list notice that onDestroy sends, so CenterActivity learns
            // the list is empty without waiting for this screen to close.
            if (oldFriendList == null || oldFriendList.size() == 0) {
                Intent intent1 = new Intent();
                intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
                intent1.putExtra("type", "18");
                sendBroadcast(intent1);
            }
        }
    }
}
