package com.id10000.adapter;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.text.MyTextViewEx;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.wallet.RecieveWalletActivity;
import com.id10000.ui.wallet.entity.WalletInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgListAdapter extends BaseAdapter {
	private List<MsgEntity> list;
	private LayoutInflater inflater;
	private int widthPixels;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private int voicePosition = -1;
	private HashMap<Long, MediaPlayer> videoMap = new HashMap<>();
	private SendMsgActivity activity;
	private String uid;
	private String app_url;
	private UserEntity userEntity;
	private FriendEntity friendEntity;
	private Map<String, String> discussionHeadMap;
	private Map<String, String> discussionHdurlMap;
	private Map<String, String> discussionNameMap;
	private DisplayImageOptions options;
	private float density;
	private FinalDb db;
	private MediaPlayer mPlayer;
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
		mPlayer = new MediaPlayer();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public MsgEntity getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup v) {
		MsgEntity msgEntity = getItem(position);
		if (msgEntity == null) {
			return null;
		}
		// Any exception while binding is printed and swallowed; the row then shows whatever
		// convertView holds at that point.
		try {
			String srcid = msgEntity.getSrcid();
			String type = msgEntity.getType();
			String filename = msgEntity.getFilename();
			String filepath = msgEntity.getFilepath();
			// Tip rows are inflated fresh each time and get no tag, so no other branch ever reuses
			// them as its holder.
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
		return convertView;
	}
	/**
	 * Binds a red-packet notice: the first occurrence of the name in the content is colored, and a
	 * click opens the receive screen for that packet.
	 */
	private View doHbNotice(MsgEntity msgEntity, int position, View convertView) {
		WalletTipHolder tipHolder;
		if (convertView == null || convertView.getTag(R.id.tag_wallet_msg_tip) == null) {
			convertView = inflater.inflate(R.layout.item_wallet_msg_tip, null);
			tipHolder = new WalletTipHolder();
			tipHolder.msg_tip = (TextView) convertView.findViewById(R.id.msg_tip);
			convertView.setTag(R.id.tag_wallet_msg_tip, tipHolder);
		} else {
			tipHolder = (WalletTipHolder) convertView.getTag(R.id.tag_wallet_msg_tip);
		}
		String s = msgEntity.getContent();
		String name = msgEntity.getPhototype();
		String lucker = msgEntity.getFilemd5();
		
		// An empty notice hides the row and returns before any click listener is set.
		if(StringUtils.isNotEmpty(s)) {
			// a recycled row may have been hidden for an empty tip
			convertView.setVisibility(View.VISIBLE);
			SpannableString sp = new SpannableString(s);
			if(StringUtils.isNotEmpty(name)) {
				// Only the first match is colored: for "Tom got it" and name "Tom", the span
				// covers 0 to 3.
				int i = s.indexOf(name);
				if(i != -1) {
					sp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.wallet_text18)), i, i + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			// Lucker value "4" selects the second background and a taller top padding; other
			// values color the first "红包" instead of changing padding.
			if(StringUtils.isNotEmpty(lucker) && "4".equals(lucker)) {
				tipHolder.msg_tip.setBackgroundResource(R.drawable.wallet_msg_tip_bg2_btn);
				// Padding is given in dp and scaled by density, so at density 2.0, 20 becomes 40
				// px.
				tipHolder.msg_tip.setPadding((int)(20 * density), (int)(15 * density), (int)(15 * density), (int)(3 * density));
			} else {
				tipHolder.msg_tip.setBackgroundResource(R.drawable.wallet_msg_tip_bg_btn);
				tipHolder.msg_tip.setPadding((int)(15 * density), (int)(3 * density), (int)(15 * density), (int)(3 * density));
				int i = s.indexOf("红包");
				if(i != -1) {
					sp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.wallet_text19)), i, i + "红包".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			tipHolder.msg_tip.setText(sp);
		} else {
			convertView.setVisibility(View.GONE);
			return convertView;
		}
		// Copied into a final local so the listener keeps this row's packet id even after the
		// holder is rebound.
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
				// The result comes back to the activity under request code 0x10.
				activity.startActivityForResult(intent, 0x10);
			}
		});
		
		return convertView;
	}
	/**
	 * Binds an incoming text message; every view state is set or cleared on each call because the
	 * row may be recycled from another message.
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
		if (StringUtils.isNotEmpty(msgEntity.getTime())) {
			fTVHolder.msg_time.setVisibility(View.VISIBLE);
			fTVHolder.msg_time.setText(msgEntity.getTime());
		} else {
			fTVHolder.msg_time.setVisibility(View.GONE);
		}
		// In a type "4" conversation, the avatar and name come from the discussion maps keyed by
		// the sender's uid.
		if ("4".equals(friendEntity.getType())
				&& StringUtils.isNotEmpty(msgEntity.getDiscussionUid())) {
			fTVHolder.msg_friend_name.setVisibility(View.VISIBLE);
			StringUtils.getIsNotUrl(
					discussionHdurlMap.get(msgEntity.getDiscussionUid()),
					discussionHeadMap.get(msgEntity.getDiscussionUid()),
					fTVHolder.friend_head, options, imageLoader);
			// A head click is offered only when the sender differs from the conversation id;
			// otherwise the old listener is cleared.
			if (!msgEntity.getDiscussionUid().equals(friendEntity.getFid())) {
				fTVHolder.friend_head
						.setOnClickListener(new MsgHeadClickListener(msgEntity
								.getDiscussionUid(), 1));
			} else {
				fTVHolder.friend_head.setOnClickListener(null);
			}
			// Falls back to the raw uid when no display name is mapped.
			if (discussionNameMap.containsKey(msgEntity.getDiscussionUid())) {
				fTVHolder.msg_friend_name.setText(discussionNameMap
						.get(msgEntity.getDiscussionUid()));
			} else {
				fTVHolder.msg_friend_name.setText(msgEntity.getDiscussionUid());
			}
		} else {
			// When the conversation id equals the current user's uid, a fixed icon replaces the
			// avatar and clicks are disabled.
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
			// Contents under 10 characters are centered in the bubble; longer ones are only
			// centered vertically.
			if (content.length() < 10) {
				fTVHolder.msg_friend.setGravity(Gravity.CENTER);
			} else {
				fTVHolder.msg_friend.setGravity(Gravity.CENTER_VERTICAL);
			}
			SpannableString contentSpan = msgEntity.getSpannableContent();
			// start() is called only when a prebuilt span exists; plain text is set after stop().
			if( contentSpan != null) {
				fTVHolder.msg_friend.setText(contentSpan);
				fTVHolder.msg_friend.start();
			} else {
				fTVHolder.msg_friend.stop();
				fTVHolder.msg_friend.setText(content);
			}
		}
		// A new listener is made on every bind so it refers to this message, not the one a
		// recycled row last showed.
		fTVHolder.msg_friend.setOnLongClickListener(new MsgLongClickListener(1,
				fTVHolder.msg_friend, msgEntity));
		return convertView;
	}
	/**
	 * Binds an incoming image message; the header handling matches doFType0, and the image itself
	 * is loaded by loadImageFT.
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
	private static class MsgFriendTVHolder {
		private TextView msg_friend_name;//群名称
		private TextView msg_time;//时间
		private ImageView friend_head;//头像
		private MyTextViewEx msg_friend;// 文本
	}
	private static class WalletTipHolder {

		private TextView msg_tip;//提示
	}
	private static class TipHolder {

		private TextView msg_tip;//提示
	}
}
