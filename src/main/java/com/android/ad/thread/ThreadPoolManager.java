/*
 * Lazily creates one shared TaskExecutor (core 4, max 8, scheduler 6) and forwards execute to its
 * post, so submitted runnables run on the main thread.
 */
package com.android.ad.thread;

public class ThreadPoolManager {
    private static volatile TaskExecutor executor = null;

    private static TaskExecutor getExecutor() {
        // Double-checked locking; the volatile field makes the constructed executor visible to
        // other threads.
        if (executor == null) {
            synchronized (ThreadPoolManager.class) {
                if (executor == null) {
                    executor = new TaskExecutor(
                            4,
                            8,
                            6);
                }
            }
        }

        return executor;
    }

    public static void execute(Runnable runnable) {
        getExecutor().post(runnable);
    }
}
