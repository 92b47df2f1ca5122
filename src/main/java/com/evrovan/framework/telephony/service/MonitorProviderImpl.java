/*
 * Builds one InCallMonitor and an OutCallMonitor that forwards redirected events to that same
 * instance, and returns both unchanged on each request.
 */
package com.evrovan.framework.telephony.service;

import android.telephony.PhoneStateListener;

public class MonitorProviderImpl implements MonitorProvider {
    
    private InCallMonitor inCallMonitor = new InCallMonitor();
    
    private OutCallMonitor outCallMonitor = new OutCallMonitor(inCallMonitor);

    @Override
    public PhoneStateListener getInCallMonitor() {
        return inCallMonitor;
    }

    @Override
    public PhoneStateListener getOutCallMonitor() {
        return outCallMonitor;
    }

}
