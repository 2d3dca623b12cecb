/*
 * Sends call-state requests for a voice session over the native UDP channel and records a finished
 * call locally. setTrackState registers a reply callback and then fires the request. A successful
 * reply that reports handletype 2 starts MediaService with the session's extras. savaMsg stores a
 * message row and a call row, adds an unviewed-message entry through MsgHttp, and then calls
 * sendBroadcast, which notifies the main screen and the chat screen so both can refresh.
 */
package com.id10000.http;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.CallEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.sqlvalue.MsgSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.MD5;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.net.data.UDPCallback;
import com.id10000.frame.service.MediaService;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.ui.media.VoiceActivity;
import com.id10000.ui.media.entity.VoiceEntity;

import java.util.UUID;

import org.json.JSONObject;

public class MediaHttp {
	public static MediaHttp mediaHttp;

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static MediaHttp getInstance() {
		if (mediaHttp == null) {
			mediaHttp = new MediaHttp();
		}
		return mediaHttp;
	}

	/**
	 * 设置通话状态
	 */
	public void setTrackState(final String uid, final String fid,
			String handletype, final String sip, final int type,
			final VoiceEntity voiceEntity, final FriendEntity friendEntity,
			final VoiceActivity activity) {
		// 设置功能请求
		String url = URI.getUdpUrl(URI.Address.SENDREQUESTAUDIO);
		// Common parameters come first, then the caller's ids, the requested handletype and sip,
		// with dataType set to json to match the JSONObject parsing in the callback.
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("id", uid);
		params.addQueryStringParameter("toid", fid);
		params.addQueryStringParameter("handletype", handletype);
		params.addQueryStringParameter("sip", sip);
		params.addQueryStringParameter("dataType", "json");
		// The callback is registered under 136 before the request is sent, and the same 136 is
		// passed to conversionAnd below.
		Liblksjni.setBackMap(136, new UDPCallback() {
			@Override
			public void success(String strparam) {
				Log.i("finalhttp", strparam);
				try {
					JSONObject jsonObject = new JSONObject(strparam);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						// This handletype is read from the reply, not the argument that was sent.
						// The service starts only when it equals 2 and a voiceEntity was given,
						// and the entity is marked with handletype 2 before it goes into the
						// intent.
						int handletype = data.getInt("handletype");
						if (handletype == 2&&voiceEntity!=null) {
							//启动后台通话服务
							Intent intent = new Intent(activity,MediaService.class);
							intent.putExtra("uid", uid);
							intent.putExtra("fid", fid);
							intent.putExtra("type", type);
							voiceEntity.setHandletype(2);
							intent.putExtra("handletype", handletype);
							intent.putExtra("voiceEntity", voiceEntity);
							intent.putExtra("friendEntity", friendEntity);
							activity.startService(intent);
						}
					} else if (code == 7) {
						UIUtil.toastByText(activity, "对方已离线，无法发送语音请求",
								Toast.LENGTH_SHORT);
					} else {
						String msg = jsonObject.getString("msg");
						UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					// A reply that cannot be parsed or lacks a key lands here and shows the same
					// network error as a failed send.
					e.printStackTrace();
					UIUtil.toastById(activity, R.string.netexc,
							Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void fail() {
				UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
			}
		});
		Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, 136, 136, PhoneApplication.getInstance().getBase_host(), url, 0));
	}
	
	public void savaMsg(String uid,String Srcid,String Dstid,String fid,String content,String msgtype,FriendEntity friendEntity,int time,VoiceEntity voiceEntity,FinalDb db,Context context){
		// The guid hashes the two ids, the literal 2, the current time and a random UUID, so
		// repeated calls in the same millisecond still differ. It is cut to its first 16
		// characters when longer.
		String guid = MD5.GetMD5Code(uid + "_" + fid + "_"+ "2" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString());
		if (guid.length() > 16) {
			guid = guid.substring(0, 16);
		}
		
		// record_id comes from the getMaxRecordIdByFid query for this uid and fid. This runs
		// outside the try, so a failure here leaves nothing saved.
		int record_id = db.findDbModelBySQL(MsgSql.getInstance().getMaxRecordIdByFid(uid, fid)).getInt("record_id");
		
		MsgEntity msgEntity = new MsgEntity();
		msgEntity.setUid(uid);
		msgEntity.setSrcid(Srcid);
		msgEntity.setDstid(Dstid);
		msgEntity.setFid(fid);
		msgEntity.setCreatetime(System.currentTimeMillis());
		msgEntity.setCode("203");
		msgEntity.setMsgtype("0");
		msgEntity.setType("8");
		msgEntity.setContent(content);
		msgEntity.setHasView("1");
		msgEntity.setLastRecord("true");
		msgEntity.setSuccess("true");
		// The msgtype argument replaces the "0" set a few lines above.
		msgEntity.setMsgtype(msgtype);
		msgEntity.setRecord_id(record_id);
		CallEntity callEntity = new CallEntity();
		// Inside this block any exception, such as one from a null voiceEntity, is only printed,
		// and rows saved before the failing step stay in the database.
		try {

			callEntity.setUid(uid);
			callEntity.setFid(fid);
			callEntity.setCallType(voiceEntity.getType());
			callEntity.setCallContent(content);
			callEntity.setCallTime(time);
			callEntity.setCreateTime(msgEntity.getCreatetime());
			
			db.saveBindId(msgEntity);
			db.save(callEntity);
			
			MsgHttp.getInstance().addMsgUnview(friendEntity, content, guid, 4, db);
			//广播通知界面更新
			sendBroadcast(msgEntity, friendEntity,context);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 发送界面更新广播
	 * @param msgEntity
	 * @param friendEntity
	 * @param context
	 */
	public void sendBroadcast(MsgEntity msgEntity,FriendEntity friendEntity,Context context){
		// 广播通知主界面更新
		Intent intent1 = new Intent();
		// friendEntity must not be null. The main-screen broadcast carries type "1" and the
		// friend's uid, fid and type.
		intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
		intent1.putExtra("type", "1");
		intent1.putExtra("uid", friendEntity.getUid());
		intent1.putExtra("fid", friendEntity.getFid());
		intent1.putExtra("ftype", friendEntity.getType());
		context.sendBroadcast(intent1);

		// 广播通知聊天界面更新
		Intent intent21 = new Intent();
		intent21.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
		intent21.putExtra("type", "add2");
		// The chat-screen broadcast is sent even when msgEntity is null, just without the
		// msgEntity extra.
		if (msgEntity != null) {
			intent21.putExtra("msgEntity", msgEntity);
		}
		context.sendBroadcast(intent21);
	}
}
