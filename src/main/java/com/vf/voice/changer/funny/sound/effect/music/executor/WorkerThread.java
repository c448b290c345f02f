/*
 * Thread that takes Runnables from its own blocking queue and runs them one at a time in arrival
 * order, exiting when it takes any other object.
 */
package com.vf.voice.changer.funny.sound.effect.music.executor;

import com.vf.voice.changer.funny.sound.effect.music.util.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressWarnings({"unchecked", "unused"})
public class WorkerThread extends Thread {

    private BlockingQueue<Object> queue;

    public WorkerThread() {
        queue = new LinkedBlockingQueue<>();
    }

    public WorkerThread(String name) {
        this();
        setName(name);
    }

    public void run() {
        while (true) {
            try {
                Object obj = queue.take();
                // An interrupt is logged and the loop waits again; an exception thrown by a task
                // ends the thread.
                if (obj instanceof Runnable) {
                    ((Runnable) obj).run();
                } else {
                    break;
                }
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
        }
    }

}
