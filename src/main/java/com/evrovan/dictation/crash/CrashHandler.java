/*
 * Handles uncaught exceptions for the app. When the crash-display setting is on, it captures the
 * throwable's stack trace as text, launches CrashCaughtActivity with it under the "stacktrace"
 * extra, and then kills the current process. When the setting is off, it exits the process
 * directly.
 */
package com.evrovan.dictation.crash;

import android.content.Context;
import android.content.Intent;

import com.evrovan.dictation.util.AppSettings;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final Context context;
	
	public CrashHandler(Context context) {
		this.context = context;
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		try {
			if (AppSettings.isShowCrash()) {
				StringWriter writer = new StringWriter();
				e.printStackTrace(new PrintWriter(writer));
				String errorReport = String.format("%s", writer.toString());
				Intent intent = new Intent(context, CrashCaughtActivity.class);
				// NEW_TASK is required because the stored context may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("stacktrace", errorReport);
				context.startActivity(intent);
				// Ends the crashed process. No previously installed handler is ever invoked.
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				System.exit(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
