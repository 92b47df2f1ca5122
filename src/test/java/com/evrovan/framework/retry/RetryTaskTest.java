/*
 * Tests the retry package's two task types. GuardedTask lets only one run of its callable go at a
 * time and returns null from execute() while another run holds it. RetryTask counts failed runs
 * under a preference key and, once the count reaches its limit, stamps the attempt so the interval
 * blocks further runs. waitUntilFree takes and releases the guard to wait for a background run to
 * finish.
 */
package com.evrovan.framework.retry;

import com.evrovan.dictation.AppTestCase;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RetryTaskTest extends AppTestCase {

    @Test
    public void guardedTaskRunsOneAtATime() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final GuardedTask task = new GuardedTask(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                started.countDown();
                release.await(5, TimeUnit.SECONDS);
                return true;
            }
        });
        // The callable blocks on release, so the guard stays held while the next line calls
        // execute().
        assertTrue(task.runAsync(null));
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // null shows that execute refuses to run while the asynchronous run holds the guard.
        assertNull(task.execute());
        release.countDown();
        // Once released, the background run frees the guard. execute then runs the callable itself
        // and returns its TRUE.
        for (int i = 0; i < 100 && !Boolean.TRUE.equals(task.execute()); i++) {
            Thread.sleep(20);
        }
        assertEquals(Boolean.TRUE, task.execute());
    }

    @Test
    public void failuresCountUntilTheLastThenTheIntervalHolds() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        // A one-slot array lets the anonymous callable see a new latch each round, since a
        // captured local must stay unchanged.
        final CountDownLatch[] done = {new CountDownLatch(1)};
        RetryTask task = new RetryTask(new Callable<Object>() {
            @Override
            public Object call() {
                runs.incrementAndGet();
                done[0].countDown();
                return false;
            }
        }, 60 * 60 * 1000L, "retry_test", 2);

        assertTrue(task.execute(null));
        assertTrue(done[0].await(5, TimeUnit.SECONDS));
        waitUntilFree(task);
        done[0] = new CountDownLatch(1);
        // first failure: no attempt time stored, so it may run again at once
        assertTrue(task.execute(null));
        assertTrue(done[0].await(5, TimeUnit.SECONDS));
        waitUntilFree(task);
        // second failure reached maxRetries: the attempt is stamped and the interval applies
        assertFalse(task.execute(null));
        assertEquals(2, runs.get());
    }

    private static void waitUntilFree(GuardedTask task) throws InterruptedException {
        // acquire succeeds only once the previous run has let go. Releasing at once leaves the
        // guard free for the next execute.
        for (int i = 0; i < 100 && !task.acquire(); i++) {
            Thread.sleep(20);
        }
        task.release();
    }
}
