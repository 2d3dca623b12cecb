/*
 * Keeps a user's emoji sets (recent, classic, monkey, favorite) in the local FinalDb database,
 * caches each set in a static field, and keeps the monkey and favorite sets in step with the
 * server through XemojiHttp. initXemojiDb wipes and reseeds the rows for a uid when its stored
 * version is below XEMOJI_VERSION. The get*Set methods serve from the cache, fall back to a query,
 * and rebuild the default set row when none is found. The monkey and favorite getters also start
 * updateXemojiSetFromNet, which runs at most once per day and at most one request at a time, and
 * can swap the cached objects. Favorite adds and deletes go to the server first, then to the
 * database and cache, and then call notifyXemojiChanged so every registered DataSetObserver
 * re-reads the sets.
 */
package com.id10000.frame.xemoji.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.XemojiEntity;
import com.id10000.db.entity.XemojiSetEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.bitmap.BitmapLoader;
import com.id10000.frame.bitmap.entity.BitmapCallBack;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.http.MsgHttp;
import com.id10000.http.XemojiHttp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class XemojiUtils
{
    /**
     * Compared with the per-uid preference "<uid>xemojiVersion". Raising this number makes
     * initXemojiDb wipe and reseed each user's rows the next time it runs for that user.
     */
    public static final int XEMOJI_VERSION         = 8;//表情的版本号

    /**
     * These ids are only stored on the set rows. Every lookup in this class filters on the SET_*
     * names below instead.
     */
    public static final String ID_RECENT          = "0";//最近的id
    public static final String ID_CLASSIC         = "1";//经典的id
    public static final String ID_MONKEY          = "2";//猴子id
    public static final String ID_FAVORITE        = "3";//收藏的id

    /**
     * These names are written to the setname column and used in every WHERE clause here. If one is
     * changed, existing rows stop matching until the getter finds no set row and rebuilds it.
     */
    public static final String SET_RECENT         = "最近";//最近
    public static final String SET_CLASSIC        = "经典";//经典
    public static final String SET_MONKEY         = "万有候";//万有候
    public static final String SET_FAVORITE       = "收藏";//收藏

    /**
     * Sets the limit on the recent query and the number of classic entries seeded into the recent
     * set. It must stay at most classicEmoji.length (87), because the seeding loop indexes
     * classicEmoji[i] directly.
     */
    public static final int    MAX_RECENT         = 12;//最多保存最近多少个表情

    /**
     * getXemojiFile uploads an image unchanged when both of its sides are within this many pixels.
     * Larger images are downsampled first.
     */
    public static final int    MAX_FAVORITE_XEMOJI_SIZE = 1024;//保存原来收藏的图片最大宽高

    /**
     * Lazily filled by the getters below. The recent and classic caches count as a hit only when
     * non-empty, the favorite cache whenever it is non-null. updateXemojiSetFromNet can replace
     * monkeySet and favoriteSet with objects built from the server.
     */
    private static XemojiSetEntity     recentSet       = null;
    private static XemojiSetEntity     classicSet      = null;
    public static XemojiSetEntity     monkeySet       = null;//静态级别显示
    private static XemojiSetEntity     favoriteSet     = null;

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density 1.5
     * gives 4.5 + 0.5 = 5.0, which becomes 5.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5f);
    }
    /**
     * Same rounding in reverse. For example, 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, which
     * truncates to 3.
     */
    public static int pxToDp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return  (int) ((float) px / density + 0.5f);
    }
    /**
     * xemoji listview或者gridview图片显示
     */
    public static void displayXemoji(final ImageView imageView, final int index, XemojiEntity xemojiEntity) {
        // dpWidth holds the screen width in pixels. Together with the density, it lets
        // UIUtil.getTempImageWH size a thumbnail for non-monkey emojis.
        int dpWidth = imageView.getContext().getResources().getDisplayMetrics().widthPixels;
        float scaledDensity = imageView.getContext().getResources().getDisplayMetrics().density;
        // The same drawable serves as both the loading placeholder and the failure image.
        final int failedRes = R.drawable.img_favorite;
        // Monkey emojis load their stored uri directly, with no sized thumbnail URL. Each callback
        // switches the scale type: CENTER_CROP for a loaded image and FIT_CENTER so the
        // placeholder is shown whole.
        if (xemojiEntity.getSetname().equals(XemojiUtils.SET_MONKEY)) {//特殊处理
            BitmapLoader.getInstance().displayHttpBitmap(imageView, index, xemojiEntity.getUri(), failedRes, failedRes, true, false, new BitmapCallBack() {
                @Override
                public void onFail(String imguri) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                @Override
                public void onProgress(String imguri, long total, long pos) {

                }

                @Override
                public void onSuccess(String imguri) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            });
        } else {
            // Other sets derive a width and height from the emoji's stored size and pass both URLs
            // from getTempImageUrl to the loader in that order.
            int[] wh = UIUtil.getTempImageWH(xemojiEntity.getWidth(), xemojiEntity.getHeight(), dpWidth, scaledDensity);
            String []uris = UIUtil.getTempImageUrl(xemojiEntity.getUri(), wh[0], wh[1]);
            // A uri starting with "http" (including "https") is fetched remotely. Anything else is
            // treated as a bundled drawable.
            if (xemojiEntity.getUri().startsWith("http")) {
                // Clears the previous bitmap so that a reused list or grid cell does not keep
                // showing its old emoji while the new one loads.
                imageView.setImageBitmap(null);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                BitmapLoader.getInstance().displayHttpBitmap(imageView, index, uris[0], uris[1], failedRes, failedRes, true, new BitmapCallBack() {
                    @Override
                    public void onFail(String imguri) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }

                    @Override
                    public void onProgress(String imguri, long total, long pos) {

                    }

                    @Override
                    public void onSuccess(String imguri) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                });
            } else {
                imageView.setImageResource(getDrawableId(imageView.getContext(), xemojiEntity.getUri()));
            }
        }
    }
    public static int getDrawableId(Context context, String uri) {
        int drawableId = 0;
        if (uri.startsWith("drawable://")) {
            String drawableString = "";
            if (uri.contains(".")) {
                drawableString = uri.substring("drawable://".length(), uri.lastIndexOf("."));
            } else {
                drawableString = uri.substring("drawable://".length());
            }
            drawableId = context.getResources().getIdentifier(drawableString, "drawable", context.getPackageName());
        }
        return drawableId;
    }
    //转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles each quote so that the value can sit inside a quoted literal: "it's" becomes
        // "it''s". Null passes through, and concatenation then turns it into the text "null".
        return value == null ? null : value.replace("'", "''");
    }
    /**
     * True when any emoji row has exactly this uri, whatever its uid or set.
     */
    public static boolean hasXemoji(String uri)
    {
        FinalDb db = FinalDb.create(PhoneApplication.getInstance());
        List<XemojiEntity> xemojiList = db.findAllByWhere(XemojiEntity.class, "uri = '" + escapeSql(uri) + "'");
        return xemojiList != null && xemojiList.size() > 0;


    }
    /**
     * Same exact-uri match, but against set rows.
     */
    public static boolean hasXemojiSet(String uri)
    {
        FinalDb db = FinalDb.create(PhoneApplication.getInstance());
        List<XemojiSetEntity> xemojiSetList = db.findAllByWhere(XemojiSetEntity.class, "uri = '" + escapeSql(uri) + "'");
        return xemojiSetList != null && xemojiSetList.size() > 0;

    }
    /**
     * Changes the caller's object in memory and then writes the whole entity. The count is what
     * queryRecentSet sorts by, so each call can move this emoji up in the recent set.
     */
    public static void updateXemojiCount(Context context, XemojiEntity xemoji) {
        FinalDb db = FinalDb.create(context);
        xemoji.setCount(xemoji.getCount() + 1);
        db.update(xemoji);
    }
    public static void initXemojiDb(Context context, String uid)
    {
        FinalDb db = FinalDb.create(context);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is the uid followed by "xemojiVersion", for example "42xemojiVersion". The
        // default of 0 means a user with no saved version always gets seeded.
        int dbVersion = sp.getInt(uid + "xemojiVersion", 0);
        if (dbVersion >= XEMOJI_VERSION) {
            return;
        }
        try {
            // All sets and this user's emojis, including favorites and monkey rows, are deleted and
            // reseeded in one transaction. If any step throws, the old rows stay.
            db.beginTransaction();
            //先删除该用户原来所有的表情
            db.deleteAll(XemojiSetEntity.class);
            // Set rows are deleted for every user, but emoji rows only for this uid.
            db.deleteByWhere(XemojiEntity.class, "uid = ?", new String[]{uid});
            //最近
            XemojiSetEntity recentSet = new XemojiSetEntity();
            recentSet.setId(ID_RECENT);
            recentSet.setSetname(SET_RECENT);
            recentSet.setUri("drawable://xemoji_recent");
            db.save(recentSet);
            //经典
            XemojiSetEntity classicSet = new XemojiSetEntity();
            classicSet.setId(ID_CLASSIC);
            classicSet.setSetname(SET_CLASSIC);
            classicSet.setUri("drawable://xemoji_classic");
            db.save(classicSet);

            for (String xemoji : classicEmoji) {
                XemojiEntity xemojiEntity = new XemojiEntity();
                xemojiEntity.setUid(uid);
                xemojiEntity.setUri("drawable://" + xemoji.split(",")[0]);
                xemojiEntity.setContent(xemoji.split(",")[1]);
                xemojiEntity.setSetname(SET_CLASSIC);
                xemojiEntity.setCount(0);
                xemojiEntity.setWidth(0);
                xemojiEntity.setHeight(0);
                xemojiEntity.setSize("");
                xemojiEntity.setMd5("");
                db.save(xemojiEntity);
            }
            //万有候
            XemojiSetEntity monkeySet = new XemojiSetEntity();
            monkeySet.setId(ID_MONKEY);
            monkeySet.setSetname(SET_MONKEY);
            monkeySet.setUri("drawable://xemoji_monkey");
            db.save(monkeySet);

            //收藏
            XemojiSetEntity favoriteSet = new XemojiSetEntity();
            favoriteSet.setId(ID_FAVORITE);
            favoriteSet.setSetname(SET_FAVORITE);
            favoriteSet.setUri("drawable://xemoji_favorite");
            db.save(favoriteSet);

            db.setTransactionSuccessful();
            // The version is written only after setTransactionSuccessful is reached. An exception
            // earlier leaves the old version in place, so the next call tries the whole reseed
            // again.
            sp.edit().putInt(uid + "xemojiVersion", XEMOJI_VERSION).commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Serves the cache when it holds emojis, otherwise queries the database. When no set row
     * exists, or the query returns no emojis, it recreates the set from the first MAX_RECENT
     * classic entries, both in memory and in the database.
     */
    public static XemojiSetEntity getRecentSet()
    {
        // An empty cached set counts as a miss, so every call re-queries until the set has emojis.
        if (recentSet != null && recentSet.xemojis.size() > 0) {
            return recentSet;
        } else {
            FinalDb db = FinalDb.create(PhoneApplication.getInstance());
            String uid = StringUtils.getUid();
            recentSet = queryRecentSet(db, uid);
            if (recentSet != null && recentSet.xemojis.size() > 0) {
                return recentSet;
            } else {
                try {
                    db.beginTransaction();
                    // This clears recent set rows and recent emoji rows for every uid before the
                    // single fresh set is saved.
                    db.deleteByWhere(XemojiSetEntity.class, "setname = '" + SET_RECENT + "'");
                    db.deleteByWhere(XemojiEntity.class, "setname = '" + SET_RECENT + "'");
                    recentSet = new XemojiSetEntity();
                    recentSet.setId(ID_RECENT);
                    recentSet.setSetname(SET_RECENT);
                    recentSet.setUri("drawable://xemoji_recent");
                    db.save(recentSet);
                    // With MAX_RECENT at 12, this takes classicEmoji[0] to [11], that is "[微笑]"
                    // through "[委屈]".
                    for (int i = 0; i < MAX_RECENT; i++) {
                        String xemoji = classicEmoji[i];
                        XemojiEntity xemojiEntity = new XemojiEntity();
                        xemojiEntity.setUid(uid);
                        xemojiEntity.setUri("drawable://" + xemoji.split(",")[0]);
                        xemojiEntity.setContent(xemoji.split(",")[1]);
                        xemojiEntity.setSetname(SET_RECENT);
                        xemojiEntity.setCount(0);
                        xemojiEntity.setWidth(0);
                        xemojiEntity.setHeight(0);
                        xemojiEntity.setSize("");
                        xemojiEntity.setMd5("");
                        // Entries go into the in-memory list as well as the database. If an
                        // exception stops the loop, the partly filled set is still cached and
                        // returned.
                        recentSet.xemojis.add(xemojiEntity);
                        db.save(xemojiEntity);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                return recentSet;
            }
        }
    }
    /**
     * Same cache, query and rebuild steps as getRecentSet, but the rebuild seeds all 87
     * classicEmoji entries under the classic name.
     */
    public static XemojiSetEntity getClassicSet()
    {
        if (classicSet != null && classicSet.xemojis.size() > 0) {
            return classicSet;
        } else {
            FinalDb db = FinalDb.create(PhoneApplication.getInstance());
            String uid = StringUtils.getUid();
            classicSet = queryClassicSet(db, uid);
            if (classicSet != null && classicSet.xemojis.size() > 0) {
                return classicSet;
            } else {
                try {
                    db.beginTransaction();
                    db.deleteByWhere(XemojiSetEntity.class, "setname = '" + SET_CLASSIC + "'");
                    db.deleteByWhere(XemojiEntity.class, "setname = '" + SET_CLASSIC  + "'");
                    classicSet = new XemojiSetEntity();
                    classicSet.setId(ID_CLASSIC);
                    classicSet.setSetname(SET_CLASSIC);
                    classicSet.setUri("drawable://xemoji_classic");
                    db.save(classicSet);
                    for (String xemoji : classicEmoji) {
                        XemojiEntity xemojiEntity = new XemojiEntity();
                        xemojiEntity.setUid(uid);
                        xemojiEntity.setUri("drawable://" + xemoji.split(",")[0]);
                        xemojiEntity.setContent(xemoji.split(",")[1]);
                        xemojiEntity.setSetname(SET_CLASSIC);
                        xemojiEntity.setCount(0);
                        xemojiEntity.setWidth(0);
                        xemojiEntity.setHeight(0);
                        xemojiEntity.setSize("");
                        xemojiEntity.setMd5("");
                        classicSet.xemojis.add(xemojiEntity);
                        db.save(xemojiEntity);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                return classicSet;
            }
        }
    }
    /**
     * Serves a non-empty cache. Otherwise it loads from the database, or saves a fresh empty set
     * row, and in both cases starts updateXemojiSetFromNet. A reference returned here is not
     * updated when that refresh later assigns a new object to monkeySet. Callers see the new set
     * through notifyXemojiChanged and a fresh call.
     */
    public static XemojiSetEntity getMonkeySet()
    {
        if (monkeySet != null && monkeySet.xemojis.size() > 0) {
            return monkeySet;
        } else {
            FinalDb db = FinalDb.create(PhoneApplication.getInstance());
            String uid = StringUtils.getUid();
            // An empty monkey set misses the cache on every call, so each call queries again and
            // asks for a refresh. That refresh is still limited by the daily date check and the
            // handler check.
            monkeySet = queryMonkeySet(db, uid);
            if (monkeySet != null && monkeySet.xemojis.size() > 0) {
                updateXemojiSetFromNet(db);
                return monkeySet;
            } else {
                try {
                    db.beginTransaction();
                    db.deleteByWhere(XemojiSetEntity.class, "setname = '" + SET_MONKEY + "'");
                    db.deleteByWhere(XemojiEntity.class, "setname = '" + SET_MONKEY + "'");
                    monkeySet = new XemojiSetEntity();
                    monkeySet.setId(ID_MONKEY);
                    monkeySet.setSetname(SET_MONKEY);
                    monkeySet.setUri("drawable://xemoji_monkey");
                    db.save(monkeySet);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                updateXemojiSetFromNet(db);
                return monkeySet;
            }
        }
    }
    /**
     * Unlike the other getters, any non-null cached favorite set is a hit, even an empty one.
     * After the first load, further calls neither query nor start a refresh.
     */
    public static XemojiSetEntity getFavoriteSet()
    {
        if (favoriteSet != null) {
            return favoriteSet;
        } else {
            FinalDb db = FinalDb.create(PhoneApplication.getInstance());
            String uid = StringUtils.getUid();
            favoriteSet = queryFavoriteSet(db, uid);
            // A set row from the database triggers the server refresh at once. A missing row is
            // first recreated empty and then refreshed.
            if (favoriteSet != null) {
                updateXemojiSetFromNet(db);
                return favoriteSet;
            } else {
                try {
                    db.beginTransaction();
                    db.deleteByWhere(XemojiSetEntity.class, "setname = '" + SET_FAVORITE + "'");
                    db.deleteByWhere(XemojiEntity.class, "setname = '" + SET_FAVORITE + "'");
                    favoriteSet = new XemojiSetEntity();
                    favoriteSet.setId(ID_FAVORITE);
                    favoriteSet.setSetname(SET_FAVORITE);
                    favoriteSet.setUri("drawable://xemoji_favorite");
                    db.save(favoriteSet);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                updateXemojiSetFromNet(db);
                return favoriteSet;
            }
        }
    }

    /**
     * Uses the first set row named for recent. Its emojis are not filtered by set name: they are
     * this uid's MAX_RECENT rows with the highest count across all sets. For example, a classic
     * emoji used five times ranks above the seeded recent rows, which have count 0. The method
     * returns null when no set row exists.
     */
    private static XemojiSetEntity queryRecentSet(FinalDb db, String uid) {
        //最后查询最近的表情并将数据添加到最近的表情套中
        List<XemojiSetEntity> recentSetList = db.findAllByWhere(XemojiSetEntity.class, "setname = '" + SET_RECENT + "'");
        XemojiSetEntity recentSet = null;
        if (recentSetList != null && recentSetList.size() > 0) {
            recentSet = recentSetList.get(0);
            List<XemojiEntity> recentXemojiList = db.findAllByWhere(XemojiEntity.class, "uid = '" + uid + "' order by count desc limit " + MAX_RECENT);
            recentSet.xemojis.addAll(recentXemojiList);
        }
        return recentSet;
    }
    /**
     * Returns null when no classic set row exists. Otherwise it attaches this uid's classic emoji
     * rows to the first matching set row.
     */
    private static XemojiSetEntity queryClassicSet(FinalDb db, String uid) {
        //最后查询经典的表情并将数据添加到经典的表情套中
        List<XemojiSetEntity> classicSetList = db.findAllByWhere(XemojiSetEntity.class, "setname = '" + SET_CLASSIC + "'");
        XemojiSetEntity classicSet = null;
        if (classicSetList != null && classicSetList.size() > 0) {
            classicSet = classicSetList.get(0);
            List<XemojiEntity> classicXemojiList = db.findAllByWhere(XemojiEntity.class, "uid = '" + uid + "' and setname = '" + SET_CLASSIC + "'");
            classicSet.xemojis.addAll(classicXemojiList);
        }
        return classicSet;
    }
    /**
     * The set name in the emoji query comes from the row just found, which the WHERE clause fixes
     * to SET_MONKEY.
     */
    private static XemojiSetEntity queryMonkeySet(FinalDb db, String uid) {
        //最后查询万有候的表情并将数据添加到万有候的表情套中
        List<XemojiSetEntity> monkeySetList = db.findAllByWhere(XemojiSetEntity.class, "setname = '" + SET_MONKEY + "'");
        XemojiSetEntity monkeySet = null;
        if (monkeySetList != null && monkeySetList.size() > 0) {
            monkeySet = monkeySetList.get(0);
            List<XemojiEntity> monkeyXemojiList = db.findAllByWhere(XemojiEntity.class, "uid = '" + uid + "' and setname = '" + monkeySet.getSetname() + "'");
            monkeySet.xemojis.addAll(monkeyXemojiList);
        }
        return monkeySet;
    }
    /**
     * The method returns the set row even with no emojis attached. getFavoriteSet treats that as
     * found.
     */
    private static XemojiSetEntity queryFavoriteSet(FinalDb db, String uid) {
        //最后查询收藏的表情
        List<XemojiSetEntity> favoriteSetList = db.findAllByWhere(XemojiSetEntity.class, "setname = '" + SET_FAVORITE + "'");
        XemojiSetEntity favoriteSet = null;
        if (favoriteSetList != null && favoriteSetList.size() > 0) {
            favoriteSet = favoriteSetList.get(0);
            List<XemojiEntity> favoriteXemojiList = db.findAllByWhere(XemojiEntity.class, "uid = '" + uid + "' and setname = '" + SET_FAVORITE + "'");
            favoriteSet.xemojis.addAll(favoriteXemojiList);
        }
        return favoriteSet;
    }

    /**
     * Non-null while a server request is in flight. All three callbacks reset it, so a second call
     * made before the reply returns without sending anything.
     */
    private static HttpHandler<String> getXemojiHandler = null;
    /**
     * Skips the request when the preference key "updateXemoji_time" plus uid already holds today's
     * date in yyyy-MM-dd form. That date is written only after a successful transaction, so
     * network errors, server failures and exceptions all allow another try the same day.
     */
    private static void updateXemojiSetFromNet(final FinalDb db) {//从网络获取表情
        if (getXemojiHandler != null) {
            return;
        }
        String updateXemoji_size = StringUtils.getPrefsString("updateXemoji_time" + StringUtils.getUid());
        //更新过了则直接返回
        final String time = DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis());
        if (updateXemoji_size.equals(time)) return;
        getXemojiHandler = XemojiHttp.getUserExpress(new XemojiHttp.GetUserExpressListener() {
            @Override
            public void onNetErr() {
                getXemojiHandler = null;
            }
            @Override
            public void onFailure(String msg) {
                getXemojiHandler = null;
            }
            @Override
            public void onSuccess(ArrayList<XemojiSetEntity> xemojiSetList) {
                //目前更新所有的表情
                try {
                    db.beginTransaction();
                    // Each server set replaces every set row and emoji row that has its name, for
                    // all uids. The server's objects are then saved. Sets named for monkey or
                    // favorite also replace the static caches. A set with any other name is only
                    // written to the database.
                    for (XemojiSetEntity xemojiSet : xemojiSetList) {
                        if (xemojiSet.getSetname().equals(SET_MONKEY)) {
                            monkeySet = xemojiSet;
                        }
                        if (xemojiSet.getSetname().equals(SET_FAVORITE)) {
                            favoriteSet = xemojiSet;
                        }
                        db.deleteByWhere(XemojiSetEntity.class, "setname = '" + escapeSql(xemojiSet.getSetname()) + "'");
                        db.deleteByWhere(XemojiEntity.class, "setname = '" + escapeSql(xemojiSet.getSetname()) + "'");
                        db.save(xemojiSet);
                        for (XemojiEntity xemoji : xemojiSet.xemojis) {
                            db.save(xemoji);
                        }
                    }
                    db.setTransactionSuccessful();
                    StringUtils.setPrefsString("updateXemoji_time" + StringUtils.getUid(), time);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                // The handler is cleared and observers are notified whether or not the transaction
                // reached setTransactionSuccessful.
                getXemojiHandler = null;
                XemojiUtils.notifyXemojiChanged();
            }
        });
    }
    /**
     * Handles one path per call: it shrinks the head image if needed, uploads it, registers it
     * with the server, saves the result, and then calls itself with the rest of the array. success
     * starts at the number of images and drops by one for each server-side failure. An empty array
     * shows the final count; for example, three images with one rejected end with "成功添加2个表情". A
     * failed file upload shows a network toast and ends the chain, leaving later paths
     * unprocessed.
     */
    public static void addFavoriteXemojisLocal(final Context context, final int success,final String [] imageList) {
        //先本地处理好图片，再上传到服务器，而后到了这集合如果有表情，则上传到服务器，最后统一添加到数据库
        if (imageList.length > 0) {
            // The limit is checked against the cached favorite count at each step of the chain.
            // For example, with 118 stored and three images, the first is added, the count reaches
            // 119, and the next step shows the limit toast and stops.
            if (getFavoriteSet().xemojis.size() >= 119) {
                Toast.makeText(context, "您收藏的表情数达到最大限制数", Toast.LENGTH_SHORT).show();
                return;
            }
            File xemojiFile = getXemojiFile(imageList[0]);
            // Holds the width, height and byte length of the file actually uploaded. These are
            // measured before the upload starts.
            final int [] whsize = getXemojiWHS(xemojiFile);
            //开始上传到服务器，上传成功后保存到数据库
            MsgHttp.getInstance().fileupload(xemojiFile, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(context, R.string.netexc, Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onStart()
                {

                }
                @Override
                public void onLoading(long total, long current, long speed, boolean isUploading) {

                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String img_path = responseInfo.result;
                    if (StringUtils.isNotEmpty(img_path)) {
                        // The server call gets the uploaded path plus one extras row of width,
                        // height and size, sent as strings.
                        XemojiHttp.addUserExpressNet(new String [] {img_path}, new String[][] {{ "" + whsize[0], "" + whsize[1], "" + whsize[2] }}, new XemojiHttp.AddDelUserExpressListener() {
                            @Override
                            public void onNetErr() {
                                Toast.makeText(context, R.string.netexc, Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onSuccess(ArrayList<XemojiEntity> xemojis) {
                                //添加的数据，保存到数据库，之后再进行下一个添加
                                FinalDb db = FinalDb.create(context);
                                db.beginTransaction();
                                for (XemojiEntity xemoji : xemojis) {
                                    // New favorites go to index 0 of the cached list, so the
                                    // newest appears first.
                                    getFavoriteSet().xemojis.add(0, xemoji);//添加到第一个
                                    db.save(xemoji);
                                }
                                db.setTransactionSuccessful();
                                db.endTransaction();
                                XemojiUtils.notifyXemojiChanged();
                                // The tail copy drops the head. For example, a four-element array
                                // yields a three-element array holding elements 1 to 3.
                                String [] tempFavorite = new String[imageList.length - 1];
                                System.arraycopy(imageList, 1, tempFavorite, 0, tempFavorite.length);
                                XemojiUtils.addFavoriteXemojisLocal(context, success, tempFavorite);//继续往后添加
                            }

                            @Override
                            public void onFailure(String errMsg) {
                                Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                                String [] tempFavorite = new String[imageList.length - 1];
                                System.arraycopy(imageList, 1, tempFavorite, 0, tempFavorite.length);
                                XemojiUtils.addFavoriteXemojisLocal(context, success - 1, tempFavorite);//失败，继续添加后续图片
                            }
                        });
                    } else {
                        //添加到服务器失败也跳过
                        Toast.makeText(context, R.string.add_failed, Toast.LENGTH_SHORT).show();
                        String [] tempFavorite = new String[imageList.length - 1];
                        System.arraycopy(imageList, 1, tempFavorite, 0, tempFavorite.length);
                        XemojiUtils.addFavoriteXemojisLocal(context, success - 1, tempFavorite);
                    }
                }
            });
        } else {
            Toast.makeText(context, "成功添加" + success + "个表情", Toast.LENGTH_SHORT).show();
            return;
        }
    }
    /**
     * Reads only the image bounds first. An image within MAX_FAVORITE_XEMOJI_SIZE on both sides is
     * returned as the original file.
     */
    private static File getXemojiFile(String imagePath) {
        //读取固定的图片大小
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opt);
        if (opt.outWidth <= MAX_FAVORITE_XEMOJI_SIZE && opt.outHeight <= MAX_FAVORITE_XEMOJI_SIZE) {
            return new File(imagePath);
        } else {
            //比较计算宽高
            float scale = Math.max(opt.outWidth / (float) MAX_FAVORITE_XEMOJI_SIZE, opt.outHeight / (float) MAX_FAVORITE_XEMOJI_SIZE);
            if (scale < 2) {
                scale = 2;
            }
            opt = new BitmapFactory.Options();
            opt.inSampleSize = (int)scale;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opt);
            //保存这张图片，并且返回
            String targetPath = Environment.getExternalStorageDirectory() + "/ID/diskcache/" + System.currentTimeMillis() + ".png";
            new File(targetPath).getParentFile().mkdirs();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(targetPath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                return new File(targetPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only when the target file cannot be opened for writing.
            return null;
        }
    }
    /**
     * Bounds-only decode. Width and height come back as -1 when the file cannot be decoded, and
     * the length is cast to int.
     */
    private static int[] getXemojiWHS(File file) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
        return new int[] {opt.outWidth, opt.outHeight, (int)file.length()};
    }
    /**
     * For images that already have server paths. All images go to the server in one request. The
     * limit check compares only the current count, so with 118 stored, a request for five images
     * is still sent.
     */
    public static void addFavoriteXemojisNet(final Context context, String[]images, String[][]imageExtras) {//先添加到网络，成功后再更新本地数据库
        if (getFavoriteSet().xemojis.size() >= 119) {
            Toast.makeText(context, "您收藏的表情数达到最大限制数", Toast.LENGTH_SHORT).show();
            return;
        }
        XemojiHttp.addUserExpressNet(images, imageExtras, new XemojiHttp.AddDelUserExpressListener() {
            @Override
            public void onNetErr() {
                Toast.makeText(context, R.string.netexc, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ArrayList<XemojiEntity> xemojis) {
                //添加的数据，保存到数据库
                FinalDb db = FinalDb.create(context);
                db.beginTransaction();
                for (XemojiEntity xemoji : xemojis) {
                    // Each returned entity is added at index 0 and saved, so the last one returned
                    // ends up first in the list.
                    getFavoriteSet().xemojis.add(0, xemoji);//添加到第一个
                    db.save(xemoji);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                XemojiUtils.notifyXemojiChanged();
            }
            @Override
            public void onFailure(String errMsg) {
                Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Deletes on the server first and changes nothing locally if that fails. On success, the
     * caller's list is removed from the cache and the database; the list the server returns is not
     * used. List.remove matches cached entries through the entity's equals.
     */
    public static void delFavoriteXemojis(final Context context, final ArrayList<XemojiEntity> xemojis)
    {
        XemojiHttp.delUserExpress(xemojis, new XemojiHttp.AddDelUserExpressListener() {
            @Override
            public void onNetErr() {
                Toast.makeText(context, R.string.netexc, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ArrayList<XemojiEntity> entityList) {//服务端删除成功后移除本地数据
                FinalDb db = FinalDb.create(context);
                db.beginTransaction();
                for (XemojiEntity xemoji : xemojis) {
                    getFavoriteSet().xemojis.remove(xemoji);
                    db.delete(xemoji);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                XemojiUtils.notifyXemojiChanged();
                Toast.makeText(context, R.string.del_express_success, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(String errMsg) {
                Toast.makeText(context, R.string.del_express_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Screens add their observers to this public list to hear about any change in the sets.
     * Observers are called in the order they were added.
     */
    public static final ArrayList<DataSetObserver> xemojiSetsObserver = new ArrayList<DataSetObserver>();
    public static void notifyXemojiChanged() {
        for (DataSetObserver observer : xemojiSetsObserver) {//通知所有界面，表情变换了
            try {
                // Each observer's exception is caught and logged, so one failing observer does not
                // stop the rest from being notified.
                observer.onChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 判断万有候表情套中，是否已经有了这个表情
     * @param path 表情地址，比较时忽略扩展名
     */
    public static boolean hasMonekey(String path) {
        // Compares paths with their last extension removed. For example, ".../a.gif" matches a
        // stored ".../a.png". A path or uri with no dot never matches. getMonkeySet may query the
        // database and start a refresh as a side effect.
        if (!StringUtils.isNotEmpty(path)) return false;
        XemojiSetEntity xs = XemojiUtils.getMonkeySet();
        if (xs != null && xs.xemojis != null && xs.xemojis.size() > 0) {
            for (XemojiEntity x: xs.xemojis) {
                String uri = x.getUri();
                if(StringUtils.isNotEmpty(uri) && uri.indexOf(".")!=-1 && path.indexOf(".")!=-1 && uri.substring(0,uri.lastIndexOf(".")).equals(path.substring(0,path.lastIndexOf(".")))){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each entry is "drawable file,content text", split at the comma. There are 87 entries, and
     * their order sets the classic seeding order and the first 12 recent defaults. Content text is
     * not unique: "[坏笑]" appears at entries 41 and 80.
     */
    public static final String [] classicEmoji = new String[]{
            "f_static_1.png,[微笑]",
            "f_static_2.png,[大笑]",
            "f_static_3.png,[龇牙]",
            "f_static_4.png,[偷笑]",
            "f_static_5.png,[可爱]",
            "f_static_6.png,[亲亲]",
            "f_static_7.png,[抠鼻]",
            "f_static_8.png,[难过]",
            "f_static_9.png,[无聊]",
            "f_static_10.png,[惊讶]",

            "f_static_11.png,[疑问]",
            "f_static_12.png,[委屈]",
            "f_static_13.png,[害羞]",
            "f_static_14.png,[流汗]",
            "f_static_15.png,[不屑]",
            "f_static_16.png,[尴尬]",
            "f_static_17.png,[抓狂]",
            "f_static_18.png,[衰]",
            "f_static_19.png,[流泪]",
            "f_static_20.png,[可怜]",

            "f_static_21.png,[再见]",
            "f_static_22.png,[发怒]",
            "f_static_23.png,[鄙视]",
            "f_static_24.png,[鼓掌]",
            "f_static_25.png,[思考]",
            "f_static_26.png,[恶魔]",
            "f_static_27.png,[酷]",
            "f_static_28.png,[无奈]",
            "f_static_29.png,[敲打]",
            "f_static_30.png,[囧]",

            "f_static_31.png,[色]",
            "f_static_32.png,[金币]",
            "f_static_33.png,[奋斗]",
            "f_static_34.png,[不]",
            "f_static_35.png,[瞌睡]",
            "f_static_36.png,[咒骂]",
            "f_static_37.png,[闭嘴]",
            "f_static_38.png,[晕]",
            "f_static_39.png,[吐]",
            "f_static_40.png,[惊恐]",

            "f_static_41.png,[坏笑]",
            "f_static_42.png,[差劲]",
            "f_static_43.png,[饿]",
            "f_static_44.png,[强]",
            "f_static_45.png,[弱]",
            "f_static_46.png,[勾引]",
            "f_static_47.png,[OK]",
            "f_static_48.png,[握手]",
            "f_static_49.png,[饭]",
            "f_static_50.png,[猪头]",

            "f_static_51.png,[蛋糕]",
            "f_static_52.png,[礼物]",
            "f_static_53.png,[爱心]",
            "f_static_54.png,[心碎]",
            "f_static_55.png,[玫瑰]",
            "f_static_56.png,[凋谢]",
            "f_static_57.png,[佩服]",
            "f_static_58.png,[爱你]",
            "f_static_59.png,[刀]",
            "f_static_60.png,[雷]",

            "f_static_61.png,[伤心]",
            "f_static_62.png,[唱歌]",
            "f_static_63.png,[白眼]",
            "f_static_64.png,[安慰]",
            "f_static_65.png,[拜托]",
            "f_static_66.png,[擦汗]",
            "f_static_67.png,[道歉]",
            "f_static_68.png,[飞吻]",
            "f_static_69.png,[恭喜]",
            "f_static_70.png,[左哼哼]",

            "f_static_71.png,[右哼哼]",
            "f_static_72.png,[凄凉]",
            "f_static_73.png,[糗]",
            "f_static_74.png,[生病]",
            "f_static_75.png,[吓]",
            "f_static_76.png,[耍酷]",
            "f_static_77.png,[谢谢]",
            "f_static_78.png,[嘘]",
            "f_static_79.png,[耶]",
            "f_static_80.png,[坏笑]",

            "f_static_81.png,[发呆]",
            "f_static_82.png,[打脸]",
            "f_static_83.png,[打瞌睡]",
            "f_static_84.png,[冷汗]",
            "f_static_85.png,[抱抱]",
            "f_static_86.png,[躺枪]",
            "f_static_87.png,[龟速]"
    };
}
