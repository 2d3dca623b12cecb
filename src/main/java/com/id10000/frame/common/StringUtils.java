package com.id10000.frame.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.SessionUser;
import com.id10000.db.entity.FriendEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串、登录会话、偏好设置和网络状态等常用工具。
 * 会话值（uid、coid、密码、cookie……）取自 PhoneApplication 持有的 SessionUser；
 * 还没有会话时取登录时写入默认偏好设置的同名键。
 */
public class StringUtils {

	private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
	private static final Pattern DECIMAL = Pattern.compile("[0-9]+(\\.[0-9]+)?");
	private static final Pattern PHONE = Pattern.compile("1[3-9][0-9]{9}");
	private static final Pattern EMAIL = Pattern
			.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
	private static final Pattern HTML = Pattern.compile("<[A-Za-z/!][^>]*>");
	private static final Pattern SPECIAL = Pattern
			.compile("[\\s`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？-]");

	/** 非 null 且去掉首尾空白后不为空、也不是 "null" */
	public static boolean isNotEmpty(String s) {
		return s != null && s.trim().length() > 0 && !"null".equals(s.trim());
	}

	public static boolean isEmpty(String s) {
		return !isNotEmpty(s);
	}

	/** 全为数字 */
	public static boolean isNumeric(String s) {
		return s != null && NUMERIC.matcher(s).matches();
	}

	/** 数字或带小数点的数字 */
	public static boolean isDecimal(String s) {
		return s != null && DECIMAL.matcher(s).matches();
	}

	/** 金额没有小数部分（可显示为整数） */
	public static boolean isFloat2Number(float f) {
		return f == (int) f;
	}

	/** 11 位手机号 */
	public static boolean isPhoneNumber(String s) {
		return s != null && PHONE.matcher(s).matches();
	}

	public static boolean checkEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/** 含有 html 标签 */
	public static boolean isHtml(String s) {
		return s != null && HTML.matcher(s).find();
	}

	/** 去掉空白和标点等特殊字符 */
	public static String clearSpecialChar(String s) {
		if (s == null) {
			return "";
		}
		return SPECIAL.matcher(s).replaceAll("");
	}

	/** 不是数字时为 0 */
	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 去掉号码中的空格、横线和 +86/86 前缀 */
	public static String fomatPhoneNumber(String number) {
		if (number == null) {
			return "";
		}
		String n = number.replace(" ", "").replace("-", "");
		if (n.startsWith("+86")) {
			n = n.substring(3);
		} else if (n.startsWith("86") && n.length() == 13) {
			n = n.substring(2);
		}
		return n;
	}

	/** 消息 XML 属性里的文字：转义 & ' " < > */
	public static String encodeString(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("'", "&apos;")
				.replace("\"", "&quot;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

	/** 秒数转为 时:分:秒（不足一小时为 分:秒） */
	public static String getTime(int second) {
		int h = second / 3600;
		int m = second % 3600 / 60;
		int s = second % 60;
		if (h > 0) {
			return String.format("%02d:%02d:%02d", h, m, s);
		}
		return String.format("%02d:%02d", m, s);
	}

	/**
	 * 成长值换算等级图标个数：等级 n 需要 n*n+4n 点成长值，每 4 级进一个更高的图标，
	 * 返回 {皇冠, 太阳, 月亮, 星星} 四个个数（64、16、4、1 级各一个）。
	 */
	public static int[] getLevel(long growth) {
		int level = 0;
		if (growth > 0) {
			level = (int) Math.floor(Math.sqrt(growth + 4) - 2);
		}
		int[] levels = new int[4];
		levels[0] = level / 64;
		levels[1] = level % 64 / 16;
		levels[2] = level % 16 / 4;
		levels[3] = level % 4;
		return levels;
	}

	// ---------------------------------------------------------------- 会话

	private static SessionUser getSessionUser() {
		return PhoneApplication.getInstance().getSessionUser();
	}

	private static SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(PhoneApplication
				.getInstance());
	}

	public static String getUid() {
		SessionUser user = getSessionUser();
		if (user != null) {
			return user.getUid();
		}
		return getPrefs().getString("uid", "");
	}

	public static long getCoid() {
		SessionUser user = getSessionUser();
		if (user != null) {
			return user.getCoid();
		}
		return getPrefs().getLong("coid", 0);
	}

	public static String getPassword() {
		SessionUser user = getSessionUser();
		if (user != null) {
			return user.getPassword();
		}
		return getPrefs().getString("password", "");
	}

	public static String getCookie() {
		SessionUser user = getSessionUser();
		if (user != null) {
			return user.getCookie();
		}
		return getPrefs().getString("cookie", "");
	}

	public static int getCsright() {
		SessionUser user = getSessionUser();
		if (user != null) {
			return user.getCsright();
		}
		return getPrefs().getInt("csright", 0);
	}

	public static String getTrack() {
		SessionUser user = getSessionUser();
		String track = null;
		if (user != null) {
			track = user.getTrack();
		} else {
			track = getPrefs().getString("track", "");
		}
		return track == null ? "" : track;
	}

	/** 权限位：access 中含有该位 */
	public static boolean hasThisAccess(int access) {
		SessionUser user = getSessionUser();
		int a = user != null ? user.getAccess() : getPrefs().getInt("access", 0);
		return (a & access) == access;
	}

	// ---------------------------------------------------------------- 偏好设置

	public static String getPrefsString(String key) {
		return getPrefs().getString(key, "");
	}

	public static String getPrefsString(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	public static void setPrefsString(String key, String value) {
		getPrefs().edit().putString(key, value).commit();
	}

	public static boolean getPrefsBoolean(String key) {
		return getPrefs().getBoolean(key, false);
	}

	public static void setPrefsBoolean(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).commit();
	}

	public static int getPrefsInt(String key) {
		return getPrefs().getInt(key, 0);
	}

	public static void setPrefsInt(String key, int value) {
		getPrefs().edit().putInt(key, value).commit();
	}

	// ---------------------------------------------------------------- 名称、头像

	/** 显示名：备注 > 标记名 > 昵称 > 号码 */
	public static String getUsername(FriendEntity f) {
		if (f == null) {
			return "";
		}
		if (isNotEmpty(f.getDescription())) {
			return f.getDescription();
		}
		return getIsNotName(f.getMarkname(), f.getNickname(), f.getFid());
	}

	/** 标记名 > 昵称 > 号码 */
	public static String getIsNotName(String markname, String nickname,
			String fid) {
		if (isNotEmpty(markname)) {
			return markname;
		}
		if (isNotEmpty(nickname)) {
			return nickname;
		}
		return fid == null ? "" : fid;
	}

	/** 显示头像：有 hdurl 用网络图，否则用自带的 head+header，都没有用默认头像 */
	public static void getIsNotUrl(String hdurl, String header,
			ImageView imageView, DisplayImageOptions options,
			ImageLoader imageLoader) {
		getIsNotUrl(hdurl, header, imageView, options, imageLoader,
				R.drawable.head_default);
	}

	/** 同上，都没有时用 defaultRes */
	public static void getIsNotUrl(String hdurl, String header,
			ImageView imageView, DisplayImageOptions options,
			ImageLoader imageLoader, int defaultRes) {
		if (isNotEmpty(hdurl)) {
			imageLoader.displayImage(hdurl, imageView, options);
		} else if (isNotEmpty(header)) {
			imageView.setImageResource(UIUtil.getImage("head" + header));
		} else {
			imageView.setImageResource(defaultRes);
		}
	}

	/** 同 getIsNotUrl，头像统一经 imageLoader 显示（列表里复用的视图不会留下旧图） */
	public static void getIsNotUrlX2(String hdurl, String header,
			ImageView imageView, DisplayImageOptions options,
			ImageLoader imageLoader) {
		imageLoader.displayImage(getIsNotUrl2(hdurl, header), imageView,
				options);
	}

	/** 头像地址：hdurl，否则 drawable:// 自带头像 */
	public static String getIsNotUrl2(String hdurl, String header) {
		if (isNotEmpty(hdurl)) {
			return hdurl;
		}
		if (isNotEmpty(header)) {
			return "drawable://" + UIUtil.getImage("head" + header);
		}
		return "drawable://" + R.drawable.head_default;
	}

	// ---------------------------------------------------------------- 拼音

	/** 按显示名写入好友的拼音字段 */
	public static void setPinyin(FriendEntity f) {
		CharacterParser.getInstance().setPinyin(f, getUsername(f));
	}

	/** 各字拼音首字母（大写），如 "张三" 为 "ZS" */
	public static String getSpells(String s) {
		return CharacterParser.getInstance().getInitials(s);
	}

	// ---------------------------------------------------------------- 系统

	/** 有网络连接；无网络且 show 时提示 */
	public static boolean checkNet(Context context, boolean show) {
		boolean net = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			net = info != null && info.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!net && show) {
			Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
		}
		return net;
	}

	public static boolean checkNet(Context context) {
		return checkNet(context, false);
	}

	/** 本应用当前任务里的 Activity 个数 */
	@SuppressWarnings("deprecation")
	public static int getRunningActivityNum(Context context) {
		try {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks != null && tasks.size() > 0) {
				return tasks.get(0).numActivities;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static void hideSystemKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSystemKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** WebView 的 UA 后加上应用标记和用户号 */
	public static String getUseragent(String useragent, String uid) {
		return useragent + " id10000/" + PhoneApplication.getInstance()
				.getVersionName() + " uid/" + uid;
	}

	/** 文件上传地址：url 为上传接口所在服务器，urlcdn 为上传后访问文件的地址 */
	public static Map<String, String> getFileUpPath() {
		Map<String, String> map = new HashMap<String, String>();
		String url = PhoneApplication.getInstance().getFile_url();
		map.put("url", url);
		map.put("urlcdn", url);
		return map;
	}

	/** JSON 对象转为 clazz 的实例（字段同名） */
	public static Object fromJsonToJava(JSONObject json, Class<?> clazz) {
		return new Gson().fromJson(json.toString(), clazz);
	}

	/**
	 * 生成二维码，logo 不为 null 时画在中间（边长 logoSize）。
	 */
	public static Bitmap createQrCode(String content, Bitmap logo, int width,
			int height, int logoSize) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content,
				BarcodeFormat.QR_CODE, width, height, hints);
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK
						: Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		if (logo != null && logoSize > 0) {
			Bitmap l = Bitmap.createScaledBitmap(logo, logoSize, logoSize,
					true);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(l, (width - logoSize) / 2,
					(height - logoSize) / 2, null);
		}
		return bitmap;
	}
}
