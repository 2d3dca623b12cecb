/*
 * Lets the user compose a post from text, selected images, @-mentions, emoji, a picked location, a
 * visibility level and an anonymity switch. UI state lives in fields shared by the listeners:
 * imgsPathList is read by the grid adapter, the photo picker and the publish step, and showFace
 * decides whether the emoji panel or the soft keyboard owns the bottom bar. Pickers are started
 * with startActivityForResult, and onActivityResult merges their answers into that state.
 * rightClick publishes the post in one database transaction: it writes a queue record plus one
 * key/value row per field, starts QueueService, broadcasts a refresh and returns the same fields
 * to the caller. A second path, uploadFile followed by onSuccess or onFailure, uploads the images
 * one by one and then creates the post over HTTP.
 */
package com.id10000.ui.privatecircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.MyFragmentPagerAdapter;
import com.id10000.adapter.privatecircle.DynamicGridAdapter;
import com.id10000.adapter.privatecircle.DynamicLeastPicAdapter;
import com.id10000.db.entity.QueueEntity;
import com.id10000.db.entity.QueueValueEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.GLFont;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.service.QueueService;
import com.id10000.frame.ui.NoScrollGridView;
import com.id10000.http.MsgHttp;
import com.id10000.http.PrivatecircleHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.CameraPreviewActivity;
import com.id10000.ui.controls.ControlsMapActivity;
import com.id10000.ui.photo.PhotoSelectActivity;
import com.id10000.ui.privatecircle.entity.PicEntity;
import com.id10000.ui.privatecircle.fragment.FaceFragment;
import com.id10000.ui.service.MemberActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherited members used below come from the BaseActivity hierarchy: layoutId, activity, the top_*
 * bar views, leftClick, rightClick, addHttpHandler and stopHttpHandler. The class is also its own
 * click listener for the option rows.
 */
public class DynamicActivity extends BaseActivity implements OnClickListener {
	private EditText edit_dynamic;
	private AlphaAnimation mShowAnimation;
	private NoScrollGridView imgs_gridview;
	private GridView least_imgs_gridview;
	private LinearLayout least_imgs_container;
	private LinearLayout linear_anonymity;
	private RelativeLayout location;
	private RelativeLayout authority;
	private RelativeLayout rl_addDynamic;
	private ImageButton btn_isAnonymity;
	private ImageView img_authority;
	private ImageView img_address;
	private TextView text_authority;
	private TextView text_address;
	private LinearLayout ll_faceAndAt;
	private ImageView btn_addFace;
	private ImageView btn_atFriends;
	private ImageButton facePage1BT;
	private ImageButton facePage2BT;
	private ImageButton facePage3BT;
	private ImageButton facePage4BT;
	private ImageButton facePage5BT;
	private ViewPager facePage;
	private LinearLayout faceLy;
	/**
	 * Display metrics cached by init. drawWidth is 34 dp in pixels, e.g. 68 at density 2.0.
	 */
	private float density;
	private int widthPixels;
	private int heightPixels;
	private int drawWidth;

	/**
	 * Gallery and camera results use the literal request codes 0 and 1. These two codes cover the
	 * location picker and the @ picker, and all four meet in onActivityResult.
	 */
	private final int LOCATE_REQUEST_CODE = 2;
	private final int AT_FRIENDS_CODE = 3;
	private final int MAX_TEXT_INPUT_LENGTH = 500;

	private DynamicGridAdapter adapter;
	private DynamicLeastPicAdapter leastPicAdapter;
	private FinalDb db;
	private AlertDialog dialog;
	/**
	 * Gets one entry per finished image upload in uploadFile, then is passed whole to createWeibo.
	 */
	private List<PicEntity> picEntities = new ArrayList<PicEntity>();
	private Vibrator vibrator;
	/**
	 * Mirrors anon: true exactly while anon is "1", flipped together in onClick.
	 */
	private boolean isChecked = false;
	/**
	 * Guards initFaced() so the emoji pages and their adapter are built only once per activity.
	 */
	private boolean initFaced = false;
	/**
	 * True while the emoji panel is open. The layout listener then keeps the face/@ bar visible
	 * even after the keyboard has gone.
	 */
	private boolean showFace = false;

	/**
	 * Selected image paths. The same list instance is held by DynamicGridAdapter, so mutate it in
	 * place and call notifyDataSetChanged. CharSequence lets it travel through
	 * putCharSequenceArrayListExtra.
	 */
	private ArrayList<CharSequence> imgsPathList;
	/**
	 * Recent camera shots found by leastPic. A path leaves this list when the user taps it into
	 * imgsPathList.
	 */
	private ArrayList<String> least_imgsPathList;
 
	private String uid;   // 用户帐号
	private String auth = "0";  // 权限0.所有人1.好友，2同公司，3.同公司/好友
	/**
	 * Stays empty until a location is picked, then holds "latitude,longitude,name" as built in
	 * onActivityResult.
	 */
	private String address = "";  // 位置
	private String anon = "0";  //  0.公开 1.匿名

	/** 是否属于企业 */
	private boolean hasMinepublic;
	/**
	 * Non-zero coid enables the company visibility options in the authority dialog.
	 */
	private long coid;
	private ArrayList<Fragment> faceViewList;
	private FragmentPagerAdapter facePageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// layoutId and activity are assigned before super.onCreate. init, initView and addListener
		// must then run in this order, because the listeners attach to views looked up in
		// initView.
		layoutId = R.layout.activity_dynamic;
		activity = this;
		super.onCreate(savedInstanceState);
		init();
		initView();
		addListener();
	}

	private void init() {
		// The uid extra may be absent, in which case uid stays null and is passed on as is.
		db = FinalDb.create(this);
		uid = getIntent().getStringExtra("uid");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		this.density = dm.density;
		this.widthPixels = dm.widthPixels;
		this.heightPixels = dm.heightPixels;
		this.drawWidth = (int) (34 * density);
		coid = StringUtils.getCoid();
		// Any non-zero value from getCoid counts as belonging to a company.
		hasMinepublic = coid != 0;
	}

	private void initView() {
		// The lists are created before the adapters so each adapter wraps these exact instances.
		imgsPathList = new ArrayList<CharSequence>();
		least_imgsPathList = new ArrayList<String>();
		rl_addDynamic = (RelativeLayout) findViewById(R.id.rl_addDynamic);
		imgs_gridview = (NoScrollGridView) findViewById(R.id.imgs_gridview);
		// A transparent selector removes the default press highlight on grid cells.
		imgs_gridview.setSelector(new ColorDrawable(0));
		least_imgs_gridview = (GridView) findViewById(R.id.least_imgs_gridview);
		// 00000000 is an octal literal equal to 0, so this selector is transparent as well.
		least_imgs_gridview.setSelector(new ColorDrawable(00000000));
		least_imgs_container = (LinearLayout) findViewById(R.id.least_imgs_container);
		linear_anonymity = (LinearLayout) findViewById(R.id.linear_anonymity);
		btn_isAnonymity = (ImageButton) findViewById(R.id.btn_isAnonymity);
		authority = (RelativeLayout) findViewById(R.id.authority);
		text_authority = (TextView) findViewById(R.id.text_authority);
		img_authority = (ImageView) findViewById(R.id.img_authority);
		location = (RelativeLayout) findViewById(R.id.location);
		text_address = (TextView) findViewById(R.id.text_address);
		img_address = (ImageView) findViewById(R.id.img_address);
		ll_faceAndAt = (LinearLayout) findViewById(R.id.ll_faceAndAt);
		btn_addFace = (ImageView) findViewById(R.id.btn_addFace);
		btn_atFriends = (ImageView) findViewById(R.id.btn_atFriends);
		facePage1BT = (ImageButton) findViewById(R.id.facePage1BT);
		facePage2BT = (ImageButton) findViewById(R.id.facePage2BT);
		facePage3BT = (ImageButton) findViewById(R.id.facePage3BT);
		facePage4BT = (ImageButton) findViewById(R.id.facePage4BT);
		facePage5BT = (ImageButton) findViewById(R.id.facePage5BT);
		facePage = (ViewPager) findViewById(R.id.facePage);
		faceLy = (LinearLayout) findViewById(R.id.faceLy);
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.dynamic_title);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightText.setText(R.string.dynamic_sure);
		edit_dynamic = (EditText) findViewById(R.id.edit_dynamic);
		// Caps the editor at 500 chars. The filter also applies to text inserted through the
		// Editable by insertPersonnel and insertText, not only to typing.
		edit_dynamic.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_TEXT_INPUT_LENGTH) });
		text_authority.setText(R.string.dynamic_everyone);
		adapter = new DynamicGridAdapter(this, imgsPathList);
		imgs_gridview.setAdapter(adapter);
		leastPicAdapter = new DynamicLeastPicAdapter(this, least_imgsPathList);
		least_imgs_gridview.setAdapter(leastPicAdapter);
		// Needs leastPicAdapter set first, since leastPic notifies it and may show the
		// recent-image strip.
		leastPic();
		vibrator = (Vibrator) this.activity.getSystemService(Service.VIBRATOR_SERVICE);
	}

	private void startVibrator() {
		// Waits 100 ms, vibrates for 200 ms, and the -1 repeat index plays it once.
		long[] pattern = { 100, 200 };
		vibrator.vibrate(pattern, -1);  
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops any vibration still running when the screen leaves the foreground.
		vibrator.cancel();
	}

	private void addListener() {
		btn_isAnonymity.setOnClickListener(this);
		authority.setOnClickListener(this);
		location.setOnClickListener(this);
		linear_anonymity.setOnClickListener(this);
		btn_addFace.setOnClickListener(this);
		btn_atFriends.setOnClickListener(this);
		ll_faceAndAt.setOnClickListener(this);
		
		// Runs on every layout pass and guesses keyboard visibility from how much of the root view
		// lies outside the visible window frame.
		rl_addDynamic.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {  
            @Override  
            public void onGlobalLayout() {  
                Rect r = new Rect();  
                //获取屏幕的可视区域  
                rl_addDynamic.getWindowVisibleDisplayFrame(r);  
                //获取屏幕的高度  
                int screenHeight = rl_addDynamic.getRootView().getHeight();  
                //屏幕高度减去可视区域高度，即键盘高度  
                int heightDifference = screenHeight - (r.bottom - r.top);  

                // A gap over 100 px counts as the keyboard. For example, root 1920 and visible
                // frame 1100 give 820, so the face/@ bar is shown.
                boolean visible = heightDifference > 100;  
                if (visible || showFace) {  
                    ll_faceAndAt.setVisibility(View.VISIBLE);  
                } else {
                    ll_faceAndAt.setVisibility(View.GONE);  
                } 
                
            }  
        }); 
		
		imgs_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The cell at index size(), one past the last image, acts as the add button.
				// Tapping it closes the strip and the emoji panel, hides the keyboard, then opens
				// the camera/gallery sheet.
				if (arg2 == imgsPathList.size()) {
					least_imgs_container.setVisibility(View.GONE);
					if (showFace) {
						showFace = false;
						btn_addFace.setBackgroundResource(R.drawable.msg_face_btn);
						faceLy.setVisibility(View.GONE);
					}
					StringUtils.hideSystemKeyBoard(activity);
					createSelectImgsView();
				}
			}
		});
		
		imgs_gridview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A long press on an image turns on delete mode with a vibration. A long press on
				// the add cell turns it off. Returning true stops a click from following.
				if (arg2 != imgsPathList.size()) {
					adapter.setIsDelete(true);
					startVibrator();  
				} else {
					adapter.setIsDelete(false);
				}
				return true;
			}
		});
		
		least_imgs_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Moves the tapped recent path into the selection. When the strip list becomes
				// empty, isLeastImgsPathListEmpty hides the strip.
				imgsPathList.add(least_imgsPathList.get(position));
				adapter.notifyDataSetChanged();
				least_imgsPathList.remove(position);
				leastPicAdapter.notifyDataSetChanged();
				isLeastImgsPathListEmpty();
			}
		});

		edit_dynamic.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 解决scrollview和edittext滑动的冲突
				edit_dynamic.getParent().requestDisallowInterceptTouchEvent(true);
				// On release the emoji panel is closed and the keyboard requested, so only one
				// input surface is open at a time.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showFace = false;
                    faceLy.setVisibility(View.GONE);
                    btn_addFace.setBackgroundResource(R.drawable.msg_face_btn);
                    ll_faceAndAt.setVisibility(View.VISIBLE);
					StringUtils.showSystemKeyBoard(activity);
				}
				// Returning false lets the EditText still handle the touch itself, for example
				// cursor placement.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first for every click, then this switch handles this screen's ids.
		super.onClick(v);
		
		switch (v.getId()) {
			case R.id.linear_anonymity:
				// Tapping the row toggles anonymity. anon and the icon follow isChecked, e.g.
				// false→ anon "1" with icon on.
				if (isChecked == false) {
					anon = "1";
					btn_isAnonymity.setBackgroundResource(R.drawable.anonymity_on);
				} else {
					anon = "0";
					btn_isAnonymity.setBackgroundResource(R.drawable.anonymity_off);
				}
				isChecked = isChecked == false ? true : false;
				break;
	
			case R.id.location:
				// The result arrives in onActivityResult under LOCATE_REQUEST_CODE.
				Intent intent = new Intent(this, ControlsMapActivity.class);
				startActivityForResult(intent, LOCATE_REQUEST_CODE);
				break;
	
			case R.id.authority:
				createSelectAuthorityView();
				break;
				
		// 点击显示表情布局
		case R.id.btn_addFace:
			// Builds the emoji pages on first use before the panel can be shown.
			initFaced();
			if (showFace == false) {
				showFace = true;  
				StringUtils.hideSystemKeyBoard(this);
				// The panel appears 100 ms after the keyboard is asked to hide, and the button
				// icon switches to the keyboard image at the same moment.
				PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
					@Override
					public void run() {
						btn_addFace.setBackgroundResource(R.drawable.msg_keyboard2_btn);
						faceLy.setVisibility(View.VISIBLE);
					}
				}, 100);
			} else {
				showFace = false;
				btn_addFace.setBackgroundResource(R.drawable.msg_face_btn);
				faceLy.setVisibility(View.GONE);
				// toggleSoftInput brings the keyboard back when the panel closes, since it was
				// hidden when the panel opened.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
				
		// 点击选择好友
		case R.id.btn_atFriends:
			// The picker result comes back under AT_FRIENDS_CODE as a "member" string. These
			// extras are passed as literal values.
			Intent intent2 = new Intent();
			intent2.setClass(this, MemberActivity.class);
			intent2.putExtra("uids", "");
			intent2.putExtra("id", "0");
			intent2.putExtra("max", 0);
			intent2.putExtra("type", 0);
			startActivityForResult(intent2, AT_FRIENDS_CODE);
			break;
				
		default:
			break;
		}
		
	}

	@SuppressLint("InflateParams")
	private void createSelectAuthorityView() {
		// Builds a bottom sheet for visibility. Each option sets the label text, sets auth to its
		// code, dismisses the sheet and refreshes the icon.
		Builder builder = new Builder(activity);
	    final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.item_authority, null);
		RelativeLayout companyButton = (RelativeLayout) view.findViewById(R.id.company);
		RelativeLayout friendButton = (RelativeLayout) view.findViewById(R.id.select_friend);
		RelativeLayout companyAndFriendButton = (RelativeLayout) view.findViewById(R.id.select_companyAndFriend);
		RelativeLayout everyoneButton = (RelativeLayout) view.findViewById(R.id.select_everyone);
 
		final ImageView companychecked = (ImageView) view.findViewById(R.id.companychecked);
		final ImageView friendchecked = (ImageView) view.findViewById(R.id.friendchecked);
		final ImageView companyAndFriendchecked = (ImageView) view.findViewById(R.id.companyAndFriendchecked);
		final ImageView everyonechecked = (ImageView) view.findViewById(R.id.everyonechecked);

		Button cancelButton = (Button) view.findViewById(R.id.cancel);

		// Pre-checks the option by comparing the current label with the four label strings the
		// option handlers set. A label matching none of them leaves all four check marks at their
		// layout state.
		if (text_authority.getText().equals("企业可见")) {
			companychecked.setVisibility(View.VISIBLE);
			friendchecked.setVisibility(View.INVISIBLE);
			companyAndFriendchecked.setVisibility(View.INVISIBLE);
			everyonechecked.setVisibility(View.INVISIBLE);
		} else if (text_authority.getText().equals("好友可见")) {
			companychecked.setVisibility(View.INVISIBLE);
			friendchecked.setVisibility(View.VISIBLE);
			companyAndFriendchecked.setVisibility(View.INVISIBLE);
			everyonechecked.setVisibility(View.INVISIBLE);
		} else if (text_authority.getText().equals("企业、好友可见")) {
			companychecked.setVisibility(View.INVISIBLE);
			friendchecked.setVisibility(View.INVISIBLE);
			companyAndFriendchecked.setVisibility(View.VISIBLE);
			everyonechecked.setVisibility(View.INVISIBLE);
		} else if (text_authority.getText().equals("全世界可见")) {
			companychecked.setVisibility(View.INVISIBLE);
			friendchecked.setVisibility(View.INVISIBLE);
			companyAndFriendchecked.setVisibility(View.INVISIBLE);
			everyonechecked.setVisibility(View.VISIBLE);
		}

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 选择公司可见
		if (hasMinepublic) {
			// These four handlers are only attached when hasMinepublic is true, offering auth 2,
			// 1, 3 and 0.
			companyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					companychecked.setVisibility(View.VISIBLE);
					friendchecked.setVisibility(View.INVISIBLE);
					companyAndFriendchecked.setVisibility(View.INVISIBLE);
					everyonechecked.setVisibility(View.INVISIBLE);
					text_authority.setText("企业可见");
					auth = "2";
					dialog.dismiss();
					changeAuthorityImg();
				}
			});

			// 选择好友可见
			friendButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					companychecked.setVisibility(View.INVISIBLE);
					friendchecked.setVisibility(View.VISIBLE);
					companyAndFriendchecked.setVisibility(View.INVISIBLE);
					everyonechecked.setVisibility(View.INVISIBLE);
					text_authority.setText("好友可见");
					auth = "1";
					dialog.dismiss();
					changeAuthorityImg();
				}
			});

			// 选择同公司、好友可见
			companyAndFriendButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					companychecked.setVisibility(View.INVISIBLE);
					friendchecked.setVisibility(View.INVISIBLE);
					companyAndFriendchecked.setVisibility(View.VISIBLE);
					everyonechecked.setVisibility(View.INVISIBLE);
					text_authority.setText("企业、好友可见");
					auth = "3";
					dialog.dismiss();
					changeAuthorityImg();
				}
			});

			// 选择全世界可见
			everyoneButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					companychecked.setVisibility(View.INVISIBLE);
					friendchecked.setVisibility(View.INVISIBLE);
					companyAndFriendchecked.setVisibility(View.INVISIBLE);
					everyonechecked.setVisibility(View.VISIBLE);
					text_authority.setText("全世界可见");
					auth = "0";
					dialog.dismiss();
					changeAuthorityImg();
				}
			});
		} else {
			// 没有公司只能有好友可见，全世界可见0
			companyButton.setVisibility(View.GONE);
			// With a zero coid both company rows are hidden and get no listeners, so only auth 1
			// and auth 0 can be chosen.
			companyAndFriendButton.setVisibility(View.GONE);
			
			friendButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					companychecked.setVisibility(View.INVISIBLE);
					friendchecked.setVisibility(View.VISIBLE);
					companyAndFriendchecked.setVisibility(View.INVISIBLE);
					everyonechecked.setVisibility(View.INVISIBLE);
					text_authority.setText("好友可见");
					auth = "1";
					dialog.dismiss();
					changeAuthorityImg();
				}
			});
			
			everyoneButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					companychecked.setVisibility(View.INVISIBLE);
					friendchecked.setVisibility(View.INVISIBLE);
					companyAndFriendchecked.setVisibility(View.INVISIBLE);
					everyonechecked.setVisibility(View.VISIBLE);
					text_authority.setText("全世界可见");
					auth = "0";
					dialog.dismiss();
					changeAuthorityImg();
				}
			});
			
		}
		
		// A tap outside or the back key dismisses the sheet without changing auth.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		// The custom view is set after show(), once the window exists. The window is then pinned
		// to the bottom edge with the slide style.
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		// MATCH_PARENT width and WRAP_CONTENT height give a full-width sheet at the bottom.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);

		// Syncs the icon with the current auth when the sheet opens.
		changeAuthorityImg();
	}

	private void changeAuthorityImg() {
		// Any auth other than "0" (1, 2 or 3) uses the restricted icon.
		if (auth.equals("0")) {
			img_authority.setBackgroundResource(R.drawable.authority1);
		} else {
			img_authority.setBackgroundResource(R.drawable.authority2);
		}
	}

	@SuppressLint("InflateParams")
	private void createSelectImgsView() {
		Builder builder = new Builder(activity);
	    final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.item_selectpic, null);
		RelativeLayout cameraButton = (RelativeLayout) view.findViewById(R.id.camera);
		RelativeLayout pictureButton = (RelativeLayout) view.findViewById(R.id.select_picture);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);

		// The camera flow uses request code 1, whose result paths are appended. Both buttons need
		// mounted external storage, otherwise a toast is shown, and the sheet is dismissed either
		// way.
		cameraButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					// 运行时没有sdcard
					UIUtil.toastById(activity, com.id10000.R.string.sdcardnouser, Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent();
					intent.setClass(activity, CameraPreviewActivity.class);
					activity.startActivityForResult(intent, 1);
				}
				dialog.dismiss();
			}
		});
		
		pictureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { 
					// 运行时没有sdcard
					UIUtil.toastById(activity, com.id10000.R.string.sdcardnouser, Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent();
					intent.setClass(activity, PhotoSelectActivity.class);
					intent.putExtra("leftText", "最近图片");
					// The current selection is handed to the picker, and its result under code 0
					// replaces the list.
					intent.putCharSequenceArrayListExtra("imgsPathList", imgsPathList);
					activity.startActivityForResult(intent, 0);
				}
				dialog.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, so a cancelled picker leaves every field
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// The gallery returns the full new selection, so the list is cleared first. Delete
				// mode is reset because cell positions may have changed.
				String[] imageList = data.getStringArrayExtra("imageList");
				imgsPathList.clear();
				for (String image : imageList) {
					imgsPathList.add(image);
				}
				adapter.setIsDelete(false);
				adapter.notifyDataSetChanged();
				break;

			case 1:
				// The camera returns only new shots, which are appended after the existing paths.
				String[] imageList2 = data.getStringArrayExtra("imageList");
				for (String iamge : imageList2) {
					imgsPathList.add(iamge);
				}
				adapter.notifyDataSetChanged();
				break;

			case LOCATE_REQUEST_CODE:
				// An empty or null address keeps the previous location.
				String address = data.getExtras().getString("address");
				if (address != null && !address.equals("")) {
					Double latitude = data.getExtras().getDouble("latitude");
					Double longitude = data.getExtras().getDouble("longitude");
					// E.g. latitude 31.2, longitude 121.5 and name "X" store "31.2,121.5,X". Only
					// the name is shown on screen.
					this.address = latitude + "," + longitude + "," + address;
					text_address.setText(address);
					img_address.setBackgroundResource(R.drawable.location2);
				}
				break;

			case AT_FRIENDS_CODE:
				// Splits entries on ";" and fields on ",", and skips entries with fewer than two
				// fields. E.g. "12,Ann;34,Bob" inserts "@Ann", then "、", then "@Bob", then "、".
				String[] members = data.getStringExtra("member").split(";");
				for (String person : members) {
					if (person.split(",").length > 1) {
						insertPersonnel("@" + person.split(",")[1], person);
						insertText("、");
					}
				}
				break; 
			default:
				break;
			}
		}
	}

	// 插入@好友文字
	private void insertPersonnel(String name, String text) {
		// The editor text keeps the whole entry wrapped in staff_id tags. An ImageSpan over that
		// exact range draws only the coloured name, so the tag is visible as the name but sent as
		// markup.
		String url = "<staff_id>" + text +"</staff_id>";  
		// Width is 18 dp per character. For "@Ann" at density 2.0 that is 4*36 = 144 px wide, 40
		// px high, with text size 36.
		Bitmap bitmap = GLFont.getImage((int) (density * 18 * name.length()), (int) (20 * density), name, (int) (density * 18),  
				Color.parseColor("#19b5ed"));  
		SpannableString ss = new SpannableString(url);  
		ImageSpan span = new ImageSpan(this, bitmap, ImageSpan.ALIGN_BASELINE);  
		ss.setSpan(span, 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);    
		Editable et = edit_dynamic.getText();  
		int start = edit_dynamic.getSelectionStart();  
		// With no selection (-1), the insert goes at the end of the text.
		if (start == -1) {
			start = edit_dynamic.getText().toString().length();
		}
		et.insert(start, ss);
	}
	
	// 插入文字
	private void insertText(String text) {
		// Same insertion rule as insertPersonnel, but as plain text.
		Editable et = edit_dynamic.getText();  
		int start = edit_dynamic.getSelectionStart();  
		if (start == -1) {
			start = edit_dynamic.getText().toString().length();
		}
		et.insert(start, text);
	}
	
	public void leastPic() {
		// Queries the media store for images taken between ten minutes and 1.5 seconds ago.
		String[] projection = { 
				MediaStore.Images.Media.DATA, 
				MediaStore.Images.Media.DATE_TAKEN, 
				};
		Cursor mImgcursor;
		// Both bounds use the current time. E.g. now = 1,000,000 ms gives 400,000 < DATE_TAKEN <
		// 998,500.
		String selection = MediaStore.Images.Media.DATE_TAKEN + ">"
				+ (System.currentTimeMillis() - 1000 * 60 * 10) + " and "
				+ MediaStore.Images.Media.DATE_TAKEN + "<"
				+ (System.currentTimeMillis() - 1500); 		
		// The newest four rows by _ID are read.
		mImgcursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				projection,
				selection,
				null,
				MediaStore.Images.Media._ID + " desc");

		if (mImgcursor != null) {
			int rows = 0;
			// The post-increment stops after at most four rows: rows 0 to 3 pass, and at 4 the
			// test fails before moveToNext is called.
			while (rows++ < 4 && mImgcursor.moveToNext()) {
				String path = mImgcursor
						.getString(mImgcursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
				least_imgsPathList.add(path);
			}
			// Shows or hides the strip from the number of paths found. With no rows, or a null
			// cursor, nothing is added.
			isLeastImgsPathListEmpty();
			leastPicAdapter.notifyDataSetChanged();
			mImgcursor.close();
		}
	}
	
	/**
	 * Keeps the strip's visibility in step with its list, fading it out when empty and in
	 * otherwise.
	 */
	public void isLeastImgsPathListEmpty() {
		if (least_imgsPathList.size() == 0) {
			closeRecentlyImage();
		} else {
			showRecentlyImage();
		}
	}
	
	/**
	 * Handles one finished upload. The entity is stored and position advanced, then either the
	 * next path is uploaded or, once position reaches size, the post is created with all collected
	 * entities. E.g. size 3: position 0 → upload index 1, position 1 → upload index 2, position 2
	 * → createWeibo.
	 */
	public void uploadFile(PicEntity entity, int position, int size){
		picEntities.add(entity);
		position++;
    	if( position < size){
    		addHttpHandler(PrivatecircleHttp.getInstance().uploadFile(imgsPathList.get(position).toString(),position, imgsPathList.size(), this));
    		return;
    	}else{
        	addHttpHandler(PrivatecircleHttp.getInstance().createWeibo(uid, address, android.os.Build.MODEL, edit_dynamic.getText().toString(), auth, picEntities, anon, this));
    	}
	}

	/**
	 * Closes the dialog field if it was set, then returns RESULT_OK without data and finishes.
	 */
	public void onSuccess() {
		if (dialog != null) {
			dialog.dismiss();
		}
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Only closes the dialog field, leaving the editor content in place for another attempt.
	 */
	public void onFailure() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is checked in priority order. First it leaves delete mode, then it closes the emoji
		// panel, then it finishes. While the recent strip is visible it only hides the strip.
		if (least_imgs_container.getVisibility() == View.GONE && adapter.getIsDelete()) {
			adapter.setIsDelete(false);
			adapter.notifyDataSetChanged();
		} else if (least_imgs_container.getVisibility() == View.GONE && imgsPathList.size() == 0) {
			if (showFace) {
				showFace = false;
				btn_addFace.setBackgroundResource(R.drawable.msg_face_btn);
				faceLy.setVisibility(View.GONE);
			} else {
				finish();
			}
		} else if (least_imgs_container.getVisibility() == View.GONE && imgsPathList.size() > 0 && adapter.getIsDelete() == false) {
			if (showFace) {
				showFace = false;
				btn_addFace.setBackgroundResource(R.drawable.msg_face_btn);
				faceLy.setVisibility(View.GONE);
			} else {
				finish();
			}
		} else if (least_imgs_container.getVisibility() == View.VISIBLE) {
			least_imgs_container.setVisibility(View.GONE);
		}
	}

	@Override
	protected void leftClick() {
		// Same priority chain as onBackPressed, after hiding the keyboard. In the empty-selection
		// branch the face/@ bar is also hidden.
		StringUtils.hideSystemKeyBoard(this);
		if (least_imgs_container.getVisibility() == View.GONE && adapter.getIsDelete()) {
			adapter.setIsDelete(false);
		} else if (least_imgs_container.getVisibility() == View.GONE && imgsPathList.size() == 0) {
			if (showFace) {
				showFace = false;
				btn_addFace.setBackgroundResource(R.drawable.msg_face_btn);
				faceLy.setVisibility(View.GONE);
				ll_faceAndAt.setVisibility(View.GONE);
			} else {
				finish();
			}
		} else if (least_imgs_container.getVisibility() == View.GONE && imgsPathList.size() > 0 && adapter.getIsDelete() == false) {
			if (showFace) {
				showFace = false;
				btn_addFace.setBackgroundResource(R.drawable.msg_face_btn);
				faceLy.setVisibility(View.GONE);
			} else {
				finish();
			}
		} else if (least_imgs_container.getVisibility() == View.VISIBLE) {
			least_imgs_container.setVisibility(View.GONE);
		}
	}

	@Override
	protected void rightClick() {
		// Publishing needs trimmed text or at least one image. Otherwise only a toast is shown and
		// nothing is written.
		stopHttpHandler();
		if (edit_dynamic.getText().toString().trim().equals("") && imgsPathList.size() == 0) {
			UIUtil.toastByText("内容不能为空！", Toast.LENGTH_SHORT);
		} else {
			try {
				String firstImg = "";
				if (imgsPathList.size() > 0) {
					firstImg = imgsPathList.get(0).toString();
				}
				String content = edit_dynamic.getText().toString().trim();
				long time = System.currentTimeMillis();

				// The queue record, its images and its key/value rows are written together, so the
				// service never sees a partial post.
				db.beginTransaction();

				QueueEntity queueEntity = new QueueEntity();
				// Literal arguments are passed as they stand. The image count, time, trimmed
				// content and first image path describe the post.
				queueEntity.setQueueEntity(uid, 0, 1, 137, 0, imgsPathList.size(), 0, time, content, firstImg);
				db.saveBindId(queueEntity);
				// saveBindId fills in the new row id, which links the image rows and the value
				// rows below.
				long qid = queueEntity.getId();
				PrivatecircleHttp.getInstance().setImg(qid, 1, imgsPathList, db);

				QueueValueEntity queueValueEntity = new QueueValueEntity();
				// Seven key/value rows follow: uid, location, equipment, content, range, anon and
				// dataType.
				queueValueEntity.setQueueValueEntity(qid, 0, "", "", 0, "uid", uid);
				db.save(queueValueEntity);
				QueueValueEntity queueValueEntity1 = new QueueValueEntity();
				queueValueEntity1.setQueueValueEntity(qid, 0, "", "", 0, "location", address);
				db.save(queueValueEntity1);
				QueueValueEntity queueValueEntity2 = new QueueValueEntity();
				// Anonymous posts report "android" instead of the device model.
				queueValueEntity2.setQueueValueEntity(qid, 0, "", "", 0, "equipment", anon.equals("1") ? "android" : android.os.Build.MODEL);
				db.save(queueValueEntity2);
				QueueValueEntity queueValueEntity3 = new QueueValueEntity();
				// The stored content goes through doSendMsgInfo, while the result intent below
				// carries the raw trimmed content.
				queueValueEntity3.setQueueValueEntity(qid, 0, "", "", 0, "content", MsgHttp.getInstance().doSendMsgInfo(content));
				db.save(queueValueEntity3);
				QueueValueEntity queueValueEntity4 = new QueueValueEntity();
				queueValueEntity4.setQueueValueEntity(qid, 0, "", "", 0, "range", auth);
				db.save(queueValueEntity4);
				QueueValueEntity queueValueEntity5 = new QueueValueEntity();
				queueValueEntity5.setQueueValueEntity(qid, 0, "", "", 0, "anon", anon);
				db.save(queueValueEntity5);
				QueueValueEntity queueValueEntity6 = new QueueValueEntity();
				queueValueEntity6.setQueueValueEntity(qid, 0, "", "", 0, "dataType", "json");
				db.save(queueValueEntity6);

				db.setTransactionSuccessful();

				// The service starts, the broadcast is sent and the result is set only after the
				// transaction is marked successful.
				Intent intent = new Intent(activity, QueueService.class);
				activity.startService(intent);

				Intent intent1 = new Intent();
				intent1.setAction("com.id10000.ui.privatecircle.PrivateCircleHomeActivity.PrivateCircleBroadcastReciever");
				intent1.putExtra("type", 1);
				sendBroadcast(intent1);

				// Returns the same fields to the caller, with the local time and image paths.
				Intent intent2 = new Intent();
				intent2.putExtra("uid", uid);
				intent2.putExtra("location", address);
				intent2.putExtra("equipment", anon.equals("1") ? "android" : android.os.Build.MODEL);
				intent2.putExtra("content", content);
				intent2.putExtra("range", auth);
				intent2.putCharSequenceArrayListExtra("imgsPathList", imgsPathList);
				intent2.putExtra("anon", anon);
				intent2.putExtra("time", time);
				activity.setResult(Activity.RESULT_OK, intent2);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				UIUtil.toastById(activity, R.string.publish_fail, Toast.LENGTH_SHORT);
			} finally {
				// Runs after finish() too, so the transaction is always closed.
				db.endTransaction();
			}
		}
		// Runs on both the empty and the publish paths.
		StringUtils.hideSystemKeyBoard(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch-down anywhere on the screen hides the recent-image strip before the event
		// reaches the child views.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			closeRecentlyImage();
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showRecentlyImage() {
		// Fades the strip in over 500 ms. The listener clears the animation at the end so later
		// visibility changes aren't held by fillAfter.
		mShowAnimation = new AlphaAnimation(0f, 1f);
		mShowAnimation.setDuration(500);
		mShowAnimation.setFillAfter(true);
		least_imgs_container.startAnimation(mShowAnimation);
		mShowAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				least_imgs_container.clearAnimation();
				mShowAnimation.cancel();
			}
		});
		// Visibility is set right after the fade starts, so the strip is laid out while it
		// animates.
		least_imgs_container.setVisibility(View.VISIBLE);
	}

	private void closeRecentlyImage() {
		// Only acts when the strip is visible, so repeated touch-downs don't restart the fade.
		if (least_imgs_container.getVisibility() == View.VISIBLE) {
			final AlphaAnimation mShowAnimation = new AlphaAnimation(1f, 0f);
			mShowAnimation.setDuration(500);
			mShowAnimation.setFillAfter(true);
			least_imgs_container.startAnimation(mShowAnimation);
			mShowAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					least_imgs_container.clearAnimation();
					mShowAnimation.cancel();
				}
			});
			// The strip is marked GONE at once, and the listener then clears the fade-out.
			least_imgs_container.setVisibility(View.GONE);
		}
	}

	private void initFaced() {
		// Creates five FaceFragment pages, numbered 0 to 4, and wires the page indicators.
		if (!initFaced) {
			initFaced = true;
			faceViewList = new ArrayList<Fragment>();
			Fragment fg1 = FaceFragment.newInstance(0);
			Fragment fg2 = FaceFragment.newInstance(1);
			Fragment fg3 = FaceFragment.newInstance(2);
			Fragment fg4 = FaceFragment.newInstance(3);
			Fragment fg5 = FaceFragment.newInstance(4);
			faceViewList.add(fg1);
			faceViewList.add(fg2);
			faceViewList.add(fg3);
			faceViewList.add(fg4);
			faceViewList.add(fg5);
			facePageAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), faceViewList);
			facePage.setAdapter(facePageAdapter);
			// A limit of 5 keeps all five emoji pages alive while swiping.
			facePage.setOffscreenPageLimit(5);
			facePage.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Highlights only the indicator button matching the selected page.
					switch (position) {
					case 0:
						facePage1BT.setBackgroundResource(R.drawable.page_bg_click);
						facePage2BT.setBackgroundResource(R.drawable.page_bg);
						facePage3BT.setBackgroundResource(R.drawable.page_bg);
						facePage4BT.setBackgroundResource(R.drawable.page_bg);
						facePage5BT.setBackgroundResource(R.drawable.page_bg);
						break;
					case 1:
						facePage1BT.setBackgroundResource(R.drawable.page_bg);
						facePage2BT.setBackgroundResource(R.drawable.page_bg_click);
						facePage3BT.setBackgroundResource(R.drawable.page_bg);
						facePage4BT.setBackgroundResource(R.drawable.page_bg);
						facePage5BT.setBackgroundResource(R.drawable.page_bg);
						break;
					case 2:
						facePage1BT.setBackgroundResource(R.drawable.page_bg);
						facePage2BT.setBackgroundResource(R.drawable.page_bg);
						facePage3BT.setBackgroundResource(R.drawable.page_bg_click);
						facePage4BT.setBackgroundResource(R.drawable.page_bg);
						facePage5BT.setBackgroundResource(R.drawable.page_bg);
						break;
					case 3:
						facePage1BT.setBackgroundResource(R.drawable.page_bg);
						facePage2BT.setBackgroundResource(R.drawable.page_bg);
						facePage3BT.setBackgroundResource(R.drawable.page_bg);
						facePage4BT.setBackgroundResource(R.drawable.page_bg_click);
						facePage5BT.setBackgroundResource(R.drawable.page_bg);
						break;
					case 4:
						facePage1BT.setBackgroundResource(R.drawable.page_bg);
						facePage2BT.setBackgroundResource(R.drawable.page_bg);
						facePage3BT.setBackgroundResource(R.drawable.page_bg);
						facePage4BT.setBackgroundResource(R.drawable.page_bg);
						facePage5BT.setBackgroundResource(R.drawable.page_bg_click);
						break;

					default:
						break;
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}
	}

	/**
	 * Accessors for the editor and the display metrics cached in init. Setters only overwrite the
	 * cached fields and do not re-read the display.
	 */
	public EditText getEdit_dynamic() {
		return edit_dynamic;
	}

	/**
	 * Replacing the field does not move the length filter or the touch listener onto the new
	 * EditText.
	 */
	public void setEdit_dynamic(EditText edit_dynamic) {
		this.edit_dynamic = edit_dynamic;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public int getWidthPixels() {
		return widthPixels;
	}

	public void setWidthPixels(int widthPixels) {
		this.widthPixels = widthPixels;
	}

	public int getHeightPixels() {
		return heightPixels;
	}

	public void setHeightPixels(int heightPixels) {
		this.heightPixels = heightPixels;
	}

	public int getDrawWidth() {
		return drawWidth;
	}

	public void setDrawWidth(int drawWidth) {
		this.drawWidth = drawWidth;
	}

}
