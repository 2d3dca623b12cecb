/*
 * Shows one phone contact's details: a header with avatar, name, ID and level, and a list that
 * switches between a contact-info tab and a call-log tab. initData reads the ContactBean from the
 * intent, loads a phone-to-location cache from a file on external storage, and fills the header
 * either with an invite prompt (no fid) or with the matching friend row from the local database.
 * The info tab is then opened, which also loads the call log, and updatePhoneLocationTask walks
 * that log in the background, taking each number's location from the cache or a web request and
 * refreshing the list. onDestroy writes the cache back to the same file.
 */
package com.id10000.ui.contacts;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CallLog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.contacts.ContactsCallLogAdapter;
import com.id10000.adapter.contacts.ContactsInfoAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.controls.entity.ContactBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ContactsDetailActivity extends BaseActivity {

    private ImageView iv_head;
    private TextView tv_nick;
    private ImageView iv_gender;
    private TextView tv_id;
    private TextView tv_level;
    private LinearLayout ll_records;
    private LinearLayout ll_info;
    private ImageView iv_records;
    private ImageView iv_info;
    private ImageView iv_indicatorLeft;
    private ImageView iv_indicatorRight;
    private ListView lt_info;
    private LinearLayout ll_call;
    private LinearLayout ll_msg;
    private ImageView iv_msg;
    private TextView tv_msg;
    /**
     * Contact passed in the intent extra "contact"; when it is missing, initData finishes the
     * activity before any other setup.
     */
    private ContactBean bean;
    /**
     * Adapter installed by whichever tab was last clicked; the background task calls
     * notifyDataSetChanged on it, so a tab must be selected before the task starts.
     */
    private BaseAdapter adapter;
    /**
     * Loaded once, on the first tab click, and shared with updatePhoneLocationTask, which writes
     * each entry's location in place.
     */
    private List<Call> callLog;
    /**
     * Number-to-location cache kept across visits; the background task adds entries and onDestroy
     * serializes it, both under the activity's monitor.
     */
    private HashMap<String, String> phoneLocationMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inherited activity and layoutId fields are assigned before super.onCreate is called;
        // the view lookups come after it.
        activity = this;
        layoutId = R.layout.activity_contacts_detail;
        super.onCreate(savedInstanceState);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        iv_gender = (ImageView) findViewById(R.id.iv_gender);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_level = (TextView) findViewById(R.id.tv_level);
        ll_records = (LinearLayout) findViewById(R.id.ll_records);
        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        iv_records = (ImageView) findViewById(R.id.iv_records);
        iv_info = (ImageView) findViewById(R.id.iv_info);
        iv_indicatorLeft = (ImageView) findViewById(R.id.iv_indicatorLeft);
        iv_indicatorRight = (ImageView) findViewById(R.id.iv_indicatorRight);
        lt_info = (ListView) findViewById(R.id.lt_info);
        ll_call = (LinearLayout) findViewById(R.id.ll_call);
        ll_msg = (LinearLayout) findViewById(R.id.ll_msg);
        iv_msg = (ImageView) findViewById(R.id.iv_msg);
        tv_msg = (TextView) findViewById(R.id.tv_msg);

        top_leftLy.setVisibility(View.VISIBLE);
        top_leftButton.setVisibility(View.VISIBLE);
        // One listener serves both tabs: a click on ll_records shows the call log, and any other
        // view, in practice ll_info, shows the contact info.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == ll_records) {
                    // Lazy load: the call log is queried only the first time either tab is clicked
                    // and reused afterwards.
                    if (callLog == null)
                        callLog = getCallHistory(bean.getPhoneNum());
                    adapter = new ContactsCallLogAdapter(callLog, activity);
                    lt_info.setAdapter(adapter);
                    iv_records.setSelected(true);
                    iv_info.setSelected(false);
                    iv_indicatorLeft.setBackgroundResource(R.drawable.indicator);
                    // A color of 0 is fully transparent, which hides the indicator under the tab
                    // that is not selected.
                    iv_indicatorRight.setBackgroundColor(0);
                } else {
                    if (callLog == null)
                        callLog = getCallHistory(bean.getPhoneNum());
                    adapter = new ContactsInfoAdapter(bean, activity, phoneLocationMap);
                    lt_info.setAdapter(adapter);
                    iv_records.setSelected(false);
                    iv_info.setSelected(true);
                    iv_indicatorLeft.setBackgroundColor(0);
                    iv_indicatorRight.setBackgroundResource(R.drawable.indicator);
                }
            }
        };
        ll_records.setOnClickListener(l);
        ll_info.setOnClickListener(l);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileOutputStream fos = null;
        try {
            // Same path initData reads from, so the cache survives between openings of this
            // screen.
            fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/ID/phoneLocationMap.dat");
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // Locks on the activity, the same monitor the background task holds while putting
            // entries, so the map is not written out mid-update.
            synchronized (this) {
                oos.writeObject(phoneLocationMap);
            }
            oos.close();
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }


    private void initData() {
        //获取数据
        bean = (ContactBean) getIntent().getSerializableExtra("contact");
        if (bean == null) {
            finish();
        } else {
            top_content.setText(bean.getDesplayName());
            if (phoneLocationMap == null) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(Environment.getExternalStorageDirectory() + "/ID/phoneLocationMap.dat");
                    // Deserialization is limited to HashMap and String: resolveClass rejects any
                    // other class name with InvalidClassException, which the catch below turns
                    // into an empty map.
                    ObjectInputStream ois = new ObjectInputStream(fis) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            String name = desc.getName();
                            if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name))
                                throw new InvalidClassException(name);
                            return super.resolveClass(desc);
                        }
                    };
                    phoneLocationMap = (HashMap<String, String>) ois.readObject();
                    ois.close();
                } catch (Exception e) {
                    // A missing, unreadable or rejected file starts the cache empty instead of
                    // failing the screen.
                    phoneLocationMap = new HashMap<String, String>();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            // The file can hold a serialized null (onDestroy writes whatever the field held), in
            // which case readObject succeeds but returns null; this replaces it.
            if (phoneLocationMap == null)
                phoneLocationMap = new HashMap<String, String>();

            ll_call.setOnTouchListener(new ButtonTouchListener());
            ll_msg.setOnTouchListener(new ButtonTouchListener());
            ll_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开拨号界面
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getPhoneNum()));
                    startActivity(intent);
                }
            });
            // An empty fid means the contact is not a known friend, so the header shows an invite
            // prompt and the message button opens the SMS app.
            if (TextUtils.isEmpty(bean.getFid())) {
                iv_head.setImageResource(R.drawable.head_gray);
                tv_nick.setText(bean.getDesplayName());
                tv_id.setText(R.string.invite_text);
                tv_level.setText(Html.fromHtml("<u>" + getResources().getString(R.string.invite_now) + "</u>"));
                tv_level.setTextColor(getResources().getColor(R.color.main_top_color));
                tv_level.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Uri smsToUri = Uri.parse("smsto:" + bean.getPhoneNum());
                        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                        // The invite text carries the current user's ID taken from
                        // StringUtils.getUid().
                        intent.putExtra("sms_body", "我在使用ID，ID号：" + StringUtils.getUid() + "。#办公必备神器—ID，下载地址：m.download.example，你也可以来体验下哦！");
                        startActivity(intent);
                    }
                });
                // Selects the info tab, which also loads callLog; it must run before the task
                // below is started.
                ll_info.performClick();
                iv_msg.setBackgroundResource(R.drawable.contact_shortmsg);
                tv_msg.setText(R.string.contact_shortmsg);
                ll_msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri smsToUri = Uri.parse("smsto:" + bean.getPhoneNum());
                        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                        startActivity(intent);
                    }
                });

                new updatePhoneLocationTask().execute();
            } else {
                FinalDb db = FinalDb.create(activity);
                // Single quotes in the fid are doubled so the value stays one SQL string literal,
                // e.g. a'b becomes 'a''b'; only the first matching row is used.
                final List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "fid = '" + bean.getFid().replace("'", "''") + "'");
                if (flist != null && flist.size() > 0) {
                    FriendEntity entity = flist.get(0);
                    StringUtils.getIsNotUrl(entity.getHdurl(), entity.getHeader(), iv_head, options, ImageLoader.getInstance());
                    tv_nick.setText(StringUtils.getUsername(entity));
                    // Only the string "1" selects the boy icon; any other value, including null,
                    // shows the girl icon.
                    if ("1".equals(entity.getGender()))
                        iv_gender.setBackgroundResource(R.drawable.icon_boy);
                    else
                        iv_gender.setBackgroundResource(R.drawable.icon_girl);
                    tv_id.setText("ID:" + entity.getFid());
                    // 等级处理
                    SpannableStringBuilder spanString = new SpannableStringBuilder("");
                    // The four counts are weights 64, 16, 4 and 1 of the level; each unit becomes
                    // one icon of the matching kind.
                    int[] levels = StringUtils.getLevel(entity.getGrowth_cnt());
                    if (levels[0] > 0) {
                        for (int i = 0; i < levels[0]; i++) {
                            spanString.append("#");
                            ImageSpan span = new ImageSpan(activity, R.drawable.icon_growth1, DynamicDrawableSpan.ALIGN_BOTTOM);
                            // Each "#" is a one-character placeholder that the ImageSpan covers,
                            // so the icon replaces it on screen; the following space separates
                            // icons.
                            spanString.setSpan(span, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spanString.append(" ");
                        }
                    }
                    if (levels[1] > 0) {
                        for (int i = 0; i < levels[1]; i++) {
                            spanString.append("#");
                            ImageSpan span = new ImageSpan(activity, R.drawable.icon_growth2, DynamicDrawableSpan.ALIGN_BOTTOM);
                            spanString.setSpan(span, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spanString.append(" ");
                        }
                    }
                    if (levels[2] > 0) {
                        for (int i = 0; i < levels[2]; i++) {
                            spanString.append("#");
                            ImageSpan span = new ImageSpan(activity, R.drawable.icon_growth3, DynamicDrawableSpan.ALIGN_BOTTOM);
                            spanString.setSpan(span, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spanString.append(" ");
                        }
                    }
                    if (levels[3] > 0) {
                        for (int i = 0; i < levels[3]; i++) {
                            spanString.append("#");
                            ImageSpan span = new ImageSpan(activity, R.drawable.icon_growth4, DynamicDrawableSpan.ALIGN_BOTTOM);
                            spanString.setSpan(span, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spanString.append(" ");
                        }
                    }
                    // Level number rebuilt from the counts, e.g. levels {1, 2, 0, 3} gives 64 + 32
                    // + 0 + 3 = 99.
                    spanString.append(" "+((levels[0] * 64 + levels[1] * 16 + levels[2] * 4 + levels[3]) + "级"));
                    tv_level.setText(spanString);

                    ll_info.performClick();
                    iv_msg.setBackgroundResource(R.drawable.contact_idmsg);
                    tv_msg.setText(R.string.contact_idmsg);
                    ll_msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(activity, SendMsgActivity.class);
                            intent.putExtra("fid", bean.getFid());
                            intent.putExtra("fname", StringUtils.getUsername(entity));
                            intent.putExtra("ftype", entity.getType());
                            startActivity(intent);
                        }
                    });
                    // Started only after ll_info.performClick above has set callLog and adapter,
                    // both of which the task uses.
                    new updatePhoneLocationTask().execute();
                } else {
                    // A fid with no local friend row is treated as an error and the screen closes.
                    Toast.makeText(activity, R.string.contact_info_err, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    @Override
    protected void leftClick() {
        finish();
    }

    private List<Call> getCallHistory(String phone) {
        List<Call> callLog = new ArrayList<Call>();
        // Matches the call log on the exact number, newest call first; a null phone is queried as
        // the text "null". An empty result returns an empty list.
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "number = ?", new String[] { String.valueOf(phone) }, "date desc");
        if (cursor.moveToFirst()) {
            do {
                String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));// 得到手机号码
                // The call type column is read as text and parsed to int for the adapter.
                int type = Integer.parseInt(cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE)));
                SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                // DATE holds epoch milliseconds, formatted here as local "yyyy-MM-dd HH:mm:ss".
                Date date = new Date(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE))));
                String time = sfd.format(date); // 当地时间
                String name = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
                String duration = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION));
                // Location starts null and is filled in later by updatePhoneLocationTask.
                callLog.add(new Call(number, type, time, name, null, duration));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return callLog;
    }

    /**
     * Blocking network call, used from the background task. Returns the parsed location, or null
     * on a non-200 status or any exception.
     */
    public String getPhoneLocation(String phone) {
        String requestUrl = "http://webservice.webxml.com.cn" + "/WebServices/MobileCodeWS.asmx/getMobileCodeInfo";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(requestUrl);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Sent as a UTF-8 form body with the number and an empty userId.
        params.add(new BasicNameValuePair("mobileCode", phone));
        params.add(new BasicNameValuePair("userId", ""));
        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(response.getEntity());
                return getLocation(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A new client is created per call, so its connection manager is shut down every time,
            // whether the request succeeded or not.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    private String getLocation(String source) {
        if(source == null)
            return "";
        // Strips every XML/HTML tag, leaving only the text content of the response.
        String content = source.replaceAll("</?[^>]+>", "").trim();
        if (content.indexOf("：") == -1 || content.lastIndexOf(" ") == -1)
            return "";
        // Takes the text after the first full-width colon up to the last space; e.g.
        // "13800000000：A B" yields "A". Without either marker it returns an empty string.
        return content.substring(content.indexOf("：") + 1, content.lastIndexOf(" "));
    }

    private class updatePhoneLocationTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the UI thread and walks callLog in order, so callLog must already be set
            // when execute() is called.
            for (Call call : callLog) {
                // containsKey also matches numbers cached with a null or empty location, so a
                // failed lookup is not retried while it stays in the cache.
                if (phoneLocationMap.containsKey(call.number)){
                    call.location = phoneLocationMap.get(call.number);
                    publishProgress();
                    continue;
                }

                String location = getPhoneLocation(call.number);
                call.location = location;
                // Puts under the activity's monitor, the same one onDestroy holds while
                // serializing the map.
                synchronized (ContactsDetailActivity.this) {
                    phoneLocationMap.put(call.number, location);
                }
                // One progress event per call entry, so the list refreshes as each location
                // arrives, not only at the end.
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Runs on the UI thread; the adapter reads the Call objects whose location fields were
            // just set.
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Plain holder for one call-log row; location stays null until the background lookup sets it.
     */
    public class Call {
        public String number;
        public int type;
        public String time;
        public String name;
        public String location;
        public String duration;

        public Call(String number, int type, String time, String name, String location, String duration) {
            this.number = number;
            this.type = type;
            this.time = time;
            this.name = name;
            this.location = location;
            this.duration = duration;
        }
    }
}
