/*
 * Uploads address-book data for a user and merges the server's matching accounts into locally
 * stored friend rows. getContactsFriends posts uid and postdata along with the common parameters,
 * calls the listener's onStart, and sends the request. On a code 0 reply it builds a phone-keyed
 * map of UserEntity values. Each entry flagged new_f = 1 updates or saves a FriendEntity row, and
 * one broadcast follows if any such entry appeared. Parse or database errors go to onFailure and
 * transport errors to onNeterr; with no listener, a transport error clears the
 * "contacts_friends_guide" preference instead.
 */
package com.id10000.http;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.CharacterParser;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFriendsHttp {
    /**
     * Lazily created shared instance that getInstance hands out; it is only created the first time
     * it is found null.
     */
    public static ContactsFriendsHttp contactsFriendsHttp;

    /**
     * Callback contract: onStart fires before sending, onSuccess receives entries keyed by phone,
     * onFailure receives the server msg or a format-error string, and onNeterr reports a transport
     * failure.
     */
    public interface GetContactsFriendsListerner {
        void onStart();

        void onFailure(String msg);

        void onSuccess(Map<String, UserEntity> contactlist);

        void onNeterr();
    }

    public static ContactsFriendsHttp getInstance() {
        if (contactsFriendsHttp == null) {
            contactsFriendsHttp = new ContactsFriendsHttp();
        }
        return contactsFriendsHttp;
    }

    /**
     * 获取通讯录朋友
     *
     * @param uid
     * @param postdata
     */
    public HttpHandler<String> getContactsFriends(final String uid, String postdata, final Context ctx, final FinalDb db, final GetContactsFriendsListerner getContactsFriendsListerner) {
        HttpHandler<String> vHttpHandler = null;
        String requesturl = URI.getRequestUrl(URI.Address.UPUSERADDRESSLIST);
        RequestParams params = new RequestParams();
        // Common parameters go in first, then the uid, postdata and dataType=json body fields.
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("postdata", postdata);
        params.addBodyParameter("dataType", "json");
        // onStart runs synchronously on the caller's thread, before the request is handed to
        // HttpUtils.
        if (getContactsFriendsListerner != null) {
            getContactsFriendsListerner.onStart();
        }
        HttpUtils http = new HttpUtils();
        vHttpHandler = http.send(HttpRequest.HttpMethod.POST, requesturl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Without a listener the reply is dropped entirely, so no friend rows are written
                // and no broadcast is sent.
                if (getContactsFriendsListerner != null) {
                    JSONObject backobject;
                    try {
                        backobject = new JSONObject(responseInfo.result);
                        // A reply without an integer code throws JSONException and is reported as
                        // a data format error.
                        int code = backobject.getInt("code");
                        if (code == 0)    //成功
                        {
                            boolean newfriend = false;
                            // Keyed by phone, so two entries with the same phone leave only the
                            // later one in the map.
                            Map<String, UserEntity> sortList = new HashMap<String, UserEntity>();
                            // Any exception in this block, including a missing field in one entry,
                            // ends the loop and is reported through onFailure instead of onSuccess.
                            try {
                                // Loaded once before the loop; rows changed in the loop are these
                                // same objects, so a later entry with the same fid sees the type
                                // set by an earlier one.
                                List<FriendEntity> friends = db.findAllByWhere(FriendEntity.class, "uid = '" + uid + "' and type in('1','2','3','5')");

                                JSONArray dataJs = backobject.getJSONArray("data");
                                new CharacterParser();
                                for (int i = 0; i < dataJs.length(); i++) {
                                    UserEntity it = new UserEntity();
                                    JSONObject dataJson = dataJs.getJSONObject(i);
                                    String fid = dataJson.getString("uid");
                                    String phone = dataJson.getString("phone");
                                    dataJson.getString("name");
                                    String nickname = dataJson.getString("nickname");
                                    String header = dataJson.getString("header");
                                    String hdurl = dataJson.getString("hdurl");
                                    // Only entries with new_f equal to 1 touch the database; all
                                    // entries still go into the returned map.
                                    int new_f = dataJson.getInt("new_f");
                                    it.setUid(fid);
                                    it.setTel(phone);
                                    it.setNickname(nickname);
                                    it.setHeader(header);
                                    it.setHdurl(hdurl);
                                    sortList.put(phone, it);
                                    if (1 == new_f) {
                                        newfriend = true;
                                        boolean found = false;
                                        if (friends.size() > 0) {
                                            // only the first matching local friend is updated
                                            for (FriendEntity friend : friends) {
                                                if (StringUtils.isNotEmpty(fid) && fid.equals(friend.getFid())) {
                                                    // Type mapping: a local type of 1 or 3 becomes 3,
                                                    // and anything else (2 or 5 here) becomes 2. For
                                                    // example, a row of type 5 is rewritten as 2, while
                                                    // a row of type 1 becomes 3.
                                                    if (!"1".equals(friend.getType()) && !"3".equals(friend.getType()))
                                                        friend.setType("2");
                                                    else
                                                        friend.setType("3");
                                                    friend.setNickname(nickname);
                                                    // Group id is reset to 0 on every matched row,
                                                    // whatever group it held before.
                                                    friend.setGid("0");
                                                    friend.setHeader(header);
                                                    friend.setHdurl(hdurl);
                                                    // Runs after the nickname and header fields are
                                                    // assigned, so it works on the updated entity.
                                                    StringUtils.setPinyin(friend);
                                                    db.update(friend);
                                                    found = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!found) {
                                            // Reached when no local friend of types 1, 2, 3 or 5
                                            // matches this entry, so it is saved as a new row.
                                            FriendEntity newdata = new FriendEntity();
                                            // The same type rule as for existing rows, applied to
                                            // whatever type a newly constructed FriendEntity
                                            // starts with.
                                            if (!"1".equals(newdata.getType()) && !"3".equals(newdata.getType()))
                                                newdata.setType("2");
                                            else
                                                newdata.setType("3");
                                            newdata.setNickname(nickname);
                                            newdata.setGid("0");
                                            // uid is the owning user from the request, and fid is
                                            // the contact's uid from this server entry.
                                            newdata.setUid(uid);
                                            newdata.setFid(fid);
                                            newdata.setHeader(header);
                                            newdata.setHdurl(hdurl);
                                            StringUtils.setPinyin(newdata);
                                            db.save(newdata);
                                        }
                                    }
                                }
                                // A single broadcast with extra type "7" is sent no matter how
                                // many new entries were processed.
                                if (newfriend) {
                                    Intent gomain = new Intent();
                                    gomain.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
                                    gomain.putExtra("type", "7");
                                    ctx.sendBroadcast(gomain);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Rows already updated or saved before the exception stay in the
                                // database, and returning here skips onSuccess.
                                getContactsFriendsListerner.onFailure(ctx.getResources().getString(R.string.data_format_error));
                                return;
                            }
                            // Called only when the database work above succeeded.
                            if (getContactsFriendsListerner != null)
                                getContactsFriendsListerner.onSuccess(sortList);

                        } else {
                            if (getContactsFriendsListerner != null) {
                                // A failure reply without a msg field throws JSONException and
                                // ends up in the format-error branch below.
                                String msg = backobject.getString("msg");
                                getContactsFriendsListerner.onFailure(msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Covers a malformed top-level reply; errors inside the data loop were
                        // already handled by the inner catch.
                        if (getContactsFriendsListerner != null)
                            getContactsFriendsListerner.onFailure(ctx.getResources().getString(R.string.data_format_error));
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // With a listener only onNeterr is called; without one, the guide flag is turned
                // off instead.
                if (getContactsFriendsListerner != null) {
                    getContactsFriendsListerner.onNeterr();
                } else {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("contacts_friends_guide", false);
                    // commit writes the preference synchronously on the callback thread and
                    // returns only after it is stored.
                    editor.commit();
                }
            }
        });
        // The handler returned by send is passed back so the caller can track the request, while
        // the callbacks run later.
        return vHttpHandler;
    }
}
