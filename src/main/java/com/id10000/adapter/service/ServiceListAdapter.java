/*
 * Turns a list of notices into rows for one service conversation, picking one of three row layouts
 * by the notice's service type and by whether it has a sub-list. getView picks the builder. Each
 * builder reuses a recycled view only when that view carries a holder under its own layout's tag
 * key, then fills in the time, title, images and click handlers. Tapping a news row opens
 * TrendsDetailActivity with the item's url and the two int values given to the constructor.
 * Long-pressing opens a UIUtil popup whose three entries copy, forward or delete. Delete changes
 * both the FinalDb and the caller's list in place, and when the removed row was last it rewrites
 * or deletes the conversation summary and sends a broadcast.
 */
package com.id10000.adapter.service;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.entity.NoticeEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.html.MyURLSpan;
import com.id10000.ui.TrendsDetailActivity;
import com.id10000.ui.redirect.FriendRedirectActivity;
import com.id10000.ui.service.ServiceActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;
import java.util.List;

public class ServiceListAdapter extends BaseAdapter {

	/**
	 * Kept as given, not copied, so the delete action's removals are also visible to the caller
	 * that owns this list.
	 */
	private List<NoticeEntity> list;
	/**
	 * May be null; then text rows fall back to the default avatar and delete skips the summary
	 * refresh and broadcast.
	 */
	private FriendEntity fentity;
	/**
	 * Passed unchanged, with content, as the "leftText" and "contentText" extras of each detail
	 * intent and into each MyURLSpan.
	 */
	private int leftText;
	private int content;
	private FinalDb db;
	private ServiceActivity activity;
	/**
	 * Screen width and density size the image requests and sub-rows; each constant multiplied by
	 * density below is a dp size turned into pixels.
	 */
	private int widthPixels;
	private float density;
	private DisplayImageOptions options;
	/**
	 * When not empty, shown as the avatar of every text row, ahead of the friend's own avatar.
	 */
	private String logo;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ServiceListAdapter(List<NoticeEntity> list, FriendEntity fentity, int leftText, int content, FinalDb db,
			ServiceActivity activity, int widthPixels, float density, DisplayImageOptions options, String logo) {
		this.list = list;
		this.fentity = fentity;
		this.leftText = leftText;
		this.content = content;
		this.activity = activity;
		this.db = db;
		this.widthPixels = widthPixels;
		this.density = density;
		this.options = options;
		this.logo = logo;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NoticeEntity getItem(int position) {
		// Returns null past the end instead of throwing; getView turns that into an empty row.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeEntity entity = getItem(position);
		// A missing entity and a service type with no layout of its own (empty or unknown) yield
		// an empty row, never null nor a recycled row still showing another notice.
		if (entity == null) {
			convertView = new View(activity);
		} else if (StringUtils.isNotEmpty(entity.getServicetype())) {
			if ("text".equals(entity.getServicetype())) {
				convertView = doText(entity, convertView);
			} else if ("news".equals(entity.getServicetype())) {
				// A null sub-list selects the single-article layout; any non-null sub-list, even
				// an empty one, selects the multi-article layout.
				if (entity.getSubList() == null) {
					convertView = doNews(entity, convertView);
				} else {
					convertView = doNews2(entity, convertView);
				}
			} else {
				convertView = new View(activity);
			}
		} else {
			convertView = new View(activity);
		}
		return convertView;
	}

	private View doText(final NoticeEntity entity, View convertView) {
		final String timeString1 = entity.getTimeString1();
		ServiceTvHolder holder;
		// The holder is keyed by this layout's id, so a recycled row from doNews or doNews2 has no
		// tag here and a fresh text row is inflated rather than cast to the wrong holder.
		if (convertView != null && convertView.getTag(R.id.item_msg_service_tv) != null) {
			holder = (ServiceTvHolder) convertView.getTag(R.id.item_msg_service_tv);
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_msg_service_tv, null);
			holder = new ServiceTvHolder();

			holder.friend_head = (ImageView) convertView.findViewById(R.id.friend_head);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);

			convertView.setTag(R.id.item_msg_service_tv, holder);
		}

		// Hiding the header when there is no time string keeps a recycled row from showing the
		// previous row's time.
		if (StringUtils.isNotEmpty(timeString1)) {
			holder.tv_time.setText(timeString1);
			holder.tv_time.setVisibility(View.VISIBLE);
		} else {
			holder.tv_time.setVisibility(View.GONE);
		}
		// Avatar order: the constructor's logo, then the friend's hdurl loaded by ImageLoader,
		// then a drawable UIUtil resolves from "head" plus the header value, then head_default.
		if (StringUtils.isNotEmpty(logo)) {
			imageLoader.displayImage(logo, holder.friend_head, options);
		} else {
			if (fentity != null && StringUtils.isNotEmpty(fentity.getHdurl())) {
				imageLoader.displayImage(fentity.getHdurl(), holder.friend_head, options);
			} else if (fentity != null && StringUtils.isNotEmpty(fentity.getHeader())) {
				holder.friend_head.setImageResource(UIUtil.getImage("head" + fentity.getHeader()));
			} else {
				holder.friend_head.setImageResource(R.drawable.head_default);
			}
		}
		// Setting LinkMovementMethod after the HTML makes links clickable and leaves the TextView
		// holding Spannable text, which setUrlText then inspects and rewrites.
		holder.tv_content.setText(Html.fromHtml(entity.getContent()));
		holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
		setUrlText(holder.tv_content, entity.getContent());
		// Built after setUrlText so the listener captures the final displayed text for copy and
		// forward.
		holder.tv_content.setOnLongClickListener(new NoticeLongClickListener(entity, 1, holder.tv_content));
		return convertView;
	}

	private View doNews(final NoticeEntity entity, View convertView) {
		final String timeString1 = entity.getTimeString1();
		long createtime = entity.getCreatetime();
		ServiceItvHolder holder;
		if (convertView != null && convertView.getTag(R.id.item_msg_service_itv) != null) {
			holder = (ServiceItvHolder) convertView.getTag(R.id.item_msg_service_itv);
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_msg_service_itv, null);
			holder = new ServiceItvHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ly_content = (LinearLayout) convertView.findViewById(R.id.ly_content);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_createtime = (TextView) convertView.findViewById(R.id.tv_createtime);
			holder.tv_img = (ImageView) convertView.findViewById(R.id.tv_img);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);

			convertView.setTag(R.id.item_msg_service_itv, holder);
		}
		if (StringUtils.isNotEmpty(timeString1)) {
			holder.tv_time.setText(timeString1);
			holder.tv_time.setVisibility(View.VISIBLE);
		} else {
			holder.tv_time.setVisibility(View.GONE);
		}
		holder.tv_title.setText(entity.getTitle());
		// Only the month and day of createtime are shown, through the given pattern.
		holder.tv_createtime.setText(DateUtil.longToString("MM 月 dd 日", createtime));
		String pUrl = entity.getPictureurl();
		// The size is inserted before the extension: with widthPixels 1080 and density 3, "p.jpg"
		// becomes "p.jpg_960x450.jpg". A URL without a dot loads no image.
		if (StringUtils.isNotEmpty(pUrl) && pUrl.indexOf(".") != -1) {
			imageLoader.displayImage(pUrl + "_" + (int) (widthPixels - 40 * density) + "x" + (int) (150 * density)
					+ pUrl.substring(pUrl.lastIndexOf(".")), holder.tv_img, options);
		}
		holder.tv_content.setText(entity.getContent());
		// A new listener is attached on each bind so a recycled row opens this entity's url.
		holder.ly_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(activity, TrendsDetailActivity.class);
				intent.putExtra("url", entity.getUrl());
				intent.putExtra("leftText", leftText);
				intent.putExtra("contentText", content);
				activity.startActivity(intent);
			}
		});
		// No TextView is passed, so the listener's captured text stays null for news rows.
		holder.ly_content.setOnLongClickListener(new ServiceListAdapter.NoticeLongClickListener(entity, 3, null));
		return convertView;
	}

	private View doNews2(final NoticeEntity entity, View convertView) {
		final String timeString1 = entity.getTimeString1();
		ServiceItvHolder2 holder;
		if (convertView != null && convertView.getTag(R.id.item_msg_service_itv2) != null) {
			holder = (ServiceItvHolder2) convertView.getTag(R.id.item_msg_service_itv2);
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_msg_service_itv2, null);
			holder = new ServiceItvHolder2();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ly_sub = (LinearLayout) convertView.findViewById(R.id.ly_sub);
			holder.ly_content = (FrameLayout) convertView.findViewById(R.id.ly_content);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_img = (ImageView) convertView.findViewById(R.id.tv_img);

			convertView.setTag(R.id.item_msg_service_itv2, holder);
		}
		if (StringUtils.isNotEmpty(timeString1)) {
			holder.tv_time.setText(timeString1);
			holder.tv_time.setVisibility(View.VISIBLE);
		} else {
			holder.tv_time.setVisibility(View.GONE);
		}
		holder.tv_title.setText(entity.getTitle());
		String pUrl = entity.getPictureurl();
		if (StringUtils.isNotEmpty(pUrl) && pUrl.indexOf(".") != -1) {
			imageLoader.displayImage(pUrl + "_" + (int) (widthPixels - 40 * density) + "x" + (int) (150 * density)
					+ pUrl.substring(pUrl.lastIndexOf(".")), holder.tv_img, options);
		}
		holder.ly_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(activity, TrendsDetailActivity.class);
				intent.putExtra("url", entity.getUrl());
				intent.putExtra("leftText", leftText);
				intent.putExtra("contentText", content);
				activity.startActivity(intent);
			}
		});
		holder.ly_content.setOnLongClickListener(new NoticeLongClickListener(entity, 3, null));
		List<NoticeEntity> sublist = entity.getSubList();
		// With sub-notices present, the old sub-rows are removed and each sub-notice adds one row
		// plus a one-pixel divider.
		if (sublist != null && sublist.size() > 0) {
			holder.ly_sub.removeAllViews();
			for (NoticeEntity n : sublist) {
				LinearLayout subly = new LinearLayout(activity);
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * density));
				subly.setLayoutParams(lp);
				subly.setBackgroundResource(R.drawable.wg_btn);
				subly.setGravity(Gravity.CENTER_VERTICAL);
				TextView title = new TextView(activity);
				// Title width is screen width less 100 dp, e.g. 1080 - 300 = 780 px at density 3.
				LayoutParams lp2 = new LayoutParams((int) (widthPixels - 100 * density),
						(int) (50 * density));
				lp2.leftMargin = (int) (10 * density);
				title.setTextColor(activity.getResources().getColor(R.color.BLACK));
				title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				// Titles over 15 characters are cut to their first 15 plus "...", so a
				// 20-character title shows 18 characters.
				if (n.getTitle().length() > 15) {
					title.setText(n.getTitle().subSequence(0, 15) + "...");
				} else {
					title.setText(n.getTitle());
				}
				title.setSingleLine(true);
				title.setGravity(Gravity.CENTER_VERTICAL);
				title.setLayoutParams(lp2);
				ImageView imageview = new ImageView(activity);
				LayoutParams lp3 = new LayoutParams(
						(int) (50 * density), (int) (50 * density));
				imageview.setLayoutParams(lp3);
				imageview.setScaleType(ScaleType.FIT_XY);
				String pUrl2 = n.getPictureurl();
				if (StringUtils.isNotEmpty(pUrl2) && pUrl2.indexOf(".") != -1) {
					// Sub-thumbnails request a square size, e.g. 150x150 at density 3.
					imageLoader.displayImage(pUrl2 + "_" + (int) (50 * density) + "x" + (int) (50 * density)
							+ pUrl2.substring(pUrl2.lastIndexOf(".")), imageview, options);
				}
				subly.addView(title);
				subly.addView(imageview);
				ImageView line = new ImageView(activity);
				LayoutParams lp4 = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
				line.setLayoutParams(lp4);
				line.setBackgroundResource(R.drawable.list_divider);
				holder.ly_sub.addView(subly);
				holder.ly_sub.addView(line);
				// Copied to a final local so each sub-row opens its own article.
				final String url = n.getUrl();
				subly.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(activity, TrendsDetailActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("leftText", leftText);
						intent.putExtra("contentText", content);
						activity.startActivity(intent);
					}
				});
				// The parent entity is passed, so deleting from a sub-row removes the whole group.
				subly.setOnLongClickListener(new NoticeLongClickListener(entity, 3, null));
			}
		}
		return convertView;
	}

	private void setUrlText(TextView textview, String contentText) {
		// The rewrite needs Spannable text; otherwise, or with no URL spans, the TextView gets the
		// raw content with each "<br/>" turned into a newline, replacing the HTML rendering.
		CharSequence text = textview.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) textview.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			if (urls != null && urls.length > 0) {
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				// clearSpans drops every span of the copy, HTML formatting included, so only the
				// new link spans remain.
				style.clearSpans();
				for (URLSpan url : urls) {
					// Each URLSpan becomes a MyURLSpan over the same range, so that class handles
					// link taps with the activity and both int values.
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL(),
							activity, leftText, content);
					style.setSpan(myURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				textview.setText(style);
			} else {
				textview.setText(contentText.replaceAll("<br/>", "\n"));
			}
		} else {
			textview.setText(contentText.replaceAll("<br/>", "\n"));
		}
	}

	/**
	 * Holders cache each layout's child views so rebinding skips findViewById.
	 */
	private static class ServiceTvHolder {
		private ImageView friend_head;
		private TextView tv_time;
		private TextView tv_content;
	}

	private static class ServiceItvHolder {
		private LinearLayout ly_content;
		private TextView tv_time;
		private TextView tv_title;
		private TextView tv_createtime;
		private ImageView tv_img;
		private TextView tv_content;
	}

	private static class ServiceItvHolder2 {
		private FrameLayout ly_content;
		private LinearLayout ly_sub;
		private TextView tv_time;
		private TextView tv_title;
		private ImageView tv_img;
	}

	/**
	 * One long-press handler for every row kind; it shows UIUtil's popup and wires its entries to
	 * copy, forward and delete.
	 */
	private class NoticeLongClickListener implements OnLongClickListener {
		private TextView textview;
		private CharSequence content;
		private NoticeEntity nEntity;
		private int type;

		public NoticeLongClickListener(NoticeEntity nEntity, int type, TextView textview) {
			this.nEntity = nEntity;
			this.type = type;
			this.textview = textview;
			if (textview != null) {
				// Captured once at construction, so copy and forward use the text shown at bind
				// time.
				content = textview.getText();
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (textview != null) {
				textview.clearFocus();
			}
			// An id below 1 switches the popup kind to 5; the field keeps it, so later long
			// presses on this listener use 5 as well.
			if (nEntity.getId() < 1) {
				type = 5;
			}
			final PopupWindow popWindow = UIUtil.createLongPop(activity, v, type,
					1);
			// Entries are found by tag, so the popup UIUtil builds must contain views tagged
			// l_content1 to l_content3.
			LinearLayout l_content1 = (LinearLayout) popWindow
					.getContentView().findViewWithTag("l_content1");
			LinearLayout l_content2 = (LinearLayout) popWindow
					.getContentView().findViewWithTag("l_content2");
			LinearLayout l_content3 = (LinearLayout) popWindow
					.getContentView().findViewWithTag("l_content3");
			l_content1.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View arg0) {
					popWindow.dismiss();
					// Honeycomb and later use ClipData; older releases use the text
					// ClipboardManager.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager cmb = (ClipboardManager) activity
								.getSystemService(Context.CLIPBOARD_SERVICE);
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
			l_content2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
					Intent intent = new Intent();
					intent.setClass(activity, FriendRedirectActivity.class);
					intent.putExtra(Intent.EXTRA_TEXT, content.toString());
					activity.startActivity(intent);
				}
			});
			l_content3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popWindow.dismiss();
					// Database rows go first, the notice then each sub-notice by id, before the
					// in-memory list changes.
					db.deleteById(NoticeEntity.class, nEntity.getId());
					List<NoticeEntity> sublist = nEntity.getSubList();
					if (sublist != null && sublist.size() > 0) {
						for (NoticeEntity n : sublist) {
							db.deleteById(NoticeEntity.class, n.getId());
						}
					}
					int index = 0;
					int i = 0;
					// Every entry with a matching id is removed. index ends at the last match's
					// original position and i at the original size, so removing the third of three
					// gives index 2 and i 3.
					Iterator<NoticeEntity> iteartor = list.iterator();
					while (iteartor.hasNext()) {
						NoticeEntity entity = iteartor.next();
						if (nEntity.getId() == entity.getId()) {
							iteartor.remove();
							index = i;
						}
						i++;
					}
					ServiceListAdapter.this.notifyDataSetChanged();
					// the last item was removed: refresh the conversation summary
					if (index == i - 1) {
						if (fentity != null) {
							// The newest remaining notice for this uid and fid becomes the
							// summary; with none left, the summary row for uid, fid and type is
							// deleted.
							List<NoticeEntity> nlist = db.findAllByWhere(
									NoticeEntity.class, "uid='" + fentity.getUid()
											+ "' and fid='" + fentity.getFid()
											+ "' order by id desc limit 1");
							if (nlist == null || nlist.size() < 1) {
								db.deleteByWhere(MsgViewEntity.class, "uid='" + fentity.getUid()
										+ "' and fid='" + fentity.getFid()
										+ "' and type='" + fentity.getType() + "'");
							} else {
								NoticeEntity e = nlist.get(0);
								SqlInfo sqlInfo = new SqlInfo();
								sqlInfo.setSql(MsgViewSql.getInstance().updateContent(
										fentity.getUid(), fentity.getFid(),
										"11", e.getContent(), e.getCreatetime()));
								db.exeSqlInfo(sqlInfo);
							}
							// Listeners of this action learn which conversation changed by uid,
							// fid and ftype.
							Intent intent = new Intent();
							intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
							intent.putExtra("type", "1");
							intent.putExtra("uid", fentity.getUid());
							intent.putExtra("fid", fentity.getFid());
							intent.putExtra("ftype", fentity.getType());
							activity.sendBroadcast(intent);
						}
					}
				}
			});

			// A background thread injects an ACTION_UP at (0,0) through Instrumentation, whose
			// sendPointerSync blocks until the event is handled and cannot run on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Instrumentation inst = new Instrumentation();
					inst.sendPointerSync(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_UP, 0, 0, 0));
				}

			}).start();
			// Returning true consumes the long press, so no click fires on the same view.
			return true;
		}
	}
}
