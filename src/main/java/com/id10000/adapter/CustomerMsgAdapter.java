/*
 * Builds the rows of a customer-service chat list from a list of CustomerMsgEntity records.
 * getView chooses one of six row builders: one set for messages with dstid "0", the user's own,
 * and one for the other side, each split by message type into text, image or file. Unknown types
 * fall back to the text builder. Each builder reuses a recycled view only when it carries a holder
 * tagged with that builder's own id; otherwise it inflates a fresh layout. The row list, the
 * database and the activity are shared. Long-press delete removes entries from the list in place,
 * and retry buttons call CustomerMsgHttp and add the returned keys to the activity's filekeys.
 */
package com.id10000.adapter;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.db.entity.CustomerMsgEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.bitmap.BitmapLoader;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.text.MyTextViewEx;
import com.id10000.http.CustomerMsgHttp;
import com.id10000.ui.customer.CustomerFileActivity;
import com.id10000.ui.customer.CustomerMsgActivity;
import com.id10000.ui.redirect.FriendRedirectActivity;
import com.id10000.ui.viewimage.ImageTouchActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Iterator;
import java.util.List;

/**
 * 客服消息的适配器
 */
public class CustomerMsgAdapter extends BaseAdapter {
	/**
	 * Rows shown by the adapter. getList returns this same object, and the long-press delete
	 * removes entries from it directly, so callers and the adapter see the same changes.
	 */
	private List<CustomerMsgEntity> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private CustomerMsgActivity activity;
	/**
	 * Screen width in pixels. Image rows use a third of it as the thumbnail edge and a quarter of
	 * it as the local decode size.
	 */
	private int widthPixels;
	/**
	 * Display density. It scales the 60-unit minimum image edge and the 6-unit extra frame height
	 * in doMyType3.
	 */
	private float density;
	private FinalDb db;
	/**
	 * Passed to every resend call made from the retry buttons.
	 */
	private String uid;
	/**
	 * When this is "3", incoming rows show weixin_head_btn as the head image; any other value, or
	 * null, shows customer_iv_click.
	 */
	private String platform;
	/**
	 * Source of the user's own head image (getHdurl and getHeader) for every own-message row, so
	 * it must be non-null before those rows are bound.
	 */
	private UserEntity userEntity = null;
	private long oldTime = 0;

	public CustomerMsgAdapter(List<CustomerMsgEntity> list, UserEntity userEntity, String uid, String platform, int widthPixels, float density,
			FinalDb db, CustomerMsgActivity activity, DisplayImageOptions options) {
		super();
		this.list = list;
		this.activity = activity;
		this.imageLoader = ImageLoader.getInstance();
		this.options = options;
		this.uid = uid;
		this.userEntity = userEntity;
		this.platform = platform;
		this.widthPixels = widthPixels;
		this.density = density;
		this.db = db;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CustomerMsgEntity getItem(int position) {
		// Returns null instead of throwing when the position is past the end, for example after
		// the list shrank; getView then returns null for that position.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the message id; the message id is read from the entity
		// when needed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerMsgEntity entity = getItem(position);
		if (entity == null) {
			return null;
		}
		// dstid "0": sent by me; type "0" text, "3" image, "6" file
		if (entity.getDstid().equals("0")) {
			if ("0".equals(entity.getType())) {
				return doMyType0(entity, convertView);
			} else if ("3".equals(entity.getType())) {
				return doMyType3(entity, position, convertView);
			} else if ("6".equals(entity.getType())) {
				return doMyType6(entity, convertView);
			}
			// Own messages of any type other than "0", "3" or "6" are drawn as text rows.
			return doMyType0(entity, convertView);
		} else {
			if ("0".equals(entity.getType())) {
				return doFType0(entity, convertView);
			} else if ("3".equals(entity.getType())) {
				return doFType3(entity, convertView);
			} else if ("6".equals(entity.getType())) {
				return doFType6(entity, convertView);
			}
			// Incoming messages of unknown type likewise fall back to a text row.
			return doFType0(entity, convertView);
		}
	}

	/**
	 * Binds an incoming text message: time header, platform-dependent head image, text content and
	 * a long-press menu.
	 */
	private View doFType0(final CustomerMsgEntity entity, View convertView) {
		String time = entity.getCreatetime();
		CustomerTvHolder holder = null;
		// A recycled view from another row kind has no tag under this id, so a new layout is
		// inflated instead of casting the wrong holder.
		if (convertView == null || convertView.getTag(R.id.item_msg_customer_tv) == null) {
			convertView = inflater.inflate(R.layout.item_msg_customer_tv, null);
			holder = new CustomerTvHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (MyTextViewEx) convertView.findViewById(R.id.tv_content);
			convertView.setTag(R.id.item_msg_customer_tv, holder);
		} else {
			holder = (CustomerTvHolder) convertView.getTag(R.id.item_msg_customer_tv);
		}

		if (StringUtils.isNotEmpty(time)) {
			holder.tv_time.setText(time);
			holder.tv_time.setVisibility(View.VISIBLE);
		} else {
			holder.tv_time.setVisibility(View.GONE);
		}
		if (platform != null && platform.equals("3")) {
			holder.iv_head.setImageResource(R.drawable.weixin_head_btn);
		} else {
			holder.iv_head.setImageResource(R.drawable.customer_iv_click);
		}
		// The prepared spannable content is preferred; the raw content string is used only when no
		// spannable is set.
		if (entity.getSpannableContent() != null) {
			holder.tv_content.setText(entity.getSpannableContent());
		} else if (entity.getContent() != null) {
			holder.tv_content.setText(entity.getContent());
		}
		// Type 5 selects the popup layout in UIUtil.createLongPop. The listener copies the text
		// shown at bind time.
		holder.tv_content.setOnLongClickListener(new MsgLongClickListener(entity.getId(), 5, holder.tv_content));
		return convertView;
	}

	/**
	 * Binds an incoming image message: a thumbnail loaded from the network with a progress
	 * spinner, corners rounded once loading completes, and a tap that opens the full image.
	 */
	private View doFType3(final CustomerMsgEntity entity, View convertView) {
		String time = entity.getCreatetime();
		CustomerIvHolder holder = null;
		if (convertView == null || convertView.getTag(R.id.item_msg_customer_iv) == null) {
			convertView = inflater.inflate(R.layout.item_msg_customer_iv, null);
			holder = new CustomerIvHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.friend_head);
			holder.msg_friend_name = (TextView) convertView.findViewById(R.id.msg_friend_name);
			holder.msg_friend_imgLy = (FrameLayout) convertView.findViewById(R.id.msg_friend_imgLy);
			holder.msg_friend_img = (ImageView) convertView.findViewById(R.id.msg_friend_img);
			holder.msg_friend__progress = (ProgressBar) convertView.findViewById(R.id.msg_friend__progress);
			convertView.setTag(R.id.item_msg_customer_iv, holder);
		} else {
			holder = (CustomerIvHolder) convertView.getTag(R.id.item_msg_customer_iv);
		}
		if (StringUtils.isNotEmpty(time)) {
			holder.tv_time.setText(time);
			holder.tv_time.setVisibility(View.VISIBLE);
		} else {
			holder.tv_time.setVisibility(View.GONE);
		}
		if (platform != null && platform.equals("3")) {
			holder.iv_head.setImageResource(R.drawable.weixin_head_btn);
		} else {
			holder.iv_head.setImageResource(R.drawable.customer_iv_click);
		}
		final CustomerIvHolder finalHolder = holder;
		// The old click listener is cleared first, so a recycled row cannot open the previous
		// message's image before this load completes.
		holder.msg_friend_imgLy.setOnClickListener(null);
		String pUrl = entity.getUrl() == null ? "" : entity.getUrl();
		int dot = pUrl.lastIndexOf(".");
		// Requests a square thumbnail a third of the screen wide by appending the size and the
		// extension to the url. For example, widthPixels 1080 and "p/a.jpg" give
		// "p/a.jpg_360x360.jpg". A url without a dot gets no extension; a null url counts as
		// empty, whose load fails.
		imageLoader.displayImage(pUrl + "_" + (widthPixels / 3) + "x" + (widthPixels / 3) + (dot < 0 ? "" : pUrl.substring(dot)),
				holder.msg_friend_img, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						finalHolder.msg_friend__progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View container, FailReason failReason) {
						finalHolder.msg_friend__progress.setVisibility(View.GONE);
						// A failed load hides the spinner and shows img_fail as the background of
						// the image view.
						container.setBackgroundResource(R.drawable.img_fail);
					}

					@Override
					public void onLoadingComplete(String imageUri, View container, Bitmap bitmap) {
						finalHolder.msg_friend__progress.setVisibility(View.GONE);
						// Clears any img_fail background left on a recycled view from an earlier
						// failed load.
						container.setBackgroundResource(0);
						if (container instanceof ImageView) {
							// draw the loaded image with rounded corners
							Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(output);
							Paint paint = new Paint();
							Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
							RectF rectF = new RectF(rect);
							float roundPx = 5f;
							paint.setAntiAlias(true);
							canvas.drawARGB(0, 0, 0, 0);
							paint.setColor(0xff424242);
							canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
							// The rounded rectangle is drawn first as a mask. Drawing the bitmap
							// with SRC_IN then keeps only the pixels inside it, so the corners, 5
							// pixels in radius, stay transparent.
							paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
							canvas.drawBitmap(bitmap, rect, rect, paint);
							((ImageView) container).setImageBitmap(output);
						}
						// The tap handler is attached only after a successful load. It opens
						// ImageTouchActivity with the message's original url, not the thumbnail
						// url.
						finalHolder.msg_friend_imgLy.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(activity, ImageTouchActivity.class);
								intent.putExtra("filepath", entity.getUrl());
								activity.startActivity(intent);
							}
						});
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		return convertView;
	}

	/**
	 * Binds an incoming file message: file icon, name, formatted size and download state. A tap
	 * opens CustomerFileActivity in mode 0.
	 */
	private View doFType6(final CustomerMsgEntity entity, View convertView) {
		String time = entity.getCreatetime();
		String success = entity.getSuccess();
		String filesize = entity.getFilesize();
		String filename = entity.getFilename();
		CustomerFileHolder holder = null;
		if (convertView == null || convertView.getTag(R.id.item_friend_roaming_file) == null) {
			convertView = inflater.inflate(R.layout.item_msg_customer_file, null);
			holder = new CustomerFileHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.msg_self_imgLy = (LinearLayout) convertView.findViewById(R.id.msg_self_imgLy);
			holder.iv_filetype = (ImageView) convertView.findViewById(R.id.iv_filetype);
			holder.tv_filename = (TextView) convertView.findViewById(R.id.tv_filename);
			holder.tv_filesize = (TextView) convertView.findViewById(R.id.tv_filesize);
			holder.tv_filestate = (TextView) convertView.findViewById(R.id.tv_filestate);
			convertView.setTag(R.id.item_friend_roaming_file, holder);
		} else {
			holder = (CustomerFileHolder) convertView.getTag(R.id.item_friend_roaming_file);
		}
		if (StringUtils.isNotEmpty(time)) {
			holder.tv_time.setText(time);
			holder.tv_time.setVisibility(View.VISIBLE);
		} else {
			holder.tv_time.setVisibility(View.GONE);
		}

		if (platform != null && platform.equals("3")) {
			holder.iv_head.setImageResource(R.drawable.weixin_head_btn);
		} else {
			holder.iv_head.setImageResource(R.drawable.customer_iv_click);
		}

		// Passes the message id and the platform along with the file fields; type 0 marks the file
		// as received.
		holder.msg_self_imgLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, CustomerFileActivity.class);
				intent.putExtra("leftText", R.string.talk);
				intent.putExtra("id", entity.getId());
				intent.putExtra("filesize", entity.getFilesize());
				intent.putExtra("filename", entity.getFilename());
				intent.putExtra("filepath", entity.getFilepath());
				intent.putExtra("platform", platform);
				intent.putExtra("type", 0);
				activity.startActivity(intent);
			}
		});
		// The size text is set only for numeric strings, and cleared otherwise.
		if (filesize != null && StringUtils.isNumeric(filesize)) {
			holder.tv_filesize.setText(FileUtils.formatFileSize(Long.valueOf(filesize)));
		} else {
			holder.tv_filesize.setText("");
		}
		holder.tv_filename.setText(filename);

		// FileUtils.getFileType sets the icon on iv_filetype from the file name.
		FileUtils.getFileType(holder.iv_filetype, filename);
		// Only the exact string "true" shows download_success. Null, empty or any other value
		// shows not_download.
		if (StringUtils.isNotEmpty(success)) {
			if ("true".equals(success)) {
				holder.tv_filestate.setText(R.string.download_success);
			} else {
				holder.tv_filestate.setText(R.string.not_download);
			}
		} else {
			holder.tv_filestate.setText(R.string.not_download);
		}
		return convertView;
	}

	/**
	 * Binds an own text message: time, own head image, send state (spinner or retry button), text
	 * and a long-press menu.
	 */
	private View doMyType0(final CustomerMsgEntity entity, View convertView) {
		String time = entity.getCreatetime();
		String success = entity.getSuccess();
		final String msgtype = entity.getMsgtype();
		MyTVHolder holder = null;
		if (convertView == null || convertView.getTag(R.id.item_msg_my_tv) == null) {
			convertView = inflater.inflate(R.layout.item_msg_my_tv, null);
			holder = new MyTVHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.self_head = (ImageView) convertView.findViewById(R.id.self_head);
			holder.msg_self = (MyTextViewEx) convertView.findViewById(R.id.msg_self);
			holder.sendfail = (ImageButton) convertView.findViewById(R.id.sendfail);
			holder.sendload = (ProgressBar) convertView.findViewById(R.id.sendload);
			convertView.setTag(R.id.item_msg_my_tv, holder);
		} else {
			holder = (MyTVHolder) convertView.getTag(R.id.item_msg_my_tv);
		}
		// The head image is cleared before the asynchronous head load, so a recycled row does not
		// keep showing another row's image.
		holder.self_head.setImageBitmap(null);
		if (StringUtils.isNotEmpty(time)) {
			holder.tv_time.setText(time);
			holder.tv_time.setVisibility(View.VISIBLE);
		} else {
			holder.tv_time.setVisibility(View.GONE);
		}
		// "load" shows the spinner and "false" shows the retry button; every other value hides
		// both. INVISIBLE keeps their space, so the bubble does not shift when the state changes.
		if (StringUtils.isNotEmpty(success)) {
			if ("load".equals(success)) {
				holder.sendfail.setVisibility(View.INVISIBLE);
				holder.sendload.setVisibility(View.VISIBLE);
			} else if ("false".equals(success)) {
				holder.sendfail.setVisibility(View.VISIBLE);
				holder.sendload.setVisibility(View.INVISIBLE);
			} else if ("true".equals(success)) {
				holder.sendfail.setVisibility(View.INVISIBLE);
				holder.sendload.setVisibility(View.INVISIBLE);
			} else {
				holder.sendfail.setVisibility(View.INVISIBLE);
				holder.sendload.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.sendfail.setVisibility(View.INVISIBLE);
			holder.sendload.setVisibility(View.INVISIBLE);
		}
		// Retry sends the message again through reSendMsg when msgtype is "0"; any other msgtype
		// goes through RecustomerCallEvaluation instead.
		holder.sendfail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (msgtype.equals("0")) {
					CustomerMsgHttp.getInstance().reSendMsg(uid, entity, db, activity);
				} else {
					CustomerMsgHttp.getInstance().RecustomerCallEvaluation(uid, entity, db, activity);
				}

			}
		});
		StringUtils.getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(), holder.self_head, options, imageLoader);
		String content = entity.getContent();
		if (StringUtils.isNotEmpty(content)) {
			// Content shorter than 10 characters is centered in the bubble. For example, "hello"
			// (5 characters) is centered, while longer text is only centered vertically.
			if (content.length() < 10) {
				holder.msg_self.setGravity(Gravity.CENTER);
			} else {
				holder.msg_self.setGravity(Gravity.CENTER_VERTICAL);
			}
			// When a prepared spannable exists, it is shown and start() is called on the text
			// view; otherwise stop() is called and the plain content is set.
			SpannableString contentSpan = entity.getSpannableContent();
			if (contentSpan != null) {
				holder.msg_self.setText(contentSpan);
				holder.msg_self.start();
			} else {
				holder.msg_self.stop();
				holder.msg_self.setText(content);
			}
		}
		holder.msg_self.setOnLongClickListener(new MsgLongClickListener(entity.getId(), 5, holder.msg_self));
		return convertView;
	}

	/**
	 * Binds an own image message: a locally decoded image sized from its stored dimensions, upload
	 * state overlays, a tap that opens the image and a retry button.
	 */
	private View doMyType3(final CustomerMsgEntity entity, final int position, View convertView) {
		final String filepath = entity.getUrl();
		String time = entity.getCreatetime();
		String success = entity.getSuccess();
		MyIVHolder mivHolder = null;
		if (convertView == null || convertView.getTag(R.id.item_msg_my_iv) == null) {
			convertView = inflater.inflate(R.layout.item_msg_my_iv, null);
			mivHolder = new MyIVHolder();
			mivHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
			mivHolder.self_head = (ImageView) convertView.findViewById(R.id.self_head);
			mivHolder.msg_self_imgLy = (ImageView) convertView.findViewById(R.id.msg_self_imgLy);
			mivHolder.msg_self_img = (ImageView) convertView.findViewById(R.id.msg_self_img);
			mivHolder.msg_self_img_bg = (ImageView) convertView.findViewById(R.id.msg_self_img_bg);
			mivHolder.msg_self_processText = (TextView) convertView.findViewById(R.id.msg_self_processText);
			mivHolder.msg_myself__progress2 = (ProgressBar) convertView.findViewById(R.id.msg_myself__progress2);
			mivHolder.sendfail = (ImageView) convertView.findViewById(R.id.sendfail);
			mivHolder.sendload = (ProgressBar) convertView.findViewById(R.id.sendload);
			mivHolder.msg_self_img_state = (TextView) convertView.findViewById(R.id.msg_self_img_state);
			convertView.setTag(R.id.item_msg_my_iv, mivHolder);
		} else {
			mivHolder = (MyIVHolder) convertView.getTag(R.id.item_msg_my_iv);
		}
		if (StringUtils.isNotEmpty(time)) {
			mivHolder.msg_time.setVisibility(View.VISIBLE);
			mivHolder.msg_time.setText(time);
		} else {
			mivHolder.msg_time.setVisibility(View.GONE);
		}
		StringUtils.getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(), mivHolder.self_head, options, imageLoader);
		// An empty or null path skips sizing and loading and shows img_fail instead.
		if (StringUtils.isNotEmpty(filepath)) {
			mivHolder.msg_self_imgLy.setOnClickListener(null);
			int maxWidth = widthPixels / 3;
			int maxHeight = widthPixels / 3;
			int width = maxWidth;
			int height = maxHeight;
			// The size is scaled from the stored dimensions, longer side capped at a third of the
			// screen, keeping the aspect ratio and then raised to at least 60*density on each
			// side. For example, width 1080, density 3 and an 800x400 image give 360x180. A
			// 100x1000 image gives 36x360, which is raised to 180x360. The frame gets 6*density
			// more height. When either stored dimension is 0, the layout params are left as they
			// are.
			if (entity.getImaWidth() != 0 && entity.getImaHeght() != 0) {
				int w = entity.getImaWidth();
				int h = entity.getImaHeght();
				if (w > h) {
					if (w > (widthPixels / 3)) {
						width = widthPixels / 3;
					} else {
						width = w;
					}
					height = (int) ((float) h / w * width);
				} else {
					if (h > (widthPixels / 3)) {
						height = widthPixels / 3;
					} else {
						height = h;
					}
					width = (int) ((float) w / h * height);
				}
				if (width < (60 * density)) {
					width = (int) (60 * density);
				}
				if (height < (60 * density)) {
					height = (int) (60 * density);
				}
				ViewGroup.LayoutParams params = mivHolder.msg_self_img.getLayoutParams();
				params.width = width;
				params.height = height;
				ViewGroup.LayoutParams paramsLoad = mivHolder.msg_self_imgLy.getLayoutParams();
				paramsLoad.width = width;
				paramsLoad.height = (int) (height + (6 * density));
			}
			// Decodes the local file at about a quarter of the screen width, showing img_load
			// while loading and img_fail on error. The position is passed along with the view.
			BitmapLoader.getInstance().displayLocalBitmap(mivHolder.msg_self_img, position, filepath, widthPixels / 4, widthPixels / 4 + 1,
					R.drawable.img_load, R.drawable.img_fail, true);
		} else {
			mivHolder.msg_self_img.setImageResource(R.drawable.img_fail);
		}
		// Opens the viewer with fid "15" and the local path; the path may be null when no file is
		// set.
		mivHolder.msg_self_imgLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, ImageTouchActivity.class);
				intent.putExtra("fid", "15");
				intent.putExtra("filepath", filepath);
				activity.startActivity(intent);
			}
		});
		// "true" hides every overlay, and "false" shows the retry button and the sendretry text.
		// Any other state is treated as an upload in progress and driven by getUploadprocess:
		// below 0 means queued, 0 to 99 means sending with a percentage, and 100 or more hides the
		// overlays.
		if (StringUtils.isNotEmpty(success) && "true".equals(success)) {
			mivHolder.sendfail.setVisibility(View.GONE);
			mivHolder.sendload.setVisibility(View.GONE);
			mivHolder.msg_self_processText.setVisibility(View.GONE);
			mivHolder.msg_self_img_bg.setVisibility(View.GONE);
			mivHolder.msg_self_img_state.setVisibility(View.GONE);
		} else if (StringUtils.isNotEmpty(success) && "false".equals(success)) {
			mivHolder.sendfail.setVisibility(View.VISIBLE);
			mivHolder.sendload.setVisibility(View.GONE);
			mivHolder.msg_self_processText.setVisibility(View.GONE);
			mivHolder.msg_self_img_bg.setVisibility(View.GONE);
			mivHolder.msg_self_img_state.setVisibility(View.VISIBLE);
			mivHolder.msg_self_img_state.setText(R.string.sendretry);
		} else {
			mivHolder.sendfail.setVisibility(View.GONE);
			if (entity.getUploadprocess() < 100) {
				mivHolder.sendload.setVisibility(View.VISIBLE);
				mivHolder.msg_self_img_bg.setVisibility(View.VISIBLE);
				mivHolder.msg_self_img_state.setVisibility(View.VISIBLE);
				int progress = 0;
				if (entity.getUploadprocess() < 0) {
					progress = 0;
					mivHolder.msg_self_processText.setVisibility(View.GONE);
					mivHolder.msg_self_img_state.setText(R.string.sendqueuing);
				} else {
					progress = entity.getUploadprocess();
					mivHolder.msg_self_processText.setVisibility(View.VISIBLE);
					mivHolder.msg_self_img_state.setText(R.string.sending);
				}
				// overlay covers the part of the image not yet uploaded
				ViewGroup.LayoutParams lp = mivHolder.msg_self_img_bg.getLayoutParams();
				// For example, progress 40 and an image height of 180 give an overlay (1 - 0.4) *
				// 180 = 108 pixels high. If the image's layout height is a negative constant such
				// as WRAP_CONTENT, the product is negative, and the clamp below keeps it at 0.
				int heightt = (int) ((1.0f - (progress / 100f)) * mivHolder.msg_self_img.getLayoutParams().height);
				if (heightt < 0) {
					heightt = 0;
				}
				lp.height = heightt;
				mivHolder.msg_self_processText.setText(progress + "%");
			} else {
				mivHolder.sendload.setVisibility(View.GONE);
				mivHolder.msg_self_processText.setVisibility(View.GONE);
				mivHolder.msg_self_img_bg.setVisibility(View.GONE);
				mivHolder.msg_self_img_state.setVisibility(View.GONE);
			}
		}
		mivHolder.sendfail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uploads the image again through reImgMsg and adds the returned keys to the
				// activity's filekeys collection.
				activity.filekeys.addAll(CustomerMsgHttp.getInstance().reImgMsg(uid, entity, db, activity));
			}
		});
		return convertView;

	}

	/**
	 * Binds an own file message: send or download state, upload progress, a retry button, file
	 * details, and a tap that opens CustomerFileActivity in mode 1.
	 */
	private View doMyType6(final CustomerMsgEntity entity, View convertView) {
		// 消息时间
		final String time = entity.getCreatetime();
		// 消息true或者false
		String success = entity.getSuccess();
		String filesize = entity.getFilesize();
		MyFileHolder holder = null;
		if (convertView == null || convertView.getTag(R.id.item_msg_my_file) == null) {
			convertView = inflater.inflate(R.layout.item_msg_my_file, null);
			holder = new MyFileHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.self_head = (ImageView) convertView.findViewById(R.id.self_head);
			holder.msg_self_imgLy = (LinearLayout) convertView.findViewById(R.id.msg_self_imgLy);
			holder.msg_myself__progress2 = (ProgressBar) convertView.findViewById(R.id.msg_myself__progress2);
			holder.sendfail = (ImageButton) convertView.findViewById(R.id.sendfail);
			holder.iv_filetype = (ImageView) convertView.findViewById(R.id.iv_filetype);
			holder.tv_filename = (TextView) convertView.findViewById(R.id.tv_filename);
			holder.tv_filesize = (TextView) convertView.findViewById(R.id.tv_filesize);
			holder.tv_filestate = (TextView) convertView.findViewById(R.id.tv_filestate);
			convertView.setTag(R.id.item_msg_my_file, holder);
		} else {
			holder = (MyFileHolder) convertView.getTag(R.id.item_msg_my_file);
		}
		holder.self_head.setImageBitmap(null);
		if (StringUtils.isNotEmpty(time)) {
			holder.tv_time.setText(time);
			holder.tv_time.setVisibility(View.VISIBLE);
		} else {
			holder.tv_time.setVisibility(View.GONE);
		}
		// "load" shows the progress bar and the percentage, and "false" shows the retry button
		// with sendfail. "true" means sent, "ok" downloaded and "no" not downloaded. Any other
		// value only hides the retry button and leaves the state text as it was.
		if (StringUtils.isNotEmpty(success)) {
			if ("load".equals(success)) {
				holder.sendfail.setVisibility(View.GONE);
				holder.msg_myself__progress2.setVisibility(View.VISIBLE);
				holder.tv_filestate.setText(entity.getUploadprocess() + "%");
			} else if ("false".equals(success)) {
				holder.sendfail.setVisibility(View.VISIBLE);
				holder.tv_filestate.setText(R.string.sendfail);
				holder.msg_myself__progress2.setVisibility(View.GONE);
			} else if ("true".equals(success)) {
				holder.sendfail.setVisibility(View.GONE);
				holder.msg_myself__progress2.setProgress(110);
				holder.msg_myself__progress2.setVisibility(View.GONE);
				holder.tv_filestate.setText(R.string.send_success);
			} else if ("ok".equals(success)) {
				holder.sendfail.setVisibility(View.GONE);
				holder.msg_myself__progress2.setVisibility(View.GONE);
				holder.tv_filestate.setText(R.string.download_success);
			} else if ("no".equals(success)) {
				holder.sendfail.setVisibility(View.GONE);
				holder.msg_myself__progress2.setVisibility(View.GONE);
				holder.tv_filestate.setText(R.string.not_download);
			} else {
				holder.sendfail.setVisibility(View.GONE);
			}
		} else {
			holder.sendfail.setVisibility(View.GONE);
		}
		holder.sendfail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uploads the file again through reFileMsg and adds the returned keys to the
				// activity's filekeys collection.
				activity.filekeys.addAll(CustomerMsgHttp.getInstance().reFileMsg(uid, entity, db, activity));
			}
		});
		StringUtils.getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(), holder.self_head, options, imageLoader);
		holder.msg_self_imgLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, CustomerFileActivity.class);
				intent.putExtra("leftText", R.string.talk);
				intent.putExtra("filesize", entity.getFilesize());
				intent.putExtra("filename", entity.getFilename());
				intent.putExtra("filepath", entity.getFilepath());
				// An empty or missing state is passed as "no"; type 1 marks the file as sent by
				// the user.
				if (StringUtils.isNotEmpty(entity.getSuccess())) {
					intent.putExtra("success", entity.getSuccess());
				} else {
					intent.putExtra("success", "no");
				}
				intent.putExtra("type", 1);
				activity.startActivity(intent);
			}
		});

		if ("load".equals(success) && entity.getUploadprocess() < 100) {
			holder.msg_myself__progress2.setProgress(entity.getUploadprocess());
		} else {
			holder.msg_myself__progress2.setVisibility(View.GONE);
		}
		// The size text is set only for numeric strings, because Long.valueOf throws a
		// NumberFormatException on others; for those it is cleared.
		if (filesize != null && StringUtils.isNumeric(filesize)) {
			holder.tv_filesize.setText(FileUtils.formatFileSize(Long.valueOf(filesize)));
		} else {
			holder.tv_filesize.setText("");
		}
		holder.tv_filename.setText(entity.getFilename());
		FileUtils.getFileType(holder.iv_filetype, entity.getFilename());
		return convertView;
	}

	public List<CustomerMsgEntity> getList() {
		return list;
	}

	/**
	 * Replaces the list reference only; rows refresh after notifyDataSetChanged is called.
	 */
	public void setList(List<CustomerMsgEntity> list) {
		this.list = list;
	}

	/**
	 * Each holder caches the child views of one row layout and is stored on the row view as a tag
	 * keyed by that layout's id.
	 */
	private class CustomerTvHolder {
		private ImageView iv_head;
		private TextView tv_time;
		private MyTextViewEx tv_content;
	}

	private static class CustomerFileHolder {
		private ImageView iv_head;
		private TextView tv_time;
		private LinearLayout msg_self_imgLy;
		private ImageView iv_filetype;
		private TextView tv_filename;
		private TextView tv_filesize;
		private TextView tv_filestate;
	}

	private static class CustomerIvHolder {
		private ImageView iv_head;
		private TextView tv_time;
		private TextView msg_friend_name;
		private ImageView msg_friend_img;
		private ProgressBar msg_friend__progress;
		private FrameLayout msg_friend_imgLy;
	}

	private static class MyTVHolder {
		private ImageView self_head;
		private TextView tv_time;
		private MyTextViewEx msg_self;
		private ImageButton sendfail;
		private ProgressBar sendload;
	}

	private static class MyIVHolder {
		private ImageView self_head;
		private TextView msg_time;
		private ImageView msg_self_imgLy;
		private ImageView msg_self_img;
		private ImageView msg_self_img_bg;
		private TextView msg_self_img_state;
		private TextView msg_self_processText;
		private ProgressBar msg_myself__progress2;
		private ImageView sendfail;
		private ProgressBar sendload;
	}

	private static class MyFileHolder {
		private ProgressBar msg_myself__progress2;
		private ImageView self_head;
		private TextView tv_time;
		private LinearLayout msg_self_imgLy;
		private ImageButton sendfail;
		private ImageView iv_filetype;
		private TextView tv_filename;
		private TextView tv_filesize;
		private TextView tv_filestate;
	}

	/**
	 * Long-press menu for text rows, with copy, forward and delete actions. The three menu entries
	 * are found by the tags l_content1 to l_content3, which the popup from UIUtil.createLongPop
	 * must contain.
	 */
	private class MsgLongClickListener implements View.OnLongClickListener {
		private CharSequence content;
		private int type;
		private long id;
		private TextView textview;

		public MsgLongClickListener(long id, int type, TextView textview) {
			this.id = id;
			this.type = type;
			this.textview = textview;
			if (textview != null) {
				// The text is read once here, when the row is bound, and copy and forward use this
				// snapshot.
				this.content = textview.getText();
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (textview != null) {
				textview.clearFocus();
			}
			final PopupWindow popWindow = UIUtil.createLongPop(activity, v, type, 1);
			LinearLayout l_content1 = (LinearLayout) popWindow.getContentView().findViewWithTag("l_content1");
			LinearLayout l_content2 = (LinearLayout) popWindow.getContentView().findViewWithTag("l_content2");
			LinearLayout l_content3 = (LinearLayout) popWindow.getContentView().findViewWithTag("l_content3");
			// Every dismissal, including the one each action triggers, calls notifyDataSetChanged
			// so the list is redrawn.
			popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					notifyDataSetChanged();
				}
			});
			l_content1.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
					// From Honeycomb (API 11) on, the text goes onto the clipboard as ClipData;
					// older versions use the legacy android.text.ClipboardManager.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData cd = ClipData.newPlainText("label", content);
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
					popWindow.dismiss();
					Intent intent = new Intent();
					intent.setClass(activity, FriendRedirectActivity.class);
					// Forwards the copied text as EXTRA_TEXT to FriendRedirectActivity.
					intent.putExtra(Intent.EXTRA_TEXT, content.toString());
					activity.startActivity(intent);
				}
			});
			l_content3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
					// Deletes the row from the database by id, then removes every list entry with
					// the same id before refreshing the list.
					db.deleteById(CustomerMsgEntity.class, id);
					Iterator<CustomerMsgEntity> iteartor = list.iterator();
					int i = 0;
					while (iteartor.hasNext()) {
						CustomerMsgEntity entity = iteartor.next();
						if (id == entity.getId()) {
							iteartor.remove();
						}
						i++;
					}
					notifyDataSetChanged();
				}
			});
			// inject an ACTION_UP so the long-pressed view leaves its pressed state
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Instrumentation.sendPointerSync throws when called on the main thread, which
					// is why it runs on a new thread. The event goes to screen point (0, 0).
					Instrumentation inst = new Instrumentation();
					inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f,
							0));
				}
			}).start();
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	}
}
