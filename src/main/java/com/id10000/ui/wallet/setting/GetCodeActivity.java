/*
 * Screen that requests an SMS verification code for the signed-in user's phone and then submits
 * the code the user types. The "type" intent extra picks the flow: 1 and 3 only verify the code,
 * and 4 also binds a bank card from details passed in the intent. The phone number comes from the
 * local user table, so a user without one is sent to RegisterActivity instead. A one-second Timer
 * counts down from 60 to keep the resend button disabled, and when it ends, nosending re-enables
 * sending and shows the voice-code row. Each WalletHttp call receives this activity.
 */
package com.id10000.ui.wallet.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.WalletHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.register.RegisterActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取验证码页面
 */
public class GetCodeActivity extends BaseActivity {
    private TextView tip;
    private EditText et_verifyNum;//验证码输入框
    private Button bt_getVerify;//获取验证码按钮
    private Button bt_registerUser;//确认按钮
    private LinearLayout yuyinly;

    private String phoneNum;
    private FinalDb db;

    // 定时器
    private int second = 60;
    /**
     * Created by sending; nosending, leftClick and onBackPressed cancel it and set it to null.
     */
    private Timer timer;
    /**
     * Defaults to 1. Only 1, 3 and 4 are handled, so any other value sends no code and leaves the
     * buttons inert.
     */
    private int type;
    private TextView yuyin;
    private TextView yuyintip;
    private TextView tv_left;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_wallet_getcode;
        super.onCreate(savedInstanceState);
        db = FinalDb.create(this);
        type = getIntent().getIntExtra("type", 1);
        initView();

        // The user is looked up by uid, and only the first matching row is used.
        List<UserEntity> ulist = db.findAllByWhere(UserEntity.class, "uid='" + StringUtils.getUid() + "'");
        if (ulist != null && ulist.size() > 0) {
            UserEntity u = ulist.get(0);
            // A phone of empty or "0" counts as unbound, so the user is redirected to bind one and
            // this screen closes.
            if (TextUtils.isEmpty(u.getTel()) || u.getTel().equals("0")) {
                UIUtil.toastByText("你没有绑定手机号，请先绑定", Toast.LENGTH_LONG);
                Intent intent = new Intent();
                intent.setClass(this, RegisterActivity.class);
                intent.putExtra("bindPhone", true);
                startActivity(intent);
                finish();
            } else {
                phoneNum = u.getTel();

                if (type == 1) {
                    // The number is masked by keeping the first three characters and everything
                    // from index 7, so "13812345678" shows as "138****5678".
                    tip.setText("设置快捷支付需要短信确认，验证码已发送至手机：" + phoneNum.substring(0, 3) + "****" + phoneNum.substring(7) + "，请按提示操作。");
                    sending();
                    // In this class the first argument is "0" for SMS and "1" in the voice
                    // listener, and the second is "0" for types 1 and 3 and "1" for type 4.
                    WalletHttp.getInstance().send_msg_code("0", "0", this);
                } else if (type == 3) {
                    tip.setText("忘记支付密码需要短信确认，验证码已发送至手机：" + phoneNum.substring(0, 3) + "****" + phoneNum.substring(7) + "，请按提示操作。");
                    sending();
                    WalletHttp.getInstance().send_msg_code("0", "0", this);
                } else if (type == 4) {
                    tip.setText("绑定银行卡需要短信确认，验证码已发送至手机：" + phoneNum.substring(0, 3) + "****" + phoneNum.substring(7) + "，请按提示操作。");
                    sending();
                    WalletHttp.getInstance().send_msg_code("0", "1", this);
                }
            }

        }

        yuyin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (type == 1 || type == 3) {
                    // The voice link stays disabled and greyed until nosending or duanxinsuccess
                    // turns it back on.
                    yuyin.setEnabled(false);
                    yuyin.setTextColor(getResources().getColor(R.color.half_black));
                    WalletHttp.getInstance().send_msg_code("1", "0", GetCodeActivity.this);
                } else if (type == 4) {
                    yuyin.setEnabled(false);
                    yuyin.setTextColor(getResources().getColor(R.color.half_black));
                    WalletHttp.getInstance().send_msg_code("1","1",GetCodeActivity.this);
                }
            }
        });

        bt_getVerify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    if (type == 1 || type == 3) {
                        // The countdown starts before the request, so the button is disabled at
                        // once.
                        sending();
                        WalletHttp.getInstance().send_msg_code("0", "0", GetCodeActivity.this);
                    } else if (type == 4) {
                        sending();
                        WalletHttp.getInstance().send_msg_code("0", "1", GetCodeActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bt_registerUser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // An empty code is rejected locally and no request is made.
                if (TextUtils.isEmpty(et_verifyNum.getText())) {
                    UIUtil.toastByText(GetCodeActivity.this, "验证码不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                if (type == 1 || type == 3) {
                    WalletHttp.getInstance().veri_code(type, "0", et_verifyNum.getText().toString(), GetCodeActivity.this);
                } else if (type == 4) {
                    // The card details are read from the intent each time the button is clicked.
                    String name = getIntent().getStringExtra("name");
                    String bank_id = getIntent().getStringExtra("bankid");
                    String card_no = getIntent().getStringExtra("bankno");
                    String banktype = getIntent().getStringExtra("banktype");
                    WalletHttp.getInstance().member_bind_card(et_verifyNum.getText().toString(), name, bank_id, card_no, banktype, GetCodeActivity.this);
                }
            }
        });
    }

    /**
     * TimerTask runs on a background thread, so the label is updated on the UI thread. The first
     * tick shows 59, and the sixtieth tick reaches 0, resets second to 60 and calls nosending,
     * which cancels the timer.
     */
    private void timeRun() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                second--;
                try {
                    bt_getVerify.setText(second + "秒后重发");
                    if (second <= 0) {
                        second = 60;
                        nosending();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.getcode);
        tip = (TextView) findViewById(R.id.tip);
        et_verifyNum = (EditText) findViewById(R.id.et_verifyNum);
        bt_getVerify = (Button) findViewById(R.id.bt_getVerify);
        bt_registerUser = (Button) findViewById(R.id.bt_registerUser);
        yuyinly = (LinearLayout) findViewById(R.id.yuyinly);
        yuyin = (TextView) findViewById(R.id.yuyin);
        yuyintip = (TextView) findViewById(R.id.yuyintip);
        tv_left = (TextView) findViewById(R.id.tv_left);
    }

    private void sending() {
        bt_getVerify.setEnabled(false);
        // The count is reset so a restarted countdown always begins at 60.
        second = 60;
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 每一秒处理一次
                timeRun();
            }
        };
        // A zero delay makes the first tick, and the label change, happen right away.
        timer.schedule(task, 0, 1000);
    }

    public void nosending() {
        // The voice-code row becomes visible once the countdown ends, and its tip is hidden until
        // yuyinsuccess shows it.
        yuyinly.setVisibility(View.VISIBLE);
        yuyintip.setVisibility(View.GONE);

        yuyin.setEnabled(true);
        yuyin.setTextColor(Color.parseColor("#5CC93F"));

        bt_getVerify.setEnabled(true);
        bt_getVerify.setText("获取验证码");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Only the voice link is re-enabled here, and the countdown and resend button are left as they
     * are.
     */
    public void duanxinsuccess(){
        yuyin.setEnabled(true);
        yuyin.setTextColor(Color.parseColor("#5CC93F"));
    }

    /**
     * The tip text and left label switch to the voice-call messages, and the link text is cleared.
     */
    public void yuyinsuccess(){
        yuyintip.setVisibility(View.VISIBLE);
        tv_left.setText(getResources().getString(R.string.you_will_be_called));
        yuyin.setText("");
        yuyintip.setText(getResources().getString(R.string.voice_server));
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Only request code 1 with RESULT_OK is handled: the OK result is passed on to this
        // screen's caller and the screen closes.
        if (arg1 == RESULT_OK) {
            if (arg0 == 1) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void leftClick() {
        UIUtil.closeSoftKeyboard(this);
        // The timer is cancelled before closing so no more ticks run for this screen.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        UIUtil.closeSoftKeyboard(this);
        // This does the same cleanup as leftClick, so the back key and the top-left button behave
        // alike.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, and the event is always passed on to the base class.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (et_verifyNum.isFocused()) {
                    closeSoftKeyboard(et_verifyNum, event.getX(), event.getY());
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    private void closeSoftKeyboard(View v, float x, float y) {
        int[] l = new int[2];
        v.getLocationInWindow(l);
        // The raw touch coordinates are compared with the field's window position using strict
        // bounds. A field at (40,300) of size 200×60 keeps the keyboard open for a touch at
        // (100,330), but a touch exactly on an edge counts as outside.
        if (x > l[0] && x < (l[0] + v.getWidth()) && y > l[1]
                && y < (l[1] + v.getHeight())) {
            // 点击在输入框内，保留软键盘
        } else {
            UIUtil.closeSoftKeyboard(this);
        }
    }
}
