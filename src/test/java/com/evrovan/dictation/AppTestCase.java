package com.evrovan.dictation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.evrovan.dictation.record.pages.RecordPage;
import com.evrovan.dictation.record.pages.SaveDialog;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.passport.account.LoginCallback;

import com.evrovan.framework.sys.DefaultSys;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.speech.SpokenAudio;
import com.evrovan.standin.StandInServers;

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
import org.robolectric.shadows.ShadowChoreographer;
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
        // a device has an Android id (Robolectric leaves it unset)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2e8a41c07b9d36");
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

    /**
     * A write spoken to the record screen, with its id (as the list reopens a record: "继续"
     * starts it) and folder, saved under the title offered once its words are in its transcript.
     */
    protected static void recordAndSave(final long id, long folder, String words) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers.start();
        ShadowChoreographer.setPaused(true);
        // the user has allowed what the app asks for
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        SpokenAudio.playToMicrophone(SpokenAudio.join(SpokenAudio.quiet(1000), SpokenAudio.speak(words),
                SpokenAudio.quiet(2500)));
        final Activity page = Robolectric.buildActivity(RecordPage.class, new Intent(app, RecordPage.class)
                .putExtra("mode", 2).putExtra("date", id).putExtra("record_type", 0)
                .putExtra("dictation_tag_id", folder)).setup().get();
        waitFor("the record", () -> "已暂停".equals(((TextView) page.findViewById(R.id.wave_mask_view_state)).getText()));
        page.findViewById(R.id.record_area_rec_start).performClick();
        final String dir = SystemHolder.getInstance().getComponent(AccountDb.class).getCurrentDataDir();
        waitFor("the words", () -> !RecordUtils.buildResult(dir, id, 200, false).text.isEmpty());
        page.findViewById(R.id.record_area_save).performClick();
        Intent asked = shadowOf(app).getNextStartedActivity();
        Activity dialog = Robolectric.buildActivity(SaveDialog.class, asked).setup().get();
        dialog.findViewById(R.id.save_confirm_btn).performClick();
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        waitFor("the record to be saved", page::isFinishing);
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
