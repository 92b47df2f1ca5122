/*
 * Supplies two phone-state listeners, one for incoming calls and one for outgoing calls.
 */
package com.evrovan.framework.telephony.service;

import android.telephony.PhoneStateListener;

public interface MonitorProvider {
    
    PhoneStateListener getInCallMonitor();
    
    PhoneStateListener getOutCallMonitor();
    
}
