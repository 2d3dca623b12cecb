package com.id10000.adapter;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.frame.bitmap.BitmapLoader;
import com.id10000.frame.bitmap.entity.BitmapCallBack;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.xemoji.utils.XemojiUtils;
import com.id10000.ui.BaseMapActivtiy;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.file.FilePreviewActivity;
import com.id10000.ui.viewimage.ImageTouchActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.Map;

/**
 * Adapter for the chat list in SendMsgActivity. The methods shown build rows for the friend side
 * only: image, location and file messages. Each row type caches its holder under its own tag id.
 */
public class MsgListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The three discussion maps are keyed by the sender uid from msgEntity.getDiscussionUid().
	 * They are read only when friendEntity's type is "4".
	 */
	private Map<String,String> discussionNameMap;
	private Map<String,String> discussionHeadMap;
	private Map<String,String> discussionHdurlMap;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private SendMsgActivity activity;
	private int widthPixels;
	private float density;
	private FriendEntity friendEntity;

	private static class MsgFriendAddHolder {
		private TextView msg_time;
		private ImageView  friend_head;
		private TextView msg_friend_name;
		private ImageView msg_friend_addressLy;
		private TextView msg_friend_address_text;
	}
    //- 文件消息
    private static class MsgFriendFileHolder {
    	private ImageView friend_head;
    	private ImageView iv_filetype;
    	private TextView msg_friend_name;
    	private TextView msg_time;
    	private TextView tv_filename;
    	private TextView tv_filestate;
    	private TextView tv_filesize;
    	private LinearLayout msg_self_imgLy;
    	private ProgressBar  msg_myself__progress2;
	}
	
	private static class MsgFriendIVHolder {
		private ImageView  friend_head;
		private ProgressBar msg_friend__progress;
		private ProgressBar msg_friend_gif_progress;
		private ImageView msg_friend_img;
		private ImageView msg_friend_imgLy;
		private TextView msg_time;
		private TextView msg_friend_name;
	}

	/**
	 * Loads a received image into a recycled holder. gifCallBack drives msg_friend_gif_progress
	 * and bitmapCallBack drives msg_friend__progress. On success or failure the long-click
	 * listener is replaced, with code 2 after success and 3 after failure.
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
		int[] wh =null;
		// Gifs get no bubble background (resource 0), while other images get
		// msg_friend_bg_top_btn. Both branches size the view the same way.
		if (StringUtils.isNotEmpty(filepath) && filepath.endsWith(".gif")) {
			fIVHolder.msg_friend_imgLy.setBackgroundResource(0);
			wh = UIUtil.getTempImageWH(msgEntity.getImaWidth(),msgEntity.getImaHeght(),widthPixels,density); 
		} else {
			fIVHolder.msg_friend_imgLy.setBackgroundResource(R.drawable.msg_friend_bg_top_btn);
			wh = UIUtil.getTempImageWH(msgEntity.getImaWidth(),msgEntity.getImaHeght(),widthPixels,density);

		}
		// The view's layout params are set to the computed size before loading, so the row takes
		// its final size before the bitmap arrives.
		ViewGroup.LayoutParams params = fIVHolder.msg_friend_img.getLayoutParams();
		params.width = wh[0];
		params.height = wh[1];
		String[] urls = UIUtil.getTempImageUrl(filepath, wh[0], wh[1]);

		if (filepath.endsWith(".gif")) {
			boolean canDowloadGif = false;
			String size = msgEntity.getFilesize();
			// When hasMonekey returns true for the path, the gif always auto-downloads, whatever
			// its size.
			if (XemojiUtils.hasMonekey(filepath)) {
				canDowloadGif = true;
			}
			// 其他 gif 按网络类型限制自动下载的大小
			else {

				// When nettype is 1 or 4, the limit is 500 * 1024 = 512000 bytes; otherwise it is
				// 68 * 1024 = 69632 bytes. A filesize that is not numeric never auto-downloads.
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
				// The viewer is started with request code 15, so the result comes back through the
				// activity's onActivityResult.
				activity.startActivityForResult(intent, 15);
			}
		});
	}

//- 地址信息
    private View doFType3(final MsgEntity msgEntity, View convertView ) {
		MsgFriendAddHolder faddHolder = null;
		final String filename = msgEntity.getFilename();
		// A recycled view is reused only if it carries this row type's tag. Views from other
		// message types lack the tag, so they are inflated fresh.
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

		// An empty time hides the header, so a recycled row does not keep the previous message's
		// time.
		if (StringUtils.isNotEmpty(msgEntity.getTime())) {
			faddHolder.msg_time.setVisibility(View.VISIBLE);
			faddHolder.msg_time.setText(msgEntity.getTime());
		} else {
			faddHolder.msg_time.setVisibility(View.GONE);
		}
		// In a type "4" chat, each message shows its own sender's head and name. When the map has
		// no name for the sender, the raw uid is shown.
		if("4".equals(friendEntity.getType()) && StringUtils.isNotEmpty(msgEntity.getDiscussionUid())){
			faddHolder.msg_friend_name.setVisibility(View.VISIBLE);
			StringUtils.getIsNotUrl(discussionHdurlMap.get(msgEntity.getDiscussionUid()),
					discussionHeadMap.get(msgEntity.getDiscussionUid()), faddHolder.friend_head,options,imageLoader);
			if(discussionNameMap.containsKey(msgEntity.getDiscussionUid())){
				faddHolder.msg_friend_name.setText(discussionNameMap.get(msgEntity.getDiscussionUid()));
			}else{
				faddHolder.msg_friend_name.setText(msgEntity.getDiscussionUid());
			}
			// A sender uid equal to the chat's fid gets no head click. The listener is cleared
			// explicitly because the view may be recycled.
			if(!msgEntity.getDiscussionUid().equals(friendEntity.getFid())){
				faddHolder.friend_head.setOnClickListener(new MsgHeadClickListener(msgEntity.getDiscussionUid(),1));
			}else{
				faddHolder.friend_head.setOnClickListener(null);
			}
		}else{
			// When the chat fid equals the current user's uid, the pc_on drawable replaces the
			// head and clicks are disabled.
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
		// Empty content, or content equal to the literal 位置信息 (compared ignoring case), hides the
		// address text.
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
		// Only messages with an id above 0 get the long-click menu. Other rows clear any listener
		// left from a recycled view.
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
		// The tag key here is R.id.item_msg_friend_file, not a tag_ id. Setting and reading the
		// tag must use the same key.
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
		
		String success = msgEntity.getSuccess();
		if (StringUtils.isNotEmpty(success)) {
			// Only "true" or "ok" count as downloaded. Any other value, including empty or null,
			// shows not_download.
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
		// The bar keeps the stored progress only while success is "load" and uploadprocess is
		// below 120. Any other state hides it.
		if ("load".equals(success) && msgEntity.getUploadprocess() < 120) {
			friendFileHolder.msg_myself__progress2.setProgress(msgEntity.getUploadprocess());
		} else {
			friendFileHolder.msg_myself__progress2.setVisibility(View.GONE);
		}
		// Size text is set only for a numeric filesize. Otherwise the recycled view keeps the text
		// it already has.
		if (msgEntity.getFilesize() != null && StringUtils.isNumeric(msgEntity.getFilesize())) {
			friendFileHolder.tv_filesize.setText(FileUtils.formatFileSize(Integer.valueOf(msgEntity.getFilesize())));
		}
		friendFileHolder.tv_filename.setText(msgEntity.getFilename());
		FileUtils.getFileType(friendFileHolder.iv_filetype, msgEntity.getFilename());
		friendFileHolder.msg_self_imgLy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(activity, FilePreviewActivity.class);
				// "leftText" carries the int resource id R.string.talk here, not text. The
				// location row passes a String under the same key.
				intent.putExtra("leftText", R.string.talk);
				intent.putExtra("id", msgEntity.getId());
				intent.putExtra("filesize", msgEntity.getFilesize());
				intent.putExtra("filename", msgEntity.getFilename());
				intent.putExtra("filepath", msgEntity.getFilepath());
				intent.putExtra("type", 0);
				activity.startActivity(intent);
			}
		});
		friendFileHolder.msg_self_imgLy.setOnLongClickListener(new MsgLongClickListener(2, null, msgEntity));
		return convertView;
	}
    
    
}
