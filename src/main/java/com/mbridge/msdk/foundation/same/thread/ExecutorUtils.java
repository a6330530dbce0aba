/*
 * Lazily builds and caches one shared thread pool and a boolean flag read from preferences. Both
 * methods lock on the class, so concurrent first calls create only one instance of each.
 */
package com.mbridge.msdk.foundation.same.thread;

import com.mbridge.msdk.foundation.tools.PreferenceUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ExecutorUtils {
    private static ThreadPoolExecutor executor;

    private static AtomicBoolean enabledFlag;

    public static synchronized boolean isEnabled() {
        if (enabledFlag == null) {
            // Preferences are read only on the first call; the cached value is returned after
            // that, and it defaults to false when the key is absent.
            boolean enabled = PreferenceUtils.getInstance().getBoolean("u_i_l_l_n", false);
            enabledFlag = new AtomicBoolean(enabled);
        }

        return enabledFlag != null && enabledFlag.get();
    }

    public static synchronized ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            // With 4 processors this gives 9 threads. Core and maximum sizes are equal, so extra
            // tasks wait in the unbounded queue.
            int corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
            long keepAliveTime = 5;

            BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<>();
            ThreadFactory threadFactory = new ExecutorThreadFactory();
            // Rejected tasks are dropped silently. With an unbounded queue this mainly happens
            // after shutdown.
            RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor.DiscardPolicy();

            executor = new ThreadPoolExecutor(
                    corePoolSize,
                    corePoolSize,
                    keepAliveTime,
                    TimeUnit.SECONDS,
                    workQueue,
                    threadFactory,
                    rejectedExecutionHandler);
        }
        // This runs on every call and lets idle core threads exit after 5 seconds.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
