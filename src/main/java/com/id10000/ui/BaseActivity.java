/*
 * Shared base for the app's screens. A subclass sets activity and layoutId, then calls onCreate,
 * which inflates the layout, may tint the status bar, looks up the optional title-bar views and
 * wires their clicks to the leftClick and rightClick hooks. onCreate also builds the image-loading
 * options and records screen metrics for subclasses. Work a screen starts is registered through
 * putAsyncTask, addHttpHandler and addHttpString, and onDestroy cancels it before tearing the view
 * down. Left taps, swipe-back and onBack all end in leftClick, so overriding that one hook sets
 * the screen's back behaviour.
 */
package com.id10000.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.back.RightFinishRelativeLayout;
import com.id10000.frame.ui.back.ScrollRightBackListener;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.http.MsgHttp;
import com.id10000.ui.media.VoiceActivity;
import com.id10000.ui.onscreen.OnscreenActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseActivity extends FragmentActivity implements View.OnClickListener, ScrollRightBackListener {

	/**
	 * 图片加载框架DisplayImageOptions类，类中设置了图片显示的相关配置，
	 * 如图片的编码、缓存策略、设置是否支持加载中图片、图片Scale的类型等。
	 */
	protected DisplayImageOptions options;
	protected LinearLayout top_leftLy;
	protected LinearLayout top_rightLy;
	protected ImageButton top_leftButton;
	protected TextView top_leftText;
	protected ImageView top_rightButton;
	protected TextView top_rightText;
	protected TextView top_content;
	/**
	 * Tasks registered through putAsyncTask; clearAsyncTask cancels them and empties this list
	 * when the screen is destroyed.
	 */
	protected List<AsyncTask<String, Void, Object>> mAsyncTasks = new ArrayList<AsyncTask<String, Void, Object>>();
	private List<HttpHandler> httpHandlerList = new ArrayList<HttpHandler>();// 存放网络请求的对象
	protected List<String> httpStringList = new ArrayList<String>();// 存放网络请求的tag
	/**
	 * Must be assigned by the subclass before super.onCreate, because onCreate looks up the title
	 * views through it and fromToActivity starts activities with it; if it is null, onCreate
	 * throws.
	 */
	protected Activity activity;

	protected Resources resources;
	/**
	 * Layout resource that onCreate inflates; the subclass must set it before calling
	 * super.onCreate.
	 */
	protected int layoutId;

	protected RelativeLayout rl_top;
	/**
	 * Filled from the default display in onCreate; zero until then.
	 */
	public float density;
	public int widthPixels;
	public int heightPixels;

	/**
	 * Read only when onCreate calls rightToFinish, so a subclass must set it before super.onCreate
	 * to get swipe-back.
	 */
	public boolean BACK_STATE = false;// 滑动返回功能是否开启，默认为关闭
	/**
	 * Read at the start of onCreate, so a subclass must set it before super.onCreate to skip the
	 * status bar tint.
	 */
	public boolean STATUS_COLOR = false;// 为false时设置状态栏颜色

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		setContentView(layoutId);
		if (!STATUS_COLOR)
			UIUtil.updateTranslucentState(this, getResources().getColor(R.color.status1));

		resources = getResources();
		// Each lookup returns null when the subclass layout lacks that view; only the two click
		// areas are null-checked below, and the rest are left for subclasses as found.
		rl_top = (RelativeLayout) activity.findViewById(R.id.rl_top);
		top_leftLy = (LinearLayout) activity.findViewById(R.id.top_leftLy);
		top_rightLy = (LinearLayout) activity.findViewById(R.id.top_rightLy);
		top_leftButton = (ImageButton) activity.findViewById(R.id.top_leftButton);
		top_leftText = (TextView) activity.findViewById(R.id.top_leftText);
		top_rightButton = (ImageView) activity.findViewById(R.id.top_rightButton);
		top_rightText = (TextView) activity.findViewById(R.id.top_rightText);
		top_content = (TextView) activity.findViewById(R.id.top_content);

		// 顶部菜单左右两快点击事件绑定
		if (top_leftLy != null) {
			top_leftLy.setOnClickListener(this);
		}
		if (top_rightLy != null) {
			top_rightLy.setOnClickListener(this);
		}
		// 实例化图片加载设置类
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_default).showImageForEmptyUri(R.drawable.head_default).showImageOnFail(R.drawable.head_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();

		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;

		// 是否开启滑页返回功能
		rightToFinish();

	}

	@Override
	public void onClick(View v) {
		// Only the two title areas are dispatched; any other view that uses this listener is
		// ignored unless a subclass overrides onClick.
		switch (v.getId()) {
		case R.id.top_leftLy:
			leftClick();
			break;
		case R.id.top_rightLy:
			rightClick();
			break;
		}
	}

	/**
	 * 设置了滑页返回的效果。 如果需要该功能，就用RightFinishRelativeLayout替换XML布局文件中的根布局，
	 * 其id为rl_main
	 */
	public void rightToFinish() {
		// When enabled and the root view with id rl_main is found, a completed right swipe calls
		// leftClick, the same hook as the left title area; otherwise no listener is set.
		if (BACK_STATE) {
			RightFinishRelativeLayout rl_main = (RightFinishRelativeLayout) findViewById(R.id.rl_main);
			if (rl_main != null) {
				rl_main.setScrollRightFinishListener(new ScrollRightBackListener() {
					@Override
					public void onBack() {
						leftClick();
					}
				});
			}
		}
	}

	protected void fromToActivity(Context context, Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		// Launches through the activity field rather than the context argument, so activity must
		// already be set.
		activity.startActivity(intent);
	}

	/**
	 * Empty hooks. The left area, swipe-back and onBack all end here, so a subclass that wants
	 * back navigation must override leftClick.
	 */
	protected void leftClick() {
	}

	protected void rightClick() {
	}

	public TextView getTop_content() {
		return top_content;
	}

	public void setTop_content(TextView top_content) {
		this.top_content = top_content;
	}

	public void addHttpHandler(HttpHandler httpHandler) {
		httpHandlerList.add(httpHandler);
	}

	public void addHttpHandlerAll(List<HttpHandler> httpHandlerlist) {
		this.httpHandlerList.addAll(httpHandlerlist);
	}

	public void addHttpString(String httpString) {
		this.httpStringList.add(httpString);
	}

	/**
	 * 线程加下管理列表
	 * 
	 * @param asyncTask
	 */
	public void putAsyncTask(AsyncTask<String, Void, Object> asyncTask) {
		mAsyncTasks.add(asyncTask);
	}

	/**
	 * 清理释放线程集合
	 */
	public void clearAsyncTask() {
		Iterator<AsyncTask<String, Void, Object>> iterator = mAsyncTasks.iterator();
		while (iterator.hasNext()) {
			AsyncTask<String, Void, Object> asyncTask = iterator.next();
			if (asyncTask != null && !asyncTask.isCancelled()) {
				// cancel(true) may interrupt a task that is already running. Nulls and tasks that
				// are already cancelled are skipped, then the whole list is emptied.
				asyncTask.cancel(true);
			}
		}
		mAsyncTasks.clear();
	}

	/**
	 * 取消XUtils网络操作
	 */
	public void stopHttpHandler() {
		Iterator<HttpHandler> iterator = httpHandlerList.iterator();
		while (iterator.hasNext()) {
			HttpHandler httpHandler = iterator.next();
			if (httpHandler != null && !httpHandler.isCancelled()) {
				httpHandler.cancel();
			}
			// Each entry is removed through the iterator as it is visited, whether or not it
			// needed cancelling, so the list ends empty without a concurrent modification error.
			iterator.remove();
		}
	}

	// 判断是否 滑动
	// 放大监听的距离值
	private int verticalMinDistance = 20;
	// 判断的最小速度，小于它不做处理
	private int minVelocity = 0;

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Horizontal travel decides the direction. For example, e1.x 300 and e2.x 250 give 50 >
		// 20, which is a leftward fling. With minVelocity 0, any nonzero horizontal speed passes.
		// Returning false leaves the event unconsumed in every case.
		if (e1.getX() - e2.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
			Toast.makeText(this, "向左手势", Toast.LENGTH_SHORT).show();
		} else if (e2.getX() - e1.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
			Toast.makeText(this, "向右手势", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	@Override
	protected void onResume() {
		// These two screens skip UIUtil.onResume; every other subclass runs it before the
		// framework's onResume.
		if (this instanceof OnscreenActivity || this instanceof VoiceActivity) {

		} else {
			UIUtil.onResume(this);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 释放线程
		clearAsyncTask();
		// 取消XUtils网络操作
		stopHttpHandler();
		// 取消文件上传
		MsgHttp.getInstance().cancelFileupload(httpStringList);
		
		// Tasks, HTTP handlers and tagged uploads are cancelled first. Then the nullcontent layout
		// is swapped in, so the old view hierarchy is detached before the framework destroys the
		// activity.
		setContentView(R.layout.nullcontent);
		System.runFinalization();
		super.onDestroy();
	}

	@Override
	public void onBack() {
		// ScrollRightBackListener callback; it goes to the same leftClick hook as the left title
		// area.
		leftClick();
	}
}
