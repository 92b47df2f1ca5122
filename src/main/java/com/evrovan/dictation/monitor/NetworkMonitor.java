/*
 * Monitor that listens for connectivity change broadcasts and classifies the active network as 1
 * for Wi-Fi, 0 for any other available type and 2 for none. Only a change from the last state is
 * stored as the tag and dispatched, so repeated broadcasts with the same result stay silent.
 * isActive is true only for state 0, so the listener gets onChanged for a non-Wi-Fi network and
 * onFailed for Wi-Fi or no network.
 */
package com.evrovan.dictation.monitor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 *
 * 网络监控
 *
 */
public class NetworkMonitor extends BroadcastMonitor {


    private String logTag = "NetMonitor";

    /**
     * Starts at 1, so a first broadcast that finds Wi-Fi is not dispatched.
     */
    private int networkState = 1;

    public NetworkMonitor(MonitorListener listener) {
        super(listener);

    }

    @Override
    protected void onReceived(Context context, Intent intent) {

        // Other actions are ignored; start registers only the connectivity action.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent
                .getAction())) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            int tmpState = 2;// default state failed
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if ((info != null) && (info.isAvailable())) {
                String typeName = info.getTypeName();
                // Any available type not named WIFI, such as MOBILE, maps to 0.
                if ("WIFI".equalsIgnoreCase(typeName)) {
                    tmpState = 1;
                    Log.d(logTag, "wifi");
                } else {
                    tmpState = 0;
                    Log.d(logTag, "mob");
                }
            } else {
                tmpState = 2;
                Log.d(logTag, "state_unwork");
            }

            if (tmpState != networkState) {
                Log.d(logTag, "change fire");
                networkState = tmpState;
                setTag(networkState);
                dispatchState();
            }

        }
    }

    @Override
    public void start(Context paramContext) {
        startListening(paramContext,
                new String[]{ConnectivityManager.CONNECTIVITY_ACTION});
    }

    @Override
    public void stop(Context paramContext) {
        stopListening(paramContext);
    }

    @Override
    public boolean isActive() {
        return networkState == 0;
    }
}
