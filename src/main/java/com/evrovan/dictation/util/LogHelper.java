/*
 * Forwards a string to the PingbackReporter component, which is fetched once when the class loads
 * and shared by every call.
 */
package com.evrovan.dictation.util;

import com.evrovan.framework.pingback.PingbackReporter;
import com.evrovan.framework.sys.SystemHolder;

public class LogHelper {

	private final static PingbackReporter logger = SystemHolder.getInstance().getComponent(PingbackReporter.class);
	
	public static void log(final String value) {
		logger.report(value);
	}
	
}
