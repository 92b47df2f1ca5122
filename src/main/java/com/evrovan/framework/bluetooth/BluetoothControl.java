/*
 * Abstracts sending a Bluetooth state-change broadcast and creating a state checker.
 */
package com.evrovan.framework.bluetooth;

public interface BluetoothControl {
    /**
     * 蓝牙状态发送变化广播
     */
    void sendStateChangeBroadcast();

    /**
     * 创建状态检查器
     *
     * @return 检查器
     */
    BluetoothState createStateChecker();
}
