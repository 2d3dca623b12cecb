/*
 * Shows a target user's profile (avatar, name, sex, age, company) taken from Intent extras and
 * lets the current user send a friend request in the way that user's add permission allows.
 * onCreate reads the extras, builds the base screen, binds views, fills the profile and wires
 * listeners, then asks FriendHttp for the target's add settings. controlView takes a permission
 * code, question and answer and switches the layout for "0" (verification message), "1" (direct
 * add with remark and group), "2" (refusal dialog) or "3" (answer a question). rightClick and the
 * confirmBT case of onClick run the same branch on the stored addpermit: FriendAgreeActivity for
 * "0" or a correct "3", addUser for "1". Request 1 closes the screen on success, and request 2
 * stores the chosen group in gid.
 */
package com.id10000.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.FriendHttp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Calendar;
import java.util.Date;

public class FriendConfirmActivity extends BaseActivity
{
	/**
	 * String resource id for the back label, from the "leftText" extra with R.string.back as
	 * default; it is also forwarded to FriendSelectActivity.
	 */
	private int leftText;
	
	private EditText comfirmText,marknameET,answer;
	//所在组
	private TextView question,findgroupET;
	private LinearLayout delAccountLy,findgroupLine,marknameLine;
	
	//设置权限0.需要验证,1.允许任何人,2.拒绝任何人,3.回答问题
	private LinearLayout addpermit0,addpermit3,addquestionLY;
	private TextView addquestionTV;
	private RelativeLayout mian_head;
	
	private String markname;
	private String hdurl,header,name;
	private ImageView headIV;
	private TextView nameTV,sexTV,ageTV,conameTV;
	/**
	 * gid starts as "0" so addUser always gets a group id, even when no group was picked; request
	 * 2 replaces it. addpermit and addanswer stay null until controlView runs, and rightClick
	 * checks addpermit with isNotEmpty before branching.
	 */
	private String sex,age,coname,addpermit,addanswer,fid,gid = "0";
	
	private FinalDb db;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// All extras are read before super.onCreate, so they are in place when the layout is built
		// and filled below.
		fid = getIntent().getStringExtra("fid");
		hdurl = getIntent().getStringExtra("hdurl");
		header = getIntent().getStringExtra("header");
		name = getIntent().getStringExtra("name");
		sex = getIntent().getStringExtra("sex");
		age = getIntent().getStringExtra("age");
		coname = getIntent().getStringExtra("coname");
		markname = getIntent().getStringExtra("markname");
		
		leftText = getIntent().getIntExtra("leftText", R.string.back);
		
		// activity and layoutId are assigned ahead of the base onCreate call that follows.
		activity = this;
		layoutId = R.layout.activity_friend_confirm;
		super.onCreate(savedInstanceState);
		
		db = FinalDb.create(this);
		
		// options must exist before initData, which passes it to getIsNotUrl to load the avatar.
		options =  new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_load)
		.showImageForEmptyUri(R.drawable.img_fail)
		.showImageOnFail(R.drawable.img_fail)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		initView();
		initData();
		initListener();
		
		// Runs last, once every view controlView touches has been bound.
		FriendHttp.getInstance().getUserAddConfig(fid, this);
	}
	
	private void initView(){
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		top_content.setText(R.string.identity_confirm);
		
		// The right button is made visible here, but its label and its own visibility are set per
		// permission in controlView.
		top_rightLy.setVisibility(View.VISIBLE);
		
		
		headIV = (ImageView) findViewById(R.id.headIV);
		nameTV = (TextView) findViewById(R.id.nameTV);
		sexTV = (TextView) findViewById(R.id.sexTV);
		ageTV = (TextView) findViewById(R.id.ageTV);
		conameTV = (TextView) findViewById(R.id.conameTV);
		comfirmText = (EditText) findViewById(R.id.comfirmText);
		addpermit0 = (LinearLayout) findViewById(R.id.addpermit0);
		addpermit3 = (LinearLayout) findViewById(R.id.addpermit3);
		question = (TextView) findViewById(R.id.question);
		answer = (EditText) findViewById(R.id.answer);
		
		findgroupET = (TextView) findViewById(R.id.findgroupET);
		marknameET = (EditText) findViewById(R.id.marknameET);
		
		delAccountLy = (LinearLayout) findViewById(R.id.delAccountLy);
		
		findgroupLine = (LinearLayout) findViewById(R.id.findgroupLine);
		marknameLine = (LinearLayout) findViewById(R.id.marknameLine);
		
		mian_head = (RelativeLayout) findViewById(R.id.mian_head);
		
		addquestionLY = (LinearLayout) findViewById(R.id.addquestionLY);
		addquestionTV = (TextView) findViewById(R.id.addquestionTV);
	
		findgroupLine.setOnClickListener(this);
	}
	
	/**
	 * Stores the permission and expected answer for the click handlers, then changes the layout
	 * only when the target is not the current user; an unknown permission code leaves the layout
	 * as it is.
	 */
	public void controlView(String addpermit,String addquestion,String addanswer)
	{
		this.addpermit = addpermit;  
		this.addanswer = addanswer; 
		if(!fid.equals(StringUtils.getUid())){
			
			if("0".equals(addpermit)){
				mian_head.setVisibility(View.VISIBLE);
				
				top_rightText.setText(R.string.next);
				addpermit0.setVisibility(View.VISIBLE);
				addpermit3.setVisibility(View.GONE);
				
				delAccountLy.setVisibility(View.GONE);
				findgroupLine.setVisibility(View.GONE);
				marknameLine.setVisibility(View.GONE);
				
				top_rightText.setVisibility(View.VISIBLE);
				
				// The optional question row appears only when a question text is present.
				if(StringUtils.isNotEmpty(addquestion)){
					addquestionLY.setVisibility(View.VISIBLE);
					addquestionTV.setText(addquestion);
				}
				
			}else if("1".equals(addpermit)){

				// Direct add: the remark box is prefilled with the target's name and the cursor is
				// moved to the end so typing appends to it.
				top_rightText.setText(R.string.finish);
				
				marknameLine.setVisibility(View.VISIBLE);
				findgroupLine.setVisibility(View.VISIBLE);
				mian_head.setVisibility(View.GONE);
				marknameET.setText(name);
				top_rightText.setVisibility(View.VISIBLE);
				
				if(StringUtils.isNotEmpty(marknameET.getText().toString()))
					marknameET.setSelection(marknameET.getText().toString().length());
				
			}else if("2".equals(addpermit)){
				// Refusal: the right button is hidden so no request can be sent, and a dialog
				// tells the user; its button closes the dialog and the activity. Because the
				// dialog is cancelable, back closes only the dialog and leaves a screen with no
				// action.
				marknameLine.setVisibility(View.GONE);
				findgroupLine.setVisibility(View.GONE);
				top_rightLy.setVisibility(View.GONE);
				//此对话框创建
				LayoutInflater inflater = LayoutInflater.from(FriendConfirmActivity.this);
				final AlertDialog.Builder builder = new AlertDialog.Builder(FriendConfirmActivity.this);
				final AlertDialog dialog = builder.create();
				View mview = inflater.inflate(R.layout.dialog_alert, null);
				
				final Button sureBT = (Button) mview.findViewById(R.id.sureBT);
				TextView message = (TextView) mview.findViewById(R.id.message);
				message.setText(R.string.noadduser);
				
				sureBT.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						FriendConfirmActivity.this.finish();
					}
				});
				
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(true);
				
				if(!dialog.isShowing()){
					dialog.show();
					// The custom view is set after show(), which replaces the default layout that
					// show() installs.
					dialog.setContentView(mview);
				}
				
			}else if("3".equals(addpermit)){
				mian_head.setVisibility(View.VISIBLE);
				
				delAccountLy.setVisibility(View.GONE);
				marknameLine.setVisibility(View.GONE);
				findgroupLine.setVisibility(View.GONE);
				top_rightText.setVisibility(View.VISIBLE);
				top_rightText.setText(R.string.next);
				
				addpermit0.setVisibility(View.GONE);
				addpermit3.setVisibility(View.VISIBLE);
				
				// The question is shown here; the typed reply is compared with addanswer only when
				// the user confirms.
				question.setText(addquestion);
			}
		}
	}
	
	/**
	 * Sex "1" shows 男 and "2" shows 女; any other value leaves the label unchanged.
	 */
	private void initData()
	{
		StringUtils.getIsNotUrl(hdurl, header, headIV, options, imageLoader);
		
		nameTV.setText(name);
		
		if("1".equals(sex))
			sexTV.setText("男 ");
		else if("2".equals(sex))
			sexTV.setText("女 ");
		
		if(StringUtils.isNotEmpty(age))
		{
			// Age is the current calendar year minus the first four characters read as an integer,
			// so a value of four characters or fewer shows nothing, and non-digits there make
			// parseInt throw NumberFormatException.
			if(age.length() > 4)
			{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				int year = calendar.get(Calendar.YEAR);
				int yearbirth = Integer.parseInt(age.substring(0,4));
				ageTV.setText((year - yearbirth)+"岁 ");
			}
		}
		conameTV.setText(coname);
	}
	
	private void initListener()
	{
		// The clear button for the remark box is shown only while it holds text; INVISIBLE keeps
		// its space so the row does not shift.
		marknameET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if(TextUtils.isEmpty(s)){
					delAccountLy.setVisibility(View.INVISIBLE);
				}else{
					delAccountLy.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		delAccountLy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				marknameET.setText("");
				
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId()) {
			// Opens the group picker with the current gid; the choice comes back as request 2.
			case R.id.findgroupLine:
				Intent intent = new Intent();
				intent.setClass(activity, FriendSelectActivity.class);
				intent.putExtra("gid", gid);
				intent.putExtra("leftText", leftText);
				activity.startActivityForResult(intent, 2);
				break;
			// Same branches as rightClick, so both entry points send the same request.
			case R.id.confirmBT:
				if(StringUtils.isNotEmpty(addpermit))
				{
					if("0".equals(addpermit)){
						Intent intent1 = new Intent();
						intent1.setClass(activity, FriendAgreeActivity.class);
						intent1.putExtra("fid", fid);
						intent1.putExtra("nickname", name);
						// attcType "101" marks a verification-message request, "102" one sent
						// after a correct answer.
						intent1.putExtra("attcType", "101");
						intent1.putExtra("markname", markname);
						intent1.putExtra("comfirmText", comfirmText.getText().toString());
						intent1.putExtra("leftText", R.string.identity_confirm);
						activity.startActivityForResult(intent1,1);
					}else if("1".equals(addpermit)){
						FriendHttp.getInstance().addUser(StringUtils.getUid(), fid,gid,marknameET.getText().toString(),"",db,this);
					}else if("3".equals(addpermit)){
						// Exact, case- and whitespace-sensitive comparison; if addanswer is null,
						// equals is false and the failure toast shows.
						if(answer.getText().toString().equals(addanswer)){
							Intent intent1 = new Intent();
							intent1.setClass(activity, FriendAgreeActivity.class);
							intent1.putExtra("fid", fid);
							intent1.putExtra("nickname", name);
							intent1.putExtra("markname", markname);
							intent1.putExtra("attcType", "102");
							intent1.putExtra("comfirmText", comfirmText.getText().toString());
							intent1.putExtra("leftText", R.string.identity_confirm);
							activity.startActivityForResult(intent1,1);
						}else{
							UIUtil.toastById(R.string.answer_fail,Toast.LENGTH_SHORT);
						}
					}
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back closes the screen directly.
		finish();
	}
	
	@Override
	protected void leftClick(){
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
			// RESULT_OK from FriendAgreeActivity means the request went out, so this screen closes
			// too.
			case 1://添加好友同意回调
				if(resultCode == RESULT_OK)
					finish();
				break;
			case 2://选择组回调
				if(resultCode == RESULT_OK)
				{
					// This local name shadows the field holding the target's name; only the group
					// label and gid change.
					String name = data.getStringExtra("name");
					gid = data.getStringExtra("gid");
					findgroupET.setText(name);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void rightClick()
	{
		if(StringUtils.isNotEmpty(addpermit))
		{
			if("0".equals(addpermit)){//需要验证
				Intent intent1 = new Intent();
				intent1.setClass(activity, FriendAgreeActivity.class);
				intent1.putExtra("fid", fid);
				intent1.putExtra("nickname", name);
				intent1.putExtra("attcType", "101");
				intent1.putExtra("markname", markname);
				intent1.putExtra("comfirmText", comfirmText.getText().toString());
				intent1.putExtra("leftText", R.string.identity_confirm);
				activity.startActivityForResult(intent1,1);
			}else if("1".equals(addpermit)){//允许任何人
				FriendHttp.getInstance().addUser(StringUtils.getUid(), fid,gid,marknameET.getText().toString(),"",db,this);
			}else if("3".equals(addpermit)){
				if(answer.getText().toString().equals(addanswer)){
					Intent intent1 = new Intent();
					intent1.setClass(activity, FriendAgreeActivity.class);
					intent1.putExtra("fid", fid);
					intent1.putExtra("nickname", name);
					intent1.putExtra("markname", markname);
					intent1.putExtra("attcType", "102");
					intent1.putExtra("comfirmText", comfirmText.getText().toString());
					intent1.putExtra("leftText", R.string.identity_confirm);
					activity.startActivityForResult(intent1,1);
				}else{
					UIUtil.toastById(R.string.answer_fail,Toast.LENGTH_SHORT);
				}
			}
		}
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {  
	    // On each ACTION_DOWN the keyboard is hidden when the touch falls outside the focused
	    // EditText; the event is still passed on so the touched view reacts normally.
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {  
	        View v = getCurrentFocus();  
	        if (isShouldHideInput(v, event)) {                      
	            hideSystemKeyBoard();  
	        }  
	    }  
	    return super.dispatchTouchEvent(event);  
	}
	
	/**
	 * Returns true (hide) when nothing is focused, the focus is not an EditText, or the touch lies
	 * outside its window bounds. The comparisons are strict, so with left 100 and width 200 only x
	 * between 101 and 299 counts as inside, and a touch on the edge hides the keyboard.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
	    if (v != null && (v instanceof EditText)) {  
	        int[] l = { 0, 0 };  
	        v.getLocationInWindow(l);  
	        int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left  
	                + v.getWidth();  
	        if (event.getX() > left && event.getX() < right  
	                && event.getY() > top && event.getY() < bottom) {  
	            return false;  
	        } else {  
	            return true;  
	        }  
	    }  
	    return true;  
	}
	
	/**
	 * Hides the soft input through the focused view's window token; HIDE_NOT_ALWAYS leaves a
	 * keyboard the user opened explicitly.
	 */
	public void hideSystemKeyBoard() {  
	    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);   
	    if (this.getCurrentFocus() != null)
	    	if (this.getCurrentFocus().getWindowToken() != null)   
	    		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);   
	}  
	
}
