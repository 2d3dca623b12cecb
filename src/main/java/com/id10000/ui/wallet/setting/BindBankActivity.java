/*
 * Collects the cardholder name, card number, bank and agreement tick, then passes them on to
 * GetCodeActivity. The bank row opens BankListActivity with request 1, whose result fills bankid
 * and bankname. Submit checks the inputs and starts GetCodeActivity with request 2; when that
 * returns RESULT_OK this screen returns RESULT_OK too and closes. The number field regroups its
 * digits into blocks of four as the user types, and a tap outside a focused field hides the
 * keyboard.
 */
package com.id10000.ui.wallet.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;

public class BindBankActivity extends BaseActivity {
    private EditText banknameTV;
    private EditText banknoTV;
    private TextView type;
    private CheckBox checkbox;
    private TextView agree;
    private TextView deal;
    private Button button;
    /**
     * Guards the card-number watcher against its own setText: true means the next afterTextChanged
     * is a user edit. A user edit sets it false and calls setText, which fires afterTextChanged
     * again synchronously; that nested call only sets it back to true.
     */
    private boolean nomyChange = true;
    /**
     * Null until a bank is chosen in BankListActivity; submit refuses to continue while it is
     * empty.
     */
    private String bankid;
    private String bankname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_wallet_bindbank;
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.bindbank);

        banknameTV = (EditText) findViewById(R.id.bankname);
        banknoTV = (EditText) findViewById(R.id.bankno);
        type = (TextView) findViewById(R.id.type);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        agree = (TextView) findViewById(R.id.agree);
        deal = (TextView) findViewById(R.id.deal);
        button = (Button) findViewById(R.id.button);

        deal.setOnTouchListener(new ButtonTouchListener());

        // Tapping the agreement text toggles the checkbox, so the label works as part of the
        // control.
        agree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkbox.isChecked()) {
                    checkbox.setChecked(false);
                } else {
                    checkbox.setChecked(true);
                }
            }
        });
        type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BindBankActivity.this, BankListActivity.class);
                // The current choice goes along so BankListActivity starts with it in its bankid
                // and bankname fields.
                intent.putExtra("bankid", bankid);
                intent.putExtra("bankname", bankname);
                startActivityForResult(intent, 1);
            }
        });
        deal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BindBankActivity.this, BankDealActivity.class);
                startActivity(intent);
            }
        });


        banknoTV.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Reformat the card number into groups of four; the flag skips the change caused by setText
                    if (nomyChange) {
                        nomyChange = false;
                        // num ends up holding the digits without spaces, the form the grouping
                        // loop below expects.
                        String num = s.toString();
                        if (StringUtils.isNotEmpty(num)) {
                            num = num.replaceAll(" ", "");

                            if (StringUtils.isNotEmpty(num)) {
                                // cc counts the digits in front of the cursor, and space is how
                                // many separators will sit before them after regrouping. One fewer
                                // when cc ends a full block: 8 digits give space 2 - 1 = 1, so in
                                // "1234 5678" the cursor lands at 8 + 1 = 9, right after the last
                                // digit.
                                int index = banknoTV.getSelectionStart();
                                String cc = s.toString().substring(0, index).replaceAll(" ", "");
                                int space = cc.length() / 4;
                                if (cc.length() == 4 * space) {
                                    space = space - 1;
                                }

                                // j is the number of full blocks of four. Each block gets a
                                // trailing space unless it ends the text, then any leftover digits
                                // are appended. "123456789" gives "1234 5678 9"; "12345678" gives
                                // "1234 5678" with nothing after it.
                                int j = num.length() / 4;
                                StringBuffer str = new StringBuffer();
                                for (int i = 0; i < j; i++) {
                                    if (num.length() == 4 * (i + 1)) {
                                        str.append(num.substring(i * 4,
                                                (i + 1) * 4));
                                    } else {
                                        str.append(num.substring(i * 4,
                                                (i + 1) * 4)).append(" ");
                                    }
                                }
                                str.append(num.substring(j * 4));

                                // This setText triggers the nested callback that resets
                                // nomyChange.
                                banknoTV.setText(str.toString());
                                banknoTV.setSelection(cc.length() + space);
                            } else {
                                // Input made only of spaces is cleared. The setText also fires the
                                // nested callback that resets nomyChange; otherwise the next user
                                // edit would be skipped.
                                banknoTV.setText("");
                            }
                        } else {
                            banknoTV.setText("");
                        }

                    } else {
                        nomyChange = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Checks run in order: name, then card number with spaces stripped, then bank chosen, then
        // agreement ticked. Only the first failure is shown as a toast. When all pass, the
        // space-free number is sent along with banktype "1" and type 4 under request 2.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(banknameTV.getText())) {
                    UIUtil.toastByText(BindBankActivity.this, "请输入持卡人姓名", Toast.LENGTH_SHORT);
                } else {
                    String no = "";
                    String num = banknoTV.getText().toString();
                    if (StringUtils.isNotEmpty(num)) {
                        no = num.replaceAll(" ", "");
                    }
                    if (TextUtils.isEmpty(no)) {
                        UIUtil.toastByText(BindBankActivity.this, "请输入持卡人本人的银行卡卡号", Toast.LENGTH_SHORT);
                    } else if (TextUtils.isEmpty(bankid)) {
                        UIUtil.toastByText(BindBankActivity.this, "请选择开户行", Toast.LENGTH_SHORT);
                    } else if (!checkbox.isChecked()) {
                        UIUtil.toastByText(BindBankActivity.this, "请查看并同意用户协议", Toast.LENGTH_SHORT);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(BindBankActivity.this, GetCodeActivity.class);
                        intent.putExtra("name", banknameTV.getText().toString());
                        intent.putExtra("bankno", no);
                        intent.putExtra("bankid", bankid);
                        intent.putExtra("banktype", "1");
                        intent.putExtra("type", 4);
                        startActivityForResult(intent, 2);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    bankid = data.getStringExtra("bankid");
                    bankname = data.getStringExtra("bankname");

                    // The field shows the chosen bank name followed by a fixed card-type suffix,
                    // or stays empty when no name came back.
                    type.setText(bankname == null ? "" : (bankname + "   储蓄卡"));
                }
            } else if (requestCode == 2) {
                // GetCodeActivity finished with success; RESULT_OK lets BindBankMainActivity
                // reload its card list.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void leftClick() {
        UIUtil.closeSoftKeyboard(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        UIUtil.closeSoftKeyboard(this);
        finish();
    }

    /**
     * On ACTION_DOWN the keyboard is hidden when either input has focus and the touch falls
     * outside it. The event is always passed on, so normal handling of the tap still happens.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (banknameTV.isFocused()) {
                    closeSoftKeyboard(banknameTV, ev.getX(), ev.getY());
                } else if (banknoTV.isFocused()) {
                    closeSoftKeyboard(banknoTV, ev.getX(), ev.getY());
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch with the view's bounds in window coordinates, the same frame the
     * activity-level event uses. Bounds are strict, so a touch exactly on an edge counts as
     * outside and hides the keyboard.
     */
    private void closeSoftKeyboard(View v, float x, float y) {
        int[] ss = new int[2];
        v.getLocationInWindow(ss);
        if (!(x > ss[0] && x < ss[0] + v.getWidth() && y > ss[1]
                && y < ss[1] + v.getHeight())) {
            UIUtil.closeSoftKeyboard(this);
        }
    }
}
