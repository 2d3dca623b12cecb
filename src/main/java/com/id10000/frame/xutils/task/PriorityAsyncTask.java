package com.id10000.frame.xutils.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台任务的公共线程池，网络请求和文件上传都在这里执行
 */
public class PriorityAsyncTask {

    private static final int CORE_POOL_SIZE = 5;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "PriorityAsyncTask #" + mCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    };

    public static final ExecutorService sDefaultExecutor = Executors.newFixedThreadPool(CORE_POOL_SIZE, sThreadFactory);

    private PriorityAsyncTask() {
    }

    public static void execute(Runnable runnable) {
        sDefaultExecutor.execute(runnable);
    }
}
