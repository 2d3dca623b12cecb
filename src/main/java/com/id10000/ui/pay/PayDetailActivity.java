/*
 * Shows an order's details from intent extras and pays for it from the wallet balance. initView
 * fills the text views from the extras type, paySum, orderno, name and seller_name. topay reads
 * the payment extras and hands both result listeners to a Pay object. On success from either
 * listener, it opens PaySuccessActivity with the same name and closes this screen.
 */
package com.id10000.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.pay.Pay;
import com.id10000.frame.pay.aplipay.listener.AliPayResultListener;
import com.id10000.frame.pay.listener.PayResultListener;
import com.id10000.ui.BaseActivity;

public class PayDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_pay_detail;
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.idpay);

        TextView pay_typeTV = (TextView)findViewById(R.id.pay_type);
        TextView pay_moneyTV = (TextView)findViewById(R.id.pay_money);
        TextView ordernoTV = (TextView)findViewById(R.id.orderno);
        TextView orderdescTV = (TextView)findViewById(R.id.orderdesc);
        TextView skfTV = (TextView)findViewById(R.id.skf);

        String type = getIntent().getStringExtra("type");
        String orderno = getIntent().getStringExtra("orderno");
        String paySum = getIntent().getStringExtra("paySum");
        String name = getIntent().getStringExtra("name");
        String seller_name = getIntent().getStringExtra("seller_name");

        pay_typeTV.setText(type);
        // The amount is shown as received, with 元 appended. A missing extra displays as "null元".
        pay_moneyTV.setText(paySum + "元");
        ordernoTV.setText(orderno);
        orderdescTV.setText(name);
        skfTV.setText(seller_name);
    }

    /**
     * Both listeners must be built before Pay is created. Pay receives them together with the
     * amount, order number, wallet id, quick password and notify_url taken from the extras.
     */
    public void topay(View v) {
        PayResultListener listener1 = new PayResultListener() {
            
            @Override
            public void success() {
                // name is read again from the intent at callback time, so PaySuccessActivity shows
                // the same order description as this screen.
                String name = getIntent().getStringExtra("name");
                Intent intent = new Intent();
                intent.setClass(PayDetailActivity.this, PaySuccessActivity.class);
                intent.putExtra("name", name);
                startActivity(intent);
                finish();
            }
        };
        AliPayResultListener listener2 = new AliPayResultListener() {
            
            @Override
            public void success() {
                String name = getIntent().getStringExtra("name");
                Intent intent = new Intent();
                intent.setClass(PayDetailActivity.this, PaySuccessActivity.class);
                intent.putExtra("name", name);
                startActivity(intent);
                finish();
            }

            @Override
            public void fail(String error) {
                if (StringUtils.isNotEmpty(error)) {
                    UIUtil.toastByText(error, Toast.LENGTH_SHORT);
                }
            }
        };
        String paySum = getIntent().getStringExtra("paySum");
        String orderno = getIntent().getStringExtra("orderno");
        String idwallet = getIntent().getStringExtra("idwallet");
        String quick_pwd = getIntent().getStringExtra("quick_pwd");
        String notify_url = getIntent().getStringExtra("notify_url");

        // The same label is passed in both text positions, and the balance-pay address is used for
        // this request.
        Pay pay =
                new Pay(paySum, orderno, "扫码支付", "扫码支付", idwallet, quick_pwd,
                        this, listener1, listener2, URI.Address.MOBILE_BALANCE_PAY, notify_url);
        pay.pay();
    }

    @Override
    protected void leftClick() {
        finish();
    }

}
