/*
 * Dialog-style screen for adding a friend met face to face; what it shows and what its button does
 * depend on an integer type from the intent. Type 0 sends a request, 1 means a request was already
 * sent, 2 accepts an incoming request and 3 means already friends. The button calls FriendHttp
 * with this activity as context, and the public updateVerifyState and updateAgreeState move the
 * screen to its next state and close it. The group choice comes back from FriendSelectActivity
 * through onActivityResult and is used by later requests. Every exit sets result code 1 with the
 * friend's uid, and some types also add a state value.
 */
package com.id10000.ui.findfriend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.http.FriendHttp;
import com.id10000.ui.FriendSelectActivity;
import com.id10000.ui.findfriend.entity.FaceToFriendEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class FaceAddFriendActivity extends FragmentActivity{
	/**
	 * Mode code from the intent; initUi shows the four values it handles.
	 */
	private int type = 0; 
	private String localUid;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private FaceToFriendEntity faceToFriendEntity;
	private InputMethodManager imm;
	private TextView tv_back;
	private TextView tv_name;
	private ImageView iv_header;
	private EditText et_remark;
	private TextView tv_group;
	private Button btn_friend;
	private TextView tv_query_add;
	private LinearLayout ll_confirm_layout;
	private FinalDb db;
	/**
	 * groupId is the group sent with requests; gid is the last id returned by the group picker and
	 * is passed back into it.
	 */
	private String groupId = "0";
	/**
	 * Reported back as "state": set to 1 once a request is sent and 3 once a request is accepted,
	 * otherwise left at 0.
	 */
	int apply_state = 0;
	private String gid="0";
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.dialog_add_face_friend);
		UIUtil.updateTranslucentStateResource(this,R.drawable.lock_status);
		localUid=StringUtils.getUid();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		db=FinalDb.create(FaceAddFriendActivity.this);
		// Shows the default head image while loading, for empty URIs and on failure; RGB_565 uses
		// two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_default).showImageForEmptyUri(R.drawable.head_default).showImageOnFail(R.drawable.head_default).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();	
		type = getIntent().getIntExtra("type", 0);
		faceToFriendEntity = (FaceToFriendEntity) getIntent().getParcelableExtra("faceFriend");
		findView();
		initListener();
		initUi();
	}
	
	private void initUi(){
		if(faceToFriendEntity!=null){
			StringUtils.getIsNotUrl(faceToFriendEntity.hdurl, faceToFriendEntity.header, iv_header, options, imageLoader);
			tv_name.setText(faceToFriendEntity.name);
		}
		// Types outside 0 to 3 leave the layout as findView set it, with the status text hidden.
		switch (type) {
		case 0:
			ll_confirm_layout.setVisibility(View.VISIBLE);
			tv_query_add.setVisibility(View.INVISIBLE);
			break;
		case 1:
			apply_state = 1;
			ll_confirm_layout.setVisibility(View.VISIBLE);
			tv_query_add.setVisibility(View.VISIBLE);
			tv_query_add.setText("等待好友确认...");
			break;
		case 2:
			ll_confirm_layout.setVisibility(View.VISIBLE);
			tv_query_add.setVisibility(View.VISIBLE);
			tv_query_add.setText("请求添加你为好友");
			btn_friend.setText("同意并加为好友");
			break;
		case 3:
			ll_confirm_layout.setVisibility(View.GONE);
			tv_query_add.setVisibility(View.VISIBLE);
			tv_query_add.setText("已经是你的好友");
			break;

		default:
			break;
		}
	}
	
	private void initListener(){
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appliedFriendBack();
			}
		});
		btn_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reMarkName = et_remark.getText().toString();
				String fid=faceToFriendEntity.uid;
				switch (type) {
				case 0://添加好友
					// "101" sends a new request together with the chosen group and the remark
					// typed here.
					FriendHttp.getInstance().sendVerifyNotify(localUid, fid, "101", "", "", 
						groupId, reMarkName, db, FaceAddFriendActivity.this);
					break;
				case 1://好友已经申请
					UIUtil.toastByText("已经申请加为好友，等待验证", Toast.LENGTH_SHORT);
					break;
				case 2://同意加为好友
					long fgid = faceToFriendEntity.fgid;
					String fmarkName = faceToFriendEntity.fmarkName;
					// Accepting sends "102" with the group id and remark stored in the entity,
					// then adds the user locally only if checkingUser finds no existing friend
					// row.
					FriendHttp.getInstance().sendVerifyNotify(localUid, fid, "102", "", "",
							String.valueOf(fgid), fmarkName, db, FaceAddFriendActivity.this);					
					if(checkingUser(fid)){
						FriendHttp.getInstance().addUser(localUid, fid, groupId, reMarkName, "", db, FaceAddFriendActivity.this);
					}
					break;
				case 3:
					break;
				default:
					break;
				}
			}
		});
		tv_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FaceAddFriendActivity.this,FriendSelectActivity.class);
				intent.putExtra("gid", gid);
				// Request code 100 is the one matched in onActivityResult.
				startActivityForResult(intent, 100);
			}
		});
	}
	
	public void updateVerifyState(){
		// After switching to the waiting state it closes through appliedFriendBack, which reports
		// state 1 because type is now 1.
		faceToFriendEntity.setIsFriend(2);
		UIUtil.toastByText("已经申请加为好友，等待验证", Toast.LENGTH_SHORT);
		apply_state = 1;
		type = 1;
		tv_query_add.setVisibility(View.VISIBLE);
		tv_query_add.setText("等待好友确认...");
		appliedFriendBack();
	}
	
	public void updateAgreeState(){
		apply_state = 3;
		Intent intent = new Intent();
		intent.putExtra("fid", faceToFriendEntity.uid);
		// "state" is added only when accepting, so in that case the caller receives 3.
		if(type == 2)
			intent.putExtra("state", apply_state);
		setResult(1, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 100:
			if(resultCode==RESULT_OK){
				try {
					String name=data.getStringExtra("name");
					// gid is taken even when name is empty, but groupId changes only when a
					// non-empty name comes back.
					gid=data.getStringExtra("gid");
					LogUtils.d("分组："+name+"==="+gid);
					if(!TextUtils.isEmpty(name)){
						tv_group.setText(name);
						groupId = gid;
					}
				} catch (Exception e) {

				}
			}
			break;
		}
	}
	@Override
	public void onBackPressed() {
		appliedFriendBack();
	}
	
	private void appliedFriendBack(){
		Intent intent = new Intent();
		intent.putExtra("fid", faceToFriendEntity.uid);
		// Types 2 and 3 return only the uid; types 0 and 1 also return apply_state.
		if(type == 0 || type == 1)
			intent.putExtra("state", apply_state);
		setResult(1, intent);
		finish();
	}
	
	private void findView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_header = (ImageView) findViewById(R.id.civ_header);
		et_remark = (EditText) findViewById(R.id.et_remark);
		tv_group = (TextView) findViewById(R.id.tv_group);
		btn_friend = (Button) findViewById(R.id.bt_add_friend);
		tv_query_add = (TextView) findViewById(R.id.tv_query_add);
		ll_confirm_layout = (LinearLayout) findViewById(R.id.ll_confirm_layout);
		// Hidden until initUi picks a status text for the type.
		tv_query_add.setVisibility(View.INVISIBLE);
		btn_friend.setClickable(true);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard when a touch reaches the activity without being handled by any view.
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
	
	public boolean checkingUser(String fid){
		// escape quotes so the id cannot break out of the SQL literal
		String safeFid = fid == null ? null : fid.replace("'", "''");
		List<FriendEntity> list=db.findAllByWhere(FriendEntity.class, "uid='"+StringUtils.getUid()+"'" + " and " + "fid='"+safeFid+"'" + " and " + "type in ('2','3') and gid not in('-1','-2')");
		// True means no stored row matches this uid and fid with type 2 or 3 outside groups -1 and
		// -2, so the caller may add the user.
		if(list.size()<=0){
			return true;
		}else{
			return false;
		}
	}
}
