/*
 * Uploads a local picture file and then records the returned remote path on the server, for three
 * screens: the user's own profile, an existing discussion group, and a group created while
 * inviting friends. Each method opens a progress dialog before the upload, and the branches of the
 * upload and follow-up callbacks dismiss it. For the profile, the path is posted to the
 * SETUSERINFO endpoint and the XML reply is parsed off the main thread by SetUserInfoResp, which
 * also gets the database. The group cases hand the path to DiscussionHttp.
 */
package com.id10000.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.urlconnection.UrlConnectionUtil;
import com.id10000.frame.urlconnection.listener.FileUploadListener;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.httpCallback.SetUserInfoResp;
import com.id10000.ui.FriendDiscussionActivity;
import com.id10000.ui.discussion.DiscussionUpdateActivity;
import com.id10000.ui.setting.SettingMyinfoActivity;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PhotoHttp {

	public static PhotoHttp photoHttp;

	/**
	 * Lazily creates the shared instance on first call; the class holds no other state, so every
	 * caller gets the same stateless object.
	 */
	public static PhotoHttp getInstance() {
		if (photoHttp == null) {
			photoHttp = new PhotoHttp();
		}
		return photoHttp;
	}
	public void uploadPhoto(final String uid, String pathName,final FinalDb db,final SettingMyinfoActivity activity) {
		
		final AlertDialog dialog=UIUtil.createProgressDialogById(activity, R.string.upload_photo);
		UrlConnectionUtil.uploadFile( pathName,new FileUploadListener() {
			
			@Override
			public void onSuccess(final String rpath) {
				// Marks whether the request reached HttpUtils.send; after that the request
				// callbacks close the dialog, so the finally block dismisses it only when building
				// or sending the request threw.
				boolean sent = false;
				try {
					String hdurl = rpath;
					try {
						String url = URI.getRequestUrl(URI.Address.SETUSERINFO);
						RequestParams params = new RequestParams();
						// Common POST parameters are added first, then uid and the uploaded path
						// as hdurl.
						ParamCommon.getInstance().setCommonParamPost(params);
						params.addBodyParameter("uid", uid);
						params.addBodyParameter("hdurl", hdurl);

						HttpUtils http = new HttpUtils();
						http.send(HttpRequest.HttpMethod.POST, url, params,
								new RequestCallBack<String>() {
									public void onSuccess(ResponseInfo<String> responseInfo) {
										final String hdurl = rpath;
												// The response is parsed in an AsyncTask so XML
												// reading stays off the main thread, while
												// onPostExecute runs back on the main thread to
												// touch the activity and dialog.
												new AsyncTask<Void, Void, Boolean>() {

													@Override
													protected Boolean doInBackground(Void... arg0) {
														// Stays null if creating the parser or httpCallBack
														// throws; Boolean.TRUE.equals below treats null like
														// false, so the screen is left unchanged but the
														// dialog still closes.
														Boolean b=null;
														try {
															XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
																	.newInstance();
															XmlPullParser xmlPullParser = xmlPullParserFactory
																	.newPullParser();
															xmlPullParser.setInput(
																	new StringReader(responseInfo.result));
															SetUserInfoResp setUserInfoResp = new SetUserInfoResp(uid, null, null, null, null, hdurl, db);
															b=setUserInfoResp.httpCallBack(xmlPullParser);
														} catch (Exception e) {
															e.printStackTrace();
														}
														return b;
													}
													
													protected void onPostExecute(Boolean result) {
														// Only a true result from SetUserInfoResp refreshes
														// the screen; false or null skip straight to
														// dismissing the dialog.
														if (activity!=null&&Boolean.TRUE.equals(result)) {
															if (activity instanceof SettingMyinfoActivity) {
																activity.updateUi();
															} else {
																Intent intent = new Intent();
																activity.setResult(Activity.RESULT_OK, intent);
																activity.finish();
															}
														}
														if (dialog!=null) {
															dialog.dismiss();
														}
													}
													
												}.execute();
										
									}
									@Override
									public void onFailure(HttpException error, String msg) {
										// A failed SETUSERINFO request closes the dialog and shows
										// the upload-failure toast through the overload that takes
										// no activity.
										if (dialog!=null) {
											dialog.dismiss();
											UIUtil.toastById(R.string.upload_fail, Toast.LENGTH_SHORT);
										}
									}
								});
						sent = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} finally {
					if (dialog != null && !sent) {
						dialog.dismiss();
					}
				}
				
			}
			@Override
			public void onLoading(long current, long total) {
				
			}
			@Override
			public void onFailure(String msg) {
				// Upload failure closes the dialog and, when an activity was given, shows the same
				// upload-failure toast.
				if (dialog!=null) {
					dialog.dismiss();
					}
				if (activity!=null) {
					UIUtil.toastById(activity, R.string.upload_fail, Toast.LENGTH_SHORT);
					}
				
			}
		});
	}

	/**
	 * 创建讨论组上传图片
	 * 
	 * @param uid
	 * @param did
	 * @param pathName
	 * @param activity
	 * @param db 
	 */
	public void uploadDiscPhoto(final String uid, final String did, String pathName,final FinalDb db,final DiscussionUpdateActivity activity) {
		final AlertDialog dialog=UIUtil.createProgressDialogById(activity, R.string.upload_photo);
		UrlConnectionUtil.uploadFile( pathName,new FileUploadListener() {
			
			@Override
			public void onSuccess(final String rpath) {
							// A null path or the literal text "null" means no usable upload path;
							// no request is sent and the dialog is dismissed here.
							if (rpath!=null&&!rpath.equals("null")) {
								// The dialog is passed along, so closing it after the group update
								// is left to setDiscussion_new; the value 1 is forwarded
								// unchanged.
								DiscussionHttp.getInstance().setDiscussion_new(did, uid, 1, rpath, activity, db,dialog);
							} else {
								if (dialog!=null) {
									dialog.dismiss();
								}
								UIUtil.toastById(activity, R.string.upload_fail, Toast.LENGTH_SHORT);
							}
					}
				
			@Override
			public void onLoading(long current, long total) {
				
			}
			@Override
			public void onFailure(String msg) {
				// A failed upload shows the network-error message rather than the upload-failure
				// one used for an unusable path.
				if (dialog!=null) {
					dialog.dismiss();
					}
				UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
				
			}
		});
	}
	
	/**
	 * 邀请好友上传图片
	 * 
	 * @param did
	 * @param uid
	 * @param topic
	 * @param uids
	 * @param is_invite
	 * @param hdurl
	 * @param activity
	 * @param db 
	 */
	public void uploadDiscPhoto2(final String did, final String uid, final String topic, final String uids, final String is_invite, String hdurl,
			final FriendDiscussionActivity activity, final FinalDb db) {
		final AlertDialog dialog=UIUtil.createProgressDialogById(activity, R.string.upload_photo);
		UrlConnectionUtil.uploadFile(hdurl,new FileUploadListener() {
			
			@Override
			public void onSuccess(final String rpath) {
				// Here the dialog closes as soon as the upload returns, before setDiscussion runs,
				// and a null or "null" path is dropped without any toast.
				if (dialog!=null) {
					dialog.dismiss();
				}
				if (rpath!=null&&!rpath.equals("null")) {
					DiscussionHttp.getInstance().setDiscussion(did, uid, topic, uids, is_invite, rpath, activity, db);
				}
			}
			@Override
			public void onLoading(long current, long total) {
				
			}
			@Override
			public void onFailure(String msg) {
				// Upload failure closes the dialog and shows the network-error toast;
				// setDiscussion is not called.
				if (dialog!=null) {
					dialog.dismiss();
					}
				UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
				
			}
		});
	}


}
