/*
 * Holds the one process-wide SystemContext: setInstance succeeds only while none is set and throws
 * otherwise, even for the same object; getInstance returns null until then.
 */
package com.evrovan.framework.sys;

import java.util.concurrent.atomic.AtomicReference;

public class SystemHolder {

	private static final AtomicReference<SystemContext> instance = new AtomicReference<SystemContext>(null);

	public static void setInstance(SystemContext instance) {
		if (!SystemHolder.instance.compareAndSet(null, instance)) {
			throw new IllegalArgumentException("Default sys already set!!!");
		}
	}

	public static SystemContext getInstance() {
		return instance.get();
	}
}
