package com.id10000.frame.ui.link;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.id10000.R;

/**
 * 把 TextView 文字里的指定文字或匹配正则的文字变成可点击的链接：
 * LinkBuilder.on(textView).addLinks(links).addWebUrlLink().build()。
 * 未设颜色的链接用主题的 defaultLinkColor（没有时 Link.DEFAULT_COLOR）。
 */
public class LinkBuilder {

	private TextView textView;
	private List<Link> links = new ArrayList<Link>();

	private LinkBuilder(TextView textView) {
		this.textView = textView;
	}

	public static LinkBuilder on(TextView tv) {
		return new LinkBuilder(tv);
	}

	public LinkBuilder addLink(Link link) {
		links.add(link);
		return this;
	}

	public LinkBuilder addLinks(List<Link> links) {
		this.links.addAll(links);
		return this;
	}

	/** 网址链接：点击用浏览器打开 */
	public LinkBuilder addWebUrlLink() {
		Link link = new Link(Patterns.WEB_URL);
		link.setOnClickListener(new Link.OnClickListener() {
			@Override
			public void onClick(String clickedText) {
				String url = clickedText.startsWith("http://") || clickedText.startsWith("https://") ? clickedText
						: "http://" + clickedText;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				textView.getContext().startActivity(intent);
			}
		});
		links.add(link);
		return this;
	}

	/** 把链接加到 TextView 的文字上 */
	public void build() {
		CharSequence text = textView.getText();
		Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
		int defaultColor = getDefaultColor(textView.getContext());
		for (Link link : links) {
			if (link.getPattern() != null) {
				Matcher m = link.getPattern().matcher(spannable);
				while (m.find()) {
					applyLink(spannable, link, m.start(), m.end(), defaultColor);
				}
			} else if (link.getText() != null && link.getText().length() > 0) {
				Matcher m = Pattern.compile(Pattern.quote(link.getText().toString())).matcher(spannable);
				while (m.find()) {
					applyLink(spannable, link, m.start(), m.end(), defaultColor);
				}
			}
		}
		textView.setText(spannable);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void applyLink(Spannable spannable, final Link link, int start, int end, final int defaultColor) {
		final String clickedText = spannable.subSequence(start, end).toString();
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (link.getClickListener() != null) {
					link.getClickListener().onClick(clickedText);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(link.getTextColor() != 0 ? link.getTextColor() : defaultColor);
				ds.setUnderlineText(link.isUnderlined());
				if (link.getTypeface() != null) {
					ds.setTypeface(link.getTypeface());
				}
			}
		}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private static int getDefaultColor(Context context) {
		TypedArray a = context.getTheme().obtainStyledAttributes(R.styleable.LinkBuilder);
		int color = a.getColor(R.styleable.LinkBuilder_defaultLinkColor, Link.DEFAULT_COLOR);
		a.recycle();
		return color;
	}
}
