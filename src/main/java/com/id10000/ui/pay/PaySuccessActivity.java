/*
 * Shows a payment confirmation that builds its text from the "name" extra, e.g. 恭喜您已经完成 followed
 * by the order description. A missing extra shows as "null". The button method tofinish and the
 * left title button both close the screen.
 */
package com.id10000.ui.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.BaseActivity;

public class PaySuccessActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_pay_success;
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.idpay);
        TextView descTV = (TextView) findViewById(R.id.desc);
        String name = getIntent().getStringExtra("name");
        descTV.setText("恭喜您已经完成" + name);
    }

    public void tofinish(View v) {
        finish();
    }

    @Override
    protected void leftClick() {
        finish();
    }

}
