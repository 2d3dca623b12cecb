package com.id10000.frame.ui.camera;

import java.io.IOException;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览：Surface 建好后按屏幕方向设置预览方向并开始预览，Surface 变化时重新开始，销毁时停止。
 */
public class CameraPreview1 extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder mHolder;
	private Camera mCamera;
	private int mCameraId;

	public CameraPreview1(Context context, Camera camera, int cameraId) {
		super(context);
		mCamera = camera;
		mCameraId = cameraId;
		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.setDisplayOrientation(getDisplayOrientation());
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (mHolder.getSurface() == null) {
			return;
		}
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			// 预览还没开始
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setDisplayOrientation(getDisplayOrientation());
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 相机由 Activity 释放
	}

	/** 预览要转的角度：相机安装方向与屏幕方向之差（前置摄像头要镜像） */
	private int getDisplayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		int degrees = 0;
		if (getContext() instanceof Activity) {
			switch (((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_90:
					degrees = 90;
					break;
				case Surface.ROTATION_180:
					degrees = 180;
					break;
				case Surface.ROTATION_270:
					degrees = 270;
					break;
			}
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}
}
