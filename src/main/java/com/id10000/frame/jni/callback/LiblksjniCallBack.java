/*
 * Handles numbered commands that arrive with comma-separated string parameters through callBack,
 * does database work on the calling thread, and posts UI-facing work to a Handler on the main
 * looper, whose handling runs under the shared lock object. Pending sends live in the shared
 * Liblksjni.callbacklist map: type 1 entries are text messages matched by guid, type 2 entries are
 * file uploads whose state goes from 1 (waiting) to 2 (started). After message results and some
 * upload results, the first usable waiting upload is started. Login results go to the entry keyed
 * "11000". Send outcomes update the stored message, its conversation row and a "failed messages"
 * contact, then broadcast to the UI.
 */
package com.id10000.frame.jni.callback;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.entity.MsgFailEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.sqlvalue.MsgSql;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.jni.entity.MsgSend;
import com.id10000.frame.service.IDService;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.http.MsgHttp;
import com.id10000.http.UserHttp;
import com.id10000.httpCallback.NoticeResp;

import java.io.File;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LiblksjniCallBack {
	/**
	 * Singleton instance, created by the first getInstance call.
	 */
	public static LiblksjniCallBack jniCallBack;
	/**
	 * True only when the log_notice string resource is exactly "true"; callBack then logs every
	 * command and parameter.
	 */
	private boolean log_notice = false;
	/**
	 * Lock that the main-thread handler holds while it processes each message.
	 */
	public Object object = new Object();
	/**
	 * Created in the constructor; the update methods create it again if it is null.
	 */
	private FinalDb db;
	/**
	 * Created on the first 10101 command and reused, with setInput pointing it at each new notice
	 * string.
	 */
	private XmlPullParser parser;
	/**
	 * Created only once IDService has an instance; 10101 notices and addMsgFail share it.
	 */
	private NoticeResp response;
	
	
	public LiblksjniCallBack() {
		String log_noticeString = PhoneApplication.getInstance().getResources().getString(R.string.log_notice);
		if (StringUtils.isNotEmpty(log_noticeString) && "true".equals(log_noticeString)) {
			log_notice = true;
		}
		db = FinalDb.create(PhoneApplication.getInstance());
	}

	/**
	 * Lazily creates the instance on first use, which also reads the logging flag and opens the
	 * database.
	 */
	public static LiblksjniCallBack getInstance() {
		if (jniCallBack == null) {
			jniCallBack = new LiblksjniCallBack();
		}
		return jniCallBack;
	}

	/**
	 * 回调函数
	 * 
	 * @param cmd
	 *            命令号
	 * @param strParam
	 *            参数用字符串表示，可以用split解析
	 */
	public void callBack(int cmd, String strParam) {
		// Any exception from a command is caught and printed here, so no exception leaves
		// callBack.
		try {
			if(log_notice){
				Log.i("cmd:"+cmd+",strParam:", strParam);
			}
			switch (cmd) {
			// 1005 means a message was sent. If a line state is set and is not "upline", the state
			// becomes "upline" without requesting offline messages, and then the success is
			// recorded.
			case 1005:
				String linestate = PhoneApplication.getInstance().getLinestate();
				if(StringUtils.isNotEmpty(linestate) && !"upline".equals(linestate)){
					downline("upline",false);
				}
				sendSuccess(strParam);
				break;
			case 1004:
				sendFail(strParam);
				break;
			// 11002 carries the new line state itself and is the only path that also runs the
			// offline handling in downline.
			case 11002:
				downline(strParam, true);
				break;

			// 11012 and 12000 are handed to UdpCallBack together with this class's database.
			case 11012:
				UdpCallBack.getInstance().cmdRead(strParam, db);
				break;
			case 12000:
				UdpCallBack.getInstance().cmdInterface(strParam, db);
				break;
			case 110001:
				loginsuccess(strParam);
				break;
			// Because of the fall-through, one 110002 posts both a 110002 and a 110003 message.
			// doLoginFail removes the "11000" entry first, so the later timeout handler finds no
			// callback for it.
			case 110002:
				loginfail(strParam);
				// falls through
			case 110003:
				logintimeout(strParam);
				break;
			case 8011:
				uploadprogess(strParam);
				break;
			case 13002:
				uploadresult(strParam);
				break;
			// 10101 carries notice XML. If no NoticeResp can be built yet, the raw string is
			// queued in Liblksjni.msgList instead of being parsed.
			case 10101: {
				String linestate2 = PhoneApplication.getInstance().getLinestate();
				if(StringUtils.isNotEmpty(linestate2) && !"upline".equals(linestate2)){
					downline("upline",false);
				}
				if (response == null && IDService.getInstance() != null) {
					response = new NoticeResp(IDService.getInstance());
				}
				if (response != null) {
					if (parser == null) {
						XmlPullParserFactory f = XmlPullParserFactory.newInstance();
						parser = f.newPullParser();
					}
					parser.setInput(new StringReader(strParam));
					response.httpCallBack(parser);
				} else {
					Liblksjni.msgList.add(strParam);
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs on the main thread, so callbacks, progress updates and the start of the next upload
	 * happen there, not on the thread that calls callBack.
	 */
	public Handler LiblksjniHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			synchronized (object) {
				try {
					String strParam = "";
					switch (msg.what) {
					case 8011:
						strParam = (String) msg.obj;
						doUploadprogess(strParam);
						break;
					case 13002:
						strParam = (String) msg.obj;
						doUploadresult(strParam);
						break;
					case 1004:
						doMsgFail();
						break;
					case 1005:
						strParam = (String) msg.obj;
						doMsgSuccess(strParam);
						break;
					case 110001:
						strParam = (String) msg.obj;
						doLoginSuccess(strParam);
						break;
					case 110002:
						strParam = (String) msg.obj;
						doLoginFail(strParam);
						break;
					case 110003:
						strParam = (String) msg.obj;
						doLoginTimeout(strParam);
						break;

					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};
	
	/**
	 * The parameter is laid out as time,msgid,record_id,?,guid, and field 3 is not read. The
	 * database row is updated here, and then the whole string is posted so the handler can fire
	 * the sender's callback.
	 */
	private void sendSuccess(String strParam){
		// time,msgid,record_id,...,guid
		 String[] str = strParam.split(",");
		 String time = str[0];
		 String msgid = str[1];
		 String record_id = str[2];
		 String guid = str[4];
		 updateMsgSuccess(guid,time, msgid, record_id);
		 
		 Message msg = LiblksjniHandler.obtainMessage(1005, strParam);
		 msg.sendToTarget();
	}
	
	/**
	 * Looks for type 1 entries with this guid. An entry with retry below 5 is resent and its
	 * counter goes up. An entry at 5 or more is removed and counted as failed. Starting from retry
	 * 0, a message is therefore resent five times before the failure sticks. With no matching
	 * entry, the message is marked failed at once.
	 */
	private void sendFail(String strParam){
		String[] strs = strParam.split(",");
		String guid = strs[4];
		 boolean fail = false;
		 boolean exist = false;
		try {
			Iterator<Map.Entry<String, MsgSend>> iterator = Liblksjni.callbacklist.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, MsgSend> entry = iterator.next();
				MsgSend m = entry.getValue();
				if (m.type == 1) {
					if(StringUtils.isNotEmpty(m.guid)){
						if(guid.equals(m.guid)){
							exist = true;
							if(m.retry>=5){
								fail = true;
								// Removing through the iterator keeps the running entrySet
								// iteration valid.
								iterator.remove();
							} else {
								m.retry++;
								MsgHttp.getInstance().send(m.guid, m.msg, m.callback2, entry.getKey());
							}
						}
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The UI failure message is posted only when retries are used up or nothing was pending
		// for this guid; a resend in progress posts nothing.
		if(fail||!exist){
			updateMsgFail(guid);
			Message msg = LiblksjniHandler.obtainMessage(1004);
			msg.sendToTarget();
		}
	}
	
	/**
	 * Stores the line state and broadcasts CenterBroadcast type "13". The offline branch runs only
	 * when called for command 11002.
	 */
	private void downline(String strParam,boolean offlinemsg){
		PhoneApplication.getInstance().setLinestate(strParam);
		Intent intent = new Intent();
		intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
		intent.putExtra("type", "13");
		PhoneApplication.getInstance().sendBroadcast(intent);
		if(offlinemsg){
			if("upline".equals(strParam)){
				PhoneApplication.getInstance().switchtime = 0;
				// request offline messages starting from the latest known ids
				int msgid = 0;
				DbModel model = db.findDbModelBySQL(MsgSql.getInstance().getMaxMsgId(StringUtils.getUid()));
				if(model != null) msgid = model.getInt("msgid");
				int confirmid = 0;
				DbModel model2 = db.findDbModelBySQL(MsgSql.getInstance().getDiscMsgid(StringUtils.getUid()));
				if(model2 != null) confirmid = model2.getInt("msgid");
				StringBuffer sb = new StringBuffer();
				sb.append(msgid).append(",").append(confirmid).append(",");
				Liblksjni.getInstance().lksudprequest(7000, sb.toString());
			} else if("downline".equals(strParam)){
				// switchtime counts consecutive "downline" reports: 0, 1, 2 and 3 only increment
				// it. The report after that resets it and fetches the config, but only if a uid
				// exists and the network check passes.
				if(PhoneApplication.getInstance().switchtime>=3){
					PhoneApplication.getInstance().switchtime = 0;
					if(StringUtils.isNotEmpty(StringUtils.getUid())){
						if(UIUtil.checkNet()){
							UserHttp.getInstance().getCfg(StringUtils.getUid(),db);
						}
					}
				} else {
					PhoneApplication.getInstance().switchtime += 1;
				}
			}
		}
	}
	
	
	/**
	 * Runs on the calling thread and only posts messages; m.progress itself is raised by
	 * doUploadprogess on the handler.
	 */
	private void uploadprogess(String strParam){
		try {
			String[] str = strParam.split(",");
			String guid = str[0];
			long totalSize = Long.parseLong(str[1]);
			long currentSize = Long.parseLong(str[2]);
			long speed = Long.parseLong(str[3]);
			MsgSend m = Liblksjni.callbacklist.get(guid);
			// Percent is computed in float and truncated. For example, 300 of 1000 bytes gives 30.
			int progr = (int)(((float)currentSize/totalSize)*100);
			if(m != null){
				if(m.progress<progr){
					// post one progress step per percent
					for (int i = m.progress; i < progr; i++) {
						StringBuffer sb = new StringBuffer();
						sb.append(guid).append(",").append(totalSize).append(",")
						.append((i+1)*totalSize/100).append(",").append(speed);
						Message msg = LiblksjniHandler.obtainMessage(8011, sb.toString());
						msg.sendToTarget();
						Thread.sleep(16);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On status 100 it fills the remaining percentages up to 100, but only for an upload that has
	 * started and is not yet complete. It uses synthetic values (total 100, current i+1, speed 1)
	 * so each step is exactly one percent. The 13002 result is posted after the try block, so it
	 * is sent even if that fill-in throws.
	 */
	private void uploadresult(String strParam){
		try {
			String[] str = strParam.split(",");
			String status = str[0];
			String guid = str[1];
			if ("100".equals(status)) {
				MsgSend m = Liblksjni.callbacklist.get(guid);
				if (m != null) {
					if(m.progress>0&&m.progress<100){
						for (int i = m.progress; i < 100; i++) {
							StringBuffer sb = new StringBuffer();
							sb.append(guid).append(",").append(100).append(",")
							.append(i+1).append(",").append(1);
							Message msg = LiblksjniHandler.obtainMessage(8011, sb.toString());
							msg.sendToTarget();
							Thread.sleep(16);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message msg = LiblksjniHandler.obtainMessage(13002, strParam);
		msg.sendToTarget();
	}
	
	/**
	 * The three login forwarders only repost the raw parameter to the main-thread handler under
	 * the same command number.
	 */
	private void loginsuccess(String strParam){
		Message msg = LiblksjniHandler.obtainMessage(110001, strParam);
		msg.sendToTarget();
	}
	
	private void loginfail(String strParam){
		Message msg = LiblksjniHandler.obtainMessage(110002, strParam);
		msg.sendToTarget();
	}
	
	private void logintimeout(String strParam){
		Message msg = LiblksjniHandler.obtainMessage(110003, strParam);
		msg.sendToTarget();
	}
	/**
	 * Takes the guid from field 4, as sendSuccess does. Every type 1 entry with that guid gets its
	 * success callback and is removed, and then the upload queue is advanced.
	 */
	private void doMsgSuccess(String strParam){
		String[] str = strParam.split(",");
		String guid = str[4];
		try {
			Iterator<Map.Entry<String, MsgSend>> iterator = Liblksjni.callbacklist.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, MsgSend> entry = iterator.next();
				MsgSend m = entry.getValue();
				if (m.type == 1) {
					if(StringUtils.isNotEmpty(m.guid)){
						if(guid.equals(m.guid)){
							if(m.callback2 != null){
								m.callback2.success();
							}
							iterator.remove();
						}
					}
				}
				
			}
			// start the next pending file upload
			Iterator<Map.Entry<String, MsgSend>> iterator2 = Liblksjni.callbacklist.entrySet().iterator();
			// Scans in map order for the first type 2 entry with a url. If its file exists and is
			// not empty, the entry is started only when its state is 1, and the scan stops either
			// way, so an upload already in state 2 blocks new starts. Entries whose file is
			// missing or empty are marked failed and removed, and the scan goes on.
			while (iterator2.hasNext()) {
				Map.Entry<String, MsgSend> entry = iterator2.next();
				MsgSend m = entry.getValue();
				if (m != null) {
					if (m.type == 2) {
						if (StringUtils.isNotEmpty(m.url)) {
							File file = new File(m.url);
							if (file.exists() && file.length() > 0) {
								if (m.state == 1) {
									if (m.callback != null) {
										m.callback.onStart();
									}
									m.state = 2;
									MsgHttp.getInstance()
											.fileupload(file, m.callback,
													m.guid, entry.getKey());
								}
								break;
							} else {
								updateMsgFail(m.guid);
								iterator2.remove();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Advances the upload queue with the same scan as the second loop of doMsgSuccess; the failed
	 * message itself was already recorded by sendFail.
	 */
	private void doMsgFail(){
		try {
			// start the next pending file upload
			Iterator<Map.Entry<String, MsgSend>> iterator = Liblksjni.callbacklist.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, MsgSend> entry = iterator.next();
				MsgSend m = entry.getValue();
				if (m != null) {
					if (m.type == 2) {
						if (StringUtils.isNotEmpty(m.url)) {
							File file = new File(m.url);
							if (file.exists() && file.length() > 0) {
								if (m.state == 1) {
									if (m.callback != null) {
										m.callback.onStart();
									}
									m.state = 2;
									MsgHttp.getInstance()
											.fileupload(file, m.callback,
													m.guid, entry.getKey());
								}
								break;
							} else {
								updateMsgFail(m.guid);
								iterator.remove();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies a progress step only if its percent is higher than the stored one, so repeated or
	 * out-of-order steps are dropped. The last onLoading argument stays true while currentSize is
	 * below totalSize.
	 */
	private void doUploadprogess(String strParam){
		try {
			String[] str = strParam.split(",");
			String guid = str[0];
			long totalSize = Long.parseLong(str[1]);
			long currentSize = Long.parseLong(str[2]);
			long speed = Long.parseLong(str[3]);
			MsgSend m = Liblksjni.callbacklist.get(guid);
			int progr = (int)(((float)currentSize/totalSize)*100);
			if(m != null){
				if(m.progress<progr){
					m.progress = progr;
					if(m.callback != null){
						m.callback.onLoading(totalSize, currentSize, speed, (totalSize>currentSize?true:false));
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Status 100 means uploaded, 105 means start again with retry reset to 1, and 103 means fail
	 * without retry. Any other status retries up to five times. The -1 limit keeps trailing empty
	 * fields, so "100,abc," yields an empty url and takes the failure branch instead of going past
	 * the array's end.
	 */
	public void doUploadresult(String strParam){
		try {
			String[] str = strParam.split(",", -1);
			String status = str[0];
			String guid = str[1];
			if ("100".equals(status)) {
				String url = str[2];
				MsgSend m = Liblksjni.callbacklist.get(guid);
				if (m != null) {
					if (StringUtils.isNotEmpty(url)) {
						if (m.callback != null) {
							ResponseInfo<String> responseInfo = new ResponseInfo<String>(
									null, url, false);
							m.callback.onSuccess(responseInfo);
						}
						// When the upload belongs to a message, the returned url is written into
						// that message as its target.
						if(StringUtils.isNotEmpty(m.guid)){
							updateMsgTarget(m.guid, url);
						} else {
							// upload without a message: drop it and start the next pending upload
							Liblksjni.callbacklist.remove(guid);
							Iterator<Map.Entry<String, MsgSend>> iterator = Liblksjni.callbacklist.entrySet().iterator();
							while (iterator.hasNext()) {
								Map.Entry<String, MsgSend> entry = iterator.next();
								if(guid.equals(entry.getKey())){
									continue;
								}
								MsgSend e = entry.getValue();
								if (e.type == 2) {
									if (StringUtils.isNotEmpty(e.url)) {
										File file = new File(e.url);
										if (file.exists() && file.length() > 0) {
											if (e.state == 1) {
												if (e.callback != null) {
													e.callback.onStart();
												}
												e.state = 2;
												MsgHttp.getInstance()
														.fileupload(file,
																e.callback,
																e.guid,
																entry.getKey());
											}
											break;
										} else {
											if (StringUtils.isNotEmpty(e.guid)) {
												updateMsgFail(e.guid);
											}
											if (e.callback != null) {
												e.callback
														.onFailure(
																new HttpException(),
																"上传失败");
											}
											iterator.remove();
										}
									}
								}
							}
						}
					} else {
						// Status 100 with an empty url is treated as a failed upload: the entry is
						// dropped, and the message is marked failed when it has a guid.
						Liblksjni.callbacklist.remove(guid);
						if (StringUtils.isNotEmpty(m.guid)) {
							updateMsgFail(m.guid);
						}
						if (m.callback != null) {
							m.callback.onFailure(new HttpException(), "上传失败");
						}
					}
				}
			} else if ("105".equals(status)) {
				// Restarts the same upload under the same key. The new attempt only starts if the
				// file still exists and is not empty.
				MsgSend m = Liblksjni.callbacklist.get(guid);
				if (m != null) {
					File file = new File(m.url);
					if (file.exists() && file.length() > 0) {
						m.retry = 1;
						MsgHttp.getInstance().fileupload(file, m.callback,
								m.guid, guid);
					}
				}
			} else if("103".equals(status)){
				// The entry is cloned before it is removed, so its guid and callback are still
				// usable for the failure report.
				if (Liblksjni.callbacklist.containsKey(guid)) {
					MsgSend m = Liblksjni.callbacklist.get(guid);
					MsgSend mm = m.clone();
					Liblksjni.callbacklist.remove(guid);
					if (StringUtils.isNotEmpty(mm.guid)) {
						updateMsgFail(mm.guid);
					}
					if (mm.callback != null) {
						mm.callback.onFailure(new HttpException(), "上传失败");
					}
				}
			} else {
				// bo stays true unless a retry upload was started. The queue therefore advances
				// only when this upload has ended or is not pending. For example, with retry 2 it
				// becomes 3 and the file is re-sent; with retry 5 the entry is removed and
				// reported as failed.
				boolean bo = true;
				if (Liblksjni.callbacklist.containsKey(guid)) {
					MsgSend mm = Liblksjni.callbacklist.get(guid);
					if(mm.retry>=5){
						MsgSend e = mm.clone();
						Liblksjni.callbacklist.remove(guid);
						if (StringUtils.isNotEmpty(e.guid)) {
							updateMsgFail(e.guid);
						}
						if (e.callback != null) {
							e.callback.onFailure(
									new HttpException(), "上传失败");
						}
					} else {
						mm.retry++;
						File file = new File(mm.url);
						if (file.exists() && file.length() > 0) {
							bo = false;
							MsgHttp.getInstance().fileupload(file,
									mm.callback, mm.guid, guid);
						} else {
							Liblksjni.callbacklist.remove(guid);
							if (StringUtils
									.isNotEmpty(mm.guid)) {
								updateMsgFail(mm.guid);
							}
							if (mm.callback != null) {
								mm.callback.onFailure(
										new HttpException(),
										"上传失败");
							}
						}
					}
				}
				if (bo) {
					Iterator<Map.Entry<String, MsgSend>> iterator = Liblksjni.callbacklist
							.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, MsgSend> entry = iterator.next();
						MsgSend e = entry.getValue();
						if (e.type == 2) {
							if (StringUtils.isNotEmpty(e.url)) {
								// Skips the key whose result was just handled, in case it is still
								// in the map after a retry decision.
								if (!guid.equals(entry.getKey())) {
									File file = new File(e.url);
									if (file.exists() && file.length() > 0) {
										if (e.state == 1) {
											if (e.callback != null) {
												e.callback
														.onStart();
											}
											e.state = 2;
											MsgHttp.getInstance()
													.fileupload(
															file,
															e.callback,
															e.guid,
															entry.getKey());
										}
										break;
									} else {
										if (StringUtils
												.isNotEmpty(e.guid)) {
											updateMsgFail(e.guid);
										}
										if (e.callback != null) {
											e.callback
													.onFailure(
															new HttpException(),
															"上传失败");
										}
										iterator.remove();
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A successful login resets the downline counter used by downline. It hands the result string
	 * to the "11000" entry's callback, then removes that entry. The UI moves to "upline" only from
	 * the in-progress state "lineing".
	 */
	private void doLoginSuccess(String strParam){
		PhoneApplication.getInstance().switchtime = 0;
		MsgSend msg = Liblksjni.callbacklist.get("11000");
		if(msg != null && msg.callback2 != null){
			msg.callback2.success(strParam);
		}
		Liblksjni.callbacklist.remove("11000");
		String compare = "lineing";
		if(compare.equals(PhoneApplication.getInstance().getLinestate())){
			PhoneApplication.getInstance().setLinestate("upline");
			Intent intent = new Intent();
			intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
			intent.putExtra("type", "13");
			PhoneApplication.getInstance().sendBroadcast(intent);
		}
	}
	/**
	 * Reports the failure code 110002 to the login callback. A login still marked "lineing" moves
	 * to "downline".
	 */
	private void doLoginFail(String strParam){
		MsgSend msg = Liblksjni.callbacklist.get("11000");
		if(msg != null && msg.callback2 != null){
			msg.callback2.fail(110002,strParam);
		}
		Liblksjni.callbacklist.remove("11000");
		String compare = "lineing";
		if(compare.equals(PhoneApplication.getInstance().getLinestate())){
			PhoneApplication.getInstance().setLinestate("downline");
			Intent intent = new Intent();
			intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
			intent.putExtra("type", "13");
			PhoneApplication.getInstance().sendBroadcast(intent);
		}
	}
	/**
	 * Same as doLoginFail, but with code 110003. After a 110002 the "11000" entry is already gone,
	 * so only the line-state check can still act.
	 */
	private void doLoginTimeout(String strParam){
		MsgSend msg = Liblksjni.callbacklist.get("11000");
		if(msg != null && msg.callback2 != null){
			msg.callback2.fail(110003,strParam);
		}
		Liblksjni.callbacklist.remove("11000");
		String compare = "lineing";
		if(compare.equals(PhoneApplication.getInstance().getLinestate())){
			PhoneApplication.getInstance().setLinestate("downline");
			Intent intent = new Intent();
			intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
			intent.putExtra("type", "13");
			PhoneApplication.getInstance().sendBroadcast(intent);
		}
	}
	/**
	 * Updates only the first message found for this uid and guid; if none is found, nothing is
	 * written or broadcast.
	 */
	private void updateMsgSuccess(String guid,String time,String msgid,String record_id){
		if(db == null){
			db = FinalDb.create(PhoneApplication.getInstance());
		}
		List<MsgEntity> mlist = db.findAllByWhere(MsgEntity.class, " uid='"+StringUtils.getUid()+"' and guid='"+escapeSql(guid)+"'");
		if(mlist != null && mlist.size() > 0){
			MsgEntity m = mlist.get(0);
			// The native time is appended with "000". For example, "1500" becomes 1500000, a
			// seconds value turned into milliseconds.
			m.setCreatetime(Long.parseLong(time+"000"));
			m.setMsgid(Integer.parseInt(msgid));
			m.setRecord_id(Integer.parseInt(record_id));
			m.setSuccess("true");

			try {
				db.update(m);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SqlInfo sqlInfo = new SqlInfo();
			// Sets the conversation row's state to 0 and removes any failure record, then recounts
			// the remaining failures to decide whether the failed-messages summary stays.
			sqlInfo.setSql(MsgViewSql.getInstance().updateState(guid, 0));
			db.exeSqlInfo(sqlInfo);
			db.deleteByWhere(MsgFailEntity.class, "uid='"+StringUtils.getUid()+"' and guid='"+escapeSql(guid)+"'");
			int failcount = 0;
			DbModel model = db.findDbModelBySQL("select count(id) as count from msgfailTB where uid='"+StringUtils.getUid()+"'");
			if(model != null){
				failcount = model.getInt("count");
			}
			if(failcount>0){
				List<MsgViewEntity> mvlist = db.findAllByWhere(MsgViewEntity.class, "uid='"+StringUtils.getUid()+"' and fid='18' and type='14'");
				if(mvlist != null && mvlist.size() > 0){
					MsgViewEntity mv = mvlist.get(0);
					// The displayed count is capped at 100. For example, 250 failures read as 100.
					mv.setContent("您有"+(failcount>100?100:failcount)+"条消息发送失败");
					db.update(mv);
				}  
			} else {
				db.deleteByWhere(MsgViewEntity.class, "uid='"+StringUtils.getUid()+"' and fid='18' and type='14'");
			}
			// Sends two broadcasts: CenterBroadcast with state 0 for the guid, and
			// SendMsgBroadReciever with the row id so an open chat refreshes that message.
			Intent intent = new Intent();
			intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
			intent.putExtra("type", "2");
			intent.putExtra("guid",guid);
			intent.putExtra("state",0);
			PhoneApplication.getInstance().sendBroadcast(intent);
			intent = new Intent();
			intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
			intent.putExtra("type", "update");
			intent.putExtra("id", m.getId());
			PhoneApplication.getInstance().sendBroadcast(intent);
		}
	}
	
	/**
	 * Marks the first matching message as failed and sets its conversation row to state 2. Only
	 * types 0, 1, 3, 4 and 5 get a failure record and notification. The method then broadcasts as
	 * updateMsgSuccess does, with state 2, and reports an error log entry. Every exception is
	 * caught here.
	 */
	private void updateMsgFail(String guid){
		try {
			if(db == null){
				db = FinalDb.create(PhoneApplication.getInstance());
			}
			List<MsgEntity> mlist = db.findAllByWhere(MsgEntity.class, "uid='"+StringUtils.getUid()+"' and guid='"+escapeSql(guid)+"'");
			if(mlist != null && mlist.size() > 0){
				MsgEntity m = mlist.get(0);
				
				
				m.setSuccess("false");
		
				try {
					db.update(m);
				} catch (Exception e) {
					e.printStackTrace();
				}
				SqlInfo sqlInfo = new SqlInfo();
				sqlInfo.setSql(MsgViewSql.getInstance().updateState(guid, 2));
				db.exeSqlInfo(sqlInfo);
				if(StringUtils.isNotEmpty(m.getType()) && ("0".equals(m.getType()) || "1".equals(m.getType()) || "3".equals(m.getType()) || "4".equals(m.getType()) || "5".equals(m.getType()))){
					addMsgFail(m);
				}
				Intent intent = new Intent();
				intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
				intent.putExtra("type", "2");
				intent.putExtra("guid",guid);
				intent.putExtra("state",2);
				PhoneApplication.getInstance().sendBroadcast(intent);
				
				intent = new Intent();
				intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
				intent.putExtra("type", "update");
				intent.putExtra("id", m.getId());
				PhoneApplication.getInstance().sendBroadcast(intent);
				PhoneApplication.getInstance().errorLogUdp(2, 0, 1, 1, "", 0, 0, StringUtils.getUid());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Records failures for a batch of messages one by one; a null or empty list does nothing.
	 */
	public void addMsgFail(List<MsgEntity> list){
		if(list != null && list.size() > 0){
			for (MsgEntity m : list) {
				addMsgFail(m);
			}
		}
	}
	
	/**
	 * Keeps at most one failure record per uid and guid. When a record already exists, its
	 * original creation time is reused for the conversation time.
	 */
	private void addMsgFail(MsgEntity m) {
		MsgViewEntity mv;
		try {
			if(db == null){
				db = FinalDb.create(PhoneApplication.getInstance());
			}
			MsgFailEntity mfEntity = null;
			List<MsgFailEntity> faillist = db.findAllByWhere(MsgFailEntity.class, "uid='"+StringUtils.getUid()+"' and guid='"+escapeSql(m.getGuid())+"'");
			if(faillist == null || faillist.size()<1){
				mfEntity = new MsgFailEntity();
				mfEntity.setUid(StringUtils.getUid());
				mfEntity.setFid(m.getFid());
				mfEntity.setGuid(m.getGuid());
				mfEntity.setCreatetime(System.currentTimeMillis());
				mfEntity.setContent(m.getContent());
				mfEntity.setFilename(m.getFilename());
				mfEntity.setFilepath(m.getFilepath());
				mfEntity.setFilesize(m.getFilesize());
				mfEntity.setType(m.getType());
				mfEntity.setPhototype(m.getPhototype());
				mfEntity.setCode(m.getCode());
				mfEntity.setMsgid(m.getMsgid());
				db.save(mfEntity);
			} else {
				mfEntity = faillist.get(0);
			}
			MsgViewEntity mEntity = null;
			// the "failed messages" contact
			List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid='"+StringUtils.getUid()+"' and fid='18' and type='14'");
			if(flist == null || flist.size() < 1){
				FriendEntity fEntity = new FriendEntity();
				fEntity.setUid(StringUtils.getUid());
				fEntity.setFid("18");
				fEntity.setType("14");
				fEntity.setHeader("_applynotice");
				fEntity.setNickname("失败消息");
				db.save(fEntity);
				
			}
			DbModel model = db.findDbModelBySQL("select count(id) as count from msgfailTB where uid='"+StringUtils.getUid()+"'");
			List<MsgViewEntity> mvlist = db.findAllByWhere(MsgViewEntity.class, "uid='"+StringUtils.getUid()+"' and fid='18' and type='14'");
			// On a new summary row the unread count starts at 1; on an existing row it goes up by
			// one for each failure recorded. If the count query returns no row, the text falls
			// back to one failure.
			if (mvlist != null && mvlist.size() < 1) {
				mEntity = new MsgViewEntity();
				mEntity.setUid(StringUtils.getUid());
				mEntity.setFid("18");
				mEntity.setType("14");
				mEntity.setName("失败消息");
				mEntity.setHead("_applynotice");
				mEntity.setIsonline(1);
				mEntity.setTime(mfEntity.getCreatetime());
				mEntity.setState(0);
				mEntity.setUnview(1);
				if(model != null){
					mEntity.setContent("您有"+(model.getInt("count")<=100?model.getInt("count"):100)+"条消息发送失败");
				} else {
					mEntity.setContent("您有1条消息发送失败");
				}
				db.save(mEntity);
				mv = mEntity;
			} else {
				mEntity = mvlist.get(0);
				mEntity.setTime(mfEntity.getCreatetime());
				mEntity.setUnview(mEntity.getUnview() + 1);
				if(model != null){
					mEntity.setContent("您有"+(model.getInt("count")<=100?model.getInt("count"):100)+"条消息发送失败");
				} else {
					mEntity.setContent("您有1条消息发送失败");
				}
				db.update(mEntity);
				mv = mEntity;
			}
			// A notification is shown for the summary row only when an IDService instance exists
			// to build NoticeResp.
			if (response == null && IDService.getInstance() != null) {
				response = new NoticeResp(IDService.getInstance());
			}
			if (response != null) {
				response.createNotification(mv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal, so it's becomes it''s.
	 * Null is returned unchanged.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Writes the uploaded file's url into the message's stored target through the SQL built by
	 * MsgSql.
	 */
	private void updateMsgTarget(String guid,String target){
		if(db == null){
			db = FinalDb.create(PhoneApplication.getInstance());
		}
		SqlInfo sqlInfo = new SqlInfo();
		sqlInfo.setSql(MsgSql.getInstance().updateMsgTarget(StringUtils.getUid(), guid, target));
		db.exeSqlInfo(sqlInfo);
	}
}
