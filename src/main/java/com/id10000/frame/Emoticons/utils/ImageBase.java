package com.id10000.frame.Emoticons.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.Locale;

/**
 * 表情图片地址的几种来源（drawable://、assets://、file://、http(s)://）和按地址取图。
 */
public class ImageBase {

	public enum Scheme {
		HTTP("http"), HTTPS("https"), FILE("file"), ASSETS("assets"), DRAWABLE(
				"drawable"), UNKNOWN("");

		private String scheme;
		private String uriPrefix;

		Scheme(String scheme) {
			this.scheme = scheme;
			uriPrefix = scheme + "://";
		}

		public static Scheme ofUri(String uri) {
			if (uri != null) {
				for (Scheme s : values()) {
					if (s != UNKNOWN && s.belongsTo(uri)) {
						return s;
					}
				}
			}
			return UNKNOWN;
		}

		private boolean belongsTo(String uri) {
			return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
		}

		/** 加上前缀 */
		public String toUri(String path) {
			return uriPrefix + path;
		}

		/** 去掉前缀 */
		public String crop(String uri) {
			return uri.substring(uriPrefix.length());
		}

		public String getScheme() {
			return scheme;
		}
	}

	/** drawable:// 和 assets:// 的本地表情图，其他来源为 null */
	public static Drawable getDrawable(Context context, String uri) {
		Scheme scheme = Scheme.ofUri(uri);
		try {
			if (scheme == Scheme.DRAWABLE) {
				int id = context.getResources().getIdentifier(scheme.crop(uri),
						"drawable", context.getPackageName());
				if (id > 0) {
					return context.getResources().getDrawable(id);
				}
			} else if (scheme == Scheme.ASSETS) {
				InputStream in = context.getAssets().open(scheme.crop(uri));
				Drawable d = Drawable.createFromStream(in, null);
				in.close();
				return d;
			} else if (scheme == Scheme.FILE) {
				return Drawable.createFromPath(scheme.crop(uri));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
