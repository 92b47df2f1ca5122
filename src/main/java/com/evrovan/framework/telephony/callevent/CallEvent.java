/*
 * Callback contract for call numbers, plus the listener's current call type and state.
 */
package com.evrovan.framework.telephony.callevent;

public interface CallEvent {
    void onOutCallNumber(String outCallNumber);

    void onInCallNumber(String inCallNumber);

    int getCallType();

    int getCallState();
}
