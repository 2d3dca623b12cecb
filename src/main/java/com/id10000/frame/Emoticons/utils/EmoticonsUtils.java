/*
 * Holds the built-in face emoticon table and turns it into emoticon beans, seeds the emoticon
 * database with them once, and later reads the stored sets back to build a keyboard. Each table
 * entry is one string holding an image file name and a bracketed text code, separated by a comma.
 * ParseData turns these strings into beans. initEmoticonsDB stores them as the "face" set, next to
 * an empty "favorite" set, on a background thread, guarded by the Utils init flag.
 * getSimpleBuilder then queries those sets through DBHelper and passes the list to
 * EmoticonsKeyboardBuilder.
 */
package com.id10000.frame.Emoticons.utils;

import android.content.Context;
import android.text.TextUtils;

import com.id10000.frame.Emoticons.bean.EmoticonBean;
import com.id10000.frame.Emoticons.bean.EmoticonSetBean;
import com.id10000.frame.Emoticons.db.DBHelper;
import com.id10000.frame.Emoticons.utils.ImageBase.Scheme;

import java.util.ArrayList;

public class EmoticonsUtils {
    /**
     * Each entry is "image file,text code", for example "f_static_1.png,[/wx]". ParseData keeps an
     * entry only if a comma splits it into exactly two parts, so neither part may itself contain a
     * comma.
     */
    public static String[] faceList = new String[]{
            "f_static_1.png,[/wx]",
            "f_static_2.png,[/dx]",
            "f_static_3.png,[/cy]",
            "f_static_4.png,[/tx]",
            "f_static_5.png,[/tp]",
            "f_static_6.png,[/qq]",
            "f_static_7.png,[/kb]",
            "f_static_8.png,[/ng]",
            "f_static_9.png,[/wl]",
            "f_static_10.png,[/jy]",
            "f_static_11.png,[/yw]",
            "f_static_12.png,[/wq]",
            "f_static_13.png,[/ka]",
            "f_static_14.png,[/ch]",
            "f_static_15.png,[/wy]",
            "f_static_16.png,[/wn]",
            "f_static_17.png,[/fk]",
            "f_static_18.png,[/sh]",
            "f_static_19.png,[/ll]",
            "f_static_20.png,[/kl]",
            "f_static_21.png,[/zj]",
            "f_static_22.png,[/fn]",
            "f_static_23.png,[/bs]",
            "f_static_24.png,[/gz]",
            "f_static_25.png,[/sk]",
            "f_static_26.png,[/zm]",
            "f_static_27.png,[/dy]",
            "f_static_28.png,[/bl]",
            "f_static_29.png,[/pz]",
            "f_static_30.png,[/jg]",
            "f_static_31.png,[/se]",
            "f_static_32.png,[/cm]",
            "f_static_33.png,[/fd]",
            "f_static_34.png,[/bu]",
            "f_static_35.png,[/sj]",
            "f_static_36.png,[/dh]",
            "f_static_37.png,[/bz]",
            "f_static_38.png,[/yn]",
            "f_static_39.png,[/tu]",
            "f_static_40.png,[/kz]",
            "f_static_41.png,[/xy]",
            "f_static_42.png,[/zz]",
            "f_static_43.png,[/je]",
            "f_static_44.png,[/qg]",
            "f_static_45.png,[/ro]",
            "f_static_46.png,[/gy]",
            "f_static_47.png,[/ok]",
            "f_static_48.png,[/ws]",
            "f_static_49.png,[/dg]",
            "f_static_50.png,[/zh]",
            "f_static_51.png,[/ss]",
            "f_static_52.png,[/lw]",
            "f_static_53.png,[/xn]",
            "f_static_54.png,[/xs]",
            "f_static_55.png,[/mg]",
            "f_static_56.png,[/dx2]",
            "f_static_57.png,[/pf]",
            "f_static_58.png,[/an]",
            "f_static_59.png,[/dao]",
            "f_static_60.png,[/lei]",
            "f_static_61.png,[/sx]",
            "f_static_62.png,[/cg]",
            "f_static_63.png,[/by]",
            "f_static_64.png,[/aw]",
            "f_static_65.png,[/bt]",
            "f_static_66.png,[/ch2]",
            "f_static_67.png,[/dq]",
            "f_static_68.png,[/fw]",
            "f_static_69.png,[/gx]",
            "f_static_70.png,[/zhh]",
            "f_static_71.png,[/yhh]",
            "f_static_72.png,[/ql]",
            "f_static_73.png,[/qiu]",
            "f_static_74.png,[/sb]",
            "f_static_75.png,[/xia]",
            "f_static_76.png,[/sk2]",
            "f_static_77.png,[/xx]",
            "f_static_78.png,[/xu]",
            "f_static_79.png,[/ye]",
            "f_static_80.png,[/hx]",
            "f_static_81.png,[/fd2]",
            "f_static_82.png,[/dl]",
            "f_static_83.png,[/dks]",
            "f_static_84.png,[/lh]",
            "f_static_85.png,[/bb]",
            "f_static_86.png,[/tq]",
            "f_static_87.png,[/gs]",
    };

    /**
     * Uses the same "image file,text code" format as faceList and repeats its first ten entries.
     */
    public static String[] faceRecent = new String[]{
            "f_static_1.png,[/wx]",
            "f_static_2.png,[/dx]",
            "f_static_3.png,[/cy]",
            "f_static_4.png,[/tx]",
            "f_static_5.png,[/tp]",
            "f_static_6.png,[/qq]",
            "f_static_7.png,[/kb]",
            "f_static_8.png,[/ng]",
            "f_static_9.png,[/wl]",
            "f_static_10.png,[/jy]"
    };


    /**
     * 初始化数据到数据库
     *
     * @param context
     */
    public static void initEmoticonsDB(final Context context) {

        // The seeding runs only while the stored init flag is false, so later calls do nothing.
        if (!Utils.isInitDb(context)) {

            // The database inserts run on a new thread, so this method returns before the sets are
            // stored.
            Thread initThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    DBHelper dbHelper = new DBHelper(context);
                    // Passing eventType 0 and the DRAWABLE scheme makes ParseData strip the ".png"
                    // extension from each file name before building its URI.
                    ArrayList<EmoticonBean> faceArray = ParseData(faceList, 0, Scheme.DRAWABLE);
                    EmoticonSetBean faceEmoticonSetBean = new EmoticonSetBean("face",
                            3, 7);
                    faceEmoticonSetBean.setIconUri("drawable://face_icon_normal");
                    faceEmoticonSetBean.setItemPadding(20);
                    faceEmoticonSetBean.setIconName("经典");
                    faceEmoticonSetBean.setVerticalSpacing(10);
                    faceEmoticonSetBean.setShowDelBtn(true);
                    faceEmoticonSetBean.setEmoticonList(faceArray);
                    dbHelper.insertEmoticonSet(faceEmoticonSetBean);

                    EmoticonSetBean favoriteSetBean = new EmoticonSetBean("favorite", 2, 4);
                    favoriteSetBean.setIconUri("drawable://face_icon_favorite");
                    favoriteSetBean.setItemPadding(10);
                    favoriteSetBean.setIconName("收藏");
                    favoriteSetBean.setVerticalSpacing(10);
                    favoriteSetBean.setShowDelBtn(false);
                    // The favorite set is stored with no emoticons.
                    favoriteSetBean.setEmoticonList(null);
                    dbHelper.insertEmoticonSet(favoriteSetBean);

                    dbHelper.cleanup();
                    // The flag is set only after both inserts and the cleanup finish, so if the
                    // thread throws earlier, the flag stays false and the next call tries the
                    // seeding again.
                    Utils.setIsInitDb(context, true);
                }
            });

            initThread.start();
        }
    }

    public static EmoticonsKeyboardBuilder getSimpleBuilder(Context context) {
        // The recent set for "face" is queried first and the "face" and "favorite" sets are
        // appended after it, so the recent set leads the list given to the builder.
        DBHelper dbHelper = new DBHelper(context);
        ArrayList<EmoticonSetBean> mEmoticonSetBeanList = dbHelper
                .queryEmoticonRecentSet("face");
        mEmoticonSetBeanList.addAll(dbHelper.queryEmoticonSet("face",
                "favorite"));
        // The helper is cleaned up once both queries are done, before the builder is built from
        // the already loaded list.
        dbHelper.cleanup();
        EmoticonsKeyboardBuilder builder = new EmoticonsKeyboardBuilder.Builder().setEmoticonSetBeanList(
                mEmoticonSetBeanList).build();
        return builder;
    }

    /**
     * Returns one bean per well-formed entry, in array order; blank or malformed entries are
     * skipped without an error. Any exception makes it return null rather than a partial list.
     */
    public static ArrayList<EmoticonBean> ParseData(String[] arry, long eventType, Scheme scheme) {
        try {
            ArrayList<EmoticonBean> list = new ArrayList<>();
            String str = "";
            EmoticonBean bean = null;
            for (int i = 0; i < arry.length; i++) {
                if (!TextUtils.isEmpty(arry[i])) {
                    str = arry[i].trim().toString();
                    // Trailing empty parts are dropped by split, so "a.png," gives one part and
                    // "a.png,[/x],y" gives three; both are skipped by the length check below.
                    String[] text = str.split(",");
                    if (text != null && text.length == 2) {
                        String fileName;
                        if (scheme == Scheme.DRAWABLE) {
                            // Only the text after the last dot is removed: "f_static_1.png"
                            // becomes "f_static_1" before toUri, and a name with no dot is used
                            // whole.
                            if (text[0].contains(".")) {
                                fileName = scheme.toUri(text[0].substring(0, text[0].lastIndexOf(".")));
                            } else {
                                fileName = scheme.toUri(text[0]);
                            }
                        } else {
                            fileName = scheme.toUri(text[0]);
                        }
                        String content = text[1];
                        // Apart from eventType, the image URI and the text code, every field gets
                        // zero or an empty string.
                        bean = new EmoticonBean(0, "", 0, 0, "", eventType, fileName, content, 0);
                        list.add(bean);
                    }
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
