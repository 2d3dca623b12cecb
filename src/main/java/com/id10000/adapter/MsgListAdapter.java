/*
 * Binds a chat conversation's MsgEntity list into ListView rows for SendMsgActivity. getView sorts
 * each message by its type string into a tip row, a red-packet notice, or an own or incoming
 * bubble, and hands it to one doMtypeN or doFTypeN method. That method inflates or reuses a layout
 * and caches a holder under a tag key of its own, so a recycled row of another kind is never cast
 * to the wrong holder. Voice clips share one MediaPlayer and the voicePosition marker, which
 * RecordPlayClick toggles, while video rows keep one player per message id in videoMap, driven
 * through startVideo and a TextureView. Taps and long presses go to inner listeners that read the
 * adapter's current friendEntity, maps and db when clicked; they build copy, forward, favorite,
 * delete or cancel menus, run the red-packet dialog, play voice, open chats or profiles, and
 * resend failed items. releaseMediaPlay and releaseMediaPlayVideo free the players; after
 * releaseMediaPlay the voice player is null.
 */
package com.id10000.adapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.entity.VoteEntity;
import com.id10000.db.sqlvalue.MsgSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.bitmap.BitmapLoader;
import com.id10000.frame.bitmap.entity.BitmapCallBack;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil.LongPopClickListener;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.jni.callback.LiblksjniCallBack;
import com.id10000.frame.jni.entity.MsgSend;
import com.id10000.frame.ui.CircleProgressBar;
import com.id10000.frame.ui.text.MyTextViewEx;
import com.id10000.frame.xemoji.utils.XemojiUtils;
import com.id10000.http.FileHttp;
import com.id10000.http.FriendHttp;
import com.id10000.http.MsgHttp;
import com.id10000.http.WalletHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseMapActivtiy;
import com.id10000.ui.MyinfoActivity;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.TrendsDetailActivity;
import com.id10000.ui.file.FilePreviewActivity;
import com.id10000.ui.media.VoiceActivity;
import com.id10000.ui.redirect.FriendRedirectActivity;
import com.id10000.ui.viewimage.ImageTouchActivity;
import com.id10000.ui.wallet.RecieveWalletActivity;
import com.id10000.ui.wallet.TransferDetailActivity;
import com.id10000.ui.wallet.entity.WalletInfo;
import com.id10000.ui.wallet.entity.WalletRecord;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Map;

/**
 * Adapter for the chat list in SendMsgActivity. The methods shown build rows for the friend side
 * only: image, location and file messages. Each row type caches its holder under its own tag id.
 *
 * List adapter for the conversation shown in SendMsgActivity. Each doFtypeN method binds one
 * message kind into its own layout and caches a view holder on the row under a per-kind tag id.
 *
 * Adapter for the chat message list in SendMsgActivity. This part binds incoming voice-call,
 * transfer and video rows, and keeps one MediaPlayer per playing video message.
 *
 * Adapter for the chat list in SendMsgActivity. Each message type binds through its own doMtype
 * method and holder, kept under a separate view tag key.
 *
 * Adapter that builds own-message rows of types 7 to 10 for SendMsgActivity. Each row type keeps
 * its own view holder stored under a type-specific tag.
 *
 * Adapter for the message list of SendMsgActivity. It also holds the red-packet dialog logic and
 * the single shared voice player.
 *
 * Adapter for the message list of a SendMsgActivity. Taps on a head open the matching chat or
 * profile, and taps on a failed message resend it through the inner listeners.
 *
 * @Description: 消息聊天Adapter
 */
public class MsgListAdapter extends BaseAdapter {
	/**
	 * Messages in display order, one per row. setList only swaps the reference without notifying,
	 * so the caller has to call notifyDataSetChanged itself; getCount treats a null list as empty.
	 */
	private List<MsgEntity> list;
	/**
	 * Created once from the activity and used by every bind method; all rows are inflated with a
	 * null parent.
	 */
	private LayoutInflater inflater;

	/**
	 * Screen width in pixels from the caller. Together with density it sizes image bubbles through
	 * UIUtil.getTempImageWH and voice bubbles through get5Width.
	 */
	private int widthPixels;

	/** 主要是加载图片 **/
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Position of the voice row currently in progress. -1 matches no row, since list positions
	 * start at 0.
	 *
	 * 播放录音位置
	 *
	 * -1 means no voice message is playing. Otherwise it is the adapter position of the message
	 * being played.
	 */
	private int voicePosition = -1;

	/**
	 * Maps message id to its MediaPlayer so rebinding a "play" row reuses the player. An entry is
	 * stopped, released and removed once the row leaves the "play" state.
	 *
	 * Players for video rows, keyed by message id. Entries are added in doMtype10.
	 */
	private HashMap<Long, MediaPlayer> videoMap = new HashMap<>();
	/**
	 * Owning screen. Besides serving as Context for inflation, resources and startActivity, its
	 * own methods are called here: showSpeakonTip and hideSpeakon around voice playback,
	 * getTop_content for the map title, addHttpHandler for video downloads and openHeadPopWin for
	 * head taps.
	 */
	private SendMsgActivity activity;

	/** 用户的ID **/
	private String uid;
	/**
	 * Base URL read once from the app_url string resource; vote rows append /poll and /vote paths
	 * with query parameters to it.
	 */
	private String app_url;

	/** 缓存用户实体类 **/
	private UserEntity userEntity;

	/** 好友实体类 **/
	private FriendEntity friendEntity;

	/**
	 * The three discussion maps are keyed by the sender uid from msgEntity.getDiscussionUid().
	 * They are read only when friendEntity's type is "4".
	 *
	 * The three discussion maps are keyed by a message's discussion uid and read only in type "4"
	 * conversations.
	 *
	 * These three maps are keyed by a message's discussion uid and hold each member's head image,
	 * display name and head URL.
	 *
	 * These three maps are keyed by fid and are read only when a head listener was built with type
	 * 1.
	 */
	private Map<String, String> discussionHeadMap;
	/**
	 * Head URL per discussion uid. It is read with get(), so a uid missing from the map passes
	 * null to StringUtils.getIsNotUrl.
	 */
	private Map<String, String> discussionHdurlMap;
	/**
	 * Display name per discussion uid. Rows test containsKey and show the raw uid when no name is
	 * stored; updateWalletName also reads it to rename red-packet senders and grabbers.
	 */
	private Map<String, String> discussionNameMap;

	/** 图片适配 **/
	private DisplayImageOptions options;
	/**
	 * Converts dp to pixels. Every fixed size here, such as the 255 by 191 video box and the
	 * dialog paddings, is a dp value multiplied by it and truncated to int.
	 */
	private float density;// 屏幕密度
	/**
	 * Local store used for friend and message lookups in the click listeners, for marking voice
	 * clips heard and for saving red-packet notices. It is also passed on to the resend, delete
	 * and download calls.
	 */
	private FinalDb db;
	/**
	 * The one player shared by all voice rows. RecordPlayClick resets it before each clip, so
	 * starting a clip ends the previous one; releaseMediaPlay sets it to null.
	 */
	private MediaPlayer mPlayer;

	/**
	 * Stores references only. The list and the three discussion maps stay the caller's objects, so
	 * changes the caller makes to them show up on the next bind.
	 */
	public MsgListAdapter(List<MsgEntity> list, SendMsgActivity activity,
			String uid, UserEntity userEntity, FinalDb db,
			DisplayImageOptions options, FriendEntity friendEntity,
			Map<String, String> discussionHeadMap,
			Map<String, String> discussionHdurlMap,
			Map<String, String> discussionNameMap, int widthPixels,
			float density) {
		this.list = list;
		this.activity = activity;
		this.db = db;
		this.uid = uid;
		this.userEntity = userEntity;
		this.options = options;
		this.friendEntity = friendEntity;
		this.inflater = LayoutInflater.from(activity);
		this.discussionHeadMap = discussionHeadMap;
		this.discussionHdurlMap = discussionHdurlMap;
		this.discussionNameMap = discussionNameMap;
		this.widthPixels = widthPixels;
		this.density = density;
		this.app_url = activity.getResources().getString(R.string.app_url);
		// Created up front because RecordPlayClick resets and reuses it without a null check.
		mPlayer = new MediaPlayer();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the ListView asks for no views.
		return list != null ? list.size() : 0;
	}

	@Override
	public MsgEntity getItem(int position) {
		// An index at or past the end yields null rather than an exception; getView then returns
		// null for that row.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, not the message id, so it changes whenever rows are
		// inserted above.
		return position;
	}

	/**
	 * Chooses the row by the message's type string. Negative types are tips or notices. For the
	 * rest, a message is drawn on the own side when srcid equals uid and pcmsg is not "1", and on
	 * the friend side otherwise. Types 1, 3, 4 and 5 also need a filepath or filename; without
	 * one, and for any unlisted type, the passed-in convertView is returned as it came.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup v) {
		MsgEntity msgEntity = getItem(position);
		if (msgEntity == null) {
			return null;
		}
		// An exception thrown while binding is printed, and the method falls through to return
		// convertView, which is whatever was passed in or last assigned here.
		try {
			String srcid = msgEntity.getSrcid();
			String type = msgEntity.getType();
			String filename = msgEntity.getFilename();
			String filepath = msgEntity.getFilepath();
			// Time tips always inflate a fresh layout and store no tag. A tip view is therefore
			// never reused, and other row kinds find no holder under their own key and inflate
			// again.
			if ("-1".equals(msgEntity.getType())) {//时间提示
				convertView = inflater.inflate(R.layout.item_msg_tip, null);
				TipHolder tipHolder = new TipHolder();
				tipHolder.msg_tip = (TextView) convertView
						.findViewById(R.id.msg_tip);
				tipHolder.msg_tip.setText(msgEntity.getContent());
				tipHolder.msg_tip.setBackgroundResource(R.drawable.msg_time_bg);
			} else if ("-2".equals(msgEntity.getType())) {//系统提示
				convertView = inflater.inflate(R.layout.item_msg_tip, null);
				TipHolder tipHolder = new TipHolder();
				tipHolder.msg_tip = (TextView) convertView
						.findViewById(R.id.msg_tip);
				tipHolder.msg_tip.setText(msgEntity.getContent());
				tipHolder.msg_tip
						.setBackgroundResource(R.drawable.msg_notice_bg);
			} else if ("-3".equals(msgEntity.getType())) {//红包提示
				// Red-packet notices have their own layout and keep their holder under
				// tag_wallet_msg_tip.
				return doHbNotice(msgEntity, position, convertView);
			} else if ("-4".equals(msgEntity.getType())) {
				convertView = inflater
						.inflate(R.layout.item_msg_img, null);
				if (list.size() > 1) {
					convertView.setVisibility(View.GONE);
				}
			} else if (uid.equals(srcid)
					&& !"1".equals(msgEntity.getPcmsg())) {
				if ("0".equals(type)) {
					return doMtype0(msgEntity, position, convertView);
				} else if ("1".equals(type) && StringUtils.isNotEmpty(filepath)) {
					return doMtype1(msgEntity, convertView, position);
				} else if ("3".equals(type) && StringUtils.isNotEmpty(filename)) {
					return doMtype3(msgEntity, convertView);
				} else if ("4".equals(type) && StringUtils.isNotEmpty(filepath)) {
					return doMtype4(msgEntity, convertView);
				} else if ("5".equals(type) && StringUtils.isNotEmpty(filepath)) {
					return doMtype5(msgEntity, position, convertView);
				} else if ("6".equals(type)) {
					return doMtype6(msgEntity, position, convertView);
				} else if ("7".equals(type)) {
					return doMtype7(msgEntity, position, convertView);
				} else if ("8".equals(type)) {
					return doMtype8(msgEntity, position, convertView);
				} else if ("9".equals(type)) {
					return doMtype9(msgEntity, position, convertView);
				} else if ("10".equals(type)) {
					return doMtype10(msgEntity, convertView, position);
				}
			} else {
				// Friend-side dispatch mirrors the own side type for type, with the same path and
				// name checks.
				if ("0".equals(msgEntity.getType())) {
					return doFType0(msgEntity, position, convertView);
				} else if ("1".equals(type) && StringUtils.isNotEmpty(filepath)) {
					return doFType1(msgEntity, convertView, position);
				} else if ("3".equals(type) && StringUtils.isNotEmpty(filename)) {
					return doFType3(msgEntity, convertView);
				} else if ("4".equals(type) && StringUtils.isNotEmpty(filepath)) {
					return doFtype4(msgEntity, convertView);
				} else if ("5".equals(type) && StringUtils.isNotEmpty(filepath)) {
					return doFtype5(msgEntity, position, convertView);
				} else if ("6".equals(type)) {
					return doFtype6(msgEntity, position, convertView);
				} else if ("7".equals(type)) {
					return doFtype7(msgEntity, position, convertView);
				} else if ("8".equals(type)) {
					return doFType8(msgEntity, position, convertView);
				} else if ("9".equals(type)) {
					return doFtype9(msgEntity, position, convertView);
				} else if ("10".equals(type)) {
					return doFType10(msgEntity, convertView, position);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for tips, the placeholder, and any message no branch took.
		return convertView;
	}

	/**
	 * Builds the red-packet notice row. The content text is shown with the name held in phototype
	 * coloured, and filemd5 picks the style: "4" gives the second background, and other values
	 * highlight the first "红包" instead. Empty content hides the row and returns before any click
	 * is wired. A tap opens RecieveWalletActivity for the packet id kept in voteid.
	 */
	private View doHbNotice(MsgEntity msgEntity, int position, View convertView) {
		WalletTipHolder tipHolder;
		// A recycled view is reused only when it already carries a WalletTipHolder under this key;
		// any other view is replaced by a fresh inflation.
		if (convertView == null || convertView.getTag(R.id.tag_wallet_msg_tip) == null) {
			convertView = inflater.inflate(R.layout.item_wallet_msg_tip, null);
			tipHolder = new WalletTipHolder();
			tipHolder.msg_tip = (TextView) convertView.findViewById(R.id.msg_tip);
			convertView.setTag(R.id.tag_wallet_msg_tip, tipHolder);
		} else {
			tipHolder = (WalletTipHolder) convertView.getTag(R.id.tag_wallet_msg_tip);
		}
		// These notices reuse message fields: content is the text, phototype the name to colour,
		// and filemd5 the style flag. WalletClickListener.success fills phototype and voteid the
		// same way when it saves a notice.
		String s = msgEntity.getContent();
		String name = msgEntity.getPhototype();
		String lucker = msgEntity.getFilemd5();
		
		if(StringUtils.isNotEmpty(s)) {
			// a recycled row may have been hidden for an empty tip
			convertView.setVisibility(View.VISIBLE);
			SpannableString sp = new SpannableString(s);
			if(StringUtils.isNotEmpty(name)) {
				// Only the first occurrence is coloured. For s = "你领取了AB发的 红包" and name "AB",
				// indexOf gives 4 and the span covers indices 4 up to 6.
				int i = s.indexOf(name);
				if(i != -1) {
					sp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.wallet_text18)), i, i + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			// Style "4" uses padding of 20, 15, 15 and 3 dp (left, top, right, bottom) and leaves
			// "红包" uncoloured; all other values use 15, 3, 15 and 3 dp.
			if(StringUtils.isNotEmpty(lucker) && "4".equals(lucker)) {
				tipHolder.msg_tip.setBackgroundResource(R.drawable.wallet_msg_tip_bg2_btn);
				tipHolder.msg_tip.setPadding((int)(20 * density), (int)(15 * density), (int)(15 * density), (int)(3 * density));
			} else {
				tipHolder.msg_tip.setBackgroundResource(R.drawable.wallet_msg_tip_bg_btn);
				tipHolder.msg_tip.setPadding((int)(15 * density), (int)(3 * density), (int)(15 * density), (int)(3 * density));
				// In the text WalletClickListener.success saves, "红包" comes last, so unless the
				// name itself contains it, this span colours the final two characters.
				int i = s.indexOf("红包");
				if(i != -1) {
					sp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.wallet_text19)), i, i + "红包".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			tipHolder.msg_tip.setText(sp);
		} else {
			// An empty tip collapses the row, and the method returns before wiring a click.
			convertView.setVisibility(View.GONE);
			return convertView;
		}
		// Copied into a final local because the anonymous listener below can only read final or
		// effectively final locals.
		final int hbid = msgEntity.getVoteid();
		tipHolder.msg_tip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				WalletInfo info = new WalletInfo();
				info.hbid = hbid;
				Intent intent = new Intent();
				intent.setClass(activity, RecieveWalletActivity.class);
				intent.putExtra("fid", friendEntity.getFid());
				intent.putExtra("ftype", friendEntity.getType());
				intent.putExtra("info", info);
				// 0x10 is 16, the same request code WalletClickListener uses to open this screen.
				activity.startActivityForResult(intent, 0x10);
			}
		});
		
		return convertView;
	}

	/**
	 * Binds an incoming text bubble. In group conversations (friend type "4") head and name come
	 * from the discussion maps for the sender uid. A conversation whose fid is the current uid
	 * shows the pc_on icon with no head click, and any other chat uses friendEntity's head and
	 * hides the name. The text shows the prepared spannable when the message has one, with
	 * MyTextViewEx animation started, or the plain content with animation stopped.
	 */
	private View doFType0(MsgEntity msgEntity, int position, View convertView) {
		MsgFriendTVHolder fTVHolder;
		if (convertView == null || convertView.getTag(R.id.tag_msg_friend_tv) == null) {
			convertView = inflater.inflate(R.layout.item_msg_friend_tv, null);
			fTVHolder = new MsgFriendTVHolder();
			fTVHolder.msg_time = (TextView) convertView
					.findViewById(R.id.msg_time);
			fTVHolder.friend_head = (ImageView) convertView
					.findViewById(R.id.friend_head);
			fTVHolder.msg_friend_name = (TextView) convertView
					.findViewById(R.id.msg_friend_name);
			fTVHolder.msg_friend = (MyTextViewEx) convertView
					.findViewById(R.id.msg_friend);
			convertView.setTag(R.id.tag_msg_friend_tv, fTVHolder);
		} else {
			fTVHolder = (MsgFriendTVHolder) convertView
					.getTag(R.id.tag_msg_friend_tv);
		}
		// A message without a time string collapses the time label, so a recycled row never keeps
		// an older timestamp.
		if (StringUtils.isNotEmpty(msgEntity.getTime())) {
			fTVHolder.msg_time.setVisibility(View.VISIBLE);
			fTVHolder.msg_time.setText(msgEntity.getTime());
		} else {
			fTVHolder.msg_time.setVisibility(View.GONE);
		}
		if ("4".equals(friendEntity.getType())
				&& StringUtils.isNotEmpty(msgEntity.getDiscussionUid())) {
			fTVHolder.msg_friend_name.setVisibility(View.VISIBLE);
			StringUtils.getIsNotUrl(
					discussionHdurlMap.get(msgEntity.getDiscussionUid()),
					discussionHeadMap.get(msgEntity.getDiscussionUid()),
					fTVHolder.friend_head, options, imageLoader);
			// A sender equal to the conversation fid gets no head click, which also clears the
			// listener left by a recycled row.
			if (!msgEntity.getDiscussionUid().equals(friendEntity.getFid())) {
				fTVHolder.friend_head
						.setOnClickListener(new MsgHeadClickListener(msgEntity
								.getDiscussionUid(), 1));
			} else {
				fTVHolder.friend_head.setOnClickListener(null);
			}
			// Falls back to the raw uid when the discussion has no display name for it.
			if (discussionNameMap.containsKey(msgEntity.getDiscussionUid())) {
				fTVHolder.msg_friend_name.setText(discussionNameMap
						.get(msgEntity.getDiscussionUid()));
			} else {
				fTVHolder.msg_friend_name.setText(msgEntity.getDiscussionUid());
			}
		} else {
			if (StringUtils.getUid().equals(friendEntity.getFid())) {
				fTVHolder.friend_head.setImageResource(R.drawable.pc_on);
				fTVHolder.friend_head.setOnClickListener(null);
			} else {
				fTVHolder.msg_friend_name.setVisibility(View.GONE);
				StringUtils.getIsNotUrl(friendEntity.getHdurl(),
						friendEntity.getHeader(), fTVHolder.friend_head,
						options, imageLoader);
				fTVHolder
						.friend_head
						.setOnClickListener(new MsgHeadClickListener(
								friendEntity.getFid(), 2));
			}
		}
		String content = msgEntity.getContent();
		if (StringUtils.isNotEmpty(content)) {
			// Short texts are centred in the bubble: "hello" (5 chars) gets CENTER, while a
			// 12-char sentence gets only CENTER_VERTICAL.
			if (content.length() < 10) {
				fTVHolder.msg_friend.setGravity(Gravity.CENTER);
			} else {
				fTVHolder.msg_friend.setGravity(Gravity.CENTER_VERTICAL);
			}
			// When a spannable is present it is shown and start() runs; otherwise stop() runs
			// before the plain text is set, so a recycled bubble that was animating stops.
			SpannableString contentSpan = msgEntity.getSpannableContent();
			if( contentSpan != null) {
				fTVHolder.msg_friend.setText(contentSpan);
				fTVHolder.msg_friend.start();
			} else {
				fTVHolder.msg_friend.stop();
				fTVHolder.msg_friend.setText(content);
			}
		}
		// Type 1 passes the bubble, so the listener captures its current text for copying and
		// forwarding; a new listener is built on every bind.
		fTVHolder.msg_friend.setOnLongClickListener(new MsgLongClickListener(1,
				fTVHolder.msg_friend, msgEntity));
		return convertView;
	}

	/**
	 * Binds an incoming image bubble. The head and name logic matches doFType0, and loadImageFT
	 * sizes the picture, loads it and wires the taps.
	 */
	private View doFType1(MsgEntity msgEntity, View convertView, int position) {
		MsgFriendIVHolder fIVHolder;
		if (convertView == null || convertView.getTag(R.id.tag_msg_friend_iv) == null) {
			convertView = inflater.inflate(R.layout.item_msg_friend_iv, null);
			fIVHolder = new MsgFriendIVHolder();
			fIVHolder.msg_time = (TextView) convertView
					.findViewById(R.id.msg_time);
			fIVHolder.friend_head = (ImageView) convertView
					.findViewById(R.id.friend_head);
			fIVHolder.msg_friend_name = (TextView) convertView
					.findViewById(R.id.msg_friend_name);
			fIVHolder.msg_friend_imgLy = (ImageView) convertView
					.findViewById(R.id.msg_friend_imgLy);
			fIVHolder.msg_friend_img = (ImageView) convertView
					.findViewById(R.id.msg_friend_img);
			fIVHolder.msg_friend__progress = (ProgressBar) convertView
					.findViewById(R.id.msg_friend__progress);
			fIVHolder.msg_friend_gif_progress = (ProgressBar) convertView.findViewById(R.id.msg_friend_gif_progress);
			convertView.setTag(R.id.tag_msg_friend_iv, fIVHolder);
		} else {
			fIVHolder = (MsgFriendIVHolder) convertView
					.getTag(R.id.tag_msg_friend_iv);
		}
		if (StringUtils.isNotEmpty(msgEntity.getTime())) {
			fIVHolder.msg_time.setVisibility(View.VISIBLE);
			fIVHolder.msg_time.setText(msgEntity.getTime());
		} else {
			fIVHolder.msg_time.setVisibility(View.GONE);
		}
		if ("4".equals(friendEntity.getType())
				&& StringUtils.isNotEmpty(msgEntity.getDiscussionUid())) {
			fIVHolder.msg_friend_name.setVisibility(View.VISIBLE);
			StringUtils.getIsNotUrl(
					discussionHdurlMap.get(msgEntity.getDiscussionUid()),
					discussionHeadMap.get(msgEntity.getDiscussionUid()),
					fIVHolder.friend_head, options, imageLoader);
			if (discussionNameMap.containsKey(msgEntity.getDiscussionUid())) {
				fIVHolder.msg_friend_name.setText(discussionNameMap
						.get(msgEntity.getDiscussionUid()));
			} else {
				fIVHolder.msg_friend_name.setText(msgEntity.getDiscussionUid());
			}
			if (!msgEntity.getDiscussionUid().equals(friendEntity.getFid())) {
				fIVHolder.friend_head.setOnClickListener(new MsgHeadClickListener(
						msgEntity.getDiscussionUid(), 1));
			} else {
				fIVHolder.friend_head.setOnClickListener(null);
			}
		} else {
			if(StringUtils.getUid().equals(friendEntity.getFid())) {
				fIVHolder.friend_head.setImageResource(R.drawable.pc_on);
				fIVHolder.friend_head.setOnClickListener(null);
			} else {
				fIVHolder.msg_friend_name.setVisibility(View.GONE);
				StringUtils.getIsNotUrl(friendEntity.getHdurl(),
						friendEntity.getHeader(), fIVHolder.friend_head, options,
						imageLoader);
				fIVHolder
						.friend_head
						.setOnClickListener(new MsgHeadClickListener(
								friendEntity.getFid(), 2));
			}
		}
		loadImageFT(msgEntity, fIVHolder, position);
		return convertView;
	}

	/**
	 * Holders are static so they keep no reference to the adapter or activity.
	 *
	 * 他人图片
	 */
	private static class MsgFriendIVHolder {
		private TextView msg_friend_name;//群名称
		private TextView msg_time;//时间
		private ImageView friend_head;//头像
		private ImageView msg_friend_imgLy;
		private ImageView msg_friend_img;//图片
		private ProgressBar msg_friend__progress;
		private ProgressBar msg_friend_gif_progress;
	}

	/**
	 * 他人文本
	 */
	private static class MsgFriendTVHolder {
		private TextView msg_friend_name;//群名称
		private TextView msg_time;//时间
		private ImageView friend_head;//头像
		/**
		 * MyTextViewEx rather than a plain TextView, because binding calls its start and stop
		 * animation methods.
		 */
		private MyTextViewEx msg_friend;// 文本
	}

	/**
	 * 红包提示
	 */
	private static class WalletTipHolder {
		private TextView msg_tip;//提示
	}

	/**
	 * 提示
	 */
	private static class TipHolder {
		/**
		 * Filled for each tip row but never stored as a tag, so it lives only for one getView
		 * call.
		 */
		private TextView msg_tip;//提示
	}

	/**
	 * 他人的位置
	 */
	private static class MsgFriendAddHolder {
		private TextView msg_time;
		private ImageView  friend_head;
		private TextView msg_friend_name;
		/**
		 * msg_friend_addressLy is the map image that takes taps and long presses; the address text
		 * below it hides for an empty or placeholder address.
		 */
		private ImageView msg_friend_addressLy;
		private TextView msg_friend_address_text;
	}

    /**
     * - 文件消息
     *
     * 他人发送文件
     */
    private static class MsgFriendFileHolder {
        private ImageView friend_head;
        private ImageView iv_filetype;
        private TextView msg_friend_name;
        private TextView msg_time;
        private TextView tv_filename;
        private TextView tv_filestate;
        private TextView tv_filesize;
        /**
         * The friend file layout is read with own-side ids such as msg_self_imgLy and
         * msg_myself__progress2, and these fields keep those names.
         */
        private LinearLayout msg_self_imgLy;
        private ProgressBar  msg_myself__progress2;
    }

	/**
	 * Sizes, loads and wires one incoming image. Two callbacks share the row's holder: gifCallBack
	 * drives the gif progress bar and bitmapCallBack the still one. On success each sets a
	 * long-press menu of type 2, on failure type 3, which in a group chat means no menu at all for
	 * another member's image. A tap opens ImageTouchActivity with the path and the stored
	 * dimensions.
	 */
	public void loadImageFT(MsgEntity msgEntity,
			MsgFriendIVHolder fIVHolder,int position) {
		BitmapCallBack gifCallBack = new BitmapCallBack() {
			@Override
			public void onSuccess(String path) {
				fIVHolder.msg_friend_gif_progress.setVisibility(View.GONE);
				fIVHolder.msg_friend_imgLy.setOnLongClickListener(new MsgLongClickListener(
						2, null, msgEntity));
			}

			@Override
			public void onProgress(String path, long current, long total) {
				// Shows the bar on the first progress report; later reports find it visible and
				// skip the call.
				if (fIVHolder.msg_friend_gif_progress.getVisibility() != View.VISIBLE)
					fIVHolder.msg_friend_gif_progress
							.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFail(String path) {
				fIVHolder.msg_friend_gif_progress.setVisibility(View.GONE);
				fIVHolder.msg_friend_imgLy.setOnLongClickListener(new MsgLongClickListener(
						3, null, msgEntity));
			}
		};
		BitmapCallBack bitmapCallBack = new BitmapCallBack() {
			@Override
			public void onSuccess(String path) {
				fIVHolder.msg_friend__progress.setVisibility(View.GONE);
				fIVHolder.msg_friend_imgLy.setOnLongClickListener(new MsgLongClickListener(
						2, null, msgEntity));
			}

			@Override
			public void onProgress(String path, long current, long total) {
				if (fIVHolder.msg_friend__progress.getVisibility() != View.VISIBLE)
					fIVHolder.msg_friend__progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFail(String path) {
				fIVHolder.msg_friend__progress.setVisibility(View.GONE);
				fIVHolder.msg_friend_imgLy.setOnLongClickListener(new MsgLongClickListener(
						3, null, msgEntity));
			}
		};
		String filepath = msgEntity.getFilepath();
		// Both branches compute the same size from the stored width and height; gifs only lose the
		// bubble background so the animation is drawn without the frame.
		int[] wh =null;
		if (StringUtils.isNotEmpty(filepath) && filepath.endsWith(".gif")) {
			fIVHolder.msg_friend_imgLy.setBackgroundResource(0);
			wh = UIUtil.getTempImageWH(msgEntity.getImaWidth(),msgEntity.getImaHeght(),widthPixels,density); 
		} else {
			fIVHolder.msg_friend_imgLy.setBackgroundResource(R.drawable.msg_friend_bg_top_btn);
			wh = UIUtil.getTempImageWH(msgEntity.getImaWidth(),msgEntity.getImaHeght(),widthPixels,density);

		}
		// Edits the picture view's existing LayoutParams object to the computed width and height.
		ViewGroup.LayoutParams params = fIVHolder.msg_friend_img.getLayoutParams();
		params.width = wh[0];
		params.height = wh[1];
		String[] urls = UIUtil.getTempImageUrl(filepath, wh[0], wh[1]);

		// filepath is non-null here because getView routes type 1 only with a non-empty path.
		if (filepath.endsWith(".gif")) {
			boolean canDowloadGif = false;
			String size = msgEntity.getFilesize();
			// Gifs that XemojiUtils recognises always download. Others depend on nettype and the
			// numeric filesize: with nettype 1 or 4 the limit is 500 KB (512000 bytes), otherwise
			// 68 KB (69632 bytes). A 300000-byte gif downloads under nettype 1 but not under
			// nettype 2, and a non-numeric size never downloads automatically.
			if (XemojiUtils.hasMonekey(filepath)) {
				canDowloadGif = true;
			}
			// 其他 gif 按网络类型限制自动下载的大小
			else {

				if (PhoneApplication.getInstance().nettype == 1
						|| PhoneApplication.getInstance().nettype == 4) {
					if (StringUtils.isNumeric(size)) {
						if (Long.parseLong(size) < 500 * 1024) {
							canDowloadGif = true;
						}
					}
				} else {
					if (StringUtils.isNumeric(size)) {
						if (Long.parseLong(size) < 68 * 1024) {
							canDowloadGif = true;
						}
					}
				}
			}
			BitmapLoader.getInstance().displayGifDrawable(fIVHolder.msg_friend_img, position,filepath, urls[0], urls[1], 
					R.drawable.image_gif_load, R.drawable.image_gif_fail, true, true, canDowloadGif, gifCallBack, bitmapCallBack);

		} else {
			// Still images report through bitmapCallBack only.
			BitmapLoader.getInstance().displayHttpBitmap(fIVHolder.msg_friend_img, position, urls[0], urls[1], R.drawable.img_load, R.drawable.img_fail, true,bitmapCallBack);
		}
		fIVHolder.msg_friend_imgLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, ImageTouchActivity.class);
				intent.putExtra("fid", friendEntity.getFid());
				intent.putExtra("ftype", friendEntity.getType());
				intent.putExtra("filepath", msgEntity.getFilepath());
				intent.putExtra("imageW", msgEntity.getImaWidth());
				intent.putExtra("imageH", msgEntity.getImaHeght());
				// Request code 15 equals the 0x000f that loadImageMT uses for own images.
				activity.startActivityForResult(intent, 15);
			}
		});
	}

    //- 地址信息
    private View doFType3(final MsgEntity msgEntity, View convertView ) {
		MsgFriendAddHolder faddHolder = null;
		final String filename = msgEntity.getFilename();
		if (convertView == null || convertView.getTag(R.id.tag_msg_friend_add) == null) {
			convertView = inflater.inflate(R.layout.item_msg_friend_add, null);
			faddHolder = new MsgFriendAddHolder();
			faddHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
			faddHolder.friend_head = (ImageView) convertView.findViewById(R.id.friend_head);
			faddHolder.msg_friend_name = (TextView) convertView.findViewById(R.id.msg_friend_name);
			faddHolder.msg_friend_addressLy = (ImageView) convertView.findViewById(R.id.msg_friend_addressLy);
			faddHolder.msg_friend_address_text =  (TextView) convertView.findViewById(R.id.msg_friend_address_text);
			convertView.setTag(R.id.tag_msg_friend_add, faddHolder);
		} else {
			faddHolder = (MsgFriendAddHolder) convertView.getTag(R.id.tag_msg_friend_add);
		}

		if (StringUtils.isNotEmpty(msgEntity.getTime())) {
			faddHolder.msg_time.setVisibility(View.VISIBLE);
			faddHolder.msg_time.setText(msgEntity.getTime());
		} else {
			faddHolder.msg_time.setVisibility(View.GONE);
		}
		if("4".equals(friendEntity.getType()) && StringUtils.isNotEmpty(msgEntity.getDiscussionUid())){
			faddHolder.msg_friend_name.setVisibility(View.VISIBLE);
			StringUtils.getIsNotUrl(discussionHdurlMap.get(msgEntity.getDiscussionUid()),
					discussionHeadMap.get(msgEntity.getDiscussionUid()), faddHolder.friend_head,options,imageLoader);
			if(discussionNameMap.containsKey(msgEntity.getDiscussionUid())){
				faddHolder.msg_friend_name.setText(discussionNameMap.get(msgEntity.getDiscussionUid()));
			}else{
				faddHolder.msg_friend_name.setText(msgEntity.getDiscussionUid());
			}
			if(!msgEntity.getDiscussionUid().equals(friendEntity.getFid())){
				faddHolder.friend_head.setOnClickListener(new MsgHeadClickListener(msgEntity.getDiscussionUid(),1));
			}else{
				faddHolder.friend_head.setOnClickListener(null);
			}
		}else{
			if(StringUtils.getUid().equals(friendEntity.getFid())){
				faddHolder.friend_head.setImageResource(R.drawable.pc_on);
				faddHolder.friend_head.setOnClickListener(null);
			}else{
				faddHolder.msg_friend_name.setVisibility(View.GONE);
				StringUtils.getIsNotUrl(friendEntity.getHdurl(), friendEntity.getHeader(), faddHolder.friend_head,options,imageLoader);
				faddHolder.friend_head.setOnClickListener(new MsgHeadClickListener(friendEntity.getFid(),2));
			}
		}
		final String address = msgEntity.getContent();
		// Content equal to the fixed placeholder "位置信息", like empty content, hides the address
		// line.
		if (StringUtils.isNotEmpty(address) && !"位置信息".equalsIgnoreCase(address)) {
			faddHolder.msg_friend_address_text.setVisibility(View.VISIBLE);
			faddHolder.msg_friend_address_text.setText(address);
		} else {
			faddHolder.msg_friend_address_text.setVisibility(View.GONE);
		}
		faddHolder.msg_friend_addressLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent();
				intent2.setClass(activity, BaseMapActivtiy.class);
				intent2.putExtra("leftText", activity.getTop_content().getText().toString());
				intent2.putExtra("viewData", filename);
				intent2.putExtra("address", address);
	            activity.startActivity(intent2);
			}
		});
		// Only rows with a positive local id get the long-press menu; the others clear any
		// listener left from a recycled row.
		if (msgEntity.getId() > 0) {
			faddHolder.msg_friend_addressLy.setOnLongClickListener(new MsgLongClickListener(3,null, msgEntity));
		} else {
			faddHolder.msg_friend_addressLy.setOnLongClickListener(null);
		}
		return convertView;
	}

    //- 文件信息
    private View doFtype4(final MsgEntity msgEntity, View convertView ) {
    	MsgFriendFileHolder friendFileHolder = null;
		// The holder is stored under the layout id item_msg_friend_file rather than a tag_ id; any
		// resource id works as a key as long as no other row kind uses it.
		if (convertView == null || convertView.getTag(R.id.item_msg_friend_file) == null) {
			convertView = inflater.inflate(R.layout.item_msg_friend_file, null);
			friendFileHolder = new MsgFriendFileHolder();
			friendFileHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
			friendFileHolder.friend_head = (ImageView) convertView.findViewById(R.id.friend_head);
			friendFileHolder.msg_self_imgLy = (LinearLayout) convertView.findViewById(R.id.msg_self_imgLy);
			friendFileHolder.msg_myself__progress2 = (ProgressBar) convertView.findViewById(R.id.msg_myself__progress2);
			friendFileHolder.msg_friend_name = (TextView) convertView.findViewById(R.id.msg_friend_name);
			friendFileHolder.iv_filetype = (ImageView) convertView.findViewById(R.id.iv_filetype);
			friendFileHolder.tv_filename = (TextView) convertView.findViewById(R.id.tv_filename);
			friendFileHolder.tv_filesize = (TextView) convertView.findViewById(R.id.tv_filesize);
			friendFileHolder.tv_filestate = (TextView) convertView.findViewById(R.id.tv_filestate);
			
			convertView.setTag(R.id.item_msg_friend_file, friendFileHolder);
		} else {
			friendFileHolder = (MsgFriendFileHolder) convertView.getTag(R.id.item_msg_friend_file);
		}

		if (StringUtils.isNotEmpty(msgEntity.getTime())) {
			friendFileHolder.msg_time.setVisibility(View.VISIBLE);
			friendFileHolder.msg_time.setText(msgEntity.getTime());
		} else {
			friendFileHolder.msg_time.setVisibility(View.GONE);
		}

		friendFileHolder.friend_head.setOnClickListener(new ResendMsgListener("4",msgEntity.getId()));

		if("4".equals(friendEntity.getType()) && StringUtils.isNotEmpty(msgEntity.getDiscussionUid())){
			friendFileHolder.msg_friend_name.setVisibility(View.VISIBLE);
			StringUtils.getIsNotUrl(discussionHdurlMap.get(msgEntity.getDiscussionUid()),
					discussionHeadMap.get(msgEntity.getDiscussionUid()), friendFileHolder.friend_head,options,imageLoader);
			if(discussionNameMap.containsKey(msgEntity.getDiscussionUid())){
				friendFileHolder.msg_friend_name.setText(discussionNameMap.get(msgEntity.getDiscussionUid()));
			}else{
				friendFileHolder.msg_friend_name.setText(msgEntity.getDiscussionUid());
			}
			if(!msgEntity.getDiscussionUid().equals(friendEntity.getFid())){
				friendFileHolder.friend_head.setOnClickListener(new MsgHeadClickListener(msgEntity.getDiscussionUid(),1));
			}else{
				friendFileHolder.friend_head.setOnClickListener(null);
			}
		}else{
			if(StringUtils.getUid().equals(friendEntity.getFid())){
				friendFileHolder.friend_head.setImageResource(R.drawable.pc_on);
				friendFileHolder.friend_head.setOnClickListener(null);
			}else{
				friendFileHolder.msg_friend_name.setVisibility(View.GONE);
				StringUtils.getIsNotUrl(friendEntity.getHdurl(), friendEntity.getHeader(), friendFileHolder.friend_head,options,imageLoader);
				friendFileHolder.friend_head.setOnClickListener(new MsgHeadClickListener(friendEntity.getFid(),2));
			}
		}
		
		// Sets the state label. "true" and "ok" also push the bar to 110 and hide it; every other
		// value, and none, reads as not downloaded.
		String success = msgEntity.getSuccess();
		if (StringUtils.isNotEmpty(success)) {
			if ("true".equals(success) || "ok".equals(success)) {
				friendFileHolder.msg_myself__progress2.setProgress(110);
				friendFileHolder.msg_myself__progress2.setVisibility(View.GONE);
				friendFileHolder.tv_filestate.setText(R.string.download_success);
			} else {
				friendFileHolder.tv_filestate.setText(R.string.not_download);
			}
		} else {
			friendFileHolder.tv_filestate.setText(R.string.not_download);
		}
		// Runs after the label, so a "load" row shows the not-downloaded label with the bar at
		// uploadprocess: "load" with 45 shows the bar at 45. At 120 or more, or in any other
		// state, the bar is hidden.
		if ("load".equals(success) && msgEntity.getUploadprocess() < 120) {
			friendFileHolder.msg_myself__progress2.setVisibility(View.VISIBLE);
			friendFileHolder.msg_myself__progress2.setProgress(msgEntity.getUploadprocess());
		} else {
			friendFileHolder.msg_myself__progress2.setVisibility(View.GONE);
		}
		// Size text is set only for a numeric filesize, and cleared otherwise.
		if (msgEntity.getFilesize() != null && StringUtils.isNumeric(msgEntity.getFilesize())) {
			// Long.valueOf reads the digits isNumeric accepted, and formatFileSize renders that
			// byte count.
			friendFileHolder.tv_filesize.setText(FileUtils.formatFileSize(Long.valueOf(msgEntity.getFilesize())));
		} else {
			friendFileHolder.tv_filesize.setText("");
		}
		friendFileHolder.tv_filename.setText(msgEntity.getFilename());
		FileUtils.getFileType(friendFileHolder.iv_filetype, msgEntity.getFilename());
		friendFileHolder.msg_self_imgLy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(activity, FilePreviewActivity.class);
				intent.putExtra("leftText", R.string.talk);
				intent.putExtra("id", msgEntity.getId());
				intent.putExtra("filesize", msgEntity.getFilesize());
				intent.putExtra("filename", msgEntity.getFilename());
				intent.putExtra("filepath", msgEntity.getFilepath());
				intent.putExtra("type", 0);
				activity.startActivity(intent);
			}
		});
		// The long press here is always type 2, whatever the id.
		friendFileHolder.msg_self_imgLy.setOnLongClickListener(new MsgLongClickListener(2, null, msgEntity));
		return convertView;
	}

    /**
     * Views of an incoming voice clip: msg_friend is the tappable bubble whose width follows the
     * clip length, msg_friend_iv and msg_friend_pg swap while it plays, and sendUnview is the
     * marker shown while success is "no".
     */
    private static class MsgFriendWavHolder {
        private TextView msg_time;
        private ImageView friend_head;
        private TextView msg_friend_name;
        private LinearLayout msg_friend;
        private ProgressBar msg_friend_pg;
        private ImageView msg_friend_iv;
        private TextView msg_friend_time;
        private ImageView sendUnview;
    }

    /**
     * Cached child views of a vote message row. It holds both the large vote card and the compact
     * vote row, and only one of them is visible at a time.
     *
     * 他人投票
     */
    private static class MsgFriendVotHolder {
        private TextView msg_time;
        private ImageView friend_head;
        private TextView msg_friend_name;
        /**
         * filetype "1" shows vote_create; any other value shows vote_item.
         */
        private LinearLayout vote_create;
        private LinearLayout vote_item;
        private TextView vote_create_title;//title
        private TextView vote_title;
        private ImageView vote_create_icon;//icon_vote2
        private ImageView vote_icon;//icon_vote1
        private TextView vote_create_item1;
        private TextView vote_create_item2;
        private TextView vote_create_item3;
    }

    /**
     * Cached child views of a wallet message row.
     *
     * 他人发红包
     */
    private static class MsgFriendWalletHolder {
        private TextView msg_time;
        private ImageView friend_head;
        private TextView msg_friend_name;
        private TextView wallet_tv;
        /**
         * wallet_ly carries both the WalletClickListener and the long-press menu; wallet_tv shows
         * the message's target text.
         */
        private LinearLayout wallet_ly;
    }

    /*语音消息*/
    private View doFtype5(final MsgEntity msgEntity, final int position, View convertView) {
        MsgFriendWavHolder msgFriendHolder = null;
        if (convertView != null && convertView.getTag(R.id.tag_msg_friend_wav) != null) {
            msgFriendHolder = (MsgFriendWavHolder) convertView.getTag(R.id.tag_msg_friend_wav);
        } else {
            convertView = inflater.inflate(R.layout.item_msg_friend_wav, null);
            msgFriendHolder = new MsgFriendWavHolder();
            msgFriendHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
            msgFriendHolder.friend_head = (ImageView) convertView.findViewById(R.id.friend_head);
            msgFriendHolder.msg_friend_name = (TextView) convertView.findViewById(R.id.msg_friend_name);
            msgFriendHolder.msg_friend = (LinearLayout) convertView.findViewById(R.id.msg_friend);
            msgFriendHolder.msg_friend_pg = (ProgressBar) convertView.findViewById(R.id.msg_friend_pg);
            msgFriendHolder.msg_friend_iv = (ImageView) convertView.findViewById(R.id.msg_friend_iv);
            msgFriendHolder.msg_friend_time = (TextView) convertView.findViewById(R.id.msg_friend_time);
            msgFriendHolder.sendUnview = (ImageView) convertView.findViewById(R.id.sendUnview);
            convertView.setTag(R.id.tag_msg_friend_wav, msgFriendHolder);
        }
        // Copied to a final local so the anonymous click listener below can reach it.
        final MsgFriendWavHolder wavHolder = msgFriendHolder;
        if (StringUtils.isNotEmpty(msgEntity.getTime())) {
            wavHolder.msg_time.setVisibility(View.VISIBLE);
            wavHolder.msg_time.setText(msgEntity.getTime());
        } else {
            wavHolder.msg_time.setVisibility(View.GONE);
        }
        /*************布局_对方中间头像*************/
        if ("4".equals(friendEntity.getType()) && StringUtils.isNotEmpty(msgEntity.getDiscussionUid())) {
            wavHolder.msg_friend_name.setVisibility(View.VISIBLE);
            StringUtils.getIsNotUrl(discussionHdurlMap.get(msgEntity.getDiscussionUid()),
                    discussionHeadMap.get(msgEntity.getDiscussionUid()), wavHolder.friend_head, options,
                    imageLoader);
            if (!msgEntity.getDiscussionUid().equals(friendEntity.getFid())) {
                wavHolder.friend_head.setOnClickListener(new MsgHeadClickListener(msgEntity.getDiscussionUid(), 1));
            } else {
                wavHolder.friend_head.setOnClickListener(null);
            }
            if (discussionNameMap.containsKey(msgEntity.getDiscussionUid())) {
                wavHolder.msg_friend_name.setText(discussionNameMap
                        .get(msgEntity.getDiscussionUid()));
            } else {
                wavHolder.msg_friend_name.setText(msgEntity.getDiscussionUid());
            }
        } else if (StringUtils.getUid().equals(friendEntity.getFid())) {
            wavHolder.friend_head.setImageResource(R.drawable.pc_on);
            wavHolder.friend_head.setOnClickListener(null);
        } else {
            wavHolder.msg_friend_name.setVisibility(View.GONE);
            StringUtils.getIsNotUrl(friendEntity.getHdurl(), friendEntity.getHeader(), wavHolder.friend_head,
                    options, imageLoader);
            wavHolder.friend_head.setOnClickListener(new MsgHeadClickListener(friendEntity.getFid(), 2));
        }
        /*************布局_中间语音区域*************/
        if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
            if (StringUtils.isNotEmpty(msgEntity.getSuccess())
                    && "no".equals(msgEntity.getSuccess())) {
                wavHolder.sendUnview.setVisibility(View.VISIBLE);
            } else {
                wavHolder.sendUnview.setVisibility(View.INVISIBLE);
            }
            // voicePosition is the only record of which clip plays. RecordPlayClick sets it and
            // calls notifyDataSetChanged, which rebinds this row to swap icon and spinner.
            if (voicePosition == position) {
                wavHolder.msg_friend_iv.setVisibility(View.GONE);
                wavHolder.msg_friend_pg.setVisibility(View.VISIBLE);
            } else {
                wavHolder.msg_friend_iv.setVisibility(View.VISIBLE);
                wavHolder.msg_friend_pg.setVisibility(View.GONE);
            }
            // filesize is read here as the clip length: it sets the bubble width through get5Width
            // and is shown followed by two quote marks. An empty or "0" value hides the label and
            // leaves the width unchanged.
            if (StringUtils.isNotEmpty(msgEntity.getFilesize())
                    && !"0".equals(msgEntity.getFilesize())) {
                wavHolder.msg_friend_time.setVisibility(View.VISIBLE);
                wavHolder.msg_friend.getLayoutParams().width = get5Width(StringUtils
                        .parseInt(msgEntity.getFilesize()));
                wavHolder.msg_friend_time.setText(msgEntity.getFilesize() + " ''");
            } else {
                wavHolder.msg_friend_time.setVisibility(View.GONE);
            }
            // Passing sendUnview lets the first play clear the marker and store "ok"; own clips
            // pass null instead.
            wavHolder.msg_friend.setOnClickListener(new RecordPlayClick(position,
                    wavHolder.sendUnview, msgEntity));
        } else {
            wavHolder.msg_friend_iv.setVisibility(View.VISIBLE);
            wavHolder.msg_friend_pg.setVisibility(View.GONE);
            wavHolder.msg_friend_time.setVisibility(View.GONE);
            // Without a target nothing plays; the tap only swaps the icon for a loading label, and
            // the next bind restores the icon.
            wavHolder.msg_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    wavHolder.msg_friend_iv.setVisibility(View.GONE);
                    wavHolder.msg_friend_time.setVisibility(View.VISIBLE);
                    wavHolder.msg_friend_time.setText(R.string.loading);
                }
            });
        }
        /************布局_对方语音长按**************/
        if (msgEntity.getId() > 0) {
            wavHolder.msg_friend.setOnLongClickListener(new MsgLongClickListener(3, null,
                    msgEntity));
        } else {
            wavHolder.msg_friend.setOnLongClickListener(null);
        }
        return convertView;
    }

    /**
     * 计算语音对话框的宽度
     */
    private int get5Width(int voiceTime) {
        float voice_w = 90;
        // The int cast drops fractions before scaling, so 7.5 dp becomes 7 dp.
        double w5 = (int) ((widthPixels / density - 150.0 - voice_w) / 60.0 * voiceTime);
        return (int) ((voice_w + w5) * density);
    }

    /*投票消息*/
    private View doFtype6(final MsgEntity msgEntity, final int position, View convertView) {
        MsgFriendVotHolder msgFriendHolder = null;
        if (convertView != null && convertView.getTag(R.id.tag_msg_friend_vote) != null) {
            msgFriendHolder = (MsgFriendVotHolder) convertView.getTag(R.id.tag_msg_friend_vote);
        } else {
            convertView = inflater.inflate(R.layout.item_msg_friend_vote, null);
            msgFriendHolder = new MsgFriendVotHolder();
            msgFriendHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
            msgFriendHolder.friend_head = (ImageView) convertView.findViewById(R.id.friend_head);
            msgFriendHolder.msg_friend_name = (TextView) convertView.findViewById(R.id.msg_friend_name);
            msgFriendHolder.vote_create = (LinearLayout) convertView.findViewById(R.id.vote_create);
            msgFriendHolder.vote_item = (LinearLayout) convertView.findViewById(R.id.vote_item);
            msgFriendHolder.vote_create_title = (TextView) convertView.findViewById(R.id.vote_create_title);
            msgFriendHolder.vote_title = (TextView) convertView.findViewById(R.id.vote_title);
            msgFriendHolder.vote_create_icon = (ImageView) convertView.findViewById(R.id.vote_create_icon);
            msgFriendHolder.vote_icon = (ImageView) convertView.findViewById(R.id.vote_icon);
            msgFriendHolder.vote_create_item1 = (TextView) convertView.findViewById(R.id.vote_create_item1);
            msgFriendHolder.vote_create_item2 = (TextView) convertView.findViewById(R.id.vote_create_item2);
            msgFriendHolder.vote_create_item3 = (TextView) convertView.findViewById(R.id.vote_create_item3);
            convertView.setTag(R.id.tag_msg_friend_vote, msgFriendHolder);
        }
        /****************布局_时间*********************/
        if (StringUtils.isNotEmpty(msgEntity.getTime())) {
            msgFriendHolder.msg_time.setVisibility(View.VISIBLE);
            msgFriendHolder.msg_time.setText(msgEntity.getTime());
        } else {
            msgFriendHolder.msg_time.setVisibility(View.GONE);
        }
        /*************布局_对方中间头像*************/
        if ("4".equals(friendEntity.getType()) && StringUtils.isNotEmpty(msgEntity.getDiscussionUid())) {
            msgFriendHolder.msg_friend_name.setVisibility(View.VISIBLE);
            StringUtils.getIsNotUrl(discussionHdurlMap.get(msgEntity.getDiscussionUid()),
                    discussionHeadMap.get(msgEntity.getDiscussionUid()), msgFriendHolder.friend_head, options,
                    imageLoader);
            if (!msgEntity.getDiscussionUid().equals(friendEntity.getFid())) {
                msgFriendHolder.friend_head.setOnClickListener(new MsgHeadClickListener(msgEntity.getDiscussionUid(), 1));
            } else {
                msgFriendHolder.friend_head.setOnClickListener(null);
            }
            if (discussionNameMap.containsKey(msgEntity.getDiscussionUid())) {
                msgFriendHolder.msg_friend_name.setText(discussionNameMap
                        .get(msgEntity.getDiscussionUid()));
            } else {
                msgFriendHolder.msg_friend_name.setText(msgEntity.getDiscussionUid());
            }
        } else if (StringUtils.getUid().equals(friendEntity.getFid())) {
            msgFriendHolder.friend_head.setImageResource(R.drawable.pc_on);
            msgFriendHolder.friend_head.setOnClickListener(null);
        } else {
            msgFriendHolder.msg_friend_name.setVisibility(View.GONE);
            StringUtils.getIsNotUrl(friendEntity.getHdurl(), friendEntity.getHeader(), msgFriendHolder.friend_head,
                    options, imageLoader);
            msgFriendHolder.friend_head.setOnClickListener(new MsgHeadClickListener(friendEntity.getFid(), 2));
        }
        // vote_title is filled here for both layouts; the compact branch below sets it again from
        // the same fields.
        if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
            msgFriendHolder.vote_title.setText(msgEntity.getTarget());
        } else {
            msgFriendHolder.vote_title.setText(msgEntity.getContent());
        }
        if (StringUtils.isNotEmpty(msgEntity.getFiletype()) && "1".equals(msgEntity.getFiletype())) {
            msgFriendHolder.vote_create.setVisibility(View.VISIBLE);
            msgFriendHolder.vote_item.setVisibility(View.GONE);
            msgFriendHolder.vote_create_icon.setImageResource(R.drawable.icon_vote2);
            if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
                msgFriendHolder.vote_create_title.setText(msgEntity.getTarget());
            } else {
                msgFriendHolder.vote_create_title.setText(msgEntity.getContent());
            }
            // Only the first three options are shown. The size checks guard each index and hide
            // missing slots, so a two-option vote hides item3.
            List<VoteEntity> voteEntities = msgEntity.getVoteList();
            if (voteEntities != null && voteEntities.size() > 0) {
                VoteEntity voteEntity1 = null;
                if (voteEntities.size() >= 1) {
                    voteEntity1 = voteEntities.get(0);
                }
                VoteEntity voteEntity2 = null;
                if (voteEntities.size() >= 2) {
                    voteEntity2 = voteEntities.get(1);
                }
                VoteEntity voteEntity3 = null;
                if (voteEntities.size() >= 3) {
                    voteEntity3 = voteEntities.get(2);
                }
                if (voteEntity1 != null) {
                    msgFriendHolder.vote_create_item1.setVisibility(View.VISIBLE);
                    msgFriendHolder.vote_create_item1.setText(" " + voteEntity1.getName());
                } else {
                    msgFriendHolder.vote_create_item1.setVisibility(View.GONE);
                }
                if (voteEntity2 != null) {
                    msgFriendHolder.vote_create_item2.setVisibility(View.VISIBLE);
                    msgFriendHolder.vote_create_item2.setText(" " + voteEntity2.getName());
                } else {
                    msgFriendHolder.vote_create_item2.setVisibility(View.GONE);
                }
                if (voteEntity3 != null) {
                    msgFriendHolder.vote_create_item3.setVisibility(View.VISIBLE);
                    msgFriendHolder.vote_create_item3.setText(" " + voteEntity3.getName());
                } else {
                    msgFriendHolder.vote_create_item3.setVisibility(View.GONE);
                }
            } else {
                msgFriendHolder.vote_create_item1.setVisibility(View.GONE);
                msgFriendHolder.vote_create_item2.setVisibility(View.GONE);
                msgFriendHolder.vote_create_item3.setVisibility(View.GONE);
            }
            if (msgEntity.getId() > 0) {
                msgFriendHolder.vote_create.setOnLongClickListener(new MsgLongClickListener(3, null, msgEntity));
            } else {
                msgFriendHolder.vote_create.setOnLongClickListener(null);
            }
            msgFriendHolder.vote_create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // 跳转到投票详情
                    Intent intent = new Intent();
                    intent.setClass(activity, TrendsDetailActivity.class);
                    // For voteid 12 and fid "345" this gives app_url +
                    // "/poll?vote_id=12&discussion_id=345".
                    intent.putExtra("url", app_url + "/poll?vote_id="
                            + msgEntity.getVoteid() + "&discussion_id="
                            + friendEntity.getFid());
                    intent.putExtra("url2", app_url + "/vote?discussion_id="
                            + friendEntity.getFid());
                    intent.putExtra("leftText", R.string.back);
                    intent.putExtra("contentText", R.string.vote);
                    activity.startActivity(intent);
                }
            });
        } else {
            msgFriendHolder.vote_create.setVisibility(View.GONE);
            msgFriendHolder.vote_item.setVisibility(View.VISIBLE);
            msgFriendHolder.vote_icon.setImageResource(R.drawable.icon_vote1);
            if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
                msgFriendHolder.vote_title.setText(msgEntity.getTarget());
            } else {
                msgFriendHolder.vote_title.setText(msgEntity.getContent());
            }
            if (msgEntity.getId() > 0) {
                msgFriendHolder.vote_item.setOnLongClickListener(new MsgLongClickListener(3, null, msgEntity));
            } else {
                msgFriendHolder.vote_item.setOnLongClickListener(null);
            }
            msgFriendHolder.vote_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // 跳转到投票详情
                    Intent intent = new Intent();
                    intent.setClass(activity, TrendsDetailActivity.class);
                    intent.putExtra("url", app_url + "/poll?vote_id="
                            + msgEntity.getVoteid() + "&discussion_id="
                            + friendEntity.getFid());
                    intent.putExtra("url2", app_url + "/vote?discussion_id="
                            + friendEntity.getFid());
                    intent.putExtra("leftText", R.string.back);
                    intent.putExtra("contentText", R.string.vote);
                    activity.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /*钱包消息*/
    private View doFtype7(final MsgEntity msgEntity, int position, View convertView) {
        MsgFriendWalletHolder msgFriendHolder = null;
        if (convertView != null && convertView.getTag(R.id.tag_msg_friend_wallet) != null) {
            msgFriendHolder = (MsgFriendWalletHolder) convertView.getTag(R.id.tag_msg_friend_wallet);
        } else {
            convertView = inflater.inflate(R.layout.item_msg_friend_wallet, null);
            msgFriendHolder = new MsgFriendWalletHolder();
            msgFriendHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
            msgFriendHolder.friend_head = (ImageView) convertView.findViewById(R.id.friend_head);
            msgFriendHolder.msg_friend_name = (TextView) convertView.findViewById(R.id.msg_friend_name);
            msgFriendHolder.wallet_tv = (TextView) convertView.findViewById(R.id.wallet_tv);
            msgFriendHolder.wallet_ly = (LinearLayout) convertView.findViewById(R.id.wallet_ly);
            convertView.setTag(R.id.tag_msg_friend_wallet, msgFriendHolder);
        }
        /****************布局_时间*********************/
        if (StringUtils.isNotEmpty(msgEntity.getTime())) {
            msgFriendHolder.msg_time.setVisibility(View.VISIBLE);
            msgFriendHolder.msg_time.setText(msgEntity.getTime());
        } else {
            msgFriendHolder.msg_time.setVisibility(View.GONE);
        }
        /*************布局_对方中间头像*************/
        if ("4".equals(friendEntity.getType()) && StringUtils.isNotEmpty(msgEntity.getDiscussionUid())) {
            msgFriendHolder.msg_friend_name.setVisibility(View.VISIBLE);
            StringUtils.getIsNotUrl(discussionHdurlMap.get(msgEntity.getDiscussionUid()),
                    discussionHeadMap.get(msgEntity.getDiscussionUid()), msgFriendHolder.friend_head, options,
                    imageLoader);
            if (!msgEntity.getDiscussionUid().equals(friendEntity.getFid())) {
                msgFriendHolder.friend_head.setOnClickListener(new MsgHeadClickListener(msgEntity.getDiscussionUid(), 1));
            } else {
                msgFriendHolder.friend_head.setOnClickListener(null);
            }
            if (discussionNameMap.containsKey(msgEntity.getDiscussionUid())) {
                msgFriendHolder.msg_friend_name.setText(discussionNameMap
                        .get(msgEntity.getDiscussionUid()));
            } else {
                msgFriendHolder.msg_friend_name.setText(msgEntity.getDiscussionUid());
            }
        } else if (StringUtils.getUid().equals(friendEntity.getFid())) {
            msgFriendHolder.friend_head.setImageResource(R.drawable.pc_on);
            msgFriendHolder.friend_head.setOnClickListener(null);
        } else {
            msgFriendHolder.msg_friend_name.setVisibility(View.GONE);
            StringUtils.getIsNotUrl(friendEntity.getHdurl(), friendEntity.getHeader(), msgFriendHolder.friend_head,
                    options, imageLoader);
            msgFriendHolder.friend_head.setOnClickListener(new MsgHeadClickListener(friendEntity.getFid(), 2));
        }
        msgFriendHolder.wallet_tv.setText(msgEntity.getTarget());
        msgFriendHolder.wallet_ly.setOnClickListener(new WalletClickListener(msgEntity.getVoteid()));
        if (msgEntity.getId() > 0) {
            msgFriendHolder.wallet_ly.setOnLongClickListener(new MsgLongClickListener(3, null, msgEntity));
        } else {
            msgFriendHolder.wallet_ly.setOnLongClickListener(null);
        }
        return convertView;
    }

	/**
	 * View holders are stored under a layout-specific tag key. A recycled view of another layout
	 * returns null for that key and is inflated again rather than cast to the wrong holder.
	 *
	 * 他人声音
	 */
	private static class MsgFriendVoiceHolder {
		private TextView msg_time;
		private TextView msg_friend_name;
		private ImageView friend_head;
		private MyTextViewEx msg_friend;
		private ImageView iv_voice;
		private LinearLayout ll_content;
		/**
		 * Holds the text colours read from the layout at inflation, so a message with msgtype "0"
		 * can restore them after a red one used this recycled view.
		 */
		private ColorStateList msg_friend_colors;
	}

	/**
	 * 他人的视频
	 */
	private static class MsgFriendVideoHolder {
		private TextView msg_time;
		private TextView msg_friend_name;
		private ImageView friend_head;
		private ImageView msg_friend_img;
		/**
		 * ttv_video plays over msg_friend_img; the thumbnail and iv_play hide once frames start
		 * arriving.
		 */
		private TextureView ttv_video;
		private ImageView iv_play;
		private CircleProgressBar cp_progress;
		private ImageView msg_friend_imgLy;
	}

	/**
	 * 他人发转账
	 */
	private static class MsgFriendTransferHolder {
		private TextView msg_time;
		private TextView msg_friend_name;
		private ImageView friend_head;
		/**
		 * transfer_ly takes both the tap that opens the transfer detail and the long-press menu.
		 */
		private RelativeLayout transfer_ly;
		private TextView transfer_tv;
		private TextView transfer_money;
		private TextView transfer_desc;
	}

	/**
	 * Binds an incoming voice-call record. Content shows like a text message; msgtype "0" uses the
	 * gray phone icon and the original colours, and any other value the red icon and red text. A
	 * tap starts VoiceActivity with the message's fid, but only for friend types "1", "2" or "3"
	 * and when StringUtils.checkNet passes.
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
			// Read once at inflation, before any bind can set red, so it holds the layout's own
			// colours.
			fTVHolder.msg_friend_colors = fTVHolder.msg_friend.getTextColors();
			
			convertView.setTag(R.id.item_msg_friend_voice, fTVHolder);
		}
		if(StringUtils.isNotEmpty(msgEntity.getTime())) {
			fTVHolder.msg_time.setVisibility(View.VISIBLE);
			fTVHolder.msg_time.setText(msgEntity.getTime());
		} else {
			fTVHolder.msg_time.setVisibility(View.GONE);
		}
		if("4".equals(friendEntity.getType()) && StringUtils.isNotEmpty(msgEntity.getDiscussionUid())) {
			fTVHolder.msg_friend_name.setVisibility(View.VISIBLE);
			
			StringUtils.getIsNotUrl(discussionHdurlMap.get(msgEntity.getDiscussionUid()), discussionHeadMap.get(msgEntity.getDiscussionUid()),
					fTVHolder.friend_head, options, imageLoader);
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
			if(content.length() < 10) {
				// Same 10-character rule as text rows; CENTER_HORIZONTAL|CENTER_VERTICAL is the
				// same as CENTER.
				fTVHolder.msg_friend.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			}
			else {
				fTVHolder.msg_friend.setGravity(Gravity.CENTER_VERTICAL);
			}
			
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
		// Msgtype "0" gets the gray icon and the layout's text color. Any other value gets the red icon and red text.
		if(msgEntity.getMsgtype().equals("0")) {
			fTVHolder.iv_voice.setBackgroundResource(R.drawable.msg_tel_gray);
			fTVHolder.msg_friend.setTextColor(fTVHolder.msg_friend_colors);
		} else {
			fTVHolder.iv_voice.setBackgroundResource(R.drawable.msg_tel_red);
			fTVHolder.msg_friend.setTextColor(activity.getResources().getColor(R.color.red));		
		}
		fTVHolder.ll_content.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Group conversations (type "4") and any other type do nothing on tap.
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
	 * Binds an incoming transfer. filetype carries the amount text, shown after a ￥ sign, and
	 * target carries the note; both are cleared when empty so recycled rows lose old values. A tap
	 * opens TransferDetailActivity with type 2, where own transfers use 1, plus the amount and the
	 * friend's display name.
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
		// The caption is fixed for incoming transfers; doMtype9 appends the friend's name instead.
		holder.transfer_tv.setText("转账给你");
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
		if(msgEntity.getId() > 0) {
			holder.transfer_ly.setOnLongClickListener(new MsgLongClickListener(3, null, msgEntity));
		} else {
			holder.transfer_ly.setOnLongClickListener(null);
		}
		return convertView;
	}

	/**
	 * Binds an incoming video, with success driving three states. "load" shows the circular
	 * progress at uploadprocess. "play" hides the controls and plays through a player kept in
	 * videoMap under the message id. Any other value restores the thumbnail and play icon, clears
	 * success to "" and stops, releases and removes that message's player. The box is a fixed 255
	 * by 191 dp, and loadImageVideo loads the thumbnail and wires taps.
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
			// Reusing the mapped player keeps one player per message across rebinds; startVideo
			// resets it whenever the surface becomes available.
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
			// This writes back to the entity, so a row that leaves "play" stays stopped on later
			// binds until success is set again.
			msgEntity.setSuccess("");
			if(videoMap.containsKey(msgEntity.getId())) {
				MediaPlayer mediaPlayer = videoMap.get(msgEntity.getId());
				mediaPlayer.stop();
				mediaPlayer.release();
				videoMap.remove(msgEntity.getId());
			}
		}
		// At density 2 this is 510 by 382 px; the picture and the texture view get the same size
		// so the video covers the thumbnail exactly.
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
	 * Loads the thumbnail from target with two size suffixes, grey while loading or on failure,
	 * and sets the long press once the load ends either way. A tap plays the local file when it
	 * exists and success is "play", and does nothing for an existing file in any other state. When
	 * the path is empty or the file is missing, it starts one download with the progress shown at
	 * 1.
	 */
	public void loadImageVideo(final MsgEntity msgEntity, final MsgFriendVideoHolder holder, int position) {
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
		BitmapLoader.getInstance().displayHttpBitmap(holder.msg_friend_img,
				position, msgEntity.getTarget() + "_480x360.jpg",
				msgEntity.getTarget() + "_320x240.jpg",
				R.color.GRAY, R.color.GRAY, true, callback2);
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
						// The "load" check keeps repeated taps from starting a second download for
						// the same message.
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

    /**
     * Cached views for a text row, stored under tag_msg_myself_tv.
     *
     * 自己发的文本
     */
    private static class MsgMyselfTVHolder {
        private TextView msg_time;
        private ImageView self_head;
        private MyTextViewEx msg_self;
        /**
         * sendfail and sendload are the failed-send icon and the in-progress spinner toggled by
         * success.
         */
        private ImageView sendfail;
        private ProgressBar sendload;
    }

    /**
     * Cached views for an image row, stored under tag_msg_myself_iv.
     *
     * 自己的图片
     */
    private static class MsgMyselfIVHolder {
        private TextView msg_time;
        private ImageView self_head;
        private ImageView msg_self_imgLy;
        private ImageView msg_self_img;
        /**
         * msg_self_img_bg is the upload mask whose height shrinks with progress;
         * msg_self_processText shows the percentage over it.
         */
        private ImageView msg_self_img_bg;
        private TextView msg_self_img_state;
        private TextView msg_self_processText;
        private ProgressBar msg_myself__progress2;
        private ProgressBar msg_myself_gif_progress2;
        private ImageView sendfail;
        private ProgressBar sendload;
    }

    /**
     * Cached views for a location row, stored under tag_msg_myself_add.
     *
     * 自己的位置
     */
    private static class MsgMyselfAddHolder {
        private TextView msg_time;
        private ImageView self_head;
        private ImageView msg_self_addressLy;
        private TextView msg_self_address_text;
        private ImageView sendfail;
        private ProgressBar sendload;
    }

    /**
     * Binds an own text bubble. success "load" shows the spinner and "false" the failed icon; any
     * other value, or none, hides both but keeps their space. The failed icon always resends
     * through type "1". A conversation whose fid is the current uid shows head_phone with no
     * click; otherwise the user's own head opens through MsgHeadClickListener.
     */
    private View doMtype0(final MsgEntity msgEntity, int position, View convertView) {

        final MsgMyselfTVHolder mtvHolder;
        if ((convertView == null || convertView.getTag(R.id.tag_msg_myself_tv) == null)) {
            convertView = inflater.inflate(R.layout.item_msg_myself_tv, null);

            mtvHolder = new MsgMyselfTVHolder();

            mtvHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
            mtvHolder.self_head = (ImageView) convertView.findViewById(R.id.self_head);
            mtvHolder.msg_self = (MyTextViewEx) convertView.findViewById(R.id.msg_self);

            mtvHolder.sendfail = (ImageView) convertView.findViewById(R.id.sendfail);
            mtvHolder.sendload = (ProgressBar) convertView.findViewById(R.id.sendload);

            convertView.setTag(R.id.tag_msg_myself_tv, mtvHolder);
        } else {
            mtvHolder = (MsgMyselfTVHolder) convertView.getTag(R.id.tag_msg_myself_tv);
        }

        if (StringUtils.isNotEmpty(msgEntity.getTime())) {
            mtvHolder.msg_time.setVisibility(View.VISIBLE);
            mtvHolder.msg_time.setText(msgEntity.getTime());
        } else {
            mtvHolder.msg_time.setVisibility(View.GONE);
        }

        String success = msgEntity.getSuccess();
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

        // Bound on every row whatever the state; an INVISIBLE view takes no clicks, so it acts
        // only while success is "false".
        mtvHolder.sendfail.setOnClickListener(new ResendMsgListener("1",
                msgEntity.getId()));

        if (StringUtils.getUid().equals(friendEntity.getFid())) {
            mtvHolder.self_head.setImageResource(R.drawable.head_phone);
            mtvHolder.self_head.setOnClickListener(null);
        } else {
            StringUtils
                    .getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(),
                            mtvHolder.self_head, options, imageLoader);
            // Type 2 leaves the discussion maps unused when the head is clicked.
            mtvHolder.self_head.setOnClickListener(new MsgHeadClickListener(uid,
                    2));
        }

        String content = msgEntity.getContent();
        if (StringUtils.isNotEmpty(content)) {

            if (content.length() < 10) {
                mtvHolder.msg_self.setGravity(Gravity.CENTER);
            } else {
                mtvHolder.msg_self.setGravity(Gravity.CENTER_VERTICAL);
            }
            SpannableString contentSpan = msgEntity.getSpannableContent();
            if (contentSpan != null) {
                mtvHolder.msg_self.setText(contentSpan);
                mtvHolder.msg_self.start();
            } else {
                mtvHolder.msg_self.stop();
                mtvHolder.msg_self.setText(content);
            }
        }
        //消息长按监听
        mtvHolder.msg_self.setOnLongClickListener(new MsgLongClickListener(1, mtvHolder.msg_self,
                msgEntity));
        return convertView;
    }

    /**
     * Binds an own image and its upload state. "true" hides all overlays, and "false" shows the
     * failed icon, wired to resend type "2", with the retry label. "load" below 100 shows queuing
     * with a spinner for a negative uploadprocess and sending otherwise, with a mask over still
     * images. "load" at 100 or more, and any other state, hides the overlays. Then it sizes the
     * bubble and calls loadImageMT.
     */
    private View doMtype1(final MsgEntity msgEntity, View convertView, final int position) {

        final MsgMyselfIVHolder mivHolder;
        if ((convertView == null || convertView.getTag(R.id.tag_msg_myself_iv) == null)) {
            convertView = inflater.inflate(R.layout.item_msg_myself_iv, null);

            mivHolder = new MsgMyselfIVHolder();

            mivHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
            mivHolder.self_head = (ImageView) convertView.findViewById(R.id.self_head);
            mivHolder.msg_self_imgLy = (ImageView) convertView.findViewById(R.id.msg_self_imgLy);
            mivHolder.msg_self_img = (ImageView) convertView.findViewById(R.id.msg_self_img);
            mivHolder.msg_self_img_bg = (ImageView) convertView.findViewById(R.id.msg_self_img_bg);
            mivHolder.msg_self_processText = (TextView) convertView.findViewById(R.id.msg_self_processText);
            mivHolder.msg_myself__progress2 = (ProgressBar) convertView.findViewById(R.id.msg_myself__progress2);
            mivHolder.msg_myself_gif_progress2 = (ProgressBar) convertView.findViewById(R.id.msg_myself_gif_progress2);

            mivHolder.sendfail = (ImageView) convertView.findViewById(R.id.sendfail);
            mivHolder.sendload = (ProgressBar) convertView.findViewById(R.id.sendload);
            mivHolder.msg_self_img_state = (TextView) convertView.findViewById(R.id.msg_self_img_state);

            convertView.setTag(R.id.tag_msg_myself_iv, mivHolder);
        } else {
            mivHolder = (MsgMyselfIVHolder) convertView.getTag(R.id.tag_msg_myself_iv);
        }

        if (StringUtils.isNotEmpty(msgEntity.getTime())) {
            mivHolder.msg_time.setVisibility(View.VISIBLE);
            mivHolder.msg_time.setText(msgEntity.getTime());
        } else {
            mivHolder.msg_time.setVisibility(View.GONE);
        }

        if (StringUtils.getUid().equals(friendEntity.getFid())) {
            mivHolder.self_head.setImageResource(R.drawable.head_phone);
            mivHolder.self_head.setOnClickListener(null);
        } else {
            StringUtils
                    .getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(),
                            mivHolder.self_head, options, imageLoader);
            mivHolder.self_head.setOnClickListener(new MsgHeadClickListener(uid, 2));
        }

        String success = msgEntity.getSuccess();
        if (StringUtils.isNotEmpty(success) && "true".equals(success)) {
            mivHolder.sendfail.setVisibility(View.GONE);
            mivHolder.sendload.setVisibility(View.GONE);
            mivHolder.msg_self_processText.setVisibility(View.GONE);
            mivHolder.msg_self_img_bg.setVisibility(View.GONE);
            mivHolder.msg_self_img_state.setVisibility(View.GONE);
        } else if (StringUtils.isNotEmpty(success) && "false".equals(success)) {
            mivHolder.sendfail.setVisibility(View.VISIBLE);
            mivHolder.sendfail.setOnClickListener(new ResendMsgListener("2",
                    msgEntity.getId()));
            mivHolder.sendload.setVisibility(View.GONE);
            mivHolder.msg_self_processText.setVisibility(View.GONE);
            mivHolder.msg_self_img_bg.setVisibility(View.GONE);
            mivHolder.msg_self_img_state.setVisibility(View.VISIBLE);
            mivHolder.msg_self_img_state.setText(R.string.sendretry);

        } else if (StringUtils.isNotEmpty(success) && "load".equals(success)) {
            mivHolder.sendfail.setVisibility(View.GONE);
            if (msgEntity.getUploadprocess() < 100) {
                mivHolder.msg_self_img_state.setVisibility(View.VISIBLE);
                // A negative uploadprocess shows the spinner and the queuing label, and the mask
                // below treats it as 0.
                if (msgEntity.getUploadprocess() < 0) {
                    mivHolder.sendload.setVisibility(View.VISIBLE);
                    mivHolder.msg_self_img_state.setText(R.string.sendqueuing);
                } else {
                    mivHolder.sendload.setVisibility(View.GONE);
                    mivHolder.msg_self_img_state.setText(R.string.sending);
                }

                // Gif uploads get no mask or percent text, only the state label.
                if (StringUtils.isNotEmpty(msgEntity.getFilepath())
                        && msgEntity.getFilepath().endsWith(".gif")) {
                    mivHolder.msg_self_img_bg.setVisibility(View.GONE);
                    mivHolder.msg_self_processText.setVisibility(View.GONE);
                } else {
                    int progress;
                    if (msgEntity.getUploadprocess() < 0) {
                        mivHolder.msg_self_processText.setVisibility(View.GONE);
                        progress = 0;
                    } else {
                        mivHolder.msg_self_processText.setVisibility(View.VISIBLE);
                        progress = msgEntity.getUploadprocess();
                    }
                    mivHolder.msg_self_img_bg.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams lp = mivHolder.msg_self_img_bg.getLayoutParams();
                    // The mask covers the part still to go: at 30 percent over a 300 px picture it
                    // is (1 - 0.3) * 300 = 210 px tall, and at 0 it covers the whole height.
                    int heightt = (int) ((1 - (progress / 100f)) * mivHolder.msg_self_img.getLayoutParams().height);
                    lp.width = mivHolder.msg_self_img.getLayoutParams().width;
                    if (heightt < 0) {
                        heightt = 0;
                    }
                    lp.height = heightt;
                    mivHolder.msg_self_processText.setText(progress + "%");
                }
            } else {
                mivHolder.sendload.setVisibility(View.GONE);
                mivHolder.msg_self_processText.setVisibility(View.GONE);
                mivHolder.msg_self_img_bg.setVisibility(View.GONE);
                mivHolder.msg_self_img_state.setVisibility(View.GONE);
            }
        } else {
            mivHolder.sendfail.setVisibility(View.GONE);
            mivHolder.sendload.setVisibility(View.GONE);
            mivHolder.msg_self_processText.setVisibility(View.GONE);
            mivHolder.msg_self_img_bg.setVisibility(View.GONE);
            mivHolder.msg_self_img_state.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(msgEntity.getFilepath())) {
            // loadImageMT installs the tap handler for the current path in both of its branches.
            mivHolder.msg_self_imgLy.setOnClickListener(null);
            int[] wh;
            if (msgEntity.getFilepath().endsWith(".gif")) {
                mivHolder.msg_self_imgLy.setBackgroundResource(0);
                wh = UIUtil.getTempImageWH(msgEntity.getImaWidth(), msgEntity.getImaHeght(), widthPixels, density);
            } else {
                // Still images sit in a bubble frame 6 dp taller than the picture: at density 3
                // and a 400 px picture the frame is 418 px.
                mivHolder.msg_self_imgLy
                        .setBackgroundResource(R.drawable.msg_self_bg_top_btn);
                wh = UIUtil.getTempImageWH(msgEntity.getImaWidth(), msgEntity.getImaHeght(), widthPixels, density);

                ViewGroup.LayoutParams paramsLoad = mivHolder.msg_self_imgLy.getLayoutParams();

                paramsLoad.width = wh[0];
                paramsLoad.height = (int) (wh[1] + 6 * density);
            }

            ViewGroup.LayoutParams params = mivHolder.msg_self_img.getLayoutParams();
            params.width = wh[0];
            params.height = wh[1];

            loadImageMT(msgEntity, mivHolder, wh[0], wh[1], position);

        } else {
            mivHolder.msg_self_img.setImageResource(R.drawable.img_fail);
        }

        return convertView;
    }

    /**
     * Loads an own image from a remote or local path. A path starting with "http" is handled like
     * incoming images: the same gif download limits, callback1 for gif progress, callback2 for
     * still progress, and a tap opening ImageTouchActivity for result with size extras. Any other
     * path is read locally at the given size: its progress bar is hidden at once, the long press
     * is set immediately, and a tap opens the viewer without size extras or a result.
     */
    private void loadImageMT(final MsgEntity msgEntity, final MsgMyselfIVHolder mivHolder, int width,
                             int height,
                             int position) {
        BitmapCallBack callback1 = new BitmapCallBack() {
            @Override
            public void onSuccess(String data) {
                mivHolder.msg_myself_gif_progress2.setVisibility(View.GONE);
                mivHolder.msg_self_imgLy.setOnLongClickListener(new MsgLongClickListener(2, null, msgEntity));
            }

            @Override
            public void onProgress(String data, long current, long total) {
                if (mivHolder.msg_myself_gif_progress2.getVisibility() != View.VISIBLE) {
                    mivHolder.msg_myself_gif_progress2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String data) {
                mivHolder.msg_myself_gif_progress2.setVisibility(View.GONE);
                mivHolder.msg_self_imgLy.setOnLongClickListener(new MsgLongClickListener(3, null, msgEntity));
            }
        };

        BitmapCallBack callback2 = new BitmapCallBack() {
            @Override
            public void onSuccess(String data) {
                mivHolder.msg_myself__progress2.setVisibility(View.GONE);
                mivHolder.msg_self_imgLy.setOnLongClickListener(new MsgLongClickListener(2, null, msgEntity));
            }

            @Override
            public void onProgress(String data, long current, long total) {
                // Unlike the check in loadImageFT, this reacts only when the bar is GONE, so an
                // INVISIBLE bar stays hidden.
                if (mivHolder.msg_myself__progress2.getVisibility() == View.GONE)
                    mivHolder.msg_myself__progress2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(String data) {
                mivHolder.msg_myself__progress2.setVisibility(View.GONE);
                mivHolder.msg_self_imgLy.setOnLongClickListener(new MsgLongClickListener(3, null, msgEntity));
            }
        };

        String uri = msgEntity.getFilepath();

        // uri is non-null because doMtype1 calls this only with a non-empty filepath.
        if (uri.startsWith("http")) {
            String[] urls = UIUtil.getTempImageUrl(
                    uri, width, height);

            if (uri.endsWith(".gif")) {
                boolean canDowloadGif = false;
                String size = msgEntity.getFilesize();

                // Same thresholds as loadImageFT: 500 KB on nettype 1 or 4, 68 KB otherwise, and
                // always for XemojiUtils gifs. A 100000-byte gif downloads on nettype 1 but not on
                // other types.
                if (XemojiUtils.hasMonekey(uri)) {
                    canDowloadGif = true;
                } else if (PhoneApplication.getInstance().nettype == 1
                        || PhoneApplication.getInstance().nettype == 4) {
                    if (StringUtils.isNumeric(size) && Long.parseLong(size) < 500 * 1024) {
                        canDowloadGif = true;
                    }
                } else {
                    if (StringUtils.isNumeric(size) && Long.parseLong(size) < 68 * 1024) {
                        canDowloadGif = true;
                    }
                }

                BitmapLoader.getInstance().displayGifDrawable(mivHolder.msg_self_img, position, uri, urls[0], urls[1],
                        R.drawable.image_gif_load, R.drawable.image_gif_fail, true, true, canDowloadGif, callback1,
                        callback2);
            } else {
                BitmapLoader.getInstance().displayHttpBitmap(mivHolder.msg_self_img, position, urls[0], urls[1],
                        R.drawable.img_load, R.drawable.img_fail, true, callback2);
            }

            mivHolder.msg_self_imgLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ImageTouchActivity.class);
                    intent.putExtra("fid", friendEntity.getFid());
                    intent.putExtra("ftype", friendEntity.getType());
                    intent.putExtra("filepath", msgEntity.getFilepath());
                    intent.putExtra("imageW", msgEntity.getImaWidth());
                    intent.putExtra("imageH", msgEntity.getImaHeght());
                    activity.startActivityForResult(intent, 0x000f);
                }
            });

        } else {
            // The local load takes no callback, which is why the progress bar is hidden and the
            // long press wired right here.
            BitmapLoader.getInstance().displayLocalBitmap(mivHolder.msg_self_img, position, uri, width, height,
                    0, R.drawable.img_fail, true);

            mivHolder.msg_myself__progress2.setVisibility(View.GONE);

            mivHolder.msg_self_imgLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ImageTouchActivity.class);
                    intent.putExtra("fid", friendEntity.getFid());
                    intent.putExtra("ftype", friendEntity.getType());
                    intent.putExtra("filepath", msgEntity.getFilepath());
                    activity.startActivity(intent);
                }
            });

            mivHolder.msg_self_imgLy.setOnLongClickListener(new MsgLongClickListener(2, null, msgEntity));

        }

    }

    /**
     * Binds an own location: send state as in doMtype0 with resend type "3", the address line
     * hidden for empty or placeholder text, and a tap opening BaseMapActivtiy with filename as the
     * map data.
     */
    private View doMtype3(final MsgEntity msgEntity, View convertView) {

        final MsgMyselfAddHolder maddHolder;
        if ((convertView == null || convertView.getTag(R.id.tag_msg_myself_add) == null)) {
            convertView = inflater.inflate(R.layout.item_msg_myself_add, null);

            maddHolder = new MsgMyselfAddHolder();

            maddHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
            maddHolder.self_head = (ImageView) convertView.findViewById(R.id.self_head);
            maddHolder.msg_self_addressLy = (ImageView) convertView.findViewById(R.id.msg_self_addressLy);
            maddHolder.msg_self_address_text = (TextView) convertView.findViewById(R.id.msg_self_address_text);

            maddHolder.sendfail = (ImageView) convertView.findViewById(R.id.sendfail);
            maddHolder.sendload = (ProgressBar) convertView.findViewById(R.id.sendload);

            convertView.setTag(R.id.tag_msg_myself_add, maddHolder);
        } else {
            maddHolder = (MsgMyselfAddHolder) convertView.getTag(R.id.tag_msg_myself_add);
        }

        if (StringUtils.isNotEmpty(msgEntity.getTime())) {
            maddHolder.msg_time.setVisibility(View.VISIBLE);
            maddHolder.msg_time.setText(msgEntity.getTime());
        } else {
            maddHolder.msg_time.setVisibility(View.GONE);
        }

        String success = msgEntity.getSuccess();
        if (StringUtils.isNotEmpty(success)) {
            if ("load".equals(success)) {
                maddHolder.sendfail.setVisibility(View.INVISIBLE);
                maddHolder.sendload.setVisibility(View.VISIBLE);
            } else if ("false".equals(success)) {
                maddHolder.sendfail.setVisibility(View.VISIBLE);
                maddHolder.sendload.setVisibility(View.INVISIBLE);
            } else if ("true".equals(success)) {
                maddHolder.sendfail.setVisibility(View.INVISIBLE);
                maddHolder.sendload.setVisibility(View.INVISIBLE);
            } else {
                maddHolder.sendfail.setVisibility(View.INVISIBLE);
                maddHolder.sendload.setVisibility(View.INVISIBLE);
            }

        } else {
            maddHolder.sendfail.setVisibility(View.INVISIBLE);
            maddHolder.sendload.setVisibility(View.INVISIBLE);
        }

        maddHolder.sendfail.setOnClickListener(new ResendMsgListener("3",
                msgEntity.getId()));

        if (StringUtils.getUid().equals(friendEntity.getFid())) {
            maddHolder.self_head.setImageResource(R.drawable.head_phone);
            maddHolder.self_head.setOnClickListener(null);
        } else {
            StringUtils
                    .getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(),
                            maddHolder.self_head, options, imageLoader);
            maddHolder.self_head.setOnClickListener(new MsgHeadClickListener(uid,
                    2));
        }

        final String filename = msgEntity.getFilename();
        final String address = msgEntity.getContent();

        // The escaped literal is the placeholder compared case-insensitively; a match, like empty
        // content, hides the address line.
        if (StringUtils.isNotEmpty(address) && !"\u4f4d\u7f6e\u4fe1\u606f".equalsIgnoreCase(address)) {
            maddHolder.msg_self_address_text.setVisibility(View.VISIBLE);
            maddHolder.msg_self_address_text.setText(msgEntity.getContent());
        } else {
            maddHolder.msg_self_address_text.setVisibility(View.GONE);
        }

        maddHolder.msg_self_addressLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, BaseMapActivtiy.class);
                intent.putExtra("leftText", activity.getTop_content().getText().toString());
                intent.putExtra("viewData", filename);
                intent.putExtra("address", address);

                activity.startActivity(intent);
            }
        });

        if (msgEntity.getId() > 0) {
            maddHolder.msg_self_addressLy.setOnLongClickListener(new MsgLongClickListener(3, null,
                    msgEntity));
        } else {
            maddHolder.msg_self_addressLy.setOnLongClickListener(null);
        }
        return convertView;

    }

    /**
     * Holder for a vote message sent by the user, cached under tag_msg_myself_vote.
     *
     * 自己投票
     */
    private static class MsgMyselfVotHolder {
        private TextView msg_time;
        private ImageView self_head;
        private ImageView sendfail;
        private ProgressBar sendload;
        private LinearLayout vote_create;
        private LinearLayout vote_item;
        private TextView vote_create_title;
        private TextView vote_title;
        private ImageView vote_create_icon;
        private ImageView vote_icon;
        private TextView vote_create_item1;
        private TextView vote_create_item2;
        private TextView vote_create_item3;
    }

    /**
     * 自己发的音频
     *
     */
    private static class MsgMyselfSavHolder {
        private TextView msg_time;
        private ImageView self_head;
        private LinearLayout msg_self;
        private ImageView sendfail;
        private ProgressBar sendload;
        /**
         * msg_self_pg takes the place of msg_self_iv while this clip is the one voicePosition
         * points to.
         */
        private ProgressBar msg_self_pg;
        private ImageView msg_self_iv;
        private TextView msg_self_time;
    }

    /**
     * Holder for a file message sent by the user, cached under item_msg_myself_file.
     *
     * 自己的文件
     */
    private static class MsgMyFileHolder {
        private TextView msg_time;
        private ImageView self_head;
        private ImageView sendfail;
        private ProgressBar sendload;
        private LinearLayout msg_self_imgLy;
        private ProgressBar msg_myself__progress2;
        private ImageView iv_filetype;
        private TextView tv_filename;
        private TextView tv_filesize;
        private TextView tv_filestate;
        /**
         * msg_self_img_state carries the queuing, sending and retry labels; tv_filestate carries
         * the percent or result text.
         */
        private TextView msg_self_img_state;
    }

    //自己发的消息
    private View doMtype4(final MsgEntity msgEntity, View convertView) {
        MsgMyFileHolder msgMyFileHolder;

        if (convertView == null || convertView.getTag(R.id.item_msg_myself_file) == null) {

            convertView = inflater.inflate(R.layout.item_msg_myself_file, null);

            msgMyFileHolder = new MsgMyFileHolder();
            msgMyFileHolder.msg_time = (TextView) convertView
                    .findViewById(R.id.msg_time);
            msgMyFileHolder.self_head = (ImageView) convertView
                    .findViewById(R.id.self_head);
            msgMyFileHolder.msg_self_imgLy = (LinearLayout) convertView.findViewById(R.id.msg_self_imgLy);
            msgMyFileHolder.msg_myself__progress2 = (ProgressBar) convertView.findViewById(R.id.msg_myself__progress2);
            msgMyFileHolder.sendfail = (ImageView) convertView
                    .findViewById(R.id.sendfail);
            msgMyFileHolder.sendload = (ProgressBar) convertView
                    .findViewById(R.id.sendload);
            msgMyFileHolder.iv_filetype = (ImageView) convertView
                    .findViewById(R.id.iv_filetype);
            msgMyFileHolder.tv_filename = (TextView) convertView
                    .findViewById(R.id.tv_filename);
            msgMyFileHolder.tv_filesize = (TextView) convertView
                    .findViewById(R.id.tv_filesize);
            msgMyFileHolder.tv_filestate = (TextView) convertView
                    .findViewById(R.id.tv_filestate);
            msgMyFileHolder.msg_self_img_state = (TextView) convertView
                    .findViewById(R.id.msg_self_img_state);

            convertView.setTag(R.id.item_msg_myself_file, msgMyFileHolder);
        } else {

            msgMyFileHolder = (MsgMyFileHolder) convertView
                    .getTag(R.id.item_msg_myself_file);
        }
        if (StringUtils.isNotEmpty(msgEntity.getTime())) {
            msgMyFileHolder.msg_time.setVisibility(View.VISIBLE);
            msgMyFileHolder.msg_time.setText(msgEntity.getTime());
        } else {
            msgMyFileHolder.msg_time.setVisibility(View.GONE);
        }
        if (StringUtils.getUid().equals(friendEntity.getFid())) {
            msgMyFileHolder.self_head
                    .setImageResource(R.drawable.head_phone);
            msgMyFileHolder.self_head.setOnClickListener(null);
        } else {
            StringUtils.getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(), msgMyFileHolder.self_head, options, imageLoader);
            msgMyFileHolder.self_head
                    .setOnClickListener(new MsgHeadClickListener(uid, 2));
        }

        if (msgEntity.getFilesize() != null && StringUtils.isNumeric(msgEntity.getFilesize())) {
            // Filesize is stored as text and parsed as a long before FileUtils formats it.
            msgMyFileHolder.tv_filesize.setText(FileUtils.formatFileSize(Long.valueOf(msgEntity.getFilesize())));
        } else {
            msgMyFileHolder.tv_filesize.setText("");
        }
        msgMyFileHolder.tv_filename.setText(msgEntity.getFilename());
        FileUtils.getFileType(msgMyFileHolder.iv_filetype,
                msgEntity.getFilename());
        msgMyFileHolder.msg_self_imgLy
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setClass(activity, FilePreviewActivity.class);
                        intent.putExtra("leftText", R.string.talk);
                        intent.putExtra("filesize", msgEntity.getFilesize());
                        intent.putExtra("filename", msgEntity.getFilename());
                        intent.putExtra("filepath", msgEntity.getFilepath());
                        intent.putExtra("id", msgEntity.getId());
                        if (StringUtils.isNotEmpty(msgEntity.getSuccess())) {
                            intent.putExtra("success", msgEntity.getSuccess());
                        } else {
                            intent.putExtra("success", "no");
                        }
                        intent.putExtra("type", 1);
                        activity.startActivity(intent);
                    }

                });
        msgMyFileHolder.msg_self_imgLy
                .setOnLongClickListener(new MsgLongClickListener(2, null,
                        msgEntity));
        String success = msgEntity.getSuccess();
        if (StringUtils.isNotEmpty(success)) {
            if ("load".equals(success)) {
                msgMyFileHolder.sendfail.setVisibility(View.INVISIBLE);
                msgMyFileHolder.msg_myself__progress2
                        .setVisibility(View.VISIBLE);
                msgMyFileHolder.msg_self_img_state.setVisibility(View.VISIBLE);
                // Under 100, a negative uploadprocess shows queuing and the spinner with an empty
                // percent, while 0 to 99 shows, for example, "40%" with the sending label. At 100
                // or more only the visibility changes above apply.
                if (msgEntity.getUploadprocess() < 100) {
                    if (msgEntity.getUploadprocess() < 0) {
                        msgMyFileHolder.sendload.setVisibility(View.VISIBLE);
                        msgMyFileHolder.tv_filestate.setText("");
                        msgMyFileHolder.msg_self_img_state
                                .setText(R.string.sendqueuing);
                    } else {
                        msgMyFileHolder.sendload.setVisibility(View.INVISIBLE);
                        msgMyFileHolder.tv_filestate
                                .setText(msgEntity.getUploadprocess() + "%");
                        msgMyFileHolder.msg_self_img_state
                                .setText(R.string.sending);
                    }
                    msgMyFileHolder.msg_myself__progress2.setProgress(msgEntity
                            .getUploadprocess());
                }
            } else if ("false".equals(success)) {
                msgMyFileHolder.sendload.setVisibility(View.INVISIBLE);
                msgMyFileHolder.sendfail.setVisibility(View.VISIBLE);
                msgMyFileHolder.tv_filestate.setText(R.string.sendfail);
                msgMyFileHolder.msg_myself__progress2.setVisibility(View.GONE);
                msgMyFileHolder.msg_self_img_state.setVisibility(View.VISIBLE);
                msgMyFileHolder.msg_self_img_state
                        .setText(R.string.sendretry);
            } else if ("true".equals(success)) {
                msgMyFileHolder.sendload.setVisibility(View.INVISIBLE);
                msgMyFileHolder.sendfail.setVisibility(View.INVISIBLE);
                // A sent file pushes the bar to 110 before hiding it, the same value incoming
                // files use once downloaded.
                msgMyFileHolder.msg_myself__progress2.setProgress(110);
                msgMyFileHolder.msg_myself__progress2.setVisibility(View.GONE);
                msgMyFileHolder.tv_filestate.setText(R.string.send_success);
                msgMyFileHolder.msg_self_img_state.setVisibility(View.GONE);
            } else if ("ok".equals(success)) {
                msgMyFileHolder.sendload.setVisibility(View.INVISIBLE);
                msgMyFileHolder.sendfail.setVisibility(View.INVISIBLE);
                msgMyFileHolder.msg_myself__progress2.setVisibility(View.GONE);
                msgMyFileHolder.tv_filestate.setText(R.string.download_success);
                msgMyFileHolder.msg_self_img_state.setVisibility(View.GONE);
            } else if ("no".equals(success)) {
                msgMyFileHolder.sendload.setVisibility(View.INVISIBLE);
                msgMyFileHolder.sendfail.setVisibility(View.INVISIBLE);
                msgMyFileHolder.msg_myself__progress2.setVisibility(View.GONE);
                msgMyFileHolder.tv_filestate.setText(R.string.not_download);
                msgMyFileHolder.msg_self_img_state.setVisibility(View.GONE);
            } else {
                msgMyFileHolder.sendload.setVisibility(View.INVISIBLE);
                msgMyFileHolder.sendfail.setVisibility(View.INVISIBLE);
                msgMyFileHolder.msg_myself__progress2.setVisibility(View.GONE);
                msgMyFileHolder.tv_filestate.setText("");
                msgMyFileHolder.msg_self_img_state.setVisibility(View.GONE);
            }
        } else {
            msgMyFileHolder.sendload.setVisibility(View.INVISIBLE);
            msgMyFileHolder.sendfail.setVisibility(View.INVISIBLE);
            msgMyFileHolder.msg_myself__progress2.setVisibility(View.GONE);
            msgMyFileHolder.tv_filestate.setText("");
            msgMyFileHolder.msg_self_img_state.setVisibility(View.GONE);
        }

        // Types "5" and "6" both end in FileHttp.reSendHeFile with an isDis flag taken from the
        // friend type; "4" calls reSendMyFile.
        if ("4".equals(friendEntity.getType())) {
            msgMyFileHolder.sendfail.setOnClickListener(new ResendMsgListener(
                    "6", msgEntity.getId()));
        } else {
            if (StringUtils.getUid().equals(friendEntity.getFid())) {
                msgMyFileHolder.sendfail.setOnClickListener(new ResendMsgListener(
                        "4", msgEntity.getId()));
            } else {
                msgMyFileHolder.sendfail.setOnClickListener(new ResendMsgListener(
                        "5", msgEntity.getId()));
            }
        }
        return convertView;
    }

    /**
     * Binds an own voice clip: send state as in doMtype0 with resend type "7", then the same
     * playback display as doFtype5. RecordPlayClick gets no marker view here, so playing an own
     * clip changes no stored state.
     */
    private View doMtype5(final MsgEntity msgEntity, final int position,
                          View convertView) {
        final MsgMyselfSavHolder msgMyselfSavHolder;
        if (convertView == null || convertView.getTag(R.id.tag_msg_myself_wav) == null) {
            convertView = inflater.inflate(R.layout.item_msg_myself_wav, null);
            msgMyselfSavHolder = new MsgMyselfSavHolder();
            msgMyselfSavHolder.msg_time = (TextView) convertView
                    .findViewById(R.id.msg_time);
            msgMyselfSavHolder.self_head = (ImageView) convertView
                    .findViewById(R.id.self_head);
            msgMyselfSavHolder.msg_self = (LinearLayout) convertView.findViewById(R.id.msg_self);
            msgMyselfSavHolder.sendfail = (ImageView) convertView
                    .findViewById(R.id.sendfail);
            msgMyselfSavHolder.sendload = (ProgressBar) convertView
                    .findViewById(R.id.sendload);
            msgMyselfSavHolder.msg_self_pg = (ProgressBar) convertView
                    .findViewById(R.id.msg_self_pg);
            msgMyselfSavHolder.msg_self_iv = (ImageView) convertView
                    .findViewById(R.id.msg_self_iv);
            msgMyselfSavHolder.msg_self_time = (TextView) convertView
                    .findViewById(R.id.msg_self_time);
            convertView.setTag(R.id.tag_msg_myself_wav, msgMyselfSavHolder);
        } else {
            msgMyselfSavHolder = (MsgMyselfSavHolder) convertView
                    .getTag(R.id.tag_msg_myself_wav);
        }

        if (StringUtils.isNotEmpty(msgEntity.getTime())) {
            msgMyselfSavHolder.msg_time.setVisibility(View.VISIBLE);
            msgMyselfSavHolder.msg_time.setText(msgEntity.getTime());
        } else {
            msgMyselfSavHolder.msg_time.setVisibility(View.GONE);
        }

        String success = msgEntity.getSuccess();
        if (StringUtils.isNotEmpty(success)) {
            if ("load".equals(success)) {
                msgMyselfSavHolder.sendfail.setVisibility(View.INVISIBLE);
                msgMyselfSavHolder.sendload.setVisibility(View.VISIBLE);
            } else if ("false".equals(success)) {
                msgMyselfSavHolder.sendfail.setVisibility(View.VISIBLE);
                msgMyselfSavHolder.sendload.setVisibility(View.INVISIBLE);
            } else if ("true".equals(success)) {
                msgMyselfSavHolder.sendfail.setVisibility(View.INVISIBLE);
                msgMyselfSavHolder.sendload.setVisibility(View.INVISIBLE);
            } else {
                msgMyselfSavHolder.sendfail.setVisibility(View.INVISIBLE);
                msgMyselfSavHolder.sendload.setVisibility(View.INVISIBLE);
            }
        } else {
            msgMyselfSavHolder.sendfail.setVisibility(View.INVISIBLE);
            msgMyselfSavHolder.sendload.setVisibility(View.INVISIBLE);
        }

        msgMyselfSavHolder.sendfail.setOnClickListener(new ResendMsgListener(
                "7", msgEntity.getId()));
        if (StringUtils.getUid().equals(friendEntity.getFid())) {
            msgMyselfSavHolder.self_head
                    .setImageResource(R.drawable.head_phone);
            msgMyselfSavHolder.self_head.setOnClickListener(null);
        } else {
            StringUtils.getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(), msgMyselfSavHolder.self_head, options, imageLoader);
            msgMyselfSavHolder.self_head
                    .setOnClickListener(new MsgHeadClickListener(uid, 2));
        }
        if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
            // The spinner shows only on the row whose adapter position equals voicePosition.
            if (voicePosition == position) {
                msgMyselfSavHolder.msg_self_iv.setVisibility(View.GONE);
                msgMyselfSavHolder.msg_self_pg.setVisibility(View.VISIBLE);
            } else {
                msgMyselfSavHolder.msg_self_iv.setVisibility(View.VISIBLE);
                msgMyselfSavHolder.msg_self_pg.setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(msgEntity.getFilesize()) && !"0".equals(msgEntity.getFilesize())) {
                msgMyselfSavHolder.msg_self_time.setVisibility(View.VISIBLE);
                msgMyselfSavHolder.msg_self.getLayoutParams().width = get5Width(StringUtils.parseInt(msgEntity.getFilesize()));
                msgMyselfSavHolder.msg_self_time.setText(msgEntity.getFilesize() + " ''");
            } else {
                msgMyselfSavHolder.msg_self_time.setVisibility(View.GONE);
            }
            msgMyselfSavHolder.msg_self.setOnClickListener(new RecordPlayClick(position, null, msgEntity));
        } else {
            msgMyselfSavHolder.msg_self_iv.setVisibility(View.VISIBLE);
            msgMyselfSavHolder.msg_self_pg.setVisibility(View.GONE);
            msgMyselfSavHolder.msg_self_time.setVisibility(View.GONE);
            msgMyselfSavHolder.msg_self.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msgMyselfSavHolder.msg_self_iv.setVisibility(View.GONE);
                    msgMyselfSavHolder.msg_self_time.setVisibility(View.VISIBLE);
                    msgMyselfSavHolder.msg_self_time.setText(R.string.loading);
                }
            });
        }
        if (msgEntity.getId() > 0) {
            msgMyselfSavHolder.msg_self
                    .setOnLongClickListener(new MsgLongClickListener(3, null,
                            msgEntity));
        } else {
            msgMyselfSavHolder.msg_self.setOnLongClickListener(null);
        }

        return convertView;
    }

    /**
     * Binds an own vote: send state with resend type "8", then the same card or compact layout as
     * doFtype6. A non-empty success hides the icons with GONE, which removes their space, while an
     * empty one uses INVISIBLE.
     */
    private View doMtype6(final MsgEntity msgEntity, int position, View convertView) {
        MsgMyselfVotHolder holder;
        if (convertView == null || convertView.getTag(R.id.tag_msg_myself_vote) == null) {

            convertView = inflater.inflate(R.layout.item_msg_myself_vote, null);
            holder = new MsgMyselfVotHolder();
            holder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
            holder.self_head = (ImageView) convertView.findViewById(R.id.self_head);
            holder.sendfail = (ImageView) convertView.findViewById(R.id.sendfail);
            holder.sendload = (ProgressBar) convertView.findViewById(R.id.sendload);
            holder.vote_create = (LinearLayout) convertView.findViewById(R.id.vote_create);
            holder.vote_item = (LinearLayout) convertView.findViewById(R.id.vote_item);
            holder.vote_create_title = (TextView) convertView.findViewById(R.id.vote_create_title);
            holder.vote_title = (TextView) convertView.findViewById(R.id.vote_title);
            holder.vote_create_icon = (ImageView) convertView.findViewById(R.id.vote_create_icon);
            holder.vote_icon = (ImageView) convertView.findViewById(R.id.vote_icon);
            holder.vote_create_item1 = (TextView) convertView.findViewById(R.id.vote_create_item1);
            holder.vote_create_item2 = (TextView) convertView.findViewById(R.id.vote_create_item2);
            holder.vote_create_item3 = (TextView) convertView.findViewById(R.id.vote_create_item3);
            convertView.setTag(R.id.tag_msg_myself_vote, holder);
        } else {
            holder = (MsgMyselfVotHolder) convertView.getTag(R.id.tag_msg_myself_vote);
        }
        if (StringUtils.isNotEmpty(msgEntity.getTime())) {
            holder.msg_time.setVisibility(View.VISIBLE);
            holder.msg_time.setText(msgEntity.getTime());
        } else {
            holder.msg_time.setVisibility(View.GONE);
        }

        String success = msgEntity.getSuccess();
        if (StringUtils.isNotEmpty(success)) {
            if ("load".equals(success)) {
                holder.sendfail.setVisibility(View.GONE);
                holder.sendload.setVisibility(View.VISIBLE);
            } else if ("false".equals(success)) {
                holder.sendfail.setVisibility(View.VISIBLE);
                holder.sendload.setVisibility(View.GONE);
            } else if ("true".equals(success)) {
                holder.sendfail.setVisibility(View.GONE);
                holder.sendload.setVisibility(View.GONE);
            } else {
                holder.sendfail.setVisibility(View.GONE);
                holder.sendload.setVisibility(View.GONE);
            }
        } else {
            holder.sendfail.setVisibility(View.INVISIBLE);
            holder.sendload.setVisibility(View.INVISIBLE);
        }

        holder.sendfail.setOnClickListener(new ResendMsgListener("8", msgEntity.getId()));
        if (StringUtils.getUid().equals(friendEntity.getFid())) {
            holder.self_head
                    .setImageResource(R.drawable.head_phone);
            holder.self_head.setOnClickListener(null);
        } else {
            StringUtils.getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(), holder.self_head, options, imageLoader);
            holder.self_head
                    .setOnClickListener(new MsgHeadClickListener(uid, 2));
        }
        if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
            holder.vote_title.setText(msgEntity.getTarget());
        } else {
            holder.vote_title.setText(msgEntity.getContent());
        }
        if (StringUtils.isNotEmpty(msgEntity.getFiletype())
                && "1".equals(msgEntity.getFiletype())) {
            holder.vote_create.setVisibility(View.VISIBLE);
            holder.vote_item.setVisibility(View.GONE);
            holder.vote_create_icon.setImageResource(R.drawable.icon_vote2);
            if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
                holder.vote_create_title.setText(msgEntity.getTarget());
            } else {
                holder.vote_create_title.setText(msgEntity.getContent());
            }

            List<VoteEntity> voteList = msgEntity.getVoteList();
            if (voteList != null && voteList.size() > 0) {
                VoteEntity voteEntity1 = null, voteEntity2 = null, voteEntity3 = null;
                if (voteList.size() >= 1) {
                    voteEntity1 = voteList.get(0);
                }
                if (voteList.size() >= 2) {
                    voteEntity2 = voteList.get(1);
                }
                if (voteList.size() >= 3) {
                    voteEntity3 = voteList.get(2);
                }
                if (voteEntity1 != null) {
                    holder.vote_create_item1.setVisibility(View.VISIBLE);
                    holder.vote_create_item1.setText(" " + voteEntity1.getName());
                } else {
                    holder.vote_create_item1.setVisibility(View.GONE);
                }
                if (voteEntity2 != null) {
                    holder.vote_create_item2.setVisibility(View.VISIBLE);
                    holder.vote_create_item2.setText(" " + voteEntity2.getName());
                } else {
                    holder.vote_create_item2.setVisibility(View.GONE);
                }
                if (voteEntity3 != null) {
                    holder.vote_create_item3.setVisibility(View.VISIBLE);
                    holder.vote_create_item3.setText(" " + voteEntity3.getName());
                } else {
                    holder.vote_create_item3.setVisibility(View.GONE);
                }

            } else {
                holder.vote_create_item1.setVisibility(View.GONE);
                holder.vote_create_item2.setVisibility(View.GONE);
                holder.vote_create_item3.setVisibility(View.GONE);
            }
            if (msgEntity.getId() > 0) {
                holder.vote_create.setOnLongClickListener(new MsgLongClickListener(3, null,
                        msgEntity));
            } else {
                holder.vote_create.setOnLongClickListener(null);
            }
            holder.vote_create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(activity, TrendsDetailActivity.class);
                    intent.putExtra("url", app_url + "/poll?vote_id=" + msgEntity.getVoteid() + "&discussion_id=" + friendEntity.getFid());
                    intent.putExtra("url2", app_url + "/vote?discussion_id=" + friendEntity.getFid());
                    intent.putExtra("leftText", R.string.back);
                    intent.putExtra("contentText", R.string.vote);
                    activity.startActivity(intent);
                }
            });
        } else {
            holder.vote_create.setVisibility(View.GONE);
            holder.vote_item.setVisibility(View.VISIBLE);
            holder.vote_icon.setImageResource(R.drawable.icon_vote1);
            if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
                holder.vote_title.setText(msgEntity.getTarget());
            } else {
                holder.vote_title.setText(msgEntity.getContent());
            }
            if (msgEntity.getId() > 0) {
                holder.vote_item.setOnLongClickListener(new MsgLongClickListener(3, null,
                        msgEntity));
            } else {
                holder.vote_item.setOnLongClickListener(null);
            }
            holder.vote_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(activity, TrendsDetailActivity.class);
                    intent.putExtra("url", app_url + "/poll?vote_id=" + msgEntity.getVoteid() + "&discussion_id=" + friendEntity.getFid());
                    intent.putExtra("url2", app_url + "/vote?discussion_id=" + friendEntity.getFid());
                    intent.putExtra("leftText", R.string.back);
                    intent.putExtra("contentText", R.string.vote);
                    activity.startActivity(intent);
                }
            });
        }
        return convertView;
    }

	/**
	 * 自己声音
	 */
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
		/**
		 * Layout text colours saved at inflation, restored for msgtype "0" after a red bind used
		 * this view.
		 */
		private ColorStateList msg_self_colors;
	}

	/**
	 * 自己发的红包
	 */
	private static class MsgMyselfWalletHolder {
		private TextView msg_time;
		/** 自己头像 **/
		private ImageView self_head;
		private TextView wallet_tv;
		/**
		 * wallet_ly takes the WalletClickListener and the long press.
		 */
		private LinearLayout wallet_ly;
	}

	/**
	 * 自己转账
	 */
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

	/**
	 * 自己的视频
	 */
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
		/**
		 * ttv_video plays own videos; these rows have no play icon, so startVideo gets null views
		 * to hide.
		 */
		private TextureView ttv_video;
	}

	/**
	 * Binds an own wallet message like doFtype7, but with the user's own head and no send-state
	 * icons.
	 */
	private View doMtype7(MsgEntity msg, int position, View convertView) {
		MsgMyselfWalletHolder mtvHolder = null;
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
			mtvHolder.msg_self_colors = mtvHolder.msg_self.getTextColors();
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
			if (contentSpan != null) {
				mtvHolder.msg_self.setText(contentSpan);
				mtvHolder.msg_self.start();// 开始动画
			} else {
				mtvHolder.msg_self.stop();// 结束所有动画
				mtvHolder.msg_self.setText(content);
			}
		}

		// msgtype "0" shows the gray icon and the layout's text color. Any other value shows the
		// red icon and red text.
		if (msg.getMsgtype().equals("0")) {
			mtvHolder.iv_voice.setBackgroundResource(R.drawable.msg_tel_gray);
			mtvHolder.msg_self.setTextColor(mtvHolder.msg_self_colors);
		} else {
			mtvHolder.iv_voice.setBackgroundResource(R.drawable.msg_tel_red);
			mtvHolder.msg_self.setTextColor(activity.getResources().getColor(R.color.red));
		}

		mtvHolder.ll_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only friend types "1", "2" and "3" start a call, and the network check runs only
				// for them.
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

	/**
	 * Binds an own transfer: the caption "转账给" plus the friend's display name, the amount from
	 * filetype after ￥, the note from target, and a tap opening TransferDetailActivity with type
	 * 1.
	 */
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

		final String money = msg.getFiletype();

		mtvHolder.transfer_tv.setText("转账给" + StringUtils.getUsername(friendEntity));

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
	 * Binds an own video: upload state as in doMtype1 without a gif case, a 255 by 191 dp player
	 * box inside a frame 6 dp taller, and playback started on every bind that has a filepath,
	 * reusing or creating that message's player in videoMap.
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
				// At 100 or more the spinner, percent and mask hide together with the state label.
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
					// The mask follows the remaining upload: at 25 percent over a 382 px picture
					// height it is 0.75 * 382 = 286.5, truncated to 286 px.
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

		final int[] wh = new int[] { (int) (255 * density), (int) (191 * density) };
		ViewGroup.LayoutParams paramsLoad = mtvHolder.msg_self_imgLy.getLayoutParams();
		paramsLoad.width = wh[0];
		paramsLoad.height = (int) (wh[1] + 6 * density);

		final ViewGroup.LayoutParams params = mtvHolder.ttv_video.getLayoutParams();
		params.width = wh[0];
		params.height = wh[1];

		if (StringUtils.isNotEmpty(msg.getFilepath())) {

			if (videoMap.containsKey(msg.getId())) {
				MediaPlayer mediaPlayer = videoMap.get(msg.getId());
				// A null play icon and thumbnail tell startVideo there is nothing to hide once
				// frames arrive.
				startVideo(mtvHolder.ttv_video, null, null, mediaPlayer, msg.getFilepath());
			} else {
				final MediaPlayer mediaPlayer = new MediaPlayer();
				videoMap.put(msg.getId(), mediaPlayer);
				startVideo(mtvHolder.ttv_video, null, null, mediaPlayer, msg.getFilepath());
			}

		}

		return convertView;
	}

	/**
	 * Shows the texture view and installs a listener that binds the given player to it. When the
	 * surface becomes available, the player is reset, pointed at videoPath, muted, looped,
	 * prepared synchronously and started from the beginning. When the surface is destroyed, the
	 * wrapping Surface is released and true is returned. Each frame update hides iv_play and
	 * iv_msgimg when a play icon was passed.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void startVideo(TextureView textureView, final ImageView iv_play, final ImageView iv_msgimg, final MediaPlayer mediaPlayer, final String videoPath) {

		textureView.setVisibility(View.VISIBLE);

		// Setting null first drops the listener from an earlier bind before the one tied to this
		// message's player is attached.
		textureView.setSurfaceTextureListener(null);
		textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			private Surface playSurface;

			/**  
			 *  当SurfaceTexture可用的时候，该方法被调用  
			 */
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				try {
					// reset returns the player to its idle state, which setDataSource requires, so
					// the same mapped player can be set up again each time the surface comes back.
					mediaPlayer.reset();
					// With the volume at 0 on both channels, playback is silent whichever stream
					// is chosen.
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);//设置播放的视频流类型  
					mediaPlayer.setVolume(0, 0);
					mediaPlayer.setDataSource(videoPath);
					playSurface = new Surface(surface);
					mediaPlayer.setSurface(playSurface);
					mediaPlayer.setLooping(true);//设置循环播放  
					// prepare blocks the calling thread until the file is ready; any failure in
					// these steps is only printed.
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
				// A new Surface wrapper is made on each availability, so it is released here and
				// made again on the next one.
				if (playSurface != null) {
					playSurface.release();
					playSurface = null;
				}
				// Returning true lets TextureView release the SurfaceTexture itself.
				return true;
			}

			/**  
			 *  当SurfaceTexture的状态被更新的时候，该方法被回调  
			 */
			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				// Hides both views whenever iv_play is given; doMtype10 passes null for both.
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

	/**
	 * Replaces the map reference. Listeners already built read the field when clicked, so they see
	 * the new map at once; rows show it only after the next bind.
	 */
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
	 * Swaps the backing list without notifying the ListView.
	 */
	public void setList(List<MsgEntity> list) {
		this.list = list;
	}

	/**
	 * Rows read friendEntity when bound and the listeners read it when clicked, so a new entity
	 * affects pending taps at once and visible rows at the next bind.
	 */
	public void setEntity(FriendEntity friendEntity) {
		this.friendEntity = friendEntity;
	}

	/**
	 * Releases the shared voice player and leaves mPlayer null; RecordPlayClick uses it without a
	 * check, so no voice row may be tapped after this call.
	 */
	public void releaseMediaPlay() {
		mPlayer.release();
		mPlayer = null;
	}

	/**
	 * 释放视频资源
	 */
	public void releaseMediaPlayVideo() {
		// Playing players are stopped first; all are then released and the map emptied, so a later
		// "play" bind or tap creates a new player.
		for (MediaPlayer mediaPlayer : videoMap.values()) {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
			}
		}
		videoMap.clear();
	}

	/**
	 * Opens the long-press menu for one message. The bind methods pass type 1 for text, 2 for
	 * images and files, and 3 for other kinds. In a group conversation, a message whose srcid is
	 * not the current uid is remapped, 1 to 5 and 2 to 6, and any other type gets no menu. A guid
	 * match with a pending send gives a single cancel-send entry; type "1" images get favorite,
	 * forward and delete; everything else gets the three-slot popup built from menuType.
	 */
	private class MsgLongClickListener implements View.OnLongClickListener {

		/**
		 * Text captured when the listener is built, which is at bind time; copy and forward use it
		 * rather than the view's later text.
		 */
		private CharSequence content;
		private TextView textview;
		private MsgEntity msgEntity;
		private int type;

		public MsgLongClickListener(int type, TextView textview,
				MsgEntity msgEntity) {
			this.type = type;
			this.textview = textview;
			this.msgEntity = msgEntity;
			if (textview != null) {
				content = textview.getText();
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (textview != null) {
				textview.clearFocus();
			}
			int menuType = type;
			// In a "4" conversation, a text from another member becomes menuType 5 and an image 6,
			// while a location (type 3) returns true at once with no menu.
			if (friendEntity.getType().equals("4")
					&& !MsgListAdapter.this.uid.equals(msgEntity.getSrcid())) {
				if (type == 1) {
					menuType = 5;
				} else if (type == 2) {
					menuType = 6;
				} else {
					return true;
				}
			}
			// The scan of Liblksjni.callbacklist runs under the callback object's lock, and the
			// popup is built while the lock is held.
			synchronized (LiblksjniCallBack.getInstance().object) {

				final List<String> filekeys = new ArrayList<String>();
				for (Iterator<Entry<String, MsgSend>> it = Liblksjni.callbacklist
						.entrySet().iterator(); it.hasNext();) {
					Entry<String, MsgSend> entry = it.next();
					MsgSend entity = entry.getValue();
					// Guids are compared only when both are non-empty, and the loop stops at the
					// first match.
					if (entity != null
							&& StringUtils.isNotEmpty(entity.guid)
							&& StringUtils.isNotEmpty(msgEntity.getGuid())
							&& msgEntity.getGuid().equals(entity.guid)) {
						// A matching entry in state 1 offers cancel; a matching entry in any other
						// state consumes the press with no menu.
						if (entity.state == 1) {// 正在发送
							filekeys.add(entry.getKey());
						} else {
							return true;
						}
						break;
					}
				}
				if (filekeys.size() > 0) {
					final PopupWindow popWindow = UIUtil.createLongPop(
							activity, v, 3, 1);
					LinearLayout l_content3 = (LinearLayout) popWindow
							.getContentView().findViewWithTag("l_content3");
					TextView l_iconT3 = (TextView) popWindow.getContentView()
							.findViewWithTag("l_iconT3");
					l_iconT3.setText("取消发送");
					l_iconT3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					// Dismissing calls notifyDataSetChanged, so every row is rebound.
					popWindow.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							MsgListAdapter.this.notifyDataSetChanged();
						}
					});
					l_content3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View arg0) {
							if (popWindow != null) {
								popWindow.dismiss();
							}
							// Cancels the uploads whose callback keys matched; filekeys holds at
							// most one key because the loop breaks on the first match.
							MsgHttp.getInstance().cancelFileupload(filekeys);
						}
					});
				} else if (msgEntity.getType().equals("1")
						&& !TextUtils.isEmpty(msgEntity.getFilepath())) {
						// Only type "1" messages with a path reach this three-item menu, whatever
						// menuType became; the tapped item's string resource id arrives as name.
						UIUtil.createLongPopNew(
								activity,
								v,
								new int[] { R.string.favorite, R.string.redirect, R.string.delete },
								new int[] { R.drawable.long_pop_icon0, R.drawable.long_pop_icon2,
										R.drawable.long_pop_icon3 },
								new LongPopClickListener() {

									@Override
									public void onClick(PopupWindow popWin, View v, int name) {
										switch (name) {
										case R.string.favorite:// 收藏
											if (popWin != null) {
												popWin.dismiss();
											}
											String url = "";
											// A remote path is favorited as it is. A local one is
											// swapped for the target of the stored row with the
											// same uid and guid, with quotes doubled inside both
											// SQL literals; without such a row the case breaks
											// without favoriting.
											if (msgEntity.getFilepath().startsWith("http")) {
												url = msgEntity.getFilepath();
											} else {
												String where = "uid = '" + String.valueOf(StringUtils.getUid()).replace("'", "''")
														+ "' and guid = '" + String.valueOf(msgEntity.getGuid()).replace("'", "''") + "'";
												List<MsgEntity> ml = db.findAllByWhere(MsgEntity.class, where);
												if (ml != null && ml.size() > 0) {
													url = ml.get(0).getTarget();
												} else {
													break;
												}
											}
											// The size travels as strings: width, height and
											// filesize.
											XemojiUtils.addFavoriteXemojisNet(activity, new String[] { url },
													new String[][] {{ msgEntity.getImaWidth() + "", msgEntity.getImaHeght() + "",
															msgEntity.getFilesize() }});
											break;
										case R.string.redirect:// 转发
											if (popWin != null) {
												popWin.dismiss();
											}
											Intent intent = new Intent();
											intent.setClass(activity, FriendRedirectActivity.class);
											intent.putExtra("fid", friendEntity.getFid());
											// Forwarding prefers target over filepath as the image
											// path, and adds filesize only when it is numeric.
											if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
												intent.putExtra("imagepath", msgEntity.getTarget());
											} else {
												intent.putExtra("imagepath", msgEntity.getFilepath());
											}
											intent.putExtra("filename", msgEntity.getFilename());
											if (StringUtils.isNumeric(msgEntity.getFilesize())) {
												intent.putExtra("filesize", Long.parseLong(msgEntity.getFilesize()));
											}
											activity.startActivity(intent);
											break;
										case R.string.delete:// 删除
											if (popWin != null) {
												popWin.dismiss();
											}
											// Groups delete by msgid and other chats by record_id.
											// When that id is 0, the row is first reloaded by its
											// local id, and the reloaded entity replaces this
											// listener's copy.
											if (friendEntity.getType().equals("4")) {
												if (msgEntity.getMsgid() == 0) {
													msgEntity = db.findById(msgEntity.getId(), MsgEntity.class);
												}
												FriendHttp.getInstance().removeDiscRecordMsg(
														uid, friendEntity.getFid(), msgEntity.getMsgid()+"",
														msgEntity, db, activity);
											}else{
												if (msgEntity.getRecord_id() == 0) {
													msgEntity = db.findById(msgEntity.getId(),MsgEntity.class);
												}
												FriendHttp.getInstance().removeRecordMsg(
														uid, msgEntity.getRecord_id()+"",
														msgEntity, db, activity);
											}
											break;
										default:
											break;
										}
									}
								});
				} else {
					// menuType is handed to UIUtil.createLongPop, and the popup's three slots,
					// found by their view tags, are wired below.
					final PopupWindow popWindow = UIUtil.createLongPop(
							activity, v, menuType, 1);
					LinearLayout l_content1 = (LinearLayout) popWindow
							.getContentView().findViewWithTag("l_content1");
					LinearLayout l_content2 = (LinearLayout) popWindow
							.getContentView().findViewWithTag("l_content2");
					LinearLayout l_content3 = (LinearLayout) popWindow
							.getContentView().findViewWithTag("l_content3");
					popWindow.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							MsgListAdapter.this.notifyDataSetChanged();
						}
					});
					l_content1.setOnClickListener(new View.OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(View arg0) {
							if (popWindow != null) {
								popWindow.dismiss();
							}
							// From API 11 the content clipboard is used; older systems get the
							// text-only android.text.ClipboardManager.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								ClipboardManager cmb = (ClipboardManager) activity
										.getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData cd = ClipData.newPlainText("label",
										content);
								cmb.setPrimaryClip(cd);
							} else {
								android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity
										.getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setText(content);
							}
							UIUtil.toastById(R.string.hascopy, Toast.LENGTH_SHORT);
						}
					});
					l_content2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (popWindow != null) {
								popWindow.dismiss();
							}
							Intent intent = new Intent();
							intent.setClass(activity,	FriendRedirectActivity.class);
							intent.putExtra("fid", friendEntity.getFid());
							// Extras depend on the message type: "0" sends content as EXTRA_TEXT,
							// "1" an image path and size, and "4" a file path and size; other
							// types forward only the fid. content is set for "0" because text rows
							// build this listener with their text view.
							if ("0".equals(msgEntity.getType())) {
								intent.putExtra(Intent.EXTRA_TEXT,	content.toString());
							}
							if ("1".equals(msgEntity.getType())) {
								if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
									intent.putExtra("imagepath",	msgEntity.getTarget());
								} else {
									intent.putExtra("imagepath",	msgEntity.getFilepath());
								}
								intent.putExtra("filename", msgEntity.getFilename());
								if (StringUtils.isNumeric(msgEntity.getFilesize())) {
									intent.putExtra("filesize",	Long.parseLong(msgEntity.getFilesize()));
								}
							}
							if ("4".equals(msgEntity.getType())) {
								// File path choice: an http filepath wins. Otherwise a non-empty
								// target selects filepath when that is present and target when it
								// is not. Failing both, filepath is sent even if empty.
								if (StringUtils.isNotEmpty(msgEntity.getFilepath()) && msgEntity.getFilepath().startsWith("http")) {
									intent.putExtra("filepath",	msgEntity.getFilepath());
								} else if(StringUtils.isNotEmpty(msgEntity.getTarget())) {
									if (StringUtils.isNotEmpty(msgEntity.getFilepath())) {
										intent.putExtra("filepath",	msgEntity.getFilepath());
									}else{
										intent.putExtra("filepath",	msgEntity.getTarget());
									}
								}else {
									intent.putExtra("filepath",	msgEntity.getFilepath());
								}
								intent.putExtra("filename", msgEntity .getFilename());
								if (StringUtils.isNumeric(msgEntity .getFilesize())) {
									intent.putExtra("filesize",	Long.parseLong(msgEntity.getFilesize()));
								}
							}
							activity.startActivity(intent);
						}
					});
					l_content3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (popWindow != null) {
								popWindow.dismiss();
							}
							if (friendEntity.getType().equals("4")) {
								if (msgEntity.getMsgid() == 0) {
									msgEntity = db.findById(msgEntity.getId(), MsgEntity.class);
								}
								FriendHttp.getInstance().removeDiscRecordMsg(
										uid, friendEntity.getFid(),
										msgEntity.getMsgid()+"", msgEntity,
										db, activity);
							}else{
								if (msgEntity.getRecord_id() == 0) {
									msgEntity = db.findById(msgEntity.getId(),	MsgEntity.class);
								}
								FriendHttp.getInstance().removeRecordMsg(uid,
										msgEntity.getRecord_id()+"",
										msgEntity, db, activity);
							}
						}
					});
				}
				// Send a synthetic ACTION_UP so the pressed item releases its touch state
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Instrumentation.sendPointerSync refuses to run on the main thread,
							// hence the worker thread; any failure is only printed.
							Instrumentation inst = new Instrumentation();
							inst.sendPointerSync(MotionEvent.obtain(
									SystemClock.uptimeMillis(),
									SystemClock.uptimeMillis(),
									MotionEvent.ACTION_UP, 0.0f, 0.0f, 0));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				// Consuming the long press keeps a click from following it.
				return true;
			}
		}
	}

    /**
     * Drives the red-packet flow for one packet id. This listener is passed to
     * WalletHttp.getHongBaoInfo and getHongBao, and callback, success and fail then build or
     * update the dialog. dialogs holds at most one dialog, because a new one is added only when
     * the list is empty and closeAllDialog empties it.
     */
    public class WalletClickListener implements View.OnClickListener {

        private List<AlertDialog> dialogs = new ArrayList<AlertDialog>();

        /**
         * Packet id taken from the message's voteid; success also stores it as voteid on the
         * notice it creates.
         */
        private int hbid;

        public WalletClickListener(int hbid) {
            this.hbid = hbid;
        }

        @Override
        public void onClick(View v) {
            WalletHttp.getInstance().getHongBaoInfo(hbid, activity, this);
        }

        public void callback(WalletInfo info, ArrayList<WalletRecord> list) {

            try {
                updateWalletName(info, list);// 更新红包显示名字 
                // Goes straight to the detail screen with the record list when state is 2, or when
                // type is 1 and the current user is the sender; otherwise the grab dialog is
                // shown.
                if (info.state == 2 || (info.type == 1 && StringUtils.getUid().equals(info.uid))) {

                    Intent intent = new Intent();
                    intent.setClass(activity, RecieveWalletActivity.class);
                    intent.putExtra("fid", friendEntity.getFid());
                    intent.putExtra("ftype", friendEntity.getType());
                    intent.putExtra("info", info);
                    intent.putParcelableArrayListExtra("list", list);
                    activity.startActivityForResult(intent, 16);
                }
                else {
                    AlertDialog dialog;
                    // An existing dialog is reused and shown again if hidden; its views are then
                    // refilled from this info below.
                    if (dialogs != null && dialogs.size() > 0) {
                        dialog = dialogs.get(dialogs.size() - 1);
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                    else {
                        dialog = new AlertDialog.Builder(activity).create();
                        LayoutInflater inflater = LayoutInflater.from(activity);
                        View v = inflater.inflate(R.layout.dialog_wallet, null);

                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        // show comes before setContentView because AlertDialog builds its own
                        // content when first shown, which would replace a view set earlier.
                        dialog.show();
                        dialog.setContentView(v);
                        dialog.getWindow().setGravity(Gravity.CENTER);
                        // The window wraps its content, sits centred, uses a custom animation and
                        // dims what lies behind it by half.
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.getWindow().setWindowAnimations(R.style.dialogAnimation); //修改动画  
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.dimAmount = 0.5f;
                        dialog.getWindow().setAttributes(params);
                        dialogs.add(dialog);
                    }
                    ImageView close = (ImageView) dialog.findViewById(R.id.close);
                    RelativeLayout wallet_bg = (RelativeLayout) dialog.findViewById(R.id.wallet_bg);
                    ImageView headImage = (ImageView) dialog.findViewById(R.id.headImage);
                    TextView name = (TextView) dialog.findViewById(R.id.name);
                    TextView desc = (TextView) dialog.findViewById(R.id.desc);
                    TextView title = (TextView) dialog.findViewById(R.id.title);
                    ImageView wallet_grab = (ImageView) dialog.findViewById(R.id.wallet_grab);
                    ImageView wallet_grab_mark = (ImageView) dialog.findViewById(R.id.wallet_grab_mark);
                    final TextView wallet_record = (TextView) dialog.findViewById(R.id.wallet_record);
                    wallet_record.setOnTouchListener(new ButtonTouchListener());
                    StringUtils.getIsNotUrl(info.hdurl, info.header, headImage, options, imageLoader);
                    name.setText(info.name);
                    // Type 1 gets the text for a packet sent to you and type 2 the random-amount
                    // text; other types leave desc unchanged.
                    if (info.type == 1) {
                        desc.setText("给你发了一个红包");
                    }
                    else if (info.type == 2) {
                        desc.setText("发了一个红包，金额随机");
                    }
                    close.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            closeAllDialog();
                        }
                    });

                    //设置背景图等等
                    if (info.hb_state == 1) {
                        wallet_bg.setBackgroundResource(R.drawable.wallet_dialog_bg);
                        wallet_bg.setPadding((int) (8 * density), (int) (104 * density), (int) (8 * density), (int) (15 * density));
                        if (info.type == 2) {
                            Drawable pin = activity.getResources().getDrawable(R.drawable.wallet_pin);
                            pin.setBounds(0, 0, pin.getIntrinsicWidth(), pin.getIntrinsicHeight());
                            title.setCompoundDrawablesWithIntrinsicBounds(null, null, pin, null);
                            title.setCompoundDrawablePadding((int) (3 * density));
                        }
                    }
                    else {
                        wallet_bg.setBackgroundResource(R.drawable.wallet_dialog_bg2);
                        wallet_bg.setPadding((int) (8 * density), (int) (141 * density), (int) (8 * density), (int) (15 * density));
                        RelativeLayout wallet_dialog = (RelativeLayout) dialog.findViewById(R.id.wallet_dialog);
                        wallet_dialog.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                closeAllDialog();
                                return false;
                            }
                        });
                    }

                    if (info.hb_state == 1) {//没抢过
                        title.setText(info.title);
                        wallet_grab.setVisibility(View.VISIBLE);
                        wallet_grab_mark.setVisibility(View.INVISIBLE);
                        wallet_record.setVisibility(View.INVISIBLE);
                        wallet_grab.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The click reads the newest dialog from the list rather than a
                                // captured one, and acts only while it is showing.
                                if (dialogs != null && dialogs.size() > 0) {
                                    AlertDialog dialog = dialogs.get(dialogs.size() - 1);
                                    if (dialog != null && dialog.isShowing()) {
                                        ImageView wallet_grab = (ImageView) dialog.findViewById(R.id.wallet_grab);
                                        final ImageView wallet_grab_mark = (ImageView) dialog.findViewById(R.id.wallet_grab_mark);
                                        wallet_grab.setVisibility(View.INVISIBLE);
                                        wallet_grab_mark.setVisibility(View.VISIBLE);
                                        final int width = wallet_grab_mark.getWidth();
                                        final int height = wallet_grab_mark.getHeight();
                                        // Spins the mark about its vertical axis: the camera turns
                                        // through -360 degrees over each 600 ms pass, and
                                        // translating by half the size before and after puts the
                                        // pivot at the centre. For an 80 by 80 px mark the matrix
                                        // is shifted by -40, -40 and back by 40, 40.
                                        Animation rotate = new Animation() {

                                            @Override
                                            protected void applyTransformation(float interpolatedTime, Transformation t) {

                                                Matrix matrix = t.getMatrix();
                                                Camera camera = new Camera();
                                                camera.save();
                                                camera.rotateY(-360 * interpolatedTime);
                                                camera.getMatrix(matrix);
                                                camera.restore();
                                                matrix.preTranslate(-width / 2, -height / 2);
                                                matrix.postTranslate(width / 2, height / 2);
                                            }
                                        };
                                        rotate.setDuration(600);
                                        rotate.setRepeatMode(Animation.RESTART);
                                        // Repeats until success or closeAllDialog clears the
                                        // animation.
                                        rotate.setRepeatCount(Animation.INFINITE);
                                        rotate.setInterpolator(new LinearInterpolator());//线性 
                                        wallet_grab_mark.setAnimation(rotate);
                                        rotate.startNow();
                                        WalletHttp.getInstance().getHongBao(info, WalletClickListener.this);
                                    }
                                }
                            }
                        });

                    }

                    else if (info.hb_state == 2) {//红包已经抢完
                        title.setText("手慢了，红包派完了");
                        wallet_record.setText("看看大家的手气");
                        wallet_grab.setVisibility(View.INVISIBLE);
                        wallet_grab_mark.setVisibility(View.INVISIBLE);
                        wallet_record.setVisibility(View.VISIBLE);
                    }
                    else if (info.hb_state == 3) {//红包过期
                        // Expired packets show otime formatted as month-day hour:minute, and,
                        // unlike the finished case, the record link stays hidden.
                        title.setText("该红包已于" + DateUtil.longToString("MM-dd HH:mm", info.otime) + "过期");
                        wallet_record.setText("看看大家的手气");
                        wallet_grab.setVisibility(View.INVISIBLE);
                        wallet_grab_mark.setVisibility(View.INVISIBLE);
                        wallet_record.setVisibility(View.INVISIBLE);
                    }
                    else {//已经抢过
                        title.setText(info.title);
                        wallet_record.setText("看看大家的手气");
                        wallet_grab.setVisibility(View.INVISIBLE);
                        wallet_grab_mark.setVisibility(View.INVISIBLE);
                        wallet_record.setVisibility(View.VISIBLE);
                    }
                    // After closing the dialogs, the record link opens the detail screen with info
                    // but without the record list.
                    wallet_record.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            closeAllDialog();
                            Intent intent = new Intent();
                            intent.setClass(activity, RecieveWalletActivity.class);
                            intent.putExtra("fid", friendEntity.getFid());
                            intent.putExtra("ftype", friendEntity.getType());
                            intent.putExtra("info", info);
                            activity.startActivityForResult(intent, 16);
                        }
                    });
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Updates every dialog in the list after a grab: the second background replaces the first
         * and the spin stops. Result 0 dismisses the dialog and sets info.state to 2. When someone
         * else sent the packet, it also saves and broadcasts a "-3" notice, then opens the detail
         * screen. Results 1 and 2 show a finished or already-grabbed message with the record link;
         * other results change only the background.
         */
        public void success(int result, WalletInfo info, ArrayList<WalletRecord> list) {

            try {
                updateWalletName(info, list);// 更新红包显示名字
                if (dialogs != null && dialogs.size() > 0) {
                    for (AlertDialog dialog : dialogs) {

                        if (dialog != null) {
                            RelativeLayout wallet_bg = (RelativeLayout) dialog.findViewById(R.id.wallet_bg);
                            TextView title = (TextView) dialog.findViewById(R.id.title);
                            ImageView wallet_grab = (ImageView) dialog.findViewById(R.id.wallet_grab);
                            ImageView wallet_grab_mark = (ImageView) dialog.findViewById(R.id.wallet_grab_mark);
                            TextView wallet_record = (TextView) dialog.findViewById(R.id.wallet_record);

                            //设置背景图等等
                            wallet_bg.setBackgroundResource(R.drawable.wallet_dialog_bg2);
                            wallet_bg.setPadding((int) (8 * density), (int) (141 * density), (int) (8 * density), (int) (15 * density));

                            wallet_grab_mark.clearAnimation();

                            switch (result) {
                            case 0:
                                dialog.dismiss();

                                info.state = 2;
                                if (StringUtils.isNotEmpty(info.uid) && !info.uid.equals(StringUtils.getUid())) {
                                    // The notice matches what doHbNotice reads: content with the
                                    // sender name, phototype set to that name for colouring and
                                    // voteid to the packet id. filemd5 stays unset, so it gets the
                                    // default style. Code "207" is used for group chats and "203"
                                    // for others.
                                    MsgEntity msgEntity = new MsgEntity();
                                    msgEntity.setUid(StringUtils.getUid());
                                    msgEntity.setSrcid(StringUtils.getUid());
                                    msgEntity.setDstid(friendEntity.getFid());
                                    msgEntity.setFid(friendEntity.getFid());
                                    msgEntity.setCreatetime(System.currentTimeMillis());
                                    msgEntity.setContent("你领取了" + info.name + "发的 红包");
                                    if ("4".equals(friendEntity.getType())) {
                                        msgEntity.setCode("207");
                                    }
                                    else {
                                        msgEntity.setCode("203");
                                    }
                                    msgEntity.setType("-3");
                                    msgEntity.setHasView("1");
                                    msgEntity.setLastRecord("true");
                                    msgEntity.setSuccess("true");
                                    msgEntity.setMsgid(0);
                                    msgEntity.setVoteid(hbid);
                                    msgEntity.setPhototype(info.name);

                                    db.saveBindId(msgEntity);
                                    Intent bd = new Intent();
                                    // The broadcast carries the saved entity under type "add2" to
                                    // whichever receiver listens for this action.
                                    bd.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
                                    bd.putExtra("type", "add2");
                                    bd.putExtra("msgEntity", msgEntity);
                                    activity.sendBroadcast(bd);
                                }

                                Intent intent = new Intent();
                                intent.setClass(activity, RecieveWalletActivity.class);
                                intent.putExtra("fid", friendEntity.getFid());
                                intent.putExtra("ftype", friendEntity.getType());
                                intent.putExtra("info", info);
                                // Here the list is added with putExtra, while callback uses
                                // putParcelableArrayListExtra.
                                intent.putExtra("list", list);
                                activity.startActivityForResult(intent, 16);
                                break;
                            case 1:
                                wallet_grab.setVisibility(View.INVISIBLE);
                                wallet_grab_mark.setVisibility(View.INVISIBLE);
                                wallet_record.setVisibility(View.VISIBLE);
                                wallet_record.setText("看看大家的手气");
                                title.setText("手慢了，红包派完了");
                                break;
                            case 2:
                                wallet_grab.setVisibility(View.INVISIBLE);
                                wallet_grab_mark.setVisibility(View.INVISIBLE);
                                wallet_record.setVisibility(View.VISIBLE);
                                wallet_record.setText("看看大家的手气");
                                title.setText("你已经抢过了");
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void fail() {

            // Any grab failure closes the dialogs and stops the spin.
            closeAllDialog();
        }

        /**
         * Stops the spin, dismisses each dialog and removes it through the iterator, leaving the
         * list empty so the next callback builds a new dialog.
         */
        public void closeAllDialog() {

            if (dialogs != null && dialogs.size() > 0) {
                Iterator<AlertDialog> it = dialogs.iterator();
                while (it.hasNext()) {
                    AlertDialog dialog = it.next();
                    if (dialog != null) {
                        ImageView wallet_grab_mark = (ImageView) dialog.findViewById(R.id.wallet_grab_mark);
                        if (wallet_grab_mark != null) {
                            wallet_grab_mark.clearAnimation();
                        }
                        dialog.dismiss();
                    }
                    it.remove();
                }
            }
        }

        /** 更新红包名字：讨论组时从discussionNameMap 里面取，存在就替换，不存在就不替换；不是讨论组时，发送者是当前好友则取好友的显示名字*/
        private void updateWalletName(WalletInfo info, ArrayList<WalletRecord> list) {

            // In groups, names come only from discussionNameMap and unknown uids keep the server's
            // name; in other chats, only entries whose uid is the friend's fid are renamed. info
            // and the records are changed in place, so screens started afterwards receive the new
            // names.
            if ("4".equals(friendEntity.getType())) {
                if (discussionNameMap.containsKey(info.uid)) {
                    info.name = discussionNameMap.get(info.uid);
                }

                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        WalletRecord wr = list.get(i);
                        if (discussionNameMap.containsKey(wr.uid)) {
                            wr.name = discussionNameMap.get(wr.uid);
                        }
                    }
                }
            }
            else {
                if (info.uid.equals(friendEntity.getFid())) {
                    info.name = StringUtils.getUsername(friendEntity);
                }

                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        WalletRecord wr = list.get(i);
                        if (wr.uid.equals(friendEntity.getFid())) {
                            wr.name = StringUtils.getUsername(friendEntity);
                        }
                    }
                }
            }

        }

    }

    /**
     * Toggles voice playback for one row on the shared mPlayer. A tap on a row other than
     * voicePosition marks an unheard incoming clip "ok" in memory and in the database, shows the
     * speaker tip, makes this row voicePosition, redraws and plays target from the start.
     * Completion or a second tap on the same row stops playback, hides the tip and sets
     * voicePosition back to -1. An IOException takes the same stop path and shows a play-failure
     * toast.
     */
    private class RecordPlayClick implements View.OnClickListener {

        /**
         * Adapter position at bind time, compared with voicePosition to decide between play and
         * stop.
         */
        private int position;

        private MsgEntity msgEntity;

        private ImageView sendUnview;

        public RecordPlayClick(int position, ImageView sendUnview, MsgEntity msgEntity) {
            this.position = position;
            this.sendUnview = sendUnview;
            this.msgEntity = msgEntity;
        }

        @Override
        public void onClick(View v) {

            if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
                try {
                    if (voicePosition != position) {
                        // Only incoming rows pass sendUnview, and only saved rows with a positive
                        // id are updated.
                        if (sendUnview != null && msgEntity.getId() > 0) {
                            msgEntity.setSuccess("ok");
                            SqlInfo sqlInfo = new SqlInfo();
                            sqlInfo.setSql(MsgSql.getInstance().updateSuccessMsg("ok", msgEntity.getId()));
                            db.exeSqlInfo(sqlInfo);
                            sendUnview.setVisibility(View.INVISIBLE);
                        }

                        activity.showSpeakonTip();
                        voicePosition = position;
                        // Redrawing before playback puts the spinner on this row and the icon back
                        // on the row that played before.
                        notifyDataSetChanged();

                        // reset stops whatever clip was playing and returns the player to idle,
                        // the state setDataSource needs.
                        mPlayer.reset();
                        mPlayer.setDataSource(msgEntity.getTarget());
                        // prepare runs synchronously here on the main thread.
                        mPlayer.prepare();
                        mPlayer.start();

                        // The completion listener is set again on every play; since the player is
                        // shared, it replaces the one from the previous clip.
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mPlayer.stop();
                                activity.hideSpeakon();
                                voicePosition = -1;
                                notifyDataSetChanged();
                            }
                        });
                    }
                    else {
                        mPlayer.stop();
                        activity.hideSpeakon();
                        voicePosition = -1;
                        notifyDataSetChanged();
                    }
                }
                catch (IOException e) {
                    // The failure path clears the same marker and tip as a normal stop.
                    mPlayer.stop();
                    activity.hideSpeakon();
                    voicePosition = -1;
                    notifyDataSetChanged();
                    UIUtil.toastById(R.string.play_fail, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Opens the person behind a head. The conversation's own fid shows the head popup. Otherwise
     * the friend table is searched for this uid and fid with type 1, 2 or 3. On a match this
     * screen finishes and a new SendMsgActivity opens with that friend; without one,
     * MyinfoActivity opens with a bare FriendEntity, filled with head and name from the discussion
     * maps when type is 1.
     */
    private class MsgHeadClickListener implements View.OnClickListener {
        private String fid;
        private int type;

        public MsgHeadClickListener(String fid, int type) {
            this.fid = fid;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            if (fid.equals(friendEntity.getFid())) {
                activity.openHeadPopWin();
            } else {
                // quotes are doubled so the ids cannot break out of the SQL literals
                List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid='"
                        + String.valueOf(uid).replace("'", "''") + "' and " +
                        "fid='" + fid.replace("'", "''") + "' and type in ('1','2','3')");
                if (flist != null && flist.size() > 0) {
                    FriendEntity f = flist.get(0);
                    activity.finish();
                    Intent intent = new Intent();
                    intent.setClass(activity, SendMsgActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("fid", fid);
                    intent.putExtra("ftype", f.getType());
                    intent.putExtra("fname", StringUtils.getUsername(f));
                    intent.putExtra("leftText", R.string.talk);
                    activity.startActivity(intent);
                } else {
                    FriendEntity fEntity = new FriendEntity();
                    fEntity.setUid(uid);
                    fEntity.setFid(fid);
                    if (type == 1) {
                        // Type 1 is what group rows pass; type 2 heads send only uid and fid.
                        fEntity.setHdurl(discussionHdurlMap.get(fid));
                        fEntity.setHeader(discussionHeadMap.get(fid));
                        fEntity.setNickname(discussionNameMap.get(fid));
                    }
                    Intent intent = new Intent();
                    intent.setClass(activity, MyinfoActivity.class);
                    intent.putExtra("fEntity", fEntity);
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Resends a local message id through the call that matches its kind. "1" covers text and
     * voice-call messages via MsgHttp.reSendMsg, "2" images and videos via reSendImgMsg with a
     * group flag, and "3" locations. "4" covers files in a conversation with one's own uid via
     * reSendMyFile, "5" and "6" other files via FileHttp.reSendHeFile, and "7" voice clips via
     * reSendRecordMsg. Each call takes uid and fid from friendEntity as it is at tap time.
     */
    private class ResendMsgListener implements View.OnClickListener {
        private String type;
        private long id;

        public ResendMsgListener(String type, long id) {
            this.type = type;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            if ("1".equals(type)) {
                MsgHttp.getInstance().reSendMsg(friendEntity.getUid(), friendEntity
                        .getFid(), friendEntity.getType(), id, db, activity);
            }
            // "1" and "2" are tested by separate ifs ahead of the else-if chain; the codes are
            // distinct, so at most one call runs.
            if ("2".equals(type)) {
                boolean isDis = false;
                // isDis is true only for friend type "4".
                if (StringUtils.isNotEmpty(friendEntity.getType())) {
                    if ("4".equals(friendEntity.getType())) {
                        isDis = true;
                    }
                }
                MsgHttp.getInstance().reSendImgMsg(isDis, friendEntity.getUid(), friendEntity
                        .getFid(), friendEntity.getType(), id, db, activity);
            }
            if ("3".equals(type)) {
                MsgHttp.getInstance().reSendLocationMsg(friendEntity.getUid(), friendEntity
                        .getFid(), friendEntity.getType(), id, db, activity);
            } else if ("4".equals(type)) {
                FileHttp.getInstance().reSendMyFile(friendEntity.getUid(), friendEntity
                        .getFid(), id, db, activity);
            } else if ("5".equals(type)) {
                boolean isDis = false;
                if (StringUtils.isNotEmpty(friendEntity.getType())) {
                    if ("4".equals(friendEntity.getType())) {
                        isDis = true;
                    }
                }
                FileHttp.getInstance().reSendHeFile(friendEntity.getUid(), friendEntity
                        .getFid(), isDis, id, db, activity);
            } else if ("6".equals(type)) {
                boolean isDis = false;
                if (StringUtils.isNotEmpty(friendEntity.getType())) {
                    if ("4".equals(friendEntity.getType())) {
                        isDis = true;
                    }
                }
                FileHttp.getInstance().reSendHeFile(friendEntity.getUid(), friendEntity
                        .getFid(), isDis, id, db, activity);
            } else if ("7".equals(type)) {
                MsgHttp.getInstance().reSendRecordMsg(friendEntity.getUid(), friendEntity
                        .getFid(), friendEntity.getType(), id, db, activity);
            } else if ("8".equals(type)) {
            }
        }
    }
}
