/*
 * Wraps the client's server calls for discussion groups. Each public method builds RequestParams
 * on top of ParamCommon's shared parameters and sends them with a fresh HttpUtils; the two sync
 * methods instead go through the Liblksjni UDP channel. Replies are parsed as JSON, or as XML
 * through the httpCallback parser classes. Results are written to the local FinalDb tables and
 * passed to the calling screen, or to other screens through broadcasts on the CenterBroadcast and
 * SendMsgBroadReciever actions. Most changing calls show a progress dialog whose cancel listener
 * cancels the returned HttpHandler, and some replies are parsed on an AsyncTask.
 */
package com.id10000.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.DiscInviteEntity;
import com.id10000.db.entity.DiscussionUserEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.sqlvalue.DiscussionUserSql;
import com.id10000.db.sqlvalue.FriendSql;
import com.id10000.db.sqlvalue.MsgSql;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.CharacterParser;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.net.data.UDPCallback;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest.HttpMethod;
import com.id10000.httpCallback.CommonResp;
import com.id10000.httpCallback.DiscussionCreateResponse;
import com.id10000.httpCallback.DiscussionResponse;
import com.id10000.httpCallback.discussion.GetDiscMsgResp;
import com.id10000.httpCallback.discussion.GetUserMsgResp;
import com.id10000.ui.DiscussionMyinfoActivity;
import com.id10000.ui.DiscussionSelectFriendActivity;
import com.id10000.ui.EditDiscussionTopicActivity;
import com.id10000.ui.NoticeDiscussionActivity;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.discussion.DiscPeopleActivity;
import com.id10000.ui.discussion.DiscussionInfoActivity;
import com.id10000.ui.discussion.DiscussionUpdateActivity;
import com.id10000.ui.findfriend.entity.RecommendDiscussion;
import com.id10000.ui.friendlist.DiscussionFragment;
import com.id10000.ui.myqrcode.DisQrcodeAddActivity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds no per-request state. Every call captures what it needs in final locals, so one instance
 * can serve overlapping requests.
 */
public class DiscussionHttp {
	
	/**
	 * Created on the first getInstance call and returned by every later one. The field is public,
	 * so it can also be read or replaced directly.
	 */
	public static DiscussionHttp discussionHttp;
	public static DiscussionHttp getInstance(){
		if(discussionHttp==null)
			discussionHttp = new DiscussionHttp();
		return discussionHttp;
	}
	
	/**
	 * Turns a value into an SQL string literal for the hand-built queries in getDiscussionDetail.
	 * Single quotes are doubled and the result is wrapped in quotes, so it's becomes 'it''s'. Null
	 * becomes the bare keyword NULL rather than a quoted string.
	 */
	private static String quoteSqlText(String value){
		if(value==null)
			return "NULL";
		return "'"+value.replace("'", "''")+"'";
	}
	
	/**
	 * Posts the invitation of the members in uids into group did on behalf of uid. Code 0 ends the
	 * calling activity with RESULT_OK. Any other code shows the server's msg text. A parse
	 * failure, such as a missing code key, shows the invite-failure toast.
	 */
	public HttpHandler<String> addDiscussionUsers(String did,String uid,String uids,
			final Activity activity,final FinalDb db) {
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity,  R.string.adddiscussionuser);
		String url = URI.getRequestUrl(URI.Address.ADDDISCUSSIONUSERS);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParamPost(params);
		params.addBodyParameter("id",did);
		params.addBodyParameter("uid",uid);
		params.addBodyParameter("uids",uids);
		// Methods that parse a JSON reply send dataType=json; those that feed an XML pull parser
		// leave it out.
		params.addBodyParameter("dataType","json");
		HttpUtils http  = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject =new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");					
					if(code==0) {
						UIUtil.toastById(R.string.discussion_invite_success,Toast.LENGTH_SHORT);
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}else{
						String msg = jsonObject.getString("msg");
						UIUtil.toastByText(msg,Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIUtil.toastById(R.string.discussion_invite_fail,Toast.LENGTH_SHORT);
				}
				
				if(dialog!=null){
					dialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if(dialog!=null){
					dialog.dismiss();
				}
				UIUtil.toastById(R.string.discussion_invite_fail,Toast.LENGTH_SHORT);
			}
		});
		// The listener is attached after send() so that the handler exists. Backing out of the
		// progress dialog then cancels the request.
		if(dialog!=null){
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
				@Override
				public void onCancel(DialogInterface arg0) {
					handler.cancel();
				}
			});
		}
		
		return handler;
	}
	
	/**
	 * One endpoint serves four operations, chosen by which arguments are non-empty and tested in
	 * this order. did with topic renames the group. did with uids adds members. A non-empty
	 * is_invite changes the invite permission. Anything else creates a group. Because the order
	 * decides, passing did, topic and uids together only renames. The XML reply is parsed off the
	 * main thread by DiscussionCreateResponse, and its returned string picks the follow-up.
	 */
	public HttpHandler<String> setDiscussion(final String did,final String uid,final String topic,final String uids,
			final String is_invite,final String hdurl,final Activity activity,final FinalDb db){
		String url = URI.getRequestUrl(URI.Address.SETDISCUSSION);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParamPost(params);
		// Receives the dialog chosen by each branch so it can be copied into the final local that
		// the callbacks capture.
		AlertDialog dialog_tmp;
		if(StringUtils.isNotEmpty(did)&&StringUtils.isNotEmpty(topic)) {//1.更新讨论组名称	
			params.addBodyParameter("uid",uid);
			params.addBodyParameter("id",did);
			params.addBodyParameter("topic",topic);
			dialog_tmp = UIUtil.createProgressDialogById(activity,R.string.editdiscussion);
		}else if(StringUtils.isNotEmpty(did)&&StringUtils.isNotEmpty(uids)){//2.更新讨论组成员
			params.addBodyParameter("uid",uid);
			params.addBodyParameter("id",did);
			params.addBodyParameter("uids",uids);
			dialog_tmp = UIUtil.createProgressDialogById(activity, R.string.adddiscussionuser);
		}else if(StringUtils.isNotEmpty(is_invite)) {//3.更新讨论组邀请权限
			params.addBodyParameter("uid",uid);
			params.addBodyParameter("id",did);
			params.addBodyParameter("is_invite",is_invite);
			dialog_tmp = UIUtil.createProgressDialogById(activity, R.string.editdiscussion);
		}else{//4.创建讨论组
			params.addBodyParameter("uid",uid);
			// With no group id yet, the create branch sends the fixed id "0" together with every
			// field the new group needs: topic, uids and hdurl.
			params.addBodyParameter("id","0");
			params.addBodyParameter("topic",topic);
			params.addBodyParameter("uids",uids);
			params.addBodyParameter("hdurl", hdurl);
			dialog_tmp = UIUtil.createProgressDialogById(activity,R.string.createdicussion);
		}
		final AlertDialog dialog = dialog_tmp;
		HttpUtils http  = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpMethod.POST, url, params,new RequestCallBack<String>() {			
			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {
				// Plain execute() here uses the default AsyncTask executor, unlike the two list
				// reloads below, which pass PhoneApplication.executorMian.
				new AsyncTask<Void, Void, String> (){
					@Override
					protected String doInBackground(Void... arg0) {
						String fid = null;
						try{
							XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();       
						    XmlPullParser parser = xmlPullParserFactory.newPullParser();                
						    parser.setInput(new StringReader(responseInfo.result));                
						    // DiscussionCreateResponse receives the request's did, uids, topic,
						    // hdurl and db, and returns the string that onPostExecute reacts to. A
						    // parse exception leaves fid null, so the only follow-up is dismissing
						    // the dialog.
						    DiscussionCreateResponse discussionCreateResponse= new DiscussionCreateResponse(did,uids,topic,hdurl,db);  
						    fid = discussionCreateResponse.httpCallBack(parser);
						}catch(Exception e){
					       
							e.printStackTrace();
									
						}  
						return fid;
					}
					@Override
					protected void onPostExecute(String result) {
						
						if(activity!=null&&StringUtils.isNotEmpty(result)){
							// A result containing create_ carries the new group id after its
							// seven-character prefix, so create_1024 yields 1024. That id opens
							// SendMsgActivity as a discussion chat with ftype 4, and the same
							// intent is returned as this activity's result.
							if(result.indexOf("create_")!=-1) {
								String fid = result.substring(7, result.length());
								Intent intent=new Intent();
								intent.setClass(activity, SendMsgActivity.class);
								intent.putExtra("fid", fid);
								intent.putExtra("fname", topic);
								intent.putExtra("ftype", "4");
								activity.startActivity(intent);
								activity.setResult(Activity.RESULT_OK,intent);
								activity.finish();
								UIUtil.toastById(R.string.discussion_create_success,Toast.LENGTH_SHORT);
							}
							// "2" and "3" are the other strings DiscussionCreateResponse may
							// return. "2" closes the screen with RESULT_OK and the invite-success
							// toast.
							if("2".equals(result)) {
								activity.setResult(Activity.RESULT_OK);
								activity.finish();
								UIUtil.toastById(R.string.discussion_invite_success,Toast.LENGTH_SHORT);
							}
							// On "3" an EditDiscussionTopicActivity first sends CenterBroadcast
							// type 9 and returns the new topic in its result intent. Any other
							// caller just finishes.
							if("3".equals(result)) {
								if(activity instanceof EditDiscussionTopicActivity){
									Intent intent = new Intent();
									intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
									intent.putExtra("type", "9");
									activity.sendBroadcast(intent);
									Intent intent1 =new Intent();
									intent1.putExtra("topic", topic);
									activity.setResult(Activity.RESULT_OK, intent1);
									activity.finish();
								}else{
									activity.finish();
								}
							}
						}
						
						// The dialog is dismissed only after the follow-up, so it stays visible
						// while the background parse runs.
						if(dialog!=null){
							dialog.dismiss();
						}						
						
					}
				}.execute();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {														
				if(dialog!=null){
					dialog.dismiss();
				}
				
				// The failure toast is chosen in order: first the topic-editing screen, then any
				// call carrying a group id, then creation.
				if(activity!=null&&activity instanceof EditDiscussionTopicActivity){					
					UIUtil.toastById(R.string.editdiscussionnamefail,Toast.LENGTH_SHORT);
				}else if(StringUtils.isNotEmpty(did)){
					UIUtil.toastById(R.string.discussion_invite_fail,Toast.LENGTH_SHORT);					
				} else{
					UIUtil.toastById(R.string.creatediscussionfail,Toast.LENGTH_SHORT);
				}
			}
		});
		if(dialog!=null){
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {					
				@Override
				public void onCancel(DialogInterface arg0) {
					handler.cancel();						
				}
			});
		}
		return handler;
	}
	
	/**
	 * Changes only the invite permission of group did. On code 0 a SendMsgActivity caller has the
	 * same value written to its local friend row and pushed into the activity. Its state then
	 * matches the server without a reload, while other callers get only the success toast.
	 */
	public HttpHandler<String> setDiscussionNew(final String did,final String uid,final String topic,final String uids,final String is_invite,final Activity activity,final FinalDb db){
		String url = URI.getRequestUrl(URI.Address.SETDISCUSSION);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParamPost(params);
		params.addBodyParameter("uid",uid);
		params.addBodyParameter("id",did);
		params.addBodyParameter("is_invite",is_invite);
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity,R.string.editdiscussion);
		// Here dataType goes in the query string, while the other fields travel in the POST body.
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http  = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpMethod.POST, url, params,new RequestCallBack<String>() {			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject =new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");					
					if(code==0) {
						if(activity!=null&&activity instanceof SendMsgActivity){
							//更新本地邀请权限
							SqlInfo sqlInfo = new SqlInfo();
							// The local row is chosen by StringUtils.getUid() rather than by the
							// uid argument.
							sqlInfo.setSql(FriendSql.getInstance().updateIsInvite(StringUtils.getUid(), did, is_invite));
							db.exeSqlInfo(sqlInfo);
							((SendMsgActivity)activity).setIs_invite(is_invite);
						}
						UIUtil.toastById(activity,R.string.update_success,Toast.LENGTH_SHORT);
					}else{
						String msg = jsonObject.getString("msg");
						UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {		
					UIUtil.toastById(activity,R.string.editdiscussionnamefail,Toast.LENGTH_SHORT);				
				}
				// Only JSONException is caught, so a bad reply still reaches this dismiss after
				// the editdiscussionnamefail toast.
				dialog.dismiss();							
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {														
				dialog.dismiss();				
				UIUtil.toastById(R.string.editdiscussionnamefail,Toast.LENGTH_SHORT);				
			}
		});
		if(dialog!=null){
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {					
				@Override
				public void onCancel(DialogInterface arg0) {
					handler.cancel();						
				}
			});
		}
		return handler;
	}
	
	/**
	 * Reloads the user's discussion list. The XML reply is handed to DiscussionResponse on a
	 * background task. The fragment, if any, is then told the refresh completed and
	 * CenterBroadcast type 9 is sent. That broadcast goes out even when parsing threw, because the
	 * exception is only printed. On a network failure only the fragment is told, with isbackground
	 * passed through.
	 */
	@SuppressLint("NewApi")
	public HttpHandler<String> getDiscusstion(String uid,final FinalDb db,final DiscussionFragment fragment,final boolean isbackground){
		
		String url = URI.getRequestUrl(URI.Address.GETDISCUSSTION);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid",uid);	
		// The time parameter is whatever preference is stored under getDiscusstion2 followed by
		// the uid.
		params.addQueryStringParameter("time", StringUtils.getPrefsString("getDiscusstion2"+uid));
		final String finalUid = uid;
		HttpUtils http  = new HttpUtils();			
		return  http.send(HttpMethod.GET, url, params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {
				AsyncTask<Void, Void, Void> mAsyncTask = new AsyncTask<Void, Void, Void>(){
					@Override
					protected Void doInBackground(Void... arg0) {
						try{
							XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();       
						    XmlPullParser parser = xmlPullParserFactory.newPullParser();                
						    parser.setInput(new StringReader(responseInfo.result));                
						    DiscussionResponse discussionResponse = new DiscussionResponse(finalUid,db);    
							discussionResponse.httpCallBack(parser);
						}catch(Exception e){					       
							e.printStackTrace();	
						}  
						return null;
					}					
					@Override
					protected void onPostExecute(final Void result) {
						if(fragment!=null){
							fragment.onRefreshComplete();
						}	
						
						Intent mintent = new Intent();
				 		mintent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
				 		mintent.putExtra("type", "9");
				 		PhoneApplication.getInstance().sendBroadcast(mintent);
				 		
					}										
				};
				// From Honeycomb on, the task runs on the shared PhoneApplication.executorMian.
				// Older systems lack executeOnExecutor and fall back to execute(). The method's
				// @SuppressLint("NewApi") covers this call.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
					mAsyncTask.executeOnExecutor(PhoneApplication.executorMian);  
		        } else {  
		        	mAsyncTask.execute();  
		        }	 
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if(fragment!=null){
					fragment.onRefreshFail(isbackground);
				}
			}
		});
	}
	
	/**
	 * Pulls one group's name and members as JSON and rewrites the local copy inside a single
	 * database transaction on a background task. The preference under getDiscussionDetail2 + did +
	 * "&" + uid is sent as time and replaced by the reply's data.time after a successful pass. The
	 * task returns "1" only when it reaches setTransactionSuccessful and "0" otherwise, and
	 * onPostExecute uses that to decide which screens are told.
	 */
	@SuppressLint("NewApi")
	public HttpHandler<String> getDiscussionDetail(String uid,final String did,final FinalDb db,final Context context){
		String url = URI.getRequestUrl(URI.Address.GETDISCUSSIONDETAIL);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("id",did);	
		params.addQueryStringParameter("time", StringUtils.getPrefsString("getDiscussionDetail2"+did+"&"+uid));
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http  = new HttpUtils();			
		return  http.send(HttpMethod.GET, url, params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {
				AsyncTask<String , Void, String> mAsyncTask = new AsyncTask<String , Void, String>(){

					@Override
					protected String doInBackground(String... arg0) {
						String result = "0";
						try{
							// The transaction spans the member deletes, the saves and both name
							// updates. endTransaction in the finally block closes it, and per the
							// SQLite begin/end pattern nothing is kept unless
							// setTransactionSuccessful ran. That means an exception or a nonzero
							// code discards everything.
							db.beginTransaction();
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							int code = jsonObject.getInt("code");
							if(code==0){
								JSONObject dataJo = jsonObject.getJSONObject("data");
								String dcname = dataJo.getString("name");//组名称
								// A null or missing user array skips the member rewrite. The name
								// is still applied to the conversation entry, and the time marker
								// still advances.
								if(!dataJo.isNull("user")){
									JSONArray userJa = dataJo.getJSONArray("user");//组成员
									List<DiscussionUserEntity> dlist = new ArrayList<DiscussionUserEntity>();
									// Collects the quoted member ids as a comma list for the two
									// IN clauses, for example 'u1','u2','u3'. The comma is added
									// before every element except the first.
									StringBuffer uidsb = new StringBuffer();
									for(int i=0,uSize = userJa.length();i<uSize;i++){
										DiscussionUserEntity discussionUserEntity = new DiscussionUserEntity();
										JSONObject userJo = userJa.getJSONObject(i);
										discussionUserEntity.setFid(userJo.getString("uid"));
										discussionUserEntity.setRoleid(userJo.getString("roleid"));
										discussionUserEntity.setMarkname(userJo.getString("markname"));
										discussionUserEntity.setIs_stop(userJo.getInt("is_stop"));
										discussionUserEntity.setNickname(userJo.getString("nickname"));
										discussionUserEntity.setHeader(userJo.getString("header"));
										discussionUserEntity.setHdurl(userJo.getString("hdurl"));
										discussionUserEntity.setState(userJo.getInt("state"));
										discussionUserEntity.setDelete_user(userJo.getInt("delete_user"));
										discussionUserEntity.setDid(did);
										if(i!=0)
											uidsb.append(",");
										uidsb.append(quoteSqlText(discussionUserEntity.getFid()));
										dlist.add(discussionUserEntity);
									}
									// Reads the logged-in user's own friend rows for the same ids.
									// A friend's local description, markname or nickname can then
									// replace the server nickname below.
									List<FriendEntity> fl = db.findAllBySql(FriendEntity.class," select fid,nickname,description,markname from friendTB where uid='"+StringUtils.getUid()+"' and fid in("+uidsb+")");	
									HashMap<String ,FriendEntity> tmpMap = new HashMap<String ,FriendEntity>();
									if(fl!=null&&fl.size()>0){
										for(FriendEntity f :fl){
											tmpMap.put(f.getFid(), f);
										}
									}									
									// Every returned member's old row is deleted first, and only
									// members not flagged delete_user 1 are saved again, so a
									// flagged member ends up with no local row. Rows for members
									// missing from the reply are left untouched.
									db.deleteByWhere(DiscussionUserEntity.class, "did = "+quoteSqlText(did)+" and fid in ("+uidsb+")");
									CharacterParser characterParser = new CharacterParser();
									for(DiscussionUserEntity entity:dlist){
										if(entity.getDelete_user()!=1){//delete_user人员被删除：0否 1是
											String spelling = null;
											FriendEntity f = tmpMap.get(entity.getFid());
											// Display name precedence from the friend row is
											// description, then markname, then nickname. If all
											// three are empty, the server nickname stays.
											if(f!=null){
												if(StringUtils.isNotEmpty(f.getDescription())){
													entity.setNickname(f.getDescription());
												}else if(StringUtils.isNotEmpty(f.getMarkname())){
													entity.setNickname(f.getMarkname());
												}else if(StringUtils.isNotEmpty(f.getNickname())){
													entity.setNickname(f.getNickname());
												}
											}							
											// The index letter is derived from the member's
											// markname, else the nickname, else the fid.
											if(StringUtils.isNotEmpty(entity.getMarkname())){
												spelling = entity.getMarkname();
											}else if(StringUtils.isNotEmpty(entity.getNickname())){
												spelling = entity.getNickname();
											}else{
												spelling = entity.getFid();
											}
											// The first character is run through
											// CharacterParser.getSelling, and only the first
											// letter of its output is kept, upper-cased. Anything
											// outside A to Z, or an empty input or output, becomes
											// "#". If getSelling returns "li" the spelling is "L";
											// if it returns "3" the spelling is "#".
											if(spelling.length()>0){
												String lettersString = spelling.substring(0,1);
												if(StringUtils.isNotEmpty(lettersString)){
													lettersString = characterParser.getSelling(lettersString);
													if(lettersString!=null&&lettersString.length()>0){
														spelling = lettersString.substring(0,1).toUpperCase();
														char headChar = spelling.charAt(0);
														if((headChar < 'A' || headChar > 'Z')&&(headChar < 'a' || headChar > 'z')){
															spelling = "#";
														}														
													}else{
														spelling = "#";
													}
												}else{
													spelling = "#";
												}
											}else{
												spelling = "#";
											}	
											entity.setSpelling(spelling);						
											db.save(entity);
										}																				
									}
									SqlInfo sqlInfo = new SqlInfo();
									// The stored member count is dlist.size(), which counts every
									// user in the reply, including any flagged delete_user 1.
									sqlInfo.setSql(FriendSql.getInstance().updateDisNameCount(StringUtils.getUid(),did,dcname,dlist.size()));
									db.exeSqlInfo(sqlInfo);
									fl.clear();
									dlist.clear();
								}
								// data.time is read outside the user branch. A reply without it
								// throws, so the whole transaction is discarded and the marker
								// stays unchanged.
								String time = dataJo.getString("time");
								StringUtils.setPrefsString("getDiscussionDetail2"+did+"&"+uid, time);
								SqlInfo sqlInfo2 = new SqlInfo();
								// Renames the conversation entry of type "4" for this group so it
								// carries the server's group name.
								sqlInfo2.setSql(MsgViewSql.getInstance().updateName(StringUtils.getUid(),did,"4",dcname));
								db.exeSqlInfo(sqlInfo2);								
								result = "1";
								db.setTransactionSuccessful();
							}else{
								// A nonzero code leaves the result at "0", and nothing is
								// committed.
								jsonObject.getString("msg");
							}
						}catch(Exception e){					       
							e.printStackTrace();	
						}finally{
							db.endTransaction();
						}						
						return result;
					}
					
					@Override
					protected void onPostExecute(final String result) {
						// A DiscussionMyinfoActivity caller always redraws from the database and
						// stops its refresh, even when the result is "0". Any other caller gets an
						// updateDiscussion broadcast to SendMsgActivity's receiver only on "1".
						// That broadcast carries a MsgEntity whose dstid is the group id.
						if( context != null&&context instanceof DiscussionMyinfoActivity){
							DiscussionMyinfoActivity dmActivity = ((DiscussionMyinfoActivity)context);
							dmActivity.updateUi();
							dmActivity.freshComplete();	
						}else{
							if(result.equals("1")){
								Intent intent=new Intent();
								intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
								intent.putExtra("type", "updateDiscussion");
								MsgEntity m = new MsgEntity();
								m.setDstid(did);
								intent.putExtra("msgEntity", m);
								PhoneApplication.getInstance().sendBroadcast(intent);
							}							
						}
						// CenterBroadcast type 9 goes out only after a committed update.
						if(result.equals("1")){
							Intent mintent = new Intent();
					 		mintent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
					 		mintent.putExtra("type", "9");
					 		PhoneApplication.getInstance().sendBroadcast(mintent);
						}
					}										
				};
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
					mAsyncTask.executeOnExecutor(PhoneApplication.executorMian);  
		        } else {  
		        	mAsyncTask.execute();  
		        }	 
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// On a network failure only a DiscussionMyinfoActivity has its refresh stopped;
				// other callers are not notified.
				if( context != null&&context instanceof DiscussionMyinfoActivity){
					DiscussionMyinfoActivity dmActivity = ((DiscussionMyinfoActivity)context);
					dmActivity.freshComplete();	
				}
			}
		});
	}
	
	/**
	 * A lighter overload for the QR join screen. It passes nomember through as given, reads only
	 * data.name, stores nothing locally and sends no time marker. closeProgressBar is called after
	 * the reply whether it parsed or not.
	 */
	@SuppressLint("NewApi")
	public HttpHandler<String> getDiscussionDetail(String did,int nomember,final DisQrcodeAddActivity activity){
		String url = URI.getRequestUrl(URI.Address.GETDISCUSSIONDETAIL);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("id",did);	
		params.addQueryStringParameter("nomember", nomember+"");
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http  = new HttpUtils();			
		return  http.send(HttpMethod.GET, url, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try{

					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");
					if(code==0){
						JSONObject dataJo = jsonObject.getJSONObject("data");
						String name = dataJo.getString("name");
						activity.setName(name);
					}else{
						String msg = jsonObject.getString("msg");
						UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);
					}
				}catch(Exception e){					       
					UIUtil.toastById(activity, R.string.loadfail,Toast.LENGTH_SHORT);		
					e.printStackTrace();	
				}  	
				activity.closeProgressBar();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				activity.closeProgressBar();
				if( activity != null){
					UIUtil.toastById(activity, R.string.loadfail,Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/**
	 * Leaves group did as uid. Code 0 removes the group's friend entry, all its member rows and
	 * its conversation entry, finishes the activity and sends CenterBroadcast type 1 with uid, fid
	 * and ftype 4. Code 9205 shows a confirm dialog with the server's msg. Any other code shows
	 * msg as a toast.
	 */
	public HttpHandler<String> exitDiscussion(final String uid,final String did,final FinalDb db,final Activity activity){
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.exitdiscussion);
		String url = URI.getRequestUrl(URI.Address.EXITDISCUSSION);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("id", did);
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http  = new HttpUtils();	
		
		final HttpHandler<String> handler = http.send(HttpMethod.GET, url, params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try{
					// The three deletes share one transaction. setTransactionSuccessful is reached
					// for every parsed code, so only an exception discards them.
					db.beginTransaction();
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");
					if(code==0){
						db.deleteByWhere(FriendEntity.class, "uid='"+uid+"' and fid='"+did+"' and type='4'");
						db.deleteByWhere(DiscussionUserEntity.class, "did='"+did+"'");
						db.deleteByWhere(MsgViewEntity.class, "uid='"+uid+"' and fid='"+did+"' and type='4'");
						activity.finish();
						Intent intent = new Intent();
						intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
						intent.putExtra("type", "1");
						intent.putExtra("uid", uid);
						intent.putExtra("fid",did);
						intent.putExtra("ftype", "4");
						PhoneApplication.getInstance().sendBroadcast(intent);
						UIUtil.toastById(R.string.exitdiscussionsuccess, Toast.LENGTH_SHORT);
					}else if(code==9205){
						String msg = jsonObject.getString("msg");
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);						
						// This local dialog shadows the progress dialog only inside this block.
						// The dismiss after the finally block still closes the progress dialog.
						final AlertDialog dialog = builder.create();
						LayoutInflater inflater = LayoutInflater.from(activity);
						View view = inflater.inflate(R.layout.dialog_confirm, null);
						Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
						Button sureBT = (Button) view.findViewById(R.id.sureBT);
						TextView v1 = (TextView) view.findViewById(R.id.title);
						TextView message =(TextView) view.findViewById(R.id.message);
						// The confirm button is relabelled with the assignment string, and the
						// message view shows the server's msg text.
						sureBT.setText(R.string.assignment);
						message.setText(msg);
						sureBT.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent =new Intent();
			                	intent.setClass(activity, DiscussionSelectFriendActivity.class);
			                	intent.putExtra("uid",uid);
			                	intent.putExtra("did", did);
			                	intent.putExtra("admin",true);
			                	intent.putExtra("type",0);
			                	intent.putExtra("title",R.string.discussion_assignment);
			                	// The friend picker opens with admin true and type 0. Its result
			                	// returns to the calling activity under request code 11, and the
			                	// confirm dialog closes right away.
			                	activity.startActivityForResult(intent,11);		                	                	
								dialog.dismiss();
							}
						});
						cancelBT.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
						
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(true);
						// The custom layout, centered gravity and full-width size are applied only
						// after show().
						dialog.show();
						dialog.setContentView(view);
						dialog.getWindow().setGravity(Gravity.CENTER);
						dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	
							@Override
							public void onCancel(DialogInterface arg0) {
							}
						});
					}else{
						String msg = jsonObject.getString("msg");
						UIUtil.toastByText(activity, msg,Toast.LENGTH_SHORT);
					}
					db.setTransactionSuccessful();	            
				}catch(Exception e){					       
					UIUtil.toastById(R.string.delete_fail,Toast.LENGTH_SHORT);
					e.printStackTrace();									
				}finally{
					db.endTransaction();
				}
				dialog.dismiss();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if(dialog!=null){
					dialog.dismiss();
					UIUtil.toastById(R.string.exitdiscussionfail,Toast.LENGTH_SHORT);
				}
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				handler.cancel();
			}
		});
		return handler;
	}
	
	/**
	 * Removes members from group did. For each id that has a local member row, a type "-2"
	 * MsgEntity made of the member's name plus the exit text is broadcast to SendMsgActivity as
	 * updateDiscussion. The row is then deleted through DiscussionUserSql.deleteDiscussionUser
	 * with the logged-in uid, did and that id. Afterwards a member-selection or member-list caller
	 * refreshes in place, and any other caller finishes.
	 */
	public HttpHandler<String> exitDiscussionNew(final String uid,final String did,final FinalDb db,final Activity activity){
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.exitdiscussions);
		String url = URI.getRequestUrl(URI.Address.EXITDISCUSSION);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("id", did);
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http  = new HttpUtils();	
		HttpHandler<String> handler = http.send(HttpMethod.GET, url, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try{
					db.beginTransaction();
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");
					if(code==0){
						// uid may hold several comma-separated ids. "u1,u2" runs the loop twice,
						// and an id without commas runs it once.
						String[] str = uid.split(",");
						// One SqlInfo is reused: setSql overwrites its text before each
						// exeSqlInfo.
						SqlInfo sqlInfo = new SqlInfo();
						for(String u : str) {
							MsgEntity msgEntity = new MsgEntity();
							msgEntity.setDstid(did);
							msgEntity.setSrcid(u);
							msgEntity.setType("-2");
							List<DiscussionUserEntity> dlist = db.findAllByWhere(DiscussionUserEntity.class, "did='"+did+"' and fid='"+u+"'");
							if (dlist != null && dlist.size() > 0) {
								DiscussionUserEntity d = dlist.get(0);
								// The announced name is the first non-empty of nickname, markname
								// and fid.
								if (!TextUtils.isEmpty(d.getNickname())) {
									msgEntity.setContent( d.getNickname() + activity.getString(R.string.discussion_user_exit));
								} else if (!TextUtils.isEmpty(d.getMarkname())) {
									msgEntity.setContent( d.getMarkname() + activity.getResources().getString(R.string.discussion_user_exit));
								}else{
									msgEntity.setContent( d.getFid() + activity.getResources().getString(R.string.discussion_user_exit));
								}
								Intent intent = new Intent();
								intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
								intent.putExtra("msgEntity",msgEntity);
								intent.putExtra("type", "updateDiscussion");
								activity.sendBroadcast(intent);
							}
							sqlInfo.setSql(DiscussionUserSql.getInstance().deleteDiscussionUser(StringUtils.getUid(),did,u));
							db.exeSqlInfo(sqlInfo);
						}
						if (activity instanceof DiscussionSelectFriendActivity) {
							((DiscussionSelectFriendActivity)activity).updateData();
						} else if (activity instanceof DiscPeopleActivity) {
							((DiscPeopleActivity)activity).updateListView();
						} else {
							activity.finish();
						}
						UIUtil.toastById(R.string.delete_success,Toast.LENGTH_SHORT);
					}else {
						String msg = jsonObject.getString("msg");
						UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);
					}
					db.setTransactionSuccessful();	            
				}catch(Exception e){					       
					UIUtil.toastById(R.string.delete_fail,Toast.LENGTH_SHORT);
					e.printStackTrace();									
				}finally{
					db.endTransaction();
				}
				dialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(dialog!=null){
					dialog.dismiss();
					UIUtil.toastById(R.string.delete_fail,Toast.LENGTH_SHORT);
				}
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				handler.cancel();
			}
		});
		return handler;
	}
	
	/**
	 * Fetches up to numCount group messages around msgid for the logged-in user. The parsed list
	 * goes straight to SendMsgActivity.updateDiscussionMsg, and nothing is stored locally.
	 */
	public HttpHandler<String> getDiscMsg(final String did,int msgid,int numCount,final FinalDb db,final SendMsgActivity activity) {
		final String url = URI.getRequestUrl(URI.Address.GETDISCMSG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);		
		params.addQueryStringParameter("uid",StringUtils.getUid());
		params.addQueryStringParameter("id",did);	
		params.addQueryStringParameter("msgid",msgid+"");
		params.addQueryStringParameter("numCount",numCount+"");
		HttpUtils http  = new HttpUtils();
		// 1000L * 60 sets a cache expiry of 60000 ms on this HttpUtils, so an identical GET within
		// a minute may be served from its cache.
		http.configCurrentHttpCacheExpiry(1000L * 60);			
		return  http.send(HttpMethod.GET, url, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try{
					XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance(); 
					XmlPullParser parser = xmlPullParserFactory.newPullParser(); 
					String response = responseInfo.result;
					// Every & is escaped before parsing so bare ampersands in message text do not
					// stop the pull parser; a&b becomes a&amp;b.
					response = response.replaceAll("&", "&amp;");
					parser.setInput(new StringReader(response));
					GetDiscMsgResp resp = new GetDiscMsgResp();
					if(activity!=null){
						activity.updateDiscussionMsg(resp.httpCallBack(parser));
					}						    
				}catch(Exception e){					       
					// A parse failure only stops the activity's refresh, with no toast, unlike
					// onFailure.
					activity.refreshComplete();	
					e.printStackTrace();					
				}				
			}	
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if(activity!=null){
					activity.refreshComplete();
					UIUtil.toastById(R.string.refresh_fail,Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/**
	 * Fetches one-to-one chat history between uid and fid, with numCount capped at 15. A request
	 * for 20 sends "15", and a request for 10 sends "10".
	 */
	public HttpHandler<String> getUserMsg(final String uid,final String fid,int recordid,int numCount,final FinalDb db,final SendMsgActivity activity) {
		final String url = URI.getRequestUrl(URI.Address.GETUSERMSG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);		
		params.addQueryStringParameter("uid",uid);	//当前uid
		params.addQueryStringParameter("fid",fid);	//聊天对象
		params.addQueryStringParameter("recordid",recordid+"");
		if(numCount>15){
			params.addQueryStringParameter("numCount","15");
		}else{
			params.addQueryStringParameter("numCount",numCount+"");
		}		
		HttpUtils http  = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000L * 60);		
		return  http.send(HttpMethod.GET, url, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try{		
					db.beginTransaction();//开始事务
					XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();       
					XmlPullParser parser = xmlPullParserFactory.newPullParser(); 
					String response = responseInfo.result;
					response = response.replaceAll("&", "&amp;");
					parser.setInput(new StringReader(response));
					GetUserMsgResp resp = new GetUserMsgResp(fid);
					if(activity!=null){
						List<MsgEntity> list = resp.httpCallBack(parser);
						// Only when recordid is 0 are messages saved. A message is inserted when
						// countMsgByRecord_id finds no row with its src, dst, code "203" and
						// record id, so repeated syncs add no duplicates. The activity reloads if
						// anything came back, and stopHttp is called. With any other recordid the
						// list goes to updateDiscussionMsg without saving.
						if(recordid==0){
							for(MsgEntity entity:list){//查出消息是否在本地数据库存在
								if(db.findDbModelBySQL(MsgSql.getInstance().countMsgByRecord_id(uid,entity.getSrcid(),entity.getDstid(),"203",entity.getRecord_id())).getInt("count")==0)
									db.save(entity);
							}	
							if(list.size()>0){
								activity.updateMsg();//有新消息
							}						
							activity.stopHttp();
						}else{
							activity.updateDiscussionMsg(list);
						}
					}				    
					// Commits for both branches, so only an exception discards the inserts.
					db.setTransactionSuccessful();
				}catch(Exception e){					       
					activity.refreshComplete();	
					activity.stopHttp();
					e.printStackTrace();
					UIUtil.toastById(R.string.refresh_fail,Toast.LENGTH_SHORT);
				}finally{
					db.endTransaction();
				}
			}	
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if(activity!=null){
					activity.refreshComplete();
					activity.stopHttp();
					UIUtil.toastById(R.string.refresh_fail,Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/**
	 * Loads one page of discussion invitations. start is pageInt * pageCount, so page 2 with 20
	 * per page sends start 40 and limit 20. Each entry is mapped with fromJsonToJava, and down is
	 * handed back to updateList. down also picks the failure toast: 0 shows refresh_fail, and any
	 * other value shows loadfail.
	 */
	public HttpHandler getDiscInviteList(final String uid,int pageInt,int pageCount ,final int down,final FinalDb db,final NoticeDiscussionActivity activity){
		final String url = URI.getRequestUrl(URI.Address.GETDISCINVITELIST);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);		
		params.addQueryStringParameter("uid",uid);	//当前uid
		params.addQueryStringParameter("start",pageInt * pageCount+"");	//起始个数
		params.addQueryStringParameter("limit",pageCount+"");	//每页个数	
		params.addQueryStringParameter("dataType","json");	//JSON 格式
		HttpUtils http  = new HttpUtils();		
		return  http.send(HttpMethod.GET, url, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try{		
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");
					if(code==0){
						JSONArray disc_invite_list = jsonObject.getJSONObject("data").getJSONArray("disc_invite_list");
						List<DiscInviteEntity> list = new ArrayList<DiscInviteEntity>();
						for(int i=0;i<disc_invite_list.length();i++){
							DiscInviteEntity entity = new DiscInviteEntity();
							JSONObject jo = (JSONObject) disc_invite_list.get(i);
							// The fresh entity serves only to supply the class; the mapped object
							// returned by fromJsonToJava is the one listed.
							DiscInviteEntity entity1 = (DiscInviteEntity) StringUtils.fromJsonToJava(jo,entity.getClass());
							// invited_uid_info arrives as a JSON string and is parsed again. If it
							// is missing or malformed the error is ignored, and the invitation is
							// still listed without whichever of nickname, header and hdurl were
							// not yet set.
							try{
								JSONObject invited_uid_info = new JSONObject(entity1.getInvited_uid_info());
								entity1.setNickname(invited_uid_info.getString("nickname"));
								entity1.setHeader(invited_uid_info.getString("header"));
								entity1.setHdurl(invited_uid_info.getString("hdurl"));
							}catch(Exception e){}
							list.add(entity1);
						}
						activity.freshComplete();
						activity.updateList(list,down);
					}else{
						String msg = jsonObject.getString("msg");
						UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);
					}
					 
				}catch(Exception e){					       
					
					if(down==0) {
						UIUtil.toastById(activity, R.string.refresh_fail,Toast.LENGTH_SHORT);
					}else{
						UIUtil.toastById(activity, R.string.loadfail,Toast.LENGTH_SHORT);
					}
					e.printStackTrace();
				}
				if(activity!=null){
					activity.freshComplete();
				}
			}	
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if(activity!=null){
					if(down==0) {
						UIUtil.toastById(activity, R.string.refresh_fail,Toast.LENGTH_SHORT);
					}else{
						UIUtil.toastById(activity, R.string.loadfail,Toast.LENGTH_SHORT);
					}
					activity.failComplete();
				}
			}
		});
	}
	
	/**
	 * Answers invitation invited_id with decide. On code 0 the reply's data.type chooses the
	 * follow-up. Type 0 lets the activity patch its list locally through updateList(invited_id,
	 * decide). Any other type shows msg and calls updateHttp.
	 */
	public HttpHandler setDiscInvite(final String uid,final int decide,final String invited_id,final NoticeDiscussionActivity activity){
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.operaing);
		final String url = URI.getRequestUrl(URI.Address.SETDISCINVITE);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);		
		params.addQueryStringParameter("uid",uid);
		params.addQueryStringParameter("decide",decide+"");	
		params.addQueryStringParameter("invited_id",invited_id);	
		params.addQueryStringParameter("dataType","json");	//JSON 格式
		HttpUtils http  = new HttpUtils();		
		final HttpHandler handler = http.send(HttpMethod.GET, url, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try{		
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");
					if(code==0){
						// The cast expects data.type to be a JSON integer. Any other value throws
						// and shows opera_fail.
						int type = (Integer) jsonObject.getJSONObject("data").get("type");
						if(type!=0){
							String msg = jsonObject.getString("msg");
							UIUtil.toastByText(activity, msg,Toast.LENGTH_SHORT);
							activity.updateHttp();		             
						}else{	
							
							activity.updateList(invited_id,decide);
						}
					}else{
						String msg = jsonObject.getString("msg");
						UIUtil.toastByText(activity, msg,Toast.LENGTH_SHORT);
					}
					
				}catch(Exception e){					       
					UIUtil.toastById(activity, R.string.opera_fail,Toast.LENGTH_SHORT);
					e.printStackTrace();
				}
				dialog.dismiss();
			}	
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if(activity!=null){
					UIUtil.toastById(activity, R.string.opera_fail,Toast.LENGTH_SHORT);
					activity.freshComplete();
				}
				dialog.dismiss();
			}
		});		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface arg0) {
				handler.cancel();
			}
		});
		return handler;
	}

	/**
	 * Sends the assignment of group decide_id from uid to new_uid. After code 0, new_uid's local
	 * member row gets roleid "0" and uid's gets "2", and the activity closes with RESULT_OK. Other
	 * codes show msg, and parse errors show assignment_fail.
	 */
	public HttpHandler setDiscussionAdmin(String uid,String decide_id,final String new_uid,final Activity activity,final FinalDb db){
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity,R.string.assignment_load);
		String url = URI.getRequestUrl(URI.Address.SETDISCUSSIONADMIN);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid",uid);
		params.addQueryStringParameter("decide_id",decide_id);
		params.addQueryStringParameter("new_uid",new_uid);
		params.addQueryStringParameter("dataType","json");
		HttpUtils http  = new HttpUtils();
		HttpHandler handler = http.send(HttpMethod.GET, url, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try{

					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");
					if(code==0){
						UIUtil.toastById(activity,R.string.assignment_success,Toast.LENGTH_SHORT);
						SqlInfo sqlInfo2 = new SqlInfo();
						sqlInfo2.setSql(DiscussionUserSql.getInstance().updateDiscussionRoleid(decide_id,new_uid,"0"));
						db.exeSqlInfo(sqlInfo2);
						SqlInfo sqlInfo3 = new SqlInfo();
						sqlInfo3.setSql(DiscussionUserSql.getInstance().updateDiscussionRoleid(decide_id,uid,"2"));
						db.exeSqlInfo(sqlInfo3);
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}else{
						String msg = jsonObject.getString("msg");
						UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);
					}

				}catch(Exception e){
					UIUtil.toastById(activity, R.string.assignment_fail,Toast.LENGTH_SHORT);
					e.printStackTrace();
				}
				dialog.dismiss();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if(activity!=null){
					UIUtil.toastById(activity, R.string.assignment_fail,Toast.LENGTH_SHORT);
				}
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				handler.cancel();
			}
		});
		return handler;
	}

   /**
    * Sets markname as member remark_uid's name within group disc_id. The XML reply is checked by
    * CommonResp. Only on success is the local member row updated and the activity told through
    * setDiscussionUserSuccess. A parse exception is only printed, and the dialog is still
    * dismissed.
    */
   public HttpHandler<String> setDiscussionUser(final String disc_id,final String remark_uid,final String markname,final EditDiscussionTopicActivity activity,final FinalDb db){		
	   final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.editing);		
	   String url = URI.getRequestUrl(URI.Address.SETDISCUSSIONUSER);
	   RequestParams params = new RequestParams();
	   ParamCommon.getInstance().setCommonParam2(params);
	   params.addQueryStringParameter("uid",StringUtils.getUid());
	   params.addQueryStringParameter("disc_id",disc_id);	
	   params.addQueryStringParameter("remark_uid",remark_uid);
	   params.addQueryStringParameter("markname",markname);


	   HttpUtils http  = new HttpUtils();
	   HttpHandler<String> handler=  http.send(HttpMethod.GET, url, params,new RequestCallBack<String>() {

		   @Override
		   public void onSuccess(ResponseInfo<String> responseInfo) {
			   try{
				   XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();       
				   XmlPullParser parser = xmlPullParserFactory.newPullParser();                
				   parser.setInput(new StringReader(responseInfo.result));       
				   CommonResp resp = new CommonResp();
				   boolean success= resp.httpCallBack(parser);     				       
				   if(success) {    
					   SqlInfo sqlInfo = new SqlInfo();
					   sqlInfo.setSql(DiscussionUserSql.getInstance().updateDiscussionUser(disc_id,remark_uid,markname));
					   db.exeSqlInfo(sqlInfo);
					   if(activity!=null) {					    	   	
						   UIUtil.toastById(activity, R.string.editsuccess,Toast.LENGTH_SHORT);
						   activity.setDiscussionUserSuccess(remark_uid,markname);
					   }						
				   } else{
					   if(activity!=null) {					    	   	
						   UIUtil.toastById(activity, R.string.editfail,Toast.LENGTH_SHORT);
					   }
				   }							   
			   }catch(Exception e){					       
				   e.printStackTrace();								
			   }
			   dialog.dismiss();
		   }

		   @Override
		   public void onFailure(HttpException error, String msg) {
			   if(activity!=null)
				   UIUtil.toastById(activity, R.string.editfail,Toast.LENGTH_SHORT);
					   dialog.dismiss();
		   }
	   });

	   dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		   @Override
		   public void onCancel(DialogInterface arg0) {
			   handler.cancel();
		   }
	   });
	   return handler;
   	}   
   
  /**
   * Pulls new one-to-one messages with fid over the Liblksjni UDP channel. The reply callback is
   * registered under key 106 with setBackMap before lksudprequest sends the request. The request
   * carries the largest local record_id for this pair, together with msg 1 and numCount 15.
   */
  public void checkSyncMsg(int minRecordid,final String uid,final String fid,final SendMsgActivity activity,final FinalDb db){		
		String url = URI.getUdpUrl(URI.Address.CHECKSYNCMSG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam(params);		
		params.addQueryStringParameter("uid",uid);
		params.addQueryStringParameter("fid",fid);	
		// The marker is read synchronously from the local table on the calling thread before the
		// request is built.
		int record_id = db.findDbModelBySQL(MsgSql.getInstance().getMaxRecordIdByFid(uid,fid)).getInt("record_id");
		params.addQueryStringParameter("record_id",record_id+"");
		params.addQueryStringParameter("msg","1");
		params.addQueryStringParameter("numCount","15");		
		Liblksjni.setBackMap(106,new UDPCallback(){   //106 用来区分xml 服务器内部的处理类型		 		          	
			@Override
			public void success(String strparam) {
				try{		
					db.beginTransaction();//开始事务
					XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();       
					XmlPullParser parser = xmlPullParserFactory.newPullParser(); 
					strparam = strparam.replaceAll("&", "&amp;");
					parser.setInput(new StringReader(strparam));
					GetUserMsgResp resp = new GetUserMsgResp(fid);
					if(activity!=null){
						List<MsgEntity> list = resp.httpCallBack(parser);
						for(MsgEntity entity:list){//查出消息是否在本地数据库存在
							// As in getUserMsg, a message is saved only when no stored row matches
							// its source, destination, code "203" and record id.
							if(db.findDbModelBySQL(MsgSql.getInstance().countMsgByRecord_id(uid,entity.getSrcid(),entity.getDstid(),"203",entity.getRecord_id())).getInt("count")==0)
							db.save(entity);
						}
						// With a minRecordid above zero, stored code-203 messages of this pair
						// with a lower record_id are deleted in the same transaction. A
						// minRecordid of 500 removes record ids up to 499.
						if(minRecordid>0){
							db.deleteByWhere(MsgEntity.class, "uid='"+uid+"'  and fid='"+fid+"' and code = '203' and record_id<"+minRecordid);
						}						
						//满15条时刷新整个列表，否则直接追加
						if(list.size()>=15){
							activity.updateMsg();//有新消息
						}else{  
							activity.addMsg(list);
						}											
						// stopHttp runs after a processed reply, and also in the catch and fail
						// handlers.
						activity.stopHttp();
					}
					db.setTransactionSuccessful();
				}catch(Exception e){					       
					activity.refreshComplete();	
					activity.stopHttp();
					e.printStackTrace();
				}finally{
					db.endTransaction();
				}
				// Prints after every reply, whether or not parsing succeeded.
				System.out.println("个人同步");		
			}
			
			@Override
			public void fail() {
				// A failed UDP call stops the refresh and calls stopHttp without touching the
				// database.
				activity.refreshComplete();
				activity.stopHttp();
			}
		});
		// conversionAnd packs the params with the same 106 key given to setBackMap, plus the base
		// host and url, for the native request.
		Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,106,106,
				PhoneApplication.getInstance().getBase_host(),url,0));
	}
  	
	/**
	 * Runs the same UDP flow for a group. The largest local msgid for disc_id is sent, and replies
	 * are routed by key 161. Each message is saved only when countMsgByMsgIdRrMinMsgId reports no
	 * row for its msgid and fid, and there is no pruning step.
	 */
	public void checkSyncDiscussionMsg(String uid,final String disc_id,final SendMsgActivity activity,final FinalDb db){		
		final String url = URI.getUdpUrl(URI.Address.CHECKSYNCDISCUSSIONMSG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam(params);		
		params.addQueryStringParameter("uid",uid);	//当前uid
		params.addQueryStringParameter("disc_id",disc_id);	//聊天对象
		// Like the record id in checkSyncMsg, msgid is read from the local table before sending.
		int msgId = db.findDbModelBySQL(MsgSql.getInstance().getDiscMaxMsgIdByFid(uid,disc_id)).getInt("msgid");		
		params.addQueryStringParameter("msgid",""+msgId);	
		params.addQueryStringParameter("numCount","15");
		Liblksjni.setBackMap(161,new UDPCallback(){
			@Override
			public void success(String strparam) {
				try{		
					db.beginTransaction();//开始事务
					XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();       
					XmlPullParser parser = xmlPullParserFactory.newPullParser(); 
					strparam = strparam.replaceAll("&", "&amp;");
					parser.setInput(new StringReader(strparam));
					GetDiscMsgResp resp = new GetDiscMsgResp();
					if(activity!=null){
						List<MsgEntity> list = resp.httpCallBack(parser);	
						for(MsgEntity entity:list){//查出消息是否在本地数据库存在
							if(db.findDbModelBySQL(MsgSql.getInstance().countMsgByMsgIdRrMinMsgId(uid,entity.getMsgid(),entity.getFid())).getInt("count")==0)
							db.save(entity);							
						}
						//满15条时刷新整个列表，否则直接追加
						if(list.size()>=15){
							activity.updateMsg();//有新消息
						}else{  
							activity.addMsg(list);
						}
						activity.stopHttp();
					}	
					db.setTransactionSuccessful();
				}catch(Exception e){					       
					activity.refreshComplete();	
					activity.stopHttp();
					e.printStackTrace();
				}finally{
					db.endTransaction();
				}
			}
			
			@Override
			public void fail() {
				activity.refreshComplete();
				activity.stopHttp();
			}
		});
		Liblksjni.getInstance().lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,161,161,
				PhoneApplication.getInstance().getBase_host(),url,0));
	}
	
    /**
     * Joins group disc_id from the QR screen. On code 0 the reply's data.topic is passed to
     * addDis, then the activity finishes and shows a fixed success text. Other codes show msg, and
     * parse errors show submit_fail.
     */
    public HttpHandler<String> addDiscussionUser(String uid,final String disc_id,final DisQrcodeAddActivity activity){		
	   final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.submiting);		
	   String url = URI.getRequestUrl(URI.Address.ADDDISCUSSIONUSER);
	   RequestParams params = new RequestParams();
	   ParamCommon.getInstance().setCommonParam2(params);
	   params.addQueryStringParameter("uid",uid);
	   params.addQueryStringParameter("disc_id",disc_id);	
	   params.addQueryStringParameter("dataType","json");
	   HttpUtils http  = new HttpUtils();
	   HttpHandler<String> handler=  http.send(HttpMethod.GET, url, params,new RequestCallBack<String>() {
		   @Override
		   public void onSuccess(ResponseInfo<String> responseInfo) {
			   try{	
				   JSONObject jsonObject = new JSONObject(responseInfo.result);
				   int code = jsonObject.getInt("code");
				   if(code == 0){				    	   	
					   String topic = jsonObject.getJSONObject("data").getString("topic");
					   activity.addDis(topic);
					   activity.finish();
					   UIUtil.toastByText(activity, "加入成功", Toast.LENGTH_SHORT);
				   }else{
					   String msg = jsonObject.getString("msg");
					   UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);
				   }
			   }catch(Exception e){					       
				   UIUtil.toastById(activity, R.string.submit_fail,Toast.LENGTH_SHORT);
				   e.printStackTrace();	
			   }
			   // Both the screen's own progress bar and the dialog are closed after every parsed
			   // or failed reply.
			   activity.closeProgressBar();
			   dialog.dismiss();
		   }
		   @Override
		   public void onFailure(HttpException error, String msg) {
			   activity.closeProgressBar();
			   if(activity!=null)
				   UIUtil.toastById(activity, R.string.submit_fail,Toast.LENGTH_SHORT);
				   dialog.dismiss();
		   }
	   });
	   dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		   @Override
		   public void onCancel(DialogInterface arg0) {
			   handler.cancel();
		   }
	   });
	   return handler;
   }
   
  /**
   * Loads a group's profile. data.disc_info becomes a RecommendDiscussion, and each disc_admin
   * entry becomes a DiscussionUserEntity whose fid and did come from its uid and discussion_id
   * keys. DiscussionInfoActivity receives both results, DiscussionUpdateActivity only the profile,
   * and any other activity neither.
   */
  public HttpHandler<String> getDiscInfo(String id,final Activity activity) {
	   String url = URI.getRequestUrl(URI.Address.GETDISCINFO);
	   RequestParams params = new RequestParams();
	   ParamCommon.getInstance().setCommonParam2(params);
	   params.addQueryStringParameter("id",id);
	   params.addQueryStringParameter("dataType", "json");
	   HttpUtils http  = new HttpUtils();
	   HttpHandler<String> handler=  http.send(HttpMethod.GET, url, params,new RequestCallBack<String>() {
		   @Override
		   public void onSuccess(ResponseInfo<String> responseInfo) {
			   try{
				   JSONObject jsonObject =new JSONObject(responseInfo.result);
				   int code = jsonObject.getInt("code");					
				   if(code==0) {
					   JSONObject dataJo = jsonObject.getJSONObject("data");
					   RecommendDiscussion discInfo = new RecommendDiscussion(); 
					   // fromJsonToJava's result replaces the new instance, which is only used for
					   // its class.
					   discInfo = (RecommendDiscussion) StringUtils.fromJsonToJava(dataJo.getJSONObject("disc_info"),discInfo.getClass());
					   JSONArray disc_adminJa = dataJo.getJSONArray("disc_admin");
					   ArrayList<DiscussionUserEntity> list = new ArrayList<DiscussionUserEntity>();
					   for(int i=0;i<disc_adminJa.length();i++){
						   DiscussionUserEntity entity = new DiscussionUserEntity();
						   JSONObject jsonEntity = disc_adminJa.getJSONObject(i);
						   DiscussionUserEntity entity1 = (DiscussionUserEntity) StringUtils.fromJsonToJava(jsonEntity,entity.getClass());
						   entity1.setFid(jsonEntity.getString("uid"));
						   entity1.setDid(jsonEntity.getString("discussion_id"));
						   list.add(entity1);
					   }
					   if(activity instanceof DiscussionInfoActivity){
						   DiscussionInfoActivity activity1 = (DiscussionInfoActivity)activity;
						   activity1.updateAdminView(list, discInfo);
					   }else if(activity instanceof DiscussionUpdateActivity) {
						   DiscussionUpdateActivity activity1 = (DiscussionUpdateActivity)activity;
						   activity1.updateView(discInfo);
					   }
				   }else{
					   String msg = jsonObject.getString("msg");
					   UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);
				   }
			   }catch(Exception e){
				   UIUtil.toastById(activity,R.string.netexc,Toast.LENGTH_SHORT);
				   e.printStackTrace();
			   }
			   // failComplete ends loading after every reply, including a successful one.
			   if(activity instanceof DiscussionInfoActivity){
				   DiscussionInfoActivity activity1 = (DiscussionInfoActivity)activity;
				   activity1.failComplete();
			   }else if(activity instanceof DiscussionUpdateActivity) {
				   DiscussionUpdateActivity activity1 = (DiscussionUpdateActivity)activity;
				   activity1.failComplete();
			   }
		   }
		   @Override
		   public void onFailure(HttpException error, String msg) {										
			   // On a network failure only the update screen shows the netexc toast; both screen
			   // types stop loading.
			   if(activity instanceof DiscussionInfoActivity){
				   DiscussionInfoActivity activity1 = (DiscussionInfoActivity)activity;
				   activity1.failComplete();
			   }else if(activity instanceof DiscussionUpdateActivity) {
				   UIUtil.toastById(activity,R.string.netexc,Toast.LENGTH_SHORT);
				   DiscussionUpdateActivity activity1 = (DiscussionUpdateActivity)activity;
				   activity1.failComplete();
			   }
		   }
	   });
	   return handler;
  }	   
  
  	/**
  	 * Sends a join request with apply_text for disc_id. Code 0 shows apply_success and finishes
  	 * the activity. Other codes show msg, and parse errors show netexc.
  	 */
  	public HttpHandler<String> applyDisc(String disc_id,String uid,String apply_text,final Activity activity) {	
	  	final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.submiting);		
	  	String url = URI.getRequestUrl(URI.Address.APPLYDISC);
	  	RequestParams params = new RequestParams();
	  	ParamCommon.getInstance().setCommonParam2(params);
	  	params.addQueryStringParameter("disc_id", disc_id);
	  	params.addQueryStringParameter("uid", uid);
	  	params.addQueryStringParameter("apply_text", apply_text );
	  	params.addQueryStringParameter("dataType", "json");
	  	HttpUtils http  = new HttpUtils();
	  	HttpHandler<String> handler=  http.send(HttpMethod.GET, url, params,new RequestCallBack<String>() {
		  @Override
		  public void onSuccess(ResponseInfo<String> responseInfo) {
			  try{
				  JSONObject jsonObject =new JSONObject(responseInfo.result);
				  int code = jsonObject.getInt("code");					
				  if(code==0) {
					  UIUtil.toastById(activity,R.string.apply_success,Toast.LENGTH_SHORT);
					  activity.finish();
				  }else{
					  String msg = jsonObject.getString("msg");
					  UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);
				  }
			  }catch(Exception e){
				  UIUtil.toastById(activity,R.string.netexc,Toast.LENGTH_SHORT);
				  e.printStackTrace();
			  }
			  if(dialog!=null){
				  dialog.dismiss();
			  }
		  }
		  @Override
		  public void onFailure(HttpException error, String msg) {				
			  if(dialog!=null){
				  dialog.dismiss();
			  }
			  UIUtil.toastById(activity, R.string.netexc,Toast.LENGTH_SHORT);
		  }
	  	});
	  	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {				
		  @Override
		  public void onCancel(DialogInterface arg0) {
			  handler.cancel();
		  }
	  	});
	  	return handler;
  	}
   
  	/**
  	 * Ends group did. On code 0, SendMsgActivity's receiver first gets a finish broadcast. The
  	 * group's friend, member and conversation rows are then deleted with the same clauses as
  	 * exitDiscussion, CenterBroadcast type 1 is sent, and the activity finishes.
  	 */
  	public HttpHandler<String> endDisc(String uid,String did,final FinalDb db,final Activity activity) {	
	  	final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.submiting);		
	  	String url = URI.getRequestUrl(URI.Address.ENDDISC);
	  	RequestParams params = new RequestParams();
	  	ParamCommon.getInstance().setCommonParam2(params);
	  	params.addQueryStringParameter("id",did);
	  	params.addQueryStringParameter("uid", uid);
	  	params.addQueryStringParameter("dataType", "json");
	  	HttpUtils http  = new HttpUtils();
	  	HttpHandler<String> handler=  http.send(HttpMethod.GET, url, params,new RequestCallBack<String>() {
		  @Override
		  public void onSuccess(ResponseInfo<String> responseInfo) {
			  try{
				  JSONObject jsonObject =new JSONObject(responseInfo.result);
				  int code = jsonObject.getInt("code");					
				  if(code==0) {
					  //通知聊天界面关闭
					  Intent intent = new Intent();
					  intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
					  intent.putExtra("type", "finish");
					  activity.sendBroadcast(intent);
					  db.deleteByWhere(FriendEntity.class, "uid='"+uid+"' and fid='"+did+"' and type='4'");
					  db.deleteByWhere(DiscussionUserEntity.class, "did='"+did+"'");
					  db.deleteByWhere(MsgViewEntity.class, "uid='"+uid+"' and fid='"+did+"' and type='4'");
					  activity.finish();
					  Intent mintent = new Intent();
					  mintent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
					  mintent.putExtra("type", "1");
					  mintent.putExtra("uid",uid);
					  mintent.putExtra("fid", did);
					  mintent.putExtra("ftype", "4");
					  PhoneApplication.getInstance().sendBroadcast(mintent);
					  UIUtil.toastById(activity,R.string.dis_end_success,Toast.LENGTH_SHORT);
					  activity.finish();
				  }else{
					  String msg = jsonObject.getString("msg");
					  UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);
				  }
			  }catch(Exception e){
				  UIUtil.toastById(activity,R.string.netexc,Toast.LENGTH_SHORT);
				  e.printStackTrace();
			  }
			  if(dialog!=null){
				  dialog.dismiss();
			  }
		  }
		  @Override
		  public void onFailure(HttpException error, String msg) {				
			  if(dialog!=null){
				  dialog.dismiss();
			  }
			  UIUtil.toastById(activity, R.string.netexc,Toast.LENGTH_SHORT);
		  }
	  	});
	  	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {				
		  @Override
		  public void onCancel(DialogInterface arg0) {
			  handler.cancel();
		  }
	  	});
	  	return handler;
  	}

   	/**
   	 * Updates one profile field of group did. type picks which POST field holds content: 0 tab, 1
   	 * hdurl, 2 country, 3 trade, 4 text. Any other type sends only uid and id. A caller may pass
   	 * dialog2 to reuse its own dialog instead of a new progress dialog; either one is dismissed
   	 * after the reply, and cancelling it cancels the request.
   	 */
   	public HttpHandler<String> setDiscussion_new(final String did,final String uid,final int type,final String content,final Activity activity,final FinalDb db,AlertDialog dialog2){		
	   	String url = URI.getRequestUrl(URI.Address.SETDISCUSSION);	   	
	   	RequestParams params = new RequestParams();
	   	ParamCommon.getInstance().setCommonParamPost(params);		
	   	params.addBodyParameter("uid",uid);
	   	params.addBodyParameter("id",did);
	   	final AlertDialog dialog;
	   	if(dialog2!=null)
	   		dialog = dialog2;
	   	else
	   		dialog = UIUtil.createProgressDialogById(activity,R.string.editdiscussion);		   	
	   	if(type==0){
		   	params.addBodyParameter("tab",content);
	   	}else if(type==1){
		   	params.addBodyParameter("hdurl",content);
    	}else if(type==2){
		   	params.addBodyParameter("country",content);
    	}else if(type==3){
		   	params.addBodyParameter("trade",content);
    	}else if(type==4){
		   	params.addBodyParameter("text",content);
    	}	   
	   	params.addQueryStringParameter("dataType","json");
	   	HttpUtils http  = new HttpUtils();
	   	HttpHandler<String> handler = http.send(HttpMethod.POST, url, params,new RequestCallBack<String>() {			
		   @Override
		   public void onSuccess(ResponseInfo<String> responseInfo) {
			   // Logs the raw reply at info level under the tag setDiscussion before parsing.
			   Log.i("setDiscussion",responseInfo.result);
			   try {
				   JSONObject jsonObject =new JSONObject(responseInfo.result);
				   int code = jsonObject.getInt("code");					
				   if(code==0) {
					   switch (type){
						   // Types 0 and 4 return content in the result intent and close the
						   // screen. Types 2 and 3 only update a DiscussionUpdateActivity.
						   case 0:
								Intent intent=new Intent();
								intent.putExtra("content", content);
								activity.setResult(Activity.RESULT_OK, intent);
								activity.finish();
						   		break;
						   // For a new avatar, the local friend row and the type "4" conversation
						   // entry are both updated, the latter with the "_discussion" argument.
						   // CenterBroadcast type 9 is then sent.
						   case 1:
							   	if(activity instanceof DiscussionUpdateActivity){
							   		DiscussionUpdateActivity activity1 = (DiscussionUpdateActivity)activity;
							   		activity1.updateHead(content);
							   	}
							   SqlInfo sqlInfo = new SqlInfo();
							   sqlInfo.setSql(FriendSql.getInstance().updateHead(StringUtils.getUid(), did, content, "4"));
							   db.exeSqlInfo(sqlInfo);
							   SqlInfo sqlInfo2 = new SqlInfo();
							   sqlInfo2.setSql(MsgViewSql.getInstance().updateHead(StringUtils.getUid(), did, "4", content, "_discussion"));
							   db.exeSqlInfo(sqlInfo2);
							   Intent intent1=new Intent();
							   intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
							   intent1.putExtra("type", "9");
							   PhoneApplication.getInstance().sendBroadcast(intent1);
						   		break;
						   case 2:
							   	if(activity instanceof DiscussionUpdateActivity){
							   		DiscussionUpdateActivity activity1 = (DiscussionUpdateActivity)activity;
							   		activity1.updateCountry(content);
							   	}
						   		break;
						   case 3:
							   	if(activity instanceof DiscussionUpdateActivity){
							   		DiscussionUpdateActivity activity1= (DiscussionUpdateActivity)activity;
							   		activity1.updateTrade(content);
							   	}
						   		break;
						   case 4:
							   	Intent intent2=new Intent();
								intent2.putExtra("content", content);
								activity.setResult(Activity.RESULT_OK, intent2);
								activity.finish();
						   		break;
					   }
				   } else{
					   String msg = jsonObject.getString("msg");
					   UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);
				   }				   				   
			   } catch (Exception e) {													
				   UIUtil.toastById(activity,R.string.netexc,Toast.LENGTH_SHORT);	
				   e.printStackTrace();
			   }
			   if(dialog!=null){
				   dialog.dismiss();
			   }
				
		   }
				
			@Override
			public void onFailure(HttpException error, String msg) {														
				if(dialog!=null){
					dialog.dismiss();
				}
				
				// Only a topic-editing caller gets a failure toast; any other caller sees only the
				// dialog close.
				if(activity!=null && activity instanceof EditDiscussionTopicActivity)					
					UIUtil.toastById(R.string.editdiscussionnamefail,Toast.LENGTH_SHORT);	
			}
		});
		if(dialog!=null){
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {					
				@Override
				public void onCancel(DialogInterface arg0) {
					handler.cancel();						
				}
			});
		}
		return handler;
	}

	/**
	 * Sets member auid's role in group did to role. After code 0 the same role is written to the
	 * local member row, and the activity redraws its list.
	 */
	public HttpHandler<String> setDiscussionAdm(String uid, final String did,final String auid,final String role,final FinalDb db,final DiscPeopleActivity activity){

		final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.submiting);
		String url = URI.getRequestUrl(URI.Address.SETDISCUSSIONADM);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("disc_id", did);
		params.addQueryStringParameter("auid", auid);
		params.addQueryStringParameter("role", role);
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http  = new HttpUtils();
		HttpHandler<String> handler=  http.send(HttpMethod.GET, url, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try{
					JSONObject jsonObject =new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");
					if(code==0) {
						SqlInfo sqlInfo = new SqlInfo();
						sqlInfo.setSql(DiscussionUserSql.getInstance().updateDiscussionRoleid(did, auid,role));
						db.exeSqlInfo(sqlInfo);
						activity.updateListView();
						UIUtil.toastById(activity, R.string.editsuccess, Toast.LENGTH_SHORT);
					}else {
						String msg = jsonObject.getString("msg");
						UIUtil.toastByText(activity, msg,Toast.LENGTH_SHORT);
					}
				}catch(Exception e){
					UIUtil.toastById(activity,R.string.netexc,Toast.LENGTH_SHORT);
					e.printStackTrace();
				}
				if(dialog!=null){
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(dialog!=null){
					dialog.dismiss();
				}
				UIUtil.toastById(activity, R.string.netexc,Toast.LENGTH_SHORT);
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				handler.cancel();
			}
		});
		return handler;
	}

	/**
	 * Sets is_stop for auid, sent as the users parameter, in group did. After code 0 the same
	 * values are written to the local rows and passed to the activity through
	 * updateDiscussionIsStop.
	 */
	public HttpHandler<String> stopDiscussion(String uid, final String did,final String auid,final int is_stop,final FinalDb db,final DiscPeopleActivity activity) {

		final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.submiting);
		String url = URI.getRequestUrl(URI.Address.STOPDISCUSSION);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("disc_id", did);
		params.addQueryStringParameter("users", auid);
		params.addQueryStringParameter("is_stop", is_stop+"");
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http  = new HttpUtils();
		HttpHandler<String> handler=  http.send(HttpMethod.GET, url, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try{
					JSONObject jsonObject =new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");
					if(code==0) {
						SqlInfo sqlInfo = new SqlInfo();
						sqlInfo.setSql(DiscussionUserSql.getInstance().updateDiscussionIsStop(did, auid,is_stop));
						db.exeSqlInfo(sqlInfo);
						activity.updateDiscussionIsStop(auid,is_stop);
						UIUtil.toastById(activity, R.string.editsuccess, Toast.LENGTH_SHORT);
					}else {
						String msg = jsonObject.getString("msg");
						UIUtil.toastByText(activity, msg,Toast.LENGTH_SHORT);
					}
				}catch(Exception e){
					UIUtil.toastById(activity,R.string.netexc,Toast.LENGTH_SHORT);
					e.printStackTrace();
				}
				if(dialog!=null){
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(dialog!=null){
					dialog.dismiss();
				}
				UIUtil.toastById(activity, R.string.netexc,Toast.LENGTH_SHORT);
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				handler.cancel();
			}
		});
		return handler;
	}
}
