package com.mbridge.msdk.foundation.same.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mbridge.msdk.foundation.tools.PreferenceUtils;

import org.junit.Test;

import java.util.concurrent.Callable;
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
}
