/*
 * Moves chat files and videos between the device and the server, and keeps the local message
 * records and the chat screen in step with each transfer. Downloads write to a path taken from the
 * message record. When they finish, the local byte count is compared with the recorded size before
 * the record is updated. The send methods first save a MsgEntity with success "load" and show it.
 * They then upload through MsgHttp.fileupload and, once a non-empty remote path comes back, build
 * a MsgData XML body and pass it to MsgHttp.send. One guid of at most 16 characters links the
 * record, the upload, the progress broadcasts and the send. The resend methods reset a stored
 * record, then either upload its local file again or reuse the stored target.
 */
package com.id10000.http;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.sqlvalue.MsgSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.MD5;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.urlconnection.UrlConnectionUtil;
import com.id10000.frame.urlconnection.listener.FileUploadListener;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.WebActivity;
import com.id10000.ui.file.FilePreviewActivity;
import com.id10000.ui.redirect.FriendRedirectActivity;

import java.io.File;
import java.util.UUID;

public class FileHttp {

	/**
	 * Shared instance, created by getInstance on first use; the class keeps no other state, so
	 * every method works only from its arguments.
	 */
	public static FileHttp fileHttp;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static FileHttp getInstance() {
		if (fileHttp == null) {
			fileHttp = new FileHttp();
		}
		return fileHttp;
	}

	/**
	 * Downloads url into msgEntity.getTarget() and reports progress on the given views.
	 * pb_progress receives the raw byte count, so its maximum has to be set in bytes for the bar
	 * to fill correctly. The returned handler is the caller's way to reach the running download.
	 */
	public HttpHandler<File> fileDownload(final String uid,
			final MsgEntity msgEntity, String url, final String fileName,
			final FinalDb db, final FilePreviewActivity activity,
			final ProgressBar pb_progress, final TextView tv_loading) {
		// Read once, before the download starts; onSuccess compares this recorded value, not a
		// fresh one, against the byte length of the written file.
		final String size = msgEntity.getFilesize();
		// A recorded size that is empty or non-numeric is shown as recorded, without formatting.
		final String filesize = StringUtils.isNotEmpty(size) && StringUtils.isNumeric(size)
				? FileUtils.formatFileSize(Long.parseLong(size)) : size;
		HttpUtils http = new HttpUtils();
		// In the xUtils download signature the two flags are autoResume (true) and autoRename
		// (false), so the file is written to exactly the target path.
		HttpHandler<File> handler = http.download(url, msgEntity.getTarget(),
				true, false, new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						pb_progress.setProgress((int) current);
						tv_loading.setText("下载中...("
								+ FileUtils.formatFileSize(current) + "/"
								+ filesize + ")");
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						File file = new File(msgEntity.getTarget());
						// The download is accepted when the file length, as a decimal string,
						// equals the recorded size, or the recorded size is not numeric, or it is
						// "-1". For example, a size of "2048" accepts a 2048-byte file but rejects
						// a 2000-byte one, which then takes the error branch and is deleted. On
						// acceptance the record's size is overwritten with the real length.
						if (size.equals(file.length() + "") || !StringUtils.isNumeric(size) || "-1".equals(size)) {
							msgEntity.setFilesize(file.length() + "");
							// The success state becomes "ok" when it was "no"; any other prior
							// value becomes "true".
							if ("no".equals(msgEntity.getSuccess())) {
								msgEntity.setSuccess("ok");
							} else {
								msgEntity.setSuccess("true");
							}
							// A failed database update is only logged; the view update and the
							// broadcast below still happen.
							try {
								db.update(msgEntity);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (activity != null) {
								activity.updateView(msgEntity);
							}
							// The "update" broadcast carries the record id so that the chat
							// screen's receiver can refresh that row. It is sent even when
							// activity is null.
							Intent intent = new Intent();
							intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
							intent.putExtra("type", "update");
							intent.putExtra("id", msgEntity.getId());
							PhoneApplication.getInstance().sendBroadcast(intent);
						}else{
							// The cleanup only runs when a preview activity exists; with a null
							// activity, a file of the wrong size is left on disk.
							if (activity != null) {
								activity.errorView();
								FileUtils.delFile(msgEntity.getTarget());
								UIUtil.toastById(activity, R.string.downloadFail,Toast.LENGTH_SHORT);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure is handled like a size mismatch: error view, partial
						// file deleted, toast, and again only when activity is non-null.
						if (activity != null) {
							activity.errorView();
							FileUtils.delFile(msgEntity.getTarget());
							UIUtil.toastById(activity, R.string.downloadFail,Toast.LENGTH_SHORT);
						}
					}
				});
		return handler;
	}

	
	/**
	 * Uploads each listed path. Once activity.uploadIndex reaches the non-empty path count, the results go
	 * to activity.upload as "path,name,bytes" entries joined by ";". For example, two files give
	 * "r1,a.txt,10;r2,b.png,20". Entries appear in the order the uploads finish, not in list
	 * order.
	 */
	public void upload(final String[] fileList, final WebActivity activity){
		// An empty array does nothing at all: no dialog is created and the activity is not
		// touched.
		if (fileList.length > 0) {
			final StringBuffer sb = new StringBuffer();
			// Only non-empty paths are counted, so uploadCount equals the number of uploads the
			// loop can start. The callbacks compare against it to detect the last one.
			int count = 0;
			for (int j = 0; j < fileList.length; j++) {
				if (StringUtils.isNotEmpty(fileList[j])) {
					count++;
				}
			}
			final int uploadCount = count;
			// A single dialog is shared by the whole batch; the callbacks and the cancel listener
			// each dismiss it.
			final Dialog dialog = UIUtil.createProgressDialogByText(activity,"正在上传文件");
			for (int i = 0; i < fileList.length; i++) {
				if (StringUtils.isNotEmpty(fileList[i])) {
					String data=fileList[i];
						final File file = new File(data);
						final String filename = file.getName();
						// The limit is 200 × 1024 × 1024 = 209,715,200 bytes. An oversized file
						// ends the loop with break instead of skipping it, so later paths are
						// never started. Uploads already started for earlier paths are not
						// cancelled here.
						if(file.length()>200*1024*1024){
							activity.uploadIndex=0;
							activity.stopFileuplaod();
							if (dialog != null) {
								dialog.dismiss();
							}
							UIUtil.toastById(R.string.file_size_xz,Toast.LENGTH_SHORT);
							break;
						}
						
						UrlConnectionUtil.uploadFile(file.getPath(), new FileUploadListener() {
							@Override
							public void onSuccess(String rpath) {
								try {
									// sb is shared by all callbacks. Each success appends
									// "path,name,bytes" and then a ";" separator, unless this
									// success completes the count. That keeps a single entry free
									// of separators.
									sb.append(rpath).append(",")
											.append(filename).append(",")
											.append(file.length());
									// The counter lives on the activity and this method never
									// resets it on success. The completion check is only correct
									// if uploadIndex is zero when upload is called.
									activity.uploadIndex++;
									if (activity.uploadIndex == uploadCount) {
										activity.upload(sb.toString());
										if (dialog != null) {
											dialog.dismiss();
										}
										UIUtil.toastByText(activity, "文件上传成功",Toast.LENGTH_SHORT);
										activity.stopFileuplaod();
									} else {
										sb.append(";");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(String msg) {
								// One failed file ends the batch for the user: the counter is
								// reset, the upload is stopped on the activity, the dialog closes
								// and a failure toast shows.
								activity.uploadIndex=0;
								activity.stopFileuplaod();
								if (dialog != null) {
									dialog.dismiss();
								}
								UIUtil.toastByText(activity, "文件上传失败",Toast.LENGTH_SHORT);
							}

							@Override
							public void onLoading(long count, long current) {
							}
						});
				}
			}
			// The listener is attached after the loop has started every upload. A cancel resets
			// the counter and calls stopFileuplaod, the same as a failure.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					activity.uploadIndex=0;
					activity.stopFileuplaod();
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}
	}
	
	/**
	 * Sends each non-empty path in fileList as its own file message, and every file gets its own
	 * guid and record. Oversized files are skipped with a toast through continue, so the remaining
	 * paths are still sent.
	 */
	public void sendMyFile(final String uid,final String fid,
			final String[] fileList, final int msgId,
			final FriendEntity fEntity, final FinalDb fd,
			final SendMsgActivity activity) {
		for (int i = 0; i < fileList.length; i++) {
			if (StringUtils.isNotEmpty(fileList[i])) {
				String data=fileList[i];
					final File file = new File(data);
					final String filename = file.getName();
					final long filesize = file.length();
					if(file.length()>200*1024*1024){
						UIUtil.toastById(R.string.file_size_xz,Toast.LENGTH_SHORT);
						continue;
					}
					
					// The guid is the MD5 of uid, fid, the current time and a random UUID. The
					// first 16 characters are kept when the hash is longer. That string identifies
					// this message in the database, in the unread entry, in the progress
					// broadcasts, as the upload key and in the final send.
					final String guidd = MD5.GetMD5Code(uid + "_" + fid + "_2"
							+ System.currentTimeMillis() + "_"
							+ UUID.randomUUID().toString());
					
					final String guid;
					if (guidd.length() > 16) {
						guid = guidd.substring(0, 16);
					} else {
						guid = guidd;
					}
					long createtime = System.currentTimeMillis();
					final MsgEntity msgEntity = new MsgEntity();
					msgEntity.setUid(uid);
					msgEntity.setSrcid(uid);
					msgEntity.setDstid(fid);
					msgEntity.setFid(fid);
					msgEntity.setCreatetime(createtime);
					msgEntity.setCode("203");
					msgEntity.setMsgtype("7");
					msgEntity.setContent("文件");
					msgEntity.setFilename(filename);
					msgEntity.setFilepath(data);
					msgEntity.setHasView("1");
					msgEntity.setType("4");
					msgEntity.setLastRecord("true");
					// The state "load" and an upload progress of -1 mark the record as pending
					// before any upload callback has run.
					msgEntity.setSuccess("load");
					msgEntity.setUploadprocess(-1);
					// The size is stored as the decimal byte count taken before the upload; the
					// same figure goes into the XML size attribute.
					msgEntity.setFilesize(file.length() + "");
					msgEntity.setGuid(guid);
					msgEntity.setMsgid(msgId);
					// If saving or the unread update throws, the error is only logged and the
					// message is still shown and uploaded.
					try {
						fd.saveBindId(msgEntity);
						MsgHttp.getInstance().addMsgUnview(fEntity,
								msgEntity.getContent(), guid, 1, fd);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (activity != null) {
						activity.addMsg(msgEntity, true);
					}
		
					// The upload is keyed by guid so that its progress and its result can be
					// matched to this record.
					MsgHttp.getInstance().fileupload(file,
							new RequestCallBack<String>() {
								@Override
								public void onStart() {
									// Progress 0 on start replaces the -1 stored in the record for
									// any receiver that matches on guid.
									Intent intent = new Intent();
									intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
									intent.putExtra("type","progress");
									intent.putExtra("guid", guid);
									intent.putExtra("uploadprocess", 0);
									PhoneApplication.getInstance().sendBroadcast(intent);
								}
		
								@Override
								public void onLoading(long total, long current,
										long speed, boolean isUploading) {
									if (isUploading) {
										// Percent is current/total × 100 in float, truncated to
										// int. For example, 3,000 of 10,000 bytes gives 30. Values
										// of 100 or more are held at 99, so these callbacks never
										// report 100. If total is 0, the float division yields
										// Infinity (cast to Integer.MAX_VALUE, then held at 99) or
										// NaN (cast to 0).
										int uploadprocess = (int) ((float) current / (float) total * 100);
										if (uploadprocess >= 100) {
											uploadprocess = 99;
										}
										Intent intent = new Intent();
										intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
										intent.putExtra("type","progress");
										intent.putExtra("guid", guid);
										intent.putExtra("uploadprocess", uploadprocess);
										PhoneApplication.getInstance().sendBroadcast(intent);
									}
								}
		
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									// The server result is used as the file URL. An empty result
									// sends nothing, and within this method the record stays in
									// its "load" state.
									String img_path = responseInfo.result;
									try {
										if (StringUtils.isNotEmpty(img_path)) {
											StringBuffer bufferContent = new StringBuffer();
											bufferContent.append("<MsgData>");
											// The XML is built by plain concatenation. Only the
											// file name goes through StringUtils.encodeString; the
											// url and the size are inserted as they are.
											bufferContent
													.append("<Data type=\"6\" url=\""
															+ img_path
															+ "\" name=\""
															+ StringUtils
																	.encodeString(filename)
															+ "\" size=\""
															+ filesize
															+ "\">");
											bufferContent.append("</Data>");
											bufferContent.append("</MsgData>");
											String content = bufferContent.toString();
											// Message type 7 matches the stored msgtype "7". The
											// false flag is the one that sendHeFile fills from
											// isDis.
											MsgHttp.getInstance().send(fid,guid,
													false, 7, content,null);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
		
								@Override
								public void onFailure(HttpException error,
										String msg) {

								}
							},guid);
			}
		}
	}
	
	/**
	 * Resends the stored file message with the given id. The record is first reset through the
	 * updateFailToLoad SQL and updateMsgState(guid, 1), and the chat row is refreshed. Any error
	 * in that reset is only logged, and the resend still goes ahead.
	 */
	public void reSendMyFile(final String uid,final String fid, long id, final FinalDb db,final SendMsgActivity activity){
		final MsgEntity msgEntity = db.findById(id, MsgEntity.class);
		try{
			SqlInfo sqlInfo = new SqlInfo();
			sqlInfo.setSql(MsgSql.getInstance().updateFailToLoad(id));
			db.exeSqlInfo(sqlInfo);
			MsgHttp.getInstance().updateMsgState(msgEntity.getGuid(),1,db);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(activity!=null){
			activity.updateMsg(id);
		}
		
		// An empty target means no remote URL is stored for this record, so the local filepath is
		// uploaded again. Otherwise the stored target is reused as the url and only the message
		// itself is sent again.
		if (!StringUtils.isNotEmpty(msgEntity.getTarget())) {
			Intent intent = new Intent();
			intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
			intent.putExtra("type","progress");
			intent.putExtra("guid", msgEntity.getGuid());
			// Progress -1 first puts the row back into its pending state; onStart then moves it to
			// 0.
			intent.putExtra("uploadprocess", -1);
			PhoneApplication.getInstance().sendBroadcast(intent);
			MsgHttp.getInstance().fileupload(new File(msgEntity.getFilepath()),
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							Intent intent = new Intent();
							intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
							intent.putExtra("type","progress");
							intent.putExtra("guid", msgEntity.getGuid());
							intent.putExtra("uploadprocess", 0);
							PhoneApplication.getInstance().sendBroadcast(intent);
						}

						@Override
						public void onLoading(long total, long current,
								long speed, boolean isUploading) {
							if (isUploading) {
								int uploadprocess = (int) ((float) current / (float) total * 100);
								if (uploadprocess >= 100) {
									uploadprocess = 99;
								}
								Intent intent = new Intent();
								intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
								intent.putExtra("type","progress");
								intent.putExtra("guid", msgEntity.getGuid());
								intent.putExtra("uploadprocess", uploadprocess);
								PhoneApplication.getInstance().sendBroadcast(intent);
							}
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							String img_path = responseInfo.result;
							try {
								if (StringUtils.isNotEmpty(img_path)) {
									StringBuffer bufferContent = new StringBuffer();
									bufferContent.append("<MsgData>");
									bufferContent.append("<Data type=\"6\" url=\""
													+ img_path
													+ "\" name=\""
													+ StringUtils
															.encodeString(msgEntity.getFilename())
													+ "\" size=\""
													+ msgEntity.getFilesize()
													+ "\">");
									bufferContent.append("</Data>");
									bufferContent.append("</MsgData>");
									final String content = bufferContent.toString();
									MsgHttp.getInstance().send(fid,msgEntity.getGuid(),
											false, 7, content,null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {

						}
					}, msgEntity.getGuid());
		}else{
			Intent intent = new Intent();
			intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
			intent.putExtra("type","progress");
			intent.putExtra("guid", msgEntity.getGuid());
			// No upload happens on this branch, so the row is moved straight to the highest
			// progress value before the send.
			intent.putExtra("uploadprocess", 99);
			PhoneApplication.getInstance().sendBroadcast(intent);
			StringBuffer bufferContent = new StringBuffer();
			bufferContent.append("<MsgData>");
			bufferContent.append("<Data type=\"6\" url=\""
							+ msgEntity.getTarget()
							+ "\" name=\""
							+ StringUtils
									.encodeString(msgEntity.getFilename())
							+ "\" size=\""
							+ msgEntity.getFilesize()
							+ "\">");
			bufferContent.append("</Data>");
			bufferContent.append("</MsgData>");
			String content = bufferContent.toString();
			MsgHttp.getInstance().send(fid,msgEntity.getGuid(),
					false, 7, content,null);
		}
	}
	
	
	/**
	 * Works like sendMyFile, with one difference: isDis selects record code "207" instead of "203"
	 * and is also passed to MsgHttp.send. File size is read once into filesize and used for both
	 * the limit check and the XML.
	 */
	public void sendHeFile(final String uid,final String fid,final boolean isDis,
			final String[] fileList, final int msgId,
			final FriendEntity fEntity, final FinalDb fd,
			final SendMsgActivity activity) {

		for (int i = 0; i < fileList.length; i++) {
			if (StringUtils.isNotEmpty(fileList[i])) {
				String data=fileList[i];
					final File file = new File(data);
					final String filename = file.getName();
					final long filesize = file.length();
					if(filesize>200*1024*1024){
						UIUtil.toastById(R.string.file_size_xz,Toast.LENGTH_SHORT);
						continue;
					}
					final String guidd = MD5.GetMD5Code(uid + "_" + fid + "_2"
							+ System.currentTimeMillis() + "_"
							+ UUID.randomUUID().toString());
					final String guid;
					if (guidd.length() > 16) {
						guid = guidd.substring(0, 16);
					} else {
						guid = guidd;
					}
					
					long createtime = System.currentTimeMillis();
					final MsgEntity msgEntity = new MsgEntity();
					msgEntity.setUid(uid);
					msgEntity.setSrcid(uid);
					msgEntity.setDstid(fid);
					msgEntity.setFid(fid);
					msgEntity.setCreatetime(createtime);
					if(isDis){
						msgEntity.setCode("207");
					}else{
						msgEntity.setCode("203");
					}
					msgEntity.setMsgtype("7");
					msgEntity.setContent("文件");
					msgEntity.setType("4");
					msgEntity.setFilename(filename);
					msgEntity.setFilepath(data);
					msgEntity.setHasView("1");
					msgEntity.setLastRecord("true");
					msgEntity.setSuccess("load");
					msgEntity.setUploadprocess(-1);
					msgEntity.setFilesize(filesize + "");
					msgEntity.setGuid(guid);
					msgEntity.setMsgid(msgId);
					try {
						fd.saveBindId(msgEntity);
						MsgHttp.getInstance().addMsgUnview(fEntity,
								msgEntity.getContent(), guid, 1, fd);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (activity != null) {
						activity.addMsg(msgEntity, true);
					}
							MsgHttp.getInstance().fileupload(file,
									new RequestCallBack<String>() {
										@Override
										public void onStart() {
											Intent intent = new Intent();
											intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
											intent.putExtra("type","progress");
											intent.putExtra("guid", guid);
											intent.putExtra("uploadprocess", 0);
											PhoneApplication.getInstance().sendBroadcast(intent);
										}
				
										@Override
										public void onLoading(long total, long current,
												long speed, boolean isUploading) {
											if (isUploading) {
												int uploadprocess = (int) ((float) current / (float) total * 100);
												if (uploadprocess >= 100) {
													uploadprocess = 99;
												}
												Intent intent = new Intent();
												intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
												intent.putExtra("type","progress");
												intent.putExtra("guid", guid);
												intent.putExtra("uploadprocess", uploadprocess);
												PhoneApplication.getInstance().sendBroadcast(intent);
											}
										}
				
										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											String img_path = responseInfo.result;
											try {
												if (StringUtils.isNotEmpty(img_path)) {
													StringBuffer bufferContent = new StringBuffer();
													bufferContent.append("<MsgData>");
													bufferContent
															.append("<Data type=\"6\" url=\""
																	+ img_path
																	+ "\" name=\""
																	+ StringUtils
																			.encodeString(filename)
																	+ "\" size=\""
																	+ filesize
																	+ "\">");
													bufferContent.append("</Data>");
													bufferContent.append("</MsgData>");
													String content = bufferContent.toString();
													MsgHttp.getInstance().send(fid,guid,
															isDis, 7, content,null);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
				
										@Override
										public void onFailure(HttpException error,
												String msg) {
				
										}
									}, guid);
			}
		}
	}
	
	
	/**
	 * Sends one video as a message; there is no list, so an oversized file ends the method with a
	 * toast. ftype "4" sets isDis to true with code "207"; any other value, including null, gives
	 * code "203" and false.
	 */
	public void sendVideo(final String uid,final String fid,final String ftype,String videoPath,final long totalTime,
			final int msgId,final FriendEntity fEntity, final FinalDb fd,
			final SendMsgActivity activity){
				final File file = new File(videoPath);
				final long filesize = file.length();
				if(filesize>200*1024*1024){
					UIUtil.toastById(R.string.file_size_xz,Toast.LENGTH_SHORT);
					return ;
				}
				
				final String guidd = MD5.GetMD5Code(uid + "_" + fid + "_2"
						+ System.currentTimeMillis() + "_"
						+ UUID.randomUUID().toString());
				final String guid;
				if (guidd.length() > 16) {
					guid = guidd.substring(0, 16);
				} else {
					guid = guidd;
				}
				
				long createtime = System.currentTimeMillis();
				final MsgEntity msgEntity = new MsgEntity();
				msgEntity.setUid(uid);
				msgEntity.setSrcid(uid);
				msgEntity.setDstid(fid);
				msgEntity.setFid(fid);
				msgEntity.setCreatetime(createtime);
				final Boolean isDis;
				if("4".equals(ftype)){
					msgEntity.setCode("207");
					isDis = true;
				}else{
					msgEntity.setCode("203");
					isDis = false;
				}
				msgEntity.setMsgtype("0");
				msgEntity.setContent("[视频]");
				msgEntity.setType("10");
				msgEntity.setFilepath(videoPath);
				msgEntity.setFilesize(filesize + "");
				// phototype holds totalTime divided by 1000 with integer truncation; for example,
				// 65432 becomes "65". The XML time attribute below receives totalTime unchanged.
				msgEntity.setPhototype(totalTime/1000+"");
				msgEntity.setHasView("1");
				msgEntity.setLastRecord("true");
				msgEntity.setSuccess("load");
				msgEntity.setUploadprocess(-1);
				msgEntity.setGuid(guid);
				msgEntity.setMsgid(msgId);
				try {
					fd.saveBindId(msgEntity);
					MsgHttp.getInstance().addMsgUnview(fEntity,
							msgEntity.getContent(), guid, 1, fd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (activity != null) {
					activity.addMsg(msgEntity, true);
				}
						MsgHttp.getInstance().fileupload(file,
								new RequestCallBack<String>() {
									@Override
									public void onStart() {
										Intent intent = new Intent();
										intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
										intent.putExtra("type","progress");
										intent.putExtra("guid", guid);
										intent.putExtra("uploadprocess", 0);
										PhoneApplication.getInstance().sendBroadcast(intent);
									}
			
									@Override
									public void onLoading(long total, long current,
											long speed, boolean isUploading) {
										if (isUploading) {
											int uploadprocess = (int) ((float) current / (float) total * 100);
											if (uploadprocess >= 100) {
												uploadprocess = 99;
											}
											Intent intent = new Intent();
											intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
											intent.putExtra("type","progress");
											intent.putExtra("guid", guid);
											intent.putExtra("uploadprocess", uploadprocess);
											PhoneApplication.getInstance().sendBroadcast(intent);
										}
									}
			
									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										String img_path = responseInfo.result;
										try {
											if (StringUtils.isNotEmpty(img_path)) {
												StringBuffer bufferContent = new StringBuffer();
												bufferContent.append("<MsgData>");
												// Video bodies use Data type 8 with time and size
												// attributes and no name, and they are sent as
												// message type 0, matching msgtype "0".
												bufferContent
														.append("<Data type=\"8\" url=\""
																+ img_path
																+"\" time=\""+totalTime+"\" size=\""+filesize
																+ "\">");
												bufferContent.append("</Data>");
												bufferContent.append("</MsgData>");
												String content = bufferContent.toString();
												MsgHttp.getInstance().send(fid,guid,
														isDis, 0, content,null);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
			
									@Override
									public void onFailure(HttpException error,
											String msg) {
			
									}
								}, guid);
	}
	
	
	/**
	 * Works like reSendMyFile, except that isDis is passed through to MsgHttp.send on both
	 * branches.
	 */
	public void reSendHeFile(final String uid,final String fid,final boolean isDis, long id, final FinalDb db,final SendMsgActivity activity){
		final MsgEntity msgEntity = db.findById(id, MsgEntity.class);
		try{
			SqlInfo sqlInfo = new SqlInfo();
			sqlInfo.setSql(MsgSql.getInstance().updateFailToLoad(id));
			db.exeSqlInfo(sqlInfo);
			MsgHttp.getInstance().updateMsgState(msgEntity.getGuid(),1,db);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(activity!=null){
			activity.updateMsg(id);
		}
		
		// Same branch rule as reSendMyFile: with no stored target the local filepath is uploaded
		// again; with one, the target URL is reused at progress 99.
		if (!StringUtils.isNotEmpty(msgEntity.getTarget())) {
			Intent intent = new Intent();
			intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
			intent.putExtra("type","progress");
			intent.putExtra("guid", msgEntity.getGuid());
			intent.putExtra("uploadprocess", -1);
			PhoneApplication.getInstance().sendBroadcast(intent);
			MsgHttp.getInstance().fileupload(new File(msgEntity.getFilepath()),
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							Intent intent = new Intent();
							intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
							intent.putExtra("type","progress");
							intent.putExtra("guid", msgEntity.getGuid());
							intent.putExtra("uploadprocess", 0);
							PhoneApplication.getInstance().sendBroadcast(intent);
						}

						@Override
						public void onLoading(long total, long current,
								long speed, boolean isUploading) {
							if (isUploading) {
								int uploadprocess = (int) ((float) current / (float) total * 100);
								if (uploadprocess >= 100) {
									uploadprocess = 99;
								}
								Intent intent = new Intent();
								intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
								intent.putExtra("type","progress");
								intent.putExtra("guid", msgEntity.getGuid());
								intent.putExtra("uploadprocess", uploadprocess);
								PhoneApplication.getInstance().sendBroadcast(intent);
							}
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							String img_path = responseInfo.result;
							try {
								if (StringUtils.isNotEmpty(img_path)) {
									StringBuffer bufferContent = new StringBuffer();
									bufferContent.append("<MsgData>");
									bufferContent.append("<Data type=\"6\" url=\""
													+ img_path
													+ "\" name=\""
													+ StringUtils
															.encodeString(msgEntity.getFilename())
													+ "\" size=\""
													+ msgEntity.getFilesize()
													+ "\">");
									bufferContent.append("</Data>");
									bufferContent.append("</MsgData>");
									final String content = bufferContent.toString();
									MsgHttp.getInstance().send(fid,msgEntity.getGuid(),
											isDis, 7, content,null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {

						}
					}, msgEntity.getGuid());
		}else{
			Intent intent = new Intent();
			intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
			intent.putExtra("type","progress");
			intent.putExtra("guid", msgEntity.getGuid());
			intent.putExtra("uploadprocess", 99);
			PhoneApplication.getInstance().sendBroadcast(intent);
			StringBuffer bufferContent = new StringBuffer();
			bufferContent.append("<MsgData>");
			bufferContent.append("<Data type=\"6\" url=\""
							+ msgEntity.getTarget()
							+ "\" name=\""
							+ StringUtils
									.encodeString(msgEntity.getFilename())
							+ "\" size=\""
							+ msgEntity.getFilesize()
							+ "\">");
			bufferContent.append("</Data>");
			bufferContent.append("</MsgData>");
			String content = bufferContent.toString();
			MsgHttp.getInstance().send(fid,msgEntity.getGuid(),
					isDis, 7, content,null);
		}
	}
	
	/**
	 * Uploads one file for forwarding, without creating a message record or sending any broadcast.
	 * Every callback calls activity directly, so activity must be non-null. Returns whatever key
	 * MsgHttp.fileupload hands back for this upload.
	 */
	public String  sendRedirectFileMsg(String filepath,final FinalDb db,final FriendRedirectActivity activity){
		File file = new File(filepath);
		String key = MsgHttp.getInstance().fileupload(file, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				// An empty result counts as a failure, just like a transport error.
				if(StringUtils.isNotEmpty(responseInfo.result)){
					activity.sendTo(responseInfo.result);
				}else{
					activity.sendFileFail();
				}
			}
			
			@Override
			public void onLoading(long total, long current, long speed, boolean isUploading) {
				// Raw byte counts and speed are passed on; the activity does its own percent
				// calculation.
				activity.progress(total, current,speed);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				activity.sendFileFail();
			}
		});
		
		return key;
	} 

	/**
	 * Downloads the video at the record's target into the app's video folder, and reports progress
	 * to the activity by record id instead of through broadcasts. The progress and success
	 * callbacks use activity without a null check, so only onFailure allows it to be null.
	 */
	public HttpHandler<File> videoDownload(final String uid,
			final MsgEntity msgEntity, final FinalDb db,
			final SendMsgActivity activity) {
		final String size = msgEntity.getFilesize();
		final String target = msgEntity.getTarget();
		HttpUtils http = new HttpUtils();
		// No file name after the last slash: nothing to download
		if((target.lastIndexOf("/")+1)>=target.length()){
			return null;
		}
		// The local name is the last path segment of target; for example, ".../v/abc.mp4" is saved
		// as VIDEO_PATH + "/abc.mp4". The new filepath is only written to the database on a size
		// match.
		msgEntity.setFilepath(ContentValue.VIDEO_PATH+"/"+target.substring(target.lastIndexOf("/")+1,target.length()));
		HttpHandler<File> handler = http.download(target, msgEntity.getFilepath(),
				true, false, new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Same percent rule as the uploads: truncated, and held at 99 so the row
						// never shows 100 while downloading.
						int uploadprocess = (int) ((float) current / (float) total * 100);
						if (uploadprocess >= 100) {
							uploadprocess = 99;
						}
						
						
						activity.updateMsgProgress(msgEntity.getId(), uploadprocess);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						File file = new File(msgEntity.getFilepath());
						// An exact byte-length match saves the record with its new filepath and
						// sets the row to "play". A mismatch sets the row to "true" without
						// deleting the file.
						if (size.equals(file.length() + "")) {
							db.update(msgEntity);
							activity.updateSuccess(msgEntity.getId(),
									"play");
						}else{
							activity.updateSuccess(msgEntity.getId(),
									"true");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The partial file is deleted only when an activity exists.
						if (activity != null) {
							activity.updateSuccess(msgEntity.getId(),
									"true");
							FileUtils.delFile(msgEntity.getFilepath());
						}
					}
				});
		return handler;
	}
}
