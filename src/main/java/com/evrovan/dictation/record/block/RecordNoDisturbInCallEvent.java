/*
 * Rejects incoming calls while a recording runs with no-disturb on. In onInCallHangUp it always
 * broadcasts "no_disturb_nofity_ring" first. If the app switch is on and recording is flagged
 * active or was paused under a second ago, it tries to hang up. Notification 101, which opens
 * RecordNoDisturbNotificationReceiver with the caller's number, is posted only when that hang-up
 * succeeds. onInCallNumber only broadcasts "no_disturb_notify_hangup" after the base handling. One
 * instance is created lazily with the app's call event registry.
 */
package com.evrovan.dictation.record.block;

import android.content.Intent;

import com.evrovan.dictation.R;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.dictation.util.NotificationHelper;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.telephony.callevent.InCallEventBase;
import com.evrovan.framework.telephony.service.CallEventRegistry;
import com.evrovan.framework.util.ResourceUtil;

public class RecordNoDisturbInCallEvent extends InCallEventBase {
    private static RecordNoDisturbInCallEvent instance = null;
    private boolean isBlocking = false;


    public static synchronized RecordNoDisturbInCallEvent getInstance() {
        if (instance == null) {
            instance = new RecordNoDisturbInCallEvent(SystemHolder.getInstance().getComponent(CallEventRegistry.class));
        }
        return instance;
    }

    public RecordNoDisturbInCallEvent(CallEventRegistry registry) {
        super(registry);
        setCallType(10000);
    }

    @Override
    public void onInCallHangUp(String incomeNumber) {
        sendBroadcastAction("no_disturb_nofity_ring");
        // Example: a pause stored at t=5000 ms and a call at t=5600 ms gives 600 < 1000, so the
        // call is still rejected although the recording flag is off.
        if (AppSettings.isRecordNoDisturbSwitch() && (NoDisturbSettings.isRecordingNoDisturb() || System.currentTimeMillis() - NoDisturbSettings.getPauseTime() < 1000)) {
            // The outcome is kept in a field because showNotification reads it instead of taking a
            // parameter.
            isBlocking = tryHangUp();
            showNotification(incomeNumber);
        }
    }

    @Override
    public void onInCallNumber(String number) {
        super.onInCallNumber(number);
        sendBroadcastAction("no_disturb_notify_hangup");
    }

    private void showNotification(String incomeNumber) {
        if (isBlocking) {
            Intent intent = new Intent(SystemHolder.getInstance().getContext(), RecordNoDisturbNotificationReceiver.class);
            intent.putExtra("no_disturb_notification_block_number", incomeNumber);
            NotificationHelper.showNotification(101, ResourceUtil.getString(R.string.notification_nodisturb_title),
                    ResourceUtil.getString(R.string.notification_nodisturb_content), intent);
        }
    }

    private void sendBroadcastAction(String action) {
        Intent callLogReceiver = new Intent(action);
        SystemHolder.getInstance().getContext().sendBroadcast(callLogReceiver);
    }
}
