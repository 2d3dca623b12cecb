/*
 * Sends two discussion-group requests through the HttpUtils client and reports the outcome through
 * the nested FaceDisCussionCallBack. setDiscussion POSTs the creation fields, parses the XML reply
 * on a background AsyncTask with DiscussionCreateResponse, then turns the returned string into a
 * discussion id on the UI thread. applyDisc sends a GET that asks for a JSON reply and treats code
 * 0 as success. Both return the HttpHandler of the request they started.
 */
package com.id10000.http;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.afinal.FinalDb;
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
import com.id10000.httpCallback.DiscussionCreateResponse;
import com.id10000.ui.EditDiscussionTopicActivity;

import java.io.StringReader;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

//面对面建群和修改群聊名称http调用。
public class FaceDiscussionHttp {

    /**
     * Shared instance, created lazily by getInstance; the class keeps no other state.
     */
    public static FaceDiscussionHttp  discussionHttp=null;

    public static FaceDiscussionHttp getInstance(){
        if(discussionHttp==null){
            discussionHttp=new FaceDiscussionHttp();
        }
        return discussionHttp;
    }
    //建群http
    public HttpHandler<String> setDiscussion(final String did, String uid, final String topic, final String uids, final String hdurl, final Activity activity, final FinalDb db, final FaceDisCussionCallBack disCussionCallBack){
        // did is never sent to the server; it is only handed to DiscussionCreateResponse and used
        // to pick the failure toast.
        String url= URI.getRequestUrl(URI.Address.SETDISCUSSION);
        RequestParams params=new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", uid);
        // The request id is always the fixed value "0".
        params.addBodyParameter("id","0");
        params.addBodyParameter("topic",topic);
        params.addBodyParameter("uids",uids);
        params.addBodyParameter("hdurl",hdurl);
        HttpUtils httpUtils=new HttpUtils();
        HttpHandler<String> httpHandler=httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(final ResponseInfo<String> responseInfo) {
                // Parsing runs in doInBackground, off the main thread, and onPostExecute then
                // calls back on the main thread. Any exception thrown while parsing returns null,
                // which ends in faceDiscussionFail.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... voids) {
                        try {
                            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                            XmlPullParser xmlPullParser = factory.newPullParser();
                            xmlPullParser.setInput(new StringReader(responseInfo.result));
                            // The string returned by DiscussionCreateResponse.httpCallBack, built
                            // from the parsed reply and the request fields, decides between
                            // success and failure.
                            DiscussionCreateResponse discussionCreateResponse = new DiscussionCreateResponse(did,uids,topic,hdurl,db);
                            return discussionCreateResponse.httpCallBack(xmlPullParser);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String disc_id) {
                        // The success callback runs only for a non-empty result containing
                        // "create_" while an activity was given. Otherwise (an error code or an
                        // unreadable reply) faceDiscussionFail runs.
                        if (activity != null && StringUtils.isNotEmpty(disc_id) && disc_id.indexOf("create_") != -1) {
                            // Drops the first seven characters, the length of "create_"; for
                            // example, "create_123" gives the id "123".
                            String dis_id = disc_id.substring(7, disc_id.length());
                            if (disCussionCallBack != null) {
                                disCussionCallBack.faceDiscussionSuccess(dis_id);
                            }
                        } else if (disCussionCallBack != null) {
                            disCussionCallBack.faceDiscussionFail();
                        }
                    }
                }.execute();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if(disCussionCallBack!=null){
                    disCussionCallBack.faceDiscussionFail();
                }
                // The toast depends on where the request came from. An EditDiscussionTopicActivity
                // shows the rename-failure message. Otherwise a non-empty did shows the
                // invite-failure message, and an empty one shows the creation-failure message. The
                // success path shows no toast.
                if (activity != null && activity instanceof EditDiscussionTopicActivity) {
                    UIUtil.toastById(R.string.editdiscussionnamefail, Toast.LENGTH_SHORT);
                } else {
                    if(StringUtils.isNotEmpty(did)){
                        UIUtil.toastById(R.string.discussion_invite_fail, Toast.LENGTH_SHORT);
                    }else{
                        UIUtil.toastById(R.string.creatediscussionfail, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        return  httpHandler;
    }
    //申请加群http
    public HttpHandler<String> applyDisc(final String disc_id,String uid,String apply_text,final Activity activity,final FaceDisCussionCallBack cussionCallBack){
        // Parameters go in the query string, and dataType=json asks the server for a JSON reply.
        String url=URI.getRequestUrl(URI.Address.APPLYDISC);
        RequestParams params=new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("disc_id",disc_id);
        params.addQueryStringParameter("uid",uid);
        params.addQueryStringParameter("apply_text",apply_text);
        params.addQueryStringParameter("dataType","json");
        HttpUtils httpUtils=new HttpUtils();
        HttpHandler<String> handler= httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A reply that is not JSON or has no "code" field lands in the catch. It then gets
                // only the network-error toast and no callback.
                try {
                    JSONObject obj=new JSONObject(responseInfo.result);
                    int code=obj.getInt("code");
                    // Code 0 reports the requested disc_id back unchanged and closes the activity.
                    // Neither the callback nor the activity is null-checked here, unlike in
                    // setDiscussion.
                    if(code==0){
                        cussionCallBack.faceDiscussionSuccess(disc_id);
                        activity.finish();
                    }else{
                        cussionCallBack.faceDiscussionFail();
                    }
                } catch (Exception e) {
                    UIUtil.toastById(activity,R.string.netexc,Toast.LENGTH_SHORT);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // A transport failure only shows a toast; faceDiscussionFail is not called on this
                // path.
                UIUtil.toastById(activity,R.string.netexc,Toast.LENGTH_SHORT);
            }
        });
        return handler;
    }
    /**
     * 建立群聊或加入群聊http的回调
     */
    public interface  FaceDisCussionCallBack{
        /**
         * Receives the id after the "create_" prefix when a discussion is created, or the
         * requested disc_id when an apply succeeds.
         */
        void faceDiscussionSuccess(String disc_id);
        void faceDiscussionFail();
    }
}
