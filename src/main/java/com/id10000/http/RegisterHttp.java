/*
 * Client calls for registering accounts, sending verification codes, binding a phone, creating an
 * organization and recovering a password or ID, all reached through one lazily created
 * RegisterHttp instance. The HTTP methods build a RequestParams with ParamCommon's shared fields
 * and send it through HttpUtils. Their callbacks parse the XML reply with an XmlPullParser into a
 * response object and tell a listener about success, a server-side failure message or a network
 * error. Exceptions caught while parsing become the localized data_format_error string. bindPhone
 * and sendCreateOrg instead go through Liblksjni's UDP request path: each registers a UDPCallback
 * under a numeric key, reads a JSON reply and acts on the passed Activity, with a progress dialog
 * shown until the reply or failure arrives.
 */
package com.id10000.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.net.data.UDPCallback;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.httpCallback.FindPwByQuestionsResp;
import com.id10000.httpCallback.register.RegistIndividualResp;
import com.id10000.httpCallback.register.SendRegistVerifyMsgResp;
import com.id10000.ui.findpw.entity.QuestionInfo;
import com.id10000.ui.register.RegisterOrgActivity;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds no fields other than the shared instance, so every method works only from its arguments
 * and the app-wide helpers it calls.
 */
public class RegisterHttp {
    public static RegisterHttp registerHttp;

    /**
     * The first call creates the instance and stores it in registerHttp; later calls return that
     * same object.
     */
    public static RegisterHttp getInstance() {
        if (registerHttp == null) {
            registerHttp = new RegisterHttp();
        }

        return registerHttp;
    }

    /**
     * 注册个人
     */
    public HttpHandler<String> regIndividual(final RegistListener registListener, String phone, String nickName, String password, String selectedSex, String pictureUrl) {
        // A request-style URL from getRequestUrl, unlike the getUdpUrl endpoints used by bindPhone
        // and sendCreateOrg.
        String url = URI.getRequestUrl(URI.Address.REGINDIVIDUAL);
        RequestParams params = new RequestParams();
        // The common fields go in first as POST body parameters, and the registration fields are
        // appended after them.
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("name", nickName);
        // Only the password is URL-encoded before it is added, using the one-argument
        // URLEncoder.encode, which applies the platform default charset; the other fields are sent
        // as given.
        params.addBodyParameter("pwd", URLEncoder.encode(password));
        params.addBodyParameter("sex", selectedSex);
        params.addBodyParameter("hdurl", pictureUrl);
        HttpUtils http = new HttpUtils();
        // send works asynchronously and the callback fires later; the handler is returned at once
        // so the caller can keep hold of the running request.
        HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            XmlPullParserFactory xmlFactory = XmlPullParserFactory
                                    .newInstance();
                            XmlPullParser xmlPullParser = xmlFactory.newPullParser();
                            String xml = responseInfo.result;
                            xmlPullParser.setInput(new StringReader(xml));
                            RegistIndividualResp registIndividualResp = new RegistIndividualResp();
                            // RegistIndividualResp reads the XML from the pull parser and returns
                            // a success flag, keeping the number and message that the two branches
                            // below read.
                            boolean success = registIndividualResp
                                    .httpCallBack(xmlPullParser);
                            if (success) {
                                if (registListener != null) {
                                    // On success the listener gets the account number taken from
                                    // the reply, which RegistListener.onSuccess documents as its
                                    // result.
                                    registListener.onSuccess(
                                            registIndividualResp.getNumber());
                                }
                            } else {
                                if (registListener != null) {
                                    registListener.onFailed(
                                            registIndividualResp.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from parser setup or reading ends here, including the
                            // NullPointerException a null body causes in StringReader, and is
                            // reported as a data-format error rather than a network error.
                            if (registListener != null) {
                                registListener.onFailed(PhoneApplication.getInstance().getResources().getString(R.string.data_format_error));
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // onNetworkErr covers only transport failures, so listeners can tell them
                        // apart from a refusal by the server, which arrives through onFailed.
                        if (registListener != null) {
                            registListener.onNetworkErr();
                        }
                    }
                });

        return handler;
    }

    /**
     * 注册返回结果回调接口
     */
    public interface RegistListener {
        /**
         * 成功
         *
         * @param result 注册时返回的账号
         */
        void onSuccess(String result);

        /**
         * 失败
         */
        void onFailed(String reason);

        /**
         * 网络异常
         */
        void onNetworkErr();
    }

    /**
     * 发送短信验证码
     */
    public HttpHandler<String> sendShortMessage(final SendMessageListener sendMessageListener, int msgId, String phone, String noInvokePhone) {
        String url = URI.getRequestUrl(URI.Address.SENDREGISTVERIFYMSG);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        // msgId is sent in decimal text as the tplid field, so 3 becomes "3".
        params.addBodyParameter("tplid", String.valueOf(msgId));
        // The phone argument goes in the code field and noInvokePhone in the phone field; check is
        // always "1".
        params.addBodyParameter("code", phone);
        params.addBodyParameter("phone", noInvokePhone);
        params.addBodyParameter("check", "1");
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            XmlPullParserFactory xmlFactory = XmlPullParserFactory
                                    .newInstance();
                            XmlPullParser xmlPullParser = xmlFactory.newPullParser();
                            String xml = responseInfo.result;
                            xmlPullParser.setInput(new StringReader(xml));
                            // SendRegistVerifyMsgResp supplies both the success flag and the reply
                            // code used to pick the failure text.
                            SendRegistVerifyMsgResp sendRegistVerifyMsgResp = new SendRegistVerifyMsgResp();
                            boolean success = sendRegistVerifyMsgResp
                                    .httpCallBack(xmlPullParser);
                            if (success) {
                                if (sendMessageListener != null) {
                                    sendMessageListener.onSuccess();
                                }
                            } else {
                                if (sendMessageListener != null) {
                                    // A reply code of "1009" selects the phone_registed string
                                    // resource. Every other failure gets one fixed literal
                                    // message, so the server's own msg is not passed on by this
                                    // method.
                                    if (sendRegistVerifyMsgResp.getCode().equals("1009")) {
                                        sendMessageListener.onFailed(PhoneApplication.getInstance().getResources().getString(R.string.phone_registed));
                                    } else {
                                        sendMessageListener.onFailed("获取验证码失败");
                                    }

                                }
                            }
                        } catch (Exception e) {
                            if (sendMessageListener != null) {
                                sendMessageListener.onFailed(PhoneApplication.getInstance().getResources().getString(R.string.data_format_error));
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (sendMessageListener != null) {
                            sendMessageListener.onNetworkErr();
                        }
                    }
                });

        return handler;
    }

    /**
     * 发送语音验证码
     */
    public HttpHandler<String> sendAudioMessage(final SendMessageListener sendMessageListener, String phone, String noInvokePhone) {
        // Same flow as sendShortMessage except for the endpoint and the missing tplid field.
        String url = URI.getRequestUrl(URI.Address.SENDREGISTAUDIOMSG);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("code", phone);
        params.addBodyParameter("phone", noInvokePhone);
        params.addBodyParameter("check", "1");
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            XmlPullParserFactory xmlFactory = XmlPullParserFactory
                                    .newInstance();
                            XmlPullParser xmlPullParser = xmlFactory.newPullParser();
                            String xml = responseInfo.result;
                            xmlPullParser.setInput(new StringReader(xml));
                            // Reuses SendRegistVerifyMsgResp, so the success flag and the "1009"
                            // mapping behave exactly as in sendShortMessage.
                            SendRegistVerifyMsgResp sendRegistVerifyMsgResp = new SendRegistVerifyMsgResp();
                            boolean success = sendRegistVerifyMsgResp
                                    .httpCallBack(xmlPullParser);
                            if (success) {
                                if (sendMessageListener != null) {
                                    sendMessageListener.onSuccess();
                                }
                            } else {
                                if (sendMessageListener != null) {
                                    if (sendRegistVerifyMsgResp.getCode().equals("1009")) {
                                        sendMessageListener.onFailed(PhoneApplication.getInstance().getResources().getString(R.string.phone_registed));
                                    } else {
                                        sendMessageListener.onFailed("获取验证码失败");
                                    }

                                }
                            }
                        } catch (Exception e) {
                            if (sendMessageListener != null) {
                                sendMessageListener.onFailed(PhoneApplication.getInstance().getResources().getString(R.string.data_format_error));
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (sendMessageListener != null) {
                            sendMessageListener.onNetworkErr();
                        }
                    }
                });

        return handler;
    }

    /**
     * Shared by sendShortMessage, sendAudioMessage and getPassword; onFailed always receives text
     * that can be shown to the user as is.
     */
    public interface SendMessageListener {
        void onSuccess();

        void onFailed(String msg);

        void onNetworkErr();
    }

    /**
     * Goes over the UDP channel: it shows a submitting dialog, registers a reply callback under
     * key 110 and then sends. The reply acts on the passed Activity directly instead of on a
     * listener.
     */
    public void bindPhone(final String phone, final Activity activity) {
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.submiting);
        String url = URI.getUdpUrl(URI.Address.BINDPHONE);
        RequestParams params = new RequestParams();
        // The common fields and the phone go in as query-string parameters, unlike sendCreateOrg,
        // which uses body parameters; dataType asks for the JSON that success() parses.
        ParamCommon.getInstance().setCommonParam(params);
        params.addQueryStringParameter("phone", phone);
        params.addQueryStringParameter("dataType", "json");
        // Registered before the request is sent in the last statement, under the same number that
        // conversionAnd receives twice.
        Liblksjni.setBackMap(110, new UDPCallback() {

            @Override
            public void success(String strparam) {
                try {
                    JSONObject jsonObject = new JSONObject(strparam);
                    // getInt throws if code is missing or not numeric, and that lands in the
                    // catch, which shows the netexc toast.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // On code 0 the local user row for StringUtils.getUid() gets the new phone
                        // if such a row exists. When no row matches, the database is left as it
                        // is, but the Activity still returns RESULT_OK.
                        FinalDb db = FinalDb.create(activity);
                        List<UserEntity> uList = db.findAllByWhere(UserEntity.class, "uid = '" + StringUtils.getUid() + "'");
                        if (uList != null && uList.size() > 0) {
                            UserEntity uEntity = uList.get(0);
                            uEntity.setTel(phone);
                            db.update(uEntity);
                        }
                        // The caller receives the bound number in the "tel" extra before this
                        // Activity finishes.
                        Intent intent = new Intent();
                        intent.putExtra("tel", phone);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else if (code == 1009) {
                        // Code 1009 shows a fixed literal message. Any other nonzero code shows
                        // the server's msg field, and getString throws into the catch if msg is
                        // absent.
                        UIUtil.toastByText(activity, "手机号已经被使用", Toast.LENGTH_SHORT);
                    } else {
                        String msg = jsonObject.getString("msg");
                        UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);

                }
                // Placed after the try/catch so the dialog closes for every parsed code and for
                // exceptions alike; fail() closes it on its own path.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void fail() {
                // A UDP failure shows the same netexc toast used for unparseable replies in
                // success().
                UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Passes 12000 as the first argument, the same value sendCreateOrg uses. The last
        // conversionAnd argument is 0 here and 1 there, matching the query-style and body-style
        // parameters each method built.
        Liblksjni.getInstance().lksudprequest(12000,
                ParamCommon.getInstance().conversionAnd(params, 110, 110, PhoneApplication.getInstance().getBase_host(), url, 0));
    }

    /**
     * 创建组织
     */
    public void sendCreateOrg(String uid, String name, String contact, String phone, final RegisterOrgActivity activity) {
        // Same UDP pattern as bindPhone, under key 128, except that code 0 hands control to
        // RegisterOrgActivity.finishView.
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.submiting);
        String url = URI.getUdpUrl(URI.Address.CREATEORGANIZATION);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        // The uid field is read from StringUtils.getUid(), the same value bindPhone uses to find
        // the local user row.
        params.addBodyParameter("uid", StringUtils.getUid());
        params.addBodyParameter("name", name);
        params.addBodyParameter("contact", contact);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("dataType", "json");
        Liblksjni.setBackMap(128, new UDPCallback() {

            @Override
            public void success(String strparam) {
                Log.d("aaa", strparam);
                try {
                    JSONObject jsonObject = new JSONObject(strparam);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // finishView runs only for code 0; every other code shows the server's msg
                        // and leaves the screen open with the dialog dismissed.
                        activity.finishView();
                    } else {
                        String msg = jsonObject.getString("msg");
                        UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
                    }

                } catch (Exception e) {
                    // A JSON error, a missing code or msg, or an exception thrown by finishView
                    // all end here with the netexc toast.
                    UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);


                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void fail() {
                UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,
                ParamCommon.getInstance().conversionAnd(params, 128, 128, PhoneApplication.getInstance().getBase_host(), url, 1));
    }

    /**
     * 获取密码
     */
    public HttpHandler<String> getPassword(final SendMessageListener sendMessageListener, String uid, String type, String code_type, String code, String number, String pw) {
        // Posts to the same GETPASSWORD endpoint as getPasswordByQuestions. uid, type and number
        // are always sent, and code, code_type and pw only when non-empty.
        String url = URI.getRequestUrl(URI.Address.GETPASSWORD);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("type", type);
        params.addBodyParameter("number", number);
        if (!TextUtils.isEmpty(code)) {
            params.addBodyParameter("code", code);
        }
        // Only whether code_type is present matters: any non-empty value such as "2" sends
        // code_type as "1", while null or empty leaves it out.
        if (!TextUtils.isEmpty(code_type)) {
            params.addBodyParameter("code_type", "1");
        }
        if (!TextUtils.isEmpty(pw)) {
            params.addBodyParameter("pw", pw);
        }
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d(responseInfo.result);
                        try {
                            XmlPullParserFactory xmlFactory = XmlPullParserFactory
                                    .newInstance();
                            XmlPullParser xmlPullParser = xmlFactory.newPullParser();
                            String xml = responseInfo.result;
                            xmlPullParser.setInput(new StringReader(xml));
                            // Also parsed with SendRegistVerifyMsgResp, but unlike the
                            // verification-code senders the server's msg goes straight to
                            // onFailed.
                            SendRegistVerifyMsgResp sendRegistVerifyMsgResp = new SendRegistVerifyMsgResp();
                            boolean success = sendRegistVerifyMsgResp
                                    .httpCallBack(xmlPullParser);
                            if (success) {
                                if (sendMessageListener != null) {
                                    sendMessageListener.onSuccess();
                                }
                            } else {
                                if (sendMessageListener != null) {
                                    sendMessageListener.onFailed(sendRegistVerifyMsgResp.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            if (sendMessageListener != null) {
                                sendMessageListener.onFailed(PhoneApplication.getInstance().getResources().getString(R.string.data_format_error));
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (sendMessageListener != null) {
                            sendMessageListener.onNetworkErr();
                        }
                        // The failure text is logged after the listener has been told.
                        LogUtils.d(msg);
                    }
                });

        return handler;
    }

    /**
     * 获取密码回调
     */
    public interface GetPwListener {
        /**
         * As filled by getPasswordByQuestions, the bundle holds either a "questions" list or a
         * "verifycode" string.
         */
        void onSuccess(Bundle bundle);

        void onFailed(String reason);

        void onNetworkErr();
    }

    /**
     * 通过问题找回密码
     */
    public void getPasswordByQuestions(String uid, String type, Bundle bundle, String number, final GetPwListener getPwListener) {
        // Same endpoint as getPassword, but no handler is returned, so the caller has no handle on
        // this request.
        String url = URI.getRequestUrl(URI.Address.GETPASSWORD);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("type", type);
        // The number argument is sent under the pw field.
        if (!TextUtils.isEmpty(number)) {
            params.addBodyParameter("pw", number);
        }
        if (bundle != null) {
            // Question ids come from a nested questions_bundle while answers come from the outer
            // bundle. The questions list must hold at least three entries, since indexes 0 to 2
            // are read. All three answers must be non-null, because URLEncoder.encode throws
            // NullPointerException, which the catch below does not handle.
            Bundle questions_bundle = bundle.getBundle("questions_bundle");
            if (questions_bundle != null) {
                ArrayList<QuestionInfo> questionInfos = questions_bundle.getParcelableArrayList("questions");
                LogUtils.d(questionInfos.toString());
                Long q1 = questionInfos.get(0).getId();
                Long q2 = questionInfos.get(1).getId();
                Long q3 = questionInfos.get(2).getId();
                String answer1 = bundle.getString("answer1");
                String answer2 = bundle.getString("answer2");
                String answer3 = bundle.getString("answer3");
                try {
                    params.addBodyParameter("q1", String.valueOf(q1));
                    // Answers are URL-encoded as UTF-8. Every Java platform must support that
                    // charset, so the UnsupportedEncodingException catch is not expected to run.
                    params.addBodyParameter("a1", URLEncoder.encode(answer1, "utf-8"));
                    params.addBodyParameter("q2", String.valueOf(q2));
                    params.addBodyParameter("a2", URLEncoder.encode(answer2, "utf-8"));
                    params.addBodyParameter("q3", String.valueOf(q3));
                    params.addBodyParameter("a3", URLEncoder.encode(answer3, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // The verification code does not depend on the questions; it is added whenever the
            // outer bundle carries a non-empty verifycode.
            String verifycodeString = bundle.getString("verifycode");
            if (!TextUtils.isEmpty(verifycodeString)) {
                params.addBodyParameter("code", verifycodeString);
            }
        }

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d("通过问题找回密码:" + responseInfo.result);
                        try {
                            XmlPullParserFactory xmlFactory = XmlPullParserFactory
                                    .newInstance();
                            XmlPullParser xmlPullParser = xmlFactory.newPullParser();
                            String xml = responseInfo.result;
                            xmlPullParser.setInput(new StringReader(xml));
                            FindPwByQuestionsResp findPwByQuestionsResp = new FindPwByQuestionsResp();
                            // FindPwByQuestionsResp returns a question list and keeps the reply
                            // code and msg; a null list takes the onFailed branch with that msg.
                            ArrayList<QuestionInfo> success = findPwByQuestionsResp
                                    .httpCallBack(xmlPullParser);
                            if (success != null) {
                                // The outcome depends on the code and the list size. Code "0" with
                                // two questions returns them under "questions". Code "5" with two
                                // questions, or "200002" with any list, goes to onFailed. Code "5"
                                // or "0" with an empty list falls through to the last branch,
                                // which returns the code itself under "verifycode".
                                if ("0".equals(findPwByQuestionsResp.getCode()) && success.size() > 0) {
                                    // 成功
                                    Bundle questions_bundle = new Bundle();
                                    questions_bundle.putParcelableArrayList("questions", success);
                                    getPwListener.onSuccess(questions_bundle);
                                } else if ("200002".equals(findPwByQuestionsResp.getCode()) || success.size() != 0) {
                                    // 失败
                                    getPwListener.onFailed(findPwByQuestionsResp.getMsg());
                                } else {
                                    Bundle verifycode_bundle = new Bundle();
                                    verifycode_bundle.putString("verifycode", findPwByQuestionsResp.getCode());
                                    getPwListener.onSuccess(verifycode_bundle);
                                }
                            } else {
                                if (getPwListener != null) {
                                    getPwListener.onFailed(findPwByQuestionsResp.getMsg());
                                }
                            }
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                            if (getPwListener != null) {
                                getPwListener.onFailed(PhoneApplication.getInstance().getResources().getString(R.string.data_format_error));
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (getPwListener != null) {
                            getPwListener.onNetworkErr();
                        }
                    }
                }
        );

    }

    /**
     * Looks up an account by phone with a GET query, using setCommonParam2 for the shared fields
     * and reusing RegistListener for the result.
     */
    public HttpHandler<String> getId(String phone, final RegistListener registListener) {
        String url = URI.getRequestUrl(URI.Address.GETID);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("account", phone);
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d("忘記id=" + responseInfo.result);
                        try {
                            XmlPullParserFactory xmlFactory = XmlPullParserFactory
                                    .newInstance();
                            XmlPullParser xmlPullParser = xmlFactory.newPullParser();
                            String xml = responseInfo.result;
                            xmlPullParser.setInput(new StringReader(xml));
                            // Parsed like the verification-code replies, with the success flag
                            // from SendRegistVerifyMsgResp deciding the branch.
                            SendRegistVerifyMsgResp sendRegistVerifyMsgResp = new SendRegistVerifyMsgResp();
                            boolean success = sendRegistVerifyMsgResp
                                    .httpCallBack(xmlPullParser);
                            if (success) {
                                if (registListener != null) {
                                    // The success result is the reply's msg text, not a separate
                                    // number field as in regIndividual.
                                    registListener.onSuccess(sendRegistVerifyMsgResp.getMsg());
                                }
                            } else {
                                if (registListener != null) {
                                    registListener.onFailed(sendRegistVerifyMsgResp.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            if (registListener != null) {
                                registListener.onFailed(PhoneApplication.getInstance().getResources().getString(R.string.data_format_error));
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (registListener != null) {
                            registListener.onNetworkErr();
                        }
                        // The network failure text is logged after the listener has been told.
                        LogUtils.d(msg);
                    }
                });

        return handler;
    }
}
