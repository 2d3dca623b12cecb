/*
 * Turns chat text in which each emoticon token follows an '&', such as "hi&[酷]ok", into a
 * SpannableString whose '&'-plus-token ranges are drawn as images. Each of the three methods
 * splits the text on '&' and looks for a faceList token at the very start of every piece after the
 * first. It records that range and a resource name built from the token's 1-based index, which
 * UIUtil.getImage resolves to a drawable. getExpressionString may use animated GIFs cached in
 * BitmapMemoCache, while doFaceText and doFaceText2 always use static images and differ in what
 * they return and how many pieces they convert.
 */
package com.id10000.frame.ui.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.id10000.R;
import com.id10000.frame.bitmap.memcache.BitmapMemoCache;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Holds no instance state; every method reads only the static token table and its arguments.
 */
public class ExpressionUtil {

    /**
     * A token's index k yields resource names ending in k + 1, so "[微笑]" at index 0 maps to f_1 or
     * f_static_1, and reordering entries changes which image each token gets. "[坏笑]" appears
     * twice, and because every scan walks k downward, the lower index is the one kept.
     */
    public static String[] faceList = new String[]{
            "[微笑]", "[大笑]", "[龇牙]", "[偷笑]",
            "[可爱]", "[亲亲]", "[抠鼻]", "[难过]",
            "[无聊]",
            "[惊讶]",
            "[疑问]",
            "[委屈]",
            "[害羞]",
            "[流汗]", "[不屑]", "[尴尬]",
            "[抓狂]", "[衰]",
            "[流泪]", "[可怜]",
            "[再见]",
            "[发怒]",
            "[鄙视]",
            "[鼓掌]",
            "[思考]", "[恶魔]",
            "[酷]",
            "[无奈]",
            "[敲打]",
            "[囧]", "[色]",
            "[金币]", "[奋斗]",
            "[不]",
            "[瞌睡]", "[咒骂]",
            "[闭嘴]",
            "[晕]",
            "[吐]",
            "[惊恐]", "[坏笑]", "[差劲]",
            "[饿]", "[强]", "[弱]",
            "[勾引]", "[OK]",
            "[握手]",
            "[饭]",
            "[猪头]",
            "[蛋糕]", "[礼物]", "[爱心]",
            "[心碎]",
            "[玫瑰]",
            "[凋谢]",
            "[佩服]",
            "[爱你]",
            "[刀]",
            "[雷]",
            "[伤心]", "[唱歌]",
            "[白眼]",
            "[安慰]", "[拜托]",
            "[擦汗]", "[道歉]",
            "[飞吻]", "[恭喜]",
            "[左哼哼]", "[右哼哼]", "[凄凉]",
            "[糗]", "[生病]",
            "[吓]",
            "[耍酷]", "[谢谢]",
            "[嘘]", "[耶]", "[坏笑]", "[发呆]", "[打脸]", "[打瞌睡]", "[冷汗]", "[抱抱]", "[躺枪]", "[龟速]"
    };
    public static ExpressionUtil expressionUtil;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static ExpressionUtil getInstance() {
        if (expressionUtil == null)
            expressionUtil = new ExpressionUtil();
        return expressionUtil;
    }

    /**
     * Returns null for empty input or text without a recognised face. Static images are sized w by
     * h, while GIFs are sized w by w.
     */
    public SpannableString getExpressionString(Context mContext, String contents, int w, int h) {
        SpannableString spannableString = null;
        try {
            if (StringUtils.isNotEmpty(contents)) {
                // String.split drops trailing empty pieces, so a final '&' adds nothing. Piece 0
                // is the text before the first '&' and never holds a face.
                String[] textList = contents.split("&");
                // These are per-piece span start, span end and resource name; entries stay 0 or
                // null for pieces without a face.
                int[] startInt = new int[textList.length];
                int[] endInt = new int[textList.length];
                String[] facename = new String[textList.length];
                int w2 = w;          // 图片的宽
                int h2 = h;        // 图片的高
                Drawable d;
                ImageSpan span;
                int faceNum = 0;
                // count is the index in contents of the '&' that precedes the current piece.
                int count = 0;
                for (int i = 0; i < textList.length; i++) {
                    String content = textList[i];

                    // 找出表情，并检测顺序
                    if (i > 0) {
                        char ch;
                        StringBuffer cb = new StringBuffer();
                        // The growing prefix is compared with every token after each character.
                        // Since each token ends in its only ']', at most one prefix length can
                        // match, so a piece yields at most one face.
                        for (int j = 0; j < content.length(); j++) {
                            ch = content.charAt(j);
                            cb.append(ch);
                            for (int k = faceList.length - 1; k >= 0; k--) {
                                if (faceList[k].equals(cb.toString())) {
                                    startInt[i] = count;
                                    // The span covers the '&' plus the token. For "hi&[酷]ok",
                                    // count is 2 and the match ends at j = 2, giving the range 2
                                    // to 6.
                                    endInt[i] = startInt[i] + j + 1 + 1;
                                    // The null check stops the duplicated token from counting its
                                    // piece twice.
                                    if (facename[i] == null)
                                        faceNum++;
                                    facename[i] = "f_" + (k + 1);
                                }
                            }
                        }
                        // This advances count to the next '&': the piece length plus one
                        // separator.
                        count = count + content.length() + 1;
                    } else {
                        // The text before the first '&' ends exactly where that '&' sits.
                        count = content.length();
                    }
                }

                if (faceNum > 0) {
                    spannableString = new SpannableString(contents);
                    for (int i = 0; i < startInt.length; i++) {
                        if (StringUtils.isNotEmpty(facename[i])) {
                            // faceNum counts each face once, so 10 or more faces fall back to static
                            // images.
                            if (faceNum < 10) {
                                // If the id for a name such as f_3 equals head_default, the static
                                // variant is loaded instead; replacing "f" turns f_3 into
                                // f_static_3.
                                int image = UIUtil.getImage(facename[i]);
                                if (image == R.drawable.head_default) {
                                    image = UIUtil.getImage(facename[i].replace("f", "f_static"));
                                    d = mContext.getResources().getDrawable(image);
                                    d.setBounds(0, 0, w2, h2);
                                    span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                                } else {
                                    // 显示动态表情
                                    if (BitmapMemoCache.getInstance().giflist.get(facename[i]) == null) {
                                        GifDrawable mSmile = new GifDrawable(mContext.getResources(), image);
                                        mSmile.setBounds(0, 0, w2, w2);
                                        BitmapMemoCache.getInstance().setGifDrawable(facename[i], mSmile);
                                    }
                                    span = new ImageSpan(BitmapMemoCache.getInstance().getGifDrawable(facename[i]), ImageSpan.ALIGN_BOTTOM);

                                }
                            } else {    // 显示静态表情
                                d = mContext.getResources().getDrawable(UIUtil.getImage(facename[i].replace("f", "f_static")));
                                d.setBounds(0, 0, w2, h2);
                                span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                            }
                            spannableString.setSpan(span, startInt[i], endInt[i],
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The failure is printed, and whatever string exists so far is returned, possibly with
            // only some spans set, or null if none was built yet.
            e.printStackTrace();
        }
        return spannableString;
    }

    /**
     * Uses the same scan as getExpressionString but always uses f_static_ names and has no catch,
     * so a failing lookup throws to the caller. Any non-empty text yields a SpannableString, even
     * one without faces.
     */
    public SpannableString doFaceText(Context mContext, String text, int w, int h) {
        SpannableString spannableString = null;
        if (StringUtils.isNotEmpty(text)) {
            String[] textList = text.split("&");
            int[] startInt = new int[textList.length];
            int[] endInt = new int[textList.length];
            String[] facename = new String[textList.length];
            int count = 0;
            for (int i = 0; i < textList.length; i++) {
                String content = textList[i];

                // 找出表情，并检测顺序
                if (i > 0) {
                    char ch;
                    StringBuffer cb = new StringBuffer();
                    for (int j = 0; j < content.length(); j++) {
                        ch = content.charAt(j);
                        cb.append(ch);
                        for (int k = faceList.length - 1; k >= 0; k--) {
                            if (faceList[k].equals(cb.toString())) {
                                startInt[i] = count;
                                endInt[i] = startInt[i] + j + 1 + 1;
                                // A duplicate token match just overwrites the name with the
                                // lower-index one.
                                facename[i] = "f_static_" + (k + 1);
                            }
                        }
                    }
                    count = count + content.length() + 1;
                } else {
                    count = content.length();
                }
            }

            Drawable d;
            ImageSpan span;
            spannableString = new SpannableString(text);
            for (int i = 0; i < startInt.length; i++) {
                if (StringUtils.isNotEmpty(facename[i])) {
                    d = mContext.getResources().getDrawable(UIUtil.getImage(facename[i]));
                    d.setBounds(0, 0, w, h);
                    span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                    spannableString.setSpan(span, startInt[i], endInt[i],
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableString;

    }

    /**
     * Like doFaceText, but returns null when no face matched and converts only the first 15
     * pieces.
     */
    public SpannableString doFaceText2(Context mContext, String text, int w, int h) {
        SpannableString spannableString = null;
        if (StringUtils.isNotEmpty(text)) {
            String[] textList = text.split("&");
            int[] startInt = new int[textList.length];
            int[] endInt = new int[textList.length];
            String[] facename = new String[textList.length];
            int count = 0;
            int faceCount = 0;
            for (int i = 0; i < textList.length; i++) {
                String content = textList[i];

                // 找出表情，并检测顺序
                if (i > 0) {
                    char ch;
                    StringBuffer cb = new StringBuffer();
                    for (int j = 0; j < content.length(); j++) {
                        ch = content.charAt(j);
                        cb.append(ch);
                        for (int k = faceList.length - 1; k >= 0; k--) {
                            if (faceList[k].equals(cb.toString())) {
                                startInt[i] = count;
                                endInt[i] = startInt[i] + j + 1 + 1;
                                facename[i] = "f_static_" + (k + 1);
                                // Counts matches rather than pieces, and is only used as the
                                // non-zero test below.
                                faceCount++;
                            }
                        }
                    }
                    count = count + content.length() + 1;
                } else {
                    count = content.length();
                }
            }

            if (faceCount > 0) {
                Drawable d;
                ImageSpan span;
                spannableString = new SpannableString(text);
                // Piece 0 never holds a face, so at most 14 images are set. For example, text with
                // 20 faces leaves the last 6 as plain tokens.
                int ir = startInt.length > 15 ? 15 : startInt.length;
                for (int i = 0; i < ir; i++) {
                    if (StringUtils.isNotEmpty(facename[i])) {
                        d = mContext.getResources().getDrawable(UIUtil.getImage(facename[i]));
                        d.setBounds(0, 0, w, h);
                        span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                        spannableString.setSpan(span, startInt[i], endInt[i],
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return spannableString;
    }

}
