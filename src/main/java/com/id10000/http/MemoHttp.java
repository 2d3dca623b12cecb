/*
 * Talks to the memo endpoints and keeps the local memo table in step with the server's replies.
 * setUserMemo and setUserMemo2 POST a memo and, on code 0, write it to FinalDb with the server's
 * memo_id and update time, then finish the calling activity with RESULT_OK. getMemo pulls memos
 * changed since a given time and replaces each local row inside one transaction. deleteMemo
 * removes a memo over the native UDP channel and drops the local row only after the server
 * confirms. uploadFile sends one attachment and reports progress, success or failure back to
 * MemoAddActivity by index.
 */
package com.id10000.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.MemoEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.net.data.UDPCallback;
import com.id10000.frame.urlconnection.UrlConnectionUtil;
import com.id10000.frame.urlconnection.listener.FileUploadListener;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.ui.notice.MemoAddActivity;
import com.id10000.ui.notice.MyMemoActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoHttp {
	public static MemoHttp memoHttp;

	/**
	 * Lazily creates the shared instance on the first call.
	 */
	public static MemoHttp getInstance() {
		if (memoHttp == null) {
			memoHttp = new MemoHttp();
		}
		return memoHttp;
	}
	
	
	/**
	 * 设置备忘
	 */
	public HttpHandler setUserMemo(final long id,final String uid,final int memo_id, final String day,final int hour,final int min,final int open,final String type,
			final String week,final String phoneId,final String title,final String content,final int is_important,final String note,final FinalDb db, final Activity activity) {
		// The progress dialog is created before the request, and both callbacks dismiss it when it
		// is non-null.
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.saveing);
		String url = URI.getRequestUrl(URI.Address.SETUSERMEMO);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam(params);
		params.addBodyParameter("uid", uid);
		// memo_id goes out only when non-zero. Either way, the memo_id stored locally is the one
		// returned in the reply.
		if (memo_id!=0) {
			params.addBodyParameter("memo_id", memo_id+"");
		}
		params.addBodyParameter("title", title);
		params.addBodyParameter("content", content);
		params.addBodyParameter("type", type);
		params.addBodyParameter("h", hour + "");
		params.addBodyParameter("m", min + "");
		// Weekly memos send only week and every other type sends only day, yet both values are
		// stored locally on success.
		if (type.equals("everyweek")) {
			params.addBodyParameter("week", week);
		} else {
			params.addBodyParameter("day", day);
		}
		params.addBodyParameter("open", open+"");
		params.addBodyParameter("is_important", is_important+"");
		params.addBodyParameter("note", note);
		params.addBodyParameter("dataType", "json");

		HttpUtils http = new HttpUtils();
		HttpHandler handler = http.send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (dialog != null)
							dialog.dismiss();
						
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONObject jsonObject1 = jsonObject.getJSONObject("data");
								int memo_id=jsonObject1.getInt("memo_id");
								// The reply time is in seconds and is stored times 1000 as
								// milliseconds, so 1500 becomes 1500000.
								long update_time=jsonObject1.getInt("time");
								
								MemoEntity memoEntity = new MemoEntity();
								memoEntity.setUid(uid);
								memoEntity.setMemo_id(memo_id);
								memoEntity.setTitle(title);
								memoEntity.setContent(content);
								memoEntity.setOpen(open);
								memoEntity.setCreate_time(day);
								memoEntity.setType(type);
								memoEntity.setH(hour);
								memoEntity.setM(min);
								memoEntity.setWeek(week);
								memoEntity.setPhoneId(phoneId);
								memoEntity.setState(3);
								memoEntity.setNote(note);
								memoEntity.setIs_important(is_important);
								memoEntity.setUpdate_time(update_time*1000);
								// A non-zero local id means the row already exists and is updated;
								// an id of 0 inserts a new row.
								if (id!=0) {
									memoEntity.setId(id);
									db.update(memoEntity);
								}else {
									db.save(memoEntity);	
								}
								
								// The activity finishes only after the row is written, so the
								// activity that started it receives RESULT_OK.
								activity.setResult(Activity.RESULT_OK);
								activity.finish();
								UIUtil.toastById(R.string.savesuccess,
										Toast.LENGTH_SHORT);
							} else {
								String msg = jsonObject.getString("msg");
								UIUtil.toastByText(activity, msg,
										Toast.LENGTH_SHORT);
							}

						} catch (JSONException e) {
							
							// A reply that is not valid JSON or lacks code, data, memo_id or time
							// shows the save-failure message, and the activity stays open.
							UIUtil.toastById(R.string.savefail,
									Toast.LENGTH_SHORT);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog != null)
							dialog.dismiss();
						UIUtil.toastById(activity,R.string.savefail, Toast.LENGTH_SHORT);
					}
				});

		return handler;
	}
	/**
	 * 编辑备忘
	 */
	public HttpHandler setUserMemo2(final long id,final String uid,final int memo_id, final String day,final int hour,final int min,final int open,final String type,
			final String week,final String phoneId,final String title,final String content,final FinalDb db, final Activity activity) {
		// Unlike setUserMemo, the dialog is dismissed after the reply is handled, and the row is
		// always updated by id, never inserted.
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.saveing);
		String url = URI.getRequestUrl(URI.Address.SETUSERMEMO);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParamPost(params);
		params.addBodyParameter("uid", uid);
		if (memo_id!=0) {
			params.addBodyParameter("memo_id", memo_id+"");
		}
		params.addBodyParameter("title", title);
		params.addBodyParameter("content", content);
		// Reminder fields are sent only when open is 1; a closed memo sends just title, content
		// and open.
		if (open==1) {
			params.addBodyParameter("type", type);
			params.addBodyParameter("h", hour + "");
			params.addBodyParameter("m", min + "");
			params.addBodyParameter("day", day);
			params.addBodyParameter("week", week);
		}
		
		params.addBodyParameter("open", open+"");
		params.addBodyParameter("dataType", "json");

		HttpUtils http = new HttpUtils();
		HttpHandler handler = http.send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONObject jsonObject1 = jsonObject.getJSONObject("data");
								int memo_id=jsonObject1.getInt("memo_id");
								long update_time=jsonObject1.getInt("time");
								
								MemoEntity memoEntity = new MemoEntity();
								memoEntity.setUid(uid);
								memoEntity.setMemo_id(memo_id);
								memoEntity.setTitle(title);
								memoEntity.setContent(content);
								memoEntity.setOpen(open);
								// For a closed memo only the type is cleared to null, and the
								// other reminder fields keep the new entity's defaults.
								if (open==1) {
									memoEntity.setType(type);
									memoEntity.setCreate_time(day);
									memoEntity.setH(hour);
									memoEntity.setM(min);
									memoEntity.setWeek(week);
									memoEntity.setPhoneId(phoneId);	
								}else {
									memoEntity.setType(null);
								}
									memoEntity.setState(3);
								memoEntity.setUpdate_time(update_time*1000);
								memoEntity.setId(id);
								db.update(memoEntity);
								
								activity.setResult(Activity.RESULT_OK);
								activity.finish();
								UIUtil.toastById(activity,R.string.savesuccess,Toast.LENGTH_SHORT);
							} else {
								String msg = jsonObject.getString("msg");
								UIUtil.toastByText(activity, msg,Toast.LENGTH_SHORT);
							}

						} catch (JSONException e) {
							
							UIUtil.toastById(activity,R.string.savefail,Toast.LENGTH_SHORT);
						}
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Log.i("finalhttp", msg);
						UIUtil.toastById(activity,R.string.savefail, Toast.LENGTH_SHORT);
					}
				});

		return handler;
	}

	/**
	 * 获取我的备忘列表
	 * @param update_time
	 * @param db
	 * @param activity
	 * @return
	 */
	public HttpHandler getMemo(final long update_time, final FinalDb db,final Activity activity) {
		String url = URI.getRequestUrl(URI.Address.GETMEMO);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", StringUtils.getUid());
		// The caller's millisecond update_time is sent in whole seconds, so 1500999 becomes 1500.
		params.addQueryStringParameter("time", update_time/1000 + "");
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();

		HttpHandler handler = http.send(HttpRequest.HttpMethod.GET, url,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The transaction opens before parsing, and setTransactionSuccessful
							// is reached only when nothing throws, so the deletes and saves from
							// one reply are ended together in the finally block.
							db.beginTransaction();
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONObject data = jsonObject.getJSONObject("data");
								JSONArray memolist = data.getJSONArray("memolist");
								
								for (int i = 0; i < memolist.length(); i++) {
									JSONObject jo = (JSONObject) memolist.get(i);
									MemoEntity t = new MemoEntity();
									MemoEntity memoEntity = (MemoEntity) StringUtils.fromJsonToJava(jo, t.getClass());
									// Server times arrive in seconds and are stored as
									// milliseconds.
									memoEntity.setUpdate_time(memoEntity.getUpdate_time()*1000);
									// The timer field is itself a JSON string holding type, open
									// and an h/m time, plus day for "day" memos or week for
									// "everyweek" memos. Any parse error here is swallowed, and
									// the memo is still stored with the fields already mapped.
									try {
										JSONObject timer = new JSONObject(memoEntity.getTimer());
										memoEntity.setType(timer.getString("type"));
										memoEntity.setOpen(timer.getInt("open"));
										JSONObject time = timer.getJSONObject("time");
										memoEntity.setH(time.getInt("h"));
										memoEntity.setM(time.getInt("m"));
										if (memoEntity.getType().equals("day")) {
											memoEntity.setCreate_time(timer.getString("day"));
										}else if (memoEntity.getType().equals("everyweek")) {
											String week=timer.getString("week");
											// The week array text is flattened by stripping
											// brackets and quotes, so ["1","3"] is stored as 1,3.
											memoEntity.setWeek(week.replace("[", "").replace("]", "").replace("\"", ""));
										}
									} catch (Exception e) {
									}
									// The old row for this memo_id is always removed. The fresh
									// copy is saved only when the server's state is 0, so memos
									// reported with any other state disappear locally.
									db.deleteByWhere(MemoEntity.class,"memo_id="+memoEntity.getMemo_id());
									if (memoEntity.getState() == 0) {
										db.save(memoEntity);
									}
								}
							} else {
								String msg = jsonObject.getString("msg");
								// Toasts are shown only to MyMemoActivity; other callers get no
								// toast.
								if (activity instanceof MyMemoActivity) {
									UIUtil.toastByText(activity, msg,Toast.LENGTH_SHORT);
								}
							}

							db.setTransactionSuccessful();
						} catch (Exception e) {
							e.printStackTrace();
							if (activity instanceof MyMemoActivity) {
								UIUtil.toastById(activity, R.string.find_fail,Toast.LENGTH_SHORT);
							}
						} finally {
							db.endTransaction();
						}
						// updateView and freshComplete run after success and failure alike.
						if (activity instanceof MyMemoActivity) {
							((MyMemoActivity)activity).updateView();
							((MyMemoActivity)activity).freshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (activity instanceof MyMemoActivity) {
							((MyMemoActivity)activity).freshComplete();
							UIUtil.toastById(activity, R.string.find_fail,Toast.LENGTH_SHORT);
						}
					}

				});

		return handler;
	}
	/**
	 * 删除备忘
	 * @param uid
	 * @param memoEntity
	 * @param db
	 * @param activity
	 */
	public void deleteMemo(String uid,final MemoEntity memoEntity,final FinalDb db,final MyMemoActivity activity){
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.deleteing);
		String url = URI.getUdpUrl(URI.Address.DELETEMEMO);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("memo_id", memoEntity.getMemo_id()+"");
		params.addQueryStringParameter("dataType", "json");
		// The callback is registered under 90, the same number passed to conversionAnd below,
		// along with the memo's local id cast to int.
		Liblksjni.setBackMap(90, new UDPCallback() {
			@Override
			public void success(String strparam) {
				Log.i("finalhttp", strparam);
				try {
					JSONObject jsonObject = new JSONObject(strparam);
					int code = jsonObject.getInt("code");
					// The local row is deleted only after the server returns code 0, so a failed
					// request leaves it in place.
					if (code == 0) {
						db.delete(memoEntity);
						activity.updateView();
						UIUtil.toastById(activity, R.string.delete_success, Toast.LENGTH_SHORT);
					} else {
						String msg = jsonObject.getString("msg");
						UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
					}

				} catch (JSONException e) {
					UIUtil.toastById(activity, R.string.delete_fail, Toast.LENGTH_SHORT);
				}
				// The dialog is dismissed after every reply, whether it parsed or not.
				dialog.dismiss();
			}

			@Override
			public void fail() {
				dialog.dismiss();
				UIUtil.toastById(activity, R.string.delete_fail, Toast.LENGTH_SHORT);
			}
		});
		Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, (int)memoEntity.getId(), 90, PhoneApplication.getInstance().getBase_host(), url, 0));
	}
	
	public void uploadFile(String filePath,final int index, final int count,final AlertDialog dialog,final MemoAddActivity activity)
	{
		
		File file=new File(filePath);
		// These views are looked up in the dialog passed in, which must contain ll_upload_count
		// and pb_upload_progress.
		final TextView ll_upload_count = (TextView) dialog.findViewById(R.id.ll_upload_count);
		final ProgressBar pb_upload_progress = (ProgressBar) dialog.findViewById(R.id.pb_upload_progress);
		// The limit is 200*1024*1024 = 209715200 bytes. A larger file shows a toast and is
		// reported through updateLoadFail.
		if (file.length()>200*1024*1024) {
			UIUtil.toastById(R.string.file_size_xz, Toast.LENGTH_SHORT);
			activity.updateLoadFail(dialog, index, count);
		}else {
			UrlConnectionUtil.uploadFile(file.getPath(), new FileUploadListener() {
				
				@Override
				public void onSuccess(String result) {
					try {
						// A result of null or the text "null" falls through both branches with no
						// call to the activity.
						if (result!=null&&!result.equals("null")) {
							if (StringUtils.isNotEmpty(result)) {
								activity.updateContent(index, result);
								// On success the returned result is stored at this index, and the
								// activity is told index+1 along with the total count.
								activity.updateLoad(dialog, index+1, count);
							}else {
								activity.updateLoadFail(dialog, index, count);
							}
						}
					} catch (Exception e) {
						activity.updateLoadFail(dialog, index, count);
						e.printStackTrace();
					}
				}
				
				@Override
				public void onLoading(long current, long total) {
					// Progress is scaled to 0–99, so 512 of 1024 bytes gives 0.5 × 99 = 49 after
					// truncation.
					int uploadprocess=(int) ((((float)(current))/total)*99);
					ll_upload_count.setText(uploadprocess+"%");
					pb_upload_progress.setProgress(uploadprocess);
				}
				
				@Override
				public void onFailure(String error) {
					try {
						activity.updateLoadFail(dialog, index, count);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
		}
	}
}
