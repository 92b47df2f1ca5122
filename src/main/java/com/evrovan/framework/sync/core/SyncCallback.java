/*
 * Callback interface reporting two sync outcome flags: updated and committed.
 */
package com.evrovan.framework.sync.core;

public interface SyncCallback{
	void onSyncFinished(boolean updated, boolean committed);
}
