/*
 * Drives a shake-to-draw screen. Accelerometer samples in onSensorChanged detect a shake, which
 * sets the shared shaking flag, plays a sound and starts a frame-by-frame grow, hold and shrink
 * animation in showActive. When the animation ends, the last Baidu location fix is sent through
 * ShakeHttp.getShake, or getShakeFail runs if there is no usable fix. getShakeSuccess shows either
 * a red-packet card, which opens a dialog linking to the wallet, or a nearby-person card with
 * distance, which opens a profile; other outcomes show a fading message. Sensor listening follows
 * onResume and onPause, while location updates run from onCreate and follow onStop and onRestart.
 */
package com.id10000.ui.shake;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.ShakeHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.MyinfoActivity;
import com.id10000.ui.shake.entity.CShakeResult;
import com.id10000.ui.wallet.MyWalletActivity;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

public class CShakeActivity extends BaseActivity implements SensorEventListener {

	private ImageView cshake_touming;
	
	private LinearLayout cshake_result;
	
	private TextView cshake_loading;
	
	private TextView fail_tip;
	
	// 红包
	private LinearLayout hb_ly; 
	
	private TextView hb_money;
	
	private TextView hb_title;
	
	private TextView hb_msg;
	
	// 摇到人
	private RelativeLayout people_ly; 
	
	private ImageView people_headImage;
	
	private TextView people_name;
	
	private TextView people_desc;
	
	/**
	 * Screen density, used to turn the animation constants 160 and 21 into pixels.
	 */
	private float density;
	
	/**
	 * Current pixel height of cshake_touming during the animation. It always changes by the same
	 * per-frame step, so it stays a multiple of that step.
	 */
	private int tmheight = 0;
	
	/**
	 * Animation phase: 1 grows, 2 holds and then shrinks, 3 finishes and requests a result. Any
	 * other value ends the loop.
	 */
	private int type = 1;
	
	/**
	 * Counts the hold frames in phase 2; the hold lasts 25 frames.
	 */
	private int statetime = 0;
	
	private  SensorManager sm;
	 
    /* 摇一摇音效 */
	private SoundPool soundPool;
	/**
	 * SoundPool sample ids: sound1 plays when a shake starts and sound2 when a result arrives.
	 * They stay 0 if loading throws.
	 */
	private int sound1;
	private int sound2;
	
	/* 获取系统音频服务 */
	private  AudioManager am; 
	/* 重力感应器感应获得变化数据 */
	private float lastX; 
	/**
	 * Together with lastX, the previous accelerometer reading per axis. All three start at 0, so
	 * the first accepted sample is measured against zero.
	 */
	private float lastY;
	private float lastZ;
	/* 上次检测时间 */
	private long lastUpdateTime; 
	/* 是否正在摇一摇 */
	boolean shaking = false;
	/* 速度阈值，当摇晃速度达到这值后产生作用 */   
	private final int SPEED_SHRESHOLD = 4000;
	/* 两次检测的时间间隔 */   
	private final int UPTATE_INTERVAL_TIME = 70;
	
	/**
	 * Together with latitude, the last location fix. Both stay 0 until the first fix arrives, and
	 * showActive treats both being 0 as having no location.
	 */
	private double longitude;
	
	private double latitude;
	
	private LocationClient mLocationClient;
	
	public MyLocationListenner myListener = new MyLocationListenner();
	
	/**
	 * Formats the red-packet amount with exactly two decimals, e.g. 1.5 becomes "1.50".
	 */
	private DecimalFormat format = new DecimalFormat("0.00");
	
	/**
	 * Current opacity of fail_tip while it fades.
	 */
	private float alpha = 1f;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_cshake;
		STATUS_COLOR = true;
		super.onCreate(savedInstanceState);
		
		
		UIUtil.updateTranslucentStateResource(this, R.drawable.cshake_status);
		
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Density must be read before any shake, because showActive's step and limit depend on it.
        density = dm.density;
        //第一个参数：同时播放数据流的最大个数，第二数据流类型，第三：数据流的质量
        soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM,5);
		//AudioManager负责管理音量、声音等
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
		//初始化声音 
		try {
			sound1 = soundPool.load(this, R.raw.shake_sound_male, 1);
			sound2 = soundPool.load(this, R.raw.shake_match, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        initView();
        // 百度定位
        mLocationClient = new LocationClient(getApplicationContext()); 
        // 注册监听函数
        mLocationClient.registerLocationListener(myListener); 
        LocationClientOption option = new LocationClientOption();
        //设置定位模式
    	option.setLocationMode(LocationMode.Hight_Accuracy); 
    	// 返回的定位结果是百度经纬度，默认值gcj02
    	option.setCoorType("bd09ll"); 
    	// Asks for repeated fixes at this interval in milliseconds, about every 200 seconds. Each
    	// fix overwrites latitude and longitude through myListener.
    	option.setScanSpan(200000);   
        // 打开Gps
    	option.setOpenGps(true); 
    	//返回的定位结果包含地址信息
    	option.setIsNeedAddress(true);
    	// 设置定位参数
        mLocationClient.setLocOption(option); 
        //开启定位
        mLocationClient.start(); 
        // Obtained after location setup; onResume, which runs after onCreate, uses it to register
        // the accelerometer.
        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}
	
	/**
     * 添加响应的监听事件
     */
	@Override
	protected void onResume() {
		try {
			if (sm != null) {
				// SENSOR_DELAY_GAME sets the sample rate. The listener is removed in onPause, so
				// no shakes are detected while the screen is not in front.
				sm.registerListener(this,
						sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_GAME);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onResume();
	}

	/**
	 * 销毁相应的监听事件
	 */
	@Override
	protected void onPause() {
		try {
			if (sm != null) {
				sm.unregisterListener(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	private void initView() {
		ImageView top_left = (ImageView) findViewById(R.id.top_left);
		top_left.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				CShakeActivity.this.finish();
			}
		});
		cshake_touming = (ImageView) findViewById(R.id.cshake_touming);
		cshake_result = (LinearLayout) findViewById(R.id.cshake_result);
		cshake_loading = (TextView) findViewById(R.id.cshake_loading);
		
		fail_tip = (TextView) findViewById(R.id.fail_tip);
		
		hb_ly = (LinearLayout) findViewById(R.id.hb_ly);
		hb_money = (TextView) findViewById(R.id.hb_money);
		hb_title = (TextView) findViewById(R.id.hb_title);
		hb_msg = (TextView) findViewById(R.id.hb_msg);
		hb_ly.setOnTouchListener(new ButtonTouchListener());
		
		people_ly = (RelativeLayout) findViewById(R.id.people_ly);
		people_headImage = (ImageView) findViewById(R.id.people_headImage);
		people_name = (TextView) findViewById(R.id.people_name);
		people_desc = (TextView) findViewById(R.id.people_desc);
		people_ly.setOnTouchListener(new ButtonTouchListener());
	}
	
	/**
	 * Loads the person card's head image.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Resets the phase, the hold counter and the height to 0 before starting. This means a new run
	 * always begins from an empty bar, even if an earlier run was cut short by an exception.
	 * sound1 plays only when the ringer is in normal mode.
	 */
	private void showActive(){
		type=1;
		statetime=0;
		tmheight = 0;
		cshake_touming.getLayoutParams().height = tmheight;
		cshake_touming.requestLayout();
		cshake_touming.setVisibility(View.VISIBLE);
		
		try {
			if (soundPool != null&&am!=null) {
				if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
					soundPool.play(sound1, 1, 1, 0, 0, 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 使用View.postOnAnimation调用系统级别的触发动画
		cshake_touming.postOnAnimation(new Runnable() {
			@Override
			public void run() {
				try {
					if(type==1){
						if(tmheight<160f*density){
							tmheight+=(int)(21*density);
							cshake_touming.getLayoutParams().height = tmheight;
							cshake_touming.requestLayout();
							cshake_touming.postOnAnimation(this);
						}else{
							type=2;
							cshake_touming.postOnAnimation(this);
						}
					}else if(type==2){
						
						// 晃一晃动画结束
						if(statetime<25){
							statetime++;
							cshake_touming.postOnAnimation(this);
						}else{// 缩回原状
							if(tmheight>0){
								tmheight-=(int)(21*density);
								cshake_touming.getLayoutParams().height = tmheight;
								cshake_touming.requestLayout();
								cshake_touming.postOnAnimation(this);
							}else{
								type=3;
								cshake_touming.postOnAnimation(this);
							}
						}
						
					}else if(type==3){
						
						statetime=0;
						tmheight=0;
						cshake_touming.getLayoutParams().height = tmheight;
						cshake_touming.requestLayout();
						cshake_touming.setVisibility(View.GONE);
						
						cshake_result.setVisibility(View.VISIBLE);
						
						cshake_loading.setText("正在为您加载摇一摇结果");
						
						// A fix counts as usable only when the coordinates are not both 0 and
						// neither equals Double.MIN_VALUE. Otherwise getShakeFail clears shaking
						// and a no-location toast is shown.
						if((latitude != 0||longitude != 0)&&latitude!=Double.MIN_VALUE&&longitude!=Double.MIN_VALUE){
							// Coordinates are sent as decimal strings with "2" as the third
							// argument; shaking stays true at this point.
							ShakeHttp.getInstance().getShake(latitude+"",longitude+"","2", CShakeActivity.this);
						}else{		
							getShakeFail();
							UIUtil.toastById(activity,
									R.string.nopermission_address, 3000);			
						}
						
					}else{
						// Any other phase value ends the loop and re-allows shakes.
						shaking = false;
						cshake_touming.setVisibility(View.GONE);
					}	
				} catch (Exception e) {
					e.printStackTrace();
					// An exception stops the reposting, so shaking is cleared here; otherwise no
					// further shake could be detected.
					shaking = false;
				}
			}
		});
	}
	
	/**
	 * Builds the red-packet dialog from the card's displayed texts. "View wallet" dismisses it and
	 * opens MyWalletActivity, while the close icon, a tap anywhere on the content, or a touch
	 * outside the dialog only dismiss it.
	 */
	private void createHbDialog(String desc,String money){
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_cshake_hb, null);
		ImageView close = (ImageView) view.findViewById(R.id.close);
		TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
		TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
		TextView viewwallet = (TextView) view.findViewById(R.id.viewwallet);
		
		tv_desc.setText(desc);
		tv_money.setText(money);

		viewwallet.setOnTouchListener(new ButtonTouchListener());
		viewwallet.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				Intent intent = new Intent();
				intent.setClass(CShakeActivity.this, MyWalletActivity.class);
				startActivity(intent);
			}
			
		});
		close.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		
		view.setOnClickListener(new OnClickListener(){// dialog空白点击消失

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
			
		});
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		// The content view, gravity, size, animation and dim level are all applied after show().
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.5f;// 背景变暗程度
		dialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Builds the name plus a space, then for gender "1" or "2" appends a "#" placeholder. An
	 * ImageSpan over that last character replaces it with the boy or girl icon. Example: "Li" with
	 * gender "1" gives "Li #", with the span covering index 3 to 4. Any other gender leaves just
	 * "Li ".
	 */
	private SpannableStringBuilder getheadname(String fname,String gender){
		SpannableStringBuilder ssb = new SpannableStringBuilder(fname).append(" ");
		if(StringUtils.isNotEmpty(gender)){
			/* 性别标识 */
			if("1".equals(gender)){
				ssb.append("#");
				ImageSpan isp = new ImageSpan(this,R.drawable.icon_boy,ImageSpan.ALIGN_BASELINE);
		        ssb.setSpan(isp, ssb.length()-1, ssb.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
			}else if("2".equals(gender)){
				ssb.append("#");
				ImageSpan isp = new ImageSpan(this,R.drawable.icon_girl,ImageSpan.ALIGN_BASELINE);
		        ssb.setSpan(isp, ssb.length()-1, ssb.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
			}
		}
		return ssb;
	}

	/**
	 * Clears shaking, hides the loading text and plays sound2 when the ringer is in normal mode.
	 * State "1" with type "1" shows the red-packet card, and with type "2" the person card; any
	 * other type shows nothing. Any other state shows msgg as a fading tip when msgg is non-empty.
	 */
	public void getShakeSuccess(final CShakeResult entity) {
		shaking=false;
		cshake_result.setVisibility(View.GONE);
		
		try {	
			if (soundPool != null&&am!=null) {
				if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
					soundPool.play(sound2, 1, 1, 0, 0, 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if("1".equals(entity.state)){
			//  此时表示摇到红包
			if("1".equals(entity.type)){
				hb_ly.setVisibility(View.VISIBLE);
				hb_money.setText(format.format(entity.money));
				hb_msg.setText(entity.msgg);
				hb_title.setText(entity.title);
				hb_ly.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Uses the texts already shown on the card, so the dialog gets the
						// two-decimal amount.
						createHbDialog(hb_msg.getText().toString(), hb_money.getText().toString());
					}
				});
			
			// 此时表示摇到同学
			}else if("2".equals(entity.type)){
				people_ly.setVisibility(View.VISIBLE);
				
				StringUtils.getIsNotUrl(entity.hdurl, entity.header, people_headImage,
						options, imageLoader);
				
				people_name.setText(getheadname(entity.nickname,entity.gender));
				
				try {
					// Distance from this device's last fix to the coordinates returned for the
					// other user.
					LatLng p1LL = new LatLng(latitude, longitude);
					LatLng p2LL = new LatLng(entity.lat, entity.lon);
					
					double distance = DistanceUtil.getDistance(p1LL, p2LL);
				
					// A result of -1 leaves the description unchanged. Below 1000 the distance is
					// shown in whole meters, truncated, so 845.7 shows 845; otherwise it is shown
					// in kilometers with two decimals, so 1500 shows 1.50.
					if (distance != -1) {
						if (distance < 1000) {
							people_desc.setText("相距 " + (int) distance + " 米");
						} else {
							people_desc.setText("相距 "+(format2.format(distance / 1000))+ " 公里");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				people_ly.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Builds a friend record with the current uid as owner and the shaken
						// user's uid as fid, then passes it as the "fEntity" extra to
						// MyinfoActivity.
						FriendEntity fEntity = new FriendEntity();
						fEntity.setUid(StringUtils.getUid());
						fEntity.setFid(entity.uid);
						fEntity.setHdurl(entity.hdurl);
						fEntity.setHeader(entity.header);
						fEntity.setNickname(entity.nickname);

						Intent intent = new Intent();
						intent.setClass(CShakeActivity.this, MyinfoActivity.class);
						intent.putExtra("fEntity", fEntity);
						startActivity(intent);
					}
					
				});
			}
		}else{
			if(StringUtils.isNotEmpty(entity.msgg)){
				fail_tip.setVisibility(View.VISIBLE);
				fail_tip.setText(entity.msgg);
				alpha = 1f;
				fail_tip.postOnAnimation(new Runnable() {  
					@Override
					public void run() {
						// Opacity drops by 0.008 per frame, so from 1 it reaches 0 after 125
						// frames. The fade stops early, hiding the tip, if the tip was hidden or a
						// new shake has started.
						alpha -= 0.008;
						if(fail_tip.getVisibility()!=View.GONE&&!shaking
								&&!(alpha<=0)){
							ViewHelper.setAlpha(fail_tip, alpha);
							fail_tip.postOnAnimation(this);
						}else {
							fail_tip.setVisibility(View.GONE);
						}
					}
				});				
			}
		}
	}
	
	/**
	 * Ends a shake with no result: it re-allows shaking and hides the loading panel.
	 */
	public void getShakeFail() {			
		shaking=false;
		cshake_result.setVisibility(View.GONE);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Samples are ignored while shaking and when they arrive within 70 ms of the last accepted
		// one. Speed is the length of the change vector divided by the interval in milliseconds,
		// times 10000. Example: a change of length 30 over 75 ms gives 30/75*10000 = 4000, which
		// meets the 4000 threshold. On the first sample, lastUpdateTime is 0, so the interval is
		// huge and the speed is near zero.
		if(!shaking){
			long currentUpdateTime = System.currentTimeMillis();
			long timeInterval = currentUpdateTime - lastUpdateTime;
			
			if (timeInterval <= UPTATE_INTERVAL_TIME){
				return;
			}
			lastUpdateTime = currentUpdateTime;
			float[] values = event.values;
			
			float x = values[0];
			float y = values[1];
			float z = values[2];
			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;
			
			lastX = x;
			lastY = y;
			lastZ = z;
			double speed = Math.sqrt(deltaX*deltaX + deltaY*deltaY + deltaZ*deltaZ) / timeInterval * 10000;
			
			if (speed >= SPEED_SHRESHOLD){
				shaking=true;
				// Hides any card or tip left from the previous result before the new animation
				// starts.
				hb_ly.setVisibility(View.GONE);
				people_ly.setVisibility(View.GONE);
				fail_tip.setVisibility(View.GONE);
				showActive();
			}
		}
	}
	
	@Override
	protected void onStop() {
		// Stops location updates while stopped; onRestart starts them again, since onCreate only
		// starts them once.
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mLocationClient.start();
	}
	
	@Override
	protected void onDestroy() {
		if (soundPool != null) {
			// Releases the loaded sounds and nulls the pool so later playback checks skip it.
			soundPool.release();
			soundPool = null;
		}
		super.onDestroy();
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each non-null fix overwrites both coordinates; null callbacks keep the previous fix.
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		}
	}
	
	/**
	 * Two-decimal format for the kilometer distance in the person card.
	 */
	private DecimalFormat format2 = new DecimalFormat("0.00");
}
