/*
 * Wraps a FutureTask around compute so that a subclass can be run on any thread or executor as a
 * Runnable, cancelled and waited on as a Future, and told about progress and the outcome on the
 * main thread. run executes compute on the calling thread. When the FutureTask finishes by
 * returning, throwing or being cancelled, done posts onResult to the main looper. The finished
 * flag, set in done, makes onResult post at most once and stops postProgress from posting
 * afterwards.
 */
package com.evrovan.framework.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 一个支持中间状态、取消的AsyncTask
 *
 * @param <V> 执行结果类型
 */
public abstract class AsyncTask2<V> implements Runnable, Future<V> {

    private final FutureTask<V> futureTask;
    /**
     * Static and bound to the main looper, so every onProgress and onResult runs on the main
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private AtomicBoolean finished = new AtomicBoolean(false);

    public AsyncTask2() {
        futureTask = new ResultTask();
    }

    /**
     * 调用线程为主线程
     *
     * @param progress 进度数据
     */
    protected void onProgress(V progress, int cur, int total) {
    }

    /**
     * 计算运行逻辑
     *
     * @return 计算结果
     */
    protected abstract V compute();

    /**
     * 返回计算结果
     *
     * @param result    计算结果
     * @param error     执行错误信息
     * @param cancelled 是否已取消
     */
    protected void onResult(V result, Throwable error, boolean cancelled) {
    }

    /**
     * 执行状态
     */
    public boolean isFinished() {
        return finished.get();
    }

    protected void postProgress(final V r, final int cur, final int total) {
        // Checked on the worker thread before posting; a post already queued when the task
        // finishes still runs.
        if (isFinished()) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onProgress(r, cur, total);
            }
        });
    }

    /**
     * 尝试取消任务
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Cancelling before run starts makes FutureTask call done at once on this thread with
        // cancelled true, and a later run does nothing.
        return futureTask.cancel(mayInterruptIfRunning);
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        return futureTask.get();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return futureTask.get(timeout, unit);
    }

    @Override
    public boolean isCancelled() {
        return futureTask.isCancelled();
    }

    @Override
    public boolean isDone() {
        return futureTask.isDone();
    }

    @Override
    public void run() {
        futureTask.run();
    }

    private class ResultTask extends FutureTask<V> {

        public ResultTask() {
            super(new Callable<V>() {
                @Override
                public V call() {
                    return compute();
                }
            });
        }

        @Override
        protected final void done() {
            V result = null;
            Throwable error = null;
            boolean canceled = false;
            try {
                // get does not block here because done is called only after the FutureTask has
                // completed; a thrown task surfaces as ExecutionException carrying the original
                // error.
                result = get();
            } catch (ExecutionException e) {
                error = e.getCause();
            } catch (CancellationException e) {
                canceled = true;
            } catch (InterruptedException e) {
                canceled = true;
            }

            // Marks the task finished, so onResult is posted once and later progress is dropped.
            if (finished.compareAndSet(false, true)) {
                final V r = result;
                final Throwable e = error;
                final boolean c = canceled;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(r, e, c);
                    }
                });
            }
        }
    }
}
