/*
 * initialize creates one ConnectableDevice whose serial is the ANDROID_ID, and getAvailableReaders
 * wraps it in a new list on each call. open publishes that entry through the Application globals,
 * notifies the messaging listener and loads fixed defaults. Operating modes switch DataWedge on or
 * off with a broadcast, and setBarcodeListener ties a DataWedgeReceiver to the current context.
 * initialize has to run before getAvailableReaders, or the list holds null.
 */
package com.fendatro.android.assetcontrol.devices;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.enumerators.OPERATING_MODE;
import com.fendatro.android.assetcontrol.enumerators.POWER_LEVEL;
import com.fendatro.android.assetcontrol.enumerators.RFID_SESSION;
import com.fendatro.android.assetcontrol.interfaces.BarcodeListener;
import com.fendatro.android.assetcontrol.receivers.DataWedgeReceiver;

import java.util.ArrayList;

/**
 * Built-in reader that exposes a single fixed ConnectableDevice. Barcodes arrive as DataWedge
 * broadcasts with action com.fendatro.DWBARCODE, and the RFID operations do nothing.
 */
class DeviceTC20 extends Device {
    private String model;
    private String id;
    /**
     * Replaced by setContext; both the DataWedge broadcast and receiver registration use whichever
     * context is current at the time.
     */
    private Context context;
    DataWedgeReceiver receiver;
    IntentFilter filter;

    private ConnectableDevice device;

    DeviceTC20(Context context) {
        this.context    = context;
        model           = "TC20";
        // isConnectionReady depends on this ID being non-empty.
        id              = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);

        // Built once and reused by every receiver registration in setBarcodeListener.
        filter = new IntentFilter();
        filter.addAction("com.fendatro.DWBARCODE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
    }

    @Override
    public void initialize() {
        // The entry is created only once, so repeated initialize calls keep the same object.
        if (device == null) {
            device = new ConnectableDevice();
            // A fixed address, so the address DeviceHandler saves after open matches this entry
            // again in getLastConnectedDevice.
            device.setAddress ("~");
            device.setName    ("Lector Integrado");
            device.setModel   (model);
            device.setSerial  (id);
        }
    }

    @Override
    public void applyHeaderFilter() {
    }

    @Override
    public boolean isConnectionReady() {
        return !id.isEmpty();
    }

    @Override
    public boolean isInValidState() {
        return true;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean close() {
        return true;
    }

    @Override
    public ArrayList<ConnectableDevice> getAvailableReaders() {
        ArrayList<ConnectableDevice> devices = new ArrayList<>();
        devices.add(device);
        return devices;
    }

    @Override
    public void configure(Configuration configuration) {
        // Do nothing
    }

    @Override
    public void updateBattery() {
    }

    @Override
    public void startRfid() {
    }

    @Override
    public void stopRfid() {
    }

    @Override
    public void setPower(short power) {
    }

    @Override
    public void setPower(POWER_LEVEL level) {
    }

    @Override
    public void setTargetEpc(String epc, int offset) {
    }

    @Override
    public void setTargetEpc(String epc, String extraEpc) {
    }

    @Override
    public void write(String epc, String tid, String data, boolean lock, boolean isVerifyingWrite) {
    }

    @Override
    public boolean open(ConnectableDevice device) {
        // The argument is stored as given, with no check that it is the built-in entry. The
        // listener gets onConfigurationUpdate and then onDialogDismiss before the defaults load.
        // The call always returns true, so DeviceHandler records the address.
        Application.CONNECTED_DEVICE = device;
        Application.CONNECTED_PORT   = model;
        sendConfigurationUpdate ();
        dismissDialog           ();
        loadConfiguration       ();

        return true;
    }

    @Override
    public boolean isValid() {
        // Always true, so DeviceHandler's setModel always accepts the TC20 model.
        return true;
    }

    // Enables DataWedge scanning for barcode mode and disables it for RFID mode
    @Override
    public void setOperatingMode(OPERATING_MODE mode) {
        Intent i = new Intent();
        i.setAction("com.symbol.datawedge.api.ACTION");

        switch (mode) {
            case MODE_RFID:
                i.putExtra("com.symbol.datawedge.api.ENABLE_DATAWEDGE", false);
                break;
            case MODE_BARCODE:
                i.putExtra("com.symbol.datawedge.api.ENABLE_DATAWEDGE", true);
                break;
        }

        context.sendBroadcast(i);
    }
    @Override
    public void setSession(RFID_SESSION session) {
    }

    @Override
    public void setBarcodeListener(BarcodeListener barcodeListener) {
        // Each non-null listener first unregisters the previous receiver, then registers a new
        // one. A null listener unregisters the last one, and the IllegalArgumentException raised
        // when none is registered is caught. The base listener is updated in every case.
        try {
            if (barcodeListener != null) {
                // Recursing with null unregisters the old receiver before the new one is made, so
                // only one stays registered at a time.
                if (receiver != null) setBarcodeListener(null);
                receiver = new DataWedgeReceiver(barcodeListener);
                context.registerReceiver(receiver, filter);
            } else {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch(java.lang.IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.setBarcodeListener(barcodeListener);
    }

    private void sendConfigurationUpdate() {
        // Skipped silently when no messaging listener is set.
        if (messagingListener != null) {
            messagingListener.onConfigurationUpdate();
        }
    }

    private void dismissDialog() {
        if (messagingListener != null) {
            messagingListener.onDialogDismiss();
        }
    }

    /**
     * Overwrites the shared settings on every open and clears the profile list before adding its
     * single entry, so repeated opens do not pile up profiles.
     */
    private void loadConfiguration() {
        Application.ANTENNA_POWER_LEVEL    = "0";
        Application.TARI                    = "0";
        Application.LINKED_PROFILES.clear   ();
        Application.LINKED_PROFILES.add     ("Default");
        Application.TAG_POPULATION         = 1;
    }
}
