/*
 * Holds the single process-wide AbstractSys: setCurrent succeeds only once, and getCurrent returns
 * null until it does.
 */
package com.evrovan.framework.sys;

import java.util.concurrent.atomic.AtomicReference;

public class DefaultSys {
	public static void setCurrent(final AbstractSys sys){
		// compareAndSet from null makes any second call throw, even with the same object.
		if (!INST.compareAndSet(null, sys)){
			throw new IllegalArgumentException("Default sys already set!!!");
		}
	}
	
	public static AbstractSys getCurrent(){
		return INST.get();
	}
	
	private static final AtomicReference<AbstractSys> INST = new AtomicReference<AbstractSys>(null);
}
