/*
 * Checks what application start sets up. SystemHolder's context is the test application,
 * DefaultSys holds a DictationSys that provides a passport service, and the inherited
 * appCrashHandler is a CrashHandler. Components looked up from SystemHolder are then exercised:
 * the HTTP client's type, and a TaskScheduler that is the same instance across lookups and runs
 * submitted work. The crash tests turn show-crash on, hand the handler an exception for the
 * current thread, and check the crash screen and the process kill.
 */
package com.evrovan.dictation.startup;

import android.content.Intent;
import android.widget.TextView;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.dictation.R;
import com.evrovan.dictation.crash.CrashCaughtActivity;
import com.evrovan.dictation.crash.CrashHandler;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.framework.net.HttpClient;
import com.evrovan.framework.net.OkHttpClientWrapper;
import com.evrovan.framework.passport.IPassportService;
import com.evrovan.framework.sys.DefaultSys;
import com.evrovan.framework.sys.SystemContext;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.thread.TaskScheduler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTestCase {

    @Test
    public void startFillsBothLocatorsWithWorkingComponents() throws Exception {
        SystemContext system = SystemHolder.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), system.getContext());
        assertTrue(DefaultSys.getCurrent() instanceof DictationSys);
        assertNotNull(DefaultSys.getCurrent().getService(IPassportService.class));
        assertTrue(appCrashHandler instanceof CrashHandler);

        assertTrue(system.getComponent(HttpClient.class) instanceof OkHttpClientWrapper);
        TaskScheduler scheduler = system.getComponent(TaskScheduler.class);
        // Two lookups return the same instance, so the scheduler is one shared component.
        assertSame(scheduler, system.getComponent(TaskScheduler.class));
        final AtomicReference<String> ran = new AtomicReference<String>();
        // The runnable records its thread's name. Calling get with a five-second timeout fails the
        // test if the scheduler never runs it.
        scheduler.submit(new Runnable() {
            @Override
            public void run() {
                ran.set(Thread.currentThread().getName());
            }
        }).get(5, TimeUnit.SECONDS);
        assertNotNull(ran.get());
    }

    @Test
    public void crashShowsItsStackTrace() {
        AppSettings.setShowCrash(true);
        // The handler is called directly, as the runtime would call it for an uncaught throw, so
        // no thread actually dies.
        appCrashHandler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashCaughtActivity.class.getName(), shown.getComponent().getClassName());
        // The crash screen is built from the intent the handler started.
        CrashCaughtActivity activity = Robolectric.buildActivity(CrashCaughtActivity.class, shown).setup().get();
        String text = ((TextView) activity.findViewById(R.id.crash_stacktrace)).getText().toString();
        // The trace begins with the exception's toString and includes this test's frames, because
        // the exception was created here.
        assertTrue(text, text.startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(text, text.contains("AppStartTest"));
    }

    @Test
    public void crashEndsTheProcessOnceTheCrashScreenIsStarted() {
        AppSettings.setShowCrash(true);
        int pid = android.os.Process.myPid();
        // Checking the pid before the crash shows that the kill seen later comes from the handler.
        assertFalse(ShadowProcess.wasKilled(pid));
        appCrashHandler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        // the crash screen runs in its own process (":crash"); this one, whose main thread died, ends
        assertEquals(CrashCaughtActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(pid));
    }
}
