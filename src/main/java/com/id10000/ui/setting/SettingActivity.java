/*
 * Shows and edits the signed-in user's settings: notification toggles are read from and written
 * straight back to the default shared preferences, while the user's row is loaded from the local
 * database on a background task and then drives the avatar, nickname with growth icons, presence
 * marks and password-lock label. onCreate wires the views, then the listeners, then starts
 * GetDataTask and separately asks the server for the protect phone, whose result also lands in
 * preferences. Presence taps update the database and send a native request. Logout stops the
 * services and restarts at the login screen, and results from child screens rerun GetDataTask to
 * refresh the page.
 */
package com.id10000.ui.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.sqlvalue.UserSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.badger.ShortcutBadger;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.service.IDService;
import com.id10000.frame.service.IDService2;
import com.id10000.frame.service.LogService;
import com.id10000.frame.service.MediaService;
import com.id10000.frame.service.QueueService;
import com.id10000.http.ShortMsgHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 设置
 */
@SuppressLint("InflateParams")
public class SettingActivity extends BaseActivity {

    private ImageView headIV;
    private TextView nicknameTV;
    private LinearLayout nicknameLy;
    private LinearLayout logout_btnLy;
    private LinearLayout ll_debug;
    private FinalDb db;
    /**
     * Starts as the "userEntity" intent extra (possibly null) and is replaced by the database row
     * once GetDataTask finds one; the password-lock row and updateSettingPage both read it.
     */
    private UserEntity uEntity = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private SharedPreferences prefs;
    /**
     * Reassigned by every toggle listener just before its write, so no edit is shared between two
     * toggles.
     */
    private SharedPreferences.Editor editor;
    private CheckBox vibratorSV;
    private CheckBox voiceSV;
    private CheckBox onscreenSV;
    private CheckBox onscreen_tipSV;
    private CheckBox cb_nodisturb;
    private RelativeLayout onlineRy;
    private RelativeLayout hidelineRy;
    private ImageView onlineSelect;
    private ImageView hidelineSelect;
    private ImageView headstatusicon;
    /**
     * Holds 0 until updateSettingPage copies the stored status; onClick then sets it to 1 or 6 and
     * compares against it to ignore repeat taps on the current choice.
     */
    private int onlinestatus;
    private RelativeLayout rl_update_pwd;
    private RelativeLayout rl_protectPhone;
    private TextView tv_protectState;
    private String uid;
    private RelativeLayout rl_psw_lock;
    private TextView psw_lockState;

    /**
     * Taken from the "coid" intent extra, 0 when absent; only the value 10000 reveals the debug
     * row.
     */
    private long coid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These three assignments happen before super.onCreate, so they are already in place when
        // the base class's onCreate runs.
        coid = getIntent().getLongExtra("coid", 0);
        this.activity = SettingActivity.this;
        this.layoutId = R.layout.activity_setting;

        super.onCreate(savedInstanceState);
        db = FinalDb.create(this);
        // May be null; until GetDataTask finishes, the password-lock click decides its target from
        // this intent copy.
        uEntity = (UserEntity) getIntent().getSerializableExtra("userEntity");
        initView();
        initListener();
        // The argument "1" selects the user-loading branch in GetDataTask; any other value skips
        // the query and onPostExecute then does nothing.
        new GetDataTask().execute("1");
        // Runs independently of GetDataTask; its success handler refreshes the protect-phone label
        // on its own.
        getProtectPhone();
    }

    private void initView() {
        // top_leftLy, top_leftText and top_content are inherited fields, so super.onCreate must
        // already have set the layout.
        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(R.string.back);
        top_content.setText(R.string.tab_setting);
        headIV = (ImageView) findViewById(R.id.head);
        headstatusicon = (ImageView) findViewById(R.id.headstatusicon);
        nicknameTV = (TextView) findViewById(R.id.nickname);
        nicknameLy = (LinearLayout) findViewById(R.id.nicknameLy);
        logout_btnLy = (LinearLayout) findViewById(R.id.logout_btnLy);
        ll_debug = (LinearLayout) findViewById(R.id.ll_debug);

        onlineRy = (RelativeLayout) findViewById(R.id.onlineRy);
        hidelineRy = (RelativeLayout) findViewById(R.id.hidelineRy);
        onlineSelect = (ImageView) findViewById(R.id.onlineSelect);
        hidelineSelect = (ImageView) findViewById(R.id.hidelineSelect);

        vibratorSV = (CheckBox) findViewById(R.id.vibratorSV);
        voiceSV = (CheckBox) findViewById(R.id.voiceSV);
        onscreenSV = (CheckBox) findViewById(R.id.onscreenSV);
        onscreen_tipSV = (CheckBox) findViewById(R.id.onscreen_tipSV);
        cb_nodisturb = (CheckBox) findViewById(R.id.cb_nodisturb);
        rl_update_pwd = (RelativeLayout) findViewById(R.id.rl_update_pwd);
        rl_protectPhone = (RelativeLayout) findViewById(R.id.rl_protect_phone);
        tv_protectState = (TextView) findViewById(R.id.tv_protectState);
        rl_psw_lock = (RelativeLayout) findViewById(R.id.rl_psw_lock);
        psw_lockState = (TextView) findViewById(R.id.psw_lockState);

        // Defaults apply only when no value has been stored yet: the four notification toggles
        // default to on and do-not-disturb to off. The keys must match the ones the listeners in
        // initListener write.
        prefs = PreferenceManager.getDefaultSharedPreferences(PhoneApplication.getInstance());
        boolean canVibrator = prefs.getBoolean("canVibrator", true);
        boolean canVoice = prefs.getBoolean("canVoice", true);
        boolean canOnscreen = prefs.getBoolean("canOnscreen", true);
        boolean canOnscreen_tip = prefs.getBoolean("canOnscreen_tip", true);
        boolean isNodisturb = prefs.getBoolean("isNodisturb", false);
        // Checkbox states are set here, before initListener attaches listeners, so restoring them
        // does not trigger a write back to preferences.
        if (canVibrator) {
            vibratorSV.setChecked(true);
        } else {
            vibratorSV.setChecked(false);
        }
        if (canVoice) {
            voiceSV.setChecked(true);
        } else {
            voiceSV.setChecked(false);
        }
        if (canOnscreen) {
            onscreenSV.setChecked(true);
        } else {
            onscreenSV.setChecked(false);
        }
        if (canOnscreen_tip) {
            onscreen_tipSV.setChecked(true);
        } else {
            onscreen_tipSV.setChecked(false);
        }
        if (isNodisturb) {
            cb_nodisturb.setChecked(true);
        } else {
            cb_nodisturb.setChecked(false);
        }

        // Visibility is changed only for coid 10000; otherwise the row keeps whatever visibility
        // the layout gives it, and it stays hidden when the extra is missing and coid is 0.
        if(coid ==10000){
            ll_debug.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        // These four rows are routed to this activity's onClick; the password, protect-phone and
        // lock rows get their own listeners below.
        logout_btnLy.setOnClickListener(this);
        onlineRy.setOnClickListener(this);
        hidelineRy.setOnClickListener(this);
        ll_debug.setOnClickListener(this);
        ll_debug.setOnClickListener(this);
        vibratorSV.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle gets a fresh editor and commits synchronously, so the stored value
                // matches the checkbox before the handler returns.
                editor = prefs.edit();
                if (isChecked) {
                    editor.putBoolean("canVibrator", true);
                }else {
                    editor.putBoolean("canVibrator", false);
                }
                editor.commit();
            }
        });
        voiceSV.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor = prefs.edit();
                if (isChecked) {
                    editor.putBoolean("canVoice", true);
                }else {
                    editor.putBoolean("canVoice", false);
                }
                editor.commit();
            }
        });
        onscreenSV.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor = prefs.edit();
                if (isChecked) {
                    editor.putBoolean("canOnscreen", true);
                }else {
                    editor.putBoolean("canOnscreen", false);
                }
                editor.commit();
            }
        });
        onscreen_tipSV.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor = prefs.edit();
                if (isChecked) {
                    editor.putBoolean("canOnscreen_tip", true);
                }else {
                    editor.putBoolean("canOnscreen_tip", false);
                }
                editor.commit();
            }
        });
        cb_nodisturb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Do-not-disturb is stored under "isNodisturb", the same key initView reads with a
                // default of false.
                editor = prefs.edit();
                if (isChecked) {
                    editor.putBoolean("isNodisturb", true);
                } else {
                    editor.putBoolean("isNodisturb", false);
                }
                editor.commit();
            }
        });
        // 修改密码
        rl_update_pwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, SettingUpdatePwdActivity.class);
                // The uid handed on comes from StringUtils rather than from uEntity, so it is
                // available even before the user row loads.
                intent.putExtra("uid", StringUtils.getUid());
                startActivity(intent);
            }
        });

        // 手机保护
        rl_protectPhone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, AttachPhoneActivity.class);
                intent.putExtra("uid", StringUtils.getUid());
                // Request code 5; a RESULT_OK reply reloads the user row, and updateSettingPage
                // then rereads the protect-phone label from preferences.
                startActivityForResult(intent, 5);
            }
        });

        //密码锁
        rl_psw_lock.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // An existing lock string opens the lock screen; an absent or empty one opens the
                // choose screen for setting it up.
                if (uEntity != null && StringUtils.isNotEmpty(uEntity.getPswlock())) {
                    intent.setClass(SettingActivity.this, PswLockActivity.class);
                } else {
                    intent.setClass(SettingActivity.this, PswLockEditChooseActivity.class);
                }
                // Request code 4; onActivityResult reloads the user so the lock label reflects any
                // change.
                startActivityForResult(intent, 4);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // The top-left back row simply closes this screen.
            case R.id.top_leftLy:
                SettingActivity.this.finish();
                break;
            case R.id.onlineRy: {
                // A tap on the status that is already selected does nothing, so the database row
                // is not rewritten and the request is not resent.
                if (onlinestatus != 1) {
                    onlinestatus = 1;
                    headstatusicon.setImageResource(R.drawable.online);
                    onlineSelect.setVisibility(View.VISIBLE);
                    hidelineSelect.setVisibility(View.GONE);
                    // The new status is written to the local user row first, so the next
                    // GetDataTask load shows the same choice.
                    SqlInfo sqlInfo = new SqlInfo();
                    sqlInfo.setSql(UserSql.getInstance().updateOnlinestatus(StringUtils.getUid(), onlinestatus));
                    db.exeSqlInfo(sqlInfo);
                    String likestr = "1";
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(likestr).append(",");
                    // The payload is the status followed by a comma, here "1,"; the hidden branch
                    // below sends "6,".
                    Liblksjni.getInstance().lksudprequest(11011, buffer.toString());
                }
                break;
            }
            case R.id.hidelineRy: {
                if (onlinestatus != 6) {
                    // Status 6 is shown with the hidden icon and mark; updateSettingPage maps a
                    // stored 6 back to the same marks.
                    onlinestatus = 6;
                    headstatusicon.setImageResource(R.drawable.hideline);
                    onlineSelect.setVisibility(View.GONE);
                    hidelineSelect.setVisibility(View.VISIBLE);
                    SqlInfo sqlInfo = new SqlInfo();
                    sqlInfo.setSql(UserSql.getInstance().updateOnlinestatus(StringUtils.getUid(), onlinestatus));
                    db.exeSqlInfo(sqlInfo);
                    String likestr = "6";
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(likestr).append(",");
                    Liblksjni.getInstance().lksudprequest(11011, buffer.toString());
                }
                break;
            }
            case R.id.logout_btnLy: {
                //弹窗提示
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The dialog is built empty; the custom layout is attached only after show(), and
                // after that its window is centred and stretched to full width with height
                // wrapping the content.
                final AlertDialog dialog = builder.create();
                View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
                Button cancelBT = (Button) layout.findViewById(R.id.cancelBT);
                Button sureBT = (Button) layout.findViewById(R.id.sureBT);
                TextView message = (TextView) layout.findViewById(R.id.message);
                message.setText(R.string.logouttip);
                // Confirm dismisses first and then runs the whole logout in closeActivity; cancel
                // only dismisses.
                sureBT.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        closeActivity();
                    }
                });
                cancelBT.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Touches outside the dialog don't close it, but the back key still cancels it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                dialog.show();
                dialog.setContentView(layout);
                dialog.getWindow().setGravity(Gravity.CENTER);
                //控制dialog的宽
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                break;
            }
            case R.id.ll_debug: {
                // This case is reachable only when the debug row was made visible in initView.
                intent.setClass(this, SettingDebugActivity.class);
                startActivity(intent);
                break;
            }

        }
    }

    private void closeActivity() {
        Intent intent1 = new Intent();
        // The broadcast with type "0" goes out before exitApp and before the services stop, so
        // receivers hear of the logout first.
        intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
        intent1.putExtra("type", "0");
        sendBroadcast(intent1);
        PhoneApplication.getInstance().exitApp(true);
        //停止后台service
        stopService(new Intent(SettingActivity.this, LogService.class));
        stopService(new Intent(SettingActivity.this, IDService.class));
        stopService(new Intent(SettingActivity.this, MediaService.class));
        stopService(new Intent(SettingActivity.this, QueueService.class));
        stopService(new Intent(SettingActivity.this, IDService2.class));
        //清除角标数字
        try {
            // Badge errors are swallowed so that a launcher that rejects the call cannot interrupt
            // the logout.
            ShortcutBadger.setBadge(activity, 0);
        } catch (Exception e) {
        }
        // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required to
        // start the login screen from it.
        Intent intentLogin = new Intent(PhoneApplication.getInstance(), LoginActivity.class);
        intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb on; older devices rely on
        // FLAG_ACTIVITY_CLEAR_TOP alone to drop the old screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PhoneApplication.getInstance().startActivity(intentLogin);
        // The process is killed right after the login start is requested.
        android.os.Process.killProcess(android.os.Process.myPid());
        SettingActivity.this.finish();
    }

    /**
     * Loads the current user off the main thread and refreshes the page afterwards. doInBackground
     * writes uEntity on the worker thread and onPostExecute reads it on the main thread, after the
     * write has finished.
     */
    private class GetDataTask extends AsyncTask<String, Void, Object> {

        @Override
        protected Object doInBackground(String... params) {
            try {
                if ("1".equals(params[0])) {
                    // Matches rows whose uid equals the current uid; only the first row is used,
                    // and an empty or null result leaves the previous uEntity untouched.
                    List<UserEntity> list = db.findAllByWhere(UserEntity.class, "uid = '" + StringUtils.getUid() + "'");
                    if (list != null && list.size() > 0) {
                        uEntity = list.get(0);
                    }
                }
            } catch (Exception e) {
                // A failed query is only printed; the task still returns its argument, so the page
                // refreshes with whatever uEntity already held.
                e.printStackTrace();
            }
            // Returning the argument lets onPostExecute know which branch ran.
            return params[0];
        }

        @Override
        protected void onPostExecute(Object result) {
            if ("1".equals(result)) {
                updateSettingPage();
            }
            super.onPostExecute(result);
        }
    }

    private void getProtectPhone() {
        // Failure and network errors are ignored, so the label and the stored value stay as they
        // were.
        ShortMsgHttp.getInstance().getProtectPhone(StringUtils.getUid(),
                new ShortMsgHttp.OnGetProtectPhoneListener() {
                    @Override
                    public void onSuccess(String pro_phnone) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PhoneApplication
                                .getInstance());
                        // A null phone is stored as "" so that updateProtectPhone can tell
                        // "fetched, none bound" apart from "never fetched", which stays null.
                        prefs.edit().putString("protectPhone", pro_phnone == null ? "" : pro_phnone).commit();
                        updateProtectPhone();
                    }

                    @Override
                    public void onFailure(String errMsg) {

                    }

                    @Override
                    public void onNetError() {

                    }
                });
    }

    /**
     * Three outcomes from the stored "protectPhone" value: null (never fetched) gives an empty
     * label, "" gives "未绑定", and any other text gives "已绑定". For example, a server reply of null
     * is stored as "" and shows "未绑定".
     */
    private void updateProtectPhone() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PhoneApplication
                .getInstance());
        String protect_phone = prefs.getString("protectPhone", null);
        if (protect_phone == null) {
            tv_protectState.setText("");
        } else {
            // Reads the same key again; by this point the value is known to be non-null, so only
            // emptiness is tested.
            if (TextUtils.isEmpty(prefs.getString("protectPhone", null)))// 防空判断
            {
                tv_protectState.setText("未绑定");
            } else {
                tv_protectState.setText("已绑定");
            }
        }
    }

    /**
     * Does nothing while uEntity is null. Otherwise it fills the avatar, presence marks, nickname
     * line with growth icons and lock label, and finally rereads the protect-phone label.
     */
    private void updateSettingPage() {
        if (uEntity != null) {
            StringUtils.getIsNotUrl(uEntity.getHdurl(), uEntity.getHeader(), headIV, options, imageLoader);
            // The field takes the stored value as is. A stored 0 shows as online, but a later tap
            // on the online row still sends, because 0 is not 1.
            onlinestatus = uEntity.getOnlinestatus();
            if (onlinestatus == 6) {
                headstatusicon.setImageResource(R.drawable.hideline);
                hidelineSelect.setVisibility(View.VISIBLE);
                onlineSelect.setVisibility(View.GONE);
            } else if (onlinestatus == 1) {
                headstatusicon.setImageResource(R.drawable.online);
                hidelineSelect.setVisibility(View.GONE);
                onlineSelect.setVisibility(View.VISIBLE);
            } else {
                headstatusicon.setImageResource(R.drawable.online);
                hidelineSelect.setVisibility(View.GONE);
                onlineSelect.setVisibility(View.VISIBLE);
            }
            // An empty nickname falls back to showing the uid.
            if (StringUtils.isNotEmpty(uEntity.getNickname())) {
                nicknameTV.setText(uEntity.getNickname());
            } else {
                nicknameTV.setText(uEntity.getUid());
            }
            // The newline puts the growth icons on a second line below the name.
            nicknameTV.append("\n");
            SpannableStringBuilder spanString = new SpannableStringBuilder(nicknameTV.getText());
            ImageSpan imgSpan = null;

            // The array must hold at least four counts, one per icon tier. Each icon is a "#"
            // whose single character is covered by an ImageSpan, followed by a plain space as a
            // gap. For example, {2,1,0,0} appends "# # # " with the first two marks drawn as
            // tier-1 icons and the third as a tier-2 icon.
            int[] levels = StringUtils.getLevel(uEntity.getGrowth());
            if (levels[0] > 0) {
                for (int i = 0; i < levels[0]; i++) {
                    spanString.append("#");
                    imgSpan = new ImageSpan(activity, R.drawable.icon_growth1, ImageSpan.ALIGN_BOTTOM);
                    // The span covers only the "#" just appended, from length-1 to length, so the
                    // following space stays visible between icons.
                    spanString.setSpan(imgSpan, spanString.length() - 1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.append(" ");
                }
            }
            if (levels[1] > 0) {
                for (int i = 0; i < levels[1]; i++) {
                    spanString.append("#");
                    imgSpan = new ImageSpan(activity, R.drawable.icon_growth2, ImageSpan.ALIGN_BOTTOM);
                    spanString.setSpan(imgSpan, spanString.length() - 1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.append(" ");
                }
            }
            if (levels[2] > 0) {
                for (int i = 0; i < levels[2]; i++) {
                    spanString.append("#");
                    imgSpan = new ImageSpan(activity, R.drawable.icon_growth3, ImageSpan.ALIGN_BOTTOM);
                    spanString.setSpan(imgSpan, spanString.length() - 1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.append(" ");
                }
            }
            if (levels[3] > 0) {
                for (int i = 0; i < levels[3]; i++) {
                    spanString.append("#");
                    imgSpan = new ImageSpan(activity, R.drawable.icon_growth4, ImageSpan.ALIGN_BOTTOM);
                    spanString.setSpan(imgSpan, spanString.length() - 1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.append(" ");
                }
            }

            // Replacing the text with the builder keeps the name and newline already copied from
            // the view and adds the icon spans.
            nicknameTV.setText(spanString);
            // An empty lock string shows "未设置"; otherwise the ispswlock flag picks "已开启" or "未开启".
            if (uEntity != null && StringUtils.isNotEmpty(uEntity.getPswlock())) {
                if (uEntity.isIspswlock()) {
                    psw_lockState.setText("已开启");
                } else {
                    psw_lockState.setText("未开启");
                }
            } else {
                psw_lockState.setText("未设置");
            }
            updateProtectPhone();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes only this screen, with no result set for the caller.
        SettingActivity.this.finish();
    }

    @Override
    protected void leftClick() {
        SettingActivity.this.finish();
    }

    /**
     * For any request code from 1 to 6, a RESULT_OK reply starts a fresh GetDataTask so the page
     * shows the stored changes; cancelled replies and other codes are ignored. Codes 4 and 5 come
     * from the lock and protect-phone rows above.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    new GetDataTask().execute("1");
                }
                break;
            }
            case 2: {
                if (resultCode == RESULT_OK) {
                    new GetDataTask().execute("1");
                }
                break;
            }
            case 3: {
                if (resultCode == RESULT_OK) {
                    new GetDataTask().execute("1");
                }
                break;
            }
            case 4: {
                if (resultCode == RESULT_OK) {
                    new GetDataTask().execute("1");
                }
                break;
            }

            case 5: {
                if (resultCode == RESULT_OK) {
                    new GetDataTask().execute("1");
                }
                break;
            }
            case 6: {
                if (resultCode == RESULT_OK) {
                    new GetDataTask().execute("1");
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
