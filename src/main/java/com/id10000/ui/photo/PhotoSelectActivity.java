/*
 * Shows image files from the device media store in a grid and lets the user tick up to pageCount
 * of them, then returns their paths to the caller with a quality type of "1" or "3". onCreate runs
 * GetDataTask with "1". That task fills imgPathlist and ischecked off the UI thread through
 * phototList, then builds the grid in initPage. The click handlers keep the parallel ischecked
 * array and the selectPath list in step. For type "1", uploadImg re-encodes each non-GIF file
 * beside itself as a "_temp" JPEG before setting the result. Background estimates of that
 * re-encoded size are cached in phototype1SizeL for the size labels. Results from the preview
 * screen (request 1) and the folder list (request 2) are folded back into the same state by
 * onActivityResult.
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
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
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
import com.id10000.adapter.PhotoSelectAdapter;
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

public class PhotoSelectActivity extends BaseActivity {
	/**
	 * Paths shown in the grid, index-aligned with ischecked; both arrays are replaced together by
	 * phototList.
	 */
	private String[] imgPathlist;

	/**
	 * Tick state per grid position, same length as imgPathlist; the adapter is handed this array,
	 * so changes show after notifyDataSetChanged.
	 */
	private boolean[] ischecked;

	private GridView gridview;

	private LinearLayout nocontent;

	private PhotoSelectAdapter adapter;

	/**
	 * Grid cell width in pixels: screen width minus 12 dp, split three ways, e.g. 1080 px at
	 * density 3 gives (1080 - 36) / 3 = 348.
	 */
	private int width;

	private LinearLayout ll_upload;

	private LinearLayout ll_sd;
	private LinearLayout ll_hd;
	private Button preViewBT;
	private TextView tv_sd;
	private TextView tv_hd;

	private TextView tv_upload;

	private TextView tv_size;

	private ImageView iv_divider;

	/**
	 * When true, the first successful tick calls uploadImg at once and the result carries
	 * onechoicePath instead of imageList.
	 */
	private boolean onechoice;
	private String onechoicePath;
	private String leftText;
	private String displayname;

	/**
	 * Paths passed in by the caller; initPage pre-ticks grid entries that match them.
	 */
	private ArrayList<CharSequence> imagsPathList;

	/**
	 * Values returned by the folder list and sent back to it unchanged the next time it is opened;
	 * null until it first returns.
	 */
	private String listString;
	private String picMapString;
	private String dirMapString;
	private String countMapString;

	/**
	 * Ticked paths in the order they were ticked; the grid click handler refuses new ticks once
	 * this holds pageCount entries.
	 */
	private ArrayList<String> selectPath = new ArrayList<String>();
	/**
	 * "1" means files are re-encoded before returning, "3" means they are returned as they are;
	 * the two quality buttons switch it.
	 */
	private String phototypeValue = "1";
	/**
	 * Estimated re-encoded size per path, written on the UI thread by phototype1Size's posted
	 * runnable and directly for GIFs by getPathSizeCount.
	 */
	private Map<String, Long> phototype1SizeL = new HashMap<String, Long>();

	private int pageCount = 22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_photo_upload;
		super.onCreate(savedInstanceState);

		onechoice = getIntent().getBooleanExtra("onechoice", false);
		leftText = getIntent().getStringExtra("leftText");
		displayname = getIntent().getStringExtra("displayname");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Worked example: a 1080 px wide screen at density 3 gives (1080 - 36) / 3 = 348 px per
		// cell.
		width = (int) ((dm.widthPixels - 12 * dm.density) / 3);

		imagsPathList = getIntent().getCharSequenceArrayListExtra("imgsPathList");

		initView();
		// executeOnExecutor is used where available so the task runs on the application's shared
		// executor rather than the default one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // executeOnExecutor 自 API 11 起可用
			new GetDataTask().executeOnExecutor(PhoneApplication.executorMian, "1");
		} else {
			new GetDataTask().execute("1");
		}
	}

	/**
	 * view初始化
	 */
	private void initView() {
		// Header: the left side opens the folder list through leftClick, and the right text is
		// "cancel", which rightClick turns into finish().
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
		nocontent = (LinearLayout) findViewById(R.id.nocontent);
		tv_size = (TextView) findViewById(R.id.tv_size);
		iv_divider = (ImageView) findViewById(R.id.iv_divider);
		tv_sd = (TextView) findViewById(R.id.tv_sd);
		tv_hd = (TextView) findViewById(R.id.tv_hd);
		ll_sd = (LinearLayout) findViewById(R.id.ll_sd);
		ll_hd = (LinearLayout) findViewById(R.id.ll_hd);
		tv_upload = (TextView) findViewById(R.id.tv_upload);
		tv_upload.setText(R.string.sure);
		// The preview and send buttons start with their idle drawables and switch to the active
		// ones once something is ticked.
		preViewBT.setBackgroundResource(R.drawable.photo_preview_pressed);
		ll_upload.setBackgroundResource(R.drawable.photo_send_preview);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		phototList(displayname);
	}

	/**
	 * Runs on the UI thread from onPostExecute, after phototList has filled imgPathlist and
	 * ischecked; when the list is empty no adapter is set and the grid stays blank.
	 */
	private void initPage() {
		gridview.setVisibility(View.VISIBLE);
		nocontent.setVisibility(View.GONE);

		if (imgPathlist != null && imgPathlist.length > 0) {
			for (int i = 0; i < imgPathlist.length; i++) {
				// Pre-ticks entries the caller already had selected, so reopening the picker keeps
				// the earlier choice.
				if (imagsPathList.contains(imgPathlist[i])) {
					ischecked[i] = true;
					selectPath.add(imgPathlist[i]);
				}
				// getPathSizeCount refreshes both size labels and starts a background estimate for
				// each ticked non-GIF path not yet in the cache.
				getPathSizeCount();
			}
			preViewBT.setBackgroundResource(R.drawable.photo_preview_btn);
			ll_upload.setBackgroundResource(R.drawable.photo_send_btn);
			tv_size.setText(selectPath.size() + "");
			tv_size.setVisibility(View.VISIBLE);
			iv_divider.setVisibility(View.VISIBLE);

			adapter = new PhotoSelectAdapter(imgPathlist, ischecked, this, width);
			gridview.setAdapter(adapter);
		}

		initListener();
	}

	/**
	 * 事件监听
	 */
	private void initListener() {
		// The activity's own onClick handles these two views; the grid and the quality buttons get
		// their own listeners below.
		preViewBT.setOnClickListener(this);
		ll_upload.setOnClickListener(this);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// A ticked cell is unticked by removing its path from selectPath and clearing its
				// flag; the limit and file checks apply only when ticking.
				if (ischecked[position]) {
					selectPath.remove(imgPathlist[position]);
					ischecked[position] = false;
				} else {
					// Before ticking, a missing or zero-length file shows a toast and returns,
					// leaving selection and labels unchanged.
					String imgPath = (String) parent.getItemAtPosition(position);
					if(StringUtils.isNotEmpty(imgPath)){
						File f = new File(imgPath);
						if(!f.exists() || f.length() <= 0){
							UIUtil.toastById(PhotoSelectActivity.this,R.string.file_exists,Toast.LENGTH_SHORT);
							return;
						}
					}
					// With pageCount at 22, the 23rd tick is refused with a toast.
					if (selectPath.size() >= pageCount) {
						UIUtil.toastById(PhotoSelectActivity.this, R.string.photo_limit2, Toast.LENGTH_SHORT);
						return;
					} else {
						ischecked[position] = true;
						selectPath.add(imgPath);
						// In single-choice mode the tick finishes the screen straight away through
						// uploadImg.
						if (onechoice) {
							onechoicePath = imgPath;
							uploadImg();
						}
					}

				}

				// Redraws the bottom bar: the count badge shows only with a selection, and the
				// quality button matching phototypeValue is highlighted with the "normal" drawable
				// when something is ticked or the "pressed" one when nothing is.
				if (selectPath.size() > 0) {
					preViewBT.setBackgroundResource(R.drawable.photo_preview_btn);
					ll_upload.setBackgroundResource(R.drawable.photo_send_btn);
					tv_size.setText(selectPath.size() + "");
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
					preViewBT.setBackgroundResource(R.drawable.photo_preview_pressed);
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

				// Labels are recomputed after the selection changes; notifyDataSetChanged redraws
				// the ticks from the shared ischecked array.
				getPathSizeCount();
				adapter.notifyDataSetChanged();
			}
		});

		// The quality buttons react only while something is selected; standard sets type "1", the
		// other sets "3".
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

	@Override
	public void onClick(View arg0) {
		// The base class sees the click first; ids not matched below fall through to the default
		// branch.
		super.onClick(arg0);
		Intent intent;
		switch (arg0.getId()) {
		case R.id.ll_upload: // 发送
			uploadImg();
			break;
		case R.id.preViewBT: // 预览
			// Preview opens only with a selection and gets the paths, the type and the size cache;
			// its answer comes back to onActivityResult as request 1.
			if (selectPath.size() > 0) {
				intent = new Intent();
				intent.setClass(activity, PhotoPreviewActivity.class);
				intent.putExtra("phototypeValue", phototypeValue);
				intent.putStringArrayListExtra("selectPath", selectPath);
				SerializableMap serializableMap = new SerializableMap();
				serializableMap.setMap(phototype1SizeL);
				intent.putExtra("serializableMap", serializableMap);
				startActivityForResult(intent, 1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing without a selection; otherwise it always ends by setting RESULT_OK and
	 * finishing.
	 */
	private void uploadImg() {

		if (selectPath.size() > 0) {
			Intent intent;
			// The selection is copied to an array so the worker thread reads a fixed snapshot even
			// if selectPath changes meanwhile.
			final String[] imageList = new String[selectPath.size()];
			for (int i = 0; i < selectPath.size(); i++) {
				imageList[i] = selectPath.get(i);
			}

			// Type "1" re-encodes on a new thread behind a progress dialog, and the result is set
			// back on the UI thread; type "3" returns at once.
			if ("1".equals(phototypeValue)) {
				final AlertDialog dialog = UIUtil.createProgressDialogById(this, R.string.operaing);
				new Thread(new Runnable() {

					@Override
					public void run() {
						FileOutputStream tempFileOutputStream = null;
						FileInputStream fileInputStream = null;
						Bitmap bitmap = null;

						if ("1".equals(phototypeValue)) {
							for (int k = 0; k < imageList.length; k++) {
								// GIFs are skipped so they keep their animation.
								if (!imageList[k].endsWith(".gif")) {
									// The copy sits next to the source with "_temp" before the
									// extension, e.g. /sdcard/DCIM/a.jpg gives
									// /sdcard/DCIM/a_temp.jpg; phototList maps such names back to
									// the source.
									File tempFile = new File(imageList[k].substring(0, imageList[k].lastIndexOf(".")) + "_temp"
											+ imageList[k].substring(imageList[k].lastIndexOf("."), imageList[k].length()));
									try {
										tempFileOutputStream = new FileOutputStream(tempFile);
										fileInputStream = new FileInputStream(imageList[k]);

										BitmapFactory.Options options = new BitmapFactory.Options();
										// First pass reads only the dimensions, so
										// calculateInSampleSize can shrink the real decode and
										// keep memory down.
										options.inJustDecodeBounds = true;
										options.inPurgeable = true;
										options.inInputShareable = true;

										BitmapFactory.decodeFileDescriptor(fileInputStream.getFD(), null, options);
										options.inSampleSize = calculateInSampleSize(options, 960);
										options.inJustDecodeBounds = false;
										// RGB_565 uses two bytes per pixel instead of four, with
										// no alpha channel.
										options.inPreferredConfig = Bitmap.Config.RGB_565;

										bitmap = BitmapFactory.decodeFileDescriptor(fileInputStream.getFD(), null, options);

										// Rotation follows EXIF before the size check, so the 960
										// limit is applied to the image as it will be shown.
										bitmap = rotateBitmapIfNeeded(imageList[k], bitmap);

										int w = bitmap.getWidth();
										int h = bitmap.getHeight();

										// Example: a 4000x3000 photo is decoded with sample size
										// 4000 / 960 = 4 to about 1000x750, which is still above
										// 960, so it is scaled by 0.96 to 960x720.
										if (w > 960 || h > 960) {
											Matrix m = new Matrix();
											float scale;
											if (w > h) {
												scale = 960f / w;
											} else {
												scale = 960f / h;
											}
											m.postScale(scale, scale);
											bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
										}

										// Always written as quality-90 JPEG, whatever the source
										// format, while the file keeps the source's extension.
										bitmap.compress(Bitmap.CompressFormat.JPEG, 90, tempFileOutputStream);
									} catch (final Exception e) {
										// A file that fails is logged and skipped; the loop goes
										// on with the next path.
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

						// The result carries the original paths in imageList, not the "_temp"
						// copies, together with type "1".
						PhoneApplication.getInstance().runOnUiThread(new Runnable() {
							public void run() {
								if (dialog != null) {
									dialog.dismiss();
								}
								if (onechoice) {
									Intent intent;
									intent = new Intent();
									intent.putExtra("onechoicePath", onechoicePath);
									intent.putExtra("type", phototypeValue);
									setResult(RESULT_OK, intent);
									finish();
								} else {
									Intent intent;
									intent = new Intent();
									intent.putExtra("imageList", imageList);
									intent.putExtra("type", phototypeValue);
									setResult(RESULT_OK, intent);
									finish();
								}
							}
						});
					}
				}).start();

			} else {
				// Type "3" returns the selected paths as they are, without a worker thread.
				if (onechoice) {
					intent = new Intent();
					intent.putExtra("onechoicePath", onechoicePath);
					intent.putExtra("type", phototypeValue);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					intent = new Intent();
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
		// Request 1 comes from preview: the returned selection and type replace the current ones,
		// and isUpload asks for an immediate send.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			boolean isUpload = data.getBooleanExtra("isUpload", false);
			selectPath = data.getStringArrayListExtra("selectPath");
			phototypeValue = data.getStringExtra("phototypeValue");

			if (isUpload) {
				uploadImg();
			}

			// Ticks are rebuilt by clearing all flags, then marking each grid position whose path
			// is in the returned selection.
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
				tv_size.setText(selectPath.size() + "");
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
				preViewBT.setBackgroundResource(R.drawable.photo_preview_pressed);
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

			// Labels and grid are refreshed from the new selection, as after a grid click.
			getPathSizeCount();
			adapter.notifyDataSetChanged();
		}

		// Request 2 comes from the folder list; a cancel there closes this screen too, so backing
		// out of the folder list leaves the picker.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				listString = data.getStringExtra("listString");
				picMapString = data.getStringExtra("picMapString");
				dirMapString = data.getStringExtra("dirMapString");
				countMapString = data.getStringExtra("countMapString");
				leftText = data.getStringExtra("leftText");
				// This local shadows the field; the field keeps the value from the starting
				// intent.
				String displayname = data.getStringExtra("displayname");
				if (StringUtils.isNotEmpty(leftText)) {
					top_content.setText(leftText);
				} else {
					top_content.setText(R.string.photo_lastest);
				}

				// The bottom bar goes back to its idle state because phototList below clears the
				// selection.
				preViewBT.setBackgroundResource(R.drawable.photo_preview_pressed);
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

				// The size suffixes are dropped since nothing is selected in the new folder.
				tv_sd.setText("标清");
				tv_hd.setText("原图");

				// Unlike at startup, this query runs on the UI thread.
				phototList(displayname);

				// An adapter is created here if the first list was empty; otherwise it is given
				// the new arrays, because phototList replaced them.
				if (imgPathlist != null) {
					if (adapter == null) {
						adapter = new PhotoSelectAdapter(imgPathlist, ischecked, this, width);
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
	 * @description 获取照片
	 */
	private void phototList(String displayname) {
		// Only the row id, file path and bucket name are read; rows come newest first by id.
		String[] projection = new String[] { Media._ID, Media.DATA, Media.BUCKET_DISPLAY_NAME };
		Cursor cursor;
		// A non-empty name other than the "id10000_lastestphoto" value restricts the list to that
		// bucket, newest first. Otherwise the recent-photos query below runs, read up to 100 rows.
		int limit = Integer.MAX_VALUE;
		if (StringUtils.isNotEmpty(displayname) && !"id10000_lastestphoto".equals(displayname)) {
			cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection, ImageColumns.BUCKET_DISPLAY_NAME + "=?",
					new String[] { displayname }, Media._ID + " desc");
		} else {
			cursor = getContentResolver() //
					.query(Media.EXTERNAL_CONTENT_URI, projection, null, null, //
							Media._ID + " desc");
			limit = 100;
		}

		if (cursor != null) {
			List<String> impathList = new ArrayList<String>();
			int count = 0;
			// limit is checked before the cursor moves, so in recent mode at most 100 rows are
			// read even if some are later skipped.
			while (limit-- > 0 && cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
				// A re-encoded copy stands for its source when the source still exists, e.g.
				// /x/a_temp.jpg becomes /x/a.jpg, so one photo is not listed twice.
				int tempIndex = path.indexOf("_temp");
				if (tempIndex != -1) {
					String oldPath = path.substring(0, tempIndex) + path.substring(path.lastIndexOf("."));
					File oldFile = new File(oldPath);
					if (oldFile.exists() && oldFile.length() > 0) {
						path = oldPath;
					}
				}
				// The contains check drops duplicates, such as a source reached both directly and
				// through its "_temp" copy.
				if (!impathList.contains(path)) {
					File f = new File(path);
					// Missing and zero-length files are left out, so the grid holds only readable
					// paths.
					if (f.exists() && f.length() > 0) {
						impathList.add(path);
						count++;
					}
				}
			}

			// Fresh arrays of exactly count entries are built, all unticked; any adapter must be
			// given them again to see them.
			imgPathlist = new String[count];
			ischecked = new boolean[count];
			for (int i = 0; i < count; i++) {
				imgPathlist[i] = impathList.get(i);
				ischecked[i] = false;
			}
			cursor.close();
		}
		// The selection is cleared even when the query returned no cursor.
		selectPath.clear();
	}

	/**
	 * 计算标清图片大小
	 */
	private void phototype1Size(String path) {
		// Runs on a GetDataTask background thread for one path; it repeats uploadImg's decode,
		// scale and JPEG step into memory, without EXIF rotation.
		long ret = 0;
		ByteArrayOutputStream tempOutputStream = null;
		FileInputStream fileInputStream = null;
		Bitmap bitmap = null;
		try {
			tempOutputStream = new ByteArrayOutputStream();
			fileInputStream = new FileInputStream(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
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

			if (w > 960 || h > 960) {
				Matrix m = new Matrix();
				float scale;
				if (w > h) {
					scale = 960f / w;
				} else {
					scale = 960f / h;
				}
				m.postScale(scale, scale);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			}

			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, tempOutputStream);

			File f = new File(path);
			// Reports whichever is smaller, the re-encoded byte count or the original file length.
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

		// The cache write is posted to the UI thread before doInBackground returns, so it is
		// queued ahead of the task's onPostExecute, which reads the cache.
		final String cachePath = path;
		final long cacheSize = ret;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				phototype1SizeL.put(cachePath, cacheSize);
			}
		});
	}

	/**
	 * 计算缩放大小
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int maxSize) {
		// The longer side is divided by maxSize with integer division: 4000x3000 gives 4,
		// 1920x1080 gives 2, and 1500x900 gives 1, which decodes at full size.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (width > maxSize || height > maxSize) {
			if (width > height) {
				inSampleSize = width / maxSize;
			} else {
				inSampleSize = height / maxSize;
			}
		}
		return inSampleSize;
	}

	/**
	 * Returns the bitmap turned by the EXIF rotation angle, or the input when the file is missing,
	 * its EXIF can't be read, or the orientation is not 90, 180 or 270.
	 */
	private Bitmap rotateBitmapIfNeeded(String uri, Bitmap bitmap) {
		Bitmap result = bitmap;
		File file = new File(uri);
		if (file != null && file.exists()) {
			ExifInterface ei;
			try {
				ei = new ExifInterface(file.getPath());
			} catch (Throwable e) {
				return result;
			}
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			int angle;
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
			default:
				angle = 0;
				break;
			}

			if (angle != 0) {
				Matrix m = new Matrix();
				m.postRotate(angle);
				// When a rotated copy is made the input is recycled, so callers must use the
				// returned bitmap only.
				result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != null) {
					bitmap.recycle();
				}
			}

		}
		return result;
	}

	/**
	 * Runs after each estimate task: it sums cached estimates for the current selection and shows
	 * a pending count while any are still missing.
	 */
	private void updatePhototype1Size() {
		int size = 0;
		int loadingSize = 0;
		for (int i = 0; i < selectPath.size(); i++) {
			if (phototype1SizeL.containsKey(selectPath.get(i))) {
				size += phototype1SizeL.get(selectPath.get(i));
				loadingSize++;
			}
		}

		if (loadingSize < selectPath.size()) {
			// For example, 3 selected paths with 1 cached estimate show "计算中...2".
			tv_sd.setText("计算中..." + (selectPath.size() - loadingSize));
		} else {
			// Formatting: 512000 bytes shows as 500KB, 2621440 bytes as 2.50M, and zero as the
			// bare label.
			if (size != 0 && size < 1024 * 1024) {
				tv_sd.setText("标清" + " " + size / 1024 + "KB");
			} else if (size >= 1024 * 1024) {
				DecimalFormat df = new DecimalFormat("0.00");
				tv_sd.setText("标清" + " " + df.format(((float) size) / (1024 * 1024f)) + "M");
			} else {
				tv_sd.setText("标清");
			}
		}
	}

	@Override
	protected void rightClick() {
		finish();
	}

	@Override
	protected void leftClick() {
		Intent intent = new Intent();
		intent.setClass(activity, PhotoListActivity.class);
		intent.putExtra("listString", listString);
		intent.putExtra("picMapString", picMapString);
		intent.putExtra("dirMapString", dirMapString);
		intent.putExtra("countMapString", countMapString);
		startActivityForResult(intent, 2);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(activity, PhotoListActivity.class);
		intent.putExtra("listString", listString);
		intent.putExtra("picMapString", picMapString);
		intent.putExtra("dirMapString", dirMapString);
		intent.putExtra("countMapString", countMapString);
		startActivityForResult(intent, 2);
	}

	/**
	 * 异步线程
	 */
	private class GetDataTask extends AsyncTask<String, Void, String> {
		/**
		 * Mode "1" loads the photo list; mode "2" with a path estimates one file's re-encoded
		 * size. The mode is returned so onPostExecute can pick the matching UI step, and it still
		 * runs after an exception has been logged.
		 */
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

	/**
	 * Sums the original file lengths for the "原图" label, and the cached estimates for the "标清"
	 * label, over the current selection.
	 */
	private void getPathSizeCount() {
		String sPath;
		File sFile;
		int filesize = 0;
		int phototype1Size = 0;
		boolean isLoading = false;
		for (int i = 0; i < selectPath.size(); i++) {
			sPath = selectPath.get(i);
			sFile = new File(sPath);
			filesize += sFile.length();
			if (phototype1SizeL.containsKey(sPath)) {
				phototype1Size += phototype1SizeL.get(selectPath.get(i));
			} else {
				// GIFs are never re-encoded, so their own length is cached at once; other paths
				// missing from the cache each start an estimate task.
				if (sPath.endsWith(".gif")) {
					phototype1Size += sFile.length();
					phototype1SizeL.put(sPath, sFile.length());
				} else {
					isLoading = true;
					new GetDataTask().execute("2", selectPath.get(i));
				}
			}
		}

		// While any estimate is pending the label shows no total; updatePhototype1Size replaces it
		// as the tasks finish.
		if (isLoading) {
			tv_sd.setText("计算中...");
		} else {
			if (phototype1Size != 0 && phototype1Size < 1024 * 1024) {
				tv_sd.setText("标清" + " " + phototype1Size / 1024 + "KB");
			} else if (phototype1Size >= 1024 * 1024) {
				DecimalFormat df = new DecimalFormat("0.00");
				tv_sd.setText("标清" + " " + df.format(((float) phototype1Size) / (1024 * 1024f)) + "M");

			} else {
				tv_sd.setText("标清");
			}
		}

		// Same thresholds as the 标清 label: under 1 MiB shows whole KB, 1 MiB and up shows
		// megabytes to two decimals, and zero shows the bare label.
		if (filesize != 0 && filesize < 1024 * 1024) {
			tv_hd.setText("原图" + " " + filesize / 1024 + "KB");
		} else if (filesize >= 1024 * 1024) {
			DecimalFormat df = new DecimalFormat("0.00");
			tv_hd.setText("原图" + " " + df.format(((float) filesize) / (1024 * 1024f)) + "M");
		} else {
			tv_hd.setText("原图");
		}
	}
}
