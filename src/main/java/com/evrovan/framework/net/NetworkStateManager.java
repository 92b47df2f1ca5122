/*
 * Lets callers refresh and dispatch network status through reusable tasks. refresh and
 * dispatchStatus each build their GuardedTask on first use and execute that same instance on later
 * calls. Each task wraps a Callable that calls the stored callback or listener and returns true.
 * getStatus skips the tasks and returns a new ConnectivityStatus built from the stored context.
 */
package com.evrovan.framework.net;

import android.content.Context;

import java.util.concurrent.Callable;

import com.evrovan.framework.retry.GuardedTask;

/**
 * Manager that runs network status checks and refresh callbacks through tasks.
 */
public class NetworkStateManager implements NetworkManager {
    private final Context context;
    /**
     * Null until dispatchStatus is first called with noUpdate false, then reused.
     */
    private GuardedTask statusTask;
    /**
     * Null until the first refresh call, then reused.
     */
    private GuardedTask refreshTask;
    private final NetworkStatusListener listener;
    private final RefreshCallback callback;

    public NetworkStateManager(Context context, NetworkStatusListener listener, RefreshCallback callback) {
        this.context = context;
        this.listener = listener;
        this.callback = callback;
    }

    /**
     * Nothing is cached: each call builds a new ConnectivityStatus from the stored context.
     */
    private ConnectivityStatus createConnectivityStatus() {
        return new ConnectivityStatus(context);
    }

    /**
     * Run the refresh callback through the refresh task.
     */
    @Override
    public void refresh() {
        // The callable captures callback, which is final, so one task instance stays valid for
        // every later call.
        if (refreshTask == null) {
            refreshTask = new GuardedTask(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return doRefresh();
                }

                public Boolean doRefresh() {
                    // A null callback is allowed; the task still reports true.
                    if (callback != null) {
                        callback.onRefresh();
                    }

                    return true;
                }
            });
        }

        refreshTask.execute();
    }

    /**
     * Run a status task that passes the current network status to the listener.
     *
     * @param noUpdate When true, nothing is dispatched.
     */
    @Override
    public void dispatchStatus(boolean noUpdate) {
        // With noUpdate true the task is neither created nor executed.
        if (!noUpdate) {
            if (statusTask == null) {
                statusTask = new GuardedTask(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return checkStatus();
                    }

                    public Boolean checkStatus() {
                        // Built on each run, so repeated executions of the same task pass the
                        // listener a new status.
                        ConnectivityStatus status = createConnectivityStatus();

                        if (listener != null) {
                            listener.checkForUpdate(status);
                        }

                        return true;
                    }
                });
            }

            statusTask.execute();
        }
    }

    /**
     * Get the current network status.
     */
    @Override
    public NetworkStatus getStatus() {
        return createConnectivityStatus();
    }
}
