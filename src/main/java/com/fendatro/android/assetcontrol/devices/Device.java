/*
 * Defines the common contract the app uses to drive a handheld reader: find and open a connectable
 * reader, switch between RFID and barcode modes, start and stop inventory, set tag masks, power,
 * session and settings, and receive results through listener callbacks. Subclasses implement the
 * hardware calls and push tag, barcode, trigger and message events back through the protected
 * listener fields declared here. As DeviceALRH450 shows, a subclass expects initialize before
 * getAvailableReaders and open before the RFID calls.
 */
package com.fendatro.android.assetcontrol.devices;

import android.content.Context;

import com.fendatro.android.assetcontrol.enumerators.OPERATING_MODE;
import com.fendatro.android.assetcontrol.enumerators.POWER_LEVEL;
import com.fendatro.android.assetcontrol.enumerators.RFID_SESSION;
import com.fendatro.android.assetcontrol.interfaces.AccessTagListener;
import com.fendatro.android.assetcontrol.interfaces.BarcodeListener;
import com.fendatro.android.assetcontrol.interfaces.BatteryStatusListener;
import com.fendatro.android.assetcontrol.interfaces.EpcListener;
import com.fendatro.android.assetcontrol.interfaces.MessagingListener;
import com.fendatro.android.assetcontrol.interfaces.TriggerListener;

import java.util.ArrayList;

public abstract class Device {

    /**
     * Initialize the device object
     */
    public abstract void initialize();

    /**
     * Evaluates if the device is ready to be connected.
     * @return Device ready to be connected?
     */
    public abstract boolean isConnectionReady();

    /**
     * Evaluates if the device is in a valid state, such as reader connection open
     * @return Device is in a valid state?
     */
    public abstract boolean isInValidState();

    /**
     * Evaluates if the device is of the correct model, or should be otherwise instantiated
     * @return Device has correct make/model?
     */
    public abstract boolean isValid();

    public abstract void setContext(Context context);
    /**
     * Returns the readers a caller may pass to open; DeviceALRH450 and DeviceEmulator each return
     * a list holding their single built-in reader entry, which initialize creates.
     */
    public abstract ArrayList<ConnectableDevice> getAvailableReaders();

    public abstract boolean open(ConnectableDevice device);
    public abstract boolean close();

    public abstract void setOperatingMode(OPERATING_MODE mode);
    public abstract void startRfid();
    public abstract void stopRfid();

    /**
     * Writes data to a tag selected by EPC and TID, optionally locking it and verifying the write;
     * both subclasses here only report a not-implemented message through the messaging listener.
     */
    public abstract void write(String epc, String tid, String data, boolean lock, boolean isVerifyingWrite);

    public abstract void applyHeaderFilter();
    public abstract void setTargetEpc(String epc, String extraEpc);
    /**
     * In DeviceALRH450 the offset counts hex digits into the EPC and an empty EPC removes the
     * mask, while the two-string overload matches the configured EPC header followed by the given
     * EPC.
     */
    public abstract void setTargetEpc(String epc, int offset);

    /**
     * Implementations read the public changed flags of the Configuration to decide which settings
     * to push to the reader.
     */
    public abstract void configure(Configuration config);

    public abstract void setSession(RFID_SESSION session);
    public abstract void setPower(short power);
    /**
     * In DeviceALRH450 this maps a named level to a number and delegates to setPower(short).
     */
    public abstract void setPower(POWER_LEVEL power);

    public abstract void updateBattery();

    // -- Listeners --

    protected EpcListener epcListener;
    /**
     * Each listener stays null until its setter runs; both subclasses check for null before every
     * callback, so events for an unset listener are dropped, and a later call replaces the
     * previous listener.
     */
    public void setEpcListener(EpcListener epcListener) {
        this.epcListener = epcListener;
    }

    protected BarcodeListener barcodeListener;
    public void setBarcodeListener(BarcodeListener barcodeListener) {
        this.barcodeListener = barcodeListener;
    }

    protected TriggerListener triggerListener;
    public void setTriggerListener(TriggerListener triggerListener) {
        this.triggerListener = triggerListener;
    }

    protected MessagingListener messagingListener;
    public void setMessagingListener(MessagingListener messagingListener) {
        this.messagingListener = messagingListener;
    }

    protected BatteryStatusListener batteryStatusListener;
    public void setBatteryStatusListener(BatteryStatusListener batteryStatusListener) {
        this.batteryStatusListener = batteryStatusListener;
    }

    protected AccessTagListener accessTagListener;
    public void setAccessTagListener(AccessTagListener accessTagListener) {
        this.accessTagListener = accessTagListener;
    }

    // -- Enums --

    public enum MODEL {
        UNKNOWN,
        RFD8500,
        ALRH450,
        TC20,
        RFD2000,
        MC333R,
        RFD40,
        MC3300XR,
        EMULATOR
    }

}
