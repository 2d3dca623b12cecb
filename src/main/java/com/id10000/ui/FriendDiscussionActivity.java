/*
 * Shows the current user's friends from the local database as a lettered, checkable list so they
 * can start a discussion group or add people to an existing one. onCreate reads the intent extras
 * and builds the views, then GetDataTask loads the user, the friend rows and the letter header
 * rows off the UI thread, and only afterwards creates the adapter and listeners. Ticking a friend
 * in the main list, in the search dialog or on an avatar flips that fid in a check map and calls
 * flushHeadToSelect. flushHeadToSelect keeps selectCount, discussionFriendMap and the avatar strip
 * in step. The send button turns the selection into a topic and uid lists and confirms through
 * setDiscussion, which picks the network call from did, addId and imagePath.
 */
package com.id10000.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.DiscussionAdapter;
import com.id10000.adapter.search.FriendDiscussionSAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.GroupEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.sqlvalue.FriendSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.MyLetterListView;
import com.id10000.http.DiscussionHttp;
import com.id10000.http.PhotoHttp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * 选择好友发起或加入讨论组
 * 
 */
public class FriendDiscussionActivity extends BaseActivity {
	/**
	 * Created only in GetDataTask.onPostExecute, and every listener that uses it is installed
	 * after that point.
	 */
	private DiscussionAdapter discussionAdapter;
	private ListView discussion_list;
	private MyLetterListView myLetterListView;
	private LinearLayout discussion_headLy;
	private TextView dicussion_pinyin_tip;
	private Button sendBT;
	private LinearLayout no_content;
	/**
	 * Intent extras: a non-empty did adds members to an existing group, addId/addName are appended
	 * to a new group, imagePath sends the create request through the photo upload, and a non-empty
	 * topic replaces the built topic.
	 */
	private String did,uids,addId,addName,topic,imagePath;
	private boolean isNewAdd;
	/**
	 * String resource ids for the title bar, defaulting to starttalk and tab_msg.
	 */
	private int title,leftText;
	/**
	 * Rows for the main list: a search placeholder at index 0 (id -1), letter header rows carrying
	 * a GroupEntity, and friend rows.
	 */
	private List<FriendEntity> flist;
	private FinalDb db;
	private UserEntity userEntity;
	/**
	 * Maps a list position to its letter header; the TreeMap keeps positions ascending for the
	 * letter bar lookup.
	 */
	private Map<Integer, String> groupMap = new TreeMap<Integer, String>();// 排序后的KEY，值
	/**
	 * fid to ticked state, seeded false for each friend in findFriendList and handed to both list
	 * adapters.
	 */
	private Map<String, Boolean> checkboxMap = new HashMap<String, Boolean>();
	public float density;
	/**
	 * selectCount equals the number of avatars currently in discussion_headLy and drives the "(n)"
	 * on the button.
	 */
	private int selectCount = 0,heightPixels;
	/**
	 * fid to that friend's child index in discussion_headLy; insertion order is selection order,
	 * which onClick follows when building the topic.
	 */
	public Map<String,Integer> discussionFriendMap = new LinkedHashMap<String,Integer>();
	public AlertDialog dialog;
	/**
	 * Blocks a second send click while the current one is still building its request.
	 */
	private boolean hasClick = false;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * Current user's mark name from their own friend row; when non-empty it heads the topic
	 * instead of the nickname.
	 */
	private String markname = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_friend_discussion;
		super.onCreate(savedInstanceState);
		did=getIntent().getStringExtra("did");
		uids=getIntent().getStringExtra("uids");
		addId=getIntent().getStringExtra("addId");
		addName=getIntent().getStringExtra("addName");
		// Both extras are resource ids, so they are read as ints with fallbacks.
		title = getIntent().getIntExtra("title", R.string.starttalk);
		leftText=getIntent().getIntExtra("leftText", R.string.tab_msg);
		isNewAdd = getIntent().getBooleanExtra("isNewAdd", false);
		topic=getIntent().getStringExtra("topic");
		imagePath=getIntent().getStringExtra("imagePath");
		db = FinalDb.create( this);
		// density converts the dp sizes used below into pixels, e.g. density 2.0 gives a 72px
		// avatar with 10px margins.
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		density=dm.density;
		heightPixels=dm.heightPixels;
		//imageOptions
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_default)
				.showImageForEmptyUri(R.drawable.head_default)
				.showImageOnFail(R.drawable.head_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Views must exist before GetDataTask's onPostExecute attaches the adapter to
		// discussion_list.
		initView();
		new GetDataTask().execute();
	}
	
	
	/**
	 * 初始化控件和默认显示
	 */
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.cancel);
		top_content.setText(title);
		discussion_list = (ListView) findViewById(R.id.discussion_list);
		myLetterListView=(MyLetterListView) findViewById(R.id.MyLetterListView);
		// Alpha 150 of 255 makes the letter bar background partly see-through.
		myLetterListView.getBackground().setAlpha(150);
		discussion_headLy = (LinearLayout) findViewById(R.id.discussion_headLy);
		dicussion_pinyin_tip=(TextView) findViewById(R.id.dicussion_pinyin_tip);
		sendBT = (Button) findViewById(R.id.sendBT);
		no_content = (LinearLayout) findViewById(R.id.no_content);
		// Placeholder avatar shown while nothing is selected; flushHeadToSelect removes it on the
		// first selection and rebuilds an identical one when the count returns to zero.
		ImageView discussion_head = new ImageView(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(36*density),(int)(36*density));
		lp.setMargins((int)(5*density),(int)(5*density),(int)(5*density),(int)(5*density));
		discussion_head.setLayoutParams(lp);
		discussion_head.setImageResource(R.drawable.discussion_head);
		discussion_headLy.addView(discussion_head);
	}

	/**
	 * Runs on GetDataTask's background thread; it must leave flist non-null with the search row
	 * first.
	 */
	private void initData() {
		if (db != null) {
			// The first matching user row becomes userEntity; if none matches, userEntity stays
			// null.
			List<UserEntity> userl = db.findAllByWhere(UserEntity.class,
					"uid = '" + StringUtils.getUid()
							+ "'");
			if (userl != null && userl.size() > 0) {
				userEntity = userl.get(0);
			}
			// The user's own entry in the friend table (fid equals uid, types also including '5')
			// is read only for its mark name.
			List<FriendEntity> fflist = db.findAllByWhere(FriendEntity.class, "uid = '" + StringUtils.getUid()+ "' and fid='"+StringUtils.getUid()+"' and type in ('1','2','3','5')");
			if(fflist!=null&&fflist.size()>0){
	   			FriendEntity f = fflist.get(0);
	   			markname = f.getMarkname();
	   		}
			/**查询所有自己的好友，多方聊天选人*/
			findFriendList();
			// Placeholder row with id -1 inserted at index 0; GetDataTask treats a list of size 1
			// as having no friends.
			FriendEntity searchFEntity = new FriendEntity();
			searchFEntity.setId((long)-1);
			flist.add(0,searchFEntity);
		}
	}

	private void initListener() {
		myLetterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(final String s,int action) {
				// DOWN shows the letter tip, any action other than UP updates it and jumps the
				// list, and UP hides it.
				if(action == MotionEvent.ACTION_DOWN){
					dicussion_pinyin_tip.setVisibility(View.VISIBLE);
				}
				if (action != MotionEvent.ACTION_UP) {
					dicussion_pinyin_tip.setText(s);
					// Each letter is stored at most once, so the first match is the header
					// position to scroll to.
					for (Entry<Integer, String> entry : groupMap.entrySet()) {
						if(entry.getValue().equals(s)){
							discussion_list.setSelection(entry.getKey());
							break;
						}
					}
				}else{
					dicussion_pinyin_tip.setVisibility(View.GONE);
				}
			}
		});
		discussion_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header and search rows are built without a fid, so the isNotEmpty check skips
				// them; rows whose checkbox is not visible are ignored too.
				FriendEntity fEntity = (FriendEntity) parent.getItemAtPosition(position);
				String fid = fEntity.getFid();
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
				if(StringUtils.isNotEmpty(fid)&&checkbox.getVisibility()==View.VISIBLE&&discussionAdapter.getCheckboxMap().containsKey(fid)){
					if(discussionAdapter.getCheckboxMap().get(fid)){
						discussionAdapter.getCheckboxMap().put(fid, false);
					}else{
						discussionAdapter.getCheckboxMap().put(fid, true);
					}
					// Redraw first, then flushHeadToSelect reads the new state to add or remove
					// the avatar.
					discussionAdapter.notifyDataSetChanged();
					flushHeadToSelect(fid);
				}
			}
		});
		sendBT.setOnClickListener(this);
	}
	private void findFriendList() {
		// Friends of the current user other than themselves, types 1–3, with duplicate uid/fid
		// rows grouped away and sorted by spelling.
		flist = db.findAllByWhere(FriendEntity.class, "uid ='"+ StringUtils.getUid()
				+ "' and fid !='"+StringUtils.getUid()+"' and type in ('1','2','3') group by uid,fid " 
				+ "order by spelling asc");
		groupMap.clear();
			// First pass records, for each new initial, the index of the first friend carrying it:
			// the first char of fpinyin, or else the whole getSpells result of the username.
			int i=0;
			for (FriendEntity f : flist) {
				String fpinyin = f.getFpinyin();
				if (StringUtils.isNotEmpty(fpinyin)) {
					if(!groupMap.containsValue(fpinyin.substring(0, 1))){
						groupMap.put(i, fpinyin.substring(0, 1));
					}
				} else {
					fpinyin = StringUtils.getSpells(StringUtils.getUsername(f));
					if (StringUtils.isNotEmpty(fpinyin)) {
						if(!groupMap.containsValue(fpinyin)){
							groupMap.put(i, fpinyin);
						}
					}
				}
				i++;
			}
			// Each inserted header shifts later positions by one, hence key+j; groups at 0 ('A')
			// and 3 ('B') give headers at 0 and 4: [A, f0, f1, f2, B, f3…].
			int j=0;
			for (Entry<Integer, String> entry : groupMap.entrySet()) {
				Integer key = entry.getKey();
				int insertPosition = key+j;
				FriendEntity fEntity = new FriendEntity();
				GroupEntity gEntity = new GroupEntity();
				gEntity.setName(entry.getValue());
				fEntity.setGroupEntity(gEntity);
				flist.add(insertPosition,fEntity);
				j++;
			}
			// Rebuilt with the final header positions, counted before initData puts the search row
			// at index 0.
			groupMap.clear();
			int k=0;
			for (FriendEntity f : flist) {
				if(f.getGroupEntity()!=null){
					groupMap.put(k, f.getGroupEntity().getName());
				}else{
					// Only a missing fid is seeded, so a state already in the map is never reset
					// here.
					if(!checkboxMap.containsKey(f.getFid())){
						checkboxMap.put(f.getFid(), false);
					}
				}
				k++;
			}
	}
	
	/**
	 * Called after a fid's state has been flipped; true appends that friend's avatar, and false
	 * removes it and renumbers the rest.
	 */
	private void flushHeadToSelect(final String fid){
		if(discussionAdapter.getCheckboxMap().get(fid)){//选择为true
			// First selection swaps the placeholder out and switches the button to its active
			// look.
			if(selectCount==0){
				discussion_headLy.removeAllViews();
				sendBT.setBackgroundResource(R.drawable.sendmsg_btn);
				sendBT.setTextColor(getResources().getColor(R.color.WHITE));
			}
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)(36*density),(int)(36*density));
			FriendEntity friend = null;
			// If the fid is not in flist, the method returns before touching selectCount or the
			// map.
			for (FriendEntity f:flist) {
				if(fid.equals(f.getFid())){
					friend=f;
					break;
				}
			}
			if(friend==null){
				return;
			}
			// The avatar and a layer_head_click overlay are stacked in one FrameLayout.
			FrameLayout fl_head = new FrameLayout(this);
			ImageView discussion_head = new ImageView(this);
			ImageView layer_head = new ImageView(this);
			fl_head.addView(discussion_head);
			fl_head.addView(layer_head);
			fl_head.setLayoutParams(lp);
			discussion_head.setLayoutParams(lp);
			layer_head.setLayoutParams(lp);
			discussion_head.setScaleType(ScaleType.CENTER_CROP);
			layer_head.setScaleType(ScaleType.CENTER_CROP);
			discussion_head.setBackgroundResource(0);
			layer_head.setImageResource(R.drawable.layer_head_click);
			StringUtils.getIsNotUrl(friend.getHdurl(),friend.getHeader(), discussion_head, options, imageLoader);
			// Tapping an avatar flips the same fid through the same path as a list tap, which
			// normally deselects it and removes this view.
			fl_head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(StringUtils.isNotEmpty(fid)&&discussionAdapter.getCheckboxMap().containsKey(fid)){
						if(discussionAdapter.getCheckboxMap().get(fid)){
							discussionAdapter.getCheckboxMap().put(fid, false);
						}else{
							discussionAdapter.getCheckboxMap().put(fid, true);
						}
						discussionAdapter.notifyDataSetChanged();
						flushHeadToSelect(fid);
					}
				}
			});
			// Appended at index selectCount, the end of the strip; that index is what the removal
			// branch uses later.
			discussion_headLy.addView(fl_head,selectCount);
			discussionFriendMap.put(fid, selectCount);
			selectCount++;
			// Resetting the text, then appending, gives labels like "begin(3)".
			sendBT.setText(R.string.begin);
			sendBT.append("("+selectCount+")");
		}else{
			
			// Walks the map in selection order, removes the view at the fid's stored index, and
			// renumbers the others 0..n-1. Example: a, b, c at 0, 1, 2; deselecting b removes
			// child 1, so a→0 and c→1. Putting to an existing key only changes its value, so the
			// iterator stays valid.
			selectCount--;
			int j = 0;
			for (Iterator<Entry<String, Integer>> it = discussionFriendMap.entrySet().iterator(); it.hasNext();) {
				Entry<String, Integer> entry =  it.next();
				if(entry.getKey().equals(fid)){
					discussion_headLy.removeViewAt(entry.getValue());
					it.remove();
				}else{
					discussionFriendMap.put(entry.getKey(), j);
					j++;
				}
			}
			// Back to zero restores the placeholder and the gray, inactive button.
			if(selectCount==0){
				ImageView discussion_head = new ImageView(activity);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(36*density),(int)(36*density));
				lp.setMargins((int)(5*density),(int)(5*density),(int)(5*density),(int)(5*density));
				discussion_head.setLayoutParams(lp);
				discussion_head.setImageResource(R.drawable.discussion_head);
				discussion_headLy.addView(discussion_head);
				sendBT.setBackgroundResource(R.drawable.preview);
				sendBT.setText(R.string.begin);
				sendBT.setTextColor(getResources().getColor(R.color.GRAY));
			}else{
				sendBT.setText(R.string.begin);
				sendBT.append("("+selectCount+")");
			}
		}
	}
	
	
	/**
	 * 功能：根据已选好友拼出群组主题和成员，并弹出确认框
	 * @param v 视图
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sendBT:
			// hasClick is cleared at the end even if an exception was caught.
			if(!hasClick){
				try {
					if(selectCount>0){
						hasClick = true;
						// topicSB holds the user's name plus up to three names joined by "、", with
						// "..." once a fourth exists. uidsSB holds the user's uid first, then the
						// selected uids. uidsSB2 holds the selected uids only. Example with A–D
						// selected: "Me、A、B、C...", "me,a,b,c,d", "a,b,c,d".
						StringBuffer topicSB = new StringBuffer();
						StringBuffer uidsSB = new StringBuffer();
						StringBuffer uidsSB2 = new StringBuffer();
						int hasCount=0;
						String name = "";
						if(StringUtils.isNotEmpty(markname)){
							topicSB.append(markname);
						}else{
							topicSB.append(userEntity.getNickname());
						}
						uidsSB.append(userEntity.getUid());
						for (Iterator<Entry<String, Integer>> it=discussionFriendMap.entrySet().iterator(); it.hasNext();){
						    Entry<String, Integer> entry = it.next();
						    // Looked up by fid alone, taking the first row; a fid with no row adds
						    // nothing but still counts toward hasCount. This local flist hides the
						    // field.
						    List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "fid='"+ entry.getKey() + "'");
						    if (flist != null && flist.size() > 0){
						   		FriendEntity f = flist.get(0);
						   		if(hasCount<3){
							   		if(StringUtils.isNotEmpty(f.getMarkname())){
										topicSB.append("、");
										topicSB.append(f.getMarkname());
										// name keeps the last of the first three names and is used
										// in the confirm message.
										name = f.getMarkname();
									}else if(StringUtils.isNotEmpty(f.getNickname())){
										topicSB.append("、");
										topicSB.append(f.getNickname());
										name = f.getNickname();
									}else{
										topicSB.append("、");
										topicSB.append(f.getFid());
										name = f.getFid();
									}
						   		}
						   		if(hasCount==3){
						   			topicSB.append("...");
						   		}
						   		if(!userEntity.getUid().equals(entry.getKey())){
						   			uidsSB.append(",");
						   			uidsSB.append(entry.getKey());
						   			
						   			// Wrapping both sides in commas makes "12" not match inside
						   			// "112".
						   			if((","+uidsSB2+",").indexOf(","+entry.getKey()+",")==-1){
						   				if(hasCount!=0){
						   					uidsSB2.append(",");
						   				}
						   				uidsSB2.append(entry.getKey());
						   			}
						   		}
						   	}
						   	hasCount++;
						}
						// A topic passed in the intent replaces the one built from names.
						if(StringUtils.isNotEmpty(topic)){
							setDiscussion(name,hasCount,uidsSB2.toString(), topic,uidsSB.toString());
						}else{
							setDiscussion(name,hasCount,uidsSB2.toString(), topicSB.toString(),uidsSB.toString());
						}
					}
			   } catch (Exception e) {
				   e.printStackTrace();
			   }
			   hasClick = false;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 弹出加入群组的确认框
	 * @param name 最后一个被邀请人的名称
	 * @param count 被邀请人数
	 * @param uidsSB2 要加入已有群组的用户
	 * @param topicSB 群组主题
	 * @param uidsSB 新建群组的全部成员，包括自己
	 */
	public void setDiscussion(String name,int count,final String uidsSB2,final String topicSB,final String uidsSB) {
		AlertDialog.Builder builder = new Builder(activity);
		dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm,null);
		Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
		Button sureBT = (Button) view.findViewById(R.id.sureBT);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView message = (TextView) view.findViewById(R.id.message);
		title.setVisibility(View.VISIBLE);
		if(StringUtils.isNotEmpty(did)){
			title.setText(R.string.adddiscussionuser);
		}else{
			title.setText(R.string.adddiscussionuser);
		}
		// hasCount is the count, so more than one selection uses the "name等N人" wording.
		if(count>1){
			message.setText("确定邀请"+name+"等"+count+"人加入群组?");
		}else{
			message.setText("确定邀请"+name+"加入群组?");
		}
		// did → add uidsSB2 to that group; addId → create with addName and addId appended;
		// imagePath → create through the photo upload; otherwise plain create.
		sureBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(StringUtils.isNotEmpty(did)){
					DiscussionHttp.getInstance().addDiscussionUsers(did, userEntity.getUid(),uidsSB2, activity, db);
				}else if(StringUtils.isNotEmpty(addId)){
					DiscussionHttp.getInstance().setDiscussion(null, userEntity.getUid(), topicSB+","+addName,uidsSB+","+addId,null,null, FriendDiscussionActivity.this, db);
				}else if(StringUtils.isNotEmpty(imagePath)){
					PhotoHttp.getInstance().uploadDiscPhoto2(null,userEntity.getUid(),topicSB,uidsSB,null,imagePath,FriendDiscussionActivity.this, db);
				}else{
					DiscussionHttp.getInstance().setDiscussion(null, userEntity.getUid(), topicSB,uidsSB,null,null, FriendDiscussionActivity.this, db);
				}
			}
		});
		cancelBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		// The custom view is set after show(), and the window gravity and width after that.
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}
	
	
	@SuppressLint("NewApi")
 	public void createSearchDialog() {
		// Full-screen, top-aligned search; ticks write checkboxMap directly and refresh both the
		// main list and the avatar strip.
		final Dialog dialog = new Dialog(this,R.style.MyDialog);
 		View view =LayoutInflater.from(this).inflate(R.layout.activity_friend_search, null);
 		RelativeLayout searchbarHeadLy = (RelativeLayout)view.findViewById(R.id.searchbarHeadLy);
 		final EditText dialog_searchbarInput = (EditText) view.findViewById(R.id.searchbarInput);
 		final  Button dialog_input_del = (Button) view.findViewById(R.id.input_del);
 		final ListView dialog_friendlist = (ListView)view.findViewById(R.id.friendlist);
 		final LinearLayout friendlist_ly = (LinearLayout) view.findViewById(R.id.friendlist_ly);
 		TextView dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
 		dialog_cancel.setText(R.string.finish);
 		dialog.setCanceledOnTouchOutside(true);  
 		dialog.setCancelable(true); 
 		dialog.show();
 		dialog.setContentView(view);     
 		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
 		dialog.getWindow().setGravity(Gravity.TOP);
 		// Keyboard forced visible while open; dismiss and cancel set the activity window back to
 		// always hidden.
 		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
 		List<FriendEntity> fList = new ArrayList<FriendEntity>();
		// Starts with an empty list and "" as the search string until the user types.
		final FriendDiscussionSAdapter dialog_adapter = new FriendDiscussionSAdapter(fList,"",checkboxMap,uids,this);
 		dialog_friendlist.setAdapter(dialog_adapter);
 		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
 			public void onDismiss(DialogInterface dialog) {
 				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
 			}
 		});
 		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
 			public void onCancel(DialogInterface dialog) {
 				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
 			}
 		});
 		searchbarHeadLy.setOnTouchListener(new OnTouchListener() {
			@Override
 			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int[] l={0,0};
					dialog_searchbarInput.getLocationInWindow(l);
					// Compares the touch x with the input's left edge in window coordinates;
					// touches further left hide the keyboard.
					if(event.getX()<l[0]){
						((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(dialog_searchbarInput.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
					}
				}
 				return false;
 			}
 		});
 		dialog_friendlist.setOnTouchListener(new OnTouchListener() {
 			@Override
 			public boolean onTouch(View v, MotionEvent event) {
 				if (event.getAction() == MotionEvent.ACTION_DOWN) {
 					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(dialog_searchbarInput.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
 				}
 				return false;
 			}
 		});
 		dialog_friendlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FriendEntity fEntity = (FriendEntity) parent.getItemAtPosition(position);
				String fid = fEntity.getFid();
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
				// Same toggle as the main list, but on checkboxMap itself, followed by a redraw of
				// both adapters.
				if(StringUtils.isNotEmpty(fid)&&checkbox.getVisibility()==View.VISIBLE&&checkboxMap.containsKey(fid)){
					if(checkboxMap.get(fid)){
						checkboxMap.put(fid, false);
					}else{
						checkboxMap.put(fid, true);
					}
					dialog_adapter.notifyDataSetChanged();
					discussionAdapter.notifyDataSetChanged();
					flushHeadToSelect(fid);
				}
			}
 		});
 		dialog_searchbarInput.addTextChangedListener(new TextWatcher() {
 			@Override
 			public void onTextChanged(CharSequence s, int start, int before, int count) {}
 			@Override
 			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
 			@Override
 			public void afterTextChanged(Editable s) {
 				// Single quotes are doubled and % is wrapped in brackets before the text goes into
 				// FriendSql's queries, e.g. o'k becomes o''k.
 				final String ss = s.toString().replaceAll("'", "''").replaceAll("%", "[%]");
 				if(StringUtils.isNotEmpty(ss)){
 					dialog_input_del.setVisibility(View.VISIBLE);
 					// A new task runs on each text change, querying company and personal matches
 					// in the background.
 					AsyncTask<Void,  Void,  Void> mAsyncTask = new AsyncTask<Void,  Void,  Void>() {
 						List<FriendEntity> coList=new ArrayList<FriendEntity>();
 						List<FriendEntity> frList=new ArrayList<FriendEntity>();
 						@Override
 						protected Void doInBackground(Void... params) {
 							StringBuffer sb2 = new StringBuffer();
 			 				// The pattern '%text%' is passed in both upper- and lower-case forms.
 			 				sb2.append("'%").append(ss).append("%'");
 							List<DbModel> ll1 = db.findDbModelListBySQL(FriendSql.getInstance().searchCo(ss,sb2.toString().toUpperCase(),sb2.toString().toLowerCase(),StringUtils.getUid()));
 			 				List<DbModel> ll2 = db.findDbModelListBySQL(FriendSql.getInstance().searchFr(ss,sb2.toString().toUpperCase(),sb2.toString().toLowerCase(),StringUtils.getUid()));
 			 				coList.clear();
 			 				frList.clear();
 			 				// Copies each DbModel column into a FriendEntity; the second loop does
 			 				// the same for personal results.
 			 				for (int i = 0; i <ll1.size(); i++) {
 								DbModel model = ll1.get(i);
 								FriendEntity entity = new FriendEntity();
 								entity.setId(model.getLong("id"));
 								entity.setUid(model.getString("uid"));
 								entity.setFid(model.getString("fid"));
 								entity.setType(model.getString("type"));
 								entity.setDescription(model.getString("description"));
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
 							for (int i = 0; i <ll2.size(); i++) {
 								DbModel model = ll2.get(i);
 								FriendEntity entity = new FriendEntity();
 								entity.setId(model.getLong("id"));
 								entity.setUid(model.getString("uid"));
 								entity.setFid(model.getString("fid"));
 								entity.setType(model.getString("type"));
 								entity.setDescription(model.getString("description"));
 								entity.setMarkname(model.getString("markname"));
 								entity.setNickname(model.getString("nickname"));
 								entity.setHeader(model.getString("header"));
 								entity.setHdurl(model.getString("hdurl"));
 								entity.setFpinyin(model.getString("fpinyin"));
 								entity.setPlatform(model.getString("platform"));
 								entity.setIsonline(model.getInt("isonline"));
 								entity.setSpelling(model.getString("spelling"));
 								frList.add(entity);
 							}
 							return null;
 						}
 						@Override
 						protected void onPostExecute(Void result) {
 							// Re-checks the live text, since it may have been cleared while the
 							// query ran.
 							if(StringUtils.isNotEmpty(dialog_searchbarInput.getText().toString())) {
 								List<FriendEntity> fList = new ArrayList<FriendEntity>();
 								dialog_friendlist.setVisibility(View.VISIBLE);
 								// Builds a "企业" header with company rows tagged type2 "1", then a
 								// "个人" header with personal rows tagged type2 "2", skipping empty
 								// parts.
 								if ((coList != null && coList.size() != 0) || (frList != null && frList.size() != 0)) {
 									if (coList != null && coList.size() > 0) {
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
 									if (frList != null && frList.size() > 0) {
 										FriendEntity fEntity = new FriendEntity();
 										GroupEntity gentity = new GroupEntity();
 										gentity.setName("个人");
 										fEntity.setGroupEntity(gentity);
 										fList.add(fEntity);
 										for (FriendEntity f : frList) {
 											f.setType2("2");
 											fList.add(f);
 										}
 									}
 								}
 								// With no results, dividers are dropped and the adapter's
 								// isNullView flag is set to 1.
 								if (fList.size() < 1) {
 									dialog_friendlist.setDividerHeight(0);
 									dialog_adapter.isNullView=1;
 								} else {
 									dialog_friendlist.setDividerHeight(1);
 								}
 								dialog_adapter.setList(fList);
 								dialog_adapter.setSearchString(ss);
 								dialog_adapter.notifyDataSetChanged();
 							}else{
 								dialog_input_del.setVisibility(View.INVISIBLE);
 	 							dialog_friendlist.setVisibility(View.GONE);
 							}
 						}
 					};
 					// HONEYCOMB and later run on the app's shared executor; older versions use
 					// execute().
 					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
 						mAsyncTask.executeOnExecutor(PhoneApplication.executorMian); 
 					}else {
 						mAsyncTask.execute();
 					}
 				}else{
 					dialog_input_del.setVisibility(View.INVISIBLE);
 					dialog_friendlist.setVisibility(View.GONE);
 				}
 			}
 		});
 		dialog_input_del.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				// Clearing the text fires afterTextChanged with an empty string, which hides the
 				// list and this button.
 				dialog_searchbarInput.setText("");
 			}
 		});
 		dialog_cancel.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 关闭，第一次打开时不自动弹出软键盘
 				dialog.dismiss();
 			}
 		});
 		// Touching friendlist_ly closes the dialog; returning false lets the touch keep
 		// propagating.
 		friendlist_ly.setOnTouchListener(new OnTouchListener() {
 			@Override
 			public boolean onTouch(View v, MotionEvent event) {
 				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 关闭，第一次打开时不自动弹出软键盘
 				dialog.dismiss();
 				return false;
 			}
 		});
 	}
	
	/**
	 * 功能：后台加载好友数据，完成后初始化列表和监听
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Exceptions from initData are printed and swallowed, so onPostExecute still runs.
			try {
				initData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(flist.size()==1){// only the search row: no friends
				no_content.setVisibility(View.VISIBLE);
			}
			// Built on the UI thread with the shared checkboxMap; initListener follows because its
			// handlers need discussionAdapter.
			discussionAdapter = new DiscussionAdapter(flist, FriendDiscussionActivity.this, db, options, checkboxMap,uids);
			discussion_list.setAdapter(discussionAdapter);
			initListener();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 功能：左上角按钮，关闭页面
	 */
	@Override
	protected void leftClick(){
		// The top-left button, labelled "cancel" in initView, closes the screen without sending
		// anything.
		finish();
	}

}
