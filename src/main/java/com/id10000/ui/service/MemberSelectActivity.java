/*
 * Lets the user pick members for a calling screen. Colleagues are listed under company branches in
 * a floating-group expandable list, and a search box shows a flat result list over it. Both lists
 * add to selectList and tick checkboxMap, which the branch adapter is given. updateHeadLy then
 * redraws a row of avatar heads, each of which removes its member when tapped, and it keeps
 * selectCount equal to the list size. The intent extras max, uids and rhead set the limit, the
 * preselected ids and the result format, and sendClick returns the choice as an "id" and "member"
 * result, then finishes.
 */
package com.id10000.ui.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.service.FriendListAdapter2;
import com.id10000.adapter.service.MemberSelectAdapter;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.GroupEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.sqlvalue.CompanyBranchsSql;
import com.id10000.db.sqlvalue.FriendSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.FloatingGroupExpandableListView.FloatingGroupExpandableListView;
import com.id10000.frame.ui.FloatingGroupExpandableListView.WrapperExpandableListAdapter;
import com.id10000.ui.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MemberSelectActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Adapter of the search result list, built over searchList in initData and refreshed after
	 * each search.
	 */
	private FriendListAdapter2 dialog_adapter;
	private EditText redirect_search;
	private FrameLayout sendBT;
	private TextView sendTV;
	private TextView sendcount;
	private ImageView sendBg;
	private ImageView sendline;
	private LinearLayout headLy;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	private FloatingGroupExpandableListView fgelv_friends;
	/**
	 * groupList and childList are parallel: childList.get(n) holds the friends of branch
	 * groupList.get(n), and onChildClick indexes them by groupPosition.
	 */
	private List<CompanyBranchsEntity> groupList = new ArrayList<CompanyBranchsEntity>(); 
	private List<List<FriendEntity>> childList = new ArrayList<List<FriendEntity>>();
	private MemberSelectAdapter memberSelectAdapter;
	private WrapperExpandableListAdapter wrapperAdapter;
	/**
	 * Chosen members in the order they were added; preselected ones come in fList order. Both the
	 * head row and sendClick read this list.
	 */
	public List<FriendEntity> selectList = new ArrayList<FriendEntity>();
	/**
	 * Rows of the search list: a header row carrying a GroupEntity, then the matching colleagues.
	 */
	private List<FriendEntity> searchList = new ArrayList<FriendEntity>();
	/**
	 * Friends of types 1, 2 and 3, used only to resolve the preselected ids in initSelectList.
	 */
	private List<FriendEntity> fList = new ArrayList<FriendEntity>();
	private ListView friendlist;
	private FinalDb db;
	/**
	 * fid to ticked state, handed to MemberSelectAdapter; it is keyed by fid alone, so entries
	 * with the same fid share one state.
	 */
	private Map<String, Boolean> checkboxMap = new HashMap<String, Boolean>();
	private boolean rhead;
	private String id;
	private String uids;
	private String[] uidArray;
	/**
	 * Selection limit from the intent: 0 means no limit, and 1 means single pick, where the first
	 * pick returns at once.
	 */
	private int max;
	/**
	 * Reset to selectList.size() on every updateHeadLy call; both limit checks compare against it.
	 */
	public int selectCount = 0;
	public float density;
	public int heightPixels;
	public int widthPixels;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// activity and layoutId are assigned before super.onCreate so they are set while
		// BaseActivity's onCreate runs. The four steps after it depend on each other in this
		// order: views are bound before listeners are attached, and initData needs db, the views
		// and the adapters.
		activity=this;
		layoutId = R.layout.activity_member_select;
		super.onCreate(savedInstanceState);
		init();
		initView();
		addListener();
		initData();
	}
	
	private void init(){
		db = FinalDb.create(this);
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        density = dm.density;  
        heightPixels = dm.heightPixels;  
        widthPixels = dm.widthPixels;  
        top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.selectcofriend);
		top_leftText.setText(R.string.back);
		rhead = getIntent().getBooleanExtra("rhead", false);
		id = getIntent().getStringExtra("id");
		uids = getIntent().getStringExtra("uids");
		max = getIntent().getIntExtra("max", 0);
		// Single-pick mode drops any preselection, so initData never reaches initSelectList.
		if(max == 1){
			uids = "";
		}
	}

	private void initView() {
		sendBT = (FrameLayout) findViewById(R.id.sendBT);
		sendBg = (ImageView) findViewById(R.id.sendBg);
		sendcount = (TextView) findViewById(R.id.sendcount);
		sendTV = (TextView) findViewById(R.id.sendTV);
		sendline = (ImageView) findViewById(R.id.sendline);
		headLy = (LinearLayout) findViewById(R.id.headLy);
		redirect_search = (EditText) findViewById(R.id.redirect_search);
		fgelv_friends = (FloatingGroupExpandableListView) findViewById(R.id.fgelv_friends);
        friendlist = (ListView) findViewById(R.id.friendlist);
		// In single pick the first click returns the result, so the bottom send bar is hidden.
		if(max == 1){
			RelativeLayout main_bottom = (RelativeLayout) findViewById(R.id.main_bottom);
			main_bottom.setVisibility(View.GONE);
		}
	}
	
	private void addListener() {
		sendBT.setOnClickListener(this);
		fgelv_friends.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Tapping a child toggles it. The removal match needs an equal fid and a tapped
				// entry whose type is not "4". When nothing is removed, the entry is added if the
				// limit allows.
				FriendEntity friendEntity = childList.get(groupPosition).get(childPosition);
				Iterator<FriendEntity> iterator = selectList.iterator();
				boolean select = false;
				while (iterator.hasNext()) {
					FriendEntity f = iterator.next();
					if (f.getFid().equals(friendEntity.getFid()) && !"4".equals(friendEntity.getType())) {
						checkboxMap.put(f.getFid(), false);
						iterator.remove();
						select = true;
						break;
					}
				}
				if(memberSelectAdapter!=null){
					memberSelectAdapter.notifyDataSetChanged();
				}
				if (!select) {
					// A max of 0 disables the limit; with max 3 and three already chosen, a fourth
					// tap only shows the limit toast.
					if (selectCount >= max && max!=0) {
						UIUtil.toastByText(MemberSelectActivity.this, "最多只能选择 " + max + " 人", Toast.LENGTH_SHORT);
						return false;
					}
					selectList.add(friendEntity);
					checkboxMap.put(friendEntity.getFid(), true);
				}
				if(max == 1){
					sendClick();
				}else{
					updateHeadLy();
				}				
				// Returning false leaves the click unconsumed, so the list's own handling still
				// runs.
				return false;
			}
		});
		friendlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> p, View arg1, int position, long id) {
				FriendEntity friendEntity = (FriendEntity) p.getItemAtPosition(position);

				// Header rows carry a GroupEntity and cannot be selected.
				if (friendEntity == null || friendEntity.getGroupEntity() != null) {
					return;
				}
				boolean select = false;
				Iterator<FriendEntity> iterator = selectList.iterator();
				while (iterator.hasNext()) {
					FriendEntity fEntity = iterator.next();
					// Here a match needs both fid and type to be equal. A member found this way is
					// left as it is, because this list only adds.
					if (fEntity.getFid().equals(friendEntity.getFid()) && fEntity.getType().equals(friendEntity.getType())) {
						select = true;
						break;
					}
				}
				if (!select) {
					if (selectCount >= max && max!=0) {
						UIUtil.toastByText(MemberSelectActivity.this, "最多只能选择 " + max + " 人", Toast.LENGTH_SHORT);
						return;
					}
					selectList.add(friendEntity);
					checkboxMap.put(friendEntity.getFid(), true);

					friendlist.setVisibility(View.VISIBLE);
					// Clearing the box fires afterTextChanged with empty text, which hides this
					// list again and shows the branch tree.
					redirect_search.setText("");
					UIUtil.closeSoftKeyboard(MemberSelectActivity.this);
					if (dialog_adapter != null) {
						dialog_adapter.notifyDataSetChanged();
					}
					if(memberSelectAdapter!=null){
						memberSelectAdapter.notifyDataSetChanged();
					}
					if(max == 1){
						sendClick();
					}else{
						updateHeadLy();
					}
				}
			}
		});
		friendlist.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The keyboard closes when a finger lifts. Returning false still lets the list
				// scroll and take clicks.
				if (MotionEvent.ACTION_UP == arg1.getAction()) {
					UIUtil.closeSoftKeyboard(MemberSelectActivity.this);
				}
				return false;
			}
		});
		redirect_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@SuppressLint("NewApi")
			@Override
			public void afterTextChanged(Editable s) {
				if(friendlist.getVisibility() != View.VISIBLE){
					friendlist.setVisibility(View.VISIBLE);
				}
				// Single quotes are doubled and % becomes [%] before the text is placed in SQL;
				// the escaped form is also what setSearchString receives.
				final String ss = s.toString().replaceAll("'", "''").replaceAll("%", "[%]");
				if (StringUtils.isNotEmpty(ss)) {
					AsyncTask<Void, Void, Void> mAsyncTask=new AsyncTask<Void, Void, Void>() {
						List<FriendEntity> coList = new ArrayList<FriendEntity>();

						@Override
						protected Void doInBackground(Void... arg0) {
							StringBuffer sb2 = new StringBuffer();
							// Builds the quoted pattern, for example ab gives '%ab%'. Its
							// upper-case form '%AB%' and its lower-case form go to searchCo
							// together with the escaped text and the current uid.
							sb2.append("'%").append(ss).append("%'");

							List<DbModel> ll1 = db.findDbModelListBySQL(FriendSql.getInstance().searchCo(ss,
									sb2.toString().toUpperCase(), sb2.toString().toLowerCase(), StringUtils.getUid()));
							coList.clear();
							for (int i = 0; i < ll1.size(); i++) {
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

							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// The box may have been cleared while the query ran; in that case the
							// results are dropped and the list is hidden.
							if (StringUtils.isNotEmpty(redirect_search.getText().toString())) {
								searchList.clear();
								if (coList != null && coList.size() == 0) {
								} else if (coList != null && coList.size() > 0) {
									// A header row goes first, and its matches follow it.
									FriendEntity fEntity = new FriendEntity();
									GroupEntity gentity = new GroupEntity();
									gentity.setName("企业");
									fEntity.setGroupEntity(gentity);
									searchList.add(fEntity);
									Iterator<FriendEntity> iterator = coList.iterator();
									while (iterator.hasNext()) {
										FriendEntity f = iterator.next();
										f.setType2("1");
										searchList.add(f);
									}
								}
								// With no matches the dividers are removed and the adapter gets
								// isNullView set to 1.
								if (searchList.size() < 1) {
									friendlist.setDividerHeight(0);
									dialog_adapter.isNullView = 1;
								} else {
									friendlist.setDividerHeight(1);
								}
								dialog_adapter.setSearchString(ss);
								dialog_adapter.notifyDataSetChanged();
							} else {
								friendlist.setVisibility(View.GONE);
								UIUtil.closeSoftKeyboard(MemberSelectActivity.this);
							}
						}
					};
					  // From Honeycomb on, the task runs on the application's executor, passed
					  // explicitly; older systems use plain execute().
					  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						  mAsyncTask.executeOnExecutor(PhoneApplication.executorMian);
						  } else {
						  mAsyncTask.execute();
				         } 
				} else {
					friendlist.setVisibility(View.GONE);
					UIUtil.closeSoftKeyboard(MemberSelectActivity.this);
				}
			}
		});
	}

	private void initData() {
		// Only these friends can be preselected from uids.
		fList = db.findAllByWhere(FriendEntity.class, "uid ='" + StringUtils.getUid() + "' and type in ('1','2','3') order by spelling asc");
		// The adapter receives checkboxMap, so the ticks it shows follow the changes made by the
		// click handlers.
		memberSelectAdapter = new MemberSelectAdapter(this,groupList, childList, options, checkboxMap);
		wrapperAdapter = new WrapperExpandableListAdapter(memberSelectAdapter);
		fgelv_friends.setAdapter(wrapperAdapter);
		// initComData must come after both adapters are created, because it notifies them.
		initComData();
		dialog_adapter = new FriendListAdapter2(searchList, "", this);
		friendlist.setAdapter(dialog_adapter);
		// The literal text "null" counts as no preselection.
		if(StringUtils.isNotEmpty(uids) && !"null".equals(uids)){
			uidArray = uids.split(",");
			if (uidArray != null && uidArray.length > 0) {
				// With rhead, "a,b,c,x,y" leaves {a,b,c}.
				if(rhead){
					// the last two entries are not member ids
					String[] temp = new String[uidArray.length - 2];
					for (int i = 0; i < temp.length; i++) {
						temp[i] = uidArray[i];
					}
					uidArray = temp;
				}else{
					String[] temp = new String[uidArray.length];
					for (int i = 0; i < temp.length; i++) {
						temp[i] = uidArray[i];
					}
					uidArray = temp;
				}
				initSelectList();
			}
		}
	}
	
	private void initSelectList(){
		// With no friends nothing is preselected, and selectCount keeps its current value.
		if(fList == null || fList.size() == 0){
			return;
		}
		int len = uidArray.length;
		String fid;
		int count = 0;
		String member;
		Iterator<FriendEntity> iterator = fList.iterator();
		while(iterator.hasNext()){
			FriendEntity entity = iterator.next();
			fid = entity.getFid();
			// Every friend is unticked first and ticked only when its fid is among the ids.
			checkboxMap.put(fid, false);
			// count stops the inner search once every id has been matched.
			if(count<len){
				for(int i = 0; i<len; i++){
					member = uidArray[i];
					if(fid.equals(member)){
						selectList.add(entity);
						checkboxMap.put(fid, true);
						count++;
						break;
					}
				}
			}
		}
		if(memberSelectAdapter != null){
			memberSelectAdapter.notifyDataSetChanged();
		}
		// updateHeadLy then sets selectCount to selectList.size(), so ids with no matching friend
		// are not counted.
		selectCount = len;
		updateHeadLy();
	}
	
	private void initComData() {
		if (db != null) {
			groupList.clear();
			childList.clear();
			List<CompanyBranchsEntity> cListt = getCompanyBranchs();
			groupList.addAll(cListt);
			Iterator<CompanyBranchsEntity> iterator = groupList.iterator();
			// Only types 1 and 3 appear in the branch tree; the inner fList below is a per-branch
			// list, not the field.
			List<FriendEntity> friends = db.findAllByWhere(FriendEntity.class, "uid = '" + StringUtils.getUid() + "' and type in ('1','3') order by spelling asc");
			while (iterator.hasNext()) {
				CompanyBranchsEntity group = iterator.next();
				List<FriendEntity> fList=new ArrayList<FriendEntity>();
				if(friends!=null&&friends.size()>0){
					for(FriendEntity f:friends){
						// A friend goes under the branch whose branchid equals its own, and the
						// spelling order is kept.
						if(f.getBranchid() == group.getBranchid()){
							fList.add(f);
						}
					}
					childList.add(fList);
				}
			}
			memberSelectAdapter.notifyDataSetChanged();
			wrapperAdapter.notifyDataSetChanged();
		}
	}
	
	private List<CompanyBranchsEntity> getCompanyBranchs(){
		    List<CompanyBranchsEntity> companysR = new ArrayList<CompanyBranchsEntity>();
			List<CompanyBranchsEntity> companys = new ArrayList<CompanyBranchsEntity>();
			List<UserEntity> userl = db.findAllByWhere(UserEntity.class, "uid = '" + StringUtils.getUid() + "'");
			// Returns an empty list when there is no user row for the uid or when the coid is not
			// positive.
			if (userl != null && userl.size() > 0 && StringUtils.getCoid() > 0) {
				List<DbModel> gdbmodelList = db.findDbModelListBySQL(CompanyBranchsSql.getInstance().findbranchs(StringUtils.getCoid(), StringUtils.getUid()));
				// Ends as the branchid of the last row with pid 0, or stays 1 when no such row
				// exists; only branches whose pid is above it get nested.
				long companyBranchid = 1;
				for (DbModel model : gdbmodelList) {
					CompanyBranchsEntity coEntity = new CompanyBranchsEntity();
					coEntity.setId(model.getLong("id"));
					coEntity.setBranchid(model.getLong("branchid"));
					coEntity.setCoid(model.getLong("coid"));
					coEntity.setPid(model.getLong("pid"));
					coEntity.setName(model.getString("name"));
					coEntity.setCount(model.getInt("count"));
					coEntity.setOnlineCount(model.getInt("onlinecount"));
					companys.add(coEntity);
					if (coEntity.getPid() == 0) {
						companyBranchid = coEntity.getBranchid();
					}
				}
				Iterator<CompanyBranchsEntity> iterator = companys.iterator();
				Map<Long, Integer> childIndex = new HashMap<Long, Integer>();
				while (iterator.hasNext()) {
					CompanyBranchsEntity c = iterator.next();
					boolean hasAdd = false;
					for (int i = 0; i < companysR.size(); i++) {
						CompanyBranchsEntity cc = companysR.get(i);
						// A branch is nested only when its parent is already in companysR. For
						// example, with companyBranchid 1, A(5, pid 1) is appended. Then B(6, pid
						// 5) goes to index 1 as "A / B", and C(7, pid 5) goes to index 0+1+1=2 as
						// "A / C".
						if (c.getPid() == cc.getBranchid() && c.getPid()>companyBranchid) {
							c.setName(cc.getName() + " / " + c.getName());
							// The stored offset counts the children already placed, so each later
							// child of A goes after them.
							if (childIndex.containsKey(cc.getBranchid())) {
								companysR.add(i + childIndex.get(cc.getBranchid()) + 1, c);
								childIndex.put(cc.getBranchid(), childIndex.get(cc.getBranchid()) + 1);
							} else {
								companysR.add(i + 1, c);
								childIndex.put(cc.getBranchid(), 1);
							}
							hasAdd = true;
							break;
						}
					}
					// A branch whose parent is not placed yet, or whose pid is not above
					// companyBranchid, is appended with its own name.
					if (!hasAdd) {
						companysR.add(c);
					}
				}
			}
		return companysR;
	}
	
	/**
	 * Lock held both while the head row is built and while a tapped head is removed.
	 */
	Object object = new Object();
	private void updateHeadLy() {
		headLy.removeAllViews();
		// Each head is 34dp square with 3dp on each side; at density 2.0 that is 68px with 6px
		// margins.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (34*density), (int) (34 * density));
		lp.leftMargin = (int) (3*density);
		lp.rightMargin = (int) (3*density);
		if (selectList.size()> 0 ) {
			synchronized (object) {
	            try {
	            	Iterator<FriendEntity> iterator = selectList.iterator();
					while (iterator.hasNext()) {
						final FriendEntity f = iterator.next();
						FrameLayout fl=new FrameLayout(this);
						fl.setLayoutParams(lp);
						ImageView imageView = new ImageView(this);
						ImageView imageViewBg = new ImageView(this);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setBackgroundResource(0);
						StringUtils.getIsNotUrl(f.getHdurl(), f.getHeader(), imageView, options, imageLoader);
						imageViewBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageViewBg.setImageResource(R.drawable.layer_head_click);
						fl.addView(imageView);
						fl.addView(imageViewBg);
						fl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								synchronized (object) {
						            try {
						            	Iterator<FriendEntity> iterator = selectList.iterator();
						            	boolean removed = false;
						    			while (iterator.hasNext()) {
						    				FriendEntity f2 = iterator.next();
						    				// A head matches by fid. If the listed entry has a
						    				// type, it must equal the head's type, otherwise the
						    				// search goes on; an entry with an empty type is
						    				// removed on fid alone.
						    				if (f2.getFid().equals(f.getFid())) {
						    					if (StringUtils.isNotEmpty(f2.getType()) && f2.getType().equals(f.getType())) {
						    						checkboxMap.put(f2.getFid(), false);
						    						iterator.remove();
						    						removed = true;
						    						break;
						    					} else if(StringUtils.isNotEmpty(f2.getType())){
						    						continue;
						    					}
						    					checkboxMap.put(f2.getFid(), false);
						    					iterator.remove();
						    					removed = true;
						    					break;
						    				}
						    			}
						    			if (!removed) {
						    				return;
						    			}
										// The decrement is short-lived: the updateHeadLy call
										// below resets selectCount from the list size.
										selectCount--;
										if (memberSelectAdapter != null) {
											memberSelectAdapter.notifyDataSetChanged();
										}
										updateHeadLy();
						    	    } catch (Exception e) {
						    	    	e.printStackTrace();
						    	    }
								}
							}
						});
						headLy.addView(fl);
					}
	            } catch (Exception e) {
	            	e.printStackTrace();
	            }
			}
			selectCount = selectList.size();
			sendBg.setBackgroundResource(R.drawable.sendmsg_btn);
			sendcount.setText( "" + selectList.size());
			sendcount.setTextColor(getResources().getColor(R.color.WHITE));
			sendTV.setTextColor(getResources().getColor(R.color.WHITE));
			// -1 is opaque white as an ARGB int.
			sendline.setBackgroundColor(-1);
		} else {
			// With nothing chosen, one placeholder image stands in the row and the send button
			// shows 0.
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(lp);
			imageView.setImageResource(R.drawable.discussion_head);
			headLy.addView(imageView);
			selectCount = 0;
			sendBg.setBackgroundResource(R.drawable.preview);
			sendcount.setText("0");
			sendline.setBackgroundResource(R.drawable.vertical_line2);
		}
		// Scrolls after a 50ms delay so the new heads exist first. Each head takes 40dp (34 plus
		// two 3dp margins), so five heads at density 2 ask for 400px; the scroll view keeps the
		// offset inside its range.
		PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
            	HorizontalScrollView headHs=(HorizontalScrollView) findViewById(R.id.headHs);
        		headHs.scrollTo((int) (40*density*headLy.getChildCount()), 0);
            }
        }, 50L);
	}

	@Override
	public void onClick(View v) {
		// The click goes to BaseActivity first, and only sendBT is handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sendBT:
			sendClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds entries as fid,username, plus ,header,hdurl when rhead, joined by semicolons. For
	 * example, two picks without rhead give "a,Ann;b,Bob"; an empty selection gives "".
	 */
	private void sendClick() {
		StringBuffer sb = new StringBuffer();
		if (selectList != null && selectList.size() > 0) {
			for (int i = 0; i < selectList.size(); i++) {
				FriendEntity entity = selectList.get(i);
				sb.append(entity.getFid());
				sb.append(",").append(StringUtils.getUsername(entity));
				if(rhead){
					sb.append(",").append(entity.getHeader()).append(",").append(entity.getHdurl());
				}
				sb.append(";");
			}
			// Removes the trailing semicolon left by the last entry.
			sb.deleteCharAt(sb.length()-1);
		}
		Intent intent = new Intent();
		// The id extra received is returned unchanged so the caller can match the result.
		intent.putExtra("id", id);
		intent.putExtra("member", sb.toString());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void leftClick() {
		finish();
	}
}
