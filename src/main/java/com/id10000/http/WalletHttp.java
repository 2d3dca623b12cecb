/*
 * Sends wallet, red-packet, bank-card, password and phone-bill requests through the native
 * Liblksjni layer and hands each XML reply to a matching response class. Every public method
 * follows the same sequence: it may show a progress dialog, builds RequestParams from common
 * fields plus its own, registers a UDPCallback under a fixed numeric id with setBackMap, then
 * calls lksudprequest with a request that conversionAnd builds using that same id twice. On
 * success the reply string is wrapped in a StringReader, fed to a new XmlPullParser and handed to
 * a per-endpoint Resp object that does the screen work. On failure the dialog is dismissed and a
 * network-error toast is shown. The list endpoints parse inside an AsyncTask and then tell their
 * activity that refreshing is complete.
 */
package com.id10000.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.MsgListAdapter;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.net.data.UDPCallback;
import com.id10000.frame.pay.listener.PayResultListener;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.httpCallback.phonebill.GetPhoneBillResp;
import com.id10000.httpCallback.phonebill.GetPhoneInfoResp;
import com.id10000.httpCallback.phonebill.GetPhoneOrderResp;
import com.id10000.httpCallback.wallet.BalanceTransferOrder;
import com.id10000.httpCallback.wallet.BonusBalancePayResp;
import com.id10000.httpCallback.wallet.GetBankResp;
import com.id10000.httpCallback.wallet.GetHongBaoListResp;
import com.id10000.httpCallback.wallet.GetHongBaoTopResp;
import com.id10000.httpCallback.wallet.GetHongbaoResp;
import com.id10000.httpCallback.wallet.GetHongbaoinfoResp;
import com.id10000.httpCallback.wallet.GetMemberCardsResp;
import com.id10000.httpCallback.wallet.GetMemberInfoResp;
import com.id10000.httpCallback.wallet.MemberBindCardResp;
import com.id10000.httpCallback.wallet.MemberWithdrawalResp;
import com.id10000.httpCallback.wallet.MyGetHongBaoResp;
import com.id10000.httpCallback.wallet.MySetHongBaoResp;
import com.id10000.httpCallback.wallet.ReadyToPayResp;
import com.id10000.httpCallback.wallet.SendMsgCodeResp;
import com.id10000.httpCallback.wallet.SetHongBaoResp;
import com.id10000.httpCallback.wallet.SetQuickPwdResp;
import com.id10000.httpCallback.wallet.UnbindMemberCardResp;
import com.id10000.httpCallback.wallet.UpQuickPwdResp;
import com.id10000.httpCallback.wallet.VeriCodeResp;
import com.id10000.httpCallback.wallet.VeriQuickPwdResp;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.contacts.PhoneBillActivity;
import com.id10000.ui.pay.listener.BalanceTransferListener;
import com.id10000.ui.wallet.MyWalletRecordActivity;
import com.id10000.ui.wallet.RecieveWalletActivity;
import com.id10000.ui.wallet.SendWalletActivity;
import com.id10000.ui.wallet.TopWalletActivity;
import com.id10000.ui.wallet.entity.WalletInfo;
import com.id10000.ui.wallet.listener.GetMemberInfoListener;
import com.id10000.ui.wallet.listener.ReadyToPayListener;
import com.id10000.ui.wallet.setting.BankListActivity;
import com.id10000.ui.wallet.setting.BindBankMainActivity;
import com.id10000.ui.wallet.setting.GetCodeActivity;
import com.id10000.ui.wallet.setting.PswEditActivity;
import com.id10000.ui.wallet.setting.WithdrawalsActivity;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps no per-request state of its own; each method builds its own params, dialog and callback,
 * so calls can be made one after another through the shared instance.
 */
public class WalletHttp {
    /**
     * Shared instance, created by getInstance on first use; being public and non-final, any code
     * can read or replace it.
     */
    public static WalletHttp walletHttp;

    /**
     * Lazily creates the instance on the first call and returns that same object on every later
     * call; the null check and assignment are not synchronized.
     */
    public static WalletHttp getInstance(){
        if(walletHttp == null){
            walletHttp = new WalletHttp();
        }
        return walletHttp;
    }

    /**
     * Posts a new red packet for the current user and company. nob and title go to the server and
     * are also handed to SetHongBaoResp with the sending activity, so the response handler can use
     * them without re-reading the request.
     */
    public void setHongBao(final String nob,final String type,final String money,final String allmoney,final String title,
                           final String mtype,final String mid, final SendWalletActivity activity){
        // The dialog appears before the request is sent and is dismissed in both callback paths,
        // so the user cannot leave it spinning on either outcome.
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.operaing);
        String url = URI.getUdpUrl(URI.Address.SETHONGBAO);
        RequestParams params =new RequestParams();
        // setCommonParamPost goes with addBodyParameter and the final argument 1 in conversionAnd;
        // methods that use setCommonParam2 add query-string parameters and pass 0 instead. Every
        // method in this class keeps that pairing.
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid",StringUtils.getUid());
        // Concatenating with an empty string turns the coid into a String, whatever type getCoid
        // returns; for example 42 becomes "42".
        params.addBodyParameter("coid",""+ StringUtils.getCoid());
        params.addBodyParameter("nob",nob);
        params.addBodyParameter("type",type);
        params.addBodyParameter("money",money);
        params.addBodyParameter("allmoney",allmoney);
        params.addBodyParameter("title",title);
        params.addBodyParameter("mtype",mtype);
        params.addBodyParameter("mid", mid);
        // Id 127 is registered here and passed twice to conversionAnd below; the two must stay
        // equal. Each fixed id in this class appears in only one method.
        Liblksjni.setBackMap(127,new UDPCallback() {
            // Parses the reply into SetHongBaoResp. Only XmlPullParserException is caught, and the
            // dialog dismissal sits after the try block, so the dialog still closes when the XML
            // is malformed.
            @Override
            public void success(String strparam) {
                try {
                    XmlPullParserFactory factory=XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser=factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    SetHongBaoResp resp = new SetHongBaoResp(nob,title,activity);
                    resp.httpCallBack(pullParser);
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                if (dialog!=null){
                    dialog.dismiss();
                }
            }
            // The toast is shown only when an activity was supplied; the dialog is dismissed
            // either way.
            @Override
            public void fail() {
                if (dialog!=null){
                    dialog.dismiss();
                }
                if (activity!=null){
                    UIUtil.toastById(R.string.netexc2, Toast.LENGTH_SHORT);
                }
            }
        });
        // The callback is registered before this call, so it is already in place when the reply
        // comes back. The request goes to the base host with the body-parameter flag 1.
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                127,127, PhoneApplication
                        .getInstance().getBase_host(), url, 1));
    }

    /**
     * 群成员可点击领取红包界面
     * @param hbid  红包id
     * @param activity  聊天界面
     * @param walletClickListener  点击回调
     */
    public void getHongBaoInfo(final int hbid, final SendMsgActivity activity, final MsgListAdapter.WalletClickListener walletClickListener){
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.loading);
        String url= URI.getUdpUrl(URI.Address.GETHONGBAOINFO);
        RequestParams params=new RequestParams();
        // Uses setCommonParam2, the common set for query-string requests, matching the flag 0
        // passed to conversionAnd below.
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", StringUtils.getUid());
        // hbid is an int, so the empty-string concatenation turns, for example, 305 into "305" for
        // the query string.
        params.addQueryStringParameter("hbid",""+hbid);
        Liblksjni.setBackMap(129,new UDPCallback() {
            // Hands hbid and the listener to GetHongbaoinfoResp, then dismisses the dialog; a
            // parse error is logged and the dialog still closes.
            @Override
            public void success(String strparam) {
                try {
                    XmlPullParserFactory factory=XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser=factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    GetHongbaoinfoResp resp = new GetHongbaoinfoResp(hbid,walletClickListener);
                    resp.httpCallBack(pullParser);
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                if (dialog!=null){
                    dialog.dismiss();
                }
            }

            // Unlike setHongBao, this path shows the toast without checking the activity, and the
            // listener is not told about the failure.
            @Override
            public void fail() {
                if (dialog!=null){
                    dialog.dismiss();
                }
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,129,
                129, PhoneApplication.getInstance().getBase_host(), url, 0));
    }

    /**
     * 点击聊天界面领取领取红包
     * @param walletInfo    红包信息
     * @param walletClickListener   结果回调
     */
    public void getHongBao(final WalletInfo walletInfo ,final MsgListAdapter.WalletClickListener walletClickListener){
        String url=URI.getUdpUrl(URI.Address.GETHONGBAO);
        RequestParams params=new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", StringUtils.getUid());
        // Reads hbid straight from walletInfo, so walletInfo must not be null; the whole object is
        // also passed to GetHongbaoResp.
        params.addQueryStringParameter("hbid",""+ walletInfo.hbid);
        Liblksjni.setBackMap(130,new UDPCallback() {
            // GetHongbaoResp receives the original walletInfo together with the listener, so it
            // can report back about the same packet that was clicked.
            @Override
            public void success(String strparam) {
                try {
                    XmlPullParserFactory factory=XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser=factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    GetHongbaoResp resp = new GetHongbaoResp(walletInfo,walletClickListener);
                    resp.httpCallBack(pullParser);
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            // The toast is shown on every failure; the listener's fail is called only when a
            // listener was given.
            @Override
            public void fail() {
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
                if (walletClickListener!=null)
                    walletClickListener.fail();
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params, 130,
                130, PhoneApplication.getInstance().getBase_host(), url, 0));

    }

    /**
     * 获取红包被抢信息
     */
    @SuppressLint("NewApi")
    public void getHongBaoList(final String fid,final String ftype,final int hbid, boolean isShow, final RecieveWalletActivity activity, final FinalDb finalDb){
        // Assigned exactly once in either branch, so it stays final and the anonymous callback can
        // capture it; with isShow false it stays null and every dismiss below is skipped.
        final AlertDialog dialog;
        if (isShow){
            dialog = UIUtil.createProgressDialogById(activity, R.string.loading);
        }else {
            dialog = null;
        }

        String url= URI.getUdpUrl(URI.Address.GETHONGBAOLIST);
        RequestParams params=new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("hbid",""+hbid);
        // The callbacks use this alias; it holds the same dialog or null.
        final AlertDialog finalDialog = dialog;
        Liblksjni.setBackMap(131,new UDPCallback() {
            // Parsing runs off the callback thread in an AsyncTask, with the reply string as its
            // single argument, so GetHongBaoListResp can do its database work away from the UI
            // thread.
            @Override
            public void success(String strparam) {

                AsyncTask<String ,Void ,Void > task = new AsyncTask<String, Void, Void>() {

                    @Override
                    protected Void doInBackground(String... params) {
                        try {
                            XmlPullParserFactory factory=XmlPullParserFactory
                                    .newInstance();
                            XmlPullParser pullParser=factory.newPullParser();
                            // params here is the AsyncTask varargs holding the reply string, and
                            // it shadows the RequestParams variable of the enclosing method.
                            StringReader sr = new StringReader(params[0]);
                            pullParser.setInput(sr);
                            GetHongBaoListResp resp = new GetHongBaoListResp(fid,ftype,hbid,activity,finalDb);
                            resp.httpCallBack(pullParser);
                        }catch (XmlPullParserException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    // onPostExecute runs on the main thread after parsing finishes, so the dialog
                    // is closed and refreshComplete is called only once the data has been handled.
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (finalDialog !=null){
                            finalDialog.dismiss();
                        }
                        activity.refreshComplete();
                    }
                };
                // executeOnExecutor needs API 11, which is why the method carries SuppressLint
                // NewApi; on API 11 and later the task runs on PhoneApplication.executorMian, and
                // older versions fall back to execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    task.executeOnExecutor(PhoneApplication.executorMian,strparam);
                }else {
                    task.execute(strparam);
                }
            }

            // On failure the dialog is closed and refreshing is ended at once, since no task runs;
            // the activity must not be null here.
            @Override
            public void fail() {
                if (finalDialog !=null){
                    finalDialog.dismiss();
                }
                activity.refreshComplete();
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params, 131,
                131, PhoneApplication.getInstance().getBase_host(), url, 0));
    }

    /**
     * 我收到的红包页面
     * @param activity
     * @param start
     * @param limit
     * @param isShow
     * @param finalDb
     */
    @SuppressLint("NewApi")
    public void myGetHongBao(final MyWalletRecordActivity activity,final int start,final int limit,final boolean isShow, final FinalDb finalDb){
        String url=URI.getUdpUrl(URI.Address.MYGETHONGBAO);
        RequestParams params=new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", StringUtils.getUid());
        params.addQueryStringParameter("start",""+start);
        params.addQueryStringParameter("limit",""+limit);
        // Id 132 belongs to this method only; mySetHongBao uses 133, so its callback is registered
        // under a different id.
        Liblksjni.setBackMap(132,new UDPCallback() {
            @Override
            public void success(String strparam) {
                AsyncTask<String,Void,Void > task = new AsyncTask<String, Void, Void>() {

                    // Builds MyGetHongBaoResp on the background thread with the activity, isShow
                    // and finalDb, so the database work stays off the UI thread.
                    @Override
                    protected Void doInBackground(String... params) {
                        try {
                            XmlPullParserFactory factory=XmlPullParserFactory
                                    .newInstance();
                            XmlPullParser pullParser=factory.newPullParser();
                            StringReader sr = new StringReader(params[0]);
                            pullParser.setInput(sr);
                            MyGetHongBaoResp resp = new MyGetHongBaoResp(activity,isShow,finalDb);
                            resp.httpCallBack(pullParser);
                        }catch (XmlPullParserException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    // refreshComplete1 ends the received-list refresh; the sent list in
                    // mySetHongBao uses refreshComplete2 on the same activity.
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        activity.refreshComplete1();
                    }
                };
                // Same API-level split as getHongBaoList: executorMian on API 11 and later, plain
                // execute before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    task.executeOnExecutor(PhoneApplication.executorMian,strparam);
                }else {
                    task.execute(strparam);
                }

            }

            // Calls refreshComplete1 directly on activity, so activity must not be null; the later
            // null check only guards myGetHongBaoFail, which receives isShow.
            @Override
            public void fail() {
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
                activity.refreshComplete1();
                if(activity!=null){
                    activity.myGetHongBaoFail(isShow);
                }
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params, 132,
                132, PhoneApplication.getInstance().getBase_host(), url, 0));
    }

    /**
     * 我发出的红包页面
     * @param activity
     * @param start
     * @param limit
     * @param isShow
     * @param finalDb
     */
    @SuppressLint("NewApi")
    public void mySetHongBao(final MyWalletRecordActivity activity,final int start,final int limit,final boolean isShow, final FinalDb finalDb){
        String url=URI.getUdpUrl(URI.Address.MYSETHONGBAO);
        RequestParams params=new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", StringUtils.getUid());
        params.addQueryStringParameter("start",""+start);
        params.addQueryStringParameter("limit",""+limit);
        Liblksjni.setBackMap(133,new UDPCallback() {
            @Override
            public void success(String strparam) {
                // Parsing happens in the background task, and refreshComplete2 runs on the main
                // thread once the task is done.
                AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {

                    @Override
                    protected Void doInBackground(String... params) {
                        try {
                            XmlPullParserFactory factory=XmlPullParserFactory
                                    .newInstance();
                            XmlPullParser pullParser=factory.newPullParser();
                            StringReader sr = new StringReader(params[0]);
                            pullParser.setInput(sr);
                            MySetHongBaoResp resp = new MySetHongBaoResp(activity,isShow,finalDb);
                            resp.httpCallBack(pullParser);
                        }catch (XmlPullParserException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        activity.refreshComplete2();
                    }
                };
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    task.executeOnExecutor(PhoneApplication.executorMian,strparam);
                }else {
                    task.execute(strparam);
                }

            }

            // Ends the sent-list refresh first, then shows the toast, then reports the failure
            // with isShow through mySetHongBaoFail.
            @Override
            public void fail() {
                activity.refreshComplete2();
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
                if (activity!=null){
                    activity.mySetHongBaoFail(isShow);
                }
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params, 133,
                133, PhoneApplication.getInstance().getBase_host(), url, 0));
    }

    /**
     * 余额支付(包括手机支付)
     * @param address
     * @param order
     * @param pwd
     * @param activity
     * @param listener
     */
    public void bonus_balance_pay(URI.Address address,String order,String pwd,final Activity activity,final PayResultListener listener){
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.operaing);
        String url= URI.getUdpUrl(address);
        RequestParams params=new RequestParams();
        // Uses body parameters and flag 1, and sends to the pay host rather than the base host.
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", StringUtils.getUid());
        // MOBILE_BALANCE_PAY sends the order value as "com_id"; any other address sends it as
        // "order". For example, order "A1" with MOBILE_BALANCE_PAY posts com_id=A1.
        if (address == URI.Address.MOBILE_BALANCE_PAY) {
            params.addBodyParameter("com_id", order);
        } else {
            params.addBodyParameter("order", order);
        }
        params.addBodyParameter("pwd",pwd);
        // The callback id is taken from address.getValue(), and the same value is passed twice to
        // conversionAnd below, so each address keeps its own registration.
        Liblksjni.setBackMap(address.getValue(),new UDPCallback() {
            @Override
            public void success(String strparam) {
                try {
                    XmlPullParserFactory factory=XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser=factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    BonusBalancePayResp resp = new BonusBalancePayResp();
                    // The listener's success runs only when the response class returns true and a
                    // listener was given; a false result or a network failure reaches the listener
                    // through no call, and the user sees only the dialog closing and, on failure,
                    // the toast.
                    boolean result = resp.httpCallBack(pullParser);
                    if (result&&listener!=null) {
                        listener.success();
                    }
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                if (dialog!=null){
                    dialog.dismiss();
                }
            }

            @Override
            public void fail() {
                if (dialog!=null){
                    dialog.dismiss();
                }
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                address.getValue(),address.getValue(), PhoneApplication
                        .getInstance().getPay_host(), url, 1));
    }

    /**
     * 钱包-发送验证码
     * @param cc
     * @param type
     * @param activity
     */
    public void send_msg_code(final String cc,String type,final GetCodeActivity activity){
        final AlertDialog dialog;
        // "1".equals(cc) is false for null, so a null cc simply means no dialog.
        if ("1".equals(cc)){
            dialog = UIUtil.createProgressDialogById(activity, R.string.operaing);
        } else {
            dialog = null;
        }

        String url= URI.getUdpUrl(URI.Address.SEND_MSG_CODE);
        RequestParams params=new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", StringUtils.getUid());
        params.addBodyParameter("class",cc);
        params.addBodyParameter("type",type);
        Liblksjni.setBackMap(140,new UDPCallback() {

            // Here the dialog is closed before parsing, unlike setHongBao, where it closes after.
            // SendMsgCodeResp gets cc so it can respond according to the class that was requested.
            @Override
            public void success(String strparam) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                try {
                    XmlPullParserFactory factory=XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser=factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    SendMsgCodeResp resp = new SendMsgCodeResp(cc,activity);
                    resp.httpCallBack(pullParser);
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            // Besides the toast, calls nosending on the activity, which must therefore not be
            // null.
            @Override
            public void fail() {
                if (dialog!=null){
                    dialog.dismiss();
                }
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
                activity.nosending();
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                140,140, PhoneApplication
                        .getInstance().getPay_host(), url, 1));
    }

    /**
     * 钱包-获取会员信息
     * @param activity
     * @param listener
     */
    public void get_member_info(Activity activity,final GetMemberInfoListener listener){
        // The activity is used only to host the dialog; nothing else in this method touches it.
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.loading);
        String url= URI.getUdpUrl(URI.Address.GET_MEMBER_INFO);
        RequestParams params=new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", StringUtils.getUid());
        Liblksjni.setBackMap(141,new UDPCallback() {

            // The dialog is closed before parsing, so the listener is called with no dialog
            // showing.
            @Override
            public void success(String strparam) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                try {
                    XmlPullParserFactory factory=XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser=factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    GetMemberInfoResp resp = new GetMemberInfoResp(listener);
                    resp.httpCallBack(pullParser);
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            // Only a toast is shown on failure; the listener receives no call.
            @Override
            public void fail() {
                if (dialog!=null){
                    dialog.dismiss();
                }
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                141,141, PhoneApplication
                        .getInstance().getPay_host(), url, 1));
    }

    /**
     * 钱包-获取银行信息
     * @param activity
     */
    public void get_bank(final BankListActivity activity){
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.loading);
        String url= URI.getUdpUrl(URI.Address.GET_BANK);
        RequestParams params=new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        Liblksjni.setBackMap(142,new UDPCallback() {

            // Closes the dialog and then parses the reply into GetBankResp with the activity.
            @Override
            public void success(String strparam) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                try {
                    XmlPullParserFactory factory=XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser=factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    GetBankResp resp = new GetBankResp(activity);
                    resp.httpCallBack(pullParser);
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail() {
                if (dialog!=null){
                    dialog.dismiss();
                }
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                142,142, PhoneApplication
                        .getInstance().getPay_host(), url, 1));
    }

    /**
     * 绑定银行卡
     * @param code
     * @param name
     * @param bank_id
     * @param card_no
     * @param type
     * @param activity
     */
    public void member_bind_card(String code,String name,String bank_id,String card_no,String type,final GetCodeActivity activity){
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.operaing);
        String url= URI.getUdpUrl(URI.Address.MEMBER_BIND_CARD);
        RequestParams params=new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", StringUtils.getUid());
        params.addBodyParameter("code",code);
        params.addBodyParameter("name",name);
        params.addBodyParameter("bank_id",bank_id);
        params.addBodyParameter("card_no",card_no);
        params.addBodyParameter("type",type);
        Liblksjni.setBackMap(143,new UDPCallback() {

            // The dialog is closed before parsing; a malformed reply is logged and the user gets
            // no message.
            @Override
            public void success(String strparam) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                try {
                    XmlPullParserFactory factory=XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser=factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    MemberBindCardResp resp = new MemberBindCardResp(activity);
                    resp.httpCallBack(pullParser);
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail() {
                if (dialog!=null){
                    dialog.dismiss();
                }
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                143,143, PhoneApplication
                        .getInstance().getPay_host(), url, 1));
    }

    /**
     * 已绑定银行卡列表
     * @param activity
     * @param activity2
     */
    public void get_member_cards(final BindBankMainActivity activity,final WithdrawalsActivity  activity2){
        final AlertDialog dialog;
        if (activity!=null){
            dialog= UIUtil.createProgressDialogById(activity, R.string.loading);
        } else if (activity2!=null) {
            dialog = UIUtil.createProgressDialogById(activity2, R.string.loading);
        }else {
            dialog = null;
        }

        String url= URI.getUdpUrl(URI.Address.GET_MEMBER_CARDS);
        RequestParams params=new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", StringUtils.getUid());
        Liblksjni.setBackMap(144,new UDPCallback() {

            // Both screens are passed to GetMemberCardsResp, so the response class decides which
            // one to update; the null one is passed as is.
            @Override
            public void success(String strparam) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                try {
                    XmlPullParserFactory factory=XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser=factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    GetMemberCardsResp resp = new GetMemberCardsResp(activity ,activity2);
                    resp.httpCallBack(pullParser);
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail() {
                if (dialog!=null){
                    dialog.dismiss();
                }
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                144,144, PhoneApplication
                        .getInstance().getPay_host(), url, 1));
    }

    /**
     * 设置快捷支付密码
     * @param quick_pwd
     * @param code
     * @param activity
     */
    public void set_quick_pwd(String quick_pwd,String code,final PswEditActivity activity){
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.operaing);
        String url= URI.getUdpUrl(URI.Address.SET_QUICK_PWD);
        RequestParams params=new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", StringUtils.getUid());
        params.addBodyParameter("quick_pwd",quick_pwd);
        params.addBodyParameter("code",code);
        Liblksjni.setBackMap(145,new UDPCallback() {

            // The dialog is closed first, then the reply is parsed.
            @Override
            public void success(String strparam) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                try {
                    XmlPullParserFactory factory=XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser=factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    SetQuickPwdResp resp = new SetQuickPwdResp(activity);
                    resp.httpCallBack(pullParser);
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail() {
                if (dialog!=null){
                    dialog.dismiss();
                }
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                145,145, PhoneApplication
                        .getInstance().getPay_host(), url, 1));
    }

    /**
     * 修改快捷支付密码
     * @param old_pwd
     * @param quick_pwd
     * @param activity
     */
    public void up_quick_pwd(String old_pwd,String quick_pwd,final PswEditActivity activity){
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.operaing);
        String url= URI.getUdpUrl(URI.Address.UP_QUICK_PWD);
        RequestParams params=new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", StringUtils.getUid());
        params.addBodyParameter("old_pwd",old_pwd);
        params.addBodyParameter("quick_pwd",quick_pwd);
        Liblksjni.setBackMap(146,new UDPCallback() {

            // The dialog closes before parsing, and a parse error is only logged.
            @Override
            public void success(String strparam) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                try {
                    XmlPullParserFactory factory=XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser=factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    UpQuickPwdResp resp = new UpQuickPwdResp(activity);
                    resp.httpCallBack(pullParser);
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail() {
                if (dialog!=null){
                    dialog.dismiss();
                }
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                146,146, PhoneApplication
                        .getInstance().getPay_host(), url, 1));
    }

    /**
     * 提现申请
     * @param amount
     * @param card_id
     * @param card_no
     * @param card_name
     * @param quick_psw
     * @param activity
     */
    public void member_withdrawal(final String amount,String card_id,final String card_no,final String card_name,String quick_psw,final WithdrawalsActivity activity){
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.operaing);
        String url= URI.getUdpUrl(URI.Address.MEMBER_WITHDRAWAL);
        RequestParams params=new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", StringUtils.getUid());
        params.addBodyParameter("amount",amount);
        params.addBodyParameter("card_id",card_id);
        params.addBodyParameter("quick_psw",quick_psw);
        // Id 147 is shared with no other method here, so this reply is handled by
        // MemberWithdrawalResp.
        Liblksjni.setBackMap(147,new UDPCallback() {

            // Closes the dialog, then hands amount, card_no, card_name and the activity to the
            // response class.
            @Override
            public void success(String strparam) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                try {
                    XmlPullParserFactory factory=XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser=factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    MemberWithdrawalResp resp = new MemberWithdrawalResp(amount,card_no,card_name,activity);
                    resp.httpCallBack(pullParser);
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail() {
                if (dialog!=null){
                    dialog.dismiss();
                }
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                147,147, PhoneApplication
                        .getInstance().getPay_host(), url, 1));
    }

    /**
     * 验证验证码
     * @param type
     * @param typee
     * @param code
     * @param activity
     */
    public void veri_code(final int type, String typee, final String code, final GetCodeActivity activity){
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.operaing);
        String url= URI.getUdpUrl(URI.Address.VERI_CODE);
        RequestParams params=new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", StringUtils.getUid());
        params.addBodyParameter("type", typee);
        params.addBodyParameter("code", code);
        // Id 156 comes between 147 and 157; each endpoint here has its own id, so the order of the
        // numbers matters only in that each stays distinct.
        Liblksjni.setBackMap(156,new UDPCallback() {

            // Closes the dialog first, then passes code, type and the activity to VeriCodeResp.
            @Override
            public void success(String strparam) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                try {
                    XmlPullParserFactory factory=XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser=factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    VeriCodeResp resp = new VeriCodeResp(code,type,activity);
                    resp.httpCallBack(pullParser);
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail() {
                if (dialog!=null){
                    dialog.dismiss();
                }
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                156,156, PhoneApplication
                        .getInstance().getPay_host(), url, 1));
    }

    /**
     * 验证原快捷支付密码
     * @param quick_pwd
     * @param activity
     */
    public void veri_quick_pwd(final String quick_pwd,final PswEditActivity activity){
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.operaing);
        String url= URI.getUdpUrl(URI.Address.VERI_QUICK_PWD);
        RequestParams params=new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", StringUtils.getUid());
        params.addBodyParameter("quick_pwd", quick_pwd);
        Liblksjni.setBackMap(157,new UDPCallback() {

            // The dialog closes before parsing; on a parse error nothing else happens.
            @Override
            public void success(String strparam) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                try {
                    XmlPullParserFactory factory=XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser=factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    VeriQuickPwdResp resp = new VeriQuickPwdResp(quick_pwd,activity);
                    resp.httpCallBack(pullParser);
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail() {
                if (dialog!=null){
                    dialog.dismiss();
                }
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                157,157, PhoneApplication
                        .getInstance().getPay_host(), url, 1));
    }

    /**
     * 解绑银行卡
     * @param id
     * @param quick_pwd
     * @param activity
     */
    public void unbind_member_card(String id,String quick_pwd,final PswEditActivity activity){
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.operaing);
        String url= URI.getUdpUrl(URI.Address.UNBIND_MEMBER_CARD);
        RequestParams params=new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("id", id);
        params.addBodyParameter("uid", StringUtils.getUid());
        params.addBodyParameter("quick_pwd", quick_pwd);
        Liblksjni.setBackMap(159,new UDPCallback() {

            // Closes the dialog, then parses the reply into UnbindMemberCardResp.
            @Override
            public void success(String strparam) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                try {
                    XmlPullParserFactory factory=XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser=factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    UnbindMemberCardResp resp = new UnbindMemberCardResp(activity);
                    resp.httpCallBack(pullParser);
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail() {
                if (dialog!=null){
                    dialog.dismiss();
                }
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                159,159, PhoneApplication
                        .getInstance().getPay_host(), url, 1));
    }

    /**
     * 红包排行榜
     * @param type
     * @param state
     * @param isShow
     * @param activity
     * @param finalDb
     */
    @SuppressLint("NewApi")
    public void getHongBaoTop(String type,String state,boolean isShow,final TopWalletActivity activity, final FinalDb finalDb){
        final AlertDialog dialog;
        if (isShow){
            dialog = UIUtil.createProgressDialogById(activity, R.string.loading);
        }else {
            dialog = null;
        }
        String url= URI.getUdpUrl(URI.Address.GETHONGBAOTOP);
        RequestParams params =new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        // Sent as query strings with flag 0 to the base host, the same as the other red-packet
        // reads in this class.
        params.addQueryStringParameter("uid", StringUtils.getUid());
        params.addQueryStringParameter("coid",""+ StringUtils.getCoid());
        params.addQueryStringParameter("type",type);
        params.addQueryStringParameter("state",state);
        final AlertDialog finalDialog = dialog;
        Liblksjni.setBackMap(163,new UDPCallback() {
            // GetHongBaoTopResp is built and run in doInBackground; onPostExecute then closes the
            // dialog and calls refreshComplete on the main thread.
            @Override
            public void success(String strparam) {
                AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {

                    @Override
                    protected Void doInBackground(String... params) {
                        try {
                            XmlPullParserFactory factory=XmlPullParserFactory
                                    .newInstance();
                            XmlPullParser pullParser=factory.newPullParser();
                            StringReader sr = new StringReader(params[0]);
                            pullParser.setInput(sr);
                            GetHongBaoTopResp resp = new GetHongBaoTopResp(activity,finalDb);
                            resp.httpCallBack(pullParser);
                        }catch (XmlPullParserException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (finalDialog!=null){
                            finalDialog.dismiss();
                        }
                        activity.refreshComplete();
                    }
                };
                // API 11 and later run the task on executorMian; older devices use execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    task.executeOnExecutor(PhoneApplication.executorMian,strparam);
                }else {
                    task.execute(strparam);
                }
            }

            // Closes any dialog and ends refreshing right away, since no task is started; activity
            // must not be null.
            @Override
            public void fail() {
                if (finalDialog!=null){
                    finalDialog.dismiss();
                }
                activity.refreshComplete();
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                163,163, PhoneApplication
                        .getInstance().getBase_host(), url, 0));
    }

    /**
     * 本地/好友 话费充值获取查询类型
     * @param telphone
     * @param activity
     */
    public void getPhoneBill(final String telphone,final PhoneBillActivity activity){
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.getbilltype);
        String url= URI.getUdpUrl(URI.Address.GETPHONEBILL);
        RequestParams params =new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", StringUtils.getUid());
        params.addQueryStringParameter("telphone",telphone);
        params.addQueryStringParameter("v","1");
        Liblksjni.setBackMap(164,new UDPCallback() {
            // The dialog closes before parsing, which hands telphone and the activity to
            // GetPhoneBillResp.
            @Override
            public void success(String strparam) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                try {
                    XmlPullParserFactory factory=XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser=factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    GetPhoneBillResp resp = new GetPhoneBillResp(telphone, activity);
                    resp.httpCallBack(pullParser);
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail() {
                if (dialog!=null){
                    dialog.dismiss();
                }
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                164,164, PhoneApplication
                        .getInstance().getBase_host(), url, 0));
    }

    /**
     * 通过手机号码获取地区及运营商
     * @param telphone
     * @param activity
     */
    public void getPhoneInfo(final String telphone,final PhoneBillActivity activity){
        String url= URI.getUdpUrl(URI.Address.GETPHONEINFO);
        RequestParams params =new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("telphone",telphone);
        Liblksjni.setBackMap(165,new UDPCallback() {
            // GetPhoneInfoResp receives the number that was queried, so the screen can match the
            // reply to it.
            @Override
            public void success(String strparam) {
                try {
                    XmlPullParserFactory factory=XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser=factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    GetPhoneInfoResp resp = new GetPhoneInfoResp(telphone, activity);
                    resp.httpCallBack(pullParser);
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            // The only failure feedback is the toast, because no dialog was shown.
            @Override
            public void fail() {
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                165,165, PhoneApplication
                        .getInstance().getBase_host(), url, 0));
    }

    /**
     * 手机支付下单
     * @param telphone
     * @param money
     * @param pay_money
     * @param activity
     */
    public void getPhoneOrder(final String telphone,final String money,final String pay_money,final PhoneBillActivity activity){
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.operaing);
        String url= URI.getUdpUrl(URI.Address.GETPHONEORDER);
        RequestParams params =new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", StringUtils.getUid());
        params.addQueryStringParameter("telphone",telphone);
        params.addQueryStringParameter("money",money);
        params.addQueryStringParameter("v","1");
        Liblksjni.setBackMap(167,new UDPCallback() {
            // Here the dialog closes after parsing, as in setHongBao, so it stays visible while
            // GetPhoneOrderResp runs.
            @Override
            public void success(String strparam) {
                try {
                    XmlPullParserFactory factory=XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser=factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    GetPhoneOrderResp resp = new GetPhoneOrderResp(telphone, money, pay_money, activity);
                    resp.httpCallBack(pullParser);
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                if (dialog!=null){
                    dialog.dismiss();
                }
            }

            @Override
            public void fail() {
                if (dialog!=null){
                    dialog.dismiss();
                }
                UIUtil.toastById(R.string.netexc2,Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                167,167, PhoneApplication
                        .getInstance().getBase_host(), url, 0));
    }

    /**
     * udp接口——余额转账
     * @param target_uid
     * @param amount
     * @param remark
     * @param dialog
     * @param listener
     */
    public void balance_transfer_order(final String target_uid, final String amount, String remark, final AlertDialog dialog, final BalanceTransferListener listener){
        String url = URI.getUdpUrl(URI.Address.BALANCE_TRANSFER_ORDER);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", StringUtils.getUid());
        params.addBodyParameter("target_uid",target_uid);
        params.addBodyParameter("amount",amount);
        params.addBodyParameter("remark",remark);
        Liblksjni.setBackMap(171,new UDPCallback() {
            @Override
            public void success(String strparam) {
                // The dismissal sits inside the try block, before parsing, so the dialog closes
                // even when the XML turns out to be malformed.
                try {
                    if (dialog!=null) dialog.dismiss();

                    XmlPullParserFactory factory = XmlPullParserFactory
                            .newInstance();
                    XmlPullParser pullParser = factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    BalanceTransferOrder resp = new BalanceTransferOrder(amount, listener);
                    resp.httpCallBack(pullParser);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            // Every exception from dismissing or toasting is caught and logged, so a failure while
            // reporting the error does not propagate out of this callback.
            @Override
            public void fail() {
                try {
                    if (dialog!=null)dialog.dismiss();
                    UIUtil.toastById(R.string.netexc2, Toast.LENGTH_SHORT);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params, 171,
                171, PhoneApplication.getInstance().getPay_host(), url, 1));
    }

    /**
     * 确认支付
     * @param type
     * @param orderno
     * @param dialog
     * @param listener
     */
    public void ready_to_pay(final String type,final String orderno,final AlertDialog dialog, final ReadyToPayListener listener){
        String url = URI.getUdpUrl(URI.Address.READY_TO_PAY);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", StringUtils.getUid());
        params.addBodyParameter("com_id",orderno);
        // Id 200 is used only by this method, and the same value is repeated in the conversionAnd
        // call below.
        Liblksjni.setBackMap(200,new UDPCallback() {
            // The caller's dialog is closed before parsing, then ReadyToPayResp gets type, orderno
            // and the listener.
            @Override
            public void success(String strparam) {
                if (dialog!=null) dialog.dismiss();
                try {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    XmlPullParser pullParser = factory.newPullParser();
                    StringReader sr = new StringReader(strparam);
                    pullParser.setInput(sr);
                    ReadyToPayResp resp = new ReadyToPayResp(type, orderno, listener);
                    resp.httpCallBack(pullParser);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            // On failure only the dialog and the toast respond; the listener is not called.
            @Override
            public void fail() {
                if (dialog!=null)dialog.dismiss();
                UIUtil.toastById(R.string.netexc2, Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params, 200,
                200, PhoneApplication.getInstance().getPay_host(), url, 1));
    }
}
