package com.id10000.frame.ui.multiclicktextview;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 在一段文字上挂多处点击：每个 InputObject 的区间点击时回调它的监听，并把它自己交回去。
 */
public class MultiActionTextView {

	private MultiActionTextView() {
	}

	/** 给 InputObject 的区间加上点击（不加下划线） */
	public static void addActionOnTextViewWithoutLink(final InputObject inputObject) {
		inputObject.getStringBuilder().setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (inputObject.getMultiActionTextviewClickListener() != null) {
					inputObject.getMultiActionTextviewClickListener().onTextClick(inputObject);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ds.linkColor);
				ds.setUnderlineText(false);
			}
		}, inputObject.getStartSpan(), inputObject.getEndSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/** 显示文字，可点击的部分用 linkColor 颜色 */
	public static void setSpannableText(TextView textView, SpannableStringBuilder stringBuilder, int linkColor) {
		textView.setLinkTextColor(linkColor);
		textView.setText(stringBuilder);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
