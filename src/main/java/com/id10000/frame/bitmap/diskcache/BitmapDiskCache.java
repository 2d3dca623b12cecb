/*
 * Keeps downloaded images in one LruDiskCache keyed by URL string, and decodes cached entries into
 * a Bitmap, Drawable or GifDrawable. A lazily created singleton owns the cache, and methods that
 * find it null call initDiskCache first. The readers and the maintenance methods serialize on
 * mDiskCacheLock. downloadDiskBitmap streams a URL into an entry and reports progress (what 1),
 * completion (2) and failure (3) to BitmapLoader's ImageHandler, stopping once the URL leaves
 * BitmapLoader's loadlist. The two Sync variants download the same way without messages, then fill
 * BitmapMemoCache or return a Drawable. Each committed entry gets an expiry time taken from the
 * response, or now plus seven days.
 */
package com.id10000.frame.bitmap.diskcache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.id10000.PhoneApplication;
import com.id10000.frame.bitmap.BitmapLoader;
import com.id10000.frame.bitmap.decode.BitmapDecoder;
import com.id10000.frame.bitmap.entity.BitmapInfo;
import com.id10000.frame.bitmap.entity.BitmapSize;
import com.id10000.frame.bitmap.memcache.BitmapMemoCache;
import com.id10000.frame.xutils.cache.LruDiskCache;
import com.id10000.frame.xutils.util.IOUtils;
import com.id10000.frame.xutils.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Description:  硬盘级缓存
 */
public class BitmapDiskCache {


    public static String biaoqin = "_960x960_90";

    /**
     * Filled by getInstance on first use; creating it does not open the cache.
     */
    public static BitmapDiskCache instance;

    /**
     * Null until initDiskCache opens it successfully; close, clearDiskCache and a failed open set
     * it back to null, and the next lazy init reopens it.
     */
    private LruDiskCache mDiskLruCache;
    private final Object mDiskCacheLock = new Object();
    /**
     * 1024 * 1024 * 50 = 52,428,800 bytes, given to open as the cache's total size limit.
     */
    private int diskCacheSize = 1024 * 1024 * 50;// 50mb
    /**
     * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which still fits in an int; it is used when the
     * server's expiration is absent or already past.
     */
    private long expiry = 1000 * 60 * 60 * 24 * 7; //7day
    /**
     * Both timeouts are 10,000 ms and are applied to every URLConnection opened here.
     */
    private int connectTimeout = 1000 * 10; //10s
    private int readTimeout = 1000 * 10; //10s
    /**
     * Each entry holds a single value, matching the valueCount of 1 passed to open, so slot 0 is
     * the only index used.
     */
    private int DISK_CACHE_INDEX = 0;


    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized BitmapDiskCache getInstance() {
        if (instance == null) {
            instance = new BitmapDiskCache();
        }
        return instance;
    }

    // ==========================================================================
    // disk cache
    // ==========================================================================
    //初始化缓存
    public void initDiskCache() {
        // Set up disk cache
        synchronized (mDiskCacheLock) {
            // Reopens only when there is no cache or it was closed; an open cache is left as it
            // is.
            if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
                String diskCachePath = null;
                // With external storage mounted the cache sits under <external
                // storage>/ID/diskcache; otherwise it goes in a subfolder of the app's cache
                // directory.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {//判断sd卡是否可用
                    diskCachePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator + "ID"
                            + File.separator + "diskcache";
                } else {
                    File cacheDir = PhoneApplication.getInstance().getCacheDir();
                    if (cacheDir != null && cacheDir.exists()) {
                        diskCachePath = cacheDir.getPath() + File.separator + "com.id10000.diskcache";
                    }
                }
                File diskCacheDir = new File(diskCachePath);
                // Creates missing parent folders too, so the first run works on an empty storage.
                if (!diskCacheDir.exists()) {
                    diskCacheDir.mkdirs();
                }
                try {
                    // 1.磁盘路径；2.软件版本号；3.同一key映射到指定文件节点的最大个数；4.缓存空间总大小限制
                    mDiskLruCache = LruDiskCache.open(diskCacheDir, 1, 1, diskCacheSize);
                } catch (Throwable e) {
                    // A failed open leaves the field null, so callers skip their cache work and
                    // the next call tries again.
                    mDiskLruCache = null;
                }
            }
        }
    }


    /**
     * 下载图片到磁盘缓存，并通过 ImageHandler 通知进度和结果
     */
    public void downloadDiskBitmap(String urlString) {
        // Lazy open; if it fails, diskLruCache below is null and the method does nothing and sends
        // no message.
        if (mDiskLruCache == null) {//如果为null 先初始化 Cache
            initDiskCache();
        }
        // A local copy keeps one cache instance for the whole download, even if close or
        // clearDiskCache sets the field to null meanwhile.
        LruDiskCache diskLruCache = mDiskLruCache;
        if (diskLruCache != null) {
            String urlStringtemp = urlString;
            // A loadlist entry marked not original switches both the cache key and the fetched URL
            // to the biaoqin variant; messages still use the plain urlString.
            BitmapInfo bitmapInfo = BitmapLoader.getInstance().loadlist.get(urlString);
            if (bitmapInfo != null && !bitmapInfo.original) {
                urlStringtemp = urlString + biaoqin + urlString.substring(urlString.lastIndexOf("."));
            }
            OutputStream outputStream = null;
            LruDiskCache.Snapshot snapshot = null;
            LruDiskCache.Editor editor = null;
            try {
                // An existing entry ends the method without a download and without any message.
                snapshot = diskLruCache.get(urlStringtemp);//通过key检索实体，不存在时到服务器下载
                if (snapshot == null) {
                    // A null editor means nothing is written and no message is sent.
                    editor = diskLruCache.edit(urlStringtemp);// 以指定的key获取编辑器
                    if (editor != null) {
                        outputStream = editor.newOutputStream(DISK_CACHE_INDEX);
                        // Negative means failure; it turns positive only after the connection
                        // returns a stream.
                        long expiryTimestamp = -1;
                        BufferedInputStream bis = null;
                        try {
                            URL url = new URL(urlStringtemp);
                            URLConnection urlConnection = url.openConnection();
                            urlConnection.setConnectTimeout(connectTimeout);
                            urlConnection.setReadTimeout(readTimeout);
                            bis = new BufferedInputStream(urlConnection.getInputStream());
                            // getExpiration returns 0 when the response has no expiry, so e.g. 0
                            // becomes now + 604,800,000 ms.
                            expiryTimestamp = urlConnection.getExpiration();
                            if (expiryTimestamp < System.currentTimeMillis()) {
                                expiryTimestamp = System.currentTimeMillis() + expiry;
                            }
                            long currCount = 0;
                            // -1 when the server sends no length; it is then passed on as-is
                            // inside the progress text.
                            long fileLen = urlConnection.getContentLength();
                            byte[] buffer = new byte[1024 * 4];
                            BufferedOutputStream out = new BufferedOutputStream(outputStream);
                            int len;
                            while ((len = bis.read(buffer)) != -1) {// 读取所有的byte
                                // Checked before each chunk against the plain URL; removing it
                                // from loadlist cancels the download, which is then aborted and
                                // reported with message 3.
                                if (BitmapLoader.getInstance().loadlist.containsKey(urlString)) {
                                    out.write(buffer, 0, len);
                                    // currCount is cumulative; e.g. two 4096-byte reads of a
                                    // 10000-byte file give "url,10000,8192" in the second progress
                                    // message.
                                    currCount += len;
                                    // 1: 下载进度，内容为 "url,总长度,已下载长度"
                                    BitmapLoader.getInstance().ImageHandler.obtainMessage(1, urlString + "," + fileLen + "," + currCount).sendToTarget();
                                } else {
                                    expiryTimestamp = -1;
                                    break;
                                }
                            }
                            // Needed because only outputStream, not this buffered wrapper, is
                            // closed later; without the flush the last buffered bytes would never
                            // reach the entry.
                            out.flush();
                        } catch (Throwable e) {
                            // Any network or write error marks the download as failed, so the
                            // partial data is discarded below.
                            expiryTimestamp = -1;
                            e.printStackTrace();
                        } finally {
                            // Only the network stream is closed here; outputStream is closed in
                            // the outer finally after commit or abort.
                            IOUtils.closeQuietly(bis);// close the stream
                        }
                        // Abort drops the half-written data, so no partial image is left under the
                        // key.
                        if (expiryTimestamp < 0) {
                            editor.abort();
                            // 3: 下载失败
                            BitmapLoader.getInstance().ImageHandler.obtainMessage(3, urlString).sendToTarget();
                        } else {
                            // The expiry time is stored with the entry before commit.
                            editor.setEntryExpiryTimestamp(expiryTimestamp);//下载成功
                            editor.commit();// to write the difference of entry to journal
                            // 2: 下载完成
                            BitmapLoader.getInstance().ImageHandler.obtainMessage(2, urlString).sendToTarget();
                            // After the original is stored, the biaoqin variant's key is removed,
                            // e.g. "…/a.jpg_960x960_90.jpg" is deleted after "…/a.jpg" is saved.
                            if (bitmapInfo != null && bitmapInfo.original) {
                                clearDiskCache(urlString + biaoqin + urlString.substring(urlString.lastIndexOf(".")));
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // Failures in get, edit or commit end here; the edit is aborted and message 3 is sent.
                e.printStackTrace();
                // The editor is still null when get or edit threw, so there is nothing to abort.
                if (editor != null) {
                    try {
                        editor.abort();
                    } catch (Throwable ignored) {
                    }
                }
                // Uses the plain URL so the receiver matches the same key as the progress
                // messages.
                BitmapLoader.getInstance().ImageHandler.obtainMessage(3, urlString).sendToTarget();
            } finally {
                // Runs on every path, after commit or abort, so the entry's stream and any
                // snapshot are always closed.
                IOUtils.closeQuietly(outputStream);
                IOUtils.closeQuietly(snapshot);
            }
        }
    }

    // 同步下载到磁盘缓存，成功后放入内存缓存
    public void downloadDiskBitmapSync(String urlString) {
        // Same download as downloadDiskBitmap, but always under the plain URL, with no
        // cancellation check and no messages.
        if (mDiskLruCache == null) {
            initDiskCache();
        }
        if (mDiskLruCache != null) {
            OutputStream outputStream = null;
            LruDiskCache.Snapshot snapshot = null;
            try {
                // An existing entry ends the method without filling the memory cache.
                snapshot = mDiskLruCache.get(urlString);
                if (snapshot == null) {
                    LruDiskCache.Editor editor = mDiskLruCache.edit(urlString);
                    if (editor != null) {
                        outputStream = editor.newOutputStream(DISK_CACHE_INDEX);
                        long expiryTimestamp = -1;
                        BufferedInputStream bis = null;
                        try {
                            URL url = new URL(urlString);
                            URLConnection urlConnection = url.openConnection();
                            urlConnection.setConnectTimeout(connectTimeout);
                            urlConnection.setReadTimeout(readTimeout);
                            bis = new BufferedInputStream(urlConnection.getInputStream());

                            // Same expiry rule: a missing or past expiration becomes now plus
                            // seven days.
                            expiryTimestamp = urlConnection.getExpiration();
                            if (expiryTimestamp < System.currentTimeMillis()) {
                                expiryTimestamp = System.currentTimeMillis() + expiry;
                            }
                            byte[] buffer = new byte[1024 * 4];
                            BufferedOutputStream out = new BufferedOutputStream(outputStream);
                            int len;
                            while ((len = bis.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                            out.flush();
                        } catch (Throwable e) {
                            expiryTimestamp = -1;
                            e.printStackTrace();
                        } finally {
                            IOUtils.closeQuietly(bis);
                        }
                        // Failures are silent apart from the printed stack trace; the caller
                        // cannot tell them apart from success.
                        if (expiryTimestamp < 0) {
                            editor.abort();
                        } else {
                            editor.setEntryExpiryTimestamp(expiryTimestamp);
                            editor.commit();
                            // Decoding back from disk at screen size takes mDiskCacheLock, and an
                            // undecodable entry is removed there.
                            Bitmap bitmap = getDiskImageBitmap(urlString);
                            if (bitmap != null) {
                                BitmapMemoCache.getInstance().setBitmap(urlString, bitmap);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // Errors from get, edit or commit are only printed, and the memory cache is left
                // untouched.
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(outputStream);
                IOUtils.closeQuietly(snapshot);
            }
        }
    }

    /**
     * Returns the cached image if it decodes; otherwise it downloads and decodes again, giving
     * null if the cache can't open, the download fails or the data won't decode.
     */
    public Drawable downloadDiskDrawableSync(String urlString) {

        if (mDiskLruCache == null) {
            initDiskCache();
        }
        Drawable drawable = null;
        if (mDiskLruCache != null) {
            // A failed decode here removes the entry, so the get below returns null and the image
            // is fetched again.
            drawable = getDiskImageDrawable(urlString);
            if (drawable == null) {
                OutputStream outputStream = null;
                LruDiskCache.Snapshot snapshot = null;
                try {
                    snapshot = mDiskLruCache.get(urlString);
                    if (snapshot == null) {
                        LruDiskCache.Editor editor = mDiskLruCache.edit(urlString);
                        if (editor != null) {
                            outputStream = editor.newOutputStream(DISK_CACHE_INDEX);
                            long expiryTimestamp = -1;
                            BufferedInputStream bis = null;
                            try {
                                URL url = new URL(urlString);
                                URLConnection urlConnection = url.openConnection();
                                urlConnection.setConnectTimeout(connectTimeout);
                                urlConnection.setReadTimeout(readTimeout);
                                bis = new BufferedInputStream(urlConnection.getInputStream());

                                expiryTimestamp = urlConnection.getExpiration();
                                if (expiryTimestamp < System.currentTimeMillis()) {
                                    expiryTimestamp = System.currentTimeMillis() + expiry;
                                }
                                byte[] buffer = new byte[1024 * 4];
                                BufferedOutputStream out = new BufferedOutputStream(outputStream);
                                int len;
                                while ((len = bis.read(buffer)) != -1) {
                                    out.write(buffer, 0, len);
                                }
                                out.flush();
                            } catch (Throwable e) {
                                expiryTimestamp = -1;
                                e.printStackTrace();
                            } finally {
                                IOUtils.closeQuietly(bis);
                            }
                            if (expiryTimestamp < 0) {
                                editor.abort();
                            } else {
                                editor.setEntryExpiryTimestamp(expiryTimestamp);
                                editor.commit();
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(outputStream);
                    IOUtils.closeQuietly(snapshot);
                }
                // Decodes the newly committed entry, or returns null again if the download was
                // aborted.
                drawable = getDiskImageDrawable(urlString);
            }
        }
        return drawable;
    }

    /**
     * Uses the screen's pixel width and height as the target size for sampling.
     */
    public Bitmap getDiskImageBitmap(String urlString) {
        int winthpex = PhoneApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        int heightpex = PhoneApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
        BitmapSize bitmapsize = new BitmapSize(winthpex, heightpex);
        return getDiskImageBitmap(urlString, bitmapsize);
    }

    /**
     * Holds mDiskCacheLock across the whole lookup and decode, so clearDiskCache or close cannot
     * run in the middle.
     */
    public Bitmap getDiskImageBitmap(String urlString, BitmapSize bitmapsize) {
        synchronized (mDiskCacheLock) {
            Bitmap bitmap = null;
            try {
                if (mDiskLruCache == null) {
                    initDiskCache();
                }
                if (mDiskLruCache != null) {
                    LruDiskCache.Snapshot snapshot = null;
                    try {
                        // Only the path is taken from the cache file; the data is read through the
                        // snapshot's file descriptor.
                        File file = mDiskLruCache.getCacheFile(urlString, DISK_CACHE_INDEX);
                        snapshot = mDiskLruCache.get(urlString);
                        if (file != null && snapshot != null) {
                            // RGB_565 uses 2 bytes per pixel; the decoder is given the file path,
                            // a descriptor for the same data, and the target size.
                            bitmap = BitmapDecoder.decodeSampledBitmapFromDescriptor(file.getPath(), snapshot.getInputStream(DISK_CACHE_INDEX).getFD(), bitmapsize, Bitmap.Config.RGB_565);
                        }
                        // Reached when there is no entry, no file or a null decode result; the key
                        // is then dropped so the next download fetches it again.
                        if (bitmap == null) {
                            mDiskLruCache.remove(urlString);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Always closes the snapshot, releasing its stream whether or not decoding
                        // worked.
                        IOUtils.closeQuietly(snapshot);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }

    /**
     * Decodes at full size without sampling; like the Bitmap reader, it removes the key when
     * nothing can be decoded.
     */
    public Drawable getDiskImageDrawable(String urlString) {
        synchronized (mDiskCacheLock) {
            Drawable drawable = null;
            try {
                if (mDiskLruCache == null) {
                    initDiskCache();
                }
                if (mDiskLruCache != null) {
                    LruDiskCache.Snapshot snapshot = null;
                    try {
                        snapshot = mDiskLruCache.get(urlString);
                        if (snapshot != null) {
                            // A null result, with no exception, leads to the removal just below.
                            drawable = Drawable.createFromStream(snapshot.getInputStream(DISK_CACHE_INDEX), null);
                        }
                        if (drawable == null) {
                            mDiskLruCache.remove(urlString);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        IOUtils.closeQuietly(snapshot);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }
    }

    /**
     * Reads the entry as an animated GIF through its file descriptor, under the same lock as the
     * other readers.
     */
    public GifDrawable getDiskImageGifDrawable(String urlString) {
        synchronized (mDiskCacheLock) {
            GifDrawable drawable = null;
            try {
                if (mDiskLruCache == null) {
                    initDiskCache();
                }
                if (mDiskLruCache != null) {
                    LruDiskCache.Snapshot snapshot = null;
                    try {
                        snapshot = mDiskLruCache.get(urlString);
                        if (snapshot != null) {
                            // If the constructor throws, control jumps to the catch before the
                            // removal below, so the entry stays in the cache.
                            drawable = new GifDrawable(snapshot.getInputStream(DISK_CACHE_INDEX).getFD());
                        }
                        if (drawable == null) {
                            mDiskLruCache.remove(urlString);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        IOUtils.closeQuietly(snapshot);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }
    }

    /**
     * Does not open the cache itself, so it returns null until another call has opened it.
     */
    public File getBitmapFileFromDiskCache(String key) {
        File imageFile = null;
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                imageFile = mDiskLruCache.getCacheFile(key, DISK_CACHE_INDEX);
            }
        }
        return imageFile;
    }

    /**
     * Clears inside the lock and then reopens outside it; initDiskCache takes the lock itself.
     */
    public void clearDiskCache() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                try {
                    mDiskLruCache.delete();
                    mDiskLruCache.close();
                } catch (Throwable e) {
                    // Errors are only logged; the field is still set to null so the reopen below
                    // starts a new cache.
                    LogUtils.e(e.getMessage(), e);
                }
                mDiskLruCache = null;
            }
        }
        // Reopening here means later calls find a cache ready without waiting for a lazy init.
        initDiskCache();
    }

    /**
     * Removes one key; downloadDiskBitmap uses this to drop the biaoqin variant once the original
     * is stored.
     */
    public void clearDiskCache(String key) {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                try {
                    mDiskLruCache.remove(key);
                } catch (Throwable e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Does nothing while the cache is unopened; any error is logged, not thrown.
     */
    public void flush() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    mDiskLruCache.flush();
                } catch (Throwable e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * After this, any method that lazily inits reopens the cache; getBitmapFileFromDiskCache,
     * flush and clearDiskCache(key) will not.
     */
    public void close() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    if (!mDiskLruCache.isClosed()) {
                        mDiskLruCache.close();
                    }
                } catch (Throwable e) {
                    LogUtils.e(e.getMessage(), e);
                }
                mDiskLruCache = null;
            }
        }
    }

}
