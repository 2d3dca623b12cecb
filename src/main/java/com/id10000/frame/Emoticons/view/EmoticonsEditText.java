package com.id10000.frame.Emoticons.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.id10000.frame.Emoticons.utils.EmoticonsUtils;
import com.id10000.frame.Emoticons.utils.ImageBase;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入框：文字里的表情代码（如 "[/wx]"）显示成表情图片，文字本身不变。
 */
public class EmoticonsEditText extends EditText {

	private static final Pattern CODE = Pattern.compile("\\[/[a-z0-9]+\\]");
	private static Map<String, String> codeToUri;

	public EmoticonsEditText(Context context) {
		super(context);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private static synchronized Map<String, String> getCodes() {
		if (codeToUri == null) {
			codeToUri = new HashMap<String, String>();
			for (String face : EmoticonsUtils.faceList) {
				String[] s = face.split(",");
				if (s.length == 2) {
					String name = s[0].contains(".") ? s[0].substring(0,
							s[0].lastIndexOf(".")) : s[0];
					codeToUri.put(s[1], ImageBase.Scheme.DRAWABLE.toUri(name));
				}
			}
		}
		return codeToUri;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (lengthAfter <= 0 || !(getText() instanceof Spannable)) {
			return;
		}
		Spannable spannable = getText();
		int end = Math.min(spannable.length(), start + lengthAfter);
		// 新输入的部分前后可能与已有文字拼成代码，向前多看一段
		int from = Math.max(0, start - 10);
		Matcher m = CODE.matcher(spannable.subSequence(from, end));
		int size = (int) (getTextSize() * 1.3f);
		while (m.find()) {
			int s = from + m.start();
			int e = from + m.end();
			if (spannable.getSpans(s, e, ImageSpan.class).length > 0) {
				continue;
			}
			String uri = getCodes().get(m.group());
			if (uri == null) {
				continue;
			}
			Drawable d = ImageBase.getDrawable(getContext(), uri);
			if (d != null) {
				d.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(d), s, e,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
