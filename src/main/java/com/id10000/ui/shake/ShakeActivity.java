/*
 * Runs a shake-counting game: accelerometer readings that pass a strength threshold are tallied,
 * and a timer reports the tally to the server every interval seconds. Server replies arrive
 * through success or getGameInfoSuccess, which post a message to UIHandler. UIHandler switches the
 * screen between waiting (0), running (1) with a progress bar filled as shakevalue over max, and
 * finished (2) with the ranking buttons. Finishing stops the timer and the sensor. A running total
 * survives closing the screen through the "shakevalue" preference, which onDestroy writes and
 * onCreate reads.
 */
package com.id10000.ui.shake;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.AppHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ShakeActivity extends BaseActivity implements SensorEventListener  {
	
	private ImageView shake_close,shake_state,shake_pb,shake;
	private FrameLayout shake_fy;
	private ProgressBar shake_gif;
	private TextView state0_tip;
	private Button shakereplay,shakerank;
	private LinearLayout rank;
	
	/**
	 * Starts at -1, outside 0..2, so the first message of any state always applies that state's
	 * layout.
	 */
	private int state = -1;
	/**
	 * max is the target that fills the progress bar; shakevalue is the running total UIHandler
	 * adds server-returned counts into.
	 */
	private long max,shakevalue=0;
	/**
	 * Shakes counted since the last report; the timer task sends it and then subtracts what it sent.
	 */
	private int shakevalueTemp=0;
	/**
	 * Only the shakerank button reads these, and it does nothing unless both are non-null.
	 */
	private String[] rankuids,ranknames;
	/**
	 * Seconds between reports; the timer period is interval*1000 ms.
	 */
	private long interval = 3;
	private String gid;
	private Timer timer;
	private TimerTask task;
	private float density;
	
	public void onCreate(Bundle savedInstanceState) {
		this.activity = this;
		this.layoutId = R.layout.activity_shake;
		this.STATUS_COLOR = true;
		
		super.onCreate(savedInstanceState);
		
		UIUtil.updateTranslucentStateResource(this,R.drawable.shake_status);
		DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	density = dm.density;
    	
    	gid = getIntent().getStringExtra("gid");
    	max = getIntent().getLongExtra("max", 0);
    	interval = getIntent().getIntExtra("interval", 3);
    	rankuids = getIntent().getStringArrayExtra("rankuids");
    	ranknames = getIntent().getStringArrayExtra("ranknames");
		
    	initView();
    	
    	int state_ = getIntent().getIntExtra("state", 0);
    	// sendToTarget only queues the message, so the layout for the starting state is applied
    	// after onCreate returns, by which time the views from initView exist.
    	Message msg = UIHandler.obtainMessage(1,state_,0);
        msg.sendToTarget();
		
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// A finished game discards any saved total and starts neither sensor nor timer; any other
		// state restores the saved total and begins counting.
		if(state_ == 2){
			SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = pf.edit();
            editor.remove("shakevalue");
            editor.commit();
		}else{
			SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(this);
			shakevalue = pf.getLong("shakevalue", 0);
			if (sm != null) {
            	sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            }
			timer = new Timer();
			task = new TimerTask() {
		    	
		    	public void run() {
		    		try {
		    			// The report reads the pending count, sends it, and then subtracts only
		    			// what was sent, so shakes added during the request stay pending. For
		    			// example, 5 pending, 5 sent, 2 arrive meanwhile: 7 - 5 leaves 2 for the
		    			// next tick.
		    			int sent = addShakes(0);
		    			AppHttp.getInstance().setGameValue(gid,sent,ShakeActivity.this);
			    		addShakes(-sent);
		    		} catch (Exception e) {
						e.printStackTrace();
					}
		    	}
		    };
		    // A delay of 0 makes the first report go out at once, even with zero shakes.
		    timer.scheduleAtFixedRate(task, 0, interval*1000);
		}
		
	}
	
	private void initView() {
		shake_close = (ImageView)findViewById(R.id.shake_close);
		shake_state = (ImageView)findViewById(R.id.shake_state);
		state0_tip = (TextView)findViewById(R.id.state0_tip);
		shake_fy = (FrameLayout)findViewById(R.id.shake_fy);
		shake_pb = (ImageView)findViewById(R.id.shake_pb);
		shake = (ImageView)findViewById(R.id.shake);
		shake_gif = (ProgressBar)findViewById(R.id.shake_gif);
		rank = (LinearLayout)findViewById(R.id.rank);
		shakereplay = (Button)findViewById(R.id.shakereplay);
		shakereplay.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Asks the server for a new game; the reply comes back through getGameInfoSuccess
				// or getGameInfoFail.
				AppHttp.getInstance().getGameInfo(gid,null,ShakeActivity.this);
			}
		});
		shakerank = (Button)findViewById(R.id.shakerank);
		shakerank.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(rankuids!=null && ranknames!=null){
					Intent intent = new Intent();
					intent.setClass(ShakeActivity.this, ShakeRankActivity.class);
					intent.putExtra("uids", rankuids);
					intent.putExtra("names", ranknames);
					startActivity(intent);
				}
			}
		});
		shake_close.setOnTouchListener(new ButtonTouchListener());
		shake_close.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				ShakeActivity.this.finish();
			}
		});
	}
	
	Handler UIHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				try{
					int state_ = msg.arg1;
					int shakecount = msg.arg2;
					switch(state_){
					case 0:
						// Repeated messages of the same state skip the visibility changes, which
						// only need applying on a transition.
						if(state!=0){
							shake_state.setImageResource(R.drawable.shake_state0);
							state0_tip.setVisibility(View.VISIBLE);
							shake.setVisibility(View.VISIBLE);
							shake_gif.setVisibility(View.GONE);
							shake_pb.setVisibility(View.INVISIBLE);
							rank.setVisibility(View.GONE);
							shake_fy.setVisibility(View.VISIBLE);
						}
						break;
					case 1:
						if(state!=1){
							shake_state.setImageResource(R.drawable.shake_state1);
							state0_tip.setVisibility(View.GONE);
							shake.setVisibility(View.GONE);
							shake_gif.setVisibility(View.VISIBLE);
							shake_pb.setVisibility(View.VISIBLE);
							rank.setVisibility(View.GONE);
							shake_fy.setVisibility(View.VISIBLE);
						}
						// Unlike the visibility changes, this runs on every state-1 message, so
						// each reply moves the bar.
						shakevalue += shakecount;
						float fl = (float)shakevalue/max;
						int width = (int) (shake_fy.getWidth()-16*density);
						if(shake_fy.getWidth()==0) {
							// not laid out yet, fall back to the measured width
							UIUtil.measure(shake_fy);
							width = (int) (shake_fy.getMeasuredWidth()-16*density);
						}
						// The bar is the inner width (frame minus 16dp) times the filled fraction,
						// but never narrower than 30dp. With density 2, a 316px frame and 50 of
						// 200 shakes: (316-32)*0.25 = 71px; with 10 of 200, 14px is raised to
						// 60px.
						shake_pb.getLayoutParams().width = (int) (width*fl)<30*density?(int)(30*density):(int) (width*fl);
						shake_pb.requestLayout();
						break;
					case 2:
						shake_state.setImageResource(R.drawable.shake_state2);
						state0_tip.setVisibility(View.GONE);
						shake.setVisibility(View.VISIBLE);
						shake_gif.setVisibility(View.GONE);
						shake_pb.setVisibility(View.INVISIBLE);
						rank.setVisibility(View.VISIBLE);
						shake_fy.setVisibility(View.GONE);
						// Once the game has ended, no saved total should be restored, and the
						// timer and sensor are no longer needed.
						SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(ShakeActivity.this);
			            SharedPreferences.Editor editor = pf.edit();
			            editor.remove("shakevalue");
			            editor.commit();
			            if(timer!=null){
							timer.cancel();
							timer = null;
						}
						if(task!=null){
							task.cancel();
							task = null;
						}
						if (sm != null) {
			            	sm.unregisterListener(ShakeActivity.this);
			            }
						break;
					}
					state = state_;
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	
	public void getGameInfoSuccess(String gid,long max,int interval,int state,String[] rankuids,String[] ranknames) {
		this.gid = gid;
		this.max = max;
		this.interval = interval;
		// The ranking is only taken when the new game is already over, and the toast tells the
		// user there is no new activity.
		if(state==2){
			this.rankuids = rankuids;
	    	this.ranknames = ranknames;
	    	UIUtil.toastByText(this, "sorry 没有新活动，请稍候", Toast.LENGTH_SHORT);
		}
		Message msg = UIHandler.obtainMessage(1,state,0);
        msg.sendToTarget();
        if(state!=2){
        	try {
				// Any running timer is cancelled before a new one is made, so only one reporter
				// runs at a time.
				if(timer!=null){
					timer.cancel();
					timer = null;
				}
				if(task!=null){
					task.cancel();
					task = null;
				}
				
				// A new game starts counting from zero rather than from the previous game's total.
				this.shakevalue = 0;
				if (sm != null) {
	            	sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	            }
				timer = new Timer();
				task = new TimerTask() {
			    	
			    	public void run() {
			    		try {
			    			int sent = addShakes(0);
			    			AppHttp.getInstance().setGameValue(ShakeActivity.this.gid,sent,ShakeActivity.this);
				    		addShakes(-sent);
			    		} catch (Exception e) {
							e.printStackTrace();
						}
			    	}
			    };
			    timer.scheduleAtFixedRate(task, 0, interval*1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}

	public void getGameInfoFail() {
		UIUtil.toastById(this, R.string.opera_fail,Toast.LENGTH_SHORT);
	}

	public void success(int state,int shakevalue,String[] rankuids,String[] ranknames) {
		if(state==2){
			this.rankuids = rankuids;
	    	this.ranknames = ranknames;
		}
		Message msg = UIHandler.obtainMessage(1,state,shakevalue);
        msg.sendToTarget();
	}

	public void fail() {
		
	}

	protected void leftClick() {
		this.finish();
	}
	
	
	private SensorManager sm;
	long timestamp = System.currentTimeMillis();
	@Override
	protected void onDestroy() {
		try {
			// A game still running keeps its total for the next visit; any other state leaves
			// nothing to restore.
			if(state==1){
				SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = pf.edit();
				editor.putLong("shakevalue", shakevalue);
				editor.commit();
			}else{
				SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(this);
	            SharedPreferences.Editor editor = pf.edit();
	            editor.remove("shakevalue");
	            editor.commit();
			}
			if(timer!=null){
				timer.cancel();
				timer = null;
			}
			if(task!=null){
				task.cancel();
				task = null;
			}
			if (sm != null) {
				sm.unregisterListener(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[SensorManager.DATA_X];
		float y = event.values[SensorManager.DATA_Y];
		float z = event.values[SensorManager.DATA_Z];
		// Samples at most once every 100 ms, so one strong movement spread over several readings
		// counts as a single shake.
		if ((System.currentTimeMillis() - timestamp) > 100) {
			timestamp = System.currentTimeMillis();
			// Sums the absolute axis readings, so shake direction does not matter. For example, 20
			// + 15 + 10 = 45 exceeds 40 and counts as one shake.
			if((Math.abs(x) + Math.abs(y) + Math.abs(z)) > 40.0f){
				addShakes(1);
			}
		}
	}
	
	/**
	 * Synchronized because the sensor callback adds on the main thread while the timer thread
	 * reads and subtracts; n = 0 is a plain read.
	 */
	private synchronized int addShakes(int n) {
		shakevalueTemp += n;
		return shakevalueTemp;
	}
	
}
