/*
 * Implements the Bluetooth control by broadcasting a fixed action through the shared system
 * context and by returning a new BluetoothStateChecker on each call.
 */
package com.evrovan.framework.bluetooth;

import android.content.Intent;

import com.evrovan.framework.sys.SystemHolder;

public class BluetoothController implements BluetoothControl {
    @Override
    public void sendStateChangeBroadcast() {
        // Any exception from getting the context or sending is printed and swallowed, so callers
        // get no sign of failure.
        try {
            SystemHolder.getInstance().getContext().sendBroadcast(new Intent
                    ("bluetooth_action_state_change"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public BluetoothState createStateChecker() {
        return new BluetoothStateChecker();
    }
}
