package com.id10000.ui.sweep;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.MyinfoActivity;
import com.id10000.ui.companyno.CompanynoInfoActivity;
import com.id10000.ui.myqrcode.DisQrcodeAddActivity;
import com.id10000.ui.pay.PayScanActivity;

import java.util.List;

/**
 * 扫一扫：相机预览的每一帧交给zxing识别，识别出结果后打开对应的页面。
 * 用startActivityForResult打开时，结果以rawResult和type放进Intent返回给打开它的页面。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	// 本应用生成的二维码（见MyQrCodeActivity、PayCodeActivity）
	private static final String USER_CODE = "http://m.chatapp.example/";
	private static final String PAY_CODE = "http://m.paycode.example/";

	private static final int REQUEST_CAMERA = 1;

	private SurfaceView sv_preview;
	private TextView tv_flashlight;

	private Camera camera;
	private boolean hasSurface = false;
	private boolean flashOn = false;
	private boolean decoded = false;

	private MultiFormatReader multiFormatReader;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_capture;
		super.onCreate(savedInstanceState);
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(getIntent().getIntExtra("leftText", R.string.back));
		top_content.setText(R.string.sweep);
		sv_preview = (SurfaceView) findViewById(R.id.sv_preview);
		tv_flashlight = (TextView) findViewById(R.id.tv_flashlight);
		tv_flashlight.setText(R.string.flashlight_on);
		tv_flashlight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchFlashlight();
			}
		});
		multiFormatReader = new MultiFormatReader();
		sv_preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		decoded = false;
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
			return;
		}
		if (hasSurface) {
			initCamera(sv_preview.getHolder());
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		decodeThread.quit();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CAMERA) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (hasSurface) {
					initCamera(sv_preview.getHolder());
				}
			} else {
				finish();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 打开相机开始预览，并要第一帧
	 */
	private void initCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				return;
			}
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			UIUtil.toastById(this, R.string.camera_open_fail, Toast.LENGTH_SHORT);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			flashOn = false;
			tv_flashlight.setText(R.string.flashlight_on);
		}
	}

	/**
	 * 开关闪光灯
	 */
	private void switchFlashlight() {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			UIUtil.toastById(this, R.string.noflashmode, Toast.LENGTH_SHORT);
			return;
		}
		flashOn = !flashOn;
		parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
		tv_flashlight.setText(flashOn ? R.string.flashlight_off : R.string.flashlight_on);
	}

	/**
	 * 预览帧到达，在识别线程里识别，识别不出就再要下一帧
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final Result result = decode(data, width, height);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (decoded) {
							return;
						}
						if (result != null) {
							decoded = true;
							handleDecode(result);
						} else if (CaptureActivity.this.camera != null) {
							CaptureActivity.this.camera.setOneShotPreviewCallback(CaptureActivity.this);
						}
					}
				});
			}
		});
	}

	/**
	 * 识别一帧YUV预览数据，识别不出返回null
	 */
	public Result decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			return multiFormatReader.decode(bitmap);
		} catch (ReaderException e) {
			return null;
		} finally {
			multiFormatReader.reset();
		}
	}

	/**
	 * 处理识别结果。type是zxing的ParsedResultType序号加1：2邮箱，4网址，7电话
	 */
	public void handleDecode(Result result) {
		String rawResult = result.getText();
		ParsedResultType parsedType = ResultParser.parseResult(result).getType();
		int type = parsedType.ordinal() + 1;
		if (getCallingActivity() != null) {
			Intent data = new Intent();
			data.putExtra("rawResult", rawResult);
			data.putExtra("type", type);
			setResult(Activity.RESULT_OK, data);
			finish();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("leftText", R.string.back);
		Uri uri = Uri.parse(rawResult);
		if (rawResult.startsWith(PAY_CODE) && uri.getQueryParameter("pay") != null) {
			// 付款码
			intent.setClass(this, PayScanActivity.class);
			intent.putExtra("fid", uri.getQueryParameter("pay"));
			intent.putExtra("name", uri.getQueryParameter("name"));
			intent.putExtra("header", uri.getQueryParameter("header"));
			intent.putExtra("hdurl", uri.getQueryParameter("hdurl"));
		} else if (rawResult.startsWith(USER_CODE) && uri.getQueryParameter("user") != null) {
			// 个人二维码
			FriendEntity fEntity = new FriendEntity();
			fEntity.setUid(StringUtils.getUid());
			fEntity.setFid(uri.getQueryParameter("user"));
			fEntity.setNickname(uri.getQueryParameter("name"));
			intent.setClass(this, MyinfoActivity.class);
			intent.putExtra("fEntity", fEntity);
		} else if (rawResult.startsWith(USER_CODE) && uri.getQueryParameter("disc_id") != null) {
			// 群组二维码
			intent.setClass(this, DisQrcodeAddActivity.class);
			intent.putExtra("disc_id", uri.getQueryParameter("disc_id"));
		} else if (rawResult.startsWith(USER_CODE) && uri.getQueryParameter("follow") != null
				&& StringUtils.isNumeric(uri.getQueryParameter("follow"))) {
			// 企业二维码
			intent.setClass(this, CompanynoInfoActivity.class);
			intent.putExtra("coid", Long.parseLong(uri.getQueryParameter("follow")));
		} else {
			intent.setClass(this, SweepActivity.class);
			intent.putExtra("rawResult", rawResult);
			intent.putExtra("type", type);
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void leftClick() {
		finish();
	}
}
