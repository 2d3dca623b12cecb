/*
 * Handles the reply to a withdrawal request. It parses only code and msg, and on success echoes
 * the amount, card number and card name that the caller passed in back to WithdrawalsActivity.
 * These request values are held in fields because the reply itself is not read for them. A
 * non-zero code with a message shows a toast on the activity.
 */
package com.id10000.httpCallback.wallet;

import android.widget.Toast;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.wallet.setting.WithdrawalsActivity;

import org.xmlpull.v1.XmlPullParser;

public class MemberWithdrawalResp {

    private WithdrawalsActivity activity;
    /**
     * The amount and card fields come from the constructor. Only code and msg are filled from the
     * reply.
     */
    private String amount, card_no, card_name, code, msg;

    public MemberWithdrawalResp(String amount, String card_no, String card_name, WithdrawalsActivity activity) {
        this.amount = amount;
        this.card_no = card_no;
        this.card_name = card_name;
        this.activity = activity;
    }

    /**
     * Processes every event until END_DOCUMENT and acts once at the closing xml tag. Exceptions
     * are only logged.
     */
    public void httpCallBack(XmlPullParser parser) {
        try {
            while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = parser.getName();
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if ("code".equals(tempName)) {
                        code = parser.nextText();
                    }
                    if ("msg".equals(tempName)) {
                        msg = parser.nextText();
                    }
                }
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    if ("xml".equals(tempName)) {
                        if (StringUtils.isNotEmpty(code) && "0".equals(code)) {
                            // Success reports the values from the request, for example the amount
                            // string exactly as the caller supplied it.
                            activity.withdrawalsSuccess(amount, card_no, card_name);
                        } else if (StringUtils.isNotEmpty(msg)) {
                            UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
                        }
                    }
                }

                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
