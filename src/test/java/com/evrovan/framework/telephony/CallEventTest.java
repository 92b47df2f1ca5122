package com.evrovan.framework.telephony;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.telephony.callevent.CallEvent;
import com.evrovan.framework.telephony.callevent.InCallEventListener;
import com.evrovan.framework.telephony.service.CallEventRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CallEventTest extends AppTestCase {
    private final List<String> heard = new ArrayList<String>();

    private class Listener implements InCallEventListener {
        @Override
        public void onInCallHangUp(String number) {
            heard.add("ring " + number);
        }

        @Override
        public void onOutCallNumber(String number) {
            heard.add("out " + number);
        }

        @Override
        public void onInCallNumber(String number) {
            heard.add("idle " + number);
        }

        @Override
        public int getCallType() {
            return 1;
        }

        @Override
        public int getCallState() {
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    @Test
    public void outgoingCallBroadcastAndRingingReachTheListeners() {
        CallEventRegistry registry = SystemHolder.getInstance().getComponent(CallEventRegistry.class);
        CallEvent outListener = new Listener();
        registry.addOutListener(outListener);
        registry.addListener(new Listener());

        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL")
                .putExtra("android.intent.extra.PHONE_NUMBER", "10086"));
        idleMain();
        assertEquals("[out 10086]", heard.toString());

        CallPrefs.getInstance().resetAll();
        heard.clear();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000000");
        idleMain();
        assertEquals("[ring 13800000000]", heard.toString());
    }
}
