/*
 * Shows the current user's failed outgoing messages and lets the user resend or delete them, one
 * at a time or all at once. updateData reads up to 100 failure rows in the background and fills in
 * each row's time text, rendered content and sender name and avatar. Rows that match no friend
 * record are deleted from the database. A friend matches a failure when the fid is equal and
 * either the code is "207" and the friend type is "4", or the code is not "207" and the type is
 * not "4". updateMsgView keeps one summary row (fid "18", type "14") in the conversation list in
 * step with the failure count; it runs after each load and again in onDestroy.
 */
package com.id10000.ui.msg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.msg.MsgFailAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.entity.MsgFailEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.http.FileHttp;
import com.id10000.http.MsgHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.CenterActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MsgFailActivity extends BaseActivity {
	private ProgressBar fresh_progress;
	private MsgFailAdapter adapter;
	/**
	 * Backing list passed to the adapter, so every change to it must be followed by
	 * notifyDataSetChanged. onPostExecute replaces its contents, and the resend and delete paths
	 * remove entries from it.
	 */
	private List<MsgFailEntity> list = new ArrayList<MsgFailEntity>();
	private FinalDb db;
	/**
	 * Friend records for the fids in the last load, filled by updateData. itemClick, resend and
	 * resendAll search it with the same fid and type rule to find each message's friend.
	 */
	private List<FriendEntity> flist;
	/**
	 * Emoticon size in pixels, equal to 20 density-independent units; at density 2.0 it is 40 px,
	 * used as both width and height.
	 */
	private int drawWidth;
	private float density;
	/**
	 * Progress dialog for the resend-all run. It is dismissed on the UI thread once resendAll
	 * returns.
	 */
	private AlertDialog progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so these values are in place when the base class runs.
		this.activity = this;
		this.layoutId = R.layout.activity_msgfail;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		drawWidth = (int) (density * 20);
		initView();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.msgfail);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setBackgroundResource(R.drawable.gongneng_btn);
		fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);
		ListView listview = (ListView) findViewById(R.id.faillist);
		adapter = new MsgFailAdapter(list, options, this);
		listview.setAdapter(adapter);
		// The spinner stays visible until onPostExecute hides it, whether or not the load
		// succeeded.
		fresh_progress.setVisibility(View.VISIBLE);
		updateData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one itemClick uses to open the detail screen. A positive "id" in
		// the result means resend that row; the default 0 is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					long id = data.getLongExtra("id", 0);
					if (id > 0) {
						resend(id);
					}
				}
				break;
			}
		}
	}

	@SuppressLint("NewApi")
	private void updateData() {
		AsyncTask<Void, Void, List<MsgFailEntity>> mAsyncTask = new AsyncTask<Void, Void, List<MsgFailEntity>>() {
			@Override
			protected List<MsgFailEntity> doInBackground(Void... params) {
				List<MsgFailEntity> addlist = null;
				try {
					// Newest first and capped at 100, so updateMsgView counts at most 100 rows,
					// and element 0 is the newest failure.
					addlist = db.findAllByWhere(MsgFailEntity.class,
							"uid='" + StringUtils.getUid() + "' order by createtime desc limit 100");
					if (addlist != null && addlist.size() > 0) {
						// Joins the fids with commas for the IN clause; fids 5, 7, 5 give "5,7,5",
						// and the duplicate does no harm. The separator is skipped after the last
						// element, so no trailing comma needs trimming.
						StringBuffer sb = new StringBuffer();
						for (Iterator<MsgFailEntity> iterator = addlist.iterator(); iterator
								.hasNext();) {
							MsgFailEntity entity = iterator.next();
							if (iterator.hasNext()) {
								sb.append(entity.getFid()).append(",");
							} else {
								sb.append(entity.getFid());
							}
						}
						// Only friend types 1 to 5 are loaded, so a fid whose records all have
						// other types matches nothing and its failures are purged below.
						flist = db.findAllByWhere(FriendEntity.class,
								"uid='" + StringUtils.getUid() + "' and fid in (" + sb.toString()
										+ ") and type in ('1','2','3','4','5')");
						StringBuffer sb2 = new StringBuffer();
						for (Iterator<MsgFailEntity> iterator2 = addlist.iterator(); iterator2
								.hasNext();) {
							MsgFailEntity entity2 = iterator2.next();
							// 时间
							if (DateUtil.isToday(entity2.getCreatetime())) {
								entity2.setTimeString(
										DateUtil.longToString("HH:mm", entity2.getCreatetime()));
							} else {
								entity2.setTimeString(
										DateUtil.longToString("MM-dd HH:mm", entity2.getCreatetime()));
							}
							// 内容
							if ("11".equals(entity2.getType())) {
								entity2.setContentString(Html.fromHtml(entity2.getContent()));
							} else {
								entity2.setContentString(
										ExpressionUtil.getInstance().doFaceText2(MsgFailActivity.this,
												entity2.getContent(), drawWidth, drawWidth));
							}
							// 头像
							if (entity2.getFid().equals(StringUtils.getUid())
									&& !"207".equals(entity2.getCode())) {
								entity2.setFname("我的电脑");
								entity2.setHeader("_pc");
							} else {
								boolean hasThis = false;
								if (flist != null && flist.size() > 0) {
									for (Iterator<FriendEntity> iterator3 = flist.iterator(); iterator3
											.hasNext();) {
										FriendEntity f = iterator3.next();
										if (f.getFid().equals(entity2.getFid()) && (("207".equals(entity2.getCode()) && "4".equals(f.getType()))
												|| (!"207".equals(entity2.getCode()) && !"4".equals(f.getType())))) {
											entity2.setFname(StringUtils.getUsername(f));
											entity2.setHeader(f.getHeader());
											entity2.setHdurl(f.getHdurl());
											hasThis = true;
											break;
										}
									}
								}
								// Unmatched rows are removed from the result list and their guids
								// are collected quoted. Two unmatched rows give 'a','b', for a
								// single delete.
								if (!hasThis) {
									sb2.append("'").append(entity2.getGuid()).append("'")
											.append(",");
									iterator2.remove();
								}
							}
						}
						if (sb2.length() > 0) {
							// Drops the trailing comma left by the loop above.
							sb2.delete(sb2.length() - 1, sb2.length());
							db.deleteByWhere(MsgFailEntity.class,
									"uid='" + StringUtils.getUid() + "' and guid in ("
											+ sb2.toString() + ")");
						}
					}
					// Runs on the filtered list, so purged rows are not counted. It also runs when
					// the query returned nothing, which deletes the summary row.
					updateMsgView(addlist);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure returns null, so onPostExecute leaves the rows that are already
					// shown in place.
					addlist = null;
				}
				return addlist;
			}

			@Override
			protected void onPostExecute(List<MsgFailEntity> result) {
				fresh_progress.setVisibility(View.GONE);
				// An empty result does not clear list, so rows from an earlier load stay on
				// screen.
				if (result != null && result.size() > 0) {
					list.clear();
					list.addAll(result);
					adapter.notifyDataSetChanged();
				}
			}
		};
		// HONEYCOMB and later use the shared application executor. Older versions use the default
		// execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mAsyncTask.executeOnExecutor(PhoneApplication.executorMian);
		} else {
			mAsyncTask.execute();
		}
	}

	/**
	 * Opens the detail screen for the row with this id. A file message ("4") with a filename
	 * passes the filename as content; any other message passes its content. fname and ftype are
	 * added only when a friend matches. The result comes back through onActivityResult with code
	 * 1.
	 */
	public void itemClick(long id) {
		for (Iterator<MsgFailEntity> iterator = list.iterator(); iterator.hasNext();) {
			MsgFailEntity entity = iterator.next();
			if (entity.getId() == id) {
				Intent intent = new Intent();
				intent.setClass(this, MsgFailViewActivity.class);
				if ("4".equals(entity.getType()) && StringUtils.isNotEmpty(entity.getFilename())) {
					intent.putExtra("content", entity.getFilename());
				} else {
					intent.putExtra("content", entity.getContent());
				}
				for (Iterator<FriendEntity> iterator2 = flist.iterator(); iterator2.hasNext();) {
					FriendEntity f = iterator2.next();
					if (f.getFid().equals(entity.getFid())
							&& (("207".equals(entity.getCode()) && "4".equals(f.getType()))
									|| (!"207".equals(entity.getCode()) && !"4".equals(f.getType())))) {
						intent.putExtra("fname", StringUtils.getUsername(f));
						intent.putExtra("ftype", f.getType());
						break;
					}
				}
				intent.putExtra("id", entity.getId());
				startActivityForResult(intent, 1);
				break;
			}
		}
	}

	/**
	 * Finds the row and its matching friend, then calls doResend, which does nothing if either is
	 * null. The failure row is then removed from the database and the list whether or not anything
	 * was sent.
	 */
	public void resend(long id) {
		try {
			MsgFailEntity entity = null;
			for (Iterator<MsgFailEntity> iterator = list.iterator(); iterator.hasNext();) {
				MsgFailEntity entity2 = iterator.next();
				if (entity2.getId() == id) {
					entity = entity2;
					break;
				}
			}
			FriendEntity fEntity = null;
			if (entity != null) {
				for (Iterator<FriendEntity> iterator = flist.iterator(); iterator.hasNext();) {
					FriendEntity f = iterator.next();
					if (f.getFid().equals(entity.getFid())
							&& (("207".equals(entity.getCode()) && "4".equals(f.getType()))
									|| (!"207".equals(entity.getCode()) && !"4".equals(f.getType())))) {
						fEntity = f;
						break;
					}
				}
			}
			doResend(entity, fEntity);
			try {
				for (Iterator<MsgFailEntity> iterator2 = list.iterator(); iterator2.hasNext();) {
					MsgFailEntity entity2 = iterator2.next();
					if (entity2.getId() == id) {
						db.deleteById(MsgFailEntity.class, id);
						iterator2.remove();
						adapter.notifyDataSetChanged();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for confirmation, then removes the row with this id from both the database and list.
	 * The id is captured by the listener below.
	 */
	public void delete(long id) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog2 = builder.create();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
		Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
		Button sureBT = (Button) view.findViewById(R.id.sureBT);
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText("确定删除吗？");
		sureBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
				try {
					for (Iterator<MsgFailEntity> iterator = list.iterator(); iterator.hasNext();) {
						MsgFailEntity entity = iterator.next();
						if (entity.getId() == id) {
							db.deleteById(MsgFailEntity.class, id);
							iterator.remove();
							adapter.notifyDataSetChanged();
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		cancelBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.setCancelable(true);
		dialog2.show();
		// Set after show because an AlertDialog built by create() installs its own layout when
		// first shown, which would replace an earlier content view.
		dialog2.setContentView(view);
		Window window = dialog2.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Runs on the executor thread, not the UI thread. It resends every row in list with its
	 * matched friend and sleeps 100 ms between sends, so 100 rows add at least 10 s of sleep. It
	 * removes no rows; rightClick clears them afterwards with removeAll.
	 */
	private void resendAll() {
		try {
			for (Iterator<MsgFailEntity> iterator = list.iterator(); iterator.hasNext();) {
				MsgFailEntity entity = iterator.next();
				FriendEntity fEntity = null;
				for (Iterator<FriendEntity> iterator2 = flist.iterator(); iterator2.hasNext();) {
					FriendEntity f = iterator2.next();
					if (f.getFid().equals(entity.getFid())
							&& (("207".equals(entity.getCode()) && "4".equals(f.getType()))
									|| (!"207".equals(entity.getCode()) && !"4".equals(f.getType())))) {
						fEntity = f;
						break;
					}
				}
				doResend(entity, fEntity);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every failure row for the user and empties list. It touches the adapter, so callers
	 * run it on the UI thread.
	 */
	private void removeAll() {
		try {
			db.deleteByWhere(MsgFailEntity.class, "uid='" + StringUtils.getUid() + "'");
			list.clear();
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends only when both the failure row and a friend are present. If the original message still
	 * exists under the same guid, its time is refreshed, the conversation row is updated, and the
	 * message is resent by its id. Otherwise a new send is built from the saved fields with the
	 * saved msgid. Only types "0", "1", "3", "4" and "5" are handled; any other type sends
	 * nothing.
	 */
	private void doResend(MsgFailEntity entity, FriendEntity fEntity) {
		if (entity != null && fEntity != null) {
			try {
				List<MsgEntity> msglist = db.findAllByWhere(MsgEntity.class,
						"uid='" + StringUtils.getUid() + "' and guid='" + entity.getGuid() + "'");
				if (msglist != null && msglist.size() > 0) {
					MsgEntity msgEntity = msglist.get(0);
					// The new creation time is what updateHasView writes into the conversation
					// row, so the conversation shows the resend as its latest message.
					msgEntity.setCreatetime(System.currentTimeMillis());
					db.update(msgEntity);
					SqlInfo sqlInfo = new SqlInfo();
					sqlInfo.setSql(MsgViewSql.getInstance().updateHasView(StringUtils.getUid(),
							fEntity.getFid(), fEntity.getType(), 1, msgEntity.getContent(),
							msgEntity.getCreatetime(), msgEntity.getGuid()));
					db.exeSqlInfo(sqlInfo);
					String type = entity.getType();
					if ("0".equals(type)) {// 文字消息
						MsgHttp.getInstance().reSendMsg(StringUtils.getUid(), entity.getFid(),
								fEntity.getType(), msgEntity.getId(), db, null);
					} else if ("1".equals(type) && StringUtils.isNotEmpty(entity.getFilepath())) {// 图片消息
						MsgHttp.getInstance().reSendImgMsg("207".equals(entity.getCode()),
								StringUtils.getUid(), entity.getFid(), fEntity.getType(),
								msgEntity.getId(), db, null);
					} else if ("3".equals(type) && StringUtils.isNotEmpty(entity.getFilename())) {// 位置消息
						MsgHttp.getInstance().reSendLocationMsg(StringUtils.getUid(),
								entity.getFid(), fEntity.getType(), msgEntity.getId(), db, null);
					} else if ("4".equals(type) && StringUtils.isNotEmpty(entity.getFilepath())) {// 文件消息
						// A file sent to the user's own uid goes out through the my-computer
						// upload. All others go through the contact upload, with the "207" flag
						// passed on.
						if (StringUtils.getUid().equals(entity.getFid())) {// 我的电脑
							FileHttp.getInstance().reSendMyFile(StringUtils.getUid(),
									entity.getFid(), msgEntity.getId(), db, null);
						} else {
							FileHttp.getInstance().reSendHeFile(StringUtils.getUid(),
									entity.getFid(), "207".equals(entity.getCode()), msgEntity.getId(),
									db, null);
						}
					} else if ("5".equals(type) && StringUtils.isNotEmpty(entity.getFilepath())) {// 语音消息
						MsgHttp.getInstance().reSendRecordMsg(StringUtils.getUid(),
								entity.getFid(), fEntity.getType(), msgEntity.getId(), db, null);
					}
				} else {
					String type = entity.getType();
					if ("0".equals(type)) {// 文字消息
						MsgHttp.getInstance().sendMsg(StringUtils.getUid(), entity.getFid(),
								entity.getContent(), fEntity, entity.getMsgid(), db, null);
					} else if ("1".equals(type) && StringUtils.isNotEmpty(entity.getFilepath())) {// 图片消息
						MsgHttp.getInstance().sendImgMsg("207".equals(entity.getCode()),
								StringUtils.getUid(), entity.getFid(),
								new String[] { entity.getFilepath() }, entity.getPhototype(),
								entity.getMsgid(), fEntity, db, null);
					} else if ("3".equals(type) && StringUtils.isNotEmpty(entity.getFilename())) {// 位置消息
						// filename holds two comma-separated numbers, and the second is passed
						// before the first; "a,b" gives parseDouble(b), then parseDouble(a). Any
						// other number of parts sends nothing, and a number that will not parse
						// throws into the catch below.
						String[] ll = entity.getFilename().split(",");
						if (ll.length == 2) {
							MsgHttp.getInstance().sendLocationMsg(StringUtils.getUid(),
									entity.getFid(), Double.parseDouble(ll[1]),
									Double.parseDouble(ll[0]), entity.getContent(),
									entity.getMsgid(), fEntity, db, null);
						}
					} else if ("4".equals(type) && StringUtils.isNotEmpty(entity.getFilepath())) {// 文件消息
						if (StringUtils.getUid().equals(entity.getFid())) {// 我的电脑
							FileHttp.getInstance().sendMyFile(StringUtils.getUid(),
									entity.getFid(), new String[] { entity.getFilepath() },
									entity.getMsgid(), fEntity, db, null);
						} else {
							FileHttp.getInstance().sendHeFile(StringUtils.getUid(),
									entity.getFid(), "207".equals(entity.getCode()),
									new String[] { entity.getFilepath() }, entity.getMsgid(), fEntity,
									db, null);
						}
					} else if ("5".equals(type) && StringUtils.isNotEmpty(entity.getFilepath())) {// 语音消息
						MsgHttp.getInstance().sendRecordMsg(StringUtils.getUid(),
								entity.getFid(), fEntity.getType(), entity.getFilepath(),
								entity.getMsgid(), fEntity, db, null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void leftClick() {
		// With one or no running activities, CenterActivity is started before this screen
		// finishes. The same check is in onBackPressed.
		if (StringUtils.getRunningActivityNum(MsgFailActivity.this) <= 1) {
			Intent intent = new Intent();
			intent.setClass(MsgFailActivity.this, CenterActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		if (StringUtils.getRunningActivityNum(MsgFailActivity.this) <= 1) {
			Intent intent = new Intent();
			intent.setClass(MsgFailActivity.this, CenterActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Bottom menu built on the gender-picker layout: the first row is relabelled to resend all,
	 * the second to delete all, and delete all asks for confirmation first.
	 */
	@Override
	protected void rightClick() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(this).inflate(R.layout.item_select_gender, null);
		RelativeLayout boyButton = (RelativeLayout) view.findViewById(R.id.boy);
		RelativeLayout girlButton = (RelativeLayout) view.findViewById(R.id.girl);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		TextView boyTV = (TextView) view.findViewById(R.id.boyTV);
		TextView girlTV = (TextView) view.findViewById(R.id.girlTV);
		boyTV.setText("全部重发");
		girlTV.setText("全部删除");
		boyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				progressBar = UIUtil.createProgressDialogByText(MsgFailActivity.this, "正在重发");
				progressBar.setCanceledOnTouchOutside(false);
				progressBar.setCancelable(false);
				// The resends run off the UI thread. removeAll and dismissing the dialog are
				// posted back to the UI thread because they touch views. Every row is cleared
				// after the run, including rows that doResend skipped.
				PhoneApplication.executorMian.execute(new Runnable() {
					@Override
					public void run() {
						resendAll();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								removeAll();
								progressBar.dismiss();
								UIUtil.toastByText(MsgFailActivity.this, "已重发", Toast.LENGTH_SHORT);
							}
						});
					}
				});
			}
		});
		girlButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				final AlertDialog.Builder builder = new AlertDialog.Builder(MsgFailActivity.this);
				final AlertDialog dialog2 = builder.create();
				View view = LayoutInflater.from(MsgFailActivity.this).inflate(R.layout.dialog_confirm, null);
				Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
				Button sureBT = (Button) view.findViewById(R.id.sureBT);
				TextView message = (TextView) view.findViewById(R.id.message);
				message.setText("确定删除吗？");
				sureBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog2.dismiss();
						removeAll();
						UIUtil.toastByText(MsgFailActivity.this, "删除成功", Toast.LENGTH_SHORT);
					}
				});
				cancelBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog2.dismiss();
					}
				});
				dialog2.setCanceledOnTouchOutside(false);
				dialog2.setCancelable(true);
				dialog2.show();
				dialog2.setContentView(view);
				Window window = dialog2.getWindow();
				window.setGravity(Gravity.CENTER);
				window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.dialogstyle);
	}

	@Override
	protected void onResume() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Cancels the notification with tag "id10000_notice" and id 2 each time the screen comes
		// to the front.
		notificationManager.cancel("id10000_notice", 2);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Writes the summary from the current list before leaving, then broadcasts type "1" on the
		// CenterActivity action.
		updateMsgView(list);
		Intent backintent = new Intent();
		backintent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
		backintent.putExtra("type", "1");
		sendBroadcast(backintent);
		super.onDestroy();
	}

	/**
	 * For a non-empty list, writes a count message and the time of element 0 to the summary row;
	 * for a null or empty list, deletes that row instead.
	 */
	private void updateMsgView(List<MsgFailEntity> listt) {
		if (listt != null && listt.size() > 0) {
			// Three rows give "您有3条消息发送失败".
			String content = "您有" + listt.size() + "条消息发送失败";
			long time = listt.get(0).getCreatetime();
			SqlInfo sqlInfo = new SqlInfo();
			sqlInfo.setSql(
					MsgViewSql.getInstance().updateHasViewContent(StringUtils.getUid(), "18", "14", content, time));
			db.exeSqlInfo(sqlInfo);
		} else {
			db.deleteByWhere(MsgViewEntity.class, "uid='" + StringUtils.getUid() + "' and fid='18' and type='14'");
		}
	}
}
