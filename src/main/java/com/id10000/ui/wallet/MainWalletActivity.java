/*
 * Wallet home screen. It builds a title bar whose back icon closes the screen and whose right-hand
 * text opens the wallet record list. Taps on two buttons and a top view are routed through one
 * shared click handler to other screens. Both buttons open the friend redirect screen in wallet
 * mode; the top view opens the top wallet screen.
 */
package com.id10000.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.UIUtil;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.redirect.FriendRedirectActivity;

public class MainWalletActivity extends BaseActivity {

    private ImageView top_left;
    private TextView top_content, viewtop, top_right;
    private Button button1, button2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so these values are already in place while the base
        // class's onCreate runs.
        activity = this;
        layoutId = R.layout.activity_wallet_main;
        STATUS_COLOR = true;
        super.onCreate(savedInstanceState);
        // Tints the translucent status bar with the status2 colour once base setup has finished.
        UIUtil.updateTranslucentState(this, getResources().getColor(R.color.status2));
        initView();
    }

    private void initView() {
        top_left = (ImageView) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        top_content = (TextView) findViewById(R.id.top_content);
        top_content.setText(R.string.wallet);

        top_right = (TextView) findViewById(R.id.top_right);
        top_right.setText(R.string.wallet_record);
        // The record screen is started with an explicit intent that carries no extras.
        top_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(MainWalletActivity.this, MyWalletRecordActivity.class);
                startActivity(intent);
            }
        });

        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        viewtop = (TextView) findViewById(R.id.viewtop);
        // These three views share this activity's onClick, which dispatches on view id; the back
        // icon and record text use their own anonymous listeners instead.
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        viewtop.setOnClickListener(this);
        // The touch listener is added alongside the click listener, so viewtop gets both touch
        // handling and click dispatch.
        viewtop.setOnTouchListener(new ButtonTouchListener());
    }

    @Override
    public void onClick(View v) {
        // Base handling runs for every view before the id switch; ids not listed in the switch do
        // nothing further here.
        super.onClick(v);
        // An exception from building or starting an intent is caught and only printed, leaving the
        // user on this screen.
        try {
            switch (v.getId()) {
                case R.id.button1:
                    Intent intent2 = new Intent();
                    intent2.setClass(activity, FriendRedirectActivity.class);
                    // Example: tapping button1 sends EXTRA_TEXT "红包", wallet=true and
                    // wallettype=1; button2 sends the same extras except wallettype=2.
                    intent2.putExtra(Intent.EXTRA_TEXT, "红包");
                    intent2.putExtra("wallet", true);
                    intent2.putExtra("wallettype", 1);
                    activity.startActivity(intent2);
                    break;
                case R.id.button2:
                    Intent intent = new Intent();
                    intent.setClass(activity, FriendRedirectActivity.class);
                    intent.putExtra(Intent.EXTRA_TEXT, "红包");
                    intent.putExtra("wallet", true);
                    intent.putExtra("wallettype", 2);
                    activity.startActivity(intent);
                    break;
                case R.id.viewtop:
                    Intent intent1 = new Intent();
                    intent1.setClass(activity, TopWalletActivity.class);
                    intent1.putExtra("sclose", true);
                    activity.startActivity(intent1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
