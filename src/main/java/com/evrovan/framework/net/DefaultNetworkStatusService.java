/*
 * Reports network state on demand and passes change notices to one listener. Each status query
 * builds a new NetworkStatusImp from the stored context, and each change notice, connected or not,
 * hands the listener such a freshly built status.
 */
package com.evrovan.framework.net;

import android.content.Context;

/**
 * Answers with a fresh NetworkStatusImp per call and hands connection changes to its listener.
 */
public class DefaultNetworkStatusService implements INetworkStatusService {
    private final Context mContext;
    private final OnNetworkChangedListener mListener;

    public DefaultNetworkStatusService(Context context, OnNetworkChangedListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public INetworkStatus currentNetworkStatus() {
        return new NetworkStatusImp(mContext);
    }

    @Override
    public void notifyNetworkStatusChange(boolean bConn) {
        // The bConn flag is not forwarded; the listener reads the state from the new status
        // object. Without a listener the notice is dropped.
        if (mListener != null) {
            mListener.onNetworkChanged(currentNetworkStatus());
        }
    }
}
