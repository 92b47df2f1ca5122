/*
 * At process start, publishes the system context and sys implementation to their holders, then
 * replaces the default uncaught-exception handler. It then routes connectivity changes to the
 * network manager. The order matters, because the getComponent lookup below reads the holder
 * filled on the first step.
 */
package com.evrovan.dictation.startup;

import android.app.Application;

import com.evrovan.dictation.crash.CrashHandler;
import com.evrovan.dictation.netstate.NetStateSpy;
import com.evrovan.framework.net.NetworkManager;
import com.evrovan.framework.sys.DefaultSys;
import com.evrovan.framework.sys.SystemHolder;

/**
 * Fills both service locators, installs the crash handler and hands connectivity changes to the
 * network manager.
 */
public class DictationApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SystemHolder.setInstance(new DictationSystemContext(this, new DictationAppInfo(this)));
        DefaultSys.setCurrent(new DictationSys(this));
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // Fetched once and captured as final so the anonymous Runnable can use it.
        final NetworkManager networkManager = SystemHolder.getInstance().getComponent(NetworkManager.class);
        Runnable dispatch = new Runnable() {
            @Override
            public void run() {
                networkManager.dispatchStatus(false);
            }
        };
        NetStateSpy netStateSpy = new NetStateSpy(this);
        // One Runnable serves both callbacks, so either kind of connectivity change triggers
        // dispatchStatus(false).
        netStateSpy.setCallbacks(dispatch, dispatch);
        netStateSpy.register();
    }
}
