/*
 * Binds a list of activity notices about the user's posts, where each entry is either a comment
 * row (type "1") or a praise or forward row, each with its own layout and view holder. getView
 * takes the entry from dataList and looks up nicknames and head images in infoMap by the entry's
 * uid and fid. It builds the row's reply thread as TextViews added to a LinearLayout, and wires
 * clicks that open a post detail or profile screen or call the activity's replyWeibo. Before
 * replying, several clicks post a message to the shared Handler, when one is set: what 200 carries
 * the row height, and what 300, from sendMsg, carries a tapped line's bottom offset. In both, arg1
 * is the position plus one.
 */
package com.id10000.adapter.privatecircle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.link.LinkBuilder;
import com.id10000.frame.ui.multiclicktextview.InputObject;
import com.id10000.frame.ui.multiclicktextview.MultiActionTextViewUtil;
import com.id10000.frame.ui.multiclicktextview.MultiActionTextviewClickListener;
import com.id10000.ui.privatecircle.AboutMeActivity;
import com.id10000.ui.privatecircle.CircleTrendDetailActivity;
import com.id10000.ui.privatecircle.MyTrendActivity;
import com.id10000.ui.privatecircle.entity.AboutMeInfo;
import com.id10000.ui.privatecircle.entity.InfoEntity;
import com.id10000.ui.privatecircle.entity.PictureEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AboutMeListViewAdapter extends BaseAdapter {

	/**
	 * Shared Universal Image Loader instance, used for post thumbnails and passed to
	 * StringUtils.getIsNotUrl for head images.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * May be null; every use checks for null first, so rows still bind and reply without it and
	 * only the position messages are skipped.
	 */
	private Handler handler;

	/**
	 * Serves as the Context for inflating and creating TextViews, as the launcher for every
	 * Intent, and as the receiver of replyWeibo calls.
	 */
	private AboutMeActivity activity;

	/**
	 * Held by reference, so the caller's later edits show up on the next getView; getCount
	 * dereferences it without a null check, so it must not be null.
	 */
	private List<AboutMeInfo.AboutMe> dataList;

	private LayoutInflater inflater;

	/**
	 * A single instance shared by every nickname view this adapter binds.
	 */
	private ReplyMultiActionClickListener replyMultiActionClickListener = new ReplyMultiActionClickListener();

	/**
	 * Keyed by user id strings; every uid and fid a row or reply line names must have an entry, or
	 * the lookup's getNickname throws and the catch block blanks the row.
	 */
	private HashMap<String, InfoEntity> infoMap;

	private DisplayImageOptions options;

	public AboutMeListViewAdapter(AboutMeActivity activity, List<AboutMeInfo.AboutMe> aboutMeDataList, HashMap<String, InfoEntity> infoMap,
			Handler handler) {
		this.activity = activity;
		dataList = aboutMeDataList;
		this.infoMap = infoMap;
		inflater = LayoutInflater.from(activity);
		this.handler = handler;

		// Loading and failure placeholders, memory cache only, EXIF rotation honored, decoding
		// subsampled by an integer factor and stored as RGB_565 (2 bytes per pixel rather than 4
		// for ARGB_8888).
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photo_load).showImageForEmptyUri(R.drawable.img_fail)
				.showImageOnFail(R.drawable.img_fail).cacheInMemory(true).cacheOnDisk(false).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// Unlike getItem, this has no null guard, so a null list fails here when the list first
		// asks for its size.
		return dataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for a null or empty list; for a non-empty list an out-of-range index still
		// throws from get.
		return dataList != null && dataList.size() > 0 ? dataList.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, so the ListView recycles a
		// convertView only into a row of the same type and the holder casts in getView hold.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 0: comment, 1: praise or forward
		return dataList.get(position).type.equals("1") ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertViews, final ViewGroup parent) {
		// Single-element arrays let the anonymous listeners below read the row view and position,
		// since captured locals must be effectively final.
		View[] rootView = {convertViews};

		CommentViewHolder cHolder = null;
		PraiseTransViewHoler pHolder = null;
		final int[] pos = {position};

		int type = getItemViewType(position);

		// A recycled convertView is reused as is; because view types are pooled separately, it
		// already has the layout that matches this position's type.
		rootView[0] = convertViews != null ? convertViews : type == 0 ? inflater.inflate(R.layout.item_aboutme_lv_comment, parent, false)
				: inflater.inflate(R.layout.item_aboutme_lv_praise, parent, false);

		// Every listener below captures this entry. Each bind sets the listeners again, so a
		// recycled row acts on its new entry.
		final AboutMeInfo.AboutMe dataEntity = dataList.get(pos[0]);

		// Tapping anywhere outside a more specific target opens the post detail with the post
		// owner's uid and the post id. It reads dataEntity.wb when tapped, outside any try block.
		rootView[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent();
				intent.putExtra("uid", dataEntity.wb.uid);
				intent.putExtra("weibo_id", dataEntity._weibo_id);
				intent.setClass(activity, CircleTrendDetailActivity.class);
				activity.startActivity(intent);

			}
		});

		// Entry for the notice's uid. Reply lines written by this uid get no reply tap, and it is
		// one of the two users a plain line's name click can open.
		InfoEntity infoMe = infoMap.get(dataEntity.uid);
		// Entry for the notice's fid, the user shown in the row's nickname and head.
		final InfoEntity infoFriend = infoMap.get(dataEntity.fid);

		String type_str = dataEntity.type;

		if (type == 0) {
			rootView[0] = convertViews != null ? convertViews : inflater.inflate(R.layout.item_aboutme_lv_comment, parent, false);
			// All binding runs inside a catch-all. If anything throws part-way, the row's texts,
			// images and reply lines are cleared before it is returned.
			try {
				// The holder lives in the view's tag. Only a freshly inflated view has none, so
				// findViewById runs once per view rather than on every bind.
				cHolder = (CommentViewHolder) rootView[0].getTag();

				if (cHolder == null) {
					cHolder = new CommentViewHolder();
					cHolder.iv_friend_head = (ImageView) rootView[0].findViewById(R.id.iv_friend_head);
					cHolder.tv_nickname = (TextView) rootView[0].findViewById(R.id.tv_nickname);
					cHolder.tv_time = (TextView) rootView[0].findViewById(R.id.tv_time);
					cHolder.iv_content = (ImageView) rootView[0].findViewById(R.id.iv_content);
					cHolder.tv_content = (TextView) rootView[0].findViewById(R.id.tv_content);
					cHolder.tv_comment = (TextView) rootView[0].findViewById(R.id.tv_comment);
					cHolder.ll_circle_reply = (LinearLayout) rootView[0].findViewById(R.id.ll_circle_reply);
					cHolder.ll_wb_content = (LinearLayout) rootView[0].findViewById(R.id.ll_wb_content);
					cHolder.ll_reply = (LinearLayout) rootView[0].findViewById(R.id.ll_reply);
					rootView[0].setTag(cHolder);
				}
				// A comment row without a post counts as not anonymous ("0"); "1" marks an
				// anonymous post and drives every "匿名" mask below.
				final String anon = dataEntity.wb != null ? dataEntity.wb.anon : "0";
				// The head opens the friend's profile screen with uid, hdurl, header and nickname.
				// In an anonymous post whose owner wrote the comment, the clickable flag set just
				// below stops the tap.
				cHolder.iv_friend_head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(activity, MyTrendActivity.class);
						intent.putExtra("uid", infoFriend.getUid());
						intent.putExtra("hdurl", infoFriend.getHdurl());
						intent.putExtra("header", infoFriend.getHeader());
						intent.putExtra("nickname", infoFriend.getNickname());
						activity.startActivity(intent);

					}
				});
				// In an anonymous post only the owner is masked: when wb.uid equals fid the
				// nickname becomes "匿名" and the head turns gray and is not clickable. Any other
				// commenter shows normally.
				if (anon.equals("1")) {
					MultiActionTextViewUtil.setTextViewClickString(cHolder.tv_nickname,
							dataEntity.wb.uid.equals(dataEntity.fid) ? "匿名" : infoFriend.getNickname(), 2, "", replyMultiActionClickListener);
					if (dataEntity.wb.uid.equals(dataEntity.fid)) {
						cHolder.iv_friend_head.setImageResource(R.drawable.head_gray);
						cHolder.iv_friend_head.setClickable(false);
					} else {
						StringUtils.getIsNotUrl(infoFriend.getHdurl(), infoFriend.getHeader(), cHolder.iv_friend_head, options,
								imageLoader);
						cHolder.iv_friend_head.setClickable(true);
					}
				} else {
					// Restores clickability that a recycled view may have lost while showing an
					// anonymous owner.
					cHolder.iv_friend_head.setClickable(true);
					MultiActionTextViewUtil.setTextViewClickString(cHolder.tv_nickname, infoFriend.getNickname(), 2, "",
							replyMultiActionClickListener);
					StringUtils.getIsNotUrl(infoFriend.getHdurl(), infoFriend.getHeader(), cHolder.iv_friend_head, options, imageLoader);
				}
				// time is in seconds; the long literal forces long multiplication, so
				// 1,500,000,000 s becomes 1,500,000,000,000 ms rather than wrapping past the int
				// limit of 2,147,483,647.
				cHolder.tv_time.setText(DateUtil.getTime(dataEntity.time * 1000L));
				// A recycled view still holds the previous entry's reply lines, so they are
				// cleared before any are added.
				cHolder.ll_circle_reply.removeAllViews();
				List<AboutMeInfo.Content> contList = new ArrayList<>();

				// The last element is the notice's own comment, shown in tv_comment; any earlier
				// elements form the thread above it. With size 3, elements 0 and 1 become lines
				// and element 2 goes to tv_comment. With size 1 the thread is hidden.
				if (dataEntity.content != null && dataEntity.content.size() > 0) {

					contList = dataEntity.content;

					if (dataEntity.content.size() == 1) {
						cHolder.tv_comment.setText(contList.get(contList.size() - 1).spannableContent);
						cHolder.ll_circle_reply.setVisibility(View.GONE);
					} else {
						cHolder.ll_circle_reply.setVisibility(View.VISIBLE);
						cHolder.tv_comment.setText(contList.get(contList.size() - 1).spannableContent);

						// Stops before the last index, because that element is already shown in
						// tv_comment.
						for (int i = 0; i < contList.size() - 1; i++) {
							AboutMeInfo.Content content = contList.get(i);
							final String cnt_uid = content.uid;
							final String cnt_fid = content.fid;

							cHolder.ll_circle_reply.setVisibility(View.VISIBLE);
							// Each line gets a fresh TextView: full width, margins of 5 pixels at
							// top and right (setMargins takes pixels), 14dip text on the bubble
							// background.
							final TextView textView = new TextView(activity);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							layoutParams.setMargins(0, 5, 5, 0);
							textView.setLayoutParams(layoutParams);
							textView.setGravity(Gravity.CENTER_VERTICAL);
							textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							textView.setBackgroundResource(R.drawable.circle_text_bg);

							// Lines come in three kinds. A non-"0" fid gives "A回复B：text"; fid "0"
							// with uid "0", empty text and time 0 gives the "view more" link; fid
							// "0" with a real uid, text and time gives "A：text". Any other mix
							// adds no line.
							if (!"0".equals(content.fid)) {
								// Speaker and addressee are masked separately: either becomes "匿名"
								// only when that user owns the anonymous post. Each name is
								// registered with its own uid so a click can tell them apart.
								MultiActionTextViewUtil.setTextViewClickString(textView,
										dataEntity.wb.uid.equals(cnt_uid) && anon.equals("1") ? "匿名" : infoMap.get(cnt_uid).getNickname(),
										cnt_uid, "回复",
										(dataEntity.wb.uid.equals(cnt_fid) && anon.equals("1") ? "匿名" : infoMap.get(cnt_fid).getNickname())
												+ "：", cnt_fid, content.spannableContent, new MultiActionTextviewClickListener() {
											@Override
											public void onTextClick(InputObject inputObject) {
												// The addressee is checked before the speaker, so in
												// a self-reply where both ids match, the addressee
												// branch opens. A masked anonymous owner opens
												// nothing.
												if (inputObject.getUid().equals(cnt_fid)) {

													if (!dataEntity.wb.uid.equals(cnt_fid) || !anon.equals("1")) {
														Intent intent = new Intent(activity, MyTrendActivity.class);
														intent.putExtra("uid", cnt_fid);
														intent.putExtra("hdurl", infoMap.get(cnt_fid).getHdurl());
														intent.putExtra("header", infoMap.get(cnt_fid).getHeader());
														intent.putExtra("nickname", infoMap.get(cnt_fid).getNickname());
														activity.startActivity(intent);
													}
													
												} else if (inputObject.getUid().equals(cnt_uid)) {

													if (!dataEntity.wb.uid.equals(cnt_uid) || !anon.equals("1")) {
														Intent intent = new Intent(activity, MyTrendActivity.class);
														intent.putExtra("uid", cnt_uid);
														intent.putExtra("hdurl", infoMap.get(cnt_uid).getHdurl());
														intent.putExtra("header", infoMap.get(cnt_uid).getHeader());
														intent.putExtra("nickname", infoMap.get(cnt_uid).getNickname());
														activity.startActivity(intent);
													}

												}

											}
										});

								// Lines written by the infoMe uid get no tap handler. Any other
								// line starts a reply to its speaker on this notice's comment.
								if (!content.uid.equals(infoMe.getUid())) {
									textView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											// Queues a what-300 message with the tapped line's
											// bottom offset within the row; the Handler handles it
											// after this click returns, so after replyWeibo has
											// run.
											sendMsg(rootView[0], view, pos[0]);

											activity.replyWeibo(dataEntity._weibo_id, dataEntity.comment_id, cnt_uid,
													dataEntity.wb.uid.equals(cnt_uid) && anon.equals("1") ? "匿名" : infoMap.get(cnt_uid)
															.getNickname(), dataEntity._id, dataEntity, pos[0]);
										}
									});
								}

								cHolder.ll_circle_reply.addView(textView);
							} else {
								// an all-empty entry stands for the "view more" link
								if ("0".equals(content.fid) && "0".equals(content.uid) && "".equals(content.content) && content.time == 0) {
									textView.setText("查看更多");
									textView.setTextColor(Color.parseColor("#4F8BC9"));
									textView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent intent = new Intent();
											intent.putExtra("uid", dataEntity.wb.uid);
											intent.putExtra("weibo_id", dataEntity._weibo_id);
											intent.setClass(activity, CircleTrendDetailActivity.class);
											activity.startActivity(intent);
										}
									});
									cHolder.ll_circle_reply.addView(textView);
								} else {
									if ("0".equals(content.fid) && !"0".equals(content.uid) && !"".equals(content.content)
											&& content.time != 0) {
										// The name is registered under content.uid, but the click
										// handler only acts when that id matches infoFriend or
										// infoMe; a name belonging to any other user opens
										// nothing.
										MultiActionTextViewUtil.setTextViewClickString(textView, infoMap.get(content.uid).getNickname(),
												content.uid, "：", "", "", content.spannableContent, new MultiActionTextviewClickListener() {
													@Override
													public void onTextClick(InputObject inputObject) {
														if (inputObject.getUid().equals(infoFriend.getUid())) {

															Intent intent = new Intent(activity, MyTrendActivity.class);
															intent.putExtra("uid", infoFriend.getUid());
															intent.putExtra("hdurl", infoFriend.getHdurl());
															intent.putExtra("header", infoFriend.getHeader());
															intent.putExtra("nickname", infoFriend.getNickname());
															activity.startActivity(intent);
														} else if (inputObject.getUid().equals(infoMe.getUid())) {
															Intent intent = new Intent(activity, MyTrendActivity.class);
															intent.putExtra("uid", infoMe.getUid());
															intent.putExtra("hdurl", infoMe.getHdurl());
															intent.putExtra("header", infoMe.getHeader());
															intent.putExtra("nickname", infoMe.getNickname());
															activity.startActivity(intent);
														}
													}
												});
										if (!content.uid.equals(infoMe.getUid())) {
											textView.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													sendMsg(rootView[0], view, pos[0]);

													// cnt_uid holds content.uid, so the reply target and
													// its label name the same user.
													activity.replyWeibo(dataEntity._weibo_id, dataEntity.comment_id, content.uid,
															dataEntity.wb.uid.equals(cnt_uid) && anon.equals("1") ? "匿名" : infoMap.get(
																	cnt_uid).getNickname(), dataEntity._id, dataEntity, pos[0]);
												}
											});
										}

										cHolder.ll_circle_reply.addView(textView);
									}
								}
							}
						}
					}
				}

				// ll_reply and tv_comment do the same thing: post what 200 with position plus one
				// and the row's last measured height, then reply to the row's friend (fid) on this
				// comment, masked as "匿名" if that friend owns the anonymous post.
				cHolder.ll_reply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (handler != null) {
							int height = rootView[0].getMeasuredHeight();
							handler.obtainMessage(200, pos[0] + 1, height).sendToTarget();
						}
						activity.replyWeibo(dataEntity._weibo_id, dataEntity.comment_id, dataEntity.fid,
								dataEntity.wb.uid.equals(dataEntity.fid) && anon.equals("1") ? "匿名" : infoMap.get(dataEntity.fid)
										.getNickname(), dataEntity._id, dataEntity, pos[0]);
					}
				});

				cHolder.tv_comment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (handler != null) {
							int height = rootView[0].getMeasuredHeight();
							handler.obtainMessage(200, pos[0] + 1, height).sendToTarget();
						}
						activity.replyWeibo(dataEntity._weibo_id, dataEntity.comment_id, dataEntity.fid,
								dataEntity.wb.uid.equals(dataEntity.fid) && anon.equals("1") ? "匿名" : infoMap.get(dataEntity.fid)
										.getNickname(), dataEntity._id, dataEntity, pos[0]);
					}
				});

				// Without a post, the thumbnail, summary text and post-area click keep whatever
				// the recycled view last had.
				if (dataEntity.wb != null) {

					List<PictureEntity> picUrls = dataEntity.wb.pic;

					if (picUrls != null && picUrls.size() > 0) {

						cHolder.iv_content.setVisibility(View.VISIBLE);
						// Only the first picture is shown. A remote URL gets "_140x140" and its
						// own extension appended, so a name ending "p.jpg" becomes
						// "p.jpg_140x140.jpg". A URL with no dot makes substring(-1) throw, which
						// goes to the catch block.
						String pic = picUrls.get(0).url;
						StringBuffer sb = new StringBuffer();
						sb.append(pic);
						if (pic.contains("http")) {
							sb.append("_140x140").append(pic.substring(pic.lastIndexOf(".")));
						}
						imageLoader.displayImage(sb.toString(), cHolder.iv_content, options);

					} else {
						cHolder.iv_content.setVisibility(View.GONE);

					}

					// Builds "nickname：text", "nickname的照片" when there is no text but there are
					// pictures, or just the text when the nickname is empty. The nickname is
					// colored blue. Anon values other than "0" and "1" leave tv_content as it was.
					if (anon.equals("0")) {
						SpannableStringBuilder style = new SpannableStringBuilder();

						if (TextUtils.isEmpty(infoMap.get(dataEntity.wb.uid).getNickname())) {
							if (dataEntity.wb.spannableContent != null) {
								style.append(dataEntity.wb.spannableContent);
							}
						} else {
							style.append(infoMap.get(dataEntity.wb.uid).getNickname());
							if (dataEntity.wb.spannableContent != null) {
								style.append("：");
								style.append(dataEntity.wb.spannableContent);
							} else {
								if (picUrls != null && picUrls.size() > 0) {
									style.append("的照片");
								}
							}
							// The span runs from 0 to the nickname's length. With
							// EXCLUSIVE_INCLUSIVE, text inserted at the span's end would take the
							// color too.
							style.setSpan(new ForegroundColorSpan(Color.parseColor("#4F8BC9")), 0,
									infoMap.get(dataEntity.wb.uid).getNickname().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						cHolder.tv_content.setText(style);
					} else if (anon.equals("1")) {

						SpannableStringBuilder style = new SpannableStringBuilder();
						style.append("匿名");
						if (dataEntity.wb.spannableContent != null) {
							style.append("：");
							style.append(dataEntity.wb.spannableContent);

						} else {
							if (picUrls != null && picUrls.size() > 0) {
								style.append("的照片");
							}

						}
						// The span covers just the two characters of "匿名".
						style.setSpan(new ForegroundColorSpan(Color.parseColor("#4F8BC9")), 0, "匿名".length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

						cHolder.tv_content.setText(style);

					}

					cHolder.ll_wb_content.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent();
							intent.putExtra("uid", dataEntity.wb.uid);
							intent.putExtra("weibo_id", dataEntity._weibo_id);
							intent.setClass(activity, CircleTrendDetailActivity.class);
							activity.startActivity(intent);

						}
					});

					// Turns web URLs in the text just set into tappable links, in both the post
					// summary and the comment.
					LinkBuilder.on(cHolder.tv_content).addWebUrlLink().build();
					LinkBuilder.on(cHolder.tv_comment).addWebUrlLink().build();

				}
			} catch (Exception e) {
				e.printStackTrace();
				if (cHolder != null) {
					cHolder.tv_nickname.setText("");
					cHolder.tv_time.setText("");
					cHolder.tv_content.setText("");
					cHolder.tv_comment.setText("");
					cHolder.iv_friend_head.setImageResource(R.drawable.head_gray);
					cHolder.iv_content.setVisibility(View.GONE);
					cHolder.ll_circle_reply.removeAllViews();
				}
			}
		} else if (type == 1) {
			// Writes a line to standard output on every praise or forward bind.
			System.out.println("-------赞 或者 转发");
			rootView[0] = convertViews != null ? convertViews : inflater.inflate(R.layout.item_aboutme_lv_praise, parent, false);
			try {
				pHolder = (PraiseTransViewHoler) rootView[0].getTag();
				if (pHolder == null) {
					pHolder = new PraiseTransViewHoler();
					pHolder.iv_friend_head = (ImageView) rootView[0].findViewById(R.id.iv_friend_head);
					pHolder.tv_nickname = (TextView) rootView[0].findViewById(R.id.tv_nickname);
					pHolder.tv_time = (TextView) rootView[0].findViewById(R.id.tv_time);
					pHolder.iv_content = (ImageView) rootView[0].findViewById(R.id.iv_content);
					pHolder.tv_content = (TextView) rootView[0].findViewById(R.id.tv_content);
					pHolder.tv_trans_content = (TextView) rootView[0].findViewById(R.id.tv_trans_content);
					pHolder.tv_zanOrTrans = (TextView) rootView[0].findViewById(R.id.tv_zanOrTrans);
					pHolder.ll_wb_content = (LinearLayout) rootView[0].findViewById(R.id.ll_wb_content);
					pHolder.ll_reply = (LinearLayout) rootView[0].findViewById(R.id.ll_reply);
					pHolder.ll_circle_reply = (LinearLayout) rootView[0].findViewById(R.id.ll_circle_reply);
					rootView[0].setTag(pHolder);
				}
				// Unlike comment rows there is no fallback here: a row without a post throws, and
				// the catch block blanks it.
				String anon = dataEntity.wb.anon;

				if (anon.equals("1")) {
					MultiActionTextViewUtil.setTextViewClickString(pHolder.tv_nickname,
							dataEntity.wb.uid.equals(dataEntity.fid) ? "匿名" : infoFriend.getNickname(), 2, "", replyMultiActionClickListener);
				} else {
					MultiActionTextViewUtil.setTextViewClickString(pHolder.tv_nickname, infoFriend.getNickname(), 2, "",
							replyMultiActionClickListener);
				}
				pHolder.tv_time.setText(DateUtil.getTime(dataEntity.time * 1000L));
				// "2" is a praise: it shows the "赞了我" label and hides and empties the reply button
				// and thread. Every other type is treated as a forward.
				if (type_str.equals("2")) {

					pHolder.tv_trans_content.setVisibility(View.GONE);
					pHolder.tv_zanOrTrans.setText("赞了我");
					pHolder.ll_reply.setVisibility(View.GONE);
					pHolder.ll_circle_reply.setVisibility(View.GONE);
					pHolder.ll_circle_reply.removeAllViews();

					if (dataEntity.wb != null) {
						List<PictureEntity> picUrls = dataEntity.wb.pic;

						if (picUrls != null && picUrls.size() > 0) {

							pHolder.iv_content.setVisibility(View.VISIBLE);
							String pic = picUrls.get(0).url;
							StringBuffer sb = new StringBuffer();
							sb.append(pic);
							if (pic.contains("http")) {
								sb.append("_140x140").append(pic.substring(pic.lastIndexOf(".")));
							}
							imageLoader.displayImage(sb.toString(), pHolder.iv_content, options);

						} else {
							pHolder.iv_content.setVisibility(View.GONE);

						}
						if (anon.equals("0")) {
							SpannableStringBuilder style = new SpannableStringBuilder();
							if (TextUtils.isEmpty(infoMap.get(dataEntity.wb.uid).getNickname())) {
								if (dataEntity.wb.spannableContent != null) {
									style.append(dataEntity.wb.spannableContent);
								}
							} else {
								style.append(infoMap.get(dataEntity.wb.uid).getNickname());
								if (dataEntity.wb.spannableContent != null) {
									style.append("：");
									style.append(dataEntity.wb.spannableContent);

								} else {
									if (picUrls != null && picUrls.size() > 0) {
										style.append("的照片");
									}

								}

								style.setSpan(new ForegroundColorSpan(Color.parseColor("#4F8BC9")), 0,
										infoMap.get(dataEntity.wb.uid).getNickname().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							}

							pHolder.tv_content.setText(style);
						} else if (anon.equals("1")) {

							SpannableStringBuilder style = new SpannableStringBuilder();
							style.append("匿名");
							if (dataEntity.wb.spannableContent != null) {
								style.append("：");
								style.append(dataEntity.wb.spannableContent);

							} else {
								if (picUrls != null && picUrls.size() > 0) {
									style.append("的照片");
								}

							}

							style.setSpan(new ForegroundColorSpan(Color.parseColor("#4F8BC9")), 0, "匿名".length(),
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

							pHolder.tv_content.setText(style);

						}

						pHolder.ll_wb_content.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent();
								intent.putExtra("uid", dataEntity.wb.uid);
								intent.putExtra("weibo_id", dataEntity._weibo_id);
								intent.setClass(activity, CircleTrendDetailActivity.class);
								activity.startActivity(intent);

							}
						});

					}
				} else {
					pHolder.tv_trans_content.setVisibility(View.VISIBLE);
					pHolder.ll_reply.setVisibility(View.VISIBLE);
					pHolder.tv_zanOrTrans.setText("转发");
					pHolder.ll_circle_reply.setVisibility(View.VISIBLE);
					// The forward's own text shows only when wb_content is non-empty, but the text
					// displayed is the prebuilt spannableContent.
					if (!TextUtils.isEmpty(dataEntity.wb_content)) {
						pHolder.tv_trans_content.setText(dataEntity.spannableContent);
					} else {
						pHolder.tv_trans_content.setVisibility(View.GONE);
					}

					pHolder.ll_circle_reply.removeAllViews();
					List<AboutMeInfo.Content> contList = new ArrayList<>();

					if (dataEntity.content != null && dataEntity.content.size() > 0) {
						contList = dataEntity.content;

						// Unlike comment rows, every element becomes a thread line, since no
						// element is held back for a separate comment view.
						for (int i = 0; i < contList.size(); i++) {
							AboutMeInfo.Content content = contList.get(i);
							final String cnt_uid = content.uid;
							final String cnt_fid = content.fid;
							pHolder.ll_circle_reply.setVisibility(View.VISIBLE);
							final TextView textView = new TextView(activity);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							layoutParams.setMargins(0, 5, 5, 0);
							textView.setLayoutParams(layoutParams);
							textView.setGravity(Gravity.CENTER_VERTICAL);
							textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							textView.setBackgroundResource(R.drawable.circle_text_bg);

							if (!"0".equals(content.fid)) {

								// Here the click ids passed are the line's own uid and fid.
								MultiActionTextViewUtil.setTextViewClickString(textView,
										dataEntity.wb.uid.equals(cnt_uid) && anon.equals("1") ? "匿名" : infoMap.get(cnt_uid).getNickname(),
										cnt_uid, "回复", (dataEntity.wb.uid.equals(cnt_fid) && anon.equals("1") ? "匿名" : infoMap.get(cnt_fid).getNickname())
												+ "：", cnt_fid, content.spannableContent, new MultiActionTextviewClickListener() {
											@Override
											public void onTextClick(InputObject inputObject) {
												if (inputObject.getUid().equals(cnt_fid)) {

													if (!dataEntity.wb.uid.equals(cnt_fid) || !anon.equals("1")) {

														Intent intent = new Intent(activity, MyTrendActivity.class);
														intent.putExtra("uid", cnt_fid);
														intent.putExtra("hdurl", infoMap.get(cnt_fid).getHdurl());
														intent.putExtra("header", infoMap.get(cnt_fid).getHeader());
														intent.putExtra("nickname", infoMap.get(cnt_fid).getNickname());
														activity.startActivity(intent);
													}

												} else if (inputObject.getUid().equals(cnt_uid)) {
													if (!dataEntity.wb.uid.equals(cnt_uid) || !anon.equals("1")) {
														Intent intent = new Intent(activity, MyTrendActivity.class);
														intent.putExtra("uid", cnt_uid);
														intent.putExtra("hdurl", infoMap.get(cnt_uid).getHdurl());
														intent.putExtra("header", infoMap.get(cnt_uid).getHeader());
														intent.putExtra("nickname", infoMap.get(cnt_uid).getNickname());
														activity.startActivity(intent);
													}
												}
											}
										});
								if (!content.uid.equals(infoMe.getUid())) {
									textView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {

											sendMsg(rootView[0], view, pos[0]);

											// The reply is addressed to the line's uid and labeled
											// with that user's nickname.
											activity.replyWeibo(dataEntity._weibo_id, dataEntity.comment_id, content.uid,
													dataEntity.wb.uid.equals(cnt_uid) && anon.equals("1") ? "匿名" : infoMap.get(cnt_uid)
															.getNickname(), dataEntity._id, dataEntity, pos[0]);
										}
									});
								}

								pHolder.ll_circle_reply.addView(textView);
							} else {
								// an all-empty entry stands for the "view more" link
								if ("0".equals(content.fid) && "0".equals(content.uid) && "".equals(content.content) && content.time == 0) {
									textView.setText("查看更多");
									textView.setTextColor(Color.parseColor("#4F8BC9"));
									textView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent intent = new Intent();
											intent.putExtra("uid", dataEntity.wb.uid);
											intent.putExtra("weibo_id", dataEntity._weibo_id);
											intent.setClass(activity, CircleTrendDetailActivity.class);
											activity.startActivity(intent);
										}
									});
									pHolder.ll_circle_reply.addView(textView);
								} else {
									if ("0".equals(content.fid) && !"0".equals(content.uid) && !"".equals(content.content)
											&& content.time != 0) {
										MultiActionTextViewUtil.setTextViewClickString(textView, infoMap.get(content.uid).getNickname(), content.uid, "：",
												"", "", content.spannableContent, new MultiActionTextviewClickListener() {
													@Override
													public void onTextClick(InputObject inputObject) {
														if (inputObject.getUid().equals(infoFriend.getUid())) {

															Intent intent = new Intent(activity, MyTrendActivity.class);
															intent.putExtra("uid", infoFriend.getUid());
															intent.putExtra("hdurl", infoFriend.getHdurl());
															intent.putExtra("header", infoFriend.getHeader());
															intent.putExtra("nickname", infoFriend.getNickname());
															activity.startActivity(intent);
														} else if (inputObject.getUid().equals(infoMe.getUid())) {
															Intent intent = new Intent(activity, MyTrendActivity.class);
															intent.putExtra("uid", infoMe.getUid());
															intent.putExtra("hdurl", infoMe.getHdurl());
															intent.putExtra("header", infoMe.getHeader());
															intent.putExtra("nickname", infoMe.getNickname());
															activity.startActivity(intent);
														}
													}
												});
										if (!content.uid.equals(infoMe.getUid())) {
											textView.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													sendMsg(rootView[0], view, pos[0]);

													activity.replyWeibo(dataEntity._weibo_id, dataEntity.comment_id, content.uid,
															dataEntity.wb.uid.equals(cnt_uid) && anon.equals("1") ? "匿名" : infoMap.get(
																cnt_uid).getNickname(), dataEntity._id, dataEntity, pos[0]);

												}
											});
										}

										pHolder.ll_circle_reply.addView(textView);
									}

								}
							}

						}

					}

					pHolder.ll_reply.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (handler != null) {

								int height = rootView[0].getMeasuredHeight();
								handler.obtainMessage(200, pos[0] + 1, height).sendToTarget();

							}

							// A forward reply targets the current post id from curr_weibo_id with
							// an empty comment id, addressed to the forwarding friend.
							activity.replyWeibo(dataEntity.curr_weibo_id.$id, "", dataEntity.fid, dataEntity.wb.uid.equals(dataEntity.fid)
									&& anon.equals("1") ? "匿名" : infoFriend.getNickname(), dataEntity._id, dataEntity, pos[0]);

						}
					});

					if (dataEntity.wb != null) {

						List<PictureEntity> picUrls = dataEntity.wb.pic;

						if (picUrls != null && picUrls.size() > 0) {

							pHolder.iv_content.setVisibility(View.VISIBLE);
							String pic = picUrls.get(0).url;
							StringBuffer sb = new StringBuffer();
							sb.append(pic);
							if (pic.contains("http")) {
								sb.append("_140x140").append(pic.substring(pic.lastIndexOf(".")));
							}
							imageLoader.displayImage(sb.toString(), pHolder.iv_content, options);

						} else {
							pHolder.iv_content.setVisibility(View.GONE);

						}
						if (anon.equals("0")) {
							SpannableStringBuilder style = new SpannableStringBuilder();
							if (TextUtils.isEmpty(infoMap.get(dataEntity.wb.uid).getNickname())) {
								if (dataEntity.wb.spannableContent != null) {
									style.append(dataEntity.wb.spannableContent);
								}
							} else {
								style.append(infoMap.get(dataEntity.wb.uid).getNickname());
								if (dataEntity.wb.spannableContent != null) {
									style.append("：");
									style.append(dataEntity.wb.spannableContent);

								} else {
									if (picUrls != null && picUrls.size() > 0) {
										style.append("的照片");
									}

								}

								style.setSpan(new ForegroundColorSpan(Color.parseColor("#4F8BC9")), 0,
										infoMap.get(dataEntity.wb.uid).getNickname().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							}

							pHolder.tv_content.setText(style);
						} else if (anon.equals("1")) {

							SpannableStringBuilder style = new SpannableStringBuilder();
							style.append("匿名");
							if (dataEntity.wb.spannableContent != null) {
								style.append("：");
								style.append(dataEntity.wb.spannableContent);

							} else {
								if (picUrls != null && picUrls.size() > 0) {
									style.append("的照片");
								}

							}
							style.setSpan(new ForegroundColorSpan(Color.parseColor("#4F8BC9")), 0, "匿名".length(),
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

							pHolder.tv_content.setText(style);

						}
						pHolder.ll_wb_content.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent();
								intent.putExtra("uid", dataEntity.wb.uid);
								intent.putExtra("weibo_id", dataEntity._weibo_id);
								intent.setClass(activity, CircleTrendDetailActivity.class);
								activity.startActivity(intent);

							}
						});

					}
				}
				// The friend's head is loaded for both praise and forward rows, after the
				// type-specific content. As in the nickname, the author of an anonymous post gets a
				// gray, non-clickable head.
				final boolean anonAuthor = anon.equals("1") && dataEntity.wb.uid.equals(dataEntity.fid);
				if (anonAuthor) {
					pHolder.iv_friend_head.setImageResource(R.drawable.head_gray);
				} else {
					StringUtils.getIsNotUrl(infoFriend.getHdurl(), infoFriend.getHeader(), pHolder.iv_friend_head, options, imageLoader);
				}
				pHolder.iv_friend_head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						Intent intent = new Intent(activity, MyTrendActivity.class);
						intent.putExtra("uid", infoFriend.getUid());
						intent.putExtra("hdurl", infoFriend.getHdurl());
						intent.putExtra("header", infoFriend.getHeader());
						intent.putExtra("nickname", infoFriend.getNickname());
						activity.startActivity(intent);

					}
				});
				// Set after the listener, which makes the view clickable again.
				pHolder.iv_friend_head.setClickable(!anonAuthor);

				// Covers the summary text and the forward text; comment rows link tv_comment
				// instead.
				LinkBuilder.on(pHolder.tv_content).addWebUrlLink().build();
				LinkBuilder.on(pHolder.tv_trans_content).addWebUrlLink().build();

			} catch (Exception e) {
				e.printStackTrace();
				if (pHolder != null) {
					pHolder.tv_nickname.setText("");
					pHolder.tv_time.setText("");
					pHolder.tv_content.setText("");
					pHolder.tv_trans_content.setText("");
					pHolder.iv_friend_head.setImageResource(R.drawable.head_gray);
					pHolder.iv_content.setVisibility(View.GONE);
					pHolder.ll_circle_reply.removeAllViews();
				}
			}
		}
		return rootView[0];
	}

	/**
	 * Views of a comment row, found once per inflated view and stored in its tag.
	 */
	public class CommentViewHolder {

		ImageView iv_friend_head;
		TextView tv_nickname;
		TextView tv_time;
		ImageView iv_content;
		TextView tv_content;
		TextView tv_comment;
		LinearLayout ll_circle_reply;
		LinearLayout ll_wb_content;
		LinearLayout ll_reply;
	}

	/**
	 * Views of a praise or forward row; tv_zanOrTrans holds the "赞了我" or "转发" label.
	 */
	public class PraiseTransViewHoler {

		ImageView iv_friend_head;
		TextView tv_nickname;
		TextView tv_time;
		ImageView iv_content;
		TextView tv_content;
		TextView tv_trans_content;
		TextView tv_zanOrTrans;
		LinearLayout ll_circle_reply;
		LinearLayout ll_wb_content;
		LinearLayout ll_reply;
	}

	/**
	 * Handed to every nickname view; onTextClick reads the clicked object's operation type and
	 * does nothing else.
	 */
	class ReplyMultiActionClickListener implements MultiActionTextviewClickListener {
		@Override
		public void onTextClick(InputObject inputObject) {
			inputObject.getOperationType();
		}
	}

	/**
	 * Reports how far down the row the tapped line ends: its screen top minus the row's screen
	 * top, plus its measured height. For a row at y=400 and a line at y=520 that is 60 tall, k=120
	 * and the total is 180, sent as what 300 with arg1 equal to position plus one.
	 */
	protected void sendMsg(View v, View view, int position) {

		int[] viewLocation = new int[2];
		v.getLocationOnScreen(viewLocation);
		int[] yuanIvLocation = new int[2];
		view.getLocationOnScreen(yuanIvLocation);
		int totalMeasuredHeight = 0;
		int k = yuanIvLocation[1] - viewLocation[1];
		totalMeasuredHeight = k + view.getMeasuredHeight();
		if (handler != null) {
			handler.obtainMessage(300, position + 1, totalMeasuredHeight).sendToTarget();
		}

	}

}
