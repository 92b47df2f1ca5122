package com.evrovan.framework.event;

/**
 * The splash screen's event type: the key under which it posts its delayed jump to
 * {@link com.evrovan.framework.schedule.MessageScheduler}.
 */
public class SplashEvent {
}
