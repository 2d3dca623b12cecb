/*
 * Takes an attendance photo with the camera, shrinks it, shows it over the check-in address and
 * submits it with the attendance record. A fresh launch opens the camera from onCreate.
 * onActivityResult re-encodes the saved picture and calls getBuilder, which sends it through
 * AttendanceHttp only within three minutes of the overtime timestamp and otherwise shows an expiry
 * dialog. The photo path in imageFile is shared by every step and saved in the instance state, so
 * a recreated activity reloads the same file instead of reopening the camera. Closing or going
 * back deletes that file.
 */
package com.id10000.ui.attendance;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.AttendanceHttp;
import com.id10000.http.MsgHttp;
import com.id10000.ui.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AttendanceSubmitActivity extends BaseActivity {

	private RelativeLayout rl_main;
	private TextView tv_progress, tv_addrstr;
	private LinearLayout ll_progress, ll_close, ll_address;
	private Button b_submit;
	public AlertDialog dialog;
	private ImageView iv_attendance, iv_status;

	private String imageFile, savedInstanceImageFile;
	private String uid = "";
	private String coid;
	/**
	 * Byte length of the photo on disk, set after re-encoding and again when a recreated activity
	 * reloads the file.
	 */
	public long fileSize = 0;
	private String addrStr;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * 1 selects the success status icon in initData; any other value, including the default 0 when
	 * the extra is missing, selects the error icon.
	 */
	private int addr_valid = 0;
	public List<String> filekeys = new ArrayList<String>();
	private String addr_point;
	/**
	 * Start of the submit window in epoch milliseconds, checked in getBuilder; a missing extra
	 * leaves it 0, which puts any submission far outside the three-minute window.
	 */
	private long overtime;
	private String attendance_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read and activity, layoutId and STATUS_COLOR are assigned before
		// super.onCreate, so they are already set when the base class's onCreate runs.
		uid = getIntent().getStringExtra("uid");
		coid = getIntent().getStringExtra("coid");
		addrStr = getIntent().getStringExtra("addrStr");
		addr_point = getIntent().getStringExtra("addr_point");
		overtime = getIntent().getLongExtra("overtime", 0);
		attendance_id = getIntent().getStringExtra("attendance_id");
		activity = this;
		layoutId = R.layout.activity_attendance_submit;
		STATUS_COLOR = true;
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			savedInstanceImageFile = savedInstanceState.getString("savedInstanceImageFile");
		}
		init();
		initView();
		initData();
		initListener();

		options = new DisplayImageOptions.Builder().considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Null means a fresh launch, so the camera opens. Otherwise the activity was recreated,
		// and the photo already on disk is shown instead of being retaken. It is not submitted
		// here: the camera's result or the earlier instance already submits it, and the submit
		// button sends it again when that failed.
		if (savedInstanceImageFile == null) {
			startCamera();
		} else {
			File file = new File(imageFile);
			if (file.exists()) {
				ImageSize targetSize = new ImageSize(300, 500);
				Bitmap cbitmap = imageLoader.loadImageSync("file://" + imageFile, targetSize, options);
				fileSize = file.length();
				iv_attendance.setVisibility(View.VISIBLE);
				iv_attendance.setImageBitmap(cbitmap);
			} else {
				finish();
			}
		}

	}

	private void init() {
		addr_valid = getIntent().getIntExtra("addr_valid", 0);

		// On a fresh launch the photo goes to the fixed camera path and the image directory is
		// created for the camera to write into; after recreation the saved path is reused, so both
		// branches of onCreate see the same imageFile.
		if (savedInstanceImageFile == null) {
			imageFile = ContentValue.CAMERA_PATH;
			FileUtils.createDirFile(ContentValue.IMAGE_PATH);
		} else {
			imageFile = savedInstanceImageFile;
		}
		options = new DisplayImageOptions.Builder().considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initView() {
		iv_attendance = (ImageView) findViewById(R.id.iv_attendance);
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		tv_addrstr = (TextView) findViewById(R.id.tv_addrstr);
		iv_status = (ImageView) findViewById(R.id.iv_status);
		ll_close = (LinearLayout) findViewById(R.id.ll_close);
		b_submit = (Button) findViewById(R.id.b_submit);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
	}

	private void initData() {
		// An alpha of 60 out of 255 makes the address strip's background about a quarter opaque,
		// so the photo shows through it.
		ll_address.getBackground().setAlpha(60);

		if (addr_valid == 1) {
			iv_status.setBackgroundResource(R.drawable.attendance_right);
		} else {
			iv_status.setBackgroundResource(R.drawable.attendance_error);
		}

		tv_addrstr.setText(addrStr);
	}

	private void initListener() {

		ll_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				leftClick();
			}
		});

		b_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hiding the button while the upload runs prevents a second tap from sending the
				// photo twice; closeProgress shows it again.
				b_submit.setVisibility(View.GONE);
				ll_progress.setVisibility(View.VISIBLE);
				rightClick();
			}
		});
	}

	public void updateProgress(int Progress) {
		ll_progress.setVisibility(View.VISIBLE);
		// Shows the value as a percentage, so 45 becomes "45%", and re-shows the progress strip in
		// case it was hidden.
		tv_progress.setText(Progress + "%");
	}

	public void closeProgress() {
		// Undoes the submit click's swap: the strip is hidden, its text is reset to "0%" and the
		// submit button returns for another try.
		ll_progress.setVisibility(View.GONE);
		tv_progress.setText("0%");
		b_submit.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// Cancels any uploads whose keys are in filekeys, so none keeps running after the screen
		// is gone.
		MsgHttp.getInstance().cancelFileupload(filekeys);
		super.onDestroy();
	}

	private void startCamera() {
		// Any old photo is deleted and an empty file is created first, so a stale picture can
		// never be mistaken for the new one; if creation fails, no EXTRA_OUTPUT is passed.
		FileUtils.delFile(imageFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // "android.media.action.IMAGE_CAPTURE"
		File file = FileUtils.createNewFile(imageFile);
		if (file != null) {
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		}
		intent.putExtra("camerasensortype", 2); // 调用前置摄像头
		// Request code 1 is the only one onActivityResult acts on.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onBackPressed() { // 返回按钮的处理
		// Leaving without submitting deletes the photo so it does not stay on disk.
		FileUtils.delFile(imageFile);
		finish();
	}

	@Override
	protected void leftClick() {
		FileUtils.delFile(imageFile);
		finish();
	}

	@Override
	protected void rightClick() {
		getBuilder();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) { // 当调用相机成功,并且按确定时,系统会调用onActivityResult()方法，resultCode的值是-1
				try {
					// The photo is decoded downscaled toward 300x500 with its EXIF orientation
					// applied, then written back over the same file, so the upload sends the small
					// version rather than the camera's full-size one.
					File file = new File(imageFile);
					if (file.exists()) {
						ImageSize targetSize = new ImageSize(300, 500);
						Bitmap cbitmap = imageLoader.loadImageSync("file://" + imageFile, targetSize, options);
						if (cbitmap != null) {
							// 压缩处理 - 在本程序中是压缩成jpeg格式存储，图片质量是30%
							FileOutputStream fos = new FileOutputStream(file);
							try {
								cbitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
							} finally {
								fos.close();
							}
						}
						// If decoding returned null, the file keeps the camera's bytes and
						// fileSize is their length.
						fileSize = file.length();
						iv_attendance.setVisibility(View.VISIBLE);
						iv_attendance.setImageBitmap(cbitmap);
						// A successful capture is submitted at once, without waiting for the
						// submit button.
						getBuilder();
					} else {
						finish();
					}
				} catch (Exception e) {
					// A read or write failure ends the activity, as do a missing file and a
					// cancelled capture.
					finish();
				}
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	public void getBuilder() {
		stopHttpHandler();
		// Allows 180000 ms after overtime: a timestamp taken 2 minutes ago gives 120000 and
		// submits, while one from 4 minutes ago gives 240000 and shows the expiry dialog.
		if (System.currentTimeMillis() - overtime < 3 * 60 * 1000) {
			if (StringUtils.isNotEmpty(imageFile)) {
				File file = new File(imageFile);
				// A missing or empty file sends nothing, though the top-right control is still
				// made visible.
				if (file.exists() && file.length() > 0) {
					AttendanceHttp.getInstance().setUserAttendanceLogs(uid, coid, addrStr, addr_point, imageFile,
							attendance_id, this);
				}
			}
			top_rightLy.setVisibility(View.VISIBLE);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			final AlertDialog dialog = builder.create();
			LayoutInflater inflater = LayoutInflater.from(activity);
			View view = inflater.inflate(R.layout.dialog_alert, null);
			// 获取dialog上的布局文件中的控件
			Button sureBT = (Button) view.findViewById(R.id.sureBT);
			TextView message = (TextView) view.findViewById(R.id.message);
			message.setText(R.string.attendance_overtime);
			sureBT.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					// Reports RESULT_OK with type 1 to the caller and closes this screen.
					Intent intent = new Intent();
					intent.putExtra("type", 1);
					activity.setResult(RESULT_OK, intent);
					activity.finish();
				}
			});

			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			if (!dialog.isShowing()) {
				dialog.show();
				// The custom view and the full-width layout are applied after show(), once the
				// dialog's window exists.
				dialog.setContentView(view);
				dialog.getWindow().setGravity(Gravity.CENTER);
				LayoutParams params = dialog.getWindow().getAttributes();
				params.width = LayoutParams.MATCH_PARENT; // 显示dialog的宽度为全屏
				params.height = LayoutParams.WRAP_CONTENT; // 显示dialog的高度为包裹内容
				dialog.getWindow().setLayout(params.width, params.height);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the path is what sends a recreated activity down the restore branch of onCreate
		// instead of reopening the camera.
		outState.putString("savedInstanceImageFile", imageFile);
	}

}
