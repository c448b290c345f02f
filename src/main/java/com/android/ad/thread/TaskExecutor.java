/*
 * Creates a thread pool, an optional scheduled pool, a started LooperThread and a Handler bound to
 * the main looper. post sends each non-null runnable through that Handler, so posted work runs on
 * the main thread.
 */
package com.android.ad.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static final Long keepAliveSeconds = 60L;

    private ExecutorService threadPool;
    private ScheduledThreadPoolExecutor scheduler;
    private Handler mainHandler;
    private LooperThread workerThread;
    private Map<Integer, Object> tags = new HashMap<Integer, Object>();
    private Object lock = new Object();

    public TaskExecutor(int corePoolSize, int maxPoolSize, int schedulerPoolSize) {
        // With an unbounded queue, ThreadPoolExecutor queues tasks once corePoolSize threads exist
        // instead of growing toward maxPoolSize; threads come from NamedThreadFactory at priority
        // 1.
        threadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(1));
        // scheduler stays null when schedulerPoolSize is 0 or negative.
        if (schedulerPoolSize > 0) {
            scheduler = new ScheduledThreadPoolExecutor(schedulerPoolSize);
        }
        mainHandler = new Handler(Looper.getMainLooper());
        workerThread = new LooperThread(ThreadPoolManager.class.getName());
        workerThread.start();
    }

    public void post(Runnable runnable) {
        // Null runnables are ignored.
        if (runnable == null) {
            return;
        }
        mainHandler.post(runnable);
    }
}
