/*
 * Lists the members of one discussion group from the local database under first-letter header
 * rows, with a side letter bar that jumps to a header. Admins can transfer the group, edit member
 * remark names or remove members. onCreate reads the intent extras, then builds the views,
 * attaches the listeners and starts loading, in that order. GetDataTask runs initData off the UI
 * thread to build a new row list and a position-to-letter map, then copies both into the shared
 * list and groupMap on the UI thread. The admin flag and type decide which actions taps, long
 * presses and the title buttons trigger, and confirmed actions are passed to DiscussionHttp.
 */
package com.id10000.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.DiscussionFriendAdapter;
import com.id10000.db.entity.DiscussionUserEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.GroupEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.MyLetterListView;
import com.id10000.http.DiscussionHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class DiscussionSelectFriendActivity extends BaseActivity {
	private FinalDb db;
	private String did, uid;
	public String roleid;
	private TextView dicussion_pinyin_tip;
	private MyLetterListView myLetterListView;
	private ListView discussion_list;
	private DiscussionFriendAdapter discussionAdapter;
	/**
	 * Maps the list position of each header row to its letter; the TreeMap keeps positions
	 * ascending. It is replaced with loadedGroupMap each time loading finishes.
	 */
	private Map<Integer, String> groupMap = new TreeMap<Integer, String>();
	/**
	 * Written by initData on the background thread and picked up in onPostExecute, so the map and
	 * the list change together.
	 */
	private Map<Integer, String> loadedGroupMap;
	/**
	 * Rebuilt on every load with one entry per member fid, each set to false.
	 */
	private Map<String, Boolean> checkboxMap = new HashMap<>();
	private boolean admin;
	private int selectCount = 0;
	/**
	 * Read from the intent only for admins, so non-admins always keep 0; 1 shows the manage
	 * button.
	 */
	private int type = 0;
	private float density;
	/**
	 * Maps fid to remark name; shared with the adapter, updated after a remark edit and returned
	 * to the caller.
	 */
	private HashMap<String, String> nameMap;
	/**
	 * The adapter's backing list; it is only changed in place, so the adapter keeps seeing the
	 * same instance.
	 */
	List<DiscussionUserEntity> list = new ArrayList<>();
	/**
	 * Multi-select mode, turned on by the right title button; left click and back leave this mode
	 * before they close the screen.
	 */
	private boolean showCheckBox = false;

	@Override public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_friend_discussion_new;
		super.onCreate(savedInstanceState);
		did = getIntent().getStringExtra("did");
		uid = getIntent().getStringExtra("uid");
		roleid = getIntent().getStringExtra("roleid");
		nameMap = (HashMap<String, String>)getIntent().getSerializableExtra("nameMap");
		// Falls back to an empty map so later puts and the adapter always have a map.
		if(nameMap == null){
			nameMap = new HashMap<>();
		}
		admin = getIntent().getBooleanExtra("admin", false);
		if (admin) {
			type = getIntent().getIntExtra("type", 0);
		}
		db = FinalDb.create(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Used to turn the 100dp popup width into pixels, e.g. density 2.0 gives 200px.
		density = dm.density;
		// initView creates the adapter over the still-empty list, initListener needs those views,
		// and updateData fills the list asynchronously.
		initView();
		initListener();
		updateData();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.cancel);
		top_content.setText(R.string.discussion_member);
		if (type == 1) {
			top_rightLy.setVisibility(View.VISIBLE);
			top_rightButton.setVisibility(View.GONE);
			top_rightText.setText(R.string.manage);
		}
		discussion_list = (ListView)findViewById(R.id.discussion_list);
		myLetterListView = (MyLetterListView)findViewById(R.id.MyLetterListView);
		// An alpha of 150 out of 255 makes the letter bar background partly see-through.
		myLetterListView.getBackground().setAlpha(150);
		dicussion_pinyin_tip = (TextView)findViewById(R.id.dicussion_pinyin_tip);
		// The adapter is given the same list instance that GetDataTask and the click handlers
		// change.
		discussionAdapter = new DiscussionFriendAdapter(uid, list, nameMap, this, db, options, false);
		discussion_list.setAdapter(discussionAdapter);
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<DiscussionUserEntity>> {
		/**
		 * Any exception during loading yields null, so onPostExecute leaves the shown rows
		 * unchanged.
		 */
		@Override protected List<DiscussionUserEntity> doInBackground(Void... params) {
			List<DiscussionUserEntity> list = null;
			try {
				list = initData();
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
			return list;
		}

		/**
		 * Runs on the UI thread; replacing the contents instead of the reference keeps the adapter
		 * bound.
		 */
		@Override protected void onPostExecute(List<DiscussionUserEntity> result) {
			if (result != null) {
				list.clear();
				list.addAll(result);
				// Swapped together with the list so header positions match the new rows.
				groupMap = loadedGroupMap;
				discussionAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns null when db is null. Otherwise ordinary members (roleid 0) are sorted by spelling
	 * then nickname, roleid 1 members are put in front, a header row is inserted before the first
	 * row of each initial, and header positions and checkbox entries are recorded.
	 */
	private List<DiscussionUserEntity> initData() {
		List<DiscussionUserEntity> list = null;
		if (db != null) {
			list = db.findAllByWhere(DiscussionUserEntity.class,
									 "did='" + sqlLiteral(did) + "' and roleid ='0'  order by spelling,nickname asc");
			List<DiscussionUserEntity> mylist = db.findAllByWhere(DiscussionUserEntity.class,
																  "did='" + sqlLiteral(did) + "' and roleid ='1'  order by spelling,nickname asc");
			for (DiscussionUserEntity discussionUserEntity : mylist) {
				// Overwriting the spelling groups all of these members under a single header that
				// takes the first character of this label.
				discussionUserEntity.setSpelling("管理员");
				// Each insert at index 0 reverses the query order: mylist [A, B] ends up as [B, A,
				// ordinary members...].
				list.add(0, discussionUserEntity);
			}
			Iterator<DiscussionUserEntity> iterator = list.iterator();
			int i = 0;
			int j = 0;
			// A local map that hides the field. The first pass stores the pre-insertion index of
			// the first row for each initial.
			Map<Integer, String> groupMap = new TreeMap<Integer, String>();
			while (iterator.hasNext()) {
				DiscussionUserEntity f = iterator.next();
				// Rows with an empty spelling get no header of their own.
				if (f.getSpelling().length() > 0) {
					String fpinyin = f.getSpelling();
					// containsValue lets only the first row of each initial add an entry; the sort
					// order keeps rows with the same initial next to each other.
					if (StringUtils.isNotEmpty(fpinyin) && (!groupMap.containsValue(fpinyin.substring(0, 1)))) {
						groupMap.put(i, fpinyin.substring(0, 1));
					}
				}
				i++;
			}
			// Every inserted header shifts later rows down by one, so j adds the number already
			// inserted. Example: rows a0, a1, b2 give {0:a, 2:b}, a header at 0+0=0, then one at
			// 2+1=3, giving [Ha, a0, a1, Hb, b2]. This needs ascending keys, which the TreeMap
			// provides.
			Iterator<Entry<Integer, String>> iterator2 = groupMap.entrySet().iterator();
			while (iterator2.hasNext()) {
				Entry<Integer, String> entry = iterator2.next();
				int insertPosition = entry.getKey() + j;
				// A header row is an entity carrying only a GroupEntity; the click handlers test
				// getGroupEntity() != null to skip it.
				DiscussionUserEntity fEntity = new DiscussionUserEntity();
				GroupEntity gEntity = new GroupEntity();
				gEntity.setName(entry.getValue());
				fEntity.setGroupEntity(gEntity);
				list.add(insertPosition, fEntity);
				j++;
			}
			// The map is filled again, this time keyed by final positions that include headers,
			// which match ListView positions for setSelection.
			groupMap.clear();
			checkboxMap.clear();
			Iterator<DiscussionUserEntity> iterator3 = list.iterator();
			int k = 0;
			while (iterator3.hasNext()) {
				DiscussionUserEntity f = iterator3.next();
				if (f.getGroupEntity() != null) {
					groupMap.put(k, f.getGroupEntity().getName());
				} else {
					// A duplicate fid keeps its first entry.
					if (!checkboxMap.containsKey(f.getFid())) {
						checkboxMap.put(f.getFid(), false);
					}
				}
				k++;
			}
			loadedGroupMap = groupMap;
		}
		return list;
	}

	/**
	 * Doubles single quotes so the value can sit inside '...' in a where clause; String.valueOf
	 * turns null into the text "null".
	 */
	private static String sqlLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	private void initListener() {
		myLetterListView.setOnTouchingLetterChangedListener(
			new MyLetterListView.OnTouchingLetterChangedListener() {
				// actionUp 0 shows the tip and 1 hides it; any other value, 0 included, updates
				// the tip and scrolls to the header whose letter equals s. If no header has that
				// letter, the list does not move.
				public void onTouchingLetterChanged(String s, int actionUp) {
					if (actionUp == 0) {
						dicussion_pinyin_tip.setVisibility(View.VISIBLE);
					}
					if (actionUp != 1) {
						dicussion_pinyin_tip.setText(s);
						Iterator<Entry<Integer, String>> iterator2 = groupMap.entrySet().iterator();
						while (iterator2.hasNext()) {
							Entry<Integer, String> entry = iterator2.next();
							if (entry.getValue().equals(s)) {
								discussion_list.setSelection(entry.getKey());
								break;
							}
						}
					} else {
						dicussion_pinyin_tip.setVisibility(View.GONE);
					}
				}
			});
		discussion_list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				DiscussionUserEntity entity = list.get(position);
				// Admin with type 0: tapping a member row asks to transfer the group to them,
				// named by markname, else nickname, else fid; header rows are ignored.
				if (admin && type == 0) {
					if (entity != null && entity.getGroupEntity() == null) {
						if (StringUtils.isNotEmpty(entity.getMarkname())) {
							setDiscussionAdmin(entity.getFid(), entity.getMarkname());
						} else if (StringUtils.isNotEmpty(entity.getNickname())) {
							setDiscussionAdmin(entity.getFid(), entity.getNickname());
						} else {
							setDiscussionAdmin(entity.getFid(), entity.getFid());
						}
					}
				} else {
					// In multi-select mode a tap toggles the row's selection, but the current
					// user's own row cannot be toggled.
					if (showCheckBox) {
						if (!uid.equals(entity.getFid())) {
							entity.setSelected(!entity.isSelected());
							discussionAdapter.notifyDataSetChanged();
						}
					} else {
						// Header rows have no fid and are skipped.
						if (StringUtils.isNotEmpty(entity.getFid())) {
							FriendEntity f = null;
							// Looks for a friend record of type 1, 2 or 3. If one exists, a chat
							// opens and this screen closes with RESULT_OK; otherwise a profile
							// screen opens for a FriendEntity built from the member's fields.
							List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class,
																		 "uid='" + sqlLiteral(uid) + "' and fid='" + sqlLiteral(entity
																			 .getFid()) +
																			 "' and type in ('1','2','3')");
							if (flist != null && flist.size() > 0) {
								f = flist.get(0);
							}
							if (f != null) {
								Intent intent2 = new Intent();
								intent2.setClass(activity, SendMsgActivity.class);
								intent2.putExtra("uid", f.getUid());
								intent2.putExtra("fid", f.getFid());
								intent2.putExtra("ftype", f.getType());
								intent2.putExtra("fname", StringUtils.getUsername(f));
								intent2.putExtra("leftText", R.string.talkinfo);
								startActivity(intent2);
								setResult(RESULT_OK);
								finish();
							} else {
								FriendEntity fEntity = new FriendEntity();
								fEntity.setUid(uid);
								fEntity.setFid(entity.getFid());
								fEntity.setMarkname(entity.getMarkname());
								fEntity.setNickname(entity.getNickname());
								fEntity.setHdurl(entity.getHdurl());
								fEntity.setHeader(entity.getHeader());
								Intent intent2 = new Intent();
								intent2.setClass(activity, MyinfoActivity.class);
								intent2.putExtra("fEntity", fEntity);
								// The result arrives in onActivityResult under request code 1.
								activity.startActivityForResult(intent2, 1);
							}
						}
					}
				}
			}
		});
		discussion_list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override public boolean onItemLongClick(final AdapterView<?> parent, final View view,
													 final int position, long id) {
				// Only admins with a nonzero type get the popup. Returning true consumes every
				// long press, so no item click follows it.
				if (admin && type != 0) {
					final DiscussionUserEntity entity = (DiscussionUserEntity)parent.getItemAtPosition(position);
					if (entity != null && entity.getGroupEntity() == null) {
						final PopupWindow window;
						// Ordinary members (roleid "0") get a popup built with different arguments
						// from other roles, and only theirs has the removal entry wired below.
						if ("0".equals(entity.getRoleid())) {
							window = UIUtil.createLongPop(activity, view, 2, 2);
						} else {
							window = UIUtil.createLongPop(activity, view, 6, 2);
						}
						LayoutParams lp = new LayoutParams((int)(100 * density), LayoutParams.WRAP_CONTENT);
						final LinearLayout l_content2 = (LinearLayout)window.getContentView()
							.findViewWithTag("l_content2");
						ImageView l_icon2 = (ImageView)window.getContentView().findViewWithTag("l_icon2");
						TextView l_iconT2 = (TextView)window.getContentView().findViewWithTag("l_iconT2");
						l_content2.setLayoutParams(lp);

						l_icon2.setImageResource(R.drawable.icon_pop_edit);
						l_iconT2.setText("编辑备注名");
						// Opens the remark editor with request code 2, passing the member's fid
						// under the "uid" key.
						l_content2.setOnClickListener(new OnClickListener() {
							@Override public void onClick(View v) {
								window.dismiss();
								Intent intent = new Intent();
								intent.setClass(DiscussionSelectFriendActivity.this, EditDiscussionTopicActivity.class);
								intent.putExtra("uid", entity.getFid());
								intent.putExtra("did", entity.getDid());
								intent.putExtra("topic", entity.getMarkname());
								intent.putExtra("type", 1);
								startActivityForResult(intent, 2);
							}
						});
						if ("0".equals(entity.getRoleid())) {
							LinearLayout l_content3 = (LinearLayout)window.getContentView()
								.findViewWithTag("l_content3");
							l_content3.setOnClickListener(new OnClickListener() {
								@Override public void onClick(View v) {
									window.dismiss();
									String name;
									if (StringUtils.isNotEmpty(entity.getMarkname())) {
										name = entity.getMarkname();
									} else if (StringUtils.isNotEmpty(entity.getNickname())) {
										name = entity.getNickname();
									} else {
										name = entity.getFid();
									}
									// A count of 1 selects the single-person confirmation text.
									exitDiscussion(entity.getFid(), name, 1);
								}
							});
						}
					}
				}
				return true;
			}
		});
	}

	/**
	 * Builds a bottom dialog with four entries. The second entry's label depends on whether roleid
	 * is "1" or "2", and the fourth entry's label depends on whether is_stop is 1; the first three
	 * entries and cancel only dismiss the dialog.
	 */
	private void createMenuView(DiscussionUserEntity entity) {
		Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.item_select_4, null);
		RelativeLayout rl_item1 = (RelativeLayout)view.findViewById(R.id.rl_t1);
		RelativeLayout rl_item2 = (RelativeLayout)view.findViewById(R.id.rl_t2);
		RelativeLayout rl_item3 = (RelativeLayout)view.findViewById(R.id.rl_t3);
		RelativeLayout rl_item4 = (RelativeLayout)view.findViewById(R.id.rl_t4);
		TextView tv_item1 = (TextView)view.findViewById(R.id.tv_item1);
		TextView tv_item2 = (TextView)view.findViewById(R.id.tv_item2);
		TextView tv_item3 = (TextView)view.findViewById(R.id.tv_item3);
		TextView tv_item4 = (TextView)view.findViewById(R.id.tv_item4);
		Button cancelButton = (Button)view.findViewById(R.id.cancel);
		tv_item1.setText("查看人员信息");
		if (entity.getRoleid().equals("1") || entity.getRoleid().equals("2")) {
			tv_item2.setText("取消管理员");
		} else {
			tv_item2.setText("设置管理");
		}
		tv_item3.setText("成员备注");
		if (entity.getIs_stop() == 1) {
			tv_item4.setText("取消禁言");
		} else {
			tv_item4.setText("禁言");
		}
		rl_item1.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
			}
		});
		rl_item2.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
			}
		});
		rl_item3.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		// The content view and window settings are applied after show(), once the dialog window
		// exists.
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
	}

	/**
	 * From Honeycomb on, the load runs on the shared PhoneApplication.executorMian executor; older
	 * versions use the default execute().
	 */
	public void updateData() {
		if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
			new GetDataTask().executeOnExecutor(PhoneApplication.executorMian);
		} else {
			new GetDataTask().execute();
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// The profile screen returns an Intent, which is launched as-is before this screen
			// closes; if the launch fails, the error is logged and the screen stays open.
			case 1:
				if (resultCode == RESULT_OK) {
					try {
						startActivity(data);
						setResult(RESULT_OK);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// A remark edit returns the member's fid and new name. nameMap is updated and handed
			// back to the caller with result code 0, then the first matching row gets the new name
			// and the list is redrawn.
			case 2:
				if (resultCode == RESULT_OK && data != null) {
					try {
						String uid = data.getStringExtra("uid");
						String markname = data.getStringExtra("markname");
						if(nameMap != null){
							nameMap.put(uid,markname);
							setResult(0, new Intent().putExtra("nameMap",nameMap));
						}
						for (DiscussionUserEntity entity : list) {
							if (StringUtils.isNotEmpty(entity.getFid()) && StringUtils.isNotEmpty(uid)) {
								if (entity.getFid().equals(uid)) {
									entity.setMarkname(markname);
									break;
								}
							}
						}
						discussionAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}

	/**
	 * Leaves multi-select mode and restores the manage label if it is on; otherwise closes the
	 * screen, the same as back.
	 */
	@Override protected void leftClick() {
		if(showCheckBox){
			showCheckBox = false;
			top_rightText.setText(R.string.manage);
			discussionAdapter.setShowCheckBox(showCheckBox);
			discussionAdapter.notifyDataSetChanged();
		}else{
			finish();
		}
	}

	/**
	 * The first press turns on multi-select and relabels the button as delete. The next press
	 * joins the selected fids with commas, e.g. "11,22" with a count of 2 and the name of member
	 * 11, and asks for confirmation.
	 */
	@Override protected void rightClick() {
		if(!showCheckBox){
			showCheckBox = true;
			top_rightText.setText(R.string.delete);
			discussionAdapter.setShowCheckBox(showCheckBox);
			discussionAdapter.notifyDataSetChanged();
		}else{
			StringBuffer sb = new StringBuffer();
			int i = 0;
			String name = "";
			for (DiscussionUserEntity entity : list) {
				// The null check leaves out header rows, even if they were toggled.
				if (entity.getFid() != null && entity.isSelected()) {
					if (i != 0) {
						sb.append(",");
					} else {
						if (StringUtils.isNotEmpty(entity.getMarkname())) {
							name = entity.getMarkname();
						} else if (StringUtils.isNotEmpty(entity.getNickname())) {
							name = entity.getNickname();
						} else {
							name = entity.getFid();
						}
					}
					i++;
					sb.append(entity.getFid());
				}
			}
			if (StringUtils.isNotEmpty(sb.toString())) {
				exitDiscussion(sb.toString(), name, i);
			} else {
				// Nothing selected gives a toast and no dialog.
				UIUtil.toastById(R.string.exitnoselect, Toast.LENGTH_SHORT);
			}
		}
	}

	@Override public void onBackPressed() {
		if(showCheckBox){
			showCheckBox = false;
			top_rightText.setText(R.string.manage);
			discussionAdapter.setShowCheckBox(showCheckBox);
			discussionAdapter.notifyDataSetChanged();
		}else{
			finish();
		}
	}
	/**
	 * Holds the most recently built confirmation dialog; the button listeners dismiss whatever
	 * this field holds when they are clicked.
	 */
	public AlertDialog dialog;

	/**
	 * uids is one fid or a comma-joined list. The message names the first member, plus the total
	 * when count is above 1. Confirming passes the fids and the group id to
	 * DiscussionHttp.exitDiscussionNew.
	 */
	public void exitDiscussion(final String uids, String name, int count) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
		Button cancelBT = (Button)view.findViewById(R.id.cancelBT);
		Button sureBT = (Button)view.findViewById(R.id.sureBT);
		TextView title = (TextView)view.findViewById(R.id.title);
		TextView message = (TextView)view.findViewById(R.id.message);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.delete_discussion);
		if(count >1){
			message.setText("确定要将" + name + "等" + count + "人从群组中移除?");
		}else{
			message.setText("确定要将" + name  +"从群组中移除?");
		}
		sureBT.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
				DiscussionHttp.getInstance().exitDiscussionNew(uids, did, db, activity);
			}
		});
		cancelBT.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Touches outside the dialog do not close it, but back still cancels it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
			}
		});
	}

	/**
	 * Confirming sends the current user's uid, the group id and the chosen member's fid to
	 * DiscussionHttp.setDiscussionAdmin to transfer the group.
	 */
	public void setDiscussionAdmin(final String fid, String name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
		Button cancelBT = (Button)view.findViewById(R.id.cancelBT);
		Button sureBT = (Button)view.findViewById(R.id.sureBT);
		TextView title = (TextView)view.findViewById(R.id.title);
		TextView message = (TextView)view.findViewById(R.id.message);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.discussion_assignment);
		message.setText("确定要将该群组转让给" + name + "?");
		sureBT.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
				DiscussionHttp.getInstance().setDiscussionAdmin(uid, did, fid, activity, db);
			}
		});
		cancelBT.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
			}
		});
	}
}
