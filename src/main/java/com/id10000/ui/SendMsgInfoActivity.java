/*
 * Shows a chat-info screen for one contact. init reads the contact's ids, nickname and avatar
 * fields from the launching Intent. initView binds the rows and routes their clicks to onClick,
 * and initData fills the header and shows the group and remark rows when hasThisFriend finds a
 * matching friend row. The same fields supply the extras for each screen that onClick opens, and
 * onActivityResult writes values returned by those screens back into them. The order in onCreate
 * matters: activity and layoutId are set before super.onCreate, and init must run before initData
 * reads uid and fid.
 */
package com.id10000.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.record.FriendRoamingActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SendMsgInfoActivity extends BaseActivity{
	
	private LinearLayout ll_my,ll_add,ll_myinfo,ll_remark,ll_group,ll_roaming;
	private TextView tv_name,tv_groupName,tv_description;
	private ImageView headIV;
	/**
	 * uid, fid, nickname, hdurl and header come from the Intent; gid, groupName and description
	 * start null and are filled only by hasThisFriend or onActivityResult.
	 */
	private String uid,nickname,hdurl,header,groupName,description,fid,gid;
	
	private FinalDb db;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// activity and layoutId are assigned before super.onCreate, so they are already set when
		// the base class's onCreate runs.
		activity=this;
		layoutId=R.layout.activity_sendmesg_info;
		super.onCreate(savedInstanceState);
		init();
		initView();
		initData();
	}

	
	private void init(){	
		db=FinalDb.create(this);
		uid=getIntent().getStringExtra("uid");
		fid=getIntent().getStringExtra("fid");
		nickname=getIntent().getStringExtra("nickname");
		hdurl=getIntent().getStringExtra("hdurl");
		header=getIntent().getStringExtra("header");
	}
	
	private void initView(){
		ll_my=(LinearLayout) findViewById(R.id.ll_my);
		headIV=(ImageView) findViewById(R.id.headIV);
		tv_name=(TextView) findViewById(R.id.tv_name);
		ll_add=(LinearLayout) findViewById(R.id.ll_add);
		ll_myinfo=(LinearLayout) findViewById(R.id.ll_myinfo);
		ll_remark=(LinearLayout) findViewById(R.id.ll_remark);
		ll_group=(LinearLayout) findViewById(R.id.ll_group);
		ll_roaming=(LinearLayout) findViewById(R.id.ll_roaming);
		tv_groupName=(TextView) findViewById(R.id.tv_groupName);
		tv_description=(TextView) findViewById(R.id.tv_description);
		ll_my.setOnClickListener(this);
		ll_add.setOnClickListener(this);
		ll_myinfo.setOnClickListener(this);
		ll_remark.setOnClickListener(this);
		ll_group.setOnClickListener(this);
		ll_roaming.setOnClickListener(this);
	}
	
	private void initData(){
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.back);
		top_content.setText(R.string.talkinfo);	
		StringUtils.getIsNotUrl(hdurl, header, headIV, options,imageLoader);
		tv_name.setText(nickname);
		// Unless a friend row is found, the group and remark rows keep the visibility the layout
		// gives them.
		if(hasThisFriend()){
			ll_group.setVisibility(View.VISIBLE);
			ll_remark.setVisibility(View.VISIBLE);
			tv_groupName.setText(groupName);
			tv_description.setText(description);			
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {				
		// The remark editor answers under request code 3, and onActivityResult copies the returned
		// description into the field and the text view.
		case R.id.ll_remark:
			Intent intent2 = new Intent();
			intent2.setClass(activity, FriendRemarkActivity.class);	
			intent2.putExtra("uid", StringUtils.getUid());
			intent2.putExtra("fid", fid);
			intent2.putExtra("description", description);
			intent2.putExtra("leftText",R.string.talkinfo);	
			activity.startActivityForResult(intent2,3);	
			break;
		// The group picker answers under request code 2. onActivityResult stores the new name and
		// gid, and tv_groupName shows the name only once setGoupName is called.
		case R.id.ll_group:
			Intent intent3 = new Intent();
			intent3.setClass(activity, FriendSelectActivity.class);		
			intent3.putExtra("gid", gid);
			intent3.putExtra("leftText",R.string.talkinfo);	
			activity.startActivityForResult(intent3,2);	
			break;
		case R.id.ll_roaming:
			Intent intent4 = new Intent();
			intent4.setClass(activity, FriendRoamingActivity.class);	
			intent4.putExtra("uid", StringUtils.getUid());
			intent4.putExtra("fid", fid);
			intent4.putExtra("nickname", nickname);
			intent4.putExtra("leftText",R.string.talkinfo);	
			activity.startActivity(intent4);	
			break;
		// ll_my and ll_myinfo build the same FriendEntity and open MyinfoActivity with request
		// code 1, so a RESULT_OK reply from either also closes this screen.
		case R.id.ll_my:
			FriendEntity fEntity = new FriendEntity();
			fEntity.setUid(uid);
			fEntity.setFid(fid);
			fEntity.setNickname(nickname);
			fEntity.setHdurl(hdurl);
			fEntity.setHeader(header);
			Intent intent = new Intent();
			intent.setClass(this, MyinfoActivity.class);
			intent.putExtra("fEntity", fEntity);
			startActivityForResult(intent, 1);
			break;
		case R.id.ll_add:
			Intent intentDiscussion = new Intent();
			intentDiscussion.setClass(this, FriendDiscussionActivity.class);
			intentDiscussion.putExtra("addId", fid);
			intentDiscussion.putExtra("addName", nickname);
			// Joins the current user's id and fid with a comma, e.g. "100,200".
			intentDiscussion.putExtra("uids", StringUtils.getUid() + "," + fid);
			intentDiscussion.putExtra("title", R.string.adddiscussionuser);
			startActivity(intentDiscussion);
			break;
		case R.id.ll_myinfo:
			FriendEntity fEntity2 = new FriendEntity();
			fEntity2.setUid(uid);
			fEntity2.setFid(fid);
			fEntity2.setNickname(nickname);
			fEntity2.setHdurl(hdurl);
			fEntity2.setHeader(header);
			Intent intent22 = new Intent();
			intent22.setClass(this, MyinfoActivity.class);
			intent22.putExtra("fEntity", fEntity2);
			startActivityForResult(intent22, 1);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void leftClick() {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Results other than RESULT_OK, and unknown request codes, leave the state unchanged.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
			break;
		case 2:
			if(resultCode == Activity.RESULT_OK){
				groupName=data.getStringExtra("name");
				gid=data.getStringExtra("gid");
			}
			break;
		case 3:
			if(resultCode == Activity.RESULT_OK){
				description=data.getStringExtra("description");
				tv_description.setText(description);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true without querying when uid equals fid. Otherwise it joins friendTB to groupTB on
	 * gid and uid, keeps only types 2 and 3, and caches gid, group name and description from the
	 * row. A missing row gives false, and so does an id of zero or less or a gid of -1 or -2; in
	 * those last cases the cached fields are still set.
	 */
	private boolean hasThisFriend(){
		boolean isHas=true;
		if (!uid.equals(fid)) {
			DbModel dbmodel=db.findDbModelBySQL("select f.description,f.id,f.gid,g.name from friendTB f,groupTB g where  f.gid=g.gid and  f.uid=g.uid and f.uid='"+escapeSql(uid)+"'  and f.fid='"+escapeSql(fid)+"' and f.type in ('2','3')");
			if(dbmodel!=null){
				long id=dbmodel.getLong("id");
				gid=dbmodel.getString("gid");
				groupName=dbmodel.getString("name");
				description=dbmodel.getString("description");
				if(id<=0||"-1".equals(gid)||"-2".equals(gid)){
					isHas=false;
				}
			}else{
				isHas=false;
			}
		}		
		return isHas;
	}

	// 转义单引号，防止拼接 SQL 时被注入
	private static String escapeSql(String value){
		return value==null?null:value.replace("'", "''");
	}
	
	/**
	 * Copies the cached groupName into tv_groupName; onActivityResult updates groupName without
	 * touching the view.
	 */
	public void setGoupName(){
		tv_groupName.setText(groupName);
	}
}
