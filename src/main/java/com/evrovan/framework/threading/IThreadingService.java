/*
 * Schedules Runnables in the foreground after a delay or in the background with a Future, and
 * cancels them by the same Runnable.
 */
package com.evrovan.framework.threading;

import java.util.concurrent.Future;

public interface IThreadingService
{
	void runForegroundTask(Runnable run, long delay);
	
	void cancelForegroundTask(Runnable run);
	
	Future<?> runBackgroundTask(Runnable run);
	
	void cancelBackgroundTask(Runnable run, Future<?> future);
	
}
