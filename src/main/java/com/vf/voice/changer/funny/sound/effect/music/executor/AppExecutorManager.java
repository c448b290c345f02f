/*
 * Holds the app's execution targets: a background thread pool, an optional scheduled pool, a
 * main-thread Handler and a started WorkerThread. Each public method drops a null command and
 * hands the rest to one of them. execute goes to the pool, schedule to the scheduler, and post and
 * postDelayed to the main thread.
 */
package com.vf.voice.changer.funny.sound.effect.music.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unchecked")
public class AppExecutorManager {

    private static final Long KEEP_ALIVE_SECONDS = 60L;

    private Map<Integer, Object> tokens = new HashMap<>();
    private Object lock = new Object();

    private ExecutorService executor;
    private ScheduledThreadPoolExecutor scheduler;
    private Handler mainHandler;
    private WorkerThread workerThread;

    public AppExecutorManager(int corePoolSize, int maxPoolSize, int schedulerPoolSize) {
        // With an unbounded LinkedBlockingQueue the pool never grows past corePoolSize, and extra
        // tasks wait in the queue instead; idle threads above core would time out after 60 s.
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(Thread.MIN_PRIORITY));
        // schedule needs a positive schedulerPoolSize here, since scheduler is otherwise left
        // null.
        if (schedulerPoolSize > 0) {
            scheduler = new ScheduledThreadPoolExecutor(schedulerPoolSize);
        }
        mainHandler = new Handler(Looper.getMainLooper());
        workerThread = new WorkerThread(TaskExecutor.class.getName());
        workerThread.start();
    }

    public void schedule(long delay, Runnable command) {
        if (command == null) return;
        scheduler.schedule(command, delay, TimeUnit.MILLISECONDS);
    }

    public void execute(Runnable command) {
        if (command == null) return;
        executor.execute(command);
    }

    public void postDelayed(long delay, Runnable command) {
        if (command == null) return;
        mainHandler.postDelayed(command, delay);
    }

    public void post(Runnable command) {
        if (command == null) return;
        mainHandler.post(command);
    }
}
