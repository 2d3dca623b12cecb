/*
 * Sends search and recommendation requests for users, companies (揽商) and discussion groups over
 * HTTP GET, and hands the parsed results back through the three listener interfaces defined here.
 * Each public method starts from the common parameters set by ParamCommon, adds its own query
 * parameters, and returns the HttpHandler so the caller can keep or cancel the request. User and
 * company responses are XML and are parsed with XmlPullParser through the RecommendFriendResp and
 * RecommendCommpanyResp classes. User results also go through doFriendSuccess, which fills in
 * region text from the local database on an AsyncTask. Discussion responses are JSON with a code,
 * data.total and data.list layout.
 */
package com.id10000.http;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.adapter.findfriendorcompany.FindCompanyCondition;
import com.id10000.adapter.findfriendorcompany.FindFriendCondition;
import com.id10000.db.sqlvalue.RegionsSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.GsonUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.httpCallback.findfriend.RecommendCommpanyResp;
import com.id10000.httpCallback.findfriend.RecommendFriendResp;
import com.id10000.ui.findfriend.entity.RecommendCompany;
import com.id10000.ui.findfriend.entity.RecommendDiscussion;
import com.id10000.ui.findfriend.entity.RecommendFriend;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 查找用户或揽商。获取推荐用户或推荐揽商
 *
 */
public class FindFriendOrCompanyHttp {
    /**
     * Shared instance, created lazily by getInstance; the class keeps no other state, so each
     * request carries everything it needs in its own closures.
     */
    public static FindFriendOrCompanyHttp http;

    /**
     * 获取 FindFriendOrCompanyHttp 单例类。
     */
    public static FindFriendOrCompanyHttp getInstance() {
        // The instance is created on the first call and reused after that; because the field is
        // public, whatever is assigned to it is what later calls return.
        if (http == null) {
            http = new FindFriendOrCompanyHttp();
        }
        return http;
    }

    /**
     * 根据查询条件，查询用户，
     *
     * @param condi     是否有查询条件
     * @param condition 查询条件
     */
    public HttpHandler<String> findFriend(boolean condi, final FindFriendCondition condition, final FinalDb db,
                                          final FindFriendListener listener) {
        // Both findFriend and recommendFriends query FIND_USER_V2 with findType 6; they differ
        // only in the filter parameters they add.
        String url = URI.getRequestUrl(URI.Address.FIND_USER_V2);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);


        // String findType=0 搜索用户 1用户好友和陌生人 2用户好友 3陌生人 4手机通讯录的Json字符串
        params.addQueryStringParameter("findType", "6");
        // Without filters, only a nickname parameter is sent. The uid takes precedence over the
        // name, and if both are empty no nickname is sent at all.
        if (!condi) {
            if (StringUtils.isNotEmpty(condition.uid)) {
                params.addQueryStringParameter("nickname", condition.uid);
            } else if (StringUtils.isNotEmpty(condition.name)) {
                params.addQueryStringParameter("nickname", condition.name);
            }
        } else {


            // The same uid-over-name rule applies here, so a keyword search can be combined with
            // the filters below.
            if (StringUtils.isNotEmpty(condition.uid)) {
                params.addQueryStringParameter("nickname", condition.uid);
            } else if (StringUtils.isNotEmpty(condition.name)) {
                params.addQueryStringParameter("nickname", condition.name);
            }
            // 性别  0:不限，1:男，2:女
            if (condition.gender.equals("不限")) {
                // The gender, age and status fields are compared with equals, so they must be
                // non-null in filtered mode. A gender label that matches none of the three
                // literals sends no gender parameter.
                params.addQueryStringParameter("gender", "0");
            } else if (condition.gender.equals("男")) {
                params.addQueryStringParameter("gender", "1");
            } else if (condition.gender.equals("女")) {
                params.addQueryStringParameter("gender", "2");
            }
            // Each age label maps to the value given in its branch. For example "23-30岁" sends
            // age=23 and "41岁以上" sends age=40. An unmatched label sends no age parameter.
            if (condition.age.equals("不限")) {
                params.addQueryStringParameter("age", "0");
            } else if (condition.age.equals("16-22岁")) {
                params.addQueryStringParameter("age", "16");
            } else if (condition.age.equals("23-30岁")) {
                params.addQueryStringParameter("age", "23");
            } else if (condition.age.equals("31-40岁")) {
                params.addQueryStringParameter("age", "31");
            } else if (condition.age.equals("41岁以上")) {
                params.addQueryStringParameter("age", "40");
            }

            /*country    Long    否        国家*/
            if (condition.country != null && condition.country.getCode1() != 0) {
                // The most specific non-zero code in the chain country → regions[0] → regions[0]
                // is sent. For example, country code1 5 with a first region of 12 and a sub-region
                // of 0 sends country=12. With a sub-region of 30 it sends 30. Only the first child
                // is examined at each level.
                if (condition.country.regions.size() > 0 && condition.country.regions.get(0).getCode1() != 0) {
                    if (condition.country.regions.get(0).regions.size() > 0 && condition.country.regions.get(0).regions.get(0).getCode1() != 0) {
                        params.addQueryStringParameter("country", condition.country.regions.get(0).regions.get(0).getCode1() + "");
                    } else {
                        params.addQueryStringParameter("country", condition.country.regions.get(0).getCode1() + "");
                    }
                } else {
                    // There is no usable first region, so the top-level code is sent on its own.
                    params.addQueryStringParameter("country", condition.country.getCode1() + "");
                }
            } else {
                // A null selection or one with code1 0 both send 0, which the header comment gives
                // as the unrestricted case.
                params.addQueryStringParameter("country", "0");
            }
            /* oldcountry    Long    否国籍*/
            if (condition.oldcountry != null && condition.oldcountry.getCode1() != 0) {
                // Nationality is resolved exactly like country above, using the same
                // deepest-non-zero-first-child rule.
                if (condition.oldcountry.regions.size() > 0 && condition.oldcountry.regions.get(0).getCode1() != 0) {
                    if (condition.oldcountry.regions.get(0).regions.size() > 0 && condition.oldcountry.regions.get(0).regions.get(0).getCode1() != 0) {
                        params.addQueryStringParameter("oldcountry", condition.oldcountry.regions.get(0).regions.get(0).getCode1() + "");
                    } else {
                        params.addQueryStringParameter("oldcountry", condition.oldcountry.regions.get(0).getCode1() + "");
                    }
                } else {
                    params.addQueryStringParameter("oldcountry", condition.oldcountry.getCode1() + "");
                }
            } else {
                params.addQueryStringParameter("oldcountry", "0");
            }
            // onlineType    Int    否        在线状态0：全部;1：在线用户
            if (condition.status.equals("不限")) {
                // Any status other than the literal "不限" requests online users only
                // (onlineType=1).
                params.addQueryStringParameter("onlineType", "0");
            } else {
                params.addQueryStringParameter("onlineType", "1");
            }
        }
        // The filtered and keyword searches both ask for up to 100 users, whereas the
        // recommendation call asks for 20.
        params.addQueryStringParameter("numCount", "100");
        HttpUtils http = new HttpUtils();
        // An HTTP-level failure reaches onNetErr, while a response that arrives but cannot be
        // parsed reaches onFailure through doFriendSuccess, so callers can tell the two cases
        // apart.
        return http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Parsing and the region lookup are handed to doFriendSuccess, which runs
                        // them in an AsyncTask and reports back in onPostExecute.
                        doFriendSuccess(responseInfo.result, db, listener);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (listener != null) {
                            // Every listener call is guarded, so a null listener simply drops the
                            // result.
                            listener.onNetErr();
                        }
                    }
                });
    }

    /**
     * 查询揽商，根据查询条件查询。
     */
    public HttpHandler<String> findCompany(boolean condi, FindCompanyCondition condition,
                                           final FindCompanyListener listener) {
        // Company search uses the FINDCOMPANY address and the same keyword-then-filters structure
        // as findFriend, but with different parameter names.
        String url = URI.getRequestUrl(URI.Address.FINDCOMPANY);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);


        // Without filters, an id is sent as id_or_name and a name as coname. The id takes
        // precedence over the name.
        if (!condi) {
            if (StringUtils.isNotEmpty(condition.id)) {
                params.addQueryStringParameter("id_or_name", condition.id);
            } else if (StringUtils.isNotEmpty(condition.name)) {
                params.addQueryStringParameter("coname", condition.name);
            }
        } else {
            // When neither a trade (id 0) nor a city is chosen, the keyword is handled as in the
            // unfiltered case. Note that condition.trade must be non-null here, because getId is
            // called on it directly.
            if (condition.trade.getId() == 0 && (condition.cocity == null || condition.cocity.getCode1() == 0)) {
                if (StringUtils.isNotEmpty(condition.id)) {
                    params.addQueryStringParameter("id_or_name", condition.id);
                } else if (StringUtils.isNotEmpty(condition.name)) {
                    params.addQueryStringParameter("coname", condition.name);
                }
            } else {
                // Once a trade or city is chosen, even an id is sent under coname rather than
                // id_or_name.
                if (StringUtils.isNotEmpty(condition.id)) {
                    params.addQueryStringParameter("coname", condition.id);
                } else if (StringUtils.isNotEmpty(condition.name)) {
                    params.addQueryStringParameter("coname", condition.name);
                }
            }

            // The trade id is always sent in filtered mode, including 0 when no trade is chosen.
            params.addQueryStringParameter("trade", condition.trade.getId() + "");
            /*cocity    Long    否        国家*/
            if (condition.cocity != null && condition.cocity.getCode1() != 0) {
                // The city uses the same deepest non-zero first-child rule as country in
                // findFriend, and falls back to 0.
                if (condition.cocity.regions.size() > 0 && condition.cocity.regions.get(0).getCode1() != 0) {
                    if (condition.cocity.regions.get(0).regions.size() > 0 && condition.cocity.regions.get(0).regions.get(0).getCode1() != 0) {
                        params.addQueryStringParameter("cocity", condition.cocity.regions.get(0).regions.get(0).getCode1() + "");
                    } else {
                        params.addQueryStringParameter("cocity", condition.cocity.regions.get(0).getCode1() + "");
                    }
                } else {
                    params.addQueryStringParameter("cocity", condition.cocity.getCode1() + "");
                }
            } else {
                params.addQueryStringParameter("cocity", "0");

            }
        }
        // Company search is capped at 30 results.
        params.addQueryStringParameter("numCount", "30");
        HttpUtils http = new HttpUtils();
        return http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Unlike recommendCompanies, this parses the XML directly inside
                        // onSuccess, without an AsyncTask.
                        try {
                            XmlPullParser parser = XmlPullParserFactory.newInstance()
                                    .newPullParser();
                            parser.setInput(new StringReader(responseInfo.result));
                            RecommendCommpanyResp resp = new RecommendCommpanyResp();
                            // When httpCallback returns false, the response is treated as a
                            // failure and reported through onFailure, not onNetErr.
                            if (resp.httpCallback(parser)) {
                                if (listener != null) {
                                    listener.onSuccess(resp.recommendCompanies);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailure();
                                }
                            }
                        } catch (Exception e) {
                            // A parser creation or parsing exception is logged and reported as
                            // onFailure, the same as a rejected response.
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (listener != null) {
                            listener.onNetErr();
                        }
                    }
                });
    }

    /**
     * 获取推荐用户
     *
     * @param db       数据库操作对象
     * @param listener 查询推荐用户的回调
     */
    public HttpHandler<String> recommendFriends(final FinalDb db, final FindFriendListener listener) {
        // This is the recommendation variant of findFriend: same address and findType, with no
        // keyword or region filters.
        String url = URI.getRequestUrl(URI.Address.FIND_USER_V2);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        // String findType
        // =0搜索用户 1用户好友和陌生人 2用户好友 3陌生人 4手机通讯录的Json字符串
        //6 推荐用户
        params.addQueryStringParameter("findType", "6");
        // onlineType 在线状态0：全部;1：在线用户
        params.addQueryStringParameter("onlineType", "1");
        // 查询数量
        params.addQueryStringParameter("numCount", "20");

        HttpUtils http = new HttpUtils();
        // The response handling matches findFriend: parsing and region lookup go through
        // doFriendSuccess, and network errors go to onNetErr.
        return http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        doFriendSuccess(responseInfo.result, db, listener);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (listener != null) {
                            listener.onNetErr();
                        }
                    }
                });
    }

    /**
     * 获取推荐的揽商
     *
     * @param db       数据库操作对象
     * @param listener 推荐揽商的回调
     */
    public HttpHandler<String> recommendCompanies(final FinalDb db, final FindCompanyListener listener) {
        // Company recommendations send only the common parameters and numCount=20 to FINDCOMPANY;
        // the FinalDb parameter is not used in this method.
        String url = URI.getRequestUrl(URI.Address.FINDCOMPANY);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        // 查询数量
        params.addQueryStringParameter("numCount", "20");
        HttpUtils http = new HttpUtils();
        return http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // The XML is parsed in doInBackground. The result is delivered in
                        // onPostExecute, where the listener is called.
                        AsyncTask<String, Void, ArrayList<RecommendCompany>> task = new AsyncTask<String, Void, ArrayList<RecommendCompany>>() {

                            @Override
                            protected ArrayList<RecommendCompany> doInBackground(String... param) {
                                try {
                                    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                                    parser.setInput(new StringReader(param[0]));
                                    RecommendCommpanyResp resp = new RecommendCommpanyResp();

                                    // A false return from httpCallback falls through to the null
                                    // return, so the task reports onFailure.
                                    if (resp.httpCallback(parser)) {
                                        return resp.recommendCompanies;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A null result covers both a rejected response and any exception,
                                // and onPostExecute turns it into onFailure.
                                return null;
                            }

                            @Override
                            protected void onPostExecute(ArrayList<RecommendCompany> result) {
                                // An empty but non-null list still counts as success.
                                if (result != null) {
                                    if (listener != null) {
                                        listener.onSuccess(result);
                                    }

                                } else {
                                    if (listener != null) {
                                        listener.onFailure();
                                    }
                                }

                            }
                        };
                        // On API 11 and above the task runs on PhoneApplication.executorMian.
                        // Older versions use execute, the only overload available there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            task.executeOnExecutor(PhoneApplication.executorMian, responseInfo.result);
                        } else {
                            task.execute(responseInfo.result);
                        }


                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (listener != null) {
                            listener.onNetErr();
                        }
                    }
                });
    }

    /**
     * Callback contract for user search and recommendations: onSuccess receives the parsed list,
     * onFailure means the response could not be parsed or was rejected, and onNetErr means the
     * HTTP request itself failed.
     */
    public interface FindFriendListener {
        void onSuccess(ArrayList<RecommendFriend> recommendFriends);

        void onFailure();

        void onNetErr();
    }

    /**
     * Callback contract for company search and recommendations, with the same meaning for the
     * three callbacks as FindFriendListener.
     */
    public interface FindCompanyListener {
        void onSuccess(ArrayList<RecommendCompany> companies);

        void onFailure();

        void onNetErr();
    }

    /**
     * 获取推荐的讨论组
     *
     * @param listener 推荐讨论组 的回调
     */
    public HttpHandler<String> recommendDiscussion(final FindDiscussionListener listener) {
        // Discussion recommendations use SEARCHDISCUSSION. Unlike the user and company calls, they
        // request JSON (dataType=json) and limit the count through limit rather than numCount.
        String url = URI.getRequestUrl(URI.Address.SEARCHDISCUSSION);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        // 查询数量
        params.addQueryStringParameter("limit", "20");
        params.addQueryStringParameter("dataType", "json");

        HttpUtils http = new HttpUtils();
        return http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // A missing code, data or total field throws JSONException, which ends in
                    // onFailure.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataJs = jsonObject.getJSONObject("data");
                        int totalJs = dataJs.getInt("total");
                        ArrayList<RecommendDiscussion> list = new ArrayList<>();
                        // The list array is read only when total is positive; otherwise an empty
                        // list is delivered to onSuccess.
                        if (totalJs > 0) {
                            JSONArray listJa = dataJs.getJSONArray("list");
                            for (int i = 0; i < listJa.length(); i++) {
                                // Each array element is converted back to a string and mapped onto
                                // RecommendDiscussion through GsonUtils.
                                RecommendDiscussion entity = GsonUtils.jsonTobean(listJa.getJSONObject(i).toString(), RecommendDiscussion.class);
                                list.add(entity);
                            }
                        }
                        listener.onSuccess(list);
                    } else {
                        // A non-zero code shows the server's msg field as a short toast before
                        // reporting onFailure.
                        UIUtil.toastByText(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                        listener.onFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only JSONException is caught here; other exceptions raised by GsonUtils are
                    // not handled in this method.
                    listener.onFailure();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (listener != null) {
                    listener.onNetErr();
                }
            }
        });


    }


    /**
     * 根据查询条件搜索讨论组
     */
    public HttpHandler<String> findDiscussion(boolean condi, FindCompanyCondition condition,
                                              final FindDiscussionListener listener) {
        // Discussion search takes a FindCompanyCondition and sends it to the same SEARCHDISCUSSION
        // address as recommendDiscussion, with a higher limit.
        String url = URI.getRequestUrl(URI.Address.SEARCHDISCUSSION);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        // The id or the name is sent as content, with the id taking precedence over the name; this
        // is the same in both modes.
        if (!condi) {
            if (StringUtils.isNotEmpty(condition.id)) {
                params.addQueryStringParameter("content", condition.id);
            } else if (StringUtils.isNotEmpty(condition.name)) {
                params.addQueryStringParameter("content", condition.name);
            }
        } else {
            if (StringUtils.isNotEmpty(condition.id)) {
                params.addQueryStringParameter("content", condition.id);
            } else if (StringUtils.isNotEmpty(condition.name)) {
                params.addQueryStringParameter("content", condition.name);
            }

            // As in findCompany, condition.trade must be non-null in filtered mode, and its id is
            // always sent.
            params.addQueryStringParameter("trade", condition.trade.getId() + "");
            /*cocity    Long    否        国家*/
            if (condition.cocity != null && condition.cocity.getCode1() != 0) {
                // The selected cocity is resolved with the deepest non-zero first-child rule, but
                // it is sent under the parameter name country.
                if (condition.cocity.regions.size() > 0 && condition.cocity.regions.get(0).getCode1() != 0) {
                    if (condition.cocity.regions.get(0).regions.size() > 0 && condition.cocity.regions.get(0).regions.get(0).getCode1() != 0) {
                        params.addQueryStringParameter("country", condition.cocity.regions.get(0).regions.get(0).getCode1() + "");
                    } else {
                        params.addQueryStringParameter("country", condition.cocity.regions.get(0).getCode1() + "");
                    }
                } else {
                    params.addQueryStringParameter("country", condition.cocity.getCode1() + "");
                }
            } else {
                params.addQueryStringParameter("country", "0");

            }
        }
        // 查询数量
        params.addQueryStringParameter("limit", "60");
        // Response handling below matches recommendDiscussion, with a code check, a total-gated
        // list and a toast on a non-zero code.
        params.addQueryStringParameter("dataType", "json");
        HttpUtils http = new HttpUtils();
        return http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println(responseInfo.result);
                try {
                    // A body that is not valid JSON throws JSONException and is reported as
                    // onFailure.
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataJs = jsonObject.getJSONObject("data");
                        int totalJs = dataJs.getInt("total");
                        ArrayList<RecommendDiscussion> list = new ArrayList<>();
                        if (totalJs > 0) {
                            JSONArray listJa = dataJs.getJSONArray("list");
                            for (int i = 0; i < listJa.length(); i++) {
                                RecommendDiscussion entity = GsonUtils.jsonTobean(listJa.getJSONObject(i).toString(), RecommendDiscussion.class);
                                list.add(entity);
                            }
                        }
                        listener.onSuccess(list);
                    } else {
                        UIUtil.toastByText(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                        listener.onFailure();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (listener != null) {
                    listener.onNetErr();
                }
            }
        });


    }

    public interface FindDiscussionListener {
        void onSuccess(ArrayList<RecommendDiscussion> discussionArrayList);

        void onFailure();

        void onNetErr();
    }

    /**
     * Shared by findFriend and recommendFriends. It parses the XML off the UI thread, resolves
     * each friend's region code to display text through the FinalDb passed in, and reports the
     * result in onPostExecute.
     */
    @SuppressLint("NewApi")
    private void doFriendSuccess(String result, final FinalDb db, final FindFriendListener listener) {
        //结果解析类
        AsyncTask<String, Void, ArrayList<RecommendFriend>> task = new AsyncTask<String, Void, ArrayList<RecommendFriend>>() {
            @Override
            protected ArrayList<RecommendFriend> doInBackground(String... param) {
                try {
                    // A fresh parser is built for each call, reading the string passed to execute
                    // as param[0].
                    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                    parser.setInput(new StringReader(param[0]));
                    RecommendFriendResp resp = new RecommendFriendResp();

                    if (resp.httpCallback(parser)) {

                        // The region lookup runs only for a non-empty list; a null or empty list
                        // is returned as is.
                        if (resp.recommendFriends != null && resp.recommendFriends.size() > 0) {
                            //拼接cityids  取出数据库查询后放入map中
                            StringBuffer sb = new StringBuffer();
                            // The positive country codes are joined into a comma-separated string.
                            // For example, codes 5, 0 and 12 give "5,12,", and the trailing comma
                            // is removed below.
                            for (int i = 0; i < resp.recommendFriends.size(); i++) {
                                RecommendFriend entity = resp.recommendFriends.get(i);
                                if (entity.country > 0) {
                                    sb.append(entity.country).append(",");
                                }
                            }
                            // This strips the final comma left by the loop; if no code was
                            // positive, the string stays empty.
                            if (sb.length() > 0) {
                                sb.delete(sb.length() - 1, sb.length());
                            }
                            Map<Long, String> citymap = new HashMap<>();
                            // The code list is passed to RegionsSql.getCityinfos to build the SQL,
                            // and the query runs on the task's background thread.
                            List<DbModel> ll = db.findDbModelListBySQL(RegionsSql.getInstance().getCityinfos(sb.toString()));
                            if (ll != null && ll.size() > 0) {
                                for (int i = 0; i < ll.size(); i++) {
                                    StringBuffer llsb = new StringBuffer();
                                    DbModel dbmodel = ll.get(i);

                                    // Each row carries a code1 key and up to three name parts,
                                    // result1 to result3.
                                    long code1 = dbmodel.getLong("code1");
                                    String result1 = dbmodel.getString("result1");
                                    String result2 = dbmodel.getString("result2");
                                    String result3 = dbmodel.getString("result3");
                                    // A part is skipped when it is empty or the literal text
                                    // "null", so a row with only result1 "A" and result2 "B" gives
                                    // "A B " with a trailing space.
                                    if (StringUtils.isNotEmpty(result1) && !"null".equals(result1)) {
                                        llsb.append(result1).append(" ");
                                    }
                                    if (StringUtils.isNotEmpty(result2) && !"null".equals(result2)) {
                                        llsb.append(result2).append(" ");
                                    }
                                    if (StringUtils.isNotEmpty(result3) && !"null".equals(result3)) {
                                        llsb.append(result3).append(" ");
                                    }
                                    // Rows where every part was skipped are not put in the map, so
                                    // those friends keep their existing countryString.
                                    if (llsb.length() > 0) {
                                        citymap.put(code1, llsb.toString());
                                    }
                                }
                            }
                            // Each friend whose positive country code was found in the map gets
                            // the joined region text; duplicate codes share the same text.
                            for (int i = 0; i < resp.recommendFriends.size(); i++) {
                                RecommendFriend entity = resp.recommendFriends.get(i);
                                if (entity.country > 0 && citymap.containsKey(entity.country)) {
                                    entity.countryString = citymap.get(entity.country);
                                }
                            }
                        }
                        // When httpCallback succeeds, the list is returned even if it is empty or
                        // null.
                        return resp.recommendFriends;
                    }
                } catch (Exception e) {
                    // Any parsing or database error is caught here; it turns into a null result
                    // and so onFailure.
                    e.printStackTrace();
                }
                // This is reached when httpCallback returns false or an exception was caught;
                // onPostExecute reports it as onFailure.
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<RecommendFriend> result) {
                // A null result, whether from parsing or from an exception, becomes onFailure;
                // anything else, including an empty list, becomes onSuccess.
                if (result != null) {
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }
        };
        // The executor is chosen the same way as in recommendCompanies: executorMian from
        // Honeycomb onward, execute before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(PhoneApplication.executorMian, result);
        } else {
            task.execute(result);
        }
    }
}
