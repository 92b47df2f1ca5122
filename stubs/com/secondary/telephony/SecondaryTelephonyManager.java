/* Stand-in (stubs/) for a vendor's second-SIM telephony API (a device service): the members XT800PlusCallOperator calls. No device here hands one out. */
package com.secondary.telephony;

import android.telephony.PhoneStateListener;

import java.util.ArrayList;
import java.util.List;

public class SecondaryTelephonyManager {
    private final List<SecondaryPhoneStateListener> listeners = new ArrayList<SecondaryPhoneStateListener>();

    public void listen(SecondaryPhoneStateListener listener, int events) {
        listeners.remove(listener);
        if (events != PhoneStateListener.LISTEN_NONE) {
            listeners.add(listener);
        }
    }
}
