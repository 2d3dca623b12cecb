/*
 * Keeps decoded bitmaps and GIF drawables in two LruCaches, each limited to one sixteenth of the
 * app's memory class. loadImage and loadGif put a request on a stack, take it off at once and give
 * it to BitmapLoader's executor as a LoadLocalRunnable. The runnable looks up the BitmapInfo in
 * BitmapLoader's loadlist, decodes the local file as a GIF or an RGB_565 bitmap, stores the result
 * here and posts message 4 to BitmapLoader's ImageHandler.
 */
package com.id10000.frame.bitmap.memcache;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.id10000.PhoneApplication;
import com.id10000.frame.bitmap.BitmapLoader;
import com.id10000.frame.bitmap.decode.BitmapDecoder;
import com.id10000.frame.bitmap.diskcache.BitmapDiskCache;
import com.id10000.frame.bitmap.entity.BitmapInfo;
import com.id10000.frame.bitmap.entity.BitmapSize;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.xutils.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Stack;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 内部缓存了一部分图片
 */
public class BitmapMemoCache {

	/**
	 * Created lazily by getInstance, with no locking around the null check and assignment.
	 */
	private static BitmapMemoCache instance;

	public LruCache<String, Bitmap> mMemoryCache;// Bitmap缓存
	public LruCache<String, GifDrawable> giflist;// Gif缓存

	/**
	 * Both load methods remove any equal entry, push, then pop, so with calls from one thread the
	 * popped entry is the one just pushed and the stack ends empty.
	 */
	private Stack<String> mImageQueue = new Stack<String>();// 加载数据的同步队列集合

	private BitmapMemoCache() {
		// 初始化图片缓存
		ActivityManager am = ((ActivityManager) PhoneApplication.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE));
		int memoryClass = am.getMemoryClass();
		// Byte limit given in full to each cache: a memory class of 64 MB gives 1024*1024*64/16 =
		// 4,194,304 bytes.
		final int cacheSize = 1024 * 1024 * memoryClass / 16;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// 默认返回的是个数 返回图片占用的内存大小
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
					return bitmap.getByteCount();
				} else {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			}
		};
		giflist = new LruCache<String, GifDrawable>(cacheSize) {
			@Override
			protected int sizeOf(String key, GifDrawable value) {
				return (int) value.getAllocationByteCount();
			}
		};
	}

	public static BitmapMemoCache getInstance() {
		if (instance == null) {
			instance = new BitmapMemoCache();
		}
		return instance;
	}

	/**
	 * 加载软存图片
	 */
	public void loadImage(String url) {
		if (StringUtils.isNotEmpty(url)) {
			// 如果已任务集合内已存在该任务则去掉 并重新添加至任务集合
			Iterator<String> iterator = mImageQueue.iterator();
			while (iterator.hasNext()) {
				String uri = iterator.next();
				if (uri.equals(url)) {
					iterator.remove();
				}
			}
			mImageQueue.push(url);
			if (mImageQueue.size() > 0) {
				// The popped url goes to BitmapLoader's executor with position 0.
				String url2 = mImageQueue.pop();
				BitmapLoader.getInstance().executor.execute(new LoadLocalRunnable(url2, 0));
			}
		}
	}

	/**
	 * 加载软存图片
	 */
	public void loadGif(String url, int position) {
		try {
			if (StringUtils.isNotEmpty(url)) {
				// 如果已任务集合内已存在该任务则去掉 并重新添加至任务集合
				Iterator<String> iterator = mImageQueue.iterator();
				while (iterator.hasNext()) {
					String uri = iterator.next();
					if (uri.equals(url + position)) {
						iterator.remove();
					}
				}
				// The stack entry joins url and position, e.g. "/sdcard/a.gif" and 3 give
				// "/sdcard/a.gif3".
				mImageQueue.push(url + position);
				if (mImageQueue.size() > 0) {
					String url2 = mImageQueue.pop();
					// Splits the entry at the last ".gif": "/sdcard/a.gif3" gives "/sdcard/a.gif"
					// and 3; with no ".gif" nothing starts, and a non-numeric tail throws into the
					// catch below.
					int index = url2.lastIndexOf(".gif");
					if (index != -1) {
						String uu = url2.substring(0, index + 4);
						int pp = Integer.parseInt(url2.substring(index + 4));
						BitmapLoader.getInstance().executor
								.execute(new LoadLocalRunnable(uu, pp));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取缓存图片
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap getBitmap(String url) {
		if (mMemoryCache != null) {
			return mMemoryCache.get(url);
		}
		return null;
	}

	/**
	 * 设置缓存图片
	 * 
	 * @param url
	 * @param bitmap
	 */
	public void setBitmap(String url, Bitmap bitmap) {
		// Only the first bitmap stored under a key is kept; later puts for that key and null
		// bitmaps are ignored.
		if (mMemoryCache != null && mMemoryCache.get(url) == null
				&& bitmap != null) {
			mMemoryCache.put(url, bitmap);
		}
	}

	/**
	 * 清理缓存图片
	 */
	public void clearBitmapCache() {
		if (mMemoryCache != null && mMemoryCache.size() > 0) {
			mMemoryCache.evictAll();
		}
	}
	

	/**
	 * 清空指定的缓存图片
	 * 
	 * @param url
	 */
	public void removeBitmapCache(String url) {
		if (mMemoryCache != null) {
			mMemoryCache.remove(url);
		}
	}

	/**
	 * 读取缓存图片
	 * 
	 * @param url
	 * @return
	 */
	public GifDrawable getGifDrawable(String url) {
		if (giflist != null) {
			return giflist.get(url);
		}
		return null;
	}

	/**
	 * 设置缓存图片
	 * 
	 * @param url
	 * @param bitmap
	 */
	public void setGifDrawable(String url, GifDrawable bitmap) {
		if (giflist != null && giflist.get(url) == null && bitmap != null) {
			giflist.put(url, bitmap);
		}
	}

	/**
	 * 清理缓存Gif
	 */
	public void destroyGif() {
		if (giflist != null) {
			giflist.evictAll();
		}
	}
	
	/**
	 * Decodes one local file on BitmapLoader's executor and reports back through BitmapLoader's
	 * ImageHandler.
	 */
	class LoadLocalRunnable implements Runnable {
		private String url;
		private int position;

		public LoadLocalRunnable(String url, int position) {
			this.url = url;
			this.position = position;
		}

		public void run() {
			try {
				// 尝试从ImageLoader缓存池里获取图片信息
				BitmapInfo bitmapinfo = BitmapLoader.getInstance().loadlist
						.get(url);
				// With no BitmapInfo in loadlist for this url, nothing is decoded and no message
				// is sent.
				if (bitmapinfo != null) {
					Bitmap mBitmap = null;
					GifDrawable mDrawable = null;
					if (StringUtils.isNotEmpty(url)) {
						// A GIF is tried only for urls ending in ".gif" with showgif set: first
						// the disk cache, then the file itself if it exists and is non-empty.
						if (url.endsWith(".gif") && bitmapinfo.showgif) {
							// 尝试从本地获取
							mDrawable = BitmapDiskCache.getInstance()
									.getDiskImageGifDrawable(url);
							if (mDrawable == null) {
								File file = new File(url);
								if (file.exists() && file.length() > 0) {
									mDrawable = new GifDrawable(file);
								}
							}
						}
						// Without a GIF, the file is decoded as a sampled RGB_565 bitmap at the
						// requested size; e.g. a .gif url with showgif false ends up as a still
						// bitmap.
						if (mDrawable == null) {
							FileInputStream mFileInputStream = null;
							try {
								mFileInputStream = new FileInputStream(url);
								BitmapSize size = new BitmapSize(
										bitmapinfo.width, bitmapinfo.height);
								mBitmap = BitmapDecoder
										.decodeSampledBitmapFromDescriptor(
												url,
												mFileInputStream.getFD(),
												size,
												android.graphics.Bitmap.Config.RGB_565);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								IOUtils.closeQuietly(mFileInputStream);
							}
						}
					}
					// 写入缓存
					if (null != mBitmap) {
						// A sized request is cached under url plus size, e.g. "/a.jpg" at 200x100
						// becomes "/a.jpg_200x100", so different sizes of one file do not
						// overwrite each other.
						if (bitmapinfo.width != 0 && bitmapinfo.height != 0) {
							// 有压缩
							setBitmap(
									url + "_" + bitmapinfo.width + "x"
											+ bitmapinfo.height, mBitmap);
						} else {
							// 无压缩 优先最先创建的缓存
							if (mMemoryCache.get(url) == null) {
								setBitmap(url, mBitmap);
							}
						}
					}
					if (null != mDrawable) {
						setGifDrawable(url + position, mDrawable);
					}
					// 通知加载结束
					Message msg = BitmapLoader.getInstance().ImageHandler
							.obtainMessage(4, url);
					// Message 4 carries the url and is sent even when both decodes failed, so the
					// handler still learns that this load ended.
					msg.sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
