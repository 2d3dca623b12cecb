/*
 * Shows the members of one discussion group, loaded from the local FinalDb store by the "did"
 * extra, with a letter side bar for jumping and a translucent search overlay. onCreate runs init,
 * initView, initDate and initListener in that order; each step needs the state the earlier ones
 * set: intent extras, then views, then list and adapter. Users whose roleid is "1" or "2" get a
 * manage button and a per-member action menu; other users open a chat or a profile instead.
 * DiscussionHttp does the server calls, and updateListView and updateDiscussionIsStop refresh the
 * in-memory list afterwards.
 */
package com.id10000.ui.discussion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.discussion.DiscPeopleAdapter;
import com.id10000.db.entity.DiscussionUserEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.CharacterParser;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.sortview.SideBar;
import com.id10000.http.DiscussionHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.EditDiscussionTopicActivity;
import com.id10000.ui.MyinfoActivity;
import com.id10000.ui.SendMsgActivity;

import java.util.List;

public class DiscPeopleActivity extends BaseActivity{
	/**
	 * The side bar writes the touched letter into tv_dialog, which initView hands to it.
	 */
	private SideBar sideBar;
	private TextView tv_dialog;
	private ListView lv_list;
	private FinalDb db;
	private String did,uid,roleid;
	/**
	 * Admin rows first, then regular members, in the order built by initDate and updateListView;
	 * list positions match adapter positions.
	 */
	List<DiscussionUserEntity> list;
	private EditText et_search;
	private Button bt_clear;
	private ListView lv_find;
	/**
	 * Search results; only cleared here, in colse and in onDestroy.
	 */
	List<DiscussionUserEntity> list2;
	private DiscPeopleAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * True while the list is in multi-select mode for removing members; rightClick and colse
	 * toggle it.
	 */
	private boolean showCheckBox = false;
	private LinearLayout ll_list2;
	/**
	 * Holds the removal confirmation from exitDiscussion; createMenuView uses its own local dialog
	 * instead.
	 */
	public AlertDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		BACK_STATE = true;
		activity = this;
		layoutId = R.layout.activity_disc_people;
		super.onCreate(savedInstanceState);
		// The order matters: initView reads roleid set by init, initDate needs the views and db,
		// and initListener reads list and adapter.
		init();
		initView();
		initDate();
		initListener();
	}

	private void init(){
		db = FinalDb.create(this);
		// The three extras may be absent; a null roleid means no manage button and no menu.
		did = getIntent().getStringExtra("did");
		uid = getIntent().getStringExtra("uid");
		roleid = getIntent().getStringExtra("roleid");
		characterParser = new CharacterParser();
	}

	private void initView(){
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.discussion_member);
		lv_list = (ListView) findViewById(R.id.lv_list);
		if(StringUtils.isNotEmpty(roleid)){
			// Only roles "1" and "2" get the manage button; rightClick then drives the delete
			// mode.
			if(roleid.equals("1")||roleid.equals("2")){
				top_rightLy.setVisibility(View.VISIBLE);
				top_rightButton.setVisibility(View.GONE);
				top_rightText.setText(R.string.manage);
			}
		}
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		tv_dialog = (TextView) findViewById(R.id.tv_dialog);
		sideBar.setTextView(tv_dialog);
		et_search = (EditText) findViewById(R.id.et_search);
		bt_clear = (Button) findViewById(R.id.bt_clear);
		lv_find = (ListView) findViewById(R.id.lv_find);
		ll_list2 = (LinearLayout) findViewById(R.id.ll_list2);
		//背景半透明
		ll_list2.getBackground().setAlpha(120);
	}

	private void initDate(){
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {			
			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched label is used. -1 means no row in that
				// section, so the list does not move.
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					lv_list.setSelection(position);
				}
			}
		});
		// Regular members (roleid '0') sorted by spelling and then nickname.
		list = db.findAllByWhere(DiscussionUserEntity.class, "did="+sqlLiteral(did)+" and roleid='0' order by spelling,nickname asc");
		List<DiscussionUserEntity> mylist = db.findAllByWhere(DiscussionUserEntity.class, "did="+sqlLiteral(did)+" and roleid !='0'  order by roleid asc");
		// Each admin is put at index 0 in turn, which reverses mylist's order. Example: mylist
		// [A(role 1), B(role 2)] gives [B, A, regulars...]. Each admin's spelling is also set to
		// the same fixed label, in memory only.
		for (DiscussionUserEntity entity : mylist) {
			entity.setSpelling("管理员");
			list.add(0, entity);
		}

		adapter = new DiscPeopleAdapter(activity, list, options, false, null,uid, roleid);
		lv_list.setAdapter(adapter);

		et_search.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still handle the touch (focus, cursor) after
				// the overlay is shown.
				ll_list2.setVisibility(View.VISIBLE);
				return false;
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@SuppressLint("NewApi")
			@Override
			public void afterTextChanged(Editable s) {
				ll_list2.setVisibility(View.VISIBLE);
				// Single quotes are doubled and each % becomes [%]. Escaping never empties a
				// non-empty string, so the check below gives the same result as it would for the
				// raw text.
				String ss = s.toString().replaceAll("'","''").replaceAll("%", "[%]");
				if(StringUtils.isNotEmpty(ss)){
					bt_clear.setVisibility(View.VISIBLE);
					AsyncTask<Void, Void, Void> mAsyncTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
						}
					};
					// On Honeycomb and later the task runs on the app's shared executor; older
					// platforms use the default execute().
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						mAsyncTask.executeOnExecutor(PhoneApplication.executorMian);
					}else {
						mAsyncTask.execute();
					}
				}else{
					bt_clear.setVisibility(View.GONE);
				}
			}
		});

		bt_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which hides the clear button again.
				et_search.setText("");
			}
		});
		ll_list2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the overlay outside the results closes search and the keyboard.
				ll_list2.setVisibility(View.GONE);
				StringUtils.hideSystemKeyBoard(activity);
			}
		});
	}

	private void initListener(){
		lv_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				final DiscussionUserEntity entity = list.get(position);
				// In select mode a tap only flips the row's check state. The viewer's own row (fid
				// equals uid) cannot be selected, so nobody can remove themselves.
				if(showCheckBox){
					if(!uid.equals(entity.getFid())){
						entity.setSelected(!entity.isSelected());
						adapter.notifyDataSetChanged();
					}
				}else{
					// Managers get the action menu. createMenuView relies on roleid being
					// non-null, which this check ensures.
					if(roleid!=null&&(roleid.equals("2")||roleid.equals("1"))){
						createMenuView(entity);
					}else{
						FriendEntity f = null;
						// Looks for an existing friend record of type 1, 2 or 3 for this member;
						// the first match is used.
						List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class, "uid="+sqlLiteral(uid)+" and fid="+sqlLiteral(entity.getFid())+" and type in ('1','2','3')");
						if(flist!=null&&flist.size()>0){
							f = flist.get(0);
						}
						if(f!=null){
							Intent intent2=new Intent();
							intent2.setClass(activity, SendMsgActivity.class);
							intent2.putExtra("uid", f.getUid());
							intent2.putExtra("fid", f.getFid());
							intent2.putExtra("ftype", f.getType());
							intent2.putExtra("fname", StringUtils.getUsername(f));
							intent2.putExtra("leftText", R.string.talkinfo);
							startActivity(intent2);
							// Ends this screen with RESULT_OK after the chat opens.
							setResult(Activity.RESULT_OK);
							finish();
						}else{
							// Not a friend: builds a FriendEntity from the member's fields and
							// opens the profile with request code 1, which onActivityResult
							// ignores.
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
							activity.startActivityForResult(intent2, 1);
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			default:
				break;
		}
	}
	/**
	 * Builds a bottom sheet with four actions for one member, based on their role and mute state.
	 * Option 3 (mute) is hidden for role "2" targets and for oneself. Option 2 (admin toggle) is
	 * shown only to a role "2" viewer, and never for oneself. A role "1" viewer on a regular
	 * member therefore sees profile, mute and remark.
	 */
	private void createMenuView(final DiscussionUserEntity entity){
		Builder builder = new Builder(activity);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.item_select_4, null);
		RelativeLayout rl_item1 = (RelativeLayout) view.findViewById(R.id.rl_t1);
		RelativeLayout rl_item2 = (RelativeLayout) view.findViewById(R.id.rl_t2);
		RelativeLayout rl_item3 = (RelativeLayout) view.findViewById(R.id.rl_t3);
		RelativeLayout rl_item4 = (RelativeLayout) view.findViewById(R.id.rl_t4);
		TextView tv_item1 = (TextView) view.findViewById(R.id.tv_item1);
		TextView tv_item2 = (TextView) view.findViewById(R.id.tv_item2);
		TextView tv_item3 = (TextView) view.findViewById(R.id.tv_item3);
		TextView tv_item4 = (TextView) view.findViewById(R.id.tv_item4);
		ImageView iv_2 = (ImageView)view.findViewById(R.id.iv_2);
		ImageView iv_3 = (ImageView)view.findViewById(R.id.iv_3);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);

		tv_item1.setText("查看人员信息");
		// Roles "1" and "2" count as admin here; any other role gets the option to make the member
		// an admin.
		if(entity.getRoleid().equals("1")||entity.getRoleid().equals("2")){
			tv_item2.setText("取消管理员");
		}else{
			tv_item2.setText("设置管理员");
		}
		if(entity.getIs_stop()==1){
			tv_item3.setText("解除禁言");
		}else{
			tv_item3.setText("禁言");
		}
		tv_item4.setText("成员备注");
		//角色为2或者是自己时不显示禁言
		if(entity.getRoleid().equals("2")||entity.getFid().equals(uid)){
			rl_item3.setVisibility(View.GONE);
			iv_3.setVisibility(View.GONE);
		}
		if(!(roleid.equals("2"))||entity.getFid().equals(uid)){
			rl_item2.setVisibility(View.GONE);
			iv_2.setVisibility(View.GONE);
		}
		rl_item1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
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
				activity.startActivityForResult(intent2, 1);
				dialog.dismiss();
			}
		});

		rl_item2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Role "0" sends "1" (make admin); any other role sends "0" (revoke). The list is
				// refreshed only through updateListView.
				if(entity.getRoleid().equals("0")){
					DiscussionHttp.getInstance().setDiscussionAdm(uid, did, entity.getFid(), "1", db,DiscPeopleActivity.this);
				}else{
					DiscussionHttp.getInstance().setDiscussionAdm(uid, did, entity.getFid(), "0", db,DiscPeopleActivity.this);
				}
				dialog.dismiss();
			}
		});

		rl_item3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// is_stop 0 sends 1 (mute); any other value sends 0 (unmute).
				if(entity.getIs_stop()==0){
					DiscussionHttp.getInstance().stopDiscussion(uid, did, entity.getFid(), 1, db,DiscPeopleActivity.this);
				}else{
					DiscussionHttp.getInstance().stopDiscussion(uid, did, entity.getFid(), 0, db,DiscPeopleActivity.this);
				}
				dialog.dismiss();
			}
		});

		rl_item4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(activity, EditDiscussionTopicActivity.class);
				// Passes the member's fid under "uid" and the current remark as "topic". The
				// result comes back to onActivityResult with request code 2.
				intent.putExtra("uid", entity.getFid());
				intent.putExtra("did", did);
				intent.putExtra("topic", entity.getMarkname());
				intent.putExtra("type", 1);
				activity.startActivityForResult(intent, 2);
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		// AlertDialog installs its own layout when it is shown, so the custom view and window
		// settings are applied after show().
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
	}

	/**
	 * Makes a quoted SQL literal by doubling single quotes. Example: O'Neil becomes 'O''Neil'. A
	 * null value becomes the literal 'null' through String.valueOf.
	 */
	private static String sqlLiteral(String value){
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Reloads from the database with the same queries and admin-first order as initDate, replaces
	 * the adapter's list, and redraws.
	 */
	public void updateListView(){
		list = db.findAllByWhere(DiscussionUserEntity.class, "did="+sqlLiteral(did)+" and roleid='0' order by spelling,nickname asc");
		List<DiscussionUserEntity> mylist = db.findAllByWhere(DiscussionUserEntity.class, "did="+sqlLiteral(did)+" and roleid !='0'  order by roleid asc");
		for (DiscussionUserEntity entity : mylist) {
			entity.setSpelling("管理员");
			list.add(0, entity);
		}
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Shows a confirmation before removing members. uids is the comma-joined fid string from
	 * rightClick, nicknames is the first selected member's name, and count picks between the
	 * single-member and "and N others" wording.
	 */
	public void exitDiscussion(final String uids,String nicknames,int count){
		Builder builder = new Builder(activity);
		dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
		Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
		Button sureBT = (Button) view.findViewById(R.id.sureBT);
		TextView title=(TextView)view.findViewById(R.id.title);
		TextView message=(TextView)view.findViewById(R.id.message);

		title.setVisibility(View.VISIBLE);
		title.setText(R.string.delete_discussion);
		if(count>1){
			message.setText("确定要将"+nicknames+"等"+count+"人从群组中移除?");
		}else{
			message.setText("确定要将"+nicknames+"从群组中移除?");
		}
		sureBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the removal request is sent, so a failed request
				// leaves no dialog open.
				dialog.dismiss();
				DiscussionHttp.getInstance().exitDiscussionNew(uids, did, db, activity);
			}});
		cancelBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Touching outside does not close it, but Back still cancels because setCancelable is
		// true.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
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

	/**
	 * Changes only the first in-memory row with this fid; the database is not touched here. A fid
	 * that is not in the list only triggers a redraw.
	 */
	public void updateDiscussionIsStop(String fid,int is_stop){
		for (DiscussionUserEntity entity : list) {
			if(entity.getFid().equals(fid)){
				entity.setIs_stop(is_stop);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void leftClick() {
		colse();
	}
	@Override
	public void onBackPressed() {
		colse();
	}
	@Override
	protected void rightClick() {
		// First press enters select mode and relabels the button as delete; the next press
		// collects the selection.
		if(!showCheckBox){
			showCheckBox = true;
			top_rightText.setText(R.string.delete);
			adapter.setShowCheckBox(showCheckBox);
			adapter.notifyDataSetChanged();
		}else{
			StringBuffer sb = new StringBuffer();
			int i=0;
			String name = "";
			for (DiscussionUserEntity entity : list) {
				if(entity.getFid()!=null&&entity.isSelected()){
					// Fids are joined with commas. The display name comes from the first selected
					// row only, preferring markname, then nickname, then fid. Example: selected X
					// (markname "Li") and Y gives "X,Y", name "Li", i = 2.
					if(i!=0){
						sb.append(",");
					}else{
						if(StringUtils.isNotEmpty(entity.getMarkname())){
							name = entity.getMarkname();
						}else if(StringUtils.isNotEmpty(entity.getNickname())){
							name = entity.getNickname();
						}else{
							name = entity.getFid();
						}
					}
					i++;
					sb.append(entity.getFid());
				}
			}
			if(StringUtils.isNotEmpty(sb.toString())){
				exitDiscussion(sb.toString(), name, i);
			}else{
				// Nothing selected: a toast is shown and select mode stays on.
				UIUtil.toastById(R.string.exitnoselect, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Back and the left button step out one layer at a time: leave select mode first, then close
	 * the search overlay and keyboard, and only then finish.
	 */
	private void colse(){
		if(showCheckBox){
			showCheckBox = false;
			top_rightText.setText(R.string.manage);
			adapter.setShowCheckBox(showCheckBox);
			adapter.notifyDataSetChanged();
		}else{
			if(ll_list2.getVisibility() == View.VISIBLE){
				ll_list2.setVisibility(View.GONE);
				if(list2!=null){
					list2.clear();
				}
				StringUtils.hideSystemKeyBoard(activity);
			}else{
				finish();
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Empties the shared list before teardown; the adapter was given this same list.
		list.clear();
		if(list2!=null){
			list2.clear();
		}
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Handles only request 2 from the member-remark screen. The returned "uid" is matched
			// against each row's fid and the new markname is set in memory. Any exception, such as
			// a null fid, is caught and printed, so the screen keeps running.
			case 2://成员备注
				if(resultCode==RESULT_OK){
					if(data!=null){
						try {
							String uid = data.getStringExtra("uid");
							String markname = data.getStringExtra("markname");
							for (DiscussionUserEntity entity : list) {
								if(entity.getFid().equals(uid)){
									entity.setMarkname(markname);
									break;
								}
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
				break;
		}
	}
}
