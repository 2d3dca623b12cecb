/*
 * Pays money to another user whose fid, name, header and hdurl arrive as intent extras. Tapping
 * b_pay sends the amount typed in et_number to WalletHttp.balance_transfer_order, with this
 * activity as the listener. The balanceTransferOrderSuccess callback then starts a Pay request.
 * When Pay succeeds, paySuccess records a transfer message locally, updates the friend's unread
 * state, broadcasts refreshes and closes. The amount field accepts only decimals with at most two
 * fraction digits and at most 10 characters.
 */
package com.id10000.ui.pay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.MD5;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.pay.Pay;
import com.id10000.frame.pay.aplipay.listener.AliPayResultListener;
import com.id10000.frame.pay.listener.PayResultListener;
import com.id10000.http.MsgHttp;
import com.id10000.http.WalletHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.pay.listener.BalanceTransferListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.UUID;

public class PayScanActivity extends BaseActivity implements BalanceTransferListener {

    private FinalDb db;
    private ImageView iv_head;
    private TextView tv_name, tv_id, tv_content;
    private Button b_pay;
    private EditText et_number;
    private String header, hdurl, fid, name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_pay_scan;
        super.onCreate(savedInstanceState);
        init();
        initView();
        initDate();
        initListener();
    }

    private void init() {
        db = FinalDb.create(this);
        fid = getIntent().getStringExtra("fid");
        name = getIntent().getStringExtra("name");
        header = getIntent().getStringExtra("header");
        hdurl = getIntent().getStringExtra("hdurl");
        System.out.println("header:" + header + "hdurl:" + hdurl);
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.pay_scan);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_content = (TextView) findViewById(R.id.tv_content);
        b_pay = (Button) findViewById(R.id.b_pay);
        et_number = (EditText) findViewById(R.id.et_number);
    }

    private void initDate() {
        StringUtils.getIsNotUrl(hdurl, header, iv_head, options,
                ImageLoader.getInstance());
        tv_name.setText(name);
        tv_id.setText(fid);
        SpannableString spannableString = new SpannableString("该笔为即时到帐，资金直接进入对方钱包");
        // The span covers indices 3 through 6, the phrase 即时到帐, because the end index 7 is
        // exclusive.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tab_selected_color)), 3, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_content.setText(spannableString);
    }

    private void initListener() {
        // The filter rebuilds the text as it would be after the edit. Returning null accepts the
        // edit and returning "" rejects it. A trailing dot such as "12." is allowed as an
        // in-between state. Text refused by StringUtils.isDecimal is rejected. For "1.234" the dot
        // index is 1, which is less than 5 - 3 = 2, so it is rejected; "1.23" gives 1 < 1, so it
        // is accepted.
        et_number.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                String result = null;
                String sourceStr = source.toString();
                String destStr = dest.toString();
                String newText = destStr.substring(0, dstart)
                        + sourceStr.substring(start, end)
                        + destStr.substring(dend, destStr.length());
                // 保留小数点后最多有2位小数
                int index = newText.indexOf(".");
                if (index == newText.length() - 1) {

                } else if (!StringUtils.isDecimal(newText)) {
                    result = "";
                } else if (index != -1 && index < newText.length() - 3) {
                    result = "";
                }
                return result;
            }
        }, new InputFilter.LengthFilter(10)});
        b_pay.setOnClickListener(this);
    }

    /**
     * Called after the transfer order is created. Both listeners send success to paySuccess with
     * the same amount and order, so local bookkeeping happens the same way whichever path
     * completes.
     */
    @Override
    public void balanceTransferOrderSuccess(final String paySum, final String order,
                                            String idwallet, String quick_pwd) {
        PayResultListener listener1 = new PayResultListener() {

            @Override
            public void success() {
                paySuccess(paySum, order);
            }
        };
        AliPayResultListener listener2 = new AliPayResultListener() {

            @Override
            public void success() {
                paySuccess(paySum, order);
            }

            @Override
            public void fail(String error) {
                // An empty error is ignored silently, and the screen stays open for another
                // attempt.
                if (StringUtils.isNotEmpty(error)) {
                    UIUtil.toastByText(activity, error, Toast.LENGTH_SHORT);
                }
            }
        };
        // The notify address is the application's pay notice base with a fixed path appended.
        String notify_url = PhoneApplication.getInstance().getPay_notice_url().concat("/mobile/4e362f7f1d34a75a027ee369b9bfc62e");

        Pay pay =
                new Pay(paySum, order, "扫码支付", "扫码支付", idwallet, quick_pwd,
                        this, listener1, listener2, URI.Address.MOBILE_BALANCE_PAY, notify_url);
        pay.pay();
    }

    /**
     * Shows a toast, then writes a sent-transfer message (code 203, type 9) for fid so chat views
     * can show it. The guid is an MD5 of the uid, fid, "2" joined directly to the time, and a
     * random UUID, cut to at most 16 characters. The random part keeps guids distinct within the
     * same millisecond.
     */
    public void paySuccess(String paySum, String order) {
        UIUtil.toastByText("付款成功", Toast.LENGTH_SHORT);
        try {
            String fid = getIntent().getStringExtra("fid");
            String time = System.currentTimeMillis() + "";
            String guid = UUID.randomUUID().toString();
            guid = MD5.GetMD5Code(StringUtils.getUid() + "_" + fid + "_"
                    + 2 + time + "_" + guid);
            if (guid.length() > 16) {
                guid = guid.substring(0, 16);
            }

            MsgEntity msgEntity = new MsgEntity();
            msgEntity.setUid(StringUtils.getUid());
            msgEntity.setSrcid(StringUtils.getUid());
            msgEntity.setDstid(fid);
            msgEntity.setFid(fid);
            msgEntity.setCreatetime(System.currentTimeMillis());
            msgEntity.setCode("203");
            msgEntity.setMsgtype("0");
            msgEntity.setContent("[ID转账] 扫码支付");
            msgEntity.setTarget("扫码支付");
            msgEntity.setType("9");
            msgEntity.setHasView("1");
            msgEntity.setLastRecord("true");
            msgEntity.setSuccess("true");
            msgEntity.setGuid(guid);
            msgEntity.setMsgid(0);
            // voteid is set only when the order string is numeric. A numeric string too large for
            // an int throws NumberFormatException, which is caught, leaving voteid unset.
            if (StringUtils.isNumeric(order)) {
                try {
                    msgEntity.setVoteid(Integer.parseInt(order));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The paid amount is stored in the filetype field of the message.
            msgEntity.setFiletype(paySum);

            db.saveBindId(msgEntity);


            // 更新好友列表个人消息界面红色提示框+最后一条的信息,暂时未读数就是0,并更新到数据库中\插入到数据库
            // fid 来自扫码结果，转义单引号后再拼入查询条件
            String safeFid = fid == null ? null : fid.replace("'", "''");
            // Only friend rows of types 1, 2, 3 or 5 are updated. With no match, the unread update
            // is skipped but the message stays saved.
            List<FriendEntity> ll =
                    db.findAllByWhere(
                            FriendEntity.class,
                            "uid='" + StringUtils.getUid()
                                    + "' and fid='" + safeFid
                                    + "' and type in ('1','2','3','5')");
            if (ll != null && ll.size() > 0) {
                FriendEntity f = ll.get(0);
                MsgHttp.getInstance().addMsgUnview(f,
                        msgEntity.getContent(), guid, 0, db);
            }

            // 通知CenterActivity刷新
            Intent intent1 = new Intent();
            // The action strings must match the receivers' filters exactly, or the refresh is
            // silently lost.
            intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
            intent1.putExtra("type", "1");
            sendBroadcast(intent1);
            // 通知SendMsgActivity刷新
            Intent intent2 = new Intent();
            intent2
                    .setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
            intent2.putExtra("type", "add2");
            intent2.putExtra("msgEntity", msgEntity);
            sendBroadcast(intent2);

            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.b_pay:
                // The amount is sent as typed, so it can be empty or end in a dot, e.g. "12.".
                AlertDialog dialog = UIUtil.createProgressDialogById(this, R.string.operaing);
                WalletHttp.getInstance().balance_transfer_order(fid, et_number
                        .getText().toString(), "扫码支付", dialog, this);
                break;
        }
    }

    @Override
    protected void leftClick() {
        finish();
    }

}
