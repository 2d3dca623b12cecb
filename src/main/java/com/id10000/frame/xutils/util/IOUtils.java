package com.id10000.frame.xutils.util;

import java.io.Closeable;

public class IOUtils {

    private IOUtils() {
    }

    /**
     * 关闭流，忽略 null 和关闭时的异常
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
            }
        }
    }
}
