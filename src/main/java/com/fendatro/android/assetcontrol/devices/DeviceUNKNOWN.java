/*
 * Placeholder device used when no model is chosen or an RFD8500 drops: it lists no readers, never
 * opens, and ignores RFID, filter and configuration calls. It reports itself valid, so
 * DeviceHandler accepts UNKNOWN as a model. It sends messages only for state checks and for
 * unsupported power or write calls.
 */
package com.fendatro.android.assetcontrol.devices;

import android.content.Context;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.enumerators.OPERATING_MODE;
import com.fendatro.android.assetcontrol.enumerators.POWER_LEVEL;
import com.fendatro.android.assetcontrol.enumerators.RFID_SESSION;

import java.util.ArrayList;

class DeviceUNKNOWN extends Device {
    public DeviceUNKNOWN() {
        // Do nothing
    }

    @Override
    public void applyHeaderFilter() {
        // Do nothing
    }

    @Override
    public boolean isConnectionReady() {
        return false;
    }

    @Override
    public boolean isInValidState() {
        // Every call sends the disconnected error before returning false.
        sendMessage(R.string.error_disconnected);
        return false;
    }

    @Override
    public void setContext(Context context) { /* Do nothing */ }

    @Override
    public void initialize() {
        // Clears the shared connection globals so no earlier reader stays published.
        Application.CONNECTED_DEVICE = null;
        Application.CONNECTED_PORT   = "?";
    }

    @Override
    public boolean close() {
        return false;
    }

    @Override
    public ArrayList<ConnectableDevice> getAvailableReaders() {
        return new ArrayList<>();
    }

    @Override
    public void configure(Configuration configuration) {
        // Do nothing
    }

    @Override
    public void updateBattery() { /* Do nothing */ }

    @Override
    public void startRfid() { /* Do nothing */ }

    @Override
    public void stopRfid() { /* Do nothing */ }

    @Override
    public void setPower(short power) { sendMessage(R.string.not_implemented_device_method); }
    /**
     * Delegates to setPower(short), so both overloads send the same not-implemented message.
     */
    @Override
    public void setPower(POWER_LEVEL level) { setPower((short)0); }

    @Override
    public void setTargetEpc(String epc, int offset) { /* Do nothing */ }

    @Override
    public void setTargetEpc(String epc, String extraEpc) { /* Do nothing */ }

    @Override
    public void write(String epc, String tid, String data, boolean lock, boolean isVerifyingWrite) { sendMessage(R.string.not_implemented_device_method); }

    @Override
    public boolean open(ConnectableDevice device) {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void setOperatingMode(OPERATING_MODE mode) { /* Do nothing */ }

    @Override
    public void setSession(RFID_SESSION session) { /* Do nothing */ }

    private void sendMessage(int resource) {
        // Messages are dropped when no listener is set.
        if (messagingListener != null) {
            messagingListener.onMessage(resource);
        }
    }
}
