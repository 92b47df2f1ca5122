/*
 * Monitor result callbacks; both receive the monitor's current tag.
 */
package com.evrovan.dictation.monitor;

public interface MonitorListener {

    public void onChanged(Object tag);

    public void onFailed(Object tag);
}
