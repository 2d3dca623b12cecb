/*
 * Reads an XML response with a pull parser and picks up the result code, the message and three
 * order values wherever their tags appear, then acts once the closing xml tag is reached. A code
 * of exactly "0" passes the amount given at construction and the parsed values to the listener.
 * Any other code only toasts the message, if there is one. Parse errors are printed and end the
 * loop.
 */
package com.id10000.httpCallback.wallet;

import android.widget.Toast;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.pay.listener.BalanceTransferListener;

import org.xmlpull.v1.XmlPullParser;

public class BalanceTransferOrder {

    private String code;
    private String msg;
    private BalanceTransferListener listener;
    private String amount;

    /**
     * The amount is not read from the response; it goes back to the listener unchanged on success.
     */
    public BalanceTransferOrder(String amount, BalanceTransferListener listener){
        this.amount = amount;
        this.listener = listener;
    }

    public void httpCallBack(XmlPullParser parser){
        // These stay null if their tags are absent, and the listener then receives null for them.
        String com_id = null;
        String quick_pwd = null;
        String paySum = null;
        try {
            while(parser!=null && parser.getEventType()!=XmlPullParser.END_DOCUMENT){
                String tempName = parser.getName();
                if(parser.getEventType() == XmlPullParser.START_TAG){
                    if("code".equals(tempName)){
                        code = parser.nextText();
                    }
                    if("msg".equals(tempName)){
                        msg = parser.nextText();
                    }
                    if("com_id".equals(tempName)){
                        com_id = parser.nextText();
                    }
                    if("quick_pwd".equals(tempName)){
                        quick_pwd = parser.nextText();
                    }
                    if("paySum".equals(tempName)){
                        paySum = parser.nextText();
                    }
                }
                // tempName is taken before any nextText call, so after a value tag it still names
                // that tag and only the real closing xml tag matches here.
                if(parser.getEventType() == XmlPullParser.END_TAG){
                    if("xml".equals(tempName)){
                        if(StringUtils.isNotEmpty(code) && "0".equals(code)){
                            // The arguments go in the order amount, com_id, paySum, quick_pwd,
                            // which is not the order the locals are declared in.
                            listener.balanceTransferOrderSuccess(amount, com_id, paySum, quick_pwd);
                        }else{
                            if(StringUtils.isNotEmpty(msg)){
                                UIUtil.toastByText(msg, Toast.LENGTH_SHORT);
                            }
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
