/*
 * Parses the XML reply that lists the red packets the user has sent. It fills in the totals and
 * one WalletInfo per element. When code is "0", it then looks up each entry's display name in the
 * local database and hands the results to MyWalletRecordActivity on the UI thread. A counter moves
 * the parse through three stages in order and never goes back: first code and msg at the top
 * level, then the totals inside data, then the list elements. Any other outcome, including a
 * failed code or an exception, ends in mySetHongBaoFail with the same init flag.
 */
package com.id10000.httpCallback.wallet;

import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.db.entity.DiscussionUserEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.wallet.MyWalletRecordActivity;
import com.id10000.ui.wallet.entity.WalletInfo;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 我发出的红包列表回调
 * 
 * */
public class MySetHongBaoResp {
	private String code;
	private String msg;
	private float all_money;
	private int num_hongbao;
	/**
	 * Filled in document order and passed to the activity as this same list object.
	 */
	private List<WalletInfo> list = new ArrayList<WalletInfo>();
	private MyWalletRecordActivity activity;
	/**
	 * Passed back unchanged to both activity callbacks.
	 */
	private boolean init;
	private FinalDb db;
	
	public MySetHongBaoResp(MyWalletRecordActivity activity,boolean init,FinalDb db){
		this.activity = activity;
		this.init = init;
		this.db = db;
	}
	
	/** 转义单引号，用于拼接 SQL 条件 */
	private static String escapeSql(String s){
		return s == null ? null : s.replace("'", "''");
	}
	
	public void httpCallBack(XmlPullParser parser){
		try {
			WalletInfo entity = null;
			// Stage 0 reads code and msg. Stage 1 reads the totals once data opens. Stage 2 reads
			// list elements once list opens. A tag that belongs to a later stage is ignored if it
			// appears early, and code or msg are ignored once stage 0 has passed.
			int pasrseI = 0;
			while (parser!=null && parser.getEventType()!=XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				if(parser.getEventType() == XmlPullParser.START_TAG){
					if(pasrseI == 0){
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
						if("all_money".equals(tempName)){
							String p = parser.nextText();
							// Text that fails the check leaves the field at its default of zero,
							// and the same holds for every numeric tag below.
							if(StringUtils.isDecimal(p)){
								all_money = Float.parseFloat(p);
							}
						}
						if("num_hongbao".equals(tempName)){
							String p = parser.nextText();
							if(StringUtils.isNumeric(p)){
								num_hongbao = Integer.parseInt(p);
							}
						}
						if("list".equals(tempName)){
							pasrseI = 2;
						}
					}
					if(pasrseI == 2){
						if("element".equals(tempName)){
							entity = new WalletInfo();
						}
						// Field tags outside an element are skipped, because entity is null until
						// element opens and is set back to null when it closes.
						if(entity != null){
							if("id".equals(tempName)){
								String p = parser.nextText();
								if(StringUtils.isNumeric(p)){
									entity.hbid = Integer.parseInt(p);
								}
							}
							if("uid".equals(tempName)){
								entity.uid = parser.nextText();
							}
							if("type".equals(tempName)){
								String p = parser.nextText();
								if(StringUtils.isNumeric(p)){
									entity.type = Integer.parseInt(p);
								}
							}
							if("nob".equals(tempName)){
								String p = parser.nextText();
								if(StringUtils.isNumeric(p)){
									entity.nob = Integer.parseInt(p);
								}
							}
							if("yl".equals(tempName)){
								String p = parser.nextText();
								if(StringUtils.isNumeric(p)){
									entity.nobnow = Integer.parseInt(p);
								}
							}
							if("money".equals(tempName)){
								String p = parser.nextText();
								if(StringUtils.isDecimal(p)){
									entity.money = Float.parseFloat(p);
								}
							}
							if("allmoney".equals(tempName)){
								String p = parser.nextText();
								if(StringUtils.isDecimal(p)){
									entity.allmoney = Float.parseFloat(p);
								}
							}
							if("ctime".equals(tempName)){
								String p = parser.nextText();
								if(StringUtils.isNumeric(p)){
									// Appending three zeros multiplies the value by 1000, so 123
									// becomes 123000.
									entity.ctime = Long.parseLong(p+"000");
								}
							}
							if("mid".equals(tempName)){
								entity.mid = parser.nextText();
							}
						}
					}
				}
				if(parser.getEventType() == XmlPullParser.END_TAG){
					if("element".equals(tempName)){
						if(entity != null){
							// For type 1 the total is computed instead of read, and it replaces
							// any allmoney tag. For example, nob 5 and money 2.5 give 12.5.
							if(entity.type == 1){
								entity.allmoney = entity.nob*entity.money;
							}
							list.add(entity);
							entity = null;
						}
					}
					if("xml".equals(tempName)){
						if(StringUtils.isNotEmpty(code) && "0".equals(code)){
							if(list != null && list.size()>0){
								for(WalletInfo wi:list){
									// An entry with a non-zero mid takes its name from the
									// discussion member row matching mid and uid, with markname
									// preferred over nickname. Any other entry takes its name from
									// the current user's friend row of type 1, 2, 3 or 5. An entry
									// with no matching row keeps the name it already had.
									if(StringUtils.isNotEmpty(wi.mid) && !"0".equals(wi.mid)){
										List<DiscussionUserEntity> ll = db.findAllByWhere(DiscussionUserEntity.class, "did='"+escapeSql(wi.mid)+"' and fid='"+escapeSql(wi.uid)+"'");
										if(ll != null && ll.size()>0){
											DiscussionUserEntity du = ll.get(0);
											if(StringUtils.isNotEmpty(du.getMarkname())){
												wi.name = du.getMarkname();
											}else{
												if(StringUtils.isNotEmpty(du.getNickname())){
													wi.name = du.getNickname();
												}
											}
										}
										continue;
									}else{
										List<FriendEntity> ll = db.findAllByWhere(FriendEntity.class, "uid='" + StringUtils.getUid() + "' and fid='"+escapeSql(wi.uid)+"' and type in ('1','2','3','5')");
										if(ll != null && ll.size()>0){
											FriendEntity f = ll.get(0);
											wi.name = StringUtils.getUsername(f);
										}
									}
								}
							}
							// The callback is posted to the UI thread. The return right after it
							// skips mySetHongBaoFail, so a success is not also reported as a
							// failure.
							PhoneApplication.getInstance().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									activity.mySetHongBaoList(init,all_money,num_hongbao,list);
								}
							});
							return;
						}else{
							// After the toast the loop runs on to the end of the document and then
							// falls through to mySetHongBaoFail.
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
		activity.mySetHongBaoFail(init);
	}
}
