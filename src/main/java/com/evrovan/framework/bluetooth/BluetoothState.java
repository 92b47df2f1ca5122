/*
 * Read-only queries on whether Bluetooth is on and has bonded devices.
 */
package com.evrovan.framework.bluetooth;

public interface BluetoothState {
    /**
     * 蓝牙打开时返回true，否则false
     */
    boolean isEnabled();

    /**
     * 存在配对状态不为BOND_NONE的设备时返回true
     */
    boolean hasBondedDevices();
}
