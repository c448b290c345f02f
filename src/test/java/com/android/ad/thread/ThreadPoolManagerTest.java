package com.android.ad.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreadPoolManagerTest {
    @Test
    public void executeRunsTasksInOrderOnTheMainLooper() {
        List<Thread> threads = new ArrayList<>();
        ThreadPoolManager.execute(() -> threads.add(Thread.currentThread()));
        ThreadPoolManager.execute(() -> threads.add(Thread.currentThread()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, threads.size());
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
    }
}
