// Stand-in for the Mintegral SDK class of this name: a ThreadFactory that names its threads.
package com.mbridge.msdk.foundation.same.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorThreadFactory implements ThreadFactory {
    private final AtomicInteger mCount = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "mb-executor-" + mCount.incrementAndGet());
    }
}
