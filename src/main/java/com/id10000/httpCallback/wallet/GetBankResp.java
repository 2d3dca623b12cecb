/*
 * Parses a bank list response into two parallel lists of ids and names and passes them to the bank
 * list screen when the result code is "0". A one-way flag keeps code and msg from being read
 * inside the data section, and id and name from being read before it. Any other code toasts the
 * message instead. Exceptions are only printed.
 */
package com.id10000.httpCallback.wallet;

import android.widget.Toast;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.wallet.setting.BankListActivity;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetBankResp {
	
	private BankListActivity activity;
	private String code;
    private String msg;
	
	public GetBankResp(BankListActivity activity){
		this.activity=activity;
	}
	
	public void httpCallBack(XmlPullParser parser){
		List<String> idlist = new ArrayList<String>();
		List<String> nlist = new ArrayList<String>();
		// Starts at 0 and becomes 1 at the data tag for the rest of the document; it never goes
		// back.
		int pasrseI = 0;
		try {
			while(parser!=null && parser.getEventType()!=XmlPullParser.END_DOCUMENT){
	            String tempName = parser.getName();
	            if(parser.getEventType() == XmlPullParser.START_TAG){
	            	if(pasrseI==0){
            			if("code".equals(tempName)){
	            			code = parser.nextText();
	            		}
	                    if("msg".equals(tempName)){
	                    	msg = parser.nextText();
	                    }
	                    if("data".equals(tempName)){
	                    	pasrseI = 1;
	                    }
            		}
            		if(pasrseI == 1){
            			// Ids and names are appended in document order, so the i-th id pairs with
            			// the i-th name only if every entry carries both tags.
            			if("id".equals(tempName)){
                			idlist.add(parser.nextText());
                		}
                		if("name".equals(tempName)){
                			nlist.add(parser.nextText());
                		}
            		}
	            }
	            if(parser.getEventType() == XmlPullParser.END_TAG){
	                if("xml".equals(tempName)){
	                	if(StringUtils.isNotEmpty(code) && "0".equals(code)){
	                        // This runs on whichever thread calls httpCallBack; there is no hop to
	                        // the UI thread here.
	                        activity.success(idlist,nlist);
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
