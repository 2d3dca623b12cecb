package com.id10000.exception;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.id10000.PhoneApplication;
import com.id10000.db.entity.LogEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常堆栈写进日志目录（ContentValue.EXCEPTION_DIE_PATH）的一个文件，
 * 在 logTB 记一行（由 LogService 上传），再交给系统原来的处理器。
 */
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "AppExceptionHandler";
	private static AppExceptionHandler instance = null;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private AppExceptionHandler() {
	}

	public static synchronized AppExceptionHandler getInstance() {
		if (instance == null) {
			instance = new AppExceptionHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrash(ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	private void saveCrash(Throwable ex) {
		FileWriter writer = null;
		try {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			Log.e(TAG, sw.toString());
			File dir = new File(ContentValue.EXCEPTION_DIE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			long time = System.currentTimeMillis();
			String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
					.format(new Date(time)) + ".log";
			writer = new FileWriter(new File(dir, name));
			writer.write(sw.toString());
			writer.close();
			writer = null;

			LogEntity entity = new LogEntity();
			entity.setUid(StringUtils.getUid());
			entity.setPhone_type(Build.MANUFACTURER + " " + Build.MODEL + " Android "
					+ Build.VERSION.RELEASE);
			entity.setVersions(PhoneApplication.getInstance().getVersionName());
			entity.setNetwork_sp(String.valueOf(PhoneApplication.getInstance().nettype));
			entity.setLog_type(ex.getClass().getName());
			entity.setDie_count(1);
			entity.setTime(time / 1000);
			entity.setFileName(name);
			FinalDb.create(context).save(entity);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
