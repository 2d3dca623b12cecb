package com.id10000.adapter;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.common.UIUtil.LongPopClickListener;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.jni.callback.LiblksjniCallBack;
import com.id10000.frame.jni.entity.MsgSend;
import com.id10000.frame.xemoji.utils.XemojiUtils;
import com.id10000.http.FriendHttp;
import com.id10000.http.MsgHttp;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.redirect.FriendRedirectActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class MsgListAdapter extends BaseAdapter {

	private SendMsgActivity activity;
	private FinalDb db;
	private FriendEntity friendEntity;

	private String uid;
	private java.util.HashMap<Long, MediaPlayer> videoMap = new java.util.HashMap<Long, MediaPlayer>();

	/**
	 * 释放视频资源
	 */
	public void releaseMediaPlayVideo() {
		// Stop any playing player before releasing it; every player is released.
		for (MediaPlayer mediaPlayer : videoMap.values()) {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
			}
		}
		// Clearing the map keeps released players from being reached again.
		videoMap.clear();
	}
	
	/**
	 * Long-press handler for one message row: chooses a menu by send state, conversation type and
	 * message type.
	 */
	private class MsgLongClickListener implements View.OnLongClickListener {

		private CharSequence content;
		private TextView textview;
		private MsgEntity msgEntity;
		private int type;

		public MsgLongClickListener(int type, TextView textview,
				MsgEntity msgEntity) {
			this.type = type;
			this.textview = textview;
			this.msgEntity = msgEntity;
			// The text is captured now, so copy and forward use what the row showed when the
			// listener was built.
			if (textview != null) {
				content = textview.getText();
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (textview != null) {
				// Drop focus from the text view before the menu opens.
				textview.clearFocus();
			}
			// In a type "4" conversation, a message from another member only gets a menu when type
			// is 1 or 2, remapped to 5 or 6; any other type consumes the press with no menu.
			if (friendEntity.getType().equals("4")
					&& !MsgListAdapter.this.uid.equals(msgEntity.getSrcid())) {
				if (type == 1) {
					type = 5;
				} else if (type == 2) {
					type = 6;
				} else {
					return true;
				}
			}
			// Hold the callback lock so callbacklist cannot change while it is scanned for this
			// message's guid.
			synchronized (LiblksjniCallBack.getInstance().object) {

				final List<String> filekeys = new ArrayList<String>();
				for (Iterator<Entry<String, MsgSend>> it = Liblksjni.callbacklist
						.entrySet().iterator(); it.hasNext();) {
					Entry<String, MsgSend> entry = it.next();
					MsgSend entity = entry.getValue();
					// Both guids must be non-empty, so messages without a guid never match a
					// pending send.
					if (entity != null
							&& StringUtils.isNotEmpty(entity.guid)
							&& StringUtils.isNotEmpty(msgEntity.getGuid())
							&& msgEntity.getGuid().equals(entity.guid)) {
						// A matching entry in state 1 gets the cancel menu; a match in any other
						// state consumes the press with no menu.
						if (entity.state == 1) {// 正在发送
							filekeys.add(entry.getKey());
						} else {
							return true;
						}
						// Stop at the first match, so filekeys holds at most one key.
						break;
					}
				}
				// While the upload is pending, the only action offered is to cancel it.
				if (filekeys.size() > 0) {
					final PopupWindow popWindow = UIUtil.createLongPop(
							activity, v, 3, 1);
					LinearLayout l_content3 = (LinearLayout) popWindow
							.getContentView().findViewWithTag("l_content3");
					TextView l_iconT3 = (TextView) popWindow.getContentView()
							.findViewWithTag("l_iconT3");
					l_iconT3.setText("取消发送");
					l_iconT3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					popWindow.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							// Redraw the list once the menu closes so the pressed row returns to
							// its normal look.
							MsgListAdapter.this.notifyDataSetChanged();
						}
					});
					l_content3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View arg0) {
							if (popWindow != null) {
								popWindow.dismiss();
							}
							MsgHttp.getInstance().cancelFileupload(filekeys);
						}
					});
				} else if (msgEntity.getType().equals("1")
						&& !TextUtils.isEmpty(msgEntity.getFilepath())) {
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
											if (msgEntity.getFilepath().startsWith("http")) {
												url = msgEntity.getFilepath();
											} else {
												// Single quotes are doubled so each value stays one
												// quoted SQL literal.
												String where = "uid = '" + String.valueOf(StringUtils.getUid()).replace("'", "''")
														+ "' and guid = '" + String.valueOf(msgEntity.getGuid()).replace("'", "''") + "'";
												List<MsgEntity> ml = db.findAllByWhere(MsgEntity.class, where);
												if (ml != null && ml.size() > 0) {
													url = ml.get(0).getTarget();
												} else {
													// This break leaves the switch, so nothing is added
													// to favorites when no stored row holds the target.
													break;
												}
											}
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
											if (StringUtils.isNotEmpty(msgEntity.getTarget())) {
												intent.putExtra("imagepath", msgEntity.getTarget());
											} else {
												intent.putExtra("imagepath", msgEntity.getFilepath());
											}
											intent.putExtra("filename", msgEntity.getFilename());
											// filesize is only sent when numeric, so parseLong
											// cannot throw here.
											if (StringUtils.isNumeric(msgEntity.getFilesize())) {
												intent.putExtra("filesize", Long.parseLong(msgEntity.getFilesize()));
											}
											activity.startActivity(intent);
											break;
										case R.string.delete:// 删除
											if (popWin != null) {
												popWin.dismiss();
											}
											if (friendEntity.getType().equals("4")) {
												// A zero msgid means the in-memory entity lacks it,
												// so the stored row is reloaded by local id before
												// removal.
												if (msgEntity.getMsgid() == 0) {
													msgEntity = db.findById(msgEntity.getId(), MsgEntity.class);
												}
												FriendHttp.getInstance().removeDiscRecordMsg(
														uid, friendEntity.getFid(), msgEntity.getMsgid()+"",
														msgEntity, db, activity);
											}else{
												// Same reload as the msgid case, keyed on record_id
												// for other conversation types.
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
					final PopupWindow popWindow = UIUtil.createLongPop(
							activity, v, type, 1);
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
							// ClipData and the content ClipboardManager exist from API 11; older
							// releases use the text ClipboardManager.
							if (Build.VERSION.SDK_INT >= 11) {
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
							UIUtil.toastById(R.string.hascopy, 0);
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
							// Which extras are sent depends on the message type string: "0" sends
							// the text, "1" and "4" send a path, name and size.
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
								// filepath preference: an http filepath first; then, when target
								// is set, a non-empty filepath, else target; otherwise filepath as
								// it is.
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
							// sendPointerSync may not run on the main thread, hence the separate
							// thread.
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
				// Returning true consumes the long press so no normal click follows.
				return true;
			}
		}
	}
}
