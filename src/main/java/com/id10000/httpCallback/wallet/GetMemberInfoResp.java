/*
 * Reads the member's wallet balance and whether a quick-pay password is set from an XML reply. It
 * uses two parse stages, header then data, and passes both values as strings to
 * GetMemberInfoListener once the closing xml tag confirms a code of "0". On any other code, a
 * non-empty msg is toasted.
 */
package com.id10000.httpCallback.wallet;

import android.widget.Toast;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.wallet.listener.GetMemberInfoListener;

import org.xmlpull.v1.XmlPullParser;

public class GetMemberInfoResp {

    private GetMemberInfoListener listener;
    private String code, msg;

    public GetMemberInfoResp(GetMemberInfoListener listener){
        this.listener=listener;
    }

    /**
     * Runs the parser to END_DOCUMENT and reports through the listener. Exceptions are logged
     * only.
     */
    public void httpCallBack(XmlPullParser parser){
        // 0: header, 1: data
        int parseStep=0;

        // Defaults are returned unchanged when the reply omits these tags. For example, a reply
        // with only code "0" yields "0.00" and "0".
        String amount = "0.00";
        String qpsw_set = "0";

        try{
            while (parser!=null&&parser.getEventType()!=XmlPullParser.END_DOCUMENT){
                String tempName=parser.getName();
                if(parser.getEventType()==XmlPullParser.START_TAG){
                    if(parseStep==0){
                        if ("code".equals(tempName)) {
                            code = parser.nextText();
                        }
                        if ("msg".equals(tempName)) {
                            msg = parser.nextText();
                        }
                        if("data".equals(tempName)){
                            parseStep=1;
                        }
                    }
                    if(parseStep==1){
                        if ("amount".equals(tempName)) {
                            // Stored as raw text with no numeric check, so the listener gets
                            // exactly what the server sent.
                            amount = parser.nextText();
                        }
                        if("qpsw_set".equals(tempName)){
                            qpsw_set=parser.nextText();
                        }
                    }
                }
                if(parser.getEventType()==XmlPullParser.END_TAG){
                    if("xml".equals(tempName)){
                        if(StringUtils.isNotEmpty(code)&&"0".equals(code)){
                            // The listener is called without a null check, so it must be supplied
                            // to the constructor.
                            listener.success(amount,qpsw_set);
                        }else if(StringUtils.isNotEmpty(msg)){
                            UIUtil.toastByText(msg, Toast.LENGTH_SHORT);
                        }
                    }
                }
                parser.next();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
