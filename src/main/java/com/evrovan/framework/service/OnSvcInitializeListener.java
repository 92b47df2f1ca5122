/*
 * Callback pair: run initialization, which may throw, and clear the initialized state.
 */
package com.evrovan.framework.service;

public interface OnSvcInitializeListener {
	public void onInitialize() throws Exception;
	public void onClearInitedState();	
}
