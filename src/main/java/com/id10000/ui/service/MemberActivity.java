/*
 * Lets the user pick contacts from the local friend table and returns them to the calling screen.
 * onCreate reads the intent extras and builds the fixed views. GetDataTask then loads and groups
 * the friends off the UI thread and hands off to initPage, which binds the list, restores
 * preselected entries and only then attaches the listeners. Selection state lives in checkboxMap,
 * which both the main list and the search dialog toggle; each toggle goes through
 * flushHeadToSelect, which keeps the avatar strip, selectCount and selectFriendMap in step.
 * sendclick turns selectFriendMap into a semicolon-separated result string and finishes.
 */
package com.id10000.ui.service;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.search.MemberSAdapter;
import com.id10000.adapter.service.MemberAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.GroupEntity;
import com.id10000.db.sqlvalue.FriendSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.MyLetterListView;
import com.id10000.ui.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * 选择联系人
 */
public class MemberActivity extends BaseActivity
{
	/** 讨论组成员列表 **/
	private ListView discussion_list;
	/** 已选成员头像 **/
	private LinearLayout discussion_headLy;
	/** 右侧导航条 **/
	private MyLetterListView myLetterListView;
	/** 显示首字母对话框 **/
	private TextView dicussion_pinyin_tip;
	/**
	 * Confirm button; its label carries the current count as "(n)", and its background switches
	 * between active and grey as the selection becomes non-empty or empty.
	 */
	private Button sendBT;
	
	/**
	 * Rows of the main list: after initData it holds the search row at index 0, then the friends,
	 * with a letter header entity inserted before each run of friends sharing a first letter.
	 */
	private List<FriendEntity> flist = new ArrayList<FriendEntity>();
	/** 记录被选择的数量 **/	
	private int selectCount = 0;
	/** 分组对象 **/
	private Map<Integer, String> groupMap = new TreeMap<Integer, String>();
	/** 根据用户uid存放勾选框的状态 **/
	private Map<String, Boolean> checkboxMap = new HashMap<String, Boolean>();
	/** 已选uid及其头像位置，按选择顺序 **/
	private Map<String, Integer> selectFriendMap = new LinkedHashMap<String, Integer>();
	/** 该uid对应姓名和头像 **/
	private Map<String, String> uidnameMap = new HashMap<String, String>();
	/**
	 * Header and hdurl per fid, filled in initData and appended to the result only when rhead is
	 * set.
	 */
	private Map<String, String> uidheadMap = new HashMap<String, String>();
	private Map<String, String> uidhdurlMap = new HashMap<String, String>();
	/** 已选uid，逗号分隔 **/
	private String uids;
	/** 返回群id **/
	private String id;
	/**
	 * Upper bound on selections; 0 means no limit, and 1 hides the confirm bar and returns as soon
	 * as one contact is checked.
	 */
	public int max;
	/** 类型 0、协同首页选择协同人员 100、小组成员 其他、全部联系人 **/
	private int type;
	/** 小组联系人情况 **/
	private String[] teamuids;
	/** 是否返回头像 **/
	private boolean rhead;
	/**
	 * Screen density, used to scale the 36dp avatars and 5dp margins of the selection strip.
	 */
	public float density;
	public int heightPixels;
	/** 加载头像类 **/
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private MemberAdapter memberAdapter;
	/** 无内容提示 **/
	private LinearLayout no_content;
	/**
	 * Database handle opened in onCreate; initData and the search task query the friend table
	 * through it.
	 */
	private FinalDb db;
	
	/**
	 * Set by sendclick just before it finishes with a result.
	 */
	private boolean hasClick = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		activity = this;
		layoutId = R.layout.activity_locus_friend;
		super.onCreate(savedInstanceState);
		// rhead adds header data to the result, id is echoed back unchanged, uids preselects
		// contacts by a comma-separated fid list, and teamuids limits type 100 to those fids.
		rhead = getIntent().getBooleanExtra("rhead",false);
		id = getIntent().getStringExtra("id");
		uids = getIntent().getStringExtra("uids");
		max = getIntent().getIntExtra("max", 0);
		type = getIntent().getIntExtra("type", 0);
		teamuids = getIntent().getStringArrayExtra("teamuids");
		// With a single-pick limit nothing is preselected, so the first tap alone decides the
		// result.
		if(max == 1){
			uids = "";
		}
		db = FinalDb.create(this);
		/** 像素密度 **/
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		heightPixels = dm.heightPixels;
		// Avatar options: the default head is shown for an empty or failing URI, and images are
		// cached in memory and on disk as RGB_565.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.head_default).showImageOnFail(R.drawable.head_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		initView();
		// Views must exist before the task starts, because initData and initPage both touch them.
		new GetDataTask().execute();
	}
	private void initView(){
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.cancel);
		if(type == 0){
			top_content.setText(R.string.selectcofriend);
		}else{
			top_content.setText("选择联系人");
		}
		discussion_list = (ListView) findViewById(R.id.discussion_list);
		myLetterListView = (MyLetterListView) findViewById(R.id.MyLetterListView);
		myLetterListView.getBackground().setAlpha(150);
		discussion_headLy = (LinearLayout) findViewById(R.id.discussion_headLy);
		dicussion_pinyin_tip = (TextView) findViewById(R.id.dicussion_pinyin_tip);
		sendBT = (Button) findViewById(R.id.sendBT);
		sendBT.setText(R.string.sure);
		no_content = (LinearLayout) findViewById(R.id.no_content);
		// Placeholder shown in the avatar strip while nothing is selected; flushHeadToSelect
		// removes it on the first selection and recreates it when the count drops back to zero.
		ImageView discussion_head = new ImageView(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density));
		lp.setMargins((int) (5 * density), (int) (5 * density), (int) (5 * density), (int) (5 * density));
		discussion_head.setLayoutParams(lp);
		discussion_head.setImageResource(R.drawable.discussion_head);
		discussion_headLy.addView(discussion_head);
		if(max == 1){//如果选择人数为一个的情况下，不展示确定按钮
			((RelativeLayout)findViewById(R.id.main_bottom)).setVisibility(View.GONE);
		}
	}
	
	private void initData()
	{
		// Runs on GetDataTask's background thread. Loads the friends for the current type sorted
		// by spelling, inserts a letter header before the first friend of each initial, records
		// header positions in groupMap, fills the per-fid name, head and checkbox maps, and
		// finally puts the search row at index 0.
		if(db != null){
			if(type == 0){//协同首页选择协同人员
				flist = db.findAllByWhere(FriendEntity.class, "uid ='" + StringUtils.getUid() + "' and type in ('1','3') order by spelling asc" );
			}else if(type == 100){//小组成员
				// Type 100 with no teamuids leaves flist empty, so the no-content view is shown.
				if(teamuids != null && teamuids.length > 0){
					// Builds an SQL IN list such as ('a','b'), with each quote in a fid doubled so
					// it stays inside its literal.
					StringBuffer sb = new StringBuffer();
					sb.append("(");
					for (int i = 0; i < teamuids.length; i++) {
						// 转义单引号
						String teamuid = String.valueOf(teamuids[i]).replace("'", "''");
						if(i == teamuids.length -1){
							sb.append("'").append(teamuid).append("'").append(")");
						}else{
							sb.append("'").append(teamuid).append("'").append(",");
						}
					}
					List<FriendEntity> list = db.findAllByWhere(FriendEntity.class, "uid='"+ StringUtils.getUid() +"' and fid in " + sb.toString() + " and type in ('1','2','3') order by spelling asc");
					if(list != null && list.size() > 0){
						flist.addAll(list);
					}
				}
			}else{// 获取全部联系人
				flist = db.findAllByWhere(FriendEntity.class, "uid ='" + StringUtils.getUid() + "' and type in ('1','2','3') order by spelling asc" );
			}
			groupMap.clear();
			if(flist.size() == 0){
				no_content.setVisibility(View.VISIBLE);
			}
			
			// First pass: groupMap maps the index of the first friend with each new initial to
			// that initial; containsValue makes later friends with the same initial skip it.
			// Friends with an empty fpinyin get no header.
			int i = 0;
			for (FriendEntity f : flist) {
				String fpinyin = f.getFpinyin();
				if(StringUtils.isNotEmpty(fpinyin)&&!groupMap.containsValue(fpinyin.substring(0, 1))){
					groupMap.put(i, fpinyin.substring(0, 1));
				}
				i++;
			}
			// Second pass inserts one header entity per initial. Each insertion shifts later rows
			// down by one, so j is added to the recorded index; this offset relies on TreeMap
			// iterating keys in ascending order. Example: A first at 0 and B first at 3 give
			// headers at 0 and 3+1=4.
			int j = 0;
			Iterator<Entry<Integer, String>> iterator = groupMap.entrySet().iterator();
			while (iterator.hasNext())
			{
				Entry<Integer, String> entry = iterator.next();
				int insertPosition = entry.getKey() + j;
				FriendEntity fEntity = new FriendEntity();
				GroupEntity gEntity = new GroupEntity();
				gEntity.setName(entry.getValue());
				fEntity.setGroupEntity(gEntity);
				flist.add(insertPosition,fEntity);
				j++;
			}
			// uids is empty when max is 1, so nothing is preselected then.
			String[] uidlist = null;
			if(StringUtils.isNotEmpty(uids)){
				uidlist = uids.split(",");
			}
			// Third pass rebuilds groupMap with each header's position after the insertions; the
			// letter bar scrolls to these positions.
			groupMap.clear();
			int k = 0;
			for (FriendEntity f : flist)
			{
				if(f.getGroupEntity() != null){
					groupMap.put(k, f.getGroupEntity().getName());
				}else{
					uidnameMap.put(f.getFid(), StringUtils.getUsername(f));
					uidheadMap.put(f.getFid(), f.getHeader());
					uidhdurlMap.put(f.getFid(), f.getHdurl());
					// A friend is checked only if its fid exactly equals one of the preselected
					// uids; every other friend gets an explicit false, so the map holds an entry
					// for each real friend row.
					if(uidlist != null && uidlist.length > 0){
						boolean isSelected = false;
						for (int h = 0; h < uidlist.length; h++)
						{
							if (uidlist[h].equals(f.getFid()))
							{
								isSelected = true;
								break;
							}
						}
						checkboxMap.put(f.getFid(), isSelected);
					}else{
						checkboxMap.put(f.getFid(), false);
					}
				}
				k++;
			}

			// Marker row with id -1 placed above everything else; it is added after the loop, so
			// its fid is not put into checkboxMap.
			FriendEntity searchFEntity = new FriendEntity();
			searchFEntity.setId(-1L);
			flist.add(0, searchFEntity);

		}	
	}

	private void initPage()
	{
		// Runs on the UI thread after initData. Binds the adapter, replays each preselected fid
		// through flushHeadToSelect to build the avatar strip and count, then attaches listeners,
		// so no tap reaches an unbound list. checkboxMap is a HashMap, so preselected avatars
		// follow its iteration order, not the order in uids.
		memberAdapter = new MemberAdapter(flist, this, options, checkboxMap);
		discussion_list.setAdapter(memberAdapter);
		// 初始化按钮数据
		Iterator<Entry<String, Boolean>> iterator = checkboxMap.entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<String, Boolean> entry = iterator.next();
			if (entry.getValue())
			{
				flushHeadToSelect(entry.getKey());
			}
		}

		initListener();
	}

	private void initListener()
	{

		myLetterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener()
		{
			@Override
			public void onTouchingLetterChanged(String s,int actionUp)
			{
				// actionUp 0 shows the tip and 1 hides it; any value other than 1 updates the tip
				// and jumps to the first header whose letter equals s. A letter with no friends
				// leaves the list where it is.
				if(actionUp == 0)
					dicussion_pinyin_tip.setVisibility(View.VISIBLE);
				if(actionUp == 1){
					dicussion_pinyin_tip.setVisibility(View.GONE);
				}else{
					dicussion_pinyin_tip.setText(s);
					Iterator<Entry<Integer, String>> iterator = groupMap.entrySet().iterator();
					while (iterator.hasNext())
					{
						Entry<Integer, String> entry = iterator.next();
						if (entry.getValue().equals(s))
						{
							discussion_list.setSelection(entry.getKey());
							break;
						}
					}
				}
			}

		});
		// Toggles the tapped row's checkbox; rows whose fid has no entry in the map are ignored.
		discussion_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long itemId)
			{
				FriendEntity fEntity = (FriendEntity) parent.getItemAtPosition(position);
				String fid = fEntity.getFid();
				if (memberAdapter.getCheckboxMap().containsKey(fid))
				{
					if ((memberAdapter.getCheckboxMap().get(fid)).booleanValue())
					{
						memberAdapter.getCheckboxMap().put(fid, false);
					}
					else
					{						
						// Checking is refused once selectCount reaches max, with 0 meaning no
						// limit; unchecking is never limited.
						if((selectCount >= max) && (max != 0)){
							UIUtil.toastByText(MemberActivity.this,"最多只能选择"+max+"人",Toast.LENGTH_SHORT);
							return ;
						}else{
							memberAdapter.getCheckboxMap().put(fid, true);			
						}
						
					}
					memberAdapter.notifyDataSetChanged();
					// flushHeadToSelect reads the new state, so it must run after the map update.
					flushHeadToSelect(fid);
					if(max == 1){//如果选择人数为一个的情况下，直接返回，不用点确定
						sendclick();
					}
				}
			}
		});
		sendBT.setOnClickListener(this);
	}

	/**
	 * 选择按钮同步到头像
	 * 
	 * @param fid
	 */
	private void flushHeadToSelect(String fid)
	{
		// Checked branch appends one avatar for fid at index selectCount; unchecked branch removes
		// it. selectCount and selectFriendMap change only here, so each toggle must call this
		// once, after updating the map, or the count and strip drift apart.
		if (memberAdapter.getCheckboxMap().containsKey(fid) && memberAdapter.getCheckboxMap().get(fid))
		{
			// First selection removes the grey placeholder and turns the confirm button active.
			if (selectCount == 0)
			{
				discussion_headLy.removeAllViews();
				sendBT.setBackgroundResource(R.drawable.sendmsg_btn);
				sendBT.setTextColor(getResources().getColor(R.color.WHITE));
			}
			android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (36 * density), (int) (36 * density));
			// The loop returns after the first matching row, so one avatar is added per call; if
			// no row has that fid, nothing is added and the count stays the same.
			for (FriendEntity friend :flist)
			{
				if (fid.equals(friend.getFid()))
				{
					FrameLayout fl_head = new FrameLayout(this);
					ImageView discussion_head = new ImageView(this);
					// Overlay image drawn over the avatar inside the same frame.
					ImageView layer_head = new ImageView(this);
					fl_head.addView(discussion_head);
					fl_head.addView(layer_head);
					fl_head.setLayoutParams(lp);
					discussion_head.setLayoutParams(lp);
					layer_head.setLayoutParams(lp);
					discussion_head.setScaleType(ImageView.ScaleType.CENTER_CROP);
					layer_head.setScaleType(ImageView.ScaleType.CENTER_CROP);
					discussion_head.setBackgroundResource(0);
					layer_head.setImageResource(R.drawable.layer_head_click);
					StringUtils.getIsNotUrl(friend.getHdurl(), friend.getHeader(), discussion_head, options, imageLoader);
					// Tapping an avatar flips the same map entry, which here unchecks it, and
					// re-enters this method to remove the avatar.
					fl_head.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							if (StringUtils.isNotEmpty(fid) && memberAdapter.getCheckboxMap().containsKey(fid))
							{
								if ((memberAdapter.getCheckboxMap().get(fid)).booleanValue())
								{
									memberAdapter.getCheckboxMap().put(fid, false);
								}
								else
								{
									memberAdapter.getCheckboxMap().put(fid, true);
								}
								memberAdapter.notifyDataSetChanged();
								flushHeadToSelect(fid);
							}

						}
					});
					// The avatar goes to the end of the strip and its index is stored so the
					// unchecked branch can find and remove it.
					discussion_headLy.addView(fl_head, selectCount);
					selectFriendMap.put(fid, selectCount);
					selectCount++;
					sendBT.setText(R.string.sure);
					sendBT.append("(" + selectCount + ")");
					return;
				}
			}
		}
		else
		{
			// Unchecked branch: walks selectFriendMap in selection order, removes the view at the
			// stored index, drops the entry and renumbers the rest from 0. Example: A at 0, B at
			// 1, C at 2; unchecking B removes view 1 and leaves A at 0 and C at 1.
			selectCount--;
			int i = 0;
			Iterator<Entry<String, Integer>> iterator = selectFriendMap.entrySet().iterator();
			while (iterator.hasNext())
			{
				Entry<String, Integer> entry = iterator.next();
				if (entry.getKey().equals(fid))
				{
					if(entry.getValue() < discussion_headLy.getChildCount())
					discussion_headLy.removeViewAt(entry.getValue());
					iterator.remove();
					continue;
				}
				// Replacing the value of an existing key is not a structural change, so the
				// iterator stays valid.
				selectFriendMap.put(entry.getKey(), i);
				i++;
			}
			// Back to zero: restore the placeholder and grey out the button.
			if (selectCount == 0)
			{
				ImageView discussion_head = new ImageView(activity);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density));
				lp.setMargins((int) (5 * density), (int) (5 * density), (int) (5 * density), (int) (5 * density));
				discussion_head.setLayoutParams(lp);
				discussion_head.setImageResource(R.drawable.discussion_head);
				discussion_headLy.addView(discussion_head);
				sendBT.setBackgroundResource(R.drawable.preview);
				sendBT.setText(R.string.sure);
				sendBT.setTextColor(getResources().getColor(R.color.GRAY));
			}
			else
			{
				sendBT.setText(R.string.sure);
				sendBT.append("(" + selectCount + ")");
			}
		}

	}

	@SuppressLint("NewApi")
	public void createSearchDialog()
	{
		// Opens a full-screen search over the friend table. Typing queries the database on a
		// background task and shows matches in two groups; tapping a match toggles the same
		// checkboxMap and runs flushHeadToSelect, so the main list and the avatar strip stay in
		// step.
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.activity_friend_search, null);

		RelativeLayout searchbarHeadLy = (RelativeLayout) view.findViewById(R.id.searchbarHeadLy);
		final EditText dialog_searchbarInput = (EditText) view.findViewById(R.id.searchbarInput);
		final Button dialog_input_del = (Button) view.findViewById(R.id.input_del);
		final ListView dialog_friendlist = (ListView) view.findViewById(R.id.friendlist);
		final LinearLayout friendlist_ly = (LinearLayout) view.findViewById(R.id.friendlist_ly);
		final TextView dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
		dialog_cancel.setText(R.string.finish);
		// With a single-pick limit the finish label is hidden, since a tap already returns the
		// result.
		if(max == 1){
			dialog_cancel.setVisibility(View.GONE);
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.TOP);
		// The keyboard is forced visible while the dialog is open; the dismiss and cancel
		// listeners set the activity window back to hidden.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		final List<FriendEntity> fList = new ArrayList<FriendEntity>();
		// Starts empty; each finished search replaces its list in onPostExecute.
		final MemberSAdapter dialog_adapter = new MemberSAdapter(fList, "", checkboxMap, uids,this);
		dialog_friendlist.setAdapter(dialog_adapter);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		searchbarHeadLy.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v,MotionEvent event)
			{
				// A press left of the input field's window x hides the keyboard; returning false
				// lets the touch go on to other handlers.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// 获取输入框当前的location位置
					int[] location = new int[] { 0, 0 };
					dialog_searchbarInput.getLocationInWindow(location);
					if (event.getX() < location[0])
					{
						// 获取输入法管理类的实例
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(dialog_searchbarInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}
		});
		dialog_friendlist.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v,MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(dialog_searchbarInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		dialog_friendlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long itemId)
			{
				// 点击条目，切换勾选状态
				FriendEntity fEntity = (FriendEntity) parent.getItemAtPosition(position);
				String fid = fEntity.getFid();
				// Both adapters are refreshed because the main list shows the same checkbox state.
				if(StringUtils.isNotEmpty(fid) && checkboxMap.containsKey(fid)){
					if((checkboxMap.get(fid)).booleanValue()){
						checkboxMap.put(fid, false);
					}else{
						checkboxMap.put(fid, true);
					}
					dialog_adapter.notifyDataSetChanged();
					memberAdapter.notifyDataSetChanged();
					flushHeadToSelect(fid);
				}
				// sendclick does nothing while selectCount is 0, so a tap that checked nothing
				// returns no result.
				if(max == 1){//如果选择人数为一个的情况下，直接返回，不用点确定
					sendclick();
				}
			}
		});
		dialog_searchbarInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s,int start,int before,int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s,int start,int count,int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// 转义单引号和百分号
				final String ss = s.toString().replaceAll("'", "''").replaceAll("%", "[%]");
				// Empty text hides the delete button and the result list instead of querying.
				if (StringUtils.isNotEmpty(ss))
				{
					dialog_input_del.setVisibility(View.VISIBLE);
					/** 此处耗时较长 采用异步的方式实现 **/
					AsyncTask<Void, Void, Void> mAsyncTask = new AsyncTask<Void, Void, Void>()
					{
						// Company matches go to coList and personal matches to frList.
						List<FriendEntity> coList = new ArrayList<FriendEntity>();
						List<FriendEntity> frList = new ArrayList<FriendEntity>();

						@Override
						protected Void doInBackground(Void... params)
						{
							StringBuffer sb2 = new StringBuffer();
							// ss is wrapped as '%ss%' and passed in upper and lower case, along
							// with the raw ss and the current uid, to the two queries built by
							// FriendSql.
							sb2.append("'%").append(ss).append("%'");
							List<DbModel> coModels = db.findDbModelListBySQL(FriendSql.getInstance().searchCo(ss,sb2.toString().toUpperCase(),sb2.toString().toLowerCase(),StringUtils.getUid()));
							List<DbModel> frModels = db.findDbModelListBySQL(FriendSql.getInstance().searchFr(ss,sb2.toString().toUpperCase(),sb2.toString().toLowerCase(),StringUtils.getUid()));
							coList.clear();
							frList.clear();
							// Each DbModel row is copied field by field into a FriendEntity the
							// adapter can show.
							for (int i = 0; i < coModels.size(); i++)
							{
								DbModel model = coModels.get(i);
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
							for (int i = 0; i < frModels.size(); i++)
							{
								DbModel model = frModels.get(i);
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
						protected void onPostExecute(Void result)
						{
							// Results are dropped if the field was cleared while the query ran.
							if(StringUtils.isNotEmpty(dialog_searchbarInput.getText().toString())){
								List<FriendEntity> fList = new ArrayList<FriendEntity>();
								dialog_friendlist.setVisibility(View.VISIBLE);
								if((coList == null || coList.size() == 0) && (frList == null || frList.size() == 0)){
								}else{
									FriendEntity fEntity;
									GroupEntity gentity;
									// Each non-empty group gets a header row named 企业 or 个人
									// followed by its rows tagged type2 1 or 2. Example: 2 company
									// and 0 personal matches give 3 rows.
									if(coList != null && coList.size() > 0){
										fEntity = new FriendEntity();
										gentity = new GroupEntity();
										gentity.setName("企业");
										fEntity.setGroupEntity(gentity);
										fList.add(fEntity);
										for (FriendEntity f : coList) {
											f.setType2("1");
											fList.add(f);
										}
									}
									if(frList != null && frList.size() > 0){
										fEntity = new FriendEntity();
										gentity = new GroupEntity();
										gentity.setName("个人");
										fEntity.setGroupEntity(gentity);
										fList.add(fEntity);
										for (FriendEntity friend : frList)
										{
											friend.setType2("2");
											fList.add(friend);
										}
									}
								}
								// No matches: dividers are turned off and the adapter is flagged
								// to draw its empty view.
								if(fList.size() < 1){
									dialog_friendlist.setDividerHeight(0);
									dialog_adapter.isNullView = 1;
								}else{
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
					// From Honeycomb on, the task runs on the application's executor instead of
					// the default one.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						mAsyncTask.executeOnExecutor(PhoneApplication.executorMian, new Void[] {});
					else
						mAsyncTask.execute();
				}else
				{
					dialog_input_del.setVisibility(View.INVISIBLE);
					dialog_friendlist.setVisibility(View.GONE);
				}
			}
		});
		dialog_input_del.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing the text triggers afterTextChanged with empty input, which hides the
				// list.
				dialog_searchbarInput.setText("");
			}
		});

		dialog_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				dialog.dismiss();
			}
		});
		/** 此处友好界面，两侧点击也可以隐藏对话框 **/
		friendlist_ly.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v,MotionEvent event)
			{
				// Any touch on this layout hides the keyboard and closes the dialog.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				dialog.dismiss();
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		// super.onClick runs first for every view; only the confirm button is handled here.
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.sendBT:
			if(!hasClick){
				sendclick();
				hasClick = false;
			}
			break;
		default:
			break;
		}
	}
	
	private void sendclick(){
		try {
			// Builds the result from selectFriendMap in selection order: each entry is fid,name,
			// plus ,header,hdurl when rhead is set, and entries are joined with ;. Example: two
			// picks without rhead give u1,Name1;u2,Name2. Sets RESULT_OK with the id and member
			// extras, then finishes. With no selection nothing happens; over the limit a toast is
			// shown.
			if(selectCount >0)
			{
				if ((selectCount > max) && (max != 0))
				{
					UIUtil.toastByText(String.format(getResources().getString(R.string.maxmember), max), Toast.LENGTH_SHORT);
				}
				else
				{
					hasClick = true;
					StringBuffer memberSB = new StringBuffer();
					int i = 0;
					Iterator<Entry<String, Integer>> iterator = selectFriendMap.entrySet().iterator();
					while (iterator.hasNext())
					{
						Entry<String, Integer> entry = iterator.next();
						if(flist != null && flist.size() > 0){
							String uid = entry.getKey();
							memberSB.append(uid).append(",").append(uidnameMap.get(uid));
							if(rhead){
								memberSB.append(",").append(uidheadMap.get(uid)).append(",").append(uidhdurlMap.get(uid));
							}
							// The separator goes after all but the last entry, with selectCount
							// used as the entry count.
							if (i < selectCount - 1)
							{
								memberSB.append(";");
							}
						}
						i++;
					}
					Intent intent = new Intent();
					intent.putExtra("id", id);
					intent.putExtra("member", memberSB.toString());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void leftClick()
	{
		// Cancel finishes without setResult, so the calling screen receives RESULT_CANCELED.
		finish();
	}
	
	/**
	 * Runs initData off the UI thread and initPage back on it; an exception in initData is printed
	 * and initPage still runs with whatever was loaded.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				initData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			initPage();
		}
	}
	
}
