/*
 * Handles the reply to a phone-bill order request. It collects code, msg and four order fields,
 * then at the closing xml tag either calls getPhoneOrderSuccess or toasts msg. The phone number,
 * money and pay_money given to the constructor are not read from the reply. They are passed back
 * unchanged beside the parsed values, so the activity gets the request and its result in one call.
 * Parse errors are printed and end processing.
 */
package com.id10000.httpCallback.phonebill;

import android.widget.Toast;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.contacts.PhoneBillActivity;

import org.xmlpull.v1.XmlPullParser;

public class GetPhoneOrderResp {

    private String code;
    private String msg;
    private String telphone;
    private String money;
    private String pay_money;
    private PhoneBillActivity activity;

    public GetPhoneOrderResp(String telphone, String money, String pay_money, PhoneBillActivity activity) {
        this.telphone = telphone;
        this.money = money;
        this.pay_money = pay_money;
        this.activity = activity;
    }

    public void httpCallBack(XmlPullParser parser) {
        // Each stays null if its tag is missing, and a repeated tag keeps its last value.
        String order_number = null, order = null, idwallet = null, quick_pwd = null;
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
                    if ("order_number".equals(tempName)) {
                        order_number = parser.nextText();
                    }
                    if ("order".equals(tempName)) {
                        order = parser.nextText();
                    }
                    if ("idwallet".equals(tempName)) {
                        idwallet = parser.nextText();
                    }
                    if ("quick_pwd".equals(tempName)) {
                        quick_pwd = parser.nextText();
                    }
                }
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    if ("xml".equals(tempName)) {
                        // A missing or non-zero code with an empty msg ends silently, with no
                        // callback and no toast.
                        if (StringUtils.isNotEmpty(code) && "0".equals(code)) {
                            activity.getPhoneOrderSuccess(telphone, money, pay_money, order_number, order, idwallet, quick_pwd);
                        } else if (StringUtils.isNotEmpty(msg)) {
                            UIUtil.toastByText(msg, Toast.LENGTH_SHORT);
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
