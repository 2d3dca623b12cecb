/*
 * Shows an animated check screen. It reads the current user's stored summary and detail rows from
 * the local database, builds a horizontal strip with one icon cell per row, and asks
 * WorkHttp.workbench for fresh data. When start runs, it reloads from the database and plays a
 * progress-ring animation whose length grows with the number of rows. As the ring advances, the
 * centre number counts down from 100 to the stored score and the highlight moves along the strip.
 * At the end it opens BossCheckResultActivity and finishes with the summary as its result; start
 * and fail are public and are not called from within this class.
 */
package com.id10000.ui.work;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.WorkDetailEntity;
import com.id10000.db.entity.WorkEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.circular.HoloCircularProgressBar;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.http.WorkHttp;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BossCheckLoadActivity extends Activity implements View.OnClickListener{
	private LinearLayout work_back;
	private TextView work_content;
	private TextView reload,state,tv_progress;
	private HoloCircularProgressBar holoCircularProgressBar;
	private LinearLayout workimg_ly;
	private ObjectAnimator mProgressBarAnimator;
	private FinalDb db;
	private WorkEntity wEntity;
	private List<WorkDetailEntity> wdList;
	private DisplayImageOptions options;
	/**
	 * Requests registered through addHttpHandler; stopHttpHandler cancels them and empties the
	 * list when the activity is destroyed.
	 */
	private List<HttpHandler<String>> httpHandlerList = new ArrayList<HttpHandler<String>>();
	private float density;
	private HorizontalScrollView hsv_bottom;
	/**
	 * Points between the stored score and 100, which is how far the centre number drops during the
	 * animation; for example, a score of 72 gives 28.
	 */
	private int distance = 0;
	/**
	 * Milliseconds per detail row: the ring animation lasts rows × 2000 ms, and each highlighted
	 * ring turns once every 2000 ms.
	 */
	private final int jiange = 2000;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Cleared in onDestroy, so the end of the ring animation opens the result screen only while
	 * this activity is alive.
	 */
	private boolean togo = true;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_check_load);		
		UIUtil.updateTranslucentStateResource(this,R.drawable.boss_status);
		db = FinalDb.create(this);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.boss_load).showImageForEmptyUri(R.drawable.boss_load)
                .showImageOnFail(R.drawable.boss_load)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Turns the dp sizes of the icon cells and the scroll step into pixels.
		density = dm.density;
		initView();
		initData();
		initListener();
		// The network request starts at once; the ring stays idle until start is called.
		reload();
	}
	
	private void initView(){
		work_back = (LinearLayout) findViewById(R.id.work_back);
		work_content = (TextView) findViewById(R.id.work_content);
		work_content.setText(R.string.checking);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		state = (TextView) findViewById(R.id.state);
		reload = (TextView) findViewById(R.id.reload);
		holoCircularProgressBar = (HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar);
		workimg_ly = (LinearLayout) findViewById(R.id.workimg_ly);
		hsv_bottom = (HorizontalScrollView) findViewById(R.id.hsv_bottom);
	}
	private void initData(){
		// Only the first matching summary row is used; if there is none, wEntity stays null and
		// start shows the failure message instead of animating.
		List<WorkEntity> wlist = db.findAllByWhere(WorkEntity.class, "uid='"+StringUtils.getUid()+"'");
		if (wlist != null && wlist.size() > 0) {
			wEntity = wlist.get(0);
			distance = 100-wEntity.getScore();
			tv_progress.setText(""+wEntity.getScore());
		}
		wdList = db.findAllByWhere(WorkDetailEntity.class, "uid='"+StringUtils.getUid()+"'");
		if (wdList != null && wdList.size() > 0) {
			// Clearing first matters because start calls initData again, and addView would
			// otherwise append a second copy of the strip.
			workimg_ly.removeAllViews();
			for (WorkDetailEntity wd:wdList) {
				// Each cell is a 66dp square holding three children in a fixed order that
				// setDetail reads by index: 0 small icon, 1 ring, 2 large icon. 40dp plus two 13dp
				// margins and 50dp plus two 8dp margins both make 66dp, so both icons sit centred.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(density*66),(int)(density*66));
				lp.gravity = Gravity.CENTER;
				RelativeLayout layout = new RelativeLayout(this);
				layout.setLayoutParams(lp);
				
				ImageView img = new ImageView(this);
				RelativeLayout.LayoutParams img_lp = new RelativeLayout.LayoutParams(
						(int)((40) * density), (int)((40) * density));
				img_lp.setMargins((int)((13) * density),(int)((13) * density),(int)((13) * density),(int)((13) * density));
				img.setLayoutParams(img_lp);
				imageLoader.displayImage(wd.getImg2(), img,options);
				
				ImageView img2 = new ImageView(this);
				RelativeLayout.LayoutParams img2_lp = new RelativeLayout.LayoutParams(
						(int)((66) * density), (int)((66) * density));
				img2.setLayoutParams(img2_lp);
				img2.setBackgroundResource(R.drawable.boss_bottom_quan);
				// Ring and large icon start hidden; setDetail swaps them in for the small icon
				// while that row is being scanned.
				img2.setVisibility(View.GONE);
				
				ImageView img3 = new ImageView(this);
				RelativeLayout.LayoutParams img3_lp = new RelativeLayout.LayoutParams(
						(int)((50) * density), (int)((50) * density));
				img3_lp.setMargins((int)((8) * density),(int)((8) * density),(int)((8) * density),(int)((8) * density));
				img3.setLayoutParams(img3_lp);
				img3.setVisibility(View.GONE);
				imageLoader.displayImage(wd.getImg1(), img3,options);
				
				layout.addView(img);
				layout.addView(img2);
				layout.addView(img3);
				workimg_ly.addView(layout);
			}
		}
	}
	
	private void initListener(){
		work_back.setOnClickListener(this);
		reload.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload:
			reload();
			break;
		case R.id.work_back:
			Intent intent = new Intent();
			intent.putExtra("wEntity", wEntity);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the same result as the back control in onClick, so both exits hand the summary
	 * (possibly null) back to the caller.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("wEntity", wEntity);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
	/**
	 * Re-reads the database and rebuilds the strip before animating; with 5 detail rows the ring
	 * runs for 5 × 2000 = 10000 ms. With no summary or no rows, it shows the failure text and the
	 * retry link instead.
	 */
	public void start(){
		initData();
		if (wEntity != null && wdList != null && wdList.size() > 0) {
			// The number starts at 100, and the update listener counts it down to the score.
			tv_progress.setText("100");
			animate(holoCircularProgressBar, null, 1f,wdList.size() * jiange);
		}else {
			state.setText("网络连接失败，");
    		reload.setVisibility(View.VISIBLE);
		}
	}
	public void fail(){
		state.setText("网络连接失败，");
		reload.setVisibility(View.VISIBLE);
	}
	/**
	 * Resets the status text and hides the retry link while the workbench request runs; this
	 * activity is passed to WorkHttp.
	 */
	private void reload(){
		state.setText("正在连接网络...");
		reload.setVisibility(View.GONE);
		WorkHttp.getInstance().workbench(db, this, null,null);
	}
	/**
	 * Last integer written to tv_progress, so the text and the highlight change only when the
	 * rounded value changes.
	 */
	private int progres = 0;
	@SuppressLint("NewApi")
	private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener,
            final float progress, final int duration) {

        // Only an end value is given, so the start value is taken from the bar's current progress.
        mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
        mProgressBarAnimator.setDuration(duration);
        mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
            	// When togo is false because onDestroy already ran, the end of the animation
            	// neither opens the result screen nor sets a result.
            	if (togo) {
            		Intent intent = new Intent();
            		intent.setClass(BossCheckLoadActivity.this, BossCheckResultActivity.class);
            		startActivity(intent);	
            		
            		Intent intent2 = new Intent();
            		intent2.putExtra("wEntity", wEntity);
            		setResult(RESULT_OK, intent2);
            		finish();
				}
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }

            @Override
            public void onAnimationStart(final Animator animation) {
            }
        });

        if (listener != null) {
            mProgressBarAnimator.addListener(listener);
        }
        mProgressBarAnimator.reverse();
        mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                // At exactly 1 the real score and the last row are shown, rather than the rounded
                // count-down.
                if (value == 1f) {
                	tv_progress.setText(""+wEntity.getScore());
                	setDetail(wdList.size()-1);
				}else {
					// For a score of 70 (distance 30) at value 0.5, this gives 100 - 15 = 85. The
					// row is size × value capped at the last index, so 4 rows at 0.6 give row 2.
					// With a score of 100 the number never changes after the first update, so the
					// highlight moves again only at 1.
					int tv_progress_new = 100-(int)(distance * value);
	                if (progres != tv_progress_new) {
	                	progres = tv_progress_new;
	                	tv_progress.setText(""+tv_progress_new);
	                	int i1 =(int)(wdList.size()*value)>wdList.size()-1?wdList.size()-1:(int)(wdList.size()*value);
	                	setDetail(i1);
					}
				}
                
                progressBar.setProgress((Float) animation.getAnimatedValue());
            }
        });
        // The marker is placed at the target value before the animation starts.
        progressBar.setMarkerProgress(progress);

        mProgressBarAnimator.start();
    }
	/**
	 * Index of the row currently highlighted, -1 before any; ScrollRunnable reads it for the
	 * scroll offset.
	 */
	private int positionOld = -1;
	/**
	 * Moves the highlight to position; a repeated index does nothing, and an index past the list
	 * is recorded but otherwise ignored.
	 */
	@SuppressLint("NewApi")
	private void setDetail(int position){
		if (positionOld != position) {
			positionOld = position;
			if (wdList != null && wdList.size() > 0 && position < wdList.size()) {
				if (position != 0) {
					// Only the row just before position is reset to its small icon, with its
					// rotation cleared.
					RelativeLayout frameLayout = (RelativeLayout) workimg_ly.getChildAt(position-1);
					if (frameLayout != null) {
						ImageView imgPre = (ImageView) frameLayout.getChildAt(0);
						if (imgPre != null) {
							imgPre.setVisibility(View.VISIBLE);
						}
						
						ImageView imgPre3 = (ImageView) frameLayout.getChildAt(2);
						if (imgPre3 != null) {
							imgPre3.setVisibility(View.GONE);
						}
						
						ImageView imgPre2 = (ImageView) frameLayout.getChildAt(1);
						if (imgPre2 != null) {
							imgPre2.setVisibility(View.GONE);
							imgPre2.clearAnimation();
						}
					}
					// Posted to the view's queue, so the scroll runs after this call and reads the
					// updated positionOld.
					hsv_bottom.post(ScrollRunnable);
				}
				

				RelativeLayout frameLayoutNew = (RelativeLayout) workimg_ly.getChildAt(position);
				if (frameLayoutNew != null) {
					ImageView img = (ImageView) frameLayoutNew.getChildAt(0);
					if (img != null) {
						img.setVisibility(View.GONE);
					}
					
					ImageView img3 = (ImageView) frameLayoutNew.getChildAt(2);
					if (img3 != null) {
						img3.setVisibility(View.VISIBLE);
					}
					
					ImageView img2 = (ImageView) frameLayoutNew.getChildAt(1);
					if (img2 != null) {
						img2.setVisibility(View.VISIBLE);
						// One full turn about the ring's centre every 2000 ms, repeated until
						// clearAnimation runs when the highlight moves on.
						RotateAnimation mRotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
						mRotateAnimation.setInterpolator(new LinearInterpolator());
						mRotateAnimation.setDuration((long)(jiange));
						mRotateAnimation.setRepeatCount(Animation.INFINITE);
						mRotateAnimation.setRepeatMode(Animation.RESTART);
						mRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation arg0) {
							}
							
							@Override
							public void onAnimationRepeat(Animation arg0) {
							}
							
							@Override
							public void onAnimationEnd(Animation arg0) {
							}
						});
						img2.startAnimation(mRotateAnimation);
					}
				}
				state.setText("正在扫描： "+wdList.get(position).getName());
			}
		}
	}
	/**
	 * Steps 60dp per row; at density 2, row 3 scrolls to 3 × 60 × 2 = 360 px.
	 */
	private Runnable ScrollRunnable = new Runnable() {
        public void run() {
        	// scrollTo is absolute, so each call sets the offset for the current item.
        	hsv_bottom.scrollTo((int)(positionOld*60*density), 0);
        }
    };
    @Override
	protected void onDestroy() {
    	togo = false;
    	stopHttpHandler();
		super.onDestroy();
	}
    
    /**
     * Public and not called within this class; every handler added here is cancelled in onDestroy.
     */
    public void addHttpHandler(HttpHandler<String> httpHandler) {
        httpHandlerList.add(httpHandler);
    }

    public void stopHttpHandler() {
        Iterator<HttpHandler<String>> iterator = httpHandlerList.iterator();
        while (iterator.hasNext()) {
            HttpHandler<String> httpHandler = iterator.next();
            if (httpHandler != null && !httpHandler.isCancelled()) {
                httpHandler.cancel();
            }
            // Removing through the iterator empties the list while walking it; calling List.remove
            // inside the loop would throw ConcurrentModificationException.
            iterator.remove();
        }
    }
}
