package com.evrovan.dictation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.passport.account.LoginCallback;

import com.evrovan.framework.sys.DefaultSys;
import com.evrovan.framework.sys.SystemHolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: each test gets the app as DictationApplication starts it. The locators may
 * be set once per process, so they are cleared after each test; the crash handler the app
 * installs is kept aside, so that a failing background thread does not end the test JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    protected Thread.UncaughtExceptionHandler appCrashHandler;

    @Before
    public void keepCrashHandlerAside() {
        appCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @After
    public void clearLocators() throws Exception {
        clear(SystemHolder.class, "instance");
        clear(DefaultSys.class, "INST");
    }

    private static void clear(Class<?> holder, String name) throws Exception {
        Field field = holder.getDeclaredField(name);
        field.setAccessible(true);
        ((AtomicReference<?>) field.get(null)).set(null);
    }

    /** Runs work on a background thread (the app refuses database access on the main one). */
    protected static <T> T offMain(Callable<T> work) throws Exception {
        return worker.submit(work).get();
    }

    /**
     * Signs in through the app's AccountDb as a new account (the sign-in stand-in names it after
     * the system property passport.user).
     */
    protected static AccountDb signIn() {
        System.setProperty("passport.user", "user" + System.nanoTime());
        AccountDb accountDb = SystemHolder.getInstance().getComponent(AccountDb.class);
        accountDb.login(Robolectric.buildActivity(Activity.class).get(), new LoginCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(String error) {
                throw new AssertionError(error);
            }
        });
        idleMain();
        return accountDb;
    }

    /** Connects or drops Wi-Fi (mobile data stays on) and sends the system's connectivity broadcast. */
    protected static void setWifi(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleMain();
    }

    /** Lets app time and real time pass until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("waited in vain for " + what);
    }

    /** Runs what the app posted to the main thread. */
    protected static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
