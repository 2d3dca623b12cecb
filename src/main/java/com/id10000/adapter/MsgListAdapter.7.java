package com.id10000.adapter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.text.MyTextViewEx;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.media.VoiceActivity;
import com.id10000.ui.wallet.TransferDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter that builds own-message rows of types 7 to 10 for SendMsgActivity. Each row type keeps
 * its own view holder stored under a type-specific tag.
 */
public class MsgListAdapter extends BaseAdapter {

	private SendMsgActivity activity;
	private List<MsgEntity> list;
	private LayoutInflater inflater;
	/** 图片适配 **/
	private DisplayImageOptions options;
	/** 主要是加载图片 **/
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/** 缓存用户实体类 **/
	private UserEntity userEntity;
	/** 好友实体类 **/
	private FriendEntity friendEntity;
	/** 用户的ID **/
	private String uid;
	private Map<String, String> discussionNameMap;
	private Map<String, String> discussionHeadMap;
	private Map<String, String> discussionHdurlMap;
	private MediaPlayer mPlayer;

	/**
	 * Players for video rows, keyed by message id. Entries are added in doMtype10.
	 */
	private HashMap<Long, MediaPlayer> videoMap = new HashMap<Long, MediaPlayer>();

	private float density;
	private static class MsgMyselfVoiceHolder {
		/** 消息时间 **/
		private TextView msg_time;
		/** 自己头像 **/
		private ImageView self_head;
		/** 消息内容 **/
		private MyTextViewEx msg_self;
		/** 发送失败 **/
		private ImageView sendfail;
		/** 发送中状态提示 **/
		private ProgressBar sendload;
		private ImageView iv_voice;
		private LinearLayout ll_content;
	}

	private static class MsgMyselfWalletHolder {
		/** 消息时间 **/
		private TextView msg_time;
		/** 自己头像 **/
		private ImageView self_head;

		private TextView wallet_tv;

		private LinearLayout wallet_ly;

	}

	private static class MsgMyselfTransferHolder {
		/** 消息时间 **/
		private TextView msg_time;
		/** 自己头像 **/
		private ImageView self_head;

		private TextView transfer_tv;

		private TextView transfer_money;

		private TextView transfer_desc;

		private RelativeLayout transfer_ly;

	}

	private static class MsgMyselfVideoHolder {
		/** 消息时间 **/
		private TextView msg_time;
		/** 自己头像 **/
		private ImageView self_head;
		private ImageView sendfail;
		private ProgressBar sendload;
		private ImageView msg_self_imgLy;
		private ImageView msg_self_img_bg;
		private TextView msg_self_processText;
		private TextView msg_self_img_state;
		private ProgressBar msg_myself_gif_progress2;

		private ImageView msg_self_img;
		private TextureView ttv_video;

	}

	private View doMtype7(MsgEntity msg, int position, View convertView) {
		MsgMyselfWalletHolder mtvHolder = null;
		// Each row type stores its holder under its own tag key. A recycled view from another type
		// lacks this key, so a fresh layout is inflated instead of casting the wrong holder.
		if (convertView == null || convertView.getTag(R.id.tag_msg_myself_wallet) == null) {
			convertView = inflater.inflate(R.layout.item_msg_myself_wallet, null);
			mtvHolder = new MsgMyselfWalletHolder();

			mtvHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
			mtvHolder.self_head = (ImageView) convertView.findViewById(R.id.self_head);

			mtvHolder.wallet_tv = (TextView) convertView.findViewById(R.id.wallet_tv);
			mtvHolder.wallet_ly = (LinearLayout) convertView.findViewById(R.id.wallet_ly);
			convertView.setTag(R.id.tag_msg_myself_wallet, mtvHolder);
		} else {
			mtvHolder = (MsgMyselfWalletHolder) convertView.getTag(R.id.tag_msg_myself_wallet);
		}

		// 时间
		if (StringUtils.isNotEmpty(msg.getTime())) {
			mtvHolder.msg_time.setVisibility(View.VISIBLE);
			mtvHolder.msg_time.setText(msg.getTime());
		} else {
			mtvHolder.msg_time.setVisibility(View.GONE);
		}
		// 加载圆形图片
		if (StringUtils.getUid().equals(friendEntity.getFid())) {
			mtvHolder.self_head.setImageResource(R.drawable.head_phone);
			mtvHolder.self_head.setOnClickListener(null);
		} else {
			// 自己
			StringUtils.getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(), mtvHolder.self_head, options, imageLoader);
			mtvHolder.self_head.setOnClickListener(new MsgHeadClickListener(uid, 2));
		}

		mtvHolder.wallet_tv.setText(msg.getTarget());

		mtvHolder.wallet_ly.setOnClickListener(new WalletClickListener(msg.getVoteid()));

		// Long click is only offered for messages with a positive id. Otherwise it is cleared so a
		// recycled row does not act on an earlier message.
		if (msg.getId() > 0) {
			mtvHolder.wallet_ly.setOnLongClickListener(new MsgLongClickListener(3, null, msg));
		} else {
			mtvHolder.wallet_ly.setOnLongClickListener(null);
		}

		return convertView;
	}

	// 语音消息
	private View doMtype8(MsgEntity msg, int position, View convertView) {
		MsgMyselfVoiceHolder mtvHolder = null;
		// Voice rows use the layout id as their tag key.
		if (convertView == null || convertView.getTag(R.id.item_msg_myself_voice) == null) {
			convertView = inflater.inflate(R.layout.item_msg_myself_voice, null);
			mtvHolder = new MsgMyselfVoiceHolder();

			mtvHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
			mtvHolder.self_head = (ImageView) convertView.findViewById(R.id.self_head);
			mtvHolder.msg_self = (MyTextViewEx) convertView.findViewById(R.id.msg_self);
			mtvHolder.sendfail = (ImageView) convertView.findViewById(R.id.sendfail);
			mtvHolder.sendload = (ProgressBar) convertView.findViewById(R.id.sendload);
			mtvHolder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
			mtvHolder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
			convertView.setTag(R.id.item_msg_myself_voice, mtvHolder);
		} else {
			mtvHolder = (MsgMyselfVoiceHolder) convertView.getTag(R.id.item_msg_myself_voice);
		}
		// 时间
		if (StringUtils.isNotEmpty(msg.getTime())) {
			mtvHolder.msg_time.setVisibility(View.VISIBLE);
			mtvHolder.msg_time.setText(msg.getTime());
		} else {
			mtvHolder.msg_time.setVisibility(View.GONE);
		}
		// 是否成功
		String success = msg.getSuccess();
		// "load" shows the spinner and "false" shows the failure icon. Empty, "true" or any other
		// value hides both.
		if (StringUtils.isNotEmpty(success)) {
			if ("load".equals(success)) {
				mtvHolder.sendfail.setVisibility(View.INVISIBLE);
				mtvHolder.sendload.setVisibility(View.VISIBLE);
			} else if ("false".equals(success)) {
				mtvHolder.sendfail.setVisibility(View.VISIBLE);
				mtvHolder.sendload.setVisibility(View.INVISIBLE);
			} else if ("true".equals(success)) {
				mtvHolder.sendfail.setVisibility(View.INVISIBLE);
				mtvHolder.sendload.setVisibility(View.INVISIBLE);
			} else {
				mtvHolder.sendfail.setVisibility(View.INVISIBLE);
				mtvHolder.sendload.setVisibility(View.INVISIBLE);
			}
		} else {
			mtvHolder.sendfail.setVisibility(View.INVISIBLE);
			mtvHolder.sendload.setVisibility(View.INVISIBLE);
		}

		// The resend listener is attached in every state, but the icon is only visible when
		// sending failed.
		mtvHolder.sendfail.setOnClickListener(new ResendMsgListener("1", msg.getId()));

		// 加载圆形图片
		if (StringUtils.getUid().equals(friendEntity.getFid())) {
			mtvHolder.self_head.setImageResource(R.drawable.head_phone);
			mtvHolder.self_head.setOnClickListener(null);
		} else {
			// 自己
			StringUtils.getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(), mtvHolder.self_head, options, imageLoader);
			mtvHolder.self_head.setOnClickListener(new MsgHeadClickListener(uid, 2));
		}

		String content = msg.getContent();
		if (StringUtils.isNotEmpty(content)) {
			// 表情解析后的内容,根据参数判断是否解析表情等
			if (content.length() < 10) {
				mtvHolder.msg_self.setGravity(Gravity.CENTER);
			} else {
				mtvHolder.msg_self.setGravity(Gravity.CENTER_VERTICAL);
			}
			SpannableString contentSpan = msg.getSpannableContent();
			// Animation is stopped when there is no span so that a recycled view does not keep
			// animating the previous message's content.
			if (contentSpan != null) {
				mtvHolder.msg_self.setText(contentSpan);
				mtvHolder.msg_self.start();// 开始动画
			} else {
				mtvHolder.msg_self.stop();// 结束所有动画
				mtvHolder.msg_self.setText(content);
			}
		}

		// msgtype "0" shows the gray icon. Any other value shows the red icon and red text.
		if (msg.getMsgtype().equals("0")) {
			mtvHolder.iv_voice.setBackgroundResource(R.drawable.msg_tel_gray);
		} else {
			mtvHolder.iv_voice.setBackgroundResource(R.drawable.msg_tel_red);
			mtvHolder.msg_self.setTextColor(activity.getResources().getColor(R.color.red));
		}

		mtvHolder.ll_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The voice screen only opens for friend types "1", "2" and "3", and only when the
				// network check passes.
				if (("1".equals(friendEntity.getType()) || "2".equals(friendEntity.getType()) || "3".equals(friendEntity.getType()))) {

					if (StringUtils.checkNet(activity, true)) {
						Intent intent = new Intent(activity, VoiceActivity.class);
						intent.putExtra("uid", uid);
						intent.putExtra("fid", msg.getFid());
						intent.putExtra("type", 0);
						activity.startActivity(intent);

					}
				}

			}
		});

		return convertView;
	}

	private View doMtype9(MsgEntity msg, int position, View convertView) {
		MsgMyselfTransferHolder mtvHolder = null;
		if (convertView == null || convertView.getTag(R.id.tag_msg_myself_transfer) == null) {
			convertView = inflater.inflate(R.layout.item_msg_myself_transfer, null);
			mtvHolder = new MsgMyselfTransferHolder();

			mtvHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
			mtvHolder.self_head = (ImageView) convertView.findViewById(R.id.self_head);

			mtvHolder.transfer_ly = (RelativeLayout) convertView.findViewById(R.id.transfer_ly);
			mtvHolder.transfer_tv = (TextView) convertView.findViewById(R.id.transfer_tv);
			mtvHolder.transfer_money = (TextView) convertView.findViewById(R.id.transfer_money);
			mtvHolder.transfer_desc = (TextView) convertView.findViewById(R.id.transfer_desc);
			convertView.setTag(R.id.tag_msg_myself_transfer, mtvHolder);
		} else {
			mtvHolder = (MsgMyselfTransferHolder) convertView.getTag(R.id.tag_msg_myself_transfer);
		}
		// 时间
		if (StringUtils.isNotEmpty(msg.getTime())) {
			mtvHolder.msg_time.setVisibility(View.VISIBLE);
			mtvHolder.msg_time.setText(msg.getTime());
		} else {
			mtvHolder.msg_time.setVisibility(View.GONE);
		}
		// 加载圆形图片
		if (StringUtils.getUid().equals(friendEntity.getFid())) {
			mtvHolder.self_head.setImageResource(R.drawable.head_phone);
			mtvHolder.self_head.setOnClickListener(null);
		} else {
			// 自己
			StringUtils.getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(), mtvHolder.self_head, options, imageLoader);
			mtvHolder.self_head.setOnClickListener(new MsgHeadClickListener(uid, 2));
		}

		// The transfer amount is read from the filetype field, and the description from target.
		final String money = msg.getFiletype();

		mtvHolder.transfer_tv.setText("转账给" + StringUtils.getUsername(friendEntity));

		// Empty values set "" explicitly so that text from a recycled row is cleared.
		if (StringUtils.isNotEmpty(money)) {
			mtvHolder.transfer_money.setText("￥" + money);
		} else {
			mtvHolder.transfer_money.setText("");
		}
		if (StringUtils.isNotEmpty(msg.getTarget())) {
			mtvHolder.transfer_desc.setText(msg.getTarget());
		} else {
			mtvHolder.transfer_desc.setText("");
		}

		mtvHolder.transfer_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, TransferDetailActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("money", money);
				intent.putExtra("name", StringUtils.getUsername(friendEntity));
				activity.startActivity(intent);
			}
		});

		if (msg.getId() > 0) {
			mtvHolder.transfer_ly.setOnLongClickListener(new MsgLongClickListener(3, null, msg));
		} else {
			mtvHolder.transfer_ly.setOnLongClickListener(null);
		}

		return convertView;
	}

	/**
	 * Unlike the other doMtype methods, this one takes convertView before position.
	 */
	private View doMtype10(MsgEntity msg, View convertView, int position) {
		MsgMyselfVideoHolder mtvHolder = null;
		if (convertView == null || convertView.getTag(R.id.item_msg_myself_video) == null) {
			convertView = inflater.inflate(R.layout.item_msg_myself_video, null);
			mtvHolder = new MsgMyselfVideoHolder();

			mtvHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
			mtvHolder.self_head = (ImageView) convertView.findViewById(R.id.self_head);
			mtvHolder.msg_self_imgLy = (ImageView) convertView.findViewById(R.id.msg_self_imgLy);
			mtvHolder.msg_self_img = (ImageView) convertView.findViewById(R.id.msg_self_img);
			mtvHolder.msg_self_img_bg = (ImageView) convertView.findViewById(R.id.msg_self_img_bg);
			mtvHolder.msg_self_processText = (TextView) convertView.findViewById(R.id.msg_self_processText);
			mtvHolder.msg_myself_gif_progress2 = (ProgressBar) convertView.findViewById(R.id.msg_myself_gif_progress2);
			mtvHolder.sendfail = (ImageView) convertView.findViewById(R.id.sendfail);
			mtvHolder.sendload = (ProgressBar) convertView.findViewById(R.id.sendload);
			mtvHolder.msg_self_img_state = (TextView) convertView.findViewById(R.id.msg_self_img_state);
			mtvHolder.ttv_video = (TextureView) convertView.findViewById(R.id.ttv_video);

			convertView.setTag(R.id.item_msg_myself_video, mtvHolder);
		} else {
			mtvHolder = (MsgMyselfVideoHolder) convertView.getTag(R.id.item_msg_myself_video);
		}
		// 时间
		if (StringUtils.isNotEmpty(msg.getTime())) {
			mtvHolder.msg_time.setVisibility(View.VISIBLE);
			mtvHolder.msg_time.setText(msg.getTime());
		} else {
			mtvHolder.msg_time.setVisibility(View.GONE);
		}
		// 加载圆形图片
		if (StringUtils.getUid().equals(friendEntity.getFid())) {
			mtvHolder.self_head.setImageResource(R.drawable.head_phone);
			mtvHolder.self_head.setOnClickListener(null);
		} else {
			// 自己
			StringUtils.getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(), mtvHolder.self_head, options, imageLoader);
			mtvHolder.self_head.setOnClickListener(new MsgHeadClickListener(uid, 2));
		}
		// 是否成功
		String success = msg.getSuccess();
		// Only "true" hides every status view. "false" shows retry, "load" shows progress, and any
		// other value hides everything.
		if (StringUtils.isNotEmpty(success) && "true".equals(success)) {
			mtvHolder.sendfail.setVisibility(View.GONE);
			mtvHolder.sendload.setVisibility(View.GONE);
			mtvHolder.msg_self_processText.setVisibility(View.GONE);
			mtvHolder.msg_self_img_bg.setVisibility(View.GONE);
			mtvHolder.msg_self_img_state.setVisibility(View.GONE);

		} else {
			if (StringUtils.isNotEmpty(success) && "false".equals(success)) {// 发送失败
				mtvHolder.sendfail.setVisibility(View.VISIBLE);
				mtvHolder.sendfail.setOnClickListener(new ResendMsgListener("2", msg.getId()));
				mtvHolder.sendload.setVisibility(View.GONE);
				mtvHolder.msg_self_processText.setVisibility(View.GONE);
				mtvHolder.msg_self_img_bg.setVisibility(View.GONE);
				mtvHolder.msg_self_img_state.setVisibility(View.VISIBLE);
				mtvHolder.msg_self_img_state.setText(R.string.sendretry);
			} else if (StringUtils.isNotEmpty(success) && "load".equals(success)) {// 发送中
				mtvHolder.sendfail.setVisibility(View.GONE);

				int progress = 0;
				// uploadprocess below 0 means queued (spinner, no percent), 0 to 99 means sending
				// with a percent and overlay, and 100 or more is shown as finished.
				if (msg.getUploadprocess() < 100) {

					mtvHolder.msg_self_img_state.setVisibility(View.VISIBLE);
					if (msg.getUploadprocess() < 0) {
						mtvHolder.sendload.setVisibility(View.VISIBLE);
						mtvHolder.msg_self_img_state.setText(R.string.sendqueuing);
					} else {
						mtvHolder.sendload.setVisibility(View.GONE);
						mtvHolder.msg_self_img_state.setText(R.string.sending);
					}

					if (msg.getUploadprocess() < 0) {
						mtvHolder.msg_self_processText.setVisibility(View.GONE);
						progress = 0;
					} else {
						mtvHolder.msg_self_processText.setVisibility(View.VISIBLE);
						progress = msg.getUploadprocess();
					}

					mtvHolder.msg_self_img_bg.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams lp = mtvHolder.msg_self_img_bg.getLayoutParams();
					// Overlay height shrinks as upload progresses: with progress 40 and an image
					// height of 200px, (1 - 0.4) * 200 = 120px stays covered. The clamp keeps the
					// height at zero or above.
					int heightt = (int) ((1 - (float) progress / 100) * mtvHolder.msg_self_img.getLayoutParams().height);
					lp.width = mtvHolder.msg_self_img.getLayoutParams().width;
					lp.height = heightt < 0 ? 0 : heightt;

					mtvHolder.msg_self_processText.setText(progress + "%");

				} else {
					mtvHolder.sendload.setVisibility(View.GONE);
					mtvHolder.msg_self_processText.setVisibility(View.GONE);
					mtvHolder.msg_self_img_bg.setVisibility(View.GONE);

					mtvHolder.msg_self_img_state.setVisibility(View.GONE);

				}

			} else {
				mtvHolder.sendfail.setVisibility(View.GONE);
				mtvHolder.sendload.setVisibility(View.GONE);
				mtvHolder.msg_self_processText.setVisibility(View.GONE);
				mtvHolder.msg_self_img_bg.setVisibility(View.GONE);
				mtvHolder.msg_self_img_state.setVisibility(View.GONE);
			}
		}

		// The video frame is 255x191 dp scaled by density. For example, density 2 gives 510x382px,
		// and the outer frame gets 6dp (12px) of extra height.
		final int[] wh = new int[] { (int) (255 * density), (int) (191 * density) };
		ViewGroup.LayoutParams paramsLoad = mtvHolder.msg_self_imgLy.getLayoutParams();
		paramsLoad.width = wh[0];
		paramsLoad.height = (int) (wh[1] + 6 * density);

		final ViewGroup.LayoutParams params = mtvHolder.ttv_video.getLayoutParams();
		params.width = wh[0];
		params.height = wh[1];

		if (StringUtils.isNotEmpty(msg.getFilepath())) {

			// There is one MediaPlayer per message id, created on the first bind and reused
			// whenever that message is bound again. Scrolling back therefore does not create
			// another player.
			if (videoMap.containsKey(msg.getId())) {
				MediaPlayer mediaPlayer = videoMap.get(msg.getId());
				startVideo(mtvHolder.ttv_video, null, null, mediaPlayer, msg.getFilepath());
			} else {
				final MediaPlayer mediaPlayer = new MediaPlayer();
				videoMap.put(msg.getId(), mediaPlayer);
				startVideo(mtvHolder.ttv_video, null, null, mediaPlayer, msg.getFilepath());
			}

		}

		return convertView;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void startVideo(TextureView textureView, final ImageView iv_play, final ImageView iv_msgimg, final MediaPlayer mediaPlayer, final String videoPath) {

		textureView.setVisibility(View.VISIBLE);

		textureView.setSurfaceTextureListener(null);
		// The listener captures this row's player and path. Because views are recycled, every bind
		// replaces the listener, so a surface never starts the previous message's video.
		textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

			/**  
			 *  当SurfaceTexture可用的时候，该方法被调用  
			 */
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				try {
					// The same player may come back from videoMap after an earlier setDataSource.
					// MediaPlayer only accepts a new data source in the idle state, so reset must
					// come first.
					mediaPlayer.reset();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);//设置播放的视频流类型  
					// Playback is muted and looped, so the row acts as a silent preview.
					mediaPlayer.setVolume(0, 0);
					mediaPlayer.setDataSource(videoPath);
					mediaPlayer.setSurface(new Surface(surface));
					mediaPlayer.setLooping(true);//设置循环播放  
					mediaPlayer.prepare();
					mediaPlayer.seekTo(0);
					mediaPlayer.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("play", "是否在播放1");
			}

			/**  
			 *  如果SurfaceTexture的缓冲区大小发生了变化，该方法被回调  
			 */
			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				Log.e("play", "是否在播放2");

			}

			/**  
			 *  如果SurfaceTexture即将被释放，该方法被回调
			 */
			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				Log.e("play", "是否在播放3");
				// Returning false tells TextureView not to release the SurfaceTexture itself.
				return false;
			}

			/**  
			 *  当SurfaceTexture的状态被更新的时候，该方法被回调  
			 */
			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				// iv_msgimg is assumed non-null whenever iv_play is set. doMtype10 passes null for
				// both, so nothing is hidden for video rows.
				if (iv_play != null) {
					iv_play.setVisibility(View.GONE);
					iv_msgimg.setVisibility(View.GONE);
				}

			}
		});
	}

	public Map<String, String> getDiscussionHeadMap() {
		return discussionHeadMap;
	}

	public void setDiscussionHeadMap(Map<String, String> discussionHeadMap) {
		this.discussionHeadMap = discussionHeadMap;
	}

	public Map<String, String> getDiscussionHdurlMap() {
		return discussionHdurlMap;
	}

	public void setDiscussionHdurlMap(Map<String, String> discussionHdurlMap) {
		this.discussionHdurlMap = discussionHdurlMap;
	}

	public Map<String, String> getDiscussionNameMap() {
		return discussionNameMap;
	}

	public void setDiscussionNameMap(Map<String, String> discussionNameMap) {
		this.discussionNameMap = discussionNameMap;
	}

	public List<MsgEntity> getList() {
		return list;
	}

	/**
	 * The adapter keeps this list reference rather than a copy.
	 */
	public void setList(List<MsgEntity> list) {
		this.list = list;
	}

	/**
	 * This friend is used on every bind for the avatar check, name and type, so it must be set
	 * before rows are drawn.
	 */
	public void setEntity(FriendEntity friendEntity) {
		this.friendEntity = friendEntity;
	}

	/**
	 * This must only be called while mPlayer is set, and it affects only mPlayer, not the players
	 * in videoMap.
	 */
	public void releaseMediaPlay() {
		mPlayer.release();
		mPlayer = null;
	}

}
