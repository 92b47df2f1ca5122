/*
 * Base for monitors that watch system broadcasts: startListening registers one receiver for the
 * given actions, the receiver hands each broadcast to onReceived for subclasses to override, and
 * stopListening unregisters it. A subclass stores its result with setTag and calls dispatchState,
 * which reports onChanged when isActive is true and onFailed otherwise.
 */
package com.evrovan.dictation.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class BroadcastMonitor implements Monitor {

    protected MonitorListener listener;

    protected MonitorReceiver receiver;

    private Object tag;

    public BroadcastMonitor(MonitorListener listener) {
        this.listener = listener;
    }

    protected void onReceived(Context context, Intent intent) {

    }

    protected void startListening(Context context, String[] data) {

        try {
            // Only one receiver is registered at a time, so a second start before stop does
            // nothing; registration errors are caught and ignored.
            if (null == receiver) {

                IntentFilter intentFilter = new IntentFilter();

                for (String s : data) {
                    intentFilter.addAction(s);
                }

                receiver = new MonitorReceiver();

                context.registerReceiver(receiver, intentFilter);

            }
        } catch (Exception e) {

        }
    }

    protected void stopListening(Context paramContext) {
        try {
            if (null != receiver) {
                paramContext.unregisterReceiver(receiver);
                // Cleared only after a successful unregister, so start can register again.
                receiver = null;
            }
        } catch (Exception e) {

        }

    }

    public void dispatchState() {
        if (isActive()) {
            // The listener is not null-checked, so the constructor must be given one.
            listener.onChanged(getTag());
        } else {
            listener.onFailed(getTag());
        }
    }

    protected void setTag(Object tag) {
        this.tag = tag;
    }

    protected Object getTag() {
        return tag;
    }

    class MonitorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onReceived(context, intent);

        }

    }
}
