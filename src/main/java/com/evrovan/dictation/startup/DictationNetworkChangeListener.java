/*
 * Passes a network-status change to each listener in getListeners, in array order. An exception
 * from one listener is logged and does not stop the rest. The array is empty, so nothing is
 * notified.
 */
package com.evrovan.dictation.startup;

import android.util.Log;

import com.evrovan.framework.net.INetworkStatus;
import com.evrovan.framework.net.OnNetworkChangedListener;

public class DictationNetworkChangeListener implements OnNetworkChangedListener {

    @Override
    public void onNetworkChanged(INetworkStatus networkStatus) {
        for (OnNetworkChangedListener listener : getListeners()) {
            try {
                listener.onNetworkChanged(networkStatus);
            } catch (Exception e) {
                Log.e("NetworkChange", "OnNetworkChangedListener error: " + listener);
                e.printStackTrace();
            }
        }
    }

    private OnNetworkChangedListener[] getListeners() {
        return new OnNetworkChangedListener[] {
        };
    }

}
