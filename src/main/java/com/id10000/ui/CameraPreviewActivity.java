/*
 * Takes one photo with the system camera and shows a preview where the user picks standard (SD) or
 * original (HD) quality before the photo is handed back to the caller. onCreate creates a
 * timestamped JPEG path under DCIM/Camera and asks the camera app to write there. onActivityResult
 * makes sure the photo has a MediaStore row, writes a downscaled, rotated copy next to it, shows
 * that copy and labels both choices with their file sizes. The upload button returns the original
 * path and the chosen type in the result intent; filepath and isFirstTime are kept across
 * recreation so the camera is launched only once.
 */
package com.id10000.ui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.DecodeUtils;
import com.id10000.frame.common.ExifUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.photoview.PhotoView;
import com.id10000.frame.xutils.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraPreviewActivity extends BaseActivity {
	public final int MEDIA_TYPE_IMAGE = 1;
	public final int MEDIA_TYPE_VIDEO = 2;
	private final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private PhotoView image;
	private TextView tv_sd, tv_hd;
	private LinearLayout ll_sd, ll_hd;
	private Uri fileUri;
	private Button uploadBT;
	/**
	 * Holds a single entry, the original photo path, which is filled only after the photo has a
	 * MediaStore id.
	 */
	private String[] imageList = new String[1];
	private String filepath;
	private int widthPixels, heightPixels;
	/**
	 * Cleared before the camera is launched and saved in onSaveInstanceState, so a recreated
	 * activity does not launch the camera again.
	 */
	private boolean isFirstTime = true;
	/**
	 * Changed only by the SD and HD tap handlers in initView, and sent back as the "type" extra.
	 */
	private String type = "1";// 1:SD 3:HD

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.activity = this;
		layoutId = R.layout.activity_camera_preview;
		super.onCreate(savedInstanceState);
		// The screen size is stored for getImgIdFromCamera, which uses it as the decode bound when
		// it rewrites a rotated photo.
		DisplayMetrics dm = getResources().getDisplayMetrics(); // 获取屏幕分辨率
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		initView();
		uploadBT.setOnClickListener(this);
		// The camera app may run long enough for this activity to be destroyed, so the target path
		// is restored here for onActivityResult to use.
		if (savedInstanceState != null) {
			isFirstTime = savedInstanceState.getBoolean("isFirstTime");
			filepath = savedInstanceState.getString("filepath");
		}
		if (isFirstTime) {
			isFirstTime = false;
			fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
			if (fileUri == null) {
				finish();
				return;
			}
			// Only the path is kept, because the file and MediaStore code below work on the plain
			// path.
			filepath = fileUri.getPath();
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}

	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.talk); // 返回
		top_content.setText(R.string.camera);

		uploadBT = (Button) findViewById(R.id.uploadBT);
		image = (PhotoView) findViewById(R.id.image);
		tv_sd = (TextView) findViewById(R.id.tv_sd);
		tv_hd = (TextView) findViewById(R.id.tv_hd);
		ll_sd = (LinearLayout) findViewById(R.id.ll_sd);
		ll_hd = (LinearLayout) findViewById(R.id.ll_hd);

		// The two tap handlers mirror each other: the chosen row gets the selected background and
		// white text, and the other row is reset.
		ll_sd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ll_sd.setBackgroundResource(R.drawable.photo_type_selected_normal);
				ll_hd.setBackgroundResource(0);
				tv_sd.setTextColor(getResources().getColor(R.color.WHITE));
				tv_hd.setTextColor(getResources().getColor(R.color.tab_selected_color));

				type = "1";
			}
		});

		ll_hd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ll_sd.setBackgroundResource(0);
				ll_hd.setBackgroundResource(R.drawable.photo_type_selected_normal);
				tv_sd.setTextColor(getResources().getColor(R.color.tab_selected_color));
				tv_hd.setTextColor(getResources().getColor(R.color.WHITE));

				type = "3";
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isFirstTime", isFirstTime);
		outState.putString("filepath", filepath);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The result holds the original photo path and the type. The caller gets the path in
		// imageList, not the path of the _temp copy.
		case R.id.uploadBT:
			Intent intent = new Intent();
			intent.putExtra("imageList", imageList);
			intent.putExtra("type", type);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Receiving activity result method will be called after closing the camera
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK, for example when the camera is cancelled, closes the
		// screen. The preview is built only when a MediaStore id above zero was found or created.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				if (StringUtils.isNotEmpty(filepath)) {
					int imgId = getImgIdFromCamera();
					if (imgId > 0) {
						imageList[0] = filepath;
						// The copy sits beside the original with "_temp" before the extension, for
						// example /DCIM/Camera/IMG_1.jpg becomes /DCIM/Camera/IMG_1_temp.jpg. The
						// path always ends in .jpg, so lastIndexOf finds the extension.
						File tempFile = new File(filepath.substring(0, filepath.lastIndexOf("."))
								+ "_temp" + filepath.substring(filepath.lastIndexOf("."),
										filepath.length()));
						FileOutputStream fos = null;
						FileInputStream fis = null;
						try {
							fos = new FileOutputStream(tempFile);
							fis = new FileInputStream(filepath);
							BitmapFactory.Options option = new BitmapFactory.Options();
							// The first pass only reads the image size into option, so the sample
							// size can be chosen before any pixels are decoded.
							option.inJustDecodeBounds = true;
							option.inPurgeable = true;
							option.inInputShareable = true;
							BitmapFactory.decodeFileDescriptor(fis.getFD(), null, option);

							// Sampling is followed by rotation and an exact resize. For example, a
							// 4000x3000 photo gives inSampleSize 4 and decodes to 1000x750; the
							// longer side is above 960, so the scale is 0.96 and the result is
							// 960x720.
							option.inSampleSize = calculateInSampleSize(option, 960);
							option.inJustDecodeBounds = false;
							option.inPreferredConfig = Bitmap.Config.RGB_565;
							Bitmap bm = BitmapFactory
									.decodeFileDescriptor(fis.getFD(), null, option);
							// Rotation is done before the size check, so the 960 limit applies to
							// the upright image.
							bm = rotateBitmapIfNeeded(filepath, bm);
							int width = bm.getWidth();
							int height = bm.getHeight();
							if (width > 960 || height > 960) {
								float scale = 0;
								Matrix m = new Matrix();
								if (width > height) {
									scale = 960f / width;
								} else {
									scale = 960f / height;
								}
								m.postScale(scale, scale); // 长和宽放大缩小的比例
								Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
										bm.getHeight(), m, true);
								bm = resizeBmp;
							}
							// Any exception in this block is only logged. The size labels below
							// are still set from whatever the copy holds.
							bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
							fos.flush();
							image.setImageBitmap(bm);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							IOUtils.closeQuietly(fos);
							IOUtils.closeQuietly(fis);
						}

						// Sizes are shown in whole KB from a right shift by 10 bits, and in MB
						// with two decimals from 1024 KB upward. For example, 1536000 bytes gives
						// 1500 KB, which is shown as "1.46MB".
						long size = new File(filepath).length();
						long sizeTemp = tempFile.length();

						DecimalFormat df = new DecimalFormat("0.00");
						if ((sizeTemp >> 10) < 1024) {
							tv_sd.setText("标清 " + (sizeTemp >> 10) + "KB");
						} else {
							tv_sd.setText("标清 "
									+ df.format(((sizeTemp >> 10) / 1024.0)) + "MB");
						}

						if ((size >> 10) < 1024) {
							tv_hd.setText("原图 " + (size >> 10) + "KB");
						} else {
							tv_hd.setText("原图 "
									+ df.format(((size >> 10) / 1024.0)) + "MB");
						}
					}
				}
			} else {

				finish();
			}
		}
	}

	/**
	 * Returns the MediaStore _ID of the captured file, or 0 when filepath is empty or no row could
	 * be found or inserted. If ExifUtils reports an orientation above zero, the file is first
	 * decoded through DecodeUtils with the screen size as bound and rewritten at JPEG quality 100.
	 * Any failure there is only logged.
	 */
	private int getImgIdFromCamera() {
		int imgId = 0;
		if (StringUtils.isNotEmpty(filepath)) {
			try {
				File file = new File(filepath);
				int degree = ExifUtils.getExifOrientation(filepath);
				if (degree > 0) {
					Bitmap cbitmap = DecodeUtils.decode(this, Uri.fromFile(file), widthPixels,
							heightPixels);
					if (cbitmap != null) {
						FileOutputStream fos = new FileOutputStream(file);
						try {
							cbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						} finally {
							fos.close();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String[] projection = {
					MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA
			};
			// The file is looked up by its DATA path. Only the first matching row is used.
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, MediaStore.Images.ImageColumns.DATA + "=?", new String[] {
						filepath
					}, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				imgId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
				cursor.close();
			} else {
				if (cursor != null) {
					cursor.close();
				}
				// If the camera app did not register the photo, a row is inserted by hand. The id
				// is read from the last path segment of the returned content URI, for example
				// .../media/57 gives 57.
				File file = new File(filepath);
				ContentResolver contentResolver = getContentResolver();
				ContentValues cv = new ContentValues(4);
				cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); // 内容
				cv.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName()); // 显示的名称
				cv.put(MediaStore.Images.Media.SIZE, file.length()); // 文件的大小
				cv.put(MediaStore.Images.Media.DATA, filepath); // 地址
				Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
				if (uri != null) {
					imgId = Integer
							.parseInt(uri.getPath().substring(
									uri.getPath().lastIndexOf("/") + 1, uri.getPath().length()));

				}
			}
		}
		return imgId;
	}

	/**
	 * Creates a timestamped file in the DCIM thumbnails directory, or returns
	 * null if the SD card is not mounted or the directory cannot be created
	 */
	@SuppressLint("NewApi")
	private File getOutputMediaFileTemp() {
		File thumbnailDir = null;
		File mediaFile = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			// From FROYO on, the public DCIM directory is used; before that, the DCIM path is
			// built by hand from the storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				thumbnailDir = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM), ".thumbnails");
			} else {
				thumbnailDir = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator
						+ Environment.DIRECTORY_DCIM
						+ File.separator
						+ ".thumbnails");
			}

			// Create the storage directory if it does not exist
			if (!thumbnailDir.exists() && !thumbnailDir.mkdirs()) {
				Log.d(".thumbnails", "failed to create directory");
				return null;
			}

			// Create a media file name
			long timeStamp = System.currentTimeMillis();
			mediaFile = new File(thumbnailDir.getPath() + File.separator + timeStamp + ".jpg");
		}
		return mediaFile;
	}

	/**
	 * helps to get the media file uri Create a file Uri for saving an image or
	 * video
	 */
	public Uri getOutputMediaFileUri(int type) {
		// Returns null when getOutputMediaFile cannot supply a file, and onCreate then closes the
		// screen.
		File mediaFile = getOutputMediaFile(type);
		return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}

	/**
	 * Creates a timestamped image or video file in the DCIM camera directory
	 */
	@SuppressLint("NewApi")
	private File getOutputMediaFile(int type) {
		File cameraDir = null;
		File mediaFile = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			cameraDir = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM), "Camera");
		} else {
			cameraDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera");
		}

		// Create the storage directory if it does not exist
		if (cameraDir.exists() || cameraDir.mkdirs()) {
			// Create a media file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			if (type == MEDIA_TYPE_IMAGE) {
				mediaFile = new File(cameraDir.getPath() + File.separator + "IMG_" + timeStamp
						+ ".jpg");
			} else if (type == MEDIA_TYPE_VIDEO) {
				mediaFile = new File(cameraDir.getPath() + File.separator + "VID_" + timeStamp
						+ ".mp4");
			} else {
				return null;
			}
		}
		return mediaFile;
	}

	/**
	 * Divides the longer side by reqWidth with integer division. For example, 2000/960 gives 2,
	 * and any side of 960 or below gives 1. The decoded image can therefore still be above
	 * reqWidth, and onActivityResult scales it down exactly afterwards.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (width > reqWidth || height > reqWidth) {
			if (width > height) {
				inSampleSize = width / reqWidth;
			} else {
				inSampleSize = height / reqWidth;
			}
		}
		return inSampleSize;
	}

	/**
	 * Rotates the bitmap according to the EXIF orientation of the file
	 * 
	 * @param uri path of the image file
	 * @param bitmap bitmap decoded from the file
	 * @return the rotated bitmap, or the given one if no rotation is needed
	 */
	private Bitmap rotateBitmapIfNeeded(String uri, Bitmap bitmap) {
		File file = new File(uri);
		Bitmap resultBitmap = bitmap;
		if (file != null && file.exists()) {
			ExifInterface _exif;
			try {
				_exif = new ExifInterface(file.getPath());
			} catch (Throwable t) {
				return resultBitmap;
			}
			int orientation = _exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			int angle = 0;

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				angle = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				angle = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				angle = 270;
			}

			if (angle != 0) {
				Matrix mat = new Matrix();
				mat.postRotate(angle);
				resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), mat, true);
				bitmap.recycle();
			}
		}

		return resultBitmap;
	}

	@Override
	protected void leftClick() {
		finish();
	}

}
