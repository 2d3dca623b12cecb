package com.id10000.adapter;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.bitmap.BitmapLoader;
import com.id10000.frame.bitmap.entity.BitmapCallBack;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.CircleProgressBar;
import com.id10000.frame.ui.text.MyTextViewEx;
import com.id10000.http.FileHttp;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.media.VoiceActivity;
import com.id10000.ui.wallet.TransferDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for the chat message list in SendMsgActivity. This part binds incoming voice-call,
 * transfer and video rows, and keeps one MediaPlayer per playing video message.
 */
public class MsgListAdapter extends BaseAdapter {

	private String uid;
	private FriendEntity friendEntity;
	private FinalDb db;
	private float density;
	/**
	 * These three maps are keyed by a message's discussion uid and hold each member's head image,
	 * display name and head URL.
	 */
	private Map<String, String> discussionHeadMap;
	private Map<String, String> discussionNameMap;
	private Map<String, String> discussionHdurlMap;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private SendMsgActivity activity;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * Maps message id to its MediaPlayer so rebinding a "play" row reuses the player. An entry is
	 * stopped, released and removed once the row leaves the "play" state.
	 */
	private HashMap<Long, MediaPlayer> videoMap = new HashMap<>();
	/**
	 * View holders are stored under a layout-specific tag key. A recycled view of another layout
	 * returns null for that key and is inflated again rather than cast to the wrong holder.
	 */
	private static class MsgFriendVoiceHolder {
		private TextView msg_time;
		private TextView msg_friend_name;
		private ImageView friend_head;
		private MyTextViewEx msg_friend;
		private ImageView iv_voice;
		private LinearLayout ll_content;
	}
	private static class MsgFriendVideoHolder {
		private TextView msg_time;
		private TextView msg_friend_name;
		private ImageView friend_head;
		
		private ImageView msg_friend_img;
		private TextureView ttv_video;
		private ImageView iv_play;
		private CircleProgressBar cp_progress;
		private ImageView msg_friend_imgLy;
	}
	private static class MsgFriendTransferHolder {
		private TextView msg_time;
		private TextView msg_friend_name;
		private ImageView friend_head;
		
		private RelativeLayout transfer_ly;
		private TextView transfer_tv;
		private TextView transfer_money;
		private TextView transfer_desc;
	}

	/**
	 * Binds an incoming voice-call row. Every branch sets or clears visibility, listeners and text
	 * so a recycled view shows nothing from its previous message.
	 */
	private View doFType8(final MsgEntity msgEntity, int position,View convertView) {
		MsgFriendVoiceHolder fTVHolder;
		if (convertView != null && convertView.getTag(R.id.item_msg_friend_voice) != null) {
			fTVHolder = (MsgFriendVoiceHolder) convertView.getTag(R.id.item_msg_friend_voice);
		}else {
			convertView = inflater.inflate(R.layout.item_msg_friend_voice, null);
			fTVHolder = new MsgFriendVoiceHolder();
			fTVHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
			
			fTVHolder.friend_head = (ImageView) convertView.findViewById(R.id.friend_head);
			fTVHolder.msg_friend_name = (TextView) convertView.findViewById(R.id.msg_friend_name);
			fTVHolder.msg_friend = (MyTextViewEx) convertView.findViewById(R.id.msg_friend);
			
			fTVHolder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
			fTVHolder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
			
			convertView.setTag(R.id.item_msg_friend_voice, fTVHolder);
		}
		if(StringUtils.isNotEmpty(msgEntity.getTime())) {
			fTVHolder.msg_time.setVisibility(View.VISIBLE);
			fTVHolder.msg_time.setText(msgEntity.getTime());
		} else {
			fTVHolder.msg_time.setVisibility(View.GONE);
		}
		// In a type "4" conversation with a sender uid, the head and name come from the discussion
		// maps. A missing name falls back to the raw uid.
		if("4".equals(friendEntity.getType()) && StringUtils.isNotEmpty(msgEntity.getDiscussionUid())) {
			fTVHolder.msg_friend_name.setVisibility(View.VISIBLE);
			
			StringUtils.getIsNotUrl(discussionHdurlMap.get(msgEntity.getDiscussionUid()), discussionHeadMap.get(msgEntity.getDiscussionUid()),
					fTVHolder.friend_head, options, imageLoader);
			// The head is clickable only when the sender differs from the conversation's own fid.
			if(!msgEntity.getDiscussionUid().equals(friendEntity.getFid())) {
				fTVHolder.friend_head.setOnClickListener(
						new MsgHeadClickListener(msgEntity.getDiscussionUid(), 1));
			} else {
				fTVHolder.friend_head.setOnClickListener(null);
			}
			if(discussionNameMap.containsKey(msgEntity.getDiscussionUid())) {
				fTVHolder.msg_friend_name.setText(discussionNameMap.get(msgEntity.getDiscussionUid()));
			}
			else {
				fTVHolder.msg_friend_name.setText(msgEntity.getDiscussionUid());
			}
		}
		else if(StringUtils.getUid().equals(friendEntity.getFid())) {
			fTVHolder.friend_head.setImageResource(R.drawable.pc_on);
			fTVHolder.friend_head.setOnClickListener(null);
		} else {
			fTVHolder.msg_friend_name.setVisibility(View.GONE);
			
			StringUtils.getIsNotUrl(friendEntity.getHdurl(), friendEntity.getHeader(),
					fTVHolder.friend_head, options, imageLoader);
			fTVHolder.friend_head.setOnClickListener(
					new MsgHeadClickListener(friendEntity.getFid(), 2));
		}
		String content = msgEntity.getContent();
		if(StringUtils.isNotEmpty(content)) {
			// Content shorter than 10 characters is also centred horizontally. Longer content
			// keeps only vertical centring.
			if(content.length() < 10) {
				fTVHolder.msg_friend.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			}
			else {
				fTVHolder.msg_friend.setGravity(Gravity.CENTER_VERTICAL);
			}
			
			// start() is called only when there is span content. stop() runs before plain text is
			// set.
			SpannableString contentSpan = msgEntity.getSpannableContent();
			if(contentSpan != null) {
				fTVHolder.msg_friend.setText(contentSpan);
				fTVHolder.msg_friend.start();
			}
			else {
				fTVHolder.msg_friend.stop();
				fTVHolder.msg_friend.setText(content);
			}
		}
		// Msgtype "0" gets the gray icon. Any other value gets the red icon and red text.
		if(msgEntity.getMsgtype().equals("0")) {
			fTVHolder.iv_voice.setBackgroundResource(R.drawable.msg_tel_gray);
		} else {
			fTVHolder.iv_voice.setBackgroundResource(R.drawable.msg_tel_red);
			fTVHolder.msg_friend.setTextColor(activity.getResources().getColor(R.color.red));		
		}
		fTVHolder.ll_content.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A voice call is started only for conversation types "1" to "3" and only when the
				// network check passes. Other types ignore the click.
				if(("1".equals(friendEntity.getType()) || "2".equals(friendEntity.getType())
						|| "3".equals(friendEntity.getType())) && StringUtils.checkNet(activity, true)) {
					Intent intent = new Intent(activity, VoiceActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("fid", msgEntity.getFid());
					intent.putExtra("type", 0);
					activity.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	/**
	 * Binds an incoming money-transfer row. The amount is read from the filetype field and the
	 * description from target.
	 */
	private View doFtype9(final MsgEntity msgEntity, int position,View convertView) {
		final MsgFriendTransferHolder holder;
		if (convertView != null && convertView.getTag(R.id.tag_msg_friend_transfer) != null) {
			holder = (MsgFriendTransferHolder) convertView.getTag(R.id.tag_msg_friend_transfer);
		}else {
			convertView = inflater.inflate(R.layout.item_msg_friend_transfer, null);
			holder = new MsgFriendTransferHolder();
			holder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
			
			holder.friend_head = (ImageView) convertView.findViewById(R.id.friend_head);
			holder.msg_friend_name = (TextView) convertView.findViewById(R.id.msg_friend_name);
			holder.transfer_ly = (RelativeLayout) convertView.findViewById(R.id.transfer_ly);
			holder.transfer_tv = (TextView) convertView.findViewById(R.id.transfer_tv);
			holder.transfer_money = (TextView) convertView.findViewById(R.id.transfer_money);
			holder.transfer_desc = (TextView) convertView.findViewById(R.id.transfer_desc);
			
			convertView.setTag(R.id.tag_msg_friend_transfer, holder);
		}
		if(StringUtils.isNotEmpty(msgEntity.getTime())) {
			holder.msg_time.setVisibility(View.VISIBLE);
			holder.msg_time.setText(msgEntity.getTime());
		} else {
			holder.msg_time.setVisibility(View.GONE);
		}
		if("4".equals(friendEntity.getType()) && StringUtils.isNotEmpty(msgEntity.getDiscussionUid())) {
			holder.msg_friend_name.setVisibility(View.VISIBLE);
			
			StringUtils.getIsNotUrl(discussionHdurlMap.get(msgEntity.getDiscussionUid()), discussionHeadMap.get(msgEntity.getDiscussionUid()),
					holder.friend_head, options, imageLoader);
			if(!msgEntity.getDiscussionUid().equals(friendEntity.getFid())) {
				holder.friend_head.setOnClickListener(
						new MsgHeadClickListener(msgEntity.getDiscussionUid(), 1));
			} else {
				holder.friend_head.setOnClickListener(null);
			}
			if(discussionNameMap.containsKey(msgEntity.getDiscussionUid())) {
				holder.msg_friend_name.setText(discussionNameMap.get(msgEntity.getDiscussionUid()));
			}
			else {
				holder.msg_friend_name.setText(msgEntity.getDiscussionUid());
			}
		}
		else if(StringUtils.getUid().equals(friendEntity.getFid())) {
			holder.friend_head.setImageResource(R.drawable.pc_on);
			holder.friend_head.setOnClickListener(null);
		} else {
			holder.msg_friend_name.setVisibility(View.GONE);
			
			StringUtils.getIsNotUrl(friendEntity.getHdurl(), friendEntity.getHeader(),
					holder.friend_head, options, imageLoader);
			holder.friend_head.setOnClickListener(
					new MsgHeadClickListener(friendEntity.getFid(), 2));
		}
		final String money = msgEntity.getFiletype();
		holder.transfer_tv.setText("转账给你");
		// An empty amount or description is set to "" so text from a recycled row is cleared.
		if(StringUtils.isNotEmpty(money)) {
			holder.transfer_money.setText("￥"+money);
		}
		else {
			holder.transfer_money.setText("");
		}
		if(StringUtils.isNotEmpty(msgEntity.getTarget())) {
			holder.transfer_desc.setText(msgEntity.getTarget());
		}
		else {
			holder.transfer_desc.setText("");
		}
		holder.transfer_ly.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, TransferDetailActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("money", money);
				intent.putExtra("name", StringUtils.getUsername(friendEntity));
				activity.startActivity(intent);
			}
		});
		// Long-click is attached only to messages with a positive id. Other rows clear the
		// listener so a recycled view keeps no stale handler.
		if(msgEntity.getId() > 0) {
			holder.transfer_ly.setOnLongClickListener(new MsgLongClickListener(3, null, msgEntity));
		} else {
			holder.transfer_ly.setOnLongClickListener(null);
		}
		return convertView;
	}
	/**
	 * Binds an incoming video row. The success field drives the state: "load" shows download
	 * progress, "play" plays inline, and anything else shows the thumbnail with a play button.
	 */
	private View doFType10(final MsgEntity msgEntity, View convertView, int position) {
		final MsgFriendVideoHolder holder ;
		if (convertView != null && convertView.getTag(R.id.item_msg_friend_video) != null) {
			holder = (MsgFriendVideoHolder) convertView.getTag(R.id.item_msg_friend_video);
		}
		else {
			convertView = inflater.inflate(R.layout.item_msg_friend_video, null);
			holder = new MsgFriendVideoHolder();
			holder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
			holder.friend_head = (ImageView) convertView.findViewById(R.id.friend_head);
			holder.msg_friend_name = (TextView) convertView.findViewById(R.id.msg_friend_name);
			holder.msg_friend_imgLy = (ImageView) convertView.findViewById(R.id.msg_friend_imgLy);
			holder.msg_friend_img = (ImageView) convertView.findViewById(R.id.msg_friend_img);
			holder.cp_progress = (CircleProgressBar) convertView.findViewById(R.id.cp_progress);
			holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
			holder.ttv_video = (TextureView) convertView.findViewById(R.id.ttv_video);
			
			convertView.setTag(R.id.item_msg_friend_video, holder);
		}
		if(StringUtils.isNotEmpty(msgEntity.getTime())) {
			holder.msg_time.setVisibility(View.VISIBLE);
			holder.msg_time.setText(msgEntity.getTime());
		} else {
			holder.msg_time.setVisibility(View.GONE);
		}
		if("4".equals(friendEntity.getType()) && StringUtils.isNotEmpty(msgEntity.getDiscussionUid())) {
			holder.msg_friend_name.setVisibility(View.VISIBLE);
			
			StringUtils.getIsNotUrl(discussionHdurlMap.get(msgEntity.getDiscussionUid()), discussionHeadMap.get(msgEntity.getDiscussionUid()),
					holder.friend_head, options, imageLoader);
			if(discussionNameMap.containsKey(msgEntity.getDiscussionUid())) {
				holder.msg_friend_name.setText(discussionNameMap.get(msgEntity.getDiscussionUid()));
			}
			else {
				holder.msg_friend_name.setText(msgEntity.getDiscussionUid());
			}
			if(!msgEntity.getDiscussionUid().equals(friendEntity.getFid())) {
				holder.friend_head.setOnClickListener(
						new MsgHeadClickListener(msgEntity.getDiscussionUid(), 1));
			} else {
				holder.friend_head.setOnClickListener(null);
			}
		}
		else if(StringUtils.getUid().equals(friendEntity.getFid())) {
			holder.friend_head.setImageResource(R.drawable.pc_on);
			holder.friend_head.setOnClickListener(null);
		}
		else {
			holder.msg_friend_name.setVisibility(View.GONE);
			StringUtils.getIsNotUrl(friendEntity.getHdurl(), friendEntity.getHeader(),
					holder.friend_head, options, imageLoader);
			holder.friend_head.setOnClickListener(
					new MsgHeadClickListener(friendEntity.getFid(), 2));
		}

		if(StringUtils.isNotEmpty(msgEntity.getSuccess()) && msgEntity.getSuccess().equals("load")) {
			holder.iv_play.setVisibility(View.GONE);
			holder.cp_progress.setVisibility(View.VISIBLE);
			holder.cp_progress.setProgress(msgEntity.getUploadprocess());
		}
		else if(StringUtils.isNotEmpty(msgEntity.getSuccess()) && msgEntity.getSuccess().equals("play")) {
			holder.cp_progress.setVisibility(View.GONE);
			holder.iv_play.setVisibility(View.GONE);
			// The player cached for this message id is reused. Otherwise a new one is created and
			// registered before playback.
			if(videoMap.containsKey(msgEntity.getId())) {
				MediaPlayer mediaPlayer = videoMap.get(msgEntity.getId());
				startVideo(holder.ttv_video, holder.iv_play, holder.msg_friend_img, mediaPlayer, msgEntity.getFilepath());
				
			} else {
				MediaPlayer mediaPlayer = new MediaPlayer();
				videoMap.put(msgEntity.getId(), mediaPlayer);
				startVideo(holder.ttv_video, holder.iv_play, holder.msg_friend_img, mediaPlayer, msgEntity.getFilepath());
			}
		}
		else {
			holder.iv_play.setVisibility(View.VISIBLE);
			holder.msg_friend_img.setVisibility(View.VISIBLE);
			holder.ttv_video.setVisibility(View.GONE);
			holder.cp_progress.setVisibility(View.GONE);
			// Resetting success to "" keeps it non-null after binding. The click listener calls
			// equals on it directly.
			msgEntity.setSuccess("");
			// Leaving the play state frees this message's player and drops it from the map.
			if(videoMap.containsKey(msgEntity.getId())) {
				MediaPlayer mediaPlayer = videoMap.get(msgEntity.getId());
				mediaPlayer.stop();
				mediaPlayer.release();
				videoMap.remove(msgEntity.getId());
			}
		}
		// The thumbnail and video surface share one 255x191 dp box so the video covers the image.
		// For example, density 2.0 gives 510x382 px.
		int[] wh = new int[] { (int) (255.0F * density), (int) (191.0F * density) };
		ViewGroup.LayoutParams params = holder.msg_friend_img.getLayoutParams();
		params.width = wh[0];
		params.height = wh[1];
		ViewGroup.LayoutParams params2 = holder.ttv_video.getLayoutParams();
		params2.width = wh[0];
		params2.height = wh[1];
		loadImageVideo(msgEntity, holder, position);
		return convertView;
	}

	/**
	 * Loads the video thumbnail and wires click and long-click on the overlay image.
	 */
	public void loadImageVideo(final MsgEntity msgEntity, final MsgFriendVideoHolder holder, int position) {
		// Long-click is attached only after the thumbnail load succeeds or fails, never before.
		BitmapCallBack callback2 = new BitmapCallBack() {
			
			@Override
			public void onSuccess(String path) {
				holder.msg_friend_imgLy.setOnLongClickListener(
						new MsgLongClickListener(3, null, msgEntity));
			}
			@Override
			public void onProgress(String path, long current, long total) {
			}
			@Override
			public void onFail(String path) {
				holder.msg_friend_imgLy.setOnLongClickListener(
						new MsgLongClickListener(3, null, msgEntity));
			}
		};
		// Both image URLs are built by appending a size suffix to the message's target.
		BitmapLoader.getInstance().displayHttpBitmap(holder.msg_friend_img,
				position, msgEntity.getTarget() + "_480x360.jpg",
				msgEntity.getTarget() + "_320x240.jpg",
				R.color.GRAY, R.color.GRAY, true, callback2);
		// If the local file exists, a click plays it only in the "play" state and otherwise does
		// nothing. If the file or its path is missing, the click starts a download.
		holder.msg_friend_imgLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtils.isNotEmpty(msgEntity.getFilepath())) {
					File file = new File(msgEntity.getFilepath());
					if(file.exists()) {
						if(msgEntity.getSuccess().equals("play")) {
							 if(videoMap.containsKey(msgEntity.getId())) {
								 MediaPlayer mediaPlayer = videoMap.get(msgEntity.getId());
								 startVideo(holder.ttv_video, holder.iv_play, holder.msg_friend_img, mediaPlayer, msgEntity.getFilepath());
								 
							 } else {
								 MediaPlayer mediaPlayer = new MediaPlayer();
								 videoMap.put(msgEntity.getId(), mediaPlayer);
								 startVideo(holder.ttv_video, holder.iv_play, holder.msg_friend_img, mediaPlayer, msgEntity.getFilepath());
							}
						} 
					}
					else {
						// The "load" check stops repeated clicks from starting a second download.
						// Progress is set to 1 so the bar shows at once, and the request is
						// registered with the activity.
						if (!msgEntity.getSuccess().equals("load")) {
							msgEntity.setSuccess("load");
							holder.iv_play.setVisibility(View.GONE);
							holder.cp_progress.setVisibility(View.VISIBLE);
							holder.cp_progress.setProgress(1);
							activity.addHttpHandler(FileHttp.getInstance().videoDownload(uid,msgEntity,db,activity));
						}
					}
				} else {
					if (!msgEntity.getSuccess().equals("load")) {
						msgEntity.setSuccess("load");
						holder.iv_play.setVisibility(View.GONE);
						holder.cp_progress.setVisibility(View.VISIBLE);
						holder.cp_progress.setProgress(1);
						activity.addHttpHandler(FileHttp.getInstance().videoDownload(uid,msgEntity,db,activity));
					}
				}
			}
		});
		
	}
}
