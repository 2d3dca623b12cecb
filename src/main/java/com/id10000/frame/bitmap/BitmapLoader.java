/*
 * Shows images in ImageViews by trying a memory cache, then a disk cache, then a download, and
 * applies every result on the main thread. Display methods check memory first and show an optional
 * placeholder. On a miss they either register the view in the shared loadlist map or queue one of
 * the two inner Runnables on a five-thread pool. Each URL in loadlist maps to one BitmapInfo that
 * gathers all the views waiting for that URL. Workers post numbered messages to ImageHandler,
 * which, under the loadlist lock, applies progress, success, failure or cached results to views
 * whose tag still contains the URL. downloadBitmap does nothing unless an entry for the URL is
 * already in loadlist, so callers must put the entry first.
 */
package com.id10000.frame.bitmap;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.id10000.frame.bitmap.diskcache.BitmapDiskCache;
import com.id10000.frame.bitmap.entity.BitmapCallBack;
import com.id10000.frame.bitmap.entity.BitmapInfo;
import com.id10000.frame.bitmap.memcache.BitmapMemoCache;
import com.id10000.frame.common.MD5;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.xutils.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;

public class BitmapLoader {

    /**
     * Shared loader set by getInstance; the workers and display paths reach ImageHandler through
     * it instead of through the outer instance.
     */
    public static BitmapLoader instance;

    /**
     * Creates the loader on the first call, while the field is still null, and returns that same
     * object on every later call.
     */
    public static BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    /**
     * Pending requests keyed by the plain URL, never the sized memory key; each BitmapInfo holds
     * the waiting views, the size, the fail resource, the gif flag and the callback. Single calls
     * are synchronized by the wrapper, but each check-then-put sequence also locks on this map, so
     * a second request for the same URL joins the existing entry instead of starting a new load. A
     * key's presence also lets downloadLocalBitmap keep copying; removing the key stops it.
     */
    public Map<String, BitmapInfo> loadlist = Collections.synchronizedMap(new LinkedHashMap<String, BitmapInfo>());
    /** 连接等待超时时间 */
    private int connectTimeout = 10000;
    /** 读取数据等待超时时间 */
    private int readTimeout = 10000;

    /**
     * Bound to the main looper, so view updates happen on the UI thread whichever thread posted
     * the message. msg.obj is always a String: for code 1 it is "uri,total,done", for the other
     * codes it is the URL key.
     */
    public Handler ImageHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            String strParam = "";
            String uri = "";
            try {
                // Workers add views to info.imageviews under this same lock, and the handlers
                // below iterate over those lists and remove from them, so the lock keeps the two
                // sides from overlapping.
                synchronized (loadlist) {
                switch (msg.what) {
                    // Posted for each chunk written by downloadLocalBitmap's copy loop.
                    case 1:// progress
                        strParam = (String) msg.obj;
                        doProgress(strParam);
                        break;
                    // Posted after the downloaded file is flushed; doSuccess decodes from disk and
                    // removes the entry.
                    case 2:// success
                        uri = (String) msg.obj;
                        doSuccess(uri);
                        break;
                    case 3:// fail
                        uri = (String) msg.obj;
                        doFail(uri);
                        break;
                    // Code 4 comes from a worker that created a new entry after the image reached
                    // memory; doMemoSuccess applies it and removes the entry.
                    case 4:// 内存图片成功
                        strParam = (String) msg.obj;
                        doMemoSuccess(strParam);
                        break;
                    // Code 5 comes from a view joining an existing entry; doMemoSuccess2 fills
                    // what is already in memory but leaves the entry for the load still in
                    // progress.
                    case 5:// 内存图片成功
                        strParam = (String) msg.obj;
                        doMemoSuccess2(strParam);
                        break;
                }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // For codes 2 to 4 the entry is dropped after an exception, so the next request
                // for that URL starts fresh instead of joining a broken entry. The range skips
                // code 1, whose obj is the comma-joined progress string rather than a key, and
                // code 5, which never removes the entry.
                if (msg.what >= 2 && msg.what <= 4) {
                    loadlist.remove((String) msg.obj);
                }
            }
        }
    };

    /**
     * Runs HttpRunnable and HttpRunnable2, plus the download task that downloadBitmap submits when
     * called on the main thread; when the field is null, the display methods queue nothing.
     */
    public Executor executor = Executors.newFixedThreadPool(5);

    /**
     * Lookup order is full image in memory, small image in memory, full image on disk, small image
     * on disk; it returns null if all four miss. It does not copy disk hits into memory and starts
     * no download of its own.
     */
    public Bitmap getCacheBitmapSync(String httpUri, String smallUri) {
        Bitmap bitmap = BitmapMemoCache.getInstance().getBitmap(httpUri);
        if (bitmap == null) {// 尝试获得小图
            bitmap = BitmapMemoCache.getInstance().getBitmap(smallUri);
        }
        if (bitmap == null) {// 尝试获得原图
            bitmap = BitmapDiskCache.getInstance().getDiskImageBitmap(httpUri);
        }
        if (bitmap == null) {// 尝试获得小图
            bitmap = BitmapDiskCache.getInstance().getDiskImageBitmap(smallUri);
        }
        return bitmap;
    }

    /**
     * On a memory miss, a disk hit is promoted into memory under httpUri; only when both caches
     * miss is the blocking disk-cache download called. It returns nothing, so callers read the
     * caches afterwards.
     */
    public void loadBitmapSync(String httpUri) {
        Bitmap bitmap = BitmapMemoCache.getInstance().getBitmap(httpUri);
        if (bitmap == null) {
            bitmap = BitmapDiskCache.getInstance().getDiskImageBitmap(httpUri);

            if (bitmap != null) {
                BitmapMemoCache.getInstance().setBitmap(httpUri, bitmap);
            } else {
                BitmapDiskCache.getInstance().downloadDiskBitmapSync(httpUri);
            }
        }
    }

    /**
     * The memory key includes the requested size, but loadlist is keyed by the bare url, and gifs
     * are cached per list position under url + position.
     */
    public void displayLocalBitmap(ImageView imageview, int position, String url, int memow, int memoh,
            int loadId, int failId, boolean showgif) {
        if (imageview == null) {
            return;
        }
        // A null or empty url returns here and leaves the view as it was.
        if (StringUtils.isNotEmpty(url)) {
            if (url.endsWith(".gif") && showgif) {
                GifDrawable gifDrawable = BitmapMemoCache.getInstance()
                        .getGifDrawable(url + position);
                if (gifDrawable != null) {
                    imageview.setImageDrawable(gifDrawable);
                    return;
                }
            }
            String uri = url;
            // Either dimension being nonzero adds the suffix: "a.jpg" with 100 and 0 gives
            // "a.jpg_100x0", while 0 and 0 keeps "a.jpg". doMemoSuccess rebuilds the same key from
            // info.width and info.height.
            if (memow != 0 || memoh != 0) {
                uri = url + "_" + memow + "x" + memoh;
            }
            Bitmap b = BitmapMemoCache.getInstance().getBitmap(uri);
            if (b != null) {
                imageview.setImageBitmap(b);
            } else {
                // A loadId of zero or less keeps whatever image the view already shows.
                if (loadId > 0) {
                    imageview.setImageResource(loadId);
                }
                synchronized (loadlist) {
                // The URL is already loading: the view joins only if no waiting view already
                // carries the same url + position tag. Code 5 then fills any joined view whose
                // image is already in memory. The method returns without starting a second load.
                if (loadlist.containsKey(url)) {
                    BitmapInfo info = loadlist.get(url);
                    boolean has = false;
                    for (ImageView im : info.imageviews) {
                        if (im.getTag() != null && (url + position).equals(im.getTag())) {
                            has = true;
                            break;
                        }
                    }
                    if (!has) {
                        // setTag replaces any earlier tag, so a view reused for another URL stops
                        // matching results for this one.
                        imageview.setTag(url + position);
                        info.imageviews.add(imageview);
                        Message msg = BitmapLoader.getInstance().ImageHandler
                                .obtainMessage(5, url);
                        msg.sendToTarget();
                    }
                    return;
                }
                BitmapInfo info = new BitmapInfo();
                imageview.setTag(url + position);
                info.imageviews.add(imageview);
                info.width = memow;
                info.height = memoh;
                info.failId = failId;
                info.showgif = showgif;
                loadlist.put(url, info);
                }
                // Runs after the lock is released; gifs go through loadGif with the position
                // because gif drawables are cached per position.
                if (url.endsWith(".gif") && showgif) {
                    BitmapMemoCache.getInstance().loadGif(url, position);
                } else {
                    BitmapMemoCache.getInstance().loadImage(url);
                }
            }
        }
    }

    /**
     * Checks memory for the full image, then the small one, and tells the callback which URL hit.
     * When both miss, it shows the placeholder and an HttpRunnable looks for the full image on
     * disk, then the small one, and downloads only the full one.
     */
    public void displayHttpBitmap(ImageView imageview, int position, String httpUri,
            String smallUri, int loadId, int failId, boolean memo, BitmapCallBack callback) {
        Bitmap b = BitmapMemoCache.getInstance().getBitmap(httpUri);
        if (b != null) {
            imageview.setImageBitmap(b);
            if (callback != null) {
                callback.onSuccess(httpUri);
            }
        } else {
            b = BitmapMemoCache.getInstance().getBitmap(smallUri);
            if (b != null) {
                imageview.setImageBitmap(b);
                if (callback != null) {
                    callback.onSuccess(smallUri);
                }
            } else {
                if (loadId > 0) {
                    imageview.setImageResource(loadId);
                }
                HttpRunnable mHttpRunnable = new HttpRunnable(imageview, position, httpUri,
                        smallUri, failId, memo, callback);

                if (executor != null) {
                    executor.execute(mHttpRunnable);
                }
            }
        }
    }

    /**
     * Single-URL form: a memory miss queues HttpRunnable2 with downloadgif true and no fallback,
     * so a disk miss always leads to a download of url. The memory lookup uses the bare url key
     * even for gifs.
     */
    public void displayHttpBitmap(ImageView imageview, int position, String url, int loadId, int failId,
            boolean memocache,
            boolean showgif, BitmapCallBack callback) {
        if (imageview == null) {
            return;
        }
        if (StringUtils.isNotEmpty(url)) {
            Bitmap b = BitmapMemoCache.getInstance().getBitmap(url);
            if (b != null) {
                imageview.setImageBitmap(b);
                if (callback != null) {
                    callback.onSuccess(url);
                }
            } else {
                if (loadId > 0) {
                    imageview.setImageResource(loadId);
                }
                HttpRunnable2 mHttpRunnable = new HttpRunnable2(imageview, position, url, failId,
                        memocache, showgif, true, callback, null);
                if (executor != null) {
                    executor.execute(mHttpRunnable);
                }
            }
        }
    }

    public void displayGifDrawable(ImageView imageview, int position, String url, String httpUri,
            String smallUri, int loadId, int failId, boolean memocache, boolean showgif, boolean downloadgif,
            BitmapCallBack callback1, BitmapCallBack callback2) {
        if (imageview == null) {
            return;
        }
        if (StringUtils.isNotEmpty(url)) {
            GifDrawable gifDrawable = null;
            if (gifDrawable == null) {
                gifDrawable = BitmapMemoCache.getInstance().getGifDrawable(url + position);
            }
            if (gifDrawable != null) {
                imageview.setImageDrawable(gifDrawable);
                if (callback1 != null) {
                    callback1.onSuccess(url);
                }
            } else {
                Bitmap b = BitmapMemoCache.getInstance().getBitmap(httpUri);
                if (b == null) {
                    b = BitmapMemoCache.getInstance().getBitmap(smallUri);
                }
                // The still fallback swaps the last ".gif" for ".png": "x/a.gif" becomes
                // "x/a.png", which is then looked up in memory.
                if (b == null && url.endsWith(".gif")) {
                    String jpg = url.substring(0, url.lastIndexOf(".gif")) + ".png";
                    b = BitmapMemoCache.getInstance().getBitmap(jpg);
                }

                // This still image is only a preview; the worker below still runs and may replace
                // it with the gif.
                if (b != null) {
                    imageview.setImageBitmap(b);
                } else {
                    if (loadId > 0) {
                        imageview.setImageResource(loadId);
                    }
                }
                // HttpRunnable2 runs this still-image loader inline only when the gif is not on
                // disk, showgif is true and downloadgif is false; otherwise it is never run.
                HttpRunnable mHttpRunnableJT = new HttpRunnable(imageview, position, httpUri,
                        smallUri, failId, memocache, callback2);
                HttpRunnable2 mHttpRunnable = new HttpRunnable2(imageview, position, url, failId,
                        memocache, showgif, downloadgif, callback1, mHttpRunnableJT);
                if (executor != null) {
                    executor.execute(mHttpRunnable);
                }
            }
        }
    }

    /**
     * Needs an http URL that already has a loadlist entry; otherwise it does nothing. On the main
     * thread the download moves to the pool, while on any other thread it blocks the caller, so a
     * worker that calls this stays busy until the download ends. originalSD chooses this class's
     * own copy loop over the disk cache's download.
     */
    public void downloadBitmap(final String uri) {

        if (StringUtils.isNotEmpty(uri) && uri.startsWith("http")) {
            if (loadlist.containsKey(uri)) {
                if (Looper.myLooper() == Looper.getMainLooper()) {// 主线程用EXECUTOR并放到线程
                    if (executor != null) {
                        executor.execute(new Runnable() {
                            public void run() {
                                // The entry is read again inside the task, so a request removed
                                // while queued downloads nothing.
                                BitmapInfo info = loadlist.get(uri);
                                if (info != null) {
                                    try {
                                        if (info.originalSD) {
                                            downloadLocalBitmap(uri);
                                        } else {
                                            BitmapDiskCache.getInstance().downloadDiskBitmap(
                                                    uri);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                } else {// 其他线程阻塞等待
                    BitmapInfo info = loadlist.get(uri);
                    if (info != null) {
                        try {
                            if (info.originalSD) {
                                downloadLocalBitmap(uri);
                            } else {
                                BitmapDiskCache.getInstance().downloadDiskBitmap(uri);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    /**
     * Copies the URL to getImagePath(uri) and reports through ImageHandler. A non-empty file
     * already there returns at once and posts no message, so the entry waits for another result.
     */
    private void downloadLocalBitmap(String uri) {
        try {
            File file = new File(getImagePath(uri));
            if (file != null && file.exists() && file.length() > 0) {
                return;
            }
            BufferedInputStream bis = null;
            BufferedOutputStream out = null;
            long currCount = 0;
            try {
                URL aurl = new URL(uri);
                URLConnection urlConnection = aurl.openConnection();
                urlConnection.setConnectTimeout(connectTimeout);
                urlConnection.setReadTimeout(readTimeout);

                bis = new BufferedInputStream(urlConnection.getInputStream());
                // URLConnection reports -1 when the server sends no length, so the progress total
                // can be -1.
                long fileLen = urlConnection.getContentLength();
                byte[] buffer = new byte[4096];
                out = new BufferedOutputStream(new FileOutputStream(file));
                int len = -1;
                // Before each 4096-byte write, the entry is checked; if it has been removed, the
                // partial file is deleted and the loop stops.
                while ((len = bis.read(buffer)) != -1) {
                    if (loadlist.containsKey(uri)) {
                        out.write(buffer, 0, len);
                        currCount += len;
                        ImageHandler.obtainMessage(1, uri + "," + fileLen + "," + currCount)
                                .sendToTarget();
                    } else {
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        break;
                    }
                }
                // Leaving the loop by cancel also reaches this flush and the code 2 message; with
                // the entry gone, doSuccess only calls remove.
                out.flush();
                ImageHandler.obtainMessage(2, uri).sendToTarget();
            } catch (Throwable e) {
                e.printStackTrace();
                if (file != null && file.exists()) {
                    file.delete();
                }

                ImageHandler.obtainMessage(3, uri).sendToTarget();
            } finally {
                // Both streams close whether the copy finished, was cancelled or failed.
                IOUtils.closeQuietly(bis);
                IOUtils.closeQuietly(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits "uri,total,done" into three fields and calls onProgress with the done count before
     * the total; an entry with no callback ignores progress.
     */
    private void doProgress(String strParam) {
        String[] strs = strParam.split(",");
        String uri = strs[0];
        int fileLen = Integer.parseInt(strs[1]);
        int currCount = Integer.parseInt(strs[2]);
        BitmapInfo info = loadlist.get(uri);
        if (info != null && info.callback != null) {
            info.callback.onProgress(uri, currCount, fileLen);
        }
    }

    /**
     * Handles code 2 after a download. Gifs are read from the disk cache, or else decoded from the
     * file at getImagePath. Other images are decoded from disk and, if memocache is set, stored in
     * memory under the URL. Each waiting view is updated only if its tag still contains the URL,
     * and every view is removed from the list whether or not it matched.
     */
    private void doSuccess(String uri) {
        BitmapInfo info = loadlist.get(uri);
        if (info != null) {
            if (uri.endsWith(".gif") && info.showgif) {
                GifDrawable gifDrawable = BitmapDiskCache.getInstance().getDiskImageGifDrawable(uri);
                if (gifDrawable == null) {
                    File gifF = new File(getImagePath(uri));
                    if (gifF.exists() && gifF.length() > 0) {
                        try {
                            gifDrawable = new GifDrawable(gifF);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (gifDrawable != null) {
                    if (info.imageviews != null && info.imageviews.size() > 0) {
                        for (Iterator iterator = info.imageviews.iterator(); iterator.hasNext();) {
                            ImageView im = (ImageView) iterator.next();
                            if (im != null) {
                                if (im.getTag() != null
                                        && ((String) im
                                        .getTag()).indexOf(uri) != -1) {
                                    // Clearing the resource first drops the placeholder before the
                                    // gif drawable is set.
                                    im.setImageResource(0);
                                    im.setImageDrawable(gifDrawable);
                                }
                            }
                            iterator.remove();
                        }
                    }
                }
            } else {
                Bitmap bitmap = BitmapDiskCache.getInstance().getDiskImageBitmap(uri);
                // A failed decode leaves the views untouched, but the callback still receives
                // onSuccess and the entry is removed.
                if (bitmap != null) {
                    if (info.memocache) {
                        BitmapMemoCache.getInstance().setBitmap(uri, bitmap);
                    }
                    if (info.imageviews != null && info.imageviews.size() > 0) {
                        for (Iterator iterator = info.imageviews.iterator(); iterator.hasNext();) {
                            ImageView im = (ImageView) iterator.next();
                            if (im != null) {
                                if (im.getTag() != null
                                        && ((String) im
                                        .getTag()).indexOf(uri) != -1) {
                                    im.setImageBitmap(bitmap);
                                }
                            }
                            iterator.remove();
                        }
                    }
                }
            }
            if (info.callback != null) {
                info.callback.onSuccess(uri);
            }
        }

        // The entry is removed in every case, even when it was already missing, so the next
        // request for this URL starts a new load.
        loadlist.remove(uri);
    }

    /**
     * Views get the fail image only when failId is positive; with no fail image the views are left
     * as they were, and onFail and the removal still happen.
     */
    private void doFail(String uri) {
        BitmapInfo info = loadlist.get(uri);
        if (info != null) {
            if (info.failId > 0) {
                if (info.imageviews != null && info.imageviews.size() > 0) {
                    for (Iterator iterator = info.imageviews.iterator(); iterator.hasNext();) {
                        ImageView im = (ImageView) iterator.next();
                        if (im != null) {
                            if (im.getTag() != null
                                    && ((String) im
                                    .getTag()).indexOf(uri) != -1) {
                                im.setImageResource(info.failId);
                            }
                        }
                        iterator.remove();
                    }
                }
            }
            if (info.callback != null) {
                info.callback.onFail(uri);
            }
        }
        loadlist.remove(uri);
    }

    /**
     * Handles code 4, when the image is already in memory. Gifs are looked up by each view's own
     * tag, which is url + position and matches how HttpRunnable2 stores them. Stills use the sized
     * key rebuilt from info.width and info.height. A view whose image is missing gets the fail
     * image if one was given.
     */
    private void doMemoSuccess(String uri) {
        BitmapInfo info = loadlist.get(uri);
        if (info != null) {
            if (info.imageviews != null && info.imageviews.size() > 0) {
                for (Iterator iterator = info.imageviews.iterator(); iterator.hasNext();) {
                    ImageView im = (ImageView) iterator.next();
                    if (im != null) {
                        if (im.getTag() != null && ((String) im.getTag()).indexOf(uri) != -1) {
                            if (uri.endsWith(".gif") && info.showgif) {
                                GifDrawable gifDrawable = BitmapMemoCache.getInstance()
                                        .getGifDrawable((String) im.getTag());
                                if (gifDrawable != null) {
                                    im.setImageResource(0);
                                    im.setImageDrawable(gifDrawable);
                                } else {
                                    if (info.failId > 0) {
                                        im.setImageResource(info.failId);
                                    }
                                }
                            } else {
                                String uri2 = uri;
                                if (info.width != 0 || info.height != 0) {
                                    uri2 = uri + "_" + info.width + "x" + info.height;
                                }

                                final Bitmap b = BitmapMemoCache.getInstance().getBitmap(uri2);
                                if (b != null) {
                                    im.setImageBitmap(b);
                                } else {
                                    if (info.failId > 0) {
                                        im.setImageResource(info.failId);
                                    }
                                }
                            }
                        }
                    }
                    // Every view leaves the list, matched or not, and the entry is removed below,
                    // so each view is served once.
                    iterator.remove();
                }
            }

            if (info.callback != null) {
                info.callback.onSuccess(uri);
            }
        }
        loadlist.remove(uri);
    }

    /**
     * Handles code 5, when a view joins an entry that is still loading. It works like
     * doMemoSuccess but shows no fail image, keeps every view in the list and keeps the entry, so
     * the load still in progress can finish and reach these views through codes 2 to 4.
     */
    private void doMemoSuccess2(String uri) {
        BitmapInfo info = loadlist.get(uri);
        if (info != null) {
            if (info.imageviews != null && info.imageviews.size() > 0) {
                for (Iterator iterator = info.imageviews.iterator(); iterator.hasNext();) {
                    ImageView im = (ImageView) iterator.next();
                    if (im != null) {
                        if (im.getTag() != null && ((String) im.getTag()).indexOf(uri) != -1) {
                            if (uri.endsWith(".gif") && info.showgif) {
                                GifDrawable gifDrawable = BitmapMemoCache.getInstance()
                                        .getGifDrawable((String) im.getTag());
                                if (gifDrawable != null) {
                                    im.setImageResource(0);
                                    im.setImageDrawable(gifDrawable);
                                }
                            } else {
                                String uri2 = uri;
                                if (info.width != 0 || info.height != 0) {
                                    uri2 = uri + "_" + info.width + "x" + info.height;
                                }

                                final Bitmap b = BitmapMemoCache.getInstance().getBitmap(uri2);
                                if (b != null) {
                                    im.setImageBitmap(b);
                                }
                            }
                        }
                    }
                }
            }

            if (info.callback != null) {
                info.callback.onSuccess(uri);
            }
        }
    }

    /**
     * Only http URLs are mapped; any other string is returned unchanged, which lets local paths
     * pass through. The folder is ID/<uid>/gif under external storage when the URL ends in "gif"
     * and ID/<uid>/image otherwise, and it is created if missing. The file name is the first 10
     * characters of the URL's MD5 plus everything from the last '.', for example ".jpg". The URL
     * must contain a '.', because otherwise substring(-1) throws.
     */
    public String getImagePath(String uri) {
        if (StringUtils.isNotEmpty(uri) && uri.startsWith("http")) {
            String mSavePath = "";
            if (uri.endsWith("gif")) {
                mSavePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "ID"
                        + File.separator + StringUtils.getUid() + File.separator + "gif";
            } else {
                mSavePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "ID"
                        + File.separator + StringUtils.getUid() + File.separator + "image";
            }
            final File dir = new File(mSavePath);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            uri = mSavePath + File.separator + MD5.GetMD5Code(uri).substring(0, 10)
                    + uri.substring(uri.lastIndexOf("."));
        }
        return uri;
    }

    /**
     * Worker for one URL that may be a gif. On a disk hit it stores the result in memory and
     * registers the view, creating an entry and posting code 4, or joining an entry and posting
     * code 5. On a disk miss it either runs the still-image fallback inline or registers the view
     * and downloads on this same worker thread.
     */
    class HttpRunnable2 implements Runnable {
        private ImageView imageview;
        private int position;
        private String url;
        private int failId;
        private BitmapCallBack callback;
        private HttpRunnable mHttpRunnableJT;
        private boolean memocache;
        private boolean showgif;
        private boolean downloadgif;

        public HttpRunnable2(final ImageView imageview, int position, String url, int failId,
                boolean memocache,
                boolean showgif, boolean downloadgif, BitmapCallBack callback,
                HttpRunnable mHttpRunnableJT) {
            this.imageview = imageview;
            this.position = position;
            this.url = url;
            this.failId = failId;
            this.memocache = memocache;
            this.showgif = showgif;
            this.downloadgif = downloadgif;
            this.callback = callback;
            this.mHttpRunnableJT = mHttpRunnableJT;
        }

        public void run() {
            try {
                GifDrawable gifDrawable = null;
                Bitmap bitmap = null;
                // The gif path is used only when showgif is true; otherwise a ".gif" URL is
                // decoded as a plain bitmap.
                if (url.endsWith(".gif") && showgif) {
                    gifDrawable = BitmapDiskCache.getInstance().getDiskImageGifDrawable(url);
                    if (gifDrawable == null) {
                        File gifF = new File(getImagePath(url));
                        if (gifF.exists() && gifF.length() > 0) {
                            try {
                                gifDrawable = new GifDrawable(gifF);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } else {
                    bitmap = BitmapDiskCache.getInstance().getDiskImageBitmap(url);
                }

                if (gifDrawable != null || bitmap != null) {
                    if (url.endsWith(".gif") && showgif) {
                        // The gif is stored under url + position, which is the key that
                        // doMemoSuccess reads back through each view's tag.
                        BitmapMemoCache.getInstance().setGifDrawable(url + position, gifDrawable);
                    } else {
                        BitmapMemoCache.getInstance().setBitmap(url, bitmap);
                    }

                    // The check and the put must happen under one lock, or two workers could both
                    // create an entry for the same URL.
                    synchronized (loadlist) {
                    if (loadlist.containsKey(url)) {
                        BitmapInfo info = loadlist.get(url);
                        boolean has = false;
                        for (ImageView im : info.imageviews) {
                            if (im.getTag() != null && (url + position).equals(im.getTag())) {
                                has = true;
                                break;
                            }
                        }
                        if (!has) {
                            imageview.setTag(url + position);
                            info.imageviews.add(imageview);
                            Message msg = BitmapLoader.getInstance().ImageHandler
                                    .obtainMessage(5, url);
                            msg.sendToTarget();
                        }
                        // Returning inside the synchronized block releases the lock; the joining
                        // view is served by the code 5 message.
                        return;
                    }

                    BitmapInfo info = new BitmapInfo();
                    imageview.setTag(url + position);
                    info.imageviews.add(imageview);
                    // originalSD false sends downloadBitmap through BitmapDiskCache instead of
                    // downloadLocalBitmap.
                    info.originalSD = false;
                    info.original = true;
                    info.memocache = memocache;
                    info.showgif = showgif;
                    info.failId = failId;
                    info.callback = callback;
                    loadlist.put(url, info);
                    Message msg = BitmapLoader.getInstance().ImageHandler.obtainMessage(4, url);
                    msg.sendToTarget();
                    }

                } else {
                    // With gif downloading turned off, a missing gif falls back to the still-image
                    // loader, run inline on this thread and not queued again.
                    if (url.endsWith(".gif") && showgif && !downloadgif && mHttpRunnableJT != null) {
                        mHttpRunnableJT.run();
                    } else {
                        synchronized (loadlist) {
                        if (loadlist.containsKey(url)) {
                            BitmapInfo info = loadlist.get(url);
                            boolean has = false;
                            for (ImageView im : info.imageviews) {
                                if (im.getTag() != null
                                        && (url + position).equals(im.getTag())) {
                                    has = true;
                                    break;
                                }
                            }
                            if (!has) {
                                imageview.setTag(url + position);
                                info.imageviews.add(imageview);
                                Message msg = BitmapLoader.getInstance().ImageHandler
                                        .obtainMessage(5, url);
                                msg.sendToTarget();
                            }
                            return;
                        }

                        // The entry must be in loadlist before downloadBitmap runs, because that
                        // method ignores URLs with no entry; since this is a worker thread, the
                        // download blocks here.
                        BitmapInfo info = new BitmapInfo();
                        imageview.setTag(url + position);
                        info.imageviews.add(imageview);
                        info.originalSD = false;
                        info.original = true;
                        info.memocache = memocache;
                        info.showgif = showgif;
                        info.failId = failId;
                        info.callback = callback;
                        loadlist.put(url, info);
                        }
                        // 去下载原图
                        downloadBitmap(url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Worker for the full image url1 with the small image url2 as a fallback. It tries url1 on
     * disk, then url2, and whichever hits is stored in memory and registered under its own URL.
     * When neither is on disk, the view is registered under url1 and only the full image is
     * downloaded. showgif is never set on these entries.
     */
    class HttpRunnable implements Runnable {
        private BitmapCallBack callback;
        private ImageView imageview;
        private int position;
        private String url1;
        private String url2;
        private int failId;
        private boolean memocache;

        public HttpRunnable(ImageView imageview, int position, String url1, String url2,
                int failId, boolean memocache, BitmapCallBack callback) {
            this.imageview = imageview;
            this.position = position;
            this.url1 = url1;
            this.url2 = url2;
            this.failId = failId;
            this.memocache = memocache;
            this.callback = callback;
        }

        public void run() {
            try {
                Bitmap bitmap = BitmapDiskCache.getInstance().getDiskImageBitmap(url1);
                if (bitmap != null) {
                    BitmapMemoCache.getInstance().setBitmap(url1, bitmap);
                    synchronized (loadlist) {
                    // This check-then-join repeats the pattern of HttpRunnable2: the tag is url1 +
                    // position, and a view with the same tag is not added twice.
                    if (loadlist.containsKey(url1)) {
                        BitmapInfo info = loadlist.get(url1);
                        boolean has = false;
                        for (ImageView im : info.imageviews) {
                            if (im.getTag() != null && (url1 + position).equals(im.getTag())) {
                                has = true;
                                break;
                            }
                        }
                        if (!has) {
                            imageview.setTag(url1 + position);
                            info.imageviews.add(imageview);
                            Message msg = BitmapLoader.getInstance().ImageHandler
                                    .obtainMessage(5, url1);
                            msg.sendToTarget();
                        }
                        return;
                    }

                    BitmapInfo info = new BitmapInfo();
                    imageview.setTag(url1 + position);
                    info.imageviews.add(imageview);
                    info.originalSD = false;
                    info.original = true;
                    info.memocache = memocache;
                    info.failId = failId;
                    info.callback = callback;
                    loadlist.put(url1, info);

                    // Code 4 makes doMemoSuccess apply the bitmap just put in memory under url1.
                    Message msg = BitmapLoader.getInstance().ImageHandler.obtainMessage(4, url1);
                    msg.sendToTarget();
                    }
                } else {
                    // The small image is registered under url2, so the result handlers match views
                    // whose tags contain url2.
                    bitmap = BitmapDiskCache.getInstance().getDiskImageBitmap(url2);
                    if (bitmap != null) {
                        BitmapMemoCache.getInstance().setBitmap(url2, bitmap);
                        synchronized (loadlist) {
                        if (loadlist.containsKey(url2)) {
                            BitmapInfo info = loadlist.get(url2);
                            boolean has = false;
                            for (ImageView im : info.imageviews) {
                                if (im.getTag() != null
                                        && (url2 + position).equals(im.getTag())) {
                                    has = true;
                                    break;
                                }
                            }
                            if (!has) {
                                imageview.setTag(url2 + position);
                                info.imageviews.add(imageview);
                                Message msg = BitmapLoader.getInstance().ImageHandler
                                        .obtainMessage(5, url2);
                                msg.sendToTarget();
                            }
                            return;
                        }

                        BitmapInfo info = new BitmapInfo();
                        imageview.setTag(url2 + position);
                        info.imageviews.add(imageview);
                        info.originalSD = false;
                        info.original = true;
                        info.memocache = memocache;
                        info.failId = failId;
                        info.callback = callback;
                        loadlist.put(url2, info);

                        Message msg = BitmapLoader.getInstance().ImageHandler.obtainMessage(4,
                                url2);
                        msg.sendToTarget();
                        }
                    } else {
                        // Both disk lookups missed, so the view is registered under url1 before
                        // downloadBitmap, which needs the entry to exist and blocks this worker
                        // while it downloads.
                        synchronized (loadlist) {
                        if (loadlist.containsKey(url1)) {
                            BitmapInfo info = loadlist.get(url1);
                            boolean has = false;
                            for (ImageView im : info.imageviews) {
                                if (im.getTag() != null
                                        && (url1 + position).equals(im.getTag())) {
                                    has = true;
                                    break;
                                }
                            }
                            if (!has) {
                                imageview.setTag(url1 + position);
                                info.imageviews.add(imageview);
                                Message msg = BitmapLoader.getInstance().ImageHandler
                                        .obtainMessage(5, url1);
                                msg.sendToTarget();
                            }
                            return;
                        }

                        BitmapInfo info = new BitmapInfo();
                        imageview.setTag(url1 + position);
                        info.imageviews.add(imageview);
                        info.originalSD = false;
                        info.original = true;
                        info.memocache = memocache;
                        info.failId = failId;
                        info.callback = callback;
                        loadlist.put(url1, info);
                        }
                        // 去下载原图
                        downloadBitmap(url1);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
