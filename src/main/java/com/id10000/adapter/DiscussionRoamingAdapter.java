/*
 * Binds discussion history messages to list rows, choosing one of five layouts from each entity's
 * type string: "0" text, "3" image, "4" location, "5" voice and "6" file, with any other type
 * drawn through the plain text layout. Each doType method reuses a recycled row only when that row
 * carries a holder under its own layout's tag key. It then fills in name, time and content, colors
 * the sender name by whether the entity uid equals the current uid, and wires taps that open other
 * screens with extras. Long presses go through MsgLongClickListener, which shows a popup for copy,
 * forward, favorite or delete. Voice rows share one MediaPlayer and the voicePosition field;
 * RecordPlayClick sets or clears that index and calls notifyDataSetChanged, so getView redraws the
 * spinner on the playing row.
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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.xemoji.utils.XemojiUtils;
import com.id10000.http.FriendHttp;
import com.id10000.ui.BaseMapActivtiy;
import com.id10000.ui.file.FilePreviewActivity;
import com.id10000.ui.record.DiscussionRoamingActivity;
import com.id10000.ui.record.entity.DiscussionRecordMsgEntity;
import com.id10000.ui.redirect.FriendRedirectActivity;
import com.id10000.ui.viewimage.ImageTouchActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.List;

public class DiscussionRoamingAdapter extends BaseAdapter {

	/**
	 * Backing rows. getCount and getItem read this list directly, and setList swaps it without
	 * notifying the list view.
	 */
	private List<DiscussionRecordMsgEntity> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private DiscussionRoamingActivity activity;
	private LayoutInflater inflater;
	/**
	 * Current user's id. Rows whose entity uid equals it get the own-message name color and always
	 * a long-press handler, and it is sent with delete requests. Rows of types 4 and 5, and of
	 * unknown types, get no long-press handler when they belong to someone else.
	 */
	private String uid;
	/**
	 * Discussion id, sent along with the current uid and the message id when a message is deleted.
	 */
	private String disc_id;
	/**
	 * Screen width in pixels. A third of it sets the requested thumbnail size for image rows.
	 */
	private int widthPixels;
	private float density;
	/**
	 * One player shared by every voice row. It is created in the constructor, reset for each new
	 * clip and released in releaseMediaPlay, after which it is null.
	 */
	private MediaPlayer mPlayer;
	private FinalDb db;

	public DiscussionRoamingAdapter(List<DiscussionRecordMsgEntity> list, String uid, String disc_id, int widthPixels, float density, DiscussionRoamingActivity act, DisplayImageOptions options, FinalDb dbIn) {
		this.list = list;
		this.activity = act;
		this.options = options;
		this.uid = uid;
		this.disc_id = disc_id;
		this.widthPixels = widthPixels;
		this.density = density;

		inflater = LayoutInflater.from(act);
		// The player is built once here, so starting another clip resets this instance instead of
		// making a new one.
		mPlayer = new MediaPlayer();
		this.db = dbIn;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DiscussionRecordMsgEntity getItem(int position) {
		// Positions past the end yield null, and getView then returns null instead of a row.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The type string picks the binder. Any value not listed here, null included, falls
		// through to doType.
		DiscussionRecordMsgEntity entity = getItem(position);
		if (entity == null) {
			return null;
		} else if ("0".equals(entity.getType())) {
			return doType0(entity, convertView);
		} else if ("3".equals(entity.getType())) {
			return doType3(entity, convertView);
		} else if ("4".equals(entity.getType())) {
			return doType4(entity, convertView);
		} else if ("5".equals(entity.getType())) {
			return doType5(entity, position, convertView);
		} else if ("6".equals(entity.getType())) {
			return doType6(entity, convertView);
		}
		return doType(entity, convertView);
	}

	private View doType(DiscussionRecordMsgEntity entity, View convertView) {
		TvHolder holder;
		// Holders are stored under a key per layout, so a recycled row built for another layout
		// has no tag under this key and a fresh row is inflated.
		if (convertView == null || convertView.getTag(R.id.item_friend_roaming_tv) == null) {
			convertView = inflater.inflate(R.layout.item_friend_roaming_tv, null);
			holder = new TvHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(R.id.item_friend_roaming_tv, holder);
		} else {
			holder = (TvHolder) convertView.getTag(R.id.item_friend_roaming_tv);
		}
		holder.tv_name.setText(entity.getNickname());
		holder.tv_content.setText(entity.getSpannableContent());
		holder.tv_time.setText(entity.getTime());
		// Own messages get the own name color and a long-press menu built with type 3. Others get
		// no long-press handler, which also clears any handler left on a recycled row.
		if (uid.equals(entity.getUid())) {
			holder.tv_name.setTextColor(Color.parseColor("#ff4cdd63"));
			holder.tv_content.setOnLongClickListener(new MsgLongClickListener(entity.getId(), 3, entity.getSpannableContent(), entity));
		} else {
			holder.tv_name.setTextColor(Color.parseColor("#ff18b4ed"));
			holder.tv_content.setOnLongClickListener(null);
		}
		return convertView;
	}

	/**
	 * Same binding as doType, except both own and others' text get a long-press menu: type 1 for
	 * own messages and 5 for others.
	 */
	private View doType0(DiscussionRecordMsgEntity entity, View convertView) {
		TvHolder holder;
		if (convertView == null || convertView.getTag(R.id.item_friend_roaming_tv) == null) {
			convertView = inflater.inflate(R.layout.item_friend_roaming_tv, null);
			holder = new TvHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(R.id.item_friend_roaming_tv, holder);
		} else {
			holder = (TvHolder) convertView.getTag(R.id.item_friend_roaming_tv);
		}
		holder.tv_name.setText(entity.getNickname());
		holder.tv_content.setText(entity.getSpannableContent());
		holder.tv_time.setText(entity.getTime());
		if (uid.equals(entity.getUid())) {
			holder.tv_name.setTextColor(Color.parseColor("#ff4cdd63"));
			holder.tv_content.setOnLongClickListener(new MsgLongClickListener(entity.getId(), 1, entity.getSpannableContent(), entity));
		} else {
			holder.tv_name.setTextColor(Color.parseColor("#ff18b4ed"));
			holder.tv_content.setOnLongClickListener(new MsgLongClickListener(entity.getId(), 5, entity.getSpannableContent(), entity));
		}
		return convertView;
	}

	private View doType3(final DiscussionRecordMsgEntity entity, View convertView) {
		IvHolder holder;
		if (convertView == null || convertView.getTag(R.id.item_friend_roaming_iv) == null) {
			convertView = inflater.inflate(R.layout.item_friend_roaming_iv, null);
			holder = new IvHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.msg_friend_imgLy = (FrameLayout) convertView.findViewById(R.id.msg_friend_imgLy);
			holder.msg_friend_img = (ImageView) convertView.findViewById(R.id.im_msg_friend);
			holder.msg_friend__progress = (ProgressBar) convertView.findViewById(R.id.msg_friend__progress);
			convertView.setTag(R.id.item_friend_roaming_iv, holder);
		} else {
			holder = (IvHolder) convertView.getTag(R.id.item_friend_roaming_iv);
		}

		final IvHolder ivHolder = holder;

		holder.tv_name.setText(entity.getNickname());
		holder.tv_time.setText(entity.getTime());

		// A null url becomes empty, so the suffix logic below still runs on a string.
		String pUrl = entity.getUrl() == null ? "" : entity.getUrl();
		int dot = pUrl.lastIndexOf(".");
		// The fail background and the tap handler are cleared first because a recycled row may
		// still hold them from an earlier image. The tap is set again only after a successful
		// load.
		holder.msg_friend_img.setBackgroundResource(0);
		holder.msg_friend_imgLy.setOnClickListener(null);
		// The thumbnail url adds "_WxH", with W and H both widthPixels/3, then repeats the
		// extension. For "pic.jpg" on a 1080-pixel screen, dot is 3 and the request is
		// "pic.jpg_360x360.jpg". With no dot at all, "pic" becomes "pic_360x360".
		imageLoader.displayImage(pUrl + "_" + widthPixels / 3 + "x" + widthPixels / 3 + (dot < 0 ? "" : pUrl.substring(dot)), holder.msg_friend_img, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						ivHolder.msg_friend__progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

						ivHolder.msg_friend__progress.setVisibility(View.GONE);
						// A failed load shows a fail background behind the view. No tap handler is
						// attached, so a failed image cannot be opened.
						arg1.setBackgroundResource(R.drawable.img_fail);
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
						ivHolder.msg_friend__progress.setVisibility(View.GONE);
						if (arg1 instanceof ImageView) {
							// draw the loaded bitmap with rounded corners
							Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
									Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(output);

							final Paint paint = new Paint();
							final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
							final RectF rectF = new RectF(rect);
							paint.setAntiAlias(true);

							// The canvas is cleared to transparent and an opaque rounded rect with
							// 5-pixel radii is drawn. SRC_IN then draws the bitmap only where that
							// rect has alpha, so the corners come out transparent.
							canvas.drawARGB(0, 0, 0, 0);
							paint.setColor(0xff424242);
							canvas.drawRoundRect(rectF, 5, 5, paint);
							paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
							canvas.drawBitmap(bitmap, rect, rect, paint);
						((ImageView) arg1).setImageBitmap(output);
						}
						// The full-size viewer is opened with the stored url, not the thumbnail
						// url built above.
						ivHolder.msg_friend_imgLy.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(activity, ImageTouchActivity.class);
								intent.putExtra("fid", "15");
								intent.putExtra("filepath", entity.getUrl());
								activity.startActivity(intent);
							}
						});
					}

					@Override
					public void onLoadingCancelled(String arg0, View v) {

					}
				});
		// Every image row gets a long-press handler whoever sent it. Inside the handler, the image
		// menu offers delete only to the owner.
		holder.msg_friend_imgLy.setOnLongClickListener(new MsgLongClickListener(entity.getId(), 3, entity.getSpannableContent(), entity));
		return convertView;
	}

	private View doType6(final DiscussionRecordMsgEntity entity, View convertView) {
		FileHolder holder;
		if (convertView == null || convertView.getTag(R.id.item_friend_roaming_file) == null) {
			convertView = inflater.inflate(R.layout.item_friend_roaming_file, null);
			holder = new FileHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			holder.iv_filetype = (ImageView) convertView
					.findViewById(R.id.iv_filetype);
			holder.tv_filename = (TextView) convertView
					.findViewById(R.id.tv_filename);
			holder.tv_filesize = (TextView) convertView
					.findViewById(R.id.tv_filesize);
			holder.ll_file = (LinearLayout) convertView
					.findViewById(R.id.ll_file);
			convertView.setTag(R.id.item_friend_roaming_file, holder);
		} else {
			holder = (FileHolder) convertView.getTag(R.id.item_friend_roaming_file);
		}
		holder.tv_name.setText(entity.getNickname());
		holder.tv_time.setText(entity.getTime());
		// FileUtils picks the type icon from the file name.
		FileUtils.getFileType(holder.iv_filetype, entity.getFilename());
		holder.tv_filename.setText(entity.getFilename());
		// The size is shown only when it parses as a number. Otherwise the size text is cleared.
		if (entity.getFilesize() != null && StringUtils.isNumeric(entity.getFilesize())) {
			holder.tv_filesize.setText(FileUtils.formatFileSize(Long
					.valueOf(entity.getFilesize())));
		} else {
			holder.tv_filesize.setText("");
		}
		// The preview screen gets the stored filepath and the raw filesize string, not the
		// formatted size.
		holder.ll_file.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(activity, FilePreviewActivity.class);
				intent.putExtra("leftText", R.string.talkRecord);
				intent.putExtra("id", 0);
				intent.putExtra("filesize", entity.getFilesize());
				intent.putExtra("filename", entity.getFilename());
				intent.putExtra("filepath", entity.getFilepath());
				intent.putExtra("type", 0);
				activity.startActivity(intent);
			}
		});
		// Both own and others' file rows get a long-press menu: type 2 for own messages and 6 for
		// others.
		if(uid.equals(entity.getUid())){
			holder.tv_name.setTextColor(Color.parseColor("#ff4cdd63"));
			holder.ll_file.setOnLongClickListener(new MsgLongClickListener(entity.getId(), 2, entity.getSpannableContent(), entity));
		}else{
			holder.tv_name.setTextColor(Color.parseColor("#ff18b4ed"));
			holder.ll_file.setOnLongClickListener(new MsgLongClickListener(entity.getId(), 6, entity.getSpannableContent(), entity));
		}
		return convertView;
	}

	private View doType4(final DiscussionRecordMsgEntity entity, View convertView) {
		AddressHolder holder;
		if (convertView == null || convertView.getTag(R.id.item_friend_roaming_address) == null) {
			convertView = inflater.inflate(R.layout.item_friend_roaming_address, null);
			holder = new AddressHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
			holder.ll_address = (LinearLayout) convertView.findViewById(R.id.ll_address);
			convertView.setTag(R.id.item_friend_roaming_address, holder);
		} else {
			holder = (AddressHolder) convertView.getTag(R.id.item_friend_roaming_address);
		}
		holder.tv_name.setText(entity.getNickname());
		holder.tv_time.setText(entity.getTime());
		holder.tv_label.setText(entity.getLabel());
		// The map screen gets the activity's current title text as its left text, plus the stored
		// location and label.
		holder.ll_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, BaseMapActivtiy.class);
				intent.putExtra("leftText", activity.getTop_content().getText().toString());
				intent.putExtra("viewData", entity.getLocation());
				intent.putExtra("address", entity.getLabel());
				activity.startActivity(intent);
				
			}
		});
		// Only own location rows get a long-press handler. Others get null, which clears a handler
		// left on a recycled row.
		if (uid.equals(entity.getUid())) {
			holder.tv_name.setTextColor(Color.parseColor("#ff4cdd63"));
			holder.ll_address.setOnLongClickListener(new MsgLongClickListener(entity.getId(), 3, entity.getSpannableContent(), entity));
		} else {
			holder.tv_name.setTextColor(Color.parseColor("#ff18b4ed"));
			holder.ll_address.setOnLongClickListener(null);
		}
		return convertView;
	}

	/**
	 * Index of the voice row now playing, or -1 when none. doType5 reads it to choose icon or
	 * spinner, and RecordPlayClick writes it.
	 */
	private int voicePosition = -1;

	private View doType5(final DiscussionRecordMsgEntity entity, final int position, View convertView) {
		WavHolder holder;
		if (convertView == null || convertView.getTag(R.id.item_friend_roaming_wav) == null) {
			convertView = inflater.inflate(R.layout.item_friend_roaming_wav, null);
			holder = new WavHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.msg_friend_iv = (ImageView) convertView.findViewById(R.id.msg_friend_iv);
			holder.msg_friend_pg = (ProgressBar) convertView.findViewById(R.id.msg_friend_pg);
			holder.msg_friend_time = (TextView) convertView.findViewById(R.id.msg_friend_time);
			holder.msg_friend = (LinearLayout) convertView.findViewById(R.id.msg_friend);
			convertView.setTag(R.id.item_friend_roaming_wav, holder);
		} else {
			holder = (WavHolder) convertView.getTag(R.id.item_friend_roaming_wav);
		}
		holder.tv_name.setText(entity.getNickname());
		holder.tv_time.setText(entity.getTime());
		// Rows with a target can play it. The spinner replaces the icon only on the row whose
		// position matches voicePosition.
		if (StringUtils.isNotEmpty(entity.getTarget())) {
			if (voicePosition == position) {
				holder.msg_friend_iv.setVisibility(View.GONE);
				holder.msg_friend_pg.setVisibility(View.VISIBLE);
			} else {
				holder.msg_friend_iv.setVisibility(View.VISIBLE);
				holder.msg_friend_pg.setVisibility(View.GONE);
			}
			// The filesize field is shown with a " ''" suffix unless it is empty or "0": "7" shows
			// as "7 ''", while "0" hides the label.
			if (StringUtils.isNotEmpty(entity.getFilesize()) && !"0".equals(entity.getFilesize())) {
				holder.msg_friend_time.setVisibility(View.VISIBLE);
				holder.msg_friend_time.setText(entity.getFilesize() + " ''");
			} else {
				holder.msg_friend_time.setVisibility(View.GONE);
			}
			holder.msg_friend.setOnClickListener(new RecordPlayClick(position, entity));
		} else {
			holder.msg_friend_iv.setVisibility(View.VISIBLE);
			holder.msg_friend_pg.setVisibility(View.GONE);
			holder.msg_friend_time.setVisibility(View.GONE);
			final WavHolder wavHolder = holder;
			holder.msg_friend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					wavHolder.msg_friend_iv.setVisibility(View.GONE);
					wavHolder.msg_friend_time.setVisibility(View.VISIBLE);
					wavHolder.msg_friend_time.setText(R.string.loading);
				}
			});
		}
		// Own voice rows get the type 3 long-press menu. Others get none.
		if (uid.equals(entity.getUid())) {
			holder.tv_name.setTextColor(Color.parseColor("#ff4cdd63"));
			holder.msg_friend.setOnLongClickListener(new MsgLongClickListener(entity.getId(), 3, entity.getSpannableContent(), entity));
		} else {
			holder.tv_name.setTextColor(Color.parseColor("#ff18b4ed"));
			holder.msg_friend.setOnLongClickListener(null);
		}
		return convertView;
	}

	/**
	 * Holds what one long press needs: the message id for deletion, the menu type passed to
	 * UIUtil.createLongPop, the text to copy and the entity for forwarding.
	 */
	private class MsgLongClickListener implements View.OnLongClickListener {
		private String id;
		private CharSequence content;
		private int type;
		private DiscussionRecordMsgEntity entity;

		public MsgLongClickListener(String id, int type, CharSequence content, DiscussionRecordMsgEntity entity) {
			this.type = type;
			this.content = content;
			this.id = id;
			this.entity = entity;
		}

		@Override
		public boolean onLongClick(View v) {
			// Image messages with a url get the icon menu. Everything else, including an image
			// with an empty url, gets the three-slot popup chosen by type.
			if("3".equals(entity.getType()) && !TextUtils.isEmpty(entity.getUrl())){
				int names[];
				int icons[];
				// Owners get favorite, redirect and delete, and others lose delete. names and
				// icons stay paired by index, so both arrays must keep the same length and order.
				if (uid.equals(entity.getUid())) {
					names = new int[] { R.string.favorite, R.string.redirect, R.string.delete };
					icons = new int[] { R.drawable.long_pop_icon0, R.drawable.long_pop_icon2, R.drawable.long_pop_icon3 };
				} else {
					names = new int[] { R.string.favorite, R.string.redirect };
					icons = new int[] { R.drawable.long_pop_icon0, R.drawable.long_pop_icon2, };
				}
				UIUtil.createLongPopNew(activity, v, names, icons, new UIUtil.LongPopClickListener() {

					@Override
					public void onClick(PopupWindow popWin, View v, int name) {
						// name is the string resource id of the tapped entry, so the switch
						// matches on those ids.
						switch (name) {
						case R.string.favorite:
							if (popWin != null) {
								popWin.dismiss();
							}
							String url = entity.getUrl();
							// Favoriting sends the url with its width, height and filesize, all as
							// strings in one inner array.
							XemojiUtils.addFavoriteXemojisNet(activity, new String[]{url}, new String[][]{{""+entity.getW(),""+entity.getH(),entity.getFilesize()}});
							break;
						case R.string.delete:
							if (popWin != null) {
								popWin.dismiss();
							}
							FriendHttp.getInstance().removeDiscRecordMsg(uid, disc_id, id, activity);
							break;
						case R.string.redirect:
							if (popWin != null) {
								popWin.dismiss();
							}
							Intent intent = new Intent();
							intent.setClass(activity, FriendRedirectActivity.class);
							// Here fid is the sender's uid, while the generic forward below passes
							// the discussion id.
							intent.putExtra("fid", entity.getUid());
							intent.putExtra("imagepath", entity.getUrl());
							intent.putExtra("filename", entity.getFilepath());
							// isNumeric is checked first so parseLong never sees non-digit text.
							// When it fails, the filesize extra is left out.
							if (StringUtils.isNumeric(entity.getFilesize())) {
								intent.putExtra("filesize", Long.parseLong(entity.getFilesize()));
							}
							activity.startActivity(intent);
							break;
						default:
							break;
						}
					}
				});
			}else{
				// The popup content exposes three rows tagged l_content1 to l_content3, bound here
				// to copy, forward and delete.
				final PopupWindow popWindow = UIUtil.createLongPop(activity, v, type, 1);
				LinearLayout l_content1 = (LinearLayout) popWindow.getContentView().findViewWithTag("l_content1");
				LinearLayout l_content2 = (LinearLayout) popWindow.getContentView().findViewWithTag("l_content2");
				LinearLayout l_content3 = (LinearLayout) popWindow.getContentView().findViewWithTag("l_content3");

				l_content1.setOnClickListener(new View.OnClickListener() {
					@Override
					@SuppressLint("NewApi")
					public void onClick(View arg0) {
						popWindow.dismiss();
						// ClipData and android.content.ClipboardManager exist from Honeycomb
						// onward. Older systems fall back to the text-only clipboard service.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData cd = ClipData.newPlainText("label", content);
							cmb.setPrimaryClip(cd);
						} else {
							android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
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
						intent.putExtra("fid", entity.getDiscussion_id());
						// Extras depend on type: the text for "0"; the url, path and size for "3";
						// and the path, name and size for "6". Other types forward only the fid.
						if ("0".equals(entity.getType())) {
							intent.putExtra(Intent.EXTRA_TEXT, content.toString());
						}
						if ("3".equals(entity.getType())) {
							intent.putExtra("imagepath", entity.getUrl());
							intent.putExtra("filename", entity.getFilepath());
							if (StringUtils.isNumeric(entity.getFilesize())) {
								intent.putExtra("filesize", Long.parseLong(entity.getFilesize()));
							}
						}
						if ("6".equals(entity.getType())) {
							intent.putExtra("filepath", entity.getFilepath());
							intent.putExtra("filename", entity.getFilename());
							if (StringUtils.isNumeric(entity.getFilesize())) {
								intent.putExtra("filesize", Long.parseLong(entity.getFilesize()));
							}
						}
						activity.startActivity(intent);
					}
				});

				l_content3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popWindow.dismiss();
						// Deletion is handed to FriendHttp with the activity. This adapter does
						// not remove the row from its list itself.
						FriendHttp.getInstance().removeDiscRecordMsg(uid, disc_id, id, activity);
			
					}
				});
				// inject a synthetic touch-up event so the pressed view is released
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Instrumentation's synchronous injection may not be called on the main
						// thread, so it runs on a new thread. The event uses the current uptime as
						// both down time and event time, at point (0, 0).
						Instrumentation inst = new Instrumentation();
						inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
					}
				}).start();
			}
			// Returning true consumes the press, so no ordinary tap follows it.
			return true;
		}

	}

	/**
	 * Toggles playback for one row: a tap on a row that is not playing starts it, and a tap on the
	 * playing row stops it.
	 */
	private class RecordPlayClick implements View.OnClickListener {
		private DiscussionRecordMsgEntity entity;
		private int position;

		public RecordPlayClick(int position, DiscussionRecordMsgEntity entity) {
			this.position = position;
			this.entity = entity;
		}

		@Override
		public void onClick(View arg0) {
			if (StringUtils.isNotEmpty(entity.getTarget())) {
				try {
					// voicePosition is set and the list notified before prepare, so the spinner
					// shows at once. prepare is synchronous here and may throw IOException, which
					// the catch below handles.
					if (voicePosition != position) {
						activity.showSpeakonTip();
						voicePosition = position;
						notifyDataSetChanged();
						mPlayer.reset();
						mPlayer.setDataSource(entity.getTarget());
						mPlayer.prepare();
						mPlayer.start();
						// On completion the index returns to -1 and the list is redrawn, so the
						// spinner reverts to the icon.
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer arg0) {
								mPlayer.stop();
								activity.hideSpeakon();
								voicePosition = -1;
								notifyDataSetChanged();
							}
						});
					} else {
						// Tapping the playing row again stops it the same way completion does.
						mPlayer.stop();
						activity.hideSpeakon();
						voicePosition = -1;
						notifyDataSetChanged();
					}
				} catch (IOException e) {
					// A failed load clears the playing index as well, so the row does not stay on
					// the spinner. The player is idle or initialized here, where stop is not
					// allowed, so it is reset instead.
					mPlayer.reset();
					activity.hideSpeakon();
					voicePosition = -1;
					notifyDataSetChanged();
					UIUtil.toastById(R.string.play_fail, Toast.LENGTH_SHORT);
				}
			}
		}

	}

	/**
	 * Per-layout view caches, kept as view tags so findViewById runs only when a row is inflated.
	 */
	private static class TvHolder {
		TextView tv_name;
		TextView tv_content;
		TextView tv_time;
	}

	private static class IvHolder {
		TextView tv_name;
		TextView tv_time;
		ImageView msg_friend_img;
		ProgressBar msg_friend__progress;
		FrameLayout msg_friend_imgLy;
	}

	private static class FileHolder {
		TextView tv_name;
		TextView tv_time;
		ImageView iv_filetype;
		TextView tv_filename;
		TextView tv_filesize;
		LinearLayout ll_file;
	}

	private static class AddressHolder {
		TextView tv_name;
		TextView tv_time;
		TextView tv_label;
		LinearLayout ll_address;
	}

	private static class WavHolder {
		TextView tv_name;
		TextView tv_time;
		ImageView msg_friend_iv;
		ProgressBar msg_friend_pg;
		TextView msg_friend_time;
		LinearLayout msg_friend;
	}

	/**
	 * Returns the live list itself, so changes made through it show after the next
	 * notifyDataSetChanged.
	 */
	public List<DiscussionRecordMsgEntity> getList() {
		return list;
	}

	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the caller must do that.
	 * voicePosition is kept and still refers to a position.
	 */
	public void setList(List<DiscussionRecordMsgEntity> list) {
		this.list = list;
	}

	/**
	 * Frees the player and nulls the field. The playback handlers use mPlayer, so call this only
	 * once no voice row will be tapped again.
	 */
	public void releaseMediaPlay() {
		mPlayer.release();
		mPlayer = null;
	}

}
