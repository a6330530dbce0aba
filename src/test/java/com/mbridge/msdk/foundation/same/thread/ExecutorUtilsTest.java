/*
 * Checks ExecutorUtils' shared pool and its switch. Every call must return the same pool instance.
 * That pool must run tasks on threads named by ExecutorThreadFactory, allow at most twice the
 * processor count plus one threads, and let idle core threads time out. The switch read from
 * PreferenceUtils must keep the first value it saw. The last test races first calls to confirm
 * that lazy creation yields a single pool.
 */
package com.mbridge.msdk.foundation.same.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mbridge.msdk.foundation.tools.PreferenceUtils;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorUtilsTest {

    @Test
    public void sharedPoolRunsTasksOnFactoryThreads() throws Exception {
        ThreadPoolExecutor executor = ExecutorUtils.getExecutor();
        assertSame(executor, ExecutorUtils.getExecutor());
        String thread = executor.submit(new Callable<String>() {
            @Override
            public String call() {
                return Thread.currentThread().getName();
            }
        }).get(5, TimeUnit.SECONDS);
        assertTrue(thread, thread.startsWith("mb-executor-"));
        // Example: on 4 processors the maximum pool size must be 9.
        assertEquals(Runtime.getRuntime().availableProcessors() * 2 + 1, executor.getMaximumPoolSize());
        assertTrue(executor.allowsCoreThreadTimeOut());
    }

    @Test
    public void switchIsReadOnce() {
        PreferenceUtils.getInstance().putBoolean("u_i_l_l_n", true);
        assertTrue(ExecutorUtils.isEnabled());
        PreferenceUtils.getInstance().putBoolean("u_i_l_l_n", false);
        assertTrue(ExecutorUtils.isEnabled());
    }

    @Test
    public void concurrentFirstCallsShareOnePool() throws Exception {
        Field field = ExecutorUtils.class.getDeclaredField("executor");
        field.setAccessible(true);
        ExecutorService callers = Executors.newFixedThreadPool(4);
        // The barrier releases all four callers together to make a race on lazy creation likely,
        // and 200 rounds raise the odds of hitting it.
        final CyclicBarrier barrier = new CyclicBarrier(4);
        try {
            for (int round = 0; round < 200; round++) {
                // Clearing the static field turns every round into a first call again.
                field.set(null, null);
                Future<?>[] results = new Future<?>[4];
                for (int i = 0; i < results.length; i++) {
                    results[i] = callers.submit(new Callable<ThreadPoolExecutor>() {
                        @Override
                        public ThreadPoolExecutor call() throws Exception {
                            barrier.await();
                            return ExecutorUtils.getExecutor();
                        }
                    });
                }
                for (Future<?> result : results) {
                    Object executor = result.get(5, TimeUnit.SECONDS);
                    // Every caller must get the instance left in the field, which shows that no
                    // caller built a second pool.
                    assertSame("round " + round, field.get(null), executor);
                }
            }
        } finally {
            callers.shutdownNow();
        }
    }
}
