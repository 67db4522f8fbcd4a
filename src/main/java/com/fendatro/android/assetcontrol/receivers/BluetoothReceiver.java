/*
 * Turns system Bluetooth broadcasts into app state. Adapter on/off either starts the reader
 * manager or clears the global RFID flags. Bond changes add RFID readers to, or remove listed
 * devices from, the shared Application.AVAILABLE_DEVICES list and tell every registered
 * found-handler. A link drop for the current device marks it disconnected. All work goes through
 * the BluetoothHandler passed in, which supplies the manager, listeners and notifications, so the
 * receiver keeps no state beyond that reference.
 */
package com.fendatro.android.assetcontrol.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.devices.ConnectableDevice;
import com.fendatro.android.assetcontrol.interfaces.BluetoothDeviceFoundHandler;
import com.fendatro.android.assetcontrol.managers.BluetoothManager;

import java.util.ArrayList;

public class BluetoothReceiver extends BroadcastReceiver {

    /**
     * Owner-supplied callbacks; every branch of onReceive dereferences it, so it must not be null.
     */
    private BluetoothHandler handler;

    public BluetoothReceiver(BluetoothHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The three actions are tested in turn; any other action falls through and nothing
        // happens.
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equalsIgnoreCase(action)) {
            // With Integer.MIN_VALUE as the default, a missing extra matches neither STATE_ON nor
            // STATE_OFF, so it is ignored along with the intermediate turning-on and turning-off
            // states.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
            if (state == BluetoothAdapter.STATE_ON) {
                if (this.handler.getBluetoothManager() != null) {
                    this.handler.getBluetoothManager().start();
                }
            } else if (state == BluetoothAdapter.STATE_OFF) {
                // Only the off state resets these global flags; turning on does not set them back.
                Application.IS_RFID_STARTED = false;
                Application.IS_LOCATING_TAG = false;
            }

        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A fresh wrapper is built from the broadcast device with no extra data, so the
            // contains and remove calls below find a listed entry only as ConnectableDevice's
            // equality allows.
            ConnectableDevice connectableDevice = new ConnectableDevice(bluetoothDevice, bluetoothDevice.getName(), bluetoothDevice.getAddress(), null, null, false);
            // The -1 default matches no bond state, so a missing extra does nothing.
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            if (state == BluetoothDevice.BOND_BONDED) {
                // With no manager the bond cannot be checked, so it is skipped as on the other paths.
                if (this.handler.getBluetoothManager() != null && this.handler.getBluetoothManager().isRFIDReader(bluetoothDevice)) {
                    // The contains check keeps a repeated bond broadcast from adding a duplicate,
                    // and handlers are told only on the first add.
                    if (!Application.AVAILABLE_DEVICES.contains(connectableDevice)) {
                        Application.AVAILABLE_DEVICES.add(connectableDevice);

                        if (this.handler.getBluetoothDeviceFoundHandlers() != null && this.handler.getBluetoothDeviceFoundHandlers().size() > 0) {
                            for (BluetoothDeviceFoundHandler bluetoothDeviceFoundHandler : this.handler.getBluetoothDeviceFoundHandlers()) {
                                bluetoothDeviceFoundHandler.bluetoothDevicePaired(connectableDevice);
                            }
                        }

                    }
                    // The notification is sent for every bonded RFID reader, even one already in
                    // the list.
                    this.handler.sendNotification(R.string.reader_available);
                }
            } else if (state == BluetoothDevice.BOND_NONE) {
                // Unbonding is not filtered by isRFIDReader; membership in the list is the only
                // test, so devices never added are ignored.
                if (Application.AVAILABLE_DEVICES.contains(connectableDevice)) {
                    Application.AVAILABLE_DEVICES.remove(connectableDevice);

                    if (this.handler.getBluetoothDeviceFoundHandlers() != null && this.handler.getBluetoothDeviceFoundHandlers().size() > 0) {
                        for (BluetoothDeviceFoundHandler bluetoothDeviceFoundHandler : this.handler.getBluetoothDeviceFoundHandlers()) {
                            bluetoothDeviceFoundHandler.bluetoothDeviceUnPaired(connectableDevice);
                        }
                    }

                    // Addresses are compared ignoring case, and a disconnect is requested only
                    // when the manager reports a live connection to that same device.
                    if (isConnected() && Application.CONNECTED_DEVICE != null && bluetoothDevice.getAddress().equalsIgnoreCase(Application.CONNECTED_DEVICE.getAddress())) {
                        this.handler.disconnectFromBluetoothDevice();
                    }
                    this.handler.sendNotification(R.string.reader_unavailable);
                }
            }

        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Only a link drop of the currently connected device changes state; drops of other
            // devices are ignored.
            if (bluetoothDevice != null && Application.CONNECTED_DEVICE != null && bluetoothDevice.getAddress().equalsIgnoreCase(Application.CONNECTED_DEVICE.getAddress())) {
                this.handler.setDeviceConnected(false);
            }
        }

    }

    /**
     * Reports false when the handler has no manager, so callers need no null check.
     */
    public boolean isConnected() {
        if (handler.getBluetoothManager() != null)
            return handler.getBluetoothManager().isConnected();

        return false;
    }

    /**
     * Contract the owner implements; getBluetoothDeviceFoundHandlers may return null or an empty
     * list, which onReceive treats as no listeners.
     */
    public interface BluetoothHandler {
        BluetoothManager getBluetoothManager();

        void sendNotification(int stringResId);

        void disconnectFromBluetoothDevice();

        void setDeviceConnected(boolean deviceConnected);

        ArrayList<BluetoothDeviceFoundHandler> getBluetoothDeviceFoundHandlers();
    }
}
