/*
 * Binds a list of chat record messages to ListView rows, choosing one of five row layouts by the
 * message's type string and falling back to the text layout for any other type. getView dispatches
 * to a per-type binder. Each binder reuses a recycled row only when it carries that layout's
 * holder tag, fills in name, time and content, and attaches handlers that open image, map or file
 * screens. Voice rows share one MediaPlayer and the voicePosition field: RecordPlayClick updates
 * them, and the binder reads voicePosition to mark the playing row. Every row also gets a
 * MsgLongClickListener whose popup offers copy, forward, favorite or delete actions.
 */
package com.id10000.adapter;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.ClipData;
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
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import com.id10000.frame.common.UIUtil.LongPopClickListener;
import com.id10000.frame.xemoji.utils.XemojiUtils;
import com.id10000.http.FriendHttp;
import com.id10000.ui.BaseMapActivtiy;
import com.id10000.ui.file.FilePreviewActivity;
import com.id10000.ui.record.FriendRoamingActivity;
import com.id10000.ui.record.entity.RecordMsgEntity;
import com.id10000.ui.redirect.FriendRedirectActivity;
import com.id10000.ui.viewimage.ImageTouchActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.List;

public class FriendRoamingAdapter extends BaseAdapter {

	/**
	 * voicePosition holds the list position of the voice row now playing, or -1 when none plays.
	 * The image thumbnail size is a third of widthPixels.
	 */
	private int widthPixels, voicePosition = -1;
	/**
	 * When a message's idto equals uid the row is labelled with fnickname, otherwise with
	 * unickname.
	 */
	private String uid, fnickname, unickname;
	private FriendRoamingActivity activity;
	private LayoutInflater inflater;
	private FinalDb db;
	/**
	 * Shared with callers through getList and setList; each getView call reads it directly, so its
	 * size and order decide the rows.
	 */
	private List<RecordMsgEntity> list;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private float density;
	/**
	 * One player serves all voice rows. It is created in the constructor and released by
	 * releaseMediaPlay, and starting a clip resets it, so only one clip plays at a time.
	 */
	private MediaPlayer mPlayer;

	/**
	 * A MediaPlayer is allocated here, so each adapter holds a player until releaseMediaPlay is
	 * called.
	 */
	public FriendRoamingAdapter(List<RecordMsgEntity> list, String uid, String unickname, String fnickname, int widthPixels, float density, FinalDb db, FriendRoamingActivity activity, DisplayImageOptions options) {
		super();
		this.list = list;
		this.activity = activity;
		this.options = options;
		this.uid = uid;
		this.fnickname = fnickname;
		this.unickname = unickname;
		this.widthPixels = widthPixels;
		this.density = density;
		this.db = db;
		inflater = LayoutInflater.from(activity);
		this.mPlayer = new MediaPlayer();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RecordMsgEntity getItem(int position) {
		// Returns null rather than throwing for a position past the end, and getView then returns
		// a null row.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordMsgEntity entity = getItem(position);
		if (entity == null)
			return null;
		// Type strings map to binders: 0 text, 3 image, 4 location label, 6 file, 5 voice. A null
		// or unknown type falls through to the text layout, and calling equals on the literal
		// keeps a null type from throwing.
		if ("0".equals(entity.getType())) {
			return doType0(entity, convertView);
		} else if ("3".equals(entity.getType())) {
			return doType3(entity, convertView);
		} else if ("4".equals(entity.getType())) {
			return doType4(entity, convertView);
		} else if ("6".equals(entity.getType())) {
			return doType6(entity, convertView);
		} else if ("5".equals(entity.getType())) {
			return doType5(entity, position, convertView);
		}
		return doType0(entity, convertView);
	}

	/**
	 * Binds a text message. A recycled view is reused only if it holds a holder under this
	 * layout's id key; rows of other types lack that tag and are replaced by a fresh inflation.
	 * Every binder follows this pattern.
	 */
	private View doType0(RecordMsgEntity entity, View convertView) {
		TvHolder holder = null;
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
		// Name and color depend only on whether idto equals uid; the same block repeats in each
		// binder.
		if (uid.equals(entity.getIdto())) {
			holder.tv_name.setText(fnickname);
			holder.tv_name.setTextColor(Color.parseColor("#ff18b4ed"));
		} else {
			holder.tv_name.setText(unickname);
			holder.tv_name.setTextColor(Color.parseColor("#ff4cdd63"));
		}
		holder.tv_content.setText(entity.getSpannableContent());
		holder.tv_time.setText(entity.getTime());
		// The long press passes popup type 1 and the styled content, which the copy action puts on
		// the clipboard.
		holder.tv_content.setOnLongClickListener(new MsgLongClickListener(entity.getIdolf(), 1, entity.getSpannableContent(), entity));
		return convertView;
	}

	/**
	 * Binds an image message: a thumbnail loads asynchronously, gets rounded corners, and once
	 * loaded opens the full image on click.
	 */
	private View doType3(final RecordMsgEntity entity, View convertView) {
		final IvHolder holder;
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
		if (uid.equals(entity.getIdto())) {
			holder.tv_name.setText(fnickname);
			holder.tv_name.setTextColor(Color.parseColor("#ff18b4ed"));
		} else {
			holder.tv_name.setText(unickname);
			holder.tv_name.setTextColor(Color.parseColor("#ff4cdd63"));
		}
		holder.tv_time.setText(entity.getTime());
		final String pUrl = entity.getUrl() == null ? "" : entity.getUrl();
		int dot = pUrl.lastIndexOf(".");
		// A recycled row may still carry the failure background and the click handler of a
		// previous image, so both are cleared before the new load. The click is set again only in
		// onLoadingComplete, so a failed load leaves the row with no viewer click.
		holder.msg_friend_img.setBackgroundResource(0);
		holder.msg_friend_imgLy.setOnClickListener(null);
		// The thumbnail URL is the original URL plus a size suffix, then the original extension
		// repeated. For "a/b.jpg" with widthPixels 1080 this gives "a/b.jpg_360x360.jpg". A null
		// URL counts as empty, whose load fails; without a "." no extension is repeated.
		imageLoader.displayImage(pUrl + "_" + widthPixels / 3 + "x" + widthPixels / 3 + (dot < 0 ? "" : pUrl.substring(dot)), holder.msg_friend_img, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				holder.msg_friend__progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View container, FailReason failReason) {
				holder.msg_friend__progress.setVisibility(View.GONE);
				// The failure drawable stays until the next binding of this row clears it.
				container.setBackgroundResource(R.drawable.img_fail);
			}

			@Override
			public void onLoadingComplete(String imageUri, View container, Bitmap bitmap) {
				holder.msg_friend__progress.setVisibility(View.GONE);
				// The rounded copy replaces the shown bitmap only when the container is an
				// ImageView.
				if (container instanceof ImageView) {
					// Clip the loaded bitmap to rounded corners
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();
					// ARGB_8888 keeps an alpha channel, so the cut-away corners stay transparent.
					Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(output);
					final int color = 0xff424242;
					final Paint paint = new Paint();
					final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
					final RectF rectF = new RectF(rect);
					final float roundPx = 5;
					paint.setAntiAlias(true);
					// Clears the new bitmap to fully transparent before the mask is drawn.
					canvas.drawARGB(0, 0, 0, 0);
					paint.setColor(color);
					canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
					// With SRC_IN the source bitmap survives only where the rounded rectangle was
					// drawn, so pixels outside the 5-pixel corner arcs come out transparent. The
					// mask color itself never shows.
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					canvas.drawBitmap(bitmap, rect, rect, paint);
					((ImageView) container).setImageBitmap(output);
				}
				holder.msg_friend_imgLy.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// Opens the full image by its original URL, not the thumbnail URL.
						Intent intent = new Intent();
						intent.setClass(activity, ImageTouchActivity.class);
						intent.putExtra("fid", "15");
						intent.putExtra("filepath", entity.getUrl());
						activity.startActivity(intent);
					}
				});
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		// The long press uses popup type 3, but an image message with a non-empty URL gets the
		// favorite menu instead, chosen inside the listener.
		holder.msg_friend_imgLy.setOnLongClickListener(new MsgLongClickListener(entity.getIdolf(), 3, entity.getSpannableContent(), entity));
		return convertView;
	}

	/**
	 * Binds a file message: a type icon chosen from the file name, a formatted size, and a click
	 * that opens the file preview.
	 */
	private View doType6(final RecordMsgEntity entity, View convertView) {
		FileHolder holder = null;
		if (convertView == null || convertView.getTag(R.id.item_friend_roaming_file) == null) {
			convertView = inflater.inflate(R.layout.item_friend_roaming_file, null);
			holder = new FileHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_filetype = (ImageView) convertView.findViewById(R.id.iv_filetype);
			holder.tv_filename = (TextView) convertView.findViewById(R.id.tv_filename);
			holder.tv_filesize = (TextView) convertView.findViewById(R.id.tv_filesize);
			holder.ll_file = (LinearLayout) convertView.findViewById(R.id.ll_file);
			convertView.setTag(R.id.item_friend_roaming_file, holder);
		} else {
			holder = (FileHolder) convertView.getTag(R.id.item_friend_roaming_file);
		}
		if (uid.equals(entity.getIdto())) {
			holder.tv_name.setText(fnickname);
			holder.tv_name.setTextColor(Color.parseColor("#ff18b4ed"));
		} else {
			holder.tv_name.setText(unickname);
			holder.tv_name.setTextColor(Color.parseColor("#ff4cdd63"));
		}
		holder.tv_time.setText(entity.getTime());
		FileUtils.getFileType(holder.iv_filetype, entity.getFilename());
		holder.tv_filename.setText(entity.getFilename());
		// Size text is set only for a numeric filesize, because Long.valueOf throws on anything
		// else; otherwise it is cleared.
		if (entity.getFilesize() != null && StringUtils.isNumeric(entity.getFilesize())) {
			holder.tv_filesize.setText(FileUtils.formatFileSize(Long.valueOf(entity.getFilesize())));
		} else {
			holder.tv_filesize.setText("");
		}
		holder.ll_file.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The preview gets id 0 and type 0, plus the record's size, name and path passed
				// as raw strings, unparsed.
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
		// The long press uses popup type 2; the forward action then carries the file path, name
		// and numeric size.
		holder.ll_file.setOnLongClickListener(new MsgLongClickListener(entity.getIdolf(), 2, entity.getSpannableContent(), entity));
		return convertView;
	}

	/**
	 * Binds a location message: the label is shown, and a click opens the map screen with the
	 * stored location and label.
	 */
	private View doType4(final RecordMsgEntity entity, View convertView) {
		AddressHolder holder = null;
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
		if (uid.equals(entity.getIdto())) {
			holder.tv_name.setText(fnickname);
			holder.tv_name.setTextColor(Color.parseColor("#ff18b4ed"));
		} else {
			holder.tv_name.setText(unickname);
			holder.tv_name.setTextColor(Color.parseColor("#ff4cdd63"));
		}
		holder.tv_time.setText(entity.getTime());
		holder.tv_label.setText(entity.getLabel());
		holder.ll_address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent2 = new Intent();
				intent2.setClass(activity, BaseMapActivtiy.class);
				// The map screen's back text is copied from the activity's current title text.
				intent2.putExtra("leftText", activity.getTop_content().getText().toString());
				intent2.putExtra("viewData", entity.getLocation());
				intent2.putExtra("address", entity.getLabel());
				activity.startActivity(intent2);
			}
		});
		holder.ll_address.setOnLongClickListener(new MsgLongClickListener(entity.getIdolf(), 3, entity.getSpannableContent(), entity));
		return convertView;
	}

	/**
	 * Binds a voice message. The row shows a progress bar in place of the icon only while
	 * voicePosition equals this position, so each notifyDataSetChanged after a state change
	 * redraws every voice row in its correct state.
	 */
	private View doType5(final RecordMsgEntity entity, final int position, View convertView) {
		final WavHolder holder;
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
		if (uid.equals(entity.getIdto())) {
			holder.tv_name.setText(fnickname);
			holder.tv_name.setTextColor(Color.parseColor("#ff18b4ed"));
		} else {
			holder.tv_name.setText(unickname);
			holder.tv_name.setTextColor(Color.parseColor("#ff4cdd63"));
		}
		holder.tv_time.setText(entity.getTime());
		// A non-empty target is the playable source. Without one the row cannot play, and its
		// click only shows loading text.
		if (StringUtils.isNotEmpty(entity.getTarget())) {
			if (voicePosition == position) {
				holder.msg_friend_iv.setVisibility(View.GONE);
				holder.msg_friend_pg.setVisibility(View.VISIBLE);
			} else {
				holder.msg_friend_iv.setVisibility(View.VISIBLE);
				holder.msg_friend_pg.setVisibility(View.GONE);
			}
			// The filesize field is shown as the row's time label: for "12" it reads "12 ''". An
			// empty value or "0" hides the label.
			if (StringUtils.isNotEmpty(entity.getFilesize()) && !"0".equals(entity.getFilesize())) {
				holder.msg_friend_time.setVisibility(View.VISIBLE);
				holder.msg_friend_time.setText(entity.getFilesize() + " ''");
			} else {
				holder.msg_friend_time.setVisibility(View.GONE);
			}
			// Each binding creates a new handler tied to this position, so a recycled row never
			// keeps an old position.
			holder.msg_friend.setOnClickListener(new RecordPlayClick(position, entity));
		} else {
			holder.msg_friend_iv.setVisibility(View.VISIBLE);
			holder.msg_friend_pg.setVisibility(View.GONE);
			holder.msg_friend_time.setVisibility(View.GONE);
			// This handler only changes views and starts no download or playback; the next binding
			// resets the views.
			holder.msg_friend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					holder.msg_friend_iv.setVisibility(View.GONE);
					holder.msg_friend_time.setVisibility(View.VISIBLE);
					holder.msg_friend_time.setText(R.string.loading);
				}
			});
		}
		holder.msg_friend.setOnLongClickListener(new MsgLongClickListener(entity.getIdolf(), 3, entity.getSpannableContent(), entity));
		return convertView;
	}

	/**
	 * Toggles playback for one voice row using the shared player and voicePosition: clicking any
	 * row other than the playing one starts it, and clicking the playing row stops it.
	 */
	private class RecordPlayClick implements OnClickListener {

		private int position;
		private RecordMsgEntity entity;

		public RecordPlayClick(int position, RecordMsgEntity entity) {
			super();
			this.position = position;
			this.entity = entity;
		}

		@Override
		public void onClick(View view) {
			if (StringUtils.isNotEmpty(entity.getTarget())) {
				try {
					// A different playing row also takes this branch and switches over. For
					// example, if row 2 plays and row 5 is clicked, voicePosition becomes 5, reset
					// stops row 2's clip, and row 2 returns to its idle look.
					if (voicePosition != position) {
						activity.showSpeakonTip();
						voicePosition = position;
						// voicePosition is set and the list redrawn before prepare, so the
						// progress bar appears on this row while prepare runs synchronously on the
						// click's thread.
						notifyDataSetChanged();
						// reset returns the player to the idle state that setDataSource requires,
						// whether the player was stopped, completed or playing.
						mPlayer.reset();
						mPlayer.setDataSource(entity.getTarget());
						mPlayer.prepare();
						mPlayer.start();
						// The completion listener is set after start. It stops the player and
						// clears voicePosition so the row goes back to its icon.
						mPlayer.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mPlayer.stop();
								activity.hideSpeakon();
								voicePosition = -1;
								notifyDataSetChanged();
							}
						});
					} else {
						// A second click on the playing row ends playback early, with the same
						// cleanup as completion.
						mPlayer.stop();
						activity.hideSpeakon();
						voicePosition = -1;
						notifyDataSetChanged();
					}
				} catch (IOException e) {
					// On a failed load, the shared state is reset just as on stop, so no row stays
					// stuck in the playing state. The player is idle or initialized here, where stop
					// is not allowed, so it is reset instead.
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
	 * Shows the long-press menu for one message and carries the data its actions need: type
	 * selects the popup layout, content is what copy puts on the clipboard, and idolf names the
	 * record that delete removes.
	 */
	private class MsgLongClickListener implements OnLongClickListener {

		private TextView textview;
		private CharSequence content;
		private int type;
		private String idolf;
		private RecordMsgEntity entity;

		public MsgLongClickListener(String idolf, int type, CharSequence content, RecordMsgEntity entity) {
			this.type = type;
			this.content = content;
			this.idolf = idolf;
			this.entity = entity;
		}

		@Override
		public boolean onLongClick(View v) {
			// Only image messages with a URL get the icon menu of favorite, redirect and delete.
			// All other messages, including images without a URL, get the three-slot popup of
			// copy, forward and delete.
			if ("3".equals(entity.getType()) && !TextUtils.isEmpty(entity.getUrl())) {
				// Names and icons are matched by index, and the chosen name's string id comes back
				// to onClick as the switch key.
				int[] names = {R.string.favorite, R.string.redirect, R.string.delete};
				int[] icons = {R.drawable.long_pop_icon0, R.drawable.long_pop_icon2, R.drawable.long_pop_icon3};
				UIUtil.createLongPopNew(activity, v, names, icons, new LongPopClickListener() {
					@Override
					public void onClick(PopupWindow popWin, View v, int name) {
						switch (name) {
						case R.string.favorite:
							if (popWin != null) {
								popWin.dismiss();
							}
							final String url = entity.getUrl();
							// The favorite call receives the URL and, for that URL, its width,
							// height and file size as strings.
							XemojiUtils.addFavoriteXemojisNet(activity, new String[]{url}, new String[][]{{entity.getW() + "", entity.getH() + "", entity.getFilesize()}});
							break;
						case R.string.redirect:
		                    if(popWin != null){
		                    	popWin.dismiss();
		                    }
							Intent intent = new Intent();
							intent.setClass(activity, FriendRedirectActivity.class);
							intent.putExtra("fid", entity.getIdfrom());
							intent.putExtra("imagepath", entity.getUrl());
							intent.putExtra("filename", entity.getFilepath());
							// The size extra is added only when numeric, since Long.parseLong
							// would throw otherwise; if not numeric, the extra is left out.
							if (StringUtils.isNumeric(entity.getFilesize())) {
								intent.putExtra("filesize", Long.parseLong(entity.getFilesize()));
							}
							activity.startActivity(intent);
							break;
						case R.string.delete:
							if (popWin != null) {
								popWin.dismiss();
							}
							// Deletion goes through FriendHttp with the owner uid, the record's
							// idolf and the local db.
							FriendHttp.getInstance().removeRecordMsg(uid, idolf, db, activity);
							break;
						}
					}
				});
			} else {
				// The three slots are looked up by tag in the popup's content view, so the popup
				// built for any type passed in must contain all three tags, or the lookups return
				// null.
				final PopupWindow  popWindow = UIUtil.createLongPop(activity, v, type, 1);
				LinearLayout l_content1 = (LinearLayout) popWindow.getContentView().findViewWithTag("l_content1");
				LinearLayout l_content2 = (LinearLayout) popWindow.getContentView().findViewWithTag("l_content2");
				LinearLayout l_content3 = (LinearLayout) popWindow.getContentView().findViewWithTag("l_content3");

				l_content1.setOnClickListener(new OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View view) {
						popWindow.dismiss();
						// ClipData and the content ClipboardManager exist from API 11; older
						// systems use the text ClipboardManager with the same content.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							android.content.ClipboardManager cmb = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData cd = ClipData.newPlainText("label", content);
							cmb.setPrimaryClip(cd);
						} else {
							android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(content);
						}
						UIUtil.toastById(R.string.hascopy, Toast.LENGTH_SHORT);
					}
				});

				l_content2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popWindow.dismiss();
						Intent intent = new Intent();
						intent.setClass(activity, FriendRedirectActivity.class);
						// The forward screen gets idto as fid, then extras by type: text for 0,
						// image URL, path and size for 3, file path, name and size for 6. Any
						// other type sends only fid.
						intent.putExtra("fid", entity.getIdto());
						if ("0".equals(entity.getType())){
							intent.putExtra(Intent.EXTRA_TEXT, content.toString());
						}
						if ("3".equals(entity.getType())){
							intent.putExtra("imagepath", entity.getUrl());
							intent.putExtra("filename", entity.getFilepath());
							if (StringUtils.isNumeric(entity.getFilesize())) {
								intent.putExtra("filesize", Long.parseLong(entity.getFilesize()));
							}
						}
						if("6".equals(entity.getType())){
							intent.putExtra("filepath", entity.getFilepath());
							intent.putExtra("filename", entity.getFilename());
							if (StringUtils.isNumeric(entity.getFilesize())) {
								intent.putExtra("filesize", Long.parseLong(entity.getFilesize()));
							}
						}
						activity.startActivity(intent);
					}
				});

				l_content3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						popWindow.dismiss();
						FriendHttp.getInstance().removeRecordMsg(uid, idolf, db, activity);
					}
				});
			}

			// Dispatch a synthetic touch-up event
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Instrumentation's sync send methods cannot run on the main thread, so the
					// event is sent from a new thread. It is an ACTION_UP at screen point 0,0 with
					// meta state 0.
					Instrumentation inst = new Instrumentation();
					inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
				}
			}).start();
			// Returning true consumes the long press, so no click fires on release.
			return true;
		}

	}

	/**
	 * Holders cache each layout's child views so rebinding skips findViewById; each is stored
	 * under its own layout's id as the tag key.
	 */
	private static class TvHolder {
		private TextView tv_name, tv_time, tv_content;
	}

	private static class IvHolder {
		private TextView tv_name, tv_time;
		private ImageView msg_friend_img;
		private FrameLayout msg_friend_imgLy;
		private ProgressBar msg_friend__progress;
	}

	private static class FileHolder {
		private TextView tv_name, tv_time, tv_filename, tv_filesize;
		private ImageView iv_filetype;
		private LinearLayout ll_file;
	}

	private static class AddressHolder {
		private TextView tv_name, tv_time, tv_label;
		private LinearLayout ll_address;
	}

	/**
	 * msg_friend_iv and msg_friend_pg swap visibility to show idle versus playing.
	 */
	private static class WavHolder {
		private TextView tv_name, tv_time, msg_friend_time;
		private ImageView msg_friend_iv;
		private ProgressBar msg_friend_pg;
		private LinearLayout msg_friend;
	}

	/**
	 * Returns the same list the adapter reads, so edits made through it change the rows once
	 * notifyDataSetChanged is called.
	 */
	public List<RecordMsgEntity> getList() {
		return list;
	}

	/**
	 * Replaces the backing list without notifying; the list view shows it after
	 * notifyDataSetChanged.
	 */
	public void setList(List<RecordMsgEntity> list) {
		this.list = list;
	}

	/**
	 * Releases the shared player and drops the reference, so afterwards the adapter holds no
	 * player.
	 */
	public void releaseMediaPlay() {
		mPlayer.release();
		mPlayer = null;
	}

}
