/*
 * A full-screen, swipeable image viewer. It builds an ordered list of image paths from the intent
 * and from message rows in the database, then shows each path on its own PhotoView page. For
 * remote ("http") paths, it shows the best copy already on the device: the saved file, then the
 * cached original, then a cached variant keyed by the path plus BitmapDiskCache.biaoqin and the
 * extension. Otherwise it shows a preview and queues a download by adding a BitmapInfo entry to
 * BitmapLoader's shared loadlist. The activity itself is the BitmapCallBack, so progress, success
 * and failure update progresslist, redraw the page, and call pageFlush to refresh the overlay and
 * the action buttons of the selected page.
 */
package com.id10000.ui.viewimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.sqlvalue.MsgSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.bitmap.BitmapLoader;
import com.id10000.frame.bitmap.decode.BitmapDecoder;
import com.id10000.frame.bitmap.diskcache.BitmapDiskCache;
import com.id10000.frame.bitmap.entity.BitmapCallBack;
import com.id10000.frame.bitmap.entity.BitmapInfo;
import com.id10000.frame.bitmap.entity.BitmapSize;
import com.id10000.frame.bitmap.memcache.BitmapMemoCache;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.photoview.PhotoView;
import com.id10000.frame.ui.photoview.PhotoViewAttacher;
import com.id10000.frame.ui.photoview.sample.HackyViewPager;
import com.id10000.frame.xutils.util.IOUtils;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.redirect.FriendRedirectActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

/**
 * BitmapLoader reports back here for every loadlist entry whose info.callback is this activity;
 * the preview downloads started in pageFlush use their own callback instead.
 */
public class ImageTouchActivity extends Activity implements BitmapCallBack {

	private String fid;
	private String ftype;
	private String filepath;
	/**
	 * Thumbnail size from the intent; when the extra is missing it falls back to a third of the
	 * screen width, e.g. 1080 px wide gives 360.
	 */
	private int imageW;
	private int imageH;
	private String[] filepaths;
	private String[] imltemps;
	private int widthPixels;
	private int heightPixels;
	private float density;

	private TextView indexTV;
	/**
	 * Index into imageList of the page on screen; the buttons, onProgress and getSendImagePath all
	 * read the path at this index.
	 */
	private int indexSelect;

	private HackyViewPager imageswitch;

	private TextView vieworiginal;
	private ImageButton bt_resend;
	private ImageButton bt_download;
	private ImageButton bt_share;

	private LinearLayout load_ly;
	private TextView download_progress_tip;
	private TextView download_progress_value;

	private PagerAdapter adapter;
	private FinalDb db;

	/**
	 * One entry per page, in page order; each page's PhotoView is tagged with its entry so views
	 * can be found again with findViewWithTag.
	 */
	private List<String> imageList = new ArrayList<String>();
	/**
	 * Preview dimensions used with UIUtil.getTempImageUrl to form the preview URLs; filled from
	 * the intent arrays or from UIUtil.getTempImageWH.
	 */
	private Map<String, Integer> imaWidthList = new HashMap<String, Integer>();
	private Map<String, Integer> imaHeghtList = new HashMap<String, Integer>();
	/**
	 * Raw image dimensions; pushImageview compares them with 960 to choose whether the full
	 * original is requested.
	 */
	private Map<String, Integer> imageWList = new HashMap<String, Integer>();
	private Map<String, Integer> imageHList = new HashMap<String, Integer>();
	/**
	 * Download percentage per path. A key being present is what marks a path as currently
	 * downloading for the overlay and the button guards.
	 */
	private Map<String, Integer> progresslist = new HashMap<String, Integer>();
	/**
	 * Lock for pageFlush, which is called from adapter callbacks, delayed runnables and loader
	 * callbacks.
	 */
	private Object object = new Object();
	/**
	 * While true, loadLocalImage decodes on the calling thread; it is cleared one second after
	 * onCreate, and later loads use an AsyncTask.
	 */
	private boolean initPage = true;
	/**
	 * Set when a preview download succeeds; leaving by tap or back then returns RESULT_OK.
	 */
	private boolean shouldFulsh = false;
	/**
	 * Maps a path to its key in the Universal Image Loader memory cache, so a preview already in
	 * memory can be shown while the image loads.
	 */
	private Map<String, String> imltempsList = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_entry);

		fid = this.getIntent().getStringExtra("fid");
		ftype = this.getIntent().getStringExtra("ftype");
		filepath = this.getIntent().getStringExtra("filepath");

		filepaths = this.getIntent().getStringArrayExtra("filepaths");
		imltemps = this.getIntent().getStringArrayExtra("imltemps");

		// The database is needed only for the fid lookup further down.
		db = FinalDb.create(this);

		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		density = dm.density;
		imageW = this.getIntent().getIntExtra("imageW", this.widthPixels / 3);
		imageH = this.getIntent().getIntExtra("imageH", this.widthPixels / 3);

		// Views must be looked up before initListener attaches listeners to them.
		initView();

		this.initListener();

		if (filepaths != null && filepaths.length > 0) {
			// These local arrays shadow the map fields of the same name, so in this branch the
			// imageWList and imageHList maps stay unfilled and are only filled later from database
			// rows.
			int[] imageWList = this.getIntent().getIntArrayExtra("imageWList");
			int[] imageHList = this.getIntent().getIntArrayExtra("imageHList");

			boolean hasWh = false;
			// Per-path dimensions are used only when both arrays line up one-to-one with
			// filepaths.
			if (imageWList != null && imageWList.length == filepaths.length
					&& imageHList != null && imageHList.length == filepaths.length) {
				hasWh = true;
			}

			boolean hasTemp = false;
			if (imltemps != null && imltemps.length > 0) {
				hasTemp = true;
			}

			for (int i = 0; i < filepaths.length; i++) {
				String path = filepaths[i];
				// A repeated path is moved to the end rather than added twice; remove(path) drops
				// only an entry equal to path itself.
				if (imageList.contains(path) || imageList.contains(BitmapLoader.getInstance().getImagePath(path))) {
					imageList.remove(path);
				}
				imageList.add(path);

				if (hasWh) {
					imaWidthList.put(path, imageWList[i]);
					imaHeghtList.put(path, imageHList[i]);
				}

				if (hasTemp) {
					imltempsList.put(path, imltemps[i]);
				}
			}
		} else {

			// prefer the original file over its "_temp" copy when it still exists
			if (StringUtils.isNotEmpty(filepath) && !filepath.startsWith("http")) {
				// Example: "/d/pic_temp.jpg" gives "/d/pic" plus ".jpg", so "/d/pic.jpg" is used
				// if that file exists.
				int tempFileIndex = filepath.indexOf("_temp");
				if (tempFileIndex != -1) {
					String oldFilePath = filepath.substring(0, tempFileIndex) + filepath.substring(filepath.lastIndexOf("."));
					File file = new File(oldFilePath);
					if (file.exists()) {
						filepath = oldFilePath;
					}
				}
			}

			// The list is still empty here, so the single path becomes page 0.
			imageList.add(0, filepath);

			int[] wh = UIUtil.getTempImageWH(imageW, imageH, this.widthPixels, this.density);
			imaWidthList.put(filepath, wh[0]);
			imaHeghtList.put(filepath, wh[1]);
			imageWList.put(filepath, imageW);
			imageHList.put(filepath, imageH);
		}

		// When a conversation id is given, that conversation's photo rows are appended; the
		// message code passed to the query is "207" for ftype "4" and "203" otherwise.
		if (StringUtils.isNotEmpty(fid)) {
			String code = "203";
			if (StringUtils.isNotEmpty(ftype) && "4".equals(ftype)) {
				code = "207";
			}
			List<DbModel> modellist = db.findDbModelListBySQL(MsgSql.getInstance().findPhotoPath(StringUtils.getUid(), fid, code));
			if (modellist != null && modellist.size() > 0) {
				for (int i = 0; i < modellist.size(); i++) {
					DbModel model = modellist.get(i);
					String path = model.getString("filepath");
					int imaWidth = model.getInt("imaWidth");
					int imaHeght = model.getInt("imaHeght");

					// The "_temp" swap for each row is done only when the opened filepath is
					// local; the test is on filepath, not on the row's path.
					if (StringUtils.isNotEmpty(filepath) && !filepath.startsWith("http")) {
						int tempIndex = path.indexOf("_temp");
						if (tempIndex != -1) {
							String oldPath = path.substring(0, tempIndex) + path.substring(path.lastIndexOf("."));
							File file = new File(oldPath);
							if (file.exists()) {
								path = oldPath;
							}
						}
					}

					// As in the intent branch, a path already listed is moved to the end, so the
					// database order wins for shared entries.
					if (imageList.contains(path) || imageList.contains(BitmapLoader.getInstance().getImagePath(path))) {
						imageList.remove(path);
					}

					imageList.add(path);

					int[] photoWh = UIUtil.getTempImageWH(imaWidth, imaHeght, this.widthPixels, this.density);
					imaWidthList.put(path, photoWh[0]);
					imaHeghtList.put(path, photoWh[1]);
					imageWList.put(path, imaWidth);
					imageHList.put(path, imaHeght);
				}
			}
		}

		// If filepath is not in the list, the index starts at the last page.
		indexSelect = imageList.size() - 1;
		// Example: with [a, b, c] and filepath b, indexSelect becomes 1 and the counter reads
		// "2/3".
		for (int i = 0; i < imageList.size(); i++) {
			String path = imageList.get(i);
			if (path.equals(filepath)) {
				indexSelect = i;
				break;
			}
		}

		indexTV.setText((indexSelect + 1) + "/" + imageList.size());

		adapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return imageList.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				// Views are created fresh for each instantiation; the path tag is what ties a view
				// back to imageList.
				PhotoView imageview = new PhotoView(ImageTouchActivity.this);
				imageview.setTag(imageList.get(position));
				// A tap on the image closes the viewer, reporting RESULT_OK when a preview was
				// refreshed.
				imageview.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						if (shouldFulsh) {
							ImageTouchActivity.this.setResult(Activity.RESULT_OK);
						}
						ImageTouchActivity.this.finish();
					}
				});

				// pushImageview sets the image and may add a loadlist entry; pageFlush runs after
				// it so that entry is seen and its download is started.
				pushImageview(position, imageview);

				pageFlush(imageList.get(position));

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				container.addView(imageview, lp);

				return imageview;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The view is found by its tag, so the position must still map to the same path in
				// imageList.
				ImageView imageview = (ImageView) container.findViewWithTag(imageList.get(position));
				container.removeView(imageview);
			}
		};

		imageswitch.setAdapter(adapter);
		// Keeps two pages on each side alive, so pageFlush can also start downloads for
		// neighbouring pages as they are instantiated.
		imageswitch.setOffscreenPageLimit(2);

		imageswitch.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indexSelect = position;
				indexTV.setText((indexSelect + 1) + "/" + imageList.size());

				final String path = imageList.get(position);
				// The refresh of the newly selected page runs 300 ms later on the UI thread, not
				// at once.
				PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
					@Override
					public void run() {
						pageFlush(path);
					}
				}, 300);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The progress overlay hides while dragging and reappears on settling if the page
				// at indexSelect has a progresslist entry.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					if (load_ly.getVisibility() == View.VISIBLE) {
						load_ly.setVisibility(View.GONE);
					}

				} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
					if (progresslist.containsKey(imageList.get(indexSelect))) {
						if (load_ly.getVisibility() != View.VISIBLE) {
							load_ly.setVisibility(View.VISIBLE);
							download_progress_value.setText(progresslist.get(imageList.get(indexSelect)) + "%");
						}
					}
				}
			}
		});

		// Jumps to the chosen page without animation; this runs after the adapter is set so the
		// position exists.
		imageswitch.setCurrentItem(indexSelect, false);

		// Pages built during the first second load synchronously; afterwards, loads go through an
		// AsyncTask.
		PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
			@Override
			public void run() {
				initPage = false;
			}
		}, 1000);
	}

	private void initView() {
		indexTV = (TextView) this.findViewById(R.id.indexTV);

		imageswitch = (HackyViewPager) this.findViewById(R.id.imageswitch);

		load_ly = (LinearLayout) this.findViewById(R.id.load_ly);
		download_progress_tip = (TextView) this.findViewById(R.id.download_progress_tip);
		download_progress_value = (TextView) this.findViewById(R.id.download_progress_value);

		vieworiginal = (TextView) this.findViewById(R.id.vieworiginal);

		bt_download = (ImageButton) findViewById(R.id.bt_download);
		bt_share = (ImageButton) findViewById(R.id.bt_share);
		bt_resend = (ImageButton) findViewById(R.id.bt_resend);
	}

	private void initListener() {
		vieworiginal.setOnTouchListener(new ButtonTouchListener());
		// Each button acts only for a local path, or for a remote path with no progresslist entry,
		// so nothing runs on an image still downloading.
		vieworiginal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = imageList.get(indexSelect);
				if (!path.startsWith("http") || (path.startsWith("http") && !progresslist.containsKey(path))) {
					vieworiginal();
				}
			}
		});

		bt_resend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = imageList.get(indexSelect);
				if (!path.startsWith("http") || (path.startsWith("http") && !progresslist.containsKey(path))) {
					// getSendImagePath may copy a cached file first; an empty result shows the
					// failure toast instead of opening the forward screen.
					String imagepath = getSendImagePath();
					if (StringUtils.isNotEmpty(imagepath)) {
						Intent intent = new Intent();
						intent.setClass(ImageTouchActivity.this, FriendRedirectActivity.class);
						intent.putExtra("imagepath", imagepath);
						ImageTouchActivity.this.startActivity(intent);
					} else {
						UIUtil.toastByText("转发失败", Toast.LENGTH_SHORT);
					}
				}
			}
		});

		bt_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = imageList.get(indexSelect);
				if (!path.startsWith("http") || (path.startsWith("http") && !progresslist.containsKey(path))) {
					download();
				}
			}
		});

		bt_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = imageList.get(indexSelect);
				if (!path.startsWith("http") || (path.startsWith("http") && !progresslist.containsKey(path))) {
					String imagepath = getSendImagePath();
					if (StringUtils.isNotEmpty(imagepath)) {
						File file = new File(imagepath);
						if (file.exists() && file.length() > 0) {
							Intent shareIntent = new Intent();
							shareIntent.setAction(Intent.ACTION_SEND);
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
							shareIntent.setType("image/*");
							startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share)));
						} else {
							UIUtil.toastByText("分享失败", Toast.LENGTH_SHORT);
						}
					} else {
						UIUtil.toastByText("分享失败", Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	/**
	 * Chooses what a page shows first. Local paths load directly. For remote paths the checks run
	 * in this order: saved file (originalSD and original true), disk-cached original (original
	 * only), then a GIF or the cached variant (neither flag); if none is found, a preview or
	 * placeholder is shown and a loadlist entry is queued.
	 */
	private void pushImageview(final int position, final ImageView imageview) {
		String path = imageList.get(position);

		if (path.startsWith("http")) {
			File file = new File(BitmapLoader.getInstance().getImagePath(path));
			if (file.exists() && file.length() >= 1) {
				loadLocalImage(imageview, path, true, true);

			} else {
				file = BitmapDiskCache.getInstance().getBitmapFileFromDiskCache(path);
				if (file != null && file.exists() && file.length() >= 1) {
					loadLocalImage(imageview, path, false, true);

				} else if (path.endsWith(".gif")) {

					// A GIF with no local copy shows a cached preview if one exists, and always
					// requests the full original.
					if (imaWidthList.get(path) != null && imaHeghtList.get(path) != null) {
						String[] urls = UIUtil.getTempImageUrl(path, imaWidthList.get(path), imaHeghtList.get(path));
						Bitmap bitmap = BitmapLoader.getInstance().getCacheBitmapSync(urls[0], urls[1]);
						if (bitmap != null) {
							imageview.setScaleType(ScaleType.FIT_CENTER);
							imageview.setImageBitmap(bitmap);
						} else {
							imageview.setScaleType(ScaleType.CENTER_INSIDE);
							imageview.setImageResource(R.drawable.img_view_load);
						}
					} else {
						imageview.setScaleType(ScaleType.CENTER_INSIDE);
						imageview.setImageResource(R.drawable.img_view_load);
					}

					// An entry is added only if absent, so flags already set elsewhere (for
					// example by download) are kept; adding it does not download anything, since
					// pageFlush starts the download.
					if (!BitmapLoader.getInstance().loadlist.containsKey(path)) {
						BitmapInfo info = new BitmapInfo();
						info.originalSD = true;
						info.original = true;
						info.callback = this;
						BitmapLoader.getInstance().loadlist.put(path, info);
					}
				} else {

					file = BitmapDiskCache.getInstance().getBitmapFileFromDiskCache(path + BitmapDiskCache.biaoqin + path.substring(path.lastIndexOf(".")));
					if (file != null && file.exists() && file.length() >= 1) {
						loadLocalImage(imageview, path, false, false);

					} else {
						Bitmap bitmap = null;
						// The Universal Image Loader memory copy is preferred; otherwise a preview
						// is looked up through the preview URLs when the preview dimensions are
						// known.
						if (StringUtils.isNotEmpty(imltempsList.get(path))) {
							bitmap = ImageLoader.getInstance().getMemoryCache().get(imltempsList.get(path));
							if (bitmap != null) {
								imageview.setScaleType(ScaleType.FIT_CENTER);
								imageview.setImageBitmap(bitmap);
							} else {
								imageview.setScaleType(ScaleType.CENTER_INSIDE);
								imageview.setImageResource(R.drawable.img_view_load);
							}
						} else if (imaWidthList.get(path) != null && imaHeghtList.get(path) != null) {
							String[] urls = UIUtil.getTempImageUrl(path, imaWidthList.get(path), imaHeghtList.get(path));
							bitmap = BitmapLoader.getInstance().getCacheBitmapSync(urls[0], urls[1]);
							if (bitmap != null) {
								imageview.setScaleType(ScaleType.FIT_CENTER);
								imageview.setImageBitmap(bitmap);
							} else {
								imageview.setScaleType(ScaleType.CENTER_INSIDE);
								imageview.setImageResource(R.drawable.img_view_load);
							}
						} else {
							imageview.setScaleType(ScaleType.CENTER_INSIDE);
							imageview.setImageResource(R.drawable.img_view_load);
						}

						if (!BitmapLoader.getInstance().loadlist.containsKey(path)) {
							BitmapInfo info = new BitmapInfo();
							// Example: 1200x800 or missing sizes request a reduced image (original
							// false), while 800x600 requests the original.
							if (imageWList.get(path) == null || imageWList.get(path) > 960 || imageHList.get(path) == null || imageHList.get(path) > 960) {
								info.original = false;
							} else {
								info.original = true;
							}
							info.callback = this;
							BitmapLoader.getInstance().loadlist.put(path, info);
						}
					}
				}
			}

		} else {
			loadLocalImage(imageview, path, true, true);
		}
	}

	@SuppressLint("NewApi")
	private void loadLocalImage(final ImageView imageview, final String path, final boolean originalSD, final boolean original) {
		if (initPage) {

			GifDrawable gifDrawable = null;
			Bitmap bitmap = null;
			try {
				if (originalSD) {
					if (path.endsWith(".gif")) {
						File file = new File(BitmapLoader.getInstance().getImagePath(path));
						if (file.exists() && file.length() > 0) {
							try {
								// A GIF that cannot be opened from the saved file falls back to
								// the disk-cache copy, and then to a still bitmap.
								gifDrawable = new GifDrawable(file);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (gifDrawable == null) {
							gifDrawable = BitmapDiskCache.getInstance().getDiskImageGifDrawable(path);
						}
					}
					if (gifDrawable == null) {
						FileInputStream inputStream = null;
						try {
							BitmapSize bitmapsize = new BitmapSize(widthPixels, heightPixels);
							String pathh = BitmapLoader.getInstance().getImagePath(path);

							inputStream = new FileInputStream(pathh);
							FileDescriptor descriptor = inputStream.getFD();

							// RGB_565 uses two bytes per pixel instead of four, at the cost of
							// alpha.
							bitmap = BitmapDecoder.decodeSampledBitmapFromDescriptor(pathh, descriptor, bitmapsize, Bitmap.Config.RGB_565);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							IOUtils.closeQuietly(inputStream);
						}

						if (bitmap == null) {
							bitmap = BitmapDiskCache.getInstance().getDiskImageBitmap(path, new BitmapSize(widthPixels, heightPixels));
						}

						if (bitmap == null) {
							bitmap = BitmapDiskCache.getInstance().getDiskImageBitmap(path + BitmapDiskCache.biaoqin + path.substring(path.lastIndexOf(".")),
									new BitmapSize(widthPixels, heightPixels));
						}
					}
				} else if (original) {
					if (path.endsWith(".gif")) {
						gifDrawable = BitmapDiskCache.getInstance().getDiskImageGifDrawable(path);
					}
					if (gifDrawable == null) {
						bitmap = BitmapDiskCache.getInstance().getDiskImageBitmap(path, new BitmapSize(widthPixels, heightPixels));

						if (bitmap == null) {
							bitmap = BitmapDiskCache.getInstance().getDiskImageBitmap(path + BitmapDiskCache.biaoqin + path.substring(path.lastIndexOf(".")),
									new BitmapSize(widthPixels, heightPixels));
						}
					}
				} else {
					bitmap = BitmapDiskCache.getInstance().getDiskImageBitmap(path + BitmapDiskCache.biaoqin + path.substring(path.lastIndexOf(".")), new BitmapSize(widthPixels, heightPixels));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (imageview != null) {
				if (gifDrawable != null) {
					imageview.setScaleType(ScaleType.FIT_CENTER);
					imageview.setImageDrawable(gifDrawable);
				} else if (bitmap != null) {
					imageview.setScaleType(ScaleType.FIT_CENTER);
					imageview.setImageBitmap(bitmap);
				} else {
					imageview.setScaleType(ScaleType.CENTER_INSIDE);
					imageview.setImageResource(R.drawable.img_view_fail);
				}
			}
		} else {
			// Mirrors the synchronous branch off the UI thread; the flags are passed as task
			// parameters and unboxed in doInBackground.
			AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					boolean originalSD = (Boolean) params[1];
					boolean original = (Boolean) params[2];

					GifDrawable gifDrawable = null;
					Bitmap bitmap = null;
					try {
						if (originalSD) {
							if (path.endsWith(".gif")) {
								File file = new File(BitmapLoader.getInstance().getImagePath(path));
								if (file.exists() && file.length() > 0) {
									try {
										gifDrawable = new GifDrawable(file);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if (gifDrawable == null) {
									gifDrawable = BitmapDiskCache.getInstance().getDiskImageGifDrawable(path);
								}
							}
							if (gifDrawable == null) {
								FileInputStream inputStream = null;
								try {
									BitmapSize bitmapsize = new BitmapSize(widthPixels, heightPixels);
									String pathh = BitmapLoader.getInstance().getImagePath(path);

									inputStream = new FileInputStream(pathh);
									FileDescriptor descriptor = inputStream.getFD();

									bitmap = BitmapDecoder.decodeSampledBitmapFromDescriptor(pathh, descriptor, bitmapsize, Bitmap.Config.RGB_565);
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									IOUtils.closeQuietly(inputStream);
								}

								if (bitmap == null) {
									bitmap = BitmapDiskCache.getInstance().getDiskImageBitmap(path, new BitmapSize(widthPixels, heightPixels));
								}

								if (bitmap == null) {
									bitmap = BitmapDiskCache.getInstance().getDiskImageBitmap(path + BitmapDiskCache.biaoqin + path.substring(path.lastIndexOf(".")),
											new BitmapSize(widthPixels, heightPixels));
								}
							}
						} else if (original) {
							if (path.endsWith(".gif")) {
								gifDrawable = BitmapDiskCache.getInstance().getDiskImageGifDrawable(path);
							}
							if (gifDrawable == null) {
								bitmap = BitmapDiskCache.getInstance().getDiskImageBitmap(path, new BitmapSize(widthPixels, heightPixels));

								if (bitmap == null) {
									bitmap = BitmapDiskCache.getInstance().getDiskImageBitmap(path + BitmapDiskCache.biaoqin + path.substring(path.lastIndexOf(".")),
											new BitmapSize(widthPixels, heightPixels));
								}
							}
						} else {
							bitmap = BitmapDiskCache.getInstance().getDiskImageBitmap(path + BitmapDiskCache.biaoqin + path.substring(path.lastIndexOf(".")),
									new BitmapSize(widthPixels, heightPixels));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					if (gifDrawable != null) {
						return gifDrawable;
					} else {
						return bitmap;
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					// The view is looked up again by tag, because the page may have been destroyed
					// while decoding; in that case the result is dropped.
					ImageView imageview = (ImageView) imageswitch.findViewWithTag(path);
					if (imageview != null) {
						if (result != null && result instanceof GifDrawable) {
							imageview.setScaleType(ScaleType.FIT_CENTER);
							imageview.setImageDrawable((GifDrawable) result);
						} else if (result != null && result instanceof Bitmap) {
							imageview.setScaleType(ScaleType.FIT_CENTER);
							imageview.setImageBitmap((Bitmap) result);
						} else {
							imageview.setScaleType(ScaleType.CENTER_INSIDE);
							imageview.setImageResource(R.drawable.img_view_fail);
						}
					}

				}
			};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Runs on BitmapLoader's executor so decodes share its pool rather than the
				// default serial executor.
				task.executeOnExecutor(BitmapLoader.getInstance().executor, path, originalSD, original);
			} else {
				task.execute(path, originalSD, original);
			}
		}
	}

	/**
	 * Has three steps. First it syncs progresslist with loadlist: a queued path with no progress
	 * gets 0 and is marked for download, and a path no longer queued loses its progress. Next, for
	 * the selected page only, it updates the overlay and the buttons. Last, it starts the marked
	 * download.
	 */
	private void pageFlush(final String path) {
		synchronized (object) {
			try {
				boolean download = false;

				if (BitmapLoader.getInstance().loadlist.containsKey(path)) {
					if (!progresslist.containsKey(path)) {
						progresslist.put(path, 0);
						download = true;
					}
				} else {
					progresslist.remove(path);
				}

				if (path.equals(imageList.get(indexSelect))) {
					if (progresslist.containsKey(path)) {
						if (load_ly.getVisibility() != View.VISIBLE) {
							load_ly.setVisibility(View.VISIBLE);
							// The percentage is set only when the overlay is first shown; later
							// values arrive through onProgress.
							download_progress_value.setText(progresslist.get(imageList.get(indexSelect)) + "%");
						}
					} else {
						if (load_ly.getVisibility() == View.VISIBLE) {
							load_ly.setVisibility(View.GONE);
						}
					}

					if (path.startsWith("http")) {
						File file = new File(BitmapLoader.getInstance().getImagePath(path));
						// Saved file: only forward and share. Cached original: adds download.
						// Cached variant only: adds view-original too. Nothing cached: all four
						// are hidden.
						if (file.exists() && file.length() >= 1) {
							vieworiginal.setVisibility(View.GONE);
							bt_download.setVisibility(View.GONE);

							bt_resend.setVisibility(View.VISIBLE);
							bt_share.setVisibility(View.VISIBLE);
						} else {
							file = BitmapDiskCache.getInstance().getBitmapFileFromDiskCache(path);
							if (file != null && file.exists() && file.length() >= 1) {
								vieworiginal.setVisibility(View.GONE);
								bt_download.setVisibility(View.VISIBLE);

								bt_resend.setVisibility(View.VISIBLE);
								bt_share.setVisibility(View.VISIBLE);
							} else {
								file = BitmapDiskCache.getInstance().getBitmapFileFromDiskCache(path + BitmapDiskCache.biaoqin + path.substring(path.lastIndexOf(".")));
								if (file != null && file.exists() && file.length() >= 1) {
									vieworiginal.setVisibility(View.VISIBLE);
									bt_download.setVisibility(View.VISIBLE);

									bt_resend.setVisibility(View.VISIBLE);
									bt_share.setVisibility(View.VISIBLE);
								} else {
									vieworiginal.setVisibility(View.GONE);
									bt_download.setVisibility(View.GONE);

									bt_resend.setVisibility(View.GONE);
									bt_share.setVisibility(View.GONE);
								}
							}
						}
					} else {
						// Local images never offer view-original or download; forward and share
						// depend on the file at getImagePath existing.
						vieworiginal.setVisibility(View.GONE);
						bt_download.setVisibility(View.GONE);

						File file = new File(BitmapLoader.getInstance().getImagePath(path));
						if (file.exists() && file.length() >= 1) {
							bt_resend.setVisibility(View.VISIBLE);
							bt_share.setVisibility(View.VISIBLE);
						} else {
							bt_resend.setVisibility(View.GONE);
							bt_share.setVisibility(View.GONE);
						}
					}
				}

				if (download) {
					// Besides the image itself, the preview at urls[0] is downloaded when it is in
					// neither cache nor queued. On success it sets shouldFulsh and purges urls[1]
					// from both caches.
					BitmapLoader.getInstance().downloadBitmap(path);

					if (imaWidthList.get(path) != null && imaWidthList.get(path) > 0 && imageHList.get(path) != null && imageHList.get(path) > 0) {

						String[] urls = UIUtil.getTempImageUrl(path, imaWidthList.get(path), imaHeghtList.get(path));
						Bitmap cbitmap = BitmapMemoCache.getInstance().getBitmap(urls[0]);
						if (cbitmap == null) {
							if (BitmapDiskCache.getInstance().getDiskImageBitmap(urls[0]) == null) {
								if (!BitmapLoader.getInstance().loadlist.containsKey(urls[0])) {
									BitmapInfo info = new BitmapInfo();
									info.originalSD = false;
									info.original = true;
									info.memocache = true;
									info.callback = new BitmapCallBack() {
										@Override
										public void onSuccess(String url) {
											shouldFulsh = true;
											String[] urls = UIUtil.getTempImageUrl(path, imaWidthList.get(path), imaHeghtList.get(path));
											BitmapMemoCache.getInstance().removeBitmapCache(urls[1]);
											BitmapDiskCache.getInstance().clearDiskCache(urls[1]);
										}

										@Override
										public void onProgress(String path, long current, long total) {
										}

										@Override
										public void onFail(String path) {
										}
									};
									BitmapLoader.getInstance().loadlist.put(urls[0], info);
									BitmapLoader.getInstance().downloadBitmap(urls[0]);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns a file path for forwarding or sharing. If the saved file is missing, it copies the
	 * cached original, or else the cached variant, to getImagePath(imagepath). It returns null
	 * when neither exists, and it still returns the path when the copy throws.
	 */
	private String getSendImagePath() {
		String path = imageList.get(indexSelect);
		String imagepath = BitmapLoader.getInstance().getImagePath(path);
		File file = new File(BitmapLoader.getInstance().getImagePath(path));
		if (!file.exists() || file.length() < 1) {
			FileInputStream is = null;
			FileOutputStream fos = null;
			try {
				file = BitmapDiskCache.getInstance().getBitmapFileFromDiskCache(path);
				if (file != null && file.exists() && file.length() >= 1) {
					is = new FileInputStream(file);
				} else {
					file = BitmapDiskCache.getInstance().getBitmapFileFromDiskCache(path + BitmapDiskCache.biaoqin + path.substring(path.lastIndexOf(".")));
					if (file != null && file.exists() && file.length() >= 1) {
						imagepath = BitmapLoader.getInstance().getImagePath(path + BitmapDiskCache.biaoqin + path.substring(path.lastIndexOf(".")));
						is = new FileInputStream(file);
					} else {
						imagepath = null;
					}
				}

				if (is != null) {
					fos = new FileOutputStream(BitmapLoader.getInstance().getImagePath(imagepath));

					int len;
					byte[] buf = new byte[4096];
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					fos.flush();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(is);
				IOUtils.closeQuietly(fos);
			}
		}

		return imagepath;
	}

	/**
	 * Matches on the lowercased name, so "A.PNG" gives "image/png"; any other extension is
	 * reported as JPEG.
	 */
	private String getMimeType(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".gif")) {
			return "image/gif";
		}
		if (lower.endsWith(".png")) {
			return "image/png";
		}
		return "image/jpeg";
	}

	/**
	 * For a remote path, replaces any queued entry with one requesting the original and clears its
	 * progress, so the pageFlush that follows marks it 0 and starts the download.
	 */
	private void vieworiginal() {
		String path = imageList.get(indexSelect);
		if (path.startsWith("http")) {
			BitmapInfo info = new BitmapInfo();
			info.originalSD = false;
			info.original = true;
			info.callback = this;
			BitmapLoader.getInstance().loadlist.put(path, info);
			progresslist.remove(path);
		}
		pageFlush(path);
	}

	/**
	 * If the original is in the disk cache, it is copied to getImagePath(path), removed from the
	 * cache, and added to MediaStore. Otherwise the entry is queued with originalSD true, and
	 * onSuccess later does the MediaStore step.
	 */
	private void download() {
		String path = imageList.get(indexSelect);
		if (path.startsWith("http")) {
			File file = BitmapDiskCache.getInstance().getBitmapFileFromDiskCache(path);
			if (file != null && file.exists() && file.length() > 0) {
				FileInputStream inputStream = null;
				OutputStream outputStream = null;
				try {
					inputStream = new FileInputStream(file);

					File fileSD = new File(BitmapLoader.getInstance().getImagePath(path));
					outputStream = new FileOutputStream(fileSD);

					byte[] b = new byte[4096];
					int temp = 0;
					while ((temp = inputStream.read(b)) != -1) {
						outputStream.write(b, 0, temp);
					}
					outputStream.flush();

					BitmapDiskCache.getInstance().clearDiskCache(path);

					String pathSD = fileSD.getPath();
					// The directory shown is the saved path from "ID" up to the file name.
					UIUtil.toastDiyByText(this, "下载成功", "（存储目录:/" + pathSD.substring(pathSD.indexOf("ID"), pathSD.lastIndexOf(fileSD.getName())) + "）", Toast.LENGTH_LONG);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(inputStream);
					IOUtils.closeQuietly(outputStream);
				}

				try {
					File fileSD = new File(BitmapLoader.getInstance().getImagePath(path));
					if (fileSD.exists() && fileSD.length() > 0) {
						String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
								MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };
						// Inserts into MediaStore only when no row already has this DATA path, so
						// repeated downloads do not create duplicate gallery entries.
						Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=?",
								new String[] { fileSD.getPath() }, null);

						if (cur == null || cur.getCount() < 1) {
							ContentResolver contentResolver = this.getContentResolver();
							ContentValues values = new ContentValues(4);
							values.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(fileSD.getName()));
							values.put(MediaStore.Images.Media.DISPLAY_NAME, fileSD.getName());
							values.put(MediaStore.Images.Media.SIZE, fileSD.length());
							values.put(MediaStore.Images.Media.DATA, fileSD.getPath());
							contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cur != null) {
							cur.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				download_progress_tip.setVisibility(View.VISIBLE);

				if (BitmapLoader.getInstance().loadlist.containsKey(path)) {
					BitmapInfo info = BitmapLoader.getInstance().loadlist.get(path);
					info.originalSD = true;
					info.original = true;
					info.callback = this;
				} else {
					BitmapInfo info = new BitmapInfo();
					info.originalSD = true;
					info.original = true;
					info.callback = this;
					BitmapLoader.getInstance().loadlist.put(path, info);
				}
				// Clearing progress makes pageFlush treat the entry as new and call downloadBitmap
				// even if a reduced download was already running.
				progresslist.remove(path);
			}

			pageFlush(path);
		}
	}

	@Override
	public void onProgress(String uri, long current, long total) {
		// Example: 512000 of 2048000 bytes gives 25; every path's value is stored, but the label
		// changes only for the page on screen.
		int value = (int) (current * 100 / total);

		progresslist.put(uri, value);

		if (imageList.get(indexSelect).equals(uri)) {
			download_progress_value.setText(value + "%");
		}
	}

	@Override
	public void onSuccess(final String path) {
		try {
			// The page is redrawn only if the path is in imageList and its page view exists.
			// Without a view, only the progress and loadlist entries are cleared.
			for (int i = 0; i < imageList.size(); i++) {
				String uri = imageList.get(i);
				if (uri.equals(path)) {
					ImageView imageview = (ImageView) imageswitch.findViewWithTag(uri);
					if (imageview != null) {
						BitmapInfo info = BitmapLoader.getInstance().loadlist.get(uri);
						// For a download saved to storage, registers the file with MediaStore and
						// shows the saved location, except for GIFs.
						if (info.originalSD) {
							File file = new File(BitmapLoader.getInstance().getImagePath(uri));
							try {
								if (file.exists() && file.length() > 0) {
									String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
											MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };
									Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=?",
											new String[] { file.getPath() }, null);

									if (cur == null || cur.getCount() < 1) {
										ContentResolver contentResolver = this.getContentResolver();
										ContentValues values = new ContentValues(4);
										values.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(file.getName()));
										values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
										values.put(MediaStore.Images.Media.SIZE, file.length());
										values.put(MediaStore.Images.Media.DATA, file.getPath());
										contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
									}
									if (cur != null) {
										cur.close();
									}

									if (!uri.endsWith(".gif")) {
										String pathSD = file.getPath();
										UIUtil.toastDiyByText(this, "下载成功", "（存储目录:/" + pathSD.substring(pathSD.indexOf("ID"), pathSD.lastIndexOf(file.getName())) + "）",
												Toast.LENGTH_LONG);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// The BitmapInfo flags must be read before the entry is removed; pageFlush
						// runs after the removal, so it hides the overlay and does not restart the
						// download.
						loadLocalImage(imageview, uri, info.originalSD, info.original);
						progresslist.remove(uri);
						BitmapLoader.getInstance().loadlist.remove(uri);

						pageFlush(uri);

						if (download_progress_tip.getVisibility() == View.VISIBLE) {
							download_progress_tip.setVisibility(View.GONE);
						}
					} else {
						progresslist.remove(uri);
						BitmapLoader.getInstance().loadlist.remove(uri);
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFail(final String path) {
		// When the entry carries a failId, every view queued on it whose tag contains the path is
		// switched to CENTER_INSIDE, and the queue is emptied.
		BitmapInfo info = BitmapLoader.getInstance().loadlist.get(path);
		if (info != null && info.failId > 0) {
			if (info.imageviews != null && info.imageviews.size() > 0) {
				Iterator<ImageView> iterator = info.imageviews.iterator();
				while (iterator.hasNext()) {
					ImageView iml = iterator.next();
					if (iml != null && iml.getTag() != null) {
						if (((String) iml.getTag()).indexOf(path) != -1) {
							iml.setScaleType(ScaleType.CENTER_INSIDE);
						}
					}
					iterator.remove();
				}
			}
		}

		UIUtil.toastById(this, R.string.downloadFail, Toast.LENGTH_SHORT);

		// With the loadlist entry removed, pageFlush does not retry the download, and the buttons
		// for the page are recomputed.
		progresslist.remove(path);
		BitmapLoader.getInstance().loadlist.remove(path);

		pageFlush(path);

		if (download_progress_tip.getVisibility() == View.VISIBLE) {
			download_progress_tip.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		// UIUtil.onResume runs before the superclass call.
		UIUtil.onResume(this);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back behaves like tapping the image, passing the refresh flag to the caller.
		if (shouldFulsh) {
			this.setResult(Activity.RESULT_OK);
		}
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Removes this screen's remote paths from the shared loadlist, so the loader drops entries
		// whose callbacks point at this finished activity; imageList is emptied as it goes.
		Iterator<String> iterator = imageList.iterator();
		while (iterator.hasNext()) {
			String imguri = iterator.next();
			if (StringUtils.isNotEmpty(imguri) && imguri.startsWith("http")) {
				BitmapLoader.getInstance().loadlist.remove(imguri);
			}
			iterator.remove();
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
