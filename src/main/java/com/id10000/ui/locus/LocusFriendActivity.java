/*
 * Shows the signed-in user's friends from the local database as a pinyin-grouped, checkable list
 * and returns the chosen friend ids to the caller. A background task loads and groups the friends;
 * listeners are attached only once that list and its adapter exist. Every way of toggling a friend
 * (list row, selected avatar, search dialog row) flips the shared checkboxMap and then calls
 * flushHeadToSelect. That method keeps the avatar strip, selectCount and discussionFriendMap
 * consistent. The send button joins the selected fids in selection order into a comma-separated
 * "uids" result and finishes the activity.
 */
package com.id10000.ui.locus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.locus.LocusFriendAdapter;
import com.id10000.adapter.search.FriendDiscussionSAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.GroupEntity;
import com.id10000.db.sqlvalue.FriendSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.MyLetterListView;
import com.id10000.ui.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Screen for picking friends, with a letter index bar, a strip of selected avatars and an optional
 * search dialog.
 */
public class LocusFriendActivity extends BaseActivity {
	private ListView discussion_list;
	
	private MyLetterListView myLetterListView;
	private LinearLayout discussion_headLy;
	private Button sendBT;
	private TextView dicussion_pinyin_tip;
	/**
	 * After findFriendList, maps each group-header row's position in flist to its first letter;
	 * the letter bar uses it to jump. TreeMap keeps the keys in ascending order.
	 */
	private Map<Integer, String> groupMap = new TreeMap<Integer, String>();
	/**
	 * Checked state per friend fid. The same map is handed to both list adapters, so a toggle made
	 * in either view shows in the other.
	 */
	private Map<String, Boolean> checkboxMap = new HashMap<String, Boolean>();
	private FinalDb db;
	/**
	 * Rows for the main list: a search row at index 0, then letter-header rows interleaved with
	 * friends.
	 */
	private List<FriendEntity> flist;
	public AlertDialog dialog;
	/**
	 * Number of avatars currently shown in the selection strip; it is also the index where the
	 * next avatar is inserted.
	 */
	private int selectCount = 0;
	/**
	 * Selected fid to index of its avatar in discussion_headLy; insertion order is the selection
	 * order, which onClick keeps when building the result.
	 */
	public Map<String, Integer> discussionFriendMap = new LinkedHashMap<String, Integer>();
	/**
	 * Used to turn dp sizes into pixels, e.g. 36 * 2.0 = 72 px for each avatar.
	 */
	public float density;// 像素密度
	private int heightPixels;
	private LocusFriendAdapter controlsFriendAdapter;
	private LinearLayout no_content;
	private int title;
	private String uids;
	private ImageLoader imageLoader = ImageLoader.getInstance();	
	private boolean isAll = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These are set before super.onCreate runs, so they are already in place during the base
		// class's setup.
		activity = this;
		layoutId = R.layout.activity_locus_friend;
		super.onCreate(savedInstanceState);
		// "uids" is a comma-separated fid list that limits the query unless "isAll" is true;
		// "title" falls back to the start-talk string.
		uids = getIntent().getStringExtra("uids");
		title = getIntent().getIntExtra("title", R.string.starttalk);
		isAll = getIntent().getBooleanExtra("isAll", false);
		db = FinalDb.create(this);

		// 获取屏幕物理尺寸
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		heightPixels = dm.heightPixels;
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_default)
		.showImageForEmptyUri(R.drawable.head_default)
		.showImageOnFail(R.drawable.head_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Views must exist before the task starts, because onPostExecute binds the adapter to
		// discussion_list.
		initView();
		new GetDataTask().execute();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.cancel);
		top_content.setText(title);
		
		discussion_list = (ListView) findViewById(R.id.discussion_list);
		myLetterListView = (MyLetterListView) findViewById(R.id.MyLetterListView);
		myLetterListView.getBackground().setAlpha(150);
		discussion_headLy = (LinearLayout) findViewById(R.id.discussion_headLy);
		dicussion_pinyin_tip = (TextView) findViewById(R.id.dicussion_pinyin_tip);
		sendBT = (Button) findViewById(R.id.sendBT);

		no_content = (LinearLayout) findViewById(R.id.no_content);
		
		// Placeholder avatar shown while nothing is selected; flushHeadToSelect removes it on the
		// first selection and rebuilds it when the count drops back to zero.
		ImageView discussion_head = new ImageView(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) (36 * density), (int) (36 * density));
		lp.setMargins((int) (5 * density), (int) (5 * density),
				(int) (5 * density), (int) (5 * density));
		discussion_head.setLayoutParams(lp);
		discussion_head.setImageResource(R.drawable.discussion_head);
		discussion_headLy.addView(discussion_head);
	}

	private void initData() {
		if (db != null) {
			// The search row is inserted only after grouping, so it always sits at index 0, ahead
			// of every header.
			findFriendList();//显示文字需要分组
			
			FriendEntity searchFEntity = new FriendEntity();
			// Id -1 with no fid marks the search row; onPostExecute treats a list of size 1 as "no
			// friends found".
			searchFEntity.setId(-1L);
			flist.add(0, searchFEntity);
		}
	}


	/**
	 * 查询好友
	 */
	private void findFriendList() {
		// When isAll is false, only fids from the uids extra are fetched. Either way, rows are
		// limited to types 1 to 3, deduplicated by uid and fid, and sorted by spelling.
		if(isAll){
			flist = db.findAllByWhere(FriendEntity.class, "uid ='"
					+ StringUtils.getUid() 
					+ "'  and type in ('1','2','3') group by uid,fid order by spelling asc");	
		}else{
			flist = db.findAllByWhere(FriendEntity.class, "uid ='"
					+ StringUtils.getUid() + "' and fid in (" + toSqlInList(uids)
					+ ") and type in ('1','2','3') group by uid,fid order by spelling asc");
		}
		
		groupMap.clear();
		
		int i = 0;
		// Records the index of the first friend for each new initial letter. Friends with an empty
		// fpinyin never start a group.
		for (FriendEntity f :flist) {
			String fpinyin = f.getFpinyin();
			if (StringUtils.isNotEmpty(fpinyin)
					&& !groupMap.containsValue(fpinyin.substring(0, 1))) {
				groupMap.put(i, fpinyin.substring(0, 1));
			}
			i++;
		}

		//设置分组标记
		i=0;
		for (Map.Entry<Integer, String> entry : groupMap.entrySet()) {
			int insertPosition = entry.getKey() + i;
			FriendEntity fEntity = new FriendEntity();
			GroupEntity gEntity = new GroupEntity();
			gEntity.setName(entry.getValue());
			fEntity.setGroupEntity(gEntity);
			flist.add(insertPosition, fEntity);
			i++;
		}
		
		// Rebuilt from the final list so the keys are real header positions, since the keys from
		// the first pass are stale after insertion.
		groupMap.clear();
		int k = 0;
		for (FriendEntity f : flist) {
			if (f.getGroupEntity() != null) {
				groupMap.put(k, f.getGroupEntity().getName());
			} else {
				// Header rows are skipped. Existing entries are kept, so a friend's checked state
				// is never reset here.
				if (!checkboxMap.containsKey(f.getFid())) {
					checkboxMap.put(f.getFid(), false);
				}
			}
			k++;
		}
	}
	
	/**
	 * 将逗号分隔的id转换为SQL字符串列表
	 */
	private static String toSqlInList(String values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (String v : values.split(",")) {
				String s = v.trim();
				if (s.length() >= 2 && s.startsWith("'") && s.endsWith("'")) {
					s = s.substring(1, s.length() - 1).replace("''", "'");
				}
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append("'").append(s.replace("'", "''")).append("'");
			}
		}
		return sb.length() > 0 ? sb.toString() : "null";
	}

	@Override
	protected void leftClick() {
		finish();
	}

	/**
	 * Called only from onPostExecute, because the handlers dereference controlsFriendAdapter,
	 * which is null until then.
	 */
	private void initListener() {
		myLetterListView
				.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s, int actionUp) {
						// 0 shows the tip, 1 hides it; any value other than 1 also updates the tip
						// text and scrolls to the first header whose letter matches.
						if (actionUp == 0) {
							dicussion_pinyin_tip.setVisibility(View.VISIBLE);
						}
						if (actionUp == 1) {
							dicussion_pinyin_tip.setVisibility(View.GONE);
						} else {
							dicussion_pinyin_tip.setText(s);
							for (Map.Entry<Integer, String> entry : groupMap
									.entrySet()) {
								if (entry.getValue().equals(s)) {
									discussion_list.setSelection(entry.getKey());
									break;
								}
							}
						}
					}
				});

		discussion_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				FriendEntity fEntity = (FriendEntity) a
						.getItemAtPosition(position);
				String fid = fEntity.getFid();
				CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);
				// Header and search rows created in this class never get a fid set, so they are
				// ignored. A hidden checkbox also blocks the toggle.
				if (StringUtils.isNotEmpty(fid)
						&& checkbox.getVisibility() == View.VISIBLE) {
					if (controlsFriendAdapter.getCheckboxMap()
							.containsKey(fid)) {
						if (controlsFriendAdapter.getCheckboxMap().get(fid)) {
							controlsFriendAdapter.getCheckboxMap().put(fid,
									false);
						} else {
							controlsFriendAdapter.getCheckboxMap().put(fid,
									true);
						}
						controlsFriendAdapter.notifyDataSetChanged();
						// Must follow the toggle, since flushHeadToSelect reads the new checked
						// value to decide whether to add or remove the avatar.
						flushHeadToSelect(fid);
					}
				}
			}
		});
		sendBT.setOnClickListener(this);
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any exception is only printed, so the list stays as far as it was built when
				// loading failed.
				initData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (flist.size() == 1) {// only the search row: no friends
				no_content.setVisibility(View.VISIBLE);
			}
			controlsFriendAdapter = new LocusFriendAdapter(flist,
					LocusFriendActivity.this, db, options, checkboxMap);
			discussion_list.setAdapter(controlsFriendAdapter);
			initListener();
			super.onPostExecute(result);
		}
	}

	/**
	 * 刷新已选好友头像
	 * 
	 * @param fid
	 */
	private void flushHeadToSelect(final String fid) {
		// The map already holds the new state here: true adds an avatar, false removes one.
		if (controlsFriendAdapter.getCheckboxMap().get(fid)) {
			// On the first selection, the placeholder avatar is cleared and the button gets its
			// active background and white text.
			if (selectCount == 0) {
				discussion_headLy.removeAllViews();
				// 设置完成按钮
				sendBT.setBackgroundResource(R.drawable.sendmsg_btn);
				sendBT.setTextColor(getResources().getColor(R.color.WHITE));
			}
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					(int) (36 * density), (int) (36 * density));

			for (FriendEntity friend : flist) {
				if (fid.equals(friend.getFid())) {
					FrameLayout fl_head = new FrameLayout(this);
					ImageView discussion_head = new ImageView(this);
					ImageView layer_head = new ImageView(this);
					fl_head.addView(discussion_head);
					fl_head.addView(layer_head);
					fl_head.setLayoutParams(lp);

					discussion_head.setLayoutParams(lp);
					layer_head.setLayoutParams(lp);
					discussion_head.setScaleType(ImageView.ScaleType.CENTER_CROP);// 中心对齐
					layer_head.setScaleType(ImageView.ScaleType.CENTER_CROP);// 中心对齐
					discussion_head.setBackgroundResource(0);
					layer_head.setImageResource(R.drawable.layer_head_click);
					StringUtils.getIsNotUrl(friend.getHdurl(),
							friend.getHeader(), discussion_head, options,
							imageLoader);

					// Tapping a selected avatar toggles the same fid, as a list tap would, and
					// refreshes the strip again.
					fl_head.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (StringUtils.isNotEmpty(fid)
									&& controlsFriendAdapter.getCheckboxMap()
											.containsKey(fid)) {
								if (controlsFriendAdapter.getCheckboxMap()
										.get(fid)) {
									controlsFriendAdapter.getCheckboxMap().put(
											fid, false);
								} else {
									controlsFriendAdapter.getCheckboxMap().put(
											fid, true);
								}
								controlsFriendAdapter.notifyDataSetChanged();
								flushHeadToSelect(fid);
							}
						}
					});

					// Appends at the end of the strip and records that index so the avatar can be
					// removed later by position.
					discussion_headLy.addView(fl_head, selectCount);
					discussionFriendMap.put(fid, selectCount);
					selectCount = selectCount + 1;
					
					sendBT.setText(R.string.affirm);
					sendBT.append("(" + selectCount + ")");
					break;
				}
			}
		} else {
			// Walks the selections in order, removes the view at the unselected fid's stored
			// index, and renumbers the rest from 0. For example, a:0, b:1, c:2 with b unselected
			// gives a:0, c:1. Replacing the values of existing keys does not change a
			// LinkedHashMap's structure, so the iteration stays valid.
			selectCount -= 1;
			int i = 0;
			Iterator<Map.Entry<String, Integer>> iterator = discussionFriendMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Integer> entry = iterator.next();
				if (entry.getKey().equals(fid)) {
					discussion_headLy.removeViewAt(entry.getValue());
					iterator.remove();
				} else {
					discussionFriendMap.put(entry.getKey(), i);
					i++;
				}
			}
			// With nothing left selected, the placeholder avatar and the inactive gray button
			// style come back.
			if (selectCount == 0) {
				ImageView discussion_head = new ImageView(activity);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						(int) (36 * density), (int) (36 * density));
				lp2.setMargins((int) (5 * density), (int) (5 * density),
						(int) (5 * density), (int) (5 * density));
				discussion_head.setLayoutParams(lp2);
				discussion_head.setImageResource(R.drawable.discussion_head);
				discussion_headLy.addView(discussion_head);
				sendBT.setBackgroundResource(R.drawable.preview);
				sendBT.setText(R.string.begin);
				sendBT.setTextColor(getResources().getColor(R.color.GRAY));
			} else {
				sendBT.setText(R.string.begin);
				sendBT.append("(" + selectCount + ")");
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sendBT:
			// Does nothing when no friend is selected. Otherwise, it returns the fids joined with
			// commas in selection order, e.g. "f1,f2".
			if(discussionFriendMap.size()>0){
				StringBuffer uidsSB = new StringBuffer();
				int i =0;
				for (Map.Entry<String, Integer> entry : discussionFriendMap.entrySet()) {
					if(i!=0){						
						uidsSB.append(",");//群聊uid
					}
					uidsSB.append(entry.getKey());//群聊uid
					i++;
				}
				
				Intent intent = new Intent();
				intent.putExtra("uids", uidsSB.toString());
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}
	
	@SuppressLint("NewApi") 
	public void createSearchDialog(){
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.activity_friend_search, null);
		final RelativeLayout searchbarHeadLy = (RelativeLayout) view.findViewById(R.id.searchbarHeadLy);
		final EditText dialog_searchbarInput = (EditText) view.findViewById(R.id.searchbarInput);
		final Button dialog_input_del = (Button) view.findViewById(R.id.input_del);
		final ListView dialog_friendlist = (ListView) view.findViewById(R.id.friendlist);
		LinearLayout friendlist_ly = (LinearLayout) view.findViewById(R.id.friendlist_ly);
		
		
		final TextView dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
		dialog_cancel.setText(R.string.finish);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view);
		
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT);
		dialog.getWindow().setGravity(Gravity.TOP);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		final List<FriendEntity> fList = new ArrayList<FriendEntity>();
		final FriendDiscussionSAdapter dialog_adapter = new FriendDiscussionSAdapter(fList,
				"", checkboxMap, "",LocusFriendActivity.this);
		dialog_friendlist.setAdapter(dialog_adapter);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				LocusFriendActivity.this.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				LocusFriendActivity.this.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		
		searchbarHeadLy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int[] l = { 0, 0 };
					dialog_searchbarInput.getLocationInWindow(l);
					// Hides the keyboard when the touch's x (in the header's coordinates) lies
					// left of the input field's window x. Returning false lets the touch carry on
					// to its usual handling.
					if (event.getX() < l[0]) {
						InputMethodManager imm = (InputMethodManager) LocusFriendActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								dialog_searchbarInput.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}
		});
		
		dialog_friendlist.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) LocusFriendActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							dialog_searchbarInput.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		dialog_friendlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View v, int position,
					long id) {
				FriendEntity fEntity = (FriendEntity) p
						.getItemAtPosition(position);
				String fid = fEntity.getFid();
				CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);
				if (StringUtils.isNotEmpty(fid)
						&& checkbox.getVisibility() == View.VISIBLE) {
					// Flips the shared map directly, then refreshes both adapters before updating
					// the avatar strip, so both lists and the strip show the same state.
					if (checkboxMap.containsKey(fid)) {
						if (checkboxMap.get(fid)) {
							checkboxMap.put(fid, false);
						} else {
							checkboxMap.put(fid, true);
						}
						dialog_adapter.notifyDataSetChanged();
						controlsFriendAdapter.notifyDataSetChanged();
						flushHeadToSelect(fid);
					}
				}
			}
		});
		
		dialog_searchbarInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@SuppressLint("NewApi") 
			@Override
			public void afterTextChanged(Editable s) {
				// Single quotes are doubled and % becomes [%] before the text is built into the
				// LIKE pattern '%text%'. Both the pattern's upper- and lower-case forms are passed
				// to the query.
				final String ss = s.toString().replaceAll("'", "''")
						.replaceAll("%", "[%]");

				if (StringUtils.isNotEmpty(ss)) {
					dialog_input_del.setVisibility(View.VISIBLE);
					AsyncTask<Void, Void, Void> mAsyncTask = new AsyncTask<Void, Void, Void>() {
						List<FriendEntity> coList = new ArrayList<FriendEntity>();

						@Override
						protected Void doInBackground(Void... arg0) {
							StringBuffer sb2 = new StringBuffer();
							sb2.append("'%").append(ss).append("%'");
							List<DbModel> ll1 = db
									.findDbModelListBySQL(FriendSql
											.getInstance()
											.searchCo(
													ss,
													sb2.toString()
															.toUpperCase(),
													sb2.toString()
															.toLowerCase(),
													StringUtils.getUid()));
							// 企业
							coList.clear();
							// Copies each result row's columns into a new FriendEntity, since the
							// query returns DbModel rows rather than entities.
							for (int i = 0; i < ll1.size(); i++) {
								DbModel model = ll1.get(i);
								FriendEntity entity = new FriendEntity();
								entity.setId(model.getLong("id"));
								entity.setUid(model.getString("uid"));
								entity.setFid(model.getString("fid"));
								entity.setType(model.getString("type"));
								entity.setDescription(model
										.getString("description"));
								entity.setMarkname(model.getString("markname"));
								entity.setNickname(model.getString("nickname"));
								entity.setHeader(model.getString("header"));
								entity.setHdurl(model.getString("hdurl"));
								entity.setFpinyin(model.getString("fpinyin"));
								entity.setPlatform(model.getString("platform"));
								entity.setIsonline(model.getInt("isonline"));
								entity.setSpelling(model.getString("spelling"));
								coList.add(entity);
							}
							return null;
						}

						protected void onPostExecute(Void result) {
							// Rechecks the live input, because the user may have cleared it while
							// the query ran; in that case the results are dropped and the list is
							// hidden.
							if (StringUtils.isNotEmpty(dialog_searchbarInput
									.getText().toString())) {
								List<FriendEntity> fList = new ArrayList<FriendEntity>();
								dialog_friendlist.setVisibility(View.VISIBLE);
								if (coList == null || (coList != null && coList.size() == 0)) {
								} else if (coList != null && coList.size() > 0) {
									// Matches are placed under a single "企业" header row and marked
									// with type2 "1".
									FriendEntity fEntity = new FriendEntity();
									GroupEntity gentity = new GroupEntity();
									gentity.setName("企业");
									fEntity.setGroupEntity(gentity);
									fList.add(fEntity);
									for (FriendEntity f : coList) {
										f.setType2("1");
										fList.add(f);
									}
								}
								// With no matches, dividers are removed and the adapter is
								// switched to its empty view.
								if (fList.size() < 1) {
									dialog_friendlist.setDividerHeight(0);
									dialog_adapter.isNullView = 1;
								} else {
									dialog_friendlist.setDividerHeight(1);
								}
								dialog_adapter.setList(fList);
								dialog_adapter
										.setSearchString(ss);
								dialog_adapter
										.notifyDataSetChanged();
							} else {
								dialog_input_del.setVisibility(View.INVISIBLE);
								dialog_friendlist.setVisibility(View.GONE);
							}
						}
					};
					// From Honeycomb on, the search runs on the application's shared executor;
					// older versions use AsyncTask's default execute.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						mAsyncTask.executeOnExecutor(
								PhoneApplication.executorMian, (Void[]) null);
					} else {
						mAsyncTask.execute((Void[]) null);
					}
					
				} else {
					dialog_input_del.setVisibility(View.INVISIBLE);
					dialog_friendlist.setVisibility(View.GONE);
				}
			}
		});
		// 删除输入内容

		dialog_input_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog_searchbarInput.setText("");
			}
		});
		
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LocusFriendActivity.this.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				dialog.dismiss();
			}
		});

		// Touching the list container closes the dialog, after the activity's keyboard mode is set
		// to hidden.
		friendlist_ly.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				LocusFriendActivity.this.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				dialog.dismiss();
				return false;
			}
		});
	}
}
