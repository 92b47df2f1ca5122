/*
 * Adds an incoming-call hang-up callback, carrying the caller's number, to CallEvent.
 */
package com.evrovan.framework.telephony.callevent;

public interface InCallEventListener extends CallEvent {
    void onInCallHangUp(String inCallNumber);
}
