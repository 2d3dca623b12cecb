/*
 * Parses a ranking response made of ranked entries and the current user's own standing, and hands
 * both to the top list screen on the UI thread when the code is "0". A stage counter moves from
 * header fields to data, to the top list and then to my_top, which keeps apart the two roles a top
 * tag plays. Entries get a 1-based index from their position. Names of users who are local friends
 * are replaced with locally stored names. Other codes toast the message, and exceptions are only
 * printed.
 */
package com.id10000.httpCallback.wallet;

import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.wallet.TopWalletActivity;
import com.id10000.ui.wallet.entity.WalletTop;
import com.id10000.ui.wallet.entity.WalletTopInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GetHongBaoTopResp {
	
	private TopWalletActivity activity;
	private FinalDb db;
	
	private String code;
    private String msg;
    /**
     * This is filled in place like list, so an instance handles one response.
     */
    private WalletTopInfo info = new WalletTopInfo();
    private List<WalletTop> list = new ArrayList<WalletTop>();
	
	public GetHongBaoTopResp(TopWalletActivity activity, FinalDb db){
		this.activity=activity;
        this.db = db;
	}
	
	public void httpCallBack(XmlPullParser parser){
		WalletTop entity = null;
        String t1;
        // Stage 0 reads code and msg, 1 is inside data, 2 is inside the top list and 3 is inside
        // my_top. Stages never go back.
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
                		// Within data the first top tag opens the ranked list; in stage 3 a top
                		// tag is read as the user's own rank number instead.
                		if("top".equals(tempName)){
                			pasrseI = 2;
                		}
                	}
                	if(pasrseI==2){
                		if("element".equals(tempName)){
                            entity = new WalletTop();
                        }
                        if(entity!=null){
                        	if("uid".equals(tempName)){
                    			entity.uid = parser.nextText();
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
                    		if("get_hb_num".equals(tempName)){
                    			t1 = parser.nextText();
                    			if(StringUtils.isNumeric(t1))
                    				entity.get_hb_num = Integer.parseInt(t1);
                    		}
                    		if("fa_hb_money".equals(tempName)){
                    			t1 = parser.nextText();
                    			if(StringUtils.isDecimal(t1))
                    				entity.fa_hb_money = Float.parseFloat(t1);
                    		}
                        }
                        // A my_top tag switches to stage 3 in this same pass. When it follows the
                        // last element, entity is already null, so no record takes its values.
                        if("my_top".equals(tempName)){
                			pasrseI = 3;
                		}
                	}
                	if(pasrseI==3){
                		if("type".equals(tempName)){
                			info.type = parser.nextText();
                		}
                		if("top".equals(tempName)){
                			t1 = parser.nextText();
                			if(StringUtils.isNumeric(t1))
                				info.top = Integer.parseInt(t1);
                		}
                		if("num".equals(tempName)){
                			t1 = parser.nextText();
                			if(StringUtils.isNumeric(t1))
                				info.num = Integer.parseInt(t1);
                		}
                		if("pct".equals(tempName)){
                			info.pct = parser.nextText();
                		}
                	}
                }
                if(parser.getEventType() == XmlPullParser.END_TAG){
                	if("element".equals(tempName)){
                        if(entity != null){
                        	// The index is the position in the list counting from 1, e.g. the
                        	// third completed element gets index 3.
                        	entity.index = list.size()+1;
                        	list.add(entity);
                        	entity = null;
                        }
                    }
                    if("xml".equals(tempName)){
                        if(StringUtils.isNotEmpty(code) && "0".equals(code)){
                        	// replace server names with local friend names where known
                        	Map<String, String> nameMap = new HashMap<String, String>();
                        	// Loads every friend of the current user of types 1, 2, 3 or 5 and
                        	// maps each fid to the getUsername result; a later row with the same
                        	// fid overwrites an earlier one.
                        	List<FriendEntity> ll = db.findAllByWhere(FriendEntity.class, "uid='"+StringUtils.getUid()+"' and type in ('1','2','3','5')");
                            if(ll!=null && ll.size()>0){
                                for(FriendEntity f:ll){
                                	nameMap.put(f.getFid(), StringUtils.getUsername(f));
                                }
                            }
                        	if(list!=null && list.size()>0){
                        		for(WalletTop wt:list){
                                	if(nameMap.containsKey(wt.uid)){
                                		wt.name = nameMap.get(wt.uid);
                                	}
                                }
                        	}
                        	// The callback is posted to the UI thread, and the activity gets the
                        	// same info and list objects that this instance filled.
                        	PhoneApplication.getInstance().runOnUiThread(new Runnable() {
                				@Override
                				public void run() {
                					activity.getHongBaoTopSuccess(info,list);
                				}
                			});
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
