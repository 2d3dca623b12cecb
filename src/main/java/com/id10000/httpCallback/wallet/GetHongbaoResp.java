/*
 * Parses a response carrying a state value and a list of records and reports the result to a click
 * listener. A stage counter moves from header fields to data, where state is read, and then to
 * list, where each element becomes a record. When the code is "0" the listener receives success
 * with the state, the info given at construction and the records. Every other outcome ends in
 * fail: an error code, which first toasts its message, an exception, a null parser, or a document
 * with no closing xml tag.
 */
package com.id10000.httpCallback.wallet;

import android.widget.Toast;

import com.id10000.adapter.MsgListAdapter;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.wallet.entity.WalletInfo;
import com.id10000.ui.wallet.entity.WalletRecord;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class GetHongbaoResp {

    private String code;
    private String msg;

    /**
     * This goes back to the listener untouched; nothing from the response is written into it.
     */
    private WalletInfo info;
    /**
     * Stays 0 when the response has no numeric state tag.
     */
    private int state;
    private MsgListAdapter.WalletClickListener listener;

    public GetHongbaoResp(WalletInfo info, MsgListAdapter.WalletClickListener listener){
        this.info = info;
        this.listener = listener;
    }

    public void httpCallBack(XmlPullParser parser){
        ArrayList<WalletRecord> list = new ArrayList<WalletRecord>();
        WalletRecord entity = null;
        // Stage 0 reads code and msg, 1 begins at data and 2 at list. Stages only move forward, so
        // a state tag inside the list is not read.
        int parserT = 0;
        String t1;
        try {
            while(parser!=null && parser.getEventType()!=XmlPullParser.END_DOCUMENT){
                String tempName = parser.getName();
                if(parser.getEventType() == XmlPullParser.START_TAG){
                    if(parserT == 0){
                        if("code".equals(tempName)){
                            code = parser.nextText();
                        }
                        if("msg".equals(tempName)){
                            msg = parser.nextText();
                        }
                        if("data".equals(tempName)){
                            parserT = 1;
                        }
                    }
                    if(parserT == 1){
                        if("state".equals(tempName)){
                            t1 = parser.nextText();
                            if(StringUtils.isNumeric(t1))
                                state = Integer.parseInt(t1);
                        }
                        if("list".equals(tempName)){
                            parserT = 2;
                        }
                    }
                    if(parserT == 2){
                        if("element".equals(tempName)){
                            // Tags seen before the first element start are ignored because entity
                            // is still null.
                            entity = new WalletRecord();
                        }
                        if(entity != null){
                            if("uid".equals(tempName)){
                                entity.uid = parser.nextText();
                            }
                            if("money".equals(tempName)){
                                t1 = parser.nextText();
                                if(StringUtils.isDecimal(t1))
                                    entity.money = Float.parseFloat(t1);
                            }
                            if("name".equals(tempName)){
                                entity.name = parser.nextText();
                            }
                            if("header".equals(tempName)){
                                entity.header = parser.nextText();
                            }
                            if("hdurl".equals(tempName)){
                                entity.hdurl = parser.nextText();
                            }
                            if("luck".equals(tempName)){
                                t1 = parser.nextText();
                                if(StringUtils.isNumeric(t1))
                                    entity.luck = Integer.parseInt(t1);
                            }
                            if("ctime".equals(tempName)){
                                t1 = parser.nextText();
                                if(StringUtils.isNumeric(t1))
                                    entity.time = Long.parseLong(t1+"000");
                            }
                        }
                    }
                }
                if(parser.getEventType() == XmlPullParser.END_TAG){
                    if("element".equals(tempName)){
                        if(entity != null){
                            list.add(entity);
                            entity = null;
                        }
                    }
                    if("xml".equals(tempName)){
                        if(StringUtils.isNotEmpty(code) && "0".equals(code)){
                            listener.success(state, info, list);
                            // Returning here skips the fail call at the end of the method.
                            return;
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
        // This is reached after an error code, an exception, a null parser, or input that ends
        // without the closing xml tag.
        listener.fail();
    }
}
