/*
 * Parses the XML reply listing the member's bound bank cards into four parallel string lists: ids,
 * bank ids, card numbers and bank names. A header stage reads code and msg, and after data each
 * matching tag appends its text to its list in document order. At the closing xml tag, a code of
 * "0" sends the lists to whichever of the two activities was supplied; otherwise a non-empty msg
 * is toasted.
 */
package com.id10000.httpCallback.wallet;

import android.widget.Toast;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.wallet.setting.BindBankMainActivity;
import com.id10000.ui.wallet.setting.WithdrawalsActivity;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetMemberCardsResp {

    private String code,msg;
    /**
     * Either screen may be null; each is called only when set, so one response object can serve
     * the bind-bank screen, the withdrawals screen, or both.
     */
    private BindBankMainActivity activity;
    private WithdrawalsActivity withdrawalsActivity;

    public GetMemberCardsResp(BindBankMainActivity activity,WithdrawalsActivity withdrawalsActivity){
        this.activity=activity;
        this.withdrawalsActivity=withdrawalsActivity;
    }

    /**
     * Appends in document order, so the index in each list lines up only when every card carries
     * all four tags.
     */
    public void httpCallBack(XmlPullParser parser){
        // 0: header, 1: data
        int parseStep=0;

        List<String> idlist=new ArrayList<>();
        List<String> bidlist=new ArrayList<>();
        List<String> nolist=new ArrayList<>();
        List<String> nlist=new ArrayList<>();

        try{
            while (parser!=null&&parser.getEventType()!=XmlPullParser.END_DOCUMENT){
                String tempName=parser.getName();
                if(parser.getEventType()==XmlPullParser.START_TAG){
                    // Header stage, which ends permanently once data is seen.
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
                        if("id".equals(tempName)){
                            // Each id occurrence adds one entry, so two cards give two entries.
                            idlist.add(parser.nextText());
                        }
                        if("bank_id".equals(tempName)){
                            bidlist.add(parser.nextText());
                        }
                        if("card_no".equals(tempName)){
                            nolist.add(parser.nextText());
                        }
                        if("bank_name".equals(tempName)){
                            nlist.add(parser.nextText());
                        }
                    }
                }
                if(parser.getEventType()==XmlPullParser.END_TAG){
                    if("xml".equals(tempName)){
                        // Success needs a code of exactly "0"; the lists may be empty if no cards
                        // were returned.
                        if(StringUtils.isNotEmpty(code)&&"0".equals(code)){
                            if(activity!=null){
                                activity.success(idlist,nolist,bidlist,nlist);
                            }
                            if(withdrawalsActivity!=null){
                                // The withdrawals screen receives no bank-id list.
                                withdrawalsActivity.getBankSuccess(idlist,nolist,nlist);
                            }
                        }else if(StringUtils.isNotEmpty(msg)){
                            UIUtil.toastByText(msg, Toast.LENGTH_SHORT);
                        }
                    }
                }
                parser.next();
            }
        }catch (Exception e){
            // Exceptions are only logged, with no toast and no callback.
            e.printStackTrace();
        }
    }
}
