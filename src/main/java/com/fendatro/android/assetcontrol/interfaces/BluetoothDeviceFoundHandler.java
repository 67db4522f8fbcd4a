/*
 * One callback per Bluetooth device state change (unpaired, paired, connected, connection failed,
 * disconnected), each given the affected ConnectableDevice.
 */
package com.fendatro.android.assetcontrol.interfaces;

import com.fendatro.android.assetcontrol.devices.ConnectableDevice;

public interface BluetoothDeviceFoundHandler {
    void bluetoothDeviceUnPaired(ConnectableDevice device);
    void bluetoothDevicePaired(ConnectableDevice device);
    void bluetoothDeviceConnected(ConnectableDevice device);
    void bluetoothDeviceConnFailed(ConnectableDevice device);
    void bluetoothDeviceDisConnected(ConnectableDevice device);
}
