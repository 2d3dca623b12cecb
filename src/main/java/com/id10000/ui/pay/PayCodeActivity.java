/*
 * Shows the signed-in user's own payment QR code, with a first-time panel and a bottom menu that
 * opens help pages. onCreate calls init, initView, initDate and then initListener, in that order.
 * init loads the uid, screen density and local user record. initDate reads all three, picks which
 * panel to show and renders the QR into the bitmap field. The top-right button opens
 * createMenuView, and onDestroy recycles the bitmap.
 */
package com.id10000.ui.pay;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.id10000.R;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.wallet.setting.BankDealActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.List;

public class PayCodeActivity extends BaseActivity {
    private LinearLayout ll_1, ll_2;
    private ImageView iv_qrcode;
    private Button b_open;
    private String uid;
    /**
     * Prefix of a preference key. The uid is appended to it, so each account on the device keeps
     * its own first-time flag.
     */
    String key = "paycode_first";
    private FinalDb db;
    private UserEntity uEntity;
    /**
     * Pixels per dp, used to turn the dp sizes below into bitmap pixels.
     */
    private float density;

    // 二维码的宽度
    public final int QR_WIDTH = 192;
    /**
     * Size is in dp. For example, on a density of 2.0 the code is generated at 192 * 2 = 384
     * pixels square.
     */
    public final int QR_HEIGHT = 192;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_pay_code;
        super.onCreate(savedInstanceState);
        // init must run before initDate, because initDate reads the uid, density and uEntity
        // fields that init sets.
        init();
        initView();
        initDate();
        initListener();
    }

    private void init() {
        uid = StringUtils.getUid();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        db = FinalDb.create(this);
        // Only the first matching row is used. If no row matches, uEntity stays null.
        List<UserEntity> ulist = db.findAllByWhere(UserEntity.class,
                "uid='" + StringUtils.getUid() + "'");
        if (ulist != null && ulist.size() > 0) {
            uEntity = ulist.get(0);
        }
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_rightLy.setVisibility(View.VISIBLE);
        top_rightButton.setBackgroundResource(R.drawable.wallet_more);
        top_rightLy.setOnTouchListener(new ButtonTouchListener());
        top_content.setText(R.string.paycode);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        ll_1 = (LinearLayout) findViewById(R.id.ll_1);
        ll_2 = (LinearLayout) findViewById(R.id.ll_2);
        b_open = (Button) findViewById(R.id.b_open);
    }

    private void initDate() {
        // When the flag is set, ll_2 is shown instead of ll_1. Tapping b_open stores false under
        // the same key and swaps the panels, so later launches go straight to ll_1.
        if (StringUtils.getPrefsBoolean(key + uid)) {
            ll_1.setVisibility(View.GONE);
            ll_2.setVisibility(View.VISIBLE);
            b_open.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    StringUtils.setPrefsBoolean(key + uid, false);
                    ll_1.setVisibility(View.VISIBLE);
                    ll_2.setVisibility(View.GONE);
                }
            });
        } else {
            ll_1.setVisibility(View.VISIBLE);
            ll_2.setVisibility(View.GONE);
        }

        try {
            // The payload carries uid, header, and the URL-encoded nickname and hdurl. The centre
            // icon is loaded synchronously so it is ready before encoding. All three sizes are
            // scaled by density, e.g. 25 * 2.0 = 50.
            bitmap =
                    StringUtils.createQrCode("http://m.paycode.example/?pay=" + uEntity.getUid() + "&name="
                            + URLEncoder.encode(uEntity.getNickname()) + "&header=" + uEntity.getHeader()
                            + "&hdurl=" + URLEncoder.encode(uEntity.getHdurl()),
                            ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.id_qrcode_icon),
                            (int)(QR_WIDTH * density), (int)(QR_HEIGHT * density),
                            (int)(25 * density));
            iv_qrcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept as a field so onDestroy can recycle the generated image.
     */
    Bitmap bitmap;

    private void initListener() {}

    /**
     * Builds a bottom-anchored sheet with two rows. Both open BankDealActivity, with type 3 for
     * the first row and type 4 for the second. Each tap also dismisses the sheet.
     */
    private void createMenuView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        View view =
                LayoutInflater.from(activity)
                        .inflate(R.layout.item_select_2, null);
        RelativeLayout rl_item1 = (RelativeLayout)view.findViewById(R.id.rl_item1);
        RelativeLayout rl_item2 = (RelativeLayout)view.findViewById(R.id.rl_item2);
        TextView tv_item1 = (TextView)view.findViewById(R.id.tv_item1);
        TextView tv_item2 = (TextView)view.findViewById(R.id.tv_item2);
        Button cancelButton = (Button)view.findViewById(R.id.cancel);
        tv_item1.setText(R.string.usage_labels);
        tv_item2.setText(R.string.cjquestion);
        rl_item1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(activity, BankDealActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        rl_item2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(activity, BankDealActivity.class);
                intent.putExtra("type", 4);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        // The content view, gravity, width and animation are applied after show(), once the
        // dialog's window has been created.
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.dialogstyle);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }

    @Override
    protected void leftClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves the same as the left title button and closes the screen.
        finish();
    }

    @Override
    protected void rightClick() {
        createMenuView();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where QR creation threw and no bitmap was made.
        if (bitmap != null) {
            bitmap.recycle();
        }
        super.onDestroy();
    }
}
