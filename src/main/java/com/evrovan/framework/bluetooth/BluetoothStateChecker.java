/*
 * Answers Bluetooth state queries from the default adapter, which is captured once when the
 * checker is built. Both queries return false when there is no adapter or when a call throws.
 */
package com.evrovan.framework.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

final class BluetoothStateChecker implements BluetoothState {

    /**
     * Null when the device has no Bluetooth adapter, so each query checks for it before use.
     */
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    public BluetoothStateChecker() {}

    @Override
    public boolean isEnabled() {
        boolean isEnabled = false;
        try {
            if (adapter != null) {
                // Only STATE_ON counts, so the turning-on and turning-off states report false.
                isEnabled = adapter.getState() == BluetoothAdapter.STATE_ON;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnabled;
    }

    @Override
    public boolean hasBondedDevices() {
        boolean hasBondedDevices = false;
        try {
            Set<BluetoothDevice> bluetoothDevices;
            // A null bonded set is treated like an empty one and gives false.
            if (adapter != null && (bluetoothDevices = adapter.getBondedDevices()) != null) {
                for (BluetoothDevice device : bluetoothDevices) {
                    // 配对中或已配对的设备都算作已绑定
                    if (device.getBondState() != BluetoothDevice.BOND_NONE) {
                        // Returns at the first qualifying device, so the flag below stays false
                        // and is reached only when none qualifies or an exception occurs.
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasBondedDevices;
    }
}
