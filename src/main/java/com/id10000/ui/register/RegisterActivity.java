/*
 * Runs a two-step phone sign-up screen: a phone number is first confirmed with a four-digit code,
 * then a nickname, password, gender and optional avatar are collected and sent to the server.
 * StateVerify drives the first step and StateRegist the second; both are inner classes that share
 * the activity's views, its SMS receiver and the stateRegist reference that onActivityResult needs
 * to deliver avatar images. The code is generated on the device, passed to the server with the
 * phone number as a text-message or voice-call request, and compared locally with what the user
 * typed. A match either binds the phone (bindPhone mode) or switches to the registration form,
 * whose success saves the user locally and opens LoginActivity. Avatar images go from camera or
 * gallery through an optional rotation fix that overwrites the file, then cropping, then upload
 * ahead of registration.
 */
package com.id10000.ui.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.badger.ShortcutBadger;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.DecodeUtils;
import com.id10000.frame.common.ExifUtils;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.MD5;
import com.id10000.frame.common.SIMCardInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.photo.PhotoUtils;
import com.id10000.frame.service.IDService;
import com.id10000.frame.service.IDService2;
import com.id10000.frame.service.LogService;
import com.id10000.frame.service.MediaService;
import com.id10000.frame.service.QueueService;
import com.id10000.frame.urlconnection.UrlConnectionUtil;
import com.id10000.frame.urlconnection.listener.FileUploadListener;
import com.id10000.http.RegisterHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
    /**
     * Containers for the two steps; exactly one is visible at a time, toggled by StateVerify.show
     * and StateRegist.show.
     */
    private LinearLayout ll_stateVerify, ll_stateRegist;
    private StateVerify stateVerify;
    /**
     * Null until the register button is pressed in the verification step; onActivityResult ignores
     * every result while it is null.
     */
    private StateRegist stateRegist;
    /**
     * Registered in StateVerify.show and unregistered in StateRegist.show or onDestroy, whichever
     * comes first.
     */
    private SMSBroadcastReceiver smsBroadcastReceiver;
    /**
     * Looked up only by the StateRegist constructor; onActivityResult makes it visible whenever a
     * result arrives.
     */
    private ImageView iv_layer;
    /**
     * Screen size in pixels, used as the bounds when a rotated photo is decoded again before
     * cropping.
     */
    private int widthPixels;
    private int heightPixels;
    /**
     * Both come from the launching intent in init: bindPhone changes the title, the register
     * button text and what a code match does; isClose makes back and the title button ask for
     * confirmation instead of just finishing.
     */
    private boolean bindPhone, isClose;
    /**
     * Kept as a field so the anonymous listeners built in getBuilder can dismiss the same dialog
     * they belong to.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activity and layoutId are assigned before super.onCreate; the title views used below
        // (top_leftLy, top_content) are not declared in this class.
        activity = this;
        layoutId = R.layout.activity_register;
        super.onCreate(savedInstanceState);
        // init must run before the bindPhone check just below, since that flag picks the title
        // text.
        init();
        widthPixels = getResources().getDisplayMetrics().widthPixels;
        heightPixels = getResources().getDisplayMetrics().heightPixels;
        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(R.string.back);
        if (bindPhone) {
            top_content.setText(R.string.phone_verification);
        } else {
            top_content.setText(R.string.register);
        }
        ll_stateVerify = (LinearLayout) findViewById(R.id.ll_stateVerify);
        ll_stateRegist = (LinearLayout) findViewById(R.id.ll_stateRegist);
        stateVerify = new StateVerify();
        // The verification step is always shown first; the registration step exists only after a
        // code has matched.
        stateVerify.show();
    }

    private void init() {
        // Both extras default to false, so a plain launch registers a new account and back simply
        // closes the screen.
        bindPhone = getIntent().getBooleanExtra("bindPhone", false);
        isClose = getIntent().getBooleanExtra("isClose", false);
    }

    @Override
    protected void onDestroy() {
        // The try is needed because unregisterReceiver throws when the receiver was never
        // registered or was already removed by StateRegist.show.
        super.onDestroy();
        try {
            unregisterReceiver(smsBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    public void hideSystemKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no focused view, or one not attached to a window, there is no token to hide the
        // keyboard for, so nothing is done.
        if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every finger-down anywhere on the screen hides the soft keyboard first; the event is
        // then passed on unchanged, so taps still reach their views.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hideSystemKeyBoard();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Handles three request codes: 0 for an image chosen from a gallery, 1 for a camera shot
     * written to stateRegist.mTakePicturePath, and 2 for a cropped image whose file path comes
     * back in the "path" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored until the registration step has been built, because every branch
        // writes into stateRegist or its views.
        if (stateRegist == null || iv_layer == null) {
            return;
        }
        // The overlay is made visible before the request code is checked, so it also appears when
        // the picker or camera was cancelled.
        iv_layer.setVisibility(View.VISIBLE);
        switch (requestCode) {
            case 0:
                if (null == data) {
                    return;
                }
                if (resultCode == Activity.RESULT_OK && null != data.getData()) {
                    if (!FileUtils.isSdcardExist()) {
                        UIUtil.toastById(activity, R.string.sdno, Toast.LENGTH_SHORT);
                        return;
                    }
                    Uri uri1 = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // Asks the media provider for the file path of the chosen content URI; a null
                    // cursor falls to the else branch, which reads the path straight from the
                    // intent data.
                    Cursor cursor1 = managedQuery(uri1, proj, null, null, null);
                    if (cursor1 != null) {
                        //获得用户选择的图片路径所在的列
                        int column_index = cursor1.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        //将光标移至开头 ，这个很重要，不小心很容易引起越界
                        if (cursor1.getCount() > 0 && cursor1.moveToFirst()) {
                            //最后根据索引值获取图片路径
                            String path1 = cursor1.getString(column_index);
                            // A failure while reading EXIF or rewriting the file is swallowed, so
                            // cropping still goes ahead on the unchanged original.
                            try {
                                // 图片有旋转角度时，按屏幕大小重新解码并覆盖原文件
                                File myCaptureFile = new File(path1);
                                uri1 = Uri.parse(path1);
                                int degree = ExifUtils.getExifOrientation(path1);
                                // Only a positive EXIF rotation triggers the rewrite: the image is
                                // decoded again within widthPixels by heightPixels and saved as
                                // PNG over the same path, so the cropper receives the decoded
                                // result.
                                if (degree > 0) {
                                    Bitmap cbitmap = DecodeUtils.decode(this, uri1, widthPixels, heightPixels);
                                    if (cbitmap != null) {
                                        FileOutputStream fos = new FileOutputStream(myCaptureFile);
                                        try {
                                            // For PNG the quality argument 100 is ignored, since
                                            // the format is lossless.
                                            cbitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                        } finally {
                                            fos.close();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                            //下面就是裁剪工具类了
                            PhotoUtils.cropPhoto(this, this, path1);
                        }
                    } else { //查询不到时直接使用data中的路径
                        String path1 = data.getDataString().replace("file://", "");
                        try {
                            // 图片有旋转角度时，按屏幕大小重新解码并覆盖原文件
                            File myCaptureFile = new File(path1);
                            uri1 = Uri.parse(path1);
                            int degree = ExifUtils.getExifOrientation(path1);
                            if (degree > 0) {
                                Bitmap cbitmap = DecodeUtils.decode(this, uri1, widthPixels, heightPixels);
                                if (cbitmap != null) {
                                    FileOutputStream fos = new FileOutputStream(myCaptureFile);
                                    try {
                                        cbitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    } finally {
                                        fos.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        //这里的路径同样要进行裁剪
                        PhotoUtils.cropPhoto(this, this, path1);

                    }
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    //相机路径赋给裁剪
                    String path1 = stateRegist.mTakePicturePath;
                    try {
                        // 图片有旋转角度时，按屏幕大小重新解码并覆盖原文件
                        File myCaptureFile = new File(path1);
                        Uri uri1 = Uri.parse(path1);
                        int degree = ExifUtils.getExifOrientation(path1);
                        if (degree > 0) {
                            Bitmap cbitmap = DecodeUtils.decode(this, uri1, widthPixels, heightPixels);
                            if (cbitmap != null) {
                                FileOutputStream fos = new FileOutputStream(myCaptureFile);
                                try {
                                    cbitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                } finally {
                                    fos.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    //裁剪
                    PhotoUtils.cropPhoto(this, this, path1);
                }
                break;
            case 2:
                //获得裁剪之后的数据由data传递返回
                if (resultCode == Activity.RESULT_OK) {
                    // The cropped file becomes the image to upload and is shown at once as the
                    // avatar preview; without a path the previous avatar stays.
                    String path = data.getStringExtra("path");
                    if (path != null) {
                        stateRegist.mUploadPath = path;
                        Bitmap bmp = BitmapFactory.decodeFile(path);
                        stateRegist.iv_userHead.setImageBitmap(bmp);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void leftClick() {
        hideSystemKeyBoard();
        // The title's back button hides the keyboard first and then follows the same exit logic as
        // the system back key.
        getBuilder();
    }

    @Override
    public void onBackPressed() {
        // Back is fully taken over: super.onBackPressed is never called, so closing depends on
        // getBuilder.
        getBuilder();
    }

    private void getBuilder() {
        // When isClose is set, leaving needs confirmation: sureBT only dismisses the dialog and
        // keeps the user here, while cancelBT shuts the whole app down through closeActivity.
        if (isClose) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            dialog = builder.create();
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bindphone_comfirm, null);
            Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
            Button sureBT = (Button) view.findViewById(R.id.sureBT);
            sureBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cancelBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });
            // Touches outside do not dismiss it, but the back key still does because it remains
            // cancelable.
            dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
            dialog.setCancelable(true);
            dialog.show();
            // The inflated layout is set after show so that it replaces the content the
            // AlertDialog puts in place when first shown.
            dialog.setContentView(view);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Stretches the dialog to the full screen width while keeping its height fitted to the
            // content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            finish();
        }
    }

    private void closeActivity() {
        Intent intent1 = new Intent();
        // Broadcasts type "0" to CenterActivity's receiver action before the application is told
        // to exit.
        intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
        intent1.putExtra("type", "0");
        sendBroadcast(intent1);
        PhoneApplication.getInstance().exitApp(true);

        // Stops each of the five background services in turn so none keeps running after the
        // process is killed below.
        Intent mIntent = new Intent(this, LogService.class);
        stopService(mIntent);

        Intent mIntent1 = new Intent(this, IDService.class);
        stopService(mIntent1);

        Intent mIntent2 = new Intent(this, MediaService.class);
        stopService(mIntent2);

        Intent mIntent3 = new Intent(this, QueueService.class);
        stopService(mIntent3);

        Intent mIntent4 = new Intent(this, IDService2.class);
        stopService(mIntent4);

        // Setting the launcher badge can fail on some launchers; the error is ignored so shutdown
        // continues.
        try {
            ShortcutBadger.setBadge(activity, 0);
        } catch (Exception e) {
        }
        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required; CLEAR_TASK,
        // added only on Honeycomb and later where it exists, together with CLEAR_TOP leaves
        // LoginActivity as the only screen.
        Intent mintent = new Intent(PhoneApplication.getInstance(), LoginActivity.class);
        mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PhoneApplication.getInstance().startActivity(mintent);
        android.os.Process.killProcess(android.os.Process.myPid());
        finish();
    }

    /**
     * Verification step: validates the phone number as it is typed, requests a code by text
     * message or voice call with a 60-second resend lock for each, fills the code from an incoming
     * SMS, and checks the typed code against the one generated here.
     */
    private class StateVerify {
        private EditText et_phoneNum, et_verifyNum;
        private Button bt_getVerify;
        private TextView tv_left, tv_mid, tv_right, tv_bottom;
        private Button bt_registUser;
        /**
         * The latest generated code and the phone it was sent to; each new request replaces both,
         * so only the most recent code can match.
         */
        private String verifyNum;
        private String verifyPhone;
        /**
         * The countdowns currently running, kept so the failure callbacks and the register button
         * can cancel them with removeCallbacks.
         */
        private BtPauseAccessRunable btPauseAccessRunable;
        private TvPauseAccessRunable tvPauseAccessRunable;

        public StateVerify() {
            et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
            et_verifyNum = (EditText) findViewById(R.id.et_verifyNum);
            bt_getVerify = (Button) findViewById(R.id.bt_getVerify);
            tv_left = (TextView) findViewById(R.id.tv_left);
            tv_mid = (TextView) findViewById(R.id.tv_mid);
            tv_right = (TextView) findViewById(R.id.tv_right);
            bt_registUser = (Button) findViewById(R.id.bt_registerUser);
            tv_bottom = (TextView) findViewById(R.id.tv_bottom);
        }

        public void show() {
            ll_stateVerify.setVisibility(View.VISIBLE);
            ll_stateRegist.setVisibility(View.GONE);
            if (bindPhone) {
                bt_registUser.setText(R.string.verification);
            }
            et_phoneNum.requestFocus();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            // Highest priority so this receiver is offered the incoming SMS before lower-priority
            // receivers.
            intentFilter.setPriority(Integer.MAX_VALUE); //设置最高优先级
            smsBroadcastReceiver = new SMSBroadcastReceiver(new SMSBroadcastReceiver.MessageListener() {
                public void onReceived(String message) {
                    try {
                        // Takes the first run of four digits in the message; for "Code 58317,
                        // valid 5 min" the match is "5831".
                        Pattern p = Pattern.compile("\\d{4}");
                        Matcher m = p.matcher(message);
                        if (m.find()) {
                            String strSMS = message.substring(m.start(), m.end());    //截取字符串
                            et_verifyNum.setText(strSMS);
                            hideSystemKeyBoard();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            registerReceiver(smsBroadcastReceiver, intentFilter);
            et_phoneNum.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // A valid number enables both buttons and turns the voice link green; anything
                    // else disables them. Re-enabling bt_getVerify here also ends a running
                    // countdown on its next tick.
                    if (StringUtils.isPhoneNumber(arg0.toString())) {
                        bt_getVerify.setEnabled(true);
                        bt_getVerify.setText(R.string.get_verify_number);
                        bt_registUser.setEnabled(true);
                        tv_mid.setEnabled(true);
                        tv_mid.setTextColor(Color.parseColor("#5CC93F"));
                    } else {
                        bt_getVerify.setEnabled(false);
                        bt_registUser.setEnabled(false);
                        tv_mid.setEnabled(false);
                        tv_mid.setTextColor(Color.GRAY);
                    }

                }
            });
            bt_getVerify.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The phone and code are captured now, so the number the code was sent to is
                    // the one registered later even if the field is edited afterwards.
                    verifyPhone = et_phoneNum.getText().toString();
                    verifyNum = generateVerifyNum();
                    // Posting runs the first tick at once; the constructor has already disabled
                    // the button.
                    bt_getVerify.post(btPauseAccessRunable = new BtPauseAccessRunable());
                    RegisterHttp.getInstance().sendShortMessage(new RegisterHttp.SendMessageListener() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(activity, R.string.getcode_success, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNetworkErr() {
                            // Enabling the button again makes the countdown stop on its next tick,
                            // so the user can retry straight away.
                            bt_getVerify.setEnabled(true);
                            bt_getVerify.setText(R.string.get_verify_number);
                            Toast.makeText(activity, R.string.netexc, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailed(String errMsg) {
                            bt_getVerify.setEnabled(true);
                            bt_getVerify.setText(R.string.get_verify_number);
                            bt_getVerify.removeCallbacks(btPauseAccessRunable);
                            // A failed SMS request also restores the voice option and stops its
                            // countdown, leaving both routes free.
                            showVoiceVerifySendTip();
                            tv_mid.removeCallbacks(tvPauseAccessRunable);
                            Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }, 1, verifyNum, verifyPhone);
                }
            });
            bt_registUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The registration step is built on every press, even before the code is
                    // compared, so its views and stateRegist exist whenever it is shown later.
                    stateRegist = new StateRegist(verifyPhone);
                    // Compares the typed text with the stored code; if no code was ever requested,
                    // verifyNum is null and the comparison is false, giving the failure toast.
                    if (et_verifyNum.getText().toString().equals(verifyNum)) {
                        if (bindPhone) {
                            RegisterHttp.getInstance().bindPhone(verifyPhone, activity);
                        } else {
                            try {
                                // Enabling both controls and removing their callbacks stops the
                                // two countdowns before this step is hidden; any exception here is
                                // ignored.
                                bt_getVerify.setEnabled(true);
                                tv_mid.setEnabled(true);
                                bt_getVerify.removeCallbacks(btPauseAccessRunable);
                                tv_mid.removeCallbacks(tvPauseAccessRunable);
                            } catch (Exception e) {
                            }
                            stateRegist.show();
                        }
                        hideSystemKeyBoard();
                    } else {
                        Toast.makeText(activity, R.string.verify_failed, Toast.LENGTH_SHORT).show();
                    }

                }
            });
            // The voice link is set up first and then everything is disabled until a valid number
            // is entered.
            showVoiceVerifySendTip();
            bt_getVerify.setEnabled(false);
            bt_registUser.setEnabled(false);
            tv_mid.setEnabled(false);
            tv_mid.setTextColor(Color.GRAY);
            SIMCardInfo simCardInfo = new SIMCardInfo(RegisterActivity.this);
            String phonenum = simCardInfo.getNativePhoneNumber();
            // Pre-filling from the SIM comes after the text watcher is attached, so a valid number
            // found there enables the buttons at once; a leading "+86" is removed so the number
            // matches the expected format.
            if (StringUtils.isNotEmpty(phonenum)) {
                et_phoneNum.setText(phonenum.replace("+86", ""));
            }
        }

        // 生成四位数字验证码
        private String generateVerifyNum() {
            // Draws from 0 to 9999 and retries whenever the decimal text is not four characters
            // long, so the result always lies between 1000 and 9999; for example 42 gives "42" and
            // is redrawn, while 5831 is returned.
            SecureRandom random = new SecureRandom();
            String verifyNum;
            do {
                verifyNum = String.valueOf(random.nextInt(10000));
            } while (verifyNum.length() != 4);
            return verifyNum;
        }

        /**
         * Resets the hint row to offer a voice-call code and rebinds its click handler; called at
         * start, when a request fails, and when the voice countdown ends.
         */
        private void showVoiceVerifySendTip() {
            tv_mid.setEnabled(true);
            tv_left.setText(R.string.voiceVerifyHint);
            tv_mid.setText(R.string.voiceVerify);
            tv_right.setText("");
            tv_bottom.setText("");
            tv_mid.setTextColor(Color.parseColor("#5CC93F"));
            tv_mid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyPhone = et_phoneNum.getText().toString();
                    verifyNum = generateVerifyNum();
                    // The progress dialog stays up until the voice request reports back and cannot
                    // be dismissed by touching outside it.
                    final Dialog dialog = UIUtil.createProgressDialogById(activity, R.string.getting_verify_number);
                    dialog.setCanceledOnTouchOutside(false);
                    tv_mid.post(tvPauseAccessRunable = new TvPauseAccessRunable());
                    RegisterHttp.getInstance().sendAudioMessage(new RegisterHttp.SendMessageListener() {
                        @Override
                        public void onSuccess() {
                            dialog.dismiss();
                            // On success the hint row switches to the "you will be called" text,
                            // while the countdown already running keeps the link disabled.
                            showVoiceVerifyGetTip();
                        }

                        @Override
                        public void onNetworkErr() {
                            dialog.dismiss();
                            // Enabling the link again lets the running voice countdown end on its
                            // next tick and restore the offer text.
                            tv_mid.setEnabled(true);
                            tv_mid.setTextColor(Color.parseColor("#5CC93F"));
                            Toast.makeText(activity, R.string.netexc, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailed(String errMsg) {
                            bt_getVerify.setEnabled(true);
                            bt_getVerify.setText(R.string.get_verify_number);
                            bt_getVerify.removeCallbacks(btPauseAccessRunable);
                            tv_mid.removeCallbacks(tvPauseAccessRunable);
                            showVoiceVerifySendTip();
                            dialog.dismiss();
                            Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }, verifyNum, et_phoneNum.getText().toString());
                }
            });
        }

        /**
         * Leaves tv_mid empty so only the call notice and the green service line are shown.
         */
        private void showVoiceVerifyGetTip() {
            tv_left.setText(R.string.you_will_be_called);
            tv_mid.setText("");
            tv_bottom.setText(R.string.voice_server);
            tv_bottom.setTextColor(Color.parseColor("#5CC93F"));
        }

        /**
         * Resend lock for the SMS button: each tick lowers the count from 60 and shows the seconds
         * left, rescheduling itself one second later. It stops when the count reaches zero or when
         * other code has already re-enabled the button, and then restores the label.
         */
        class BtPauseAccessRunable implements Runnable {
            private int remainSeconds = 60;

            public BtPauseAccessRunable() {
                bt_getVerify.setEnabled(false);
            }

            @Override
            public void run() {
                // The pre-decrement means the first tick, run immediately after posting, shows 59,
                // and the lock lasts about 59 seconds.
                if (--remainSeconds <= 0 || bt_getVerify.isEnabled()) {
                    bt_getVerify.setText(R.string.get_verify_number);
                    bt_getVerify.setEnabled(true);
                } else {
                    bt_getVerify.setText(remainSeconds + "秒后重发");
                    bt_getVerify.postDelayed(this, 1000);
                }

            }

        }

        /**
         * The same countdown for the voice link, but it shows no seconds; it ends after the same
         * 60 decrements or once tv_mid is enabled elsewhere, then calls showVoiceVerifySendTip.
         */
        class TvPauseAccessRunable implements Runnable {
            private int remainSeconds = 60;

            public TvPauseAccessRunable() {
                tv_mid.setEnabled(false);
                tv_mid.setTextColor(Color.GRAY);
            }

            @Override
            public void run() {
                if (--remainSeconds <= 0 || tv_mid.isEnabled()) {
                    tv_mid.setEnabled(true);
                    showVoiceVerifySendTip();
                } else {
                    tv_mid.postDelayed(this, 1000);
                }

            }

        }

    }

    /**
     * Registration step: collects nickname, password, gender and an optional avatar for the phone
     * that passed verification, uploads the avatar if there is one, registers, and hands over to
     * LoginActivity.
     */
    private class StateRegist {
        private ImageView iv_userHead;
        private RadioButton rb_genderMale;
        private EditText et_nickName, et_passwd;
        private Button bt_finishRegist;
        private String registPhone;
        private String registNick;
        private String registPasswd;
        /**
         * Path of the cropped avatar, set by onActivityResult for request code 2; when empty,
         * registration goes ahead without an upload.
         */
        private String mUploadPath;
        /**
         * File the camera is asked to write to, chosen in createHeadView and read back by
         * onActivityResult for request code 1.
         */
        private String mTakePicturePath;
        private ImageView iv_password_visiable;
        private boolean pwdVisiable = false;

        public StateRegist(String registPhone) {
            this.registPhone = registPhone;
            iv_userHead = (ImageView) findViewById(R.id.iv_userHead);
            rb_genderMale = (RadioButton) findViewById(R.id.rb_genderMale);
            et_nickName = (EditText) findViewById(R.id.et_nickName);
            et_passwd = (EditText) findViewById(R.id.et_passwd);
            bt_finishRegist = (Button) findViewById(R.id.bt_finishRegist);
            iv_password_visiable = (ImageView) findViewById(R.id.iv_password_visiable);
            // iv_layer belongs to the activity and is looked up here, which is why
            // onActivityResult needs this step to exist before it can show it.
            iv_layer = (ImageView) findViewById(R.id.iv_layer);

            //初始化头像点击事件
            iv_userHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createHeadView();
                }
            });

            iv_password_visiable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the password between masked and plain text only when something has
                    // been typed; the icon is switched to match.
                    if (!TextUtils.isEmpty(et_passwd.getText())) {
                        if (pwdVisiable) {
                            et_passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            iv_password_visiable.setImageResource(R.drawable.register_pwd_visiable);
                        } else {
                            et_passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            iv_password_visiable.setImageResource(R.drawable.register_pwd_lock);
                        }
                        // Changing the input type can move the cursor, so it is put back at the
                        // end of the text.
                        et_passwd.setSelection(et_passwd.getText().length());
                        pwdVisiable = !pwdVisiable;
                    }
                }
            });

        }

        public void show() {
            try {
                // The verification code is no longer needed, so the SMS receiver is dropped here;
                // the try absorbs the error if it is already gone.
                unregisterReceiver(smsBroadcastReceiver);
            } catch (Exception e) {
            }
            hideSystemKeyBoard();
            ll_stateVerify.setVisibility(View.GONE);
            ll_stateRegist.setVisibility(View.VISIBLE);
            bt_finishRegist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registNick = et_nickName.getText().toString();
                    registPasswd = et_passwd.getText().toString();
                    if (TextUtils.isEmpty(registNick)) {
                        Toast.makeText(activity, R.string.register_name_no, Toast.LENGTH_SHORT).show();
                    } else if (registNick.length() > 10) {
                        Toast.makeText(activity, R.string.register_name_no, Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(registPasswd)) {
                        Toast.makeText(activity, R.string.register_pass_no, Toast.LENGTH_SHORT).show();
                    } else {
                        // Accepts 6 to 18 characters of any kind except line breaks: "abc12" has 5
                        // and is rejected, "abc123" has 6 and passes.
                        Pattern p = Pattern.compile("^.{6,18}$");
                        Matcher m = p.matcher(registPasswd);
                        if (!m.matches()) {
                            Toast.makeText(activity, R.string.register_pass_confirm_check, Toast.LENGTH_SHORT).show();
                        } else {
                            final Dialog dialog = UIUtil.createProgressDialogById(activity, R.string.registering);
                            dialog.setCanceledOnTouchOutside(false);
                            if (TextUtils.isEmpty(mUploadPath)) {
                                // Without an avatar the account is registered directly with an
                                // empty head path; gender is sent as "1" for male and "2"
                                // otherwise.
                                RegisterHttp.getInstance().regIndividual(new RegisterHttp.RegistListener() {
                                    @Override
                                    public void onSuccess(String result) {
                                        dialog.dismiss();
                                        UserEntity uEntity = new UserEntity();
                                        uEntity.setUid(result);
                                        uEntity.setTel(registPhone);
                                        // Only the MD5 digest of the password is kept in the local
                                        // record, together with the login time and a phone-login
                                        // flag.
                                        uEntity.setPassword(MD5.GetMD5Code(registPasswd));
                                        uEntity.setLogintime(System.currentTimeMillis());
                                        uEntity.setPhoneLogin(true);
                                        FinalDb db = FinalDb.create(activity);
                                        db.save(uEntity);
                                        Intent intent = new Intent();
                                        intent.setClass(activity, LoginActivity.class);
                                        // LoginActivity is opened with tag 1 and this screen is
                                        // finished, so back does not return to the form.
                                        intent.putExtra("tag", 1);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void onNetworkErr() {
                                        dialog.dismiss();
                                        Toast.makeText(activity, R.string.netexc, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailed(String errMsg) {
                                        dialog.dismiss();
                                        Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                                    }
                                }, registPhone, registNick, registPasswd, rb_genderMale.isChecked() ? "1" : "2", "");
                            } else {
                                // With an avatar the file is uploaded first, and the returned
                                // remote path is sent with the registration and saved as the
                                // user's head URL.
                                UrlConnectionUtil.uploadFile(mUploadPath, new FileUploadListener() {
                                    @Override
                                    public void onLoading(long current, long total) {

                                    }

                                    @Override
                                    public void onSuccess(final String rpath) {
                                        try {
                                            // An empty upload path only triggers a toast;
                                            // registration continues and sends that empty path.
                                            if (TextUtils.isEmpty(rpath)) {
                                                Toast.makeText(activity, R.string.set_head_failed, Toast.LENGTH_SHORT).show();
                                            }
                                            RegisterHttp.getInstance().regIndividual(new RegisterHttp.RegistListener() {
                                                @Override
                                                public void onSuccess(final String result) {
                                                    dialog.dismiss();
                                                    Toast.makeText(activity, R.string.register_success, Toast.LENGTH_SHORT).show();
                                                    UserEntity uEntity = new UserEntity();
                                                    uEntity.setUid(result);
                                                    uEntity.setHdurl(rpath);
                                                    uEntity.setTel(registPhone);
                                                    uEntity.setPassword(MD5.GetMD5Code(registPasswd));
                                                    uEntity.setLogintime(System.currentTimeMillis());
                                                    uEntity.setPhoneLogin(true);
                                                    FinalDb db = FinalDb.create(activity);
                                                    db.save(uEntity);
                                                    Intent intent = new Intent();
                                                    intent.setClass(activity, LoginActivity.class);
                                                    intent.putExtra("tag", 1);
                                                    startActivity(intent);
                                                    finish();
                                                }

                                                @Override
                                                public void onNetworkErr() {
                                                    dialog.dismiss();
                                                    Toast.makeText(activity, R.string.netexc, Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onFailed(String errMsg) {
                                                    dialog.dismiss();
                                                    Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                                                }
                                            }, registPhone, registNick, registPasswd, rb_genderMale.isChecked() ? "1" : "2", rpath);
                                        } catch (Exception e) {
                                            // Any exception while starting registration shows a
                                            // data error toast, and the progress dialog is not
                                            // dismissed on this path.
                                            Toast.makeText(activity, R.string.data_format_error, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(String errMsg) {
                                        dialog.dismiss();
                                        Toast.makeText(activity, R.string.netexc, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }

        /**
         * 修改头像方法，弹出修改头像的布局
         */
        private void createHeadView() {
            // Builds a bottom sheet offering camera, album or cancel; the image folder is created
            // first so the camera has a place to write its file.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
            final AlertDialog dialog = builder1.create();
            View view = LayoutInflater.from(activity).inflate(R.layout.item_select_headim, null);
            RelativeLayout cameraRL = (RelativeLayout) view.findViewById(R.id.cameraRL);
            RelativeLayout albumRL = (RelativeLayout) view.findViewById(R.id.albumRL);
            Button cancelButton = (Button) view.findViewById(R.id.cancel);
            FileUtils.createDirFile(ContentValue.IMAGE_PATH);
            cameraRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // A random UUID name gives each shot a new file; if the file cannot be
                    // created, the camera is started without EXTRA_OUTPUT.
                    mTakePicturePath = ContentValue.IMAGE_PATH + UUID.randomUUID().toString() + ".jpg";
                    File file = FileUtils.createNewFile(mTakePicturePath);
                    if (file != null) {
                        Uri uri = Uri.fromFile(file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }
                    // Request code 1 routes the result to the camera branch of onActivityResult,
                    // which reads mTakePicturePath.
                    activity.startActivityForResult(intent, 1);
                    dialog.dismiss();
                }
            });
            albumRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoUtils.selectPhoto(RegisterActivity.this);
                    dialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(true);// 设置点击屏幕Dialog消失
            dialog.setCancelable(true);
            dialog.show();
            // As in getBuilder, the layout is set after show, then the window is pinned to the
            // bottom at full width.
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.dialogstyle); // 添加动画
        }
    }
}
