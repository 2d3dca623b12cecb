/*
 * Sends address-book backup and restore requests for one user and hands each XML reply to a
 * response handler tied to a BackupAndRecoveryActivity. Backup posts every contact as parallel
 * array fields, and restore issues a GET carrying only the uid. On success, both build an
 * XmlPullParser over the reply text and pass it to BackupResp or RecoveryResp. On an HTTP failure
 * or a thrown parse or handler error, the activity is dismissed with code 3 and a failure toast is
 * shown. One shared instance is reached through getInstance.
 */
package com.id10000.http;

import android.util.Log;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.httpCallback.BackupResp;
import com.id10000.httpCallback.RecoveryResp;
import com.id10000.ui.backup.BackupAndRecoveryActivity;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 该类进行网络请求
 */
public class BackupRecoveryHttp {

    /**
     * Holds the shared instance; it stays null until getInstance is first called.
     */
    public static BackupRecoveryHttp backupRecoveryHttp;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BackupRecoveryHttp getInstance() {
        if (null == backupRecoveryHttp) {
            backupRecoveryHttp = new BackupRecoveryHttp();
        }
        return backupRecoveryHttp;
    }

    /**
     * 备份通讯录
     */
    public void bakAddressBook(String uid, String[] name, String[] addr, String[] company, String[] tels, String[] email,
                               String[] remark, String[] group_name, String[] birthday, String[] home_addr,
                               final BackupAndRecoveryActivity activity) {
        // The shared request fields are added to the body before uid and the contact arrays, so
        // they precede them in the post.
        String url = URI.getRequestUrl(URI.Address.BAKADDRESSBOOK);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);//共通
        params.addBodyParameter("uid", uid);
        String uname;
        String uaddr;
        String ucompany;
        String utels;
        String uemail;
        String ubirthday;
        String uremark;
        String ugroup_name;
        String uhome_addr;
        // Loops over name.length, so every other array must hold at least that many elements or
        // indexing throws; an empty name array posts only uid and the shared fields.
        for (int i = 0; i < name.length; i++) {
            // Each field resets to "" so a null entry is posted as an empty value rather than
            // carrying over the previous contact's value.
            uname = "";
            if (name[i] != null) {
                uname = name[i];
            }

            uaddr = "";
            if (addr[i] != null) {
                uaddr = addr[i];
            }

            ucompany = "";
            if (company[i] != null) {
                ucompany = company[i];
            }

            utels = "";
            if (tels[i] != null) {
                utels = tels[i];
            }

            uemail = "";
            if (email[i] != null) {
                uemail = email[i];
            }

            ubirthday = "";
            if (birthday[i] != null) {
                ubirthday = birthday[i];
            }

            uremark = "";
            if (remark[i] != null) {
                uremark = remark[i];
            }

            ugroup_name = "";
            if (group_name[i] != null) {
                ugroup_name = group_name[i];
            }

            uhome_addr = "";
            if (home_addr[i] != null) {
                uhome_addr = home_addr[i];
            }

            // Appending one value per "[]" key for each contact keeps the nine lists aligned by
            // position, so the server can match the i-th name with the i-th addr, tels and so on.
            params.addBodyParameter("name[]", uname);
            params.addBodyParameter("addr[]", uaddr);
            params.addBodyParameter("company[]", ucompany);
            // Phone text has all spaces stripped, e.g. "12 34" is posted as "1234".
            params.addBodyParameter("tels[]", utels.replaceAll(" ", ""));
            params.addBodyParameter("email[]", uemail);
            params.addBodyParameter("birthday[]", ubirthday);
            params.addBodyParameter("remark[]", uremark);
            params.addBodyParameter("group_name[]", ugroup_name);
            params.addBodyParameter("home_addr[]", uhome_addr);
        }

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("back", responseInfo.result);
                // Starts at 1 and becomes 3 only if parsing or BackupResp throws; dismiss receives
                // this value.
                int code = 1;
                try {
                    XmlPullParserFactory fac = XmlPullParserFactory.newInstance();
                    XmlPullParser mXmlParser = fac.newPullParser();
                    mXmlParser.setInput(new StringReader(responseInfo.result));

                    // BackupResp reads the parsed reply and gets the activity so it can act on it.
                    BackupResp resp = new BackupResp(activity);
                    resp.httpCallBack(mXmlParser);

                } catch (Exception e) {
                    e.printStackTrace();
                    code = 3;
                } finally {
                    // Kept in finally so a dismiss is always posted to the UI thread; code 3 with a
                    // toast when creating the parser or handling the response throws.
                    final int dismissCode = code;
                    PhoneApplication.getInstance().runOnUiThread(new Runnable() {
                        public void run() {
                            activity.dismiss(dismissCode);
                            if (dismissCode == 3) {
                                UIUtil.toastById(activity, R.string.backup_no, Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network or HTTP errors skip parsing entirely and use the same failure code 3 and
                // toast as a parse error.
                activity.dismiss(3);
                UIUtil.toastById(activity, R.string.backup_no, Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * 恢复通讯录
     */
    public void getAddressBook(String uid, final BackupAndRecoveryActivity activity) {
        String url = URI.getRequestUrl(URI.Address.GETADDRESSBOOK);
        RequestParams params = new RequestParams();
        // Shared fields are added by setCommonParam2 rather than the POST variant used for backup,
        // since this request is a GET.
        ParamCommon.getInstance().setCommonParam2(params);//共通
        // uid goes in the query string because GET sends no form body.
        params.addQueryStringParameter("uid", uid);

        HttpUtils http = new HttpUtils();
        // Sets this client's cache expiry to 60 × 1000 = 60,000 ms, so repeating the same GET
        // within one minute may be answered from cache.
        http.configCurrentHttpCacheExpiry(60 * 1000);
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // Unlike backup, this does not call dismiss when done; a parse error dismisses
                // with code 3 and shows a toast.
                try {
                    XmlPullParserFactory fac = XmlPullParserFactory.newInstance();
                    XmlPullParser mXmlParser = fac.newPullParser();
                    mXmlParser.setInput(new StringReader(responseInfo.result));

                    // RecoveryResp receives the activity and is left to apply the restored data
                    // and finish the dialog.
                    RecoveryResp resp = new RecoveryResp(activity);
                    resp.httpCallBack(mXmlParser);

                } catch (Exception e) {
                    e.printStackTrace();
                    // The dismiss and toast are posted to the UI thread because they touch the
                    // activity's views.
                    PhoneApplication.getInstance().runOnUiThread(new Runnable() {
                        public void run() {
                            activity.dismiss(3);
                            UIUtil.toastById(activity, R.string.recovery_no, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A request failure ends the restore with code 3 and the recovery_no message,
                // mirroring the backup path.
                activity.dismiss(3);
                UIUtil.toastById(activity, R.string.recovery_no, Toast.LENGTH_SHORT);
            }
        });
    }

}
