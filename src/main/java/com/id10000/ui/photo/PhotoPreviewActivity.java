/*
 * Shows the photos passed in by the caller in a swipeable pager and lets the user uncheck
 * individual photos, pick one of two quality options and send the result back. Each checked
 * photo's on-disk size is summed for the ll_hd label. A 960px JPEG re-encode size is summed for
 * the ll_sd label, worked out on AsyncTasks and cached per path in a synchronized map that those
 * tasks fill and the UI thread reads. The list of PathEntity objects is the single source of truth
 * for what is checked. getSelectPath rebuilds selectPath from it before any result is returned.
 * When type is 1 and the "1" option is chosen, downscaled copies are written on a worker thread
 * before finishing.
 */
package com.id10000.ui.photo;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.MyFragmentPagerAdapter;
import com.id10000.db.entity.SerializableMap;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.xutils.util.IOUtils;
import com.id10000.ui.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoPreviewActivity extends BaseActivity {

	private ViewPager previewPage;
	private FragmentPagerAdapter pageAdapter;
	private List<Fragment> photoList;
	/**
	 * One entry per incoming path, in the same order as selectPath, so that a pager position
	 * indexes straight into it; every entry starts checked.
	 */
	private ArrayList<PathEntity> list = new ArrayList<PathEntity>();
	private ArrayList<String> selectPath;
	private LinearLayout ll_upload;
	private TextView tv_size;
	private ImageView iv_divider;
	private TextView tv_sd;
	private TextView tv_hd;
	private LinearLayout ll_sd;
	private LinearLayout ll_hd;
	/**
	 * Cache of path to estimated re-encoded byte size. It is replaced in onCreate by a
	 * synchronized wrapper because GetDataTask writes it off the UI thread.
	 */
	private Map<String, Long> phototype1SizeL = new HashMap<String, Long>();
	/**
	 * Set to "1" by the ll_sd option and "3" by the ll_hd option, and returned to the caller as
	 * the chosen type.
	 */
	private String phototypeValue = "1";
	/**
	 * Index of the page currently shown, updated in onPageSelected and used by rightClick to
	 * toggle that photo.
	 */
	private int positions = 0;
	/**
	 * Read from the intent: 0 returns the selection with an isUpload flag, while 1 produces an
	 * imageList result via uploadImg.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_photo_preview;
		super.onCreate(savedInstanceState);

		// The selectPath and serializableMap extras must be present, since both are dereferenced
		// without a null check.
		selectPath = getIntent().getStringArrayListExtra("selectPath");
		for (int i = 0; i < selectPath.size(); i++) {
			PathEntity entity = new PathEntity();
			entity.setPath(selectPath.get(i));
			entity.setIschecked(true);
			list.add(entity);
		}
		type = getIntent().getIntExtra("type", 0);
		SerializableMap serializableMap = (SerializableMap) getIntent()
				.getSerializableExtra("serializableMap");
		phototype1SizeL = Collections.synchronizedMap(serializableMap.getMap());
		phototypeValue = getIntent().getStringExtra("phototypeValue");

		// initView assigns ll_upload, so the click listener can only be attached after it runs.
		initView();
		ll_upload.setOnClickListener(this);
		initListener();

	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.photo);
		top_rightLy.setVisibility(View.VISIBLE);
		top_leftText.setVisibility(View.GONE);
		top_rightButton.setBackgroundResource(R.drawable.photo_prchecked_normal);
		// With a single photo there is nothing to deselect against, so the check toggle is hidden.
		if (list.size() == 1) {
			top_rightButton.setVisibility(View.GONE);
		}

		previewPage = (ViewPager) findViewById(R.id.previewPage);
		ll_upload = (LinearLayout) findViewById(R.id.ll_upload);
		tv_size = (TextView) findViewById(R.id.tv_size);
		iv_divider = (ImageView) findViewById(R.id.iv_divider);
		tv_sd = (TextView) findViewById(R.id.tv_sd);
		tv_hd = (TextView) findViewById(R.id.tv_hd);
		ll_sd = (LinearLayout) findViewById(R.id.ll_sd);
		ll_hd = (LinearLayout) findViewById(R.id.ll_hd);

		// Blank paths get no fragment, so index ends as the number of pages actually shown and
		// drives the "n/N" title.
		photoList = new ArrayList<Fragment>();
		int index = 0;
		if (selectPath != null && selectPath.size() > 0) {
			for (int i = 0; i < selectPath.size(); i++) {
				if (StringUtils.isNotEmpty(selectPath.get(i))) {
					PhotoPreviewFragment fragment = PhotoPreviewFragment
							.newInstance(index, selectPath.get(i));
					photoList.add(fragment);
					index++;
				}
			}
		}

		final int indexFinal = index;

		top_content.setText("1" + "/" + indexFinal);
		tv_size.setText(selectPath.size() + "");
		tv_size.setVisibility(View.VISIBLE);
		iv_divider.setVisibility(View.VISIBLE);

		pageAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				photoList);
		previewPage.setAdapter(pageAdapter);
		// Keeping every page alive means the fragments in photoList stay attached, so searchPhoto
		// can be called on the next one when a page is selected.
		previewPage.setOffscreenPageLimit(photoList.size());
		previewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				positions = position;
				// Preload the next page's photo
				if (position < indexFinal - 1) {
					PhotoPreviewFragment fragment = (PhotoPreviewFragment) photoList
							.get(position + 1);
					fragment.searchPhoto();
				}
				top_content.setText((position + 1) + "/" + indexFinal);
				if (list.get(positions).isIschecked()) {
					top_rightButton
							.setBackgroundResource(R.drawable.photo_prchecked_normal);
				} else {
					top_rightButton
							.setBackgroundResource(R.drawable.photo_prchecked_pressed);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		getPathSizeCount();
	}

	/**
	 * Recomputes both size labels and the send button state from the checked entries, for example
	 * after a toggle. A cached estimate is reused, a gif counts at its own length, and any other
	 * uncached path starts a GetDataTask and shows the calculating text until updatePhototype1Size
	 * catches up.
	 */
	private void getPathSizeCount() {
		int filesize = 0;
		int phototype1Size = 0;
		boolean isLoading = false;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isIschecked()) {
				String sPath = list.get(i).getPath();
				File sFile = new File(sPath);
				filesize += sFile.length();
				if (phototype1SizeL.containsKey(sPath)) {
					phototype1Size += phototype1SizeL.get(list.get(i).getPath());
				} else {
					if (sPath.endsWith(".gif")) {
						phototype1Size += sFile.length();
						phototype1SizeL.put(sPath, sFile.length());
					} else {
						isLoading = true;
						new GetDataTask().execute("2", list.get(i).getPath());
					}
				}
			}
		}

		if (isLoading) {
			tv_sd.setText("计算中...");
		} else {
			// Below 1 MiB the size is shown in whole KB by integer division, for example 500000
			// bytes gives 488KB. From 1 MiB up it uses two decimals, for example 1536000 / 1048576
			// gives 1.46M. Zero shows the bare label.
			if (phototype1Size != 0 && phototype1Size < 1024 * 1024) {
				tv_sd.setText("标清 " + phototype1Size / 1024 + "KB");
			} else if (phototype1Size >= 1024 * 1024) {
				DecimalFormat df = new DecimalFormat("0.00");
				float f1 = 1024f * 1024f;
				tv_sd.setText("标清 " + df.format(phototype1Size / f1) + "M");
			} else {
				tv_sd.setText("标清");
			}
		}

		if (filesize != 0 && filesize < 1024 * 1024) {
			tv_hd.setText("原图 " + filesize / 1024 + "KB");
		} else if (filesize >= 1024 * 1024) {
			DecimalFormat df = new DecimalFormat("0.00");
			float f2 = 1024f * 1024f;
			tv_hd.setText("原图 " + df.format(filesize / f2) + "M");
		} else {
			tv_hd.setText("原图");
		}

		// With nothing checked, the send button and the selected quality option switch to their
		// dimmed drawables and the count badge is hidden.
		if (getListSize() > 0) {
			ll_upload.setBackgroundResource(R.drawable.photo_send_btn);
			tv_size.setText(getListSize() + "");
			tv_size.setVisibility(View.VISIBLE);
			iv_divider.setVisibility(View.VISIBLE);
			if ("1".equals(phototypeValue)) {
				ll_sd.setBackgroundResource(R.drawable.photo_type_selected_normal);
				ll_hd.setBackgroundDrawable(null);
				tv_sd.setTextColor(getResources().getColor(R.color.WHITE));
				tv_hd.setTextColor(getResources().getColor(R.color.tab_selected_color));
			} else if ("3".equals(phototypeValue)) {
				ll_sd.setBackgroundDrawable(null);
				ll_hd.setBackgroundResource(R.drawable.photo_type_selected_normal);
				tv_sd.setTextColor(getResources().getColor(R.color.tab_selected_color));
				tv_hd.setTextColor(getResources().getColor(R.color.WHITE));
			}
		} else {
			ll_upload.setBackgroundResource(R.drawable.photo_send_preview);
			tv_size.setText("");
			tv_size.setVisibility(View.GONE);
			iv_divider.setVisibility(View.GONE);
			if ("1".equals(phototypeValue)) {
				ll_sd.setBackgroundResource(R.drawable.photo_type_selected_pressed);
				ll_hd.setBackgroundDrawable(null);
				tv_sd.setTextColor(getResources().getColor(R.color.WHITE));
				tv_hd.setTextColor(getResources().getColor(R.color.tab_selected_color));
			} else if ("3".equals(phototypeValue)) {
				ll_sd.setBackgroundDrawable(null);
				ll_hd.setBackgroundResource(R.drawable.photo_type_selected_pressed);
				tv_sd.setTextColor(getResources().getColor(R.color.tab_selected_color));
				tv_hd.setTextColor(getResources().getColor(R.color.WHITE));
			}
		}

	}

	/**
	 * Returns the integer ratio of the longer side to size, or 1 if both sides fit. For example,
	 * 4000x3000 with size 960 gives 4000 / 960 = 4. Only outWidth and outHeight are read, so a
	 * bounds-only decode must have filled options first.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int size) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (width > size || height > size) {
			if (width > height) {
				inSampleSize = width / size;
			} else {
				inSampleSize = height / size;
			}
		}
		return inSampleSize;
	}

	// Estimates the size of the standard-quality (960px JPEG) version of the image
	private void phototype1Size(String path) {
		long ret = 0;
		ByteArrayOutputStream tempOutputStream = null;
		FileInputStream fileInputStream = null;
		Bitmap bitmap = null;
		try {
			tempOutputStream = new ByteArrayOutputStream();
			fileInputStream = new FileInputStream(path);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only fills outWidth and outHeight, which calculateInSampleSize
			// needs before the real decode.
			options.inJustDecodeBounds = true;
			options.inPurgeable = true;
			options.inInputShareable = true;
			BitmapFactory.decodeFileDescriptor(fileInputStream.getFD(), null, options);
			options.inSampleSize = calculateInSampleSize(options, 960);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFileDescriptor(fileInputStream.getFD(), null, options);
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// Subsampling alone rarely lands on 960, so the longer side is scaled to exactly 960.
			// For example, a 1000x750 decode gets scale 0.96 and becomes 960x720.
			if (w > 960 || h > 960) {
				Matrix m = new Matrix();
				float sale;
				if (w > h) {
					sale = 960 / (float) w;
				} else {
					sale = 960 / (float) h;
				}
				m.postScale(sale, sale);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, tempOutputStream);
			File f = new File(path);
			// The estimate never exceeds the file itself. For example, a 300 KB re-encode of a 200
			// KB file records 200 KB.
			if (tempOutputStream.size() > f.length()) {
				ret = f.length();
			} else {
				ret = tempOutputStream.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A file that cannot be re-encoded reports its own length.
			ret = new File(path).length();
		} finally {
			IOUtils.closeQuietly(tempOutputStream);
			IOUtils.closeQuietly(fileInputStream);
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		// The entry is written even after a failure, so updatePhototype1Size can count every
		// started task as finished.
		phototype1SizeL.put(path, ret);

	}

	/**
	 * Runs phototype1Size off the UI thread when the first parameter is "2" and the second is a
	 * path. It hands "2" back so onPostExecute refreshes the ll_sd label on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				if ("2".equals(params[0])) {
					phototype1Size(params[1]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if ("2".equals(result)) {
				updatePhototype1Size();
			}
		}
	}

	/**
	 * Counts the checked paths that already have a cached estimate. While some are missing, it
	 * shows how many remain; for example, 3 checked and 1 cached shows the calculating text with
	 * 2. Once all are present, it formats the total like getPathSizeCount.
	 */
	private void updatePhototype1Size() {
		int loadingSize = 0;
		int size = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isIschecked()) {
				if (phototype1SizeL.containsKey(list.get(i).getPath())) {
					size += phototype1SizeL.get(list.get(i).getPath());
					loadingSize++;
				}
			}
		}
		if (loadingSize < getListSize()) {
			tv_sd.setText("计算中..." + (getListSize() - loadingSize));
		} else {
			if (size != 0 && size < 1024 * 1024) {
				tv_sd.setText("标清 " + size / 1024 + "KB");
			} else if (size >= 1024 * 1024) {
				DecimalFormat df = new DecimalFormat("0.00");
				float f1 = 1024f * 1024f;
				tv_sd.setText("标清 " + df.format(size / f1) + "M");
			} else {
				tv_sd.setText("标清");
			}
		}
	}

	private void initListener() {
		ll_sd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Switching quality is ignored once selectPath is empty.
				if (selectPath.size() > 0) {
					ll_sd.setBackgroundResource(R.drawable.photo_type_selected_normal);
					ll_hd.setBackgroundDrawable(null);
					tv_sd.setTextColor(getResources().getColor(R.color.WHITE));
					tv_hd.setTextColor(getResources().getColor(R.color.tab_selected_color));
					phototypeValue = "1";
				}
			}
		});
		ll_hd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (selectPath.size() > 0) {
					ll_sd.setBackgroundDrawable(null);
					ll_hd.setBackgroundResource(R.drawable.photo_type_selected_normal);
					tv_sd.setTextColor(getResources().getColor(R.color.tab_selected_color));
					tv_hd.setTextColor(getResources().getColor(R.color.WHITE));
					phototypeValue = "3";
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ll_upload:
				// The upload button's behaviour depends on type; any other value does nothing.
				if (type == 0) {
					Intent intent = new Intent();
					intent.putExtra("isUpload", true);
					intent.putExtra("phototypeValue", phototypeValue);
					intent.putStringArrayListExtra("selectPath", getSelectPath());
					setResult(RESULT_OK, intent);
					finish();
				} else if (type == 1) {
					uploadImg();
				}
				break;
		}
	}

	private void uploadImg() {
		// getSelectPath rebuilds selectPath in place, so the loop below copies only the checked
		// paths.
		if (getSelectPath().size() > 0) {
			final String[] imageList = new String[selectPath.size()];
			for (int i = 0; i < selectPath.size(); i++) {
				imageList[i] = selectPath.get(i);
			}
			if ("1".equals(phototypeValue)) {
				// The progress dialog stays up while the worker thread writes copies, and it is
				// dismissed on the UI thread just before the result is set.
				final AlertDialog dialog = UIUtil.createProgressDialogById(PhotoPreviewActivity.this, R.string.operaing);
				new Thread(new Runnable() {
					@Override
					public void run() {
						if ("1".equals(phototypeValue)) {
							// Write a downscaled JPEG copy of each non-gif image next to the original as "<name>_temp<ext>"
							for (int k = 0; k < imageList.length; k++) {
								if (!imageList[k].endsWith(".gif")) {
									// For example, /x/img.jpg gets a copy at /x/img_temp.jpg. The
									// result still carries the original paths, not the temp names.
									File tempFile = new File(imageList[k].substring(0, imageList[k].lastIndexOf(".")) + "_temp" + imageList[k].substring(
											imageList[k].lastIndexOf("."),
											imageList[k].length()));
									FileOutputStream tempFileOutputStream = null;
									FileInputStream fileInputStream = null;
									Bitmap bitmap = null;
									try {
										tempFileOutputStream = new FileOutputStream(tempFile);
										fileInputStream = new FileInputStream(imageList[k]);
										final BitmapFactory.Options options = new BitmapFactory.Options();
										options.inJustDecodeBounds = true;
										options.inPurgeable = true;
										options.inInputShareable = true;
										BitmapFactory.decodeFileDescriptor(fileInputStream.getFD(), null,
												options);
										options.inSampleSize = calculateInSampleSize(options, 960);
										options.inJustDecodeBounds = false;
										options.inPreferredConfig = Bitmap.Config.RGB_565;
										bitmap = BitmapFactory.decodeFileDescriptor(
												fileInputStream.getFD(),
												null, options);
										// Rotation happens before the 960 fit, so the longer side
										// is measured on the upright image.
										bitmap = rotateBitmapIfNeeded(imageList[k], bitmap);
										int w = bitmap.getWidth();
										int h = bitmap.getHeight();
										if (w > 960 || h > 960) {
											Matrix m = new Matrix();
											float sale;
											if (w > h) {
												sale = 960 / (float) w;
											} else {
												sale = 960 / (float) h;
											}
											m.postScale(sale, sale);
											bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
										}
										bitmap.compress(Bitmap.CompressFormat.JPEG, 90,
												tempFileOutputStream);
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										IOUtils.closeQuietly(fileInputStream);
										IOUtils.closeQuietly(tempFileOutputStream);
										if (bitmap != null) {
											bitmap.recycle();
										}
									}
								}
							}
						}
						PhoneApplication.getInstance().runOnUiThread(
								new Runnable() {
									@Override
									public void run() {
										if (dialog != null) {
											dialog.dismiss();
										}
										Intent intent = new Intent();
										intent.putExtra("imageList", imageList);
										intent.putExtra("type", phototypeValue);
										setResult(RESULT_OK, intent);
										finish();
									}
								});
					}
				}).start();

			} else {
				Intent intent = new Intent();
				intent.putExtra("imageList", imageList);
				intent.putExtra("type", phototypeValue);
				setResult(RESULT_OK, intent);
				finish();
			}

		}
	}

	/**
	 * Reads the EXIF orientation of the file and rotates by 90, 180 or 270 degrees to match. Any
	 * other orientation value, and any failure to read EXIF, returns the bitmap unchanged. When a
	 * rotated copy is made, the input bitmap is recycled, so callers must use only the returned
	 * bitmap.
	 */
	private Bitmap rotateBitmapIfNeeded(String uri, Bitmap bitmap) {
		File file = new File(uri);
		Bitmap result = bitmap;
		if (file != null && file.exists()) {
			ExifInterface ei;
			try {
				ei = new ExifInterface(file.getPath());
			} catch (Throwable e) {
				return result;
			}
			int angle = 0;
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					angle = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					angle = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					angle = 270;
					break;
			}
			if (angle != 0) {
				Matrix m = new Matrix();
				m.postRotate(angle);
				result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}
		return result;
	}

	@Override
	protected void leftClick() {
		// Leaving with type 0 still returns the current selection and quality, flagged isUpload
		// false, so the caller can keep them. With type 1 it finishes without setting a result.
		if (type == 0) {
			Intent intent = new Intent();
			intent.putExtra("isUpload", false);
			intent.putExtra("phototypeValue", phototypeValue);
			intent.putStringArrayListExtra("selectPath", getSelectPath());
			setResult(RESULT_OK, intent);
			finish();
		} else if (type == 1) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Mirrors leftClick so the back key and the top-left button return the same result.
		if (type == 0) {
			Intent intent = new Intent();
			intent.putExtra("isUpload", false);
			intent.putExtra("phototypeValue", phototypeValue);
			intent.putStringArrayListExtra("selectPath", getSelectPath());
			setResult(RESULT_OK, intent);
			finish();
		} else if (type == 1) {
			finish();
		}
	}

	@Override
	protected void rightClick() {
		// Toggles the current page's photo. The checked state uses the _normal drawable and the
		// unchecked state uses _pressed, matching onPageSelected. The totals are then recomputed.
		if (list.get(positions).isIschecked()) {
			list.get(positions).setIschecked(false);
			top_rightButton.setBackgroundResource(R.drawable.photo_prchecked_pressed);
		} else {
			list.get(positions).setIschecked(true);
			top_rightButton.setBackgroundResource(R.drawable.photo_prchecked_normal);
		}
		getPathSizeCount();
	}

	/**
	 * Number of checked entries, used for the count badge and to tell when every estimate is in.
	 */
	private int getListSize() {
		int count = 0;
		for (PathEntity entity : list) {
			if (entity.isIschecked()) {
				count++ ;
			}
		}
		return count;
	}

	/**
	 * Clears and refills the shared selectPath with the checked paths in original order, then
	 * returns that same list. Any earlier reference to selectPath sees the change.
	 */
	private ArrayList<String> getSelectPath() {
		selectPath.clear();
		for (PathEntity entity : list) {
			if (entity.isIschecked()) {
				selectPath.add(entity.getPath());
			}
		}
		return selectPath;
	}

	/**
	 * Pairs a photo path with whether it is still selected for sending.
	 */
	public class PathEntity {
		private boolean ischecked;
		private String path;

		public boolean isIschecked() {
			return ischecked;
		}

		public void setIschecked(boolean ischecked) {
			this.ischecked = ischecked;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
