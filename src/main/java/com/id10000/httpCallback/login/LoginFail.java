/*
 * Handles a failed-login XML reply: it reads the err code and acts on it once, at the closing xml
 * tag. When a LoginActivity is present, codes 1001 to 1007 each show their own toast. Without one,
 * the same codes build a message, exit the app and relaunch LoginActivity with that message.
 * Unknown or empty codes go to getCofig, which advances a counter kept on PhoneApplication. Parser
 * exceptions are not caught here and reach the caller.
 */
package com.id10000.httpCallback.login;

import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.UserHttp;
import com.id10000.ui.LoginActivity;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoginFail {

    private String err;
    private FinalDb db;
    private String uid;
    private LoginActivity activity;

    public LoginFail(String uid, FinalDb db, LoginActivity activity) {
        this.uid = uid;
        this.db = db;
        this.activity = activity;
    }


    /**
     * Returns at the first closing xml tag; the err value read before it is the only input to the
     * decision.
     */
    public void httpCallBack(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser != null
                && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            String tempName = parser.getName();
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("err".equals(tempName)) {
                    err = parser.nextText();
                }
            }
            if (parser.getEventType() == XmlPullParser.END_TAG) {
                if ("xml".equals(tempName)) {
                    if (StringUtils.isNotEmpty(err)) {
                        // With an activity, every outcome is only a toast and the app keeps
                        // running.
                        if (activity != null) {
                            if ("1001".equals(err)) {
                                UIUtil.toastByText("帐号错误", Toast.LENGTH_SHORT);
                            } else if ("1002".equals(err)) {
                                UIUtil.toastByText("密码错误", Toast.LENGTH_SHORT);
                            } else if ("1003".equals(err)) {
                                UIUtil.toastByText("用户信息不存在", Toast.LENGTH_SHORT);
                            } else if ("1004".equals(err)) {
                                UIUtil.toastByText("登陆信息异常，需重新登录",
                                        Toast.LENGTH_SHORT);
                            } else if ("1005".equals(err)) {
                                UIUtil.toastByText("尚未登录", Toast.LENGTH_SHORT);
                            } else if ("1006".equals(err)) {
                                UIUtil.toastByText("禁用登录", Toast.LENGTH_SHORT);
                            } else if ("1007".equals(err)) {
                                UIUtil.toastByText("异设备登录", Toast.LENGTH_SHORT);
                            } else {
                                // An unknown code shows the generic login-exception string and
                                // also counts toward a config fetch.
                                UIUtil.toastById(R.string.loginexception, Toast.LENGTH_SHORT);
                                getCofig();
                            }
                        } else if (activity == null) {
                            // 如果activity为空弹出信息
                            String msg = "";
                            // Without an activity, codes 1001 to 1007 force a logout and relaunch.
                            // An unknown code leaves msg empty, so it only reaches getCofig and
                            // nothing is relaunched.
                            if ("1001".equals(err)) {
                                msg = "帐号错误,需重新登录";
                            } else if ("1002".equals(err)) {
                                msg = "密码错误,需重新登录";
                            } else if ("1003".equals(err)) {
                                msg = "用户信息不存在,需重新登录";
                            } else if ("1004".equals(err)) {
                                msg = "登录信息异常，需重新登录";
                            } else if ("1005".equals(err)) {
                                msg = "尚未登录,需重新登录";
                            } else if ("1006".equals(err)) {
                                msg = "禁用登录,需重新登录";
                            } else if ("1007".equals(err)) {
                                msg = "异设备登录,需重新登录";
                            } else {
                                getCofig();
                            }
                            if (StringUtils.isNotEmpty(msg)) {
                                // msg is reassigned above and so is not effectively final; this
                                // copy is what lets the anonymous Runnable capture it.
                                String finalmsg = msg;
                                PhoneApplication.getInstance().runOnUiThread(new Runnable() {

                                    public void run() {
                                        // Runs on the UI thread in this order: exitApp(true), then
                                        // a new LoginActivity intent with noflush, gotologin and
                                        // the tip text, then the current process is killed.
                                        PhoneApplication.getInstance().exitApp(true);
                                        Intent intentb = new Intent(PhoneApplication.getInstance(), LoginActivity.class);
                                        intentb.putExtra("noflush", true);
                                        intentb.putExtra("gotologin", true);
                                        intentb.putExtra("gotologintip", finalmsg);
                                        // 设置Activity的Flag
                                        intentb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // NEW_TASK is needed because the intent is started from
                                        // the application context, not from an activity.
                                        // CLEAR_TASK exists only from API level 11, so it is added
                                        // only there; CLEAR_TOP is added on every version.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            intentb.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        }
                                        intentb.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        PhoneApplication.getInstance().startActivity(intentb);
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                });
                            }
                        }
                    } else {
                        // An empty err is handled like an unknown code: a generic toast when an
                        // activity exists, and a getCofig call in every case.
                        if (activity != null) {
                            UIUtil.toastById(
                                    R.string.loginexception, Toast.LENGTH_SHORT);
                        }
                        getCofig();
                    }
                    return;
                }
            }
            parser.next();
        }
    }

    /**
     * Requests config on every fourth call. switchtime grows by one per call until it reads 3 or
     * more, then resets to 0 and getCfg is requested. Example: starting at 0, calls one to three
     * raise it to 3, and the fourth call fetches. The counter also resets when uid is empty or
     * there is no network, so that fetch is skipped, not retried.
     */
    public void getCofig() {
        if (PhoneApplication.getInstance().switchtime >= 3) {
            PhoneApplication.getInstance().switchtime = 0;
            if (StringUtils.isNotEmpty(uid) && UIUtil.checkNet()) {
                UserHttp.getInstance().getCfg(uid, db);
            }
        } else {
            PhoneApplication.getInstance().switchtime++;
        }
    }

}
