/*
 * Parses the details of the entry identified by hbid, a summary plus the list of records under it,
 * and delivers both to the receive screen on the UI thread. A stage counter walks the response
 * through header fields, data, hbinfo and list, so that tags such as name, money or ctime fill the
 * summary before the list and the records inside it. When the code is "0", server names are
 * swapped for names stored locally, taken from discussion members or from a friend row depending
 * on ftype. Other codes toast the message. Exceptions print and toast the netexc2 string.
 */
package com.id10000.httpCallback.wallet;

import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.DiscussionUserEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.wallet.RecieveWalletActivity;
import com.id10000.ui.wallet.entity.WalletInfo;
import com.id10000.ui.wallet.entity.WalletRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GetHongBaoListResp {
	
	private RecieveWalletActivity activity;
	private FinalDb db;
	private String fid;
    private String ftype;
    /**
     * This is not parsed from the response; it is copied into info.hbid before parsing so the
     * screen receives it with the parsed data.
     */
    private int hbid;
	
	private String code;
    private String msg;
    /**
     * info and list are fields filled in place, so an instance serves one response; a second call
     * would add records after those already in list.
     */
    private WalletInfo info = new WalletInfo();
    private List<WalletRecord> list = new ArrayList<WalletRecord>();
	
	public GetHongBaoListResp(String fid, String ftype, int hbid, RecieveWalletActivity activity, FinalDb db){
        this.fid = fid;
        this.ftype = ftype;
        this.hbid = hbid;
		this.activity=activity;
        this.db = db;
	}
	
	public void httpCallBack(XmlPullParser parser){
        info.hbid = hbid;
		WalletRecord entity = null;
        String t1;
        // Stage 0 reads code and msg, 1 starts at data, 2 at hbinfo and 3 at list. Stages only
        // move forward, so once the list is reached, name, money and ctime tags no longer touch
        // info.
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
                	if(pasrseI==1){
                		if("state".equals(tempName)){
                			t1 = parser.nextText();
                			// Text that fails the isNumeric check leaves the field unchanged
                			// instead of reaching parseInt.
                			if(StringUtils.isNumeric(t1))
                				info.state = Integer.parseInt(t1);
                		}
                		if("hbinfo".equals(tempName)){
                            pasrseI = 2;
                        }
                	}
                	if(pasrseI==2){
                		if("uid".equals(tempName)){
                			info.uid = parser.nextText();
                		}
                		if("hbstate".equals(tempName)){
                			t1 = parser.nextText();
                			if(StringUtils.isNumeric(t1))
                				info.hb_state = Integer.parseInt(t1);
                		}
                		if("type".equals(tempName)){
                			t1 = parser.nextText();
                			if(StringUtils.isNumeric(t1))
                				info.type = Integer.parseInt(t1);
                		}
                		if("title".equals(tempName)){
                			info.title = parser.nextText();
                		}
                		if("name".equals(tempName)){
                			info.name = parser.nextText();
                		}
                		if("header".equals(tempName)){
                			info.header = parser.nextText();
                		}
                		if("hdurl".equals(tempName)){
                			info.hdurl = parser.nextText();
                		}
                		if("ctime".equals(tempName)){
                			t1 = parser.nextText();
                			if(StringUtils.isNumeric(t1))
                				info.ctime = Long.parseLong(t1+"000");
                		}
                		if("nob".equals(tempName)){
                			t1 = parser.nextText();
                			if(StringUtils.isNumeric(t1))
                				info.nob = Integer.parseInt(t1);
                		}
                		if("money".equals(tempName)){
                			t1 = parser.nextText();
                			if(StringUtils.isDecimal(t1))
                				info.money = Float.parseFloat(t1);
                		}
                		if("allmoney".equals(tempName)){
                			t1 = parser.nextText();
                			if(StringUtils.isDecimal(t1))
                				info.allmoney = Float.parseFloat(t1);
                		}
                		if("list".equals(tempName)){
                            pasrseI = 3;
                        }
                	}
                	if(pasrseI==3){
                		// A record begins at each element start tag; value tags seen while no
                		// element is open are dropped because entity is null.
                		if("element".equals(tempName)){
                            entity = new WalletRecord();
                        }
                        if(entity!=null){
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
                    		if("lname".equals(tempName)){
                    			entity.lname = parser.nextText();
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
                        	// The record is added only at the element end tag, then cleared so
                        	// that stray tags before the next element are ignored.
                        	list.add(entity);
                        	entity = null;
                        }
                    }
                    if("xml".equals(tempName)){
                        if(StringUtils.isNotEmpty(code) && "0".equals(code)){
                        	// replace server names with local remarks/nicknames where known
                        	Map<String, String> nameMap = new HashMap<String, String>();
                        	// Type "4" builds the map from all members of discussion fid,
                        	// preferring the remark name, then the nickname, and skipping members
                        	// who have neither.
                        	if("4".equals(ftype)){
                        		// quoteLiteral doubles single quotes so that the value stays
                        		// inside the quoted SQL literal.
                        		List<DiscussionUserEntity> ll = db.findAllByWhere(DiscussionUserEntity.class, "did='"+quoteLiteral(fid)+"'");
                                if(ll!=null && ll.size()>0){
                                	for(DiscussionUserEntity e:ll){
                                		String name = null;
                                		if(StringUtils.isNotEmpty(e.getMarkname())){
                                            name = e.getMarkname();
                                        }else if(StringUtils.isNotEmpty(e.getNickname())){
                                            name = e.getNickname();
                                        }
                                		if(StringUtils.isNotEmpty(name)){
                                			nameMap.put(e.getFid(), name);
                                		}
                                	}
                                }
                        	}else{
                        		// Otherwise fid is looked up as one friend of the current user.
                        		// Only the first matching row is used and it is keyed by fid, so
                        		// only entries whose uid equals fid can be renamed.
                        		List<FriendEntity> ll = db.findAllByWhere(FriendEntity.class, "uid='"+quoteLiteral(StringUtils.getUid())+"' and fid='"+quoteLiteral(fid)+"' and type in ('1','2','3','5')");
                                if(ll!=null && ll.size()>0){
                                	nameMap.put(fid, StringUtils.getUsername(ll.get(0)));
                                }
                        	}
                        	// The map is applied to the summary's uid first and then to each
                        	// record's uid.
                        	if(nameMap.containsKey(info.uid)){
                        		info.name = nameMap.get(info.uid);
                        	}
                        	if(list!=null && list.size()>0){
                        		for(WalletRecord wr:list){
                        			if(nameMap.containsKey(wr.uid)){
                                		wr.name = nameMap.get(wr.uid);
                                	}
                        		}
                        	}
                        	
                        	// The callback is posted to the UI thread, so the activity reads info
                        	// and list after this loop may already have run to the end of the
                        	// document.
                        	PhoneApplication.getInstance().runOnUiThread(new Runnable() {
                				@Override
                				public void run() {
                					activity.getHongBaoList(info, list);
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
            // Any parse or database failure also shows the netexc2 message, so a toast appears
            // even when no callback arrives.
            UIUtil.toastById(R.string.netexc2, Toast.LENGTH_SHORT);
        }
	}

	/**
	 * Returns null for null and otherwise doubles each single quote, e.g. a'b becomes a''b.
	 */
	private static String quoteLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
