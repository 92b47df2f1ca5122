/* Stand-in (stubs/) for a vendor's second-SIM telephony API (a device service): the members XT800PlusCallOperator calls. No device here hands one out. */
package com.secondary.telephony;

public class SecondaryPhoneStateListener {
    public void onCallStateChanged(int state, String incomingNumber) {
    }
}
