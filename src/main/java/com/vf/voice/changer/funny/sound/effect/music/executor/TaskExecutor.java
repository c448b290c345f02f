/*
 * Static front for one lazily created AppExecutorManager with 4 core threads, 8 maximum pool
 * threads and 6 scheduler threads; each public method forwards to it.
 */
package com.vf.voice.changer.funny.sound.effect.music.executor;

public class TaskExecutor {

    private static volatile AppExecutorManager instance;

    private static AppExecutorManager getInstance() {
        // Double-checked locking; volatile makes the constructed manager visible to other threads
        // once it is assigned.
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new AppExecutorManager(4, 8, 6);
                }
            }
        }
        return instance;
    }

    public static void schedule(long delay, Runnable runnable) {
        getInstance().schedule(delay, runnable);
    }

    public static void execute(Runnable runnable) {
        getInstance().execute(runnable);
    }

    public static void postDelayed(long delay, Runnable runnable) {
        getInstance().postDelayed(delay, runnable);
    }

    public static void post(Runnable runnable) {
        getInstance().post(runnable);
    }
}
