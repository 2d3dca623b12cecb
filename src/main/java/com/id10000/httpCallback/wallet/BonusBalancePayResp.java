/*
 * Scans a pull-parser XML response for its result code and message and turns them into a boolean
 * once the closing xml tag is seen. Only a code of exactly "0" yields true. Otherwise the message
 * is toasted if present and false is returned, as it is when parsing throws, the parser is null or
 * the document ends without that tag.
 */
package com.id10000.httpCallback.wallet;

import android.widget.Toast;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;

import org.xmlpull.v1.XmlPullParser;

public class BonusBalancePayResp {
    private String code;
    private String msg;

    public  boolean httpCallBack(XmlPullParser parser){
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

                }
                if(parser.getEventType() == XmlPullParser.END_TAG){
                    if("xml".equals(tempName)){
                        if(StringUtils.isNotEmpty(code) && "0".equals(code)){
                            // Returning here stops parsing at the closing root tag, so anything
                            // after it is never read.
                            return true;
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
        return false;
    }

}
