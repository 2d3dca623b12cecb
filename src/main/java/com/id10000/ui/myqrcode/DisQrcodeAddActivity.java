/*
 * Shows a discussion group reached through its QR code and lets the current user ask to join it.
 * onCreate reads the group id, builds the views, starts a detail request for that id and checks
 * the local friend table. A type-4 row for this user and group means the user is already a member,
 * so the join button is hidden and a tip is shown. setName, closeProgressBar and addDis are
 * public, so code outside this class can update the screen; each request receives this activity.
 * addDis stores the group locally and opens its chat screen.
 */
package com.id10000.ui.myqrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.DiscussionHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.SendMsgActivity;

import java.util.List;

public class DisQrcodeAddActivity extends BaseActivity {
	private FinalDb db;
	private ProgressBar fresh_progress;
	private TextView tv_name;
	private ImageView iv_head;
	private Button b_add;
	private TextView tv_tip;
	private String disc_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_disqrcode_add;
		super.onCreate(savedInstanceState);
		init();
		initView();
		initDate();
		initListener();
	}

	/**
	 * The FinalDb must exist before initDate, which queries it; disc_id is null if the intent
	 * lacks the extra.
	 */
	private void init() {
		db = FinalDb.create(this);
		disc_id = getIntent().getStringExtra("disc_id");
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.add_discussion);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		b_add = (Button) findViewById(R.id.b_add);
		fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
	}

	private void initDate() {
		fresh_progress.setVisibility(View.VISIBLE);
		// The request is registered through addHttpHandler and the local membership check below
		// runs without waiting for it; the progress bar stays visible until closeProgressBar is
		// called.
		addHttpHandler(DiscussionHttp.getInstance().getDiscussionDetail(disc_id, 1, this));
		if(!checkingUser(disc_id)){
			b_add.setVisibility(View.GONE);
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText("你已经加入该群组");
		}
	}

	private void initListener() {
		b_add.setOnClickListener(this);
	}

	public void setName(String name) {
		tv_name.setText(name);
	}

	public void closeProgressBar() {
		fresh_progress.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.b_add:
				// 申请加入群组
				addHttpHandler(DiscussionHttp.getInstance().addDiscussionUser(StringUtils.getUid(), disc_id, this));
				break;
			default:
				break;
		}
	}

	/**
	 * Takes the group name as topic. It adds a type-4 friend row only when none exists yet for
	 * this user and group, with the discussion header, online flag 1 and notices off. Before
	 * saving, it deletes any stored messages sent to or from that group for this user, so the
	 * group's chat starts empty. Whether or not a row was added, it then opens SendMsgActivity for
	 * the group with uid, fid, name and type "4".
	 */
	public void addDis(String topic) {
		List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class,"uid='"+StringUtils.getUid()+"' and fid='"+escapeSql(disc_id)+"' and type = '4'");
		if (flist == null||flist.size()<1) {
			FriendEntity friendDiscussion = new FriendEntity();
			friendDiscussion.setUid(StringUtils.getUid());
			friendDiscussion.setFid(disc_id);
			friendDiscussion.setType("4");
			friendDiscussion.setMarkname(topic);
			friendDiscussion.setHeader("_discussion");// system header for
														// discussion
			friendDiscussion.setIsonline(1);
			friendDiscussion.setShownotice("false");
			
			db.deleteByWhere(FriendEntity.class, "uid='"+StringUtils.getUid()
					+"' and fid='"
					+ escapeSql(disc_id) + "' and type='4'");
			db.deleteByWhere(MsgEntity.class, " uid='"
					+ StringUtils.getUid() + "' and (srcid='" + escapeSql(disc_id)
					+ "' or dstid='" + escapeSql(disc_id) + "')");
			db.save(friendDiscussion);
		}
		Intent intent = new Intent();
		intent.setClass(DisQrcodeAddActivity.this, SendMsgActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("uid", StringUtils.getUid()); 
		bundle.putString("fid", disc_id);
		bundle.putString("fname", topic);
		bundle.putString("ftype", "4");
		intent.putExtras(bundle);
		startActivity(intent);
		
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
	protected void rightClick() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Returns true when no type-4 row links the current user to fid and false when one or more do;
	 * the query only needs to find rows, so it selects just id.
	 */
	public Boolean checkingUser(String fid) {// 判断自己是否不在此群中
		List<FriendEntity> li = db.findAllBySql(FriendEntity.class, "select id from friendTB where uid = '" +  StringUtils.getUid() +"' and fid='" + escapeSql(fid) + "' and type='4'");
		if(li.size()>0){
			return false;
		}
		return true;
	}

	// 转义单引号，避免拼接SQL时被注入
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
