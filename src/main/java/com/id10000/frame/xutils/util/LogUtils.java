package com.id10000.frame.xutils.util;

import android.util.Log;

/**
 * 日志，tag 为调用者的 类名.方法名(行号)
 */
public class LogUtils {

    public static boolean allowD = true;
    public static boolean allowE = true;

    private LogUtils() {
    }

    private static String generateTag() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // 0 getStackTrace, 1 generateTag, 2 d/e, 3 调用者
        if (trace.length < 4) {
            return "LogUtils";
        }
        StackTraceElement caller = trace[3];
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        return className + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
    }

    public static void d(String content) {
        if (allowD) {
            Log.d(generateTag(), String.valueOf(content));
        }
    }

    public static void d(String content, Throwable tr) {
        if (allowD) {
            Log.d(generateTag(), String.valueOf(content), tr);
        }
    }

    public static void e(String content) {
        if (allowE) {
            Log.e(generateTag(), String.valueOf(content));
        }
    }

    public static void e(String content, Throwable tr) {
        if (allowE) {
            Log.e(generateTag(), String.valueOf(content), tr);
        }
    }
}
