/*
 * Runs a full-screen camera screen on the legacy android.hardware.Camera API that previews, zooms,
 * toggles the flash, switches between front and back cameras and captures one photo at a time.
 * onResume opens the camera and builds the preview with an inflated control overlay on top, and
 * onPause releases it, so every camera call in between relies on mCamera being open. A capture
 * goes from auto-focus to takePicture to mPicture, which writes the rotated photo and a subsampled
 * thumbnail under DCIM and registers both in MediaStore. The overlay then swaps to a keep/discard
 * bar: discarding deletes the rows and files and resumes preview, while keeping returns the new
 * image id to the caller as an activity result.
 */
package com.id10000.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.frame.common.BitmapUtils;
import com.id10000.frame.common.DecodeUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.camera.CameraPreview1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Registered as its own click, long-click and seek-bar listener; onClick and onLongClick dispatch
 * on the view id.
 */
public class CameraActivity extends Activity implements OnClickListener, OnLongClickListener,
        OnSeekBarChangeListener {

    private String TAG = "CameraActivity";
    private Camera mCamera;
    private CameraPreview1 mPreview;
    private FrameLayout preview;
    /**
     * Name given to the latest full-size photo by getOutputMediaFile; mPicture reads it for the
     * MediaStore display name, so it is only meaningful after that call within the same capture.
     */
    private static String filename;
    private AlertDialog progressDialog;
    /**
     * Static, so the chosen camera carries over to later instances of this activity; 0 is treated
     * as the back camera when the picture is rotated and in the pre-Gingerbread orientation
     * fallback.
     */
    private static int cameraId = 0;
    /**
     * Holds the mode the flash button will apply on its next press, not the mode currently in
     * effect; setFlashMode flips it between torch and off after applying it.
     */
    private String flashMode = Parameters.FLASH_MODE_TORCH;
    private static int version = Build.VERSION.SDK_INT;
    private LayoutInflater inflater;
    private View viewOpera;
    private RelativeLayout operaRy;
    private RelativeLayout zoomLy;
    private ImageButton flashButton;
    private ImageButton captureButton;
    private ImageButton switchButton;
    private TextView cancelTV;
    private SeekBar zoomSeekBar;
    private ImageButton spinner_reduction;
    private ImageButton spinner_add;
    private TextView zoomText;

    /**
     * Zoom position as a percentage from 0 to 100, shared by the +/- buttons, their long-press
     * loops and the seek bar; setZoom maps it onto the camera's own zoom range.
     */
    private int process = 0;
    /**
     * Set by the touch listeners when the finger lifts or the gesture is cancelled, which ends the
     * long-press zoom loops in onLongClick.
     */
    private boolean isStopZoom = false;
    private LinearLayout camera_saveLy;
    private Button camera_nosave;
    private Button camera_save;

    /**
     * MediaStore row ids of the last saved photo and its thumbnail, set by mPicture and cleared on
     * discard or on a write failure; the save and discard handlers touch the rows only when both
     * are non-empty.
     */
    private String imgId;
    private String imgTempId;
    /**
     * Files written for the last capture, deleted when the user discards it.
     */
    private File imgFile;
    private File imgTempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycamera);

        // 如果要改UI，看这里
        inflater = LayoutInflater.from(this);
        preview = (FrameLayout) findViewById(R.id.camera_preview);
        // The control overlay is inflated once here and re-added above each new preview in
        // startCamera, so the views looked up below stay valid across camera restarts.
        viewOpera = inflater.inflate(R.layout.item_camera_operate, null);
        operaRy = (RelativeLayout) viewOpera.findViewById(R.id.operaRy);
        flashButton = (ImageButton) viewOpera.findViewById(R.id.button_flash);
        switchButton = (ImageButton) viewOpera.findViewById(R.id.button_switch);
        captureButton = (ImageButton) viewOpera.findViewById(R.id.button_capture);
        cancelTV = (TextView) viewOpera.findViewById(R.id.cancelTV);

        zoomLy = (RelativeLayout) viewOpera.findViewById(R.id.zoomLy);
        zoomSeekBar = (SeekBar) viewOpera.findViewById(R.id.zoomSeekBar);
        spinner_reduction = (ImageButton) viewOpera.findViewById(R.id.spinner_reduction);
        spinner_add = (ImageButton) viewOpera.findViewById(R.id.spinner_add);
        zoomText = (TextView) viewOpera.findViewById(R.id.zoomText);

        camera_saveLy = (LinearLayout) viewOpera.findViewById(R.id.camera_saveLy);
        camera_nosave = (Button) viewOpera.findViewById(R.id.camera_nosave);
        camera_save = (Button) viewOpera.findViewById(R.id.camera_save);

        flashButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        cancelTV.setOnClickListener(this);

        spinner_reduction.setOnClickListener(this);
        spinner_add.setOnClickListener(this);
        zoomSeekBar.setOnSeekBarChangeListener(this);
        camera_nosave.setOnClickListener(this);
        camera_save.setOnClickListener(this);
        // 长按
        spinner_reduction.setOnLongClickListener(this);
        spinner_add.setOnLongClickListener(this);
        // 长按停止
        spinner_reduction.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the same press still reaches the
                // click and long-click listeners.
                if (event.getAction() == MotionEvent.ACTION_DOWN) isStopZoom = false;
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) isStopZoom = true;
                return false;
            }

        });
        spinner_add.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) isStopZoom = false;
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) isStopZoom = true;
                return false;
            }

        });

    }

    /**
     * 监听控制
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_switch:
                changeCamera();
                break;
            case R.id.button_capture:
                // Focus is switched to auto because autoFocus is called next; the picture is taken
                // in its callback whatever the success flag is, so a failed focus still captures.
                setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                mCamera.autoFocus(new AutoFocusCallback() {

                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        progressDialog = UIUtil.createProgressDialogById(CameraActivity.this,
                                R.string.createphoto);
                        progressDialog.setCancelable(true);
                        // mPicture does the saving and dismisses the progress dialog created just
                        // above.
                        mCamera.takePicture(null, null, mPicture);
                    }
                });
                break;
            case R.id.button_flash:
                setFlashMode();
                break;
            case R.id.cancelTV:
                finish();
                break;
            case R.id.spinner_reduction:
                // The buttons step the zoom by 10 points, clamped to 0..100; e.g. process 95 plus
                // 10 becomes 100, and 5 minus 10 becomes 0.
                if (process - 10 < 0)
                    process = 0;
                else
                    process -= 10;
                setZoom();
                break;
            case R.id.spinner_add:
                if (process + 10 > 100)
                    process = 100;
                else
                    process += 10;
                setZoom();
                break;
            case R.id.camera_nosave:
                // The discarded capture's files and media store rows are removed, so it does not
                // stay in the gallery.
                if (StringUtils.isNotEmpty(imgId) && StringUtils.isNotEmpty(imgTempId)) {
                    getContentResolver().delete(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imgId), null, null);
                    getContentResolver().delete(Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, imgTempId), null, null);
                    imgId = null;
                    imgTempId = null;
                }
                if (imgFile != null) {
                    imgFile.delete();
                }
                if (imgTempFile != null) {
                    imgTempFile.delete();
                }
                // The capture left auto focus set, so continuous focus is restored the same way
                // startCamera chooses it before the preview restarts.
                if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (version >= Build.VERSION_CODES.GINGERBREAD) {
                    setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                mCamera.startPreview();
                operaRy.setVisibility(View.VISIBLE);
                camera_saveLy.setVisibility(View.GONE);
                break;
            case R.id.camera_save:
                if (StringUtils.isNotEmpty(imgId) && StringUtils.isNotEmpty(imgTempId)) {
                    // The caller receives a one-element id list with a matching checked flag;
                    // imgId parses as an integer because it is the numeric tail of a MediaStore
                    // URI.
                    int[] idlist = new int[]{Integer.parseInt(imgId)};
                    boolean[] ischecked = new boolean[]{true};
                    Intent intent = new Intent();
                    intent.putExtra("idlist", idlist);
                    intent.putExtra("ischecked", ischecked);
                    this.setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * 长按控制
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.spinner_reduction:
                // Each run moves the zoom by one point and hands itself back to runOnUiThread,
                // repeating until the touch listener sets isStopZoom; at 0 or 100 the value stays
                // clamped but the loop continues until the finger lifts.
                PhoneApplication.getInstance().runOnUiThread(new Runnable() {
                    public void run() {
                        if (isStopZoom == false) {
                            if (process - 1 < 0)
                                process = 0;
                            else
                                process -= 1;
                            setZoom();
                            PhoneApplication.getInstance().runOnUiThread(this);
                        }
                    }
                });
                break;
            case R.id.spinner_add:
                PhoneApplication.getInstance().runOnUiThread(new Runnable() {
                    public void run() {
                        if (isStopZoom == false) {
                            if (process + 1 > 100)
                                process = 100;
                            else
                                process += 1;
                            setZoom();
                            PhoneApplication.getInstance().runOnUiThread(this);
                        }
                    }
                });
                break;
        }
        return false;
    }

    /**
     * 拉动控制
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any progress change, from a drag or from setProgress, lands here and reapplies the zoom.
        process = progress;
        setZoom();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 聚焦模式
     *
     * @param focusMode
     */
    public void setFocusMode(String focusMode) {
        // Applies the mode only if the device lists it as supported, otherwise writes back the
        // unchanged parameters; callers use it for auto focus on capture and continuous focus
        // during preview.
        Parameters params = mCamera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes.contains(focusMode)) {
            params.setFocusMode(focusMode);
        }
        mCamera.setParameters(params);
    }

    /**
     * 缩放
     */
    @SuppressLint("NewApi")
    private void setZoom() {
        // Maps process linearly onto 0..getMaxZoom; e.g. a max of 30 and process 50 give zoom
        // level 15.
        Parameters params = mCamera.getParameters();
        if (params.isZoomSupported()) {
            int max = params.getMaxZoom();
            int value = (int) ((max / 100.0f) * process);
            List<Integer> zoomList = params.getZoomRatios();
            params.setZoom(value);
            zoomSeekBar.setProgress(process);
            mCamera.setParameters(params);

            // The ratio label is hidden at the bottom of the range, process 0 or 1.
            if (process <= 1) {
                zoomText.setVisibility(View.GONE);
            } else {
                zoomText.setVisibility(View.VISIBLE);
            }
            // Index into the ratio list scaled by size/max and clamped to the last entry; e.g.
            // with 31 ratios and max 30, zoom 15 gives (int)(31/30*15)=15, and zoom 30 gives 31,
            // clamped to 30.
            int i = (int) ((zoomList.size() / (float) max) * value) > zoomList.size() - 1 ? zoomList
                    .size() - 1 : (int) ((zoomList.size() / (float) max)
                    * value);
            // Ratios are in hundredths, so 250 is shown as 2.5x.
            zoomText.setText(String.format("%.1f", zoomList.get(i) / 100.0f) + "x");
        }
    }

    /**
     * 作用：闪光灯
     */
    private void setFlashMode() {
        // Does nothing when the device reports no flash modes or does not support the pending
        // mode; otherwise it applies that mode and swaps both the icon and the next mode, so
        // successive presses alternate torch on and off.
        Parameters params = mCamera.getParameters();
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(flashMode)) {
            params.setFlashMode(flashMode);
            mCamera.setParameters(params);
            if (Parameters.FLASH_MODE_OFF.equalsIgnoreCase(flashMode)) {
                flashButton.setBackgroundResource(R.drawable.camera_flash);
                flashMode = Parameters.FLASH_MODE_TORCH;
            } else {
                flashButton.setBackgroundResource(R.drawable.camera_flash_press);
                flashMode = Parameters.FLASH_MODE_OFF;
            }
        }
    }

    /**
     * 作用：前后摄像头切换
     */
    @SuppressLint("NewApi")
    private void changeCamera() {
        // Acts only with two or more cameras; it reads the current camera's facing and reopens the
        // opposite one through releaseCamera and startCamera, using the facing constants (back 0,
        // front 1) directly as camera ids.
        int count = Camera.getNumberOfCameras();
        if (count > 1) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = CameraInfo.CAMERA_FACING_BACK;
                releaseCamera();
                startCamera();
            }
            // info was read before cameraId changed, so at most one of these two branches runs.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = CameraInfo.CAMERA_FACING_FRONT;
                releaseCamera();
                startCamera();
            }
        }
    }

    /**
     * 作用：检查是否有摄像头硬件
     *
     * @param context
     * @return
     */
    private boolean checkCameraHardware(Context context) {
        // True when the package manager reports a camera feature; startCamera shows a toast and
        // closes the screen otherwise.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 作用：获取摄像头实例
     *
     * @return
     */
    @SuppressLint("NewApi")
    public static Camera getCameraInstance() {
        // Opens the default camera before Gingerbread and cameraId afterwards; any exception, such
        // as the camera being held by another app, is swallowed and yields null, which startCamera
        // treats as no camera.
        Camera c = null;
        try {
            if (version < Build.VERSION_CODES.GINGERBREAD) {
                c = Camera.open();
            } else {
                c = Camera.open(cameraId);
            }
        } catch (Exception e) {
        }
        return c;
    }

    /**
     * 作用：拍照回调，保存照片和缩略图并写入媒体库
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Preview stops and the keep/discard bar replaces the capture controls before the
            // files are written.
            mCamera.stopPreview();
            operaRy.setVisibility(View.GONE);
            camera_saveLy.setVisibility(View.VISIBLE);
            // If the full-size path cannot be made, because storage is not mounted or the folder
            // cannot be created, nothing is saved.
            File pictureFile = getOutputMediaFile();
            File tempFile = getOutputMediaFileTemp();
            imgFile = pictureFile;
            imgTempFile = tempFile;
            // Byte size of the compressed capture; it picks the thumbnail sample size and is
            // stored as the media size.
            int filesize = data.length;
            if (pictureFile == null) {
                Log.d(TAG, "Error creating media file, check storage permissions: ");
                return;
            } else {
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(pictureFile);
                    Bitmap bmp = null;
                    bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

                    if (bmp != null) {
                        int w = bmp.getWidth();
                        int h = bmp.getHeight();
                        // Rotation follows the camera, 90 for camera 0 and 270 otherwise, and the
                        // rotated bitmap is re-encoded as JPEG at quality 100.
                        int rotate = cameraId == 0 ? 90 : 270;
                        bmp = BitmapUtils.resizeBitmap(bmp, w, h, rotate);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                    }else {
                        // When the bytes cannot be decoded, they are written to the file as
                        // received, without rotation.
                        try {
                            fos.write(data);
                        } finally {
                            fos.close();
                        }
                    }
                    // The thumbnail is decoded from the file just written, so it carries the same
                    // rotation, at the sample size getOptions picks from the capture's byte size.
                    BitmapFactory.Options opts = DecodeUtils.getDefaultOptions();
                    opts.inSampleSize = getOptions(filesize);
                    Bitmap tempBitmap = BitmapFactory.decodeFile(pictureFile.getPath(), opts);
                    FileOutputStream tempOutputStream = new FileOutputStream(tempFile);
                    try {
                        tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, tempOutputStream);
                    } finally {
                        tempOutputStream.close();
                    }
                    int widthTemp = tempBitmap.getWidth();
                    int heightTemp = tempBitmap.getHeight();
                    tempBitmap.recycle();
                    ContentResolver cr = CameraActivity.this.getContentResolver();
                    ContentValues imageTempValues = new ContentValues(4);
                    imageTempValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    imageTempValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                    imageTempValues.put(MediaStore.Images.Media.SIZE, filesize);
                    imageTempValues.put(MediaStore.Images.Media.DATA, pictureFile.getPath());
                    // The photo row points at the full-size file, and its display name comes from
                    // the static filename set by getOutputMediaFile above.
                    Uri fileUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            imageTempValues);
                    // The new row id is the last URI path segment, e.g. .../images/media/1234
                    // gives 1234; it links the thumbnail row below and is what the save button
                    // returns.
                    imgId = fileUri.getPath().substring(fileUri.getPath().lastIndexOf("/") + 1,
                            fileUri.getPath().length());
                    // The thumbnail row is tied to the photo through IMAGE_ID as a MINI_KIND entry
                    // with the decoded thumbnail's real width and height.
                    ContentValues imageTempValues1 = new ContentValues(5);
                    imageTempValues1.put(MediaStore.Images.Thumbnails.DATA, tempFile.getPath());
                    imageTempValues1.put(MediaStore.Images.Thumbnails.IMAGE_ID, imgId);
                    imageTempValues1.put(MediaStore.Images.Thumbnails.KIND,
                            MediaStore.Images.Thumbnails.MINI_KIND);
                    imageTempValues1.put(MediaStore.Images.Thumbnails.WIDTH, widthTemp);
                    imageTempValues1.put(MediaStore.Images.Thumbnails.HEIGHT, heightTemp);
                    Uri fileTempUri = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                            imageTempValues1);
                    imgTempId = fileTempUri.getPath().substring(
                            fileTempUri.getPath().lastIndexOf("/") + 1,
                            fileTempUri.getPath().length());
                    progressDialog.dismiss();

                } catch (IOException e) {
                    Log.d(TAG, "Error accessing file: " + e.getMessage());
                    imgId = null;
                    imgTempId = null;
                    progressDialog.dismiss();
                }
            }
        }
    };

    /**
     * Back only closes the screen; no result is set, so the caller gets the default cancelled
     * result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The camera is opened again on every resume because onPause releases it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    /**
     * Shows only the controls the device can use: the zoom bar when zoom is supported (Froyo and
     * later), the switch button with two or more cameras (Gingerbread and later), and the flash
     * button when the pending flash mode is supported.
     */
    @SuppressLint("NewApi")
    private void controlView() {
        if (mCamera != null) {
            Parameters params = mCamera.getParameters();
            if (version < Build.VERSION_CODES.FROYO) {
                zoomLy.setVisibility(View.GONE);
            } else {
                if (!params.isZoomSupported()) {
                    zoomLy.setVisibility(View.GONE);
                } else {
                    zoomLy.setVisibility(View.VISIBLE);
                }
            }

            if (version < Build.VERSION_CODES.GINGERBREAD) {
                switchButton.setVisibility(View.GONE);
            } else {
                int count = Camera.getNumberOfCameras();
                if (count > 1) {
                    switchButton.setVisibility(View.VISIBLE);
                } else {
                    switchButton.setVisibility(View.GONE);
                }
            }

            List<String> flashModes = params.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(flashMode)) {
                flashButton.setVisibility(View.VISIBLE);
            } else {
                flashButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Releasing on pause frees the camera for other apps; onResume reopens it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    /**
     * Any failure to find or open a camera shows a toast and finishes; on success the preview is
     * rebuilt, the controls are reset, the zoom bar goes to 1, orientation and continuous focus
     * are applied, and the flash returns to torch-on-next-press before controlView adjusts what is
     * visible.
     */
    private void startCamera() {
        if (checkCameraHardware(this)) {
            mCamera = getCameraInstance();
            if (mCamera != null) {
                // Clearing first drops the old preview and detaches the overlay, so the overlay
                // can be added again without already having a parent.
                preview.removeAllViews();
                mPreview = new CameraPreview1(this, mCamera, cameraId);
                preview.addView(mPreview);
                preview.addView(viewOpera);

                operaRy.setVisibility(View.VISIBLE);
                camera_saveLy.setVisibility(View.GONE);
                zoomSeekBar.setProgress(1);

                setCameraDisplayOrientation();
                if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (version >= Build.VERSION_CODES.GINGERBREAD) {
                    setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                flashMode = Parameters.FLASH_MODE_TORCH;
                flashButton.setBackgroundResource(R.drawable.camera_flash);
                controlView();
            } else {
                UIUtil.toastById(this, R.string.nocamera, Toast.LENGTH_SHORT);
                finish();
            }
        } else {
            UIUtil.toastById(this, R.string.nocamera, Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * 作用：相机旋转
     */
    @SuppressLint("NewApi")
    public void setCameraDisplayOrientation() {

        int result = 0;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            android.hardware.Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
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
            // Sensor angle and display rotation are combined, and the front camera is mirrored, so
            // its sum is negated; e.g. a front sensor at 270 with rotation 0 gives
            // (270+0)%360=270, then (360-270)%360=90, and a back sensor at 90 on a display rotated
            // 90 gives (90-90+360)%360=0.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;
            } else {
                result = (info.orientation - degrees + 360) % 360;
            }
        } else {
            // Without CameraInfo, camera 0 is taken as the back camera at 90 and any other camera
            // at 270.
            if (cameraId == 0) {
                result = 90;
            } else {
                result = 270;
            }
        }
        // setDisplayOrientation is only called on API levels that provide it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mCamera.setDisplayOrientation(result);
        }
    }

    /**
     * 作用：释放相机资源
     */
    private void releaseCamera() {
        // Null-checked so repeated calls from onPause and changeCamera do nothing once the camera
        // is released.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 作用：照片存放路径的创建
     *
     * @return
     */
    @SuppressLint("NewApi")
    private static File getOutputMediaFile() {
        // Returns null when external storage is not mounted or DCIM/Camera cannot be created;
        // otherwise it returns IMG_yyyyMMdd_HHmmss.jpg in that folder and stores that name in the
        // static filename.
        File mediaStorageDir = null;
        File mediaFile = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (version >= Build.VERSION_CODES.FROYO) {
                mediaStorageDir = new File(
                        Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                        "Camera");
            } else {
                mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + File.separator + "DCIM", "Camera");
            }

            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("Camera", "failed to create directory");
                    return null;
                }
            }

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            filename = "IMG_" + timeStamp + ".jpg";
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + filename);
        }
        return mediaFile;
    }

    /**
     * 作用：照片存放临时路径的创建
     *
     * @return
     */
    @SuppressLint("NewApi")
    private static File getOutputMediaFileTemp() {
        // Same checks as getOutputMediaFile, but the file goes under DCIM/.thumbnails and is named
        // by the current time in milliseconds; filename is left unchanged.
        File mediaStorageDir = null;
        File mediaFile = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (version >= Build.VERSION_CODES.FROYO) {
                mediaStorageDir = new File(
                        Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                        ".thumbnails");
            } else {
                mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + File.separator + "DCIM", ".thumbnails");
            }

            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d(".thumbnails", "failed to create directory");
                    return null;
                }
            }

            String timeStamp = System.currentTimeMillis() + "";
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg");
        }
        return mediaFile;
    }

    /**
     * 作用：图片压缩
     *
     * @param filesize
     * @return
     */
    public int getOptions(int filesize) {
        // Maps the capture's byte size to a sample size: under 20 KB gives 4, under 50 KB 6, under
        // 300 KB 8, under 1 MB 10, otherwise 12; e.g. a 200 KB JPEG gives 8, so the thumbnail is
        // decoded at about one eighth of the width and height.
        return filesize < 20 * 1024 ? 4 : filesize < 50 * 1024 ? 6
                : filesize < 300 * 1024 ? 8 : filesize < 1024 * 1024 ? 10 : 12;
    }

}
