package com.evrovan.framework.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadExecutor implements TaskScheduler {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected ExecutorService executor;

    public ThreadExecutor() {
        this(-1);
    }

    /**
     * Construct a new ThreadExecutor
     *
     * @param capacity limit the number of worker threads, specifies equal or less than zero means
     *                 unlimited
     */
    public ThreadExecutor(int capacity) {
        if (capacity <= 0) {
            // A non-positive capacity means an unbounded cached pool.
            executor = Executors.newCachedThreadPool();
        } else {
            // No core threads and a hand-off queue: with capacity threads busy, submit throws
            // RejectedExecutionException instead of queuing. Idle threads exit after 60 s.
            executor = new ThreadPoolExecutor(0, capacity, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }
    }

    @Override
    public void postDelayed(Runnable r, long delaymillis) {
        // Both branches run r on the main thread.
        if (delaymillis == 0) {
            mainHandler.post(r);
        } else {
            mainHandler.postDelayed(r, delaymillis);
        }
    }

    /**
     * execute the tasks if current tasks smaller than <code>capacity</code> otherwise the task is
     * rejected
     */
    @Override
    public Future<?> submit(Runnable r) {
        return executor.submit(r);
    }

    @Override
    public void cancel(Runnable r, Future<?> f) {
        // A runnable that is itself a Future, such as an AsyncTask2, is cancelled too, with
        // interruption.
        if (r != null && Future.class.isInstance(r)) {
            ((Future<?>) r).cancel(true);
        }

        if (f != null) {
            f.cancel(true);
        }
    }
}
