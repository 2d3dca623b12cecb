/*
 * Handles the reply to a bind-card request. It reads only code and msg, wherever they appear, then
 * acts at the closing xml tag. On a code of "0" it shows a success toast, hides the keyboard, sets
 * RESULT_OK and finishes GetCodeActivity. On any other code it toasts the server message.
 */
package com.id10000.httpCallback.wallet;

import android.app.Activity;
import android.widget.Toast;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.wallet.setting.GetCodeActivity;

import org.xmlpull.v1.XmlPullParser;

public class MemberBindCardResp {

    /**
     * Used for toasts, keyboard closing, the result code and finishing, so it must not be null.
     */
    private GetCodeActivity activity;
    private String code,msg;

    public MemberBindCardResp(GetCodeActivity activity){
        this.activity=activity;
    }

    public void httpCallBack(XmlPullParser parser){
        // With no stage tracking, code or msg tags at any depth overwrite the stored values.
        try{
            while (parser!=null&&parser.getEventType()!=XmlPullParser.END_DOCUMENT){
                String tempName=parser.getName();
                if(parser.getEventType()==XmlPullParser.START_TAG){
                    if ("code".equals(tempName)) {
                        code = parser.nextText();
                    }
                    if("msg".equals(tempName)){
                        msg=parser.nextText();
                    }
                }
                if(parser.getEventType()==XmlPullParser.END_TAG){
                    if("xml".equals(tempName)){
                        if(StringUtils.isNotEmpty(code)&&"0".equals(code)){
                            UIUtil.toastByText(activity, "绑定成功", Toast.LENGTH_SHORT);
                            // Keyboard is closed before finishing so it does not linger over the
                            // previous screen.
                            UIUtil.closeSoftKeyboard(activity);
                            // RESULT_OK lets the screen that started this one know the card was
                            // bound.
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }else {
                            // Unlike the other responses, msg is toasted here even when empty.
                            UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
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
