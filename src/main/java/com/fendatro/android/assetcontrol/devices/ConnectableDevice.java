package com.fendatro.android.assetcontrol.devices;

import android.bluetooth.BluetoothDevice;

/**
 * A reader the app can connect to. Two instances are equal when their addresses are equal, so a
 * fresh instance finds the listed one in AVAILABLE_DEVICES and the reader list.
 */
public class ConnectableDevice {

    /**
     * Only set for Bluetooth readers; null for the others.
     */
    private BluetoothDevice bluetoothDevice;
    private String name;
    private String address;
    private String model;
    private String serial;
    private String password;
    private boolean connected;

    public ConnectableDevice() {
    }

    public ConnectableDevice(BluetoothDevice bluetoothDevice, String name, String address, String model, String serial, boolean connected) {
        this.bluetoothDevice = bluetoothDevice;
        this.name = name;
        this.address = address;
        this.model = model;
        this.serial = serial;
        this.connected = connected;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * True once the reader has reported both its model and its serial number.
     */
    public boolean isSet() {
        return model != null && !model.isEmpty() && serial != null && !serial.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnectableDevice)) return false;
        ConnectableDevice that = (ConnectableDevice) o;
        return address == null ? that.address == null : address.equals(that.address);
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }
}
