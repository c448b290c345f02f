/*
 * Thread factory for pools whose threads share a numbered name prefix, run as non-daemon threads
 * and get the fixed priority given at construction.
 */
package com.android.ad.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    private static final AtomicInteger poolNumber = new AtomicInteger(1);

    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;

    private int priority = Thread.NORM_PRIORITY;

    public NamedThreadFactory( int priority ){

        this.priority = priority;

        SecurityManager s = System.getSecurityManager();
        group = ( s != null ) ? s.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
        // The static counter gives each factory its own pool number, so the first factory names
        // its threads "optimize-master-pool-1-thread-1", "optimize-master-pool-1-thread-2", and so
        // on.
        namePrefix = "optimize-master-pool-" +
                poolNumber.getAndIncrement() +
                "-thread-";
    }

    public Thread newThread( Runnable r ){

        // A stack size of 0 leaves the platform default.
        Thread t = new Thread( group, r,
                namePrefix + threadNumber.getAndIncrement(),
                0 );

        // New threads inherit daemon status from the thread that creates them, so it is cleared
        // here.
        if( t.isDaemon() )
            t.setDaemon( false );

        t.setPriority( priority );

        return t;
    }
}
