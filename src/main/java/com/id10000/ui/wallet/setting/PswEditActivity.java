/*
 * Collects a six-digit payment password in six boxes that never hold text themselves. A shared
 * InputFilter swallows each typed digit and appends it to psw, the DEL key handler trims psw, and
 * updatePswEdit repaints the boxes to show how many digits are entered. The type extra picks the
 * flow. The button handler moves through the steps according to which of oldpsw and newpsw are
 * still empty, then sends the result through WalletHttp. WalletHttp answers through the public
 * Success and Fail methods, which either finish with RESULT_OK or clear psw for another try.
 */
package com.id10000.ui.wallet.setting;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.WalletHttp;
import com.id10000.ui.BaseActivity;

/**
 * 
 * @Description： 创建\修改\忘记密码\解除绑定
 * 
 */
public class PswEditActivity extends BaseActivity
{
    /**
     * The boxes only show progress, because the filter returns an empty string for every input;
     * the digits themselves live in psw.
     */
    private EditText pwd_1, pwd_2, pwd_3, pwd_4, pwd_5, pwd_6;
    private int type; // 1-创建 2-修改 3-忘记 4-解除绑定
    private TextView tip;
    private Button button;
    /**
     * Digits typed for the current step, from 0 to 6 characters, cleared between steps and by
     * every failure callback.
     */
    private String psw = "";
    /**
     * Filled only by veriPswSuccess; while it is empty in the modify flow, a click checks the
     * entry against the server instead of collecting a new password.
     */
    private String oldpsw = "";
    /**
     * First entry of a new password. While it is empty, a click stores psw here and asks for
     * confirmation; once it is set, the next click compares against it.
     */
    private String newpsw = "";
    private String repeatpsw = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate, so they are already in place when the base class's
        // onCreate runs.
        activity = this;
        layoutId = R.layout.activity_wallet_psw_edit;
        super.onCreate(savedInstanceState);

        // A missing extra defaults to 1. Values outside 1 to 4 leave the title and tip untouched,
        // and the button then does nothing past its length checks.
        type = getIntent().getIntExtra("type", 1);
        initView();
    }

    private void initView()
    {
        top_leftLy.setVisibility(View.VISIBLE);

        tip = (TextView)findViewById(R.id.tip);
        pwd_1 = (EditText)findViewById(R.id.pwd_1);
        pwd_2 = (EditText)findViewById(R.id.pwd_2);
        pwd_3 = (EditText)findViewById(R.id.pwd_3);
        pwd_4 = (EditText)findViewById(R.id.pwd_4);
        pwd_5 = (EditText)findViewById(R.id.pwd_5);
        pwd_6 = (EditText)findViewById(R.id.pwd_6);
        button = (Button)findViewById(R.id.button);

        switch (type)
        {
        case 1:
            top_content.setText(R.string.wallet_psw_create);
            tip.setText("请设置支付密码");

            break;
        case 2:
            top_content.setText(R.string.wallet_psw_edit);
            tip.setText("请输入原支付密码以验证身份");

            break;
        case 3:
            top_content.setText(R.string.wallet_psw_forget);
            tip.setText("请设置新支付密码用于钱包支付");
            break;
        case 4:
            top_content.setText(R.string.closebank);
            tip.setText("请输入原支付密码以验证身份");
            // The unbind flow takes a single entry, so the button shows the finish label from the
            // start.
            button.setText(R.string.finish);
            break;
        default:
            break;
        }

        // All six boxes share one filter array, so whichever box has focus appends to the same
        // psw.
        pwd_1.setFilters(filters);
        pwd_2.setFilters(filters);
        pwd_3.setFilters(filters);
        pwd_4.setFilters(filters);
        pwd_5.setFilters(filters);
        pwd_6.setFilters(filters);

        button.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Every step requires exactly six digits first; the filter caps psw at six, so
                // shorter entries are the only length failure.
                if (!StringUtils.isNotEmpty(psw))
                {
                    UIUtil.toastByText(PswEditActivity.this, "支付密码不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                if (psw.length() != 6)
                {
                    UIUtil.toastByText(PswEditActivity.this, "支付密码必须为6位数字", Toast.LENGTH_SHORT);
                    return;
                }

                switch (type)
                {
                // For example, a first click with 123456 moves it to newpsw, clears the boxes and
                // relabels the button. A second click with 123456 sends it. A second click with
                // 123457 clears only psw, so the user retypes just the confirmation.
                case 1:
                    if (!StringUtils.isNotEmpty(newpsw))
                    {
                        newpsw = psw;
                        psw = "";
                        updatePswEdit();
                        tip.setText("请再次确认支付密码");
                        button.setText(R.string.finish);
                    }
                    else
                    {
                        if (!psw.equals(newpsw))
                        {
                            UIUtil.toastByText(PswEditActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT);
                            psw = "";
                            updatePswEdit();
                            return;
                        }
                        repeatpsw = psw;
                        // The code extra is passed to the request as received from the starting
                        // Intent.
                        String code = getIntent().getStringExtra("code");
                        WalletHttp.getInstance().set_quick_pwd(repeatpsw, code, PswEditActivity.this);
                    }
                    break;
                // The modify flow takes three clicks: verify the old password, enter the new one,
                // then confirm it and send both.
                case 2:
                    if (!StringUtils.isNotEmpty(oldpsw))
                    {
                        // psw is left as is here; veriPswSuccess or veriPswFail clears it when the
                        // server answers.
                        WalletHttp.getInstance().veri_quick_pwd(psw, PswEditActivity.this);
                    }
                    else
                    {
                        if (!StringUtils.isNotEmpty(newpsw))
                        {
                            newpsw = psw;
                            psw = "";
                            updatePswEdit();
                            tip.setText("请再次确认支付密码");
                            button.setText(R.string.finish);
                        }
                        else
                        {
                            if (!psw.equals(newpsw))
                            {
                                UIUtil.toastByText(PswEditActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT);
                                psw = "";
                                updatePswEdit();
                                return;
                            }
                            repeatpsw = psw;
                            WalletHttp.getInstance().up_quick_pwd(oldpsw, repeatpsw, PswEditActivity.this);
                        }
                    }
                    break;
                // Same two-entry sequence as creation, also sending the code extra.
                case 3:
                    if (!StringUtils.isNotEmpty(newpsw))
                    {
                        newpsw = psw;
                        psw = "";
                        updatePswEdit();
                        tip.setText("请再次确认支付密码");
                        button.setText(R.string.finish);
                    }
                    else
                    {
                        if (!psw.equals(newpsw))
                        {
                            UIUtil.toastByText(PswEditActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT);
                            psw = "";
                            updatePswEdit();
                            return;
                        }
                        repeatpsw = psw;
                        String code = getIntent().getStringExtra("code");
                        WalletHttp.getInstance().set_quick_pwd(repeatpsw, code, PswEditActivity.this);
                    }
                    break;
                case 4:
                    if (!StringUtils.isNotEmpty(newpsw))
                    {
                        // Sends the card id from the Intent together with the six digits in one
                        // request.
                        String id = getIntent().getStringExtra("id");
                        WalletHttp.getInstance().unbind_member_card(id, psw, PswEditActivity.this);
                    }
                    break;
                default:
                    break;
                }

            }
        });
    }

    /**
     * Called after a successful verification; it keeps the value handed back as oldpsw and clears
     * the boxes so they take the new password next.
     */
    public void veriPswSuccess(String psww)
    {
        oldpsw = psww;
        psw = "";
        updatePswEdit();
        tip.setText("请设置新支付密码用于钱包支付");
    }

    /**
     * oldpsw stays empty, so the next six-digit click sends another verification.
     */
    public void veriPswFail()
    {
        psw = "";
        updatePswEdit();
    }

    /**
     * RESULT_OK lets the caller tell a completed change apart from leaving by back or the top-left
     * button.
     */
    public void up_quick_pwdSuccess()
    {
        UIUtil.toastByText(activity, "修改支付密码成功", Toast.LENGTH_SHORT);
        UIUtil.closeSoftKeyboard(activity);

        setResult(RESULT_OK);
        
        finish();
    }

    /**
     * Only psw is cleared; oldpsw and newpsw remain, so the next click compares against newpsw
     * again and resends the update.
     */
    public void up_quick_pwdFail()
    {
        psw = "";
        updatePswEdit();
    }

    public void set_quick_pwdSuccess()
    {
        UIUtil.toastByText(activity, "设置支付密码成功", Toast.LENGTH_SHORT);
        UIUtil.closeSoftKeyboard(activity);
        
        setResult(RESULT_OK);
        
        finish();
    }

    /**
     * newpsw is kept, so only the confirmation has to be typed again before resending.
     */
    public void set_quick_pwdFail()
    {
        psw = "";
        updatePswEdit();
    }

    public void unbindMemberCardSuccess()
    {
        UIUtil.toastDiyByText(PswEditActivity.this, "解除绑定成功", "", Toast.LENGTH_SHORT);
        UIUtil.closeSoftKeyboard(activity);

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Clearing psw lets the user type six digits and send the unbind request again.
     */
    public void unbindMemberCardFail()
    {
        psw = "";
        updatePswEdit();
    }

    /**
     * Finishes without setResult, so the caller receives the activity's default result,
     * RESULT_CANCELED.
     */
    @Override
    protected void leftClick()
    {
        UIUtil.closeSoftKeyboard(this);
        
        finish();
    }

    @Override
    public void onBackPressed()
    {
        UIUtil.closeSoftKeyboard(this);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        try
        {
            // Acting only on ACTION_UP removes one digit per press rather than one for down and
            // one for up. For example, psw 1234 becomes 123 and the repaint shows three filled
            // boxes.
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                switch (event.getKeyCode())
                {
                case KeyEvent.KEYCODE_DEL:// 删除键值
                    if (StringUtils.isNotEmpty(psw))
                    {
                        // The guard keeps an empty psw from reaching substring(0, -1).
                        psw = psw.substring(0, psw.length() - 1);
                    }
                    updatePswEdit();
                    break;
                default:
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The event still goes on to the framework; the focused box is empty, so its own delete
        // has nothing to remove.
        return super.dispatchKeyEvent(event);
    }

    /**
     * For example, typing 7 gives the source 7, which parses to 7 and is appended while psw is
     * shorter than six. A pasted 12 parses to 12 and fails the under-ten test, so it is dropped. A
     * seventh digit is ignored but still triggers a repaint.
     */
    InputFilter[] filters = { new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            String sourcee = source.toString().substring(start, end);
            if (StringUtils.isNumeric(sourcee))
            {
                int value;
                try
                {
                    // If isNumeric accepts text that parseInt rejects, the input is dropped.
                    value = Integer.parseInt(sourcee);
                }
                catch (NumberFormatException e)
                {
                    return "";
                }
                if (value < 10 && value >= 0)
                {
                    if (psw == null)
                    {
                        psw = "";
                    }
                    if (psw.length() < 6)
                    {
                        psw = psw == null ? "" : psw + value;
                    }
                    updatePswEdit();
                }
            }
            return "";// 返回空字符串是清除刚输入的数字
        }
    } };

    /**
     * Paints the first n boxes black and the rest gray, where n is the length of psw; for example,
     * length 3 gives boxes 1 to 3 black and 4 to 6 gray.
     */
    private void updatePswEdit()
    {
        if (psw == null)
        {
            psw = "";
        }
        switch (psw.length())
        {
        case 0:
            pwd_1.setBackgroundResource(R.drawable.wallet_psw_gray);
            pwd_2.setBackgroundResource(R.drawable.wallet_psw_gray);
            pwd_3.setBackgroundResource(R.drawable.wallet_psw_gray);
            pwd_4.setBackgroundResource(R.drawable.wallet_psw_gray);
            pwd_5.setBackgroundResource(R.drawable.wallet_psw_gray);
            pwd_6.setBackgroundResource(R.drawable.wallet_psw_gray);
            break;
        case 1:
            pwd_1.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_2.setBackgroundResource(R.drawable.wallet_psw_gray);
            pwd_3.setBackgroundResource(R.drawable.wallet_psw_gray);
            pwd_4.setBackgroundResource(R.drawable.wallet_psw_gray);
            pwd_5.setBackgroundResource(R.drawable.wallet_psw_gray);
            pwd_6.setBackgroundResource(R.drawable.wallet_psw_gray);
            break;
        case 2:
            pwd_1.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_2.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_3.setBackgroundResource(R.drawable.wallet_psw_gray);
            pwd_4.setBackgroundResource(R.drawable.wallet_psw_gray);
            pwd_5.setBackgroundResource(R.drawable.wallet_psw_gray);
            pwd_6.setBackgroundResource(R.drawable.wallet_psw_gray);
            break;
        case 3:
            pwd_1.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_2.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_3.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_4.setBackgroundResource(R.drawable.wallet_psw_gray);
            pwd_5.setBackgroundResource(R.drawable.wallet_psw_gray);
            pwd_6.setBackgroundResource(R.drawable.wallet_psw_gray);
            break;
        case 4:
            pwd_1.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_2.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_3.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_4.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_5.setBackgroundResource(R.drawable.wallet_psw_gray);
            pwd_6.setBackgroundResource(R.drawable.wallet_psw_gray);
            break;
        case 5:
            pwd_1.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_2.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_3.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_4.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_5.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_6.setBackgroundResource(R.drawable.wallet_psw_gray);
            break;
        case 6:
            pwd_1.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_2.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_3.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_4.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_5.setBackgroundResource(R.drawable.wallet_psw_black);
            pwd_6.setBackgroundResource(R.drawable.wallet_psw_black);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        try
        {
            // Only a press starts the check; the first focused box found in order 1 to 6 is the
            // one measured.
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                if (pwd_1.isFocused())
                {
                    closeSoftKeyboard(pwd_1, event.getX(), event.getY());
                }
                else if (pwd_2.isFocused())
                {
                    closeSoftKeyboard(pwd_2, event.getX(), event.getY());
                }
                else if (pwd_3.isFocused())
                {
                    closeSoftKeyboard(pwd_3, event.getX(), event.getY());
                }
                else if (pwd_4.isFocused())
                {
                    closeSoftKeyboard(pwd_4, event.getX(), event.getY());
                }
                else if (pwd_5.isFocused())
                {
                    closeSoftKeyboard(pwd_5, event.getX(), event.getY());
                }
                else if (pwd_6.isFocused())
                {
                    closeSoftKeyboard(pwd_6, event.getX(), event.getY());
                }
                break;
            default:
                break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The touch is always passed on, so taps on the boxes and the button behave normally after
        // the check.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Compares the touch coordinates with the window positions of the focused box and the button.
     * The keyboard is hidden only when the touch lands inside neither, so tapping the button to
     * submit keeps the keyboard up. The inequalities are strict, so a touch exactly on an edge
     * counts as outside.
     */
    private void closeSoftKeyboard(View v, float x, float y)
    {
        int[] location = new int[2];
        int[] buttonLocation = new int[2];
        v.getLocationInWindow(location);
        button.getLocationInWindow(buttonLocation);
        if (!(x > location[0] && x < location[0] + v.getWidth() && y > location[1] && y < location[1]
                + v.getHeight())
                && !(x > buttonLocation[0] && x < buttonLocation[0] + button.getWidth() && y > buttonLocation[1] && y < buttonLocation[1]
                        + button.getHeight()))
        {
            UIUtil.closeSoftKeyboard(this);
        }
    }
}
