/*
 * A single shared listener that passes phone events on to the recording screen. An incoming call
 * number leads to a "record_background_notify_hangup" broadcast, and an outgoing number leads to
 * "record_background_nofity_offhook". In each case the base class handles the event first.
 */
package com.evrovan.dictation.record.block;

import android.content.Intent;

import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.telephony.callevent.OutCallEventBase;

public class RecordBackgroundOutCallEvent extends OutCallEventBase{
    private static RecordBackgroundOutCallEvent instance = null;
    public static synchronized RecordBackgroundOutCallEvent getInstance() {
        if (instance == null) {
            instance = new RecordBackgroundOutCallEvent();
        }
        return instance;
    }

    public RecordBackgroundOutCallEvent() {
        super();
        // Same call type value as RecordNoDisturbInCallEvent uses.
        setCallType(10000);
    }

    @Override
    public void onInCallNumber(String number) {
        super.onInCallNumber(number);
        SystemHolder.getInstance().getContext().sendBroadcast(new Intent("record_background_notify_hangup"));
    }

    @Override
    public void onOutCallNumber(String phoneNumber) {
        super.onOutCallNumber(phoneNumber);
        SystemHolder.getInstance().getContext().sendBroadcast(new Intent("record_background_nofity_offhook"));
    }
}
