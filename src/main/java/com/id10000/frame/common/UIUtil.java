/*
 * Static Android UI helpers: centered and custom toasts, progress and confirm dialogs, long-press
 * popup bubbles placed next to a view, and reflection tweaks of framework fields. The toast
 * helpers post their work to the main thread when called from another thread. Other helpers report
 * on the device and app: network state and generation, whether the app is in the background, the
 * top activity and the status bar height. The rest compute thumbnail sizes and URLs, read an AMR
 * file's duration, and route message-list entries to activities by type code. The class keeps no
 * state of its own; shared flags such as pushout, lockpage and nettype live on the
 * PhoneApplication singleton and are read or written here. enterSubPageIntent takes its target
 * from enterSubPageClass, and both popup builders call measure before placing the window.
 */
package com.id10000.frame.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.ui.SystemBarTintManager;
import com.id10000.frame.ui.text.ExpressionUtil;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.NoticeApprovalActivity;
import com.id10000.ui.NoticeApprovalResultActivity;
import com.id10000.ui.NoticeDiscussionActivity;
import com.id10000.ui.NoticeFriendApprovalActivity;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.TrendsDetailActivity;
import com.id10000.ui.companynotice.CompanyNoticeActivity;
import com.id10000.ui.companynotice.SystemNoticeActivity;
import com.id10000.ui.contacts.ContactsFriendsActivity;
import com.id10000.ui.customer.CustomerActivity;
import com.id10000.ui.msg.MsgFailActivity;
import com.id10000.ui.notice.NoticeListActivity;
import com.id10000.ui.oldfriend.OldFriendActivity;
import com.id10000.ui.previewwork.PreviewActivity;
import com.id10000.ui.privatecircle.AboutMeActivity;
import com.id10000.ui.service.OAActivity;
import com.id10000.ui.service.ServiceActivity;
import com.id10000.ui.setting.PswLockShowActivity;
import com.id10000.ui.wallet.PayNoticeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class UIUtil {
	

	/**
	 * Shows a centered toast built on the application context. The looper identity check picks the
	 * branch. Off the main thread, the same steps are posted through
	 * PhoneApplication.runOnUiThread, because a Toast must be created on a thread that has a
	 * Looper.
	 */
	public static void toastById(final int resourceId, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast t = Toast.makeText(PhoneApplication.getInstance(), resourceId,
					duration);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		} else {
			PhoneApplication.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					Toast t = Toast.makeText(PhoneApplication.getInstance(),
							resourceId, duration);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			});
		}
	}

	/**
	 * Same main-thread routing as toastById, but with a literal string instead of a resource id.
	 */
	public static void toastByText(final String text, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast t = Toast.makeText(PhoneApplication.getInstance(), text,
					duration);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		} else {
			PhoneApplication.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					Toast t = Toast.makeText(PhoneApplication.getInstance(),
							text, duration);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			});
		}
	}

	/**
	 * Uses the caller's context instead of the application. A null context makes the call do
	 * nothing on either thread. The check is repeated inside the posted runnable because that code
	 * runs later.
	 */
	public static void toastById(final Context context, final int resourceId,
			final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (context != null) {
				Toast t = Toast.makeText(context, resourceId, duration);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
		} else {
			PhoneApplication.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					if (context != null) {
						Toast t = Toast.makeText(context, resourceId, duration);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				}
			});
		}
	}

	/**
	 * Text form of the context-taking toastById, with the same null-context rule and the same
	 * thread routing.
	 */
	public static void toastByText(final Context context, final String text,
			final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (context != null) {
				Toast t = Toast.makeText(context, text, duration);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
		} else {
			PhoneApplication.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					if (context != null) {
						Toast t = Toast.makeText(context, text, duration);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				}
			});
		}
	}

	/**
	 * Replaces the toast's default view with an inflated dialog_tip and pins it to the top, 55 dp
	 * down. With density 2.0 the y offset is (int)(55 * 2.0) = 110 px. makeText only supplies the
	 * Toast object here. context must be non-null, since it is dereferenced without a check.
	 */
	public static void toastTipById(final Context context,
			final int resourceId, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast t = Toast.makeText(context, resourceId, duration);			
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
			TextView message = (TextView) view.findViewById(R.id.message);
			message.setText(resourceId);			
	        DisplayMetrics dm = context.getResources().getDisplayMetrics();
			t.setView(view);
			t.setGravity(Gravity.TOP, 0, (int)(55 * dm.density));
			t.show();
		} else {
			PhoneApplication.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					Toast t = Toast.makeText(context, resourceId, duration);
					View view = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
					TextView message = (TextView) view.findViewById(R.id.message);
					message.setText(resourceId);
					DisplayMetrics dm = context.getResources().getDisplayMetrics();
					t.setView(view);
					t.setGravity(Gravity.TOP, 0, (int)(55 * dm.density));
					t.show();
				}
			});
		}
	}
	
	/**
	 * Centered two-line toast using dialog_diytoast. Each line is set only when its string is
	 * non-empty. message2 is made VISIBLE only in that case, so an empty text2 leaves the second
	 * line as the layout defines it, and an empty text keeps the first line's layout text.
	 */
	public static void toastDiyByText(final Context context,
			final String text,final String text2, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast t = Toast.makeText(context, text, duration);			
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_diytoast, null);
			TextView message = (TextView) view.findViewById(R.id.message);
			TextView message2 = (TextView) view.findViewById(R.id.message2);
			if(StringUtils.isNotEmpty(text)){
				message.setText(text);
			}
			if(StringUtils.isNotEmpty(text2)){
				message2.setVisibility(View.VISIBLE);
				message2.setText(text2);
			}
		
			t.setView(view);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		} else {
			PhoneApplication.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					Toast t = Toast.makeText(context, text, duration);
					View view = LayoutInflater.from(context).inflate(R.layout.dialog_diytoast, null);
					TextView message = (TextView) view.findViewById(R.id.message);
					TextView message2 = (TextView) view.findViewById(R.id.message2);
					if(StringUtils.isNotEmpty(text)){
						message.setText(text);
					}
					if(StringUtils.isNotEmpty(text2)){
						message2.setVisibility(View.VISIBLE);
						message2.setText(text2);
					}				
					t.setView(view);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			});
		}
	}
	
	/**
	 * Builds and shows a progress dialog that ignores outside touches but can still be cancelled
	 * with back, because setCancelable is true. Returns null when the activity is null or
	 * finishing, so callers must null-check before dismissing.
	 */
	public static AlertDialog createProgressDialogByText(Activity activity, String message){
		AlertDialog dialog = null;
		if(activity != null && !activity.isFinishing()){
			View view = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
			TextView messageTV = (TextView) view.findViewById(R.id.message);
			messageTV.setText(message);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        dialog = builder.create();
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.setCancelable(true);
	        dialog.show();
	        
	        // setContentView runs after show(): the AlertDialog installs its own layout when it is
	        // first shown, and a view set before that would be replaced.
	        dialog.setContentView(view);
	        dialog.getWindow().setGravity(Gravity.CENTER);
	        // WRAP_CONTENT, applied after the content swap, shrinks the window to the inflated
	        // progress view instead of the default dialog width.
	        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
		}
		return dialog;
	}
	
	/**
	 * Steps match createProgressDialogByText one for one, including the null return and the
	 * show-then-setContentView order.
	 */
	public static AlertDialog createProgressDialogByText2(Activity activity, String message){
		AlertDialog dialog = null;
		if(activity != null && !activity.isFinishing()){
			View view = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
			TextView messageTV = (TextView) view.findViewById(R.id.message);
			messageTV.setText(message);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        dialog = builder.create();
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.setCancelable(true);
	        dialog.show();
	        
	        dialog.setContentView(view);
	        dialog.getWindow().setGravity(Gravity.CENTER);
	        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
		}
		return dialog;
	}
	
	/**
	 * Resource-id form of createProgressDialogByText: the message comes from resId, and the null
	 * return and step order are the same.
	 */
	public static AlertDialog createProgressDialogById(Activity activity, int resId){
		AlertDialog dialog = null;
		if(activity != null && !activity.isFinishing()){
			View view = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
			TextView messageTV = (TextView) view.findViewById(R.id.message);
			messageTV.setText(resId);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        dialog = builder.create();
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.setCancelable(true);
	        dialog.show();
	        
	        dialog.setContentView(view);
	        dialog.getWindow().setGravity(Gravity.CENTER);
	        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
		}
		return dialog;
	}
	
	/**
	 * Steps match createProgressDialogById one for one.
	 */
	public static AlertDialog createProgressDialogById2(Activity activity, int resId){
		AlertDialog dialog = null;
		if(activity != null && !activity.isFinishing()){
			View view = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
			TextView messageTV = (TextView) view.findViewById(R.id.message);
			messageTV.setText(resId);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        dialog = builder.create();
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.setCancelable(true);
	        dialog.show();
	        
	        dialog.setContentView(view);
	        dialog.getWindow().setGravity(Gravity.CENTER);
	        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
		}
		return dialog;
	}

	/**
	 * 解决scrollview里嵌套listview只能显示一行的问题
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter there is nothing to measure, so the current height is kept.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {// listAdapter.getCount()返回数据项的数目
			// getView gets no convertView, so each row is freshly created only for measuring.
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes two specs of mode UNSPECIFIED and size 0, so each row reports
			// its natural height regardless of the ListView's width.
			listItem.measure(0, 0);// 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count - 1, floored at 0 for an empty adapter.
		// Example: 3 rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304 px; 0 rows give 0.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
																				// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	// 打开软键盘
	public static void openSoftKeyboard(EditText et) {
		// Flag 0 requests an explicit show with no extra flags, targeting et as the view that
		// receives input.
		InputMethodManager imm = (InputMethodManager) et.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
	}

	// 隐藏软键盘
	public static void closeSoftKeyboard(Context context) {
		// context must be an Activity, because it is cast to one to find the focused view; that
		// view's window token tells the input manager which window's keyboard to hide. With no
		// focused view, nothing is hidden.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			if(((Activity) context).getCurrentFocus() != null){
				imm.hideSoftInputFromWindow(((Activity) context)
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	/**
	 * Writes false into the mShowing field declared by the dialog's direct superclass.
	 * getDeclaredField searches only that one class, so this reaches the field only when the
	 * dialog's class directly extends the declaring class, as AlertDialog does with Dialog.
	 * Otherwise the exception is swallowed and nothing changes. dismissDialog writes true back.
	 */
	public static void notDismissDialog(DialogInterface dialog){
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
	        field.setAccessible(true);
	        // 将mShowing变量设为false，表示对话框已关闭
	        field.set(dialog, false);
		} catch (Exception e) {
		}		
	}
	
	/**
	 * Counterpart of notDismissDialog: sets mShowing back to true through the same superclass
	 * lookup, and likewise ignores any reflection failure.
	 */
	public static void dismissDialog(DialogInterface dialog){
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
	        field.setAccessible(true);
	        // 将mShowing变量设为true，使对话框可以被关闭
	        field.set(dialog, true);
		} catch (Exception e) {
		}		
	}

	// 获取字体
	public static Typeface getTypeface(String url) {
		// url is a path inside the application's assets folder, not a web address; a missing asset
		// surfaces as an exception from createFromAsset.
		Typeface fontFace = Typeface.createFromAsset(PhoneApplication
				.getInstance().getAssets(), url);
		return fontFace;
	}

	// 获取Image 资源
	public static int getImage(String pic) {
		// Starts from head_default, which is returned for a null, blank or unknown name.
		int i = R.drawable.head_default;
		if (pic != null && !pic.trim().equals("")) {
			Class<R.drawable> draw = R.drawable.class;
			Field field;
			try {
				// Looks the name up as a static field of R.drawable by reflection, so pic must
				// match the resource field name exactly, for example head_default.
				field = draw.getDeclaredField(pic);
				// getInt on a static field ignores its argument, so passing pic here does not
				// affect the result.
				int d = field.getInt(pic);
				i = d;
			} catch (Exception e) {
			}
		}
		return i;
	}
	
	// 获取OA icon
	public static int getOAIcon(int index){
		// Indexes 1 to 17 map to the matching idapp_*_normal drawables; any other index returns 0,
		// which is not a valid resource id.
		int i = 0;
		switch (index) {
		case 1:
			i = R.drawable.idapp_toexamine_normal;
			break;
		case 2:
			i = R.drawable.idapp_todotask_normal;
			break;
		case 3:
			i = R.drawable.idapp_meetingremind_normal;
			break;
		case 4:
			i = R.drawable.idapp_worksummery_normal;
			break;
		case 5:
			i = R.drawable.idapp_myapply_normal;
			break;
		case 6:
			i = R.drawable.idapp_mytask_normal;
			break;
		case 7:
			i = R.drawable.idapp_mysummery_normal;
			break;
		case 8:
			i = R.drawable.idapp_myfootprint_normal;
			break;
		case 9:
			i = R.drawable.idapp_sendapply_normal;
			break;
		case 10:
			i = R.drawable.idapp_assigntask_normal;
			break;
		case 11:
			i = R.drawable.idapp_organizemeeting_normal;
			break;
		case 12:
			i = R.drawable.idapp_writesummery_normal;
			break;
		case 13:
			i = R.drawable.idapp_wantdayoff_normal;
			break;

		case 14:
			i = R.drawable.idapp_wantreimbursement_normal;
			break;
		case 15:
			i = R.drawable.idapp_attendancestatistics_normal;
			break;
		case 16:
			i = R.drawable.idapp_workerfootprint_normal;
			break;
		case 17:
			i = R.drawable.idapp_message_normal;
			break;
		}
		return i;
	}

	// 模拟按键事件
	public static void simulateKey(final int KeyCode) {
		// Runs on a new thread for each call, because Instrumentation.sendKeyDownUpSync waits for
		// the key events to be handled and may not be called from the main thread. Exceptions are
		// printed, not rethrown.
		new Thread() {
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(KeyCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 判断应用是否处于后台（锁屏时视为后台）
	public static boolean isBackground(Context context) {
		// Returns true while the keyguard restricts input, so a locked screen counts as background
		// whatever the process state.
		KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);  
		boolean flag = true;
		if(!mKeyguardManager.inKeyguardRestrictedInputMode()){
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> appProcesses = activityManager
					.getRunningAppProcesses();
			// Finds this app's process by matching processName to the package name. An
			// IMPORTANCE_FOREGROUND entry gives false, any other importance gives true, and no
			// matching entry falls through to true.
			for (RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(context.getPackageName())) {
					if (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return flag;
					} else {
						return false;
					}
				}
			}
		}
		return flag;
	}

	// 检测指定Activity是否位于栈顶
	public static boolean isTopActivity(String activityName, Context context) {
		
		// Only the first entry returned by getRunningTasks, the most recent task, is inspected;
		// the MAX_VALUE limit does not change which entry that is.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);
	    String tempName = null;
	    if (runningTaskInfos != null) {
	    	tempName = runningTaskInfos.get(0).topActivity.toString();
	    }
	    // Substring test on ComponentName.toString(): for example
	    // 'ComponentInfo{pkg/pkg.ui.SendMsgActivity}' contains 'SendMsgActivity'. A short name
	    // therefore also matches any longer class name that contains it.
	    return tempName == null?false:tempName.contains(activityName);
	}

	/**
	 * 修改ListView的快速滚动条
	 * 
	 * @param listView
	 */
	public static void changeFastScroll(ListView listView) {
		// Reaches AbsListView's private mFastScroller object and swaps its mThumbDrawable for
		// top_bg. This depends on the framework's private field names. Unlike the silent
		// reflection helpers above, any failure is rethrown as a RuntimeException.
		try {// 首先获取该cls类型
			Class cls = AbsListView.class;
			// 通过该cls获取成员变量
			Field f = cls.getDeclaredField("mFastScroller");
			f.setAccessible(true);
			// 通过该属性获取指定实例中由该 Field 表示的属性的值
			Object o = f.get(listView);
			// 重新定义一个cls
			cls = f.getType();
			// 获取上面对象的成员变量
			f = cls.getDeclaredField("mThumbDrawable");
			f.setAccessible(true);
			// 获取o实例中的f标示的属性
			Drawable drawable = (Drawable) f.get(o);
			Drawable dra2 = PhoneApplication.getInstance().getResources().getDrawable(
					R.drawable.top_bg);
			f.set(o, dra2);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获得amr录音文件的播放时间
	 * 
	 * @param file
	 *            录音文件
	 * @return 毫秒
	 * @throws IOException
	 */
	public static long getAmrDuration(File file) throws IOException {
		// Starts at -1 ms and adds 20 ms per frame found. A file holding only its first 6 bytes
		// yields -1, and a file with one frame yields 19.
		long duration = -1;
		int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0,
				0, 0 };
		RandomAccessFile randomAccessFile = null;
		int frameCount = 0;
		try {
			randomAccessFile = new RandomAccessFile(file, "rw");
			long length = file.length();
			// 文件的长度
			int pos = 6;
			int packedPos = -1;
			byte[] datas = new byte[1];
			while (true) {
				if (!(pos < length)) {
					break;
				}
				randomAccessFile.seek(pos);
				// A short read while pos is still inside the file length replaces the -1 start
				// with (length - 6) / 650; the per-frame time is still added afterwards.
				if (randomAccessFile.read(datas, 0, 1) != 1) {
					duration = length > 0 ? ((length - 6) / 650) : 0;
					break;
				}
				// Bits 3 to 6 of the frame header byte select an entry of packedSize. The & 0x0F
				// mask keeps the index within the table's 16 entries even when the signed byte is
				// negative. Example: header 0x3C gives (0x3C >> 3) & 0x0F = 7, size 31, so the
				// next header is 32 bytes further on.
				packedPos = (datas[0] >> 3) & 0x0F;
				// The + 1 steps over the header byte itself; entries of 0 advance by just that one
				// byte.
				pos += packedSize[packedPos] + 1;
				frameCount++;
			}
		} catch (Throwable e) {
			// On any failure the file is closed before the Throwable is rethrown to the caller.
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
			throw e;
		}
		duration += frameCount * 20;
		// On the normal path the file is closed here, after the loop stops once pos reaches or
		// passes the file length.
		if (randomAccessFile != null) {
			randomAccessFile.close();
		}
		return duration;
	}

	/**
	 * 创建长按气泡框
	 * 
	 * @return
	 */
	public static PopupWindow createLongPopNew(Context context, View v,
			int[] names, int[] icons, final LongPopClickListener listener) {
		// 屏幕密度
		float density = context.getResources().getDisplayMetrics().density;
		// 屏幕宽
		int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		// 主体根布局
		LinearLayout ll_root = new LinearLayout(context);
		// 设置垂直方向
		ll_root.setOrientation(LinearLayout.VERTICAL);
		// 长按气泡框
		final PopupWindow popView = new PopupWindow(ll_root,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable, with a non-null background, lets a touch outside
		// the bubble or the back key dismiss it.
		popView.setFocusable(true);
		popView.setTouchable(true);
		popView.setOutsideTouchable(true);
		popView.setBackgroundDrawable(context.getResources().getDrawable(
				R.color.transparent));
		// 布局参数1
		LinearLayout.LayoutParams lp_updown = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 布局参数2
		LinearLayout.LayoutParams lp_item = new LinearLayout.LayoutParams(
				(int) (60 * density), LayoutParams.MATCH_PARENT);
		// 气泡框上方的箭头
		ImageView iv_up = new ImageView(context);
		// 气泡框上方的箭头的父布局
		LinearLayout ll_up = new LinearLayout(context);
		// 设置布局参数
		iv_up.setLayoutParams(lp_updown);
		// 设置图标资源
		iv_up.setImageResource(R.drawable.long_pop_up);
		// 添加控件到布局上
		ll_up.addView(iv_up);
		// 默认隐藏
		ll_up.setVisibility(View.GONE);

		// 气泡框下方的箭头
		ImageView iv_down = new ImageView(context);
		// 气泡框下方的箭头的父布局
		LinearLayout ll_down = new LinearLayout(context);
		// 设置布局参数
		iv_down.setLayoutParams(lp_updown);
		// 设置图标资源
		iv_down.setImageResource(R.drawable.long_pop_down);
		// 添加控件到布局上
		ll_down.addView(iv_down);

		// 气泡按钮父布局
		LinearLayout ll_content = new LinearLayout(context);
		// 设置水平方向
		ll_content.setOrientation(LinearLayout.HORIZONTAL);
		// 设置气泡背景资源
		ll_content.setBackgroundResource(R.drawable.long_pop_bg);
		// 设置内边距
		ll_content.setPadding((int) (5 * density), (int) (5 * density),
				(int) (5 * density), (int) (5 * density));

		// names[0] and icons[0] are read unconditionally, so both arrays need at least one entry.
		// icons must be at least as long as names, because the loop below indexes it with the same
		// positions.
		ImageView ivFirst = new ImageView(context);
		// 设置图标资源
		ivFirst.setImageResource(icons[0]);
		TextView tvFirst = new TextView(context);
		// 设置文字及文字大小，颜色
		tvFirst.setText(names[0]);
		tvFirst.setTextColor(context.getResources().getColor(R.color.WHITE));
		tvFirst.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tvFirst.setGravity(Gravity.CENTER);
		// 设置顶部内边距
		tvFirst.setPadding(0, (int) (3 * density), 0, 0);

		// 添加控件到子布局上
		LinearLayout ll_first = new LinearLayout(context);
		// 设置Tag为按钮文字对应的资源Id
		ll_first.setTag(names[0]);
		// 设置布局参数
		ll_first.setLayoutParams(lp_item);
		// 设置垂直方向
		ll_first.setOrientation(LinearLayout.VERTICAL);
		// 设置中心对齐
		ll_first.setGravity(Gravity.CENTER);
		// 设置背景变色
		ll_first.setOnTouchListener(new ButtonTouchListener());
		ll_first.addView(ivFirst);
		ll_first.addView(tvFirst);
		// The tag holds the names resource id boxed as an Integer. The click casts it back and
		// passes it along with the popup, so the listener can tell which button was tapped and
		// dismiss the bubble. A null listener makes clicks no-ops.
		ll_first.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(popView, v, (Integer) v.getTag());
				}
			}
		});
		ll_content.addView(ll_first);

		// 遍历数组显示按钮
		for (int i = 1; i < names.length; i++) {
			// 获取按钮图标
			ImageView imageView = new ImageView(context);
			// 设置图标资源
			imageView.setImageResource(icons[i]);
			// 获取按钮文字
			TextView textView = new TextView(context);
			textView.setText(names[i]);
			textView.setTextColor(context.getResources().getColor(R.color.WHITE));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(0, (int) (3 * density), 0, 0);

			// 添加控件到子布局上
			LinearLayout linearLayout = new LinearLayout(context);
			// 设置Tag为按钮文字对应的资源Id
			linearLayout.setTag(names[i]);
			linearLayout.setLayoutParams(lp_item);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER);
			// 背景变色
			linearLayout.setOnTouchListener(new ButtonTouchListener());

			linearLayout.addView(imageView);
			linearLayout.addView(textView);
			// Each extra button gets the same handler as the first, reading its own tag, so the
			// listener is not told the position, only the label id.
			linearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(popView, v, (Integer) v.getTag());
					}
				}
			});

			ll_content.addView(linearLayout);
		}

		// 添加控件到布局上
		ll_root.addView(ll_up);
		// Children are stacked top to bottom: up arrow, buttons, down arrow. lp_updown is the same
		// object on both arrow ImageViews, so the leftMargin set later moves whichever arrow ends
		// up visible.
		ll_root.addView(ll_content);
		ll_root.addView(ll_down);

		// 计算气泡宽及高
		measure(ll_root);
		// 气泡宽
		int rootW = ll_root.getMeasuredWidth();
		// 气泡高
		int rootH = ll_root.getMeasuredHeight();
		// 按钮的左上角坐标值
		int viewloc[] = new int[2];
		// 获取窗口内的绝对坐标(定位气泡框所需要)
		v.getLocationInWindow(viewloc);
		// 定位X坐标
		int x;
		//View的宽
		if (v.getWidth() <= rootW) {
			//View的宽+2倍按钮x坐标 小于  屏幕宽
			if ((viewloc[0] << 1) + v.getWidth() < widthPixels) {
				//按钮x坐标
				x = viewloc[0];
			} else {
				//View宽+按钮x坐标-气泡框的宽
				x = viewloc[0] + v.getWidth() - rootW;
			}
		} else {
			//气泡框与按钮水平居中对齐
			x = (((viewloc[0] << 1) + v.getWidth()) - rootW) >> 1;
		}
		// 设置指示箭头的位置
		lp_updown.leftMargin = viewloc[0] - x + (v.getWidth() >> 1) - 18;
		// 定位Y坐标
		int y;
		// The bubble goes above the view only when more than 60 dp of window remains above it
		// after subtracting the bubble height. The measured height already includes one arrow row,
		// so swapping which arrow is visible keeps that height. Example: density 2, view top 500,
		// rootH 200 gives 300 > 120, so it goes above with y = 300.
		if (viewloc[1] - rootH > 60 * density) {
			// 气泡框显示在按钮上方
			ll_up.setVisibility(View.GONE);
			ll_down.setVisibility(View.VISIBLE);
			// 设置Y坐标
			y = viewloc[1] - rootH;
		} else {
			// 气泡框显示在按钮下方
			ll_up.setVisibility(View.VISIBLE);
			ll_down.setVisibility(View.GONE);
			// 设置Y坐标
			y = viewloc[1] + v.getHeight();
		}
		// Horizontal rule used above: if the view is no wider than the bubble, the bubble aligns
		// to the view's left edge when the view's center lies in the left half of the screen, else
		// to its right edge. A wider view gets the bubble centered on it. Example: screen 1080,
		// view left 100, width 200, bubble 400: 400 < 1080 so x = 100, arrow margin 100 - 100 +
		// 100 - 18 = 82. NO_GRAVITY makes x and y window coordinates, matching
		// getLocationInWindow.
		popView.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
		return popView;
	}

	/**
	 * 创建长按气泡框(复制、转发、删除) type 控制显示哪些按钮
	 * 
	 * @param context
	 *            上下文
	 * @param v
	 *            参照View
	 * @param ptype
	 *            弹出方式 1竖直方向 其他水平方向
	 * @return
	 */
	public static PopupWindow createLongPop(Context context, View v, int type,
			int ptype) {
		// Builds a fixed three-button bubble (copy, redirect, delete) with 1 px separators. Unlike
		// createLongPopNew it sets no click handlers; the string tags are how each part can be
		// found in the returned popup's content view.
		final LinearLayout view = new LinearLayout(context);
		final LinearLayout l_content = new LinearLayout(context);
		final LinearLayout l_content1 = new LinearLayout(context);
		final LinearLayout l_content2 = new LinearLayout(context);
		final LinearLayout l_content3 = new LinearLayout(context);
		final ImageView l_vline1 = new ImageView(context);
		final ImageView l_vline2 = new ImageView(context);
		final ImageView l_icon1 = new ImageView(context);
		final ImageView l_icon2 = new ImageView(context);
		final ImageView l_icon3 = new ImageView(context);
		final TextView l_iconT1 = new TextView(context);
		final TextView l_iconT2 = new TextView(context);
		final TextView l_iconT3 = new TextView(context);
		final LinearLayout l_downly = new LinearLayout(context);
		final ImageView l_down = new ImageView(context);
		final LinearLayout l_uply = new LinearLayout(context);
		final ImageView l_up = new ImageView(context);

		// 获取屏幕的密度
		float density = context.getResources().getDisplayMetrics().density;
		// 屏幕宽
		int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		// 控件布局
		final LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				(int) (60 * density), LayoutParams.MATCH_PARENT);
		// lp2 is 1 px wide and full height, which makes a vertical separator between two buttons.
		final LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(1,
				LayoutParams.MATCH_PARENT);
		final LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// 设置控件属性
		view.setOrientation(LinearLayout.VERTICAL);
		l_content.setBackgroundResource(R.drawable.long_pop_bg);
		l_content.setPadding((int) (5 * density), (int) (5 * density),
				(int) (5 * density), (int) (5 * density));

		l_content1.setTag("l_content1");
		l_content1.setLayoutParams(lp1);
		l_content1.setOrientation(LinearLayout.VERTICAL);
		l_content1.setGravity(Gravity.CENTER);
		// 背景变色
		l_content1.setOnTouchListener(new ButtonTouchListener());

		l_content2.setTag("l_content2");
		l_content2.setLayoutParams(lp1);
		l_content2.setOrientation(LinearLayout.VERTICAL);
		l_content2.setGravity(Gravity.CENTER);
		// 背景变色
		l_content2.setOnTouchListener(new ButtonTouchListener());

		l_content3.setTag("l_content3");
		l_content3.setLayoutParams(lp1);
		l_content3.setOrientation(LinearLayout.VERTICAL);
		l_content3.setGravity(Gravity.CENTER);
		// 背景变色
		l_content3.setOnTouchListener(new ButtonTouchListener());

		l_icon1.setTag("l_icon1");
		l_icon1.setImageResource(R.drawable.long_pop_icon1);
		l_icon2.setTag("l_icon2");
		l_icon2.setImageResource(R.drawable.long_pop_icon2);
		l_icon3.setTag("l_icon3");
		l_icon3.setImageResource(R.drawable.long_pop_icon3);

		l_iconT1.setTag("l_iconT1");
		l_iconT1.setText(R.string.copy);
		l_iconT1.setTextColor(context.getResources().getColor(R.color.WHITE));
		l_iconT1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		l_iconT1.setGravity(Gravity.CENTER);
		l_iconT1.setPadding(0, (int) (3 * density), 0, 0);

		l_iconT2.setTag("l_iconT2");
		l_iconT2.setText(R.string.redirect);
		l_iconT2.setTextColor(context.getResources().getColor(R.color.WHITE));
		l_iconT2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		l_iconT2.setGravity(Gravity.CENTER);
		l_iconT2.setPadding(0, (int) (3 * density), 0, 0);

		l_iconT3.setTag("l_iconT3");
		l_iconT3.setText(R.string.delete);
		l_iconT3.setTextColor(context.getResources().getColor(R.color.WHITE));
		l_iconT3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		l_iconT3.setGravity(Gravity.CENTER);
		l_iconT3.setPadding(0, (int) (3 * density), 0, 0);

		l_vline1.setTag("l_vline1");
		l_vline1.setLayoutParams(lp2);

		l_vline2.setTag("l_vline2");
		l_vline2.setLayoutParams(lp2);

		l_down.setLayoutParams(lp3);
		l_down.setImageResource(R.drawable.long_pop_down);
		l_up.setLayoutParams(lp3);
		l_up.setImageResource(R.drawable.long_pop_up);
		// The up arrow starts hidden; the placement code below decides which arrow shows.
		l_uply.setVisibility(View.GONE);

		// 控件添加
		l_content1.addView(l_icon1);
		l_content1.addView(l_iconT1);
		l_content2.addView(l_icon2);
		l_content2.addView(l_iconT2);
		l_content3.addView(l_icon3);
		l_content3.addView(l_iconT3);
		l_content.addView(l_content1);
		l_content.addView(l_vline1);
		l_content.addView(l_content2);
		l_content.addView(l_vline2);
		l_content.addView(l_content3);
		l_downly.addView(l_down);
		l_uply.addView(l_up);
		view.addView(l_uply);
		view.addView(l_content);
		view.addView(l_downly);

		// 根据类型显示或隐藏
		if (type == 2) {
			l_content1.setVisibility(View.GONE);
			l_vline1.setVisibility(View.GONE);
		} else if (type == 3) {
			l_content1.setVisibility(View.GONE);
			l_vline1.setVisibility(View.GONE);
			l_content2.setVisibility(View.GONE);
			l_vline2.setVisibility(View.GONE);
		} else if (type == 4) {
			l_vline1.setVisibility(View.GONE);
			l_content2.setVisibility(View.GONE);
			l_vline2.setVisibility(View.GONE);
			l_content3.setVisibility(View.GONE);
		} else if (type == 5) {
			l_vline2.setVisibility(View.GONE);
			l_content3.setVisibility(View.GONE);
		} else if (type == 6) {
			l_content1.setVisibility(View.GONE);
			l_vline1.setVisibility(View.GONE);
			l_vline2.setVisibility(View.GONE);
			l_content3.setVisibility(View.GONE);
		}

		final PopupWindow popView = new PopupWindow(view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popView.setFocusable(true);
		popView.setTouchable(true);
		popView.setOutsideTouchable(true);
		// A non-null background, here an empty BitmapDrawable, is what makes the outside-touch
		// setting above dismiss the popup.
		popView.setBackgroundDrawable(new BitmapDrawable());
		// 计算弹出框的宽高
		measure(view);
		int w = view.getMeasuredWidth();
		int h = view.getMeasuredHeight();
		// 定义x,y坐标，按钮左上角坐标
		int y;
		int[] l = new int[2];
		v.getLocationInWindow(l);
		int x;

		// 控制气泡框水平显示位置
		if (v.getWidth() <= w) {
			// Same horizontal rule as createLongPopNew: align the left or right edge depending on
			// which half of the screen holds the view's center, or center the bubble over a view
			// wider than it.
			if ((l[0] << 1) + v.getWidth() < widthPixels) {
				x = l[0];
			} else {
				x = l[0] + v.getWidth() - w;
			}
		} else {
			x = ((l[0] << 1) + v.getWidth() - w) >> 1;
		}

		// 控制气泡框竖直显示位置
		if (ptype == 1) { // 竖直方向或水平方向
			// 设置小图标距离左边 距离
			lp3.leftMargin = l[0] - x + (v.getWidth() >> 1) - 18;
			// 判断是否显示在上面还是下面
			if ((l[1] - h) > 60 * density) { // 显示在上面
				// With ptype 1 the arrow points at the view's horizontal center, and the bubble
				// sits wholly above or wholly below the view, choosing above only when more than
				// 60 dp is free.
				l_uply.setVisibility(View.GONE);
				l_downly.setVisibility(View.VISIBLE);
				y = l[1] - h;
			} else { // 显示在下面
				l_uply.setVisibility(View.VISIBLE);
				l_downly.setVisibility(View.GONE);
				y = l[1] + v.getHeight();
			}
		} else {
			// 小图标距离容器左边 距离
			lp3.leftMargin = (int) (w / 2 - 9 * density);
			// 判断是否显示在上面还是下面
			if ((l[1] - h) > 60 * density) { // 显示在上面
				// Other ptype values keep the arrow centered in the bubble (w / 2 minus 9 dp) and
				// anchor the bubble to the view's vertical middle. Example: view top 400, height
				// 100, h 200, density 2: 400 - 200 = 200 > 120, so y = 400 - 200 + 50 = 250.
				l_uply.setVisibility(View.GONE);
				l_downly.setVisibility(View.VISIBLE);
				y = l[1] - h + v.getHeight() / 2;
			} else { // 显示在下面
				l_uply.setVisibility(View.VISIBLE);
				l_downly.setVisibility(View.GONE);
				y = l[1] - 0 + (v.getHeight() / 2);
			}
		}
		// lp3 is shared by both arrow images, so the margin set above applies to whichever arrow
		// is visible at show time.
		popView.showAtLocation(v, Gravity.NO_GRAVITY, x, y);

		return popView;
	}

	// 测量控件宽高
	@SuppressWarnings("deprecation")
	public static void measure(View view) {
		// Two UNSPECIFIED specs let the view report its natural size; the popup builders need that
		// size before the popup has ever been laid out.
		view.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));
	}

	// 检测网络是否连接
	public static boolean checkNet() {
		// Returns true when an active network is available and connected. A null
		// ConnectivityManager skips both checks and also yields true, and any exception yields
		// false.
		boolean isok = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) PhoneApplication
					.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info == null || !info.isAvailable()) {
					return isok;
				}
				if (!info.isConnected()) {
					return isok;
				}
			}
			isok = true;
		} catch (Exception e) {
		}
		return isok;
	}

	// 点击消息提示跳转到聊天内容后检测真实密码锁
	public static void onResume(Activity activity) {
		try {
			// Acts only while the application's pushout flag is set and lockpage is false. The
			// user row for the current uid decides whether PswLockShowActivity starts. It receives
			// the lock type and value, plus the isOnscreen field for the three activity types
			// checked below.
			if (PhoneApplication.getInstance().pushout
					&& PhoneApplication.getInstance().lockpage == false) {
				if (StringUtils.isNotEmpty(StringUtils.getUid())) {
					FinalDb db = FinalDb.create(activity);
					// The uid is concatenated into the where clause as a quoted string, and only
					// the first matching row is used.
					List<UserEntity> ulist = db.findAllByWhere(UserEntity.class,
							"uid='" + StringUtils.getUid() + "'");
					if (ulist != null && ulist.size() > 0) {
						UserEntity u = ulist.get(0);
						if (u.isIspswlock()) {
							Intent intent = new Intent();
							intent.setClass(activity,
									PswLockShowActivity.class);
							if (activity instanceof SendMsgActivity) {
								intent.putExtra("isOnscreen",
										((SendMsgActivity) activity).isOnscreen);
							}
							if (activity instanceof OAActivity) {
								intent.putExtra("isOnscreen",
										((OAActivity) activity).isOnscreen);
							}
							if (activity instanceof NoticeListActivity) {
								intent.putExtra("isOnscreen",
										((NoticeListActivity) activity).isOnscreen);
							}
							intent.putExtra("psw_type", u.getPswlock_type());
							intent.putExtra("psw", u.getPswlock());
							activity.startActivity(intent);
						}
					}
				}
				// pushout is cleared whether or not the lock screen was started, so the check runs
				// once per push. An exception thrown earlier skips this reset and leaves the flag
				// set.
				PhoneApplication.getInstance().pushout = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置网络类型 1wifi 2 3 4 (上传图片默认压缩)
	public static int setnet() {
		// Returns 1 for Wi-Fi, and 2, 3 or 4 for mobile subtypes grouped as 2G, 3G and LTE. It
		// returns 0 for no network, other transports, unlisted subtypes or an exception. The
		// result is also written to PhoneApplication.nettype in every case.
		int type = 0;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) PhoneApplication
					.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null) {
					if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						type = 1;
					} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						switch (info.getSubtype()) {
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_IDEN:
							type = 2;
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
							type = 3;
							break;
						case TelephonyManager.NETWORK_TYPE_LTE:
							type = 4;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		PhoneApplication.getInstance().nettype = type;
		return type;
	}

	/**
	 * Without a size (w or h is 0), the box is a square one third of the screen width. Otherwise
	 * the longer side is scaled by density / 2 and capped at widthPixels / 3, and the other side
	 * follows the aspect ratio. Each side is then raised to at least 80 dp, which can break the
	 * ratio.
	 */
	public static int[] getTempImageWH(int w, int h, int widthPixels,
			float density) {
		int width = widthPixels / 3;
		int height = widthPixels / 3;
		if (w != 0 && h != 0) {
			float bili = density / 2.0F;
			// Example: screen 1080 px, density 3, image 400x300: 400 * 1.5 = 600 exceeds 360, so
			// width 360 and height 0.75 * 360 = 270, both above the 240 px floor. A 100x50 image
			// gives 150x75, then both sides are raised to 240.
			if (w > h) {
				width = (int) ((w * bili) > (widthPixels / 3) ? (widthPixels / 3)
						: (w * bili));
				height = (int) (((float) h / (float) w) * width);
			} else {
				height = (int) ((h * bili) > (widthPixels / 3) ? (widthPixels / 3)
						: (h * bili));
				width = (int) (((float) w / (float) h) * height);
			}
			if(width < 80 * density){
				width = (int)(80 * density);
			}
			if(height < 80 * density){
				height = (int)(80 * density);
			}
		}
		return new int[] { width, height };
	}

	/**
	 * Builds two names by appending _<w>x<h> with a suffix, then repeating the extension taken
	 * from the url's last '.'. For example 'a/b.jpg', 200, 100 gives 'a/b.jpg_200x100_80.jpg' and
	 * 'a/b.jpg_200x100_10.jpg'. The url must contain a '.'.
	 */
	public static String[] getTempImageUrl(String url, int w, int h) {
		// 压缩图片 80%
		String pUrl1 = url + "_" + w + "x" + h + "_80"
				+ url.substring(url.lastIndexOf("."));
		// 压缩图片 10%
		String pUrl2 = url + "_" + w + "x" + h + "_10"
				+ url.substring(url.lastIndexOf("."));
		return new String[] { pUrl1, pUrl2 };
	}

	// 沉浸式状态栏
	@TargetApi(19)
	public static void updateTranslucentState(Activity activity, int color) {
		// Below API 19 nothing happens. On 19 and up, the status bar becomes translucent and a
		// SystemBarTintManager paints it with color unless color is 0. The first child of the
		// content view gets fitsSystemWindows, so the layout is padded below the status bar
		// instead of drawn under it.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				WindowManager.LayoutParams winParams = activity.getWindow()
						.getAttributes();
				winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
				activity.getWindow().setAttributes(winParams);
				if (color != 0) {
					SystemBarTintManager mTintManager = new SystemBarTintManager(
							activity);
					mTintManager.setStatusBarTintEnabled(true);
					mTintManager.setStatusBarTintColor(color);
				}
				View v = ((ViewGroup) activity.getWindow().getDecorView()
						.findViewById(android.R.id.content)).getChildAt(0);
				if (v != null) {
					v.setFitsSystemWindows(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 沉浸式状态栏
	@TargetApi(19)
	public static void updateTranslucentStateResource(Activity activity, int resource) {
		// Same steps as updateTranslucentState, but the tint comes from a resource id; 0 skips the
		// tint.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				WindowManager.LayoutParams winParams = activity.getWindow()
						.getAttributes();
				winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
				activity.getWindow().setAttributes(winParams);
				if (resource != 0) {
					SystemBarTintManager mTintManager = new SystemBarTintManager(
							activity);
					mTintManager.setStatusBarTintEnabled(true);
					mTintManager.setStatusBarTintResource(resource);
				}
				View v = ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
				if (v != null) {
					v.setFitsSystemWindows(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the platform's status_bar_height dimension by name. getIdentifier returns 0 for an
	 * unknown name, which leaves the result at 0.
	 */
	public static int getStatusHeight(Resources res) {
		int result = 0;
		int resourceId = res.getIdentifier("status_bar_height", "dimen",
				"android");
		if (resourceId > 0) {
			result = res.getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Loads the message list for the current uid with MsgViewSql's query. With isFace, each
	 * entry's display text is prepared once. Types 11 and 21 to 27 are parsed as HTML; all others
	 * go through ExpressionUtil with 20 dp square emoticons (density 3 gives 60 px). A null
	 * context skips this step, and a null result becomes an empty list.
	 */
	public static List<MsgViewEntity> getMsgNoticeList(FinalDb db,
			Context context, boolean isFace) {
		List<MsgViewEntity> mvlist = db.findAllBySql(MsgViewEntity.class,
				MsgViewSql.getInstance().selectMsgViewL(StringUtils.getUid()));
		if (isFace) {
			if (context != null && mvlist != null) {
				int drawWidth = (int) (context.getResources()
						.getDisplayMetrics().density * 20);
				for (MsgViewEntity entity : mvlist) {
					if ("11".equals(entity.getType()) || ("21").equals(entity.getType()) || ("22").equals(entity.getType())
							|| ("23").equals(entity.getType()) || ("24").equals(entity.getType()) || ("25").equals(entity.getType())
							|| ("26").equals(entity.getType()) || ("27").equals(entity.getType())) {
						entity.setContentSpanner(Html.fromHtml(entity
								.getContent()));
					} else {
						entity.setContentSpanner(ExpressionUtil
								.getInstance().doFaceText2(context,
										entity.getContent(), drawWidth,
										drawWidth));
					}
				}
			}
		}
		if (mvlist == null) {
			mvlist = new ArrayList<MsgViewEntity>();
		}
		return mvlist;
	}

	public static Intent enterSubPageIntent(String fid, int leftText,String fname,String ftype, Context context) {
		String oa_url = context.getResources().getString(R.string.oa_url);
		Intent intent = new Intent();
		// The target class comes from enterSubPageClass, so each ftype branch below has to match
		// the activity chosen there. leftText goes into an int extra for most types; types 21 to
		// 26 use R.string.oa instead.
		intent.setClass(context, enterSubPageClass(fid,ftype));
		// Types 6, 7, 8 and 13 send fid and leftText; types 9 and 14 send only leftText.
		if(StringUtils.isNotEmpty(ftype) && ("6").equals(ftype)){//审批中心
			Bundle bundle = new Bundle();
			bundle.putString("fid", fid);
			bundle.putInt("leftText", leftText);
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("7").equals(ftype)){//好友审批
			Bundle bundle = new Bundle();
			bundle.putString("fid", fid);
			bundle.putInt("leftText", leftText);
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("8").equals(ftype)){//审批结果
			Bundle bundle = new Bundle();
			bundle.putString("fid", fid);
			bundle.putInt("leftText", leftText);
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("9").equals(ftype)){//通知列表
			Bundle bundle = new Bundle();
			bundle.putInt("leftText", leftText);
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("10").equals(ftype)){//OA客户
			// Types 10, 11 and 12 add fixed appId values of 3, 5 and 9; type 11 also passes fid
			// under the key sid.
			Bundle bundle = new Bundle();
			bundle.putInt("appId", 3);
			bundle.putInt("leftText", leftText);
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("11").equals(ftype)){//服务
			Bundle bundle = new Bundle();
			bundle.putInt("leftText", leftText);
			bundle.putString("sid", fid);
			bundle.putInt("appId", 5);
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("12").equals(ftype)){//企业通知
			Bundle bundle = new Bundle();
			bundle.putInt("leftText", leftText);
			bundle.putInt("appId", 9);
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("13").equals(ftype)){//讨论组
			Bundle bundle = new Bundle();
			bundle.putString("fid", fid);
			bundle.putInt("leftText", leftText);
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("14").equals(ftype)){//发送失败的消息
			Bundle bundle = new Bundle();
			bundle.putInt("leftText", leftText);
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("15").equals(ftype)){//新的朋友
			// Types 15 to 17 attach an empty bundle, so the target receives no extras; types 18
			// and 19 pass the current uid.
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("16").equals(ftype)){//往期新朋友
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("17").equals(ftype)){//交易通知
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("18").equals(ftype)){//与我相关
			Bundle bundle = new Bundle();
			bundle.putString("uid", StringUtils.getUid());
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("19").equals(ftype)){//系统通知
			Bundle bundle = new Bundle();
			bundle.putString("uid", StringUtils.getUid());
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("20").equals(ftype)){//企业号服务
			Bundle bundle = new Bundle();
			bundle.putBoolean("cono", true);
			// coid is set only when fid is numeric, so a non-numeric fid leaves it absent. content
			// and contentText go directly on the intent, content being a string resource id.
			if(StringUtils.isNumeric(fid)){
				bundle.putLong("coid", Long.parseLong(fid));
			}
			intent.putExtra("content", R.string.companyno);
			intent.putExtra("contentText", fname);
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("21").equals(ftype)){// 我的申请详情
			// Types 21 to 25 open an OA page: oa_url plus a fixed path, fname as the title under
			// content, and read set to 1. Type 26 does the same without read.
			Bundle bundle = new Bundle();
			bundle.putInt("leftText", R.string.oa);
			bundle.putString("url", oa_url + "/my/apply");
			bundle.putString("content", fname);
			bundle.putInt("read", 1);
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("22").equals(ftype)){// 我的待办详情
			Bundle bundle = new Bundle();
			bundle.putInt("leftText", R.string.oa);
			bundle.putString("url", oa_url + "/my/m_task");
			bundle.putString("content", fname);
			bundle.putInt("read", 1);
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("23").equals(ftype)){// 会议详情
			Bundle bundle = new Bundle();
			bundle.putInt("leftText", R.string.oa);
			bundle.putString("url", oa_url + "/meeting");
			bundle.putString("content", fname);
			bundle.putInt("read", 1);
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("24").equals(ftype)){// 工作汇报详情
			Bundle bundle = new Bundle();
			bundle.putInt("leftText", R.string.oa);
			bundle.putString("url", oa_url + "/my/work");
			bundle.putString("content", fname);
			bundle.putInt("read", 1);
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("25").equals(ftype)){// 同事工作汇报详情
			Bundle bundle = new Bundle();
			bundle.putInt("leftText", R.string.oa);
			bundle.putString("url", oa_url + "/work");
			bundle.putString("content", fname);
			bundle.putInt("read", 1);
			intent.putExtras(bundle);
		}else if(StringUtils.isNotEmpty(ftype) && ("26").equals(ftype)){// 申请列表
			Bundle bundle = new Bundle();
			bundle.putInt("leftText", R.string.oa);
			bundle.putString("url", oa_url + "/apply/?state_id=0");
			bundle.putString("content", fname);
			intent.putExtras(bundle);
		}else{
			// Any other type, including null or empty, sends all four inputs, matching the
			// SendMsgActivity fallback in enterSubPageClass.
			Bundle bundle = new Bundle();
			bundle.putString("fid", fid);
			bundle.putInt("leftText", leftText);
			bundle.putString("fname", fname);
			bundle.putString("ftype", ftype);
			intent.putExtras(bundle);
		}
		return intent;
	}
	
	/**
	 * Maps ftype to an activity through a ternary chain checked in order. 10 and 12 go to
	 * CustomerActivity or CompanyNoticeActivity when StringUtils.getCoid() is positive, else
	 * PreviewActivity. For 11, fid '1' uses that same coid test to pick OAActivity or
	 * PreviewActivity; any other fid gives ServiceActivity. 20 also maps to ServiceActivity, 21 to
	 * 26 to TrendsDetailActivity, and anything else, null included, to SendMsgActivity.
	 */
	public static Class enterSubPageClass(String fid,String ftype){
		return StringUtils.isNotEmpty(ftype) && ("6").equals(ftype) ? NoticeApprovalActivity.class
				: StringUtils.isNotEmpty(ftype) && ("7").equals(ftype) ? NoticeFriendApprovalActivity.class
						: StringUtils.isNotEmpty(ftype) && ("8").equals(ftype) ? NoticeApprovalResultActivity.class
								: StringUtils.isNotEmpty(ftype) && ("9").equals(ftype) ? NoticeListActivity.class
										
										//OA客户和OA服务跳转
										: StringUtils.isNotEmpty(ftype) && ("10").equals(ftype) ? StringUtils.getCoid() > 0 ? CustomerActivity.class : PreviewActivity.class 
												: StringUtils.isNotEmpty(ftype) && ("11").equals(ftype) ? "1".equals(fid) ? StringUtils.getCoid() > 0 ? OAActivity.class : PreviewActivity.class : ServiceActivity.class 
														: StringUtils.isNotEmpty(ftype) && ("12").equals(ftype) ? StringUtils.getCoid() > 0 ? CompanyNoticeActivity.class : PreviewActivity.class : StringUtils.isNotEmpty(ftype) && ("13").equals(ftype) ? NoticeDiscussionActivity.class
				: StringUtils.isNotEmpty(ftype) && ("14").equals(ftype) ? MsgFailActivity.class
						: StringUtils.isNotEmpty(ftype) && ("15").equals(ftype) ? ContactsFriendsActivity.class
								: StringUtils.isNotEmpty(ftype) && ("16").equals(ftype) ? OldFriendActivity.class 
										: StringUtils.isNotEmpty(ftype) && ("17").equals(ftype) ? PayNoticeActivity.class 
												: StringUtils.isNotEmpty(ftype) && ("18").equals(ftype) ? AboutMeActivity.class
														: StringUtils.isNotEmpty(ftype) && ("19").equals(ftype) ? SystemNoticeActivity.class
																: StringUtils.isNotEmpty(ftype) && ("20").equals(ftype) ? ServiceActivity.class
				: StringUtils.isNotEmpty(ftype) && ("21").equals(ftype) || ("22").equals(ftype) || ("23").equals(ftype)
				|| ("24").equals(ftype) || ("25").equals(ftype) || ("26").equals(ftype) ? TrendsDetailActivity.class : SendMsgActivity.class;
	}

	/**
	 * Encodes the bitmap as PNG; the quality value 100 is ignored by the PNG encoder. Recycling
	 * after compress is fine because the bytes are already in the stream. When needRecycle is
	 * true, the caller must not use bmp afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect; the catch only satisfies the
			// IOException that close declares.
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Shows a confirm dialog offering to download appName through the browser. The sure button
	 * fires an ACTION_VIEW intent for downloadUrl through context, then dismisses; cancel only
	 * dismisses. As with the progress dialogs, setContentView follows show() so the custom layout
	 * is kept, and the window spans the full width.
	 */
	@SuppressLint("InflateParams") 
	public static void showDialog(final Context context,String appName,final String downloadUrl) {
    	AlertDialog.Builder build = new AlertDialog.Builder(context);
        final AlertDialog dialog = build.create();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView message = (TextView) view.findViewById(R.id.message);
		Button cancelBT = (Button) view.findViewById(R.id.cancelBT);
		Button sureBT = (Button) view.findViewById(R.id.sureBT);
		
		title.setText("提示");
		message.setText("您还没有安装"+appName+",是否前往浏览器下载？");

		sureBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(downloadUrl);  
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		        context.startActivity(intent); 
				dialog.dismiss();
			}
		});
		cancelBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
	 
	/**
	 * Callback for createLongPopNew. It receives the popup so the handler can dismiss it, the
	 * tapped button, and the string resource id from names that labels that button.
	 */
	public static interface LongPopClickListener {
		void onClick(PopupWindow widow, View v, int tag);
	}

}
