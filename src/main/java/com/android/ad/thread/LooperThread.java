/*
 * Worker thread that takes items from its own blocking queue and runs each Runnable in turn on
 * itself; the first item that is not a Runnable ends the loop and the thread.
 */
package com.android.ad.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LooperThread extends Thread {

    private BlockingQueue<Object> queue;

    public LooperThread() {
        queue = new LinkedBlockingQueue<Object>();
    }

    public LooperThread(String name) {
        this();

        this.setName(name);
    }

    public void run() {
        while (true) {
            try {
                // Blocks until an item arrives; an interrupt is swallowed and the loop simply
                // waits again.
                Object obj = queue.take();
                if (obj instanceof Runnable) {
                    ((Runnable) obj).run();
                } else {
                    break;
                }
            } catch (InterruptedException e) {
            }
        }
    }
}
