/*
 * Shows one buyer's saved details (name, mobile, remark, group) for the current user, and lets the
 * user edit them, open the buyer's roaming screen, or act on the buyer from a bottom sheet. Intent
 * extras are read first, then the views are bound, and then the CustomerEntity row matching uid
 * and uniqueid is loaded from the local FinalDb into the text views. The edit and roaming screens
 * are started with request code 1. A RESULT_OK reply reruns the same lookup, so the view shows
 * whatever those screens saved. The top-right button opens a sheet whose two options hand uid,
 * uniqueid and the database to CustomerInfoHttp.
 */
package com.id10000.ui.customer;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.CustomerEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.CustomerInfoHttp;
import com.id10000.ui.BaseActivity;

import java.util.List;

/**
 * ClassName: CustomerInfoActivity
 * Function:	会话客户信息
 *
 */
public class CustomerInfoActivity extends BaseActivity{
	
	private String header;
	private String gid;							// 分组ID 
	private String groupName;					// 分组名称
	private String nickname;					// 昵称
	private String hdurl;						// 头像
	private String description;					// 备注
	private String uid;
	private String fid;
	private String uniqueid;						//买家id
	private String name;
	
	private FinalDb db;
	
	private TextView tv_name , tv_mobile , tv_remark , tv_group;					// 客户信息  
	private LinearLayout ll_name , ll_mobile , ll_remark , ll_group ,ll_roaming;
	
	/**
	 * Starts as an empty entity and is replaced only when a matching row is found, so it is never
	 * null.
	 */
	private CustomerEntity customerEntity = new CustomerEntity();

	/**
	 * String resource id for the top-left label; it defaults to R.string.back when the caller
	 * passes none.
	 */
	private int leftText;								// 顶部左边显示内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras, activity and layoutId are all set before super.onCreate, so they already hold
		// their values when the base onCreate runs.
		leftText =  this.getIntent().getIntExtra("leftText", R.string.back);
		uniqueid = this.getIntent().getStringExtra("uniqueid");
		uid = this.getIntent().getStringExtra("uid");
		name = this.getIntent().getStringExtra("name");
		this.activity = this;
		layoutId=R.layout.activity_customer_info;
		super.onCreate(savedInstanceState);
		
		// Order matters here: initData needs db from init and the views bound in initView.
		init();
		initView();
		initData();
	}

	/**
	 * init:初始化参数
	 */
	private void init(){
		db = FinalDb.create(this);
		uid = this.getIntent().getStringExtra("uid");
		fid = this.getIntent().getStringExtra("fid");
		nickname = this.getIntent().getStringExtra("nickname");
		hdurl = this.getIntent().getStringExtra("hdurl");
		header = this.getIntent().getStringExtra("header");
	}
	
	/**
	 * initView:初始化控件
	 */
	private void initView(){
		ll_name = (LinearLayout)findViewById(R.id.ll_name);
		ll_mobile = (LinearLayout)findViewById(R.id.ll_mobile);
		ll_remark = (LinearLayout)findViewById(R.id.ll_remark);
		ll_group = (LinearLayout)findViewById(R.id.ll_group);
		ll_roaming =(LinearLayout)findViewById(R.id.ll_roaming);
		
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_mobile = (TextView)findViewById(R.id.tv_mobile);
		tv_remark = (TextView)findViewById(R.id.tv_remark);
		tv_group = (TextView)findViewById(R.id.tv_group);
		
		ll_name.setOnClickListener(this);
		ll_mobile.setOnClickListener(this);
		ll_remark.setOnClickListener(this);
		ll_group.setOnClickListener(this);
		ll_roaming.setOnClickListener(this);
	}
	
	/**
	 * initData:加载数据
	 */
	private void initData(){
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		
		top_content.setText(R.string.talkinfo);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setBackgroundResource(R.drawable.gongneng_btn);
		
		ll_group.setVisibility(View.GONE);

		// Both values go through sqlString before entering the where clause. Only the first match
		// is used if several rows share uid and unique_id. With no row, the views keep their
		// layout defaults.
		List<CustomerEntity> list=db.findAllByWhere(CustomerEntity.class, "uid="+sqlString(uid)+" and unique_id="+sqlString(uniqueid));
		if (list.size()>0) {
			customerEntity=list.get(0);
			tv_name.setText(customerEntity.getName());
			tv_mobile.setText(customerEntity.getTel());
			tv_remark.setText(customerEntity.getRemark());
			tv_group.setText(customerEntity.getGroupName());
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.id10000.ui.BaseActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
			// The name, mobile and remark rows open the same edit screen with the values currently
			// displayed, so the editor starts from what the user sees rather than from a fresh
			// database read.
			case R.id.ll_name: 
				intent.setClass(activity, CustomerRemarkActivity.class);
				intent.putExtra("name", tv_name.getText().toString());
				intent.putExtra("mobile", tv_mobile.getText().toString());
				intent.putExtra("remark", tv_remark.getText().toString());
				intent.putExtra("uniqueid", uniqueid);
				intent.putExtra("uid", uid);
				intent.putExtra("leftText", R.string.talkinfo);
				activity.startActivityForResult(intent, 1);
				break;
			case R.id.ll_mobile: 
				intent.setClass(activity, CustomerRemarkActivity.class);
				intent.putExtra("name", tv_name.getText().toString());
				intent.putExtra("mobile", tv_mobile.getText().toString());
				intent.putExtra("remark", tv_remark.getText().toString());
				intent.putExtra("uniqueid", uniqueid);
				intent.putExtra("uid", uid);
				intent.putExtra("leftText", R.string.talkinfo);
				activity.startActivityForResult(intent, 1);
				break;
			case R.id.ll_remark: 
				intent.setClass(activity, CustomerRemarkActivity.class);
				intent.putExtra("name", tv_name.getText().toString());
				intent.putExtra("mobile", tv_mobile.getText().toString());
				intent.putExtra("remark", tv_remark.getText().toString());
				intent.putExtra("uniqueid", uniqueid);
				intent.putExtra("uid", uid);
				intent.putExtra("leftText", R.string.talkinfo);
				activity.startActivityForResult(intent, 1);
				break;
			// The launching intent's name extra is the fallback when no saved name is displayed,
			// e.g. for a buyer with no local row. This case also uses request code 1, so a
			// RESULT_OK from roaming reloads the details too.
			case R.id.ll_roaming:
				intent.setClass(activity, CustomerRoamingActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("uniqueid", uniqueid);
				if(StringUtils.isNotEmpty(tv_name.getText().toString())){
					intent.putExtra("name", tv_name.getText().toString());
				}else{
					intent.putExtra("name", name);
				}
				intent.putExtra("leftText", R.string.talkinfo);
				activity.startActivityForResult(intent, 1);
				break;
			default:
				break;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.id10000.ui.BaseActivity#leftClick()
	 */
	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/*
	 * (non-Javadoc)
	 * @see com.id10000.ui.BaseActivity#rightClick()
	 */
	@Override
	protected void rightClick() {
		createTitleView();
	}
	
	/**
	 * 
	 * 处理返回结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					// Reads the updated values from the database, not from data, so any RESULT_OK
					// refreshes all four fields; other result codes leave the views unchanged.
					List<CustomerEntity> list=db.findAllByWhere(CustomerEntity.class, "uid="+sqlString(uid)+" and unique_id="+sqlString(uniqueid));
					if (list.size()>0) {
						customerEntity=list.get(0);
						tv_name.setText(customerEntity.getName());
						tv_mobile.setText(customerEntity.getTel());
						tv_remark.setText(customerEntity.getRemark());
						tv_group.setText(customerEntity.getGroupName());
					}
				}
				break;

			default:
				break;
		}
	}
	
	/**
	 * sqlEscapeString wraps the value in single quotes and doubles any inner quote, so O'Neil
	 * becomes 'O''Neil'. String.valueOf turns a null argument into the text null, which is then
	 * quoted and matches only that literal text.
	 */
	private static String sqlString(String value){
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * Reuses the item_select_headim layout as a bottom sheet; its two rows are relabelled with
	 * R.string.addheimingdan and R.string.delete.
	 */
	private void createTitleView(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();
		
		View views = LayoutInflater.from(activity).inflate(R.layout.item_select_headim,null);
		RelativeLayout cameraRL=(RelativeLayout)views.findViewById(R.id.cameraRL);
		RelativeLayout albumRL=(RelativeLayout)views.findViewById(R.id.albumRL);
		TextView tv_one=(TextView)views.findViewById(R.id.tv_one);
		TextView tv_two=(TextView)views.findViewById(R.id.tv_two);
		tv_one.setText(R.string.addheimingdan);
		tv_two.setText(R.string.delete);
		Button cancelButton = (Button)views.findViewById(R.id.cancel);
		
		FileUtils.createDirFile(ContentValue.IMAGE_PATH);
		
		cameraRL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				
				// Sends the group value "-1" together with the buyer's ids, the database and this
				// activity.
				CustomerInfoHttp.getInstance().setBuyerInfoGroup(uid, uniqueid, "-1", db, CustomerInfoActivity.this);
			}
		});
		
		albumRL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				
				// The confirm dialog's builder, dialog and views shadow the outer variables, so
				// its buttons dismiss only the confirm dialog. The sheet was already dismissed
				// above.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				final AlertDialog dialog = builder.create();
				
				View views = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
				Button cancelBT= (Button)views.findViewById(R.id.cancelBT);
				Button sureBT=(Button)views.findViewById(R.id.sureBT);
				TextView title=(TextView)views.findViewById(R.id.title);
				TextView message=(TextView)views.findViewById(R.id.message);
				
				title.setText(R.string.querendelelte);
				title.setVisibility(View.VISIBLE);
				message.setText("确认删除"+tv_name.getText().toString()+"?");
				
				sureBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						
						// Removal is requested only after the user confirms.
						CustomerInfoHttp.getInstance().removeBuyer(uid, uniqueid, db, CustomerInfoActivity.this);
					}
				});
				
				cancelBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				
				// Touching outside does not close this confirm dialog, but the back key does.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(true);
				dialog.show();
				dialog.setContentView(views);
				dialog.getWindow().setGravity(Gravity.CENTER); //设置窗口弹出位置
				dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);//设置话框位置大小
					
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// show() runs before setContentView and the window settings, so the custom view, the
		// bottom full-width placement and the animation apply to the window that show() created.
		dialog.show();
		dialog.setContentView(views);
		dialog.getWindow().setGravity(Gravity.BOTTOM); //设置窗口弹出位置
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);//设置话框位置大小
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);   //添加动画
	}
}
