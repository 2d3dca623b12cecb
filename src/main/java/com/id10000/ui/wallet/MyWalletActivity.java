package com.id10000.ui.wallet;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.WalletHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.wallet.listener.GetMemberInfoListener;
import com.id10000.ui.wallet.setting.BankDealActivity;
import com.id10000.ui.wallet.setting.BindBankMainActivity;
import com.id10000.ui.wallet.setting.GetCodeActivity;
import com.id10000.ui.wallet.setting.PswEditActivity;
import com.id10000.ui.wallet.setting.WithdrawalsActivity;

/**
 * 我的钱包：显示钱包余额，可以提现、查看红包记录和常见问题。右上角的菜单里设置或修改支付密码、
 * 忘记支付密码和管理提现银行卡。余额和是否已设置支付密码每次回到本页时从服务器重新获取。
 */
public class MyWalletActivity extends BaseActivity {

    private TextView mymoney, view_walletrecord, view_walletquestion;
    private Button button;
    /**
     * 服务器返回的余额和支付密码状态（"1" 为已设置），取到之前为 null。
     */
    private String amount, qpsw_set;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_wallet_mywallet;
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 提现、设置密码后回到本页时余额和密码状态都可能已变
        getMemberInfo();
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_rightLy.setVisibility(View.VISIBLE);
        top_rightButton.setBackgroundResource(R.drawable.wallet_more);
        top_rightLy.setOnTouchListener(new ButtonTouchListener());
        top_content.setText(R.string.mywallet);

        mymoney = (TextView) findViewById(R.id.mymoney);
        button = (Button) findViewById(R.id.button);
        view_walletrecord = (TextView) findViewById(R.id.view_walletrecord);
        view_walletquestion = (TextView) findViewById(R.id.view_walletquestion);

        button.setOnTouchListener(new ButtonTouchListener());
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 提现页需要当前余额和支付密码状态，先向服务器取最新的
                WalletHttp.getInstance().get_member_info(MyWalletActivity.this, new GetMemberInfoListener() {

                    @Override
                    public void success(String amount, String qpsw_set) {
                        showMemberInfo(amount, qpsw_set);
                        Intent intent = new Intent();
                        intent.setClass(MyWalletActivity.this, WithdrawalsActivity.class);
                        intent.putExtra("amount", amount);
                        intent.putExtra("qpsw_set", qpsw_set);
                        startActivity(intent);
                    }
                });
            }
        });

        view_walletrecord.setOnTouchListener(new ButtonTouchListener());
        view_walletrecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyWalletActivity.this, MyWalletRecordActivity.class);
                startActivity(intent);
            }
        });

        view_walletquestion.setOnTouchListener(new ButtonTouchListener());
        view_walletquestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // type 2 是红包和钱包的常见问题
                Intent intent = new Intent();
                intent.setClass(MyWalletActivity.this, BankDealActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
    }

    private void getMemberInfo() {
        WalletHttp.getInstance().get_member_info(this, new GetMemberInfoListener() {

            @Override
            public void success(String amount, String qpsw_set) {
                showMemberInfo(amount, qpsw_set);
            }
        });
    }

    private void showMemberInfo(String amount, String qpsw_set) {
        this.amount = amount;
        this.qpsw_set = qpsw_set;
        if (StringUtils.isNotEmpty(amount)) {
            mymoney.setText("￥" + amount);
        } else {
            mymoney.setText("");
        }
    }

    /**
     * 钱包菜单：第一行设置（未设置时）或修改支付密码，第二行忘记支付密码，第三行提现银行卡。
     * 设置和忘记密码都要先经过短信验证码页。
     */
    private void createMenuView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(activity).inflate(R.layout.item_select_wallet_psw, null);
        RelativeLayout rl_wallet_t1 = (RelativeLayout) view.findViewById(R.id.rl_wallet_t1);
        RelativeLayout rl_wallet_t2 = (RelativeLayout) view.findViewById(R.id.rl_wallet_t2);
        RelativeLayout rl_wallet_t3 = (RelativeLayout) view.findViewById(R.id.rl_wallet_t3);
        TextView wallet_t1 = (TextView) view.findViewById(R.id.wallet_t1);
        Button cancelButton = (Button) view.findViewById(R.id.cancel);

        final boolean pswset = StringUtils.isNotEmpty(qpsw_set) && "1".equals(qpsw_set);
        if (pswset) {
            wallet_t1.setText(R.string.wallet_psw_edit);
        } else {
            wallet_t1.setText(R.string.wallet_psw_create);
        }

        rl_wallet_t1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                if (pswset) {
                    intent.setClass(MyWalletActivity.this, PswEditActivity.class);
                    intent.putExtra("type", 2);
                } else {
                    intent.setClass(MyWalletActivity.this, GetCodeActivity.class);
                    intent.putExtra("type", 1);
                }
                startActivity(intent);
            }
        });
        rl_wallet_t2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(MyWalletActivity.this, GetCodeActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
            }
        });
        rl_wallet_t3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(MyWalletActivity.this, BindBankMainActivity.class);
                startActivity(intent);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.dialogstyle);
    }

    @Override
    protected void leftClick() {
        finish();
    }

    @Override
    protected void rightClick() {
        createMenuView();
    }
}
