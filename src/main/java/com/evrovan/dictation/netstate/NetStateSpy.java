/*
 * Watches Android connectivity broadcasts and runs one of two caller-supplied Runnables, depending
 * on whether any network is connected when each broadcast arrives. register() creates and
 * registers the inner receiver only once, and unregister() removes it and clears the field so that
 * register() can be called again. The receiver reads the outer instance's callback fields at the
 * moment a broadcast is handled, so setCallbacks may be called before or after register().
 * Connectivity is judged by checking wifi first, then mobile, then the system's active network.
 */
package com.evrovan.dictation.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStateSpy {

    private Context context;
    /**
     * Either callback may be null; the receiver then skips that case without doing anything.
     */
    private Runnable onDisconnected;
    private Runnable onConnected;

    public NetStateSpy(Context context) {
        this.context = context;
    }

    public void setCallbacks(Runnable onConnected, Runnable onDisconnected) {
        this.onDisconnected = onDisconnected;
        this.onConnected = onConnected;
    }

    /**
     * Non-null exactly while a receiver is registered, so it doubles as the guard for register()
     * and unregister().
     */
    NetworkChangedReceiver receiver;

    public void register() {
        // Prevents a second registration, which would make every broadcast fire the callbacks
        // twice.
        if (receiver == null) {
            receiver = new NetworkChangedReceiver();
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field lets a repeated unregister() do nothing instead of asking the
            // context to unregister a receiver it no longer holds.
            receiver = null;
        }
    }

    /**
     * Inner (non-static) class, so it reaches onConnected and onDisconnected through the enclosing
     * NetStateSpy.
     */
    public class NetworkChangedReceiver extends BroadcastReceiver {

        /**
         * 判断WIFI网络是否可用
         */
        public boolean isWifiConnected(ConnectivityManager connectivityManager) {
            boolean can = false;
            try {
                if (connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (networkInfo != null) {
                        NetworkInfo.State state = networkInfo.getState();
                        // Only the CONNECTED state counts; CONNECTING, DISCONNECTED and other
                        // states all give false.
                        can = state == NetworkInfo.State.CONNECTED;
                    }

                }
            } catch (Exception e) {
                // Any exception is swallowed and the method reports false.
                e.printStackTrace();
            }
            return can;
        }

        /**
         * 判断GPRS网络是否可用
         */
        @SuppressWarnings("deprecation")
        public boolean isMobileConnected(ConnectivityManager connectivityManager) {
            boolean can = false;
            try {
                if (connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (networkInfo != null) {
                        NetworkInfo.State state = networkInfo.getState();
                        can = state == NetworkInfo.State.CONNECTED;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return can;
        }

        /**
         * 判断网络是否可用
         * <p>
         * 先判断wifi可用，再判断gprs可用，然后判断系统提供服务
         *
         * @param connectivityManager connectivityManager
         * @return 是否可用
         */
        public boolean isNetworkConnected(ConnectivityManager connectivityManager) {
            boolean canNet = false;
            try {
                // Short-circuits, so mobile state is only queried when wifi is not connected.
                canNet = isWifiConnected(connectivityManager)
                        || isMobileConnected(connectivityManager);

                // Fallback to the active network catches connected network types that neither
                // specific check queries.
                if (!canNet && connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    canNet = networkInfo != null && networkInfo.isConnected();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return canNet;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter already limits deliveries to this action; the check repeats it for
            // safety.
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // A null system service flows into the helpers, which then return false, so it is
                // reported as a disconnect.
                if (!isNetworkConnected((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    if (onDisconnected != null)
                        onDisconnected.run();
                } else {
                    if (onConnected != null)
                        onConnected.run();
                }
            }
        }
    }
}
