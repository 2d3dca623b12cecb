/*
 * Shows the login screen and sends the login request. onCreate reads intent extras, may show
 * notice dialogs, fills the account from the most recent saved user, and wires listeners that keep
 * the delete buttons, masked password and avatar in step with what is typed. login() checks the
 * input, picks the stored or the MD5-hashed password, records the phone-login preference and hands
 * off to UserHttp. The history popup, the keyboard helpers and the HTTP handler list share the
 * activity's fields, and public accessors expose those fields to other classes.
 */
package com.id10000.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.LoginAccountAdapter;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.sqlvalue.UserSql;
import com.id10000.frame.afinal.FinalActivity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.DeviceUuidFactory;
import com.id10000.frame.common.MD5;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.MyPopupWindow;
import com.id10000.frame.ui.RoundImageView;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.http.UserHttp;
import com.id10000.ui.findpw.FindPwActivity;
import com.id10000.ui.register.RegisterActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 登入
 */
public class LoginActivity extends FinalActivity implements View.OnClickListener {

    /**
     * Screen density and height in pixels, captured in onCreate and used to turn dp values into
     * pixels for the find-password row check.
     */
    private float density;
    private int heightPixels;
    private List<HttpHandler> httpHandlerList = new ArrayList<>();//http请求事件集合
    /**
     * passwordfromdb holds the saved password of the prefilled or chosen user, while the password
     * EditText only shows the "******" mask; login() sends this value when the mask is left
     * unchanged.
     */
    private TextView passwordfromdb, tv_register, tv_findpw;
    private RoundImageView headIV;
    private EditText loginAccountET, loginPasswordET;
    private ImageView loginAccountHeadIV, loginPasswordHeadIV, popAccountImageIV;
    private Button loginButtonBT;
    private RelativeLayout ry_findpw;
    private LinearLayout popAccountLy, delAccountLy, delPasswordLy, loginAccountLineLy;

    private MyPopupWindow popView;
    private LoginAccountAdapter adapter;
    private CheckBox isChecked;
    private FinalDb db;
    private UserEntity acc;
    protected DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Height of the account history popup in pixels, 194 dp scaled by density.
     */
    private int popHeight;
    /**
     * True while the account field has focus and text, so the delete button can be shown again
     * after the history popup closes.
     */
    private boolean accountFocus = false;
    private ListView listView;
    private ScrollView sl_center;
    /**
     * Saved users, newest login first; read in onCreate for avatar matching and read again when
     * the popup is built.
     */
    public List<UserEntity> ulist;
    /**
     * Online status sent with the login request; login() resets it to 1 unless it is 6, so only
     * status 6 carries over from the saved user.
     */
    public int login_state = 1;
    /**
     * Time of the last accepted login attempt in ms, used to ignore repeat attempts within one
     * second.
     */
    private long logintime = 0;
    /**
     * When the launching intent passes tag 1, login starts at the end of onCreate with the
     * prefilled values.
     */
    private int tag = 0;
    private String account;
    private String password;
    private String useragent; //用户浏览器ua
    /**
     * Intent extras kept for other classes through the accessors; filename and filesize are set
     * only through their setters.
     */
    private boolean redirect;
    private String text, filepath, imagepath,filename;
    private long filesize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Each "gotologin" extra with true shows a non-cancelable dialog with the given tip and
        // clears notifications 1 to 3 under the "id10000_notice" tag.
        UIUtil.updateTranslucentState(this, 0);
        //首先获取FinalDb对象
        db = FinalDb.create(LoginActivity.this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        heightPixels = dm.heightPixels;
        density = dm.density;

        final boolean gotologin = getIntent().getBooleanExtra(
                "gotologin", false);
        final String gotologintip = getIntent().getStringExtra("gotologintip");
        if (gotologin) {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            View view = LayoutInflater.from(this).inflate(
                    R.layout.dialog_alert, null);
            Button sureBT = (Button) view.findViewById(R.id.sureBT);
            TextView message = (TextView) view.findViewById(R.id.message);
            message.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            message.setText(gotologintip);
            sureBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            dialog.setContentView(view);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel("id10000_notice", 1);
            mNotificationManager.cancel("id10000_notice", 2);
            mNotificationManager.cancel("id10000_notice", 3);
        }

        // A separate dialog for the "clearLock" extra; if both extras are set, both dialogs are
        // created and shown.
        final boolean clearLock = getIntent()
                .getBooleanExtra("clearLock", false);
        if (clearLock) {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            View view = LayoutInflater.from(this).inflate(
                    R.layout.dialog_alert, null);
            Button sureBT = (Button) view.findViewById(R.id.sureBT);
            TextView message = (TextView) view.findViewById(R.id.message);
            message.setText("您的锁屏密码已经清除");
            sureBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            dialog.setContentView(view);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }

        // Converts 194 dp to pixels, e.g. density 2.0 gives 388 px.
        popHeight = (int) (194.0F * dm.density);
        redirect = getIntent().getBooleanExtra("redirect", false);
        text = getIntent().getStringExtra("text");
        imagepath = getIntent().getStringExtra("imagepath");
        filepath = getIntent().getStringExtra("filepath");
        // Avatar options: the default head shows while loading, for an empty URI and on failure,
        // with memory and disk caching.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_default)
                .showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // initView must run before the preference and prefill steps below, since they use its
        // views.
        initView();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(PhoneApplication.getInstance());
        // The checkbox defaults to checked when the preference has never been saved.
        isChecked.setChecked(prefs.getBoolean("isChecked", true));
        //查找上次登录用户
        List<UserEntity> list = db.findAllBySql(UserEntity.class, UserSql.getInstance().findLastUser());
        if (list != null && list.size() > 0) {
            acc = list.get(0);
        }
        //自动填写上一次登录用户账号
        if (acc != null) {
            login_state = acc.getOnlinestatus();
            if (!TextUtils.isEmpty(acc.getTel()) && !"0".equals(acc.getTel())) {
                if (acc.isPhoneLogin()) {
                    loginAccountET.setText(acc.getTel());
                } else {
                    loginAccountET.setText(acc.getUid());
                }
            } else {
                loginAccountET.setText(acc.getUid());
            }
            // The mask is shown only when a password is stored; the stored value itself goes into
            // passwordfromdb.
            if (StringUtils.isNotEmpty(acc.getPassword())) {
                loginPasswordET.setText("******");
            }
            passwordfromdb.setText(acc.getPassword());
            imageLoader.displayImage(StringUtils.getIsNotUrl2(acc.getHdurl(), acc.getHeader()), headIV,
                    options);//设置头像
        } else {
            headIV.setImageResource(R.drawable.head_default);
        }
        ulist = db.findAllByWhere(UserEntity.class, null, "logintime desc");
        // A throwaway WebView is built only to read the default browser user agent, which login()
        // later sends.
        WebView webview = new WebView(this);
        WebSettings ws = webview.getSettings();
        useragent = ws.getUserAgentString();
        //各个控件的监听事件
        //账号输入框焦点获取失去监听事件，获得焦点时如果账号不为空则显示删除按钮，失去焦点时立即隐藏删除按钮
        loginAccountET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                // The delete button shows only while the field is focused and non-empty; it is
                // hidden on focus loss or when the field is empty.
                if (arg1 && StringUtils.isNotEmpty(loginAccountET.getText().toString())) {
                    accountFocus = true;
                    delAccountLy.setVisibility(View.VISIBLE);
                } else {
                    accountFocus = false;
                    delAccountLy.setVisibility(View.INVISIBLE);
                }
            }
        });
        //密码输入框焦点获取失去监听事件，获得焦点时如果密码不为空则显示删除按钮，失去焦点时立即隐藏删除按钮
        loginPasswordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1 && StringUtils.isNotEmpty(loginPasswordET.getText().toString())) {
                    delPasswordLy.setVisibility(View.VISIBLE);
                } else {
                    delPasswordLy.setVisibility(View.INVISIBLE);
                }
            }
        });
        //账号输入框输入变化事件监听，文字变化时设置删除按钮显示并且判断是否需要改变密码
        loginAccountET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                try {
                    // Runs after every edit, including setText calls from other handlers, e.g.
                    // clearing the account through the delete button.
                    if (loginAccountET.isFocused() && StringUtils.isNotEmpty(loginAccountET.getText().toString())) {
                        delAccountLy.setVisibility(View.VISIBLE);
                    } else {
                        delAccountLy.setVisibility(View.INVISIBLE);
                    }
                    // The mask returns only when the typed text equals the prefilled user's uid or
                    // tel and that user has a stored password; any other text clears the password
                    // field, which in turn fires the password watcher.
                    if (acc != null && arg0 != null && StringUtils.isNotEmpty(arg0.toString())) {
                        if ((acc.getUid().equals(arg0.toString()) || arg0.toString().equals(acc.getTel()))
                                && StringUtils.isNotEmpty(acc.getPassword())) {//如果输入账号对应的密码存在则显示"******",否则显示"",实际需要显示的密码数据在实例值passwordfromdb中
                            loginPasswordET.setText("******");
                        } else {
                            loginPasswordET.setText("");
                        }
                    } else {
                        loginPasswordET.setText("");
                    }
                    // Looks for the first saved user whose uid or tel matches the text and shows
                    // their avatar; with no match, the default head is shown.
                    boolean find = false;
                    if (ulist != null && ulist.size() > 0) {
                        for (UserEntity u : ulist) {
                            if (arg0 != null && StringUtils.isNotEmpty(arg0.toString())
                                    && (u.getUid().equals(arg0.toString()) || arg0.toString()
                                    .equals(u.getTel()))) {//设置头像
                                find = true;
                                imageLoader.displayImage(StringUtils.getIsNotUrl2(u.getHdurl(), u.getHeader()),
                                        headIV, options);
                                break;
                            }
                        }
                    }
                    if (!find) {
                        headIV.setImageResource(R.drawable.head_default);
                    }
                } catch (Exception e) {

                }

            }
        });
        //密码输入框输入变化事件监听，文字变化时设置删除按钮显示
        loginPasswordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Same show or hide rule as the focus listener, applied on each password edit.
                if (loginPasswordET.isFocused() && StringUtils.isNotEmpty(loginPasswordET.getText().toString())) {
                    delPasswordLy.setVisibility(View.VISIBLE);
                } else {
                    delPasswordLy.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        //账号输入框触摸事件监听，点击时将scrollview滚动到底部
        loginAccountET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeScrollView();
                // Returning false lets the EditText handle the touch as usual, so focus and cursor
                // still work.
                return false;
            }
        });
        //密码输入框触摸事件监听，点击时将scrollview滚动到底部
        loginPasswordET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeScrollView();
                return false;
            }
        });
        //注册点击事件监听，跳转注册页面,注册成功后设置账号为注册的账号
        tv_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(LoginActivity.this,
                        RegisterActivity.class);
                intent.putExtra("leftText", R.string.back);
                // Request code 1 is the one onActivityResult handles to fill in the newly
                // registered uid.
                startActivityForResult(intent, 1);
            }
        });

        tv_findpw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(LoginActivity.this, FindPwActivity.class));
            }
        });

        // Runs on every layout pass and hides the find-password row when its top sits above the
        // screen height minus 150 dp, e.g. 1920 px at density 3 gives 1470. The visibility checks
        // avoid setting a value that is already set.
        ry_findpw.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int[] l = {0, 0};
                        ry_findpw.getLocationInWindow(l);
                        if (l[1] < heightPixels - 150 * density) {
                            if (ry_findpw.getVisibility() == View.VISIBLE) {
                                ry_findpw.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (ry_findpw.getVisibility() != View.VISIBLE) {
                                ry_findpw.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

        loginAccountHeadIV.setOnClickListener(this);
        loginPasswordHeadIV.setOnClickListener(this);
        popAccountLy.setOnClickListener(this);
        delAccountLy.setOnClickListener(this);
        delPasswordLy.setOnClickListener(this);
        loginButtonBT.setOnClickListener(this);
        tag = getIntent().getIntExtra("tag", 0);
        // Starts login only after every view, listener and prefill is in place.
        if (tag == 1) {
            login();
        }
    }

    private void initView() {
        passwordfromdb = (TextView) findViewById(R.id.passwordfromdb);
        headIV = (RoundImageView) findViewById(R.id.head);
        loginAccountHeadIV = (ImageView) findViewById(R.id.loginAccountHead);
        loginPasswordHeadIV = (ImageView) findViewById(R.id.loginPasswordHead);
        loginAccountET = (EditText) findViewById(R.id.loginAccount);
        loginPasswordET = (EditText) findViewById(R.id.loginPassword);
        loginButtonBT = (Button) findViewById(R.id.loginButton);
        popAccountLy = (LinearLayout) findViewById(R.id.popAccountLy);
        popAccountImageIV = (ImageView) findViewById(R.id.popAccountImage);
        delAccountLy = (LinearLayout) findViewById(R.id.delAccountLy);
        delPasswordLy = (LinearLayout) findViewById(R.id.delPasswordLy);
        loginAccountLineLy = (LinearLayout) findViewById(R.id.loginAccountLine);
        sl_center = (ScrollView) findViewById(R.id.sl_center);
        isChecked = (CheckBox) findViewById(R.id.isChecked);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_findpw = (TextView) findViewById(R.id.tv_findpw) ;
        ry_findpw = (RelativeLayout) findViewById(R.id.ry_findpw);
        tv_register.setText(R.string.register);
    }

    /**
     * The empty Handler is used only for postDelayed; it is created with the activity, so its
     * runnables run on the UI thread.
     */
    Handler h = new Handler() {
        public void handleMessage(Message message) {
        }
    };

    /**
     * Scrolls to the bottom 300 ms after the touch, using the layout as it stands at that time;
     * ScrollView clamps the offset to its content range.
     */
    private void changeScrollView() {
        h.postDelayed(new Runnable() {
            public void run() {
                sl_center.scrollTo(0, sl_center.getHeight());
            }
        }, 300);
    }

    /**
     * Reloads the saved users and builds the popup only when at least one exists, so popView stays
     * null otherwise. Its width comes from the account row's current width, so the row must
     * already be laid out.
     */
    private void initPopView() {
        ulist = db.findAllByWhere(UserEntity.class, null, "logintime desc");
        if (ulist != null && ulist.size() > 0) {
            listView = new ListView(this);
            adapter = new LoginAccountAdapter(ulist, this, db, options);
            listView.setAdapter(adapter);
            listView.setDividerHeight(0);
            popView = new MyPopupWindow(listView, loginAccountLineLy.getWidth(),
                    popHeight, true, popAccountImageIV,
                    R.drawable.login_input_up2, R.drawable.login_input_down2);
            popView.setFocusable(true);
            popView.setTouchable(true);
            popView.setOutsideTouchable(true);
            popView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.login_input_list_btn));
            popView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Brings back the delete button that was hidden when the popup opened, but
                    // only if the account field still qualifies for it.
                    if (accountFocus) {
                        delAccountLy.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Ignores calls within one second of the last accepted attempt, e.g. a tap at 5600 ms after
     * one at 5000 ms returns at once. Failed checks below return before logintime is set, so they
     * do not start this window.
     */
    private void login() {
        if ((System.currentTimeMillis() - logintime) < 1000) {
            return;
        }
        if (!checkNet()) {
            UIUtil.toastById(R.string.NET_EXCEPTION, Toast.LENGTH_SHORT);
            return;
        }
        account = loginAccountET.getText().toString();
        password = loginPasswordET.getText().toString();
        // The stored password is sent as is only when the field still shows the exact mask and a
        // stored value exists; any other text, including typed asterisks with nothing stored, is
        // MD5-hashed.
        if ("******".equals(password) && StringUtils.isNotEmpty(passwordfromdb.getText().toString())) {
            password = passwordfromdb.getText().toString();
        } else {
            password = MD5.GetMD5Code(password);
        }
        if (!StringUtils.isNotEmpty(account)) {
            UIUtil.toastById(this, R.string.login_account_hint, Toast.LENGTH_SHORT);
            return;
        }
        // The account must be all digits and 5 to 11 characters long, e.g. "1234" fails and an
        // 11-digit number passes.
        if (!StringUtils.isNumeric(account)) {
            UIUtil.toastById(this, R.string.login_account_num, Toast.LENGTH_SHORT);
            return;
        }
        if (!(account.length() >= 5 && account.length() <= 11)) {
            UIUtil.toastById(this, R.string.login_account_limit,
                    Toast.LENGTH_SHORT);
            return;
        }
        // Checks the raw field text, not password, which by this point holds the stored or hashed
        // value.
        if (!StringUtils.isNotEmpty(loginPasswordET.getText().toString())) {
            UIUtil.toastById(this, R.string.login_password_hint,
                    Toast.LENGTH_SHORT);
            return;
        }
        // The device UUID is passed to the login call as its mac argument.
        DeviceUuidFactory uuidF = new DeviceUuidFactory(LoginActivity.this);
        String mac = uuidF.getDeviceUuid();
        if (login_state != 6) {
            login_state = 1;
        }
        useragent = StringUtils.getUseragent(useragent, account);
        logintime = System.currentTimeMillis();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(PhoneApplication.getInstance());
        // An 11-digit account is saved as a phone login, any shorter one as a uid login; this is
        // the length limit checked above.
        if (account.length() == 11) {
            prefs.edit().putBoolean("phoneLogin", true).commit();
        } else {
            prefs.edit().putBoolean("phoneLogin", false).commit();
        }
        // Sends the login through UserHttp with the validated account, chosen password, state,
        // device id and user agent; the result is not handled here.
        UserHttp.getInstance().login2(account, password, login_state, mac, useragent, 63, db, this, null, 0, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing the account also clears the password and resets the avatar; the account
            // watcher fires on this setText as well.
            case R.id.delAccountLy:
                loginAccountET.setText("");
                loginPasswordET.setText("");
                headIV.setImageResource(R.drawable.head_default);
                break;
            case R.id.loginAccountHead:
                loginAccountET.requestFocus();
                loginAccountET
                        .setSelection(loginAccountET.getText().length());
                break;
            // Hides the keyboard, then waits 50 ms before toggling the popup. The popup is built
            // once and reused, so it lists the users loaded on first open.
            case R.id.popAccountLy:
                hideSystemKeyBoard();
                PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                if (popView == null) {
                                    initPopView();
                                }
                                if (popView != null) {
                                    if (!popView.isShowing()) {
                                        popView.showAsDropDown(loginAccountLineLy);
                                        // The delete button is hidden while the popup covers the
                                        // account row.
                                        delAccountLy.setVisibility(View.INVISIBLE);
                                    } else {
                                        popView.dismiss();
                                        if (accountFocus) {
                                            delAccountLy.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        },
                        50);
                break;
            case R.id.loginPasswordHead:
                loginPasswordET.requestFocus();
                loginPasswordET.setSelection(loginPasswordET.getText()
                        .length());
                break;
            case R.id.delPasswordLy:
                loginPasswordET.setText("");
                break;
            case R.id.loginButton:
                login();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels pending requests whenever the screen leaves the foreground.
        stopHttpHandler();
    }

    @Override
    protected void onResume() {
        // Cancels leftover requests and clears notifications 1 to 3 each time the screen returns.
        stopHttpHandler();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel("id10000_notice", 1);
        mNotificationManager.cancel("id10000_notice", 2);
        mNotificationManager.cancel("id10000_notice", 3);
        super.onResume();
    }

    /**
     * Lets other classes register requests so they can be cancelled together.
     */
    public void addHttpHandler(HttpHandler httpHandler) {
        httpHandlerList.add(httpHandler);
    }

    /**
     * Cancels each handler that is not already cancelled and removes every entry, leaving the list
     * empty.
     */
    public void stopHttpHandler() {
        Iterator<HttpHandler> iterator = httpHandlerList.iterator();
        while (iterator.hasNext()) {
            HttpHandler<String> httpHandler = iterator.next();
            if (!httpHandler.isCancelled()) {
                httpHandler.cancel();
            }
            iterator.remove();
        }
    }

    @Override
    public void onBackPressed() {
        // Ends the whole process after finishing, not just this activity.
        finish();
        System.exit(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked; the event is passed on in every case, so taps still reach
        // their views.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(event)) {
                hideSystemKeyBoard();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Builds one rectangle from the account field's top-left corner to the password field's
     * bottom, using the password field's width. For example, the account field at (40,600), the
     * password field at y 760 with height 120 and width 1000 give x 40 to 1040 and y 600 to 880. A
     * touch at (500,700) returns false; edge points count as outside.
     */
    private boolean isShouldHideInput(MotionEvent event) {
        int[] leftTop = {0, 0};
        int[] leftTop2 = {0, 0};
        loginAccountET.getLocationInWindow(leftTop);
        loginPasswordET.getLocationInWindow(leftTop2);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = leftTop2[1] + loginPasswordET.getHeight();
        int right = left + loginPasswordET.getWidth();
        if (event.getX() > left && event.getX() < right
                && event.getY() > top && event.getY() < bottom) {
            return false;
        } else {
            return true;
        }
    }

    public void hideSystemKeyBoard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus or the focused view has no window token.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 判断网络连接是否正常
     */
    private boolean checkNet() {
        // Returns false when there is no active network or it is not available or not connected,
        // and on any exception; it returns true when no ConnectivityManager is available.
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni == null || !ni.isAvailable())
                    return false;
                if (!ni.isConnected())
                    return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // After a successful registration, shows the new uid and clears both the password
                // field and the stored password, so the mask cannot send an old user's password.
                if (resultCode == Activity.RESULT_OK) {
                    String uid = data.getStringExtra("uid");
                    loginAccountET.setText(uid);
                    loginPasswordET.setText("");
                    passwordfromdb.setText("");
                    headIV.setImageResource(R.drawable.head_default);
                }
                break;
            default:
                break;
        }
    }


    /**
     * These accessors let other classes read or replace the views and state; replacing a view here
     * does not move the listeners set in onCreate onto the new one.
     */
    public LinearLayout getLoginAccountLineLy() {
        return loginAccountLineLy;
    }

    public void setLoginAccountLineLy(LinearLayout loginAccountLineLy) {
        this.loginAccountLineLy = loginAccountLineLy;
    }

    public MyPopupWindow getPopView() {
        return popView;
    }

    public void setPopView(MyPopupWindow popView) {
        this.popView = popView;
    }

    public EditText getLoginAccountET() {
        return loginAccountET;
    }

    public void setLoginAccountET(EditText loginAccountET) {
        this.loginAccountET = loginAccountET;
    }

    public EditText getLoginPasswordET() {
        return loginPasswordET;
    }

    public void setLoginPasswordET(EditText loginPasswordET) {
        this.loginPasswordET = loginPasswordET;
    }

    public ImageView getHeadIV() {
        return headIV;
    }

    public void setHeadIV(RoundImageView headIV) {
        this.headIV = headIV;
    }

    public TextView getPasswordfromdb() {
        return passwordfromdb;
    }

    public void setPasswordfromdb(TextView passwordfromdb) {
        this.passwordfromdb = passwordfromdb;
    }

    public UserEntity getAcc() {
        return acc;
    }

    public void setAcc(UserEntity acc) {
        this.acc = acc;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public void setRedirect(boolean redirect) {
        this.redirect = redirect;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }
}
