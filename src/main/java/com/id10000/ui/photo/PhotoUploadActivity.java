/*
 * Shows a grid of on-device images from the media store, lets the user pick up to a capped number
 * of them, choose standard or original quality, and returns the chosen paths to the caller as the
 * activity result. Loading runs in GetDataTask off the UI thread; initPage then attaches the
 * adapter and listeners. Every selection change goes through getPathSizeCount, which starts
 * per-image size measurements; their results land in the phototype1SizeL cache and are shown by
 * updatePhototype1Size. The parallel arrays imgPathlist and ischecked and the selectPath list hold
 * the selection state, and they are rebuilt whenever the preview or album list screen returns. In
 * standard mode, uploadImg writes a downscaled "_temp" JPEG beside each non-GIF before finishing.
 */
package com.id10000.ui.photo;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.PhotoUploadAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 照片上传
 */
public class PhotoUploadActivity extends BaseActivity {
	/** 图片选择项数据 */
	private String[] imgPathlist;
	/** 图片是否被选中 */
	private boolean[] ischecked;

	private GridView gridview;
	private PhotoUploadAdapter adapter;
	private Button preViewBT;
	private LinearLayout ll_upload;
	/**
	 * Paths in the order they were picked. Its size is what pageCount caps and what the counter
	 * badge shows. phototList clears it whenever the grid is reloaded.
	 */
	private ArrayList<String> selectPath = new ArrayList<String>();
	// 1：标清，3：原图
	private String phototypeValue = "1";
	private LinearLayout ll_sd, ll_hd;
	private TextView tv_sd, tv_hd;
	/**
	 * 标清尺寸
	 */
	private Map<String, Long> phototype1SizeL = new HashMap<String, Long>();
	private TextView tv_size;
	private ImageView iv_divider;
	/**
	 * Request codes for the preview screen and the album list; onActivityResult branches on them.
	 */
	private static final int PRE_PHOTO = 1;
	private static final int PHOTO_LIST = 2;
	/**
	 * Cell width in pixels, computed once in onCreate and handed to each adapter.
	 */
	private int width;
	/**
	 * Largest number of images that may be selected at once; the "pageCount" launch extra
	 * overrides it.
	 */
	private int pageCount = 22;
	/**
	 * 照片列表 数据源
	 */
	private String listString;
	/**
	 * These album strings and listString are never parsed here. They come back from the album list
	 * and are handed back to it by leftClick and onBackPressed.
	 */
	private String picMapString;
	private String dirMapString;
	private String countMapString;
	private String leftText;
	private String displayname;
	private LinearLayout phototypeLy;
	private TextView phototype1TV;
	private LinearLayout nocontent;
	/**
	 * When set, the first tap that selects an image finishes the screen at once, returning that
	 * single path as "onechoicePath".
	 */
	private boolean onechoice;
	private String onechoicePath;

	/**
	 * Reads the launch extras, sizes the grid cells, builds the views and starts the album load in
	 * mode "1". Where executeOnExecutor is available, the load runs on the application's executor.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_photo_upload;
		super.onCreate(savedInstanceState);

		onechoice = getIntent().getBooleanExtra("onechoice", false);
		leftText = getIntent().getStringExtra("leftText");
		displayname = getIntent().getStringExtra("displayname");
		pageCount = getIntent().getIntExtra("pageCount", 22);

		// 计算每个item 宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Three columns, each reduced by 4dp of spacing. For example, 1080 px at density 3 gives
		// (1080 − 36) / 3 = 348 px per cell.
		width = (int) ((dm.widthPixels - 4.0f * 3 * dm.density) / 3.0f);

		// initView must run before the load, so that initPage finds the views when the background
		// work completes.
		initView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new GetDataTask().executeOnExecutor(
					PhoneApplication.executorMian, "1");
		} else {
			new GetDataTask().execute("1");
		}
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_rightLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.photo_list);
		top_rightText.setText(R.string.cancel);
		top_rightButton.setVisibility(View.GONE);
		if (StringUtils.isNotEmpty(leftText)) {
			top_content.setText(leftText);
		} else {
			top_content.setText(R.string.photo_lastest);
		}

		gridview = (GridView) findViewById(R.id.gridview);
		preViewBT = (Button) findViewById(R.id.preViewBT);
		ll_upload = (LinearLayout) findViewById(R.id.ll_upload);
		phototypeLy = (LinearLayout) findViewById(R.id.phototypeLy);
		nocontent = (LinearLayout) findViewById(R.id.nocontent);

		tv_size = (TextView) findViewById(R.id.tv_size);
		iv_divider = (ImageView) findViewById(R.id.iv_divider);

		tv_sd = (TextView) findViewById(R.id.tv_sd);
		tv_hd = (TextView) findViewById(R.id.tv_hd);
		ll_sd = (LinearLayout) findViewById(R.id.ll_sd);
		ll_hd = (LinearLayout) findViewById(R.id.ll_hd);

		preViewBT.setBackgroundResource(R.drawable.photo_preview_pressed);
		ll_upload.setBackgroundResource(R.drawable.photo_send_preview);
	}

	/**
	 * Runs one of two jobs chosen by params[0]: "1" loads the album list, and "2" measures the
	 * standard-quality size of params[1]. The mode string is returned so that onPostExecute, on
	 * the UI thread, runs the matching follow-up. An exception is only printed, so the follow-up
	 * still runs with whatever state was set.
	 */
	private class GetDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {

			try {
				if ("1".equals(params[0])) {
					initData();
				}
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
			if ("1".equals(result)) {
				initPage();
			}
			if ("2".equals(result)) {
				updatePhototype1Size();
			}
		}
	}

	private void initData() {
		phototList(displayname);
	}

	/**
	 * Shows the grid, but attaches an adapter only when at least one image was found. The
	 * listeners are wired either way.
	 */
	private void initPage() {
		gridview.setVisibility(View.VISIBLE);
		nocontent.setVisibility(View.GONE);
		// 为GridView添加适配器
		if (imgPathlist != null && imgPathlist.length > 0) {
			adapter = new PhotoUploadAdapter(imgPathlist, ischecked, this,
					width);
			gridview.setAdapter(adapter);
		}

		initListener();
	}

	private void initListener() {
		preViewBT.setOnClickListener(this);
		ll_upload.setOnClickListener(this);

		// A tap toggles the image. Selecting is refused with a toast when the file is missing or
		// empty, or when pageCount images are already chosen. In onechoice mode, a successful
		// select goes straight to uploadImg. Afterwards the bottom bar is restyled by whether
		// anything is selected, and the size captions are recomputed.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (ischecked[position]) {
					selectPath.remove(imgPathlist[position]);
					ischecked[position] = false;
				} else {

					String imgPath = (String) parent
							.getItemAtPosition(position);
					if (StringUtils.isNotEmpty(imgPath)) {
						File f = new File(imgPath);
						// Checked at tap time because the file may have been removed after the
						// list was read.
						if (!f.exists() || f.length() <= 0) {
							UIUtil.toastById(PhotoUploadActivity.this,
									R.string.file_exists, Toast.LENGTH_SHORT);
							return;
						}
					}
					// With pageCount 22, the 23rd selection is rejected before ischecked or
					// selectPath change.
					if (selectPath.size() >= pageCount) {
						UIUtil.toastByText("一次最多只能发送" + pageCount + "张", Toast.LENGTH_SHORT);
						return;
					}
					ischecked[position] = true;
					selectPath.add(imgPath);
					if (onechoice) {
						onechoicePath = imgPath;
						uploadImg();
					}
				}

				// A non-empty selection uses the active "normal" backgrounds. An empty one falls
				// back to the same pressed drawables that initView sets.
				if (selectPath.size() > 0) {
					preViewBT.setBackgroundResource(R.drawable.photo_preview_btn);
					ll_upload.setBackgroundResource(R.drawable.photo_send_btn);
					tv_size.setText("" + selectPath.size());
					tv_size.setVisibility(View.VISIBLE);
					iv_divider.setVisibility(View.VISIBLE);

					if ("1".equals(phototypeValue)) { // 标清
						ll_sd.setBackgroundResource(R.drawable.photo_type_selected_normal);
						ll_hd.setBackgroundDrawable(null);
						tv_sd.setTextColor(getResources().getColor(R.color.WHITE));
						tv_hd.setTextColor(getResources().getColor(R.color.tab_selected_color));
					} else if ("3".equals(phototypeValue)) { // 原图
						ll_sd.setBackgroundDrawable(null);
						ll_hd.setBackgroundResource(R.drawable.photo_type_selected_normal);
						tv_sd.setTextColor(getResources().getColor(R.color.tab_selected_color));
						tv_hd.setTextColor(getResources().getColor(R.color.WHITE));
					}
				} else {
					preViewBT.setBackgroundResource(R.drawable.photo_preview_pressed);
					ll_upload.setBackgroundResource(R.drawable.photo_send_preview);
					tv_size.setText("");
					tv_size.setVisibility(View.GONE);
					iv_divider.setVisibility(View.GONE);

					if ("1".equals(phototypeValue)) { // 标清
						ll_sd.setBackgroundResource(R.drawable.photo_type_selected_pressed);
						ll_hd.setBackgroundDrawable(null);
						tv_sd.setTextColor(getResources().getColor(R.color.WHITE));
						tv_hd.setTextColor(getResources().getColor(R.color.tab_selected_color));
					} else if ("3".equals(phototypeValue)) { // 原图
						ll_sd.setBackgroundDrawable(null);
						ll_hd.setBackgroundResource(R.drawable.photo_type_selected_pressed);
						tv_sd.setTextColor(getResources().getColor(R.color.tab_selected_color));
						tv_hd.setTextColor(getResources().getColor(R.color.WHITE));
					}
				}
				// Must come after selectPath is updated, since it sums sizes over the current
				// selection.
				getPathSizeCount();
				adapter.notifyDataSetChanged();
			}
		});

		// Quality can only be switched while something is selected; with an empty selection these
		// taps are ignored.
		ll_sd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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

	/**
	 * super.onClick runs first, for the shared title bar. The send bar uploads. The preview button
	 * opens PhotoPreviewActivity with the selection, the quality and the size cache, and its reply
	 * is handled under PRE_PHOTO.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_upload:
			uploadImg();
			break;
			
		case R.id.preViewBT:// 预览
			if (selectPath.size() > 0) {
				Intent intent = new Intent();
				intent.setClass(this, PhotoPreviewActivity.class);
				intent.putExtra("phototypeValue", phototypeValue);
				intent.putStringArrayListExtra("selectPath", selectPath);
				SerializableMap serializableMap = new SerializableMap();
				serializableMap.setMap(phototype1SizeL);// 将map数据添加到封装的myMap中
				intent.putExtra("serializableMap", serializableMap);
				startActivityForResult(intent, PRE_PHOTO);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing when the selection is empty. The list is copied into an array first, so the
	 * background thread works on a fixed snapshot even if selectPath is later replaced. In
	 * standard mode ("1"), a progress dialog is shown while each non-GIF is re-encoded; the result
	 * intent still carries the original paths plus the type, and in onechoice mode only
	 * onechoicePath is sent. In original mode ("3"), the result is sent immediately.
	 */
	private void uploadImg() {
		if (selectPath.size() > 0) {
			// 待上传图片数据
			final String[] imageList = new String[selectPath.size()];
			for (int i = 0; i < selectPath.size(); i++) {
				imageList[i] = selectPath.get(i);
			}

			if ("1".equals(phototypeValue)) {// 标清
				final AlertDialog dialog = UIUtil.createProgressDialogById(
						PhotoUploadActivity.this, R.string.operaing);
				new Thread(new Runnable() {
					public void run() {
						if ("1".equals(phototypeValue)) { // 标清
							for (int k = 0; k < imageList.length; k++) {
								if (!imageList[k].endsWith(".gif")) {
									// The temp file sits beside the source, with "_temp" before
									// the extension: /sd/a/b.jpg becomes /sd/a/b_temp.jpg.
									// phototList maps such names back to the original.
									File tempFile = new File(
											imageList[k].substring(
													0,
													imageList[k]
															.lastIndexOf("."))
													+ "_temp"
													+ imageList[k]
															.substring(
																	imageList[k]
																			.lastIndexOf("."),
																	imageList[k]
																			.length()));

									FileInputStream ss = null;
									FileOutputStream tempFileOutputStream = null;
									Bitmap pic = null;
									try {
										tempFileOutputStream = new FileOutputStream(
												tempFile);
										ss = new FileInputStream(imageList[k]);
										BitmapFactory.Options options = new BitmapFactory.Options();
										// The first pass reads only the dimensions, so the sample
										// size can be chosen before any pixels are allocated.
										options.inJustDecodeBounds = true;
										options.inPurgeable = true;
										options.inInputShareable = true;
										BitmapFactory
												.decodeFileDescriptor(
														ss.getFD(), null,
														options);
										options.inSampleSize = calculateInSampleSize(
												options, 960);
										options.inJustDecodeBounds = false;
										// RGB_565 uses two bytes per pixel instead of four, and
										// the JPEG output carries no alpha anyway.
										options.inPreferredConfig = Bitmap.Config.RGB_565;
										pic = BitmapFactory
												.decodeFileDescriptor(
														ss.getFD(), null,
														options);
										// EXIF rotation is applied before the size check, so the
										// 960 limit applies to the upright image.
										pic = rotateBitmapIfNeeded(
												imageList[k], pic);
										int w = pic.getWidth();
										int h = pic.getHeight();
										// Sampling reduces only by whole factors, so a final scale
										// brings the longer side to exactly 960. For example,
										// 1500x1000 decodes at full size (1500/960 = 1) and is
										// then scaled by 0.64 to 960x640.
										if (w > 960 || h > 960) {
											Matrix m = new Matrix();
											float percent;
											if (w > h) {
												percent = 960.0f / w;
											} else {
												percent = 960.0f / h;
											}
											m.postScale(percent, percent);
											pic = Bitmap.createBitmap(pic, 0, 0,
													pic.getWidth(),
													pic.getHeight(), m, true);
										}
										pic.compress(
												Bitmap.CompressFormat.JPEG, 90,
												tempFileOutputStream);
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										IOUtils.closeQuietly(ss);
										IOUtils.closeQuietly(tempFileOutputStream);
										if (pic != null) {
											pic.recycle();
										}
									}
								}
							}
						}

						// The result is delivered on the UI thread because dismissing the dialog,
						// setResult and finish all act on the activity.
						PhoneApplication.getInstance().runOnUiThread(
								new Runnable() {
									@Override
									public void run() {
										if (dialog != null) {
											dialog.dismiss();
										}

										if (onechoice) {
											Intent intent = new Intent();
											intent.putExtra("onechoicePath",
													onechoicePath);
											intent.putExtra("type",
													phototypeValue);
											setResult(RESULT_OK, intent);
											finish();
										} else {
											Intent intent = new Intent();
											intent.putExtra("imageList",
													imageList);
											intent.putExtra("type",
													phototypeValue);
											setResult(RESULT_OK, intent);
											finish();
										}
									}
								});
					}
				}).start();

			} else {// 原图
				if (onechoice) {
					Intent intent = new Intent();
					intent.putExtra("onechoicePath", onechoicePath);
					intent.putExtra("type", phototypeValue);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("imageList", imageList);
					intent.putExtra("type", phototypeValue);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The preview screen owns the selection while it is open. Its returned list and quality
		// replace the local ones, and an upload requested there starts before the grid flags are
		// rebuilt.
		if (requestCode == PRE_PHOTO && resultCode == RESULT_OK) {
			boolean isUpload = data.getBooleanExtra("isUpload", false);
			selectPath = data.getStringArrayListExtra("selectPath");
			phototypeValue = data.getStringExtra("phototypeValue");
			if (isUpload) {
				uploadImg();
			}

			// 预览页面返回，更新图片选中状态
			for (int i = 0; i < ischecked.length; i++) {
				ischecked[i] = false;
			}
			for (String path : selectPath) {
				for (int i = 0; i < imgPathlist.length; i++) {
					if (imgPathlist[i].equals(path)) {
						ischecked[i] = true;
					}
				}
			}

			if (selectPath.size() > 0) {
				preViewBT.setBackgroundResource(R.drawable.photo_preview_btn);
				ll_upload.setBackgroundResource(R.drawable.photo_send_btn);
				tv_size.setText("" + selectPath.size());
				tv_size.setVisibility(View.VISIBLE);
				iv_divider.setVisibility(View.VISIBLE);

				if ("1".equals(phototypeValue)) { // 标清
					ll_sd.setBackgroundResource(R.drawable.photo_type_selected_normal);
					ll_hd.setBackgroundDrawable(null);
					tv_sd.setTextColor(getResources().getColor(R.color.WHITE));
					tv_hd.setTextColor(getResources().getColor(R.color.tab_selected_color));
				} else if ("3".equals(phototypeValue)) { // 原图
					ll_sd.setBackgroundDrawable(null);
					ll_hd.setBackgroundResource(R.drawable.photo_type_selected_normal);
					tv_sd.setTextColor(getResources().getColor(R.color.tab_selected_color));
					tv_hd.setTextColor(getResources().getColor(R.color.WHITE));
				}
			} else {
				preViewBT.setBackgroundResource(R.drawable.photo_preview_pressed);
				ll_upload.setBackgroundResource(R.drawable.photo_send_preview);
				tv_size.setText("");
				tv_size.setVisibility(View.GONE);
				iv_divider.setVisibility(View.GONE);

				if ("1".equals(phototypeValue)) { // 标清
					ll_sd.setBackgroundResource(R.drawable.photo_type_selected_pressed);
					ll_hd.setBackgroundDrawable(null);
					tv_sd.setTextColor(getResources().getColor(R.color.WHITE));
					tv_hd.setTextColor(getResources().getColor(R.color.tab_selected_color));
				} else if ("3".equals(phototypeValue)) { // 原图
					ll_sd.setBackgroundDrawable(null);
					ll_hd.setBackgroundResource(R.drawable.photo_type_selected_pressed);
					tv_sd.setTextColor(getResources().getColor(R.color.tab_selected_color));
					tv_hd.setTextColor(getResources().getColor(R.color.WHITE));
				}
			}
			getPathSizeCount();
			adapter.notifyDataSetChanged();
		}
		// Another album was chosen. The album strings are kept for the next visit, the captions
		// and buttons are reset, and the grid is reloaded for the returned album name. Cancelling
		// the album list closes this screen as well.
		if (requestCode == PHOTO_LIST) {
			if (resultCode == RESULT_OK) {
				listString = data.getStringExtra("listString");
				picMapString = data.getStringExtra("picMapString");
				dirMapString = data.getStringExtra("dirMapString");
				countMapString = data.getStringExtra("countMapString");
				leftText = data.getStringExtra("leftText");
				// This local name is used only for this reload; the displayname field keeps its
				// launch value.
				String displayname = data.getStringExtra("displayname");

				if (StringUtils.isNotEmpty(leftText)) {
					top_content.setText(leftText);
				} else {
					top_content.setText(R.string.photo_lastest);
				}

				preViewBT.setBackgroundResource(R.drawable.photo_preview_pressed);
				ll_upload.setBackgroundResource(R.drawable.photo_send_preview);
				tv_size.setText("");
				tv_size.setVisibility(View.GONE);
				iv_divider.setVisibility(View.GONE);

				if ("1".equals(phototypeValue)) { // 标清
					ll_sd.setBackgroundResource(R.drawable.photo_type_selected_pressed);
					ll_hd.setBackgroundDrawable(null);
					tv_sd.setTextColor(getResources().getColor(R.color.WHITE));
					tv_hd.setTextColor(getResources().getColor(R.color.tab_selected_color));
				} else if ("3".equals(phototypeValue)) { // 原图
					ll_sd.setBackgroundDrawable(null);
					ll_hd.setBackgroundResource(R.drawable.photo_type_selected_pressed);
					tv_sd.setTextColor(getResources().getColor(R.color.tab_selected_color));
					tv_hd.setTextColor(getResources().getColor(R.color.WHITE));
				}

				tv_sd.setText("标清");
				tv_hd.setText("原图");

				// phototList clears selectPath, so the reset captions above match the now-empty
				// selection.
				phototList(displayname);
				if (imgPathlist != null) {
					// An adapter exists only if an earlier load found images; otherwise it is
					// created here.
					if (adapter == null) {
						adapter = new PhotoUploadAdapter(imgPathlist, ischecked,
								this, width);
						gridview.setAdapter(adapter);
					} else {
						adapter.setImgPathlist(imgPathlist);
						adapter.setIschecked(ischecked);
						adapter.notifyDataSetInvalidated();
					}
				}
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
		}
	}

	/**
	 * 读取照片列表 相册
	 */
	private void phototList(String displayname) {
		// Rows come newest first by _id. Paths naming a re-encoded copy are mapped back to their
		// source. Duplicates and missing or empty files are dropped, so the 100-row cap on the
		// latest view can yield fewer than 100 images.
		String[] projection = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor;
		// An empty name or "id10000_lastestphoto" lists the newest 100 images across all albums.
		// The limit is counted while reading. A named album is listed in full.
		int limit = Integer.MAX_VALUE;
		if (StringUtils.isNotEmpty(displayname)
				&& !"id10000_lastestphoto".equals(displayname)) {
			cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
					new String[] { displayname }, "_id desc");
		} else {
			cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, "_id desc");
			limit = 100;
		}
		if (cursor != null) {
			List<String> impathList = new ArrayList<String>();
			// 从cursor中遍历出图片的路径
			int count = 0;
			while (limit-- > 0 && cursor.moveToNext()) {
				String path = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));

				int tempIndex = path.indexOf("_temp");// 过滤缩略图
				if (tempIndex != -1) {
					// For example, /sd/a/b_temp.jpg becomes /sd/a/b + .jpg. The mapping is used
					// only if that original still exists and is non-empty; otherwise the temp path
					// itself is kept.
					String oldPath = path.substring(0, tempIndex)
							+ path.substring(path.lastIndexOf("."));
					File oldFile = new File(oldPath);
					if (oldFile.exists() && oldFile.length() > 0) {
						path = oldPath;
					}
				}
				if (!impathList.contains(path)) {
					File f = new File(path);
					if (f.exists() && f.length() > 0) {
						impathList.add(path);
						count++;
					}
				}
			}
			// The arrays are sized to the kept count and stay parallel: ischecked[i] belongs to
			// imgPathlist[i].
			imgPathlist = new String[count];
			ischecked = new boolean[count];
			for (int i = 0; i < count; i++) {
				imgPathlist[i] = impathList.get(i);
				ischecked[i] = false;
			}
			cursor.close();
		}
		// This runs even when the query returns null, so every reload starts with nothing
		// selected.
		selectPath.clear();
	}

	/**
	 * Stores the smaller of the re-encoded JPEG size and the file size as the standard-quality
	 * size for path. On any failure it stores the file's own length.
	 */
	private void phototype1Size(String path) {
		// Runs on the GetDataTask worker thread. It uses the same sampling, 960-pixel cap and JPEG
		// quality 90 as the standard-quality upload, but encodes into memory only. For example, a
		// 3 MB photo that encodes to 400 KB stores 400 KB, while a 50 KB file that encodes to 80
		// KB stores 50 KB.
		FileInputStream ss = null;
		ByteArrayOutputStream tempFileOutputStream = null;
		Bitmap pic = null;
		long ret = 0;
		try {
			tempFileOutputStream = new ByteArrayOutputStream();
			ss = new FileInputStream(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;// 设置成了true,不占用内存，只获取bitmap宽高
			options.inPurgeable = true;
			options.inInputShareable = true;
			BitmapFactory.decodeFileDescriptor(ss.getFD(), null, options);
			options.inSampleSize = calculateInSampleSize(options, 960);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			pic = BitmapFactory.decodeFileDescriptor(ss.getFD(), null, options);
			int w = pic.getWidth();
			int h = pic.getHeight();
			if (w > 960 || h > 960) {
				Matrix m = new Matrix();
				float percent;
				if (w > h) {
					percent = 960.0f / w;
				} else {
					percent = 960.0f / h;
				}
				m.postScale(percent, percent);
				pic = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(),
						pic.getHeight(), m, true);
			}
			pic.compress(Bitmap.CompressFormat.JPEG, 90, tempFileOutputStream);

			File f = new File(path);
			if (tempFileOutputStream.size() > f.length()) {
				ret = f.length();
			} else {
				ret = tempFileOutputStream.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = new File(path).length();
		} finally {
			IOUtils.closeQuietly(tempFileOutputStream);
			IOUtils.closeQuietly(ss);
			if (pic != null) {
				pic.recycle();
			}
		}
		final String measuredPath = path;
		final long measuredSize = ret;
		// The cache is written through runOnUiThread, so it is only touched on the UI thread. This
		// post is queued before the task's onPostExecute, so updatePhototype1Size finds the new
		// entry.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				phototype1SizeL.put(measuredPath, measuredSize);
			}
		});
	}

	/**
	 * Returns the whole-number ratio of the longer side to maxPixel, or 1 when both sides fit. For
	 * example, 4000x3000 with 960 gives 4000/960 = 4, which decodes at 1000x750. Because the ratio
	 * rounds down, the decoded image can still exceed maxPixel, so callers scale it afterwards.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int maxPixel) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (width > maxPixel || height > maxPixel) {
			if (width > height) {
				inSampleSize = width / maxPixel;
			} else {
				inSampleSize = height / maxPixel;
			}
		}
		return inSampleSize;
	}

	/**
	 * Reads the file's EXIF orientation and rotates by 90, 180 or 270 degrees to match. Any other
	 * value, or EXIF that cannot be read, returns src unchanged. When a rotated copy is made, src
	 * is recycled, so the caller must use only the returned bitmap.
	 */
	private Bitmap rotateBitmapIfNeeded(String uri, Bitmap src) {
		Bitmap rotatedBitmap = src;
		File file = new File(uri);
		if (file != null && file.exists()) {
			ExifInterface ei = null;
			try {
				ei = new android.media.ExifInterface(file.getPath());
			} catch (Throwable e) {
				return rotatedBitmap;
			}
			int orientation = ei.getAttributeInt(
					android.media.ExifInterface.TAG_ORIENTATION,
					android.media.ExifInterface.ORIENTATION_UNDEFINED);
			int rotate = 0;
			boolean needRotate = false;
			switch (orientation) {
			case android.media.ExifInterface.ORIENTATION_ROTATE_90:
				needRotate = true;
				rotate = 90;
				break;
			case android.media.ExifInterface.ORIENTATION_ROTATE_180:
				needRotate = true;
				rotate = 180;
				break;
			case android.media.ExifInterface.ORIENTATION_ROTATE_270:
				needRotate = true;
				rotate = 270;
				break;
			}
			if (needRotate) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotate);
				rotatedBitmap = Bitmap.createBitmap(src, 0, 0,
						src.getWidth(), src.getHeight(), matrix, true);
				if (src != null) {
					src.recycle();
				}
			}
		}
		return rotatedBitmap;
	}

	/**
	 * Called after each measurement finishes. It sums the cached sizes of the selected paths;
	 * while any are still missing, it shows how many are pending, so 3 selected with 1 cached
	 * shows "计算中...2". Once all sizes are in, it formats the total the same way getPathSizeCount
	 * does.
	 */
	private void updatePhototype1Size() {
		int loadingSize = 0;
		int size = 0;
		for (int i = 0; i < selectPath.size(); i++) {
			if (phototype1SizeL.containsKey(selectPath.get(i))) {
				size += phototype1SizeL.get(selectPath.get(i));
				loadingSize++;
			}
		}
		if (loadingSize < selectPath.size()) {
			tv_sd.setText("计算中..."
					+ (selectPath.size() - loadingSize));
		} else if (size != 0 && size < 1024 * 1024) {
			tv_sd.setText("标清 " + size / 1024 + "KB");
		} else if (size >= 1024 * 1024) {
			DecimalFormat df = new DecimalFormat("0.00");
			tv_sd.setText("标清 " + df.format((float) size / (1024 * 1024))
					+ "M");
		} else {
			tv_sd.setText("标清");
		}
	}

	/**
	 * The right title button, labelled cancel, closes the screen without setting a result, so the
	 * caller sees RESULT_CANCELED.
	 */
	@Override
	protected void rightClick() {
		finish();
	}

	/**
	 * Opens the album list with the stored album strings; its reply is handled under PHOTO_LIST.
	 */
	@Override
	protected void leftClick() {
		Intent intent = new Intent();
		intent.setClass(this, PhotoListActivity.class);
		intent.putExtra("listString", listString);
		intent.putExtra("picMapString", picMapString);
		intent.putExtra("dirMapString", dirMapString);
		intent.putExtra("countMapString", countMapString);
		startActivityForResult(intent, PHOTO_LIST);
	}

	/**
	 * Back does not close the screen directly. It opens the album list just as leftClick does, and
	 * only cancelling there finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, PhotoListActivity.class);
		intent.putExtra("listString", listString);
		intent.putExtra("picMapString", picMapString);
		intent.putExtra("dirMapString", dirMapString);
		intent.putExtra("countMapString", countMapString);
		startActivityForResult(intent, PHOTO_LIST);
	}

	/**
	 * Recomputes both quality captions for the current selection. The original size is the sum of
	 * the file lengths. The standard size comes from phototype1SizeL: a GIF is stored at its file
	 * length because it is never re-encoded, and any other uncached path starts a mode "2"
	 * GetDataTask.
	 */
	private void getPathSizeCount() {

		int filesize = 0;
		int phototype1Size = 0;
		boolean isLoading = false;
		for (int i = 0; i < selectPath.size(); i++) {
			String sPath = selectPath.get(i);
			File sFile = new File(sPath);
			filesize += sFile.length();

			if (phototype1SizeL.containsKey(sPath)) {
				phototype1Size += phototype1SizeL.get(selectPath.get(i));
			} else {
				if (sPath.endsWith(".gif")) {
					phototype1Size += sFile.length();
					phototype1SizeL.put(sPath, sFile.length());
				} else {
					isLoading = true;
					new GetDataTask().execute("2", selectPath.get(i));
				}
			}
		}
		if (isLoading) {
			tv_sd.setText("计算中...");
		} else {
			// Under 1 MB, the caption shows whole KB by integer division, so 524288 bytes gives
			// 512KB. From 1 MB upward it shows megabytes with two decimals, so 1572864 gives
			// 1.50M. Zero shows the bare label.
			if (phototype1Size != 0 && phototype1Size < 1024 * 1024) {
				tv_sd.setText("标清 " + phototype1Size / 1024 + "KB");
			} else if (phototype1Size >= 1024 * 1024) {
				DecimalFormat df = new DecimalFormat("0.00");
				tv_sd.setText("标清 "
						+ df.format((float) phototype1Size / (1024 * 1024))
						+ "M");
			} else {
				tv_sd.setText("标清");
			}
		}
		if (filesize != 0 && filesize < 1024 * 1024) {
			tv_hd.setText("原图 " + filesize / 1024 + "KB");
		} else if (filesize >= 1024 * 1024) {
			DecimalFormat df = new DecimalFormat("0.00");
			tv_hd.setText("原图 " + df.format((float) filesize / (1024 * 1024))
					+ "M");
		} else {
			tv_hd.setText("原图");
		}
	}

}
